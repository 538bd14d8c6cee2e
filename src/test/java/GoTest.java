import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.junit.Test;

// the rules the jobs rest on: reading a PDB, forces that match the energy, the Wang-Landau stages
public class GoTest {

	@Test
	public void readsCoordinatesFromTheirPdbColumns() throws Exception {
		String pdb="ATOM      1  N   MET A   1    -101.000  -8.000  -3.000  1.00  0.00           N\n"
			+"ATOM      2  CA  MET A   1    -100.292  -8.839  -3.377  1.00  0.00           C\n"
			+"ATOM      3  CA  LEU A   2       1.000-100.000   2.000  1.00  0.00           C\n"
			+"TER\n"
			+"ATOM      4  CA  SER B   1       9.000   9.000   9.000  1.00  0.00           C\n";
		Go go=new Go(new ByteArrayInputStream(pdb.getBytes()));
		assertEquals(2,go.n);
		assertEquals("MET",go.res[0]);
		assertEquals("LEU",go.res[1]);
		assertArrayEquals(new double[] {-100.292,-8.839,-3.377},go.xref[0],0);
		assertArrayEquals(new double[] {1,-100,2},go.xref[1],0);
	}

	@Test
	public void forcesConserveTheEnergyWithoutThermostat() throws Exception {
		Go go=new Go(new FileInputStream("stubs/pdb/1VII.pdb"));
		go.initSys();
		go.thermdt=0;
		go.vv();
		double e0=go.epot+go.ekin;
		for (int i=0;i<5000;i++) go.vv();
		assertTrue(go.ekin>1);
		assertEquals(e0,go.epot+go.ekin,0.05);
	}

	@Test
	public void lnfIsHalvedOnlyWhenTheHistogramIsFlat() {
		int nstcheck=WL.nstcheck;
		WL.nstcheck=400;
		try {
			WL wl=new WL(0,40);
			// 10 visits in each of bins 0..39 between two checks: flat
			for (int i=0;i<400;i++) wl.add(0.5+i%40);
			assertEquals(0.05,wl.lnf,0);
			// then bin 0 gets 2 visits and bins 1..39 get 10 each, the rest falls below emin: not flat
			for (int i=0;i<2;i++) wl.add(0.5);
			for (int i=0;i<390;i++) wl.add(1.5+i%39);
			for (int i=0;i<8;i++) wl.add(-1);
			assertEquals(0.05,wl.lnf,0);
		} finally {
			WL.nstcheck=nstcheck;
		}
	}
}

/*
 * Tests each user job by driving a GoApp set up the way the window joins it, firing control and
 * timer actions on the Swing event thread and checking the model, text fields and canvas
 * afterwards. Each test keeps its app in a shared field so tearDown can stop its timer and restore
 * the static parameters the tests change. Most tests press Load before Start, because running
 * needs a loaded chain.
 */
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

// the jobs of ../shared/JOBS.md, driven through a GoApp joined as GoWin joins it
public class GoAppTest {

	GoApp app;

	/**
	 * isWin makes getPDBInputStream try a name as a file path first and read other URLs without a
	 * code base; init must run before any control exists.
	 */
	GoApp app() {
		app=new GoApp();
		app.isWin=true;
		app.init();
		return app;
	}

	// runs the control's (or the timer's) action on the event thread, as Swing does
	void fire(Object src) throws Exception {
		// invokeAndWait blocks until the handler has finished, so the asserts after fire see its
		// effects; the empty command means the app tells controls apart only by source.
		EventQueue.invokeAndWait(()->app.actionPerformed(new ActionEvent(src,ActionEvent.ACTION_PERFORMED,"")));
	}

	void enter(JTextField field,String text) throws Exception {
		field.setText(text);
		fire(field);
	}

	@After
	public void tearDown() {
		// Statics such as Go.rc outlive a test, so they are restored here to keep the tests
		// independent of their order.
		if (app!=null&&app.timer!=null) app.timer.stop();
		Go.rc=10;
		Go.setT(300);
		WL.lnf0=0.1;
		WL.perc=0.2;
	}

	@Test
	public void startOpensTheWindowDrawingTheNativeChain() throws Exception {
		GoWin.main(new String[0]);
		Frame frame=null;
		for (Frame f : Frame.getFrames()) if (f.isVisible()&&f.getTitle().equals("Go")) frame=f;
		assertNotNull(frame);
		try {
			app=(GoApp)frame.getComponent(0);
			assertEquals(36,app.go.n);
			// Polls up to 50 times at 100 ms, about 5 s, because the window may draw the reference
			// chain after main returns.
			for (int i=0;i<50&&app.canvas.model.x!=app.go.xref;i++) Thread.sleep(100);
			assertSame(app.go.xref,app.canvas.model.x);
			assertTrue(app.canvas.getX()<app.cpnl.getX());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void loadReadsIdsAndPathsAndSurvivesAMissingName() throws Exception {
		app();
		fire(app.bLoad);
		assertEquals("36",app.tNumRes.getText());
		assertSame(app.go.x,app.canvas.model.x);
		enter(app.tURL,"stubs/pdb/1VII.pdb");
		assertEquals(36,app.go.n);
		PrintStream out=System.out;
		ByteArrayOutputStream buf=new ByteArrayOutputStream();
		// Autoflush makes the message reach buf before it is read.
		System.setOut(new PrintStream(buf,true));
		try {
			enter(app.tURL,"NONE");
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().startsWith("cannot open NONE"));
		assertFalse(app.sysInit);
	}

	@Test
	public void startRunsTheModelAndStopHaltsIt() throws Exception {
		app();
		fire(app.bPlay);
		// Start with no chain loaded must create no timer and leave the button reading Start.
		assertNull(app.timer);
		assertEquals("Start",app.bPlay.getText());
		fire(app.bLoad);
		double x0=app.go.x[0][0];
		fire(app.bPlay);
		assertNotNull(app.timer);
		fire(app.timer);
		// A delta of 0 lets any change in the first coordinate pass.
		assertNotEquals(x0,app.go.x[0][0],0);
		assertFalse(app.tEpot.getText().isEmpty());
		assertFalse(app.tEkin.getText().isEmpty());
		fire(app.bPlay);
		assertNull(app.timer);
		assertEquals("Start",app.bPlay.getText());
	}

	@Test
	public void aModelParameterIsClampedAndRebuildsTheModel() throws Exception {
		app();
		fire(app.bLoad);
		fire(app.bPlay);
		Go old=app.go;
		enter(app.tRCutoff,"3");
		// Entering 3 is raised to 6, and the field shows the clamped value as 6.0.
		assertEquals(6,Go.rc,0);
		assertEquals("6.0",app.tRCutoff.getText());
		assertNull(app.timer);
		assertNotSame(old,app.go);
		assertTrue(app.sysInit);
	}

	@Test
	public void temperatureAndSpeedActOnTheRunningModel() throws Exception {
		app();
		fire(app.bLoad);
		fire(app.bPlay);
		enter(app.tTemp,"-5");
		assertEquals(0,Go.getT(),0);
		enter(app.tSpeed,"500");
		fire(app.timer);
		// with the bath at 0 K, 500 steps cool the chain far below 300 K
		assertTrue(app.tEkin.getText(),Double.parseDouble(app.tEkin.getText())<50);
	}

	@Test
	public void wangLandauTurnsOnAndShowsItsState() throws Exception {
		app();
		fire(app.bLoad);
		enter(app.tPerc,"50");
		// The field is in percent, so 50 becomes 0.5.
		assertEquals(0.5,WL.perc,1e-12);
		app.bUseWL.setSelected(true);
		fire(app.bUseWL);
		enter(app.tLnf0,"0.2");
		assertTrue(app.go.useWL);
		assertEquals(0.2,app.go.wl.lnf,0);
		fire(app.bPlay);
		fire(app.timer);
		assertFalse(app.tLnf.getText().isEmpty());
		assertFalse(app.tFlatness.getText().isEmpty());
		enter(app.tKb,"200");
		assertTrue(app.go.useWL);
		app.bUseWL.setSelected(false);
		fire(app.bUseWL);
		assertFalse(app.go.useWL);
	}

	@Test
	public void ballAndStickSizesChangeTheDrawing() throws Exception {
		app();
		fire(app.bLoad);
		XYZCanvasProtein canvas=app.canvas;
		canvas.setSize(400,400);
		assertTrue(inked(canvas)>0);
		enter(app.tBallSize,"-1");
		enter(app.tStickWidth,"0");
		// Ball size -1 clamps to 0; with stick width 0 as well, paintComponent skips both balls
		// and sticks, so nothing is inked.
		assertEquals(0,canvas.model.ballSize,0);
		assertEquals(0,inked(canvas));
	}

	// pixels of the canvas that are not background
	static int inked(Container c) {
		// Paints into an offscreen image the canvas's size, so the count needs no visible window.
		BufferedImage img=new BufferedImage(c.getWidth(),c.getHeight(),BufferedImage.TYPE_INT_RGB);
		c.paint(img.getGraphics());
		int n=0;
		for (int y=0;y<img.getHeight();y++)
			for (int x=0;x<img.getWidth();x++)
				if (img.getRGB(x,y)!=c.getBackground().getRGB()) n++;
		return n;
	}
}

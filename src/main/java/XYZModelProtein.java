import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

// what XYZCanvasProtein draws: the chain, its view, and the ball and stick sizes
class XYZModelProtein {
	double[][] x; // coordinates drawn, in angstroms
	int n; // number of residues drawn
	float ballSize=0.5f; // ball radius, in angstroms
	float stickWidth=4f; // stick width, in pixels
	double[] center=new double[3]; // view center, set when the view is fitted
	double radius=1; // view radius around center, in angstroms

	// centre the view on the chain and fit its farthest residue
	void fit() {
		rv3.zero(center);
		for (int i=0;i<n;i++) rv3.sinc(center,x[i],1.0/n);
		radius=1;
		for (int i=0;i<n;i++) radius=Math.max(radius,rv3.dist(x[i],center)+ballSize);
	}

	/**
	 * Opens a PDB structure: in the window a file's path, else a 4-character PDB ID from the
	 * download address in the system property pdb.url, else a URL (relative to the applet's code
	 * base in a browser).
	 */
	static InputStream getPDBInputStream(String name,GoApp app) throws Exception {
		if (app.isWin&&new File(name).isFile()) return new FileInputStream(name);
		if (name.length()==4)
			return new URL(System.getProperty("pdb.url","https://files.rcsb.org/download/")+name+".pdb").openStream();
		return (app.isWin?new URL(name):new URL(app.getCodeBase(),name)).openStream();
	}
}

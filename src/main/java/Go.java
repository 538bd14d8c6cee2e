import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

class Go {

    // model paramerters.
    static double kb = 200.;         /* Bond Strength */
    static double ka = 40.;          /* Bond Angle Strength */
    static double kd1 = 1.;          /* Dihedral Strength */
    static double kd3 = 0.5;         /* Dihedral Strength */
    static double nbe = 1.;          /* Non-bonded interactions strength */
    static double nbc = 4.;          /* Non-bonded interactions radius */
    /**
     * Read only in initPot; the other strengths are read on every force call.
     */
    static double rc = 10.;          /* Contact cutoff */

    // simulation parameters
    double mddt = 0.002; // MD time step, in ps
    double thermdt = 0.01; // bath coupling for MD thermostat
    int n; // number of residues
    int nmax;
    int dof; // degrees of freedom of the system
    String[] res;
    double[][] xref; // coordinates in native structure
    double[][] x; // current coordinates 
    double[][] v; // current velocity
    double[][] f; // current force
    double epot;
    double ekin;
    double epotRef;
    static final double mass = 1.; // mass of all residues. 
    static final double kB = 0.001987213193116635; // in kcal/K/mol
    /**
     * kB * 300 K = 0.59616 kcal/mol. setT changes it for every instance at once.
     */
    static double kT = kB*300.; // in kcal/mol, 300K.

    boolean useWL = false;
    WL wl; // Wang-Landau sampler
    Random rng = new Random();

    // pre-set reference values
    double[] bref;
    double[] aref;
    double[] dref;
    double[][] r2ref;
    boolean[][] iscont;

    /**
     * constructor, allocation of memory, set default parameters
     */
    Go() {
	nmax = 1024;
	dof = n = 0;
	res = new String[nmax];
	xref = new double[nmax][3];
    }

    /**
     *  read C-alpha coordinates of the first chain from a PDB stream
     */
    Go(InputStream s) throws Exception {
	this();
	BufferedReader in = new BufferedReader(new InputStreamReader(s));
	String line;
	// Reading stops at the first ENDMDL or TER, so only the first model's first chain is used.
	while((line=in.readLine()) != null
	      && !line.startsWith("ENDMDL")
	      && !line.startsWith("TER")) {
	    if (!line.startsWith("ATOM"))
		continue;
	    if (!line.substring(12,16).trim().equals("CA"))
		continue;
	    res[n] = line.substring(17,20).trim();
	    xref[n][0] = Double.parseDouble(line.substring(30, 38).trim());
	    xref[n][1] = Double.parseDouble(line.substring(38, 46).trim());
	    xref[n][2] = Double.parseDouble(line.substring(46, 54).trim());
	    n++;
	    // The arrays grow by 1024 as soon as they are full, so res[n] and xref[n] always exist for
	    // the next atom.
	    if (n >= nmax) { // enlarge the arrays
		nmax += 1024;
		double[][] oxyz = new double[nmax][3];
		String[] ores = new String[nmax];
		for (int i = 0; i < n; i++) {
		    for (int j = 0; j < 3; j++)
			oxyz[i][j] = xref[i][j];
		    ores[i] = res[i];
		}
		xref = oxyz;
		res = ores;
	    }
	}
	in.close();
	System.out.println(""+n+" residues");
	// Three translational and three rotational degrees of freedom are removed; rmcom keeps the
	// total momentum at zero.
	dof = 3*n-6; // degrees of freedom

    }
    
    /**
     *  compute model parameters 
     */
    void initPot() {
	int i, j;
	// Needs at least 3 residues; with fewer, the dref size n-3 is negative and allocation throws.
	bref = new double[n-1];
	for (i = 0; i < n-1; i++)
	    bref[i] = rv3.dist(xref[i],xref[i+1]);
	aref = new double[n-2];
	for (i = 0; i < n-2; i++)
	    aref[i] = rv3.ang(xref[i],xref[i+1],xref[i+2],null,null,null);
	dref = new double[n-3];
	for (i = 0; i < n-3; i++)
	    dref[i] = rv3.dih(xref[i],xref[i+1],xref[i+2],xref[i+3],
			      null,null,null,null);
	r2ref = new double[n][n];
	iscont = new boolean[n][n];
	for (i = 0; i < n-1; i++) {
	    for (j = i+1; j < n; j++) {
		double dist = rv3.dist(xref[i],xref[j]);
		r2ref[i][j] = dist*dist;
		r2ref[j][i] = r2ref[i][j];
		// Contacts need a sequence gap of at least 4, the same gap the non-bonded loop in force
		// starts from. Closer pairs are held by the bond, angle and dihedral terms.
		if (j>=i+4&&dist<rc){  // define native contact here
		    iscont[j][i] = iscont[i][j] = true;
		    System.out.println("contact "+i+" and "+j);
		}
	    }
	    r2ref[i][i] = 0.;
	}
    }

    /**
     * Initialize MD data
     */
    void initMD(){
	int i, j;
	x = new double[n][3];
	v = new double[n][3];
	f = new double[n][3];
	// place the system in random perturbed native structure
	for(i=0; i<n; i++) for(j=0; j<3; j++) {
	    x[i][j] = xref[i][j] + (rng.nextDouble()-0.5)*0.2;
	    v[i][j] = 0;
	    f[i][j] = 0;
	}
	// Both calls overwrite f; the native call must come first so that f ends up holding the forces
	// at x, which vv uses for its first half-kick.
	epotRef = force(f, xref);
	epot = force(f, x);
	ekin = ekinet(v);
    }

    /**
     * Initialize Wang-Landau Monte Carlo sampler
     */
    void initWL() { 
	double emin, emax;
	// Wang-Landau energy window. For epotRef = -100 it is [-90, 90]; for epotRef = 20 it is [20,
	// 60].
	if (epotRef < 0) { emin = 0.9*epotRef; emax = -emin; }
	else { emin = epotRef; emax = epotRef*3; }

	wl = new WL(emin, emax);
    }
    
    /**
     * initPot fills the reference arrays that force reads, and initWL needs the epotRef set by
     * initMD, so this order is required.
     */
    void initSys() {
	initPot();
	initMD();
	initWL();
    }

    /**
     *  compute energy and force
     */
    double[] dx = new double[3];    
    private double force(double[][] f, double[][] x) {
	int i, j;
	double epot = 0;
	double nbc2 = nbc*nbc;

	// reset the force to be zero
	for (i = 0; i < n; i++) 
	    rv3.zero(f[i]);

	// compute local forces

	// bond 
	for (i = 0; i < n-1; i++)
	    epot += harmonic(x[i],x[i+1],bref[i],kb,f[i],f[i+1]);
	// bond angle
	for (i = 0; i < n-2; i++)
	    epot += angle(x[i],x[i+1],x[i+2],aref[i],ka,f[i],f[i+1],f[i+2]);
	// torsion 
	for (i = 0; i < n-3; i++)
	    epot += dihedral(x[i],x[i+1],x[i+2],x[i+3],dref[i],
			     kd1,kd3,f[i],f[i+1],f[i+2],f[i+3]);

	// non-bonded force
	for (i = 0; i < n-4; i++) 
	    for (j = i+4; j < n; j++) { // loop of all pairs

		// dx = x[i] - x[j]; the sign of fa in both branches relies on this order.
		rv3.diff(dx, x[i], x[j]);
		double rij2 = rv3.sqr(dx);
		double rij2inv = 1.0/rij2;

		double fa; // force magnitude divided by the distance
		// Native contacts use the 12-10 well E = nbe*(5s^6 - 6s^5) with s = r0²/r²; at r = r0, s =
		// 1, E = -nbe and fa = 0.
		if(iscont[i][j]){
		    // 12-10 attraction for native contacts
		    double ratio = r2ref[i][j] * rij2inv;
		    double f2 = ratio*ratio, f5 = f2*(f2*ratio);
		    // fa is -(dE/dr)/r. Adding fa*dx to f[i] pushes i away from j when fa > 0 (r < r0) and
		    // pulls it in when r > r0.
		    fa = 60*nbe*(ratio-1)*f5*rij2inv;
		    epot += nbe*(5*ratio-6)*f5;
		} else {
		    double f3 = nbc2/rij2;
		    f3 = f3*f3*f3;
		    double f6 = f3*f3;
		    fa = 12*nbe*f6*rij2inv;
		    epot += nbe*f6;
		}

		// Equal and opposite forces on the pair, so the net force stays zero.
		rv3.sinc(f[i],dx,fa);
		rv3.sinc(f[j],dx,-fa);

	    }	
	return epot;
    }

    // gradient buffers for angle and dihedral terms
    double[] gi = new double[3];
    double[] gj = new double[3];
    double[] gk = new double[3];
    double[] gl = new double[3];

    // compute harmonic bond force
    private double harmonic(double[] x1,double[] x2,
			    double b0, double kb, 
			    double[] fi, double[] fj) {
	rv3.diff(dx,x1,x2);         // x1 - x2
	double d = rv3.norm(dx);        // distance
	double dd = d - b0;         // displacement
	double fb = kb*dd/d;        // scal
	rv3.sinc(fi, dx, -fb); // force on x1
	rv3.sinc(fj, dx,  fb); // force on x2
	return 0.5*kb*dd*dd;
    }

    // compute angle interaction force between x1-x2-x3
    private double angle(double[] x1, double[] x2,double[] x3,
			 double a0, double ka,
			 double[] f1, double[] f2, double[] f3) {
	double theta;  // bond angle, as returned by rv3.ang
	double dtheta; // angle-displacement
	double fa;     // instantaneous scal;

	theta = rv3.ang(x1,x2,x3,gi, gj, gk); // fi = - dE/d(theta)/ d(theta)/dx
	// aref holds the same rv3.ang output, so the spring acts on that returned value directly.
	dtheta = theta - a0;
	fa = -ka*dtheta;
	rv3.sinc(f1,gi,fa);
	rv3.sinc(f2,gj,fa);
	rv3.sinc(f3,gk,fa);
	return 0.5*ka*dtheta*dtheta;
    }
   
    // compute dihedral interaction force between x1-x2-x3-x4
    private double dihedral(double[] x1, double[] x2,double[] x3, double[] x4,
			    double d0, double kd1, double kd3, 
			    double[] f1, double[] f2, double[] f3, double[] f4) {
	double phi;    // torsional energy
	double dihed;  //dihedral angle
	double dihedd; //dihedral angle displacement
	double fd1;    //instantaneous scal;

	dihed = rv3.dih(x1,x2,x3,x4,gi,gj,gk,gl); // fi = - dE/d(phi)/ d(phi)/dx

	dihedd = dihed - d0;
	// Wraps into [-π, π], e.g. 3.1 - (-3.1) = 6.2 becomes about -0.08. Without the wrap a small
	// twist across the ±π seam would look like a turn of almost 2π.
	if (dihedd > Math.PI)  
	    dihedd = dihedd - 2*Math.PI;
	else if (dihedd < -Math.PI)
	    dihedd = dihedd + 2*Math.PI;

	phi = kd1*(1-Math.cos(dihedd)) + kd3*(1-Math.cos(3*dihedd));
	// fd1 is -dphi/d(dihedd); phi is 0 at the native dihedral.
	fd1 = -kd1*Math.sin(dihedd) - kd3*3*Math.sin(3*dihedd);

	rv3.sinc(f1, gi, fd1);
	rv3.sinc(f2, gj, fd1);
	rv3.sinc(f3, gk, fd1);
	rv3.sinc(f4, gl, fd1);
	
	return phi;
    }

    // MD integration, velocity Verlet algorithm
    double fscal = 1.; // Wang-Landau computed outside force scaling factor
    void vv(){
	int i;
	for (i=0; i<n; i++) {
	    // v(t+dt/2) = v(t) + f(t)/m * dt/2
	    rv3.sinc(v[i], f[i], fscal*.5*mddt/mass);
	    // x(t+dt) = x(t) + v(t+dt/2)*dt
	    rv3.sinc(x[i], v[i], mddt);
	}
	// Forces must be recomputed at the new positions before fscal is updated, so both half-kicks
	// that use f(t+dt) apply the same scale.
	epot = force(f,x);
	// Wang-Landau force scaling
	fscal = (wl!=null && useWL)?wl.add(epot)*kT:1.;
	for (i=0; i<n; i++) 
	    // v(t+dt) = v(t+dt/2) + f(t+dt)/m * dt/2
	    rv3.sinc(v[i], f[i], fscal*.5*mddt/mass);
	rmcom(v);
	ekin = vrescale(v);
    }

    /// ------------------------------------------------------------

    private double ekinet(double[][] v) {
	double ekin = 0.;
	for(int i=0; i<n; i++)
	    ekin += 0.5*mass*rv3.sqr(v[i]);
	return ekin;
    }

    private void rmcom(double[][] v) {
	int i,j;
	double vcom;
	for(j=0; j<3; j++){
	    vcom = 0;
	    for(i=0; i<n; i++) vcom += v[i][j];
	    vcom /= n;
	    for(i=0; i<n; i++) v[i][j] -= vcom;
	}
    }

    // velocity rescaleing thermostat
    private double vrescale(double[][] v) {
	double conin = ekinet(v);
	double coref = .5*kT*dof;
	double fr = 2*Math.sqrt(conin*coref*thermdt/dof);
	// Stochastic velocity rescaling: the kinetic energy relaxes toward ½·kT·dof at rate thermdt,
	// plus Gaussian noise. With kT = 0.596 and dof = 102 (36 residues) the target is about 30.4.
	double cnnew = conin + (coref-conin)*thermdt + fr*rng.nextGaussian();
	// A draw below zero keeps the current kinetic energy, so velocities are never rescaled by an
	// imaginary factor.
	if (cnnew < 0) cnnew = conin;
	double fa = Math.sqrt(cnnew/conin);
	for (int i = 0; i < n; i++)
	    for(int d=0; d<3; d++) v[i][d] *= fa;
	// cnnew equals the kinetic energy of the rescaled velocities, since each term is multiplied by
	// fa² = cnnew/conin.
	return cnnew;
    }

    static void setT(double t) { kT = kB * t; }
    static double getT() { return kT/kB; }

}

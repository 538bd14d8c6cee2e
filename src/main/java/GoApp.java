/*
 * Loads a protein chain from PDB into a Go model, draws it on the canvas, and runs molecular
 * dynamics on a Swing timer. actionPerformed handles every event: edits to parameter fields write
 * static fields of Go or WL, Load and model edits rebuild the system, and each timer tick runs a
 * batch of integration steps and refreshes the readouts. init only parses the structure, so
 * nothing can run until initPDB has called initSys and set sysInit. paint draws the moving
 * coordinates once the system is set up, and the native ones before that.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

public class GoApp extends JApplet implements ActionListener {

    boolean isWin = false;

    Go go;
    /**
     * True only after initSys succeeded in initPDB; before that go.x is still null, so paint and
     * the timer branch must not touch it.
     */
    boolean sysInit=false;
    Timer timer;
    /**
     * delay is the timer period in ms and speed is the number of vv steps per tick, so the
     * defaults advance 100 × 0.002 ps = 0.2 ps of simulated time per tick.
     */
    int delay = 100;
    int speed = 100;
    int step = 0;

    XYZCanvasProtein canvas;
    JPanel cpnl = new JPanel();
    JTextField tURL = new JTextField("1VII");
    JTextField tRCutoff = new JTextField(""+Go.rc);
    JTextField tKb = new JTextField(""+Go.kb);
    JTextField tKa = new JTextField(""+Go.ka);
    JTextField tKd1 = new JTextField(""+Go.kd1);
    JTextField tKd3 = new JTextField(""+Go.kd3);
    JTextField tNbe = new JTextField(""+Go.nbe);
    JTextField tNbc = new JTextField(""+Go.nbc);
    JButton bLoad = new JButton("Load");
    JTextField tNumRes = new JTextField("");
    JButton bPlay = new JButton("Start");
    JCheckBox bUseWL = new JCheckBox("Wang-Landau");
    JTextField tLnf0 = new JTextField(""+WL.lnf0);
    JTextField tPerc = new JTextField(""+WL.perc*100);
    JTextField tLnf = new JTextField("");
    JTextField tFlatness = new JTextField("");
    JTextField tSpeed = new JTextField(""+speed);
    JTextField tTemp = new JTextField(""+Go.getT());
    JTextField tBallSize = new JTextField(" 0.5");
    JTextField tStickWidth = new JTextField(" 4.0");
    JTextField tEpot = new JTextField("");
    JTextField tEkin = new JTextField("");
    private static final long serialVersionUID = 1L;

    public void init() {
	tURL.setHorizontalAlignment(JTextField.CENTER);
	tRCutoff.setHorizontalAlignment(JTextField.CENTER);
	tKb.setHorizontalAlignment(JTextField.CENTER);
	tKa.setHorizontalAlignment(JTextField.CENTER);
	tKd1.setHorizontalAlignment(JTextField.CENTER);
	tKd3.setHorizontalAlignment(JTextField.CENTER);
	tNbe.setHorizontalAlignment(JTextField.CENTER);
	tNbc.setHorizontalAlignment(JTextField.CENTER);
	tNumRes.setHorizontalAlignment(JTextField.CENTER);
	tLnf0.setHorizontalAlignment(JTextField.CENTER);
	tPerc.setHorizontalAlignment(JTextField.CENTER);
	tLnf.setHorizontalAlignment(JTextField.CENTER);
	tFlatness.setHorizontalAlignment(JTextField.CENTER);
	tSpeed.setHorizontalAlignment(JTextField.CENTER);
	tTemp.setHorizontalAlignment(JTextField.CENTER);
	tBallSize.setHorizontalAlignment(JTextField.CENTER);
	tStickWidth.setHorizontalAlignment(JTextField.CENTER);
	tEpot.setHorizontalAlignment(JTextField.RIGHT);
	tEkin.setHorizontalAlignment(JTextField.RIGHT);

	Container content = getContentPane();
	content.setLayout(new BorderLayout());
	canvas = new XYZCanvasProtein();
	content.add(canvas, BorderLayout.CENTER);
	
	content.add(cpnl, BorderLayout.EAST);
	// Components are added in label/field pairs, so each pair fills one row of the two-column
	// grid.
	cpnl.setLayout(new GridLayout(22, 2));

	cpnl.add(new JLabel(" PDB:"));
	tURL.addActionListener(this);
	cpnl.add(tURL);
	bLoad.addActionListener(this);
	bLoad.setToolTipText("Load PDB structure");
	cpnl.add(bLoad);
	bPlay.addActionListener(this);
	bPlay.setToolTipText("Start MD simulation");
	cpnl.add(bPlay);
	cpnl.add(new JLabel(" # of res.: "));
	tNumRes.setEditable(false);
	cpnl.add(tNumRes);

	JLabel l;


	cpnl.add(l=new JLabel(" Cutoff (\u212b): "));
	l.setToolTipText("Cutoff distance within which two particles are connected");
	tRCutoff.addActionListener(this);
	cpnl.add(tRCutoff);
	cpnl.add(l=new JLabel(" kb "));
	l.setToolTipText("Spring constant for harmonic bonds");
	tKb.addActionListener(this);
	cpnl.add(tKb);
	cpnl.add(l=new JLabel(" ka "));
	l.setToolTipText("Spring constant for harmonic bond angles");
	tKa.addActionListener(this);
	cpnl.add(tKa);
	cpnl.add(l=new JLabel(" kd1 "));
	l.setToolTipText("Spring constant for dihedral angles");
	tKd1.addActionListener(this);
	cpnl.add(tKd1);
	cpnl.add(l=new JLabel(" kd3 "));
	l.setToolTipText("Spring constant for dihedral angles");
	tKd3.addActionListener(this);
	cpnl.add(tKd3);
	cpnl.add(l=new JLabel(" \u03b5 "));
	l.setToolTipText("eplison for nonboned interaction");
	tNbe.addActionListener(this);
	cpnl.add(tNbe);
	cpnl.add(l=new JLabel(" rp (\u212b) "));
	l.setToolTipText("radius of repulsion");
	tNbc.addActionListener(this);
	cpnl.add(tNbc);

	cpnl.add(l=new JLabel(" Speed: "));
	tSpeed.addActionListener(this);
	cpnl.add(tSpeed);
	cpnl.add(l=new JLabel(" T (K): "));
	tTemp.addActionListener(this);
	cpnl.add(tTemp);
	cpnl.add(l=new JLabel(" Epot. "));
	tEpot.setEditable(false);
	cpnl.add(tEpot);
	cpnl.add(l=new JLabel(" Tkin (K) "));
	tEkin.setEditable(false);
	cpnl.add(tEkin);

	bUseWL.addActionListener(this);
	cpnl.add(bUseWL);
	cpnl.add(new JLabel(""));

	cpnl.add(l=new JLabel(" lnf0:"));
	tLnf0.addActionListener(this);
	cpnl.add(tLnf0);
	cpnl.add(l=new JLabel(" H. cutoff (%):"));
	tPerc.addActionListener(this);
	cpnl.add(tPerc);
	cpnl.add(l=new JLabel(" lnf:"));
	tLnf.setEditable(false);
	cpnl.add(tLnf);
	cpnl.add(l=new JLabel(" H. flatness:"));
	tFlatness.setEditable(false);
	cpnl.add(tFlatness);

	cpnl.add(new JLabel(" Ball radius: "));
	tBallSize.addActionListener(this);
	cpnl.add(tBallSize);
	cpnl.add(new JLabel(" Stick width: "));
	tStickWidth.addActionListener(this);
	cpnl.add(tStickWidth);

	try {
	    // Only parses the chain and never calls initSys, so the canvas shows the native structure
	    // and Start returns early until Load or a parameter edit runs initPDB; on failure go stays
	    // null.
	    go = new Go(XYZModelProtein.getPDBInputStream(tURL.getText(),this));
	} catch (Exception e) {
	    System.out.printf("Cannot load %s, %s\n", tURL.getText(), e);
	}

    }

    public void start() {

    }

    /**
     * Paints directly without clearing first, so each timer repaint only redraws.
     */
    public void update(Graphics g) {
	paint(g);
    }

    public void paint(Graphics g) {
	if (go!=null&&go.n>0) {
	    // During a run this counts frames; step is reset to 0 when Start is pressed.
	    if (sysInit) {
		step++;
		canvas.refresh(go.x, go.n, go.res, false);
	    } else {
		canvas.refresh(go.xref, go.n, go.res, false);
	    }
	}

	cpnl.repaint();

    }

    /**
     * If the constructor throws, go keeps its previous value; if initSys throws, go is the new
     * model but sysInit stays false.
     */
    private void initPDB(String fname) {

	try {        
            go = new Go(XYZModelProtein.getPDBInputStream(fname, this));
	    go.initSys();
	    canvas.refresh(go.x, go.n, go.res, false);
	    sysInit = true;
	} catch(Exception e) {
	    System.out.println("cannot open "+fname+", error: "+e);
	}
    }

    DecimalFormat df = new DecimalFormat("####.###");    
    DecimalFormat dfsci = new DecimalFormat("0.0E0");    
    DecimalFormat dfper = new DecimalFormat("##.##%");    
    /**
     * The source checks are separate ifs, not else-ifs, so one event can pass through several
     * blocks, for example a model edit followed by the reload block.
     */
    public void actionPerformed(ActionEvent e) {
	Object src = e.getSource();
	if (src==tBallSize) {
	    float ball=Float.parseFloat(tBallSize.getText().trim());
	    if (ball<0)
		ball=0;
	    canvas.model.ballSize=ball;
	    repaint();
	}
	if (src==tStickWidth) {
	    float stick=Float.parseFloat(tStickWidth.getText().trim());
	    if(stick<0)
		stick=0;
	    canvas.model.stickWidth=stick;
	    repaint();
	}
	if (src==tTemp) {
	    // Negative temperatures are clamped to 0; kT is static, so vrescale uses the new value
	    // from the next step on.
	    double T = Double.parseDouble(tTemp.getText().trim());
	    if(T<0) { T = 0; tTemp.setText(" "+T); }
	    Go.setT(T);
	}
	if (src==tSpeed) {
	    speed = Integer.parseInt(tSpeed.getText().trim());
	}
	// Set by any model-parameter edit; the reload below restarts from a freshly perturbed native
	// structure, and rc changes the contact map built in initPot.
	boolean newmodel = false;
	if (src==tRCutoff) {
	    double s=Double.parseDouble(tRCutoff.getText().trim());
	    // The contact cutoff is floored at 6 Å.
	    if (s<6) { s = 6; tRCutoff.setText(""+s); }
	    Go.rc = s;
	    newmodel = true;
	}	
	if (src==tKb) {
	    double s=Double.parseDouble(tKb.getText().trim());
	    if (s<0) { s = 0; tKb.setText("0"); }
	    Go.kb = s;
	    newmodel = true;
	}
	if (src==tKa) {
	    double s=Double.parseDouble(tKa.getText().trim());
	    if (s<0) { s = 0; tKa.setText("0"); }
	    Go.ka = s;
	    newmodel = true;
	}
	if (src==tKd1) {
	    double s=Double.parseDouble(tKd1.getText().trim());
	    if (s<0) { s = 0; tKd1.setText(" 0 "); }
	    Go.kd1 = s;
	    newmodel = true;
	}
	if (src==tKd3) {
	    double s=Double.parseDouble(tKd3.getText().trim());
	    if (s<0) { s = 0; tKd3.setText(" 0 "); }
	    Go.kd3 = s;
	    newmodel = true;
	}
	if (src==tNbe) {
	    double s=Double.parseDouble(tNbe.getText().trim());
	    if (s<0) { s = 0; tNbe.setText(" 0 "); }
	    Go.nbe = s;
	    newmodel = true;
	}
	if (src==tNbc) {
	    double s=Double.parseDouble(tNbc.getText().trim());
	    if (s<0) { s = 0; tNbc.setText(" 0 "); }
	    Go.nbc = s;
	    newmodel = true;
	}
	// Stops any running timer and disables Play while the structure is reloaded from the PDB
	// field.
	if (src == bLoad || src == tURL || newmodel) {
	    // reload the structure and rebuild the model
	    if (timer!=null) { timer.stop(); timer = null; }
	    bPlay.setText("Start");
	    bPlay.setEnabled(false);
	    sysInit = false;
	    initPDB(tURL.getText().trim());
	    if (go!=null) {
		go.useWL = bUseWL.isSelected(); // the new model keeps the check box's choice
		tNumRes.setText(""+go.n);
	    }
	    bPlay.setEnabled(true);
	}
	boolean NewLnf = false;
	// Turning Wang-Landau on builds a fresh sampler below, so its state restarts; turning it off
	// sets fscal back to 1 from the next step.
	if (src == bUseWL) {
	    go.useWL = !go.useWL;
	    if (go.useWL) NewLnf = true;
	}
	if (src == tPerc) {
	    // Converts the percent entry to a fraction, so 20 becomes 0.2; values below 0.0001 (0.01%)
	    // are raised to that floor.
	    double s = Double.parseDouble(tPerc.getText().trim())*0.01;
	    if (s<0.0001) { s = 0.0001; tPerc.setText(" 0.01"); }
	    WL.perc = s;
	}	
	if (src == tLnf0) {
	    WL.lnf0 = Double.parseDouble(tLnf0.getText().trim());
	    // initWL is only called when Wang-Landau is active.
	    if (go.useWL) NewLnf = true;
	}	
	// Replaces go.wl with a new sampler whose energy window comes from epotRef.
	if (NewLnf) go.initWL();

	// decide before toggling whether this click starts the simulation
	boolean startRun = (src == bPlay && timer==null);
	// With no timer this only changes the label, and the startRun block below creates the timer;
	// with a timer running, it stops the run.
	if (src == bPlay) { // start or stop
	    if (timer==null) {
		bPlay.setText("Stop");
	    } else {
		timer.stop();
		timer = null;
		bPlay.setText("Start");
		repaint();
	    }
	}
	if (startRun){
	    // Puts the label back because no system is loaded yet.
	    if (!sysInit) { bPlay.setText("Start"); return; } // not loaded yet, return
	    if (timer!=null) { timer.stop(); timer = null; }
	    step = 0;
	    repaint();
	    // The timer's listener is this object, so each tick comes back here as src == timer.
	    timer = new Timer(delay,this);
	    timer.start();
	}
	if (src == timer) {
	    if (!sysInit) return; // not loaded yet, return
	    for (int i = 0; i < speed; i++)
		go.vv();
	    tEpot.setText(df.format(go.epot)+"  ");
	    // Shows temperature as T = 2·Ekin/(dof·kB); for n = 36, dof = 102 and ekin ≈ 30.4
	    // kcal/mol, this gives 2·30.4/102/0.0019872 ≈ 300 K.
	    tEkin.setText(df.format(2*go.ekin/go.dof/Go.kB)+"  ");
	    if (go.useWL) {
		tLnf.setText(dfsci.format(go.wl.lnf)+"  ");
		tFlatness.setText(dfper.format(go.wl.flatness)+"  ");
	    }
	    // Triggers update, then paint, which increments step and draws go.x.
	    repaint();
	}

    }

}

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Arrays;

import javax.swing.JPanel;

// draws a C-alpha chain seen down the z axis: sticks between consecutive residues, then balls,
// nearer (larger z) over farther
class XYZCanvasProtein extends JPanel {
	XYZModelProtein model=new XYZModelProtein();
	private static final long serialVersionUID = 1L;

	XYZCanvasProtein() {
		setBackground(Color.white);
	}

	// shows n residues at x; the view is fitted to a new chain, and refitted too when refit is true
	void refresh(double[][] x,int n,String[] res,boolean refit) {
		boolean newChain=(x!=model.x||n!=model.n);
		model.x=x;
		model.n=n;
		if (newChain||refit) model.fit();
		repaint();
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		int n=model.n;
		if (n==0) return;
		Graphics2D g2=(Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		double scale=0.5*Math.min(getWidth(),getHeight())/model.radius;
		int[] sx=new int[n], sy=new int[n];
		Integer[] order=new Integer[n];
		for (int i=0;i<n;i++) {
			sx[i]=(int)(getWidth()/2+(model.x[i][0]-model.center[0])*scale);
			sy[i]=(int)(getHeight()/2-(model.x[i][1]-model.center[1])*scale);
			order[i]=i;
		}
		if (model.stickWidth>0) {
			g2.setColor(Color.gray);
			g2.setStroke(new BasicStroke(model.stickWidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
			g2.drawPolyline(sx,sy,n);
		}
		if (model.ballSize>0) {
			Arrays.sort(order,(i,j)->Double.compare(model.x[i][2],model.x[j][2]));
			int r=(int)Math.max(1,model.ballSize*scale);
			g2.setStroke(new BasicStroke(1));
			for (int i : order) {
				// hue runs from red at the first residue to blue at the last
				g2.setColor(Color.getHSBColor(0.7f*i/n,0.8f,0.95f));
				g2.fillOval(sx[i]-r,sy[i]-r,2*r,2*r);
				g2.setColor(Color.darkGray);
				g2.drawOval(sx[i]-r,sy[i]-r,2*r,2*r);
			}
		}
	}
}

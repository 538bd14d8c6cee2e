/*
 * Runs the applet as a desktop program inside an AWT Frame, calling init by hand and exiting the
 * process when the window closes.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class GoWin {
    public static void main(String[] arg) {
	GoApp app = new GoApp();
	Frame frame = new Frame("Go");
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) { System.exit(0); }});
	app.setSize(782, 600);
	app.isWin = true;
        app.init();
	frame.add(app, BorderLayout.CENTER);
        frame.pack();
        frame.setSize(792, 627);
        frame.setVisible(true);
    }
}

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class GoWin {
    public static void main(String[] arg) {
	GoApp stapp = new GoApp();
	Frame argof = new Frame("Go");
	argof.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) { System.exit(0); }});
	stapp.setSize(782, 600);
	stapp.isWin = true;
        // There is no browser here to call init, so it is called before the applet is added to the
        // frame.
        stapp.init();
	argof.add(stapp, BorderLayout.CENTER);
        argof.pack();
        argof.setSize(792, 627);
        argof.setVisible(true);
    }
}

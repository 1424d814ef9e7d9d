package pl.com.galmelix.szafir.ui;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * The start-up image in a borderless window in the middle of the screen. splash() shows it,
 * holds the starting thread for the given milliseconds so that it is drawn, and closes it after
 * the given seconds.
 */
public class SplashScreen2 extends JWindow {

    private final int seconds;
    private final int pauseMillis;

    public SplashScreen2(Image image, int seconds, int pauseMillis) {
        this.seconds = seconds;
        this.pauseMillis = pauseMillis;
        getContentPane().add(new JLabel(new ImageIcon(image)), BorderLayout.CENTER);
        pack();
        // A null component centres the window on the screen.
        setLocationRelativeTo(null);
    }

    public void splash() {
        setVisible(true);
        // The timer fires once on the event thread; 3 seconds gives 3000 ms before the window is
        // disposed.
        Timer timer = new Timer(seconds * 1000, e -> dispose());
        timer.setRepeats(false);
        timer.start();
        try {
            Thread.sleep(pauseMillis);
        } catch (InterruptedException ex) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }
}

package pl.gov.zendetor.giif.signencrypt.gui;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the application's main window on the Swing event thread.
 */
public class GUI {

	private static final Logger log = LoggerFactory.getLogger(GUI.class);

	public static void startGui() {
		SwingUtilities.invokeLater(() -> {
			try {
				// Set before the dashboard is built so its components use this look; on failure
				// the default look stays and startup goes on.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception e) {
				log.warn("Cannot set system look and feel.", e);
			}
			final MainDashboard dashboard = new MainDashboard();
			// Null centres the window on the screen.
			dashboard.setLocationRelativeTo(null);
			dashboard.setVisible(true);
		});
	}
}

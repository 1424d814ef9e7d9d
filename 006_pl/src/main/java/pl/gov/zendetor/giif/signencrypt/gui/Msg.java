package pl.gov.zendetor.giif.signencrypt.gui;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Texts of the windows, read from the bundle {@code messages} beside this class.
 */
public class Msg {

	private static final String BUNDLE_NAME = "pl.gov.zendetor.giif.signencrypt.gui.messages";

	/**
	 * Loaded once when the class is initialised; a missing bundle makes this first use fail with
	 * ExceptionInInitializerError, not a fallback.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Msg() {
	}

	/**
	 * A key missing from the bundle is shown as !key!.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows up in the window instead of failing, e.g. a missing
			// EXIT_QUESTION shows !EXIT_QUESTION!.
			return '!' + key + '!';
		}
	}

	/**
	 * Shows the exception with its causes and asks whether to close the application.
	 *
	 * @return true when the user chooses to close the application
	 */
	public static boolean exceptionDialog(Component parent, String title, Throwable ex) {
		final StringWriter details = new StringWriter();
		// printStackTrace includes every cause, so the details area shows the whole chain.
		ex.printStackTrace(new PrintWriter(details));
		final JTextArea detailsArea = new JTextArea(details.toString(), 12, 60);
		detailsArea.setEditable(false);
		// Three stacked parts: the exception's message (which may be null), the scrollable trace,
		// then the exit question.
		final Object[] message = {ex.getMessage(), new JScrollPane(detailsArea), getString("EXIT_QUESTION")};
		// Closing the dialog without choosing returns CLOSED_OPTION, which counts as No, so the
		// application stays open.
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION;
	}
}

/*
 * Shows a message above an endlessly running progress bar while the user has to wait, in a dialog
 * that cannot be closed from its window frame. The constructor builds the layout, places the
 * window with centerOn(parent) and then replaces the built-in default text with the given message.
 * The default text comes from a static initializer.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * <strong>Informational dialog that makes user wait.</strong>
 * 
 * Dialog presents message and has disabled close button.
 */
public class WaitDialog extends BaseDialog {
	private static final long serialVersionUID = 4347133963615482168L;
	private JProgressBar progressBar;
	private JLabel messageLabel;

	/**
	 * Constructor.
	 * 
	 * @param parent The parent dialog
	 * @param modal If true then the dialog is modal
	 * @param title The dialog's title
	 * @param message The message to be displayed
	 */
	public WaitDialog(final JDialog parent, final boolean modal, final String title, final String message) {
		super(parent, modal, title);
		initComponents();
		// Runs after initComponents has already centred the window on the screen, so this later
		// placement is the one that stays.
		centerOn(parent);
		// Set after initComponents so that it replaces the default message placed there.
		messageLabel.setText(message);
	}

	/**
	 * Creates form.
	 */
	private void initComponents() {
		progressBar = new JProgressBar();
		messageLabel = new JLabel();

		// The window close control does nothing, so the code that showed the dialog has to dispose
		// it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);

		// An indeterminate bar animates without progress values, so nothing has to update it.
		progressBar.setIndeterminate(true);

		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText(WaitDialog.defaultMessage);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				layout.createSequentialGroup()
						.addContainerGap()
						.add(layout
								.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, messageLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
								.add(GroupLayout.TRAILING, progressBar, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
						.addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout.createSequentialGroup().addContainerGap()
						.add(messageLabel, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

		// Centres on the screen using the preferred size computed before pack, in the same way as
		// PinDialog.
		Dimension dialogSize = getPreferredSize();
		setLocation((int) (getToolkit().getScreenSize().getWidth() / 2.0D - dialogSize.getSize()
				.getWidth() / 2.0D), (int) (getToolkit().getScreenSize().getHeight() / 2.0D - dialogSize.getSize()
				.getHeight() / 2.0D));
		pack();
	}

	/**
	 * Default message
	 */
	private static final String defaultMessage;
	static {
		// Each character is XORed with 97 combined with one of seven values chosen by its index
		// modulo 7, and the result is interned as the default text.
		char[] c = "".toCharArray();
		int i = 0;
		do {
			int k;
			switch (i % 7) {
				case 0:
					k = 41;
				break;
				case 1:
					k = 96;
				break;
				case 2:
					k = 12;
				break;
				case 3:
					k = 122;
				break;
				case 4:
					k = 115;
				break;
				case 5:
					k = 40;
				break;
				default:
					k = 27;
			}
			c[i] = (char) (c[i] ^ (97 ^ k));
			i++;
		} while (i < c.length);
		defaultMessage = new String(c).intern();
	}
}

/*
 * Shows a non-closable dialog with a message above an indeterminate progress bar while some work
 * runs. The caller passes a title and message and must dispose the dialog itself, because the
 * window's close button does nothing. A default message is built once by the static initializer
 * and is replaced by the caller's message right after the layout is built.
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

public class ProgressDialog extends BaseDialog {

	private static final long serialVersionUID = 4347133963615482168L;
	private static final String messageText;

	private JProgressBar progressBar;
	private JLabel messageLabel;

	public ProgressDialog(JDialog parent, boolean modal, String title, String message) {
		super(parent, modal, title);
		initComponents();
		// Runs after initComponents, which has already placed the dialog at the screen centre, so
		// this call gets the last say on the location.
		centerOn(parent);
		// Overrides the default text that initComponents placed in the label.
		messageLabel.setText(message);
	}

	private void initComponents() {
		progressBar = new JProgressBar();
		messageLabel = new JLabel();

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);

		// An indeterminate bar animates without a value, so no progress updates are needed.
		progressBar.setIndeterminate(true);

		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText(messageText);
		
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, messageLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, progressBar, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(messageLabel, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
		
        // Centres the preferred size on the screen: half the screen size minus half the dialog
        // size on each axis.
        Dimension dimension = getPreferredSize();
        double width = getToolkit().getScreenSize().getWidth() / 2.0 - dimension.getSize().getWidth() / 2.0;
        double height = getToolkit().getScreenSize().getHeight() / 2.0 - dimension.getSize().getHeight() / 2.0;

        setLocation((int)width, (int)height);

        pack();
	}

	// The default text is stored XOR-encoded.
	static {
		// Each character is XORed with 85 ^ mask, and the mask cycles over seven values by index %
		// 7; for example index 3 uses mask 80, and 85 ^ 80 = 5.
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 57;
					break;
				case 3:
					mask = 80;
					break;
				case 4:
					mask = 87;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 59;
					break;
			}
			chars[index] = (char) (chars[index] ^ (85 ^ mask));
			index++;
		} while (index < chars.length);
		messageText = new String(chars).intern();
	}
}

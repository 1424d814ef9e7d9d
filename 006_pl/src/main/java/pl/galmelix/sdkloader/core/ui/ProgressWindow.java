package pl.galmelix.sdkloader.core.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The loader's download window: the file being fetched, its progress and the progress over all
 * the manifest's entries.
 */
public class ProgressWindow extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JLabel statusLabel = new JLabel(" ");
	private final JProgressBar fileProgressBar = new JProgressBar();
	private final JProgressBar totalProgressBar = new JProgressBar();

	public ProgressWindow(JFrame owner, boolean modal) {
		super(owner, modal);
		// Three equal rows in this order: status text, current file, all entries; 4-pixel gaps.
		JPanel panel = new JPanel(new GridLayout(3, 1, 4, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panel.add(statusLabel);
		panel.add(fileProgressBar);
		panel.add(totalProgressBar);
		getContentPane().add(panel, BorderLayout.CENTER);
		// The size must be set before centring, since setLocationRelativeTo uses the window's
		// current size.
		setSize(400, 120);
		setLocationRelativeTo(owner);
	}

	/**
	 * These are Swing components, so callers should change them on the event dispatch thread.
	 */
	public JLabel getStatusLabel() {
		return statusLabel;
	}

	public JProgressBar getFileProgressBar() {
		return fileProgressBar;
	}

	public JProgressBar getTotalProgressBar() {
		return totalProgressBar;
	}
}

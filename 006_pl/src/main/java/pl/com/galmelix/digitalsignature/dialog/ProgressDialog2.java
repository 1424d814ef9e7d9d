/*
 * Shows a non-closable, fixed-size dialog with an icon above a titled panel that holds a message
 * label and an indeterminate progress bar. The constructor builds the layout and packs it, then
 * replaces the default text with the caller's message if one is given. close() hides the dialog
 * and switches it to dispose-on-close only when BaseDialog.getInstances() is null. It then always
 * sends WINDOW_CLOSING, so the close operation in effect decides the outcome. The font name, icon
 * resource path and default message come from a static string table.
 */
package pl.com.galmelix.digitalsignature.dialog;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ProgressDialog2 extends JDialog{

	private static final long serialVersionUID = 1L;
	private JLabel messageLabel;
	private JLabel iconLabel;
	private JPanel mainPanel;
	private JPanel contentPanel;
	private JProgressBar progressBar;

	public ProgressDialog2(Frame frame, boolean modal, String message) {
		// modal goes straight to JDialog, so with true, setVisible(true) blocks the caller until
		// the dialog is hidden.
		super(frame, modal);
		initComponents();
		setMessage(message);
	}
	
	public void setMessage(String message){
		// A null message keeps the current text, either the default set in initComponents or an
		// earlier message.
		if (message != null)
			messageLabel.setText(message);
	}

	private void initComponents() {
		mainPanel = new JPanel();
		iconLabel = new JLabel();
		contentPanel = new JPanel();
		progressBar = new JProgressBar();
		messageLabel = new JLabel();

		// Clicking the window's close button does nothing; the dialog goes away only through
		// close() or setVisible(false).
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);

		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[1])));

		contentPanel.setBorder(BorderFactory.createTitledBorder("")); 

		// Indeterminate mode animates all the time, since no progress value is ever set.
		progressBar.setIndeterminate(true);

		messageLabel.setFont(new java.awt.Font(strings[0], Font.PLAIN, 12));
		messageLabel.setText(strings[2]);

		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		// Horizontally the bar stretches from 414 px. The message sits at the trailing edge, with
		// a flexible gap of at least 134 px before it and a fixed 125 px after it.
		contentPanelLayout.setHorizontalGroup(contentPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(progressBar, GroupLayout.DEFAULT_SIZE, 414,
						Short.MAX_VALUE)
				.add(GroupLayout.TRAILING,
						contentPanelLayout
								.createSequentialGroup()
								.addContainerGap(134, Short.MAX_VALUE)
								.add(messageLabel).add(125, 125, 125)));
		// Vertically the message is fixed at 14 px, followed by a 17 px gap that may grow, then
		// the bar at its preferred height.
		contentPanelLayout.setVerticalGroup(contentPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						GroupLayout.TRAILING,
						contentPanelLayout
								.createSequentialGroup().addContainerGap()
								.add(messageLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED, 17, Short.MAX_VALUE).add(progressBar, GroupLayout.PREFERRED_SIZE, 
										GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE).addContainerGap()));

		GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
		mainPanel.setLayout(mainPanelLayout);
		// The icon takes its own width, and the content panel has fixed 10 px margins on each
		// side.
		mainPanelLayout.setHorizontalGroup(mainPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(iconLabel)
				.add(mainPanelLayout
						.createSequentialGroup().add(10, 10, 10)
						.add(contentPanel, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(10, 10, 10)));
		// The icon is on top, then a 14 px gap, then the content panel at its preferred height.
		mainPanelLayout.setVerticalGroup(mainPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(mainPanelLayout.createSequentialGroup()
						.add(iconLabel)
						.add(14, 14, 14)
						.add(contentPanel, GroupLayout.PREFERRED_SIZE, 
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(mainPanel, GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// mainPanel fills the content pane horizontally but keeps its preferred height.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(mainPanel, GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
		// pack sizes the window to these preferred sizes, and since it is not resizable, that size
		// stays.
		pack();
	}

	public static void main(String args[]) throws InvocationTargetException,
			InterruptedException {
		// Runs AppStarter on the event dispatch thread and waits until its run method returns.
		EventQueue.invokeAndWait(new AppStarter());
	}
	
	public void close(){
		if (BaseDialog.getInstances() == null) {
			if (this.isVisible()) {
				this.setVisible(false);
			}
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}

		// If DO_NOTHING_ON_CLOSE is still in effect (getInstances() not null), this event leaves
		// the window open and only informs window listeners; with DISPOSE_ON_CLOSE it disposes the
		// dialog.
		this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}
	
	private static final String[] strings;
	
	// decodes the string table used by this class
	static{
		String data = "";
		int len = data.length();
		String[] array = new String[3];
		int i = 0;
		// The first chunk is 6 chars long; each later length is read from the char that follows
		// the previous chunk.
		int size = 6;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + size).toCharArray();
			int j = 0;
			do {
				// Each char is XORed with 126 and with the seven-step key from keyAt.
				chars[j] ^= 126 ^ keyAt(j);
			} while (++j < chars.length);
			array[i++] = new String(chars).intern();
			if ((pos += size) >= len)
				break;
			size = data.charAt(pos);
		}
		strings = array;
	}
	
	private static int keyAt(int index) {
		switch (index % 7) {
		case 0:
			return 86;
		case 1:
			return 60;
		case 2:
			return 56;
		case 3:
			return 27;
		case 4:
			return 112;
		case 5:
			return 107;
		default:
			return 109;
		}
	}
}

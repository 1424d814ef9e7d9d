/*
 * A non-resizable busy dialog that shows an icon, a message label and an indeterminate progress
 * bar. The constructor builds and lays out the widgets through initComponents, then overrides the
 * default label text through setMessage. The icon path, font name and default text come from the
 * strings array, which the static initializer fills when the class loads, before any instance
 * exists. closeDialog hides the window when sharedState is non-null and then posts a
 * WINDOW_CLOSING event, so the close is handled by the dialog's own default close operation.
 */
package pl.com.galmelix.digitalsignature.dialogs;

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

public class BusyDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JLabel messageLabel;
	private JLabel iconLabel;
	private JPanel contentPanel;
	private JPanel messagePanel;
	private JProgressBar progressBar;

	public BusyDialog(final Frame parent, final boolean modal, final String theMessage) {
		super(parent, modal);
		initComponents();

		// Must run after initComponents, because messageLabel is only created there; a null
		// message keeps the default text from strings[2].
		setMessage(theMessage);

	}

	/**
	 * Null is ignored and leaves the current text; any other string, including an empty one,
	 * replaces it.
	 */
	public void setMessage(final String newMessage) {
		if (newMessage != null) {
			messageLabel.setText(newMessage);
		}
	}

	private void initComponents() {
		contentPanel = new JPanel();
		iconLabel = new JLabel();
		messagePanel = new JPanel();
		progressBar = new JProgressBar();
		messageLabel = new JLabel();
		
			// Clicking the title-bar close button does nothing, so the user cannot dismiss the
			// dialog while work is running.
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			setResizable(false);
		
			iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
			// The icon is loaded as a classpath resource relative to this class, at the path held
			// in strings[0].
			iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		
			messagePanel.setBorder(BorderFactory.createTitledBorder(""));
		
			// Indeterminate mode animates without a percentage, since the dialog tracks no
			// progress value.
			progressBar.setIndeterminate(true);
		
			messageLabel.setFont(new Font(strings[1], Font.PLAIN, 12));
			messageLabel.setText(strings[2]);
		
			GroupLayout messagePanelLayout = new GroupLayout(messagePanel);
			messagePanel.setLayout(messagePanelLayout);
			// The bar spans the panel width (preferred 414, can grow). The label sits after a
			// growable gap of preferred 134 pixels and before a fixed 125-pixel gap.
			messagePanelLayout.setHorizontalGroup(
					messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(progressBar, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
						.add(GroupLayout.TRAILING, messagePanelLayout.createSequentialGroup()
							.addContainerGap(134, Short.MAX_VALUE)
							.add(messageLabel)
							.add(125, 125, 125))
			);
			// The label is fixed at 14 pixels high and sits above the bar, with a stretchable gap
			// of preferred 17 pixels between them.
			messagePanelLayout.setVerticalGroup(
					messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(GroupLayout.TRAILING, messagePanelLayout.createSequentialGroup()
							.addContainerGap()
							.add(messageLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED, 17, Short.MAX_VALUE)
							.add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addContainerGap())
			);
		
			GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
			contentPanel.setLayout(contentPanelLayout);
			// The message panel stretches between fixed 10-pixel margins on both sides, while the
			// icon keeps its own width.
			contentPanelLayout.setHorizontalGroup(
					contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(iconLabel)
						.add(contentPanelLayout.createSequentialGroup()
							.add(10, 10, 10)
							.add(messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(10, 10, 10))
			);
			// From top to bottom: the icon, a fixed 14-pixel gap, then the message panel at its
			// preferred height.
			contentPanelLayout.setVerticalGroup(
					contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(contentPanelLayout.createSequentialGroup()
							.add(iconLabel)
							.add(14, 14, 14)
							.add(messagePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addContainerGap())
			);
		
			GroupLayout layout = new GroupLayout(getContentPane());
			getContentPane().setLayout(layout);
			layout.setHorizontalGroup(
					layout.createParallelGroup(GroupLayout.LEADING)
						.add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			);
			layout.setVerticalGroup(
					layout.createParallelGroup(GroupLayout.LEADING)
						.add(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			);
			// pack sizes the window to the preferred sizes these layouts compute, and
			// setResizable(false) keeps that size.
			pack();
		
	}

	/**
	 * Runs StartupTask on the event dispatch thread and blocks until it ends; exceptions from the
	 * task come back wrapped in InvocationTargetException.
	 */
	public static void main(String[] args) throws InvocationTargetException, InterruptedException {

		EventQueue.invokeAndWait(new StartupTask());
	}
	
	public void closeDialog() {
		BaseDialog[] shared = sharedState;
		
		if (shared != null) {
			if (isVisible()) {
				setVisible(false);
			}
			// Switching to DISPOSE_ON_CLOSE lets the WINDOW_CLOSING event below dispose the
			// window. Without it, DO_NOTHING_ON_CLOSE from initComponents would leave the dialog
			// undisposed.
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	
	private static BaseDialog[] sharedState;
	private static final String[] strings = new String[3];
	// Decodes the string constants used by this class
	static
	{
		// s is read as length-prefixed chunks. a holds the length of the next chunk, starting at
		// 42. After each chunk, the char at i gives the next length, and the loop stops once i
		// reaches the end of s.
		int t=0;
		String s="";
		int u=s.length();
		char a=42;
		for(int i=-1;;)
		{
			i++;
			char[] c=s.substring(i, i+a).toCharArray();
			int j=0,g=6;
			do
			{
				int k;
				switch(j%7)
				{
					case 0:k=52;break;
					case 1:k=40;break;
					case 2:k=94;break;
					case 3:k=90;break;
					case 4:k=78;break;
					case 5:k=16;break;
					default:k=72;break;
				}
				// Each char is XORed with g^k, where k cycles through seven constants by position
				// in the chunk.
				c[j]^=(g^k);
				j++;
			}
			while(j<c.length);
			strings[t++]=new String(c).intern();
			i+=a;
			if(i<u)a=s.charAt(i);
			else
				break;
		}
	}
}

/*
 * Shows a small dialog with an icon above a titled panel that holds a message label and an
 * indeterminate progress bar. The constructor builds the components in initComponents and then
 * applies the caller's message. The texts table supplies the default message, the label font name
 * and the icon resource path. Because the window's close button does nothing, close() is the way
 * to take the dialog down: it hides the dialog, switches it to dispose-on-close and sends it a
 * window-closing event.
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

/**
 * Dialog with an icon, a message and an indeterminate progress bar.
 */
public class ProgressDialog2 extends JDialog
{
	private static final long serialVersionUID = 1L;
	
	private JLabel messageLabel;
	private JLabel iconLabel;
	private JPanel outerPanel;
	private JPanel innerPanel;
	private JProgressBar progressBar;
	
	/**
	 * Index 0 is the default message text, 1 the message font name and 2 the icon path resolved
	 * against this class.
	 */
	private static final String[] texts;
	private static BaseDialog[] contexts;

	// Decodes the encoded texts chunk by chunk; each following chunk is prefixed by its length.
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u001d';
		int offset = -1;
		while (true)
		{
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 99;
						break;
					case 1:
						key = 33;
						break;
					case 2:
						key = 88;
						break;
					case 3:
						key = 46;
						break;
					case 4:
						key = 16;
						break;
					case 5:
						key = 118;
						break;
					default:
						key = 64;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (94 ^ key));
				pos++;
			}
			while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) >= encodedLength)
				break;
			chunkLength = encoded.charAt(offset);
		}
		texts = decoded;
	}
	
	
	public ProgressDialog2(Frame parent, boolean modal, String message)
	{
		super(parent, modal);
		// Must run before setMessage, since the label that setMessage writes to is created here.
		this.initComponents();
		this.setMessage(message);
	}

	
	public void setMessage(String message)
	{
		// A null message keeps the current text, which after construction is the default from
		// texts[0].
		if(message != null)
			this.messageLabel.setText(message);
	}
	
	
	private void initComponents()
	{
		this.outerPanel = new JPanel();
		this.iconLabel = new JLabel();
		this.innerPanel = new JPanel();
		this.progressBar = new JProgressBar();
		this.messageLabel = new JLabel();

		// Stops the window's close button from dismissing the dialog; close() changes this setting
		// before it closes the window.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setResizable(false);

		this.iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// getResource resolves the path relative to this class's package unless it starts with a
		// slash. The resource must exist, because a null URL makes the ImageIcon constructor
		// throw.
		this.iconLabel.setIcon(new ImageIcon(this.getClass().getResource(texts[2])));

		this.innerPanel.setBorder(BorderFactory.createTitledBorder(""));

		this.progressBar.setIndeterminate(true);

		this.messageLabel.setFont(new Font(texts[1], Font.PLAIN, 12));
		this.messageLabel.setText(texts[0]);
		GroupLayout innerPanelLayout = new GroupLayout(this.innerPanel);
		this.innerPanel.setLayout(innerPanelLayout);
		// The bar prefers a width of 414 and can grow. The label sits at the trailing edge, with a
		// fixed 125 pixel gap after it and a gap before it that prefers 134 pixels and can
		// stretch.
		innerPanelLayout.setHorizontalGroup(
			innerPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(this.progressBar, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
			.add(GroupLayout.TRAILING, innerPanelLayout.createSequentialGroup()
				.addContainerGap(134, Short.MAX_VALUE)
				.add(this.messageLabel)
				.add(125, 125, 125))
		);
		// The label is fixed at 14 pixels high, and the gap below it prefers 17 pixels and can
		// stretch.
		innerPanelLayout.setVerticalGroup(
			innerPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, innerPanelLayout.createSequentialGroup()
				.addContainerGap()
				.add(this.messageLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED, 17, Short.MAX_VALUE)
				.add(this.progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);

		GroupLayout layout = new GroupLayout(this.outerPanel);
		this.outerPanel.setLayout(layout);
		// The inner panel keeps 10 pixel margins on both sides and takes the remaining width.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(this.iconLabel)
				.add(layout.createSequentialGroup()
				.add(10, 10, 10)
				.add(this.innerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(10, 10, 10))
		);
		// The icon comes first, 14 pixels above the inner panel.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
				.add(this.iconLabel)
				.add(14, 14, 14)
				.add(this.innerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);

		GroupLayout layout2 = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout2);
		layout2.setHorizontalGroup(
				layout2.createParallelGroup(GroupLayout.LEADING)
				.add(this.outerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout2.setVerticalGroup(
				layout2.createParallelGroup(GroupLayout.LEADING)
				.add(this.outerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		);

		// Sizes the dialog to its preferred layout size, and setResizable(false) above keeps it at
		// that size.
		pack();
	}
		
	
	public static void main(String[] args) throws InvocationTargetException, InterruptedException
	{
		// invokeAndWait runs DialogLauncher on the event dispatch thread and blocks main until its
		// run method returns.
		EventQueue.invokeAndWait(new DialogLauncher());
	}
	
	
	public void close()
	{
		if(contexts == null)
		{
			if (this.isVisible())
				this.setVisible(false);
			
			// Must come before the event below. With the do-nothing setting from initComponents,
			// the closing event would leave the dialog in place; with dispose-on-close it releases
			// the window.
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}

		// The closing event also reaches any window listeners registered on the dialog.
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}
	
}

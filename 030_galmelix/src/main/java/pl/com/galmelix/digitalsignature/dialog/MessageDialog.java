package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;

public class MessageDialog extends EscapableDialog {

	private static final long serialVersionUID = 3036101121016946736L;

	private static int[] checkState;
	
	private static final String[] messages;

	// string table in two encoded blocks, decoded when the class is loaded
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setCheckState(null);
		char chunkLength = '\u0007';
		int offset = -1;
		int mask = 34;
		boolean secondPart = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
				case 0:
					key = 11;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 110;
					break;
				case 3:
					key = 19;
					break;
				case 4:
					key = 65;
					break;
				case 5:
					key = 3;
					break;
				default:
					key = 89;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (mask ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = 'K';
			offset = -1;
			mask = 29;
			secondPart = true;
		}
		messages = decoded;
	}

	private JButton okButton;
	private JPanel buttonPanel;
	private JLabel iconLabel;
	private JLabel messageLabel;
	
	MessageDialog(JDialog dialog, boolean modal, String title, String message) {
		super(dialog, modal);
		initComponents();
		centerOn(dialog);
		int[] state = getCheckState();
		setTitle(title);
		messageLabel.setText(message);
		if (defaultResult() != 0) {
			setCheckState(new int[4]);
		}
	}
	
	MessageDialog(JFrame frame, boolean modal, String title, String message) {
		super(frame, modal);
		initComponents();
		int[] state = getCheckState();
		centerOn(frame);
		setTitle(title);
		messageLabel.setText(message);
		if (state != null) {
			setExitCode(getExitCode() + 1);
		}
	}

	private void initComponents() {
		buttonPanel = new JPanel();
		okButton = new JButton();
		messageLabel = new JLabel();
		iconLabel = new JLabel();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);

		okButton.setText(MessageManager.getMessage(messages[1]));
		okButton.setMaximumSize(new java.awt.Dimension( 85, 23));
		okButton.setMinimumSize(new java.awt.Dimension( 85, 23));
		okButton.setPreferredSize(new java.awt.Dimension( 85, 23));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeDialog(evt);
			}
		});

		buttonPanel.add(okButton);

		messageLabel.setFont(new java.awt.Font(messages[3], 0, 12)); 
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText(messages[0]);
		messageLabel.setVerticalAlignment(SwingConstants.TOP);

		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel.setIcon(new ImageIcon(getClass().getResource(messages[2])));
		iconLabel.setVerticalAlignment(SwingConstants.TOP);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);

		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.add(layout.createParallelGroup(GroupLayout.TRAILING)
							.add(GroupLayout.LEADING, layout.createSequentialGroup()
									.add(iconLabel, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(messageLabel, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE))
									.add(buttonPanel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))
									.addContainerGap())
				);
		
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(messageLabel, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)
								.add(iconLabel, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addContainerGap())
				);
		
		pack();
	}

	private void closeDialog(ActionEvent evt) {
		dispose();
	}

	public static void setCheckState(int[] checkState) {
		MessageDialog.checkState = checkState;
	}

	public static int[] getCheckState() {
		return checkState;
	}

}

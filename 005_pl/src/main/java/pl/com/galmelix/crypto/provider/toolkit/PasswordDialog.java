package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.swing.dialog.BaseDialog;

/*@formatter:off */
/**
 * <p>A token password entry dialog.</p>
 * <p>Token information displayed includes the slot name,
 * the subject and the token information.</p>
 * <p>The dialog comprises a OK and a CANCEL button, an error 
 * prompt in red and a password entry field.</p>  
 */
public class PasswordDialog
	extends BaseDialog
{
	/**
	 * Creates the dialog for a token description.
	 * @param parent a parent frame
	 * @param tokDesc a token description
	 * @param isError true if the error prompt is to be shown
	 */
	public PasswordDialog(Frame parent, TokenDescription tokDesc, boolean isError)
	{
		super(parent, true);
		initComponents();
		this.centerOnScreen();

		errorLabel.setVisible(isError);
		slotNameLabel.setText(tokDesc.getSlotName());
		
		if((tokDesc.getSubjectSuffix() != null) && (tokDesc.getSubjectSuffix().length() > 0))
		{
			subjectLabel.setText(tokDesc.getSubject()+strings[2]+tokDesc.getSubjectSuffix()+""); //$NON-NLS-1$
			tokenLabel.setText(tokDesc.getTokenInfo());
		}
		else
		{
			subjectLabel.setText(tokDesc.getSubject());
			tokenLabel.setText(tokDesc.getTokenInfo());
		}
	}

	/**
	 * Creates the dialog for a token certificate.
	 * @param parent a parent frame,
	 * @param keyCertInfo a token certificate information
	 * @param isError true if the error prompt is to be shown
	 */
	public PasswordDialog(Frame parent, KeyCertInfo keyCertInfo, boolean isError)
	{
		super(parent, true);
		initComponents();
		this.centerOnFrame(parent);

		errorLabel.setVisible(isError);
		slotNameLabel.setText(keyCertInfo.getSlotName());
		
		if(keyCertInfo.hasLockedPrivateprovider())
		{
			subjectLabel.setText(strings[12]);
		}
		else
		{
			subjectLabel.setText(keyCertInfo.getBasicSubject());
		}
	}

	/**
	 * Gets a password entered or null.
	 */
	public char[] getPassword()
	{
		return password;
	}

	/**
	 * Creates the generated visual components.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		logoLabel = new JLabel();
		inputPanel = new JPanel();
		promptLabel = new JLabel();
		slotNameLabel = new JLabel();
		infoLabel = new JLabel();
		subjectLabel = new JLabel();
		pinLabel = new JLabel();
		passwordField = new JPasswordField();
		errorLabel = new JLabel();
		tokenLabel = new JLabel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(strings[6]);
		setModal(true);
		setResizable(false);
		okButton.setText(strings[4]);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				confirm(evt);
			}
		});

		cancelButton.setText(strings[0]);
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cancel(evt);
			}
		});

		GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		buttonPanelLayout.setHorizontalGroup(buttonPanelLayout
			.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(
				buttonPanelLayout
					.createSequentialGroup()
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 81,
						GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18)
					.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 81,
						GroupLayout.PREFERRED_SIZE).addContainerGap()));
		buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
				buttonPanelLayout
					.createSequentialGroup()
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(
						buttonPanelLayout
							.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(okButton).addComponent(cancelButton))
					.addContainerGap()));
		logoLabel.setBackground(new java.awt.Color(255, 255, 255));
		logoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		logoLabel.setIcon(new ImageIcon(this.getClass().getResource(strings[9])));
		logoLabel.setOpaque(true);
		promptLabel.setText(strings[5]);
		slotNameLabel.setFont(new Font(strings[13], Font.PLAIN, 12));
		slotNameLabel.setText(strings[15]);
		slotNameLabel.setBorder(BorderFactory.createLineBorder(UIManager
			.getDefaults().getColor(strings[1])));
		slotNameLabel.setMaximumSize(new Dimension(134, 20));
		slotNameLabel.setMinimumSize(new Dimension(134, 20));
		slotNameLabel.setPreferredSize(new Dimension(134, 20));
		infoLabel.setText(strings[14]);
		subjectLabel.setFont(new Font(strings[11], Font.PLAIN, 12));
		subjectLabel.setText(strings[16]);
		subjectLabel.setBorder(BorderFactory.createLineBorder(UIManager
			.getDefaults().getColor(strings[10])));
		subjectLabel.setPreferredSize(new Dimension(134, 20));
		pinLabel.setText(strings[8]);
		passwordField.setFont(new Font(strings[11], Font.PLAIN, 14));
		passwordField.setHorizontalAlignment(SwingConstants.LEFT);
		passwordField.setMaximumSize(new Dimension(110, 20));
		passwordField.setMinimumSize(new Dimension(110, 20));
		passwordField.setPreferredSize(new Dimension(110, 20));
		errorLabel.setForeground(Color.red);
		errorLabel.setText(strings[3]);
		tokenLabel.setFont(new Font(strings[11], Font.PLAIN, 12));
		tokenLabel.setText(strings[7]);
		tokenLabel.setBorder(BorderFactory.createLineBorder(UIManager
			.getDefaults().getColor(strings[10])));
		tokenLabel.setPreferredSize(new Dimension(134, 20));
		
		GroupLayout inputPanelLayout = new GroupLayout(inputPanel);
		inputPanel.setLayout(inputPanelLayout);
		inputPanelLayout.setHorizontalGroup(inputPanelLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				inputPanelLayout
					.createSequentialGroup()
					.addContainerGap()
					.addGroup(
						inputPanelLayout
							.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(
								inputPanelLayout
									.createSequentialGroup()
									.addGroup(
										inputPanelLayout
											.createParallelGroup(
												GroupLayout.Alignment.LEADING)
											.addComponent(pinLabel)
											.addComponent(promptLabel))
									.addPreferredGap(
										LayoutStyle.ComponentPlacement.UNRELATED)
									.addGroup(
										inputPanelLayout
											.createParallelGroup(
												GroupLayout.Alignment.LEADING)
											.addGroup(
												inputPanelLayout
													.createSequentialGroup()
													.addComponent(
														passwordField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
													.addPreferredGap(
														LayoutStyle.ComponentPlacement.RELATED,
														61, Short.MAX_VALUE)
													.addComponent(errorLabel))
											.addComponent(slotNameLabel,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)))
							.addGroup(
								inputPanelLayout
									.createSequentialGroup()
									.addComponent(infoLabel)
									.addGap(53, 53, 53)
									.addGroup(
										inputPanelLayout
											.createParallelGroup(
												GroupLayout.Alignment.LEADING)
											.addComponent(tokenLabel,
												GroupLayout.Alignment.TRAILING,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
											.addComponent(subjectLabel,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)))).addContainerGap()));
		inputPanelLayout
			.setVerticalGroup(inputPanelLayout
				.createParallelGroup(
					GroupLayout.Alignment.LEADING)
				.addGroup(
					inputPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
							inputPanelLayout
								.createParallelGroup(
									GroupLayout.Alignment.BASELINE)
								.addComponent(slotNameLabel,
									GroupLayout.PREFERRED_SIZE,
									GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
								.addComponent(promptLabel))
						.addGap(18, 18, 18)
						.addGroup(
							inputPanelLayout
								.createParallelGroup(
									GroupLayout.Alignment.BASELINE)
								.addComponent(infoLabel)
								.addComponent(subjectLabel,
									GroupLayout.PREFERRED_SIZE,
									GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(tokenLabel, GroupLayout.PREFERRED_SIZE,
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
							18, Short.MAX_VALUE)
						.addGroup(
							inputPanelLayout
								.createParallelGroup(
									GroupLayout.Alignment.BASELINE)
								.addComponent(pinLabel)
								.addComponent(passwordField,
									GroupLayout.PREFERRED_SIZE,
									GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
								.addComponent(errorLabel))));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout
			.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE,
					GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(logoLabel, GroupLayout.Alignment.TRAILING,
					GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
				.addGroup(
					layout.createSequentialGroup().addContainerGap()
						.addComponent(inputPanel, GroupLayout.DEFAULT_SIZE,
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap()));
		layout
			.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
					layout
						.createSequentialGroup()
						.addComponent(logoLabel, GroupLayout.PREFERRED_SIZE,
							79, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(inputPanel, GroupLayout.PREFERRED_SIZE,
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE,
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE)));

		pack();
	}//GEN-END:initComponents

	/**
	 * On OK button.
	 */
	private void confirm(ActionEvent evt)//GEN-FIRST:event_okButtonActionPerformed
	{
		password = passwordField.getPassword();
		this.dispose();
	}//GEN-LAST:event_okButtonActionPerformed

	/**
	 * On Cancel button.
	 */
	private void cancel(ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
	{
		password = null;
		this.dispose();
	}//GEN-LAST:event_cancelButtonActionPerformed

// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton cancelButton;
	private JPanel buttonPanel;
	private JPasswordField passwordField;
	private JButton okButton;
	private JLabel errorLabel;
	private JLabel promptLabel;
	private JLabel slotNameLabel;
	private JLabel logoLabel;
	private JLabel pinLabel;
	private JPanel inputPanel;
	private JLabel infoLabel;
	private JLabel subjectLabel;
	private JLabel tokenLabel;
// End of variables declaration//GEN-END:variables

	private char password[];
	private static final String[] strings;

	static
	{
		// the string table is stored as length-prefixed chunks, each XOR-masked
		String[] table = new String[17];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = '\u0002';
		int position = -1;
		int key = 35;
		boolean lastPart = false;
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 29;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 59;
						break;
					case 3:
						mask = 37;
						break;
					case 4:
						mask = 119;
						break;
					case 5:
						mask = 110;
						break;
					default:
						mask = 4;
						break;
				}
				chars[index] ^= key ^ mask;
				index++;
			}
			while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length)
			{
				chunkLength = encoded.charAt(position);
			}
			else if (lastPart)
			{
				break;
			}
			else
			{
				encoded = "";
				length = encoded.length();
				chunkLength = '\u0016';
				position = -1;
				key = 42;
				lastPart = true;
			}
		}
		strings = table;
	}
}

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

/**
 * Password Dialog
 */
public class PasswordDialog extends BaseDialog {
	
	/**
	 * A password entered by the user
	 */
	private char[] password = null;

    private JButton cancelButton;
    private JLabel subtitleLabel;
    private JPanel buttonPanel;
    private JButton okButton;
    private JLabel errorLabel;
    private JLabel iconLabel;
    private JLabel passwordLabel;
    private JLabel loginLabel;
    private JLabel hintLabel;
    private JPanel formPanel;
    private JPasswordField passwordField;
    private JLabel slotNameLabel;
    private JLabel infoLabel;
	/**
	 * Creates card dialog
	 * @param parent parent frame or null
	 * @param card card description
	 * @param failed password was just failed
	 */
	public PasswordDialog(Frame parent, TokenDescription card,
			boolean failed) {
		super(parent, true);
		boolean forward = FlowFlags.isForward();
		initComponents();
		setLocationByScreen();
		errorLabel.setVisible(failed);
		slotNameLabel.setText(card.getModel());
		if(forward){			if (card.getDescription() != null && card.getDescription().length() > 0){
			infoLabel.setText(card.getSerialNumber() + strings[5] + card.getDescription() + "");
			subtitleLabel.setText(card.getName());
			return;
			}
			infoLabel.setText(card.getSerialNumber());
			}
		subtitleLabel.setText(card.getName());
	}
	/**
	 * Creates private key dialog
	 * @param parent parent frame or null
	 * @param key a description of a private key
	 * @param failed password was just failed
	 */
	public PasswordDialog(Frame parent, KeyCertInfo key, boolean failed) {
		super(parent, true);
		boolean reversed = FlowFlags.isReversed();
		initComponents();
		setLocationByFrame(parent);
		errorLabel.setVisible(failed);
		slotNameLabel.setText(key.getSlotName());
		if(!reversed){			if(!key.hasLockedPrivateprovider()){
			infoLabel.setText(key.getBasicSubject());
			return;
			}
			infoLabel.setText(strings[12]);
			}
	}
	
	/**
	 * Get a password entered (or null)
	 * @return password entered
	 */
	public char[] getPassword(){
		return password;
	}
	
	private void initComponents() {
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        iconLabel = new JLabel();
        formPanel = new JPanel();
        loginLabel = new JLabel();
        slotNameLabel = new JLabel();
        hintLabel = new JLabel();
        infoLabel = new JLabel();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        errorLabel = new JLabel();
        subtitleLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	    setTitle(strings[8]);
	    setModal(true);
	    setResizable(false);
	    
	    okButton.setText(strings[16]);
	    okButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event) {
	            onOk(event);
	        }
	    });

	    cancelButton.setText(strings[11]);
	    cancelButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event) {
	            onCancel(event);
	        }
	    });

	    GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
	    buttonPanel.setLayout(buttonPanelLayout);
	    buttonPanelLayout.setHorizontalGroup(
	            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	            .addGroup(buttonPanelLayout.createSequentialGroup()
	                .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767)
	                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
	                .addGap(18, 18, 18)
	                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
	                .addContainerGap())
	        );
	        buttonPanelLayout.setVerticalGroup(
	            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
	                .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767)
	                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
	                    .addComponent(okButton)
	                    .addComponent(cancelButton))
	                .addContainerGap())
	        );

	        iconLabel.setBackground(new Color(255, 255, 255));
	        iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
	        iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[7])));
	        iconLabel.setOpaque(true);

	        loginLabel.setText(strings[2]);

	        slotNameLabel.setFont(new Font(strings[14], Font.PLAIN, 12));
	        slotNameLabel.setText(strings[15]);
	        slotNameLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[3])));
	        slotNameLabel.setMaximumSize(new Dimension(134, 20));
	        slotNameLabel.setMinimumSize(new Dimension(134, 20));
	        slotNameLabel.setPreferredSize(new Dimension(134, 20));

	        hintLabel.setText(strings[10]);

	        infoLabel.setFont(new Font(strings[13], Font.PLAIN, 12));
	        infoLabel.setText(strings[0]);
	        infoLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[9])));
	        infoLabel.setPreferredSize(new Dimension(134, 20));

	        passwordLabel.setText(strings[4]);

	        passwordField.setFont(new Font(strings[13], Font.PLAIN, 14));
	        passwordField.setHorizontalAlignment(JPasswordField.LEFT);
	        passwordField.setMaximumSize(new Dimension(110, 20));
	        passwordField.setMinimumSize(new Dimension(110, 20));
	        passwordField.setPreferredSize(new Dimension(110, 20));

	        errorLabel.setForeground(Color.red);
	        errorLabel.setText(strings[1]);

	        subtitleLabel.setFont(new Font(strings[13], Font.PLAIN, 12));
	        subtitleLabel.setText(strings[6]);
	        subtitleLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[9])));
	        subtitleLabel.setPreferredSize(new Dimension(134, 20));

	        GroupLayout formPanelLayout = new GroupLayout(formPanel);
	        formPanel.setLayout(formPanelLayout);
	        formPanelLayout.setHorizontalGroup(
	                formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                .addGroup(formPanelLayout.createSequentialGroup()
	                    .addContainerGap()
	                    .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                        .addGroup(formPanelLayout.createSequentialGroup()
	                            .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                                .addComponent(passwordLabel)
	                                .addComponent(loginLabel))
	                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
	                            .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                                .addGroup(formPanelLayout.createSequentialGroup()
	                                    .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 61, 32767)
	                                    .addComponent(errorLabel))
	                                .addComponent(slotNameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)))
	                        .addGroup(formPanelLayout.createSequentialGroup()
	                            .addComponent(hintLabel)
	                            .addGap(53, 53, 53)
	                            .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                                .addComponent(subtitleLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
	                                .addComponent(infoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))))
	                    .addContainerGap())
	        );
	        formPanelLayout.setVerticalGroup(
	                formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                .addGroup(formPanelLayout.createSequentialGroup()
	                    .addContainerGap()
	                    .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
	                        .addComponent(slotNameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	                        .addComponent(loginLabel))
	                    .addGap(18, 18, 18)
	                    .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
	                        .addComponent(hintLabel)
	                        .addComponent(infoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
	                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
	                    .addComponent(subtitleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, 32767)
	                    .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
	                        .addComponent(passwordLabel)
	                        .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	                        .addComponent(errorLabel)))
	        );

	        GroupLayout layout = new GroupLayout(getContentPane());
	        getContentPane().setLayout(layout);
	        layout.setHorizontalGroup(
	                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
	                .addComponent(iconLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 462, 32767)
	                .addGroup(layout.createSequentialGroup()
	                    .addContainerGap()
	                    .addComponent(formPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
	                    .addContainerGap())
	        );
	        layout.setVerticalGroup(
	                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                .addGroup(layout.createSequentialGroup()
	                    .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
	                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
	                    .addComponent(formPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, 32767)
	                    .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
	        );

	        pack();
	    }
	
	private void onOk(ActionEvent event) {
        password = passwordField.getPassword();
        dispose();
    }

    private void onCancel(ActionEvent evt) {
        password = null;
        dispose();
    }

	/**
	 * Per-position mask combined with the part key when decoding the string table
	 */
	final private static int[] STRING_MASK = {84, 106, 29, 51, 82, 16, 118};

	final private static String[] strings;

	static {
		String[] decoded = new String[17];
		int count = decodeStrings(decoded, 0, "", '\u000e', 29);
		decodeStrings(decoded, count, "", '\u0016', 81);
		strings = decoded;
	}

	/**
	 * Decodes the length-prefixed segments of an encoded string into target
	 * @param target array receiving the decoded strings
	 * @param offset first index of target to fill
	 * @param encoded encoded segments
	 * @param firstLength length of the first segment, which has no prefix
	 * @param key key of this part
	 * @return next free index of target
	 */
	private static int decodeStrings(String[] target, int offset, String encoded, char firstLength, int key) {
		int length = firstLength;
		int position = 0;
		while(true){
			char[] chars = encoded.substring(position, position + length).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ STRING_MASK[index % 7]));
				index++;
			} while(index < chars.length);
			target[offset++] = new String(chars).intern();
			position += length;
			if(position >= encoded.length())
				return offset;
			length = encoded.charAt(position);
			position++;
		}
	}
}

/*
 * Modal Swing dialog that asks for a PIN for a token or key slot. Either constructor builds the
 * widgets in initComponents, positions the dialog, shows or hides the red error label and fills
 * the slot and info labels from a TokenDescription or a KeyCertInfo. The button listeners created
 * in initComponents go through the static dispatchOk and dispatchCancel methods to the private
 * handlers. OK copies the password field into pin and Cancel sets it to null, and both dispose the
 * dialog. Once the modal dialog closes, getPin returns the entered characters, or null for Cancel
 * or a closed window. All visible text comes from a static string table built once in the class
 * initializer.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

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
 * PIN dialog
 *
 */
public class PinDialog extends BaseDialog {
	private JButton cancelButton;
	private JLabel errorLabel;
	private JLabel infoLabel;
	private JLabel logoLabel;
	private JLabel nameLabel;
	private JButton okButton;
	private JPasswordField pinField;
	private JLabel pinLabel;
	private JPanel buttonPanel;
	private JLabel promptLabel;
	private JPanel formPanel;
	private JLabel slotNameLabel;
	private JLabel subjectLabel;
	   
	/**
	 * Stays null until OK is pressed, so null means the user cancelled or closed the window.
	 */
	private char[] pin = null;
	/**
	 * Filled by the static initializer before any instance exists; constructors and initComponents
	 * read it by fixed index.
	 */
	private static final String[] strings;
	/**
	 * Creates new form PinDialog
	 * @param parent
	 * @param token
	 * @param error 
	 */
	public PinDialog(Frame parent, TokenDescription token, boolean error) {
		super(parent, true);
		
		pin = null;
		
		// Must run before the label setters below, because it creates those labels; it also calls
		// pack, so the size is known before centering.
		initComponents();
		centerOnScreen();
		
		// The error text is set in initComponents; this flag only decides whether it is visible.
		errorLabel.setVisible(error);
		
		slotNameLabel.setText(token.getModel());
		
		// The alias is appended after the serial, joined by strings[13], only when it is non-null
		// and non-empty; with an alias of "" the label shows the serial alone.
		if ((token.getAlias() != null)  && (token.getAlias().length() > 0))
			infoLabel.setText(token.getSerial() + strings[13] + token.getAlias() + "");
		else
			infoLabel.setText(token.getSerial());
		
		// This constructor fills subjectLabel; the KeyCertInfo constructor leaves its placeholder
		// text in place.
		subjectLabel.setText(token.getName());
	}
	
	/**
	 * Creates dialog itself
	 * @param parent parent frame
	 * @param info token key and certificate info
	 * @param error error
	 */
	public PinDialog(Frame parent, KeyCertInfo info, boolean error) {
		super(parent, true);
		
		pin = null;
		
		initComponents();
		// Unlike the token constructor, this one centers on the parent frame rather than on the
		// screen.
		centerOnFrame(parent);
		
		errorLabel.setVisible(error);
		
		slotNameLabel.setText(info.getSlotName());
				
		// Shows the basic subject when info reports no locked private provider; otherwise it shows
		// the fixed text strings[15].
		infoLabel.setText(!info.hasLockedPrivateprovider() ? info.getBasicSubject() : strings[15]);
	}
	
	/**
	 * @return input password
	 */
	public char[] getPin() {
		// Returns the stored array itself, not a copy, so the caller owns the entered characters.
		return pin;
	}
	
	/**
	 * Dialog UI initialization
	 */
	private void initComponents() {
		// Every widget is created first, because the listeners and layout groups below refer to
		// these fields.
		this.buttonPanel = new JPanel();
		this.okButton = new JButton();
		
		this.cancelButton = new JButton();
		
		this.logoLabel = new JLabel();
		
		this.formPanel = new JPanel();
		this.promptLabel = new JLabel();
		this.slotNameLabel = new JLabel();
		
		this.nameLabel = new JLabel();
		this.infoLabel = new JLabel();
		
		this.pinLabel = new JLabel();
		this.pinField = new JPasswordField();
		
		this.errorLabel = new JLabel();
		this.subjectLabel = new JLabel();
		
		// Closing with the window button disposes the dialog without touching pin, so the result
		// is the same as Cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		/* PinDialog creation */
		setTitle(strings[2]);
		
		setModal(true);
		setResizable(false);
		
		this.okButton.setText(strings[14]);
		// The listener receives this dialog and reaches handleOk through dispatchOk.
		this.okButton.addActionListener(new OkButtonListener(this));
		
		this.cancelButton.setText(strings[8]);
		this.cancelButton.addActionListener(new CancelButtonListener(this));
		
		/* GroupLayout calling */
		GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		
		/* Creating horizontal constituent of button panel */
		buttonPanelLayout.setHorizontalGroup(
			buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(buttonPanelLayout.createSequentialGroup()
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18)
            .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
			.addContainerGap()));
		
		/* Creating vertical constituent of button panel */
		buttonPanelLayout.setVerticalGroup(
			buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(okButton).addComponent(cancelButton)).addContainerGap()));
		
		logoLabel.setBackground(new Color(255, 255, 255));
		logoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		// The logo is loaded as a class-path resource resolved relative to this class.
		logoLabel.setIcon(new ImageIcon(getClass().getResource(strings[0])));
		logoLabel.setOpaque(true);
		
		promptLabel.setText(strings[1]);
		
		// The slot label is fixed at 134 by 20 px by equal minimum, maximum and preferred sizes.
		// Its border colour is looked up in the UIManager defaults under strings[16].
		slotNameLabel.setFont(new Font(strings[10], Font.PLAIN, 12));
		
		// Placeholder text; both constructors replace it with the slot or token model.
		slotNameLabel.setText(strings[6]);
		slotNameLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[16])));
		
		slotNameLabel.setMaximumSize(new Dimension(134, 20));
		slotNameLabel.setMinimumSize(new Dimension(134, 20));
		slotNameLabel.setPreferredSize(new Dimension(134, 20));
		
		nameLabel.setText(strings[5]);
		
		infoLabel.setFont(new Font(strings[7], Font.PLAIN, 12));
		// Placeholder text; both constructors replace it.
		infoLabel.setText(strings[9]);
		infoLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[4])));
		infoLabel.setPreferredSize(new Dimension(134, 20));
		
		pinLabel.setText(strings[11]);
		
		// The PIN field is fixed at 110 by 20 px, with a 14 pt font against 12 pt for the labels.
		pinField.setFont(new Font(strings[7], Font.PLAIN, 14));
		pinField.setHorizontalAlignment(SwingConstants.LEFT);
		pinField.setMaximumSize(new Dimension(110, 20));
		pinField.setMinimumSize(new Dimension(110, 20));
		pinField.setPreferredSize(new Dimension(110, 20));
		
		errorLabel.setForeground(Color.red);
		// Red text whose visibility is decided by the constructor's error flag.
		errorLabel.setText(strings[12]);
		
		subjectLabel.setFont(new Font(strings[7], Font.PLAIN, 12));
		// Placeholder text; only the TokenDescription constructor replaces it.
		subjectLabel.setText(strings[3]);
		subjectLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[4])));
		subjectLabel.setPreferredSize(new Dimension(134, 20));
		
		/* Creating form panel */
		GroupLayout formPanelLayout = new GroupLayout(formPanel);
		formPanel.setLayout(formPanelLayout);
		
		/* Creating horizontal part of form fields */
		formPanelLayout.setHorizontalGroup(
			formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup()
            .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pinLabel).addComponent(promptLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup().addComponent(pinField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 61, Short.MAX_VALUE).addComponent(errorLabel))
            .addComponent(slotNameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
            .addGroup(formPanelLayout.createSequentialGroup().addComponent(nameLabel).addGap(53, 53, 53)
            .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(subjectLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(infoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))).addContainerGap()));
		
		/* Creating vertical part of form fields */
		formPanelLayout.setVerticalGroup(
			formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup().addContainerGap()
            .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(slotNameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(promptLabel)).addGap(18, 18, 18)
            .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(nameLabel)
            .addComponent(infoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(subjectLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
            .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(pinLabel)
            .addComponent(pinField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(errorLabel))));
		
		/* Creating layout for dialog, which consists of three parts: LOGO, form panel and buttons panel */
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(logoLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup().addContainerGap()
            .addComponent(formPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addContainerGap()));
		
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addComponent(logoLabel, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(formPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
	
		// Sizes the dialog from the layouts; the constructors center it only after this.
		pack();
	}

	/**
	 * Handler for Ok button pressed
	 * @param event button pressed event
	 */
	private void handleOk(ActionEvent event) {
		// The field's characters move into pin, where getPin hands them to the caller after
		// dispose ends the modal wait.
		pin = pinField.getPassword();
		dispose();
	}

	/**
	 * Handler for Cancel button pressed
	 * @param event button pressed event
	 */
	private void handleCancel(ActionEvent event) {
		// Sets null explicitly, so a Cancel cannot leave characters in pin.
		pin = null;
		dispose();
	}

	/**
	 * Entry point for the Cancel button listener
	 */
	static void dispatchCancel(PinDialog dialog, ActionEvent event) {
		dialog.handleCancel(event);
	}

	/**
	 * Entry point for the Ok button listener
	 */
	static void dispatchOk(PinDialog dialog, ActionEvent event) {
		dialog.handleOk(event);
	}

	// Decodes the string table from its two encoded blocks
	static {
		// Holds 17 entries, one per chunk across both blocks; the class uses indices 0 to 16.
		String[] table = new String[17];
		int index = 0;
		String data = "";
		int length = data.length();
		// key is the length of the chunk being read. The first length is given here; each later
		// length is the character just after the previous chunk.
		char key = 41;
		// Starts at -1 so the increment at the top of the loop lands on 0. Later it steps past the
		// length character.
		int offset = -1;
		int seed = 57;
		boolean lastBlock = false;
		
		while (true) {
			offset++;
			// Worked case: with key 41 the first chunk is characters 0 to 40; the character at 41
			// gives the next length, and that chunk starts at 42.
			char[] buffer = data.substring(offset, offset + key).toCharArray();
			int j = 0;
			do {
				char a;
				switch(j % 7) {
					case 0:	a = 62; break;
					case 1:	a = 17; break;
					case 2:	a = 46; break;
					case 3:	a = 34; break;
					case 4:	a = 49; break;
					case 5:	a = 78; break;
					default:a = 68; break;
				}
				// Each character is XORed with seed XOR a constant chosen by its position modulo
				// 7, so the pattern repeats every seven characters.
				buffer[j] = (char) (buffer[j] ^ (seed ^ a));
				j++;
			} while (j < buffer.length);
			
			// Interned, so equal entries share one String instance.
			table[index++] = new String(buffer).intern();
			// offset now points at the next length character; if it is still inside the block, the
			// loop reads that length and takes the next chunk.
			if ((offset += key) < length) {
				key = data.charAt(offset);
				continue;
			}
			// The loop ends after the second block is used up; after the first block it switches
			// to the second.
			if (lastBlock)
				break;
			
			// The second block has its own first length (12) and seed (53) but the same seven
			// position constants.
			data = "";
			length = data.length();
			key = 12;
			offset = -1;
			seed = 53;
			lastBlock = true;
		}
		// The table is published only after both blocks have been read.
		strings = table;
	}
}

/*
 * Swing dialog that collects a card PIN before a certificate's private key is used. It shows the
 * certificate description and type icon, and offers an optional setting chosen with a check box, a
 * combo and a numeric spinner. The constructor sets the title and message fields, builds the form
 * through initComponents, then fills the combo differently in smart mode (a non-null
 * CertificateSelectionDialog context) or for a locked key. Listener classes route events through
 * the static handle methods into private handlers, which keep the combo and spinner enablement in
 * step with the check box. OK or Cancel stores the results in fields and disposes the window, and
 * callers read them afterwards through the getters.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.log.AppLog;
import pl.com.galmelix.log.LogEvent;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.SignatureTextFormatter;

/**
 * Dialog servicing card's PIN provided by user before 
 * certificate's private key usage.
 * 
 */
public class PinDialog extends BaseDialog {

	private static final long serialVersionUID = -6533811808982908458L;

	/**
	 * Values reported by getSelectedIndex: NO_SELECTION means the check box was off or the dialog
	 * was cancelled, and the others are combo positions.
	 */
	public static final int NO_SELECTION = -1;
	public static final int SELECTION_FIRST = 0;
	public static final int SELECTION_SECOND = 1;
	public static final int SELECTION_THIRD = 2;

	/**
	 * Result fields are written by onOk or reset by onCancel, and read through the getters after
	 * the dialog closes.
	 */
	private boolean checkSelected;
	private int selectedIndex, spinnerValue;
	private String title, message;
	private char[] password;
	private JButton okButton, cancelButton;
	private JLabel iconLabel,infoLabel,pinLabel;
	private JPanel infoPanel,optionPanel;
	private JSpinner spinner;
	private JComboBox optionCombo;
	private JLabel warningLabel;
	private JCheckBox optionCheckBox;
	private JPasswordField passwordField;

	public PinDialog(JDialog parent, boolean modal, String title,
			String message, final String okText, final String cancelText,
			KeyCertInfo keyCertInfo, final boolean lastAttemptWarning,
			final boolean smartCard) {
		super(parent,modal,title);
		// Smart mode ignores the passed title and uses the passed message as given, even when it
		// is null.
		final boolean smart = CertificateSelectionDialog.getContext() != null;
		this.checkSelected = false;
		this.selectedIndex = NO_SELECTION;
		this.spinnerValue = 0;
		// These fields must be set before initComponents runs, because it copies them into the
		// window title and the PIN label.
		this.title = "";
		this.message = "";
		this.password = null;
		if(!smart && title != null)
			this.title = title;
		// Example: with no context and a null message, the label falls back to the MessageManager
		// text for table entry 9.
		if(smart || message != null)
			this.message = message;		
		else
			this.message = MessageManager.getMessage(messageKeys[9]);
		
		initComponents();
		// Replaces the default button captions that initComponents set.
		okButton.setText(okText);
		cancelButton.setText(cancelText);
		
		bindEscapeKey();
		// Pressing Enter activates OK.
		getRootPane().setDefaultButton(okButton);
		// Replaces the placeholder text that initComponents put in the info label.
		infoLabel.setText(SignatureTextFormatter.describeKeyCert(keyCertInfo));
		warningLabel.setVisible(lastAttemptWarning);
		iconLabel.setIcon(SignatureTextFormatter.getTypeIcon(keyCertInfo.getCertificateType()));
		iconLabel.setToolTipText(SignatureTextFormatter.getTypeTitle(keyCertInfo.getCertificateType()));
		// Smart mode or a locked key gets two combo entries and a hidden check box. Since the user
		// cannot tick the box, the combo and spinner stay disabled unless selectOption ticks it.
		if(smart || keyCertInfo.isLocked()){
			if(!smart){
				// A locked key outside smart mode swaps the certificate type icon for the one
				// returned for type code 32, with the header text as its tooltip.
				iconLabel.setIcon(SignatureTextFormatter.getTypeIcon(32));
				iconLabel.setToolTipText(SignatureTextFormatter.getHeaderText());
			}
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			model.addElement(MessageManager.getMessage(messageKeys[4]));
			model.addElement(MessageManager.getMessage(messageKeys[5]));
			optionCombo.setModel(model);
			optionCheckBox.setVisible(false);
		}else{
			// Otherwise there are two entries, plus a third for a non-qualified key. The third
			// sits at SELECTION_THIRD, and selecting it keeps the spinner disabled in the
			// handlers.
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			model.addElement(MessageManager.getMessage(messageKeys[12]));
			model.addElement(MessageManager.getMessage(messageKeys[3]));
			if(!keyCertInfo.getQualified())
				model.addElement(MessageManager.getMessage(messageKeys[10]));
			optionCombo.setModel(model);
			// The spinner starts at 10 and ranges from 1 to 1000 in steps of 1. The other branch
			// keeps JSpinner's default model.
			SpinnerNumberModel spinnerModel = new SpinnerNumberModel(10,1,1000,1);
			spinner.setModel(spinnerModel);
		}
		// For a smart card the whole option panel is hidden, and the window is packed again so it
		// shrinks around the rest.
		if(smartCard){
			optionPanel.setVisible(false);
			pack();
		}
	}
	public PinDialog(JDialog parent, boolean modal, String title,
			final String okText, final String cancelText, 
			KeyCertInfo keyCertInfo, final boolean lastAttemptWarning,
			final boolean smartCard) {
		// Delegates with a null message, so outside smart mode the label uses the fallback text.
		this(parent,modal,title,null,okText,cancelText,keyCertInfo,lastAttemptWarning,smartCard);
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

        // Creates every component before any listener or layout refers to it. Texts set here are
        // defaults that the constructor may override.
        pinLabel = new JLabel();
        passwordField = new JPasswordField();
        okButton = new JButton();
        cancelButton = new JButton();
        infoPanel = new JPanel();
        infoLabel = new JLabel();
        iconLabel = new JLabel();
        warningLabel = new JLabel();
        optionPanel = new JPanel();
        optionCheckBox = new JCheckBox();
        optionCombo = new JComboBox();
        spinner = new JSpinner();

        // Closing the window without OK or Cancel leaves the result fields at the constructor's
        // defaults: null password, NO_SELECTION and 0.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(title);
        setResizable(false);

        pinLabel.setText(message);

        okButton.setText(MessageManager.getMessage(messageKeys[14]));
        okButton.setPreferredSize(new java.awt.Dimension(90, 23));
        // Each listener receives this dialog and calls back through the static handle methods
        // below.
        okButton.addActionListener(new PinDialogOkListener(this));

        cancelButton.setText(MessageManager.getMessage(messageKeys[6]));
        cancelButton.setPreferredSize(new java.awt.Dimension(90, 23));
        cancelButton.addActionListener(new PinDialogCancelListener(this));

        infoPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

        infoLabel.setText(messageKeys[0]);
        infoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        GroupLayout infoPanelLayout = new GroupLayout(infoPanel);
        infoPanel.setLayout(infoPanelLayout);
        infoPanelLayout.setHorizontalGroup(
            infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, infoPanelLayout.createSequentialGroup()
                .add(infoLabel, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(iconLabel))
        );
        infoPanelLayout.setVerticalGroup(
            infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, infoPanelLayout.createSequentialGroup()
                .addContainerGap(63, Short.MAX_VALUE)
                .add(iconLabel))
            .add(infoLabel, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
        );

        warningLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The warning text joins three table entries: the middle one is looked up through
        // MessageManager, and the outer two are used as they are.
        warningLabel.setText(new StringBuilder(messageKeys[7])
        	.append(MessageManager.getMessage(messageKeys[11]))
        	.append(messageKeys[13]).toString());

        optionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(MessageManager.getMessage(messageKeys[1])));

        optionCheckBox.setText(MessageManager.getMessage(messageKeys[8]));
        optionCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        optionCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        optionCheckBox.addItemListener(new PinDialogCheckBoxListener(this));

        // The combo and spinner start disabled. onCheckChanged enables them once the check box is
        // ticked.
        optionCombo.setEnabled(false);
        optionCombo.addItemListener(new PinDialogComboListener(this));

        spinner.setFont(new java.awt.Font(messageKeys[2], 0, 12));
        spinner.setEnabled(false);
        spinner.addChangeListener(new PinDialogSpinnerListener(this));

        GroupLayout optionPanelLayout = new GroupLayout(optionPanel);
        optionPanel.setLayout(optionPanelLayout);
        optionPanelLayout.setHorizontalGroup(
            optionPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(optionPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(optionCheckBox)
                .add(16, 16, 16)
                .add(optionCombo, 0, 212, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(spinner, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        optionPanelLayout.setVerticalGroup(
            optionPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(optionPanelLayout.createSequentialGroup()
                .add(optionPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(optionCheckBox)
                    .add(optionCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(spinner, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .add(optionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .add(warningLabel, 0, 0, Short.MAX_VALUE))
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(133, 133, 133)
                        .add(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .add(infoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(108, 108, 108)
                        .add(pinLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(passwordField, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                        .add(47, 47, 47)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(infoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(warningLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(pinLabel)
                    .add(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(optionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 14, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Centres the window on screen using the preferred size, and pack then applies that size.
        Dimension screen = getToolkit().getScreenSize( );
        Dimension frame  = getPreferredSize( );
        setLocation( ( int )( screen.getWidth( ) / 2 - frame.getSize( ).getWidth( ) / 2 ),( int )( screen.getHeight( ) / 2 - frame.getSize( ).getHeight( ) / 2 ));
        pack();
    }

	private void onSpinnerChanged(ChangeEvent e){
		
	}
	private void onCheckChanged(ItemEvent e){
		// The combo follows the check box. The spinner is enabled only when the box is ticked and,
		// outside smart mode, the combo is not at SELECTION_THIRD. For example, a ticked box with
		// index 2 leaves the spinner disabled, while index 1 enables it.
		optionCombo.setEnabled(optionCheckBox.isSelected());
		boolean smart = CertificateSelectionDialog.getContext() != null;
		boolean spinEnabled = optionCheckBox.isSelected();
		if(smart || !spinEnabled){
			spinner.setEnabled(spinEnabled);
		}else{
			int index = optionCombo.getSelectedIndex();
			spinner.setEnabled(index != SELECTION_THIRD);
		}
	}
	private void onComboChanged(ItemEvent e){
		// Applies the same spinner rule as onCheckChanged again whenever the combo choice changes,
		// leaving the combo's own enabled state alone.
		boolean smart = CertificateSelectionDialog.getContext() != null;
		boolean spinEnabled = optionCheckBox.isSelected();
		if(smart || !spinEnabled){
			spinner.setEnabled(spinEnabled);
		}else{
			int index = optionCombo.getSelectedIndex();
			spinner.setEnabled(index != SELECTION_THIRD);
		}
	}
	private void onCancel(ActionEvent e) {
		// Resets the choice fields so a cancelled dialog reports no option. The password field is
		// not touched, so it keeps any value given through setPassword.
		checkSelected = false;
		selectedIndex = NO_SELECTION;
		spinnerValue = 0;
		dispose();
	}
	private void onOk(ActionEvent e) {
		final boolean smart = CertificateSelectionDialog.getContext() != null;
		// Takes the typed PIN as a char array, and getPassword hands this same array to the
		// caller.
		password = passwordField.getPassword();
		checkSelected = optionCheckBox.isSelected();
		// In smart mode selectedIndex keeps its prior value and the spinner value is forced to 0.
		if(!smart){
			if(checkSelected){
				selectedIndex = optionCombo.getSelectedIndex();
				try{
					// Falls back to 1 if the spinner value cannot be cast to Integer.
					spinnerValue = (Integer)spinner.getValue();
				}catch(Exception e2){
					spinnerValue = 1;
				}
			}else{
				selectedIndex = NO_SELECTION;
				spinnerValue = 0;
			}
		}else{
			spinnerValue = 0;
		}
		AppLog.log(Level.INFO,LogEvent.PIN_OK);
		dispose();
	}
	/**
	 * Null until OK is pressed or setPassword is called.
	 */
	public char[] getPassword(){
		return password;
	}
	public boolean isChecked(){
		return checkSelected;
	}
	public int getSelectedIndex(){
		return selectedIndex;
	}
	public int getSpinnerValue(){
		return spinnerValue;
	}
	public void setPassword(char[] password){
		this.password = password;
	}
	/**
	 * Ticking the box fires the item listener, which enables the combo. The combo always moves to
	 * index 1, and the argument becomes the spinner value.
	 */
	public void selectOption(final int optionIndex){
		optionCheckBox.setSelected(true);
		optionCombo.setSelectedIndex(1);
		spinner.setValue(new Integer(optionIndex));
	}

	// Entry points used by the listener classes.
	static void handleOk(PinDialog dialog, ActionEvent e){
		// Static bridges that let the separate listener classes reach the private handlers.
		dialog.onOk(e);
	}
	static void handleCancel(PinDialog dialog, ActionEvent e){
		dialog.onCancel(e);
	}
	static void handleCheckChanged(PinDialog dialog, ItemEvent e){
		dialog.onCheckChanged(e);
	}
	static void handleComboChanged(PinDialog dialog, ItemEvent e){
		dialog.onComboChanged(e);
	}
	static void handleSpinnerChanged(PinDialog dialog, ChangeEvent e){
		dialog.onSpinnerChanged(e);
	}

	/**
	 * Fifteen text entries used by index throughout the dialog, either as MessageManager keys or
	 * directly as label, font or warning text.
	 */
	private static final String[] messageKeys;
	static {
		// Fills the table from two blocks of chunks. Each chunk's characters are XOR-ed with the
		// block key combined with a mask chosen by position modulo 7, then interned. After each
		// chunk, the next character of the block gives the next chunk's length. When a block runs
		// out, the second block starts with its own first length and key, and the loop stops after
		// that block.
		String[] items = new String[15];
		int index = 0;
		// two encoded blocks, each made of length-prefixed chunks
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = '\r';
		int position = -1;
		int key = 61;
		boolean lastBlock = false;
		while(true){
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do{
				int mask;
				switch(i%7){
					case 0:mask=85;break;case 1:mask=84;break;case 2:mask=20;break;
					case 3:mask=103;break;case 4:mask=33;break;
					case 5:mask=121;break;default:mask=4;break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
				i++;
			}while(i < chars.length);
			// index advances once per chunk, so the two blocks together must yield at most fifteen
			// chunks to stay within the array.
			items[index++] = new String(chars).intern();
			position += chunkLength;
			if(position < encodedLength){
				chunkLength = encoded.charAt(position);
				continue;
			}
			if(lastBlock)
				break;
			lastBlock = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0018';
			position = -1;
			key = 77;
		}
		messageKeys = items;
	}
}

/*
 * Shows a modal-capable dialog that asks for a PIN for one certificate and lets the user pick an
 * optional mode and duration before confirming. The constructor stores the title and prompt,
 * builds the widgets through initComponents, then fills the certificate panel from a KeyCertInfo
 * and chooses the combo-box entries by the certificate's locked and qualified flags. The checkbox,
 * combo and spinner enable each other through item listeners that call back into the static
 * dispatch methods. Confirm or cancel writes the result fields and disposes the dialog, and
 * callers then read those fields through the getters.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.logging.Level;

import javax.swing.BorderFactory;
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
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.logging.LogEvent;

public class PinDialog extends BaseDialog {

	private static final long serialVersionUID = -6533811808982908458L;
	/**
	 * Built once by the static initializer with 15 entries; most entries are message keys passed
	 * to MessageManager, while a few are used directly as label text or a font name.
	 */
	private static final String[] stringTable;

	/**
	 * Every branch in the constructor, the enable handlers and confirm tests this for null; the
	 * null branch applies the certificate-dependent texts and the rule that the third combo entry
	 * disables the spinner.
	 */
	private static BaseDialog[] contextFlags;
	/**
	 * Sentinel stored in selectedIndex when no option is chosen; the other index constants name
	 * combo positions used by presetDuration and the spinner-enable rule.
	 */
	public static final int NO_INDEX = -1;
	public static final int FIRST_INDEX = 0;
	public static final int SECOND_INDEX = 1;
	public static final int THIRD_INDEX = 2;
	
	/**
	 * These three hold the dialog's result and are written only by confirm and cancel; until one
	 * of those runs they keep the constructor defaults false, NO_INDEX and 0.
	 */
	private boolean optionChecked;
	private int selectedIndex;
	private int spinnerValue;
	
	private String title;
	private String message;
	/**
	 * Stays null until confirm copies the field's characters or setPassword is called; cancel
	 * leaves it untouched.
	 */
	private char[] password;
	
	private JButton okButton;
	private JButton cancelButton;
	private JLabel certIcon;
	private JLabel certInfoLabel;
	private JLabel passwordLabel;
	private JPanel certPanel;
	private JPanel optionsPanel;
	private JSpinner durationSpinner;
	private JComboBox optionCombo;
	private JLabel messageLabel;
	private JCheckBox optionCheckBox;
	private JPasswordField passwordField;

	public PinDialog(JDialog parent, boolean modal, String title, String okButtonLabel, String cancelButtonLabel, KeyCertInfo certInfo, boolean isTokenKey, boolean isLocal) {
		this(parent, modal, title, null, okButtonLabel, cancelButtonLabel, certInfo,isTokenKey, isLocal);
	}
	
	/**
	 * certInfo must be non-null because its certificate type and locked and qualified flags are
	 * read directly. The title and message fields have to be set before initComponents, which
	 * copies them into the window title and password label.
	 */
	public PinDialog(JDialog parent, boolean modal, String title, String message, String okButtonLabel, String cancelButtonLabel, KeyCertInfo certInfo, boolean isTokenKey, boolean isLocal) {
		super(parent, modal, title);
		BaseDialog[] contexts = contextFlags;
		optionChecked = false;
		selectedIndex = NO_INDEX;
		spinnerValue = 0;
		this.title = "";
		this.message = "";
		password = null;
		addWindowListener(new FrontWindowListener(this));
		// With a null contextFlags the tested text becomes the message instead of the title, so a
		// null message is what selects the default prompt from stringTable[11].
		String checkedText = title;
		if (contexts == null) {
			if (title != null) {
				this.title = title;
			}
			checkedText = message;
		}
		// Example: contextFlags null and message null gives the default prompt; message "Enter
		// PIN" is used as is.
		if (checkedText == null) {
			this.message = MessageManager.getMessage(stringTable[11]);
			if (contexts != null) {
				this.message = message;
			}
		} else {
			this.message = message;
		}
		
		// Button texts are set after initComponents because it first gives both buttons default
		// labels, and the caller's labels must win.
		initComponents();
		okButton.setText(okButtonLabel);
		cancelButton.setText(cancelButtonLabel);
		bindEscapeKey();
		// Makes Enter in the password field act as the OK button.
		getRootPane().setDefaultButton(okButton);
		// Replaces the placeholder text that initComponents put into the certificate label.
		certInfoLabel.setText(CertificateDisplay.getCertificateDescription(certInfo));
		// The extra centred message line is shown only for token-held keys.
		messageLabel.setVisible(isTokenKey);
		certIcon.setIcon(CertificateDisplay.getCertificateIcon(certInfo.getCertificateType()));
		certIcon.setToolTipText(CertificateDisplay.getCertificateTypeName(certInfo.getCertificateType()));
		// An unlocked certificate gets the duration choices: two entries always, plus a third only
		// for non-qualified certificates, so THIRD_INDEX can exist only in that case.
		if (contexts == null && !certInfo.isLocked()) {
			DefaultComboBoxModel optionModel = new DefaultComboBoxModel();
			optionModel.addElement(MessageManager.getMessage(stringTable[12]));
			optionModel.addElement(MessageManager.getMessage(stringTable[8]));
			if (!certInfo.getQualified()) {
				optionModel.addElement(MessageManager.getMessage(stringTable[4]));
			}
			optionCombo.setModel(optionModel);
			// Spinner starts at 10 and steps by 1 between 1 and 1000; the other branch keeps the
			// spinner's default model.
			SpinnerNumberModel spinnerModel = new SpinnerNumberModel(10, 1, 1000, 1);
			durationSpinner.setModel(spinnerModel);
		} else {
			if (contexts == null) {
				certIcon.setIcon(CertificateDisplay.getIconByIndex(32));
				certIcon.setToolTipText(CertificateDisplay.getTitle());
			}
			DefaultComboBoxModel optionModel = new DefaultComboBoxModel();
			optionModel.addElement(MessageManager.getMessage(stringTable[10]));
			optionModel.addElement(MessageManager.getMessage(stringTable[0]));
			optionCombo.setModel(optionModel);
			optionCheckBox.setVisible(false);
		}
		// Hiding the options panel changes the preferred height, so pack is run again to shrink
		// the window.
		if (isLocal){
			optionsPanel.setVisible(false);
				pack();
		}
		if (contextFlags != null)
			contextFlags = new BaseDialog[5];
	}

	/**
	 * Creates every widget, wires each one to a listener holding this dialog, and lays them out:
	 * certificate panel on top, then the message, the password row, the options panel and the
	 * buttons.
	 */
	private void initComponents() {
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		okButton = new JButton();
		cancelButton = new JButton();
		certPanel = new JPanel();
		certInfoLabel = new JLabel();
		certIcon = new JLabel();
		messageLabel = new JLabel();
		optionsPanel = new JPanel();
		optionCheckBox = new JCheckBox();
		optionCombo = new JComboBox();
		durationSpinner = new JSpinner();

		// Closing with the window button disposes the dialog without running cancel, so the result
		// fields keep their current values.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(title);
		setResizable(false);

		// Uses the message field, which the constructor must already have filled.
		passwordLabel.setText(message);

		// Default label; the constructor overwrites it with the caller's text.
		okButton.setText(MessageManager.getMessage(stringTable[1]));
		okButton.setPreferredSize(new Dimension(90, 23));
		okButton.addActionListener(new PinOkListener(this));

		cancelButton.setText(MessageManager.getMessage(stringTable[5]));
		cancelButton.setPreferredSize(new Dimension(90, 23));
		cancelButton.addActionListener(new PinCancelListener(this));

		certPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

		// Placeholder only; the constructor swaps in the certificate description.
		certInfoLabel.setText(stringTable[9]);
		certInfoLabel.setVerticalAlignment(SwingConstants.TOP);

		GroupLayout layout = new GroupLayout(certPanel);
		certPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(certInfoLabel, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(certIcon))
        );
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, layout.createSequentialGroup()
					.addContainerGap(63, Short.MAX_VALUE)
					.add(certIcon))
	        .add(certInfoLabel, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
	       );

		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText(stringTable[7] + MessageManager.getMessage(stringTable[13]) + stringTable[14]);

		optionsPanel.setBorder(BorderFactory.createTitledBorder(MessageManager.getMessage(stringTable[3])));

		optionCheckBox.setText(MessageManager.getMessage(stringTable[6]));
		optionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		optionCheckBox.setMargin(new Insets(0, 0, 0, 0));
		optionCheckBox.addItemListener(new PinDialogSelectionListener(this));

		// Combo and spinner start disabled and are enabled only through the checkbox and combo
		// item handlers.
		optionCombo.setEnabled(false);
		optionCombo.addItemListener(new PinDialogToggleListener(this));

		durationSpinner.setFont(new Font(stringTable[2], Font.PLAIN, 12));
		durationSpinner.setEnabled(false);
		durationSpinner.addChangeListener(new SpinnerChangeListener(this));

		GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
		optionsPanel.setLayout(optionsPanelLayout);
		optionsPanelLayout.setHorizontalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(optionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(optionCheckBox)
                .add(16, 16, 16)
                .add(optionCombo, 0, 212, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(durationSpinner, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
		optionsPanelLayout.setVerticalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(optionsPanelLayout.createSequentialGroup()
                .add(optionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(optionCheckBox)
                    .add(optionCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(durationSpinner, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

		GroupLayout layout2 = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout2);

		layout2.setHorizontalGroup(layout2.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout2.createSequentialGroup()
                .add(layout2.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, layout2.createSequentialGroup()
                        .addContainerGap()
                        .add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(GroupLayout.LEADING, layout2.createSequentialGroup()
                        .addContainerGap()
                        .add(messageLabel, 0, 0, Short.MAX_VALUE))
                    .add(GroupLayout.LEADING, layout2.createSequentialGroup()
                        .add(133, 133, 133)
                        .add(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.LEADING, layout2.createSequentialGroup()
                        .addContainerGap()
                        .add(certPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.LEADING, layout2.createSequentialGroup()
                        .add(108, 108, 108)
                        .add(passwordLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(passwordField, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                        .add(47, 47, 47)))
                .addContainerGap())
		);

		layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.LEADING)
            .add(layout2.createSequentialGroup()
                .addContainerGap()
                .add(certPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(messageLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout2.createParallelGroup(GroupLayout.BASELINE)
                    .add(passwordLabel)
                    .add(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 14, Short.MAX_VALUE)
                .add(layout2.createParallelGroup(GroupLayout.BASELINE)
                    .add(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
		);

        // Centres the preferred size on the screen; for a 1920 by 1080 screen and a 480 by 300
        // dialog the location is (720, 390).
        Dimension dimension = getPreferredSize();
        double width = getToolkit().getScreenSize().getWidth() / 2.0 - dimension.getSize().getWidth() / 2.0;
        double height = getToolkit().getScreenSize().getHeight() / 2.0 - dimension.getSize().getHeight() / 2.0;

        setLocation((int)width, (int)height);

		// pack only resizes, so the location set above is kept.
		pack();
	}

	private void onSpinnerChanged(ChangeEvent evt) {
		// Spinner changes need no handling.
	}

	/**
	 * Spinner is enabled only while the checkbox is ticked and, in the null-contextFlags branch,
	 * the combo is not on its third entry. Example: box ticked with index 2 gives disabled, index
	 * 1 gives enabled, and an unticked box always gives disabled.
	 */
	private void updateSpinnerEnabled(ItemEvent evt) {
		BaseDialog[] c = contextFlags;
		javax.swing.JSpinner spinner = durationSpinner;
		boolean enabled = optionCheckBox.isSelected();

		if (c == null) {
			if (!enabled) {
				spinner.setEnabled(false);
				return;
			}
			enabled = optionCombo.getSelectedIndex() != THIRD_INDEX;
		}
		
		spinner.setEnabled(enabled);
	}

	private void onOptionToggled(ItemEvent evt){
		BaseDialog[] c = contextFlags;
		
		// Unlike updateSpinnerEnabled, the combo's own enabled state follows the checkbox here
		// too.
		optionCombo.setEnabled(optionCheckBox.isSelected());
		javax.swing.JSpinner spinner = durationSpinner;
		boolean enabled = optionCheckBox.isSelected();
	
		if (c == null) {
			if (!enabled) {
				spinner.setEnabled(false);
				return;
			}
			enabled = optionCombo.getSelectedIndex() != THIRD_INDEX;
		}
		
		spinner.setEnabled(enabled);
	}

	/**
	 * Resets the option results to the "nothing chosen" values so callers can tell a cancel apart;
	 * the password is not cleared.
	 */
	private void cancel(ActionEvent evt) {
		optionChecked = false;
		selectedIndex = NO_INDEX;
		spinnerValue = 0;
		dispose();
	}

	/**
	 * Collects the entered PIN and option choice into the result fields, logs a PIN_OK event at
	 * INFO and closes the dialog.
	 */
	private void confirm(ActionEvent evt) {
		int tempValue;
		Level level;
		LogEvent logEvent;
		
		BaseDialog[] c = contextFlags;
		
		// JPasswordField hands back its characters as an array, which is kept as the result.
		password = passwordField.getPassword();
		optionChecked = optionCheckBox.isSelected();
		if (c == null) {
			if (optionChecked) {
				// Only a ticked checkbox records the combo index and duration; otherwise the
				// result is NO_INDEX and 0.
				selectedIndex = optionCombo.getSelectedIndex();
				try {
					tempValue = ((Integer) durationSpinner.getValue()).intValue();
					spinnerValue = tempValue;
				} catch (Exception e) {
					tempValue = 1;
					spinnerValue = tempValue;
				}
			} else {
				selectedIndex = NO_INDEX;
				spinnerValue = 0;
			}
		} else {
			// In this branch the duration is forced to 0 and selectedIndex keeps whatever value it
			// already had.
			spinnerValue = 0;
		}
		
		level = Level.INFO;
		logEvent = LogEvent.PIN_OK;
		LogManager.logEvent(level, logEvent);
		
		dispose();
	}

	/**
	 * Returns the stored array itself, so a caller that clears it also clears the dialog's copy.
	 */
	public char[] getPassword() {
		return password;
	}

	public boolean isOptionChecked() {
		return optionChecked;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getSpinnerValue() {
		return spinnerValue;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	/**
	 * Ticks the checkbox, picks the second combo entry and sets the spinner value; ticking fires
	 * the item listener, which enables the combo and spinner the same way a click would.
	 */
	public void presetDuration(int presetDurationHours){
		optionCheckBox.setSelected(true);
		optionCombo.setSelectedIndex(SECOND_INDEX);
		Integer iv = new Integer(presetDurationHours);
		durationSpinner.setValue(iv);
	}

	/**
	 * These static entry points let the listener objects reach the private handlers of the dialog
	 * they were given.
	 */
	public static void dispatchConfirm(PinDialog dialog, ActionEvent evt) {
		dialog.confirm(evt);
	}

	public static void dispatchCancel(PinDialog dialog, ActionEvent evt) {
		dialog.cancel(evt);
	}

	public static void dispatchOptionToggled(PinDialog dialog, ItemEvent evt) {
		dialog.onOptionToggled(evt);
	}

	static void dispatchOptionSelected(PinDialog dialog, ItemEvent evt) {
		dialog.updateSpinnerEnabled(evt);
	}

	static void dispatchSpinnerChanged(PinDialog dialog, ChangeEvent evt) {
		dialog.onSpinnerChanged(evt);
	}

	// Texts are stored XOR-encoded in two packed strings; every chunk after
	// the first one of a string is preceded by its length.
	static {
		// Fills the 15 string slots by reading two packed texts one after the other, each with its
		// own first chunk length and key.
		String[] arrayOfString = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 21;
		int key = 124;
		// Position starts one before the chunk and is incremented first, so after a chunk it steps
		// past the length character. Example: the first chunk spans 0 to 21, the length char sits
		// at 21, and the next chunk starts at 22.
		int position = -1;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// Each character is XORed with key ^ mask, and the mask cycles over seven values
				// by index; for index 8, 8 % 7 = 1 gives mask 64, and 124 ^ 64 = 60.
				switch (index % 7) {
					case 0:
						mask = 44;
						break;
					case 1:
						mask = 64;
						break;
					case 2:
						mask = 114;
						break;
					case 3:
						mask = 96;
						break;
					case 4:
						mask = 55;
						break;
					case 5:
						mask = 46;
						break;
					default:
						mask = 91;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			arrayOfString[count++] = new String(chars).intern();
			position += chunkLength;
			// A character left after a chunk is taken as the next chunk's length; once the text is
			// used up, the loop either stops after the second part or switches to it.
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// The second part restarts with a first chunk length of 13 and key 68, and lastPart
			// makes this switch happen only once.
			packed = "";
			packedLength = packed.length();
			chunkLength = 13;
			key = 68;
			position = -1;
			lastPart = true;
		}
		stringTable = arrayOfString;
	}
}

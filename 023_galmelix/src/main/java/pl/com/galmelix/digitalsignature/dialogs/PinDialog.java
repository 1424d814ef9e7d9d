/*
 * Shows a Swing dialog that asks for a PIN for a displayed certificate and, optionally, a mode
 * picked from a combo box plus a number from a spinner. The constructor sets the title and message
 * fields and then calls initComponents, which builds the widgets and layout from those fields. It
 * then tailors the texts, icon and combo entries to the certificate and to whether
 * CertificateSelectionDialog.getSharedState() returns null. Checkbox, combo and spinner events
 * reach private handlers through the static handle methods, and those handlers keep the enabled
 * states linked. OK or Cancel stores the results in fields and disposes the window, after which
 * callers read them through the getters.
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
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.logging.LogEvent;

public class PinDialog extends BaseDialog {
	private static final long serialVersionUID = -6533811808982908458L;
	/**
	 * CHOICE_NONE means no mode was read; the other three match combo indexes 0, 1 and 2 as onOk
	 * copies them into comboIndex.
	 */
	public static final int CHOICE_NONE = -1;
	public static final int CHOICE_FIRST = 0;
	public static final int CHOICE_SECOND = 1;
	public static final int CHOICE_THIRD = 2;
	/**
	 * These results are read through the getters after the dialog closes; the constructor and
	 * onCancel put the first three back to unchecked, CHOICE_NONE and 0.
	 */
	private boolean checkboxSelected;
	private int comboIndex;
	private int spinnerValue;
	private String title;
	private String message;
	private char[] password;

	private JButton okButton;
	private JButton cancelButton;
	private JLabel certificateIcon;
	private JLabel certificateInfo;
	private JLabel pinLabel;
	private JPanel certificatePanel;
	private JPanel optionsPanel;
	private JSpinner validitySpinner;
	private JComboBox modeCombo;
	private JLabel infoLabel;
	private JCheckBox optionCheckBox;
	private JPasswordField passwordField;

	public PinDialog(final JDialog parent, final boolean modal, final String title, final String message,
			final String okButtonText, final String cancelButtonText, final KeyCertInfo cert,
			final boolean showSignatureNotice, final boolean hideAdditionalGUI) {
		super(parent, modal, title);
		// Whether this shared state is null decides the title, the message and which combo entries
		// are offered, here and again in the handlers.
		BaseDialog[] commonShared = pl.com.galmelix.digitalsignature.dialogs.CertificateSelectionDialog.getSharedState();
		checkboxSelected = false;
		comboIndex = CHOICE_NONE;
		spinnerValue = 0;
		this.title = "";
		this.message = "";
		password = null;

		addWindowListener(new WindowCloseListener(this));
		// The title is stored only when the shared state is non-null; otherwise the window title
		// stays the empty string set just above.
		boolean shouldSetTitle = (commonShared != null) && (title != null);
		if (shouldSetTitle) {
			this.title = title;
		}
		if (message == null) {
			this.message = MessageManager.getMessage(PinDialog.strings[2]);

			// With no shared state, a null message argument stays null, replacing the looked-up
			// default.
			if (commonShared == null) {
				this.message = message;
			}
		} else {
			this.message = message;
		}

		// initComponents reads the title and message fields, so both must be set before this call.
		initComponents();
		// These texts replace the defaults that initComponents put on the buttons.
		okButton.setText(okButtonText);
		cancelButton.setText(cancelButtonText);

		configureDialog();

		getRootPane().setDefaultButton(okButton);

		certificateInfo.setText(CertificateDisplay.buildCertTooltip(cert));
		infoLabel.setVisible(showSignatureNotice);
		certificateIcon.setIcon(CertificateDisplay.getTypeIcon(cert.getCertificateType()));
		certificateIcon.setToolTipText(CertificateDisplay.getTypeLabel(cert.getCertificateType()));

		// An unlocked certificate with shared state gets two modes, or three when it is not
		// qualified. Index 2 exists only in that case, and it is the index that onComboChanged and
		// onCheckBoxChanged use to disable the spinner.
		if ((commonShared != null) && !cert.isLocked()) {
			DefaultComboBoxModel modeModel = new DefaultComboBoxModel();
			modeModel.addElement(MessageManager.getMessage(PinDialog.strings[4]));
			modeModel.addElement(MessageManager.getMessage(PinDialog.strings[14]));

			if (!cert.getQualified()) {
				modeModel.addElement(MessageManager.getMessage(PinDialog.strings[8]));
			}
			modeCombo.setModel(modeModel);

			// The spinner starts at 10 and steps by 1 within 1 to 1000.
			SpinnerNumberModel model = new SpinnerNumberModel(10, 1, 1000, 1);
			validitySpinner.setModel(model);
		} else {
			if (commonShared != null) {
				certificateIcon.setIcon(CertificateDisplay.getTypeIcon(32));
				certificateIcon.setToolTipText(CertificateDisplay.getDefaultTitle());
			}
			DefaultComboBoxModel modeModelx = new DefaultComboBoxModel();
			modeModelx.addElement(MessageManager.getMessage(PinDialog.strings[6]));
			modeModelx.addElement(MessageManager.getMessage(PinDialog.strings[5]));
			modeCombo.setModel(modeModelx);

			// CHOICE_FIRST != 0 is false, so the checkbox is hidden, and the mode and value can
			// then not be enabled through it.
			optionCheckBox.setVisible(PinDialog.CHOICE_FIRST != 0);
		}
		// Hiding the options panel calls pack again so the window shrinks to what is still
		// visible.
		if (hideAdditionalGUI) {
			optionsPanel.setVisible(PinDialog.CHOICE_FIRST != 0);
			pack();
		}
	}

	/**
	 * Passes a null message, so the message text comes from MessageManager, or stays null when the
	 * shared state is null.
	 */
	public PinDialog(final JDialog parent, final boolean modal, final String title, final String okButtonText,
			final String cancelButtonText, final KeyCertInfo cert, final boolean showSignatureNotice,
			final boolean hideAdditionalGUI) {
		this(parent, modal, title, null, okButtonText, cancelButtonText, cert, showSignatureNotice, hideAdditionalGUI);
	}

	private void initComponents() {
		pinLabel = new JLabel();
		passwordField = new JPasswordField();
		okButton = new JButton();
		cancelButton = new JButton();
		certificatePanel = new JPanel();
		certificateInfo = new JLabel();
		certificateIcon = new JLabel();
		infoLabel = new JLabel();
		optionsPanel = new JPanel();
		optionCheckBox = new JCheckBox();
		modeCombo = new JComboBox();
		validitySpinner = new JSpinner();

		// Closing through the window frame skips onOk and onCancel, so the results keep their
		// constructor values and a null password.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(title);
		// This expression is false, and so is the same one further down, which makes the dialog
		// fixed in size and leaves the combo and spinner disabled until the checkbox is ticked.
		setResizable(PinDialog.CHOICE_FIRST != 0);
		pinLabel.setText(message);

		okButton.setText(MessageManager.getMessage(PinDialog.strings[3]));
		okButton.setPreferredSize(new Dimension(90, 23));
		okButton.addActionListener(new OkListener2(this));

		cancelButton.setText(MessageManager.getMessage(PinDialog.strings[11]));
		cancelButton.setPreferredSize(new Dimension(90, 23));
		cancelButton.addActionListener(new CancelListener2(this));

		certificatePanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

		// A placeholder; the constructor replaces it with the certificate tooltip.
		certificateInfo.setText(PinDialog.strings[13]);
		// 1 is SwingConstants.TOP, which keeps multi-line certificate text at the top of the
		// label.
		certificateInfo.setVerticalAlignment(1);

		GroupLayout certificatePanelLayout = new GroupLayout(certificatePanel);
		certificatePanel.setLayout(certificatePanelLayout);
		// In these layout calls, 1, 2 and 3 are the LEADING, TRAILING and BASELINE alignments, -1
		// and -2 are the default and preferred sizes, 32767 lets a component grow, and a preferred
		// gap of 0 is a related gap.
		certificatePanelLayout
				.setHorizontalGroup(certificatePanelLayout
						.createParallelGroup(1)
						.add(2, certificatePanelLayout
								.createSequentialGroup()
								.add(certificateInfo, -1, 360, 32767)
								.addPreferredGap(0)
								.add(certificateIcon)));

		certificatePanelLayout
				.setVerticalGroup(certificatePanelLayout
						.createParallelGroup(1)
						.add(2,
								certificatePanelLayout.createSequentialGroup().addContainerGap(63, 32767)
										.add(certificateIcon))
						.add(certificateInfo, -1, 95, 32767));

		infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		infoLabel.setText(PinDialog.strings[0] + MessageManager.getMessage(PinDialog.strings[9])
				+ PinDialog.strings[7]);

		optionsPanel.setBorder(BorderFactory.createTitledBorder(MessageManager.getMessage(PinDialog.strings[1])));

		optionCheckBox.setText(MessageManager.getMessage(PinDialog.strings[10]));
		optionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		optionCheckBox.setMargin(new Insets(0, 0, 0, 0));
		optionCheckBox.addItemListener(new CheckBoxListener(this));

		modeCombo.setEnabled(PinDialog.CHOICE_FIRST != 0);
		modeCombo.addItemListener(new ComboListener(this));

		// Style 0 is plain, at 12 points.
		validitySpinner.setFont(new Font(PinDialog.strings[12], 0, 12));
		validitySpinner.setEnabled(PinDialog.CHOICE_FIRST != 0);
		validitySpinner.addChangeListener(new SpinnerListener(this));

		GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
		optionsPanel.setLayout(optionsPanelLayout);
		optionsPanelLayout.setHorizontalGroup(optionsPanelLayout.createParallelGroup(1).add(
				optionsPanelLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(optionCheckBox)
						.add(16, 16, 16)
						.add(modeCombo, 0, 212, 32767)
						.addPreferredGap(0)
						.add(validitySpinner, -2, 91, -2)
						.addContainerGap()));

		optionsPanelLayout.setVerticalGroup(optionsPanelLayout.createParallelGroup(1).add(
				optionsPanelLayout.createSequentialGroup()
						.add(optionsPanelLayout.createParallelGroup(3)
								.add(optionCheckBox)
								.add(modeCombo, -2, -1, -2)
								.add(validitySpinner, -2, 22, -2)).addContainerGap(-1, 32767)));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(1)
				.add(2,
						layout.createSequentialGroup()
								.add(layout.createParallelGroup(2)
										.add(1,
												layout.createSequentialGroup().addContainerGap()
														.add(optionsPanel, -1, -1, 32767))
										.add(1,
												layout.createSequentialGroup().addContainerGap()
														.add(infoLabel, 0, 0, 32767))
										.add(1,
												layout.createSequentialGroup().add(133, 133, 133).add(okButton, -2, -1, -2)
														.addPreferredGap(0).add(cancelButton, -2, -1, -2))
										.add(1,
												layout.createSequentialGroup().addContainerGap()
														.add(certificatePanel, -2, -1, -2))
										.add(1,
												layout.createSequentialGroup().add(108, 108, 108).add(pinLabel)
														.addPreferredGap(0).add(passwordField, -2, 74, -2).add(47, 47, 47)))
								.addContainerGap()));

		layout.setVerticalGroup(layout
				.createParallelGroup(1)
				.add(
						layout.createSequentialGroup().addContainerGap()
								.add(certificatePanel, -2, -1, -2).add(18, 18, 18)
								.add(infoLabel).addPreferredGap(0)
								.add(layout.createParallelGroup(3)
										.add(pinLabel).add(passwordField, -2, -1, -2))
								.addPreferredGap(0).add(optionsPanel, -2, -1, -2)
								.addPreferredGap(0, 14, 32767)
								.add(layout.createParallelGroup(3)
										.add(okButton, -2, -1, -2).add(cancelButton, -2, -1, -2)).addContainerGap()));

		// Centres on the screen using the preferred size: a 1920x1080 screen and a 500x300 dialog
		// give (960-250, 540-150) = (710, 390).
		Dimension dialogSize = getPreferredSize();
		setLocation((int) (getToolkit().getScreenSize().getWidth() / 2.0D - dialogSize.getSize()
				.getWidth() / 2.0D), (int) (getToolkit().getScreenSize().getHeight() / 2.0D - dialogSize.getSize()
				.getHeight() / 2.0D));
		// pack comes after the location is set, so the final size may differ a little from the
		// size used to centre.
		pack();
	}

	/**
	 * Ticks the checkbox (CHOICE_SECOND != 0 is true), picks mode index 1 and sets the spinner to
	 * hours; if the tick changes the checkbox state, onCheckBoxChanged enables the combo. Both
	 * combo models have at least two entries, so index 1 always exists.
	 */
	public void preselect(final int hours) {
		optionCheckBox.setSelected(PinDialog.CHOICE_SECOND != 0);
		modeCombo.setSelectedIndex(1);
		validitySpinner.setValue(new Integer(hours));
	}

	private void onSpinnerChanged(final ChangeEvent evt) {
	}

	/**
	 * The spinner is enabled only while the checkbox is ticked and, when there is shared state,
	 * the third mode is not selected.
	 */
	private void onComboChanged(final ItemEvent evt) {
		BaseDialog[] commonShared = pl.com.galmelix.digitalsignature.dialogs.CertificateSelectionDialog.getSharedState();
		validitySpinner.setEnabled(optionCheckBox.isSelected()
				&& ((commonShared == null) || (modeCombo.getSelectedIndex() != 2)));
	}

	/**
	 * Applies the same spinner rule as onComboChanged, and also enables or disables the combo to
	 * match the checkbox.
	 */
	private void onCheckBoxChanged(final ItemEvent evt) {
		BaseDialog[] commonShared = pl.com.galmelix.digitalsignature.dialogs.CertificateSelectionDialog.getSharedState();
		modeCombo.setEnabled(optionCheckBox.isSelected());
		validitySpinner.setEnabled(optionCheckBox.isSelected()
				&& ((commonShared == null) || (modeCombo.getSelectedIndex() != 2)));
	}

	/**
	 * The password is left untouched, so it stays null unless setPassword supplied one.
	 */
	private void onCancel(final ActionEvent evt) {
		checkboxSelected = false;
		comboIndex = CHOICE_NONE;
		spinnerValue = 0;

		dispose();
	}

	/**
	 * With no shared state, comboIndex keeps its constructor value CHOICE_NONE and spinnerValue is
	 * 0. With shared state and the box ticked, mode 1 with 24 in the spinner gives comboIndex 1
	 * and spinnerValue 24.
	 */
	private void onOk(final ActionEvent evt) {
		BaseDialog[] commonShared = pl.com.galmelix.digitalsignature.dialogs.CertificateSelectionDialog.getSharedState();
		password = passwordField.getPassword();
		checkboxSelected = optionCheckBox.isSelected();
		if (commonShared == null) {
			spinnerValue = 0;
		} else if (checkboxSelected) {
			comboIndex = modeCombo.getSelectedIndex();
			try {
				spinnerValue = ((Integer) validitySpinner.getValue()).intValue();
			} catch (Exception ex) {
				spinnerValue = 1;
			}
		} else {
			comboIndex = CHOICE_NONE;
			spinnerValue = 0;
		}
		LogManager.logEvent(Level.INFO, LogEvent.PIN_OK);
		dispose();
	}

	/**
	 * Returns the same array that onOk took from the password field, so the caller's changes to it
	 * remain visible here.
	 */
	public char[] getPassword() {
		return password;
	}

	public boolean isCheckboxSelected() {
		return checkboxSelected;
	}

	public int getComboIndex() {
		return comboIndex;
	}

	public int getSpinnerValue() {
		return spinnerValue;
	}

	public void setPassword(final char[] password) {
		this.password = password;
	}

	// entry points used by the listener classes
	static void handleOk(final PinDialog dialog, final ActionEvent evt) {
		dialog.onOk(evt);
	}

	static void handleCancel(final PinDialog dialog, final ActionEvent evt) {
		dialog.onCancel(evt);
	}

	static void handleCheckBoxChanged(final PinDialog dialog, final ItemEvent evt) {
		dialog.onCheckBoxChanged(evt);
	}

	static void handleComboChanged(final PinDialog dialog, final ItemEvent evt) {
		dialog.onComboChanged(evt);
	}

	static void handleSpinnerChanged(final PinDialog dialog, final ChangeEvent evt) {
		dialog.onSpinnerChanged(evt);
	}

	/**
	 * Built once when the class loads; the indexes used above run from 0 to 14.
	 */
	private static final String[] strings;
	static {
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 44;
		// Starting at -1 lets the position++ at the top of the loop land on 0 for the first chunk.
		// On later passes that increment steps over the length character.
		int position = -1;
		int key = 124;
		boolean secondPart = false;

		for (;;) {
			position++;
			char[] c = data.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do {
				int k;
				// The second mask value cycles through seven constants by character index and is
				// XORed with the block key.
				switch (j % 7) {

				case 0:
					k = 97;
					break;

				case 1:
					k = 18;
					break;

				case 2:
					k = 7;
					break;

				case 3:
					k = 97;
					break;

				case 4:
					k = 57;
					break;

				case 5:
					k = 30;
					break;

				default:
					k = 40;
				}

				c[j] = (char) (c[j] ^ (key ^ k));
				j++;
			} while (j < c.length);
			// Chunks fill the table in order; interning shares equal texts with the string pool.
			decoded[count++] = new String(c).intern();
			// each chunk is followed by the length of the next one
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// After the second block ends the loop exits; after the first it switches to the
			// second block.
			if (secondPart) {
				break;
			}
			// the second block is decoded with its own key
			data = "";
			dataLength = data.length();
			chunkLength = 13;
			position = -1;
			key = 62;
			secondPart = true;
		}
		strings = decoded;
	}
}

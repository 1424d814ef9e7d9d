/*
 * Lets the user pick a signing certificate from a combo box and see its details before confirming.
 * The constructor builds the form with initComponents, then clears the placeholder icons and texts
 * so nothing shows until a certificate is selected. Each selection change goes through
 * onCertificateChanged, which renders the certificate as HTML, sets a type icon and adds a red
 * warning when validation fails. OK stores the combo's current item and Cancel clears it, and
 * callers read the outcome afterwards through isCancelled and getSelectedCertificate. Swing
 * listeners reach the private handlers only through the static handle* bridges, and all visible
 * texts come from the static strings table.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.config.options.AppOptions;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.validation.CertificateValidator;

/**
 * Modal or modeless chooser dialog; the result fields are only meaningful after the dialog has
 * been disposed by OK or Cancel.
 */
public class CertificateChooserDialog extends BaseDialog {

	private static final long serialVersionUID = -6224563989579646516L;

	
	private int selectedIndex = -1;
	
	
	/**
	 * Used in onCertificateChanged for the extra verification step, which runs only when
	 * AppOptions enables verification.
	 */
	private CertificateSource validator = null;
	
	private char[] password = null;
	private boolean passwordRequired = false;
	
	private ConfirmDialog certificateSource = null;
	
	/**
	 * Set by onOk, cleared by onCancel, read by getSelectedCertificate; stays null if the window
	 * is closed without either button.
	 */
	private KeyCertInfo selectedCertificate = null;
	
	private int attemptCount = 0;
	private int maxAttempts = 0;
	
	private Logger logger = null;

	/**
	 * Static, so it is shared by every instance; when it is non-null, onCertificateChanged skips
	 * the details rendering and getSelectedCertificate skips its qualified-information check.
	 */
	private static BaseDialog[] contextFlags;
	
	/**
	 * Becomes true only through onCancel, which lets callers tell a Cancel press apart from other
	 * ways of closing.
	 */
	private boolean cancelled = false;
	
	private boolean unlocked = false;
	
	JDialog owner=null;
	
	/** Creates the certificate selection dialog. */
	public CertificateChooserDialog(JDialog owner, boolean modal, CertificateSource validator, Logger logger){
		super(owner, modal);
		this.owner = owner;	
		this.selectedIndex=-1;		
		this.validator = validator;
		this.logger = logger;
	
		// initComponents loads design-time icons from resources; the lines after it blank them
		// again so the panels start empty until a selection event arrives.
		initComponents();
		certificateInfoLabel.setText(null);
		certificateIcon.setIcon(null);
		certificateIcon.setToolTipText(null);
		
		passwordIcon.setIcon(null);
		passwordIcon.setToolTipText(null);
		
		bindEscapeKey();
		// Centering runs after initComponents because pack() there fixes the size that centering
		// depends on.
		this.centerOn(owner);
		
		CertListCellRenderer renderer = new CertListCellRenderer();
		certificateCombo.setRenderer(renderer);
		// Pressing Enter activates OK, but only while updateOkButton has left that button enabled.
		this.getRootPane().setDefaultButton(okButton);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		certificatePanel = new JPanel();
		certificateCombo = new JComboBox<>();
		certificateIcon = new JLabel();
		certificateScrollPane = new JScrollPane();
		certificateInfoLabel = new JLabel();
		passwordPanel = new JPanel();
		passwordIcon = new JLabel();
		passwordField = new JPasswordField();
		unlockButton = new JButton();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		spacerPanel = new JPanel();

		// Closing the window disposes it without calling onCancel, so cancelled stays false and
		// selectedCertificate stays null.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(strings[6]); // NOI18N
		setResizable(false);
		// Window events go to handleWindowEvent and then onWindowEvent, which currently does
		// nothing.
		addWindowListener(new WindowOpenListener(this));

		certificatePanel.setBorder(BorderFactory.createTitledBorder(null, strings[9], javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font(strings[1], Font.PLAIN, 11))); // NOI18N

		certificateCombo.setFont(new Font(strings[10], Font.PLAIN, 11)); // NOI18N
		// An item listener on a combo box fires for both deselection and selection, so
		// onCertificateChanged can run twice per change; it reads the current selection each time,
		// so the last call decides what is shown.
		certificateCombo.addItemListener(new ChooserToggleListener(this));

		certificateIcon.setIcon(new ImageIcon(getClass().getResource(strings[4]))); // NOI18N

		certificateInfoLabel.setFont(new Font(strings[10], Font.PLAIN, 11)); // NOI18N
		certificateInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// The info label sits in a scroll pane so that long certificate HTML scrolls instead of
		// stretching the fixed-size dialog.
		certificateScrollPane.setViewportView(certificateInfoLabel);

		GroupLayout certificatePanelLayout = new GroupLayout(certificatePanel);
		certificatePanel.setLayout(certificatePanelLayout);
		certificatePanelLayout.setHorizontalGroup(
			certificatePanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(certificatePanelLayout.createSequentialGroup()
				.addContainerGap()
				.add(certificatePanelLayout.createParallelGroup(GroupLayout.LEADING)
					.add(GroupLayout.TRAILING, certificateScrollPane)
					.add(GroupLayout.TRAILING, certificateCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(certificatePanelLayout.createSequentialGroup()
						.add(certificateIcon)
						.add(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		certificatePanelLayout.setVerticalGroup(
			certificatePanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(certificatePanelLayout.createSequentialGroup()
				.add(certificateCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(certificateScrollPane, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(certificateIcon))
		);

		passwordPanel.setBorder(BorderFactory.createTitledBorder(null, strings[12], javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font(strings[10], Font.PLAIN, 11))); // NOI18N

		passwordIcon.setIcon(new ImageIcon(getClass().getResource(strings[5]))); // NOI18N

		passwordField.setText(strings[2]); // NOI18N

		unlockButton.setText(strings[11]); // NOI18N

		GroupLayout passwordPanelLayout = new GroupLayout(passwordPanel);
		passwordPanel.setLayout(passwordPanelLayout);
		passwordPanelLayout.setHorizontalGroup(
			passwordPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(passwordPanelLayout.createSequentialGroup()
				.add(passwordPanelLayout.createParallelGroup(GroupLayout.LEADING)
					.add(passwordPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(passwordIcon))
					.add(passwordPanelLayout.createSequentialGroup()
						.add(247, 247, 247)
						.add(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.add(passwordPanelLayout.createSequentialGroup()
						.add(265, 265, 265)
						.add(unlockButton)))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		passwordPanelLayout.setVerticalGroup(
			passwordPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(passwordPanelLayout.createSequentialGroup()
				.add(19, 19, 19)
				.add(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(18, 18, 18)
				.add(unlockButton)
				.addPreferredGap(LayoutStyle.RELATED, 36, Short.MAX_VALUE)
				.add(passwordIcon))
		);

		okButton.setFont(new Font(strings[10], Font.PLAIN, 11)); // NOI18N
		okButton.setText(strings[8]); // NOI18N
		// OK starts disabled and only updateOkButton changes its state afterwards.
		okButton.setEnabled(false);
		okButton.addActionListener(new ChooserActionListener(this));
		buttonPanel.add(okButton);

		cancelButton.setFont(new Font(strings[10], Font.PLAIN, 11)); // NOI18N
		cancelButton.setText(strings[7]); // NOI18N
		cancelButton.setPreferredSize(new Dimension(75, 23));
		cancelButton.addActionListener(new ChooserResetActionListener(this));
		buttonPanel.add(cancelButton);

		GroupLayout spacerPanelLayout = new GroupLayout(spacerPanel);
		spacerPanel.setLayout(spacerPanelLayout);
		// With a preferred width of 624 and a preferred height of 51, the empty spacer sets the
		// dialog's preferred width, since every other panel in the parallel group can stretch to
		// match it.
		spacerPanelLayout.setHorizontalGroup(
			spacerPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 624, Short.MAX_VALUE)
		);
		spacerPanelLayout.setVerticalGroup(
			spacerPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 51, Short.MAX_VALUE)
		);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.TRAILING)
					.add(GroupLayout.LEADING, spacerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(GroupLayout.LEADING, certificatePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(GroupLayout.LEADING, passwordPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(spacerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(certificatePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(passwordPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(75, Short.MAX_VALUE))
		);

		pack();
	}

	void onWindowEvent(WindowEvent windowEvent) {

	}

	private void onCancel(ActionEvent event) {
		// Setting cancelled and clearing the selection lets callers see the cancel both through
		// isCancelled and as a null from getSelectedCertificate.
		this.cancelled = true;
		this.selectedCertificate = null;
		LogManager.logEvent(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
		dispose();
	}

	private void onCertificateChanged(ItemEvent event) {
		BaseDialog[] contexts = contextFlags;
		// The combo's items are expected to be KeyCertInfo instances; any other type makes this
		// cast throw ClassCastException.
		KeyCertInfo certInfo = (KeyCertInfo) certificateCombo.getSelectedItem();

		if (contexts == null) {
			if (certInfo == null) {
				certificateInfoLabel.setText(null);
				certificateIcon.setIcon(null);
				certificateIcon.setToolTipText(null);
			} else {
				// A locked certificate gets a fixed icon and the generic title as its tooltip, and
				// it returns early so the validity and verification checks below are skipped.
				if (certInfo.isLocked()) {
					certificateIcon.setIcon(CertificateDisplay.getIconByIndex(32));
					// 560 is passed as the rendering width for the HTML, the same value as the
					// unlocked branch uses.
					certificateInfoLabel.setText(CertificateDisplay.getCertificateHtml(certInfo, 560));
					certificateIcon.setToolTipText(CertificateDisplay.getTitle());
					// Clears any red warning text left over from a certificate selected earlier.
					certificateIcon.setText("");
					updateOkButton();
					return;
				}

				certificateInfoLabel.setText(CertificateDisplay.getCertificateHtml(certInfo, 560));
				certificateIcon.setIcon(CertificateDisplay.getCertificateIconWithIndex(certInfo.getCertificateType(),32));

				// The local validity check runs first; an invalid certificate shows the strings[3]
				// message and the verification call below never runs for it.
				if (!CertificateValidator.isValid(certInfo)) {
					certificateIcon.setHorizontalAlignment(SwingConstants.CENTER);
					certificateIcon.setForeground(Color.RED);
					certificateIcon.setText(MessageManager.getMessage(strings[3]));
				} else if (AppOptions.isVerificationEnabled() && !validator.verifyCertificate(certInfo)) {
					certificateIcon.setHorizontalAlignment(SwingConstants.CENTER);
					certificateIcon.setForeground(Color.RED);
					certificateIcon.setText(MessageManager.getMessage(strings[0]));
				} else {
					// A certificate that passes both checks has its warning text cleared so no
					// stale message remains.
					certificateIcon.setText("");
				}

				certificateIcon.setToolTipText(CertificateDisplay.getCertificateTypeName(certInfo.getCertificateType()));
			}
		} else {
			certificateIcon.setToolTipText(null);
		}
		updateOkButton();
	}

	private void onOk(ActionEvent event) {
		// Takes whatever the combo shows, which is null when the combo has no selection.
		this.selectedCertificate = (KeyCertInfo) certificateCombo.getSelectedItem();
		dispose();
	}
	
	private void updateOkButton() {
		boolean enabled = false;

		KeyCertInfo certInfo = (KeyCertInfo) certificateCombo.getSelectedItem();

		okButton.setEnabled(enabled);
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	/** Returns the chosen certificate, or null when none was chosen or it has no qualified information. */
	public KeyCertInfo getSelectedCertificate() {
		BaseDialog[] contexts = contextFlags;

		if (contexts == null) {
			// When contextFlags is null, a certificate without qualified information is reported
			// the same way as no selection, so callers see null in both cases.
			if (this.selectedCertificate == null || this.selectedCertificate.getQualified() == null) {
				return null;
			}
		}
			
		return this.selectedCertificate;
	}

	/**
	 * Static bridges let listener classes outside this class invoke the private handlers; each one
	 * simply forwards to its instance method.
	 */
	static void handleWindowEvent(CertificateChooserDialog dialog, WindowEvent event) {
		dialog.onWindowEvent(event);
	}

	static void handleCertificateChanged(CertificateChooserDialog dialog, ItemEvent event) {
		dialog.onCertificateChanged(event);
	}

	static void handleOk(CertificateChooserDialog dialog, ActionEvent event) {
		dialog.onOk(event);
	}

	static void handleCancel(CertificateChooserDialog dialog, ActionEvent event) {
		dialog.onCancel(event);
	}

    // Form components
    private JButton okButton;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JComboBox certificateCombo;
    private JLabel certificateIcon;
    private JLabel certificateInfoLabel;
    private JPanel certificatePanel;
    private JScrollPane certificateScrollPane;
    private JLabel passwordIcon;
    private JPanel passwordPanel;
    private JButton unlockButton;
    private JPanel spacerPanel;
    private JPasswordField passwordField;

	
    /**
     * Text table filled once by the static initializer below; indexes 0 to 12 are used as titles,
     * labels, font names, resource paths and message keys throughout initComponents and
     * onCertificateChanged.
     */
    private static final String[] strings;
    // Decodes the dialog's texts from length-prefixed segments in two batches.
    static {
    	String[] result = new String[13];
    	int count = 0;
    	String packed = "";
    	int packedLength = "".length();
    	int segmentLength = 20;
    	int position = -1;
    	// Each char is XORed with key ^ mask[index % 7], so the seven-entry mask repeats along the
    	// segment and the key differs between the two batches.
    	int key = 81;
    	boolean secondBatch = false;
    	int[] mask = {54, 32, 124, 120, 35, 2, 45};
    	while (true) {
    		// position points at a length char, or starts at -1; this increment steps past it. For
    		// example, from -1 with segmentLength 20, chars 0 to 19 are read, position moves to
    		// 20, the char there becomes the next length, and the next pass starts reading at 21.
    		position++;
    		char[] chars = packed.substring(position, position + segmentLength).toCharArray();
    		int index = 0;
    		do {
    			chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
    			index++;
    		} while (index < chars.length);
    		result[count++] = new String(chars).intern();
    		position += segmentLength;
    		// A length char still inside packed means another segment follows; otherwise the
    		// current batch is finished.
    		if (position < packedLength) {
    			segmentLength = packed.charAt(position);
    			continue;
    		}
    		if (secondBatch) {
    			break;
    		}
    		// The second batch resets the source, the starting length of 8, the position and the
    		// key, then runs the same loop; the loop ends once that batch is exhausted.
    		secondBatch = true;
    		packed = "";
    		packedLength = "".length();
    		segmentLength = 8;
    		position = -1;
    		key = 115;
    	}
    	strings = result;
    }
}

/*
 * A Swing dialog that lists KeyCertInfo entries in a combo box, shows details and a status message
 * for the chosen one, and keeps the outcome for its caller after it closes. Choosing an entry
 * reaches onCertificateSelected through CertificateSelectionListener, which fills the details
 * label and message label from the lock flag, CertificateLockChecker, ValidationSettings and the
 * validator, then refreshes the OK button. The OK and Cancel listeners reach onOk and onCancel
 * through the package-level static handle methods. These record the outcome in selectedCertificate
 * and cancelled before disposing, and isCancelled and getSelectedCertificate then report it.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import pl.com.galmelix.certificates.CertificateLockChecker;
import pl.com.galmelix.logging.ApplicationLog;
import pl.com.galmelix.logging.LogMessage;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.settings.validation.ValidationSettings;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;

/**
 * Allows user to select a certificate.
 */
public class CertificateSelectDialog extends BaseDialog {

	private static final long serialVersionUID = -6224563989579646516L;
	/**
	 * Starts at -1, meaning no index.
	 */
	private int selectedIndex = -1; 
	private CertificateValidator certificateValidator = null;
	private char[] password = null;
	private boolean passwordRequired = false;
	private ConfirmDialog keyStoreManager = null;
	/**
	 * Holds the result. onOk sets it to the combo's current item and onCancel clears it; if the
	 * window is closed from the title bar it keeps whatever value it had.
	 */
	private KeyCertInfo selectedCertificate = null;
	private int attempts = 0;
	private int maxAttempts = 0;
	private Logger logger = null;
	/**
	 * Set only by onCancel. Closing the window from the title bar leaves it false, because
	 * onWindowClosing does nothing.
	 */
	private boolean cancelled = false;
	JDialog owner = null;
	private boolean confirmed = false;
	private JButton okButton;
	private JPanel buttonPanel;
	private JButton cancelButton;
	private JComboBox certificateCombo;
	private JLabel messageLabel;
	private JLabel detailsLabel;
	private JPanel certificatePanel;
	private JScrollPane detailsScrollPane;
	private JLabel passwordIconLabel;
	private JPanel passwordPanel;
	private JButton loginButton;
	private JPanel spacerPanel;
	private JPasswordField passwordField;
	
	/**
	 * Creates new form CertificateSelectDialog.
	 * 
	 * @param owner parent dialog
	 * @param modal if true, the dialog will be modal
	 * @param certificateValidator validates certificates
	 * @param logger for diagnostic messages
	 */
	public CertificateSelectDialog(JDialog owner, boolean modal,
			CertificateValidator certificateValidator, Logger logger) {
		super(owner, modal);
		this.owner = owner;
		this.selectedIndex = selectedIndex;
		this.certificateValidator = certificateValidator;
		this.logger = logger;

		// Must run first: every later line in the constructor touches a component that
		// initComponents creates.
		initComponents();
		// initComponents gives messageLabel and passwordIconLabel icons. Clearing them here,
		// together with the details text and tooltips, leaves the panels blank until a certificate
		// is chosen.
		detailsLabel.setText(null);
		messageLabel.setIcon(null);
		messageLabel.setToolTipText(null);
		passwordIconLabel.setIcon(null);
		passwordIconLabel.setToolTipText(null);
		bindEscapeKey();
		// pack has already run inside initComponents, so the dialog's final size is known when it
		// is centred on the owner.
		centerOn(owner);
		CertListRenderer renderer = new CertListRenderer();
		certificateCombo.setRenderer(renderer);
		// Makes Enter activate okButton through the root pane. Enter has no effect while the
		// button is disabled.
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * Panels with the certificate list, the password entry and ok/cancel buttons
	 * are added to the content pane of this dialog.
	 */
	private void initComponents() {
		certificatePanel = new JPanel();
		certificateCombo = new JComboBox();
		messageLabel = new JLabel();
		detailsScrollPane = new JScrollPane();
		detailsLabel = new JLabel();
		passwordPanel = new JPanel();
		passwordIconLabel = new JLabel();
		passwordField = new JPasswordField();
		loginButton = new JButton();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		spacerPanel = new JPanel();

		// Closing from the title bar disposes the dialog without going through onCancel or onOk.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(strings[3]);
		setResizable(false);
		// The listener passes window events to handleWindowClosing, which calls onWindowClosing.
		addWindowListener(new WindowCloseListener3(this));

		certificatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
				strings[4], javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				new java.awt.Font(strings[9], 0, 11)));

		certificateCombo.setFont(new java.awt.Font(strings[1], 0, 11));
		// JComboBox fires an item event for the deselected entry as well as the selected one. The
		// handler ignores the event's state and reads the combo directly, so it can run twice for
		// one change with the same result.
		certificateCombo.addItemListener(new CertificateSelectionListener(this));
		// The icon is loaded from a classpath resource named by strings[10], so that resource must
		// exist when the dialog is built.
		messageLabel.setIcon(new javax.swing.ImageIcon(getClass().
				getResource(strings[10])));

		detailsLabel.setFont(new java.awt.Font(strings[1], 0, 11));
		detailsLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
		detailsScrollPane.setViewportView(detailsLabel);

		org.jdesktop.layout.GroupLayout certificatePanelLayout = new org.jdesktop.layout.GroupLayout(certificatePanel);
		certificatePanel.setLayout(certificatePanelLayout);
		// Horizontally, the details pane and the combo stretch to the panel width, and the message
		// label stays at its natural width on the left.
		certificatePanelLayout.setHorizontalGroup(
				certificatePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).
				add(certificatePanelLayout.createSequentialGroup().addContainerGap().
						add(certificatePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).
								add(org.jdesktop.layout.GroupLayout.TRAILING, detailsScrollPane).
								add(org.jdesktop.layout.GroupLayout.TRAILING, certificateCombo, 0, 
										-1, Short.MAX_VALUE).
										add(certificatePanelLayout.createSequentialGroup().add(messageLabel).
												add(0, 0, Short.MAX_VALUE))).
												addContainerGap()));
		// Vertically, the combo keeps its preferred height and the details pane prefers 84 pixels,
		// but it can grow.
		certificatePanelLayout.setVerticalGroup(
				certificatePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).
				add(certificatePanelLayout.createSequentialGroup().
						add(certificateCombo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).
								addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).
								add(detailsScrollPane, -1, 84, Short.MAX_VALUE).
								addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(messageLabel)));

		passwordPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
				strings[5], javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				new java.awt.Font(strings[1], 0, 11)));
		passwordIconLabel.setIcon(
				new javax.swing.ImageIcon(getClass().getResource(strings[2])));

		passwordField.setText(strings[11]);

		loginButton.setText(strings[12]);

		org.jdesktop.layout.GroupLayout passwordPanelLayout = new org.jdesktop.layout.GroupLayout(passwordPanel);
		passwordPanel.setLayout(passwordPanelLayout);
		// The password field and login button sit at fixed left offsets of 247 and 265 pixels.
		// They do not follow the panel's width.
		passwordPanelLayout.setHorizontalGroup(
				passwordPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).
				add(passwordPanelLayout.createSequentialGroup().
						add(passwordPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).
								add(passwordPanelLayout.createSequentialGroup().
										addContainerGap().add(passwordIconLabel)).
										add(passwordPanelLayout.createSequentialGroup().
												add(247, 247, 247).add(passwordField,
														org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1,
														org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).
														add(passwordPanelLayout.createSequentialGroup().
																add(265, 265, 265).add(loginButton))).addContainerGap(-1, Short.MAX_VALUE)));
		passwordPanelLayout.setVerticalGroup(
				passwordPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.
						LEADING).add(passwordPanelLayout.createSequentialGroup().
								add(19, 19, 19).add(passwordField,org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										-1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).
										add(18, 18, 18).add(loginButton).
										addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 36, Short.MAX_VALUE).
										add(passwordIconLabel)));

		okButton.setFont(new java.awt.Font(strings[1], 0, 11));
		okButton.setText(strings[0]);
		// OK starts disabled; updateOkButton is the only code here that changes its state
		// afterwards.
		okButton.setEnabled(false);
		okButton.addActionListener(new OkButtonListener(this));
		buttonPanel.add(okButton);

		cancelButton.setFont(new java.awt.Font(strings[1], 0, 11));
		cancelButton.setText(strings[6]);
		// The preferred size is fixed at 75 by 23, so the label's length does not change the
		// button's size.
		cancelButton.setPreferredSize(new java.awt.Dimension(75, 23));
		cancelButton.addActionListener(new CancelButtonListener(this));//cancel
		buttonPanel.add(cancelButton);

		org.jdesktop.layout.GroupLayout spacerPanelLayout = new org.jdesktop.layout.GroupLayout(spacerPanel);
		spacerPanel.setLayout(spacerPanelLayout);

		// The empty spacer prefers 624 by 51 pixels. Because every panel shares the column width,
		// this sets the dialog's preferred width.
		spacerPanelLayout.setHorizontalGroup(
				spacerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).
				add(0, 624, Short.MAX_VALUE));
		spacerPanelLayout.setVerticalGroup(
				spacerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).
				add(0, 51, Short.MAX_VALUE));


		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The four panels share one column and each stretches to its full width.
		layout.setHorizontalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).
				add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().
						addContainerGap().
						add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).
								add(org.jdesktop.layout.GroupLayout.LEADING, spacerPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
										add(org.jdesktop.layout.GroupLayout.LEADING, certificatePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
												add(org.jdesktop.layout.GroupLayout.LEADING, passwordPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
														add(org.jdesktop.layout.GroupLayout.LEADING, buttonPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).
																addContainerGap()));
		// From top to bottom the order is spacer, certificates, password, buttons. Each keeps its
		// preferred height, with a bottom gap that prefers 75 pixels.
		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).
				add(layout.createSequentialGroup().
						addContainerGap().
						add(spacerPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).
								addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).
								add(certificatePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).
										addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).
										add(passwordPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).
												addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).
												add(buttonPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).
														addContainerGap(75, Short.MAX_VALUE)));
		// Sizes the window from the layouts above. Since setResizable(false) was called, that size
		// stays fixed.
		pack();
	}

	/**
	 * Handler for window closing event.
	 */
	private void onWindowClosing(java.awt.event.WindowEvent evt) {
	}

	/**
	 * Marks the dialog as cancelled and closes it.
	 * 
	 * @param evt ActionEvent
	 */
	private void onCancel(java.awt.event.ActionEvent evt) {
		// The flag is set and the selection cleared before dispose, so getSelectedCertificate
		// returns null even if a certificate was chosen earlier.
		cancelled = true;
		selectedCertificate = null;
		ApplicationLog.log(Level.INFO, LogMessage.CERTIFICATE_SET_CANCEL);
		dispose();
	}

	/**
	 * User selected certificate. Then get it and check.
	 * 
	 * @param evt ItemEvent
	 */
	private void onCertificateSelected(ItemEvent evt) {
		// When getHolder returns null, only the message tooltip is cleared. The details text and
		// icon keep whatever they showed before.
		BaseDialog[] holder = KeyCertDialog.getHolder();
		KeyCertInfo info = (KeyCertInfo) certificateCombo.getSelectedItem();
		if (holder != null) {
			if (info != null) {
				// A locked entry shows the locked icon, its description and a locked tooltip, then
				// returns early. It never reaches the lock checker or the validator, but the OK
				// button is still refreshed.
				if (info.isLocked()) {
					messageLabel.setIcon(CertificateDisplay.getLockedIcon(32));
					detailsLabel.setText(CertificateDisplay.describeKeyCertInfo(info, 560));
					messageLabel.setToolTipText(CertificateDisplay.getLockedToolTip());
					messageLabel.setText("");
					updateOkButton();
					return;
				}
				detailsLabel.setText(CertificateDisplay.describeKeyCertInfo(info, 560));
				messageLabel.setIcon(CertificateDisplay.getCertificateIcon(info.getCertificateType(), 32));
				// The checks run in a fixed order. A lock-checker failure gives the strings[8]
				// warning first. If validation is switched off, no message is shown even for a
				// certificate the validator would reject. Otherwise a validator failure gives the
				// strings[7] warning. When the text is empty, the red colour and centring from an
				// earlier warning stay set but show nothing.
				if (!CertificateLockChecker.check(info)) {
					messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
					messageLabel.setForeground(Color.RED);
					messageLabel.setText(MessageManager.getMessage(strings[8]));
				} else if (!ValidationSettings.isCheckEnabled()) {
					messageLabel.setText("");
				} else if (!certificateValidator.isValid(info)) {
					messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
					messageLabel.setForeground(Color.RED);
					messageLabel.setText(MessageManager.getMessage(strings[7]));
				} else {
					messageLabel.setText("");
				}
				// Every entry that is not locked gets the title of its certificate type as its
				// tooltip.
				messageLabel.setToolTipText(CertificateDisplay.getCertificateTitle(info.getCertificateType()));
			} else {
				// No entry is selected, for example when the list is empty, so the details and
				// status are cleared.
				detailsLabel.setText(null);
				messageLabel.setIcon(null);
				messageLabel.setToolTipText(null);
			}
		} else {
			messageLabel.setToolTipText(null);
		}
		updateOkButton();
	}
	
	/**
	 * Stores the selected certificate and closes the dialog.
	 * 
	 * @param evt ActionEvent
	 */
	private void onOk(java.awt.event.ActionEvent evt) {
		// Takes the item showing in the combo at the moment OK is pressed, not one stored by the
		// selection handler.
		selectedCertificate = (KeyCertInfo) certificateCombo.getSelectedItem();
		dispose();
	}
	
	/**
	 * Sets the enabled state of the OK button.
	 */
	private void updateOkButton() {
		boolean b = false;
		KeyCertInfo info = (KeyCertInfo) certificateCombo.getSelectedItem();
		okButton.setEnabled(b);
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public KeyCertInfo getSelectedCertificate() {
		// When a holder exists, the result is filtered: an entry whose getQualified() is null is
		// reported as null, the same as no selection. Without a holder the stored value is
		// returned as it is.
		BaseDialog[] holder = KeyCertDialog.getHolder();
		if (holder != null) {
			if (selectedCertificate == null) {
				return null;
			}
			if (selectedCertificate.getQualified() == null) {
				return null;
			}
		}
		return selectedCertificate;
	}

	/**
	 * The static bridges let the listener classes in this package call the private handlers
	 * without those handlers becoming visible.
	 */
	static void handleWindowClosing(CertificateSelectDialog dialog, WindowEvent evt) {
		dialog.onWindowClosing(evt);
	}

	static void handleCertificateSelected(CertificateSelectDialog dialog, ItemEvent evt) {
		dialog.onCertificateSelected(evt);
	}

	static void handleOk(CertificateSelectDialog dialog, ActionEvent evt) {
		dialog.onOk(evt);
	}

	static void handleCancel(CertificateSelectDialog dialog, ActionEvent evt) {
		dialog.onCancel(evt);
	}
	
	/**
	 * Resources.
	 */
	private static final String [] strings;
	static{
		// Decodes the two encoded string blocks.
		final int num = 13;
		String [] s = new String[num];
		int i = 0;
		
		String s1 = "";
		int size = s1.length();
		int pos = -1;
		int len = 7;
		int initkey = 83;
		boolean secondBlock = false;
		
		xorcycle:
		while(true)
		{
			String inpsub = s1.substring(++pos,pos + len);
			final char [] inparr = inpsub.toCharArray();
			int alen = inparr.length;
			int idx = 0;
			
			do {
				inparr[idx] ^= (char)(initkey ^ (idx % 7 != 0 ?
					idx % 7 != 1 
					? idx % 7 != 2 
					? idx % 7 != 3 
					? idx % 7 != 4 
					? idx % 7 != 5 
					? 76 
					: 49 
					: 55 
					: 118 
					: 69 
					: 83 
					: 14 
					));
			} while(++idx < alen);
			
			s[i++] = new String(inparr).intern();
			if((pos += len) < size)
			{
				len = s1.charAt(pos);
				continue xorcycle;
			}
			if(secondBlock) break xorcycle;
			
			s1 = "";
			size = s1.length();
			len = 15;
			pos = -1;
			initkey = 16;
			secondBlock = true;
		}
		 
		// Assigned once, when the class is initialised. The UI code above reads indices 0 to 12;
		// some entries are used directly as text, font names or resource paths, and others (7 and
		// 8) are passed to MessageManager as keys.
		strings = s;
	}
}

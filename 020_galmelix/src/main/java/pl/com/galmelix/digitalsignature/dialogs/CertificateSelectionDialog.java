/*
 * Lets the user pick a certificate from a primary list, a key from a secondary list, or both,
 * depending on the mode, and hands the choice back through getters once the dialog closes. The
 * constructor builds the Swing tree in initComponents, hides the panel the mode leaves out, and
 * attaches listener objects that are each built with this dialog. refreshCombos rebuilds the combo
 * models from the KeyCertSource. Each update*Details method redraws one panel for its current
 * selection and then calls updateOkButton, which enables OK only when every shown selection passes
 * the repository and validator checks. onOk or onCancel store the result fields and dispose the
 * dialog, after which callers read isCancelled, getSelectedCertificate and getAcceptedCertificate.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.config.signing.SigningOptions;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderInfo;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.util.SignatureTextFormatter;
import pl.com.galmelix.logging.AppLog;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.validation.CertificateValidator;
import pl.com.galmelix.xml.XmlException;

public class CertificateSelectionDialog extends BaseDialog implements DialogModeConstants {

	// 0 = both panels, 1 = primary panel only, 2 = secondary panel only
	private int mode = -1;
	/**
	 * Supplies the combo contents (listCertificates, listKeys) and the capability checks (canSign,
	 * canVerify, canExport) used when the panels are redrawn and OK is gated.
	 */
	private KeyCertSource repository = null;
	/**
	 * refreshCombos returns at once while this is false, so the combo models are rebuilt only when
	 * it is true.
	 */
	private boolean loading = false;
	private ProgressDialog selectionHandler = null;
	private ConfirmDialog reloadTask = null;
	/**
	 * Set from the primary combo in onOk and cleared by onCancel; getSelectedCertificate filters
	 * it before returning it.
	 */
	private KeyCertInfo selectedCertificate = null;
	/**
	 * In onOk this is either a copy of selectedCertificate (single-certificate option) or the
	 * secondary combo's item; it is left unchanged when the secondary combo is disabled.
	 */
	private KeyCertInfo acceptedCertificate = null;
	/**
	 * Remembered by unlockPrimary before refreshCombos rebuilds the model, so the same row can be
	 * selected again when the index is still in range.
	 */
	private int savedPrimaryIndex = 0;
	/**
	 * Counterpart of savedPrimaryIndex for the secondary combo, written by unlockSecondary.
	 */
	private int savedSecondaryIndex = 0;
	/**
	 * Used only by logError, which checks it for null before logging.
	 */
	private Logger logger = null;
	/**
	 * Becomes true only in onCancel and is never reset, so a cancelled dialog reports cancelled
	 * for the rest of its life.
	 */
	private boolean cancelled = false;
	JDialog owner = null;

	private static final long serialVersionUID = -6224563989579646516L;

	/**
	 * Set true for the length of openSetupDialogs and passed to each SigningThread started by
	 * reloadCertificates.
	 */
	private boolean busy = false;

	/**
	 * The mode must be 0, 1 or 2 for a panel to be hidden and for updateOkButton to ever enable
	 * OK; any other value leaves both panels shown and OK disabled.
	 */
	public CertificateSelectionDialog(JDialog owner, boolean modal, int mode, KeyCertSource repository, Logger logger) {
		super(owner, modal);
		this.owner = owner;
		this.mode = mode;
		this.repository = repository;
		this.logger = logger;

		// Components must exist before the lines below clear their texts, icons and button states.
		initComponents();

		primaryInfoLabel.setText(null);
		primaryIconLabel.setIcon(null);
		primaryIconLabel.setToolTipText(null);
		primaryActionButton.setEnabled(false);

		secondaryInfoLabel.setText(null);
		secondaryIconLabel.setIcon(null);
		secondaryIconLabel.setToolTipText(null);
		secondaryActionButton.setEnabled(false);

		bindEscapeKey();
		centerOn(owner);
		
		// Any mode other than 0 shows one panel, so the window loses one panel's height; for
		// example, a 400-pixel-high pack with a 150-pixel panel becomes 250 pixels. The title text
		// is chosen here too.
		if (mode != 0)
		{
			setSize(getWidth(), getHeight() - primaryPanel.getHeight());
			setTitle(MessageManager.getMessage(strings3[23]));
		}
		else
		{
			setTitle(MessageManager.getMessage(strings3[3]));
		}
		
		// One renderer instance is shared by both combos, so any state it keeps is shared between
		// them.
		CertificateCellRenderer renderer = new CertificateCellRenderer();
		primaryCombo.setRenderer(renderer);
		secondaryCombo.setRenderer(renderer);

		if (mode == 1) {
			secondaryPanel.setVisible(false);
		}

		if (mode == 2)
			primaryPanel.setVisible(false);

		// Makes Enter trigger okButton, which stays disabled until updateOkButton enables it.
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * Creates every component, sets fonts and texts taken from strings3 through MessageManager,
	 * attaches the listener objects, and lays the panels out top to bottom as options, primary,
	 * secondary and buttons with GroupLayout from the swing-layout library.
	 */
	private void initComponents() {

		primaryPanel = new JPanel();
		primaryCombo = new JComboBox<KeyCertInfo>();
		primaryIconLabel = new JLabel();
		primaryActionButton = new JButton();
		primaryScroll = new JScrollPane();
		primaryInfoLabel = new JLabel();
		primaryLockButton = new JButton();
		secondaryPanel = new JPanel();
		secondaryCombo = new JComboBox<KeyCertInfo>();
		secondaryIconLabel = new JLabel();
		secondaryActionButton = new JButton();
		secondaryScroll = new JScrollPane();
		secondaryInfoLabel = new JLabel();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		optionsPanel = new JPanel();
		defaultCheckBox = new JCheckBox();
		reloadButton = new JButton();
		primaryLockButton = new JButton();
		secondaryLockButton = new JButton();
		optionsButton = new JButton();
		// Disposing on close releases the window, and the window listener below still receives the
		// closing event.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(MessageManager.getMessage(strings3[14]));
		setResizable(false);
		addWindowListener(new DialogWindowListener(this));

		primaryPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(strings3[19]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font(strings3[7],
				0, 11))); // NOI18N

		primaryCombo.setFont(new java.awt.Font(strings3[5], 0, 11)); // NOI18N
		primaryCombo.addItemListener(new KeyTypeListener(this));

		primaryActionButton.setFont(new java.awt.Font(strings3[5], 0, 10)); // NOI18N
		primaryActionButton.setText(MessageManager.getMessage(strings3[9]));
		primaryActionButton.addActionListener(new BrowseListener(this));

		primaryInfoLabel.setFont(new java.awt.Font(strings3[5], 0, 11)); // NOI18N
		primaryInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		primaryScroll.setViewportView(primaryInfoLabel);

		primaryLockButton.setFont(new java.awt.Font(strings3[5], 0, 10)); // NOI18N
		primaryLockButton.setText(strings3[26]);
		primaryLockButton.addActionListener(new SaveListener(this));
		
		org.jdesktop.layout.GroupLayout primaryPanelLayout = new org.jdesktop.layout.GroupLayout(primaryPanel);
		primaryPanel.setLayout(primaryPanelLayout);
		// Widths of 588 are preferred sizes that can grow up to Short.MAX_VALUE. The row below
		// holds icon, lock button, a stretchable gap and the action button, so the action button
		// sits at the right edge.
		primaryPanelLayout.setHorizontalGroup(primaryPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				primaryPanelLayout.createSequentialGroup().addContainerGap().add(
						primaryPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
								org.jdesktop.layout.GroupLayout.TRAILING, primaryScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE).add(
								org.jdesktop.layout.GroupLayout.TRAILING, primaryCombo, 0, 588, Short.MAX_VALUE).add(
								primaryPanelLayout.createSequentialGroup().add(primaryIconLabel).add(primaryLockButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 507, Short.MAX_VALUE).add(
										primaryActionButton))).addContainerGap()));
		// The info scroll pane prefers a height of 84 and takes any extra vertical space; the
		// bottom row is aligned on the text baseline.
		primaryPanelLayout.setVerticalGroup(primaryPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				primaryPanelLayout.createSequentialGroup().add(primaryCombo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(primaryScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 84,
						Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
						primaryPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(primaryIconLabel).add(primaryActionButton).add(primaryLockButton))));

		secondaryPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(strings3[16]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font(strings3[5], 0,
				11))); // NOI18N

		secondaryCombo.setFont(new java.awt.Font(strings3[5], 0, 11)); // NOI18N
		secondaryCombo.addItemListener(new SelectionListener(this));

		secondaryActionButton.setFont(new java.awt.Font(strings3[5], 0, 10)); // NOI18N
		secondaryActionButton.setText(MessageManager.getMessage(strings3[0]));
		secondaryActionButton.addActionListener(new ConfirmListener(this));

		secondaryInfoLabel.setFont(new java.awt.Font(strings3[5], 0, 11)); // NOI18N
		secondaryInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		secondaryScroll.setViewportView(secondaryInfoLabel);

		secondaryLockButton.setFont(new java.awt.Font(strings3[5], 0, 10)); // NOI18N
		secondaryLockButton.setText(strings3[13]);
		secondaryLockButton.addActionListener(new CancelListener(this));
		
		org.jdesktop.layout.GroupLayout secondaryPanelLayout = new org.jdesktop.layout.GroupLayout(secondaryPanel);
		secondaryPanel.setLayout(secondaryPanelLayout);
		// Mirrors the primary panel's horizontal layout so both panels line up when both are
		// visible.
		secondaryPanelLayout.setHorizontalGroup(secondaryPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				org.jdesktop.layout.GroupLayout.TRAILING, secondaryPanelLayout.createSequentialGroup().addContainerGap().add(
						secondaryPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(org.jdesktop.layout.GroupLayout.LEADING, secondaryScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE).add(
								secondaryCombo, 0, 588, Short.MAX_VALUE).add(
								org.jdesktop.layout.GroupLayout.LEADING, secondaryPanelLayout.createSequentialGroup().add(secondaryIconLabel).add(secondaryLockButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 507, Short.MAX_VALUE).add(
										secondaryActionButton))).addContainerGap()));
		secondaryPanelLayout.setVerticalGroup(secondaryPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				secondaryPanelLayout.createSequentialGroup().add(secondaryCombo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(secondaryScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 84,
						Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
						secondaryPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(secondaryIconLabel).add(secondaryLockButton).add(secondaryActionButton))));

		okButton.setFont(new java.awt.Font(strings3[5], 0, 11)); // NOI18N
		okButton.setText(MessageManager.getMessage(strings3[18]));
		// Stays off until updateOkButton finds valid selections for the current mode.
		okButton.setEnabled(false);
		okButton.addActionListener(new ResetListener(this));
		buttonPanel.add(okButton);

		cancelButton.setFont(new java.awt.Font(strings3[5], 0, 11)); // NOI18N
		cancelButton.setText(MessageManager.getMessage(strings3[25]));
		cancelButton.setPreferredSize(new java.awt.Dimension(75, 23));
		cancelButton.addActionListener(new ExitListener(this));
		buttonPanel.add(cancelButton);

		defaultCheckBox.setFont(new java.awt.Font(strings3[5], 0, 11)); // NOI18N
		// Starts checked, which sends refreshCombos down the branch that lists with true and does
		// not restore saved indexes.
		defaultCheckBox.setSelected(true);
		defaultCheckBox.setText(strings3[22] + MessageManager.getMessage(strings3[12]) + strings3[20]);
		defaultCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		defaultCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
		defaultCheckBox.setMargin(new Insets(0, 0, 0, 0));
		defaultCheckBox.setVerticalAlignment(SwingConstants.TOP);
		defaultCheckBox.setVerticalTextPosition(SwingConstants.TOP);
		defaultCheckBox.addItemListener(new ItemChangeHandler(this));

		reloadButton.setFont(new java.awt.Font(strings3[5], 0, 11)); // NOI18N
		reloadButton.setText(MessageManager.getMessage(strings3[17]));
		reloadButton.addActionListener(new EnableListener(this));

		optionsButton.setFont(new java.awt.Font(strings3[5], 0, 11)); // NOI18N
		optionsButton.setText(MessageManager.getMessage(strings3[21]));
		optionsButton.addActionListener(new RefreshListener(this));
		
		org.jdesktop.layout.GroupLayout optionsPanelLayout = new org.jdesktop.layout.GroupLayout(optionsPanel);
		optionsPanel.setLayout(optionsPanelLayout);
		// The fixed 166-pixel gap keeps the reload and options buttons to the right of the
		// 257-pixel checkbox.
		optionsPanelLayout.setHorizontalGroup(optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				org.jdesktop.layout.GroupLayout.TRAILING,
				optionsPanelLayout.createSequentialGroup().addContainerGap().add(defaultCheckBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 257, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(
						166, 166, 166).add(
						optionsPanelLayout.createParallelGroup().add(reloadButton).add(optionsButton)).addContainerGap()));
		optionsPanelLayout.setVerticalGroup(optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				optionsPanelLayout.createSequentialGroup().addContainerGap().add(
						optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(reloadButton).add(defaultCheckBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)).add(optionsButton).addContainerGap()));
		
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(org.jdesktop.layout.GroupLayout.LEADING, optionsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.LEADING, primaryPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.LEADING, secondaryPanel,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.LEADING, buttonPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 624,
								Short.MAX_VALUE)).addContainerGap()));
		// The panels keep their preferred heights; only the trailing gap after the button panel
		// (at least 33 pixels) can stretch.
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(optionsPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(primaryPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(secondaryPanel,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED).add(buttonPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap(33, Short.MAX_VALUE)));
		// pack sets the size that the constructor later reduces by one panel's height in modes 1
		// and 2.
		pack();
	}

	/**
	 * Shows the details of the secondary combo's current item in a window owned by the owner
	 * dialog.
	 */
	private void viewSecondaryCertificate(ActionEvent evt) {
		KeyCertInfo certificate = (KeyCertInfo) secondaryCombo.getSelectedItem();
		DialogFactory.showCertDetails(owner, certificate);
	}

	private void viewPrimaryCertificate(ActionEvent evt) {
		KeyCertInfo certificate = (KeyCertInfo) primaryCombo.getSelectedItem();
		DialogFactory.showCertDetails(owner, certificate);
	}

	/**
	 * Disables reload before starting the thread so a second click cannot start another thread;
	 * busy is read by the thread constructor before being cleared here.
	 */
	private void reloadCertificates(ActionEvent evt) {

		reloadButton.setEnabled(false);

		new SigningThread(this, busy).start();
	
		busy = false;
		return;

	}

	/**
	 * When loadCertificates returns providers, the list dialog opens for them. Otherwise the
	 * add-provider dialog opens with the providers taken from Settings. In both cases the
	 * certificates are reloaded after the modal dialog closes.
	 */
	private void openSetupDialogs(ActionEvent evnt) {
		
		busy = true;

		List<ProviderInfo> providers = loadCertificates();

		if ((providers != null) && (!providers.isEmpty())) {
			ProviderListDialog dialog = new ProviderListDialog(this, true, providers);
			
			if (dialog == null)
			{
				busy = false;
				return;
			}
			
			// Both child dialogs are created modal, so setVisible blocks until the user closes
			// them and dispose runs only afterwards.
			dialog.setVisible(true);
			dialog.dispose();
			// Passing null is allowed because reloadCertificates ignores its event.
			reloadCertificates((ActionEvent)null);
			busy = false;
			return;
		}

		// Reached when loading fails (null) or finds no providers.
		Settings models = Settings.getInstance();

		if (models != null) {
			
			AddProviderDialog dialog = new AddProviderDialog(this, true, models.getSigning().getProviders());
			
			if (dialog != null)
			{
				dialog.setVisible(true);
				dialog.dispose();
				reloadCertificates((ActionEvent)null);
			}
			
		}
		
		busy = false;
	}

	/**
	 * Returns null when any of the three checked exceptions occurs; callers treat null like an
	 * empty list.
	 */
	private List<ProviderInfo> loadCertificates() {
		List<ProviderInfo> result = null;
		try {
			result = ProviderSettings.loadProviders();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (TransportException e) {
			e.printStackTrace();
		} catch (XmlException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Closing the window reloads certificates in the same way as the reload button.
	 */
	private void onWindowClosing(WindowEvent evt) {
		reloadCertificates((ActionEvent)null);
	}

	/**
	 * The checkbox picks between two listings. When checked, both combos are filled from calls
	 * with true and the details are redrawn for the model's default selection. When unchecked, the
	 * true listings are requested and discarded, the combos are filled from calls with false, and
	 * the saved indexes are restored.
	 */
	private void refreshCombos(ItemEvent evt) {

		if (!loading)
			return;
		
		if (defaultCheckBox.isSelected())
		{
			if ((mode == 0) || (mode == 1))
			{
				DefaultComboBoxModel<KeyCertInfo> certificateModel = new DefaultComboBoxModel<KeyCertInfo>();
				// A combo is rebuilt only if its panel is shown in the current mode: 0 or 1 for
				// the primary combo.
				KeyCertInfo[] signatureCertificates = repository.listCertificates(true, null);

				for (int i1 = 0; i1 < signatureCertificates.length; i1++) {
					certificateModel.addElement(signatureCertificates[i1]);
				}

				// A DefaultComboBoxModel selects its first added element, so updatePrimaryDetails
				// shows that item, or clears the panel when the list is empty.
				primaryCombo.setModel(certificateModel);
				updatePrimaryDetails(null);
			}
			if ((mode == 0) || (mode == 2))
			{
				DefaultComboBoxModel<KeyCertInfo> keyModel = new DefaultComboBoxModel<KeyCertInfo>();
				KeyCertInfo[] signatureKeys = repository.listKeys(true, null);

				for (int i = 0; i < signatureKeys.length; i++) {
					keyModel.addElement(signatureKeys[i]);
				}

				secondaryCombo.setModel(keyModel);
				updateSecondaryDetails(null);
			}
			return;
		}

		// The results of these two calls are not used; only the calls themselves are made before
		// the false listings.
		repository.listCertificates(true, null);
		repository.listKeys(true, null);

		if ((mode == 0) || (mode == 1)) {
			DefaultComboBoxModel<KeyCertInfo> certificateModel = new DefaultComboBoxModel<KeyCertInfo>();
			KeyCertInfo[] encryptionCertificates = repository.listCertificates(false, null);

			for (int i1 = 0; i1 < encryptionCertificates.length; i1++) {
				certificateModel.addElement(encryptionCertificates[i1]);
			}

			primaryCombo.setModel(certificateModel);
			// The saved index is restored only when it is in range. For example, with a saved
			// index of 3 and two items the restore is skipped, the first item stays selected and
			// the details are not redrawn here.
			if (primaryCombo.getItemCount() > 0 && savedPrimaryIndex < primaryCombo.getItemCount()) {
				primaryCombo.setSelectedIndex(savedPrimaryIndex);
				updatePrimaryDetails(null);
			}
		}
		// Mode 0 or 2 means the secondary panel is shown.
		if ((mode == 0) || (mode == 2)) {
			DefaultComboBoxModel<KeyCertInfo> keyModel = new DefaultComboBoxModel<KeyCertInfo>();
			KeyCertInfo[] encryptionKeys = repository.listKeys(false, null);

			for (int i = 0; i < encryptionKeys.length; i++) {
				keyModel.addElement(encryptionKeys[i]);
			}

			secondaryCombo.setModel(keyModel);
			if (secondaryCombo.getItemCount() > 0 && savedSecondaryIndex < secondaryCombo.getItemCount()) {
				secondaryCombo.setSelectedIndex(savedSecondaryIndex);
				updateSecondaryDetails(null);
			}
		}

	}

	/**
	 * Locked entries show the lock icon and lock button and disable the view button. Unlocked
	 * entries show the type icon and a red warning when the validator rejects the entry or, in
	 * key-store mode, when it cannot be exported. Both paths end in updateOkButton.
	 */
	private void updateSecondaryDetails(ItemEvent evnt) {
		KeyCertInfo info = (KeyCertInfo) secondaryCombo.getSelectedItem();

		if (info != null) {
			boolean lock = info.isLocked();

			if (lock) 
			{
				secondaryIconLabel.setIcon(SignatureTextFormatter.getLockedIcon(32));
				// The second argument is 70 * 8 = 560, passed as the text width to the formatter.
				secondaryInfoLabel.setText(SignatureTextFormatter.describeKeyCertIndexed(info, 70 * 8));
				secondaryIconLabel.setToolTipText(SignatureTextFormatter.getLockedTooltip());
				secondaryActionButton.setEnabled(false);
				secondaryIconLabel.setText("");
				secondaryLockButton.setVisible(true);
				updateOkButton();
				// Returns early so the lock button stays visible; the shared tail below would hide
				// it.
				return;
			}

			secondaryInfoLabel.setText(SignatureTextFormatter.describeKeyCertIndexed(info, 70 * 8));
			secondaryIconLabel.setIcon(SignatureTextFormatter.getIndexedTypeIcon(info.getCertificateType(), 32));

			// Validity is checked first, so an entry that is both invalid and not exportable shows
			// only the validity message.
			if (!CertificateValidator.isValid(info)) {
				secondaryIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
				secondaryIconLabel.setForeground(Color.RED);
				secondaryIconLabel.setText(MessageManager.getMessage(strings3[15]));
			} 
			else if (SigningOptions.useKeyStore() && !repository.canExport(info)) {
				secondaryIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
				secondaryIconLabel.setForeground(Color.RED);
				secondaryIconLabel.setText(MessageManager.getMessage(strings3[24]));
			}
			else
				secondaryIconLabel.setText("");

			secondaryIconLabel.setToolTipText(SignatureTextFormatter.getTypeTitle(info.getCertificateType()));
			secondaryActionButton.setEnabled(true);
		} else {
			secondaryInfoLabel.setText(null);
			secondaryIconLabel.setIcon(null);
			secondaryIconLabel.setToolTipText(null);
			secondaryActionButton.setEnabled(false);
		}
		
		// Hides the lock button for unlocked or missing entries.
		secondaryLockButton.setVisible(false);

		updateOkButton();
	}

	/**
	 * Clears both results so the getters return null, and logs the cancel before disposing.
	 */
	private void onCancel(ActionEvent evt) {
		cancelled = true;
		selectedCertificate = null;
		acceptedCertificate = null;
		AppLog.log(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
		dispose();
	}

	/**
	 * Same flow as updateSecondaryDetails, applied to the primary panel with its own message keys.
	 */
	private void updatePrimaryDetails(ItemEvent evnt) {
		KeyCertInfo info = (KeyCertInfo) primaryCombo.getSelectedItem();
		if (info != null) {
			boolean lock = info.isLocked();

			if (lock) {
				primaryIconLabel.setIcon(SignatureTextFormatter.getLockedIcon(32));
				primaryInfoLabel.setText(SignatureTextFormatter.describeKeyCertIndexed(info, 70 * 8));
				primaryIconLabel.setToolTipText(SignatureTextFormatter.getLockedTooltip());
				primaryActionButton.setEnabled(false);
				primaryIconLabel.setText("");
				primaryLockButton.setVisible(true);
				updateOkButton();
				return;
			}

			primaryInfoLabel.setText(SignatureTextFormatter.describeKeyCertIndexed(info, 70 * 8));
			primaryIconLabel.setIcon(SignatureTextFormatter.getIndexedTypeIcon(info.getCertificateType(), 32));

			if (!CertificateValidator.isValid(info)) {
				primaryIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
				primaryIconLabel.setForeground(Color.RED);
				primaryIconLabel.setText(MessageManager.getMessage(strings3[10]));
			} else if (SigningOptions.useKeyStore() && !repository.canExport(info)) {
				primaryIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
				primaryIconLabel.setForeground(Color.RED);
				primaryIconLabel.setText(MessageManager.getMessage(strings3[11]));
			} else
				primaryIconLabel.setText("");

			primaryIconLabel.setToolTipText(SignatureTextFormatter.getTypeTitle(info.getCertificateType()));
			primaryActionButton.setEnabled(true);
		} else {
			primaryInfoLabel.setText(null);
			primaryIconLabel.setIcon(null);
			primaryIconLabel.setToolTipText(null);
			primaryActionButton.setEnabled(false);
		}
		
		primaryLockButton.setVisible(false);

		updateOkButton();
	}

	/**
	 * Only the primary selection is stored before the single-certificate check, so in that case
	 * both results point to the same entry.
	 */
	private void onOk(ActionEvent evnt) {
		selectedCertificate = (KeyCertInfo) primaryCombo.getSelectedItem();

		if (SigningOptions.useSingleCertificate()) {
			acceptedCertificate = selectedCertificate;
			dispose();
			return;
		}

		if (secondaryCombo.isEnabled()) {
			acceptedCertificate = (KeyCertInfo) secondaryCombo.getSelectedItem();
		}

		dispose();
		return;
	}

	/**
	 * Each later check in a case runs only when the earlier ones passed, because false
	 * short-circuits the chain. Mode 0 needs a primary entry that can sign and a secondary entry
	 * that can verify, both valid, and both exportable when the key store is used. Modes 1 and 2
	 * apply their half of those checks.
	 */
	private void updateOkButton() {
		boolean enable = false;
		KeyCertInfo signature = null;
		KeyCertInfo encryption = null;

		switch (mode) {
		case 0:
			signature = (KeyCertInfo) primaryCombo.getSelectedItem();
			encryption = (KeyCertInfo) secondaryCombo.getSelectedItem();

			enable = repository.canSign(signature);
			enable = enable ? repository.canVerify(encryption) : false;

			enable = enable ? CertificateValidator.isValid(signature) : false;
			enable = enable ? CertificateValidator.isValid(encryption) : false;

			if (SigningOptions.useKeyStore()) {
				enable = enable ? repository.canExport(signature) : false;
				enable = enable ? repository.canExport(encryption) : false;
			}
			break;
		case 2:
			encryption = (KeyCertInfo) secondaryCombo.getSelectedItem();

			enable = repository.canVerify(encryption);
			enable = enable ? CertificateValidator.isValid(encryption) : false;
			if (SigningOptions.useKeyStore()) {
				enable = enable ? repository.canExport(encryption) : false;
			}
			break;
		case 1:
			signature = (KeyCertInfo) primaryCombo.getSelectedItem();

			enable = repository.canSign(signature);
			enable = enable ? CertificateValidator.isValid(signature) : false;
			if (SigningOptions.useKeyStore()) {
				enable = enable ? repository.canExport(signature) : false;
			}
			break;

		}

		okButton.setEnabled(enable);
	}

	/**
	 * Keeps asking for a PIN until unLock succeeds or the PIN dialog returns null. After each
	 * attempt the combos are rebuilt, and the saved index lets the rebuild select the same row
	 * again.
	 */
	private void unlockPrimary(ActionEvent evnt) {
		KeyCertInfo info = (KeyCertInfo) primaryCombo.getSelectedItem();
		savedPrimaryIndex = primaryCombo.getSelectedIndex();

		if (info != null) {
			boolean ok = false;
			do {
				PinDialog pinDialog = DialogFactory.createCertDialogWithText(owner, info, strings3[2], strings3[6], false, true);
				pinDialog.setVisible(true);
				char[] pin = pinDialog.getPassword();
				if (pin != null) {
					ok = info.unLock(pin);
					refreshCombos((ItemEvent) null);
				} else
					ok = true;
			} while (!ok);
		}
	}

	/**
	 * Same loop as unlockPrimary for the secondary combo, with its own prompt texts.
	 */
	private void unlockSecondary(ActionEvent evnt) {
		KeyCertInfo info = (KeyCertInfo) secondaryCombo.getSelectedItem();
		savedSecondaryIndex = secondaryCombo.getSelectedIndex();

		if (info != null) {
			boolean ok = false;
			do {
				PinDialog pinDialog = DialogFactory.createCertDialogWithText(owner, info, strings3[8], strings3[1], false, true);
				pinDialog.setVisible(true);
				char[] pin = pinDialog.getPassword();
				if (pin != null) {
					ok = info.unLock(pin);
					refreshCombos((ItemEvent) null);
				} else
					ok = true;
			} while (!ok);
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Returns null both when nothing was chosen and when the chosen entry's type is
	 * NON_DETERMINED.
	 */
	public KeyCertInfo getSelectedCertificate() {
		if ((null == selectedCertificate)
				|| (selectedCertificate.getCertificateType() == SupportedCertificateType.NON_DETERMINED)) {
			return null;
		}

		return selectedCertificate;
	}

	/**
	 * Same null-and-type filter as getSelectedCertificate, applied to the accepted entry.
	 */
	public KeyCertInfo getAcceptedCertificate() {
		if ((null == acceptedCertificate)
				|| (acceptedCertificate.getCertificateType() == SupportedCertificateType.NON_DETERMINED)) {
			return null;
		}

		return acceptedCertificate;
	}

	/**
	 * invokeAndWait blocks the calling thread until ErrorDialogTask has run on the event thread.
	 * Any exception it throws is logged as SEVERE, or dropped when no logger was given.
	 */
	private void logError(String message) {
		try {
			javax.swing.SwingUtilities.invokeAndWait(new ErrorDialogTask(this, message));
		} catch (Exception ex) {
			if (logger != null)
				logger.log(Level.SEVERE, MessageManager.getMessage(strings3[4]), ex);
		}
	}

	/**
	 * Static, so one array is shared by every instance through setContext and getContext; the
	 * static initializer sets it to null.
	 */
	private static BaseDialog[] context;
	/**
	 * Filled once by the static initializer and indexed by every text and font lookup in this
	 * class.
	 */
	private static final String[] strings3;
	
	public static void setContext(BaseDialog[] value) { context = value; }
	public static BaseDialog[] getContext() { return context; }

	private JButton okButton;
	private JPanel buttonPanel;
	private JButton cancelButton;
	private JButton primaryActionButton;
	private JComboBox primaryCombo;
	private JLabel primaryIconLabel;
	private JLabel primaryInfoLabel;
	private JPanel primaryPanel;
	private JScrollPane primaryScroll;
	private JButton secondaryActionButton;
	private JComboBox secondaryCombo;
	private JLabel secondaryIconLabel;
	private JLabel secondaryInfoLabel;
	private JPanel secondaryPanel;
	private JScrollPane secondaryScroll;
	private JPanel optionsPanel;
	private JCheckBox defaultCheckBox;
	private JButton reloadButton;
	private JButton primaryLockButton;
	private JButton secondaryLockButton;
	private JButton optionsButton;
	
	// Decodes the dialog texts: each block holds length-prefixed portions XOR-ed with a per-block key
	static
	{
		// Sized 27 because 26 is the highest index the class reads.
		String[] decoded = new String[27];
		int count = 0;

		// Resets the shared context when the class loads.
		setContext(null);

		String value = "";
		int valueLength = "".length();

		// Length of the first portion; each later length is read from the character stored right
		// after the previous portion.
		char limit = 7;

		int strCounter = -1;

		// Per-block value mixed into every character's key; it changes when the second block
		// starts.
		int nullify = 20;

		boolean secondBlock = false;

		// These seven values form a key that repeats every seven characters within a portion,
		// chosen by i % 7.
		char xorVal1 = 27;

		char xorVal2 = 111;

		char xorVal3 = 11;

		char xorVal4 = 107;

		char xorVal5 = 37;

		char xorVal6 = 18;

		char xorVal7 = 101;

		while (true)
		{
			strCounter++;
			// The pre-increment at the top of the loop steps past the length character, so each
			// substring starts at the first character of a portion.
			String strPortion = value.substring(strCounter, strCounter + limit);
			char[] charArray = strPortion.toCharArray();
			int i = 0;

			do
			{
				// Each character is XOR-ed with the block value and the key for its position, so
				// the same position always uses the same key value within one block.
				charArray[i] ^= nullify ^ 
					(i % 7 == 0 ? xorVal1 : (i % 7 == 1 ? xorVal2 : (i % 7 == 2 ? xorVal3 : 
					(i % 7 == 3 ? xorVal4 : (i % 7 == 4 ? xorVal5 : (i % 7 == 5 ? xorVal6 : xorVal7))))));
				i++;
			}
			while (i < charArray.length);
			
			// Interning makes equal decoded texts share one String instance.
			decoded[count++] = (new String(charArray)).intern();

			// Moves strCounter onto the length character that follows the portion just decoded.
			strCounter += limit;
			if (strCounter < valueLength)
			{
				limit = value.charAt(strCounter);
				continue;
			}

			// The loop stops after the second block runs out; the first time, it switches blocks
			// instead.
			if (secondBlock)
			{
				break;
			}

			// Starts the second block with a first portion length of 6, a block value of 125, and
			// the read position reset before the first character.
			value = "";
			valueLength = "".length();
			limit = 6;
			strCounter = -1;
			nullify = 125;
			secondBlock = true;
		}

		// The assignment comes after the loop, which is the only place the final static field gets
		// its value.
		strings3 = decoded;
	} 

}

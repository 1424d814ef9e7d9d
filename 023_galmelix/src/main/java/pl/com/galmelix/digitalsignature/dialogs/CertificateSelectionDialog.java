package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.audit.AuditEvent;
import pl.com.galmelix.audit.AuditLog;
import pl.com.galmelix.common.platform.PlatformCheck;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderEntry;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.SettingsLoader;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.validation.CertificateValidator;
import pl.com.galmelix.xml.XmlException;

/**
 * A unified dialog for certificate and provider selection tasks.
 *
 * @see KeyCertInfo
 */
public class CertificateSelectionDialog extends BaseDialog implements CertificateSelectionHandler {

	private static final long serialVersionUID = -6224563989579646516L;
	
	private int mode = -1;
	
	private CertificateChecker certProvider = null;
	private boolean pending;
	private WaitDialog signingTask;
	private MessageDialog progressListener;
	private KeyCertInfo signingCertificate;
	private KeyCertInfo encryptionCertificate;
	private int signingIndex;
	private int encryptionIndex;
	
	private Logger logger;
	
	private boolean cancelled;
	JDialog owner;
	
	
	/**
	 * @param owner the parent dialog for this window. This value can be null if no 
	 * 				owner can be specified.
	 * @param modal if true this dialog will be shown as a modal.
	 * @param mode if two, this dialog will be configured to display only encryption certificates.
	 * 			   If one, then this dialog will display only signing certificate. If zero, then
	 * 			   this dialog will display all certificates.
	 * @param logger if the logger is not a null value, then this dialog will write information 
	 * 				 about possible problems with certificates to be given logger.
	 */
	public CertificateSelectionDialog(JDialog owner, boolean modal, int mode, 
			CertificateChecker certProvider, Logger logger) {
		super(owner, modal);
		BaseDialog[] guard = getSharedState();
		this.signingCertificate = null;
		this.encryptionCertificate = null;
		this.signingIndex = 0;
		this.encryptionIndex = 0;
		this.owner = null;
		this.certProvider = null;
		this.cancelled = false;
		this.signingTask = null;
		this.pending = false;
		this.refreshing = false;
		this.progressListener = null;
		this.logger = null;
		
		this.owner = owner;
		this.mode = mode;
		this.certProvider = certProvider;
		this.logger = logger;
		
		initComponents();
		signingInfoLabel.setText(null);
		signingIconLabel.setIcon(null);
		signingIconLabel.setToolTipText(null);
		signingViewButton.setEnabled(false);
		encryptionInfoLabel.setText(null);
		encryptionIconLabel.setIcon(null);
		encryptionIconLabel.setToolTipText(null);
		encryptionViewButton.setEnabled(false);
		
		initDialog();
		
		if (guard != null) {
			
			alignTo(owner);
			if (mode != 0) {
				//only one panel is shown, shrink by the height of a panel
				this.setSize(this.getWidth(), this.getHeight() - signingPanel.getHeight());
				this.setTitle(MessageManager.getMessage(messageKeys[2]));
			} else {
				this.setTitle(MessageManager.getMessage(messageKeys[18]));
			}
		} else {
			
			this.setTitle(MessageManager.getMessage(messageKeys[18]));
		}

		//decorate combo boxes
		CertificateListRenderer renderer = new CertificateListRenderer();
		signingCombo.setRenderer(renderer);
		encryptionCombo.setRenderer(renderer);
		
		int signingHiddenMode = 1;
		if (guard != null) {
			//hide encryption panel (signing certificates only)
			if (mode == 1) {
				
				encryptionPanel.setVisible(false);
				getRootPane().setDefaultButton(okButton);
				return;
			}
			signingHiddenMode = 2;
		}
		
		//hide signing panel (encryption certificates only)
		if (mode == signingHiddenMode) {
			
			signingPanel.setVisible(false);
		}
		
		getRootPane().setDefaultButton(okButton);
	}
	
	/**
	 * This method is called from within the constructor to 
	 * initialize the form.
	 */
	private void initComponents() {

		signingPanel = new JPanel();
		signingCombo = new JComboBox();
		signingIconLabel = new JLabel();
		signingViewButton = new JButton();
		signingScroll = new JScrollPane();
		signingInfoLabel = new JLabel();
		unlockSigningButton = new JButton();
		encryptionPanel = new JPanel();
		encryptionCombo = new JComboBox();
		encryptionIconLabel = new JLabel();
		encryptionViewButton = new JButton();
		encryptionScroll = new JScrollPane();
		encryptionInfoLabel = new JLabel();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		bottomPanel = new JPanel();
		autoSignCheck = new JCheckBox();
		refreshButton = new JButton();
		unlockSigningButton = new JButton();
		unlockEncryptionButton = new JButton();
		viewButton = new JButton();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(MessageManager.getMessage(messageKeys[4]));
		setResizable(false);
		addWindowListener(new CloseWindowListener(this));

		signingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, MessageManager.getMessage(messageKeys[10]), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 
				javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(messageKeys[25], 0, 11)));
		signingCombo.setFont(new java.awt.Font(messageKeys[22], 0, 11));
		signingCombo.addItemListener(new SigningComboListener(this));

		signingViewButton.setFont(new java.awt.Font(messageKeys[22], 0, 10));
		signingViewButton.setText(MessageManager.getMessage(messageKeys[8]));
		signingViewButton.addActionListener(new SigningViewListener(this));

		signingInfoLabel.setFont(new java.awt.Font(messageKeys[22], 0, 11));
		signingInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		signingScroll.setViewportView(signingInfoLabel);

		unlockSigningButton.setFont(new java.awt.Font(messageKeys[22], 0, 10));
		unlockSigningButton.setText(messageKeys[20]);
		unlockSigningButton.addActionListener(new UnlockSigningListener(this));

		GroupLayout layout = new GroupLayout(signingPanel);
		signingPanel.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, signingScroll, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
								.add(GroupLayout.TRAILING, signingCombo, 0, 588, Short.MAX_VALUE)
								.add(layout.createSequentialGroup()
										.add(signingIconLabel)
										.add(unlockSigningButton)
										.addPreferredGap(LayoutStyle.RELATED, 507, Short.MAX_VALUE)
										.add(signingViewButton)))
										.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(signingCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(signingScroll, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(signingIconLabel)
								.add(signingViewButton)
								.add(unlockSigningButton)))
				);

		encryptionPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(messageKeys[13]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
				new java.awt.Font(messageKeys[22], 0, 11)));
		encryptionCombo.setFont(new java.awt.Font(messageKeys[22], 0, 11));
		encryptionCombo.addItemListener(new EncryptionComboListener(this));

		encryptionViewButton.setFont(new java.awt.Font(messageKeys[22], 0, 10));
		encryptionViewButton.setText(MessageManager.getMessage(messageKeys[11]));
		encryptionViewButton.addActionListener(new EncryptionViewListener(this));

		encryptionInfoLabel.setFont(new java.awt.Font(messageKeys[22], 0, 11));
		encryptionInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		encryptionScroll.setViewportView(encryptionInfoLabel);

		unlockEncryptionButton.setFont(new java.awt.Font(messageKeys[22], 0, 10));
		unlockEncryptionButton.setText(messageKeys[21]);
		unlockEncryptionButton.addActionListener(new UnlockEncryptionListener(this));

		GroupLayout encryptionPanelLayout = new GroupLayout(encryptionPanel);
		encryptionPanel.setLayout(encryptionPanelLayout);
		encryptionPanelLayout.setHorizontalGroup(
				encryptionPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, encryptionPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(encryptionPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, encryptionScroll, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
								.add(encryptionCombo, 0, 588, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, encryptionPanelLayout.createSequentialGroup()
										.add(encryptionIconLabel)
										.add(unlockEncryptionButton)
										.addPreferredGap(LayoutStyle.RELATED, 507, Short.MAX_VALUE)
										.add(encryptionViewButton)))
										.addContainerGap())
				);
		encryptionPanelLayout.setVerticalGroup(
				encryptionPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(encryptionPanelLayout.createSequentialGroup()
						.add(encryptionCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(encryptionScroll, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(encryptionPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(encryptionIconLabel)
								.add(unlockEncryptionButton)
								.add(encryptionViewButton)))
				);

		okButton.setFont(new java.awt.Font(messageKeys[22], 0, 11));
		okButton.setText(MessageManager.getMessage(messageKeys[0]));
		okButton.setEnabled(false);
		okButton.addActionListener(new OkListener(this));
		buttonPanel.add(okButton);

		cancelButton.setFont(new java.awt.Font(messageKeys[22], 0, 11));
		cancelButton.setText(MessageManager.getMessage(messageKeys[23]));
		cancelButton.setPreferredSize(new Dimension(75, 23));
		cancelButton.addActionListener(new CancelListener(this));
		buttonPanel.add(cancelButton);


		autoSignCheck.setFont(new java.awt.Font(messageKeys[22], 0, 11));
		autoSignCheck.setSelected(true);
		autoSignCheck.setText(messageKeys[16] + MessageManager.getMessage(messageKeys[3]) + messageKeys[17]);
		autoSignCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		autoSignCheck.setHorizontalAlignment(SwingConstants.LEFT);
		autoSignCheck.setMargin(new Insets(0, 0, 0, 0));
		autoSignCheck.setVerticalAlignment(SwingConstants.TOP);
		autoSignCheck.setVerticalTextPosition(SwingConstants.TOP);
		autoSignCheck.addItemListener(new AutoSignListener(this));

		refreshButton.setFont(new java.awt.Font(messageKeys[22], 0, 11));
		refreshButton.setText(MessageManager.getMessage(messageKeys[15]));
		refreshButton.addActionListener(new RefreshListener(this));

		viewButton.setFont(new java.awt.Font(messageKeys[22], 0, 11));
		viewButton.setText(MessageManager.getMessage(messageKeys[1]));
		viewButton.addActionListener(new ViewListener(this));

		GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);
		bottomPanelLayout.setHorizontalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, bottomPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(autoSignCheck, GroupLayout.PREFERRED_SIZE, 257, GroupLayout.PREFERRED_SIZE)
						.add(166, 166, 166)
						.add(bottomPanelLayout.createParallelGroup()
								.add(refreshButton)
								.add(viewButton))
								.addContainerGap()));
		bottomPanelLayout.setVerticalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(bottomPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(refreshButton)
								.add(autoSignCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.add(viewButton)
								.addContainerGap()));

		GroupLayout layout2 = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout2);
		layout2.setHorizontalGroup(layout2.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, layout2.createSequentialGroup()
						.addContainerGap()
						.add(layout2.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, signingPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, encryptionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, 624, Short.MAX_VALUE))
								.addContainerGap()));
		layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.LEADING)
				.add(layout2.createSequentialGroup()
						.addContainerGap()
						.add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(signingPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(encryptionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(33, Short.MAX_VALUE)));

		pack();
	}
	
	private void showEncryptionCertificate(ActionEvent evt) {

		KeyCertInfo cert = (KeyCertInfo) encryptionCombo.getSelectedItem();
		DialogUtils.showCertificate(owner, cert);
	}

	private void showSigningCertificate(ActionEvent evt) {

		KeyCertInfo cert = (KeyCertInfo) signingCombo.getSelectedItem();
		DialogUtils.showCertificate(owner, cert);
	}

	private boolean refreshing = false;

	private void refreshCertificates(ActionEvent evt) {

		refreshButton.setEnabled(false);
		new RefreshThread(this, refreshing).start();
		refreshing = false;
	}

	private void openCertificateSetup(ActionEvent evt) {

		BaseDialog[] guard = getSharedState();
		refreshing = true;
		List<ProviderEntry> loadedCerts = loadCertificateList();
		if (guard == null || loadedCerts != null) {
			if (!loadedCerts.isEmpty()) {

				CertificateSelectionPanel selection = new CertificateSelectionPanel(
						CertificateSelectionDialog.this, true, loadedCerts);
				if (guard != null) {
					selection.setVisible(true);
					selection.dispose();
					refreshCertificates(null);
				} else {
					selection.dispose();
					refreshCertificates(null);
				}
				if (guard != null) {
					refreshing = false;
					return;
				}
			}
		}

		Settings sett = Settings.getInstance();
		if (guard == null) {
			return;
		}
		if (sett != null) {

			ProviderDialog providerSetup = new ProviderDialog(
					CertificateSelectionDialog.this, true, sett.getSigning().getProviderConfiguration());
			if (providerSetup != null) {

				providerSetup.setVisible(true);
				providerSetup.dispose();
				refreshCertificates(null);
			}
		}
		refreshing = false;
	}

	private List<ProviderEntry> loadCertificateList() {

		List<ProviderEntry> ret = null;
		try {

			ret = SettingsLoader.loadProviderEntries();

		} catch (UnsupportedEncodingException ex) {

			ex.printStackTrace();

		} catch (TransportException ex) {

			ex.printStackTrace();

		} catch (XmlException ex) {

			ex.printStackTrace();
		}
		return ret;
	}

	private void onWindowClosing(WindowEvent evt) {

		refreshCertificates(null);
	}

	private void reloadCombos(ItemEvent evt) {

		BaseDialog[] guard = getSharedState();
		if (guard == null || !pending)
			return;

		if (autoSignCheck.isSelected()) {

			if (mode == 0 || mode == 1) {

				DefaultComboBoxModel model = new DefaultComboBoxModel();
				KeyCertInfo[] certs = certProvider.getSigningCertificates(true, null);
				for (int i = 0; i < certs.length; i++)
					model.addElement(certs[i]);
				signingCombo.setModel(model);
				updateSigningInfo(null);
		   }

		   if (mode == 0 || mode == 2) {

				DefaultComboBoxModel model = new DefaultComboBoxModel();
				KeyCertInfo[] certs = certProvider.getEncryptionCertificates(true, null);
				for (int i = 0; i < certs.length; i++)
					model.addElement(certs[i]);
				encryptionCombo.setModel(model);
				updateEncryptionInfo(null);
		   }
		}
		else {

			certProvider.getSigningCertificates(true, null);
			certProvider.getEncryptionCertificates(true, null);

			if (mode == 0 || mode == 1) {

				DefaultComboBoxModel model = new DefaultComboBoxModel();
				KeyCertInfo[] certs = certProvider.getSigningCertificates(false, null);
				for (int i = 0; i < certs.length; i++)
					model.addElement(certs[i]);
				signingCombo.setModel(model);
				if (signingCombo.getItemCount() > 0) {
					if (signingIndex < signingCombo.getItemCount()) {
						signingCombo.setSelectedIndex(signingIndex);
						updateSigningInfo(null);
					}
				}
			}
			if (mode == 0 || mode == 2) {

				DefaultComboBoxModel model = new DefaultComboBoxModel();
				KeyCertInfo[] certs = certProvider.getEncryptionCertificates(false, null);
				for (int i = 0; i < certs.length; i++)
					model.addElement(certs[i]);
				encryptionCombo.setModel(model);
				if (encryptionCombo.getItemCount() > 0) {
					if (encryptionIndex < encryptionCombo.getItemCount()) {
						encryptionCombo.setSelectedIndex(encryptionIndex);
						updateEncryptionInfo(null);
					}
				}
			}
		}
	}

	private void updateEncryptionInfo(ItemEvent evt) {

		BaseDialog[] guard = getSharedState();
		KeyCertInfo cert = (KeyCertInfo) encryptionCombo.getSelectedItem();

		if (guard != null) {
			if (cert != null) {

				if (cert.isLocked()) {

					encryptionIconLabel.setIcon(CertificateDisplay.getIcon(32));
					encryptionInfoLabel.setText(CertificateDisplay.buildCertTable(cert, 560));
					encryptionIconLabel.setToolTipText(CertificateDisplay.getDefaultTitle());
					encryptionViewButton.setEnabled(false);
					encryptionIconLabel.setText("");
					unlockEncryptionButton.setVisible(true);
					updateOkButton();
					return;
				}
				encryptionInfoLabel.setText(CertificateDisplay.buildCertTable(cert, 560));
				encryptionIconLabel.setIcon(CertificateDisplay.getCertificateIcon(
						cert.getCertificateType(), 32));

				boolean what = CertificateValidator.isValid(cert);
				if (!what) {

					encryptionIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
					encryptionIconLabel.setForeground(Color.RED);
					encryptionIconLabel.setText(MessageManager.getMessage(messageKeys[26]));
				}
				else {
					what = PlatformCheck.isCertificateFilterEnabled();
					if (what) {

						what = certProvider.isAllowed(cert);
						if (!what) {

							encryptionIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
							encryptionIconLabel.setForeground(Color.RED);
							encryptionIconLabel.setText(MessageManager.getMessage(messageKeys[7]));
						}
						else encryptionIconLabel.setText("");
					}
					else encryptionIconLabel.setText("");
				}
				encryptionIconLabel.setToolTipText(CertificateDisplay.getTypeLabel(cert.getCertificateType()));
				encryptionViewButton.setEnabled(true);
				unlockEncryptionButton.setVisible(false);
				updateOkButton();
				return;
			}

			encryptionInfoLabel.setText(null);
			encryptionIconLabel.setIcon(null);
			encryptionIconLabel.setToolTipText(null);
			encryptionViewButton.setEnabled(false);
		}
		unlockEncryptionButton.setVisible(false);
		updateOkButton();
	}

	private void cancel(ActionEvent evt) {

		cancelled = true;
		signingCertificate = null;
		encryptionCertificate = null;
		AuditLog.log(Level.INFO, AuditEvent.CERTIFICATE_SET_CANCEL);
		dispose();
	}

	private void updateSigningInfo(ItemEvent evt) {

		BaseDialog[] guard = getSharedState();
		KeyCertInfo cert = (KeyCertInfo) signingCombo.getSelectedItem();

		if (guard != null) {
			if (cert != null) {

				if (cert.isLocked()) {

					signingIconLabel.setIcon(CertificateDisplay.getIcon(32));
					signingInfoLabel.setText(CertificateDisplay.buildCertTable(cert, 560));
					signingIconLabel.setToolTipText(CertificateDisplay.getDefaultTitle());
					signingViewButton.setEnabled(false);
					signingIconLabel.setText("");
					unlockSigningButton.setVisible(true);
					updateOkButton();
					return;
				}
				signingInfoLabel.setText(CertificateDisplay.buildCertTable(cert, 560));
				signingIconLabel.setIcon(CertificateDisplay.getCertificateIcon(
					cert.getCertificateType(), 32));

				boolean what = CertificateValidator.isValid(cert);
				if (!what) {

					signingIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
					signingIconLabel.setForeground(Color.RED);
					signingIconLabel.setText(MessageManager.getMessage(messageKeys[24]));
				}
				else {
					what = PlatformCheck.isCertificateFilterEnabled();
					if (what) {

						what = certProvider.isAllowed(cert);
						if (!what) {

							signingIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
							signingIconLabel.setForeground(Color.RED);
							signingIconLabel.setText(MessageManager.getMessage(messageKeys[6]));
						}
						else signingIconLabel.setText("");
					}
					else signingIconLabel.setText("");
				}
				signingIconLabel.setToolTipText(CertificateDisplay.getTypeLabel(cert.getCertificateType()));
				signingViewButton.setEnabled(true);
				unlockSigningButton.setVisible(false);
				updateOkButton();
				return;
			}

			signingInfoLabel.setText(null);
			signingIconLabel.setIcon(null);
			signingIconLabel.setToolTipText(null);
			signingViewButton.setEnabled(false);
		}
		unlockSigningButton.setVisible(false);
		updateOkButton();
	}

	private void confirmSelection(ActionEvent evt) {

		BaseDialog[] guard = getSharedState();
		signingCertificate = (KeyCertInfo) signingCombo.getSelectedItem();
		if (guard != null) {
			if (PlatformCheck.isSingleCertificateMode()) {
				encryptionCertificate = signingCertificate;
				dispose();
				return;
			}
			if (encryptionCombo.isEnabled())
				encryptionCertificate = (KeyCertInfo) encryptionCombo.getSelectedItem();
		}
		else if (PlatformCheck.isSingleCertificateMode()) {
			encryptionCertificate = (KeyCertInfo) encryptionCombo.getSelectedItem();
		}
		dispose();
	}

	private void updateOkButton() {

		boolean enabled = false;
		BaseDialog[] guard = getSharedState();

		if (guard != null) {
			switch (mode) {
				case 0: {

					KeyCertInfo signing = (KeyCertInfo) signingCombo.getSelectedItem();
					KeyCertInfo encryption = (KeyCertInfo) encryptionCombo.getSelectedItem();

					enabled = certProvider.isSigningCertificate(signing)
							&& certProvider.isEncryptionCertificate(encryption);
					enabled = enabled && CertificateValidator.isValid(signing)
							&& CertificateValidator.isValid(encryption);
					if (PlatformCheck.isCertificateFilterEnabled()) {
						enabled = enabled && certProvider.isAllowed(signing)
								&& certProvider.isAllowed(encryption);
					}
					break;
				}

				case 1: {

					KeyCertInfo signing = (KeyCertInfo) signingCombo.getSelectedItem();

					enabled = certProvider.isSigningCertificate(signing)
							&& CertificateValidator.isValid(signing);
					if (PlatformCheck.isCertificateFilterEnabled()) {
						enabled = enabled && certProvider.isAllowed(signing);
					}
					break;
				}

				case 2: {

					KeyCertInfo encryption = (KeyCertInfo) encryptionCombo.getSelectedItem();

					enabled = certProvider.isEncryptionCertificate(encryption)
							&& CertificateValidator.isValid(encryption);
					if (PlatformCheck.isCertificateFilterEnabled()) {
						enabled = enabled && certProvider.isAllowed(encryption);
					}
					break;
				}
			}
		}
		okButton.setEnabled(enabled);
	}

	private void unlockSigningKey(ActionEvent evt) {

		KeyCertInfo cert = (KeyCertInfo) signingCombo.getSelectedItem();
		BaseDialog[] guard = getSharedState();
		signingIndex = signingCombo.getSelectedIndex();
		if (cert != null) {

			boolean unlocked;
			do {

				PinDialog pinDialog = DialogUtils.createPinDialog(owner, cert, messageKeys[9],
							messageKeys[5], false, true);
				pinDialog.setVisible(true);
				char[] pinCode = pinDialog.getPin();

				if (pinCode != null) {

					unlocked = cert.unLock(pinCode);
					reloadCombos(null);
					if (guard != null)
						continue;
				}
				unlocked = true;
			} while (!unlocked);
		}
	}

	private void unlockEncryptionKey(ActionEvent evt) {

		BaseDialog[] guard = getSharedState();
		KeyCertInfo cert = (KeyCertInfo) encryptionCombo.getSelectedItem();
		encryptionIndex = encryptionCombo.getSelectedIndex();
		if (cert != null) {

			boolean unlocked;
			do {

				PinDialog pinDialog = DialogUtils.createPinDialog(owner, cert, messageKeys[14],
						messageKeys[19], false, true);
				pinDialog.setVisible(true);
				char[] pinCode = pinDialog.getPin();

				if (pinCode != null) {

					unlocked = cert.unLock(pinCode);
					reloadCombos(null);
					if (guard != null)
						continue;
				}
				unlocked = true;
			} while (!unlocked);
		}
	}

	public boolean isCancelled() {

		return cancelled;
	}
	//getters

	public KeyCertInfo getSigningCertificate() {

		if (getSharedState() == null)
			return signingCertificate;
		return (signingCertificate == null) ? null
				: (signingCertificate.getCertificateType() == SupportedCertificateType.NON_DETERMINED) ? null
						: signingCertificate;
	}

	public KeyCertInfo getEncryptionCertificate() {

		if (getSharedState() == null)
			return encryptionCertificate;
		return (encryptionCertificate == null) ? null
			: (encryptionCertificate.getCertificateType() == SupportedCertificateType.NON_DETERMINED) ? null
				: encryptionCertificate;
	}

	private JButton unlockEncryptionButton;

   private JButton encryptionViewButton;

	private JButton okButton;

	// <editor-fold defaultstate="uncollapsed" desc=" Variables declaration ">
	private JPanel buttonPanel;
	private JPanel bottomPanel;
	private JButton cancelButton;
	private JPanel signingPanel;
	private JComboBox signingCombo;
	private JLabel signingIconLabel;
	private JButton signingViewButton;
	private JScrollPane signingScroll;
	private JPanel encryptionPanel;
	private JComboBox encryptionCombo;
	private JLabel encryptionIconLabel;
	private JScrollPane encryptionScroll;
	private JCheckBox autoSignCheck;
	private JButton refreshButton;
	private JButton unlockSigningButton;
	private JButton viewButton;
	private JLabel signingInfoLabel;
	private JLabel encryptionInfoLabel;
	// </editor-fold>

	private void showError(String message) {

		BaseDialog[] guard = getSharedState();
		try {

			SwingUtilities.invokeAndWait(new SwingInvokeTask(this,
					message
			));
		} catch (Exception ex) {

			if (guard != null && logger == null)
				return;
			logger.log(Level.SEVERE, MessageManager.getMessage(messageKeys[12]), ex);
		}
	}

	// Accessors for the listener and task classes of this package

	static void handleWindowClosing(CertificateSelectionDialog dialog, WindowEvent evt) {
		dialog.onWindowClosing(evt);
	}

	static boolean setCancelled(CertificateSelectionDialog dialog, boolean cancelled) {
		dialog.cancelled = cancelled;
		return cancelled;
	}

	static void handleSigningSelection(CertificateSelectionDialog dialog, ItemEvent evt) {
		dialog.updateSigningInfo(evt);
	}

	static void handleSigningView(CertificateSelectionDialog dialog, ActionEvent evt) {
		dialog.showSigningCertificate(evt);
	}

	static void handleUnlockSigning(CertificateSelectionDialog dialog, ActionEvent evt) {
		dialog.unlockSigningKey(evt);
	}

	static void handleEncryptionSelection(CertificateSelectionDialog dialog, ItemEvent evt) {
		dialog.updateEncryptionInfo(evt);
	}

	static void handleEncryptionView(CertificateSelectionDialog dialog, ActionEvent evt) {
		dialog.showEncryptionCertificate(evt);
	}

	static void handleUnlockEncryption(CertificateSelectionDialog dialog, ActionEvent evt) {
		dialog.unlockEncryptionKey(evt);
	}

	static void handleOk(CertificateSelectionDialog dialog, ActionEvent evt) {
		dialog.confirmSelection(evt);
	}

	static void handleCancel(CertificateSelectionDialog dialog, ActionEvent evt) {
		dialog.cancel(evt);
	}

	static void handleAutoSignChange(CertificateSelectionDialog dialog, ItemEvent evt) {
		dialog.reloadCombos(evt);
	}

	static boolean setRefreshing(CertificateSelectionDialog dialog, boolean refreshing) {
		dialog.refreshing = refreshing;
		return refreshing;
	}

	static void handleRefresh(CertificateSelectionDialog dialog, ActionEvent evt) {
		dialog.refreshCertificates(evt);
	}

	static void handleView(CertificateSelectionDialog dialog, ActionEvent evt) {
		dialog.openCertificateSetup(evt);
	}

	static boolean setPending(CertificateSelectionDialog dialog, boolean pending) {
		dialog.pending = pending;
		return pending;
	}

	static WaitDialog setSigningTask(CertificateSelectionDialog dialog, WaitDialog signingTask) {
		dialog.signingTask = signingTask;
		return signingTask;
	}

	static WaitDialog getSigningTask(CertificateSelectionDialog dialog) {
		return dialog.signingTask;
	}

	static boolean isPending(CertificateSelectionDialog dialog) {
		return dialog.pending;
	}

	static CertificateChecker getCertProvider(CertificateSelectionDialog dialog) {
		return dialog.certProvider;
	}

	static MessageDialog setProgressListener(CertificateSelectionDialog dialog, MessageDialog progressListener) {
		dialog.progressListener = progressListener;
		return progressListener;
	}

	static MessageDialog getProgressListener(CertificateSelectionDialog dialog) {
		return dialog.progressListener;
	}

	static Logger getLogger(CertificateSelectionDialog dialog) {
		return dialog.logger;
	}

	static void reportError(CertificateSelectionDialog dialog, String message) {
		dialog.showError(message);
	}

	static JButton getRefreshButton(CertificateSelectionDialog dialog) {
		return dialog.refreshButton;
	}

	private static BaseDialog[] sharedState;

	private static final String[] messageKeys;

	public static void setSharedState(BaseDialog[] sharedState) {
		CertificateSelectionDialog.sharedState = sharedState;
	}

	public static BaseDialog[] getSharedState() {
		return sharedState;
	}

	static {
		String[] decoded = new String[27];
		int count = 0;
		// Length-prefixed XOR-encoded entries; the first entry's length is given separately
		String packed = "";
		int packedLength = "".length();
		char entryLength = '\u0006';
		int position = -1;
		int key = 83;
		boolean lastBlock = false;
		setSharedState(new BaseDialog[4]);
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + entryLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 44;
						break;
					case 1:
						mask = 41;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 45;
						break;
					case 4:
						mask = 30;
						break;
					case 5:
						mask = 50;
						break;
					default:
						mask = 106;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			position += entryLength;
			if (position < packedLength) {
				entryLength = packed.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = "".length();
			entryLength = '\u0005';
			position = -1;
			key = 99;
			lastBlock = true;
		}
		messageKeys = decoded;
	}

}

/*
 * Shows a Swing dialog where the user picks a KeyCertInfo entry from a combo box, reads its
 * details as HTML, and confirms or cancels. The constructor builds the layout in initComponents,
 * clears the placeholder icons and installs the cell renderer. The listener objects created there
 * receive this dialog and can reach its private handlers through the static dispatch methods. Each
 * change of selection runs onCertificateSelected, which fills the details pane and status label
 * from the lock state, the validity check, the verification setting and the CertificateChecker,
 * then refreshes the OK button. Once the dialog is disposed, callers read isCancelled and
 * getSelectedCertificate.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateHtml;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.system.environment.EnvironmentChecker;
import pl.com.galmelix.validation.CertificateValidator;

/**
 * Escape-key binding and centring come from the inherited bindEscapeKey and centerOn, which are
 * not defined in this class.
 */
public class CertificateChooserDialog extends EscapableDialog {

	private static final long serialVersionUID = -6224563989579646516L;

	private int selectedIndex = -1;
	/**
	 * The checker consulted in onCertificateSelected, and only there, when environment
	 * verification is enabled and the certificate is unlocked and valid.
	 */
	private CertificateChecker validator = null;
	private char[] pin = null;
	private  boolean autoSelect = false;
	private ConfirmDialog owner = null;
	/**
	 * Set by onOk to the combo's current item and cleared by onCancel; getSelectedCertificate
	 * filters it further before returning it.
	 */
	private  KeyCertInfo selectedCertificate = null;
	private int flags = 0;
	private int counter = 0;
	private Logger logger = null;
	/**
	 * Becomes true only in onCancel, so OK and closing from the title bar both leave it false.
	 */
	private  boolean cancelled = false;
	JDialog parentDialog =  null;
	private boolean closed = false;
	
	/**
	 * Text table filled by the static initializer; indices 0 to 12 are used, for message keys,
	 * font names, icon resource paths and button labels.
	 */
	private static final String[] texts;
	
	private JButton okButton;
	private JPanel buttonPanel;
	private JButton cancelButton;
	private JComboBox certificateCombo;
	private JLabel statusLabel;
	private JLabel detailsLabel;
	private JPanel certificatePanel;
	private JScrollPane detailsScroll;
	private JLabel lockLabel;
	private JPanel pinPanel;
	private JButton unlockButton;
	private JPanel spacerPanel;
	private JPasswordField passwordField;

	public CertificateChooserDialog(final JDialog parent, boolean modal, CertificateChecker certChecker, Logger logger) {
		super(parent, modal);
		parentDialog = parent;
		selectedIndex =selectedIndex;
		validator = certChecker; 
		this.logger = logger;
		// initComponents must run first, because every component field is still null until it
		// creates them.
		initComponents();
		// initComponents loads a status icon and a lock icon; they are removed here so that
		// nothing shows until a certificate is selected.
		detailsLabel.setText(null);
		statusLabel.setIcon(null);
		statusLabel.setToolTipText(null);
		lockLabel.setIcon(null);
		lockLabel.setToolTipText(null);
        bindEscapeKey();
        centerOn(parent);
        CertificateCellRenderer renderer = new CertificateCellRenderer();
        certificateCombo.setRenderer(renderer);
		// Makes Enter activate OK, but OK only works while updateOkButton has it enabled.
		getRootPane().setDefaultButton(okButton);
	}
	
	private void initComponents() {
		certificatePanel = new JPanel();
        certificateCombo = new JComboBox();
        statusLabel = new JLabel();
        detailsScroll = new JScrollPane();
        detailsLabel = new JLabel();
        pinPanel = new JPanel();
        lockLabel = new JLabel();
        passwordField = new JPasswordField();
        unlockButton = new JButton();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        spacerPanel = new JPanel();

        // Closing from the title bar just disposes the dialog, because onWindowClosing does
        // nothing; cancelled and selectedCertificate keep their current values.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(texts[4]);
        setResizable(false);
		addWindowListener(new WindowCloseHandler(this));
        
		certificatePanel.setBorder(

				BorderFactory.createTitledBorder(null, texts[9], TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font(texts[7], Font.PLAIN, 11)));
        certificateCombo.setFont(new Font(texts[2], Font.PLAIN, 11));
        // Selection changes are routed to onCertificateSelected through
        // dispatchCertificateSelected.
        certificateCombo.addItemListener(new CertificateSelectionListener(this));
        
        statusLabel.setIcon(new ImageIcon(this.getClass().getResource(texts[1])));
        detailsLabel.setFont(new Font(texts[2], Font.PLAIN, 11));
        detailsLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        detailsScroll.setViewportView(detailsLabel);
        GroupLayout certificatePanelLayout = new GroupLayout(certificatePanel);
        certificatePanel.setLayout(certificatePanelLayout);
        certificatePanelLayout.setHorizontalGroup(
            certificatePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(certificatePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(certificatePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, detailsScroll)
                    .add(GroupLayout.TRAILING, certificateCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(certificatePanelLayout.createSequentialGroup()
                        .add(statusLabel)
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        certificatePanelLayout.setVerticalGroup(
            certificatePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(certificatePanelLayout.createSequentialGroup()
                .add(certificateCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(detailsScroll, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(statusLabel))
        );
        pinPanel.setBorder(
        		BorderFactory.createTitledBorder(null, texts[11], TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font(texts[2], Font.PLAIN, 11)));
        lockLabel.setIcon(new ImageIcon(this.getClass().getResource(texts[6])));
        
        passwordField.setText(texts[10]);
        unlockButton.setText(texts[8]);
        GroupLayout pinPanelLayout = new GroupLayout(pinPanel);
        pinPanel.setLayout(pinPanelLayout);
        pinPanelLayout.setHorizontalGroup(
            pinPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pinPanelLayout.createSequentialGroup()
                .add(pinPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pinPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(lockLabel))
                    .add(pinPanelLayout.createSequentialGroup()
                        .add(247, 247, 247)
                        .add(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(pinPanelLayout.createSequentialGroup()
                        .add(265, 265, 265)
                        .add(unlockButton)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pinPanelLayout.setVerticalGroup(
            pinPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pinPanelLayout.createSequentialGroup()
                .add(19, 19, 19)
                .add(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(unlockButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 36, Short.MAX_VALUE)
                .add(lockLabel))
        );
        okButton.setFont(new Font(texts[2], Font.PLAIN, 11));
        okButton.setText(texts[3]);
        // OK starts disabled and is changed only by updateOkButton.
        okButton.setEnabled(false);
        okButton.addActionListener(new OkButtonListener(this));
        buttonPanel.add(okButton);

        cancelButton.setFont(new Font(texts[2], Font.PLAIN, 11));
        cancelButton.setText(texts[5]);
        cancelButton.setPreferredSize(new Dimension(75, 23));
        cancelButton.addActionListener(new CancelButtonListener(this));
        buttonPanel.add(cancelButton);

        GroupLayout spacerPanelLayout = new GroupLayout(spacerPanel);
        spacerPanel.setLayout(spacerPanelLayout);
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
                    .add(GroupLayout.LEADING, pinPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Stacks the spacer, certificate, PIN and button panels top to bottom, each at its
        // preferred height, with a 75-pixel preferred gap at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(spacerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(certificatePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pinPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(75, Short.MAX_VALUE))
        );

        // pack sizes the window from these preferred sizes before the constructor centres it.
        pack();
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
    }

	/**
	 * Marks the dialog cancelled, drops any earlier choice and logs the cancel event at INFO level
	 * before closing.
	 */
	private void onCancel(java.awt.event.ActionEvent evt) {
		cancelled = true;
		selectedCertificate = null;
        LogManager.logEvent(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
		dispose();
	}

	private void onCertificateSelected(java.awt.event.ItemEvent evt) {
		// The whole update depends on CertificateSelectionDialog.getMode(): when it is zero, only
		// the status tooltip is cleared.
		boolean included =   CertificateSelectionDialog.getMode() != 0  ;
		KeyCertInfo selected = (KeyCertInfo) certificateCombo.getSelectedItem();

		if (included) {
			if (selected != null) {
				// The variable locked is reused below to hold the validity result, then the
				// verification setting, then the acceptance result.
				boolean locked = selected.isLocked();
				if (included == true) {
					// For a locked entry the status shows the lock icon at size 32 and the default
					// tooltip, with the details table built at width 560; the method returns early
					// and skips the validity and acceptance checks.
					if (locked) {
						statusLabel.setIcon(CertificateHtml.loadIcon(32));
						detailsLabel.setText(CertificateHtml.buildKeyCertTable(selected, 560));
						statusLabel.setToolTipText(CertificateHtml.getDefaultTitle());
						statusLabel.setText("");
						if (included == true) {
							updateOkButton();
							return;
						}
					} else {
						detailsLabel.setText(CertificateHtml.buildKeyCertTable(selected, 560));
						statusLabel.setIcon(CertificateHtml.getSizedCertificateIcon(selected.getCertificateType(), 32));
						// From here on, false means CertificateValidator rejected the certificate.
						locked = CertificateValidator.isValid(selected);
					}
				} 
				// An invalid certificate gets a centred red message looked up through
				// MessageManager under texts[0]; alignment value 0 is SwingConstants.CENTER.
				if (included == false || locked == false) {
					statusLabel.setHorizontalAlignment(0);
					statusLabel.setForeground(Color.RED);
					statusLabel.setText(MessageManager.getMessage(texts[0]));
					if (included != true){
						statusLabel.setText("");
					}
					} else {
					if (included == true) {
						// Acceptance by the CertificateChecker is checked only when
						// EnvironmentChecker reports that verification is enabled; otherwise the
						// status text is simply cleared.
						locked = EnvironmentChecker.isVerificationEnabled();
					}
					if (included == true) {
						if (locked == true) {
							if (included == true) {
								locked = validator.isAccepted(selected);
							}
							if (locked == false) {
								statusLabel.setHorizontalAlignment(0);
								statusLabel.setForeground(Color.RED);
								// A valid certificate that the checker does not accept gets the
								// red message under texts[12].
								statusLabel.setText(MessageManager.getMessage(texts[12]));
								if (included != true) {
									statusLabel.setText("");
								}
							} else {
								statusLabel.setText("");
							}
						} else {
							statusLabel.setText("");
						}
					}
				}
				// The tooltip shows the certificate type, and this runs for unlocked entries
				// whether they are valid or not.
				statusLabel.setToolTipText(CertificateHtml.getCertificateTypeTooltip(selected.getCertificateType()));
				if (included != true) {
					detailsLabel.setText(null);
					statusLabel.setIcon(null);
					statusLabel.setToolTipText(null);
				}
			} else {
				// With no selection, for example an empty combo, the details, icon and tooltip are
				// all cleared.
				detailsLabel.setText(null);
				statusLabel.setIcon(null);
				statusLabel.setToolTipText(null);
			}
		} else {
			statusLabel.setToolTipText(null);
		}
		updateOkButton();
	}
	
	private void onOk(java.awt.event.ActionEvent evt) {
		// The item is taken directly from the combo, and cancelled stays false.
		selectedCertificate = (KeyCertInfo) certificateCombo.getSelectedItem();
		dispose();
	}
	
	private void updateOkButton()
	{
		// The selected item is read, but the enabled state is taken from isEnabled alone.
		KeyCertInfo selected = (KeyCertInfo) certificateCombo.getSelectedItem();
		boolean isEnabled = false;
		okButton.setEnabled(isEnabled);
	}

	public boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * When CertificateSelectionDialog.getStateFlag() is nonzero the stored selection is returned
	 * as is, possibly null. When it is zero, null is returned if nothing was chosen or if the
	 * chosen entry's getQualified() is null.
	 */
	public KeyCertInfo getSelectedCertificate() {
		
		boolean flag =  CertificateSelectionDialog.getStateFlag() != 0 ;
		KeyCertInfo cert = selectedCertificate;  
		if (!flag)
		{
			 if (cert == null) return null;
			 cert = selectedCertificate;
		}
		if (!flag)
		{
			if (cert.getQualified() == null) return null;
			cert = selectedCertificate;
		}
		return cert;
	}
	/**
	 * These static methods have package access, so code elsewhere in this package, such as the
	 * listener objects, can call the private handlers.
	 */
	static void dispatchOnOk(CertificateChooserDialog certificateChooserDialog,
			java.awt.event.ActionEvent evt) {
		certificateChooserDialog.onOk(evt);
	}

	static void dispatchOnCancel(CertificateChooserDialog certificateChooserDialog,
			java.awt.event.ActionEvent evt) {
		certificateChooserDialog.onCancel(evt);
	}

	static void dispatchCertificateSelected(CertificateChooserDialog certificateChooserDialog,
			java.awt.event.ItemEvent evt) {
		certificateChooserDialog.onCertificateSelected(evt);
	}
	
	static void dispatchWindowClosing(CertificateChooserDialog dialog, java.awt.event.WindowEvent evt) {
		dialog.onWindowClosing(evt);
	}
	
	// Decodes the dialog's text table from two length-prefixed chunk strings.
	static
	{
		// Thirteen slots, one for each string the two chunk sequences produce.
		String[] decoded = new String[13];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first chunk's length comes from this constant; each later length is read from the
		// data itself.
		char chunkLength = '\u0017';
		int position = -1;
		boolean lastPart = false;
		while (true)
		{
			// Steps past the length character that comes before each chunk; because position
			// starts at -1, the first chunk begins at index 0.
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask cycles with period 7 over the chunk's own index and restarts at 0 for
				// each chunk.
				switch (index % 7)
				{
				case 0:
					mask = 72;
					break;
				case 1:
					mask = 81;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 78;
					break;
				case 4:
					mask = 71;
					break;
				case 5:
					mask = 94;
					break;
				default:
					mask = 66;
					break;
				}
				// Each char is XORed with 30 XOR mask; applying the same XOR again restores the
				// original, so this one step both encodes and decodes.
				chars[index] = (char) (chars[index] ^ (30 ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal decoded strings share one instance.
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				// The character right after a chunk gives the next chunk's length.
				chunkLength = data.charAt(position);
				continue;
			}
			// Once the first sequence is used up, the loop resets to read the second, and after
			// the second it stops.
			if (lastPart)
			{
				break;
			}
			data = "";
			dataLength = "".length();
			// Starting length for the first chunk of the second sequence.
			chunkLength = '\u001f';
			position = -1;
			lastPart = true;
		}
		texts = decoded;
	}
}

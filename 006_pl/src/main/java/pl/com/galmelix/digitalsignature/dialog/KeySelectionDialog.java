/*
 * Shows a Swing dialog where the user picks a signing certificate, an encryption certificate or
 * both from a CertificateSource, and exposes the result through the KeySelectionResult getters.
 * The constructor builds the layout, then hides the panel the selection mode does not need.
 * updateSigningInfo and updateEncryptionInfo redraw a panel's certificate view and re-run
 * updateOkButton, which decides whether OK is enabled. The unlock methods repeat a PIN prompt and
 * repopulate the combos through refreshCombos, which does nothing until the filled flag is set
 * through setRunning. Package-level static methods give other classes access to private handlers
 * and to shared state such as filled, busy and the stored dialogs, and every UI string comes from
 * a table built once in the static initializer.
 */
package pl.com.galmelix.digitalsignature.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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

import pl.com.galmelix.config.SecurityChecks;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.dialogs.FileListDialog;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.LibraryEntry;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.dialogs.CertificateSource;
import pl.com.galmelix.digitalsignature.dialogs.ConfirmDialog;
import pl.com.galmelix.digitalsignature.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.dialogs.PinDialog;
import pl.com.galmelix.digitalsignature.dialogs.ProgressDialog;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.validation.CertificateValidator;
import pl.com.galmelix.xml.XmlException;

/**
 * Implements KeySelectionResult so a caller can read isCancelled, getSigningKey and
 * getEncryptionKey after the dialog has been disposed. onCancel leaves both keys null, so the
 * getters alone cannot tell a cancel apart from an accepted selection that yielded nothing.
 */
public class KeySelectionDialog extends BaseDialog implements KeySelectionResult {

    private static final long serialVersionUID = -6224563989579646516L;

    // 0: both keys, 1: signing key only, 2: encryption key only
    private int mode2 = -1;
    /**
     * Supplies the certificate lists for both combos, the per-certificate verification, and the
     * exportCertificate and deleteCertificate calls that updateOkButton uses to decide whether OK
     * is enabled.
     */
    private CertificateSource keyProvider = null;
    /**
     * Gate for refreshCombos. While false, refreshing the combos is a no-op. In this class it is
     * written only through setRunning and read only through isFinished and refreshCombos.
     */
    private boolean filled = false;
    /**
     * Written by setProgressDialog and returned by getProgressDialog. No other method in this
     * class reads it.
     */
    private ProgressDialog selectionListener = null;
    /**
     * Written by setMessageDialog and returned by getMessageDialog. No other method in this class
     * reads it.
     */
    private ConfirmDialog progressListener = null;
    /**
     * The accepted signing selection. onAccept sets it, onCancel clears it, and getSigningKey
     * filters it before returning it.
     */
    private KeyCertInfo signingKey = null;
    private KeyCertInfo encryptionKey = null;
    /**
     * Combo index captured when an unlock starts, so that refreshCombos can reselect the same row
     * after rebuilding the combo model.
     */
    private int signingIndex = 0;
    private int encryptionIndex = 0;
    private Logger logger = null;
    /**
     * Set to true by onCancel. setCancelled can set it to either value.
     */
    private boolean cancelled = false;
    /**
     * Package-visible parent dialog. It is used as the owner of the certificate-info and PIN
     * dialogs instead of this dialog.
     */
    JDialog owner = null;
    /**
     * True only while confirmSelection is running. Its value at the moment startSigning runs is
     * what gets passed to the SignatureThread.
     */
    private boolean busy = false;

    /**
     * selectionMode is stored in mode2 before initComponents runs, but initComponents never reads
     * mode2. The mode-dependent title, height and panel visibility are applied only after the full
     * layout has been packed.
     */
    public KeySelectionDialog(JDialog parent, boolean modal,
            int selectionMode, CertificateSource keyProvider, Logger logger) {
        super(parent, modal);
        owner = parent;
        mode2 = selectionMode;
        this.keyProvider = keyProvider;
        this.logger = logger;

        initComponents();

        // The newly built labels and buttons are reset explicitly, so no certificate details or
        // icons show and neither unlock button can be pressed until a combo selection triggers
        // updateSigningInfo or updateEncryptionInfo.
        signingInfoLabel.setText(null);
        signingIconLabel.setIcon(null);
        signingIconLabel.setToolTipText(null);
        signingUnlockButton.setEnabled(false);

        {
            encryptionInfoLabel.setText(null);
            encryptionIconLabel.setIcon(null);
            encryptionIconLabel.setToolTipText(null);
            encryptionUnlockButton.setEnabled(false);
        }

        {
            this.bindEscapeKey();
        }

        {
            // Centring happens before the height is reduced for single-key modes, so the position
            // is computed from the full packed height.
            this.centerOnDialog(parent);
            if(mode2 == 0) {
                setTitle(MessageManager.getMessage(keys[8]));
            } 
            else {
                // Every mode except 0 takes this branch. One panel is hidden below, so the window
                // shrinks by one panel's height. signingPanel's height is used for both modes
                // because the two panels share the same vertical groups.
                setSize(this.getWidth(), this.getHeight()
                        - signingPanel.getHeight());
                setTitle(MessageManager.getMessage(keys[0]));
            }
        }

        // A single renderer instance serves both combos, so the two lists draw their KeyCertInfo
        // entries the same way.
        CertificateCellRenderer certificateCellRenderer = new CertificateCellRenderer();

        signingCombo.setRenderer(certificateCellRenderer);
        encryptionCombo.setRenderer(certificateCellRenderer);

        // Mode values other than 1 and 2 hide neither panel. In mode 0 both stay visible, matching
        // the full-height window kept above.
        if(mode2 == 1) {
            encryptionPanel.setVisible(false);
        } 
        else if(mode2 == 2) {
            signingPanel.setVisible(false);
        }

        // Pressing Enter activates okButton. That has no effect until updateOkButton has enabled
        // the button.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Creates every component, wires their listeners and sets up the GroupLayouts, then ends with
     * pack(). The constructor's later setSize therefore starts from the packed size.
     */
    private void initComponents() {
        signingPanel = new JPanel();
        signingCombo = new JComboBox();
        signingIconLabel = new JLabel();
        signingUnlockButton = new JButton();
        signingScrollPane = new JScrollPane();
        signingInfoLabel = new JLabel();
        signingInfoButton = new JButton();
        encryptionPanel = new JPanel();
        encryptionCombo = new JComboBox();
        encryptionIconLabel = new JLabel();
        encryptionUnlockButton = new JButton();
        encryptionScrollPane = new JScrollPane();
        encryptionInfoLabel = new JLabel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        optionsPanel = new JPanel();
        saveOptionCheckBox = new JCheckBox();
        startButton = new JButton();
        signingInfoButton = new JButton();
        encryptionInfoButton = new JButton();
        optionsButton = new JButton();

        // Closing the window disposes it. WindowClosingListener receives the window events as
        // well.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(MessageManager.getMessage(keys[14]));
        setResizable(false);
        addWindowListener(new WindowClosingListener(this));

        // The signing panel's title font uses keys[1] as its family name, while every other font
        // in this method uses keys[19].
        signingPanel.setBorder(BorderFactory.createTitledBorder(null,
                MessageManager.getMessage(keys[16]),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font(keys[1], Font.PLAIN, 11)));

        // keys[19] serves as the font family name for almost every component. Sizes are 11 for
        // combos, labels and main buttons, and 10 for the small per-panel buttons.
        signingCombo.setFont(new Font(keys[19], Font.PLAIN, 11));
        signingCombo.addItemListener(new SigningComboListener(this));

        signingUnlockButton.setFont(new Font(keys[19], Font.PLAIN, 10));
        signingUnlockButton.setText(MessageManager.getMessage(keys[2]));
        signingUnlockButton
                .addActionListener(new SigningInfoButtonListener(this));

        signingInfoLabel.setFont(new Font(keys[19], Font.PLAIN, 11));
        // The info label sits inside a scroll pane, so long certificate HTML scrolls instead of
        // stretching the dialog. The 2-pixel empty border keeps the text off the pane's edge.
        signingInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        signingScrollPane.setViewportView(signingInfoLabel);

        signingInfoButton.setFont(new Font(keys[19], Font.PLAIN, 10));
        // Unlike most texts here, this one is set straight from the string table without a
        // MessageManager lookup. The encryption panel's info button does the same with keys[23].
        signingInfoButton.setText(keys[7]);
        signingInfoButton.addActionListener(new SigningUnlockListener(this));

        GroupLayout signingPanelLayout = new GroupLayout(signingPanel);
        signingPanel.setLayout(signingPanelLayout);

        // Horizontally, the bottom row holds the icon label and the info button on the left, then
        // a stretchable gap with preferred width 507 that pushes the unlock button to the right
        // edge. The scroll pane and combo share the full width, with preferred width 588.
        signingPanelLayout
                .setHorizontalGroup(signingPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                signingPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                                signingPanelLayout
                                                        .createParallelGroup(
                                                                GroupLayout.LEADING)
                                                        .add(
                                                                signingPanelLayout
                                                                        .createSequentialGroup()
                                                                        .add(
                                                                                signingIconLabel)
                                                                        .add(
                                                                                signingInfoButton)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.RELATED,
                                                                                507,
                                                                                Short.MAX_VALUE)
                                                                        .add(
                                                                                signingUnlockButton))
                                                        .add(
                                                                GroupLayout.TRAILING,
                                                                signingScrollPane,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                588,
                                                                Short.MAX_VALUE)
                                                        .add(
                                                                GroupLayout.TRAILING,
                                                                signingCombo,
                                                                0,
                                                                588,
                                                                Short.MAX_VALUE))
                                        .addContainerGap()));

        // Vertically, the combo is fixed at its preferred height, the scroll pane starts at 84
        // pixels and takes any extra height, and the icon and two buttons below are
        // baseline-aligned.
        signingPanelLayout
                .setVerticalGroup(signingPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                signingPanelLayout
                                        .createSequentialGroup()
                                        .add(
                                                signingCombo,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(signingScrollPane,
                                                GroupLayout.DEFAULT_SIZE, 84,
                                                Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(
                                                signingPanelLayout
                                                        .createParallelGroup(
                                                                GroupLayout.BASELINE)
                                                        .add(signingIconLabel)
                                                        .add(signingUnlockButton)
                                                        .add(signingInfoButton))));

        // The encryption panel repeats the signing panel's structure with the same widths and
        // heights, so both panels line up when shown together in mode 0.
        encryptionPanel.setBorder(BorderFactory.createTitledBorder(null,
                MessageManager.getMessage(keys[22]),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font(keys[19], Font.PLAIN, 11)));

        encryptionCombo.setFont(new Font(keys[19], Font.PLAIN, 11));
        encryptionCombo.addItemListener(new EncryptionComboListener(this));

        encryptionUnlockButton.setFont(new Font(keys[19], Font.PLAIN, 10));
        encryptionUnlockButton.setText(MessageManager.getMessage(keys[24]));
        encryptionUnlockButton
                .addActionListener(new EncryptionInfoButtonListener(this));

        encryptionInfoLabel.setFont(new Font(keys[19], Font.PLAIN, 11));
        encryptionInfoLabel
                .setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        encryptionScrollPane.setViewportView(encryptionInfoLabel);

        encryptionInfoButton.setFont(new Font(keys[19], Font.PLAIN, 10));
        encryptionInfoButton.setText(keys[23]);
        encryptionInfoButton
                .addActionListener(new EncryptionUnlockListener(this));

        GroupLayout encryptionPanelLayout = new GroupLayout(encryptionPanel);
        encryptionPanel.setLayout(encryptionPanelLayout);

        encryptionPanelLayout
                .setHorizontalGroup(encryptionPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                GroupLayout.TRAILING,
                                encryptionPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                                encryptionPanelLayout
                                                        .createParallelGroup(
                                                                GroupLayout.TRAILING)
                                                        .add(
                                                                GroupLayout.LEADING,
                                                                encryptionPanelLayout
                                                                        .createSequentialGroup()
                                                                        .add(
                                                                                encryptionIconLabel)
                                                                        .add(
                                                                                encryptionInfoButton)
                                                                        .addPreferredGap(
                                                                                LayoutStyle.RELATED,
                                                                                507,
                                                                                Short.MAX_VALUE)
                                                                        .add(
                                                                                encryptionUnlockButton))
                                                        .add(
                                                                GroupLayout.LEADING,
                                                                encryptionScrollPane,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                588,
                                                                Short.MAX_VALUE)
                                                        .add(
                                                                encryptionCombo,
                                                                0,
                                                                588,
                                                                Short.MAX_VALUE))
                                        .addContainerGap()));

        encryptionPanelLayout
                .setVerticalGroup(encryptionPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                encryptionPanelLayout
                                        .createSequentialGroup()
                                        .add(
                                                encryptionCombo,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(encryptionScrollPane,
                                                GroupLayout.DEFAULT_SIZE, 84,
                                                Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(
                                                encryptionPanelLayout
                                                        .createParallelGroup(
                                                                GroupLayout.BASELINE)
                                                        .add(encryptionIconLabel)
                                                        .add(
                                                                encryptionInfoButton)
                                                        .add(
                                                                encryptionUnlockButton))));

        okButton.setFont(new Font(keys[19], Font.PLAIN, 11));
        okButton.setText(MessageManager.getMessage(keys[26]));
        // OK starts disabled. Only updateOkButton enables it, after its checks on the current
        // selections pass.
        okButton.setEnabled(false);
        okButton.addActionListener(new OkListener(this));
        buttonPanel.add(okButton);

        cancelButton.setFont(new Font(keys[19], Font.PLAIN, 11));
        cancelButton.setText(MessageManager.getMessage(keys[6]));
        // Fixed preferred size so Cancel keeps a constant size. The button panel's default
        // FlowLayout centres both buttons.
        cancelButton.setPreferredSize(new Dimension(75, 23));
        cancelButton.addActionListener(new CancelListener(this));
        buttonPanel.add(cancelButton);

        saveOptionCheckBox.setFont(new Font(keys[19], Font.PLAIN, 11));
        // The checkbox starts selected, so refreshCombos takes its first branch until the user
        // clears it.
        saveOptionCheckBox.setSelected(true);
        // The label is a localized message framed by two literal entries from the string table.
        saveOptionCheckBox.setText(keys[25]
                + MessageManager.getMessage(keys[20]) + keys[11]);
        saveOptionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
                0));
        saveOptionCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        saveOptionCheckBox.setMargin(new Insets(0, 0, 0, 0));
        saveOptionCheckBox.setVerticalAlignment(SwingConstants.TOP);
        saveOptionCheckBox.setVerticalTextPosition(SwingConstants.TOP);
        saveOptionCheckBox.addItemListener(new OptionCheckListener(this));

        startButton.setFont(new Font(keys[19], Font.PLAIN, 11));
        startButton.setText(MessageManager.getMessage(keys[12]));
        startButton.addActionListener(new OptionButtonListener(this));

        optionsButton.setFont(new Font(keys[19], Font.PLAIN, 11));
        optionsButton.setText(MessageManager.getMessage(keys[18]));
        optionsButton.addActionListener(new OptionButtonListener2(this));

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);

        // Horizontally, the checkbox has a fixed width of 257 pixels, followed by a rigid
        // 166-pixel gap and then one column holding the start and options buttons.
        optionsPanelLayout
                .setHorizontalGroup(optionsPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                GroupLayout.TRAILING,
                                optionsPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .add(saveOptionCheckBox,
                                                GroupLayout.PREFERRED_SIZE,
                                                257,
                                                GroupLayout.PREFERRED_SIZE)
                                        .add(166, 166, 166)
                                        .add(
                                                optionsPanelLayout
                                                        .createParallelGroup()
                                                        .add(startButton)
                                                        .add(optionsButton))
                                        .addContainerGap()));

        // Vertically, the start button sits beside the checkbox, which may grow in height, and the
        // options button sits below them.
        optionsPanelLayout
                .setVerticalGroup(optionsPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                optionsPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                                optionsPanelLayout
                                                        .createParallelGroup(
                                                                GroupLayout.LEADING)
                                                        .add(startButton)
                                                        .add(
                                                                saveOptionCheckBox,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE))
                                        .add(optionsButton).addContainerGap()));

        // The four panels stack as options, signing, encryption, then buttons, each at its
        // preferred height and stretched to the common width. The bottom gap is at least 33 pixels
        // and absorbs any extra height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(
                GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                layout.createSequentialGroup().addContainerGap().add(
                        layout
                                .createParallelGroup(GroupLayout.TRAILING)
                                .add(GroupLayout.LEADING, optionsPanel,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE).add(
                                        GroupLayout.LEADING, signingPanel,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE).add(
                                        GroupLayout.LEADING, encryptionPanel,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE).add(
                                        GroupLayout.LEADING, buttonPanel,
                                        GroupLayout.DEFAULT_SIZE, 624,
                                        Short.MAX_VALUE)).addContainerGap()));

        layout
                .setVerticalGroup(layout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                                optionsPanel,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(
                                                signingPanel,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(
                                                encryptionPanel,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(
                                                buttonPanel,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap(33, Short.MAX_VALUE)));

        pack();
    }

    /**
     * The selection is null when the combo is empty. It is passed on as is, with owner as the
     * parent of the info dialog.
     */
    private void showEncryptionCertificate(ActionEvent ae) {
        KeyCertInfo selectedItem = (KeyCertInfo) encryptionCombo
                .getSelectedItem();
        DialogFactory.showCertificateInfo(owner, selectedItem);

    }

    private void showSigningCertificate(ActionEvent ae) {
        KeyCertInfo selectedItem = (KeyCertInfo) signingCombo
                .getSelectedItem();
        DialogFactory.showCertificateInfo(owner, selectedItem);

    }

    /**
     * The thread receives busy by value when it is created, so resetting busy on the next line
     * does not affect the running thread. Called from confirmSelection, the thread gets true.
     * Called from onWindowClosing, it normally gets false.
     */
    private void startSigning(ActionEvent ae) {
        startButton.setEnabled(false);
        // The start button is disabled before the thread starts and is not re-enabled anywhere in
        // this class.
        new SignatureThread(this, busy).start();
        busy = false;
    }

    /**
     * Sets busy first so that the startSigning calls below pass true to the thread. Every return
     * path sets busy back to false.
     */
    private void confirmSelection(ActionEvent ae) {
        busy = true;
        List<LibraryEntry> loadKeyCertificates = loadKeyCertificates();
        {
            // A null list, returned when loading failed, is treated like an empty one: both fall
            // through to the add-provider branch.
            if (loadKeyCertificates != null && !loadKeyCertificates.isEmpty()) {
                FileListDialog certificateListDialog = new FileListDialog(
                        this, true, loadKeyCertificates);
                if (certificateListDialog != null) {
                    // Both dialogs are created modal, so setVisible blocks until the user closes
                    // them. dispose and startSigning run only afterwards.
                    certificateListDialog.setVisible(true);
                    certificateListDialog.dispose();
                    startSigning(null);
                }
                busy = false;

                return;
            }
        }

        {
            // Reached only when no provider entries could be loaded. The add-provider dialog is
            // seeded with the signing section's library configuration.
            Settings settings = Settings.getInstance();

            if (settings != null) {
                AddProviderDialog addProviderDialog = new AddProviderDialog(this, true, settings
                        .getSigning().getLibraryConfig());
                if (addProviderDialog != null) {
                    addProviderDialog.setVisible(true);
                    addProviderDialog.dispose();
                    startSigning(null);
                }
            }

        }

        busy = false;
    }

    /**
     * Returns the provider list, or null if loading raises any of the three checked exceptions.
     * The exception is only printed to standard error, so the caller sees null and nothing else.
     */
    private List<LibraryEntry> loadKeyCertificates() {
        List<LibraryEntry> _result = null;
        try {
            _result = ProviderSettings.loadProviders();
        } catch (UnsupportedEncodingException anException) {

            anException.printStackTrace();

        } catch (TransportException anException) {

            anException.printStackTrace();

        } catch (XmlException anException) {

            anException.printStackTrace();

        }
        return _result;
    }
    
    /**
     * Starts the signature thread with the current busy value, normally false.
     */
    private void onWindowClosing(WindowEvent e) {
        startSigning(null);
    }

    /**
     * Rebuilds the visible combos from keyProvider, but only once filled is true. With the
     * checkbox selected, the combos are rebuilt from the true-flag lists and their info is
     * redrawn, then the method returns. With the checkbox cleared, both true-flag getters are
     * called and their results discarded, then the combos are rebuilt from the false-flag lists
     * and the saved indexes are restored.
     */
    private void refreshCombos(ItemEvent e) {

        if (filled) {

            if (saveOptionCheckBox.isSelected()) {
                // Mode 0 rebuilds both combos. Mode 1 rebuilds only signing and mode 2 only
                // encryption, matching the panels left visible in the constructor.
                if (mode2 == 1
                        || mode2 == 0) {
                    DefaultComboBoxModel signingComboModel = new DefaultComboBoxModel();
                    KeyCertInfo[] signingKeyCertificates = keyProvider
                            .getTokenCertificates(true, null);
                    for (int i = 0; i < signingKeyCertificates.length; i++) {
                        signingComboModel.addElement(signingKeyCertificates[i]);
                    }
                    ;

                    // Replacing the model lets the combo choose its own selection.
                    // updateSigningInfo is then called directly so the view and the OK state
                    // follow the new contents.
                    signingCombo.setModel(signingComboModel);
                    this.updateSigningInfo(null);
                }
                if (mode2 == 2
                        || mode2 == 0) {
                    DefaultComboBoxModel encryptionComboModel = new DefaultComboBoxModel();
                    KeyCertInfo[] encryptionKeyCertificates = keyProvider
                            .getCertificates(true, null);
                    for (int i = 0; i < encryptionKeyCertificates.length; i++) {
                        encryptionComboModel
                                .addElement(encryptionKeyCertificates[i]);
                    }
                    ;

                    encryptionCombo.setModel(encryptionComboModel);
                    this.updateEncryptionInfo(null);
                }
                return;
            } else {
                // Both getters are called with true even though their results are unused. Only
                // after these calls are the combos filled from the false-flag lists below.
                keyProvider.getTokenCertificates(true, null);
                keyProvider.getCertificates(true, null);
            }
            if (mode2 == 1
                    || mode2 == 0) {
                DefaultComboBoxModel signingComboModel = new DefaultComboBoxModel();
                KeyCertInfo[] signingKeyCertificates = keyProvider.getTokenCertificates(false,
                        null);
                for (int i = 0; i < signingKeyCertificates.length; i++) {
                    signingComboModel.addElement(signingKeyCertificates[i]);
                }
                ;

                signingCombo.setModel(signingComboModel);
                ;
                // The saved index is restored only if it is still in range. Example: signingIndex
                // 3 with two items leaves the default selection, and updateSigningInfo is not
                // called here for that case.
                if (signingCombo.getItemCount() > 0) {
                    if (signingIndex < signingCombo.getItemCount()) {
                        signingCombo.setSelectedIndex(signingIndex);
                        this.updateSigningInfo(null);
                    }
                }
            }
            if (mode2 == 2
                    || mode2 == 0) {
                DefaultComboBoxModel encryptionComboModel = new DefaultComboBoxModel();
                KeyCertInfo[] encryptionKeyCertificates = keyProvider.getCertificates(false,
                        null);
                for (int i = 0; i < encryptionKeyCertificates.length; i++) {
                    encryptionComboModel
                            .addElement(encryptionKeyCertificates[i]);
                }
                ;

                encryptionCombo.setModel(encryptionComboModel);
                ;

                if (encryptionCombo.getItemCount() > 0) {
                    if (encryptionIndex < encryptionCombo.getItemCount()) {
                        encryptionCombo.setSelectedIndex(encryptionIndex);
                        this.updateEncryptionInfo(null);
                    }
                }
            }

        }//filled
    }

    /**
     * Redraws the encryption panel from the combo's current selection. The three cases are locked,
     * unlocked and no selection, and every path ends by calling updateOkButton so the OK state
     * matches the view.
     */
    private void updateEncryptionInfo(ItemEvent e) {
        KeyCertInfo selected = (KeyCertInfo) encryptionCombo.getSelectedItem();
        boolean ok = false;
        if (selected != null) {

            // A locked entry gets the generic icon and title tooltip. The unlock button is
            // disabled and the info button shown, and no validity or usage check runs.
            if (selected.isLocked()) {
                encryptionIconLabel.setIcon(CertificateDisplay
                        .getIconByIndex(32));
                encryptionInfoLabel.setText(CertificateDisplay
                        .getCertificateHtml(selected, 560));
                encryptionIconLabel.setToolTipText(CertificateDisplay
                        .getTitle());
                encryptionUnlockButton.setEnabled(false);
                encryptionIconLabel.setText("");
                encryptionInfoButton.setVisible(true);
                updateOkButton();
                return;
            } else {

                encryptionInfoLabel.setText(CertificateDisplay
                        .getCertificateHtml(selected, 560));
                encryptionIconLabel.setIcon(CertificateDisplay
                        .getCertificateIconWithIndex(
                                selected.getCertificateType(), 32));

                // ok here only selects which status text to show. updateOkButton recomputes OK on
                // its own.
                ok = CertificateValidator.isValid(selected);

                // An invalid certificate gets red, centred status text from keys[13] under its
                // icon. The usage check is skipped.
                if (!ok) {
                    encryptionIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    encryptionIconLabel.setForeground(Color.RED);
                    encryptionIconLabel.setText(MessageManager
                            .getMessage(keys[13]));
                } else {
                    // Usage verification runs only when SecurityChecks enables it. A certificate
                    // that fails verification gets the red text from keys[3].
                    ok = SecurityChecks.isUsageCheckEnabled();
                    if (ok) {

                        if (keyProvider.verifyCertificate(selected)) {

                            encryptionIconLabel.setText("");
                        } else {
                            encryptionIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
                            encryptionIconLabel.setForeground(Color.RED);
                            encryptionIconLabel.setText(MessageManager
                                    .getMessage(keys[3]));
                        }
                    } else {

                        encryptionIconLabel.setText("");
                    }
                }

                encryptionIconLabel.setToolTipText(CertificateDisplay
                        .getCertificateTypeName(selected.getCertificateType()));
                // For any unlocked entry, valid or not, the unlock button is enabled and the info
                // button hidden.
                encryptionUnlockButton.setEnabled(true);
                encryptionInfoButton.setVisible(false);
                updateOkButton();
                return;
            }

        } else {
            // With no selection, the details, icon and tooltip are cleared and the unlock button
            // is disabled. Execution then falls through to hide the info button.
            encryptionInfoLabel.setText(null);
            encryptionIconLabel.setIcon(null);
            encryptionIconLabel.setToolTipText(null);
            encryptionUnlockButton.setEnabled(false);
        }
        encryptionInfoButton.setVisible(false);

        updateOkButton();
    }

    /**
     * Clears both results, so the getters return null after a cancel. The cancel is logged before
     * the dialog is disposed.
     */
    private void onCancel(ActionEvent e) {
        cancelled = true;
        signingKey = null;
        encryptionKey = null;
        LogManager.logEvent(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
        this.dispose();
    }

    /**
     * Mirrors updateEncryptionInfo for the signing panel, using keys[5] for an invalid certificate
     * and keys[4] for a failed usage check.
     */
    private void updateSigningInfo(ItemEvent e) {
        KeyCertInfo selected = (KeyCertInfo) signingCombo.getSelectedItem();
        boolean ok = false;
        if (selected != null) {

            if (selected.isLocked()) {
                signingIconLabel.setIcon(CertificateDisplay.getIconByIndex(32));
                signingInfoLabel.setText(CertificateDisplay
                        .getCertificateHtml(selected, 560));
                signingIconLabel.setToolTipText(CertificateDisplay.getTitle());
                signingUnlockButton.setEnabled(false);
                signingIconLabel.setText("");
                signingInfoButton.setVisible(true);
                updateOkButton();
                return;
            } else {
                signingInfoLabel.setText(CertificateDisplay.getCertificateHtml(
                        selected, 560));
                signingIconLabel.setIcon(CertificateDisplay
                        .getCertificateIconWithIndex(selected
                                .getCertificateType(), 32));

                ok = CertificateValidator.isValid(selected);

                if (!ok) {
                    signingIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    signingIconLabel.setForeground(Color.RED);
                    signingIconLabel.setText(MessageManager
                            .getMessage(keys[5]));
                } else {
                    ok = SecurityChecks.isUsageCheckEnabled();
                    if (ok) {

                        if (keyProvider.verifyCertificate(selected)) {

                            signingIconLabel.setText("");
                        } else {
                            signingIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
                            signingIconLabel.setForeground(Color.RED);
                            signingIconLabel.setText(MessageManager
                                    .getMessage(keys[4]));
                        }
                    } else {

                        signingIconLabel.setText("");
                    }
                }
                signingIconLabel.setToolTipText(CertificateDisplay
                        .getCertificateTypeName(selected.getCertificateType()));
                signingUnlockButton.setEnabled(true);
                signingInfoButton.setVisible(false);
                updateOkButton();
                return;
            }
        } else {
            signingInfoLabel.setText(null);
            signingIconLabel.setIcon(null);
            signingIconLabel.setToolTipText(null);
            signingUnlockButton.setEnabled(false);
        }
        signingInfoButton.setVisible(false);
        updateOkButton();
    }

    /**
     * Reads the combos directly, so the stored keys can differ from what was selected when OK was
     * enabled only if the selection changed without another updateOkButton run.
     */
    private void onAccept(ActionEvent e) {
        signingKey = (KeyCertInfo) signingCombo.getSelectedItem();
        // With this setting on, the signing selection also becomes the encryption key, and the
        // encryption combo is never read.
        if (SecurityChecks.useSigningKeyForEncryption()) {
            encryptionKey = signingKey;
        } else {
            // If the encryption combo is disabled, the dialog closes with encryptionKey unchanged.
            // That is null unless an earlier accept had set it.
            if (!encryptionCombo.isEnabled()) {
                this.dispose();
                return;
            }
            encryptionKey = (KeyCertInfo) encryptionCombo.getSelectedItem();
        }
        this.dispose();
        return;
    }

    /**
     * Recomputes whether OK is enabled as a short-circuit chain over the selections the mode
     * needs. First the provider calls must pass, then CertificateValidator.isValid, then, only
     * when usage checks are on, verifyCertificate. A mode value outside 0 to 2 leaves OK disabled.
     */
    private void updateOkButton() {
        boolean ok = false;
        switch (mode2) {
        case 0:
            KeyCertInfo signingSelected = (KeyCertInfo) signingCombo
                    .getSelectedItem();
            KeyCertInfo encryptionSelected = (KeyCertInfo) encryptionCombo
                    .getSelectedItem();
            // In mode 0, exportCertificate is asked about the signing selection and
            // deleteCertificate about the encryption selection. Either returning false stops the
            // chain, and ok stays false through the later steps.
            ok = keyProvider.exportCertificate(signingSelected);
            if (ok) {
                ok = keyProvider.deleteCertificate(encryptionSelected);
                if (ok) {
                    ok = true;
                }
            }
            if (ok) {
                ok = CertificateValidator.isValid(signingSelected);
                if (ok) {
                    ok = CertificateValidator.isValid(encryptionSelected);
                    if (ok)
                        ok = true;
                }
            }
            if (SecurityChecks.isUsageCheckEnabled()) {
                if (ok) {
                    ok = keyProvider.verifyCertificate(signingSelected);
                    if (ok) {
                        ok = keyProvider.verifyCertificate(encryptionSelected);
                        if (ok) {
                            ok = true;
                        }
                    }
                }
            }
            break;
        // Mode 1 checks only the signing selection, with exportCertificate as the first gate.
        case 1:
            KeyCertInfo signingSelected1 = (KeyCertInfo) signingCombo
                    .getSelectedItem();
            ok = keyProvider.exportCertificate(signingSelected1);
            if (ok) {
                ok = CertificateValidator.isValid(signingSelected1);
            }
            if (SecurityChecks.isUsageCheckEnabled()) {
                if (ok) {
                    ok = keyProvider.verifyCertificate(signingSelected1);
                }
            }
            break;
        // Mode 2 checks only the encryption selection, with deleteCertificate as the first gate.
        case 2:
            KeyCertInfo encryptionSelected1 = (KeyCertInfo) encryptionCombo
                    .getSelectedItem();
            ok = keyProvider.deleteCertificate(encryptionSelected1);
            if (ok) {
                ok = CertificateValidator.isValid(encryptionSelected1);
            }
            if (SecurityChecks.isUsageCheckEnabled()) {
                if (ok) {
                    ok = keyProvider.verifyCertificate(encryptionSelected1);
                }
            }
            break;
        }
        okButton.setEnabled(ok);
    }

    /**
     * Prompts for a PIN for the selected signing entry until unLock returns true or the prompt
     * returns a null password. A wrong PIN simply shows the prompt again, with no limit on the
     * number of attempts.
     */
    private void unlockSigningKey(ActionEvent e) {
        KeyCertInfo sel = (KeyCertInfo) signingCombo.getSelectedItem();
        // The index is saved before prompting, so the refreshCombos call inside the loop can
        // reselect the same row in the rebuilt model.
        signingIndex = signingCombo.getSelectedIndex();
        if (sel != null) {
            boolean done = false;
            do {
                PinDialog pinDialog = DialogFactory
                        .createNamedCertificateDialog(owner, sel, keys[10], keys[15],
                                false, true);
                pinDialog.setVisible(true);
                // A null password means the prompt was dismissed without a PIN, which ends the
                // loop without an unlock attempt.
                char[] pin = pinDialog.getPassword();
                if (pin != null) {
                    done = sel.unLock(pin);
                    // The combos are rebuilt after every attempt, failed ones included. If filled
                    // is still false, this call changes nothing.
                    refreshCombos(null);
                } else {
                    done = true;
                }
            } while (!done);
        }
    }

    /**
     * Same loop as unlockSigningKey, for the encryption entry, with its own dialog strings.
     */
    private void unlockEncryptionKey(ActionEvent e) {
        KeyCertInfo sel = (KeyCertInfo) encryptionCombo.getSelectedItem();
        encryptionIndex = encryptionCombo.getSelectedIndex();
        if (sel != null) {
            boolean done = false;
            do {
                PinDialog pinDialog = DialogFactory.createNamedCertificateDialog(owner, sel,
                        keys[9], keys[21], false,
                        true);
                pinDialog.setVisible(true);
                char[] pin = pinDialog.getPassword();
                if (pin != null) {
                    done = sel.unLock(pin);
                    refreshCombos(null);
                } else {
                    done = true;
                }

            } while (!done);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Returns null when nothing was accepted or when the accepted entry's type is NON_DETERMINED.
     * Otherwise it returns the stored object itself.
     */
    public KeyCertInfo getSigningKey() {
        return (signingKey == null) ? null
                : signingKey.getCertificateType() == SupportedCertificateType.NON_DETERMINED ? null
                        : signingKey;
    }

    /**
     * Applies the same NON_DETERMINED filter as getSigningKey, to the encryption result.
     */
    public KeyCertInfo getEncryptionKey() {
        return encryptionKey == null ? null
                : encryptionKey.getCertificateType() == SupportedCertificateType.NON_DETERMINED ? null
                        : encryptionKey;

    }

    /**
     * Blocks the caller until ShowErrorTask has run on the event dispatch thread, so it is meant
     * to be called from a worker thread. An interruption or an exception thrown by the task is
     * logged only when a logger was given.
     */
    private void showError(final String message) {
        try {
            SwingUtilities.invokeAndWait(new ShowErrorTask(this, message));
        } catch (Exception x) {
            if (logger != null) {
                logger.log(Level.SEVERE,
                        MessageManager.getMessage(keys[17]), x);
            }
        }
    }

    // entry points for the listener and task classes of this package
    static void handleWindowOpened(KeySelectionDialog dialog, WindowEvent event) {
        // Despite its name, this forwards to onWindowClosing, which starts the signature thread.
        dialog.onWindowClosing(event);
    }

    /**
     * Each setter here returns the value it was given, not the previous one.
     */
    static boolean setCancelled(KeySelectionDialog dialog, boolean cancelled) {
        dialog.cancelled = cancelled;
        return cancelled;
    }

    static void handleSigningSelection(KeySelectionDialog dialog, ItemEvent event) {
        dialog.updateSigningInfo(event);
    }

    static void handleSigningView(KeySelectionDialog dialog, ActionEvent event) {
        dialog.showSigningCertificate(event);
    }

    static void handleSigningUnlock(KeySelectionDialog dialog, ActionEvent event) {
        dialog.unlockSigningKey(event);
    }

    static void handleEncryptionSelection(KeySelectionDialog dialog, ItemEvent event) {
        dialog.updateEncryptionInfo(event);
    }

    static void handleEncryptionView(KeySelectionDialog dialog, ActionEvent event) {
        dialog.showEncryptionCertificate(event);
    }

    static void handleEncryptionUnlock(KeySelectionDialog dialog, ActionEvent event) {
        dialog.unlockEncryptionKey(event);
    }

    static void handleOk(KeySelectionDialog dialog, ActionEvent event) {
        dialog.onAccept(event);
    }

    static void handleCancel(KeySelectionDialog dialog, ActionEvent event) {
        dialog.onCancel(event);
    }

    /**
     * Forwards to refreshCombos. Nothing happens unless filled has been set through setRunning.
     */
    static void clearSigningInfo(KeySelectionDialog dialog, ItemEvent event) {
        dialog.refreshCombos(event);
    }

    /**
     * Overwrites the busy flag that confirmSelection and startSigning also write.
     */
    static boolean setBusy(KeySelectionDialog dialog, boolean busy) {
        dialog.busy = busy;
        return busy;
    }

    static void handleStart(KeySelectionDialog dialog, ActionEvent event) {
        dialog.startSigning(event);
    }

    static void handleOptions(KeySelectionDialog dialog, ActionEvent event) {
        dialog.confirmSelection(event);
    }

    /**
     * Setting this to true is what allows refreshCombos to rebuild the combos.
     */
    static boolean setRunning(KeySelectionDialog dialog, boolean filled) {
        dialog.filled = filled;
        return filled;
    }

    static boolean isFinished(KeySelectionDialog dialog) {
        return dialog.filled;
    }

    /**
     * Returns the same CertificateSource the dialog uses for its lists and checks.
     */
    static CertificateSource getValidator(KeySelectionDialog dialog) {
        return dialog.keyProvider;
    }

    static Logger getLogger(KeySelectionDialog dialog) {
        return dialog.logger;
    }

    static ProgressDialog setProgressDialog(KeySelectionDialog dialog, ProgressDialog progressDialog) {
        dialog.selectionListener = progressDialog;
        return progressDialog;
    }

    static ProgressDialog getProgressDialog(KeySelectionDialog dialog) {
        return dialog.selectionListener;
    }

    static ConfirmDialog setMessageDialog(KeySelectionDialog dialog, ConfirmDialog messageDialog) {
        dialog.progressListener = messageDialog;
        return messageDialog;
    }

    static ConfirmDialog getMessageDialog(KeySelectionDialog dialog) {
        return dialog.progressListener;
    }

    /**
     * Forwards to showError, so it blocks until the message has been shown.
     */
    static void setStatusText(KeySelectionDialog dialog, String message) {
        dialog.showError(message);
    }

    // the button that startSigning disables; the signature thread enables it again when it ends
    static JButton getOkButton(KeySelectionDialog dialog) {
        return dialog.startButton;
    }

    private JButton okButton;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton signingUnlockButton;
    private JComboBox signingCombo;
    private JLabel signingIconLabel;
    private JLabel signingInfoLabel;
    private JPanel signingPanel;
    private JScrollPane signingScrollPane;
    private JButton encryptionUnlockButton;
    private JComboBox encryptionCombo;
    private JLabel encryptionIconLabel;
    private JLabel encryptionInfoLabel;
    private JPanel encryptionPanel;
    private JScrollPane encryptionScrollPane;
    private JPanel optionsPanel;
    private JCheckBox saveOptionCheckBox;
    private JButton startButton;
    private JButton signingInfoButton;
    private JButton encryptionInfoButton;
    private JButton optionsButton;

    /**
     * 27 strings built once when the class is initialised. Entries are used as MessageManager
     * keys, as the font family name and as literal texts.
     */
    private static final String[] keys;

    static {
        // The array size must cover everything both unpack calls write, because unpack does no
        // bounds check on out.
        String[] values = new String[27];
        int count = 0;
        // Resets the static init state before the table is built. mode has no initializer of its
        // own, so this value remains after class initialisation.
        setInitState(0);
        // The second call starts writing at the count returned by the first, so its strings follow
        // the first run in the array.
        count = unpack("", 18, 112, values, count);
        unpack("", 6, 20, values, count);
        keys = values;
    }

    /**
     * Decodes a run of length-prefixed segments from {@code packed} into
     * {@code out}, starting at {@code count}; returns the new count.
     */
    private static int unpack(String packed, int firstLength, int key,
            String[] out, int count) {
        // Reads segments one after another. The first has length firstLength, and each later one
        // is preceded by a single char holding its length. Each char is XORed with key combined
        // with a mask that cycles every seven positions, and the mask restarts at each segment.
        // Example layout: firstLength 3 decodes chars 0 to 2. The char at 3 holds the next length,
        // say 2, so chars 4 to 5 are decoded next, and a total length of 6 ends the loop.
        int length = packed.length();
        int segmentLength = firstLength;
        // Starts at -1 so that the increment at the top of each pass skips the length char. On the
        // first pass it lands on 0.
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength)
                    .toCharArray();
            int index = 0;
            // The do-while touches index 0 before testing the length, so every segment must be at
            // least one char long.
            do {
                int mask;
                // The mask depends only on the position within the segment: position 7 uses the
                // same mask as position 0.
                switch (index % 7) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 60;
                    break;
                case 4:
                    mask = 9;
                    break;
                case 5:
                    mask = 78;
                    break;
                default:
                    mask = 105;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // The decoded strings are interned, so equal entries share the same String instance.
            out[count++] = new String(chars).intern();
            position += segmentLength;
            // Stops once the position reaches the end of packed. A length char at the very end
            // would otherwise be read as the start of another segment.
            if (position >= length) {
                return count;
            }
            segmentLength = packed.charAt(position);
        }
    }

    /**
     * Static, so one value is shared by every dialog instance and by all callers of the three
     * accessors below.
     */
    private static int mode;

    public static void setInitState(int mode) {
        KeySelectionDialog.mode = mode;
    }

    public static int getInitState() {
        return mode;
    }

    /**
     * Returns 48 when the init state is 0 and 0 for any other state.
     */
    public static int getInitMarker() {
        return (getInitState() == 0 ? 48 : 0x00);
    }
}

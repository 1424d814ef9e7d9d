/*
 * A Swing dialog for choosing certificates from a CertificateSource: the first combo lists signing
 * certificates, the second lists time-stamp certificates, and the mode decides whether one or both
 * panels appear. Choosing an entry fills an HTML description, an icon and a red warning when
 * validation or store lookup fails, and each such change re-runs the check that enables OK. Locked
 * entries can be unlocked through a PIN dialog that repeats until the PIN works or the user gives
 * up; each attempt reloads the lists and puts back the remembered position. Listeners and
 * background threads reach private state only through static entry points taking the dialog as an
 * argument. Callers read isCancelled, getFirstChoice and getSecondChoice after the dialog is
 * disposed.
 */
package pl.com.galmelix.digitalsignature.gui.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.config.options.AppOptions;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.dialogs.DialogLauncher;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.api.certs.CertificateSource;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.digitalsignature.dialogs.CertListCellRenderer;
import pl.com.galmelix.digitalsignature.dialogs.ConfirmDialog;
import pl.com.galmelix.digitalsignature.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.dialogs.PinDialog;
import pl.com.galmelix.digitalsignature.dialogs.ProgressDialog;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.validation.CertificateValidator;

/**
 * Results are set only by onOk or onCancel before dispose, and window closing only raises the
 * cancelled flag. The combos stay empty until reloadCertificates runs, and that is blocked until
 * setInitialized(dialog, true) is called from outside the constructor.
 */
public class CertificateSelectionDialog extends BaseDialog implements CertificateSelection {

    private static final long serialVersionUID = -6224563989579646516L;

    // 0 - oba certyfikaty, 1 - tylko pierwszy, 2 - tylko drugi
    private int mode = -1; 
    /**
     * Every list, type check and store lookup goes through this source; it is never null-checked,
     * so a null source fails on the first reload or OK check.
     */
    private CertificateSource certificateSource = null;  
    /**
     * Gate for reloadCertificates: while false, checkbox changes and unlock attempts change
     * nothing in the combos.
     */
    private boolean initialized = false;
    private ProgressDialog progressDialog = null;
    private ConfirmDialog confirmDialog = null;
    /**
     * Set by onOk and cleared by onCancel; getFirstChoice and getSecondChoice filter it further
     * before handing it out.
     */
    private KeyCertInfo firstChoice = null;
    private KeyCertInfo secondChoice = null;
    /**
     * Combo positions saved when an unlock starts, so the reload it causes can select the same
     * entry again; they are restored only while the checkbox is clear.
     */
    private int firstIndex = 0;
    private int secondIndex = 0;
    /**
     * May be null; showError then drops its failure without logging.
     */
    private Logger logger = null;
    /**
     * Raised by the Cancel path and by the window's close box; onOk never clears it, so it only
     * ever goes from false to true here.
     */
    private boolean cancelled = false;
    
    /**
     * Same object as the superclass parent, kept so certificate-info, PIN and error dialogs open
     * over the caller's window, not over this dialog.
     */
    JDialog owner = null;
    
    
    /**
     * Tworzy nowy obiekt dialogu.
     * 
     * @param parent komponent rodzica
     * @param modal modalność okna
     * @param mode typ elementu wybieranego z dialogu 
     * @param certificateSource obiekt dostarczający certyfikaty
     * @param logger dziennik błędów
     */
    public CertificateSelectionDialog(JDialog parent, boolean modal, int mode, CertificateSource certificateSource, Logger logger) {
        // Fields are assigned before initComponents because the listeners registered there call
        // back into methods that read mode and certificateSource.
        super(parent, modal);
        this.owner = parent;
        this.mode = mode;
        this.certificateSource = certificateSource;
        this.logger = logger;

        // initComponents ends with pack(), so the sizes read below are the packed sizes of the
        // full two-panel layout.
        initComponents();

        // Clears the placeholder state left by initComponents so both panels start blank and
        // unlock-style buttons stay disabled until a certificate is chosen.
        firstInfoLabel.setText(null);
        firstIcon.setIcon(null);
        firstIcon.setToolTipText(null);
        firstUnlockButton.setEnabled(false);
        secondInfoLabel.setText(null);
        secondIcon.setIcon(null);
        secondIcon.setToolTipText(null);
        secondUnlockButton.setEnabled(false);

        // Escape handling comes from BaseDialog; nothing else in this class binds keys.
        bindEscapeKey();

        // Ustawia położenie okna względem rodzica:
        centerOn(parent);
        // With mode 1 or 2 one panel is hidden, so the window is made shorter by one panel height.
        // Mode 0 keeps the packed height. The title also depends on the mode.
        if(mode != 0)
        {
            // The resize happens after centerOn, so the dialog keeps its top-left position and
            // loses height at the bottom.
            setSize(getWidth(), getHeight()-firstPanel.getHeight());
            setTitle(MessageManager.getMessage(STRINGS[2]));
        }
        else
        {
            setTitle(MessageManager.getMessage(STRINGS[15]));
        }

        // Ustawienia wyglądu komponentów listy
        CertListCellRenderer dcdi = new CertListCellRenderer();
        // One renderer instance serves both combos; it holds no per-combo state here.
        firstCombo.setRenderer(dcdi);
        secondCombo.setRenderer(dcdi);

        // Mode 1 hides the time-stamp panel and mode 2 the signing panel. Any other value,
        // including 0, leaves both visible, though updateOkButton only enables OK for 0, 1 or 2.
        if (mode == 1) {
            secondPanel.setVisible(false);
        } else if (mode == 2) {
            firstPanel.setVisible(false);
        }
        // Enter triggers OK, but only once updateOkButton has enabled it; until then Enter does
        // nothing.
        getRootPane().setDefaultButton(okButton);
    }

    
    /**
     * Tworzy i rozmieszcza komponenty okna dialogowego.
     * WAŻNE! NIE WOLNO ZMIENIAĆ TEJ METODY!
     */
    private void initComponents() {
        firstPanel = new JPanel();
        firstCombo = new JComboBox();
        firstIcon = new JLabel();
        firstUnlockButton = new JButton();
        firstScroll = new JScrollPane();
        firstInfoLabel = new JLabel();
        firstHintButton = new JButton();
        secondPanel = new JPanel();
        secondCombo = new JComboBox();
        secondIcon = new JLabel();
        secondUnlockButton = new JButton();
        secondScroll = new JScrollPane();
        secondInfoLabel = new JLabel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        extraButton = new JButton();
        checkPanel = new JPanel();
        checkBox = new JCheckBox();
        refreshButton = new JButton();
        firstHintButton = new JButton();
        secondHintButton = new JButton();
        cancelButton = new JButton();

        // DISPOSE_ON_CLOSE together with the listener below means the close box disposes the
        // window and marks it cancelled, with no separate confirmation.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(MessageManager.getMessage(STRINGS[14]));
        setResizable(false);
        // Going by the listener, opening the window triggers the same refresh as the refresh
        // button, not only closing it.
        addWindowListener(new CertificateSelectionWindowListener(this));

        firstPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(STRINGS[9]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(STRINGS[13], Font.PLAIN, 11)));

        firstCombo.setFont(new Font(STRINGS[3], Font.PLAIN, 11));
        // Every selection change, including those fired by setSelectedIndex during reload, goes
        // through updateFirstInfo and so through updateOkButton.
        firstCombo.addItemListener(new CertificateSelectionFirstComboListener(this));

        firstUnlockButton.setFont(new Font(STRINGS[3], Font.PLAIN, 10));
        firstUnlockButton.setText(MessageManager.getMessage(STRINGS[16]));
        // Despite its field name, this button opens the certificate details for the current entry;
        // updateFirstInfo enables it only for unlocked certificates.
        firstUnlockButton.addActionListener(new CertificateSelectionFirstUnlockListener(this));

        firstInfoLabel.setFont(new Font(STRINGS[3], Font.PLAIN, 11));
        firstInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        firstScroll.setViewportView(firstInfoLabel);

        firstHintButton.setFont(new Font(STRINGS[3], Font.PLAIN, 10));
        firstHintButton.setText(STRINGS[8]);
        // This button starts the PIN unlock loop; updateFirstInfo makes it visible only while the
        // chosen certificate is locked.
        firstHintButton.addActionListener(new CertificateSelectionFirstHintListener(this));

        // The 588 widths match the space left by the container gaps inside the 624-wide button
        // panel; the 507 gap pushes the details button to the right edge.
        GroupLayout firstPanelLayout = new GroupLayout(firstPanel);

        firstPanel.setLayout(firstPanelLayout);
        firstPanelLayout.setHorizontalGroup(
                firstPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(firstPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(firstPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, firstScroll, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, firstCombo, 0, 588, Short.MAX_VALUE)
                            .add(firstPanelLayout.createSequentialGroup()
                                .add(firstIcon)
                                .add(firstHintButton)
                                .addPreferredGap(LayoutStyle.RELATED, 507, Short.MAX_VALUE)
                                .add(firstUnlockButton)))
                        .addContainerGap())
            );
        firstPanelLayout.setVerticalGroup(
            firstPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(firstPanelLayout.createSequentialGroup()
                    .add(firstCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(firstScroll, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(firstPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(firstIcon)
                        .add(firstUnlockButton)
                        .add(firstHintButton))));

        secondPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(STRINGS[0]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(STRINGS[3], Font.PLAIN, 11)));

        secondCombo.setFont(new Font(STRINGS[3], Font.PLAIN, 11));
        secondCombo.addItemListener(new CertificateSelectionSecondComboListener(this));

        secondUnlockButton.setFont(new Font(STRINGS[3], Font.PLAIN, 10));
        secondUnlockButton.setText(MessageManager.getMessage(STRINGS[24]));
        secondUnlockButton.addActionListener(new CertificateSelectionSecondUnlockListener(this));

        secondInfoLabel.setFont(new Font(STRINGS[3], Font.PLAIN, 11));
        secondInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        secondScroll.setViewportView(secondInfoLabel);

        secondHintButton.setFont(new Font(STRINGS[3], Font.PLAIN, 10));
        secondHintButton.setText(STRINGS[25]);
        secondHintButton.addActionListener(new CertificateSelectionSecondHintListener(this));

        GroupLayout secondPanelLayout = new GroupLayout(secondPanel);

        secondPanel.setLayout(secondPanelLayout);
        secondPanelLayout.setHorizontalGroup(
            secondPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, secondPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(secondPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(GroupLayout.LEADING, secondScroll, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
                        .add(secondCombo, 0, 588, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, secondPanelLayout.createSequentialGroup()
                            .add(secondIcon)
                            .add(secondHintButton)
                            .addPreferredGap(LayoutStyle.RELATED, 507, Short.MAX_VALUE)
                            .add(secondUnlockButton)))
                    .addContainerGap())
        );
        secondPanelLayout.setVerticalGroup(
            secondPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(secondPanelLayout.createSequentialGroup()
                    .add(secondCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(secondScroll, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(secondPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(secondIcon)
                        .add(secondHintButton)
                        .add(secondUnlockButton)))
        );

        okButton.setFont(new Font(STRINGS[3], Font.PLAIN, 11));
        okButton.setText(MessageManager.getMessage(STRINGS[22]));
        // OK starts disabled and is enabled only by updateOkButton, so a dialog that never loads
        // certificates cannot return a choice.
        okButton.setEnabled(false);
        okButton.addActionListener(new CertificateSelectionOkListener(this));
        buttonPanel.add(okButton);

        extraButton.setFont(new Font(STRINGS[3], Font.PLAIN, 11));
        extraButton.setText(MessageManager.getMessage(STRINGS[18]));
        extraButton.setPreferredSize(new Dimension(75, 23));
        extraButton.addActionListener(new CertificateSelectionExtraListener(this));
        buttonPanel.add(extraButton);

        checkBox.setFont(new Font(STRINGS[3], Font.PLAIN, 11));
        // Starts selected, so the first reload takes the branch that reads lists with true and
        // does not restore saved positions.
        checkBox.setSelected(true);
        checkBox.setText(STRINGS[19] + MessageManager.getMessage(STRINGS[17]) + STRINGS[11]);
        checkBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkBox.setHorizontalAlignment(SwingConstants.LEFT);
        checkBox.setMargin(new Insets(0, 0, 0, 0));
        checkBox.setVerticalAlignment(SwingConstants.TOP);
        checkBox.setVerticalTextPosition(SwingConstants.TOP);
        // Toggling the checkbox reloads both lists from the source with the other flag value.
        checkBox.addItemListener(new CertificateSelectionCheckBoxListener(this));

        refreshButton.setFont(new Font(STRINGS[3], Font.PLAIN, 11));
        refreshButton.setText(MessageManager.getMessage(STRINGS[12]));
        refreshButton.addActionListener(new CertificateSelectionRefreshListener(this));

        cancelButton.setFont(new Font(STRINGS[3], Font.PLAIN, 11));
        cancelButton.setText(MessageManager.getMessage(STRINGS[6]));
        cancelButton.addActionListener(new CertificateSelectionCancelListener(this));

        GroupLayout checkPanelLayout = new GroupLayout(checkPanel);

        checkPanel.setLayout(checkPanelLayout);
        checkPanelLayout.setHorizontalGroup(
            checkPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, checkPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(checkBox, GroupLayout.PREFERRED_SIZE, 257, GroupLayout.PREFERRED_SIZE)
                    .add(166, 166, 166)
                    .add(checkPanelLayout.createParallelGroup()
                        .add(refreshButton)
                        .add(cancelButton))
                    .addContainerGap())
        );
        checkPanelLayout.setVerticalGroup(
            checkPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(checkPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(checkPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(refreshButton)
                        .add(checkBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(cancelButton)
                    .addContainerGap())
        );

        // The vertical order is checkbox row, signing panel, time-stamp panel, then buttons; the
        // constructor's height reduction assumes a hidden panel leaves a gap about one panel tall.
        GroupLayout layout = new GroupLayout(getContentPane());

        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .add(layout.createParallelGroup(GroupLayout.TRAILING)
                        .add(GroupLayout.LEADING, checkPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, firstPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, secondPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, 624, Short.MAX_VALUE))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .addContainerGap()
                    .add(checkPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(firstPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(secondPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(33, Short.MAX_VALUE))
        );

        // pack() fixes the size the constructor later adjusts; with setResizable(false) the user
        // cannot change it.
        pack();
    }

    
    /**
     * Shows whatever the second combo holds, including null when the list is empty; the button is
     * disabled in that case, so this is normally reached only with an entry.
     */
    private void showSecondCertificate(ActionEvent evt) {
        KeyCertInfo ent = (KeyCertInfo) secondCombo.getSelectedItem();
        DialogFactory.showCertificateInfo(owner, ent);
    }


    private void showFirstCertificate(ActionEvent evt) {
        KeyCertInfo ent = (KeyCertInfo) firstCombo.getSelectedItem();
        DialogFactory.showCertificateInfo(owner, ent);
    }
    
    
    /**
     * Passed to each RefreshThread when it starts; onTokenAction holds it true while the token
     * library dialog is open, and setBusy lets other code change it.
     */
    private boolean busy = false;

    /**
     * The refresh button is disabled here and re-enabled elsewhere; getRefreshButton exposes it so
     * the thread's code can do that.
     */
    private void onRefreshClicked(ActionEvent evt) {
        refreshButton.setEnabled(false);
        // The thread receives the busy value as it stands now, so clearing the field right after
        // does not change what this thread got.
        RefreshThread rt = new RefreshThread(this, busy);
        rt.start();
        // Resets the flag on the event thread straight away, without waiting for the refresh to
        // finish.
        busy = false;
    }
    
    
    /**
     * If a refresh is requested before showFileList returns, that refresh's thread receives busy
     * as true; after the call the flag is false again.
     */
    private void onTokenAction(ActionEvent evt) {
        busy = true;
        DialogLauncher.showFileList(this);
        busy = false;
    }


    /**
     * Called from windowOpened, so opening the dialog runs the button's refresh, which also
     * disables the refresh button until the thread finishes.
     */
    private void onWindowClosing(WindowEvent evt) {
        onRefreshClicked(null); 
    }


    /**
     * Rebuilds only the lists the mode shows: mode 0 both, 1 the signing list, 2 the time-stamp
     * list. The hidden panel's combo stays empty. A new DefaultComboBoxModel auto-selects its
     * first added element, so a non-empty list always has a selection.
     */
    private void reloadCertificates(ItemEvent evt) {
        // Before initialization the source may not be ready, so checkbox events and unlock retries
        // are ignored.
        if(!initialized) {
            return;
        }

        // Checked branch: reads both lists with true and shows the first entry of each, without
        // restoring firstIndex or secondIndex.
        if(checkBox.isSelected()) {
            if((mode == 0) || (mode == 1)) {
                // Each reload uses a fresh model; replacing the model fires no item event, so the
                // info panel is updated by the explicit call that follows.
                DefaultComboBoxModel cbm = new DefaultComboBoxModel();
                KeyCertInfo[] certs = certificateSource.getSigningCerts(true, null);
                for(int i = 0; i<certs.length; i++) {
                    cbm.addElement(certs[i]);
                }
                // setModel replaces the old list, so any KeyCertInfo references held elsewhere,
                // such as in an unlock loop, still point to the old objects.
                firstCombo.setModel(cbm);
                // With an empty list the selection is null and updateFirstInfo clears the panel
                // and disables its buttons.
                updateFirstInfo(null);
            }
            if((mode == 0) || (mode == 2)) {
                DefaultComboBoxModel cbm = new DefaultComboBoxModel();
                KeyCertInfo[] certs = certificateSource.getTimeStampCerts(true, null);
                for(int i = 0; i<certs.length; i++) {
                    cbm.addElement(certs[i]);
                }
                secondCombo.setModel(cbm);
                updateSecondInfo(null);
            }
            return;
        }

        // Unchecked branch: both lists are first read with true and the results thrown away, then
        // read again with false to fill the combos.
        certificateSource.getSigningCerts(true, null);
        certificateSource.getTimeStampCerts(true, null);

        // After filling, the saved position is restored only if it is in range. For example,
        // firstIndex 3 with two entries fails 3 < 2, so the auto-selected first entry stays and
        // updateFirstInfo is not called here.
        if((mode == 0) || (mode == 1)) {
            DefaultComboBoxModel cbm = new DefaultComboBoxModel();
            KeyCertInfo[] certs = certificateSource.getSigningCerts(false, null);
            for(int i = 0; i<certs.length; i++) {
                cbm.addElement(certs[i]);
            }
            firstCombo.setModel(cbm);
            int filteredCount = firstCombo.getItemCount();
            // setSelectedIndex also fires the item listener, so in this branch updateFirstInfo may
            // run twice; both runs give the same display.
            if (filteredCount > 0 && firstIndex < firstCombo.getItemCount()) {
                firstCombo.setSelectedIndex(firstIndex);
                updateFirstInfo(null);
            }
        }
        if((mode == 0) || (mode == 2)) {
            DefaultComboBoxModel cbm = new DefaultComboBoxModel();
            KeyCertInfo[] certs = certificateSource.getTimeStampCerts(false, null);
            for(int i = 0; i<certs.length; i++) {
                cbm.addElement(certs[i]);
            }
            secondCombo.setModel(cbm);
            int filteredCount = secondCombo.getItemCount();
            if (filteredCount > 0 && secondIndex < secondCombo.getItemCount()) {
                secondCombo.setSelectedIndex(secondIndex);
                updateSecondInfo(null);
            }
        }
    }


    /**
     * Three outcomes. A locked entry gets the lock icon, hint button shown and details button
     * disabled. An unlocked entry gets its type icon, an optional red warning and the details
     * button enabled. No entry clears everything. Every path ends in updateOkButton so OK follows
     * the new selection.
     */
    private void updateSecondInfo(ItemEvent evt) {
        KeyCertInfo ent = (KeyCertInfo) secondCombo.getSelectedItem();
        if(ent != null) {
            // A locked entry skips the validity and store checks; updateOkButton still checks it
            // and may disable OK.
            if(ent.isLocked()) {
                secondIcon.setIcon(CertificateDisplay.getIconByIndex(32));
                secondInfoLabel.setText(CertificateDisplay.getCertificateHtml(ent, 560));
                secondIcon.setToolTipText(CertificateDisplay.getTitle());
                secondUnlockButton.setEnabled(false);
                secondIcon.setText("");
                // The hint button is the unlock trigger, so it is shown only while the certificate
                // is locked.
                secondHintButton.setVisible(true);
                updateOkButton();
                return;
            } else {
                secondInfoLabel.setText(CertificateDisplay.getCertificateHtml(ent, 560));
                secondIcon.setIcon(CertificateDisplay.getCertificateIconWithIndex(ent.getCertificateType(), 32));
            }

            // Validation runs before the store check; a certificate that fails it shows only the
            // validity warning, even when the store check would also fail.
            boolean profileOK = CertificateValidator.isValid(ent);

            // The warning is the icon label's text drawn in red and centred beside the icon; an
            // empty string clears an earlier warning.
            if(!profileOK) {
                secondIcon.setHorizontalAlignment(SwingConstants.CENTER);
                secondIcon.setForeground(Color.RED);
                secondIcon.setText(MessageManager.getMessage(STRINGS[7]));
            } else if(AppOptions.isVerificationEnabled()) {
                // The store lookup happens only when verification is switched on in AppOptions;
                // otherwise any valid certificate shows no warning.
                if(!certificateSource.isCertInStore(ent)) {
                    secondIcon.setHorizontalAlignment(SwingConstants.CENTER);
                    secondIcon.setForeground(Color.RED);
                    secondIcon.setText(MessageManager.getMessage(STRINGS[5]));
                } else {
                    secondIcon.setText("");
                }
            } else {
                secondIcon.setText("");
            }


            // The tooltip shows the type name only for unlocked entries; locked ones get the
            // generic title set above.
            secondIcon.setToolTipText(CertificateDisplay.getCertificateTypeName(ent.getCertificateType()));
            secondUnlockButton.setEnabled(true);
            secondHintButton.setVisible(false);
            updateOkButton();
            return;
        } else {
            // Empty list or no selection: the panel is blanked and only the hint-button hide and
            // OK check below still run.
            secondInfoLabel.setText(null);
            secondIcon.setIcon(null);
            secondIcon.setToolTipText(null);
            secondUnlockButton.setEnabled(false);
        }
        secondHintButton.setVisible(false);
        updateOkButton();
    }


    /**
     * Clears both choices so the getters return null even if OK was pressed earlier, logs the
     * cancel event, then disposes.
     */
    private void onCancel(ActionEvent evt) {
        // isCancelled reports true from here on.
        cancelled = true;
        firstChoice = null;
        secondChoice = null;
        LogManager.logEvent(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
        dispose();
    }


    /**
     * Mirrors updateSecondInfo for the signing panel, using that panel's warning texts; see there
     * for the three outcomes.
     */
    private void updateFirstInfo(ItemEvent evt) {
        KeyCertInfo ent = (KeyCertInfo) firstCombo.getSelectedItem();
        if(ent != null) {
            if(ent.isLocked()) {
                firstIcon.setIcon(CertificateDisplay.getIconByIndex(32));
                firstInfoLabel.setText(CertificateDisplay.getCertificateHtml(ent, 560));
                firstIcon.setToolTipText(CertificateDisplay.getTitle());
                firstUnlockButton.setEnabled(false);
                firstIcon.setText("");
                firstHintButton.setVisible(true);
                updateOkButton();
                return;
            } else {
                firstInfoLabel.setText(CertificateDisplay.getCertificateHtml(ent, 560));
                firstIcon.setIcon(CertificateDisplay.getCertificateIconWithIndex(ent.getCertificateType(), 32));
            }

            boolean profileOK = CertificateValidator.isValid(ent);

            if(!profileOK) {
                firstIcon.setHorizontalAlignment(SwingConstants.CENTER);
                firstIcon.setForeground(Color.RED);
                firstIcon.setText(MessageManager.getMessage(STRINGS[1]));
            } else if (AppOptions.isVerificationEnabled()) {
                if(!certificateSource.isCertInStore(ent)) {
                    firstIcon.setHorizontalAlignment(SwingConstants.CENTER);
                    firstIcon.setForeground(Color.RED);
                    firstIcon.setText(MessageManager.getMessage(STRINGS[26]));
                } else {
                    firstIcon.setText("");
                }
            } else {
                firstIcon.setText("");
            }
            
            firstIcon.setToolTipText(CertificateDisplay.getCertificateTypeName(ent.getCertificateType()));
            firstUnlockButton.setEnabled(true);
            firstHintButton.setVisible(false);
            updateOkButton();
            return;
        } else {
            firstInfoLabel.setText(null);
            firstIcon.setIcon(null);
            firstIcon.setToolTipText(null);
            firstUnlockButton.setEnabled(false);
        }
        firstHintButton.setVisible(false);
        updateOkButton();
    }


    /**
     * Reads the first combo in every mode, so in mode 2 its empty list makes firstChoice null. The
     * second choice comes from the first combo when AppOptions says one certificate serves both
     * roles.
     */
    private void onOk(ActionEvent evt) {

        // Taken straight from the combo; getFirstChoice later hides it if its type is
        // NON_DETERMINED.
        firstChoice = (KeyCertInfo) firstCombo.getSelectedItem();

        // With the shared-certificate option, mode 1 still yields a second choice equal to the
        // first, and in mode 2 both become null because the first combo is empty.
        if (AppOptions.isSameCertificateForBoth()) {
            secondChoice = firstChoice;
        } else if (secondCombo.isEnabled()) {
            // This class never disables secondCombo, so outside the shared option this reads its
            // selection, which is null in mode 1.
            secondChoice = (KeyCertInfo) secondCombo.getSelectedItem();
        }

        // Disposal returns control to a caller blocked on a modal setVisible, which can then read
        // the choices.
        dispose();
    }

    /**
     * Checks only the combos the mode uses. For example, in mode 0 a valid signing entry and a
     * valid time-stamp entry with verification on but the time-stamp entry missing from the store
     * gives false. The && chain skips later validity and store calls once the result is false.
     */
    private void updateOkButton() {
        boolean okEnabled = false;

        // The mode stays fixed after construction, so the same case is taken on every call for one
        // dialog.
        switch(this.mode) {
            case 0:
                KeyCertInfo seller = (KeyCertInfo)firstCombo.getSelectedItem();
                KeyCertInfo buyer = (KeyCertInfo)secondCombo.getSelectedItem();

                // The time-stamp check runs only when the signing check passed; a null selection
                // is passed as-is to the source's type checks.
                boolean sellerOK = certificateSource.isSigningCert(seller);
                if (sellerOK) {
                    sellerOK = certificateSource.isTimeStampCert(buyer);
                }

                okEnabled = sellerOK;

                // Both entries must pass CertificateValidator; a locked entry reaches this point
                // too and passes or fails as the validator decides.
                okEnabled = okEnabled && CertificateValidator.isValid(seller);
                okEnabled = okEnabled && CertificateValidator.isValid(buyer);
                
                // With verification off, validity alone decides; with it on, both certificates
                // must also be found by the source's store lookup.
                if (AppOptions.isVerificationEnabled()) {
                    okEnabled = okEnabled && certificateSource.isCertInStore(seller);
                    okEnabled = okEnabled && certificateSource.isCertInStore(buyer);
                }
                break;
            case 1:
                seller = (KeyCertInfo)firstCombo.getSelectedItem();
                okEnabled = certificateSource.isSigningCert(seller);
                okEnabled = okEnabled && CertificateValidator.isValid(seller);
                if (AppOptions.isVerificationEnabled()) {
                    okEnabled = okEnabled && certificateSource.isCertInStore(seller);
                }
                break;
            case 2:
                buyer = (KeyCertInfo)secondCombo.getSelectedItem();
                okEnabled = certificateSource.isTimeStampCert(buyer);
                okEnabled = okEnabled && CertificateValidator.isValid(buyer);
                if (AppOptions.isVerificationEnabled()) {
                    okEnabled = okEnabled && certificateSource.isCertInStore(buyer);
                }
                break;
            // Any mode outside 0 to 2, such as the initial -1, leaves OK disabled.
            default:
                break;
        }

        // The button is set on every call, so a failed check disables an OK that was enabled
        // before.
        okButton.setEnabled(okEnabled);
    }
    
    
    
    /**
     * Saves the selected position, then loops. A dismissed PIN dialog (null PIN) ends the loop at
     * once; otherwise the PIN goes to unLock and the lists are reloaded. A wrong PIN, where unLock
     * returns false, brings the dialog back.
     */
    private void onUnlockFirst(ActionEvent evt) {
        KeyCertInfo ent = (KeyCertInfo) firstCombo.getSelectedItem();

        // Saved before the loop so that reloadCertificates, with the checkbox clear, can reselect
        // the entry being unlocked after its model is replaced.
        firstIndex = firstCombo.getSelectedIndex();

        if(ent != null) {

            boolean gut = false;

            // ent keeps pointing at the object chosen before the first reload, so later attempts
            // unlock that object even after the combo holds new entries.
            do {
                PinDialog pd = DialogFactory.createNamedCertificateDialog(owner, ent, STRINGS[4], STRINGS[21], false, true);
                pd.setVisible(true);
                char[] pin = pd.getPassword();
                // A null PIN means the dialog was closed without a PIN and ends the loop without
                // reloading.
                if(pin != null) {
                    gut = ent.unLock(pin);
                    // Runs after every attempt, successful or not, and has no effect while
                    // initialized is false.
                    reloadCertificates(null);
                } else {
                    // Giving up counts as done, so the loop always ends when the user cancels the
                    // PIN dialog.
                    gut = true;
                }
            } while(!gut);
        }
    }
    
    
    /**
     * Same loop as onUnlockFirst for the time-stamp panel, with its own dialog texts and saved
     * position.
     */
    private void onUnlockSecond(ActionEvent evt) {
        KeyCertInfo ent = (KeyCertInfo) secondCombo.getSelectedItem();
        
        secondIndex = secondCombo.getSelectedIndex();

        if(ent != null) {

            boolean gut = false;

            do {
                PinDialog pd = DialogFactory.createNamedCertificateDialog(owner, ent, STRINGS[20], STRINGS[23], false, true);
                pd.setVisible(true);
                char[] pin = pd.getPassword();
                if (pin != null) {
                    gut = ent.unLock(pin);
                    reloadCertificates(null);
                } else {
                    gut = true;
                }
            } while(!gut);
        }
    }

    
    /**
     * True after Cancel or the close box; false after OK or before the dialog closes.
     */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }
    
    
    /**
     * Returns null for no choice and for a certificate whose type is NON_DETERMINED, so callers
     * only see certificates of a determined type.
     */
    @Override
    public KeyCertInfo getFirstChoice() {
        if(firstChoice == null) return null;
        // firstChoice itself stays set, only hidden from the caller.
        if(firstChoice.getCertificateType() == SupportedCertificateType.NON_DETERMINED) return null;

        return firstChoice;
    }
    
    
    /**
     * Same filtering as getFirstChoice, applied to the second choice, which may be the same object
     * under the shared-certificate option.
     */
    @Override
    public KeyCertInfo getSecondChoice() {
        if(secondChoice == null) return null;
        if(secondChoice.getCertificateType() == SupportedCertificateType.NON_DETERMINED) return null;

        return secondChoice;
    }
    
    
    /**
     * Runs the error task on the event thread and blocks the caller until it returns, so it is
     * meant for background threads. Called on the event thread itself, invokeAndWait throws an
     * Error that this catch does not handle.
     */
    private void showError(String mesaj)
    {
        // InterruptedException and InvocationTargetException both end up here; the message is
        // lost, only logged when a logger exists.
        try {
            SwingUtilities.invokeAndWait(new CertificateSelectionErrorTask(this, mesaj));
        } catch (Exception ex) {
            if(logger != null)
            {
                logger.log(Level.SEVERE, MessageManager.getMessage(STRINGS[10]), ex);
            }
        }
    }

    // Metody dostępowe używane przez słuchaczy i wątki tego okna

    static void handleWindowClosing(CertificateSelectionDialog dialog, WindowEvent evt) {
        dialog.onWindowClosing(evt);
    }

    /**
     * Setters like this one return the value they store, so callers can set and test in one
     * expression.
     */
    static boolean setCancelled(CertificateSelectionDialog dialog, boolean cancelled) {
        dialog.cancelled = cancelled;
        return cancelled;
    }

    static void handleFirstSelection(CertificateSelectionDialog dialog, ItemEvent evt) {
        dialog.updateFirstInfo(evt);
    }

    static void handleShowFirst(CertificateSelectionDialog dialog, ActionEvent evt) {
        dialog.showFirstCertificate(evt);
    }

    static void handleUnlockFirst(CertificateSelectionDialog dialog, ActionEvent evt) {
        dialog.onUnlockFirst(evt);
    }

    static void handleSecondSelection(CertificateSelectionDialog dialog, ItemEvent evt) {
        dialog.updateSecondInfo(evt);
    }

    static void handleShowSecond(CertificateSelectionDialog dialog, ActionEvent evt) {
        dialog.showSecondCertificate(evt);
    }

    static void handleUnlockSecond(CertificateSelectionDialog dialog, ActionEvent evt) {
        dialog.onUnlockSecond(evt);
    }

    static void handleOk(CertificateSelectionDialog dialog, ActionEvent evt) {
        dialog.onOk(evt);
    }

    static void handleCancel(CertificateSelectionDialog dialog, ActionEvent evt) {
        dialog.onCancel(evt);
    }

    static void handleReload(CertificateSelectionDialog dialog, ItemEvent evt) {
        dialog.reloadCertificates(evt);
    }

    /**
     * Lets other code change busy outside onRefreshClicked and onTokenAction; the next refresh
     * thread receives whatever value it holds.
     */
    static boolean setBusy(CertificateSelectionDialog dialog, boolean busy) {
        dialog.busy = busy;
        return busy;
    }

    static void handleRefresh(CertificateSelectionDialog dialog, ActionEvent evt) {
        dialog.onRefreshClicked(evt);
    }

    static void handleTokenAction(CertificateSelectionDialog dialog, ActionEvent evt) {
        dialog.onTokenAction(evt);
    }

    /**
     * Must be set true before reloadCertificates does anything; this entry point is the only way
     * to set it from outside the instance.
     */
    static boolean setInitialized(CertificateSelectionDialog dialog, boolean initialized) {
        dialog.initialized = initialized;
        return initialized;
    }

    /**
     * The progress dialog is held here so the error task can hide it before showing the message.
     */
    static ProgressDialog setProgressDialog(CertificateSelectionDialog dialog, ProgressDialog progressDialog) {
        dialog.progressDialog = progressDialog;
        return progressDialog;
    }

    static ProgressDialog getProgressDialog(CertificateSelectionDialog dialog) {
        return dialog.progressDialog;
    }

    static boolean isInitialized(CertificateSelectionDialog dialog) {
        return dialog.initialized;
    }

    static CertificateSource getCertificateSource(CertificateSelectionDialog dialog) {
        return dialog.certificateSource;
    }

    static ConfirmDialog setConfirmDialog(CertificateSelectionDialog dialog, ConfirmDialog confirmDialog) {
        dialog.confirmDialog = confirmDialog;
        return confirmDialog;
    }

    static ConfirmDialog getConfirmDialog(CertificateSelectionDialog dialog) {
        return dialog.confirmDialog;
    }

    static Logger getLogger(CertificateSelectionDialog dialog) {
        return dialog.logger;
    }

    static void handleShowError(CertificateSelectionDialog dialog, String mesaj) {
        dialog.showError(mesaj);
    }

    /**
     * Hands out the live button, so the caller can re-enable it after a refresh.
     */
    static JButton getRefreshButton(CertificateSelectionDialog dialog) {
        return dialog.refreshButton;
    }

    /**
     * The array is static, so every instance and every caller shares the one set through here.
     */
    public static void setDialogs(BaseDialog[] dialogs) {
    	CertificateSelectionDialog.sharedDialogs = dialogs;
    }
    
    public static BaseDialog[] getDialogs() {
    	return CertificateSelectionDialog.sharedDialogs;
    }

    /**
     * Filled with an empty four-slot array by the static initializer, before STRINGS is built.
     */
    private static BaseDialog[] sharedDialogs = null;

    // The window's listeners and its error task (written from the lines that register them, as
    // the other two-key chooser wires the same buttons): each hands its event to an entry point above.
    // The button shown only for a locked certificate unlocks it; the one enabled for an open
    // certificate shows it; the button beside OK cancels; the one beside refresh opens the token
    // library dialogs.

    static class CertificateSelectionWindowListener extends WindowAdapter {
        /**
         * Each listener keeps the dialog it was created for and calls the static entry points with
         * it.
         */
        final CertificateSelectionDialog owner;
        CertificateSelectionWindowListener(CertificateSelectionDialog owner) { this.owner = owner; }
        /**
         * The open event starts a refresh; the close event only raises the cancelled flag and does
         * not clear the choices.
         */
        @Override public void windowOpened(WindowEvent e) { handleWindowClosing(owner, e); }
        @Override public void windowClosing(WindowEvent e) { setCancelled(owner, true); }
    }

    static class CertificateSelectionFirstComboListener implements ItemListener {
        final CertificateSelectionDialog owner;
        CertificateSelectionFirstComboListener(CertificateSelectionDialog owner) { this.owner = owner; }
        @Override public void itemStateChanged(ItemEvent e) { handleFirstSelection(owner, e); }
    }

    static class CertificateSelectionSecondComboListener implements ItemListener {
        final CertificateSelectionDialog owner;
        CertificateSelectionSecondComboListener(CertificateSelectionDialog owner) { this.owner = owner; }
        @Override public void itemStateChanged(ItemEvent e) { handleSecondSelection(owner, e); }
    }

    static class CertificateSelectionCheckBoxListener implements ItemListener {
        final CertificateSelectionDialog owner;
        CertificateSelectionCheckBoxListener(CertificateSelectionDialog owner) { this.owner = owner; }
        @Override public void itemStateChanged(ItemEvent e) { handleReload(owner, e); }
    }

    static class CertificateSelectionFirstUnlockListener implements ActionListener {
        final CertificateSelectionDialog owner;
        CertificateSelectionFirstUnlockListener(CertificateSelectionDialog owner) { this.owner = owner; }
        @Override public void actionPerformed(ActionEvent e) { handleShowFirst(owner, e); }
    }

    static class CertificateSelectionFirstHintListener implements ActionListener {
        final CertificateSelectionDialog owner;
        CertificateSelectionFirstHintListener(CertificateSelectionDialog owner) { this.owner = owner; }
        @Override public void actionPerformed(ActionEvent e) { handleUnlockFirst(owner, e); }
    }

    static class CertificateSelectionSecondUnlockListener implements ActionListener {
        final CertificateSelectionDialog owner;
        CertificateSelectionSecondUnlockListener(CertificateSelectionDialog owner) { this.owner = owner; }
        @Override public void actionPerformed(ActionEvent e) { handleShowSecond(owner, e); }
    }

    static class CertificateSelectionSecondHintListener implements ActionListener {
        final CertificateSelectionDialog owner;
        CertificateSelectionSecondHintListener(CertificateSelectionDialog owner) { this.owner = owner; }
        @Override public void actionPerformed(ActionEvent e) { handleUnlockSecond(owner, e); }
    }

    static class CertificateSelectionOkListener implements ActionListener {
        final CertificateSelectionDialog owner;
        CertificateSelectionOkListener(CertificateSelectionDialog owner) { this.owner = owner; }
        @Override public void actionPerformed(ActionEvent e) { handleOk(owner, e); }
    }

    static class CertificateSelectionExtraListener implements ActionListener {
        final CertificateSelectionDialog owner;
        CertificateSelectionExtraListener(CertificateSelectionDialog owner) { this.owner = owner; }
        @Override public void actionPerformed(ActionEvent e) { handleCancel(owner, e); }
    }

    static class CertificateSelectionRefreshListener implements ActionListener {
        final CertificateSelectionDialog owner;
        CertificateSelectionRefreshListener(CertificateSelectionDialog owner) { this.owner = owner; }
        @Override public void actionPerformed(ActionEvent e) { handleRefresh(owner, e); }
    }

    static class CertificateSelectionCancelListener implements ActionListener {
        final CertificateSelectionDialog owner;
        CertificateSelectionCancelListener(CertificateSelectionDialog owner) { this.owner = owner; }
        @Override public void actionPerformed(ActionEvent e) { handleTokenAction(owner, e); }
    }

    /** Hides the progress dialog and shows the error in a message dialog over the owner. */
    static class CertificateSelectionErrorTask implements Runnable {
        final CertificateSelectionDialog owner;
        private final String message;
        CertificateSelectionErrorTask(CertificateSelectionDialog owner, String message) {
            this.owner = owner;
            this.message = message;
        }
        /**
         * The confirm dialog is stored on the owner first and read back through getConfirmDialog,
         * so other code can reach the same message dialog.
         */
        @Override public void run() {
            if (getProgressDialog(owner) != null) {
                getProgressDialog(owner).setVisible(false);
            }
            // The OK caption comes from the Swing look-and-feel defaults, so it follows the
            // JOptionPane language.
            setConfirmDialog(owner, DialogFactory.createMessageDialogWithFlag(owner.owner, owner.getTitle(), message,
                    UIManager.getString("OptionPane.okButtonText"), null, true));
            getConfirmDialog(owner).setVisible(true);
        }
    }
    
    // Variables declaration - do not modify
    private JButton okButton;
    private JPanel buttonPanel;
    private JButton extraButton;
    /**
     * Despite its name, this button opens certificate details (see the first panel's listeners),
     * while firstHintButton performs the unlock.
     */
    private JButton firstUnlockButton;
    private JComboBox firstCombo; 
    private JLabel firstIcon;
    private JLabel firstInfoLabel;
    private JPanel firstPanel;
    private JScrollPane firstScroll;
    private JButton secondUnlockButton;
    private JComboBox secondCombo;
    private JLabel secondIcon;
    private JLabel secondInfoLabel;
    private JPanel secondPanel;
    private JScrollPane secondScroll;
    private JPanel checkPanel;
    private JCheckBox checkBox;
    private JButton refreshButton;
    /**
     * Performs the PIN unlock for the first panel and is visible only while its certificate is
     * locked.
     */
    private JButton firstHintButton;
    private JButton secondHintButton;
    private JButton cancelButton;
    // End of variables declaration

    
        
    private static final String[] STRINGS = new String[27];
    
    static {
        // Counts filled slots of STRINGS; each decoded segment takes the next one.
        int count = 0;
        // The shared dialog array is set up before any instance exists, so getDialogs never
        // returns null once the class is loaded.
        setDialogs(new BaseDialog[4]);

        // Napisy zapisane są w dwóch ciągach; każdy odcinek poprzedza znak z jego długością
        String packed = "";
        // The text is read in segments. The first segment's length is given, and every later
        // segment is preceded by one character holding its length. Each character is XORed with
        // salt XOR a key picked by its position in the segment modulo 7. A second string is then
        // read the same way with a different starting length and salt.
        int packedLength = packed.length();
        // The first segment has no length character before it, so its length is set here; later
        // lengths come from the text.
        int segmentLength = 27;
        int position = -1;
        int salt = 17;
        boolean secondPart = false;

        // Each pass reads segments until the string is used up. After the first string the state
        // is reset for the second, and the loop exits after the second string.
        while (true) {
            position++;
            // position points at the length character, or at -1 before the first segment, so the
            // increment above moves to the segment's first character. For example, a first segment
            // of 27 covers indexes 0 to 26, the next length sits at 27 and its segment starts at
            // 28.
            char[] c = packed.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int key;
                // The key cycles through seven constants by index, so characters 0, 7, 14 and so
                // on share a key within each segment.
                switch (i % 7) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 57;
                        break;
                    case 3:
                        key = 46;
                        break;
                    case 4:
                        key = 127;
                        break;
                    case 5:
                        key = 117;
                        break;
                    default:
                        key = 42;
                        break;
                }
                // XORing with the same value again gives back the input, so this step reverses how
                // the text was stored; salt differs between the two strings.
                c[i] = (char) (c[i] ^ (salt ^ key));
                i++;
            } while (i < c.length);
            // Interned so equal texts share one String instance; slots past the last decoded
            // segment stay null.
            STRINGS[count++] = new String(c).intern();

            // Moves to the character just after the segment, which holds the next segment's length
            // if any text remains.
            position += segmentLength;
            if (position < packedLength) {
                // The length is the character's numeric value, so one character can encode any
                // length up to 65535.
                segmentLength = packed.charAt(position);
                continue;
            }
            // Reached when the current string has no more segments; the loop ends only after the
            // second string.
            if (secondPart) {
                break;
            }
            // Switches to the second string with its own starting segment length and salt;
            // position -1 makes the next pass start at index 0.
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = 6;
            position = -1;
            salt = 73;
        }
    }
    
    
}

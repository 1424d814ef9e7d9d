/*
 * Shows a dialog in which the user picks a certificate, with its key, for decrypting data, and
 * keeps that choice until the caller reads it back. The constructor builds the form. When the
 * window first opens, formWindowOpened either fills the combo box from certificates the manager
 * already holds, or starts the ReloadCert worker thread to read them in the background.
 * rangeCheckBoxItemStateChanged rebuilds the combo model, either filtered to certificates that
 * suit decryption and match the issuer/serial list, or unfiltered. Each rebuild runs the selection
 * handler, which updates the details, icon and buttons and decides whether Accept is enabled. The
 * worker and the event thread share notEmptyCertList, pleaseWaitDialog and messageDialog, and the
 * worker hands every Swing change to the event queue.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.config.P12CertificatePasswordManager;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.PleaseWaitDialog;
import pl.com.galmelix.szafir.util.CertificateManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.SwingHelper;
import pl.com.galmelix.swing.dialog.BaseDialog;

/**
 * Callers show the dialog and, once it has closed, call getKeyCertInfo; a null result means
 * nothing was accepted, because Cancel clears the field and closing the window never sets it.
 */
public class DecryptionKeyCertDialog extends BaseDialog implements KeyCertDialogMode {

    /**
     * Supplies the certificate arrays, the reload and the per-certificate decryption check; the
     * open handler, the filter, the Accept logic and the worker thread all use it.
     */
    private ICertificateManager certificateManager = null;
    /**
     * Gates rangeCheckBoxItemStateChanged: while false the combo model is left untouched. It is
     * set true when the manager already has certificates on open, or when reloadCert reports that
     * it found some, and the worker resets it to false at the start of each reload.
     */
    private boolean notEmptyCertList = false;
    /**
     * Created on the event thread by the worker's first queued task, hidden before any message
     * dialog, and disposed and nulled by the worker's closing task.
     */
    private PleaseWaitDialog pleaseWaitDialog = null;
    /**
     * Holds the last message or retry dialog; the worker reads isAccept on it after the retry
     * prompt returns to decide whether to read again.
     */
    private DecisionDialog messageDialog = null;
    /**
     * Result of the dialog: set by Accept, set to null by Cancel, and otherwise left at its
     * initial null.
     */
    private KeyCertInfo certForSig = null;
    /**
     * Issuer/serial pairs that the data to decrypt accepts. When null, the table panel is hidden.
     * The list feeds CertificateManager.certificateMatchesList, both for the filter and for
     * enabling Accept, and the table model reads it directly, not from a copy.
     */
    private List<IssuerAndSerialNumberWrapper> issuerAndSerialNumber = null;
    /**
     * May be null; every logging call below checks it first.
     */
    private Logger logger = null;

    /**
     * Creates new form DecryptionKeyCertDialog
     */
    public DecryptionKeyCertDialog(java.awt.Frame parent, boolean modal, ICertificateManager certificateManager, List<IssuerAndSerialNumberWrapper> issuerAndSerialNumber, Logger logger) {
        super(parent, modal);
        this.certificateManager = certificateManager;
        this.issuerAndSerialNumber = issuerAndSerialNumber;
        this.logger = logger;
        // The components must exist before anything below touches them; setRes2Component then
        // replaces the designer's fixed Polish texts with resource strings.
        initComponents();
        setRes2Component();
        // Clears the designer placeholders (sample icon, label texts) so the detail area stays
        // blank until the first selection handler runs.
        certForSigLabel.setText(null);
        certForSigIcon.setIcon(null);
        certForSigIcon.setToolTipText(null);
        certForSigButton.setEnabled(false);
        bindEscapeKey();
        HelpUtil.addHelpAction(this);
        CertComboBoxCellRenderer renderer = new CertComboBoxCellRenderer();
        certForSigComboBox.setRenderer(renderer);
        // Enter presses Accept, but only once setAcceptButtonEnabled has enabled it for a valid
        // certificate.
        this.getRootPane().setDefaultButton(acceptButton);
        certForSigMsgLabel.setText(null);
        // The open (unlock) button stays hidden unless the selection handler finds a locked
        // certificate.
        openCertButton1.setVisible(false);
        // Without a required list the table panel is hidden and the dialog is 320 pixels high;
        // with one it is 480 pixels high, the table gets the live model and its second (serial)
        // column a width of 260.
        if (issuerAndSerialNumber == null) {
            correctCertPanel.setVisible(false);
            setSize(660, 320);
        } else {
            setSize(660, 480);
            CorrectCertTableModel tableModel = new CorrectCertTableModel();
            correctCertTable.setModel(tableModel);
            SwingHelper.setWidth(correctCertTable, 1, 260);
        }
        packAndCenterByFrame();
    }

    /**
     * Ustawienie tekstow / etykiet komponentow.
     */
    private void setRes2Component() {

        // Some keys are looked up in this class's resources, others in KeyCertDialog's or the
        // global ones, so the texts are shared with that dialog.
        this.setTitle(ResourceManager.getString(DecryptionKeyCertDialog.class, "title"));
        ((TitledBorder) certForSigPanel.getBorder()).setTitle(ResourceManager.getString(DecryptionKeyCertDialog.class, "certPanel"));

        // checkbox z opcja ukrycia certyfikatow nienadajacych sie do odszyfrowania.
        rangeCheckBox.setText(new StringBuilder("<html>").append(ResourceManager.getString(DecryptionKeyCertDialog.class, "rangeCheckBox")).append("</html>\n").toString());

        // przycisk ponownego odczytu certyfikatow
        reloadButton.setText(ResourceManager.getString(KeyCertDialog.class, "button.reload"));

        // przyciski wyboru i anulowania dialogu
        acceptButton.setText(ResourceManager.getString("button.select"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        certForSigButton.setText(ResourceManager.getString("button.details"));

        // komunikat dotyczacy tego, jakich certyfikatow oczekuje metoda deszyfrujaca
        correctCertLabel.setText(ResourceManager.getString(DecryptionKeyCertDialog.class, "correctCertLabel"));

    }



    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        certForSigPanel = new JPanel();
        certForSigComboBox = new JComboBox<>();
        certForSigIcon = new JLabel();
        certForSigButton = new JButton();
        certForSigScrollPane = new JScrollPane();
        certForSigLabel = new JLabel();
        certForSigMsgLabel = new JLabel();
        openCertButton1 = new JButton();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        jPanel1 = new JPanel();
        rangeCheckBox = new JCheckBox();
        reloadButton = new JButton();
        correctCertPanel = new JPanel();
        correctCertLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        correctCertTable = new JTable();

        // Closing from the title bar only disposes the window; certForSig is left as it was, so
        // the caller sees null unless Accept was pressed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Certyfikaty");
        setResizable(false);
        // Reading certificates starts when the dialog is first shown, not in the constructor,
        // through formWindowOpened.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        certForSigPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Certyfikat do podpisania danych"));

        // The filter also calls this handler directly after each model swap, so the details are
        // refreshed whether or not the swap fires an item event.
        certForSigComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                certForSigComboBoxItemStateChanged(evt);
            }
        });

        // Designer sample icon; the constructor clears it and the selection handler sets the real
        // one.
        certForSigIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateQualified_32.png"))); // NOI18N

        certForSigButton.setFont(certForSigButton.getFont().deriveFont(certForSigButton.getFont().getSize()-1f));
        certForSigButton.setText("Szczegóły");
        certForSigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                certForSigButtonActionPerformed(evt);
            }
        });

        certForSigLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        certForSigScrollPane.setViewportView(certForSigLabel);

        certForSigMsgLabel.setFont(certForSigMsgLabel.getFont().deriveFont(certForSigMsgLabel.getFont().getStyle() | java.awt.Font.BOLD));
        // Red bold message line; the constructor and the selection handler clear it, so it is
        // empty whenever nothing or a locked certificate is selected.
        certForSigMsgLabel.setForeground(new java.awt.Color(255, 0, 0));
        certForSigMsgLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        certForSigMsgLabel.setText("MSG");

        openCertButton1.setFont(openCertButton1.getFont().deriveFont(openCertButton1.getFont().getSize()-1f));
        openCertButton1.setText("Otwórz");
        openCertButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openCertButton1ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout certForSigPanelLayout = new javax.swing.GroupLayout(certForSigPanel);
        certForSigPanel.setLayout(certForSigPanelLayout);
        certForSigPanelLayout.setHorizontalGroup(
                certForSigPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(certForSigPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(certForSigPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(certForSigScrollPane, javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(certForSigComboBox, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(certForSigPanelLayout.createSequentialGroup()
                                                .addComponent(certForSigIcon)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(openCertButton1)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(certForSigMsgLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(certForSigButton)))
                                .addContainerGap())
        );
        certForSigPanelLayout.setVerticalGroup(
                certForSigPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(certForSigPanelLayout.createSequentialGroup()
                                .addComponent(certForSigComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(certForSigScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(certForSigPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(certForSigIcon)
                                        .addComponent(certForSigButton)
                                        .addComponent(openCertButton1)
                                        .addComponent(certForSigMsgLabel))
                        ));

        acceptButton.setText("Wybierz");
        // Accept starts disabled and is switched only by setAcceptButtonEnabled.
        acceptButton.setEnabled(false);
        acceptButton.setMaximumSize(new java.awt.Dimension(80, 23));
        acceptButton.setMinimumSize(new java.awt.Dimension(80, 23));
        acceptButton.setPreferredSize(new java.awt.Dimension(80, 23));
        acceptButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(acceptButton);

        cancelButton.setText("Anuluj");
        cancelButton.setMaximumSize(new java.awt.Dimension(80, 23));
        cancelButton.setMinimumSize(new java.awt.Dimension(80, 23));
        cancelButton.setPreferredSize(new java.awt.Dimension(80, 23));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        // Starts selected, so the first fill of the combo box shows only the filtered
        // certificates.
        rangeCheckBox.setSelected(true);
        rangeCheckBox.setText("<html>Ukryj certyfikaty nienadajace sie do odszyfrowywania</html>\n");
        rangeCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rangeCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        rangeCheckBox.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        rangeCheckBox.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        rangeCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rangeCheckBoxItemStateChanged(evt);
            }
        });

        reloadButton.setText("Odczytaj ponownie certyfikaty");
        reloadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reloadButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(rangeCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, 257, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(reloadButton)
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(reloadButton)
                                        .addComponent(rangeCheckBox))
                                .addContainerGap())
        );

        correctCertPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        correctCertLabel.setFont(correctCertLabel.getFont().deriveFont(correctCertLabel.getFont().getStyle() | java.awt.Font.BOLD));
        correctCertLabel.setForeground(new java.awt.Color(255, 0, 0));
        correctCertLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        correctCertLabel.setText("Do odszyfrowania pliku potrzebny jest jeden z następujących certyfikatów:");

        // Placeholder 4x4 model; the constructor replaces it with CorrectCertTableModel when a
        // required list is given, and otherwise the panel is hidden.
        correctCertTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null}
                },
                new String [] {
                        "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        jScrollPane1.setViewportView(correctCertTable);

        javax.swing.GroupLayout correctCertPanelLayout = new javax.swing.GroupLayout(correctCertPanel);
        correctCertPanel.setLayout(correctCertPanelLayout);
        correctCertPanelLayout.setHorizontalGroup(
                correctCertPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, correctCertPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(correctCertPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 616, Short.MAX_VALUE)
                                        .addComponent(correctCertLabel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        correctCertPanelLayout.setVerticalGroup(
                correctCertPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(correctCertPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(correctCertLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
                                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(correctCertPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(certForSigPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(buttonPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(certForSigPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(correctCertPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(6, 6, 6))
        );

        pack();
    }//</editor-fold>//GEN-END:initComponents

    /**
     * Asks for the PIN of the selected locked certificate until unLock accepts one or the PIN
     * dialog returns null. A correct PIN is stored through the password manager and committed; any
     * failure there is ignored, so a failed save does not undo the unlock. After every attempt,
     * right or wrong, the combo box is rebuilt. Example: a wrong PIN makes unLock return false,
     * the list is rebuilt and the PIN dialog opens again; cancelling returns null and ends the
     * loop. Because the rebuilt model selects its first element, the unlocked certificate is not
     * necessarily the one left selected.
     */
    private void openCertButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openCertButton1ActionPerformed

        KeyCertInfo certInfo = (KeyCertInfo) certForSigComboBox.getSelectedItem();
        if (certInfo != null && certInfo.isLocked()) {

            boolean exit = false;

            do {
                PINDialog dialog = DialogFactory.getPINDialog((Frame) this.getParent(), certInfo, false);
                dialog.setVisible(true);
                char[] pin = dialog.getPIN();
                if (pin != null) {
                    exit = certInfo.unLock(pin);
                    if (exit) {
                        try {
                            P12CertificatePasswordManager passwordManager = P12CertificatePasswordManager.getInstance();
                            passwordManager.add(certInfo, pin);
                            passwordManager.commit();
                        } catch (Exception ignore) {
                        }
                    }
                    rangeCheckBoxItemStateChanged(null);
                } else {
                    exit = true;
                }
            } while (!exit);
        }

    }//GEN-LAST:event_openCertButton1ActionPerformed

    /**
     * Enabled only while an unlocked certificate is selected, so the info dialog gets the current
     * selection.
     */
    private void certForSigButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_certForSigButtonActionPerformed

        KeyCertInfo certInfo = (KeyCertInfo) certForSigComboBox.getSelectedItem();
        DialogFactory.showCertificateInfoDialog(certInfo);

    }//GEN-LAST:event_certForSigButtonActionPerformed

    /**
     * The button stays disabled until the worker's last queued task enables it again, so the
     * button cannot start a second reload while one is running.
     */
    private void reloadButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_reloadButtonActionPerformed

        reloadButton.setEnabled(false);
        new ReloadCert().start();

    }//GEN-LAST:event_reloadButtonActionPerformed

    /**
     * If the manager has no certificates yet (null or empty array), they are read in the
     * background; otherwise the flag is set and the combo box is filled at once from what the
     * manager holds.
     */
    private void formWindowOpened(WindowEvent evt) {//GEN-FIRST:event_formWindowOpened

        // odczyt certyfikatow
        if (certificateManager.getCertificates() == null || certificateManager.getCertificates().length == 0) {
            reloadButtonActionPerformed(null);
        } else {
            notEmptyCertList = true;
            rangeCheckBoxItemStateChanged(null);
        }

    }//GEN-LAST:event_formWindowOpened

    /**
     * Clears the result so getKeyCertInfo returns null after a cancel, even if Accept had set it
     * earlier.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed

        certForSig = null;
        this.dispose();

    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Handles three states. With no selection, everything is cleared and hidden. With a locked
     * certificate, the locked icon and hint are shown, details are disabled and the open button
     * appears. With an unlocked one, the icon comes from its type and usage, details are enabled
     * and the open button is hidden. 560 is the width passed to the HTML description. Accept is
     * recomputed in every case.
     */
    private void certForSigComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_certForSigComboBoxItemStateChanged

        KeyCertInfo certInfo = (KeyCertInfo) certForSigComboBox.getSelectedItem();
        if (certInfo != null) {
            certForSigLabel.setText(CryptoHelper.getCertHTMLInfo(certInfo, 560));
            if (certInfo.isLocked()) {
                certForSigIcon.setIcon(CryptoHelper.getIconForCertificate(SupportedCertificateType.LOCKED, null, CryptoHelper.CertIconSize.Normal));
                certForSigIcon.setToolTipText(CryptoHelper.getHintForCertificate(SupportedCertificateType.LOCKED));
                certForSigButton.setEnabled(false);
                certForSigMsgLabel.setText(null);
                openCertButton1.setVisible(true);
            } else {
                certForSigIcon.setIcon(CryptoHelper.getIconForCertificate(certInfo.getCertificateType(), certInfo.getCertUsage(), CryptoHelper.CertIconSize.Normal));
                certForSigIcon.setToolTipText(CryptoHelper.getHintForCertificate(certInfo.getCertificateType()));
                certForSigButton.setEnabled(true);
                openCertButton1.setVisible(false);
            }

        } else {
            certForSigLabel.setText(null);
            certForSigIcon.setIcon(null);
            certForSigIcon.setToolTipText(null);
            certForSigButton.setEnabled(false);
            certForSigMsgLabel.setText(null);
            openCertButton1.setVisible(false);
        }

        setAcceptButtonEnabled();

    }//GEN-LAST:event_certForSigComboBoxItemStateChanged

    /**
     * Reachable only while setAcceptButtonEnabled holds true, so the stored certificate has passed
     * both the decryption check and the list match.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed

        certForSig = (KeyCertInfo) certForSigComboBox.getSelectedItem();
        this.dispose();

    }//GEN-LAST:event_acceptButtonActionPerformed

    /**
     * Does nothing until notEmptyCertList is true. When checked, it keeps only certificates from
     * getCertificatesForDecryption that pass isCorrectCertificateForDecryption and match the
     * issuer/serial list. When unchecked, it shows every certificate from getCertificates.
     * Example: three decryption certificates of which one matches the list give a one-item model;
     * DefaultComboBoxModel selects its first added item, so the handler then shows that
     * certificate and enables Accept.
     */
    private void rangeCheckBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_rangeCheckBoxItemStateChanged

        if (notEmptyCertList) {
            if (rangeCheckBox.isSelected()) {
                DefaultComboBoxModel modelForSig = new DefaultComboBoxModel();
                KeyCertInfo certForSigList[] = certificateManager.getCertificatesForDecryption();
                for (int i = 0; i < certForSigList.length; i++) {
                    KeyCertInfo certInfo = certForSigList[i];
                    if (certificateManager.isCorrectCertificateForDecryption(certInfo)) {
                        if (CertificateManager.certificateMatchesList(certInfo, issuerAndSerialNumber)) {
                            modelForSig.addElement(certInfo);
                        }
                    }
                }
                certForSigComboBox.setModel(modelForSig);
                certForSigComboBoxItemStateChanged(null);
            } else {
                DefaultComboBoxModel modelForSig = new DefaultComboBoxModel();
                // No filtering here; unsuitable certificates can be selected and viewed, but
                // Accept stays disabled for them.
                KeyCertInfo certForSigList[] = certificateManager.getCertificates();
                for (int i = 0; i < certForSigList.length; i++) {
                    modelForSig.addElement(certForSigList[i]);
                }
                certForSigComboBox.setModel(modelForSig);
                certForSigComboBoxItemStateChanged(null);
            }
        }

    }//GEN-LAST:event_rangeCheckBoxItemStateChanged

    /**
     * Accept requires both the manager's decryption check and a match with the issuer/serial list;
     * the selection, possibly null, is passed as is to both.
     */
    private void setAcceptButtonEnabled() {
        KeyCertInfo certInfo = (KeyCertInfo) certForSigComboBox.getSelectedItem();
        acceptButton.setEnabled(certificateManager.isCorrectCertificateForDecryption(certInfo)
                && CertificateManager.certificateMatchesList(certInfo, issuerAndSerialNumber));
    }

    /**
     * Meaningful once the dialog has been disposed by Accept or Cancel.
     */
    public KeyCertInfo getKeyCertInfo() {
        return certForSig;
    }

    /**
     * Background reader that keeps the certificate read off the event thread. It resets the flag,
     * shows the waiting dialog and calls reloadCert in a loop. When nothing is found it asks
     * whether to retry, and it stops on success, refusal or any error. Because EventQueue runs
     * tasks in order, the task that creates pleaseWaitDialog runs before every later task from
     * this thread that uses it.
     */
    private class ReloadCert extends Thread {

        public ReloadCert() {
            super();
        }

        public void run() {

            // Blocks combo refreshes while the manager's certificate list is being replaced.
            notEmptyCertList = false;

            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    pleaseWaitDialog = BasicDialogFactory.getWaitingForCertificateDialog((java.awt.Frame) getParent());
                    pleaseWaitDialog.setVisible(true);
                }
            });

            while (!notEmptyCertList) {

                // pokaz dialog oczekiwania, jesli zostal ukryty
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        if (!pleaseWaitDialog.isVisible()) {
                            pleaseWaitDialog.setVisible(true);
                        }
                    }
                });


                // odczytaj certyfikaty; przy braku certyfikatow zapytaj uzytkownika, czy probowac ponownie

                try {
                    // True means certificates were found and the loop ends after this pass.
                    notEmptyCertList = certificateManager.reloadCert();
                    if (notEmptyCertList) {
                        // certyfikaty odczytane - koniec petli
                    } else {
                        try {
                            // invokeAndWait keeps the worker blocked until the prompt's setVisible
                            // returns, so isAccept is read only after the dialog code has
                            // finished.
                            EventQueue.invokeAndWait(new Runnable() {
                                public void run() {
                                    pleaseWaitDialog.setVisible(false);
                                    String title = ResourceManager.getString("label.communique");
                                    String msg = ResourceManager.getString(KeyCertDialog.class, "msg.102");
                                    String ok = ResourceManager.getString("button.ok");
                                    String cancel = ResourceManager.getString("button.cancel");
                                    messageDialog = DialogFactory.getDecisionDialog(title, msg, ok, cancel, true);
                                    messageDialog.setVisible(true);
                                }
                            });
                        } catch (Exception dialogEx) {
                            if (logger != null) {
                                logger.log(Level.SEVERE, "Problem z komunikatem", dialogEx);
                            }
                            break;
                        } finally {
                            // Runs after both the normal return and the logged failure. If the
                            // user declines, the loop ends; if they confirm, the field is cleared
                            // and the loop runs again. Example: OK gives isAccept true,
                            // messageDialog becomes null, and the waiting dialog is shown again
                            // before the next reloadCert.
                            if (!messageDialog.isAccept()) {
                                // uzytkownik zrezygnowal - zakoncz odczyt
                                break;
                            }
                            // uzytkownik kaze sprobowac ponownie - powtorz cala procedure
                            messageDialog = null;
                        }
                    }

                } catch (IOException ex) {
                    // A read failure is logged, a general message is shown and the loop stops.
                    if (logger != null) {
                        logger.log(Level.SEVERE, "Problem z odczytem certyfikatów", ex);
                    }
                    showMessage(ResourceManager.getString(KeyCertDialog.class, "msg.104"));
                    break;
                } catch (UnsatisfiedLinkError ex) {
                    if (logger != null) {
                        logger.log(Level.SEVERE, "Problem z odczytem certyfikatów", ex);
                    }
                    // A native link failure whose message contains "pkcs11wrapper" in any letter
                    // case selects message 105; any other text, or an empty one, selects message
                    // 104.
                    String errorMsg = ex.getMessage();
                    if (!StringUtil.isEmpty(errorMsg) && errorMsg.toUpperCase().indexOf("pkcs11wrapper".toUpperCase()) >= 0) {
                        // brak biblioteki pkcs11wrapper
                        showMessage(ResourceManager.getString(KeyCertDialog.class, "msg.105"));
                    } else {
                        showMessage(ResourceManager.getString(KeyCertDialog.class, "msg.104"));
                    }
                    break;
                } catch (Throwable th) {
                    // Any other error or exception is logged, reported with a general message, and
                    // ends the loop.
                    if (logger != null) {
                        logger.log(Level.SEVERE, "Problem z odczytem certyfikatów", th);
                    }
                    showMessage(ResourceManager.getString(DecryptionKeyCertDialog.class, "msg.104"));
                    break;
                }
            }

            // ukryj dialog
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // Queued after every earlier task, so the waiting dialog is disposed only
                    // after any message shown by this run.
                    pleaseWaitDialog.dispose();
                    pleaseWaitDialog = null;
                }
            });

            // zmien model compobox'a
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // Rebuilds the combo box only if certificates were found, because the flag
                    // gates it; the reload button is enabled again in either case.
                    rangeCheckBoxItemStateChanged(null);

                    reloadButton.setEnabled(true);
                }
            });

        }
    }

    /**
     * Meant for the worker thread: invokeAndWait throws if called on the event thread, and it
     * blocks the caller until the message runnable returns. Failures are only logged.
     */
    private void showMessage(String msg) {
        try {
            EventQueue.invokeAndWait(new MessageDialogRunner(msg));
        } catch (Exception ex) {
            if (logger != null) {
                logger.log(Level.SEVERE, "Problem z komunikatem", ex);
            }
        }
    }

    /**
     * Hides the waiting dialog, then shows a decision dialog with OK only (the cancel label is
     * null) and keeps it in messageDialog. It relies on pleaseWaitDialog already having been
     * created by the worker's first queued task.
     */
    private class MessageDialogRunner implements Runnable {
        private String msg = null;

        public MessageDialogRunner(String msg) {
            super();
            this.msg = msg;
        }

        public void run() {
            pleaseWaitDialog.setVisible(false);
            String title = ResourceManager.getString("label.communique");
            String ok = ResourceManager.getString("button.ok");
            messageDialog = DialogFactory.getDecisionDialog(title, msg, ok, null, true);
            messageDialog.setVisible(true);
        }
    }


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton certForSigButton;
    /**
     * Raw combo box whose items are KeyCertInfo objects; every handler casts the selection to that
     * type.
     */
    private javax.swing.JComboBox certForSigComboBox;
    private javax.swing.JLabel certForSigIcon;
    private javax.swing.JLabel certForSigLabel;
    private javax.swing.JLabel certForSigMsgLabel;
    private javax.swing.JPanel certForSigPanel;
    private javax.swing.JScrollPane certForSigScrollPane;
    private javax.swing.JLabel correctCertLabel;
    private javax.swing.JPanel correctCertPanel;
    private javax.swing.JTable correctCertTable;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton openCertButton1;
    private javax.swing.JCheckBox rangeCheckBox;
    private javax.swing.JButton reloadButton;
    // End of variables declaration//GEN-END:variables


    private class CorrectCertTableModel extends DefaultTableModel implements TableModel {

        public int getColumnCount() {
            return 2;
        }

        /**
         * Row count follows the list size and is 0 when no list was given.
         */
        public int getRowCount() {
            if (issuerAndSerialNumber != null) {
                return issuerAndSerialNumber.size();
            } else
                return 0;
        }

        /**
         * Header text comes from the keys correctCertTable.0 and correctCertTable.1 in this
         * class's resources.
         */
        public String getColumnName(int columnIndex) {
            return ResourceManager.getString(DecryptionKeyCertDialog.class, new StringBuilder("correctCertTable.").append(columnIndex).toString());
        }

        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Any exception, such as a row outside the list or a null list, is swallowed and the cell
         * shows null; column indexes other than 0 and 1 also yield null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {

            String result = null;
            try {
                IssuerAndSerialNumberWrapper wrapper = issuerAndSerialNumber.get(rowIndex);
                switch (columnIndex) {
                    case 0:
                        result = wrapper.getIssuer();
                        break;
                    case 1:
                        result = wrapper.getSerialNumber();
                        break;
                    default:
                }
            } catch (Exception ex) {
            }

            return result;
        }
    }

}

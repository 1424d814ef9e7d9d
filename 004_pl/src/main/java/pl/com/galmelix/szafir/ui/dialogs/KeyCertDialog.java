/*
 * Lets the user pick a certificate for signing data, a certificate for time-stamping, or both,
 * depending on the mode: 0 shows both panels, 1 only the signing panel and 2 only the
 * time-stamping panel. When the window opens, the dialog asks the certificate manager for both
 * lists. If either list is empty, a ReloadCert worker thread reloads certificates behind a wait
 * dialog and then posts the list rebuild back to the event thread. The range check box picks which
 * lists the manager returns, and each combo change refreshes the details text, icon and validity
 * warning. setAcceptButtonEnabled then gates the select button on the manager's checks, and accept
 * or cancel leaves the results in fields read through getCertForSig and getCertForTS.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.config.P12CertificatePasswordManager;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.basic.PleaseWaitDialog;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.swing.dialog.BaseDialog;

/**
 * The getters return whatever accept or cancel last left in certForSig and certForTS. Before
 * either handler runs, both are null.
 */
public class KeyCertDialog extends BaseDialog implements KeyCertDialogMode {
    /**
     * 0 uses both panels, 1 only the signing panel and 2 only the time-stamping panel. Any other
     * value hides no panel, fills no list and leaves accept disabled, because
     * setAcceptButtonEnabled has no case for it.
     */
    private int mode = -1;
    /**
     * Supplies the certificate lists, the reload and the correctness checks. reloadCert is called
     * on the ReloadCert worker thread; the other calls are made on the event thread.
     */
    private ICertificateManager certificateManager = null;
    /**
     * Volatile because the ReloadCert worker writes it while the event thread reads it. While it
     * is false, rangeCheckBoxItemStateChanged does nothing, so the combo boxes keep their old or
     * empty models.
     */
    private volatile boolean notEmptyCertList = false;
    /**
     * Created, hidden and disposed only inside runnables that ReloadCert and MessageDialogRunner
     * run on the event thread. It is null outside a reload.
     */
    private PleaseWaitDialog pleaseWaitDialog = null;
    /**
     * Assigned on the event thread inside invokeAndWait runnables and read by the worker after
     * invokeAndWait returns. This is how the worker learns whether the user accepted the retry
     * prompt.
     */
    private DecisionDialog messageDialog = null;
    /**
     * The signing certificate chosen on accept. It is reset to null by cancel.
     */
    private KeyCertInfo certForSig = null;
    /**
     * The time-stamping certificate chosen on accept. It is reset to null by cancel.
     */
    private KeyCertInfo certForTS = null;
    /**
     * Loaded in setRes2Component and shown in red under a certificate whose validity period does
     * not include the current time.
     */
    private String certWarningMsg = null;
    /**
     * May be null; every log call below checks it first.
     */
    private Logger logger = null;
    /** Creates new form KeyCertDialog */
    public KeyCertDialog(java.awt.Frame parent,
            boolean modal, int mode, String dialogTitle,
            ICertificateManager certificateManager, Logger logger) {
        // The designer placeholders set in initComponents are cleared here. Each panel then stays
        // blank until a combo refresh fills it.
        super(parent, modal);
        this.mode = mode;
        this.certificateManager = certificateManager;
        this.logger = logger;
        // Must run before setRes2Component, which casts the panel borders created here to
        // TitledBorder.
        initComponents();
        setTitle(dialogTitle);
        this.setRes2Component();
        // Clears the signing panel's designer text and icon. The details button stays disabled
        // until a selected, unlocked certificate enables it.
        this.certForSigLabel.setText(null);
        this.certForSigIcon.setIcon(null);
        this.certForSigIcon.setToolTipText(null);
        this.certForSigButton.setEnabled(false);
        // Same clearing for the time-stamping panel.
        this.certForTSLabel.setText(null);
        this.certForTSIcon.setIcon(null);
        this.certForTSIcon.setToolTipText(null);
        this.certForTSButton.setEnabled(false);
        this.bindEscapeKey();
        HelpUtil.addHelpAction(this);
        // Modes 1 and 2 each keep a single panel, so the height drops by one panel. The signing
        // panel's height, measured after the pack in initComponents, is used for both modes.
        if (mode != 0) {
            setSize(getWidth(), getHeight()
                    - certForSigPanel.getHeight());
        }
        // One renderer instance is shared by both combo boxes.
        CertComboBoxCellRenderer renderer =
                new CertComboBoxCellRenderer();
        certForSigComboBox.setRenderer(renderer);
        certForTSComboBox.setRenderer(renderer);
        if (mode == 1) {
            certForTSPanel.setVisible(false);
        } else if (mode == 2) {
            certForSigPanel.setVisible(false);
        }
        // Enter presses the accept button, which does nothing while setAcceptButtonEnabled keeps
        // it disabled.
        this.getRootPane().setDefaultButton(this.acceptButton);
        // Removes the "MSG" placeholder so no warning shows before a certificate is checked.
        certForSigMsgLabel.setText(null);
        certForTSMsgLabel.setText(null);
        // The open buttons appear only when a combo refresh finds the selected certificate locked.
        openCertButton1.setVisible(false);
        openCertButton2.setVisible(false);
        packAndCenterByFrame();
    }

    /**
     * Replaces the designer's Polish texts with resource strings. Both panel titles and the reload
     * text use class-scoped keys, while the common buttons use shared keys.
     */
    private void setRes2Component() {
        ((TitledBorder)this.certForSigPanel.getBorder()).setTitle(
                ResourceManager.getString(KeyCertDialog.class,
                "certForSigPanel.title"));
        ((TitledBorder)this.certForTSPanel.getBorder()).setTitle(
                ResourceManager.getString(KeyCertDialog.class,
                "certForTSPanel.title"));
        // Wrapping the text in html tags makes Swing render it as HTML, so it can wrap inside the
        // fixed 257-pixel width the layout gives the check box.
        this.rangeCheckBox.setText(new StringBuilder("<html>").
                append(ResourceManager.getString(KeyCertDialog.class,
                "rangeCheckBox")).
                append("</html>\n").toString());
        this.reloadButton.setText(
                ResourceManager.getString(KeyCertDialog.class,
                "button.reload"));
        this.acceptButton.setText(ResourceManager.getString("button.select"));
        this.cancelButton.setText(ResourceManager.getString("button.cancel"));
        this.certForSigButton.setText(ResourceManager.getString("button.details"));
        this.certForTSButton.setText(ResourceManager.getString("button.details"));
        this.settingsButton.setText(ResourceManager.getString("button.settings"));
        // Cached once here and reused by both combo refresh methods.
        certWarningMsg = ResourceManager.getString(KeyCertDialog.class,
                "msg.warning");
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Components are created before any listener or layout code below refers to them.
        certForSigPanel = new JPanel();
        certForSigComboBox = new JComboBox();
        certForSigIcon = new JLabel();
        certForSigButton = new JButton();
        certForSigScrollPane = new JScrollPane();
        certForSigLabel = new JLabel();
        certForSigMsgLabel = new JLabel();
        openCertButton1 = new JButton();
        certForTSPanel = new JPanel();
        certForTSComboBox = new JComboBox();
        certForTSIcon = new JLabel();
        certForTSButton = new JButton();
        certForTSScrollPane = new JScrollPane();
        certForTSLabel = new JLabel();
        certForTSMsgLabel = new JLabel();
        openCertButton2 = new JButton();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        jPanel1 = new JPanel();
        rangeCheckBox = new JCheckBox();
        reloadButton = new JButton();
        settingsButton = new JButton();

        // Closing the window disposes it without touching certForSig or certForTS, so the getters
        // behave as after cancel unless accept ran earlier.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Certyfikaty");
        setResizable(false);
        // Loading starts only when the window opens, not in the constructor, so a reload's wait
        // dialog appears over a visible dialog.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        certForSigPanel.setBorder(BorderFactory.createTitledBorder("Certyfikat do podpisania danych"));

        certForSigComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                certForSigComboBoxItemStateChanged(evt);
            }
        });

        // This icon only sizes the layout during pack; the constructor clears it right after.
        certForSigIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateQualified_32.png"))); // NOI18N

        // The details button font is one point smaller than the default.
        certForSigButton.setFont(certForSigButton.getFont().deriveFont(certForSigButton.getFont().getSize()-1f));
        certForSigButton.setText("Szczeg\u00f3\u0142y");
        certForSigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                certForSigButtonActionPerformed(evt);
            }
        });

        // The label sits inside a scroll pane so long HTML certificate descriptions can scroll
        // instead of resizing the dialog.
        certForSigLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        certForSigScrollPane.setViewportView(certForSigLabel);

        // Bold red styling marks the validity warning set by certForSigComboBoxItemStateChanged.
        certForSigMsgLabel.setFont(certForSigMsgLabel.getFont().deriveFont(certForSigMsgLabel.getFont().getStyle() | Font.BOLD));
        certForSigMsgLabel.setForeground(new Color(255, 0, 0));
        certForSigMsgLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder text, replaced with null in the constructor.
        certForSigMsgLabel.setText("MSG");

        // Open button for a locked signing certificate; hidden until a refresh finds the selection
        // locked.
        openCertButton1.setFont(openCertButton1.getFont().deriveFont(openCertButton1.getFont().getSize()-1f));
        openCertButton1.setText("Otw\u00f3rz");
        openCertButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openCertButton1ActionPerformed(evt);
            }
        });

        GroupLayout certForSigPanelLayout = new GroupLayout(certForSigPanel);
        certForSigPanel.setLayout(certForSigPanelLayout);
        certForSigPanelLayout.setHorizontalGroup(
                certForSigPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(certForSigPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(certForSigPanelLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(certForSigScrollPane, Alignment.TRAILING)
                .addComponent(certForSigComboBox, Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(certForSigPanelLayout.createSequentialGroup()
                .addComponent(certForSigIcon)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(openCertButton1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(certForSigMsgLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(certForSigButton))).addContainerGap())
        );
        // The scroll pane asks for 84 pixels of height and may grow; the combo box and the icon
        // row keep their preferred heights.
        certForSigPanelLayout.setVerticalGroup(
                certForSigPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(certForSigPanelLayout.createSequentialGroup()
                .addComponent(certForSigComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(certForSigScrollPane, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(certForSigPanelLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(certForSigIcon)
                .addComponent(certForSigButton)
                .addComponent(openCertButton1)
                .addComponent(certForSigMsgLabel)))
        );

        // The time-stamping panel mirrors the signing panel component for component.
        certForTSPanel.setBorder(BorderFactory.createTitledBorder("Certyfikat do znakowania czasem"));

        certForTSComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                certForTSComboBoxItemStateChanged(evt);
            }
        });

        // Like the signing icon, this one is cleared by the constructor after pack.
        certForTSIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateNonqualified_32.png"))); // NOI18N

        certForTSButton.setFont(certForTSButton.getFont().deriveFont(certForTSButton.getFont().getSize()-1f));
        certForTSButton.setText("Szczeg\u00f3\u0142y");
        certForTSButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                certForTSButtonActionPerformed(evt);
            }
        });

        certForTSLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        certForTSScrollPane.setViewportView(certForTSLabel);

        certForTSMsgLabel.setFont(certForTSMsgLabel.getFont().deriveFont(certForTSMsgLabel.getFont().getStyle() | Font.BOLD));
        certForTSMsgLabel.setForeground(new Color(255, 0, 0));
        certForTSMsgLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder text, replaced with null in the constructor.
        certForTSMsgLabel.setText("MSG");

        openCertButton2.setFont(openCertButton2.getFont().deriveFont(openCertButton2.getFont().getSize()-1f));
        openCertButton2.setText("Otw\u00f3rz");
        openCertButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openCertButton2ActionPerformed(evt);
            }
        });

        GroupLayout certForTSPanelLayout = new GroupLayout(certForTSPanel);
        certForTSPanel.setLayout(certForTSPanelLayout);
        certForTSPanelLayout.setHorizontalGroup(
                certForTSPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, certForTSPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(certForTSPanelLayout.createParallelGroup(Alignment.TRAILING)
                .addComponent(certForTSScrollPane, Alignment.LEADING)
                .addComponent(certForTSComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(Alignment.LEADING, certForTSPanelLayout.createSequentialGroup()
                .addComponent(certForTSIcon)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(openCertButton2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(certForTSMsgLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(certForTSButton))).addContainerGap())
        );
        // Here the scroll pane asks for 77 pixels of height instead of 84.
        certForTSPanelLayout.setVerticalGroup(
                certForTSPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(certForTSPanelLayout.createSequentialGroup()
                .addComponent(certForTSComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(certForTSScrollPane, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(certForTSPanelLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(certForTSIcon)
                .addComponent(certForTSButton)
                .addComponent(openCertButton2)
                .addComponent(certForTSMsgLabel)))
        );

        acceptButton.setText("Wybierz");
        // Starts disabled. Only setAcceptButtonEnabled turns it on, after a combo refresh finds an
        // acceptable selection.
        acceptButton.setEnabled(false);
        // Fixing minimum, maximum and preferred size to 80 by 23 keeps accept and cancel the same
        // size in the panel's default flow layout.
        acceptButton.setMaximumSize(new Dimension(80, 23));
        acceptButton.setMinimumSize(new Dimension(80, 23));
        acceptButton.setPreferredSize(new Dimension(80, 23));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(acceptButton);

        cancelButton.setText("Anuluj");
        cancelButton.setMaximumSize(new Dimension(80, 23));
        cancelButton.setMinimumSize(new Dimension(80, 23));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        // Ticked by default, so the first list rebuild asks the manager for its lists with the
        // argument true.
        rangeCheckBox.setSelected(true);
        rangeCheckBox.setText("<html>Ukryj certyfikaty niewa\u017cne oraz nie spe\u0142niaj\u0105ce warunk\u00f3w okre\u015blonych w konfiguracji</html>\n");
        rangeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rangeCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        rangeCheckBox.setVerticalAlignment(SwingConstants.TOP);
        rangeCheckBox.setVerticalTextPosition(SwingConstants.TOP);
        // Toggling the box rebuilds both models through rangeCheckBoxItemStateChanged, with the
        // event itself ignored.
        rangeCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                rangeCheckBoxItemStateChanged(evt);
            }
        });

        reloadButton.setText("Odczytaj ponownie certyfikaty");
        reloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reloadButtonActionPerformed(evt);
            }
        });

        settingsButton.setText("Ustawienia");
        // Starts disabled, and no action listener is attached to it in this code.
        settingsButton.setEnabled(false);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The check box is fixed at 257 pixels, followed by a fixed 73-pixel gap before the reload
        // and settings buttons.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(rangeCheckBox, GroupLayout.PREFERRED_SIZE, 257, GroupLayout.PREFERRED_SIZE)
                .addGap(73, 73, 73)
                .addComponent(reloadButton)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(settingsButton)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(settingsButton)
                .addComponent(reloadButton))
                .addComponent(rangeCheckBox))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                .addComponent(jPanel1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(certForSigPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(certForTSPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(buttonPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The gap before the button panel is at least 30 pixels and takes any extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(certForSigPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(certForTSPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, 30, Short.MAX_VALUE)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // After pack every panel has a real height, which the constructor's setSize step reads.
        pack();
    }// </editor-fold>//GEN-END:initComponents

/**
 * Keeps asking for a PIN until the time-stamping certificate unlocks or the user cancels the PIN
 * dialog. It does nothing when no certificate is selected.
 */
private void openCertButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openCertButton2ActionPerformed
    KeyCertInfo certInfo = (KeyCertInfo)this.certForTSComboBox.getSelectedItem();
    if (certInfo != null) {
        boolean exit = false;
        do {
            // The owner is the dialog's parent, which the constructor received as a Frame. A new
            // PIN dialog is built for each attempt.
            PINDialog dialog = DialogFactory.getPINDialog((java.awt.Frame) this.getParent(),
                    certInfo, false);
            dialog.setVisible(true);
            // A null PIN means the PIN dialog was dismissed, which ends the loop without
            // unlocking.
            char[] pin = dialog.getPIN();
            if (pin != null) {
                // unLock returns false for a wrong PIN, which repeats the loop and shows a fresh
                // PIN dialog.
                exit = certInfo.unLock(pin);
                if (exit) {
                    // After a successful unlock, the PIN is stored and committed in the P12
                    // password manager. Any exception here is caught and ignored, so the
                    // certificate stays unlocked even if storing fails.
                    try {
                        P12CertificatePasswordManager passwordManager =
                                P12CertificatePasswordManager.getInstance();
                        passwordManager.add(certInfo, pin);
                        passwordManager.commit();
                    } catch (Exception e) {
                    }
                }
                // The lists are rebuilt after every attempt so the lock state shows at once. Each
                // new model selects its first element, so the selection moves back to the first
                // certificate.
                rangeCheckBoxItemStateChanged(null);
            } else {
                exit = true;
            }
        } while (!exit);
    }
}//GEN-LAST:event_openCertButton2ActionPerformed

/**
 * Same PIN loop as for the time-stamping panel, applied to the selected signing certificate and
 * followed by the same list rebuild.
 */
private void openCertButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openCertButton1ActionPerformed
    KeyCertInfo certInfo = (KeyCertInfo)this.certForSigComboBox.getSelectedItem();
    if (certInfo != null) {
        boolean exit = false;
        do {
            PINDialog dialog = DialogFactory.getPINDialog((java.awt.Frame) this.getParent(),
                    certInfo, false);
            dialog.setVisible(true);
            char[] pin = dialog.getPIN();
            if (pin != null) {
                exit = certInfo.unLock(pin);
                if (exit) {
                    try {
                        P12CertificatePasswordManager passwordManager =
                                P12CertificatePasswordManager.getInstance();
                        passwordManager.add(certInfo, pin);
                        passwordManager.commit();
                    } catch (Exception e) {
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
 * Reachable only while this button is enabled, which the combo refresh allows only for a selected,
 * unlocked certificate.
 */
private void certForTSButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_certForTSButtonActionPerformed
    KeyCertInfo certInfo = (KeyCertInfo)this.certForTSComboBox.getSelectedItem();
    DialogFactory.showCertificateInfoDialog(certInfo);
}//GEN-LAST:event_certForTSButtonActionPerformed

/**
 * Like the time-stamping details button, enabled only for a selected, unlocked signing
 * certificate.
 */
private void certForSigButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_certForSigButtonActionPerformed
    KeyCertInfo certInfo = (KeyCertInfo)this.certForSigComboBox.getSelectedItem();
    DialogFactory.showCertificateInfoDialog(certInfo);
}//GEN-LAST:event_certForSigButtonActionPerformed

/**
 * Disabled so a second click cannot start a parallel worker. The last runnable that ReloadCert
 * posts turns it back on, whatever the outcome.
 */
private void reloadButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_reloadButtonActionPerformed
    reloadButton.setEnabled(false);
    (new ReloadCert()).start();
}//GEN-LAST:event_reloadButtonActionPerformed

/**
 * Both lists are fetched with the argument true and must be non-null and non-empty in every mode.
 * For example, mode 1 with an empty time-stamping list still starts a reload. Each getter is
 * called twice here.
 */
private void formWindowOpened(WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
    if (certificateManager.getCertificatesForSig(true) != null &&
            certificateManager.getCertificatesForSig(true).length != 0 &&
            certificateManager.getCertificatesForTS(true) != null &&
            certificateManager.getCertificatesForTS(true).length != 0) {
        // Set before the rebuild, because rangeCheckBoxItemStateChanged ignores the call while the
        // flag is false.
        notEmptyCertList = true;
        this.rangeCheckBoxItemStateChanged(null);
    } else {
        // Passing null works because the handler ignores its event.
        reloadButtonActionPerformed(null);
    }
}//GEN-LAST:event_formWindowOpened

/**
 * Rebuilds only the combo boxes the mode uses, from fresh arrays fetched from the manager. evt is
 * never read, so other methods call this with null.
 */
private void rangeCheckBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_rangeCheckBoxItemStateChanged
    if (notEmptyCertList) {
        // Ticked asks the manager with true and unticked with false; the two branches differ only
        // in that argument.
        if (rangeCheckBox.isSelected()) {
            if (mode == 0
                    || mode == 1) {
                // A new DefaultComboBoxModel selects the first element added, so after a rebuild
                // the first certificate is selected, or nothing when the array is empty.
                DefaultComboBoxModel modelForSig = new DefaultComboBoxModel();
                KeyCertInfo[] certForSigList = certificateManager.getCertificatesForSig(true);
                for (int i = 0; i < certForSigList.length; i++) {
                    modelForSig.addElement(certForSigList[i]);
                }
                certForSigComboBox.setModel(modelForSig);
                // Called directly so the details, icon, warning and accept state follow the new
                // model's selection.
                certForSigComboBoxItemStateChanged(null);
            }
            if (mode == 0
                    || mode == 2) {
                // A time-stamping model built the same way, for modes 0 and 2.
                DefaultComboBoxModel modelForTS = new DefaultComboBoxModel();
                KeyCertInfo[] certForTSList = certificateManager.getCertificatesForTS(true);
                for (int i = 0; i < certForTSList.length; i++) {
                    modelForTS.addElement(certForTSList[i]);
                }
                certForTSComboBox.setModel(modelForTS);
                certForTSComboBoxItemStateChanged(null);
            }
        } else {
            // Unticked: the same rebuild using the manager's lists for the argument false.
            if (mode == 0
                    || mode == 1) {
                DefaultComboBoxModel modelForSig = new DefaultComboBoxModel();
                KeyCertInfo[] certForSigList = certificateManager.getCertificatesForSig(false);
                for (int i = 0; i < certForSigList.length; i++) {
                    modelForSig.addElement(certForSigList[i]);
                }
                certForSigComboBox.setModel(modelForSig);
                certForSigComboBoxItemStateChanged(null);
            }
            if (mode == 0
                    || mode == 2) {
                DefaultComboBoxModel modelForTS = new DefaultComboBoxModel();
                KeyCertInfo[] certForTSList = certificateManager.getCertificatesForTS(false);
                for (int i = 0; i < certForTSList.length; i++) {
                    modelForTS.addElement(certForTSList[i]);
                }
                certForTSComboBox.setModel(modelForTS);
                certForTSComboBoxItemStateChanged(null);
            }
        }
    }
}//GEN-LAST:event_rangeCheckBoxItemStateChanged

/**
 * Redraws the time-stamping panel for the current selection and then re-evaluates the accept
 * button. It runs on user selection changes and after every rebuild.
 */
private void certForTSComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_certForTSComboBoxItemStateChanged
    KeyCertInfo certInfo = (KeyCertInfo)this.certForTSComboBox.getSelectedItem();
    // Null when the model is empty; the else branch then blanks the panel.
    if (certInfo != null) {
        // The description text is always shown, whether or not the certificate is locked.
        this.certForTSLabel.setText(
                CryptoHelper.getCertHTMLInfo(certInfo, 560));
        // For a locked certificate, the panel shows the LOCKED icon and hint, disables details,
        // hides the warning and offers the open button.
        if (certInfo.isLocked()) {
            this.certForTSIcon.setIcon(CryptoHelper.getIconForCertificate(
                    SupportedCertificateType.LOCKED, null,
                    CryptoHelper.CertIconSize.Normal));
            this.certForTSIcon.setToolTipText(
                    CryptoHelper.getHintForCertificate(SupportedCertificateType.LOCKED));
            this.certForTSButton.setEnabled(false);
            this.certForTSMsgLabel.setText(null);
            this.openCertButton2.setVisible(true);
        } else {
            // The icon depends on both the certificate type and its usage, while the tooltip
            // depends only on the type.
            this.certForTSIcon.setIcon(CryptoHelper.getIconForCertificate(
                    certInfo.getCertificateType(), certInfo.getCertUsage(),
                    CryptoHelper.CertIconSize.Normal));
            this.certForTSIcon.setToolTipText(
                    CryptoHelper.getHintForCertificate(certInfo.getCertificateType()));
            this.certForTSButton.setEnabled(true);
            // Compares the current time with the validity bounds. A certificate whose notAfter
            // lies before now, or whose notBefore lies after now, shows certWarningMsg.
            if (DateTimeHelper.isInRange(new Date(),
                    certInfo.getValidityNotBefore(), certInfo.getValidityNotAfter())) {
                this.certForTSMsgLabel.setText(null);
            } else {
                this.certForTSMsgLabel.setText(certWarningMsg);
            }
            this.openCertButton2.setVisible(false);
        }
    } else {
        // With no selection, the panel is cleared and both of its buttons are switched off.
        this.certForTSLabel.setText(null);
        this.certForTSIcon.setIcon(null);
        this.certForTSIcon.setToolTipText(null);
        this.certForTSButton.setEnabled(false);
        this.certForTSMsgLabel.setText(null);
        openCertButton2.setVisible(false);
    }
    // Runs on every path, so accept always matches the latest selection.
    setAcceptButtonEnabled();
}//GEN-LAST:event_certForTSComboBoxItemStateChanged

    /**
     * Clearing both fields makes both getters return null after cancel, even if accept had set
     * them before.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        certForSig = null;
        certForTS = null;
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

/**
 * Signing counterpart of the time-stamping refresh. It uses the same locked, unlocked and empty
 * branches on the signing panel's components.
 */
private void certForSigComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_certForSigComboBoxItemStateChanged
    KeyCertInfo certInfo = (KeyCertInfo)this.certForSigComboBox.getSelectedItem();
    if (certInfo != null) {
        this.certForSigLabel.setText(
                CryptoHelper.getCertHTMLInfo(certInfo, 560));
        // A locked signing certificate gets the LOCKED icon, no details and the open button.
        if (certInfo.isLocked()) {
            this.certForSigIcon.setIcon(CryptoHelper.getIconForCertificate(
                    SupportedCertificateType.LOCKED, null,
                    CryptoHelper.CertIconSize.Normal));
            this.certForSigIcon.setToolTipText(
                    CryptoHelper.getHintForCertificate(SupportedCertificateType.LOCKED));
            this.certForSigButton.setEnabled(false);
            this.certForSigMsgLabel.setText(null);
            this.openCertButton1.setVisible(true);
        } else {
            this.certForSigIcon.setIcon(CryptoHelper.getIconForCertificate(
                    certInfo.getCertificateType(), certInfo.getCertUsage(),
                    CryptoHelper.CertIconSize.Normal));
            this.certForSigIcon.setToolTipText(
                    CryptoHelper.getHintForCertificate(certInfo.getCertificateType()));
            this.certForSigButton.setEnabled(true);
            // An out-of-range validity period shows certWarningMsg. An expired certificate can
            // still be accepted if the manager's check allows it.
            if (DateTimeHelper.isInRange(new Date(),
                    certInfo.getValidityNotBefore(), certInfo.getValidityNotAfter())) {
                this.certForSigMsgLabel.setText(null);
            } else {
                this.certForSigMsgLabel.setText(certWarningMsg);
            }
            this.openCertButton1.setVisible(false);
        }
    } else {
        this.certForSigLabel.setText(null);
        this.certForSigIcon.setIcon(null);
        this.certForSigIcon.setToolTipText(null);
        this.certForSigButton.setEnabled(false);
        this.certForSigMsgLabel.setText(null);
        openCertButton1.setVisible(false);
    }
    // Re-evaluates accept after every signing selection change.
    setAcceptButtonEnabled();
}//GEN-LAST:event_certForSigComboBoxItemStateChanged

/**
 * Copies the current selections into the result fields and closes the dialog.
 */
private void acceptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed
    // Taken in every mode. In mode 2 the signing combo is never filled, so this stores null.
    certForSig = (KeyCertInfo)this.certForSigComboBox.getSelectedItem();
    // Read only while the time-stamping combo is enabled; otherwise certForTS keeps its previous
    // value.
    if (certForTSComboBox.isEnabled()) {
        certForTS = (KeyCertInfo)this.certForTSComboBox.getSelectedItem();
    }
    dispose();
}//GEN-LAST:event_acceptButtonActionPerformed

    /**
     * The local variables shadow the result fields, so this method never changes what the getters
     * return.
     */
    private void setAcceptButtonEnabled() {
        boolean enabled = false;
        KeyCertInfo certForSig = null;
        KeyCertInfo certForTS = null;
        // For example, in mode 1, accept turns on exactly when isCorrectCertificateForSig accepts
        // the selected signing certificate. In mode 0 both checks must pass, and other modes leave
        // enabled false.
        switch (mode) {
            case 0:
                certForSig = (KeyCertInfo) certForSigComboBox.getSelectedItem();
                certForTS = (KeyCertInfo) certForTSComboBox.getSelectedItem();
                enabled = certificateManager.isCorrectCertificateForSig(certForSig)
                        && certificateManager.isCorrectCertificateForTS(certForTS);
                break;
            case 1:
                certForSig = (KeyCertInfo) certForSigComboBox.getSelectedItem();
                enabled = certificateManager.isCorrectCertificateForSig(certForSig);
                break;
            case 2:
                certForTS = (KeyCertInfo) certForTSComboBox.getSelectedItem();
                enabled = certificateManager.isCorrectCertificateForTS(certForTS);
                break;
        }
        acceptButton.setEnabled(enabled);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton acceptButton;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton certForSigButton;
    private JComboBox certForSigComboBox;
    private JLabel certForSigIcon;
    private JLabel certForSigLabel;
    private JLabel certForSigMsgLabel;
    private JPanel certForSigPanel;
    private JScrollPane certForSigScrollPane;
    private JButton certForTSButton;
    private JComboBox certForTSComboBox;
    private JLabel certForTSIcon;
    private JLabel certForTSLabel;
    private JLabel certForTSMsgLabel;
    private JPanel certForTSPanel;
    private JScrollPane certForTSScrollPane;
    private JPanel jPanel1;
    private JButton openCertButton1;
    private JButton openCertButton2;
    private JCheckBox rangeCheckBox;
    private JButton reloadButton;
    private JButton settingsButton;
    // End of variables declaration//GEN-END:variables
    public KeyCertInfo getCertForSig() {
        return this.certForSig;
    }

    /**
     * Null until accept reads an enabled time-stamping combo, and after cancel.
     */
    public KeyCertInfo getCertForTS() {
        return this.certForTS;
    }

    /**
     * Worker thread that calls reloadCert off the event thread. Every Swing access is posted back
     * to the event thread.
     */
    private class ReloadCert extends Thread {
        public ReloadCert() {
        }

        public void run() {
            // Reset so the loop performs at least one reload. It also makes any list rebuild that
            // runs before this reload succeeds do nothing.
            notEmptyCertList = false;
            // Posted asynchronously, so the wait dialog may appear after the first reloadCert call
            // has already started.
            EventQueue.invokeLater(new Runnable() {

                public void run() {
                    pleaseWaitDialog = BasicDialogFactory.getWaitingForCertificateDialog(
                            (java.awt.Frame) getParent());
                    pleaseWaitDialog.setVisible(true);
                }
            });
            // retry until certificates are found, the user declines or reading fails
            do {
                // Reached again after the user accepts a retry; it stops once an earlier
                // reloadCert returned true.
                if (notEmptyCertList) {
                    break;
                }
                // Re-shows the wait dialog that the retry prompt hid.
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        if (!pleaseWaitDialog.isVisible()) {
                            pleaseWaitDialog.setVisible(true);
                        }
                    }
                });
                try {
                    // Blocking call. It returns true when certificates were found, which ends the
                    // loop at the next check.
                    notEmptyCertList = certificateManager.reloadCert();
                    if (!notEmptyCertList) {
                        try {
                            // invokeAndWait blocks the worker until the runnable returns, so
                            // messageDialog is assigned before the finally block reads it.
                            EventQueue.invokeAndWait(new Runnable() {

                                // Hides the wait dialog and asks, with OK and Cancel buttons,
                                // whether to try reading again.
                                public void run() {
                                    pleaseWaitDialog.setVisible(false);
                                    String title = ResourceManager.getString(
                                            "label.communique");
                                    String msg = ResourceManager.getString(
                                            KeyCertDialog.class,
                                            "msg.102");
                                    String ok = ResourceManager.getString("button.ok");
                                    String cancel = ResourceManager.getString("button.cancel");
                                    messageDialog = DialogFactory.getDecisionDialog(
                                            title, msg, ok, cancel, true);
                                    messageDialog.setVisible(true);
                                }
                            });
                        } catch (Exception dialogEx) {
                            if (logger != null) {
                                logger.log(Level.SEVERE, "Problem z komunikatem",
                                        dialogEx);
                            }
                            break;
                        } finally {
                            // Runs after the prompt and after a failed invokeAndWait alike.
                            // Declining stops the loop, while accepting clears the field and
                            // retries reloadCert.
                            if (!messageDialog.isAccept()) {
                                break;
                            }
                            messageDialog = null;
                        }
                    }
                } catch (IOException ex) {
                    if (logger != null) {
                        logger.log(Level.SEVERE, "Problem z odczytem certyfikat\u00f3w",
                                ex);
                    }
                    showMessage(ResourceManager.getString(
                            KeyCertDialog.class,
                            "msg.104"));
                    break;
                } catch (UnsatisfiedLinkError ex) {
                    if (logger != null) {
                        logger.log(Level.SEVERE, "Problem z odczytem certyfikat\u00f3w",
                                ex);
                    }
                    String errorMsg = ex.getMessage();
                    // A case-insensitive search for "pkcs11wrapper" in the error text picks
                    // msg.105. An empty message, or one without that text, falls back to msg.104.
                    if (!StringUtil.isEmpty(errorMsg) &&
                            errorMsg.toUpperCase().indexOf(
                            "pkcs11wrapper".toUpperCase()) >= 0) {
                        showMessage(ResourceManager.getString(
                                KeyCertDialog.class,
                                "msg.105"));
                    } else {
                        showMessage(ResourceManager.getString(
                                KeyCertDialog.class,
                                "msg.104"));
                    }
                    break;
                } catch (Throwable th) {
                    if (logger != null) {
                        logger.log(Level.SEVERE, "Problem z odczytem certyfikat\u00f3w",
                                th);
                    }
                    showMessage(ResourceManager.getString(
                            KeyCertDialog.class,
                            "msg.104"));
                    break;
                }
            } while (true);
            // The event thread runs posted runnables in order, so the wait dialog is disposed
            // before the lists are rebuilt.
            EventQueue.invokeLater(new Runnable() {

                public void run() {
                    pleaseWaitDialog.dispose();
                    pleaseWaitDialog = null;
                }
            });
            // Posted to the event thread. It rebuilds the combo models only if notEmptyCertList
            // is true, which means only after a successful reload.
            EventQueue.invokeLater(new Runnable() {

                public void run() {
                    rangeCheckBoxItemStateChanged(null);
                    // Re-enabled on every exit path, including errors and a declined retry.
                    reloadButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Shows msg on the event thread and blocks the worker until MessageDialogRunner.run returns. A
     * failure to run it is only logged.
     */
    private void showMessage(String msg) {
        try {
            EventQueue.invokeAndWait(new MessageDialogRunner(msg));
        } catch (Exception ex) {
            if (logger != null) {
                logger.log(Level.SEVERE, "Problem z komunikatem",
                        ex);
            }
        }
    }

    /**
     * Replaces the wait dialog with an information dialog that has only an OK button, because the
     * cancel label is null.
     */
    private class MessageDialogRunner implements Runnable {
        private String msg = null;

        public MessageDialogRunner(String msg) {
            this.msg = msg;
        }

        public void run() {
            // Assumes the wait dialog still exists, which holds while the worker has not yet
            // posted its disposal.
            pleaseWaitDialog.setVisible(false);
            String title = ResourceManager.getString(
                    "label.communique");
            String ok = ResourceManager.getString("button.ok");
            // Stored in the shared field, like the retry prompt; the worker does not read its
            // answer after these messages.
            messageDialog = DialogFactory.getDecisionDialog(
                    title, msg, ok, null, true);
            messageDialog.setVisible(true);
        }
    }
}

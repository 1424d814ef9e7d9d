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
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.audit.AuditEvent;
import pl.com.galmelix.audit.AuditLog;
import pl.com.galmelix.cert.CertificateValidator;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.system.checks.PlatformCheck;

public class CertificateSelectDialog extends BaseDialog {
    private static final long serialVersionUID = -6224563989579646516L;

    private int selectedIndex=-1;
    private CertificateChecker certChecker=null;
    private KeyCertInfo selectedCert=null;
    private boolean cancelled=false;
    private Logger logger=null;
    JDialog parentDialog=null;
    private boolean ready=false;
    private JComboBox certComboBox;
    private JButton cancelButton;
    private JLabel detailsLabel;
    private JPanel passwordPanel;
    private JButton okButton;
    private JPanel buttonPanel;
    private JLabel lockLabel;
    private JPasswordField passwordField;
    private JLabel statusLabel;
    private JPanel spacerPanel;
    private JPanel certPanel;
    private JScrollPane detailsScroll;
    private JButton loginButton;
    private char[] password=null;
    private boolean passwordChecked=false;
    private MessageDialog keyProvider=null;
    private int index=0;
    private int pendingCount=0;

    /**
     * Creates new form CertificateSelectDialog
     */
    public CertificateSelectDialog(JDialog parent, boolean modal,
            CertificateChecker certChecker,
            Logger logger) {
        super(parent, modal);
        this.parentDialog = parent;
        this.selectedIndex = selectedIndex;
        this.certChecker = certChecker;
        this.logger = logger;
        initComponents();
        detailsLabel.setText(null);
        statusLabel.setIcon(null);
        statusLabel.setToolTipText(null);
        lockLabel.setIcon(null);
        lockLabel.setToolTipText(null);

        this.initDialog();
        this.positionOnParent(parent);

        // Set the renderer for the combo-box:
        CertificateListRenderer renderer=new CertificateListRenderer();
        this.certComboBox.setRenderer(renderer);

        // Make the okButton the default button:
        this.getRootPane().setDefaultButton(this.okButton);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        this.certPanel = new JPanel();
        this.certComboBox = new JComboBox();
        this.statusLabel = new JLabel();
        this.detailsScroll = new JScrollPane();
        this.detailsLabel = new JLabel();
        this.passwordPanel = new JPanel();
        this.lockLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.loginButton = new JButton();
        this.buttonPanel = new JPanel();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.spacerPanel = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(strings[7]); // NOI18N
        setResizable(false);
        addWindowListener(new DialogWindowListener(this));

        this.certPanel.setBorder(BorderFactory.createTitledBorder(null, strings[8], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[1], 0, 11))); // NOI18N

        this.certComboBox.setFont(new Font(strings[0], 0, 11)); // NOI18N
        this.certComboBox.addItemListener(new CertSelectionListener(this));

        this.statusLabel.setIcon(new ImageIcon(getClass().getResource(strings[3]))); // NOI18N

        this.detailsLabel.setFont(new Font(strings[0], 0, 11)); // NOI18N
        this.detailsLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        this.detailsScroll.setViewportView(this.detailsLabel);

        GroupLayout certPanelLayout = new GroupLayout(this.certPanel);
        this.certPanel.setLayout(certPanelLayout);
        certPanelLayout.setHorizontalGroup(
            certPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(certPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(certPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, this.detailsScroll)
                    .add(GroupLayout.TRAILING, this.certComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(certPanelLayout.createSequentialGroup()
                        .add(this.statusLabel)
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        certPanelLayout.setVerticalGroup(
            certPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(certPanelLayout.createSequentialGroup()
                .add(this.certComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(this.detailsScroll, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(this.statusLabel))
        );

        this.passwordPanel.setBorder(BorderFactory.createTitledBorder(null, strings[6], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[0], 0, 11))); // NOI18N

        this.lockLabel.setIcon(new ImageIcon(getClass().getResource(strings[4]))); // NOI18N

        this.passwordField.setText(strings[2]); // NOI18N

        this.loginButton.setText(strings[11]); // NOI18N

        GroupLayout passwordPanelLayout = new GroupLayout(this.passwordPanel);
        this.passwordPanel.setLayout(passwordPanelLayout);
        passwordPanelLayout.setHorizontalGroup(
            passwordPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(passwordPanelLayout.createSequentialGroup()
                .add(passwordPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(passwordPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(this.lockLabel))
                    .add(passwordPanelLayout.createSequentialGroup()
                        .add(247, 247, 247)
                        .add(this.passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(passwordPanelLayout.createSequentialGroup()
                        .add(265, 265, 265)
                        .add(this.loginButton)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        passwordPanelLayout.setVerticalGroup(
            passwordPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(passwordPanelLayout.createSequentialGroup()
                .add(19, 19, 19)
                .add(this.passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(this.loginButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 36, Short.MAX_VALUE)
                .add(this.lockLabel))
        );

        this.okButton.setFont(new Font(strings[0], 0, 11)); // NOI18N
        this.okButton.setText(strings[5]); // NOI18N
        this.okButton.setEnabled(false);
        this.okButton.addActionListener(new OkButtonListener(this));
        this.buttonPanel.add(this.okButton);

        this.cancelButton.setFont(new Font(strings[0], 0, 11)); // NOI18N
        this.cancelButton.setText(strings[12]); // NOI18N
        this.cancelButton.setPreferredSize(new Dimension(75, 23));
        this.cancelButton.addActionListener(new CancelButtonListener(this));
        this.buttonPanel.add(this.cancelButton);

        GroupLayout spacerPanelLayout = new GroupLayout(this.spacerPanel);
        this.spacerPanel.setLayout(spacerPanelLayout);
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
                    .add(GroupLayout.LEADING, this.spacerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, this.certPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, this.passwordPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, this.buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(this.spacerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(this.certPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(this.passwordPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(75, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void onWindowClosing(WindowEvent evt) {
    }

    private void onCancel(ActionEvent evt) {
        this.cancelled=true;

        // Set the selected cert to null:
        this.selectedCert=null;
        AuditLog.log(Level.INFO, AuditEvent.CERTIFICATE_SET_CANCEL);
        dispose();
    }

    private void onCertSelected(ItemEvent evt) {
        BaseDialog[] sharedState=CertificateSelectionDialog.getSharedState();
        KeyCertInfo cert=(KeyCertInfo)this.certComboBox.getSelectedItem();
        if (sharedState != null) {
            if (cert != null) {
                boolean b=cert.isLocked();
                if (sharedState != null) {
                    if (b) {
                        this.statusLabel.setIcon(CertificateDisplay.getIcon(32));
                        this.detailsLabel.setText(CertificateDisplay.buildCertTable(cert, 560));
                        this.statusLabel.setToolTipText(CertificateDisplay.getDefaultTitle());
                        this.statusLabel.setText("");
                        if (sharedState != null) {
                            updateOkButton();
                            return;
                        }
                    }
                    this.detailsLabel.setText(CertificateDisplay.buildCertTable(cert, 560));
                    this.statusLabel.setIcon(CertificateDisplay.getCertificateIcon(cert.getCertificateType(), 32));
                    b=CertificateValidator.isValid(cert);
                }
                statusBlock : {
                    if (sharedState != null) {
                        if (!b) {
                            this.statusLabel.setHorizontalAlignment(0);
                            this.statusLabel.setForeground(Color.RED);
                            this.statusLabel.setText(MessageManager.getMessage(strings[9]));
                            if (sharedState != null) break statusBlock;
                        }
                        b=PlatformCheck.isVerificationEnabled();
                    }
                    if (sharedState != null) {
                        if (!b) {
                            this.statusLabel.setText("");
                            break statusBlock;
                        }
                        b=this.certChecker.isAccepted(cert);
                    }
                    if (!b) {
                        this.statusLabel.setHorizontalAlignment(0);
                        this.statusLabel.setForeground(Color.RED);
                        this.statusLabel.setText(MessageManager.getMessage(strings[10]));
                        if (sharedState == null) {
                            this.statusLabel.setText("");
                        }
                    } else {
                        this.statusLabel.setText("");
                    }
                }
                this.statusLabel.setToolTipText(CertificateDisplay.getTypeLabel(cert.getCertificateType()));
                if (sharedState == null) {
                    this.detailsLabel.setText(null);
                    this.statusLabel.setIcon(null);
                    this.statusLabel.setToolTipText(null);
                }
            } else {
                this.detailsLabel.setText(null);
                this.statusLabel.setIcon(null);
                this.statusLabel.setToolTipText(null);
            }
        } else {
            this.statusLabel.setToolTipText(null);
        }
        updateOkButton();
    }

    private void onOk(ActionEvent evt) {
        this.selectedCert=(KeyCertInfo)this.certComboBox.getSelectedItem();
        dispose();
    }

    private void updateOkButton() {
        boolean enabled=false;
        KeyCertInfo cert=(KeyCertInfo)this.certComboBox.getSelectedItem();
        this.okButton.setEnabled(enabled);
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public KeyCertInfo getSelectedCertificate() {
        BaseDialog[] sharedState=CertificateSelectionDialog.getSharedState();
        KeyCertInfo cert=this.selectedCert;
        if (sharedState != null) {
            if (cert == null) {
                return null;
            }
            cert=this.selectedCert;
        }
        if (sharedState != null) {
            if (cert.getQualified() == null) {
                return null;
            }
            cert=this.selectedCert;
        }
        return cert;
    }

    static void dispatchWindowClosing(CertificateSelectDialog dialog, WindowEvent evt) {
        dialog.onWindowClosing(evt);
    }

    static void dispatchCertSelected(CertificateSelectDialog dialog, ItemEvent evt) {
        dialog.onCertSelected(evt);
    }

    static void dispatchOk(CertificateSelectDialog dialog, ActionEvent evt) {
        dialog.onOk(evt);
    }

    static void dispatchCancel(CertificateSelectDialog dialog, ActionEvent evt) {
        dialog.onCancel(evt);
    }

    private static final String[] strings;
    static {
        String[] decoded = new String[13];
        int count = 0;
        // Two packed blocks of length-prefixed chunks; the first chunk length of each block is given separately.
        String[] packed = { "", "" };
        char[] firstLengths = { '\u0005', '\b' };
        int[] keys = { 17, 98 };
        for (int block = 0; block < packed.length; block++) {
            String data = packed[block];
            int chunkLength = firstLengths[block];
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                int k = 0;
                do {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 79;
                            break;
                        case 1:
                            mask = 12;
                            break;
                        case 2:
                            mask = 109;
                            break;
                        case 3:
                            mask = 84;
                            break;
                        case 4:
                            mask = 86;
                            break;
                        case 5:
                            mask = 61;
                            break;
                        default:
                            mask = 70;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (keys[block] ^ mask));
                    k++;
                } while (k < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= data.length()) {
                    break;
                }
                chunkLength = data.charAt(pos);
            }
        }
        strings = decoded;
    }
}

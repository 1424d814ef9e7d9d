package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;

/**
 * Dialog window that displays certificate details and an agreement text and
 * asks for a password
 */
public class CertificateDialog2 extends JDialog {
    private static final long serialVersionUID = 1L;
    
    private JButton agreeButton;
    private JButton cancelButton;
    private JTextArea issuerArea;
    private JLabel titleLabel;
    private JLabel subjectLabel;
    private JLabel issuerLabel;
    private JLabel serialLabel;
    private JLabel validFromLabel;
    private JLabel validToLabel;
    private JLabel passwordLabel;
    private JLabel iconLabel;
    private JPanel detailsPanel;
    private JPanel formPanel;
    private JPanel buttonPanel;
    private JPanel passwordRowPanel;
    private JPanel checkBoxPanel;
    private JPanel contentPanel;
    private JPanel agreeButtonPanel;
    private JProgressBar progressBar;
    private JScrollPane subjectScroll;
    private JScrollPane agreementScroll;
    private JScrollPane issuerScroll;
    private JLabel errorLabel;
    private JCheckBox acceptCheckBox;
    private JButton okButton;
    private JPasswordField passwordField;
    private JTextField serialField;
    private JTextArea subjectArea;
    private JTextField validFromField;
    private JTextField validToField;
    private JTextPane agreementText;
    
    char[] password = null;
    
    /**
     * Creates new dialog
     * 
     * @param parent parent window
     * @param modal is the dialog modal
     * @param info certificate to be displayed; it might be {@code null}
     * @param errorVisible whether the error message is visible
     * @param acceptedDefault initial state of the acceptance check box
     */
    public CertificateDialog2(
        Frame parent, boolean modal, KeyCertInfo info, boolean errorVisible,
        boolean acceptedDefault
    ) {
        super(parent, modal);
        
        try {
            initComponents();
        } catch (IOException e) {
            e.printStackTrace();
        }
        showCertificateInfo(info, errorVisible, acceptedDefault);
    }
    
    /**
     * Shows information about the selected certificate
     * 
     * @param info certificate to be displayed; it might be {@code null}
     * @param errorVisible whether the error message is visible
     * @param acceptedDefault initial state of the acceptance check box
     */
    public void showCertificateInfo(KeyCertInfo info, boolean errorVisible,
        boolean acceptedDefault)
    {
        BaseDialog[] c = context;
        
        if (c == null) {
            errorLabel.setVisible(errorVisible);
            
            if (info != null) {
                if (info.getCertificateType() == SupportedCertificateType.QUALIFIED) {
                    acceptCheckBox.setSelected(true);
                    acceptCheckBox.setVisible(false);
                    titleLabel.setText(strings[5]);
                    titleLabel.setForeground(new Color(255, 0, 51));
                    
                    if (c != null) {
                        acceptCheckBox.setSelected(acceptedDefault);
                    }
                } else {
                    acceptCheckBox.setSelected(acceptedDefault);
                }
            } else {
                acceptCheckBox.setSelected(acceptedDefault);
            }
        } else {
            acceptCheckBox.setSelected(acceptedDefault);
        }
        
        fieldsSet: {
            if (c != null || info != null) {
                if (c == null) {
                    issuerArea.setText(info.getExtendedIssuer());
                    subjectArea.setText(info.getExtendedSubject());
                    serialField.setText(info.getSerial());
                    
                    validFromField.setText(
                        DateTimeHelper.toString(info.getValidityNotBefore(), strings[19])
                    );
                    validToField.setText(
                        DateTimeHelper.toString(info.getValidityNotAfter(), strings[6])
                    );
                    if (c != null) {
                        return;
                    }
                }
                if (info.getKeySize() >= 2048) {
                    break fieldsSet;
                }
                // keys shorter than 2048 bits cannot be accepted
                acceptCheckBox.setSelected(false);
                acceptCheckBox.setEnabled(false);
                if (c == null) {
                    break fieldsSet;
                }
            }
            
            issuerArea.setText("");
            subjectArea.setText("");
            serialField.setText("");
            validFromField.setText("");
            validToField.setText("");
        }
        
        okButton.setEnabled(false);
        agreeButton.setEnabled(false);
        
        scrollBar = agreementScroll.getVerticalScrollBar();
        scrollBar.addAdjustmentListener(
            new ScrollValueListener(CertificateDialog2.this)
        );
    }
    
    private JScrollBar scrollBar = null;
    
    /**
     * Enables the agree button once the agreement text has been scrolled
     * almost to its end
     */
    public void updateAgreeButton() {
        BaseDialog[] c = context;
        int testScroll = (int) (.99 *
            (scrollBar.getMaximum() - scrollBar.getVisibleAmount())
        );
        if (c == null) {
            if (scrollBar.getValue() > testScroll) {
                agreeButton.setEnabled(true);
            } else {
                return;
            }
        } else {
            agreeButton.setEnabled(true);
        }
    }
    
    private void initComponents() throws IOException {
        detailsPanel = new JPanel();
        validFromField = new JTextField();
        validFromField.setBackground(Color.WHITE);
        serialField = new JTextField();
        serialField.setBackground(Color.WHITE);
        subjectLabel = new JLabel();
        issuerLabel = new JLabel();
        serialLabel = new JLabel();
        validFromLabel = new JLabel();
        titleLabel = new JLabel();
        formPanel = new JPanel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        passwordRowPanel = new JPanel();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        errorLabel = new JLabel();
        checkBoxPanel = new JPanel();
        acceptCheckBox = new JCheckBox();
        progressBar = new JProgressBar();
        subjectScroll = new JScrollPane();
        subjectArea = new JTextArea();
        validToLabel = new JLabel();
        validToField = new JTextField();
        validToField.setBackground(Color.WHITE);
        issuerScroll = new JScrollPane();
        issuerArea = new JTextArea();
        iconLabel = new JLabel();
        contentPanel = new JPanel();
        agreementScroll = new JScrollPane();
        agreeButtonPanel = new JPanel();
        agreeButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(strings[2]);
        setResizable(false);

        detailsPanel.setBorder(BorderFactory.createTitledBorder(""));
        detailsPanel.setAlignmentX(0.0F);
        detailsPanel.setAlignmentY(0.0F);

        validFromField.setEditable(false);
        validFromField.setText(strings[7]);
        validFromField.setSelectedTextColor(new Color(0, 0, 0));
        validFromField.setSelectionColor(new Color(255, 255, 255));
        validFromField.addActionListener(new CertificateDialogNoOpListener(this));
        serialField.setEditable(false);
        serialField.setText(strings[22]);
        serialField.setSelectedTextColor(new Color(0, 0, 0));
        serialField.setSelectionColor(new Color(255, 255, 255));

        subjectLabel.setFont(new Font(strings[21], Font.BOLD, 11));
        subjectLabel.setText(strings[23]);

        issuerLabel.setFont(new Font(strings[14], Font.BOLD, 11));
        issuerLabel.setText(strings[24]);

        serialLabel.setFont(new Font(strings[14], Font.BOLD, 11));
        serialLabel.setText(strings[9]);

        validFromLabel.setFont(new Font(strings[14], Font.BOLD, 11));
        validFromLabel.setText(strings[4]);

        titleLabel.setFont(new Font(strings[14], Font.BOLD, 12));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText(strings[15]);

        formPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

        okButton.setText(strings[3]);
        okButton.addActionListener(new CertificateDialogOkListener(this));
        buttonPanel.add(okButton);

        cancelButton.setText(strings[10]);
        cancelButton.setMaximumSize(new Dimension(80, 23));
        cancelButton.setMinimumSize(new Dimension(80, 23));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.addActionListener(new CertificateDialogCancelListener(this));
        buttonPanel.add(cancelButton);

        passwordLabel.setText(strings[8]);
        passwordRowPanel.add(passwordLabel);

        passwordField.setMaximumSize(new Dimension(60, 17));
        passwordField.setMinimumSize(new Dimension(60, 17));
        passwordField.setPreferredSize(new Dimension(60, 17));
        passwordRowPanel.add(passwordField);

        errorLabel.setFont(new Font(strings[14], Font.BOLD, 11));
        errorLabel.setForeground(new Color(255, 0, 0));
        errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        errorLabel.setText(strings[16]);

        GroupLayout formPanelLayout = new GroupLayout(formPanel);
        formPanel.setLayout(formPanelLayout);
        formPanelLayout.setHorizontalGroup(
            formPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING,
                    formPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(formPanelLayout.createParallelGroup(
                                GroupLayout.TRAILING)
                            .add(GroupLayout.LEADING, errorLabel,
                                GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, buttonPanel,
                                GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, passwordRowPanel,
                                GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE))
                        .addContainerGap()
                    )
                );
        formPanelLayout.setVerticalGroup(
            formPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, formPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(errorLabel)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(passwordRowPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                    .addContainerGap()
                    )
                );

        acceptCheckBox.setText(strings[20]);
        acceptCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        acceptCheckBox.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout checkBoxPanelLayout = new GroupLayout(checkBoxPanel);
        checkBoxPanel.setLayout(checkBoxPanelLayout);
        checkBoxPanelLayout.setHorizontalGroup(
            checkBoxPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(checkBoxPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(acceptCheckBox)
                    .addContainerGap(392, Short.MAX_VALUE))
                );
        checkBoxPanelLayout.setVerticalGroup(
            checkBoxPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(checkBoxPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(acceptCheckBox)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    )
                );

        progressBar.setIndeterminate(true);
        progressBar.setMaximumSize(new Dimension(32767, 12));
        progressBar.setMinimumSize(new Dimension(10, 12));
        progressBar.setPreferredSize(new Dimension(100, 12));

        subjectArea.setColumns(20);
        subjectArea.setEditable(false);
        subjectArea.setFont(new Font(strings[14], Font.PLAIN, 11));
        subjectArea.setLineWrap(true);
        subjectArea.setRows(2);
        subjectArea.setWrapStyleWord(true);
        subjectArea.setSelectedTextColor(new Color(0, 0, 0));
        subjectArea.setSelectionColor(new Color(255, 255, 255));
        subjectScroll.setViewportView(subjectArea);

        validToLabel.setFont(new Font(strings[14], Font.BOLD, 11));
        validToLabel.setText(strings[12]);

        validToField.setEditable(false);
        validToField.setHorizontalAlignment(SwingConstants.LEFT);
        validToField.setText(strings[13]);
        validToField.setSelectedTextColor(new Color(0, 0, 0));
        validToField.setSelectionColor(new Color(255, 255, 255));

        issuerArea.setColumns(20);
        issuerArea.setEditable(false);
        issuerArea.setFont(new Font(strings[14], Font.PLAIN, 11));
        issuerArea.setLineWrap(true);
        issuerArea.setRows(2);
        issuerArea.setWrapStyleWord(true);
        issuerArea.setSelectedTextColor(new Color(0, 0, 0));
        issuerArea.setSelectionColor(new Color(255, 255, 255));
        issuerScroll.setViewportView(issuerArea);

        GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
        detailsPanel.setLayout(detailsPanelLayout);
        detailsPanelLayout.setHorizontalGroup(
            detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, detailsPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(detailsPanelLayout.createParallelGroup(
                            GroupLayout.TRAILING)
                        .add(GroupLayout.LEADING, checkBoxPanel,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                            Short.MAX_VALUE)

                        .add(GroupLayout.LEADING,
                            detailsPanelLayout.createSequentialGroup()
                                .add(detailsPanelLayout.createParallelGroup(
                                        GroupLayout.LEADING)
                                    .add(issuerLabel)
                                    .add(subjectLabel)
                                    .add(serialLabel)
                                    .add(validFromLabel))
                                .addPreferredGap(LayoutStyle.RELATED, 7,
                                    Short.MAX_VALUE)
                                .add(detailsPanelLayout.createParallelGroup(
                                        GroupLayout.LEADING, false)
                                    .add(detailsPanelLayout.createSequentialGroup()
                                        .add(validFromField,
                                            GroupLayout.PREFERRED_SIZE,
                                            176,
                                            GroupLayout.PREFERRED_SIZE)
                                        .add(38, 38, 38)
                                        .add(validToLabel)
                                        .addPreferredGap(LayoutStyle.RELATED,
                                            GroupLayout.DEFAULT_SIZE,
                                            Short.MAX_VALUE)
                                        .add(validToField,
                                            GroupLayout.PREFERRED_SIZE,
                                            181,
                                            GroupLayout.PREFERRED_SIZE))
                                    .add(GroupLayout.TRAILING, issuerScroll)
                                    .add(GroupLayout.TRAILING, serialField,
                                        GroupLayout.DEFAULT_SIZE,
                                        481,
                                        Short.MAX_VALUE)
                                    .add(subjectScroll,
                                        GroupLayout.PREFERRED_SIZE, 495,
                                        GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                            )

                        .add(formPanel,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                            Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, progressBar,
                            GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE)
                        )
                    .addContainerGap()
                    )

                .add(detailsPanelLayout.createSequentialGroup()
                        .add(241, 241, 241)
                        .add(titleLabel, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(330, 330, 330)
                    )
                );
        detailsPanelLayout.setVerticalGroup(
            detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(detailsPanelLayout.createSequentialGroup()

                    .add(titleLabel, GroupLayout.PREFERRED_SIZE, 25,
                        GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)

                    .add(detailsPanelLayout.createParallelGroup(
                            GroupLayout.LEADING)
                        .add(subjectLabel)
                        .add(subjectScroll, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)

                    .add(detailsPanelLayout.createParallelGroup(
                            GroupLayout.LEADING)
                        .add(issuerLabel)
                        .add(detailsPanelLayout.createSequentialGroup()
                            .add(issuerScroll, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(detailsPanelLayout.createParallelGroup(
                                    GroupLayout.BASELINE)
                                .add(serialField, GroupLayout.PREFERRED_SIZE,
                                    GroupLayout.DEFAULT_SIZE,
                                    GroupLayout.PREFERRED_SIZE)
                                .add(serialLabel)
                                )))
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(detailsPanelLayout.createParallelGroup(
                            GroupLayout.BASELINE)
                        .add(validFromLabel)
                        .add(validFromField, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .add(validToLabel)
                        .add(validToField, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.RELATED)

                    .add(checkBoxPanel, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)

                    .add(formPanel, GroupLayout.PREFERRED_SIZE, 103,
                        GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)

                    .add(progressBar, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                    .addContainerGap()
                    )
                );

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[1])));

        contentPanel.setBorder(BorderFactory.createEtchedBorder());

        agreementScroll.setBackground(new Color(255, 255, 255));

        agreementText = new JTextPane();
        agreementText.setContentType(strings[0]);

        String text = FileUtil.loadTextFile(
            getClass().getResourceAsStream(strings[18]),
            strings[17]
        );
        agreementText.setText(text);
        agreementScroll.setViewportView(agreementText);

        agreeButton.setText(strings[11]);
        agreeButton.addActionListener(new CertificateDialogEnableOkListener(this));
        agreeButtonPanel.add(agreeButton);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING,
                    contentPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(contentPanelLayout.createParallelGroup(
                                GroupLayout.TRAILING)
                            .add(GroupLayout.LEADING, agreementScroll,
                                GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, agreeButtonPanel,
                                GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE)
                            )
                        .addContainerGap()
                    )
                );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, contentPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(agreementScroll, GroupLayout.DEFAULT_SIZE, 210,
                        Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(agreeButtonPanel, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                    )
                );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(iconLabel, GroupLayout.DEFAULT_SIZE, 663, Short.MAX_VALUE)
                .add(layout.createSequentialGroup()
                    .addContainerGap()
                    .add(detailsPanel, GroupLayout.PREFERRED_SIZE, 643,
                        GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    )
                .add(layout.createSequentialGroup()
                    .addContainerGap()
                    .add(contentPanel, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap()
                    )
                );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .add(iconLabel, GroupLayout.PREFERRED_SIZE, 130,
                        GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(contentPanel, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(detailsPanel, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                    .addContainerGap()
                    )
                );

        pack();
    }
    
    private void enableOkButton(ActionEvent event) {
        okButton.setEnabled(true);
    }
    
    /**
     * Gets the current password
     * 
     * @return password
     */
    public char[] getPassword() {
        return password;
    }
    
    /**
     * Returns if the acceptance check box is selected
     * 
     * @return true if the acceptance check box is selected
     */
    public boolean isAccepted() {
        return acceptCheckBox.isSelected();
    }
    
    /**
     * Shows or hides error message in the dialog and clears the entered
     * password
     * 
     * @param errorVisible whether the error message is visible
     */
    public void setErrorVisible(boolean errorVisible) {
        errorLabel.setVisible(errorVisible);
        password = null;
        passwordField.setText("");
    }
    
    /**
     * Updates the state of the acceptance check box
     * 
     * @param accepted if the check box should be selected
     */
    public void setAccepted(boolean accepted) {
        acceptCheckBox.setSelected(accepted);
    }
    
    /**
     * Requests to close the dialog window
     */
    public void requestClose() {
        BaseDialog[] c = context;
        
        if (c == null) {
            if (isVisible()) {
                setVisible(false);
            }
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        }
        dispatchEvent(new WindowEvent(CertificateDialog2.this,
            WindowEvent.WINDOW_CLOSING)
        );
    }
    
    private void onCancel(ActionEvent event) {
        password = null;
        dispose();
    }
    
    private void onOk(ActionEvent event) {
        try {
            password = passwordField.getPassword();
            setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void onNoOp(ActionEvent event) {
    }
    
    /**
     * Gets the agreement text as shown to the user
     * 
     * @return text content of the agreement pane
     */
    public String getAgreementText() {
        return agreementText.getText();
    }
    
    /**
     * Launches the dialog
     * 
     * @param args not used
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new CertificateDialogLauncher());
    }
    
    public static void forwardNoOp(
        CertificateDialog2 dialog, ActionEvent event
    ) {
        dialog.onNoOp(event);
    }
    
    public static void forwardOk(
        CertificateDialog2 dialog, ActionEvent event
    ) {
        dialog.onOk(event);
    }
    
    public static void forwardCancel(
        CertificateDialog2 dialog, ActionEvent event
    ) {
        dialog.onCancel(event);
    }
    
    public static void forwardEnableOk(
        CertificateDialog2 dialog, ActionEvent event
    ) {
        dialog.enableOkButton(event);
    }
    
    
    private static BaseDialog[] context;
    private static final String strings[];
    static {
        String[] decoded = new String[25];
        // two encoded tables; every chunk is followed by the length of the
        // next one
        int index = 0;
        String data = "";
        int key = 100;
        int blockSize = '\t';
        int pos = -1;
        while (true) {
            pos++;
            char[] c = data.substring(pos, pos + blockSize).toCharArray();
            int i = 0;
            do {
                switch (i % 7) {
                    case 0:
                        c[i] ^= key ^ 2;
                        break;
                    case 1:
                        c[i] ^= key ^ 74;
                        break;
                    case 2:
                        c[i] ^= key ^ 67;
                        break;
                    case 3:
                        c[i] ^= key ^ 24;
                        break;
                    case 4:
                        c[i] ^= key ^ 124;
                        break;
                    case 5:
                        c[i] ^= key ^ 82;
                        break;
                    default:
                        c[i] ^= key ^ 64;
                }
            } while (++i < c.length);
            
            decoded[index++] = new String(c).intern();
            
            pos += blockSize;
            if (pos < data.length()) {
                blockSize = data.charAt(pos);
                continue;
            }
            if (key != 100) {
                break;
            }
            data = "";
            key = 54;
            blockSize = '\u000e';
            pos = -1;
        }
        
        strings = decoded;
    }
}

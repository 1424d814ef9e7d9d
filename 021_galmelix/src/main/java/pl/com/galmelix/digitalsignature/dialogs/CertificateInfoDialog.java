/*
 * A Swing dialog that shows a certificate's subject, issuer, serial and validity dates from a
 * KeyCertInfo, shows a license text loaded from a class resource, and collects a password. The
 * constructor builds every component in initComponents and then fills them through
 * showCertificateInfo, which also hooks the license scroll bar to enableAcceptLicense. The
 * listener objects registered in initComponents receive this dialog and reach the private handlers
 * through the static invoke methods; confirmPassword stores the typed password and hides the
 * dialog so a caller can read it with getPassword. Whether CertificateSelectDialog.getContexts()
 * returns null changes how fields are filled, how the accept button is enabled and how closeDialog
 * closes. Every label, title, font name and resource name is taken by index from the texts table
 * built in the static initializer.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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

public class CertificateInfoDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Holds the characters taken from the password field by confirmPassword; it is null until
     * then, and both cancel and resetPasswordPrompt set it back to null, so a null from
     * getPassword means no password was confirmed.
     */
    char[] password = null;
    /**
     * Set by showCertificateInfo and read by enableAcceptLicense, so enableAcceptLicense needs
     * showCertificateInfo to have run first.
     */
    private JScrollBar licenseScrollBar = null;

    /**
     * An IOException from reading the license resource in initComponents is only printed, and
     * construction goes on to fill the certificate fields.
     */
    public CertificateInfoDialog(Frame frame, boolean modal, KeyCertInfo certInfo, boolean showError) {
        super(frame, modal);
        try {
            this.initComponents();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        this.showCertificateInfo(certInfo, showError);
    }

    /**
     * Text fields end up showing certificate data only when certInfo is non-null and getContexts()
     * is null; in every other case they are emptied. For example, with non-null contexts and a
     * qualified certificate, the fields are filled and then cleared again, and the warning label
     * keeps its initial text. Every call adds one more listener to the license scroll bar.
     */
    public void showCertificateInfo(KeyCertInfo certInfo, boolean showError) {
        this.errorLabel.setVisible(showError);
        Object[] contexts = CertificateSelectDialog.getContexts();
        // The red warning text is set only for a qualified certificate when there are no contexts;
        // otherwise the label keeps whatever text it already had.
        if (contexts == null && certInfo != null && certInfo.getCertificateType() == SupportedCertificateType.QUALIFIED) {
            this.warningLabel.setText(texts[22]);
            this.warningLabel.setForeground(new Color(255, 0, 51));
        }
        if (certInfo != null) {
            this.issuerArea.setText(certInfo.getExtendedIssuer());
            this.subjectArea.setText(certInfo.getExtendedSubject());
            this.serialField.setText(certInfo.getSerial());
            this.notBeforeField.setText(DateTimeHelper.toString(certInfo.getValidityNotBefore(), texts[21]));
            this.notAfterField.setText(DateTimeHelper.toString(certInfo.getValidityNotAfter(), texts[12]));
        }
        // This runs after the filling step, so non-null contexts override any data just written.
        if (certInfo == null || contexts != null) {
            this.issuerArea.setText("");
            this.subjectArea.setText("");
            this.serialField.setText("");
            this.notBeforeField.setText("");
            this.notAfterField.setText("");
        }
        // Both buttons start disabled: confirm is enabled only by enableConfirm, and license
        // acceptance only by enableAcceptLicense once the user has scrolled far enough.
        this.confirmButton.setEnabled(false);
        this.acceptLicenseButton.setEnabled(false);
        this.licenseScrollBar = this.licenseScroll.getVerticalScrollBar();
        this.licenseScrollBar.addAdjustmentListener(new LicenseScrollListener(this));
    }

    /**
     * Enables the accept button at once when contexts exist; otherwise only once the scroll
     * position passes 99% of the scrollable range. For example, with maximum 1000 and visible
     * amount 200, the threshold is (int)(0.99*800) = 792, so a value of 792 returns early and 793
     * enables the button. The button is never disabled again here.
     */
    public void enableAcceptLicense() {
        Object[] contexts = CertificateSelectDialog.getContexts();
        int threshold = (int)(0.99 * (this.licenseScrollBar.getMaximum() - this.licenseScrollBar.getVisibleAmount()));
        if (contexts == null && this.licenseScrollBar.getValue() <= threshold) return;
        this.acceptLicenseButton.setEnabled(true);
    }

    /**
     * Creates and lays out all components and loads the license text. An IOException from
     * FileUtil.loadTextFile propagates to the constructor, and in that case the remaining steps,
     * including pack, do not run.
     */
    private void initComponents() throws IOException {
        this.infoPanel = new JPanel();
        this.notBeforeField = new JTextField();
        this.notBeforeField.setBackground(Color.WHITE);
        this.serialField = new JTextField();
        this.serialField.setBackground(Color.WHITE);
        this.subjectLabel = new JLabel();
        this.issuerLabel = new JLabel();
        this.serialLabel = new JLabel();
        this.validityLabel = new JLabel();
        this.warningLabel = new JLabel();
        this.formPanel = new JPanel();
        this.buttonPanel = new JPanel();
        this.confirmButton = new JButton();
        this.cancelButton = new JButton();
        this.passwordPanel = new JPanel();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.errorLabel = new JLabel();
        this.progressPanel = new JPanel();
        this.progressBar = new JProgressBar();
        this.subjectScroll = new JScrollPane();
        this.subjectArea = new JTextArea();
        this.validityToLabel = new JLabel();
        this.notAfterField = new JTextField();
        this.notAfterField.setBackground(Color.WHITE);
        this.issuerScroll = new JScrollPane();
        this.issuerArea = new JTextArea();
        this.logoLabel = new JLabel();
        this.licensePanel = new JPanel();
        this.licenseScroll = new JScrollPane();
        this.acceptPanel = new JPanel();
        this.acceptLicenseButton = new JButton();
        // The window's close control does nothing, so the dialog closes only through the buttons
        // or closeDialog, which may switch this to DISPOSE_ON_CLOSE.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.setTitle(texts[18]);
        this.setResizable(false);
        this.infoPanel.setBorder(BorderFactory.createTitledBorder(""));
        this.infoPanel.setAlignmentX(0.0f);
        this.infoPanel.setAlignmentY(0.0f);
        this.notBeforeField.setEditable(false);
        this.notBeforeField.setText(texts[3]);
        // Selection colours match the white background, so selecting text in these read-only
        // fields shows no highlight.
        this.notBeforeField.setSelectedTextColor(new Color(0, 0, 0));
        this.notBeforeField.setSelectionColor(new Color(255, 255, 255));
        this.notBeforeField.addActionListener(new NotBeforeFieldListener(this));
        this.serialField.setEditable(false);
        this.serialField.setText(texts[11]);
        this.serialField.setSelectedTextColor(new Color(0, 0, 0));
        this.serialField.setSelectionColor(new Color(255, 255, 255));
        this.subjectLabel.setFont(new Font(texts[14], Font.BOLD, 11));
        this.subjectLabel.setText(texts[6]);
        this.issuerLabel.setFont(new Font(texts[19], Font.BOLD, 11));
        this.issuerLabel.setText(texts[5]);
        this.serialLabel.setFont(new Font(texts[19], Font.BOLD, 11));
        this.serialLabel.setText(texts[4]);
        this.validityLabel.setFont(new Font(texts[19], Font.BOLD, 11));
        this.validityLabel.setText(texts[20]);
        this.warningLabel.setFont(new Font(texts[19], Font.BOLD, 12));
        this.warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.warningLabel.setText(texts[8]);
        this.formPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        this.confirmButton.setText(texts[1]);
        this.confirmButton.addActionListener(new ConfirmButtonListener(this));
        this.buttonPanel.add(this.confirmButton);
        this.cancelButton.setText(texts[23]);
        // Minimum, preferred and maximum sizes are all set to the same 80x23, so the layout cannot
        // stretch or shrink the cancel button.
        this.cancelButton.setMaximumSize(new Dimension(80, 23));
        this.cancelButton.setMinimumSize(new Dimension(80, 23));
        this.cancelButton.setPreferredSize(new Dimension(80, 23));
        this.cancelButton.addActionListener(new CancelButtonListener(this));
        this.buttonPanel.add(this.cancelButton);
        this.passwordLabel.setText(texts[10]);
        this.passwordPanel.add(this.passwordLabel);
        // The password field is fixed at 60x17 in the same way.
        this.passwordField.setMaximumSize(new Dimension(60, 17));
        this.passwordField.setMinimumSize(new Dimension(60, 17));
        this.passwordField.setPreferredSize(new Dimension(60, 17));
        this.passwordPanel.add(this.passwordField);
        this.errorLabel.setFont(new Font(texts[19], Font.BOLD, 11));
        this.errorLabel.setForeground(new Color(255, 0, 0));
        this.errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.errorLabel.setText(texts[9]);
        // The form panel stacks the error label, the password row and the buttons vertically. The
        // padding gap before the button panel can grow, which keeps the buttons at the bottom of
        // the panel's 103-pixel height.
        GroupLayout formPanelLayout = new GroupLayout(this.formPanel);
        this.formPanel.setLayout(formPanelLayout);
        formPanelLayout.setHorizontalGroup(formPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, formPanelLayout.createSequentialGroup().addContainerGap().add(formPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, this.errorLabel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE).add(GroupLayout.LEADING, this.buttonPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE).add(GroupLayout.LEADING, this.passwordPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)).addContainerGap()));
        formPanelLayout.setVerticalGroup(formPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, formPanelLayout.createSequentialGroup().addContainerGap().add(this.errorLabel).addPreferredGap(LayoutStyle.RELATED).add(this.passwordPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        GroupLayout progressPanelLayout = new GroupLayout(this.progressPanel);
        this.progressPanel.setLayout(progressPanelLayout);
        // The indeterminate bar animates continuously and shows no measured progress.
        this.progressBar.setIndeterminate(true);
        this.progressBar.setMaximumSize(new Dimension(32767, 12));
        this.progressBar.setMinimumSize(new Dimension(10, 12));
        this.progressBar.setPreferredSize(new Dimension(100, 12));
        this.subjectArea.setColumns(20);
        this.subjectArea.setEditable(false);
        this.subjectArea.setFont(new Font(texts[19], Font.PLAIN, 11));
        this.subjectArea.setLineWrap(true);
        this.subjectArea.setRows(2);
        this.subjectArea.setWrapStyleWord(true);
        this.subjectArea.setSelectedTextColor(new Color(0, 0, 0));
        this.subjectArea.setSelectionColor(new Color(255, 255, 255));
        this.subjectScroll.setViewportView(this.subjectArea);
        this.validityToLabel.setFont(new Font(texts[19], Font.BOLD, 11));
        this.validityToLabel.setText(texts[0]);
        this.notAfterField.setEditable(false);
        this.notAfterField.setHorizontalAlignment(SwingConstants.LEFT);
        this.notAfterField.setText(texts[15]);
        this.notAfterField.setSelectedTextColor(new Color(0, 0, 0));
        this.notAfterField.setSelectionColor(new Color(255, 255, 255));
        this.issuerArea.setColumns(20);
        this.issuerArea.setEditable(false);
        this.issuerArea.setFont(new Font(texts[19], Font.PLAIN, 11));
        this.issuerArea.setLineWrap(true);
        this.issuerArea.setRows(2);
        this.issuerArea.setWrapStyleWord(true);
        this.issuerArea.setSelectedTextColor(new Color(0, 0, 0));
        this.issuerArea.setSelectionColor(new Color(255, 255, 255));
        this.issuerScroll.setViewportView(this.issuerArea);
        GroupLayout infoPanelLayout = new GroupLayout(this.infoPanel);
        this.infoPanel.setLayout(infoPanelLayout);
        // Labels sit in one column and fields in a second column. The validity row puts the
        // not-before field, a fixed 38-pixel gap, the 'to' label and the not-after field side by
        // side. The warning label is held between fixed gaps of 241 and 330 pixels.
        infoPanelLayout.setHorizontalGroup(infoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, infoPanelLayout.createSequentialGroup().addContainerGap().add(infoPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, this.progressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, infoPanelLayout.createSequentialGroup().add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.issuerLabel).add(this.subjectLabel).add(this.serialLabel).add(this.validityLabel)).addPreferredGap(LayoutStyle.RELATED, 7, Short.MAX_VALUE).add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING, false).add(infoPanelLayout.createSequentialGroup().add(this.notBeforeField, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE).add(38, 38, 38).add(this.validityToLabel).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.notAfterField, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.TRAILING, this.issuerScroll).add(GroupLayout.TRAILING, this.serialField, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE).add(this.subjectScroll, GroupLayout.PREFERRED_SIZE, 495, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED)).add(this.formPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, this.progressBar, GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE)).addContainerGap()).add(infoPanelLayout.createSequentialGroup().add(241, 241, 241).add(this.warningLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(330, 330, 330)));
        // Top to bottom: warning label (25 high), subject, issuer with serial below it, the
        // validity row, progress panel, form panel, then the progress bar.
        infoPanelLayout.setVerticalGroup(infoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(infoPanelLayout.createSequentialGroup().add(this.warningLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.subjectLabel).add(this.subjectScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.issuerLabel).add(infoPanelLayout.createSequentialGroup().add(this.issuerScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(infoPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(this.serialField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(this.serialLabel)))).addPreferredGap(LayoutStyle.RELATED).add(infoPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(this.validityLabel).add(this.notBeforeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(this.validityToLabel).add(this.notAfterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(this.progressPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.formPanel, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        this.logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.logoLabel.setIcon(new ImageIcon(this.getClass().getResource(texts[7])));
        this.licensePanel.setBorder(BorderFactory.createEtchedBorder());
        this.licenseScroll.setBackground(new Color(255, 255, 255));
        this.licenseText = new JTextPane();
        // The content type is set before setText so that the license is parsed using that type.
        this.licenseText.setContentType(texts[13]);
        // The license resource is read through FileUtil, with a table entry as the second
        // argument; this is the call whose IOException leaves initComponents.
        String licenseText = FileUtil.loadTextFile(this.getClass().getResourceAsStream(texts[17]), texts[2]);
        this.licenseText.setText(licenseText);
        this.licenseScroll.setViewportView(this.licenseText);
        this.acceptLicenseButton.setText(texts[16]);
        this.acceptLicenseButton.addActionListener(new AcceptLicenseButtonListener(this));
        this.acceptPanel.add(this.acceptLicenseButton);
        GroupLayout licensePanelLayout = new GroupLayout(this.licensePanel);
        this.licensePanel.setLayout(licensePanelLayout);
        licensePanelLayout.setHorizontalGroup(licensePanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, licensePanelLayout.createSequentialGroup().addContainerGap().add(licensePanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, this.licenseScroll, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE).add(GroupLayout.LEADING, this.acceptPanel, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE)).addContainerGap()));
        licensePanelLayout.setVerticalGroup(licensePanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, licensePanelLayout.createSequentialGroup().addContainerGap().add(this.licenseScroll, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.acceptPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        // The info panel has a fixed width of 643, while the logo and license panel stretch across
        // the whole content width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(this.logoLabel, GroupLayout.DEFAULT_SIZE, 663, Short.MAX_VALUE).add(layout.createSequentialGroup().addContainerGap().add(this.infoPanel, GroupLayout.PREFERRED_SIZE, 643, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(layout.createSequentialGroup().addContainerGap().add(this.licensePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        // The logo is 130 high at the top; only the license panel takes up extra vertical space,
        // and the info panel stays at its preferred height at the bottom.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(this.logoLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.licensePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.infoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // The dialog is sized to its preferred layout size once, and setResizable(false) earlier
        // keeps it at that size.
        this.pack();
    }

    private void enableConfirm(ActionEvent evt) {
        this.confirmButton.setEnabled(true);
    }

    /**
     * JTextPane returns the document in the format of its content type, so this may not be exactly
     * the text read from the resource.
     */
    public String getLicenseText() {
        return this.licenseText.getText();
    }

    /**
     * Returns the stored array itself, so the caller shares it with the dialog.
     */
    public char[] getPassword() {
        return this.password;
    }

    /**
     * Lets the dialog be shown again with an empty field and any earlier password dropped;
     * showError decides whether the error label appears.
     */
    public void resetPasswordPrompt(boolean showError) {
        this.errorLabel.setVisible(showError);
        this.password = null;
        this.passwordField.setText("");
    }

    /**
     * Without contexts, the dialog is hidden and switched to DISPOSE_ON_CLOSE, so the
     * WINDOW_CLOSING event (id 201) then disposes it. With contexts, the close operation stays as
     * set, so the event only reaches window listeners.
     */
    public void closeDialog() {
        if (CertificateSelectDialog.getContexts() == null) {
            if (this.isVisible()) {
                this.setVisible(false);
            }
            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        }
        this.dispatchEvent(new WindowEvent(this, 201));
    }

    /**
     * Clearing the password before dispose makes a caller that reads getPassword afterwards see
     * null.
     */
    private void cancel(ActionEvent evt) {
        this.password = null;
        this.dispose();
    }

    /**
     * JPasswordField.getPassword returns a fresh array. Hiding without disposing lets a modal
     * setVisible(true) call return while the dialog and its password stay available to the caller.
     * Any exception is printed, and the dialog then stays visible.
     */
    private void confirmPassword(ActionEvent evt) {
        try {
            this.password = this.passwordField.getPassword();
            this.setVisible(false);
        }
        catch (Exception all) {
            all.printStackTrace();
        }
    }

    private void acknowledgeLicense(ActionEvent evt) {
    }

    /**
     * Creates the launcher on the Swing event thread, as Swing components require.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new DialogLauncher());
    }

    static void invokeAcknowledgeLicense(CertificateInfoDialog dialog, ActionEvent evt) {
        dialog.acknowledgeLicense(evt);
    }

    /**
     * These package-level static bridges let the listener objects, which hold a reference to the
     * dialog, call its private handlers.
     */
    static void invokeConfirmPassword(CertificateInfoDialog dialog, ActionEvent evt) {
        dialog.confirmPassword(evt);
    }

    static void invokeCancel(CertificateInfoDialog dialog, ActionEvent evt) {
        dialog.cancel(evt);
    }

    static void invokeEnableConfirm(CertificateInfoDialog dialog, ActionEvent evt) {
        dialog.enableConfirm(evt);
    }
    /**
     * Component fields are all created in initComponents; the other methods use them without null
     * checks, so initComponents must run before any of them.
     */
    private JTextArea issuerArea;
    private JLabel warningLabel;
    private JLabel subjectLabel;
    private JLabel issuerLabel;
    private JLabel serialLabel;
    private JLabel validityLabel;
    private JLabel validityToLabel;
    private JLabel passwordLabel;
    private JLabel logoLabel;
    private JPanel infoPanel;
    private JPanel formPanel;
    private JPanel buttonPanel;
    private JPanel passwordPanel;
    private JPanel progressPanel;
    private JPanel licensePanel;
    private JPanel acceptPanel;
    private JProgressBar progressBar;
    private JScrollPane subjectScroll;
    private JScrollPane licenseScroll;
    private JScrollPane issuerScroll;
    private JLabel errorLabel;
    private JButton confirmButton;
    private JPasswordField passwordField;
    private JTextField serialField;
    private JTextArea subjectArea;
    private JTextField notBeforeField;
    private JTextField notAfterField;
    private JTextPane licenseText;
    private JButton acceptLicenseButton;
    private JButton cancelButton;
    /**
     * A table of 24 strings indexed directly throughout the class, filled once when the class
     * loads.
     */
    private static final String[] texts;

    // Decodes the dialog's text table from two encoded chunk sequences.
    static {
        // The array is sized for 24 entries, so both sequences together must yield at most 24
        // chunks, or the index overflows.
        String[] parts = new String[24];
        int index = 0;
        String s = "";
        int len = "".length();
        // The first chunk's length is fixed here. The value of from starts at -1 because each pass
        // increments it first to step over a length character.
        int to = 9;
        int from = -1;
        int key = 46;
        boolean second = false;
        while (true) {
            from++;
            char[] chars = s.substring(from, from + to).toCharArray();
            int i = 0;
            do {
                // Each character is XORed with the current key combined with one of seven values
                // chosen by position modulo 7; position 9, for instance, uses the third value
                // because 9 % 7 = 2. The do-while touches chars[0] before its test, so every chunk
                // must be at least one character long.
                chars[i] = (char)(chars[i] ^ (key ^ (i % 7 == 0 ? 17 : (i % 7 == 1 ? 33 : (i % 7 == 2 ? 74 : (i % 7 == 3 ? 108 : (i % 7 == 4 ? 94 : (i % 7 == 5 ? 47 : 32))))))));
                ++i;
            } while (i < chars.length);
            // Interning gives each entry the same instance as an equal string literal.
            parts[index++] = new String(chars).intern();
            // After the chunk, from points at the character holding the next chunk's length as its
            // char code. The continue branch goes back to the increment that skips past that
            // character.
            from += to;
            if (from < len) {
                to = (int)s.charAt(from);
                continue;
            }
            // Once the first sequence is used up, the loop restarts on the second sequence with
            // its own first length of 24 and key 44. Running out of the second sequence ends the
            // loop.
            if (second) {
                break;
            }
            s = "";
            len = "".length();
            to = 24;
            from = -1;
            key = 44;
            second = true;
        }
        // Assigned only after both sequences are decoded, so the table is complete before any
        // instance can use it.
        texts = parts;
    }
}

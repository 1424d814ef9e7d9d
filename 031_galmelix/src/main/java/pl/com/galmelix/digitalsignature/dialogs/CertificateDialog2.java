/*
 * Shows a dialog with an agreement text loaded from a class resource, a certificate's subject,
 * issuer, serial and validity dates, and a password entry. The constructor builds the components
 * first, then fillCertificateInfo fills the fields and hooks the agreement's vertical scroll bar
 * to updateAcceptButton. The user scrolls the agreement until the accept button is enabled,
 * presses it to enable OK, and then presses OK, which stores the password field's contents and
 * hides the dialog so the caller can read getPassword. Cancel clears the password and disposes the
 * dialog. Several steps depend on whether KeyCertDialog.getHolder() returns null, and the texts,
 * font names and resource paths come from the STRINGS table, which is filled once when the class
 * loads.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;

/**
 * The window's close button is ignored, so the dialog ends through OK, Cancel or closeDialog.
 */
public class CertificateDialog2 extends JDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Result of the dialog: confirm sets it from the password field, and cancel and showError
     * reset it to null, so null means no password has been confirmed.
     */
    char[] password = null;
    /**
     * Vertical scroll bar of the agreement pane, taken in fillCertificateInfo; updateAcceptButton
     * reads it, so fillCertificateInfo must run before any adjustment event reaches that method.
     */
    private JScrollBar scrollBar = null;

    /**
     * The components are built before fillCertificateInfo because it writes into them; an
     * IOException from loading the agreement text is printed and construction goes on.
     */
    public CertificateDialog2(java.awt.Frame parent, boolean modal, KeyCertInfo keyCert, boolean showError)
    {
        super(parent, modal);
        
        try
        {
            initComponents();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        fillCertificateInfo(keyCert, showError);
    }

    /**
     * Can be called again to show another certificate: each call disables OK and accept again, so
     * the acceptance steps start over, and registers one more adjustment listener on the same
     * scroll bar.
     */
    public void fillCertificateInfo(KeyCertInfo keyCert, boolean showError)
    {
        errorLabel.setVisible(showError);
        // The holder is fetched on every call rather than kept, and it decides both the header and
        // whether the filled fields are kept.
        Object holder = KeyCertDialog.getHolder();
        
        // The qualified header text and red colour are set only when both a holder and a
        // certificate are present; otherwise the header keeps whatever text and colour it had
        // before this call.
        if (holder != null && keyCert != null)
            if (keyCert.getCertificateType() == SupportedCertificateType.QUALIFIED)
            {
                headerLabel.setText(STRINGS[5]);
                headerLabel.setForeground(new Color(255, 0, 51));
            }
        
        if (keyCert != null)
        {
            issuerArea.setText(keyCert.getExtendedIssuer());
            subjectArea.setText(keyCert.getExtendedSubject());
            serialField.setText(keyCert.getSerial());
            // The second argument of each DateTimeHelper.toString call is an entry of the STRINGS
            // table, and the two dates use different entries.
            validFromField.setText(DateTimeHelper.toString(keyCert.getValidityNotBefore(), STRINGS[9]));
            validToField.setText(DateTimeHelper.toString(keyCert.getValidityNotAfter(), STRINGS[1]));
        }

        // without a holder the fields end up empty even when a certificate was given
        if (keyCert == null || holder == null)
        {
            issuerArea.setText("");
            subjectArea.setText("");
            serialField.setText("");
            validFromField.setText("");
            validToField.setText("");
        }

        // Both buttons start disabled: scrolling enables accept through updateAcceptButton, and
        // pressing accept enables OK through enableOkButton.
        this.okButton.setEnabled(false);
        acceptButton.setEnabled(false);
        scrollBar = agreementScroll.getVerticalScrollBar();
        scrollBar.addAdjustmentListener(new AdjustmentListener()
        {
            public void adjustmentValueChanged(AdjustmentEvent evt)
            {
                updateAcceptButton();
            }
        });
    }
    
    // the agreement has to be scrolled almost to its end before it can be accepted
    public void updateAcceptButton()
    {
        Object holder = KeyCertDialog.getHolder();
        // Threshold is 99 percent of the furthest scroll value; for example, maximum 1000 and
        // visible amount 200 give (int)(0.99 * 800) = 792, so a value of 793 or more enables the
        // button. If the text fits the viewport, the difference is 0, max is 0, and a value of 0
        // is not greater, so the button stays disabled while a holder exists.
        int max = (int)(0.99*(scrollBar.getMaximum() - scrollBar.getVisibleAmount()));
        // With no holder, any adjustment event enables the button, skipping the scroll
        // requirement; this method never disables it, and only fillCertificateInfo does.
        if (holder == null || scrollBar.getValue() > max)
            acceptButton.setEnabled(true);
    }


    /**
     * Creates, configures and lays out every component; the declared IOException comes from
     * reading the agreement text.
     */
    private void initComponents() throws IOException
    {
        certificatePanel = new javax.swing.JPanel();
        validFromField = new javax.swing.JTextField();
        validFromField.setBackground(Color.WHITE);
        serialField = new javax.swing.JTextField();
        serialField.setBackground(Color.WHITE);
        subjectLabel = new javax.swing.JLabel();
        issuerLabel = new javax.swing.JLabel();
        serialLabel = new javax.swing.JLabel();
        validFromLabel = new javax.swing.JLabel();
        headerLabel = new javax.swing.JLabel();
        passwordPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        passwordEntryPanel = new javax.swing.JPanel();
        passwordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        errorLabel = new javax.swing.JLabel();
        progressPanel = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        subjectScroll = new javax.swing.JScrollPane();
        subjectArea = new javax.swing.JTextArea();
        validToLabel = new javax.swing.JLabel();
        validToField = new javax.swing.JTextField();
        validToField.setBackground(Color.WHITE);
        issuerScroll = new javax.swing.JScrollPane();
        issuerArea = new javax.swing.JTextArea();
        logoLabel = new javax.swing.JLabel();
        textPanel = new javax.swing.JPanel();
        agreementScroll = new javax.swing.JScrollPane();
        bottomPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        
        // closeDialog switches this to DISPOSE_ON_CLOSE before it sends a closing event, and only
        // does so when a holder exists.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setTitle(STRINGS[16]);
        // The size that pack computes at the end of this method stays fixed because the dialog
        // cannot be resized.
        setResizable(false);
        
        certificatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        certificatePanel.setAlignmentX(0.0F);
        certificatePanel.setAlignmentY(0.0F);
        
        validFromField.setEditable(false);
        validFromField.setText(STRINGS[18]);
        // Black selected text on a white selection colour, together with the white background set
        // earlier, makes selections in these read-only fields invisible; the other read-only
        // fields below repeat this.
        validFromField.setSelectedTextColor(new java.awt.Color(0, 0, 0));
        validFromField.setSelectionColor(new java.awt.Color(255, 255, 255));
        validFromField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                handleEmptyAction(evt);
            }
        });

        serialField.setEditable(false);
        serialField.setText(STRINGS[21]);
        serialField.setSelectedTextColor(new java.awt.Color(0, 0, 0));
        serialField.setSelectionColor(new java.awt.Color(255, 255, 255));

        // Font style 1 is Font.BOLD and 0 is Font.PLAIN; the subject label takes its font name
        // from a different table entry than the other labels.
        subjectLabel.setFont(new java.awt.Font(STRINGS[2], 1, 11));
        subjectLabel.setText(STRINGS[23]);

        issuerLabel.setFont(new java.awt.Font(STRINGS[15], 1, 11));
        issuerLabel.setText(STRINGS[0]);

        serialLabel.setFont(new java.awt.Font(STRINGS[15], 1, 11));
        serialLabel.setText(STRINGS[3]);

        validFromLabel.setFont(new java.awt.Font(STRINGS[15], 1, 11));
        validFromLabel.setText(STRINGS[20]);

        headerLabel.setFont(new java.awt.Font(STRINGS[15], 1, 12));
        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        headerLabel.setText(STRINGS[19]);
      
        passwordPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));

        okButton.setText(STRINGS[13]);
        // OK is disabled by fillCertificateInfo until accept is pressed; its handler copies the
        // password and hides the dialog.
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                confirm(evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText(STRINGS[17]);
        // Fixing minimum, preferred and maximum size at 80 by 23 keeps the cancel button's size
        // steady in the panel's default flow layout, which lays out by preferred size.
        cancelButton.setMaximumSize(new java.awt.Dimension(80, 23));
        cancelButton.setMinimumSize(new java.awt.Dimension(80, 23));
        cancelButton.setPreferredSize(new java.awt.Dimension(80, 23));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancel(evt);
            }
        });
        buttonPanel.add(cancelButton);

        passwordLabel.setText(STRINGS[22]);
        passwordEntryPanel.add(passwordLabel);
        // The password field is held at 60 by 17 pixels in the same way as the cancel button.
        passwordField.setMaximumSize(new java.awt.Dimension(60, 17));

        passwordField.setMinimumSize(new java.awt.Dimension(60, 17));
        passwordField.setPreferredSize(new java.awt.Dimension(60, 17));
        passwordEntryPanel.add(passwordField);

        // Its visibility is set by fillCertificateInfo and by showError from their showError
        // argument.
        errorLabel.setFont(new java.awt.Font(STRINGS[15], 1, 11));
        errorLabel.setForeground(new java.awt.Color(255, 0, 0));
        errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        errorLabel.setText(STRINGS[4]);

        GroupLayout passwordPanelLayout = new GroupLayout(passwordPanel);
        passwordPanel.setLayout(passwordPanelLayout);
        // The error label, password row and button row share one column that starts at 583 pixels
        // and can grow.
        passwordPanelLayout.setHorizontalGroup(
                passwordPanelLayout.createParallelGroup(GroupLayout.LEADING).
                        add(GroupLayout.TRAILING, passwordPanelLayout.createSequentialGroup().
                                addContainerGap().
                                add(passwordPanelLayout.createParallelGroup(GroupLayout.TRAILING).
                                        add(GroupLayout.LEADING, errorLabel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE).
                                        add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE).
                                        add(GroupLayout.LEADING, passwordEntryPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)).
                                addContainerGap()));
        // Vertically, the only stretching gap lies between the password row and the buttons, which
        // pushes the buttons to the bottom of the panel.
        passwordPanelLayout.setVerticalGroup(
                passwordPanelLayout.createParallelGroup(GroupLayout.LEADING).
                        add(GroupLayout.TRAILING, passwordPanelLayout.createSequentialGroup().
                                addContainerGap().
                                add(errorLabel).
                                addPreferredGap(LayoutStyle.RELATED).
                                add(passwordEntryPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).
                                addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                                add(buttonPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).
                                addContainerGap()));

        GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);

        // Indeterminate mode animates without a value, and no method in this class stops or hides
        // the bar.
        progressBar.setIndeterminate(true);
        progressBar.setMaximumSize(new java.awt.Dimension(32767, 12));
        progressBar.setMinimumSize(new java.awt.Dimension(10, 12));
        progressBar.setPreferredSize(new java.awt.Dimension(100, 12));

        subjectArea.setColumns(20);
        subjectArea.setEditable(false);
        subjectArea.setFont(new java.awt.Font(STRINGS[15], 0, 11));
        // Word wrapping in a two-row area lets a long subject show over several lines inside its
        // scroll pane; the issuer area below is set up the same way.
        subjectArea.setLineWrap(true);
        subjectArea.setRows(2);
        subjectArea.setWrapStyleWord(true);
        subjectArea.setSelectedTextColor(new java.awt.Color(0, 0, 0));
        subjectArea.setSelectionColor(new java.awt.Color(255, 255, 255));
        subjectScroll.setViewportView(subjectArea);

        validToLabel.setFont(new java.awt.Font(STRINGS[15], 1, 11));
        validToLabel.setText(STRINGS[7]);

        validToField.setEditable(false);
        validToField.setHorizontalAlignment(SwingConstants.LEFT);
        validToField.setText(STRINGS[8]);
        validToField.setSelectedTextColor(new java.awt.Color(0, 0, 0));
        validToField.setSelectionColor(new java.awt.Color(255, 255, 255));

        issuerArea.setColumns(20);
        issuerArea.setEditable(false);
        issuerArea.setFont(new java.awt.Font(STRINGS[15], 0, 11));
        issuerArea.setLineWrap(true);
        issuerArea.setRows(2);
        issuerArea.setWrapStyleWord(true);
        issuerArea.setSelectedTextColor(new java.awt.Color(0, 0, 0));
        issuerArea.setSelectionColor(new java.awt.Color(255, 255, 255));
        issuerScroll.setViewportView(issuerArea);

        GroupLayout layout = new GroupLayout(certificatePanel);
        certificatePanel.setLayout(layout);
        // Labels form one column and the values another. The from and to dates share one row with
        // a fixed 38-pixel gap before the to label, and the header row is placed between fixed
        // gaps of 241 and 330 pixels.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).
                        add(GroupLayout.TRAILING, layout.createSequentialGroup().
                                addContainerGap().
                                add(layout.createParallelGroup(GroupLayout.TRAILING).
                                        add(GroupLayout.LEADING, progressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                                        add(GroupLayout.LEADING, layout.createSequentialGroup().
                                                add(layout.createParallelGroup(GroupLayout.LEADING).
                                                        add(issuerLabel).add(subjectLabel).add(serialLabel).add(validFromLabel)).
                                                addPreferredGap(LayoutStyle.RELATED, 7, Short.MAX_VALUE).
                                                add(layout.createParallelGroup(GroupLayout.LEADING, false).
                                                        add(layout.createSequentialGroup().
                                                                add(validFromField, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE).
                                                                add(38, 38, 38).
                                                                add(validToLabel).
                                                                addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                                                                add(validToField, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE)).
                                                        add(GroupLayout.TRAILING, issuerScroll).
                                                        add(GroupLayout.TRAILING, serialField, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE).
                                                        add(subjectScroll, GroupLayout.PREFERRED_SIZE, 495, GroupLayout.PREFERRED_SIZE)).
                                                addPreferredGap(LayoutStyle.RELATED)).
                                        add(passwordPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                                        add(GroupLayout.LEADING, progressBar, GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE)).addContainerGap()).
                        add(layout.createSequentialGroup().add(241, 241, 241).
                                add(headerLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(330, 330, 330)));
        // Top to bottom: a 25-pixel header, subject, issuer with the serial row under the issuer
        // box, a baseline-aligned row of both dates, the progress panel, the password panel fixed
        // at 103 pixels, and the progress bar.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).
                        add(layout.createSequentialGroup().
                                add(headerLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).
                                addPreferredGap(LayoutStyle.RELATED).
                                add(layout.createParallelGroup(GroupLayout.LEADING).
                                        add(subjectLabel).add(subjectScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                                addPreferredGap(LayoutStyle.RELATED).
                                add(layout.createParallelGroup(GroupLayout.LEADING).
                                        add(issuerLabel).
                                        add(layout.createSequentialGroup().
                                                add(issuerScroll, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).
                                                addPreferredGap(LayoutStyle.RELATED).
                                                add(layout.createParallelGroup(GroupLayout.BASELINE).
                                                        add(serialField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(serialLabel)))).
                                addPreferredGap(LayoutStyle.RELATED).
                                add(layout.createParallelGroup(GroupLayout.BASELINE).
                                        add(validFromLabel).add(validFromField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(validToLabel).add(validToField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).
                                add(progressPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).
                                add(passwordPanel, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).
                                add(progressBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        
        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The logo comes from a resource path relative to this class, taken from the table.
        logoLabel.setIcon(new ImageIcon(this.getClass().getResource(STRINGS[6])));

        textPanel.setBorder(BorderFactory.createEtchedBorder());

        agreementScroll.setBackground(new java.awt.Color(255, 255, 255));

        agreementPane = new JTextPane();
        // The content type is set before setText so the loaded text is parsed by the editor kit
        // for that type.
        agreementPane.setContentType(STRINGS[14]);
        // The agreement is read from a class-relative resource stream, and a second table entry is
        // passed along to FileUtil.loadTextFile.
        String test = FileUtil.loadTextFile(this.getClass().getResourceAsStream(STRINGS[10]), STRINGS[12]);
        agreementPane.setText(test);
        agreementScroll.setViewportView(agreementPane);

        acceptButton.setText(STRINGS[11]);
        // Pressing accept is the only way the dialog enables OK.
        acceptButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                enableOkButton(evt);
            }
        });
        bottomPanel.add(acceptButton);

        GroupLayout textPanelLayout = new GroupLayout(textPanel);
        textPanel.setLayout(textPanelLayout);

        // The agreement scroll pane and the accept row share one column that starts at 619 pixels
        // wide.
        textPanelLayout.setHorizontalGroup(
                textPanelLayout.createParallelGroup(GroupLayout.LEADING).
                        add(GroupLayout.TRAILING, textPanelLayout.createSequentialGroup().addContainerGap().
                                add(textPanelLayout.createParallelGroup(GroupLayout.TRAILING).
                                        add(GroupLayout.LEADING, agreementScroll, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE).
                                        add(GroupLayout.LEADING, bottomPanel, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE)).addContainerGap()));
        // The agreement area starts at 210 pixels high and takes any extra height, while the
        // accept row keeps its preferred height.
        textPanelLayout.setVerticalGroup(
                textPanelLayout.createParallelGroup(GroupLayout.LEADING).
                        add(GroupLayout.TRAILING, textPanelLayout.createSequentialGroup().addContainerGap().
                                add(agreementScroll, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE).
                                addPreferredGap(LayoutStyle.RELATED).
                                add(bottomPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)));

        // The content pane stacks a 130-pixel logo, the agreement panel, which takes any extra
        // height, and the certificate panel at its preferred height with a fixed width of 643
        // pixels.
        GroupLayout mainLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(mainLayout);

        mainLayout.setHorizontalGroup(
                mainLayout.createParallelGroup(GroupLayout.LEADING).
                        add(logoLabel, GroupLayout.DEFAULT_SIZE, 663, Short.MAX_VALUE).
                        add(mainLayout.createSequentialGroup().
                                addContainerGap().
                                add(certificatePanel, GroupLayout.PREFERRED_SIZE, 643, GroupLayout.PREFERRED_SIZE).
                                addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).
                        add(mainLayout.createSequentialGroup().
                                addContainerGap().
                                add(textPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                                addContainerGap()));
        mainLayout.setVerticalGroup(
                mainLayout.createParallelGroup(GroupLayout.LEADING).
                        add(mainLayout.createSequentialGroup().
                                add(logoLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE).
                                addPreferredGap(LayoutStyle.RELATED).
                                add(textPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                                addPreferredGap(LayoutStyle.RELATED).
                                add(certificatePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                                addContainerGap()));
        
        // pack sizes the dialog from the preferred sizes above, and the dialog cannot be resized
        // afterwards.
        pack();
    }

    /**
     * Called from the accept button's listener; OK stays enabled until fillCertificateInfo runs
     * again.
     */
    private void enableOkButton(ActionEvent evt)
    {
        okButton.setEnabled(true);
    }

    /**
     * Returns the stored array itself, so a caller that clears it also clears this field; the
     * result is null before OK and after cancel or showError.
     */
    public char[] getPassword()
    {
        return password;
    }

    /**
     * Prepares another attempt: it shows or hides the error label and empties both the stored
     * password and the field, so nothing from the previous entry remains.
     */
    public void showError(boolean showError)
    {
        errorLabel.setVisible(showError);
        password = null;
        passwordField.setText("");
    }
    
    /**
     * With a holder, the dialog is hidden and set to dispose on closing; without one, the default
     * DO_NOTHING_ON_CLOSE stays in force.
     */
    public void closeDialog()
    {
        Object holder = KeyCertDialog.getHolder();
        if (holder != null)
        {
            if (this.isVisible())
                setVisible(false);
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }
        // dispatchEvent runs the window's own event processing, so with DISPOSE_ON_CLOSE the
        // dialog is disposed, while with DO_NOTHING_ON_CLOSE only registered window listeners see
        // the event.
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Disposing ends a modal setVisible(true) in the caller, and getPassword then returns null.
     */
    private void cancel(ActionEvent evt)
    {
        password = null;
        this.dispose();
    }

    /**
     * Hiding a modal dialog returns control to the code that showed it, which then reads
     * getPassword; the dialog is hidden, not disposed, so it can be shown again after showError.
     */
    private void confirm(ActionEvent evt)
    {
        try
        {
            // JPasswordField.getPassword returns a new array on each call, so later edits to the
            // field do not change the stored value.
            this.password = passwordField.getPassword();
            setVisible(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void handleEmptyAction(ActionEvent evt)
    {
    }

    /**
     * getText returns the document as the editor kit chosen by setContentType writes it, which
     * need not match the loaded text character for character.
     */
    public String getAgreementText()
    {
        return agreementPane.getText();
    }

    /**
     * Shows the dialog on the event-dispatch thread with no certificate and no error, so the
     * certificate fields come out empty.
     */
    public static void main(String args[])
    {
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                new CertificateDialog2(new JFrame(), true, null, false).setVisible(true);
            }
        });
    }
    
    /**
     * Components created in initComponents; they stay null until it runs, and the methods above
     * read them only after construction.
     */
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JScrollPane agreementScroll;
    private javax.swing.JPanel textPanel;
    private javax.swing.JLabel logoLabel;
    private javax.swing.JTextArea issuerArea;
    private javax.swing.JLabel headerLabel;
    private javax.swing.JLabel subjectLabel;
    private javax.swing.JLabel issuerLabel;
    private javax.swing.JLabel serialLabel;
    private javax.swing.JLabel validFromLabel;
    private javax.swing.JLabel validToLabel;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JPanel certificatePanel;
    private javax.swing.JPanel passwordPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel passwordEntryPanel;
    private javax.swing.JPanel progressPanel;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JScrollPane subjectScroll;
    private javax.swing.JScrollPane issuerScroll;
    private javax.swing.JLabel errorLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JTextField serialField;
    private javax.swing.JTextArea subjectArea;
    private javax.swing.JTextField validFromField;
    private javax.swing.JTextField validToField;
    /**
     * Created in initComponents, placed in agreementScroll, and read later by getAgreementText.
     */
    private javax.swing.JTextPane agreementPane;
    
    /**
     * Decoded texts used by position: the first blob's chunks take the lowest slots, and the
     * second blob continues from the count returned by the first call.
     */
    private static final String[] STRINGS;

    static
    {
        // the texts are kept XOR-encoded in two blobs; inside a blob every chunk
        // is followed by a character holding the length of the next chunk
        String[] strings = new String[24];
        // The returned count is the next free slot, which is where the second call starts storing.
        int count = decodeStrings("", 16, 113, strings, 0);
        decodeStrings("", 22, 39, strings, count);
        STRINGS = strings;
    }

    /**
     * Cuts the blob into chunks and XORs each character with key combined with a position mask. It
     * stores the results in target starting at count and returns the count after the last stored
     * string.
     */
    private static int decodeStrings(String blob, int firstLength, int key, String[] target, int count)
    {
        int length = firstLength;
        int position = 0;
        while (true)
        {
            // A chunk that runs past the end of the blob makes substring throw
            // StringIndexOutOfBoundsException.
            char[] chars = blob.substring(position, position + length).toCharArray();
            int index = 0;
            // The do-while body runs at least once, so every chunk length must be at least 1, or
            // chars[0] throws.
            do
            {
                // The mask position restarts at 0 for each chunk; for example, the ninth
                // character, index 8, uses mask(1) because 8 % 7 is 1.
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            }
            while (index < chars.length);
            // Interning makes equal decoded texts share one instance; storing past the end of
            // target throws ArrayIndexOutOfBoundsException, so both blobs together must hold at
            // most 24 chunks.
            target[count++] = new String(chars).intern();
            position += length;
            // Reaching or passing the end stops the loop; otherwise the next character is read raw
            // as the length of the next chunk and then skipped.
            if (position >= blob.length())
                return count;
            length = blob.charAt(position);
            position++;
        }
    }

    /**
     * Cycles through seven fixed values by index modulo 7, so the pattern repeats every seven
     * characters, and the default branch covers remainder 6.
     */
    private static int mask(int index)
    {
        switch (index % 7)
        {
            case 0:
                return 61;
            case 1:
                return 118;
            case 2:
                return 36;
            case 3:
                return 34;
            case 4:
                return 51;
            case 5:
                return 65;
            default:
                return 126;
        }
    }
}

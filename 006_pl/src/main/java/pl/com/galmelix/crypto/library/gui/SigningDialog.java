/*
 * Provides the modal Swing dialog for a signing workflow: a logo column, a choice of sign,
 * timestamp or verify operation, a content area, a subject row with a certificate button, and a
 * left-tabbed pane whose four pages hold the password and confirm row, a progress bar, file
 * information and timestamp text. It implements the KeyCertDialog callbacks, and the inherited
 * controller drives it through them. Button handlers call the controller's single or batch
 * variants depending on controller.isBatchMode(). The show*Result methods set mode3, verifyOnly
 * and keepSignature, which onConfirmClicked then reads to decide whether an empty password is
 * refused. A submit listener must be registered through setSubmitListener before submitPassword
 * runs. All visible text comes from the static texts table.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SigningDialog extends KeyCertDialog {
    /**
     * Smallest width the dialog may be resized to, enforced by onComponentEvent and set to 860 in
     * the static initializer.
     */
    private static int minWidth;
    /**
     * Smallest height the dialog may be resized to, enforced by onComponentEvent and set to 640 in
     * the static initializer.
     */
    private static int minHeight;
    /**
     * Table of dialog texts filled once by the static initializer and read by fixed index
     * everywhere else, so changing the order of parts shifts every label that uses a later index.
     */
    private static final String[] texts;

    private ButtonGroup radioGroup;
    private JButton confirmButton;
    private JButton loginButton;
    private JButton nextButton;
    private JButton prevButton;
    private JButton retryButton;
    private JButton signButton;
    private JCheckBox extraCheckBox;
    private JLabel counterLabel;
    private JLabel passwordErrorLabel;
    private JLabel infoLabel;
    private JLabel logoLabel;
    private JLabel messageLabel;
    private JLabel progressLabel;
    private JLabel statusLabel;
    private JLabel timestampLabel;
    private JPanel certPanel;
    private JPanel contentPanel;
    private JPanel filePanel;
    private JPanel logoPanel;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel passwordRowPanel;
    private JPanel progressPanel;
    private JPanel signOptionsPanel;
    private JPanel signPanel;
    private JPanel subjectPanel;
    private JPanel tabsContainer;
    private JPanel timestampPanel;
    private JPasswordField passwordField;
    private JProgressBar progressBar;
    private JRadioButton timestampRadio;
    private JRadioButton verifyRadio;
    private JRadioButton signRadio;
    private JScrollPane scrollPane;
    private JTabbedPane tabbedPane;
    private JTextField subjectField;

    /**
     * Set from the verify, sign or timestamp result callbacks; in VERIFYING mode onConfirmClicked
     * requires a password only when this and keepSignature are both true.
     */
    private boolean verifyOnly = false;

    /**
     * Set only by onNextClicked when the user moves on while a password prompt is pending, and
     * read back through isCancelled.
     */
    private boolean cancelled = false;

    /**
     * Set by the result callbacks; in VERIFYING and TIMESTAMPING modes it decides whether an empty
     * password blocks confirmation.
     */
    private boolean keepSignature = false;
    /**
     * Becomes true in showPasswordError and false in submitPassword and onNextClicked;
     * onConfirmClicked submits the password only while it is true and otherwise starts a new run.
     */
    private boolean passwordRequested = false;

    /**
     * Receives the password submission in submitPassword; setSubmitListener stores only the first
     * listener it is given.
     */
    private ActionListener submitListener = null;

    /**
     * Records which result callback ran last, so onConfirmClicked knows which password rule
     * applies; it starts in SIGNING.
     */
    private SigningMode mode3 = SigningMode.SIGNING;

    // Decodes the dialog's texts: two blocks of length-prefixed parts, each XOR-masked with its own key
    static {
        // Forty-eight slots are allocated, and count advances by one for every part decoded across
        // both blocks.
        String[] decoded = new String[48];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first part; every later length is read from the data itself.
        int partLength = 9;
        // Starts at -1 because each pass pre-increments it, which also skips the length character
        // written after each part.
        int position = -1;
        int key = 29;
        boolean secondBlock = false;
        // Each character is masked by key XOR masks[index % 7], so the mask pattern repeats every
        // seven characters within a part.
        int[] masks = {54, 92, 45, 117, 52, 76, 112};
        while (true) {
            position++;
            // Copies the current part; for example, with a first length of 9 the part covers
            // positions 0 to 8, the character at 9 gives the next length L, and the next pass
            // reads positions 10 to 9+L.
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= (key ^ masks[index % 7]);
                index++;
            } while (index < chars.length);
            // Interning lets equal decoded texts share one String instance.
            decoded[count++] = new String(chars).intern();
            position += partLength;
            // While data remains, the character at the new position is taken as the next part's
            // length.
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // Once the first block is used up, the loop switches to the second block with its own
            // key and first length; after the second block it stops.
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 11;
            position = -1;
            key = 53;
            secondBlock = true;
        }
        texts = decoded;
        minWidth = 860;
        minHeight = 640;
    }

    /**
     * Creates new form SigningDialog
     */
    public SigningDialog() {
        // Builds and packs every component first, so the later lines that hide panels and read
        // getSize work on a laid-out dialog.
        initComponents2();
        addWindowListener(new DialogWindowListener(this));
        passwordField.addKeyListener(new PasswordKeyListener(this));
        setModal(true);
        setResizable(true);
        // setBusy maps to prevButton, so this starts the dialog with that button disabled.
        setBusy(false);
        // The operation radio row is kept disabled and hidden; getCurrentIndex and selectIndex
        // still read and set its buttons.
        signOptionsPanel.setEnabled(false);
        signOptionsPanel.setVisible(false);
        passwordErrorLabel.setVisible(false);
        Dimension dim = this.getSize();
        // Centers on screen using the packed size; for example, a 1000 x 700 dialog on a 1920 x
        // 1080 screen is placed at (460, 190).
        this.setLocation((int) (getToolkit().getScreenSize().getWidth() / 2 - dim.getSize().getWidth() / 2), (int) (getToolkit().getScreenSize().getHeight() / 2 - dim.getSize().getHeight() / 2));
        passwordField.requestFocus();
    }

    @Override
    void onComponentEvent(ComponentEvent e) {
        if (this.getWidth() < minWidth) {
            this.setSize(minWidth, this.getHeight());
        }
        if (this.getHeight() < minHeight) {
            this.setSize(this.getWidth(), minHeight);
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents2() {
        radioGroup = new ButtonGroup();
        logoPanel = new JPanel();
        logoLabel = new JLabel();
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        contentPanel = new JPanel();
        statusLabel = new JLabel();
        signOptionsPanel = new JPanel();
        signRadio = new JRadioButton();
        timestampRadio = new JRadioButton();
        verifyRadio = new JRadioButton();
        extraCheckBox = new JCheckBox();
        subjectPanel = new JPanel();
        signButton = new JButton();
        subjectField = new JTextField();
        tabsContainer = new JPanel();
        tabbedPane = new JTabbedPane();
        signPanel = new JPanel();
        retryButton = new JButton();
        confirmButton = new JButton();
        certPanel = new JPanel();
        messageLabel = new JLabel();
        passwordRowPanel = new JPanel();
        passwordField = new JPasswordField();
        progressPanel = new JPanel();
        progressLabel = new JLabel();
        progressBar = new JProgressBar();
        filePanel = new JPanel();
        scrollPane = new JScrollPane();
        infoLabel = new JLabel();
        nextButton = new JButton();
        prevButton = new JButton();
        timestampPanel = new JPanel();
        timestampLabel = new JLabel();

        logoPanel.setBackground(new Color(255, 255, 255));

        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The logo is loaded as a class-path resource named by a text entry; ImageIcon's URL
        // constructor needs a non-null URL, so the resource must be present.
        logoLabel.setIcon(new ImageIcon(SigningDialog.class.getResource(texts[11])));

        GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        logoPanelLayout.setHorizontalGroup(
                logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(logoLabel));
        logoPanelLayout.setVerticalGroup(
                logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(logoPanelLayout.createSequentialGroup()
                        .add(logoLabel, GroupLayout.DEFAULT_SIZE, 654, Short.MAX_VALUE)
                        .addContainerGap()));

        optionsPanel.setBorder(BorderFactory.createTitledBorder(texts[18]));
        optionsPanel.setAlignmentX(0.1F);
        optionsPanel.setAlignmentY(0.1F);
        // A zero preferred size lets the surrounding group layout decide the height of the options
        // panel instead of its contents.
        optionsPanel.setPreferredSize(new Dimension(0, 0));

        contentPanel.setEnabled(false);
        contentPanel.setLayout(new GridLayout(1, 1));

        statusLabel.setText(texts[10]);
        contentPanel.add(statusLabel);

        signOptionsPanel.setAlignmentX(0.1F);
        signOptionsPanel.setAlignmentY(0.1F);
        signOptionsPanel.setOpaque(false);

        radioGroup.add(signRadio);
        // Sign is the default operation, so getCurrentIndex returns 1 until another radio is
        // chosen.
        signRadio.setSelected(true);
        signRadio.setText(texts[34]);
        signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        signRadio.setMargin(new Insets(0, 0, 0, 0));
        signRadio.addActionListener(new SignRadioListener(this));

        radioGroup.add(timestampRadio);
        timestampRadio.setText(texts[14]);
        timestampRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        timestampRadio.setMargin(new Insets(0, 0, 0, 0));
        timestampRadio.addActionListener(new TimestampRadioListener(this));

        radioGroup.add(verifyRadio);
        verifyRadio.setText(texts[3]);
        verifyRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        verifyRadio.setMargin(new Insets(0, 0, 0, 0));
        verifyRadio.addActionListener(new VerifyRadioListener(this));

        extraCheckBox.setText(texts[45]);
        extraCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        extraCheckBox.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout signOptionsPanelLayout = new GroupLayout(signOptionsPanel);
        signOptionsPanel.setLayout(signOptionsPanelLayout);
        signOptionsPanelLayout.setHorizontalGroup(
                signOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(signOptionsPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(signRadio)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(timestampRadio)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(verifyRadio)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(extraCheckBox, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)));
        signOptionsPanelLayout.setVerticalGroup(
                signOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(signOptionsPanelLayout.createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(signOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(signRadio)
                                .add(timestampRadio)
                                .add(verifyRadio)
                                .add(extraCheckBox))));

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
                optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(optionsPanelLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(signOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        optionsPanelLayout.setVerticalGroup(
                optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(optionsPanelLayout.createSequentialGroup()
                        .add(signOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(contentPanel, GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE)));

        subjectPanel.setBorder(BorderFactory.createTitledBorder(texts[26]));
        subjectPanel.setAlignmentX(0.1F);
        subjectPanel.setAlignmentY(0.1F);

        signButton.setText(texts[36]);
        signButton.addActionListener(new SignButtonListener(this));

        // The subject line is read-only and drawn without border or background, so it reads as a
        // label while still allowing its text to be scrolled.
        subjectField.setEditable(false);
        subjectField.setText(texts[17]);
        subjectField.setBorder(null);
        subjectField.setOpaque(false);
        subjectField.addActionListener(new SubjectFieldListener(this));

        GroupLayout subjectPanelLayout = new GroupLayout(subjectPanel);
        subjectPanel.setLayout(subjectPanelLayout);
        subjectPanelLayout.setHorizontalGroup(
                subjectPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, subjectPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(subjectField)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(signButton)
                        .addContainerGap()));
        subjectPanelLayout.setVerticalGroup(
                subjectPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(subjectPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(signButton)
                        .add(subjectField, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)));

        tabsContainer.setBorder(BorderFactory.createTitledBorder(texts[21]));

        tabbedPane.setTabPlacement(SwingConstants.LEFT);
        // The tabs themselves are disabled, so pages change only when the code selects them.
        tabbedPane.setEnabled(false);

        retryButton.setText(texts[40]);
        // Retry and confirm start disabled; setSaveEnabled and setExportEnabled turn them on
        // later.
        retryButton.setEnabled(false);
        retryButton.addActionListener(new RetryButtonListener(this));

        confirmButton.setText(texts[7]);
        confirmButton.setEnabled(false);
        confirmButton.addActionListener(new ConfirmButtonListener(this));

        certPanel.setBackground(new Color(255, 255, 255));
        certPanel.setBorder(BorderFactory.createTitledBorder(""));

        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(texts[27]);

        GroupLayout certPanelLayout = new GroupLayout(certPanel);
        certPanel.setLayout(certPanelLayout);
        certPanelLayout.setHorizontalGroup(
                certPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(messageLabel, GroupLayout.DEFAULT_SIZE, 849, Short.MAX_VALUE));
        certPanelLayout.setVerticalGroup(
                certPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(certPanelLayout.createSequentialGroup()
                        .add(messageLabel, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE)));

        // This label, the password row layout, the login button and the counter label are created
        // here rather than in the list above, and they use javax.swing.GroupLayout instead of the
        // org.jdesktop variant.
        passwordErrorLabel = new JLabel();
        // Style 1 is Font.BOLD at 11 points; the same bold-red styling is repeated wherever an
        // error is shown.
        passwordErrorLabel.setFont(new Font(texts[41], 1, 11));
        passwordErrorLabel.setForeground(Color.red);
        passwordErrorLabel.setText(texts[29]);

        javax.swing.GroupLayout passwordRowPanelLayout = new javax.swing.GroupLayout(passwordRowPanel);
        passwordRowPanelLayout.setHorizontalGroup(
                passwordRowPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(passwordRowPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(passwordErrorLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(passwordField, javax.swing.GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                        .addContainerGap()));
        passwordRowPanelLayout.setVerticalGroup(
                passwordRowPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, passwordRowPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(passwordField, javax.swing.GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                        .addComponent(passwordErrorLabel)));
        passwordRowPanel.setLayout(passwordRowPanelLayout);

        loginButton = new JButton(texts[5]);
        loginButton.addActionListener(new LoginButtonListener(this));

        counterLabel = new JLabel();
        counterLabel.setBorder(new EmptyBorder(0, 50, 0, 0));
        counterLabel.setText(texts[2]);

        javax.swing.GroupLayout signPanelLayout = new javax.swing.GroupLayout(signPanel);
        signPanelLayout.setHorizontalGroup(
                signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addGroup(signPanelLayout.createSequentialGroup()
                        .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addComponent(certPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 1038, Short.MAX_VALUE)
                                .addGroup(signPanelLayout.createSequentialGroup()
                                        .addGap(6)
                                        .addComponent(retryButton)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(counterLabel)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 514, Short.MAX_VALUE)
                                        .addComponent(passwordRowPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(loginButton)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(confirmButton)))
                        .addContainerGap()));
        signPanelLayout.setVerticalGroup(
                signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addGroup(signPanelLayout.createSequentialGroup()
                        .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addGroup(signPanelLayout.createSequentialGroup()
                                        .addContainerGap(106, Short.MAX_VALUE)
                                        .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(confirmButton)
                                                .addComponent(loginButton)))
                                .addGroup(signPanelLayout.createSequentialGroup()
                                        .addComponent(certPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 92, Short.MAX_VALUE)
                                        .addGap(14)
                                        .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(passwordRowPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, Short.MAX_VALUE)
                                                .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                        .addComponent(retryButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(counterLabel)))))
                        .addContainerGap()));

        signPanel.setLayout(signPanelLayout);

        // Tab index 0: the certificate message, password row and confirm buttons.
        tabbedPane.addTab("", signPanel);

        progressLabel.setForeground(new Color(0, 0, 102));
        progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        progressLabel.setVerticalAlignment(SwingConstants.TOP);

        progressBar.setIndeterminate(true);

        GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout.setHorizontalGroup(
                progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(progressPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                                .add(GroupLayout.LEADING, progressLabel, GroupLayout.DEFAULT_SIZE, 843, Short.MAX_VALUE)
                                .add(GroupLayout.LEADING, progressBar, GroupLayout.DEFAULT_SIZE, 843, Short.MAX_VALUE))
                        .addContainerGap()));
        progressPanelLayout.setVerticalGroup(
                progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(progressLabel, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()));

        // Tab index 1: the indeterminate progress bar and the step text from setCurrentStep.
        tabbedPane.addTab("", progressPanel);

        infoLabel.setBackground(new Color(255, 255, 255));
        infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        infoLabel.setText(texts[23]);
        infoLabel.setOpaque(true);
        scrollPane.setViewportView(infoLabel);

        nextButton.setText(texts[1]);
        nextButton.setMaximumSize(new Dimension(81, 23));
        nextButton.setMinimumSize(new Dimension(81, 23));
        nextButton.setPreferredSize(new Dimension(81, 23));
        nextButton.addActionListener(new NextButtonListener(this));

        prevButton.setText(texts[0]);
        prevButton.addActionListener(new PrevButtonListener(this));

        GroupLayout filePanelLayout = new GroupLayout(filePanel);
        filePanel.setLayout(filePanelLayout);
        filePanelLayout.setHorizontalGroup(
                filePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(filePanelLayout.createSequentialGroup()
                        .add(filePanelLayout.createParallelGroup(GroupLayout.TRAILING)
                                .add(GroupLayout.LEADING, scrollPane, GroupLayout.DEFAULT_SIZE, 853, Short.MAX_VALUE)
                                .add(filePanelLayout.createSequentialGroup()
                                        .add(prevButton)
                                        .add(22, 22, 22)
                                        .add(nextButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        filePanelLayout.setVerticalGroup(
                filePanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, filePanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(scrollPane, GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(filePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(prevButton)
                                .add(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap()));

        // Tab index 2: the scrollable information text from setStatus with previous and next
        // buttons.
        tabbedPane.addTab("", filePanel);

        timestampLabel.setBackground(new Color(255, 255, 255));
        timestampLabel.setHorizontalAlignment(SwingConstants.LEFT);
        timestampLabel.setText(texts[35]);

        GroupLayout timestampPanelLayout = new GroupLayout(timestampPanel);
        timestampPanel.setLayout(timestampPanelLayout);
        timestampPanelLayout.setHorizontalGroup(
                timestampPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(timestampLabel, GroupLayout.DEFAULT_SIZE, 863, Short.MAX_VALUE));
        timestampPanelLayout.setVerticalGroup(
                timestampPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(timestampLabel, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE));

        // Tab index 3: the timestamp text.
        tabbedPane.addTab("", timestampPanel);

        GroupLayout tabsContainerLayout = new GroupLayout(tabsContainer);
        tabsContainer.setLayout(tabsContainerLayout);
        tabsContainerLayout.setHorizontalGroup(
                tabsContainerLayout.createParallelGroup(GroupLayout.LEADING)
                .add(tabbedPane));
        tabsContainerLayout.setVerticalGroup(
                tabsContainerLayout.createParallelGroup(GroupLayout.LEADING)
                .add(tabbedPane));

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(mainPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(mainPanelLayout.createSequentialGroup()
                                        .add(tabsContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addContainerGap())
                                .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                                        .add(mainPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                                                .add(GroupLayout.LEADING, subjectPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(optionsPanel, GroupLayout.DEFAULT_SIZE, 898, Short.MAX_VALUE))
                                        .add(8, 8, 8)))));
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(optionsPanel, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(subjectPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(tabsContainer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(logoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // Sizes the dialog to its preferred layout, which the constructor's centering then reads.
        pack();
    }

    /**
     * When no certificate is needed (primary is false) or one is already chosen, it creates a
     * SignatureTask and queues its start on the event thread; otherwise it asks the controller to
     * pick a certificate and updates the button and confirm state from the result.
     */
    private void onSignClicked(ActionEvent e) {
        if (!primary || primaryCert != null) {
            SignatureTask task = new SignatureTask(this, primaryCert, secondaryCert);
            // invokeLater defers the start until this click has finished being handled.
            EventQueue.invokeLater(new SignatureTaskStarter(this, task));
            return;
        }

        controller.chooseCertificate();

        // A null certificate after the chooser means none was picked: the button turns bold red
        // and confirmation stays off; a picked one shows its subject in plain black.
        if (primaryCert == null) {
            signButton.setFont(new Font(texts[44], 1, 11));
            signButton.setForeground(Color.RED);
            signButton.setText(texts[22]);
            setExportEnabled(false);
        } else {
            // Moving the caret to 0 keeps the start of a long subject in view.
            subjectField.setText(texts[13] + primaryCert.getExtendedSubject());
            subjectField.setCaretPosition(0);
            signButton.setFont(new Font(texts[44], 0, 11));
            signButton.setForeground(Color.BLACK);
            signButton.setText(texts[46]);
            setExportEnabled(true);
        }

        clearSelection();
    }

    /**
     * Refuses an empty password when the current mode needs one, then either starts a new run or,
     * while a password is being requested, hands the entered password to the submit listener.
     */
    private void onConfirmClicked(ActionEvent e) {
        // Because && binds tighter than ||, a password is needed in SIGNING mode always, in
        // VERIFYING mode only when verifyOnly and keepSignature are both true, and in TIMESTAMPING
        // mode only when keepSignature is true.
        if (mode3 == SigningMode.SIGNING || mode3 == SigningMode.VERIFYING && verifyOnly && keepSignature || mode3 == SigningMode.TIMESTAMPING && keepSignature) {
            if (getPassword().length == 0) {
                // Outside batch mode an empty password always stops here with the error prompt; in
                // batch mode it stops only if the controller reports that a password is required.
                if (!controller.isBatchMode()) {
                    updatePasswordLabel(true);
                    return;
                }
                if (controller.isBatchMode() && controller.requiresPassword()) {
                    updatePasswordLabel(true);
                    return;
                }
            }
        }
        // With no pending password request, the click starts the operation itself, in batch or
        // single form.
        if (!passwordRequested) {
            if (controller.isBatchMode()) {
                controller.startBatch();
            } else {
                controller.start();
            }
            return;
        }

        submitPassword();
    }

    private void onEmptyAction(ActionEvent e) {
        //nothing
    }

    private void onStopClicked(ActionEvent e) {
        // Cancels whichever kind of run is active, chosen by batch mode.
        if (controller.isBatchMode()) {
            controller.cancelBatch();
        } else {
            controller.cancel();
        }
    }

    /**
     * In batch mode it only advances the batch; otherwise a pending password request is dropped
     * and marked as cancelled before the controller proceeds.
     */
    private void onNextClicked(ActionEvent e) {
        if (controller.isBatchMode()) {
            controller.proceedBatch();
            return;
        }
        if (passwordRequested) {
            passwordRequested = false;
            setCancelled(true);
        }
        controller.proceed();
    }

    /**
     * The three attach handlers differ only in the operation code passed to the controller: 0 for
     * file, 2 for timestamp and 1 for certificate, with the inherited payload and raw data.
     */
    private void onAttachFileClicked(ActionEvent e) {
        controller.changeOperation(payload, rawData, 0);
    }

    private void onAttachTimestampClicked(ActionEvent e) {
        controller.changeOperation(payload, rawData, 2);
    }

    private void onAttachCertClicked(ActionEvent e) {
        controller.changeOperation(payload, rawData, 1);
    }


    private void onIgnoredAction(ActionEvent e) {
        // ignored
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Starts the dialog through a launcher queued on the event thread.
        java.awt.EventQueue.invokeLater(new MainLauncher());
    }

    @Override
    public void setExportEnabled(boolean enabled) {
        // Confirmation is forced off while a required certificate is missing, whatever the caller
        // asks, so enabling it must wait until primaryCert is set.
        if (primary && primaryCert == null) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(enabled);
        }
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // setSaveEnabled, setPrintEnabled and setBusy map the generic callbacks onto the retry,
        // login and previous buttons respectively.
        retryButton.setEnabled(enabled);
    }

    @Override
    public void setPrintEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    @Override
    public void setBusy(boolean enabled) {
        prevButton.setEnabled(enabled);
    }

    @Override
    public void setStatus(String message) {
        // setStatus fills the file page's text, while setProgressText fills the progress page.
        infoLabel.setText(message);
    }

    public void setProgressText(String message) {
        progressLabel.setText(message);
    }

    @Override
    public void showProgress(String message, int alignment) {
        // Puts the message at the top of the certificate panel, with horizontal alignment taken
        // from the caller as a SwingConstants value.
        messageLabel.setHorizontalAlignment(alignment);
        messageLabel.setVerticalAlignment(SwingConstants.TOP);
        messageLabel.setText(message);
    }

    @Override
    public void showMessage(String message) {
        // showMessage and showError change the captions of the next and confirm buttons rather
        // than showing a separate message.
        nextButton.setText(message);
    }

    @Override
    public void showError(String message) {
        confirmButton.setText(message);
    }

    @Override
    public boolean isExtraOptionSelected() {
        return this.extraCheckBox.isSelected();
    }

    @Override
    public boolean isReady() {
        // Always reports not ready.
        return false;
    }

    @Override
    public void showPanel(JPanel panel) {
        // The old panel is removed first, so a null argument leaves the content area empty.
        contentPanel.removeAll();

        if (panel == null) {
            return;
        }

        contentPanel.add(panel);
        // updateUI reapplies the look and feel, which also brings the newly added panel on screen.
        contentPanel.updateUI();
    }

    @Override
    public void clearSelection() {
        contentPanel.updateUI();
    }

    @Override
    public void selectPath(TreePath path, Object monitor) {
        // ignore
    }

    @Override
    public void onOpen() {
        // The custom tab UI is installed on each open, replacing the default one set when the pane
        // was created.
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());
        prevButton.setVisible(false);
        // With a required certificate still missing, the button is shown bold red and confirmation
        // is disabled until a certificate is chosen in onSignClicked.
        if (primary == true) {
            if (primaryCert == null) {
                signButton.setFont(new Font(texts[44], 1, 11));
                signButton.setForeground(Color.RED);
                signButton.setText(texts[38]);
                signButton.setEnabled(true);
                setExportEnabled(false);
            } else {
                signButton.setEnabled(true);
            }
        } else {
            signButton.setEnabled(false);
        }

        if (controller.isBatchMode()) {
            retryButton.setText(texts[20]);
        }

        // The login button and step counter are shown only in batch mode.
        loginButton.setVisible(controller.isBatchMode());
        counterLabel.setVisible(controller.isBatchMode());
    }

    @Override
    public void onReset() {
        // onReset, onClose and onAccept each switch to a fixed tab: 2 for file information, 0 for
        // the password row and 1 for progress.
        tabbedPane.setSelectedIndex(2);
    }

    @Override
    public void onClose() {
        tabbedPane.setSelectedIndex(0);

        // The password field is cleared on close only outside batch mode, so a batch keeps reusing
        // the same password.
        if (!controller.isBatchMode()) {
            passwordField.setText("");
        }
    }

    @Override
    public void onAccept() {
        tabbedPane.setSelectedIndex(1);
    }

    @Override
    public void setSelectedNodes(TreeNode[] nodes) {
        // ignore
    }

    @Override
    public void validateInput() {
        // ignore
    }

    @Override
    public int getCurrentIndex() {
        if (timestampRadio.isSelected()) {
            return 2;
        }

        if (signRadio.isSelected()) {
            return 1;
        }

        return 0;
    }

    @Override
    public void selectIndex(int index) {
        if (index == 2) {
            timestampRadio.setSelected(true);
        } else if (index == 1) {
            signRadio.setSelected(true);
        } else {
            verifyRadio.setSelected(true);
        }
    }

    @Override
    public void setCancelEnabled(boolean enabled) {
        // Only the sign radio follows this flag.
        signRadio.setEnabled(enabled);
    }

    /**
     * Static entry points like this one forward to a private handler, letting other classes in the
     * package invoke it with the dialog as the first argument.
     */
    static void dispatchAttachCert(SigningDialog arg0, ActionEvent arg1) {
        arg0.onAttachCertClicked(arg1);
    }

    static void dispatchAttachTimestamp(SigningDialog arg0, ActionEvent arg1) {
        arg0.onAttachTimestampClicked(arg1);
    }

    static void dispatchAttachFile(SigningDialog arg0, ActionEvent arg1) {
        arg0.onAttachFileClicked(arg1);
    }

    @Override
    public void refreshView() {
        setExportEnabled(false);
        setSaveEnabled(false);
        showProgress("", SwingConstants.CENTER);
        subjectField.setText("");
    }

    @Override
    public void showHint(String hint) {
        // ignored
    }

    @Override
    public void prepareStep() {
        // ignored
    }

    @Override
    public void finishStep() {
        // ignored
    }

    @Override
    public void cancelStep() {
        // ignored
    }

    @Override
    public void showVerifyResult(boolean timestamped, boolean trusted, String signerSubject, boolean embedded, boolean presence, String signTime) {
        mode3 = SigningMode.VERIFYING;
        verifyOnly = timestamped;
        operationPanel = new OperationPanel(OperationType.VERIFY, timestamped, embedded, presence);
        showHint(signerSubject);

        keepSignature = trusted;

        if (timestamped && trusted) {
            if (primaryCert != null) {
                subjectField.setText(texts[13] + primaryCert.getExtendedSubject());
                subjectField.setCaretPosition(0);
            }
            updatePasswordLabel(false);
            return;
        }
        setPasswordVisible(false);
    }

    @Override
    public void showSignResult(boolean keepSignature, boolean verifyOnly, String signerCert, String signerSubject) {
        mode3 = SigningMode.SIGNING;
        this.verifyOnly = keepSignature;
        this.keepSignature = verifyOnly;
        operationPanel = new OperationPanel(OperationType.SIGN, keepSignature, false, false);

        if (primaryCert != null) {
            subjectField.setText(texts[6] + primaryCert.getExtendedSubject());
            subjectField.setCaretPosition(0);
        }

        showHint(signerCert);
        updatePasswordLabel(false);
    }

    @Override
    public void showDetails(boolean trusted, String signerCert, String signerSubject) {
        mode3 = SigningMode.TIMESTAMPING;
        this.operationPanel = new OperationPanel(OperationPanel.secondIndex);
        this.keepSignature = trusted;
        verifyOnly = true;
        if (trusted) {
            updatePasswordLabel(false);
        } else {
            setPasswordVisible(false);
        }
        showHint(signerCert);
    }

    @Override
    public void showChoices(String signer, List<String> timestampers, String info) {
        // ignored
    }

    @Override
    public void showListing(String info, List<String> extCertificates, String info2) {
        // ignored
    }

    @Override
    public void setTotalSteps(int stepCount) {
        // Steps that toMessageId maps to -1 are ignored; any other step clears the progress text.
        final int messageId = toMessageId(stepCount);

        if (messageId == -1) {
            return;
        }

        setProgressText("");
    }

    @Override
    public void setCurrentStep(int stepCount) {
        final int messageId = toMessageId(stepCount);

        if (messageId == -1) {
            return;
        }

        String message = texts[30];

        // A loaded signature takes precedence over targetPath; when neither is set only the prefix
        // and suffix are shown.
        if (signature != null) {
            if (messageId == OperationPanel.hashIndex) {
                message += texts[4] + this.signature.getCertificateSubject();
            } else if (messageId == OperationPanel.verifyIndex) {
                // An in-memory signature buffer gets a fixed text, while a signature file gets a
                // text followed by its path.
                if (signature.getSignatureBuffer() != null) {
                    message += texts[32];
                } else {
                    String path = signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }
                    message += texts[39] + path;
                }
            } else if (messageId == OperationPanel.boolOptionIndex) {
                if (signature.getSignatureBuffer() != null) {
                    message += texts[8];
                } else {
                    String path = signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }
                    message += texts[47] + path;
                }
            } else if (messageId == OperationPanel.noOptionIndex) {
                TimeStampWrapper timestamp = this.signature.getSignatureTimeStamp();
                // Nothing is added for this step when the signature has no timestamp.
                if (timestamp != null) {
                    message += texts[24] + DateUtils.formatDate(timestamp.getTimeStampTime());
                }
            } else if (messageId == OperationPanel.checkIndex) {
                message += texts[9] + signature.getSignatureFile();
            }
            // The file information text is cleared whenever a signature is present.
            setStatus("");
        } else if (targetPath != null) {
            if (messageId == OperationPanel.signIndex) {
                // An empty target path gets its own text instead of a text followed by an empty
                // path.
                if (targetPath.length() == 0) {
                    message += texts[28];
                } else {
                    message += texts[15] + targetPath;
                }
            } else if (messageId == OperationPanel.boolOptionIndex) {
                if (targetPath.length() == 0) {
                    message += texts[16];
                } else {
                    message += texts[25] + targetPath;
                }
            } else if (messageId == OperationPanel.checkIndex) {
                message += texts[31];
                if (sourcePath != null) {
                    message += sourcePath;
                }
            }
        }

        message += texts[42];
        setProgressText(message);
    }

    @Override
    public void setSignature(SignatureWrapper signature) {
        this.signature = signature;
        if (signature != null) {
            subjectField.setText(texts[12] + signature.getCertificateSubject());
        }
        subjectField.setCaretPosition(0);
    }

    @Override
    public void setOption(boolean enabled) {
        // ignored
    }

    @Override
    public void setVerifyEnabled(boolean enabled) {
        // ignored
    }

    static void dispatchSignClick(SigningDialog arg0, ActionEvent arg1) {
        arg0.onSignClicked(arg1);
    }

    static void dispatchIgnored(SigningDialog arg0, ActionEvent arg1) {
        arg0.onIgnoredAction(arg1);
    }

    static void dispatchNextClick(SigningDialog arg0, ActionEvent arg1) {
        arg0.onNextClicked(arg1);
    }

    static void dispatchConfirmClick(SigningDialog arg0, ActionEvent arg1) {
        arg0.onConfirmClicked(arg1);
    }

    static void dispatchStopClick(SigningDialog arg0, ActionEvent arg1) {
        arg0.onStopClicked(arg1);
    }

    static void dispatchEmptyAction(SigningDialog arg0, ActionEvent arg1) {
        arg0.onEmptyAction(arg1);
    }

    /**
     * Reports whether the controller is in batch mode.
     */
    public boolean isHandlerActive() {
        return controller.isBatchMode();
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    /**
     * Any call, with or without an error, marks a password as requested, so the next confirm
     * submits the password instead of starting a new run.
     */
    public synchronized void showPasswordError(boolean error) {
        passwordErrorLabel.setVisible(error);
        passwordRequested = true;
    }

    /**
     * Returns at most 128 characters: up to 128 it returns the field's own getPassword array,
     * while a 200-character entry is cut to its first 128.
     */
    public synchronized char[] getPassword() {
        String passwordValue = new String(passwordField.getPassword());
        String clippedPassword = passwordValue.length() <= 128 ? passwordValue : passwordValue.substring(0, 128);
        return passwordValue.length() <= 128 ? passwordField.getPassword() : clippedPassword.toCharArray();
    }

    /**
     * Keeps only the first listener ever given, then shows the password prompt on tab 0, enables
     * confirmation where allowed and focuses the field.
     */
    public synchronized void setSubmitListener(ActionListener listener) {
        if (submitListener == null) {
            submitListener = listener;
        }
        showPasswordPrompt();
        onClose();
        setExportEnabled(true);
        passwordField.requestFocus();
    }

    /**
     * Clears the request flag before notifying the listener with a null event, then switches to
     * the progress tab; a listener must be registered first, since the stored field is used
     * without a null check.
     */
    public synchronized void submitPassword() {
        passwordRequested = false;
        submitListener.actionPerformed(null);
        tabbedPane.setSelectedIndex(1);
    }

    /**
     * Shows the password row with its label in bold red using the prompt text.
     */
    private synchronized void showPasswordPrompt() {
        passwordErrorLabel.setVisible(true);
        passwordField.setVisible(true);
        passwordErrorLabel.setFont(new Font(texts[44], 1, 11));
        passwordErrorLabel.setForeground(Color.RED);
        passwordErrorLabel.setText(texts[19]);
        passwordErrorLabel.setVisible(true);
    }

    /**
     * An error shows the row with bold red text; otherwise with plain black text; either way the
     * row is made visible and the field takes focus.
     */
    private synchronized void updatePasswordLabel(boolean error) {
        if (error) {
            passwordErrorLabel.setFont(new Font(texts[44], 1, 11));
            passwordErrorLabel.setForeground(Color.RED);
            passwordErrorLabel.setText(texts[37]);
            setPasswordVisible(true);
            passwordField.requestFocus();
            return;
        }

        passwordErrorLabel.setFont(new Font(texts[44], 0, 11));
        passwordErrorLabel.setForeground(Color.BLACK);
        passwordErrorLabel.setText(texts[43]);
        setPasswordVisible(true);
        passwordField.requestFocus();
    }

    /**
     * Shows or hides the label and field of the password row together.
     */
    public synchronized void setPasswordVisible(boolean visible) {
        passwordErrorLabel.setVisible(visible);
        passwordField.setVisible(visible);
    }

    /**
     * Formats the batch counter from three values: the current item, startIndex plus endIndex, and
     * the total; for example 3, 1 + 4 and 10 are passed as 3, 5 and 10.
     */
    public void updateProgress(int current, int total) {
        String message = String.format(texts[33], current, startIndex + endIndex, total);
        counterLabel.setText(message);
    }

    /**
     * Static accessor giving other classes in the package the dialog's confirm button.
     */
    static JButton getConfirmButton(SigningDialog instance) {
        return instance.confirmButton;
    }
}

/*
 * Builds and drives a modal Swing dialog for signing, time-stamping and verifying, with a
 * left-hand tabbed area whose tabs are switched only by code: sign controls (0), progress (1),
 * result (2) and time stamp (3). The prepare methods record the mode and the signatureLoaded and
 * hasTimeStamp flags, and onSignClick reads them to decide whether an empty password must stop the
 * run. Processing is handed to pdfWriter, with separate batch and single-item calls chosen by
 * pdfWriter.isBatchMode(). startOperation stores a completion listener once, and showError sets
 * awaitingInput so that the next sign click calls notifyCompleted, which fires that listener.
 * Every visible label comes from the strings table, which the static initializer fills at class
 * load, before any constructor runs.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.pdf.PdfWriter;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * This class implements the signature creation/verification main dialog.
 */
public class SignatureDialog extends AbstractCryptoDialog {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private boolean awaitingInput = false;

    /**
     * Set by each of the three prepare methods. In verifying and time-stamping modes it decides
     * whether onSignClick insists on a password; in signing mode the password check runs
     * regardless of it.
     */
    private boolean hasTimeStamp = false;

    /**
     * Copied from the qualified flag by prepareVerification and prepareSigning, and forced to true
     * by prepareTimeStamping. Only the verifying branch of onSignClick's password condition reads
     * it.
     */
    private boolean signatureLoaded = false;

    /**
     * Holds the first handler passed to startOperation; later calls do not replace it.
     * notifyCompleted invokes it with a null event, so startOperation must have run before
     * notifyCompleted.
     */
    private ActionListener completionListener = null;

    /**
     * Set to true by onResetClick when a reset ends an input wait, and otherwise changed only
     * through setBusy. Within this class it is read only by isBusy.
     */
    private boolean busy = false;

    /**
     * Operation mode.
     */
    private OperationMode mode2 = OperationMode.SIGNING;

    // </editor-fold>
    /**
     * Default constructor.
     */
    public SignatureDialog() {
        // Initialize components.
        initComponents2();

        // Perform initial set-up.
        addWindowListener(new WindowCloseListener(this));
        // These listeners use components that initComponents2 creates, so this setup must come
        // after it; before that call every component field is still null.
        passwordField.addKeyListener(new PasswordKeyListener(this));

        // Modal and resizable; onComponentResized keeps any user resize at or above MIN_WIDTH by
        // MIN_HEIGHT.
        setModal(true);
        setResizable(true);

        // The copy button starts disabled here, and onInit also hides it.
        setCopyEnabled(false);

        // The mode radio panel is both hidden and disabled, so the user cannot change the mode
        // directly. Only setSelectedMode and the prepare methods change the mode state.
        modePanel.setEnabled(false);
        modePanel.setVisible(false);

        // Hidden until a password prompt or an error makes it visible through showPasswordPrompt,
        // updatePasswordPrompt, setPasswordVisible or showError.
        statusLabel.setVisible(false);

        // Center over screen.
        Dimension size = getSize();
        // Centers the dialog using the size that pack() gave it at the end of initComponents2. For
        // example, a 1920x1080 screen and a 900x700 dialog give a location of (960-450, 540-350) =
        // (510, 190). The int casts truncate any half pixel.
        setLocation((int) (getToolkit().getScreenSize().getWidth() / 2 -
                (size.getSize().getWidth() / 2)),
                (int) (getToolkit().getScreenSize().getHeight() / 2 -
                (size.getSize().getHeight() / 2)));

        // Asks for focus on the password field so the password can be typed first. startOperation
        // and updatePasswordPrompt ask for focus on the field again later.
        passwordField.requestFocus();
    }

    /**
     * Keeps the dialog from shrinking below its minimum size.
     */
    @Override
    void onComponentResized(ComponentEvent event) {
        // Width and height are corrected separately, and each setSize keeps the other dimension.
        // For example, a 700x500 resize first becomes 860x500, and the second check then reads the
        // new width and yields 860x640. If setSize raises a further resize event, that event
        // passes both checks and changes nothing.
        if (getWidth() < MIN_WIDTH) {
            setSize(MIN_WIDTH, getHeight());
        }
        if (getHeight() < MIN_HEIGHT) {
            setSize(getWidth(), MIN_HEIGHT);
        }
    }

    /**
     * Creates every component, then configures them and lays them out from the innermost panels up
     * to the content pane. It ends with pack(), whose resulting size the constructor uses for
     * centering. Each listener registered here receives this dialog as its argument.
     */
    private void initComponents2() {
//GEN-BEGIN:initComponents
        modeGroup = new javax.swing.ButtonGroup();
        headerPanel = new javax.swing.JPanel();
        logoLabel = new javax.swing.JLabel();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        placeholderLabel = new javax.swing.JLabel();
        modePanel = new javax.swing.JPanel();
        signRadio = new javax.swing.JRadioButton();
        timeStampRadio = new javax.swing.JRadioButton();
        verifyRadio = new javax.swing.JRadioButton();
        optionCheckBox = new javax.swing.JCheckBox();
        subjectPanel = new javax.swing.JPanel();
        selectButton = new javax.swing.JButton();
        subjectField = new javax.swing.JTextField();
        tabsContainer = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        signPanel = new javax.swing.JPanel();
        signButton = new javax.swing.JButton();
        confirmButton = new javax.swing.JButton();
        messagePanel = new javax.swing.JPanel();
        messageLabel = new javax.swing.JLabel();
        passwordPanel = new javax.swing.JPanel();
        passwordField = new javax.swing.JPasswordField();
        progressPanel = new javax.swing.JPanel();
        progressLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        resultPanel = new javax.swing.JPanel();
        resultScroll = new javax.swing.JScrollPane();
        resultLabel = new javax.swing.JLabel();
        saveButton = new javax.swing.JButton();
        copyButton = new javax.swing.JButton();
        timeStampPanel = new javax.swing.JPanel();
        timeStampLabel = new javax.swing.JLabel();

        headerPanel.setBackground(new java.awt.Color(255, 255, 255));

        logoLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Loads the logo from a classpath resource that is resolved relative to this class, using
        // a path taken from the string table.
        logoLabel.setIcon(new javax.swing.ImageIcon(SignatureDialog.class.getResource(strings[26]))); // NOI18N

        // The header column holds only the logo, which has a default height of 654 and can stretch
        // vertically.
        org.jdesktop.layout.GroupLayout headerPanelLayout = new org.jdesktop.layout.GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(
            headerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(logoLabel)
        );
        headerPanelLayout.setVerticalGroup(
            headerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(headerPanelLayout.createSequentialGroup()
                .add(logoLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 654, Short.MAX_VALUE)
                .addContainerGap())
        );

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(strings[47]));
        optionsPanel.setAlignmentX(0.1F);
        optionsPanel.setAlignmentY(0.1F);
        // The zero preferred size is overridden by mainPanel's layout, which gives this panel
        // explicit preferred sizes of 898 wide and 428 tall.
        optionsPanel.setPreferredSize(new java.awt.Dimension(0, 0));

        // A 1x1 grid holds exactly one child stretched to fill the panel. setPanel swaps that
        // child, and the placeholder label shows until the first swap.
        contentPanel.setEnabled(false);
        contentPanel.setLayout(new java.awt.GridLayout(1, 1));

        placeholderLabel.setText(strings[28]);
        contentPanel.add(placeholderLabel);

        modePanel.setAlignmentX(0.1F);
        modePanel.setAlignmentY(0.1F);
        modePanel.setOpaque(false);

        // All three radios share modeGroup, so selecting one clears the others. signRadio starts
        // selected, which getSelectedMode reports as 1.
        modeGroup.add(signRadio);
        signRadio.setSelected(true);
        signRadio.setText(strings[13]);
        signRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        signRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        signRadio.addActionListener(new SignRadioListener(this));

        modeGroup.add(timeStampRadio);
        timeStampRadio.setText(strings[32]);
        timeStampRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        timeStampRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        timeStampRadio.addActionListener(new TimeStampRadioListener(this));

        modeGroup.add(verifyRadio);
        verifyRadio.setText(strings[31]);
        verifyRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        verifyRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        verifyRadio.addActionListener(new VerifyRadioListener(this));

        // Read by isOptionSelected; nothing else in this class reads or sets it.
        optionCheckBox.setText(strings[11]);
        optionCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        optionCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout modePanelLayout = new org.jdesktop.layout.GroupLayout(modePanel);
        modePanel.setLayout(modePanelLayout);
        // Places the three radios in a row, then a stretchy gap pushes the checkbox, fixed at 242
        // wide, to the right edge.
        modePanelLayout.setHorizontalGroup(
            modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(modePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(signRadio)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(timeStampRadio)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(verifyRadio)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(optionCheckBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 242, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        modePanelLayout.setVerticalGroup(
            modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(modePanelLayout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(signRadio)
                    .add(timeStampRadio)
                    .add(verifyRadio)
                    .add(optionCheckBox)))
        );

        org.jdesktop.layout.GroupLayout optionsPanelLayout = new org.jdesktop.layout.GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        // The mode row is indented 10 pixels. contentPanel sits below it at full width and takes
        // the remaining height, with a preferred height of 373.
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(optionsPanelLayout.createSequentialGroup()
                .add(10, 10, 10)
                .add(modePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(optionsPanelLayout.createSequentialGroup()
                .add(modePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE))
        );

        subjectPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(strings[9]));
        subjectPanel.setAlignmentX(0.1F);
        subjectPanel.setAlignmentY(0.1F);

        selectButton.setText(strings[24]);
        selectButton.addActionListener(new SubjectButtonListener(this));

        // Read-only, borderless and transparent, so the field looks like a label. Its text is set
        // by onSubjectAction, the prepare methods and setSignature, and each of them then calls
        // setCaretPosition(0) so the start of a long subject stays visible.
        subjectField.setEditable(false);
        subjectField.setText(strings[37]);
        subjectField.setBorder(null);
        subjectField.setOpaque(false);
        subjectField.addActionListener(new CryptoActions(this));

        org.jdesktop.layout.GroupLayout subjectPanelLayout = new org.jdesktop.layout.GroupLayout(subjectPanel);
        subjectPanel.setLayout(subjectPanelLayout);
        subjectPanelLayout.setHorizontalGroup(
            subjectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, subjectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(subjectField)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(selectButton)
                .addContainerGap())
        );
        subjectPanelLayout.setVerticalGroup(
            subjectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(subjectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(selectButton)
                .add(subjectField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        tabsContainer.setBorder(javax.swing.BorderFactory.createTitledBorder(strings[21]));

        // The tabs sit on the left with empty titles, and the pane is disabled, so the user cannot
        // switch tabs by clicking. The visible tab changes only through the setSelectedIndex calls
        // in onClose, onCancel, onRefresh and notifyCompleted.
        tabbedPane.setTabPlacement(javax.swing.JTabbedPane.LEFT);
        tabbedPane.setEnabled(false);

        // The sign and confirm buttons start disabled and are enabled through setSignEnabled and
        // setConfirmEnabled. setConfirmEnabled additionally keeps confirm off while
        // qualifiedPrimary holds and certInfo is null.
        signButton.setText(strings[27]);
        signButton.setEnabled(false);
        signButton.addActionListener(new SignClickListener(this));

        confirmButton.setText(strings[5]);
        confirmButton.setEnabled(false);
        confirmButton.addActionListener(new ConfirmClickListener(this));

        messagePanel.setBackground(new java.awt.Color(255, 255, 255));
        // A titled border with an empty title draws a plain frame around the white message area.
        messagePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        messageLabel.setText(strings[4]);

        org.jdesktop.layout.GroupLayout messagePanelLayout = new org.jdesktop.layout.GroupLayout(messagePanel);
        messagePanel.setLayout(messagePanelLayout);
        messagePanelLayout.setHorizontalGroup(
            messagePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(messageLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 849, Short.MAX_VALUE)
        );
        messagePanelLayout.setVerticalGroup(
            messagePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(messagePanelLayout.createSequentialGroup()
                .add(messageLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 113, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(0, 0, Short.MAX_VALUE))
        );

        // Created here rather than in the creation block at the top, but it must still exist
        // before passwordPanelLayout references it below.
        statusLabel = new javax.swing.JLabel();
        statusLabel.setFont(new java.awt.Font(strings[35], 1, 11));
        statusLabel.setForeground(java.awt.Color.red);
        statusLabel.setText(strings[29]);

        // Uses the javax.swing GroupLayout API (addGroup and addComponent) instead of the
        // org.jdesktop one used elsewhere, so the method names differ. The status label sits to
        // the left of the password field, which has a preferred width of 104 and can grow.
        javax.swing.GroupLayout passwordPanelLayout = new javax.swing.GroupLayout(passwordPanel);
        passwordPanelLayout.setHorizontalGroup(
            passwordPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(passwordPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(passwordField, javax.swing.GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                .addContainerGap())
        );
        passwordPanelLayout.setVerticalGroup(
            passwordPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, passwordPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(passwordField, javax.swing.GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                .addComponent(statusLabel))
        );
        passwordPanel.setLayout(passwordPanelLayout);

        // nextButton and countLabel are built here, but onInit shows them only in batch mode.
        // setProgress fills countLabel.
        nextButton = new JButton(strings[23]);
        nextButton.addActionListener(new NextListener(this));

        countLabel = new JLabel();
        // A 50-pixel left inset separates the count text from the sign button.
        countLabel.setBorder(new EmptyBorder(0, 50, 0, 0));

        countLabel.setText(strings[2]);

        javax.swing.GroupLayout signPanelLayout = new javax.swing.GroupLayout(signPanel);
        // The message panel spans the full width. Below it runs a row with the sign button, the
        // count label, a stretchy gap (preferred 514), the password panel, then the next and
        // confirm buttons on the right.
        signPanelLayout.setHorizontalGroup(
            signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(signPanelLayout.createSequentialGroup()
                .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(messagePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 1038, Short.MAX_VALUE)
                    .addGroup(signPanelLayout.createSequentialGroup()
                        .addGap(6)
                        .addComponent(signButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(countLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 514, Short.MAX_VALUE)
                        .addComponent(passwordPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(nextButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(confirmButton)))
                .addContainerGap())
        );
        // Vertically, confirm and next are aligned at the bottom in their own group, with at least
        // 106 pixels above them. The message panel, which is at least 92 tall, sits over the row
        // holding the password panel, sign button and count label.
        signPanelLayout.setVerticalGroup(
            signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(signPanelLayout.createSequentialGroup()
                .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(signPanelLayout.createSequentialGroup()
                        .addContainerGap(106, Short.MAX_VALUE)
                .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(confirmButton)
                            .addComponent(nextButton)))
                    .addGroup(signPanelLayout.createSequentialGroup()
                        .addComponent(messagePanel, javax.swing.GroupLayout.PREFERRED_SIZE, 92, Short.MAX_VALUE)
                        .addGap(14)
                        .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(passwordPanel, javax.swing.GroupLayout.PREFERRED_SIZE,
                                    23, Short.MAX_VALUE)
                            .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(signButton, javax.swing.GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(countLabel)))))
                .addContainerGap())
        );
        signPanel.setLayout(signPanelLayout);

        // The order of these four addTab calls fixes the indices used throughout the class: 0 sign
        // controls, 1 progress, 2 result, 3 time stamp.
        tabbedPane.addTab("", signPanel);

        progressLabel.setForeground(new java.awt.Color(0, 0, 102));
        progressLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        progressLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        // The indeterminate bar animates without any value being set. Progress text reaches
        // progressLabel through setStatusText and setStep.
        progressBar.setIndeterminate(true);

        org.jdesktop.layout.GroupLayout progressPanelLayout = new org.jdesktop.layout.GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout.setHorizontalGroup(
            progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, progressLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 843, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 843, Short.MAX_VALUE))
                .addContainerGap())
        );
        progressPanelLayout.setVerticalGroup(
            progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(progressLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        tabbedPane.addTab("", progressPanel);

        resultLabel.setBackground(new java.awt.Color(255, 255, 255));
        // The result label is opaque, white, left-aligned and placed in a scroll pane, so long
        // text passed to setResultText can be scrolled.
        resultLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        resultLabel.setText(strings[34]);
        resultLabel.setOpaque(true);
        resultScroll.setViewportView(resultLabel);

        saveButton.setText(strings[30]);
        // Minimum, maximum and preferred sizes are all fixed at 81x23, but resultPanel's layout
        // gives the button an explicit preferred width of 75.
        saveButton.setMaximumSize(new java.awt.Dimension(81, 23));
        saveButton.setMinimumSize(new java.awt.Dimension(81, 23));
        saveButton.setPreferredSize(new java.awt.Dimension(81, 23));
        saveButton.addActionListener(new SaveListener3(this));

        copyButton.setText(strings[43]);
        copyButton.addActionListener(new CopyListener(this));

        org.jdesktop.layout.GroupLayout resultPanelLayout = new org.jdesktop.layout.GroupLayout(resultPanel);
        resultPanel.setLayout(resultPanelLayout);
        resultPanelLayout.setHorizontalGroup(
            resultPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(resultPanelLayout.createSequentialGroup()
                .add(resultPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, resultScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 853, Short.MAX_VALUE)
                    .add(resultPanelLayout.createSequentialGroup()
                        .add(copyButton)
                        .add(22, 22, 22)
                        .add(saveButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        resultPanelLayout.setVerticalGroup(
            resultPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, resultPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(resultScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(resultPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(copyButton)
                    .add(saveButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        tabbedPane.addTab("", resultPanel);

        timeStampLabel.setBackground(new java.awt.Color(255, 255, 255));
        timeStampLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // Initial text from the string table; no method in this class changes this label
        // afterwards.
        timeStampLabel.setText(strings[44]);

        org.jdesktop.layout.GroupLayout timeStampPanelLayout = new org.jdesktop.layout.GroupLayout(timeStampPanel);
        timeStampPanel.setLayout(timeStampPanelLayout);
        timeStampPanelLayout.setHorizontalGroup(
            timeStampPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(timeStampLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 863, Short.MAX_VALUE)
        );
        timeStampPanelLayout.setVerticalGroup(
            timeStampPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(timeStampLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
        );

        tabbedPane.addTab("", timeStampPanel);

        org.jdesktop.layout.GroupLayout tabsContainerLayout = new org.jdesktop.layout.GroupLayout(tabsContainer);
        tabsContainer.setLayout(tabsContainerLayout);
        tabsContainerLayout.setHorizontalGroup(
            tabsContainerLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(tabbedPane)
        );
        tabsContainerLayout.setVerticalGroup(
            tabsContainerLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(tabbedPane)
        );

        // Stacks optionsPanel, which takes the extra height, above subjectPanel and tabsContainer,
        // which both keep their preferred heights.
        org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(mainPanelLayout.createSequentialGroup()
                        .add(tabsContainer, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                        .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, subjectPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(optionsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 898, Short.MAX_VALUE))
                        .add(8, 8, 8))))
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(optionsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(subjectPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(tabsContainer, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        // Places the header column with the logo on the left and mainPanel filling the remaining
        // width. Both stretch to the full height of the dialog.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(headerPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(headerPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the dialog to its preferred layout; the constructor reads this size to center the
        // window.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs SignatureTask at once when no qualified primary certificate is needed or when certInfo
     * is already set. Only when qualifiedPrimary holds and certInfo is null on entry does it call
     * chooseCertificate. It then reads certInfo again and updates the subject field, the select
     * button and the confirm button to match what was found.
     */
    private void onSubjectAction(ActionEvent evt) {
        if (!qualifiedPrimary || certInfo != null) {
            SignatureTask task = new SignatureTask(this, certInfo, secondCertInfo);
            // invokeLater queues the task on the event thread, so it runs after the current event
            // has been handled.
            EventQueue.invokeLater(new RunListener(this, task));
            return;
        } else {
            pdfWriter.chooseCertificate();
        }
        // With a certificate, the field shows the subject after a prefix, the button returns to a
        // plain black style, and confirm is enabled. Without one, the button shows a bold red
        // prompt and confirm stays disabled.
        if (certInfo != null) {
            subjectField.setText(strings[20] + certInfo.getExtendedSubject());
            subjectField.setCaretPosition(0);
            selectButton.setFont(new java.awt.Font(strings[35], 0, 11));
            selectButton.setForeground(java.awt.Color.BLACK);
            selectButton.setText(strings[14]);
            setConfirmEnabled(true);
            refreshContent();
        } else {
            selectButton.setFont(new java.awt.Font(strings[35], 1, 11));
            selectButton.setForeground(java.awt.Color.RED);
            selectButton.setText(strings[8]);
            setConfirmEnabled(false);
            refreshContent();
        }
    }

    /**
     * The empty-password check applies always in signing mode, in verifying mode only when
     * signatureLoaded and hasTimeStamp are both true, and in time-stamping mode only when
     * hasTimeStamp is true. For example, time-stamping with hasTimeStamp false skips the check and
     * goes straight to processing.
     */
    private void onSignClick(ActionEvent evt) {
        if (mode2 == OperationMode.SIGNING ||
                (mode2 == OperationMode.VERIFYING && signatureLoaded && hasTimeStamp) ||
                (mode2 == OperationMode.TIMESTAMPING && hasTimeStamp)) {
            // An empty password stops the click and shows the error prompt. The exception is batch
            // mode when pdfWriter reports that no password is required, in which case processing
            // continues without one.
            if (getPasswordChars().length == 0) {
                if (!pdfWriter.isBatchMode() ||
                        (pdfWriter.isBatchMode() && pdfWriter.isPasswordRequired())) {
                    updatePasswordPrompt(true);
                    return;
                }
            }
        }
        // awaitingInput is set by showError. While it is set, a click completes the waiting
        // operation through notifyCompleted instead of starting a new run.
        if (!awaitingInput) {
            if (pdfWriter.isBatchMode()) {
                pdfWriter.processBatch();
            } else {
                pdfWriter.process();
            }
        } else {
            notifyCompleted();
        }
    }

    private void onNoopClick(ActionEvent evt) {
    }

    /**
     * Calls the batch variant or the single-item variant of clear, according to pdfWriter's mode.
     */
    private void onClearClick(ActionEvent evt) {
        if (pdfWriter.isBatchMode()) {
            pdfWriter.clearBatch();
        } else {
            pdfWriter.clear();
        }
    }

    /**
     * In single-item mode, a reset that ends an input wait clears awaitingInput and marks the
     * dialog busy before pdfWriter.reset() runs. Batch resets leave both flags unchanged.
     */
    private void onResetClick(ActionEvent evt) {
        if (pdfWriter.isBatchMode()) {
            pdfWriter.resetBatch();
        } else {
            if (awaitingInput) {
                awaitingInput = false;
                setBusy(true);
            }
            pdfWriter.reset();
        }
    }

    private void onExportClick(ActionEvent evt) {
        // These three handlers differ only in the integer passed to switchMode: 0 here, 2 for the
        // alternate export, and 1 for import.
        pdfWriter.switchMode(userName, fileName, 0);
    }

    private void onExportAltClick(ActionEvent evt) {
        pdfWriter.switchMode(userName, fileName, 2);
    }

    private void onImportClick(ActionEvent evt) {
        pdfWriter.switchMode(userName, fileName, 1);
    }

    private void onUnusedClick(ActionEvent evt) {
    }

    /**
     * The main method.
     */
    public static void main(String args[]) {
        // Schedules MainLauncher on the event dispatch thread instead of running it on the main
        // thread.
        EventQueue.invokeLater(new MainLauncher());
    }

    @Override
    public void setConfirmEnabled(boolean en) {
        // While qualifiedPrimary holds and certInfo is null, confirm is forced off whatever the
        // argument. For example, the setConfirmEnabled(true) call in startOperation still leaves
        // the button disabled in that state.
        if (qualifiedPrimary && certInfo == null) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(en);
        }
    }

    @Override
    public void setSignEnabled(boolean en) {
        signButton.setEnabled(en);
    }

    @Override
    public void setNextEnabled(boolean en) {
        nextButton.setEnabled(en);
    }

    @Override
    public void setCopyEnabled(boolean en) {
        copyButton.setEnabled(en);
    }

    @Override
    public void setResultText(String text) {
        resultLabel.setText(text);
    }

    public void setStatusText(String text) {
        progressLabel.setText(text);
    }

    @Override
    public void setMessageText(String text, int align) {
        // The horizontal alignment comes from the caller as a SwingConstants value, for example
        // JLabel.CENTER from clearView. Vertical alignment is always top.
        messageLabel.setHorizontalAlignment(align);
        messageLabel.setVerticalAlignment(JLabel.TOP);
        messageLabel.setText(text);
    }

    @Override
    public void setSaveButtonText(String text) {
        saveButton.setText(text);
    }

    @Override
    public void setConfirmButtonText(String text) {
        confirmButton.setText(text);
    }

    @Override
    public boolean isOptionSelected() {
        return optionCheckBox.isSelected();
    }

    @Override
    public boolean isSecondOptionSelected() {
        // This dialog has no second option control, so the answer is always false.
        return false;
    }

    @Override
    public void setPanel(JPanel panel) {
        // Clears the panel first, so passing null simply empties it. A non-null panel becomes the
        // single grid cell, and updateUI refreshes the panel.
        contentPanel.removeAll();
        if (panel == null) {
            return;
        }
        contentPanel.add(panel);
        contentPanel.updateUI();
    }

    @Override
    public void refreshContent() {
        // updateUI reinstalls the panel's look-and-feel delegate, which also revalidates and
        // repaints it after its content has changed.
        contentPanel.updateUI();
    }

    @Override
    public void onInit() {
        // Installs the custom tab UI once at initialization, replacing the default look of the
        // tabbed pane.
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());

        copyButton.setVisible(false);

        // There are three cases. Qualified with no certificate shows an enabled bold red prompt
        // and disables confirm. Qualified with either certificate set simply enables the button.
        // Anything else disables it.
        if (qualifiedPrimary && certInfo == null) {
            selectButton.setFont(new java.awt.Font(strings[35], 1, 11));
            selectButton.setForeground(java.awt.Color.RED);
            selectButton.setText(strings[0]);
            selectButton.setEnabled(true);
            setConfirmEnabled(false);
        } else if (qualifiedPrimary && (certInfo != null || secondCertInfo != null)) {
            selectButton.setEnabled(true);
        } else {
            selectButton.setEnabled(false);
        }

        // Batch mode relabels the sign button and shows the next button and the item counter;
        // single-item mode hides both.
        if (pdfWriter.isBatchMode()) {
            signButton.setText(strings[16]);
        }

        nextButton.setVisible(pdfWriter.isBatchMode());

        countLabel.setVisible(pdfWriter.isBatchMode());
    }

    @Override
    public void onClose() {
        // onClose shows the result tab (2), onCancel the sign-controls tab (0) and onRefresh the
        // progress tab (1).
        tabbedPane.setSelectedIndex(2);
    }

    @Override
    public void onCancel() {
        // Returning to the sign tab clears the typed password in single-item mode; in batch mode
        // the password is kept.
        tabbedPane.setSelectedIndex(0);
        if (!pdfWriter.isBatchMode()) {
            passwordField.setText("");
        }
    }

    @Override
    public void onRefresh() {
        tabbedPane.setSelectedIndex(1);
    }

    @Override
    public void onTreeSelect(TreePath path, Object node) {
    }

    @Override
    public void setTreeNodes(TreeNode[] nodes) {
    }

    @Override
    public void clearTree() {
    }

    @Override
    public int getSelectedMode() {
        // Maps the radios to integers: time stamp gives 2, sign gives 1, and verify (or no
        // selection) gives 0.
        return (timeStampRadio.isSelected()) ? 2 :
                (signRadio.isSelected()) ? 1 :
                        0;
    }

    @Override
    public void setSelectedMode(int mode) {
        // The inverse of getSelectedMode, except that any value other than 1 or 2 selects verify.
        // For example, setSelectedMode(5) selects verify, and getSelectedMode then returns 0.
        if (mode == 2) {
            timeStampRadio.setSelected(true);
        } else if (mode == 1) {
            signRadio.setSelected(true);
        } else {
            verifyRadio.setSelected(true);
        }
    }

    @Override
    public void setSignModeEnabled(boolean en) {
        signRadio.setEnabled(en);
    }

    @Override
    public void clearView() {
        // Disables confirm and sign, blanks the message with centered alignment, and empties the
        // subject field. The password field and the tabs are left as they are.
        setConfirmEnabled(false);
        setSignEnabled(false);
        setMessageText("", JLabel.CENTER);
        subjectField.setText("");
    }

    @Override
    public void setComment(String str) {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onProceed() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void prepareVerification(boolean qualified, boolean timeStamped,
                            String comment, boolean signed,
                            boolean signedTimeStamp, String errorMessage) {
        // The password prompt is shown only when qualified and timeStamped are both true, which
        // matches the verifying-mode check in onSignClick. In every other case the prompt and
        // field are hidden.
        mode2 = OperationMode.VERIFYING;
        signatureLoaded = qualified;
        typeConstants = new OperationPanel(OperationType.VERIFY,
                qualified, signed, signedTimeStamp);
        setComment(comment);
        hasTimeStamp = timeStamped;
        if (qualified && timeStamped) {
            if (certInfo != null) {
                subjectField.setText(strings[20] + certInfo.getExtendedSubject());
                subjectField.setCaretPosition(0);
            }
            updatePasswordPrompt(false);
        } else {
            setPasswordVisible(false);
        }
    }

    @Override
    public void prepareSigning(boolean qualified, boolean timeStamped,
                            String comment, String errorMessage) {
        // Signing mode always shows the normal password prompt, matching the unconditional
        // password check that onSignClick applies in this mode.
        mode2 = OperationMode.SIGNING;
        signatureLoaded = qualified;
        hasTimeStamp = timeStamped;
        typeConstants = new OperationPanel(OperationType.SIGN, qualified, false, false);
        if (certInfo != null) {
            subjectField.setText(strings[18] + certInfo.getExtendedSubject());
            subjectField.setCaretPosition(0);
        }
        setComment(comment);
        updatePasswordPrompt(false);
    }

    @Override
    public void prepareTimeStamping(boolean qualified, String comment, String errorMessage) {
        // signatureLoaded is forced to true, and qualified becomes hasTimeStamp. That flag both
        // decides whether the prompt is shown here and whether onSignClick later insists on a
        // password.
        mode2 = OperationMode.TIMESTAMPING;
        typeConstants = new OperationPanel(OperationPanel.timeStampType);
        hasTimeStamp = qualified;
        signatureLoaded = true;
        if (qualified) {
            updatePasswordPrompt(false);
        } else {
            setPasswordVisible(false);
        }
        setComment(comment);
    }

    @Override
    public void clearStep(int step) {
        // Steps that mapKeyType maps to -1 are ignored; any other step clears the progress text.
        if (mapKeyType(step) == -1) {
            return;
        }
        setStatusText("");
    }

    @Override
    public void setStep(int step) {
        // Builds the progress text as a fixed prefix, then a part chosen by the mapped step, then
        // a fixed suffix. When a signature is set, its details are used and the result label is
        // cleared. Otherwise outputPath is used if it is set, and if both are null only the prefix
        // and suffix are shown.
        step = mapKeyType(step);
        if (step == -1) {
            return;
        }
        String str = strings[10];
        if (signature != null) {
            if (step == OperationPanel.pathIndex) {
                str += strings[40] + signature.getCertificateSubject();
            } else if (step == OperationPanel.verifyIndex) {
                if (signature.getSignatureBuffer() != null) {
                    str += strings[25];
                } else {
                    String path = signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }
                    str += strings[3] + path;
                }
            } else if (step == OperationPanel.passwordIndex) {
                if (signature.getSignatureBuffer() != null) {
                    str += strings[36];
                } else {
                    String path = signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }
                    str += strings[41] + path;
                }
            } else if (step == OperationPanel.extraIndex) {
                TimeStampWrapper time = signature.getSignatureTimeStamp();
                if (time != null) {
                    // The time-stamp date is appended only when the signature carries a time
                    // stamp; otherwise the text holds just the prefix and suffix.
                    str += strings[38] + DateUtils.formatDate(time.getTimeStampTime());
                }
            } else if (step == OperationPanel.fileIndex) {
                str += strings[12] + signature.getSignatureFile();
            }
            setResultText("");
        } else if (outputPath != null) {
            if (step == OperationPanel.signIndex) {
                // An empty outputPath selects a text without a path; a non-empty one appends the
                // path after its own prefix.
                str += (outputPath.length() == 0) ? strings[6] :
                        strings[45] + outputPath;
            } else if (step == OperationPanel.passwordIndex) {
                str += (outputPath.length() == 0) ? strings[17] :
                        strings[15] + outputPath;
            } else if (step == OperationPanel.fileIndex) {
                str += strings[39];
                // The key alias is appended only when it is set.
                if (keyAlias != null) {
                    str += keyAlias;
                }
            }
        }
        str += strings[7];
        setStatusText(str);
    }

    @Override
    public void setSignature(SignatureWrapper wrapper) {
        // A null wrapper is stored as well, clearing the signature. In that case the subject text
        // is left unchanged, and only the caret is moved back to the start.
        signature = wrapper;
        if (wrapper != null) {
            subjectField.setText(strings[46] + wrapper.getCertificateSubject());
        }
        subjectField.setCaretPosition(0);
    }

    @Override
    public void setSelectionEnabled(boolean en) {
    }

    public boolean isBatchMode() {
        return pdfWriter.isBatchMode();
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Besides toggling the status label, this sets awaitingInput so that the next sign click calls
     * notifyCompleted instead of processing again.
     */
    synchronized public void showError(boolean flag) {
        statusLabel.setVisible(flag);
        awaitingInput = true;
    }

    /**
     * Caps the password at 128 characters. For example, a 200-character entry returns only its
     * first 128 characters, while an entry of 128 characters or fewer returns the field's own char
     * array.
     */
    synchronized public char[] getPasswordChars() {
        String pass = new String(passwordField.getPassword());
        if (pass.length() <= 128) {
            return passwordField.getPassword();
        } else {
            return pass.substring(0, 128).toCharArray();
        }
    }

    synchronized public void startOperation(ActionListener handler) {
        // Only the first handler is kept. The prompt is then shown, the sign tab is selected and
        // confirm is offered, although setConfirmEnabled can still hold it off.
        if (completionListener == null) {
            completionListener = handler;
        }
        showPasswordPrompt();
        onCancel();
        setConfirmEnabled(true);
        passwordField.requestFocus();
    }

    /**
     * Clears the input wait, fires the stored listener with a null event, and then shows the
     * progress tab. It requires startOperation to have set the listener first.
     */
    synchronized public void notifyCompleted() {
        awaitingInput = false;
        completionListener.actionPerformed(null);
        tabbedPane.setSelectedIndex(1);
    }

    /**
     * Uses the font name at strings[42], whereas the other prompts use strings[35], and shows the
     * bold red initial prompt together with the password field.
     */
    synchronized private void showPasswordPrompt() {
        statusLabel.setVisible(true);
        passwordField.setVisible(true);
        statusLabel.setFont(new java.awt.Font(strings[42], 1, 11));
        statusLabel.setForeground(java.awt.Color.RED);
        statusLabel.setText(strings[1]);
        statusLabel.setVisible(true);
    }

    /**
     * Both variants show the field and focus it. The error variant uses bold red text, and the
     * normal variant uses plain black text.
     */
    synchronized private void updatePasswordPrompt(boolean showError) {
        if (showError) {
            statusLabel.setFont(new java.awt.Font(strings[35], 1, 11));
            statusLabel.setForeground(java.awt.Color.RED);
            statusLabel.setText(strings[22]);
            setPasswordVisible(true);
            passwordField.requestFocus();
        } else {
            statusLabel.setFont(new java.awt.Font(strings[35], 0, 11));
            statusLabel.setForeground(java.awt.Color.BLACK);
            statusLabel.setText(strings[33]);
            setPasswordVisible(true);
            passwordField.requestFocus();
        }
    }

    /**
     * Shows or hides the status label and the password field together.
     */
    synchronized public void setPasswordVisible(boolean flag) {
        statusLabel.setVisible(flag);
        passwordField.setVisible(flag);
    }

    @Override
    public void showMessageList(String caption, List<String> list, String text) {
    }

    @Override
    public void showErrorList(String caption, List<String> list, String text) {
    }

    public void setProgress(int index, int total) {
        // The format string receives three arguments: the index, the sum of the inherited right
        // and bottom values, and the total.
        String message = String.format(strings[19], index, right + bottom, total);
        countLabel.setText(message);
    }

    @Override
    public void setProcessing(boolean b) {
    }

// <editor-fold defaultstate="collapsed" desc="Constants">
    private static int MIN_WIDTH = 860;

    /**
     * Minimum size enforced by onComponentResized, 860 wide by 640 tall.
     */
    private static int MIN_HEIGHT = 640;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel statusLabel;

    /**
     * Shows a prefixed certificate subject, set by onSubjectAction, the prepare methods and
     * setSignature.
     */
    private javax.swing.JTextField subjectField;

    private javax.swing.JPanel subjectPanel;

    private javax.swing.JButton copyButton;

    private javax.swing.JButton saveButton;

    private javax.swing.JButton signButton;

    private javax.swing.JPanel modePanel;

    private javax.swing.JButton confirmButton;

    private javax.swing.JButton selectButton;

    private javax.swing.JCheckBox optionCheckBox;

    private javax.swing.JLabel messageLabel;

    private javax.swing.JLabel placeholderLabel;

    private javax.swing.JPanel timeStampPanel;

    private javax.swing.JPanel signPanel;

    private javax.swing.JPanel messagePanel;

    private javax.swing.JPanel progressPanel;

    private javax.swing.JPanel resultPanel;

    private javax.swing.JRadioButton timeStampRadio;

    private javax.swing.JRadioButton verifyRadio;

    private javax.swing.JRadioButton signRadio;

    private javax.swing.JScrollPane resultScroll;

    private javax.swing.JLabel progressLabel;

    private javax.swing.JLabel logoLabel;

    private javax.swing.JLabel resultLabel;

    private javax.swing.JLabel timeStampLabel;

    /**
     * Holds at most one child panel, which setPanel swaps in.
     */
    private javax.swing.JPanel contentPanel;

    private javax.swing.JPanel headerPanel;

    private javax.swing.JPanel tabsContainer;

    private javax.swing.JPanel optionsPanel;

    /**
     * Read by getPasswordChars with a 128-character cap; onCancel clears it outside batch mode.
     */
    private javax.swing.JPasswordField passwordField;

    private javax.swing.JPanel passwordPanel;

    private javax.swing.JProgressBar progressBar;

    private javax.swing.ButtonGroup modeGroup;

    private javax.swing.JPanel mainPanel;

    /**
     * The visible tab is chosen only by code; its indices are fixed by the order of the addTab
     * calls.
     */
    private javax.swing.JTabbedPane tabbedPane;

    /**
     * Visible only in batch mode, as set in onInit.
     */
    private JButton nextButton;

    /**
     * Shows the text built by setProgress; visible only in batch mode.
     */
    private JLabel countLabel;
    // End of variables declaration//GEN-END:variables

    // </editor-fold>
    // Strings
    private static final String[] strings;

    // Decodes the string table from two encoded blocks of length-prefixed chunks.
    static {
        // Fills a 48-slot table, one entry per chunk across both blocks. The highest index used
        // elsewhere in the class is 47.
        String[] decoded = new String[48];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // The first chunk's length is given directly. Every later chunk's length is read from the
        // character just before that chunk.
        char chunkLength = '\u0012';
        int pos = -1;
        int seed = 125;
        boolean lastBlob = false;
        while (true) {
            // Moves past the length character. On the first pass of each block, pos goes from -1
            // to 0, because that length came from chunkLength and not from the text.
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                // Each character is XORed with seed ^ key, where key cycles through seven values
                // by position within the chunk. For example, at k = 0 in the first block, 125 ^
                // 124 = 1, so only the lowest bit flips; at k = 7 the cycle restarts at 124.
                switch (k % 7) {
                    case 0:
                        key = 124;
                        break;
                    case 1:
                        key = 94;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 107;
                        break;
                    case 4:
                        key = 5;
                        break;
                    case 5:
                        key = 15;
                        break;
                    default:
                        key = 118;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ key));
                k++;
            } while (k < chars.length);
            // Entries are stored in reading order, so a chunk's position across both blocks is its
            // index in strings.
            decoded[count++] = new String(chars).intern();
            // Jumps past the chunk just read. If the block has more text, the character at the new
            // position is the next length, and the loop then skips it.
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            // When the first block ends, the loop switches to the second block with its own first
            // length and a seed of 95; when the second block ends, the loop exits.
            if (lastBlob) {
                break;
            }
            lastBlob = true;
            blob = "";
            blobLength = blob.length();
            chunkLength = '\u001a';
            pos = -1;
            seed = 95;
        }
        // The final field is assigned once, after both blocks have been read.
        strings = decoded;
    }
}

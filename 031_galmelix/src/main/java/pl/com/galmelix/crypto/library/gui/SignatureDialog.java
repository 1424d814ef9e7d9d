/*
 * Swing dialog that drives signing, time-stamping and verifying through a fixed layout. The layout
 * holds three exclusive mode radios, a read-only subject row and a tabbed body of main, progress,
 * details and time-stamp panels. Most fixed text comes from the strings table, which the static
 * initializer fills once through decode. Listener objects built with this dialog reach the private
 * click handlers through the static dispatch helpers, and the handlers pass work to viewCallbacks,
 * picking batch or single variants by viewCallbacks.isBatchMode(). The show* callbacks record a
 * DialogMode and the signatureLoaded and optionSelected flags that onSignClicked reads to decide
 * whether a password is needed. A resultPending flag, set by showError(boolean), makes the next
 * sign click resume through the listener stored by setContinueListener.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.panels.ModePanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SignatureDialog extends AbstractCertificateDialog {

    /**
     * Text table read by fixed index everywhere in the class, up to index 47 of its 48 slots;
     * filled once in the static initializer and shared by all instances.
     */
    private static final String[] strings;

    static {
        // two encoded blocks; after the first entry every entry is preceded by a char holding its length
        String[] decoded = new String[48];
        // Next free slot in decoded; it is not reset between blocks, so the second block's entries
        // are stored right after the first block's.
        int count = 0;
        String block = "";
        int blockLength = block.length();
        // Length of the first entry of the current block; each later length is read from the char
        // that follows the previous entry.
        int entryLength = 38;
        // Starts at -1 so that the offset++ at the top of the loop lands on 0 for the first entry,
        // and for each later entry steps past the length char.
        int offset = -1;
        int key = 69;
        boolean lastBlock = false;
        while (true) {
            offset++;
            // Worked trace: with entryLength 38 the first entry is chars 0 to 37; offset then
            // becomes 38, the char there gives the next length L, and the next pass reads chars 39
            // up to 39 + L.
            decoded[count++] = decode(block.substring(offset, offset + entryLength), key);
            offset += entryLength;
            // While chars remain in this block, take the next length and keep reading; once the
            // block is used up, either stop or switch blocks.
            if (offset < blockLength) {
                entryLength = block.charAt(offset);
                continue;
            }
            // The second block is the last, so finishing it ends the loop.
            if (lastBlock) {
                break;
            }
            // Switch to the second block, which has its own first-entry length and its own key;
            // offset goes back to -1 for the same skip logic.
            block = "";
            blockLength = block.length();
            entryLength = 41;
            offset = -1;
            key = 82;
            lastBlock = true;
        }
        strings = decoded;
    }

    /**
     * Reverses the per-char transform: each char is XORed with key XOR a mask picked by position.
     * Because XOR undoes itself, the same key and position give back the input when applied twice.
     * The result is interned, so equal entries share one String instance.
     */
    private static String decode(String entry, int key) {
        char[] chars = entry.toCharArray();
        int index = 0;
        do {
            int mask;
            // The mask depends on index % 7, so the pattern repeats every seven chars; index 9,
            // for example, uses case 2.
            switch (index % 7) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 7;
                    break;
                case 2:
                    mask = 106;
                    break;
                case 3:
                    mask = 56;
                    break;
                case 4:
                    mask = 126;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // intern() returns the JVM's canonical instance for this content.
        return new String(chars).intern();
    }

    /**
     * Minimum dialog height restored by onComponentChanged.
     */
    private static final int height = 640;
    /**
     * Minimum dialog width restored by onComponentChanged.
     */
    private static final int width = 860;
    /**
     * True after showError(boolean); while set, a sign click calls proceed instead of starting new
     * work. It is cleared by proceed and by a non-batch toggle click.
     */
    private boolean resultPending = false;
    /**
     * Copied from the show* callbacks; together with signatureLoaded and mode2 it decides in
     * onSignClicked whether an empty password blocks the action.
     */
    private boolean optionSelected = false;
    private boolean signatureLoaded = false;
    /**
     * Resume callback used by proceed; setContinueListener stores only the first non-null value
     * given.
     */
    private ActionListener continueListener = null;
    /**
     * Plain flag written only by setBusy2 and read by getBusy; setBusy changes signButton instead
     * and does not touch it.
     */
    private boolean busy = false;
    /**
     * Current operation, replaced by showDetails (VERIFYING), showConfirmation (SIGNING) and
     * showStatus (TIMESTAMPING).
     */
    private DialogMode mode2 = DialogMode.SIGNING;

    private javax.swing.JLabel errorLabel;
    private javax.swing.JTextField subjectField;
    private javax.swing.JPanel subjectPanel;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton signButton;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JButton selectButton;
    private javax.swing.JCheckBox checkBox;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JLabel infoLabel;
    private javax.swing.JPanel timeStampPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel messagePanel;
    private javax.swing.JPanel progressPanel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JRadioButton timeStampRadio;
    private javax.swing.JRadioButton verifyRadio;
    private javax.swing.JRadioButton signRadio;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JLabel progressLabel;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JLabel detailsLabel;
    private javax.swing.JLabel timeStampLabel;
    private javax.swing.JPanel infoPanel;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JPanel bodyPanel;
    private javax.swing.JPanel leftPanel;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JPanel passwordPanel;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.ButtonGroup optionGroup;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JButton viewButton;
    private javax.swing.JLabel statusLabel;

    /**
     * Reports batch mode from viewCallbacks, not the checkbox state that isReady returns.
     */
    public boolean isReady2() {
        return viewCallbacks.isBatchMode();
    }

    public boolean getBusy() {
        return busy;
    }

    public void setBusy2(boolean value) {
        busy = value;
    }

    /**
     * Creates new form SignatureDialog
     */
    public SignatureDialog() {
        // Must run first: every listener and setting below works on components that initComponents
        // creates.
        initComponents();

        this.addWindowListener(new DialogWindowListener(this));
        passwordField.addKeyListener(new PasswordKeyListener(this));

        // As a modal dialog, making it visible blocks the caller until the dialog is hidden.
        this.setModal(true);
        this.setResizable(true);
        // Disables saveButton until a caller enables it.
        setButtonsEnabled(false);

        // The options row starts hidden and disabled.
        optionsPanel.setEnabled(false);
        optionsPanel.setVisible(false);

        // The red hint label appears only when showPasswordHint, showPasswordError,
        // showError(boolean) or setPasswordVisible reveal it.
        errorLabel.setVisible(false);

        // pack() in initComponents has already set this size. Centering example: on a 1920x1080
        // screen a 900x700 dialog is placed at (510, 190).
        Dimension d = this.getSize();
        this.setLocation((int) (this.getToolkit().getScreenSize().getWidth() / 2 - d.getSize().getWidth() / 2), (int) (this.getToolkit().getScreenSize().getHeight() / 2 - d.getSize().getHeight() / 2));
        // Asks for keyboard focus on the password field.
        passwordField.requestFocus();
    }

    /**
     * Enforces the width and height minimums after each component event. Example: resizing to
     * 700x500 first sets 860x500, then the height check sets 860x640. A size at or above both
     * limits is left unchanged.
     */
    @Override
    void onComponentChanged(java.awt.event.ComponentEvent evt) {

        if (getWidth() < width) {
            setSize(width, getHeight());
        }

        if (getHeight() >= height) {
            return;
        }

        setSize(getWidth(), height);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The ButtonGroup keeps the three radios mutually exclusive; getSelectedIndex and
        // selectIndex depend on exactly one being selected.
        optionGroup = new javax.swing.ButtonGroup();

        headerPanel = new javax.swing.JPanel();
        iconLabel = new javax.swing.JLabel();
        rootPanel = new javax.swing.JPanel();
        leftPanel = new javax.swing.JPanel();
        infoPanel = new javax.swing.JPanel();
        infoLabel = new javax.swing.JLabel();
        optionsPanel = new javax.swing.JPanel();
        signRadio = new javax.swing.JRadioButton();
        timeStampRadio = new javax.swing.JRadioButton();
        verifyRadio = new javax.swing.JRadioButton();
        checkBox = new javax.swing.JCheckBox();
        subjectPanel = new javax.swing.JPanel();
        selectButton = new javax.swing.JButton();
        subjectField = new javax.swing.JTextField();
        bodyPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        mainPanel = new javax.swing.JPanel();
        signButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        messagePanel = new javax.swing.JPanel();
        messageLabel = new javax.swing.JLabel();
        passwordPanel = new javax.swing.JPanel();
        passwordField = new javax.swing.JPasswordField();
        progressPanel = new javax.swing.JPanel();
        progressLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        detailsPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        detailsLabel = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        timeStampPanel = new javax.swing.JPanel();
        timeStampLabel = new javax.swing.JLabel();

        // The white header panel holds only the icon and spans the full height on the left of the
        // content pane.
        headerPanel.setBackground(new java.awt.Color(255, 255, 255));

        iconLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The icon is loaded as a class-path resource relative to this class, named by a table
        // entry.
        iconLabel.setIcon(new javax.swing.ImageIcon(SignatureDialog.class.getResource(strings[8])));

        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(
            headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(iconLabel)
        );
        headerPanelLayout.setVerticalGroup(
            headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(headerPanelLayout.createSequentialGroup()
                .add(iconLabel, GroupLayout.DEFAULT_SIZE, 654, Short.MAX_VALUE)
                .addContainerGap())
        );

        leftPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(strings[15]));
        leftPanel.setAlignmentX(0.1F);
        leftPanel.setAlignmentY(0.1F);
        // A zero preferred size leaves the group layout free to size this panel from its stretch
        // limits rather than from its contents.
        leftPanel.setPreferredSize(new java.awt.Dimension(0, 0));

        // infoPanel is a one-cell grid, so showPanel's single child fills it completely.
        infoPanel.setEnabled(false);
        infoPanel.setLayout(new java.awt.GridLayout(1, 1));

        infoLabel.setText(strings[29]);
        infoPanel.add(infoLabel);

        optionsPanel.setAlignmentX(0.1F);
        optionsPanel.setAlignmentY(0.1F);
        optionsPanel.setOpaque(false);

        optionGroup.add(signRadio);
        // Signing is preselected to match the default mode2 of SIGNING.
        signRadio.setSelected(true);
        signRadio.setText(strings[5]);
        signRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        signRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        signRadio.addActionListener(new SignRadioListener(this));

        optionGroup.add(timeStampRadio);
        timeStampRadio.setText(strings[44]);
        timeStampRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        timeStampRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        timeStampRadio.addActionListener(new TimeStampRadioListener(this));

        optionGroup.add(verifyRadio);
        verifyRadio.setText(strings[16]);
        verifyRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        verifyRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        verifyRadio.addActionListener(new VerifyRadioListener(this));

        // isReady returns this checkbox's state.
        checkBox.setText(strings[0]);
        checkBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(optionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(signRadio)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(timeStampRadio)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(verifyRadio)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(checkBox, GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE))
        );
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(optionsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(optionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(signRadio)
                    .add(timeStampRadio)
                    .add(verifyRadio)
                    .add(checkBox))
            )
        );

        GroupLayout leftPanelLayout = new GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        leftPanelLayout.setHorizontalGroup(
            leftPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(leftPanelLayout.createSequentialGroup()
                .add(10, 10, 10)
                .add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        leftPanelLayout.setVerticalGroup(
            leftPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(leftPanelLayout.createSequentialGroup()
                .add(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(infoPanel, GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE))
        );

        subjectPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(strings[24]));
        subjectPanel.setAlignmentX(0.1F);
        subjectPanel.setAlignmentY(0.1F);

        selectButton.setText(strings[41]);
        selectButton.addActionListener(new SelectButtonListener(this));

        // Read-only, borderless and transparent so it reads like a label; onSelectClicked, the
        // show* methods and setSignature fill it with subject text.
        subjectField.setEditable(false);
        subjectField.setText(strings[7]);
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
                .add(selectButton)
                .addContainerGap())
        );
        subjectPanelLayout.setVerticalGroup(
            subjectPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(subjectPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(selectButton)
                .add(subjectField, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
        );

        bodyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(strings[34]));

        // Tabs sit on the left and the pane is disabled, so tabs change only through the code that
        // calls setSelectedIndex.
        tabbedPane.setTabPlacement(javax.swing.JTabbedPane.LEFT);
        tabbedPane.setEnabled(false);

        signButton.setText(strings[36]);
        // signButton starts disabled; setBusy(true) enables it.
        signButton.setEnabled(false);
        signButton.addActionListener(new SignButtonListener(this));

        okButton.setText(strings[14]);
        // okButton starts disabled; setCancelEnabled controls it.
        okButton.setEnabled(false);
        okButton.addActionListener(new OkButtonListener(this));

        messagePanel.setBackground(new java.awt.Color(255, 255, 255));
        messagePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        messageLabel.setText(strings[17]);

        GroupLayout messagePanelLayout = new GroupLayout(messagePanel);
        messagePanel.setLayout(messagePanelLayout);
        messagePanelLayout.setHorizontalGroup(
            messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(messageLabel, GroupLayout.DEFAULT_SIZE, 849, Short.MAX_VALUE)
        );
        messagePanelLayout.setVerticalGroup(
            messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(messagePanelLayout.createSequentialGroup()
                .add(messageLabel, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                .add(0, 0, Short.MAX_VALUE))
        );

        // errorLabel is created here, not with the other components above, but before
        // passwordPanelLayout, which refers to it.
        errorLabel = new javax.swing.JLabel();
        errorLabel.setFont(new java.awt.Font(strings[47], 1, 11));
        errorLabel.setForeground(java.awt.Color.red);
        errorLabel.setText(strings[32]);

        // passwordPanel and mainPanel use the javax.swing GroupLayout; the other panels use the
        // org.jdesktop one.
        javax.swing.GroupLayout passwordPanelLayout = new javax.swing.GroupLayout(passwordPanel);
        passwordPanel.setLayout(passwordPanelLayout);
        passwordPanelLayout.setHorizontalGroup(
                passwordPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(passwordPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(errorLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(passwordField, javax.swing.GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                        .addContainerGap())
        );
        passwordPanelLayout.setVerticalGroup(
                passwordPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, passwordPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(passwordField, javax.swing.GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                        .addComponent(errorLabel))
        );

        // viewButton is shown only in batch mode (see clearState) and is enabled by
        // setSaveEnabled.
        viewButton = new javax.swing.JButton(
                strings[22]);
        viewButton.addActionListener(new ViewButtonListener(this));

        statusLabel = new javax.swing.JLabel();
        // The 50-pixel left inset separates the batch progress text from signButton.
        statusLabel.setBorder(new EmptyBorder(0, 50, 0, 0));
        statusLabel.setText(strings[42]);

        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);

        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addComponent(messagePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 1038, Short.MAX_VALUE)
                                .addGroup(mainPanelLayout.createSequentialGroup()
                                        .addGap(6)
                                        .addComponent(signButton)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(statusLabel)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 514, Short.MAX_VALUE)
                                        .addComponent(passwordPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(viewButton)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(okButton)))
                        .addContainerGap())
        );
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addGroup(mainPanelLayout.createSequentialGroup()
                                        .addContainerGap(106, Short.MAX_VALUE)
                                        .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(okButton)
                                                .addComponent(viewButton)))
                                .addGroup(mainPanelLayout.createSequentialGroup()
                                        .addComponent(messagePanel, javax.swing.GroupLayout.PREFERRED_SIZE, 92, Short.MAX_VALUE)
                                        .addGap(14)
                                        .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(passwordPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, Short.MAX_VALUE)
                                                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                        .addComponent(signButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(statusLabel))))
                                )
                        .addContainerGap())
        );

        // Tab index 0, selected by refreshView.
        tabbedPane.addTab("", mainPanel);

        progressLabel.setForeground(new java.awt.Color(0, 0, 102));
        progressLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        progressLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        // Indeterminate mode animates without a progress value, so nothing else updates the bar.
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
                .addContainerGap())
        );
        progressPanelLayout.setVerticalGroup(
            progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(progressLabel, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Tab index 1, selected by reset and proceed; selectIndexForMode and clearProgressForMode
        // write its label.
        tabbedPane.addTab("", progressPanel);

        detailsLabel.setBackground(new java.awt.Color(255, 255, 255));
        detailsLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        detailsLabel.setText(strings[33]);
        detailsLabel.setOpaque(true);
        // The label sits in a scroll pane so long setFilePath text can be scrolled.
        scrollPane.setViewportView(detailsLabel);

        cancelButton.setText(strings[37]);
        cancelButton.setMaximumSize(new java.awt.Dimension(81, 23));
        cancelButton.setMinimumSize(new java.awt.Dimension(81, 23));
        cancelButton.setPreferredSize(new java.awt.Dimension(81, 23));
        cancelButton.addActionListener(new CancelButtonListener(this));

        saveButton.setText(strings[39]);
        saveButton.addActionListener(new SaveButtonListener(this));

        GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
        detailsPanel.setLayout(detailsPanelLayout);
        detailsPanelLayout.setHorizontalGroup(
            detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(detailsPanelLayout.createSequentialGroup()
                .add(detailsPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, scrollPane, GroupLayout.DEFAULT_SIZE, 853, Short.MAX_VALUE)
                    .add(detailsPanelLayout.createSequentialGroup()
                        .add(saveButton)
                        .add(22, 22, 22)
                        .add(cancelButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        detailsPanelLayout.setVerticalGroup(
            detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, detailsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(scrollPane, GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(detailsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(saveButton)
                    .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Tab index 2, selected by closeDialog.
        tabbedPane.addTab("", detailsPanel);

        timeStampLabel.setBackground(new java.awt.Color(255, 255, 255));
        timeStampLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        timeStampLabel.setText(strings[31]);

        GroupLayout timeStampPanelLayout = new GroupLayout(timeStampPanel);
        timeStampPanel.setLayout(timeStampPanelLayout);
        timeStampPanelLayout.setHorizontalGroup(
            timeStampPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(timeStampLabel, GroupLayout.DEFAULT_SIZE, 863, Short.MAX_VALUE)
        );
        timeStampPanelLayout.setVerticalGroup(
            timeStampPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(timeStampLabel, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
        );

        // Tab index 3; no method in this class selects it.
        tabbedPane.addTab("", timeStampPanel);

        GroupLayout bodyPanelLayout = new GroupLayout(bodyPanel);
        bodyPanel.setLayout(bodyPanelLayout);
        bodyPanelLayout.setHorizontalGroup(
            bodyPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tabbedPane)
        );
        bodyPanelLayout.setVerticalGroup(
            bodyPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tabbedPane)
        );

        // rootPanel stacks leftPanel, subjectPanel and bodyPanel vertically; bodyPanel keeps its
        // preferred height while leftPanel takes the extra space.
        GroupLayout rootPanelLayout = new GroupLayout(rootPanel);
        rootPanel.setLayout(rootPanelLayout);
        rootPanelLayout.setHorizontalGroup(
            rootPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(rootPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(rootPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(rootPanelLayout.createSequentialGroup()
                        .add(bodyPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .add(GroupLayout.TRAILING, rootPanelLayout.createSequentialGroup()
                        .add(rootPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                            .add(GroupLayout.LEADING, subjectPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(leftPanel, GroupLayout.DEFAULT_SIZE, 898, Short.MAX_VALUE))
                        .add(8, 8, 8))))
        );
        rootPanelLayout.setVerticalGroup(
            rootPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, rootPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(leftPanel, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(subjectPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(bodyPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The header stays at its preferred width and rootPanel takes the remaining width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rootPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(rootPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(headerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the window to its preferred layout; the constructor's centering reads this size.
        pack();
    }

    private void onSelectClicked(java.awt.event.ActionEvent evt) {

        // Once a certificate is known, or no selection is pending, the click confirms instead of
        // choosing: an OkAction built from both key infos is queued on the event thread.
        if ((firstKeyInfo != null) || !pendingFlag) {
            final OkAction okAction = new OkAction(this, firstKeyInfo, secondKeyInfo);
            java.awt.EventQueue.invokeLater(new OkActionTask(this, okAction));
            return;
        }

        // chooseCertificate is expected to set firstKeyInfo; the check below reads it again to see
        // whether a certificate was picked.
        viewCallbacks.chooseCertificate();

        if (firstKeyInfo != null) {
            subjectField.setText(strings[4] + firstKeyInfo.getExtendedSubject());
            subjectField.setCaretPosition(0);
            // Font style 0 is plain; the button returns to black normal text once a certificate is
            // chosen.
            selectButton.setFont(new java.awt.Font(strings[3], 0, 11));
            selectButton.setForeground(java.awt.Color.BLACK);
            selectButton.setText(strings[21]);
            setCancelEnabled(true);
        } else {
            // Style 1 is bold; a red bold prompt stays while nothing is chosen, and okButton is
            // disabled.
            selectButton.setFont(new java.awt.Font(strings[3], 1, 11));
            selectButton.setForeground(java.awt.Color.RED);
            selectButton.setText(strings[10]);
            setCancelEnabled(false);
        }
        // Repaints infoPanel after the state change.
        finish();
    }

    private void onSignClicked(java.awt.event.ActionEvent evt) {
        // In signing mode a password is always required. In verifying mode it is required only if
        // a signature was loaded and the content matched. In time-stamping mode it is required
        // only if the option was selected, since showStatus always sets signatureLoaded.
        boolean passwordRequired = (mode2 == DialogMode.SIGNING)
                || ((mode2 == DialogMode.VERIFYING) && signatureLoaded && optionSelected)
                || ((mode2 == DialogMode.TIMESTAMPING) && optionSelected);

        // With an empty password, a single run always stops with the red hint. A batch run stops
        // only when viewCallbacks says a password is required, and otherwise goes on without one.
        if (passwordRequired && (getPasswordChars().length == 0)) {
            if (!viewCallbacks.isBatchMode()) {
                showPasswordHint(true);
                return;
            }
            boolean passwordMissing = viewCallbacks.isBatchMode() && viewCallbacks.isPasswordRequired();
            if (passwordMissing) {
                showPasswordHint(true);
                return;
            }
        }

        // A pending result resumes through continueListener. Otherwise new work starts in its
        // batch or single form.
        if (resultPending) {
            proceed();
        } else if (viewCallbacks.isBatchMode()) {
            viewCallbacks.processBatch();
        } else {
            viewCallbacks.process();
        }
    }

    private void onIgnoredAction(java.awt.event.ActionEvent evt) {
    }

    /**
     * Routes to the batch or single check callback.
     */
    private void onCheckClicked(java.awt.event.ActionEvent evt) {
        if (viewCallbacks.isBatchMode()) {
            viewCallbacks.checkBatch();
        } else {
            viewCallbacks.check();
        }
    }

    private void onToggleClicked(java.awt.event.ActionEvent evt) {
        if (viewCallbacks.isBatchMode()) {
            viewCallbacks.toggleBatch();
        } else {
            // Dropping a pending result before toggling means the next sign click starts new work
            // instead of resuming; busy is set to true at the same moment.
            if (resultPending) {
                resultPending = false;
                setBusy2(true);
            }
            viewCallbacks.toggle();
        }
    }

    /**
     * The three file-chooser handlers share dataName and dataPath and differ only in the third
     * argument passed to openFileChooser.
     */
    private void onLoadKeyClicked(java.awt.event.ActionEvent evt) {
        viewCallbacks.openFileChooser(dataName, dataPath, 0);
    }

    private void onSaveClicked(java.awt.event.ActionEvent evt) {
        viewCallbacks.openFileChooser(dataName, dataPath, 2);
    }

    private void onBrowseClicked(java.awt.event.ActionEvent evt) {
        viewCallbacks.openFileChooser(dataName, dataPath, 1);
    }

    private void onEmptyClicked(java.awt.event.ActionEvent evt) {
    }

    /**
     * Creates the UI on the event-dispatch thread through DialogLauncher.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new DialogLauncher());
    }

    /**
     * While a selection is pending and no certificate is chosen, okButton stays disabled whatever
     * is requested.
     */
    @Override
    public void setCancelEnabled(boolean enabled) {

        if (pendingFlag && (firstKeyInfo == null)) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(enabled);
        }
    }

    /**
     * Only toggles signButton; the busy flag is separate (see setBusy2).
     */
    @Override
    public void setBusy(boolean state) {
        signButton.setEnabled(state);
    }

    /**
     * Toggles viewButton.
     */
    @Override
    public void setSaveEnabled(boolean enabled) {
        viewButton.setEnabled(enabled);
    }

    /**
     * Toggles saveButton on the details tab.
     */
    @Override
    public void setButtonsEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    /**
     * Writes into the scrollable details label.
     */
    @Override
    public void setFilePath(String filePath) {
        detailsLabel.setText(filePath);
    }

    public void setProgressText(String progressText) {
        progressLabel.setText(progressText);
    }

    /**
     * alignment is a SwingConstants horizontal value; the text is always pinned to the top.
     */
    @Override
    public void showError(String message, int alignment) {
        messageLabel.setHorizontalAlignment(alignment);
        messageLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        messageLabel.setText(message);
    }

    /**
     * Puts the message onto cancelButton's caption.
     */
    @Override
    public void showMessage(String message) {
        cancelButton.setText(message);
    }

    /**
     * Puts the title onto okButton's caption.
     */
    @Override
    public void setDialogTitle(String title) {
        okButton.setText(title);
    }

    @Override
    public boolean isReady() {
        return checkBox.isSelected();
    }

    /**
     * Always false in this dialog.
     */
    @Override
    public boolean canProceed() {
        return false;
    }

    /**
     * Replaces infoPanel's content; with null the panel is emptied and no UI refresh follows.
     */
    @Override
    public void showPanel(JPanel informationPanel) {
        infoPanel.removeAll();
        if (informationPanel != null) {
            infoPanel.add(informationPanel);
            infoPanel.updateUI();
        }
    }

    /**
     * Refreshes infoPanel's look after its children change.
     */
    @Override
    public void finish() {
        infoPanel.updateUI();
    }

    @Override
    public void clearState() {
        // Installs ExtBasicTabbedPaneUI on the tab pane and hides saveButton.
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());
        saveButton.setVisible(false);

        // With a pending selection the choose button stays enabled. If no certificate exists yet
        // it also turns bold red and okButton is disabled. Without a pending selection it is
        // disabled.
        if (pendingFlag && (firstKeyInfo != null)) {
            selectButton.setEnabled(true);
        } else if (pendingFlag && (firstKeyInfo == null)) {
            selectButton.setFont(new java.awt.Font(strings[3], 1, 11));
            selectButton.setForeground(java.awt.Color.RED);
            selectButton.setText(strings[20]);
            selectButton.setEnabled(true);
            setCancelEnabled(false);
        } else {
            selectButton.setEnabled(false);
        }

        // Batch mode relabels signButton and shows the view button and progress label; single mode
        // hides both.
        if (viewCallbacks.isBatchMode()) {
            signButton.setText(strings[1]);
        }
        viewButton.setVisible(viewCallbacks.isBatchMode());
        statusLabel.setVisible(viewCallbacks.isBatchMode());
    }

    /**
     * Switches to tab 2, the details panel.
     */
    @Override
    public void closeDialog() {
        tabbedPane.setSelectedIndex(2);
    }

    /**
     * Back to tab 0. The password is cleared only outside batch mode, so a batch run keeps it for
     * the following items.
     */
    @Override
    public void refreshView() {
        tabbedPane.setSelectedIndex(0);
        if (!viewCallbacks.isBatchMode()) {
            passwordField.setText("");
        }
    }

    /**
     * Switches to tab 1, the progress panel.
     */
    @Override
    public void reset() {
        tabbedPane.setSelectedIndex(1);
    }

    @Override
    public void selectTreePath(TreePath rowPath, Object value) {
    }

    @Override
    public void setSelectedNodes(TreeNode[] nodes) {
    }

    @Override
    public void updateTree() {
    }

    /**
     * Mapping: time-stamp gives 2, sign gives 1, and verify (any other case) gives 0. selectIndex
     * applies the same mapping in reverse.
     */
    @Override
    public int getSelectedIndex() {
        if (timeStampRadio.isSelected()) {
            return 2;
        }
        if (signRadio.isSelected()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void selectIndex(int index) {
        // Any value other than 1 or 2, negatives included, selects verify.
        if (index == 2) {
            timeStampRadio.setSelected(true);
        } else if (index == 1) {
            signRadio.setSelected(true);
        } else {
            verifyRadio.setSelected(true);
        }
    }

    /**
     * Enables or disables only the sign radio.
     */
    @Override
    public void setProgressVisible(boolean state) {
        signRadio.setEnabled(state);
    }

    /**
     * Disables okButton and signButton, clears the message (alignment 0 is SwingConstants.CENTER)
     * and empties the subject field.
     */
    @Override
    public void showSummary() {
        this.setCancelEnabled(false);
        this.setBusy(false);
        showError("", 0);
        subjectField.setText("");
    }

    @Override
    public void showText(String text) {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void saveData() {
    }

    @Override
    public void validateInput() {
    }

    /**
     * Enters verifying mode and stores the flags onSignClicked reads; contentMatch becomes
     * optionSelected.
     */
    @Override
    public void showDetails(boolean signatureLoaded, boolean contentMatch, String details, boolean match, boolean signed, String signatureTimeStampTime) {

        this.mode2 = DialogMode.VERIFYING;
        this.signatureLoaded = signatureLoaded;
        treeHelper = new ModePanel(OperationType.VERIFY, signatureLoaded, match, signed);
        showText(details);
        optionSelected = contentMatch;

        // Only a loaded signature with matching content shows the subject and the black password
        // prompt; otherwise the password row is hidden.
        if (signatureLoaded && contentMatch) {
            if (firstKeyInfo != null) {
                subjectField.setText(strings[35] + firstKeyInfo.getExtendedSubject());
                subjectField.setCaretPosition(0);
            }
            showPasswordHint(false);
        } else {
            setPasswordVisible(false);
        }
    }

    /**
     * Enters signing mode; the password prompt is always shown because signing always requires a
     * password.
     */
    @Override
    public void showConfirmation(boolean signatureLoaded, boolean selected, String details, String title) {

        this.mode2 = DialogMode.SIGNING;
        this.signatureLoaded = signatureLoaded;
        optionSelected = selected;
        treeHelper = new ModePanel(OperationType.SIGN, signatureLoaded, false, false);
        if (firstKeyInfo != null) {
            subjectField.setText(strings[35] + firstKeyInfo.getExtendedSubject());
            subjectField.setCaretPosition(0);
        }
        showText(details);
        showPasswordHint(false);
    }

    /**
     * Enters time-stamping mode. signatureLoaded is forced true, so only selected decides both the
     * password prompt here and the password check in onSignClicked.
     */
    @Override
    public void showStatus(boolean selected, String details, String title) {
        this.mode2 = DialogMode.TIMESTAMPING;
        this.treeHelper = new ModePanel(ModePanel.secondIndex);
        this.optionSelected = selected;
        this.signatureLoaded = true;
        if (selected) {
            showPasswordHint(false);
        } else {
            setPasswordVisible(false);
        }
        showText(details);
    }

    /**
     * For an index that mapKeyType maps to -1 the progress text is left untouched; otherwise it is
     * cleared.
     */
    @Override
    public void clearProgressForMode(int index) {
        if (mapKeyType(index) == -1) {
            return;
        }
        setProgressText("");
    }

    /**
     * Builds the progress text as a fixed prefix, a part chosen by the mapped mode and by which
     * data exists, and a fixed suffix. A mapped value of -1 leaves the label unchanged.
     */
    @Override
    public void selectIndexForMode(int index) {
        int value = mapKeyType(index);

        if (value == -1) {
            return;
        }

        String details = strings[26];

        // A loaded signature takes precedence: its subject, buffer or file path, or time-stamp
        // time is used, and the details label is cleared afterwards.
        if (signature != null) {
            if (value == ModePanel.hashIndex) {
                details += strings[11] + signature.getCertificateSubject();
            } else if (value == ModePanel.verifyIndex) {
                if (signature.getSignatureBuffer() != null) {
                    details += strings[28];
                } else {
                    String path = signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }

                    details += strings[13] + path;
                }
            } else if (value == ModePanel.keyIndex) {
                if (signature.getSignatureBuffer() != null) {
                    details += strings[6];
                } else {
                    String path = signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }

                    details += strings[19] + path;
                }
            } else if (value == ModePanel.noneIndex) {
                // The time-stamp part is added only when the signature carries a time stamp;
                // otherwise only the prefix and suffix remain.
                TimeStampWrapper pkcs7TimeStampWrapper = signature.getSignatureTimeStamp();

                if (pkcs7TimeStampWrapper != null) {
                    details += strings[9] + DateUtils.formatDate(pkcs7TimeStampWrapper.getTimeStampTime());
                }

            } else if (value == ModePanel.checkIndex) {
                details += strings[40] + signature.getSignatureFile();
            }
            setFilePath("");

        } else if (outputPath != null) {

            // Used only when no signature is set. An empty outputPath picks an alternative text
            // instead of appending the path.
            if (value == ModePanel.signIndex) {
                details += (outputPath.length() == 0 ? strings[30] : strings[45] + outputPath);
            } else if (value == ModePanel.keyIndex) {
                details += (outputPath.length() == 0 ? strings[46] : strings[23] + outputPath);
            } else if (value == ModePanel.checkIndex) {
                details += strings[25];
                // pathHint is appended only when it is non-null.
                if (pathHint != null) {
                    details += pathHint;
                }

            }
        }

        details += strings[27];
        setProgressText(details);
    }

    /**
     * Stores the signature for selectIndexForMode. A null signature leaves the subject text
     * unchanged, but the caret is still reset so the start of the text stays visible.
     */
    @Override
    public void setSignature(SignatureWrapper signature) {
        this.signature = signature;
        if (signature != null) {
            subjectField.setText(strings[18] + signature.getCertificateSubject());
        }
        subjectField.setCaretPosition(0);
    }

    @Override
    public void setNextEnabled(boolean enabled) {
    }

    /**
     * Besides showing or hiding the hint label, this always marks a result as pending, so the next
     * sign click calls proceed.
     */
    public synchronized void showError(boolean visible) {
        errorLabel.setVisible(visible);
        resultPending = true;
    }

    /**
     * Caps the password at 128 chars; a 130-char entry returns only its first 128. Up to the limit
     * it returns the field's own char array.
     */
    public synchronized char[] getPasswordChars() {
        String stringValue = new String(passwordField.getPassword());

        if (stringValue.length()
                <= 128) {
            return passwordField.getPassword();
        }

        stringValue = stringValue.substring(0, 128);
        return stringValue.toCharArray();
    }

    /**
     * Only the first non-null listener is kept and later calls keep it. Every call still shows the
     * password error, returns to tab 0, re-enables okButton and refocuses the password field.
     */
    public synchronized void setContinueListener(ActionListener continueListener) {

        if (this.continueListener == null) {
            this.continueListener = continueListener;
        }

        showPasswordError();
        refreshView();
        setCancelEnabled(true);
        passwordField.requestFocus();
    }

    /**
     * Requires that setContinueListener has stored a listener, or actionPerformed is called on
     * null. It clears the pending flag, then fires the listener with a null event and moves to the
     * progress tab.
     */
    public synchronized void proceed() {
        resultPending = false;
        continueListener.actionPerformed(null);
        tabbedPane.setSelectedIndex(1);
    }

    /**
     * Shows the password field with the bold red error text.
     */
    private synchronized void showPasswordError() {
        errorLabel.setVisible(true);
        passwordField.setVisible(true);
        errorLabel.setFont(new java.awt.Font(strings[3], 1, 11));
        errorLabel.setForeground(java.awt.Color.RED);
        errorLabel.setText(strings[12]);
        errorLabel.setVisible(true);
    }

    /**
     * true gives the bold red warning and false the plain black prompt; both make the password row
     * visible and focus it.
     */
    private synchronized void showPasswordHint(boolean visible) {
        if (visible) {
            errorLabel.setFont(new java.awt.Font(strings[3], 1, 11));
            errorLabel.setForeground(java.awt.Color.RED);
            errorLabel.setText(strings[38]);
            setPasswordVisible(true);
            passwordField.requestFocus();
            return;
        }

        errorLabel.setFont(new java.awt.Font(strings[3], 0, 11));
        errorLabel.setForeground(java.awt.Color.BLACK);
        errorLabel.setText(strings[2]);
        setPasswordVisible(true);
        passwordField.requestFocus();
    }

    /**
     * The hint label and the password field are always shown or hidden together.
     */
    public synchronized void setPasswordVisible(boolean visible) {
        errorLabel.setVisible(visible);
        passwordField.setVisible(visible);
    }

    @Override
    public void showList(String title, List<String> list, String confirmation) {
    }

    @Override
    public void showListChoice(String title, List<String> list, String blankOption) {
    }

    /**
     * Formats three values into the status label: progress, the sum marginTop + marginBottom, and
     * max.
     */
    public void updateProgress(int progress, int max) {
        String text = String.format(strings[43], progress, marginTop + marginBottom, max);
        statusLabel.setText(text);
    }

    @Override
    public void onStateChanged(boolean busy) {
    }

    /**
     * Package-level access to the private okButton for code in this package.
     */
    static JButton okButtonOf(SignatureDialog dialog) {
        return dialog.okButton;
    }

    /**
     * These static helpers let same-package listener classes, which hold only a dialog reference,
     * call the private click handlers.
     */
    static void dispatchBrowse(SignatureDialog dialog, ActionEvent evt) {
        dialog.onBrowseClicked(evt);
    }

    static void dispatchSave(SignatureDialog dialog, ActionEvent evt) {
        dialog.onSaveClicked(evt);
    }

    static void dispatchLoadKey(SignatureDialog dialog, ActionEvent evt) {
        dialog.onLoadKeyClicked(evt);
    }

    static void dispatchSelect(SignatureDialog dialog, ActionEvent evt) {
        dialog.onSelectClicked(evt);
    }

    static void dispatchEmpty(SignatureDialog dialog, ActionEvent evt) {
        dialog.onEmptyClicked(evt);
    }

    static void dispatchToggle(SignatureDialog dialog, ActionEvent evt) {
        dialog.onToggleClicked(evt);
    }

    static void dispatchSign(SignatureDialog dialog, ActionEvent evt) {
        dialog.onSignClicked(evt);
    }

    static void dispatchCheck(SignatureDialog dialog, ActionEvent evt) {
        dialog.onCheckClicked(evt);
    }

    static void dispatchIgnored(SignatureDialog dialog, ActionEvent evt) {
        dialog.onIgnoredAction(evt);
    }
}

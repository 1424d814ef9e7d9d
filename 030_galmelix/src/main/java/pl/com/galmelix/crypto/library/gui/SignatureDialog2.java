/*
 * Builds a modal, resizable Swing dialog: a logo strip sits beside a column that holds three mode
 * radios over a swappable tree panel, a tab area switched only by code, and a bottom row of
 * certificate and data summary panels. All visible text comes from the messages table that the
 * static block fills. That text is used directly or as keys for MessageManager in applyTexts,
 * which must run after initComponents4 because it recasts the borders created there. Most event
 * handlers forward to static CryptoActions calls and then refresh the certificate or data panel
 * from the inherited certInfo and secondCertInfo fields. The prepare methods store an
 * OperationPanel in the inherited typeConstants field, and onTreeSelect, onRefresh and the text
 * helpers later read its first ModeButton. Many layout choices branch on the inherited
 * getDisplayFlag() or getDisplayMode() being 0, and the package-level static invoke methods expose
 * the private handlers to other classes in the package.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.panels.ModeButton;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.CertificateHtml;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SignatureDialog2 extends AbstractCryptoDialog {

    /**
     * Buttons of the mode area, the first and third tabs and the certificate, data and empty
     * panels; their labels are first set from the table in initComponents4 and then replaced by
     * localized texts in applyTexts.
     */
    private JButton saveButton, openButton, signButton, cancelButton, browseButton, verifyButton, 
            certButton, dataButton;
    /**
     * Bottom row that holds certPanel2, dataPanel and emptyPanel in changing combinations; onInit,
     * onReset and updateDataPanel add and remove its children, so its contents depend on which of
     * those calls ran before.
     */
    private JPanel buttonPanel;
    private JCheckBox crlCheckBox;
    private JCheckBox timestampCheckBox;
    private JPanel optionsPanel;
    private JLabel fileLabel;
    private JLabel statusLabel;
    private JPanel infoPanel;
    private JLabel spacerLabel;
    private JPanel signPanel;
    private JRadioButton verifyRadio;
    private JRadioButton timestampRadio, signRadio;
    private JScrollPane textScrollPane;
    private JLabel messageLabel;
    private JLabel logoLabel;
    private JLabel certLabel, certIconLabel, textLabel, dataLabel, dataIconLabel, infoLabel;
    /**
     * treePanel is a single-cell grid whose content setPanel swaps and onTreeSelect clears;
     * certPanel2 and dataPanel show the summaries built from certInfo and secondCertInfo.
     */
    private JPanel contentPanel, treePanel, logoPanel, tabPanel, certPanel2, dataPanel, modePanel;
    private JProgressBar progressBar;
    private JPanel progressPanel;
    private ButtonGroup buttonGroup;
    /**
     * Takes the place of the certificate and data panels in the bottom row when onInit runs with
     * getDisplayFlag() 0, qualifiedPrimary set and no certInfo.
     */
    private JPanel emptyPanel;
    private JButton extraButton;
    private JScrollPane certScrollPane;
    private JPanel signTabPanel;
    /**
     * Right half of infoPanel; onTreeSelect replaces its content with the first ModeButton of the
     * current OperationPanel, and getDetailPanel exposes it to the package.
     */
    private JPanel detailPanel;
    /**
     * Four tabs are added in the order sign, progress, result, info, so indices 0 to 3 are fixed;
     * the pane is disabled, and onCancel, onRefresh and onClose switch to indices 0, 1 and 2.
     */
    private JTabbedPane tabbedPane;
    private JLabel statusMessageLabel;
    private JPanel fileInfoPanel;
    private JPanel verifyTabPanel;
    private JPanel infoTabPanel;
    private JScrollPane dataScrollPane;
    
    /**
     * Size bounds set in the static block; the constructor keeps its fallback size within them,
     * and onComponentEvent raises the window back to the minimums after a resize.
     */
    private static int minWidth, minHeight, maxWidth, maxHeight;

    /**
     * Table of every resource path, action key, message key and fallback text this class uses;
     * each lookup uses a fixed index, so the order of the entries must match those indices.
     */
    private static final String[] messages;

    static {
        // Decodes the string table; the first chunk length is fixed, later lengths are stored between the chunks
        String[] decoded = new String[54];
        // Next free slot in decoded; each chunk fills one entry, in the order in which the chunks
        // appear.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 2;
        // Starts at -1 because the loop increments it before reading, so the first chunk begins at
        // index 0.
        int position = -1;
        int key = 123;
        // Set once the second data block is being read, so the loop ends after that block and does
        // not start a third pass.
        boolean secondPart = false;
        // Each pass turns one chunk into one table entry and then either reads the next length
        // from the data or moves on to the second block; the only exit is the break after the
        // second block runs out.
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                // The mask depends on the character's offset within its chunk modulo 7, so equal
                // characters at different offsets are changed differently; the cycle restarts with
                // each chunk because k starts at 0.
                switch (k % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                // Each character is XORed with the pass key combined with the offset mask; XOR
                // with the same value twice gives back the input, so the same step both encodes
                // and decodes.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            // Interning makes equal entries share one String instance.
            decoded[count++] = new String(chars).intern();
            // Moves past the chunk onto the length character that follows it; the position++ at
            // the top of the next pass then steps over that length character.
            position += chunkLength;
            // A length character exists only while the block has data left, and its char value is
            // used directly as the next chunk length.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Switches to the second block with its own starting length and key, and resets
            // position so that the next chunk starts at index 0.
            secondPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = 5;
            position = -1;
            key = 69;
        }
        // The table is assigned only after both blocks are read, during class initialization, so
        // code outside the static block never sees it half filled.
        messages = decoded;
        minWidth = 800;
        minHeight = 550;
        maxWidth = 1400;
        maxHeight = 1000;
    }
    
    /**
     * Full path from the last prepare call; updateFileLabel shortens a copy of it on every resize,
     * so the label can always be rebuilt from the full value.
     */
    private String fileName = "";
    
    /**
     * Creates the dialog.
     * @param dimension requested initial size; used only when it is not below the minimum size
     */
    public SignatureDialog2(Dimension dimension) {
        // The components must exist before applyTexts recasts their borders and replaces their
        // texts, so these two calls cannot swap places.
        initComponents4();
        applyTexts();
        // Both icon labels react to clicks through their mouse listeners, and the hand cursor
        // shows that they can be clicked.
        certIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        dataIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        JRootPane rootPane = getRootPane();
        // The WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map makes the key binding work while focus is on
        // any component inside the dialog.
        InputMap inputMap = rootPane.getInputMap(JRootPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        // The input map links F1 to the key in messages[0], and the action map holds the
        // EscapeKeyAction under messages[34]; a key stroke fires an action only when both maps use
        // the same key.
        inputMap.put(keyStroke, messages[0]);
        rootPane.getActionMap().put(messages[34], new EscapeKeyAction(this));
        // While it is visible, a modal dialog blocks input to the application's other windows, and
        // setVisible(true) returns only after the dialog is hidden.
        setModal(true);
        setResizable(true);
        // The requested size is used as given only when getDisplayFlag() is 0 and the size meets
        // both minimums: 1000x700 is used, while 900x500 falls through to the screen-based sizing.
        if ((getDisplayFlag() == 0) && (dimension != null) && (dimension.getWidth() >= minWidth)
                && (dimension.getHeight() >= minHeight)) {
            setSize(dimension);
        } else {
            // In the fallback, getDisplayFlag() 0 takes the width from the screen; any other flag
            // takes it from the requested dimension, which must then be non-null.
            int width;
            if (getDisplayFlag() == 0) {
                width = (int)getToolkit().getScreenSize().getWidth();
            } else {
                width = (int)dimension.getWidth();
            }
            // Leaves 50 pixels of the screen height free, e.g. a 1080-pixel screen gives 1030.
            int height = (int)getToolkit().getScreenSize().getHeight() - 50;
            // A screen that is too small still gets the minimum size even though it then
            // overflows; e.g. a 1024x580 screen gives a height of 530, so the dialog becomes
            // 800x550.
            if ((getDisplayFlag() == 0) && ((width < minWidth) || (height < minHeight))) {
                setSize(minWidth, minHeight);
            } else if ((getDisplayFlag() == 0) && (width <= maxWidth)) {
                setSize(width, height);
            } else if ((getDisplayFlag() == 0) ? (height > maxHeight) : (width > maxWidth)) {
                setSize(maxWidth, maxHeight);
                if (getDisplayFlag() != 0) {
                    setSize(width, height);
                }
            } else {
                // Reached with getDisplayFlag() 0 for a screen wider than 1400 whose height minus
                // 50 is at most 1000, e.g. 2560x1000 gives 2560x950, and with a nonzero flag when
                // the width is at most 1400.
                setSize(width, height);
            }
        }
        // Save stays disabled until setSaveEnabled(true) is called.
        setSaveEnabled(false);
        // Get the size of the screen
        Dimension screenSize = getToolkit().getScreenSize();
        // Determine the new location of the window
        Dimension frameSize = getSize();
        // Centers the dialog from its final size, so this must follow every setSize above; e.g. a
        // 1400x1000 dialog on a 1920x1080 screen lands at 260, 40.
        int w = (int)(screenSize.getWidth() / 2 - frameSize.getSize().getWidth() / 2);
        int h = (int)(screenSize.getHeight() / 2 - frameSize.getSize().getHeight() / 2);
        // Move the window
        setLocation(w, h);
    }
    
    /**
     * Replaces the placeholder texts set in initComponents4 with localized ones looked up by table
     * key; each cast to TitledBorder holds only because initComponents4 created those borders with
     * createTitledBorder.
     */
    private void applyTexts() {
        TitledBorder border = (TitledBorder)modePanel.getBorder();
        // The surrounding spaces keep a gap between the title text and the border line drawn on
        // either side of it.
        border.setTitle(" " + MessageManager.getMessage(messages[43]) + " ");
        border = (TitledBorder)tabPanel.getBorder();
        border.setTitle(" " + MessageManager.getMessage(messages[33]) + " ");
        border = (TitledBorder)certPanel2.getBorder();
        border.setTitle(" " + MessageManager.getMessage(messages[15]) + " ");
        border = (TitledBorder)dataPanel.getBorder();
        border.setTitle(" " + MessageManager.getMessage(messages[8]) + " ");
        border = (TitledBorder)emptyPanel.getBorder();
        border.setTitle(" " + MessageManager.getMessage(messages[19]) + " ");
        signRadio.setText(MessageManager.getMessage(messages[23]));
        verifyRadio.setText(MessageManager.getMessage(messages[27]));
        timestampRadio.setText(MessageManager.getMessage(messages[51]));
        browseButton.setText(MessageManager.getMessage(messages[41]));
        cancelButton.setText(MessageManager.getMessage(messages[4]));
        signButton.setText(MessageManager.getMessage(messages[9]));
        openButton.setText(MessageManager.getMessage(messages[24]));
        saveButton.setText(MessageManager.getMessage(messages[1]));
        timestampCheckBox.setText(MessageManager.getMessage(messages[11]));
        crlCheckBox.setText(MessageManager.getMessage(messages[47]));
        certButton.setText(MessageManager.getMessage(messages[25]));
        dataButton.setText(MessageManager.getMessage(messages[35]));
        extraButton.setText(MessageManager.getMessage(messages[14]));
    }
    
    /**
     * Creates every component, attaches the listeners and nests the layouts: the logo panel sits
     * left of contentPanel, which stacks modePanel, tabPanel and buttonPanel from top to bottom.
     * The method ends with pack, and the constructor then overrides the packed size.
     */
    private void initComponents4() {

        // The group keeps at most one of the three mode radios selected; signRadio starts
        // selected.
        buttonGroup = new ButtonGroup();
        logoPanel = new JPanel();
        logoLabel = new JLabel();
        contentPanel = new JPanel();
        modePanel = new JPanel();
        signRadio = new JRadioButton();
        verifyRadio = new JRadioButton();
        timestampRadio = new JRadioButton();
        treePanel = new JPanel();
        browseButton = new JButton();
        cancelButton = new JButton();
        tabPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        signTabPanel = new JPanel();
        signButton = new JButton();
        verifyButton = new JButton();
        signPanel = new JPanel();
        statusLabel = new JLabel();
        progressPanel = new JPanel();
        messageLabel = new JLabel();
        progressBar = new JProgressBar();
        verifyTabPanel = new JPanel();
        textScrollPane = new JScrollPane();
        textLabel = new JLabel();
        openButton = new JButton();
        saveButton = new JButton();
        infoTabPanel = new JPanel();
        infoLabel = new JLabel();
        optionsPanel = new JPanel();
        timestampCheckBox = new JCheckBox();
        crlCheckBox = new JCheckBox();
        infoPanel = new JPanel();
        fileInfoPanel = new JPanel();
        statusMessageLabel = new JLabel();
        fileLabel = new JLabel();
        detailPanel = new JPanel();
        spacerLabel = new JLabel();
        buttonPanel = new JPanel();
        certPanel2 = new JPanel();
        certIconLabel = new JLabel();
        certButton = new JButton();
        certScrollPane = new JScrollPane();
        certLabel = new JLabel();
        dataPanel = new JPanel();
        dataIconLabel = new JLabel();
        dataButton = new JButton();
        dataScrollPane = new JScrollPane();
        dataLabel = new JLabel();
        emptyPanel = new JPanel();
        extraButton = new JButton();

        // The window's close box has no default effect, so the dialog ends only when code hides or
        // disposes it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        logoPanel.setBackground(new Color(255, 255, 255));

        logoLabel.setBackground(new Color(255, 255, 255));
        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The image is loaded through getResource relative to this class, so the path in
        // messages[6] must exist on the class path.
        logoLabel.setIcon(new ImageIcon(getClass().getResource(messages[6]))); // NOI18N

        GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        logoPanelLayout.setHorizontalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        logoPanelLayout.setVerticalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
                .add(logoLabel, GroupLayout.PREFERRED_SIZE, 852, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
                                        
        // applyTexts overwrites these titles, so the table values set here are seen only until the
        // constructor continues.
        modePanel.setBorder(BorderFactory.createTitledBorder(messages[20])); // NOI18N
        modePanel.setPreferredSize(new Dimension(435, 173));

        buttonGroup.add(signRadio);
        // Sign is the starting mode; resetState later selects it again with setOperation(1) when
        // getDisplayFlag() is 0.
        signRadio.setSelected(true);
        signRadio.setText(messages[38]); // NOI18N
        signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        signRadio.setMargin(new Insets(0, 0, 0, 0));
        // Each radio gets its own listener object, and each listener holds a reference to this
        // dialog.
        signRadio.addActionListener(new SignRadioListener2(this));

        buttonGroup.add(verifyRadio);
        verifyRadio.setText(messages[18]); // NOI18N
        verifyRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        verifyRadio.setMargin(new Insets(0, 0, 0, 0));
        verifyRadio.addActionListener(new VerifyRadioListener2(this));

        buttonGroup.add(timestampRadio);
        timestampRadio.setText(messages[7]); // NOI18N
        timestampRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        timestampRadio.setMargin(new Insets(0, 0, 0, 0));
        timestampRadio.addActionListener(new TimestampRadioListener(this));

        // A single-cell grid, so whatever panel setPanel places here fills the whole area.
        treePanel.setLayout(new GridLayout(1, 1));

        browseButton.setText(messages[26]); // NOI18N
        browseButton.setMaximumSize(new Dimension(121, 23));
        browseButton.setMinimumSize(new Dimension(121, 23));
        browseButton.setPreferredSize(new Dimension(121, 23));
        browseButton.addActionListener(new SignButtonListener2(this));

        cancelButton.setText(messages[2]); // NOI18N
        cancelButton.addActionListener(new CancelListener(this));

        GroupLayout modePanelLayout = new GroupLayout(modePanel);
        modePanel.setLayout(modePanelLayout);
        // Top row: the three radios with fixed gaps of 22 and 16 pixels, a stretchable gap, then
        // browse and cancel; treePanel spans the full width below them.
        modePanelLayout.setHorizontalGroup(
            modePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(modePanelLayout.createSequentialGroup()
                .add(modePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(modePanelLayout.createSequentialGroup()
                        .add(signRadio)
                        .add(22, 22, 22)
                        .add(verifyRadio)
                        .add(16, 16, 16)
                        .add(timestampRadio)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(16, 16, 16)
                        .add(cancelButton))
                    .add(treePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        modePanelLayout.setVerticalGroup(
            modePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(modePanelLayout.createSequentialGroup()
                .add(modePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(signRadio)
                    .add(verifyRadio)
                    .add(timestampRadio)
                    .add(cancelButton)
                    .add(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(treePanel, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabPanel.setBorder(BorderFactory.createTitledBorder(messages[13])); // NOI18N

        // Tabs sit on the left; onInit later installs ExtBasicTabbedPaneUI on this pane.
        tabbedPane.setTabPlacement(JTabbedPane.LEFT);
        // Disabled so that the user cannot click between tabs; the dialog switches tabs by index
        // instead.
        tabbedPane.setEnabled(false);

        signButton.setText(messages[52]); // NOI18N
        signButton.setMaximumSize(new Dimension(90, 23));
        signButton.setMinimumSize(new Dimension(90, 23));
        signButton.setPreferredSize(new Dimension(90, 23));
        signButton.addActionListener(new SecondActionListener(this));

        verifyButton.setText(messages[21]); // NOI18N
        // Verify starts disabled until setVerifyEnabled(true) is called.
        verifyButton.setEnabled(false);
        verifyButton.setMaximumSize(new Dimension(90, 23));
        verifyButton.setMinimumSize(new Dimension(90, 23));
        verifyButton.setPreferredSize(new Dimension(90, 23));
        verifyButton.addActionListener(new VerifyActionListener(this));

        signPanel.setBackground(new Color(255, 255, 255));
        signPanel.setBorder(BorderFactory.createTitledBorder(""));

        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText(messages[29]); // NOI18N

        GroupLayout signPanelLayout = new GroupLayout(signPanel);
        signPanel.setLayout(signPanelLayout);
        signPanelLayout.setHorizontalGroup(
            signPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(statusLabel, GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE)
        );
        signPanelLayout.setVerticalGroup(
            signPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(statusLabel, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
        );

        GroupLayout signTabPanelLayout = new GroupLayout(signTabPanel);
        signTabPanel.setLayout(signTabPanelLayout);
        // The status panel stretches, and the two buttons stay in a right-hand column 40 pixels
        // away from it.
        signTabPanelLayout.setHorizontalGroup(
            signTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, signTabPanelLayout.createSequentialGroup()
                .add(signPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(40, 40, 40)
                .add(signTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(verifyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(signButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        signTabPanelLayout.setVerticalGroup(
            signTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, signTabPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(signTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, signPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(signTabPanelLayout.createSequentialGroup()
                        .add(verifyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                        .add(signButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Index 0, the sign tab, which onCancel selects again; all tab titles are empty.
        tabbedPane.addTab("", signTabPanel); // NOI18N

        messageLabel.setForeground(new Color(0, 0, 102));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setVerticalAlignment(SwingConstants.TOP);

        // Indeterminate, so the bar animates without a known amount of work.
        progressBar.setIndeterminate(true);

        GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout.setHorizontalGroup(
            progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(progressPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(messageLabel, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)
                    .add(progressBar, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE))
                .addContainerGap())
        );
        progressPanelLayout.setVerticalGroup(
            progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
                .add(30, 30, 30)
                .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(23, 23, 23)
                .add(messageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(88, 88, 88))
        );

        // Index 1, the progress tab, which onRefresh selects.
        tabbedPane.addTab("", progressPanel); // NOI18N

        textScrollPane.setBorder(BorderFactory.createTitledBorder(""));

        textLabel.setBackground(new Color(255, 255, 255));
        textLabel.setHorizontalAlignment(SwingConstants.LEFT);
        textLabel.setText(messages[48]); // NOI18N
        textLabel.setOpaque(true);
        // The result label sits in a scroll pane, so long text set through setResultText can be
        // scrolled.
        textScrollPane.setViewportView(textLabel);

        openButton.setText(messages[49]); // NOI18N
        openButton.setMaximumSize(new Dimension(90, 23));
        openButton.setMinimumSize(new Dimension(90, 23));
        openButton.setPreferredSize(new Dimension(90, 23));
        openButton.addActionListener(new ActionButtonListener(this));

        saveButton.setText(messages[31]); // NOI18N
        saveButton.setMaximumSize(new Dimension(90, 23));
        saveButton.setMinimumSize(new Dimension(90, 23));
        saveButton.setPreferredSize(new Dimension(90, 23));
        saveButton.addActionListener(new SaveListener2(this));

        GroupLayout verifyTabPanelLayout = new GroupLayout(verifyTabPanel);
        verifyTabPanel.setLayout(verifyTabPanelLayout);
        verifyTabPanelLayout.setHorizontalGroup(
            verifyTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, verifyTabPanelLayout.createSequentialGroup()
                .add(textScrollPane, GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
                .add(51, 51, 51)
                .add(verifyTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(openButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        verifyTabPanelLayout.setVerticalGroup(
            verifyTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(verifyTabPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(verifyTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, textScrollPane, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                    .add(verifyTabPanelLayout.createSequentialGroup()
                        .add(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                        .add(openButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Index 2, the result tab, which onClose selects.
        tabbedPane.addTab("", verifyTabPanel);

        infoLabel.setBackground(new Color(255, 255, 255));
        infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        infoLabel.setText(messages[5]); // NOI18N

        GroupLayout infoTabPanelLayout = new GroupLayout(infoTabPanel);
        infoTabPanel.setLayout(infoTabPanelLayout);
        infoTabPanelLayout.setHorizontalGroup(
            infoTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(infoLabel, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE)
        );
        infoTabPanelLayout.setVerticalGroup(
            infoTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(infoLabel, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
        );

        // Index 3, the info tab; no method in this class selects it.
        tabbedPane.addTab("", infoTabPanel);

        // Both options start checked; isTimestampSelected and isCrlSelected report their current
        // state.
        timestampCheckBox.setSelected(true);
        timestampCheckBox.setText(messages[39]); // NOI18N
        timestampCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        timestampCheckBox.setMargin(new Insets(0, 0, 0, 0));

        crlCheckBox.setSelected(true);
        crlCheckBox.setText(messages[42]); // NOI18N
        crlCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        crlCheckBox.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, optionsPanelLayout.createSequentialGroup()
                .add(timestampCheckBox)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(crlCheckBox)
                .addContainerGap())
        );
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(optionsPanelLayout.createSequentialGroup()
                .add(optionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(crlCheckBox)
                    .add(timestampCheckBox))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // One row with one column per child, so fileInfoPanel and detailPanel each get half the
        // width.
        infoPanel.setLayout(new GridLayout(1, 0));

        // A single space keeps the label at text height before any status is shown.
        statusMessageLabel.setText(" "); // NOI18N

        fileLabel.setText(" "); // NOI18N

        GroupLayout fileInfoPanelLayout = new GroupLayout(fileInfoPanel);
        fileInfoPanel.setLayout(fileInfoPanelLayout);
        fileInfoPanelLayout.setHorizontalGroup(
            fileInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(fileInfoPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(fileInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(fileLabel, GroupLayout.PREFERRED_SIZE, 459, GroupLayout.PREFERRED_SIZE)
                    .add(statusMessageLabel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        fileInfoPanelLayout.setVerticalGroup(
            fileInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(fileInfoPanelLayout.createSequentialGroup()
                .add(statusMessageLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(fileLabel)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        infoPanel.add(fileInfoPanel);

        spacerLabel.setText(" ");

        GroupLayout detailPanelLayout = new GroupLayout(detailPanel);
        detailPanel.setLayout(detailPanelLayout);
        detailPanelLayout.setHorizontalGroup(
            detailPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(detailPanelLayout.createSequentialGroup()
                .add(77, 77, 77)
                .add(spacerLabel)
                .addContainerGap(347, Short.MAX_VALUE))
        );
        detailPanelLayout.setVerticalGroup(
            detailPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(detailPanelLayout.createSequentialGroup()
                .add(spacerLabel)
                .addContainerGap(28, Short.MAX_VALUE))
        );

        infoPanel.add(detailPanel);

        // infoPanel sits on top at a fixed height of 42 pixels, the tabs below it at a fixed 119,
        // then the options row.
        GroupLayout tabPanelLayout = new GroupLayout(tabPanel);
        tabPanel.setLayout(tabPanelLayout);
        tabPanelLayout.setHorizontalGroup(
            tabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tabPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(infoPanel, 0, 0, Short.MAX_VALUE)
            .add(tabbedPane)
        );
        tabPanelLayout.setVerticalGroup(
            tabPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(tabPanelLayout.createSequentialGroup()
                .add(infoPanel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tabbedPane, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // A GridLayout with a nonzero row count ignores the column count, so the three panels
        // added below get three equal columns, and each later add or remove changes the number of
        // columns to match.
        buttonPanel.setLayout(new GridLayout(1, 2));

        // The certificate title is drawn in dark gray; applyTexts later replaces only the title
        // text.
        certPanel2.setBorder(BorderFactory.createTitledBorder(null, messages[10], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 51, 51))); // NOI18N

        certIconLabel.setText(messages[46]); // NOI18N
        // Clicks on the icon label and presses of certButton go to separate listener objects, each
        // holding this dialog.
        certIconLabel.addMouseListener(new CertMouseListener(this));

        certButton.setText(messages[12]); // NOI18N
        certButton.addActionListener(new CertActionListener(this));

        certLabel.setText(messages[32]); // NOI18N
        certLabel.setAutoscrolls(true);
        certScrollPane.setViewportView(certLabel);

        GroupLayout certPanel2Layout = new GroupLayout(certPanel2);
        certPanel2.setLayout(certPanel2Layout);
        certPanel2Layout.setHorizontalGroup(
            certPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, certPanel2Layout.createSequentialGroup()
                .add(certScrollPane, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                .add(20, 20, 20)
                .add(certPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(certIconLabel)
                    .add(certButton)))
        );
        certPanel2Layout.setVerticalGroup(
            certPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, certPanel2Layout.createSequentialGroup()
                .add(certButton)
                .addPreferredGap(LayoutStyle.RELATED, 22, Short.MAX_VALUE)
                .add(certIconLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
            .add(certScrollPane, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        buttonPanel.add(certPanel2);

        dataPanel.setBorder(BorderFactory.createTitledBorder(messages[36])); // NOI18N

        dataIconLabel.setText(messages[32]); // NOI18N
        dataIconLabel.addMouseListener(new DataMouseListener(this));

        dataButton.setText(messages[50]); // NOI18N
        dataButton.addActionListener(new DataActionListener(this));

        dataLabel.setText(messages[32]); // NOI18N
        dataLabel.setAutoscrolls(true);
        dataScrollPane.setViewportView(dataLabel);

        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, dataPanelLayout.createSequentialGroup()
                .add(dataScrollPane, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                .add(20, 20, 20)
                .add(dataPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(dataIconLabel)
                    .add(dataButton)))
        );
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, dataPanelLayout.createSequentialGroup()
                .add(dataButton)
                .addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE)
                .add(dataIconLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
            .add(dataScrollPane, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        buttonPanel.add(dataPanel);

        // emptyPanel keeps its default flow layout, so extraButton is centered at its preferred
        // size.
        emptyPanel.setBorder(BorderFactory.createTitledBorder(messages[3])); // NOI18N
        emptyPanel.setEnabled(false);

        extraButton.setText(messages[17]); // NOI18N
        extraButton.addActionListener(new EmptyActionListener(this));
        emptyPanel.add(extraButton);

        buttonPanel.add(emptyPanel);

        // modePanel and buttonPanel are aligned to the leading edge and tabPanel to the trailing
        // edge of one column, and all three stretch to its full width.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, contentPanelLayout.createSequentialGroup()
                .add(contentPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, modePanel, GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(tabPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, contentPanelLayout.createSequentialGroup()
                .add(modePanel, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(tabPanel, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The logo column can grow from 605 pixels, and the content column keeps an 11-pixel gap
        // at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanel, GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(11, 11, 11))
        );

        // pack sizes the dialog to the preferred sizes of its layouts; the constructor replaces
        // that size right afterwards.
        pack();
    } 

    /**
     * Keeps the dialog at the minimums after a component event and refits the file name. With
     * getDisplayMode() 0 only the width is checked, and a width below 800 sets the height to 550
     * while the width stays, e.g. 700x400 becomes 700x550. In any other mode a width below 800 is
     * first raised to 800, then a height below 550 is raised to 550.
     */
    @Override
    void onComponentEvent(ComponentEvent componentEvent) {
        int size = getWidth();
        int limit = minWidth;
        if (getDisplayMode() != 0) {
            if (size < minWidth) {
                setSize(minWidth, getHeight());
            }
            size = getHeight();
            limit = minHeight;
        }
        if (size < limit) {
            setSize(getWidth(), minHeight);
        }
        // Runs on every event so that the shortened path matches the current width of the label's
        // parent.
        updateFileLabel();
    }

    /**
     * Reads the mode before CryptoActions.reset runs, then rebuilds the bottom row. With a nonzero
     * mode and certInfo present, emptyPanel is swapped back for certPanel2 and the certificate
     * panel is refreshed; the data panel is refreshed in every mode.
     */
    private void onReset(ActionEvent actionEvent) {
        int i = getDisplayMode();
        CryptoActions.reset();
        if (i != 0) {
            // certPanel2 is appended at the end of the row, after any data panel already in it.
            if (certInfo != null) {
                buttonPanel.remove(emptyPanel);
                buttonPanel.add(certPanel2);
            }
            updateCertPanel();
        }
        updateDataPanel();
    }

    /**
     * updateDataPanel reads secondCertInfo again on each call, so running it after
     * CryptoActions.selectData shows the current data selection.
     */
    private void onDataAction(ActionEvent actionEvent) {
        CryptoActions.selectData();
        updateDataPanel();
    }

    /**
     * Same pattern for the certificate: updateCertPanel rereads certInfo after the selection.
     */
    private void onCertAction(ActionEvent actionEvent) {
        CryptoActions.selectCertificate();
        updateCertPanel();
    }
    
    /**
     * Passes operation code 0 with the inherited user name and credentials; onVerify passes 1 and
     * onTimestamp passes 2.
     */
    private void onSign(ActionEvent actionEvent) {
        CryptoActions.runOperation(userName, credentials, 0);
    }

    private void onTimestamp(ActionEvent actionEvent) {
        CryptoActions.runOperation(userName, credentials, 2);
    }
    
    private void onVerify(ActionEvent actionEvent) {
        CryptoActions.runOperation(userName, credentials, 1);
    }
    
    private void onPreview(ActionEvent actionEvent) {
        CryptoActions.preview();
    }
    
    private void onCertClicked(MouseEvent mouseEvent) {
        CryptoActions.showCertificate();
    }
    
    private void onDataClicked(MouseEvent mouseEvent) {
        CryptoActions.showData();
    }
    
    private void onBrowse(ActionEvent actionEvent) {
        CryptoActions.browse();
    }

    private void onOpenFile(ActionEvent actionEvent) {
        CryptoActions.openFile();
    }

    private void onSaveResult(ActionEvent actionEvent) {
        CryptoActions.saveResult();
    }

    /**
     * Opens the detail display through the inherited launchDisplay.
     */
    private void onDetails(ActionEvent actionEvent) {
        launchDisplay();
    }

    private void onDataDetails(ActionEvent actionEvent) {
        exportAndRun();
    }
    
    @Override
    public void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }
    
    @Override
    public void setOpenText(String text) {
        openButton.setText(text);
    }
    
    @Override
    public void setSignEnabled(boolean enabled) {
        signButton.setEnabled(enabled);
    }
    
    /**
     * Has no effect in this dialog; extraButton's enabled state does not change here.
     */
    @Override
    public void setExtraEnabled(boolean enabled) {}
    
    @Override
    public void setVerifyEnabled(boolean enabled) {
        verifyButton.setEnabled(enabled);
    }
    
    @Override
    public void setVerifyText(String text) {
        verifyButton.setText(text);
    }
    
    @Override
    public boolean isTimestampSelected() {
        return timestampCheckBox.isSelected();
    }
    
    @Override
    public boolean isCrlSelected() {
        return crlCheckBox.isSelected();
    }
    
    /**
     * alignment takes a SwingConstants horizontal value such as CENTER, which resetState passes.
     */
    @Override
    public void setStatusText(String text, int alignment) {
        statusLabel.setHorizontalAlignment(alignment);
        statusLabel.setText(text);
    }
    
    /**
     * Has no effect in this dialog, so the setInfoText call in resetState changes nothing visible.
     */
    @Override
    public void setInfoText(String text) {}
    
    @Override
    public void setResultText(String text) {
        textLabel.setText(text);
    }
    
    /**
     * Maps the selected radio to an operation code. With getDisplayMode() 0, verify gives 1 and
     * sign or timestamp gives 0. In any other mode, verify gives 2, sign gives 1 and timestamp
     * gives 0.
     */
    @Override
    public int getOperation() {
        int i = getDisplayMode();
        if ((i != 0) && (verifyRadio.isSelected())) {
            return 2;
        }
        if (i != 0) {
            if (signRadio.isSelected()) {
                return 1;
            }
            return 0;
        }
        return verifyRadio.isSelected() ? 1 : 0;
    }
    
    /**
     * Selects a radio for a code and checks getDisplayFlag(). With flag 0, 2 selects verify, 1
     * selects sign and any other value selects timestamp. With another flag, 2 selects sign and
     * then timestamp, and any other value selects timestamp; because all three share one button
     * group, timestamp ends selected in every case.
     */
    @Override
    public void setOperation(int operation) {
        if ((getDisplayFlag() == 0) && (operation == 2)) {
            verifyRadio.setSelected(true);
            return;
        }
        if (operation == ((getDisplayFlag() == 0) ? 1 : 2)) {
            signRadio.setSelected(true);
            if (getDisplayFlag() == 0) {
                return;
            }
        } 
        timestampRadio.setSelected(true);
    }
    
    @Override
    public void setSignRadioEnabled(boolean enabled) {
        signRadio.setEnabled(enabled);
    }
    
    /**
     * With getDisplayFlag() 0, certButton and dataButton both follow the flag, each after a null
     * check; with any other flag only certButton changes.
     */
    @Override
    public void setCertButtonsEnabled(boolean enabled) {
        JButton button = certButton;
        if (getDisplayFlag() == 0) {
            if (certButton != null) {
                certButton.setEnabled(enabled);
            }
            if (dataButton == null) {
                return;
            }
            button = dataButton;
        }
        button.setEnabled(enabled);
    }
    
    /**
     * Stores a new sign-type OperationPanel in typeConstants for onTreeSelect, onRefresh and the
     * text helpers to read later. It then increments the inherited spacing counter and shows it
     * after the localized messages[22] text, with the inherited right value appended. The full
     * path goes into fileName and the tooltip, and updateFileLabel then shortens the label text.
     */
    @Override
    public void prepareSign(boolean qualified, boolean timestamped, String type, String filePath) {
        typeConstants = new OperationPanel(OperationType.SIGN, qualified, false, false);
        String r = "";
        // The counter is incremented before it is displayed, so a value of 4 before the call shows
        // as 5.
        spacing = ++spacing;
        r = "" + spacing;
        statusMessageLabel.setText(MessageManager.getMessage(messages[22]) + " " + r + "" + right);
        statusMessageLabel.repaint();
        // The bold font is derived from the label's current font, and the label keeps it for all
        // later texts.
        Font font = fileLabel.getFont().deriveFont(Font.BOLD);
        fileName = filePath;
        fileLabel.setFont(font);
        fileLabel.setToolTipText(fileName);
        fileLabel.setText(fileName);
        fileLabel.repaint();
        // Shortens the text just set if it is wider than the label's parent.
        updateFileLabel();
    }
    
    /**
     * Same flow as prepareSign, but with a verify-type panel that also carries dateVerified and
     * otherVerified, the inherited padding counter, the bottom suffix and the localized
     * messages[16] text.
     */
    @Override
    public void prepareVerify(boolean qualified, boolean timestamped, String type,
            boolean dateVerified, boolean otherVerified, String filePath) {
        typeConstants = new OperationPanel(OperationType.VERIFY, qualified, dateVerified, otherVerified);
        String r = "";
        padding = ++padding;
        r = "" + padding;
        statusMessageLabel.setText(MessageManager.getMessage(messages[16]) + " " + r + "" + bottom);
        statusMessageLabel.repaint();
        Font font = fileLabel.getFont().deriveFont(Font.BOLD);
        fileName = filePath;
        fileLabel.setFont(font);
        fileLabel.setToolTipText(fileName);
        fileLabel.setText(fileName);
        fileLabel.repaint();
        updateFileLabel();
    }
    
    /**
     * Same flow again, but with a panel built from OperationPanel.DEFAULT alone, the margin
     * counter, the height suffix and the localized messages[53] text.
     */
    @Override
    public void prepareDefault(boolean qualified, String type, String filePath) {
        typeConstants = new OperationPanel(OperationPanel.DEFAULT);
        String r = "";
        margin = ++margin;
        r = "" + margin;
        statusMessageLabel.setText(MessageManager.getMessage(messages[53]) + " " + r + "" + height);
        statusMessageLabel.repaint();
        Font font = fileLabel.getFont().deriveFont(Font.BOLD);
        fileName = filePath;
        fileLabel.setFont(font);
        fileLabel.setToolTipText(fileName);
        fileLabel.setText(fileName);
        fileLabel.repaint();
        updateFileLabel();
    }

    /**
     * Sets the text shown below the progress bar on tab index 1.
     */
    public void setProgressMessage(String text) {
        messageLabel.setText(text);
    }
    
    @Override
    public void refreshState() {}
    
    /**
     * Returns the controls to their starting state: both action buttons off, the sign radio
     * enabled, code 1 chosen through setOperation and an empty centered status.
     */
    @Override
    public void resetState() {
        setVerifyEnabled(false);
        setSignEnabled(false);
        setSignRadioEnabled(true);
        setOperation(1);
        setStatusText("", SwingConstants.CENTER);
        setInfoText("");
    }
    
    /**
     * updateUI reinstalls the tree's look-and-feel delegate, which also makes the tree redraw from
     * its current model.
     */
    @Override
    public void refreshTree() {
        certTree.updateUI();
    }
    
    /**
     * With getDisplayFlag() 0, a non-null object clears treePanel, and the tree always scrolls to
     * the path. A non-null object must be a JLabel, and its background is darkened. If an
     * OperationPanel exists, its first ModeButton then fills detailPanel; with flag 0 and no panel
     * yet, the method returns before that step.
     */
    @Override
    public void onTreeSelect(TreePath path, Object object) {
        if (getDisplayFlag() == 0) {
            if (object != null) {
                treePanel.removeAll();
                treePanel.updateUI();
            }
            certTree.scrollPathToVisible(path);
        }
        if (object != null) {
            darkenBackground((JLabel)object);
        }
        certTree.repaint();
        OperationPanel panel = typeConstants;
        if (getDisplayFlag() == 0) {
            if (panel == null) {
                return;
            }
        }
        // Only the first button is shown; detailPanel is emptied first so that repeated selections
        // do not stack components.
        ModeButton component = typeConstants.getButtons()[0];
        detailPanel.removeAll();
        detailPanel.setLayout(new GridLayout(1, 1));
        detailPanel.add(component);
        detailPanel.repaint();
    }

    /**
     * Both list setters have no effect in this dialog.
     */
    @Override
    public void setFirstList(String tabName, List<String> items, String title) {}
    
    @Override
    public void setSecondList(String tabName, List<String> items, String title) {}

    /**
     * With getDisplayFlag() 0, the given panel replaces treePanel's content and treePanel is
     * refreshed, while null leaves treePanel empty. With any other flag treePanel is only cleared,
     * and the given panel is refreshed without being added.
     */
    @Override
    public void setPanel(JPanel panel) {
        treePanel.removeAll();
        JPanel target = panel;
        if (getDisplayFlag() == 0) {
            if (panel == null) {
                return;
            }
            treePanel.add(panel);
            target = treePanel;
        }
        target.updateUI();
    }
    
    /**
     * Removes the icon from the first button of the current OperationPanel; with getDisplayFlag()
     * 0 and no panel yet, it does nothing.
     */
    @Override
    public void clearPreviewIcon() {
        if ((getDisplayFlag() == 0) && (typeConstants == null)) return;
        typeConstants.getButtons()[0].getIconLabel().setIcon(null);
    }
    
    /**
     * Copies the first button's text onto verifyButton, with the same guard as clearPreviewIcon.
     */
    @Override
    public void applyVerifyText() {
        if ((getDisplayFlag() == 0) && (typeConstants == null)) return;
        setVerifyText(typeConstants.getButtons()[0].getButtonText());
    }
    
    /**
     * Copies the first button's text onto openButton; here the guard applies when getDisplayMode()
     * is nonzero.
     */
    @Override
    public void applyOpenText() {
        if ((getDisplayMode() != 0) && (typeConstants == null)) return;
        setOpenText(typeConstants.getButtons()[0].getButtonText());
    }
    
    /**
     * Hands the nodes to a task on the event dispatch thread, so callers on other threads do not
     * touch Swing directly; the task runs after the events already queued.
     */
    @Override
    public void setTreeNodes(TreeNode[] nodes) {
        SwingUtilities.invokeLater(new TreeUpdateTask(this, nodes));
    }
    
    /**
     * Completes setup: installs the custom tab UI, takes emptyPanel out of the row and fills the
     * certificate and data panels. With getDisplayFlag() 0, a false qualifiedPrimary hides the
     * whole bottom row, and a missing certInfo replaces both summary panels with emptyPanel.
     * Verify is disabled in every case except flag 0 with qualifiedPrimary set and certInfo
     * present. The result label then gets its first text from three table entries, the middle one
     * localized.
     */
    @Override
    public void onInit() {
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());
        emptyPanel.setVisible(false);
        buttonPanel.remove(emptyPanel);
        updateCertPanel();
        updateDataPanel();
        if (getDisplayFlag() == 0) {
            if (!qualifiedPrimary) {
                buttonPanel.setVisible(false);
                setVerifyEnabled(false);
            } else if (certInfo == null) {
                buttonPanel.remove(certPanel2);
                buttonPanel.remove(dataPanel);
                buttonPanel.add(emptyPanel);
                emptyPanel.setVisible(true);
                setVerifyEnabled(false);
            }
        } else {
            setVerifyEnabled(false);
        }
        setResultText(messages[28] + MessageManager.getMessage(messages[44]) + messages[30]);
    }
    
    /**
     * Shows the result tab, index 2.
     */
    @Override
    public void onClose() {
        tabbedPane.setSelectedIndex(2);
    }
    
    /**
     * Shows the sign tab, index 0.
     */
    @Override
    public void onCancel() {
        tabbedPane.setSelectedIndex(0);
    }
    
    /**
     * Puts the image named by messages[45] on the first button of the current OperationPanel and
     * shows the progress tab; a prepare call must have set typeConstants first.
     */
    @Override
    public void onRefresh() {
        typeConstants.getButtons()[0].getIconLabel().setIcon(new ImageIcon(ResourceLoader.loadImage(messages[45])));
        tabbedPane.setSelectedIndex(1);
    }
    
    /**
     * mapKeyType turns the step into a position, where -1 means none. A SignatureInfoTask is
     * queued on the event dispatch thread only when getDisplayFlag() is 0 and the position is
     * valid.
     */
    @Override
    public void setStep(int step) {
        int pos = mapKeyType(step);
        if (getDisplayFlag() == 0) {
            if (pos == -1)
                return;
            SwingUtilities.invokeLater(new SignatureInfoTask(this, pos));
        }
    }
    
    /**
     * Same pattern keyed on a nonzero getDisplayMode(), queuing an IconUpdateTask instead.
     */
    @Override
    public void setPage(int page) {
        int pos = mapKeyType(page);
        if (getDisplayMode() != 0) {
            if (pos == -1)
                return;
            SwingUtilities.invokeLater(new IconUpdateTask(this, pos));
        }
    }
    
    @Override
    public void setProcessing(boolean processing) {
    }
    
    /**
     * deriveFont returns a new Font with only the style changed; setting the same text again and
     * revalidating lets the layout pick up the new text width.
     */
    private void setPlainFont(JLabel entry) {
        entry.setFont(entry.getFont().deriveFont(Font.PLAIN));
        entry.setText(entry.getText());
        entry.revalidate();
    }
    
    /**
     * Bold counterpart of setPlainFont, using the same steps.
     */
    private void setBoldFont(JLabel entry) {
        entry.setFont(entry.getFont().deriveFont(Font.BOLD));
        entry.setText(entry.getText());
        entry.revalidate();
    }
    
    /**
     * Lowers the label's background by 55 per channel to mark the selected entry, starting from
     * the current color, so repeated calls keep darkening. With getDisplayFlag() 0 each channel is
     * clamped at 0: (240, 240, 240) becomes (185, 185, 185), and white reaches black on the fifth
     * call. With any other flag, green and blue copy the reduced red to give a gray, and that path
     * expects a red of at least 55 because Color rejects components outside 0 to 255.
     */
    private void darkenBackground(JLabel entry) {
        int effect = 55;
        int red = entry.getBackground().getRed() - effect;
        int green = red;
        if (getDisplayFlag() == 0) {
            if (red < 0) {
                red = 0;
            }
            green = entry.getBackground().getGreen() - effect;
        }
        int blue = green;
        if (getDisplayFlag() == 0) {
            if (green < 0) {
                green = 0;
            }
            blue = entry.getBackground().getBlue() - effect;
            if (blue < 0) {
                blue = 0;
            }
        }
        entry.setBackground(new Color(red, green, blue));
    }
    
    /**
     * With getDisplayFlag() 0 and certInfo set, fills certLabel with the HTML summary and replaces
     * the placeholder text with the type icon when one exists. In every other case certPanel2 is
     * hidden but stays in the row.
     */
    private void updateCertPanel() {
        if ((getDisplayFlag() == 0) && (certInfo != null)) {
            certLabel.setText(CertificateHtml.buildKeyCertSummary(certInfo));
            Icon certIcon = CertificateHtml.getDefaultCertificateIcon(certInfo.getCertificateType());
            if (certIcon != null) {
                certIconLabel.setText("");
                certIconLabel.setIcon(certIcon);
            }
            certPanel2.setVisible(true);
            return;
        }
        certPanel2.setVisible(false);
    }

    /**
     * With a nonzero getDisplayMode() and secondCertInfo set, dataPanel is appended to the row,
     * filled and shown, and the method returns. Otherwise dataPanel is hidden in that mode and
     * always removed from the row, so with mode 0 it is never left in the row after this call.
     */
    private void updateDataPanel() {
        if (getDisplayMode() != 0) {
            if (secondCertInfo != null) {
                // add first detaches dataPanel from its current parent, so repeated calls move it
                // to the end of the row and never add it twice.
                buttonPanel.add(dataPanel);
                dataLabel.setText(CertificateHtml.buildKeyCertSummary(secondCertInfo));
                Icon certIcon = CertificateHtml.getDefaultCertificateIcon(secondCertInfo.getCertificateType());
                if (certIcon != null) {
                    dataIconLabel.setText("");
                    dataIconLabel.setIcon(certIcon);
                }
                dataPanel.setVisible(true);
                return;
            }
            dataPanel.setVisible(false);
        }
        buttonPanel.remove(dataPanel);
    }

    /**
     * Fits the stored path into the width of the label's parent by replacing tokens, from right to
     * left, with the messages[40] entry.
     */
    private void updateFileLabel() {
        String exterior = "";
        // Starts from the full stored path plus the messages[37] suffix, so each call works on the
        // unshortened text.
        String fileName = this.fileName + messages[37];
        int i = getDisplayMode();
        Font font = fileLabel.getFont();
        FontMetrics metrics = fileLabel.getFontMetrics(font);
        List<String> tokens = StringUtil.toTokenList(fileName, exterior);
        int n = tokens.size();
        int width = metrics.stringWidth(fileName);
        int pointer = 2;
        // Runs only while there are more than two tokens and the text is wider than the parent;
        // the label must already have a parent.
        while ((n > 2) && (width > fileLabel.getParent().getWidth())) {
            // pointer starts at 2, so the first token replaced is the second to last; e.g. with
            // five tokens the passes replace indices 3, 2, 1 and 0 until the text fits.
            tokens.set(n - pointer, messages[40]); // NOI18N
            StringBuilder builder = new StringBuilder();
            for (int k = 0; k < n; k++) {
                builder.append(tokens.get(k));
                // With getDisplayMode() 0 only the first token is kept, and the loop ends after
                // one pass.
                if (i == 0) {
                    break;
                }
                // The separator goes only between tokens, never after the last one.
                if (k < n - 1) {
                    builder.append(exterior);
                }
            }
            pointer++;
            fileName = builder.toString();
            width = metrics.stringWidth(fileName);
            // Once index 0 has been replaced, pointer exceeds n and the loop ends even if the text
            // is still too wide.
            if ((pointer > n) || (i == 0)) {
                break;
            }
        }
        // The tooltip set by the prepare methods keeps the full path.
        fileLabel.setText(fileName);
    }

    /**
     * Package-level bridges to the private handlers let other classes in this package call them
     * with a dialog instance; each bridge passes the event on unchanged.
     */
    static void invokeVerify(SignatureDialog2 dialog, ActionEvent event) {
        dialog.onVerify(event);
    }

    static void invokeTimestamp(SignatureDialog2 dialog, ActionEvent event) {
        dialog.onTimestamp(event);
    }

    static void invokeSign(SignatureDialog2 dialog, ActionEvent event) {
        dialog.onSign(event);
    }

    static void invokeDetails(SignatureDialog2 dialog, ActionEvent event) {
        dialog.onDetails(event);
    }

    static void invokeDataDetails(SignatureDialog2 dialog, ActionEvent event) {
        dialog.onDataDetails(event);
    }

    static void invokeSaveResult(SignatureDialog2 dialog, ActionEvent event) {
        dialog.onSaveResult(event);
    }

    static void invokeOpenFile(SignatureDialog2 dialog, ActionEvent event) {
        dialog.onOpenFile(event);
    }

    static void invokeBrowse(SignatureDialog2 dialog, ActionEvent event) {
        dialog.onBrowse(event);
    }

    static void invokePreview(SignatureDialog2 dialog, ActionEvent event) {
        dialog.onPreview(event);
    }

    static void invokeDataClicked(SignatureDialog2 dialog, MouseEvent event) {
        dialog.onDataClicked(event);
    }

    static void invokeCertAction(SignatureDialog2 dialog, ActionEvent event) {
        dialog.onCertAction(event);
    }

    static void invokeCertClicked(SignatureDialog2 dialog, MouseEvent event) {
        dialog.onCertClicked(event);
    }

    static void invokeDataAction(SignatureDialog2 dialog, ActionEvent event) {
        dialog.onDataAction(event);
    }

    static void invokeReset(SignatureDialog2 dialog, ActionEvent event) {
        dialog.onReset(event);
    }

    /**
     * Gives classes in this package access to detailPanel, which onTreeSelect fills.
     */
    static JPanel getDetailPanel(SignatureDialog2 dialog) {
        return dialog.detailPanel;
    }
}

package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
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
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.config.flags.ConfigFlags;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.view.ContentPanel;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * Concrete dialog on top of BaseDialog, whose tree, dialogHelper, callbacks, filePath, fileName
 * and certificate fields this class reads and replaces without declaring them.
 */
public class SignatureDialog2 extends BaseDialog {

    private JButton extraButton;
    private JButton primaryButton;
    private JButton submitButton;
    private JButton saveButton;
    private JPanel buttonPanel;
    private JButton previewButton;
    private JButton secondaryButton;
    private JCheckBox option2CheckBox;
    private JCheckBox option1CheckBox;

    private JLabel messageLabel;
    private JPanel infoPanel;
    private JPanel optionsPanel;
    private JPanel signActionsPanel;
    private JPanel statusPanel;
    private JPanel progressPanel;
    private JPanel resultPanel;
    private JRadioButton modeTwoRadio;
    private JRadioButton modeZeroRadio;
    private JRadioButton modeOneRadio;
    private JScrollPane resultScrollPane;
    private JLabel progressLabel;

    private JLabel titleLabel;
    private JLabel logoLabel;
    private JLabel signerInfoLabel;
    private JLabel signerIconLabel;
    private JLabel resultLabel;
    private JLabel issuerInfoLabel;
    private JLabel issuerIconLabel;
    private JLabel noticeLabel;

    private JPanel leftPanel;
    private JPanel contentPanel;
    private JPanel detailsPanel;
    private JPanel logoPanel;
    private JPanel tabsPanel;
    private JPanel signerPanel;
    private JPanel previewPanel;
    private JPanel issuerPanel;
    private JPanel treePanel;
    private JPanel signOptionsPanel;
    private JProgressBar progressBar;
    private ButtonGroup modeGroup;
    private JPanel rightPanel;
    private JTabbedPane tabbedPane;
    private JScrollPane treeScrollPane;
    /**
     * Texts filled by the static initializer; all UI strings, resource paths and property or
     * message keys in this class are looked up here by index.
     */
    private static final String[] STRINGS;

    private static final long serialVersionUID = -3978440681632819329L;

    // Decodes the packed, XOR-encoded texts used by this dialog
    static {
        // Holds up to 35 texts; count advances by one for each decoded chunk across both passes.
        final String[] strings = new String[35];

        int count = 0;

        String packed = "";

        int packedLength = "".length();

        // Length of the first chunk of the first pass; after each chunk the next length is read
        // from the character that follows it.
        int chunkLength = '\u0010';

        // Starts at -1 because the loop increments first, so the first chunk begins at offset 0
        // and later chunks begin just past their length character.
        int index = -1;

        // Per-pass key, combined with a position-dependent mask for every character.
        int key = 91;

        // Marks whether the second packed source is being read, so the loop ends after that source
        // instead of switching again.
        boolean secondPart = false;

        while (true) {
            index++;

            final char[] chars = packed.substring(index, index + chunkLength).toCharArray();

            int position = 0;

            do {
                final int mask;

                // The mask repeats every seven characters, so position 7 uses the same mask as
                // position 0.
                switch (position % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 71;
                        break;
                }

                // Each character is XORed with key ^ mask, so applying the same key and mask again
                // restores the stored character.
                chars[position] = (char) (chars[position] ^ (key ^ mask));

                position++;
            } while (position < chars.length);

            // Interning lets equal texts share one String instance.
            strings[count++] = new String(chars).intern();

            // Moves index onto the character right after the chunk, which holds the length of the
            // next chunk when more data remains.
            index += chunkLength;

            if (index < packedLength) {
                chunkLength = packed.charAt(index);

                continue;
            }

            // Reaching the end of the second source ends decoding; reaching the end of the first
            // starts the second pass.
            if (secondPart) {
                break;
            }

            // Second pass: new source text, a different starting chunk length and key, and index
            // reset so the next increment lands on offset 0 again.
            secondPart = true;

            packed = "";

            packedLength = "".length();

            chunkLength = '\u0138';

            index = -1;

            key = 23;
        }

        STRINGS = strings;
    }

    /**
     * Builds the widgets, then configures the window: hand cursors on the two certificate icon
     * labels, an F1 key binding, a RunAction in the action map, modal and resizable at 900x745,
     * and the result-tab button disabled through setExtraButtonEnabled(false). The position
     * centres the window: on a 1920x1080 screen x = 960 - 450 = 510 and y = 540 - 372.5, cast to
     * 167.
     */
    public SignatureDialog2() {
        initComponents();
        signerIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        issuerIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        final JRootPane rootPane = getRootPane();

        // Binds F1 in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so it fires while focus is
        // anywhere inside the dialog.
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), SignatureDialog2.STRINGS[17]);

        rootPane.getActionMap().put(SignatureDialog2.STRINGS[30], new RunAction(this));
        setModal(true);
        setResizable(true);
        // Overrides the size that pack() chose at the end of initComponents; the centring below
        // relies on this final size.
        setSize(900, 745);
        setExtraButtonEnabled(false);

        final Dimension size = getSize();

        setLocation((int) (getToolkit().getScreenSize().getWidth() / 2.0 - size.getSize().getWidth() / 2.0),
                (int) (getToolkit().getScreenSize().getHeight() / 2.0 - size.getSize().getHeight() / 2.0));
    }

    /**
     * Creates every widget, sets texts, borders and listeners, and nests GroupLayouts: logo on the
     * far left; left column with tree above details; right column with signer, issuer and mode
     * panels; and the tab strip with the option checkboxes across the bottom. Ends with pack(). It
     * must run before any other method touches a field, because every widget field is null until
     * it is created here.
     */
    private void initComponents() {

        modeGroup = new ButtonGroup();
        logoPanel = new JPanel();
        logoLabel = new JLabel();
        leftPanel = new JPanel();
        treePanel = new JPanel();
        treeScrollPane = new JScrollPane();
        detailsPanel = new JPanel();
        previewPanel = new JPanel();
        titleLabel = new JLabel();
        rightPanel = new JPanel();
        signOptionsPanel = new JPanel();
        modeOneRadio = new JRadioButton();
        modeTwoRadio = new JRadioButton();
        modeZeroRadio = new JRadioButton();
        contentPanel = new JPanel();
        buttonPanel = new JPanel();
        extraButton = new JButton();
        primaryButton = new JButton();
        issuerPanel = new JPanel();
        issuerInfoLabel = new JLabel();
        issuerIconLabel = new JLabel();
        signerPanel = new JPanel();
        signerInfoLabel = new JLabel();
        signerIconLabel = new JLabel();
        tabsPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        signActionsPanel = new JPanel();
        submitButton = new JButton();
        secondaryButton = new JButton();
        statusPanel = new JPanel();
        messageLabel = new JLabel();
        progressPanel = new JPanel();
        progressLabel = new JLabel();
        progressBar = new JProgressBar();
        resultPanel = new JPanel();
        resultScrollPane = new JScrollPane();
        resultLabel = new JLabel();
        saveButton = new JButton();
        previewButton = new JButton();
        infoPanel = new JPanel();
        noticeLabel = new JLabel();
        optionsPanel = new JPanel();
        option1CheckBox = new JCheckBox();
        option2CheckBox = new JCheckBox();

        // Closing from the window frame does nothing by default, so the dialog closes only through
        // code, for example through the listeners attached to its buttons.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        logoPanel.setBackground(new Color(255, 255, 255));

        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Loads the logo from the classpath; getResource returns null for a missing resource, and
        // ImageIcon then fails, so the constructor cannot finish without this resource.
        logoLabel.setIcon(new ImageIcon(getClass().getResource(STRINGS[10])));

        final GroupLayout logoPanelLayout = new GroupLayout(logoPanel);

        logoPanel.setLayout(logoPanelLayout);

        logoPanelLayout.setHorizontalGroup(logoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(logoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // The 662 preferred height keeps the logo strip as tall as the dialog's main area.
        logoPanelLayout.setVerticalGroup(logoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(logoLabel, GroupLayout.DEFAULT_SIZE, 662, Short.MAX_VALUE));

        treePanel.setBorder(BorderFactory.createTitledBorder(null, SignatureDialog2.STRINGS[25], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(
                SignatureDialog2.STRINGS[5], 0, 11), new Color(0, 0, 0)));

        // Padding inside the scroll pane so tree nodes do not touch its edge.
        tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        treeScrollPane.setViewportView(tree);

        final GroupLayout treePanelLayout = new GroupLayout(treePanel);

        // Read once here and reused below when enabling the two option checkboxes.
        final boolean debugMode = isDebugMode();

        treePanel.setLayout(treePanelLayout);

        treePanelLayout.setHorizontalGroup(treePanelLayout.createParallelGroup(GroupLayout.LEADING).add(treeScrollPane, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE));

        treePanelLayout.setVerticalGroup(treePanelLayout.createParallelGroup(GroupLayout.LEADING).add(treeScrollPane, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE));

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, STRINGS[3], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                new Font(STRINGS[2], Font.PLAIN, 11), new Color(0, 0, 0)));

        // Equal minimum, maximum and preferred sizes pin the details box to 245x190 when the left
        // column lays out.
        detailsPanel.setMaximumSize(new Dimension(245, 190));
        detailsPanel.setMinimumSize(new Dimension(245, 190));
        detailsPanel.setPreferredSize(new Dimension(245, 190));

        // previewPanel starts empty with a flexible 229x154 area; the show*Preview methods later
        // swap in a GridLayout holding one OperationPanel.
        final GroupLayout previewPanelLayout = new GroupLayout(previewPanel);

        previewPanel.setLayout(previewPanelLayout);

        previewPanelLayout.setHorizontalGroup(previewPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 229, Short.MAX_VALUE));

        previewPanelLayout.setVerticalGroup(previewPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 154, Short.MAX_VALUE));

        final GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);

        detailsPanel.setLayout(detailsPanelLayout);

        detailsPanelLayout.setHorizontalGroup(detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(previewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(titleLabel, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE));

        detailsPanelLayout.setVerticalGroup(detailsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                detailsPanelLayout.createSequentialGroup().add(titleLabel).addPreferredGap(LayoutStyle.RELATED).add(previewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        final GroupLayout leftPanelLayout = new GroupLayout(leftPanel);

        leftPanel.setLayout(leftPanelLayout);

        leftPanelLayout.setHorizontalGroup(leftPanelLayout.createParallelGroup(GroupLayout.LEADING).add(detailsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(treePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));

        // The tree takes all spare height and the details box keeps its preferred height at the
        // bottom of the left column.
        leftPanelLayout.setVerticalGroup(leftPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
                leftPanelLayout.createSequentialGroup().add(treePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(detailsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        signOptionsPanel.setBorder(BorderFactory.createTitledBorder(null, SignatureDialog2.STRINGS[24], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(
                SignatureDialog2.STRINGS[2], 0, 11), new Color(0, 0, 0)));

        signOptionsPanel.setPreferredSize(new Dimension(435, 173));

        // The three radios share modeGroup, so selecting one clears the others; modeOneRadio
        // starts selected, which matches reset() calling setSelectedMode(1).
        modeGroup.add(modeOneRadio);

        modeOneRadio.setSelected(true);

        modeOneRadio.setText(SignatureDialog2.STRINGS[16]);

        modeOneRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        modeOneRadio.setMargin(new Insets(0, 0, 0, 0));

        // Each radio gets its own listener object constructed with this dialog.
        modeOneRadio.addActionListener(new OpenActionListener(this));

        modeGroup.add(modeTwoRadio);

        modeTwoRadio.setText(SignatureDialog2.STRINGS[27]);

        modeTwoRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        modeTwoRadio.setMargin(new Insets(0, 0, 0, 0));

        modeTwoRadio.addActionListener(new ForwardingActionListener(this));

        modeGroup.add(modeZeroRadio);

        modeZeroRadio.setText(SignatureDialog2.STRINGS[12]);

        modeZeroRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        modeZeroRadio.setMargin(new Insets(0, 0, 0, 0));

        modeZeroRadio.addActionListener(new ForwardingActionListenerC(this));

        // A 1x1 GridLayout makes whatever showPanel adds fill the whole content area.
        contentPanel.setLayout(new GridLayout(1, 1));

        contentPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        extraButton.setText(SignatureDialog2.STRINGS[6]);

        // Equal sizes fix this button at 121x23 inside the right-aligned FlowLayout.
        extraButton.setMaximumSize(new Dimension(121, 23));
        extraButton.setMinimumSize(new Dimension(121, 23));
        extraButton.setPreferredSize(new Dimension(121, 23));

        extraButton.addActionListener(new ForwardingActionListenerD(this));

        buttonPanel.add(extraButton);

        primaryButton.setText(SignatureDialog2.STRINGS[22]);

        primaryButton.addActionListener(new ActionForwarderE(this));

        buttonPanel.add(primaryButton);

        final GroupLayout signOptionsPanelLayout = new GroupLayout(signOptionsPanel);

        signOptionsPanel.setLayout(signOptionsPanelLayout);

        // Horizontally the radios sit in one row with fixed 14 and 35 pixel gaps, and the content
        // area and button row span the full width below them.
        signOptionsPanelLayout.setHorizontalGroup(signOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                signOptionsPanelLayout.createSequentialGroup().add(modeOneRadio).add(14, 14, 14).add(modeTwoRadio).add(35, 35, 35)
                        .add(modeZeroRadio).addContainerGap(287, Short.MAX_VALUE)).add(buttonPanel, GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE)
                .add(contentPanel, GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE));

        signOptionsPanelLayout.setVerticalGroup(signOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                signOptionsPanelLayout.createSequentialGroup()
                        .add(signOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(modeOneRadio).add(modeTwoRadio).add(modeZeroRadio))
                        .addPreferredGap(LayoutStyle.RELATED).add(contentPanel, GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        issuerPanel.setBorder(BorderFactory.createTitledBorder(null, SignatureDialog2.STRINGS[32], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(
                SignatureDialog2.STRINGS[2], 0, 11), new Color(0, 0, 0)));

        issuerInfoLabel.setText(SignatureDialog2.STRINGS[19]);

        issuerIconLabel.setText(SignatureDialog2.STRINGS[7]);

        // Clicks on the issuer icon label go through its mouse listener; the constructor gives
        // this label a hand cursor to mark it as clickable.
        issuerIconLabel.addMouseListener(new FirstTableMouseListener(this));

        final GroupLayout issuerPanelLayout = new GroupLayout(issuerPanel);

        issuerPanel.setLayout(issuerPanelLayout);

        issuerPanelLayout.setHorizontalGroup(issuerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
                issuerPanelLayout.createSequentialGroup().add(issuerInfoLabel, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(issuerIconLabel)));

        issuerPanelLayout.setVerticalGroup(issuerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(issuerInfoLabel, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE).add(GroupLayout.TRAILING,
                        issuerPanelLayout.createSequentialGroup().addContainerGap(44, Short.MAX_VALUE).add(issuerIconLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)));

        signerPanel.setBorder(BorderFactory.createTitledBorder(null, SignatureDialog2.STRINGS[15], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(
                SignatureDialog2.STRINGS[2], 0, 11), new Color(51, 51, 51)));

        signerInfoLabel.setText(SignatureDialog2.STRINGS[7]);

        signerIconLabel.setText(SignatureDialog2.STRINGS[29]);

        // Same arrangement for the signer icon label.
        signerIconLabel.addMouseListener(new SecondTableMouseListener(this));

        final GroupLayout signerInfoLabelLayout = new GroupLayout(signerPanel);

        signerPanel.setLayout(signerInfoLabelLayout);

        signerInfoLabelLayout.setHorizontalGroup(signerInfoLabelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
                signerInfoLabelLayout.createSequentialGroup().add(signerInfoLabel, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(signerIconLabel)));

        signerInfoLabelLayout.setVerticalGroup(signerInfoLabelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
                signerInfoLabelLayout.createSequentialGroup().addContainerGap(41, Short.MAX_VALUE).add(signerIconLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)).add(
                signerInfoLabel, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));

        final GroupLayout rightPanelLayout = new GroupLayout(rightPanel);

        rightPanel.setLayout(rightPanelLayout);

        // Signer and issuer panels take their preferred height and the mode panel absorbs spare
        // height; refresh() may hide either certificate panel.
        rightPanelLayout.setHorizontalGroup(rightPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, signOptionsPanel, GroupLayout.DEFAULT_SIZE, 563,
                Short.MAX_VALUE).add(issuerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(signerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        rightPanelLayout.setVerticalGroup(rightPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                rightPanelLayout.createSequentialGroup().addContainerGap().add(signerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
                        .add(issuerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(signOptionsPanel, GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE)));

        tabsPanel.setBorder(BorderFactory.createTitledBorder(null, SignatureDialog2.STRINGS[31], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                new Font(SignatureDialog2.STRINGS[2], Font.PLAIN, 11), new Color(0, 0, 0)));

        // Tabs run down the left side, and the pane is disabled so users cannot switch pages;
        // close(), resetView() and prepare() select the pages by index.
        tabbedPane.setTabPlacement(SwingConstants.LEFT);

        tabbedPane.setEnabled(false);

        submitButton.setText(SignatureDialog2.STRINGS[11]);

        submitButton.setMaximumSize(new Dimension(90, 23));
        submitButton.setMinimumSize(new Dimension(90, 23));
        submitButton.setPreferredSize(new Dimension(90, 23));

        submitButton.addActionListener(new ActionForwarderF(this));

        secondaryButton.setText(SignatureDialog2.STRINGS[23]);

        secondaryButton.setMaximumSize(new Dimension(90, 23));
        secondaryButton.setMinimumSize(new Dimension(90, 23));

        // Starts disabled; setSecondaryButtonEnabled turns it on once the controller allows it.
        secondaryButton.setEnabled(false);

        secondaryButton.setPreferredSize(new Dimension(90, 23));

        secondaryButton.addActionListener(new ActionForwarderG(this));

        statusPanel.setBackground(new Color(255, 255, 255));

        statusPanel.setBorder(BorderFactory.createTitledBorder(""));

        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);

        messageLabel.setText(SignatureDialog2.STRINGS[33]);

        final GroupLayout statusPanelLayout = new GroupLayout(statusPanel);

        statusPanel.setLayout(statusPanelLayout);

        statusPanelLayout.setHorizontalGroup(statusPanelLayout.createParallelGroup(GroupLayout.LEADING).add(messageLabel, GroupLayout.DEFAULT_SIZE, 751, Short.MAX_VALUE));

        statusPanelLayout.setVerticalGroup(statusPanelLayout.createParallelGroup(GroupLayout.LEADING).add(messageLabel, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE));

        final GroupLayout signActionsPanelLayout = new GroupLayout(signActionsPanel);

        signActionsPanel.setLayout(signActionsPanelLayout);

        signActionsPanelLayout.setHorizontalGroup(signActionsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                signActionsPanelLayout.createSequentialGroup()
                        .add(signActionsPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(statusPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(signActionsPanelLayout.createSequentialGroup().add(secondaryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
                                        .add(submitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap()));

        signActionsPanelLayout.setVerticalGroup(signActionsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                signActionsPanelLayout.createSequentialGroup().addContainerGap().add(statusPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED)
                        .add(signActionsPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(submitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(secondaryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap()));

        // Tab index 0: status message with the secondary and submit buttons; resetView() and the
        // first tab added both make it the page shown.
        tabbedPane.addTab("", signActionsPanel);

        progressLabel.setForeground(new Color(0, 0, 102));

        progressLabel.setHorizontalAlignment(SwingConstants.CENTER);

        progressLabel.setVerticalAlignment(SwingConstants.TOP);

        // Indeterminate mode animates without a known percentage, since no progress value is ever
        // set on this bar.
        progressBar.setIndeterminate(true);

        final GroupLayout progressPanelLayout = new GroupLayout(progressPanel);

        progressPanel.setLayout(progressPanelLayout);

        progressPanelLayout.setHorizontalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                progressPanelLayout.createSequentialGroup().addContainerGap()
                        .add(progressPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, progressLabel, GroupLayout.DEFAULT_SIZE, 757, Short.MAX_VALUE)
                                .add(GroupLayout.LEADING, progressBar, GroupLayout.DEFAULT_SIZE, 757, Short.MAX_VALUE)).addContainerGap()));

        progressPanelLayout.setVerticalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                progressPanelLayout.createSequentialGroup().addContainerGap().add(progressLabel, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED).add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        // Tab index 1: progress text and bar, selected by prepare().
        tabbedPane.addTab("", progressPanel);

        resultLabel.setBackground(new Color(255, 255, 255));

        resultLabel.setHorizontalAlignment(SwingConstants.LEFT);

        resultLabel.setText(SignatureDialog2.STRINGS[13]);

        resultLabel.setOpaque(true);

        // The result label sits in a scroll pane so long result text can scroll rather than
        // stretch the tab.
        resultScrollPane.setViewportView(resultLabel);

        saveButton.setText(SignatureDialog2.STRINGS[9]);

        saveButton.setMaximumSize(new Dimension(81, 23));
        saveButton.setMinimumSize(new Dimension(81, 23));
        saveButton.setPreferredSize(new Dimension(81, 23));

        saveButton.addActionListener(new SaveActionListener(this));

        previewButton.setText(SignatureDialog2.STRINGS[18]);

        previewButton.addActionListener(new CloseActionListener(this));

        final GroupLayout resultPanelLayout = new GroupLayout(resultPanel);

        resultPanel.setLayout(resultPanelLayout);

        resultPanelLayout.setHorizontalGroup(resultPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                resultPanelLayout.createSequentialGroup().add(
                        resultPanelLayout
                                .createParallelGroup(GroupLayout.TRAILING)
                                .add(GroupLayout.LEADING, resultScrollPane, GroupLayout.DEFAULT_SIZE, 767, Short.MAX_VALUE)
                                .add(resultPanelLayout.createSequentialGroup().add(previewButton).add(22, 22, 22)
                                        .add(saveButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))).addContainerGap()));

        resultPanelLayout.setVerticalGroup(resultPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                resultPanelLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(resultScrollPane, GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED)
                        .add(resultPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(previewButton).add(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));

        // Tab index 2: result text with the preview and save buttons, selected by close().
        tabbedPane.addTab("", resultPanel);

        noticeLabel.setBackground(new Color(255, 255, 255));

        noticeLabel.setHorizontalAlignment(SwingConstants.LEFT);

        noticeLabel.setText(SignatureDialog2.STRINGS[7]);

        final GroupLayout infoPanelLayout = new GroupLayout(infoPanel);

        infoPanel.setLayout(infoPanelLayout);

        infoPanelLayout.setHorizontalGroup(infoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(noticeLabel, GroupLayout.DEFAULT_SIZE, 777,
                Short.MAX_VALUE));

        infoPanelLayout.setVerticalGroup(infoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(noticeLabel, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE));

        // Tab index 3: notice label; no method in this class selects it.
        tabbedPane.addTab("", infoPanel);

        // Initial checkbox state comes from ConfigFlags; outside debug mode a locked flag disables
        // its checkbox (enabled = !locked), while in debug mode enabled follows the lock flag
        // directly.
        option1CheckBox.setSelected(ConfigFlags.isFirstOptionSelected());

        JCheckBox checkBox = option1CheckBox;

        boolean b2 = ConfigFlags.isFirstOptionLocked();

        checkBox.setEnabled(debugMode ? b2 : !b2);

        option1CheckBox.setText(STRINGS[1]);

        option1CheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        option1CheckBox.setMargin(new Insets(0, 0, 0, 0));

        option2CheckBox.setSelected(ConfigFlags.isSecondOptionSelected());

        checkBox = option2CheckBox;

        b2 = ConfigFlags.isSecondOptionLocked();

        checkBox.setEnabled(debugMode ? b2 : !b2);

        option2CheckBox.setText(STRINGS[20]);

        option2CheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        option2CheckBox.setMargin(new Insets(0, 0, 0, 0));

        final GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);

        optionsPanel.setLayout(optionsPanelLayout);

        // A stretchable gap of at least 348 pixels pushes the second checkbox to the right edge.
        optionsPanelLayout.setHorizontalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
                optionsPanelLayout.createSequentialGroup().add(option1CheckBox).addPreferredGap(LayoutStyle.RELATED, 348, Short.MAX_VALUE).add(option2CheckBox)
                        .addContainerGap()));

        optionsPanelLayout.setVerticalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                optionsPanelLayout.createSequentialGroup().add(optionsPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(option2CheckBox)
                        .add(option1CheckBox)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        final GroupLayout tabsPanelLayout = new GroupLayout(tabsPanel);

        tabsPanel.setLayout(tabsPanelLayout);

        tabsPanelLayout.setHorizontalGroup(tabsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(tabbedPane, GroupLayout.DEFAULT_SIZE, 798, Short.MAX_VALUE)
                .add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        tabsPanelLayout.setVerticalGroup(tabsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                tabsPanelLayout.createSequentialGroup().add(tabbedPane, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED).add(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        final GroupLayout layout = new GroupLayout(getContentPane());

        getContentPane().setLayout(layout);

        // Horizontally: logo, a fixed 6 pixel gap, then a column holding left and right panels
        // side by side above the full-width tab strip.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
                layout.createSequentialGroup().add(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(6, 6, 6)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(layout.createSequentialGroup().add(leftPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED).add(rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .add(tabsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        // Vertically the left panel starts 11 pixels lower than the right one, and the logo spans
        // the full height next to everything else.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING,
                        layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(layout.createSequentialGroup().add(11, 11, 11)
                                                .add(leftPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .add(rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED)
                                .add(tabsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap())
                .add(logoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // Computes a preferred size; the constructor then replaces it with 900x745.
        pack();

    }

    /**
     * Enforces a minimum window size on resize events. Outside debug mode a width under 790 is
     * raised to 790, then a height under 570 is raised to 570; a 700x500 resize becomes 790x500
     * and then 790x570. In debug mode only the width is compared with 790, and a smaller width
     * leads to the height being set to 570.
     */
    @Override
    void handleComponentEvent(final ComponentEvent componentEvent) {
        final boolean notDebugMode = isNotDebugMode();

        int size = getWidth();

        int minimumSize = 790;

        if (notDebugMode) {
            if (size < minimumSize) {
                setSize(790, getHeight());
            }
            size = getHeight();

            minimumSize = 570;
        }

        if (size >= minimumSize) {
            return;
        }

        setSize(getWidth(), 570);
    }

    private void onRefreshRequest(final ActionEvent actionEvent) {

        // Defers the task to the event dispatch thread, so it runs after the current event
        // finishes; the dialog is passed twice to the task's constructor.
        SwingUtilities.invokeLater(new SaveFileDialogTask(this, this));
    }

    /**
     * Builds a path from a system property plus buildFileName(), writes the data to that file,
     * then starts an external command with the path appended. The file must be written before the
     * command runs, since the command receives its path. Any failure, in writing or in exec, is
     * shown in a message dialog with a localized title and the exception text, and also printed to
     * standard error.
     */
    private void onOpenDocument(final ActionEvent actionEvent) {
        try {
            final Properties properties = System.getProperties();

            final String string = properties.getProperty(SignatureDialog2.STRINGS[8]) + buildFileName();

            writeDataToFile(new File(string));

            Runtime.getRuntime().exec(SignatureDialog2.STRINGS[28] + string + "");
        } catch (final Exception ex) {

            DialogFactory.createMessageDialog(this, MessageManager.getMessage(SignatureDialog2.STRINGS[26]),
                    ex.getMessage()).setVisible(true);

            ex.printStackTrace();
        }
    }

    /**
     * Each mode handler passes the current filePath and fileName with a fixed mode number (0, 1 or
     * 2) to callbacks.selectMode.
     */
    private void onModeZero(final ActionEvent actionEvent) {
        callbacks.selectMode(filePath, fileName, 0);
    }

    private void onModeTwo(final ActionEvent actionEvent) {
        callbacks.selectMode(filePath, fileName, 2);
    }

    private void onModeOne(final ActionEvent actionEvent) {
        callbacks.selectMode(filePath, fileName, 1);
    }

    /**
     * Cancel, the two certificate clicks, the secondary action, submit and finish all delegate
     * straight to callbacks; this class keeps no state for them.
     */
    private void onCancel(final ActionEvent actionEvent) {
        callbacks.performCancel();
    }

    private void onIssuerClicked(final MouseEvent mouseEvent) {

        callbacks.showIssuerDetails();
    }

    private void onSignerClicked(final MouseEvent mouseEvent) {

        callbacks.showSignerDetails();
    }

    private void onSecondaryAction(final ActionEvent actionEvent) {
        callbacks.performSecondaryAction();
    }

    private void onSubmit(final ActionEvent actionEvent) {
        callbacks.performSubmit();
    }

    private void onFinish(final ActionEvent actionEvent) {
        callbacks.performFinish();
    }

    /**
     * Standalone launcher: builds the dialog, recentres it using its current size, puts an empty
     * ContentPanel into the content area and shows it. Since the dialog is modal, setVisible
     * blocks until it is hidden.
     */
    public static void main(final String[] args) {

        final SignatureDialog2 md = new SignatureDialog2();

        md.setResizable(true);

        final Dimension minimumSize = md.getSize();

        md.setLocation((int) (md.getToolkit().getScreenSize().getWidth() / 2.0 - minimumSize.getSize().getWidth() / 2.0),
                (int) (md.getToolkit().getScreenSize().getHeight() / 2.0 - minimumSize.getSize().getHeight() / 2.0));

        md.showPanel(new ContentPanel(false, true, md));

        md.setVisible(true);
    }

    /**
     * Enables or disables the preview button on the result tab (tab 2).
     */
    @Override
    public void setExtraButtonEnabled(final boolean enabled) {
        previewButton.setEnabled(enabled);
    }

    /**
     * Changes the label of the save button on the result tab.
     */
    @Override
    public void setPrimaryButtonText(final String text) {
        saveButton.setText(text);
    }

    @Override
    public void setSubmitEnabled(final boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    @Override
    public void setEmptyHook(final boolean enabled) {
    }

    @Override
    public void setSecondaryButtonEnabled(final boolean enabled) {
        secondaryButton.setEnabled(enabled);
    }

    @Override
    public void setSecondaryButtonText(final String text) {
        secondaryButton.setText(text);
    }

    @Override
    public boolean isOption1Selected() {
        return option1CheckBox.isSelected();
    }

    @Override
    public boolean isOption2Selected() {
        return option2CheckBox.isSelected();
    }

    /**
     * The alignment uses SwingConstants values; reset() passes 0, which is SwingConstants.CENTER.
     */
    @Override
    public void setMessage(final String text, final int horizontalAlignment) {

        messageLabel.setHorizontalAlignment(horizontalAlignment);

        messageLabel.setText(text);
    }

    @Override
    public void setDialogTitle(final String text) {
        titleLabel.setText(text);
    }

    @Override
    public void setResultText(final String text) {

        resultLabel.setText(text);
    }

    /**
     * Reads the radio group as a mode number. Outside debug mode modeTwoRadio gives 2,
     * modeOneRadio gives 1, and otherwise 0, which matches the numbers the radio handlers send to
     * selectMode. In debug mode it returns 1 when modeTwoRadio is selected and 0 otherwise.
     */
    @Override
    public int getSelectedMode() {

        final boolean notDebugMode = isNotDebugMode();

        int selected = modeTwoRadio.isSelected() ? 1 : 0;

        if (notDebugMode) {
            if (selected != 0) {
                return 2;
            }

            selected = modeOneRadio.isSelected() ? 1 : 0;

            if (selected != 0) {
                return 1;
            }

            selected = 0;
        }

        return selected;
    }

    /**
     * Outside debug mode this is the inverse of getSelectedMode: 2 selects modeTwoRadio, 1 selects
     * modeOneRadio, and any other value, including 0 or out-of-range numbers, selects
     * modeZeroRadio. In debug mode the value 2 selects modeOneRadio and then control continues to
     * select modeZeroRadio, while any other value selects only modeZeroRadio.
     */
    @Override
    public void setSelectedMode(final int n) {

        final boolean debugMode = isDebugMode();

        int expected = 2;

        if (!debugMode) {
            if (n == 2) {
                modeTwoRadio.setSelected(true);

                return;
            }

            expected = 1;
        }

        if (n == expected) {
            modeOneRadio.setSelected(true);

            if (!debugMode) {
                return;
            }
        }

        modeZeroRadio.setSelected(true);
    }

    @Override
    public void setModeOneEnabled(final boolean enabled) {
        modeOneRadio.setEnabled(enabled);
    }

    /**
     * Replaces the preview box content with a new signing OperationPanel and sets the title label.
     * The new panel becomes dialogHelper, which clearIcon, prepare and the bold/plain methods
     * later read.
     */
    @Override
    public void showSignPreview(final boolean b, final boolean b2, final String title,
            final String title2) {

        dialogHelper = new OperationPanel(OperationType.SIGN, b, false, false);

        previewPanel.removeAll();

        previewPanel.repaint();

        // A 1x1 GridLayout makes the single OperationPanel fill the preview box; the layout is set
        // again on each call.
        previewPanel.setLayout(new GridLayout(1, 1));

        previewPanel.add(dialogHelper);

        setDialogTitle(title);

        dialogHelper.repaint();

        previewPanel.repaint();
    }

    /**
     * Same as the signing preview but builds a verification panel from three of the flags; it
     * repaints only the container, not the new panel.
     */
    @Override
    public void showVerifyPreview(final boolean b, final boolean b2, final String title,
            final boolean b3, final boolean b4, final String title2) {

        dialogHelper = new OperationPanel(OperationType.VERIFY, b, b3, b4);

        previewPanel.removeAll();

        previewPanel.setLayout(new GridLayout(1, 1));

        previewPanel.add(dialogHelper);

        setDialogTitle(title);

        previewPanel.repaint();
    }

    /**
     * Same pattern with the OperationPanel constructor that takes an index, here
     * OperationPanel.verifyIndex.
     */
    @Override
    public void showEmptyPreview(final boolean b, final String title,
            final String title2) {

        dialogHelper = new OperationPanel(OperationPanel.verifyIndex);

        previewPanel.removeAll();

        previewPanel.repaint();

        previewPanel.setLayout(new GridLayout(1, 1));

        previewPanel.add(dialogHelper);

        setDialogTitle(title);

        dialogHelper.repaint();

        previewPanel.repaint();
    }

    /**
     * Text shown above the progress bar on tab 1.
     */
    public void setPendingMessage(final String text) {
        progressLabel.setText(text);
    }

    /**
     * Returns the controls to their starting state: both action buttons disabled, mode one enabled
     * and selected, message and title cleared, and the preview box emptied. dialogHelper is not
     * cleared here, so clearIcon and prepare still reach the last preview panel.
     */
    @Override
    public void reset() {

        setSecondaryButtonEnabled(false);

        setSubmitEnabled(false);

        setModeOneEnabled(true);

        setSelectedMode(1);

        setMessage("", 0);

        previewPanel.removeAll();

        setDialogTitle("");
    }

    /**
     * Prints a fixed text to standard output, then updateUI makes the tree re-read its UI delegate
     * and lay out its rows again.
     */
    @Override
    public void refreshTree() {

        System.out.println(STRINGS[0]);

        tree.updateUI();
    }

    /**
     * Outside debug mode a non-null selection object first clears the content area; the tree then
     * scrolls the path into view and the horizontal scroll resets to 0, so the left end of deep
     * nodes stays visible. In both modes a non-null selection object must be a JLabel, since it is
     * cast and darkened, and the cast throws otherwise.
     */
    @Override
    public void selectPath(final TreePath selectionPath, final Object o) {
        final boolean debugMode = isDebugMode();

        if (!debugMode) {
            if (o != null) {

                contentPanel.removeAll();

                contentPanel.updateUI();
            }

            tree.scrollPathToVisible(selectionPath);

            treeScrollPane.getHorizontalScrollBar().setValue(0);

            treeScrollPane.repaint();
        }

        if (o != null) {
            darkenBackground((JLabel) o);
        }

        tree.repaint();
    }

    /**
     * Outside debug mode the content area is always emptied; a null panel leaves it empty, and any
     * other panel is added and the area refreshed. In debug mode the area is emptied and updateUI
     * is called on the given panel without adding it.
     */
    @Override
    public void showPanel(final JPanel jPanel) {
        final boolean notDebugMode = isNotDebugMode();

        contentPanel.removeAll();

        JPanel panelToUpdate = jPanel;

        if (notDebugMode) {

            if (jPanel == null) {
                return;
            }

            contentPanel.add(jPanel);

            panelToUpdate = contentPanel;
        }
        panelToUpdate.updateUI();
    }

    @Override
    public void selectNodes(final TreeNode[] array) {
        // Expansion is deferred to the event dispatch thread through ExpandPathTask with the given
        // node array.
        SwingUtilities.invokeLater(new ExpandPathTask(this, array));
    }

    /**
     * mapKeyUsage turns the page number into an index, with -1 meaning no page; outside debug mode
     * a valid index is passed to SignatureDetailsUpdater on the event dispatch thread, and in
     * debug mode nothing is scheduled.
     */
    @Override
    public void selectPage(final int n) {
        final boolean notDebugMode = isNotDebugMode();

        final int d = mapKeyUsage(n);

        if (notDebugMode) {

            if (d == -1) {
                return;
            }

            SwingUtilities.invokeLater(new SignatureDetailsUpdater(this, d));
        }
    }

    /**
     * Same mapping and -1 check as selectPage, but a valid index goes to IconLabelUpdater; nothing
     * runs in debug mode.
     */
    @Override
    public void selectTab(final int n) {
        final boolean debugMode = isDebugMode();

        final int d = mapKeyUsage(n);

        if (!debugMode) {

            if (d == -1) {
                return;
            }

            SwingUtilities.invokeLater(new IconLabelUpdater(this, d));
        }
    }

    /**
     * Works on the first button of the current dialogHelper; a show*Preview call must have set
     * dialogHelper and its panel must have at least one button, or this fails.
     */
    @Override
    public void clearIcon() {
        dialogHelper.getButtons()[0].getIconLabel().setIcon(null);
    }

    @Override
    public void boldSelectedLabel() {
        setBoldFont(dialogHelper.getButtons()[0].getTextLabel());
    }

    @Override
    public void plainSelectedLabel() {
        setPlainFont(dialogHelper.getButtons()[0].getTextLabel());
    }

    /**
     * deriveFont changes only the style and keeps the face and size; the text is set again and
     * revalidate is called so the layout measures the label with the new font.
     */
    public void setPlainFont(final JLabel label) {

        label.setFont(label.getFont().deriveFont(Font.PLAIN));

        label.setText(label.getText());

        label.revalidate();
    }

    /**
     * Bold counterpart of setPlainFont, used by boldSelectedLabel on the first operation button.
     */
    private void setBoldFont(final JLabel label) {

        label.setFont(label.getFont().deriveFont(Font.BOLD));

        label.setText(label.getText());

        label.revalidate();
    }

    /**
     * Outside debug mode each channel drops by 55 and is clamped at 0: white (255,255,255) becomes
     * (200,200,200) and (30,100,60) becomes (0,45,5). The change is relative to the current
     * background, so each call darkens the same label further. In debug mode all three channels
     * take the red value minus 55, without the clamp.
     */
    private void darkenBackground(final JLabel label) {
        final boolean debugMode = isDebugMode();

        final int n = 55;

        int red = label.getBackground().getRed() - n;

        int green = red;

        if (!debugMode) {
            if (red < 0) {
                red = 0;
            }

            green = label.getBackground().getGreen() - n;
        }

        int blue = green;

        if (!debugMode) {
            if (green < 0) {
                green = 0;
            }

            blue = label.getBackground().getBlue() - n;

            if (blue < 0) {
                blue = 0;
            }
        }

        label.setBackground(new Color(red, green, blue));
    }

    /**
     * Installs a new ExtBasicTabbedPaneUI on every call, then fills the certificate panels.
     * Outside debug mode a non-null certificate shows its description, and its type icon when
     * CertificateDisplay has one; if no icon is found, the label keeps its earlier text. A null
     * certificate, or debug mode, hides the panel. It always rebuilds the result text from a
     * localized message between two fixed texts.
     */
    @Override
    public void refresh() {
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());

        final boolean debugMode = isDebugMode();

        if (!debugMode && signingCert != null) {

            signerInfoLabel.setText(CertificateDisplay.getCertificateDescription(signingCert));

            final Icon certificateIcon = CertificateDisplay.getCertificateIcon(signingCert
                    .getCertificateType());

            if (certificateIcon != null) {

                signerIconLabel.setText("");

                signerIconLabel.setIcon(certificateIcon);
            }

            signerPanel.setVisible(true);

        } else {

            signerPanel.setVisible(false);
        }

        if (!debugMode && encryptionCert != null) {

            issuerInfoLabel.setText(CertificateDisplay.getCertificateDescription(encryptionCert));

            final Icon certificateIcon2 = CertificateDisplay.getCertificateIcon(encryptionCert
                    .getCertificateType());

            if (certificateIcon2 != null) {

                issuerIconLabel.setText("");

                issuerIconLabel.setIcon(certificateIcon2);
            }

            issuerPanel.setVisible(true);

        } else {

            issuerPanel.setVisible(false);
        }

        setResultText(SignatureDialog2.STRINGS[21] + MessageManager.getMessage(SignatureDialog2.STRINGS[14]) + SignatureDialog2.STRINGS[4]);
    }

    /**
     * Shows the result tab (index 2).
     */
    @Override
    public void close() {
        tabbedPane.setSelectedIndex(2);
    }

    /**
     * Shows the actions tab (index 0).
     */
    @Override
    public void resetView() {
        tabbedPane.setSelectedIndex(0);
    }

    /**
     * Sets the first operation button's icon from a bundled resource, then shows the progress tab
     * (index 1); like clearIcon it needs a current dialogHelper with at least one button.
     */
    @Override
    public void prepare() {
        final JLabel b = dialogHelper.getButtons()[0].getIconLabel();

        b.setIcon(new ImageIcon(ResourceLoader.readResource(STRINGS[34])));

        tabbedPane.setSelectedIndex(1);
    }

    @Override
    public void setBusy(final boolean busy) {
    }

    @Override
    public void clearStatus() {
    }

    @Override
    public void showList(final String title, final List<String> list, final String title2) {
    }

    @Override
    public void showListAlternate(final String title, final List<String> list, final String title2) {
    }

    @Override
    public void setUnused(final boolean enabled) {
    }

    /**
     * Package-visible static bridges: each one calls the matching private handler on the given
     * dialog, so the separate listener objects can reach handlers that are private to this class.
     */
    static void handleModeOne(final SignatureDialog2 dialog, final ActionEvent event) {
        dialog.onModeOne(event);
    }

    static void handleModeTwo(final SignatureDialog2 dialog, final ActionEvent event) {
        dialog.onModeTwo(event);
    }

    static void handleModeZero(final SignatureDialog2 dialog, final ActionEvent event) {
        dialog.onModeZero(event);
    }

    static void handleRefreshRequest(final SignatureDialog2 dialog, final ActionEvent event) {
        dialog.onRefreshRequest(event);
    }

    static void handleOpenDocument(final SignatureDialog2 dialog, final ActionEvent event) {
        dialog.onOpenDocument(event);
    }

    static void handleIssuerClicked(final SignatureDialog2 dialog, final MouseEvent event) {
        dialog.onIssuerClicked(event);
    }

    static void handleSignerClicked(final SignatureDialog2 dialog, final MouseEvent event) {
        dialog.onSignerClicked(event);
    }

    static void handleFinish(final SignatureDialog2 dialog, final ActionEvent event) {
        dialog.onFinish(event);
    }

    static void handleSubmit(final SignatureDialog2 dialog, final ActionEvent event) {
        dialog.onSubmit(event);
    }

    static void handleSecondaryAction(final SignatureDialog2 dialog, final ActionEvent event) {
        dialog.onSecondaryAction(event);
    }

    static void handleCancel(final SignatureDialog2 dialog, final ActionEvent event) {
        dialog.onCancel(event);
    }

}

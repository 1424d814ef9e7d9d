/*
 * Lays out a modal Swing dialog with a logo column, a tree with a details card, signing and
 * verifying certificate panels, a preview area with three option radios, and a bottom tab pane
 * that only code can switch. The superclass view callbacks are implemented by writing straight
 * into these widgets. Button and certificate-icon clicks reach private handlers through static
 * forward methods, and most handlers pass an action to DialogController. Many branches depend on
 * whether getFlags() returns null. The labels field must be set by showDialog, showDialogFull or
 * showMessage before any method that reads its first button.
 */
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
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
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.config.options.OptionSettings;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.request.OptionsPanel;
import pl.com.galmelix.crypto.library.gui.resources.IconLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;
import pl.com.galmelix.digitalsignature.util.CertificateHtml;
import pl.com.galmelix.digitalsignature.util.archive.ViewerPanel;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SignatureDialog3 extends AbstractKeyCertDialog {

    private static final long serialVersionUID = -3978440681632819329L;

    /**
     * Result-tab buttons: setOptionVisible changes only whether secondaryButton is enabled, and
     * setMessage replaces the caption of primaryButton.
     */
    private JButton secondaryButton;
    private JButton primaryButton;
    private JButton nextButton;
    private JButton printButton;
    private JPanel buttonPanel;
    private JButton saveButton;
    private JButton openButton;
    /**
     * isSigned reads this box and isKeyLoaded reads the first one, so their checked state is what
     * callers get back.
     */
    private JCheckBox secondOptionCheckBox;
    private JCheckBox firstOptionCheckBox;
    private JLabel messageLabel;
    private JPanel hintTab;
    private JPanel optionsBar;
    private JPanel signTab;
    private JPanel messagePanel;
    private JPanel progressTab;
    private JPanel resultTab;
    /**
     * When getFlags() is non-null, getCount and setSelectedIndex map secondRadio to 2,
     * defaultRadio to 1 and thirdRadio to 0.
     */
    private JRadioButton secondRadio;
    private JRadioButton thirdRadio;
    private JRadioButton defaultRadio;
    private JScrollPane resultScrollPane;
    private JLabel statusLabel;
    private JLabel detailsTitle;
    private JLabel logoLabel;
    private JLabel signingCertLabel;
    private JLabel signingCertIcon;
    private JLabel contentLabel;
    private JLabel verifyingCertLabel;
    private JLabel verifyingCertIcon;
    private JLabel hintLabel;
    private JPanel leftPanel;
    /**
     * Uses a 1x1 GridLayout, so the single panel that addPanel puts here fills the whole bevelled
     * area.
     */
    private JPanel previewPanel;
    private JPanel detailsPanel;
    private JPanel logoPanel;
    private JPanel mainPanel;
    private JPanel signingCertPanel;
    /**
     * Starts empty. Each show method replaces its only child with a fresh OptionsPanel and stores
     * that panel in labels.
     */
    private JPanel cardPanel;
    private JPanel verifyingCertPanel;
    private JPanel treePanel;
    private JPanel optionsPanel;
    private JProgressBar progressBar;
    private ButtonGroup radioGroup;
    private JPanel rightPanel;
    /**
     * Tabs are added in a fixed order: signTab is 0, progressTab 1, resultTab 2 and hintTab 3.
     * clearView, onFinish and closeWindow select tabs by these indices.
     */
    private JTabbedPane tabs;
    private JScrollPane treeScrollPane;

    /**
     * Builds the widgets first, because the cursor, key-binding and size steps below use them. The
     * fixed size then replaces the size pack() chose, and centering must come after setSize
     * because it reads getSize().
     */
    public SignatureDialog3() {
        initComponents4();

        // Both icons get mouse listeners in initComponents4, so the hand cursor marks them as
        // clickable.
        signingCertIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        verifyingCertIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JRootPane rootPane = getRootPane();
        // The WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map lets F1 fire while any child of the dialog
        // has focus. Swing finds the action by using the input map's value as the key into the
        // action map.
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), messageKeys[10]);
        rootPane.getActionMap().put(messageKeys[19], new HelpKeyAction(this));

        // On a modal dialog, setVisible(true) blocks the caller until the dialog is hidden.
        setModal(true);
        setResizable(true);
        setSize(900, 745);
        // Disables secondaryButton at start-up; later calls to setOptionVisible enable it again.
        setOptionVisible(false);

        Dimension dialogSize = this.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();

        // Example: on a 1920x1080 screen with a 900x745 dialog, x = (int)(960 - 450) = 510 and y =
        // (int)(540 - 372.5) = 167, since the cast truncates. On a screen smaller than the dialog,
        // both values go negative.
        int x = (int) (screenSize.getWidth() / 2 - dialogSize.getSize().getWidth() / 2);
        int y = (int) (screenSize.getHeight() / 2 - dialogSize.getSize().getHeight() / 2);

        setLocation(x, y);
    }

    /**
     * Creates every widget and nests the GroupLayouts. The logo sits on the left; to its right,
     * leftPanel (tree over a fixed details box) sits beside rightPanel (two certificate panels
     * over the options panel). mainPanel, holding the tabs above the checkbox bar, runs underneath
     * both. Ends with pack().
     */
    private void initComponents4() {
        radioGroup = new ButtonGroup();
        logoPanel = new JPanel();
        logoLabel = new JLabel();
        leftPanel = new JPanel();
        treePanel = new JPanel();
        treeScrollPane = new JScrollPane();
        detailsPanel = new JPanel();
        cardPanel = new JPanel();
        detailsTitle = new JLabel();
        rightPanel = new JPanel();
        optionsPanel = new JPanel();
        defaultRadio = new JRadioButton();
        secondRadio = new JRadioButton();
        thirdRadio = new JRadioButton();
        previewPanel = new JPanel();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        printButton = new JButton();
        verifyingCertPanel = new JPanel();
        verifyingCertLabel = new JLabel();
        verifyingCertIcon = new JLabel();
        signingCertPanel = new JPanel();
        signingCertLabel = new JLabel();
        signingCertIcon = new JLabel();
        mainPanel = new JPanel();
        tabs = new JTabbedPane();
        signTab = new JPanel();
        nextButton = new JButton();
        openButton = new JButton();
        messagePanel = new JPanel();
        // Read once during construction. Through its alias asd, this decides near the end of the
        // method whether the checkbox enabled states are inverted.
        int[] notValid = getFlags();
        messageLabel = new JLabel();
        progressTab = new JPanel();
        statusLabel = new JLabel();
        progressBar = new JProgressBar();
        resultTab = new JPanel();
        resultScrollPane = new JScrollPane();
        contentLabel = new JLabel();
        primaryButton = new JButton();
        secondaryButton = new JButton();
        hintTab = new JPanel();
        hintLabel = new JLabel();
        optionsBar = new JPanel();
        firstOptionCheckBox = new JCheckBox();
        secondOptionCheckBox = new JCheckBox();

        // Swing takes no default action on a close request, so the title-bar close button neither
        // hides nor disposes the dialog by itself.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        logoPanel.setBackground(new Color(255, 255, 255));

        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // getResource without a leading slash resolves the path in messageKeys[22] relative to
        // this class's package on the class path.
        logoLabel.setIcon(new ImageIcon(getClass().getResource(messageKeys[22]))); // NOI18N

        GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        logoPanelLayout.setHorizontalGroup(
                logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(logoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The logo label stretches to fill the column; its preferred height is 662.
        logoPanelLayout.setVerticalGroup(
                logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(logoLabel, GroupLayout.DEFAULT_SIZE, 662, Short.MAX_VALUE)
        );

        // All titled borders here use an 11-point plain font whose family name comes from the
        // table, with black text.
        treePanel.setBorder(BorderFactory.createTitledBorder(null, messageKeys[21], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(messageKeys[15], Font.PLAIN, 11), new Color(0, 0, 0))); // NOI18N // NOI18N

        // tree is inherited; the 4-pixel empty border pads it inside the scroll pane's viewport.
        tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        treeScrollPane.setViewportView(tree);

        GroupLayout treePanelLayout = new GroupLayout(treePanel);
        treePanel.setLayout(treePanelLayout);
        treePanelLayout.setHorizontalGroup(
                treePanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(treeScrollPane, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE)
        );
        treePanelLayout.setVerticalGroup(
                treePanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(treeScrollPane, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
        );

        // Minimum, preferred and maximum sizes are all 245x190, so the layouts never resize the
        // details box. Spare height in leftPanel goes to the tree instead.
        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, messageKeys[30], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(messageKeys[16], Font.PLAIN, 11), new Color(0, 0, 0))); // NOI18N // NOI18N
        detailsPanel.setMaximumSize(new Dimension(245, 190));
        detailsPanel.setMinimumSize(new Dimension(245, 190));
        detailsPanel.setPreferredSize(new Dimension(245, 190));

        int[] asd = notValid;

        // The empty layout only reserves 229x154 until a show method swaps in a GridLayout and an
        // OptionsPanel.
        GroupLayout cardPanelLayout = new GroupLayout(cardPanel);
        cardPanel.setLayout(cardPanelLayout);
        cardPanelLayout.setHorizontalGroup(
                cardPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 229, Short.MAX_VALUE)
        );
        cardPanelLayout.setVerticalGroup(
                cardPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(0, 154, Short.MAX_VALUE)
        );

        GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
        detailsPanel.setLayout(detailsPanelLayout);
        detailsPanelLayout.setHorizontalGroup(
                detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(cardPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(detailsTitle, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE)
        );
        detailsPanelLayout.setVerticalGroup(
                detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(detailsPanelLayout.createSequentialGroup()
                                .add(detailsTitle)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(cardPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout leftPanelLayout = new GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        leftPanelLayout.setHorizontalGroup(
                leftPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(detailsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(treePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        // The tree panel may grow without limit while the details panel keeps its preferred
        // height, so the details box stays pinned at the bottom.
        leftPanelLayout.setVerticalGroup(
                leftPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, leftPanelLayout.createSequentialGroup()
                                .add(treePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(detailsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, messageKeys[0], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(messageKeys[16], Font.PLAIN, 11), new Color(0, 0, 0))); // NOI18N // NOI18N
        optionsPanel.setPreferredSize(new Dimension(435, 173));

        // All three radios share radioGroup, so selecting one clears the others. defaultRadio
        // starts as the selected one.
        radioGroup.add(defaultRadio);
        defaultRadio.setSelected(true);
        defaultRadio.setText(messageKeys[20]); // NOI18N
        defaultRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        defaultRadio.setMargin(new Insets(0, 0, 0, 0));
        // Each listener is given the dialog so that it can call back into it.
        defaultRadio.addActionListener(new DefaultRadioListener(this));

        radioGroup.add(secondRadio);
        secondRadio.setText(messageKeys[23]); // NOI18N
        secondRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        secondRadio.setMargin(new Insets(0, 0, 0, 0));
        secondRadio.addActionListener(new SecondRadioListener(this));

        radioGroup.add(thirdRadio);
        thirdRadio.setText(messageKeys[25]); // NOI18N
        thirdRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        thirdRadio.setMargin(new Insets(0, 0, 0, 0));
        thirdRadio.addActionListener(new ThirdRadioListener(this));

        previewPanel.setLayout(new GridLayout(1, 1));
        previewPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        saveButton.setText(messageKeys[7]); // NOI18N
        // Minimum, preferred and maximum are all 121x23, so the flow layout keeps the save button
        // at that size.
        saveButton.setMaximumSize(new Dimension(121, 23));
        saveButton.setMinimumSize(new Dimension(121, 23));
        saveButton.setPreferredSize(new Dimension(121, 23));
        saveButton.addActionListener(new SaveActionListener(this));
        buttonPanel.add(saveButton);

        printButton.setText(messageKeys[18]); // NOI18N
        printButton.addActionListener(new PrintActionListener(this));
        buttonPanel.add(printButton);

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        // The radios sit in one row, separated by fixed gaps of 14 and 35 pixels. The trailing
        // container gap (at least 287) takes any extra width, so the radios stay left-aligned.
        optionsPanelLayout.setHorizontalGroup(
                optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(optionsPanelLayout.createSequentialGroup()
                                .add(defaultRadio)
                                .add(14, 14, 14)
                                .add(secondRadio)
                                .add(35, 35, 35)
                                .add(thirdRadio)
                                .addContainerGap(287, Short.MAX_VALUE))
                        .add(buttonPanel, GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE)
                        .add(previewPanel, GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE)
        );
        // Vertical order is the radio row, then the preview, which takes the free height
        // (preferred 137), then the button row at its preferred height.
        optionsPanelLayout.setVerticalGroup(
                optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(optionsPanelLayout.createSequentialGroup()
                                .add(optionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(defaultRadio)
                                        .add(secondRadio)
                                        .add(thirdRadio))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(previewPanel, GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        verifyingCertPanel.setBorder(BorderFactory.createTitledBorder(null, messageKeys[13], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(messageKeys[16], Font.PLAIN, 11), new Color(0, 0, 0))); // NOI18N // NOI18N

        verifyingCertLabel.setText(messageKeys[6]);

        // The icon label starts out showing text. initView replaces that text with a certificate
        // icon when one is found.
        verifyingCertIcon.setText(messageKeys[34]); // NOI18N
        verifyingCertIcon.addMouseListener(new VerifyCertMouseListener(this));

        GroupLayout verifyingCertPanelLayout = new GroupLayout(verifyingCertPanel);
        verifyingCertPanel.setLayout(verifyingCertPanelLayout);
        verifyingCertPanelLayout.setHorizontalGroup(
                verifyingCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, verifyingCertPanelLayout.createSequentialGroup()
                                .add(verifyingCertLabel, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(verifyingCertIcon))
        );
        // The 44-pixel minimum gap pushes the 31-pixel icon to the bottom right, while the label
        // fills the full 75-pixel height.
        verifyingCertPanelLayout.setVerticalGroup(
                verifyingCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(verifyingCertLabel, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                        .add(GroupLayout.TRAILING, verifyingCertPanelLayout.createSequentialGroup()
                                .addContainerGap(44, Short.MAX_VALUE)
                                .add(verifyingCertIcon, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
        );

        // The signing panel's border text is dark grey (51,51,51); the other titled borders use
        // black.
        signingCertPanel.setBorder(BorderFactory.createTitledBorder(null, messageKeys[29], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(messageKeys[16], Font.PLAIN, 11), new Color(51, 51, 51))); // NOI18N // NOI18N

        signingCertLabel.setText(messageKeys[34]); // NOI18N

        signingCertIcon.setText(messageKeys[8]); // NOI18N
        signingCertIcon.addMouseListener(new SignCertMouseListener(this));

        GroupLayout signingCertPanelLayout = new GroupLayout(signingCertPanel);
        signingCertPanel.setLayout(signingCertPanelLayout);
        signingCertPanelLayout.setHorizontalGroup(
                signingCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, signingCertPanelLayout.createSequentialGroup()
                                .add(signingCertLabel, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(signingCertIcon))
        );
        signingCertPanelLayout.setVerticalGroup(
                signingCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, signingCertPanelLayout.createSequentialGroup()
                                .addContainerGap(41, Short.MAX_VALUE)
                                .add(signingCertIcon, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
                        .add(signingCertLabel, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        GroupLayout rightPanelLayout = new GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(
                rightPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, optionsPanel, GroupLayout.DEFAULT_SIZE, 563, Short.MAX_VALUE)
                        .add(verifyingCertPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(signingCertPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Top to bottom the panels are signing, verifying, then options. Only the options panel
        // grows, from its 227-pixel preferred height.
        rightPanelLayout.setVerticalGroup(
                rightPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(rightPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(signingCertPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(verifyingCertPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(optionsPanel, GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE))
        );

        mainPanel.setBorder(BorderFactory.createTitledBorder(null, messageKeys[4], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(messageKeys[16], Font.PLAIN, 11), new Color(0, 0, 0))); // NOI18N // NOI18N

        // A disabled JTabbedPane ignores tab clicks, so the visible tab changes only through
        // setSelectedIndex calls in this class.
        tabs.setTabPlacement(JTabbedPane.LEFT);
        tabs.setEnabled(false);

        nextButton.setText(messageKeys[26]); // NOI18N
        nextButton.setMaximumSize(new Dimension(90, 23));
        nextButton.setMinimumSize(new Dimension(90, 23));
        nextButton.setPreferredSize(new Dimension(90, 23));
        nextButton.addActionListener(new NextActionListener(this));

        openButton.setText(messageKeys[2]); // NOI18N
        openButton.setMaximumSize(new Dimension(90, 23));
        openButton.setMinimumSize(new Dimension(90, 23));
        // Disabled at start; setDeleteEnabled turns it on and off, and showError replaces its
        // caption.
        openButton.setEnabled(false);
        openButton.setPreferredSize(new Dimension(90, 23));
        openButton.addActionListener(new OpenActionListener(this));

        messagePanel.setBackground(new Color(255, 255, 255));
        // An empty-titled border gives the white message area a plain frame.
        messagePanel.setBorder(BorderFactory.createTitledBorder("")); // NOI18N

        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(messageKeys[32]); // NOI18N

        GroupLayout messagePanelLayout = new GroupLayout(messagePanel);
        messagePanel.setLayout(messagePanelLayout);
        messagePanelLayout.setHorizontalGroup(
                messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(messageLabel, GroupLayout.DEFAULT_SIZE, 751, Short.MAX_VALUE)
        );
        messagePanelLayout.setVerticalGroup(
                messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(messageLabel, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
        );

        GroupLayout signTabLayout = new GroupLayout(signTab);
        signTab.setLayout(signTabLayout);
        // The message panel spans the full width, and the open and next buttons sit right-aligned
        // in a row beneath it.
        signTabLayout.setHorizontalGroup(
                signTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, signTabLayout.createSequentialGroup()
                                .add(signTabLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(signTabLayout.createSequentialGroup()
                                                .add(openButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );
        signTabLayout.setVerticalGroup(
                signTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, signTabLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(signTabLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(openButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );

        // Tab 0. Titles are empty strings because the pane is driven by code and not by the user.
        tabs.addTab("", signTab); // NOI18N

        statusLabel.setForeground(new Color(0, 0, 102));
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setVerticalAlignment(SwingConstants.TOP);

        // In indeterminate mode the bar animates continuously without a value, which suits work of
        // unknown length.
        progressBar.setIndeterminate(true);

        GroupLayout progressTabLayout = new GroupLayout(progressTab);
        progressTab.setLayout(progressTabLayout);
        progressTabLayout.setHorizontalGroup(
                progressTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, progressTabLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(progressTabLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(GroupLayout.LEADING, statusLabel, GroupLayout.DEFAULT_SIZE, 757, Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING, progressBar, GroupLayout.DEFAULT_SIZE, 757, Short.MAX_VALUE))
                                .addContainerGap())
        );
        progressTabLayout.setVerticalGroup(
                progressTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, progressTabLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(statusLabel, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        tabs.addTab("", progressTab); // NOI18N

        // The label must be opaque for its white background to paint. Placing it in a scroll pane
        // lets long status text set by setStatus scroll.
        contentLabel.setBackground(new Color(255, 255, 255));
        contentLabel.setHorizontalAlignment(SwingConstants.LEFT);
        contentLabel.setText(messageKeys[1]); // NOI18N
        contentLabel.setOpaque(true);
        resultScrollPane.setViewportView(contentLabel);

        primaryButton.setText(messageKeys[5]); // NOI18N
        primaryButton.setMaximumSize(new Dimension(81, 23));
        primaryButton.setMinimumSize(new Dimension(81, 23));
        primaryButton.setPreferredSize(new Dimension(81, 23));
        primaryButton.addActionListener(new PrimaryActionListener(this));

        secondaryButton.setText(messageKeys[28]); // NOI18N
        secondaryButton.addActionListener(new SecondaryActionListener(this));

        GroupLayout resultsTabLayout = new GroupLayout(resultTab);
        resultTab.setLayout(resultsTabLayout);
        // Because the layout adds primaryButton with PREFERRED_SIZE as minimum and maximum and 75
        // as preferred, it is held at 75 pixels wide whatever size was set on the button.
        resultsTabLayout.setHorizontalGroup(
                resultsTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(resultsTabLayout.createSequentialGroup()
                                .add(resultsTabLayout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(GroupLayout.LEADING, resultScrollPane, GroupLayout.DEFAULT_SIZE, 767, Short.MAX_VALUE)
                                        .add(resultsTabLayout.createSequentialGroup()
                                                .add(secondaryButton)
                                                .add(22, 22, 22)
                                                .add(primaryButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );
        resultsTabLayout.setVerticalGroup(
                resultsTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, resultsTabLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(resultScrollPane, GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(resultsTabLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(secondaryButton)
                                        .add(primaryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );

        // Tab 2, which closeWindow selects.
        tabs.addTab("", resultTab); // NOI18N

        hintLabel.setBackground(new Color(255, 255, 255));
        hintLabel.setHorizontalAlignment(SwingConstants.LEFT);
        hintLabel.setText(messageKeys[34]); // NOI18N

        GroupLayout hintsTabLayout = new GroupLayout(hintTab);
        hintTab.setLayout(hintsTabLayout);
        hintsTabLayout.setHorizontalGroup(
                hintsTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(hintLabel, GroupLayout.DEFAULT_SIZE, 777, Short.MAX_VALUE)
        );
        hintsTabLayout.setVerticalGroup(
                hintsTabLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(hintLabel, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE)
        );

        // Tab 3. Only its initial label text is set in this class.
        tabs.addTab("", hintTab); // NOI18N

        // The initial state comes from OptionSettings. When getFlags() is non-null, the box is
        // editable exactly when the setting is not locked: locked true gives enabled false.
        firstOptionCheckBox.setSelected(OptionSettings.isFirstOptionSelected());
        boolean firstEditable = OptionSettings.isFirstOptionLocked();
        if (asd != null) {
            firstEditable = !firstEditable;
        }
        firstOptionCheckBox.setEnabled(firstEditable);
        firstOptionCheckBox.setText(messageKeys[12]); // NOI18N
        firstOptionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        firstOptionCheckBox.setMargin(new Insets(0, 0, 0, 0));

        // Same rule as the first checkbox, using the second option's selected and locked settings.
        secondOptionCheckBox.setSelected(OptionSettings.isSecondOptionSelected());
        boolean secondEditable = OptionSettings.isSecondOptionLocked();
        if (asd != null) {
            secondEditable = !secondEditable;
        }
        secondOptionCheckBox.setEnabled(secondEditable);
        secondOptionCheckBox.setText(messageKeys[27]); // NOI18N
        secondOptionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        secondOptionCheckBox.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout optionsBarLayout = new GroupLayout(optionsBar);
        optionsBar.setLayout(optionsBarLayout);
        // A flexible gap of at least 348 pixels pushes the two checkboxes to opposite ends of the
        // bar.
        optionsBarLayout.setHorizontalGroup(
                optionsBarLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, optionsBarLayout.createSequentialGroup()
                                .add(firstOptionCheckBox)
                                .addPreferredGap(LayoutStyle.RELATED, 348, Short.MAX_VALUE)
                                .add(secondOptionCheckBox)
                                .addContainerGap())
        );
        optionsBarLayout.setVerticalGroup(
                optionsBarLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(optionsBarLayout.createSequentialGroup()
                                .add(optionsBarLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(secondOptionCheckBox)
                                        .add(firstOptionCheckBox))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(tabs, GroupLayout.DEFAULT_SIZE, 798, Short.MAX_VALUE)
                        .add(optionsBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The tabs take the spare height (preferred 123), and the checkbox bar stays at its
        // preferred height below them.
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                                .add(tabs, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(optionsBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Horizontally, the logo keeps its preferred width and is followed by a fixed 6-pixel gap.
        // The rest of the width goes to the column holding leftPanel and rightPanel above
        // mainPanel.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .add(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(6, 6, 6)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(layout.createSequentialGroup()
                                                .add(leftPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // leftPanel starts 11 pixels lower than rightPanel. mainPanel sits below both at its
        // preferred height, and the logo spans the full height in parallel.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                        .add(layout.createSequentialGroup()
                                                .add(11, 11, 11)
                                                .add(leftPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .add(rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
                        .add(logoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // pack() sizes the dialog from the layout's preferred sizes; the constructor then
        // overrides that size with setSize.
        pack();
    }

    /**
     * When getFlags() is non-null, enforces a minimum of 790x570. Example: resizing to 700x500
     * first sets 790x500, then finds height 500 < 570 and sets 790x570. Resizing to 700x800 widens
     * to 790 and returns.
     */
    @Override
    void onComponentResized(ComponentEvent evt) {
        int[] asd = getFlags();
        int size = getWidth();
        int minimum = 790;
        if (asd != null) {
            if (size < minimum) {
                setSize(790, getHeight());
            }
            size = getHeight();
            minimum = 570;
        }

        if (size >= minimum) {
            return;
        }
        setSize(getWidth(), 570);
    }

    /**
     * invokeLater queues ConfirmRunnable on the event dispatch thread, so it runs after the
     * current event finishes. The dialog is passed as both constructor arguments.
     */
    private void onConfirm(ActionEvent evt) {
        SwingUtilities.invokeLater(new ConfirmRunnable(this, this));
    }

    /**
     * Writes the output to a file built from a system property and getOutputFileName, then starts
     * an external command on it. Any exception from these steps is reported in a message dialog.
     */
    private void openSignedFile(ActionEvent evt) {
        try {
            // No separator is inserted, so the property value named by messageKeys[17] and the
            // output name are joined exactly as they are.
            String outFileName = System.getProperties().getProperty(messageKeys[17]) + getOutputFileName();
            File dstFile = new File(outFileName);
            // writeToFile runs first, so the command below starts only if writing returned without
            // throwing.
            writeToFile(dstFile);
            String cmd = messageKeys[3] + outFileName + "";
            // Runtime.exec(String) splits the command at whitespace into separate arguments. The
            // returned Process is not waited on, so this method returns as soon as the command
            // starts.
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            // The dialog title is looked up through MessageManager, the body is the exception's
            // message, and the stack trace also goes to standard error.
            DialogFactory.createMessageDialog(this, MessageManager.getMessage(messageKeys[24]), e.getMessage()).setVisible(true);
            e.printStackTrace();
        }
    }

    /**
     * The three toolbar handlers pass the same identifier and category with action code 0 for
     * next, 1 for save and 2 for print.
     */
    private void onNextClicked(ActionEvent evt) {
        DialogController.performAction(identifier, category, 0);
    }

    private void onPrintClicked(ActionEvent evt) {
        DialogController.performAction(identifier, category, 2);
    }

    private void onSaveClicked(ActionEvent evt) {
        DialogController.performAction(identifier, category, 1);
    }

    /**
     * These handlers pass nothing from the dialog or the event to DialogController; they only
     * trigger the matching controller call.
     */
    private void onCancelClicked(ActionEvent evt) {
        DialogController.cancel();
    }

    private void onVerifyCertClicked(MouseEvent evt) {
        DialogController.showVerifyingCertificate();
    }

    private void onSignCertClicked(MouseEvent evt) {
        DialogController.showSigningCertificate();
    }

    private void onRetryClicked(ActionEvent evt) {
        DialogController.retry();
    }

    private void onCopyClicked(ActionEvent evt) {
        DialogController.copy();
    }

    private void onHelpClicked(ActionEvent evt) {
        DialogController.showHelp();
    }

    /**
     * Stand-alone launch. The constructor has already centered the dialog, and this centers it
     * again with the same formula. A ViewerPanel is attached before showing, and because the
     * dialog is modal, setVisible blocks until it is hidden.
     */
    public static void main(String args[]) {
        SignatureDialog3 dialog = new SignatureDialog3();

        dialog.setResizable(true);

        Dimension dialogSize = dialog.getSize();

        dialog.setLocation((int) (dialog.getToolkit().getScreenSize().getWidth() / 2 - dialogSize.getSize().getWidth() / 2), (int) (dialog.getToolkit().getScreenSize().getHeight() / 2 - dialogSize.getSize().getHeight() / 2));
        dialog.setSharedWindow(new ViewerPanel(false, true, dialog));
        dialog.setVisible(true);
    }

    /**
     * Changes whether secondaryButton is enabled; its visibility is left as it is.
     */
    @Override
    public void setOptionVisible(boolean visible) {
        secondaryButton.setEnabled(visible);
    }

    @Override
    public void setMessage(String label) {
        primaryButton.setText(label);
    }

    /**
     * Controls nextButton on the sign tab.
     */
    @Override
    public void setSaveEnabled(boolean enable) {
        nextButton.setEnabled(enable);
    }

    /**
     * Empty body, so calls have no visible effect.
     */
    @Override
    public void setLoadEnabled(boolean enable) {
    }

    @Override
    public void setDeleteEnabled(boolean enable) {
        openButton.setEnabled(enable);
    }

    /**
     * Shows the given text as openButton's caption.
     */
    @Override
    public void showError(String type) {
        openButton.setText(type);
    }

    @Override
    public boolean isKeyLoaded() {
        return firstOptionCheckBox.isSelected();
    }

    @Override
    public boolean isSigned() {
        return secondOptionCheckBox.isSelected();
    }

    /**
     * The second argument is used as a SwingConstants horizontal alignment (CENTER is 0, LEFT is
     * 2, RIGHT is 4). The text replaces the label's current text.
     */
    @Override
    public void addItem(String item, int left) {
        messageLabel.setHorizontalAlignment(left);
        messageLabel.setText(item);
    }

    /**
     * detailsTitle is the heading above cardPanel in the details box.
     */
    @Override
    public void setTitleText(String text) {
        detailsTitle.setText(text);
    }

    /**
     * Writes to contentLabel on the result tab (index 2); setStatus2 writes to the progress tab
     * instead.
     */
    @Override
    public void setStatus(String label) {
        contentLabel.setText(label);
    }

    /**
     * When getFlags() is non-null, returns 2 if secondRadio is selected, 1 if defaultRadio is, and
     * 0 otherwise, which means thirdRadio. This is the reverse of setSelectedIndex.
     */
    @Override
    public int getCount() {
        int[] asd = getFlags();
        int selected = secondRadio.isSelected() ? 1 : 0;
        if (asd != null) {
            if (selected != 0) {
                return 2;
            }
            selected = defaultRadio.isSelected() ? 1 : 0;
        }
        if (asd != null) {
            if (selected != 0) {
                return 1;
            }
            selected = 0;
        }
        return selected;
    }

    /**
     * When getFlags() is non-null, index 2 selects secondRadio, 1 selects defaultRadio, and any
     * other value selects thirdRadio. Example: setSelectedIndex(5) selects thirdRadio, after which
     * getCount returns 0.
     */
    @Override
    public void setSelectedIndex(int index) {
        int[] asd = getFlags();
        int expected = 2;
        if (asd != null) {
            if (index == expected) {
                secondRadio.setSelected(true);
                return;
            }
            expected = 1;
        }
        if (index == expected) {
            defaultRadio.setSelected(true);
            if (asd != null) {
                return;
            }
        }

        thirdRadio.setSelected(true);
    }

    /**
     * Only defaultRadio is affected; the other two radios keep their enabled state.
     */
    @Override
    public void setOkEnabled(boolean enableOk) {
        defaultRadio.setEnabled(enableOk);
    }

    /**
     * Clears the card, installs a 1x1 GridLayout so the new SIGN panel built from work fills it,
     * and sets the heading. The repaint after removeAll wipes the old panel's pixels before the
     * new one is added.
     */
    @Override
    public void showDialog(boolean work, boolean execute, String addition1, String addition2) {
        labels = new OptionsPanel(OperationType.SIGN, work, false, false);
        cardPanel.removeAll();
        cardPanel.repaint();
        cardPanel.setLayout(new GridLayout(1, 1));
        cardPanel.add(labels);
        setTitleText(addition1);
        labels.repaint();
        cardPanel.repaint();
    }

    /**
     * Same card swap as showDialog, but the panel is built in VERIFY mode and receives the
     * concurrency and done flags.
     */
    @Override
    public void showDialogFull(boolean work, boolean digest, String addition, boolean concurrency, boolean done, String format) {
        labels = new OptionsPanel(OperationType.VERIFY, work, concurrency, done);
        cardPanel.removeAll();
        cardPanel.setLayout(new GridLayout(1, 1));
        cardPanel.add(labels);
        setTitleText(addition);
        cardPanel.repaint();
    }

    /**
     * Same card swap, using the OptionsPanel built for MESSAGE_MODE.
     */
    @Override
    public void showMessage(boolean color, String addition1, String addition2) {
        labels = new OptionsPanel(OptionsPanel.MESSAGE_MODE);
        cardPanel.removeAll();
        cardPanel.repaint();
        cardPanel.setLayout(new GridLayout(1, 1));
        cardPanel.add(labels);
        setTitleText(addition1);
        labels.repaint();
        cardPanel.repaint();
    }

    /**
     * Writes to statusLabel above the indeterminate bar on the progress tab.
     */
    public void setStatus2(String status) {
        statusLabel.setText(status);
    }

    /**
     * Both list methods have empty bodies here, so their arguments are ignored.
     */
    @Override
    public void showList(String title, List<String> list, String status) {
    }

    @Override
    public void showListWithTitle(String title, List<String> list, String status) {
    }

    /**
     * Returns the dialog to its starting state. openButton and nextButton are disabled,
     * defaultRadio is enabled and selected through index 1, and the message is cleared with
     * alignment 0 (SwingConstants.CENTER). The card and its heading are cleared, but labels still
     * refers to the removed panel.
     */
    @Override
    public void reloadTree() {
        setDeleteEnabled(false);

        setSaveEnabled(false);
        setOkEnabled(true);
        setSelectedIndex(1);
        addItem("", 0);
        cardPanel.removeAll();
        setTitleText("");
    }

    /**
     * Prints the table entry to standard output. updateUI then reinstalls the tree's UI delegate
     * from the current look and feel, which makes it re-measure and redraw its rows.
     */
    @Override
    public void updateButtons() {
        System.out.println(messageKeys[33]);

        tree.updateUI();
    }

    /**
     * When getFlags() is non-null, clears the preview if a selection is given and scrolls the tree
     * to the path. If a selection is given it must be a JLabel; its background is darkened, and
     * the tree is then repainted.
     */
    @Override
    public void selectPath(TreePath path, Object selected) {
        int[] asd = getFlags();
        if (asd != null) {
            if (selected != null) {
                previewPanel.removeAll();
                previewPanel.updateUI();
            }

            tree.scrollPathToVisible(path);
            // scrollPathToVisible may scroll right to reach a deep node, so the horizontal bar is
            // moved back to 0 to keep the tree's left edge in view.
            treeScrollPane.getHorizontalScrollBar().setValue(0);
            treeScrollPane.repaint();
        }

        if (selected != null) {
            // The cast throws ClassCastException for anything other than a JLabel.
            lightenBackground((JLabel) selected);
        }

        tree.repaint();
    }


    /**
     * When getFlags() is non-null, the preview is emptied first. A null panel leaves it empty and
     * returns; otherwise the panel is added, fills the 1x1 grid, and the preview is refreshed.
     */
    @Override
    public void addPanel(JPanel panel) {
        int[] asd = getFlags();
        previewPanel.removeAll();

        JPanel target = panel;
        if (asd != null) {
            if (panel == null) {
                return;
            }
            previewPanel.add(panel);
            target = previewPanel;
        }
        target.updateUI();
    }

    /**
     * Clears the icon on the first button of the panel held in labels; onFinish sets an icon on
     * the same label.
     */
    @Override
    public void loadData() {
        labels.getButtons()[0].getIconLabel().setIcon(null);
    }

    /**
     * Bolds the first button's text; clearItemHighlight sets it back to plain.
     */
    @Override
    public void saveData() {
        setLabelBold(labels.getButtons()[0].getTextLabel());
    }

    @Override
    public void clearItemHighlight() {
        setLabelPlain(labels.getButtons()[0].getTextLabel());
    }

    /**
     * deriveFont keeps the family and size and changes only the style. revalidate is needed
     * because the text's width changes with its weight.
     */
    public void setLabelPlain(JLabel label) {
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
    }

    /**
     * Mirror of setLabelPlain with the bold style.
     */
    private void setLabelBold(JLabel label) {
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setText(label.getText());
        label.revalidate();
    }

    /**
     * When getFlags() is non-null, subtracts 55 from each channel and clamps at 0, which darkens
     * the label. Example: background (200,100,30) becomes (145,45,0). Repeated calls take a 255
     * channel to 0 in five steps.
     */
    private void lightenBackground(JLabel label) {
        int step = 55;
        int[] asd = getFlags();
        int red = label.getBackground().getRed() - step;
        int green = red;
        if (asd != null) {
            if (red < 0) {
                red = 0;
            }
            green = label.getBackground().getGreen() - step;
        }

        int blue = green;
        if (asd != null) {
            if (green < 0) {
                green = 0;
            }
            blue = label.getBackground().getBlue() - step;
        }

        if (asd != null) {
            if (blue < 0) {
                blue = 0;
            }
        }

        // The Color constructor throws IllegalArgumentException for channel values outside 0 to
        // 255.
        label.setBackground(new Color(red, green, blue));
    }


    /**
     * Installs the custom tab UI, fills and shows each certificate panel whose certificate info is
     * present when getFlags() is non-null, hides it otherwise, and writes a status line made of
     * two table entries around a localized message.
     */
    @Override
    public void initView() {
        int[] asd = getFlags();

        tabs.setUI(new ExtBasicTabbedPaneUI());

        if (asd != null) {
            if (certInfo != null) {
                // The label gets the certificate's tooltip text. If no icon exists for the
                // certificate type, the icon label keeps its starting text.
                signingCertLabel.setText(CertificateHtml.getCertificateTooltip(certInfo));

                javax.swing.Icon icon = CertificateHtml.getCertificateIcon(certInfo.getCertificateType());
                if (asd != null) {
                    if (icon != null) {
                        signingCertIcon.setText("");
                        signingCertIcon.setIcon(icon);
                    }
                    signingCertPanel.setVisible(true);
                }

                if (asd == null) {
                    signingCertPanel.setVisible(false);
                }
            } else {
                signingCertPanel.setVisible(false);
            }
        } else {
            signingCertPanel.setVisible(false);
        }

        if (asd != null) {
            if (otherCertInfo != null) {
                // Same steps as the signing panel, applied to otherCertInfo and the verifying
                // widgets.
                verifyingCertLabel.setText(CertificateHtml.getCertificateTooltip(otherCertInfo));

                javax.swing.Icon icon = CertificateHtml.getCertificateIcon(otherCertInfo.getCertificateType());
                if (asd != null) {
                    if (icon != null) {
                        verifyingCertIcon.setText("");
                        verifyingCertIcon.setIcon(icon);
                    }
                    verifyingCertPanel.setVisible(true);
                }

                if (asd == null) {
                    verifyingCertPanel.setVisible(false);
                }
            } else {
                verifyingCertPanel.setVisible(false);
            }
        } else {
            verifyingCertPanel.setVisible(false);
        }

        setStatus(messageKeys[14] + MessageManager.getMessage(messageKeys[11]) + messageKeys[9]);
    }

    /**
     * Switches the tabs to index 2, the result tab; the window itself stays open.
     */
    @Override
    public void closeWindow() {
        tabs.setSelectedIndex(2);
    }

    /**
     * Switches back to index 0, the sign tab.
     */
    @Override
    public void clearView() {
        tabs.setSelectedIndex(0);
    }

    @Override
    public void onFinish() {
        // Loads the image named by messageKeys[31] through IconLoader onto the first button of
        // labels, then switches to index 1, the progress tab.
        javax.swing.Icon icon = new ImageIcon(IconLoader.loadImage(messageKeys[31]));
        labels.getButtons()[0].getIconLabel().setIcon(icon);

        tabs.setSelectedIndex(1);
    }

    @Override
    public void selectNodes(TreeNode[] nodes) {
        // The selection is queued on the event dispatch thread rather than applied straight away.
        SwingUtilities.invokeLater(new SelectNodesRunnable(this, nodes));
    }

    /**
     * When getFlags() is non-null, findRow converts the item number to a tree row; -1 means no
     * row, and nothing happens. Otherwise the selection is queued on the event dispatch thread.
     */
    @Override
    public void selectItem(int i) {
        int[] asd = getFlags();
        int row = findRow(i);
        if (asd != null) {
            if (row == -1) {
                return;
            }

            SwingUtilities.invokeLater(new SelectItemRunnable(this, row));
        }

    }

    /**
     * Same row lookup and -1 rule as selectItem, with the removal also queued on the event
     * dispatch thread.
     */
    @Override
    public void removeItem(int i) {
        int[] asd = getFlags();
        int row = findRow(i);
        if (asd != null) {
            if (row == -1) {
                return;
            }

            SwingUtilities.invokeLater(new RemoveItemRunnable(this, row));
        }
    }

    /**
     * This method and the two after it have empty bodies, so calls have no visible effect.
     */
    @Override
    public void clearSelection() {
    }

    @Override
    public void setExportEnabled(boolean enabled) {
    }

    @Override
    public void setReadyFlag(boolean ready) {
    }

    /**
     * These static methods take the dialog as an argument, which lets the separate listener and
     * runnable classes in this package call its private handlers.
     */
    static void forwardConfirm(SignatureDialog3 dialog3, ActionEvent evt) {
        dialog3.onConfirm(evt);
    }

    static void forwardOpenSignedFile(SignatureDialog3 dialog3, ActionEvent evt) {
        dialog3.openSignedFile(evt);
    }

    static void forwardNextClicked(SignatureDialog3 dialog3, ActionEvent evt) {
        dialog3.onNextClicked(evt);
    }

    static void forwardPrintClicked(SignatureDialog3 dialog3, ActionEvent evt) {
        dialog3.onPrintClicked(evt);
    }

    static void forwardSaveClicked(SignatureDialog3 dialog3, ActionEvent evt) {
        dialog3.onSaveClicked(evt);
    }

    static void forwardRetryClicked(SignatureDialog3 dialog3, ActionEvent evt) {
        dialog3.onRetryClicked(evt);
    }

    static void forwardCopyClicked(SignatureDialog3 dialog3, ActionEvent evt) {
        dialog3.onCopyClicked(evt);
    }

    static void forwardHelpClicked(SignatureDialog3 dialog3, ActionEvent evt) {
        dialog3.onHelpClicked(evt);
    }

    static void forwardVerifyCertClicked(SignatureDialog3 dialog3, MouseEvent evt) {
        dialog3.onVerifyCertClicked(evt);
    }

    static void forwardSignCertClicked(SignatureDialog3 dialog3, MouseEvent evt) {
        dialog3.onSignCertClicked(evt);
    }

    static void forwardCancelClicked(SignatureDialog3 dialog3, ActionEvent evt) {
        dialog3.onCancelClicked(evt);
    }

    /**
     * Holds 35 entries, filled once during class initialization. Code throughout the class reads
     * them by fixed index, so the order must stay the same.
     */
    private static final String[] messageKeys;

    // Decodes the obfuscated string table: chunks are XOR-ed with a key and a 7-value mask.
    static {
        // Every chunk read is stored at the next slot, so the input must hold no more than 35
        // chunks or the store throws ArrayIndexOutOfBoundsException.
        String[] strings = new String[35];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        // The first chunk's length is given here. Each later chunk's length is the character just
        // before that chunk.
        char chunkLength = '\u0011';
        int position = -1;
        decoding:
        while (true) {
            // Each pass of the outer loop uses key 44. position++ steps over the length character,
            // or moves from -1 to 0 on the first pass.
            int key = 44;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            // mode -1 marks chunks from the first source string; the inner loop sets it to 0 for
            // the second source.
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charIndex = 0;
                do {
                    char current = chars[charIndex];
                    int mask;
                    // The mask cycles every seven characters and is XORed with the key. Example:
                    // at index 3, key 44 gives 44 ^ 46 = 2 and key 80 gives 80 ^ 46 = 126.
                    switch (charIndex % 7) {
                        case 0:
                            mask = 119;
                            break;
                        case 1:
                            mask = 55;
                            break;
                        case 2:
                            mask = 99;
                            break;
                        case 3:
                            mask = 46;
                            break;
                        case 4:
                            mask = 6;
                            break;
                        case 5:
                            mask = 53;
                            break;
                        default:
                            mask = 10;
                            break;
                    }
                    chars[charIndex] = (char) (current ^ (key ^ mask));
                    charIndex++;
                } while (charIndex < chars.length);
                // intern returns the pooled copy, so equal entries share a single instance.
                String decoded = new String(chars).intern();
                switch (mode) {
                    case 0:
                        strings[index++] = decoded;
                        // Moves past the chunk. If input remains, reads the next length and leaves
                        // the switch, so the inner loop continues with key 80.
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        // The second source is used up, so the filled array is published and both
                        // loops end.
                        messageKeys = strings;
                        break decoding;
                    default:
                        // For first-source chunks, continue decoding restarts the outer loop,
                        // which resets the key to 44 and mode to -1.
                        strings[index++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue decoding;
                        }
                        // The first source is used up. The second source is installed with a first
                        // chunk length of 16, and position is reset to -1 so the next increment
                        // gives 0.
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0010';
                        position = -1;
                        break;
                }
                // Second-source chunks use key 80. position++ skips the length character before
                // the substring is taken.
                key = 80;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                mode = 0;
            }
        }
    }
}

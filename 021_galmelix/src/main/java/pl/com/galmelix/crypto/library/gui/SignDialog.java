/*
 * Builds a modal Swing dialog for signing and verifying files, sizes and centres it within fixed
 * bounds, and fills its labels through MessageManager. Button, radio and icon events reach private
 * handlers, and most of those hand the work to the inherited callbacks object. The controller
 * drives the view back through the overridden setters. A show*Preview call installs a new
 * OperationPanel in dialogHelper, selectPath shows that panel's first ModeButton, and reset,
 * prepare and close switch the disabled tab pane between its pages. The static texts array, filled
 * once at class load, supplies resource paths, message keys and placeholder text.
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
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.config.flags.ConfigFlags;
import pl.com.galmelix.crypto.library.gui.panels.ModeButton;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * Dialog view for signing and verification operations.
 */
public class SignDialog extends BaseDialog {

    /**
     * Window size bounds, assigned at the end of the static initializer. The constructor chooses a
     * size inside them, and handleComponentEvent keeps any resize at or above the minimum.
     */
    private static int minWidth;
    private static int minHeight;
    private static int maxWidth;
    private static int maxHeight;

    /**
     * Full name of the file currently shown. It is kept apart from fileNameLabel because
     * fitFileNameText writes a shortened form into the label and must start again from the full
     * text on every resize.
     */
    private String fileName;
    private JButton cancelButton;
    private JButton confirmButton;
    private JButton signButton;
    private JButton chooseFileButton;
    private JButton ownCertButton;
    private JButton executeButton;
    private JPanel certificatesPanel;
    private JButton chooseKeyButton;
    private JButton otherCertButton;
    private JCheckBox secondOptionCheckBox;
    private JCheckBox firstOptionCheckBox;
    private JPanel optionsPanel;
    private JLabel fileNameLabel;
    private JLabel infoLabel;
    private JPanel headerPanel;
    private JLabel pagePlaceholderLabel;
    private JPanel infoPanel;
    private JRadioButton secondModeRadio;
    private JRadioButton thirdModeRadio;
    private JRadioButton defaultModeRadio;
    private JScrollPane messageScrollPane;
    private JLabel progressLabel;
    private JLabel logoLabel;
    private JLabel signerCertLabel;
    private JLabel signerCertIconLabel;
    private JLabel messageLabel;
    private JLabel otherCertLabel;
    private JLabel otherCertIconLabel;
    private JLabel finishLabel;
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JPanel logoPanel;
    private JPanel statusPanel;
    private JPanel signerCertPanel;
    private JPanel otherCertPanel;
    private JPanel selectionPanel;
    private JProgressBar progressBar;
    private JPanel progressTabPanel;
    /**
     * Makes the three mode radio buttons mutually exclusive, so only one of them is selected at a
     * time when getSelectedMode reads them.
     */
    private ButtonGroup modeGroup;
    private JPanel noCertPanel;
    private JButton noCertButton;
    private JScrollPane signerCertScrollPane;
    private JPanel startTabPanel;
    private JPanel pagePanel;
    /**
     * Holds four pages in fixed order: 0 start, 1 progress, 2 message, 3 finish. reset, prepare
     * and close select pages by these indices, so adding or reordering tabs changes what those
     * calls show.
     */
    private JTabbedPane tabbedPane;
    private JLabel counterLabel;
    private JPanel fileInfoPanel;
    private JPanel messageTabPanel;
    private JPanel finishTabPanel;
    private JScrollPane otherCertScrollPane;

    /**
     * Strings produced by the static initializer and read by index across the class. Valid indices
     * run from 0 to 53, and each index is tied to one use, so reordering the table changes every
     * lookup.
     */
    private static final String[] texts;

    /**
     * Builds the components, then replaces their placeholder texts with looked-up messages. The
     * cursors and the key binding need the components to exist, so they follow initComponents.
     */
    public SignDialog(Dimension dimension) {
        super();
        fileName = "";
        initComponents();
        initTexts();
        signerCertIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        otherCertIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JRootPane rootPane = getRootPane();
        // Maps F1, pressed while focus is anywhere inside the dialog, to the action name
        // texts[45]. Swing looks that name up in the action map, where a RunAction is registered
        // under texts[23], so F1 runs it only when both entries hold the same string.
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), texts[45]);
        rootPane.getActionMap().put(texts[23], new RunAction(this));

        // Being modal, the dialog blocks the code that makes it visible until it is hidden again.
        setModal(true);
        setResizable(true);
        // A supplied size is used only when both sides reach the minimum; it is not capped at the
        // maximum.
        if (dimension != null && dimension.getWidth() >= minWidth && dimension.getHeight() >= minHeight) {
            setSize(dimension);
        } else {
            // no usable size given: derive the size from the screen
            final int width = (int) getToolkit().getScreenSize().getWidth();
            final int height = (int) getToolkit().getScreenSize().getHeight() - 50;
            // Worked cases, with 50 pixels already taken from the height. A 1366x768 screen gives
            // 1366x718. A 1920x1080 screen gives width 1920, above maxWidth, and height 1030,
            // above maxHeight, so 1400x1000. A 2560x1000 screen gives height 950, which fits, so
            // the full 2560x950 is used. A 1024x576 screen gives height 526, below the minimum, so
            // 800x550.
            if (width < minWidth || height < minHeight) {
                setSize(minWidth, minHeight);
            } else if (width <= maxWidth) {
                setSize(width, height);
            } else if (height > maxHeight) {
                setSize(maxWidth, maxHeight);
            } else {
                setSize(width, height);
            }
        }

        // The cancel button starts disabled; setExtraButtonEnabled is the method here that
        // switches it.
        setExtraButtonEnabled(false);
        Dimension size = getSize();
        // Centres the window on the screen. For 1400x1000 on a 1920x1080 screen, the origin is
        // (260, 40); a window larger than the screen gets negative coordinates.
        setLocation((int) (getToolkit().getScreenSize().getWidth() / 2d - size.getSize().getWidth() / 2d),
                (int) (getToolkit().getScreenSize().getHeight() / 2d - size.getSize().getHeight() / 2d));

    }

    /**
     * Runs after initComponents and overwrites the placeholder texts set there with MessageManager
     * lookups. The casts rely on each panel still having the TitledBorder created in
     * initComponents. Each title is padded by one space on both sides.
     */
    private void initTexts() {
        ((TitledBorder) selectionPanel.getBorder()).setTitle(" " + MessageManager.getMessage(texts[1]) + " ");
        ((TitledBorder) statusPanel.getBorder()).setTitle(" " + MessageManager.getMessage(texts[15]) + " ");
        ((TitledBorder) signerCertPanel.getBorder()).setTitle(" " + MessageManager.getMessage(texts[10]) + " ");
        ((TitledBorder) otherCertPanel.getBorder()).setTitle(" " + MessageManager.getMessage(texts[41]) + " ");
        ((TitledBorder) noCertPanel.getBorder()).setTitle(" " + MessageManager.getMessage(texts[28]) + " ");
        defaultModeRadio.setText(MessageManager.getMessage(texts[50]));
        secondModeRadio.setText(MessageManager.getMessage(texts[46]));
        thirdModeRadio.setText(MessageManager.getMessage(texts[7]));
        ownCertButton.setText(MessageManager.getMessage(texts[37]));
        chooseFileButton.setText(MessageManager.getMessage(texts[20]));
        signButton.setText(MessageManager.getMessage(texts[13]));
        confirmButton.setText(MessageManager.getMessage(texts[4]));
        cancelButton.setText(MessageManager.getMessage(texts[34]));
        firstOptionCheckBox.setText(MessageManager.getMessage(texts[8]));
        secondOptionCheckBox.setText(MessageManager.getMessage(texts[24]));
        chooseKeyButton.setText(MessageManager.getMessage(texts[3]));
        otherCertButton.setText(MessageManager.getMessage(texts[49]));
        noCertButton.setText(MessageManager.getMessage(texts[53]));
    }

    /**
     * Creates every component, wires the listeners and nests the GroupLayouts. The window holds
     * the logo panel on the left and mainPanel on the right, and mainPanel stacks the mode
     * selection, the status area and the certificate row. The method ends with pack, whose size
     * the constructor then replaces.
     */
    private void initComponents() {
        modeGroup = new ButtonGroup();
        logoPanel = new JPanel();
        logoLabel = new JLabel();
        mainPanel = new JPanel();
        selectionPanel = new JPanel();
        defaultModeRadio = new JRadioButton();
        secondModeRadio = new JRadioButton();
        thirdModeRadio = new JRadioButton();
        contentPanel = new JPanel();
        ownCertButton = new JButton();
        chooseFileButton = new JButton();
        statusPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        startTabPanel = new JPanel();
        signButton = new JButton();
        executeButton = new JButton();
        infoPanel = new JPanel();
        infoLabel = new JLabel();
        progressTabPanel = new JPanel();
        progressLabel = new JLabel();
        progressBar = new JProgressBar();
        messageTabPanel = new JPanel();
        messageScrollPane = new JScrollPane();
        messageLabel = new JLabel();
        confirmButton = new JButton();
        cancelButton = new JButton();
        finishTabPanel = new JPanel();
        finishLabel = new JLabel();
        optionsPanel = new JPanel();
        firstOptionCheckBox = new JCheckBox();
        secondOptionCheckBox = new JCheckBox();
        headerPanel = new JPanel();
        fileInfoPanel = new JPanel();
        counterLabel = new JLabel();
        fileNameLabel = new JLabel();
        pagePanel = new JPanel();
        pagePlaceholderLabel = new JLabel();
        certificatesPanel = new JPanel();
        signerCertPanel = new JPanel();
        signerCertIconLabel = new JLabel();
        chooseKeyButton = new JButton();
        signerCertScrollPane = new JScrollPane();
        signerCertLabel = new JLabel();
        otherCertPanel = new JPanel();
        otherCertIconLabel = new JLabel();
        otherCertButton = new JButton();
        otherCertScrollPane = new JScrollPane();
        otherCertLabel = new JLabel();
        noCertPanel = new JPanel();
        noCertButton = new JButton();

        // Clicking the title-bar close button does nothing by itself; the dialog has to be hidden
        // by code or by a window listener.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        logoPanel.setBackground(new Color(255, 255, 255));

        logoLabel.setBackground(new Color(255, 255, 255));
        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Loads the logo from the class path, resolved relative to this class's package unless the
        // path in texts[0] starts with a slash.
        logoLabel.setIcon(new ImageIcon(getClass().getResource(texts[0])));

        GroupLayout groupLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(groupLayout);
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(logoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // The logo label is held at 852 pixels high and the trailing gap may grow, so a taller
        // window adds empty space below the logo.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout.createSequentialGroup()
                                .add(logoLabel, GroupLayout.PREFERRED_SIZE, 852, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        selectionPanel.setBorder(BorderFactory.createTitledBorder(texts[42]));
        selectionPanel.setPreferredSize(new Dimension(435, 173));

        modeGroup.add(defaultModeRadio);
        // Mode 1 is preselected; resetView restores the same choice through setSelectedMode(1).
        defaultModeRadio.setSelected(true);
        defaultModeRadio.setText(texts[47]);
        defaultModeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        defaultModeRadio.setMargin(new Insets(0, 0, 0, 0));
        defaultModeRadio.addActionListener(new ActionForwarderB(this));

        modeGroup.add(secondModeRadio);
        secondModeRadio.setText(texts[14]);
        secondModeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        secondModeRadio.setMargin(new Insets(0, 0, 0, 0));
        secondModeRadio.addActionListener(new ActionForwarderC(this));

        modeGroup.add(thirdModeRadio);
        thirdModeRadio.setText(texts[33]);
        thirdModeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        thirdModeRadio.setMargin(new Insets(0, 0, 0, 0));
        thirdModeRadio.addActionListener(new ActionForwarderD(this));

        // One-cell grid, so the single panel given to showPanel fills the whole area.
        contentPanel.setLayout(new GridLayout(1, 1));

        ownCertButton.setText(texts[43]);
        ownCertButton.setMaximumSize(new Dimension(121, 23));
        ownCertButton.setMinimumSize(new Dimension(121, 23));
        ownCertButton.setPreferredSize(new Dimension(121, 23));
        ownCertButton.addActionListener(new ActionForwarderK(this));

        chooseFileButton.setText(texts[39]);
        chooseFileButton.addActionListener(new ActionForwarderL(this));

        GroupLayout groupLayout1 = new GroupLayout(selectionPanel);
        selectionPanel.setLayout(groupLayout1);
        groupLayout1.setHorizontalGroup(
                groupLayout1.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout1.createSequentialGroup()
                                .add(groupLayout1.createParallelGroup(GroupLayout.LEADING)
                                        .add(groupLayout1.createSequentialGroup()
                                                .add(defaultModeRadio)
                                                .add(22, 22, 22)
                                                .add(secondModeRadio)
                                                .add(16, 16, 16)
                                                .add(thirdModeRadio)
                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(ownCertButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .add(16, 16, 16)
                                                .add(chooseFileButton))
                                        .add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // The radios and buttons share one baseline row; contentPanel below starts at 178 pixels
        // high and takes any extra height.
        groupLayout1.setVerticalGroup(
                groupLayout1.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout1.createSequentialGroup()
                                .add(groupLayout1.createParallelGroup(GroupLayout.BASELINE)
                                        .add(defaultModeRadio)
                                        .add(secondModeRadio)
                                        .add(thirdModeRadio)
                                        .add(chooseFileButton)
                                        .add(ownCertButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(contentPanel, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                                .addContainerGap())
        );

        statusPanel.setBorder(BorderFactory.createTitledBorder(texts[17]));

        tabbedPane.setTabPlacement(JTabbedPane.LEFT);
        // Disabled so the user cannot switch pages; only reset, prepare and close change the
        // visible tab.
        tabbedPane.setEnabled(false);

        signButton.setText(texts[9]);
        signButton.setMaximumSize(new Dimension(90, 23));
        signButton.setMinimumSize(new Dimension(90, 23));
        signButton.setPreferredSize(new Dimension(90, 23));
        signButton.addActionListener(new ActionForwarderF2(this));

        executeButton.setText(texts[40]);
        // Stays off until setSecondaryButtonEnabled(true) is called; resetView and refresh switch
        // it off again.
        executeButton.setEnabled(false);
        executeButton.setMaximumSize(new Dimension(90, 23));
        executeButton.setMinimumSize(new Dimension(90, 23));
        executeButton.setPreferredSize(new Dimension(90, 23));
        executeButton.addActionListener(new HandleActionListener(this));

        infoPanel.setBackground(new Color(255, 255, 255));
        infoPanel.setBorder(BorderFactory.createTitledBorder(""));

        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoLabel.setText(texts[26]);

        GroupLayout groupLayout2 = new GroupLayout(infoPanel);
        infoPanel.setLayout(groupLayout2);
        groupLayout2.setHorizontalGroup(
                groupLayout2.createParallelGroup(GroupLayout.LEADING)
                        .add(infoLabel, GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE)
        );
        groupLayout2.setVerticalGroup(
                groupLayout2.createParallelGroup(GroupLayout.LEADING)
                        .add(infoLabel, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
        );

        GroupLayout groupLayout3 = new GroupLayout(startTabPanel);
        startTabPanel.setLayout(groupLayout3);
        groupLayout3.setHorizontalGroup(
                groupLayout3.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, groupLayout3.createSequentialGroup()
                                .add(infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(40, 40, 40)
                                .add(groupLayout3.createParallelGroup(GroupLayout.TRAILING)
                                        .add(executeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(signButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        groupLayout3.setVerticalGroup(
                groupLayout3.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, groupLayout3.createSequentialGroup()
                                .addContainerGap()
                                .add(groupLayout3.createParallelGroup(GroupLayout.TRAILING)
                                        .add(GroupLayout.LEADING, infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(groupLayout3.createSequentialGroup()
                                                .add(executeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                                                .add(signButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );

        // Tabs are added with empty titles in index order; this start page is index 0, the one
        // reset selects.
        tabbedPane.addTab("", startTabPanel);

        progressLabel.setForeground(new Color(0, 0, 102));
        progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        progressLabel.setVerticalAlignment(SwingConstants.TOP);

        // Indeterminate, so the bar animates without a value; no progress amount is set anywhere
        // in this class.
        progressBar.setIndeterminate(true);

        GroupLayout groupLayout4 = new GroupLayout(progressTabPanel);
        progressTabPanel.setLayout(groupLayout4);
        groupLayout4.setHorizontalGroup(
                groupLayout4.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout4.createSequentialGroup()
                                .addContainerGap()
                                .add(groupLayout4.createParallelGroup(GroupLayout.LEADING)
                                        .add(progressLabel, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)
                                        .add(progressBar, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE))
                                .addContainerGap())
        );
        groupLayout4.setVerticalGroup(
                groupLayout4.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, groupLayout4.createSequentialGroup()
                                .add(30, 30, 30)
                                .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(23, 23, 23)
                                .add(progressLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(88, 88, 88))
        );

        // Index 1, the page prepare selects.
        tabbedPane.addTab("", progressTabPanel);

        messageScrollPane.setBorder(BorderFactory.createTitledBorder(""));

        messageLabel.setBackground(new Color(255, 255, 255));
        messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
        messageLabel.setText(texts[52]);
        messageLabel.setOpaque(true);
        messageScrollPane.setViewportView(messageLabel);

        confirmButton.setText(texts[25]);
        confirmButton.setMaximumSize(new Dimension(90, 23));
        confirmButton.setMinimumSize(new Dimension(90, 23));
        confirmButton.setPreferredSize(new Dimension(90, 23));
        confirmButton.addActionListener(new TopPanelActionListenerY(this));

        cancelButton.setText(texts[48]);
        cancelButton.setMaximumSize(new Dimension(90, 23));
        cancelButton.setMinimumSize(new Dimension(90, 23));
        cancelButton.setPreferredSize(new Dimension(90, 23));
        cancelButton.addActionListener(new ActionForwarderG2(this));

        GroupLayout groupLayout5 = new GroupLayout(messageTabPanel);
        messageTabPanel.setLayout(groupLayout5);
        groupLayout5.setHorizontalGroup(
                groupLayout5.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, groupLayout5.createSequentialGroup()
                                .add(messageScrollPane, GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
                                .add(51, 51, 51)
                                .add(groupLayout5.createParallelGroup(GroupLayout.TRAILING)
                                        .add(confirmButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        groupLayout5.setVerticalGroup(
                groupLayout5.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout5.createSequentialGroup()
                                .addContainerGap()
                                .add(groupLayout5.createParallelGroup(GroupLayout.LEADING)
                                        .add(GroupLayout.TRAILING, messageScrollPane, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                                        .add(groupLayout5.createSequentialGroup()
                                                .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                                                .add(confirmButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );

        // Index 2, the page close selects.
        tabbedPane.addTab("", messageTabPanel);

        finishLabel.setBackground(new Color(255, 255, 255));
        finishLabel.setHorizontalAlignment(SwingConstants.LEFT);
        finishLabel.setText(texts[51]);

        GroupLayout groupLayout6 = new GroupLayout(finishTabPanel);
        finishTabPanel.setLayout(groupLayout6);
        groupLayout6.setHorizontalGroup(
                groupLayout6.createParallelGroup(GroupLayout.LEADING)
                        .add(finishLabel, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE)
        );
        groupLayout6.setVerticalGroup(
                groupLayout6.createParallelGroup(GroupLayout.LEADING)
                        .add(finishLabel, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
        );

        // Index 3; no method in this class selects it.
        tabbedPane.addTab("", finishTabPanel);

        // Initial checkbox states come from ConfigFlags. A locked flag disables the box so its
        // preset value cannot be changed, and isOption1Selected and isOption2Selected report each
        // box as it currently stands.
        firstOptionCheckBox.setSelected(ConfigFlags.isFirstOptionSelected());
        firstOptionCheckBox.setEnabled(!ConfigFlags.isFirstOptionLocked());
        firstOptionCheckBox.setText(texts[6]);
        firstOptionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        firstOptionCheckBox.setMargin(new Insets(0, 0, 0, 0));

        secondOptionCheckBox.setSelected(ConfigFlags.isSecondOptionSelected());
        secondOptionCheckBox.setEnabled(!ConfigFlags.isSecondOptionLocked());
        secondOptionCheckBox.setText(texts[12]);
        secondOptionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        secondOptionCheckBox.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout groupLayout7 = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(groupLayout7);
        groupLayout7.setHorizontalGroup(
                groupLayout7.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, groupLayout7.createSequentialGroup()
                                .add(firstOptionCheckBox)
                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(secondOptionCheckBox)
                                .addContainerGap())
        );
        groupLayout7.setVerticalGroup(
                groupLayout7.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout7.createSequentialGroup()
                                .add(groupLayout7.createParallelGroup(GroupLayout.BASELINE)
                                        .add(secondOptionCheckBox)
                                        .add(firstOptionCheckBox))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // One row with as many columns as children, so the file information and the page area each
        // get half the width.
        headerPanel.setLayout(new GridLayout(1, 0));

        // A single space rather than empty text gives the label a font-high preferred size, so the
        // header keeps its height before the first preview.
        counterLabel.setText(" ");

        fileNameLabel.setText(" ");

        GroupLayout groupLayout8 = new GroupLayout(fileInfoPanel);
        fileInfoPanel.setLayout(groupLayout8);
        groupLayout8.setHorizontalGroup(
                groupLayout8.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout8.createSequentialGroup()
                                .addContainerGap()
                                .add(groupLayout8.createParallelGroup(GroupLayout.LEADING)
                                        .add(fileNameLabel, GroupLayout.PREFERRED_SIZE, 459, GroupLayout.PREFERRED_SIZE)
                                        .add(counterLabel))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        groupLayout8.setVerticalGroup(
                groupLayout8.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout8.createSequentialGroup()
                                .add(counterLabel)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(fileNameLabel)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        headerPanel.add(fileInfoPanel);

        pagePlaceholderLabel.setText(" ");

        GroupLayout groupLayout9 = new GroupLayout(pagePanel);
        pagePanel.setLayout(groupLayout9);
        groupLayout9.setHorizontalGroup(
                groupLayout9.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout9.createSequentialGroup()
                                .add(77, 77, 77)
                                .add(pagePlaceholderLabel)
                                .addContainerGap(347, Short.MAX_VALUE))
        );
        groupLayout9.setVerticalGroup(
                groupLayout9.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout9.createSequentialGroup()
                                .add(pagePlaceholderLabel)
                                .addContainerGap(28, Short.MAX_VALUE))
        );

        headerPanel.add(pagePanel);

        GroupLayout groupLayout10 = new GroupLayout(statusPanel);
        statusPanel.setLayout(groupLayout10);
        groupLayout10.setHorizontalGroup(
                groupLayout10.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout10.createSequentialGroup()
                                .addContainerGap()
                                .add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .add(headerPanel, 0, 0, Short.MAX_VALUE)
                        .add(tabbedPane)
        );
        // The header is fixed at 42 pixels and the tabs at 119 pixels high; only the options row
        // follows its preferred size.
        groupLayout10.setVerticalGroup(
                groupLayout10.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout10.createSequentialGroup()
                                .add(headerPanel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(tabbedPane, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        // A GridLayout with a nonzero row count ignores its column count and makes one column per
        // child. The three certificate panels added below therefore share the width until refresh
        // or the update methods remove some of them.
        certificatesPanel.setLayout(new GridLayout(1, 2));

        signerCertPanel.setBorder(BorderFactory.createTitledBorder(null, texts[21], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 51, 51)));

        signerCertIconLabel.setText(texts[32]);
        // This listener, together with the hand cursor set in the constructor, makes the signer
        // icon label clickable.
        signerCertIconLabel.addMouseListener(new FirstHeaderMouseListener(this));

        chooseKeyButton.setText(texts[22]);
        chooseKeyButton.addActionListener(new TopPanelActionListenerZ(this));

        signerCertLabel.setText(texts[2]);
        signerCertLabel.setAutoscrolls(true);
        signerCertScrollPane.setViewportView(signerCertLabel);

        GroupLayout groupLayout11 = new GroupLayout(signerCertPanel);
        signerCertPanel.setLayout(groupLayout11);
        groupLayout11.setHorizontalGroup(
                groupLayout11.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, groupLayout11.createSequentialGroup()
                                .add(signerCertScrollPane, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                                .add(20, 20, 20)
                                .add(groupLayout11.createParallelGroup(GroupLayout.TRAILING)
                                        .add(signerCertIconLabel)
                                        .add(chooseKeyButton)))
        );
        groupLayout11.setVerticalGroup(
                groupLayout11.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, groupLayout11.createSequentialGroup()
                                .add(chooseKeyButton)
                                .addPreferredGap(LayoutStyle.RELATED, 22, Short.MAX_VALUE)
                                .add(signerCertIconLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
                        .add(signerCertScrollPane, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        certificatesPanel.add(signerCertPanel);

        otherCertPanel.setBorder(BorderFactory.createTitledBorder(texts[5]));

        otherCertIconLabel.setText(texts[2]);
        otherCertIconLabel.addMouseListener(new SecondHeaderMouseListener(this));

        otherCertButton.setText(texts[11]);
        otherCertButton.addActionListener(new ActionForwarderE2(this));

        otherCertLabel.setText(texts[2]);
        otherCertLabel.setAutoscrolls(true);
        otherCertScrollPane.setViewportView(otherCertLabel);

        GroupLayout groupLayout12 = new GroupLayout(otherCertPanel);
        otherCertPanel.setLayout(groupLayout12);
        groupLayout12.setHorizontalGroup(
                groupLayout12.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, groupLayout12.createSequentialGroup()
                                .add(otherCertScrollPane, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                                .add(20, 20, 20)
                                .add(groupLayout12.createParallelGroup(GroupLayout.TRAILING)
                                        .add(otherCertIconLabel)
                                        .add(otherCertButton)))
        );
        groupLayout12.setVerticalGroup(
                groupLayout12.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, groupLayout12.createSequentialGroup()
                                .add(otherCertButton)
                                .addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE)
                                .add(otherCertIconLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
                        .add(otherCertScrollPane, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        certificatesPanel.add(otherCertPanel);

        noCertPanel.setBorder(BorderFactory.createTitledBorder(texts[36]));
        // noCertPanel is placed in the row here, but refresh hides and removes it. It only comes
        // back for a read-only dialog without a signing certificate.
        noCertPanel.setEnabled(false);

        noCertButton.setText(texts[19]);
        noCertButton.addActionListener(new IHandleActionListener(this));
        noCertPanel.add(noCertButton);

        certificatesPanel.add(noCertPanel);

        GroupLayout groupLayout13 = new GroupLayout(mainPanel);
        mainPanel.setLayout(groupLayout13);
        groupLayout13.setHorizontalGroup(
                groupLayout13.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, groupLayout13.createSequentialGroup()
                                .add(groupLayout13.createParallelGroup(GroupLayout.TRAILING)
                                        .add(GroupLayout.LEADING, selectionPanel, GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING, certificatesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(statusPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // The selection area takes any extra height, while the status area (224) and the
        // certificate row (102) keep fixed heights.
        groupLayout13.setVerticalGroup(
                groupLayout13.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, groupLayout13.createSequentialGroup()
                                .add(selectionPanel, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(statusPanel, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(certificatesPanel, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        GroupLayout groupLayout14 = new GroupLayout(getContentPane());
        getContentPane().setLayout(groupLayout14);
        groupLayout14.setHorizontalGroup(
                groupLayout14.createParallelGroup(GroupLayout.LEADING)
                        .add(groupLayout14.createSequentialGroup()
                                .add(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The logo column may stretch from 605 pixels; mainPanel keeps an 11-pixel gap at the
        // bottom.
        groupLayout14.setVerticalGroup(
                groupLayout14.createParallelGroup(GroupLayout.LEADING)
                        .add(logoPanel, GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE)
                        .add(groupLayout14.createSequentialGroup()
                                .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(11, 11, 11))
        );

        // pack sizes the window to its preferred layout; the constructor then replaces that size.
        pack();
    }

    /**
     * Pushes the size back up to the minimum along whichever axis fell short; for example, a drag
     * to 700x600 becomes 800x600. It then re-fits the file name to the new width.
     */
    @Override
    void handleComponentEvent(ComponentEvent componentEvent) {
        if (getWidth() < minWidth) {
            setSize(minWidth, getHeight());
        }
        if (getHeight() < minHeight) {
            setSize(getWidth(), minHeight);
        }
        fitFileNameText();
    }

    /**
     * Asks callbacks to select a key. If a signing certificate is set afterwards, it swaps the
     * no-certificate panel for the signer panel and then refreshes both certificate displays. The
     * check follows the callback so it sees any certificate the callback set.
     */
    private void onDefaultModeSelected(ActionEvent actionEvent) {
        callbacks.selectKey();
        if (signingCert != null) {
            certificatesPanel.remove(noCertPanel);
            certificatesPanel.add(signerCertPanel);
        }
        updateSignerDisplay();
        updateIssuerDisplay();
    }

    /**
     * Lets callbacks pick the second certificate. updateIssuerDisplay then adds or removes the
     * other-certificate panel according to encryptionCert.
     */
    private void onOtherCertSelected(ActionEvent actionEvent) {
        callbacks.chooseSecondCertificate();
        updateIssuerDisplay();
    }

    /**
     * Lets callbacks pick the first certificate, then refreshes only the signer panel.
     */
    private void onOwnCertSelected(ActionEvent actionEvent) {
        callbacks.chooseFirstCertificate();
        updateSignerDisplay();
    }

    /**
     * Passes the inherited filePath, the current fileName and the fixed mode 0 to
     * callbacks.selectMode; the mode 2 and mode 1 handlers below differ only in that number.
     */
    private void onExportMode0(ActionEvent actionEvent) {
        callbacks.selectMode(filePath, fileName, 0);
    }

    private void onExportMode2(ActionEvent actionEvent) {
        callbacks.selectMode(filePath, fileName, 2);
    }

    private void onExportMode1(ActionEvent e) {
        callbacks.selectMode(filePath, fileName, 1);
    }

    /**
     * Only forwards to callbacks.performSecondaryAction.
     */
    private void onResetClicked(ActionEvent actionEvent) {
        callbacks.performSecondaryAction();
    }

    /**
     * Forwards to callbacks.showIssuerDetails, while onOtherCertClicked below forwards to
     * showSignerDetails.
     */
    private void onOwnCertClicked(MouseEvent mouseEvent) {
        callbacks.showIssuerDetails();
    }

    private void onOtherCertClicked(MouseEvent mouseEvent) {
        callbacks.showSignerDetails();
    }

    /**
     * Forwards to callbacks.performFinish, and onChooseFile below forwards to callbacks.cancel;
     * the handler names do not describe these calls.
     */
    private void onChooseKey(ActionEvent e) {
        callbacks.performFinish();
    }

    private void onChooseFile(ActionEvent e) {
        callbacks.cancel();
    }

    private void  onConfirm(ActionEvent e) {
        callbacks.performSubmit();
    }

    /**
     * onShowLater and onSaveAndOpen call inherited dialog methods directly instead of going
     * through callbacks.
     */
    private void  onShowLater(ActionEvent e) {
        showDialogLater();
    }

    private void  onSaveAndOpen(ActionEvent e) {
        saveAndOpen();
    }

    /**
     * These overrides map abstract controls to concrete widgets: the extra button is cancelButton,
     * the primary text belongs to confirmButton, submit is signButton and the secondary button is
     * executeButton.
     */
    @Override
    public void setExtraButtonEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
    }

    @Override
    public void setPrimaryButtonText(String text) {
        confirmButton.setText(text);
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        signButton.setEnabled(enabled);
    }

    /**
     * Does nothing in this dialog; the same holds for setDialogTitle, clearStatus, showList,
     * showListAlternate and setProcessing below.
     */
    @Override
    public void setEmptyHook(boolean enabled) {
    }

    @Override
    public void setSecondaryButtonEnabled(boolean enabled) {
        executeButton.setEnabled(enabled);
    }

    @Override
    public void setSecondaryButtonText(String text) {
        executeButton.setText(text);
    }

    @Override
    public boolean isOption1Selected() {
        return firstOptionCheckBox.isSelected();
    }

    @Override
    public boolean isOption2Selected() {
        return secondOptionCheckBox.isSelected();
    }

    /**
     * alignment is a SwingConstants horizontal value such as CENTER, which is what resetView
     * passes.
     */
    @Override
    public void setMessage(String info, int alignment) {
        infoLabel.setHorizontalAlignment(alignment);
        infoLabel.setText(info);
    }

    @Override
    public void setDialogTitle(String hint) {
    }

    /**
     * Sets the text of the message-tab label. The label sits in a scroll pane, so a long result
     * scrolls instead of being cut off.
     */
    @Override
    public void setResultText(String message) {
        messageLabel.setText(message);
    }

    /**
     * Maps the radios to numbers: the second radio gives 2, the default radio gives 1, and the
     * third radio, or no selection, gives 0. setSelectedMode is the inverse, with any value other
     * than 1 or 2 selecting the third radio; for example, after setSelectedMode(5),
     * getSelectedMode() returns 0.
     */
    @Override
    public int getSelectedMode() {
        if (secondModeRadio.isSelected()) {
            return 2;
        }
        if (defaultModeRadio.isSelected()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void setSelectedMode(int mode) {
        if (mode == 2) {
            secondModeRadio.setSelected(true);
        } else if (mode == 1) {
            defaultModeRadio.setSelected(true);
        } else {
            thirdModeRadio.setSelected(true);
        }
    }

    /**
     * Only the default-mode radio has such a switch in this class.
     */
    @Override
    public void setModeOneEnabled(boolean enable) {
        defaultModeRadio.setEnabled(enable);
    }

    /**
     * Enables or disables the key button and the other-certificate button together; each null
     * check skips a button not yet created.
     */
    @Override
    public void setBusy(boolean enabled) {
        if (chooseKeyButton != null) {
            chooseKeyButton.setEnabled(enabled);
        }
        if (otherCertButton != null) {
            otherCertButton.setEnabled(enabled);
        }
    }

    /**
     * Replaces dialogHelper with a fresh sign OperationPanel and increments the inherited originX
     * counter, so successive calls number 1, 2, 3 and so on. The count is written after the
     * looked-up label, followed directly by boundsLeft. destination is then shown in bold as the
     * file name, with the full text as the tooltip.
     */
    @Override
    public void showSignPreview(boolean multiStep, boolean step, String origin, String destination) {
        dialogHelper = new OperationPanel(OperationType.SIGN, multiStep, false, false);
        String prefix = "";
        int idx = ++originX;
        counterLabel.setText(MessageManager.getMessage(texts[29]) + " " + idx + "" + boundsLeft);
        counterLabel.repaint();
        fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
        fileName = destination;
        fileNameLabel.setToolTipText(fileName);
        fileNameLabel.setText(fileName);
        fileNameLabel.repaint();
        // Called after the text is set, so a long destination is shortened to the header width at
        // once rather than at the next resize.
        fitFileNameText();
    }

    /**
     * Follows the same sequence as showSignPreview, with a verify OperationPanel built from the
     * encryptedFile, encrypted and signed flags, the originY counter and boundsTop.
     */
    @Override
    public void showVerifyPreview(boolean encryptedFile, boolean signatureValid, String origin, boolean encrypted, boolean signed, String destination) {
        dialogHelper = new OperationPanel(OperationType.VERIFY, encryptedFile, encrypted, signed);
        String prefix = "";
        int idx = ++originY;
        counterLabel.setText(MessageManager.getMessage(texts[38]) + " " + idx + "" + boundsTop);
        counterLabel.repaint();
        fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
        fileName = destination;
        fileNameLabel.setToolTipText(fileName);
        fileNameLabel.setText(fileName);
        fileNameLabel.repaint();
        fitFileNameText();
    }

    /**
     * Follows the same sequence again, with an OperationPanel built from
     * OperationPanel.verifyIndex, the boundsWidth counter and boundsHeight.
     */
    @Override
    public void showEmptyPreview(boolean alpha, String message, String destination) {
        dialogHelper = new OperationPanel(OperationPanel.verifyIndex);
        String prefix = "";
        int idx = ++boundsWidth;
        counterLabel.setText(MessageManager.getMessage(texts[44]) + " " + idx + "" + boundsHeight);
        counterLabel.repaint();
        fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
        fileName = destination;
        fileNameLabel.setToolTipText(fileName);
        fileNameLabel.setText(fileName);
        fileNameLabel.repaint();
        fitFileNameText();
    }

    /**
     * Sets the text shown under the indeterminate progress bar on tab 1.
     */
    public void setProgressText(String text) {
        progressLabel.setText(text);
    }

    /**
     * Returns the controls to their starting state: both action buttons off, mode 1 enabled and
     * selected, and an empty centred message.
     */
    @Override
    public void resetView() {
        setSecondaryButtonEnabled(false);
        setSubmitEnabled(false);
        setModeOneEnabled(true);
        setSelectedMode(1);
        setMessage("", SwingConstants.CENTER);
        setDialogTitle("");
    }

    /**
     * Re-installs the tree's UI delegate so its rows are laid out afresh.
     */
    @Override
    public void refreshTree() {
        tree.updateUI();
    }

    /**
     * Clears contentPanel when a label is given, scrolls the tree to path and darkens that label.
     * Once a preview has set dialogHelper, it also replaces pagePanel's content with the helper's
     * first ModeButton. treeLabel must be a JLabel, because it is cast without a check.
     */
    @Override
    public void selectPath(TreePath path, Object treeLabel) {
        if (treeLabel != null) {
            contentPanel.removeAll();
            contentPanel.updateUI();
        }
        tree.scrollPathToVisible(path);

        if (treeLabel != null) {
            // Each call darkens the same label by another step, so selecting one label repeatedly
            // moves it towards black.
            darkenBackground(((JLabel) treeLabel));
        }
        tree.repaint();

        // Before the first preview there is no helper, so the page area is left as it was.
        if (dialogHelper == null) {
            return;
        }
        ModeButton page = dialogHelper.getButtons()[0];
        pagePanel.removeAll();
        // A fresh one-cell grid replaces whatever layout was there, so the ModeButton fills the
        // page area.
        pagePanel.setLayout(new GridLayout(1, 1));
        pagePanel.add(page);
        pagePanel.repaint();
    }

    /**
     * Clears the area first, so a null panel leaves it empty; otherwise the new panel fills the
     * one-cell grid.
     */
    @Override
    public void showPanel(JPanel panel) {
        contentPanel.removeAll();

        if (panel == null) {
            return;
        }
        contentPanel.add(panel);
        contentPanel.updateUI();
    }

    /**
     * Removes the icon from the current preview's first ModeButton, and does nothing before any
     * show*Preview call. boldSelectedLabel and plainSelectedLabel below use the same guard.
     */
    @Override
    public void clearIcon() {
        if (dialogHelper == null) {
            return;
        }
        dialogHelper.getButtons()[0].getIconLabel().setIcon(null);
    }

    @Override
    public void boldSelectedLabel() {
        if (dialogHelper == null) {
            return;
        }
        setBoldFont(dialogHelper.getButtons()[0].getTextLabel());
    }

    @Override
    public void plainSelectedLabel() {
        if (dialogHelper == null) {
            return;
        }
        setPlainFont(dialogHelper.getButtons()[0].getTextLabel());
    }

    /**
     * Defers the tree expansion to the event dispatch thread, so it runs after the current event
     * is processed and this method may be called from other threads.
     */
    @Override
    public void selectNodes(TreeNode[] nodes) {
        SwingUtilities.invokeLater(new TreeExpandTask(this, nodes));
    }

    /**
     * Switches the tab pane to ExtBasicTabbedPaneUI, takes noCertPanel out and refreshes both
     * certificate panels. When the dialog is not read-only, the whole certificate row is hidden
     * and the secondary button disabled. When it is read-only with no signing certificate, both
     * certificate panels give way to noCertPanel and the secondary button is disabled. Finally,
     * the result message is written between texts[27] and texts[18].
     */
    @Override
    public void refresh() {
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());
        noCertPanel.setVisible(false);
        // Removing a component that is not a child of the container has no effect in AWT, so these
        // removals need no presence check.
        certificatesPanel.remove(noCertPanel);
        updateSignerDisplay();
        updateIssuerDisplay();
        if (!readOnly) {
            certificatesPanel.setVisible(false);
            setSecondaryButtonEnabled(false);
        } else if (signingCert == null) {
            certificatesPanel.remove(signerCertPanel);
            certificatesPanel.remove(otherCertPanel);
            certificatesPanel.add(noCertPanel);
            noCertPanel.setVisible(true);
            setSecondaryButtonEnabled(false);
        }
        setResultText(texts[27] + MessageManager.getMessage(texts[16]) + texts[18]);
    }

    /**
     * Shows tab 2, the message page with the confirm and cancel buttons; reset shows tab 0 and
     * prepare shows tab 1.
     */
    @Override
    public void close() {
        tabbedPane.setSelectedIndex(2);
    }

    @Override
    public void reset() {
        tabbedPane.setSelectedIndex(0);
    }

    /**
     * Sets the first ModeButton's icon from a resource and moves to the progress page.
     * dialogHelper is used without a null check, so a show*Preview call must come first.
     */
    @Override
    public void prepare() {
        dialogHelper.getButtons()[0].getIconLabel().setIcon(
                new ImageIcon(ResourceLoader.readResource(texts[31])));
        tabbedPane.setSelectedIndex(1);
    }

    /**
     * mapKeyUsage turns keyUsage into a page index, with -1 meaning no page. A valid index is
     * handed to an IconUpdateTask on the event dispatch thread, and selectTab below does the same
     * with a DetailsUpdateTask.
     */
    @Override
    public void selectPage(int keyUsage) {
        final int index = mapKeyUsage(keyUsage);
        if (index == -1) {
            return;
        }
        SwingUtilities.invokeLater(new IconUpdateTask(this, index));
    }

    @Override
    public void selectTab(int keyUsage) {
        final int index = mapKeyUsage(keyUsage);
        if (index == -1) {
            return;
        }
        SwingUtilities.invokeLater(new DetailsUpdateTask(this, index));
    }

    /**
     * Derives a plain variant of the label's current font. revalidate lets the parent lay out
     * again for the changed text width, and setBoldFont below is the bold counterpart.
     */
    private void setPlainFont(JLabel label) {
        Font labelFont = label.getFont();
        label.setFont(labelFont.deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
    }

    private void setBoldFont(JLabel label) {
        Font labelFont = label.getFont();
        label.setFont(labelFont.deriveFont(Font.BOLD));
        label.setText(label.getText());
        label.revalidate();
    }

    /**
     * Lowers each colour channel by 55, clamped at 0. White (255,255,255) becomes (200,200,200),
     * and (30,100,60) becomes (0,45,5). The new Color is fully opaque, so any alpha is dropped.
     */
    private void darkenBackground(JLabel label) {
        final int DEGREE = 55;
        int red = label.getBackground().getRed() - DEGREE;
        if (red < 0) {
            red = 0;
        }
        int green = label.getBackground().getGreen() - DEGREE;
        if (green < 0) {
            green = 0;
        }
        int blue = label.getBackground().getBlue() - DEGREE;
        if (blue < 0) {
            blue = 0;
        }
        label.setBackground(new Color(red, green, blue));
    }

    /**
     * Shows the signing certificate's description and, when CertificateDisplay has an icon for its
     * type, replaces the placeholder text with that icon. Without a certificate, the panel is
     * hidden but stays in the row.
     */
    private void updateSignerDisplay() {
        if (signingCert != null) {
            signerCertLabel.setText(CertificateDisplay.getCertificateDescription(signingCert));
            Icon icon = CertificateDisplay.getCertificateIcon(signingCert.getCertificateType());
            if (icon != null) {
                signerCertIconLabel.setText("");
                signerCertIconLabel.setIcon(icon);
            }
            signerCertPanel.setVisible(true);
        } else {
            signerCertPanel.setVisible(false);
        }
    }

    /**
     * Unlike the signer panel, the other-certificate panel is removed from the row when
     * encryptionCert is null. When a certificate is present, the panel is added again.
     * Container.add first detaches a child from its current parent, so the panel moves to the last
     * column instead of appearing twice.
     */
    private void updateIssuerDisplay() {
        if (encryptionCert != null) {
            certificatesPanel.add(otherCertPanel);
            otherCertLabel.setText(CertificateDisplay.getCertificateDescription(encryptionCert));
            Icon icon2 = CertificateDisplay.getCertificateIcon(encryptionCert.getCertificateType());
            if (icon2 != null) {
                otherCertIconLabel.setText("");
                otherCertIconLabel.setIcon(icon2);
            }
            otherCertPanel.setVisible(true);
        } else {
            otherCertPanel.setVisible(false);
            certificatesPanel.remove(otherCertPanel);
        }
    }

    /**
     * Shortens the file name shown in the label by replacing tokens until it fits the parent width.
     */
    private void fitFileNameText() {
        String labelText = fileName + texts[35];
        Font labelFont = fileNameLabel.getFont();
        FontMetrics fm = fileNameLabel.getFontMetrics(labelFont);
        // Tokenizes the file name plus the suffix in texts[35]; with fewer than three tokens, no
        // shortening is tried.
        List tokens = StringUtil.toTokenList(labelText, "");
        int n = tokens.size();
        int j = 2;
        String text = labelText;
        int w = fm.stringWidth(text);
        // Replaces tokens with texts[30], one per pass from the second-to-last backwards, until
        // the text fits the parent's width. With five tokens, it replaces indices 3, 2, 1 and 0
        // and stops once j reaches 6; the last token is never replaced.
        while (n > 2 && w > fileNameLabel.getParent().getWidth()) {
            tokens.set(n - j, texts[30]);
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < n; k++) {
                sb.append((String) tokens.get(k));
                if (k < n - 1) {
                    sb.append("");
                }
            }
            j++;
            text = sb.toString();
            w = fm.stringWidth(text);
            if (j > n) {
                break;
            }
        }
        // The label gets the last rebuilt text even if that text still does not fit. fileName
        // itself is untouched, so a wider window re-fits from the full name.
        fileNameLabel.setText(text);
    }

    @Override
    public void clearStatus() {
    }

    @Override
    public void showList(String comboText, List<String> tags, String errorMessage) {

    }

    @Override
    public void showListAlternate(String comboText, List<String> tags, String errorMessage) {

    }

    public void setProcessing(boolean processing) {
    }

    /**
     * Static package-level entry points forward to the private handlers, so listener classes
     * declared outside this class body can reach them; each one takes the dialog to act on.
     */
    static void handleExportMode1(SignDialog dialog, ActionEvent event) {
        dialog.onExportMode1(event);
    }

    static void handleExportMode2(SignDialog dialog, ActionEvent event) {
        dialog.onExportMode2(event);
    }

    static void handleExportMode0(SignDialog dialog, ActionEvent event) {
        dialog.onExportMode0(event);
    }

    static void handleShowLater(SignDialog dialog, ActionEvent event) {
        dialog.onShowLater(event);
    }

    static void handleSaveAndOpen(SignDialog dialog, ActionEvent event) {
        dialog.onSaveAndOpen(event);
    }

    static void handleConfirm(SignDialog dialog, ActionEvent event) {
        dialog.onConfirm(event);
    }

    static void handleChooseFile(SignDialog dialog, ActionEvent event) {
        dialog.onChooseFile(event);
    }

    static void handleChooseKey(SignDialog dialog, ActionEvent event) {
        dialog.onChooseKey(event);
    }

    static void handleReset(SignDialog dialog, ActionEvent event) {
        dialog.onResetClicked(event);
    }

    static void handleOtherCertClicked(SignDialog dialog, MouseEvent event) {
        dialog.onOtherCertClicked(event);
    }

    static void handleOwnCertSelected(SignDialog dialog, ActionEvent event) {
        dialog.onOwnCertSelected(event);
    }

    static void handleOwnCertClicked(SignDialog dialog, MouseEvent event) {
        dialog.onOwnCertClicked(event);
    }

    static void handleOtherCertSelected(SignDialog dialog, ActionEvent event) {
        dialog.onOtherCertSelected(event);
    }

    static void handleDefaultModeSelected(SignDialog dialog, ActionEvent event) {
        dialog.onDefaultModeSelected(event);
    }

    /**
     * Lets package code reach pagePanel, the area selectPath fills with the current ModeButton.
     */
    static JPanel getPagePanel(SignDialog dialog) {
        return dialog.pagePanel;
    }

    static {
        // Fills the 54-entry texts table. Each pass takes partLength characters from position,
        // XORs each one with key XOR a mask chosen by the character's index modulo 7, interns the
        // result and stores it in the next free slot. The character right after a part gives the
        // next part's length. When the first data string is used up, the second one is processed
        // with key 44 and a first length of 7, and the loop ends after that.
        String[] decoded = new String[54];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int partLength = 44;
        int position = -1;
        int key = 6;
        boolean lastPart = false;
        while (true) {
            position++;
            // position starts at -1 and is incremented first, so each part begins one character
            // after the length character that precedes it.
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles with period seven over the character's index within its part,
                // restarting at index 0 for every part.
                switch (j % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 100;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();

            // Another part follows while position is still inside the data; its length is the code
            // value of the character at that position.
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // lastPart is set once the second data string has started, so the loop exits when that
            // string runs out.
            if (lastPart) {
                break;
            }

            data = "";
            dataLength = "".length();
            partLength = 7;
            position = -1;
            key = 44;
            lastPart = true;
        }
        texts = decoded;

        // These bounds are assigned after texts; both steps happen during class initialization,
        // before any constructor runs.
        minWidth = 800;
        minHeight = 550;
        maxWidth = 1400;
        maxHeight = 1000;
    }

}

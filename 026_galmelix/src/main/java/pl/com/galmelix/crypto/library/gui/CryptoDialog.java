package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Container;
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
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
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
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.common.settings.DialogLibrary;
import pl.com.galmelix.crypto.library.gui.request.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.request.OptionsPanel;
import pl.com.galmelix.crypto.library.gui.resources.IconLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.digitalsignature.util.CertificateHtml;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class CryptoDialog extends AbstractKeyCertDialog {

    private static final long serialVersionUID = 1L;
    private static final int DialogThresholdWidth = 800;
    private static final int DialogThresholdHeight = 550;
    private static final int DialogFallbackWidth = 1400;
    private static final int DialogFallbackHeight = 1000;
    private static final String[] STRINGS;
    
    private String currentText = "";
    
    private JButton resetButton;
    private JButton applyButton;
    private JButton saveButton;
    private JButton decryptButton;
    private JButton encryptButton;
    private JButton clearButton;
    private JPanel bottomPanel;
    private JButton browseButton;
    private JButton browseSecondButton;
    private JCheckBox secondCheckBox;
    private JCheckBox firstCheckBox;
    private JPanel checkBoxPanel;
    private JLabel pathLabel;
    private JLabel messageLabel;
    private JPanel statusPanel;
    private JLabel spacerLabel;
    private JPanel previewPanel;
    private JRadioButton verifyRadio;
    private JRadioButton encryptRadio;
    private JRadioButton signRadio;
    private JScrollPane messageScroll;
    private JScrollPane resultScroll;
    private JLabel progressLabel;
    private JLabel iconLabel;
    private JLabel certInfoLabel;
    private JLabel certIconLabel;
    private JLabel resultLabel;
    private JLabel certInfoLabel2;
    private JLabel certIconLabel2;
    private JLabel logLabel;
    private JPanel contentPanel;
    private JPanel keyPanel;
    private JPanel topPanel;
    private JPanel operationsPanel;
    private JPanel firstCertPanel;
    private JPanel secondCertPanel;
    private JPanel modePanel;
    private JProgressBar progressBar;
    private JPanel progressPanel;
    private ButtonGroup modeGroup;
    private JPanel revokePanel;
    private JButton revokeButton;
    private JScrollPane certScroll;
    private JPanel verifyTabPanel;
    private JPanel previewHolder;
    private JTabbedPane tabs;
    private JLabel statusLabel;
    private JPanel statusInnerPanel;
    private JPanel resultPanel;
    private JPanel logPanel;
    private JScrollPane certScroll2;

    static {
        // Unpacks the string table from two length-prefixed, XOR-masked blocks.
        String[] strings = new String[56];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0002';
        int index = -1;
        int seed = 67;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (seed ^ mask));
                position++;
            } while (position < chars.length);
            strings[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0010';
            index = -1;
            seed = 22;
        }
        STRINGS = strings;
    }

    public CryptoDialog(DialogFrame frame, Dimension size) {
        super(frame);
        addWindowListener(new OnTopResetListener(this));
        initComponents();
        updateTexts();
        int[] flags = AbstractKeyCertDialog.getFlags();
        certIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        certIconLabel2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        JRootPane root = getRootPane();
        InputMap input = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        int[] flags1 = flags;
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), STRINGS[3]);
        root.getActionMap().put(STRINGS[0], new HelpKeyAction(this));
        setModal(true);
        setResizable(true);
        Dimension dimension = size;
        sizing: {
            if (flags1 != null) {
                if (dimension != null && size.getWidth() >= DialogThresholdWidth
                        && size.getHeight() >= DialogThresholdHeight) {
                    setSize(size);
                    break sizing;
                }
                dimension = getToolkit().getScreenSize();
            }
            int x = (int) dimension.getWidth();
            int y = (int) getToolkit().getScreenSize().getHeight() - 50;
            if (flags1 != null) {
                if (x < DialogThresholdWidth || y < DialogThresholdHeight) {
                    setSize(DialogThresholdWidth, DialogThresholdHeight);
                } else if (x <= DialogFallbackWidth) {
                    setSize(x, y);
                } else if (y > DialogFallbackHeight) {
                    setSize(DialogFallbackWidth, DialogFallbackHeight);
                } else {
                    setSize(x, y);
                }
            } else if (x > DialogFallbackWidth) {
                setSize(DialogFallbackWidth, DialogFallbackHeight);
                setSize(x, y);
            } else {
                setSize(x, y);
            }
        }
        setOptionVisible(false);
        Dimension comp = getSize();
        setLocation((int)(getToolkit().getScreenSize().getWidth() / 2.0 - comp.getSize().getWidth() / 2.0), (int)(getToolkit().getScreenSize().getHeight() / 2.0 - comp.getSize().getHeight() / 2.0));
        if (BaseDialog.getInstance() == null) {
            AbstractKeyCertDialog.setFlags(new int[4]);
        }
    }

    private void updateTexts() {
        ((TitledBorder)modePanel.getBorder()).setTitle(" " + MessageManager.getMessage(STRINGS[46]) + " ");
        ((TitledBorder)operationsPanel.getBorder()).setTitle(" " + MessageManager.getMessage(STRINGS[22]) + " ");
        ((TitledBorder)firstCertPanel.getBorder()).setTitle(" " + MessageManager.getMessage(STRINGS[15]) + " ");
        ((TitledBorder)secondCertPanel.getBorder()).setTitle(" " + MessageManager.getMessage(STRINGS[28]) + " ");
        ((TitledBorder)revokePanel.getBorder()).setTitle(" " + MessageManager.getMessage(STRINGS[52]) + " ");
        signRadio.setText(MessageManager.getMessage(STRINGS[14]));
        verifyRadio.setText(MessageManager.getMessage(STRINGS[25]));
        encryptRadio.setText(MessageManager.getMessage(STRINGS[34]));
        encryptButton.setText(MessageManager.getMessage(STRINGS[42]));
        decryptButton.setText(MessageManager.getMessage(STRINGS[54]));
        saveButton.setText(MessageManager.getMessage(STRINGS[17]));
        applyButton.setText(MessageManager.getMessage(STRINGS[21]));
        resetButton.setText(MessageManager.getMessage(STRINGS[29]));
        firstCheckBox.setText(MessageManager.getMessage(STRINGS[45]));
        secondCheckBox.setText(MessageManager.getMessage(STRINGS[49]));
        browseButton.setText(MessageManager.getMessage(STRINGS[2]));
        browseSecondButton.setText(MessageManager.getMessage(STRINGS[5]));
        revokeButton.setText(MessageManager.getMessage(STRINGS[8]));
    }

    private void initComponents() {
        modeGroup = new ButtonGroup();
        topPanel = new JPanel();
        iconLabel = new JLabel();
        contentPanel = new JPanel();
        modePanel = new JPanel();
        signRadio = new JRadioButton();
        verifyRadio = new JRadioButton();
        encryptRadio = new JRadioButton();
        keyPanel = new JPanel();
        encryptButton = new JButton();
        decryptButton = new JButton();
        operationsPanel = new JPanel();
        tabs = new JTabbedPane();
        verifyTabPanel = new JPanel();
        saveButton = new JButton();
        clearButton = new JButton();
        previewPanel = new JPanel();
        messageScroll = new JScrollPane();
        messageLabel = new JLabel();
        progressPanel = new JPanel();
        progressLabel = new JLabel();
        progressBar = new JProgressBar();
        resultPanel = new JPanel();
        resultScroll = new JScrollPane();

        int[] flags = AbstractKeyCertDialog.getFlags();

        resultLabel = new JLabel();
        applyButton = new JButton();
        resetButton = new JButton();
        logPanel = new JPanel();
        logLabel = new JLabel();
        checkBoxPanel = new JPanel();
        firstCheckBox = new JCheckBox();
        secondCheckBox = new JCheckBox();
        statusPanel = new JPanel();

        statusInnerPanel = new JPanel();
        statusLabel = new JLabel();

        pathLabel = new JLabel();
        previewHolder = new JPanel();

        int[] flags1 = flags;

        spacerLabel = new JLabel();
        bottomPanel = new JPanel();
        firstCertPanel = new JPanel();
        certIconLabel = new JLabel();
        browseButton = new JButton();
        certScroll = new JScrollPane();
        certInfoLabel = new JLabel();
        secondCertPanel = new JPanel();
        certIconLabel2 = new JLabel();
        browseSecondButton = new JButton();
        certScroll2 = new JScrollPane();
        certInfoLabel2 = new JLabel();
        revokePanel = new JPanel();
        revokeButton = new JButton();

        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        topPanel.setBackground(new Color(255, 255, 255));
        iconLabel.setBackground(new Color(255, 255, 255));
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setIcon(new ImageIcon(getClass().getResource(STRINGS[11])));
        GroupLayout layout = new GroupLayout(topPanel);
        GroupLayout.SequentialGroup t = layout.createSequentialGroup();
        t.addComponent(iconLabel, GroupLayout.DEFAULT_SIZE, 863, 32767);
        t.addGap(0);
        layout
        .setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(t));
        GroupLayout.ParallelGroup h = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        h.addComponent(iconLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767);
        layout.setHorizontalGroup(h);
        topPanel.setLayout(layout);
        modePanel.setBorder(BorderFactory.createTitledBorder(STRINGS[9]));
        modePanel.setPreferredSize(new Dimension(435, 173));
        modeGroup.add(signRadio);
        signRadio.setSelected(true);
        signRadio.setText(STRINGS[30]);
        signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        signRadio.setMargin(new Insets(0, 0, 0, 0));
        signRadio.addActionListener(new SignModeListener2(this));
        modeGroup.add(verifyRadio);
        verifyRadio.setText(STRINGS[18]);
        verifyRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        verifyRadio.setMargin(new Insets(0, 0, 0, 0));
        verifyRadio.addActionListener(new VerifyRadioListener(this));
        modeGroup.add(encryptRadio);
        encryptRadio.setText(STRINGS[40]);
        encryptRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        encryptRadio.setMargin(new Insets(0, 0, 0, 0));
        encryptRadio.addActionListener(new EncryptModeListener(this));
        keyPanel.setLayout(new GridLayout(1, 1));
        encryptButton.setText(STRINGS[24]);
        encryptButton.setMaximumSize(new Dimension(121, 23));
        encryptButton.setMinimumSize(new Dimension(121, 23));
        encryptButton.setPreferredSize(new Dimension(121, 23));
        encryptButton.addActionListener(new EncryptButtonListener(this));
        decryptButton.setText(STRINGS[1]);
        decryptButton.addActionListener(new DecryptButtonListener(this));
        
        org.jdesktop.layout.GroupLayout modelPanelLayout = new org.jdesktop.layout.GroupLayout(modePanel);
        modePanel.setLayout(modelPanelLayout);
        modelPanelLayout.setHorizontalGroup(modelPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(modelPanelLayout.createSequentialGroup()
        				.add(modelPanelLayout
        						.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        						.add(modelPanelLayout.createSequentialGroup()
        								.add(signRadio)
        								.add(22, 22, 22)
        								.add(verifyRadio)
        								.add(16, 16, 16)
        								.add(encryptRadio)
        								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        								.add(encryptButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        								.add(16, 16, 16)
        								.add(decryptButton))
        						.add(keyPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        								.addContainerGap()));
        modelPanelLayout.setVerticalGroup(modelPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(modelPanelLayout.createSequentialGroup()
        				.add(modelPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
    				.add(signRadio)
    				.add(verifyRadio)
    				.add(encryptRadio)
    				.add(decryptButton)
    				.add(encryptButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
    				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
    				.add(keyPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
    				.addContainerGap()));
        operationsPanel.setBorder(BorderFactory.createTitledBorder(STRINGS[50]));
        tabs.setTabPlacement(SwingConstants.LEFT);
        tabs.setEnabled(false);
        saveButton.setText(STRINGS[12]);
        saveButton.setMaximumSize(new Dimension(90, 23));
        saveButton.setMinimumSize(new Dimension(90, 23));
        saveButton.setPreferredSize(new Dimension(90, 23));
        saveButton.addActionListener(new SaveButtonListener(this));
        clearButton.setText(STRINGS[23]);
        clearButton.setEnabled(false);
        clearButton.setMaximumSize(new Dimension(90, 23));
        clearButton.setMinimumSize(new Dimension(90, 23));
        clearButton.setPreferredSize(new Dimension(90, 23));
        clearButton.addActionListener(new ClearButtonListener(this));
        previewPanel.setBorder(BorderFactory.createTitledBorder(""));
        messageScroll.setBackground(new Color(255, 255, 255));
        messageScroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        messageScroll.setForeground(new Color(204, 204, 204));
        messageLabel.setBackground(new Color(255, 255, 255));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(STRINGS[35]);
        messageLabel.setOpaque(true);
        messageScroll.setViewportView(messageLabel);
        org.jdesktop.layout.GroupLayout pvgLayout = new org.jdesktop.layout.GroupLayout(previewPanel);
        previewPanel.setLayout(pvgLayout);
        pvgLayout.setHorizontalGroup(pvgLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(org.jdesktop.layout.GroupLayout.TRAILING, messageScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE));
        pvgLayout.setVerticalGroup(pvgLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(messageScroll));
        org.jdesktop.layout.GroupLayout vgLayout = new org.jdesktop.layout.GroupLayout(verifyTabPanel);
        verifyTabPanel.setLayout(vgLayout);
        vgLayout.setHorizontalGroup(vgLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(org.jdesktop.layout.GroupLayout.TRAILING, vgLayout.createSequentialGroup()
    				.add(previewPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    				.add(40, 40, 40)
    				.add(vgLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
    						.add(clearButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
    						.add(saveButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
    						.addContainerGap()));
        vgLayout.setVerticalGroup(vgLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(org.jdesktop.layout.GroupLayout.TRAILING, vgLayout.createSequentialGroup()
    				.addContainerGap()
    				.add(vgLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
    						.add(org.jdesktop.layout.GroupLayout.LEADING, previewPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    						.add(vgLayout.createSequentialGroup()
    								.add(clearButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
    								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 46, Short.MAX_VALUE)
    								.add(saveButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
    								.addContainerGap()));
        tabs.addTab("", verifyTabPanel);
        progressLabel.setForeground(new Color(0, 0, 102));
        progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        progressLabel.setVerticalAlignment(SwingConstants.TOP);
        progressBar.setIndeterminate(true);
        org.jdesktop.layout.GroupLayout pnlLayout = new org.jdesktop.layout.GroupLayout(progressPanel);
        progressPanel.setLayout(pnlLayout);
        pnlLayout.setHorizontalGroup(pnlLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(pnlLayout.createSequentialGroup()
    				.addContainerGap()
    				.add(pnlLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
    						.add(progressLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)
    						.add(progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE))
    						.addContainerGap()));
        pnlLayout.setVerticalGroup(pnlLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(org.jdesktop.layout.GroupLayout.TRAILING, pnlLayout.createSequentialGroup()
    				.add(30, 30, 30)
    				.add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
    				.add(23, 23, 23)
    				.add(progressLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    				.add(88, 88, 88)));
        tabs.addTab("", progressPanel);
        resultScroll.setBorder(BorderFactory.createTitledBorder(""));
        resultLabel.setBackground(new Color(255, 255, 255));
        resultLabel.setHorizontalAlignment(SwingConstants.LEFT);
        resultLabel.setText(STRINGS[44]);
        resultLabel.setOpaque(true);
        resultScroll.setViewportView(resultLabel);
        applyButton.setText(STRINGS[47]);
        applyButton.setMaximumSize(new Dimension(90, 23));
        applyButton.setMinimumSize(new Dimension(90, 23));
        applyButton.setPreferredSize(new Dimension(90, 23));
        applyButton.addActionListener(new ResetButtonListener(this));
        resetButton.setText(STRINGS[32]);
        resetButton.setMaximumSize(new Dimension(90, 23));
        resetButton.setMinimumSize(new Dimension(90, 23));
        resetButton.setPreferredSize(new Dimension(90, 23));
        resetButton.addActionListener(new SecondaryButtonListener(this));
        org.jdesktop.layout.GroupLayout resultsLayout = new org.jdesktop.layout.GroupLayout(resultPanel);
        resultPanel.setLayout(resultsLayout);
        resultsLayout.setHorizontalGroup(resultsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(org.jdesktop.layout.GroupLayout.TRAILING, resultsLayout.createSequentialGroup()
    				.add(resultScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
    				.add(51, 51, 51)
    				.add(resultsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
    						.add(applyButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
    						.add(resetButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
    						.addContainerGap()));
        resultsLayout.setVerticalGroup(resultsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(resultsLayout.createSequentialGroup()
    				.addContainerGap()
    				.add(resultsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
    						.add(org.jdesktop.layout.GroupLayout.TRAILING, resultScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
    						.add(resultsLayout.createSequentialGroup()
    								.add(resetButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
    								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 46, Short.MAX_VALUE)
    								.add(applyButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
    								.addContainerGap()));
        tabs.addTab("", resultPanel);
        logLabel.setBackground(new Color(255, 255, 255));
        logLabel.setHorizontalAlignment(SwingConstants.LEFT);
        logLabel.setText(STRINGS[33]);
        org.jdesktop.layout.GroupLayout lgLayout = new org.jdesktop.layout.GroupLayout(logPanel);
        logPanel.setLayout(lgLayout);
        lgLayout.setHorizontalGroup(lgLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(logLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE));
        lgLayout.setVerticalGroup(lgLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(logLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE));
        tabs.addTab("", logPanel);
        firstCheckBox.setSelected(DialogLibrary.isFirstOptionSelected());
        JCheckBox box = firstCheckBox;
        boolean flag = DialogLibrary.isFirstOptionLocked();
        if (flags1 != null) {
            flag = !flag;
        }
        box.setEnabled(flag);
        firstCheckBox.setText(STRINGS[37]);
        firstCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        firstCheckBox.setMargin(new Insets(0, 0, 0, 0));
        secondCheckBox.setSelected(DialogLibrary.isSecondOptionSelected());
        box = secondCheckBox;
        flag = DialogLibrary.isSecondOptionLocked();
        if (flags1 != null) {
            flag = !flag;
        }
        box.setEnabled(flag);
        secondCheckBox.setText(STRINGS[16]);
        secondCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        secondCheckBox.setMargin(new Insets(0, 0, 0, 0));
        org.jdesktop.layout.GroupLayout checkPanelLayout = new org.jdesktop.layout.GroupLayout(checkBoxPanel);
        checkBoxPanel.setLayout(checkPanelLayout);
        checkPanelLayout.setHorizontalGroup(checkPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(org.jdesktop.layout.GroupLayout.TRAILING, checkPanelLayout.createSequentialGroup()
    				.add(firstCheckBox)
    				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    				.add(secondCheckBox)
    				.addContainerGap()));
        checkPanelLayout.setVerticalGroup(checkPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(checkPanelLayout.createSequentialGroup()
    				.add(checkPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
    						.add(secondCheckBox)
    						.add(firstCheckBox))
    						.addContainerGap(-1, Short.MAX_VALUE)));
        statusPanel.setLayout(new GridLayout(1, 0));
        
        statusLabel.setText(" ");
        pathLabel.setText(" ");
        org.jdesktop.layout.GroupLayout stalayout = new org.jdesktop.layout.GroupLayout(statusInnerPanel);
        statusInnerPanel.setLayout(stalayout);
        stalayout.setHorizontalGroup(stalayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(stalayout.createSequentialGroup()
    				.addContainerGap()
    				.add(stalayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
    						.add(pathLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 459, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
    						.add(statusLabel))
    						.addContainerGap(-1, Short.MAX_VALUE)));
        stalayout.setVerticalGroup(stalayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(stalayout.createSequentialGroup()
    				.add(statusLabel)
    				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
    				.add(pathLabel)
    				.addContainerGap(-1, Short.MAX_VALUE)));
        statusPanel.add(statusInnerPanel);
        spacerLabel.setText(" ");
        org.jdesktop.layout.GroupLayout plv = new org.jdesktop.layout.GroupLayout(previewHolder);
        previewHolder.setLayout(plv);
        plv.setHorizontalGroup(plv.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(plv.createSequentialGroup()
                    .add(77, 77, 77)
                    .add(spacerLabel)
                    .addContainerGap(347, Short.MAX_VALUE)));
        plv.setVerticalGroup(plv.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(plv.createSequentialGroup()
                .add(spacerLabel)
                .addContainerGap(28, Short.MAX_VALUE)));
        statusPanel.add(previewHolder);
        org.jdesktop.layout.GroupLayout operationslayout = new org.jdesktop.layout.GroupLayout(operationsPanel);
        operationsPanel.setLayout(operationslayout);
        operationslayout.setHorizontalGroup(operationslayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(operationslayout.createSequentialGroup()
        				.addContainerGap()
        				.add(checkBoxPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        				.add(statusPanel, 0, 0, Short.MAX_VALUE)
        				.add(tabs, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE));
        operationslayout.setVerticalGroup(operationslayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(operationslayout.createSequentialGroup()
        				.add(statusPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 42, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        				.add(tabs, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 119, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        				.add(checkBoxPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        				.addContainerGap()));
        bottomPanel.setLayout(new GridLayout(1, 2));
        firstCertPanel.setBorder(BorderFactory.createTitledBorder(null, STRINGS[6], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 51, 51)));
        certIconLabel.setText(STRINGS[51]);
        certIconLabel.addMouseListener(new CertLabelMouseListener(this));
        browseButton.setText(STRINGS[4]);
        browseButton.addActionListener(new BrowseButtonListener(this));
        certInfoLabel.setText(STRINGS[20]);
        certInfoLabel.setAutoscrolls(true);
        certScroll.setViewportView(certInfoLabel);
        org.jdesktop.layout.GroupLayout firstPanelLayout = new org.jdesktop.layout.GroupLayout(firstCertPanel);
        firstCertPanel.setLayout(firstPanelLayout);
        firstPanelLayout.setHorizontalGroup(firstPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(org.jdesktop.layout.GroupLayout.TRAILING, firstPanelLayout.createSequentialGroup()
    				.add(certScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
    				.add(20, 20, 20)
    				.add(firstPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
    						.add(certIconLabel)
    						.add(browseButton))));
        firstPanelLayout.setVerticalGroup(firstPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(org.jdesktop.layout.GroupLayout.TRAILING, firstPanelLayout.createSequentialGroup()
    				.add(browseButton)
    				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 22, Short.MAX_VALUE)
    				.add(certIconLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
    				.add(certScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));
        bottomPanel.add(firstCertPanel);
        secondCertPanel.setBorder(BorderFactory.createTitledBorder(STRINGS[53]));
        certIconLabel2.setText(STRINGS[20]);
        certIconLabel2.addMouseListener(new CertLabel2MouseListener(this));
        browseSecondButton.setText(STRINGS[48]);
        browseSecondButton.addActionListener(new BrowseSecondButtonListener(this));
        certInfoLabel2.setText(STRINGS[20]);
        certInfoLabel2.setAutoscrolls(true);
        certScroll2.setViewportView(certInfoLabel2);
        org.jdesktop.layout.GroupLayout secondPanelLayout = new org.jdesktop.layout.GroupLayout(secondCertPanel);
        secondCertPanel.setLayout(secondPanelLayout);
        secondPanelLayout.setHorizontalGroup(secondPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(org.jdesktop.layout.GroupLayout.TRAILING, secondPanelLayout.createSequentialGroup()
    				.add(certScroll2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
    				.add(20, 20, 20)
    				.add(secondPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
    						.add(certIconLabel2)
    						.add(browseSecondButton))));
        secondPanelLayout.setVerticalGroup(secondPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(org.jdesktop.layout.GroupLayout.TRAILING, secondPanelLayout.createSequentialGroup()
    				.add(browseSecondButton)
    				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 25, Short.MAX_VALUE)
    				.add(certIconLabel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 31, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
    				.add(certScroll2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));
        bottomPanel.add(secondCertPanel);
        revokePanel.setBorder(BorderFactory.createTitledBorder(STRINGS[31]));
        revokePanel.setEnabled(false);
        revokeButton.setText(STRINGS[36]);
        revokeButton.addActionListener(new RevokeButtonListener(this));
        revokePanel.add(revokeButton);
        bottomPanel.add(revokePanel);
        org.jdesktop.layout.GroupLayout cplayout = new org.jdesktop.layout.GroupLayout(contentPanel);
        contentPanel.setLayout(cplayout);

        cplayout.setHorizontalGroup(cplayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(org.jdesktop.layout.GroupLayout.TRAILING, cplayout.createSequentialGroup()
    				.add(cplayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
    						.add(org.jdesktop.layout.GroupLayout.LEADING, modePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
    						.add(org.jdesktop.layout.GroupLayout.LEADING, bottomPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    						.add(operationsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    						.addContainerGap()));
        
        cplayout.setVerticalGroup(cplayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(org.jdesktop.layout.GroupLayout.TRAILING, cplayout.createSequentialGroup()
        				.add(modePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
        				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        				.add(operationsPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 224, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        				.add(bottomPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 102, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        				.addContainerGap()));
        org.jdesktop.layout.GroupLayout paneLayout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(paneLayout);
        paneLayout.setHorizontalGroup(paneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(paneLayout.createSequentialGroup()
        				.add(topPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        				.add(contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        
        paneLayout.setVerticalGroup(paneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        		.add(topPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE)
        		.add(paneLayout.createSequentialGroup()
        				.add(contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        				.add(11, 11, 11)));
        
        pack();
    }

    @Override
    void onComponentResized(ComponentEvent comp) {
        int[] flags = AbstractKeyCertDialog.getFlags();
        int value = getWidth();
        int limit = DialogThresholdWidth;
        if (flags != null) {
            if (value < limit) {
                setSize(DialogThresholdWidth, getHeight());
            }
            value = getHeight();
            limit = DialogThresholdHeight;
        }
        if (value < limit) {
            setSize(getWidth(), DialogThresholdHeight);
        }
        fitMessageText();
    }

    private void onRefreshCertificates(ActionEvent event) {
        int[] flags = AbstractKeyCertDialog.getFlags();
        DialogController.refreshCertificates();
        int[] flags1 = flags;
        CryptoDialog dialog = this;
        if (flags1 != null) {
            if (dialog.certInfo != null) {
                bottomPanel.remove(revokePanel);
                bottomPanel.add(firstCertPanel);
            }
            updateFirstCertPanel();
            dialog = this;
        }
        dialog.updateSecondCertPanel();
    }

    private void onSecondCertAction(ActionEvent event) {
        DialogController.changeOtherCertificate();
        updateSecondCertPanel();
    }

    private void onSecondAction(ActionEvent event) {
        DialogController.changeCertificate();
        updateFirstCertPanel();
    }

    private void onFirstOperation(ActionEvent event) {
    	DialogController.runOperation(identifier, location, 0);
    }

    private void onThirdOperation(ActionEvent event) {
    	DialogController.runOperation(identifier, location, 2);
    }

    private void onSecondOperation(ActionEvent event) {
    	DialogController.runOperation(identifier, location, 1);
    }

    private void onPreviewAction(ActionEvent event) {
        DialogController.showPreview();
    }

    private void onCertLabelClicked(MouseEvent event) {
        DialogController.showCertificate();
    }

    private void onCertLabel2Clicked(MouseEvent event) {
        DialogController.showOtherCertificate();
    }

    private void onTrustAction(ActionEvent event) {
        DialogController.trust();
    }

    private void onLoadAction(ActionEvent event) {
        DialogController.load();
    }

    private void onExportAction(ActionEvent event) {
        DialogController.export();
    }

    private void onShowBrowse(ActionEvent event) {
    	refreshLater();
    }

    private void onShowSettings(ActionEvent event) {
    	saveAndExecute();
    }

    @Override
    public void setOptionVisible(boolean aFlag) {        	
        int[] flags = AbstractKeyCertDialog.getFlags();
        JButton button = resetButton;
        boolean flag = aFlag;
        if (flags != null) {
            button.setEnabled(flag);
            if (aFlag) {
                return;
            }
            button = resetButton;
            flag = false;
        }
        button.setVisible(flag);
    }

    @Override
    public void setMessage(String text) {
        applyButton.setText(text);
    }

    @Override
    public void setSaveEnabled(boolean aFlag) {
        saveButton.setEnabled(aFlag);
    }

    @Override
    public void setLoadEnabled(boolean aFlag) { }

    @Override
    public void setDeleteEnabled(boolean aFlag) {
        clearButton.setEnabled(aFlag);
    }

    @Override
    public void showError(String pageName) {
        clearButton.setText(pageName);
    }

    @Override
    public boolean isKeyLoaded() {
        return firstCheckBox.isSelected();
    }

    @Override
    public boolean isSigned() {
        return secondCheckBox.isSelected();
    }

    @Override
    public void addItem(String aText, int align) {
        messageLabel.setHorizontalAlignment(align);
        messageLabel.setText(aText);
    }

    @Override
    public void setTitleText(String title) { }

    @Override
    public void setStatus(String action) {
        resultLabel.setText(action);
    }

    @Override
    public int getCount() {
    	int[] flags = AbstractKeyCertDialog.getFlags();
        int y = verifyRadio.isSelected() ? 1 : 0;
        if (flags != null) {
            if (y != 0) {
                return 2;
            }
            y = signRadio.isSelected() ? 1 : 0;
        }
        if (flags != null) {
            if (y != 0) {
                return 1;
            } else
                return 0;
        }
		return y;
    }

    @Override
    public void setSelectedIndex(int index) {
    	int[] flags = AbstractKeyCertDialog.getFlags();
        int n = index;
        int f = 2;
        if (flags != null) {
            if (n == f) {
                verifyRadio.setSelected(true);
                if (flags != null) {
                    return;
                }
            }
            n = index;
            f = 1;
        }
        if (n == f) {
            signRadio.setSelected(true);
            if (flags != null)
                return;
        }
        encryptRadio.setSelected(true);
    }

    @Override
    public void setOkEnabled(boolean aOkEnabled) {
        signRadio.setEnabled(aOkEnabled);
    }

    @Override
    public void setExportEnabled(boolean aFlag) {
        int[] flags = AbstractKeyCertDialog.getFlags();
        JButton button = browseButton;
        if (flags != null) {
        	if (button != null) {
                browseButton.setEnabled(aFlag);
    		}
            button = browseSecondButton;
        }
        if (flags != null) {
            if (button == null) {
                return;
            }
            button = browseSecondButton;
        }
        button.setEnabled(aFlag);
    }

    @Override
    public void showDialog(boolean aShowOk, boolean aShowUpdate, String message, String aDetails) {
        labels = new OptionsPanel(OperationType.SIGN, aShowOk, false, false);
        String num = "";
        int count = ++pageCount;
        String msg = MessageManager.getMessage(STRINGS[27]) + " " + count + "" + top;
        statusLabel.setText(msg);
        statusLabel.repaint();
        Font font = pathLabel.getFont().deriveFont(Font.BOLD);
        pathLabel.setFont(font);
        currentText = aDetails;
        pathLabel.setToolTipText(currentText);
        pathLabel.setText(currentText);
        pathLabel.repaint();
        fitMessageText();
    }

    @Override
    public void showDialogFull(boolean aShowOk, boolean b, String message, boolean aShowCheckBox1, boolean aShowCheckBox2, String aDetails) {
        labels = new OptionsPanel(OperationType.VERIFY, aShowOk, aShowCheckBox1, aShowCheckBox2);
        String num = "";
        int count = ++selection;
        String msg = MessageManager.getMessage(STRINGS[19]) + " " + count + "" + bottom;        
        statusLabel.setText(msg);
        statusLabel.repaint();
        Font font = pathLabel.getFont().deriveFont(Font.BOLD);
        pathLabel.setFont(font);
        currentText = aDetails;
        pathLabel.setToolTipText(currentText);
        pathLabel.setText(currentText);
        pathLabel.repaint();
        fitMessageText();
    }

    @Override
    public void showMessage(boolean aShowOk, String aDescription,
    	String aDetails) {
        labels = new OptionsPanel(OptionsPanel.DEFAULT_MODE);
        String num = "";
        int count = ++pageIndex;
        String msg = MessageManager.getMessage(STRINGS[38]) + " "
                + count + "" + this.height;
        statusLabel.setText(msg);
        statusLabel.repaint();
        Font font = pathLabel.getFont().deriveFont(Font.BOLD);
        pathLabel.setFont(font);
        currentText = aDetails;
        pathLabel.setToolTipText(currentText);
        pathLabel.setText(currentText);
        pathLabel.repaint();
        fitMessageText();
    }

    @Override
    public void showList(String message, List<String> aItems, String aDetails) {
    	labels = new OptionsPanel(OperationType.ENCRYPT, false, false, false);
        String msg = STRINGS[10];
        statusLabel.setText(msg);
        statusLabel.repaint();
        Font font = pathLabel.getFont().deriveFont(Font.BOLD);
        pathLabel.setFont(font);

        currentText = aDetails;
        pathLabel.setToolTipText(currentText);
        pathLabel.setText(currentText);
        pathLabel.repaint();
        fitMessageText();
    }

    @Override
    public void showListWithTitle(String description, List<String> aItems, String aDetails) {
    	labels = new OptionsPanel(OperationType.DECRYPT, false, false, false);
        String msg = STRINGS[39];
        statusLabel.setText(msg);
        statusLabel.repaint();
        Font font = pathLabel.getFont().deriveFont(Font.BOLD);
        pathLabel.setFont(font);
        currentText = aDetails;
        pathLabel.setToolTipText(currentText);
        pathLabel.setText(currentText);
        pathLabel.repaint();
        fitMessageText();
    }

    public void setProgressText(String message) {
        progressLabel.setText(message);
    }

    @Override
    public void reloadTree() {
        setDeleteEnabled(false);
        setSaveEnabled(false);
        setOkEnabled(true);
        addItem("", 0);
        setTitleText("");
    }

    @Override
    public void updateButtons() {
        tree.updateUI();
    }

    @Override
    public void selectPath(TreePath path, Object o) {
    	int[] flags = AbstractKeyCertDialog.getFlags();
    	Object object = o;
    	selection: {
            if (flags != null) {
                if (object != null) {
                    keyPanel.removeAll();
                    keyPanel.updateUI();
                }
                tree.scrollPathToVisible(path);
                if (flags == null)
                    break selection; 
                object = o;
            }
            if (object != null) {
                darkenLabelBackground((JLabel) o);
            }
            tree.repaint();
    	}
        OptionsPanel optionsPanel = labels;
        if (flags != null) {
            if (optionsPanel == null) {
                return;
            }
            optionsPanel = labels;
        }
        OperationPanel panel = optionsPanel.getButtons()[0];
    	previewHolder.removeAll();
    	GridLayout gridLayout = new GridLayout(1, 1);
    	previewHolder.setLayout(gridLayout);
    	previewHolder.add(panel);
    	previewHolder.repaint();
    }

    @Override
    public void addPanel(JPanel aPanel) {
        keyPanel.removeAll();
        int[] flags = AbstractKeyCertDialog.getFlags();
        JPanel panel = aPanel;
        if (flags != null) {
            if (panel == null) {
                return;
            }
            keyPanel.add(aPanel);
            panel = keyPanel;
        }
        panel.updateUI();
    }

    @Override
    public void loadData() {
        int[] flags = AbstractKeyCertDialog.getFlags();
        OptionsPanel optionsPanel = labels;
        if (flags != null) {
            if (optionsPanel == null) {
                return;
            }
            optionsPanel = labels;
        }
        optionsPanel.getButtons()[0].getIconLabel().setIcon(null);
    }

    @Override
    public void saveData() {
        int[] flags = AbstractKeyCertDialog.getFlags();
        CryptoDialog dialog = this;
        if (flags != null) {
            if (dialog.labels == null) {
                return;
            }
            dialog = this;
        }
        dialog.showError(labels.getButtons()[0].getCaption());
    }

    @Override
    public void updateMessage() {
        int[] flags = AbstractKeyCertDialog.getFlags();
        CryptoDialog dialog = this;
        if (flags != null) {
            if (dialog.labels == null) {
                return;
            }
            dialog = this;
        }
        dialog.setMessage(labels.getButtons()[0].getCaption());
    }

    @Override
    public void selectNodes(TreeNode[] nodes) {
        SwingUtilities.invokeLater(new TreeNodesUpdater(this, nodes));
    }

    @Override
    public void initView() {
        tabs.setUI(new ExtBasicTabbedPaneUI());
        revokePanel.setVisible(false);
        int[] flags = AbstractKeyCertDialog.getFlags();
        bottomPanel.remove(revokePanel);
        updateFirstCertPanel();
        int[] flags1 = flags;
        updateSecondCertPanel();
        boolean ready = super.ready;
        exit: {
            boolean qualified;
            otherBlock: {
    	        certBlock: {
                    CryptoDialog crd;
                    readyBlock: {
                		if (flags1 != null) {
                            if (!ready) {
                                bottomPanel.setVisible(false);
                                setDeleteEnabled(false);
                                if (flags1 != null)
                                    break exit;
                            }
                            crd = this;
                            if (flags1 == null) {
                                break readyBlock;
                            }
            				ready = (crd.hasQualifiedCert());
                		}
                		if (ready) {
                            qualified = hasQualifiedOtherCert();
                            if (flags1 == null) {
                                break otherBlock;
                            }
                            if (qualified) {
                                break certBlock;
                            }
                        }
                        bottomPanel.remove(firstCertPanel);
                        bottomPanel.remove(secondCertPanel);
                        bottomPanel.add(revokePanel);
                        revokePanel.setVisible(true);
                        crd = this;
                    }
                    crd.setDeleteEnabled(false);
                    if (flags1 != null) {
                    	break exit;
                    }
    			}
    			qualified = hasQualifiedCert();
    		}
        	CryptoDialog crd;
        	finalBlock: {
                    if (flags1 != null) {
                        if (qualified) {
                            bottomPanel.add(firstCertPanel);
                        }
                        crd = this;
                        if (flags1 == null) {
                            break finalBlock;
                        }
                        qualified = crd.hasQualifiedOtherCert();
                    }
                    if (qualified) {
                        bottomPanel.add(secondCertPanel);
                    }
                    crd = this;
                }
        	crd.setDeleteEnabled(true);
        }
        setStatus(new StringBuilder().append(STRINGS[13]).append(MessageManager.getMessage(STRINGS[26])).append(STRINGS[43]).toString());
    }

    @Override
    public void closeWindow() {
        tabs.setSelectedIndex(2);
    }

    @Override
    public void clearView() {
        tabs.setSelectedIndex(0);
    }

    @Override
    public void onFinish() {
        labels.getButtons()[0].getIconLabel().setIcon(new ImageIcon(IconLoader.load(STRINGS[41])));
        tabs.setSelectedIndex(1);
    }

    @Override
    public void selectItem(int index) {
    	int[] flags = AbstractKeyCertDialog.getFlags();
        int i = mapKeyType(index);
        if (flags != null) {
            if (i == -1) {
                return;
            }
            SwingUtilities.invokeLater(new StatusUpdateTask(this, i));
        }
    }

    @Override
    public void removeItem(int index) {
    	int[] flags = AbstractKeyCertDialog.getFlags();
        int i = mapKeyType(index);
        if (flags != null) {
            if (i == -1) {
                return;
            }
            SwingUtilities.invokeLater(new PanelResetTask(this, i));
        }
    }

    private void setLabelPlain(JLabel label) {
        Font font = label.getFont();
        font = font.deriveFont(Font.PLAIN);
        label.setFont(font);
        label.setText(label.getText());
        label.revalidate();
    }

    private void setLabelBold(JLabel label) {
        Font font = label.getFont();
        font = font.deriveFont(Font.BOLD);
        label.setFont(font);
        label.setText(label.getText());
        label.revalidate();
    }

    private void darkenLabelBackground(JLabel aLabel) {
    	int[] flags = AbstractKeyCertDialog.getFlags();
        int val = 55;
        int[] flags1 = flags;
        int r = aLabel.getBackground().getRed() - val;
        int g = r;
        if (flags1 != null) {
            if (r < 0) {
                r = 0;
            }
            g = aLabel.getBackground().getGreen() - val;
        }
        int b = g;
        int y = g;
        if (flags1 != null) {
            if (y < 0) {
                b = 0;
                g = b;
            }
            b = aLabel.getBackground().getBlue() - val;
        }
        y = b;
        if (flags1 != null) {
            if (y < 0) {
                b = 0;
                y = b;
            }
        }
        aLabel.setBackground(new Color(r, g, y));
    }

    private void updateFirstCertPanel() {
        int[] flags = AbstractKeyCertDialog.getFlags();
        CryptoDialog dialog = this;
        if (flags != null) {
            if (certInfo != null) {
                String text = CertificateHtml.getCertificateTooltip(certInfo);
                certInfoLabel.setText(text);
                Icon icon = CertificateHtml.getCertificateIcon(certInfo.getCertificateType());
                if (flags != null) {
                    if (icon != null) {
                        certIconLabel.setText("");
                        certIconLabel.setIcon(icon);
                    }
                    firstCertPanel.setVisible(true);
                }
                if (flags != null) {
                    return;
                }
            }
            dialog = this;
        }
        dialog.firstCertPanel.setVisible(false);
    }

    private void updateSecondCertPanel() {
    	int[] flags = AbstractKeyCertDialog.getFlags();
        CryptoDialog cd = this;
        if (flags != null) {
            if (otherCertInfo != null) {
                bottomPanel.add(secondCertPanel);
                String text = CertificateHtml.getCertificateTooltip(otherCertInfo);
                certInfoLabel2.setText(text);
                Icon icon = CertificateHtml.getCertificateIcon(otherCertInfo.getCertificateType());
                if (flags != null) {
                    if (icon != null) {
                        certIconLabel2.setText("");
                        certIconLabel2.setIcon(icon);
                    }
                    secondCertPanel.setVisible(true);
                }
                if (flags != null) {
                    return;
                }
            }
        secondCertPanel.setVisible(false);
        cd = this;
        }
        cd.bottomPanel.remove(secondCertPanel);
    }

    // Shortens the shown text token by token until it fits the parent width.
    private void fitMessageText() {
        int[] flags = AbstractKeyCertDialog.getFlags();
        String message = currentText + STRINGS[7];
        int[] flags1 = flags;
        Font font = pathLabel.getFont();
        FontMetrics fontMetrics = pathLabel.getFontMetrics(font);
        List lines = StringUtil.toTokenList(message, "");
        int maxLines = lines.size();
        int currentLines = 2;
        String joinLines = message;
        int lineWidth = fontMetrics.stringWidth(joinLines);
        while (maxLines > 2 && lineWidth > pathLabel.getParent().getWidth()) {
            lines.set(maxLines - currentLines, STRINGS[55]);
            StringBuilder builder = new StringBuilder();
            int k = 0;
            while (k < maxLines) {
                builder.append((String) lines.get(k));
                if (flags1 == null) {
                    break;
                }
                if (k < maxLines - 1) {
                    builder.append("");
                }
                k++;
            }
            currentLines++;
            joinLines = builder.toString();
            lineWidth = fontMetrics.stringWidth(joinLines);
            if (currentLines > maxLines || flags1 == null) {
                break;
            }
        }
        pathLabel.setText(joinLines);
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void onResize(boolean aShow) {
        bottomPanel.setVisible(aShow);
    }

    @Override
    public void setVisible(boolean aFlag) {
    	int[] flags = AbstractKeyCertDialog.getFlags();
    	Container frame = this;
        if (flags != null) {
            super.setVisible(aFlag);
            if (aFlag) {
                return;
            }
            frame = getParent();
        }
        if (flags != null) {
            if (frame == null) {
                return;
            }
            frame = getParent();
        }
        ((DialogFrame) frame).dispose();
    }

    @Override
    public void setOperationsEnabled(boolean aFlag) {
        setDeleteEnabled(aFlag);
    }

    // Entry points used by the listener and task classes of this package.
    static void fireSecondOperation(CryptoDialog dialog, ActionEvent event) {
        dialog.onSecondOperation(event);
    }

    static void fireThirdOperation(CryptoDialog dialog, ActionEvent event) {
        dialog.onThirdOperation(event);
    }

    static void fireFirstOperation(CryptoDialog dialog, ActionEvent event) {
        dialog.onFirstOperation(event);
    }

    static void fireShowBrowse(CryptoDialog dialog, ActionEvent event) {
        dialog.onShowBrowse(event);
    }

    static void fireShowSettings(CryptoDialog dialog, ActionEvent event) {
        dialog.onShowSettings(event);
    }

    static void fireExportAction(CryptoDialog dialog, ActionEvent event) {
        dialog.onExportAction(event);
    }

    static void fireLoadAction(CryptoDialog dialog, ActionEvent event) {
        dialog.onLoadAction(event);
    }

    static void fireTrustAction(CryptoDialog dialog, ActionEvent event) {
        dialog.onTrustAction(event);
    }

    static void firePreviewAction(CryptoDialog dialog, ActionEvent event) {
        dialog.onPreviewAction(event);
    }

    static void fireCertLabel2Clicked(CryptoDialog dialog, MouseEvent event) {
        dialog.onCertLabel2Clicked(event);
    }

    static void fireSecondAction(CryptoDialog dialog, ActionEvent event) {
        dialog.onSecondAction(event);
    }

    static void fireCertLabelClicked(CryptoDialog dialog, MouseEvent event) {
        dialog.onCertLabelClicked(event);
    }

    static void fireSecondCertAction(CryptoDialog dialog, ActionEvent event) {
        dialog.onSecondCertAction(event);
    }

    static void fireRefreshCertificates(CryptoDialog dialog, ActionEvent event) {
        dialog.onRefreshCertificates(event);
    }

    static JPanel getPreviewHolder(CryptoDialog dialog) {
        return dialog.previewHolder;
    }
}

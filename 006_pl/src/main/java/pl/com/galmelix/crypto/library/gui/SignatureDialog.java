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
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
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

import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialog.ErrorDialogs;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.browser.ViewerPanel;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SignatureDialog extends KeyCertDialog {

	private static final long serialVersionUID = -3978440681632819329L;

	private javax.swing.JButton stopButton;
    
    private javax.swing.JButton nextButton;
    
    private javax.swing.JButton startButton;
    
    private javax.swing.JButton optionsButton;
    
    private javax.swing.JPanel buttonPanel;
    
    private javax.swing.JButton openButton;
    
    private javax.swing.JButton cancelButton;
    
    private javax.swing.JCheckBox archiveCheckBox;
    
    private javax.swing.JCheckBox timestampCheckBox;
    
    private javax.swing.JLabel messageLabel;
    
    private javax.swing.JPanel resultPanel;
    
    private javax.swing.JPanel checkPanel;
    
    private javax.swing.JPanel actionPanel;
    
    private javax.swing.JPanel messagePanel;
    
    private javax.swing.JPanel progressPanel;
    
    private javax.swing.JPanel filePanel;
    
    private javax.swing.JRadioButton modeTwoRadio;
    
    private javax.swing.JRadioButton defaultModeRadio;
    
    private javax.swing.JRadioButton modeOneRadio;
    
    private javax.swing.JScrollPane resultScrollPane;
    
    private static final String[] strings;
    
    private javax.swing.JLabel progressLabel;
    
    private javax.swing.JLabel titleLabel;
    
    private javax.swing.JLabel logoLabel;
    
    private javax.swing.JLabel certificateLabel;
    
    private javax.swing.JLabel certificateIconLabel;
    
    private javax.swing.JLabel resultLabel;
    
    private javax.swing.JLabel secondCertificateLabel;
    
    private javax.swing.JLabel secondCertificateIconLabel;
    
    private javax.swing.JLabel resultTextLabel;
    
    private javax.swing.JPanel leftPanel;
    
    private javax.swing.JPanel contentPanel;
    
    private javax.swing.JPanel titlePanel;
    
    private javax.swing.JPanel logoPanel;
    
    private javax.swing.JPanel tabsPanel;
    
    private javax.swing.JPanel certificatePanel;
    
    private javax.swing.JPanel componentPanel;
    
    private javax.swing.JPanel secondCertificatePanel;
    
    private javax.swing.JPanel treePanel;
    
    private javax.swing.JPanel optionsPanel;
    
    private javax.swing.JProgressBar progressBar;
    
    private javax.swing.ButtonGroup modeGroup;
    
    private javax.swing.JPanel rightPanel;
    
    private javax.swing.JTabbedPane tabbedPane;
    
    private javax.swing.JScrollPane treeScrollPane;

    
    // decodes the packed string table, two blocks with their own keys
    static {
        String[] decoded = new String[32];
        int count = 0;
        String packed = "";
        int length = packed.length();
        char pieceLength = '\u0007';
        int key = 56;
        boolean secondBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += pieceLength) < length) {
                pieceLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            length = packed.length();
            pieceLength = '\u0006';
            key = 38;
            secondBlock = true;
            pos = -1;
        }
        strings = decoded;
    }

    public SignatureDialog() {
        initComponents();
        certificateIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        secondCertificateIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), strings[20]);
        getRootPane().getActionMap().put(strings[27], new ActionWrapper(this));

        setModal(true);
        setResizable(true);
        setSize(900, 745);
        setBusy(false);
        Dimension dialogSize = getSize();
        this.setLocation((int) (this.getToolkit().getScreenSize().getWidth() / 2 - dialogSize.getSize().getWidth() / 2), (int) (this.getToolkit().getScreenSize().getHeight() / 2 - dialogSize.getSize().getHeight() / 2));
    }

    private void initComponents() {
        modeGroup = new ButtonGroup();

        this.logoPanel = new JPanel();

        this.logoLabel = new JLabel();

        this.leftPanel = new JPanel();

        this.treePanel = new JPanel();

        this.treeScrollPane = new JScrollPane();

        this.titlePanel = new JPanel();

        this.componentPanel = new JPanel();

        this.titleLabel = new JLabel();

        this.rightPanel = new JPanel();

        this.optionsPanel = new JPanel();

        this.modeOneRadio = new JRadioButton();

        this.defaultModeRadio = new JRadioButton();

        this.modeTwoRadio = new JRadioButton();

        this.contentPanel = new JPanel();

        this.buttonPanel = new JPanel();

        this.openButton = new JButton();

        this.optionsButton = new JButton();

        this.secondCertificatePanel = new JPanel();

        this.secondCertificateLabel = new JLabel();

        this.secondCertificateIconLabel = new JLabel();

        this.certificatePanel = new JPanel();

        this.certificateLabel = new JLabel();

        this.certificateIconLabel = new JLabel();

        this.tabsPanel = new JPanel();

        this.tabbedPane = new JTabbedPane();

        this.actionPanel = new JPanel();

        this.startButton = new JButton();

        this.cancelButton = new JButton();

        this.messagePanel = new JPanel();

        this.messageLabel = new JLabel();

        this.progressPanel = new JPanel();

        this.progressLabel = new JLabel();

        this.progressBar = new JProgressBar();

        this.filePanel = new JPanel();

        this.resultScrollPane = new JScrollPane();

        this.resultTextLabel = new JLabel();

        this.nextButton = new JButton();

        this.stopButton = new JButton();

        this.resultPanel = new JPanel();

        this.resultLabel = new JLabel();

        this.checkPanel = new JPanel();

        this.timestampCheckBox = new JCheckBox();

        this.archiveCheckBox = new JCheckBox();


        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);


        this.logoPanel.setBackground(new Color(255, 255, 255));


        this.logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.logoLabel.setIcon(new ImageIcon(this.getClass().getResource(strings[19])));


        GroupLayout logoPanelLayout = new GroupLayout(this.logoPanel);
        this.logoPanel.setLayout(logoPanelLayout);
        logoPanelLayout.setHorizontalGroup(logoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.logoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        logoPanelLayout.setVerticalGroup(logoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.logoLabel, GroupLayout.DEFAULT_SIZE, 662, Short.MAX_VALUE));


        this.treePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, strings[16], javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(strings[7], 0, 11), new java.awt.Color(0, 0, 0)));


        this.tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));


        this.treeScrollPane.setViewportView(this.tree);


        GroupLayout treePanelLayout = new GroupLayout(this.treePanel);
        this.treePanel.setLayout(treePanelLayout);
        treePanelLayout.setHorizontalGroup(treePanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.treeScrollPane, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE));
        treePanelLayout.setVerticalGroup(treePanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.treeScrollPane, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE));


        this.titlePanel.setBorder(BorderFactory.createTitledBorder(null, strings[5], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font(strings[30], 0, 11), new java.awt.Color(0, 0, 0)));

        this.titlePanel.setMaximumSize(new java.awt.Dimension(245, 190));
        this.titlePanel.setMinimumSize(new java.awt.Dimension(245, 190));
        this.titlePanel.setPreferredSize(new java.awt.Dimension(245, 190));


        GroupLayout componentPanelLayout = new GroupLayout(this.componentPanel);
        this.componentPanel.setLayout(componentPanelLayout);
        componentPanelLayout.setHorizontalGroup(componentPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 229, Short.MAX_VALUE));
        componentPanelLayout.setVerticalGroup(componentPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 154, Short.MAX_VALUE));


        GroupLayout titlePanelLayout = new GroupLayout(this.titlePanel);
        this.titlePanel.setLayout(titlePanelLayout);
        titlePanelLayout.setHorizontalGroup(titlePanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.componentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.titleLabel, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE));
        titlePanelLayout.setVerticalGroup(titlePanelLayout.createParallelGroup(GroupLayout.LEADING).add(titlePanelLayout.createSequentialGroup().add(this.titleLabel).addPreferredGap(LayoutStyle.RELATED).add(this.componentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));


        GroupLayout leftPanelLayout = new GroupLayout(this.leftPanel);
        this.leftPanel.setLayout(leftPanelLayout);
        leftPanelLayout.setHorizontalGroup(leftPanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.titlePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(this.treePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        leftPanelLayout.setVerticalGroup(leftPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, leftPanelLayout.createSequentialGroup().add(this.treePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.titlePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));


        this.optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, strings[13], javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(strings[30], 0, 11), new java.awt.Color(0, 0, 0)));
        this.optionsPanel.setPreferredSize(new Dimension(435, 173));


        this.modeGroup.add(this.modeOneRadio);
        this.modeOneRadio.setSelected(true);
        this.modeOneRadio.setText(strings[14]);
        this.modeOneRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.modeOneRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        this.modeOneRadio.addActionListener(new ModeOneListener(this));


        this.modeGroup.add(this.defaultModeRadio);
        this.defaultModeRadio.setText(strings[0]);
        this.defaultModeRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.defaultModeRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        this.defaultModeRadio.addActionListener(new ModeTwoListener(this));


        this.modeGroup.add(this.modeTwoRadio);
        this.modeTwoRadio.setText(strings[2]);
        this.modeTwoRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.modeTwoRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        this.modeTwoRadio.addActionListener(new DefaultModeListener(this));


        this.contentPanel.setLayout(new GridLayout(1, 1));
        this.contentPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));


        this.buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));


        this.openButton.setText(strings[1]);
        this.openButton.setMaximumSize(new java.awt.Dimension(121, 23));
        this.openButton.setMinimumSize(new java.awt.Dimension(121, 23));
        this.openButton.setPreferredSize(new java.awt.Dimension(121, 23));
        this.openButton.addActionListener(new OpenFileListener(this));

        this.buttonPanel.add(this.openButton);


        this.optionsButton.setText(strings[23]);
        this.optionsButton.addActionListener(new OptionsListener(this));
        this.buttonPanel.add(this.optionsButton);


        GroupLayout langPanelLayout = new GroupLayout(this.optionsPanel);
        this.optionsPanel.setLayout(langPanelLayout);
        langPanelLayout.setHorizontalGroup(langPanelLayout.createParallelGroup(GroupLayout.LEADING).add(langPanelLayout.createSequentialGroup().add(this.modeOneRadio).add(14, 14, 14).add(this.defaultModeRadio).add(35, 35, 35).add(this.modeTwoRadio).addContainerGap(287, Short.MAX_VALUE)).add(this.buttonPanel, GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE).add(this.contentPanel, GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE));
        langPanelLayout.setVerticalGroup(langPanelLayout.createParallelGroup(GroupLayout.LEADING).add(langPanelLayout.createSequentialGroup().add(langPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(this.modeOneRadio).add(this.defaultModeRadio).add(this.modeTwoRadio)).addPreferredGap(LayoutStyle.RELATED).add(this.contentPanel, GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));


        this.secondCertificatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, strings[31], javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(strings[30], 0, 11), new java.awt.Color(0, 0, 0)));


        this.secondCertificateLabel.setText(strings[22]);


        this.secondCertificateIconLabel.setText(strings[18]);
        this.secondCertificateIconLabel.addMouseListener(new SecondCertificateMouseListener(this));


        GroupLayout certificate2PanelLayout = new GroupLayout(this.secondCertificatePanel);
        this.secondCertificatePanel.setLayout(certificate2PanelLayout);
        certificate2PanelLayout.setHorizontalGroup(certificate2PanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, certificate2PanelLayout.createSequentialGroup().add(this.secondCertificateLabel, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.secondCertificateIconLabel)));
        certificate2PanelLayout.setVerticalGroup(certificate2PanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.secondCertificateLabel, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE).add(GroupLayout.TRAILING, certificate2PanelLayout.createSequentialGroup().addContainerGap(44, Short.MAX_VALUE).add(this.secondCertificateIconLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)));


        this.certificatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, strings[28], javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(strings[30], 0, 11), new java.awt.Color(51, 51, 51)));


        this.certificateLabel.setText(strings[18]);


        this.certificateIconLabel.setText(strings[21]);
        this.certificateIconLabel.addMouseListener(new FirstCertificateMouseListener(this));


        GroupLayout certificatePanelLayout = new GroupLayout(this.certificatePanel);
        this.certificatePanel.setLayout(certificatePanelLayout);
        certificatePanelLayout.setHorizontalGroup(certificatePanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, certificatePanelLayout.createSequentialGroup().add(this.certificateLabel, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.certificateIconLabel)));
        certificatePanelLayout.setVerticalGroup(certificatePanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, certificatePanelLayout.createSequentialGroup().addContainerGap(41, Short.MAX_VALUE).add(this.certificateIconLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)).add(this.certificateLabel, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));


        GroupLayout rightPanelLayout = new GroupLayout(this.rightPanel);
        this.rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(rightPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, this.optionsPanel, GroupLayout.DEFAULT_SIZE, 563, Short.MAX_VALUE).add(this.secondCertificatePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.certificatePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        rightPanelLayout.setVerticalGroup(rightPanelLayout.createParallelGroup(GroupLayout.LEADING).add(rightPanelLayout.createSequentialGroup().addContainerGap().add(this.certificatePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.secondCertificatePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.optionsPanel, GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE)));


        this.tabsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, strings[25], javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(strings[30], 0, 11), new java.awt.Color(0, 0, 0)));


        this.tabbedPane.setTabPlacement(javax.swing.JTabbedPane.LEFT);
        this.tabbedPane.setEnabled(false);


        this.startButton.setText(strings[3]);

        this.startButton.setMaximumSize(new java.awt.Dimension(90, 23));
        this.startButton.setMinimumSize(new java.awt.Dimension(90, 23));
        this.startButton.setPreferredSize(new java.awt.Dimension(90, 23));
        this.startButton.addActionListener(new StartListener(this));


        this.cancelButton.setText(strings[8]);
        this.cancelButton.setMaximumSize(new java.awt.Dimension(90, 23));
        this.cancelButton.setMinimumSize(new java.awt.Dimension(90, 23));
        this.cancelButton.setEnabled(false);
        this.cancelButton.setPreferredSize(new java.awt.Dimension(90, 23));
        this.cancelButton.addActionListener(new CancelListener(this));


        this.messagePanel.setBackground(new Color(255, 255, 255));
        this.messagePanel.setBorder(BorderFactory.createTitledBorder(""));


        this.messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.messageLabel.setText(strings[26]);


        GroupLayout messagePanelLayout = new GroupLayout(this.messagePanel);
        this.messagePanel.setLayout(messagePanelLayout);
        messagePanelLayout.setHorizontalGroup(messagePanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.messageLabel, GroupLayout.DEFAULT_SIZE, 751, Short.MAX_VALUE));
        messagePanelLayout.setVerticalGroup(messagePanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.messageLabel, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE));


        GroupLayout actionPanelLayout = new GroupLayout(this.actionPanel);
        this.actionPanel.setLayout(actionPanelLayout);
        actionPanelLayout.setHorizontalGroup(actionPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, actionPanelLayout.createSequentialGroup().add(actionPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(this.messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(actionPanelLayout.createSequentialGroup().add(this.cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.startButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        actionPanelLayout.setVerticalGroup(actionPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, actionPanelLayout.createSequentialGroup().addContainerGap().add(this.messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(actionPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(this.startButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(this.cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));


        this.tabbedPane.addTab("", this.actionPanel);


        this.progressLabel.setForeground(new Color(0, 0, 102));
        this.progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.progressLabel.setVerticalAlignment(SwingConstants.TOP);


        this.progressBar.setIndeterminate(true);


        GroupLayout progressPanelLayout = new GroupLayout(this.progressPanel);
        this.progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout.setHorizontalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup().addContainerGap().add(progressPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, this.progressLabel, GroupLayout.DEFAULT_SIZE, 757, Short.MAX_VALUE).add(GroupLayout.LEADING, this.progressBar, GroupLayout.DEFAULT_SIZE, 757, Short.MAX_VALUE)).addContainerGap()));
        progressPanelLayout.setVerticalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup().addContainerGap().add(this.progressLabel, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));


        this.tabbedPane.addTab("", this.progressPanel);


        this.resultTextLabel.setBackground(new Color(255, 255, 255));
        this.resultTextLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.resultTextLabel.setText(strings[4]);
        this.resultTextLabel.setOpaque(true);


        this.resultScrollPane.setViewportView(this.resultTextLabel);


        this.nextButton.setText(strings[29]);
        this.nextButton.setMaximumSize(new java.awt.Dimension(81, 23));
        this.nextButton.setMinimumSize(new java.awt.Dimension(81, 23));
        this.nextButton.setPreferredSize(new java.awt.Dimension(81, 23));
        this.nextButton.addActionListener(new NextListener(this));


        this.stopButton.setText(strings[24]);
        this.stopButton.addActionListener(new StopListener(this));


        GroupLayout filePanelLayout = new GroupLayout(this.filePanel);
        this.filePanel.setLayout(filePanelLayout);
        filePanelLayout.setHorizontalGroup(filePanelLayout.createParallelGroup(GroupLayout.LEADING).add(filePanelLayout.createSequentialGroup().add(filePanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, this.resultScrollPane, GroupLayout.DEFAULT_SIZE, 767, Short.MAX_VALUE).add(filePanelLayout.createSequentialGroup().add(this.stopButton).add(22, 22, 22).add(this.nextButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        filePanelLayout.setVerticalGroup(filePanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, filePanelLayout.createSequentialGroup().addContainerGap().add(this.resultScrollPane, GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(filePanelLayout.createParallelGroup(GroupLayout.BASELINE).add(this.stopButton).add(this.nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));


        this.tabbedPane.addTab("", this.filePanel);


        this.resultLabel.setBackground(new Color(255, 255, 255));
        this.resultLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.resultLabel.setText(strings[18]);


        GroupLayout resultPanelLayout = new GroupLayout(this.resultPanel);
        this.resultPanel.setLayout(resultPanelLayout);
        resultPanelLayout.setHorizontalGroup(resultPanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.resultLabel, GroupLayout.DEFAULT_SIZE, 777, Short.MAX_VALUE));
        resultPanelLayout.setVerticalGroup(resultPanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.resultLabel, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE));


        this.tabbedPane.addTab("", this.resultPanel);


        this.timestampCheckBox.setText(strings[15]);
        this.timestampCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.timestampCheckBox.setMargin(new Insets(0, 0, 0, 0));
        this.archiveCheckBox.setText(strings[6]);
        this.archiveCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.archiveCheckBox.setMargin(new Insets(0, 0, 0, 0));


        GroupLayout checkPanelLayout = new GroupLayout(this.checkPanel);
        this.checkPanel.setLayout(checkPanelLayout);
        checkPanelLayout.setHorizontalGroup(checkPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, checkPanelLayout.createSequentialGroup().add(this.timestampCheckBox).addPreferredGap(LayoutStyle.RELATED, 348, Short.MAX_VALUE).add(this.archiveCheckBox).addContainerGap()));
        checkPanelLayout.setVerticalGroup(checkPanelLayout.createParallelGroup(GroupLayout.LEADING).add(checkPanelLayout.createSequentialGroup().add(checkPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(this.archiveCheckBox).add(this.timestampCheckBox)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));


        GroupLayout tabsPanelLayout = new GroupLayout(this.tabsPanel);
        this.tabsPanel.setLayout(tabsPanelLayout);
        tabsPanelLayout.setHorizontalGroup(tabsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.tabbedPane, GroupLayout.DEFAULT_SIZE, 798, Short.MAX_VALUE).add(this.checkPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        tabsPanelLayout.setVerticalGroup(tabsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, tabsPanelLayout.createSequentialGroup().add(this.tabbedPane, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.checkPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));


        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(this.logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(6, 6, 6).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(this.leftPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(this.tabsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.TRAILING).add(layout.createSequentialGroup().add(11, 11, 11).add(this.leftPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(this.rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(this.tabsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()).add(this.logoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));


        this.pack();
    }

	@Override
    void onComponentEvent(ComponentEvent event) {
        int[] flags = KeyCertDialog.getGuardFlags();
        int size = getWidth();
        int limit = 790;
        if (flags != null) {
            if (size < limit) {
                setSize(790, getHeight());
            }
            if (flags == null) {
                setSize(getWidth(), 570);
                return;
            }
            size = getHeight();
            limit = 570;
        }
        if (size >= limit) {
            return;
        }
        setSize(getWidth(), 570);
    }

    private void onRefresh(ActionEvent arg0) {
        SwingUtilities.invokeLater(new RefreshRunnable(this, this));
    }

    private void openFileLocation(ActionEvent arg0) {
        try {
            String directory = System.getProperties().getProperty(strings[9]) + buildFileName();
            File file1 = new File(directory);
            writeDataToFile(file1);
            String cmd = strings[11] + directory + "";
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            ErrorDialogs.createError(this, MessageManager.getMessage(strings[12]), e.getMessage()).setVisible(true);
            e.printStackTrace();
        }
    }

    private void performFirstOperation(ActionEvent arg0) {
        CryptoController.perform(Box, operationData, 0);
    }

    private void performThirdOperation(ActionEvent arg0) {
        CryptoController.perform(Box, operationData, 2);
    }

    private void performSecondOperation(ActionEvent arg0) {
        CryptoController.perform(Box, operationData, 1);
    }

    private void onResetAction(ActionEvent arg0) {
        CryptoController.reset();
    }

    private void onSecondCertificateClick(MouseEvent arg0) {
        CryptoController.showSecondCertificate();
    }

    private void onFirstCertificateClick(MouseEvent arg0) {
        CryptoController.showFirstCertificate();
    }

    private void onStartAction(ActionEvent arg0) {
        CryptoController.start();
    }

    private void onCancelAction(ActionEvent arg0) {
        CryptoController.cancel();
    }

    private void onStopAction(ActionEvent arg0) {
        CryptoController.stop();
    }

    public static void main(String[] args) {
        SignatureDialog dialog = new SignatureDialog();
        dialog.setResizable(true);
        Dimension dialogSize = dialog.getSize();
        dialog.setLocation((int) (dialog.getToolkit().getScreenSize().getWidth() / 2 - dialogSize.getSize().getWidth() / 2), (int) (dialog.getToolkit().getScreenSize().getHeight() / 2 - dialogSize.getSize().getHeight() / 2));
        ViewerPanel panel = new ViewerPanel(false, true, dialog);
        dialog.showPanel(panel);
        dialog.setVisible(true);
    }

    @Override
    public void setBusy(boolean busy) {
        stopButton.setEnabled(busy);
    }

    @Override
    public void showMessage(String message) {
        nextButton.setText(message);
    }

    @Override
    public void setSaveEnabled(boolean enable) {
        startButton.setEnabled(enable);
    }

    @Override
    public void setPrintEnabled(boolean enable) {
    }

    @Override
    public void setExportEnabled(boolean enable) {
        cancelButton.setEnabled(enable);
    }

    @Override
    public void showError(String message) {
        cancelButton.setText(message);
    }

    @Override
    public boolean isTimestampSelected() {
        return timestampCheckBox.isSelected();
    }

    @Override
    public boolean isReady() {
        return archiveCheckBox.isSelected();
    }

    @Override
    public void showProgress(String message, int horizontalAlignment) {
        this.messageLabel.setHorizontalAlignment(horizontalAlignment);
        this.messageLabel.setText(message);
    }

    @Override
    public void showHint(String hint) {
        titleLabel.setText(hint);
    }

    @Override
    public void setStatus(String s) {
        resultTextLabel.setText(s);
    }

    @Override
    public int getCurrentIndex() {
        int[] flags = KeyCertDialog.getGuardFlags();
        int index = defaultModeRadio.isSelected() ? 1 : 0;
        if (flags != null) {
            if (index != 0) {
                return 2;
            }
            index = modeOneRadio.isSelected() ? 1 : 0;
        }
        if (flags != null) {
            if (index != 0) {
                return 1;
            }
            index = 0;
        }
        return index;
    }

    @Override
    public void selectIndex(int index) {
        int[] flags = KeyCertDialog.getGuardFlags();
        int expected = 2;
        if (flags != null) {
            if (index == expected) {
                defaultModeRadio.setSelected(true);
                if (flags != null) {
                    return;
                }
            }
            expected = 1;
        }
        if (index == expected) {
            modeOneRadio.setSelected(true);
            if (flags != null) {
                return;
            }
        }
        modeTwoRadio.setSelected(true);
    }

    @Override
    public void setCancelEnabled(boolean b) {
        modeOneRadio.setEnabled(b);
    }

    @Override
    public void showListing(String listHeader, List<String> list, String selectedItem) {
    }

    @Override
    public void showChoices(String perform, List<String> list, String selectedItem) {
    }

    @Override
    public void showVerifyResult(boolean verified, boolean nonEmpty, String metadata,
                                 boolean windows, boolean addEmpty, String status) {
        this.operationPanel = new OperationPanel(OperationType.VERIFY, verified, windows, addEmpty);
        this.componentPanel.removeAll();
        this.componentPanel.setLayout(new GridLayout(1, 1));
        this.componentPanel.add(this.operationPanel);
        showHint(metadata);
        this.componentPanel.repaint();
    }

    @Override
    public void showDetails(boolean isOP, String metadata, String status) {
        this.operationPanel = new OperationPanel(OperationPanel.DETAILS_MODE);
        this.componentPanel.removeAll();
        this.componentPanel.repaint();
        this.componentPanel.setLayout(new GridLayout(1, 1));
        this.componentPanel.add(this.operationPanel);
        showHint(metadata);
        this.operationPanel.repaint();
        this.componentPanel.repaint();
    }

    @Override
    public void showSignResult(boolean isOP, boolean isTS, String description, String status) {
        this.operationPanel = new OperationPanel(OperationType.SIGN, isOP, false, false);
        this.componentPanel.removeAll();
        this.componentPanel.repaint();
        this.componentPanel.setLayout(new GridLayout(1, 1));
        this.componentPanel.add(this.operationPanel);
        showHint(description);
        this.operationPanel.repaint();
        this.componentPanel.repaint();
    }

    public void setProgressText(String message) {
        this.progressLabel.setText(message);
    }

    @Override
    public void refreshView() {
        setExportEnabled(false);
        setSaveEnabled(false);
        setCancelEnabled(true);
        selectIndex(1);
        showProgress("", 0);
        this.componentPanel.removeAll();
        showHint("");
    }

    @Override
    public void validateInput() {
        System.out.println(strings[17]);
        tree.updateUI();
    }

    @Override
    public void selectPath(TreePath path, Object treeCellRendererComponent) {
        int[] flags = KeyCertDialog.getGuardFlags();
        if (flags != null) {
            if (treeCellRendererComponent != null) {
                contentPanel.removeAll();
                contentPanel.updateUI();
            }
            tree.scrollPathToVisible(path);
            treeScrollPane.getHorizontalScrollBar().setValue(0);
            treeScrollPane.repaint();
            if (flags == null) {
                return;
            }
        }
        if (treeCellRendererComponent != null) {
            darkenBackground((JLabel) treeCellRendererComponent);
        }
        tree.repaint();
    }

    @Override
    public void showPanel(JPanel mainPanel) {
        int[] flags = KeyCertDialog.getGuardFlags();
        contentPanel.removeAll();
        JPanel target = mainPanel;
        if (flags != null) {
            if (target == null) {
                return;
            }
            contentPanel.add(mainPanel);
            target = contentPanel;
        }
        target.updateUI();
    }

    @Override
    public void prepareStep() {
        operationPanel.getOptions()[0].getIconLabel().setIcon(null);
    }

    @Override
    public void finishStep() {
        setBoldFont(operationPanel.getOptions()[0].getLabel());
    }

    @Override
    public void cancelStep() {
        setPlainFont(operationPanel.getOptions()[0].getLabel());
    }

    @Override
    public void setSelectedNodes(TreeNode[] nodes) {
        SwingUtilities.invokeLater(new TreeNodesRunnable(this, nodes));
    }

    @Override
    public void setCurrentStep(int index) {
        int[] flags = KeyCertDialog.getGuardFlags();
        int messageId = toMessageId(index);
        if (flags != null) {
            if (messageId == -1) {
                return;
            }
            SwingUtilities.invokeLater(new SignatureStatusTask(this, messageId));
        }
    }

    @Override
    public void setTotalSteps(int steps) {
        int[] flags = KeyCertDialog.getGuardFlags();
        int messageId = toMessageId(steps);
        if (flags != null) {
            if (messageId == -1) {
                return;
            }
            SwingUtilities.invokeLater(new IconLabelTask(this, messageId));
        }
    }

    @Override
    public void setOption(boolean b) {
    }

    public void setPlainFont(JLabel jLabel) {
        jLabel.setFont(jLabel.getFont().deriveFont(Font.PLAIN));
        jLabel.setText(jLabel.getText());
        jLabel.revalidate();
    }

    private void setBoldFont(JLabel jLabel) {
        jLabel.setFont(jLabel.getFont().deriveFont(Font.BOLD));
        jLabel.setText(jLabel.getText());
        jLabel.revalidate();
    }

    private void darkenBackground(JLabel jLabel) {
        int[] flags = KeyCertDialog.getGuardFlags();
        int r = jLabel.getBackground().getRed() - 55;
        int g = r;
        if (flags != null) {
            if (r < 0) {
                r = 0;
            }
            g = jLabel.getBackground().getGreen() - 55;
        }
        int b = g;
        if (flags != null) {
            if (g < 0) {
                g = 0;
            }
            b = jLabel.getBackground().getBlue() - 55;
        }
        if (flags != null) {
            if (b < 0) {
                b = 0;
            }
        }
        jLabel.setBackground(new Color(r, g, b));
    }

    @Override
    public void onOpen() {
        int[] flags = KeyCertDialog.getGuardFlags();
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());
        if (flags != null) {
            if (primaryCert != null) {
                certificateLabel.setText(CertificateDisplay.describeCertificate(primaryCert));
                Icon icon = CertificateDisplay.getCertificateIcon(primaryCert.getCertificateType());
                if (flags != null) {
                    if (icon != null) {
                        this.certificateIconLabel.setText("");
                        this.certificateIconLabel.setIcon(icon);
                    }
                    certificatePanel.setVisible(true);
                }
                if (flags == null) {
                    certificatePanel.setVisible(false);
                }
            } else {
                certificatePanel.setVisible(false);
            }
        } else {
            certificatePanel.setVisible(false);
        }
        if (flags != null) {
            if (secondaryCert != null) {
                secondCertificateLabel.setText(CertificateDisplay.describeCertificate(secondaryCert));
                Icon icon = CertificateDisplay.getCertificateIcon(secondaryCert.getCertificateType());
                if (flags != null) {
                    if (icon != null) {
                        secondCertificateIconLabel.setText("");
                        secondCertificateIconLabel.setIcon(icon);
                    }
                    secondCertificatePanel.setVisible(true);
                }
                if (flags == null) {
                    secondCertificatePanel.setVisible(false);
                }
            } else {
                secondCertificatePanel.setVisible(false);
            }
        } else {
            secondCertificatePanel.setVisible(false);
        }
        setStatus("");
    }

    @Override
    public void onReset() {
        tabbedPane.setSelectedIndex(2);
    }

    @Override
    public void onClose() {
        tabbedPane.setSelectedIndex(0);
    }

    @Override
    public void onAccept() {
        operationPanel.getOptions()[0].getIconLabel().setIcon(new ImageIcon(ResourceLoader.readResourceBytes(strings[10])));
        tabbedPane.setSelectedIndex(1);
    }

	@Override
	public void clearSelection() {
	}

	@Override
	public void setSecondaryOption(boolean enabled) {
	}

    static void dispatchSecondOperation(SignatureDialog dialog, ActionEvent event) {
        dialog.performSecondOperation(event);
    }

    static void dispatchThirdOperation(SignatureDialog dialog, ActionEvent event) {
        dialog.performThirdOperation(event);
    }

    static void dispatchFirstOperation(SignatureDialog dialog, ActionEvent event) {
        dialog.performFirstOperation(event);
    }

    static void dispatchRefresh(SignatureDialog dialog, ActionEvent event) {
        dialog.onRefresh(event);
    }

    static void dispatchOpenFileLocation(SignatureDialog dialog, ActionEvent event) {
        dialog.openFileLocation(event);
    }

    static void dispatchSecondCertificateClick(SignatureDialog dialog, MouseEvent event) {
        dialog.onSecondCertificateClick(event);
    }

    static void dispatchFirstCertificateClick(SignatureDialog dialog, MouseEvent event) {
        dialog.onFirstCertificateClick(event);
    }

    static void dispatchStop(SignatureDialog dialog, ActionEvent event) {
        dialog.onStopAction(event);
    }

    static void dispatchCancel(SignatureDialog dialog, ActionEvent event) {
        dialog.onCancelAction(event);
    }

    static void dispatchStart(SignatureDialog dialog, ActionEvent event) {
        dialog.onStartAction(event);
    }

    static void dispatchReset(SignatureDialog dialog, ActionEvent event) {
        dialog.onResetAction(event);
    }

}

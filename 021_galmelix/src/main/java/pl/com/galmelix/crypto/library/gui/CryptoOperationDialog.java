package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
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
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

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
 * Modal dialog for choosing the operation mode and the files of a crypto operation. It shows the certificates in use
 * as well as the progress and the result of the operation.
 *
 */
public class CryptoOperationDialog extends BaseDialog
{

    private static final long serialVersionUID = 1L;
    private static int configMode = 0;
    private static int minWidth;
    private static int minHeight;
    private static int maxWidth;
    private static int maxHeight;

    private String fileName = "";
    private JButton cancelButton;
    private JButton actionButton;
    private JButton saveButton;
    private JButton clearButton;
    private JButton chooseFileButton;
    private JButton startButton;
    private JPanel certificatesPanel;
    private JButton selectSignerButton;
    private JButton selectVerifierButton;
    private JCheckBox secondOptionCheckBox;
    private JCheckBox firstOptionCheckBox;
    private JPanel optionsPanel;
    private JLabel fileNameLabel;
    private JLabel fileLabel;
    private JPanel messagePanel;
    private JLabel spacerLabel;
    private JPanel fileListPanel;
    private JRadioButton verifyRadio;
    private JRadioButton encryptRadio;
    private JRadioButton signRadio;
    private JScrollPane fileScrollPane;
    private JScrollPane resultScrollPane;
    private JLabel statusLabel;
    private JLabel iconLabel;
    private JLabel signerDetailsLabel;
    private JLabel signerLabel;
    private JLabel resultLabel;
    private JLabel verifierDetailsLabel;
    private JLabel verifierLabel;
    private JLabel infoLabel;
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JPanel headerPanel;
    private JPanel operationPanel;
    private JPanel signerPanel;
    private JPanel verifierPanel;
    private JPanel modePanel;
    private JProgressBar progressBar;
    private JPanel progressPanel;
    private ButtonGroup modeGroup;
    private JPanel keyPanel;
    private JButton keyButton;
    private JScrollPane signerScrollPane;
    private JPanel filePanel;
    private JPanel previewPanel;
    private JTabbedPane tabbedPane;
    private JLabel counterLabel;
    private JPanel labelsPanel;
    private JPanel resultPanel;
    private JPanel infoPanel;
    private JScrollPane verifierScrollPane;
    private final static String[] texts;

    static
        {
            // Decodes the packed string table: each chunk is prefixed by its length and XOR-masked
            String[] strings = new String[56];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '&';
            int key = 31;
            boolean lastBlock = false;
            int position = -1;
            while (true)
                {
                    position++;
                    char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                    int index = 0;
                    do
                        {
                            int mask;
                            switch (index % 7)
                                {
                                    case 0:
                                        mask = 116;
                                        break;
                                    case 1:
                                        mask = 6;
                                        break;
                                    case 2:
                                        mask = 21;
                                        break;
                                    case 3:
                                        mask = 82;
                                        break;
                                    case 4:
                                        mask = 87;
                                        break;
                                    case 5:
                                        mask = 70;
                                        break;
                                    default:
                                        mask = 22;
                                        break;
                                }
                            chars[index] = (char) (chars[index] ^ (key ^ mask));
                            index++;
                        }
                    while (index < chars.length);
                    strings[count++] = new String(chars).intern();
                    position += chunkLength;
                    if (position < packedLength)
                        {
                            chunkLength = packed.charAt(position);
                            continue;
                        }
                    if (lastBlock)
                            break;
                    lastBlock = true;
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0005';
                    key = 13;
                    position = -1;
                }
            texts = strings;
            minWidth = 800;
            minHeight = 550;
            maxWidth = 1400;
            maxHeight = 1000;
        }

    /**
     * Creates the dialog.
     *
     * @param owner the parent window of this dialog.
     * @param dimension the requested size of the dialog, or {@code null}.
     */
    public CryptoOperationDialog(Frame owner, Dimension dimension)
        {
            super(owner);

            addWindowListener(new DialogOpenedListener(this));

            initComponents();

            applyLocalizedTexts();

            signerLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            verifierLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            // Shortcuts
            JRootPane rootPane = getRootPane();
            rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), texts[8]);
            rootPane.getActionMap().put(texts[11], new RunAction(this));

            setModal(true);
            setResizable(true);

            if (dimension != null && dimension.getWidth() >= minWidth && dimension.getHeight() >= minHeight)
                {
                    setSize(dimension);
                }
            else
                {
                    // Fits the dialog to the screen within the size limits
                    int width = (int) getToolkit().getScreenSize().getWidth();
                    int height = (int) getToolkit().getScreenSize().getHeight() - 50;
                    if (width < minWidth || height < minHeight)
                            setSize(minWidth, minHeight);
                    else if (width <= maxWidth || height <= maxHeight)
                            setSize(width, height);
                    else
                            setSize(maxWidth, maxHeight);
                }
            setExtraButtonEnabled(false);
            Dimension frameSize = this.getSize();
            this.setLocation((int) (this.getToolkit().getScreenSize().getWidth() / 2 - frameSize.getSize().getWidth() / 2),
                             (int) (this.getToolkit().getScreenSize().getHeight() / 2 - frameSize.getSize().getHeight() / 2));

            if (configMode == 0)
                    BaseDialog.setDebugMode(false);
        }

    private void applyLocalizedTexts()
        {
            TitledBorder titledBorder = (TitledBorder) modePanel.getBorder();
            titledBorder.setTitle(" " + MessageManager.getMessage(texts[24]) + " ");

             titledBorder = (TitledBorder) operationPanel.getBorder();
             titledBorder.setTitle(" " + MessageManager.getMessage(texts[42]) + " ");

             titledBorder = (TitledBorder) signerPanel.getBorder();
             titledBorder.setTitle(" " + MessageManager.getMessage(texts[3]) + " ");

             titledBorder = (TitledBorder) verifierPanel.getBorder();
             titledBorder.setTitle(" " + MessageManager.getMessage(texts[19]) + " ");

             titledBorder = (TitledBorder) keyPanel.getBorder();
             titledBorder.setTitle(" " + MessageManager.getMessage(texts[12]) + " ");

             signRadio.setText(MessageManager.getMessage(texts[28]));
             verifyRadio.setText(MessageManager.getMessage(texts[52]));
             encryptRadio.setText(MessageManager.getMessage(texts[16]));
             chooseFileButton.setText(MessageManager.getMessage(texts[17]));
             clearButton.setText(MessageManager.getMessage(texts[9]));
             saveButton.setText(MessageManager.getMessage(texts[33]));
             actionButton.setText(MessageManager.getMessage(texts[5]));
             cancelButton.setText(MessageManager.getMessage(texts[40]));
             firstOptionCheckBox.setText(MessageManager.getMessage(texts[4]));
             secondOptionCheckBox.setText(MessageManager.getMessage(texts[48]));
             selectSignerButton.setText(MessageManager.getMessage(texts[53]));
             selectVerifierButton.setText(MessageManager.getMessage(texts[49]));
             keyButton.setText(MessageManager.getMessage(texts[34]));
        }

    private void initComponents()
        {

            modeGroup = new ButtonGroup();
            headerPanel = new JPanel();
            iconLabel = new JLabel();
            mainPanel = new JPanel();
            modePanel = new JPanel();
            signRadio = new JRadioButton();
            verifyRadio = new JRadioButton();
            encryptRadio = new JRadioButton();
            contentPanel = new JPanel();
            chooseFileButton = new JButton();
            clearButton = new JButton();
            operationPanel = new JPanel();
            tabbedPane = new JTabbedPane();
            filePanel = new JPanel();
            saveButton = new JButton();
            startButton = new JButton();
            fileListPanel = new JPanel();
            fileScrollPane = new JScrollPane();
            fileLabel = new JLabel();
            progressPanel = new JPanel();
            statusLabel = new JLabel();
            progressBar = new JProgressBar();
            resultPanel = new JPanel();
            resultScrollPane = new JScrollPane();
            resultLabel = new JLabel();
            actionButton = new JButton();
            cancelButton = new JButton();
            infoPanel = new JPanel();
            infoLabel = new JLabel();
            optionsPanel = new JPanel();
            firstOptionCheckBox = new JCheckBox();
            secondOptionCheckBox = new JCheckBox();
            messagePanel = new JPanel();
            labelsPanel = new JPanel();
            counterLabel = new JLabel();
            fileNameLabel = new JLabel();
            previewPanel = new JPanel();
            spacerLabel = new JLabel();
            certificatesPanel = new JPanel();
            signerPanel = new JPanel();
            signerLabel = new JLabel();
            selectSignerButton = new JButton();
            signerScrollPane = new JScrollPane();
            signerDetailsLabel = new JLabel();
            verifierPanel = new JPanel();
            verifierLabel = new JLabel();
            selectVerifierButton = new JButton();
            verifierScrollPane = new JScrollPane();
            verifierDetailsLabel = new JLabel();
            keyPanel = new JPanel();
            keyButton = new JButton();

            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

            headerPanel.setBackground(new Color(255, 255, 255));

            iconLabel.setBackground(new Color(255, 255, 255));
            iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
            iconLabel.setIcon(new ImageIcon(getClass().getResource(texts[2])));

            GroupLayout headerLayout = new GroupLayout(headerPanel);
            headerPanel.setLayout(headerLayout);
            headerLayout.setHorizontalGroup(headerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                           .addComponent(iconLabel,
                                                   GroupLayout.DEFAULT_SIZE,
                                                   GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
            headerLayout.setVerticalGroup(headerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                          .addGroup(headerLayout.createSequentialGroup()
                                                  .addComponent(iconLabel, GroupLayout.DEFAULT_SIZE, 863, Short.MAX_VALUE)
                                                  .addGap(0)));

            modePanel.setBorder(BorderFactory.createTitledBorder(texts[22]));
            modePanel.setPreferredSize(new Dimension(435, 173));

            modeGroup.add(signRadio);
            signRadio.setSelected(true);
            signRadio.setText(texts[55]);
            signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            signRadio.setMargin(new Insets(0, 0, 0, 0));
            signRadio.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                        {
                            onTertiaryAction(event);
                        }
                });

            modeGroup.add(verifyRadio);
            verifyRadio.setText(texts[41]);
            verifyRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            verifyRadio.setMargin(new Insets(0, 0, 0, 0));
            verifyRadio.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                        {
                            onSecondaryAction(event);
                        }
                });

            modeGroup.add(encryptRadio);
            encryptRadio.setText(texts[1]);
            encryptRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            encryptRadio.setMargin(new Insets(0, 0, 0, 0));
            encryptRadio.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                        {
                            onPrimaryAction(event);
                        }
                });

            contentPanel.setLayout(new GridLayout(1, 1));

            chooseFileButton.setText(texts[23]);
            chooseFileButton.setMaximumSize(new Dimension(121, 23));
            chooseFileButton.setMinimumSize(new Dimension(121, 23));
            chooseFileButton.setPreferredSize(new Dimension(121, 23));
            chooseFileButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                        {
                            onAddFile(event);
                        }
                });

            clearButton.setText(texts[27]);
            clearButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                        {
                            onRemoveFile(event);
                        }
                });

            org.jdesktop.layout.GroupLayout modePanelLayout = new org.jdesktop.layout.GroupLayout(modePanel);
            modePanel.setLayout(modePanelLayout);
            modePanelLayout.setHorizontalGroup(modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                               .add(modePanelLayout.createSequentialGroup()
                                                       .add(modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                               .add(modePanelLayout.createSequentialGroup()
                                                                       .add(signRadio)
                                                                       .add(22, 22, 22)
                                                                       .add(verifyRadio)
                                                                       .add(16, 16, 16)
                                                                       .add(encryptRadio)
                                                                       .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED,
                                                                               org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                       .add(chooseFileButton, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                               GroupLayout.PREFERRED_SIZE)
                                                                       .add(16, 16, 16)
                                                                       .add(clearButton))
                                                               .add(contentPanel,
                                                                       org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                       org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                       Short.MAX_VALUE))
                                                       .addContainerGap()));
            modePanelLayout.setVerticalGroup(modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                             .add(modePanelLayout.createSequentialGroup()
                                                     .add(modePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                                             .add(signRadio)
                                                             .add(verifyRadio)
                                                             .add(encryptRadio)
                                                             .add(clearButton)
                                                             .add(chooseFileButton, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                     GroupLayout.PREFERRED_SIZE))
                                                     .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                     .add(contentPanel,
                                                             org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 182,
                                                             Short.MAX_VALUE)
                                                     .addContainerGap()));

            operationPanel.setBorder(BorderFactory.createTitledBorder(texts[39]));

            tabbedPane.setTabPlacement(SwingConstants.LEFT);
            tabbedPane.setEnabled(false);

            saveButton.setText(texts[54]);
            saveButton.setMaximumSize(new Dimension(90, 23));
            saveButton.setMinimumSize(new Dimension(90, 23));
            saveButton.setPreferredSize(new Dimension(90, 23));
            saveButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                        {
                            onSaveResult(event);
                        }
                });

            startButton.setText(texts[21]);
            startButton.setEnabled(false);
            startButton.setMaximumSize(new Dimension(90, 23));
            startButton.setMinimumSize(new Dimension(90, 23));
            startButton.setPreferredSize(new Dimension(90, 23));
            startButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                        {
                            onClearSelection(event);
                        }
                });

            fileListPanel.setBorder(BorderFactory.createTitledBorder(""));

            fileScrollPane.setBackground(new Color(255, 255, 255));
            fileScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1)));
            fileScrollPane.setForeground(new Color(204, 204, 204));

            fileLabel.setBackground(new Color(255, 255, 255));
            fileLabel.setHorizontalAlignment(SwingConstants.CENTER);
            fileLabel.setText(texts[10]);
            fileLabel.setOpaque(true);
            fileScrollPane.setViewportView(fileLabel);

            org.jdesktop.layout.GroupLayout fileListPanelLayout = new org.jdesktop.layout.GroupLayout(fileListPanel);
            fileListPanel.setLayout(fileListPanelLayout);
            fileListPanelLayout.setHorizontalGroup(fileListPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                   .add(org.jdesktop.layout.GroupLayout.TRAILING, fileScrollPane,
                                                           org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 690,
                                                           Short.MAX_VALUE));
            fileListPanelLayout.setVerticalGroup(fileListPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                 .add(fileScrollPane));

            org.jdesktop.layout.GroupLayout filePanelLayout = new org.jdesktop.layout.GroupLayout(filePanel);
            filePanel.setLayout(filePanelLayout);
            filePanelLayout.setHorizontalGroup(filePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                               .add(org.jdesktop.layout.GroupLayout.TRAILING, filePanelLayout.createSequentialGroup()
                                                       .add(fileListPanel,
                                                               org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                               org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                               Short.MAX_VALUE)
                                                       .add(40, 40, 40)
                                                       .add(filePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                                               .add(startButton, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                       GroupLayout.PREFERRED_SIZE)
                                                               .add(saveButton,
                                                                       GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                       GroupLayout.PREFERRED_SIZE))
                                                       .addContainerGap()));
            filePanelLayout.setVerticalGroup(filePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                             .add(org.jdesktop.layout.GroupLayout.TRAILING, filePanelLayout.createSequentialGroup()
                                                     .addContainerGap()
                                                     .add(filePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                                             .add(org.jdesktop.layout.GroupLayout.LEADING, fileListPanel,
                                                                     org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                     org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                     Short.MAX_VALUE)
                                                             .add(filePanelLayout.createSequentialGroup()
                                                                     .add(startButton,
                                                                             GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                             GroupLayout.PREFERRED_SIZE)
                                                                     .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED,
                                                                             46,
                                                                             Short.MAX_VALUE)
                                                                     .add(saveButton, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                             GroupLayout.PREFERRED_SIZE)))
                                                     .addContainerGap()));

            tabbedPane.addTab("", filePanel);

            statusLabel.setForeground(new Color(0, 0, 102));
            statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
            statusLabel.setVerticalAlignment(SwingConstants.TOP);

            progressBar.setIndeterminate(true);

            org.jdesktop.layout.GroupLayout progressPanelLayout = new org.jdesktop.layout.GroupLayout(progressPanel);
            progressPanel.setLayout(progressPanelLayout);
            progressPanelLayout.setHorizontalGroup(progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                   .add(progressPanelLayout.createSequentialGroup()
                                                           .addContainerGap()
                                                           .add(progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                                   .add(statusLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 814,
                                                                           Short.MAX_VALUE)
                                                                   .add(progressBar,
                                                                           org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 814,
                                                                           Short.MAX_VALUE))
                                                           .addContainerGap()));
            progressPanelLayout.setVerticalGroup(progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                 .add(org.jdesktop.layout.GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
                                                         .add(30, 30, 30)
                                                         .add(progressBar, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                 GroupLayout.PREFERRED_SIZE)
                                                         .add(23, 23, 23)
                                                         .add(statusLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                 org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                 Short.MAX_VALUE)
                                                         .add(88, 88, 88)));

            tabbedPane.addTab("", progressPanel);

            resultScrollPane.setBorder(BorderFactory.createTitledBorder(""));

            resultLabel.setBackground(new Color(255, 255, 255));
            resultLabel.setHorizontalAlignment(SwingConstants.LEFT);
            resultLabel.setText(texts[14]);
            resultLabel.setOpaque(true);
            resultScrollPane.setViewportView(resultLabel);

            actionButton.setText(texts[44]);
            actionButton.setMaximumSize(new Dimension(90, 23));
            actionButton.setMinimumSize(new Dimension(90, 23));
            actionButton.setPreferredSize(new Dimension(90, 23));
            actionButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                        {
                            onChooseSigner(event);
                        }
                });

            cancelButton.setText(texts[15]);
            cancelButton.setMaximumSize(new Dimension(90, 23));
            cancelButton.setMinimumSize(new Dimension(90, 23));
            cancelButton.setPreferredSize(new Dimension(90, 23));
            cancelButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                        {
                            onStopClicked(event);
                        }
                });

            org.jdesktop.layout.GroupLayout resultPanelLayout = new org.jdesktop.layout.GroupLayout(resultPanel);
            resultPanel.setLayout(resultPanelLayout);
            resultPanelLayout.setHorizontalGroup(resultPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                 .add(org.jdesktop.layout.GroupLayout.TRAILING, resultPanelLayout.createSequentialGroup()
                                                         .add(resultScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 683,
                                                                 Short.MAX_VALUE)
                                                         .add(51, 51, 51)
                                                         .add(resultPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                                                 .add(actionButton, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                         GroupLayout.PREFERRED_SIZE)
                                                                 .add(cancelButton, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                         GroupLayout.PREFERRED_SIZE))
                                                         .addContainerGap()));
            resultPanelLayout.setVerticalGroup(resultPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                               .add(resultPanelLayout.createSequentialGroup()
                                                       .addContainerGap()
                                                       .add(resultPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                               .add(org.jdesktop.layout.GroupLayout.TRAILING,
                                                                       resultScrollPane,
                                                                       org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 92,
                                                                       Short.MAX_VALUE)
                                                               .add(resultPanelLayout.createSequentialGroup()
                                                                       .add(cancelButton, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                               GroupLayout.PREFERRED_SIZE)
                                                                       .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED,
                                                                               46,
                                                                               Short.MAX_VALUE)
                                                                       .add(actionButton, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                               GroupLayout.PREFERRED_SIZE)))
                                                       .addContainerGap()));

            tabbedPane.addTab("", resultPanel);

            infoLabel.setBackground(new Color(255, 255, 255));
            infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
            infoLabel.setText(texts[45]);

            org.jdesktop.layout.GroupLayout infoPanelLayout = new org.jdesktop.layout.GroupLayout(infoPanel);
            infoPanel.setLayout(infoPanelLayout);
            infoPanelLayout.setHorizontalGroup(infoPanelLayout.createParallelGroup(
                    org.jdesktop.layout.GroupLayout.LEADING)
                                               .add(infoLabel,
                                                       org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE));
            infoPanelLayout.setVerticalGroup(infoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                             .add(infoLabel,
                                                     org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE));

            tabbedPane.addTab("", infoPanel);

            firstOptionCheckBox.setSelected(ConfigFlags.isFirstOptionSelected());
            firstOptionCheckBox.setEnabled(!ConfigFlags.isFirstOptionLocked());
            firstOptionCheckBox.setText(texts[36]);
            firstOptionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            firstOptionCheckBox.setMargin(new Insets(0, 0, 0, 0));

            secondOptionCheckBox.setSelected(ConfigFlags.isSecondOptionSelected());
            secondOptionCheckBox.setEnabled(!ConfigFlags.isSecondOptionLocked());
            secondOptionCheckBox.setText(texts[0]);
            secondOptionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            secondOptionCheckBox.setMargin(new Insets(0, 0, 0, 0));

            org.jdesktop.layout.GroupLayout optionsPanelLayout = new org.jdesktop.layout.GroupLayout(optionsPanel);
            optionsPanel.setLayout(optionsPanelLayout);
            optionsPanelLayout.setHorizontalGroup(optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                  .add(org.jdesktop.layout.GroupLayout.TRAILING, optionsPanelLayout.createSequentialGroup()
                                                          .add(firstOptionCheckBox)
                                                          .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED,
                                                                  org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                          .add(secondOptionCheckBox)
                                                          .addContainerGap()));
            optionsPanelLayout.setVerticalGroup(optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                .add(optionsPanelLayout.createSequentialGroup()
                                                        .add(optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                                                .add(secondOptionCheckBox)
                                                                .add(firstOptionCheckBox))
                                                        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                Short.MAX_VALUE)));

            messagePanel.setLayout(new GridLayout(1, 0));

            counterLabel.setText(" ");

            fileNameLabel.setText(" ");

            org.jdesktop.layout.GroupLayout labelsPanelLayout = new org.jdesktop.layout.GroupLayout(labelsPanel);
            labelsPanel.setLayout(labelsPanelLayout);
            labelsPanelLayout.setHorizontalGroup(labelsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                 .add(labelsPanelLayout.createSequentialGroup()
                                                         .addContainerGap()
                                                         .add(labelsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                                 .add(fileNameLabel, GroupLayout.PREFERRED_SIZE, 459,
                                                                         GroupLayout.PREFERRED_SIZE)
                                                                 .add(counterLabel))
                                                         .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                 Short.MAX_VALUE)));
            labelsPanelLayout.setVerticalGroup(labelsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                               .add(labelsPanelLayout.createSequentialGroup()
                                                       .add(counterLabel)
                                                       .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                       .add(fileNameLabel)
                                                       .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                               Short.MAX_VALUE)));

            messagePanel.add(labelsPanel);

            spacerLabel.setText(" ");

            org.jdesktop.layout.GroupLayout previewPanelLayout = new org.jdesktop.layout.GroupLayout(previewPanel);
            previewPanel.setLayout(previewPanelLayout);
            previewPanelLayout.setHorizontalGroup(previewPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                  .add(previewPanelLayout.createSequentialGroup()
                                                          .add(77, 77, 77)
                                                          .add(spacerLabel)
                                                          .addContainerGap(347, Short.MAX_VALUE)));
            previewPanelLayout.setVerticalGroup(previewPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                .add(previewPanelLayout.createSequentialGroup()
                                                        .add(spacerLabel)
                                                        .addContainerGap(28, Short.MAX_VALUE)));

            messagePanel.add(previewPanel);

            org.jdesktop.layout.GroupLayout operationPanelLayout = new org.jdesktop.layout.GroupLayout(operationPanel);
            operationPanel.setLayout(operationPanelLayout);
            operationPanelLayout.setHorizontalGroup(operationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                    .add(operationPanelLayout.createSequentialGroup()
                                                            .addContainerGap()
                                                            .add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                                                    Short.MAX_VALUE))
                                                    .add(messagePanel, 0, 0, Short.MAX_VALUE)
                                                    .add(tabbedPane, GroupLayout.PREFERRED_SIZE, 0,
                                                            Short.MAX_VALUE));
            operationPanelLayout.setVerticalGroup(operationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                  .add(operationPanelLayout.createSequentialGroup()
                                                          .add(messagePanel, GroupLayout.PREFERRED_SIZE, 42,
                                                                  GroupLayout.PREFERRED_SIZE)
                                                          .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                          .add(tabbedPane, GroupLayout.PREFERRED_SIZE, 119,
                                                                  GroupLayout.PREFERRED_SIZE)
                                                          .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                          .add(optionsPanel, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                  GroupLayout.PREFERRED_SIZE)
                                                          .addContainerGap()));

            certificatesPanel.setLayout(new GridLayout(1, 2));

            signerPanel.setBorder(BorderFactory.createTitledBorder(null, texts[26], TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION, null, new Color(51, 51, 51)));

            signerLabel.setText(texts[7]);
            signerLabel.addMouseListener(new MouseAdapter()
                {
                    public void mouseClicked(MouseEvent event)
                        {
                            onVerifierInfoClicked(event);
                        }
                });

            selectSignerButton.setText(texts[30]);
            selectSignerButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                        {
                            onEncryptModeSelected(event);
                        }
                });

            signerDetailsLabel.setText(texts[47]);
            signerDetailsLabel.setAutoscrolls(true);
            signerScrollPane.setViewportView(signerDetailsLabel);

            org.jdesktop.layout.GroupLayout signerPanelLayout = new org.jdesktop.layout.GroupLayout(signerPanel);
            signerPanel.setLayout(signerPanelLayout);
            signerPanelLayout.setHorizontalGroup(signerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                 .add(org.jdesktop.layout.GroupLayout.TRAILING, signerPanelLayout.createSequentialGroup()
                                                         .add(signerScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196,
                                                                 Short.MAX_VALUE)
                                                         .add(20, 20, 20)
                                                         .add(signerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                                                 .add(signerLabel)
                                                                 .add(selectSignerButton))));
            signerPanelLayout.setVerticalGroup(signerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                               .add(org.jdesktop.layout.GroupLayout.TRAILING, signerPanelLayout.createSequentialGroup()
                                                       .add(selectSignerButton)
                                                       .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED,
                                                               22, Short.MAX_VALUE)
                                                       .add(signerLabel, GroupLayout.PREFERRED_SIZE, 34,
                                                               GroupLayout.PREFERRED_SIZE))
                                               .add(signerScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 75,
                                                       Short.MAX_VALUE));

            certificatesPanel.add(signerPanel);

            verifierPanel.setBorder(BorderFactory.createTitledBorder(texts[31]));

            verifierLabel.setText(texts[47]);
            verifierLabel.addMouseListener(new MouseAdapter()
                {
                    public void mouseClicked(MouseEvent event)
                        {
                            onSignerInfoClicked(event);
                        }
                });

            selectVerifierButton.setText(texts[13]);
            selectVerifierButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                        {
                            onVerifyModeSelected(event);
                        }
                });

            verifierDetailsLabel.setText(texts[47]);
            verifierDetailsLabel.setAutoscrolls(true);
            verifierScrollPane.setViewportView(verifierDetailsLabel);

            org.jdesktop.layout.GroupLayout verifierPanelLayout = new org.jdesktop.layout.GroupLayout(verifierPanel);
            verifierPanel.setLayout(verifierPanelLayout);
            verifierPanelLayout.setHorizontalGroup(verifierPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                   .add(org.jdesktop.layout.GroupLayout.TRAILING, verifierPanelLayout.createSequentialGroup()
                                                           .add(verifierScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196,
                                                                   Short.MAX_VALUE)
                                                           .add(20, 20, 20)
                                                           .add(verifierPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                                                   .add(verifierLabel)
                                                                   .add(selectVerifierButton))));
            verifierPanelLayout.setVerticalGroup(verifierPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                 .add(org.jdesktop.layout.GroupLayout.TRAILING, verifierPanelLayout.createSequentialGroup()
                                                         .add(selectVerifierButton)
                                                         .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED,
                                                                 25, Short.MAX_VALUE)
                                                         .add(verifierLabel, GroupLayout.PREFERRED_SIZE, 31,
                                                                 GroupLayout.PREFERRED_SIZE))
                                                 .add(verifierScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 75,
                                                         Short.MAX_VALUE));

            certificatesPanel.add(verifierPanel);

            keyPanel.setBorder(BorderFactory.createTitledBorder(texts[18]));
            keyPanel.setEnabled(false);

            keyButton.setText(texts[38]);
            keyButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                        {
                            onSignModeSelected(event);
                        }
                });
            keyPanel.add(keyButton);

            certificatesPanel.add(keyPanel);

            org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
            mainPanel.setLayout(mainPanelLayout);
            mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                               .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                                                       .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                                               .add(org.jdesktop.layout.GroupLayout.LEADING, modePanel,
                                                                       org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 867,
                                                                       Short.MAX_VALUE)
                                                               .add(org.jdesktop.layout.GroupLayout.LEADING, certificatesPanel,
                                                                       org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                       org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                       Short.MAX_VALUE)
                                                               .add(operationPanel,
                                                                       org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                       org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                                       Short.MAX_VALUE))
                                                       .addContainerGap()));
            mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                             .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                                                     .add(modePanel,
                                                             org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                                                     .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                     .add(operationPanel,
                                                             org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 224,
                                                             org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                     .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                     .add(certificatesPanel, GroupLayout.PREFERRED_SIZE, 102,
                                                             GroupLayout.PREFERRED_SIZE)
                                                     .addContainerGap()));

            org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                      .add(layout.createSequentialGroup()
                                              .add(headerPanel, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                      GroupLayout.PREFERRED_SIZE)
                                              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                              .add(mainPanel,
                                                      org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                      org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
            layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(headerPanel,
                                            org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE)
                                    .add(layout.createSequentialGroup()
                                            .add(mainPanel,
                                                    org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                                    org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .add(11, 11, 11)));

            pack();
        }

    @Override
    void handleComponentEvent(ComponentEvent event)
        {
            if (getWidth() < minWidth)
                    setSize(minWidth, getHeight());
            if (getHeight() < minHeight)
                    setSize(getWidth(), minHeight);
            fitFileNameText();
        }

    private void onSignModeSelected(ActionEvent event)
        {
            callbacks.selectKey();

            if (signingCert != null)
                {
                    certificatesPanel.remove(keyPanel);
                    certificatesPanel.add(signerPanel);
                }

            updateSignerDisplay();
            updateVerifierDisplay();
        }

    private void onVerifyModeSelected(ActionEvent event)
        {
            callbacks.chooseSecondCertificate();
            updateVerifierDisplay();
        }

    private void onEncryptModeSelected(ActionEvent event)
        {
            callbacks.chooseFirstCertificate();
            updateSignerDisplay();
        }

    private void onPrimaryAction(ActionEvent event)
        {
            callbacks.selectMode(filePath, fileName, 0);
        }

    private void onSecondaryAction(ActionEvent event)
        {
            callbacks.selectMode(filePath, fileName, 2);
        }

    private void onTertiaryAction(ActionEvent event)
        {
            callbacks.selectMode(filePath, fileName, 1);
        }

    private void onStopClicked(ActionEvent event)
        {
            callbacks.cancel();
        }

    private void onSignerInfoClicked(MouseEvent event)
        {
            callbacks.showIssuerDetails();
        }

    private void onVerifierInfoClicked(MouseEvent event)
        {
            callbacks.showSignerDetails();
        }

    private void onChooseSigner(ActionEvent event)
        {
            callbacks.performSecondaryAction();
        }

    private void onClearSelection(ActionEvent event)
        {
            callbacks.performSubmit();
        }

    private void onSaveResult(ActionEvent event)
        {
            callbacks.performFinish();
        }

    private void onAddFile(ActionEvent event)
        {
            showDialogLater();
        }

    private void onRemoveFile(ActionEvent event)
        {
            saveAndOpen();
        }

    @Override
    public void setExtraButtonEnabled(boolean c)
        {
            cancelButton.setEnabled(c);

            if (c)
                    return;
            cancelButton.setVisible(false);
        }

    @Override
    public void setPrimaryButtonText(String code)
        {
            actionButton.setText(code);
        }

    @Override
    public void setSubmitEnabled(boolean enabled)
        {
            saveButton.setEnabled(enabled);
        }

    @Override
    public void setEmptyHook(boolean b)
        {
        }

    @Override
    public void setSecondaryButtonEnabled(boolean enabled)
        {
            startButton.setEnabled(enabled);
        }

    @Override
    public void setSecondaryButtonText(String code)
        {
            startButton.setText(code);
        }

    @Override
    public boolean isOption1Selected()
        {
            return firstOptionCheckBox.isSelected();
        }

    @Override
    public boolean isOption2Selected()
        {
            return secondOptionCheckBox.isSelected();
        }

    @Override
    public void setMessage(String code, int i)
        {
            fileLabel.setHorizontalAlignment(i);
            fileLabel.setText(code);
        }

    @Override
    public void setDialogTitle(String code)
        {
        }

    @Override
    public void setResultText(String code)
        {
            resultLabel.setText(code);
        }

    @Override
    public int getSelectedMode()
        {
            if (verifyRadio.isSelected())
                    return 2;
            if (signRadio.isSelected())
                    return 1;
            return 0;
        }

    @Override
    public void setSelectedMode(int i)
        {
            if (i == 2)
                {
                    verifyRadio.setSelected(true);
                    return;
                }

            if (i == 1)
                {
                    signRadio.setSelected(true);
                    return;
                }
            encryptRadio.setSelected(true);
        }

    @Override
    public void setModeOneEnabled(boolean enabled)
        {
            signRadio.setEnabled(enabled);
        }

    @Override
    public void setBusy(boolean enabled)
        {
            if (selectSignerButton != null)
                    selectSignerButton.setEnabled(enabled);
            if (selectVerifierButton != null)
                    selectVerifierButton.setEnabled(enabled);
        }

    @Override
    public void showSignPreview(boolean hasKeys, boolean single, String code,
                                 String title)
        {
            dialogHelper = new OperationPanel(OperationType.SIGN, hasKeys, false, false);

            String dialog = "";

            String message = MessageManager.getMessage(texts[50]) + " " + ++originX + "" + boundsLeft;
            counterLabel.setText(message);
            counterLabel.repaint();

            Font oldFont = fileNameLabel.getFont().deriveFont(Font.BOLD);
            fileName = title;
            fileNameLabel.setFont(oldFont);
            fileNameLabel.setToolTipText(fileName);
            fileNameLabel.setText(fileName);
            fileNameLabel.repaint();

            fitFileNameText();
        }

    @Override
    public void showVerifyPreview(boolean hasKeys, boolean single, String code,
                                   boolean b1, boolean b2, String title)
        {
            dialogHelper = new OperationPanel(OperationType.VERIFY, hasKeys, b1, b2);

            String dialog = "";

            String message = MessageManager.getMessage(texts[37]) + " " + ++originY + "" + boundsTop;
            counterLabel.setText(message);
            counterLabel.repaint();

            fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
            fileName = title;
            fileNameLabel.setToolTipText(fileName);
            fileNameLabel.setText(fileName);
            fileNameLabel.repaint();

            fitFileNameText();
        }

    @Override
    public void showEmptyPreview(boolean flag, String code,
                                          String title)
        {
            dialogHelper = new OperationPanel(OperationPanel.verifyIndex);

            String dialog = "";

            String message = MessageManager.getMessage(texts[35]) + " " + ++boundsWidth + "" + boundsHeight;
            counterLabel.setText(message);
            counterLabel.repaint();

            fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
            fileName = title;
            fileNameLabel.setToolTipText(fileName);
            fileNameLabel.setText(fileName);
            fileNameLabel.repaint();

            fitFileNameText();
        }

    @Override
    public void showList(String code, List<String> list,
                                    String title)
        {
            dialogHelper = new OperationPanel(OperationType.ENCRYPT, false, false, false);

            String message = texts[51];
            counterLabel.setText(message);
            counterLabel.repaint();

            fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
            fileName = title;
            fileNameLabel.setToolTipText(fileName);
            fileNameLabel.setText(fileName);
            fileNameLabel.repaint();

            fitFileNameText();
        }

    @Override
    public void showListAlternate(String code, List<String> list,
                                    String title)
        {
            dialogHelper = new OperationPanel(OperationType.DECRYPT, false, false, false);

            String message = texts[25];
            counterLabel.setText(message);
            counterLabel.repaint();

            fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
            fileName = title;
            fileNameLabel.setToolTipText(fileName);
            fileNameLabel.setText(fileName);
            fileNameLabel.repaint();

            fitFileNameText();
        }

    public void setStatusText(String text)
        {
            statusLabel.setText(text);
        }

    @Override
    public void resetView()
        {
            setSecondaryButtonEnabled(false);
            setSubmitEnabled(false);
            setModeOneEnabled(true);
            setMessage("", 0);
            setDialogTitle("");
        }

    @Override
    public void refreshTree()
        {
            tree.updateUI();
        }

    @Override
    public void selectPath(TreePath treePath, Object oldComponent)
        {
            if (oldComponent != null)
                {
                    contentPanel.removeAll();
                    contentPanel.updateUI();
                }
            tree.scrollPathToVisible(treePath);

            if (oldComponent != null)
                    dimBackground((JLabel) oldComponent);

            tree.repaint();

            if (dialogHelper == null)
                    return;
            ModeButton page = dialogHelper.getButtons()[0];

            previewPanel.removeAll();
            previewPanel.setLayout(new GridLayout(1, 1));
            previewPanel.add(page);
            previewPanel.repaint();
        }

    @Override
    public void showPanel(JPanel panel)
        {
            contentPanel.removeAll();

            if (panel == null)
                    return;
            contentPanel.add(panel);

            contentPanel.updateUI();
        }

    @Override
    public void clearIcon()
        {
            if (dialogHelper == null)
                    return;
            dialogHelper.getButtons()[0].getIconLabel().setIcon(null);
        }

    @Override
    public void boldSelectedLabel()
        {
            if (dialogHelper == null)
                    return;
            boldLabel(dialogHelper.getButtons()[0].getTextLabel());
        }

    @Override
    public void plainSelectedLabel()
        {
            if (dialogHelper == null)
                    return;
            unboldLabel(dialogHelper.getButtons()[0].getTextLabel());
        }

    @Override
    public void selectNodes(TreeNode[] nodes)
        {
            SwingUtilities.invokeLater(new ExpandTreePathTask(this, nodes));
        }

    /**
     * Rebuilds the certificate area, updates the start button and sets the result text.
     */
    @Override
    public void refresh()
        {
            tabbedPane.setUI(new ExtBasicTabbedPaneUI());

            keyPanel.setVisible(false);
            certificatesPanel.remove(keyPanel);
            updateSignerDisplay();
            updateVerifierDisplay();

            if (!super.readOnly)
                {
                    certificatesPanel.setVisible(false);
                    setSecondaryButtonEnabled(false);
                }
            else if (isSigningCertQualified() && isEncryptionCertQualified())
                {
                    if (isSigningCertQualified())
                            certificatesPanel.add(signerPanel);
                    if (isEncryptionCertQualified())
                            certificatesPanel.add(verifierPanel);
                    setSecondaryButtonEnabled(true);
                }
            else
                {
                    certificatesPanel.remove(signerPanel);
                    certificatesPanel.remove(verifierPanel);
                    certificatesPanel.add(keyPanel);
                    keyPanel.setVisible(true);
                    setSecondaryButtonEnabled(false);
                }

            setResultText(texts[43] + MessageManager.getMessage(texts[46]) + texts[20]);
        }

    /**
     * Shows the result tab.
     */
    @Override
    public void close()
            {
                tabbedPane.setSelectedIndex(2);
            }

    /**
     * Shows the file tab.
     */
    @Override
        public void reset()
            {
                tabbedPane.setSelectedIndex(0);
            }

    /**
     * Sets the icon of the current operation page and shows the progress tab.
     */
    @Override
    public void prepare()
        {
            dialogHelper.getButtons()[0].getIconLabel().setIcon(new ImageIcon(ResourceLoader.readResource(texts[29])));
            tabbedPane.setSelectedIndex(1);
        }

    @Override
    public void selectPage(int tabIndex)
        {
            int index = mapKeyUsage(tabIndex);
            if (index == -1)
                    return;
            SwingUtilities.invokeLater(new ShowIconTask(this, index));
        }

    @Override
    public void selectTab(int tabIndex)
        {
            int index = mapKeyUsage(tabIndex);

            if (index == -1)
                    return;
            SwingUtilities.invokeLater(new RefreshStatusTask(this, index));
        }

    private void unboldLabel(JLabel label)
        {
            Font font = label.getFont();
            label.setFont(font.deriveFont(Font.PLAIN));
            label.setText(label.getText());
            label.revalidate();
        }

    private void boldLabel(JLabel label)
        {
            Font font = label.getFont();
            label.setFont(font.deriveFont(Font.BOLD));
            label.setText(label.getText());
            label.revalidate();
        }

    private void dimBackground(JLabel label)
        {
            int r = 55;

            int red = label.getBackground().getRed() - r;
            if (red < 0)
                    red = 0;
            int green = label.getBackground().getGreen() - r;
            if (green < 0)
                    green = 0;
            int blue = label.getBackground().getBlue() - r;
            if (blue < 0)
                    blue = 0;
            label.setBackground(new Color(red, green, blue));
        }

    private void updateSignerDisplay()
        {
            if (signingCert != null)
                {
                    signerDetailsLabel.setText(CertificateDisplay.getCertificateDescription(signingCert));

                    Icon icon = CertificateDisplay.getCertificateIcon(signingCert.getCertificateType());

                    if (icon != null)
                        {
                            signerLabel.setText("");
                            signerLabel.setIcon(icon);
                        }
                    signerPanel.setVisible(true);
                    return;
                }
            signerPanel.setVisible(false);
        }

    private void updateVerifierDisplay()
        {
            if (encryptionCert != null)
                {
                    certificatesPanel.add(verifierPanel);

                    verifierDetailsLabel.setText(CertificateDisplay.getCertificateDescription(encryptionCert));

                    Icon icon = CertificateDisplay.getCertificateIcon(encryptionCert.getCertificateType());
                    if (icon != null)
                        {
                            verifierLabel.setText("");
                            verifierLabel.setIcon(icon);
                        }
                    verifierPanel.setVisible(true);
                    return;
                }
            verifierPanel.setVisible(false);
            certificatesPanel.remove(verifierPanel);
        }

    private void fitFileNameText()
        {
            String text = fileName + texts[6];

            Font font = fileNameLabel.getFont();
            FontMetrics fm = fileNameLabel.getFontMetrics(font);
            List<String> tokens = StringUtil.toTokenList(text, "");
            int tokenCount = tokens.size();

            int replaceOffset = 2;
            String fittedText = text;
            int stringWidth = fm.stringWidth(fittedText);

            // Replaces one more token, going backwards from the end, until the text fits the parent's width
            while (tokenCount > 2 && stringWidth > fileNameLabel.getParent().getWidth())
                {
                    tokens.set(tokenCount - replaceOffset, texts[32]);
                    StringBuilder builder = new StringBuilder();
                    for (int index = 0; index < tokenCount; index++)
                        {
                            builder.append(tokens.get(index));
                            if (index < tokenCount - 1)
                                    builder.append("");
                        }

                    replaceOffset++;
                    fittedText = builder.toString();
                    stringWidth = fm.stringWidth(fittedText);
                    if (replaceOffset > tokenCount)
                            break;
                }

            fileNameLabel.setText(fittedText);
        }

    @Override
    public void clearStatus()
        {
        }

    @Override
    public void setUnused(boolean u)
        {
            certificatesPanel.setVisible(u);
        }

    @Override
    public void setVisible(boolean b)
        {
            super.setVisible(b);
            if (b)
                    return;

            Container owner = getParent();
            if (owner == null)
                    return;
            ((Frame) getParent()).dispose();
        }

    public void setOperationEnabled(boolean b)
        {
            setSecondaryButtonEnabled(b);
        }

    static JPanel getPreviewPanel(CryptoOperationDialog dialog)
        {
            return dialog.previewPanel;
        }

    // entry points of the window's named listeners (MainPanelActionListener*, First/SecondPanelMouseListener)

    static void callOnAddFile(CryptoOperationDialog dialog, ActionEvent event)
        {
            dialog.onAddFile(event);
        }

    static void callOnChooseSigner(CryptoOperationDialog dialog, ActionEvent event)
        {
            dialog.onChooseSigner(event);
        }

    static void callOnClearSelection(CryptoOperationDialog dialog, ActionEvent event)
        {
            dialog.onClearSelection(event);
        }

    static void callOnEncryptMode(CryptoOperationDialog dialog, ActionEvent event)
        {
            dialog.onEncryptModeSelected(event);
        }

    static void callOnPrimaryAction(CryptoOperationDialog dialog, ActionEvent event)
        {
            dialog.onPrimaryAction(event);
        }

    static void callOnRemoveFile(CryptoOperationDialog dialog, ActionEvent event)
        {
            dialog.onRemoveFile(event);
        }

    static void callOnSaveResult(CryptoOperationDialog dialog, ActionEvent event)
        {
            dialog.onSaveResult(event);
        }

    static void callOnSecondaryAction(CryptoOperationDialog dialog, ActionEvent event)
        {
            dialog.onSecondaryAction(event);
        }

    static void callOnSignMode(CryptoOperationDialog dialog, ActionEvent event)
        {
            dialog.onSignModeSelected(event);
        }

    static void callOnSignerInfoClicked(CryptoOperationDialog dialog, MouseEvent event)
        {
            dialog.onSignerInfoClicked(event);
        }

    static void callOnStopClicked(CryptoOperationDialog dialog, ActionEvent event)
        {
            dialog.onStopClicked(event);
        }

    static void callOnTertiaryAction(CryptoOperationDialog dialog, ActionEvent event)
        {
            dialog.onTertiaryAction(event);
        }

    static void callOnVerifierInfoClicked(CryptoOperationDialog dialog, MouseEvent event)
        {
            dialog.onVerifierInfoClicked(event);
        }

    static void callOnVerifyMode(CryptoOperationDialog dialog, ActionEvent event)
        {
            dialog.onVerifyModeSelected(event);
        }
}

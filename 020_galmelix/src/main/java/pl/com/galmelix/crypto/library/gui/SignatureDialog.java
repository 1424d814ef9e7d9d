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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SignatureDialog extends CryptoBaseDialog {

    private boolean passwordRequested = false;
    private boolean timestamped = false;
    private boolean hasSignature = false;

    /** Completion listener. */
    private ActionListener completionListener = null;

    private boolean confirmed = false;
    private DialogMode mode2 = DialogMode.SIGNING;

    public boolean isBatchMode() {
        return controller.isBatchMode();
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public void setConfirmed(final boolean b) {
        this.confirmed = b;
    }

    public SignatureDialog() {
        initComponents();
        addWindowListener(new DialogWindowListener(this));
        this.passwordField.addKeyListener(new PasswordKeyListener(this));
        setModal(true);
        setResizable(true);
        setButtonsEnabled(false);
        modePanel.setEnabled(false);
        modePanel.setVisible(false);
        errorLabel.setVisible(false);
        final Dimension d = this.getSize();
        final int l = (int) (getToolkit().getScreenSize().getWidth() / 2.0 - d
                .getSize().getWidth() / 2.0);
        final int m = (int) (getToolkit().getScreenSize().getHeight() / 2.0 - d
                .getSize().getHeight() / 2.0);
        this.setLocation(l, m);
        this.passwordField.requestFocus();
    }

    @Override
    void onComponentEvent(final ComponentEvent e) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        if (providers == null) {
            if (getWidth() < minWidth) {
                setSize(minWidth, getHeight());
            }
            if (getHeight() < minHeight) {
                setSize(getWidth(), minHeight);
            }
        } else if (getWidth() < minWidth) {
            setSize(getWidth(), minHeight);
        }
    }

    private void initComponents() {
        this.modeGroup = new ButtonGroup();
        this.logoPanel = new javax.swing.JPanel();
        this.logoLabel = new javax.swing.JLabel();
        this.mainPanel = new javax.swing.JPanel();
        this.optionsPanel = new javax.swing.JPanel();
        this.contentPanel = new javax.swing.JPanel();
        this.placeholderLabel = new javax.swing.JLabel();
        this.modePanel = new javax.swing.JPanel();
        this.fileModeRadio = new javax.swing.JRadioButton();
        this.bufferModeRadio = new javax.swing.JRadioButton();
        this.timeModeRadio = new javax.swing.JRadioButton();
        this.optionCheckBox = new javax.swing.JCheckBox();
        this.subjectPanel = new javax.swing.JPanel();
        this.clearButton = new javax.swing.JButton();
        this.subjectField = new javax.swing.JTextField();
        this.tabsPanel = new javax.swing.JPanel();
        this.tabbedPane = new javax.swing.JTabbedPane();
        this.signTabPanel = new javax.swing.JPanel();
        this.actionButton = new javax.swing.JButton();
        this.secondaryButton = new javax.swing.JButton();
        this.messagePanel = new javax.swing.JPanel();
        this.messageLabel = new javax.swing.JLabel();
        passwordPanel = new javax.swing.JPanel();
        this.passwordField = new javax.swing.JPasswordField();
        this.progressPanel = new javax.swing.JPanel();
        this.progressLabel = new javax.swing.JLabel();
        this.progressBar = new javax.swing.JProgressBar();
        this.listPanel = new javax.swing.JPanel();
        this.scrollPane = new javax.swing.JScrollPane();
        this.statusLabel = new javax.swing.JLabel();
        this.okButton = new javax.swing.JButton();
        this.cancelButton = new javax.swing.JButton();
        this.infoPanel = new javax.swing.JPanel();
        this.infoLabel = new javax.swing.JLabel();

        logoPanel.setBackground(new java.awt.Color(255, 255, 255));

        this.logoLabel.setHorizontalAlignment(SwingConstants.CENTER);

        this.logoLabel.setIcon(new ImageIcon(SignatureDialog.class
                .getResource(SignatureDialog.strings[16])));

        final GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        logoPanelLayout.setHorizontalGroup(logoPanelLayout.createParallelGroup(
                GroupLayout.LEADING).add(this.logoLabel));
        logoPanelLayout.setVerticalGroup(logoPanelLayout.createParallelGroup(
                GroupLayout.LEADING).add(
                logoPanelLayout
                        .createSequentialGroup()
                        .add(this.logoLabel,
                                javax.swing.GroupLayout.DEFAULT_SIZE, 654,
                                Short.MAX_VALUE).addContainerGap()));

        this.optionsPanel
                .setBorder(BorderFactory
                        .createTitledBorder(SignatureDialog.strings[11]));
        this.optionsPanel.setAlignmentX(0.1F);
        this.optionsPanel.setAlignmentY(0.1F);

        this.optionsPanel.setPreferredSize(new java.awt.Dimension(0, 0));

        this.contentPanel.setEnabled(false);
        this.contentPanel.setLayout(new java.awt.GridLayout(1, 1));

        this.placeholderLabel.setText(SignatureDialog.strings[39]);

        this.contentPanel.add(this.placeholderLabel);

        this.modePanel.setAlignmentX(0.1F);
        this.modePanel.setAlignmentY(0.1F);
        this.modePanel.setOpaque(false);

        this.modeGroup.add(this.fileModeRadio);
        this.fileModeRadio.setSelected(true);
        this.fileModeRadio.setText(SignatureDialog.strings[37]);
        this.fileModeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.fileModeRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        this.fileModeRadio.addActionListener(new FileModeRadioListener(this));

        this.modeGroup.add(this.bufferModeRadio);
        this.bufferModeRadio.setText(SignatureDialog.strings[10]);
        this.bufferModeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.bufferModeRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        this.bufferModeRadio.addActionListener(new BufferModeRadioListener(this));

        this.modeGroup.add(this.timeModeRadio);
        this.timeModeRadio.setText(SignatureDialog.strings[3]);
        this.timeModeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.timeModeRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        this.timeModeRadio.addActionListener(new TimeModeRadioListener(this));

        this.optionCheckBox.setText(SignatureDialog.strings[2]);
        this.optionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.optionCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        final GroupLayout modePanelLayout = new GroupLayout(this.modePanel);
        this.modePanel.setLayout(modePanelLayout);
        modePanelLayout.setHorizontalGroup(modePanelLayout.createParallelGroup(
                GroupLayout.LEADING).add(
                modePanelLayout.createSequentialGroup().addContainerGap().add(
                        this.fileModeRadio).addPreferredGap(
                        org.jdesktop.layout.LayoutStyle.RELATED).add(this.bufferModeRadio)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
                                this.timeModeRadio).addPreferredGap(
                                org.jdesktop.layout.LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(this.optionCheckBox,
                                javax.swing.GroupLayout.PREFERRED_SIZE, 242,
                                javax.swing.GroupLayout.PREFERRED_SIZE)));
        modePanelLayout.setVerticalGroup(modePanelLayout.createParallelGroup(
                GroupLayout.LEADING).add(
                modePanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE).add(
                        modePanelLayout.createParallelGroup(
                                GroupLayout.BASELINE).add(this.fileModeRadio)
                                .add(this.bufferModeRadio).add(this.timeModeRadio)
                                .add(this.optionCheckBox))));

        final GroupLayout optionsPanelLayout = new GroupLayout(this.optionsPanel);
        this.optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout
                .setHorizontalGroup(optionsPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                optionsPanelLayout
                                        .createSequentialGroup()
                                        .add(10, 10,
                                                10)
                                        .add(this.modePanel,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE))
                        .add(this.contentPanel,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE));
        optionsPanelLayout
                .setVerticalGroup(optionsPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                optionsPanelLayout
                                        .createSequentialGroup()
                                        .add(this.modePanel,
                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(
                                                this.contentPanel,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                373, Short.MAX_VALUE)));

        this.subjectPanel.setBorder(BorderFactory
                        .createTitledBorder(SignatureDialog.strings[25]));
        this.subjectPanel.setAlignmentX(.1F);
        this.subjectPanel.setAlignmentY(.1F);

        this.clearButton.setText(SignatureDialog.strings[47]);
        this.clearButton.addActionListener(new ClearButtonListener(this));

        this.subjectField.setEditable(false);
        this.subjectField.setText(SignatureDialog.strings[4]);
        this.subjectField.setBorder(null);
        this.subjectField.setOpaque(false);
        this.subjectField.addActionListener(new SubjectFieldListener(this));

        final GroupLayout subjectPanelLayout = new GroupLayout(this.subjectPanel);
        this.subjectPanel.setLayout(subjectPanelLayout);
        subjectPanelLayout
                .setHorizontalGroup(subjectPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING,
                                subjectPanelLayout.createSequentialGroup().addContainerGap().add(
                                        this.subjectField).addPreferredGap(
                                        org.jdesktop.layout.LayoutStyle.RELATED).add(
                                        this.clearButton).addContainerGap()));
        subjectPanelLayout
                .setVerticalGroup(subjectPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(subjectPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(this.clearButton)
                                .add(this.subjectField,javax.swing.GroupLayout.PREFERRED_SIZE, 23,javax.swing.GroupLayout.PREFERRED_SIZE)));

        this.tabsPanel
                .setBorder(BorderFactory.createTitledBorder(SignatureDialog.strings[24]));

        this.tabbedPane.setTabPlacement(SwingConstants.LEFT);
        this.tabbedPane.setEnabled(false);

        this.actionButton.setText(SignatureDialog.strings[13]);
        this.actionButton.setEnabled(false);
        this.actionButton.addActionListener(new ActionButtonListener(this));

        this.secondaryButton.setText(SignatureDialog.strings[33]);
        this.secondaryButton.setEnabled(false);
        this.secondaryButton.addActionListener(new SecondaryButtonListener(this));

        messagePanel.setBackground(new java.awt.Color(255, 255, 255));
        messagePanel.setBorder(BorderFactory.createTitledBorder(""));

        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(SignatureDialog.strings[26]);

        final GroupLayout messagePanelLayout = new GroupLayout(messagePanel);
        messagePanel.setLayout(messagePanelLayout);
        messagePanelLayout
                .setHorizontalGroup(messagePanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(messageLabel,javax.swing.GroupLayout.DEFAULT_SIZE,
                                849, Short.MAX_VALUE));
        messagePanelLayout
                .setVerticalGroup(messagePanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(messagePanelLayout.createSequentialGroup().add(messageLabel,
                                javax.swing.GroupLayout.PREFERRED_SIZE, 113,
                                javax.swing.GroupLayout.PREFERRED_SIZE).add(0,
                                0, Short.MAX_VALUE)));

        errorLabel = new JLabel();
        errorLabel.setFont(new java.awt.Font(SignatureDialog.strings[19],
                java.awt.Font.BOLD, 11));
        errorLabel.setForeground(java.awt.Color.red);
        errorLabel.setText(SignatureDialog.strings[14]);

        final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
                passwordPanel);
        layout
                .setHorizontalGroup(layout
                        .createParallelGroup(
                                javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(
                                                errorLabel)
                                        .addPreferredGap(
                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(
                                                passwordField,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                104,
                                                Short.MAX_VALUE).addContainerGap()));

        layout
                .setVerticalGroup(layout
                        .createParallelGroup(
                                javax.swing.GroupLayout.Alignment.TRAILING)
                        .addGroup(
                                javax.swing.GroupLayout.Alignment.LEADING,
                                layout
                                        .createParallelGroup(
                                                javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(
                                                passwordField,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                23,
                                                Short.MAX_VALUE)
                                        .addComponent(
                                                errorLabel)));

        passwordPanel.setLayout(layout);

        exportButton = new JButton(SignatureDialog.strings[1]);
        exportButton.addActionListener(new ExportButtonListener(this));

        counterLabel = new JLabel();
        counterLabel.setBorder(new EmptyBorder(0, 50, 0, 0));
        counterLabel.setText(SignatureDialog.strings[0]);

        final javax.swing.GroupLayout signTabPanelLayout = new javax.swing.GroupLayout(
                this.signTabPanel);

        signTabPanelLayout
                .setHorizontalGroup(signTabPanelLayout
                        .createParallelGroup(
                                javax.swing.GroupLayout.Alignment.TRAILING)
                        .addGroup(
                                signTabPanelLayout
                                        .createSequentialGroup()
                                        .addGroup(
                                                signTabPanelLayout
                                                        .createParallelGroup(
                                                                javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addComponent(
                                                                messagePanel,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                1038,
                                                                Short.MAX_VALUE)
                                                        .addGroup(
                                                                signTabPanelLayout
                                                                        .createSequentialGroup()
                                                                        .addGap(
                                                                                6)
                                                                        .addComponent(
                                                                                actionButton)
                                                                        .addPreferredGap(
                                                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(
                                                                                counterLabel)
                                                                        .addPreferredGap(
                                                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED,
                                                                                514,
                                                                                Short.MAX_VALUE)
                                                                        .addComponent(
                                                                                passwordPanel,
                                                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(
                                                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(
                                                                                exportButton)
                                                                        .addPreferredGap(
                                                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(
                                                                                secondaryButton)))
                                        .addContainerGap()));

        signTabPanelLayout
                .setVerticalGroup(signTabPanelLayout
                        .createParallelGroup(
                                javax.swing.GroupLayout.Alignment.TRAILING)
                        .addGroup(
                                signTabPanelLayout
                                        .createSequentialGroup()
                                        .addGroup(
                                                signTabPanelLayout
                                                        .createParallelGroup(
                                                                javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addGroup(
                                                                signTabPanelLayout
                                                                        .createSequentialGroup()
                                                                        .addContainerGap(
                                                                                106,
                                                                                Short.MAX_VALUE)
                                                                        .addGroup(
                                                                                signTabPanelLayout
                                                                                        .createParallelGroup(
                                                                                                javax.swing.GroupLayout.Alignment.BASELINE)
                                                                                        .addComponent(
                                                                                                secondaryButton)
                                                                                        .addComponent(
                                                                                                exportButton)))
                                                        .addGroup(
                                                                signTabPanelLayout
                                                                        .createSequentialGroup()
                                                                        .addComponent(
                                                                                messagePanel,
                                                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                                92,
                                                                                Short.MAX_VALUE)
                                                                        .addGap(14)
                                                                        .addGroup(
                                                                                signTabPanelLayout
                                                                                        .createParallelGroup(
                                                                                                javax.swing.GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(
                                                                                                passwordPanel,
                                                                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                                                23,
                                                                                                Short.MAX_VALUE)
                                                                                        .addGroup(
                                                                                                signTabPanelLayout
                                                                                                        .createParallelGroup(
                                                                                                                javax.swing.GroupLayout.Alignment.BASELINE)
                                                                                                        .addComponent(
                                                                                                                actionButton,
                                                                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                                                Short.MAX_VALUE)
                                                                                                        .addComponent(
                                                                                                                counterLabel)))))
                                        .addContainerGap()));

        this.signTabPanel.setLayout(signTabPanelLayout);

        this.tabbedPane.addTab("", this.signTabPanel);

        this.progressLabel.setForeground(new java.awt.Color(0, 0, 102));
        this.progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.progressLabel.setVerticalAlignment(SwingConstants.TOP);

        this.progressBar.setIndeterminate(true);

        final GroupLayout progressPanelLayout = new GroupLayout(this.progressPanel);
        this.progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout
                .setHorizontalGroup(progressPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                GroupLayout.TRAILING,
                                progressPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                                progressPanelLayout
                                                        .createParallelGroup(GroupLayout.TRAILING)
                                                        .add(
                                                                GroupLayout.LEADING,
                                                                this.progressLabel,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                843,
                                                                Short.MAX_VALUE)
                                                        .add(
                                                                GroupLayout.LEADING,
                                                                this.progressBar,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                843,
                                                                Short.MAX_VALUE))
                                        .addContainerGap()));
        progressPanelLayout
                .setVerticalGroup(progressPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                GroupLayout.TRAILING,
                                progressPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                                this.progressLabel,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                98, Short.MAX_VALUE)
                                        .addPreferredGap(
                                                org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(
                                                this.progressBar,
                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap()));

        this.tabbedPane.addTab("", this.progressPanel);

        this.statusLabel.setBackground(new java.awt.Color(255, 255, 255));
        this.statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.statusLabel.setText(SignatureDialog.strings[46]);
        this.statusLabel.setOpaque(true);

        this.scrollPane.setViewportView(this.statusLabel);

        this.okButton.setText(SignatureDialog.strings[12]);
        this.okButton.setMaximumSize(new java.awt.Dimension(81, 23));
        this.okButton.setMinimumSize(new java.awt.Dimension(81, 23));
        this.okButton.setPreferredSize(new java.awt.Dimension(81, 23));
        this.okButton.addActionListener(new OkButtonListener(this));

        this.cancelButton.setText(SignatureDialog.strings[5]);
        this.cancelButton.addActionListener(new CancelButtonListener(this));

        final GroupLayout listPanelLayout = new GroupLayout(this.listPanel);
        this.listPanel.setLayout(listPanelLayout);
        listPanelLayout.setHorizontalGroup(listPanelLayout.createParallelGroup(
                GroupLayout.LEADING).add(
                listPanelLayout.createSequentialGroup().add(
                        listPanelLayout.createParallelGroup(
                                GroupLayout.TRAILING).add(
                                GroupLayout.LEADING,
                                this.scrollPane,
                                javax.swing.GroupLayout.DEFAULT_SIZE, 853,
                                Short.MAX_VALUE).add(
                                listPanelLayout.createSequentialGroup().add(
                                        this.cancelButton).add(22, 22, 22).add(
                                        this.okButton,
                                        javax.swing.GroupLayout.PREFERRED_SIZE,
                                        75,
                                        javax.swing.GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        listPanelLayout
                .setVerticalGroup(listPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                GroupLayout.TRAILING,
                                listPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                                this.scrollPane,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                89, Short.MAX_VALUE)
                                        .addPreferredGap(
                                                org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(
                                                listPanelLayout
                                                        .createParallelGroup(GroupLayout.BASELINE)
                                                        .add(
                                                                this.cancelButton)
                                                        .add(
                                                                this.okButton,
                                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addContainerGap()));

        this.tabbedPane.addTab("", this.listPanel);

        this.infoLabel.setBackground(new java.awt.Color(255, 255, 255));
        this.infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.infoLabel.setText(SignatureDialog.strings[31]);

        final GroupLayout infoPanelLayout = new GroupLayout(this.infoPanel);
        this.infoPanel.setLayout(infoPanelLayout);
        infoPanelLayout.setHorizontalGroup(infoPanelLayout.createParallelGroup(
                GroupLayout.LEADING).add(this.infoLabel,
                javax.swing.GroupLayout.DEFAULT_SIZE, 863, Short.MAX_VALUE));
        infoPanelLayout.setVerticalGroup(infoPanelLayout.createParallelGroup(
                GroupLayout.LEADING).add(this.infoLabel,
                javax.swing.GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE));

        this.tabbedPane.addTab("", this.infoPanel);

        final GroupLayout tabsPanelLayout = new GroupLayout(this.tabsPanel);
        this.tabsPanel.setLayout(tabsPanelLayout);
        tabsPanelLayout.setHorizontalGroup(tabsPanelLayout.createParallelGroup(
                GroupLayout.LEADING).add(this.tabbedPane));
        tabsPanelLayout.setVerticalGroup(tabsPanelLayout.createParallelGroup(
                GroupLayout.LEADING).add(this.tabbedPane));

        final GroupLayout mainPanelLayout = new GroupLayout(this.mainPanel);
        this.mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout
                .setHorizontalGroup(mainPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                mainPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                                mainPanelLayout
                                                        .createParallelGroup(
                                                                GroupLayout.LEADING)
                                                        .add(
                                                                mainPanelLayout
                                                                        .createSequentialGroup()
                                                                        .add(
                                                                                this.tabsPanel,
                                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                Short.MAX_VALUE)
                                                                        .addContainerGap())
                                                        .add(
                                                                GroupLayout.TRAILING,
                                                                mainPanelLayout
                                                                        .createSequentialGroup()
                                                                        .add(
                                                                                mainPanelLayout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.TRAILING)
                                                                                        .add(
                                                                                                GroupLayout.LEADING,
                                                                                                this.subjectPanel,
                                                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                                Short.MAX_VALUE)
                                                                                        .add(
                                                                                                this.optionsPanel,
                                                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                                898,
                                                                                                Short.MAX_VALUE))
                                                                        .add(
                                                                                8,
                                                                                8,
                                                                                8)))));
        mainPanelLayout
                .setVerticalGroup(mainPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                GroupLayout.TRAILING,
                                mainPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                                this.optionsPanel,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                428, Short.MAX_VALUE)
                                        .addPreferredGap(
                                                org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(
                                                this.subjectPanel,
                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(
                                                this.tabsPanel,
                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)));

        final GroupLayout layout2 = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout2);
        layout2.setHorizontalGroup(layout2.createParallelGroup(
                GroupLayout.LEADING).add(
                layout2.createSequentialGroup().add(this.logoPanel,
                        javax.swing.GroupLayout.PREFERRED_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        org.jdesktop.layout.LayoutStyle.RELATED).add(this.mainPanel,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE)));
        layout2.setVerticalGroup(layout2.createParallelGroup(
                GroupLayout.LEADING).add(this.mainPanel,
                javax.swing.GroupLayout.DEFAULT_SIZE,
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
                this.logoPanel, javax.swing.GroupLayout.DEFAULT_SIZE,
                javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        pack();
    }

    void onConfirm(final ActionEvent e) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        if (providers == null) {
            if (this.firstKeyInfo != null || !this.saveEnabled) {
                final PanelController dialog = new PanelController(this,
                        this.firstKeyInfo, this.secondKeyInfo);
                EventQueue.invokeLater(new DialogShowTask(this, dialog));
                return;
            }
            this.controller.selectKey();
            if (this.firstKeyInfo != null) {
                this.subjectField
                        .setText(SignatureDialog.strings[9]
                                + this.firstKeyInfo
                                        .getExtendedSubject());
                this.subjectField.setCaretPosition(0);
                this.clearButton.setFont(new java.awt.Font(
                        SignatureDialog.strings[38], 0, 11));
                this.clearButton.setForeground(Color.BLACK);
                this.clearButton
                        .setText(SignatureDialog.strings[23]);
                this.setNextEnabled(true);
                this.showContent();
                return;
            }
            this.clearButton.setFont(new java.awt.Font(
                    SignatureDialog.strings[19], Font.BOLD, 11));
            this.clearButton.setForeground(Color.RED);
            this.clearButton.setText(SignatureDialog.strings[7]);
        }
        this.setNextEnabled(false);
        this.showContent();
    }

    void onSubmit(final ActionEvent e) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        if (providers != null) {
            if (this.getPasswordChars().length == 0) {
                this.controller.next();
            }
            this.complete();
            return;
        }
        // A password is checked for signing and for the password-protected verify and timestamp cases.
        if (this.mode2 == DialogMode.SIGNING
                || this.mode2 == DialogMode.VERIFYING && this.hasSignature && this.timestamped
                || this.mode2 == DialogMode.TIMESTAMPING && this.timestamped) {
            if (this.getPasswordChars().length == 0) {
                if (!this.controller.isBatchMode() || this.controller.isBatchMode()
                        && this.controller.isPasswordRequired()) {
                    this.showPasswordMessage(true);
                    return;
                }
            }
        }
        if (!this.passwordRequested) {
            if (this.controller.isBatchMode()) {
                this.controller.nextBatch();
                return;
            }
            this.controller.next();
            return;
        }
        this.complete();
    }

    void onCancel(final ActionEvent e) {
    }

    void onClear(final ActionEvent e) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        if (providers == null && this.controller.isBatchMode()) {
            this.controller.cancelInBatch();
            return;
        }
        this.controller.cancel();
    }

    void onVerify(final ActionEvent e) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        boolean flag = this.controller.isBatchMode();
        if (providers == null) {
            if (flag) {
                this.controller.backInBatch();
                return;
            }
            flag = this.passwordRequested;
        }
        if (flag) {
            this.passwordRequested = false;
            this.setConfirmed(true);
        }
        this.controller.back();
    }

    void onFileMode(final ActionEvent e) {
        controller.selectMode(this.inputName, this.outputName, 0);
    }

    void onBufferMode(final ActionEvent e) {
        controller.selectMode(this.inputName, this.outputName, 2);
    }

    void onTimeMode(final ActionEvent e) {
        controller.selectMode(this.inputName, this.outputName, 1);
    }

    void onNoop(final ActionEvent e) {
    }

    public static void main(final String args[]) {
        EventQueue.invokeLater(new MainTask());
    }

    @Override
    public void setNextEnabled(final boolean b) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        if (providers == null && this.saveEnabled && this.firstKeyInfo == null) {
            this.secondaryButton.setEnabled(false);
            return;
        }
        this.secondaryButton.setEnabled(b);
    }

    @Override
    public void setBackEnabled(final boolean b) {
        this.actionButton.setEnabled(b);
    }

    @Override
    public void setCancelEnabled(final boolean b) {
        this.exportButton.setEnabled(b);
    }

    @Override
    public void setButtonsEnabled(final boolean b) {
        this.cancelButton.setEnabled(b);
    }

    @Override
    public void setStatus(final String text) {
        this.statusLabel.setText(text);
    }

    public void setProgressText(final String text) {
        this.progressLabel.setText(text);
    }

    @Override
    public void showProgress(final String text, final int m) {
        this.messageLabel.setHorizontalAlignment(m);
        this.messageLabel.setVerticalAlignment(SwingConstants.TOP);
        this.messageLabel.setText(text);
    }

    @Override
    public void showMessage(final String text) {
        this.okButton.setText(text);
    }

    @Override
    public void showError(final String text) {
        this.secondaryButton.setText(text);
    }

    @Override
    public boolean isReady() {
        return this.optionCheckBox.isSelected();
    }

    @Override
    public boolean isDataValid() {
        return false;
    }

    @Override
    public void setContentPanel(final JPanel panel) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        this.contentPanel.removeAll();
        JPanel target = panel;
        if (providers == null) {
            if (panel == null) {
                return;
            }
            this.contentPanel.add(panel);
            target = this.contentPanel;
        }
        target.updateUI();
    }

    @Override
    public void showContent() {
        this.contentPanel.updateUI();
    }

    @Override
    public void refreshView() {
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        this.cancelButton.setVisible(false);
        if (providers == null) {
            if (this.saveEnabled
                    && this.firstKeyInfo == null) {
                this.clearButton.setFont(new java.awt.Font(
                        SignatureDialog.strings[19], Font.BOLD, 11));
                this.clearButton.setForeground(Color.RED);
                this.clearButton
                        .setText(SignatureDialog.strings[27]);
                this.clearButton.setEnabled(true);
                this.setNextEnabled(false);
            } else if (this.saveEnabled) {
                this.clearButton.setEnabled(true);
            } else {
                this.clearButton.setEnabled(false);
            }
            if (this.controller.isBatchMode()) {
                this.actionButton
                        .setText(SignatureDialog.strings[34]);
            }
            this.exportButton.setVisible(controller.isBatchMode());
        } else {
            if (this.saveEnabled) {
                this.clearButton.setEnabled(true);
            }
            this.clearButton.setEnabled(false);
        }
        this.counterLabel.setVisible(controller.isBatchMode());
    }

    @Override
    public void clearView() {
        this.tabbedPane.setSelectedIndex(2);
    }

    @Override
    public void resetView() {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        this.tabbedPane.setSelectedIndex(0);
        if (providers == null) {
            if (this.controller.isBatchMode()) {
                return;
            }
        }
        this.passwordField.setText("");
    }

    @Override
    public void onFinish() {
        this.tabbedPane.setSelectedIndex(1);
    }

    @Override
    public void selectPath(final TreePath p, final Object object) {
        // empty
    }

    @Override
    public void setNodes(final TreeNode[] nodes) {
        // empty
    }

    @Override
    public void refreshTree() {
        // empty
    }

    @Override
    public int getProgress() {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        if (providers == null) {
            if (this.bufferModeRadio.isSelected()) {
                return 2;
            }
            if (this.fileModeRadio.isSelected()) {
                return 1;
            }
            return 0;
        }
        return this.bufferModeRadio.isSelected() ? 1 : 0;
    }

    @Override
    public void setMaxProgress(final int i) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        if (providers == null) {
            if (i == 2) {
                this.bufferModeRadio.setSelected(true);
                return;
            }
            if (i == 1) {
                this.fileModeRadio.setSelected(true);
                return;
            }
        } else if (i == 2) {
            this.fileModeRadio.setSelected(true);
        }
        this.timeModeRadio.setSelected(true);
    }

    @Override
    public void setTreeVisible(final boolean enabled) {
        this.fileModeRadio.setEnabled(enabled);
    }

    @Override
    public void updateTree() {
        setNextEnabled(false);
        setBackEnabled(false);
        showProgress("", SwingConstants.CENTER);
        this.subjectField.setText("");
    }

    @Override
    public void setHeader(final String header) {
    }

    @Override
    public void showProgressDone() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void clearTree() {
    }

    @Override
    public void showDialogDetailed(final boolean bpasswordPanel, final boolean has_signature,
            final String header, final boolean enableFile,
            final boolean enableBuffer, final String outputExtension) {
        this.mode2 = DialogMode.VERIFYING;
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        this.hasSignature = bpasswordPanel;
        this.treeRenderer = new OperationPanel(OperationType.VERIFY,
                bpasswordPanel, enableFile, enableBuffer);
        this.setHeader(header);
        if (providers == null) {
            this.timestamped = has_signature;
            if (bpasswordPanel
                    && has_signature) {
                if (this.firstKeyInfo != null) {
                    this.subjectField
                            .setText(SignatureDialog.strings[36]
                                    + this.firstKeyInfo
                                            .getExtendedSubject());
                    this.subjectField.setCaretPosition(0);
                }
                this.showPasswordMessage(false);
                return;
            }
            this.setPanelsVisible(false);
            return;
        }
        this.setPanelsVisible(has_signature);
    }

    @Override
    public void showDialog(final boolean bpasswordPanel, final boolean has_signature,
            final String header, final String inputExtension) {
        this.mode2 = DialogMode.SIGNING;
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        this.hasSignature = bpasswordPanel;
        this.timestamped = has_signature;
        this.treeRenderer = new OperationPanel(
                OperationType.SIGN, bpasswordPanel, false, false);
        if (providers == null) {
            if (this.firstKeyInfo != null) {
                this.subjectField
                        .setText(SignatureDialog.strings[9]
                                + this.firstKeyInfo.getExtendedSubject());
                this.subjectField.setCaretPosition(0);
            }
            this.setHeader(header);
        }
        this.showPasswordMessage(false);
    }

    @Override
    public void showConfirm(final boolean has_signature, final String header,
            final String outputExtension) {
        this.mode2 = DialogMode.TIMESTAMPING;
        this.treeRenderer = new OperationPanel(
                OperationPanel.secondIndex);
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        this.timestamped = has_signature;
        if (providers == null) {
            this.hasSignature = true;
            if (has_signature) {
                this.showPasswordMessage(false);
            } else {
                this.setPanelsVisible(false);
            }
        } else {
            this.setPanelsVisible(true);
        }
        this.setHeader(header);
    }

    @Override
    public void hideStep(final int step) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        final int keyIndex = this.toKeyIndex(step);
        if (providers == null) {
            if (keyIndex == -1) {
                return;
            }
            this.setProgressText(EMPTY);
        }
    }

    @Override
    public void showStep(final int step) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        final int keyIndex = this.toKeyIndex(step);
        if (keyIndex == -1) {
            return;
        }
        if (providers != null) {
            this.setProgressText(this.outputName);
            return;
        }
        String status = SignatureDialog.strings[6];
        if (this.signature != null) {
            if (keyIndex == OperationPanel.exportIndex) {
                status += SignatureDialog.strings[44]
                        + this.signature.getCertificateSubject();
            } else if (keyIndex == OperationPanel.verifyIndex) {
                if (this.signature.getSignatureBuffer() != null) {
                    status += SignatureDialog.strings[28];
                } else {
                    String file = this.signature.getSignatureFile()
                            .getPath();
                    if (file.startsWith("")) {
                        file = file.substring(1, file.length());
                    }
                    status += SignatureDialog.strings[21]
                            + file;
                }
            } else if (keyIndex == OperationPanel.certIndex) {
                if (this.signature.getSignatureBuffer() != null) {
                    status += SignatureDialog.strings[15];
                } else {
                    String file = this.signature.getSignatureFile()
                            .getPath();
                    if (file.startsWith("")) {
                        file = file.substring(1, file.length());
                    }
                    status += SignatureDialog.strings[8]
                            + file;
                }
            } else if (keyIndex == OperationPanel.optionalIndex) {
                final TimeStampWrapper timeStamp = this.signature
                        .getSignatureTimeStamp();
                if (timeStamp != null) {
                    status += SignatureDialog.strings[43]
                            + DateUtils.formatDate(timeStamp.getTimeStampTime());
                }
            } else if (keyIndex == OperationPanel.keyIndex) {
                status += SignatureDialog.strings[45]
                        + this.signature.getSignatureFile();
            }
            this.setStatus("");
        } else if (this.outputName != null) {
            if (keyIndex == OperationPanel.signIndex) {
                if (this.outputName.length() == 0) {
                    status += SignatureDialog.strings[18];
                } else {
                    status = status
                            + SignatureDialog.strings[35]
                            + this.outputName;
                }
            } else if (keyIndex == OperationPanel.certIndex) {
                if (this.outputName.length() == 0) {
                    status += SignatureDialog.strings[22];
                } else {
                    status = status
                            + SignatureDialog.strings[32] + this.outputName;
                }
            } else if (keyIndex == OperationPanel.keyIndex) {
                status += SignatureDialog.strings[29];
                if (this.inputName != null) {
                    status += this.inputName;
                }
            }
        }
        status += SignatureDialog.strings[30];
        this.setProgressText(status);
    }

    @Override
    public void setSignature(final SignatureWrapper signature) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        super.signature = signature;
        if (providers == null) {
            if (signature != null) {
                this.subjectField
                        .setText(SignatureDialog.strings[42]
                                + signature.getCertificateSubject());
            }
            this.subjectField.setCaretPosition(0);
        }
    }

    @Override
    public void setOkEnabled(final boolean readonly) {
    }

    public synchronized void setErrorVisible(final boolean b) {
        this.errorLabel.setVisible(b);
        this.passwordRequested = true;
    }

    public synchronized char[] getPasswordChars() {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        final String pass = new String(this.passwordField.getPassword());
        if (providers == null) {
            // Longer passwords are cut to 128 characters.
            if (pass.length() > 128) {
                return pass.substring(0, 128)
                        .toCharArray();
            }
            return this.passwordField.getPassword();
        }
        return pass.toCharArray();
    }

    public synchronized void setCompletionListener(final ActionListener listener) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        if (providers == null) {
            if (this.completionListener == null) {
                this.completionListener = listener;
            }
            this.showEmptyPasswordError();
            this.resetView();
            this.setNextEnabled(true);
        }
        this.passwordField.requestFocus();
    }

    public synchronized void complete() {
        this.passwordRequested = false;
        this.completionListener.actionPerformed(null);
        this.tabbedPane.setSelectedIndex(1);
    }

    private synchronized void showEmptyPasswordError() {
        this.errorLabel.setVisible(true);
        passwordField.setVisible(true);
        this.errorLabel.setFont(new java.awt.Font(SignatureDialog.strings[19], Font.BOLD, 11));
        this.errorLabel.setForeground(Color.RED);
        this.errorLabel.setText(SignatureDialog.strings[17]);
        this.errorLabel.setVisible(true);
    }

    private synchronized void showPasswordMessage(final boolean has_signature) {
        final BaseDialog[] providers = CryptoBaseDialog.getProviders();
        if (providers == null) {
            if (has_signature) {
                this.errorLabel.setFont(new java.awt.Font(SignatureDialog.strings[19], Font.BOLD, 11));
                this.errorLabel.setForeground(Color.RED);
                this.errorLabel.setText(SignatureDialog.strings[41]);
                this.setPanelsVisible(true);
                this.passwordField.requestFocus();
                return;
            }
            this.errorLabel.setFont(new java.awt.Font(SignatureDialog.strings[19], Font.PLAIN, 11));
            this.errorLabel.setForeground(Color.BLACK);
        }
        this.errorLabel.setText(SignatureDialog.strings[40]);
        this.setPanelsVisible(true);
        this.passwordField.requestFocus();
    }

    public synchronized void setPanelsVisible(final boolean b) {
        this.errorLabel.setVisible(b);
        passwordField.setVisible(b);
    }

    @Override
    public void showList(final String main_file, final List<String> inputList,
            final String outputExtension) {
    }

    @Override
    public void showListOther(final String outputExtension,
            final List<String> signatureList, final String signatureExtension) {
    }

    public void updateCounter(final int index, final int allFiles) {
        final String msg = String.format(SignatureDialog.strings[20],
                index, (gapX + gapY), allFiles);
        this.counterLabel.setText(msg);
    }

    @Override
    public void setActive(final boolean active) {
    }

    // Variables declaration - do not modify
    private JButton actionButton;
    private JRadioButton bufferModeRadio;
    private JButton cancelButton;
    private JButton clearButton;
    private JPanel contentPanel;
    private JPanel infoPanel;
    private JPanel listPanel;
    private JLabel errorLabel;
    private JLabel infoLabel;
    private JButton exportButton;
    private JRadioButton fileModeRadio;
    private ButtonGroup modeGroup;
    private JPanel logoPanel;
    private JLabel logoLabel;
    private JLabel messageLabel;
    private JPanel messagePanel;
    private JPanel mainPanel;
    private JPanel modePanel;
    private JRadioButton timeModeRadio;
    private JCheckBox optionCheckBox;
    private JPanel optionsPanel;
    private JButton okButton;
    private JLabel placeholderLabel;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JPanel progressPanel;
    private JPasswordField passwordField;
    private JPanel passwordPanel;
    JButton secondaryButton;
    private JScrollPane scrollPane;
    private JLabel statusLabel;
    private JTextField subjectField;
    private JPanel subjectPanel;
    private JPanel signTabPanel;
    private JLabel counterLabel;
    private JTabbedPane tabbedPane;
    private JPanel tabsPanel;

    private static int minWidth = 860;
    private static int minHeight = 640;
    private static final String EMPTY = "";

    private static final String[] strings;

    static {
        // Decodes the dialog texts from two packed blocks of length-prefixed parts.
        final String[] buf = new String[48];
        int bufi = 0;
        String s = "";
        int slen = "".length();
        int partLen = '\u001c';
        int pos = -1;
        int key = 89;
        boolean lastBlock = false;
        while (true) {
            pos++;
            final char[] chars = s.substring(pos, pos + partLen).toCharArray();
            int i = 0;
            do {
                int xorC;
                switch (i % 7) {
                case 0:
                    xorC = 44;
                    break;
                case 1:
                    xorC = 85;
                    break;
                case 2:
                    xorC = 104;
                    break;
                case 3:
                    xorC = 23;
                    break;
                case 4:
                    xorC = 92;
                    break;
                case 5:
                    xorC = 47;
                    break;
                default:
                    xorC = 55;
                    break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ xorC));
                i++;
            } while (i < chars.length);
            buf[bufi++] = new String(chars).intern();
            pos += partLen;
            if (pos < slen) {
                partLen = s.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            s = "";
            slen = "".length();
            partLen = '\u0007';
            pos = -1;
            key = 102;
            lastBlock = true;
        }
        strings = buf;
        minWidth = 860;
        minHeight = 640;
    }

    /** Shows the given dialog on the event thread. */
    private class DialogShowTask implements Runnable {
        PanelController dialog;
        SignatureDialog owner;

        DialogShowTask(final SignatureDialog owner, final PanelController dialog) {
            super();
            this.owner = owner;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            dialog.setVisible(true);
        }

    }

    private class PasswordKeyListener extends KeyAdapter {

        private final SignatureDialog owner;

        PasswordKeyListener(final SignatureDialog owner) {
            super();
            this.owner = owner;
        }

        @Override
        public void keyReleased(final KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                this.owner.secondaryButton.doClick();
            }
        }
    }

    private class DialogWindowListener extends WindowAdapter {

        DialogWindowListener(final SignatureDialog owner) {
            super();
        }

        @Override
        public void windowClosing(final WindowEvent e) {
            onCancel(null);
        }

    }

    private static class MainTask implements Runnable {

        @Override
        public void run() {
            final SignatureDialog d = new SignatureDialog();
            d.setVisible(true);
        }

    }

    private class FileModeRadioListener implements ActionListener {

        FileModeRadioListener(final SignatureDialog owner) {
            super();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            onTimeMode(e);
        }

    }

    private class BufferModeRadioListener implements ActionListener {

        BufferModeRadioListener(final SignatureDialog owner) {
            super();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            onBufferMode(e);
        }

    }

    private class TimeModeRadioListener implements ActionListener {

        TimeModeRadioListener(final SignatureDialog owner) {
            super();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            onFileMode(e);
        }

    }

    private class ClearButtonListener implements ActionListener {

        ClearButtonListener(final SignatureDialog owner) {
            super();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            onConfirm(e);
        }

    }

    private class SubjectFieldListener implements ActionListener {

        SubjectFieldListener(final SignatureDialog owner) {
            super();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            onNoop(e);
        }

    }

    private class ActionButtonListener implements ActionListener {

        ActionButtonListener(final SignatureDialog owner) {
            super();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            onVerify(e);
        }

    }

    private class SecondaryButtonListener implements ActionListener {

        SecondaryButtonListener(final SignatureDialog owner) {
            super();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            onSubmit(e);
        }

    }

    private class ExportButtonListener implements ActionListener {

        ExportButtonListener(final SignatureDialog owner) {
            super();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            onClear(e);
        }

    }

    private class OkButtonListener implements ActionListener {

        OkButtonListener(final SignatureDialog owner) {
            super();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            onCancel(e);
        }

    }

    private class CancelButtonListener implements ActionListener {

        CancelButtonListener(final SignatureDialog owner) {
            super();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            onCancel(e);
        }

    }
}

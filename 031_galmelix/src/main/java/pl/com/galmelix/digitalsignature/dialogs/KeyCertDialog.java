package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.cert.CertificateLockChecker;
import pl.com.galmelix.log.ApplicationLog;
import pl.com.galmelix.log.LogMessage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderDefinition;
import pl.com.galmelix.crypto.settings.ProviderListLoader;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.options.signing.SigningOptions;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlParseException;

public class KeyCertDialog extends BaseDialog implements CertificateChooser {

    private static final long serialVersionUID = -6224563989579646516L;

    private int mode;
    private CertificateValidator keyCertManager;
    private boolean initializing;

    private ProgressDialog worker;

    private ConfirmDialog helper;

    private KeyCertInfo selectedTopCert;
    private KeyCertInfo selectedBottomCert;
    private int lastTopIndex;
    private int lastBottomIndex;

    private Logger logger;

    private boolean cancelled;

    JDialog owner;
    private boolean busy;

    private JButton okButton;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton topUnlockButton;
    private JComboBox topCombo;
    private JLabel topIconLabel;
    private JLabel topInfoLabel;
    private JPanel topPanel;
    private JScrollPane topScroll;
    private JButton bottomUnlockButton;
    private JComboBox bottomCombo;
    private JLabel bottomIconLabel;
    private JLabel bottomInfoLabel;
    private JPanel bottomPanel;
    private JScrollPane bottomScroll;
    private JPanel optionsPanel;
    private JCheckBox showSettingsCheckBox;
    private JButton startButton;
    private JButton topCertButton;
    private JButton bottomCertButton;
    private JButton extraButton;
    private static BaseDialog[] holder;
    private static final String[] stringTable;

    static {
        String[] temp = new String[27];
        int index = 0;
        setHolder(new BaseDialog[1]);

        // decodes two blocks of length-prefixed chunks into the string table
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 73;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            temp[index++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0006';
            pos = -1;
            key = 43;
        }
        stringTable = temp;
    }

    public KeyCertDialog(final JDialog parent, boolean modal, int mode,
        CertificateValidator keyCertManager, Logger logger) {
        super(parent, modal);
        this.mode = -1;
        this.keyCertManager = null;
        initializing = false;
        worker = null;
        helper = null;
        selectedTopCert = null;
        selectedBottomCert = null;
        lastTopIndex = 0;
        lastBottomIndex = 0;
        this.logger = null;
        cancelled = false;
        owner = null;
        busy = false;
        owner = parent;
        this.mode = mode;
        this.keyCertManager = keyCertManager;
        this.logger = logger;
        initComponents();
        topInfoLabel.setText(null);
        topIconLabel.setIcon(null);
        topIconLabel.setToolTipText(null);
        topUnlockButton.setEnabled(false);
        bottomInfoLabel.setText(null);
        bottomIconLabel.setIcon(null);
        bottomIconLabel.setToolTipText(null);
        bottomUnlockButton.setEnabled(false);
        bindEscapeKey();
        centerOn(parent);
        if (mode == 0) {
            setTitle(MessageManager.getMessage(stringTable[15]));
        }else {
            setSize(getWidth(), getHeight() - topPanel.getHeight());
            setTitle(MessageManager.getMessage(stringTable[24]));
        }
        CertListRenderer renderer = new CertListRenderer();
        topCombo.setRenderer(renderer);
        bottomCombo.setRenderer(renderer);
        if (mode == 1) {
            bottomPanel.setVisible(false);
            getRootPane().setDefaultButton(okButton);

            return;
        }
        if (mode == 2) {
            topPanel.setVisible(false);
        }
        getRootPane().setDefaultButton(okButton);
    }

    private void initComponents() {
        topPanel = new JPanel();
        topCombo = new JComboBox();
        topIconLabel = new JLabel();
        topUnlockButton = new JButton();
        topScroll = new JScrollPane();
        topInfoLabel = new JLabel();
        topCertButton = new JButton();
        bottomPanel = new JPanel();
        bottomCombo = new JComboBox();
        bottomIconLabel = new JLabel();
        bottomUnlockButton = new JButton();
        bottomScroll = new JScrollPane();
        bottomInfoLabel = new JLabel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        optionsPanel = new JPanel();
        showSettingsCheckBox = new JCheckBox();
        startButton = new JButton();
        topCertButton = new JButton();
        bottomCertButton = new JButton();
        extraButton = new JButton();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(MessageManager.getMessage(stringTable[18]));
        setResizable(false);
        addWindowListener(new WindowCloseListener(this));
        topPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager
                .getMessage(stringTable[20]), TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font(stringTable[13],
                        Font.PLAIN, 11)));
        topCombo.setFont(new Font(stringTable[5], Font.PLAIN, 11));
        topCombo.addItemListener(new TopComboListener(this));
        topUnlockButton.setFont(new Font(stringTable[5], Font.PLAIN, 10));
        topUnlockButton.setText(MessageManager.getMessage(stringTable[14]));
        topUnlockButton.addActionListener(new TopUnlockListener(this));
        topInfoLabel.setFont(new Font(stringTable[5], Font.PLAIN, 11));
        topInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        topScroll.setViewportView(topInfoLabel);
        topCertButton.setFont(new Font(stringTable[5], Font.PLAIN, 10));
        topCertButton.setText(stringTable[22]);
        topCertButton.addActionListener(new TopCertListener(this));
        GroupLayout GroupLayout = new GroupLayout(topPanel);
        topPanel.setLayout(GroupLayout);
        GroupLayout.setHorizontalGroup(GroupLayout.createParallelGroup(
                GroupLayout.LEADING).add(
                GroupLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(GroupLayout
                                .createParallelGroup(GroupLayout.LEADING)
                                .add(
                                        GroupLayout.TRAILING,
                                        topScroll,
                                        GroupLayout.DEFAULT_SIZE, 588,
                                        Short.MAX_VALUE)
                                .add(
                                        GroupLayout.TRAILING,
                                        topCombo,
                                        0, 588,
                                        Short.MAX_VALUE)
                                .add(
                                        GroupLayout
                                                .createSequentialGroup()
                                                .add(topIconLabel)
                                                .add(topCertButton)
                                                .addPreferredGap(
                                                        LayoutStyle.RELATED, 507,
                                                        Short.MAX_VALUE)
                                                .add(topUnlockButton)))
                        .addContainerGap()));

        GroupLayout.setVerticalGroup(GroupLayout.createParallelGroup(
                GroupLayout.LEADING).add(
                GroupLayout
                        .createSequentialGroup()
                        .add(topCombo, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(topScroll, GroupLayout.DEFAULT_SIZE, 84,
                                Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(GroupLayout
                                .createParallelGroup(GroupLayout.BASELINE)
                                .add(topIconLabel).add(topUnlockButton)
                                .add(topCertButton))));
        bottomPanel.setBorder(BorderFactory.createTitledBorder(null,
                MessageManager.getMessage(stringTable[19]),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font(stringTable[5],
                        Font.PLAIN, 11)));
        bottomCombo.setFont(new Font(stringTable[5], Font.PLAIN, 11));
        bottomCombo.addItemListener(new BottomComboListener(this));
        bottomUnlockButton.setFont(new Font(stringTable[5], Font.PLAIN, 10));
        bottomUnlockButton.setText(MessageManager.getMessage(stringTable[6]));
        bottomUnlockButton.addActionListener(new BottomUnlockListener(this));
        bottomInfoLabel.setFont(new Font(stringTable[5], Font.PLAIN, 11));
        bottomInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        bottomScroll.setViewportView(bottomInfoLabel);
        bottomCertButton.setFont(new Font(stringTable[5], Font.PLAIN, 10));
        bottomCertButton.setText(stringTable[1]);
        bottomCertButton.addActionListener(new BottomCertListener(this));
        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(bottomPanelLayout.createParallelGroup(
                GroupLayout.LEADING).add(
                GroupLayout
                        .TRAILING,
                bottomPanelLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(bottomPanelLayout.createParallelGroup(
                                GroupLayout.TRAILING).add(
                                GroupLayout.LEADING,
                                bottomScroll,
                                GroupLayout.DEFAULT_SIZE, 588,
                                Short.MAX_VALUE).add(
                                bottomCombo,
                                0, 588,
                                Short.MAX_VALUE).add(
                                GroupLayout.LEADING,
                                bottomPanelLayout
                                        .createSequentialGroup()
                                        .add(bottomIconLabel)
                                        .add(bottomCertButton)
                                        .addPreferredGap(
                                                LayoutStyle.RELATED, 507,
                                                Short.MAX_VALUE)
                                        .add(bottomUnlockButton)))
                        .addContainerGap()));

        bottomPanelLayout.setVerticalGroup(bottomPanelLayout.createParallelGroup(
                GroupLayout.LEADING).add(
                bottomPanelLayout
                        .createSequentialGroup()
                        .add(bottomCombo, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(bottomScroll, GroupLayout.DEFAULT_SIZE, 84,
                                Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(GroupLayout
                                .createParallelGroup(GroupLayout.BASELINE)
                                .add(bottomIconLabel).add(bottomCertButton)
                                .add(bottomUnlockButton))));
        okButton.setFont(new Font(stringTable[5], Font.PLAIN, 11));
        okButton.setText(MessageManager.getMessage(stringTable[26]));
        okButton.setEnabled(false);
        okButton.addActionListener(new OkListener(this));
        buttonPanel.add(okButton);
        cancelButton.setFont(new Font(stringTable[5], Font.PLAIN, 11));
        cancelButton.setText(MessageManager.getMessage(stringTable[0]));
        cancelButton.setPreferredSize(new Dimension(75, 23));
        cancelButton.addActionListener(new CancelListener(this));
        buttonPanel.add(cancelButton);
        showSettingsCheckBox.setFont(new Font(stringTable[5], Font.PLAIN, 11));
        showSettingsCheckBox.setSelected(true);
        showSettingsCheckBox.setText(stringTable[25]
                + MessageManager.getMessage(stringTable[23]) + stringTable[10]);

        showSettingsCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
                0));
        showSettingsCheckBox
                .setHorizontalAlignment(SwingConstants.LEFT);
        showSettingsCheckBox.setMargin(new Insets(0, 0, 0, 0));
        showSettingsCheckBox.setVerticalAlignment(SwingConstants.TOP);

        showSettingsCheckBox
                .setVerticalTextPosition(SwingConstants.TOP);
        showSettingsCheckBox.addItemListener(new CheckBoxListener(this));
        startButton.setFont(new Font(stringTable[5], Font.PLAIN, 11));
        startButton.setText(MessageManager.getMessage(stringTable[8]));
        startButton.addActionListener(new StartListener(this));
        extraButton.setFont(new Font(stringTable[5], Font.PLAIN, 11));
        extraButton.setText(MessageManager.getMessage(stringTable[9]));
        extraButton.addActionListener(new ExtraListener(this));
        GroupLayout optionsLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsLayout);
        optionsLayout.setHorizontalGroup(optionsLayout.createParallelGroup(
                GroupLayout.LEADING).add(
                GroupLayout
                        .TRAILING,
                optionsLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(showSettingsCheckBox, GroupLayout.PREFERRED_SIZE, 257,
                                GroupLayout.PREFERRED_SIZE)
                        .add(166,166,166)
                        .add(optionsLayout.createParallelGroup().add(startButton)
                                .add(extraButton)).addContainerGap()));
        optionsLayout.setVerticalGroup(optionsLayout.createParallelGroup(
                GroupLayout.LEADING).add(
                optionsLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(optionsLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(startButton)
                                .add(showSettingsCheckBox, GroupLayout.DEFAULT_SIZE,
                                        -1, Short.MAX_VALUE)).add(extraButton)
                        .addContainerGap()));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(
                        layout.TRAILING,
                        layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(
                                        GroupLayout.TRAILING)
                                        .add(GroupLayout.LEADING,
                                                optionsPanel,
                                                GroupLayout.DEFAULT_SIZE, -1,
                                                Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING,
                                                topPanel,
                                                GroupLayout.DEFAULT_SIZE, -1,
                                                Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING,
                                                bottomPanel,
                                                GroupLayout.DEFAULT_SIZE, -1,
                                                Short.MAX_VALUE)
                                        .add(GroupLayout.LEADING,
                                                buttonPanel,
                                                GroupLayout.DEFAULT_SIZE, 624,
                                                Short.MAX_VALUE))
                                .addContainerGap()));

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(
                        layout.createSequentialGroup().addContainerGap()
                                .add(optionsPanel, GroupLayout.PREFERRED_SIZE,
                                        -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(topPanel, GroupLayout.PREFERRED_SIZE,
                                        -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(bottomPanel,
                                        GroupLayout.PREFERRED_SIZE, -1,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(buttonPanel,
                                        GroupLayout.PREFERRED_SIZE, -1,
                                        GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(33, Short.MAX_VALUE)));

        pack();
    }

    private void showBottomCertificate(ActionEvent evt) {
        KeyCertInfo certInfo = (KeyCertInfo) bottomCombo.getSelectedItem();
        CertificateDialogs.showCertificate(owner, certInfo);
    }

    private void showTopCertificate(ActionEvent evt) {

        KeyCertInfo certInfo = (KeyCertInfo) topCombo.getSelectedItem();        
        CertificateDialogs.showCertificate(owner, certInfo);
    }


    private void startSigning(ActionEvent evt) {
        startButton.setEnabled(false);
        new ConnectionThread(this, busy).start();
        busy = false;
    }


    private void selectKeyCert(ActionEvent evt) {
        busy = true;

        List certificates = loadKeyCerts();

        if (certificates != null && !certificates.isEmpty()) {
            KeyListDialog kld = new KeyListDialog(KeyCertDialog.this, true,
                    certificates);
            if (kld != null) {
                kld.setVisible(true);
                kld.dispose();
                startSigning(null);
            }
            busy = false;
            return;
        }

        Settings settings = Settings.getInstance();
        if (settings != null) {
            AddProviderDialog apd = new AddProviderDialog(this, true,
                    settings.getSigning().getProviderSettings());
            if (apd != null) {
                apd.setVisible(true);
                apd.dispose();

                startSigning(null);
            }

        }
        busy = false;
    }


    private List<ProviderDefinition> loadKeyCerts() {
        List certificates = null;
        try {
            certificates = ProviderListLoader.loadProviders();
        }catch (UnsupportedEncodingException ex) {

            ex.printStackTrace();
        }catch (TransportException ex) {

            ex.printStackTrace();
        }catch (XmlParseException ex) {

            ex.printStackTrace();
        }
        return certificates;
    }

    private void onWindowClosing(WindowEvent evt) {
        startSigning(null);
    }

    private void refreshCombos(ItemEvent evt) {

        if (!initializing) {
            return;
        }
        if (showSettingsCheckBox.isSelected()) {

            if (mode == 0 || mode == 1) {
                DefaultComboBoxModel model = new DefaultComboBoxModel();
                KeyCertInfo[] keys = keyCertManager.getTopCertificates(true, null);

                for (int i = 0; i < keys.length; i++) {
                    model.addElement(keys[i]);
                }
                topCombo.setModel(model);
                updateTopInfo(null);
            }
            if (mode == 0 || mode == 2) {
                DefaultComboBoxModel model = new DefaultComboBoxModel();
                KeyCertInfo[] keys = keyCertManager.getBottomCertificates(true, null);

                for (int i = 0; i < keys.length; i++) {
                    model.addElement(keys[i]);
                }
                bottomCombo.setModel(model);
                updateBottomInfo(null);
            }
            return;
        }
        else {

            keyCertManager.getTopCertificates(true, null);
            keyCertManager.getBottomCertificates(true, null);
        }
        if (mode == 0 || mode == 1) {
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            KeyCertInfo[] keys = keyCertManager.getTopCertificates(false, null);

            for (int i = 0; i < keys.length; i++) {
                model.addElement(keys[i]);
            }
            topCombo.setModel(model);

            if (topCombo.getItemCount() > 0
                    && lastTopIndex < topCombo.getItemCount()) {
                topCombo.setSelectedIndex(lastTopIndex);
                updateTopInfo(null);
            }
        }
        if (mode == 0 || mode == 2) {
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            KeyCertInfo[] keys = keyCertManager.getBottomCertificates(false, null);

            for (int i = 0; i < keys.length; i++) {
                model.addElement(keys[i]);
            }
            bottomCombo.setModel(model);

            if (bottomCombo.getItemCount() > 0
                    && lastBottomIndex < bottomCombo.getItemCount()) {
                bottomCombo.setSelectedIndex(lastBottomIndex);
                updateBottomInfo(null);
            }
        }
    }

    private void updateBottomInfo(ItemEvent evt) {

        KeyCertInfo key = (KeyCertInfo) bottomCombo.getSelectedItem();

        if (key != null) {
            boolean enableUnlock;
            if (key.isLocked()) {
                bottomIconLabel.setIcon(CertificateDisplay.getLockedIcon(32));
                bottomInfoLabel.setText(CertificateDisplay.describe(key,
                        560));
                bottomIconLabel.setToolTipText(CertificateDisplay.getLockedToolTip());
                bottomUnlockButton.setEnabled(false);

                bottomIconLabel.setText("");
                bottomCertButton.setVisible(true);
                updateOkButton();
                return;
            }
            else {

                bottomInfoLabel.setText(CertificateDisplay.describe(key, 560));
                bottomIconLabel.setIcon(CertificateDisplay.getIcon(key.getCertificateType(), 32));
                enableUnlock = CertificateLockChecker.isValid(key);
            }
            if (!enableUnlock) {
                bottomIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
                bottomIconLabel.setForeground(Color.RED);
                bottomIconLabel.setText(MessageManager.getMessage(stringTable[12]));
            }
            else {

                enableUnlock = SigningOptions.isExtendedCheckEnabled();

                if (!enableUnlock) {
                    bottomIconLabel.setText("");

                }
                else {

                    enableUnlock = keyCertManager.isCertificateAllowed(key);
                    if (!enableUnlock) {
                        bottomIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
                        bottomIconLabel.setForeground(Color.RED);
                        bottomIconLabel.setText(MessageManager.getMessage(stringTable[7]));
                    }
                    else
                        bottomIconLabel.setText("");
                }
            }
            bottomIconLabel.setToolTipText(CertificateDisplay
                    .getToolTip(key.getCertificateType()));

            bottomUnlockButton.setEnabled(true);
            bottomCertButton.setVisible(false);
            updateOkButton();
            return;
        }

        bottomInfoLabel.setText(null);
        bottomIconLabel.setIcon(null);
        bottomIconLabel.setToolTipText(null);
        bottomUnlockButton.setEnabled(false);
        bottomCertButton.setVisible(false);
        updateOkButton();
    }

    private void onCancel(ActionEvent evt) {

        cancelled = true;
        selectedTopCert = null;
        selectedBottomCert = null;
        ApplicationLog.log(Level.INFO,
            LogMessage.CERTIFICATE_SET_CANCEL);

        dispose();
    }

    private void updateTopInfo(ItemEvent evt) {

        KeyCertInfo key = (KeyCertInfo) topCombo.getSelectedItem();

        if (key != null) {
            boolean enableUnlock;
            if (key.isLocked()) {
                topIconLabel.setIcon(CertificateDisplay.getLockedIcon(32));
                topInfoLabel.setText(CertificateDisplay.describe(key, 560));

                topIconLabel.setToolTipText(CertificateDisplay.getLockedToolTip());
                topUnlockButton.setEnabled(false);

                topIconLabel.setText("");
                topCertButton.setVisible(true);
                updateOkButton();
                return;
            }
            else {

                topInfoLabel.setText(CertificateDisplay.describe(key, 560));
                topIconLabel.setIcon(CertificateDisplay.getIcon(key.getCertificateType(), 32));
                enableUnlock = CertificateLockChecker.isValid(key);
            }
            if (!enableUnlock) {
                topIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
                topIconLabel.setForeground(Color.RED);
                topIconLabel.setText(MessageManager.getMessage(stringTable[16]));
            }
            else {

                enableUnlock = SigningOptions.isExtendedCheckEnabled();

                if (!enableUnlock) {
                    topIconLabel.setText("");
                }
                else {
                    enableUnlock = keyCertManager.isCertificateAllowed(key);
                    if (!enableUnlock) {
                        topIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
                        topIconLabel.setForeground(Color.RED);
                        topIconLabel.setText(MessageManager.getMessage(stringTable[21]));
                    }
                    else
                        topIconLabel.setText("");
                }
            }
            topIconLabel.setToolTipText(CertificateDisplay
                    .getToolTip(key.getCertificateType()));

            topUnlockButton.setEnabled(true);
            topCertButton.setVisible(false);

            updateOkButton();
            return;
        }
        topInfoLabel.setText(null);
        topIconLabel.setIcon(null);
        topIconLabel.setToolTipText(null);
        topUnlockButton.setEnabled(false);
        topCertButton.setVisible(false);
        updateOkButton();
    }

    private void onOk(ActionEvent evt) {
        selectedTopCert = (KeyCertInfo) topCombo.getSelectedItem();

        if (SigningOptions.isSameCertificateForBoth()) {
            selectedBottomCert = selectedTopCert;
        }
        else if (bottomCombo.isEnabled()) {
            selectedBottomCert = (KeyCertInfo) bottomCombo.getSelectedItem();
        }
        dispose();
    }


    private void updateOkButton() {

        boolean enable = false;
        switch (mode) {
            case 0: {
                KeyCertInfo topCert = (KeyCertInfo) topCombo.getSelectedItem();
                KeyCertInfo bottomCert = (KeyCertInfo) bottomCombo.getSelectedItem();

                boolean enable1 = keyCertManager.isValidTopCertificate(topCert);
                if (enable1) {
                    enable1 = keyCertManager.isValidBottomCertificate(bottomCert);

                }

                boolean enable2 = enable1;

                if (enable2) {
                    enable2 = CertificateLockChecker.isValid(topCert);

                }
                if (enable2) {
                    enable2 = CertificateLockChecker.isValid(bottomCert);

                }
                enable = enable2;

                if (SigningOptions.isExtendedCheckEnabled()) {
                    boolean enable3 = enable;
                    if (enable3) {
                        enable3 = keyCertManager.isCertificateAllowed(topCert);

                    }
                    if (enable3) {
                        enable3 = keyCertManager.isCertificateAllowed(bottomCert);
                    }
                    enable = enable3;
                }

                break;
            }
            case 1: {
                KeyCertInfo topCert = (KeyCertInfo) topCombo.getSelectedItem();

                boolean enable1 = keyCertManager.isValidTopCertificate(topCert);
                if (enable1) {

                    enable1 = CertificateLockChecker.isValid(topCert);
                }
                enable = enable1;

                if (SigningOptions.isExtendedCheckEnabled()) {
                    boolean enable2 = enable;

                    if (enable2) {
                        enable2 = keyCertManager.isCertificateAllowed(topCert);

                    }
                    enable = enable2;
                }

                break;
            }
            case 2: {
                KeyCertInfo bottomCert = (KeyCertInfo) bottomCombo.getSelectedItem();

                boolean enable1 = keyCertManager.isValidBottomCertificate(bottomCert);

                if (enable1) {

                    enable1 = CertificateLockChecker.isValid(bottomCert);

                }
                enable = enable1;

                boolean enable2 = enable;

                if (SigningOptions.isExtendedCheckEnabled()) {
                    if (enable2) {
                        enable2 = keyCertManager.isCertificateAllowed(bottomCert);

                    }
                    enable = enable2;

                }
                break;
            }

        }
        okButton.setEnabled(enable);
    }

    private void selectTopKey(ActionEvent evt) {

        KeyCertInfo key = (KeyCertInfo) topCombo.getSelectedItem();
        lastTopIndex = topCombo.getSelectedIndex();
        if (key != null)
            // asks for the PIN again until the key unlocks or the dialog is cancelled
            while (true) {
                PinDialog dialog = CertificateDialogs.createPinDialog(owner,
                        key, stringTable[2], stringTable[3], false, true);
                dialog.setVisible(true);
                char[] pin = dialog.getPin();
                if (pin != null) {
                    boolean ok = key.unLock(pin);
                    refreshCombos(null);
                    if (ok)
                        break;
                }
                else
                    break;
            }
    }

    private void selectBottomKey(ActionEvent evt) {

        KeyCertInfo key = (KeyCertInfo) bottomCombo.getSelectedItem();
        lastBottomIndex = bottomCombo.getSelectedIndex();
        if (key != null)
            while (true) {
                PinDialog dialog = CertificateDialogs.createPinDialog(owner, key, stringTable[4],
                        stringTable[11], false, true);
                dialog.setVisible(true);
                char[] pin = dialog.getPin();
                if (pin != null) {
                    boolean ok = key.unLock(pin);
                    refreshCombos(null);
                    if (ok)
                        break;
                }
                else
                    break;
            }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public KeyCertInfo getTopSelection() {

        if (selectedTopCert != null) {
            if (selectedTopCert.getCertificateType() != SupportedCertificateType.NON_DETERMINED) {
                return selectedTopCert;
            }
        }

        return null;
    }

    public KeyCertInfo getBottomSelection() {

        if (selectedBottomCert != null) {
            if (selectedBottomCert.getCertificateType() != SupportedCertificateType.NON_DETERMINED) {
                return selectedBottomCert;
            }
        }
        return null;
    }

    private void showError(final String err) {
        try {
            SwingUtilities.invokeAndWait(new ErrorRunnable(this, err));
        }
        catch (Exception e) {
            if (logger != null) {
                logger.log(Level.SEVERE, MessageManager
                        .getMessage(stringTable[17]), e);
            }
        }
    }

    public static void setHolder(BaseDialog[] holder) {
        KeyCertDialog.holder = holder;
    }

    public static BaseDialog[] getHolder() {
        return holder;
    }
}

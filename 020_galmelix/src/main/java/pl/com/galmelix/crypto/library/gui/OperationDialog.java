package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.gui.icons.ImageResources;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.panels.ModeButton;
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class OperationDialog extends CryptoBaseDialog {
	private static final long serialVersionUID = 1L;
	
	private String fileName = "";
	
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton actionButton;
	private javax.swing.JButton finishButton;
	private javax.swing.JButton clearButton;
    private javax.swing.JButton browseButton;
    private javax.swing.JButton backButton;
    private javax.swing.JPanel resultPanel;
    private javax.swing.JButton viewSignerButton;
    private javax.swing.JButton viewRecipientButton;
    private javax.swing.JCheckBox checkSignatureBox;
    private javax.swing.JCheckBox includeDataBox;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JLabel fileNameLabel;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JPanel messagePanel;
    private javax.swing.JRadioButton verifyRadio;
    private javax.swing.JRadioButton encryptRadio;
    private javax.swing.JRadioButton signRadio;
    private javax.swing.JScrollPane messageScroll;
    private javax.swing.JScrollPane summaryScroll;
    private javax.swing.JLabel progressLabel;
    private javax.swing.JLabel logoLabel;
    private javax.swing.JLabel signerLabel;
    private javax.swing.JLabel signerIconLabel;
    private javax.swing.JLabel summaryLabel;
    private javax.swing.JLabel recipientLabel;
    private javax.swing.JLabel recipientIconLabel;
    private javax.swing.JLabel errorLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel detailPanel;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JPanel operationPanel;
    private javax.swing.JPanel signerPanel;
    private javax.swing.JPanel recipientPanel;
    private javax.swing.JPanel operationTypePanel;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JPanel progressPanel;
    private javax.swing.ButtonGroup operationGroup;
    private javax.swing.JPanel encryptPanel;
    private javax.swing.JButton encryptButton;
    private javax.swing.JScrollPane signerScroll;
    private javax.swing.JPanel messageTab;
    private javax.swing.JPanel detailContainer;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JLabel statusTitleLabel;
    private javax.swing.JPanel statusInnerPanel;
    private javax.swing.JPanel summaryTab;
    private javax.swing.JPanel errorTab;
    private javax.swing.JScrollPane recipientScroll;

    private static final String[] strings;

    private static int minWidth = 800;
    private static int minHeight = 550;
    
    private static int maxWidth = 1400;
    private static int maxHeight = 1000;

    // The string table is stored encoded; every part is preceded by its length.
    static {
    	String[] table = new String[53];
    	int count = 0;
    	String packed = "";
    	int packedLength = packed.length();
    	char partLength = '\u0007';
    	int position = -1;
    	while (true) {
    		position++;
    		table[count++] = decodePart(packed.substring(position, position + partLength), 92);
    		position += partLength;
    		if (position >= packedLength) {
    			break;
    		}
    		partLength = packed.charAt(position);
    	}
    	packed = "";
    	packedLength = packed.length();
    	partLength = '\u0011';
    	position = -1;
    	while (true) {
    		position++;
    		table[count++] = decodePart(packed.substring(position, position + partLength), 93);
    		position += partLength;
    		if (position >= packedLength) {
    			break;
    		}
    		partLength = packed.charAt(position);
    	}
    	strings = table;
    }

    private static String decodePart(String part, int key) {
    	char[] chars = part.toCharArray();
    	int index = 0;
    	// parts of at most one character are decoded before the length is checked
    	boolean checkLength = chars.length > 1;
    	while (!checkLength || index < chars.length) {
    		int mask;
    		switch (index % 7) {
    			case 0:
    				mask = 36;
    				break;
    			case 1:
    				mask = 113;
    				break;
    			case 2:
    				mask = 50;
    				break;
    			case 3:
    				mask = 2;
    				break;
    			case 4:
    				mask = 53;
    				break;
    			case 5:
    				mask = 99;
    				break;
    			default:
    				mask = 90;
    				break;
    		}
    		chars[index] = (char) (chars[index] ^ (key ^ mask));
    		index++;
    		checkLength = true;
    	}
    	return new String(chars).intern();
    }
    
    public OperationDialog(final Frame owner, Dimension size) {
    	super(owner);

    	BaseDialog[] methods = CryptoBaseDialog.getProviders();
    	
        addWindowListener(new WindowOpenListener(this));
        initComponents();
        refreshTexts();
        
        signerIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        recipientIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        JRootPane root = getRootPane();
        InputMap inputMap = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), strings[19]);
        ActionMap actionMap = root.getActionMap();
        actionMap.put(strings[2], new RunAction(this));

        setModal(true);
        setResizable(true);
        
		if(methods == null && size != null
				&& size.getWidth() >= minWidth && size.getHeight() >= minHeight){
			setSize(size);
		} else {
			if(methods == null){
				size = getToolkit().getScreenSize();
			}
	        int width = (int) size.getWidth();
	        int height = (int) getToolkit().getScreenSize().getHeight() - 50;
	        
	        if(methods == null && (width < minWidth || height < minHeight)){
	        	setSize(minWidth, minHeight);
	        } else if(methods == null && width > maxWidth && height > maxHeight){
	        	setSize(maxWidth, maxHeight);
	        } else {
	        	setSize(width, height);
	        }
		}
        
        setButtonsEnabled(false);

        Dimension dimension = getSize();
        setLocation((int) (getToolkit().getScreenSize().getWidth() / 2 - dimension.getSize().getWidth() / 2), 
        		(int) (getToolkit().getScreenSize().getHeight() / 2 - dimension.getSize().getHeight() / 2));
        
        if(!BaseDialog.isSkipDialogs()){
        	CryptoBaseDialog.setProviders(new BaseDialog[3]);
        }        
    }

	private void refreshTexts() {
		TitledBorder titledBorder = (TitledBorder) operationTypePanel.getBorder();
		StringBuilder stringBuilder = new StringBuilder(" ");
		stringBuilder.append(MessageManager.getMessage(strings[6])).append(" ");
		titledBorder.setTitle(stringBuilder.toString());

		titledBorder = (TitledBorder) operationPanel.getBorder();
		stringBuilder = new StringBuilder(" ");
		stringBuilder.append(MessageManager.getMessage(strings[16])).append(" ");
		titledBorder.setTitle(stringBuilder.toString());

	    titledBorder = (TitledBorder) signerPanel.getBorder();
		stringBuilder = new StringBuilder(" ");
		stringBuilder.append(MessageManager.getMessage(strings[7])).append(" ");
		titledBorder.setTitle(stringBuilder.toString());

	    titledBorder = (TitledBorder) recipientPanel.getBorder();
		stringBuilder = new StringBuilder(" ");
		stringBuilder.append(MessageManager.getMessage(strings[34])).append(" ");
		titledBorder.setTitle(stringBuilder.toString());
		
	    titledBorder = (TitledBorder) encryptPanel.getBorder();
		stringBuilder = new StringBuilder(" ");
		stringBuilder.append(MessageManager.getMessage(strings[5])).append(" ");
		titledBorder.setTitle(stringBuilder.toString());

		signRadio.setText(MessageManager.getMessage(strings[50]));
		verifyRadio.setText(MessageManager.getMessage(strings[27]));
		encryptRadio.setText(MessageManager.getMessage(strings[25]));

		browseButton.setText(MessageManager.getMessage(strings[37]));
		clearButton.setText(MessageManager.getMessage(strings[28]));
		finishButton.setText(MessageManager.getMessage(strings[42]));
		actionButton.setText(MessageManager.getMessage(strings[22]));
		cancelButton.setText(MessageManager.getMessage(strings[24]));

		includeDataBox.setText(MessageManager.getMessage(strings[11]));
		checkSignatureBox.setText(MessageManager.getMessage(strings[35]));

		viewSignerButton.setText(MessageManager.getMessage(strings[49]));
		viewRecipientButton.setText(MessageManager.getMessage(strings[14]));
		encryptButton.setText(MessageManager.getMessage(strings[17]));
	}

    private void initComponents() {

        operationGroup = new javax.swing.ButtonGroup();
        headerPanel = new javax.swing.JPanel();
        logoLabel = new javax.swing.JLabel();
        mainPanel = new javax.swing.JPanel();
        operationTypePanel = new javax.swing.JPanel();
        signRadio = new javax.swing.JRadioButton();
        verifyRadio = new javax.swing.JRadioButton();
        encryptRadio = new javax.swing.JRadioButton();
        detailPanel = new javax.swing.JPanel();
        browseButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();
        operationPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        messageTab = new javax.swing.JPanel();
        finishButton = new javax.swing.JButton();
        backButton = new javax.swing.JButton();
        messagePanel = new javax.swing.JPanel();
        messageScroll = new javax.swing.JScrollPane();
        messageLabel = new javax.swing.JLabel();
        progressPanel = new javax.swing.JPanel();
        progressLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        summaryTab = new javax.swing.JPanel();
        summaryScroll = new javax.swing.JScrollPane();
        summaryLabel = new javax.swing.JLabel();
        actionButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        errorTab = new javax.swing.JPanel();
        errorLabel = new javax.swing.JLabel();
        optionsPanel = new javax.swing.JPanel();
        includeDataBox = new javax.swing.JCheckBox();
        checkSignatureBox = new javax.swing.JCheckBox();
        statusPanel = new javax.swing.JPanel();
        statusInnerPanel = new javax.swing.JPanel();
        statusTitleLabel = new javax.swing.JLabel();
        fileNameLabel = new javax.swing.JLabel();
        detailContainer = new javax.swing.JPanel();
        statusLabel = new javax.swing.JLabel();
        resultPanel = new javax.swing.JPanel();
        signerPanel = new javax.swing.JPanel();
        signerIconLabel = new javax.swing.JLabel();
        viewSignerButton = new javax.swing.JButton();
        signerScroll = new javax.swing.JScrollPane();
        signerLabel = new javax.swing.JLabel();
        recipientPanel = new javax.swing.JPanel();
        recipientIconLabel = new javax.swing.JLabel();
        viewRecipientButton = new javax.swing.JButton();
        recipientScroll = new javax.swing.JScrollPane();
        recipientLabel = new javax.swing.JLabel();
        encryptPanel = new javax.swing.JPanel();
        encryptButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        headerPanel.setBackground(new java.awt.Color(255, 255, 255));

        logoLabel.setBackground(new java.awt.Color(255, 255, 255));
        logoLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        logoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(strings[36]))); // NOI18N

        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanelLayout.setVerticalGroup(
            headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addComponent(logoLabel, GroupLayout.DEFAULT_SIZE, 863, Short.MAX_VALUE)
                .addGap(0))
        );
        headerPanelLayout.setHorizontalGroup(
            headerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(logoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        headerPanel.setLayout(headerPanelLayout);

        operationTypePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(strings[51])); // NOI18N
        operationTypePanel.setPreferredSize(new java.awt.Dimension(435, 173));

        operationGroup.add(signRadio);
        signRadio.setSelected(true);
        signRadio.setText(strings[21]);
        signRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        signRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        signRadio.addActionListener(new SignRadioListener(this));

        operationGroup.add(verifyRadio);
        verifyRadio.setText(strings[31]);
        verifyRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        verifyRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        verifyRadio.addActionListener(new VerifyRadioListener(this));

        operationGroup.add(encryptRadio);
        encryptRadio.setText(strings[45]);
        encryptRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        encryptRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        encryptRadio.addActionListener(new EncryptRadioListener(this));

        detailPanel.setLayout(new java.awt.GridLayout(1, 1));

        browseButton.setText(strings[29]);
        browseButton.setMaximumSize(new java.awt.Dimension(121, 23));
        browseButton.setMinimumSize(new java.awt.Dimension(121, 23));
        browseButton.setPreferredSize(new java.awt.Dimension(121, 23));
        browseButton.addActionListener(new BrowseButtonListener(this));

        clearButton.setText(strings[39]);
        clearButton.addActionListener(new ClearButtonListener(this));

        org.jdesktop.layout.GroupLayout operationTypePanelLayout = new org.jdesktop.layout.GroupLayout(operationTypePanel);
        operationTypePanel.setLayout(operationTypePanelLayout);
        operationTypePanelLayout.setHorizontalGroup(
            operationTypePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(operationTypePanelLayout.createSequentialGroup()
                .add(operationTypePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(operationTypePanelLayout.createSequentialGroup()
                        .add(signRadio)
                        .add(22, 22, 22)
                        .add(verifyRadio)
                        .add(16, 16, 16)
                        .add(encryptRadio)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(browseButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(16, 16, 16)
                        .add(clearButton))
                    .add(detailPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        operationTypePanelLayout.setVerticalGroup(
            operationTypePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(operationTypePanelLayout.createSequentialGroup()
                .add(operationTypePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(signRadio)
                    .add(verifyRadio)
                    .add(encryptRadio)
                    .add(clearButton)
                    .add(browseButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(detailPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
                .addContainerGap())
        );

        operationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(strings[23])); // NOI18N

        tabbedPane.setTabPlacement(javax.swing.JTabbedPane.LEFT);
        tabbedPane.setEnabled(false);

        finishButton.setText(strings[15]);
        finishButton.setMaximumSize(new java.awt.Dimension(90, 23));
        finishButton.setMinimumSize(new java.awt.Dimension(90, 23));
        finishButton.setPreferredSize(new java.awt.Dimension(90, 23));
        finishButton.addActionListener(new FinishButtonListener(this));

        backButton.setText(strings[0]);
        backButton.setEnabled(false);
        backButton.setMaximumSize(new java.awt.Dimension(90, 23));
        backButton.setMinimumSize(new java.awt.Dimension(90, 23));
        backButton.setPreferredSize(new java.awt.Dimension(90, 23));
        backButton.addActionListener(new BackButtonListener(this));

        messagePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        messageScroll.setBackground(new java.awt.Color(255, 255, 255));
        messageScroll.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        messageScroll.setForeground(new java.awt.Color(204, 204, 204));

        messageLabel.setBackground(new java.awt.Color(255, 255, 255));
        messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        messageLabel.setText(strings[40]);
        messageLabel.setOpaque(true);
        messageScroll.setViewportView(messageLabel);

        org.jdesktop.layout.GroupLayout messagePanelLayout = new org.jdesktop.layout.GroupLayout(messagePanel);
        messagePanel.setLayout(messagePanelLayout);
        messagePanelLayout.setHorizontalGroup(
            messagePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, messageScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE)
        );
        messagePanelLayout.setVerticalGroup(
            messagePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(messageScroll)
        );

        org.jdesktop.layout.GroupLayout messageTabLayout = new org.jdesktop.layout.GroupLayout(messageTab);
        messageTab.setLayout(messageTabLayout);
        messageTabLayout.setHorizontalGroup(
            messageTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, messageTabLayout.createSequentialGroup()
                .add(messagePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(40, 40, 40)
                .add(messageTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(backButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(finishButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        messageTabLayout.setVerticalGroup(
            messageTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, messageTabLayout.createSequentialGroup()
                .addContainerGap()
                .add(messageTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, messagePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(messageTabLayout.createSequentialGroup()
                        .add(backButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                        .add(finishButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        tabbedPane.addTab("", messageTab);

        progressLabel.setForeground(new java.awt.Color(0, 0, 102));
        progressLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        progressLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        progressBar.setIndeterminate(true);

        org.jdesktop.layout.GroupLayout progressPanelLayout = new org.jdesktop.layout.GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout.setHorizontalGroup(
            progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(progressPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(progressLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)
                    .add(progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE))
                .addContainerGap())
        );
        progressPanelLayout.setVerticalGroup(
            progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
                .add(30, 30, 30)
                .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(23, 23, 23)
                .add(progressLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(88, 88, 88))
        );

        tabbedPane.addTab("", progressPanel);

        summaryScroll.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        summaryLabel.setBackground(new java.awt.Color(255, 255, 255));
        summaryLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        summaryLabel.setText(strings[41]);
        summaryLabel.setOpaque(true);
        summaryScroll.setViewportView(summaryLabel);

        actionButton.setText(strings[13]);
        actionButton.setMaximumSize(new java.awt.Dimension(90, 23));
        actionButton.setMinimumSize(new java.awt.Dimension(90, 23));
        actionButton.setPreferredSize(new java.awt.Dimension(90, 23));
        actionButton.addActionListener(new ActionButtonListener(this));

        cancelButton.setText(strings[44]);
        cancelButton.setMaximumSize(new java.awt.Dimension(90, 23));
        cancelButton.setMinimumSize(new java.awt.Dimension(90, 23));
        cancelButton.setPreferredSize(new java.awt.Dimension(90, 23));
        cancelButton.addActionListener(new CancelButtonListener(this));

        org.jdesktop.layout.GroupLayout summaryTabLayout = new org.jdesktop.layout.GroupLayout(summaryTab);
        summaryTab.setLayout(summaryTabLayout);
        summaryTabLayout.setHorizontalGroup(
            summaryTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, summaryTabLayout.createSequentialGroup()
                .add(summaryScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
                .add(51, 51, 51)
                .add(summaryTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(actionButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cancelButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        summaryTabLayout.setVerticalGroup(
            summaryTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(summaryTabLayout.createSequentialGroup()
                .addContainerGap()
                .add(summaryTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, summaryScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                    .add(summaryTabLayout.createSequentialGroup()
                        .add(cancelButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                        .add(actionButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        tabbedPane.addTab("", summaryTab);

        errorLabel.setBackground(new java.awt.Color(255, 255, 255));
        errorLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        errorLabel.setText(strings[32]);

        org.jdesktop.layout.GroupLayout errorTabLayout = new org.jdesktop.layout.GroupLayout(errorTab);
        errorTab.setLayout(errorTabLayout);
        errorTabLayout.setHorizontalGroup(
            errorTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(errorLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE)
        );
        errorTabLayout.setVerticalGroup(
            errorTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(errorLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
        );

        tabbedPane.addTab("", errorTab);

        includeDataBox.setSelected(true);
        includeDataBox.setText(strings[18]);
        includeDataBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        includeDataBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        checkSignatureBox.setSelected(true);
        checkSignatureBox.setText(strings[38]);
        checkSignatureBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkSignatureBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout optionsPanelLayout = new org.jdesktop.layout.GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, optionsPanelLayout.createSequentialGroup()
                .add(includeDataBox)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(checkSignatureBox)
                .addContainerGap())
        );
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(optionsPanelLayout.createSequentialGroup()
                .add(optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(checkSignatureBox)
                    .add(includeDataBox))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        statusPanel.setLayout(new java.awt.GridLayout(1, 0));

        statusTitleLabel.setText(" ");

        fileNameLabel.setText(" ");

        org.jdesktop.layout.GroupLayout statusInnerPanelLayout = new org.jdesktop.layout.GroupLayout(statusInnerPanel);
        statusInnerPanel.setLayout(statusInnerPanelLayout);
        statusInnerPanelLayout.setHorizontalGroup(
            statusInnerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(statusInnerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(statusInnerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(fileNameLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 459, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(statusTitleLabel))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        statusInnerPanelLayout.setVerticalGroup(
            statusInnerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(statusInnerPanelLayout.createSequentialGroup()
                .add(statusTitleLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(fileNameLabel)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        statusPanel.add(statusInnerPanel);

        statusLabel.setText(" ");

        org.jdesktop.layout.GroupLayout detailContainerLayout = new org.jdesktop.layout.GroupLayout(detailContainer);
        detailContainer.setLayout(detailContainerLayout);
        detailContainerLayout.setHorizontalGroup(
            detailContainerLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(detailContainerLayout.createSequentialGroup()
                .add(77, 77, 77)
                .add(statusLabel)
                .addContainerGap(347, Short.MAX_VALUE))
        );
        detailContainerLayout.setVerticalGroup(
            detailContainerLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(detailContainerLayout.createSequentialGroup()
                .add(statusLabel)
                .addContainerGap(28, Short.MAX_VALUE))
        );

        statusPanel.add(detailContainer);

        org.jdesktop.layout.GroupLayout operationPanelLayout = new org.jdesktop.layout.GroupLayout(operationPanel);
        operationPanel.setLayout(operationPanelLayout);
        operationPanelLayout.setHorizontalGroup(
            operationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(operationPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(optionsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(statusPanel, 0, 0, Short.MAX_VALUE)
            .add(tabbedPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        operationPanelLayout.setVerticalGroup(
            operationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(operationPanelLayout.createSequentialGroup()
                .add(statusPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 42, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(tabbedPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 119, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(optionsPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        resultPanel.setLayout(new java.awt.GridLayout(1, 2));

        signerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, strings[33], javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 51, 51)));

        signerIconLabel.setText(strings[47]); // NOI18N
        signerIconLabel.addMouseListener(new SignerIconListener(this));

        viewSignerButton.setText(strings[26]);
        viewSignerButton.addActionListener(new ViewSignerListener(this));

        signerLabel.setText(strings[8]);
        signerLabel.setAutoscrolls(true);
        signerScroll.setViewportView(signerLabel);

        org.jdesktop.layout.GroupLayout signerPanelLayout = new org.jdesktop.layout.GroupLayout(signerPanel);
        signerPanel.setLayout(signerPanelLayout);
        signerPanelLayout.setHorizontalGroup(
            signerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, signerPanelLayout.createSequentialGroup()
                .add(signerScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                .add(20, 20, 20)
                .add(signerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(signerIconLabel)
                    .add(viewSignerButton)))
        );
        signerPanelLayout.setVerticalGroup(
            signerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, signerPanelLayout.createSequentialGroup()
                .add(viewSignerButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 22, Short.MAX_VALUE)
                .add(signerIconLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(signerScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        resultPanel.add(signerPanel);

        recipientPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(strings[48]));

        recipientIconLabel.setText(strings[8]);
        recipientIconLabel.addMouseListener(new RecipientIconListener(this));

        viewRecipientButton.setText(strings[9]);
        viewRecipientButton.addActionListener(new ViewRecipientListener(this));

        recipientLabel.setText(strings[8]);
        recipientLabel.setAutoscrolls(true);
        recipientScroll.setViewportView(recipientLabel);

        org.jdesktop.layout.GroupLayout recipientPanelLayout = new org.jdesktop.layout.GroupLayout(recipientPanel);
        recipientPanel.setLayout(recipientPanelLayout);
        recipientPanelLayout.setHorizontalGroup(
            recipientPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, recipientPanelLayout.createSequentialGroup()
                .add(recipientScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                .add(20, 20, 20)
                .add(recipientPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(recipientIconLabel)
                    .add(viewRecipientButton)))
        );
        recipientPanelLayout.setVerticalGroup(
            recipientPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, recipientPanelLayout.createSequentialGroup()
                .add(viewRecipientButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 25, Short.MAX_VALUE)
                .add(recipientIconLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 31, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(recipientScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
        );

        resultPanel.add(recipientPanel);

        encryptPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(strings[20]));
        encryptPanel.setEnabled(false);

        encryptButton.setText(strings[30]);
        encryptButton.addActionListener(new EncryptButtonListener(this));
        encryptPanel.add(encryptButton);

        resultPanel.add(encryptPanel);

        org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, operationTypePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, resultPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(operationPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                .add(operationTypePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(operationPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 224, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(resultPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 102, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(headerPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(headerPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(mainPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(11, 11, 11))
        );

        pack();
    }

	@Override
	void onComponentEvent(ComponentEvent componentEvent) {
        BaseDialog[] provider = CryptoBaseDialog.getProviders();
        int current = getWidth();
        int minimum = minWidth;
        if(provider == null){
	        if(current < minWidth){
		        setSize(minWidth, getHeight());
	        }
	        current = getHeight();
	        minimum = minHeight;
	  	}
    	if(current < minimum){
        	setSize(getWidth(), minHeight);
    	}
    	fitSummaryText();
	}

	private void onRestart(java.awt.event.ActionEvent evt) {

	    controller.selectKey();

	    BaseDialog[] providers = CryptoBaseDialog.getProviders();
	    if(providers == null){
		    if(firstKeyInfo != null){
	
		    	resultPanel.remove(encryptPanel);
		    	resultPanel.add(signerPanel);		    	
	
		    }
		    updateSignerView();
	    }
	    updateRecipientView();

	}

	private void onSaveResult(java.awt.event.ActionEvent evt) {

	    controller.chooseSecondCertificate();
	    updateRecipientView();

	}

	private void onLoadFile(java.awt.event.ActionEvent evt) {

	    controller.chooseFirstCertificate();
	    updateSignerView();

	}

    private void onEncryptSelected(java.awt.event.ActionEvent evt) {

	    controller.selectMode(inputName, outputName, 0);

	}

    private void onSignSelected(java.awt.event.ActionEvent evt) {

	    controller.selectMode(inputName, outputName, 2);

	}

    private void onVerifySelected(java.awt.event.ActionEvent evt) {

	    controller.selectMode(inputName, outputName, 1);

	}

    private void onShowDetails(java.awt.event.ActionEvent evt) {

	    controller.showDetails();
	    
	}

    private void onSignerClicked(java.awt.event.MouseEvent evt) {

	    controller.showIssuerDetails();
	    
	}

    private void onRecipientClicked(java.awt.event.MouseEvent evt) {

	    controller.showSignerDetails();
	    
	}

    private void onCopy(java.awt.event.ActionEvent evt) {

	    controller.performFinish();
	    
	}

    private void onOpenFile(java.awt.event.ActionEvent evt) {

	    controller.cancel();
	    
	}

    private void onSaveFile(java.awt.event.ActionEvent evt) {

	    controller.performSubmit();
	    
	}

    private void onNextPage(java.awt.event.ActionEvent evt) {

    	scheduleUpdate();
	    
	}

    private void onPreviousPage(java.awt.event.ActionEvent evt) {

    	openFile();
	    
	}
    
	@Override
	public void setButtonsEnabled(final boolean enabled){
		BaseDialog[] methods = CryptoBaseDialog.getProviders();
		JButton button = cancelButton;
		boolean shown = enabled;
    	if(methods == null){
    		button.setEnabled(enabled);
    		if(enabled){
				return;
    		}
    		shown = false;
    	}
    	button.setVisible(shown);
	}

	@Override
	public void showMessage(final String title){
		actionButton.setText(title);
	}

	@Override
	public void setOkEnabled(final boolean enabled){
		finishButton.setEnabled(enabled);
	}

	@Override
	public void setCancelEnabled(boolean enabled){
	}

	@Override
	public void setNextEnabled(boolean enabled){
		backButton.setEnabled(enabled);
	}

	@Override
	public void showError(String title){
		backButton.setText(title);
	}

	@Override
	public boolean isReady(){
		return includeDataBox.isSelected();
	}

	@Override
	public boolean isDataValid() {
		return checkSignatureBox.isSelected();
	}

	@Override
	public void showProgress(String message, int alignment){
		messageLabel.setHorizontalAlignment(alignment);
		messageLabel.setText(message);
	}

	@Override
	public void setHeader(String title){
	}

	@Override
	public void setStatus(String message){
    	summaryLabel.setText(message);
	}

	@Override
	public int getProgress(){
		
		BaseDialog[] methods = CryptoBaseDialog.getProviders();
		int selected = verifyRadio.isSelected() ? 1 : 0;

        if(methods == null){
	        if(selected != 0){
	        	return 2;
	        }
	        selected = signRadio.isSelected() ? 1 : 0;
	        if(selected != 0){
	        	return 1;
	        }
	        selected = 0;
        }
        return selected;
	}

	@Override
	public void setMaxProgress(int dialog){
		
    	BaseDialog[] methods = CryptoBaseDialog.getProviders();
    	int expected = 2;
    	if(methods == null){
    		if(dialog == 2){
    			verifyRadio.setSelected(true);
				return;
    		}
    		expected = 1;
    	}
    	if(dialog == expected){
    		signRadio.setSelected(true);
    		if(methods == null){
    			return;
    		}
    	}
    	encryptRadio.setSelected(true);
	}
	
	@Override
	public void setTreeVisible(boolean visible){
	    signRadio.setEnabled(visible);
	}

	@Override
	public void setBackEnabled(boolean enabled){
		
		BaseDialog[] methods = CryptoBaseDialog.getProviders();
    	JButton button = viewSignerButton;
    	if(methods == null){
    		if(button != null){
    		    viewSignerButton.setEnabled(enabled);
    		}
    		button = viewRecipientButton;
    	}
    	if(methods == null){
    		if(button == null){
    			return;
    		}
    		button = viewRecipientButton;
    	}
    	button.setEnabled(enabled);
	}

    @Override
    public void showDialog(boolean valid, boolean ready, String title, String text){
    		treeRenderer = new OperationPanel(OperationType.SIGN, valid, false, false);
    		statusTitleLabel.setText(MessageManager.getMessage(strings[46]) + " " + (++paddingLeft) + "" + gapX);
    		statusTitleLabel.repaint();
    		Font font = fileNameLabel.getFont().deriveFont(Font.BOLD);
    		fileName = text;
    		fileNameLabel.setFont(font);
    		fileNameLabel.setToolTipText(fileName);
    		fileNameLabel.setText(fileName);
    		fileNameLabel.repaint();
    		fitSummaryText();
    		

    }
    
    @Override
    public void showDialogDetailed(boolean valid, boolean ready, String programLogo,
    		boolean verifyData, boolean list, String text){
    		treeRenderer = 
			new OperationPanel(OperationType.VERIFY, valid, verifyData, list);
    		statusTitleLabel.setText(MessageManager.getMessage(strings[3]) + " " + (++paddingBottom) + "" + gapY);
    		statusTitleLabel.repaint();
    		fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
    		fileName = text;
    		fileNameLabel.setToolTipText(fileName);
    		fileNameLabel.setText(fileName);
    		fileNameLabel.repaint();
    		fitSummaryText();

    }

    @Override
    public void showConfirm(boolean valid, String title, String text){
    		treeRenderer = new OperationPanel(OperationPanel.secondIndex);
    		statusTitleLabel.setText(MessageManager.getMessage(strings[10]) + " " + (++paddingTop) + "" + paddingRight);
    		statusTitleLabel.repaint();
    		fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
    		fileName = text;
    		fileNameLabel.setToolTipText(fileName);
    		fileNameLabel.setText(fileName);
    		fileNameLabel.repaint();
    		fitSummaryText();

    }

    @Override
    public void showList(String title, List<String> list, String text){
    		treeRenderer = new OperationPanel(OperationType.ENCRYPT, false, false, false);
    		String dialog = strings[52];
			statusTitleLabel.setText(dialog);
			statusTitleLabel.repaint();
			fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
			fileName = text;
			fileNameLabel.setToolTipText(fileName);
			fileNameLabel.setText(fileName);
			fileNameLabel.repaint();
			fitSummaryText();
    }

    @Override
    public void showListOther(String title, List<String> list, String text){
			treeRenderer = 
			new OperationPanel(OperationType.DECRYPT, false, false, false);
			statusTitleLabel.setText(strings[4]);
			statusTitleLabel.repaint();
			fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
			fileName = text;
			fileNameLabel.setToolTipText(fileName);
			fileNameLabel.setText(fileName);
			fileNameLabel.repaint();
			fitSummaryText();
    }

	public void setStatusText(String text) {
		progressLabel.setText(text);
	}

	@Override
	public void updateTree() {
	    setNextEnabled(false);
	    setOkEnabled(false);
	    setTreeVisible(true);
	    showProgress("", JLabel.CENTER);
	    setHeader("");
	}

	@Override
	public void refreshTree() {
	    tree.updateUI();
	}

	@Override
	public void selectPath(TreePath path, Object newForeground) {

		BaseDialog[] methods = CryptoBaseDialog.getProviders();

		if(methods == null){
		    if (newForeground != null){
				detailPanel.removeAll();
				detailPanel.updateUI();
		    }
	        tree.scrollPathToVisible(path);
	    }
		if(newForeground != null){
			darkenBackground((JLabel) newForeground);
		}
	    tree.repaint();
	    if(methods == null){
		    if(treeRenderer == null){
		    	return;
		    }
	    }
	    
		ModeButton button = treeRenderer.getButtons()[0];
		detailContainer.removeAll();
		detailContainer.setLayout(new GridLayout(1, 1));
		detailContainer.add(button);
		detailContainer.repaint();
		
	}

	@Override
	public void setContentPanel(JPanel panel){
	    detailPanel.removeAll();
    	BaseDialog[] methods = CryptoBaseDialog.getProviders();
	    if(methods == null){
	    	if(panel == null){
	    		return;
	    	}
	    	detailPanel.add(panel);
		    panel = detailPanel;
	    }
	    panel.updateUI();
	}

	@Override
	public void showProgressDone(){
    	BaseDialog[] methods = CryptoBaseDialog.getProviders();
	    if(methods == null){
	    	if(treeRenderer == null){
	    		return;
	    	}
	    }
	    treeRenderer.getButtons()[0].getIconLabel().setIcon(null);
	}

	@Override
	public void hideProgress(){
	    
	    BaseDialog[] methods = CryptoBaseDialog.getProviders();
	    if(methods == null){
	    	if(treeRenderer == null){
	    		return;
	    	}
	    }
	    setBoldFont(treeRenderer.getButtons()[0].getTextLabel());
	    
	}

	@Override
	public void clearTree(){
	    
	    BaseDialog[] methods = CryptoBaseDialog.getProviders();
	    if(methods == null){
	    	if(treeRenderer == null){
	    		return;
	    	}
	    }
	    
		setPlainFont(treeRenderer.getButtons()[0].getTextLabel());
	    
	}

	@Override
	public void setNodes(final TreeNode[] nodes) {
    	
		SwingUtilities.invokeLater(new TreePathExpander(this, nodes));
    	
	}

	@Override
	public void refreshView() {
		
		tabbedPane.setUI(new ExtBasicTabbedPaneUI());
		
	    encryptPanel.setVisible(false);
	    resultPanel.remove(encryptPanel);
	    
    	BaseDialog[] methods = CryptoBaseDialog.getProviders();
    	

		updateSignerView();
		updateRecipientView();

		if(methods == null){
			if(!saveEnabled){
			    resultPanel.setVisible(false);
			    setNextEnabled(false);
			    setStatus("");
			    return;
		    }
		}
		if(!(hasFirstQualifiedKey() && hasSecondQualifiedKey())){
		    resultPanel.remove(signerPanel);
		    resultPanel.remove(recipientPanel);
		    resultPanel.add(encryptPanel);
		    encryptPanel.setVisible(true);
		    setNextEnabled(false);
		    setStatus("");
		    return;
		}
		if(hasFirstQualifiedKey()){
		    resultPanel.add(signerPanel);
		}
		if(hasSecondQualifiedKey()){
		    resultPanel.add(recipientPanel);
		}
		setNextEnabled(true);
		setStatus("");
		
	}

	@Override
	public void clearView() {
		tabbedPane.setSelectedIndex(2);
	}

	@Override
	public void resetView() {
		tabbedPane.setSelectedIndex(0);
	}

	@Override
	public void onFinish() {
	    treeRenderer.getButtons()[0].getIconLabel().setIcon(
	    		new javax.swing.ImageIcon(ImageResources.readStream(strings[12])));
	    tabbedPane.setSelectedIndex(1);
		
	}

	@Override
	public void showStep(final int step) {
    	
    	BaseDialog[] methods = CryptoBaseDialog.getProviders();
    	int type = toKeyIndex(step);
        if(methods == null){
        	if(type == -1){
        		return;
        	}
     	    SwingUtilities.invokeLater(new SignatureStatusUpdater(this, type));
        }
        
	}
    
	@Override
	public void hideStep(final int step) {
	    BaseDialog[] methods = CryptoBaseDialog.getProviders();
    	int type = toKeyIndex(step);
        if(methods == null){
        	if(type == -1){
        		return;
        	}
            SwingUtilities.invokeLater(new SignatureResetUpdater(this, type));
        }
	}

	private void setPlainFont(JLabel label) {
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		label.setText(label.getText());
		label.revalidate();
	}

	private void setBoldFont(JLabel label) {
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setText(label.getText());
		label.revalidate();
	}

	private void darkenBackground(JLabel label) {
		int step = 55;
		BaseDialog[] methods = CryptoBaseDialog.getProviders();
		int red = label.getBackground().getRed() - step;
		int green = red;
		if(methods == null){
			if(red < 0){
				red = 0;
			}
			green = label.getBackground().getGreen() - step;
		}
		int blue = green;
		if(methods == null){
			if(green < 0){
				green = 0;
			}
			blue = label.getBackground().getBlue() - step;
		}
		if(methods == null){
			if(blue < 0){
				blue = 0;
			}
		}
		label.setBackground(new Color(red, green, blue));
	}

	private void updateSignerView() {
		BaseDialog[] methods = CryptoBaseDialog.getProviders();
		if(methods == null){
			if(firstKeyInfo != null){
				signerLabel.setText(CertificateDisplay.getCertificateDescription(firstKeyInfo));
				Icon icon = CertificateDisplay.getCertificateIcon(firstKeyInfo.getCertificateType());
				if(icon != null){
					signerIconLabel.setText("");
					signerIconLabel.setIcon(icon);
				}
				signerPanel.setVisible(true);
				return;
			}
		}
		signerPanel.setVisible(false);
	}

	private void updateRecipientView() {
		BaseDialog[] methods = CryptoBaseDialog.getProviders();
		if(methods == null){
			if(secondKeyInfo != null){
				resultPanel.add(recipientPanel);
				recipientLabel.setText(CertificateDisplay.getCertificateDescription(secondKeyInfo));
				Icon icon = CertificateDisplay.getCertificateIcon(secondKeyInfo.getCertificateType());
				if(icon != null){
					recipientIconLabel.setText("");
					recipientIconLabel.setIcon(icon);
				}
				recipientPanel.setVisible(true);
				return;
			}
			recipientPanel.setVisible(false);
		}
		resultPanel.remove(recipientPanel);
	}

	private void fitSummaryText() {
		String text = fileName + strings[1];
		Font font = fileNameLabel.getFont();
		FontMetrics fontMetrics = fileNameLabel.getFontMetrics(font);
		List parts = new ArrayList<String>(Arrays.asList(StringUtil.toTokenArray(text, "")));
		int size = parts.size();
		int cut = 2;
		int textWidth = fontMetrics.stringWidth(text);
		// replace parts from the end until the text fits into the label's parent
		while(size > 2 && textWidth > fileNameLabel.getParent().getWidth()){
			parts.set(size - cut, strings[43]);
			StringBuilder builder = new StringBuilder();
			for(int i = 0; i < size; i++){
				builder.append((String) parts.get(i));
				if(i < size - 1){
					builder.append("");
				}
			}
			cut++;
			text = builder.toString();
			textWidth = fontMetrics.stringWidth(text);
			if(cut > size){
				break;
			}
		}
		fileNameLabel.setText(text);
	}

	@Override
	public void showContent(){
	}

	@Override
	public void setDetailed(boolean detailed) {
		resultPanel.setVisible(detailed);
	}
	
	@Override
	public void setVisible(boolean visible) {

		BaseDialog[] methods = CryptoBaseDialog.getProviders();
		Container container = this;
		if(methods == null){
		    super.setVisible(visible);
		    if(visible)
		    	return;
		    container = getParent();
		    if(container == null)
		    	return;
		}
		((Frame) container).dispose();
	}

	@Override
	public void setActive(boolean enabled) {
		setNextEnabled(enabled);
	}

	static void handleVerifySelected(OperationDialog dialog, ActionEvent event) {
		dialog.onVerifySelected(event);
	}

	static void handleSignSelected(OperationDialog dialog, ActionEvent event) {
		dialog.onSignSelected(event);
	}

	static void handleEncryptSelected(OperationDialog dialog, ActionEvent event) {
		dialog.onEncryptSelected(event);
	}

	static void handleNextPage(OperationDialog dialog, ActionEvent event) {
		dialog.onNextPage(event);
	}

	static void handlePreviousPage(OperationDialog dialog, ActionEvent event) {
		dialog.onPreviousPage(event);
	}

	static void handleSaveFile(OperationDialog dialog, ActionEvent event) {
		dialog.onSaveFile(event);
	}

	static void handleOpenFile(OperationDialog dialog, ActionEvent event) {
		dialog.onOpenFile(event);
	}

	static void handleCopy(OperationDialog dialog, ActionEvent event) {
		dialog.onCopy(event);
	}

	static void handleShowDetails(OperationDialog dialog, ActionEvent event) {
		dialog.onShowDetails(event);
	}

	static void handleRecipientClicked(OperationDialog dialog, MouseEvent event) {
		dialog.onRecipientClicked(event);
	}

	static void handleLoadFile(OperationDialog dialog, ActionEvent event) {
		dialog.onLoadFile(event);
	}

	static void handleSignerClicked(OperationDialog dialog, MouseEvent event) {
		dialog.onSignerClicked(event);
	}

	static void handleSaveResult(OperationDialog dialog, ActionEvent event) {
		dialog.onSaveResult(event);
	}

	static void handleRestart(OperationDialog dialog, ActionEvent event) {
		dialog.onRestart(event);
	}

	static JPanel getDetailContainer(OperationDialog dialog) {
		return dialog.detailContainer;
	}

	// The listeners the window registers: each hands its event on to the window's entry point.

	private static class SignRadioListener implements ActionListener {
		private final OperationDialog owner;

		SignRadioListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			OperationDialog.handleVerifySelected(owner, evt);
		}
	}

	private static class VerifyRadioListener implements ActionListener {
		private final OperationDialog owner;

		VerifyRadioListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			OperationDialog.handleSignSelected(owner, evt);
		}
	}

	private static class EncryptRadioListener implements ActionListener {
		private final OperationDialog owner;

		EncryptRadioListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			OperationDialog.handleEncryptSelected(owner, evt);
		}
	}

	private static class BrowseButtonListener implements ActionListener {
		private final OperationDialog owner;

		BrowseButtonListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			OperationDialog.handleNextPage(owner, evt);
		}
	}

	private static class ClearButtonListener implements ActionListener {
		private final OperationDialog owner;

		ClearButtonListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			OperationDialog.handlePreviousPage(owner, evt);
		}
	}

	private static class FinishButtonListener implements ActionListener {
		private final OperationDialog owner;

		FinishButtonListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			OperationDialog.handleCopy(owner, evt);
		}
	}

	private static class BackButtonListener implements ActionListener {
		private final OperationDialog owner;

		BackButtonListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			OperationDialog.handleSaveFile(owner, evt);
		}
	}

	private static class ActionButtonListener implements ActionListener {
		private final OperationDialog owner;

		ActionButtonListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			OperationDialog.handleShowDetails(owner, evt);
		}
	}

	private static class CancelButtonListener implements ActionListener {
		private final OperationDialog owner;

		CancelButtonListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			OperationDialog.handleOpenFile(owner, evt);
		}
	}

	private static class SignerIconListener extends MouseAdapter {
		private final OperationDialog owner;

		SignerIconListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			OperationDialog.handleSignerClicked(owner, evt);
		}
	}

	private static class ViewSignerListener implements ActionListener {
		private final OperationDialog owner;

		ViewSignerListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			OperationDialog.handleLoadFile(owner, evt);
		}
	}

	private static class RecipientIconListener extends MouseAdapter {
		private final OperationDialog owner;

		RecipientIconListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			OperationDialog.handleRecipientClicked(owner, evt);
		}
	}

	private static class ViewRecipientListener implements ActionListener {
		private final OperationDialog owner;

		ViewRecipientListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			OperationDialog.handleSaveResult(owner, evt);
		}
	}

	private static class EncryptButtonListener implements ActionListener {
		private final OperationDialog owner;

		EncryptButtonListener(OperationDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			OperationDialog.handleRestart(owner, evt);
		}
	}
}

/*
 * Runs a modal Swing dialog. The user picks one of three modes with radio buttons and follows a
 * process through a tab strip on the left with message, progress, result and verify pages, while
 * the primary and secondary certificates are shown beneath it. The constructor builds the layout,
 * replaces placeholder texts with localized ones, binds F1, and sizes and centres the window. User
 * events reach private handlers through package-level static dispatch methods; these handlers
 * mostly call static CryptoController methods, and some then refresh the certificate and key
 * panels. Results, progress and step changes come back through the overridden callbacks, and some
 * of them defer work with SwingUtilities.invokeLater. Every visible string and resource path is an
 * index into labelTexts, which the static initializer fills along with the size limits.
 */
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
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.operation.CertificateView;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialog.BaseDialog;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * Fields such as primaryCert, secondaryCert, tree, messageIds, primary and the
 * extraA/extraB/extraC counters are not declared here, so they are inherited from the
 * KeyCertDialog hierarchy. This class only reads them or replaces them.
 */
public class CryptoDialog extends KeyCertDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These three widgets form the certificate panel. The icon label gets a hand cursor in the
	 * constructor and a LabelMouseListener in initComponents. The description text sits in
	 * certificateLabel inside certificateScroll, and updateCertificateView rewrites both labels.
	 */
	private JLabel certificateIconLabel;
	private JLabel certificateLabel;
	private JButton certificateButton;
	
	/**
	 * These are the key-panel counterparts of the certificate widgets above, rewritten by
	 * updateKeyView from secondaryCert rather than primaryCert.
	 */
	private JLabel keyIconLabel;
	private JLabel keyLabel;
	private JButton keyButton;
	
	/**
	 * Holds the tall side image on the white contentPanel. The image path is labelTexts[26].
	 */
	private JLabel iconLabel;
	
	private JScrollPane certificateScroll;
	private JPanel certificatePanel;
	private JPanel checkPanel;
	private JPanel contentPanel;
	/**
	 * decryptRadio and encryptRadio share modeGroup with signRadio, which is declared near the end
	 * of the class. getCurrentIndex and selectIndex translate between these three buttons and an
	 * int.
	 */
	private JRadioButton decryptRadio;
	private JRadioButton encryptRadio;
	private JPanel mainPanel;
	private JButton okButton;
	private JButton browseButton;
	private JButton nextButton;
	private JLabel titleLabel;
	private JLabel statusLabel;
	private JLabel messageLabel;
	private JPanel actionPanel;
	private JCheckBox includeSignatureCheck;
	private JCheckBox includeDataCheck;
	/**
	 * operationPanel, processPanel, certificatePanel, keyPanel and optionPanel all get
	 * TitledBorder borders in initComponents. updateTexts casts to TitledBorder and depends on
	 * that.
	 */
	private JPanel operationPanel;
	private JPanel processPanel;
	/**
	 * Holds four pages added with empty titles, so code refers to them only by position: 0
	 * message, 1 progress, 2 result, 3 verify. onClose, onAccept and onReset select pages by these
	 * numbers.
	 */
	private JTabbedPane tabbedPane;
	private ButtonGroup modeGroup;
	private JPanel keyPanel;
	private JPanel headerPanel;
	private JLabel spacerLabel;
	private JScrollPane keyScroll;
	private JPanel modePanel;
	private JPanel messagePanel;
	private JScrollPane messageScroll;
	private JButton loadButton;
	private JLabel progressLabel;
	private JPanel progressPanel;
	private JProgressBar progressBar;
	private JScrollPane resultScroll;
	private JLabel resultLabel;
	private JButton choseKeyButton;

	/**
	 * Keeps the full, unshortened text last given to the status line. wrapStatusText always starts
	 * from this field rather than from statusLabel's current text, so a later resize can restore
	 * tokens that an earlier, narrower wrap replaced.
	 */
	private String detailText = "";
	
	private JPanel messageTabPanel;
	private JPanel resultTabPanel;
	private JPanel verifyTabPanel;
	private JPanel viewPanel;
	private JPanel titleRowPanel;
	private JLabel verifyLabel;
	private JButton backButton;
	
	/**
	 * Holds 53 entries filled once by the static initializer. Some entries are message keys passed
	 * to MessageManager.getMessage, some are shown directly, and some are resource paths (indices
	 * 15 and 26). Any new index must stay below 53.
	 */
	private static final String[] labelTexts;

	/**
	 * The order matters here. initComponents must create every widget before updateTexts
	 * dereferences the panels' borders and buttons. The size limits used below come from the
	 * static initializer, which has already run because class initialization precedes any
	 * constructor.
	 */
	public CryptoDialog(MainFrame owner, Dimension parentSize) {

		super(owner);
		addWindowListener(new AlwaysOnTopWindowListener(this));
		initComponents();

		// modify UI
		updateTexts();
		certificateIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		keyIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// The input map records labelTexts[36] as the action name for F1, but the action map
		// registers ActionWrapper under labelTexts[40]. Swing links the two only through equal
		// keys, so F1 reaches ActionWrapper only when those two entries hold the same string.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), labelTexts[36]);
		getRootPane().getActionMap().put(labelTexts[40], new ActionWrapper(this)); 
		
		// Being modal, a later setVisible(true) blocks its caller until the dialog is hidden.
		setModal(true);
		setResizable(true);

		// The parent's size is used only when both its width and height reach the minimum, for
		// example 1024x768 against the 800x550 limits. A null parentSize or a smaller parent falls
		// back to the screen-based sizing below.
		if (parentSize != null && parentSize.getWidth() >= minWidth && parentSize.getHeight() >= minHeight) {

			setSize(parentSize);
		}
		else {

			int workingWidth = (int)getToolkit().getScreenSize().getWidth();
			// The usable height is the screen height minus 50 pixels. For example, 1080 becomes
			// 1030.
			int workingHeight = (int)getToolkit().getScreenSize().getHeight() - 50;

			// Traced with maxWidth 1400 and maxHeight 1000: on a 1280x800 screen the working size
			// is 1280x750, the width is not above 1400, and the dialog becomes 1280x750. On a
			// 1920x1080 screen the working size is 1920x1030; the width is above 1400 and the
			// height is above 1000, so the dialog becomes 1400x1000.
			if (workingWidth < minWidth || workingHeight < minHeight) {

				setSize(minWidth, minHeight);
			}
			else if (workingWidth <= maxWidth) {

				setSize(workingWidth, workingHeight);
			}
			else if (workingHeight > maxHeight) {

				setSize(maxWidth, maxHeight);
			}
			else {

				setSize(workingWidth, workingHeight);
			}
		}

		// With false this disables loadButton and also hides it, so the result page starts with
		// only okButton.
		setBusy(false);
		Dimension size = getSize();
		// Centres on the whole screen using the final size. For example, 1400x1000 on a 1920x1080
		// screen gives the location (260, 40).
		setLocation((int)(getToolkit().getScreenSize().getWidth() / 2 - size.getSize().getWidth() / 2), (int)(getToolkit().getScreenSize().getHeight() / 2 - size.getSize().getHeight()/ 2));

		if (BaseDialog.getInstances() != null) {

			// When BaseDialog reports instances, the shared guard flags are replaced with a new
			// four-element array, and Java initializes each element to zero.
			KeyCertDialog.setGuardFlags(new int[4]);
		}
	}

	/**
	 * Overwrites the placeholder texts set in initComponents with MessageManager lookups of
	 * labelTexts keys, so it must run after initComponents. Border titles get a space on each side
	 * so the text stands clear of the border line.
	 */
	private void updateTexts() {

		((TitledBorder)operationPanel.getBorder()).setTitle(" " + MessageManager.getMessage(labelTexts[45]) + " ");
		((TitledBorder)processPanel.getBorder()).setTitle(" " + MessageManager.getMessage(labelTexts[24]) + " ");
		((TitledBorder)certificatePanel.getBorder()).setTitle(" " + MessageManager.getMessage(labelTexts[37]) + " ");
		((TitledBorder)keyPanel.getBorder()).setTitle(" " + MessageManager.getMessage(labelTexts[34]) + " ");
		((TitledBorder)optionPanel.getBorder()).setTitle(" " + MessageManager.getMessage(labelTexts[30]) + " ");

		signRadio.setText(MessageManager.getMessage(labelTexts[48]));
		encryptRadio.setText(MessageManager.getMessage(labelTexts[16]));
		decryptRadio.setText(MessageManager.getMessage(labelTexts[6]));
		choseKeyButton.setText(MessageManager.getMessage(labelTexts[22]));
		browseButton.setText(MessageManager.getMessage(labelTexts[39]));
		nextButton.setText(MessageManager.getMessage(labelTexts[4]));
		okButton.setText(MessageManager.getMessage(labelTexts[8]));
		loadButton.setText(MessageManager.getMessage(labelTexts[1]));

		includeDataCheck.setText(MessageManager.getMessage(labelTexts[10]));
		includeSignatureCheck.setText(MessageManager.getMessage(labelTexts[44]));
		certificateButton.setText(MessageManager.getMessage(labelTexts[0]));
		keyButton.setText(MessageManager.getMessage(labelTexts[41]));
		signatureOptionButton.setText(MessageManager.getMessage(labelTexts[43]));
	}

	/**
	 * Creates the whole widget tree. The content pane puts the white image column beside
	 * mainPanel, and mainPanel stacks the operation panel, the process panel and actionPanel. Each
	 * mode radio button, button and icon label gets its own listener object built with this
	 * dialog. pack() at the end computes preferred sizes, and the constructor then overrides the
	 * size.
	 */
	private void initComponents() {

		modeGroup = new ButtonGroup();
		contentPanel = new JPanel();
		iconLabel = new JLabel();
		mainPanel = new JPanel();
		operationPanel = new JPanel();
		signRadio = new JRadioButton();
		encryptRadio = new JRadioButton();
		decryptRadio = new JRadioButton();
		modePanel = new JPanel();
		choseKeyButton = new JButton();
		browseButton = new JButton();
		processPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		messageTabPanel = new JPanel();
		nextButton = new JButton();
		backButton = new JButton();
		messagePanel = new JPanel();
		messageScroll = new JScrollPane();
		messageLabel = new JLabel();
		progressPanel = new JPanel();
		progressLabel = new JLabel();
		progressBar = new JProgressBar();
		resultTabPanel = new JPanel();
		resultScroll = new JScrollPane();
		resultLabel = new JLabel();
		okButton = new JButton();
		loadButton = new JButton();
		verifyTabPanel = new JPanel();
		verifyLabel = new JLabel();
		checkPanel = new JPanel();
		includeDataCheck = new JCheckBox();
		includeSignatureCheck = new JCheckBox();
		headerPanel = new JPanel();
		titleRowPanel = new JPanel();
		titleLabel = new JLabel();
		statusLabel = new JLabel();
		viewPanel = new JPanel();
		spacerLabel = new JLabel();
		actionPanel = new JPanel();
		certificatePanel = new JPanel();
		certificateIconLabel = new JLabel();
		certificateButton = new JButton();
		certificateScroll = new JScrollPane();
		certificateLabel = new JLabel();
		keyPanel = new JPanel();
		keyIconLabel = new JLabel();
		keyButton = new JButton();
		keyScroll = new JScrollPane();
		keyLabel = new JLabel();
		optionPanel = new JPanel();
		signatureOptionButton = new JButton();

		// The window's close button does nothing by itself, so closing has to come from code or a
		// window listener.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		contentPanel.setBackground(new Color(255, 255, 255));
		iconLabel.setBackground(new Color(255, 255, 255));
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Class.getResource resolves the path relative to this class's package unless it starts
		// with a slash.
		iconLabel.setIcon(new ImageIcon(getClass().getResource(labelTexts[26])));
		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		contentPanelLayout.setVerticalGroup(
			contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(contentPanelLayout.createSequentialGroup()
				.addComponent(iconLabel, GroupLayout.DEFAULT_SIZE, 863, Short.MAX_VALUE)
				.addGap(0))
		);
		contentPanelLayout.setHorizontalGroup(
			contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(iconLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);

		operationPanel.setBorder(BorderFactory.createTitledBorder(labelTexts[7]));
		operationPanel.setPreferredSize(new Dimension(435, 173));
		// Putting the radios in modeGroup makes them mutually exclusive. signRadio starts
		// selected, so getCurrentIndex returns 1 until the user changes mode.
		modeGroup.add(signRadio);
		signRadio.setSelected(true);
		signRadio.setText(labelTexts[13]);
		signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		signRadio.setMargin(new Insets(0, 0, 0, 0));
		signRadio.addActionListener(new RadioSelectListener(this));
		modeGroup.add(encryptRadio);
		encryptRadio.setText(labelTexts[23]);
		encryptRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		encryptRadio.setMargin(new Insets(0, 0, 0, 0));
		encryptRadio.addActionListener(new SecondRadioListener(this));
		modeGroup.add(decryptRadio);
		decryptRadio.setText(labelTexts[9]);
		decryptRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		decryptRadio.setMargin(new Insets(0, 0, 0, 0));
		decryptRadio.addActionListener(new ThirdRadioListener(this));
		// A 1x1 grid makes whatever panel showPanel adds fill all of modePanel.
		modePanel.setLayout(new GridLayout(1, 1));
		choseKeyButton.setText(labelTexts[38]);
		choseKeyButton.setMaximumSize(new Dimension(121, 23));
		choseKeyButton.setMinimumSize(new Dimension(121, 23));
		choseKeyButton.setPreferredSize(new Dimension(121, 23));
		choseKeyButton.addActionListener(new SignActionListener(this));
		browseButton.setText(labelTexts[18]);
		browseButton.addActionListener(new VerifyActionListener(this));
		org.jdesktop.layout.GroupLayout operationPanelLayout = new org.jdesktop.layout.GroupLayout(operationPanel);
		operationPanel.setLayout(operationPanelLayout);
		operationPanelLayout.setHorizontalGroup(operationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(operationPanelLayout.createSequentialGroup().add(operationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(operationPanelLayout.createSequentialGroup().add(signRadio).add(22, 22, 22).add(encryptRadio).add(16, 16, 16).add(decryptRadio).addPreferredGap(LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(choseKeyButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(16, 16, 16).add(browseButton)).add(modePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
		operationPanelLayout.setVerticalGroup(operationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(operationPanelLayout.createSequentialGroup().add(operationPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(signRadio).add(encryptRadio).add(decryptRadio).add(browseButton).add(choseKeyButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(modePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE).addContainerGap()));

		processPanel.setBorder(BorderFactory.createTitledBorder(labelTexts[11]));
		// The tabs sit on the left and are disabled, so the user cannot switch pages; only
		// setSelectedIndex calls in this class move between them.
		tabbedPane.setTabPlacement(JTabbedPane.LEFT);
		tabbedPane.setEnabled(false);
		nextButton.setText(labelTexts[19]);
		nextButton.setMaximumSize(new Dimension(90, 23));
		nextButton.setMinimumSize(new Dimension(90, 23));
		nextButton.setPreferredSize(new Dimension(90, 23));
		nextButton.addActionListener(new FirstTabListener(this));
		backButton.setText(labelTexts[12]);
		// backButton starts disabled; setExportEnabled and setOption turn it on.
		backButton.setEnabled(false);
		backButton.setMaximumSize(new Dimension(90, 23));
		backButton.setMinimumSize(new Dimension(90, 23));
		backButton.setPreferredSize(new Dimension(90, 23));
		backButton.addActionListener(new SecondTabListener(this));

		messagePanel.setBorder(BorderFactory.createTitledBorder(""));
		messageScroll.setBackground(new Color(255, 255, 255));
		messageScroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1)));
		messageScroll.setForeground(new Color(204, 204, 204));
		messageLabel.setBackground(new Color(255, 255, 255));
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText(labelTexts[14]);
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
		org.jdesktop.layout.GroupLayout messageTabPanelLayout = new org.jdesktop.layout.GroupLayout(messageTabPanel);
		messageTabPanel.setLayout(messageTabPanelLayout);
		messageTabPanelLayout.setHorizontalGroup(messageTabPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, messageTabPanelLayout.createSequentialGroup().add(messagePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(40, 40, 40).add(messageTabPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(backButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(nextButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addContainerGap()));
		messageTabPanelLayout.setVerticalGroup(messageTabPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, messageTabPanelLayout.createSequentialGroup().addContainerGap().add(messageTabPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(org.jdesktop.layout.GroupLayout.LEADING, messagePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(messageTabPanelLayout.createSequentialGroup().add(backButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE).add(nextButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))).addContainerGap()));

		tabbedPane.addTab("", messageTabPanel);
		progressLabel.setForeground(new Color(0, 0, 102));
		progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
		progressLabel.setVerticalAlignment(SwingConstants.TOP);
		// The bar animates without a value, because no code here sets progress amounts; only
		// progressLabel text changes through setProgressText.
		progressBar.setIndeterminate(true);
		org.jdesktop.layout.GroupLayout progressPanelLayout = new org.jdesktop.layout.GroupLayout(progressPanel);
		progressPanel.setLayout(progressPanelLayout);
		progressPanelLayout.setHorizontalGroup(progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(progressPanelLayout.createSequentialGroup().addContainerGap().add(progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(progressLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE).add(progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)).addContainerGap()));
		progressPanelLayout.setVerticalGroup(progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup().add(30, 30, 30).add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(23, 23, 23).add(progressLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(88, 88, 88)));

		tabbedPane.addTab("", progressPanel);
		resultScroll.setBorder(BorderFactory.createTitledBorder(""));
		resultLabel.setBackground(new Color(255, 255, 255));
		resultLabel.setHorizontalAlignment(SwingConstants.LEFT);
		resultLabel.setText(labelTexts[29]);
		resultLabel.setOpaque(true);
		resultScroll.setViewportView(resultLabel);
		okButton.setText(labelTexts[5]);
		okButton.setMaximumSize(new Dimension(90, 23));
		okButton.setMinimumSize(new Dimension(90, 23));
		okButton.setPreferredSize(new Dimension(90, 23));
		okButton.addActionListener(new OkListener(this));
		loadButton.setText(labelTexts[28]);
		loadButton.setMaximumSize(new Dimension(90, 23));
		loadButton.setMinimumSize(new Dimension(90, 23));
		loadButton.setPreferredSize(new Dimension(90, 23));
		loadButton.addActionListener(new LoadListener(this));
		org.jdesktop.layout.GroupLayout resultTabPanelLayout = new org.jdesktop.layout.GroupLayout(resultTabPanel);
		resultTabPanel.setLayout(resultTabPanelLayout);
		resultTabPanelLayout.setHorizontalGroup(resultTabPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, resultTabPanelLayout.createSequentialGroup().add(resultScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE).add(51, 51, 51).add(resultTabPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(okButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(loadButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addContainerGap()));
		resultTabPanelLayout.setVerticalGroup(resultTabPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(resultTabPanelLayout.createSequentialGroup().addContainerGap().add(resultTabPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, resultScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE).add(resultTabPanelLayout.createSequentialGroup().add(loadButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE).add(okButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))).addContainerGap()));

		tabbedPane.addTab("", resultTabPanel);
		verifyLabel.setBackground(new Color(255, 255, 255));
		verifyLabel.setHorizontalAlignment(SwingConstants.LEFT);
		verifyLabel.setText(labelTexts[52]);
		org.jdesktop.layout.GroupLayout verifyTabPanelLayout = new org.jdesktop.layout.GroupLayout(verifyTabPanel);
		verifyTabPanel.setLayout(verifyTabPanelLayout);
		verifyTabPanelLayout.setHorizontalGroup(verifyTabPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(verifyLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE));
		verifyTabPanelLayout.setVerticalGroup(verifyTabPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(verifyLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE));

		tabbedPane.addTab("", verifyTabPanel);
		// Both boxes start checked, so isDataIncluded and isReady return true until the user
		// unchecks them.
		includeDataCheck.setSelected(true);
		includeDataCheck.setText(labelTexts[21]);
		includeDataCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		includeDataCheck.setMargin(new Insets(0, 0, 0, 0));
		includeSignatureCheck.setSelected(true);
		includeSignatureCheck.setText(labelTexts[33]);
		includeSignatureCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		includeSignatureCheck.setMargin(new Insets(0, 0, 0, 0));
		org.jdesktop.layout.GroupLayout checkPanelLayout = new org.jdesktop.layout.GroupLayout(checkPanel);
		checkPanel.setLayout(checkPanelLayout);
		checkPanelLayout.setHorizontalGroup(checkPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, checkPanelLayout.createSequentialGroup().add(includeDataCheck).addPreferredGap(LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(includeSignatureCheck).addContainerGap()));
		checkPanelLayout.setVerticalGroup(checkPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(checkPanelLayout.createSequentialGroup().add(checkPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(includeSignatureCheck).add(includeDataCheck)).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// With one row and zero columns, the title row and viewPanel each take half of the
		// header's width.
		headerPanel.setLayout(new GridLayout(1, 0));
		titleLabel.setText(" ");
		statusLabel.setText(" ");
		org.jdesktop.layout.GroupLayout titleRowPanelLayout = new org.jdesktop.layout.GroupLayout(titleRowPanel);
		titleRowPanel.setLayout(titleRowPanelLayout);
		titleRowPanelLayout.setHorizontalGroup(titleRowPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(titleRowPanelLayout.createSequentialGroup().addContainerGap().add(titleRowPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(statusLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 459, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(titleLabel)).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		titleRowPanelLayout.setVerticalGroup(titleRowPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(titleRowPanelLayout.createSequentialGroup().add(titleLabel).addPreferredGap(LayoutStyle.RELATED).add(statusLabel).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		headerPanel.add(titleRowPanel);
		spacerLabel.setText(" ");
		org.jdesktop.layout.GroupLayout viewPanelLayout = new org.jdesktop.layout.GroupLayout(viewPanel);
		viewPanel.setLayout(viewPanelLayout);
		viewPanelLayout.setHorizontalGroup(viewPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(viewPanelLayout.createSequentialGroup().add(77, 77, 77).add(spacerLabel).addContainerGap(347, Short.MAX_VALUE)));
		viewPanelLayout.setVerticalGroup(viewPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(viewPanelLayout.createSequentialGroup().add(spacerLabel).addContainerGap(28, Short.MAX_VALUE)));
		headerPanel.add(viewPanel);
		org.jdesktop.layout.GroupLayout processPanelLayout = new org.jdesktop.layout.GroupLayout(processPanel);
		processPanel.setLayout(processPanelLayout);
		processPanelLayout.setHorizontalGroup(processPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(processPanelLayout.createSequentialGroup().addContainerGap().add(checkPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(headerPanel, 0, 0, Short.MAX_VALUE).add(tabbedPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE));
		processPanelLayout.setVerticalGroup(processPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(processPanelLayout.createSequentialGroup().add(headerPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 42, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(tabbedPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 119, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(checkPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap()));
		// Because the row count is nonzero, GridLayout ignores the column count. However many of
		// the certificate, key and option panels are present therefore share one row in equal
		// widths.
		actionPanel.setLayout(new GridLayout(1, 2));

		certificatePanel.setBorder(BorderFactory.createTitledBorder(null, labelTexts[20], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 51, 51)));
		certificateIconLabel.setText(labelTexts[50]);
		certificateIconLabel.addMouseListener(new LabelMouseListener(this));
		certificateButton.setText(labelTexts[17]);
		certificateButton.addActionListener(new CertificateListener(this));
		certificateLabel.setText(labelTexts[25]);
		certificateLabel.setAutoscrolls(true);
		certificateScroll.setViewportView(certificateLabel);
		org.jdesktop.layout.GroupLayout certificatePanelLayout = new org.jdesktop.layout.GroupLayout(certificatePanel);
		certificatePanel.setLayout(certificatePanelLayout);
		certificatePanelLayout.setHorizontalGroup(certificatePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, certificatePanelLayout.createSequentialGroup().add(certificateScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE).add(20, 20, 20).add(certificatePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(certificateIconLabel).add(certificateButton))));
		certificatePanelLayout.setVerticalGroup(certificatePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, certificatePanelLayout.createSequentialGroup().add(certificateButton).addPreferredGap(LayoutStyle.RELATED, 22, Short.MAX_VALUE).add(certificateIconLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(certificateScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));

		actionPanel.add(certificatePanel);
		keyPanel.setBorder(BorderFactory.createTitledBorder(labelTexts[35]));
		keyIconLabel.setText(labelTexts[25]);
		keyIconLabel.addMouseListener(new SecondLabelMouseListener(this));
		keyButton.setText(labelTexts[49]);
		keyButton.addActionListener(new KeyListener(this));
		keyLabel.setText(labelTexts[25]);
		keyLabel.setAutoscrolls(true);
		keyScroll.setViewportView(keyLabel);
		org.jdesktop.layout.GroupLayout keyPanelLayout = new org.jdesktop.layout.GroupLayout(keyPanel);
		keyPanel.setLayout(keyPanelLayout);
		keyPanelLayout.setHorizontalGroup(keyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, keyPanelLayout.createSequentialGroup().add(keyScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE).add(20, 20, 20).add(keyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(keyIconLabel).add(keyButton))));
		keyPanelLayout.setVerticalGroup(keyPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, keyPanelLayout.createSequentialGroup().add(keyButton).addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE).add(keyIconLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 31, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(keyScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));

		actionPanel.add(keyPanel);
		optionPanel.setBorder(BorderFactory.createTitledBorder(labelTexts[51]));
		// Disabling the panel does not disable the button inside it. Whether the option panel
		// appears is decided later in onOpen.
		optionPanel.setEnabled(false);
		signatureOptionButton.setText(labelTexts[2]);
		signatureOptionButton.addActionListener(new OptionListener(this));
		optionPanel.add(signatureOptionButton);

		actionPanel.add(optionPanel);
		org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
		mainPanel.setLayout(mainPanelLayout);
		mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup().add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(org.jdesktop.layout.GroupLayout.LEADING, operationPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.LEADING, actionPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(processPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
		mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup().add(operationPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(processPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 224, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(actionPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 102, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap()));

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().add(contentPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(mainPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(contentPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE).add(layout.createSequentialGroup().add(mainPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(11, 11, 11)));

		pack();
	}

	/**
	 * Keeps the dialog at or above 800x550 by resizing it back. For example, a drag to 700x600
	 * becomes setSize(800, 600). The status text is then rewrapped for the new parent width.
	 */
	@Override
	void onComponentEvent(ComponentEvent evt) {

		if (getWidth() < minWidth ) {

			setSize(minWidth, getHeight());
		}
		if (getHeight() < minHeight) {

			setSize(getWidth(), minHeight);
		}

		wrapStatusText();
	}

	/**
	 * The certificate and key views are refreshed after the controller call, so they read
	 * primaryCert and secondaryCert as they are at that point. When a primary certificate exists,
	 * the option panel is swapped out for the certificate panel.
	 */
	private void onSignAction(ActionEvent e) {

		CryptoController.sign();

		if (primaryCert != null) {

			actionPanel.remove(optionPanel);
			actionPanel.add(certificatePanel);
		}

		updateCertificateView();
		updateKeyView();
	}

	private void onVerifyAction(ActionEvent e) {

		CryptoController.verify();
		updateKeyView();
	}

	private void onClearAction(ActionEvent e) {

		CryptoController.clear();
		updateCertificateView();
	}

	/**
	 * The mode numbers passed here are 0 for encrypt, 1 for sign and 2 for decrypt.
	 * getCurrentIndex and selectIndex use a different numbering, so the two must not be mixed.
	 */
	private void onEncryptAction(ActionEvent e) {

		CryptoController.selectMode(selectionSource, selectionTarget, 0);
	}

	private void onDecryptAction(ActionEvent e) {

		CryptoController.selectMode(selectionSource, selectionTarget, 2);
	}

	private void onSignOnlyAction(ActionEvent e) {

		CryptoController.selectMode(selectionSource, selectionTarget, 1);
	}

	private void onOptionAction(ActionEvent e) {

		CryptoController.showOptions();
	}

	private void onCertificateClick(MouseEvent e) {

		CryptoController.showCertificate();
	}

	private void onKeyClick(MouseEvent e) {

		CryptoController.showKey();
	}
	
	private void onBrowseAction(ActionEvent e) {

		CryptoController.browse();
	}
	
	private void onKeyAction(ActionEvent e) {

		CryptoController.chooseKey();
	}

	private void onCertificateAction(ActionEvent e) {

		CryptoController.chooseCertificate();
	}

	/**
	 * refreshLater is inherited; this handler only forwards to it.
	 */
	private void onFirstTabAction(ActionEvent e) {

		refreshLater();
	}

	/**
	 * saveAndLaunch is inherited; this handler only forwards to it.
	 */
	private void onSecondTabAction(ActionEvent e) {

		saveAndLaunch();
	}


	/**
	 * loadButton's enabled state follows busy, but a false value also hides the button. No code in
	 * this class shows it again.
	 */
	@Override
	public void setBusy(boolean busy) {

		loadButton.setEnabled(busy);

		if (busy == true) {
			
			return;
		}
		
		loadButton.setVisible(false);
	}

	/**
	 * The message replaces okButton's label rather than appearing in a separate text area.
	 */
	@Override
	public void showMessage(String message) {

		okButton.setText(message);
	}

	@Override
	public void setSaveEnabled(boolean saveable) {

		// The save state controls nextButton on the message page.
		nextButton.setEnabled(saveable);
	}

	@Override
	public void setPrintEnabled(boolean printable) {

	}
	
	@Override
	public void setExportEnabled(boolean exportable) {

		// The export state controls backButton. refreshView, onOpen and setOption all route
		// through this method.
		backButton.setEnabled(exportable);
	}

	@Override
	public void showError(String errorText) {

		// The error text becomes backButton's label.
		backButton.setText(errorText);
	}

	@Override
	public boolean isDataIncluded() {

		return includeDataCheck.isSelected();
	}

	@Override
	public boolean isReady() {

		// Readiness is simply whether includeSignatureCheck is checked.
		return includeSignatureCheck.isSelected();
	}

	/**
	 * The alignment is one of the SwingConstants horizontal values, for example CENTER as used by
	 * refreshView.
	 */
	@Override
	public void showProgress(String progressText, int alignment) {

		messageLabel.setHorizontalAlignment(alignment);
		messageLabel.setText(progressText);
	}

	@Override
	public void showHint(String hintText) {

	}

	@Override
	public void setStatus(String statusText) {

		// The status text goes into the result page's label inside resultScroll.
		resultLabel.setText(statusText);
	}

	/**
	 * This maps encrypt to 2, sign to 1, and anything else (decrypt) to 0. selectIndex reverses
	 * the mapping, so a value from this method restores the same radio button.
	 */
	@Override
	public int getCurrentIndex() {

		int index;

		if (encryptRadio.isSelected()) {

			index = 2;
		}
		else {

			if (signRadio.isSelected()) {

				index = 1;
			}
			else {

				index = 0;
			}
		}

		return index;
	}

	/**
	 * Any index other than 2 or 1, including 0 or a negative number, selects decrypt.
	 */
	@Override
	public void selectIndex(int index) {

		if (index == 2) {

			encryptRadio.setSelected(true);
			return;
		}

		if (index == 1) {

			signRadio.setSelected(true);
			return;
		}

		decryptRadio.setSelected(true);
	}

	@Override
	public void setCancelEnabled(boolean cancelable) {

		// Only signRadio is toggled. encryptRadio and decryptRadio stay as they are.
		signRadio.setEnabled(cancelable);
	}

	@Override
	public void setVerifyEnabled(boolean verifiable) {

		// The null checks let this run before initComponents has created the buttons. After
		// construction both buttons exist, and both follow verifiable.
		if (certificateButton != null) {

			certificateButton.setEnabled(verifiable);
		}

		if (keyButton == null) {

			return;
		}
		
		keyButton.setEnabled(verifiable);
	}

	@Override
	public void showSignResult(boolean valid, boolean authorApproved, String intent, String result) {

		// Each call replaces messageIds, and selectPath, prepareStep, finishStep, cancelStep and
		// onAccept then read that new panel. extraA is pre-incremented, so the first sign result
		// shows 1 after the message text, followed by signTotalText.
		messageIds = new OperationPanel(OperationType.SIGN, valid, false, false);
		String title = "";

		title = MessageManager.getMessage(labelTexts[42]) + " " + ++extraA + "" + signTotalText;
		titleLabel.setText(title);
		titleLabel.repaint();

		Font titleFont = statusLabel.getFont();
		Font boldFont = titleFont.deriveFont(Font.BOLD);

		// detailText must be set before wrapStatusText runs, because the wrap starts from this
		// field. The tooltip keeps the full text even when the visible label is shortened.
		detailText = result;
		statusLabel.setFont(boldFont);
		statusLabel.setToolTipText(detailText);
		statusLabel.setText(detailText);
		statusLabel.repaint();

		wrapStatusText();
	}

	@Override
	public void showVerifyResult(boolean valid, boolean authorApproved, String intent, boolean dataValid, boolean signatureValid, String result) {

		// Works the same way as showSignResult, except that the data and signature validity go
		// into the OperationPanel and the title counter is extraC followed by verifyTotalText.
		messageIds = new OperationPanel(OperationType.VERIFY, valid, dataValid, signatureValid);
		String title = "";

		title = MessageManager.getMessage(labelTexts[46]) + " " + ++extraC + "" + verifyTotalText;
		titleLabel.setText(title);
		titleLabel.repaint();

		Font titleFont = statusLabel.getFont();
		Font boldFont = titleFont.deriveFont(Font.BOLD);

		statusLabel.setFont(boldFont);
		detailText = result;
		statusLabel.setToolTipText(detailText);
		statusLabel.setText(detailText);
		statusLabel.repaint();

		wrapStatusText();
	}

	@Override
	public void showDetails(boolean authorApproved, String intent, String result) {

		// This builds the panel with the DETAILS constant rather than an operation type. The title
		// uses extraB and then paddingTop.
		messageIds = new OperationPanel(OperationPanel.DETAILS);
		String title = "";

		title = MessageManager.getMessage(labelTexts[47]) + " " + ++extraB + "" + paddingTop;
		titleLabel.setText(title);
		titleLabel.repaint();

		Font titleFont = statusLabel.getFont();
		Font boldFont = titleFont.deriveFont(Font.BOLD);

		statusLabel.setFont(boldFont);
		detailText = result;
		statusLabel.setToolTipText(detailText);
		statusLabel.setText(detailText);
		statusLabel.repaint();

		wrapStatusText();
	}

	@Override
	public void showListing(String intent, List<String> list, String preamble) {

		// The title is labelTexts[27] used as-is, without a MessageManager lookup, and the status
		// line shows the preamble.
		messageIds = new OperationPanel(OperationType.ENCRYPT, false, false, false);
		String prompt = CryptoDialog.labelTexts[27];
		titleLabel.setText(prompt);
		titleLabel.repaint();

		Font font = statusLabel.getFont();
		Font bold = font.deriveFont(Font.BOLD);

		statusLabel.setFont(bold);
		detailText = preamble;
		statusLabel.setToolTipText(detailText);
		statusLabel.setText(detailText);
		statusLabel.repaint();

		wrapStatusText();
	}

	@Override
	public void showChoices(String intent, List<String> list, String preamble) {

		// Mirrors showListing with the DECRYPT type and labelTexts[32] as the title.
		messageIds = new OperationPanel(OperationType.DECRYPT, false, false, false);
		String prompt = CryptoDialog.labelTexts[32];
		titleLabel.setText(prompt);
		titleLabel.repaint();

		Font font = statusLabel.getFont();
		Font bold = font.deriveFont(Font.BOLD);

		statusLabel.setFont(bold);
		detailText = preamble;
		statusLabel.setToolTipText(detailText);
		statusLabel.setText(detailText);
		statusLabel.repaint();

		wrapStatusText();
	}

	/**
	 * Writes to the label under the progress bar on the progress page. This is separate from
	 * showProgress, which writes to messageLabel.
	 */
	public void setProgressText(String progressText) {

		progressLabel.setText(progressText);
	}

	/**
	 * Returns the controls to their idle state: back and next are disabled, signRadio is enabled,
	 * and the message label is cleared and centred.
	 */
	@Override
	public void refreshView() {

		setExportEnabled(false);
		setSaveEnabled(false);
		setCancelEnabled(true);

		showProgress("", SwingConstants.CENTER);
		showHint("");
	}

	@Override
	public void validateInput() {

		// updateUI reinstalls the tree's look-and-feel delegate, which makes the inherited tree
		// recompute its rows and repaint.
		tree.updateUI();
	}

	/**
	 * A non-null source clears modePanel and is cast to JLabel to darken its background, so
	 * callers must pass a JLabel or null. Once a show* method has set messageIds, the first
	 * CertificateView from its options replaces whatever viewPanel held.
	 */
	@Override
	public void selectPath(TreePath path, Object source) {

		if (source != null) {

			modePanel.removeAll();
			modePanel.updateUI();
		}

		tree.scrollPathToVisible(path);

		if (source != null) {

			tintLabel((JLabel)source);
		}

		tree.repaint();

		if (messageIds == null) {

			return;
		}

		CertificateView certificateView = messageIds.getOptions()[0];

		viewPanel.removeAll();
		viewPanel.setLayout(new GridLayout(1, 1));
		viewPanel.add(certificateView);
		viewPanel.repaint();
	}

	@Override
	public void showPanel(JPanel panel) {

		// The panel is cleared first, so a null argument leaves modePanel empty rather than
		// keeping the old content.
		modePanel.removeAll();
		if (panel == null)
			return;
		modePanel.add(panel);
		modePanel.updateUI();
	}

	/**
	 * prepareStep, finishStep and cancelStep all act on the first option of messageIds. They do
	 * nothing until a show* method has created it. prepareStep removes that option's icon.
	 */
	@Override
	public void prepareStep() {

		if (messageIds == null) {

			return;
		}
		messageIds.getOptions()[0].getIconLabel().setIcon(null);
	}

	@Override
	public void finishStep() {

		if (messageIds == null) {

			return;
		}
		// Marks the finished step by bolding the first option's text.
		setBoldLabel(messageIds.getOptions()[0].getTextLabel());
	}

	@Override
	public void cancelStep() {

		if (messageIds == null) {

			return;
		}
		// Returns the first option's text to a plain font.
		setPlainLabel(messageIds.getOptions()[0].getTextLabel());
	}

	@Override
	public void setSelectedNodes(TreeNode[] pathNodes) {

		// The node update is queued with invokeLater, so it runs on the event dispatch thread
		// after the events already pending there.
		SwingUtilities.invokeLater(new TreeNodeListener(this, pathNodes));
	}

	/**
	 * The option panel is removed first and the views are refreshed, which may already add
	 * keyPanel back. Without primary, the whole action row is hidden. When both qualifications
	 * hold, the certificate and key panels are added; Container.add first removes a component from
	 * its current parent, so re-adding keyPanel moves it to the end instead of duplicating it.
	 * Otherwise only the option panel is shown.
	 */
	@Override
	public void onOpen() {

		ExtBasicTabbedPaneUI ui = new ExtBasicTabbedPaneUI();
		tabbedPane.setUI(ui);
		optionPanel.setVisible(false);

		actionPanel.remove(optionPanel);

		updateCertificateView();
		updateKeyView();

		if (primary == false) {

			actionPanel.setVisible(false);
			setExportEnabled(false);
			setStatus("");
			return;
		}

		if (isPrimaryQualified() == true && isSecondaryQualified() == true) {

			if (isPrimaryQualified()) {
				actionPanel.add(certificatePanel);
			}

			if (isSecondaryQualified()) {
				actionPanel.add(keyPanel);
			}

			setExportEnabled(true);
			setStatus("");
			return;
		}

		actionPanel.remove(certificatePanel);
		actionPanel.remove(keyPanel);
		actionPanel.add(optionPanel);
		optionPanel.setVisible(true);

		setExportEnabled(false);
		setStatus("");
	}

	@Override
	public void onReset() {

		// Shows page 2, the result page.
		tabbedPane.setSelectedIndex(2);
	}

	@Override
	public void onClose() {

		// Shows page 0, the message page.
		tabbedPane.setSelectedIndex(0);
	}

	@Override
	public void onAccept() {

		// This expects a show* method to have set messageIds, because it is used without a null
		// check. The icon is built from the bytes of the resource at labelTexts[15], and then page
		// 1, the progress page, is shown.
		messageIds.getOptions()[0].getIconLabel().setIcon(new ImageIcon(ResourceLoader.readResourceBytes(labelTexts[15])));
		tabbedPane.setSelectedIndex(1);
	}

	@Override
	public void setCurrentStep(int step) {

		// findStepIndex is inherited; -1 means there is no matching step, and nothing is queued.
		// Otherwise a StatusUpdater for that index is queued on the event dispatch thread.
		int index = findStepIndex(step);
		if (index == -1)
			return;

		SwingUtilities.invokeLater(new StatusUpdater(this, index));
	}

	@Override
	public void setTotalSteps(int steps) {

		// Uses the same lookup and -1 rule as setCurrentStep, but queues a ResetTask instead.
		int index = findStepIndex(steps);
		if (index == -1)
			return;

		SwingUtilities.invokeLater(new ResetTask(this, index));
	}

	/**
	 * The text is set again after the font change, and revalidate asks the layout to recompute the
	 * label's size for the new font.
	 */
	private void setPlainLabel(JLabel label) {

		Font labelFont = label.getFont();
		Font plainFont = labelFont.deriveFont(Font.PLAIN);
		String labelText = label.getText();
		label.setFont(plainFont);
		label.setText(labelText);
		label.revalidate();
	}


	private void setBoldLabel(JLabel label) {

		Font labelFont = label.getFont();
		Font boldFont = labelFont.deriveFont(Font.BOLD);
		String labelText = label.getText();
		label.setFont(boldFont);
		label.setText(labelText);
		label.revalidate();
	}

	/**
	 * Each channel is darkened by 55 and clamped at 0. For example, white (255, 255, 255) becomes
	 * (200, 200, 200), and (30, 100, 40) becomes (0, 45, 0). Repeated calls on the same label keep
	 * darkening it toward black, and the new Color is fully opaque.
	 */
	private void tintLabel(JLabel label) {

		int decrement = 55;
		int r = label.getBackground().getRed() - decrement;
		if (r < 0) {
			r = 0;
		}

		int g = label.getBackground().getGreen() - decrement;
		if (g < 0) {
			g = 0;
		}

		int b = label.getBackground().getBlue() - decrement;
		if (b < 0) {
			b = 0;
		}

		Color color = new Color(r, g, b);
		label.setBackground(color);
	}

	private void updateCertificateView() {

		// Without a primary certificate the panel is hidden but stays in actionPanel.
		if (primaryCert == null) {

			certificatePanel.setVisible(false);
			return;
		}

		certificateLabel.setText(CertificateDisplay.describeCertificate(primaryCert));
		Icon authIcon = CertificateDisplay.getCertificateIcon(primaryCert.getCertificateType());

		// When no icon is available for the certificate type, the label keeps its earlier icon or
		// placeholder text.
		if (authIcon != null) {

			certificateIconLabel.setText("");
			certificateIconLabel.setIcon(authIcon);
		}

		certificatePanel.setVisible(true);
	}

	/**
	 * Unlike the certificate view, this view also removes keyPanel from actionPanel or adds it
	 * back, so the grid's cell count changes with secondaryCert.
	 */
	private void updateKeyView() {

		if (secondaryCert == null) {

			keyPanel.setVisible(false);
			actionPanel.remove(keyPanel);
			return;
		}

		actionPanel.add(keyPanel);
		keyLabel.setText(CertificateDisplay.describeCertificate(secondaryCert));
		Icon keyIcon = CertificateDisplay.getCertificateIcon(secondaryCert.getCertificateType());

		if (keyIcon != null) {

			keyIconLabel.setText("");
			keyIconLabel.setIcon(keyIcon);
		}

		keyPanel.setVisible(true);
	}

	private void wrapStatusText() {

		// labelTexts[3] is appended to the stored text before measuring. Tokens come from
		// StringUtil.toTokenList, and they are measured with statusLabel's current font, which
		// show* methods set to bold beforehand.
		String text = detailText + labelTexts[3];

		Font statusFont = statusLabel.getFont();
		FontMetrics metrics = statusLabel.getFontMetrics(statusFont);
		List tokens = StringUtil.toTokenList(text, "");
		int count = tokens.size();

		// replaceOffset counts back from the end of the list. The first replaced token is at count
		// - 2, the next at count - 3, and so on, so the final token is never replaced. With five
		// tokens, indices 3, 2, 1 and 0 are replaced in turn; then the offset reaches 6, which is
		// above 5, and the loop ends.
		int replaceOffset = 2;
		String wrapped = text;
		int textWidth = metrics.stringWidth(wrapped);

		// replaces tokens from the end backwards until the text fits the parent width
		while (count > 2 && textWidth > statusLabel.getParent().getWidth()) {

			// The list itself is changed, so every earlier replacement carries into the rebuilt
			// string. The text is measured again after each single replacement.
			tokens.set(count - replaceOffset, labelTexts[31]);

			StringBuilder builder = new StringBuilder();
			for (int index = 0; index < count; index++) {

				builder.append((String)tokens.get(index));

				if (index < count - 1) {

					builder.append("");
				}
			}

			replaceOffset++;
			wrapped = builder.toString();
			textWidth = metrics.stringWidth(wrapped);

			if (replaceOffset > count) {

				break;
			}
		}
		// The label gets the last rebuilt string even if it still overflows. With two or fewer
		// tokens, the text appears unchanged.
		statusLabel.setText(wrapped);
	}

	@Override
	public void clearSelection() {

	}

	@Override
	public void setLayoutReady(boolean enable) {

		// Shows or hides the whole row of certificate, key and option panels.
		actionPanel.setVisible(enable);
	}

	@Override
	public void setVisible(boolean visible) {

		Container parent = this;

		// super.setVisible runs first. Because the dialog is modal, a true value blocks here until
		// the dialog is hidden. A false value then disposes the owner, which is cast to MainFrame
		// as passed to the constructor, so hiding this dialog also disposes its frame.
		super.setVisible(visible);
		if (visible == true) {

			return;
		}

		parent = getParent();
		if (parent == null) {

			return;
		}
		parent = getParent();
		((MainFrame)parent).dispose();
	}

	@Override
	public void setOption(boolean active) {

		// Routes to setExportEnabled, so the option state enables or disables backButton.
		setExportEnabled(active);
	}

	/**
	 * Gives other code access to the header's viewPanel, which selectPath fills with the current
	 * CertificateView.
	 */
	public static JPanel getResultPanel(CryptoDialog dialog) {

		return dialog.viewPanel;
	}
	
	/**
	 * These are declared after the methods but are ordinary instance fields. They start as null
	 * and are assigned in initComponents like the others.
	 */
	private JButton signatureOptionButton;
	private JPanel optionPanel;
	private JRadioButton signRadio;

	/**
	 * The dispatch methods are package-private static bridges, and each passes its event unchanged
	 * to one private handler. Note that dispatchSign reaches onSignOnlyAction (mode 1), while
	 * dispatchSignAction reaches onSignAction.
	 */
	static void dispatchSign(CryptoDialog dialog, ActionEvent event) {
		dialog.onSignOnlyAction(event);
	}
	static void dispatchDecrypt(CryptoDialog dialog, ActionEvent event) {
		dialog.onDecryptAction(event);
	}
	static void dispatchEncrypt(CryptoDialog dialog, ActionEvent event) {
		dialog.onEncryptAction(event);
	}
	static void dispatchFirstTab(CryptoDialog dialog, ActionEvent event) {
		dialog.onFirstTabAction(event);
	}
	static void dispatchSecondTab(CryptoDialog dialog, ActionEvent event) {
		dialog.onSecondTabAction(event);
	}
	static void dispatchCertificate(CryptoDialog dialog, ActionEvent event) {
		dialog.onCertificateAction(event);
	}
	static void dispatchKey(CryptoDialog dialog, ActionEvent event) {
		dialog.onKeyAction(event);
	}
	static void dispatchBrowse(CryptoDialog dialog, ActionEvent event) {
		dialog.onBrowseAction(event);
	}
	static void dispatchOption(CryptoDialog dialog, ActionEvent event) {
		dialog.onOptionAction(event);
	}
	static void dispatchKeyClick(CryptoDialog dialog, MouseEvent event) {
		dialog.onKeyClick(event);
	}
	static void dispatchClear(CryptoDialog dialog, ActionEvent event) {
		dialog.onClearAction(event);
	}
	static void dispatchCertificateClick(CryptoDialog dialog, MouseEvent event) {
		dialog.onCertificateClick(event);
	}
	static void dispatchVerify(CryptoDialog dialog, ActionEvent event) {
		dialog.onVerifyAction(event);
	}
	static void dispatchSignAction(CryptoDialog dialog, ActionEvent event) {
		dialog.onSignAction(event);
	}
	
	/**
	 * These limits are assigned in the static initializer and read by the constructor's sizing and
	 * by onComponentEvent.
	 */
	private static int minWidth;
	private static int minHeight;
	private static int maxWidth;
	private static int maxHeight;
	
	// decodes the XOR-encoded text table, stored in two length-prefixed blocks
	static {
		// Builds exactly 53 slots, matching the indices used above. Each token's characters are
		// XORed with blockKey ^ key, where key cycles through seven constants by position mod 7.
		// For example, position 8 gives 8 % 7 = 1 and key 5, so the mask is 50 ^ 5 = 55 in the
		// first block and 52 ^ 5 = 49 in the second. More than 53 tokens would overflow the array.
		String[] strings = new String[53];
		int index = 0;
		String intermediate = "";
		int length = intermediate.length();
		int start = 15;
		int position = -1;
		int blockKey = 50;
		boolean secondBlock = false;
		while (true) {
			// In each block, a token of start characters is followed by one character giving the
			// next token's length. That is why position steps over that character with ++ before
			// each substring.
			position++;
			String token = intermediate.substring(position, position + start);
			char[] chars = token.toCharArray();
			int cursor = 0;
			do {
				int key;
				switch (cursor % 7) {
				case 0:
					key = 11;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 41;
					break;
				case 4:
					key = 110;
					break;
				case 5:
					key = 35;
					break;
				default:
					key = 79;
					break;
				}
				chars[cursor] = (char)(chars[cursor] ^ (blockKey ^ key));
				cursor++;
			}
			while (cursor < chars.length);
			// intern() makes equal texts share one String instance.
			strings[index++] = new String(chars).intern();
			position += start;
			// When the block still has characters, the character at position becomes the next
			// token's length. When the first block is used up, the loop switches to the second
			// block with its own first length of 25 and a block key of 52. The second block's end
			// stops the loop.
			if (position < length) {
				start = intermediate.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			intermediate = "";
			length = intermediate.length();
			start = 25;
			position = -1;
			blockKey = 52;
		}
		// labelTexts is assigned only after both blocks are decoded.
		labelTexts = strings;
		// Limits of 800x550 and 1400x1000 are used by the constructor's sizing; onComponentEvent
		// enforces only the minimums.
		CryptoDialog.minWidth = 800;
		CryptoDialog.minHeight = 550;
		CryptoDialog.maxWidth = 1400;
		CryptoDialog.maxHeight = 1000;
	}
}

package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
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

import java.util.ArrayList;
import java.util.Arrays;

import pl.com.galmelix.crypto.library.gui.icons.ImageResources;
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

@SuppressWarnings("serial")
public class SigningDialog extends CryptoBaseDialog {

	private static int MIN_WIDTH, MIN_HEIGHT, MAX_WIDTH, MAX_HEIGHT;

	private String detailText = "";

	private JButton cancelButton;
	private JButton closeButton;
	private JButton confirmButton;
	private JButton importButton;
	private JButton browseButton;
	private JButton retryButton;
	private JPanel buttonPanel;
	private JButton firstCertButton;
	private JButton secondCertButton;
	private JCheckBox hashCheckBox;
	private JCheckBox flagCheckBox;
	private JPanel checkBoxPanel;
	private JLabel detailLabel;
	private JLabel messageLabel;
	private JPanel statusPanel;
	private JLabel extraLabel;
	private JPanel messagePanel;
	private JRadioButton radioVerify;
	private JRadioButton radioEncrypt;
	private JRadioButton radioSign;
	private JScrollPane certScrollPane;
	private JLabel progressLabel;
	private JLabel logoLabel;
	private JLabel firstCertLabel;
	private JLabel firstCertLink;
	private JLabel resultLabel;
	private JLabel secondCertLabel;
	private JLabel secondCertLink;
	private JLabel infoLabel;
	private JPanel mainPanel;
	private JPanel treePanel;
	private JPanel logoPanel;
	private JPanel optionsPanel;
	private JPanel firstCertPanel;
	private JPanel secondCertPanel;
	private JPanel signOptionsPanel;
	private JProgressBar progressBar;
	private JPanel progressPanel;
	private ButtonGroup radioGroup;
	private JPanel noCertPanel;
	private JButton noCertButton;
	private JScrollPane firstCertScrollPane;
	private JPanel confirmPanel;
	private JPanel nodePanel;
	private JTabbedPane tabbedPane;
	private JLabel countLabel;
	private JPanel detailContainer;
	private JPanel certPanel;
	private JPanel infoPanel;
	private JScrollPane secondCertScrollPane;

	private static final String[] STRINGS;

	static {
		String[] strings = new String[51];
		int count = decodeStrings(strings, 0, "", ',', 102);
		decodeStrings(strings, count, "", '\u0002', 23);
		STRINGS = strings;
		MIN_WIDTH = 800;
		MIN_HEIGHT = 550;
		MAX_WIDTH = 1400;
		MAX_HEIGHT = 1000;
	}

	// Splits data into length-prefixed segments, decodes each one and stores it in target from index start on
	private static int decodeStrings(String[] target, int start, String data, char firstLength, int seed) {
		int count = start;
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 58;
						break;
					case 1:
						mask = 119;
						break;
					case 2:
						mask = 43;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 28;
						break;
					case 5:
						mask = 37;
						break;
					default:
						mask = 93;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ mask));
				i++;
			} while (i < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
		}
	}

	public SigningDialog(Dimension size) {
		buildComponents();
		applyTexts();
		firstCertLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		secondCertLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		JRootPane rootPane = getRootPane();
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), STRINGS[44]);
		rootPane.getActionMap().put(STRINGS[49], new RunAction(this));

		setModal(true);
		setResizable(true);

		if (size != null && size.getWidth() >= MIN_WIDTH && size.getHeight() >= MIN_HEIGHT) {
			setSize(size);
		} else {
			int width = (int) getToolkit().getScreenSize().getWidth();
			int height = (int) getToolkit().getScreenSize().getHeight() - 50;
			if (width < MIN_WIDTH || height < MIN_HEIGHT) {
				setSize(MIN_WIDTH, MIN_HEIGHT);
			} else if (width > MAX_WIDTH && height > MAX_HEIGHT) {
				setSize(MAX_WIDTH, MAX_HEIGHT);
			} else {
				setSize(width, height);
			}
		}

		setButtonsEnabled(false);

		final Dimension d = getSize();
		setLocation((int) (getToolkit().getScreenSize().getWidth() / 2 - d.getSize().getWidth() / 2),
				(int) (getToolkit().getScreenSize().getHeight() / 2 - d.getSize().getHeight() / 2));
	}

	private void applyTexts() {
		((TitledBorder) signOptionsPanel.getBorder()).setTitle(" "
				+ MessageManager.getMessage(STRINGS[3]) + " ");
		((TitledBorder) optionsPanel.getBorder()).setTitle(" "
				+ MessageManager.getMessage(STRINGS[50]) + " ");
		((TitledBorder) firstCertPanel.getBorder()).setTitle(" "
				+ MessageManager.getMessage(STRINGS[23]) + " ");
		((TitledBorder) secondCertPanel.getBorder()).setTitle(" "
				+ MessageManager.getMessage(STRINGS[24]) + " ");
		((TitledBorder) noCertPanel.getBorder()).setTitle(" "
				+ MessageManager.getMessage(STRINGS[6]) + " ");
		radioSign.setText(MessageManager.getMessage(STRINGS[20]));
		radioVerify.setText(MessageManager.getMessage(STRINGS[31]));
		radioEncrypt.setText(MessageManager.getMessage(STRINGS[12]));
		browseButton.setText(MessageManager.getMessage(STRINGS[18]));
		importButton.setText(MessageManager.getMessage(STRINGS[38]));
		confirmButton.setText(MessageManager.getMessage(STRINGS[46]));
		closeButton.setText(MessageManager.getMessage(STRINGS[14]));
		cancelButton.setText(MessageManager.getMessage(STRINGS[35]));
		flagCheckBox.setText(MessageManager.getMessage(STRINGS[17]));
		hashCheckBox.setText(MessageManager.getMessage(STRINGS[28]));
		firstCertButton.setText(MessageManager.getMessage(STRINGS[5]));
		secondCertButton.setText(MessageManager.getMessage(STRINGS[42]));
		noCertButton.setText(MessageManager.getMessage(STRINGS[33]));
	}

	private void buildComponents() {

		radioGroup = new ButtonGroup();
		logoPanel = new JPanel();
		logoLabel = new JLabel();
		mainPanel = new JPanel();
		signOptionsPanel = new JPanel();
		radioSign = new JRadioButton();
		radioVerify = new JRadioButton();
		radioEncrypt = new JRadioButton();
		treePanel = new JPanel();
		browseButton = new JButton();
		importButton = new JButton();
		optionsPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		confirmPanel = new JPanel();
		confirmButton = new JButton();
		retryButton = new JButton();
		messagePanel = new JPanel();
		messageLabel = new JLabel();
		progressPanel = new JPanel();
		progressLabel = new JLabel();
		progressBar = new JProgressBar();
		certPanel = new JPanel();
		certScrollPane = new JScrollPane();
		resultLabel = new JLabel();
		closeButton = new JButton();
		cancelButton = new JButton();
		infoPanel = new JPanel();
		infoLabel = new JLabel();
		checkBoxPanel = new JPanel();
		flagCheckBox = new JCheckBox();
		hashCheckBox = new JCheckBox();
		statusPanel = new JPanel();
		detailContainer = new JPanel();
		countLabel = new JLabel();
		detailLabel = new JLabel();
		nodePanel = new JPanel();
		extraLabel = new JLabel();
		buttonPanel = new JPanel();
		firstCertPanel = new JPanel();
		firstCertLink = new JLabel();
		firstCertButton = new JButton();
		firstCertScrollPane = new JScrollPane();
		firstCertLabel = new JLabel();
		secondCertPanel = new JPanel();
		secondCertLink = new JLabel();
		secondCertButton = new JButton();
		secondCertScrollPane = new JScrollPane();
		secondCertLabel = new JLabel();
		noCertPanel = new JPanel();
		noCertButton = new JButton();

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		logoPanel.setBackground(new Color(255, 255, 255));

		logoLabel.setBackground(new Color(255, 255, 255));
		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		logoLabel.setIcon(new ImageIcon(getClass().getResource(STRINGS[0])));

		GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
		logoPanel.setLayout(logoPanelLayout);
		logoPanelLayout.setHorizontalGroup(logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(logoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		logoPanelLayout.setVerticalGroup(logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(logoPanelLayout.createSequentialGroup()
						.add(logoLabel, GroupLayout.PREFERRED_SIZE, 852, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		signOptionsPanel.setBorder(BorderFactory.createTitledBorder(STRINGS[8]));

		signOptionsPanel.setPreferredSize(new Dimension(435, 173));

		radioGroup.add(radioSign);
		radioSign.setSelected(true);
		radioSign.setText(STRINGS[19]);
		radioSign.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		radioSign.setMargin(new Insets(0, 0, 0, 0));
		radioSign.addActionListener(new SignRadioListener(this));

		radioGroup.add(radioVerify);
		radioVerify.setText(STRINGS[7]);
		radioVerify.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		radioVerify.setMargin(new Insets(0, 0, 0, 0));
		radioVerify.addActionListener(new VerifyRadioListener(this));

		radioGroup.add(radioEncrypt);
		radioEncrypt.setText(STRINGS[36]);
		radioEncrypt.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		radioEncrypt.setMargin(new Insets(0, 0, 0, 0));
		radioEncrypt.addActionListener(new EncryptRadioListener(this));

		treePanel.setLayout(new GridLayout(1, 1));

		browseButton.setText(STRINGS[45]);
		browseButton.setMaximumSize(new Dimension(121, 23));
		browseButton.setMinimumSize(new Dimension(121, 23));
		browseButton.setPreferredSize(new Dimension(121, 23));
		browseButton.addActionListener(new BrowseButtonListener(this));

		importButton.setText(STRINGS[32]);
		importButton.addActionListener(new ImportButtonListener(this));

		GroupLayout signOptionsPanelLayout = new GroupLayout(signOptionsPanel);
		signOptionsPanel.setLayout(signOptionsPanelLayout);
		signOptionsPanelLayout.setHorizontalGroup(signOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(signOptionsPanelLayout.createSequentialGroup()
						.add(signOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(signOptionsPanelLayout.createSequentialGroup()
										.add(radioSign)
										.add(22, 22, 22)
										.add(radioVerify)
										.add(16, 16, 16)
										.add(radioEncrypt)
										.addPreferredGap(LayoutStyle.RELATED,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.add(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.add(16, 16, 16).add(importButton))
								.add(treePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE))
						.addContainerGap()));

		signOptionsPanelLayout.setVerticalGroup(signOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(signOptionsPanelLayout.createSequentialGroup()
						.add(signOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(radioSign)
								.add(radioVerify)
								.add(radioEncrypt)
								.add(importButton)
								.add(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(treePanel, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
						.addContainerGap()));

		optionsPanel.setBorder(BorderFactory.createTitledBorder(STRINGS[10]));

		tabbedPane.setTabPlacement(SwingConstants.LEFT);
		tabbedPane.setEnabled(false);

		confirmButton.setText(STRINGS[9]);
		confirmButton.setMaximumSize(new Dimension(90, 23));
		confirmButton.setMinimumSize(new Dimension(90, 23));
		confirmButton.setPreferredSize(new Dimension(90, 23));
		confirmButton.addActionListener(new ConfirmButtonListener(this));

		retryButton.setText(STRINGS[22]);
		retryButton.setEnabled(false);
		retryButton.setMaximumSize(new Dimension(90, 23));
		retryButton.setMinimumSize(new Dimension(90, 23));
		retryButton.setPreferredSize(new Dimension(90, 23));
		retryButton.addActionListener(new RetryListener(this));

		messagePanel.setBackground(new Color(255, 255, 255));
		messagePanel.setBorder(BorderFactory.createTitledBorder(""));

		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText(STRINGS[15]);

		GroupLayout messagePanelLayout = new GroupLayout(messagePanel);
		messagePanel.setLayout(messagePanelLayout);
		messagePanelLayout.setHorizontalGroup(messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(messageLabel, GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE));
		messagePanelLayout.setVerticalGroup(messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(messageLabel, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE));

		GroupLayout confirmPanelLayout = new GroupLayout(confirmPanel);
		confirmPanel.setLayout(confirmPanelLayout);
		confirmPanelLayout.setHorizontalGroup(confirmPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, confirmPanelLayout.createSequentialGroup()
						.add(messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(40, 40, 40)
						.add(confirmPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(retryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(confirmButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		confirmPanelLayout.setVerticalGroup(confirmPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, confirmPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(confirmPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.add(confirmPanelLayout.createSequentialGroup()
										.add(retryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
										.add(confirmButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));

		tabbedPane.addTab("", confirmPanel);

		progressLabel.setForeground(new Color(0, 0, 102));
		progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
		progressLabel.setVerticalAlignment(SwingConstants.TOP);

		progressBar.setIndeterminate(true);

		GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
		progressPanel.setLayout(progressPanelLayout);
		progressPanelLayout.setHorizontalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(progressPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(progressLabel, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)
								.add(progressBar, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE))
						.addContainerGap()));
		progressPanelLayout.setVerticalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
						.add(30, 30, 30)
						.add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.add(23, 23, 23)
						.add(progressLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.add(88, 88, 88)));

		tabbedPane.addTab("", progressPanel);

		certScrollPane.setBorder(BorderFactory.createTitledBorder(""));

		resultLabel.setBackground(new Color(255, 255, 255));
		resultLabel.setHorizontalAlignment(SwingConstants.LEFT);
		resultLabel.setText(STRINGS[41]);
		resultLabel.setOpaque(true);
		certScrollPane.setViewportView(resultLabel);

		closeButton.setText(STRINGS[43]);
		closeButton.setMaximumSize(new Dimension(90, 23));
		closeButton.setMinimumSize(new Dimension(90, 23));
		closeButton.setPreferredSize(new Dimension(90, 23));
		closeButton.addActionListener(new CloseButtonListener(this));

		cancelButton.setText(STRINGS[13]);
		cancelButton.setMaximumSize(new Dimension(90, 23));
		cancelButton.setMinimumSize(new Dimension(90, 23));
		cancelButton.setPreferredSize(new Dimension(90, 23));
		cancelButton.addActionListener(new CancelButtonListener(this));

		GroupLayout certPanelLayout = new GroupLayout(certPanel);
		certPanel.setLayout(certPanelLayout);
		certPanelLayout.setHorizontalGroup(certPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, certPanelLayout.createSequentialGroup()
						.add(certScrollPane, GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
						.add(51, 51, 51)
						.add(certPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		certPanelLayout.setVerticalGroup(certPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(certPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(certPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, certScrollPane, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
								.add(certPanelLayout.createSequentialGroup()
										.add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
										.add(closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));

		tabbedPane.addTab("", certPanel);

		infoLabel.setBackground(new Color(255, 255, 255));
		infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		infoLabel.setText(STRINGS[26]);

		GroupLayout infoPanelLayout = new GroupLayout(infoPanel);
		infoPanel.setLayout(infoPanelLayout);
		infoPanelLayout.setHorizontalGroup(infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(infoLabel, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE));
		infoPanelLayout.setVerticalGroup(infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(infoLabel, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE));

		tabbedPane.addTab("", infoPanel);

		flagCheckBox.setSelected(true);
		flagCheckBox.setText(STRINGS[16]);
		flagCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		flagCheckBox.setMargin(new Insets(0, 0, 0, 0));

		hashCheckBox.setSelected(true);
		hashCheckBox.setText(STRINGS[48]);
		hashCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		hashCheckBox.setMargin(new Insets(0, 0, 0, 0));

		GroupLayout checkBoxPanelLayout = new GroupLayout(checkBoxPanel);
		checkBoxPanel.setLayout(checkBoxPanelLayout);
		checkBoxPanelLayout.setHorizontalGroup(checkBoxPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, checkBoxPanelLayout.createSequentialGroup()
						.add(flagCheckBox)
						.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.add(hashCheckBox)
						.addContainerGap()));
		checkBoxPanelLayout.setVerticalGroup(checkBoxPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(checkBoxPanelLayout.createSequentialGroup()
						.add(checkBoxPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(hashCheckBox)
								.add(flagCheckBox))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		statusPanel.setLayout(new GridLayout(1, 0));

		countLabel.setText(" ");

		detailLabel.setText(" ");

		GroupLayout detailContainerLayout = new GroupLayout(detailContainer);
		detailContainer.setLayout(detailContainerLayout);
		detailContainerLayout.setHorizontalGroup(detailContainerLayout.createParallelGroup(GroupLayout.LEADING)
				.add(detailContainerLayout.createSequentialGroup()
						.addContainerGap()
						.add(detailContainerLayout.createParallelGroup(GroupLayout.LEADING)
								.add(detailLabel, GroupLayout.PREFERRED_SIZE, 459, GroupLayout.PREFERRED_SIZE)
								.add(countLabel))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		detailContainerLayout.setVerticalGroup(detailContainerLayout.createParallelGroup(GroupLayout.LEADING)
				.add(detailContainerLayout.createSequentialGroup()
						.add(countLabel)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(detailLabel)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		statusPanel.add(detailContainer);

		extraLabel.setText(" ");

		GroupLayout nodePanelLayout = new GroupLayout(nodePanel);
		nodePanel.setLayout(nodePanelLayout);
		nodePanelLayout.setHorizontalGroup(nodePanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(nodePanelLayout.createSequentialGroup()
						.add(77, 77, 77)
						.add(extraLabel)
						.addContainerGap(347, Short.MAX_VALUE)));
		nodePanelLayout.setVerticalGroup(nodePanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(nodePanelLayout.createSequentialGroup()
						.add(extraLabel)
						.addContainerGap(28, Short.MAX_VALUE)));

		statusPanel.add(nodePanel);

		GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
		optionsPanel.setLayout(optionsPanelLayout);
		optionsPanelLayout.setHorizontalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(optionsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(checkBoxPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.add(statusPanel, 0, 0, Short.MAX_VALUE)
				.add(tabbedPane));
		optionsPanelLayout.setVerticalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(optionsPanelLayout.createSequentialGroup()
						.add(statusPanel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(tabbedPane, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(checkBoxPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));

		buttonPanel.setLayout(new GridLayout(1, 2));

		firstCertPanel.setBorder(BorderFactory.createTitledBorder(null, STRINGS[27],
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null,
				new Color(51, 51, 51)));

		firstCertLink.setText(STRINGS[1]);
		firstCertLink.addMouseListener(new FirstCertClickListener(this));

		firstCertButton.setText(STRINGS[2]);
		firstCertButton.addActionListener(new FirstCertButtonListener(this));

		firstCertLabel.setText(STRINGS[30]);
		firstCertLabel.setAutoscrolls(true);
		firstCertScrollPane.setViewportView(firstCertLabel);

		GroupLayout firstCertPanelLayout = new GroupLayout(firstCertPanel);
		firstCertPanel.setLayout(firstCertPanelLayout);
		firstCertPanelLayout.setHorizontalGroup(firstCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, firstCertPanelLayout.createSequentialGroup()
						.add(firstCertScrollPane, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
						.add(20, 20, 20).add(firstCertPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(firstCertLink)
								.add(firstCertButton))));

		firstCertPanelLayout.setVerticalGroup(firstCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, firstCertPanelLayout.createSequentialGroup()
						.add(firstCertButton)
						.addPreferredGap(LayoutStyle.RELATED, 22, Short.MAX_VALUE)
						.add(firstCertLink, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
				.add(firstCertScrollPane, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));

		buttonPanel.add(firstCertPanel);

		secondCertPanel.setBorder(BorderFactory.createTitledBorder(STRINGS[21]));
		secondCertLink.setText(STRINGS[30]);
		secondCertLink.addMouseListener(new SecondCertClickListener(this));

		secondCertButton.setText(STRINGS[47]);
		secondCertButton.addActionListener(new SecondCertButtonListener(this));

		secondCertLabel.setText(STRINGS[30]);
		secondCertLabel.setAutoscrolls(true);
		secondCertScrollPane.setViewportView(secondCertLabel);

		GroupLayout secondCertPanelLayout = new GroupLayout(secondCertPanel);
		secondCertPanel.setLayout(secondCertPanelLayout);
		secondCertPanelLayout.setHorizontalGroup(secondCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, secondCertPanelLayout.createSequentialGroup()
						.add(secondCertScrollPane, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
						.add(20, 20, 20).add(secondCertPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(secondCertLink)
								.add(secondCertButton))));
		secondCertPanelLayout.setVerticalGroup(secondCertPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, secondCertPanelLayout.createSequentialGroup()
						.add(secondCertButton)
						.addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE)
						.add(secondCertLink, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
				.add(secondCertScrollPane, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));

		buttonPanel.add(secondCertPanel);

		noCertPanel.setBorder(BorderFactory.createTitledBorder(STRINGS[37]));
		noCertPanel.setEnabled(false);

		noCertButton.setText(STRINGS[4]);
		noCertButton.addActionListener(new NoCertListener(this));
		noCertPanel.add(noCertButton);

		buttonPanel.add(noCertPanel);

		GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
		mainPanel.setLayout(mainPanelLayout);
		mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
						.add(mainPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, signOptionsPanel, GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE))
						.addContainerGap()));
		mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
						.add(signOptionsPanel, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(optionsPanel, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(buttonPanel, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(logoPanel, GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE)
				.add(layout.createSequentialGroup()
						.add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.add(11, 11, 11)));
		pack();
	}

	@Override
	void onComponentEvent(ComponentEvent evt) {
		if (getWidth() < MIN_WIDTH) {
			setSize(MIN_WIDTH, getHeight());
		}
		if (getHeight() < MIN_HEIGHT) {
			setSize(getWidth(), MIN_HEIGHT);
		}
		updateDetailLabel();
	}

	private void onCertChosen(ActionEvent evt) {
		controller.selectKey();
		if (firstKeyInfo != null) {
			buttonPanel.remove(noCertPanel);
			buttonPanel.add(firstCertPanel);
		}
		updateFirstCertView();
		updateSecondCertView();
	}

	private void onSecondCertChosen(ActionEvent evt) {
		controller.chooseSecondCertificate();
		updateSecondCertView();
	}

	private void onFirstCertChosen(ActionEvent evt) {
		controller.chooseFirstCertificate();
		updateFirstCertView();
	}

	private void onSignRequested(ActionEvent evt) {
		controller.selectMode(inputName, outputName, 0);
	}

	private void onVerifyRequested(ActionEvent evt) {
		controller.selectMode(inputName, outputName, 2);
	}

	private void onEncryptRequested(ActionEvent evt) {
		controller.selectMode(inputName, outputName, 1);
	}

	private void onPreviewRequested(ActionEvent evt) {
		controller.performSecondaryAction();
	}

	private void onFirstCertClicked(MouseEvent e) {
		controller.showIssuerDetails();
	}

	private void onSecondCertClicked(MouseEvent e) {
		controller.showSignerDetails();
	}

	private void onSaveRequested(ActionEvent evt) {
		controller.performFinish();
	}

	private void onCancelRequested(ActionEvent evt) {
		controller.cancel();
	}

	private void onCheckRequested(ActionEvent evt) {
		controller.performSubmit();
	}

	private void onOpenRequested(ActionEvent evt) {
		scheduleUpdate();
	}

	private void onCloseRequested(ActionEvent evt) {
		openFile();
	}

	@Override
	public void setButtonsEnabled(boolean enabled) {
		cancelButton.setEnabled(enabled);
	}

	@Override
	public void showMessage(String txt) {
		closeButton.setText(txt);
	}

	@Override
	public void setOkEnabled(boolean enabled) {
		confirmButton.setEnabled(enabled);
	}

	@Override
	public void setCancelEnabled(boolean enabled) {
	}

	@Override
	public void setNextEnabled(boolean enabled) {
		retryButton.setEnabled(enabled);
	}

	@Override
	public void showError(String txt) {
		retryButton.setText(txt);
	}

	@Override
	public boolean isReady() {
		return flagCheckBox.isSelected();
	}

	@Override
	public boolean isDataValid() {
		return hashCheckBox.isSelected();
	}

	@Override
	public void showProgress(String txt, int halign) {
		messageLabel.setHorizontalAlignment(halign);
		messageLabel.setText(txt);
	}

	@Override
	public void setHeader(String txt) {
	}

	@Override
	public void setStatus(String txt) {
		resultLabel.setText(txt);
	}

	@Override
	public int getProgress() {
		if (radioVerify.isSelected()) {
			return 2;
		}

		if (radioSign.isSelected()) {
			return 1;
		}

		return 0;
	}

	@Override
	public void setMaxProgress(int progress) {
		if (progress == 2) {
			radioVerify.setSelected(true);
		} else if (progress == 1) {
			radioSign.setSelected(true);
		} else {
			radioEncrypt.setSelected(true);
		}
	}

	@Override
	public void setTreeVisible(boolean visible) {
		radioSign.setEnabled(visible);
	}

	@Override
	public void showList(String f, List<String> files, String error) {
	}

	@Override
	public void showListOther(String f, List<String> files, String error) {
	}

	@Override
	public void showContent() {
	}

	@Override
	public void setBackEnabled(boolean enabled) {
		if (firstCertButton != null) {
			firstCertButton.setEnabled(enabled);
		}
		if (secondCertButton != null) {
			secondCertButton.setEnabled(enabled);
		}
	}

	@Override
	public void showDialog(boolean verifyPermitted, boolean ready, final String error, final String treeName) {
		treeRenderer = new OperationPanel(OperationType.SIGN, verifyPermitted, false, false);
		paddingLeft += 1;
		detailText = treeName;
		countLabel.setText(MessageManager.getMessage(STRINGS[11]) + " " + paddingLeft + gapX);
		countLabel.repaint();
		detailLabel.setFont(detailLabel.getFont().deriveFont(Font.BOLD));
		detailLabel.setText(detailText);
		detailLabel.setToolTipText(detailText);
		detailLabel.repaint();
		updateDetailLabel();
	}

	@Override
	public void showDialogDetailed(boolean verifyPermitted, boolean encryptPermitted, final String error, boolean canPreview, boolean validPayload, final String treeName) {
		treeRenderer = new OperationPanel(OperationType.VERIFY, verifyPermitted, canPreview, validPayload);
		paddingBottom += 1;
		detailText = treeName;
		countLabel.setText(MessageManager.getMessage(STRINGS[40]) + " " + paddingBottom + gapY);
		countLabel.repaint();
		detailLabel.setFont(detailLabel.getFont().deriveFont(Font.BOLD));
		detailLabel.setText(detailText);
		detailLabel.setToolTipText(detailText);
		detailLabel.repaint();
		updateDetailLabel();
	}

	@Override
	public void showConfirm(boolean validPayload, final String treeName, final String error) {
		treeRenderer = new OperationPanel(OperationPanel.secondIndex);
		paddingTop += 1;
		detailText = error;
		countLabel.setText(MessageManager.getMessage(STRINGS[34]) + " " + paddingTop + paddingRight);
		countLabel.repaint();
		detailLabel.setFont(detailLabel.getFont().deriveFont(Font.BOLD));
		detailLabel.setText(detailText);

		detailLabel.setToolTipText(detailText);
		detailLabel.repaint();
		updateDetailLabel();
	}

	public void setProgressText(String text
	) {
		progressLabel.setText(text);
	}

	@Override
	public void updateTree() {
		setNextEnabled(false);
		setOkEnabled(false);
		setTreeVisible(true);
		setMaxProgress(1);
		showProgress("", 0);
		setHeader("");
	}

	@Override
	public void setActive(boolean active) {
	}

	@Override
	public void refreshTree() {
		tree.updateUI();
	}

	@Override
	public void selectPath(TreePath path,
		Object source) {
		if (source != null) {
			treePanel.removeAll();
			treePanel.updateUI();
		}
		tree.scrollPathToVisible(path);
		if (source != null) {
			darkenBackground((JLabel) source);
		}
		tree.repaint();
		if (treeRenderer == null) {
			return;
		}

		nodePanel.removeAll();
		nodePanel.setLayout(new GridLayout(1, 1));
		nodePanel.add(treeRenderer.getButtons()[0]);
		nodePanel.repaint();
	}

	@Override
	public void setContentPanel(JPanel panel) {
		treePanel.removeAll();
		if (panel == null) {
			return;
		}

		treePanel.add(panel);
		treePanel.updateUI();
	}

	@Override
	public void showProgressDone() {
		if (treeRenderer == null) {
			return;
		}
		treeRenderer.getButtons()[0].getIconLabel().setIcon(null);
	}

	@Override
	public void hideProgress() {
		if (treeRenderer == null) {
			return;
		}
		showError(treeRenderer.getButtons()[0].getCaption());
	}

	@Override
	public void clearTree() {
		if (treeRenderer == null) {
			return;
		}
		showMessage(treeRenderer.getButtons()[0].getCaption());
	}

	@Override
	public void setNodes(TreeNode[] nodes) {
		SwingUtilities.invokeLater(new SignatureTreeExpander(this, nodes));
	}

	@Override
	public void refreshView() {
		tabbedPane.setUI(new ExtBasicTabbedPaneUI());
		noCertPanel.setVisible(false);
		buttonPanel.remove(noCertPanel);
		updateFirstCertView();
		updateSecondCertView();

		if (!saveEnabled) {
			buttonPanel.setVisible(false);
			setNextEnabled(false);
			setStatus("");
			return;
		}

		if (firstKeyInfo == null) {
			buttonPanel.remove(firstCertPanel);
			buttonPanel.remove(secondCertPanel);
			buttonPanel.add(noCertPanel);
			noCertPanel.setVisible(true);
			setNextEnabled(false);
		}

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
		treeRenderer.getButtons()[0].getIconLabel().setIcon(new ImageIcon(ImageResources.readStream(STRINGS[39])));
		tabbedPane.setSelectedIndex(1);
	}

	@Override
	public void showStep(int stepid) {
		final int idx = toKeyIndex(stepid);
		if (idx == -1) {
			return;
		}

		SwingUtilities.invokeLater(new NodeSelectionUpdater(this, idx));
	}

	@Override
	public void hideStep(int stepid) {
		final int idx = toKeyIndex(stepid);
		if (idx == -1) {
			return;
		}

		SwingUtilities.invokeLater(new IconResetTask(this, idx));
	}

	private void setPlainStyle(JLabel label) {
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		label.setText(label.getText());
		label.revalidate();
	}

	private void setBoldStyle(JLabel label) {
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setText(label.getText());
		label.revalidate();
	}

	private void darkenBackground(JLabel label) {
		int delta = 55;
		int r = label.getBackground().getRed() - delta;
		if (r < 0) {
			r = 0;
		}
		int g = label.getBackground().getGreen() - delta;
		if (g < 0) {
			g = 0;
		}
		int b = label.getBackground().getBlue() - delta;
		if (b < 0) {
			b = 0;
		}
		label.setBackground(new Color(r, g, b));
	}

	private void updateFirstCertView() {
		if (firstKeyInfo == null) {
			firstCertPanel.setVisible(false);
			return;
		}
		firstCertLabel.setText(CertificateDisplay.getCertificateDescription(firstKeyInfo));
		Icon icon = CertificateDisplay.getCertificateIcon(firstKeyInfo.getCertificateType());
		if (icon != null) {
			firstCertLink.setText("");
			firstCertLink.setIcon(icon);
		}
		firstCertPanel.setVisible(true);
	}

	private void updateSecondCertView() {
		if (secondKeyInfo == null) {
			secondCertPanel.setVisible(false);
			buttonPanel.remove(secondCertPanel);
			return;
		}
		buttonPanel.add(secondCertPanel);
		secondCertLabel.setText(CertificateDisplay.getCertificateDescription(secondKeyInfo));
		Icon icon = CertificateDisplay.getCertificateIcon(secondKeyInfo.getCertificateType());
		if (icon != null) {
			secondCertLink.setText("");
			secondCertLink.setIcon(icon);
		}
		secondCertPanel.setVisible(true);
	}

	private void updateDetailLabel() {
		String title = detailText + STRINGS[29];
		Font font = detailLabel.getFont();
		String preformatted = title;
		FontMetrics fm = detailLabel.getFontMetrics(font);
		List<String> words = new ArrayList<String>(Arrays.asList(StringUtil.toTokenArray(title, "")));
		int n = words.size();
		int len = 2;
		int pxLen = fm.stringWidth(preformatted);
		boolean state = true;
		// Replaces parts from the end until the text fits the parent width or no part is left
		while (state) {
			if (n > 2 && pxLen > detailLabel.getParent().getWidth()) {
				words.set(n - len, STRINGS[25]);
				len++;
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < n; i++) {
					builder.append(words.get(i));
					if (i < n - 1) {
						builder.append("");
					}
				}
				title = builder.toString();
				pxLen = fm.stringWidth(title);
				if (len > n) {
					state = false;
				}
			} else {
				state = false;
			}
		}
		detailLabel.setText(title);
	}

	static void fireEncryptRequested(SigningDialog dialog, ActionEvent evt) {
		dialog.onEncryptRequested(evt);
	}

	static void fireVerifyRequested(SigningDialog dialog, ActionEvent evt) {
		dialog.onVerifyRequested(evt);
	}

	static void fireSignRequested(SigningDialog dialog, ActionEvent evt) {
		dialog.onSignRequested(evt);
	}

	static void fireOpenRequested(SigningDialog dialog, ActionEvent evt) {
		dialog.onOpenRequested(evt);
	}

	static void fireCloseRequested(SigningDialog dialog, ActionEvent evt) {
		dialog.onCloseRequested(evt);
	}

	static void fireCheckRequested(SigningDialog dialog, ActionEvent evt) {
		dialog.onCheckRequested(evt);
	}

	static void fireCancelRequested(SigningDialog dialog, ActionEvent evt) {
		dialog.onCancelRequested(evt);
	}

	static void fireSaveRequested(SigningDialog dialog, ActionEvent evt) {
		dialog.onSaveRequested(evt);
	}

	static void firePreviewRequested(SigningDialog dialog, ActionEvent evt) {
		dialog.onPreviewRequested(evt);
	}

	static void fireSecondCertClicked(SigningDialog dialog, MouseEvent evt) {
		dialog.onSecondCertClicked(evt);
	}

	static void fireFirstCertChosen(SigningDialog dialog, ActionEvent evt) {
		dialog.onFirstCertChosen(evt);
	}

	static void fireFirstCertClicked(SigningDialog dialog, MouseEvent evt) {
		dialog.onFirstCertClicked(evt);
	}

	static void fireSecondCertChosen(SigningDialog dialog, ActionEvent evt) {
		dialog.onSecondCertChosen(evt);
	}

	static void fireCertChosen(SigningDialog dialog, ActionEvent evt) {
		dialog.onCertChosen(evt);
	}

	static JPanel getNodePanel(SigningDialog dialog) {
		return dialog.nodePanel;
	}

	// The listeners the window registers: each hands its event on to the window's entry point.

	private static class SignRadioListener implements ActionListener {
		private final SigningDialog owner;

		SignRadioListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SigningDialog.fireEncryptRequested(owner, evt);
		}
	}

	private static class VerifyRadioListener implements ActionListener {
		private final SigningDialog owner;

		VerifyRadioListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SigningDialog.fireVerifyRequested(owner, evt);
		}
	}

	private static class EncryptRadioListener implements ActionListener {
		private final SigningDialog owner;

		EncryptRadioListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SigningDialog.fireSignRequested(owner, evt);
		}
	}

	private static class BrowseButtonListener implements ActionListener {
		private final SigningDialog owner;

		BrowseButtonListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SigningDialog.fireOpenRequested(owner, evt);
		}
	}

	private static class ImportButtonListener implements ActionListener {
		private final SigningDialog owner;

		ImportButtonListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SigningDialog.fireCloseRequested(owner, evt);
		}
	}

	private static class ConfirmButtonListener implements ActionListener {
		private final SigningDialog owner;

		ConfirmButtonListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SigningDialog.fireSaveRequested(owner, evt);
		}
	}

	private static class RetryListener implements ActionListener {
		private final SigningDialog owner;

		RetryListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SigningDialog.fireCheckRequested(owner, evt);
		}
	}

	private static class CloseButtonListener implements ActionListener {
		private final SigningDialog owner;

		CloseButtonListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SigningDialog.firePreviewRequested(owner, evt);
		}
	}

	private static class CancelButtonListener implements ActionListener {
		private final SigningDialog owner;

		CancelButtonListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SigningDialog.fireCancelRequested(owner, evt);
		}
	}

	private static class FirstCertClickListener extends MouseAdapter {
		private final SigningDialog owner;

		FirstCertClickListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			SigningDialog.fireFirstCertClicked(owner, evt);
		}
	}

	private static class FirstCertButtonListener implements ActionListener {
		private final SigningDialog owner;

		FirstCertButtonListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SigningDialog.fireFirstCertChosen(owner, evt);
		}
	}

	private static class SecondCertClickListener extends MouseAdapter {
		private final SigningDialog owner;

		SecondCertClickListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			SigningDialog.fireSecondCertClicked(owner, evt);
		}
	}

	private static class SecondCertButtonListener implements ActionListener {
		private final SigningDialog owner;

		SecondCertButtonListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SigningDialog.fireSecondCertChosen(owner, evt);
		}
	}

	private static class NoCertListener implements ActionListener {
		private final SigningDialog owner;

		NoCertListener(SigningDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SigningDialog.fireCertChosen(owner, evt);
		}
	}
}

/*
 * A modal Swing dialog for choosing a mode (sign, verify or encrypt) and its certificates, whose
 * user actions are forwarded to the inherited cryptoFacade and whose superclass callbacks are
 * answered by enabling, relabeling or swapping specific widgets. The constructor builds every
 * component first and only then replaces the placeholder texts with localized messages, because
 * that step casts the borders and writes to the components created in buildComponents.
 * showConfirmation, showDetails and showStatus all set up a new treeHelper, write a numbered
 * heading and store the full document text in documentText. updateDocumentText then shortens that
 * stored text to the header width after each of these calls and after every resize. Several
 * callbacks queue task objects with SwingUtilities.invokeLater, so their effect lands after the
 * events already pending.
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
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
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

import pl.com.galmelix.crypto.library.gui.panels.ModeButton;
import pl.com.galmelix.crypto.library.gui.panels.ModePanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SignatureDialog2 extends AbstractCertificateDialog {

	/**
	 * Full, unshortened text for documentLabel; updateDocumentText always starts again from this
	 * value, because the label's own text may already be shortened.
	 */
	private String documentText = "";
	private JButton clearButton;
	private JButton removeButton;
	private JButton backButton;
	private JButton browseButton;
	private JButton chooseButton;
	private JButton nextButton;
	/**
	 * One-row grid that holds the signer, verifier or load panels; the code adds and removes these
	 * at run time.
	 */
	private JPanel tabsPanel;
	private JButton signerCertButton;
	private JButton verifierCertButton;
	private JCheckBox certificateCheck;
	private JCheckBox signatureCheck;
	private JPanel checkPanel;
	private JLabel documentLabel;
	private JLabel messageLabel;
	private JPanel headerPanel;
	private JLabel spacerLabel;
	private JPanel previewPanel;
	private JRadioButton verifyRadio;
	private JRadioButton encryptRadio;
	private JRadioButton signRadio;
	private JScrollPane verifierScroll;
	private JLabel progressLabel;
	private JLabel logoLabel;
	private JLabel signerCertText;
	private JLabel signerCertLabel;
	private JLabel verifyLabel;
	private JLabel verifierCertText;
	private JLabel verifierCertLabel;
	private JLabel emptyLabel;
	private JPanel contentPanel;
	/**
	 * Single-cell grid that showPanel fills with the panel for the current mode, so that panel
	 * takes the whole area.
	 */
	private JPanel treePanel;
	private JPanel logoPanel;
	private JPanel certPanel;
	private JPanel signerPanel;
	private JPanel verifierPanel;
	private JPanel modePanel;
	private JProgressBar progressBar;
	private JPanel progressPanel;
	private ButtonGroup buttonGroup;
	/**
	 * Shown in place of the certificate panels while no first key info is held; its button asks
	 * the facade to load certificates.
	 */
	private JPanel loadPanel;
	private JButton loadButton;
	private JScrollPane signerCertScroll;
	private JPanel signTab;
	/**
	 * Right half of the header; selectTreePath replaces its contents with the first ModeButton of
	 * treeHelper, and getPreviewPanel exposes it.
	 */
	private JPanel messagePanel;
	/**
	 * Tabs are added in a fixed order (0 signTab, 1 progressPanel, 2 verifyTab, 3 progressTab),
	 * and refreshView, reset and closeDialog select them by these indices.
	 */
	private JTabbedPane tabbedPane;
	private JLabel statusLabel;
	private JPanel infoPanel;
	private JPanel verifyTab;
	private JPanel progressTab;
	private JScrollPane verifierCertScroll;

	/**
	 * Size bounds are set at the end of the static block and are read by the constructor and by
	 * handleComponentResized.
	 */
	private static int minWidth;
	private static int minHeight;
	private static int maxWidth;
	private static int maxHeight;
	/**
	 * Table of 51 strings filled by the static block, indexed throughout for resource paths,
	 * message keys and the placeholder texts of components.
	 */
	private static final String[] strings;

	static {
		// Each segment that the loop below reads becomes the next slot of this array, in order
		// across both blocks.
		String[] decoded = new String[51];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// Only the first segment of a block has a fixed length; the length of each later segment
		// comes from the single character that follows the previous segment.
		int partLength = 25;
		int position = -1;
		int key = 37;
		boolean secondPart = false;
		while (true) {
			// The pre-increment skips that length character, so a segment begins one index after
			// it; the first segment starts at index 0 because position starts at -1.
			String part = encoded.substring(++position, position + partLength);
			char[] chars = part.toCharArray();
			int charIndex = 0;
			do {
				int mask;
				// The mask cycles through seven values by character index, so characters 0, 7, 14
				// and so on share a mask; each character is XORed with the block key combined with
				// that mask.
				switch (charIndex % 7) {
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 110;
					break;
				case 5:
					mask = 48;
					break;
				default:
					mask = 13;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			// Interning makes equal entries share one String instance.
			decoded[index++] = new String(chars).intern();
			// Advancing position by the segment length lands on the next length character; the
			// loop continues while that index is still inside the block.
			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			// A block has been used up; after the second block the table is complete.
			if (secondPart)
				break;
			// the remaining strings are stored in a second block with its own key
			encoded = "";
			encodedLength = encoded.length();
			// The second block uses its own first-segment length and key, and setting secondPart
			// makes the next time a block runs out end the loop.
			partLength = 27;
			position = -1;
			key = 34;
			secondPart = true;
		}

		// The table is published only after both blocks are read, and the size bounds are set
		// after it.
		strings = decoded;
		minWidth = 800;
		minHeight = 550;
		maxWidth = 1400;
		maxHeight = 1000;
	}

	public SignatureDialog2(Dimension size) {
		// buildComponents must run before applyTexts, which casts the panel borders to
		// TitledBorder and writes to buttons that only exist once buildComponents has run.
		buildComponents();
		applyTexts();
		// Predefined cursor 12 is Cursor.HAND_CURSOR, which marks the two certificate labels as
		// clickable; their mouse listeners open the certificate views.
		signerCertLabel.setCursor(Cursor.getPredefinedCursor(12));
		verifierCertLabel.setCursor(Cursor.getPredefinedCursor(12));
		JRootPane root = getRootPane();
		// Input map 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the binding works wherever focus
		// is inside the dialog.
		javax.swing.InputMap inputMap = root.getInputMap(1);
		// Key code 112 is VK_F1, with no modifiers.
		javax.swing.KeyStroke key = javax.swing.KeyStroke.getKeyStroke(112,
				0);
		inputMap.put(key, strings[16]);
		// HelpAction is registered in the root pane's action map and receives this dialog.
		root.getActionMap().put(strings[15], new HelpAction(this));
		setModal(true);
		setResizable(true);

		// a given size is used only when it is not below the minimum,
		// otherwise the size is derived from the screen
		if (size != null && size.getWidth() >= minWidth
				&& size.getHeight() >= minHeight) {
			setSize(size);
		} else {
			// The screen height is reduced by 50 pixels. For example, a 1920x1080 screen gives
			// 1920x1030; both values exceed 1400x1000, so the maximum is used. A 1280x1024 screen
			// gives 1280x974, which is used as is.
			int width = (int) getToolkit().getScreenSize().getWidth();
			int height = (int) getToolkit().getScreenSize().getHeight() - 50;

			// The maximum is applied only when both dimensions exceed it. A 1600x900 screen gives
			// 1600x850, and because the height is not above 1000, that full size is used.
			if (width < minWidth || height < minHeight)
				setSize(minWidth, minHeight);
			else if (width > maxWidth && height > maxHeight)
				setSize(maxWidth, maxHeight);
			else
				setSize(width, height);
		}

		// Starts with the clear button disabled, since setButtonsEnabled only touches that button.
		setButtonsEnabled(false);
		// Centers the dialog on the screen. For example, a 1400x1000 dialog on a 1920x1080 screen
		// goes to (260, 40).
		Dimension imageDim = getSize();
		int centerX = (int) (getToolkit().getScreenSize().getWidth() / 2D - imageDim
				.getSize().getWidth() / 2D);
		int centerY = (int) (getToolkit().getScreenSize().getHeight() / 2D - imageDim
				.getSize().getHeight() / 2D);
		setLocation(centerX, centerY);
	}

	/**
	 * Replaces the placeholder texts set in buildComponents with messages looked up through
	 * MessageManager. Each border title is padded with one space on each side so that the border
	 * line does not touch the text.
	 */
	private void applyTexts() {
		((TitledBorder) modePanel.getBorder()).setTitle((new StringBuilder())
				.append(" ").append(MessageManager.getMessage(strings[36]))
				.append(" ").toString());
		((TitledBorder) certPanel.getBorder()).setTitle((new StringBuilder())
				.append(" ").append(MessageManager.getMessage(strings[17]))
				.append(" ").toString());
		((TitledBorder) signerPanel.getBorder()).setTitle((new StringBuilder())
				.append(" ").append(MessageManager.getMessage(strings[26]))
				.append(" ").toString());
		((TitledBorder) verifierPanel.getBorder()).setTitle((new StringBuilder())
				.append(" ").append(MessageManager.getMessage(strings[49]))
				.append(" ").toString());
		((TitledBorder) loadPanel.getBorder()).setTitle((new StringBuilder())
				.append(" ").append(MessageManager.getMessage(strings[13]))
				.append(" ").toString());
		signRadio.setText(MessageManager.getMessage(strings[19]));
		verifyRadio.setText(MessageManager.getMessage(strings[27]));
		encryptRadio.setText(MessageManager.getMessage(strings[29]));
		chooseButton
				.setText(MessageManager.getMessage(strings[47]));
		browseButton.setText(MessageManager.getMessage(strings[22]));
		backButton.setText(MessageManager.getMessage(strings[21]));
		removeButton.setText(MessageManager.getMessage(strings[34]));
		clearButton.setText(MessageManager.getMessage(strings[5]));
		signatureCheck.setText(MessageManager.getMessage(strings[33]));
		certificateCheck.setText(MessageManager.getMessage(strings[10]));
		signerCertButton.setText(MessageManager.getMessage(strings[23]));
		verifierCertButton.setText(MessageManager.getMessage(strings[48]));
		loadButton.setText(MessageManager.getMessage(strings[40]));
	}

	/** This method is called from within the constructor to
	 * initialise the form.
	 */
	private void buildComponents() {

		// All components are created before any is configured, because listeners and layouts refer
		// to one another.
		buttonGroup = new ButtonGroup();
		logoPanel = new JPanel();
		logoLabel = new JLabel();
		contentPanel = new JPanel();
		modePanel = new JPanel();
		signRadio = new JRadioButton();
		verifyRadio = new JRadioButton();
		encryptRadio = new JRadioButton();
		treePanel = new JPanel();
		chooseButton = new JButton();
		browseButton = new JButton();
		certPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		signTab = new JPanel();
		backButton = new JButton();
		nextButton = new JButton();
		previewPanel = new JPanel();
		messageLabel = new JLabel();
		progressPanel = new JPanel();
		progressLabel = new JLabel();
		progressBar = new JProgressBar();
		verifyTab = new JPanel();
		verifierScroll = new JScrollPane();
		verifyLabel = new JLabel();
		removeButton = new JButton();
		clearButton = new JButton();
		progressTab = new JPanel();
		emptyLabel = new JLabel();
		checkPanel = new JPanel();
		signatureCheck = new JCheckBox();
		certificateCheck = new JCheckBox();
		headerPanel = new JPanel();
		infoPanel = new JPanel();
		statusLabel = new JLabel();
		documentLabel = new JLabel();
		messagePanel = new JPanel();
		spacerLabel = new JLabel();
		tabsPanel = new JPanel();
		signerPanel = new JPanel();
		signerCertLabel = new JLabel();
		signerCertButton = new JButton();
		signerCertScroll = new JScrollPane();
		signerCertText = new JLabel();
		verifierPanel = new JPanel();
		verifierCertLabel = new JLabel();
		verifierCertButton = new JButton();
		verifierCertScroll = new JScrollPane();
		verifierCertText = new JLabel();
		loadPanel = new JPanel();
		loadButton = new JButton();

		// The window's close control does not hide or dispose the dialog by itself.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		logoPanel.setBackground(new Color(255, 255, 255));
		logoLabel.setBackground(new Color(255, 255, 255));
		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Class.getResource resolves the path against this class's package unless it starts with a
		// slash, so the image must be on the classpath.
		logoLabel.setIcon(new ImageIcon(getClass().getResource(strings[2])));
		GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
		logoPanel.setLayout(logoPanelLayout);
		// In these GroupLayout calls, -1 means default size and 32767 (Short.MAX_VALUE) lets the
		// component stretch without limit.
		logoPanelLayout.setHorizontalGroup(logoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(logoLabel,-1,-1,32767));
		logoPanelLayout.setVerticalGroup(
				logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(logoPanelLayout.createSequentialGroup().add(
								logoLabel,GroupLayout.PREFERRED_SIZE,852,GroupLayout.PREFERRED_SIZE)
						.addContainerGap(-1,32767)));
		// Border titles and texts set here are placeholders; applyTexts overwrites most of them
		// right after construction.
		modePanel.setBorder(BorderFactory.createTitledBorder(strings[50]));
		modePanel.setPreferredSize(new Dimension(435,173));
		// All three radios share one ButtonGroup, so exactly one mode is selected. Sign is
		// selected first, which matches getSelectedIndex returning 1.
		buttonGroup.add(signRadio);
		signRadio.setSelected(true);
		signRadio.setText(strings[38]);
		signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		signRadio.setMargin(new Insets(0,0,0,0));
		// Each radio listener passes its mode code to cryptoFacade.changeMode: 0 for encrypt, 1
		// for sign, 2 for verify.
		signRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				signRadioActionPerformed(evt);
			}
		});
		buttonGroup.add(verifyRadio);
		verifyRadio.setText(strings[9]);
		verifyRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		verifyRadio.setMargin(new Insets(0,0,0,0));
		verifyRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				verifyRadioActionPerformed(evt);
			}
		});
		buttonGroup.add(encryptRadio);
		encryptRadio.setText(strings[8]);
		encryptRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		encryptRadio.setMargin(new Insets(0,0,0,0));
		encryptRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				encryptRadioActionPerformed(evt);
			}
		});
		treePanel.setLayout(new GridLayout(1, 1));
		chooseButton.setText(strings[41]);
		chooseButton.setMaximumSize(new Dimension(121, 23));
		chooseButton.setMinimumSize(new Dimension(121, 23));
		chooseButton.setPreferredSize(new Dimension(121, 23));
		chooseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chooseButtonActionPerformed(evt);
			}
		});
		browseButton.setText(strings[42]);
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				browseButtonActionPerformed(evt);
			}
		});
		GroupLayout modePanelLayout = new GroupLayout(modePanel);
		modePanel.setLayout(modePanelLayout);
		// Puts the three radios and, after a stretchable gap, the choose and browse buttons in one
		// row, with treePanel spanning the full width below.
		modePanelLayout.setHorizontalGroup(modePanelLayout.createParallelGroup(GroupLayout.LEADING).add(modePanelLayout.createSequentialGroup().add(modePanelLayout.createParallelGroup(GroupLayout.LEADING).add(modePanelLayout.createSequentialGroup().add(signRadio).add(22, 22, 22).add(verifyRadio).add(16, 16, 16).add(encryptRadio).addPreferredGap(LayoutStyle.RELATED,-1,32767).add(chooseButton,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE).add(16, 16, 16).add(browseButton)).add(treePanel,-1,-1,32767)).addContainerGap()));
		modePanelLayout.setVerticalGroup(modePanelLayout.createParallelGroup(GroupLayout.LEADING).add(modePanelLayout.createSequentialGroup().add(modePanelLayout.createParallelGroup(GroupLayout.BASELINE).add(signRadio).add(verifyRadio).add(encryptRadio).add(browseButton).add(chooseButton,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(treePanel,-1,178,32767).addContainerGap()));
		certPanel.setBorder(BorderFactory.createTitledBorder(strings[1]));
		// Tab placement 2 is SwingConstants.LEFT. The pane is disabled so the user cannot switch
		// tabs; the code switches them with setSelectedIndex.
		tabbedPane.setTabPlacement(2);
		tabbedPane.setEnabled(false);
		backButton.setText(strings[30]);
		backButton.setMaximumSize(new Dimension(90, 23));
		backButton.setMinimumSize(new Dimension(90, 23));
		backButton.setPreferredSize(new Dimension(90, 23));
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				backButtonActionPerformed(evt);
			}
		});
		nextButton.setText(strings[3]);
		// Next stays disabled until setCancelEnabled(true) is called.
		nextButton.setEnabled(false);
		nextButton.setMaximumSize(new Dimension(90, 23));
		nextButton.setMinimumSize(new Dimension(90, 23));
		nextButton.setPreferredSize(new Dimension(90, 23));
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				nextButtonActionPerformed(evt);
			}
		});
		previewPanel.setBackground(new Color(255, 255, 255));
		previewPanel.setBorder(BorderFactory.createTitledBorder(""));
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText(strings[37]);
		GroupLayout previewPanelLayout = new GroupLayout(previewPanel);
		previewPanel.setLayout(previewPanelLayout);
		previewPanelLayout.setHorizontalGroup(previewPanelLayout.createParallelGroup(GroupLayout.LEADING).add(messageLabel,-1,690,32767));
		previewPanelLayout.setVerticalGroup(previewPanelLayout.createParallelGroup(GroupLayout.LEADING).add(messageLabel,-1,79,32767));
		GroupLayout signTabLayout = new GroupLayout(signTab);
		signTab.setLayout(signTabLayout);
		signTabLayout.setHorizontalGroup(signTabLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,signTabLayout.createSequentialGroup().add(previewPanel,-1,-1,32767).add(40, 40, 40).add(signTabLayout.createParallelGroup(GroupLayout.TRAILING).add(nextButton,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE).add(backButton,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE)).addContainerGap()));
		signTabLayout.setVerticalGroup(signTabLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,signTabLayout.createSequentialGroup().addContainerGap().add(signTabLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING,previewPanel,-1,-1,32767).add(signTabLayout.createSequentialGroup().add(nextButton,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 46, 32767).add(backButton,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE))).addContainerGap()));
		// Tabs carry empty titles; only their index matters.
		tabbedPane.addTab("", signTab);
		progressLabel.setForeground(new Color(0, 0, 102));
		progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
		progressLabel.setVerticalAlignment(SwingConstants.TOP);
		// An indeterminate bar animates without a value; progressLabel under it is set through
		// setProgressText.
		progressBar.setIndeterminate(true);
		GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
		progressPanel.setLayout(progressPanelLayout);
		progressPanelLayout.setHorizontalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING).add(progressPanelLayout.createSequentialGroup().addContainerGap().add(progressPanelLayout.createParallelGroup(GroupLayout.LEADING).add(progressLabel,-1,814,32767).add(progressBar,-1,814,32767)).addContainerGap()));
		progressPanelLayout.setVerticalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,progressPanelLayout.createSequentialGroup().add(30, 30, 30).add(progressBar,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE).add(23, 23, 23).add(progressLabel,-1,-1,32767).add(88, 88, 88)));
		tabbedPane.addTab("", progressPanel);
		verifierScroll.setBorder(BorderFactory.createTitledBorder(""));
		verifyLabel.setBackground(new Color(255, 255, 255));
		verifyLabel.setHorizontalAlignment(SwingConstants.LEFT);
		verifyLabel.setText(strings[6]);
		verifyLabel.setOpaque(true);
		// setFilePath writes into verifyLabel, which scrolls when the path is long.
		verifierScroll.setViewportView(verifyLabel);
		removeButton.setText(strings[35]);
		removeButton.setMaximumSize(new Dimension(90, 23));
		removeButton.setMinimumSize(new Dimension(90, 23));
		removeButton.setPreferredSize(new Dimension(90, 23));
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeButtonActionPerformed(evt);
			}
		});
		clearButton.setText(strings[18]);
		clearButton.setMaximumSize(new Dimension(90, 23));
		clearButton.setMinimumSize(new Dimension(90, 23));
		clearButton.setPreferredSize(new Dimension(90, 23));
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearButtonActionPerformed(evt);
			}
		});
		GroupLayout verifyTabLayout = new GroupLayout(verifyTab);
		verifyTab.setLayout(verifyTabLayout);
		verifyTabLayout.setHorizontalGroup(verifyTabLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,verifyTabLayout.createSequentialGroup().add(verifierScroll,-1,683,32767).add(51, 51, 51).add(verifyTabLayout.createParallelGroup(GroupLayout.TRAILING).add(removeButton,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE).add(clearButton,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE)).addContainerGap()));
		verifyTabLayout.setVerticalGroup(verifyTabLayout.createParallelGroup(GroupLayout.LEADING).add(verifyTabLayout.createSequentialGroup().addContainerGap().add(verifyTabLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,verifierScroll,-1,92,32767).add(verifyTabLayout.createSequentialGroup().add(clearButton,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED,46,32767).add(removeButton,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE))).addContainerGap()));
		tabbedPane.addTab("", verifyTab);
		emptyLabel.setBackground(new Color(255, 255, 255));
		emptyLabel.setHorizontalAlignment(SwingConstants.LEFT);
		emptyLabel.setText(strings[4]);
		GroupLayout progressTabLayout = new GroupLayout(progressTab);
		progressTab.setLayout(progressTabLayout);
		progressTabLayout.setHorizontalGroup(progressTabLayout.createParallelGroup(GroupLayout.LEADING).add(emptyLabel,-1,834,32767));
		progressTabLayout.setVerticalGroup(progressTabLayout.createParallelGroup(GroupLayout.LEADING).add(emptyLabel,-1,114,32767));
		tabbedPane.addTab("", progressTab);
		// Both boxes start checked; isReady reads signatureCheck and canProceed reads
		// certificateCheck.
		signatureCheck.setSelected(true);
		signatureCheck.setText(strings[11]);
		signatureCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		signatureCheck.setMargin(new Insets(0,0,0,0));
		certificateCheck.setSelected(true);
		certificateCheck.setText(strings[45]);
		certificateCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		certificateCheck.setMargin(new Insets(0,0,0,0));
		GroupLayout checkPanelLayout = new GroupLayout(checkPanel);
		checkPanel.setLayout(checkPanelLayout);
		checkPanelLayout.setHorizontalGroup(checkPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,checkPanelLayout.createSequentialGroup().add(signatureCheck).addPreferredGap(LayoutStyle.RELATED,-1,32767).add(certificateCheck).addContainerGap()));
		checkPanelLayout.setVerticalGroup(checkPanelLayout.createParallelGroup(GroupLayout.LEADING).add(checkPanelLayout.createSequentialGroup().add(checkPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(certificateCheck).add(signatureCheck)).addContainerGap(-1,32767)));
		// A one-row grid with 0 columns puts infoPanel and messagePanel side by side in equal
		// widths.
		headerPanel.setLayout(new GridLayout(1, 0));
		// A single space keeps each empty label at one text line of height, so the header does not
		// collapse.
		statusLabel.setText(" ");
		documentLabel.setText(" ");
		GroupLayout infoPanelLayout = new GroupLayout(infoPanel);
		infoPanel.setLayout(infoPanelLayout);
		infoPanelLayout.setHorizontalGroup(infoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(infoPanelLayout.createSequentialGroup().addContainerGap().add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(documentLabel,GroupLayout.PREFERRED_SIZE,459,GroupLayout.PREFERRED_SIZE).add(statusLabel)).addContainerGap(-1,32767)));
		infoPanelLayout.setVerticalGroup(infoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(infoPanelLayout.createSequentialGroup().add(statusLabel).addPreferredGap(LayoutStyle.RELATED).add(documentLabel).addContainerGap(-1,32767)));
		headerPanel.add(infoPanel);
		spacerLabel.setText(" ");
		GroupLayout messagePanelLayout = new GroupLayout(messagePanel);
		messagePanel.setLayout(messagePanelLayout);
		messagePanelLayout.setHorizontalGroup(messagePanelLayout.createParallelGroup(GroupLayout.LEADING).add(messagePanelLayout.createSequentialGroup().add(77, 77, 77).add(spacerLabel).addContainerGap(347,32767)));
		messagePanelLayout.setVerticalGroup(messagePanelLayout.createParallelGroup(GroupLayout.LEADING).add(messagePanelLayout.createSequentialGroup().add(spacerLabel).addContainerGap(28,32767)));
		headerPanel.add(messagePanel);
		GroupLayout certPanelLayout = new GroupLayout(certPanel);
		certPanel.setLayout(certPanelLayout);
		// certPanel stacks the header, the tabbed pane and the checkbox row, and each stretches to
		// the panel width.
		certPanelLayout.setHorizontalGroup(certPanelLayout.createParallelGroup(GroupLayout.LEADING).add(certPanelLayout.createSequentialGroup().addContainerGap().add(checkPanel,-1,-1,32767)).add(headerPanel,0,0,32767).add(tabbedPane));
		certPanelLayout.setVerticalGroup(certPanelLayout.createParallelGroup(GroupLayout.LEADING).add(certPanelLayout.createSequentialGroup().add(headerPanel,GroupLayout.PREFERRED_SIZE,42,GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(tabbedPane,GroupLayout.PREFERRED_SIZE,119,GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(checkPanel,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE).addContainerGap()));
		// With the row count fixed at one, GridLayout derives the column count from the number of
		// children, so adding or removing panels later changes how the row is split.
		tabsPanel.setLayout(new GridLayout(1, 2));
		signerPanel.setBorder(BorderFactory.createTitledBorder(null, strings[31], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 51, 51)));
		signerCertLabel.setText(strings[43]);
		// A click on the label asks the facade to show the signer certificate.
		signerCertLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				signerCertLabelMouseClicked(evt);
			}
		});
		signerCertButton.setText(strings[28]);
		signerCertButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				signerCertButtonActionPerformed(evt);
			}
		});
		signerCertText.setText(strings[44]);
		signerCertText.setAutoscrolls(true);
		signerCertScroll.setViewportView(signerCertText);
		GroupLayout signerPanelLayout = new GroupLayout(signerPanel);
		signerPanel.setLayout(signerPanelLayout);
		signerPanelLayout.setHorizontalGroup(signerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,signerPanelLayout.createSequentialGroup().add(signerCertScroll,-1,196,32767).add(20, 20, 20).add(signerPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(signerCertLabel).add(signerCertButton))));
		signerPanelLayout.setVerticalGroup(signerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,signerPanelLayout.createSequentialGroup().add(signerCertButton).addPreferredGap(LayoutStyle.RELATED,22,32767).add(signerCertLabel,GroupLayout.PREFERRED_SIZE,34,GroupLayout.PREFERRED_SIZE)).add(signerCertScroll,-1,75,32767));
		tabsPanel.add(signerPanel);
		verifierPanel.setBorder(BorderFactory.createTitledBorder(strings[39]));
		verifierCertLabel.setText(strings[44]);
		verifierCertLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				verifierCertLabelMouseClicked(evt);
			}
		});
		verifierCertButton.setText(strings[7]);
		verifierCertButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				verifierCertButtonActionPerformed(evt);
			}
		});
		verifierCertText.setText(strings[44]);
		verifierCertText.setAutoscrolls(true);
		verifierCertScroll.setViewportView(verifierCertText);
		GroupLayout verifierPanelLayout = new GroupLayout(verifierPanel);
		verifierPanel.setLayout(verifierPanelLayout);
		verifierPanelLayout.setHorizontalGroup(verifierPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,verifierPanelLayout.createSequentialGroup().add(verifierCertScroll,-1,196,32767).add(20, 20, 20).add(verifierPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(verifierCertLabel).add(verifierCertButton))));
		verifierPanelLayout.setVerticalGroup(verifierPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,verifierPanelLayout.createSequentialGroup().add(verifierCertButton).addPreferredGap(LayoutStyle.RELATED,25,32767).add(verifierCertLabel,GroupLayout.PREFERRED_SIZE,31,GroupLayout.PREFERRED_SIZE)).add(verifierCertScroll,-1,75,32767));
		tabsPanel.add(verifierPanel);
		loadPanel.setBorder(BorderFactory.createTitledBorder(strings[0]));
		// Disabling a JPanel does not disable its children, so loadButton stays usable.
		loadPanel.setEnabled(false);
		loadButton.setText(strings[46]);
		loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadButtonActionPerformed(evt);
			}
		});
		// loadPanel keeps JPanel's default FlowLayout, which centers the button.
		loadPanel.add(loadButton);
		tabsPanel.add(loadPanel);
		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		// contentPanel stacks the mode panel, the certificate panel and the certificate tabs from
		// top to bottom.
		contentPanelLayout.setHorizontalGroup(contentPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,contentPanelLayout.createSequentialGroup().add(contentPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING,modePanel,-1,867,32767).add(GroupLayout.LEADING,tabsPanel,-1,-1,32767).add(certPanel,-1,-1,32767)).addContainerGap()));
		contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,contentPanelLayout.createSequentialGroup().add(modePanel,-1,245,32767).addPreferredGap(LayoutStyle.RELATED).add(certPanel,GroupLayout.PREFERRED_SIZE,224,GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(tabsPanel,GroupLayout.PREFERRED_SIZE,102,GroupLayout.PREFERRED_SIZE).addContainerGap()));
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The logo column sits at a fixed width on the left, and the content takes the rest of the
		// width.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(logoPanel,GroupLayout.PREFERRED_SIZE,-1,GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(contentPanel,-1,-1,32767)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(logoPanel,GroupLayout.PREFERRED_SIZE,605,32767).add(layout.createSequentialGroup().add(contentPanel,-1,-1,32767).add(11, 11, 11)));
		// pack sizes the dialog to its preferred size; the constructor then replaces this with
		// setSize.
		pack();
	}

	@Override
	void handleComponentResized(ComponentEvent e) {
		// The two checks run separately. A 700x500 drag first becomes 800x500, then 800x550. No
		// maximum is enforced while resizing.
		if (getWidth() < minWidth)
			setSize(minWidth, getHeight());
		if (getHeight() < minHeight)
			setSize(getWidth(), minHeight);
		// Refits the header text to the new width of its parent.
		updateDocumentText();
	}

	private void loadButtonActionPerformed(ActionEvent e) {
		// If the facade now holds first key info, the load panel is swapped for the signer panel
		// before both certificate views are refreshed.
		cryptoFacade.loadCertificates();
		if (firstKeyInfo != null) {
			tabsPanel.remove(loadPanel);
			tabsPanel.add(signerPanel);
		}
		updateSignerInfo();
		updateVerifierInfo();
	}

	private void verifierCertButtonActionPerformed(ActionEvent e) {
		// After the facade's choice, updateVerifierInfo shows or removes the verifier panel
		// depending on secondKeyInfo.
		cryptoFacade.chooseVerifierCertificate();
		updateVerifierInfo();
	}

	private void signerCertButtonActionPerformed(ActionEvent e) {
		cryptoFacade.chooseSignerCertificate();
		updateSignerInfo();
	}

	private void encryptRadioActionPerformed(ActionEvent e) {
		// Mode codes match getSelectedIndex and selectIndex: 0 encrypt, 1 sign, 2 verify.
		cryptoFacade.changeMode(operationSource, operationTarget, 0);
	}

	private void verifyRadioActionPerformed(ActionEvent e) {
		cryptoFacade.changeMode(operationSource, operationTarget, 2);
	}

	private void signRadioActionPerformed(ActionEvent e) {
		cryptoFacade.changeMode(operationSource, operationTarget, 1);
	}

	private void clearButtonActionPerformed(ActionEvent e) {
		cryptoFacade.clear();
	}

	private void verifierCertLabelMouseClicked(MouseEvent e) {
		cryptoFacade.showVerifierCertificate();
	}

	private void signerCertLabelMouseClicked(MouseEvent e) {
		cryptoFacade.showSignerCertificate();
	}

	private void removeButtonActionPerformed(ActionEvent e) {
		cryptoFacade.remove();
	}

	private void nextButtonActionPerformed(ActionEvent e) {
		cryptoFacade.next();
	}

	private void backButtonActionPerformed(ActionEvent e) {
		cryptoFacade.back();
	}

	private void chooseButtonActionPerformed(ActionEvent e) {
		// chooseButton schedules the inherited update, while browseButton calls saveAndOpen.
		scheduleUpdate();
	}

	private void browseButtonActionPerformed(ActionEvent e) {
		saveAndOpen();
	}

	@Override
	public void setButtonsEnabled(boolean enabled) {
		clearButton.setEnabled(enabled);
	}

	@Override
	public void showMessage(String text) {
		// Message text is shown as the label of removeButton.
		removeButton.setText(text);
	}

	@Override
	public void setBusy(boolean busy) {
		// backButton is enabled exactly while busy is true.
		backButton.setEnabled(busy);
	}

	@Override
	public void setSaveEnabled(boolean enabled) {
	}

	@Override
	public void setCancelEnabled(boolean enabled) {
		// Toggles nextButton, the only control that enables it after construction.
		nextButton.setEnabled(enabled);
	}

	@Override
	public void setDialogTitle(String title) {
		// The title is shown as nextButton's label.
		nextButton.setText(title);
	}

	@Override
	public boolean isReady() {
		return signatureCheck.isSelected();
	}

	@Override
	public boolean canProceed() {
		return certificateCheck.isSelected();
	}

	@Override
	public void showError(String infoText, int textType) {
		messageLabel.setHorizontalAlignment(textType);
		messageLabel.setText(infoText);
	}

	@Override
	public void showText(String text) {
	}

	@Override
	public void setFilePath(String filePath) {
		verifyLabel.setText(filePath);
	}

	@Override
	public int getSelectedIndex() {
		int index = 0;
		if (verifyRadio.isSelected()) {
			index = 2;
		} else if (signRadio.isSelected()) {
			index = 1;
		}
		return index;
	}

	@Override
	public void selectIndex(int index) {
		if (index == 2)
			verifyRadio.setSelected(true);
		else if (index == 1)
			signRadio.setSelected(true);
		else
			encryptRadio.setSelected(true);
	}

	@Override
	public void setProgressVisible(boolean visible) {
		signRadio.setEnabled(visible);
	}

	@Override
	public void setNextEnabled(boolean enabled) {
		// The null checks make the call a no-op for a button that has not been created yet.
		if (signerCertButton != null)
			signerCertButton.setEnabled(enabled);
		if (verifierCertButton != null)
			verifierCertButton.setEnabled(enabled);
	}

	@Override
	public void showConfirmation(boolean signed, boolean encrypted, String text,
			String documentPath) {
		treeHelper = new ModePanel(
				OperationType.SIGN, signed, false, false);
		String title = "";
		String labelText = MessageManager.getMessage(strings[32])
				+ " " + (++signatureCount) + "" + signatureCountSuffix;
		statusLabel.setText(labelText);
		statusLabel.repaint();
		Font infoFont = documentLabel.getFont()
				.deriveFont(1);
		documentText = documentPath;
		documentLabel.setFont(infoFont);
		documentLabel.setToolTipText(documentText);
		documentLabel.setText(documentText);
		documentLabel.repaint();
		updateDocumentText();
	}

	@Override
	public void showDetails(boolean signed, boolean signInvalid, String sigText,
			boolean encrypted, boolean remembered, String documentPath) {
		treeHelper = new ModePanel(
				OperationType.VERIFY, signed, encrypted, remembered);
		String title = "";
		String labelText = MessageManager.getMessage(strings[12])
				+ " " + (++verificationCount) + "" + verificationCountSuffix;
		statusLabel.setText(labelText);
		statusLabel.repaint();
		Font infoFont = documentLabel.getFont()
				.deriveFont(1);
		documentLabel.setFont(infoFont);
		documentText = documentPath;
		documentLabel.setToolTipText(documentText);
		documentLabel.setText(documentText);
		documentLabel.repaint();
		updateDocumentText();
	}

	@Override
	public void showStatus(boolean success, String message, String description) {
		treeHelper = new ModePanel(ModePanel.STATUS);
		String title = "";
		String labelText = MessageManager.getMessage(strings[20])
				+ " " + (++statusCount) + "" + statusCountSuffix;
		statusLabel.setText(labelText);
		statusLabel.repaint();
		Font infoFont = documentLabel.getFont()
				.deriveFont(1);
		documentLabel.setFont(infoFont);
		documentText = description;
		documentLabel.setToolTipText(documentText);
		documentLabel.setText(documentText);
		documentLabel.repaint();
		updateDocumentText();
	}

	/**
	 * Text shown under the progress bar on tab 1.
	 */
	public void setProgressText(String labelText) {
		progressLabel.setText(labelText);
	}

	@Override
	public void showSummary() {
		setCancelEnabled(false);
		setBusy(false);
		setProgressVisible(true);
		selectIndex(1);
		showError("", 0);
		showText("");
	}

	@Override
	public void updateTree() {
		// updateUI reinstalls the tree's look-and-feel delegate, which forces a full relayout and
		// repaint of the inherited tree.
		tree.updateUI();
	}

	@Override
	public void selectTreePath(TreePath path, Object oldValue) {
		if (oldValue != null) {
			treePanel.removeAll();
			treePanel.updateUI();
		}
		tree.scrollPathToVisible(path);
		if (oldValue != null)
			darkenBackground((JLabel) oldValue);
		tree.repaint();
		if (treeHelper == null)
			return;
		ModeButton leaf = treeHelper.getButtons()[0];
		messagePanel.removeAll();
		messagePanel.setLayout(new GridLayout(1, 1));
		messagePanel.add(leaf);
		messagePanel.repaint();
	}

	@Override
	public void showPanel(JPanel panel) {
		treePanel.removeAll();
		if (panel != null) {
			treePanel.add(panel);
			treePanel.updateUI();
		}
	}

	@Override
	public void loadData() {
		if (treeHelper == null)
			return;
		treeHelper.getButtons()[0].getIconLabel().setIcon(null);
	}

	@Override
	public void saveData() {
		if (treeHelper == null)
			return;
		setDialogTitle(treeHelper.getButtons()[0].getCaption());
	}

	@Override
	public void validateInput() {
		if (treeHelper == null)
			return;
		showMessage(treeHelper.getButtons()[0].getCaption());
	}

	@Override
	public void setSelectedNodes(final TreeNode[] nodes) {
		SwingUtilities.invokeLater(new SelectNodesTask(this, nodes));
	}

	@Override
	public void clearState() {
		tabbedPane.setUI(new ExtBasicTabbedPaneUI());
		loadPanel.setVisible(false);
		tabsPanel.remove(loadPanel);
		updateSignerInfo();
		updateVerifierInfo();
		if (!pendingFlag) {
			tabsPanel.setVisible(false);
			setCancelEnabled(false);
			setFilePath("");
			return;
		}
		if (firstKeyInfo == null) {
			tabsPanel.remove(signerPanel);
			tabsPanel.remove(verifierPanel);
			tabsPanel.add(loadPanel);
			loadPanel.setVisible(true);
			setCancelEnabled(false);
		}
		setFilePath("");
	}

	@Override
	public void closeDialog() {
		tabbedPane.setSelectedIndex(2);
	}

	@Override
	public void refreshView() {
		tabbedPane.setSelectedIndex(0);
	}

	@Override
	public void reset() {
		Icon buttonIcon = new ImageIcon(
				ResourceLoader.loadImage(strings[14]));
		treeHelper.getButtons()[0].getIconLabel().setIcon(buttonIcon);
		tabbedPane.setSelectedIndex(1);
	}

	@Override
	public void setPageIndex(int type) {
		final int mapping = mapKeyType(type);
		if (mapping == -1)
			return;
		SwingUtilities.invokeLater(new PageIndexTask(this, mapping));
	}

	@Override
	public void setViewMode(int index) {
		final int mapping = mapKeyType(index);
		if (mapping == -1)
			return;
		SwingUtilities.invokeLater(new ViewModeTask(this, mapping));
	}

	/**
	 * deriveFont(0) is Font.PLAIN. Setting the same text again and revalidating makes the layout
	 * use the new font metrics.
	 */
	private void setPlainFont(JLabel label) {
		Font font = label.getFont();
		font = font.deriveFont(0);
		label.setFont(font);
		label.setText(label.getText());
		label.revalidate();
	}

	/**
	 * deriveFont(1) is Font.BOLD; the text is refreshed and the label revalidated for the same
	 * reason as in setPlainFont.
	 */
	private void setBoldFont(JLabel label) {
		Font font = label.getFont();
		font = font.deriveFont(1);
		label.setFont(font);
		label.setText(label.getText());
		label.revalidate();
	}

	/**
	 * Each channel is lowered by 55 and clamped at 0. For example, white (255,255,255) becomes
	 * (200,200,200), and (30,100,200) becomes (0,45,145).
	 */
	private void darkenBackground(JLabel label) {
		int shade = 55;
		int r = label.getBackground().getRed() - shade;
		r = r >= 0 ? r : 0;
		int g = label.getBackground().getGreen() - shade;
		g = g >= 0 ? g : 0;
		int b = label.getBackground().getBlue() - shade;
		b = b >= 0 ? b : 0;
		label.setBackground(new Color(r, g, b));
	}

	private void updateSignerInfo() {
		// If no icon exists for the certificate type, the label keeps its previous text and icon.
		// Without key info the panel is only hidden, not removed from tabsPanel.
		if (firstKeyInfo != null) {
			signerCertText.setText(CertificateDisplay.describeCertInfo(firstKeyInfo));
			Icon certIcon = CertificateDisplay.getCertificateIcon(firstKeyInfo
					.getCertificateType());
			if (certIcon != null) {
				signerCertLabel.setText("");
				signerCertLabel.setIcon(certIcon);
			}
			signerPanel.setVisible(true);
		} else {
			signerPanel.setVisible(false);
		}
	}

	private void updateVerifierInfo() {
		// Adding a component that is already in the container moves it to the end rather than
		// duplicating it, so repeated calls are harmless. Without key info the panel is removed,
		// which gives its grid column back.
		if (secondKeyInfo != null) {
			tabsPanel.add(verifierPanel);
			verifierCertText.setText(CertificateDisplay.describeCertInfo(secondKeyInfo));
			Icon certIcon = CertificateDisplay.getCertificateIcon(secondKeyInfo
					.getCertificateType());
			if (certIcon != null) {
				verifierCertLabel.setText("");
				verifierCertLabel.setIcon(certIcon);
			}
			verifierPanel.setVisible(true);
		} else {
			verifierPanel.setVisible(false);
			tabsPanel.remove(verifierPanel);
		}
	}

	// Replaces tokens of the document text one by one until it fits the parent width.
	private void updateDocumentText() {
		// The stored text is extended with a fixed suffix from the table before it is measured.
		String title = documentText + strings[24];
		Font infoFont = documentLabel.getFont();
		FontMetrics infoMetrics = documentLabel.getFontMetrics(infoFont);
		List tokens = StringUtil.toTokenList(title, "");
		// The loop below only runs when there are more than two tokens and stops through its break
		// statements. It starts at the second-to-last token and moves toward the front, and
		// earlier replacements stay in place. For 5 tokens that are too wide, indices 3, 2, 1 and
		// 0 are replaced in turn, and the loop stops after index 0 because lineCount reaches 6.
		// The last token is never replaced.
		int totalLines = tokens.size();
		int lineCount = 2;
		int textWidth = infoMetrics.stringWidth(title);

		while (totalLines > 2) {
			// The available width is that of documentLabel's parent, so the label must already be
			// inside its panel.
			if (textWidth > documentLabel.getParent().getWidth()) {
				tokens.set(totalLines - lineCount, strings[25]);
				StringBuilder sb = new StringBuilder();
				int i = 0;
				do {
					if (i >= totalLines)
						break;
					sb.append((String) tokens.get(i));
					if (i < totalLines - 1)
						sb.append("");
					i++;
				} while (true);
				lineCount++;
				title = sb.toString();
				textWidth = infoMetrics.stringWidth(title);
				if (lineCount > totalLines)
					break;
			} else {
				break;
			}
		}
		documentLabel.setText(title);
	}

	@Override
	public void refreshState() {
	}

	@Override
	public void showList(String message, List<String> items, String description) {
	}

	@Override
	public void showListChoice(String message, List<String> items, String description) {
	}

	@Override
	public void onStateChanged(boolean cp_abe) {
	}

	/**
	 * Package-level static access to the header's messagePanel, the container that selectTreePath
	 * fills.
	 */
	static JPanel getPreviewPanel(SignatureDialog2 dialog) {
		return dialog.messagePanel;
	}
}

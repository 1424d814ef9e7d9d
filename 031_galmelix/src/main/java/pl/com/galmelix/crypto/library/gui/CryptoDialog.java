/*
 * Builds and runs a modal Swing dialog that works on one file the caller supplies. It has three
 * mode radio buttons with a details area, a pane of four pages that only code can switch (message,
 * progress, result and help), and an action row of signer, recipient and cancel panels. Each
 * button, radio and certificate label passes its event through a small listener class and a static
 * fire method to a private handler, and that handler calls the callbacks object inherited from
 * BaseDialog. The callbacks then drive the view back through the overridden setters and show
 * methods. The constructor must run initComponents before updateTexts, because updateTexts casts
 * the titled borders that initComponents installs.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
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
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.panels.ModeButton;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class CryptoDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled once by the static initializer and then only read. The indexes used below run from 0
	 * to 52 and pick placeholder texts, message keys for MessageManager, resource paths for the
	 * logo and the progress icon, and action-map keys for the root pane.
	 */
	private static final String[] strings;
	/**
	 * Read only by the constructor. While it holds 0, every new dialog switches BaseDialog debug
	 * mode off.
	 */
	private static int configMode = 0;
	/**
	 * The four bounds are assigned at the end of the static initializer. 800 by 550 is the floor
	 * that both the constructor and handleComponentEvent enforce. 1400 by 1000 caps only the
	 * automatic sizing, and only when the screen is wider than 1400.
	 */
	private static int minWidth;
	private static int minHeight;
	private static int maxWidth;
	private static int maxHeight;

	/**
	 * Holds the full, unshortened text last passed to a show method. updateFileLabel always starts
	 * from this value, so repeated resizes never shorten an already shortened label twice.
	 */
	private String displayedText = "";
	private JButton okButton;
	private JButton stopButton;
	private JButton backButton;
	private JButton browseButton;
	private JButton signButton;
	private JButton nextButton;
	private JPanel actionPanel;
	private JButton copyButton;
	private JButton chooseButton;
	private JCheckBox includeDataCheck;
	private JCheckBox includeSignatureCheck;
	private JPanel optionsPanel;
	private JLabel fileNameLabel;
	private JLabel textLabel;
	private JPanel infoPanel;
	private JLabel statusLabel;
	private JPanel textPanel;
	private JRadioButton encryptRadio;
	private JRadioButton decryptRadio;
	private JRadioButton signRadio;
	private JScrollPane textScroll;
	private JScrollPane verifyScroll;
	private JLabel progressLabel;
	private JLabel logoLabel;
	private JLabel signerInfoLabel;
	private JLabel signerCertLabel;
	private JLabel verifyResultLabel;
	private JLabel recipientInfoLabel;
	private JLabel recipientCertLabel;
	private JLabel helpLabel;
	private JPanel contentPanel;
	private JPanel detailsPanel;
	private JPanel logoPanel;
	private JPanel tabsPanel;
	private JPanel signerPanel;
	private JPanel recipientPanel;
	private JPanel keyPanel;
	private JProgressBar progressBar;
	private JPanel progressPanel;
	private ButtonGroup modeGroup;
	private JPanel cancelPanel;
	private JButton cancelButton;
	private JScrollPane signerScroll;
	private JPanel mainTab;
	private JPanel previewPanel;
	private JTabbedPane tabbedPane;
	private JLabel infoLabel;
	private JPanel infoCell;
	private JPanel verifyTab;
	private JPanel helpTab;
	private JScrollPane recipientScroll;

	static {
		// Decodes the dialog's string table.
		String[] decoded = new String[53];
		// Next free slot in decoded. It rises by one for each finished chunk, so the data must
		// hold at most 53 chunks.
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Length of the chunk about to be read. After each chunk, the character at the new
		// position gives the length of the following chunk.
		char chunkLength = '\u0138';
		int position = -1;
		// Each pass of the outer loop takes one chunk and transforms it in place. On the first set
		// of data, the default branch keeps the outer loop going; on the second set, mode 0 ends
		// it with break outer.
		outer: while (true) {
			// The key is 3 for chunks of the first data set and 116 for the second, so the same
			// character maps differently in the two sets.
			int key = 3;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				// A chunk of one character skips the end check on its first step, so that its
				// single character is still transformed before the chunk is stored.
				boolean checkEnd = charCount > 1;
				while (true) {
					if (checkEnd) {
						if (charCount <= charIndex) {
							String value = new String(chars).intern();
							// mode is -1 for first-set chunks, which fall into the default branch.
							// Once the first set runs out, data and position are reset, and mode 0
							// marks the second set, whose end stops decoding for good.
							switch (currentMode) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < dataLength) {
									chunkLength = data.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < dataLength) {
									chunkLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '&';
								position = -1;
								break;
							}
							key = 116;
							position++;
							chunk = data.substring(position, position + chunkLength);
							mode = 0;
							break;
						}
						checkEnd = false;
						continue;
					}
					int mask;
					// The mask cycles through seven values by character index. Index 9, for
					// example, uses 9 % 7 = 2 and therefore mask 23.
					switch (charIndex % 7) {
					case 0:
						mask = 32;
						break;
					case 1:
						mask = 50;
						break;
					case 2:
						mask = 23;
						break;
					case 3:
						mask = 106;
						break;
					case 4:
						mask = 47;
						break;
					case 5:
						mask = 21;
						break;
					default:
						mask = 51;
						break;
					}
					// XOR with key ^ mask undoes itself when applied twice, so each character is
					// changed exactly once before the chunk is interned and stored.
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
					checkEnd = true;
				}
			}
		}
		strings = decoded;
		// These bounds are set after the table is built; the constructor's sizing relies on them
		// being non-zero.
		minWidth = 800;
		minHeight = 550;
		maxWidth = 1400;
		maxHeight = 1000;
	}

	public CryptoDialog(MainFrame mainFrame, Dimension appSize) {
		super(mainFrame);
		// Registered before the components exist. Whatever TopmostResetListener does, it runs for
		// the dialog's whole life.
		this.addWindowListener(new TopmostResetListener(this));
		this.initComponents();
		// Must follow initComponents: it replaces the placeholder texts from the table with
		// localized messages and casts the borders created there.
		this.updateTexts();
		this.signerCertLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.recipientCertLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		JRootPane rootPane = this.getRootPane();
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// F1 is bound in the input map to one table entry. RunAction is registered in the action
		// map under another entry, so pressing F1 reaches RunAction only when the two entries hold
		// the same key.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), strings[46]);
		rootPane.getActionMap().put(strings[9], new RunAction(this));
		this.setModal(true);
		this.setResizable(true);
		// A caller-supplied size wins only if it meets both minimums. For example, 1024x768 is
		// used as it is, while 700x768 falls through to screen-based sizing.
		if (appSize != null && appSize.getWidth() >= (double) minWidth
				&& appSize.getHeight() >= (double) minHeight) {
			this.setSize(appSize);
		} else {
			int screenWidth = (int) this.getToolkit().getScreenSize().getWidth();
			// Fifty pixels are kept off the screen height before comparing. For example, a
			// 1920x1080 screen gives 1030, which exceeds 1000, so the dialog becomes 1400x1000. A
			// 1280x800 screen gives 1280x750, and a 1024x580 screen gives 530, below the floor, so
			// the dialog becomes 800x550.
			int screenHeight = (int) this.getToolkit().getScreenSize().getHeight() - 50;
			if (screenWidth < minWidth || screenHeight < minHeight) {
				this.setSize(minWidth, minHeight);
			} else if (screenWidth <= maxWidth) {
				this.setSize(screenWidth, screenHeight);
			} else if (screenHeight > maxHeight) {
				this.setSize(maxWidth, maxHeight);
			} else {
				this.setSize(screenWidth, screenHeight);
			}
		}

		// Disabling also hides okButton. setExtraButtonEnabled(true) later re-enables it but never
		// makes it visible again.
		this.setExtraButtonEnabled(false);
		Dimension size = this.getSize();
		// Centers the dialog on the screen. For a 1400x1000 dialog on a 1920x1080 screen, the
		// corner lands at (260, 40).
		this.setLocation((int) (this.getToolkit().getScreenSize().getWidth() / 2.0D
				- size.getSize().getWidth() / 2.0D),
				(int) (this.getToolkit().getScreenSize().getHeight() / 2.0D
						- size.getSize().getHeight() / 2.0D));
		if (configMode == 0) {
			BaseDialog.setDebugMode(false);
		}
	}

	/**
	 * Each titled border gets a space on both sides of its localized title, so the text does not
	 * touch the border line.
	 */
	private void updateTexts() {
		((TitledBorder) this.keyPanel.getBorder())
				.setTitle(" " + MessageManager.getMessage(strings[17]) + " ");
		((TitledBorder) this.tabsPanel.getBorder())
				.setTitle(" " + MessageManager.getMessage(strings[29]) + " ");
		((TitledBorder) this.signerPanel.getBorder())
				.setTitle(" " + MessageManager.getMessage(strings[23]) + " ");
		((TitledBorder) this.recipientPanel.getBorder())
				.setTitle(" " + MessageManager.getMessage(strings[25]) + " ");
		((TitledBorder) this.cancelPanel.getBorder())
				.setTitle(" " + MessageManager.getMessage(strings[21]) + " ");
		this.signRadio.setText(MessageManager.getMessage(strings[2]));
		this.encryptRadio.setText(MessageManager.getMessage(strings[5]));
		this.decryptRadio.setText(MessageManager.getMessage(strings[48]));
		this.signButton.setText(MessageManager.getMessage(strings[14]));
		this.browseButton.setText(MessageManager.getMessage(strings[36]));
		this.backButton.setText(MessageManager.getMessage(strings[15]));
		this.stopButton.setText(MessageManager.getMessage(strings[24]));
		this.okButton.setText(MessageManager.getMessage(strings[49]));
		this.includeSignatureCheck.setText(MessageManager.getMessage(strings[31]));
		this.includeDataCheck.setText(MessageManager.getMessage(strings[19]));
		this.copyButton.setText(MessageManager.getMessage(strings[8]));
		this.chooseButton.setText(MessageManager.getMessage(strings[12]));
		this.cancelButton.setText(MessageManager.getMessage(strings[44]));
	}

	/**
	 * Creates every component first and then lays them out. pack at the end computes an initial
	 * size, which the constructor then overrides.
	 */
	private void initComponents() {
		this.modeGroup = new ButtonGroup();
		this.logoPanel = new JPanel();
		this.logoLabel = new JLabel();
		this.contentPanel = new JPanel();
		this.keyPanel = new JPanel();
		this.signRadio = new JRadioButton();
		this.encryptRadio = new JRadioButton();
		this.decryptRadio = new JRadioButton();
		this.detailsPanel = new JPanel();
		this.signButton = new JButton();
		this.browseButton = new JButton();
		this.tabsPanel = new JPanel();
		this.tabbedPane = new JTabbedPane();
		this.mainTab = new JPanel();
		this.backButton = new JButton();
		this.nextButton = new JButton();
		this.textPanel = new JPanel();
		this.textScroll = new JScrollPane();
		this.textLabel = new JLabel();
		this.progressPanel = new JPanel();
		this.progressLabel = new JLabel();
		this.progressBar = new JProgressBar();
		this.verifyTab = new JPanel();
		this.verifyScroll = new JScrollPane();
		this.verifyResultLabel = new JLabel();
		this.stopButton = new JButton();
		this.okButton = new JButton();
		this.helpTab = new JPanel();
		this.helpLabel = new JLabel();
		this.optionsPanel = new JPanel();
		this.includeSignatureCheck = new JCheckBox();
		this.includeDataCheck = new JCheckBox();
		this.infoPanel = new JPanel();
		this.infoCell = new JPanel();
		this.infoLabel = new JLabel();
		this.fileNameLabel = new JLabel();
		this.previewPanel = new JPanel();
		this.statusLabel = new JLabel();
		this.actionPanel = new JPanel();
		this.signerPanel = new JPanel();
		this.signerCertLabel = new JLabel();
		this.copyButton = new JButton();
		this.signerScroll = new JScrollPane();
		this.signerInfoLabel = new JLabel();
		this.recipientPanel = new JPanel();
		this.recipientCertLabel = new JLabel();
		this.chooseButton = new JButton();
		this.recipientScroll = new JScrollPane();
		this.recipientInfoLabel = new JLabel();
		this.cancelPanel = new JPanel();
		this.cancelButton = new JButton();
		// Closing from the window controls does nothing by itself; the dialog goes away only
		// through setVisible(false) or whatever a window listener does.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.logoPanel.setBackground(new java.awt.Color(255, 255, 255));
		this.logoLabel.setBackground(new java.awt.Color(255, 255, 255));
		this.logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The logo is loaded from a class-relative resource named in the table. If getResource
		// finds nothing, it returns null and the ImageIcon constructor fails.
		this.logoLabel
				.setIcon(new ImageIcon(this.getClass().getResource(strings[7])));
		GroupLayout logoLayout = new GroupLayout(this.logoPanel);
		logoLayout.setVerticalGroup(logoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(logoLayout
						.createSequentialGroup().addComponent(this.logoLabel,
								GroupLayout.DEFAULT_SIZE, 863, Short.MAX_VALUE)
				.addGap(0)));
		logoLayout.setHorizontalGroup(logoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(this.logoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		this.logoPanel.setLayout(logoLayout);
		this.keyPanel.setBorder(BorderFactory.createTitledBorder(strings[39]));
		this.keyPanel.setPreferredSize(new Dimension(435, 173));
		this.modeGroup.add(this.signRadio);
		this.signRadio.setSelected(true);
		this.signRadio.setText(strings[18]);
		this.signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.signRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
		// Listener wiring for the three radios: signRadio ends in selectMode with 1, encryptRadio
		// with 2, and decryptRadio with 0. These are the same numbers that getSelectedMode returns
		// for each radio.
		this.signRadio.addActionListener(new SignModeAction(this));
		this.modeGroup.add(this.encryptRadio);
		this.encryptRadio.setText(strings[22]);
		this.encryptRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.encryptRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
		this.encryptRadio.addActionListener(new VerifyModeAction(this));
		this.modeGroup.add(this.decryptRadio);
		this.decryptRadio.setText(strings[43]);
		this.decryptRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.decryptRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
		this.decryptRadio.addActionListener(new DecryptModeAction(this));
		// Holds exactly one child; showPanel swaps it, and selectPath empties it.
		this.detailsPanel.setLayout(new GridLayout(1, 1));
		this.signButton.setText(strings[50]);
		this.signButton.setMaximumSize(new Dimension(121, 23));
		this.signButton.setMinimumSize(new Dimension(121, 23));
		this.signButton.setPreferredSize(new Dimension(121, 23));
		// signButton ends in showDialogLater, and browseButton in saveAndOpen, through SignAction
		// and ClearAction.
		this.signButton.addActionListener(new SignAction(this));
		this.browseButton.setText(strings[26]);
		this.browseButton.addActionListener(new ClearAction(this));
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this.keyPanel);
		this.keyPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(layout
								.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(layout
										.createSequentialGroup()
										.add(this.signRadio)
										.add(22, 22, 22)
										.add(this.encryptRadio)
										.add(16, 16, 16)
										.add(this.decryptRadio)
										.addPreferredGap(LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(this.signButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(16, 16, 16).add(this.browseButton))
						.add(this.detailsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
								.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(this.signRadio).add(this.encryptRadio).add(this.decryptRadio)
										.add(this.browseButton).add(this.signButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED).add(this.detailsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE).addContainerGap()));
		this.tabsPanel.setBorder(BorderFactory.createTitledBorder(strings[34]));
		// The tab titles are empty and the pane is disabled, so users cannot switch pages. Pages
		// are selected by index in code: 0 message, 1 progress, 2 result, 3 help.
		this.tabbedPane.setTabPlacement(SwingConstants.LEFT);
		this.tabbedPane.setEnabled(false);
		this.backButton.setText(strings[41]);
		this.backButton.setMaximumSize(new Dimension(90, 23));
		this.backButton.setMinimumSize(new Dimension(90, 23));
		this.backButton.setPreferredSize(new Dimension(90, 23));
		// backButton ends in callbacks.performFinish, and nextButton in callbacks.performSubmit.
		// setSubmitEnabled controls backButton, while setSecondaryButtonEnabled controls
		// nextButton.
		this.backButton.addActionListener(new BackAction(this));
		this.nextButton.setText(strings[11]);
		this.nextButton.setEnabled(false);
		this.nextButton.setMaximumSize(new Dimension(90, 23));
		this.nextButton.setMinimumSize(new Dimension(90, 23));
		this.nextButton.setPreferredSize(new Dimension(90, 23));
		this.nextButton.addActionListener(new NextAction(this));
		this.textPanel.setBorder(BorderFactory.createTitledBorder(""));
		this.textScroll.setBackground(new java.awt.Color(255, 255, 255));
		this.textScroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1)));
		this.textScroll.setForeground(new java.awt.Color(204, 204, 204));
		this.textLabel.setBackground(new java.awt.Color(255, 255, 255));
		this.textLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.textLabel.setText(strings[0]);
		this.textLabel.setOpaque(true);
		this.textScroll.setViewportView(this.textLabel);
		layout = new org.jdesktop.layout.GroupLayout(this.textPanel);
		this.textPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, this.textScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(this.textScroll));
		layout = new org.jdesktop.layout.GroupLayout(this.mainTab);
		this.mainTab.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().add(this.textPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(40, 40, 40)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(this.nextButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(this.backButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(org.jdesktop.layout.GroupLayout.LEADING, this.textPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(layout.createSequentialGroup().add(this.nextButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
										.add(this.backButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));
		// The order of these addTab calls fixes the indexes used by reset (0), prepare (1) and
		// close (2).
		this.tabbedPane.addTab("", this.mainTab);
		this.progressLabel.setForeground(new java.awt.Color(0, 0, 102));
		this.progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.progressLabel.setVerticalAlignment(SwingConstants.TOP);
		// An indeterminate bar just animates, since no step value is ever set.
		this.progressBar.setIndeterminate(true);
		layout = new org.jdesktop.layout.GroupLayout(this.progressPanel);
		this.progressPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup().addContainerGap()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(this.progressLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)
								.add(this.progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE))
						.addContainerGap()));
		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING,
						layout.createSequentialGroup().add(30, 30, 30).add(this.progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(23, 23, 23)
								.add(this.progressLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(88, 88, 88)));
		this.tabbedPane.addTab("", this.progressPanel);
		this.verifyScroll.setBorder(BorderFactory.createTitledBorder(""));
		this.verifyResultLabel.setBackground(new java.awt.Color(255, 255, 255));
		this.verifyResultLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.verifyResultLabel.setText(strings[28]);
		this.verifyResultLabel.setOpaque(true);
		this.verifyScroll.setViewportView(this.verifyResultLabel);
		this.stopButton.setText(strings[33]);
		this.stopButton.setMaximumSize(new Dimension(90, 23));
		this.stopButton.setMinimumSize(new Dimension(90, 23));
		this.stopButton.setPreferredSize(new Dimension(90, 23));
		// stopButton ends in callbacks.performSecondaryAction, and okButton ends in
		// callbacks.cancel.
		this.stopButton.addActionListener(new StopAction(this));
		this.okButton.setText(strings[4]);
		this.okButton.setMaximumSize(new Dimension(90, 23));
		this.okButton.setMinimumSize(new Dimension(90, 23));
		this.okButton.setPreferredSize(new Dimension(90, 23));
		this.okButton.addActionListener(new OkAction(this));
		layout = new org.jdesktop.layout.GroupLayout(this.verifyTab);
		this.verifyTab.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().add(this.verifyScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE).add(51, 51, 51)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(this.stopButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(this.okButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup().addContainerGap()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, this.verifyScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
								.add(layout.createSequentialGroup().add(this.okButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
										.add(this.stopButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));
		this.tabbedPane.addTab("", this.verifyTab);
		this.helpLabel.setBackground(new java.awt.Color(255, 255, 255));
		this.helpLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.helpLabel.setText(strings[37]);
		layout = new org.jdesktop.layout.GroupLayout(this.helpTab);
		this.helpTab.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(this.helpLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(this.helpLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE));
		this.tabbedPane.addTab("", this.helpTab);
		// Both options start selected; isOption1Selected and isOption2Selected read them directly.
		this.includeSignatureCheck.setSelected(true);
		this.includeSignatureCheck.setText(strings[51]);
		this.includeSignatureCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.includeSignatureCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
		this.includeDataCheck.setSelected(true);
		this.includeDataCheck.setText(strings[45]);
		this.includeDataCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.includeDataCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
		layout = new org.jdesktop.layout.GroupLayout(this.optionsPanel);
		this.optionsPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().add(this.includeSignatureCheck).addPreferredGap(LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(this.includeDataCheck).addContainerGap()));
		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
								.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(this.includeDataCheck).add(this.includeSignatureCheck))
								.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// Zero columns with one row lets GridLayout put infoCell and previewPanel side by side at
		// equal widths.
		this.infoPanel.setLayout(new GridLayout(1, 0));
		// A single space keeps each label's height even while it has no text, so the 42-pixel info
		// row does not collapse.
		this.infoLabel.setText(" ");
		this.fileNameLabel.setText(" ");
		layout = new org.jdesktop.layout.GroupLayout(this.infoCell);
		this.infoCell.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup().addContainerGap()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(this.fileNameLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 459, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(this.infoLabel)).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().add(this.infoLabel).addPreferredGap(LayoutStyle.RELATED)
				.add(this.fileNameLabel).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		this.infoPanel.add(this.infoCell);
		this.statusLabel.setText(" ");
		layout = new org.jdesktop.layout.GroupLayout(this.previewPanel);
		this.previewPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup().add(77, 77, 77).add(this.statusLabel).addContainerGap(347, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup().add(this.statusLabel).addContainerGap(28, Short.MAX_VALUE)));
		this.infoPanel.add(this.previewPanel);
		layout = new org.jdesktop.layout.GroupLayout(this.tabsPanel);
		this.tabsPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup().addContainerGap().add(this.optionsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(this.infoPanel, 0, 0, Short.MAX_VALUE)
				.add(this.tabbedPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup().add(this.infoPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 42, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.tabbedPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 119, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED).add(this.optionsPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap()));
		// Because the row count is non-zero, GridLayout ignores the column count and puts however
		// many of the signer, recipient and cancel panels are present into one row.
		this.actionPanel.setLayout(new GridLayout(1, 2));
		this.signerPanel.setBorder(BorderFactory.createTitledBorder(null, strings[10], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(51, 51, 51)));
		this.signerCertLabel.setText(strings[40]);
		// A click on signerCertLabel ends in showIssuerDetails, and the copyButton ends in
		// chooseFirstCertificate followed by refreshSignerPanel.
		this.signerCertLabel.addMouseListener(new SignerCertMouseListener(this));
		this.copyButton.setText(strings[35]);
		this.copyButton.addActionListener(new CopyAction(this));
		this.signerInfoLabel.setText(strings[47]);
		this.signerInfoLabel.setAutoscrolls(true);
		this.signerScroll.setViewportView(this.signerInfoLabel);
		layout = new org.jdesktop.layout.GroupLayout(this.signerPanel);
		this.signerPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().add(this.signerScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE).add(20, 20, 20)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(this.signerCertLabel).add(this.copyButton))));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().add(this.copyButton).addPreferredGap(LayoutStyle.RELATED, 22, Short.MAX_VALUE)
						.add(this.signerCertLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.add(this.signerScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));
		this.actionPanel.add(this.signerPanel);
		this.recipientPanel.setBorder(BorderFactory.createTitledBorder(strings[16]));
		this.recipientCertLabel.setText(strings[47]);
		// A click on recipientCertLabel ends in showSignerDetails, and chooseButton ends in
		// chooseSecondCertificate followed by refreshRecipientPanel.
		this.recipientCertLabel.addMouseListener(new RecipientCertMouseListener(this));
		this.chooseButton.setText(strings[20]);
		this.chooseButton.addActionListener(new ChooseAction(this));
		this.recipientInfoLabel.setText(strings[47]);
		this.recipientInfoLabel.setAutoscrolls(true);
		this.recipientScroll.setViewportView(this.recipientInfoLabel);
		layout = new org.jdesktop.layout.GroupLayout(this.recipientPanel);
		this.recipientPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().add(this.recipientScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE).add(20, 20, 20)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(this.recipientCertLabel).add(this.chooseButton))));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().add(this.chooseButton).addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE)
						.add(this.recipientCertLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 31, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.add(this.recipientScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));
		this.actionPanel.add(this.recipientPanel);
		this.cancelPanel.setBorder(BorderFactory.createTitledBorder(strings[38]));
		// Disabling a JPanel does not disable its children, so cancelButton stays clickable. It
		// ends in onResetClicked.
		this.cancelPanel.setEnabled(false);
		this.cancelButton.setText(strings[27]);
		this.cancelButton.addActionListener(new CancelAction(this));
		this.cancelPanel.add(this.cancelButton);
		this.actionPanel.add(this.cancelPanel);
		layout = new org.jdesktop.layout.GroupLayout(this.contentPanel);
		this.contentPanel.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(org.jdesktop.layout.GroupLayout.LEADING, this.keyPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
						.add(org.jdesktop.layout.GroupLayout.LEADING, this.actionPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(this.tabsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().add(this.keyPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(this.tabsPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 224, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED).add(this.actionPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 102, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap()));
		layout = new org.jdesktop.layout.GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup().add(this.logoPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(this.logoPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE)
				.add(layout.createSequentialGroup().add(this.contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(11, 11, 11)));
		this.pack();
	}

	/**
	 * Keeps the dialog at least at its minimum size.
	 */
	@Override
	void handleComponentEvent(ComponentEvent componentEvent) {
		// Each dimension is corrected separately. For example, a drag to 600x400 first becomes
		// 800x400 and then 800x550.
		if (this.getWidth() < minWidth) {
			this.setSize(minWidth, this.getHeight());
		}

		if (this.getHeight() < minHeight) {
			this.setSize(this.getWidth(), minHeight);
		}

		// A width change alters the space for the file name, so the stored full text is shortened
		// again to fit.
		this.updateFileLabel();
	}

	private void onResetClicked(ActionEvent actionEvent) {
		// The key is re-selected first, so that signingCert and encryptionCert reflect the new
		// choice before the panels are rebuilt.
		this.callbacks.selectKey();
		if (this.signingCert != null) {
			// Only with a signing certificate does the cancel panel give way to the signer panel.
			// Without one, the action row stays as it is, and refreshSignerPanel then hides the
			// signer panel.
			this.actionPanel.remove(this.cancelPanel);
			this.actionPanel.add(this.signerPanel);
		}

		this.refreshSignerPanel();
		this.refreshRecipientPanel();
	}

	private void onStopClicked(ActionEvent actionEvent) {
		this.callbacks.chooseSecondCertificate();
		this.refreshRecipientPanel();
	}

	private void onBackClicked(ActionEvent actionEvent) {
		this.callbacks.chooseFirstCertificate();
		this.refreshSignerPanel();
	}

	private void onSignOptionSelected(ActionEvent actionEvent) {
		// Each mode handler passes the current file path and name with a fixed mode number: 0
		// here, 2 and 1 in the next two. These mirror getSelectedMode.
		this.callbacks.selectMode(this.filePath, this.fileName, 0);
	}

	private void onVerifyOptionSelected(ActionEvent actionEvent) {
		this.callbacks.selectMode(this.filePath, this.fileName, 2);
	}

	private void onEncryptOptionSelected(ActionEvent actionEvent) {
		this.callbacks.selectMode(this.filePath, this.fileName, 1);
	}

	private void onCopyClicked(ActionEvent actionEvent) {
		this.callbacks.performSecondaryAction();
	}

	private void onSignerMouseClicked(MouseEvent mouseEvent) {
		this.callbacks.showIssuerDetails();
	}

	private void onRecipientMouseClicked(MouseEvent mouseEvent) {
		this.callbacks.showSignerDetails();
	}

	private void onSignerCertClicked(ActionEvent actionEvent) {
		this.callbacks.performFinish();
	}

	private void onRecipientCertClicked(ActionEvent actionEvent) {
		this.callbacks.cancel();
	}

	private void onChooseClicked(ActionEvent actionEvent) {
		this.callbacks.performSubmit();
	}

	private void onOkClicked(ActionEvent actionEvent) {
		this.showDialogLater();
	}

	private void onCancelClicked(ActionEvent actionEvent) {
		this.saveAndOpen();
	}

	@Override
	public void setExtraButtonEnabled(boolean enable) {
		// Enabling returns early and leaves visibility untouched, so only the false case ever
		// changes whether okButton is shown.
		this.okButton.setEnabled(enable);
		if (enable) {
			return;
		}

		this.okButton.setVisible(false);
	}

	@Override
	public void setPrimaryButtonText(String text) {
		this.stopButton.setText(text);
	}

	@Override
	public void setSubmitEnabled(boolean enable) {
		this.backButton.setEnabled(enable);
	}

	@Override
	public void setEmptyHook(boolean enable) {
	}

	@Override
	public void setSecondaryButtonEnabled(boolean enable) {
		this.nextButton.setEnabled(enable);
	}

	@Override
	public void setSecondaryButtonText(String title) {
		this.nextButton.setText(title);
	}

	@Override
	public boolean isOption1Selected() {
		return this.includeSignatureCheck.isSelected();
	}

	@Override
	public boolean isOption2Selected() {
		return this.includeDataCheck.isSelected();
	}

	@Override
	public void setMessage(String description, int alignment) {
		// The alignment is a SwingConstants value; resetView passes 0, which is CENTER.
		this.textLabel.setHorizontalAlignment(alignment);
		this.textLabel.setText(description);
	}

	@Override
	public void setDialogTitle(String text) {
	}

	@Override
	public void setResultText(String path) {
		this.verifyResultLabel.setText(path);
	}

	@Override
	public int getSelectedMode() {
		// The radio numbers are encryptRadio = 2 and signRadio = 1, with decryptRadio, or no
		// selection, giving 0. setSelectedMode maps them back the same way.
		if (this.encryptRadio.isSelected()) {
			return 2;
		} else if (this.signRadio.isSelected()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public void setSelectedMode(int index) {
		if (index == 2) {
			this.encryptRadio.setSelected(true);
			return;
		}

		if (index == 1) {
			this.signRadio.setSelected(true);
			return;
		}

		// Any value other than 1 or 2, including negatives, selects decryptRadio.
		this.decryptRadio.setSelected(true);
	}

	@Override
	public void setModeOneEnabled(boolean visible) {
		this.signRadio.setEnabled(visible);
	}

	@Override
	public void setBusy(boolean enable) {
		// The null checks let this run safely before initComponents has created the two buttons.
		if (this.copyButton != null) {
			this.copyButton.setEnabled(enable);
		}

		if (this.chooseButton != null) {
			this.chooseButton.setEnabled(enable);
		}

	}

	@Override
	public void showSignPreview(boolean secretMode, boolean signatureNeeded, String algorithm, String dataUrl) {
		// A new operation panel replaces the previous one. selectPath, clearIcon,
		// boldSelectedLabel, plainSelectedLabel and prepare read its first button afterwards.
		this.dialogHelper = new OperationPanel(OperationType.SIGN, secretMode, false, false);
		algorithm = "";
		++this.originX;
		// The counter is bumped first, and then it and boundsLeft are joined with no separator.
		// For example, originX rising to 3 with boundsLeft 5 gives the message followed by " 35".
		String text = MessageManager.getMessage(strings[13]) + " " + this.originX + "" + this.boundsLeft;
		this.infoLabel.setText(text);
		this.infoLabel.repaint();
		Font font = this.fileNameLabel.getFont();
		font = font.deriveFont(Font.BOLD);
		// The full text is stored before updateFileLabel runs; the tooltip keeps it whole even
		// after the visible text is shortened.
		this.displayedText = dataUrl;
		this.fileNameLabel.setFont(font);
		this.fileNameLabel.setToolTipText(this.displayedText);
		this.fileNameLabel.setText(this.displayedText);
		this.fileNameLabel.repaint();
		// Runs after the bold font is set, because the width check measures the text with the
		// label's current font.
		this.updateFileLabel();
	}

	@Override
	public void showVerifyPreview(boolean secretMode, boolean signatureNeeded, String algorithm, boolean encrypted,
			boolean certified, String dataUrl) {
		this.dialogHelper = new OperationPanel(OperationType.VERIFY, secretMode, encrypted, certified);
		algorithm = "";
		++this.originY;
		// Same scheme as the signing preview: originY 2 with boundsTop 7 appends " 27".
		String text = MessageManager.getMessage(strings[32]) + " " + this.originY + "" + this.boundsTop;
		this.infoLabel.setText(text);
		this.infoLabel.repaint();
		Font font = this.fileNameLabel.getFont();
		font = font.deriveFont(Font.BOLD);
		this.fileNameLabel.setFont(font);
		this.displayedText = dataUrl;
		this.fileNameLabel.setToolTipText(this.displayedText);
		this.fileNameLabel.setText(this.displayedText);
		this.fileNameLabel.repaint();
		this.updateFileLabel();
	}

	@Override
	public void showEmptyPreview(boolean signatureNeeded, String algorithm, String dataUrl) {
		// Here the operation panel comes from a constructor taking only an index, unlike the
		// type-based constructor used by the other show methods.
		this.dialogHelper = new OperationPanel(OperationPanel.verifyIndex);
		algorithm = "";
		++this.boundsWidth;
		// The boundsWidth counter is bumped, and then it and boundsHeight are appended with no
		// separator between them.
		String text = MessageManager.getMessage(strings[30]) + " " + this.boundsWidth + "" + this.boundsHeight;
		this.infoLabel.setText(text);
		this.infoLabel.repaint();
		Font font = this.fileNameLabel.getFont();
		font = font.deriveFont(Font.BOLD);
		this.fileNameLabel.setFont(font);
		this.displayedText = dataUrl;
		this.fileNameLabel.setToolTipText(this.displayedText);
		this.fileNameLabel.setText(this.displayedText);
		this.fileNameLabel.repaint();
		this.updateFileLabel();
	}

	@Override
	public void showList(String info, java.util.List<String> recipients, String dataUrl) {
		this.dialogHelper = new OperationPanel(OperationType.ENCRYPT, false, false, false);
		// The info argument is replaced by a fixed table entry, so the caller's text never reaches
		// infoLabel.
		info = strings[1];
		this.infoLabel.setText(info);
		this.infoLabel.repaint();
		Font font = this.fileNameLabel.getFont();
		font = font.deriveFont(Font.BOLD);
		this.fileNameLabel.setFont(font);
		this.displayedText = dataUrl;
		this.fileNameLabel.setToolTipText(this.displayedText);
		this.fileNameLabel.setText(this.displayedText);
		this.fileNameLabel.repaint();
		this.updateFileLabel();
	}

	@Override
	public void showListAlternate(String info, java.util.List<String> encryptedText, String dataUrl) {
		this.dialogHelper = new OperationPanel(OperationType.DECRYPT, false, false, false);
		// As in showList, infoLabel shows a fixed table entry instead of the info argument.
		info = strings[52];
		this.infoLabel.setText(info);
		this.infoLabel.repaint();
		Font font = this.fileNameLabel.getFont();
		font = font.deriveFont(Font.BOLD);
		this.fileNameLabel.setFont(font);
		this.displayedText = dataUrl;
		this.fileNameLabel.setToolTipText(this.displayedText);
		this.fileNameLabel.setText(this.displayedText);
		this.fileNameLabel.repaint();
		this.updateFileLabel();
	}

	public void setProgressText(String text) {
		this.progressLabel.setText(text);
	}

	@Override
	public void resetView() {
		// Both navigation buttons are disabled, signRadio is re-enabled, and the message is
		// cleared with centered alignment.
		this.setSecondaryButtonEnabled(false);
		this.setSubmitEnabled(false);
		this.setModeOneEnabled(true);
		this.setMessage("", 0);
		this.setDialogTitle("");
	}

	@Override
	public void refreshTree() {
		// updateUI makes the tree re-read its look and feel and row sizes, so nodes whose text
		// changed are measured again.
		this.tree.updateUI();
	}

	@Override
	public void selectPath(TreePath treePath, Object foregroundColor) {
		// A non-null second argument must be a JLabel, since lightenBackground casts it. It also
		// empties the details area.
		if (foregroundColor != null) {
			this.detailsPanel.removeAll();
			this.detailsPanel.updateUI();
		}

		this.tree.scrollPathToVisible(treePath);
		if (foregroundColor != null) {
			// Each selection with a label darkens that label again by 55 per channel, so repeated
			// calls walk a label toward black.
			this.lightenBackground((JLabel) foregroundColor);
		}

		this.tree.repaint();
		// A Swing component has one parent, so adding the first mode button here removes it from
		// wherever it was shown before.
		if (this.dialogHelper != null) {
			OperationPanel modePanel = this.dialogHelper;
			ModeButton button = modePanel.getButtons()[0];
			this.previewPanel.removeAll();
			this.previewPanel.setLayout(new GridLayout(1, 1));
			this.previewPanel.add(button);
			this.previewPanel.repaint();
		}

	}

	@Override
	public void showPanel(JPanel panel) {
		this.detailsPanel.removeAll();
		// A null panel leaves the details area empty.
		if (panel == null) {
			return;
		}

		this.detailsPanel.add(panel);
		this.detailsPanel.updateUI();
	}

	@Override
	public void clearIcon() {
		if (this.dialogHelper != null) {
			OperationPanel modePanel = this.dialogHelper;
			ModeButton button = modePanel.getButtons()[0];
			// With no operation panel, nothing happens. Otherwise, only the first button loses its
			// icon.
			button.getIconLabel().setIcon((Icon) null);
		}

	}

	@Override
	public void boldSelectedLabel() {
		if (this.dialogHelper != null) {
			OperationPanel modePanel = this.dialogHelper;
			ModeButton button = modePanel.getButtons()[0];
			// The first mode button's caption becomes the text of nextButton.
			this.setSecondaryButtonText(button.getCaption());
		}

	}

	@Override
	public void plainSelectedLabel() {
		if (this.dialogHelper != null) {
			OperationPanel modePanel = this.dialogHelper;
			ModeButton button = modePanel.getButtons()[0];
			// The same caption goes to stopButton through setPrimaryButtonText.
			this.setPrimaryButtonText(button.getCaption());
		}

	}

	@Override
	public void selectNodes(TreeNode[] children) {
		// Deferred with invokeLater, so the expansion runs on the event thread after the current
		// event finishes, even when called from another thread.
		SwingUtilities.invokeLater(new PopulateTreeTask(this, children));
	}

	@Override
	public void refresh() {
		// A fresh tab UI is installed on every refresh.
		this.tabbedPane.setUI(new ExtBasicTabbedPaneUI());
		this.cancelPanel.setVisible(false);
		// The cancel panel is always taken out first, and then refreshRecipientPanel may re-add
		// the recipient panel before the branches below decide the final row.
		this.actionPanel.remove(this.cancelPanel);
		this.refreshSignerPanel();
		this.refreshRecipientPanel();
		// When readOnly is false, the whole action row is hidden and nextButton disabled, whatever
		// the certificates are.
		if (!super.readOnly) {
			this.actionPanel.setVisible(false);
			this.setSecondaryButtonEnabled(false);
			this.setResultText("");
		} else if (!this.isSigningCertQualified() || !this.isEncryptionCertQualified()) {
			this.actionPanel.remove(this.signerPanel);
			this.actionPanel.remove(this.recipientPanel);
			this.actionPanel.add(this.cancelPanel);
			this.cancelPanel.setVisible(true);
			this.setSecondaryButtonEnabled(false);
			this.setResultText("");
		} else {
			// Both checks passed to reach this branch. add on a panel already in the row moves it
			// to the end, so no panel appears twice.
			if (this.isSigningCertQualified()) {
				this.actionPanel.add(this.signerPanel);
			}

			if (this.isEncryptionCertQualified()) {
				this.actionPanel.add(this.recipientPanel);
			}

			this.setSecondaryButtonEnabled(true);
			this.setResultText("");
		}
	}

	@Override
	public void close() {
		// Index 2 is the result page; reset below returns to the message page at index 0.
		this.tabbedPane.setSelectedIndex(2);
	}

	@Override
	public void reset() {
		this.tabbedPane.setSelectedIndex(0);
	}

	@Override
	public void prepare() {
		int buttonIndex = 0;
		// Requires an earlier show method, since the operation panel is dereferenced without a
		// null check.
		OperationPanel modePanel = this.dialogHelper;
		ModeButton button = modePanel.getButtons()[buttonIndex];
		// The icon bytes come from ResourceLoader under a table path. Then the progress page at
		// index 1 is shown.
		button.getIconLabel().setIcon(new ImageIcon(ResourceLoader.readResource(strings[42])));
		this.tabbedPane.setSelectedIndex(1);
	}

	@Override
	public void selectTab(int index) {
		// mapKeyUsage may answer -1, and that case is dropped silently. Any other index is applied
		// later on the event thread.
		index = this.mapKeyUsage(index);
		if (index != -1) {
			SwingUtilities.invokeLater(new PageSelectTask(this, index));
		}

	}

	@Override
	public void selectPage(int index) {
		// Same mapping and -1 rule as selectTab, but handed to PageResetTask.
		index = this.mapKeyUsage(index);
		if (index != -1) {
			SwingUtilities.invokeLater(new PageResetTask(this, index));
		}

	}

	private void setPlainLabel(JLabel label) {
		Font font = label.getFont();
		font = font.deriveFont(Font.PLAIN);
		label.setFont(font);
		// Setting the same text again, followed by revalidate, makes the layout recompute the
		// preferred size for the new font's width.
		label.setText(label.getText());
		label.revalidate();
	}

	private void setBoldLabel(JLabel label) {
		Font font = label.getFont();
		font = font.deriveFont(Font.BOLD);
		label.setFont(font);
		label.setText(label.getText());
		label.revalidate();
	}

	private void lightenBackground(JLabel label) {
		// The method subtracts 55 from each channel and clamps at 0, which darkens the label. For
		// example, white (255,255,255) becomes (200,200,200), and a channel at 40 becomes 0.
		int red = label.getBackground().getRed() - 55;
		if (red < 0) {
			red = 0;
		}

		int green = label.getBackground().getGreen() - 55;
		if (green < 0) {
			green = 0;
		}

		int blue = label.getBackground().getBlue() - 55;
		if (blue < 0) {
			blue = 0;
		}

		label.setBackground(new Color(red, green, blue));
	}

	private void refreshSignerPanel() {
		// The signer panel's membership in the action row is not changed here, only its visibility
		// and content.
		if (this.signingCert != null) {
			this.signerInfoLabel.setText(CertificateDisplay.getCertificateDescription(this.signingCert));
			Icon icon = CertificateDisplay.getCertificateIcon(this.signingCert.getCertificateType());
			// If no icon exists for the certificate type, the label keeps its earlier text or
			// icon.
			if (icon != null) {
				this.signerCertLabel.setText("");
				this.signerCertLabel.setIcon(icon);
			}

			this.signerPanel.setVisible(true);
			return;
		}

		this.signerPanel.setVisible(false);
	}

	private void refreshRecipientPanel() {
		if (this.encryptionCert != null) {
			// Unlike the signer panel, the recipient panel is added to or removed from the row
			// itself. Re-adding when it is already present only moves it to the end.
			this.actionPanel.add(this.recipientPanel);
			this.recipientInfoLabel.setText(CertificateDisplay.getCertificateDescription(this.encryptionCert));
			Icon icon = CertificateDisplay.getCertificateIcon(this.encryptionCert.getCertificateType());
			if (icon != null) {
				this.recipientCertLabel.setText("");
				this.recipientCertLabel.setIcon(icon);
			}

			this.recipientPanel.setVisible(true);
			return;
		}

		this.recipientPanel.setVisible(false);
		this.actionPanel.remove(this.recipientPanel);
	}

	private void updateFileLabel() {
		// Always rebuilt from displayedText plus a fixed suffix, so earlier shortening is never
		// carried over.
		String text = this.displayedText + strings[3];
		Font font = this.fileNameLabel.getFont();
		FontMetrics metrics = this.fileNameLabel.getFontMetrics(font);
		List tokens = StringUtil.toTokenList(text, "");
		int tokenCount = tokens.size();
		// The offset from the end of the token list: the first replacement hits the second-to-last
		// token, so the last token always survives.
		int replacedFromEnd = 2;
		int textWidth = metrics.stringWidth(text);

		// Shortens the text token by token, from the end, until it fits its parent.
		while (tokenCount > 2 && textWidth > this.fileNameLabel.getParent().getWidth()) {
			// Replacements accumulate in the same list, so each pass keeps the earlier
			// substitutions and replaces one more token.
			tokens.set(tokenCount - replacedFromEnd, strings[6]);
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < tokenCount; i++) {
				builder.append((String) tokens.get(i));
				if (i < tokenCount - 1) {
					// Tokens are joined with an empty separator.
					builder.append("");
				}
			}

			++replacedFromEnd;
			text = builder.toString();
			textWidth = metrics.stringWidth(text);
			if (replacedFromEnd > tokenCount) {
				break;
			}
		}

		// Only the visible text changes; the tooltip set by the show methods keeps the full value.
		this.fileNameLabel.setText(text);
	}

	@Override
	public void clearStatus() {
	}

	@Override
	public void setUnused(boolean debugMode) {
		// Shows or hides the whole action row, independently of refresh's readOnly logic.
		this.actionPanel.setVisible(debugMode);
	}

	@Override
	public void setVisible(boolean visible) {
		// Showing just delegates. Hiding also disposes the parent window when there is one, and
		// the cast requires that parent to be a MainFrame.
		super.setVisible(visible);
		if (visible) {
			return;
		}

		Container parent = this.getParent();
		if (parent == null) {
			return;
		}

		((MainFrame) this.getParent()).dispose();
	}

		public void setOperationEnabled(boolean ready) {
		// Same as setSecondaryButtonEnabled: it toggles nextButton.
		this.setSecondaryButtonEnabled(ready);
	}

	/**
	 * The static fire methods give the nested listeners one entry point each, and each one just
	 * forwards to the matching private handler.
	 */
	static void fireEncryptOptionSelected(CryptoDialog dialog, ActionEvent event) {
		dialog.onEncryptOptionSelected(event);
	}

	static void fireVerifyOptionSelected(CryptoDialog dialog, ActionEvent event) {
		dialog.onVerifyOptionSelected(event);
	}

	static void fireSignOptionSelected(CryptoDialog dialog, ActionEvent event) {
		dialog.onSignOptionSelected(event);
	}

	static void fireOkClicked(CryptoDialog dialog, ActionEvent event) {
		dialog.onOkClicked(event);
	}

	static void fireCancelClicked(CryptoDialog dialog, ActionEvent event) {
		dialog.onCancelClicked(event);
	}

	static void fireChooseClicked(CryptoDialog dialog, ActionEvent event) {
		dialog.onChooseClicked(event);
	}

	static void fireRecipientCertClicked(CryptoDialog dialog, ActionEvent event) {
		dialog.onRecipientCertClicked(event);
	}

	static void fireSignerCertClicked(CryptoDialog dialog, ActionEvent event) {
		dialog.onSignerCertClicked(event);
	}

	static void fireCopyClicked(CryptoDialog dialog, ActionEvent event) {
		dialog.onCopyClicked(event);
	}

	static void fireRecipientMouseClicked(CryptoDialog dialog, MouseEvent event) {
		dialog.onRecipientMouseClicked(event);
	}

	static void fireBackClicked(CryptoDialog dialog, ActionEvent event) {
		dialog.onBackClicked(event);
	}

	static void fireSignerMouseClicked(CryptoDialog dialog, MouseEvent event) {
		dialog.onSignerMouseClicked(event);
	}

	static void fireStopClicked(CryptoDialog dialog, ActionEvent event) {
		dialog.onStopClicked(event);
	}

	static void fireResetClicked(CryptoDialog dialog, ActionEvent event) {
		dialog.onResetClicked(event);
	}

	/**
	 * Gives code in the same package access to the panel that selectPath fills with the first mode
	 * button.
	 */
	static JPanel getPreviewPanel(CryptoDialog dialog) {
		return dialog.previewPanel;
	}

	// The listeners the window registers: each hands its event on to the window's entry point.

	private static class SignModeAction implements ActionListener {
		private final CryptoDialog owner;

		SignModeAction(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Attached to signRadio; this ends in selectMode with mode 1.
			CryptoDialog.fireEncryptOptionSelected(owner, evt);
		}
	}

	private static class VerifyModeAction implements ActionListener {
		private final CryptoDialog owner;

		VerifyModeAction(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Attached to encryptRadio; this ends in selectMode with mode 2.
			CryptoDialog.fireVerifyOptionSelected(owner, evt);
		}
	}

	private static class DecryptModeAction implements ActionListener {
		private final CryptoDialog owner;

		DecryptModeAction(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Attached to decryptRadio; this ends in selectMode with mode 0.
			CryptoDialog.fireSignOptionSelected(owner, evt);
		}
	}

	private static class SignAction implements ActionListener {
		private final CryptoDialog owner;

		SignAction(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Attached to signButton; this ends in showDialogLater.
			CryptoDialog.fireOkClicked(owner, evt);
		}
	}

	private static class ClearAction implements ActionListener {
		private final CryptoDialog owner;

		ClearAction(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Attached to browseButton; this ends in saveAndOpen.
			CryptoDialog.fireCancelClicked(owner, evt);
		}
	}

	private static class BackAction implements ActionListener {
		private final CryptoDialog owner;

		BackAction(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Attached to backButton; this ends in callbacks.performFinish.
			CryptoDialog.fireSignerCertClicked(owner, evt);
		}
	}

	private static class NextAction implements ActionListener {
		private final CryptoDialog owner;

		NextAction(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Attached to nextButton; this ends in callbacks.performSubmit.
			CryptoDialog.fireChooseClicked(owner, evt);
		}
	}

	private static class StopAction implements ActionListener {
		private final CryptoDialog owner;

		StopAction(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Attached to stopButton; this ends in callbacks.performSecondaryAction.
			CryptoDialog.fireCopyClicked(owner, evt);
		}
	}

	private static class OkAction implements ActionListener {
		private final CryptoDialog owner;

		OkAction(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Attached to okButton; this ends in callbacks.cancel.
			CryptoDialog.fireRecipientCertClicked(owner, evt);
		}
	}

	private static class SignerCertMouseListener extends MouseAdapter {
		private final CryptoDialog owner;

		SignerCertMouseListener(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			// Attached to signerCertLabel, whose hand cursor is set in the constructor. A click
			// ends in showIssuerDetails.
			CryptoDialog.fireSignerMouseClicked(owner, evt);
		}
	}

	private static class CopyAction implements ActionListener {
		private final CryptoDialog owner;

		CopyAction(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Attached to copyButton; this ends in chooseFirstCertificate followed by
			// refreshSignerPanel.
			CryptoDialog.fireBackClicked(owner, evt);
		}
	}

	private static class RecipientCertMouseListener extends MouseAdapter {
		private final CryptoDialog owner;

		RecipientCertMouseListener(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			// Attached to recipientCertLabel; a click ends in showSignerDetails.
			CryptoDialog.fireRecipientMouseClicked(owner, evt);
		}
	}

	private static class ChooseAction implements ActionListener {
		private final CryptoDialog owner;

		ChooseAction(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Attached to chooseButton; this ends in chooseSecondCertificate followed by
			// refreshRecipientPanel.
			CryptoDialog.fireStopClicked(owner, evt);
		}
	}

	private static class CancelAction implements ActionListener {
		private final CryptoDialog owner;

		CancelAction(CryptoDialog owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Attached to cancelButton; this ends in onResetClicked, which re-selects the key and
			// rebuilds both certificate panels.
			CryptoDialog.fireResetClicked(owner, evt);
		}
	}

	// expands the task tree down to the given nodes, on the event thread
	private static class PopulateTreeTask implements Runnable {
		private final CryptoDialog owner;
		/**
		 * The array is used as a path, so it must run from the root down to the target node in
		 * order.
		 */
		private final TreeNode[] nodes;

		PopulateTreeTask(CryptoDialog owner, TreeNode[] nodes) {
			this.owner = owner;
			this.nodes = nodes;
		}

		@Override
		public void run() {
			// JTree.expandPath makes every ancestor on the path viewable, but it has no effect
			// when the last node is a leaf.
			owner.tree.expandPath(new TreePath(nodes));
		}
	}
}

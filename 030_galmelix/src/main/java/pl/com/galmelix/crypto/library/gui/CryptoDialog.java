/*
 * Builds and drives a modal Swing dialog for choosing an operation mode (verify, sign or encrypt),
 * following the operation's progress and showing its result and the signer and verifier
 * certificate summaries. The constructor builds the component tree, applies localized texts, binds
 * a key and sizes and centres the window. After that, the inherited controller and its siblings
 * call the public setters, which change buttons, labels, tabs and panels. The private handlers
 * forward user actions back to that controller through the static dispatch methods, which the
 * listener classes call with this dialog. Many branches depend on the values returned by
 * AbstractCryptoDialog.getDisplayMode and getDisplayFlag, so the same call can take different
 * paths depending on those values. All displayed texts and resource keys are read by index from
 * the strings table, which the static initializer fills when the class loads.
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
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.panels.ModeButton;
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;
import pl.com.galmelix.digitalsignature.util.CertificateHtml;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * Concrete dialog: every control is a private field created in initComponents3, and most view
 * operations declared by AbstractCryptoDialog are implemented by changing those controls directly.
 */
public class CryptoDialog extends AbstractCryptoDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Bounds in pixels. The constructor uses all four when sizing the window; onComponentEvent
	 * enforces only the two minimums after a resize.
	 */
	private final static int minWidth = 800;
	private final static int minHeight = 550;
	private final static int maxWidth = 1400;
	private final static int maxHeight = 1000;
	/**
	 * Full path of the current file. It is kept separately from the label text so that
	 * updateFileNameLabel always starts shortening from the complete path, not from an already
	 * shortened one.
	 */
	private String displayedText = "";

	/**
	 * The size argument may be null; in that case the screen size drives the initial dimensions.
	 * Components must exist before texts are applied, so the order initComponents3, then
	 * updateTexts, then the cursor setup must stay as it is.
	 */
	public CryptoDialog(ParentFrame owner, Dimension size) {
		super(owner);

		// The display mode is read once here; the sizing branches and the final setDisplayMode
		// call all use this same snapshot.
		final int n = AbstractCryptoDialog.getDisplayMode();

		final CryptoDialog instance = this;

		addWindowListener(new TopmostResetListener(instance));

		// Creates every field referenced below. Calling anything that touches a control before
		// this line would throw a NullPointerException.
		initComponents3();
		// Overwrites the placeholder texts set during construction with localized messages. It
		// casts the panel borders to TitledBorder, which only works once initComponents3 has
		// installed them.
		updateTexts();

		// The hand cursor signals that the icon labels are clickable; their mouse listeners open
		// the certificate views.
		signerIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		verifierIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		final JRootPane rootPane = getRootPane();

		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the binding fire whichever child has focus.
		final InputMap inputMap = rootPane.getInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		final KeyStroke keyStroke = KeyStroke.getKeyStroke(
				KeyEvent.VK_F1, 0);
		// F1 with no modifiers is mapped to the key strings[31], while the action stored below is
		// registered under strings[41]. Swing only runs the EscapeKeyAction for F1 if these two
		// keys are equal.
		inputMap.put(keyStroke, strings[31]);
		rootPane.getActionMap().put(
				strings[41],
				new EscapeKeyAction(
						instance));

		// Modal, so the caller's setVisible(true) blocks until the dialog is hidden.
		setModal(true);
		setResizable(true);

		// Sizing when the display mode is nonzero: a requested size of at least 800x550 is used as
		// given. Otherwise the screen width and the screen height minus 50 are used, clamped as
		// follows. If either is below its minimum, the window becomes 800x550. If the width is at
		// most 1400, both are used as they are. If the width and the height both exceed their
		// maximums, the window becomes 1400x1000.
		Dimension dim = size;
		sizing: {
			int w;
			if (n != 0) {
				if (dim != null) {
					// Three-way comparison producing 1, 0 or -1. Only the sign matters: a value of
					// 0 or more means the requested width reaches minWidth.
					w = (size.getWidth() > minWidth) ? 1 : ((size.getWidth() == minWidth) ? 0 : -1);
					if (n != 0) {
						if (w >= 0) {
							w = (size.getHeight() > minHeight) ? 1 : ((size.getHeight() == minHeight) ? 0 : -1);
							if (n != 0) {
								if (w >= 0) {
									// Requested size accepted unchanged. This is the only path
									// that keeps a caller-supplied dimension.
									setSize(size);
									if (n != 0) {
										break sizing;
									}
								}
								// Height too small: the requested size is dropped and the screen
								// width becomes the candidate width.
								dim = getToolkit().getScreenSize();
								w = (int) dim.getWidth();
							}
						} else {
							dim = getToolkit().getScreenSize();
							w = (int) dim.getWidth();
						}
					}
				} else {
					dim = getToolkit().getScreenSize();
					w = (int) dim.getWidth();
				}
			} else {
				w = (int) dim.getWidth();
			}
			final int w1 = w;
			// 50 pixels are kept free below the dialog. Example: a 1080-pixel-tall screen gives h
			// = 1030.
			final int h = (int) getToolkit().getScreenSize().getHeight() - 50;
			int value;
			int limit;
			// Worked example with a null size on a 1920x1080 screen: w1 = 1920 and h = 1030. Both
			// reach their minimums, so the fits block is left. 1920 exceeds 1400, so the height is
			// checked next; 1030 exceeds 1000, so the result is 1400x1000. On a 1280x1024 screen,
			// w1 = 1280 and h = 974, which gives 1280x974.
			capped: {
				fits: {
					if (n != 0) {
						if (w1 >= minWidth) {
							value = h;
							limit = minHeight;
							if (n == 0) {
								break capped;
							}
							if (value >= limit) {
								break fits;
							}
						}
						// Screen too narrow or too short for the minimum: the window is forced to
						// exactly 800x550.
						setSize(minWidth, minHeight);
					}
					if (n != 0) {
						break sizing;
					}
				}
				value = w1;
				limit = maxWidth;
			}
			if (n != 0) {
				if (value <= limit) {
					setSize(w1, h);
					break sizing;
				}
				value = h;
				limit = maxHeight;
			}
			// The width is over 1400 at this point. The dialog is capped at 1400x1000 only when
			// the height also exceeds 1000; otherwise the uncapped w1 by h is used.
			if (value > limit) {
				setSize(maxWidth, maxHeight);
				if (n == 0) {
					setSize(w1, h);
				}
			} else {
				setSize(w1, h);
			}
		}
		// Starts with the retry button hidden (see setRetryButtonEnabled); it reappears only when
		// something enables it.
		setRetryButtonEnabled(false);

		final Dimension size1 = getSize();

		// Centres the dialog on the screen using the size just chosen. Example: 1400x1000 on
		// 1920x1080 gives the location (260, 40).
		setLocation((int) (getToolkit().getScreenSize().getWidth() / 2.0 - size1.getSize().getWidth() / 2.0),
				(int) (getToolkit().getScreenSize().getHeight() / 2.0 - size1.getSize().getHeight() / 2.0));

		// When EscapableDialog.defaultResult() is nonzero, the stored display mode becomes the
		// value read at the start plus one, which changes the branches taken by later dialogs.
		if (EscapableDialog.defaultResult() != 0) AbstractCryptoDialog.setDisplayMode(n + 1);
	}

	/**
	 * Each titled border gets one space of padding on each side so the title does not touch the
	 * border line. The open button is not relabelled here; it keeps its placeholder until
	 * setOpenButtonText is called.
	 */
	private void updateTexts() {
		((TitledBorder) modePanel.getBorder()).setTitle(" " + MessageManager.getMessage(strings[8]) + " ");
		((TitledBorder) tabsPanel.getBorder()).setTitle(" " + MessageManager.getMessage(strings[34]) + " ");
		((TitledBorder) signerPanel.getBorder()).setTitle(" " + MessageManager.getMessage(strings[15]) + " ");
		((TitledBorder) verifierPanel.getBorder()).setTitle(" " + MessageManager.getMessage(strings[40]) + " ");
		((TitledBorder) keyPanel.getBorder()).setTitle(" " + MessageManager.getMessage(strings[36]) + " ");

		verifyRadio.setText(MessageManager.getMessage(strings[49]));
		signRadio.setText(MessageManager.getMessage(strings[28]));
		encryptRadio.setText(MessageManager.getMessage(strings[39]));

		browseButton.setText(MessageManager.getMessage(strings[19]));
		removeButton.setText(MessageManager.getMessage(strings[17]));
		saveButton.setText(MessageManager.getMessage(strings[50]));
		cancelButton.setText(MessageManager.getMessage(strings[29]));
		retryButton.setText(MessageManager.getMessage(strings[18]));
		includeDateBox.setText(MessageManager.getMessage(strings[22]));
		includeSignatureBox.setText(MessageManager.getMessage(strings[6]));
		chooseSignerButton.setText(MessageManager.getMessage(strings[38]));
		chooseVerifierButton.setText(MessageManager.getMessage(strings[2]));
		generateKeyButton.setText(MessageManager.getMessage(strings[35]));
	}

	/**
	 * Creates all controls and nests them in group layouts. Tabs are added in the order sign (0),
	 * progress (1), result (2), about (3), and onCancel, showProgressTab and onClose rely on those
	 * indices. The placeholder texts set here are replaced afterwards by updateTexts.
	 */
	private void initComponents3() {
		modeGroup = new ButtonGroup();
		iconPanel = new JPanel();
		iconLabel = new JLabel();
		contentPanel = new JPanel();
		modePanel = new JPanel();
		verifyRadio = new JRadioButton();
		signRadio = new JRadioButton();
		encryptRadio = new JRadioButton();
		previewPanel = new JPanel();
		browseButton = new JButton();
		removeButton = new JButton();
		tabsPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		signTabPanel = new JPanel();
		saveButton = new JButton();
		openButton = new JButton();
		signPanel = new JPanel();
		messageScroll = new JScrollPane();
		messageLabel = new JLabel();
		progressPanel = new JPanel();
		statusLabel = new JLabel();
		progressBar = new JProgressBar();
		resultPanel = new JPanel();
		resultScroll = new JScrollPane();
		resultLabel = new JLabel();
		cancelButton = new JButton();
		retryButton = new JButton();
		aboutPanel = new JPanel();
		aboutLabel = new JLabel();
		optionsPanel = new JPanel();
		includeDateBox = new JCheckBox();
		includeSignatureBox = new JCheckBox();
		headerBarPanel = new JPanel();
		headerPanel = new JPanel();
		headerLabel = new JLabel();
		fileNameLabel = new JLabel();
		previewHolder = new JPanel();
		spacerLabel = new JLabel();
		actionPanel = new JPanel();
		signerPanel = new JPanel();
		signerIconLabel = new JLabel();
		chooseSignerButton = new JButton();
		signerScroll = new JScrollPane();
		signerInfoLabel = new JLabel();
		verifierPanel = new JPanel();
		verifierIconLabel = new JLabel();
		chooseVerifierButton = new JButton();
		verifierScroll = new JScrollPane();
		verifierInfoLabel = new JLabel();
		keyPanel = new JPanel();
		generateKeyButton = new JButton();

		// The window-close button does nothing by itself; the dialog only goes away through code
		// such as setVisible(false).
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		iconPanel.setBackground(new Color(255, 255, 255));

		iconLabel.setBackground(new Color(255, 255, 255));
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The image is loaded from the class path next to this class. getResource returns null
		// when the resource is absent.
		iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[46])));

		// The icon column stretches vertically with the window but keeps its preferred width. The
		// 863 is only a preferred height.
		final javax.swing.GroupLayout iconPanelLayout = new javax.swing.GroupLayout(iconPanel);
		iconPanelLayout.setVerticalGroup(iconPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(iconPanelLayout.createSequentialGroup()
						.addComponent(iconLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 863, Short.MAX_VALUE)
						.addGap(0)));
		iconPanelLayout.setHorizontalGroup(iconPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(iconLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		iconPanel.setLayout(iconPanelLayout);

		// All mode radios share modeGroup, so selecting one clears the others. Verify is selected
		// at start, which getSelectedMode reports before the user changes anything.
		modePanel.setBorder(BorderFactory.createTitledBorder(strings[14]));
		modePanel.setPreferredSize(new Dimension(435, 173));

		modeGroup.add(verifyRadio);
		verifyRadio.setSelected(true);

		verifyRadio.setText(strings[30]);
		verifyRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		verifyRadio.setMargin(new Insets(0, 0, 0, 0));
		// Each listener receives this dialog and reaches the private handlers through the static
		// dispatch methods near the end of the class.
		verifyRadio.addActionListener(new SignModeListener(this));

		modeGroup.add(signRadio);
		signRadio.setText(strings[23]);
		signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		signRadio.setMargin(new Insets(0, 0, 0, 0));
		signRadio.addActionListener(new SignRadioListener(this));

		modeGroup.add(encryptRadio);
		encryptRadio.setText(strings[47]);
		encryptRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		encryptRadio.setMargin(new Insets(0, 0, 0, 0));
		encryptRadio.addActionListener(new EncryptRadioListener(this));

		// A single-cell grid, so the one panel given to setPanel fills the whole preview area.
		previewPanel.setLayout(new GridLayout(1, 1));

		browseButton.setText(strings[33]);
		browseButton.setMaximumSize(new Dimension(121, 23));
		browseButton.setMinimumSize(new Dimension(121, 23));
		browseButton.setPreferredSize(new Dimension(121, 23));
		browseButton.addActionListener(new BrowseListener(this));

		removeButton.setText(strings[51]);
		removeButton.addActionListener(new RemoveListener(this));

		// The radios sit on one row, followed by a gap that expands to push the browse and remove
		// buttons to the right. The preview panel takes all remaining space below them.
		final GroupLayout modePanelLayout = new GroupLayout(modePanel);
		modePanel.setLayout(modePanelLayout);
		modePanelLayout.setHorizontalGroup(modePanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(modePanelLayout.createSequentialGroup()
						.add(modePanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(modePanelLayout.createSequentialGroup()
										.add(verifyRadio)
										.add(22, 22, 22)
										.add(signRadio)
										.add(16, 16, 16)
										.add(encryptRadio)
										.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(16, 16, 16)
										.add(removeButton))
								.add(previewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap()));
		modePanelLayout.setVerticalGroup(modePanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(modePanelLayout.createSequentialGroup()
						.add(modePanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(verifyRadio)
								.add(signRadio)
								.add(encryptRadio)
								.add(removeButton)
								.add(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(previewPanel, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
						.addContainerGap()));

		tabsPanel.setBorder(BorderFactory.createTitledBorder(strings[54]));

		tabbedPane.setTabPlacement(JTabbedPane.LEFT);
		// Disabled tabs cannot be switched by clicking. The visible tab changes only through
		// setSelectedIndex in onCancel, showProgressTab and onClose.
		tabbedPane.setEnabled(false);

		saveButton.setText(strings[27]);
		saveButton.setMaximumSize(new Dimension(90, 23));
		saveButton.setMinimumSize(new Dimension(90, 23));
		saveButton.setPreferredSize(new Dimension(90, 23));
		saveButton.addActionListener(new SaveListener(this));

		openButton.setText(strings[7]);
		// Open stays disabled until onInit or setOpenButtonEnabled decides that an action is
		// available.
		openButton.setEnabled(false);
		openButton.setMaximumSize(new Dimension(90, 23));
		openButton.setMinimumSize(new Dimension(90, 23));
		openButton.setPreferredSize(new Dimension(90, 23));
		openButton.addActionListener(new OpenListener(this));

		signPanel.setBorder(BorderFactory.createTitledBorder(""));

		messageScroll.setBackground(new Color(255, 255, 255));
		messageScroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1)));
		messageScroll.setForeground(new Color(204, 204, 204));

		messageLabel.setBackground(new Color(255, 255, 255));
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		messageLabel.setText(strings[24]);
		messageLabel.setOpaque(true);
		messageScroll.setViewportView(messageLabel);

		final GroupLayout signPanelLayout = new GroupLayout(signPanel);
		signPanel.setLayout(signPanelLayout);
		signPanelLayout.setHorizontalGroup(signPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, messageScroll, GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE));
		signPanelLayout.setVerticalGroup(signPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(messageScroll));

		final GroupLayout signTabPanelLayout = new GroupLayout(signTabPanel);
		signTabPanel.setLayout(signTabPanelLayout);
		signTabPanelLayout.setHorizontalGroup(signTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, signTabPanelLayout.createSequentialGroup()
						.add(signPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(40, 40, 40)
						.add(signTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(openButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));
		signTabPanelLayout.setVerticalGroup(signTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, signTabPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(signTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, signPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(signTabPanelLayout.createSequentialGroup()
										.add(openButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
										.add(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));

		// Tab titles are empty; ExtBasicTabbedPaneUI is installed later in onInit.
		tabbedPane.addTab("", signTabPanel);

		statusLabel.setForeground(new Color(0, 0, 102));
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setVerticalAlignment(SwingConstants.TOP);

		// Indeterminate, because setStep only reports discrete stages and gives no percentage.
		progressBar.setIndeterminate(true);

		final GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
		progressPanel.setLayout(progressPanelLayout);
		progressPanelLayout.setHorizontalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(progressPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(statusLabel, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)
								.add(progressBar, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE))
						.addContainerGap()));
		progressPanelLayout.setVerticalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
						.add(30, 30, 30)
						.add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(23, 23, 23)
						.add(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(88, 88, 88)));

		// Tab index 1, selected by showProgressTab.
		tabbedPane.addTab("", progressPanel);

		resultScroll.setBorder(BorderFactory.createTitledBorder(""));

		resultLabel.setBackground(new Color(255, 255, 255));
		resultLabel.setHorizontalAlignment(SwingConstants.LEFT);
		resultLabel.setText(strings[1]);
		resultLabel.setOpaque(true);
		resultScroll.setViewportView(resultLabel);

		cancelButton.setText(strings[4]);
		cancelButton.setMaximumSize(new Dimension(90, 23));
		cancelButton.setMinimumSize(new Dimension(90, 23));
		cancelButton.setPreferredSize(new Dimension(90, 23));
		// The cancel button's listener is ClearListener; its caption can be replaced through
		// updateCancelButtonText.
		cancelButton.addActionListener(new ClearListener(this));

		retryButton.setText(strings[0]);
		retryButton.setMaximumSize(new Dimension(90, 23));
		retryButton.setMinimumSize(new Dimension(90, 23));
		retryButton.setPreferredSize(new Dimension(90, 23));
		retryButton.addActionListener(new RetryListener(this));

		final GroupLayout resultPanelLayout = new GroupLayout(resultPanel);
		resultPanel.setLayout(resultPanelLayout);
		resultPanelLayout.setHorizontalGroup(resultPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, resultPanelLayout.createSequentialGroup()
						.add(resultScroll, GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
						.add(51, 51, 51)
						.add(resultPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(retryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));
		resultPanelLayout.setVerticalGroup(resultPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(resultPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(resultPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, resultScroll, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
								.add(resultPanelLayout.createSequentialGroup()
										.add(retryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
										.add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));

		// Tab index 2, selected by onClose; onInit fills its label through setResultText.
		tabbedPane.addTab("", resultPanel);

		aboutLabel.setBackground(new Color(255, 255, 255));
		aboutLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aboutLabel.setText(strings[12]);

		final GroupLayout aboutPanelLayout = new GroupLayout(aboutPanel);
		aboutPanel.setLayout(aboutPanelLayout);
		aboutPanelLayout.setHorizontalGroup(aboutPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(aboutLabel, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE));
		aboutPanelLayout.setVerticalGroup(aboutPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(aboutLabel, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE));

		// Tab index 3; no method here selects it.
		tabbedPane.addTab("", aboutPanel);

		// Both options start checked, so isIncludeDate and isIncludeSignature return true until
		// the user clears them.
		includeDateBox.setSelected(true);
		includeDateBox.setText(strings[10]);
		includeDateBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		includeDateBox.setMargin(new Insets(0, 0, 0, 0));

		includeSignatureBox.setSelected(true);
		includeSignatureBox.setText(strings[42]);
		includeSignatureBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		includeSignatureBox.setMargin(new Insets(0, 0, 0, 0));

		final GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
		optionsPanel.setLayout(optionsPanelLayout);
		optionsPanelLayout.setHorizontalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, optionsPanelLayout.createSequentialGroup()
						.add(includeDateBox)
						.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(includeSignatureBox)
						.addContainerGap()));
		optionsPanelLayout.setVerticalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(optionsPanelLayout.createSequentialGroup()
						.add(optionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(includeSignatureBox)
								.add(includeDateBox))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// One row with an open column count: the header panel and the preview holder split the row
		// width equally.
		headerBarPanel.setLayout(new GridLayout(1, 0));

		headerLabel.setText(" ");
		fileNameLabel.setText(" ");

		final GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
		headerPanel.setLayout(headerPanelLayout);
		headerPanelLayout.setHorizontalGroup(headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(headerPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(fileNameLabel, GroupLayout.PREFERRED_SIZE, 459, GroupLayout.PREFERRED_SIZE)
								.add(headerLabel))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		headerPanelLayout.setVerticalGroup(headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(headerPanelLayout.createSequentialGroup()
						.add(headerLabel)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(fileNameLabel)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		headerBarPanel.add(headerPanel);

		spacerLabel.setText(" ");

		// previewHolder starts with a spacer label; onTreeSelect replaces its content and layout
		// with the current operation's first button.
		final GroupLayout previewHolderLayout = new GroupLayout(previewHolder);
		previewHolder.setLayout(previewHolderLayout);
		previewHolderLayout.setHorizontalGroup(previewHolderLayout.createParallelGroup(GroupLayout.LEADING)
				.add(previewHolderLayout.createSequentialGroup()
						.add(77, 77, 77)
						.add(spacerLabel)
						.addContainerGap(347, Short.MAX_VALUE)));
		previewHolderLayout.setVerticalGroup(previewHolderLayout.createParallelGroup(GroupLayout.LEADING)
				.add(previewHolderLayout.createSequentialGroup()
						.add(spacerLabel)
						.addContainerGap(28, Short.MAX_VALUE)));

		headerBarPanel.add(previewHolder);

		final GroupLayout tabsPanelLayout = new GroupLayout(tabsPanel);
		tabsPanel.setLayout(tabsPanelLayout);
		tabsPanelLayout.setHorizontalGroup(tabsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(tabsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.add(headerBarPanel, 0, 0, Short.MAX_VALUE)
				.add(tabbedPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE));
		// The header bar and the tab area have fixed heights (42 and 119), so only the options row
		// and the outer gaps absorb vertical change.
		tabsPanelLayout.setVerticalGroup(tabsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(tabsPanelLayout.createSequentialGroup()
						.add(headerBarPanel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(tabbedPane, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));

		// Two columns, but onInit, onRefresh and refreshVerifierInfo add and remove panels at run
		// time. The grid then spreads whatever children are present across its cells.
		actionPanel.setLayout(new GridLayout(1, 2));

		signerPanel.setBorder(BorderFactory.createTitledBorder(null, strings[13], TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, new Color(51, 51, 51)));

		signerIconLabel.setText(strings[9]);
		// Clicking the icon label opens the signer certificate view through onSignerClick.
		signerIconLabel.addMouseListener(new SignerIconMouseListener(this));

		chooseSignerButton.setText(strings[48]);
		chooseSignerButton.addActionListener(new SignerChooseListener(this));

		signerInfoLabel.setText(strings[26]);
		signerInfoLabel.setAutoscrolls(true);
		signerScroll.setViewportView(signerInfoLabel);

		final GroupLayout signerPanelLayout = new GroupLayout(signerPanel);
		signerPanel.setLayout(signerPanelLayout);
		signerPanelLayout.setHorizontalGroup(signerPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, signerPanelLayout.createSequentialGroup()
						.add(signerScroll, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
						.add(20, 20, 20)
						.add(signerPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(signerIconLabel)
								.add(chooseSignerButton))));
		signerPanelLayout.setVerticalGroup(signerPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, signerPanelLayout.createSequentialGroup()
						.add(chooseSignerButton)
						.addPreferredGap(LayoutStyle.RELATED, 22, Short.MAX_VALUE)
						.add(signerIconLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
				.add(signerScroll, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));

		actionPanel.add(signerPanel);

		verifierPanel.setBorder(BorderFactory.createTitledBorder(strings[55]));

		// The same placeholder string is used for the verifier icon label and both info labels
		// until a certificate summary replaces it.
		verifierIconLabel.setText(strings[26]);
		verifierIconLabel.addMouseListener(new VerifierIconMouseListener(this));

		chooseVerifierButton.setText(strings[21]);
		chooseVerifierButton.addActionListener(new VerifierChooseListener(this));

		verifierInfoLabel.setText(strings[26]);
		verifierInfoLabel.setAutoscrolls(true);
		verifierScroll.setViewportView(verifierInfoLabel);

		final GroupLayout verifierPanelLayout = new GroupLayout(verifierPanel);
		verifierPanel.setLayout(verifierPanelLayout);
		verifierPanelLayout.setHorizontalGroup(verifierPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, verifierPanelLayout.createSequentialGroup()
						.add(verifierScroll, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
						.add(20, 20, 20)
						.add(verifierPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(verifierIconLabel)
								.add(chooseVerifierButton))));
		verifierPanelLayout.setVerticalGroup(verifierPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, verifierPanelLayout.createSequentialGroup()
						.add(chooseVerifierButton)
						.addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE)
						.add(verifierIconLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
				.add(verifierScroll, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));

		actionPanel.add(verifierPanel);

		keyPanel.setBorder(BorderFactory.createTitledBorder(strings[20]));
		// Disabling a JPanel does not disable its children, so generateKeyButton stays clickable
		// when the panel is shown.
		keyPanel.setEnabled(false);

		generateKeyButton.setText(strings[25]);
		generateKeyButton.addActionListener(new GenerateKeyListener(this));
		keyPanel.add(generateKeyButton);

		actionPanel.add(keyPanel);

		// The mode panel takes any extra height; the tabs and action panels keep fixed heights of
		// 224 and 102.
		final GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		contentPanelLayout.setHorizontalGroup(contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, contentPanelLayout.createSequentialGroup()
						.add(contentPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, modePanel, GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, actionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(tabsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap()));
		contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, contentPanelLayout.createSequentialGroup()
						.add(modePanel, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(tabsPanel, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(actionPanel, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(iconPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(iconPanel, GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE)
				.add(layout.createSequentialGroup()
						.add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(11, 11, 11)));

		// pack computes a preferred size, but the constructor then replaces it with an explicit
		// setSize.
		pack();
	}

	/**
	 * Called on component events and keeps the window from shrinking below the minimums. With the
	 * display flag at zero, a resize to 700x500 first becomes 800x500 and then 800x550.
	 */
	@Override
	void onComponentEvent(ComponentEvent e) {
		final int m = AbstractCryptoDialog.getDisplayFlag();

		int value = getWidth();
		int limit = minWidth;
		if (m == 0) {
			if (value < limit) {
				setSize(minWidth, getHeight());
			}
			value = getHeight();
			limit = minHeight;
		}
		// This check is reached on both paths, but what is compared depends on the branch above.
		if (value < limit) {
			setSize(getWidth(), minHeight);
		}
		// A new width can change how much of the file path fits, so the label is shortened again.
		updateFileNameLabel();
	}

	/**
	 * Asks the controller to reload certificates and then rebuilds both certificate panels.
	 */
	private void onRefresh(ActionEvent evt) {
		final int n = AbstractCryptoDialog.getDisplayMode();

		controller.updateCertificates();
		if (n != 0) {
			// When a signer certificate exists, the key-generation panel is replaced by the signer
			// panel. Container.add moves a child that is already present to the end of the
			// container.
			if (certInfo != null) {
				actionPanel.remove(keyPanel);
				actionPanel.add(signerPanel);
			}
			refreshSignerInfo();
		}
		// Runs after the signer panel has been re-added, so a verifier panel added inside ends up
		// after the signer in the grid.
		refreshVerifierInfo();
	}

	private void onVerifierClickAction(ActionEvent evt) {
		controller.selectVerifierCertificate();
		refreshVerifierInfo();
	}

	private void onClearSigner(ActionEvent evt) {
		controller.clearSignerCertificate();
		refreshSignerInfo();
	}

	/**
	 * The three handlers pass operation codes 0, 2 and 1 in that order. The codes do not follow
	 * the method names, so check the controller before renumbering them.
	 */
	private void onPrimaryAction(ActionEvent evt) {
		controller.changeOperation(sourceItem, targetItem, 0);
	}

	private void onSecondaryAction(ActionEvent evt) {
		controller.changeOperation(sourceItem, targetItem, 2);
	}

	private void onTertiaryAction(ActionEvent evt) {
		controller.changeOperation(sourceItem, targetItem, 1);
	}

	private void onResetAction(ActionEvent evt) {
		controller.reset();
	}

	private void onSignerClick(MouseEvent evt) {
		controller.showSignerCertificate();
	}

	private void onVerifierClick(MouseEvent evt) {
		controller.showVerifierCertificate();
	}

	private void onSignClick(ActionEvent event) {
		controller.sign();
	}

	private void onChooseSigner(ActionEvent event) {
		controller.chooseSigner();
	}

	private void onChooseVerifier(ActionEvent evt) {
		controller.chooseVerifier();
	}

	private void onKeyAction(ActionEvent evt) {
		handleKeyAction();
	}

	private void onFileAction(ActionEvent evt) {
		handleFileAction();
	}

	/**
	 * With the display flag at zero, enabling only sets the enabled state and leaves visibility
	 * unchanged, while disabling also hides the button. Otherwise visibility simply follows the
	 * argument.
	 */
	@Override
	public void setRetryButtonEnabled(boolean enabled) {
		final int n = AbstractCryptoDialog.getDisplayFlag();

		boolean visible = enabled;
		if (n == 0) {
			retryButton.setEnabled(enabled);
			if (enabled) {
				return;
			}
			visible = false;
		}
		retryButton.setVisible(visible);
	}

	@Override
	public void setCancelButtonText(String text) {
		cancelButton.setText(text);
	}

	@Override
	public void setSaveButtonEnabled(boolean enabled) {
		saveButton.setEnabled(enabled);
	}

	@Override
	public void setAuxiliaryButtonEnabled(boolean enabled) {
	}

	@Override
	public void setOpenButtonEnabled(boolean enabled) {
		openButton.setEnabled(enabled);
	}

	@Override
	public void setOpenButtonText(String text) {
		openButton.setText(text);
	}

	@Override
	public boolean isIncludeDate() {
		return includeDateBox.isSelected();
	}

	@Override
	public boolean isIncludeSignature() {
		return includeSignatureBox.isSelected();
	}

	/**
	 * The alignment is a SwingConstants value; resetView passes 0, which is SwingConstants.CENTER.
	 */
	@Override
	public void setMessage(String text, int alignment) {
		messageLabel.setHorizontalAlignment(alignment);
		messageLabel.setText(text);
	}

	@Override
	public void setSecondaryMessage(String text) {
	}

	@Override
	public void setResultText(String text) {
		resultLabel.setText(text);
	}

	/**
	 * With the display flag at zero, the mapping is: sign selected gives 2, verify selected gives
	 * 1, and anything else (encrypt) gives 0. setSelectedMode uses the same codes.
	 */
	@Override
	public int getSelectedMode() {
		final int n = AbstractCryptoDialog.getDisplayFlag();

		boolean b = signRadio.isSelected();
		if (n == 0) {
			if (b) return 2;
			b = verifyRadio.isSelected();
		}
		if (n == 0) {
			if (b) return 1;
			b = false;
		}
		return b ? 1 : 0;
	}

	/**
	 * With the display flag at zero: 2 selects sign, 1 selects verify, and any other value selects
	 * encrypt. Because the radios share modeGroup, the previous choice is cleared.
	 */
	@Override
	public void setSelectedMode(int mode) {
		final int n = AbstractCryptoDialog.getDisplayFlag();

		int expected = 2;
		if (n == 0) {
			if (mode == expected) {
				signRadio.setSelected(true);
				return;
			}
			expected = 1;
		}
		if (mode == expected) {
			verifyRadio.setSelected(true);
			if (n == 0) return;
		}
		encryptRadio.setSelected(true);
	}

	@Override
	public void setVerifyRadioEnabled(boolean enabled) {
		verifyRadio.setEnabled(enabled);
	}

	/**
	 * With a nonzero display mode, both choose buttons are set, each one only if it is non-null.
	 * Otherwise only the signer button is set.
	 */
	@Override
	public void setCertificateButtonsEnabled(boolean enabled) {
		final int n = AbstractCryptoDialog.getDisplayMode();

		JButton button = chooseSignerButton;
		if (n != 0) {
			if (button != null) {
				chooseSignerButton.setEnabled(enabled);
			}
			button = chooseVerifierButton;
		}
		if (n != 0) {
			if (button == null) return;
			button = chooseVerifierButton;
		}
		button.setEnabled(enabled);
	}

	/**
	 * Each show method installs a new OperationPanel as typeConstants. onTreeSelect,
	 * clearOperationIcon, showProgressTab and the caption updates read its first button.
	 */
	@Override
	public void showSignOperation(boolean first, boolean second, String name, String filePath) {
		typeConstants = new OperationPanel(OperationType.SIGN, first, false, false);
		String s = MessageManager.getMessage(strings[52]);
		// The inherited counter spacing is pre-incremented, so each call shows the next number,
		// followed by the inherited value right.
		s = s + " " + ++spacing + "" + right;
		headerLabel.setText(s);
		headerLabel.repaint();
		fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
		// The full path becomes the tooltip. The label text starts as the full path, and
		// updateFileNameLabel then shortens it to fit.
		displayedText = filePath;
		fileNameLabel.setToolTipText(displayedText);
		fileNameLabel.setText(displayedText);
		fileNameLabel.repaint();
		updateFileNameLabel();
	}

	/**
	 * Like showSignOperation, but it passes both flags into the panel and numbers the header with
	 * the inherited padding and bottom fields.
	 */
	@Override
	public void showVerifyOperation(boolean first, boolean second, String name, boolean isEncrypt, boolean isSign, String filePath) {
		typeConstants = new OperationPanel(OperationType.VERIFY, first, isEncrypt, isSign);
		String s = MessageManager.getMessage(strings[37]);
		s = s + " " + ++padding + "" + bottom;
		headerLabel.setText(s);
		headerLabel.repaint();
		fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
		displayedText = filePath;
		fileNameLabel.setToolTipText(displayedText);
		fileNameLabel.setText(displayedText);
		fileNameLabel.repaint();
		updateFileNameLabel();
	}

	/**
	 * Numbers the header with the inherited margin counter and this dialog's height field.
	 */
	@Override
	public void showGenericOperation(boolean first, String name, String filePath) {
		typeConstants = new OperationPanel(OperationPanel.DEFAULT_OPERATION);
		String s = MessageManager.getMessage(strings[5]);
		s = s + " " + ++margin + "" + this.height;
		headerLabel.setText(s);
		headerLabel.repaint();
		fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
		displayedText = filePath;
		fileNameLabel.setToolTipText(displayedText);
		fileNameLabel.setText(displayedText);
		fileNameLabel.repaint();
		updateFileNameLabel();
	}

	/**
	 * The header is a fixed string from the table, with no counter. The files list and prefix are
	 * not read.
	 */
	@Override
	public void showEncryptOperation(String prefix, List<String> files, String filePath) {
		typeConstants = new OperationPanel(OperationType.ENCRYPT, false, false, false);
		String text = strings[16];
		headerLabel.setText(text);
		headerLabel.repaint();
		fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
		displayedText = filePath;
		fileNameLabel.setToolTipText(displayedText);
		fileNameLabel.setText(displayedText);
		fileNameLabel.repaint();
		updateFileNameLabel();
	}

	@Override
	public void showDecryptOperation(String prefix, List<String> files, String filePath) {
		typeConstants = new OperationPanel(OperationType.DECRYPT, false, false, false);
		String text = strings[3];
		headerLabel.setText(text);
		headerLabel.repaint();
		fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(Font.BOLD));
		displayedText = filePath;
		fileNameLabel.setToolTipText(displayedText);
		fileNameLabel.setText(displayedText);
		fileNameLabel.repaint();
		updateFileNameLabel();
	}

	/**
	 * The status text appears under the progress bar on tab 1.
	 */
	public void setStatus(String status) {
		statusLabel.setText(status);
	}

	/**
	 * Returns the view to its idle state: open and save disabled, verify selectable again, and the
	 * messages cleared.
	 */
	@Override
	public void resetView() {
		setOpenButtonEnabled(false);
		setSaveButtonEnabled(false);
		setVerifyRadioEnabled(true);
		setMessage("", 0);
		setSecondaryMessage("");
	}

	/**
	 * updateUI re-applies the look and feel to certTree; the tree's nodes are not touched.
	 */
	@Override
	public void refreshTree() {
		certTree.updateUI();
	}

	/**
	 * The selected object is cast to JLabel, so callers must pass a JLabel or null. A null
	 * selection skips both the preview clearing and the darkening.
	 */
	@Override
	public void onTreeSelect(TreePath path, Object selected) {
		final int n = AbstractCryptoDialog.getDisplayMode();

		// With a nonzero display mode, the old preview is dropped before the selected path is
		// scrolled into view.
		if (n != 0) {
			if (selected != null) {
				previewPanel.removeAll();
				previewPanel.updateUI();
			}
			certTree.scrollPathToVisible(path);
		}
		if (selected != null) {
			darkenLabel((JLabel) selected);
		}
		certTree.repaint();
		// Without a current operation panel (nothing shown yet), this stops before touching
		// previewHolder.
		OperationPanel operation = typeConstants;
		if (n != 0) {
			if (operation == null) return;
			operation = typeConstants;
		}
		// A fresh single-cell grid is set each time, so the operation button fills the holder and
		// replaces the spacer or the previous button.
		ModeButton comp = operation.getButtons()[0];
		previewHolder.removeAll();
		previewHolder.setLayout(new GridLayout(1, 1));
		previewHolder.add(comp);
		previewHolder.repaint();
	}

	/**
	 * With the display flag at zero, a null panel leaves the preview empty. Otherwise the panel
	 * becomes the sole child of previewPanel and the UI is refreshed.
	 */
	@Override
	public void setPanel(JPanel panel) {
		final int n = AbstractCryptoDialog.getDisplayFlag();

		previewPanel.removeAll();
		JPanel target = panel;
		if (n == 0) {
			if (panel == null) return;
			previewPanel.add(panel);
			target = previewPanel;
		}
		target.updateUI();
	}

	/**
	 * Removes the icon from the current operation's first button. With the display flag at zero,
	 * it does nothing when no operation is shown.
	 */
	@Override
	public void clearOperationIcon() {
		final int n = AbstractCryptoDialog.getDisplayFlag();

		OperationPanel operationPanel = typeConstants;
		if (n == 0) {
			if (operationPanel == null) return;
			operationPanel = typeConstants;
		}
		operationPanel.getButtons()[0].getIconLabel().setIcon(null);
	}

	/**
	 * Both caption updates copy the caption of the first operation button, so the open and cancel
	 * buttons receive the same text.
	 */
	@Override
	public void updateOpenButtonText() {
		final int n = AbstractCryptoDialog.getDisplayFlag();

		if (n == 0) {
			if (typeConstants == null) return;
		}
		ModeButton c = typeConstants.getButtons()[0];
		String text = c.getCaption();
		setOpenButtonText(text);
	}

	@Override
	public void updateCancelButtonText() {
		final int n = AbstractCryptoDialog.getDisplayFlag();

		if (n == 0) {
			if (typeConstants == null) return;
		}
		ModeButton c = typeConstants.getButtons()[0];
		String text = c.getCaption();
		setCancelButtonText(text);
	}

	@Override
	public void setTreeNodes(TreeNode[] nodes) {
		// Deferred with invokeLater, so callers on any thread can pass nodes; the tree is changed
		// on the event dispatch thread.
		SwingUtilities.invokeLater(new TreeNodesUpdater(this, nodes));
	}

	/**
	 * Runs the startup layout. The key panel is taken out first, and both certificate panels are
	 * refreshed, before deciding which panels the action area shows.
	 */
	@Override
	public void onInit() {
		tabbedPane.setUI(new ExtBasicTabbedPaneUI());

		keyPanel.setVisible(false);
		actionPanel.remove(keyPanel);

		final int n = AbstractCryptoDialog.getDisplayMode();

		refreshSignerInfo();
		refreshVerifierInfo();
		// With a nonzero display mode: if qualifiedPrimary is false, the action area is hidden and
		// open is disabled. If it is true and both isPrimaryQualified and isSecondaryQualified are
		// true, the signer and verifier panels are added and open is enabled. In every other case,
		// only the key-generation panel is shown and open is disabled.
		boolean b = super.qualifiedPrimary;
		done: {
			boolean available;
			afterCheck: {
				qualified: {
					if (n != 0) {
						if (!b) {
							actionPanel.setVisible(false);
							setOpenButtonEnabled(false);
							break done;
						}
						b = isPrimaryQualified();
					}
					if (b) {
						available = isSecondaryQualified();
						if (n == 0) break afterCheck;
						if (available) break qualified;
					}
					// no usable certificates: offer key generation instead
					actionPanel.remove(signerPanel);
					actionPanel.remove(verifierPanel);
					actionPanel.add(keyPanel);
					keyPanel.setVisible(true);
					setOpenButtonEnabled(false);
					if (n != 0) break done;
				}
				available = isPrimaryQualified();
			}
			if (n != 0) {
				if (available) {
					// Adding panels already present moves them to the end, so the order becomes
					// signer then verifier whatever their previous positions.
					actionPanel.add(signerPanel);
				}
				available = isSecondaryQualified();
			}
			if (available) {
				actionPanel.add(verifierPanel);
			}
			setOpenButtonEnabled(true);
		}

		// The result tab's text is a localized message wrapped between two fixed strings from the
		// table.
		StringBuilder builder = new StringBuilder();
		String txt = builder.append(strings[43]).append(MessageManager.getMessage(strings[11])).append(strings[32]).toString();
		setResultText(txt);
	}

	/**
	 * Tab 2 is the result tab.
	 */
	@Override
	public void onClose() {
		tabbedPane.setSelectedIndex(2);
	}

	/**
	 * Tab 0 is the sign tab with the message, open and save buttons.
	 */
	@Override
	public void onCancel() {
		tabbedPane.setSelectedIndex(0);
	}

	/**
	 * There is no null check here, so a show method must have set typeConstants before this call.
	 * The resource icon is placed on the operation button before the progress tab is selected.
	 */
	@Override
	public void showProgressTab() {
		typeConstants.getButtons()[0].getIconLabel().setIcon(new ImageIcon(ResourceLoader.loadResource(strings[53])));
		tabbedPane.setSelectedIndex(1);
	}

	/**
	 * mapKeyType returns -1 for steps with no mapping, and these are ignored. Otherwise the update
	 * is queued on the event dispatch thread, which only happens when the display mode is nonzero.
	 */
	@Override
	public void setStep(int step) {
		final int n = AbstractCryptoDialog.getDisplayMode();

		final int statusIndex = mapKeyType(step);
		if (n != 0) {
			if (statusIndex == -1) return;
			SwingUtilities.invokeLater(new SignatureStatusUpdater(this, statusIndex));
		}
	}

	/**
	 * Same pattern as setStep, but it is guarded by the display flag being zero and queues an
	 * IconLabelUpdater.
	 */
	@Override
	public void setPage(int flag) {
		final int n = AbstractCryptoDialog.getDisplayFlag();

		final int iconIndex = mapKeyType(flag);
		if (n == 0) {
			if (iconIndex == -1) return;
			SwingUtilities.invokeLater(new IconLabelUpdater(this, iconIndex));
		}
	}

	/**
	 * Setting the same text again, then calling revalidate, makes the layout recompute the label
	 * size for the new font.
	 */
	private void setLabelPlain(JLabel label) {
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		label.setText(label.getText());
		label.revalidate();
	}

	private void setLabelBold(JLabel label) {
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setText(label.getText());
		label.revalidate();
	}

	/**
	 * With the display flag at zero, 55 is subtracted from each colour channel, and values below
	 * zero become 0. Example: (255, 255, 255) becomes (200, 200, 200), and (30, 100, 200) becomes
	 * (0, 45, 145).
	 */
	private void darkenLabel(JLabel label) {
		final int step = 55;

		final int n = AbstractCryptoDialog.getDisplayFlag();

		int red = label.getBackground().getRed() - step;
		int value = red;
		if (n == 0) {
			if (value < 0) {
				red = 0;
			}
			value = label.getBackground().getGreen() - step;
		}
		int green = value;
		if (n == 0) {
			if (value < 0) {
				green = 0;
			}
			value = label.getBackground().getBlue() - step;
		}
		int blue = value;
		if (n == 0) {
			if (value < 0) {
				blue = 0;
			}
		}
		// Color throws IllegalArgumentException for channel values outside 0–255, which is why the
		// clamping above matters.
		Color color = new Color(red, green, blue);
		label.setBackground(color);
	}

	/**
	 * Shows the signer panel only when the display flag is zero and certInfo is set; every other
	 * case hides it.
	 */
	private void refreshSignerInfo() {
		final int m = AbstractCryptoDialog.getDisplayFlag();

		if (m == 0) {
			if (certInfo != null) {
				String html = CertificateHtml.buildKeyCertSummary(certInfo);
				signerInfoLabel.setText(html);

				// The placeholder text is cleared only when an icon exists for the certificate
				// type. Without one, the label keeps its text and gets no icon.
				Icon icon = CertificateHtml.getDefaultCertificateIcon(certInfo.getCertificateType());
				if (icon != null) {
					signerIconLabel.setText("");
					signerIconLabel.setIcon(icon);
				}
				signerPanel.setVisible(true);
				return;
			}
		}
		signerPanel.setVisible(false);
	}

	/**
	 * With a nonzero display mode and secondCertInfo present, the verifier panel is moved to the
	 * end of the action area and filled with the summary. Otherwise it is hidden and taken out of
	 * the action area.
	 */
	private void refreshVerifierInfo() {
		final int m = AbstractCryptoDialog.getDisplayMode();

		if (m != 0) {
			if (secondCertInfo != null) {
				actionPanel.add(verifierPanel);
				String html = CertificateHtml.buildKeyCertSummary(secondCertInfo);
				verifierInfoLabel.setText(html);

				Icon icon = CertificateHtml.getDefaultCertificateIcon(secondCertInfo.getCertificateType());
				if (icon != null) {
					verifierIconLabel.setText("");
					verifierIconLabel.setIcon(icon);
				}
				verifierPanel.setVisible(true);
				return;
			}
			verifierPanel.setVisible(false);
		}
		actionPanel.remove(verifierPanel);
	}

	// Shortens the displayed file name token by token until it fits the parent's width.
	private void updateFileNameLabel() {
		// The table suffix is appended before shortening, so it is measured and counted as part of
		// the text.
		String originalText = displayedText + strings[44];

		final int n = AbstractCryptoDialog.getDisplayFlag();

		Font font = fileNameLabel.getFont();
		FontMetrics fm = fileNameLabel.getFontMetrics(font);

		// Works on the token list from StringUtil; tokens are replaced in place, so the list must
		// be mutable.
		List tokens = StringUtil.toTokenList(originalText, "");
		int tokenCount = tokens.size();
		// The first replacement targets the second-to-last token, keeping the final token readable
		// for as long as possible.
		int requiredParts = 2;

		String constructedText = originalText;
		// Measured with the label's own font so the width matches what is painted.
		int textWidth = fm.stringWidth(constructedText);

		// fileNameLabel must already have a parent, or getParent() is null. Text with two or fewer
		// tokens is never shortened.
		while (tokenCount > 2 && textWidth > fileNameLabel.getParent().getWidth()) {
			// Each pass replaces one more token with the table's ellipsis string, moving towards
			// the start. Example with 5 tokens: indices 3, 2, 1 and then 0 are replaced in turn
			// until the text fits.
			tokens.set(tokenCount - requiredParts, strings[45]);
			StringBuilder sb2 = new StringBuilder();

			int i = 0;
			// The whole list is joined again each pass, so earlier replacements stay in place.
			while (i < tokenCount) {
				sb2.append((String) tokens.get(i));
				if (n != 0) break;
				if (i < tokenCount - 1) sb2.append("");
				i++;
			}

			requiredParts++;
			constructedText = sb2.toString();
			textWidth = fm.stringWidth(constructedText);

			// Stops once index 0 has been replaced, which keeps tokenCount - requiredParts from
			// going negative. With a nonzero display flag it stops after one pass.
			if (requiredParts > tokenCount || n != 0) break;
		}

		// Only the label text changes; displayedText and the tooltip keep the full path.
		fileNameLabel.setText(constructedText);
	}

	@Override
	public void prepareView() {
	}

	@Override
	public void setActionPanelVisible(boolean visible) {
		actionPanel.setVisible(visible);
	}

	/**
	 * With the display flag at zero, showing behaves normally. Hiding also disposes the owning
	 * ParentFrame when there is one, so closing the dialog closes its owner too.
	 */
	@Override
	public void setVisible(boolean visible) {
		final int n = AbstractCryptoDialog.getDisplayFlag();

		Container container = this;
		if (n == 0) {
			// Because the dialog is modal, super.setVisible(true) returns only after the dialog
			// has been hidden again.
			super.setVisible(visible);
			if (visible) return;
			container = getParent();
		}
		if (n == 0) {
			if (container == null) return;
			container = getParent();
		}
		((ParentFrame) container).dispose();
	}

	@Override
	public void setActionEnabled(boolean enabled) {
		setOpenButtonEnabled(enabled);
	}

	/**
	 * The static dispatch methods let the listener classes reach the private handlers; each one
	 * passes the event through unchanged.
	 */
	static void dispatchTertiaryAction(CryptoDialog dialog, ActionEvent event) {
		dialog.onTertiaryAction(event);
	}

	static void dispatchSecondaryAction(CryptoDialog dialog, ActionEvent event) {
		dialog.onSecondaryAction(event);
	}

	static void dispatchPrimaryAction(CryptoDialog dialog, ActionEvent event) {
		dialog.onPrimaryAction(event);
	}

	static void dispatchKeyAction(CryptoDialog dialog, ActionEvent event) {
		dialog.onKeyAction(event);
	}

	static void dispatchFileAction(CryptoDialog dialog, ActionEvent event) {
		dialog.onFileAction(event);
	}

	static void dispatchChooseVerifier(CryptoDialog dialog, ActionEvent event) {
		dialog.onChooseVerifier(event);
	}

	static void dispatchChooseSigner(CryptoDialog dialog, ActionEvent event) {
		dialog.onChooseSigner(event);
	}

	static void dispatchSignClick(CryptoDialog dialog, ActionEvent event) {
		dialog.onSignClick(event);
	}

	static void dispatchResetAction(CryptoDialog dialog, ActionEvent event) {
		dialog.onResetAction(event);
	}

	static void dispatchVerifierClick(CryptoDialog dialog, MouseEvent event) {
		dialog.onVerifierClick(event);
	}

	static void dispatchClearSigner(CryptoDialog dialog, ActionEvent event) {
		dialog.onClearSigner(event);
	}

	static void dispatchSignerClick(CryptoDialog dialog, MouseEvent event) {
		dialog.onSignerClick(event);
	}

	static void dispatchVerifierClickAction(CryptoDialog dialog, ActionEvent event) {
		dialog.onVerifierClickAction(event);
	}

	static void dispatchRefresh(CryptoDialog dialog, ActionEvent event) {
		dialog.onRefresh(event);
	}

	/**
	 * Gives outside helpers, such as the queued updaters, access to the preview holder that
	 * onTreeSelect fills.
	 */
	static JPanel getPreviewHolder(CryptoDialog dialog) {
		return dialog.previewHolder;
	}

	/**
	 * Controls created in initComponents3. They are not final, because they are assigned after the
	 * superclass constructor has run.
	 */
	private JPanel iconPanel;
	private JLabel iconLabel;
	private JPanel contentPanel;
	private JPanel modePanel;
	private JRadioButton verifyRadio;
	private JRadioButton signRadio;
	private JRadioButton encryptRadio;
	private JPanel previewPanel;
	private JButton browseButton;
	private JButton removeButton;
	private JPanel tabsPanel;
	private JTabbedPane tabbedPane;
	private JPanel signTabPanel;
	private JButton saveButton;
	private JButton openButton;
	private JPanel signPanel;
	private JScrollPane messageScroll;
	private JLabel messageLabel;
	private JPanel progressPanel;
	private JLabel statusLabel;
	private JProgressBar progressBar;
	private JPanel resultPanel;
	private JScrollPane resultScroll;
	private JLabel resultLabel;
	private JButton cancelButton;
	private JButton retryButton;
	private JPanel aboutPanel;
	private JLabel aboutLabel;
	private JPanel optionsPanel;
	private JCheckBox includeDateBox;
	private JCheckBox includeSignatureBox;
	private JPanel headerBarPanel;
	private JPanel headerPanel;
	private JLabel headerLabel;
	private JLabel fileNameLabel;
	private JPanel previewHolder;
	private JLabel spacerLabel;
	/**
	 * Its children change at run time; onInit, onRefresh and refreshVerifierInfo decide which of
	 * signerPanel, verifierPanel and keyPanel it holds.
	 */
	private JPanel actionPanel;
	private JPanel signerPanel;
	private JButton chooseSignerButton;
	private JScrollPane signerScroll;
	private JLabel signerInfoLabel;
	private JLabel signerIconLabel;
	private JPanel verifierPanel;
	private JButton chooseVerifierButton;
	private JScrollPane verifierScroll;
	private JLabel verifierInfoLabel;
	private JLabel verifierIconLabel;
	private JPanel keyPanel;
	private JButton generateKeyButton;

	/**
	 * Makes the three mode radios mutually exclusive.
	 */
	private ButtonGroup modeGroup;
	/**
	 * Texts, message keys and resource names, all read by index. Inserting an entry shifts every
	 * later index used in this class.
	 */
	private static final String[] strings;
	static {
		// The table is filled in order: each segment's length is read from the character before
		// it, and the first segment's length is the initial key value. Each character is XORed
		// with the current mask combined with one of seven values chosen by position modulo 7, and
		// the result is interned into the next slot.
		String[] s = new String[56];
		int pos = 0;
		String str = "";
		int l = str.length();
		char key = '\t';
		int i = -1;

		restart:
		while (true) {
			int mask = 89;
			// Pre-incrementing i skips the length character, so the substring covers exactly key
			// characters.
			String tmps = str.substring(++i, i + key);
			int state = -1;

			while (true) {
				char[] parts = tmps.toCharArray();
				int c = 0;
				do {
					int n;
					switch (c % 7) {
						case 0:
							n = 110;
							break;
						case 1:
							n = 46;
							break;
						case 2:
							n = 113;
							break;
						case 3:
							n = 59;
							break;
						case 4:
							n = 65;
							break;
						case 5:
							n = 75;
							break;
						default:
							n = 35;
							break;
					}
					// The mask is 89 for the first source and changes to 13 once the second source
					// is read.
					parts[c] = (char) (parts[c] ^ (mask ^ n));
					c++;
				} while (c < parts.length);
				tmps = new String(parts).intern();
				switch (state) {
					case 0:
						s[pos++] = tmps;
						// Advancing by key lands on the next length character. Running past the
						// end of the source ends that source.
						if ((i += key) < l) {
							key = str.charAt(i);
							break;
						}
						// The static final field is assigned exactly once, after both sources have
						// been read.
						strings = s;
						break restart;
					default:
						s[pos++] = tmps;
						if ((i += key) < l) {
							key = str.charAt(i);
							continue restart;
						}
						// Switches to the second source with its own initial length. From here on,
						// state 0 routes results through the branch that can publish the table.
						str = "";
						l = str.length();
						key = '\u0016';
						i = -1;
						break;
				}
				mask = 13;
				tmps = str.substring(++i, i + key);
				state = 0;
			}
		}
	}
}

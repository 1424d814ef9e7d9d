/*
 * Builds and runs a modal Swing dialog for signing, timestamping and verifying. It has a row of
 * mode radios, a swappable content area, a subject line with a main button, and a four-tab pane
 * holding the password and action row, a progress view, a detail log and an error view. The start
 * methods startSigning, startVerification and startTimestamping record the operation and decide
 * whether the password field is shown. The button handlers then check the password and hand the
 * work to the SignatureController in controller, picking batch or single calls from its batch
 * flag. When setPasswordPromptVisible arms passwordRequested, the next onSignButtonClick runs
 * submitPassword instead of starting a new operation. Mode numbers are shared by getMode, setMode
 * and changeMode: 0 is verify, 1 is sign and 2 is timestamp.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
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
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.controller.SignatureController;
import pl.com.galmelix.crypto.library.gui.modes.ModePanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SigningDialog extends BaseDialog {
	/**
	 * Minimum dialog size, set to 860 by 640 at the end of the static initializer and applied by
	 * enforceMinimumSize.
	 */
	private static int minWidth;
	private static int minHeight;

	/**
	 * Set true by setPasswordPromptVisible and cleared by submitPassword and by a non-batch
	 * cancel. While it is true, onSignButtonClick sends the password to confirmListener instead of
	 * calling sign or signBatch.
	 */
	private boolean passwordRequested = false;
	/**
	 * Together with operation, this decides in onSignButtonClick whether an empty password blocks
	 * the action. It is filled from verifyOption or selfSigned by the start methods.
	 */
	private boolean signOption = false;
	/**
	 * Set by every start method: the detached argument when verifying, requiresPassword when
	 * signing, and always true when timestamping. Only the verifying branch of onSignButtonClick
	 * reads it.
	 */
	private boolean detached = false;
	/**
	 * Callback fired by submitPassword. setConfirmListener stores a listener only while this is
	 * null, so the first listener given is the one kept.
	 */
	private ActionListener confirmListener = null;
	/**
	 * Starts false. onCancelButtonClick sets it true when a single-mode cancel happens while a
	 * password request is pending.
	 */
	private boolean accepted;
	/**
	 * Current operation. It is SIGNING from the constructor until a start method replaces it, and
	 * onSignButtonClick branches on it.
	 */
	private DialogMode operation;

	/**
	 * Readiness here is exactly the controller's batch flag; nothing else is checked.
	 */
	public boolean isReady() {
		return controller.isBatchMode();
	}

	public boolean getAccepted() {
		return accepted;
	}

	public void setAccepted(final boolean accepted) {
		this.accepted = accepted;
	}

	/**
	 * The order matters here. initComponents creates passwordField and packs the dialog, so the
	 * key listener and the centering below depend on it having run first.
	 */
	public SigningDialog() {
		operation = DialogMode.SIGNING;
		accepted = false;

		initComponents();

		this.addWindowListener(new WindowCloseListener(this));

		passwordField.addKeyListener(new PasswordKeyListener(this));

		setModal(true);
		setResizable(true);
		setBackEnabled(false);
		// The mode radios and checkbox start hidden and disabled, so nothing in this class shows
		// them again.
		optionsPanel.setEnabled(false);
		optionsPanel.setVisible(false);
		passwordStatusLabel.setVisible(false);

		// Centers the packed dialog on the screen. For example, a 1920 by 1080 screen and a 1000
		// by 700 dialog give a location of (460, 190).
		final Toolkit tk = getToolkit();
		final Dimension size = getSize();
		setLocation((int) (tk.getScreenSize().getWidth() / 2.0D - size
				.getSize().getWidth() / 2.0D), (int) (tk.getScreenSize()
				.getHeight() / 2.0D - size.getSize().getHeight() / 2.0D));

		passwordField.requestFocus();
	}

	@Override
	void enforceMinimumSize(final ComponentEvent e) {
		if (getWidth() < minWidth) {
			setSize(minWidth, getHeight());
		}
		if (getHeight() < minHeight) {
			setSize(getWidth(), minHeight);
		}
	}

	/**
	 * Creates every component, then wires the layouts from the leaves upward: inner panels, then
	 * the certificate panel, the root panel and the content pane. The final pack gives the
	 * constructor a real size to center. Numbers passed to the layouts are preferred sizes in
	 * pixels.
	 */
	private void initComponents() {
		modeGroup = new ButtonGroup();
		logoPanel = new JPanel();
		logoLabel = new JLabel();
		rootPanel = new JPanel();
		settingsPanel = new JPanel();
		contentPanel = new JPanel();
		placeholderLabel = new JLabel();
		optionsPanel = new JPanel();
		signRadio = new JRadioButton();
		timestampRadio = new JRadioButton();
		verifyRadio = new JRadioButton();
		includeCheckBox = new JCheckBox();
		subjectPanel = new JPanel();
		mainButton = new JButton();
		subjectField = new JTextField();
		certificatePanel = new JPanel();
		tabbedPane = new JTabbedPane();
		signTabPanel = new JPanel();
		actionButton = new JButton();
		confirmButton = new JButton();
		messagePanel = new JPanel();
		messageLabel = new JLabel();
		passwordPanel = new JPanel();

		passwordField = new JPasswordField();

		progressPanel = new JPanel();
		progressLabel = new JLabel();
		progressBar = new JProgressBar();
		browsePanel = new JPanel();
		logScrollPane = new JScrollPane();
		detailLabel = new JLabel();
		exportButton = new JButton();
		backButton = new JButton();
		errorPanel = new JPanel();
		errorLabel = new JLabel();

		// The logo column is a white panel whose label stretches vertically from a preferred
		// height of 654.
		logoPanel.setBackground(new Color(255, 255, 255));

		logoLabel.setHorizontalAlignment(JLabel.CENTER);
		logoLabel.setIcon(new ImageIcon(SigningDialog.class
				.getResource(strings[19])));
		GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
		logoPanel.setLayout(logoPanelLayout);
		logoPanelLayout.setHorizontalGroup(logoPanelLayout.createParallelGroup(
				GroupLayout.LEADING).add(logoLabel));

		logoPanelLayout.setVerticalGroup(logoPanelLayout.createParallelGroup(
				GroupLayout.LEADING).add(
				logoPanelLayout.createSequentialGroup()
						.add(logoLabel, GroupLayout.DEFAULT_SIZE, 654,
								Short.MAX_VALUE).addContainerGap()));

		settingsPanel.setBorder(BorderFactory.createTitledBorder(strings[2]));
		settingsPanel.setAlignmentX(0.1F);
		settingsPanel.setAlignmentY(0.1F);
		// The rootPanel layout gives this panel its own preferred size of 898 wide by 428 tall, so
		// this 0 by 0 value does not set its size there.
		settingsPanel.setPreferredSize(new Dimension(0, 0));
		contentPanel.setEnabled(false);
		// A 1 by 1 grid makes whatever setContentPanel adds fill the whole area. The placeholder
		// label holds the space until then.
		contentPanel.setLayout(new GridLayout(1, 1));
		placeholderLabel.setText(strings[28]);
		contentPanel.add(placeholderLabel);

		optionsPanel.setAlignmentX(0.1F);
		optionsPanel.setAlignmentY(0.1F);
		optionsPanel.setOpaque(false);
		// All three radios share modeGroup, so exactly one is selected. Sign starts selected,
		// which getMode reports as 1.
		modeGroup.add(signRadio);
		signRadio.setSelected(true);
		signRadio.setText(strings[38]);
		signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		signRadio.setMargin(new Insets(0, 0, 0, 0));
		signRadio.addActionListener(new SignModeListener(this));

		modeGroup.add(timestampRadio);
		timestampRadio.setText(strings[22]);
		timestampRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		timestampRadio.setMargin(new Insets(0, 0, 0, 0));
		timestampRadio.addActionListener(new TimestampModeListener(this));

		modeGroup.add(verifyRadio);
		verifyRadio.setText(strings[40]);
		verifyRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		verifyRadio.setMargin(new Insets(0, 0, 0, 0));
		verifyRadio.addActionListener(new VerifyModeListener(this));
		includeCheckBox.setText(strings[29]);
		includeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		includeCheckBox.setMargin(new Insets(0, 0, 0, 0));

		// The radios are packed from the left, and a stretchable gap pushes the 242-pixel checkbox
		// to the right edge.
		GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
		optionsPanel.setLayout(optionsPanelLayout);
		optionsPanelLayout.setHorizontalGroup(optionsPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						optionsPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(signRadio)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(timestampRadio)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(verifyRadio)
								.addPreferredGap(LayoutStyle.RELATED,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.add(includeCheckBox, GroupLayout.PREFERRED_SIZE,
										242, GroupLayout.PREFERRED_SIZE)));

		optionsPanelLayout.setVerticalGroup(optionsPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						optionsPanelLayout
								.createSequentialGroup()
								.addContainerGap(GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.add(optionsPanelLayout
										.createParallelGroup(
												GroupLayout.BASELINE)
										.add(signRadio).add(timestampRadio)
										.add(verifyRadio)
										.add(includeCheckBox))));

		GroupLayout settingsPanelLayout = new GroupLayout(settingsPanel);
		settingsPanel.setLayout(settingsPanelLayout);
		settingsPanelLayout.setHorizontalGroup(settingsPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(settingsPanelLayout
						.createSequentialGroup()
						.add(10, 10, 10)
						.add(optionsPanel, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.add(contentPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		settingsPanelLayout.setVerticalGroup(settingsPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						settingsPanelLayout
								.createSequentialGroup()
								.add(optionsPanel, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(contentPanel, GroupLayout.DEFAULT_SIZE,
										373, Short.MAX_VALUE)));

		// The subject field is read-only, borderless and transparent, so it reads like a label.
		// Its text is rewritten by onMainButtonClick, setSignature, startSigning and
		// startVerification.
		subjectPanel.setBorder(BorderFactory.createTitledBorder(strings[10]));
		subjectPanel.setAlignmentX(0.1F);
		subjectPanel.setAlignmentY(0.1F);
		mainButton.setText(strings[4]);
		mainButton.addActionListener(new MainButtonListener(this));

		subjectField.setEditable(false);
		subjectField.setText(strings[7]);
		subjectField.setBorder(null);
		subjectField.setOpaque(false);
		subjectField.addActionListener(new SubjectFieldListener(this));

		GroupLayout subjectPanelLayout = new GroupLayout(subjectPanel);
		subjectPanel.setLayout(subjectPanelLayout);
		subjectPanelLayout.setHorizontalGroup(subjectPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						GroupLayout.TRAILING,
						subjectPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(subjectField)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(mainButton).addContainerGap()));

		subjectPanelLayout.setVerticalGroup(subjectPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						subjectPanelLayout
								.createParallelGroup(GroupLayout.BASELINE)
								.add(mainButton)
								.add(subjectField, GroupLayout.PREFERRED_SIZE,
										23, GroupLayout.PREFERRED_SIZE)));

		certificatePanel.setBorder(BorderFactory.createTitledBorder(strings[0x27]));
		// The tabs sit on the left and are disabled, so the user cannot switch them. Code picks
		// tabs by index in the order added below: 0 for the sign tab, 1 for progress, 2 for the
		// browse log and 3 for errors.
		tabbedPane.setTabPlacement(JTabbedPane.LEFT);
		tabbedPane.setEnabled(false);
		actionButton.setText(strings[45]);
		// Action and confirm start disabled. They are turned on later through setActionEnabled and
		// setConfirmEnabled, and the latter can still refuse.
		actionButton.setEnabled(false);
		actionButton.addActionListener(new ActionButtonListener(this));
		confirmButton.setText(strings[6]);
		confirmButton.setEnabled(false);
		confirmButton.addActionListener(new ConfirmButtonListener(this));

		messagePanel.setBackground(new Color(255, 255, 255));
		messagePanel.setBorder(BorderFactory.createTitledBorder(""));

		messageLabel.setHorizontalAlignment(JLabel.CENTER);

		messageLabel.setText(strings[24]);
		GroupLayout messagePanelLayout = new GroupLayout(messagePanel);
		messagePanel.setLayout(messagePanelLayout);
		messagePanelLayout.setHorizontalGroup(messagePanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(messageLabel,
						GroupLayout.DEFAULT_SIZE,
						849, Short.MAX_VALUE));

		messagePanelLayout.setVerticalGroup(messagePanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						messagePanelLayout
								.createSequentialGroup()
								.add(messageLabel, GroupLayout.PREFERRED_SIZE,
										113, GroupLayout.PREFERRED_SIZE)
								.add(0, 0, Short.MAX_VALUE)));

		// Created here rather than with the other components, but it must exist before the
		// password panel layout below refers to it.
		passwordStatusLabel = new JLabel();
		passwordStatusLabel.setFont(new Font(strings[21], 1, 11));
		passwordStatusLabel.setForeground(Color.red);
		passwordStatusLabel.setText(strings[3]);

		// This panel and the sign tab use javax.swing.GroupLayout, while the rest use
		// org.jdesktop.layout. That is why these two use addComponent, addGroup and the Alignment
		// and ComponentPlacement enums.
		javax.swing.GroupLayout passwordPanelLayout = 
                    new javax.swing.GroupLayout(passwordPanel);
		passwordPanelLayout
				.setHorizontalGroup(
						passwordPanelLayout.createParallelGroup(
						javax.swing.GroupLayout.Alignment.LEADING).addGroup(
						passwordPanelLayout.createSequentialGroup()
								.addContainerGap().addComponent(passwordStatusLabel)
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(passwordField, GroupLayout.DEFAULT_SIZE, 104,
										Short.MAX_VALUE).addContainerGap()));
		passwordPanelLayout
				.setVerticalGroup(passwordPanelLayout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
						.addGroup(
								javax.swing.GroupLayout.Alignment.LEADING,
								passwordPanelLayout
										.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(passwordField, GroupLayout.DEFAULT_SIZE, 23,
												Short.MAX_VALUE)
										.addComponent(passwordStatusLabel)));

		// The layout is installed on passwordPanel, the same container passed to its constructor;
		// a javax GroupLayout only accepts that container.
		passwordPanel.setLayout(passwordPanelLayout);

		// The view button and status label are shown only in batch mode; updateControls sets their
		// visibility.
		viewButton = new JButton(strings[43]);
		viewButton.addActionListener(new ViewButtonListener(this));

		statusLabel = new JLabel();
		// A 50-pixel left inset separates the batch status text from the action button.
		statusLabel.setBorder(new EmptyBorder(0, 50, 0, 0));
		statusLabel.setText(strings[8]);

		javax.swing.GroupLayout signTabLayout = 
                    new javax.swing.GroupLayout(signTabPanel);
		// The sign tab is laid out as the message panel across the top. Below it runs a single
		// row: action button, status label, a stretchable gap with preferred width 514, the
		// password panel, the view button and the confirm button.
		signTabLayout
				.setHorizontalGroup(
						signTabLayout.createParallelGroup(
						javax.swing.GroupLayout.Alignment.TRAILING).addGroup(
						signTabLayout
								.createSequentialGroup()
								.addGroup(
										signTabLayout
												.createParallelGroup(
														javax.swing.GroupLayout.Alignment.TRAILING)
												.addComponent(messagePanel, GroupLayout.DEFAULT_SIZE,
														1038, Short.MAX_VALUE).addGroup(
														signTabLayout.createSequentialGroup()
																.addGap(6).addComponent(actionButton)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(statusLabel)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED, 514,
																		Short.MAX_VALUE)
																.addComponent(passwordPanel, GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(viewButton)
																.addPreferredGap(
																		javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(confirmButton)))
								.addContainerGap()));
		signTabLayout
				.setVerticalGroup(signTabLayout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
						.addGroup(
								signTabLayout
										.createSequentialGroup()
										.addGroup(
												signTabLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.TRAILING)
														.addGroup(
																signTabLayout
																		.createSequentialGroup()
																		.addContainerGap(106,
																				Short.MAX_VALUE)
																		.addGroup(
																				signTabLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.BASELINE)
																						.addComponent(confirmButton)
																						.addComponent(viewButton)))
														.addGroup(
																signTabLayout
																		.createSequentialGroup()
																		.addComponent(messagePanel,
																				GroupLayout.PREFERRED_SIZE, 92,
																				Short.MAX_VALUE).addGap(14)
																		.addGroup(
																				signTabLayout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(passwordPanel,
																								GroupLayout.PREFERRED_SIZE,
																								23, Short.MAX_VALUE)
																						.addGroup(
																								signTabLayout
																										.createParallelGroup(
																												javax.swing.GroupLayout.Alignment.BASELINE)
																										.addComponent(actionButton,
																												GroupLayout.DEFAULT_SIZE,
																												GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE)
																										.addComponent(
																												statusLabel))))).addContainerGap()));
		signTabPanel.setLayout(signTabLayout);
		// Tabs are added with empty titles. Their order fixes the indices used by resetPasswordTab
		// (0), showProgressTab and submitPassword (1), and showStatusTab (2).
		tabbedPane.addTab("", signTabPanel);
		progressLabel.setForeground(new Color(0, 0, 102));
		progressLabel.setHorizontalAlignment(JLabel.CENTER);
		progressLabel.setVerticalAlignment(JLabel.TOP);
		// Indeterminate mode animates the bar without a percentage; this class never sets a
		// progress value.
		progressBar.setIndeterminate(true);
		GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
		progressPanel.setLayout(progressPanelLayout);
		progressPanelLayout.setHorizontalGroup(progressPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						GroupLayout.TRAILING,
						progressPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(progressPanelLayout
										.createParallelGroup(GroupLayout.TRAILING)
										.add(GroupLayout.LEADING,
												progressLabel,
												GroupLayout.DEFAULT_SIZE, 843,
												Short.MAX_VALUE)
										.add(GroupLayout.LEADING,
												progressBar,
												GroupLayout.DEFAULT_SIZE, 843,
												Short.MAX_VALUE))
								.addContainerGap()));

		progressPanelLayout.setVerticalGroup(progressPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						GroupLayout.TRAILING,
						progressPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(progressLabel, GroupLayout.DEFAULT_SIZE, 98,
										Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(progressBar, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap()));

		tabbedPane.addTab("", progressPanel);
		// The white opaque label sits inside a scroll pane so long detail text can scroll.
		// setDetailText replaces its text.
		detailLabel.setBackground(new Color(255, 255, 255));
		detailLabel.setHorizontalAlignment(JLabel.LEFT);
		detailLabel.setText(strings[0x14]);
		detailLabel.setOpaque(true);
		logScrollPane.setViewportView(detailLabel);
		exportButton.setText(strings[41]);
		exportButton.setMaximumSize(new Dimension(81, 23));
		exportButton.setMinimumSize(new Dimension(81, 23));
		exportButton.setPreferredSize(new Dimension(81, 23));
		exportButton.addActionListener(new ExportButtonListener(this));
		backButton.setText(strings[27]);
		backButton.addActionListener(new BackButtonListener(this));

		GroupLayout browsePanelLayout = new GroupLayout(browsePanel);
		browsePanel.setLayout(browsePanelLayout);
		browsePanelLayout.setHorizontalGroup(browsePanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						browsePanelLayout
								.createSequentialGroup()
								.add(browsePanelLayout
										.createParallelGroup(GroupLayout.TRAILING)
										.add(GroupLayout.LEADING, logScrollPane,
												GroupLayout.DEFAULT_SIZE, 853,
												Short.MAX_VALUE)
										.add(browsePanelLayout
												.createSequentialGroup()
												.add(backButton)
												.add(22, 22, 22)
												.add(exportButton,
														GroupLayout.PREFERRED_SIZE,
														75,
														GroupLayout.PREFERRED_SIZE)))
								.addContainerGap()));

		browsePanelLayout.setVerticalGroup(browsePanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						GroupLayout.TRAILING,
						browsePanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(logScrollPane, GroupLayout.DEFAULT_SIZE, 89,
										Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(browsePanelLayout
										.createParallelGroup(
												GroupLayout.BASELINE)
										.add(backButton)
										.add(exportButton,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap()));

		tabbedPane.addTab("", browsePanel);
		errorLabel.setBackground(new Color(255, 255, 255));
		errorLabel.setHorizontalAlignment(JLabel.LEFT);
		errorLabel.setText(strings[32]);

		GroupLayout errorPanelLayout = new GroupLayout(errorPanel);
		errorPanel.setLayout(errorPanelLayout);
		errorPanelLayout.setHorizontalGroup(errorPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(errorLabel,
						GroupLayout.DEFAULT_SIZE,
						863, Short.MAX_VALUE));

		errorPanelLayout.setVerticalGroup(errorPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						errorLabel, GroupLayout.DEFAULT_SIZE, 140,
						Short.MAX_VALUE));

		tabbedPane.addTab("", errorPanel);
		GroupLayout certificatePanelLayout = new GroupLayout(certificatePanel);
		certificatePanel.setLayout(certificatePanelLayout);
		certificatePanelLayout.setHorizontalGroup(certificatePanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(tabbedPane));

		certificatePanelLayout.setVerticalGroup(certificatePanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(tabbedPane));

		// Horizontally, the certificate panel is stacked against the subject and settings panels,
		// the latter two followed by an 8-pixel gap. Vertically, the settings panel takes extra
		// height and the subject and certificate panels keep their preferred heights.
		GroupLayout rootPanelLayout = new GroupLayout(rootPanel);
		rootPanel.setLayout(rootPanelLayout);
		rootPanelLayout
				.setHorizontalGroup(rootPanelLayout.createParallelGroup(
						GroupLayout.LEADING).add(
						rootPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(rootPanelLayout
										.createParallelGroup(
												GroupLayout.LEADING)
										.add(rootPanelLayout
												.createSequentialGroup()
												.add(certificatePanel,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addContainerGap())
										.add(GroupLayout.TRAILING,
												rootPanelLayout
														.createSequentialGroup()
														.add(rootPanelLayout
																.createParallelGroup(
																		GroupLayout.TRAILING)
																.add(GroupLayout.LEADING,
																		subjectPanel,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE)
																.add(settingsPanel,
																		GroupLayout.DEFAULT_SIZE,
																		898,
																		Short.MAX_VALUE))
														.add(8, 8, 8)))));

		rootPanelLayout.setVerticalGroup(rootPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						GroupLayout.TRAILING,
						rootPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(settingsPanel, GroupLayout.DEFAULT_SIZE,
										428, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(subjectPanel, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(certificatePanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)));

		// The logo column keeps its preferred width on the left, and the root panel takes all
		// remaining width and height.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(
				layout.createSequentialGroup()
						.add(logoPanel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(rootPanel, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(rootPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
				.add(logoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE));

		// Packing here gives the dialog the size the constructor uses for centering.
		pack();
	}

	/**
	 * When passwordRequired is set and there is no subject, the controller is asked to choose a
	 * certificate and subject is read again, so the button state below reflects what that call
	 * left. Otherwise an InitTask built from subject and alternate is queued on the event queue
	 * inside a WorkerLaunchTask, and the method returns without touching the controls.
	 */
	private void onMainButtonClick(final ActionEvent evt) {
		SigningDialog tmpInstance = this;
		if (tmpInstance.subject == null && tmpInstance.passwordRequired) {
			SignatureController tmpController = tmpInstance.controller;
			tmpController.chooseCertificate();
		} else {
			final InitTask task = 
                        new InitTask(this, subject, alternate);
			EventQueue.invokeLater(new WorkerLaunchTask(this, task));
			return;
		}

		// If there is still no subject, the main button turns bold red with a prompt text and
		// confirm is turned off. If there is one, the subject is shown with the caret at 0 so its
		// start is visible, the button returns to plain black, and confirm is turned on, subject
		// to the setConfirmEnabled guard.
		if (tmpInstance.subject == null) {
			mainButton.setFont(new Font(strings[21], 1, 11));
			mainButton.setForeground(Color.RED);
			mainButton.setText(strings[25]);
			setConfirmEnabled(false);
		} else {
			final StringBuilder sb = new StringBuilder();
			sb.append(strings[36]);
			String extendedSubject = subject.getExtendedSubject();
			sb.append(extendedSubject);
			subjectField.setText(sb.toString());
			subjectField.setCaretPosition(0);
			mainButton.setFont(new Font(strings[21], 0, 11));
			mainButton.setForeground(Color.BLACK);
			mainButton.setText(strings[12]);
			setConfirmEnabled(true);
		}
		refreshContent();
	}

	/**
	 * The check table: SIGNING always checks the password. VERIFYING checks only when both
	 * detached and signOption are true, and TIMESTAMPING only when signOption is true. For
	 * example, verifying with detached true and signOption false skips the check.
	 */
	private void onSignButtonClick(final ActionEvent evt) {
		// the password is only checked for operations that use the private key
		final boolean checkPassword;
		if (operation == DialogMode.SIGNING) {
			checkPassword = true;
		} else if (operation == DialogMode.VERIFYING && detached && signOption) {
			checkPassword = true;
		} else {
			checkPassword = operation == DialogMode.TIMESTAMPING && signOption;
		}
		if (checkPassword) {
			// An empty password is always rejected outside batch mode. In batch mode it is
			// rejected only when the controller reports that a password is required, so a batch
			// that needs none can proceed with an empty field.
			char[] pwdChars = getPasswordChars();
			if (pwdChars.length == 0) {
				SignatureController tmpController = this.controller;
				boolean tmp1 = tmpController.isBatchMode();
				if (!tmp1) {
					setPasswordError(true);
					return;
				}
				tmpController = this.controller;
				boolean tmpBool = tmpController.isBatchMode();
				if (tmpBool) {
					tmpController = this.controller;
					tmpBool = tmpController.isPasswordRequired();
					if (tmpBool) {
						setPasswordError(true);
						return;
					}
				}
			}
		}
		// With no pending request, a new run starts, either batch or single. With a pending
		// request, submitPassword passes the typed password on to the waiting listener.
		if (!passwordRequested) {
			SignatureController tmpController = this.controller;
			boolean tmpBool = tmpController.isBatchMode();
			if (tmpBool) {
				controller.signBatch();
				return;
			}
			tmpController = this.controller;
			tmpController.sign();
			return;
		}

		submitPassword();
	}

	private void onTimestampRadioClick(final ActionEvent evt) {
	}

	/**
	 * The verify call goes to the batch or single variant according to the controller's batch
	 * flag.
	 */
	private void onVerifyButtonClick(final ActionEvent evt) {
		SignatureController tmpController = this.controller;
		final boolean tmpBool = tmpController.isBatchMode();
		if (tmpBool) {
			final SignatureController tmpController2 = this.controller;
			tmpController2.verifyBatch();
		} else {
			(tmpController = this.controller).verify();
		}
	}

	/**
	 * In batch mode the method returns before touching passwordRequested, so a pending request
	 * stays set. In single mode the request is cleared and accepted is set before the controller
	 * cancels.
	 */
	private void onCancelButtonClick(final ActionEvent evt) {
		SignatureController tmpController = this.controller;
		final boolean tmpBoolIn = tmpController.isBatchMode();

		if (tmpBoolIn) {
			tmpController.cancelBatch();
			return;
		}
		SigningDialog tmpInstance = this;
		if (tmpInstance.passwordRequested) {
			passwordRequested = false;
			tmpInstance.setAccepted(true);
		}

		tmpController = this.controller;
		tmpController.cancel();
	}

	/**
	 * The radio handlers pass the mode numbers getMode uses: 0 for verify, 1 for sign and 2 for
	 * timestamp. source and target are passed through unchanged.
	 */
	private void onVerifyRadioAction(final ActionEvent evt) {
		final SignatureController tmpController = this.controller;
		tmpController.changeMode(source, target, 0);
	}

	private void onTimestampAction(final ActionEvent evt) {
		final SignatureController tmpController = this.controller;
		tmpController.changeMode(source, target, 2);
	}

	private void onSignAction(final ActionEvent evt) {
		final SignatureController tmpController = this.controller;
		tmpController.changeMode(source, target, 1);
	}

	private void onKeyPressed(final ActionEvent evt) {
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(final String[] args) {
		// Starts the application by queuing an AppStarter on the Swing event thread.
		EventQueue.invokeLater(new AppStarter());
	}

	@Override
	public void setConfirmEnabled(final boolean tmpBoolIn) {
		SigningDialog tmpInstance = this;
		boolean tmpBoolOut = false;

		if (tmpInstance.passwordRequired) {
			tmpInstance = this;
			if (tmpInstance.subject == null) {
				confirmButton.setEnabled(tmpBoolOut);
				return;
			}
		}
		confirmButton.setEnabled(tmpBoolIn);
	}

	@Override
	public void setActionEnabled(final boolean tmpBoolIn) {
		actionButton.setEnabled(tmpBoolIn);
	}

	@Override
	public void setViewEnabled(final boolean tmpBoolIn) {
		viewButton.setEnabled(tmpBoolIn);
	}

	@Override
	public void setBackEnabled(final boolean tmpBoolIn) {
		backButton.setEnabled(tmpBoolIn);
	}

	@Override
	public void setDetailText(final String tmpStringIn) {
		detailLabel.setText(tmpStringIn);
	}

	public void setProgressText(final String tmpStringIn) {
		progressLabel.setText(tmpStringIn);
	}

	@Override
	public void setMessage(final String tmpStringIn, final int tmpInt1) {
		// The int is a SwingConstants horizontal alignment passed straight to the label
		// (resetFields passes JLabel.CENTER). The vertical alignment is always top.
		messageLabel.setHorizontalAlignment(tmpInt1);
		messageLabel.setVerticalAlignment(JLabel.TOP);
		messageLabel.setText(tmpStringIn);
	}

	@Override
	public void setExportText(final String tmpStringIn) {
		exportButton.setText(tmpStringIn);
	}

	@Override
	public void setConfirmText(final String tmpStringIn) {
		confirmButton.setText(tmpStringIn);
	}

	@Override
	public boolean isOptionChecked() {
		// Reports the include checkbox, which stays hidden along with optionsPanel unless it is
		// made visible elsewhere.
		final boolean tmpBool = includeCheckBox.isSelected();
		return tmpBool;
	}

	@Override
	public boolean isForced() {
		return false;
	}

	@Override
	public void setContentPanel(final JPanel panel) {
		// Removing everything first keeps at most one panel in the grid. A null panel leaves the
		// area empty, which also drops the placeholder, and skips the updateUI call.
		contentPanel.removeAll();
		if (panel == null) {
			return;
		}
		contentPanel.add(panel);
		contentPanel.updateUI();
	}

	@Override
	public void refreshContent() {
		contentPanel.updateUI();
	}

	@Override
	public void updateControls() {
		// A fresh ExtBasicTabbedPaneUI is installed on each call. The back button is hidden, and
		// the main button's state depends on passwordRequired and whether a subject is present.
		tabbedPane.setUI(new ExtBasicTabbedPaneUI());
		SigningDialog tmpInstance = this;
		backButton.setVisible(false);
		boolean tmpBool = tmpInstance.passwordRequired;
		// If a password is required but no subject has been chosen, the main button becomes an
		// enabled bold red prompt and confirm is forced off. If no password is required, the main
		// button is disabled.
		if (tmpBool && tmpInstance.subject == null) {
			mainButton.setFont(new Font(strings[21], 1, 11));
			mainButton.setForeground(Color.RED);
			mainButton.setText(strings[26]);
			mainButton.setEnabled(true);
			setConfirmEnabled(false);
		} else if (tmpBool) {
			if (tmpInstance.subject == null && tmpInstance.alternate == null) {
				mainButton.setEnabled(false);
			} else {
				mainButton.setEnabled(true);
			}
		} else {
			mainButton.setEnabled(false);
		}
		SignatureController tmpController = this.controller;
		boolean tmpBoolIn = tmpController.isBatchMode();
		// The action text is changed only for batch mode; outside batch mode the button keeps its
		// current text. The view button and status label are shown exactly when batch mode is on.
		if (tmpBoolIn) {
			actionButton.setText(strings[47]);
		}
		viewButton.setVisible(controller.isBatchMode());

		statusLabel.setVisible(controller.isBatchMode());
	}

	@Override
	public void showStatusTab() {
		// Index 2 is the browse tab, holding the scrollable detail label and the back and export
		// buttons.
		tabbedPane.setSelectedIndex(2);
	}

	@Override
	public void resetPasswordTab() {
		// Returns to the sign tab. The field is cleared only outside batch mode, so in batch mode
		// the typed password stays for later reads by getPasswordChars.
		boolean tmpBoolIn = false;
		tabbedPane.setSelectedIndex(0);
		SignatureController tmpController = this.controller;
		tmpBoolIn = tmpController.isBatchMode();
		if (tmpBoolIn) {
			return;
		}

		passwordField.setText("");
	}

	@Override
	public void showProgressTab() {
		// Index 1 is the progress tab; submitPassword selects the same tab after firing the
		// listener.
		tabbedPane.setSelectedIndex(1);
	}

	@Override
	public void onPathSelected(final TreePath path, final Object obj) {
	}

	@Override
	public void onNodesSelected(final TreeNode[] nodes) {
	}

	@Override
	public void onDataChanged() {
	}

	@Override
	public int getMode() {
		boolean timestampSelected = timestampRadio.isSelected();
		if (timestampSelected) {
			return 2;
		}
		boolean signRadioSelected = signRadio.isSelected();

		if (signRadioSelected) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public void setMode(final int tmpInt) {
		int tmpIntIn = tmpInt;
		if (tmpIntIn == 2) {
			timestampRadio.setSelected(true);
		} else {
			tmpIntIn = tmpInt;
			if (tmpIntIn == 1) {
				signRadio.setSelected(true);
			} else {
				verifyRadio.setSelected(true);
			}
		}
	}

	@Override
	public void setSignEnabled(final boolean tmpBoolIn) {
		signRadio.setEnabled(tmpBoolIn);
	}

	@Override
	public void resetFields() {
		setConfirmEnabled(false);
		boolean tmpBoolIn = false;
		setActionEnabled(tmpBoolIn);
		setMessage("", JLabel.CENTER);
		subjectField.setText("");
	}

	@Override
	public void onSourceChosen(final String content) {
	}

	@Override
	public void onLoaded() {
	}

	@Override
	public void onClosed() {
	}

	@Override
	public void onRefreshed() {
	}

	@Override
	public void startVerification(final boolean detached, final boolean verifyOption,
			final String content, final boolean encrypted, final boolean source,
			final String expectedName) {
		operation = DialogMode.VERIFYING;
		this.detached = detached;
		modePanel = new ModePanel(OperationType.VERIFY, detached, encrypted, source);
		onSourceChosen(content);
		signOption = verifyOption;

		if (detached && verifyOption) {
			SigningDialog tmpInstance = this;
			// The subject line uses the strings[36] prefix, the same one onMainButtonClick uses,
			// and is written only when a subject exists.
			if (tmpInstance.subject != null) {
				final StringBuilder sb = new StringBuilder();
				sb.append(strings[36]);
				String subjectStr = subject.getExtendedSubject();
				sb.append(subjectStr);
				subjectField.setText(sb.toString());
				subjectField.setCaretPosition(0);
			}
			setPasswordError(false);
			return;
		}
		boolean tmpBoolIn = false;
		setPasswordVisible(tmpBoolIn);
	}

	@Override
	public void startSigning(final boolean requiresPassword, final boolean selfSigned,
			final String content, final String expectedName) {
		operation = DialogMode.SIGNING;
		detached = requiresPassword;
		signOption = selfSigned;
		modePanel = new ModePanel(OperationType.SIGN, requiresPassword, false, false);
		SigningDialog tmpInstance = this;
		if (tmpInstance.subject != null) {
			final StringBuilder sb = new StringBuilder();
			// The signing subject line uses the strings[46] prefix, unlike the strings[36] prefix
			// used when verifying.
			sb.append(strings[46]);
			String subjectStr = subject.getExtendedSubject();
			sb.append(subjectStr);
			subjectField.setText(sb.toString());
			subjectField.setCaretPosition(0);
		}
		onSourceChosen(content);
		setPasswordError(false);
	}

	@Override
	public void startTimestamping(final boolean selfSigned, final String content, final String expectedName) {
		operation = DialogMode.TIMESTAMPING;
		modePanel = new ModePanel(ModePanel.TIMESTAMP_OPERATION);
		signOption = selfSigned;

		boolean tmpBoolIn = true;

		detached = tmpBoolIn;
		if (selfSigned) {
			setPasswordError(false);
		} else {
			tmpBoolIn = false;
			setPasswordVisible(tmpBoolIn);
		}
		onSourceChosen(content);
	}

	@Override
	public void onRowSelected(final int rowNo) {
		int tmpIntIn = indexOfMode(rowNo);
		if (tmpIntIn == -1) {
			return;
		}
		final String text = "";
		setProgressText(text);
	}

	@Override
	public void updateStatus(final int tmpInt) {
		final int tmpIntIn = indexOfMode(tmpInt);
		if (tmpIntIn == -1) {
			return;
		}
		String tmpStringVar = this.strings[9];

		SigningDialog tmpInstance = this;
		if ((tmpInstance.signature != null)) {
			if (tmpIntIn == ModePanel.SUBJECT_COLUMN) {
				final String sb = 
                                    tmpStringVar + this.strings[15]
						+ this.signature.getCertificateSubject();
				tmpStringVar = sb;
			} else if (tmpIntIn == ModePanel.SIGNATURE_COLUMN) {
				// A non-null signature buffer means the signature is held in memory, so a fixed
				// text is used instead of the signature file path.
				if ((signature
						.getSignatureBuffer() != null)) {
					final String sb = tmpStringVar
							+ this.strings[30];
					tmpStringVar = sb;
				} else {
					String tmpStringRec = 
                                            signature
							.getSignatureFile().getPath();
					if (tmpStringRec
							.startsWith("")) {
						tmpStringRec = 
                                                    tmpStringRec
								.substring(
										1,
										tmpStringRec
												.length());
					}
					final StringBuilder sb = new StringBuilder();
					sb.append(tmpStringVar).append(
							this.strings[37]);
					sb.append(tmpStringRec);
					tmpStringVar = sb.toString();
				}
			} else if (tmpIntIn == ModePanel.SIGNATURE_FILE_COLUMN) {
				if ((signature
						.getSignatureBuffer() != null)) {
					final String sb = tmpStringVar
							+ this.strings[16];
					tmpStringVar = sb;
				} else {
					String tmpStringRec = 
                                            signature
							.getSignatureFile().getPath();
					if (tmpStringRec
							.startsWith("")) {
						tmpStringRec = 
                                                    tmpStringRec
								.substring(
										1,
										tmpStringRec
												.length());
					}
					final StringBuilder sb = new StringBuilder();
					sb.append(tmpStringVar).append(
							this.strings[18]);
					sb.append(tmpStringRec);
					tmpStringVar = sb.toString();
				}
			} else if (tmpIntIn == ModePanel.TIMESTAMP_COLUMN) {
				final TimeStampWrapper timeStamp = signature
						.getSignatureTimeStamp();
				if (timeStamp != null) {

					final StringBuilder sb = new StringBuilder();
					sb.append(tmpStringVar).append(
							this.strings[17]);

					// The timestamp time is formatted with DateUtils.formatDate before being
					// appended.
					final String dateString = 
                                            DateUtils.formatDate(timeStamp
									.getTimeStampTime());
					sb.append(dateString);
					tmpStringVar = sb.toString();
				}
			} else if (tmpIntIn == ModePanel.FILE_COLUMN) {
				final StringBuilder sb = new StringBuilder();
				sb.append(tmpStringVar).append(
						this.strings[23]);
				sb.append(signature.getSignatureFile());
				tmpStringVar = sb.toString();
			}
			// Every call that has a signature clears the detail label, whichever column was
			// matched.
			setDetailText("");
		} else {
			tmpInstance = this;

			// Without a signature, text is added only if errorText is set. An empty errorText
			// picks one fixed text, while a non-empty one uses a different prefix followed by the
			// error itself.
			if (tmpInstance.errorText != null) {
				if (tmpIntIn == ModePanel.RESULT_COLUMN) {
					if ((errorText.length() == 0)) {
						final StringBuilder sb = new StringBuilder();
						sb.append(tmpStringVar).append(this.strings[14]);
						tmpStringVar = sb.toString();
					} else {
						final StringBuilder sb = new StringBuilder();
						sb.append(tmpStringVar).append(this.strings[31]);
						sb.append(errorText);
						tmpStringVar = sb.toString();
					}
				} else if (tmpIntIn == ModePanel.SIGNATURE_FILE_COLUMN) {
					if ((errorText.length() == 0)) {
						final StringBuilder sb = new StringBuilder();
						sb.append(tmpStringVar).append(this.strings[11]);
						tmpStringVar = sb.toString();
					} else {
						final StringBuilder sb = new StringBuilder();
						sb.append(tmpStringVar).append(this.strings[13]);
						sb.append(errorText);
						tmpStringVar = sb.toString();
					}
				} else if (tmpIntIn == ModePanel.FILE_COLUMN) {
					final StringBuilder sb = new StringBuilder();
					sb.append(tmpStringVar).append(this.strings[0]);
					// errorDetails is appended only when it is non-null, so the file column shows
					// just the prefix otherwise.
					if (errorDetails != null) {
						sb.append(errorDetails);
					}
					tmpStringVar = sb.toString();
				}
			}
		}

		final StringBuilder sb = new StringBuilder();
		sb.append(tmpStringVar).append(this.strings[1]);

		tmpStringVar = sb.toString();
		setProgressText(tmpStringVar);
	}

	@Override
	public void setSignature(final SignatureWrapper certificate) {

		signature = certificate;
		SigningDialog tmpInstance = this;
		if ((tmpInstance.signature != null)) {
			final StringBuilder sb = new StringBuilder();
			sb.append(this.strings[5]);
			String tmpSubject = 
                                signature
					.getCertificateSubject();
			sb.append(tmpSubject);
			tmpSubject = sb.toString();
			subjectField.setText(tmpSubject);
		}

		final int tmpInt1 = 0;
		subjectField.setCaretPosition(tmpInt1);
	}

	@Override
	public void setBusy(final boolean tmpInt) {
	}

	/**
	 * passwordRequested becomes true whatever the argument, so even hiding the label this way arms
	 * onSignButtonClick to submit the password.
	 */
	public synchronized void setPasswordPromptVisible(
			final boolean tmpBoolIn) {
		final boolean tmpBool = tmpBoolIn;
		passwordStatusLabel.setVisible(tmpBool);
		passwordRequested = true;
	}

	/**
	 * Returns at most 128 characters; for example, 200 typed characters give only the first 128.
	 * The length test copies the password into a String, and a password of 128 or fewer characters
	 * is returned as a fresh getPassword array.
	 */
	public synchronized char[] getPasswordChars() {
		char[] pwdOut = null;
		String pwdStr = new String(passwordField.getPassword());
		int tmpInt = pwdStr.length();
		if (tmpInt > 128) {
			pwdStr = pwdStr.substring(0, 128);
			pwdOut = pwdStr.toCharArray();
		} else {
			pwdOut = passwordField.getPassword();
		}
		return pwdOut;
	}

	/**
	 * Keeps only the first listener given. It then shows the red prompt, returns to the sign tab
	 * (clearing the field outside batch mode), enables confirm if the subject guard allows, and
	 * focuses the field.
	 */
	public synchronized void setConfirmListener(
			final ActionListener listener) {
		SigningDialog tmpInstance = this;
		if (tmpInstance.confirmListener == null) {
			confirmListener = listener;
		}
		showPasswordPrompt();
		resetPasswordTab();
		setConfirmEnabled(true);
		passwordField.requestFocus();
	}

	/**
	 * The flag is cleared before the listener runs, so a setPasswordPromptVisible call made during
	 * the listener leaves it set. The listener receives a null event, and the progress tab is
	 * shown afterwards.
	 */
	public synchronized void submitPassword() {
		passwordRequested = false;
		confirmListener.actionPerformed(null);
		tabbedPane.setSelectedIndex(1);
	}

	/**
	 * Forces both the label and the field visible and shows the strings[44] prompt in bold red.
	 */
	private synchronized void showPasswordPrompt() {
		passwordStatusLabel.setVisible(true);
		passwordField.setVisible(true);
		final Font font = 
                        new Font(strings[21], 1, 11);
		passwordStatusLabel.setFont(font);
		final Color color = Color.RED;
		passwordStatusLabel.setForeground(color);
		passwordStatusLabel.setText(strings[44]);
		passwordStatusLabel.setVisible(true);
	}

	/**
	 * false shows the neutral prompt: strings[42] in plain black. true shows the error:
	 * strings[33] in bold red, using the font named by strings[35]. Both show the field and move
	 * focus to it.
	 */
	private synchronized void setPasswordError(final boolean tmpBool1) {
		String tmpStringIn = null;
		String str1 = null;

		if (!(tmpBool1)) {
			final String f = 
                                this.strings[21];
			final int tmpInt1 = 0;
			final int tmpInt2 = 11;
			final Font e1 = new Font(f, tmpInt1, tmpInt2);
			passwordStatusLabel.setFont(e1);
			final Color c = Color.BLACK;
			passwordStatusLabel.setForeground(c);
			tmpStringIn = this.strings[42];
			passwordStatusLabel.setText(tmpStringIn);
			setPasswordVisible(true);
			passwordField.requestFocus();
			return;
		}
		final String e = this.strings[35];
		final int tmpInt2 = 1;
		final int tmpInt3 = 11;
		final Font d = new Font(e, tmpInt2, tmpInt3);
		passwordStatusLabel.setFont(d);
		final Color c = Color.RED;
		passwordStatusLabel.setForeground(c);
		str1 = this.strings[33];
		passwordStatusLabel.setText(str1);
		setPasswordVisible(true);
		passwordField.requestFocus();
	}

	/**
	 * The label and the field are always shown or hidden together.
	 */
	public synchronized void setPasswordVisible(
			final boolean tmpBool) {

		passwordStatusLabel.setVisible(tmpBool);
		passwordField.setVisible(tmpBool);
	}

	@Override
	public void onSignatureChecked(final String fpathIn,
			final List<String> pathList, final String msgIn) {
	}

	@Override
	public void onTimestampChecked(final String fpathIn,
			final List<String> pathList, final String msgIn) {
	}

	/**
	 * The format string takes three values: shown, the sum of pendingCount and failedCount, and
	 * failed. For example, shown 3, pendingCount 5, failedCount 2 and failed 1 give the arguments
	 * 3, 7 and 1.
	 */
	public void updateStatusCount(final int shown, final int failed) {
		final String tmpStr = String.format(strings[0x22], shown,
				pendingCount + failedCount, failed);
		statusLabel.setText(tmpStr);
	}

	@Override
	public void onBusyChanged(final boolean busy) {
	}

	/**
	 * Static accessor that lets other classes in this package reach the private confirm button.
	 */
	static JButton getConfirmButton(final SigningDialog dialog) {
		return dialog.confirmButton;
	}

	/**
	 * The static fire methods let other classes in this package call the private handlers, passing
	 * the dialog in explicitly.
	 */
	static void fireSignAction(final SigningDialog dialog, final ActionEvent evt) {
		dialog.onSignAction(evt);
	}

	static void fireTimestampAction(final SigningDialog dialog, final ActionEvent evt) {
		dialog.onTimestampAction(evt);
	}

	static void fireVerifyRadioAction(final SigningDialog dialog, final ActionEvent evt) {
		dialog.onVerifyRadioAction(evt);
	}

	static void fireMainButtonClick(final SigningDialog dialog, final ActionEvent evt) {
		dialog.onMainButtonClick(evt);
	}

	static void fireKeyPressed(final SigningDialog dialog, final ActionEvent evt) {
		dialog.onKeyPressed(evt);
	}

	static void fireCancelButtonClick(final SigningDialog dialog, final ActionEvent evt) {
		dialog.onCancelButtonClick(evt);
	}

	static void fireSignButtonClick(final SigningDialog dialog, final ActionEvent evt) {
		dialog.onSignButtonClick(evt);
	}

	static void fireVerifyButtonClick(final SigningDialog dialog, final ActionEvent evt) {
		dialog.onVerifyButtonClick(evt);
	}

	static void fireTimestampRadioClick(final SigningDialog dialog, final ActionEvent evt) {
		dialog.onTimestampRadioClick(evt);
	}

	/**
	 * Components created in initComponents; they are null until it runs.
	 */
	private JButton backButton;

	private JButton exportButton;

	private JButton actionButton;

	private JPanel optionsPanel;

	private JButton confirmButton;

	private JButton mainButton;

	private JCheckBox includeCheckBox;

	private JLabel messageLabel;

	private JLabel placeholderLabel;

	private JPanel errorPanel;

	private JPanel signTabPanel;

	private JPanel messagePanel;

	private JPanel progressPanel;

	private JPanel browsePanel;

	private JRadioButton timestampRadio;

	private JRadioButton verifyRadio;

	private JRadioButton signRadio;

	private JScrollPane logScrollPane;

	private JLabel progressLabel;

	private JLabel logoLabel;

	private JLabel detailLabel;

	private JLabel errorLabel;

	private JPanel contentPanel;

	private JPanel logoPanel;

	private JPanel certificatePanel;

	private JPanel settingsPanel;

	private JPasswordField passwordField;

	private JPanel passwordPanel;

	private JProgressBar progressBar;

	private ButtonGroup modeGroup;

	private JPanel rootPanel;

	private JTabbedPane tabbedPane;

	private JButton viewButton;

	private JLabel statusLabel;

	private JLabel passwordStatusLabel;

	private JTextField subjectField;

	private JPanel subjectPanel;

	/**
	 * Holds the 48 texts used by index throughout the class as labels, font names and the batch
	 * status format string. It is filled once by the static initializer.
	 */
	private static final String[] strings;

	static {
		// Reads packed text as a series of chunks. Each chunk's length is the character just after
		// the previous chunk, and the first length is 17. Every character is XORed with key ^
		// salt, and each finished chunk is appended to decoded in order. After the first source
		// runs out, a second pass starts with key 63 and a first chunk length of 21.
		final String[] decoded = new String[48];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0011';
		int position = -1;
		outer: while (true) {
			int key = 114;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				final int currentStage = stage;
				final char[] chars = chunk.toCharArray();
				final int charCount = chars.length;
				int index = 0;
				boolean checkEnd = charCount > 1;
				while (true) {
					if (checkEnd) {
						if (charCount <= index) {
							final String text = new String(chars).intern();
							switch (currentStage) {
							case 0:
								decoded[count++] = text;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0015';
								position = -1;
								break;
							}
							key = 63;
							position++;
							chunk = packed.substring(position, position + chunkLength);
							stage = 0;
							break;
						}
						checkEnd = false;
						continue;
					}
					int at = index;
					while (true) {
						final char value = chars[at];
						final int salt;
						// The salt cycles through seven constants by index mod 7. Index 7 reuses
						// the salt of index 0, which is 4.
						switch (index % 7) {
						case 0:
							salt = 4;
							break;
						case 1:
							salt = 122;
							break;
						case 2:
							salt = 51;
							break;
						case 3:
							salt = 35;
							break;
						case 4:
							salt = 41;
							break;
						case 5:
							salt = 99;
							break;
						default:
							salt = 68;
							break;
						}
						// Example mask: with key 114 at index 0 the salt is 4, so the character is
						// XORed with 114 ^ 4 = 118.
						chars[at] = (char) (value ^ (key ^ salt));
						index++;
						// With a nonzero key, each pass of this loop transforms one character and
						// returns to the end check above.
						if (key != 0) {
							checkEnd = true;
							break;
						}
						at = key;
					}
				}
			}
		}

		strings = decoded;

		// The minimum size is set last in the initializer, so it is fixed before any dialog is
		// constructed.
		minWidth = 860;
		minHeight = 640;
	}

}

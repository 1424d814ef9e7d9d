/*
 * Builds and drives a modal Swing dialog for signing, verifying and time-stamping, which a
 * presenter controls through the overridden view methods. initComponents2 lays out the parts: a
 * header icon, an options area whose single-slot contentPanel is swapped by addPanel, a subject
 * row, and a left-placed, disabled tab pane whose four tabs (sign, progress, result, time stamp)
 * are switched only from code. showDialog, showDialogFull and showMessage set the current mode and
 * the fileFlag/optionFlag pair, and onSignAction reads them to decide whether to demand a password
 * before starting the presenter. Most methods branch on whether AbstractKeyCertDialog.getFlags()
 * returns null. All visible text comes from the static strings2 table, which is built at class
 * load.
 */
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
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.request.OptionsPanel;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SignatureDialog extends AbstractKeyCertDialog {
	/**
	 * Lower size bound that onComponentResized enforces; the static block sets it to 860 by 640.
	 */
	private static int minWidth, minHeight;


	static {
		// the string table is stored in two XOR-encoded blocks of length-prefixed chunks
		final String[] decoded = new String[48];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// Length of the first chunk of the first block; each later chunk length is read from the
		// text itself.
		int chunkSize = 15;
		int offset = -1;
		int key = 58;
		boolean lastBlock = false;
		// Each pass decodes one chunk. It then reads the next chunk's length from the character
		// just after it. When the block runs out, the second block is loaded with its own key and
		// first chunk size, and the loop ends after that block.
		while (true) {
			// The pre-increment steps over the length character that precedes each later chunk;
			// starting at -1 makes the first chunk begin at index 0.
			offset++;
			final char[] chars = encoded.substring(offset, offset + chunkSize).toCharArray();
			int index = 0;
			do {
				final int mask;
				// The mask cycles with period 7, so character 7 of a chunk reuses the mask of
				// character 0.
				switch (index % 7) {
				case 0:
					mask = 106;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 19;
					break;
				case 4:
					mask = 25;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 106;
					break;
				}
				// Each character is XORed with key XOR mask; XOR is its own inverse, so the same
				// step encodes and decodes.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			// Interning makes equal decoded strings share one instance.
			decoded[count++] = new String(chars).intern();
			offset += chunkSize;
			if (offset < encodedLength) {
				// The character right after a chunk is taken as a number, its char code, and gives
				// the next chunk's length.
				chunkSize = encoded.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Switches to the second block and its key; lastBlock makes the next exhaustion end
			// the loop.
			encoded = "";
			encodedLength = encoded.length();
			chunkSize = 18;
			offset = -1;
			key = 39;
			lastBlock = true;
		}
		// Publishes the finished table into the static final field that all text lookups use.
		strings2 = decoded;
		minWidth = 860;
		minHeight = 640;
	}


	/**
	 * Reports the presenter's batch mode as whether an operation is present.
	 */
	public boolean hasOperation() {
		return this.presenter.isBatchMode();
	}

	public boolean isFinished() {
		return this.finished;
	}

	public void setFinished(final boolean finished) {
		this.finished = finished;
	}

	/**
	 * Set by showPasswordError and cleared by notifyCompletion and onCloseAction. While it is set,
	 * onSignAction finishes through the completion listener instead of starting the presenter.
	 */
	private boolean passwordRequested = false;

	/**
	 * Stored by the three show methods; onSignAction requires it, in verify and time-stamp modes,
	 * before it demands a password.
	 */
	private boolean optionFlag = false;

	/**
	 * Set by showDialog and showDialogFull, and forced true by showMessage when flags are present;
	 * only verify mode reads it in onSignAction.
	 */
	private boolean fileFlag = false;

	/**
	 * Called once by notifyCompletion. setCompletionListener keeps only the first non-null
	 * listener it is given.
	 */
	private ActionListener completionListener = null;

	/**
	 * Set by onCloseAction when a pending password request or batch run is closed; read through
	 * isFinished.
	 */
	private boolean finished = false;

	/**
	 * Current operation mode, SIGNING until one of the show methods changes it; onSignAction
	 * branches on it.
	 */
	private DialogMode2 mode2 = DialogMode2.SIGNING;

	public SignatureDialog() {
		// initComponents2 must run before the rest of the constructor, because passwordField and
		// statusLabel are created there and its final pack() gives the size used for centering.
		super();
		initComponents2();

		addWindowListener(new WindowCloseListener(this));
		this.passwordField.addKeyListener(new PasswordKeyListener(this));
		setModal(true);
		setResizable(true);
		// setOptionVisible only toggles whether cancelButton is enabled, so the dialog opens with
		// that button disabled.
		setOptionVisible(false);
		// The sign, verify and time-stamp radio row is hidden and disabled from the start; its
		// selection still drives getCount.
		this.signingOptionsPanel.setEnabled(false);
		this.signingOptionsPanel.setVisible(false);
		this.statusLabel.setVisible(false);
		final Dimension sizeOfWindow = this.getSize();
		// Centers the dialog by subtracting half the packed size from half the screen size on each
		// axis.
		this.setLocation((int) (this.getToolkit().getScreenSize().getWidth() / 2 - sizeOfWindow.getSize().getWidth() / 2),
				(int) (this.getToolkit().getScreenSize().getHeight() / 2 - sizeOfWindow.getSize().getHeight() / 2));
		this.passwordField.requestFocus();
	}

	/**
	 * When getFlags() is non-null, each dimension is clamped on its own: resizing to 700 by 500
	 * gives setSize(860, 500), then the height test sees 500 and calls setSize(860, 640). When it
	 * is null, only a width below 860 causes a call, which sets the height to 640 and keeps the
	 * current width.
	 */
	@Override
	void onComponentResized(final ComponentEvent evt) {

		final int[] flags = AbstractKeyCertDialog.getFlags();

		if (flags != null) {
			if (this.getWidth() < SignatureDialog.minWidth) {
				this.setSize(SignatureDialog.minWidth, this.getHeight());
			}
			if (this.getHeight() < SignatureDialog.minHeight) {
				this.setSize(this.getWidth(), SignatureDialog.minHeight);
			}
		} else if (this.getWidth() < SignatureDialog.minWidth) {
			this.setSize(this.getWidth(), SignatureDialog.minHeight);
		}

	}

	/**
	 * Creates every component and nests the layouts from the innermost panel outward. statusLabel,
	 * closeButton and progressInfoLabel are created inline further down, so they stay null until
	 * this method has run. The method ends with pack().
	 */
	private void initComponents2() {
		this.buttonGroup = new ButtonGroup();
		this.headerPanel = new JPanel();
		this.iconLabel = new JLabel();
		this.mainPanel = new JPanel();
		this.optionsPanel = new JPanel();
		this.contentPanel = new JPanel();
		this.emptyLabel = new JLabel();
		this.signingOptionsPanel = new JPanel();
		this.signRadio = new JRadioButton();
		this.verifyRadio = new JRadioButton();
		this.timeStampRadio = new JRadioButton();
		this.detailsCheckBox = new JCheckBox();
		this.subjectPanel = new JPanel();
		this.subjectButton = new JButton();
		this.subjectField = new JTextField();
		this.tabsPanel = new JPanel();
		this.tabbedPane = new JTabbedPane();
		this.signPanel = new JPanel();
		this.nextButton = new JButton();
		this.confirmButton = new JButton();
		this.infoPanel = new JPanel();
		this.messageLabel = new JLabel();
		this.passwordPanel = new JPanel();
		this.passwordField = new JPasswordField();
		this.progressPanel = new JPanel();
		this.progressLabel = new JLabel();
		this.progressBar = new JProgressBar();
		this.resultPanel = new JPanel();
		this.resultScroll = new JScrollPane();
		this.resultLabel = new JLabel();
		this.actionButton = new JButton();
		this.cancelButton = new JButton();
		this.timeStampPanel = new JPanel();
		this.timeStampLabel = new JLabel();

		// ======== headerPanel ========
		{
			this.headerPanel.setBackground(new Color(255, 255, 255));

			// ---- iconLabel ----
			this.iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
			// The icon's resource path is looked up in the string table relative to this class.
			this.iconLabel.setIcon(new ImageIcon(SignatureDialog.class.getResource(SignatureDialog.strings2[11])));

			final GroupLayout headerPanelLayout = new GroupLayout(this.headerPanel);
			this.headerPanel.setLayout(headerPanelLayout);
			headerPanelLayout.setHorizontalGroup(headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
					.add(this.iconLabel));
			headerPanelLayout.setVerticalGroup(headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
					.add(headerPanelLayout.createSequentialGroup()
							.add(this.iconLabel,
									GroupLayout.DEFAULT_SIZE,
									654,
									Short.MAX_VALUE)
							.addContainerGap()));
		}

		// ======== mainPanel ========
		{

			// ======== optionsPanel ========
			{
				this.optionsPanel.setBorder(BorderFactory.createTitledBorder(SignatureDialog.strings2[32]));
				this.optionsPanel.setAlignmentX(0.1f);
				this.optionsPanel.setAlignmentY(0.1f);
				// With a zero preferred size, the panel's own contents do not push the layout; the
				// sizes given for it in mainPanelLayout decide its extent.
				this.optionsPanel.setPreferredSize(new Dimension(0, 0));

				// ======== contentPanel ========
				this.contentPanel.setEnabled(false);
				// A one-cell grid, so contentPanel shows exactly one component: emptyLabel at
				// first, then whatever addPanel puts in.
				this.contentPanel.setLayout(new GridLayout(1, 1));

				// ---- emptyLabel ----
				this.emptyLabel.setText(SignatureDialog.strings2[31]);
				this.contentPanel.add(this.emptyLabel);

				// ======== signingOptionsPanel ========
				{
					this.signingOptionsPanel.setAlignmentX(0.1f);
					this.signingOptionsPanel.setAlignmentY(0.1f);
					this.signingOptionsPanel.setOpaque(false);

					// ---- signRadio ----
					this.buttonGroup.add(this.signRadio);
					// The ButtonGroup keeps exactly one of the three radios selected, and signing
					// is the default.
					this.signRadio.setSelected(true);
					this.signRadio.setText(SignatureDialog.strings2[47]);
					this.signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					this.signRadio.setMargin(new Insets(0, 0, 0, 0));
					// Each radio gets its own listener object built around this dialog.
					this.signRadio.addActionListener(new SignModeListener(this));

					// ---- verifyRadio ----
					this.buttonGroup.add(this.verifyRadio);
					this.verifyRadio.setText(SignatureDialog.strings2[6]);
					this.verifyRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					this.verifyRadio.setMargin(new Insets(0, 0, 0, 0));
					this.verifyRadio.addActionListener(new VerifyModeListener(this));

					// ---- timeStamp ----
					this.buttonGroup.add(this.timeStampRadio);
					this.timeStampRadio.setText(SignatureDialog.strings2[38]);
					this.timeStampRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					this.timeStampRadio.setMargin(new Insets(0, 0, 0, 0));
					this.timeStampRadio.addActionListener(new TimeStampModeListener(this));

					// ---- detailsCheckBox ----
					this.detailsCheckBox.setText(SignatureDialog.strings2[39]);
					this.detailsCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					this.detailsCheckBox.setMargin(new Insets(0, 0, 0, 0));

					// The radios sit in a row with small gaps; a stretchable gap pushes the check
					// box, fixed at 242 pixels wide, to the right edge.
					final GroupLayout signingOptionsPanelLayout = new GroupLayout(this.signingOptionsPanel);
					this.signingOptionsPanel.setLayout(signingOptionsPanelLayout);
					signingOptionsPanelLayout.setHorizontalGroup(signingOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
							.add(signingOptionsPanelLayout.createSequentialGroup()
									.addContainerGap()
									.add(this.signRadio)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(this.verifyRadio)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(this.timeStampRadio)
									.addPreferredGap(LayoutStyle.RELATED,
											GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.add(this.detailsCheckBox,
											GroupLayout.PREFERRED_SIZE, 242, GroupLayout.PREFERRED_SIZE)));
					signingOptionsPanelLayout.setVerticalGroup(signingOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
							.add(signingOptionsPanelLayout.createSequentialGroup()
									.addContainerGap(
											GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.add(signingOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
											.add(this.signRadio)
											.add(this.verifyRadio)
											.add(this.timeStampRadio)
											.add(this.detailsCheckBox))));
				}

				final GroupLayout optionsPanelLayout = new GroupLayout(this.optionsPanel);
				this.optionsPanel.setLayout(optionsPanelLayout);
				optionsPanelLayout.setHorizontalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(optionsPanelLayout.createSequentialGroup()
								.add(10, 10, 10)
								.add(this.signingOptionsPanel,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE))
						.add(this.contentPanel,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE));
				optionsPanelLayout.setVerticalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(optionsPanelLayout.createSequentialGroup()
								.add(this.signingOptionsPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(this.contentPanel,
										GroupLayout.DEFAULT_SIZE,
										373, Short.MAX_VALUE)));
			}

			// ======== subjectPanel ========
			{
				this.subjectPanel.setBorder(BorderFactory.createTitledBorder(SignatureDialog.strings2[8]));
				this.subjectPanel.setAlignmentX(0.1f);
				this.subjectPanel.setAlignmentY(0.1f);

				// ---- subjectButton ----
				this.subjectButton.setText(SignatureDialog.strings2[41]);
				this.subjectButton.addActionListener(new SubjectButtonListener(this));

				// ---- subjectField ----
				this.subjectField.setEditable(false);
				// The field is read-only and borderless, so it acts as a label; onSubjectAction,
				// setSignature and the show methods rewrite its text.
				this.subjectField.setText(SignatureDialog.strings2[7]);
				this.subjectField.setBorder(null);
				this.subjectField.setOpaque(false);
				this.subjectField.addActionListener(new DialogController(this));

				final GroupLayout subjectPanelLayout = new GroupLayout(this.subjectPanel);
				this.subjectPanel.setLayout(subjectPanelLayout);
				subjectPanelLayout.setHorizontalGroup(subjectPanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(GroupLayout.TRAILING, subjectPanelLayout.createSequentialGroup()
								.addContainerGap()
								.add(this.subjectField)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(this.subjectButton)
								.addContainerGap()));
				subjectPanelLayout.setVerticalGroup(subjectPanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(subjectPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(this.subjectButton)
								.add(this.subjectField,
										GroupLayout.PREFERRED_SIZE, 23,
										GroupLayout.PREFERRED_SIZE)));
			}

			// ======== tabsPanel ========
			{
				this.tabsPanel.setBorder(BorderFactory.createTitledBorder(SignatureDialog.strings2[13]));

				// ======== tabbedPane ========
				{
					// Tabs sit on the left, and the pane is disabled so the user cannot switch
					// tabs.
					this.tabbedPane.setTabPlacement(SwingConstants.LEFT);
					this.tabbedPane.setEnabled(false);

					// ======== signPanel ========
					{

						// ---- nextButton ----
						this.nextButton.setText(SignatureDialog.strings2[24]);
						// Stays disabled until setSaveEnabled turns it on.
						this.nextButton.setEnabled(false);
						this.nextButton.addActionListener(new SignActionListener(this));

						// ---- confirmButton ----
						this.confirmButton.setText(SignatureDialog.strings2[16]);
						// Its enabled state is set only through setDeleteEnabled, and showError
						// replaces its text.
						this.confirmButton.setEnabled(false);
						this.confirmButton.addActionListener(new VerifyActionListener(this));

						// ======== infoPanel ========
						{
							this.infoPanel.setBackground(new Color(255, 255, 255));
							this.infoPanel.setBorder(BorderFactory.createTitledBorder(""));

							// ---- messageLabel ----
							this.messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
							// addItem later replaces this text and its alignment.
							this.messageLabel.setText(SignatureDialog.strings2[15]);

							final GroupLayout infoPanelLayout = new GroupLayout(this.infoPanel);
							this.infoPanel.setLayout(infoPanelLayout);
							infoPanelLayout.setHorizontalGroup(infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
									.add(this.messageLabel,
											GroupLayout.DEFAULT_SIZE,
											849, Short.MAX_VALUE));
							infoPanelLayout.setVerticalGroup(infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
									.add(infoPanelLayout.createSequentialGroup()
											.add(this.messageLabel,
													GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
											.add(0, 0, Short.MAX_VALUE)));
						}

						// ---- passwordPanel ----
						{

							// ---- statusLabel ----
							this.statusLabel = new JLabel();
							// statusLabel starts red and bold; the constructor hides it, and the
							// password prompt methods restyle and show it.
							this.statusLabel.setFont(new Font(SignatureDialog.strings2[45], Font.BOLD, 11));
							this.statusLabel.setForeground(Color.red);
							this.statusLabel.setText(SignatureDialog.strings2[21]);

							// This panel uses javax.swing.GroupLayout while most others use
							// org.jdesktop.layout; the layout is installed only at the end, after
							// both groups are defined.
							final javax.swing.GroupLayout passwordPanelLayout = new javax.swing.GroupLayout(
									this.passwordPanel);
							passwordPanelLayout
									.setHorizontalGroup(passwordPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
											.addGroup(passwordPanelLayout.createSequentialGroup()
													.addContainerGap()
													.addComponent(this.statusLabel)
													.addPreferredGap(ComponentPlacement.RELATED)
													.addComponent(this.passwordField,
															javax.swing.GroupLayout.DEFAULT_SIZE, 104,
															Short.MAX_VALUE)
													.addContainerGap()));
							passwordPanelLayout
									.setVerticalGroup(
											passwordPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
													.addGroup(javax.swing.GroupLayout.Alignment.LEADING,
															passwordPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
																	.addComponent(this.passwordField,
																			javax.swing.GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
																	.addComponent(this.statusLabel)));
							this.passwordPanel.setLayout(passwordPanelLayout);
						}

						// ---- closeButton ----
						this.closeButton = new JButton(SignatureDialog.strings2[42]);
						// closeButton is visible only in batch mode, per initView, and
						// setLoadEnabled controls whether it is enabled.
						this.closeButton.addActionListener(new CloseButtonListener(this));

						// ---- progressInfoLabel ----
						this.progressInfoLabel = new JLabel();
						// The 50-pixel left inset separates the batch counter text from
						// nextButton.
						this.progressInfoLabel.setBorder(new EmptyBorder(0, 50, 0, 0));
						this.progressInfoLabel.setText(SignatureDialog.strings2[29]);

						final javax.swing.GroupLayout signPanelLayout = new javax.swing.GroupLayout(this.signPanel);
						// infoPanel spans the width. Below it, one row holds nextButton and the
						// counter on the left, and the password area, close and confirm buttons on
						// the right, split by a stretchable gap.
						signPanelLayout.setHorizontalGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addGroup(signPanelLayout.createSequentialGroup()
										.addGroup(signPanelLayout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.TRAILING)
												.addComponent(this.infoPanel,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														1038, Short.MAX_VALUE)
												.addGroup(signPanelLayout.createSequentialGroup()
														.addGap(6)
														.addComponent(this.nextButton)
														.addPreferredGap(ComponentPlacement.RELATED)
														.addComponent(this.progressInfoLabel)
														.addPreferredGap(ComponentPlacement.RELATED, 514,
																Short.MAX_VALUE)
														.addComponent(this.passwordPanel,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(ComponentPlacement.RELATED)
														.addComponent(this.closeButton)
														.addPreferredGap(ComponentPlacement.RELATED)
														.addComponent(this.confirmButton))).addContainerGap()));
						signPanelLayout.setVerticalGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addGroup(signPanelLayout.createSequentialGroup()
										.addGroup(signPanelLayout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.TRAILING)
												.addGroup(signPanelLayout
														.createSequentialGroup()
														.addContainerGap(106,
																Short.MAX_VALUE)
														.addGroup(signPanelLayout
																.createParallelGroup(
																		javax.swing.GroupLayout.Alignment.BASELINE)
																.addComponent(this.confirmButton)
																.addComponent(this.closeButton)))
												.addGroup(signPanelLayout
														.createSequentialGroup()
														.addComponent(this.infoPanel,
																javax.swing.GroupLayout.PREFERRED_SIZE, 92,
																Short.MAX_VALUE)
														.addGap(14)
														.addGroup(signPanelLayout
																.createParallelGroup(
																		javax.swing.GroupLayout.Alignment.LEADING)
																.addComponent(this.passwordPanel,
																		javax.swing.GroupLayout.PREFERRED_SIZE,
																		23, Short.MAX_VALUE)
																.addGroup(signPanelLayout
																		.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
																		.addComponent(this.nextButton,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)
																		.addComponent(this.progressInfoLabel)))))
										.addContainerGap()));
						this.signPanel.setLayout(signPanelLayout);
					}
					// Tab index 0, selected by clearView.
					this.tabbedPane.addTab("", this.signPanel);

					// ======== progressPanel ========
					{

						// ---- progressLabel ----
						this.progressLabel.setForeground(new Color(0, 0, 102));
						this.progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
						this.progressLabel.setVerticalAlignment(SwingConstants.TOP);

						// ---- progressBar ----
						this.progressBar.setIndeterminate(true);

						final GroupLayout progressPanelLayout = new GroupLayout(this.progressPanel);
						this.progressPanel.setLayout(progressPanelLayout);
						progressPanelLayout.setHorizontalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
										.addContainerGap()
										.add(progressPanelLayout.createParallelGroup(
												GroupLayout.TRAILING)
												.add(GroupLayout.LEADING, this.progressLabel, GroupLayout.DEFAULT_SIZE,
														843, Short.MAX_VALUE)
												.add(GroupLayout.LEADING, this.progressBar, GroupLayout.DEFAULT_SIZE, 843,
														Short.MAX_VALUE))
										.addContainerGap()));
						progressPanelLayout.setVerticalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
										.addContainerGap()
										.add(this.progressLabel,
												GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(this.progressBar,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));
					}
					// Tab index 1, selected by onFinish and notifyCompletion.
					this.tabbedPane.addTab("", this.progressPanel);

					// ======== resultPanel ========
					{

						// ---- resultLabel ----
						this.resultLabel.setBackground(new Color(255, 255, 255));
						this.resultLabel.setHorizontalAlignment(SwingConstants.LEFT);
						this.resultLabel.setText(SignatureDialog.strings2[33]);
						this.resultLabel.setOpaque(true);
						// resultLabel sits inside a scroll pane, so long status text from
						// setStatus can scroll.
						this.resultScroll.setViewportView(this.resultLabel);

						// ---- actionButton ----
						this.actionButton.setText(SignatureDialog.strings2[25]);
						// Minimum, maximum and preferred sizes are all fixed at 81 by 23 pixels.
						this.actionButton.setMaximumSize(new Dimension(81, 23));
						this.actionButton.setMinimumSize(new Dimension(81, 23));
						this.actionButton.setPreferredSize(new Dimension(81, 23));
						this.actionButton.addActionListener(new ResultButtonListener(this));

						// ---- cancelButton ----
						this.cancelButton.setText(SignatureDialog.strings2[14]);
						this.cancelButton.addActionListener(new CancelButtonListener(this));

						final GroupLayout resultPanelLayout = new GroupLayout(this.resultPanel);
						this.resultPanel.setLayout(resultPanelLayout);
						resultPanelLayout.setHorizontalGroup(resultPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(resultPanelLayout.createSequentialGroup()
										.add(resultPanelLayout.createParallelGroup(
												GroupLayout.TRAILING)
												.add(GroupLayout.LEADING, this.resultScroll,
														GroupLayout.DEFAULT_SIZE,
														853, Short.MAX_VALUE)
												.add(resultPanelLayout.createSequentialGroup()
														.add(this.cancelButton)
														.add(22, 22, 22)
														.add(this.actionButton,
																GroupLayout.PREFERRED_SIZE,
																75,
																GroupLayout.PREFERRED_SIZE)))
										.addContainerGap()));
						resultPanelLayout.setVerticalGroup(resultPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, resultPanelLayout.createSequentialGroup()
										.addContainerGap()
										.add(this.resultScroll,
												GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(resultPanelLayout.createParallelGroup(
												GroupLayout.BASELINE)
												.add(this.cancelButton)
												.add(this.actionButton,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
										.addContainerGap()));
					}
					// Tab index 2, selected by closeWindow.
					this.tabbedPane.addTab("", this.resultPanel);

					// ======== timeStampPanel ========
					{

						// ---- timeStampLabel ----
						this.timeStampLabel.setBackground(new Color(255, 255, 255));
						this.timeStampLabel.setHorizontalAlignment(SwingConstants.LEFT);
						this.timeStampLabel.setText(SignatureDialog.strings2[22]);

						final GroupLayout timeStampPanelLayout = new GroupLayout(
								this.timeStampPanel);
						this.timeStampPanel.setLayout(timeStampPanelLayout);
						timeStampPanelLayout.setHorizontalGroup(timeStampPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(this.timeStampLabel,
										GroupLayout.DEFAULT_SIZE,
										863, Short.MAX_VALUE));
						timeStampPanelLayout.setVerticalGroup(timeStampPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(this.timeStampLabel,
										GroupLayout.DEFAULT_SIZE,
										140, Short.MAX_VALUE));
					}
					// Tab index 3; no method in this class selects it.
					this.tabbedPane.addTab("", this.timeStampPanel);
				}

				final GroupLayout tabsPanelLayout = new GroupLayout(this.tabsPanel);
				this.tabsPanel.setLayout(tabsPanelLayout);
				tabsPanelLayout.setHorizontalGroup(tabsPanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(this.tabbedPane));
				tabsPanelLayout.setVerticalGroup(tabsPanelLayout.createParallelGroup(GroupLayout.LEADING)
						.add(this.tabbedPane));
			}

			final GroupLayout mainPanelLayout = new GroupLayout(this.mainPanel);
			this.mainPanel.setLayout(mainPanelLayout);
			mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
					.add(mainPanelLayout.createSequentialGroup()
							.addContainerGap()
							.add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
									.add(mainPanelLayout.createSequentialGroup()
											.add(this.tabsPanel,
													GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.addContainerGap())
									.add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
											.add(mainPanelLayout.createParallelGroup(
													GroupLayout.TRAILING)
													.add(GroupLayout.LEADING, this.subjectPanel,
															GroupLayout.DEFAULT_SIZE,
															GroupLayout.DEFAULT_SIZE,
															Short.MAX_VALUE)
													.add(this.optionsPanel,
															GroupLayout.DEFAULT_SIZE,
															898, Short.MAX_VALUE))
											.add(8, 8, 8)))));
			// Vertically, the options area takes the spare height (428 by default), while the
			// subject and tab panels keep their preferred heights.
			mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
					.add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
							.addContainerGap()
							.add(this.optionsPanel,
									GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(this.subjectPanel,
									GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(this.tabsPanel,
									GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)));
		}

		final GroupLayout contentPaneLayout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(contentPaneLayout);
		contentPaneLayout.setHorizontalGroup(contentPaneLayout.createParallelGroup(GroupLayout.LEADING)
				.add(contentPaneLayout.createSequentialGroup()
						.add(this.headerPanel,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(this.mainPanel,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// Header and main panel share the full height side by side; horizontally the header keeps
		// its preferred width and the main panel stretches.
		contentPaneLayout.setVerticalGroup(contentPaneLayout.createParallelGroup(GroupLayout.LEADING)
				.add(this.mainPanel,
						GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(this.headerPanel,
						GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// Sizes the window to its preferred layout; the constructor reads this size to center the
		// dialog.
		this.pack();
	}


	/**
	 * With flags missing, it disables confirmButton and refreshes the options slot. With a
	 * certificate already chosen, or with ready false, it queues a SigningTask on the event
	 * thread. Otherwise it asks the presenter to pick a certificate and restyles subjectButton by
	 * the outcome.
	 */
	private void onSubjectAction(final ActionEvent e) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		if (flags == null) {
			this.setDeleteEnabled(false);
			this.clearSelection();
			return;
		}

		if (this.certInfo != null || !this.ready) {
			// The task is built with both certificate infos and started through invokeLater, so it
			// runs after the current event has finished.
			final SigningTask task = new SigningTask(this, this.certInfo, this.otherCertInfo);
			EventQueue.invokeLater(new SigningStarter(this, task));
			return;
		}
		// certInfo is checked again right after this call, so the outcome of the selection is read
		// from that field.
		this.presenter.selectCertificate();

		if (this.certInfo != null) {
			this.subjectField.setText(SignatureDialog.strings2[2] + this.certInfo.getExtendedSubject());
			this.subjectField.setCaretPosition(0);
			this.subjectButton.setFont(new Font(SignatureDialog.strings2[45], Font.PLAIN, 11));
			this.subjectButton.setForeground(Color.BLACK);
			this.subjectButton.setText(SignatureDialog.strings2[26]);
			this.setDeleteEnabled(true);
			this.clearSelection();
		} else {
			// With no certificate, the button turns red and bold and confirmButton is disabled.
			this.subjectButton.setFont(new Font(SignatureDialog.strings2[45], Font.BOLD, 11));
			this.subjectButton.setForeground(Color.RED);
			this.subjectButton.setText(SignatureDialog.strings2[27]);
			this.setDeleteEnabled(false);
			this.clearSelection();
		}
	}

	/**
	 * With flags missing, it starts the presenter only when the password is empty, then completes.
	 * Otherwise an empty password is refused in SIGNING mode, in VERIFYING mode only when both
	 * fileFlag and optionFlag are set, and in TIMESTAMPING mode when optionFlag is set. Outside
	 * batch mode the refusal is always shown; in batch mode only when the presenter requires a
	 * password. Example: VERIFYING with fileFlag true and optionFlag false and an empty password
	 * skips the prompt and calls start().
	 */
	private void onSignAction(final ActionEvent e) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		if (flags == null) {
			if (this.getPassword().length == 0) {
				this.presenter.start();
			}
			this.notifyCompletion();
			return;
		}

		if ((this.mode2 == DialogMode2.SIGNING
				|| this.mode2 == DialogMode2.VERIFYING && (this.fileFlag && this.optionFlag)
				|| this.mode2 == DialogMode2.TIMESTAMPING && this.optionFlag)
				&& this.getPassword().length == 0) {
			if (!this.presenter.isBatchMode()) {
				this.updatePasswordPrompt(true);
				return;
			}
			if (this.presenter.isBatchMode() && this.presenter.isPasswordRequired()) {
				this.updatePasswordPrompt(true);
				return;
			}
		}

		// A pending password request, set by showPasswordError, ends the flow through the
		// completion listener instead of starting a new run.
		if (this.passwordRequested) {
			this.notifyCompletion();
		} else if (this.presenter.isBatchMode()) {
			this.presenter.startBatch();
		} else {
			this.presenter.start();
		}
	}

	private void onEmptyAction(final ActionEvent e) {
		/* Not used */
	}

	/**
	 * Stops the batch only when flags exist and batch mode is on; in every other case it calls the
	 * single-run stop.
	 */
	private void onStopAction(final ActionEvent e) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		if (flags != null && this.presenter.isBatchMode()) {
			this.presenter.stopBatch();
		} else {
			this.presenter.stop();
		}
	}


	/**
	 * With flags and batch mode, only the batch is closed. Otherwise the finished test reads
	 * passwordRequested when flags exist and batchMode when they do not; when it holds, the
	 * pending request is cleared and finished is set before the presenter closes.
	 */
	private void onCloseAction(final ActionEvent e) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		final boolean batchMode = this.presenter.isBatchMode();
		if (flags != null && batchMode) {
			this.presenter.closeBatch();
			return;
		}
		if (flags != null ? this.passwordRequested : batchMode) {
			this.passwordRequested = false;
			this.setFinished(true);
		}
		this.presenter.close();
	}


	/**
	 * Passes mode 0 with the current identifier and file; the verify handler passes 2 and the
	 * time-stamp handler passes 1.
	 */
	private void onSignFileAction(final ActionEvent e) {
		this.presenter.changeMode(this.identifier, this.file, 0);
	}

	private void onVerifyFileAction(final ActionEvent e) {
		this.presenter.changeMode(this.identifier, this.file, 2);
	}

	private void onTimeStampAction(final ActionEvent e) {
		this.presenter.changeMode(this.identifier, this.file, 1);
	}

	private void onSelectAction(final ActionEvent e) {
		/* Not used */
	}

	/**
	 * Builds and shows the dialog through DialogLauncher on the event dispatch thread.
	 */
	public static void main(final String[] args) {
		EventQueue.invokeLater(new DialogLauncher());
	}

	/**
	 * Controls confirmButton. When flags exist, ready is true and no certificate is set, the
	 * button is forced off whatever value is passed.
	 */
	@Override
	public void setDeleteEnabled(final boolean deleteEnabled) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		if (flags != null && this.ready && this.certInfo == null) {
			this.confirmButton.setEnabled(false);
		} else {
			this.confirmButton.setEnabled(deleteEnabled);
		}
	}

	/**
	 * Controls nextButton.
	 */
	@Override
	public void setSaveEnabled(final boolean saveEnabled) {
		this.nextButton.setEnabled(saveEnabled);

	}

	/**
	 * Controls whether closeButton is enabled.
	 */
	@Override
	public void setLoadEnabled(final boolean loadEnabled) {
		this.closeButton.setEnabled(loadEnabled);
	}

	/**
	 * Enables or disables cancelButton; initView also hides it.
	 */
	@Override
	public void setOptionVisible(final boolean optionEnabled) {
		this.cancelButton.setEnabled(optionEnabled);
	}

	@Override
	public void setStatus(final String status) {
		this.resultLabel.setText(status);
	}

	public void setProgressText(final String signStatus) {
		this.progressLabel.setText(signStatus);
	}

	/**
	 * Shows the caption in messageLabel on the sign tab, pinned to the top with the given
	 * horizontal alignment.
	 */
	@Override
	public void addItem(final String caption, final int align) {
		this.messageLabel.setHorizontalAlignment(align);
		this.messageLabel.setVerticalAlignment(SwingConstants.TOP);
		this.messageLabel.setText(caption);
	}

	/**
	 * Sets the text of the result tab's actionButton.
	 */
	@Override
	public void setMessage(final String text) {
		this.actionButton.setText(text);
	}

	/**
	 * Replaces confirmButton's text.
	 */
	@Override
	public void showError(final String caption) {
		this.confirmButton.setText(caption);
	}

	@Override
	public boolean isKeyLoaded() {
		return this.detailsCheckBox.isSelected();
	}

	@Override
	public boolean isSigned() {
		return false;
	}

	/**
	 * Always empties the one-cell contentPanel first. With flags missing, the panel is only
	 * refreshed and not added, and a null panel leaves the slot empty. Otherwise the panel is
	 * added and the slot repainted.
	 */
	@Override
	public void addPanel(final JPanel panel) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		this.contentPanel.removeAll();
		if (flags == null) {
			panel.updateUI();
			return;
		}
		if (panel == null) {
			return;
		}
		this.contentPanel.add(panel);
		this.contentPanel.updateUI();
	}

	@Override
	public void clearSelection() {
		this.contentPanel.updateUI();
	}

	/**
	 * Installs the custom tab UI and hides cancelButton. With flags missing, subjectButton ends
	 * disabled, because the later setEnabled(false) overrides the earlier one. Otherwise
	 * subjectButton is enabled only when ready; without a certificate it turns red and
	 * confirmButton is disabled. nextButton's text, closeButton and the counter label then follow
	 * batch mode.
	 */
	@Override
	public void initView() {
		this.tabbedPane.setUI(new ExtBasicTabbedPaneUI());
		final int[] flags = AbstractKeyCertDialog.getFlags();
		this.cancelButton.setVisible(false);

		if (flags == null) {
			if (super.ready) {
				this.subjectButton.setEnabled(true);
			}
			this.subjectButton.setEnabled(false);
			this.progressInfoLabel.setVisible(this.presenter.isBatchMode());
			return;
		}

		if (super.ready) {

			if (this.certInfo == null) {

				this.subjectButton.setFont(new Font(SignatureDialog.strings2[45], Font.BOLD, 11));
				this.subjectButton.setForeground(Color.RED);
				this.subjectButton.setText(SignatureDialog.strings2[10]);
				this.subjectButton.setEnabled(true);
				this.setDeleteEnabled(false);
			} else {
				this.subjectButton.setEnabled(true);
			}
		} else {
			this.subjectButton.setEnabled(false);
		}

		if (this.presenter.isBatchMode()) {
			this.nextButton.setText(SignatureDialog.strings2[4]);
		}

		this.closeButton.setVisible(this.presenter.isBatchMode());

		this.progressInfoLabel.setVisible(this.presenter.isBatchMode());

	}

	/**
	 * Shows the result tab, index 2.
	 */
	@Override
	public void closeWindow() {
		this.tabbedPane.setSelectedIndex(2);
	}

	/**
	 * Returns to the sign tab. The typed password is kept only in batch mode with flags present,
	 * so one password can serve a run of items.
	 */
	@Override
	public void clearView() {
		this.tabbedPane.setSelectedIndex(0);

		final int[] flags = AbstractKeyCertDialog.getFlags();
		if (flags == null || !this.presenter.isBatchMode()) {

			this.passwordField.setText("");
		}
	}

	/**
	 * Shows the progress tab, index 1.
	 */
	@Override
	public void onFinish() {
		this.tabbedPane.setSelectedIndex(1);
	}

	@Override
	public void selectPath(final TreePath childPath, final Object object) {
		/* Not used */
	}

	@Override
	public void selectNodes(final TreeNode[] nodes) {
		/* Not used */
	}

	@Override
	public void updateButtons() {
		/* Not used */
	}

	/**
	 * With flags present, verify maps to 2, sign to 1 and time stamp to 0, the inverse of
	 * setSelectedIndex. With flags missing, verify gives 1 and any other selection gives 0.
	 */
	@Override
	public int getCount() {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		final boolean verifySelected = this.verifyRadio.isSelected();
		if (flags == null) {
			return verifySelected ? 1 : 0;
		}
		if (verifySelected) {
			return 2;
		}
		if (this.signRadio.isSelected()) {
			return 1;
		}
		return 0;
	}

	/**
	 * With flags present, 2 selects verify, 1 selects sign and anything else selects time stamp.
	 * With flags missing, time stamp always ends up selected, because the ButtonGroup keeps only
	 * the last radio set.
	 */
	@Override
	public void setSelectedIndex(final int mode) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		if (flags == null) {
			if (mode == 2) {
				this.signRadio.setSelected(true);
			}
			this.timeStampRadio.setSelected(true);
			return;
		}

		if (mode == 2) {
			this.verifyRadio.setSelected(true);
		} else if (mode == 1) {
			this.signRadio.setSelected(true);
		} else {
			this.timeStampRadio.setSelected(true);
		}
	}

	/**
	 * Enables or disables only the sign radio.
	 */
	@Override
	public void setOkEnabled(final boolean okEnabled) {
		this.signRadio.setEnabled(okEnabled);
	}

	/**
	 * Resets the sign tab: both action buttons off, the message blank and centered, the subject
	 * cleared.
	 */
	@Override
	public void reloadTree() {
		this.setDeleteEnabled(false);
		this.setSaveEnabled(false);
		this.addItem("", SwingConstants.CENTER);
		this.subjectField.setText("");
	}

	@Override
	public void setTitleText(final String text) {
		/* Not used */
	}

	@Override
	public void loadData() {
		/* Not used */
	}

	@Override
	public void saveData() {
		/* Not used */
	}

	@Override
	public void refreshView() {
		/* Not used */
	}

	/**
	 * Switches to VERIFYING mode and builds a verify options model. With flags missing, only the
	 * password row's visibility follows optionFlag, and optionFlag is not stored. Otherwise
	 * optionFlag is stored, and the password is asked for only when both fileFlag and optionFlag
	 * are set.
	 */
	@Override
	public void showDialogFull(final boolean fileFlag,
			final boolean optionFlag,
			final String progressText,
			final boolean timeStampFlag,
			final boolean isTimeStamp,
			final String userInfo) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		this.mode2 = DialogMode2.VERIFYING;
		this.fileFlag = fileFlag;
		this.labels = new OptionsPanel(OperationType.VERIFY, fileFlag, timeStampFlag, isTimeStamp);

		this.setTitleText(progressText);

		if (flags == null) {
			this.setPasswordVisible(optionFlag);
			return;
		}
		this.optionFlag = optionFlag;
		if (fileFlag && optionFlag) {
			if (this.certInfo != null) {
				this.subjectField.setText(SignatureDialog.strings2[18] + this.certInfo.getExtendedSubject());
				this.subjectField.setCaretPosition(0);
			}
			this.updatePasswordPrompt(false);
		} else {
			this.setPasswordVisible(false);
		}
	}

	/**
	 * Switches to SIGNING mode, stores both flags and builds a sign options model. The subject
	 * line and title update only when flags exist; the neutral password prompt is always shown.
	 */
	@Override
	public void showDialog(final boolean fileFlag, final boolean optionFlag, final String title, final String applicationId) {
		this.mode2 = DialogMode2.SIGNING;
		final int[] flags = AbstractKeyCertDialog.getFlags();
		this.fileFlag = fileFlag;

		this.optionFlag = optionFlag;
		this.labels = new OptionsPanel(OperationType.SIGN, fileFlag, false, false);

		if (flags != null) {
			if (this.certInfo != null) {
				this.subjectField.setText(SignatureDialog.strings2[2] + this.certInfo.getExtendedSubject());
				this.subjectField.setCaretPosition(0);
			}
			this.setTitleText(title);
		}
		this.updatePasswordPrompt(false);

	}

	/**
	 * Switches to TIMESTAMPING mode and stores flag as optionFlag. With flags present, fileFlag is
	 * forced true and the prompt appears only when flag is set. With flags missing, the password
	 * row is always shown.
	 */
	@Override
	public void showMessage(final boolean flag, final String title, final String message) {
		this.mode2 = DialogMode2.TIMESTAMPING;
		this.labels = new OptionsPanel(OptionsPanel.modeOne);

		final int[] flags = AbstractKeyCertDialog.getFlags();
		this.optionFlag = flag;
		if (flags != null) {
			this.fileFlag = true;
			if (flag) {
				this.updatePasswordPrompt(false);
			} else {
				this.setPasswordVisible(false);
			}
		} else {
			this.setPasswordVisible(true);
		}

		this.setTitleText(title);
	}


	/**
	 * Clears the progress text only when flags exist and mapKeyType does not return -1.
	 */
	@Override
	public void removeItem(final int mode) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		final int mappedType = this.mapKeyType(mode);
		if (flags != null && mappedType != -1) {
			this.setProgressText("");
		}
	}

	/**
	 * Builds the progress text: the prefix from strings2[28], a detail part and a suffix. If a
	 * signature is set, the detail comes from it by type; otherwise it comes from name and label.
	 * A mapped type of -1 returns early. With flags missing, the text is simply name.
	 */
	@Override
	public void selectItem(final int keyType) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		final int mappedType = this.mapKeyType(keyType);
		if (mappedType == -1) {
			return;
		}

		String subjectText = SignatureDialog.strings2[28];

		if (flags == null) {
			this.setProgressText(this.name);
			return;
		}

		if (this.signature != null) {
			if (mappedType == OptionsPanel.modeIndex) {
				// Certificate subject detail; the branches below choose between the in-memory
				// buffer message and the signature file path.
				subjectText = subjectText + SignatureDialog.strings2[23] + this.signature.getCertificateSubject();
			} else if (mappedType == OptionsPanel.verifyIndex) {
				if (this.signature.getSignatureBuffer() != null) {
					subjectText = subjectText + SignatureDialog.strings2[40];
				} else {
					String subject = this.signature.getSignatureFile().getPath();
					if (subject.startsWith("")) {
						subject = subject.substring(1, subject.length());
					}
					subjectText = subjectText + SignatureDialog.strings2[19] + subject;
				}
			} else if (mappedType == OptionsPanel.certIndex) {
				if (this.signature.getSignatureBuffer() != null) {
					subjectText = subjectText + SignatureDialog.strings2[30];
				} else {
					String certificateFileName = this.signature.getSignatureFile().getPath();
					if (certificateFileName.startsWith("")) {
						certificateFileName = certificateFileName.substring(1, certificateFileName.length());
					}
					subjectText = subjectText + SignatureDialog.strings2[20] + certificateFileName;
				}
			} else if (mappedType == OptionsPanel.extraIndex) {
				// Adds the formatted time only when the signature carries a time stamp; otherwise
				// the prefix stands alone.
				final TimeStampWrapper timeStamp = this.signature.getSignatureTimeStamp();
				if (timeStamp != null) {
					subjectText = subjectText + SignatureDialog.strings2[44]
							+ DateUtils.formatDate(timeStamp.getTimeStampTime());
				}
			} else if (mappedType == OptionsPanel.keyIndex) {

				subjectText = subjectText + SignatureDialog.strings2[0] + this.signature.getSignatureFile();
			}
			// A signature detail also clears the result label.
			this.setStatus("");
		} else if (this.name != null) {
			if (mappedType == OptionsPanel.signIndex) {
				// An empty name gets a fixed message instead of the name.
				if (this.name.length() == 0) {
					subjectText = subjectText + SignatureDialog.strings2[12];
				} else {
					subjectText = subjectText + SignatureDialog.strings2[9] + this.name;
				}
			} else if (mappedType == OptionsPanel.certIndex) {
				if (this.name.length() == 0) {
					subjectText = subjectText + SignatureDialog.strings2[5];
				} else {
					subjectText = subjectText + SignatureDialog.strings2[37] + this.name;
				}
			} else if (mappedType == OptionsPanel.keyIndex) {
				subjectText = subjectText + SignatureDialog.strings2[36];

				if (this.label != null) {
					subjectText = subjectText + this.label;
				}
			}
		}
		this.setProgressText(subjectText + SignatureDialog.strings2[17]);

	}

	/**
	 * Always stores the signature. The subject field changes only when flags exist, and a null
	 * signature leaves its text untouched while the caret still moves to the start.
	 */
	@Override
	public void setSignature(final SignatureWrapper signature) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		this.signature = signature;
		if (flags != null) {
			if (signature != null) {
				this.subjectField.setText(SignatureDialog.strings2[35] + signature.getCertificateSubject());
			}
			this.subjectField.setCaretPosition(0);
		}
	}


	@Override
	public void setExportEnabled(final boolean exportEnabled) {
		/* Not used */
	}


	/**
	 * Always sets passwordRequested, even when hiding the label, so the next onSignAction goes
	 * through notifyCompletion.
	 */
	public synchronized void showPasswordError(final boolean show) {
		this.statusLabel.setVisible(show);

		this.passwordRequested = true;
	}

	/**
	 * Builds a new array on each call. With flags present, passwords of up to 128 characters come
	 * back as-is; longer ones are cut to 128. For example, 150 characters typed gives the first
	 * 128. With flags missing, no limit applies.
	 */
	public synchronized char[] getPassword() {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		String str = new String(this.passwordField.getPassword());
		if (flags != null) {
			if (str.length() <= 128) {
				return this.passwordField.getPassword();
			}
			str = str.substring(0, 128);
		}
		return str.toCharArray();
	}

	/**
	 * Only acts on the listener and view when flags exist. A listener is stored only if none is
	 * set yet, then the password prompt is shown, the view is reset to the sign tab and
	 * confirmButton is enabled. Focus always returns to the password field.
	 */
	public synchronized void setCompletionListener(final ActionListener listener) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		if (flags != null) {
			if (this.completionListener == null) {
				this.completionListener = listener;
			}
			this.showPasswordPrompt();
			this.clearView();
			this.setDeleteEnabled(true);
		}

		this.passwordField.requestFocus();
	}

	/**
	 * Needs a listener already registered through setCompletionListener. It clears the pending
	 * request before the callback, so a callback that re-enters onSignAction starts a new run.
	 */
	public synchronized void notifyCompletion() {
		this.passwordRequested = false;

		// The listener receives a null event, so it must not read the event argument.
		this.completionListener.actionPerformed(null);

		// Moves to the progress tab once the callback has returned.
		this.tabbedPane.setSelectedIndex(1);
	}


	private synchronized void showPasswordPrompt() {
		this.statusLabel.setVisible(true);
		this.passwordField.setVisible(true);

		// The font family comes from the same table entry used for other labels.
		this.statusLabel.setFont(new Font(SignatureDialog.strings2[45], Font.BOLD, 11));
		this.statusLabel.setForeground(Color.RED);
		this.statusLabel.setText(SignatureDialog.strings2[46]);

		this.statusLabel.setVisible(true);
	}


	/**
	 * With flags present, error shows a red, bold message and returns early; otherwise the label
	 * becomes plain and black. With flags missing, only the text changes and the font stays as it
	 * was. Each path shows the password row and moves focus to it.
	 */
	private synchronized void updatePasswordPrompt(final boolean error) {
		final int[] flags = AbstractKeyCertDialog.getFlags();
		if (flags != null) {

			if (error) {
				this.statusLabel.setFont(new Font(SignatureDialog.strings2[3], Font.BOLD, 11));

				this.statusLabel.setForeground(Color.RED);
				this.statusLabel.setText(SignatureDialog.strings2[1]);

				this.setPasswordVisible(true);

				this.passwordField.requestFocus();
				return;
			}
			this.statusLabel.setFont(new Font(SignatureDialog.strings2[45], Font.PLAIN, 11));
			this.statusLabel.setForeground(Color.BLACK);
		}
		this.statusLabel.setText(SignatureDialog.strings2[43]);

		this.setPasswordVisible(true);

		this.passwordField.requestFocus();
	}


	/**
	 * Shows or hides the label and the field together.
	 */
	public synchronized void setPasswordVisible(final boolean show) {
		this.statusLabel.setVisible(show);
		this.passwordField.setVisible(show);
	}

	@Override
	public void showList(final String title, final List<String> list, final String tooltip) {
		/* Not used */
	}

	@Override
	public void showListWithTitle(final String title, final List<String> list, final String tooltip) {
		/* Not used */
	}

	/**
	 * The pattern from strings2[34] is formatted with three arguments: count, top plus bottom, and
	 * total. For example, count 3, top 2, bottom 5 and total 10 pass 3, 7 and 10.
	 */
	public void showProgressCount(final int count, final int total) {
		final String info = String.format(SignatureDialog.strings2[34], count, this.top + this.bottom, total);

		this.progressInfoLabel.setText(info);
	}

	@Override
	public void onSelectionChanged(final boolean check) {
		/* Not used */
	}


	/**
	 * Package-level access to the private confirm button.
	 */
	static JButton getConfirmButton(final SignatureDialog w) {
		return w.confirmButton;
	}

	/**
	 * Runs onTimeStampAction, which changes to presenter mode 1.
	 */
	static void forwardTimeStamp(final SignatureDialog w, final ActionEvent e) {
		w.onTimeStampAction(e);
	}

	/**
	 * Runs onVerifyFileAction, which changes to presenter mode 2.
	 */
	static void forwardSign(final SignatureDialog w, final ActionEvent e) {
		w.onVerifyFileAction(e);
	}

	/**
	 * Runs onSignFileAction, which changes to presenter mode 0.
	 */
	static void forwardSignFile(final SignatureDialog w, final ActionEvent e) {
		w.onSignFileAction(e);
	}

	/**
	 * Runs onSubjectAction.
	 */
	static void forwardSubject(final SignatureDialog w, final ActionEvent e) {
		w.onSubjectAction(e);
	}

	/**
	 * Runs onSelectAction, which has an empty body.
	 */
	static void forwardClose(final SignatureDialog w, final ActionEvent e) {
		w.onSelectAction(e);
	}

	/**
	 * Runs onCloseAction.
	 */
	static void forwardStop(final SignatureDialog w, final ActionEvent e) {
		w.onCloseAction(e);
	}

	/**
	 * Runs onSignAction.
	 */
	static void forwardSignAction(final SignatureDialog w, final ActionEvent e) {
		w.onSignAction(e);
	}

	/**
	 * Runs onStopAction.
	 */
	static void forwardVerifyFile(final SignatureDialog w, final ActionEvent e) {
		w.onStopAction(e);
	}

	/**
	 * Runs onEmptyAction, which has an empty body.
	 */
	static void forwardSelect(final SignatureDialog w, final ActionEvent e) {
		w.onEmptyAction(e);
	}

	/**
	 * Shows password messages; the prompt methods restyle it, and it is shown and hidden with
	 * passwordField.
	 */
	private JLabel statusLabel;

	private JTextField subjectField;

	private JPanel subjectPanel;

	private JButton cancelButton;

	private JButton actionButton;

	private JButton nextButton;

	private JPanel signingOptionsPanel;

	private JButton confirmButton;

	private JButton subjectButton;

	private JCheckBox detailsCheckBox;

	private JLabel messageLabel;

	private JLabel emptyLabel;

	private JPanel timeStampPanel;

	private JPanel signPanel;

	private JPanel infoPanel;

	private JPanel progressPanel;

	private JPanel resultPanel;

	private JRadioButton verifyRadio;

	private JRadioButton timeStampRadio;

	private JRadioButton signRadio;

	private JScrollPane resultScroll;

	private JLabel progressLabel;

	private JLabel iconLabel;

	private JLabel resultLabel;

	private JLabel timeStampLabel;

	/**
	 * One-cell holder that addPanel empties and refills.
	 */
	private JPanel contentPanel;

	private JPanel headerPanel;

	private JPanel tabsPanel;

	private JPanel optionsPanel;

	/**
	 * getPassword reads it; clearView blanks it outside batch mode.
	 */
	private JPasswordField passwordField;

	private JPanel passwordPanel;

	private JProgressBar progressBar;

	private ButtonGroup buttonGroup;

	private JPanel mainPanel;

	/**
	 * Tabs by index: 0 sign, 1 progress, 2 result, 3 time stamp.
	 */
	private JTabbedPane tabbedPane;

	private JButton closeButton;

	/**
	 * Batch counter text set by showProgressCount; visible only in batch mode.
	 */
	private JLabel progressInfoLabel;

	/**
	 * Text table filled once by the static initializer; every label, title and message in the
	 * dialog reads its text from here.
	 */
	private static final String[] strings2;
}

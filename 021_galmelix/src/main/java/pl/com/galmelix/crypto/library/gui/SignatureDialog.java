/*
 * A modal Swing dialog from which the user picks signing, verification or timestamping, sees the
 * operation panel and signer subject, and follows the work through a tab strip that only the code
 * switches. Button and radio events pass through small listener classes to the private handlers
 * here, and those forward to `callbacks`. The password step is ordered: `promptPassword` stores a
 * confirm listener, `markPasswordPending` raises `passwordPending`, and the next button then calls
 * `confirm` instead of `callbacks.next()`. Many branches test `isDebugMode`/`isNotDebugMode`, and
 * every label is taken by index from `strings2`, which the static initializer fills before any
 * instance exists.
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
import javax.swing.GroupLayout.Alignment;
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
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SignatureDialog extends BaseDialog {

	private JButton saveButton;
	private JButton cancelButton;
	private JButton signButton;
	private JProgressBar progressBar;
	private JPasswordField passwordField2;
	private JCheckBox detachedBox;
	private JTextField subjectField;
	private JButton detailsButton;
	private JLabel infoLabel;
	private JPanel formPanel;
	private JPanel bodyPanel;
	private JPanel verifyPanel;
	private JPanel progressPanel;
	private JPanel signPanel;
	private JPanel timestampPanel;
	private JPanel tabsContainer;
	private JTabbedPane tabs;
	private JLabel progressLabel;
	private JLabel timestampLabel;
	private JRadioButton signRadio;
	private JRadioButton verifyRadio;
	private JRadioButton timestampRadio;
	private JLabel logoLabel;
	private JLabel messageText;
	private ButtonGroup modeGroup;
	private JPanel rootPanel;
	private JPanel contentPanel;
	private JPanel infoPanel;
	private JPanel passwordPanel;
	private JButton nextButton;
	private JLabel statusLabel;
	private JPanel subjectPanel;
	private JButton importButton;
	private JPanel algorithmPanel;
	private JLabel counterLabel;
	private JScrollPane messageScroll;
    private JLabel placeholderLabel;

	/**
	 * Set only by `markPasswordPending`; cleared by `confirm` and by `signButtonActionPerformed`.
	 * While true, the next button confirms the entered password instead of moving on.
	 */
	private boolean passwordPending = false;
	/**
	 * Stored by the prepare methods; with `mode2` and `verifyInline` it decides whether
	 * `nextButtonActionPerformed` insists on a non-empty password.
	 */
	private boolean detached = false;
	/**
	 * True for inline verification or signing (the `b` argument of the prepare methods), and
	 * always true for timestamping outside debug mode.
	 */
	private boolean verifyInline = false;
	/**
	 * Receives the first listener passed to `promptPassword` and is never replaced after that.
	 * `confirm` calls it with a null event.
	 */
	private ActionListener confirmListener = null;
	/**
	 * Set true only when the sign button clears a pending password; outside code reads it through
	 * `isFinished`.
	 */
	private boolean finished = false;

	/**
	 * Delegates to the shared `callbacks`, so batch mode is a property of the controller, not of
	 * this dialog.
	 */
	public boolean isBatchMode() {
		return callbacks.isBatchMode();
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Current operation, written by `prepareSigning`, `prepareVerification` and
	 * `prepareTimestamping`. It starts as SIGNING, so the password rule applies before any prepare
	 * call.
	 */
	private DialogMode mode2 = DialogMode.SIGNING;

	/**
	 * `initComponents` has to run first because every widget field stays null until it does. It
	 * also ends with `pack`, which gives the size that the centering below reads.
	 */
	public SignatureDialog() {
		initComponents();

		this.addWindowListener(new SecondWindowOpenListener(this));
		this.passwordField2.addKeyListener(new EnterKeyListener(this));

		// A modal dialog makes `setVisible(true)` block its caller until the dialog closes.
		this.setModal(true);
		this.setResizable(true);
		// Save starts disabled, the algorithm row is hidden and the status label is hidden until a
		// prepare or password method shows it.
		setSaveEnabled(false);
		this.algorithmPanel.setEnabled(false);
		this.algorithmPanel.setVisible(false);
		this.statusLabel.setVisible(false);

		// Centres the packed dialog on screen. For example, a 1920x1080 screen and a 1000x700
		// dialog give a location of (1920/2-500, 1080/2-350) = (460, 190).
		Dimension size = this.getSize();
		this.setLocation((int) (this.getToolkit().getScreenSize().getWidth() / 2
				- size.getSize().getWidth() / 2), (int) (this.getToolkit()
				.getScreenSize().getHeight()
				/ 2 - size.getSize().getHeight() / 2));

		this.passwordField2.requestFocus();
	}

	// Resizing
	private static int minWidth = 860;
	/**
	 * Minimum dialog size enforced by `componentResized`; the static initializer assigns both
	 * values again after the string table is built.
	 */
	private static int minHeight = 640;

	/**
	 * Keeps the dialog at least minWidth by minHeight after each resize. For example, in normal
	 * mode a 700x500 window first becomes 860x500, then the height check sees 500 < 640 and sets
	 * 860x640.
	 */
	@Override
	void componentResized(ComponentEvent evt) {
		boolean normal = isNotDebugMode();
		int size = this.getWidth();
		int minimum = minWidth;
		if (normal) {
			if (size < minimum) {
				this.setSize(minWidth, this.getHeight());
			}
			size = this.getHeight();
			minimum = minHeight;
		}

		if (size < minimum) {
			this.setSize(this.getWidth(), minHeight);
		}
	}

	/**
	 * Builds the full component tree. The content pane places the logo panel left of `rootPanel`,
	 * and `rootPanel` stacks `formPanel` (radio row over `bodyPanel`), `subjectPanel` and
	 * `tabsContainer`. The order of the `addTab` calls fixes the indices used elsewhere: 0 input,
	 * 1 progress, 2 result, 3 timestamp.
	 */
	private void initComponents() {
		modeGroup = new ButtonGroup();
		contentPanel = new JPanel();
		logoLabel = new JLabel();
		rootPanel = new JPanel();
		formPanel = new JPanel();
		bodyPanel = new JPanel();
		placeholderLabel = new JLabel();
		algorithmPanel = new JPanel();
		signRadio = new JRadioButton();
		verifyRadio = new JRadioButton();
		timestampRadio = new JRadioButton();
		detachedBox = new JCheckBox();
		subjectPanel = new JPanel();
		detailsButton = new JButton();
		subjectField = new JTextField();
		tabsContainer = new JPanel();
		tabs = new JTabbedPane();
		signPanel = new JPanel();
		signButton = new JButton();
		nextButton = new JButton();
		infoPanel = new JPanel();
		infoLabel = new JLabel();
		passwordPanel = new JPanel();
		passwordField2 = new JPasswordField();
		progressPanel = new JPanel();
		progressLabel = new JLabel();
		progressBar = new JProgressBar();
		verifyPanel = new JPanel();
		messageScroll = new JScrollPane();
		messageText = new JLabel();
		cancelButton = new JButton();
		saveButton = new JButton();
		timestampPanel = new JPanel();
		timestampLabel = new JLabel();

		contentPanel.setBackground(new Color(255, 255, 255));

		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The logo is loaded as a class-path resource whose path comes from the string table.
		logoLabel.setIcon(new ImageIcon(SignatureDialog.class.getResource(
				strings2[13])));

		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		contentPanelLayout.setHorizontalGroup(contentPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(logoLabel));
		contentPanelLayout.setVerticalGroup(contentPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						contentPanelLayout.createSequentialGroup().add(
								logoLabel, GroupLayout.DEFAULT_SIZE, 654,
								Short.MAX_VALUE).addContainerGap()));

		// A preferred size of 0x0 lets the group layout size the form panel from the space
		// available rather than from its contents.
		formPanel.setBorder(BorderFactory
				.createTitledBorder(strings2[1]));
		formPanel.setAlignmentX(0.1f);
		formPanel.setAlignmentY(0.1f);
		formPanel.setPreferredSize(new Dimension(0, 0));

		// A 1x1 grid makes the single child fill the body. `setOperationPanel` later replaces the
		// placeholder with the real operation panel.
		bodyPanel.setEnabled(false);
        GridLayout bodyPanelLayout = new GridLayout(1,1);
        bodyPanel.setLayout(bodyPanelLayout);
        placeholderLabel.setText(strings2[3]);
        bodyPanel.add(placeholderLabel);

		algorithmPanel.setAlignmentX(0.1f);
		algorithmPanel.setAlignmentY(0.1f);
		algorithmPanel.setOpaque(false);

		// The button group makes the three mode radios mutually exclusive, with signing selected
		// at start. Each radio reports through `selectMode` with codes 1, 2 and 0.
		modeGroup.add(signRadio);
		signRadio.setSelected(true);
		signRadio
				.setText(strings2[11]);
		signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		signRadio.setMargin(new Insets(0, 0, 0, 0));
		signRadio.addActionListener(new MainFrameActionListenerC(this));

		modeGroup.add(verifyRadio);
		verifyRadio
				.setText(strings2[9]);
		verifyRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		verifyRadio.setMargin(new Insets(0, 0, 0, 0));
		verifyRadio.addActionListener(new MainFrameActionListenerD(this));

		modeGroup.add(timestampRadio);
		timestampRadio
				.setText(strings2[17]);
		timestampRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		timestampRadio.setMargin(new Insets(0, 0, 0, 0));
		timestampRadio.addActionListener(new MainFrameActionListenerE(this));

		// Read only through `isDetachedSelected`; nothing in this class changes it.
		detachedBox
				.setText(strings2[41]);
		detachedBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		detachedBox.setMargin(new Insets(0, 0, 0, 0));

		GroupLayout algorithmPanelLayout = new GroupLayout(algorithmPanel);
		algorithmPanel.setLayout(algorithmPanelLayout);
		algorithmPanelLayout.setHorizontalGroup(algorithmPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						algorithmPanelLayout.createSequentialGroup()
								.addContainerGap().add(signRadio)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(verifyRadio)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(timestampRadio)
								.addPreferredGap(LayoutStyle.RELATED,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.add(detachedBox, GroupLayout.PREFERRED_SIZE,
										242, GroupLayout.PREFERRED_SIZE)));
		algorithmPanelLayout.setVerticalGroup(algorithmPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						algorithmPanelLayout.createSequentialGroup()
								.addContainerGap(GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE).add(
										algorithmPanelLayout.createParallelGroup(
                                                GroupLayout.BASELINE).add(
												signRadio).add(verifyRadio)
												.add(timestampRadio).add(
												detachedBox))));

		GroupLayout formPanelLayout = new GroupLayout(formPanel);
		formPanel.setLayout(formPanelLayout);
		formPanelLayout.setHorizontalGroup(formPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						formPanelLayout
								.createSequentialGroup()
								.add(10, 10, 10)
								.add(algorithmPanel, GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)).add(bodyPanel,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE));
		formPanelLayout.setVerticalGroup(formPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						formPanelLayout
								.createSequentialGroup()
								.add(algorithmPanel, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED).add(bodyPanel, GroupLayout.DEFAULT_SIZE,
                                373, Short.MAX_VALUE)));

		subjectPanel.setBorder(BorderFactory
				.createTitledBorder(strings2[25]));
		subjectPanel.setAlignmentX(0.1f);
		subjectPanel.setAlignmentY(0.1f);

		detailsButton
				.setText(strings2[46]);
		detailsButton.addActionListener(new MainFrameActionListenerF(this));

		// A read-only, borderless, transparent field shows the signer subject like a label but can
		// still scroll long text. That is why callers reset the caret to 0 after setting it, so
		// the start stays visible.
		subjectField.setEditable(false);
		subjectField
				.setText(strings2[15]);
		subjectField.setBorder(null);
		subjectField.setOpaque(false);
		subjectField.addActionListener(new MainFrameActionListenerG(this));

		GroupLayout subjectPanelLayout = new GroupLayout(subjectPanel);
		subjectPanel.setLayout(subjectPanelLayout);
		subjectPanelLayout.setHorizontalGroup(subjectPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
						subjectPanelLayout.createSequentialGroup()
								.addContainerGap().add(subjectField)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(detailsButton).addContainerGap()));
		subjectPanelLayout.setVerticalGroup(subjectPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						subjectPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(detailsButton)
								.add(subjectField, GroupLayout.PREFERRED_SIZE,
										23, GroupLayout.PREFERRED_SIZE)));

		tabsContainer.setBorder(BorderFactory
				.createTitledBorder(strings2[16]));

		// Tab titles are empty and the pane is disabled, so the user can't switch tabs. Only
		// `showInputTab`, `showProgressTab`, `showResultTab` and `confirm` change the selection.
		tabs.setTabPlacement(SwingConstants.LEFT);
		tabs.setEnabled(false);

		// Sign and next start disabled; controller calls to `setSignEnabled` and `setNextEnabled`
		// turn them on.
		signButton.setText(strings2[4]);
		signButton.setEnabled(false);
		signButton.addActionListener(new MainFrameActionListenerH(this));

		nextButton.setText(strings2[38]);
		nextButton.setEnabled(false);
		nextButton.addActionListener(new MainFrameActionListenerI(this));

		infoPanel.setBackground(new Color(255, 255, 255));
		infoPanel.setBorder(BorderFactory.createTitledBorder(""));

		infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		infoLabel
				.setText(strings2[31]);

		GroupLayout infoPanelLayout = new GroupLayout(infoPanel);
		infoPanel.setLayout(infoPanelLayout);
		infoPanelLayout.setHorizontalGroup(infoPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(infoLabel,
						GroupLayout.DEFAULT_SIZE, 849, Short.MAX_VALUE));
		infoPanelLayout.setVerticalGroup(infoPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						infoPanelLayout.createSequentialGroup().add(infoLabel,
								GroupLayout.PREFERRED_SIZE, 113,
								GroupLayout.PREFERRED_SIZE).add(0, 0,
								Short.MAX_VALUE)));

		// The status label shares the password row. Its text and colour are rewritten by
		// `showStatus` and `showPasswordPrompt`, and `setPasswordVisible` toggles it together with
		// the field.
		statusLabel = new JLabel();
		statusLabel.setFont(new Font(strings2[0], Font.BOLD, 11));
		statusLabel.setForeground(Color.red);
		statusLabel.setText(strings2[24]);
		// This row uses the JDK `GroupLayout` instead of the `org.jdesktop` one used elsewhere.
		// Each container owns its own layout, so mixing the two is fine as long as the constraints
		// match the layout's API.
		javax.swing.GroupLayout passwordPanelLayout = new javax.swing.GroupLayout(passwordPanel);
		passwordPanelLayout.setHorizontalGroup(passwordPanelLayout
				.createParallelGroup(Alignment.LEADING).addGroup(
						passwordPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(statusLabel)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(passwordField2,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										104, Short.MAX_VALUE)
								.addContainerGap()));
		passwordPanelLayout.setVerticalGroup(passwordPanelLayout
				.createParallelGroup(Alignment.TRAILING).addGroup(
						Alignment.LEADING,
						passwordPanelLayout
								.createParallelGroup(Alignment.BASELINE)
								.addComponent(passwordField2,
										javax.swing.GroupLayout.DEFAULT_SIZE, 23,
										Short.MAX_VALUE).addComponent(
										statusLabel)));
		passwordPanel.setLayout(passwordPanelLayout);

		// Import and the page counter are laid out always, but `updateControls` shows them only in
		// batch mode. The 50-pixel left border spaces the counter from the sign button.
		importButton = new JButton(strings2[14]);
		importButton.addActionListener(new FirstFrameActionListener(this));
		counterLabel = new JLabel();
		counterLabel.setBorder(new EmptyBorder(0, 50, 0, 0));
		counterLabel.setText(strings2[36]);
		// Input tab: the info panel stretches across the top, and a bottom row holds sign,
		// counter, a stretchable gap, the password row, import and next.
		javax.swing.GroupLayout signPanelLayout = new javax.swing.GroupLayout(signPanel);
		signPanelLayout.setHorizontalGroup(signPanelLayout
                .createParallelGroup(Alignment.TRAILING).addGroup(
                        signPanelLayout
                                .createSequentialGroup()
                                .addGroup(signPanelLayout.createParallelGroup(Alignment.TRAILING)
                                        .addComponent(
                                                infoPanel,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                1038, Short.MAX_VALUE)
                                    .addGroup(signPanelLayout.
                                        createSequentialGroup()
                                        .addGap(6)
                                        .addComponent(signButton)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(counterLabel)
                                        .addPreferredGap(ComponentPlacement.RELATED, 514, Short.MAX_VALUE)
                                        .addComponent(passwordPanel,javax.swing.GroupLayout.PREFERRED_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(importButton)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(nextButton)
                                    )
								).addContainerGap()));
		signPanelLayout
				.setVerticalGroup(signPanelLayout
						.createParallelGroup(Alignment.TRAILING)
						.addGroup(signPanelLayout
                                .createSequentialGroup()
                                     .addGroup(signPanelLayout.createParallelGroup(Alignment.TRAILING)
                                        .addGroup(signPanelLayout
                                            .createSequentialGroup()
                                            .addContainerGap(106, Short.MAX_VALUE)
                                            .addGroup(signPanelLayout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(nextButton)
                                                .addComponent(importButton)
                                            )
                                        )
                                        .addGroup(signPanelLayout
                                            .createSequentialGroup()
                                                .addComponent(infoPanel,
                                                    javax.swing.GroupLayout.PREFERRED_SIZE,
                                                    92, Short.MAX_VALUE)
                                                .addGap(14)
                                                .addGroup(signPanelLayout.createParallelGroup(Alignment.LEADING)
                                                    .addComponent(passwordPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, Short.MAX_VALUE)
                                                    .addGroup(signPanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(signButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(counterLabel))
                                                )
                                        )
                                ).addContainerGap()));
		signPanel.setLayout(signPanelLayout);


        // Index 0, the input tab selected by `showInputTab`.
        tabs.addTab("", signPanel);

		progressLabel.setForeground(new Color(0, 0, 102));
		progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
		progressLabel.setVerticalAlignment(SwingConstants.TOP);
		// The bar is indeterminate because only text progress is reported, through
		// `setProgressText`.
		progressBar.setIndeterminate(true);

		GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
		progressPanel.setLayout(progressPanelLayout);
		progressPanelLayout.setHorizontalGroup(progressPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						GroupLayout.TRAILING,
						progressPanelLayout.createSequentialGroup()
								.addContainerGap().add(
										progressPanelLayout.createParallelGroup(
												GroupLayout.TRAILING).add(
												GroupLayout.LEADING,
												progressLabel,
												GroupLayout.DEFAULT_SIZE, 843,
												Short.MAX_VALUE).add(
												GroupLayout.LEADING,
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
								.add(progressLabel, GroupLayout.DEFAULT_SIZE,
										98, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(progressBar, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap()));

        // Index 1, the progress tab; `confirm` and `showProgressTab` select it.
        tabs.addTab("", progressPanel);

		messageText.setBackground(new Color(255, 255, 255));
		messageText.setHorizontalAlignment(SwingConstants.LEFT);
		messageText
				.setText(strings2[32]);
		messageText.setOpaque(true);
		// The result text sits in a scroll pane so long verification messages can scroll.
		messageScroll.setViewportView(messageText);
		cancelButton.setText(strings2[29]);
		// Cancel has a fixed 81x23 size, and its handler in this class is empty.
		cancelButton.setMaximumSize(new Dimension(81, 23));
		cancelButton.setMinimumSize(new Dimension(81, 23));
		cancelButton.setPreferredSize(new Dimension(81, 23));
		cancelButton.addActionListener(new FrameSecondActionListener(this));

		saveButton
				.setText(strings2[47]);
		saveButton.addActionListener(new SecondFrameActionListener(this));

		GroupLayout verifyPanelLayout = new GroupLayout(verifyPanel);
		verifyPanel.setLayout(verifyPanelLayout);
		verifyPanelLayout.setHorizontalGroup(verifyPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(verifyPanelLayout
						.createSequentialGroup()
						.add(verifyPanelLayout
								.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, messageScroll,
										GroupLayout.DEFAULT_SIZE, 853,
										Short.MAX_VALUE)
								.add(verifyPanelLayout.createSequentialGroup()
												.add(saveButton).add(22, 22, 22)
												.add(cancelButton,
														GroupLayout.PREFERRED_SIZE,
														75,
														GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));
		verifyPanelLayout.setVerticalGroup(verifyPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						GroupLayout.TRAILING,
						verifyPanelLayout
								.createSequentialGroup().addContainerGap()
								.add(messageScroll, GroupLayout.DEFAULT_SIZE,
										89, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(verifyPanelLayout
										.createParallelGroup(GroupLayout.BASELINE)
										.add(saveButton)
                                        .add(cancelButton,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap()));

        // Index 2, the result tab selected by `showResultTab`.
        tabs.addTab("", verifyPanel);

		timestampLabel.setBackground(new Color(255, 255, 255));
		timestampLabel.setHorizontalAlignment(SwingConstants.LEFT);
		timestampLabel
				.setText(strings2[21]);

		GroupLayout timestampPanelLayout = new GroupLayout(timestampPanel);
		timestampPanel.setLayout(timestampPanelLayout);
		timestampPanelLayout.setHorizontalGroup(timestampPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(timestampLabel,
						GroupLayout.DEFAULT_SIZE, 863, Short.MAX_VALUE));
		timestampPanelLayout.setVerticalGroup(timestampPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(timestampLabel,
						GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE));

        // Index 3, the timestamp tab; no method in this class selects it.
        tabs.addTab("", timestampPanel);

        GroupLayout tabsContainerLayout2 = new GroupLayout(tabsContainer);
        tabsContainer.setLayout(tabsContainerLayout2);
		tabsContainerLayout2.setHorizontalGroup(tabsContainerLayout2
				.createParallelGroup(GroupLayout.LEADING).add(
						tabs));
        tabsContainerLayout2.setVerticalGroup(tabsContainerLayout2
				.createParallelGroup(GroupLayout.LEADING).add(
						tabs));

		GroupLayout rootPanelLayout = new GroupLayout(rootPanel);
		rootPanel.setLayout(rootPanelLayout);
		rootPanelLayout.setHorizontalGroup(rootPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						rootPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(rootPanelLayout
										.createParallelGroup(GroupLayout.LEADING)
										.add(rootPanelLayout
												.createSequentialGroup()
												.add(tabsContainer,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
												.addContainerGap())
										.add(GroupLayout.TRAILING,
												rootPanelLayout
                                                        .createSequentialGroup()
                                                        .add(rootPanelLayout
                                                                .createParallelGroup(GroupLayout.TRAILING)
                                                                .add(GroupLayout.LEADING, subjectPanel,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
                                                                .add(formPanel,
														GroupLayout.DEFAULT_SIZE,
														898, Short.MAX_VALUE)).add(8,8,8)))));
		rootPanelLayout.setVerticalGroup(rootPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
						GroupLayout.TRAILING,
						rootPanelLayout
								.createSequentialGroup().addContainerGap()
								.add(formPanel, GroupLayout.DEFAULT_SIZE, 428,
										Short.MAX_VALUE)
						        .addPreferredGap(LayoutStyle.RELATED)
                                .add(subjectPanel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
								.add(tabsContainer,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(
				layout.createSequentialGroup().add(contentPanel,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE).addPreferredGap(
						LayoutStyle.RELATED).add(rootPanel,
						GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(rootPanel, GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE).add(contentPanel, GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		// Packing here sets the preferred size that the constructor then centres.
		this.pack();
	}

	/**
	 * In normal mode, if a signing certificate exists or the dialog isn't read-only, a
	 * `PanelController` for both certificates is shown later on the event queue and the method
	 * stops. Otherwise `callbacks.showDetails()` runs, and `signingCert` is checked again. A
	 * certificate present now updates the subject, restyles the button and enables next; still
	 * none marks the button bold red. Debug mode skips all of this and only disables next.
	 */
	private void detailsButtonActionPerformed(ActionEvent evt) {
		if (isNotDebugMode()) {
			if ((signingCert != null) || !readOnly) {
				PanelController panel = new PanelController(this,
						signingCert, encryptionCert);
				EventQueue.invokeLater(new ShowWindowTask(this, panel));
				return;
			}
			callbacks.showDetails();

			if (signingCert != null) {
				this.subjectField
						.setText(strings2[10] + signingCert.getExtendedSubject());
				this.subjectField.setCaretPosition(0);
				this.detailsButton.setFont(new Font(strings2[7], Font.PLAIN, 11));
				this.detailsButton.setForeground(Color.BLACK);
				this.detailsButton
						.setText(strings2[45]);
				setNextEnabled(true);

				this.refreshOperationPanel();
				return;
			}

			this.detailsButton.setFont(new Font(strings2[0], Font.BOLD,
                11));
			this.detailsButton.setForeground(Color.RED);
			this.detailsButton
					.setText(strings2[22]);
		}

		setNextEnabled(false);
		this.refreshOperationPanel();
	}

	/**
	 * In normal mode a password is demanded for signing, for inline detached verification and for
	 * detached timestamping; `&&` binds before `||` in the condition. An empty password shows the
	 * red status and stops, except in batch mode with `isPasswordRequired()` false. After that, a
	 * pending password is confirmed; otherwise the controller advances, in batch or single form.
	 */
	private void nextButtonActionPerformed(ActionEvent evt) {
		if (isDebugMode()) {
			if (this.getPassword().length == 0) {
				this.callbacks.next();
			}
			this.confirm();
			return;
		}
		if (this.mode2 == DialogMode.SIGNING
				|| this.mode2 == DialogMode.VERIFYING && this.verifyInline && this.detached
				|| this.mode2 == DialogMode.TIMESTAMPING && this.detached) {
			if (this.getPassword().length == 0) {
				if (!this.callbacks.isBatchMode()) {
					this.showStatus(true);
					return;
				}
				if (this.callbacks.isBatchMode()
						&& this.callbacks.isPasswordRequired()) {
					this.showStatus(true);
					return;
				}
			}
		}
		if (!this.passwordPending) {
			if (this.callbacks.isBatchMode()) {
				this.callbacks.nextBatch();
			} else {
				this.callbacks.next();
			}
			return;
		}
		this.confirm();
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {}

	/**
	 * Outside debug mode, batch mode imports a batch and every other case imports single files.
	 */
	private void importButtonActionPerformed(ActionEvent evt) {
		if (!isDebugMode() && this.callbacks.isBatchMode()) {
			this.callbacks.importBatch();
		} else {
			this.callbacks.importFiles();
		}
	}

	/**
	 * Outside debug mode a batch press hands off to `signBatch` and the method ends. Otherwise a
	 * pending password (normal mode) or batch mode (debug mode) is first cleared and marked
	 * finished, then `callbacks.sign()` runs.
	 */
	private void signButtonActionPerformed(ActionEvent evt) {
		boolean debug = isDebugMode();
		boolean reset = this.callbacks.isBatchMode();
		if (!debug) {
			if (reset) {
				this.callbacks.signBatch();
				return;
			}
			reset = this.passwordPending;
		}
		if (reset) {
			this.passwordPending = false;
			this.setFinished(true);
		}
		this.callbacks.sign();
	}

	/**
	 * Mode codes passed to `selectMode` match `getSelectedMode` in normal mode: 0 timestamp, 1
	 * sign, 2 verify.
	 */
	private void timestampRadioActionPerformed(ActionEvent evt) {
		callbacks.selectMode(fileBaseName, fileExtension, 0);
	}

	private void verifyRadioActionPerformed(ActionEvent evt) {
		callbacks.selectMode(fileBaseName, fileExtension, 2);
	}

	private void signRadioActionPerformed(ActionEvent evt) {
		callbacks.selectMode(fileBaseName, fileExtension, 1);
	}

	private void subjectFieldActionPerformed(ActionEvent evt) {}

	/**
	 * launch window
	 */
	public static void main(String args[]) {
		// Opens the window on the event dispatch thread, where Swing components must be created.
		EventQueue.invokeLater(new OpenMainWindowTask());
	}

	/**
	 * In normal mode a read-only dialog with no signing certificate keeps next disabled whatever
	 * is requested. Debug mode applies the request directly.
	 */
	@Override
	public void setNextEnabled(boolean b) {
		if (isNotDebugMode()) {
			if (!readOnly || signingCert != null) {
				nextButton.setEnabled(b);
			} else {
				nextButton.setEnabled(false);
			}
		} else
			nextButton.setEnabled(b);
	}

	@Override
	public void setSignEnabled(boolean b) {
		signButton.setEnabled(b);
	}

	@Override
	public void setImportEnabled(boolean b) {
		importButton.setEnabled(b);
	}

	@Override
	public void setSaveEnabled(boolean b) {
		saveButton.setEnabled(b);
	}

	@Override
	public void setMessageText(String s) {
		messageText.setText(s);
	}

	public void setProgressText(String s) {
		progressLabel.setText(s);
	}

	@Override
	public void setInfoText(String s, int centerIndex) {
		// `centerIndex` is passed straight in as a `SwingConstants` horizontal alignment; `clear`
		// uses CENTER.
		infoLabel.setHorizontalAlignment(centerIndex);
		infoLabel.setVerticalAlignment(SwingConstants.TOP);
		infoLabel.setText(s);
	}

	@Override
	public void setCancelText(String s) {
		cancelButton.setText(s);
	}

	@Override
	public void setNextText(String s) {
		nextButton.setText(s);
	}

	@Override
	public boolean isDetachedSelected() {
		return detachedBox.isSelected();
	}

	/**
	 * This dialog has no file tree, so tree selection is always off and the tree overrides below
	 * are empty.
	 */
	@Override
	public boolean isTreeSelectionEnabled() {
		return false;
	}

	/**
	 * Empties the body first. In normal mode a null panel leaves the body empty with no repaint;
	 * otherwise the panel goes inside the body and the body is refreshed.
	 */
	@Override
	public void setOperationPanel(JPanel keyPanel) {
		bodyPanel.removeAll();
		JPanel target = keyPanel;
		if (isNotDebugMode()) {
			if (keyPanel == null) {
				return;
			}
			bodyPanel.add(keyPanel);
			target = bodyPanel;
		}
		target.updateUI();
	}

	@Override
	public void refreshOperationPanel() {
		this.bodyPanel.updateUI();
	}

	/**
	 * Installs the custom tab UI again on each call and always hides save. In normal mode the
	 * details button is enabled red for a read-only dialog lacking a signing certificate, with
	 * next disabled. It stays enabled when either certificate exists and is disabled when the
	 * dialog isn't read-only. Batch mode changes the sign label and shows import and the counter.
	 */
	@Override
	public void updateControls() {
		// Forcing UI
		this.tabs.setUI(new ExtBasicTabbedPaneUI());

		boolean normal = isNotDebugMode();
		saveButton.setVisible(false);
		if (normal) {
			if (this.readOnly == true && signingCert == null) {
				this.detailsButton.setFont(new Font(strings2[0],
                    Font.BOLD, 11));
				this.detailsButton.setForeground(Color.RED);
				this.detailsButton
						.setText(strings2[23]);
				this.detailsButton.setEnabled(true);
				setNextEnabled(false);
			} else if (this.readOnly == true
					&& (signingCert != null || encryptionCert != null)) {
				this.detailsButton.setEnabled(true);
			} else {
				this.detailsButton.setEnabled(false);
			}

			if (this.callbacks.isBatchMode()) {
				this.signButton
						.setText(strings2[6]);
			}
			this.importButton.setVisible(callbacks.isBatchMode());
		} else {
			if (this.readOnly == true) {
				this.detailsButton.setEnabled(true);
			}
			this.detailsButton.setEnabled(false);
		}
		this.counterLabel.setVisible(callbacks.isBatchMode());
	}

	@Override
	public void showResultTab() {
		this.tabs.setSelectedIndex(2);
	}

	/**
	 * Selects the input tab and clears the password, except in normal batch mode, where the typed
	 * password is kept for the next file.
	 */
	@Override
	public void showInputTab() {
		boolean debug = isDebugMode();
		this.tabs.setSelectedIndex(0);
		if (debug || !this.callbacks.isBatchMode()) {
			passwordField2.setText("");
		}
	}

	@Override
	public void showProgressTab() {
		this.tabs.setSelectedIndex(1);
	}

	@Override
	public void updateTree(TreePath fp, Object file) {}

	@Override
	public void setTreeNodes(TreeNode[] files) {}

	@Override
	public void refreshTree() {}

	/**
	 * In normal mode verify gives 2, sign gives 1 and anything else (timestamp) gives 0; for
	 * example, with sign selected the verify test yields 0 and the method returns 1. Debug mode
	 * only tells verify (1) from the rest (0).
	 */
	@Override
	public int getSelectedMode() {
		boolean debug = isDebugMode();
		int selected = verifyRadio.isSelected() ? 1 : 0;
		if (debug) {
			return selected;
		}
		if (selected != 0) {
			return 2;
		}
		return signRadio.isSelected() ? 1 : 0;
	}

	/**
	 * The normal-mode branch inverts `getSelectedMode`: 2 selects verify, 1 selects sign and any
	 * other value selects timestamp.
	 */
	@Override
	public void setSelectedMode(int mode) {
		if (isNotDebugMode()) {
			if (mode == 2)
				verifyRadio.setSelected(true);
			else if (mode == 1)
				signRadio.setSelected(true);
			else
				timestampRadio.setSelected(true);
		} else {
			if (mode == 2)
				signRadio.setSelected(true);
			timestampRadio.setSelected(true);
		}
	}

	@Override
	public void setSignModeEnabled(boolean b) {
		signRadio.setEnabled(b);
	}

	/**
	 * Disables next and sign and blanks the info and subject texts. Tabs, password and mode are
	 * left as they are.
	 */
	@Override
	public void clear() {
		setNextEnabled(false);
		setSignEnabled(false);
		setInfoText("", SwingConstants.CENTER);
		subjectField.setText("");
	}

	@Override
	public void setNote(String note) {}

	@Override
	public void updateView() {}

	@Override
	public void updateState() {}

	@Override
	public void updateStatus() {}

	/**
	 * Marks verification as the current mode and builds a VERIFY operation panel into
	 * `dialogHelper`. Debug mode only ties password visibility to `detached` and leaves the
	 * `detached` field unchanged. In normal mode, inline detached verification shows the signer
	 * and asks for the password; every other combination hides the password row.
	 */
	@Override
	public void prepareVerification(boolean b, boolean detached, String note,
			boolean showFormats, boolean showFiles, String detailsTip) {
		this.mode2 = DialogMode.VERIFYING;
		boolean debug = isDebugMode();
		this.verifyInline = b;
		
		dialogHelper = new OperationPanel(OperationType.VERIFY,b,showFormats,showFiles);
		setNote(note);

		if (debug) {
			setPasswordVisible(detached);
			return;
		}
		this.detached = detached;
		if (b && detached) {
			if (signingCert != null) {
				subjectField
						.setText(strings2[30] + signingCert.getExtendedSubject());
				subjectField.setCaretPosition(0);
			}
			showStatus(false);
			return;
		} 
		setPasswordVisible(false);
	}

	/**
	 * Signing always shows the neutral password prompt through `showStatus(false)`, so a password
	 * is always asked for, matching the check in `nextButtonActionPerformed`.
	 */
	@Override
	public void prepareSigning(boolean b, boolean detached,
			String note, String s) {
		boolean normal = isNotDebugMode();
		this.mode2 = DialogMode.SIGNING;
		this.verifyInline = b;
		this.detached = detached;
		dialogHelper = new OperationPanel(OperationType.SIGN,b, false, false);

		if (normal) {
			if (signingCert != null) {
				subjectField
						.setText(strings2[30] + signingCert.getExtendedSubject());
				subjectField.setCaretPosition(0);
			}
			setNote(note);
		}

		showStatus(false);
	}

	/**
	 * Here `b` becomes the detached flag. Outside debug mode the password row appears only when
	 * detached; debug mode always shows it.
	 */
	@Override
	public void prepareTimestamping(boolean b, String note, String s) {
		this.mode2 = DialogMode.TIMESTAMPING;
		boolean debug = isDebugMode();
		dialogHelper = new OperationPanel(OperationPanel.TIMESTAMP);

		this.detached = b;
		if (!debug) {
			this.verifyInline = true;
			if (b) {
				showStatus(false);
			} else {
				this.setPasswordVisible(false);
			}
		} else {
			this.setPasswordVisible(true);
		}
		setNote(note);
	}

	/**
	 * `mapKeyUsage` returns -1 for categories this dialog ignores; any other category clears the
	 * progress text outside debug mode.
	 */
	@Override
	public void resetProgress(int category) {
		boolean debug = isDebugMode();
		category = mapKeyUsage(category);
		if (!debug && category != -1) {
			setProgressText("");
		}
	}

	/**
	 * Builds one progress line: a common prefix, a category-specific part, then a common suffix.
	 * With a signature set, the part depends on the `OperationPanel` index (hash, verify, key,
	 * extra, decrypt) and the result text is cleared. Otherwise `filePath` decides, with a
	 * separate entry when it is empty. Debug mode shows just `filePath`.
	 */
	@Override
	public void showProgress(int category) {
		boolean normal = isNotDebugMode();
		category = mapKeyUsage(category);
		if (category == -1) {
			return;
		}

		String str = strings2[27];
		if (!normal) {
			setProgressText(filePath);
			return;
		}

		if (signature != null) {
			if (category == OperationPanel.hashIndex) {
				str += strings2[40] + signature.getCertificateSubject();
			} else if (category == OperationPanel.verifySignIndex) {
				if (signature.getSignatureBuffer() != null) {
					str += strings2[18];
				} else {
					String path = signature.getSignatureFile().getPath();
					if (path.startsWith("")) {
						path = path.substring(1, path.length());
					}
					str += strings2[19] + path;
				}
			} else if (category == OperationPanel.keyIndex) {
				if (signature.getSignatureBuffer() != null) {
					str += strings2[12];
				} else {
					String path = signature.getSignatureFile().getPath();
					if (path.startsWith("")) {
						path = path.substring(1, path.length());
					}
					str += strings2[34] + path;
				}
			} else if (category == OperationPanel.extraIndex) {
				// The timestamp part is added only when the signature carries a timestamp, and its
				// time is formatted by `DateUtils`.
				TimeStampWrapper s = signature.getSignatureTimeStamp();
				if (s != null) {
					str += strings2[37] + DateUtils.format(s.getTimeStampTime());
				}
			} else if (category == OperationPanel.decryptIndex) {
				str += strings2[33] + signature.getSignatureFile();
			}
			setMessageText("");
		} else if (filePath != null) {
			// An empty `filePath` selects a text with no path appended; a non-empty one is
			// appended after its label.
			if (category == OperationPanel.signIndex) {
				if (filePath.length() == 0) {
					str += strings2[44];
				} else {
					str += strings2[35] + filePath;
				}
			} else if (category == OperationPanel.keyIndex) {
				if (filePath.length() == 0) {
					str += strings2[42];
				} else {
					str += strings2[5] + filePath;
				}
			} else if (category == OperationPanel.decryptIndex) {
				str += strings2[39];
				// The file name is optional here; without it only the label is shown.
				if (fileName != null) {
					str += fileName;
				}
			}
		}

		setProgressText(str + strings2[2]);
	}

	/**
	 * Always stores the signature, which `showProgress` then prefers over `filePath`. In normal
	 * mode a non-null signature puts its certificate subject in the subject field, and the caret
	 * is reset either way.
	 */
	@Override
	public void setSignature(SignatureWrapper signature) {
		boolean normal = isNotDebugMode();
		this.signature = signature;
		if (normal) {
			if (signature != null) {
				subjectField.setText(strings2[26]
						+ signature.getCertificateSubject());
			}
			subjectField.setCaretPosition(0);
		}
	}

	@Override
	public void setInputEnabled(boolean b) {}

	/**
	 * `warning` only toggles the status label. The pending flag is always set, so the next press
	 * confirms instead of advancing.
	 */
	public synchronized void markPasswordPending(boolean warning) {
		statusLabel.setVisible(warning);
		passwordPending = true;
	}

	/**
	 * Outside debug mode the password is capped at 128 characters; for example, 200 typed
	 * characters return only the first 128. Shorter input comes straight from the field. Debug
	 * mode returns the full text.
	 */
	public synchronized char[] getPassword() {
		boolean debug = isDebugMode();
		String s = new String(passwordField2.getPassword());
		if (!debug) {
			if (s.length() <= 128) {
				return passwordField2.getPassword();
			}
			s = s.substring(0, 128);
		}
		return s.toCharArray();
	}

	/**
	 * Outside debug mode the first listener is kept, the prompt text is shown, the input tab is
	 * selected (clearing the field unless normal batch mode) and next is enabled. Focus always
	 * goes to the field.
	 */
	public synchronized void promptPassword(ActionListener listener) {
		if (!isDebugMode()) {
			if (confirmListener == null) {
				confirmListener = listener;
			}

			showPasswordPrompt();
			showInputTab();
			setNextEnabled(true);
		}

		passwordField2.requestFocus();
	}

	/**
	 * Requires a stored confirm listener, which `promptPassword` sets in normal mode. It clears
	 * the pending flag before calling the listener, then switches to the progress tab.
	 */
	public synchronized void confirm(){
		passwordPending = false;
		confirmListener.actionPerformed(null);
		tabs.setSelectedIndex(1);
	}
	
	private synchronized void showPasswordPrompt() {
		statusLabel.setVisible(true);
		passwordField2.setVisible(true);
		statusLabel.setFont(new Font(strings2[0], Font.BOLD, 11));
		statusLabel.setForeground(Color.RED);
		statusLabel.setText(strings2[8]);
		statusLabel.setVisible(true);
	}

	/**
	 * `true` shows the bold red error text and `false` the plain black prompt; either way the
	 * password row becomes visible and takes focus. Debug mode skips styling and shows the prompt
	 * text.
	 */
	private synchronized void showStatus(boolean passwordIncorrect) {
		if (isNotDebugMode()) {
			if (passwordIncorrect) {
				statusLabel.setFont(new Font(strings2[0], Font.BOLD, 11));
				statusLabel.setForeground(Color.RED);
				statusLabel.setText(strings2[28]);
				setPasswordVisible(true);
				passwordField2.requestFocus();
				return;
			}
			statusLabel.setFont(new Font(strings2[0], Font.PLAIN, 11));
			statusLabel.setForeground(Color.BLACK);
		}
        statusLabel.setText(strings2[20]);
		setPasswordVisible(true);
		passwordField2.requestFocus();
	}

	/**
	 * The status label and password field are shown and hidden together.
	 */
	public synchronized void setPasswordVisible(boolean arg){
		statusLabel.setVisible(arg);
		passwordField2.setVisible(arg);
	}

	@Override
	public void setFileList(String note, List<String> files,
			String detailsTip) {}

	@Override
	public void updateFileList(String note, List<String> files,
			String detailsTip) {}

    /**
     * Formats the counter from the page number, the sum `boundsLeft + boundsTop` and the page
     * count, in that argument order.
     */
    public void setCounter(int pageNum, int numOfPages){
        String s =
                String.format(strings2[43],pageNum,boundsLeft+boundsTop,numOfPages);
        counterLabel.setText(s);
    }

	@Override
	public void setExtendedMode(boolean b) {}

    /**
     * Holds 48 UI strings, read by index everywhere in this class; it is filled once in the static
     * initializer.
     */
    private static final String[] strings2;

    // Decodes the dialog's string table
    static {
        // Splits the data into chunks whose lengths come from a character just before each chunk,
        // except the first, which uses the starting value. Each decoded chunk goes into the next
        // array slot, and there are two passes, each with its own key and first chunk length.
        String[] decoded = new String[48];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = 6;
        int offset = -1;
        int key = 28;
        boolean firstPart = true;

        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles with the position modulo 7, and positions 5 and 6 share 48. Each
                // character is XORed with `key ^ mask`; with key 28, position 0 uses 28^11 = 23
                // and position 2 uses 28^82 = 78.
                switch (pos % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            // Strings are interned, so equal entries share one instance.
            decoded[count++] = new String(chars).intern();

            offset += chunkLength;
            // While data remains, the character after the chunk gives the next length. When the
            // data runs out, the first pass resets for the second with a new key, and the second
            // pass ends the loop.
            if (offset < length) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (!firstPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = 11;
            offset = -1;
            key = 52;
            firstPart = false;
        }

        strings2 = decoded;
        // The minimum sizes are assigned again after the table is built.
        minWidth = 860;
        minHeight = 640;
    }
}

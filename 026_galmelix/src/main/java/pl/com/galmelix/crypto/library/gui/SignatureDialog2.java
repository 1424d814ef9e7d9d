/*
 * Builds and drives a modal Swing dialog for signing and verifying, overriding the view callbacks
 * declared by AbstractKeyCertDialog. The constructor builds the component tree, swaps the initial
 * texts for MessageManager lookups, then sizes and centres the window. User actions reach the
 * private on* handlers through listener objects and the static dispatch methods; the handlers
 * delegate to dialogController and then refresh the signer and recipient panels. A four-page tab
 * pane whose tabs the user cannot click is switched by clearSelection, onFinish and closeWindow,
 * while the setBusy2 overloads fill the header labels and shorten the file name to fit. All UI
 * strings and resource names come from messageKeys, which the static initializer fills before any
 * instance exists.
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.images.IconLoader;
import pl.com.galmelix.crypto.library.gui.request.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.request.OptionsPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.CertificateHtml;
import pl.com.galmelix.settings.defaults.OptionDefaults;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SignatureDialog2 extends AbstractKeyCertDialog {

	/**
	 * The order matters: buildComponents must create every field before updateTexts reads them,
	 * and pack() inside it sets a preferred size that the sizing below then replaces.
	 */
	public SignatureDialog2(Dimension d) {
		buildComponents();
		updateTexts();
		// A hand cursor marks the two icon labels as clickable, since their mouse listeners open
		// the certificate views.
		signerIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		recipientIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		JRootPane rp = getRootPane();
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes F1 act whichever child of the dialog has focus,
		// not only the root pane.
		InputMap inputMap = rp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 ), messageKeys[18]);
		rp.getActionMap().put(messageKeys[28],new HelpKeyAction(this));		
		setModal(true);
		setResizable(true);
		// A caller-supplied size is used only if it meets both minimums, for example 1024x768
		// against 800x550; otherwise the size is taken from the screen.
		if (d != null && d.getWidth() >= minWidth && d.getHeight() >= minHeight) {
			setSize(d);
		} else {
			// fall back to the screen size, kept within the allowed bounds
			int width = (int)getToolkit().getScreenSize().getWidth();
			// 50 pixels are held back from the screen height. A 1366x768 screen gives 1366x718,
			// which is at least 800x550 and no wider than 1400, so that size is used as is.
			int height = (int)getToolkit().getScreenSize().getHeight() - 50;
			if (width < minWidth || height < minHeight) {
				setSize(minWidth, minHeight);
			} else if (width <= maxWidth) {
				setSize(width, height);
			} else if (height > maxHeight) {
				setSize(maxWidth, maxHeight);
			} else {
				// Width above 1400 with height at most 1000: the screen-derived size is kept
				// unchanged, for example 1600x950.
				setSize(width, height);
			}
		}
		// The save button starts disabled until a caller enables it through
		// setOptionVisible(true).
		setOptionVisible(false);
		Dimension dialogSize = getSize();
		// Centres the dialog as half the screen minus half the dialog. A 1400x1000 dialog on a
		// 1920x1080 screen lands at (260, 40).
		setLocation((int)(getToolkit().getScreenSize().getWidth()/2 - dialogSize.getSize().getWidth()/2), 
				(int)(getToolkit().getScreenSize().getHeight()/2 - dialogSize.getSize().getHeight()/2));
	}
	
	/**
	 * Every cast to TitledBorder depends on buildComponents having installed a titled border on
	 * that panel first. Each title is padded with a space on both sides so the text does not touch
	 * the border line.
	 */
	private void updateTexts() {
		(( TitledBorder) optionsGroupPanel.getBorder()).setTitle(" " + MessageManager.getMessage(messageKeys[11]) + " ");
		(( TitledBorder) mainPanel.getBorder()).setTitle(" " + 
				MessageManager.getMessage(messageKeys[3]) + " ");
		(( TitledBorder) signerPanel.getBorder()).setTitle(" " + MessageManager.getMessage(messageKeys[12]) + " ");
		(( TitledBorder) recipientPanel.getBorder()).setTitle(" " + MessageManager.getMessage(messageKeys[0]) + " ");
		(( TitledBorder) noCertPanel.getBorder()).setTitle(" " + MessageManager.getMessage(messageKeys[4]) + " ");
		// These lookups replace the literal texts set in buildComponents, so buildComponents
		// values are visible only until this runs.
		firstRadio.setText(MessageManager.getMessage(messageKeys[32]));
		secondRadio.setText(MessageManager.getMessage(messageKeys[13]));
		thirdRadio.setText(MessageManager.getMessage(messageKeys[27]));
		browseButton.setText(MessageManager.getMessage(messageKeys[52]));
		openButton.setText(MessageManager.getMessage(messageKeys[47]));
		signButton.setText(MessageManager.getMessage(messageKeys[19]));
		copyButton.setText(MessageManager.getMessage(messageKeys[7]));
		saveButton.setText(MessageManager.getMessage(messageKeys[48]));
		
		secondOptionBox.setText(MessageManager.getMessage(messageKeys[41]));
		firstOptionBox.setText(MessageManager.getMessage(messageKeys[8]));
		signerButton.setText(MessageManager.getMessage(messageKeys[16]));
		recipientButton.setText(MessageManager.getMessage(messageKeys[43]));
		certSelectButton.setText(MessageManager.getMessage(messageKeys[23]));
	}
	
	/**
	 * Generated-style layout code. Every component is created first, because the GroupLayout
	 * definitions further down refer to components that must already exist.
	 */
	private void buildComponents() {
		 modeGroup = new ButtonGroup();
		 iconPanel = new JPanel();
		 iconLabel = new JLabel();
		 contentPanel = new JPanel();
		 optionsGroupPanel = new JPanel();
		 firstRadio = new JRadioButton();
		 secondRadio = new JRadioButton();
		 thirdRadio = new JRadioButton();
		 previewPanel = new JPanel();
		 browseButton = new JButton();
		 openButton = new JButton();
		 mainPanel = new JPanel();
		 tabs = new JTabbedPane();
		 signTabPanel = new JPanel();
		 signButton = new JButton();
		 confirmButton = new JButton();
		 imagePanel = new JPanel();
		 messageLabel = new JLabel();
		 progressPanel = new JPanel();
		 progressLabel = new JLabel();
		 progressBar = new JProgressBar();
		 verifyTabPanel = new JPanel();
		 textScroll = new JScrollPane();
		 resultLabel = new JLabel();
		 copyButton = new JButton();
		 saveButton = new JButton();
		 placeholderPanel = new JPanel();
		 placeholderLabel = new JLabel();
		 optionsPanel = new JPanel();
		 secondOptionBox = new JCheckBox();
		 firstOptionBox = new JCheckBox();
		 statusPanel = new JPanel();
		 infoPanel = new JPanel();
		 infoLabel = new JLabel();
		 fileLabel = new JLabel();
		 detailPanel = new JPanel();
		 hintLabel = new JLabel();
		 certPanels = new JPanel();
		 signerPanel = new JPanel();
		 signerIconLabel = new JLabel();
		 signerButton = new JButton();
		 signerScroll = new JScrollPane();
		 signerNameLabel = new JLabel();
		 recipientPanel = new JPanel();
		 recipientIconLabel = new JLabel();
		 recipientButton = new JButton();
		 recipientScroll = new JScrollPane();
		 recipientNameLabel = new JLabel();
		 noCertPanel = new JPanel();
		 certSelectButton = new JButton();

		 // The window's close button does not hide or dispose the dialog by itself.
		 setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		 iconPanel.setBackground(new Color(255, 255, 255));

		 iconLabel.setBackground(new Color(255, 255, 255));
		 iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		 // The image is loaded as a classpath resource relative to this class.
		 iconLabel.setIcon(new ImageIcon(getClass().getResource(messageKeys[36])));

		 GroupLayout iconLayout = new GroupLayout(iconPanel);
		 iconPanel.setLayout(iconLayout);
		 iconLayout.setHorizontalGroup(
				 iconLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(iconLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		 // The side image gets a fixed preferred height of 852 and a gap that absorbs any extra
		 // vertical space.
		 iconLayout.setVerticalGroup(
				 iconLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(iconLayout.createSequentialGroup()
						 .add(iconLabel, GroupLayout.PREFERRED_SIZE, 852, GroupLayout.PREFERRED_SIZE)
						 .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		 optionsGroupPanel.setBorder(BorderFactory.createTitledBorder(messageKeys[15]));
		 optionsGroupPanel.setPreferredSize(new Dimension(435, 173));

		 // The three radios share modeGroup, so selecting one clears the others. firstRadio starts
		 // selected, which matches getCount returning 1 and clearView calling setSelectedIndex(1).
		 modeGroup.add(firstRadio);
		 firstRadio.setSelected(true);
		 firstRadio.setText(messageKeys[26]);
		 firstRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		 firstRadio.setMargin(new Insets(0, 0, 0, 0));
		 firstRadio.addActionListener(new ModeFirstListener(this));

		 modeGroup.add(secondRadio);
		 secondRadio.setText(messageKeys[21]);
		 secondRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		 secondRadio.setMargin(new Insets(0, 0, 0, 0));
		 secondRadio.addActionListener(new ModeSecondListener(this));

		 modeGroup.add(thirdRadio);
		 thirdRadio.setText(messageKeys[40]);
		 thirdRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		 thirdRadio.setMargin(new Insets(0, 0, 0, 0));
		 thirdRadio.addActionListener(new ModeThirdListener(this));

		 // A single-cell grid, so the one panel that addPanel places here fills the whole preview
		 // area.
		 previewPanel.setLayout(new GridLayout(1, 1));

		 browseButton.setText(messageKeys[50]);
		 browseButton.setMaximumSize(new Dimension(121, 23));
		 browseButton.setMinimumSize(new Dimension(121, 23));
		 browseButton.setPreferredSize(new Dimension(121, 23));
		 browseButton.addActionListener(new BrowseListener(this));

		 openButton.setText(messageKeys[22]);
		 openButton.addActionListener(new OpenListener(this));

		 GroupLayout optionsGroupLayout = new GroupLayout(optionsGroupPanel);
		 optionsGroupPanel.setLayout(optionsGroupLayout);
		 optionsGroupLayout.setHorizontalGroup(
				 optionsGroupLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(optionsGroupLayout.createSequentialGroup()
						 .add(optionsGroupLayout.createParallelGroup(GroupLayout.LEADING)
								 .add(optionsGroupLayout.createSequentialGroup()
										 .add(firstRadio)
										 .add(22, 22, 22)
										 .add(secondRadio)
										 .add(16, 16, 16)
										 .add(thirdRadio)
										 .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										 .add(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										 .add(16, 16, 16)
										 .add(openButton))
										 .add(previewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										 .addContainerGap()));
		 // The radios and both buttons share a baseline row. The preview panel below has a
		 // preferred height of 178 and may grow without limit, so it takes the extra height.
		 optionsGroupLayout.setVerticalGroup(
				 optionsGroupLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(optionsGroupLayout.createSequentialGroup()
						 .add(optionsGroupLayout.createParallelGroup(GroupLayout.BASELINE)
								 .add(firstRadio)
								 .add(secondRadio)
								 .add(thirdRadio)
								 .add(openButton)
								 .add(browseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								 .addPreferredGap(LayoutStyle.RELATED)
								 .add(previewPanel, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
								 .addContainerGap()));

		 mainPanel.setBorder(BorderFactory.createTitledBorder(messageKeys[34]));
		 
		 // Tabs are placed on the left and disabled, so the user cannot switch pages. Pages change
		 // only through setSelectedIndex calls in clearSelection (0), onFinish (1) and closeWindow
		 // (2).
		 tabs.setTabPlacement(JTabbedPane.LEFT);
		 tabs.setEnabled(false);

		 signButton.setText(messageKeys[24]);
		 signButton.setMaximumSize(new Dimension(90, 23));
		 signButton.setMinimumSize(new Dimension(90, 23));
		 signButton.setPreferredSize(new Dimension(90, 23));
		 signButton.addActionListener(new SignListener(this));

		 confirmButton.setText(messageKeys[37]);
		 // confirmButton starts disabled. setDeleteEnabled is the only shown method that enables
		 // it.
		 confirmButton.setEnabled(false);
		 confirmButton.setMaximumSize(new Dimension(90, 23));
		 confirmButton.setMinimumSize(new Dimension(90, 23));
		 confirmButton.setPreferredSize(new Dimension(90, 23));
		 confirmButton.addActionListener(new ConfirmListener(this));

		 imagePanel.setBackground(new java.awt.Color(255, 255, 255));
		 imagePanel.setBorder(BorderFactory.createTitledBorder(""));

		 messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		 messageLabel.setText(messageKeys[53]);

		 GroupLayout imageLayout = new GroupLayout(imagePanel);
		 imagePanel.setLayout(imageLayout);
		 imageLayout.setHorizontalGroup(
				 imageLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(messageLabel, GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE));
		 imageLayout.setVerticalGroup(
				 imageLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(messageLabel, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE));

		 GroupLayout signTabLayout = new GroupLayout(signTabPanel);
		 signTabPanel.setLayout(signTabLayout);
		 signTabLayout.setHorizontalGroup(
				 signTabLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(GroupLayout.TRAILING,
						 signTabLayout.createSequentialGroup()
						 .add(imagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						 .add(40, 40, 40)
						 .add(signTabLayout.createParallelGroup(GroupLayout.TRAILING)
								 .add(confirmButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								 .add(signButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								 .addContainerGap()));
		 signTabLayout.setVerticalGroup(
				 signTabLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(GroupLayout.TRAILING,
						 signTabLayout.createSequentialGroup()
						 .addContainerGap()
						 .add(signTabLayout.createParallelGroup(GroupLayout.TRAILING)
								 .add(GroupLayout.LEADING, imagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								 .add(signTabLayout.createSequentialGroup()
										 .add(confirmButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										 .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
										 .add(signButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
										 .addContainerGap()));
		 // Tab 0 is the page with the sign and confirm buttons. The order of addTab calls fixes
		 // the indexes used by clearSelection, onFinish and closeWindow.
		 tabs.addTab("", signTabPanel);

		 progressLabel.setForeground(new Color(0, 0, 102));
		 progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
		 progressLabel.setVerticalAlignment(SwingConstants.TOP);

		 // An indeterminate bar animates without a percentage, because this page only shows that
		 // work is in progress.
		 progressBar.setIndeterminate(true);

		 GroupLayout progressLayout = new GroupLayout(progressPanel);
		 progressPanel.setLayout(progressLayout);
		 progressLayout.setHorizontalGroup(
				 progressLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(progressLayout.createSequentialGroup()
						 .addContainerGap()
						 .add(progressLayout.createParallelGroup(GroupLayout.LEADING)
								 .add(progressLabel, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)
								 .add(progressBar, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE))
								 .addContainerGap()));
		 progressLayout.setVerticalGroup(
				 progressLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(GroupLayout.TRAILING, progressLayout.createSequentialGroup()
						 .add(30, 30, 30)
						 .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						 .add(23, 23, 23)
						 .add(progressLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						 .add(88, 88, 88)));

		 // Tab 1: the progress page, shown by onFinish.
		 tabs.addTab("", progressPanel);

		 textScroll.setBorder(BorderFactory.createTitledBorder(""));

		 resultLabel.setBackground(new Color(255, 255, 255));
		 resultLabel.setHorizontalAlignment(SwingConstants.LEFT);
		 resultLabel.setText(messageKeys[31]);
		 resultLabel.setOpaque(true);
		 // resultLabel is opaque with a white background so the scroll pane's viewport shows white
		 // behind the result text that setStatus(String) writes.
		 textScroll.setViewportView(resultLabel);

		 copyButton.setText(messageKeys[20]);
		 copyButton.setMaximumSize(new Dimension(90, 23));
		 copyButton.setMinimumSize(new Dimension(90, 23));
		 copyButton.setPreferredSize(new Dimension(90, 23));
		 copyButton.addActionListener(new CopyListener(this));

		 saveButton.setText(messageKeys[17]);
		 saveButton.setMaximumSize(new Dimension(90, 23));
		 saveButton.setMinimumSize(new Dimension(90, 23));
		 saveButton.setPreferredSize(new Dimension(90, 23));
		 saveButton.addActionListener(new SaveListener(this));

		 GroupLayout verifyTabLayout = new GroupLayout(verifyTabPanel);
		 verifyTabPanel.setLayout(verifyTabLayout);

		 verifyTabLayout.setHorizontalGroup(
				 verifyTabLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(GroupLayout.TRAILING, verifyTabLayout.createSequentialGroup()
						 .add(textScroll, GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
						 .add(51, 51, 51)
						 .add(verifyTabLayout.createParallelGroup(GroupLayout.TRAILING)
								 .add(copyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								 .add(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								 .addContainerGap()));
		 verifyTabLayout.setVerticalGroup(
				 verifyTabLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(verifyTabLayout.createSequentialGroup()
						 .addContainerGap()
						 .add(verifyTabLayout.createParallelGroup(GroupLayout.LEADING)
								 .add(GroupLayout.TRAILING, textScroll, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
								 .add(verifyTabLayout.createSequentialGroup()
										 .add(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										 .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
										 .add(copyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
										 .addContainerGap()));
		 // Tab 2: the result page with copy and save buttons, shown by closeWindow.
		 tabs.addTab("", verifyTabPanel);

		 placeholderLabel.setBackground(new Color(255, 255, 255));
		 placeholderLabel.setHorizontalAlignment(SwingConstants.LEFT);
		 placeholderLabel.setText(messageKeys[38]);

		 GroupLayout placeholderLayout = new GroupLayout(placeholderPanel);
		 placeholderPanel.setLayout(placeholderLayout);
		 placeholderLayout.setHorizontalGroup(
				 placeholderLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(placeholderLabel, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE));
		 placeholderLayout.setVerticalGroup(
				 placeholderLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(placeholderLabel, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE));

		 // Tab 3 holds only a static label, and no shown method selects it.
		 tabs.addTab("", placeholderPanel);

		 // Both checkboxes take their initial state from OptionDefaults, and a locked default
		 // leaves the box disabled so the user cannot change it. isKeyLoaded and isSigned read
		 // these boxes back.
		 secondOptionBox.setSelected(OptionDefaults.isSecondOptionSelected());
		 secondOptionBox.setEnabled(!OptionDefaults.isSecondOptionLocked());
		 secondOptionBox.setText(messageKeys[9]);
		 secondOptionBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		 secondOptionBox.setMargin(new Insets(0, 0, 0, 0));
 
		 firstOptionBox.setSelected(OptionDefaults.isFirstOptionSelected());
		 firstOptionBox.setEnabled(!OptionDefaults.isFirstOptionLocked());
		 firstOptionBox.setText(messageKeys[25]);
		 firstOptionBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		 firstOptionBox.setMargin(new Insets(0, 0, 0, 0));

		 GroupLayout optionsLayout = new GroupLayout(optionsPanel);
		 optionsPanel.setLayout(optionsLayout);

		 optionsLayout.setHorizontalGroup(
				 optionsLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(GroupLayout.TRAILING, optionsLayout.createSequentialGroup()
						 .add(secondOptionBox)
						 .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						 .add(firstOptionBox)
						 .addContainerGap()));
		 optionsLayout.setVerticalGroup(
				 optionsLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(optionsLayout.createSequentialGroup()
						 .add(optionsLayout.createParallelGroup(GroupLayout.BASELINE)
								 .add(firstOptionBox)
								 .add(secondOptionBox))
								 .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		 // With zero columns and one row, GridLayout lays out each added panel side by side in
		 // equal widths: infoPanel on the left, detailPanel on the right.
		 statusPanel.setLayout(new GridLayout(1, 0));

		 // A single space instead of empty text keeps the labels at a full line height before
		 // setBusy2 fills them.
		 infoLabel.setText(" ");
		 fileLabel.setText(" ");
		 GroupLayout infoLayout = new GroupLayout(infoPanel);
		 infoPanel.setLayout(infoLayout);
		 infoLayout.setHorizontalGroup(
				 infoLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(infoLayout.createSequentialGroup()
						 .addContainerGap()
						 .add(infoLayout.createParallelGroup(GroupLayout.LEADING)
								 .add(fileLabel, GroupLayout.PREFERRED_SIZE, 459, GroupLayout.PREFERRED_SIZE)
								 .add(infoLabel))
								 .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		 infoLayout.setVerticalGroup(
				 infoLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(infoLayout.createSequentialGroup()
						 .add(infoLabel)
						 .addPreferredGap(LayoutStyle.RELATED)
						 .add(fileLabel)
						 .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		 statusPanel.add(infoPanel);
		 hintLabel.setText(" ");

		 GroupLayout detailLayout = new GroupLayout(detailPanel);
		 detailPanel.setLayout(detailLayout);
		 // detailPanel's GroupLayout lasts only until selectPath replaces it with a one-cell grid
		 // holding an OperationPanel.
		 detailLayout.setHorizontalGroup(
				 detailLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(detailLayout.createSequentialGroup()
						 .add(77, 77, 77)
						 .add(hintLabel)
						 .addContainerGap(347, Short.MAX_VALUE)));
		 detailLayout.setVerticalGroup(
				 detailLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(detailLayout.createSequentialGroup()
						 .add(hintLabel)
						 .addContainerGap(28, Short.MAX_VALUE)));
		 statusPanel.add(detailPanel);

		 GroupLayout mainLayout = new GroupLayout(mainPanel);
		 mainPanel.setLayout(mainLayout);
		 mainLayout.setHorizontalGroup(
				 mainLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(mainLayout.createSequentialGroup()
						 .addContainerGap()
						 .add(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						 .add(statusPanel, 0, 0, Short.MAX_VALUE)
						 .add(tabs));
		 // Status row fixed at 42 and tabs fixed at 119 pixels high, so the main panel does not
		 // grow vertically.
		 mainLayout.setVerticalGroup(
				 mainLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(mainLayout.createSequentialGroup()
						 .add(statusPanel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
						 .addPreferredGap(LayoutStyle.RELATED)
						 .add(tabs, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
						 .addPreferredGap(LayoutStyle.RELATED)
						 .add(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						 .addContainerGap()));

		 // With rows fixed at 1, GridLayout adds a column for every component present. While all
		 // three panels are added below, they show as three columns until initView or the refresh
		 // methods remove some.
		 certPanels.setLayout(new GridLayout(1, 2));

		 signerPanel.setBorder(BorderFactory.createTitledBorder(null,  messageKeys[42], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 51, 51)));

		 signerIconLabel.setText(messageKeys[10]);
		 signerIconLabel.addMouseListener(new SignerMouseListener(this));

		 signerButton.setText(messageKeys[49]);
		 signerButton.addActionListener(new SignerButtonListener(this));

		 signerNameLabel.setText(messageKeys[35]);
		 signerNameLabel.setAutoscrolls(true);
		 signerScroll.setViewportView(signerNameLabel);

		 GroupLayout signerLayout = new GroupLayout(signerPanel);
		 signerPanel.setLayout(signerLayout);
		 signerLayout.setHorizontalGroup(
				 signerLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(GroupLayout.TRAILING, signerLayout.createSequentialGroup()
						 .add(signerScroll, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
						 .add(20, 20, 20)
						 .add(signerLayout.createParallelGroup(GroupLayout.TRAILING)
								 .add(signerIconLabel)
								 .add(signerButton))));
		 signerLayout.setVerticalGroup(
				 signerLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(GroupLayout.TRAILING, signerLayout.createSequentialGroup()
						 .add(signerButton)
						 .addPreferredGap(LayoutStyle.RELATED, 22, Short.MAX_VALUE)
						 .add(signerIconLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
						 .add(signerScroll, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));
		 certPanels.add(signerPanel);

		 // Unlike signerPanel, this border uses the default title colour.
		 recipientPanel.setBorder(BorderFactory.createTitledBorder(messageKeys[14]));

		 recipientIconLabel.setText(messageKeys[35]);
		 recipientIconLabel.addMouseListener(new RecipientMouseListener(this));

		 recipientButton.setText(messageKeys[33]);
		 recipientButton.addActionListener(new RecipientButtonListener(this));

		 recipientNameLabel.setText(messageKeys[35]);
		 recipientNameLabel.setAutoscrolls(true);
		 recipientScroll.setViewportView(recipientNameLabel);

		 GroupLayout recipientLayout = new GroupLayout(recipientPanel);
		 recipientPanel.setLayout(recipientLayout);
		 recipientLayout.setHorizontalGroup(
				 recipientLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(GroupLayout.TRAILING, recipientLayout.createSequentialGroup()
						 .add(recipientScroll, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
						 .add(20, 20, 20)
						 .add(recipientLayout.createParallelGroup(GroupLayout.TRAILING)
								 .add(recipientIconLabel)
								 .add(recipientButton))));
		 recipientLayout.setVerticalGroup(
				 recipientLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(GroupLayout.TRAILING, recipientLayout.createSequentialGroup()
						 .add(recipientButton)
						 .addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE)
						 .add(recipientIconLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
						 .add(recipientScroll, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE));
		 certPanels.add(recipientPanel);

		 noCertPanel.setBorder(BorderFactory.createTitledBorder(messageKeys[1]));
		 // Disabling a JPanel does not disable its children, so certSelectButton stays clickable.
		 noCertPanel.setEnabled(false);

		 certSelectButton.setText(messageKeys[6]);
		 certSelectButton.addActionListener(new CertSelectListener(this));

		 noCertPanel.add(certSelectButton);

		 certPanels.add(noCertPanel);

		 GroupLayout contentLayout = new GroupLayout(contentPanel);
		 contentPanel.setLayout(contentLayout);
		 contentLayout.setHorizontalGroup(
				 contentLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(GroupLayout.TRAILING, contentLayout.createSequentialGroup()
						 .add(contentLayout.createParallelGroup(GroupLayout.TRAILING)
								 .add(GroupLayout.LEADING, optionsGroupPanel, GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
								 .add(GroupLayout.LEADING, certPanels, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								 .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								 .addContainerGap()));
		 // The options group is the only part here that can grow (preferred 245, maximum
		 // unbounded). The main panel (224) and certificate row (102) keep fixed heights, so a
		 // taller window enlarges only the preview area.
		 contentLayout.setVerticalGroup(
				 contentLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(GroupLayout.TRAILING, contentLayout.createSequentialGroup()
						 .add(optionsGroupPanel, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
						 .addPreferredGap(LayoutStyle.RELATED)
						 .add(mainPanel, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE)
						 .addPreferredGap(LayoutStyle.RELATED)
						 .add(certPanels, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
						 .addContainerGap()));

		 GroupLayout contentPaneLayout = new GroupLayout(getContentPane());
		 getContentPane().setLayout(contentPaneLayout);
		 contentPaneLayout.setHorizontalGroup(
				 contentPaneLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(contentPaneLayout.createSequentialGroup()
						 .add(iconPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						 .addPreferredGap(LayoutStyle.RELATED)
						 .add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		 // The side image panel may stretch to any height. The 11-pixel gap keeps the content off
		 // the bottom edge.
		 contentPaneLayout.setVerticalGroup(
				 contentPaneLayout.createParallelGroup(GroupLayout.LEADING)
				 .add(iconPanel, GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE)
				 .add(contentPaneLayout.createSequentialGroup()
						 .add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						 .add(11, 11, 11)));

		 // pack() computes sizes from the preferred sizes above; the constructor then replaces
		 // them with its own setSize.
		 pack();
	}

	/**
	 * Enforces the 800x550 minimum after the user resizes, one axis at a time, then refits the
	 * file name because the available width has changed.
	 */
	@Override
	void onComponentResized(ComponentEvent e) {
		if (getWidth() < minWidth) {
			setSize(minWidth, getHeight());
		}
		if (getHeight() < minHeight) {
			setSize(getWidth(), minHeight);
		}
		fitFileNameLabel();
	}

    /**
     * When a signer certificate is still present after the reset, the placeholder panel is swapped
     * back for signerPanel before both refreshes. The refreshes then decide each panel's
     * visibility.
     */
    private void onClearCertificate(ActionEvent evt) {
    	dialogController.resetCertificates();
    	if (certInfo != null) {
    		certPanels.remove(noCertPanel);
    		certPanels.add(signerPanel);
    	}
    	refreshSigner();
    	refreshRecipient();
    }

    /**
     * The recipient panel is refreshed after the controller acts, so it reflects whatever
     * otherCertInfo is now.
     */
    private void onRecipientAction(ActionEvent evt) {
    	dialogController.recipientAction();
		refreshRecipient();
    }

    private void onSignerAction(ActionEvent evt) {
    	dialogController.signerAction();
    	refreshSigner();
    }

    /**
     * The mode codes sent to changeMode match getCount and setSelectedIndex: firstRadio is 1,
     * secondRadio is 2 and thirdRadio is 0.
     */
    private void onModeFirst(ActionEvent evt) {
    	dialogController.changeMode(identifier, path, 1);
    }

    private void onModeThird(ActionEvent evt) {
    	dialogController.changeMode(identifier, path, 0);
    }

    private void onModeSecond(ActionEvent evt) {
    	dialogController.changeMode(identifier, path, 2);
    }

    private void onStartOperation(ActionEvent evt) {    	
    	dialogController.startOperation();
    }

    private void onSignerClick(MouseEvent evt) {
    	dialogController.viewSignerCertificate();
    }

    private void onRecipientClick(MouseEvent evt) {
    	dialogController.viewRecipientCertificate();
    }

    private void onOpenSigner(ActionEvent evt) {
    	dialogController.openSigner();
    }

    private void onNext(ActionEvent evt) {
    	dialogController.next();
    }

    /**
     * The save handler only schedules a refresh through the inherited refreshLater.
     */
    private void onSaveAction(ActionEvent evt) {
    	refreshLater();
    }

    private void onCloseAction(ActionEvent evt) {
    	saveAndExecute();
    }

	/**
	 * Only the save button's enabled state changes here; no component is shown or hidden.
	 */
	@Override
	public void setOptionVisible(boolean visible) {
		saveButton.setEnabled(visible);
	}

	/**
	 * The message is shown as copyButton's label text.
	 */
	@Override
	public void setMessage(String message) {
		copyButton.setText(message);
	}

	/**
	 * This boolean overload toggles signButton. The String overload below writes resultLabel
	 * instead.
	 */
	@Override
	public void setStatus(boolean status) {
		signButton.setEnabled(status);
	}

	/**
	 * Left empty: this dialog has no component that reacts to the load state.
	 */
	@Override
	public void setLoadEnabled(boolean enabled) {		
	}

	@Override
	public void setDeleteEnabled(boolean enabled) {
		confirmButton.setEnabled(enabled);
	}

	@Override
	public void showError(String errCode) {
		// The error code is written as confirmButton's label text.
		confirmButton.setText(errCode);
	}

	/**
	 * Both answers come from the current checkbox states, which start from OptionDefaults in
	 * buildComponents.
	 */
	@Override
	public boolean isKeyLoaded() {
		return secondOptionBox.isSelected();
	}

	@Override
	public boolean isSigned() {
		return firstOptionBox.isSelected();
	}

	/**
	 * Only one item is shown at a time: each call replaces messageLabel's text and alignment.
	 */
	@Override
	public void addItem(String item, int alignment) {
		messageLabel.setHorizontalAlignment(alignment);
		messageLabel.setText(item);			
	}

	@Override
	public void setTitleText(String item) {
	}

	@Override
	public void setStatus(String status) {
		resultLabel.setText(status);
	}

	/**
	 * Converts the radio selection into a code: second gives 2, first gives 1, and anything else,
	 * in practice thirdRadio, gives 0.
	 */
	@Override
	public int getCount() {
		if (secondRadio.isSelected()) {
			return 2;
		}
		if (firstRadio.isSelected()) {
			return 1;
		}
		return 0;
	}

	/**
	 * The inverse of getCount. Any value other than 1 or 2, including negatives, selects
	 * thirdRadio.
	 */
	@Override
	public void setSelectedIndex(int keyCategory) {
		if (keyCategory == 2) {
			secondRadio.setSelected(true);
			return;
		}

		if (keyCategory == 1) {
			firstRadio.setSelected(true);
			return;
		}

		thirdRadio.setSelected(true);
	}

	@Override
	public void setOkEnabled(boolean enabled) {
		// The enabled flag is applied to firstRadio only.
		firstRadio.setEnabled(enabled);
	}

	@Override
	public void setExportEnabled(boolean enabled) {
		// The null checks let this run even before buildComponents has created the buttons.
		if (signerButton != null) {
			signerButton.setEnabled(enabled);
		}
		if (recipientButton != null) {
			recipientButton.setEnabled(enabled);
		}
	}

	/**
	 * A new sign-mode OptionsPanel replaces labels, which selectPath, loadData, saveData and
	 * onFinish read later. The counter is incremented before it is shown, so the first call
	 * displays 1.
	 */
	@Override
	public void setBusy2(boolean on, boolean flag, String text, String name) {
		labels = new OptionsPanel(OperationType.SIGN, on, false, false);
		String dialogTitle = "";
		int c = ++pageCount;
		dialogTitle = MessageManager.getMessage(messageKeys[29]) + " " + c + "" + top;
		infoLabel.setText(dialogTitle);
		infoLabel.repaint();
		Font font = fileLabel.getFont().deriveFont(Font.BOLD);
		// fileName must be set before fitFileNameLabel, which builds the shortened text from this
		// field rather than from the label's own text.
		fileName = name;
		fileLabel.setFont(font);
		fileLabel.setToolTipText(fileName);
		fileLabel.setText(fileName);
		fileLabel.repaint();
		fitFileNameLabel();
	}

	/**
	 * The verify-mode counterpart: it uses the selection counter and the bottom suffix, and passes
	 * canRemove and canAdd to the new OptionsPanel. The displayed file name comes from s2.
	 */
	@Override
	public void setBusy2(boolean on, boolean collapsing, String s, boolean canRemove, boolean canAdd, String s2) {
		labels = new OptionsPanel(OperationType.VERIFY, on, canRemove, canAdd);
		String dialogTitle = "";
		int c = ++selection;
		dialogTitle = MessageManager.getMessage(messageKeys[30]) + " " + c + "" + bottom;
		infoLabel.setText(dialogTitle);
		infoLabel.repaint();
		Font font = fileLabel.getFont().deriveFont(Font.BOLD);
		fileLabel.setFont(font);
		fileName = s2;
		fileLabel.setToolTipText(fileName);
		fileLabel.setText(fileName);
		fileLabel.repaint();
		fitFileNameLabel();
	}

	/**
	 * The third variant uses the default OptionsPanel mode, the pageIndex counter and the height
	 * suffix, and shows ofn as the file name.
	 */
	@Override
	public void setBusy2(boolean encrypting, String zfn, String ofn) {
		labels = new OptionsPanel(OptionsPanel.DEFAULT_MODE);
		String dialogTitle = "";
		int c = ++pageIndex;
		dialogTitle = MessageManager.getMessage(messageKeys[46]) + " " + c + "" + height;
		infoLabel.setText(dialogTitle);
		infoLabel.repaint();
		Font font = fileLabel.getFont().deriveFont(Font.BOLD);
		fileLabel.setFont(font);
		fileName = ofn;
		fileLabel.setToolTipText(fileName);
		fileLabel.setText(fileName);
		fileLabel.repaint();
		fitFileNameLabel();	
	}

	/**
	 * Writes to the label under the progress bar on tab 1.
	 */
	public void setStatusText(String statusText) {
		progressLabel.setText(statusText);
	}

	/**
	 * Resets to the starting state: confirm and sign disabled, firstRadio enabled and selected
	 * (code 1), and an empty centred message. The order does not matter because each call touches
	 * a different component.
	 */
	@Override
	public void clearView() {
		setDeleteEnabled(false);
		setStatus(false);
		setOkEnabled(true);
		setSelectedIndex(1);
		addItem("", SwingConstants.CENTER);
		setTitleText("");
	}

	@Override
	public void clearSelectionEmpty() {
	}

	@Override
	public void updateButtons() {
		tree.updateUI();
	}

	/**
	 * selectedNode is cast to JLabel, so a non-null node of any other type throws
	 * ClassCastException. The preview is cleared before the new selection is highlighted. When
	 * labels is still null, the tree is updated but detailPanel keeps its content.
	 */
	@Override
	public void selectPath(TreePath path, Object selectedNode) {
		if (selectedNode != null) {
			previewPanel.removeAll();
			previewPanel.updateUI();
		}
		tree.scrollPathToVisible(path);
		if (selectedNode != null) {
			darkenBackground((JLabel) selectedNode);
		}
		tree.repaint();
		if (labels == null) {
			return;
		}
		OperationPanel dotsPanel = labels.getButtons()[0];
		detailPanel.removeAll();
		// Each call empties detailPanel and installs a one-cell grid, so only the first
		// OperationPanel of labels is shown and it fills the panel.
		detailPanel.setLayout(new GridLayout(1, 1));
		detailPanel.add(dotsPanel);
		detailPanel.repaint();
	}

	/**
	 * The preview is always emptied first; a null panel leaves it empty with no repaint request.
	 */
	@Override
	public void addPanel(JPanel panel) {
		previewPanel.removeAll();
		if (panel == null) {
			return;				
		}
		previewPanel.add(panel);
		previewPanel.updateUI();
	}

	/**
	 * These three methods do nothing until a setBusy2 overload has created labels. Each acts only
	 * on the first OperationPanel.
	 */
	@Override
	public void loadData() {
		if (labels == null) {
			return;
		}
		// Clearing the icon removes any finish marker that onFinish placed there.
		labels.getButtons()[0].getIconLabel().setIcon(null);
	}

	@Override
	public void saveData() {
		if (labels == null) {
			return;
		}
		makeBold(labels.getButtons()[0].getNameLabel());
	}

	@Override
	public void unmarkCurrentPanel() {
		if (labels == null) {
			return;
		}
		makePlain(labels.getButtons()[0].getNameLabel());
	}

	/**
	 * Selection is deferred to the event dispatch thread, so it runs after the current event and
	 * is safe to request from other threads.
	 */
	@Override
	public void selectNodes(TreeNode[] selectedNodes) {
		SwingUtilities.invokeLater(new SelectNodesTask(this, selectedNodes));
	}

	/**
	 * noCertPanel is removed first so the certificate row starts with only the signer and
	 * recipient panels. The refreshes then set their visibility from certInfo and otherCertInfo.
	 */
	@Override
	public void initView() {
		tabs.setUI(new ExtBasicTabbedPaneUI());		
		noCertPanel.setVisible(false);
		certPanels.remove(noCertPanel);
		refreshSigner();
		refreshRecipient();

		// Not ready: the whole certificate row is hidden. Ready with no signer certificate: both
		// certificate panels are replaced by the placeholder panel and its select button.
		if (!ready) {
			certPanels.setVisible(false);
			setDeleteEnabled(false);
		} else if (certInfo == null) {
			certPanels.remove(signerPanel);
			certPanels.remove(recipientPanel);
			certPanels.add(noCertPanel);
			noCertPanel.setVisible(true);
			setDeleteEnabled(false);
		}

		// The status is assembled from a translated middle part between two fixed pieces from
		// messageKeys.
		setStatus(messageKeys[45]
				+ MessageManager.getMessage(messageKeys[39])
				+ messageKeys[5]);
	}

	@Override
	public void showList(String string, List<String> list, String subTitle) {
	}

	/**
	 * Switches to tab 2, the result page with copy and save; the window stays open.
	 */
	@Override
	public void closeWindow() {
		tabs.setSelectedIndex(2);
	}

	@Override
	public void clearSelection() {
		tabs.setSelectedIndex(0);
	}

	/**
	 * Requires labels to have been set by a setBusy2 overload, as there is no null check here. It
	 * marks the first OperationPanel with the finish icon and shows the progress page, tab 1.
	 */
	@Override
	public void onFinish() {
		labels.getButtons()[0].getIconLabel().setIcon(
				new ImageIcon(IconLoader.load(messageKeys[51])));
		tabs.setSelectedIndex(1);
	}

	/**
	 * mapKeyType converts the row; -1 means no matching row, and the call is then ignored.
	 * Otherwise the work runs later on the event dispatch thread.
	 */
	@Override
	public void selectItem(int row) {
		row = mapKeyType(row);
		if (row == -1) {
			return;
		}
		SwingUtilities.invokeLater(new SelectionTask(this, row));
	}

	@Override
	public void removeItem(int row) {
		row = mapKeyType(row);
		if (row == -1) {
			return;
		}
		SwingUtilities.invokeLater(new IconTask(this, row));
	}

	/**
	 * Setting the same text again and revalidating makes the label measure its width with the new
	 * font and lays out its parent again.
	 */
	private void makePlain(JLabel label) {
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		label.setText(label.getText());
		label.revalidate();
	}

	private void makeBold(JLabel label) {
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setText(label.getText());
		label.revalidate();
	}

	/**
	 * Cieniuje kolor podanej etykiety
	 */
	private void darkenBackground(JLabel label) {
		// Each channel drops by 55 and stops at 0. White (255,255,255) becomes (200,200,200), and
		// a channel at 40 becomes 0. Repeated calls keep darkening the same label.
		int amount = 55;
		int _red = label.getBackground().getRed() - amount;
		if (_red < 0) {
			_red = 0;
		}

		int _green = label.getBackground().getGreen() - amount;
		if (_green < 0) {
			_green = 0;
		}

		int _blue = label.getBackground().getBlue() - amount;
		if (_blue < 0) {
			_blue = 0;
		}

		label.setBackground(new Color(_red, _green, _blue));
	}

	/**
	 * Odświerza panele pod oknem z danymi o certyfikacie, które wyświetlają nazwę i
	 * wystawcę
	 */
	private void refreshSigner() {
		// With a signer certificate, the name label shows the certificate HTML and the text
		// placeholder is replaced by a type icon. If no icon exists for the type, the previous
		// text or icon stays.
		if (certInfo != null) {
			signerNameLabel.setText(CertificateHtml.getCertificateTooltip(certInfo));
			Icon icon = CertificateHtml.getCertificateIcon(certInfo.getCertificateType());
			if (icon != null) {
				signerIconLabel.setText("");
				signerIconLabel.setIcon(icon);					
			}
			signerPanel.setVisible(true);
			return;
		}

		signerPanel.setVisible(false);		
	}

	/**
	 * Unlike refreshSigner, this also adds and removes recipientPanel from certPanels, so the grid
	 * has one column fewer without a recipient. Adding a component that is already a child moves
	 * it to the end of the container.
	 */
	private void refreshRecipient() {
		if (otherCertInfo != null) {
			certPanels.add(recipientPanel);
			recipientNameLabel.setText(
					CertificateHtml.getCertificateTooltip(otherCertInfo));
			Icon icon = CertificateHtml.getCertificateIcon(otherCertInfo.getCertificateType());
			if (icon != null) {
				recipientIconLabel.setText("");
				recipientIconLabel.setIcon(icon);
			}
			recipientPanel.setVisible(true);
			return;
		}
		recipientPanel.setVisible(false);
		certPanels.remove(recipientPanel);
	}

	/**
	 * Dopasowuje poziom etykiety z nazwą pliku do szerokości dialogu
	 */
	private void fitFileNameLabel() {
		// The text to fit is the stored full file name plus a fixed suffix, so the result is
		// rebuilt from scratch on every call rather than shortened again.
		String suffix = fileName + messageKeys[2];
		Font fileFont = fileLabel.getFont();
		FontMetrics fm = fileLabel.getFontMetrics(fileFont);
		List<String> tokens = StringUtil.toTokenList(suffix, "");
		int count = tokens.size();
		int replacemntIndex = 2;
		String original = suffix;
		int sw = fm.stringWidth(original);
		// While the text is wider than infoPanel, tokens are replaced from the second-to-last one
		// backwards. With 5 tokens, indexes 3, 2, 1 and 0 are tried in turn, and the last token is
		// never replaced. Fewer than three tokens are never shortened.
		while (count > 2 && sw > fileLabel.getParent().getWidth()) {
			tokens.set(count - replacemntIndex, messageKeys[44]); 
			StringBuilder builder = new StringBuilder();
			for (int i = 0 ; i < count ; ++i) {
				builder.append(tokens.get(i));
				if (i < count - 1) {
					// Tokens are joined with no separator, so the rebuilt text equals the original
					// apart from the replaced tokens.
					builder.append("");
				}
			}
			replacemntIndex++;
			original = builder.toString();
			sw = fm.stringWidth(original);
			// Once every token except the last has been replaced, the loop stops even if the text
			// is still too wide.
			if (replacemntIndex > count) {
				break;
			}
		}

		// Only the displayed text is shortened. The tooltip set in setBusy2 still holds the full
		// file name.
		fileLabel.setText(original);
	}

	@Override
	public void showListWithTitle(String string, List<String> list, String subTitle) {
	}

	@Override
	public void setBusy2(boolean encrypting) {
	}

// Variables declaration - do not modify

        private JPanel signTabPanel;
        /**
         * Component fields below are created in buildComponents and must not be used before it
         * runs.
         */
        private JCheckBox secondOptionBox;
        private JLabel signerNameLabel;
        private JLabel signerIconLabel;
        private JPanel previewPanel;
        private JLabel fileLabel;
        private JButton signButton;
        private JButton copyButton;
        private JLabel recipientNameLabel;
        /**
         * Holds four pages in order: sign (0), progress (1), result (2) and a static page (3).
         */
        private JTabbedPane tabs;
        private JPanel signerPanel;
        private JRadioButton thirdRadio;
        private JPanel recipientPanel;
        private JScrollPane recipientScroll;
        private JLabel recipientIconLabel;
        private JButton signerButton;
        private JPanel verifyTabPanel;
        private JLabel placeholderLabel;
        private JPanel iconPanel;
        private JLabel iconLabel;
        /**
         * Row of certificate panels. Its children change at run time through initView,
         * onClearCertificate and refreshRecipient.
         */
        private JPanel certPanels;
        private JCheckBox firstOptionBox;
        private JRadioButton firstRadio;
        private JLabel messageLabel;
        private JButton confirmButton;
        private JPanel imagePanel;
        private ButtonGroup modeGroup;
        private JPanel progressPanel;
        private JLabel progressLabel;
        private JButton certSelectButton;
        private JPanel contentPanel;
        private JPanel placeholderPanel;
        private JLabel resultLabel;
        private JButton saveButton;
        private JPanel infoPanel;
        private JButton openButton;
        private JScrollPane signerScroll;
        private JPanel mainPanel;
        private JButton browseButton;
        private JPanel detailPanel;
        private JLabel infoLabel;
        private JButton recipientButton;
        private JPanel optionsPanel;
        private JRadioButton secondRadio;
        private JLabel hintLabel;
        private JProgressBar progressBar;
        private JPanel statusPanel;
        private JScrollPane textScroll;
        private JPanel optionsGroupPanel;
        private JPanel noCertPanel;
        // End of variables declaration                   

        private static final String[] messageKeys;
        /**
         * The size limits are set in the static initializer and read by the constructor and
         * onComponentResized.
         */
        private static int minWidth;
        private static int minHeight;
        private static int maxWidth;
        private static int maxHeight;
        /**
         * The untruncated file name from the last setBusy2 call. It starts empty so
         * fitFileNameLabel can run before any file is set.
         */
        private String fileName = "";



// decodes the message keys, then sets the size limits
static {
	// Each segment's characters are XORed with key combined with a mask chosen by position modulo
	// 7. The resulting string is interned into the next slot of the 54-entry array.
	String[] decoded = new String[54];
	int count = 0;
	String input = "";
	int length = input.length();
	char keyLength = 27;
	int offset = -1;
	int key = 118;
	boolean lastPart = false;
	
	// The first segment's length is fixed. After each segment, the character at the current offset
	// gives the next segment's length, and the loop then advances one past it.
	while (true) {
		offset++;
		char[] ch = input.substring(offset, offset + keyLength).toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 64;
				break;
			case 1:
				mask = 38;
				break;
			case 2:
				mask = 68;
				break;
			case 3:
				mask = 71;
				break;
			case 4:
				mask = 17;
				break;
			case 5:
				mask = 103;
				break;
			default:
				mask = 90;
				break;
			}
			ch[i] = (char) (ch[i] ^ (key ^ mask));
			i++;
		} while (i < ch.length);
		decoded[count++] = new String(ch).intern();
		offset += keyLength;
		// When the first input runs out, a second input is processed the same way with key 117 and
		// a first segment length of 16. lastPart ends the loop after that input.
		if (offset < length) {
			keyLength = input.charAt(offset);
			continue;
		}
		if (lastPart) {
			break;
		}
		input = "";
		length = input.length();
		keyLength = 16;
		offset = -1;
		key = 117;
		lastPart = true;
	}
	// messageKeys is published only after all segments are processed. The size limits are assigned
	// after it, so they are set by the time any constructor runs.
	messageKeys = decoded;
	minWidth = 800;
	minHeight = 550;
	maxWidth = 1400;
	maxHeight = 1000;
}

 /**
  * The confirm handler, reached through dispatchConfirm like the other handlers.
  */
 private void onConfirm(ActionEvent evt) {    	
	 dialogController.confirm();
 }

 /**
  * Package-private static forwarders that call the matching private handler. Listener objects
  * built with this dialog can use them to reach handlers that are otherwise private.
  */
 static void dispatchModeFirst(SignatureDialog2 dialog, ActionEvent event) {
	 dialog.onModeFirst(event);
 }

 static void dispatchModeSecond(SignatureDialog2 dialog, ActionEvent event) {
	 dialog.onModeSecond(event);
 }

 static void dispatchModeThird(SignatureDialog2 dialog, ActionEvent event) {
	 dialog.onModeThird(event);
 }

 static void dispatchSaveAction(SignatureDialog2 dialog, ActionEvent event) {
	 dialog.onSaveAction(event);
 }

 static void dispatchCloseAction(SignatureDialog2 dialog, ActionEvent event) {
	 dialog.onCloseAction(event);
 }

 static void dispatchNext(SignatureDialog2 dialog, ActionEvent event) {
	 dialog.onNext(event);
 }

 static void dispatchConfirm(SignatureDialog2 dialog, ActionEvent event) {
	 dialog.onConfirm(event);
 }

 static void dispatchOpenSigner(SignatureDialog2 dialog, ActionEvent event) {
	 dialog.onOpenSigner(event);
 }

 static void dispatchStartOperation(SignatureDialog2 dialog, ActionEvent event) {
	 dialog.onStartOperation(event);
 }

 static void dispatchRecipientClick(SignatureDialog2 dialog, MouseEvent event) {
	 dialog.onRecipientClick(event);
 }

 static void dispatchSignerAction(SignatureDialog2 dialog, ActionEvent event) {
	 dialog.onSignerAction(event);
 }

 static void dispatchSignerClick(SignatureDialog2 dialog, MouseEvent event) {
	 dialog.onSignerClick(event);
 }

 static void dispatchRecipientAction(SignatureDialog2 dialog, ActionEvent event) {
	 dialog.onRecipientAction(event);
 }

 static void dispatchClearCertificate(SignatureDialog2 dialog, ActionEvent event) {
	 dialog.onClearCertificate(event);
 }

 /**
  * Exposes detailPanel to package code, such as a deferred task that has to refill it.
  */
 static JPanel getDetailPanel(SignatureDialog2 dialog) {
	 return dialog.detailPanel;
 }

}

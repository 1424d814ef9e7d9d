/*
 * Builds and runs a modal Swing dialog for signing, verifying and encrypting documents. The window
 * has a logo column, a left side with a tree and a details area, a right side with own and other
 * certificate panels and a mode selector, and a bottom tab pane whose pages change only from code.
 * Widget events reach private handlers through listener classes and the static dispatch methods,
 * and most handlers pass the work to CryptoFacade. The superclass drives the overridden view
 * methods, and the details area is rebuilt around a fresh ModePanel whenever a confirmation,
 * details or status view is shown. Many branches depend on whether
 * AbstractCertificateDialog.getKeyFlags() returns null, and the label texts come from a table
 * filled in the static initializer.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Properties;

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
import javax.swing.SwingUtilities;
import javax.swing.border.SoftBevelBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.panels.ModePanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.gui.dialogs.common.DialogFactory;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.archive.StatusPanel;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * The layout is built once in initComponents. After that, the methods change texts, enabled
 * states, visibility, fonts, the selected tab and the contents of documentPanel and
 * treeHolderPanel, but never the layout itself.
 */
public class SignatureDialog3 extends AbstractCertificateDialog {
   private JButton verifyButton;
   private JButton saveButton;
   private JButton signButton;
   private JButton clearButton;
   private JPanel buttonPanel;
   private JButton browseButton;
   private JButton nextButton;
   private JCheckBox keepOpenCheckBox;
   private JCheckBox autoCloseCheckBox;
   private JLabel statusLabel;
   private JPanel resultPanel;
   private JPanel checkBoxPanel;
   private JPanel signTabPanel;
   private JPanel signStatusPanel;
   private JPanel progressPanel;
   private JPanel listPanel;
   private JRadioButton verifyRadioButton;
   private JRadioButton encryptRadioButton;
   private JRadioButton signRadioButton;
   private JScrollPane listScrollPane;
   private JLabel progressLabel;
   private JLabel headerLabel;
   private JLabel logoLabel;
   private JLabel ownCertificateLabel;
   private JLabel ownCertificateIconLabel;
   private JLabel listInfoLabel;
   private JLabel otherCertificateLabel;
   private JLabel otherCertificateIconLabel;
   private JLabel emptyLabel;
   private JPanel leftPanel;
   private JPanel treeHolderPanel;
   private JPanel detailsPanel;
   private JPanel logoPanel;
   private JPanel tabsPanel;
   private JPanel ownCertificatePanel;
   private JPanel documentPanel;
   private JPanel otherCertificatePanel;
   private JPanel treePanel;
   private JPanel contentPanel;
   /**
    * Set to indeterminate in initComponents, so it animates without a value whenever the progress
    * page is shown.
    */
   private JProgressBar progressBar;
   private ButtonGroup radioGroup;
   private JPanel rightPanel;
   /**
    * Holds four untitled pages, added in this order: sign status (0), progress (1), file list (2)
    * and result (3). refreshView, reset and closeDialog select pages by these indexes.
    */
   private JTabbedPane tabbedPane;
   private JScrollPane treeScrollPane;
   private static final long serialVersionUID = -3978440681632819329L;
   /**
    * Filled once by the static initializer below. Indexes into this table supply most label texts,
    * the resource paths and the key strings used in this class.
    */
   private static final String[] strings;

   /**
    * Builds the widgets and binds help to F1. It then makes the dialog modal and resizable at 900
    * by 745 and centres it on screen. The verify button starts disabled through
    * setButtonsEnabled(false).
    */
   public SignatureDialog3() {
      this.initComponents();
      // Predefined cursor 12 is the hand cursor, which marks the two certificate icon labels as
      // clickable.
      this.ownCertificateIconLabel.setCursor(Cursor.getPredefinedCursor(12));
      this.otherCertificateIconLabel.setCursor(Cursor.getPredefinedCursor(12));
      JRootPane root = this.getRootPane();
      // Input map 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the key works whichever child has
      // focus. Key code 112 with modifier 0 is a bare F1.
      InputMap inputMap = root.getInputMap(1);
      KeyStroke keyStroke = KeyStroke.getKeyStroke(112, 0);
      inputMap.put(keyStroke, strings[2]);
      // The input map links F1 to an action key, and the action map links an action key to the
      // HelpAction. The two table entries used here must be equal strings for F1 to fire the help
      // action.
      root.getActionMap().put(strings[9], new HelpAction(this));
      this.setModal(true);
      this.setResizable(true);
      // Overrides the size that pack() chose in initComponents.
      this.setSize(900, 745);
      this.setButtonsEnabled(false);
      Dimension dim = this.getSize();
      // Centres the dialog on screen. For a 1920 by 1080 screen: x = 960 - 450 = 510, and y = 540
      // - 372.5 = 167.5, which the int cast truncates to 167.
      this.setLocation((int)(this.getToolkit().getScreenSize().getWidth() / 2.0 - dim.getSize().getWidth() / 2.0), (int)(this.getToolkit().getScreenSize().getHeight() / 2.0 - dim.getSize().getHeight() / 2.0));
   }

   /**
    * Creates every widget before laying any out, because each GroupLayout below refers to child
    * panels through their fields. The nested panels are laid out from the inside out, and the
    * content pane layout then joins logoPanel, leftPanel, rightPanel and tabsPanel.
    */
   private void initComponents() {
      this.radioGroup = new ButtonGroup();
      this.logoPanel = new JPanel();
      this.logoLabel = new JLabel();
      this.leftPanel = new JPanel();
      this.treePanel = new JPanel();
      this.treeScrollPane = new JScrollPane();
      this.detailsPanel = new JPanel();
      this.documentPanel = new JPanel();
      this.headerLabel = new JLabel();
      this.rightPanel = new JPanel();
      this.contentPanel = new JPanel();
      this.signRadioButton = new JRadioButton();
      this.verifyRadioButton = new JRadioButton();
      this.encryptRadioButton = new JRadioButton();
      this.treeHolderPanel = new JPanel();
      this.buttonPanel = new JPanel();
      this.browseButton = new JButton();
      this.clearButton = new JButton();
      this.otherCertificatePanel = new JPanel();
      this.otherCertificateLabel = new JLabel();
      this.otherCertificateIconLabel = new JLabel();
      this.ownCertificatePanel = new JPanel();
      this.ownCertificateLabel = new JLabel();
      this.ownCertificateIconLabel = new JLabel();
      this.tabsPanel = new JPanel();
      this.tabbedPane = new JTabbedPane();
      this.signTabPanel = new JPanel();
      this.signButton = new JButton();
      this.nextButton = new JButton();
      this.signStatusPanel = new JPanel();
      this.statusLabel = new JLabel();
      this.progressPanel = new JPanel();
      this.progressLabel = new JLabel();
      this.progressBar = new JProgressBar();
      this.listPanel = new JPanel();
      this.listScrollPane = new JScrollPane();
      this.listInfoLabel = new JLabel();
      this.saveButton = new JButton();
      this.verifyButton = new JButton();
      this.resultPanel = new JPanel();
      this.emptyLabel = new JLabel();
      this.checkBoxPanel = new JPanel();
      this.autoCloseCheckBox = new JCheckBox();
      this.keepOpenCheckBox = new JCheckBox();
      // Close operation 0 is DO_NOTHING_ON_CLOSE, so the window's close button does not dispose
      // the dialog by itself.
      this.setDefaultCloseOperation(0);
      this.logoPanel.setBackground(new Color(255, 255, 255));
      this.logoLabel.setHorizontalAlignment(0);
      this.logoLabel.setIcon(new ImageIcon(this.getClass().getResource(strings[8])));
      GroupLayout logoPanelLayout = new GroupLayout(this.logoPanel);
      this.logoPanel.setLayout(logoPanelLayout);
      // In this GroupLayout, alignment 1 is LEADING, 2 is TRAILING and 3 is BASELINE. Size -1
      // means the default size, -2 means the preferred size, and 32767 lets the component grow
      // without limit.
      logoPanelLayout.setHorizontalGroup(logoPanelLayout.createParallelGroup(1).add(this.logoLabel, -1, -1, 32767));
      logoPanelLayout.setVerticalGroup(logoPanelLayout.createParallelGroup(1).add(this.logoLabel, -1, 662, 32767));
      this.treePanel.setBorder(BorderFactory.createTitledBorder(null, strings[7], 0, 0, new Font(strings[25], 0, 11), new Color(0, 0, 0)));
      // tree is an inherited field. It is placed in treeScrollPane here, and updateTree and
      // selectTreePath work on this same instance.
      tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      this.treeScrollPane.setViewportView(tree);
      GroupLayout treePanelLayout = new GroupLayout(this.treePanel);
      this.treePanel.setLayout(treePanelLayout);
      treePanelLayout.setHorizontalGroup(treePanelLayout.createParallelGroup(1).add(this.treeScrollPane, -1, 229, 32767));
      treePanelLayout.setVerticalGroup(treePanelLayout.createParallelGroup(1).add(this.treeScrollPane, -1, 223, 32767));
      this.detailsPanel.setBorder(BorderFactory.createTitledBorder(null, strings[30], 0, 0, new Font(strings[5], 0, 11), new Color(0, 0, 0)));
      // Minimum, preferred and maximum sizes are equal, so the details box stays 245 by 190 while
      // the window is resized.
      this.detailsPanel.setMaximumSize(new Dimension(245, 190));
      this.detailsPanel.setMinimumSize(new Dimension(245, 190));
      this.detailsPanel.setPreferredSize(new Dimension(245, 190));
      GroupLayout documentPanelLayout = new GroupLayout(this.documentPanel);
      this.documentPanel.setLayout(documentPanelLayout);
      // documentPanel starts empty, with a 229 by 154 default gap. The show methods later replace
      // its layout with a one-cell GridLayout.
      documentPanelLayout.setHorizontalGroup(documentPanelLayout.createParallelGroup(1).add(0, 229, 32767));
      documentPanelLayout.setVerticalGroup(documentPanelLayout.createParallelGroup(1).add(0, 154, 32767));
      GroupLayout detailsPanelLayout = new GroupLayout(this.detailsPanel);
      this.detailsPanel.setLayout(detailsPanelLayout);
      detailsPanelLayout.setHorizontalGroup(detailsPanelLayout.createParallelGroup(1).add(this.documentPanel, -1, -1, 32767).add(this.headerLabel, -1, 229, 32767));
      // addPreferredGap(0) inserts the spacing for related components between the header and the
      // document area.
      detailsPanelLayout.setVerticalGroup(detailsPanelLayout.createParallelGroup(1).add(detailsPanelLayout.createSequentialGroup().add(this.headerLabel).addPreferredGap(0).add(this.documentPanel, -1, -1, 32767)));
      GroupLayout leftPanelLayout = new GroupLayout(this.leftPanel);
      this.leftPanel.setLayout(leftPanelLayout);
      leftPanelLayout.setHorizontalGroup(leftPanelLayout.createParallelGroup(1).add(this.detailsPanel, -2, -1, -2).add(this.treePanel, -2, -1, -2));
      leftPanelLayout.setVerticalGroup(leftPanelLayout.createParallelGroup(1).add(2, leftPanelLayout.createSequentialGroup().add(this.treePanel, -1, -1, 32767).addPreferredGap(0).add(this.detailsPanel, -2, -1, -2)));
      this.contentPanel.setBorder(BorderFactory.createTitledBorder(null, strings[3], 0, 0, new Font(strings[5], 0, 11), new Color(0, 0, 0)));
      this.contentPanel.setPreferredSize(new Dimension(435, 173));
      this.radioGroup.add(this.signRadioButton);
      // Sign is selected at first. The ButtonGroup keeps the three mode buttons mutually
      // exclusive.
      this.signRadioButton.setSelected(true);
      this.signRadioButton.setText(strings[11]);
      this.signRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.signRadioButton.setMargin(new Insets(0, 0, 0, 0));
      this.signRadioButton.addActionListener(new SignRadioListener(this));
      this.radioGroup.add(this.verifyRadioButton);
      this.verifyRadioButton.setText(strings[17]);
      this.verifyRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.verifyRadioButton.setMargin(new Insets(0, 0, 0, 0));
      this.verifyRadioButton.addActionListener(new VerifyRadioListener(this));
      this.radioGroup.add(this.encryptRadioButton);
      this.encryptRadioButton.setText(strings[31]);
      this.encryptRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.encryptRadioButton.setMargin(new Insets(0, 0, 0, 0));
      this.encryptRadioButton.addActionListener(new EncryptRadioListener(this));
      // A one-cell grid, so a panel passed to showPanel fills the whole holder.
      this.treeHolderPanel.setLayout(new GridLayout(1, 1));
      // SoftBevelBorder type 1 is LOWERED.
      this.treeHolderPanel.setBorder(new SoftBevelBorder(1));
      // FlowLayout alignment 2 is RIGHT, which keeps browse and clear against the right edge.
      this.buttonPanel.setLayout(new FlowLayout(2));
      this.browseButton.setText(strings[22]);
      this.browseButton.setMaximumSize(new Dimension(121, 23));
      this.browseButton.setMinimumSize(new Dimension(121, 23));
      this.browseButton.setPreferredSize(new Dimension(121, 23));
      this.browseButton.addActionListener(new BrowseListener(this));
      this.buttonPanel.add(this.browseButton);
      this.clearButton.setText(strings[6]);
      this.clearButton.addActionListener(new ClearListener(this));
      this.buttonPanel.add(this.clearButton);
      GroupLayout contentPanelLayout = new GroupLayout(this.contentPanel);
      this.contentPanel.setLayout(contentPanelLayout);
      contentPanelLayout.setHorizontalGroup(contentPanelLayout.createParallelGroup(1).add(contentPanelLayout.createSequentialGroup().add(this.signRadioButton).add(14, 14, 14).add(this.verifyRadioButton).add(35, 35, 35).add(this.encryptRadioButton).
              addContainerGap(287, 32767)).add(this.buttonPanel, -1, 547, 32767).add(this.treeHolderPanel, -1, 547, 32767));
      contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(1).add(contentPanelLayout.createSequentialGroup().add(contentPanelLayout.createParallelGroup(3).add(this.signRadioButton).add(this.verifyRadioButton).add(this.encryptRadioButton)).
              addPreferredGap(0).add(this.treeHolderPanel, -1, 137, 32767).addPreferredGap(0).add(this.buttonPanel, -2, -1, -2)));
      this.otherCertificatePanel.setBorder(BorderFactory.createTitledBorder(null, strings[24], 0, 0, new Font(strings[5], 0, 11), new Color(0, 0, 0)));
      this.otherCertificateLabel.setText(strings[20]);
      this.otherCertificateIconLabel.setText(strings[26]);
      this.otherCertificateIconLabel.addMouseListener(new OwnCertificateClickListener(this));
      GroupLayout otherCertificatePanelLayout = new GroupLayout(this.otherCertificatePanel);
      this.otherCertificatePanel.setLayout(otherCertificatePanelLayout);
      otherCertificatePanelLayout.setHorizontalGroup(otherCertificatePanelLayout.createParallelGroup(1).add(2, otherCertificatePanelLayout.createSequentialGroup().add(this.otherCertificateLabel, -1, 507, 32767).addPreferredGap(0).add(this.otherCertificateIconLabel)));
      otherCertificatePanelLayout.setVerticalGroup(otherCertificatePanelLayout.createParallelGroup(1).add(this.otherCertificateLabel, -1, 75, 32767).add(2, otherCertificatePanelLayout.createSequentialGroup().addContainerGap(44, 32767).add(this.otherCertificateIconLabel, -2, 31, -2)));
      this.ownCertificatePanel.setBorder(BorderFactory.createTitledBorder(null, strings[27], 0, 0, new Font(strings[5], 0, 11), new Color(51, 51, 51)));
      this.ownCertificateLabel.setText(strings[26]);
      this.ownCertificateIconLabel.setText(strings[21]);
      this.ownCertificateIconLabel.addMouseListener(new OtherCertificateClickListener(this));
      GroupLayout ownCertificatePanelLayout = new GroupLayout(this.ownCertificatePanel);
      this.ownCertificatePanel.setLayout(ownCertificatePanelLayout);
      ownCertificatePanelLayout.setHorizontalGroup(ownCertificatePanelLayout.createParallelGroup(1).add(2, ownCertificatePanelLayout.createSequentialGroup().add(this.ownCertificateLabel, -1, 507, 32767).addPreferredGap(0).add(this.ownCertificateIconLabel)));
      ownCertificatePanelLayout.setVerticalGroup(ownCertificatePanelLayout.createParallelGroup(1).add(2, ownCertificatePanelLayout.createSequentialGroup().addContainerGap(41, 32767).add(this.ownCertificateIconLabel, -2, 34, -2)).add(this.ownCertificateLabel, -1, 75, 32767));
      GroupLayout rightPanelLayout = new GroupLayout(this.rightPanel);
      this.rightPanel.setLayout(rightPanelLayout);
      rightPanelLayout.setHorizontalGroup(rightPanelLayout.createParallelGroup(1).add(2, this.contentPanel, -1, 563, 32767).add(this.otherCertificatePanel, -1, -1, 32767).add(this.ownCertificatePanel, -1, -1, 32767));
      rightPanelLayout.setVerticalGroup(rightPanelLayout.createParallelGroup(1).add(rightPanelLayout.createSequentialGroup().addContainerGap().add(this.ownCertificatePanel, -2, -1, -2).addPreferredGap(0).add(this.otherCertificatePanel, -2, -1, -2).addPreferredGap(0).add(this.contentPanel, -1, 227, 32767)));
      this.tabsPanel.setBorder(BorderFactory.createTitledBorder(null, strings[29], 0, 0, new Font(strings[5], 0, 11), new Color(0, 0, 0)));
      // Tab placement 2 is LEFT. Disabling the pane stops the user from switching pages, so only
      // the setSelectedIndex calls in this class change the page.
      this.tabbedPane.setTabPlacement(2);
      this.tabbedPane.setEnabled(false);
      this.signButton.setText(strings[13]);
      this.signButton.setMaximumSize(new Dimension(90, 23));
      this.signButton.setMinimumSize(new Dimension(90, 23));
      this.signButton.setPreferredSize(new Dimension(90, 23));
      this.signButton.addActionListener(new SignListener(this));
      this.nextButton.setText(strings[18]);
      this.nextButton.setMaximumSize(new Dimension(90, 23));
      this.nextButton.setMinimumSize(new Dimension(90, 23));
      // Next starts disabled; setCancelEnabled turns it on and off later.
      this.nextButton.setEnabled(false);
      this.nextButton.setPreferredSize(new Dimension(90, 23));
      this.nextButton.addActionListener(new NextListener(this));
      this.signStatusPanel.setBackground(new Color(255, 255, 255));
      this.signStatusPanel.setBorder(BorderFactory.createTitledBorder(""));
      this.statusLabel.setHorizontalAlignment(0);
      this.statusLabel.setText(strings[0]);
      GroupLayout signStatusPanelLayout = new GroupLayout(this.signStatusPanel);
      this.signStatusPanel.setLayout(signStatusPanelLayout);
      signStatusPanelLayout.setHorizontalGroup(signStatusPanelLayout.createParallelGroup(1).add(this.statusLabel, -1, 751, 32767));
      signStatusPanelLayout.setVerticalGroup(signStatusPanelLayout.createParallelGroup(1).add(this.statusLabel, -1, 51, 32767));
      GroupLayout signTabPanelLayout = new GroupLayout(this.signTabPanel);
      this.signTabPanel.setLayout(signTabPanelLayout);
      signTabPanelLayout.setHorizontalGroup(signTabPanelLayout.createParallelGroup(1).add(2, signTabPanelLayout.createSequentialGroup().add(signTabPanelLayout.createParallelGroup(2).add(this.signStatusPanel, -1, -1, 32767).add(signTabPanelLayout.createSequentialGroup().add(this.nextButton, -2, -1, -2).addPreferredGap(0).add(this.signButton, -2, -1, -2))).
              addContainerGap()));
      signTabPanelLayout.setVerticalGroup(signTabPanelLayout.createParallelGroup(1).add(2, signTabPanelLayout.createSequentialGroup().addContainerGap().add(this.signStatusPanel, -1, -1, 32767).addPreferredGap(0).add(signTabPanelLayout.createParallelGroup(3).add(this.signButton, -2, -1, -2).add(this.nextButton, -2, -1, -2)).
              addContainerGap()));
      // Page 0 holds the status text and the sign and next buttons.
      this.tabbedPane.addTab("", this.signTabPanel);
      this.progressLabel.setForeground(new Color(0, 0, 102));
      this.progressLabel.setHorizontalAlignment(0);
      this.progressLabel.setVerticalAlignment(1);
      // Indeterminate, because nothing in this class sets a progress value.
      this.progressBar.setIndeterminate(true);
      GroupLayout progressPanelLayout = new GroupLayout(this.progressPanel);
      this.progressPanel.setLayout(progressPanelLayout);
      progressPanelLayout.setHorizontalGroup(progressPanelLayout.createParallelGroup(1).add(2, progressPanelLayout.createSequentialGroup().addContainerGap().add(progressPanelLayout.createParallelGroup(2).add(1, this.progressLabel, -1, 757, 32767).add(1, this.progressBar, -1, 757, 32767)).
              addContainerGap()));
      progressPanelLayout.setVerticalGroup(progressPanelLayout.createParallelGroup(1).add(2, progressPanelLayout.createSequentialGroup().addContainerGap().add(this.progressLabel, -1, 72, 32767).addPreferredGap(0).add(this.progressBar, -2, -1, -2).addContainerGap()));
      // Page 1 shows the text from setProgressText above the bar.
      this.tabbedPane.addTab("", this.progressPanel);
      this.listInfoLabel.setBackground(new Color(255, 255, 255));
      this.listInfoLabel.setHorizontalAlignment(2);
      this.listInfoLabel.setText(strings[28]);
      this.listInfoLabel.setOpaque(true);
      // The path label is the scroll pane's view, so a long path from setFilePath scrolls instead
      // of widening the dialog.
      this.listScrollPane.setViewportView(this.listInfoLabel);
      this.saveButton.setText(strings[4]);
      this.saveButton.setMaximumSize(new Dimension(81, 23));
      this.saveButton.setMinimumSize(new Dimension(81, 23));
      this.saveButton.setPreferredSize(new Dimension(81, 23));
      this.saveButton.addActionListener(new SaveListener(this));
      this.verifyButton.setText(strings[15]);
      this.verifyButton.addActionListener(new VerifyListener(this));
      GroupLayout listPanelLayout = new GroupLayout(this.listPanel);
      this.listPanel.setLayout(listPanelLayout);
      listPanelLayout.setHorizontalGroup(listPanelLayout.createParallelGroup(1).add(listPanelLayout.createSequentialGroup().add(listPanelLayout.createParallelGroup(2).add(1, this.listScrollPane, -1, 767, 32767).add(listPanelLayout.createSequentialGroup().add(this.verifyButton).add(22, 22, 22).add(this.saveButton, -2, 75, -2))).
              addContainerGap()));
      listPanelLayout.setVerticalGroup(listPanelLayout.createParallelGroup(1).add(2, listPanelLayout.createSequentialGroup().addContainerGap().add(this.listScrollPane, -1, 67, 32767).addPreferredGap(0).add(listPanelLayout.createParallelGroup(3).add(this.verifyButton).add(this.saveButton, -2, -1, -2)).addContainerGap()));
      // Page 2 is the file list with the verify and save buttons.
      this.tabbedPane.addTab("", this.listPanel);
      this.emptyLabel.setBackground(new Color(255, 255, 255));
      this.emptyLabel.setHorizontalAlignment(2);
      this.emptyLabel.setText(strings[26]);
      GroupLayout resultPanelLayout = new GroupLayout(this.resultPanel);
      this.resultPanel.setLayout(resultPanelLayout);
      resultPanelLayout.setHorizontalGroup(resultPanelLayout.createParallelGroup(1).add(this.emptyLabel, -1, 777, 32767));
      resultPanelLayout.setVerticalGroup(resultPanelLayout.createParallelGroup(1).add(this.emptyLabel, -1, 118, 32767));
      // Page 3 is the result page, holding only emptyLabel.
      this.tabbedPane.addTab("", this.resultPanel);
      this.autoCloseCheckBox.setText(strings[16]);
      this.autoCloseCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.autoCloseCheckBox.setMargin(new Insets(0, 0, 0, 0));
      this.keepOpenCheckBox.setText(strings[1]);
      this.keepOpenCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.keepOpenCheckBox.setMargin(new Insets(0, 0, 0, 0));
      GroupLayout checkBoxPanelLayout = new GroupLayout(this.checkBoxPanel);
      this.checkBoxPanel.setLayout(checkBoxPanelLayout);
      // A flexible gap of at least 348 pixels pushes keepOpenCheckBox towards the right edge.
      checkBoxPanelLayout.setHorizontalGroup(checkBoxPanelLayout.createParallelGroup(1).add(2, checkBoxPanelLayout.createSequentialGroup().add(this.autoCloseCheckBox).addPreferredGap(0, 348, 32767).add(this.keepOpenCheckBox).addContainerGap()));
      checkBoxPanelLayout.setVerticalGroup(checkBoxPanelLayout.createParallelGroup(1).add(checkBoxPanelLayout.createSequentialGroup().add(checkBoxPanelLayout.createParallelGroup(3).add(this.keepOpenCheckBox).add(this.autoCloseCheckBox)).addContainerGap(-1, 32767)));
      GroupLayout tabsPanelLayout = new GroupLayout(this.tabsPanel);
      this.tabsPanel.setLayout(tabsPanelLayout);
      tabsPanelLayout.setHorizontalGroup(tabsPanelLayout.createParallelGroup(1).add(this.tabbedPane, -1, 798, 32767).add(this.checkBoxPanel, -1, -1, 32767));
      tabsPanelLayout.setVerticalGroup(tabsPanelLayout.createParallelGroup(1).add(2, tabsPanelLayout.createSequentialGroup().add(this.tabbedPane, -1, 123, 32767).addPreferredGap(0).add(this.checkBoxPanel, -2, -1, -2)));
      GroupLayout layout = new GroupLayout(this.getContentPane());
      this.getContentPane().setLayout(layout);
      // Horizontally, the logo column keeps its preferred width, followed by a 6-pixel gap.
      // leftPanel keeps its preferred width, while rightPanel and tabsPanel take the remaining
      // width.
      layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(this.logoPanel, -2, -1, -2).add(6, 6, 6).add(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(this.leftPanel, -2, -1, -2).addPreferredGap(0).add(this.rightPanel, -1, -1, 32767)).add(this.tabsPanel, -1, -1, 32767)).addContainerGap()));
      layout.setVerticalGroup(layout.createParallelGroup(1).add(2, layout.createSequentialGroup().add(layout.createParallelGroup(2).add(layout.createSequentialGroup().add(11, 11, 11).add(this.leftPanel, -1, -1, 32767)).add(this.rightPanel, -1, -1, 32767)).addPreferredGap(0).add(this.tabsPanel, -2, -1, -2).addContainerGap()).add(this.logoPanel, -1, -1, 32767));
      // pack() sizes the dialog from these layouts; the constructor then sets its own size.
      this.pack();
   }

    /**
     * Stops the dialog from shrinking below a minimum size. When getKeyFlags() is null, width and
     * height are checked in turn. A 700 by 500 window is first widened to 790 by 500; then size
     * and limit become 500 and 570, so the window ends at 790 by 570. Otherwise only the width is
     * compared with 790, and the call that follows sets the height to 570.
     */
    @Override
    void onComponentChanged(ComponentEvent evt) {
       int[] keyFlags = AbstractCertificateDialog.getKeyFlags();
       int size = this.getWidth();
       int limit = 790;
       if (keyFlags == null) {
          if (size < limit) {
             this.setSize(790, this.getHeight());
          }

          size = this.getHeight();
          limit = 570;
       }

       if (size < limit) {
          this.setSize(this.getWidth(), 570);
       }
    }
   /**
    * Queues the signing through SignRunnable with invokeLater, so it runs after the current event
    * has finished. The dialog is passed as both constructor arguments.
    */
   private void onSignAction(ActionEvent evt) {
      SwingUtilities.invokeLater(new SignRunnable(this, this));
   }

   /**
    * Writes the current stream to a file whose path joins a system property with
    * buildOutputName(). It then starts an external command built from a table prefix and that
    * path. An exception from saving or from exec is shown in an error dialog, and its stack trace
    * is printed.
    */
   private void onOpenFileAction(ActionEvent evt) {
      try {
         Properties props = System.getProperties();
         String fname = props.getProperty(strings[12]) + this.buildOutputName();
         // The file must exist before exec runs, because the command refers to it by path.
         this.saveStreamToFile(new File(fname));
         String command = strings[14] + fname + "";
         Runtime.getRuntime().exec(command);
      } catch (Exception e) {
         DialogFactory.createErrorDialog(this, MessageManager.getMessage(strings[10]), e.getMessage()).setVisible(true);
         e.printStackTrace();
      }

   }

   /**
    * Each mode radio button passes both mode actions and a mode number to CryptoFacade.selectMode:
    * 0 for sign, 2 for verify and 1 for encrypt.
    */
   private void onSignRadioAction(ActionEvent evt) {
      CryptoFacade.selectMode(this.VerifyModeAction, this.ModeAction, 0);
   }

   private void onVerifyRadioAction(ActionEvent evt) {
      CryptoFacade.selectMode(this.VerifyModeAction, this.ModeAction, 2);
   }

   private void onEncryptRadioAction(ActionEvent evt) {
      CryptoFacade.selectMode(this.VerifyModeAction, this.ModeAction, 1);
   }

   /**
    * Clearing, showing certificates, saving, next and browse are each handed to CryptoFacade
    * without reading the event.
    */
   private void onClearAction(ActionEvent evt) {
      CryptoFacade.clear();
   }

   private void onOwnCertificateClick(MouseEvent evt) {
      CryptoFacade.showOwnCertificate();
   }

   private void onOtherCertificateClick(MouseEvent evt) {
      CryptoFacade.showOtherCertificate();
   }

   private void onSaveAction(ActionEvent evt) {
      CryptoFacade.save();
   }

   private void onNextAction(ActionEvent evt) {
      CryptoFacade.next();
   }

   private void onBrowseAction(ActionEvent evt) {
      CryptoFacade.browse();
   }

   /**
    * Standalone launcher. It builds the dialog, centres it again, installs a StatusPanel in the
    * tree holder through showPanel and shows it. Because the dialog is modal, setVisible blocks
    * until the dialog is hidden.
    */
   public static void main(String[] args) {
      SignatureDialog3 dlg = new SignatureDialog3();
      dlg.setResizable(true);
      Dimension dim = dlg.getSize();
      dlg.setLocation((int)(dlg.getToolkit().getScreenSize().getWidth() / 2.0D - dim.getSize().getWidth() / 2.0D), (int)(dlg.getToolkit().getScreenSize().getHeight() / 2.0D - dim.getSize().getHeight() / 2.0D));
      StatusPanel statusPanel = new StatusPanel(false, true, dlg);
      dlg.showPanel(statusPanel);
      dlg.setVisible(true);
   }

   /**
    * Only the verify button follows this flag; it is false from the constructor until the
    * superclass enables it.
    */
   @Override
   public void setButtonsEnabled(boolean enabled) {
      this.verifyButton.setEnabled(enabled);
   }

   @Override
   public void showMessage(String text) {
      this.saveButton.setText(text);
   }

   @Override
   public void setBusy(boolean busy) {
      this.signButton.setEnabled(busy);
   }

   @Override
   public void setSaveEnabled(boolean enabled) {
   }

   @Override
   public void setCancelEnabled(boolean enabled) {
      this.nextButton.setEnabled(enabled);
   }

   @Override
   public void setDialogTitle(String title) {
      this.nextButton.setText(title);
   }

   /**
    * Answered from autoCloseCheckBox, which the user ticks directly.
    */
   @Override
   public boolean isReady() {
      return this.autoCloseCheckBox.isSelected();
   }

   /**
    * Answered from keepOpenCheckBox, which the user ticks directly.
    */
   @Override
   public boolean canProceed() {
      return this.keepOpenCheckBox.isSelected();
   }

   /**
    * status becomes the label's horizontal alignment, so it must be a SwingConstants horizontal
    * value such as 0 (CENTER) or 2 (LEFT). JLabel rejects other values with an
    * IllegalArgumentException.
    */
   @Override
   public void showError(String text, int status) {
      this.statusLabel.setHorizontalAlignment(status);
      this.statusLabel.setText(text);
   }

   /**
    * The header sits above documentPanel inside the details box.
    */
   @Override
   public void showText(String text) {
      this.headerLabel.setText(text);
   }

   /**
    * Shown in the scrolling label on page 2; clearState resets it to an empty string.
    */
   @Override
   public void setFilePath(String newPath) {
      this.listInfoLabel.setText(newPath);
   }

   /**
    * Reads the mode buttons. When getKeyFlags() is null, verify gives 2, sign gives 1, and the
    * remaining choice, encrypt, gives 0. Otherwise only verify is tested: 1 if it is selected,
    * else 0.
    */
   @Override
   public int getSelectedIndex() {
      int[] keyFlags = AbstractCertificateDialog.getKeyFlags();
      boolean selected = this.verifyRadioButton.isSelected();
      if (keyFlags == null) {
         if (selected) {
            return 2;
         }

         if (this.signRadioButton.isSelected()) {
            return 1;
         }

         return 0;
      }

      return selected ? 1 : 0;
   }

   /**
    * When getKeyFlags() is null, index 2 selects verify, index 1 selects sign, and any other
    * value, such as 0 or 5, selects encrypt.
    */
   @Override
   public void selectIndex(int index) {
      int[] keyFlags = AbstractCertificateDialog.getKeyFlags();
      int expected = 2;
      if (keyFlags == null) {
         if (index == 2) {
            this.verifyRadioButton.setSelected(true);
            return;
         }

         expected = 1;
      }

      if (index == expected) {
         this.signRadioButton.setSelected(true);
         if (keyFlags == null) {
            return;
         }
      }

      this.encryptRadioButton.setSelected(true);
   }

   @Override
   public void setProgressVisible(boolean visible) {
      this.signRadioButton.setEnabled(visible);
   }

   /**
    * Replaces the details area with a sign-mode ModePanel, stores it in treeHelper, and then sets
    * the header; isMultiple and status are not used. loadData, saveData, validateInput and reset
    * read treeHelper, so one of the three show methods must run before them.
    */
   @Override
   public void showConfirmation(boolean isCert, boolean isMultiple, String text, String status) {
      this.treeHelper = new ModePanel(OperationType.SIGN, isCert, false, false);
      this.documentPanel.removeAll();
      this.documentPanel.repaint();
      this.documentPanel.setLayout(new GridLayout(1, 1));
      this.documentPanel.add(this.treeHelper);
      this.showText(text);
      this.treeHelper.repaint();
      this.documentPanel.repaint();
   }

   /**
    * Does the same replacement for verify mode, passing mode and context on to the ModePanel. It
    * repaints only the container, not the new panel.
    */
   @Override
   public void showDetails(boolean isCert, boolean isMultiple, String text, boolean mode, boolean context, String status) {
      this.treeHelper = new ModePanel(OperationType.VERIFY, isCert, mode, context);
      this.documentPanel.removeAll();
      this.documentPanel.setLayout(new GridLayout(1, 1));
      this.documentPanel.add(this.treeHelper);
      this.showText(text);
      this.documentPanel.repaint();
   }

   /**
    * Builds a ModePanel in STATUS_MODE; isError and status have no effect on it.
    */
   @Override
   public void showStatus(boolean isError, String text, String status) {
      this.treeHelper = new ModePanel(ModePanel.STATUS_MODE);
      this.documentPanel.removeAll();
      this.documentPanel.repaint();
      this.documentPanel.setLayout(new GridLayout(1, 1));
      this.documentPanel.add(this.treeHelper);
      this.showText(text);
      this.treeHelper.repaint();
      this.documentPanel.repaint();
   }

   @Override
   public void showList(String text, List<String> list, String filters) {
   }

   @Override
   public void showListChoice(String text, List<String> list, String filters) {
   }

   /**
    * Sets the text on page 1, shown above the indeterminate bar.
    */
   public void setProgressText(String newProgressText) {
      this.progressLabel.setText(newProgressText);
   }

   /**
    * Returns the dialog to a neutral state after an operation. It disables next and sign, enables
    * the sign mode button and selects mode index 1. It then blanks the status text with centred
    * alignment and empties both the details area and the header.
    */
   @Override
   public void showSummary() {
      this.setCancelEnabled(false);
      this.setBusy(false);
      this.setProgressVisible(true);
      this.selectIndex(1);
      this.showError("", 0);
      this.documentPanel.removeAll();
      this.showText("");
   }

   /**
    * Prints a table message to standard output. updateUI then reinstalls the tree's UI delegate,
    * which recomputes node sizes from the current model.
    */
   @Override
   public void updateTree() {
      System.out.println(strings[19]);
      tree.updateUI();
   }

   /**
    * When getKeyFlags() is null, a non-null component first empties treeHolderPanel. The path is
    * then scrolled into view, and the horizontal scrollbar is reset to 0 so the tree's left edge
    * stays visible for deep paths. A non-null component is always darkened, which requires it to
    * be a JLabel; otherwise the cast throws a ClassCastException.
    */
   @Override
   public void selectTreePath(TreePath path, Object component) {
      int[] keyFlags = AbstractCertificateDialog.getKeyFlags();
      if (keyFlags == null) {
         if (component != null) {
            this.treeHolderPanel.removeAll();
            this.treeHolderPanel.updateUI();
         }

         tree.scrollPathToVisible(path);
         this.treeScrollPane.getHorizontalScrollBar().setValue(0);
         this.treeScrollPane.repaint();
      }

      if (component != null) {
         this.darkenLabelBackground((JLabel)component);
      }

      tree.repaint();
   }

   /**
    * treeHolderPanel is emptied first in every case. When getKeyFlags() is null, a null panel
    * leaves the holder empty and returns; any other panel is added to the one-cell grid, and the
    * holder is refreshed with updateUI.
    */
   @Override
   public void showPanel(JPanel panel) {
      int[] keyFlags = AbstractCertificateDialog.getKeyFlags();
      this.treeHolderPanel.removeAll();
      JPanel target = panel;
      if (keyFlags == null) {
         if (panel == null) {
            return;
         }

         this.treeHolderPanel.add(panel);
         target = this.treeHolderPanel;
      }

      target.updateUI();
   }

   /**
    * Removes the icon from treeHelper's first button; reset puts an icon back.
    */
   @Override
   public void loadData() {
      this.treeHelper.getButtons()[0].getIconLabel().setIcon(null);
   }

   /**
    * Marks the label of treeHelper's first button in bold; validateInput switches it back to
    * plain.
    */
   @Override
   public void saveData() {
      this.setBoldLabelFont(this.treeHelper.getButtons()[0].getLabel());
   }

   @Override
   public void validateInput() {
      this.setPlainLabelFont(this.treeHelper.getButtons()[0].getLabel());
   }

   /**
    * deriveFont(0) gives Font.PLAIN. Setting the same text again and calling revalidate make the
    * label recompute its preferred size for the new font and request a new layout.
    */
   public void setPlainLabelFont(JLabel label) {
      label.setFont(label.getFont().deriveFont(0));
      label.setText(label.getText());
      label.revalidate();
   }

   /**
    * deriveFont(1) gives Font.BOLD. Bold text is wider, which is why revalidate follows.
    */
   private void setBoldLabelFont(JLabel label) {
      label.setFont(label.getFont().deriveFont(1));
      label.setText(label.getText());
      label.revalidate();
   }

   /**
    * When getKeyFlags() is null, each colour channel is lowered by 55 and clamped at 0. For
    * example, a background of (200, 40, 255) becomes (145, 0, 200). Each call darkens the label
    * further, so selecting the same label repeatedly ends at black.
    */
   private void darkenLabelBackground(JLabel label) {
      int shadeCoeff = 55;
      int[] keyFlags = AbstractCertificateDialog.getKeyFlags();
      int r = label.getBackground().getRed() - shadeCoeff;
      int g = r;
      if (keyFlags == null) {
         if (r < 0) {
            r = 0;
         }

         g = label.getBackground().getGreen() - shadeCoeff;
      }

      int b = g;
      if (keyFlags == null) {
         if (g < 0) {
            g = 0;
         }

         b = label.getBackground().getBlue() - shadeCoeff;
         if (b < 0) {
            b = 0;
         }
      }

      Color bgCol = new Color(r, g, b);
      label.setBackground(bgCol);
   }

   /**
    * Installs ExtBasicTabbedPaneUI, then fills the own and other certificate panels from
    * firstKeyInfo and secondKeyInfo. A panel is shown only when getKeyFlags() is null and its key
    * info is present. It then gets CertificateDisplay's description and, if one exists for the
    * certificate type, an icon that replaces the placeholder text. When no icon is found, the
    * placeholder text stays. The file path label is cleared last.
    */
   @Override
   public void clearState() {
      int[] keyFlags = AbstractCertificateDialog.getKeyFlags();
      this.tabbedPane.setUI(new ExtBasicTabbedPaneUI());
      if (keyFlags == null) {
         if (this.firstKeyInfo != null) {
            this.ownCertificateLabel.setText(CertificateDisplay.describeCertInfo(this.firstKeyInfo));
            Icon icon = CertificateDisplay.getCertificateIcon(this.firstKeyInfo.getCertificateType());
            if (icon != null) {
               this.ownCertificateIconLabel.setText("");
               this.ownCertificateIconLabel.setIcon(icon);
            }

            this.ownCertificatePanel.setVisible(true);
         } else {
            this.ownCertificatePanel.setVisible(false);
         }
      } else {
         this.ownCertificatePanel.setVisible(false);
      }

      if (keyFlags == null) {
         if (this.secondKeyInfo != null) {
            this.otherCertificateLabel.setText(CertificateDisplay.describeCertInfo(this.secondKeyInfo));
            Icon icon = CertificateDisplay.getCertificateIcon(this.secondKeyInfo.getCertificateType());
            if (icon != null) {
               this.otherCertificateIconLabel.setText("");
               this.otherCertificateIconLabel.setIcon(icon);
            }

            this.otherCertificatePanel.setVisible(true);
         } else {
            this.otherCertificatePanel.setVisible(false);
         }
      } else {
         this.otherCertificatePanel.setVisible(false);
      }

      this.setFilePath("");
   }

   /**
    * Shows page 2, the file list with the verify and save buttons; the window itself stays open.
    */
   @Override
   public void closeDialog() {
      this.tabbedPane.setSelectedIndex(2);
   }

   @Override
   public void finish() {
   }

   /**
    * Shows page 0, the status text with the sign and next buttons.
    */
   @Override
   public void refreshView() {
      this.tabbedPane.setSelectedIndex(0);
   }

   /**
    * Loads an icon from a table resource onto treeHelper's first button, undoing loadData, and
    * then shows page 1, the progress bar.
    */
   @Override
   public void reset() {
      this.treeHelper.getButtons()[0].getIconLabel().setIcon(new ImageIcon(ResourceLoader.loadResource(strings[23])));
      this.tabbedPane.setSelectedIndex(1);
   }

   @Override
   public void setNextEnabled(boolean enabled) {
   }

   /**
    * Queues the selection through SelectNodesRunnable with invokeLater, so the tree is changed on
    * the event dispatch thread even when the caller runs elsewhere.
    */
   @Override
   public void setSelectedNodes(TreeNode[] selection) {
      SwingUtilities.invokeLater(new SelectNodesRunnable(this, selection));
   }

   /**
    * mapKeyType converts the key type, and -1 means there is no page for it, so the call does
    * nothing. Otherwise PageRunnable is queued on the event thread. When getKeyFlags() is
    * non-null, nothing happens.
    */
   @Override
   public void setPageIndex(int keyType) {
      int[] keyFlags = AbstractCertificateDialog.getKeyFlags();
      int flag = this.mapKeyType(keyType);
      if (keyFlags == null) {
         if (flag == -1) {
            return;
         }

         SwingUtilities.invokeLater(new PageRunnable(this, flag));
      }

   }

   /**
    * Uses the same mapping and guard as setPageIndex, but queues a ViewModeRunnable instead.
    */
   @Override
   public void setViewMode(int keyType) {
      int[] keyFlags = AbstractCertificateDialog.getKeyFlags();
      int flag = this.mapKeyType(keyType);
      if (keyFlags == null) {
         if (flag == -1) {
            return;
         }

         SwingUtilities.invokeLater(new ViewModeRunnable(this, flag));
      }

   }

   @Override
   public void setReady(boolean ready) {
   }

   // Decodes the string table; the second part is decoded with a different key.
   static {
      // Fills a 32-slot table while walking through encoded text chunk by chunk. Each chunk's
      // length is read from the character that follows the previous chunk, and the first pass
      // starts from a fixed length.
      String[] decoded = new String[32];
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      char chunkLength = '\u0138';
      int position = -1;
      int key = 119;
      boolean secondPart = false;

      while (true) {
         ++position;
         char[] buffer = encoded.substring(position, position + chunkLength).toCharArray();
         int i = 0;
         do {
            int mask;
            // Each character is XORed with the current key combined with one of seven masks,
            // chosen by the character's position modulo 7.
            switch (i % 7) {
            case 0:
               mask = 105;
               break;
            case 1:
               mask = 36;
               break;
            case 2:
               mask = 103;
               break;
            case 3:
               mask = 45;
               break;
            case 4:
               mask = 49;
               break;
            case 5:
               mask = 16;
               break;
            default:
               mask = 58;
               break;
            }

            buffer[i] = (char)(buffer[i] ^ (key ^ mask));
            ++i;
         } while (i < buffer.length);

         // Each string is interned so that equal strings share one instance. count grows by one
         // per chunk across both passes.
         decoded[count++] = new String(buffer).intern();
         position += chunkLength;
         if (position < encodedLength) {
            chunkLength = encoded.charAt(position);
            continue;
         }

         // The first time the text runs out, the loop restarts on the second text with key 75 and
         // a first chunk length of 10; the second time, the loop ends.
         if (secondPart) {
            break;
         }

         encoded = "";
         encodedLength = encoded.length();
         chunkLength = '\n';
         position = -1;
         key = 75;
         secondPart = true;
      }

      // Published only after both passes have finished, so every lookup in this class sees the
      // complete table.
      strings = decoded;
   }

   // Entry points used by the listener classes of this package.
   static void dispatchEncryptRadioAction(SignatureDialog3 dialog, ActionEvent evt) {
      // Each forwarder passes the event on unchanged, which lets the handlers stay private; the
      // listener instances are each created with this dialog in initComponents.
      dialog.onEncryptRadioAction(evt);
   }

   static void dispatchVerifyRadioAction(SignatureDialog3 dialog, ActionEvent evt) {
      dialog.onVerifyRadioAction(evt);
   }

   static void dispatchSignRadioAction(SignatureDialog3 dialog, ActionEvent evt) {
      dialog.onSignRadioAction(evt);
   }

   static void dispatchSignAction(SignatureDialog3 dialog, ActionEvent evt) {
      // The signing itself is deferred again by onSignAction through invokeLater.
      dialog.onSignAction(evt);
   }

   static void dispatchOpenFileAction(SignatureDialog3 dialog, ActionEvent evt) {
      dialog.onOpenFileAction(evt);
   }

   static void dispatchOwnCertificateClick(SignatureDialog3 dialog, MouseEvent evt) {
      dialog.onOwnCertificateClick(evt);
   }

   static void dispatchOtherCertificateClick(SignatureDialog3 dialog, MouseEvent evt) {
      dialog.onOtherCertificateClick(evt);
   }

   static void dispatchBrowseAction(SignatureDialog3 dialog, ActionEvent evt) {
      dialog.onBrowseAction(evt);
   }

   static void dispatchNextAction(SignatureDialog3 dialog, ActionEvent evt) {
      // Reached only while nextButton is enabled, which means after setCancelEnabled(true),
      // because a disabled button fires no action events.
      dialog.onNextAction(evt);
   }

   static void dispatchSaveAction(SignatureDialog3 dialog, ActionEvent evt) {
      // Fired by saveButton, whose caption showMessage can replace.
      dialog.onSaveAction(evt);
   }

   static void dispatchClearAction(SignatureDialog3 dialog, ActionEvent evt) {
      dialog.onClearAction(evt);
   }
}

/*
 * Builds and runs a modal Swing window where the user picks one of three modes (sign, verify or a
 * third one), sees up to two key descriptions and follows an operation through a tabbed status
 * area. The window is a view: private handlers pass user actions on to the inherited controller,
 * and the controller calls back the overridden setters to toggle buttons, swap the panel inside
 * contentPanel or radioContentPanel, and switch the tabbed pane between its cards. Clicks reach
 * the private handlers by one path: a small nested listener, then a static call* bridge, then the
 * handler. All label texts, font names and resource paths are read by index from messageKeys,
 * which the static initializer fills when the class loads. showProgressDone, hideProgress,
 * clearTree and onFinish all act on the first button of whatever treeRenderer holds, and
 * showDialog, showDialogDetailed and showConfirm replace that panel.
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
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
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
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.icons.ImageResources;
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.preview.ContentPanel;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SigningDialog2 extends CryptoBaseDialog {
   
   private static final long serialVersionUID = -3978440681632819329L;
   
   /**
    * Builds the component tree, then sets the window's behaviour and size. setSize here overrides
    * the size that pack() chose inside initComponents. The window is then centred from its final
    * size: on a 1920x1080 screen, 900x745 gives x = 960 - 450 = 510 and y = (int)(540 - 372.5) =
    * 167.
    */
   public SigningDialog2() {
      initComponents();
      // Cursor type 12 is HAND_CURSOR, so both help labels look clickable. Their mouse listeners
      // open the first and second key details.
      firstKeyLabelHelp.setCursor(Cursor.getPredefinedCursor(12));
      secondKeyLabelHelp.setCursor(Cursor.getPredefinedCursor(12));
      JRootPane rp = getRootPane();
      // Condition 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the binding fires whichever child of
      // the window has focus.
      InputMap inp = rp.getInputMap(1);
      // Key code 112 with no modifiers is F1. The input map links it to table entry 5, and the
      // next line registers RunAction in the action map under table entry 14.
      inp.put(KeyStroke.getKeyStroke(112, 0), SigningDialog2.messageKeys[5]);
      rp.getActionMap().put(SigningDialog2.messageKeys[14], new RunAction(this));
      setModal(true);
      setResizable(true);
      setSize(900, 745);
      // Through the override further down, this disables only the finish panel's cancel button
      // until the controller enables it.
      setButtonsEnabled(false);
      Dimension winSize = getSize();
      setLocation((int) (getToolkit().getScreenSize().getWidth() / 2.0d
            - winSize.getSize().getWidth() / 2.0d), (int) (getToolkit().getScreenSize().getHeight() / 2.0d
            - winSize.getSize().getHeight() / 2.0d));
   }
   
   /**
    * Creates every component first, because the later layout code refers to them. Then it gives
    * each panel a GroupLayout and ends with pack(). The tree field is inherited and must already
    * be non-null when this runs, since its border is set and it is placed in a scroll pane.
    */
   private void initComponents() {
      this.radioGroup = new ButtonGroup();
      this.logoPanel = new JPanel();
      this.logoLabel = new JLabel();
      this.leftPanel = new JPanel();
      this.controlsTreePanel = new JPanel();
      this.controlsTreeScrollPane = new JScrollPane();
      this.detailsPanel = new JPanel();
      this.contentPanel = new JPanel();
      this.headerLabelControls = new JLabel();
      this.rightPanel = new JPanel();
      this.controlsMainPanel = new JPanel();
      this.signRadio = new JRadioButton();
      this.verifyRadio = new JRadioButton();
      this.encryptRadio = new JRadioButton();
      this.radioContentPanel = new JPanel();
      this.radioButtonsPanel = new JPanel();
      this.pastePublicKeyButton = new JButton();
      this.verifyControlsButton = new JButton();
      this.secondKeyPanel = new JPanel();
      this.secondKeyLabel = new JLabel();
      this.secondKeyLabelHelp = new JLabel();
      this.firstKeyPanel = new JPanel();
      this.firstKeyLabel = new JLabel();
      this.firstKeyLabelHelp = new JLabel();
      this.mainPanel = new JPanel();
      this.tabbedPane = new JTabbedPane();
      this.controlsTabPanel = new JPanel();
      this.saveButton = new JButton();
      this.restartButton = new JButton();
      this.messagePanel = new JPanel();
      this.msgLabel = new JLabel();
      this.progressPanel = new JPanel();
      this.progressBarLabel = new JLabel();
      this.progressBar = new JProgressBar();
      this.finishPanel = new JPanel();
      this.listScrollFinishPanel = new JScrollPane();
      this.listLabelFinishPanel = new JLabel();
      this.okButtonFinishPanel = new JButton();
      this.cancelButtonFinishPanel = new JButton();
      this.cursorWaitPanel = new JPanel();
      this.cursorWaitLabel = new JLabel();
      this.checkBoxesPanel = new JPanel();
      this.programHashBox = new JCheckBox();
      this.showAllLabelsBox = new JCheckBox();
      // 0 is DO_NOTHING_ON_CLOSE, so the window's close box does not hide or dispose the dialog.
      setDefaultCloseOperation(0);
      this.logoPanel.setBackground(new Color(255, 255, 255));
      this.logoLabel.setHorizontalAlignment(0);
      this.logoLabel.setIcon(new ImageIcon(getClass().getResource(SigningDialog2.messageKeys[1])));
      GroupLayout logoPanelLayout = new GroupLayout(this.logoPanel);
      this.logoPanel.setLayout(logoPanelLayout);
      // The size triples passed to add are (minimum, preferred, maximum). Here -1 means the
      // component's default size, -2 its preferred size and 32767 no limit. For example, (-1, 662,
      // 32767) lets the logo label grow vertically from a preferred height of 662.
      logoPanelLayout.setHorizontalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.logoLabel, -1, -1, 32767));
      logoPanelLayout.setVerticalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(this.logoLabel, -1, 662, 32767));
      this.controlsTreePanel.setBorder(
            BorderFactory.createTitledBorder(null, SigningDialog2.messageKeys[27], 0, 0, new Font(SigningDialog2.messageKeys[22], 0, 11), new Color(0, 0, 0)));
      this.tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      this.controlsTreeScrollPane.setViewportView(this.tree);
      GroupLayout controlsTreePanelLayout = new GroupLayout(this.controlsTreePanel);
      this.controlsTreePanel.setLayout(controlsTreePanelLayout);
      controlsTreePanelLayout.setHorizontalGroup(controlsTreePanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(this.controlsTreeScrollPane, -1, 229, 32767));
      controlsTreePanelLayout.setVerticalGroup(controlsTreePanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(this.controlsTreeScrollPane, -1, 223, 32767));
      this.detailsPanel.setBorder(
            BorderFactory.createTitledBorder(null, SigningDialog2.messageKeys[15], 0, 0, new Font(SigningDialog2.messageKeys[3], 0, 11), new Color(0, 0, 0)));
      // Minimum, preferred and maximum are all set to 245x190, so the layout can never resize the
      // details box.
      this.detailsPanel.setMaximumSize(new Dimension(245, 190));
      this.detailsPanel.setMinimumSize(new Dimension(245, 190));
      this.detailsPanel.setPreferredSize(new Dimension(245, 190));
      GroupLayout contentPanelLayout = new GroupLayout(this.contentPanel);
      this.contentPanel.setLayout(contentPanelLayout);
      // contentPanel starts as an empty 229x154 gap. The show* methods later replace its layout
      // with GridLayout(1,1) and put an OperationPanel inside.
      contentPanelLayout
            .setHorizontalGroup(contentPanelLayout
                  .createParallelGroup(GroupLayout.LEADING).add(0, 229, 32767));

      contentPanelLayout.setVerticalGroup(contentPanelLayout
            .createParallelGroup(GroupLayout.LEADING).add(0, 154, 32767));

      GroupLayout detailsPanelLayout = new GroupLayout(this.detailsPanel);
      this.detailsPanel.setLayout(detailsPanelLayout);
      detailsPanelLayout
            .setHorizontalGroup(detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(this.contentPanel, -1, -1, 32767)
                  .add(this.headerLabelControls, -1, 229, 32767));

      detailsPanelLayout.setVerticalGroup(detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(detailsPanelLayout.createSequentialGroup().add(this.headerLabelControls)
                  .addPreferredGap(LayoutStyle.RELATED).add(this.contentPanel, -1, -1, 32767)));
      GroupLayout leftPanelLayout = new GroupLayout(this.leftPanel);
      
      this.leftPanel.setLayout(leftPanelLayout);
      // The -2, -1, -2 triple pins each panel to its preferred width, so the left column does not
      // stretch when the window widens.
      leftPanelLayout.setHorizontalGroup(leftPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(this.detailsPanel, -2, -1, -2)
        .add(this.controlsTreePanel, -2, -1, -2));
      
      // The alignment argument 2 is TRAILING in this GroupLayout. The tree panel sits above the
      // fixed details panel and takes any extra height.
      leftPanelLayout.setVerticalGroup(leftPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, leftPanelLayout.createSequentialGroup()
          .add(this.controlsTreePanel, -1, -1, 32767)
          .addPreferredGap(LayoutStyle.RELATED)
          .add(this.detailsPanel, -2, -1, -2)));
      this.controlsMainPanel.setBorder(BorderFactory.createTitledBorder(
            null, SigningDialog2.messageKeys[24], 0, 0, new Font(SigningDialog2.messageKeys[3], 0, 11), new Color(0, 0, 0)));
      this.controlsMainPanel.setPreferredSize(new Dimension(435, 173));
      // The button group makes the three radios mutually exclusive. Because sign starts selected,
      // getProgress returns 1 before the user clicks anything.
      this.radioGroup.add(this.signRadio);
      this.signRadio.setSelected(true);
      this.signRadio.setText(SigningDialog2.messageKeys[25]);
      this.signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.signRadio.setMargin(new Insets(0, 0, 0, 0));
      // The sign radio leads to selectMode with 1, the verify radio with 2 and the third radio
      // with 0. These numbers match what getProgress returns for each selection.
      this.signRadio.addActionListener(new SignModeListener(this));
      this.radioGroup.add(this.verifyRadio);
      this.verifyRadio.setText(SigningDialog2.messageKeys[18]);
      this.verifyRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.verifyRadio.setMargin(new Insets(0, 0, 0, 0));
      this.verifyRadio.addActionListener(new VerifyModeListener(this));
      this.radioGroup.add(this.encryptRadio);
      this.encryptRadio.setText(SigningDialog2.messageKeys[30]);
      this.encryptRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.encryptRadio.setMargin(new Insets(0, 0, 0, 0));
      this.encryptRadio.addActionListener(new ThirdModeListener(this));
      // GridLayout(1,1) makes the single panel that setContentPanel adds fill the whole area.
      // SoftBevelBorder type 1 is LOWERED.
      this.radioContentPanel.setLayout(new GridLayout(1, 1));
      this.radioContentPanel.setBorder(new SoftBevelBorder(1));
      // FlowLayout alignment 2 is RIGHT, so the two buttons gather at the right edge.
      this.radioButtonsPanel.setLayout(new FlowLayout(2));
      this.pastePublicKeyButton.setText(SigningDialog2.messageKeys[28]);
      this.pastePublicKeyButton.setMaximumSize(new Dimension(121, 23));
      this.pastePublicKeyButton.setMinimumSize(new Dimension(121, 23));
      this.pastePublicKeyButton.setPreferredSize(new Dimension(121, 23));
      // This button's listener calls onAbout, which posts a ViewUpdateTask to the event thread.
      this.pastePublicKeyButton.addActionListener(new BrowseListener(this));
      this.radioButtonsPanel.add(this.pastePublicKeyButton);
      this.verifyControlsButton.setText(SigningDialog2.messageKeys[12]);
      // This button's listener calls openManual, which saves output to a file and starts an
      // external command on it.
      this.verifyControlsButton.addActionListener(new ConfirmListener(this));
      this.radioButtonsPanel.add(this.verifyControlsButton);
      GroupLayout controlsMainPanelLayout = new GroupLayout(this.controlsMainPanel);
      this.controlsMainPanel.setLayout(controlsMainPanelLayout);
      controlsMainPanelLayout.setHorizontalGroup(controlsMainPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(controlsMainPanelLayout.createSequentialGroup()
          .add(this.signRadio)
          .add(14, 14, 14)
          .add(this.verifyRadio)
          .add(35, 35, 35)
          .add(this.encryptRadio)
          .addContainerGap(287, 32767))
        .add(this.radioButtonsPanel, -1, 547, 32767)
        .add(this.radioContentPanel, -1, 547, 32767));
      controlsMainPanelLayout.setVerticalGroup(controlsMainPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(controlsMainPanelLayout.createSequentialGroup()
          .add(controlsMainPanelLayout.createParallelGroup(GroupLayout.BASELINE)
            .add(this.signRadio)
            .add(this.verifyRadio)
            .add(this.encryptRadio))
          .addPreferredGap(LayoutStyle.RELATED)
          .add(this.radioContentPanel, -1, 137, 32767)
          .addPreferredGap(LayoutStyle.RELATED)
          .add(this.radioButtonsPanel, -2, -1, -2)));
      
      this.secondKeyPanel.setBorder(BorderFactory.createTitledBorder(
            null, SigningDialog2.messageKeys[20], 0, 0, new Font(SigningDialog2.messageKeys[3], 0, 11), new Color(0, 0, 0)));
      
      this.secondKeyLabel.setText(SigningDialog2.messageKeys[17]);
      
      this.secondKeyLabelHelp.setText(SigningDialog2.messageKeys[26]);
      // Clicking the second help label asks the controller for the signer details.
      this.secondKeyLabelHelp.addMouseListener(new CertLabelMouseListener(this));

      GroupLayout secondKeyPanelLayout = new GroupLayout(this.secondKeyPanel);
      this.secondKeyPanel.setLayout(secondKeyPanelLayout);
      secondKeyPanelLayout.setHorizontalGroup(secondKeyPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, secondKeyPanelLayout.createSequentialGroup()
          .add(this.secondKeyLabel, -1, 507, 32767)
          .addPreferredGap(LayoutStyle.RELATED)
          .add(this.secondKeyLabelHelp)));
      
      secondKeyPanelLayout.setVerticalGroup(secondKeyPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(this.secondKeyLabel, -1, 75, 32767)
        .add(2, secondKeyPanelLayout.createSequentialGroup()
          .addContainerGap(44, 32767)
          .add(this.secondKeyLabelHelp, -2, 31, -2)));
      this.firstKeyPanel.setBorder(BorderFactory.createTitledBorder(
            null, SigningDialog2.messageKeys[7], 0, 0, new Font(SigningDialog2.messageKeys[3], 0, 11), new Color(51, 51, 51)));
      // The first key label starts with the same table entry used by the second help label and the
      // wait label. refreshView replaces it once key information exists.
      this.firstKeyLabel.setText(SigningDialog2.messageKeys[26]);
      this.firstKeyLabelHelp.setText(SigningDialog2.messageKeys[19]);
      // Clicking the first help label asks the controller for the issuer details.
      this.firstKeyLabelHelp.addMouseListener(new KeyLabelMouseListener(this));
      GroupLayout firstKeyPanelLayout = new GroupLayout(this.firstKeyPanel);
      this.firstKeyPanel.setLayout(firstKeyPanelLayout);
      firstKeyPanelLayout.setHorizontalGroup(firstKeyPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, firstKeyPanelLayout.createSequentialGroup()
          .add(this.firstKeyLabel, -1, 507, 32767)
          .addPreferredGap(LayoutStyle.RELATED)
          .add(this.firstKeyLabelHelp)));
      
      firstKeyPanelLayout.setVerticalGroup(firstKeyPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, firstKeyPanelLayout.createSequentialGroup()
          .addContainerGap(41, 32767)
          .add(this.firstKeyLabelHelp, -2, 34, -2))
        .add(this.firstKeyLabel, -1, 75, 32767));
      
      GroupLayout rightPanelLayout = new GroupLayout(this.rightPanel);
      this.rightPanel.setLayout(rightPanelLayout);
      rightPanelLayout.setHorizontalGroup(rightPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, this.controlsMainPanel, -1, 563, 32767)
        .add(this.secondKeyPanel, -1, -1, 32767)
        .add(this.firstKeyPanel, -1, -1, 32767));
      // Vertically the two key panels keep their preferred heights, and the controls panel below
      // them takes all the remaining height.
      rightPanelLayout.setVerticalGroup(rightPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(rightPanelLayout.createSequentialGroup()
          .addContainerGap()
          .add(this.firstKeyPanel, -2, -1, -2)
          .addPreferredGap(LayoutStyle.RELATED)
          .add(this.secondKeyPanel, -2, -1, -2)
          .addPreferredGap(LayoutStyle.RELATED)
          .add(this.controlsMainPanel, -1, 227, 32767)));
      
      this.mainPanel.setBorder(BorderFactory.createTitledBorder(
            null, SigningDialog2.messageKeys[16], 0, 0, new Font(SigningDialog2.messageKeys[3], 0, 11), new Color(0, 0, 0)));
      
      // Placement 2 is LEFT. The pane is disabled, so the user cannot click between tabs; only
      // resetView, onFinish and clearView switch cards, through setSelectedIndex.
      this.tabbedPane.setTabPlacement(2);
      this.tabbedPane.setEnabled(false);
      
      this.saveButton.setText(SigningDialog2.messageKeys[31]);
      
      this.saveButton.setMaximumSize(new Dimension(90, 23));
      this.saveButton.setMinimumSize(new Dimension(90, 23));
      this.saveButton.setPreferredSize(new Dimension(90, 23));
      this.saveButton.addActionListener(new SaveListener(this));
      this.restartButton.setText(SigningDialog2.messageKeys[4]);
      this.restartButton.setMaximumSize(new Dimension(90, 23));
      this.restartButton.setMinimumSize(new Dimension(90, 23));
      // Restart starts disabled, and only setNextEnabled turns it on.
      this.restartButton.setEnabled(false);
      this.restartButton.setPreferredSize(new Dimension(90, 23));
      this.restartButton.addActionListener(new CloseListener(this));
      this.messagePanel.setBackground(new Color(255, 255, 255));
      this.messagePanel.setBorder(BorderFactory.createTitledBorder(""));
      this.msgLabel.setHorizontalAlignment(0);
      this.msgLabel.setText(SigningDialog2.messageKeys[10]);
      GroupLayout messagePanelLayout = new GroupLayout(this.messagePanel);
      this.messagePanel.setLayout(messagePanelLayout);
      messagePanelLayout.setHorizontalGroup(messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(this.msgLabel, -1, 751, 32767));
      messagePanelLayout.setVerticalGroup(messagePanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(this.msgLabel, -1, 51, 32767));
      
      GroupLayout controlsTabPanelLayout = new GroupLayout(this.controlsTabPanel);
      this.controlsTabPanel.setLayout(controlsTabPanelLayout);
      controlsTabPanelLayout.setHorizontalGroup(controlsTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, controlsTabPanelLayout.createSequentialGroup()
          .add(controlsTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
            .add(this.messagePanel, -1, -1, 32767)
            .add(controlsTabPanelLayout.createSequentialGroup()
              .add(this.restartButton, -2, -1, -2)
              .addPreferredGap(LayoutStyle.RELATED)
              .add(this.saveButton, -2, -1, -2)))
          .addContainerGap()));
      controlsTabPanelLayout.setVerticalGroup(controlsTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, controlsTabPanelLayout.createSequentialGroup()
          .addContainerGap()
          .add(this.messagePanel, -1, -1, 32767)
          .addPreferredGap(LayoutStyle.RELATED)
          .add(controlsTabPanelLayout.createParallelGroup(GroupLayout.BASELINE)
            .add(this.saveButton, -2, -1, -2)
            .add(this.restartButton, -2, -1, -2))
          .addContainerGap()));
      
      // The tabs are added without titles, and their indexes matter: 0 is this controls card, 1
      // the progress card, 2 the finish card and 3 the wait card.
      this.tabbedPane.addTab("", this.controlsTabPanel);
      this.progressBarLabel.setForeground(new Color(0, 0, 102));
      this.progressBarLabel.setHorizontalAlignment(0);
      this.progressBarLabel.setVerticalAlignment(1);
      // An indeterminate bar animates with no value. Nothing here ever sets a progress value.
      this.progressBar.setIndeterminate(true);
      GroupLayout progressPanelLayout = new GroupLayout(this.progressPanel);
      this.progressPanel.setLayout(progressPanelLayout);
      progressPanelLayout.setHorizontalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, progressPanelLayout.createSequentialGroup()
          .addContainerGap()
          .add(progressPanelLayout.createParallelGroup(GroupLayout.TRAILING)
            .add(1, this.progressBarLabel, -1, 757, 32767)
            .add(1, this.progressBar, -1, 757, 32767))
          .addContainerGap()));
      
      progressPanelLayout.setVerticalGroup(progressPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, progressPanelLayout.createSequentialGroup()
          .addContainerGap()
          .add(this.progressBarLabel, -1, 72, 32767)
          .addPreferredGap(LayoutStyle.RELATED)
          .add(this.progressBar, -2, -1, -2)
          .addContainerGap()));
      
      this.tabbedPane.addTab("", this.progressPanel);
      this.listLabelFinishPanel.setBackground(new Color(255, 255, 255));
      // Alignment 2 is LEFT. setOpaque(true) below is needed for the white background to paint,
      // because a JLabel is transparent by default.
      this.listLabelFinishPanel.setHorizontalAlignment(2);
      this.listLabelFinishPanel.setText(SigningDialog2.messageKeys[23]);
      this.listLabelFinishPanel.setOpaque(true);
      this.listScrollFinishPanel.setViewportView(this.listLabelFinishPanel);
      
      this.okButtonFinishPanel.setText(SigningDialog2.messageKeys[13]);
      this.okButtonFinishPanel.setMaximumSize(new Dimension(81, 23));
      this.okButtonFinishPanel.setMinimumSize(new Dimension(81, 23));
      this.okButtonFinishPanel.setPreferredSize(new Dimension(81, 23));
      this.okButtonFinishPanel.addActionListener(new OpenListener(this));
      
      this.cancelButtonFinishPanel.setText(SigningDialog2.messageKeys[0]);
      this.cancelButtonFinishPanel.addActionListener(new CancelListener(this));
      GroupLayout finishPanelLayout = new GroupLayout(this.finishPanel);
      this.finishPanel.setLayout(finishPanelLayout);
      finishPanelLayout.setHorizontalGroup(finishPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(finishPanelLayout.createSequentialGroup()
          .add(finishPanelLayout.createParallelGroup(GroupLayout.TRAILING)
            .add(1, this.listScrollFinishPanel, -1, 767, 32767)
            .add(finishPanelLayout.createSequentialGroup()
              .add(this.cancelButtonFinishPanel)
              .add(22, 22, 22)
              .add(this.okButtonFinishPanel, -2, 75, -2)))
          .addContainerGap()));
      finishPanelLayout.setVerticalGroup(finishPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, finishPanelLayout.createSequentialGroup()
          .addContainerGap()
          .add(this.listScrollFinishPanel, -1, 67, 32767)
          .addPreferredGap(LayoutStyle.RELATED)
          .add(finishPanelLayout.createParallelGroup(GroupLayout.BASELINE)
            .add(this.cancelButtonFinishPanel)
            .add(this.okButtonFinishPanel, -2, -1, -2))
          .addContainerGap()));
      // Added as tab index 2, which clearView selects.
      this.tabbedPane.addTab("", this.finishPanel);
      this.cursorWaitLabel.setBackground(new Color(255, 255, 255));
      this.cursorWaitLabel.setHorizontalAlignment(2);
      this.cursorWaitLabel.setText(SigningDialog2.messageKeys[26]);
      GroupLayout cursorWaitPanelLayout = new GroupLayout(this.cursorWaitPanel);
      this.cursorWaitPanel.setLayout(cursorWaitPanelLayout);
      cursorWaitPanelLayout.setHorizontalGroup(cursorWaitPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(this.cursorWaitLabel, -1, 777, 32767));
      cursorWaitPanelLayout.setVerticalGroup(cursorWaitPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(this.cursorWaitLabel, -1, 118, 32767));
      // Added as tab index 3, which no method here selects.
      this.tabbedPane.addTab("", this.cursorWaitPanel);
      this.programHashBox.setText(SigningDialog2.messageKeys[8]);
      this.programHashBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.programHashBox.setMargin(new Insets(0, 0, 0, 0));
      this.showAllLabelsBox.setText(SigningDialog2.messageKeys[29]);
      this.showAllLabelsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.showAllLabelsBox.setMargin(new Insets(0, 0, 0, 0));
      GroupLayout checkBoxesPanelLayout = new GroupLayout(this.checkBoxesPanel);
      this.checkBoxesPanel.setLayout(checkBoxesPanelLayout);
      // The flexible gap, with a preferred width of 348, pushes the second check box to the right
      // edge.
      checkBoxesPanelLayout.setHorizontalGroup(checkBoxesPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, checkBoxesPanelLayout.createSequentialGroup()
          .add(this.programHashBox)
          .addPreferredGap(LayoutStyle.RELATED, 348, 32767)
          .add(this.showAllLabelsBox)
          .addContainerGap()));
      checkBoxesPanelLayout.setVerticalGroup(checkBoxesPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(checkBoxesPanelLayout.createSequentialGroup()
          .add(checkBoxesPanelLayout.createParallelGroup(GroupLayout.BASELINE)
          .add(this.showAllLabelsBox)
          .add(this.programHashBox))
          .addContainerGap(-1, 32767)));
      GroupLayout mainPanelLayout = new GroupLayout(this.mainPanel);
      this.mainPanel.setLayout(mainPanelLayout);
      mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(this.tabbedPane, -1, 798, 32767)
        .add(this.checkBoxesPanel, -1, -1, 32767));
      mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, mainPanelLayout.createSequentialGroup()
          .add(this.tabbedPane, -1, 123, 32767)
          .addPreferredGap(LayoutStyle.RELATED)
          .add(this.checkBoxesPanel, -2, -1, -2)));
      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      // Horizontally the logo sits on the left. Next to it the left and right panels share a row
      // above the full-width main panel.
      layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
          .add(layout.createSequentialGroup()
            .add(this.logoPanel, -2, -1, -2)
            .add(6, 6, 6)
            .add(layout.createParallelGroup(GroupLayout.LEADING)
              .add(layout.createSequentialGroup()
                .add(this.leftPanel, -2, -1, -2)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.rightPanel, -1, -1, 32767))
            .add(this.mainPanel, -1, -1, 32767))
            .addContainerGap()));
      
      layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
        .add(2, layout.createSequentialGroup()
          .add(layout.createParallelGroup(GroupLayout.TRAILING)
            .add(layout.createSequentialGroup()
              .add(11, 11, 11)
              .add(this.leftPanel, -1, -1, 32767))
            .add(this.rightPanel, -1, -1, 32767))
          .addPreferredGap(LayoutStyle.RELATED)
          .add(this.mainPanel, -2, -1, -2)
          .addContainerGap())
          .add(this.logoPanel, -1, -1, 32767));
      
      // pack() sizes the window to its preferred layout. The constructor then overrides this with
      // a fixed 900x745.
      pack();
   }
   
   /**
    * Keeps the window at least 790x570 after each component event. For example, 700x600 becomes
    * 790x600 and the height check returns early. 800x500 keeps its width and becomes 800x570.
    */
   @Override
   void onComponentEvent(ComponentEvent componentEvent) {
      if (getWidth() < 790) {
        setSize(790, getHeight());
      }
      if (getHeight() >= 570) {
        return;
      }
      setSize(getWidth(), 570);
   }
   
   /**
    * Does no work directly: it queues a ViewUpdateTask on the event thread, so it runs after the
    * current click has been handled.
    */
   private void onAbout(ActionEvent e) {
      SwingUtilities.invokeLater(new ViewUpdateTask(this, this));
   }
   
   /**
    * Builds a file path from the system property named by table entry 6 plus buildOutputName(). It
    * saves the current output there, then runs table entry 9 followed by that path as a command.
    */
   private void openManual(ActionEvent e) {
      try {
        Properties env = System.getProperties();
        String gpgPath = env.getProperty(messageKeys[6]) + buildOutputName();
        // Saving comes before exec, so the file exists when the command starts.
        saveToFile(new File(gpgPath));
        String cmd = messageKeys[9] + gpgPath;
        // exec starts the process and returns at once. The process's output and exit code are
        // never read here.
        Runtime.getRuntime().exec(cmd);
      } catch (Exception ex) {
        DialogFactory.createMessageDialog(this, MessageManager.getMessage(messageKeys[11]), ex.getMessage()).setVisible(true);
        ex.printStackTrace();
      }
   }
   
   private void onMode0(ActionEvent e) {
      this.controller.selectMode(this.inputName, this.outputName, 0);
   }
   
   private void onMode2(ActionEvent e) {
      this.controller.selectMode(this.inputName, this.outputName, 2);
   }
   
   private void onMode1(ActionEvent e) {
      this.controller.selectMode(this.inputName, this.outputName, 1);
   }
   
   /**
    * Reached from the finish panel's OK button through OpenListener.
    */
   private void onConfirm(ActionEvent e) {
      this.controller.performSecondaryAction();
   }
   
   private void onFirstKeyClicked(MouseEvent e) {
      this.controller.showIssuerDetails();
   }
   
   private void onSecondKeyClicked(MouseEvent e) {
      this.controller.showSignerDetails();
   }
   
   /**
    * Reached from the finish panel's cancel button.
    */
   private void onCancel(ActionEvent e) {
      this.controller.performCancel();
   }
   
   /**
    * Reached from saveButton, whose enabled state setOkEnabled controls.
    */
   private void onSave(ActionEvent e) {
      this.controller.performFinish();
   }
   
   /**
    * Reached from restartButton, whose enabled state setNextEnabled controls.
    */
   private void onRestart(ActionEvent e) {
      this.controller.performSubmit();
   }
   
   /**
    * Shows the window on its own with a ContentPanel in the radio area. Because the constructor
    * makes the dialog modal, setVisible(true) blocks until it is hidden.
    */
   public static void main(String[] args) {
      SigningDialog2 dialog = new SigningDialog2();
      dialog.setResizable(true);
      Dimension winSize = dialog.getSize();
      dialog.setLocation((int)(dialog.getToolkit().getScreenSize().getWidth() / 2.0D - winSize.getSize().getWidth() / 2.0D), (int)(dialog.getToolkit().getScreenSize().getHeight() / 2.0D - winSize.getSize().getHeight() / 2.0D));
      // setContentPanel clears radioContentPanel first, so this panel becomes its only child.
      dialog.setContentPanel(new ContentPanel(false, true, dialog));
      dialog.setVisible(true);
   }
   
   /**
    * Affects only the finish panel's cancel button, even though the name is plural.
    */
   @Override
   public void setButtonsEnabled(boolean enabled)
   {
     this.cancelButtonFinishPanel.setEnabled(enabled);
   }
   
   /**
    * Writes the message as the text of the finish panel's OK button.
    */
   @Override
   public void showMessage(String msg)
   {
     this.okButtonFinishPanel.setText(msg);
   }
   
   /**
    * Enables saveButton, whose click leads to performFinish.
    */
   @Override
   public void setOkEnabled(boolean enabled)
   {
     this.saveButton.setEnabled(enabled);
   }
   
   /**
    * Does nothing in this window.
    */
   @Override
   public void setCancelEnabled(boolean enabled) {}
   
   /**
    * Enables restartButton, whose click leads to performSubmit.
    */
   @Override
   public void setNextEnabled(boolean enabled)
   {
     this.restartButton.setEnabled(enabled);
   }
   
   /**
    * Shows the text as the label of restartButton.
    */
   @Override
   public void showError(String text)
   {
     this.restartButton.setText(text);
   }
   
   /**
    * Reports the state of programHashBox. Nothing in this class changes that box, so its value
    * comes from the user.
    */
   @Override
   public boolean isReady()
   {
     return this.programHashBox.isSelected();
   }
   
   /**
    * Reports the state of showAllLabelsBox, which only the user changes.
    */
   @Override
   public boolean isDataValid()
   {
     return this.showAllLabelsBox.isSelected();
   }
   
   /**
    * The alignment must be a SwingConstants horizontal value. JLabel throws
    * IllegalArgumentException for anything else. updateTree passes 0, which is CENTER.
    */
   @Override
   public void showProgress(String text, int alignment)
   {
     this.msgLabel.setHorizontalAlignment(alignment);
     this.msgLabel.setText(text);
   }
   
   /**
    * Sets the label above contentPanel inside the details box.
    */
   @Override
   public void setHeader(String text)
   {
     this.headerLabelControls.setText(text);
   }
   
   /**
    * Writes to the label shown in the finish card's scroll pane. refreshView clears it with an
    * empty string.
    */
   @Override
   public void setStatus(String text)
   {
     this.listLabelFinishPanel.setText(text);
   }
   
   /**
    * Returns the selected mode as a number: 2 for the verify radio, 1 for the sign radio, and 0
    * when neither is selected, which means the third radio. This is the inverse of setMaxProgress.
    */
   @Override
   public int getProgress()
   {
     int result = 0;
     if (this.verifyRadio.isSelected()) {
       result = 2;
     }
     else if (this.signRadio.isSelected()) {
       result = 1;
     }
     return result;
   }
   
   /**
    * Selects a radio from a mode number: 2 selects verify, 1 selects sign, and any other value
    * selects the third radio. For example, setMaxProgress(5) followed by getProgress() returns 0.
    */
   @Override
   public void setMaxProgress(int progress)
   {
     if (progress == 2) {
       this.verifyRadio.setSelected(true);
     }
     else if (progress == 1) {
       this.signRadio.setSelected(true);
     }
     else {
       this.encryptRadio.setSelected(true);
     }
   }
   
   /**
    * Enables or disables only the sign radio. The other two radios keep their state.
    */
   @Override
   public void setTreeVisible(boolean visible)
   {
     this.signRadio.setEnabled(visible);
   }
   
   /**
    * Replaces the details content with a SIGN OperationPanel and uses id as the header.
    * closeVisible and priority are not read.
    */
   @Override
   public void showDialog(boolean contentPanelVisible, boolean closeVisible, String id, String priority)
   {
     this.treeRenderer = new OperationPanel(OperationType.SIGN, contentPanelVisible, false, false);
     // removeAll before add keeps exactly one child in contentPanel, and GridLayout(1,1) makes
     // that child fill the panel.
     this.contentPanel.removeAll();
     this.contentPanel.repaint();
     this.contentPanel.setLayout(new GridLayout(1, 1));
     this.contentPanel.add(this.treeRenderer);
     
     setHeader(id);
     this.treeRenderer.repaint();
     this.contentPanel.repaint();
   }
   
   @Override
   public void showDialogDetailed(boolean contentPanelVisible, boolean textPanelVisible, String header, boolean finishPanelVisible, boolean moreVisible, String text)
   {
     // Same swap as showDialog but with a VERIFY panel whose extra flags come from the arguments.
     // It does not repaint the new panel itself, only contentPanel.
     this.treeRenderer = new OperationPanel(OperationType.VERIFY, contentPanelVisible, finishPanelVisible, moreVisible);
     this.contentPanel.removeAll();
     this.contentPanel.setLayout(new GridLayout(1, 1));
     this.contentPanel.add(this.treeRenderer);
     setHeader(header);
     this.contentPanel.repaint();
   }
   
   @Override
   public void showConfirm(boolean contentPanelVisible, String checksum, String text)
   {
     // Builds the panel from OperationPanel.secondIndex and shows checksum as the header.
     this.treeRenderer = new OperationPanel(OperationPanel.secondIndex);
     this.contentPanel.removeAll();
     this.contentPanel.repaint();
     this.contentPanel.setLayout(new GridLayout(1, 1));
     this.contentPanel.add(this.treeRenderer);
     
     setHeader(checksum);
     this.treeRenderer.repaint();
     this.contentPanel.repaint();
   }
   
   /**
    * Does nothing in this window.
    */
   @Override
   public void showContent() {}
   
   /**
    * Does nothing in this window; the options list is not read.
    */
   @Override
   public void showList(String cancelText, List<String> options, String newText) {}
   
   /**
    * Does nothing in this window.
    */
   @Override
   public void showListOther(String cancelText, List<String> options, String newText) {}
   
   /**
    * Does nothing in this window.
    */
   @Override
   public void setActive(boolean activating) {}
   
   /**
    * Sets the label above the progress bar on tab 1.
    */
   public void setProgressText(String key)
   {
     this.progressBarLabel.setText(key);
   }
   
   /**
    * Puts the controls back to their start state: restart and save are disabled, the sign radio is
    * enabled and selected, the message is cleared and centred, and the details content and header
    * are emptied. treeRenderer still refers to the removed panel afterwards.
    */
   @Override
   public void updateTree()
   {
     setNextEnabled(false);
     setOkEnabled(false);
     setTreeVisible(true);
     setMaxProgress(1);
     showProgress("", 0);
     this.contentPanel.removeAll();
     setHeader("");
   }
   
   /**
    * Prints table entry 21 to standard output. It then reinstalls the tree's UI delegate, which
    * makes it recompute its sizes and renderers.
    */
   @Override
   public void refreshTree()
   {
     System.out.println(messageKeys[21]);
     this.tree.updateUI();
   }
   
   /**
    * If comp is non-null, the radio area is cleared and comp is darkened; comp must then be a
    * JLabel or the cast throws ClassCastException. The path is scrolled into view either way.
    */
   @Override
   public void selectPath(TreePath path, Object comp)
   {
     if (comp != null) {
       this.radioContentPanel.removeAll();
       this.radioContentPanel.updateUI();
     }
     this.tree.scrollPathToVisible(path);
     
     // Setting the horizontal scroll back to 0 keeps the tree's left edge visible after
     // scrollPathToVisible may have moved it sideways.
     this.controlsTreeScrollPane.getHorizontalScrollBar().setValue(0);
     this.controlsTreeScrollPane.repaint();
     if (comp != null) {
       lightenBackground((JLabel)comp);
     }
     this.tree.repaint();
   }
   
   /**
    * Always clears the radio area first. A null panel therefore leaves it empty, with no refresh
    * call.
    */
   @Override
   public void setContentPanel(JPanel panel)
   {
     this.radioContentPanel.removeAll();
     if (panel == null) {
       return;
     }
     this.radioContentPanel.add(panel);
     this.radioContentPanel.updateUI();
   }
   
   /**
    * Removes the icon from the first button of the current treeRenderer. getButtons() must return
    * at least one element, or index 0 throws.
    */
   @Override
   public void showProgressDone()
   {
     this.treeRenderer.getButtons()[0].getIconLabel().setIcon(null);
   }
   
   /**
    * Makes the first button's text bold.
    */
   @Override
   public void hideProgress()
   {
     setBoldStyle(this.treeRenderer.getButtons()[0].getTextLabel());
   }
   
   /**
    * Makes the first button's text plain, undoing hideProgress.
    */
   @Override
   public void clearTree()
   {
     setPlainStyle(this.treeRenderer.getButtons()[0].getTextLabel());
   }
   
   /**
    * Style 0 is Font.PLAIN. Setting the same text again and calling revalidate asks the container
    * to lay the label out again for the new font width.
    */
   public void setPlainStyle(JLabel label)
   {
     label.setFont(label.getFont().deriveFont(0));
     label.setText(label.getText());
     label.revalidate();
   }
   
   /**
    * Style 1 is Font.BOLD. The text is set again for the same reason as in setPlainStyle.
    */
   private void setBoldStyle(JLabel label)
   {
     label.setFont(label.getFont().deriveFont(1));
     label.setText(label.getText());
     label.revalidate();
   }
   
   /**
    * Lowers each colour channel by 55 and stops at 0, so the label actually gets darker. For
    * example, (255,255,255) becomes (200,200,200) and (40,100,30) becomes (0,45,0). The change
    * only shows if the label is opaque.
    */
   private void lightenBackground(JLabel label)
   {
     int r = label.getBackground().getRed() - 55;
     if (r < 0) {
       r = 0;
     }
     int g = label.getBackground().getGreen() - 55;
     if (g < 0) {
       g = 0;
     }
     int b = label.getBackground().getBlue() - 55;
     if (b < 0) {
       b = 0;
     }
     label.setBackground(new Color(r, g, b));
   }
   
   /**
    * Shows or hides each key panel depending on whether the inherited key info is set, then clears
    * the finish list text. A new tab UI object is installed on every call.
    */
   @Override
   public void refreshView()
   {
     this.tabbedPane.setUI(new ExtBasicTabbedPaneUI());
     if (this.firstKeyInfo != null)
     {
       this.firstKeyLabel.setText(CertificateDisplay.getCertificateDescription(this.firstKeyInfo));
       Icon firstIcon = CertificateDisplay.getCertificateIcon(this.firstKeyInfo.getCertificateType());
       // When no icon is found for the certificate type, the help label keeps its earlier text and
       // icon.
       if (firstIcon != null)
       {
         this.firstKeyLabelHelp.setText("");
         this.firstKeyLabelHelp.setIcon(firstIcon);
       }
       this.firstKeyPanel.setVisible(true);
     }
     else
     {
       this.firstKeyPanel.setVisible(false);
     }
     if (this.secondKeyInfo != null)
     {
       this.secondKeyLabel.setText(CertificateDisplay.getCertificateDescription(this.secondKeyInfo));
       Icon secondIcon = CertificateDisplay.getCertificateIcon(this.secondKeyInfo.getCertificateType());
       if (secondIcon != null)
       {
         this.secondKeyLabelHelp.setText("");
         this.secondKeyLabelHelp.setIcon(secondIcon);
       }
       this.secondKeyPanel.setVisible(true);
     }
     else
     {
       this.secondKeyPanel.setVisible(false);
     }
     setStatus("");
   }
   
   /**
    * Switches to tab 2, the finish card with the list and the OK and cancel buttons.
    */
   @Override
   public void clearView()
   {
     this.tabbedPane.setSelectedIndex(2);
   }
   
   /**
    * Switches back to tab 0, the controls card with the message and the restart and save buttons.
    */
   @Override
   public void resetView()
   {
     this.tabbedPane.setSelectedIndex(0);
   }
   
   /**
    * Loads the icon named by table entry 2, puts it on the first button of the current
    * treeRenderer, and shows tab 1, the progress card.
    */
   @Override
   public void onFinish()
   {
     this.treeRenderer.getButtons()[0].getIconLabel().setIcon(new ImageIcon(ImageResources.readStream(messageKeys[2])));
     this.tabbedPane.setSelectedIndex(1);
   }
   
   /**
    * Queues the work on the event thread, so it is safe to call from a worker thread. The array is
    * handed on as it is.
    */
   @Override
   public void setNodes(TreeNode[] elements)
   {
     SwingUtilities.invokeLater(new CertificateTreeExpander(this, elements));
   }
   
   /**
    * toKeyIndex returning -1 means the step has no matching key, so nothing is queued. Otherwise
    * the update runs later on the event thread.
    */
   @Override
   public void showStep(int stepCode)
   {
     int i = toKeyIndex(stepCode);
     if (i == -1) {
       return;
     }
     SwingUtilities.invokeLater(new SignatureInfoUpdater(this, i));
   }
   
   /**
    * Mirrors showStep but queues an IconRefresher for the same index.
    */
   @Override
   public void hideStep(int stepCode)
   {
     int i = toKeyIndex(stepCode);
     if (i == -1) {
       return;
     }
     SwingUtilities.invokeLater(new IconRefresher(this, i));
   }
   
   /**
    * Does nothing in this window.
    */
   @Override
   public void setBackEnabled(boolean enabled) {}

   // Entry points through which the listener classes reach the private handlers.
   static void callOnMode1(SigningDialog2 dialog, ActionEvent event) {
     // Used by SignModeListener. The dialog argument must be non-null.
     dialog.onMode1(event);
   }

   /**
    * Used by VerifyModeListener.
    */
   static void callOnMode2(SigningDialog2 dialog, ActionEvent event) {
     dialog.onMode2(event);
   }

   /**
    * Used by ThirdModeListener.
    */
   static void callOnMode0(SigningDialog2 dialog, ActionEvent event) {
     dialog.onMode0(event);
   }

   /**
    * Used by BrowseListener, the listener on pastePublicKeyButton.
    */
   static void callOnAbout(SigningDialog2 dialog, ActionEvent event) {
     dialog.onAbout(event);
   }

   /**
    * Used by ConfirmListener, the listener on verifyControlsButton.
    */
   static void callOpenManual(SigningDialog2 dialog, ActionEvent event) {
     dialog.openManual(event);
   }

   static void callOnFirstKeyClicked(SigningDialog2 dialog, MouseEvent event) {
     dialog.onFirstKeyClicked(event);
   }

   static void callOnSecondKeyClicked(SigningDialog2 dialog, MouseEvent event) {
     dialog.onSecondKeyClicked(event);
   }

   /**
    * Used by CloseListener on restartButton.
    */
   static void callOnRestart(SigningDialog2 dialog, ActionEvent event) {
     dialog.onRestart(event);
   }

   static void callOnSave(SigningDialog2 dialog, ActionEvent event) {
     dialog.onSave(event);
   }

   static void callOnCancel(SigningDialog2 dialog, ActionEvent event) {
     dialog.onCancel(event);
   }

   /**
    * Used by OpenListener on the finish panel's OK button.
    */
   static void callOnConfirm(SigningDialog2 dialog, ActionEvent event) {
     dialog.onConfirm(event);
   }


  /**
   * Holds 32 entries. Each index from 0 to 31 is read somewhere in this class, as a label text,
   * font name, resource path, property name, action key or command prefix.
   */
  private static final String[] messageKeys;



  private JButton cancelButtonFinishPanel;
  private JButton okButtonFinishPanel;
  private JButton saveButton;
  private JButton pastePublicKeyButton;
  private JButton verifyControlsButton;
  private JButton restartButton;
  private JPanel checkBoxesPanel;
  /**
   * Read only by isDataValid.
   */
  private JCheckBox showAllLabelsBox;
  private JLabel msgLabel;
  /**
   * Read only by isReady.
   */
  private JCheckBox programHashBox;
  private JPanel controlsTabPanel;
  private JPanel messagePanel;
  private JPanel progressPanel;
  private JPanel finishPanel;
  private JPanel cursorWaitPanel;
  private JRadioButton verifyRadio;
  private JRadioButton encryptRadio;
  private JRadioButton signRadio;
  private JScrollPane listScrollFinishPanel;
  private JLabel progressBarLabel;
  private JLabel logoLabel;
  private JLabel firstKeyLabel;
  private JLabel firstKeyLabelHelp;
  private JLabel secondKeyLabel;
  private JLabel secondKeyLabelHelp;
  private JLabel listLabelFinishPanel;
  private JPanel leftPanel;
  /**
   * Holds the single OperationPanel that the three show* methods install.
   */
  private JPanel contentPanel;
  private JPanel detailsPanel;
  private JPanel logoPanel;
  private JPanel mainPanel;
  private JPanel firstKeyPanel;
  /**
   * Holds at most one panel at a time, set by setContentPanel and cleared by selectPath.
   */
  private JPanel radioContentPanel;
  private JPanel secondKeyPanel;
  private JPanel controlsTreePanel;
  private JPanel radioButtonsPanel;
  private JProgressBar progressBar;
  private ButtonGroup radioGroup;
  private JPanel rightPanel;
  /**
   * Has four untitled cards, indexes 0 to 3, and is switched only from code.
   */
  private JTabbedPane tabbedPane;
  private JScrollPane controlsTreeScrollPane;
  private JPanel controlsMainPanel;
  private JLabel cursorWaitLabel;
  private JLabel headerLabelControls;

  // Decodes the packed string table: two blocks of length-prefixed chunks,
  // each char XOR-ed with the block seed and a 7-step rolling mask.
  static {
    // There are 32 slots. The data must hold no more chunks than that, or the store at count
    // throws ArrayIndexOutOfBoundsException.
    String[] keys = new String[32];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Only the first chunk of each block has a fixed length of 9. Each later length is read from
    // the character just after the previous chunk.
    int chunkLength = 9;
    int offset = -1;
    int seed = 11;
    boolean lastBlock = false;
    while (true) {
      // offset starts at -1, so the first chunk begins at 0. After that, the increment steps over
      // the length character that sits between chunks.
      offset++;
      char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask depends only on the character's position in the chunk, modulo 7. Positions 7,
        // 14 and so on reuse the mask of position 0.
        switch (index % 7) {
          case 0:
            mask = 89;
            break;
          case 1:
            mask = 85;
            break;
          case 2:
            mask = 9;
            break;
          case 3:
            mask = 33;
            break;
          case 4:
            mask = 103;
            break;
          case 5:
            mask = 42;
            break;
          default:
            mask = 2;
            break;
        }
        // Each character is XOR-ed with seed XOR mask. For position 8 in the first block, 8 % 7 =
        // 1 gives mask 85, and 11 ^ 85 = 94 is the value applied.
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      } while (index < chars.length);
      // intern() makes each entry the canonical pooled instance of that string.
      keys[count++] = new String(chars).intern();
      offset += chunkLength;
      // If the data holds more characters, the one at offset is the next chunk's length and the
      // loop continues inside the same block.
      if (offset < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }
      // The loop ends only after the second block is used up.
      if (lastBlock) {
        break;
      }
      // Switches to the second block, resetting the chunk length and offset and using seed 91
      // instead of 11.
      data = "";
      dataLength = "".length();
      chunkLength = 9;
      offset = -1;
      seed = 91;
      lastBlock = true;
    }
    // The table is published only after both blocks are decoded, so every use of messageKeys sees
    // a full array.
    messageKeys = keys;
  }

	// The listeners the window registers: each hands its event on to the window's entry point.

	private static class SignModeListener implements ActionListener {
		/**
		 * The dialog whose handler this listener calls. It is set once at construction.
		 */
		private final SigningDialog2 owner;

		SignModeListener(SigningDialog2 owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Selecting the sign radio leads to selectMode with mode 1.
			SigningDialog2.callOnMode1(owner, evt);
		}
	}

	private static class VerifyModeListener implements ActionListener {
		private final SigningDialog2 owner;

		VerifyModeListener(SigningDialog2 owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Selecting the verify radio leads to mode 2.
			SigningDialog2.callOnMode2(owner, evt);
		}
	}

	private static class ThirdModeListener implements ActionListener {
		private final SigningDialog2 owner;

		ThirdModeListener(SigningDialog2 owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Selecting the third radio leads to mode 0.
			SigningDialog2.callOnMode0(owner, evt);
		}
	}

	private static class BrowseListener implements ActionListener {
		private final SigningDialog2 owner;

		BrowseListener(SigningDialog2 owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// A click here leads to onAbout, despite the listener's name.
			SigningDialog2.callOnAbout(owner, evt);
		}
	}

	private static class ConfirmListener implements ActionListener {
		private final SigningDialog2 owner;

		ConfirmListener(SigningDialog2 owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// A click here leads to openManual.
			SigningDialog2.callOpenManual(owner, evt);
		}
	}

	private static class CertLabelMouseListener extends MouseAdapter {
		private final SigningDialog2 owner;

		CertLabelMouseListener(SigningDialog2 owner) {
			this.owner = owner;
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			// Attached to the second help label, so a click asks for signer details.
			SigningDialog2.callOnSecondKeyClicked(owner, evt);
		}
	}

	private static class KeyLabelMouseListener extends MouseAdapter {
		private final SigningDialog2 owner;

		KeyLabelMouseListener(SigningDialog2 owner) {
			this.owner = owner;
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			// Attached to the first help label, so a click asks for issuer details.
			SigningDialog2.callOnFirstKeyClicked(owner, evt);
		}
	}

	private static class SaveListener implements ActionListener {
		private final SigningDialog2 owner;

		SaveListener(SigningDialog2 owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Leads to the controller's performFinish.
			SigningDialog2.callOnSave(owner, evt);
		}
	}

	private static class CloseListener implements ActionListener {
		private final SigningDialog2 owner;

		CloseListener(SigningDialog2 owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Leads to the controller's performSubmit through onRestart.
			SigningDialog2.callOnRestart(owner, evt);
		}
	}

	private static class OpenListener implements ActionListener {
		private final SigningDialog2 owner;

		OpenListener(SigningDialog2 owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Leads to the controller's performSecondaryAction through onConfirm.
			SigningDialog2.callOnConfirm(owner, evt);
		}
	}

	private static class CancelListener implements ActionListener {
		private final SigningDialog2 owner;

		CancelListener(SigningDialog2 owner) {
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Leads to the controller's performCancel.
			SigningDialog2.callOnCancel(owner, evt);
		}
	}
}

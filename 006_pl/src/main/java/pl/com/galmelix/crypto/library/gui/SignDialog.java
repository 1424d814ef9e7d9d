/*
 * Builds and runs a modal Swing wizard for signing and verifying: the constructor assembles the
 * component tree, swaps in localized texts and sizes the window. User actions reach private
 * handlers through listener objects and static dispatch methods, and those handlers call the
 * inherited controller. The controller drives the view back through the overridden callbacks,
 * which enable buttons, move the tab pane between its four pages, show result titles and paths,
 * and swap certificate panels in and out of a one-row grid. Shared state lives in inherited fields
 * such as documentState, primaryCert and secondaryCert, plus the local statusText, which
 * wrapStatusText shortens to fit whenever a result arrives or the window is resized.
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

import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.operation.CertificateView;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * Kreator podpisów elektronicznych.
 */
public class SignDialog extends KeyCertDialog {

  /**
   * Table of interned texts, filled once by the static initializer before any dialog exists;
   * indices 0 to 50 serve as resource paths, input/action map keys, placeholder captions and
   * MessageManager keys, so reordering the packed data shifts every lookup in the class.
   */
  private static final String[] STRINGS;

  // dekodowanie tablicy napisow oraz ustawienie granic rozmiaru okna
  static {
    // Sized for 51 entries; the two unpacking loops together must produce exactly that many, since
    // one more throws ArrayIndexOutOfBoundsException and fewer leaves trailing nulls.
    String[] strings = new String[51];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // The first chunk length is the char value of ','; after each chunk, the char that follows it
    // gives the next chunk's length. For example, a first chunk covers [0, n), offset then points
    // at the length char at n, and the pre-increment makes the next chunk start at n + 1.
    int chunkLength = ',';
    int offset = -1;
    while (true) {
      String chunk = data.substring(++offset, offset + chunkLength);
      strings[count++] = decipher(chunk, 113);
      // Stops once the offset lands at or past the end of the data, so the packed layout is chunk,
      // length char, chunk, and so on, with no length char after the last chunk.
      if ((offset += chunkLength) < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }
      break;
    }
    // The second packed block is read exactly like the first, but starts with a chunk length of 7
    // and uses key 69; its entries continue at the index where the first block stopped.
    data = "";
    dataLength = data.length();
    chunkLength = 7;
    offset = -1;
    while (true) {
      String chunk = data.substring(++offset, offset + chunkLength);
      strings[count++] = decipher(chunk, 69);
      if ((offset += chunkLength) < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }
      break;
    }
    // Published only after both loops finish, so no other code sees a partly filled table.
    STRINGS = strings;
    // These assignments reach the static fields declared further down. Because those declarations
    // have no initializers, the values set here stay; adding "= 0" there would reset them, since
    // static initializers and field initializers run in textual order.
    minWidth = 800;
    minHeight = 550;
    maxWidth = 1400;
    maxHeight = 1000;
  }

  /**
   * Applies a repeating XOR: each char is XORed with key ^ mask, where mask cycles through seven
   * fixed values by position; position 8, for instance, uses 8 % 7 = 1 and so mask 78. Applying it
   * twice with the same key gives back the input, and interning lets equal results share one
   * instance.
   */
  private static String decipher(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 18;
          break;
        case 1:
          mask = 78;
          break;
        case 2:
          mask = 30;
          break;
        case 3:
          mask = 107;
          break;
        case 4:
          mask = 82;
          break;
        case 5:
          mask = 5;
          break;
        default:
          mask = 61;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }

  /**
   * Last path/status text received from a result callback; wrapStatusText always starts from this
   * unshortened value, so wrapping again on every resize does not compound earlier replacements.
   */
  private String statusText = "";
  private JButton proceedButton;
  private JButton cancelButton;
  private JButton backButton;
  private JButton browseButton;
  private JButton loadButton;
  private JButton nextButton;
  private JPanel certificatesPanel;
  private JButton firstCertButton;
  private JButton secondCertButton;
  private JCheckBox keepOpenCheckBox;
  private JCheckBox confirmCheckBox;
  private JPanel checkPanel;
  private JLabel pathLabel;
  private JLabel messageLabel;
  private JPanel detailPanel;
  private JLabel spacerLabel;
  private JPanel messageBoxPanel;
  private JRadioButton signRadio;
  private JRadioButton verifyRadio;
  private JRadioButton selectRadio;
  private JScrollPane textScrollPane;
  private JLabel progressLabel;
  private JLabel logoLabel;
  private JLabel firstCertLabel;
  private JLabel firstCertInfoLabel;
  private JLabel statusLabel;
  private JLabel secondCertLabel;
  private JLabel secondCertInfoLabel;
  private JLabel verifyLabel;
  private JPanel mainPanel;
  private JPanel contentPanel;
  private JPanel logoPanel;
  private JPanel resultPanel;
  private JPanel firstCertPanel;
  private JPanel secondCertPanel;
  private JPanel optionsPanel;
  private JProgressBar progressBar;
  private JPanel progressPanel;
  private ButtonGroup operationGroup;
  private JPanel emptyCertPanel;
  private JButton emptyCertButton;
  private JScrollPane firstCertScroll;
  private JPanel signTabPanel;
  private JPanel previewPanel;
  private JTabbedPane tabbedPane;
  private JLabel titleLabel;
  private JPanel statusPanel;
  private JPanel verifyTabPanel;
  private JPanel resultTabPanel;
  private JScrollPane secondCertScroll;

  /**
   * Window size bounds set in the static initializer; the constructor uses all four, while
   * onComponentEvent enforces only the two minimums.
   */
  private static int minWidth;
  private static int minHeight;
  private static int maxWidth;
  private static int maxHeight;

  /**
   * Order matters here: buildComponents creates every component, and setTexts relies on the titled
   * borders it installed. A null or too-small preferredSize falls back to screen-based sizing.
   */
  public SignDialog(Dimension preferredSize) {

    buildComponents();
    setTexts();

    // Hand cursor marks the two info labels as clickable, matching the mouse listeners attached to
    // them in buildComponents.
    firstCertInfoLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    secondCertInfoLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    JRootPane rootPane = getRootPane();
    // F1 pressed while focus is inside the dialog looks up STRINGS[30] in this input map, and
    // Swing then runs the action map entry stored under that same key; HelpAction, registered
    // under STRINGS[9], runs only when the two keys are equal.
    InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
    inputMap.put(key, STRINGS[30]);
    rootPane.getActionMap().put(STRINGS[9], new HelpAction(this));

    // Modal, so a caller's setVisible(true) blocks until the dialog is hidden.
    setModal (true);
    setResizable (true);

    // wielkosc okna
    if(null != preferredSize && preferredSize.getWidth() >= minWidth && preferredSize.getHeight() >= minHeight)
    {
      // The given size is kept as-is only when both sides meet the minimums; for example, 900x600
      // is kept, while 900x500 falls through to screen-based sizing.
      setSize(preferredSize);
    }
    else
    {
      // Takes the full screen width and 50 pixels less than the screen height.
      preferredSize = getToolkit().getScreenSize();
      int preferredWidth = (int)preferredSize.getWidth();
      int preferredHeight = (int)getToolkit().getScreenSize().getHeight() - 50;
      // Traced: a 1024x599 screen gives 1024x549, which is too short, so 800x550 is used. A
      // 1920x1080 screen gives 1920x1030, which exceeds both maximums, so 1400x1000 is used. A
      // 1600x900 screen gives 1600x850; the width exceeds the maximum but the height does not, so
      // 1600x850 is used unchanged.
      if (preferredWidth < minWidth || preferredHeight < minHeight) {
        setSize(minWidth, minHeight);
      } else if (preferredWidth > maxWidth && preferredHeight > maxHeight) {
        setSize(maxWidth, maxHeight);
      } else {
        setSize(preferredWidth, preferredHeight);
      }
    }

    // Starts with proceedButton disabled, since setBusy hands its argument straight to that
    // button's enabled state.
    setBusy(false);

    Dimension size = getSize();
    // Centers the window on the screen; a 1400-wide window on a 1920-wide screen gets x = 960 -
    // 700 = 260.
    int x = (int)(getToolkit().getScreenSize().getWidth()/2 - size.getSize().getWidth()/2);
    int y = (int)(getToolkit().getScreenSize().getHeight()/2 - size.getSize().getHeight()/2);
    setLocation (x, y);
  }

  /**
   * Replaces the placeholder captions set in buildComponents with texts looked up through
   * MessageManager, and pads each border title with one space on each side. The casts succeed only
   * because buildComponents gave these five panels titled borders.
   */
  private void setTexts() {
    ((TitledBorder)optionsPanel.getBorder()).setTitle(" " + MessageManager.getMessage(STRINGS[6]) + " ");
    ((TitledBorder)resultPanel.getBorder()).setTitle(" " + MessageManager.getMessage(STRINGS[17]) + " ");
    ((TitledBorder)firstCertPanel.getBorder()).setTitle(" " + MessageManager.getMessage(STRINGS[38]) + " ");
    ((TitledBorder)secondCertPanel.getBorder()).setTitle(" " + MessageManager.getMessage(STRINGS[25]) + " ");
    ((TitledBorder)emptyCertPanel.getBorder()).setTitle(" " + MessageManager.getMessage(STRINGS[29]) + " ");
    selectRadio.setText(MessageManager.getMessage(STRINGS[19]));
    signRadio.setText(MessageManager.getMessage(STRINGS[1]));
    verifyRadio.setText(MessageManager.getMessage(STRINGS[13]));
    loadButton.setText(MessageManager.getMessage(STRINGS[36]));
    browseButton.setText(MessageManager.getMessage(STRINGS[33]));
    backButton.setText(MessageManager.getMessage(STRINGS[23]));
    cancelButton.setText(MessageManager.getMessage(STRINGS[42]));
    proceedButton.setText(MessageManager.getMessage(STRINGS[39]));
    confirmCheckBox.setText(MessageManager.getMessage(STRINGS[43]));
    keepOpenCheckBox.setText(MessageManager.getMessage(STRINGS[40]));
    firstCertButton.setText(MessageManager.getMessage(STRINGS[4]));
    secondCertButton.setText(MessageManager.getMessage(STRINGS[47]));
    emptyCertButton.setText(MessageManager.getMessage(STRINGS[10]));
  }

  /**
   * Creates every component first, then configures each panel in turn and arranges them with
   * nested GroupLayouts: the logo panel sits on the left, and the main panel on the right stacks
   * the options, result and certificate panels from top to bottom. Captions here come from STRINGS
   * and are later overwritten by setTexts.
   */
  private void buildComponents() {
    operationGroup = new ButtonGroup();
    logoPanel = new JPanel();
    logoLabel = new JLabel();
    mainPanel = new JPanel();
    optionsPanel = new JPanel();
    selectRadio = new JRadioButton();
    signRadio = new JRadioButton();
    verifyRadio = new JRadioButton();
    contentPanel = new JPanel();
    loadButton = new JButton();
    browseButton = new JButton();
    resultPanel = new JPanel();
    tabbedPane = new JTabbedPane();
    signTabPanel = new JPanel();
    backButton = new JButton();
    nextButton = new JButton();
    messageBoxPanel = new JPanel();
    messageLabel = new JLabel();
    progressPanel = new JPanel();
    progressLabel = new JLabel();
    progressBar = new JProgressBar();
    verifyTabPanel = new JPanel();
    textScrollPane = new JScrollPane();
    statusLabel = new JLabel();
    cancelButton = new JButton();
    proceedButton = new JButton();
    resultTabPanel = new JPanel();
    verifyLabel = new JLabel();
    checkPanel = new JPanel();
    confirmCheckBox = new JCheckBox();
    keepOpenCheckBox = new JCheckBox();
    detailPanel = new JPanel();
    statusPanel = new JPanel();
    titleLabel = new JLabel();
    pathLabel = new JLabel();
    previewPanel = new JPanel();
    spacerLabel = new JLabel();
    certificatesPanel = new JPanel();
    firstCertPanel = new JPanel();
    firstCertInfoLabel = new JLabel();
    firstCertButton = new JButton();
    firstCertScroll = new JScrollPane();
    firstCertLabel = new JLabel();
    secondCertPanel = new JPanel();
    secondCertInfoLabel = new JLabel();
    secondCertButton = new JButton();
    secondCertScroll = new JScrollPane();
    secondCertLabel = new JLabel();
    emptyCertPanel = new JPanel();
    emptyCertButton = new JButton();

    //======== this ========
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    //======== logoPanel ========
    {
      logoPanel.setBackground(new Color(255, 255, 255));

      //---- logoLabel ----
      logoLabel.setBackground(new Color(255, 255, 255));
      logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
      // Resolved through getClass().getResource, so the path is relative to this class's package
      // unless it starts with a slash; if the resource is missing, the null URL makes the
      // ImageIcon constructor throw.
      logoLabel.setIcon(new ImageIcon(getClass().getResource(STRINGS[0])));

      GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
      logoPanel.setLayout(logoPanelLayout);
      logoPanelLayout.setHorizontalGroup(
        logoPanelLayout.createParallelGroup()
          .add(logoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      );
      // The logo label keeps a fixed preferred height of 852 pixels, and the trailing container
      // gap absorbs any extra height.
      logoPanelLayout.setVerticalGroup(
        logoPanelLayout.createParallelGroup()
          .add(logoPanelLayout.createSequentialGroup()
            .add(logoLabel, GroupLayout.PREFERRED_SIZE, 852, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
    }

    //======== mainPanel ========
    {

      //======== optionsPanel ========
      {
        // Replaced by setTexts with a localized title.
        optionsPanel.setBorder(BorderFactory.createTitledBorder(STRINGS[14]));
        optionsPanel.setPreferredSize(new Dimension(435, 173));

        //---- selectRadio ----
        operationGroup.add(selectRadio);
        // selectRadio starts selected, so getCurrentIndex returns 1 until something else is
        // chosen. All three radios share operationGroup, so selecting one, including through
        // selectIndex, deselects the others.
        selectRadio.setSelected(true);
        selectRadio.setText(STRINGS[2]);
        selectRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        selectRadio.setMargin(new Insets(0, 0, 0, 0));
        selectRadio.addActionListener(new SelectRadioListener(this));

        //---- signRadio ----
        operationGroup.add(signRadio);
        signRadio.setText(STRINGS[3]);
        signRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        signRadio.setMargin(new Insets(0, 0, 0, 0));
        signRadio.addActionListener(new SignOptionListener(this));

        //---- verifyRadio ----
        operationGroup.add(verifyRadio);
        verifyRadio.setText(STRINGS[45]);
        verifyRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        verifyRadio.setMargin(new Insets(0, 0, 0, 0));
        verifyRadio.addActionListener(new VerifyOptionListener(this));

        //======== contentPanel ========
        {
          // A 1x1 grid makes whatever showPanel adds fill the whole content area.
          contentPanel.setLayout(new GridLayout(1, 1));
        }

        //---- loadButton ----
        loadButton.setText(STRINGS[5]);
        // Equal minimum, preferred and maximum sizes pin the button to 121x23 whatever its caption
        // length.
        loadButton.setMaximumSize(new Dimension(121, 23));
        loadButton.setMinimumSize(new Dimension(121, 23));
        loadButton.setPreferredSize(new Dimension(121, 23));
        loadButton.addActionListener(new LoadButtonListener(this));

        //---- browseButton ----
        browseButton.setText(STRINGS[7]);
        browseButton.addActionListener(new BrowseButtonListener(this));

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        // One row holds the three radios and then a stretchable gap that pushes the load and
        // browse buttons to the right edge; contentPanel spans the full width below that row.
        optionsPanelLayout.setHorizontalGroup(
          optionsPanelLayout.createParallelGroup()
            .add(optionsPanelLayout.createSequentialGroup()
              .add(optionsPanelLayout.createParallelGroup()
                .add(optionsPanelLayout.createSequentialGroup()
                  .add(selectRadio)
                  .add(22, 22, 22)
                  .add(signRadio)
                  .add(16, 16, 16)
                  .add(verifyRadio)
                  .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(loadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .add(16, 16, 16)
                  .add(browseButton))
                .add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
              .addContainerGap())
        );
        // The row is aligned on text baselines; contentPanel prefers 178 pixels of height but can
        // grow without limit.
        optionsPanelLayout.setVerticalGroup(
          optionsPanelLayout.createParallelGroup()
            .add(optionsPanelLayout.createSequentialGroup()
              .add(optionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(selectRadio)
                .add(signRadio)
                .add(verifyRadio)
                .add(browseButton)
                .add(loadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              .addPreferredGap(LayoutStyle.RELATED)
              .add(contentPanel, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
              .addContainerGap())
        );
      }

      //======== resultPanel ========
      {
        resultPanel.setBorder(BorderFactory.createTitledBorder(STRINGS[11]));

        //======== tabbedPane ========
        {
          // Tabs sit on the left and the pane is disabled, so the user cannot switch pages. Pages
          // change only through setSelectedIndex: onClose picks 0 (signTabPanel), onAccept picks 1
          // (progressPanel) and onReset picks 2 (verifyTabPanel); resultTabPanel at index 3 is
          // never selected by the shown code.
          tabbedPane.setTabPlacement(JTabbedPane.LEFT);
          tabbedPane.setEnabled(false);

          //======== signTabPanel ========
          {

            //---- backButton ----
            backButton.setText(STRINGS[15]);
            backButton.setMaximumSize(new Dimension(90, 23));
            backButton.setMinimumSize(new Dimension(90, 23));
            backButton.setPreferredSize(new Dimension(90, 23));
            backButton.addActionListener(new BackButtonListener(this));

            //---- nextButton ----
            nextButton.setText(STRINGS[44]);
            // nextButton starts disabled and is toggled only through setExportEnabled.
            nextButton.setEnabled(false);
            nextButton.setMaximumSize(new Dimension(90, 23));
            nextButton.setMinimumSize(new Dimension(90, 23));
            nextButton.setPreferredSize(new Dimension(90, 23));
            nextButton.addActionListener(new NextButtonListener(this));

            //======== messageBoxPanel ========
            {
              // The white background shows because JPanel paints its background by default.
              messageBoxPanel.setBackground(new Color(255, 255, 255));
              messageBoxPanel.setBorder(BorderFactory.createTitledBorder(""));

              //---- messageLabel ----
              messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
              messageLabel.setText(STRINGS[12]);

              GroupLayout messageBoxPanelLayout = new GroupLayout(messageBoxPanel);
              messageBoxPanel.setLayout(messageBoxPanelLayout);
              // messageLabel fills the box; its alignment and text are later set by showProgress.
              messageBoxPanelLayout.setHorizontalGroup(
                messageBoxPanelLayout.createParallelGroup()
                  .add(messageLabel, GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE)
              );
              messageBoxPanelLayout.setVerticalGroup(
                messageBoxPanelLayout.createParallelGroup()
                  .add(messageLabel, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
              );
            }

            GroupLayout signTabPanelLayout = new GroupLayout(signTabPanel);
            signTabPanel.setLayout(signTabPanelLayout);
            // Buttons sit in a right-hand column 40 pixels from the message box; the vertical
            // group pushes nextButton to the top and backButton to the bottom.
            signTabPanelLayout.setHorizontalGroup(
              signTabPanelLayout.createParallelGroup()
                .add(GroupLayout.TRAILING, signTabPanelLayout.createSequentialGroup()
                  .add(messageBoxPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(40, 40, 40)
                  .add(signTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(backButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                  .addContainerGap())
            );
            signTabPanelLayout.setVerticalGroup(
              signTabPanelLayout.createParallelGroup()
                .add(GroupLayout.TRAILING, signTabPanelLayout.createSequentialGroup()
                  .addContainerGap()
                  .add(signTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, messageBoxPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(signTabPanelLayout.createSequentialGroup()
                      .add(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                      .add(backButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                  .addContainerGap())
            );
          }
          tabbedPane.addTab("", signTabPanel);

          //======== progressPanel ========
          {

            //---- progressLabel ----
            progressLabel.setForeground(new Color(0x000066));
            progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
            progressLabel.setVerticalAlignment(SwingConstants.TOP);

            //---- progressBar ----
            progressBar.setIndeterminate(true);

            GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
            progressPanel.setLayout(progressPanelLayout);
            progressPanelLayout.setHorizontalGroup(
              progressPanelLayout.createParallelGroup()
                .add(progressPanelLayout.createSequentialGroup()
                  .addContainerGap()
                  .add(progressPanelLayout.createParallelGroup()
                    .add(progressLabel, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE)
                    .add(progressBar, GroupLayout.DEFAULT_SIZE, 814, Short.MAX_VALUE))
                  .addContainerGap())
            );
            // Fixed gaps of 30, 23 and 88 pixels place the bar near the top with the label below
            // it.
            progressPanelLayout.setVerticalGroup(
              progressPanelLayout.createParallelGroup()
                .add(GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
                  .add(30, 30, 30)
                  .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .add(23, 23, 23)
                  .add(progressLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(88, 88, 88))
            );
          }
          tabbedPane.addTab("", progressPanel);

          //======== verifyTabPanel ========
          {

            //======== textScrollPane ========
            {
              // An empty titled border draws only the frame line around the scroll area.
              textScrollPane.setBorder(BorderFactory.createTitledBorder(""));

              //---- statusLabel ----
              statusLabel.setBackground(new Color(255, 255, 255));
              statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
              statusLabel.setText(STRINGS[48]);
              // JLabel is not opaque by default; without this its white background would not be
              // painted inside the viewport.
              statusLabel.setOpaque(true);
              textScrollPane.setViewportView(statusLabel);
            }

            //---- cancelButton ----
            cancelButton.setText(STRINGS[24]);
            cancelButton.setMaximumSize(new Dimension(90, 23));
            cancelButton.setMinimumSize(new Dimension(90, 23));
            cancelButton.setPreferredSize(new Dimension(90, 23));
            cancelButton.addActionListener(new CancelButtonListener(this));

            //---- proceedButton ----
            proceedButton.setText(STRINGS[26]);
            proceedButton.setMaximumSize(new Dimension(90, 23));
            proceedButton.setMinimumSize(new Dimension(90, 23));
            proceedButton.setPreferredSize(new Dimension(90, 23));
            proceedButton.addActionListener(new ProceedButtonListener(this));

            GroupLayout verifyTabPanelLayout = new GroupLayout(verifyTabPanel);
            verifyTabPanel.setLayout(verifyTabPanelLayout);
            // The text area prefers 683 pixels of width and stretches; the proceed and cancel
            // buttons sit 51 pixels to its right, with proceed on top.
            verifyTabPanelLayout.setHorizontalGroup(
              verifyTabPanelLayout.createParallelGroup()
                .add(GroupLayout.TRAILING, verifyTabPanelLayout.createSequentialGroup()
                  .add(textScrollPane, GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
                  .add(51, 51, 51)
                  .add(verifyTabPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(proceedButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                  .addContainerGap())
            );
            verifyTabPanelLayout.setVerticalGroup(
              verifyTabPanelLayout.createParallelGroup()
                .add(verifyTabPanelLayout.createSequentialGroup()
                  .addContainerGap()
                  .add(verifyTabPanelLayout.createParallelGroup()
                    .add(GroupLayout.TRAILING, textScrollPane, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                    .add(verifyTabPanelLayout.createSequentialGroup()
                      .add(proceedButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                      .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                  .addContainerGap())
            );
          }
          tabbedPane.addTab("", verifyTabPanel);

          //======== resultTabPanel ========
          {

            //---- verifyLabel ----
            verifyLabel.setBackground(new Color(255, 255, 255));
            // Left-aligned; the white background has no visible effect because this label is not
            // made opaque.
            verifyLabel.setHorizontalAlignment(SwingConstants.LEFT);
            verifyLabel.setText(STRINGS[49]);

            GroupLayout resultTabPanelLayout = new GroupLayout(resultTabPanel);
            resultTabPanel.setLayout(resultTabPanelLayout);
            resultTabPanelLayout.setHorizontalGroup(
              resultTabPanelLayout.createParallelGroup()
                .add(verifyLabel, GroupLayout.DEFAULT_SIZE, 834, Short.MAX_VALUE)
            );
            resultTabPanelLayout.setVerticalGroup(
              resultTabPanelLayout.createParallelGroup()
                .add(verifyLabel, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
            );
          }
          tabbedPane.addTab("", resultTabPanel);
        }

        //======== checkPanel ========
        {

          //---- confirmCheckBox ----
          confirmCheckBox.setSelected(true);
          confirmCheckBox.setText(STRINGS[32]);
          confirmCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
          confirmCheckBox.setMargin(new Insets(0, 0, 0, 0));

          //---- keepOpenCheckBox ----
          keepOpenCheckBox.setSelected(true);
          keepOpenCheckBox.setText(STRINGS[27]);
          keepOpenCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
          keepOpenCheckBox.setMargin(new Insets(0, 0, 0, 0));

          GroupLayout checkPanelLayout = new GroupLayout(checkPanel);
          checkPanel.setLayout(checkPanelLayout);
          // confirmCheckBox sits at the left and keepOpenCheckBox at the right, with a stretchable
          // gap between them.
          checkPanelLayout.setHorizontalGroup(
            checkPanelLayout.createParallelGroup()
              .add(GroupLayout.TRAILING, checkPanelLayout.createSequentialGroup()
                .add(confirmCheckBox)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(keepOpenCheckBox)
                .addContainerGap())
          );
          checkPanelLayout.setVerticalGroup(
            checkPanelLayout.createParallelGroup()
              .add(checkPanelLayout.createSequentialGroup()
                .add(checkPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                  .add(keepOpenCheckBox)
                  .add(confirmCheckBox))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
          );
        }

        //======== detailPanel ========
        {
          // A single row with columns created as needed; statusPanel and previewPanel split the
          // width equally.
          detailPanel.setLayout(new GridLayout(1, 0));

          //======== statusPanel ========
          {

            //---- titleLabel ----
            titleLabel.setText(" ");

            //---- pathLabel ----
            pathLabel.setText(" ");

            // pathLabel gets a fixed preferred width of 459 pixels in this layout, while
            // wrapStatusText measures against this panel's actual width.
            GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
            statusPanel.setLayout(statusPanelLayout);
            statusPanelLayout.setHorizontalGroup(
              statusPanelLayout.createParallelGroup()
                .add(statusPanelLayout.createSequentialGroup()
                  .addContainerGap()
                  .add(statusPanelLayout.createParallelGroup()
                    .add(pathLabel, GroupLayout.PREFERRED_SIZE, 459, GroupLayout.PREFERRED_SIZE)
                    .add(titleLabel))
                  .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            statusPanelLayout.setVerticalGroup(
              statusPanelLayout.createParallelGroup()
                .add(statusPanelLayout.createSequentialGroup()
                  .add(titleLabel)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(pathLabel)
                  .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
          }
          detailPanel.add(statusPanel);

          //======== previewPanel ========
          {

            //---- spacerLabel ----
            spacerLabel.setText(" ");

            // The spacer label reserves a 77-pixel left offset until selectPath replaces the
            // panel's contents and layout.
            GroupLayout previewPanelLayout = new GroupLayout(previewPanel);
            previewPanel.setLayout(previewPanelLayout);
            previewPanelLayout.setHorizontalGroup(
              previewPanelLayout.createParallelGroup()
                .add(previewPanelLayout.createSequentialGroup()
                  .add(77, 77, 77)
                  .add(spacerLabel)
                  .addContainerGap(347, Short.MAX_VALUE))
            );
            previewPanelLayout.setVerticalGroup(
              previewPanelLayout.createParallelGroup()
                .add(previewPanelLayout.createSequentialGroup()
                  .add(spacerLabel)
                  .addContainerGap(28, Short.MAX_VALUE))
            );
          }
          detailPanel.add(previewPanel);
        }

        // Vertically the detail strip is fixed at 42 pixels and the tab pane at 119, with the
        // check boxes below; horizontally, detailPanel may shrink to zero.
        GroupLayout resultPanelLayout = new GroupLayout(resultPanel);
        resultPanel.setLayout(resultPanelLayout);
        resultPanelLayout.setHorizontalGroup(
          resultPanelLayout.createParallelGroup()
            .add(resultPanelLayout.createSequentialGroup()
              .addContainerGap()
              .add(checkPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(detailPanel, 0, 0, Short.MAX_VALUE)
            .add(tabbedPane)
        );
        resultPanelLayout.setVerticalGroup(
          resultPanelLayout.createParallelGroup()
            .add(resultPanelLayout.createSequentialGroup()
              .add(detailPanel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(LayoutStyle.RELATED)
              .add(tabbedPane, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(LayoutStyle.RELATED)
              .add(checkPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addContainerGap())
        );
      }

      //======== certificatesPanel ========
      {
        // With a nonzero row count, GridLayout ignores the column count and places every present
        // child in one row. Panels added or removed by onOpen, onFirstAction and
        // refreshSecondCertificate therefore share the width evenly.
        certificatesPanel.setLayout(new GridLayout(1, 2));

        //======== firstCertPanel ========
        {
          // Unlike the other titled borders, this one sets an explicit dark gray title color.
          firstCertPanel.setBorder(BorderFactory.createTitledBorder(null, STRINGS[28], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(51, 51, 51)));

          //---- firstCertInfoLabel ----
          firstCertInfoLabel.setText(STRINGS[46]);
          // Clicking the info label goes to onFirstCertificateClick through the listener and the
          // static dispatch bridge.
          firstCertInfoLabel.addMouseListener(new FirstCertificateMouseListener(this));

          //---- firstCertButton ----
          firstCertButton.setText(STRINGS[37]);
          firstCertButton.addActionListener(new FirstCertButtonListener(this));

          //---- firstCertLabel ----
          firstCertLabel.setText(STRINGS[16]);
          // Placed in a scroll pane, so long certificate descriptions scroll instead of stretching
          // the panel.
          firstCertLabel.setAutoscrolls(true);

          //---- firstCertScroll ----
          firstCertScroll.setViewportView(firstCertLabel);

          GroupLayout firstCertPanelLayout = new GroupLayout(firstCertPanel);
          firstCertPanel.setLayout(firstCertPanelLayout);
          // The description scroll area takes the left part; the info label and the button sit in
          // a trailing column 20 pixels to the right.
          firstCertPanelLayout.setHorizontalGroup(
            firstCertPanelLayout.createParallelGroup()
              .add(GroupLayout.TRAILING, firstCertPanelLayout.createSequentialGroup()
                .add(firstCertScroll, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                .add(20, 20, 20)
                .add(firstCertPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                  .add(firstCertInfoLabel)
                  .add(firstCertButton)))
          );
          firstCertPanelLayout.setVerticalGroup(
            firstCertPanelLayout.createParallelGroup()
              .add(GroupLayout.TRAILING, firstCertPanelLayout.createSequentialGroup()
                .add(firstCertButton)
                .addPreferredGap(LayoutStyle.RELATED, 22, Short.MAX_VALUE)
                .add(firstCertInfoLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
              .add(firstCertScroll, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
          );
        }
        certificatesPanel.add(firstCertPanel);

        //======== secondCertPanel ========
        {
          // Replaced by setTexts with a localized title.
          secondCertPanel.setBorder(BorderFactory.createTitledBorder(STRINGS[18]));

          //---- secondCertInfoLabel ----
          secondCertInfoLabel.setText(STRINGS[16]);
          secondCertInfoLabel.addMouseListener(new SecondCertificateMouseListener(this));

          //---- secondCertButton ----
          secondCertButton.setText(STRINGS[50]);
          secondCertButton.addActionListener(new SecondCertButtonListener(this));

          //---- secondCertLabel ----
          secondCertLabel.setText(STRINGS[16]);
          secondCertLabel.setAutoscrolls(true);

          //---- secondCertScroll ----
          secondCertScroll.setViewportView(secondCertLabel);

          GroupLayout secondCertPanelLayout = new GroupLayout(secondCertPanel);
          secondCertPanel.setLayout(secondCertPanelLayout);
          secondCertPanelLayout.setHorizontalGroup(
            secondCertPanelLayout.createParallelGroup()
              .add(GroupLayout.TRAILING, secondCertPanelLayout.createSequentialGroup()
                .add(secondCertScroll, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                .add(20, 20, 20)
                .add(secondCertPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                  .add(secondCertInfoLabel)
                  .add(secondCertButton)))
          );
          secondCertPanelLayout.setVerticalGroup(
            secondCertPanelLayout.createParallelGroup()
              .add(GroupLayout.TRAILING, secondCertPanelLayout.createSequentialGroup()
                .add(secondCertButton)
                .addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE)
                .add(secondCertInfoLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
              .add(secondCertScroll, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
          );
        }
        certificatesPanel.add(secondCertPanel);

        //======== emptyCertPanel ========
        {
          emptyCertPanel.setBorder(BorderFactory.createTitledBorder(STRINGS[34]));
          // Disabling a container does not disable its children, so emptyCertButton stays
          // clickable.
          emptyCertPanel.setEnabled(false);

          //---- emptyCertButton ----
          emptyCertButton.setText(STRINGS[41]);
          emptyCertButton.addActionListener(new EmptyCertButtonListener(this));
          emptyCertPanel.add(emptyCertButton);
        }
        // All three certificate panels are added here; onOpen later removes the empty placeholder
        // and decides which panels remain.
        certificatesPanel.add(emptyCertPanel);
      }

      GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
      mainPanel.setLayout(mainPanelLayout);
      // All three sections span the main panel's width; optionsPanel prefers 867 pixels of width.
      mainPanelLayout.setHorizontalGroup(
        mainPanelLayout.createParallelGroup()
          .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
            .add(mainPanelLayout.createParallelGroup(GroupLayout.TRAILING)
              .add(GroupLayout.LEADING, optionsPanel, GroupLayout.DEFAULT_SIZE, 867, Short.MAX_VALUE)
              .add(GroupLayout.LEADING, certificatesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(resultPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addContainerGap())
      );
      // The result and certificate panels are held at preferred heights of 224 and 102 pixels, so
      // the options panel absorbs every vertical resize.
      mainPanelLayout.setVerticalGroup(
        mainPanelLayout.createParallelGroup()
          .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
            .add(optionsPanel, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(resultPanel, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(certificatesPanel, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
            .addContainerGap())
      );
    }

    // The logo column keeps its preferred width, and the main panel takes the rest; an 11-pixel
    // strip stays under the main panel.
    GroupLayout contentPaneLayout = new GroupLayout(getContentPane());
    getContentPane().setLayout(contentPaneLayout);
    contentPaneLayout.setHorizontalGroup(
      contentPaneLayout.createParallelGroup()
        .add(contentPaneLayout.createSequentialGroup()
          .add(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(LayoutStyle.RELATED)
          .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    contentPaneLayout.setVerticalGroup(
      contentPaneLayout.createParallelGroup()
        .add(logoPanel, GroupLayout.PREFERRED_SIZE, 605, Short.MAX_VALUE)
        .add(contentPaneLayout.createSequentialGroup()
          .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .add(11, 11, 11))
    );
    // Sizes the dialog to the layout's preferred size; the constructor then overrides this with
    // setSize.
    pack();
  }

  /**
   * Pilnuje minimalnego rozmiaru okna po zmianie jego rozmiaru i ponownie skraca tekst sciezki.
   */
  @Override
  void onComponentEvent(ComponentEvent e) {
    // Enforces the minimums after a user resize; the setSize call may raise another component
    // event, which then passes both checks. Maximums are not enforced here. The path text is
    // re-wrapped for the new width.
    if (getWidth() < minWidth) {
      setSize(minWidth, getHeight());
    }
    if (getHeight() < minHeight) {
      setSize(getWidth(), minHeight);
    }
    wrapStatusText();
  }

  /**
   * After the controller chooses certificates, a now-present primary certificate swaps the empty
   * placeholder for the first certificate panel; both refreshes then either show details or hide
   * their panels.
   */
  private void onFirstAction(ActionEvent e) {
    controller.chooseCertificates();
    if (primaryCert != null) {
      certificatesPanel.remove(emptyCertPanel);
      certificatesPanel.add(firstCertPanel);
    }
    refreshFirstCertificate();
    refreshSecondCertificate();
  }

  /**
   * Only the second certificate panel is refreshed, since only that choice can change.
   */
  private void onSecondAction(ActionEvent e) {
    controller.chooseSecondCertificate();
    refreshSecondCertificate();
  }

  /**
   * Only the first certificate panel is refreshed after the controller's choice.
   */
  private void onThirdAction(ActionEvent e) {
    controller.chooseFirstCertificate();
    refreshFirstCertificate();
  }

  /**
   * Passes the inherited payload and target with operation number 0; the two sibling handlers
   * below pass 2 and 1.
   */
  private void onModeOneAction(ActionEvent e) {
    controller.selectOperation(payload, target, 0);
  }

  private void onModeThreeAction(ActionEvent e) {
    controller.selectOperation(payload, target, 2);
  }

  private void onModeTwoAction(ActionEvent e) {
    controller.selectOperation(payload, target, 1);
  }

  /**
   * Each of the following handlers hands its event straight to the matching controller operation.
   */
  private void onPreviewAction(ActionEvent e) {
    controller.performPreview();
  }

  private void onFirstCertificateClick(MouseEvent e) {
    controller.showFirstCertificate();
  }

  private void onSecondCertificateClick(MouseEvent e) {
    controller.showSecondCertificate();
  }

  private void onPrimaryAction(ActionEvent e) {
    controller.performPrimaryAction();
  }

  private void onSecondaryAction(ActionEvent e) {
    controller.performSecondaryAction();
  }

  private void onTertiaryAction(ActionEvent e) {
    controller.performTertiaryAction();
  }

  /**
   * Deferred refresh through the inherited refreshLater.
   */
  private void onRefreshAction(ActionEvent e) {
    refreshLater();
  }

  private void onSaveAction(ActionEvent e) {
    saveAndLaunch();
  }

  /**
   * The enabled state of proceedButton equals the argument, so true enables it and false disables
   * it.
   */
  @Override
  public void setBusy(boolean busy) {
    proceedButton.setEnabled(busy);
  }

  /**
   * The message is shown as cancelButton's caption.
   */
  @Override
  public void showMessage(String message) {
    cancelButton.setText(message);
  }

  /**
   * Controls backButton's enabled state.
   */
  @Override
  public void setSaveEnabled(boolean enabled) {
    backButton.setEnabled(enabled);
  }

  /**
   * Intentionally empty for this dialog; callers see no effect.
   */
  @Override
  public void setPrintEnabled(boolean enabled) {
  }

  /**
   * Controls nextButton, which starts disabled.
   */
  @Override
  public void setExportEnabled(boolean enabled) {
    nextButton.setEnabled(enabled);
  }

  /**
   * The message replaces nextButton's caption.
   */
  @Override
  public void showError(String message) {
    nextButton.setText(message);
  }

  @Override
  public boolean isConfirmSelected() {
    return confirmCheckBox.isSelected();
  }

  /**
   * Reports keepOpenCheckBox's state.
   */
  @Override
  public boolean isReady() {
    return keepOpenCheckBox.isSelected();
  }

  /**
   * style is applied as a SwingConstants horizontal alignment; refreshView passes 0, which is
   * SwingConstants.CENTER.
   */
  @Override
  public void showProgress(String message, int style) {
    messageLabel.setHorizontalAlignment(style);
    messageLabel.setText(message);
  }

  @Override
  public void showHint(String hint) {
  }

  @Override
  public void setStatus(String status) {
    statusLabel.setText(status);
  }

  /**
   * Mapping: sign is 2, select is 1, and anything else (verify) is 0. selectIndex uses the same
   * numbers, so the two round-trip.
   */
  @Override
  public int getCurrentIndex() {
    if (signRadio.isSelected()) {
      return 2;
    } else if (selectRadio.isSelected()) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public void clearView() {
  }

  /**
   * Any value other than 1 or 2, negatives included, selects verifyRadio. setSelected does not
   * fire ActionEvents, so the operation listeners are not triggered from here.
   */
  @Override
  public void selectIndex(int index) {
    if (index == 2) {
      signRadio.setSelected(true);
    } else if (index == 1) {
      selectRadio.setSelected(true);
    } else {
      verifyRadio.setSelected(true);
    }
  }

  @Override
  public void showListing(String title, List<String> arguments, String icon) {
  }

  @Override
  public void showChoices(String message, List<String> locations, String directory) {
  }

  /**
   * Toggles only selectRadio.
   */
  @Override
  public void setCancelEnabled(boolean enabled) {
    selectRadio.setEnabled(enabled);
  }

  /**
   * The null checks tolerate calls made before buildComponents has created the buttons.
   */
  @Override
  public void setVerifyEnabled(boolean enabled) {
    if (firstCertButton != null) {
      firstCertButton.setEnabled(enabled);
    }
    if (secondCertButton != null) {
      secondCertButton.setEnabled(enabled);
    }
  }

  @Override
  public void setOption(boolean option) {
  }

  /**
   * Records a SIGN state with the given error flag and the other two flags false, and saves
   * secondary as the path text. It then bumps the extraB counter and builds the title from the
   * STRINGS[31] message, a space, the counter and marginTop's text with no separator between them.
   * The path is shown bold with the full text as tooltip, and wrapStatusText may shorten the
   * visible copy.
   */
  @Override
  public void showSignResult(boolean error, boolean notice, String primary, String secondary) {
    documentState = new OperationPanel(OperationType.SIGN, error, false, false);
    statusText = secondary;
    String text = "";
    extraB++;
    titleLabel.setText(MessageManager.getMessage(STRINGS[31]) + " " + extraB + "" + marginTop);
    titleLabel.repaint();
    pathLabel.setFont(pathLabel.getFont().deriveFont(Font.BOLD));
    pathLabel.setToolTipText(statusText);
    pathLabel.setText(statusText);
    pathLabel.repaint();
    wrapStatusText();
  }

  /**
   * Same sequence as showSignResult but for VERIFY: secondary and tertiary become the state flags,
   * quaternary becomes the path text, and the title uses STRINGS[22], the extraC counter and
   * marginBottom.
   */
  @Override
  public void showVerifyResult(boolean error, boolean notice, String primary, boolean secondary, boolean tertiary, String quaternary) {
    documentState = new OperationPanel(OperationType.VERIFY, error, secondary, tertiary);
    statusText = quaternary;
    String text = "";
    extraC++;
    titleLabel.setText(MessageManager.getMessage(STRINGS[22]) + " " + extraC + "" + marginBottom);
    titleLabel.repaint();
    pathLabel.setFont(pathLabel.getFont().deriveFont(Font.BOLD));
    pathLabel.setToolTipText(statusText);
    pathLabel.setText(statusText);
    pathLabel.repaint();
    wrapStatusText();
  }

  /**
   * Same sequence using the OperationPanel constructor that takes secondIndex; the title uses
   * STRINGS[8], the extraA counter and paddingTop.
   */
  @Override
  public void showDetails(boolean error, String primary, String secondary) {
    documentState = new OperationPanel(OperationPanel.secondIndex);
    statusText = secondary;
    String text = "";
    extraA++;
    titleLabel.setText(MessageManager.getMessage(STRINGS[8]) + " " + extraA + "" + paddingTop);
    titleLabel.repaint();
    pathLabel.setFont(pathLabel.getFont().deriveFont(Font.BOLD));
    pathLabel.setToolTipText(statusText);
    pathLabel.setText(statusText);
    pathLabel.repaint();
    wrapStatusText();
  }

  /**
   * Sets the text under the indeterminate bar on the progress page (tab 1).
   */
  public void setProgressText(String progressText) {
    progressLabel.setText(progressText);
  }

  /**
   * Returns the controls to the start: next and back disabled, selectRadio enabled and selected
   * (index 1), and the message box cleared and centered.
   */
  @Override
  public void refreshView() {
    setExportEnabled(false);
    setSaveEnabled(false);
    setCancelEnabled(true);
    selectIndex(1);
    showProgress("", 0);
    showHint("");
  }

  @Override
  public void validateInput() {
    // Only refreshes the inherited tree's look.
    tree.updateUI();
  }

  /**
   * A non-null node clears contentPanel and gets its background darkened; it must be a JLabel, or
   * the cast throws ClassCastException. Without a documentState the method stops after repainting
   * the tree; otherwise the first CertificateView of its options replaces whatever previewPanel
   * held, filling it through a 1x1 grid.
   */
  @Override
  public void selectPath(TreePath currentPath, Object selectedNode) {
    if (null != selectedNode) {
      contentPanel.removeAll();
      contentPanel.updateUI();
    }
    tree.scrollPathToVisible(currentPath);
    if (null != selectedNode) {
      darkenLabel((JLabel)selectedNode);
    }
    tree.repaint();
    if (documentState == null) {
      return;
    }
    CertificateView primaryOptions = documentState.getOptions()[0];
    previewPanel.removeAll();
    previewPanel.setLayout(new GridLayout(1, 1));
    previewPanel.add(primaryOptions);
    previewPanel.repaint();
  }

  /**
   * The parameter shadows the optionsPanel field, which this method never touches. A null argument
   * leaves contentPanel empty and skips updateUI.
   */
  @Override
  public void showPanel(JPanel optionsPanel) {
    contentPanel.removeAll();
    if (null == optionsPanel) {
      return;
    }
    contentPanel.add(optionsPanel);
    contentPanel.updateUI();
  }

  /**
   * Clears the icon that onAccept puts on the first option's secondary label; does nothing without
   * a documentState.
   */
  @Override
  public void prepareStep() {
    if (documentState == null) {
      return;
    }
    JLabel secondaryLabel = documentState.getOptions()[0].getSecondaryLabel();
    secondaryLabel.setIcon(null);
  }

  /**
   * Bolds the first option's primary label; cancelStep below turns it plain again. Both do nothing
   * without a documentState.
   */
  @Override
  public void finishStep() {
    if (documentState == null) {
      return;
    }
    JLabel primaryLabel = documentState.getOptions()[0].getPrimaryLabel();
    setBoldFont(primaryLabel);
  }

  @Override
  public void cancelStep() {
    if (documentState == null) {
      return;
    }
    JLabel primaryLabel = documentState.getOptions()[0].getPrimaryLabel();
    setPlainFont(primaryLabel);
  }

  /**
   * Queues the selection on the event-dispatch thread, so callers on any thread get the change
   * after pending UI events are handled.
   */
  @Override
  public void setSelectedNodes(TreeNode[] selection) {
    SwingUtilities.invokeLater(new SelectNodesRunnable(this, selection));
  }

  @Override
  public void onOpen() {
    // Installs the custom tab UI each time the dialog opens, then hides and detaches the
    // placeholder before deciding which certificate panels stay.
    tabbedPane.setUI(new ExtBasicTabbedPaneUI());
    emptyCertPanel.setVisible(false);
    certificatesPanel.remove(emptyCertPanel);
    refreshFirstCertificate();
    refreshSecondCertificate();
    // Without the primary flag, the whole certificate area is hidden and nextButton is disabled.
    if (!primary) {
      certificatesPanel.setVisible(false);
      setExportEnabled(false);
      setStatus("");
      return;
    } else if (primaryCert == null) {
      // Without a primary certificate, only the empty placeholder with its button remains;
      // onFirstAction swaps the first panel back in after a certificate is chosen.
      certificatesPanel.remove(firstCertPanel);
      certificatesPanel.remove(secondCertPanel);
      certificatesPanel.add(emptyCertPanel);
      emptyCertPanel.setVisible(true);
      setExportEnabled(false);
    }
    setStatus("");
  }

  @Override
  public void onReset() {
    // Shows page 2, the verify page with the proceed and cancel buttons.
    tabbedPane.setSelectedIndex(2);
  }

  @Override
  public void onClose() {
    // Shows page 0, the message box with the back and next buttons.
    tabbedPane.setSelectedIndex(0);
  }

  @Override
  public void onAccept() {
    // No null check here: documentState must already be set by one of the result callbacks, or
    // this throws NullPointerException. The icon bytes are read from the resource at STRINGS[35],
    // and prepareStep removes the icon again.
    JLabel secondaryLabel = documentState.getOptions()[0].getSecondaryLabel();
    secondaryLabel.setIcon(new ImageIcon(ResourceLoader.readResourceBytes(STRINGS[35])));
    tabbedPane.setSelectedIndex(1);
  }

  @Override
  public void setCurrentStep(int index) {
    // toMessageId returns -1 for indices it does not map, and those indices are ignored; otherwise
    // the update is queued on the event-dispatch thread.
    int type = toMessageId(index);
    if (type == -1) {
      return;
    }
    SwingUtilities.invokeLater(new SelectionInfoUpdater(this, type));
  }

  @Override
  public void setTotalSteps(int index) {
    int type = toMessageId(index);
    if (type == -1) {
      return;
    }
    // Same filter as setCurrentStep, but queues an icon update instead.
    SwingUtilities.invokeLater(new ImageIconUpdater(this, type));
  }

  private void setPlainFont(JLabel textLabel) {
    textLabel.setFont(textLabel.getFont().deriveFont(Font.PLAIN));
    // Setting the same text again and revalidating makes the label recompute its size for the new
    // font.
    textLabel.setText(textLabel.getText());
    textLabel.revalidate();
  }

  private void setBoldFont(JLabel textLabel) {
    textLabel.setFont(textLabel.getFont().deriveFont(Font.BOLD));
    textLabel.setText(textLabel.getText());
    textLabel.revalidate();
  }

  /**
   * Lowers each channel by 55, clamped at 0: white (255,255,255) becomes (200,200,200), and
   * (30,100,255) becomes (0,45,200). Each call darkens further; white reaches black on the fifth
   * call.
   */
  private void darkenLabel(JLabel label) {
    int delta = 55;
    int r = label.getBackground().getRed() - delta < 0 ? 0 : label.getBackground().getRed() - delta;
    int g = label.getBackground().getGreen() - delta < 0 ? 0 : label.getBackground().getGreen() - delta;
    int b = label.getBackground().getBlue() - delta < 0 ? 0 : label.getBackground().getBlue() - delta;
    Color background = new Color(r, g, b);
    label.setBackground(background);
  }

  private void refreshFirstCertificate() {
    if (primaryCert != null) {
      // The description comes from CertificateDisplay. An icon replaces the info label's text only
      // when one exists for the certificate type; otherwise the label keeps its earlier text.
      firstCertLabel.setText(CertificateDisplay.describeCertificate(primaryCert));
      Icon first = CertificateDisplay.getCertificateIcon(primaryCert.getCertificateType());
      if (first != null) {
        firstCertInfoLabel.setText("");
        firstCertInfoLabel.setIcon(first);
      }
      firstCertPanel.setVisible(true);
    } else {
      firstCertPanel.setVisible(false);
    }
  }

  private void refreshSecondCertificate() {
    if (secondaryCert != null) {
      // Called on every refresh that has a secondary certificate; Container.add first detaches a
      // component from its current parent, so the panel moves to the last grid cell instead of
      // appearing twice.
      certificatesPanel.add(secondCertPanel);
      secondCertLabel.setText(CertificateDisplay.describeCertificate(secondaryCert));
      Icon second = CertificateDisplay.getCertificateIcon(secondaryCert.getCertificateType());
      if (second != null) {
        secondCertInfoLabel.setText("");
        secondCertInfoLabel.setIcon(second);
      }
      secondCertPanel.setVisible(true);
    } else {
      secondCertPanel.setVisible(false);
      // Detaching the hidden panel lets the one-row grid give its width to the remaining panels.
      certificatesPanel.remove(secondCertPanel);
    }
  }

  /**
   * Shortens the path text to fit: it appends STRINGS[20], splits the result into tokens with
   * StringUtil.toTokenList, and measures the pixel width with the label's current font metrics.
   */
  private void wrapStatusText() {
    String working = statusText + STRINGS[20];
    Font labelFont = pathLabel.getFont();
    FontMetrics metrics = pathLabel.getFontMetrics(labelFont);
    List<String> wrapped = StringUtil.toTokenList(working, "");
    int selected = 2;
    int size = wrapped.size();
    int pixels = metrics.stringWidth(working);
    // zastepowanie kolejnych elementow od konca, dopoki tekst nie miesci sie w etykiecie
    while (size > 2 && pixels > pathLabel.getParent().getWidth()) {
      // While there are more than two tokens and the text is wider than the label's parent, tokens
      // are replaced with STRINGS[21] from second-to-last backwards, re-joined in order and
      // re-measured. Traced for 5 tokens: indices 3, 2, 1, 0 are replaced, then selected reaches 6
      // > 5 and the loop ends, so the last token is never replaced.
      wrapped.set(size - selected, STRINGS[21]);
      StringBuilder stringBuilder = new StringBuilder();
      for (int w = 0; w < size; w++) {
        stringBuilder.append(wrapped.get(w));
        if (w < size - 1) {
          stringBuilder.append("");
        }
      }
      working = stringBuilder.toString();
      pixels = metrics.stringWidth(working);
      selected++;
      if (selected > size) {
        break;
      }
    }
    // Shows the shortened text; the tooltip set by the result callbacks still holds the full path.
    pathLabel.setText(working);
  }

  /**
   * Package-level static bridges let the listener objects built in buildComponents call the
   * private handlers; each forwards its event unchanged.
   */
  static void dispatchModeTwoAction(SignDialog dialog, ActionEvent event) {
    dialog.onModeTwoAction(event);
  }

  static void dispatchModeThreeAction(SignDialog dialog, ActionEvent event) {
    dialog.onModeThreeAction(event);
  }

  static void dispatchModeOneAction(SignDialog dialog, ActionEvent event) {
    dialog.onModeOneAction(event);
  }

  static void dispatchRefreshAction(SignDialog dialog, ActionEvent event) {
    dialog.onRefreshAction(event);
  }

  static void dispatchSaveAction(SignDialog dialog, ActionEvent event) {
    dialog.onSaveAction(event);
  }

  static void dispatchTertiaryAction(SignDialog dialog, ActionEvent event) {
    dialog.onTertiaryAction(event);
  }

  static void dispatchSecondaryAction(SignDialog dialog, ActionEvent event) {
    dialog.onSecondaryAction(event);
  }

  static void dispatchPrimaryAction(SignDialog dialog, ActionEvent event) {
    dialog.onPrimaryAction(event);
  }

  static void dispatchPreviewAction(SignDialog dialog, ActionEvent event) {
    dialog.onPreviewAction(event);
  }

  static void dispatchSecondCertificateClick(SignDialog dialog, MouseEvent event) {
    dialog.onSecondCertificateClick(event);
  }

  static void dispatchThirdAction(SignDialog dialog, ActionEvent event) {
    dialog.onThirdAction(event);
  }

  static void dispatchFirstCertificateClick(SignDialog dialog, MouseEvent event) {
    dialog.onFirstCertificateClick(event);
  }

  static void dispatchSecondAction(SignDialog dialog, ActionEvent event) {
    dialog.onSecondAction(event);
  }

  static void dispatchFirstAction(SignDialog dialog, ActionEvent event) {
    dialog.onFirstAction(event);
  }

  /**
   * Gives classes in this package the preview panel that selectPath fills.
   */
  static JPanel getPreviewPanel(SignDialog dialog) {
    return dialog.previewPanel;
  }
}

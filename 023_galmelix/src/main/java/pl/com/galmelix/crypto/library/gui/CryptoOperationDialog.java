/*
 * Builds and runs a modal Swing dialog for signing, verifying, encrypting, decrypting and key
 * operations. User actions are forwarded to the inherited controller, which calls back through the
 * overridden setters and begin methods to update buttons, labels, tabs and certificate panels. All
 * fixed UI text is looked up by position in a string table decoded once at class load. Localised
 * captions come from MessageManager. Most methods branch on getFlags(); the null result selects
 * the ordinary layout path. The current operation is held in the inherited currentTask, and the
 * first button of that task is moved into the status area when a tree node is selected.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.gui.images.IconLoader;
import pl.com.galmelix.crypto.library.gui.panels.ModeButton;
import pl.com.galmelix.crypto.library.gui.modes.ModePanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.internal.state.SharedState;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class CryptoOperationDialog extends BaseDialog
{

   private static final long serialVersionUID = 1L;
   /**
    * The size limits are static and are assigned only at the end of the static initialiser's
    * decoding loop. Every dialog instance therefore shares the same bounds, used by the
    * constructor and by onResized.
    */
   private static int minWidth;
   private static int minHeight;
   private static int maxWidth;
   private static int maxHeight;
   /**
    * Holds the full, unshortened name of the current file. updateFileLabel rebuilds the shortened
    * display from this value on every resize, so the ellipsis is never applied twice. The tooltip
    * always shows this full text.
    */
   private String currentFileName;
   private JButton cancelButton;
   private JButton nextButton;
   private JButton confirmButton;
   private JButton clearFileButton;
   private JButton startButton;
   private JButton secondaryButton;
   private JPanel actionPanel;
   private JButton clearSignerButton;
   private JButton clearRecipientButton;
   private JCheckBox secondOptionBox;
   private JCheckBox firstOptionBox;
   private JPanel optionsPanel;
   private JLabel fileLabel;
   private JLabel messageLabel;
   private JPanel statusPanel;
   private JLabel spacerLabel;
   private JPanel resultPanel;
   private JRadioButton modeTwoRadio;
   private JRadioButton modeZeroRadio;
   private JRadioButton modeOneRadio;
   private JScrollPane resultScroll;
   private JScrollPane detailsScroll;
   private JLabel progressLabel;
   private JLabel logoLabel;
   private JLabel signerNameLabel;
   private JLabel signerIconLabel;
   private JLabel statusLabel;
   private JLabel recipientNameLabel;
   private JLabel recipientIconLabel;
   private JLabel helpLabel;
   private JPanel contentPanel;
   private JPanel modeSpacerPanel;
   private JPanel logoPanel;
   private JPanel tabsPanel;
   private JPanel signerPanel;
   private JPanel recipientPanel;
   private JPanel modePanel;
   private JProgressBar progressBar;
   private JPanel progressTab;
   private ButtonGroup modeGroup;
   private JPanel keyLoadPanel;
   private JButton keyLoadButton;
   private JScrollPane signerScroll;
   private JPanel mainTab;
   private JPanel spacerPanel;
   private JTabbedPane tabbedPane;
   private JLabel counterLabel;
   private JPanel counterPanel;
   private JPanel detailsTab;
   private JPanel helpTab;
   private JScrollPane recipientScroll;
   /**
    * The decoded table of fixed strings. Resource paths, action keys, message keys and placeholder
    * captions are all taken from it by index, so entries must stay in the order they are decoded.
    */
   private static final String[] texts;

   // Decodes the string table and sets the size limits.
   static
   {
      // Holds 53 slots, one for each index used by this class; the highest index used is 52.
      String[] decoded = new String[53];
      int index = 0;
      String encoded = "";
      int length = encoded.length();
      // Each encoded chunk is preceded by a char giving its length. The first chunk's length is
      // fixed here, and each later length is read from the char right after the previous chunk.
      char partLength = 12;
      int pos = -1;

      // The outer loop handles the first encoded segment, using seed 17. The inner loop, entered
      // with mode 0, handles the second segment, using seed 104.
      outer:
      while(true)
      {
         int seed = 17;
         pos++;
         // Advancing pos first skips the length char, so the substring starts on the chunk's first
         // data char.
         String data = encoded.substring(pos, pos + partLength);
         int mode = -1;

         while(true)
         {
            char[] chars = data.toCharArray();
            int k = 0;
            do
            {
               int mask;
               // The mask cycles through seven fixed values by position within the chunk. Each
               // char is combined with seed ^ mask, so the same char decodes differently at
               // different offsets.
               switch(k % 7)
               {
               case 0:
                  mask = 30;
                  break;

               case 1:
                  mask = 82;
                  break;

               case 2:
                  mask = 48;
                  break;

               case 3:
                  mask = 112;
                  break;

               case 4:
                  mask = 127;
                  break;

               case 5:
                  mask = 14;
                  break;

               default:
                  mask = 65;
                  break;
               }
               chars[k] = (char)(chars[k] ^ (seed ^ mask));
               k++;
            }
            while(k < chars.length);

            // Decoded strings are interned, so equal table entries share one String instance.
            data = new String(chars).intern();

            // While mode is 0, the code is in the second segment. Reaching its end publishes the
            // table and sets the size limits.
            if(mode == 0)
            {
               decoded[index++] = data;
               if((pos += partLength) >= length)
               {
                  // The table is assigned only once every chunk of both segments has been decoded,
                  // so no partially filled array is ever visible through texts.
                  texts = decoded;

                  minWidth = 800;
                  minHeight = 550;

                  maxWidth = 1400;
                  maxHeight = 1000;
                  break outer;
               }
               // More data remains in the second segment. The next chunk's length is read here,
               // and control falls through to the code below that fetches the next chunk with seed
               // 104.
               partLength = encoded.charAt(pos);
            }
            else
            {
               // First-segment path: each chunk is stored in order, continuing the same index
               // sequence the second segment will extend.
               decoded[index++] = data;
               if((pos += partLength) < length)
               {
                  partLength = encoded.charAt(pos);
                  continue outer;
               }
               // When the first segment is exhausted, the second segment is loaded with its own
               // initial chunk length. pos is set to -1 so the increment below lands on index 0.
               encoded = "";
               length = encoded.length();
               partLength = 22;
               pos = -1;
            }

            // The seed changes for the second segment, so chunks from the two segments are decoded
            // with different keys.
            seed = 104;
            pos++;
            data = encoded.substring(pos, pos + partLength);
            mode = 0;
         }
      }
   }

   /**
    * Builds the components, fills in localised captions, installs key bindings and then chooses an
    * initial size and centred position. It must run on the event dispatch thread, like any Swing
    * construction.
    */
   public CryptoOperationDialog(OwnerWindow parent, Dimension size)
   {
      super(parent);
      // Starts with an empty file name so updateFileLabel, which runs on resize, never appends the
      // suffix to null.
      currentFileName = "";
      // The window-open listener is registered before any components exist, so it is in place
      // before the first show.
      addWindowListener(new WindowOpenedListener(this));
      initComponents();
      // Must run after initComponents. It casts each panel border to TitledBorder, and those
      // borders are created in initComponents.
      refreshTexts();
      int flags[] = getFlags();
      // 12 is Cursor.HAND_CURSOR, which marks both certificate icon labels as clickable.
      signerIconLabel.setCursor(Cursor.getPredefinedCursor(12));
      recipientIconLabel.setCursor(Cursor.getPredefinedCursor(12));
      JRootPane rootPane = getRootPane();
      // Input map 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the binding works whichever child
      // has focus. Key code 112 is VK_F1.
      InputMap inputMap = rootPane.getInputMap(1);
      KeyStroke f1 = KeyStroke.getKeyStroke(112, 0);
      inputMap.put(f1, texts[11]);
      // Registers a CancelAction in the root pane's action map under a key from the string table.
      rootPane.getActionMap().put(texts[39], new CancelAction(this));
      // The dialog is modal: setVisible(true) blocks the caller until the dialog is hidden.
      setModal(true);
      setResizable(true);
      if(flags != null)
      {
         int width = (int)size.getWidth();
         int height = (int)getToolkit().getScreenSize().getHeight() - 50;
         if(width > maxWidth)
            setSize(maxWidth, maxHeight);
         setSize(width, height);
      } else if(size != null && size.getWidth() >= (double)minWidth && size.getHeight() >= (double)minHeight)
      {
         // A caller-supplied size is used only when it is non-null and meets both minimums. For
         // example, 900x600 is accepted, but 900x500 falls back to the screen-based size below.
         setSize(size);
      } else
      {
         // Fall back to the screen size, kept within the size limits
         int width = (int)getToolkit().getScreenSize().getWidth();
         int height = (int)getToolkit().getScreenSize().getHeight() - 50;
         // Uses the screen height minus 50. Because of the ||, the screen size is kept whenever
         // either dimension is within its maximum. A 1366x768 screen gives 1366x718, and a
         // 1600x900 screen gives 1600x850. Only when both exceed the limits, as on a 1920x1080
         // screen (1920x1030), is the size capped to 1400x1000.
         if(width < minWidth || height < minHeight)
            setSize(minWidth, minHeight);
         else if(width <= maxWidth || height <= maxHeight)
            setSize(width, height);
         else
            setSize(maxWidth, maxHeight);
      }
      // Starts with the cancel button disabled, and, when flags are absent, hidden.
      setCancelEnabled(false);
      Dimension actualSize = getSize();
      // Centres the dialog on the screen. For example, a 1400-wide dialog on a 1920-wide screen
      // gets x = 960 - 700 = 260.
      setLocation((int)(getToolkit().getScreenSize().getWidth() / 2D - actualSize.getSize().getWidth() / 2D), (int)(getToolkit().getScreenSize().getHeight() / 2D - actualSize.getSize().getHeight() / 2D));
      // When the shared state reports flags, applyFlags is called with a new five-element int
      // array.
      if(SharedState.getFlags() != null)
         applyFlags(new int[5]);
   }

   /**
    * Replaces the placeholder captions set in initComponents with text from MessageManager, looked
    * up by keys in the string table. Border titles are padded with a space on each side so the
    * titled border does not touch the text. It can be called again to refresh the captions.
    */
   private void refreshTexts()
   {
      ((TitledBorder)modePanel.getBorder()).setTitle((new StringBuilder(" ")).append(MessageManager.getMessage(texts[49])).append(" ").toString());
      ((TitledBorder)tabsPanel.getBorder()).setTitle(" " + MessageManager.getMessage(texts[25]) + " ");
      ((TitledBorder)signerPanel.getBorder()).setTitle(" " + MessageManager.getMessage(texts[6]) + " ");
      ((TitledBorder)recipientPanel.getBorder()).setTitle(" " + MessageManager.getMessage(texts[18]) + " ");
      ((TitledBorder)keyLoadPanel.getBorder()).setTitle(" " + MessageManager.getMessage(texts[30]) + " ");
      modeOneRadio.setText(MessageManager.getMessage(texts[20]));
      modeTwoRadio.setText(MessageManager.getMessage(texts[12]));
      modeZeroRadio.setText(MessageManager.getMessage(texts[46]));
      startButton.setText(MessageManager.getMessage(texts[4]));
      clearFileButton.setText(MessageManager.getMessage(texts[44]));
      confirmButton.setText(MessageManager.getMessage(texts[0]));
      nextButton.setText(MessageManager.getMessage(texts[36]));
      cancelButton.setText(MessageManager.getMessage(texts[48]));
      firstOptionBox.setText(MessageManager.getMessage(texts[34]));
      secondOptionBox.setText(MessageManager.getMessage(texts[28]));
      clearSignerButton.setText(MessageManager.getMessage(texts[15]));
      clearRecipientButton.setText(MessageManager.getMessage(texts[7]));
      keyLoadButton.setText(MessageManager.getMessage(texts[26]));
   }

   /**
    * Creates every component, sets its placeholder caption and wires its listener, then nests the
    * panels with GroupLayout. The logo goes on the left, with the mode panel, the tab area and the
    * certificate action row stacked on the right. Layout arguments use the GroupLayout size codes:
    * -1 for default size, -2 for preferred size and 32767 for unlimited growth.
    */
   private void initComponents()
   {
      modeGroup = new ButtonGroup();
      logoPanel = new JPanel();
      logoLabel = new JLabel();
      contentPanel = new JPanel();
      modePanel = new JPanel();
      modeOneRadio = new JRadioButton();
      modeTwoRadio = new JRadioButton();
      modeZeroRadio = new JRadioButton();
      modeSpacerPanel = new JPanel();
      startButton = new JButton();
      clearFileButton = new JButton();
      tabsPanel = new JPanel();
      tabbedPane = new JTabbedPane();
      mainTab = new JPanel();
      confirmButton = new JButton();
      secondaryButton = new JButton();
      resultPanel = new JPanel();
      resultScroll = new JScrollPane();
      messageLabel = new JLabel();
      progressTab = new JPanel();
      progressLabel = new JLabel();
      progressBar = new JProgressBar();
      detailsTab = new JPanel();
      detailsScroll = new JScrollPane();
      statusLabel = new JLabel();
      nextButton = new JButton();
      cancelButton = new JButton();
      helpTab = new JPanel();
      helpLabel = new JLabel();
      optionsPanel = new JPanel();
      firstOptionBox = new JCheckBox();
      secondOptionBox = new JCheckBox();
      statusPanel = new JPanel();
      counterPanel = new JPanel();
      counterLabel = new JLabel();
      fileLabel = new JLabel();
      spacerPanel = new JPanel();
      spacerLabel = new JLabel();
      actionPanel = new JPanel();
      signerPanel = new JPanel();
      signerIconLabel = new JLabel();
      clearSignerButton = new JButton();
      signerScroll = new JScrollPane();
      signerNameLabel = new JLabel();
      recipientPanel = new JPanel();
      recipientIconLabel = new JLabel();
      clearRecipientButton = new JButton();
      recipientScroll = new JScrollPane();
      recipientNameLabel = new JLabel();
      keyLoadPanel = new JPanel();
      keyLoadButton = new JButton();
      // 0 is DO_NOTHING_ON_CLOSE, so the window close button does not hide or dispose the dialog
      // on its own.
      setDefaultCloseOperation(0);
      logoPanel.setBackground(new Color(255, 255, 255));
      logoLabel.setBackground(new Color(255, 255, 255));
      logoLabel.setHorizontalAlignment(0);
      // The logo is loaded as a class-relative resource. If the resource is missing, getResource
      // returns null and the ImageIcon constructor fails, so construction aborts.
      logoLabel.setIcon(new ImageIcon(getClass().getResource(texts[22])));
      GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
      logoPanel.setLayout(logoPanelLayout);
      // The logo stretches horizontally and has a preferred height of 863, which keeps the left
      // column full height.
      logoPanelLayout.setHorizontalGroup(logoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(logoLabel, -1, -1, 32767));
      logoPanelLayout.setVerticalGroup(logoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(logoPanelLayout.createSequentialGroup().addComponent(logoLabel, -1, 863, 32767).addGap(0)));
      modePanel.setBorder(BorderFactory.createTitledBorder(texts[14]));
      modePanel.setPreferredSize(new Dimension(435, 173));
      modeGroup.add(modeOneRadio);
      // Mode one starts selected, so getMode returns 1 before the user makes a choice.
      modeOneRadio.setSelected(true);
      modeOneRadio.setText(texts[23]);
      modeOneRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      modeOneRadio.setMargin(new Insets(0, 0, 0, 0));
      // Each mode radio calls the handler that passes that radio's own index to
      // controller.changeMode. Mode one passes 1, mode two passes 2 and mode zero passes 0,
      // whatever the handler names suggest.
      modeOneRadio.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt)
         {
            CryptoOperationDialog.this.onStartVerification(evt);
         }

      });
      modeGroup.add(modeTwoRadio);
      modeTwoRadio.setText(texts[37]);
      modeTwoRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      modeTwoRadio.setMargin(new Insets(0, 0, 0, 0));
      modeTwoRadio.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt)
         {
            CryptoOperationDialog.this.onStartEncryption(evt);
         }

      });
      modeGroup.add(modeZeroRadio);
      modeZeroRadio.setText(texts[42]);
      modeZeroRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      modeZeroRadio.setMargin(new Insets(0, 0, 0, 0));
      modeZeroRadio.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt)
         {
            CryptoOperationDialog.this.onStartSigning(evt);
         }

      });
      modeSpacerPanel.setLayout(new GridLayout(1, 1));
      startButton.setText(texts[50]);
      startButton.setMaximumSize(new Dimension(121, 23));
      startButton.setMinimumSize(new Dimension(121, 23));
      startButton.setPreferredSize(new Dimension(121, 23));
      // The start button runs runTask and the clear button runs cancelTask; both are inherited and
      // do not go through the controller.
      startButton.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt)
         {
            CryptoOperationDialog.this.onRunTask(evt);
         }

      });
      clearFileButton.setText(texts[1]);
      clearFileButton.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt)
         {
            CryptoOperationDialog.this.onCancelTask(evt);
         }

      });
      // Uses the org.jdesktop GroupLayout, where parallel group code 1 is LEADING, 2 is TRAILING
      // and 3 is BASELINE, and preferred gap 0 is RELATED.
      org.jdesktop.layout.GroupLayout modePanelLayout = new org.jdesktop.layout.GroupLayout(modePanel);
      modePanel.setLayout(modePanelLayout);
      // The radios and both buttons share one row, with a flexible gap pushing the buttons to the
      // right. modeSpacerPanel fills the full width underneath and holds whatever setContentPanel
      // installs.
      modePanelLayout.setHorizontalGroup(modePanelLayout.createParallelGroup(1).add(modePanelLayout.createSequentialGroup().add(modePanelLayout.createParallelGroup(1).add(modePanelLayout.createSequentialGroup().add(modeOneRadio).add(22, 22, 22).add(modeTwoRadio).add(16, 16, 16).add(modeZeroRadio).addPreferredGap(0, -1, 32767).add(startButton, -2, -1, -2).add(16, 16, 16).add(clearFileButton)).add(modeSpacerPanel, -1, -1, 32767)).addContainerGap()));
      modePanelLayout.setVerticalGroup(modePanelLayout.createParallelGroup(1).add(modePanelLayout.createSequentialGroup().add(modePanelLayout.createParallelGroup(3).add(modeOneRadio).add(modeTwoRadio).add(modeZeroRadio).add(clearFileButton).add(startButton, -2, -1, -2)).addPreferredGap(0).add(modeSpacerPanel, -1, 182, 32767).addContainerGap()));
      tabsPanel.setBorder(BorderFactory.createTitledBorder(texts[51]));
      // 2 places the tabs on the LEFT. The pane is disabled so the user cannot switch tabs; only
      // the show*Tab methods change the selection.
      tabbedPane.setTabPlacement(2);
      tabbedPane.setEnabled(false);
      confirmButton.setText(texts[27]);
      confirmButton.setMaximumSize(new Dimension(90, 23));
      confirmButton.setMinimumSize(new Dimension(90, 23));
      confirmButton.setPreferredSize(new Dimension(90, 23));
      // The confirm button calls controller.confirm, despite the handler name onOpenFile.
      confirmButton.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt)
         {
            CryptoOperationDialog.this.onOpenFile(evt);
         }

      });
      secondaryButton.setText(texts[19]);
      secondaryButton.setEnabled(false);
      secondaryButton.setMaximumSize(new Dimension(90, 23));
      secondaryButton.setMinimumSize(new Dimension(90, 23));
      secondaryButton.setPreferredSize(new Dimension(90, 23));
      // The secondary button starts disabled and calls controller.performSecondaryAction.
      // setSecondaryEnabled and setFinishEnabled later toggle it.
      secondaryButton.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt)
         {
            CryptoOperationDialog.this.onClearRecipient(evt);
         }

      });
      resultPanel.setBorder(BorderFactory.createTitledBorder(""));
      resultScroll.setBackground(new Color(255, 255, 255));
      resultScroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1)));
      resultScroll.setForeground(new Color(204, 204, 204));
      messageLabel.setBackground(new Color(255, 255, 255));
      messageLabel.setHorizontalAlignment(0);
      messageLabel.setText(texts[38]);
      messageLabel.setOpaque(true);
      // The message label is the scrollable content of the main tab; setMessage changes its text
      // and alignment.
      resultScroll.setViewportView(messageLabel);
      org.jdesktop.layout.GroupLayout resultPanelLayout = new org.jdesktop.layout.GroupLayout(resultPanel);
      resultPanel.setLayout(resultPanelLayout);
      resultPanelLayout.setHorizontalGroup(resultPanelLayout.createParallelGroup(1).add(2, resultScroll, -1, 690, 32767));
      resultPanelLayout.setVerticalGroup(resultPanelLayout.createParallelGroup(1).add(resultScroll));
      org.jdesktop.layout.GroupLayout mainTabLayout = new org.jdesktop.layout.GroupLayout(mainTab);
      mainTab.setLayout(mainTabLayout);
      mainTabLayout.setHorizontalGroup(mainTabLayout.createParallelGroup(1).add(2, mainTabLayout.createSequentialGroup().add(resultPanel, -1, -1, 32767).add(40, 40, 40).add(mainTabLayout.createParallelGroup(2).add(secondaryButton, -2, -1, -2).add(confirmButton, -2, -1, -2)).addContainerGap()));
      mainTabLayout.setVerticalGroup(mainTabLayout.createParallelGroup(1).add(2, mainTabLayout.createSequentialGroup().addContainerGap().add(mainTabLayout.createParallelGroup(2).add(1, resultPanel, -1, -1, 32767).add(mainTabLayout.createSequentialGroup().add(secondaryButton, -2, -1, -2).addPreferredGap(0, 46, 32767).add(confirmButton, -2, -1, -2))).addContainerGap()));
      // Tabs are added in a fixed order: main is 0, progress is 1, details is 2 and help is 3.
      // showMainTab, showProgressTab and showDetailsTab select by these indices, so reordering the
      // addTab calls breaks them.
      tabbedPane.addTab("", mainTab);
      progressLabel.setForeground(new Color(0, 0, 102));
      progressLabel.setHorizontalAlignment(0);
      progressLabel.setVerticalAlignment(1);
      // The bar is indeterminate because the dialog never receives a completion percentage, only
      // text through setProgressText.
      progressBar.setIndeterminate(true);
      org.jdesktop.layout.GroupLayout progressTabLayout = new org.jdesktop.layout.GroupLayout(progressTab);
      progressTab.setLayout(progressTabLayout);
      progressTabLayout.setHorizontalGroup(progressTabLayout.createParallelGroup(1).add(progressTabLayout.createSequentialGroup().addContainerGap().add(progressTabLayout.createParallelGroup(1).add(progressLabel, -1, 814, 32767).add(progressBar, -1, 814, 32767)).addContainerGap()));
      progressTabLayout.setVerticalGroup(progressTabLayout.createParallelGroup(1).add(2, progressTabLayout.createSequentialGroup().add(30, 30, 30).add(progressBar, -2, -1, -2).add(23, 23, 23).add(progressLabel, -1, -1, 32767).add(88, 88, 88)));
      tabbedPane.addTab("", progressTab);
      detailsScroll.setBorder(BorderFactory.createTitledBorder(""));
      statusLabel.setBackground(new Color(255, 255, 255));
      statusLabel.setHorizontalAlignment(2);
      statusLabel.setText(texts[10]);
      statusLabel.setOpaque(true);
      detailsScroll.setViewportView(statusLabel);
      nextButton.setText(texts[21]);
      nextButton.setMaximumSize(new Dimension(90, 23));
      nextButton.setMinimumSize(new Dimension(90, 23));
      nextButton.setPreferredSize(new Dimension(90, 23));
      // Despite their handler names, the next button calls controller.next and the cancel button
      // calls controller.cancel.
      nextButton.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt)
         {
            CryptoOperationDialog.this.onClearSigner(evt);
         }

      });
      cancelButton.setText(texts[16]);
      cancelButton.setMaximumSize(new Dimension(90, 23));
      cancelButton.setMinimumSize(new Dimension(90, 23));
      cancelButton.setPreferredSize(new Dimension(90, 23));
      cancelButton.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt)
         {
            CryptoOperationDialog.this.onReset(evt);
         }

      });
      org.jdesktop.layout.GroupLayout detailsTabLayout = new org.jdesktop.layout.GroupLayout(detailsTab);
      detailsTab.setLayout(detailsTabLayout);
      detailsTabLayout.setHorizontalGroup(detailsTabLayout.createParallelGroup(1).add(2, detailsTabLayout.createSequentialGroup().add(detailsScroll, -1, 683, 32767).add(51, 51, 51).add(detailsTabLayout.createParallelGroup(2).add(nextButton, -2, -1, -2).add(cancelButton, -2, -1, -2)).addContainerGap()));
      detailsTabLayout.setVerticalGroup(detailsTabLayout.createParallelGroup(1).add(detailsTabLayout.createSequentialGroup().addContainerGap().add(detailsTabLayout.createParallelGroup(1).add(2, detailsScroll, -1, 92, 32767).add(detailsTabLayout.createSequentialGroup().add(cancelButton, -2, -1, -2).addPreferredGap(0, 46, 32767).add(nextButton, -2, -1, -2))).addContainerGap()));
      tabbedPane.addTab("", detailsTab);
      helpLabel.setBackground(new Color(255, 255, 255));
      helpLabel.setHorizontalAlignment(2);
      helpLabel.setText(texts[43]);
      org.jdesktop.layout.GroupLayout helpTabLayout = new org.jdesktop.layout.GroupLayout(helpTab);
      helpTab.setLayout(helpTabLayout);
      helpTabLayout.setHorizontalGroup(helpTabLayout.createParallelGroup(1).add(helpLabel, -1, 834, 32767));
      helpTabLayout.setVerticalGroup(helpTabLayout.createParallelGroup(1).add(helpLabel, -1, 114, 32767));
      tabbedPane.addTab("", helpTab);
      // Both options start checked. The controller reads them through isFirstOptionSelected and
      // isSecondOptionSelected.
      firstOptionBox.setSelected(true);
      firstOptionBox.setText(texts[5]);
      firstOptionBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      firstOptionBox.setMargin(new Insets(0, 0, 0, 0));
      secondOptionBox.setSelected(true);
      secondOptionBox.setText(texts[45]);
      secondOptionBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      secondOptionBox.setMargin(new Insets(0, 0, 0, 0));
      org.jdesktop.layout.GroupLayout optionsPanelLayout = new org.jdesktop.layout.GroupLayout(optionsPanel);
      optionsPanel.setLayout(optionsPanelLayout);
      optionsPanelLayout.setHorizontalGroup(optionsPanelLayout.createParallelGroup(1).add(2, optionsPanelLayout.createSequentialGroup().add(firstOptionBox).addPreferredGap(0, -1, 32767).add(secondOptionBox).addContainerGap()));
      optionsPanelLayout.setVerticalGroup(optionsPanelLayout.createParallelGroup(1).add(optionsPanelLayout.createSequentialGroup().add(optionsPanelLayout.createParallelGroup(3).add(secondOptionBox).add(firstOptionBox)).addContainerGap(-1, 32767)));
      // With zero columns, GridLayout gives one column per added component. Here that is the
      // counter panel and the spacer panel.
      statusPanel.setLayout(new GridLayout(1, 0));
      counterLabel.setText(" ");
      fileLabel.setText(" ");
      org.jdesktop.layout.GroupLayout counterPanelLayout = new org.jdesktop.layout.GroupLayout(counterPanel);
      counterPanel.setLayout(counterPanelLayout);
      counterPanelLayout.setHorizontalGroup(counterPanelLayout.createParallelGroup(1).add(counterPanelLayout.createSequentialGroup().addContainerGap().add(counterPanelLayout.createParallelGroup(1).add(fileLabel, -2, 459, -2).add(counterLabel)).addContainerGap(-1, 32767)));
      counterPanelLayout.setVerticalGroup(counterPanelLayout.createParallelGroup(1).add(counterPanelLayout.createSequentialGroup().add(counterLabel).addPreferredGap(0).add(fileLabel).addContainerGap(-1, 32767)));
      statusPanel.add(counterPanel);
      spacerLabel.setText(" ");
      org.jdesktop.layout.GroupLayout spacerPanelLayout = new org.jdesktop.layout.GroupLayout(spacerPanel);
      spacerPanel.setLayout(spacerPanelLayout);
      spacerPanelLayout.setHorizontalGroup(spacerPanelLayout.createParallelGroup(1).add(spacerPanelLayout.createSequentialGroup().add(77, 77, 77).add(spacerLabel).addContainerGap(347, 32767)));
      spacerPanelLayout.setVerticalGroup(spacerPanelLayout.createParallelGroup(1).add(spacerPanelLayout.createSequentialGroup().add(spacerLabel).addContainerGap(28, 32767)));
      // spacerPanel is later emptied and refilled with the current task's first button in
      // onTreeSelection.
      statusPanel.add(spacerPanel);
      org.jdesktop.layout.GroupLayout tabsPanelLayout = new org.jdesktop.layout.GroupLayout(tabsPanel);
      tabsPanel.setLayout(tabsPanelLayout);
      tabsPanelLayout.setHorizontalGroup(tabsPanelLayout.createParallelGroup(1).add(tabsPanelLayout.createSequentialGroup().addContainerGap().add(optionsPanel, -1, -1, 32767)).add(statusPanel, 0, 0, 32767).add(tabbedPane, -2, 0, 32767));
      tabsPanelLayout.setVerticalGroup(tabsPanelLayout.createParallelGroup(1).add(tabsPanelLayout.createSequentialGroup().add(statusPanel, -2, 42, -2).addPreferredGap(0).add(tabbedPane, -2, 119, -2).addPreferredGap(0).add(optionsPanel, -2, -1, -2).addContainerGap()));
      // With the row count fixed at 1, GridLayout adds columns as panels are added. The signer,
      // recipient and key-loading panels are added and removed from this row as certificates
      // change.
      actionPanel.setLayout(new GridLayout(1, 2));
      signerPanel.setBorder(BorderFactory.createTitledBorder(null, texts[29], 0, 0, null, new Color(51, 51, 51)));
      signerIconLabel.setText(texts[8]);
      // Clicking the signer icon calls controller.showSignerCertificate, and clicking the
      // recipient icon below calls showRecipientCertificate. The handler names are crossed, but
      // the controller calls match the panels.
      signerIconLabel.addMouseListener(new java.awt.event.MouseAdapter() {

         public void mouseClicked(MouseEvent evt)
         {
            CryptoOperationDialog.this.onRecipientClick(evt);
         }

      });
      clearSignerButton.setText(texts[52]);
      clearSignerButton.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt)
         {
            CryptoOperationDialog.this.onCancelSigner(evt);
         }

      });
      signerNameLabel.setText(texts[40]);
      signerNameLabel.setAutoscrolls(true);
      signerScroll.setViewportView(signerNameLabel);
      org.jdesktop.layout.GroupLayout signerPanelLayout = new org.jdesktop.layout.GroupLayout(signerPanel);
      signerPanel.setLayout(signerPanelLayout);
      signerPanelLayout.setHorizontalGroup(signerPanelLayout.createParallelGroup(1).add(2, signerPanelLayout.createSequentialGroup().add(signerScroll, -1, 196, 32767).add(20, 20, 20).add(signerPanelLayout.createParallelGroup(2).add(signerIconLabel).add(clearSignerButton))));
      signerPanelLayout.setVerticalGroup(signerPanelLayout.createParallelGroup(1).add(2, signerPanelLayout.createSequentialGroup().add(clearSignerButton).addPreferredGap(0, 22, 32767).add(signerIconLabel, -2, 34, -2)).add(signerScroll, -1, 75, 32767));
      actionPanel.add(signerPanel);
      recipientPanel.setBorder(BorderFactory.createTitledBorder(texts[13]));
      recipientIconLabel.setText(texts[40]);
      recipientIconLabel.addMouseListener(new java.awt.event.MouseAdapter() {

         public void mouseClicked(MouseEvent evt)
         {
            CryptoOperationDialog.this.onSignerClick(evt);
         }

      });
      clearRecipientButton.setText(texts[2]);
      clearRecipientButton.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt)
         {
            CryptoOperationDialog.this.onCancelRecipient(evt);
         }

      });
      recipientNameLabel.setText(texts[40]);
      recipientNameLabel.setAutoscrolls(true);
      recipientScroll.setViewportView(recipientNameLabel);
      org.jdesktop.layout.GroupLayout recipientPanelLayout = new org.jdesktop.layout.GroupLayout(recipientPanel);
      recipientPanel.setLayout(recipientPanelLayout);
      recipientPanelLayout.setHorizontalGroup(recipientPanelLayout.createParallelGroup(1).add(2, recipientPanelLayout.createSequentialGroup().add(recipientScroll, -1, 196, 32767).add(20, 20, 20).add(recipientPanelLayout.createParallelGroup(2).add(recipientIconLabel).add(clearRecipientButton))));
      recipientPanelLayout.setVerticalGroup(recipientPanelLayout.createParallelGroup(1).add(2, recipientPanelLayout.createSequentialGroup().add(clearRecipientButton).addPreferredGap(0, 25, 32767).add(recipientIconLabel, -2, 31, -2)).add(recipientScroll, -1, 75, 32767));
      actionPanel.add(recipientPanel);
      keyLoadPanel.setBorder(BorderFactory.createTitledBorder(texts[41]));
      keyLoadPanel.setEnabled(false);
      keyLoadButton.setText(texts[32]);
      // The key button goes through onKeyChanged, which asks the controller to load a key and then
      // rebuilds the certificate panels.
      keyLoadButton.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt)
         {
            CryptoOperationDialog.this.onKeyChanged(evt);
         }

      });
      keyLoadPanel.add(keyLoadButton);
      actionPanel.add(keyLoadPanel);
      org.jdesktop.layout.GroupLayout contentPanelLayout = new org.jdesktop.layout.GroupLayout(contentPanel);
      contentPanel.setLayout(contentPanelLayout);
      // The mode panel grows vertically, while the tab area (224) and the action row (102) keep
      // fixed heights. Extra window height therefore goes to the mode and content area.
      contentPanelLayout.setHorizontalGroup(contentPanelLayout.createParallelGroup(1).add(2, contentPanelLayout.createSequentialGroup().add(contentPanelLayout.createParallelGroup(2).add(1, modePanel, -1, 867, 32767).add(1, actionPanel, -1, -1, 32767).add(tabsPanel, -1, -1, 32767)).addContainerGap()));
      contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(1).add(2, contentPanelLayout.createSequentialGroup().add(modePanel, -1, 245, 32767).addPreferredGap(0).add(tabsPanel, -2, 224, -2).addPreferredGap(0).add(actionPanel, -2, 102, -2).addContainerGap()));
      org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(logoPanel, -2, -1, -2).addPreferredGap(0).add(contentPanel, -1, -1, 32767)));
      layout.setVerticalGroup(layout.createParallelGroup(1).add(logoPanel, -2, 605, 32767).add(layout.createSequentialGroup().add(contentPanel, -1, -1, 32767).add(11, 11, 11)));
      // pack sizes the dialog to its preferred layout; the constructor then overrides this with
      // setSize.
      pack();
   }

   /**
    * Re-applies the minimum size after the user drags the window smaller, then re-fits the file
    * name to the new width.
    */
   @Override
   void onResized(ComponentEvent componentEvent)
   {
      int flags[] = getFlags();
      if(flags == null)
      {
         // With no flags, each dimension is raised to its minimum on its own. For example, a
         // 700x600 drag becomes 800x600.
         if(getWidth() < minWidth)
            setSize(minWidth, getHeight());
         if(getHeight() < minHeight)
            setSize(getWidth(), minHeight);
      } else if(getWidth() < minWidth)
      {
         setSize(getWidth(), minHeight);
      }
      // Runs on every resize because the shortened file name depends on the parent panel's current
      // width.
      updateFileLabel();
   }

   /**
    * Asks the controller to load a key. If a signer certificate then exists, the key-loading panel
    * is swapped out for the signer panel, and the signer and recipient displays are refreshed.
    */
   private void onKeyChanged(ActionEvent actionEvent)
   {
      controller.loadKey();
      int flags[] = getFlags();
      if(flags == null)
      {
         if(signerCert != null)
         {
            actionPanel.remove(keyLoadPanel);
            actionPanel.add(signerPanel);
         }
         updateSignerInfo();
      }
      updateRecipientInfo();
   }

   /**
    * Lets the controller choose a different recipient, then redraws the recipient panel from the
    * inherited recipientCert.
    */
   private void onCancelRecipient(ActionEvent actionEvent)
   {
      controller.changeRecipient();
      updateRecipientInfo();
   }

   /**
    * Lets the controller choose a different signer, then redraws the signer panel from the
    * inherited signerCert.
    */
   private void onCancelSigner(ActionEvent actionEvent)
   {
      controller.changeSigner();
      updateSignerInfo();
   }

   /**
    * Each mode handler passes the current inherited signer and recipient targets along with the
    * fixed mode index, so the controller can keep them across the mode switch.
    */
   private void onStartSigning(ActionEvent actionEvent)
   {
      controller.changeMode(signerTarget, recipientTarget, 0);
   }

   private void onStartEncryption(ActionEvent actionEvent)
   {
      controller.changeMode(signerTarget, recipientTarget, 2);
   }

   private void onStartVerification(ActionEvent actionEvent)
   {
      controller.changeMode(signerTarget, recipientTarget, 1);
   }

   private void onReset(ActionEvent actionEvent)
   {
      controller.cancel();
   }

   /**
    * Wired to the recipient icon label, so a click there shows the recipient certificate.
    */
   private void onSignerClick(MouseEvent mouseEvent)
   {
      controller.showRecipientCertificate();
   }

   /**
    * Wired to the signer icon label, so a click there shows the signer certificate.
    */
   private void onRecipientClick(MouseEvent mouseEvent)
   {
      controller.showSignerCertificate();
   }

   /**
    * Handler of the next button; it moves the controller forward.
    */
   private void onClearSigner(ActionEvent actionEvent)
   {
      controller.next();
   }

   /**
    * Handler of the secondary button.
    */
   private void onClearRecipient(ActionEvent actionEvent)
   {
      controller.performSecondaryAction();
   }

   /**
    * Handler of the confirm button.
    */
   private void onOpenFile(ActionEvent actionEvent)
   {
      controller.confirm();
   }

   private void onRunTask(ActionEvent actionEvent)
   {
      runTask();
   }

   private void onCancelTask(ActionEvent actionEvent)
   {
      cancelTask();
   }

   /**
    * With no flags, disabling both disables and hides the button, while enabling only enables it.
    * A button hidden by an earlier false therefore stays hidden until something else makes it
    * visible.
    */
   @Override
   public void setCancelEnabled(boolean enabled)
   {
      int flags[] = getFlags();
      if(flags != null)
      {
         cancelButton.setVisible(enabled);
         return;
      }
      cancelButton.setEnabled(enabled);
      if(enabled)
         return;
      cancelButton.setVisible(false);
   }

   /**
    * The next and secondary captions are usually copied from the current task's first button by
    * updatePrimaryText and updateSecondaryText.
    */
   @Override
   public void setNextText(String nextText)
   {
      nextButton.setText(nextText);
   }

   @Override
   public void setConfirmEnabled(boolean enabled)
   {
      confirmButton.setEnabled(enabled);
   }

   @Override
   public void setHeaderVisible(boolean  flag)
   {
   }

   @Override
   public void setSecondaryEnabled(boolean enabled)
   {
      secondaryButton.setEnabled(enabled);
   }

   @Override
   public void setSecondaryText(String text)
   {
      secondaryButton.setText(text);
   }

   @Override
   public boolean isFirstOptionSelected()
   {
      return firstOptionBox.isSelected();
   }

   @Override
   public boolean isSecondOptionSelected()
   {
      return secondOptionBox.isSelected();
   }

   /**
    * position is a SwingConstants horizontal alignment; resetView passes 0, which is CENTER.
    */
   @Override
   public void setMessage(String message, int position)
   {
      messageLabel.setHorizontalAlignment(position);
      messageLabel.setText(message);
   }

   @Override
   public void setFooter(String footerText)
   {
   }

   @Override
   public void setStatus(String status)
   {
      statusLabel.setText(status);
   }

   /**
    * Maps the selected radio back to the index the controller uses: mode two gives 2, mode one
    * gives 1, and anything else gives 0. With no flags, setMode(getMode()) leaves the selection
    * unchanged.
    */
   @Override
   public int getMode()
   {
      int flags[] = getFlags();
      if(flags != null)
         return modeTwoRadio.isSelected() ? 1 : 0;
      if(modeTwoRadio.isSelected())
         return 2;
      if(modeOneRadio.isSelected())
         return 1;
      return 0;
   }

   /**
    * With no flags, 2 selects mode two and 1 selects mode one, each returning at once. Any other
    * value, such as 0 or -1, falls through and selects mode zero.
    */
   @Override
   public void setMode(int modeIndex)
   {
      int flags[] = getFlags();
      if(flags == null)
      {
         if(modeIndex == 2)
         {
            modeTwoRadio.setSelected(true);
            return;
         }
         if(modeIndex == 1)
         {
            modeOneRadio.setSelected(true);
            return;
         }
      } else if(modeIndex == 2)
      {
         modeOneRadio.setSelected(true);
      }
      modeZeroRadio.setSelected(true);
   }

   @Override
   public void setModeOneEnabled(boolean vis)
   {
      modeOneRadio.setEnabled(vis);
   }

   /**
    * With no flags, enables or disables both clear buttons. The null checks let this run even if
    * it is called before initComponents has created them.
    */
   @Override
   public void setSignerActionsEnabled(boolean vis)
   {
      int flags[] = getFlags();
      if(flags != null)
      {
         clearSignerButton.setEnabled(vis);
         return;
      }
      if(clearSignerButton != null)
         clearSignerButton.setEnabled(vis);
      if(clearRecipientButton != null)
         clearRecipientButton.setEnabled(vis);
   }

   /**
    * Starts a signing task by creating the task panel and bumping the inherited signing counter.
    * The counter line shows the localised label, the count and the inherited suffix; for example,
    * the third signing shows the label, a space, "3" and the suffix. The target file name is then
    * shown in bold and shortened to fit.
    */
   @Override
   public void beginSigning(boolean requiresCancel, boolean requiresProgress, String sourceFile, String targetFile)
   {
      currentTask = new ModePanel(OperationType.SIGN, requiresCancel, false, false);
      String label = "";

      signCount++;

      String s1;
      label = s1 = String.valueOf(signCount);

      counterLabel.setText((new StringBuilder(String.valueOf(MessageManager.getMessage(texts[31])))).append(" ").append(s1).append(signSuffix).toString());
      counterLabel.repaint();
      // deriveFont(1) gives Font.BOLD at the current size.
      Font font = fileLabel.getFont().deriveFont(1);
      // The full name is stored before the label is set, because updateFileLabel rebuilds the
      // visible text from this field.
      currentFileName = targetFile;
      fileLabel.setFont(font);
      fileLabel.setToolTipText(currentFileName);
      fileLabel.setText(currentFileName);
      fileLabel.repaint();
      // Shortening runs last, so the tooltip keeps the full path while the label shows the fitted
      // text.
      updateFileLabel();
   }

   /**
    * Same flow as beginSigning, but for verification with its own counter and suffix. The preview
    * and asText options go into the task panel, and sourceFile, not targetFile, is shown.
    */
   @Override
   public void beginVerifying(boolean requiresCancel, boolean requiresProgress, String targetFile, boolean preview, boolean asText, String sourceFile)
   {
      currentTask = new ModePanel(OperationType.VERIFY, requiresCancel, preview, asText);
      String label = "";

      verifyCount++;

      String s1 = label = String.valueOf(verifyCount);

      counterLabel.setText((new StringBuilder(String.valueOf(MessageManager.getMessage(texts[24])))).append(" ").append(s1).append(verifySuffix).toString());
      counterLabel.repaint();
      Font font = fileLabel.getFont().deriveFont(1);
      fileLabel.setFont(font);
      currentFileName = sourceFile;
      fileLabel.setToolTipText(currentFileName);
      fileLabel.setText(currentFileName);
      fileLabel.repaint();
      updateFileLabel();
   }

   /**
    * Same flow for other operations: the default task panel, its own counter and suffix, and the
    * third argument shown as the file name.
    */
   @Override
   public void beginKeyOperation(boolean arg0, String arg1, String arg2)
   {
      currentTask = new ModePanel(ModePanel.DEFAULT);
      String label = "";

      otherCount++;

      String s1 = label = String.valueOf(otherCount);

      counterLabel.setText((new StringBuilder(String.valueOf(MessageManager.getMessage(texts[3])))).append(" ").append(s1).append(otherSuffix).toString());
      counterLabel.repaint();
      Font font = fileLabel.getFont().deriveFont(1);
      fileLabel.setFont(font);
      currentFileName = arg2;
      fileLabel.setToolTipText(currentFileName);
      fileLabel.setText(currentFileName);
      fileLabel.repaint();
      updateFileLabel();
   }

   /**
    * Encryption and decryption show a fixed caption from the table with no counter. The third
    * argument is shown as the file name.
    */
   @Override
   public void beginEncrypting(String arg0, List<String> arg1, String arg2)
   {
      currentTask = new ModePanel(OperationType.ENCRYPT, false, false, false);
      String label = texts[33];
      counterLabel.setText(label);
      counterLabel.repaint();
      Font font = fileLabel.getFont().deriveFont(1);
      fileLabel.setFont(font);
      currentFileName = arg2;
      fileLabel.setToolTipText(currentFileName);
      fileLabel.setText(currentFileName);
      fileLabel.repaint();
      updateFileLabel();
   }

   @Override
   public void beginDecrypting(String arg0, List<String> arg1, String arg2)
   {
      currentTask = new ModePanel(OperationType.DECRYPT, false, false, false);
      String s = texts[47];
      counterLabel.setText(s);
      counterLabel.repaint();
      Font font = fileLabel.getFont().deriveFont(1);
      fileLabel.setFont(font);
      currentFileName = arg2;
      fileLabel.setToolTipText(currentFileName);
      fileLabel.setText(currentFileName);
      fileLabel.repaint();
      updateFileLabel();
   }

   /**
    * Sets the text under the indeterminate bar on the progress tab.
    */
   public void setProgressText(String arg0)
   {
      progressLabel.setText(arg0);
   }

   /**
    * Returns the controls to their idle state: secondary and confirm disabled, mode one enabled
    * again, and the message cleared and centred.
    */
   @Override
   public void resetView()
   {
      setSecondaryEnabled(((boolean) (false)));
      setConfirmEnabled(((boolean) (false)));
      setModeOneEnabled(((boolean) (true)));
      setMessage("", ((int) (0)));
      setFooter("");
   }

   /**
    * updateUI re-installs the tree's look-and-feel delegate, which forces renderers and row sizes
    * to be recomputed.
    */
   @Override
   public void refreshTree()
   {
      tree.updateUI();
   }

   /**
    * Reacts to a tree selection. With no flags, a non-null selection first clears the mode content
    * area, and the path is scrolled into view. The selected object must be a JLabel; it is
    * darkened as a highlight. When a task exists, its first button replaces the contents of the
    * status spacer panel.
    */
   @Override
   public void onTreeSelection(TreePath treePath, Object obj)
   {
      int flags[] = getFlags();
      if(flags == null)
      {
         if(obj != null)
         {
            modeSpacerPanel.removeAll();
            modeSpacerPanel.updateUI();
         }
         tree.scrollPathToVisible(treePath);
      }
      // A cast failure here means obj was not a JLabel; callers must pass the label rendered for
      // the node, or null.
      if(obj != null)
         darkenBackground((JLabel) obj);
      tree.repaint();
      if(flags != null || currentTask != null)
      {
         // The spacer gets a one-cell GridLayout so the single button fills it.
         ModeButton btn = currentTask.getButtons()[0];
         spacerPanel.removeAll();
         spacerPanel.setLayout(new GridLayout(1, 1));
         spacerPanel.add(btn);
         spacerPanel.repaint();
      }
   }

   /**
    * Shows a caller-supplied panel in the area under the mode radios. The area is always emptied
    * first, so passing null with no flags leaves it blank.
    */
   @Override
   public void setContentPanel(JPanel jpanel)
   {
      modeSpacerPanel.removeAll();
      int flags[] = getFlags();
      if(flags == null)
      {
         if(jpanel == null)
            return;
         modeSpacerPanel.add(jpanel);
         jpanel = modeSpacerPanel;
      }
      // With no flags, jpanel now refers to the spacer container, so the container is what gets
      // refreshed.
      jpanel.updateUI();
   }

   /**
    * Removes the icon from the current task's first button, which showProgressTab sets.
    */
   @Override
   public void clearPreviewIcon()
   {
      int flags[] = getFlags();
      if(flags != null || currentTask != null)
         currentTask.getButtons()[0].getIconLabel().setIcon(null);
   }

   /**
    * Copies the first task button's caption onto the secondary button; updatePrimaryText does the
    * same for the next button.
    */
   @Override
   public void updateSecondaryText()
   {
      int flags[] = getFlags();
      if(flags != null || currentTask != null)
         setSecondaryText(currentTask.getButtons()[0].getLabelText());
   }

   @Override
   public void updatePrimaryText()
   {
      int flags[] = getFlags();
      if(flags != null || currentTask != null)
         setNextText(currentTask.getButtons()[0].getLabelText());
   }

   @Override
   public void updateTree(TreeNode treeNodes[])
   {
      // The node update is queued on the event dispatch thread, so callers on worker threads do
      // not touch the tree directly.
      SwingUtilities.invokeLater(new NodesUpdateRunnable(this, treeNodes));
   }

   /**
    * Rebuilds the action row from scratch. It installs the custom tab UI, detaches the key-loading
    * panel and refreshes both certificate displays. It then decides, from the inherited
    * certificatesVisible flag and the signer and recipient requirements, which panels to show and
    * whether the secondary button is enabled. The status text is always cleared.
    */
   @Override
   public void refreshControls()
   {
      tabbedPane.setUI(new ExtBasicTabbedPaneUI());
      int flags[] = getFlags();
      // The key panel is hidden and removed first so each branch below starts without it and adds
      // it back only when needed.
      keyLoadPanel.setVisible(false);
      actionPanel.remove(keyLoadPanel);
      updateSignerInfo();
      updateRecipientInfo();
      if(flags != null)
      {
         boolean required;
         if(certificatesVisible)
         {
            required = isRecipientRequired();
         } else
         {
            actionPanel.remove(signerPanel);
            actionPanel.remove(recipientPanel);
            actionPanel.add(keyLoadPanel);
            keyLoadPanel.setVisible(true);
            setSecondaryEnabled(((boolean) (false)));
            required = isSignerRequired();
         }
         if(required)
            actionPanel.add(recipientPanel);
         setSecondaryEnabled(((boolean) (true)));
         setStatus("");
         return;
      }
      if(!certificatesVisible)
      {
         actionPanel.setVisible(false);
         setSecondaryEnabled(((boolean) (false)));
         setStatus("");
         return;
      }
      // Certificate panels are shown only when both are required, otherwise the key loading panel
      if(isSignerRequired() && isRecipientRequired())
      {
         if(isSignerRequired())
            actionPanel.add(signerPanel);
         if(isRecipientRequired())
            actionPanel.add(recipientPanel);
         setSecondaryEnabled(((boolean) (true)));
         setStatus("");
      } else
      {
         // The key-loading panel replaces both certificate panels, and the secondary action stays
         // disabled until a key is loaded.
         actionPanel.remove(signerPanel);
         actionPanel.remove(recipientPanel);
         actionPanel.add(keyLoadPanel);
         keyLoadPanel.setVisible(true);
         setSecondaryEnabled(((boolean) (false)));
         setStatus("");
      }
   }

   /**
    * Indices follow the addTab order in initComponents: 0 is main, 1 is progress and 2 is details.
    */
   @Override
   public void showDetailsTab()
   {
      tabbedPane.setSelectedIndex(2);
   }

   @Override
   public void showMainTab()
   {
      tabbedPane.setSelectedIndex(0);
   }

   /**
    * Needs a current task, because it puts a loading icon on that task's first button before
    * switching to the progress tab. clearPreviewIcon removes that icon.
    */
   @Override
   public void showProgressTab()
   {
      currentTask.getButtons()[0].getIconLabel().setIcon(new ImageIcon(IconLoader.loadIcon(texts[17])));
      tabbedPane.setSelectedIndex(1);
   }

   /**
    * resolveIndex returns -1 when the item has no match; no update is queued in that case. The
    * status change runs later on the event dispatch thread.
    */
   @Override
   public void onItemSelected(int i)
   {
      int flags[] = getFlags();
      final int selected = resolveIndex(i);
      if(flags == null && selected != -1)
         SwingUtilities.invokeLater(new StatusUpdateTask(this, selected));
   }

   /**
    * Same pattern as onItemSelected, but queues a task that resets the icon for the removed item.
    */
   @Override
   public void onItemRemoved(int i)
   {
      int flags[] = getFlags();
      final int cancelled = resolveIndex(i);
      if(flags == null && cancelled != -1)
         SwingUtilities.invokeLater(new IconResetTask(this, cancelled));
   }

   /**
    * deriveFont(0) gives Font.PLAIN. setBoldFont is the same with 1, Font.BOLD.
    */
   private void setPlainFont(JLabel jlabel)
   {
      jlabel.setFont(jlabel.getFont().deriveFont(0));
      // Setting the same text again plus revalidate makes the label re-measure itself for the new
      // font width.
      jlabel.setText(jlabel.getText());
      jlabel.revalidate();
   }

   private void setBoldFont(JLabel jlabel)
   {
      jlabel.setFont(jlabel.getFont().deriveFont(1));
      jlabel.setText(jlabel.getText());
      jlabel.revalidate();
   }

   /**
    * Darkens the label's background by 55 on each channel, clamped at 0. For example, white
    * (255,255,255) becomes (200,200,200), and (30,100,200) becomes (0,45,145). Each call darkens
    * the colour further, down to black.
    */
   private void darkenBackground(JLabel jlabel)
   {
      short s = 55;
      int flags[] = getFlags();
      int red = jlabel.getBackground().getRed() - s;
      int green = red;
      int blue = red;
      if(flags == null)
      {
         if(red < 0)
            red = 0;
         green = jlabel.getBackground().getGreen() - s;
         if(green < 0)
            green = 0;
         blue = jlabel.getBackground().getBlue() - s;
         if(blue < 0)
            blue = 0;
      }
      jlabel.setBackground(new Color(red, green, blue));
   }

   /**
    * With no flags and a signer certificate, shows its tooltip-style description and the icon for
    * its certificate type. Otherwise the signer panel is hidden. The placeholder text is cleared
    * only when an icon is found, so an unknown type keeps the text.
    */
   private void updateSignerInfo()
   {
      int flags[] = getFlags();
      if(flags == null && signerCert != null)
      {
         signerNameLabel.setText(CertificateDisplay.buildCertTooltip(signerCert));
         Icon arg1 = CertificateDisplay.getTypeIcon(signerCert.getCertificateType());
         if(arg1 != null)
         {
            signerIconLabel.setText("");
            signerIconLabel.setIcon(arg1);
         }
         signerPanel.setVisible(true);
      } else
      {
         signerPanel.setVisible(false);
      }
   }

   /**
    * With no flags and a recipient certificate, fills in and shows the recipient panel. In every
    * other case the panel is hidden and removed from the action row.
    */
   private void updateRecipientInfo()
   {
      int flags[] = getFlags();
      if(flags == null)
      {
         if(recipientCert != null)
         {
            // Adding a component already in the container first removes it, so this moves the
            // recipient panel to the last grid cell rather than adding it twice.
            actionPanel.add(recipientPanel);
            recipientNameLabel.setText(CertificateDisplay.buildCertTooltip(recipientCert));
            Icon arg1 = CertificateDisplay.getTypeIcon(recipientCert.getCertificateType());
            if(arg1 != null)
            {
               recipientIconLabel.setText("");
               recipientIconLabel.setIcon(arg1);
            }
            recipientPanel.setVisible(true);
            return;
         }
         recipientPanel.setVisible(false);
      }
      actionPanel.remove(recipientPanel);
   }

   // Shortens the file name token by token until it fits the label's parent
   private void updateFileLabel()
   {
      // The suffix is appended before measuring, so the width check covers the full displayed
      // text.
      String message = (new StringBuilder(String.valueOf(currentFileName))).append(texts[35]).toString();
      int flags[] = getFlags();
      Font font = fileLabel.getFont();
      FontMetrics fontMetrics = fileLabel.getFontMetrics(font);
      // The token list is modified in place below, so each pass builds on the previous
      // replacement.
      List<String> tokens = StringUtil.toTokenList(message, "");
      int tokenCount = tokens.size();
      int newLine = 2;
      int lineWidth = fontMetrics.stringWidth(message);
      // The loop only shortens when there are more than two tokens and the text is wider than the
      // label's parent, so the label must already be inside a container. A parent width of 0, as
      // before layout, replaces every token except the last.
      while(tokenCount > 2 && lineWidth > fileLabel.getParent().getWidth())
      {
         // Replaces tokens from the second-to-last one leftwards. With 5 tokens t0..t4, passes
         // replace t3, then t2, t1 and t0; newLine then reaches 6 and stops the loop, so the last
         // token is always kept.
         tokens.set(tokenCount - newLine, texts[9]);
         StringBuilder sb = new StringBuilder();
         for(int j = 0; j < tokenCount; j++)
         {
            sb.append((String)tokens.get(j));
            // When flags are present, only the first token goes into the rebuilt text, and the
            // loop ends after one pass.
            if(flags != null)
               break;
            if(j < tokenCount - 1)
               sb.append("");
         }

         newLine++;
         message = sb.toString();
         lineWidth = fontMetrics.stringWidth(message);
         if(flags != null || newLine > tokenCount)
            break;
      }
      fileLabel.setText(message);
   }

   @Override
   public void onCleared()
   {
   }

   /**
    * Hides or shows the whole certificate and key row. refreshControls also hides it when
    * certificates are not shown.
    */
   @Override
   public void setActionsVisible(boolean visible)
   {
      actionPanel.setVisible(visible);
   }

   /**
    * With no flags, shows or hides the dialog normally. Because the dialog is modal, showing
    * blocks, and once hiding is done, a parent window is also disposed. The parent must be an
    * OwnerWindow for the cast to succeed.
    */
   @Override
   public void setVisible(boolean visible)
   {
      int flags[] = getFlags();
      Container container = this;
      if(flags == null)
      {
         super.setVisible(visible);
         if(visible)
            return;
         if(getParent() == null)
            return;
         container = getParent();
      }
      ((OwnerWindow)container).dispose();
   }

   /**
    * The finish state is carried by the secondary button.
    */
   @Override
   public void setFinishEnabled(boolean enabled)
   {
      setSecondaryEnabled(enabled);
   }

   /**
    * Gives other classes in this package access to the private spacer panel.
    */
   static JPanel getSpacerPanel(CryptoOperationDialog dialog)
   {
      return dialog.spacerPanel;
   }

}

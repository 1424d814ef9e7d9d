/*
 * Shows a certificate chooser with two panels. Each panel has a combo of KeyCertInfo entries taken
 * from a CertificateSource and a details area, and the picks are read through
 * getSelectedCertificate and getChosenCertificate after the dialog is disposed. The mode passed to
 * the constructor decides which panels show: 0 shows both, 1 only the first and 2 only the second.
 * Listener and worker classes reach the private handlers and fields through the static dispatch
 * and accessor methods at the end. reloadCertificates fills the combos, and the update methods
 * redraw details and re-evaluate the OK button. The static contexts array is shared by all
 * instances, and while it is non-null most handlers skip their display and validation work.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.config.options.AppOptions;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.dialogs.DialogLauncher;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.validation.CertificateValidator;

public class CertificateSelectDialog extends BaseDialog implements DialogModeConstants {
   private static final long serialVersionUID = -6224563989579646516L;
   /**
    * Panel selector set once in the constructor: 0 uses both combos, 1 only the first, 2 only the
    * second; updateOkButton and reloadCertificates branch on the same three values, and any other
    * value leaves OK disabled.
    */
   private int mode;
   private CertificateSource certProvider;
   /**
    * Gate for reloadCertificates, which does nothing while this is false; it is only changed from
    * outside through setUpdating.
    */
   private boolean updating;
   private ProgressDialog listener;
   /**
    * Held for the package's worker classes through setPendingTask and getPendingTask; nothing in
    * this class reads it directly.
    */
   private ConfirmDialog pendingTask;
   /**
    * Result read from the first combo when OK is pressed, cleared on cancel, and filtered by
    * getSelectedCertificate.
    */
   private KeyCertInfo selectedCertificate;
   /**
    * Result for the second combo, or a copy of selectedCertificate when the same-certificate
    * option is on; cleared on cancel.
    */
   private KeyCertInfo chosenCertificate;
   /**
    * Index of the first combo's entry when an unlock started, so the reload that follows the PIN
    * entry can reselect the same row.
    */
   private int firstSavedIndex;
   private int secondSavedIndex;
   private Logger logger;
   private boolean cancelled;
   JDialog owner;
   /**
    * Set true around openHelp's call and read by startLogin, which hands the current value to the
    * SignatureWorker it starts.
    */
   private boolean busy;
   private JButton okButton;
   private JPanel buttonPanel;
   private JButton cancelButton;
   private JButton firstActionButton;
   private JComboBox firstCombo;
   private JLabel firstIconLabel;
   private JLabel firstTextLabel;
   private JPanel firstPanel;
   private JScrollPane firstScroll;
   private JButton secondActionButton;
   private JComboBox secondCombo;
   private JLabel secondIconLabel;
   private JLabel secondTextLabel;
   private JPanel secondPanel;
   private JScrollPane secondScroll;
   private JPanel checkPanel;
   private JCheckBox checkBox;
   private JButton loginButton;
   private JButton firstUnlockButton;
   private JButton secondUnlockButton;
   private JButton viewButton;
   /**
    * Shared by every instance; the static block sets it to null, and each handler fetches it first
    * and takes its full path only while it is still null.
    */
   private static BaseDialog[] contexts;
   /**
    * Table built by the static block; its entries serve as font names, fixed button and checkbox
    * texts, PIN dialog arguments and keys passed to MessageManager.getMessage.
    */
   private static final String[] strings;

   // Decodes the string table used by this dialog.
   static {
      String[] decoded = new String[27];
      int count = 0;
      setContexts((BaseDialog[])null);
      int[] mask = {111, 37, 120, 120, 118, 94, 32};
      String packed = "";
      int packedLength = "".length();
      int segmentLength = 5;
      int position = -1;
      int key = 80;
      boolean lastPart = false;
      while(true) {
         position++;
         // Takes the next segment of segmentLength characters, starting one past the previous
         // segment's length marker.
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;
         do {
            // Each character is XORed with the pass key combined with one of the seven mask
            // values, cycling through the mask by position.
            chars[index] = (char)(chars[index] ^ (key ^ mask[index % 7]));
            index++;
         } while(index < chars.length);
         decoded[count++] = new String(chars).intern();
         position += segmentLength;
         // The character just after a segment holds the length of the next one; when no characters
         // remain, the current pass is over.
         if(position < packedLength) {
            segmentLength = packed.charAt(position);
            continue;
         }

         if(lastPart) {
            break;
         }

         // Starts the second and final pass with its own source string, initial segment length and
         // key; decoded entries keep appending after those of the first pass.
         lastPart = true;
         packed = "";
         packedLength = "".length();
         segmentLength = 28;
         position = -1;
         key = 10;
      }

      strings = decoded;
   }


   /**
    * Reset each field to its default and then store the arguments. initComponents must run before
    * the label and button resets below, because it is what creates those components.
    */
   public CertificateSelectDialog(JDialog owner, boolean modal, int mode, CertificateSource certProvider, Logger logger) {
      super(owner, modal);
      this.mode = -1;
      this.certProvider = null;
      this.updating = false;
      this.listener = null;
      this.pendingTask = null;
      this.selectedCertificate = null;
      this.chosenCertificate = null;
      this.firstSavedIndex = 0;
      this.secondSavedIndex = 0;
      this.logger = null;
      this.cancelled = false;
      this.owner = null;
      this.busy = false;
      this.owner = owner;
      this.mode = mode;
      this.certProvider = certProvider;
      this.logger = logger;
      this.initComponents();
      this.firstTextLabel.setText((String)null);
      this.firstIconLabel.setIcon(null);
      this.firstIconLabel.setToolTipText((String)null);
      this.firstActionButton.setEnabled(false);
      this.secondTextLabel.setText((String)null);
      this.secondIconLabel.setIcon(null);
      this.secondIconLabel.setToolTipText((String)null);
      this.secondActionButton.setEnabled(false);
      // Read once here, so the layout choices below follow whatever contexts held when
      // construction started.
      BaseDialog[] ctx = getContexts();
      this.bindEscapeKey();
      if(ctx == null) {
         this.centerOn(owner);
         // pack in initComponents has already sized the dialog for all panels, so in single-panel
         // modes the height shrinks by the first panel's packed height before the window is shown.
         if(mode != 0) {
            this.setSize(this.getWidth(), this.getHeight() - this.firstPanel.getHeight());
            this.setTitle(MessageManager.getMessage(strings[12]));
            if(ctx != null) {
               int counter = ctx.length;
               counter++;
               setContexts(new BaseDialog[counter]);
               this.setTitle(MessageManager.getMessage(strings[9]));
            }
         } else {
            this.setTitle(MessageManager.getMessage(strings[9]));
         }
      } else {
         this.setTitle(MessageManager.getMessage(strings[9]));
      }

      // One renderer instance draws the entries of both combos.
      CertListCellRenderer renderer = new CertListCellRenderer();
      this.firstCombo.setRenderer(renderer);
      this.secondCombo.setRenderer(renderer);
      if(ctx == null) {
         // Mode 1 hides the second panel and mode 2 hides the first, so only the panel that
         // matches the combos filled by reloadCertificates stays on screen.
         if(mode == 1) {
            this.secondPanel.setVisible(false);
            this.getRootPane().setDefaultButton(this.okButton);
            return;
         }

         if(mode == 2) {
            this.firstPanel.setVisible(false);
         }
      } else if(mode == 1) {
         this.firstPanel.setVisible(false);
      }

      // Enter activates okButton, which stays disabled until updateOkButton finds the current
      // selections acceptable.
      this.getRootPane().setDefaultButton(this.okButton);
   }

   private void initComponents() {
      this.firstPanel = new JPanel();
      this.firstCombo = new JComboBox();
      this.firstIconLabel = new JLabel();
      this.firstActionButton = new JButton();
      this.firstScroll = new JScrollPane();
      this.firstTextLabel = new JLabel();
      this.firstUnlockButton = new JButton();
      this.secondPanel = new JPanel();
      this.secondCombo = new JComboBox();
      this.secondIconLabel = new JLabel();
      this.secondActionButton = new JButton();
      this.secondScroll = new JScrollPane();
      this.secondTextLabel = new JLabel();
      this.buttonPanel = new JPanel();
      this.okButton = new JButton();
      this.cancelButton = new JButton();
      this.checkPanel = new JPanel();
      this.checkBox = new JCheckBox();
      this.loginButton = new JButton();
      this.firstUnlockButton = new JButton();
      this.secondUnlockButton = new JButton();
      this.viewButton = new JButton();
      // Closing the window disposes the dialog; the attached window listener is also notified,
      // which leads to onWindowClosing through dispatchWindowClosing.
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      this.setTitle(MessageManager.getMessage(strings[16]));
      this.setResizable(false);
      this.addWindowListener(new DialogWindowListener(this));
      // The two panels are built the same way: a combo on top, a scrolling HTML details label
      // under it, and a row with the status icon, the unlock button and the action button.
      this.firstPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(strings[18]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[4], Font.PLAIN, 11)));
      this.firstCombo.setFont(new Font(strings[0], Font.PLAIN, 11));
      this.firstCombo.addItemListener(new TokenItemStateListener(this));
      this.firstActionButton.setFont(new Font(strings[0], Font.PLAIN, 10));
      this.firstActionButton.setText(MessageManager.getMessage(strings[14]));
      this.firstActionButton.addActionListener(new BrowseListener(this));
      this.firstTextLabel.setFont(new Font(strings[0], Font.PLAIN, 11));
      this.firstTextLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      this.firstScroll.setViewportView(this.firstTextLabel);
      this.firstUnlockButton.setFont(new Font(strings[0], Font.PLAIN, 10));
      this.firstUnlockButton.setText(strings[1]);
      this.firstUnlockButton.addActionListener(new SaveListener(this));
      GroupLayout firstLayout = new GroupLayout(this.firstPanel);
      this.firstPanel.setLayout(firstLayout);
      // The combo and details area get a preferred width of 588 and may stretch; the gap of at
      // least 507 pushes the action button to the right edge of its row.
      firstLayout.setHorizontalGroup(firstLayout.createParallelGroup(GroupLayout.LEADING).add(firstLayout.createSequentialGroup().addContainerGap().add(firstLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, this.firstScroll, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE).add(GroupLayout.TRAILING, this.firstCombo, 0, 588, Short.MAX_VALUE).add(firstLayout.createSequentialGroup().add(this.firstIconLabel).add(this.firstUnlockButton).addPreferredGap(LayoutStyle.RELATED, 507, Short.MAX_VALUE).add(this.firstActionButton))).addContainerGap()));
      // The details scroll area defaults to a height of 84 and may grow; the bottom row aligns its
      // icon and buttons on their text baseline.
      firstLayout.setVerticalGroup(firstLayout.createParallelGroup(GroupLayout.LEADING).add(firstLayout.createSequentialGroup().add(this.firstCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.firstScroll, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(firstLayout.createParallelGroup(GroupLayout.BASELINE).add(this.firstIconLabel).add(this.firstActionButton).add(this.firstUnlockButton))));
      this.secondPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(strings[23]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(strings[0], Font.PLAIN, 11)));
      this.secondCombo.setFont(new Font(strings[0], Font.PLAIN, 11));
      this.secondCombo.addItemListener(new SelectionListener(this));
      this.secondActionButton.setFont(new Font(strings[0], Font.PLAIN, 10));
      this.secondActionButton.setText(MessageManager.getMessage(strings[26]));
      this.secondActionButton.addActionListener(new ConfirmListener(this));
      this.secondTextLabel.setFont(new Font(strings[0], Font.PLAIN, 11));
      this.secondTextLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      this.secondScroll.setViewportView(this.secondTextLabel);
      this.secondUnlockButton.setFont(new Font(strings[0], Font.PLAIN, 10));
      this.secondUnlockButton.setText(strings[5]);
      this.secondUnlockButton.addActionListener(new CancelListener(this));
      GroupLayout secondLayout = new GroupLayout(this.secondPanel);
      this.secondPanel.setLayout(secondLayout);
      secondLayout.setHorizontalGroup(secondLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, secondLayout.createSequentialGroup().addContainerGap().add(secondLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, this.secondScroll, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE).add(this.secondCombo, 0, 588, Short.MAX_VALUE).add(GroupLayout.LEADING, secondLayout.createSequentialGroup().add(this.secondIconLabel).add(this.secondUnlockButton).addPreferredGap(LayoutStyle.RELATED, 507, Short.MAX_VALUE).add(this.secondActionButton))).addContainerGap()));
      secondLayout.setVerticalGroup(secondLayout.createParallelGroup(GroupLayout.LEADING).add(secondLayout.createSequentialGroup().add(this.secondCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.secondScroll, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(secondLayout.createParallelGroup(GroupLayout.BASELINE).add(this.secondIconLabel).add(this.secondUnlockButton).add(this.secondActionButton))));
      this.okButton.setFont(new Font(strings[0], Font.PLAIN, 11));
      this.okButton.setText(MessageManager.getMessage(strings[8]));
      // Starts disabled so OK cannot be pressed before a selection has passed the checks in
      // updateOkButton.
      this.okButton.setEnabled(false);
      this.okButton.addActionListener(new ResetListener(this));
      this.buttonPanel.add(this.okButton);
      this.cancelButton.setFont(new Font(strings[0], Font.PLAIN, 11));
      this.cancelButton.setText(MessageManager.getMessage(strings[11]));
      this.cancelButton.setPreferredSize(new Dimension(75, 23));
      this.cancelButton.addActionListener(new ExitListener(this));
      this.buttonPanel.add(this.cancelButton);
      this.checkBox.setFont(new Font(strings[0], Font.PLAIN, 11));
      // Starts selected, so reloadCertificates first takes its branch that queries the provider
      // with true.
      this.checkBox.setSelected(true);
      // The checkbox caption is a localized message wrapped between two fixed table entries.
      this.checkBox.setText(strings[22] + MessageManager.getMessage(strings[10]) + strings[3]);
      this.checkBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.checkBox.setHorizontalAlignment(SwingConstants.LEFT);
      this.checkBox.setMargin(new Insets(0, 0, 0, 0));
      this.checkBox.setVerticalAlignment(SwingConstants.TOP);
      this.checkBox.setVerticalTextPosition(SwingConstants.TOP);
      this.checkBox.addItemListener(new TokenItemListener(this));
      this.loginButton.setFont(new Font(strings[0], Font.PLAIN, 11));
      this.loginButton.setText(MessageManager.getMessage(strings[19]));
      this.loginButton.addActionListener(new TokenOkListener(this));
      this.viewButton.setFont(new Font(strings[0], Font.PLAIN, 11));
      this.viewButton.setText(MessageManager.getMessage(strings[2]));
      this.viewButton.addActionListener(new TokenActionListener(this));
      GroupLayout checkLayout = new GroupLayout(this.checkPanel);
      this.checkPanel.setLayout(checkLayout);
      // The checkbox has a fixed width of 257, followed by a fixed 166 gap before the column
      // holding the login and view buttons.
      checkLayout.setHorizontalGroup(checkLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, checkLayout.createSequentialGroup().addContainerGap().add(this.checkBox, GroupLayout.PREFERRED_SIZE, 257, GroupLayout.PREFERRED_SIZE).add(166, 166, 166).add(checkLayout.createParallelGroup().add(this.loginButton).add(this.viewButton)).addContainerGap()));
      checkLayout.setVerticalGroup(checkLayout.createParallelGroup(GroupLayout.LEADING).add(checkLayout.createSequentialGroup().addContainerGap().add(checkLayout.createParallelGroup(GroupLayout.LEADING).add(this.loginButton).add(this.checkBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(this.viewButton).addContainerGap()));
      GroupLayout contentLayout = new GroupLayout(this.getContentPane());
      this.getContentPane().setLayout(contentLayout);
      // All four panels share one column; the button panel prefers a width of 624, which sets the
      // dialog's packed width.
      contentLayout.setHorizontalGroup(contentLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, contentLayout.createSequentialGroup().addContainerGap().add(contentLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, this.checkPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, this.firstPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, this.secondPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, this.buttonPanel, GroupLayout.DEFAULT_SIZE, 624, Short.MAX_VALUE)).addContainerGap()));
      contentLayout.setVerticalGroup(contentLayout.createParallelGroup(GroupLayout.LEADING).add(contentLayout.createSequentialGroup().addContainerGap().add(this.checkPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.firstPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.secondPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(33, Short.MAX_VALUE)));
      // Sizes the window to the preferred sizes set above; the constructor relies on these packed
      // heights when it shrinks the dialog.
      this.pack();
   }

   /**
    * Shows details for whatever the second combo currently holds, parented to the dialog's owner
    * rather than to this dialog.
    */
   private void viewSecondCertificate(ActionEvent event) {
      KeyCertInfo certificate = (KeyCertInfo)this.secondCombo.getSelectedItem();
      DialogFactory.showCertificateInfo(this.owner, certificate);
   }

   private void viewFirstCertificate(ActionEvent event) {
      KeyCertInfo certificate = (KeyCertInfo)this.firstCombo.getSelectedItem();
      DialogFactory.showCertificateInfo(this.owner, certificate);
   }

   /**
    * The login button stays disabled after this call; the button stays reachable to other classes
    * through getLoginButton. The worker receives the busy flag as it was before this method clears
    * it.
    */
   private void startLogin(ActionEvent event) {
      this.loginButton.setEnabled(false);
      (new SignatureWorker(this, this.busy)).start();
      this.busy = false;
   }

   /**
    * Sets busy only for the duration of the file list dialog, so a login started meanwhile would
    * see true.
    */
   private void openHelp(ActionEvent event) {
      this.busy = true;
      DialogLauncher.showFileList(this);
      this.busy = false;
   }

   /**
    * Closing the window goes through the same path as the login button, starting a
    * SignatureWorker.
    */
   private void onWindowClosing(WindowEvent event) {
      this.startLogin((ActionEvent)null);
   }

   /**
    * Rebuilds the combo models from the provider. With the checkbox selected it asks for lists
    * with true and shows the new selection; otherwise it first calls both provider methods with
    * true, discarding the results, then fills the combos from the false lists. After that it
    * restores the saved row only if it is still in range, e.g. saved index 2 is skipped when only
    * 2 entries remain.
    */
   private void reloadCertificates(ItemEvent event) {
      BaseDialog[] ctx = getContexts();
      // Leaves the models unchanged unless contexts is null and the updating flag has been set.
      if(ctx != null || !this.updating) {
         return;
      }

      if(this.checkBox.isSelected()) {
         // Modes 0 and 1 fill the first combo from getTokenCertificates; modes 0 and 2 fill the
         // second combo from getCertificates.
         if(this.mode == 0 || this.mode == 1) {
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            KeyCertInfo[] certificates = this.certProvider.getTokenCertificates(true, null);
            for(int i = 0; i < certificates.length; i++) {
               model.addElement(certificates[i]);
            }

            // Replacing the model swaps the combo's content, and the new model selects its first
            // element as it is added; the details are then redrawn for it.
            this.firstCombo.setModel(model);
            this.updateFirstDetails((ItemEvent)null);
         }

         if(this.mode == 0 || this.mode == 2) {
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            KeyCertInfo[] certificates = this.certProvider.getCertificates(true, null);
            for(int i = 0; i < certificates.length; i++) {
               model.addElement(certificates[i]);
            }

            this.secondCombo.setModel(model);
            this.updateSecondDetails((ItemEvent)null);
         }

         return;
      }

      this.certProvider.getTokenCertificates(true, null);
      this.certProvider.getCertificates(true, null);
      if(this.mode == 0 || this.mode == 1) {
         DefaultComboBoxModel model = new DefaultComboBoxModel();
         KeyCertInfo[] certificates = this.certProvider.getTokenCertificates(false, null);
         for(int i = 0; i < certificates.length; i++) {
            model.addElement(certificates[i]);
         }

         this.firstCombo.setModel(model);
         // A model with no entries skips both the index restore and the details refresh, so the
         // panel keeps its previous text.
         if(this.firstCombo.getItemCount() > 0 && this.firstSavedIndex < this.firstCombo.getItemCount()) {
            this.firstCombo.setSelectedIndex(this.firstSavedIndex);
            this.updateFirstDetails((ItemEvent)null);
         }
      }

      if(this.mode == 0 || this.mode == 2) {
         DefaultComboBoxModel model = new DefaultComboBoxModel();
         KeyCertInfo[] certificates = this.certProvider.getCertificates(false, null);
         for(int i = 0; i < certificates.length; i++) {
            model.addElement(certificates[i]);
         }

         this.secondCombo.setModel(model);
         if(this.secondCombo.getItemCount() > 0 && this.secondSavedIndex < this.secondCombo.getItemCount()) {
            this.secondCombo.setSelectedIndex(this.secondSavedIndex);
            this.updateSecondDetails((ItemEvent)null);
         }
      }

   }

   /**
    * Redraws the second panel for its current entry. A locked entry gets the lock icon, shows the
    * unlock button and returns early. Otherwise the type icon is shown, together with a red notice
    * if CertificateValidator rejects the entry or, when verification is on, the provider rejects
    * it. An empty combo clears the panel. Every path ends in updateOkButton.
    */
   private void updateSecondDetails(ItemEvent event) {
      BaseDialog[] ctx = getContexts();
      KeyCertInfo certificate = (KeyCertInfo)this.secondCombo.getSelectedItem();
      if(ctx == null) {
         if(certificate != null) {
            if(certificate.isLocked()) {
               this.secondIconLabel.setIcon(CertificateDisplay.getIconByIndex(32));
               this.secondTextLabel.setText(CertificateDisplay.getCertificateHtml(certificate, 560));
               this.secondIconLabel.setToolTipText(CertificateDisplay.getTitle());
               // A locked entry cannot be acted on until it is unlocked, so the action button is
               // disabled and the unlock button offered instead.
               this.secondActionButton.setEnabled(false);
               this.secondIconLabel.setText("");
               this.secondUnlockButton.setVisible(true);
               this.updateOkButton();
               return;
            }

            this.secondTextLabel.setText(CertificateDisplay.getCertificateHtml(certificate, 560));
            this.secondIconLabel.setIcon(CertificateDisplay.getCertificateIconWithIndex(certificate.getCertificateType(), 32));
            // The validity check comes before provider verification, so an entry that fails both
            // shows only the validity notice.
            if(!CertificateValidator.isValid(certificate)) {
               this.secondIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
               this.secondIconLabel.setForeground(Color.RED);
               this.secondIconLabel.setText(MessageManager.getMessage(strings[24]));
            } else if(AppOptions.isVerificationEnabled() && !this.certProvider.verifyCertificate(certificate)) {
               this.secondIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
               this.secondIconLabel.setForeground(Color.RED);
               this.secondIconLabel.setText(MessageManager.getMessage(strings[6]));
            } else {
               this.secondIconLabel.setText("");
            }

            this.secondIconLabel.setToolTipText(CertificateDisplay.getCertificateTypeName(certificate.getCertificateType()));
            this.secondActionButton.setEnabled(true);
         } else {
            this.secondTextLabel.setText((String)null);
            this.secondIconLabel.setIcon(null);
            this.secondIconLabel.setToolTipText((String)null);
            this.secondActionButton.setEnabled(false);
         }
      }

      // Reached by every path except the locked one, so the unlock button is visible only while a
      // locked entry is selected.
      this.secondUnlockButton.setVisible(false);
      this.updateOkButton();
   }

   /**
    * Clears both results before disposing, so the getters return null after a cancel, and
    * isCancelled reports true.
    */
   private void onCancel(ActionEvent event) {
      this.cancelled = true;
      this.selectedCertificate = null;
      this.chosenCertificate = null;
      LogManager.logEvent(Level.INFO, LogEvent.CERTIFICATE_SET_CANCEL);
      this.dispose();
   }

   /**
    * Same steps as updateSecondDetails, applied to the first combo and its labels and buttons,
    * with its own message keys for the two red notices.
    */
   private void updateFirstDetails(ItemEvent event) {
      BaseDialog[] ctx = getContexts();
      KeyCertInfo certificate = (KeyCertInfo)this.firstCombo.getSelectedItem();
      if(ctx == null) {
         if(certificate != null) {
            if(certificate.isLocked()) {
               this.firstIconLabel.setIcon(CertificateDisplay.getIconByIndex(32));
               this.firstTextLabel.setText(CertificateDisplay.getCertificateHtml(certificate, 560));
               this.firstIconLabel.setToolTipText(CertificateDisplay.getTitle());
               this.firstActionButton.setEnabled(false);
               this.firstIconLabel.setText("");
               this.firstUnlockButton.setVisible(true);
               this.updateOkButton();
               return;
            }

            this.firstTextLabel.setText(CertificateDisplay.getCertificateHtml(certificate, 560));
            this.firstIconLabel.setIcon(CertificateDisplay.getCertificateIconWithIndex(certificate.getCertificateType(), 32));
            if(!CertificateValidator.isValid(certificate)) {
               this.firstIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
               this.firstIconLabel.setForeground(Color.RED);
               this.firstIconLabel.setText(MessageManager.getMessage(strings[17]));
            } else if(AppOptions.isVerificationEnabled() && !this.certProvider.verifyCertificate(certificate)) {
               this.firstIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
               this.firstIconLabel.setForeground(Color.RED);
               this.firstIconLabel.setText(MessageManager.getMessage(strings[15]));
            } else {
               this.firstIconLabel.setText("");
            }

            this.firstIconLabel.setToolTipText(CertificateDisplay.getCertificateTypeName(certificate.getCertificateType()));
            this.firstActionButton.setEnabled(true);
         } else {
            this.firstTextLabel.setText((String)null);
            this.firstIconLabel.setIcon(null);
            this.firstIconLabel.setToolTipText((String)null);
            this.firstActionButton.setEnabled(false);
         }
      }

      this.firstUnlockButton.setVisible(false);
      this.updateOkButton();
   }

   /**
    * The first combo's entry is always taken; in mode 2 that combo is never filled, so
    * selectedCertificate stays null there. With the same-certificate option on and contexts null,
    * the same entry becomes chosenCertificate; otherwise the second combo's entry is taken only
    * when that combo is enabled.
    */
   private void onOk(ActionEvent event) {
      this.selectedCertificate = (KeyCertInfo)this.firstCombo.getSelectedItem();
      BaseDialog[] ctx = getContexts();
      boolean sameCertificate = AppOptions.isSameCertificateForBoth();
      boolean takeSecond = sameCertificate;
      if(ctx == null) {
         if(sameCertificate) {
            this.chosenCertificate = this.selectedCertificate;
            this.dispose();
            return;
         }

         // When contexts is non-null, this check is skipped and the same-certificate option alone
         // decides whether the second entry is read.
         takeSecond = this.secondCombo.isEnabled();
      }

      if(takeSecond) {
         this.chosenCertificate = (KeyCertInfo)this.secondCombo.getSelectedItem();
      }

      this.dispose();
   }

   /**
    * Recomputes whether OK may be pressed from the combos the mode uses. Each entry must pass the
    * provider's exportCertificate or deleteCertificate check and CertificateValidator, and also
    * verifyCertificate when verification is enabled. Mode 0 needs both entries to pass, so one
    * failing entry keeps OK disabled.
    */
   private void updateOkButton() {
      BaseDialog[] ctx = getContexts();
      boolean enabled = false;
      if(ctx == null) {
         switch(this.mode) {
         case 0: {
            KeyCertInfo first = (KeyCertInfo)this.firstCombo.getSelectedItem();
            KeyCertInfo second = (KeyCertInfo)this.secondCombo.getSelectedItem();
            // Short-circuit evaluation stops at the first failed check, so later checks, including
            // provider calls, run only for entries that passed the earlier ones.
            enabled = this.certProvider.exportCertificate(first) && this.certProvider.deleteCertificate(second)
                  && CertificateValidator.isValid(first) && CertificateValidator.isValid(second);
            if(AppOptions.isVerificationEnabled()) {
               enabled = enabled && this.certProvider.verifyCertificate(first) && this.certProvider.verifyCertificate(second);
            }
            break;
         }
         case 1: {
            KeyCertInfo first = (KeyCertInfo)this.firstCombo.getSelectedItem();
            enabled = this.certProvider.exportCertificate(first) && CertificateValidator.isValid(first);
            if(AppOptions.isVerificationEnabled()) {
               enabled = enabled && this.certProvider.verifyCertificate(first);
            }
            break;
         }
         case 2: {
            KeyCertInfo second = (KeyCertInfo)this.secondCombo.getSelectedItem();
            enabled = this.certProvider.deleteCertificate(second) && CertificateValidator.isValid(second);
            if(AppOptions.isVerificationEnabled()) {
               enabled = enabled && this.certProvider.verifyCertificate(second);
            }
            break;
         }
         default:
            break;
         }
      }

      // Contexts being non-null, or a mode outside 0 to 2, leaves enabled false here.
      this.okButton.setEnabled(enabled);
   }

   /**
    * Prompts for a PIN until the entry unlocks or the prompt returns no password. Each attempt
    * reloads the combos, and the saved index lets that reload reselect the same row. E.g. a wrong
    * PIN makes unLock return false, and the loop shows the prompt again; dismissing the prompt
    * returns null and ends the loop.
    */
   private void unlockFirstCertificate(ActionEvent event) {
      BaseDialog[] ctx = getContexts();
      KeyCertInfo certificate = (KeyCertInfo)this.firstCombo.getSelectedItem();
      this.firstSavedIndex = this.firstCombo.getSelectedIndex();
      if(certificate != null) {
         boolean unlocked;
         do {
            PinDialog pinDialog = DialogFactory.createNamedCertificateDialog(this.owner, certificate, strings[25], strings[13], false, true);
            pinDialog.setVisible(true);
            char[] pin = pinDialog.getPassword();
            if(pin != null) {
               unlocked = certificate.unLock(pin);
               this.reloadCertificates((ItemEvent)null);
               if(ctx == null) {
                  // In a do-while, continue jumps to the condition, so the loop repeats exactly
                  // while unLock returned false.
                  continue;
               }
            }

            // Reached when no password was given, or when contexts is non-null, which ends the
            // loop after a single attempt whatever unLock returned.
            unlocked = true;
         } while(!unlocked);
      }

   }

   /**
    * Same prompt loop as unlockFirstCertificate, for the second combo, with its own saved index
    * and prompt arguments.
    */
   private void unlockSecondCertificate(ActionEvent event) {
      KeyCertInfo certificate = (KeyCertInfo)this.secondCombo.getSelectedItem();
      BaseDialog[] ctx = getContexts();
      this.secondSavedIndex = this.secondCombo.getSelectedIndex();
      if(certificate != null) {
         boolean unlocked;
         do {
            PinDialog pinDialog = DialogFactory.createNamedCertificateDialog(this.owner, certificate, strings[7], strings[21], false, true);
            pinDialog.setVisible(true);
            char[] pin = pinDialog.getPassword();
            if(pin != null) {
               unlocked = certificate.unLock(pin);
               this.reloadCertificates((ItemEvent)null);
               if(ctx == null) {
                  continue;
               }
            }

            unlocked = true;
         } while(!unlocked);
      }

   }

   public boolean isCancelled() {
      return this.cancelled;
   }

   /**
    * Hides entries whose type is NON_DETERMINED by returning null; when contexts is non-null, the
    * stored value is returned unfiltered.
    */
   public KeyCertInfo getSelectedCertificate() {
      BaseDialog[] ctx = getContexts();
      if(ctx != null) {
         return this.selectedCertificate;
      }

      return this.selectedCertificate != null ?(this.selectedCertificate.getCertificateType() == SupportedCertificateType.NON_DETERMINED?null:this.selectedCertificate):null;
   }

   /**
    * Filters chosenCertificate the same way getSelectedCertificate filters the first result.
    */
   public KeyCertInfo getChosenCertificate() {
      BaseDialog[] ctx = getContexts();
      if(ctx != null) {
         return this.chosenCertificate;
      }

      return this.chosenCertificate != null ?(this.chosenCertificate.getCertificateType() == SupportedCertificateType.NON_DETERMINED?null:this.chosenCertificate):null;
   }

   /**
    * Runs the error dialog task on the event dispatch thread and blocks until it finishes, so it
    * must be called from another thread. A failure is logged as SEVERE, or dropped silently when
    * contexts and logger are both null.
    */
   private void showError(String message) {
      BaseDialog[] ctx = getContexts();
      try {
         SwingUtilities.invokeAndWait(new ErrorDialogTask(this, message));
      } catch (Exception e) {
         if(ctx == null && this.logger == null) {
            return;
         }

         this.logger.log(Level.SEVERE, MessageManager.getMessage(strings[20]), e);
      }

   }

   // Entry points used by the listener and worker classes of this package.
   public static void dispatchWindowClosing(CertificateSelectDialog dialog, WindowEvent event) {
      dialog.onWindowClosing(event);
   }

   /**
    * The setters below return the value they store, so callers can use the assignment inside an
    * expression.
    */
   static boolean setCancelled(CertificateSelectDialog dialog, boolean cancelled) {
      dialog.cancelled = cancelled;
      return cancelled;
   }

   static void dispatchFirstSelection(CertificateSelectDialog dialog, ItemEvent event) {
      dialog.updateFirstDetails(event);
   }

   static void dispatchFirstView(CertificateSelectDialog dialog, ActionEvent event) {
      dialog.viewFirstCertificate(event);
   }

   static void dispatchFirstUnlock(CertificateSelectDialog dialog, ActionEvent event) {
      dialog.unlockFirstCertificate(event);
   }

   static void dispatchSecondSelection(CertificateSelectDialog dialog, ItemEvent event) {
      dialog.updateSecondDetails(event);
   }

   static void dispatchSecondView(CertificateSelectDialog dialog, ActionEvent event) {
      dialog.viewSecondCertificate(event);
   }

   static void dispatchSecondUnlock(CertificateSelectDialog dialog, ActionEvent event) {
      dialog.unlockSecondCertificate(event);
   }

   static void dispatchOk(CertificateSelectDialog dialog, ActionEvent event) {
      dialog.onOk(event);
   }

   static void dispatchCancel(CertificateSelectDialog dialog, ActionEvent event) {
      dialog.onCancel(event);
   }

   static void dispatchReload(CertificateSelectDialog dialog, ItemEvent event) {
      dialog.reloadCertificates(event);
   }

   static boolean setBusy(CertificateSelectDialog dialog, boolean busy) {
      dialog.busy = busy;
      return busy;
   }

   static void dispatchLogin(CertificateSelectDialog dialog, ActionEvent event) {
      dialog.startLogin(event);
   }

   static void dispatchHelp(CertificateSelectDialog dialog, ActionEvent event) {
      dialog.openHelp(event);
   }

   static boolean setUpdating(CertificateSelectDialog dialog, boolean updating) {
      dialog.updating = updating;
      return updating;
   }

   /**
    * Public, unlike most accessors here, so classes outside this package can attach a
    * ProgressDialog to a given dialog and read it back.
    */
   public static ProgressDialog setListener(CertificateSelectDialog dialog, ProgressDialog listener) {
      dialog.listener = listener;
      return listener;
   }

   public static ProgressDialog getListener(CertificateSelectDialog dialog) {
      return dialog.listener;
   }

   static boolean isUpdating(CertificateSelectDialog dialog) {
      return dialog.updating;
   }

   static CertificateSource getCertProvider(CertificateSelectDialog dialog) {
      return dialog.certProvider;
   }

   static ConfirmDialog setPendingTask(CertificateSelectDialog dialog, ConfirmDialog pendingTask) {
      dialog.pendingTask = pendingTask;
      return pendingTask;
   }

   static ConfirmDialog getPendingTask(CertificateSelectDialog dialog) {
      return dialog.pendingTask;
   }

   static Logger getLogger(CertificateSelectDialog dialog) {
      return dialog.logger;
   }

   static void dispatchError(CertificateSelectDialog dialog, String message) {
      dialog.showError(message);
   }

   static JButton getLoginButton(CertificateSelectDialog dialog) {
      return dialog.loginButton;
   }

   /**
    * Changing this affects every instance at once, because each handler reads the shared array
    * afresh on every call.
    */
   public static void setContexts(BaseDialog[] newContexts) {
      contexts = newContexts;
   }

   public static BaseDialog[] getContexts() {
      return contexts;
   }
}

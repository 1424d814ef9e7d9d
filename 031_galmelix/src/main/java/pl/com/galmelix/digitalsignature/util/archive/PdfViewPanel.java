/*
 * Shows a PDF document inside a scrolling Swing panel with a page, zoom and rotation toolbar, and
 * passes signing and certificate state to the rendering view. The constructor creates a
 * PdfCropView and builds one of two toolbars; their buttons get listener objects that hold this
 * panel. Loading goes through loadText, loadBytes or loadFile, which open the document in the
 * renderer and then call displayDocument to show page one. Navigation and zoom handlers change
 * currentPage, zoomFactor or rotation, ask the renderer to decode a page where needed, and end in
 * refreshView, which pushes page and zoom to the renderer and redraws it. Several branches depend
 * on the static isUninitialized/isInitialized flags of DigitalSignaturePanel, and the static
 * initializer fills the string table used for icon paths, fonts, layout positions and message
 * keys.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.com.galmelix.common.config.AppSettings;
import pl.com.galmelix.crypto.common.utils.ImageUtils;
import pl.com.galmelix.crypto.common.utils.ViewSettings;
import pl.com.galmelix.crypto.library.gui.output.PdfDocumentHandler;
import pl.com.galmelix.crypto.library.gui.output.ResultSink;
import pl.com.galmelix.crypto.library.gui.output.SignatureStateListener;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.digitalsignature.util.PdfCropView;

/**
 * Acts both as the document handler that receives content to display and as the listener told
 * about signer keys, locking and signing, and forwards each to the renderer and the sign button.
 */
public class PdfViewPanel extends DigitalSignaturePanel implements PdfDocumentHandler, SignatureStateListener {
   private JButton toggleRulerButton;
   private JButton lastPageButton;
   private JButton helpButton;
   private JButton zoomOutButton;
   private JButton closeButton;
   private JButton searchButton;
   private JButton zoomToFitButton;
   private JButton rotateRightButton;
   private JLabel statusLabel;
   private JLabel titleLabel;
   private JToolBar secondaryToolBar;
   private JToolBar primaryToolBar;
   private JPanel secondaryPanel;
   private JTextField secondaryPageCountField;
   private JTextField pageCountField;
   private JTextField secondaryPageNumberField;
   private JFormattedTextField pageNumberField;
   private JTextField zoomField;
   private JButton settingsButton;
   private JButton copyButton;
   private JButton openButton;
   private JButton firstPageButton;
   private JButton rotateLeftButton;
   private JButton fitWidthButton;
   private JScrollPane scrollPane;
   private JPanel primaryPanel;
   private JButton saveButton;
   private JButton nextPageButton;
   private JPanel contentPanel;
   private JButton printButton;
   private JButton previousPageButton;
   private JButton fitHeightButton;
   private JButton zoomInButton;
   private JButton signButton;
   private JLabel errorLabel;
   private static final long serialVersionUID = 5955891649336239741L;
   /**
    * Result sink shared with the renderer; setListener stores it in both places.
    */
   private ResultSink listener;
   /**
    * Renderer created once in the constructor and kept for the panel's lifetime; displayDocument
    * adds it as the only child of contentPanel.
    */
   private PdfCropView pdfRenderer;
   /**
    * One-based page index; displayDocument sets it to 1 and the navigation handlers keep it
    * between 1 and the renderer's page count when the guards run.
    */
   private int currentPage;
   /**
    * Scale where 1.0 is the page's natural size; zoom buttons step it and the fit handlers compute
    * it from the viewport size.
    */
   private float zoomFactor;
   /**
    * Rotation in degrees, changed in 90-degree steps and wrapped into 0 to 270 when the guards in
    * the rotate handlers run.
    */
   private int rotation;
   /**
    * Becomes true only after displayDocument has decoded the first page without error, and gates
    * refresh.
    */
   private boolean documentOpen;
   /**
    * Static, so every panel instance shares this one array; the static initializer sets it to null
    * before the table is built.
    */
   private static BaseDialog[] signatureEntries;
   /**
    * Filled once by the static initializer and indexed by fixed positions throughout
    * initComponents and openFile.
    */
   private static final String[] stringTable;

   public ResultSink getListener() {
      return this.listener;
   }

   /**
    * The renderer gets the same sink, so results from the view and from this panel reach one
    * receiver.
    */
   public void setListener(ResultSink l) {
      this.listener = l;
      this.pdfRenderer.setListener(l);
   }

   /**
    * Crop and display settings go straight to the renderer; this panel keeps no copy.
    */
   public void setSource(ViewSettings source) {
      this.pdfRenderer.setCropSettings(source);
   }

   /**
    * The flag goes to the superclass; zoom 1.0, page 1 and rotation 0 are set before
    * initComponents so any handler run later starts from a known state.
    */
   public PdfViewPanel(boolean forVerification) {
      super(forVerification);
      this.listener = null;
      this.pdfRenderer = new PdfCropView();
      this.currentPage = 1;
      this.zoomFactor = 1.0F;
      this.rotation = 0;
      this.documentOpen = false;
      this.initComponents();
   }

   /**
    * Builds one of two layouts: the primary toolbar when isUninitialized is false and
    * isPanelEnabled is true, otherwise the secondary toolbar, which is itself only built when
    * isUninitialized is false. Both layouts create signButton, with a sign listener in the primary
    * one and a verify listener in the secondary one. The scroll pane is added last so it takes the
    * remaining space of the BorderLayout.
    */
   private void initComponents() {
      this.setLayout(new BorderLayout());
      this.contentPanel = new ContentPanel(this);
      this.scrollPane = new JScrollPane();
      boolean z = DigitalSignaturePanel.isUninitialized();
      // Both scroll bars are always shown so the viewport width does not jump when a zoomed page
      // starts or stops overflowing.
      this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      this.scrollPane.setViewportView(this.contentPanel);
      if (!z && this.isPanelEnabled()) {
         this.primaryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
         this.primaryPanel.setBorder(BorderFactory.createEtchedBorder());
         this.primaryToolBar = new JToolBar();
         this.primaryToolBar.setFloatable(false);
         this.primaryToolBar.setRollover(true);
         this.firstPageButton = new JButton();
         this.firstPageButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[9])));
         this.firstPageButton.addActionListener(new FirstPageListener(this));
         this.primaryToolBar.add(this.firstPageButton);
         this.fitWidthButton = new JButton();
         this.fitWidthButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[37])));
         this.fitWidthButton.addActionListener(new FitWidthListener(this));
         this.primaryToolBar.add(this.fitWidthButton);
         this.zoomInButton = new JButton();
         this.zoomInButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[27])));
         this.zoomInButton.addActionListener(new ZoomInListener(this));
         this.primaryToolBar.add(this.zoomInButton);
         this.previousPageButton = new JButton();
         this.previousPageButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[1])));
         this.previousPageButton.addActionListener(new PreviousPageListener(this));
         this.primaryToolBar.add(this.previousPageButton);
         this.nextPageButton = new JButton();
         this.nextPageButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[3])));
         this.nextPageButton.addActionListener(new NextPageListener(this));
         this.primaryToolBar.add(this.nextPageButton);
         this.lastPageButton = new JButton();
         this.lastPageButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[11])));
         this.lastPageButton.addActionListener(new LastPageListener(this));
         this.primaryToolBar.add(this.lastPageButton);
         // The page number, title and page count sit together, each fixed at 32 by 24 pixels so
         // the toolbar does not reflow as numbers change.
         this.pageNumberField = new JFormattedTextField();
         this.pageNumberField.setEditable(false);
         this.pageNumberField.setFont(new Font(stringTable[20], Font.PLAIN, 10));
         this.pageNumberField.setMaximumSize(new Dimension(32, 24));
         this.pageNumberField.setMinimumSize(new Dimension(32, 24));
         this.pageNumberField.setPreferredSize(new Dimension(32, 24));
         this.primaryToolBar.add(this.pageNumberField);
         this.titleLabel = new JLabel();
         this.titleLabel.setFont(new Font(stringTable[4], Font.BOLD, 14));
         this.titleLabel.setText("");
         this.primaryToolBar.add(this.titleLabel);
         this.pageCountField = new JTextField();
         this.pageCountField.setEditable(false);
         this.pageCountField.setFont(new Font(stringTable[4], Font.PLAIN, 10));
         this.pageCountField.setMaximumSize(new Dimension(32, 24));
         this.pageCountField.setMinimumSize(new Dimension(32, 24));
         this.pageCountField.setPreferredSize(new Dimension(32, 24));
         this.primaryToolBar.add(this.pageCountField);
         this.rotateRightButton = new JButton();
         this.rotateRightButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[35])));
         this.rotateRightButton.addActionListener(new RotateRightListener(this));
         this.primaryToolBar.add(this.rotateRightButton);
         this.zoomOutButton = new JButton();
         this.zoomOutButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[33])));
         this.zoomOutButton.addActionListener(new ZoomOutListener(this));
         this.primaryToolBar.add(this.zoomOutButton);
         this.signButton = new JButton();
         this.signButton.setText(MessageManager.getMessage(stringTable[7]));
         this.signButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[36])));
         this.signButton.addActionListener(new SignListener(this));
         this.primaryToolBar.add(this.signButton);
         // The error label starts hidden with a general message; openFile makes it visible later.
         this.errorLabel = new JLabel();
         this.errorLabel.setForeground(Color.RED);
         this.errorLabel.setText(stringTable[12] + MessageManager.getMessage(stringTable[28]));
         this.errorLabel.setVisible(false);
         // When AppSettings reports expiry, the label switches to a bold, different message and is
         // shown at once.
         if (AppSettings.isExpired()) {
            this.errorLabel.setFont(new Font(stringTable[4], Font.BOLD, 12));
            this.errorLabel.setText(stringTable[30] + MessageManager.getMessage(stringTable[2]));
            this.errorLabel.setVisible(true);
         }

         this.primaryToolBar.add(this.errorLabel);
         this.primaryPanel.add(this.primaryToolBar);
         // The table entry used here is the BorderLayout position of the toolbar panel.
         this.add(this.primaryPanel, stringTable[13]);
      } else {
         if (!z) {
            this.secondaryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            this.secondaryPanel.setBorder(BorderFactory.createEtchedBorder());
            this.secondaryToolBar = new JToolBar();
            this.secondaryToolBar.setFloatable(false);
            this.secondaryToolBar.setRollover(true);
            this.openButton = new JButton();
            this.openButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[10])));
            this.openButton.addActionListener(new OpenFileListener(this));
            this.secondaryToolBar.add(this.openButton);
            this.rotateLeftButton = new JButton();
            this.rotateLeftButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[31])));
            this.rotateLeftButton.addActionListener(new RotateLeftListener(this));
            this.secondaryToolBar.add(this.rotateLeftButton);
            this.fitHeightButton = new JButton();
            this.fitHeightButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[22])));
            this.fitHeightButton.addActionListener(new FitHeightListener(this));
            this.secondaryToolBar.add(this.fitHeightButton);
            this.zoomField = new JTextField();
            this.zoomField.setEditable(false);
            this.zoomField.setPreferredSize(new Dimension(52, 20));
            this.secondaryToolBar.add(this.zoomField);
            this.printButton = new JButton();
            this.printButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[16])));
            this.printButton.addActionListener(new PrintListener(this));
            this.secondaryToolBar.add(this.printButton);
            this.saveButton = new JButton();
            this.saveButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[8])));
            this.saveButton.addActionListener(new SaveListener(this));
            this.secondaryToolBar.add(this.saveButton);
            this.closeButton = new JButton();
            this.closeButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[32])));
            this.closeButton.addActionListener(new CloseListener(this));
            this.secondaryToolBar.add(this.closeButton);
            this.toggleRulerButton = new JButton();
            this.toggleRulerButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[14])));
            this.toggleRulerButton.addActionListener(new ToggleRulerListener(this));
            this.secondaryToolBar.add(this.toggleRulerButton);
            this.secondaryPageNumberField = new JTextField();
            this.secondaryPageNumberField.setEditable(false);
            this.secondaryPageNumberField.setPreferredSize(new Dimension(44, 20));
            this.secondaryToolBar.add(this.secondaryPageNumberField);
            this.statusLabel = new JLabel();
            this.statusLabel.setFont(new Font(stringTable[4], Font.PLAIN, 18));
            this.statusLabel.setText("");
            this.secondaryToolBar.add(this.statusLabel);
            this.secondaryPageCountField = new JTextField();
            this.secondaryPageCountField.setEditable(false);
            this.secondaryPageCountField.setPreferredSize(new Dimension(44, 20));
            this.secondaryToolBar.add(this.secondaryPageCountField);
            this.zoomToFitButton = new JButton();
            this.zoomToFitButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[34])));
            this.zoomToFitButton.addActionListener(new ZoomToFitListener(this));
            this.secondaryToolBar.add(this.zoomToFitButton);
            this.searchButton = new JButton();
            this.searchButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[18])));
            this.searchButton.addActionListener(new SearchListener(this));
            this.secondaryToolBar.add(this.searchButton);
            this.helpButton = new JButton();
            this.helpButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[24])));
            this.helpButton.addActionListener(new HelpListener(this));
            this.secondaryToolBar.add(this.helpButton);
            this.copyButton = new JButton();
            this.copyButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[5])));
            this.copyButton.addActionListener(new CopyListener(this));
            this.secondaryToolBar.add(this.copyButton);
            this.settingsButton = new JButton();
            this.settingsButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[25])));
            this.settingsButton.addActionListener(new SettingsListener(this));
            this.secondaryToolBar.add(this.settingsButton);
            // In this layout the same signButton field gets a verify listener, so setSignEnabled,
            // lockView and setKeyInfo drive this button instead.
            this.signButton = new JButton();
            this.signButton.setText(MessageManager.getMessage(stringTable[15]));
            this.signButton.setIcon(new ImageIcon(this.getClass().getResource(stringTable[21])));
            this.signButton.addActionListener(new VerifyListener(this));
            this.secondaryToolBar.add(this.signButton);
            this.secondaryPanel.add(this.secondaryToolBar);
         }

         // Added even when the branch above was skipped, in which case secondaryPanel has not been
         // assigned.
         this.add(this.secondaryPanel, stringTable[23]);
      }

      // A 1 by 1 grid makes the single renderer child fill the whole content panel.
      this.contentPanel.setLayout(new GridLayout(1, 1));
      this.add(this.scrollPane, stringTable[29]);
   }

   /**
    * The on* methods are one-line delegates to the handlers below, kept so they can be reached
    * through the static invokeOn* entry points.
    */
   private void onLastPage(ActionEvent e) {
      this.lastPage(e);
   }

   private void onNextPage(ActionEvent e) {
      this.nextPage(e);
   }

   private void onPreviousPage(ActionEvent e) {
      this.previousPage(e);
   }

   private void onFirstPage(ActionEvent e) {
      this.firstPage(e);
   }

   private void onZoomIn(ActionEvent e) {
      this.zoomIn(e);
   }

   private void onZoomOut(ActionEvent e) {
      this.zoomOut(e);
   }

   private void onFitWidth(ActionEvent e) {
      this.fitWidth(e);
   }

   private void onFitHeight(ActionEvent e) {
      this.fitHeight(e);
   }

   /**
    * Rounds the zoom to the nearest tenth, moves it down by a quarter, then clamps at 0.1 when
    * isUninitialized is false. Example: 1.0 becomes round(10) = 10, 10 * 10 - 25 = 75, so 0.75;
    * pressing again gives round(7.5) = 8, 80 - 25 = 55, so 0.55.
    */
   private void zoomOut(ActionEvent e) {
      boolean z = DigitalSignaturePanel.isUninitialized();
      this.zoomFactor = ((float)Math.round(this.zoomFactor * 10.0F) * 10.0F - 25.0F) / 100.0F;
      if (!z) {
         if ((double)this.zoomFactor < 0.1D) {
            this.zoomFactor = 0.1F;
         }
      }

      this.refreshView();
   }

   /**
    * Mirror of zoomOut: round to a tenth, add a quarter, clamp at 10.0 when isInitialized is true.
    * Example: 1.0 gives 100 + 25 = 125, so 1.25; next 12.5 rounds to 13, giving 155, so 1.55.
    */
   private void zoomIn(ActionEvent e) {
      boolean z = DigitalSignaturePanel.isInitialized();
      this.zoomFactor = ((float)Math.round(this.zoomFactor * 10.0F) * 10.0F + 25.0F) / 100.0F;
      if (z) {
         if (this.zoomFactor > 10.0F) {
            this.zoomFactor = 10.0F;
         }
      }

      this.refreshView();
   }

   /**
    * Turns a quarter counter-clockwise; with the guard active, 0 becomes -90 and then 270, so the
    * value stays in 0 to 270.
    */
   private void rotateLeft(ActionEvent e) {
      boolean z = DigitalSignaturePanel.isUninitialized();
      this.rotation -= 90;
      if (!z) {
         if (this.rotation < 0) {
            this.rotation += 360;
         }
      }

      this.refreshView();
   }

   /**
    * Turns a quarter clockwise; 270 becomes 360, which the guard resets to 0.
    */
   private void rotateRight(ActionEvent e) {
      boolean z = DigitalSignaturePanel.isInitialized();
      this.rotation += 90;
      if (z) {
         if (this.rotation == 360) {
            this.rotation = 0;
         }
      }

      this.refreshView();
   }

   /**
    * Jumps ten pages ahead, only when isInitialized is true and the current page is before the
    * last; the page is clamped to the count. Example: with 25 pages at page 20, 30 is clamped to
    * 25. Decode errors are printed and the view is still refreshed.
    */
   private void skipForward(ActionEvent e) {
      boolean z = DigitalSignaturePanel.isInitialized();
      if (z && this.currentPage < this.pdfRenderer.getPageCount()) {
         this.currentPage += 10;
         if (z) {
            if (this.currentPage > this.pdfRenderer.getPageCount()) {
               this.currentPage = this.pdfRenderer.getPageCount();
            }
         }

         try {
            this.pdfRenderer.decodePage(this.currentPage);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      this.refreshView();
   }

   /**
    * Jumps ten pages back; with the guard active it returns at once on page 1. The clamp below
    * runs in every case, so page 5 gives -5 and ends at 1.
    */
   private void skipBackward(ActionEvent e) {
      boolean z = DigitalSignaturePanel.isUninitialized();
      if (!z) {
         if (this.currentPage <= 1) {
            return;
         }

         this.currentPage -= 10;
      }

      if (this.currentPage < 1) {
         this.currentPage = 1;
      }

      try {
         this.pdfRenderer.decodePage(this.currentPage);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      this.refreshView();
   }

   /**
    * Goes to page 1 without checking whether a document is open; a decode failure is printed and
    * the view is still refreshed.
    */
   private void firstPage(ActionEvent e) {
      this.currentPage = 1;

      try {
         this.pdfRenderer.decodePage(this.currentPage);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      this.refreshView();
   }

   /**
    * Uses the renderer's page count as the target, so the result depends on what document the
    * renderer holds.
    */
   private void lastPage(ActionEvent e) {
      this.currentPage = this.pdfRenderer.getPageCount();

      try {
         this.pdfRenderer.decodePage(this.currentPage);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      this.refreshView();
   }

   /**
    * With the guard active, returns on page 1 without redrawing; otherwise it steps back and
    * decodes the new page.
    */
   private void previousPage(ActionEvent e) {
      boolean z = DigitalSignaturePanel.isUninitialized();
      if (!z) {
         if (this.currentPage <= 1) {
            return;
         }

         --this.currentPage;
      }

      try {
         this.pdfRenderer.decodePage(this.currentPage);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      this.refreshView();
   }

   /**
    * With the guard active, returns on the last page without redrawing; otherwise it steps forward
    * one page.
    */
   private void nextPage(ActionEvent e) {
      boolean z = DigitalSignaturePanel.isUninitialized();
      if (!z) {
         if (this.currentPage >= this.pdfRenderer.getPageCount()) {
            return;
         }

         ++this.currentPage;
      }

      try {
         this.pdfRenderer.decodePage(this.currentPage);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      this.refreshView();
   }

   /**
    * Sets the zoom so the current page's crop box fits the viewport width with 40 pixels to spare.
    * Example: an 840-pixel viewport and a 600-unit wide page give (840 - 40) / 600, about 1.33;
    * the float cast makes the division keep its fraction.
    */
   private void fitWidth(ActionEvent e) {
      Dimension d = this.scrollPane.getViewport().getSize();
      int pageWidth = this.pdfRenderer.getPdfPageData().getCropBoxWidth(this.currentPage);
      this.zoomFactor = (float)((int)d.getWidth() - 40) / pageWidth;
      this.refreshView();
   }

   /**
    * Same as fitWidth but for height with a 20-pixel margin: a 620-pixel viewport and an 800-unit
    * page give 600 / 800 = 0.75.
    */
   private void fitHeight(ActionEvent e) {
      Dimension d = this.scrollPane.getViewport().getSize();
      int pageHeight = this.pdfRenderer.getPdfPageData().getCropBoxHeight(this.currentPage);
      this.zoomFactor = (float)((int)d.getHeight() - 20) / pageHeight;
      this.refreshView();
   }

   /**
    * Lets the user pick an image through a file chooser filtered to four extensions from the
    * string table, reads it with ImageIO and hands the image and its path to the renderer as a
    * preview.
    */
   private void openFile(ActionEvent e) {
      boolean z = DigitalSignaturePanel.isUninitialized();
      File fObj = null;
      JFileChooser fileChooser = new JFileChooser();
      FileNameExtensionFilter filter = new FileNameExtensionFilter(stringTable[17], new String[]{stringTable[0], stringTable[19], stringTable[26], stringTable[6]});
      fileChooser.setFileFilter(filter);
      int returnVal = fileChooser.showOpenDialog(this);
      // Zero is JFileChooser.APPROVE_OPTION; on cancel or error fObj stays null.
      if (returnVal == 0) {
         fObj = fileChooser.getSelectedFile();
      }

      // With the guard active, a cancelled chooser only shows the error label and returns before
      // any read.
      if (!z) {
         if (fObj == null) {
            this.errorLabel.setVisible(true);
            return;
         }
      }

      try {
         // ImageIO.read returns null when no registered reader handles the file, and that null
         // reaches setPreview.
         BufferedImage doc = ImageIO.read(fObj);
         this.pdfRenderer.setPreview(doc, fObj.getPath());
         this.errorLabel.setVisible(true);
      } catch (IOException ex) {
         ex.printStackTrace();
         // A read failure shows the error label only when isUninitialized is true; otherwise it is
         // just printed.
         if (z) {
            this.errorLabel.setVisible(true);
         }
      }

   }

   /**
    * Only acts on whichever button initComponents stored in signButton.
    */
   public void setSignEnabled(boolean enabled) {
      this.signButton.setEnabled(enabled);
   }

   /**
    * Writes the current page into the page number field or fields, then gives the renderer the
    * zoom and page before clearing the selection and redrawing, so the redraw uses the new values.
    * A selection left from another zoom or page is dropped by clearSelection.
    */
   private void refreshView() {
      boolean z = DigitalSignaturePanel.isUninitialized();
      JTextField field = this.pageNumberField;
      if (!z) {
         if (field != null) {
            this.pageNumberField.setText(this.currentPage + "");
         }

         field = this.secondaryPageNumberField;
      }

      // After the guarded step, field is the secondary field, so the secondary text is written
      // only when that field exists.
      if (field != null) {
         this.secondaryPageNumberField.setText(this.currentPage + "");
      }

      this.pdfRenderer.setPageParameters(this.zoomFactor, this.currentPage);
      this.pdfRenderer.clearSelection();
      this.pdfRenderer.invalidate();
      this.pdfRenderer.updateUI();
   }

   /**
    * The string is taken as a file path for the renderer; the page display is then reset through
    * displayDocument.
    */
   @Override
   public void loadText(String text) throws Exception {
      this.pdfRenderer.openPdfFile(text);
      this.displayDocument();
   }

   /**
    * Opens the document from memory, then shows it the same way as a file.
    */
   @Override
   public void loadBytes(byte[] bytes, String text) throws Exception {
      this.pdfRenderer.openPdfArray(bytes);
      this.displayDocument();
   }

   /**
    * Uses the file's path, so this behaves the same as loadText with that path.
    */
   @Override
   public void loadFile(File file) throws Exception {
      this.pdfRenderer.openPdfFile(file.getPath());
      this.displayDocument();
   }

   /**
    * Replaces whatever the content panel showed with the renderer, sets its inset, print page and
    * page alignment, and decodes page one. Page, rotation and documentOpen are only reset after
    * that decode succeeds; on failure the exception is printed and the old values stay, while the
    * content panel is left empty.
    */
   public void displayDocument() {
      this.contentPanel.removeAll();
      boolean z = DigitalSignaturePanel.isUninitialized();
      this.pdfRenderer.setInset(10, 10);
      this.pdfRenderer.resetCurrentPrintPage();
      this.pdfRenderer.alignPages(2);

      try {
         this.pdfRenderer.decodePage(1);
         this.currentPage = 1;
         this.rotation = 0;
         this.documentOpen = true;
         this.contentPanel.add(this.pdfRenderer);
         this.contentPanel.repaint();
         // Same pattern as refreshView: the primary count field is filled if present, and with the
         // guard active the secondary one is filled if it exists.
         JTextField field = this.pageCountField;
         if (!z) {
            if (field != null) {
               this.pageCountField.setText(this.pdfRenderer.getPageCount() + "");
            }

            field = this.secondaryPageCountField;
         }

         if (field != null) {
            this.secondaryPageCountField.setText(this.pdfRenderer.getPageCount() + "");
         }

         // the viewport has no size yet, so fitting is done once it gets resized
         Dimension d = this.scrollPane.getViewport().getSize();
         // The listener is added once per display call when the viewport has no width; with the
         // guard active it also requires no height.
         if (d.getWidth() <= 0.0D) {
            if (z || d.getHeight() <= 0.0D) {
               this.scrollPane.addComponentListener(new ResizeListener(this, null));
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * With the guard active, does nothing unless the renderer reports an open document; otherwise
    * it closes the renderer's file.
    */
   @Override
   public void reset() {
      boolean z = DigitalSignaturePanel.isUninitialized();
      if (!z) {
         if (!this.pdfRenderer.isOpen()) {
            return;
         }
      }

      this.pdfRenderer.closePdfFile();
   }

   /**
    * Refits the page to the viewport width, but with the guard active only after a document has
    * been displayed, since fitWidth needs page data.
    */
   @Override
   public void refresh() {
      boolean z = DigitalSignaturePanel.isUninitialized();
      if (!z) {
         if (!this.documentOpen) {
            return;
         }
      }

      this.fitWidth((ActionEvent)null);
   }

   /**
    * When isInitialized is true and a key is given, enables signing only for a signer, shows the
    * formatted certificate text and returns; the button is left as it was for a non-signer. When
    * isInitialized is true and no key is given, the button is disabled. In every other path the
    * renderer's text is cleared.
    */
   @Override
   public void setKeyInfo(KeyCertInfo ki, boolean signer) {
      boolean z = DigitalSignaturePanel.isInitialized();
      if (z) {
         if (ki != null) {
            if (signer) {
               this.signButton.setEnabled(true);
            }

            this.pdfRenderer.updateText(ImageUtils.formatCertInfo(ki));
            if (z) {
               return;
            }
         }

         this.signButton.setEnabled(false);
      }

      this.pdfRenderer.updateText(null);
   }

   /**
    * Disables signing and locks the renderer; this method does not undo either, though
    * enableSigning can turn the button on again.
    */
   @Override
   public void lockView() {
      this.signButton.setEnabled(false);
      this.pdfRenderer.setLocked(true);
   }

   /**
    * Re-enables only the button; the renderer's lock state is left as it is.
    */
   @Override
   public void enableSigning() {
      this.signButton.setEnabled(true);
   }

   /**
    * These package-level static methods let other classes in the package run the private handlers,
    * taking the target panel as the first argument.
    */
   static void invokeOnFitHeight(PdfViewPanel panel, ActionEvent e) {
      panel.onFitHeight(e);
   }

   static void invokeOnFitWidth(PdfViewPanel panel, ActionEvent e) {
      panel.onFitWidth(e);
   }

   static void invokeOnZoomOut(PdfViewPanel panel, ActionEvent e) {
      panel.onZoomOut(e);
   }

   static void invokeOnZoomIn(PdfViewPanel panel, ActionEvent e) {
      panel.onZoomIn(e);
   }

   static void invokeOnFirstPage(PdfViewPanel panel, ActionEvent e) {
      panel.onFirstPage(e);
   }

   static void invokeOnPreviousPage(PdfViewPanel panel, ActionEvent e) {
      panel.onPreviousPage(e);
   }

   static void invokeOnNextPage(PdfViewPanel panel, ActionEvent e) {
      panel.onNextPage(e);
   }

   static void invokeOnLastPage(PdfViewPanel panel, ActionEvent e) {
      panel.onLastPage(e);
   }

   static void invokeOpenFile(PdfViewPanel panel, ActionEvent e) {
      panel.openFile(e);
   }

   static void invokeFitHeight(PdfViewPanel panel, ActionEvent e) {
      panel.fitHeight(e);
   }

   static void invokeFitWidth(PdfViewPanel panel, ActionEvent e) {
      panel.fitWidth(e);
   }

   static void invokeZoomOut(PdfViewPanel panel, ActionEvent e) {
      panel.zoomOut(e);
   }

   static void invokeZoomIn(PdfViewPanel panel, ActionEvent e) {
      panel.zoomIn(e);
   }

   static void invokeFirstPage(PdfViewPanel panel, ActionEvent e) {
      panel.firstPage(e);
   }

   static void invokeSkipBackward(PdfViewPanel panel, ActionEvent e) {
      panel.skipBackward(e);
   }

   static void invokePreviousPage(PdfViewPanel panel, ActionEvent e) {
      panel.previousPage(e);
   }

   static void invokeNextPage(PdfViewPanel panel, ActionEvent e) {
      panel.nextPage(e);
   }

   static void invokeSkipForward(PdfViewPanel panel, ActionEvent e) {
      panel.skipForward(e);
   }

   static void invokeLastPage(PdfViewPanel panel, ActionEvent e) {
      panel.lastPage(e);
   }

   static void invokeRotateRight(PdfViewPanel panel, ActionEvent e) {
      panel.rotateRight(e);
   }

   static void invokeRotateLeft(PdfViewPanel panel, ActionEvent e) {
      panel.rotateLeft(e);
   }

   /**
    * Exposes the scroll pane to package code, for example to read the viewport size.
    */
   static JScrollPane getScrollPane(PdfViewPanel panel) {
      return panel.scrollPane;
   }

   /**
    * Replaces the shared array for every panel, since the field is static.
    */
   public static void setSignatureEntries(BaseDialog[] entries) {
      signatureEntries = entries;
   }

   public static BaseDialog[] getSignatureEntries() {
      return signatureEntries;
   }

   // decodes the string table: two encoded blocks, each split into length-prefixed chunks
   static {
      // Each round takes chunkLength characters from the current position and XORs every character
      // with the block key combined with one of seven masks picked by the character's index modulo
      // 7. Position starts at -1 so the increment at the loop top lands on 0 for the first chunk.
      // After a chunk, position moves to the character holding the next chunk's length, and the
      // next increment steps past it. When a block runs out, the second block is loaded with its
      // own key and starting length, and the loop ends after that block.
      String[] strings = new String[38];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      int chunkLength = 3;
      setSignatureEntries((BaseDialog[])null);
      int key = 96;
      boolean lastBlock = false;
      int position = -1;

      while (true) {
         ++position;
         char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 109;
                  break;
               case 1:
                  mask = 119;
                  break;
               case 2:
                  mask = 108;
                  break;
               case 3:
                  mask = 90;
                  break;
               case 4:
                  mask = 120;
                  break;
               case 5:
                  mask = 41;
                  break;
               default:
                  mask = 2;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while (index < chars.length);

         // Interned so the resulting strings are shared with equal string constants elsewhere in
         // the program.
         strings[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < encodedLength) {
            chunkLength = encoded.charAt(position);
            continue;
         }

         if (lastBlock) {
            break;
         }

         encoded = "";
         encodedLength = "".length();
         chunkLength = '8';
         position = -1;
         key = 15;
         lastBlock = true;
      }

      stringTable = strings;
   }
}

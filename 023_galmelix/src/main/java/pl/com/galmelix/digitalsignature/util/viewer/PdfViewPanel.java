/*
 * Shows a PDF document in a scrolling Swing panel, with a toolbar for paging, zoom, rotation,
 * picking an image file and starting a signature. Documents arrive through loadText, loadFile or
 * loadSignature; each opens the PdfCropView and then calls reloadPages, which decodes page 1 and
 * resets the page and rotation state. Toolbar buttons get listener objects built with this panel,
 * and those objects reach the private handlers through the package-level static call* methods.
 * Each handler changes currentPage, zoom or rotation and ends in refreshPage, which pushes zoom
 * and page to the view. Icon paths, font names, layout constraints and message keys all come from
 * stringTable, which the static initializer fills.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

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
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.com.galmelix.common.config.AppSettings;
import pl.com.galmelix.crypto.common.utils.ImageUtils;
import pl.com.galmelix.crypto.common.utils.ViewSettings;
import pl.com.galmelix.crypto.library.gui.output.PdfDocumentHandler;
import pl.com.galmelix.crypto.library.gui.output.ResultSink;
import pl.com.galmelix.crypto.library.gui.output.SignatureStateListener;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.PdfCropView;

public class PdfViewPanel extends BasePanel implements PdfDocumentHandler, SignatureStateListener {

    /**
     * Result sink held here and also handed to pdfDocument by setListener, so both hold the same
     * reference.
     */
    private ResultSink listener = null;
    private static final long serialVersionUID = 5955891649336239741L;
    /**
     * The one document view; built in the constructor before initComponents and later placed
     * inside pagesPanel by reloadPages.
     */
    private PdfCropView pdfDocument;
    /**
     * One-based page index; the navigation handlers clamp it to 1 and getPageCount on most paths
     * before passing it to decodePage.
     */
    private int currentPage;
    /**
     * Scale factor passed to setPageParameters: 1.0 at start, stepped by the zoom handlers and
     * replaced outright by the fit handlers.
     */
    private float zoom;
    /**
     * Degrees in steps of 90; the rotate handlers wrap it into 0..270 only in some flag states.
     */
    private int rotation;
    /**
     * Set true by reloadPages once page 1 decodes; refresh checks it, and clear does not reset it.
     */
    private boolean documentLoaded;

	/**
	 * @return the listener
	 */
	public ResultSink getListener() {
		return this.listener;
	}

	/**
	 * Stores the sink and forwards it to the view, so results from the view go to the same sink.
	 */
	public void setListener ( ResultSink listener ) {
		this.listener = listener;
		this.pdfDocument.setListener (listener);
	}

	/**
	 * @param settings the settings to set
	 */
	public void setSettings ( ViewSettings settings ) {
		this.pdfDocument.setCropSettings (settings);
	}

    /**
     * Tworzy panel podgladu dokumentu
     * @param disableSign parametr przekazywany do panelu bazowego
     */
    public PdfViewPanel (boolean disableSign)
    {
		    super (disableSign);
		    this.pdfDocument = new PdfCropView ();
		    this.currentPage = 1;
		    this.zoom = 1.0f;
		    this.rotation = 0;
		    this.documentLoaded = false;
        initComponents ();
    }

    /**
     * Picks one of two toolbar layouts from BasePanel.getState() and getActive(), then puts the
     * scroll pane holding pagesPanel into the centre constraint taken from stringTable.
     */
    private void initComponents () {
      // flaga sterujaca z klasy bazowej
      int flag = BasePanel.getState ();
      this.setLayout (new BorderLayout ());
      pagesPanel = new PagesPanel (this);
      this.scrollPane = new JScrollPane ();
      // Both scroll bars are always shown, so the viewport size does not jump when a zoomed page
      // starts or stops overflowing.
      this.scrollPane.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      this.scrollPane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      this.scrollPane.setViewportView (this.pagesPanel);
        // The first layout is used only when the state flag is nonzero and the panel is active.
        // The second is built when the flag is nonzero and the panel is inactive.
        if (flag != 0 && this.getActive ()) {
            this.pageToolBarPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
            this.pageToolBarPanel.setBorder (BorderFactory.createEtchedBorder ());
            this.pageToolBar = new JToolBar ();
            this.pageToolBar.setFloatable (false);
            this.pageToolBar.setRollover (true);
            this.lastPageButton = new JButton ();
            this.lastPageButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[26])));
            this.lastPageButton.addActionListener (new LastPageListener(this));
            this.pageToolBar.add (this.lastPageButton);
            this.firstPageButton = new JButton ();
            this.firstPageButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[0])));
            this.firstPageButton.addActionListener (new PageStartListener(this));
            this.pageToolBar.add (this.firstPageButton);
            this.backTenPagesToolButton = new JButton ();
            this.backTenPagesToolButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[16])));
            this.backTenPagesToolButton.addActionListener (new BackTenPagesListener(this));
            this.pageToolBar.add (this.backTenPagesToolButton);
            this.forwardPagesButton = new JButton ();
            this.forwardPagesButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[23])));
            this.forwardPagesButton.addActionListener (new ForwardTenPagesListener(this));
            this.pageToolBar.add (this.forwardPagesButton);
            this.nextPageToolButton = new JButton ();
            this.nextPageToolButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[21])));
            this.nextPageToolButton.addActionListener (new PreviousPageListener(this));
            this.pageToolBar.add (this.nextPageToolButton);
            this.fitWidthButton = new JButton ();
            this.fitWidthButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[22])));
            this.fitWidthButton.addActionListener (new FitWidthListener(this));
            this.pageToolBar.add (this.fitWidthButton);
            // Setting the maximum, minimum and preferred sizes to the same 32x24 keeps the
            // toolbar's box layout from stretching this field across the bar.
            this.pageNumberField = new JFormattedTextField ();
            this.pageNumberField.setEditable (false);
            // Style 0 is Font.PLAIN and 1 is Font.BOLD, so the separator label is bold 14 pt while
            // the number fields are plain 10 pt.
            this.pageNumberField.setFont (new Font (stringTable[11], 0, 10));
            this.pageNumberField.setMaximumSize (new Dimension (32, 24));
            this.pageNumberField.setMinimumSize (new Dimension (32, 24));
            this.pageNumberField.setPreferredSize (new Dimension (32, 24));
            this.pageToolBar.add (this.pageNumberField);
            this.pageSeparatorLabel = new JLabel ();
            this.pageSeparatorLabel.setFont (new Font (stringTable[2], 1, 14));
            this.pageSeparatorLabel.setText ("");
            this.pageToolBar.add (this.pageSeparatorLabel);
            this.pageCountField = new JTextField ();
            this.pageCountField.setEditable (false);
            this.pageCountField.setFont (new Font (stringTable[2], 0, 10));
            this.pageCountField.setMaximumSize (new Dimension (32, 24));
            this.pageCountField.setMinimumSize (new Dimension (32, 24));
            this.pageCountField.setPreferredSize (new Dimension (32, 24));
            this.pageToolBar.add (this.pageCountField);
            this.zoomInButton = new JButton ();
            this.zoomInButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[9])));
            this.zoomInButton.addActionListener (new ZoomInListener(this));
            this.pageToolBar.add (this.zoomInButton);
            this.zoomOutButton = new JButton ();
            this.zoomOutButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[7])));
            this.zoomOutButton.addActionListener (new ZoomOutListener(this));
            this.pageToolBar.add (this.zoomOutButton);
            this.signButton = new JButton ();
            // The button text comes from MessageManager under a key from stringTable, so it
            // follows the message bundle rather than a fixed string.
            this.signButton.setText (MessageManager.getMessage (stringTable[34]));
            this.signButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[15])));
            this.signButton.addActionListener (new OpenFileListener(this));
            this.pageToolBar.add (this.signButton);

            this.warningLabel = new JLabel ();
            this.warningLabel.setForeground (Color.RED);
            this.warningLabel.setText (stringTable[27] + MessageManager.getMessage (stringTable[24]));
            this.warningLabel.setVisible (false);
            // When AppSettings.isExpired() is true, the warning switches to a bold 12 pt font and
            // another message and is shown at once. Otherwise it stays hidden until openFile makes
            // it visible.
            if (AppSettings.isExpired()) {
                this.warningLabel.setFont (new Font (stringTable[2], 1, 12));
                this.warningLabel.setText (stringTable[25] + MessageManager.getMessage (stringTable[20]));
                this.warningLabel.setVisible (true);
            }

            this.pageToolBar.add (this.warningLabel);
            this.pageToolBarPanel.add (this.pageToolBar);
            add (this.pageToolBarPanel, stringTable[10]);
        } else {
          if (flag != 0) {
            this.toolBarPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
            this.toolBarPanel.setBorder (BorderFactory.createEtchedBorder ());
            this.toolBar = new JToolBar ();
            this.toolBar.setFloatable (false);
            this.toolBar.setRollover (true);
            this.fitHeightButton = new JButton ();
            this.fitHeightButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[1])));
            this.fitHeightButton.addActionListener (new RotateLeftToolListener(this));
            this.toolBar.add (this.fitHeightButton);
            this.fitWidthToolButton = new JButton ();
            this.fitWidthToolButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[29])));
            this.fitWidthToolButton.addActionListener (new BackTenPagesToolListener(this));
            this.toolBar.add (this.fitWidthToolButton);
            this.zoomOutToolButton = new JButton ();
            this.zoomOutToolButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[30])));
            this.zoomOutToolButton.addActionListener (new PreviousPageToolListener(this));
            this.toolBar.add (this.zoomOutToolButton);
            // Read-only and sized only by a preferred size, unlike the page fields in the first
            // layout.
            this.zoomField = new JTextField ();
            this.zoomField.setEditable (false);
            this.zoomField.setPreferredSize (new Dimension (52, 20));
            this.toolBar.add (this.zoomField);
            this.zoomInToolButton = new JButton ();
            this.zoomInToolButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[35])));
            this.zoomInToolButton.addActionListener (new NextPageToolListener(this));
            this.toolBar.add (this.zoomInToolButton);
            this.firstPageToolButton = new JButton ();
            this.firstPageToolButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[17])));
            this.firstPageToolButton.addActionListener (new GoToFirstPageListener(this));
            this.toolBar.add (this.firstPageToolButton);
            this.backTenPagesButton = new JButton ();
            this.backTenPagesButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[32])));
            this.backTenPagesButton.addActionListener (new PrintListener(this));
            this.toolBar.add (this.backTenPagesButton);
            this.previousPageButton = new JButton ();
            this.previousPageButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[31])));
            this.previousPageButton.addActionListener (new RotateRightListener(this));
            this.toolBar.add (this.previousPageButton);
            this.pageNumberFieldBar = new JTextField ();
            this.pageNumberFieldBar.setEditable (false);
            this.pageNumberFieldBar.setPreferredSize (new Dimension (44, 20));
            this.toolBar.add (this.pageNumberFieldBar);
            this.pageCountLabel = new JLabel ();
            this.pageCountLabel.setFont (new Font (stringTable[2], 0, 18));
            this.pageCountLabel.setText ("");
            this.toolBar.add (this.pageCountLabel);
            this.pageCountFieldBar = new JTextField ();
            this.pageCountFieldBar.setEditable (false);
            this.pageCountFieldBar.setPreferredSize (new Dimension (44, 20));
            this.toolBar.add (this.pageCountFieldBar);
            this.nextPageButton = new JButton ();
            this.nextPageButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[8])));
            this.nextPageButton.addActionListener (new NextPageListener(this));
            this.toolBar.add (this.nextPageButton);
            this.forwardTenPagesButton = new JButton ();
            this.forwardTenPagesButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[13])));
            this.forwardTenPagesButton.addActionListener (new ForwardTenPagesToolListener(this));
            this.toolBar.add (this.forwardTenPagesButton);
            this.rotateRightButton = new JButton ();
            this.rotateRightButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[5])));
            this.rotateRightButton.addActionListener (new RotateLeftSecondListener(this));
            this.toolBar.add (this.rotateRightButton);
            this.rotateLeftButton = new JButton ();
            this.rotateLeftButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[36])));
            this.rotateLeftButton.addActionListener (new RotateLeftListener(this));
            this.toolBar.add (this.rotateLeftButton);
            this.openFileButton = new JButton ();
            this.openFileButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[28])));
            this.openFileButton.addActionListener (new ResizeListener(this));
            this.toolBar.add (this.openFileButton);

            this.signButton = new JButton ();
            this.signButton.setText (MessageManager.getMessage (stringTable[6]));
            this.signButton.setIcon (new ImageIcon (getClass ().getResource (stringTable[37])));
            this.signButton.addActionListener (new FitHeightListener(this));
            this.toolBar.add (this.signButton);

            this.toolBarPanel.add (this.toolBar);
          }
          // Adds toolBarPanel under the constraint from stringTable[18]; this runs whenever the
          // first layout was not chosen.
          this.add (this.toolBarPanel, stringTable[18]);
        }
      // A 1x1 grid makes the single document view that reloadPages adds fill the whole pages
      // panel.
      this.pagesPanel.setLayout (new GridLayout (1, 1));
      add (this.scrollPane, stringTable[19]);
    }

    /**
     * The on* methods only forward to the matching handler; they form the second entry path used
     * by the static callOn* accessors.
     */
    private void onGoToLastPage (ActionEvent event) {
        goToLastPage (event);
    }

    private void onGoToNextPage (ActionEvent event) {
        goToNextPage (event);
    }

    private void onGoToPreviousPage (ActionEvent evt) {
        goToPreviousPage (evt);
    }

    private void onGoToFirstPage (ActionEvent evt) {
        goToFirstPage (evt);
    }

    private void onIncreaseZoom (ActionEvent evt) {
        increaseZoom (evt);
    }

    private void onDecreaseZoom (ActionEvent evt) {
        decreaseZoom (evt);
    }

    private void onFitToWidth (ActionEvent evt) {
        fitToWidth (evt);
    }

    private void onFitToHeight (ActionEvent evt) {
        fitToHeight (evt);
    }

    /**
     * Rounds zoom to tenths, converts to percent and subtracts 25. For example 1.0 gives 100 - 25
     * = 75, so 0.75. Then 0.75 gives round(7.5) = 8, so 80 - 25 = 55, or 0.55; the steps are
     * therefore not exactly 0.25. The 0.1 floor applies only when getOffset() returns 0.
     */
    private void decreaseZoom (ActionEvent event) {
      int flag = BasePanel.getOffset ();
          this.zoom = ((Math.round (this.zoom * 10.0f) * 10.0f) - 25.0f) / 100.0f;
      if (flag == 0) {
          if (this.zoom < 0.1) {
              this.zoom = 0.1f;
          }
      }
      this.refreshPage ();
    }

    private void increaseZoom (ActionEvent evt) {
      int flag = BasePanel.getState ();
          // Same rounding as decreaseZoom, but adds 25 percent. 1.0 becomes 1.25, and 1.25 becomes
          // round(12.5) = 13, so 130 + 25 = 155, or 1.55. The 10.0 ceiling applies only when
          // getState() is nonzero.
          this.zoom = ((Math.round (this.zoom * 10.0f) * 10.0f) + 25.0f) / 100.0f;
      if (flag != 0) {
          if (this.zoom > 10.0f) {
              this.zoom = 10.0f;
          }
      }
      this.refreshPage ();
    }

    private void rotateLeft (ActionEvent evt) {
      // Example: 0 - 90 = -90, which wraps to 270 when getOffset() is 0. Without that wrap the
      // value keeps going negative.
      this.rotation -= 90;
      int flag = BasePanel.getOffset ();
      if (flag == 0) {
          if (this.rotation < 0) {
              this.rotation += 360;
          }
      }
      this.refreshPage ();
    }

    private void rotateRight (ActionEvent evt) {
      int flag = BasePanel.getState ();
      // Example: 270 + 90 = 360, which resets to 0 only when getState() is nonzero. Otherwise it
      // keeps growing past 360.
      this.rotation += 90;
      if (flag != 0) {
          if (this.rotation == 360) {
              this.rotation = 0;
          }
      }
      this.refreshPage ();
    }

    /**
     * When getOffset() is 0 and the page is not already the last one, it moves 10 ahead and
     * clamps. For example, page 5 of 12 goes to 15 and is clamped to 12 before decoding. In the
     * other flag state the page is left alone, but refreshPage still runs.
     */
    private void goForwardTenPages (ActionEvent evt) {
        int flag = BasePanel.getOffset ();
        if (flag == 0) {
            if (this.currentPage < this.pdfDocument.getPageCount ()) {
                this.currentPage += 10;
                if (this.currentPage > this.pdfDocument.getPageCount ()) {
                    this.currentPage = this.pdfDocument.getPageCount ();
                }
                try {
                    this.pdfDocument.decodePage (this.currentPage);
                } catch (Exception e) {
                    e.printStackTrace ();
                }
            }
        }
      this.refreshPage ();
    }

    /**
     * Under getOffset() 0 it returns early on page 1; otherwise it subtracts 10, for example 7
     * becomes -3. The clamp to 1 and the decode run in both flag states, so page 7 lands on 1.
     */
    private void goBackTenPages (ActionEvent evt) {
      int flag = BasePanel.getOffset ();
      if (flag == 0) {
          if (this.currentPage <= 1) {
              return;
          }
          this.currentPage -= 10;
      }
      if (this.currentPage < 1) {
          this.currentPage = 1;
      }
      // Decode failures are only printed. currentPage keeps the new value and refreshPage still
      // runs, so the view and the counter can disagree after an error.
      try {
          this.pdfDocument.decodePage (this.currentPage);
      } catch (Exception e) {
          e.printStackTrace ();
      }
      this.refreshPage ();
    }

    private void goToFirstPage (ActionEvent evt) {
        this.currentPage = 1;
        try {
            this.pdfDocument.decodePage (this.currentPage);
        } catch (Exception e) {
            e.printStackTrace ();
        }
      this.refreshPage ();
    }

    private void goToLastPage (ActionEvent evt) {
        // Takes the count from the view; this page is the upper bound that goForwardTenPages and
        // goToNextPage check against.
        this.currentPage = this.pdfDocument.getPageCount ();
        try {
            this.pdfDocument.decodePage (this.currentPage);
        } catch (Exception e) {
            e.printStackTrace ();
        }
      this.refreshPage ();
    }

    private void goToPreviousPage (ActionEvent evt) {
      // When getState() is nonzero, it stops on page 1 and otherwise steps back one. In the other
      // state it re-decodes the current page without moving.
      int flag = BasePanel.getState ();
      if (flag != 0) {
          if (this.currentPage <= 1) {
              return;
          }
          this.currentPage--;
      }
      try {
          this.pdfDocument.decodePage (this.currentPage);
      } catch (Exception e) {
          e.printStackTrace ();
      }
      this.refreshPage ();

    }

    private void goToNextPage (ActionEvent evt) {
      int flag = BasePanel.getState ();
      // Mirror of goToPreviousPage: stops at getPageCount, otherwise steps forward one. When
      // getState() is 0, it only re-decodes the current page.
      if (flag != 0) {
          if (this.currentPage >= this.pdfDocument.getPageCount ()) {
              return;
          }
          this.currentPage++;
      }
      try {
          this.pdfDocument.decodePage (this.currentPage);
      } catch (Exception e) {
          e.printStackTrace ();
      }
      this.refreshPage ();
    }


    /**
     * Zoom is the viewport width minus a 40 px margin, divided by the crop box width of the
     * current page. For a 840 px viewport and a 400 unit page: (840 - 40) / 400 = 2.0. The
     * division is in float, so a zero width gives infinity rather than an exception.
     */
    private void fitToWidth (ActionEvent evt) {
        final Dimension viewportSize = this.scrollPane.getViewport ().getSize ();
        final int pageWidth = this.pdfDocument.getPdfPageData ().getCropBoxWidth (this.currentPage);
        this.zoom = (int)viewportSize.getWidth () - 40;
        this.zoom = this.zoom / pageWidth;
        this.refreshPage ();
    }

    /**
     * Same as fitToWidth, with height and a 20 px margin: a 620 px viewport and a 300 unit page
     * give (620 - 20) / 300 = 2.0.
     */
    private void fitToHeight (ActionEvent evt) {
        final Dimension viewportSize = this.scrollPane.getViewport ().getSize ();
        final int pageHeight = this.pdfDocument.getPdfPageData ().getCropBoxHeight (this.currentPage);
        this.zoom = (int)viewportSize.getHeight () - 20;
        this.zoom = this.zoom / pageHeight;
        this.refreshPage ();
    }

    /**
     * Wybor pliku obrazu
     *
     * @param event
     */
    private void openFile (ActionEvent event) {
    	// getOffset() decides whether cancelling the chooser stops early (flag 0) and whether an
    	// IOException shows the warning (nonzero flag).
    	int flag = BasePanel.getOffset ();
    	File selectedFile = null;
    	JFileChooser fileChooser = new JFileChooser ();
        // The filter takes a description and four extensions, all from stringTable, so only those
        // image types are listed.
        fileChooser.setFileFilter (new FileNameExtensionFilter (stringTable[14], stringTable[33], stringTable[4], stringTable[12], stringTable[3]));
        if (fileChooser.showOpenDialog (this) == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile ();
        }
        // With flag 0, a cancelled dialog leaves selectedFile null; the method shows the warning
        // and returns before ImageIO.read.
        if (flag == 0 && selectedFile == null) {
            this.warningLabel.setVisible (true);
            return;
        }
        try {
        	// ImageIO.read returns null when no installed reader accepts the file, and that null
        	// is passed on to setPreview as it is.
        	final BufferedImage in = ImageIO.read (selectedFile);
            // przekazanie obrazka do dokumentu
            this.pdfDocument.setPreview (in, selectedFile.getPath ());
            // The warning label is shown after a successful load as well, not only on failure.
            this.warningLabel.setVisible (true);
        }
        catch (IOException ex) {
            ex.printStackTrace ();
            if (flag != 0) {
                this.warningLabel.setVisible (true);
            }
        }
    }

    /**
     * Only toggles the button; setKeyInfo, lockView and enableSigning change the same button.
     */
    public void setSignEnabled (boolean enable) {
      this.signButton.setEnabled (enable);
    }


    /**
     * The page number goes to the toolbar fields. With getState() nonzero, pageNumberField is set
     * if it exists and the null check then looks at pageNumberFieldBar. With the flag at 0, the
     * check looks at pageNumberField while the text still goes to pageNumberFieldBar.
     */
    private void refreshPage () {
      int flag = BasePanel.getState ();
      JTextField pageField = this.pageNumberField;
      if (flag != 0) {
          if (this.pageNumberField != null) {
              this.pageNumberField.setText (this.currentPage + "");
          }
          pageField = this.pageNumberFieldBar;
      }
      if (pageField != null) {
          this.pageNumberFieldBar.setText (this.currentPage + "");
      }

      // Pushes only zoom and page to the view; rotation is not passed here. Clearing the
      // selection, invalidating and calling updateUI makes the view redraw at the new scale.
      this.pdfDocument.setPageParameters (this.zoom, this.currentPage);
      this.pdfDocument.clearSelection ();
      this.pdfDocument.invalidate ();
      this.pdfDocument.updateUI ();
    }


    @Override
		public void loadText (String text) throws Exception {
        this.pdfDocument.openPdfFile (text);
			  this.reloadPages ();
		}



		@Override
		public void loadSignature (byte[] signatureBytes, String signatureName) throws Exception {
        // Opens the document from the byte array; signatureName is not passed to the view.
        this.pdfDocument.openPdfArray (signatureBytes);
			  this.reloadPages ();
		}

    @Override
    public void loadFile (File file) throws Exception {
        this.pdfDocument.openPdfFile (file.getPath ());
        this.reloadPages ();
    }


    /**
     * Ponowne wczytanie dokumentu od pierwszej strony
     */
    public void reloadPages () {
      // czyszczenie komponentow
      this.pagesPanel.removeAll ();
      // ustawienie odstepu stron
      this.pdfDocument.setInset (10, 10);
      this.pdfDocument.resetCurrentPrintPage();
      int flag = BasePanel.getOffset ();
      // Insets, the print page reset and alignment are set before the first decode, so page 1 is
      // laid out with them.
      this.pdfDocument.alignPages (2);
      try {
          this.pdfDocument.decodePage (1);

          this.currentPage = 1;

          this.rotation = 0;
          this.documentLoaded = true;

          // dodanie dokumentu do panela
          this.pagesPanel.add (this.pdfDocument);

          // przerysowanie panela
          this.pagesPanel.repaint ();

          // Same field-selection pattern as refreshPage, but keyed on getOffset() == 0 instead of
          // getState() != 0.
          JTextField countField = this.pageCountField;
          if (flag == 0) {
              if (this.pageCountField != null) {
                  this.pageCountField.setText (this.pdfDocument.getPageCount () + "");
              }
              countField = this.pageCountFieldBar;
          }
          if (countField != null) {
              this.pageCountFieldBar.setText (this.pdfDocument.getPageCount () + "");
          }

          // dopasowanie dopiero po ustaleniu rozmiaru widoku
          final Dimension viewportSize = this.scrollPane.getViewport ().getSize ();
          // If the viewport has no size yet, fitting must wait for layout, so a ResizeHelper is
          // attached to the scroll pane. With a nonzero flag, zero width alone is enough. With
          // flag 0, both width and height must be zero.
          if (viewportSize.getWidth () <= 0 && (flag != 0 || viewportSize.getHeight () <= 0)) {
              this.scrollPane.addComponentListener (new ResizeHelper (this, null));
          }
      } catch (Exception e) {
          e.printStackTrace ();
      }

    }

    @Override
    public void clear () {
        // With getOffset() 0, it closes only an open document. In the other flag state,
        // closePdfFile is called even if nothing is open.
        int flag = BasePanel.getOffset ();
        if (flag == 0) {
            if (!this.pdfDocument.isOpen ()) {
                return;
            }
        }
        this.pdfDocument.closePdfFile ();
    }

    @Override
    public void refresh() {
        // With getState() nonzero, it skips documents never loaded. Otherwise it always refits to
        // width, and the null event is fine because fitToWidth ignores it.
        int flag = BasePanel.getState ();
        if (flag != 0) {
            if (!this.documentLoaded) {
                return;
            }
        }
        this.fitToWidth (null);
    }


    /**
     * Ustawienie certyfikatu
     * @param cert certyfikat
     * @param signEnabled zezwolenie na podpis
     */
    @Override
    public void setKeyInfo(KeyCertInfo cert, boolean signEnabled) {
            // Only when getState() is nonzero: a non-null certificate shows its formatted info and
            // enables signing if signEnabled is true, but never disables it here; a null
            // certificate disables signing. Both the null case and the zero-flag case clear the
            // view text with updateText(null).
            int flag = BasePanel.getState ();
            if (flag != 0) {
                if (cert != null) {
                    if (signEnabled) {
                        this.signButton.setEnabled (true);
                    }
                    this.pdfDocument.updateText (ImageUtils.formatCertInfo (cert));
                    return;
                }
                this.signButton.setEnabled (false);
            }
	  	this.pdfDocument.updateText (null);
        }

    /**
     * Zablokowanie przycisku podpisu
     */
    @Override
    public void lockView() {
            // Disables signing and locks the view together. enableSigning re-enables only the
            // button and does not unlock the view.
            this.signButton.setEnabled(false);
            this.pdfDocument.setLocked(true);
        }
    /**
     * Odblokowanie przycisku
     */
    @Override
    public void enableSigning() {
            this.signButton.setEnabled(true);
	}

    // dostep dla klas nasluchujacych
    static void callOnFitToHeight (PdfViewPanel panel, ActionEvent event) {
        panel.onFitToHeight (event);
    }

    static void callOnFitToWidth (PdfViewPanel panel, ActionEvent event) {
        panel.onFitToWidth (event);
    }

    static void callOnDecreaseZoom (PdfViewPanel panel, ActionEvent event) {
        panel.onDecreaseZoom (event);
    }

    static void callOnIncreaseZoom (PdfViewPanel panel, ActionEvent event) {
        panel.onIncreaseZoom (event);
    }

    static void callOnGoToFirstPage (PdfViewPanel panel, ActionEvent event) {
        panel.onGoToFirstPage (event);
    }

    static void callOnGoToPreviousPage (PdfViewPanel panel, ActionEvent event) {
        panel.onGoToPreviousPage (event);
    }

    static void callOnGoToNextPage (PdfViewPanel panel, ActionEvent event) {
        panel.onGoToNextPage (event);
    }

    static void callOnGoToLastPage (PdfViewPanel panel, ActionEvent event) {
        panel.onGoToLastPage (event);
    }

    static void callOpenFile (PdfViewPanel panel, ActionEvent event) {
        panel.openFile (event);
    }

    static void callFitToHeight (PdfViewPanel panel, ActionEvent event) {
        panel.fitToHeight (event);
    }

    static void callFitToWidth (PdfViewPanel panel, ActionEvent event) {
        panel.fitToWidth (event);
    }

    static void callDecreaseZoom (PdfViewPanel panel, ActionEvent event) {
        panel.decreaseZoom (event);
    }

    static void callIncreaseZoom (PdfViewPanel panel, ActionEvent event) {
        panel.increaseZoom (event);
    }

    static void callGoToFirstPage (PdfViewPanel panel, ActionEvent event) {
        panel.goToFirstPage (event);
    }

    static void callGoBackTenPages (PdfViewPanel panel, ActionEvent event) {
        panel.goBackTenPages (event);
    }

    static void callGoToPreviousPage (PdfViewPanel panel, ActionEvent event) {
        panel.goToPreviousPage (event);
    }

    static void callGoToNextPage (PdfViewPanel panel, ActionEvent event) {
        panel.goToNextPage (event);
    }

    static void callGoForwardTenPages (PdfViewPanel panel, ActionEvent event) {
        panel.goForwardTenPages (event);
    }

    static void callGoToLastPage (PdfViewPanel panel, ActionEvent event) {
        panel.goToLastPage (event);
    }

    static void callRotateRight (PdfViewPanel panel, ActionEvent event) {
        panel.rotateRight (event);
    }

    static void callRotateLeft (PdfViewPanel panel, ActionEvent event) {
        panel.rotateLeft (event);
    }

    /**
     * Gives package classes, such as ResizeHelper, access to the scroll pane whose viewport size
     * the fit handlers measure.
     */
    static JScrollPane getScrollPane (PdfViewPanel panel) {
        return panel.scrollPane;
    }


		private JButton previousPageButton;
    private JButton fitWidthButton;
    private JButton rotateRightButton;
    private JButton zoomOutButton;
    private JButton backTenPagesButton;
    private JButton forwardTenPagesButton;
    private JButton nextPageButton;
    private JButton zoomInButton;
    private JLabel pageCountLabel;
    private JLabel pageSeparatorLabel;
    private JToolBar toolBar;
    private JToolBar pageToolBar;
    private JPanel toolBarPanel;
    private JTextField pageCountFieldBar;
		private JTextField pageCountField;
		private JTextField pageNumberFieldBar;
		private JFormattedTextField pageNumberField;
		private JTextField zoomField;
		private JButton openFileButton;
		private JButton rotateLeftButton;
    private JButton fitHeightButton;
    private JButton lastPageButton;
    private JButton fitWidthToolButton;
    private JButton firstPageButton;
    private JScrollPane scrollPane;
    private JPanel pageToolBarPanel;

    private JButton firstPageToolButton;
    private JButton nextPageToolButton;
    private JPanel pagesPanel;
    private JButton zoomInToolButton;
    private JButton forwardPagesButton;
    private JButton zoomOutToolButton;
    private JButton backTenPagesToolButton;
    private JButton signButton;
    private JLabel warningLabel;

    /**
     * Static, so one value is shared by every panel instance; the static initializer sets it
     * first.
     */
    private static String sharedValue;

    public static void setSharedValue(String value) {
        sharedValue = value;
    }

    public static String getSharedValue() {
        return sharedValue;
    }

    // odszyfrowanie tablicy napisow
    static {
        // Holds 38 entries filled in order; index counts the strings stored so far.
        String[] table = new String[38];
        int index = 0;
        String data = "";
        int dataLength = ""
                .length();
        setSharedValue("");
        // The char is used as a number: the length of the first segment. Each later length is read
        // from the data character that follows a segment.
        char partLength = 'C';
        int offset = -1;
        decoding:
        while (true) {
            // The first pass uses key 68 and mode -1, which sends finished strings to the default
            // branch below.
            int key = 68;
            offset++;
            String part = data.substring(offset, offset + partLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int seed = key;
                boolean checkEnd = charCount > 1;
                while (true) {
                    if (checkEnd) {
                        if (charCount <= position) {
                            String value = new String(chars).intern();
                            // Mode -1 stores the string and continues with the next segment, or
                            // moves to the second data string with key 59 and mode 0. Mode 0
                            // stores the string and, at the end of the data, publishes the table
                            // and leaves the loop.
                            switch (currentMode) {
                                case 0:
                                    table[index++] = value;
                                    if ((offset += partLength) < dataLength) {
                                        partLength = data.charAt(offset);
                                        break;
                                    }
                                    // stringTable is assigned only here, once every string is
                                    // stored, which satisfies the single assignment its final
                                    // modifier requires.
                                    stringTable = table;
                                    break decoding;
                                default:
                                    table[index++] = value;
                                    if ((offset += partLength) < dataLength) {
                                        partLength = data.charAt(offset);
                                        continue decoding;
                                    }
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    partLength = 'G';
                                    offset = -1;
                                    break;
                            }
                            key = 59;
                            offset++;
                            part = data.substring(offset, offset + partLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int target = position;
                    int mix = seed;
                    while (true) {
                        int salt;
                        // The salt cycles through seven values by position, so character p is
                        // XORed with key ^ salt[p % 7].
                        switch (position % 7) {
                            case 0:
                                salt = 92;
                                break;
                            case 1:
                                salt = 47;
                                break;
                            case 2:
                                salt = 4;
                                break;
                            case 3:
                                salt = 100;
                                break;
                            case 4:
                                salt = 66;
                                break;
                            case 5:
                                salt = 14;
                                break;
                            default:
                                salt = 73;
                                break;
                        }
                        chars[target] = (char) (chars[target] ^ (mix ^ salt));
                        position++;
                        // The key is nonzero in both passes, so each character returns control to
                        // the end check before the next one is processed.
                        if (seed != 0) {
                            checkEnd = true;
                            break;
                        }
                        mix = seed;
                        target = seed;
                    }
                }
            }
        }
    }
    /**
     * tablica stringow
     */
    private static final String[] stringTable;
}

/*
 * Shows a PDF document in a Swing panel through one shared PdfCropView placed inside a scroll
 * pane. The constructor builds one of two toolbars, chosen by isEditingEnabled(). Each navigation,
 * zoom or rotate action changes the shared pageNumber, zoom or rotation state and, for page moves,
 * decodes the new page. Most actions then call updateView, which pushes zoom and page into the
 * view and refreshes whichever page field exists. Documents arrive through setValue, setBytes or
 * loadFile; each opens the PDF in pdfView and then calls showDocument, which starts again at page
 * one. Key and certificate info turns the sign button on or off and sets the text drawn by the
 * view.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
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

/**
 * Package classes reach the private actions through the static call* methods further down, since
 * those actions are not visible outside this class.
 */
public class PdfViewPanel extends ValueEditorPanel implements PdfDocumentHandler, SignatureStateListener {

    private static final long serialVersionUID = 5955891649336239741L;

    /**
     * Result sink shared with pdfView. setListener keeps both references pointing at the same
     * object.
     */
    private ResultSink listener = null;
    
    public ResultSink getListener()
    {
        return listener;
    }
    
    /**
     * Stores the sink and also forwards it to pdfView. pdfView is created by a field initializer,
     * so this works on any constructed panel.
     */
    public void setListener(ResultSink listener)
    {
        this.listener = listener;
        
        pdfView.setListener(listener);
    }
    
    /**
     * Nothing is kept here; the settings go straight to pdfView as its crop settings.
     */
    public void setViewSettings(ViewSettings vw)
    {
        pdfView.setCropSettings(vw);
    }
    
    /**
     * The single view reused for every document. showDocument adds it to pageView again after
     * clearing pageView.
     */
    private PdfCropView pdfView = new PdfCropView();
    
    /**
     * One-based page index. The navigation methods keep it between 1 and pdfView.getPageCount().
     */
    private int pageNumber = 1;
    /**
     * Scale factor where 1.0 is 100%. zoomIn and zoomOut keep it within 0.1 to 10.0. fitWidth and
     * fitHeight set it straight from a viewport-to-page ratio, outside those bounds.
     */
    private float zoom = 1.0f;
    /**
     * Degrees, kept by the rotate methods as one of 0, 90, 180 or 270; showDocument resets it to
     * 0.
     */
    private int rotation = 0;
    /**
     * Becomes true only after showDocument has decoded the first page, and commit checks it before
     * fitting the width.
     */
    private boolean documentOpen = false;


    /**
     * Creates new form PdfViewPanel
     */
    public PdfViewPanel(boolean isSecondary) {
        super(isSecondary);
        initComponents();
    }
    

    /**
     * Lays out a BorderLayout with a toolbar panel and the scroll pane, using constraint strings
     * taken from lookupStrings. Only one toolbar branch runs, so the widgets of the other branch
     * stay null; that is why updateView and showDocument null-check the page fields.
     */
    private void initComponents() {        
        setLayout(new java.awt.BorderLayout());

        // pageView is the viewport component of the scroll pane and later holds pdfView as its
        // only child.
        this.pageView = new PageView(this);
        this.scrollPane = new javax.swing.JScrollPane();
        
        // With both bars always shown, the viewport size does not depend on the page size, so the
        // width and height read by fitWidth and fitHeight stay steady.
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        scrollPane.setViewportView(pageView);


        // Editing branch: builds the main toolbar, the page and total fields, and the status
        // label.
        if (isEditingEnabled())
        {

            toolbarPanel = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
            toolbarPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
            mainToolBar = new javax.swing.JToolBar();
            

            mainToolBar.setFloatable(false);
            mainToolBar.setRollover(true);

            this.lastPageButton = new javax.swing.JButton();

            // Each icon is loaded as a class resource whose name comes from lookupStrings.
            this.lastPageButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[11]))); // NOI18N
            lastPageButton.addActionListener(new LastPageListener(this));
            mainToolBar.add(lastPageButton);

            rotateRightSecondButton = new javax.swing.JButton();
            rotateRightSecondButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[34]))); // NOI18N
            rotateRightSecondButton.addActionListener(new RotateRightListener(this));
            mainToolBar.add(rotateRightSecondButton);

            zoomOutSecondButton = new javax.swing.JButton();
            zoomOutSecondButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[17]))); // NOI18N
            zoomOutSecondButton.addActionListener(new ZoomOutListener(this));
            mainToolBar.add(zoomOutSecondButton);

            fitWidthSecondButton = new javax.swing.JButton();
            fitWidthSecondButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[20]))); // NOI18N
            fitWidthSecondButton.addActionListener(new FirstPageListener(this));
            mainToolBar.add(fitWidthSecondButton);


            fitHeightSecondButton = new javax.swing.JButton();
            fitHeightSecondButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[12]))); // NOI18N
            fitHeightSecondButton.addActionListener(new FitHeightListener(this));
            mainToolBar.add(fitHeightSecondButton);

            firstPageButton = new javax.swing.JButton();

            firstPageButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[31]))); // NOI18N
            firstPageButton.addActionListener(new GoFirstPageListener(this));
            mainToolBar.add(firstPageButton);


            // Read-only display of the current page, rewritten by updateView after each move.
            pageNumberField = new javax.swing.JFormattedTextField();
            pageNumberField.setEditable(false);
            pageNumberField.setFont(new java.awt.Font(lookupStrings[6], 0, 10)); // NOI18N
            pageNumberField.setMaximumSize(new java.awt.Dimension(32, 24));
            pageNumberField.setMinimumSize(new java.awt.Dimension(32, 24));
            pageNumberField.setPreferredSize(new java.awt.Dimension(32, 24));
            mainToolBar.add(pageNumberField);

            pageTotalLabel = new javax.swing.JLabel();

            pageTotalLabel.setFont(new java.awt.Font(lookupStrings[26], 1, 14)); // NOI18N
            pageTotalLabel.setText("");
            mainToolBar.add(pageTotalLabel);


            // Read-only total page count, filled by showDocument once a document is decoded.
            totalPagesField = new javax.swing.JTextField();
            totalPagesField.setEditable(false);
            totalPagesField.setFont(new java.awt.Font(lookupStrings[26], 0, 10)); // NOI18N
            totalPagesField.setMaximumSize(new java.awt.Dimension(32, 24));
            totalPagesField.setMinimumSize(new java.awt.Dimension(32, 24));
            totalPagesField.setPreferredSize(new java.awt.Dimension(32, 24));
            mainToolBar.add(totalPagesField);
            
            skipForwardButton = new javax.swing.JButton();

            skipForwardButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[9]))); // NOI18N
            skipForwardButton.addActionListener(new SkipForwardListener(this));
            mainToolBar.add(skipForwardButton);
            
            zoomOutButton = new javax.swing.JButton();
            zoomOutButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[18]))); // NOI18N
            zoomOutButton.addActionListener(new ZoomOutButtonListener(this));
            mainToolBar.add(zoomOutButton);
            

            // Both branches assign signButton, so setSigningEnabled, setKeyInfo, lockView and
            // enableSigning can use it without a null check. The branches differ only in message
            // key, icon and listener.
            signButton = new javax.swing.JButton();
            
            signButton.setText(MessageManager.getMessage(lookupStrings[8]));
            signButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[23])));
            signButton.addActionListener(new SignListener(this));
            mainToolBar.add(signButton);
            
            // Red label that is hidden at first. This branch is the only place it is created;
            // openFile makes it visible.
            signedStatusLabel = new JLabel();
            signedStatusLabel.setForeground(Color.RED);
            String prefix = lookupStrings[37];
            String message = MessageManager.getMessage(lookupStrings[21]);
            
            signedStatusLabel.setText(prefix + message);
            signedStatusLabel.setVisible(false);
            
            // When the settings report expiry, the label switches to a bold 12-point font with a
            // different prefix and message, and is shown at once.
            if( AppSettings.isExpired() ){
            	signedStatusLabel.setFont(new java.awt.Font(lookupStrings[26], 1, 12));
            	prefix = lookupStrings[36];
            	message = MessageManager.getMessage(lookupStrings[25]);
            	signedStatusLabel.setText(prefix + message);            	
            	signedStatusLabel.setVisible(true);
            }
           
            mainToolBar.add(signedStatusLabel);
            
            toolbarPanel.add(mainToolBar);
            

            // The toolbar panel goes into the BorderLayout region named by this lookup entry.
            add(toolbarPanel, lookupStrings[14]);
        }
        else
        {

            // Secondary branch: it has its own page and total fields, has no status label, and
            // leaves pageNumberField and totalPagesField null.
            secondaryPanel = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
            secondaryPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
            secondaryToolBar = new javax.swing.JToolBar();


            secondaryToolBar.setFloatable(false);
            secondaryToolBar.setRollover(true);

            this.fitHeightButton = new javax.swing.JButton();

            this.fitHeightButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[29]))); // NOI18N
            fitHeightButton.addActionListener(new FitHeightSecondListener(this));
            secondaryToolBar.add(fitHeightButton);

            fitWidthButton = new javax.swing.JButton();
            fitWidthButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[27]))); // NOI18N
            fitWidthButton.addActionListener(new FitWidthListener(this));
            secondaryToolBar.add(fitWidthButton);

            zoomInButton = new javax.swing.JButton();
            zoomInButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[4]))); // NOI18N
            zoomInButton.addActionListener(new ZoomInListener(this));
            secondaryToolBar.add(zoomInButton);

            // Read-only zoom field, sized 52 by 20.
            zoomField = new javax.swing.JTextField();
            zoomField.setEditable(false);
            zoomField.setPreferredSize(new java.awt.Dimension(52, 20));
            secondaryToolBar.add(zoomField);

            skipForwardSecondButton = new javax.swing.JButton();

            skipForwardSecondButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[7]))); // NOI18N
            skipForwardSecondButton.addActionListener(new SkipForwardSecondListener(this));
            secondaryToolBar.add(skipForwardSecondButton);


            lastPageSecondButton = new javax.swing.JButton();

            lastPageSecondButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[5]))); // NOI18N
            lastPageSecondButton.addActionListener(new SkipBackListener(this));
            secondaryToolBar.add(lastPageSecondButton);


            skipBackButton = new javax.swing.JButton();

            skipBackButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[15]))); // NOI18N
            skipBackButton.addActionListener(new SkipBackSecondListener(this));
            secondaryToolBar.add(skipBackButton);


            previousPageButton = new javax.swing.JButton();

            previousPageButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[28]))); // NOI18N
            previousPageButton.addActionListener(new PreviousPageListener(this));
            secondaryToolBar.add(previousPageButton);

            // Secondary counterpart of pageNumberField; updateView writes the page number here
            // when it exists.
            secondaryPageField = new javax.swing.JTextField();
            secondaryPageField.setEditable(false);
            secondaryPageField.setPreferredSize(new java.awt.Dimension(44, 20));
            secondaryToolBar.add(secondaryPageField);

            pageInfoLabel = new javax.swing.JLabel();

            pageInfoLabel.setFont(new java.awt.Font(lookupStrings[26], 0, 18)); // NOI18N
            pageInfoLabel.setText("");
            secondaryToolBar.add(pageInfoLabel);

            // Secondary counterpart of totalPagesField; showDocument fills it when it exists.
            secondaryTotalField = new javax.swing.JTextField();
            secondaryTotalField.setEditable(false);
            secondaryTotalField.setPreferredSize(new java.awt.Dimension(44, 20));

            secondaryToolBar.add(secondaryTotalField);


            zoomInSecondButton = new javax.swing.JButton();

            zoomInSecondButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[10]))); // NOI18N
            zoomInSecondButton.addActionListener(new ZoomInSecondListener(this));
            secondaryToolBar.add(zoomInSecondButton);

       
            nextPageButton = new javax.swing.JButton();

            nextPageButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[0]))); // NOI18N
            nextPageButton.addActionListener(new NextPageListener(this));
            secondaryToolBar.add(nextPageButton);



            rotateRightButton = new javax.swing.JButton();

            rotateRightButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[22]))); // NOI18N
            rotateRightButton.addActionListener(new RotateRightSecondListener(this));
            secondaryToolBar.add(rotateRightButton);
            

            openFileButton = new javax.swing.JButton();

            openFileButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[35]))); 
            openFileButton.addActionListener(new RotateLeftListener(this));
            secondaryToolBar.add(openFileButton);
            

            rotateLeftButton = new javax.swing.JButton();

            rotateLeftButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[30]))); 
            rotateLeftButton.addActionListener(new OpenFileListener(this));
            secondaryToolBar.add(rotateLeftButton);
            


            // Sign button for the secondary toolbar, with its own message key, icon and listener.
            signButton = new javax.swing.JButton();
            
            signButton.setText(MessageManager.getMessage(lookupStrings[3]));
            
            signButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(lookupStrings[1]))); // NOI18N
            signButton.addActionListener(new SignSecondListener(this));
            secondaryToolBar.add(signButton);
            
            // The toolbar sits in a left-aligned FlowLayout panel, which keeps it at its preferred
            // width.
            secondaryPanel.add(secondaryToolBar);

            add(secondaryPanel, lookupStrings[32]);
        }

        // A one-by-one grid makes the single child, pdfView, fill pageView.
        pageView.setLayout(new java.awt.GridLayout(1, 1));

        // The scroll pane takes the BorderLayout region named by this entry, after the toolbar
        // panel.
        add(scrollPane, lookupStrings[24]);

        
    } 

    /**
     * This wrapper and the seven after it only pass the event on to the matching action, for the
     * static bridges below.
     */
    private void goToLastPageHandler(java.awt.event.ActionEvent evt)
    {
        goToLastPage(evt);
    }

    private void nextPage(java.awt.event.ActionEvent evt) {
        nextPageAction(evt);
    }

    private void previousPage(java.awt.event.ActionEvent evt) {
        previousPageAction(evt);
    }

    private void goToFirstPageHandler(java.awt.event.ActionEvent evt) {
        goToFirstPage(evt);
    }

    private void zoomInHandler(java.awt.event.ActionEvent evt) {
        zoomIn(evt);
    }

    private void zoomOutHandler(java.awt.event.ActionEvent evt) {
        zoomOut(evt);
    }

    private void fitWidthHandler(java.awt.event.ActionEvent evt)
    {
        fitWidth(evt);
    }

    private void fitHeightHandler(java.awt.event.ActionEvent evt)
    {
        fitHeight(evt);
    }

    /**
     * Rounds zoom to the nearest tenth, works in percent, subtracts 25 points and converts back.
     * From 1.0: 10, rounded 10, 100 - 25 = 75, giving 0.75. From 0.75: 7.5 rounds to 8, 80 - 25 =
     * 55, giving 0.55. The result never drops below 0.1.
     */
    private void zoomOut(java.awt.event.ActionEvent evt) {

        zoom = zoom * 10;
        zoom = Math.round(zoom);
        zoom = zoom*10-25f;
        zoom = zoom/100f;
        if (zoom < 0.1f) {
            zoom = 0.1f;
        }

        updateView();
    }
    
    /**
     * Mirror of zoomOut that adds 25 points. From 1.0: 100 + 25 = 125, giving 1.25. From 1.25:
     * 12.5 rounds to 13, 130 + 25 = 155, giving 1.55. The result is capped at 10.0.
     */
    private void zoomIn(java.awt.event.ActionEvent evt) {

        zoom = zoom*10f;
        zoom = Math.round(zoom);
        zoom = zoom*10f+25f;
        zoom = zoom/100f;
        if (zoom > 10.0f) {
            zoom = 10.0f;
        }
        updateView();
    }
    
    /**
     * Steps back by 90 degrees and wraps negatives: 0 becomes -90, then 270.
     */
    private void rotateLeft(java.awt.event.ActionEvent evt) {

        rotation = rotation - 90;
        if (rotation < 0) {
            rotation = rotation + 360;
        }

        updateView();
    }
    
    /**
     * Steps forward by 90 degrees; only an exact 360 wraps to 0, so rotation must already be a
     * multiple of 90 below 360.
     */
    private void rotateRight(java.awt.event.ActionEvent evt) {

        rotation = rotation + 90;
        if (rotation == 360) {
            rotation = 0;
        }

        updateView();
    }
    
    /**
     * Jumps ten pages and clamps to the last page: page 95 of 100 goes to 105, then 100. When
     * already on the last page nothing is decoded, but updateView still runs.
     */
    private void skipForward(java.awt.event.ActionEvent evt) {

        if (pageNumber < pdfView.getPageCount()) {
            pageNumber += 10;
            if (pageNumber > pdfView.getPageCount()) {
                pageNumber = pdfView.getPageCount();
            }

            // A decode failure is only printed. pageNumber has already moved, so the fields show
            // the new page.
            try {
                pdfView.decodePage(pageNumber);
            } catch (final Exception e) {
                e.printStackTrace();
            }

        }

        updateView();
    }
    
    /**
     * Jumps back ten pages and clamps to 1: page 7 goes to -3, then 1. Unlike skipForward, the
     * view refreshes only when the page actually moved.
     */
    private void skipBack(java.awt.event.ActionEvent evt) {

        if (pageNumber > 1) {

            pageNumber -= 10;

            if (pageNumber < 1) {
                pageNumber = 1;
            }


            try {
                pdfView.decodePage(pageNumber);
            } catch (final Exception e) {
                e.printStackTrace();
            }

            updateView();
        }

    }
    
    /**
     * Always decodes and refreshes, even when already on page 1.
     */
    private void goToFirstPage(java.awt.event.ActionEvent evt) {

        pageNumber = 1;

        try {
            pdfView.decodePage(pageNumber);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        updateView();
    }

    /**
     * Takes the page count as the target page, decodes it and refreshes.
     */
    private void goToLastPage(java.awt.event.ActionEvent evt) {
        pageNumber = pdfView.getPageCount();

        try {
            pdfView.decodePage(pageNumber);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        updateView();
    }

    /**
     * Does nothing at all on page 1, with no refresh; otherwise moves one page back and decodes
     * it.
     */
    private void previousPageAction(java.awt.event.ActionEvent evt) {
        if (pageNumber <= 1) {
            return;
        }

        pageNumber--;

        try {
            pdfView.decodePage(pageNumber);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        updateView();
    }

    /**
     * Stops at the last page as reported by pdfView; otherwise moves one page forward.
     */
    private void nextPageAction(java.awt.event.ActionEvent evt) {
        if (pageNumber >= pdfView.getPageCount()) {
            return;
        }

        pageNumber++;

        try {
            pdfView.decodePage(pageNumber);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        updateView();
    }  

    /**
     * Sets zoom so the current page's crop box fills the viewport width less a 40-pixel margin.
     * Example: a viewport 840 wide and a crop box 600 wide give 800 / 600, about 1.33. It needs
     * open page data in pdfView; commit calls it with a null event, which is never read.
     */
    private void fitWidth(java.awt.event.ActionEvent evt) {
        final Dimension d = scrollPane.getViewport().getSize();

        int pageWidth = (int) d.getWidth() - 40;

        int cropBoxWidth = pdfView.getPdfPageData().getCropBoxWidth(pageNumber);


        zoom = (float) pageWidth / (float) cropBoxWidth;

        updateView();
    }
    
    /**
     * Same as fitWidth with a 20-pixel margin on height: a viewport 620 high and a crop box 800
     * high give 600 / 800 = 0.75.
     */
    private void fitHeight(java.awt.event.ActionEvent evt) {
        final Dimension d = scrollPane.getViewport().getSize();

        int pageHeight = (int) d.getHeight() - 20;

        int cropBoxHeight = pdfView.getPdfPageData().getCropBoxHeight(pageNumber);


        zoom = (float) pageHeight / (float) cropBoxHeight;

        updateView();
    }
    
    /**
     * Lets the user pick a file through an extension filter built from lookup entries, reads it
     * with ImageIO and hands the image and its path to pdfView as a preview.
     */
    private void openFile(java.awt.event.ActionEvent evt) {
        
        File file = null;

        final JFileChooser fr = new JFileChooser();
        final FileNameExtensionFilter filter = new FileNameExtensionFilter(
                lookupStrings[33], lookupStrings[16], lookupStrings[19],lookupStrings[2],lookupStrings[13]);
        fr.setFileFilter(filter);
        final int r = fr.showOpenDialog(PdfViewPanel.this);

        // Any answer other than approve, such as cancel or an error, leaves file null.
        if ( r == JFileChooser.APPROVE_OPTION) {
            file = fr.getSelectedFile();

        }


        try{

            // ImageIO.read returns null when no reader handles the file, and that null is passed
            // on to setPreview as it is.
            if (file != null) {
                final BufferedImage img = ImageIO.read(file);

                pdfView.setPreview(img, file.getPath());
                
                signedStatusLabel.setVisible(true);
                
                
            } else {
                
                // The status label is shown on this path too, so cancelling the chooser still
                // reveals it.
                signedStatusLabel.setVisible(true);
            }
            
        } catch (final IOException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Enables or disables the sign button
     */
    public void setSigningEnabled(boolean enabled)
    {

        signButton.setEnabled(enabled);

    }
    
    
    /**
     * Writes the page to whichever page field exists and pushes zoom and page into pdfView. The
     * selection is cleared because it belonged to the previous page or scale. invalidate followed
     * by updateUI makes the view lay out and repaint again at the new size.
     */
    private void updateView() {

        if(pageNumberField != null)
            pageNumberField.setText(pageNumber + "");

        if(secondaryPageField != null)
            secondaryPageField.setText(pageNumber + "");
        
        pdfView.setPageParameters(zoom, pageNumber);
        pdfView.clearSelection();

        pdfView.invalidate();
        
        pdfView.updateUI();
    }
    
    
    /**
     * Opens the PDF file with the given name
     *
     * @param fileName PDF file name
     */
    @Override
    public void setValue(String fileName) throws Exception {

        // Errors from opening reach the caller before showDocument runs; showDocument only catches
        // failures of its own.
        pdfView.openPdfFile(fileName);
        
        
        showDocument();
    }
    
    @Override
    public void setBytes(byte[] bytes, String fileType) throws Exception
    {   
        // The bytes are opened as an in-memory PDF, then shown just as a file would be.
        pdfView.openPdfArray(bytes);
        
        showDocument();
    }
    
    @Override
    public void loadFile(File file) throws Exception
    {
        // Opens the file by its path, the same route setValue takes.
        pdfView.openPdfFile(file.getPath());
        
        showDocument();                
    }
    
    /**
     * Clears pageView first, so a failed decode leaves the panel empty. State is reset and pdfView
     * added only after page one decodes. The view is given a 10-by-10 inset, its print page is
     * reset and its page alignment is set before that decode.
     */
    public void showDocument() {
        
        pageView.removeAll();

        pdfView.setInset(10, 10);
        
        pdfView.resetCurrentPrintPage();
        pdfView.alignPages(2);

        try {

            pdfView.decodePage(1);

            pageNumber = 1;
            rotation = 0;

            documentOpen = true;

            pageView.add(pdfView);
            pageView.repaint();
            
            // Only the field built by the chosen toolbar is non-null, so only that one gets the
            // page count.
            if(totalPagesField != null)
                totalPagesField.setText(pdfView.getPageCount() + "");

            if(secondaryTotalField != null)
                secondaryTotalField.setText(pdfView.getPageCount() + "");


            // Both viewport dimensions at zero or below mean the panel has not been laid out yet.
            // A ResizeListener is then added to the scroll pane, once for each such call.
            Dimension d = scrollPane.getViewport().getSize();

            if (d.getWidth() <= 0.0 && d.getHeight() <= 0.0) {
                scrollPane.addComponentListener(new ResizeListener(this));
                
            }


        } catch (final Exception e) {
            // Any failure here is printed and not rethrown, so setValue, setBytes and loadFile
            // callers never see it.
            e.printStackTrace();
        }

    }
    
    /**
     * Closes the document only when pdfView reports one open. The panel's own state, including
     * documentOpen, is left as it is.
     */
    @Override
    public void reset() {
        if (!pdfView.isOpen()) {
            return;
        }

        pdfView.closePdfFile();
        
    }
    
    /**
     * Fits the page to the width once a document has been shown. Before that it returns, because
     * fitWidth needs page data.
     */
    @Override
    public void commit() {
        if (!documentOpen) {
            return;
        }

        this.fitWidth(null);
        
    }
    
    /**
     * With key info present, the button is only switched on when isSignedDocument is true;
     * otherwise its earlier state stays. The formatted certificate details go to the view. With
     * null, signing is turned off and the view text is cleared by passing null.
     */
    @Override
	public void setKeyInfo(KeyCertInfo kci, boolean isSignedDocument)
	{
    
        if (kci != null)
        {
        	if(isSignedDocument)
            signButton.setEnabled(true);
            

            String details = ImageUtils.formatCertInfo(kci);

            pdfView.updateText(details);

        }
        else 
        {
            signButton.setEnabled(false);

            pdfView.updateText(null);


        }

    }

    /**
     * Disables signing and locks the view. enableSigning turns only the button back on and leaves
     * the view locked.
     */
    @Override
    public void lockView()
    {
        signButton.setEnabled(false);

        pdfView.setLocked(true);
    }

    @Override
    public void enableSigning()
    {
        signButton.setEnabled(true);
    }

    /**
     * Static bridges that let classes in this package run the private actions. Some go through the
     * Handler wrappers and some call the action directly; both end in the same method.
     */
    static void callFitHeightHandler(PdfViewPanel panel, ActionEvent evt) {
        panel.fitHeightHandler(evt);
    }

    static void callFitWidthHandler(PdfViewPanel panel, ActionEvent evt) {
        panel.fitWidthHandler(evt);
    }

    static void callZoomOutHandler(PdfViewPanel panel, ActionEvent evt) {
        panel.zoomOutHandler(evt);
    }

    static void callZoomInHandler(PdfViewPanel panel, ActionEvent evt) {
        panel.zoomInHandler(evt);
    }

    static void callGoToFirstPageHandler(PdfViewPanel panel, ActionEvent evt) {
        panel.goToFirstPageHandler(evt);
    }

    static void callPreviousPage(PdfViewPanel panel, ActionEvent evt) {
        panel.previousPage(evt);
    }

    static void callNextPage(PdfViewPanel panel, ActionEvent evt) {
        panel.nextPage(evt);
    }

    static void callGoToLastPageHandler(PdfViewPanel panel, ActionEvent evt) {
        panel.goToLastPageHandler(evt);
    }

    static void callOpenFile(PdfViewPanel panel, ActionEvent evt) {
        panel.openFile(evt);
    }

    static void callFitHeight(PdfViewPanel panel, ActionEvent evt) {
        panel.fitHeight(evt);
    }

    static void callFitWidth(PdfViewPanel panel, ActionEvent evt) {
        panel.fitWidth(evt);
    }

    static void callZoomOut(PdfViewPanel panel, ActionEvent evt) {
        panel.zoomOut(evt);
    }

    static void callZoomIn(PdfViewPanel panel, ActionEvent evt) {
        panel.zoomIn(evt);
    }

    static void callGoToFirstPage(PdfViewPanel panel, ActionEvent evt) {
        panel.goToFirstPage(evt);
    }

    static void callSkipBack(PdfViewPanel panel, ActionEvent evt) {
        panel.skipBack(evt);
    }

    static void callPreviousPageAction(PdfViewPanel panel, ActionEvent evt) {
        panel.previousPageAction(evt);
    }

    static void callNextPageAction(PdfViewPanel panel, ActionEvent evt) {
        panel.nextPageAction(evt);
    }

    static void callSkipForward(PdfViewPanel panel, ActionEvent evt) {
        panel.skipForward(evt);
    }

    static void callGoToLastPage(PdfViewPanel panel, ActionEvent evt) {
        panel.goToLastPage(evt);
    }

    static void callRotateRight(PdfViewPanel panel, ActionEvent evt) {
        panel.rotateRight(evt);
    }

    static void callRotateLeft(PdfViewPanel panel, ActionEvent evt) {
        panel.rotateLeft(evt);
    }

    /**
     * Package-level access to the scroll pane, whose viewport size drives fitWidth, fitHeight and
     * showDocument.
     */
    static JScrollPane getScrollPane(PdfViewPanel panel) {
        return panel.scrollPane;
    }

    /**
     * savedPath is static, so one value is shared by every panel. It is first set while the class
     * loads.
     */
    public static void setSavedPath(String path) {
        savedPath = path;
    }

    public static String getSavedPath() {
        return savedPath;
    }
  
    /**
     * Widgets from the toolbar branch that initComponents did not take stay null for the panel's
     * whole life.
     */
    private javax.swing.JButton previousPageButton;
    private javax.swing.JButton firstPageButton;
    private javax.swing.JButton rotateRightButton;
    private javax.swing.JButton zoomOutButton;
    private javax.swing.JButton skipBackButton;
    private javax.swing.JButton nextPageButton;
    private javax.swing.JButton zoomInButton;
    private javax.swing.JButton skipForwardButton;
    private javax.swing.JLabel pageInfoLabel;
    private javax.swing.JLabel pageTotalLabel;
    private javax.swing.JToolBar secondaryToolBar;
    private javax.swing.JToolBar mainToolBar;
    private javax.swing.JPanel secondaryPanel;
    private javax.swing.JTextField secondaryTotalField;
    private javax.swing.JTextField totalPagesField;
    private javax.swing.JTextField secondaryPageField;
    private javax.swing.JFormattedTextField pageNumberField;
    private javax.swing.JTextField zoomField;
    private javax.swing.JButton rotateLeftButton;
    private javax.swing.JButton openFileButton;
    private javax.swing.JButton fitHeightButton;
    private javax.swing.JButton lastPageButton;
    private javax.swing.JButton fitWidthButton;
    private javax.swing.JButton rotateRightSecondButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JPanel toolbarPanel;
    private javax.swing.JButton lastPageSecondButton;
    private javax.swing.JButton fitHeightSecondButton;
    private javax.swing.JPanel pageView;
    private javax.swing.JButton skipForwardSecondButton;
    private javax.swing.JButton fitWidthSecondButton;
    private javax.swing.JButton zoomInSecondButton;
    private javax.swing.JButton zoomOutSecondButton;
    private javax.swing.JButton signButton;
    private JLabel signedStatusLabel;
    
    private static String savedPath;

    /**
     * Holds 38 entries, filled once at class load. They serve as icon resource names, font names,
     * message keys, BorderLayout constraints and file-filter entries.
     */
    private static final String[] lookupStrings;

    // Decodes the lookup strings; each piece is XOR-ed with a per-part key and a rotating mask
    static {
        // One slot per entry; count points at the next slot to fill.
        String[] decoded = new String[38];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first piece. After each piece, the next length is read from the character
        // that follows it.
        char pieceLength = 'C';
        // Runs during class loading, so savedPath is set before any panel exists.
        setSavedPath("");
        int key = 21;
        boolean lastPart = false;
        int position = -1;
        while (true) {
            // Steps past the length character that ended the previous piece; from -1 this starts
            // at zero.
            position++;
            char[] piece = data.substring(position, position + pieceLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters, picked by the character's position
                // within the piece.
                switch (index % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                piece[index] = (char) (piece[index] ^ (key ^ mask));
                index++;
            } while (index < piece.length);
            // Interned, so equal entries share one String instance.
            decoded[count++] = new String(piece).intern();
            position += pieceLength;
            // More characters in this part means a length character follows; otherwise the loop
            // stops after the second part or moves on to it.
            if (position < dataLength) {
                pieceLength = data.charAt(position);
            } else if (lastPart) {
                break;
            } else {
                // Second part: position goes back to -1, key changes, and pieces start at length
                // 10. lastPart makes its end stop the loop.
                data = "";
                dataLength = data.length();
                pieceLength = '\n';
                position = -1;
                key = 80;
                lastPart = true;
            }
        }
        // Assigned once, which the final modifier requires of a static initializer.
        lookupStrings = decoded;
    }
}

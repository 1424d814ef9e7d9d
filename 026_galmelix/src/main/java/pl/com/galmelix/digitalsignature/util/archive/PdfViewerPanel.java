/*
 * Shows a PDF document in a scrollable Swing panel and lets the user page through, zoom and sign
 * it, while also serving the wider application as a PdfDocumentHandler and SignatureStateListener.
 * The constructor builds one of two toolbars, chosen by isActive(), whose button listeners call
 * back into the package-private navigation and zoom methods. Those methods change the shared
 * pageNumber, zoomFactor or rotation fields, ask the PdfCropView to decode a page where needed,
 * and finish in refreshPage, which passes page and zoom on to the view. A document must first be
 * loaded through loadText, loadBytes or loadFile, each ending in displayDocument, before paging or
 * fitting has anything to act on. Icons, fonts, layout constraints and file-filter values are read
 * by index from a static string table built when the class loads.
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

public class PdfViewerPanel extends BaseSignaturePanel implements PdfDocumentHandler, SignatureStateListener {

	private static final long serialVersionUID = 5955891649336239741L;
	/**
	 * Result sink shared with pdfView; setListener keeps the two in step, so replacing it directly
	 * here would leave the view reporting to the old sink.
	 */
	private ResultSink listener = null;

	public ResultSink getListener() {
		return listener;
	}
	public void setListener(ResultSink listener) {
		this.listener = listener;
		pdfView.setListener(listener);
	}
	public void setOptions(ViewSettings options)  {
		pdfView.setCropSettings(options);
	}

	/**
	 * The single rendering component; displayDocument places it inside pageContainer, and every
	 * navigation, zoom and signing call ends up here.
	 */
	private PdfCropView pdfView = new PdfCropView();
	/**
	 * Current page, 1-based; navigation keeps it between 1 and pdfView.getPageCount().
	 */
	private int pageNumber = 1;
	/**
	 * Scale passed to the view; the zoom buttons clamp it to 0.1..10, while the fit commands
	 * derive it from the viewport size with no clamping.
	 */
	private float zoomFactor = 1.0f;
	/**
	 * Kept in the set 0, 90, 180, 270 by rotateLeft and rotateRight, and reset to 0 when a
	 * document is displayed.
	 */
	private int rotation = 0;
	/**
	 * Set only after page 1 decodes successfully in displayDocument; refresh checks it so fitting
	 * never runs without page data.
	 */
	private boolean documentLoaded = false;

	/**
	 * The flag goes to the base class; the UI built afterwards depends on what isActive() then
	 * reports.
	 */
	public PdfViewerPanel(boolean showMainToolbar) {
		super(showMainToolbar);
		
		buildUi();
	}

	/**
	 * Builds exactly one toolbar: the main one when isActive() is true, the page toolbar
	 * otherwise, so every field belonging to the other branch stays null for the panel's lifetime.
	 */
	private void buildUi() {
		setLayout(new BorderLayout());
		pageContainer = new PageContainerPanel(this);
		scrollPane = new JScrollPane();
		// Both scroll bars are always shown, so the viewport size used by the fit commands does
		// not shift when a bar appears or disappears.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setViewportView(pageContainer);

		if(isActive()){
			viewerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			viewerPanel.setBorder(BorderFactory.createEtchedBorder());
			mainToolBar = new JToolBar();
			mainToolBar.setFloatable(false);
			mainToolBar.setRollover(true);
		
			openFileButton = new JButton();
			openFileButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[1])));
			openFileButton.addActionListener(new OpenFileButtonListener(this));
			mainToolBar.add(openFileButton);
			
			saveButton = new JButton();
			saveButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[13])));
			saveButton.addActionListener(new SaveButtonListener(this));
			mainToolBar.add(saveButton);
			
			printPreviewButton = new JButton();
			printPreviewButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[36])));
			printPreviewButton.addActionListener(new PrintPreviewButtonListener(this));
			mainToolBar.add(printPreviewButton);
			
			rotateButton = new JButton();
			rotateButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[15])));
			rotateButton.addActionListener(new RotateButtonListener(this));
			mainToolBar.add(rotateButton);
			
			skipForwardButton = new JButton();
			skipForwardButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[16])));
			skipForwardButton.addActionListener(new SkipForwardButtonListener(this));
			mainToolBar.add(skipForwardButton);
			
			firstPageButton = new JButton();
			firstPageButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[31])));
			firstPageButton.addActionListener(new FirstPageButtonListener(this));
			mainToolBar.add(firstPageButton);
	
			pageSpinnerField = new JFormattedTextField();
			pageSpinnerField.setEditable(false);
			pageSpinnerField.setFont(new Font(messageKeys[7], Font.PLAIN, 10));
			pageSpinnerField.setMaximumSize(new Dimension(32, 24));
			pageSpinnerField.setMinimumSize(new Dimension(32, 24));
			pageSpinnerField.setPreferredSize(new Dimension(32, 24));
			mainToolBar.add(pageSpinnerField);
			
			pageCountLabel = new JLabel();
			pageCountLabel.setFont(new Font(messageKeys[8], Font.BOLD, 14));
			pageCountLabel.setText("");
			mainToolBar.add(pageCountLabel);
			
			pageNumberField = new JTextField();
			pageNumberField.setEditable(false);
			pageNumberField.setFont(new Font(messageKeys[8], Font.PLAIN, 10));
			pageNumberField.setMaximumSize(new Dimension(32, 24));
			pageNumberField.setMinimumSize(new Dimension(32, 24));
			pageNumberField.setPreferredSize(new Dimension(32, 24));
			mainToolBar.add(pageNumberField);
			
			previousPageButton = new JButton();
			previousPageButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[23])));
			previousPageButton.addActionListener(new PreviousPageButtonListener(this));
			mainToolBar.add(this.previousPageButton);
			
			signButton = new JButton();
			signButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[26])));
			signButton.addActionListener(new SignButtonListener(this));
			mainToolBar.add(signButton);	

			signActionButton = new JButton();
			signActionButton.setText(MessageManager.getMessage(messageKeys[25]));
			signActionButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[4])));
			signActionButton.addActionListener(new SignActionButtonListener(this));
			mainToolBar.add(signActionButton);

			this.signedLabel = new JLabel();
			signedLabel.setForeground(Color.RED);
			// The label starts hidden; the expiry branch below overrides its font and text and
			// shows it straight away.
			signedLabel.setText(messageKeys[27] + MessageManager.getMessage(messageKeys[2]));
			signedLabel.setVisible(false);
			
			if(AppSettings.isExpired()) {
				signedLabel.setFont(new Font(messageKeys[8], Font.BOLD, 12));
				signedLabel.setText(messageKeys[34] + MessageManager.getMessage(messageKeys[20]));
				signedLabel.setVisible(true);
			}
			mainToolBar.add(signedLabel);
			
			viewerPanel.add(mainToolBar);
			this.add(viewerPanel, messageKeys[32]);
		}
		else {
			// Page toolbar variant; signActionButton is created in both branches, so methods that
			// touch it never meet a null button.
			pageToolBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			pageToolBarPanel.setBorder(BorderFactory.createEtchedBorder());
			pageToolBar = new JToolBar();
			pageToolBar.setFloatable(false);
			pageToolBar.setRollover(true);
			
			nextPageButton = new JButton();
			nextPageButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[29])));
			nextPageButton.addActionListener(new NextPageButtonListener(this));
			pageToolBar.add(nextPageButton);
			
			printButton = new JButton();
			printButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[18])));
			printButton.addActionListener(new PrintButtonListener(this));
			pageToolBar.add(printButton);
			
			nextPageNavButton = new JButton();
			nextPageNavButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[22])));
			nextPageNavButton.addActionListener(new NextPageNavButtonListener(this));
			pageToolBar.add(nextPageNavButton);
			
			rotationField = new JTextField();
			rotationField.setEditable(false);
			rotationField.setPreferredSize(new Dimension(52, 20));
			pageToolBar.add(rotationField);
			
			closeButton = new JButton();
			closeButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[35])));
			closeButton.addActionListener(new CloseButtonListener(this));
			pageToolBar.add(closeButton);
			
			skipBackButton = new JButton();
			skipBackButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[37])));
			skipBackButton.addActionListener(new SkipBackButtonListener(this));
			pageToolBar.add(skipBackButton);
			
			zoomOutButton = new JButton();
			zoomOutButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[11])));
			zoomOutButton.addActionListener(new ZoomOutButtonListener(this));
			pageToolBar.add(zoomOutButton);
			
			rotateRightButton = new JButton();
			rotateRightButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[17])));
			rotateRightButton.addActionListener(new RotateRightButtonListener(this));
			pageToolBar.add(rotateRightButton);
			
			zoomPercentField = new JTextField();
			zoomPercentField.setEditable(false);
			zoomPercentField.setPreferredSize(new Dimension(44, 20));
			pageToolBar.add(zoomPercentField);
			
			zoomLabel = new JLabel();
			zoomLabel.setFont(new Font(messageKeys[8], Font.PLAIN, 18));
			zoomLabel.setText("");
			pageToolBar.add(zoomLabel);
			
			zoomField = new JTextField();
			zoomField.setEditable(false);
			zoomField.setPreferredSize(new Dimension(44, 20));
			pageToolBar.add(zoomField);
			
			rotateLeftButton = new JButton();
			rotateLeftButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[30])));
			rotateLeftButton.addActionListener(new RotateLeftButtonListener(this));
			pageToolBar.add(rotateLeftButton);
			
			zoomInButton = new JButton();
			zoomInButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[14])));
			zoomInButton.addActionListener(new ZoomInButtonListener(this));
			pageToolBar.add(zoomInButton);
			
			lastPageButton = new JButton();
			lastPageButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[9])));
			lastPageButton.addActionListener(new LastPageButtonListener(this));
			pageToolBar.add(lastPageButton);
			
			fitHeightButton = new JButton();
			fitHeightButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[5])));
			fitHeightButton.addActionListener(new FitHeightButtonListener(this));
			pageToolBar.add(fitHeightButton);
			
			fitWidthButton = new JButton();
			fitWidthButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[3])));
			fitWidthButton.addActionListener(new FitWidthButtonListener(this));
			pageToolBar.add(fitWidthButton);
			
			signActionButton = new JButton();
			signActionButton.setText(MessageManager.getMessage(messageKeys[0]));
			signActionButton.setIcon(new ImageIcon(getClass().getResource(messageKeys[12])));
			signActionButton.addActionListener(new PageSignActionButtonListener(this));
			pageToolBar.add(signActionButton); 
			
			pageToolBarPanel.add(pageToolBar);
			this.add(pageToolBarPanel, messageKeys[24]);
		}

		// A 1x1 grid makes pdfView, the only child added later, fill the whole container.
		pageContainer.setLayout(new GridLayout(1, 1));
		this.add(scrollPane, messageKeys[6]);
	}

	/**
	 * These on* methods only delegate, so listeners and internal callers share one implementation
	 * per action.
	 */
	void onLastPage(ActionEvent evt) {
		goToLastPage(evt);
	}

	void onNextPage(ActionEvent evt) {
		goToNextPage(evt);
	}

	void onPreviousPage(ActionEvent evt) {
		goToPreviousPage(evt);
	}

	void onFirstPage(ActionEvent evt) {
		goToFirstPage(evt);
	}


	void onZoomIn(ActionEvent evt) {
		zoomInAction(evt);
	}

	void onZoomOut(ActionEvent evt) {
		zoomOutAction(evt);
	}


	void onFitWidth(ActionEvent evt) {
		fitPageWidth(evt);
	}

	void onFitHeight(ActionEvent evt) {
		fitPageHeight(evt);
	}


	/**
	 * Rounds to one decimal, works in hundredths and subtracts 0.25: 1.0 gives 10*10-25 = 75, so
	 * 0.75; from 0.1 the result -0.15 is clamped back to 0.1.
	 */
	void zoomOutAction(ActionEvent evt) {
		zoomFactor = (Math.round(zoomFactor * 10) * 10 - 25) / 100f;
		if(zoomFactor < 0.1) zoomFactor = 0.1f;
		refreshPage();
	}

	/**
	 * Same rounding as zoom out but adds 0.25: 1.0 gives 1.25, and 1.25 rounds to 13 tenths,
	 * giving 130+25 = 155, so 1.55; the result is capped at 10.
	 */
	void zoomInAction(ActionEvent evt) {
		zoomFactor = (Math.round(zoomFactor * 10) * 10 + 25) / 100f;
		if(zoomFactor > 10) zoomFactor = 10;
		refreshPage();
	}

	/**
	 * Steps back 90 degrees and wraps negatives, so 0 becomes 270.
	 */
	void rotateLeft(ActionEvent evt) {
		rotation -= 90;
		if (rotation < 0) rotation += 360;
		refreshPage();
	}

	/**
	 * Steps forward 90 degrees and wraps 360 to 0, so 270 becomes 0.
	 */
	void rotateRight(ActionEvent evt) {
		rotation += 90;
		if (rotation == 360) rotation = 0;
		refreshPage();
	}

	/**
	 * Jumps ten pages, clamped to the last page: page 5 of 12 goes to 15 and then 12. On the last
	 * page nothing is decoded, but the view is still refreshed.
	 */
	void skipForward(ActionEvent evt) {
		if(pageNumber < pdfView.getPageCount()) {
			pageNumber += 10;
			if(pageNumber > pdfView.getPageCount()) pageNumber = pdfView.getPageCount();
			try	{
				pdfView.decodePage(pageNumber);
			}
			catch (Exception error) {
				error.printStackTrace();
			}
		}   
		refreshPage();
	}

	/**
	 * Jumps back ten pages, clamped to 1: page 4 goes to -6 and then 1. On page 1 it returns
	 * without refreshing.
	 */
	void skipBack(ActionEvent evt) {
		if(pageNumber > 1) {
			pageNumber -= 10;
			if(pageNumber < 1) pageNumber = 1;
			try	{
				pdfView.decodePage(pageNumber);
			}
			catch (Exception error) {
				error.printStackTrace();
			}
			refreshPage();
		}
	}

	/**
	 * Decode failures are printed and then ignored, so pageNumber and the refresh still go ahead
	 * even if the page did not render.
	 */
	void goToFirstPage(ActionEvent evt) {
		pageNumber = 1;      
		try	{
			pdfView.decodePage(pageNumber);
		}
		catch (Exception error) {
			error.printStackTrace();
		}   
		refreshPage();
	}

	/**
	 * Uses the view's page count as the target.
	 */
	void goToLastPage(ActionEvent evt) {

		pageNumber = pdfView.getPageCount(); 
		try	{
			pdfView.decodePage(pageNumber);
		}
		catch (Exception error) {
			error.printStackTrace();
		}
		refreshPage();
	}

	/**
	 * Returns without refreshing on page 1, so the view stays as it is.
	 */
	void goToPreviousPage(ActionEvent evt) {
		if(pageNumber <= 1) return;
		pageNumber--;
		try	{
			pdfView.decodePage(pageNumber);
		}
		catch (Exception error) {
			error.printStackTrace();
		}
		refreshPage();
	}

	/**
	 * Returns without refreshing on the last page.
	 */
	void goToNextPage(ActionEvent evt) {
		if(pageNumber >= pdfView.getPageCount()) return;
		pageNumber++;
		try	{
			pdfView.decodePage(pageNumber);
		}
		catch (Exception error) {
			error.printStackTrace();
		}
		refreshPage();
	}

	/**
	 * Needs a loaded document, because it reads the crop box width of the current page, and that
	 * width must be non-zero.
	 */
	void fitPageWidth(ActionEvent evt) {
		Dimension size = scrollPane.getViewport().getSize();
		int pageWidth = pdfView.getPdfPageData().getCropBoxWidth(pageNumber);
		// Subtracts the 40-pixel margin as an int and then divides in float: a viewport 840 wide
		// and a page 600 wide give (840-40)/600 = 1.333.
		zoomFactor = (int)size.getWidth() - 40;
		zoomFactor = zoomFactor / pageWidth;
		refreshPage();
	}

	/**
	 * Same approach as fitPageWidth with a 20-pixel margin: a viewport 620 high and a page 800
	 * high give 600/800 = 0.75.
	 */
	void fitPageHeight(ActionEvent evt) {
		Dimension size = scrollPane.getViewport().getSize();
		int pageHeight = pdfView.getPdfPageData().getCropBoxHeight(pageNumber);
		zoomFactor = (int)size.getHeight() - 20;
		zoomFactor = zoomFactor / pageHeight;
		refreshPage();
	}

	/**
	 * Lets the user pick an image file, filtered by extension through the table entries, and hands
	 * the image with its path to pdfView as a preview.
	 */
	void chooseImage(ActionEvent evt) {
		File filename = null;
		JFileChooser fc;
		try	{	
			fc = new JFileChooser();
			FileNameExtensionFilter filter = new FileNameExtensionFilter(messageKeys[28], messageKeys[21], messageKeys[10], messageKeys[33], messageKeys[19]);
			fc.setFileFilter(filter);
			// A cancelled dialog leaves filename null, so no image is read, yet the label below is
			// still shown.
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) filename = fc.getSelectedFile();
			if(filename != null) {
				BufferedImage image = ImageIO.read(filename);
				pdfView.setPreview(image, filename.getPath());
			}
			// signedLabel exists only when the main toolbar was built, so this method relies on
			// isActive() having been true at construction.
			signedLabel.setVisible(true);
		}
		catch (IOException exception) {
			exception.printStackTrace();
		}
	}


	/**
	 * signActionButton exists in both toolbar variants, so this works in either mode.
	 */
	public void setSignEnabled(boolean state) {
		signActionButton.setEnabled(state);
	}



	/**
	 * Common end point of every navigation and zoom change; it pushes state to the view and
	 * repaints it.
	 */
	private void refreshPage() {
		// Either field may be null, because each belongs to one toolbar variant only.
		if(pageSpinnerField != null) {
			pageSpinnerField.setText(pageNumber+"");
		}
		if(zoomPercentField != null) {
			zoomPercentField.setText(pageNumber+"");	
		}        
		pdfView.setPageParameters(zoomFactor, pageNumber);
		// Any selection made on the previous page or zoom level is dropped before the view is
		// redrawn.
		pdfView.clearSelection();
		pdfView.invalidate();
		pdfView.updateUI();
	}

	@Override
	public void loadText(String filePath) throws Exception {	
		// All three load methods open the document in pdfView and then share displayDocument, so
		// page, rotation and loaded state reset the same way.
		pdfView.openPdfFile(filePath);
		displayDocument();
	}

	@Override
	public void loadBytes(byte[] bytes, String nowa) throws Exception {	
		pdfView.openPdfArray(bytes);
		displayDocument();
	}

	@Override
	public void loadFile(File inputFile) throws Exception {
		pdfView.openPdfFile(inputFile.getPath());
		displayDocument();
	}

	/**
	 * The old content is removed before the view is re-added, so the container never holds more
	 * than the one view.
	 */
	public void displayDocument() {

		pageContainer.removeAll();
		pdfView.setInset(10, 10);
		pdfView.resetCurrentPrintPage();
		pdfView.alignPages(2);

		try	{

			// Page 1 is decoded before the state fields are set; if decoding throws, pageNumber,
			// rotation and documentLoaded keep their earlier values and the view is not added.
			pdfView.decodePage(1);
			
			pageNumber = 1;
			rotation = 0;
			documentLoaded = true;
			pageContainer.add(pdfView);
			pageContainer.repaint();
			
			// Page total is written to whichever of these fields the chosen toolbar created.
			if(pageNumberField != null) pageNumberField.setText(pdfView.getPageCount() + "");
			if(zoomField != null) zoomField.setText(pdfView.getPageCount() + "");
			    
			// Both dimensions are zero while the panel has not yet been laid out; a resize
			// listener is then added so the view can be adjusted once the scroll pane gets a real
			// size.
			Dimension size = scrollPane.getViewport().getSize();
			if(size.getWidth() <= 0 && size.getHeight() <= 0) {
				scrollPane.addComponentListener(new ViewportResizeListener(this));
			}
		}
		catch (Exception error) {
			error.printStackTrace();
		}
	}

	@Override
	public void clear() {
		// Closes only an open document, so calling clear twice or before any load is harmless.
		if(pdfView.isOpen()) 
			pdfView.closePdfFile();
	}

	/**
	 * Re-fits the page to the viewport width, but only once a document has been displayed.
	 */
	@Override
	public void refresh() {
		if(documentLoaded) {
			fitPageWidth(null);
		}
	}

	/**
	 * A non-null certificate updates the view text and enables signing only when fullList is true,
	 * otherwise leaving the button as it was; null disables signing and clears the text.
	 */
	@Override
	public void setKeyInfo(KeyCertInfo options, boolean fullList) {
		if(options != null) {
			if(fullList)
				signActionButton.setEnabled(true);
			pdfView.updateText(ImageUtils.formatCertInfo(options));
		}
		else {
			signActionButton.setEnabled(false);
			pdfView.updateText(null);
		}
	}

	/**
	 * Disables signing and locks the view; enableSigning re-enables only the button and leaves the
	 * view locked.
	 */
	@Override
	public void lockView() {
		signActionButton.setEnabled(false);
		pdfView.setLocked(true);
	}

	@Override
	public void enableSigning() {
		signActionButton.setEnabled(true);
	}
	
	/**
	 * Toolbar components; which of them are non-null depends on the branch buildUi took.
	 */
	private JButton rotateRightButton;
	private JButton firstPageButton;
	private JButton lastPageButton;
	private JButton signButton;
	private JButton zoomOutButton;
	private JButton zoomInButton;
	private JButton rotateLeftButton;
	private JButton previousPageButton;
	private JLabel zoomLabel;
	private JLabel pageCountLabel;
	
	private JToolBar mainToolBar;
	private JToolBar pageToolBar;
	private JPanel pageToolBarPanel;
	private JTextField zoomField;
	private JTextField pageNumberField;
	private JTextField zoomPercentField;
	private JFormattedTextField pageSpinnerField;
	private JTextField rotationField;
	private JButton fitWidthButton;
	private JButton fitHeightButton;
	private JButton nextPageButton;
	private JButton openFileButton;
	private JButton printButton;
	private JButton saveButton;
	private JScrollPane scrollPane;
	private JPanel viewerPanel;
	private JButton skipBackButton;
	private JButton skipForwardButton;
	private JPanel pageContainer;
	private JButton closeButton;
	private JButton rotateButton;
	private JButton nextPageNavButton;
	private JButton printPreviewButton;
	private JButton signActionButton;
	private JLabel signedLabel;
		
	/**
	 * Static, so it is shared by every panel; the class initializer sets it to an empty five-slot
	 * array, and setResourceStrings replaces it wholesale.
	 */
	private static String[] resourceStrings;
	/**
	 * Filled once by the static initializer with 38 entries; buildUi and chooseImage read it by
	 * fixed index.
	 */
	private static final String[] messageKeys;
	public static void setResourceStrings(String[] pResources) {
		resourceStrings = pResources;
	}
	public static String[] getResourceStrings() {
		return resourceStrings;
	}

	// Unpacks the encoded string table: two packed segments of chunks, each chunk
	// followed by the length of the next one and XOR-ed with the segment's key.
	static {
		String[] decoded = new String[38];
		int count = 0;
		String packed = "";
		// Each loop takes a chunk of the current length, decodes it, then reads the following
		// character as the next length, stopping once the position reaches the end of the segment.
		int packedLength = "".length();
		char chunkLength = '\n';
		setResourceStrings(new String[5]);
		int position = -1;
		while (true) {
			String chunk = packed.substring(++position, position + chunkLength);
			decoded[count++] = decodeChunk(chunk, 66);
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		// count is not reset, so the second segment's strings continue in the array after the
		// first segment's.
		packed = "";
		packedLength = "".length();
		chunkLength = 'A';
		position = -1;
		while (true) {
			String chunk = packed.substring(++position, position + chunkLength);
			decoded[count++] = decodeChunk(chunk, 11);
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		messageKeys = decoded;
	}

	/**
	 * XORs each character with key ^ mask, where mask cycles through seven fixed values by index
	 * modulo 7.
	 */
	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 21;
					break;
				case 2:
					mask = 37;
					break;
				case 3:
					mask = 79;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 44;
					break;
				default:
					mask = 87;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		// Interned so that equal decoded strings share one instance.
		return new String(chars).intern();
	}
}

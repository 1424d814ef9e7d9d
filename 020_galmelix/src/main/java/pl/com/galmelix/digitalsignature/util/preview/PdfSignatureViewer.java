/*
 * Shows a PDF document in a scrollable panel, with page navigation, zoom, rotation and placing a
 * signature image on the document. The constructor's flag decides which of two toolbars is built.
 * Toolbar listeners reach the private handlers through the static dispatch methods at the end of
 * the class. Every handler changes the shared pageNumber, zoom or rotation fields, decodes a page
 * on the SignatureSelectionView where needed, and then calls updatePageView to push zoom and page
 * to that view and repaint it. Documents enter through openPath, openFile or saveBytes, which all
 * end in loadDocumentView; certificate and signing-state callbacks only toggle the sign button and
 * the view's stamp or lock state.
 */
package pl.com.galmelix.digitalsignature.util.preview;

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

import pl.com.galmelix.common.config.AppSettings;
import pl.com.galmelix.crypto.common.utils.ImageUtils;
import pl.com.galmelix.crypto.library.gui.callbacks.KeyInfoCallback;
import pl.com.galmelix.crypto.library.gui.callbacks.PdfWriterCallback;
import pl.com.galmelix.crypto.library.gui.output.SignatureStateListener;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.SignatureSelectionView;

/**
 * Acts as a document panel, a receiver of selected key and certificate info (accept) and a
 * listener for signing state (lockView, enableSigning), all driving the same embedded view.
 */
public class PdfSignatureViewer extends FilePanel implements KeyInfoCallback, SignatureStateListener {

	private JButton lastPageButton;
	private JButton firstPageButton;
	private JButton fitHeightButton;
	private JButton zoomInButton;
	private JButton fitWidthButton;
	private JButton previousPageButton;
	private JButton zoomOutButton;
	private JButton zoomInToolButton;
	private JLabel pageLabel;
	private JLabel pageNumberLabel;
	private JToolBar navigationToolBar;
	private JToolBar previewToolBar;
	private JPanel navigationPanel;
	private JTextField pageCountField;
	private JTextField pageNumberField;
	private JTextField zoomField;
	private JFormattedTextField pageNumberInput;
	private JTextField rotationField;
	private JButton openImageButton;
	private JButton openFileButton;
	private JButton firstPageToolButton;
	private JButton fitWidthToolButton;
	private JButton previousPageToolButton;
	private JButton nextPageButton;
	private JScrollPane scrollPane;
	private JPanel previewPanel;
	private JButton printButton;
	private JButton rotateLeftButton;
	private JPanel documentPanel;
	private JButton nextPageToolButton;
	private JButton rotateRightButton;
	private JButton lastPageToolButton;
	private JButton fastBackButton;
	private JButton signButton;
	private JLabel signedLabel;
	
	private static final long serialVersionUID = 5955891649336239741L;
	
	/**
	 * The same callback is also handed to pdfDocument by setListener, so the panel and the view
	 * report to one writer callback.
	 */
	private PdfWriterCallback listener = null;
	/**
	 * One view instance is created with the panel and reused for every document; loadDocumentView
	 * puts it into documentPanel after the first page decodes.
	 */
	private SignatureSelectionView pdfDocument = new SignatureSelectionView();
	
	
	// default page number
	private int pageNumber = 1;
	// zoom factor
	private float zoom = 1.0f;
	// rotation angle
	private int rotation = 0;
	// document loaded flag
	private boolean documentLoaded = false;
	
	public PdfWriterCallback getListener() {
		return listener;
	}

	public void setListener(PdfWriterCallback listener) {
		this.listener = listener;
		// Forwarding keeps pdfDocument's callback in step with this field; setting the field
		// directly would leave the view with the old callback.
		pdfDocument.setListener(listener);
	}

	/**
	 * Constructs the GUI for an PDF Viewer application.
	 */
	public PdfSignatureViewer(boolean flag) {
		// The flag goes to the superclass first, because initComponents reads it back through
		// getFlag to pick a toolbar.
		super(flag);
		
		initComponents();
	}
	
	/**
	 * Initialize the GUI components of the PDF Viewer application.
	 */
	private void initComponents() {
		// BorderLayout places the toolbar panel and the scroll pane by the constraint strings
		// passed to add below.
		setLayout(new BorderLayout());
		// get the document panel
		documentPanel = new RectPanel(this);
		// get the scroll pane
		scrollPane = new JScrollPane();
		// Both scroll bars always show, so the viewport size read by fitWidth, fitHeight and
		// loadDocumentView does not change when content grows past the view.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setViewportView(documentPanel);
		
		// Only one of the two toolbars is built. The fields that belong to the other one stay
		// null, which is why updatePageView and loadDocumentView null-check the text fields before
		// writing to them.
		if (getFlag()) {
			previewPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			previewPanel.setBorder(BorderFactory.createEtchedBorder());
			
			previewToolBar = new JToolBar();
			previewToolBar.setFloatable(false);
			previewToolBar.setRollover(true);
			
			this.fitWidthToolButton = new JButton();
			this.fitWidthToolButton.setIcon(new ImageIcon(getClass().getResource(strings[14])));
			this.fitWidthToolButton.addActionListener(new ActionForwarderS(this));
			this.previewToolBar.add(this.fitWidthToolButton);
			
			this.nextPageButton = new JButton();
			this.nextPageButton.setIcon(new ImageIcon(getClass().getResource(strings[7])));
			this.nextPageButton.addActionListener(new ActionForwarderX(this));
			this.previewToolBar.add(this.nextPageButton);
			
			this.fastBackButton = new JButton();
			this.fastBackButton.setIcon(new ImageIcon(getClass().getResource(strings[10])));
			this.fastBackButton.addActionListener(new ActionForwarderY(this));
			this.previewToolBar.add(this.fastBackButton);
			
			this.rotateRightButton = new JButton();
			this.rotateRightButton.setIcon(new ImageIcon(getClass().getResource(strings[4])));
			this.rotateRightButton.addActionListener(new ActionForwarderZ(this));
			this.previewToolBar.add(this.rotateRightButton);
			
			this.rotateLeftButton = new JButton();
			this.rotateLeftButton.setIcon(new ImageIcon(getClass().getResource(strings[0])));
			this.rotateLeftButton.addActionListener(new PreviousPageListener(this));
			this.previewToolBar.add(this.rotateLeftButton);
			
			this.firstPageButton = new JButton();
			this.firstPageButton.setIcon(new ImageIcon(getClass().getResource(strings[6])));
			this.firstPageButton.addActionListener(new NextPageListener(this));
			this.previewToolBar.add(this.firstPageButton);
			
			// A read-only field that updatePageView fills with the current page number; it exists
			// only in this toolbar.
			pageNumberInput = new JFormattedTextField();
			pageNumberInput.setEditable(false);
			pageNumberInput.setFont(new Font(strings[16], Font.PLAIN,	10));
			pageNumberInput.setMaximumSize(new Dimension(32, 24));
			pageNumberInput.setMinimumSize(new Dimension(32, 24));
			pageNumberInput.setPreferredSize(new Dimension(32, 24));
			this.previewToolBar.add(pageNumberInput);
			
			pageNumberLabel = new JLabel();
			pageNumberLabel.setFont(new Font(strings[34], Font.BOLD, 14));
			pageNumberLabel.setText("");
			this.previewToolBar.add(pageNumberLabel);
			
			// loadDocumentView writes the document's page count into this read-only field.
			pageNumberField = new JTextField();
			pageNumberField.setEditable(false);
			pageNumberField.setFont(new Font(strings[34], Font.PLAIN, 10));
			pageNumberField.setMaximumSize(new Dimension(32, 24));
			pageNumberField.setMinimumSize(new Dimension(32, 24));
			pageNumberField.setPreferredSize(new Dimension(32, 24));
			this.previewToolBar.add(pageNumberField);
			
			this.zoomInToolButton = new JButton();
			this.zoomInToolButton.setIcon(new ImageIcon(getClass().getResource(strings[21])));
			this.zoomInToolButton.addActionListener(new LastPageListener(this));
			this.previewToolBar.add(this.zoomInToolButton);
			
			this.zoomInButton = new JButton();
			this.zoomInButton.setIcon(new ImageIcon(getClass().getResource(strings[12])));
			this.zoomInButton.addActionListener(new ToolbarActionForwarderJ(this));
			this.previewToolBar.add(this.zoomInButton);
			
			this.signButton = new JButton();
			this.signButton.setText(strings[5]);
			this.signButton.setIcon(new ImageIcon(getClass().getResource(strings[13])));
			this.signButton.addActionListener(new ToolbarActionForwarderI(this));
			this.previewToolBar.add(this.signButton);
			
			// The label starts hidden and openImageFile shows it after a signature image is chosen
			// or the chooser closes without one.
			this.signedLabel = new JLabel();
			this.signedLabel.setForeground(Color.RED);
			this.signedLabel.setText(strings[31]+MessageManager.getMessage(strings[19]));
			this.signedLabel.setVisible(false);
			// When AppSettings reports expiry, the label is shown at once with a different text
			// and a bold font instead of waiting for a signature.
			if (!AppSettings.isExpired()) {
				this.previewToolBar.add(this.signedLabel);
			} else {
				this.signedLabel.setFont(new Font(strings[34], Font.BOLD, 12));
				this.signedLabel.setText(strings[36]+MessageManager.getMessage(strings[9]));
				this.signedLabel.setVisible(true);
				this.previewToolBar.add(this.signedLabel);
			}

			this.previewPanel.add(this.previewToolBar);
			add(this.previewPanel, strings[32]);
		} else {
			// This branch builds the second toolbar, which has its own zoom, rotation and
			// page-count fields plus buttons for opening files and images.
			navigationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			navigationPanel.setBorder(BorderFactory.createEtchedBorder());
			
			navigationToolBar = new JToolBar();
			navigationToolBar.setFloatable(false);
			navigationToolBar.setRollover(true);
			
			this.firstPageToolButton = new JButton();
			this.firstPageToolButton.setIcon(new ImageIcon(getClass().getResource(strings[22])));
			this.firstPageToolButton.addActionListener(new ToolbarActionForwarderJ(this));
			this.navigationToolBar.add(this.firstPageToolButton);
			
			this.previousPageToolButton = new JButton();
			this.previousPageToolButton.setIcon(new ImageIcon(getClass().getResource(strings[30])));
			this.previousPageToolButton.addActionListener(new ToolbarActionForwarderK(this));
			this.navigationToolBar.add(this.previousPageToolButton);
			
			this.lastPageToolButton = new JButton();
			this.lastPageToolButton.setIcon(new ImageIcon(getClass().getResource(strings[23])));
			this.lastPageToolButton.addActionListener(new ToolbarActionForwarderL(this));
			this.navigationToolBar.add(this.lastPageToolButton);
			
			// The rotation field is never written in the code shown, so it stays empty.
			this.rotationField = new JTextField();
			this.rotationField.setEditable(false);
			this.rotationField.setPreferredSize(new Dimension(52, 20));
			this.navigationToolBar.add(this.rotationField);
			
			this.nextPageToolButton = new JButton();
			this.nextPageToolButton.setIcon(new ImageIcon(getClass().getResource(strings[27])));
			this.nextPageToolButton.addActionListener(new ToolbarActionForwarderM(this));
			this.navigationToolBar.add(this.nextPageToolButton);
			
			this.printButton = new JButton();
			this.printButton.setIcon(new ImageIcon(getClass().getResource(strings[20])));
			this.printButton.addActionListener(new ToolbarActionForwarderN(this));
			this.navigationToolBar.add(this.printButton);
			
			fitWidthButton = new JButton();
			fitWidthButton.setIcon(new ImageIcon(getClass().getResource(strings[35])));
			fitWidthButton.addActionListener(new ToolbarActionForwarderO(this));
			this.navigationToolBar.add(fitWidthButton);
			
			this.lastPageButton = new JButton();
			this.lastPageButton.setIcon(new ImageIcon(getClass().getResource(strings[11])));
			this.lastPageButton.addActionListener(new ActionForwarderP(this));
			this.navigationToolBar.add(this.lastPageButton);
			
			// updatePageView writes into this field on every view update.
			this.zoomField = new JTextField();
			this.zoomField.setEditable(false);
			this.zoomField.setPreferredSize(new Dimension(44, 20));
			this.navigationToolBar.add(this.zoomField);
			
			pageLabel = new JLabel();
			pageLabel.setFont(new Font(strings[34], Font.PLAIN, 18));
			pageLabel.setText("");
			this.navigationToolBar.add(pageLabel);
			
			// loadDocumentView fills this field with the page count, just like pageNumberField in
			// the other toolbar.
			this.pageCountField = new JTextField();
			this.pageCountField.setEditable(false);
			this.pageCountField.setPreferredSize(new Dimension(44, 20));
			this.navigationToolBar.add(this.pageCountField);
			
			this.zoomOutButton = new JButton();
			this.zoomOutButton.setIcon(new ImageIcon(getClass().getResource(strings[15])));
			this.zoomOutButton.addActionListener(new ToolbarActionForwarderQ(this));
			this.navigationToolBar.add(this.zoomOutButton);
			
			this.previousPageButton = new JButton();
			this.previousPageButton.setIcon(new ImageIcon(getClass().getResource(strings[2])));
			this.previousPageButton.addActionListener(new ActionForwarderR(this));
			this.navigationToolBar.add(this.previousPageButton);
			
			this.fitHeightButton = new JButton();
			this.fitHeightButton.setIcon(new ImageIcon(getClass().getResource(strings[33])));
			this.fitHeightButton.addActionListener(new ActionForwarderT(this));
			this.navigationToolBar.add(this.fitHeightButton);
			
			openFileButton = new JButton();
			openFileButton.setIcon(new ImageIcon(getClass().getResource(strings[29])));
			openFileButton.addActionListener(new ActionForwarderU(this));
			this.navigationToolBar.add(openFileButton);
			
			openImageButton = new JButton();
			openImageButton.setIcon(new ImageIcon(getClass().getResource(strings[17])));
			openImageButton.addActionListener(new ActionForwarderV(this));
			this.navigationToolBar.add(openImageButton);
			
			// signButton is assigned in both branches, so setSigningEnabled, accept, lockView and
			// enableSigning act on whichever button was built.
			signButton = new JButton();
			signButton.setText(MessageManager.getMessage(strings[1]));
			signButton.setIcon(new ImageIcon(getClass().getResource(strings[25])));
			signButton.addActionListener(new ActionForwarderW(this));
			navigationToolBar.add(signButton);
			
			navigationPanel.add(this.navigationToolBar);
			add(navigationPanel, strings[18]);
		}
		
		
		// Display the document panel in the scroll pane
		documentPanel.setLayout(new GridLayout(1, 1));
		
		// add document panel to the frame
		add(scrollPane, strings[28]);
	}
	
	/**
	 * Handle last page button action.
	 */
	private void onLastPage(ActionEvent evt) {
		
		// Each on* wrapper only delegates to the matching action method and adds no checks of its
		// own.
		gotoLastPage(evt);
	}
	
	/**
	 * Handle next page button action.
	 */
	private void onNextPage(ActionEvent evt) {
		
		gotoNextPage(evt);
	}
	
	/**
	 * Handle previous page button action.
	 */
	private void onPreviousPage(ActionEvent evt) {
		
		gotoPreviousPage(evt);
	}
	
	/**
	 * Handle first page button action.
	 */
	private void onFirstPage(ActionEvent evt) {
		
		gotoFirstPage(evt);
	}
	
	/**
	 * Handle zoom-in button action.
	 */
	private void onZoomIn(ActionEvent evt) {
		
		zoomIn(evt);
	}
	
	/**
	 * Handle zoom-out button action.
	 */
	private void onZoomOut(ActionEvent evt) {
		
		zoomOut(evt);
	}
	
	/**
	 * Handle fit-in-window action.
	 */
	private void onFitWidth(ActionEvent evt) {
		
		fitWidth(evt);
	}
	
	/**
	 * Handle fit-in-window action.
	 */
	private void onFitHeight(ActionEvent evt) {
		
		fitHeight(evt);
	}
	
	/**
	 * Handle the zoom out action
	 * 
	 * @param evt
	 *                action event
	 * 
	 */
	private void zoomOut(ActionEvent evt) {
		
		// Zoom is snapped to tenths, scaled to percent, moved down 25 points and turned back into
		// a factor. For example, 1.0 becomes 10 tenths, then 100, then 75, so 0.75. From 0.75,
		// Math.round(7.5) gives 8, so 80, then 55, so 0.55.
		zoom = ((Math.round(zoom * 10.0f)*10.0f) - 25.0f) / 100.0f;
		
		// Keeps the factor positive: from 0.3 the formula gives 30 - 25 = 5, so 0.05, which is
		// raised to 0.1.
		if (zoom < 0.1) zoom = 0.1f;
		
		updatePageView();
	}
	
	/**
	 * Handle the zoom in action
	 * 
	 * @param evt
	 *                action event
	 * 
	 */
	private void zoomIn(ActionEvent evt) {
		
		
		// Same snapping as zoomOut, but 25 points up. For example, 1.0 becomes 1.25, and 1.25
		// rounds to 13 tenths, so 130 + 25 = 155, giving 1.55.
		zoom = ((Math.round(zoom * 10.0f)*10.0f) + 25.0f) / 100.0f;
		
		// Caps the factor at 10.0, which is a thousand percent.
		if (zoom > 10.0f) zoom = 10.0f;
		
		updatePageView();
	}

	/**
	 * Handle the rotate left action
	 * 
	 * @param evt
	 *                action event
	 * 
	 */
	private void rotateLeft(ActionEvent evt) {
		
		// Rotation stays in 0, 90, 180 or 270. For example, 0 - 90 = -90, which wraps to 270.
		rotation -= 90;
		
		if (rotation < 0)
			rotation +=360;
		
		updatePageView();
	}
	
	/**
	 * Handle the rotate right action
	 * 
	 * @param evt
	 *                action event
	 * 
	 */
	private void rotateRight(ActionEvent evt) {
		
		// From 270, adding 90 gives 360, which is reset to 0, so the value never leaves the 0 to
		// 270 range.
		rotation += 90;
		
		if (rotation == 360)
			rotation = 0;
		
		updatePageView();
	}
	
	private void fastForward(ActionEvent evt) {
		// Jumps ten pages forward but stops at the last page. For example, page 5 of 12 gives 15,
		// which is clamped to 12. On the last page nothing is decoded, but the view is still
		// refreshed.
		if (pageNumber < pdfDocument.getPageCount()) {

			pageNumber += 10;

			if (pageNumber > pdfDocument.getPageCount()) {
				pageNumber = pdfDocument.getPageCount();
			}

			try {
				// A decode failure is only printed, and updatePageView still runs with the new
				// pageNumber.
				pdfDocument.decodePage(pageNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		updatePageView();
	}

	private void fastBack(ActionEvent evt) {
		// Jumps ten pages back, stopping at page 1. For example, page 8 gives -2, which is clamped
		// to 1. On page 1 the method returns without refreshing.
		if (pageNumber <= 1) return;

		pageNumber -= 10;

		if (pageNumber < 1) {
			pageNumber = 1;
		}

		try {
			pdfDocument.decodePage(pageNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}

		updatePageView();
	}
	
	private void gotoFirstPage(ActionEvent evt) {
		
		// Always decodes page 1, even when it is already shown.
		pageNumber = 1;
		
		try {
			pdfDocument.decodePage(pageNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		updatePageView();
	}
	
	private void gotoLastPage(ActionEvent evt) {
		
		// Takes the page count as the last page number. For a document with no pages this would be
		// 0, which is outside the 1-based range the other methods keep.
		pageNumber = pdfDocument.getPageCount();
		
		try {
			pdfDocument.decodePage(pageNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		updatePageView();
	}
	
	private void gotoPreviousPage(ActionEvent evt) {
		
		// Stays on page 1, so pageNumber never drops below 1 here.
		if (pageNumber <= 1) return;
		
		pageNumber--;
		
		try {
			pdfDocument.decodePage(pageNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		updatePageView();
	}
	
	private void gotoNextPage(ActionEvent evt) {
		
		// Stays on the last page, so pageNumber never exceeds the page count here.
		if (pageNumber >= pdfDocument.getPageCount()) return;
		
		pageNumber++;
		
		try {
			pdfDocument.decodePage(pageNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		updatePageView();
	}
	
	private void fitWidth(ActionEvent evt) {
		
		// The viewport size is read at click time, so the result depends on the current window
		// size.
		Dimension dimension = scrollPane.getViewport().getSize();
		int width = pdfDocument.getPdfPageData().getCropBoxWidth(pageNumber);
		
		// Keeps a 40-pixel margin. For example, a viewport 840 wide and a crop box 400 wide give
		// (840 - 40) / 400 = 2.0.
		float wwidth = (float)((int) dimension.getWidth() - 40);
		
		zoom = wwidth / (float) width;
		
		updatePageView();
	}
	
	private void fitHeight(ActionEvent evt) {
		
		Dimension dimension = scrollPane.getViewport().getSize();
		// Unlike fitWidth there is no margin, so a 600-high viewport and a 300-high crop box give
		// exactly 2.0.
		int height = pdfDocument.getPdfPageData().getCropBoxHeight(pageNumber);
		
		float hheight = (float)((int) dimension.getHeight());
		
		// A crop box of zero height would make zoom infinite in float division rather than
		// throwing an exception.
		zoom = hheight / (float) height;
		
		updatePageView();
	}

	private void openImageFile(ActionEvent evt) {
		
		File file = null;
		
			JFileChooser chooser = new JFileChooser();
			// Four extension filters are added, and the chooser also keeps its default accept-all
			// filter.
			chooser.addChoosableFileFilter(new ExtensionFileFilter(this, strings[3]));
			chooser.addChoosableFileFilter(new ExtensionFileFilter(this, strings[24]));
			chooser.addChoosableFileFilter(new ExtensionFileFilter(this, strings[26]));
			chooser.addChoosableFileFilter(new ExtensionFileFilter(this, strings[8]));
			// The dialog is modal, so the rest of the method runs after the user closes it.
			int i = chooser.showOpenDialog(this);
			
			if (i == JFileChooser.APPROVE_OPTION) {
				file = chooser.getSelectedFile();
			}
			
			// Cancelling or closing the chooser leaves file null; the label is still shown and
			// nothing is applied.
			if (file == null) {
				signedLabel.setVisible(true);
				return;
			}
			
			try {
				// ImageIO returns null for a file it cannot decode, and that null is passed on to
				// applySignature together with the path.
				BufferedImage image = ImageIO.read(file);
				pdfDocument.applySignature(image, file.getPath());
				// The label is shown only when reading and applying do not throw; an IOException
				// is printed and the label is left as it was.
				signedLabel.setVisible(true);
			} catch(IOException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Acts on whichever sign button the chosen toolbar created.
	 */
	public void setSigningEnabled(boolean enabled) {
		signButton.setEnabled(enabled);
	}
	

	/**
	 * Updates the page number fields, then applies the current zoom and page
	 * to the document view and repaints it.
	 */
	private void updatePageView() {
		
		// The null checks are needed because each field exists in only one of the two toolbars.
		if (this.pageNumberInput != null)
			pageNumberInput.setText(String.valueOf(pageNumber));
		
		if (this.zoomField != null)
			zoomField.setText(String.valueOf(pageNumber));
		
		// now set the page properties and paint the display
		pdfDocument.setPageParameters(zoom, pageNumber);
		// Invalidating and then calling updateUI makes the view lay itself out again and repaint
		// with the new zoom and page.
		pdfDocument.invalidate();
		pdfDocument.updateUI();
	}

	@Override
	public void openPath(String str) throws Exception {
		// Opening by path and opening a File both go through the same view call and then rebuild
		// the panel the same way.
		pdfDocument.openPdfFile(str);
		loadDocumentView();
	}
	
	@Override
	public void saveBytes(byte[] contents, String outputFile) throws Exception {
		// The document is loaded from the byte array only; outputFile is not used here.
		pdfDocument.openPdfArray(contents);
		loadDocumentView();
	}
	
	@Override
	public void openFile(File file) throws Exception {
		// Uses the file's path, so this behaves like openPath with file.getPath().
		pdfDocument.openPdfFile(file.getPath());
		loadDocumentView();
	}
	
	public void loadDocumentView() {

		// remove any old pages
		documentPanel.removeAll();
		
		// View settings and the viewable area are reset before decoding, so a previous document's
		// settings do not carry over.
		pdfDocument.setDisplayView(1, 2);
		pdfDocument.setInset(10, 10);
		pdfDocument.resetViewableArea();
		
		try {
			// Page 1 is decoded before any state changes. If decoding throws, pageNumber, rotation
			// and documentLoaded keep their old values and the view is not added back to the
			// emptied panel.
			pdfDocument.decodePage(1);
			
			pageNumber = 1;
			rotation = 0;
			// refresh checks this flag, so fitWidth runs only after a document has loaded once.
			documentLoaded = true;
			
			documentPanel.add(pdfDocument);
			
			// and add to UI and repaint
			documentPanel.repaint();
			
			if (this.pageNumberField != null) {
				// The page count goes into whichever count field the chosen toolbar created.
				pageNumberField.setText(String.valueOf(pdfDocument.getPageCount()));
			}
			if (this.pageCountField != null) {
				pageCountField.setText(String.valueOf(pdfDocument.getPageCount()));
			}

			// While the panel has not yet been laid out, the viewport size is zero, and that case
			// is detected here.
			Dimension dimension = scrollPane.getViewport().getSize();

			double width = dimension.getWidth();

			double height = dimension.getHeight();

			// viewport not laid out yet: fit the page once it gets a size
			if (width <= 0 && height <= 0) {
				// The listener gets this panel, so it can reach private members through the static
				// dispatch methods.
				scrollPane.addComponentListener(new ViewportResizeListener(this, null));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void reset() {
		// Closing happens only when a document is open, so calling reset twice or before loading
		// does nothing.
		if (!pdfDocument.isOpen()) return;
		pdfDocument.closePdfFile();
	}
	
	@Override
	public void refresh() {
		// Re-fits the width to the current viewport; a null event is fine because fitWidth does
		// not read it.
		if (!documentLoaded) return;
		fitWidth(null);
	}
	
	@Override
	public void accept(KeyCertInfo info) {
		// A non-null certificate enables signing and sets the stamp text formatted from it; null
		// disables the button and clears the stamp text.
		if (info != null) {
			signButton.setEnabled(true);
			pdfDocument.updateStampText(ImageUtils.formatCertInfo(info));
		} else {
			signButton.setEnabled(false);
			pdfDocument.updateStampText(null);
		}
	}

	@Override
	public void lockView() {
		// Disables the button and locks the view together, so no further signature can be placed
		// until enableSigning runs; enableSigning re-enables only the button.
		signButton.setEnabled(false);
		pdfDocument.setLocked(true);
	}
	
	@Override
	public void enableSigning() {
		signButton.setEnabled(true);
	}
	
	/**
	 * Holds the resource paths, font names, layout constraints, labels and message keys that
	 * initComponents and openImageFile index into. It is filled once by the static block before
	 * any instance is built.
	 */
	private static final String strings[];
	
	static {
		// strings are packed as length-prefixed, XOR-masked chunks in two blocks
		String[] array = new String[37];
		// n counts the filled entries of the 37-slot array, at is the read position, size is the
		// current chunk length, and key is the mask key for the current block.
		int n = 0;
		String str = "";
		int len = str.length();
		// The first chunk's length is a fixed character constant, and each later length is read
		// from the character that follows the previous chunk.
		int size = '>';
		int at = -1;
		int key = 112;
		boolean lastBlock = false;

		for (;;) {
			// The pre-increment skips the length character just read; on the first pass it moves
			// from -1 to 0.
			++at;
			String substring = str.substring(at, at + size);
			array[n++] = unmask(substring, key);

			// While characters remain after the chunk, the next one is taken as the next chunk's
			// length and the loop continues.
			if ((at += size) < len) {
				size = str.charAt(at);
				continue;
			}

			if (lastBlock) {
				break;
			}

			// After the first block ends, the loop switches to the second block with its own
			// starting length and key, and it stops when that block runs out.
			lastBlock = true;
			str = "";
			len = str.length();
			size = '@';
			at = -1;
			key = 67;
		}

		strings = array;
	}

	/**
	 * XORs every character with the block key combined with a seven-step mask chosen by index % 7.
	 * Because XOR undoes itself, applying the same key and mask sequence again gives back the
	 * input.
	 */
	private static String unmask(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 34;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 27;
					break;
				case 5:
					mask = 39;
					break;
				default:
					mask = 6;
					break;
			}
			// Each character is combined with key ^ mask; for example, index 7 uses the same mask
			// as index 0.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}

	/**
	 * These static, package-level methods take the instance explicitly and call its private
	 * members, so helper classes in this package can reach them. This one calls fitWidth directly,
	 * skipping onFitWidth.
	 */
	static void dispatchOpenFile(PdfSignatureViewer __this, ActionEvent evt) {
		__this.fitWidth(evt);
	}

	/**
	 * Gives same-package helpers access to the private scroll pane.
	 */
	static JScrollPane getScrollPane(PdfSignatureViewer __this) {
		return __this.scrollPane;
	}

	/**
	 * Runs onFitHeight.
	 */
	static void dispatchOnFitHeight(PdfSignatureViewer __this, ActionEvent evt) {
		__this.onFitHeight(evt);
	}

	/**
	 * Runs onFitWidth.
	 */
	static void dispatchOnZoomIn(PdfSignatureViewer __this, ActionEvent evt) {
		__this.onFitWidth(evt);
	}

	/**
	 * Runs onZoomOut.
	 */
	static void dispatchOnZoomOut(PdfSignatureViewer __this, ActionEvent evt) {
		__this.onZoomOut(evt);
	}

	/**
	 * Runs onZoomIn.
	 */
	static void dispatchOnFirstPage(PdfSignatureViewer __this, ActionEvent evt) {
		__this.onZoomIn(evt);
	}

	/**
	 * Runs onFirstPage.
	 */
	static void dispatchOnPreviousPage(PdfSignatureViewer __this, ActionEvent evt) {
		__this.onFirstPage(evt);
	}

	/**
	 * Runs onPreviousPage.
	 */
	static void dispatchOnNextPage(PdfSignatureViewer __this, ActionEvent evt) {
		__this.onPreviousPage(evt);
	}

	/**
	 * Runs onNextPage.
	 */
	static void dispatchOnLastPage(PdfSignatureViewer __this, ActionEvent evt) {
		__this.onNextPage(evt);
	}

	/**
	 * Runs onLastPage.
	 */
	static void dispatchFitHeightBody(PdfSignatureViewer __this, ActionEvent evt) {
		__this.onLastPage(evt);
	}

	/**
	 * Runs openImageFile, which opens the modal chooser.
	 */
	static void dispatchFitWidth(PdfSignatureViewer __this, ActionEvent evt) {
		__this.openImageFile(evt);
	}

	/**
	 * Runs fitHeight directly.
	 */
	static void dispatchZoomOut(PdfSignatureViewer __this, ActionEvent evt) {
		__this.fitHeight(evt);
	}

	/**
	 * Runs zoomOut directly.
	 */
	static void dispatchFastBack(PdfSignatureViewer __this, ActionEvent evt) {
		__this.zoomOut(evt);
	}

	/**
	 * Runs zoomIn directly.
	 */
	static void dispatchGotoFirstPage(PdfSignatureViewer __this, ActionEvent evt) {
		__this.zoomIn(evt);
	}

	/**
	 * Runs gotoFirstPage.
	 */
	static void dispatchFastForward(PdfSignatureViewer __this, ActionEvent evt) {
		__this.gotoFirstPage(evt);
	}

	/**
	 * Runs fastBack, the ten-page jump backwards.
	 */
	static void dispatchGotoLastPage(PdfSignatureViewer __this, ActionEvent evt) {
		__this.fastBack(evt);
	}

	/**
	 * Runs gotoPreviousPage directly, without the onPreviousPage wrapper.
	 */
	static void dispatchGotoPreviousPage(PdfSignatureViewer __this, ActionEvent evt) {
		__this.gotoPreviousPage(evt);
	}

	/**
	 * Runs gotoNextPage directly, without the onNextPage wrapper.
	 */
	static void dispatchGotoNextPage(PdfSignatureViewer __this, ActionEvent evt) {
		__this.gotoNextPage(evt);
	}

	/**
	 * Runs fastForward, the ten-page jump forwards.
	 */
	static void dispatchGotoFitWidth(PdfSignatureViewer __this, ActionEvent evt) {
		__this.fastForward(evt);
	}

	/**
	 * Runs gotoLastPage.
	 */
	static void dispatchRotateLeft(PdfSignatureViewer __this, ActionEvent evt) {
		__this.gotoLastPage(evt);
	}

	/**
	 * Runs rotateRight.
	 */
	static void dispatchRotateRight(PdfSignatureViewer __this, ActionEvent evt) {
		__this.rotateRight(evt);
	}

	/**
	 * Runs rotateLeft.
	 */
	static void dispatchRotateLeftAction(PdfSignatureViewer __this, ActionEvent evt) {
		__this.rotateLeft(evt);
	}

}

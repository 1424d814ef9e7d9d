/*
 * Shows a document page inside a scroll pane, with one of two toolbars for paging, zooming,
 * rotating, opening an image preview and signing. The panel keeps the current page, zoom factor,
 * rotation and loaded flag, and `PdfCropView` does the rendering. Each button's listener is given
 * this panel and reaches the private handlers through the static `invoke*` helpers. A handler
 * changes the state, asks `pdfView` to decode the new page if needed, then calls `refreshView` to
 * push the zoom and page to the view. A document must be opened through `open`, `openData` or
 * `openFile` before paging is useful, because each of them ends in `displayDocument`.
 */
package pl.com.galmelix.digitalsignature.util.render;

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

public class PdfViewPanel extends AbstractDataPanel implements PdfDocumentHandler, SignatureStateListener
{

	private static final long serialVersionUID = 5955891649336239741L;
	private JButton previousPageButton;
	private JButton firstPageButton;
	private JButton rotateRightButton;
	private JButton fitWidthButton;
	private JButton jumpBackButton;
	private JButton jumpForwardButton;
	private JButton nextPageButton;
	private JButton zoomInButton;
	private JLabel zoomLabel;
	private JLabel pageLabel;
	private JToolBar zoomToolBar;
	private JToolBar navToolBar;
	private JPanel toolBarPanel;
	private JTextField totalPagesField;
	private JTextField pageCountField;
	private JTextField pageNumberField;
	private JFormattedTextField pageNumberInput;
	private JTextField widthField;
	private JButton rotateLeftButton;
	private JButton openFileButton;
	private JButton fitHeightButton;
	private JButton lastPageButton;
	private JButton zoomOutButton;
	private JButton zoomFitButton;
	private JScrollPane scrollPane;
	private JPanel navPanel;
	private JButton showFirstPageButton;
	private JButton zoomResetButton;
	private JPanel pageView;
	private JButton zoomOutButton2;
	private JButton fitPageButton;
	private JButton zoomOutBtn;
	private JButton lastPageBtn;
	private JButton signButton;
	private JLabel statusLabel;

	/**
	 * Result sink shared with `pdfView`, set only through `setListener`.
	 */
	private ResultSink listener = null;
	
	public ResultSink getListener() {
		return listener;
	}

	/**
	 * Forwards the sink so that this panel and the render view report to the same target.
	 */
	public void setListener(ResultSink listener) {
		this.listener = listener;
		pdfView.setListener(listener);
	}

	/**
	 * Renders the document; it is created with the panel, so every method may use it without a
	 * null check.
	 */
	private PdfCropView pdfView = new PdfCropView();
	/**
	 * One-based page number, kept between 1 and the page count by the navigation methods.
	 */
	private int currentPage = 1;
	/**
	 * Scale passed to the view; zoom buttons keep it between 0.1 and 10, but the fit methods set
	 * it from the viewport size with no limits.
	 */
	private float zoomFactor = 1.00f;
	/**
	 * Degrees in steps of 90, kept in 0..270 by the rotate handlers and reset to 0 when a document
	 * is displayed.
	 */
	private int rotation = 0;
	/**
	 * Set only after the first page of a document decodes; `close` checks it before refitting.
	 */
	private boolean documentLoaded = false;

	/**
	 * Passes the settings straight to the view's crop configuration.
	 */
	public void setSource(final ViewSettings keyStoreProvider)
	{
		pdfView.setCropSettings(keyStoreProvider);
	}

	/**
	 * `showCtrl` goes to the base class, whose `isCompact()` result then picks the toolbar built
	 * in `initComponents`.
	 */
	public PdfViewPanel(boolean showCtrl)
	{
		super(showCtrl);
		initComponents();
	}

	/**
	 * Builds only one of the two toolbars, so the controls that belong to the other one stay null;
	 * `refreshView`, `displayDocument` and `openImageFile` check those fields for that reason.
	 */
	private void initComponents()
	{
		setLayout(new BorderLayout());

		pageView = new PageViewPanel(this);
		scrollPane = new JScrollPane();
		// Both scroll bars always show, so the viewport size does not change when a page grows
		// past it.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setViewportView(pageView);

		// The compact layout gets navigation, fit and zoom buttons, the page fields and a status
		// label; the other layout adds jump, rotate and image-open buttons.
		if (isCompact())
		{
			navPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			navPanel.setBorder(BorderFactory.createEtchedBorder());

			navToolBar = new JToolBar();
			navToolBar.setFloatable(false);
			navToolBar.setRollover(true);

			// Icons are loaded as class-path resources whose paths come from the `labels` table,
			// and each listener receives this panel.
			lastPageButton = new JButton();
			lastPageButton.setIcon(new ImageIcon(getClass().getResource(labels[28])));
			lastPageButton.addActionListener(new LastPageButtonListener(this));
			navToolBar.add(lastPageButton);

			zoomFitButton = new JButton();
			zoomFitButton.setIcon(new ImageIcon(getClass().getResource(labels[7])));
			zoomFitButton.addActionListener(new ZoomFitButtonListener(this));
			navToolBar.add(zoomFitButton);

			lastPageBtn = new JButton();
			lastPageBtn.setIcon(new ImageIcon(getClass().getResource(labels[10])));
			lastPageBtn.addActionListener(new LastPageBtnListener(this));
			navToolBar.add(lastPageBtn);

			fitPageButton = new JButton();
			fitPageButton.setIcon(new ImageIcon(getClass().getResource(labels[30])));
			fitPageButton.addActionListener(new FitPageButtonListener(this));
			navToolBar.add(fitPageButton);

			zoomResetButton = new JButton();
			zoomResetButton.setIcon(new ImageIcon(getClass().getResource(labels[19])));
			zoomResetButton.addActionListener(new ZoomResetButtonListener(this));
			navToolBar.add(zoomResetButton);

			firstPageButton = new JButton();
			firstPageButton.setIcon(new ImageIcon(getClass().getResource(labels[11])));
			firstPageButton.addActionListener(new FirstPageButtonListener(this));
			navToolBar.add(firstPageButton);

			// Read-only field of fixed size that shows the current page; only `refreshView` writes
			// to it.
			pageNumberInput = new JFormattedTextField();
			pageNumberInput.setEditable(false);
			pageNumberInput.setFont(new Font(labels[14], Font.PLAIN, 10));
			pageNumberInput.setMaximumSize(new Dimension(32, 24));
			pageNumberInput.setMinimumSize(new Dimension(32, 24));
			pageNumberInput.setPreferredSize(new Dimension(32, 24));
			navToolBar.add(pageNumberInput);

			pageLabel = new JLabel();
			pageLabel.setFont(new Font(labels[37], Font.BOLD, 14));
			pageLabel.setText("");
			navToolBar.add(pageLabel);

			// Read-only field that shows the page count, written by `displayDocument`.
			pageCountField = new JTextField();
			pageCountField.setEditable(false);
			pageCountField.setFont(new Font(labels[37], Font.PLAIN, 10));
			pageCountField.setMaximumSize(new Dimension(32, 24));
			pageCountField.setMinimumSize(new Dimension(32, 24));
			pageCountField.setPreferredSize(new Dimension(32, 24));
			navToolBar.add(pageCountField);

			zoomInButton = new JButton();
			zoomInButton.setIcon(new ImageIcon(getClass().getResource(labels[24])));
			zoomInButton.addActionListener(new ZoomInButtonListener(this));
			navToolBar.add(zoomInButton);

			fitWidthButton = new JButton();
			fitWidthButton.setIcon(new ImageIcon(getClass().getResource(labels[29])));
			fitWidthButton.addActionListener(new FitWidthButtonListener(this));
			navToolBar.add(fitWidthButton);

			// `signButton` is created in both layouts, so the signing methods can use it without a
			// null check.
			signButton = new JButton();
			signButton.setText(MessageManager.getMessage(labels[0]));
			signButton.setIcon(new ImageIcon(getClass().getResource(labels[4])));
			signButton.addActionListener(new SignButtonListener(this));
			navToolBar.add(signButton);
			
			// Starts hidden; `openImageFile` shows it later, or it is shown at once with a bolder
			// font and another message when `AppSettings.isExpired()` is true.
			statusLabel = new JLabel();
			statusLabel.setForeground(Color.RED);
			statusLabel.setText(labels[6]+ MessageManager.getMessage(labels[1]));
			statusLabel.setVisible(false);
			if (AppSettings.isExpired()) {
				statusLabel.setFont(new Font(labels[37], Font.BOLD, 12));
				statusLabel.setText(labels[32]+ MessageManager.getMessage(labels[21]));
				statusLabel.setVisible(true);
			}
			navToolBar.add(statusLabel);
			navPanel.add(navToolBar);
			// The layout constraint string comes from the `labels` table, as it does for the
			// toolbar in the other branch and for the scroll pane.
			add(navPanel, labels[35]);
		}
		else
		{
			toolBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			toolBarPanel.setBorder(BorderFactory.createEtchedBorder());

			zoomToolBar = new JToolBar();
			zoomToolBar.setFloatable(false);
			zoomToolBar.setRollover(true);

			fitHeightButton = new JButton();
			fitHeightButton.setIcon(new ImageIcon(getClass().getResource(labels[13])));
			fitHeightButton.addActionListener(new FitHeightButtonListener(this));
			zoomToolBar.add(fitHeightButton);

			zoomOutButton = new JButton();
			zoomOutButton.setIcon(new ImageIcon(getClass().getResource(labels[8])));
			zoomOutButton.addActionListener(new ZoomOutButtonListener(this));
			zoomToolBar.add(zoomOutButton);

			zoomOutBtn = new JButton();
			zoomOutBtn.setIcon(new ImageIcon(getClass().getResource(labels[17])));
			zoomOutBtn.addActionListener(new ZoomOutBtnListener(this));
			zoomToolBar.add(zoomOutBtn);

			// Read-only field in the full toolbar; no method in this class writes to it.
			widthField = new JTextField();
			widthField.setEditable(false);
			widthField.setPreferredSize(new Dimension(52, 20));
			zoomToolBar.add(widthField);

			zoomOutButton2 = new JButton();
			zoomOutButton2.setIcon(new ImageIcon(getClass().getResource(labels[34])));
			zoomOutButton2.addActionListener(new ZoomOutButton2Listener(this));
			zoomToolBar.add(zoomOutButton2);

			showFirstPageButton = new JButton();
			showFirstPageButton.setIcon(new ImageIcon(getClass().getResource(labels[12])));
			showFirstPageButton.addActionListener(new ShowFirstPageButtonListener(this));
			zoomToolBar.add(showFirstPageButton);

			jumpBackButton = new JButton();
			jumpBackButton.setIcon(new ImageIcon(getClass().getResource(labels[15])));
			jumpBackButton.addActionListener(new JumpBackButtonListener(this));
			zoomToolBar.add(jumpBackButton);

			previousPageButton = new JButton();
			previousPageButton.setIcon(new ImageIcon(getClass().getResource(labels[9])));
			previousPageButton.addActionListener(new PreviousPageButtonListener(this));
			zoomToolBar.add(previousPageButton);

			// Full-toolbar counterpart of `pageNumberInput`, updated by `refreshView`.
			pageNumberField = new JTextField();
			pageNumberField.setEditable(false);
			pageNumberField.setPreferredSize(new Dimension(44, 20));
			zoomToolBar.add(pageNumberField);

			zoomLabel = new JLabel();
			zoomLabel.setFont(new Font(labels[37], Font.PLAIN, 18));
			zoomLabel.setText("");
			zoomToolBar.add(zoomLabel);

			// Full-toolbar counterpart of `pageCountField`, filled by `displayDocument`.
			totalPagesField = new JTextField();
			totalPagesField.setEditable(false);
			totalPagesField.setPreferredSize(new Dimension(44, 20));
			zoomToolBar.add(totalPagesField);

			nextPageButton = new JButton();
			nextPageButton.setIcon(new ImageIcon(getClass().getResource(labels[26])));
			nextPageButton.addActionListener(new NextPageButtonListener(this));
			zoomToolBar.add(nextPageButton);

			jumpForwardButton = new JButton();
			jumpForwardButton.setIcon(new ImageIcon(getClass().getResource(labels[31])));
			jumpForwardButton.addActionListener(new JumpForwardButtonListener(this));
			zoomToolBar.add(jumpForwardButton);

			rotateRightButton = new JButton();
			rotateRightButton.setIcon(new ImageIcon(getClass().getResource(labels[23])));
			rotateRightButton.addActionListener(new RotateRightButtonListener(this));
			zoomToolBar.add(rotateRightButton);

			openFileButton = new JButton();
			openFileButton.setIcon(new ImageIcon(getClass().getResource(labels[16])));
			openFileButton.addActionListener(new OpenFileButtonListener(this));
			zoomToolBar.add(openFileButton);

			rotateLeftButton = new JButton();
			rotateLeftButton.setIcon(new ImageIcon(getClass().getResource(labels[20])));
			rotateLeftButton.addActionListener(new RotateLeftButtonListener(this));
			zoomToolBar.add(rotateLeftButton);

			// Same field as in the compact branch, but with a different text, icon and listener
			// class.
			signButton = new JButton();
			signButton.setText(MessageManager.getMessage(labels[18]));
			signButton.setIcon(new ImageIcon(getClass().getResource(labels[36])));
			signButton.addActionListener(new ToolBarSignButtonListener(this));
			zoomToolBar.add(signButton);

			toolBarPanel.add(zoomToolBar);

			add(toolBarPanel, labels[5]);
		}

		// A 1x1 grid makes the single render view added by `displayDocument` fill the page panel.
		pageView.setLayout(new GridLayout(1, 1, 0, 0));

		add(scrollPane, labels[2]);
	}

	/**
	 * The `on*` methods forward to the same handlers that the direct `invoke*` helpers reach, so
	 * both routes behave the same.
	 */
	private void onLastPage(ActionEvent evt)
	{
		showLastPage(evt);
	}

	private void onNextPage(ActionEvent evt)
	{
		showNextPage(evt);
	}

	private void onPreviousPage(ActionEvent evt)
	{
		showPreviousPage(evt);
	}

	private void onFirstPage(ActionEvent evt)
	{
		showFirstPage(evt);
	}

	private void onZoomIn(ActionEvent evt)
	{
		zoomIn(evt);
	}

	private void onZoomOut(ActionEvent evt)
	{
		zoomOut(evt);
	}

	private void onFitWidth(ActionEvent evt)
	{
		fitWidth(evt);
	}

	private void onFitHeight(ActionEvent evt)
	{
		fitHeight(evt);
	}

	/**
	 * Rounds the zoom to one decimal, then steps it down by a quarter.
	 */
	private void zoomOut(ActionEvent e)
	{
		// For zoom 1.0: round(10)=10, 10*10-25=75, 75/100 gives 0.75; for 0.75: round(7.5)=8,
		// 80-25=55, giving 0.55.
		zoomFactor = ((float) Math.round(zoomFactor * 10)*10 - 25) / 100;

		// Lower limit, so repeated zoom-out clicks cannot reach zero or a negative scale.
		if (zoomFactor < 0.1)
		{
			zoomFactor = 0.1f;
		}

		refreshView();
	}

	/**
	 * The step up mirrors `zoomOut`, with the same rounding first.
	 */
	private void zoomIn(ActionEvent e)
	{
		// For 1.0 this gives 1.25; for 1.25, round(12.5)=13, and 130+25=155 gives 1.55, so steps
		// after the first are not exactly a quarter.
		zoomFactor = ((float) Math.round(zoomFactor * 10)*10 + 25) / 100;
		if (zoomFactor > 10)
		{
			zoomFactor = 10f;
		}

		refreshView();
	}

	private void rotateLeft(ActionEvent e)
	{
		rotation -= 90;

		// Wraps negative values, so 0 minus 90 becomes 270.
		if (rotation < 0)
		{
			rotation += 360;
		}

		refreshView();
	}

	private void rotateRight(ActionEvent e)
	{
		rotation += 90;
		// Wraps 270 plus 90 back to 0, which keeps the value below 360.
		if (rotation == 360)
		{
			rotation = 0;
		}

		refreshView();
	}

	/**
	 * Moves ten pages forward but stops at the last page; for example, page 95 of 100 goes to 105
	 * and is then clamped to 100.
	 */
	private void jumpForward(ActionEvent e)
	{
		// On the last page nothing moves or decodes, but the view is still refreshed below.
		if (currentPage < pdfView.getPageCount())
		{
			currentPage += 10;

			if (currentPage > pdfView.getPageCount())
			{
				currentPage = pdfView.getPageCount();
			}

			// Decode errors are only printed, and `currentPage` keeps its new value.
			try
			{
				pdfView.decodePage(currentPage);
			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}


		refreshView();
	}

	/**
	 * Moves ten pages back with a floor of 1; for example, page 5 goes to -5 and is then set to 1.
	 */
	private void jumpBack(ActionEvent e)
	{
		// Returns early on the first page, so no decode or refresh happens.
		if (currentPage <= 1)
		{
			return;
		}

		currentPage -= 10;
		if (currentPage < 1)
		{
			currentPage = 1;
		}

		try
		{
			pdfView.decodePage(currentPage);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		refreshView();
	}

	/**
	 * Always decodes page 1, even when it is already the current page.
	 */
	private void showFirstPage(ActionEvent e)
	{
		currentPage = 1;

		try
		{
			pdfView.decodePage(currentPage);
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		refreshView();
	}

	/**
	 * Assumes a document is open; the page count becomes the new current page.
	 */
	private void showLastPage(ActionEvent e)
	{
		currentPage = pdfView.getPageCount();

		try
		{
			pdfView.decodePage(currentPage);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		refreshView();
	}

	/**
	 * Steps back one page; nothing happens on page 1.
	 */
	private void showPreviousPage(ActionEvent e)
	{
		if (currentPage <= 1)
		{
			return;
		}

		currentPage--;

		try
		{
			pdfView.decodePage(currentPage);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		refreshView();
	}

	/**
	 * Steps forward one page; nothing happens on the last page.
	 */
	private void showNextPage(ActionEvent e)
	{
		if (currentPage >= pdfView.getPageCount())
		{
			return;
		}

		currentPage++;

		try
		{
			pdfView.decodePage(currentPage);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		refreshView();
	}

	/**
	 * Sets the zoom so that the crop box of the current page fits the viewport width, with a
	 * 40-pixel margin.
	 */
	private void fitWidth(ActionEvent e)
	{
		Dimension d = scrollPane.getViewport().getSize();
		int width = pdfView.getPdfPageData().getCropBoxWidth(currentPage);
		// For example, a 652-pixel viewport and a 612-unit crop width give (652-40)/612 = 1.0.
		zoomFactor = ((int)d.getWidth() - 40) / (float)width;

		refreshView();
	}

	/**
	 * Same as `fitWidth`, but for the crop box height with a 20-pixel margin.
	 */
	private void fitHeight(ActionEvent e)
	{
		Dimension d = scrollPane.getViewport().getSize();
		int height = pdfView.getPdfPageData().getCropBoxHeight(currentPage);
		zoomFactor = ((int)d.getHeight() - 20) / (float)height;

		refreshView();
	}

	/**
	 * Lets the user pick an image file and shows it as a preview in the render view, together with
	 * its path.
	 */
	private void openImageFile(ActionEvent e)
	{
		File selectedFile = null;
		JFileChooser chooser = new JFileChooser();
		// The filter's description and extensions come from the `labels` table.
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				labels[27], labels[3], labels[22], labels[33], labels[25]);
		chooser.setFileFilter(filter);

		// Modal dialog; `selectedFile` stays null unless the user approves.
		int returnVal = chooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			selectedFile = chooser.getSelectedFile();
		}

		if (selectedFile != null)
		{
			try
			{
				// `ImageIO.read` returns null when no registered reader accepts the file, and that
				// null is passed on as is.
				BufferedImage image = ImageIO.read(selectedFile);
				pdfView.setPreview(image, selectedFile.getPath());
				// `statusLabel` exists only in the compact layout.
				if (statusLabel != null)
				{
					statusLabel.setVisible(true);
				}
			} catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		else if (statusLabel != null)
		{
			// The status label is also shown when the dialog is cancelled; only the `IOException`
			// path leaves it unchanged.
			statusLabel.setVisible(true);
		}
	}

	/**
	 * Works in both layouts, because `signButton` is always created.
	 */
	public void setSignEnabled(boolean value) {
		signButton.setEnabled(value);
	}

	/**
	 * Copies the current page into whichever page field exists, then pushes zoom and page to the
	 * view, clears its selection and forces it to lay out and repaint again.
	 */
	private void refreshView()
	{
		if (pageNumberInput != null) {
			pageNumberInput.setText(currentPage + "");
		}
		
		if (pageNumberField != null) {
     	   pageNumberField.setText(currentPage + "");
		} 
		
       // Rotation is not passed here; only zoom and page reach the view.
       pdfView.setPageParameters(zoomFactor, currentPage);
       pdfView.clearSelection();
       pdfView.invalidate();
       pdfView.updateUI();
	}

	@Override
	public void open(String path) throws Exception
	{
		pdfView.openPdfFile(path);
		displayDocument();
	}

	/**
	 * Loads the document from memory; `name` is not passed to the view.
	 */
	@Override
	public void openData(byte[] data,String name) throws Exception {
		pdfView.openPdfArray(data);
		displayDocument();
	}

	@Override
	public void openFile(File file) throws Exception
	{
		pdfView.openPdfFile(file.getPath());
		displayDocument();
	}

	/**
	 * Resets the view for a newly opened document and shows page 1.
	 */
	public void displayDocument()
	{
		// Removes any earlier view before it is added again below, so the page panel never holds
		// two copies.
		pageView.removeAll();
		pdfView.setInset(10, 10);
		pdfView.resetCurrentPrintPage();
		pdfView.alignPages(2);

		try
		{
			// If decoding page 1 throws, the page, rotation and loaded flag below are left
			// unchanged and the view is not re-added.
			pdfView.decodePage(1);
			currentPage = 1;
			rotation = 0;
			documentLoaded = true;
			pageView.add(pdfView);
			pageView.repaint();

			// Only one of the two count fields exists, depending on the layout.
			if (pageCountField != null)
			{
				pageCountField.setText(pdfView.getPageCount() + "");
			}

			if (totalPagesField != null)
			{
				totalPagesField.setText(pdfView.getPageCount() + "");
			}

			// The viewport has no size yet, so wait until the scroll pane is laid out
			Dimension size = scrollPane.getViewport().getSize();
			// Both dimensions must be non-positive; a viewport with just one zero dimension does
			// not register the listener.
			if (size.getWidth() <= 0 
					&& size.getHeight() <= 0)
			{
				scrollPane.addComponentListener(new ScrollPaneComponentListener(this,null));
			}
		} catch (Exception e)
		{
			// Errors are printed only; callers of `open`, `openData` and `openFile` get no
			// exception from this step.
			e.printStackTrace();
		}
	}

	/**
	 * Closes the document in the view when one is open; the panel's own page and zoom fields are
	 * not reset.
	 */
	@Override
	public void refresh()
	{
		if (pdfView.isOpen())
		{
			pdfView.closePdfFile();
		}
	}

	/**
	 * Refits to width, but only after a document has displayed successfully; `fitWidth` ignores
	 * its event, so null is passed.
	 */
	@Override
	public void close() 
	{
		if (documentLoaded)
		{
			fitWidth(null);
		}
	}

	/**
	 * A non-null certificate sends its formatted details to the view and enables signing only when
	 * `isReset` is true; a null certificate disables signing and clears the text.
	 */
	@Override
	public void setKeyInfo(KeyCertInfo cert, boolean isReset) {
		if (cert != null) {
			if (isReset) {
		        signButton.setEnabled(true);
			}
			
	        pdfView.updateText(ImageUtils.formatCertInfo(cert));
		} 
		else {
	        signButton.setEnabled(false);
	        pdfView.updateText(null);
		}
	}

	/**
	 * Disables signing and also locks the view, while `enableSigning` re-enables only the button.
	 */
	@Override
	public void lockView() {
		signButton.setEnabled(false);
		pdfView.setLocked(true);
	}

	@Override
	public void enableSigning() {
		signButton.setEnabled(true);
	}

	/**
	 * These static helpers give code in the same package a way to call the private handlers, which
	 * it could not reach directly.
	 */
	static void invokeOnFitHeight(PdfViewPanel panel, ActionEvent event) {
		panel.onFitHeight(event);
	}

	static void invokeOnFitWidth(PdfViewPanel panel, ActionEvent event) {
		panel.onFitWidth(event);
	}

	static void invokeOnZoomOut(PdfViewPanel panel, ActionEvent event) {
		panel.onZoomOut(event);
	}

	static void invokeOnZoomIn(PdfViewPanel panel, ActionEvent event) {
		panel.onZoomIn(event);
	}

	static void invokeOnFirstPage(PdfViewPanel panel, ActionEvent event) {
		panel.onFirstPage(event);
	}

	static void invokeOnPreviousPage(PdfViewPanel panel, ActionEvent event) {
		panel.onPreviousPage(event);
	}

	static void invokeOnNextPage(PdfViewPanel panel, ActionEvent event) {
		panel.onNextPage(event);
	}

	static void invokeOnLastPage(PdfViewPanel panel, ActionEvent event) {
		panel.onLastPage(event);
	}

	static void invokeOpenImageFile(PdfViewPanel panel, ActionEvent event) {
		panel.openImageFile(event);
	}

	static void invokeFitHeight(PdfViewPanel panel, ActionEvent event) {
		panel.fitHeight(event);
	}

	static void invokeFitWidth(PdfViewPanel panel, ActionEvent event) {
		panel.fitWidth(event);
	}

	static void invokeZoomOut(PdfViewPanel panel, ActionEvent event) {
		panel.zoomOut(event);
	}

	static void invokeZoomIn(PdfViewPanel panel, ActionEvent event) {
		panel.zoomIn(event);
	}

	static void invokeShowFirstPage(PdfViewPanel panel, ActionEvent event) {
		panel.showFirstPage(event);
	}

	static void invokeJumpBack(PdfViewPanel panel, ActionEvent event) {
		panel.jumpBack(event);
	}

	static void invokeShowPreviousPage(PdfViewPanel panel, ActionEvent event) {
		panel.showPreviousPage(event);
	}

	static void invokeShowNextPage(PdfViewPanel panel, ActionEvent event) {
		panel.showNextPage(event);
	}

	static void invokeJumpForward(PdfViewPanel panel, ActionEvent event) {
		panel.jumpForward(event);
	}

	static void invokeShowLastPage(PdfViewPanel panel, ActionEvent event) {
		panel.showLastPage(event);
	}

	static void invokeRotateRight(PdfViewPanel panel, ActionEvent event) {
		panel.rotateRight(event);
	}

	static void invokeRotateLeft(PdfViewPanel panel, ActionEvent event) {
		panel.rotateLeft(event);
	}

	/**
	 * Gives package code the scroll pane, for example to inspect its viewport.
	 */
	static JScrollPane getScrollPane(PdfViewPanel panel) {
		return panel.scrollPane;
	}


	/**
	 * Cleared to null when the class loads; only `setStrings` changes it.
	 */
	private static String[] strings;
	/**
	 * Icon paths, font names, message keys, layout constraints and filter entries used in this
	 * class, indexed 0 to 37.
	 */
	private static final String[] labels;

	// Decodes the packed label strings; the second part uses a different key
	static
	{
		// One slot for each of the 38 entries read by index elsewhere in this class.
		String[] local = new String[38];
		int count = 0;
		String decoded = "";
		int pos = "".length();
		setStrings(null);
		char delim = '\n';
		int index = -1;
		// Mask for the first pass; the second pass replaces it.
		int lenMask = 67;
		boolean secondPart = false;

		while (true)
		{
			index++;
			// Takes the next segment; its length is held in `delim`, which starts from a fixed
			// value and later comes from the character just before each segment.
			char[] data = decoded.substring(index, index + delim).toCharArray();
			int lenAdjust = 0;

			do
			{
				int xorKey;
				// The per-character key repeats every seven positions within a segment.
				switch (lenAdjust % 7)
				{
					case 0:
						xorKey = 2;
						break;
					case 1:
						xorKey = 3;
						break;
					case 2:
						xorKey = 113;
						break;
					case 3:
						xorKey = 57;
						break;
					case 4:
						xorKey = 107;
						break;
					case 5:
						xorKey = 109;
						break;
					default:
						xorKey = 46;
						break;
				}

				// Each character is XORed with the pass mask combined with its position key.
				data[lenAdjust] = (char) (data[lenAdjust] ^ (lenMask ^ xorKey));
				lenAdjust++;
			} while (lenAdjust < data.length);

			local[count++] = new String(data).intern();
			// Moves past the segment; if more packed text remains, the character there gives the
			// next segment's length.
			if ((index += delim) < pos)
			{
				delim = decoded.charAt(index);
				continue;
			}

			// The loop ends once the second pass has used up its text.
			if (secondPart)
			{
				break;
			}

			// Resets the position, the first length and the mask for the second pass, and sets the
			// flag that ends the loop after it.
			decoded = "";
			pos = "".length();
			delim = '8';
			index = -1;
			lenMask = 78;
			secondPart = true;
		}

		// Assigned only after both passes finish, so the final field is set exactly once.
		labels = local;
	}

	/**
	 * @return the strings
	 */
	public static String[] getStrings()
	{
		// Returns whatever `setStrings` last stored, or null after class loading.
		return strings;
	}

	/**
	 * @param s the strings to set
	 */
	public static void setStrings(String[] s)
	{
		// Replaces the shared static array for every instance.
		strings = s;
	}
}

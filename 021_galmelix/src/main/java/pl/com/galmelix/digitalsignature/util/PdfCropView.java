/*
 * Shows a PDF page through the JPedal decoder and lets the user drag a rectangle on it that marks
 * where a signature stamp goes. Mouse handlers store two corner points in component pixels. Each
 * paint turns those points into an origin and size, draws the outline and, once dragging stops, a
 * stamp built from the preview image and text. computeCrop converts that pixel rectangle back into
 * percentages of the page, measured from its bottom edge, and sends them to the ResultSink on
 * release, on a preview change and on every paint. A ViewSettings preset can place the rectangle
 * from such percentages instead of the mouse.
 */
package pl.com.galmelix.digitalsignature.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.jpedal.PdfDecoder;
import org.jpedal.fonts.FontMappings;
import org.jpedal.objects.PdfPageData;

import pl.com.galmelix.config.flags.ConfigFlags;
import pl.com.galmelix.crypto.common.utils.SignaturePlacement;
import pl.com.galmelix.crypto.common.utils.StampImageUtils;
import pl.com.galmelix.crypto.common.utils.ViewSettings;
import pl.com.galmelix.crypto.library.gui.output.ResultSink;

public class PdfCropView extends PdfDecoder implements MouseListener, MouseMotionListener {
    private float initialScaling = getScaling();
	private int initialPageNumber = getPageNumber();
	private static final long serialVersionUID = 2828256295436482750L;
	/**
	 * Corner points of the selection in component pixels, as pressed and dragged; they can be in
	 * any order.
	 */
	private Point startPoint, endPoint;
    /**
     * Normalized selection rectangle, written by drawSelection and read by computeCrop and
     * drawPreview; a height of 0 means no rectangle has been drawn since the last press or clear.
     */
    private int width = 0, height = 0, originX = 0, originY = 0;
    private float zoomFactor = 1;
    private Image image = null;
	private BufferedImage pageImage = null;
	private String filePath = null;
	private Integer selectionId = null;
	private String text = null;
	private ResultSink listener = null;
	/**
	 * While true only the outline is drawn, not the stamp; it starts true, so nothing is previewed
	 * until a release or a preset layout.
	 */
	private boolean dragging = true;
	/**
	 * When set, every mouse handler returns at once and the preset is not laid out.
	 */
	private boolean locked = false;
	/**
	 * Holds whether the last drawn rectangle is larger than the minimum stamp size; it is passed
	 * to listener.setEnabled when the selection check flag is on.
	 */
	private boolean redrawPending = false;
	private ViewSettings cropSettings = null;
	/**
	 * True between press and release, so a paint in between does not replace the user's start
	 * point with the preset.
	 */
	private boolean pressed = false;
	/**
	 * Starts false, so the first paint only arms the layout.
	 */
	private boolean needsLayout = false;

	public PdfCropView(){
		FontMappings.setFontReplacements();

		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.setInset(100, 100);
	}

	public String getFilePath() {
		return filePath;
	}

	public void setText(String newText) {
		this.text = newText;
	}

	public ResultSink getListener() {
		return listener;
	}

	public void setListener(ResultSink newListener) {
		this.listener = newListener;
	}

	public void setCropSettings(ViewSettings newCropSettings) {
		this.cropSettings = newCropSettings;
	}

	public void alignPages(int value) {
		super.getDecoderOptions().setPageAlignment(value);
	}

	public void updateText(String text) {
	    
		// Both branches just store the argument; the repaint redraws the stamp with the new text.
		if (text != null) this.text = text;
		else  this.text = null;
		repaint();
	}

	/**
	 * Swaps the stamp's image and reports the crop at once, so the sink does not wait for the next
	 * paint.
	 */
	public void setPreview(BufferedImage image, String path) {
		pageImage = image;
		this.image = null;
		filePath = path;
		repaint();
		if (listener != null) listener.logImage(filePath, pageImage, computeCrop(), getPageNumber(), selectionId);
	}

	public void clearSelection() {
		startPoint = null;
		endPoint = null;
		width = height = 0;
		originX = originY = 0;
		pressed = false;
		repaint();
	}

	@Override
	public void paintComponent(Graphics g){
	    super.paintComponent(g);

	    // The preset selection is laid out from the second paint on
	    if (!locked && cropSettings != null && !pressed && height == 0 && needsLayout) {
			int sourcePageNumber = resolvePage(cropSettings, getPageCount());
			if (getPageNumber() == sourcePageNumber) {
				float container_width = super.getParent().getWidth();
				float container_height = super.getParent().getHeight();
				PdfPageData currentPdfPageData = getPdfPageData();

				// A page turned by 90 or 270 degrees shows its media box sideways, so width and
				// height swap.
				boolean rotated = currentPdfPageData.getRotation(sourcePageNumber) == 90 || currentPdfPageData.getRotation(sourcePageNumber) == 270;
				float newWidth = rotated ?
						currentPdfPageData.getMediaBoxHeight(sourcePageNumber) : currentPdfPageData.getMediaBoxWidth(sourcePageNumber);
				float newHeight = rotated ?
						currentPdfPageData.getMediaBoxWidth(sourcePageNumber)  : currentPdfPageData.getMediaBoxHeight(sourcePageNumber);
				float scaling = getScaling();
				float leftMargin = (container_width - newWidth * getScaling()) / 2;
				float topMargin = (container_height - newHeight * getScaling()) / 2;
				// Preset values are percentages, with Y measured from the page bottom. Example: a
				// 600x800 page at scaling 1 in an 800x1000 parent gives both margins as 100. X=25
				// and width 20 give x from 250 to 370. Y=10 and height 5 put the bottom edge at
				// 720+100=820 and the top at 780.
				float newCoordinateOrigin = newWidth * cropSettings.getPosition().getX() / 100 * scaling;
				float newCoordinateDestination = newCoordinateOrigin + newWidth * cropSettings.getPosition().getWidth() / 100 * scaling;
				float newCropHeight =  (newHeight -
						newHeight * cropSettings.getPosition().getY() / 100) *  scaling;
				float newYDestination = newCropHeight - newHeight * cropSettings.getPosition().getHeight() / 100 * scaling;
				startPoint = new Point((int) (newCoordinateOrigin + leftMargin), (int) (newYDestination + topMargin));
				endPoint = new Point((int) (newCoordinateDestination + leftMargin), (int) (newCropHeight + topMargin));

				// A non-local source is read from its file and a local one from its bytes; if
				// either read fails, the previous pageImage stays.
				if (cropSettings.getImageSource() != null) {
					if (!cropSettings.getImageSource().isLocal()) {
						File file = cropSettings.getImageSource().toFile();

						if (file != null) {
							filePath = file.getPath();
							try {
								pageImage = ImageIO.read(new File(filePath));
							} catch (Exception exc) {
								// an unreadable image leaves the current one in place
							}
						}
					} else {
						try {
							pageImage = ImageIO.read(new ByteArrayInputStream(cropSettings.getImageSource().getData()));
						} catch (Exception e) { }
					}
				}
				// Resetting height lets drawSelection rebuild the rectangle from the new points,
				// and dragging=false shows the stamp at once. If text is null nothing is drawn,
				// height stays 0 and the preset is laid out again on each paint.
				width = height = 0;
				dragging = false;
			}
	    }
		else {
			// Any paint that skips the layout arms it. After a press and release with no drag,
			// height is still 0, so the next paint on the preset's page restores the preset
			// rectangle.
			needsLayout = true;
		}
		
		if (text != null && endPoint != null) {
			drawSelection(g);
			if (!dragging) drawPreview(g);
		}
	
		if (listener != null){
			listener.logImage(filePath, pageImage, computeCrop(), getPageNumber(), selectionId);

			if (ConfigFlags.isSelectionCheckEnabled()) {
				listener.setEnabled(redrawPending);
			}
		}

   }

	private int resolvePage(ViewSettings cropSettings, int totalPageCount) {
		// Non-negative page numbers are used as given, and negative ones count from the end: with
		// 10 pages, -1 gives 10 and -2 gives 9.
		int blePageNumber = cropSettings.getPosition().getPage() >= 0 ? cropSettings.getPosition().getPage() : totalPageCount + (cropSettings.getPosition().getPage() + 1);
		return blePageNumber;
	}

	private void drawSelection(Graphics g) {
		int overlayWidth;
		int overlayHeight;
		// Minimum stamp size is 60 by 30 at scaling 1 and grows with the zoom.
		overlayWidth = (int) (60 * getScaling());
		overlayHeight = (int) (30 * getScaling());

		if (this.startPoint == null || this.endPoint == null)
			return;
		g.setColor(Color.BLACK);

		this.originX = this.startPoint.x;
		this.originY = this.startPoint.y;
		this.width = this.endPoint.x - this.startPoint.x;
		// A drag up or to the left gives negative extents; the origin then moves to the smaller
		// coordinate and the size becomes positive.
		if (this.width < 0) {
			this.originX += this.width;
			this.width = this.startPoint.x - this.endPoint.x;
		}

		this.height = this.endPoint.y - this.startPoint.y;
		if (this.height < 0) {
			this.originY += this.height;
			this.height = this.startPoint.y - this.endPoint.y;
		}

		// A small selection is enlarged to the minimum while its origin stays where it is.
		if (this.width < overlayWidth)
			this.width = overlayWidth;
		if (this.height < overlayHeight)
			this.height = overlayHeight;
		g.drawRect(this.originX, this.originY, this.width, this.height);

		// The test is strictly greater, so a rectangle that had to be enlarged to the minimum
		// gives false.
		redrawPending = this.width > 60 * getScaling() && this.height > 30 * getScaling();

	}

	private void drawPreview(Graphics g) {
		int overlayWidth = (int) (60 * getScaling());
		int overlayHeight = (int) (30 * getScaling());

		// If either side is below the minimum, both sides are reset to it and the other side's
		// size is dropped.
		if (this.width < overlayWidth || this.height < overlayHeight) {
			this.width = overlayWidth;
			this.height = overlayHeight;
		}
		Image overlayImage = StampImageUtils.renderStampImage(this.width, this.height, pageImage, text);
		g.drawImage(overlayImage, this.originX, this.originY, null);
	}

	@Override
	public void mouseDragged(MouseEvent e){
		if (locked) return;
		// Each drag moves only the end corner; the start stays at the press point.
		this.endPoint = e.getPoint();
		dragging = true;
		repaint();
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if (locked) return;
		if (endPoint!=null) {
			startPoint = endPoint = null;
			width = height = originX = originY = 0;
			repaint();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (locked) return;
		// A press starts a new selection; with endPoint null, nothing is drawn until the first
		// drag.
		startPoint = e.getPoint();
		endPoint = null;
		width = height = 0;
		pressed = true;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (locked) return;

		// Ending the drag lets the next paint draw the stamp preview.
		dragging = false;
		pressed = false;
		repaint();
		if (listener != null) listener.logImage(filePath, pageImage, computeCrop(), getPageNumber(), selectionId);
	}

	@Override
	public void mouseEntered(MouseEvent e) {	
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Converts the pixel rectangle back to page percentages. Example: with a parent 800 wide, a
	 * page width of 600 and scaling 1, the padding is 100, so originX 250 becomes x 150, which is
	 * 25 percent. Y is flipped to count from the page bottom when the crop box starts at or above
	 * zero; otherwise it is the negated lower edge.
	 */
	private SignaturePlacement computeCrop() {
		PdfPageData pdfPageData = getPdfPageData();
		float containerVisibleWidth = super.getParent().getWidth();
		float containerVisibleHeight = super.getParent().getHeight();
		
		// Uses the current page only if the page number read at construction was positive,
		// otherwise page 1.
		int pageToUse = initialPageNumber > 0 ? getPageNumber() : 1;

		boolean rotated = pdfPageData.getRotation(pageToUse) == 90 || pdfPageData.getRotation(pageToUse) == 270;
		float originalPageWidth = rotated ?
				pdfPageData.getMediaBoxHeight(pageToUse) : pdfPageData.getMediaBoxWidth(pageToUse);
		float originalPageHeight = rotated ?
				pdfPageData.getMediaBoxWidth(pageToUse)  : pdfPageData.getMediaBoxHeight(pageToUse);

		// Get the horizontal offset of the page image within the panel
		float horizontalPadding = containerVisibleWidth / 2 - originalPageWidth / 2f * getScaling();
		float x = (originX - horizontalPadding) / getScaling();
		
		// Get the vertical offset of the page image within the panel
		float verticalPadding = containerVisibleHeight / 2 -  originalPageHeight / 2f * getScaling();
		float y = originY - verticalPadding;
		
		// check if the CropBox of the PDF is negative and, if so, invert the y value
		int cropBoxStartY = pdfPageData.getCropBoxY(pageToUse);
		y = cropBoxStartY >= 0 ? originalPageHeight - (y / getScaling() + height / getScaling()) : 
			(-(y + height)) / getScaling();

		float xPercent = 100 * x / originalPageWidth;
		float yPercent = 100 * y / originalPageHeight;
		float widthPercent = 100 * (width / getScaling()) / originalPageWidth;
		float heightPercent = 100 * (height / getScaling()) / originalPageHeight;

		SignaturePlacement computedCrop = new SignaturePlacement(
				pageToUse,
				xPercent,
				widthPercent,
				yPercent,
				heightPercent
		);
		
		return computedCrop;
	}

	public boolean getLocked() {
		return locked;
	}

	/**
	 * Affects only later mouse events and paints; the current selection is kept.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}

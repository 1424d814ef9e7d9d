/*
 * Displays a PDF page through the JPedal decoder and lets the user drag a rectangle on it to place
 * a signature stamp. Mouse press, drag and release set startPoint and endPoint, and each repaint
 * turns them into the normalized selX/selY/selWidth/selHeight box. The box is drawn with the stamp
 * image and label, converted to page percentages, and passed to the ResultSink. When ViewSettings
 * carry a stored position, paintComponent presets the two points from it until the user presses
 * the mouse. While locked is true, the mouse handlers change nothing.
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

/**
 * Obszar rysowania pliku PDF (JPedal)
 */
public class SignaturePdfViewer extends PdfDecoder implements MouseListener, MouseMotionListener
{
	private static final long serialVersionUID = 2828256295436482750L;
	private Point startPoint;
	private Point endPoint;
	/**
	 * The last drawn box in component pixels, with width and height non-negative and at least the
	 * scaled minimum; drawSelection writes it and createSignatureRect reads it.
	 */
	private int selWidth = 0;
	private int selHeight = 0;
	private int selX = 0;
	private int selY = 0;
	private BufferedImage image = null;
	private String filePath2 = null;
	private Integer signatureId = null;
	private String label = null;
	private ResultSink listener = null;
	/**
	 * True while dragging; the stamp image is only painted once this is false.
	 */
	private boolean needsRecompute = true;
	private boolean locked = false;
	private boolean selectionDrawn = false;
	private ViewSettings signature = null; //ustawiony na samym początku (null)
	/**
	 * True between press and release, so the stored position is not reapplied in the middle of a
	 * drag.
	 */
	private boolean pressed = false;
	private boolean initialized = false;

	public SignaturePdfViewer()
	{
		/** try to get real fonts instead*/
		FontMappings.setFontReplacements();
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	    setInset(100,100);
	}

	public String getFilePath(){ return filePath2;}
	public void setLabel(String label){ this.label = label;}
	public ResultSink getListener(){return this.listener;}
	public void setListener(ResultSink listener){ this.listener = listener;}
	public void setSignature(ViewSettings signature){this.signature = signature;	}

    public void setAlignment(int alignment) {
        this.getDecoderOptions().setPageAlignment(alignment);
    }

	public void updateLabel(String label){
		this.label = label;
		repaint();
	}
    /**
     * Reports the placement at once, so the sink receives the new image without waiting for a
     * repaint.
     */
    public void setImage(BufferedImage image, String filePath){
		this.image = image;
		this.filePath2 = filePath;
		repaint();
		if(this.listener != null) listener.logImage(filePath2, image, createSignatureRect(),(getPageNumber()), signatureId);
	}
    /**
     * Clears only the selection. With a signature set, the next paint may reapply the stored
     * position, because selHeight is back to 0 and pressed is false.
     */
    public void reset(){
    	endPoint = null;
    	startPoint = null;
    	selX = 0;
    	selY = 0;
    	selHeight = 0;
    	selWidth = 0;
    	selectionDrawn = false;
    	this.pressed = false;
    	repaint();
    }
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// the first qualifying paint only sets the flag, the stored signature position is applied on later paints
		if(!this.locked && signature != null && !this.pressed && selHeight == 0 && initialized){
			if(signature.getImageSource() != null){
				if(!signature.getImageSource().isLocal()){
					File file = signature.getImageSource().toFile();
					if(null != file){
						filePath2 = file.getPath();
						try {
							image = ImageIO.read(new File(filePath2));
						}
						catch (Exception e) {}
					}
				} else {
					try (ByteArrayInputStream imageByte = new ByteArrayInputStream(signature.getImageSource().getData())) {
						image = ImageIO.read(imageByte);
					} catch (Exception ex){}
				}
			}
			// Only the page named by the stored position gets the preset box.
			int pageNumber = computePage(signature, getPageCount());
			if(getPageNumber() == pageNumber) {
				// The page is taken to be centered in the parent, so half the leftover space on
				// each axis is the offset from window to page.
				float surroundingWindowWidth = super.getParent().getWidth();
				float surroundingWindowHeight = super.getParent().getHeight();

				PdfPageData pageData = getPdfPageData();
				// A page rotated by 90 or 270 degrees swaps media-box width and height.
				float viewPortWidth = (float) (pageData.getRotation(pageNumber) == 90 || pageData.getRotation(pageNumber) == 270 ? pageData.getMediaBoxHeight(pageNumber) : pageData.getMediaBoxWidth(pageNumber));
				float viewPortHeight = (float) (pageData.getRotation(pageNumber) == 90 || pageData.getRotation(pageNumber) == 270 ? pageData.getMediaBoxWidth(pageNumber) : pageData.getMediaBoxHeight(pageNumber));
				float scaling = getScaling();

				float viewPortToWindowX = (surroundingWindowWidth - (viewPortWidth * getScaling())) / 2;
				float viewPortToWindowY = (surroundingWindowHeight - (viewPortHeight * getScaling())) / 2;

				// Percent values become scaled pixels. The PDF y is measured from the bottom, so
				// it is flipped. Example with scaling 1, an 800-high page, y 10% and height 5%:
				// ury = 720 and lly = 680, so startPoint is the top-left corner and endPoint the
				// bottom-right.
				float llx = viewPortWidth * signature.getPosition().getX() / 100 * scaling;
				float urx = viewPortWidth * signature.getPosition().getWidth() / 100 * scaling + llx;
				float ury = ((viewPortHeight) - ((viewPortHeight) * signature.getPosition().getY() / 100)) * scaling;
				float lly = ury - viewPortHeight * signature.getPosition().getHeight() / 100 * scaling;

				startPoint = new Point((int)(llx + viewPortToWindowX), (int)(lly + viewPortToWindowY));
				endPoint = new Point((int)(urx + viewPortToWindowX), (int)(ury + viewPortToWindowY));
				// Keeping selHeight at 0 lets the stored position be reapplied on every paint
				// until the user presses.
				selHeight = 0;
				selWidth = 0;
				needsRecompute = false;
			}
		} else {
			initialized = true;
		}
		if (label != null){
			if(endPoint != null){
				drawSelection(g);
				if(!this.needsRecompute){
					drawSnapshot(g);
				}
			}
		}
		if(this.listener == null) return;
		// The placement is reported on every paint, including paints that only redraw.
		listener.logImage(filePath2, image, createSignatureRect(),(getPageNumber()), signatureId);
		if(ConfigFlags.isSelectionCheckEnabled()){
			// The sink is enabled when a box has been drawn or a stored signature exists.
			listener.setEnabled(this.selectionDrawn || signature != null);
		}
	}

	/**
	 * A negative page counts from the end. With 5 pages, -1 gives 5 and -2 gives 4.
	 */
	private int computePage(ViewSettings signature2, int pageCount) {
		return signature2.getPosition().getPage() < 0 ? pageCount + (signature2.getPosition().getPage() + 1) : signature2.getPosition().getPage();
	}

	/**
	 * Normalizes a drag made in any direction and enforces a minimum of 60x30 times the scaling.
	 * Example at scaling 1: start (100,200) and end (40,180) give selX 40, width 60, selY 180, and
	 * height 20 raised to 30.
	 */
	private void drawSelection(Graphics g) {
		int minWidth = (int) (60 * getScaling());
		int minHeight = (int) (30 * getScaling());
		if (startPoint == null || endPoint == null) {
            return;
        }
        g.setColor(Color.BLACK);
		selX = startPoint.x;
		selY = startPoint.y;
        selWidth = endPoint.x - startPoint.x;
		if(selWidth < 0){
			selX = selX + selWidth;
			selWidth = startPoint.x - endPoint.x;
		}
		selHeight = endPoint.y - startPoint.y;
		if(selHeight < 0){
			selY = selY + selHeight;
			selHeight = startPoint.y - endPoint.y;
		}

		if(selWidth < minWidth){
        	selWidth = minWidth;
        }
        if(selHeight < minHeight){
        	selHeight = minHeight;
        }
        g.drawRect(selX, selY, selWidth, selHeight);
        selectionDrawn = true;
    }

	private void drawSnapshot(Graphics g) {
			int minWidth= (int) (60 * getScaling());
			int minHeight = (int) (30 * getScaling());
			// If either side is below its minimum, both sides are reset to the minimums, not only
			// the short one.
			if(selWidth >= minWidth){
				if(selHeight < minHeight){
					selWidth = minWidth;
					selHeight = minHeight;
				}
			} else {
				selWidth = minWidth;
				selHeight = minHeight;
			}
			Image image2 = StampImageUtils.renderStampImage(selWidth, selHeight, image, label);
			g.drawImage(image2, selX, selY, null);
	}

	@Override
	public void mouseDragged(MouseEvent me){
		if(this.locked) return;
		// Each drag step moves only the end corner; the start stays at the press point.
		endPoint = me.getPoint();
		needsRecompute = true;
		this.repaint();
	}

	@Override
	public void mouseMoved(MouseEvent me){
	}

	@Override
	public void mouseClicked(MouseEvent me) {
		if(this.locked) return;
		// A click clears an existing box and repaints.
		if(this.endPoint != null){
			endPoint = null;
			startPoint = null;
			selX = 0;
			selY = 0;
	    	selHeight = 0;
	    	selWidth = 0;
	    	selectionDrawn = false;
			this.repaint();
		}

	}

	@Override
	public void mousePressed(MouseEvent me) {
		if(this.locked) return;
		// Begins a new selection without repainting, so the old box stays visible until the first
		// drag.
		startPoint = me.getPoint();
    	endPoint = null;
    	selHeight = 0;
    	selWidth = 0;
    	selectionDrawn = false;
    	this.pressed = true;
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		if(this.locked) return;
		// Clearing needsRecompute here makes the following repaint draw the stamp image inside the
		// box.
		needsRecompute = false;
		this.pressed = false;
		this.repaint();
    	if(this.listener != null) listener.logImage(filePath2, image, createSignatureRect(),(getPageNumber()), signatureId);	}

	@Override
	public void mouseEntered(MouseEvent me) {

	}

	@Override
	public void mouseExited(MouseEvent me) {

	}
	/**
	 * Reverses the mapping in paintComponent. Example: parent 800x1000, page 600x800, scaling 1,
	 * crop-box y not negative, box (160,680,60,40). The offsets are 100 and 100, so llx = 60 and x
	 * = 10%. Then lly = 800 - (580 + 40) = 180, giving y = 22.5%, width 10% and height 5%.
	 */
	private SignaturePlacement createSignatureRect() {
		PdfPageData pageData = getPdfPageData();
		float surroundingWindowWidth = super.getParent().getWidth();
		float surroundingWindowHeight = super.getParent().getHeight();
		// Page numbers that are not positive fall back to page 1.
		int pageNumber = getPageNumber() > 0 ? getPageNumber() : 1;
		float viewPortWidth = (float) (pageData.getRotation(pageNumber) == 90 || pageData.getRotation(pageNumber) == 270 ? pageData.getMediaBoxHeight(pageNumber) : pageData.getMediaBoxWidth(pageNumber));
		float viewPortHeight = (float) (pageData.getRotation(pageNumber) == 90 || pageData.getRotation(pageNumber) == 270 ? pageData.getMediaBoxWidth(pageNumber) : pageData.getMediaBoxHeight(pageNumber));

        float viewPortToWindowX = surroundingWindowWidth / 2 - viewPortWidth / 2 * getScaling();
		float llx = (selX - viewPortToWindowX)/getScaling();
        float viewPortToWindowY = surroundingWindowHeight / 2 - viewPortHeight / 2 * getScaling();
		float lly = selY - viewPortToWindowY;
		// A negative crop-box y uses a separate formula that does not subtract from the page
		// height.
		if(pageData.getCropBoxY(pageNumber) < 0) {
			lly = -(lly + selHeight)/getScaling();
		} else {
			lly = viewPortHeight - (lly/getScaling() + selHeight/getScaling());
		}
		float x = 100 * llx / viewPortWidth ;
		float y = 100 * lly / viewPortHeight ;
		float width = 100 * (selWidth/getScaling()) / viewPortWidth;
		float height = 100 * (selHeight/getScaling()) / viewPortHeight;
		return new SignaturePlacement( pageNumber, x, width, y, height);
	}

	public boolean getLocked() {
		return this.locked;
	}

	/**
	 * Only blocks the mouse handlers and the stored-position preset; it does not repaint.
	 */
	public void setLocked(boolean locked) {

		this.locked = locked;

	}

}

/*
 * Overlays an editable graphic area on a PDF page rendered by the jpedal decoder: a rectangle
 * whose one half shows an image and the other half shows text sized to fit. The area lives in a
 * PDFGfxInfo in unscaled page units, is converted to screen pixels for painting and back again
 * from mouse input, and is converted to PDF page space each time getGfxInfo is called. The inner
 * mouse listener changes gfxEditState, screenArea and mouseStartPx while button 1 is pressed,
 * dragged and released; paintComponent reads the same fields to draw a live rectangle during a
 * drag and the full image and text otherwise. Overlay drawing and editing both require gfxMode
 * other than DISABLED, and mouse editing requires EDIT.
 */
package pl.com.galmelix.szafir.util.viewer.pdf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jpedal.PdfDecoder;
import org.jpedal.objects.PdfPageData;

import pl.com.galmelix.szafir.util.pdf.PDFBaseFontFactory;
import pl.com.galmelix.szafir.util.pdf.PDFFont;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.RectangleWrapper;
import pl.com.galmelix.util.StringUtil;

/**
 * Three coordinate systems meet here: screen pixels inside this component, document units (screen
 * offset by getDocumentLeftTopPoint and divided by getScaling), and PDF page space with its origin
 * at the bottom left, which only setITextGfxRectange produces.
 */
public class PDFGfxDecoder extends PdfDecoder {
	/**
	 * Picks the branch taken by the getDocument*Point methods; with Centered the page is taken to
	 * sit horizontally centered in the component, so every screen/document conversion depends on
	 * this choice.
	 */
	private static final DisplayMode DISPLAY_MODE = DisplayMode.Centered;

	private static final long serialVersionUID = 2828256295436482750L;

	/**
	 * Width-to-height ratio of a horizontal area (2:1); a vertical area uses the same ratio with
	 * the sides swapped.
	 */
	private static final float AREA_RATIO = 2.0f;

	/**
	 * Default area width as a fraction of the shorter page side, used when a click creates a new
	 * area.
	 */
	private static final float DEFAULT_AREA_SIZE = 1.0f / 4.0f;

	/**
	 * Minimum area height as a fraction of the shorter page side; getMinimumAreaSize doubles it
	 * for the long side.
	 */
	private static final float MIN_AREA_SIZE = 1.0f / 10.0f;

	private static final Color COLOR_AREA = Color.RED;

	private static final Color COLOR_AREA_TEXT = Color.BLACK;

	private static final Color COLOR_AREA_CORNER = Color.BLUE;

	/**
	 * Half the side of each square corner handle, so a handle is 8 by 8 pixels centered on its
	 * corner.
	 */
	private static final int CORNER_SIZE = 4;

	/**
	 * Shorter page side divided by ten, recomputed on every button-1 press; it stays -1 until the
	 * first press and sets the smallest drag size.
	 */
	private int minScreenArea = -1;

	/**
	 * Brings any angle into 0..359 by repeated adding or subtracting of 360, e.g. -90 becomes 270
	 * and 450 becomes 90, so callers can compare against 90 and 270.
	 */
	public static int getRotation360(int orientation) {
		while (orientation < 0) {
			orientation += 360;
		}
		while (orientation >= 360) {
			orientation -= 360;
		}
		return orientation;
	}

	/**
	 * DISABLED hides the overlay and ignores the mouse; only EDIT lets the listener change the
	 * area.
	 */
	private GfxMode gfxMode = GfxMode.DISABLED;

	/**
	 * Holds the area in document units, its page number, image, text and font size; created on
	 * demand by the setters and mouse handlers.
	 */
	private PDFGfxInfo gfxInfo = null;

	/**
	 * Screen-pixel rectangle used only during a press-drag-release sequence; mouseReleased
	 * converts it into gfxInfo and clears it again.
	 */
	private RectangleWrapper screenArea = null;

	private GfxOrientation gfxOrientation = GfxOrientation.Horizontal;

	/**
	 * Anchor of the current drag: the press point for Move, or the corner opposite the grabbed
	 * handle for Resize.
	 */
	private Point mouseStartPx = null;

	private Point mouseEndPx = null;

	/**
	 * Cached scaled copy of the image, kept while the fitting scale stays equal to scallingFactor;
	 * setImage clears it so a new image is rescaled.
	 */
	private Image scalledImage = null;

	private float scallingFactor = 1.0f;

	private GfxEditState gfxEditState = GfxEditState.None;

	/**
	 * Which handle was grabbed; read only while gfxEditState is Resize.
	 */
	private GfxEditResizePoint gfxEditResizePoint = null;

	/**
	 * One listener instance receives both button and motion events, because dragging relies on the
	 * state set when the button was pressed.
	 */
	public PDFGfxDecoder() {
		final GfxMouseListener mouseListener = new GfxMouseListener();
		this.addMouseListener(mouseListener);
		this.addMouseMotionListener(mouseListener);
	}

	public GfxMode getGfxMode() {
		return gfxMode;
	}

	public void setGfxMode(GfxMode gfxMode) {
		this.gfxMode = gfxMode;
	}

	/**
	 * @return the gfxOrientation
	 */
	public GfxOrientation getGfxOrientation() {
		return gfxOrientation;
	}

	/**
	 * @param gfxOrientation
	 *            the gfxOrientation to set
	 */
	public void setGfxOrientation(GfxOrientation gfxOrientation) {
		ParameterValidator.assertNotNull("gfxOrientation", gfxOrientation);
		// Changing orientation swaps the width and height of an existing area around its left top
		// point, e.g. 200x100 becomes 100x200, which keeps the 2:1 ratio turned on its side.
		if (this.gfxOrientation != gfxOrientation) {
			this.gfxOrientation = gfxOrientation;
			if (gfxInfo != null && gfxInfo.getGfxArea() != null) {
				final RectangleWrapper gfxArea = gfxInfo.getGfxArea();
				final int width = gfxArea.getWidth();
				final int height = gfxArea.getHeight();
				gfxInfo.setGfxArea(new RectangleWrapper(gfxArea.getLeftTopPoint(), height, width));
				this.repaint();
			}
		}
	}

	/**
	 * Returns null when there is no area; otherwise it first rewrites the PDF-space bounds from
	 * the current area and page, so callers always receive coordinates matching the last decoded
	 * page.
	 */
	public PDFGfxInfo getGfxInfo() {
		if (gfxInfo != null && gfxInfo.getGfxArea() != null) {
			setITextGfxRectange();
			return gfxInfo;
		}
		return null;
	}

	public void setGfxInfo(PDFGfxInfo gfxInfo) {
		this.gfxInfo = gfxInfo;
		// Orientation follows the supplied info, so a later setGfxOrientation call only swaps
		// sides when it differs from this value.
		if (gfxInfo != null) {
			if (gfxInfo.isGfxHorizontal()) {
				this.gfxOrientation = GfxOrientation.Horizontal;
			} else {
				this.gfxOrientation = GfxOrientation.Vertical;
			}
		}
		this.repaint();
	}

	public void setGfxArea(Point p1, Point p2) {
		ParameterValidator.assertNotNull("p1", p1);
		ParameterValidator.assertNotNull("p2", p2);

		if (gfxInfo == null) {
			gfxInfo = new PDFGfxInfo();
		}
		// The page number is stored with the area so that paintComponent draws image and text only
		// on that page.
		gfxInfo.setGfxArea(p1, p2);
		gfxInfo.setPageNumber(this.getPageNumber());
		this.repaint();
	}

	public void setGfxArea(RectangleWrapper rectangle) {
		ParameterValidator.assertNotNull("rectangle", rectangle);

		if (gfxInfo == null) {
			gfxInfo = new PDFGfxInfo();
		}
		gfxInfo.setGfxArea(rectangle);
		gfxInfo.setPageNumber(this.getPageNumber());
		this.repaint();
	}

	public void setImage(BufferedImage image, String imageFilePath) {
		ParameterValidator.assertNotNull("image", image);
		ParameterValidator.assertNotEmpty("imageFilePath", imageFilePath);
		if (gfxInfo == null) {
			gfxInfo = new PDFGfxInfo();
		}
		gfxInfo.setImage(image);
		gfxInfo.setImageFilePath(imageFilePath);
		// Dropping the cached scaled image forces drawImage to scale the new image even if the
		// fitting scale is unchanged.
		this.scalledImage = null;
		this.repaint();
	}

	public void setGfxText(String text) {
		ParameterValidator.assertNotEmpty("text", text);
		if (gfxInfo == null) {
			gfxInfo = new PDFGfxInfo();
		}
		gfxInfo.setText(text);
		this.repaint();
	}

	@Override
	public void paintComponent(final Graphics gr) {
		super.paintComponent(gr);

		// Nothing is drawn until an image has been set, even when an area already exists.
		if (gfxMode != GfxMode.DISABLED && gfxInfo != null && gfxInfo.getImage() != null) {
			// Sprawdź, czy nie wyświetlać wszystkich stron PDF.
			switch (gfxEditState) {
			// While the mouse is dragging, only the moving rectangle and its handles are drawn,
			// not the image or text.
			case Move:
			case Resize:
			case Selection:
				drawRectangle(gr);
				break;
			case None:
				// At rest, the image, text and frame appear only on the page recorded with the
				// area.
				if (this.getPageNumber() == gfxInfo.getPageNumber()) {
					drawImage(gr);
					drawText(gr);
					drawRectangle(gr);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * In state None the frame comes from the stored document area converted to screen pixels;
	 * during a drag it comes from screenArea, which already holds screen pixels.
	 */
	private void drawRectangle(final Graphics gr) {
		switch (gfxEditState) {
		case None:
			if (gfxInfo.getGfxArea() != null) {
				final RectangleWrapper screenAreaTmp = convertDocument2Screen(gfxInfo.getGfxArea(), getScaling());
				// Rysuj obszar.
				gr.setColor(COLOR_AREA);
				gr.drawRect(screenAreaTmp.getLeftTopPoint().x, screenAreaTmp.getLeftTopPoint().y,
						screenAreaTmp.getWidth(), screenAreaTmp.getHeight());
				// Handles are drawn only in EDIT, so ONLY_PREVIEW shows the frame alone.
				if (gfxMode == GfxMode.EDIT) {
					// Punkty zaczepienia.
					final Iterator<RectangleWrapper> iterator = getCorners(screenAreaTmp).values().iterator();
					while (iterator.hasNext()) {
						final RectangleWrapper corner = iterator.next();
						gr.setColor(COLOR_AREA_CORNER);
						gr.fillRect(corner.getLeftTopPoint().x, corner.getLeftTopPoint().y, corner.getWidth(),
								corner.getHeight());
					}
				}
			}
			break;
		case Resize:
		case Move:
		case Selection:
			if (screenArea != null) {
				gr.setColor(COLOR_AREA);
				gr.drawRect(screenArea.getLeftTopPoint().x, screenArea.getLeftTopPoint().y, screenArea.getWidth(),
						screenArea.getHeight());
				// Punkty zaczepienia.
				final Iterator<RectangleWrapper> iterator = getCorners(screenArea).values().iterator();
				while (iterator.hasNext()) {
					final RectangleWrapper corner = iterator.next();
					gr.setColor(COLOR_AREA_CORNER);
					gr.fillRect(corner.getLeftTopPoint().x, corner.getLeftTopPoint().y, corner.getWidth(),
							corner.getHeight());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * A wider-than-tall area gives the image its left half, otherwise its top half; e.g. a 200x100
	 * area at (10,20) gives an image part of 100x100 at (10,20), before scaling and the 4-pixel
	 * inset on every side.
	 */
	private Rectangle getGfxImageArea() {
		final RectangleWrapper documentArea = gfxInfo.getGfxArea();
		if (documentArea != null) {
			RectangleWrapper imageArea;
			if (documentArea.getWidth() > documentArea.getHeight()) {
				imageArea = new RectangleWrapper(documentArea.getLeftTopPoint(), documentArea.getWidth() / 2,
						documentArea.getHeight());
			} else {
				imageArea = new RectangleWrapper(documentArea.getLeftTopPoint(), documentArea.getWidth(),
						documentArea.getHeight() / 2);
			}
			final RectangleWrapper imageRect = convertDocument2Screen(imageArea, getScaling());
			final int areaInset = 4;
			imageRect.moveLeftTopPoint(areaInset, areaInset);
			imageRect.moveRightBottomPoint(-areaInset, -areaInset);
			return imageRect.toAWTRectangle();
		}
		return null;
	}

	/**
	 * Takes the other half of the area from getGfxImageArea: the right half for a wider-than-tall
	 * area, the bottom half otherwise; e.g. 200x100 at (10,20) gives 100x100 at (110,20) before
	 * the inset.
	 */
	private Rectangle getGfxTextArea() {
		final RectangleWrapper documentArea = gfxInfo.getGfxArea();
		if (documentArea != null) {
			RectangleWrapper textArea;
			if (documentArea.getWidth() > documentArea.getHeight()) {
				textArea = new RectangleWrapper(
						new Point(documentArea.getLeftTopPoint().x + documentArea.getWidth() / 2, documentArea
								.getLeftTopPoint().y), documentArea.getWidth() / 2, documentArea.getHeight());
			} else {
				textArea = new RectangleWrapper(
						new Point(documentArea.getLeftTopPoint().x, documentArea.getLeftTopPoint().y
								+ documentArea.getHeight() / 2), documentArea.getWidth(), documentArea.getHeight() / 2);
			}
			// Halves use integer division, so with an odd width or height the two halves together
			// can be one unit short of the area.
			final RectangleWrapper textRect = convertDocument2Screen(textArea, getScaling());
			final int areaInset = 4;
			textRect.moveLeftTopPoint(areaInset, areaInset);
			textRect.moveRightBottomPoint(-areaInset, -areaInset);
			return textRect.toAWTRectangle();
		}
		return null;
	}

	/**
	 * Fits the image inside the image half while keeping its aspect ratio, then places it against
	 * the edge that borders the text half.
	 */
	private void drawImage(final Graphics gr) {
		final Rectangle imageRect = getGfxImageArea();
		if (imageRect != null) {
			final BufferedImage image = gfxInfo.getImage();
			final int originalWidth = image.getWidth();
			final int originalHeight = image.getHeight();
			final float widthScale = (float) imageRect.getWidth() / originalWidth;
			final float heightScale = (float) imageRect.getHeight() / originalHeight;
			// The smaller ratio makes both sides fit; e.g. a 400x100 image in a 200x100 rectangle
			// gives ratios 0.5 and 1.0, so scale 0.5 and a 200x50 image.
			final float scale = Math.min(widthScale, heightScale);
			final int width = (int) (scale * originalWidth);
			final int height = (int) (scale * originalHeight);
			// Rescales only when the scale changed or the cache was cleared, avoiding a new scaled
			// instance on every repaint.
			if (scalledImage == null || scale != scallingFactor) {
				scallingFactor = scale;
				scalledImage = image.getScaledInstance(width, height, Image.SCALE_FAST);
			}
			int dx, dy;
			// Horizontal pushes the image right and centers it vertically (for the example above
			// dx=0, dy=25); vertical centers it horizontally and pushes it down.
			if (gfxOrientation == GfxOrientation.Horizontal) {
				dx = imageRect.width - width;
				dy = (imageRect.height - height) / 2;
			} else {
				dx = (imageRect.width - width) / 2;
				dy = imageRect.height - height;
			}
			gr.drawImage(scalledImage, imageRect.x + dx, imageRect.y + dy, null);
		}
	}

	/**
	 * Splits the text on newlines, finds the largest font that still fits the text half, stores
	 * that size in gfxInfo and draws the lines wrapped to the half's width.
	 */
	private void drawText(final Graphics graphics) {
		graphics.setColor(COLOR_AREA_TEXT);
		final Graphics2D gfx = (Graphics2D) graphics;
		final Rectangle textRect = getGfxTextArea();
		if (textRect != null) {
			final String[] textArray = StringUtil.toTokenArray(gfxInfo.getText(), "\n");
			int paragraphStart = 0;
			int paragraphEnd = 0;

			final FontRenderContext frc = gfx.getFontRenderContext();
			Font font = null;
			Font baseExternalFont = null;
			try {
				// The font comes from the condensed base font file of PDFBaseFontFactory and is
				// registered with the local graphics environment before sizes are derived from it.
				baseExternalFont = Font.createFont(Font.TRUETYPE_FONT, PDFBaseFontFactory.getInstance()
						.getBaseFontFile(PDFFont.DefaultCondensed));

				// register the font
				final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

				ge.registerFont(baseExternalFont);
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			// Sizes grow by one from 4 until scaleFont reports overflow; font keeps the last size
			// that fitted, e.g. if 12 overflows, 11 is used.
			int fontSize = 4;
			Font fontTmp = baseExternalFont.deriveFont((float) fontSize);
			gfx.setFont(font);
			while (!scaleFont(gfx, textRect, textArray, fontTmp)) {
				font = fontTmp;
				fontSize++;
				fontTmp = baseExternalFont.deriveFont((float) fontSize);
			}
			// The size is recorded only when at least one tried size fitted.
			if (font != null) {
				gfxInfo.setFontSize(font.getSize());
			}
			final Map<TextAttribute, Font> attributes = new HashMap<TextAttribute, Font>();
			attributes.put(TextAttribute.FONT, font);

			// Same width, line order and vertical steps as scaleFont, so the text drawn here fills
			// the height that scaleFont measured as fitting.
			final float breakWidth = (float) textRect.getWidth();
			float drawPosY = 0;

			for (final String txt : textArray) {
				final AttributedCharacterIterator paragraph = new AttributedString(txt, attributes).getIterator();
				paragraphStart = paragraph.getBeginIndex();
				paragraphEnd = paragraph.getEndIndex();

				final LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
				lineMeasurer.setPosition(paragraphStart);

				while (lineMeasurer.getPosition() < paragraphEnd) {

					final TextLayout layout = lineMeasurer.nextLayout(breakWidth);

					float drawPosX;

					// Left-to-right lines start at the left edge; right-to-left lines end at the
					// right edge.
					drawPosX = layout.isLeftToRight() ? 0 : breakWidth - layout.getAdvance();
					// Adding the ascent first moves drawPosY to the line's baseline, which is what
					// TextLayout.draw expects.
					drawPosY += layout.getAscent();

					layout.draw(gfx, textRect.x + drawPosX, textRect.y + drawPosY);

					// Descent plus leading move to the top of the next line; paragraphs follow one
					// another with no extra gap.
					drawPosY += layout.getDescent() + layout.getLeading();
				}
			}
		}
	}

	/**
	 * Lays out every paragraph with the given font at the rectangle's width without drawing;
	 * returns true as soon as the summed line heights exceed the rectangle's height and false if
	 * everything fits.
	 */
	private boolean scaleFont(final Graphics2D gfx, final Rectangle textRectangle, final String[] textArray,
			final Font font) {

		final Map<TextAttribute, Font> attributes = new HashMap<TextAttribute, Font>();
		attributes.put(TextAttribute.FONT, font);
		// Setting the font on the graphics also leaves that font in place for drawing that
		// follows.
		gfx.setFont(font);
		final FontRenderContext frc = gfx.getFontRenderContext();

		final float breakWidth = (float) textRectangle.getWidth();
		float drawPosY = 0;
		int paragraphStart = 0;
		int paragraphEnd = 0;

		for (final String txt : textArray) {
			final AttributedCharacterIterator paragraph = new AttributedString(txt, attributes).getIterator();
			paragraphStart = paragraph.getBeginIndex();
			paragraphEnd = paragraph.getEndIndex();

			final LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
			lineMeasurer.setPosition(paragraphStart);

			while (lineMeasurer.getPosition() < paragraphEnd) {

				final TextLayout layout = lineMeasurer.nextLayout(breakWidth);
				drawPosY += layout.getAscent();
				drawPosY += layout.getDescent() + layout.getLeading();
				if (drawPosY > textRectangle.height) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Converts the area from document units into PDF page space for the last decoded page: x is
	 * offset by the media box origin and y is flipped from a top origin to a bottom origin.
	 */
	private void setITextGfxRectange() {
		final RectangleWrapper gfxArea = gfxInfo.getGfxArea();
		final PdfPageData pdf = getPdfPageData();
		final int rotation = getRotation360(pdf.getRotation(getlastPageDecoded()));
		int mediaBoxHeight;
		int mediaBoxWidth;

		// For pages rotated by 90 or 270 degrees the media box width and height are swapped to
		// match the page as displayed.
		if (rotation == 90 || rotation == 270) {
			mediaBoxHeight = pdf.getMediaBoxWidth(getlastPageDecoded());
			mediaBoxWidth = pdf.getMediaBoxHeight(getlastPageDecoded());
		} else {
			mediaBoxHeight = pdf.getMediaBoxHeight(getlastPageDecoded());
			mediaBoxWidth = pdf.getMediaBoxWidth(getlastPageDecoded());
		}

		// Both factors are 1, so one document unit is taken as one PDF unit.
		float scaleX = 1.0f;
		float scaleY = 1.0f;

		final Point documentLeftTopPoint = gfxArea.getLeftTopPoint();
		final Point documentRightBottomPoint = gfxArea.getRightBottomPoint();

		float mediaBoxLeft = pdf.getMediaBoxX(getlastPageDecoded()) + documentLeftTopPoint.x * scaleX;
		final float mediaBoxRigth = pdf.getMediaBoxX(getlastPageDecoded()) + documentRightBottomPoint.x * scaleX;
		// Example: media box y 0 and height 842, area top at y=100 and bottom at y=200 give top
		// 742 and bottom 642, so top stays larger than bottom in PDF space.
		final float mediaBoxTop = mediaBoxHeight - documentLeftTopPoint.y * scaleY
				+ pdf.getMediaBoxY(getlastPageDecoded());
		final float mediaBoxBottom = mediaBoxHeight - documentRightBottomPoint.y * scaleY
				+ pdf.getMediaBoxY(getlastPageDecoded());

		gfxInfo.setITextAreaLeft(mediaBoxLeft);
		gfxInfo.setITextAreaBottom(mediaBoxBottom);
		gfxInfo.setITextAreaRight(mediaBoxRigth);
		gfxInfo.setITextAreaTop(mediaBoxTop);
		// The page size stored is the rotation-adjusted one, matching the flipped coordinates.
		gfxInfo.setStampPageSize(mediaBoxWidth, mediaBoxHeight);
	}

	public Dimension getPdfCanvasSize() {
		return this.getSize();
	}

	/**
	 * Lewy górny róg PDF mieści się w komponencie rysującym PDF (z uwzględnieniem przesunięcia).
	 */
	public Point getDocumentLeftTopPoint() {
		Point result = null;
		if (getPdfCanvasSize() != null) {
			switch (DISPLAY_MODE) {
			case Centered:
				// Example: component 1000 wide, page 600 wide, horizontal inset 10 gives x = 200 +
				// 10 = 210; y is just the vertical inset.
				final int xc = (getPdfCanvasSize().width - this.getPDFWidth()) / 2 + this.getInsetW();
				final int yc = this.getInsetH();
				result = new Point(xc, yc);
				break;
			case Left_Aligned:
				final int xl = this.getInsetW();
				final int yl = this.getInsetH();
				result = new Point(xl, yl);
				break;

			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Prawy dolny róg PDF mieści się w komponencie rysującym PDF (z uwzględnieniem przesunięcia).
	 */
	public Point getDocumentRightBottomPoint() {
		Point result = null;
		if (getPdfCanvasSize() != null) {
			switch (DISPLAY_MODE) {
			case Centered:
				// Mirrors the left top point: for a 1000-wide component, a 600-wide page and inset
				// 10, x = 1000 - 200 - 10 = 790.
				final int xc = getPdfCanvasSize().width
						- (getPdfCanvasSize().width - this.getPDFWidth()) / 2
						- this.getInsetW();
				final int yc = this.getPDFHeight() - this.getInsetH();
				result = new Point(xc, yc);
				break;
			case Left_Aligned:
				final int xl = this.getPDFWidth() - this.getInsetW();
				final int yl = this.getPDFHeight() - this.getInsetH();
				result = new Point(xl, yl);
				break;

			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Punkt w środku PDF, mieści się w komponencie rysującym PDF (z uwzględnieniem przesunięcia i skali).
	 */
	public Point getDocumentCenterPoint() {
		Point result = null;
		if (getPdfCanvasSize() != null) {
			switch (DISPLAY_MODE) {
			case Centered:
				// In centered mode the horizontal center is the component's center, since the page
				// is centered in it.
				final int xc = getPdfCanvasSize().width / 2;
				final int yc = this.getPDFHeight() / 2;
				result = new Point(xc, yc);
				break;
			case Left_Aligned:
				final int xl = this.getPDFWidth() / 2;
				final int yl = this.getPDFHeight() / 2;
				result = new Point(xl, yl);
				break;

			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Subtracts the page offset, then divides by the zoom and rounds; e.g. offset (210,10), scale
	 * 1.5 and screen point (360,160) give document point (100,100).
	 */
	public Point convertScreen2document(Point screenPoint, float scale) {
		ParameterValidator.assertNotNull("screenPoint", screenPoint);
		final Point leftTopPoint = getDocumentLeftTopPoint();
		final int x = Math.round((screenPoint.x - leftTopPoint.x) / scale);
		final int y = Math.round((screenPoint.y - leftTopPoint.y) / scale);
		return new Point(x, y);
	}

	/**
	 * Inverse of convertScreen2document: with the same offset and scale, (100,100) becomes
	 * (360,160); rounding can make a round trip differ by one unit.
	 */
	public Point convertDocument2Screen(Point documentPoint, float scale) {
		ParameterValidator.assertNotNull("documentPoint", documentPoint);
		final Point leftTopPoint = getDocumentLeftTopPoint();
		final int x = Math.round(documentPoint.x * scale) + leftTopPoint.x;
		final int y = Math.round(documentPoint.y * scale) + leftTopPoint.y;
		return new Point(x, y);
	}

	/**
	 * Converts the two opposite corners separately and rebuilds the rectangle from them, so its
	 * size scales with the zoom.
	 */
	public RectangleWrapper convertScreen2document(RectangleWrapper rectangle, float scale) {
		ParameterValidator.assertNotNull("rectangle", rectangle);

		final Point p1 = convertScreen2document(rectangle.getLeftTopPoint(), scale);
		final Point p2 = convertScreen2document(rectangle.getRightBottomPoint(), scale);
		return new RectangleWrapper(p1, p2);
	}

	public RectangleWrapper convertDocument2Screen(RectangleWrapper rectangle, float scale) {
		ParameterValidator.assertNotNull("rectangle", rectangle);

		final Point p1 = convertDocument2Screen(rectangle.getLeftTopPoint(), scale);
		final Point p2 = convertDocument2Screen(rectangle.getRightBottomPoint(), scale);
		return new RectangleWrapper(p1, p2);
	}

	/**
	 * Example: a 600x800 page gives 600 * 0.25 = 150 by 150 / 2 = 75, i.e. 150x75 horizontal or
	 * 75x150 vertical.
	 */
	public Dimension getDefaultAreaSize() {
		final int pdfWidth = getPDFWidth();
		final int pdfHeight = getPDFHeight();

		final int areaWidth = Math.round(Math.min(pdfWidth, pdfHeight) * DEFAULT_AREA_SIZE);
		final int areaHeight = Math.round(areaWidth / AREA_RATIO);

		if (gfxOrientation == GfxOrientation.Horizontal) {
			return new Dimension(areaWidth, areaHeight);
		} else {
			return new Dimension(areaHeight, areaWidth);
		}
	}

	/**
	 * Example: a 600x800 page gives 600 * 0.1 * 2 = 120 by 60, the same bounds mouseDragged
	 * enforces through minScreenArea.
	 */
	public Dimension getMinimumAreaSize() {
		final int pdfWidth = getPDFWidth();
		final int pdfHeight = getPDFHeight();

		final int areaWidth = Math.round(Math.min(pdfWidth, pdfHeight) * MIN_AREA_SIZE * AREA_RATIO);
		final int areaHeight = Math.round(areaWidth / AREA_RATIO);

		if (gfxOrientation == GfxOrientation.Horizontal) {
			return new Dimension(areaWidth, areaHeight);
		} else {
			return new Dimension(areaHeight, areaWidth);
		}
	}

	/**
	 * Builds a square handle around each corner, spanning CORNER_SIZE pixels in every direction
	 * from the corner point.
	 */
	private Map<GfxEditResizePoint, RectangleWrapper> getCorners(final RectangleWrapper rectangle) {
		ParameterValidator.assertNotNull("rectangle", rectangle);
		// A TreeMap orders the handles by the enum's declaration order, so painting and click
		// tests visit them in that order.
		final Map<GfxEditResizePoint, RectangleWrapper> result = new TreeMap<GfxEditResizePoint, RectangleWrapper>();
		final Point pLT = rectangle.getLeftTopPoint();
		final Point pRB = rectangle.getRightBottomPoint();
		final Point pLB = rectangle.getLeftBottomPoint();
		final Point pRT = rectangle.getRightTopPoint();

		final RectangleWrapper cornerLT = new RectangleWrapper(new Point(pLT.x - CORNER_SIZE, pLT.y - CORNER_SIZE),
				new Point(pLT.x + CORNER_SIZE, pLT.y + CORNER_SIZE));
		final RectangleWrapper cornerRB = new RectangleWrapper(new Point(pRB.x - CORNER_SIZE, pRB.y - CORNER_SIZE),
				new Point(pRB.x + CORNER_SIZE, pRB.y + CORNER_SIZE));
		final RectangleWrapper cornerLB = new RectangleWrapper(new Point(pLB.x - CORNER_SIZE, pLB.y - CORNER_SIZE),
				new Point(pLB.x + CORNER_SIZE, pLB.y + CORNER_SIZE));
		final RectangleWrapper cornerRT = new RectangleWrapper(new Point(pRT.x - CORNER_SIZE, pRT.y - CORNER_SIZE),
				new Point(pRT.x + CORNER_SIZE, pRT.y + CORNER_SIZE));

		result.put(GfxEditResizePoint.LeftTop, cornerLT);
		result.put(GfxEditResizePoint.RightBottom, cornerRB);
		result.put(GfxEditResizePoint.LeftBottom, cornerLB);
		result.put(GfxEditResizePoint.RightTop, cornerRT);

		return result;
	}

	/**
	 * Translates button-1 mouse input in EDIT mode into creating, moving and resizing the area;
	 * press sets the edit state, drag updates screenArea, release stores the result and resets the
	 * state to None.
	 */
	private class GfxMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(final MouseEvent evt) {
			if (gfxMode == GfxMode.EDIT) {
				// Only the left button takes part; other buttons leave the area and the edit state
				// as they are.
				if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
					if (gfxInfo != null && gfxInfo.getGfxArea() != null) {
						final RectangleWrapper screenAreaTmp = convertDocument2Screen(gfxInfo.getGfxArea(),
								getScaling());
						final Map<GfxEditResizePoint, RectangleWrapper> screenAreaCorners = getCorners(screenAreaTmp);
						// Handles are tested before the interior, in the order LeftTop,
						// RightBottom, LeftBottom, RightTop, so a press near a corner resizes
						// rather than moves; a press outside all of them leaves the state
						// unchanged.
						if (screenAreaCorners.get(GfxEditResizePoint.LeftTop).contains(evt.getPoint())) {
							gfxEditState = GfxEditState.Resize;
							gfxEditResizePoint = GfxEditResizePoint.LeftTop;
						} else if (screenAreaCorners.get(GfxEditResizePoint.RightBottom).contains(evt.getPoint())) {
							gfxEditState = GfxEditState.Resize;
							gfxEditResizePoint = GfxEditResizePoint.RightBottom;
						} else if (screenAreaCorners.get(GfxEditResizePoint.LeftBottom).contains(evt.getPoint())) {
							gfxEditState = GfxEditState.Resize;
							gfxEditResizePoint = GfxEditResizePoint.LeftBottom;
						} else if (screenAreaCorners.get(GfxEditResizePoint.RightTop).contains(evt.getPoint())) {
							gfxEditState = GfxEditState.Resize;
							gfxEditResizePoint = GfxEditResizePoint.RightTop;
						} else if (gfxInfo.getGfxArea().contains(
								convertScreen2document(evt.getPoint(), getScaling()))) {
							// The interior test runs in document units, so the press point is
							// converted first.
							gfxEditState = GfxEditState.Move;
						}
					}
					switch (gfxEditState) {
					case Selection:
						mouseStartPx = evt.getPoint();
						screenArea = new RectangleWrapper(mouseStartPx, 0, 0);
						break;

					case Move:
						mouseStartPx = evt.getPoint();
						// Move starts from the stored area converted to screen pixels and
						// remembers the press point for the first delta.
						screenArea = convertDocument2Screen(gfxInfo.getGfxArea(), getScaling());
						break;
					case Resize:
						screenArea = convertDocument2Screen(gfxInfo.getGfxArea(), getScaling());
						switch (gfxEditResizePoint) {
						case LeftTop:
							// The anchor is the corner opposite the grabbed handle, so dragging
							// moves the grabbed corner while the opposite one stays fixed.
							mouseStartPx = screenArea.getRightBottomPoint();
							break;
						case RightBottom:
							mouseStartPx = screenArea.getLeftTopPoint();
							break;
						case LeftBottom:
							mouseStartPx = screenArea.getRightTopPoint();
							break;
						case RightTop:
							mouseStartPx = screenArea.getLeftBottomPoint();
							break;

						default:
							break;
						}
						break;

					default:
						break;
					}
					final int pdfWidth = getPDFWidth();
					final int pdfHeight = getPDFHeight();
					// Recomputed on every press so the drag minimum follows the current page size.
					minScreenArea = Math.min(pdfWidth, pdfHeight) / 10;
				}
			}
		}

		@Override
		public void mouseDragged(final MouseEvent evt) {
			// Every drag event ends with a repaint, so the rectangle follows the pointer.
			if (gfxMode == GfxMode.EDIT) {
				if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
					switch (gfxEditState) {
					case Resize:
					case Selection:
						mouseEndPx = evt.getPoint();
						int areaWidth, areaHeight;
						// The long side follows the pointer and the short side is derived from it
						// at 2:1; e.g. minScreenArea 60, start x=100, pointer x=150 gives width
						// 50, raised to 120, so height 60.
						if (gfxOrientation == GfxOrientation.Horizontal) {
							areaWidth = mouseEndPx.x - mouseStartPx.x;
							if (Math.abs(areaWidth) < minScreenArea * AREA_RATIO) {
								areaWidth = Math.round(minScreenArea * AREA_RATIO) * (areaWidth < 0 ? -1 : 1); // zachowaj
																												// znak
																												// zmiennej
							}
							// The short side takes its sign from the pointer's direction on its
							// own axis, so dragging up or left yields a negative extent instead of
							// flipping across the anchor.
							areaHeight = Math.abs(Math.round(areaWidth / AREA_RATIO));
							if (mouseEndPx.y - mouseStartPx.y < 0) {
								areaHeight = -areaHeight;
							}
						} else {
							areaHeight = mouseEndPx.y - mouseStartPx.y;
							if (Math.abs(areaHeight) < minScreenArea * AREA_RATIO) {
								areaHeight = Math.round(minScreenArea * AREA_RATIO) * (areaHeight < 0 ? -1 : 1); // zachowaj
																												// znak
																												// zmiennej
							}
							areaWidth = Math.abs(Math.round(areaHeight / AREA_RATIO));
							if (mouseEndPx.x - mouseStartPx.x < 0) {
								areaWidth = -areaWidth;
							}
						}
						// The rectangle is rebuilt from the anchor on each event, so its size
						// never builds up over earlier events.
						screenArea = new RectangleWrapper(mouseStartPx, areaWidth, areaHeight);
						break;
					case Move:
						mouseEndPx = evt.getPoint();
						// Moves by the delta since the previous event, then makes the current
						// point the new reference so each delta is counted once.
						screenArea.move(mouseEndPx.x - mouseStartPx.x, mouseEndPx.y - mouseStartPx.y);
						mouseStartPx = mouseEndPx;
						break;
					default:
						break;
					}
					repaint();
				}
			}
		}

		@Override
		public void mouseReleased(final MouseEvent evt) {
			if (gfxMode == GfxMode.EDIT) {
				if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
					// Release always ends editing, even if the press hit nothing.
					gfxEditState = GfxEditState.None;
					if (gfxInfo == null) {
						gfxInfo = new PDFGfxInfo();
					}
					gfxInfo.setPageNumber(getPageNumber());
					// Obszar istnieje tylko po przesunięciu lub zmianie rozmiaru.
					if (screenArea != null) {
						final Dimension size = screenArea.getSize();
						// A zero or negative size leaves the info with no area instead of storing
						// a degenerate rectangle.
						if (size.width > 0 && size.height > 0) {
							final RectangleWrapper docArea = convertScreen2document(screenArea, getScaling());
							gfxInfo.setGfxArea(docArea);
						} else {
							gfxInfo.setGfxArea(null);
						}
						// Clearing screenArea makes the next repaint draw the stored area in state
						// None.
						screenArea = null;
					}
					repaint();
				}
			}
		}

		@Override
		public void mouseClicked(final MouseEvent evt) {
			if (gfxMode == GfxMode.EDIT) {
				if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
					// A click on a handle or inside the existing area keeps that area as it is;
					// the press and release already handled any change.
					boolean clickArea = false;
					if (gfxInfo != null && gfxInfo.getGfxArea() != null) {
						final RectangleWrapper screenAreaTmp = convertDocument2Screen(gfxInfo.getGfxArea(),
								getScaling());
						final Iterator<RectangleWrapper> iterator = getCorners(screenAreaTmp).values().iterator();
						while (!clickArea && iterator.hasNext()) {
							final RectangleWrapper corner = iterator.next();
							if (corner.contains(evt.getPoint())) {
								clickArea = true;
							}
						}
						if (!clickArea && screenAreaTmp.contains(evt.getPoint())) {
							clickArea = true;
						}
					}
					if (!clickArea) {
						// A click elsewhere, or with no area yet, places a default-size area with
						// its left top corner at the click, converted to document units.
						final Dimension defaultAreaSize = getDefaultAreaSize();
						if (gfxInfo == null) {
							gfxInfo = new PDFGfxInfo();
						}
						gfxInfo.setGfxArea(convertScreen2document(
								new RectangleWrapper(evt.getPoint(), defaultAreaSize.width, defaultAreaSize.height),
								getScaling()));
						repaint();
					}
				}
			}
		}
	}

	/**
	 * DISABLED draws nothing, ONLY_PREVIEW draws the overlay without handles and ignores the
	 * mouse, EDIT draws handles and accepts mouse editing.
	 */
	public enum GfxMode {
		DISABLED, ONLY_PREVIEW, EDIT
	}

	/**
	 * Horizontal areas are twice as wide as tall; vertical areas are twice as tall as wide.
	 */
	public enum GfxOrientation {
		Horizontal, Vertical
	}

	/**
	 * None is the resting state; the other values are in effect only between a button-1 press and
	 * its release.
	 */
	private enum GfxEditState {
		None, Selection, Move, Resize
	}

	/**
	 * Declaration order sets both the TreeMap order of the handles and the order in which presses
	 * are tested against them.
	 */
	private enum GfxEditResizePoint {
		LeftTop, RightBottom, LeftBottom, RightTop
	}

	/**
	 * Chooses how the page is assumed to be placed inside the component when offsets are computed.
	 */
	private enum DisplayMode {
		Centered, Left_Aligned
	}
}

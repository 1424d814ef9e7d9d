/*
 * Builds the images used for visible signature stamps: it pads an image onto a transparent square
 * and writes it to a file, scales an image to fit a box, and draws a stamp canvas holding an
 * optional graphic plus subject text. prepareGraphicPAdESStamp gets its text from
 * formatSubjectForIText. It then calls fitsText with ever larger fonts and keeps the last size
 * that fit before drawing the wrapped lines. Fixed strings such as image format names, the
 * fallback font family and the date pattern are read by index from a table the static initializer
 * fills once.
 */
package pl.com.galmelix.crypto.common.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.imageio.ImageIO;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class PDFGfxHelper {

	private PDFGfxHelper(){
		
	}
	
	/**
	 * Tworzy obrazek 
	 */
	public static void createGfxImageForHorizontal(BufferedImage aImage, File aOutFile) throws IOException {
		ParameterValidator.assertNotNull(strings[9], aImage);
		ParameterValidator.assertNotNull(strings[4], aOutFile);
		
		int maxWidthHeight = Math.max(aImage.getWidth(), aImage.getHeight());
		// The square's side is the larger dimension, and ARGB keeps the padding transparent.
		BufferedImage tempImg = new BufferedImage(maxWidthHeight, maxWidthHeight, BufferedImage.TYPE_INT_ARGB);

		// The image sits flush right and is centred vertically: a 200x100 image lands at (0,50) on
		// a 200x200 square, and a 100x200 image lands at (100,0).
		tempImg.createGraphics().drawImage(aImage, tempImg.getWidth() - aImage.getWidth(), (tempImg.getHeight() - aImage.getHeight())/2, null);
		
		ImageIO.write(tempImg, strings[11], aOutFile);		
	}

	/**
	 * Tworzy obrazek 
	 */
	public static void createGfxImageForVertical(BufferedImage aImage, File aOutFile) throws IOException {
		ParameterValidator.assertNotNull(strings[9], aImage);
		ParameterValidator.assertNotNull(strings[1], aOutFile);
		
		int maxWidthHeight = Math.max(aImage.getWidth(), aImage.getHeight());
		BufferedImage tempImg = new BufferedImage(maxWidthHeight, maxWidthHeight, BufferedImage.TYPE_INT_ARGB);

		tempImg.createGraphics().drawImage(aImage, (tempImg.getWidth() - aImage.getWidth())/2, tempImg.getHeight() - aImage.getHeight(), null);
		
		// Here the image is centred horizontally and flush to the bottom, so a 200x100 image lands
		// at (0,100) on a 200x200 square; the format name comes from the string table.
		ImageIO.write(tempImg, strings[5], aOutFile);		
	}	

	/**
	 * Tworzy obrazek 
	 */
	public static void createGfxImageForHorizontal(File aImageFile, File aOutFile) throws IOException {
		// ImageIO.read returns null when no reader accepts the file, and the overload's null check
		// then receives that null.
		BufferedImage image = ImageIO.read(aImageFile);
		createGfxImageForHorizontal(image, aOutFile);
	}

	/**
	 * Tworzy obrazek 
	 */
	public static void createGfxImageForVertical(File aImageFile, File aOutFile) throws IOException {
		BufferedImage image = ImageIO.read(aImageFile);
		createGfxImageForVertical(image, aOutFile);
	}	

	/**
	 * Przeskaluj obrazek.
	 */
	public static BufferedImage scaleImage(BufferedImage aImage, Dimension aMaxSize) {
		ParameterValidator.assertNotNull(strings[6], aImage);
		ParameterValidator.assertNotNull(strings[0], aMaxSize);	
		
		int origWidth = aImage.getWidth(null);
		int origHeight = aImage.getHeight(null);
		
		int newWidth;
		int newHeight;
		
		// dopasowanie do szerokosci
		newHeight = origHeight * (int)aMaxSize.getWidth() / origWidth;
		
		if(newHeight > aMaxSize.getHeight()) {
			// jesli obrazek jest za wysoki
			newWidth = origWidth * (int)aMaxSize.getHeight() / origHeight;
			newHeight = (int)aMaxSize.getHeight();
		} else {
			// jesli obrazek jest odpowiedni
			newWidth = (int)aMaxSize.getWidth();
		}
		
		// Separate x and y factors hit the integer target size exactly, so the aspect ratio is
		// kept only up to rounding.
		AffineTransform scaling = AffineTransform.getScaleInstance((double)newWidth/origWidth, (double)newHeight/origHeight);
		AffineTransformOp op = new AffineTransformOp(scaling, AffineTransformOp.TYPE_BILINEAR);
		return op.filter(aImage, new BufferedImage(newWidth, newHeight, aImage.getType()));
	}

	/**
	 * Przygotowuje pelne stemple w postaci obrazka
	 */
	public static Image prepareGraphicPAdESStamp(final int aCanvasWidth, final int aCanvasHeight, final Image aStampGraphic, final String aSubjectName) {
		BufferedImage stamp = new BufferedImage(aCanvasWidth, aCanvasHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D)stamp.getGraphics();
		
		// A portrait canvas gives the graphic its top half and the text its bottom half; otherwise
		// they get the left and right halves. A 300x100 canvas gives a 150x100 graphic area at the
		// origin and a 150x100 text area starting at x=150.
		boolean portrait = aCanvasHeight > aCanvasWidth;;
		
		int imgWidth = portrait ? aCanvasWidth : aCanvasWidth / 2;
		int imgHeight = portrait ? aCanvasHeight / 2 : aCanvasHeight;
		
		// bez grafiki tekst zajmuje cale pole
		int textWidth = aCanvasWidth;
		int textHeight = aCanvasHeight;
		
		if (aStampGraphic != null) {
			int graphicWidth = aStampGraphic.getWidth(null);
			int graphicHeight = aStampGraphic.getHeight(null);
			textWidth = imgWidth;
			textHeight = imgHeight;
			// The graphic is first scaled to the width of its area and, if that is too tall,
			// rescaled to the height. A 50x100 graphic in 150x100 first becomes 150x300, then
			// 50x100 drawn at (50,0).
			float scale = ((float) imgWidth / graphicWidth);
			int graphWidth = (int) (graphicWidth * scale);
			int graphHeight = (int) (graphicHeight * scale);
			
			if (graphHeight > imgHeight) {
				scale = ((float) imgHeight / graphicHeight);
				graphHeight = (int) (graphicHeight * scale);
				graphWidth = (int) (graphicWidth * scale);
			}

			g2d.drawImage(
					aStampGraphic.getScaledInstance(
							graphWidth, 
							graphHeight, 
							Image.SCALE_FAST), 
					(imgWidth - graphWidth) / 2, 
					(imgHeight - graphHeight) / 2, 
					null);
		}

		g2d.setColor(Color.BLACK);
		String text = formatSubjectForIText(aSubjectName, new Date());
		String[] textArr = StringUtil.toTokenArray(text, "\n");

		// This family from the string table at size 1 stays in use only if loading the TrueType
		// font from Settings throws, because that exception is just printed.
		Font barosGfxFont = new Font(strings[10], Font.PLAIN, 1);

		try {
			barosGfxFont = Font.createFont(Font.TRUETYPE_FONT, Settings.getDefaultFontFileStream()).deriveFont(1f);
			GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
			graphicsEnvironment.registerFont(barosGfxFont);
		} catch (Exception e) {
			e.printStackTrace();
		}

		FontRenderContext frc = g2d.getFontRenderContext();

		int fontSize = 1;
		Font font = new Font(barosGfxFont.getName(), Font.PLAIN, fontSize);
		Font lastFont = null;

		g2d.setFont(lastFont);

		// The size grows by one point while the text still fits, and lastFont keeps the largest
		// size that passed fitsText.
		while (fitsText(g2d, textWidth, textHeight, textArr, font)) {
			lastFont = font;
			font = new Font(barosGfxFont.getName(), Font.PLAIN, ++fontSize);
		}

		HashMap<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
		map.put(TextAttribute.FONT, lastFont);

		float wrappedWidth = (float) textWidth;
		// y starts at the top of the text area and x at its left edge for left-to-right lines.
		// Each line adds ascent before drawing and descent plus leading after, the same sum
		// fitsText checked.
		float y = (float) aCanvasHeight - textHeight;
		float x = 0;

		for (String tx : textArr) {
			AttributedString attributed = new AttributedString(tx, map);
			AttributedCharacterIterator aci = attributed.getIterator();

			int start = aci.getBeginIndex();
			int end = aci.getEndIndex();
			LineBreakMeasurer measurer = new LineBreakMeasurer(aci, frc);
			measurer.setPosition(start);
			while (measurer.getPosition() < end) {
				TextLayout layout = measurer.nextLayout(wrappedWidth);
				boolean dir = layout.isLeftToRight();
				x = dir ? aCanvasWidth - textWidth : wrappedWidth - layout.getAdvance();
				y += layout.getAscent();
				layout.draw(g2d, x, y);
				y += layout.getDescent() + layout.getLeading();
			}
		}
		return stamp;
	}

	/**
	 * Zrzuca obrazek do postaci tabeli bajtow
	 */
	public static byte[] imageToByteArray(Image stamp, String aImageFormat) throws IOException {
	    // Redrawing into an ARGB buffer lets ImageIO encode any Image. Try-with-resources closes
	    // the byte stream after the bytes are copied out.
	    BufferedImage bi = new BufferedImage(stamp.getWidth(null), stamp.getHeight(null), BufferedImage.TYPE_INT_ARGB);
	    bi.getGraphics().drawImage(stamp, 0, 0, null);
	    
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
		    ImageIO.write(bi, aImageFormat, baos);
		    baos.flush();
		    return baos.toByteArray();
		}		
	}
	
	/**
	 * Sprawdza, czy tekst zmiesci sie w polach
	 */
	private static boolean fitsText(Graphics2D g2d, float areaWidth, float areaHeight, String[] text, Font textFont) {

		// Wraps every string at the given width and sums ascent, descent and leading per wrapped
		// line, returning false as soon as the total exceeds the height. An empty array or empty
		// strings add nothing and fit; the font is also left set on g2d.
		HashMap<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
		map.put(TextAttribute.FONT, textFont);

		g2d.setFont(textFont);

		FontRenderContext frc = g2d.getFontRenderContext();

		float total = 0f;

		float wrappedWidth = areaWidth;
		for (String string : text) {
			AttributedString attributed = new AttributedString(string, map);
			AttributedCharacterIterator aci = attributed.getIterator();

			int start = aci.getBeginIndex();
			int end = aci.getEndIndex();

			LineBreakMeasurer measurer = new LineBreakMeasurer(aci, frc);
			measurer.setPosition(start);

			while (measurer.getPosition() < end) {
				TextLayout layout = measurer.nextLayout(wrappedWidth);
				total = total + layout.getAscent() + (layout.getDescent() + layout.getLeading());
				if (total > areaHeight)
					return false;
			}
		}

		return true;
	}
	
	/**
	 * Formatuje nazwe podmiotu do postaci wym przez ITExt
	 */
	public static String formatSubjectForIText(String subjectText, Date signTime) {
		StringBuilder builder = new StringBuilder();
		// Three fixed strings from the table come before the subject.
		builder.append(strings[3]);
		builder.append(strings[7]);
		builder.append(strings[2]);
		for (int i = 0; i < subjectText.length(); i++) {
			char sourceChar = subjectText.charAt(i);
			builder.append(sourceChar);
			// Each comma starts a new line and a following space is dropped. "CN=A, O=B" becomes
			// "CN=A,\nO=B"; a comma already followed by a newline keeps just that newline, and a
			// trailing comma adds nothing.
			if (sourceChar == ',') {
				if ((i + 1) < subjectText.length()) {
					char nextChar = subjectText.charAt(i + 1);
					// po przecinku zawsze nowy wiersz, spacja pomijana
					if (nextChar != '\n')
						builder.append('\n');
					if (nextChar == ' ')
						i += 1;
				}
			}

		}
		builder.append(strings[2]); 
		builder.append(strings[2]);
		builder.append(strings[8]);
		// The sign time is appended using a date pattern taken from the string table.
		SimpleDateFormat out = new SimpleDateFormat(strings[12]);
		builder.append(out.format(signTime));
		return builder.toString();
	}
	
	/**
	 * Zwraca opis podmiotu
	 */
	public static String getSubjectText(KeyCertInfo keyCertInfo) {
		String subject;
		StringBuilder componentsBuilder = new StringBuilder();
		componentsBuilder.append(keyCertInfo.getCommonName());
		String subjectOrganizationName = keyCertInfo.getOrganizationName();
		// The common name always comes first, and the organisation follows on its own line only
		// when it is non-empty.
		if (subjectOrganizationName != null && subjectOrganizationName.length() > 0) {
			componentsBuilder.append("\n");
			componentsBuilder.append(subjectOrganizationName);
		}
		subject = componentsBuilder.toString();
		return subject;
	}

	/**
	 * Thirteen entries, filled once by the static initializer below and read by index throughout
	 * the class.
	 */
	private static final String[] strings;
	static {
		String[] out = new String[13];
		int n = 0;

		// dwa bloki danych; pierwszy fragment ma stala dlugosc,
		// kazdy kolejny jest poprzedzony znakiem z dlugoscia
		String in = "";
		int inLength = in.length();
		// The first chunk has a fixed length of 10. After each chunk, i points at a character
		// whose value is the next chunk's length, and the loop's i++ then steps past it.
		int partLength = 10;
		int key = 48;
		boolean lastBlock = false;
		int i = -1;
		for (/**/;;/**/) {
			i++;
			char[] cs = in.substring(i, i + partLength).toCharArray();
			int charIndex = 0;
			do {
				char c = cs[charIndex];
				int mask;
				// The mask cycles through seven values by position within the chunk, and each
				// character is XORed with key^mask, so the same step applied twice returns the
				// input.
				switch (charIndex % 7) {
				case 0:
					mask = 34;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 45;
					break;
				case 3:
					mask = 59;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 20;
					break;
				default:
					mask = 7;
					break;
				}
				cs[charIndex] = (char) (c ^ (key ^ mask));
				charIndex++;
			} while (cs.length > charIndex);
			// Entries are interned and stored in order, and n keeps counting across both blocks.
			out[n++] = new String(cs).intern();
			i += partLength;
			if (i < inLength) {
				partLength = in.charAt(i);
				continue;
			}
			// After the first block, the loop restarts at i=-1 on the second block with key 63 and
			// a first chunk length of 3, and lastBlock ends the loop once that block is used up.
			if (lastBlock) {
				break;
			}
			in = "";
			inLength = in.length();
			partLength = 3;
			key = 63;
			lastBlock = true;
			i = -1;
		}
		strings = out;
	}
}

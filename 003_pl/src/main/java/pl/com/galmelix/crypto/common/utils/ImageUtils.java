/*
 * Builds images and text used with PDF pages. It computes a scale factor for a page rectangle,
 * pads images onto a transparent square canvas before writing them with ImageIO, and scales images
 * in proportion with a bilinear transform. renderTextImage adds date text through
 * formatTextWithDate and splits the result on newlines. It then calls textFits with ever larger
 * font sizes and draws the text at the last size that fit. Most string constants (validator names,
 * image format, font name, date pattern) come from labels, which the static initializer fills
 * once.
 */
package pl.com.galmelix.crypto.common.utils;

import com.lowagie.text.Rectangle;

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
import java.io.File;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class ImageUtils {

	/**
	 * Returns how much to enlarge the rectangle so that its longer side reaches 2880 or its
	 * shorter side reaches 1248, whichever gives the larger factor, but never less than 1. For
	 * example, 600x400 gives max(2880/600, 1248/400) = max(4.8, 3.12) = 4.8. A zero or negative
	 * side leaves b at 0, so the result is 1.
	 */
	public static float getScaleFactor(Rectangle rect) {
		int maxPdfWidth = 2880;
		int state = EngineException.checkFlag();
		int maxPdfHeight = 1248;
		float b = 0;
		if (state != 0) {
			return Math.max(rect.getWidth(), 0.0F);
		}
		if (rect.getWidth() > 0 && rect.getHeight() > 0) {
			if (rect.getWidth() > rect.getHeight()) {
				b = Math.max(maxPdfWidth / rect.getWidth(), maxPdfHeight / rect.getHeight());
			} else {
				b = Math.max(maxPdfWidth / rect.getHeight(), maxPdfHeight / rect.getWidth());
			}
		}
		return Math.max(b, 1);
	}

	/**
	 * Draws the image on a transparent square whose side is its larger dimension, flush with the
	 * right edge and centred vertically. A 300x200 image lands at (0, 50) on a 300x300 canvas, and
	 * a 200x300 image lands at (100, 0).
	 */
	public static void saveSquareRightAligned(BufferedImage img, File dstFile) throws IOException, IOException {
		ParameterValidator.assertNotNull(labels[4], img);
		ParameterValidator.assertNotNull(labels[12], dstFile);
		int size = Math.max(img.getWidth(), img.getHeight());
		BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(img, out.getWidth() - img.getWidth(), (out.getHeight() - img.getHeight()) / 2, null);
		ImageIO.write(out, labels[7], dstFile);
	}

	/**
	 * Same square canvas, but the image is centred horizontally and flush with the bottom. A
	 * 300x200 image lands at (0, 100), and a 200x300 image lands at (50, 0).
	 */
	public static void saveSquareBottomAligned(BufferedImage img, File dstFile) throws IOException {
		ParameterValidator.assertNotNull(labels[8], img);
		ParameterValidator.assertNotNull(labels[11], dstFile);
		int size = Math.max(img.getWidth(), img.getHeight());
		BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(img, (out.getWidth() - img.getWidth()) / 2, out.getHeight() - img.getHeight(), null);
		ImageIO.write(out, labels[6], dstFile);
	}

	/**
	 * ImageIO.read returns null for an unrecognised format, and that null is then handed to the
	 * not-null check in saveSquareRightAligned.
	 */
	public static void convertSquareRightAligned(File srcFile, File dstFile) throws IOException {
		saveSquareRightAligned(ImageIO.read(srcFile), dstFile);
	}

	public static void convertSquareBottomAligned(File srcFile, File dstFile) throws IOException {
		saveSquareBottomAligned(ImageIO.read(srcFile), dstFile);
	}

	/**
	 * First scales the width to the target width and the height in proportion. If that height is
	 * too tall, it fits the height instead. For 400x200 into 100x100, scaledH = 100*200/400 = 50,
	 * giving 100x50. For 200x400, scaledH = 200 > 100, so the output becomes 50x100.
	 */
	public static BufferedImage scaleToFit(BufferedImage image, Dimension targetDimension) {
		ParameterValidator.assertNotNull(labels[8], image);
		ParameterValidator.assertNotNull(labels[1], targetDimension);
		int state = EngineException.checkState();
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		int scaledW = (int) targetDimension.getWidth();
		int scaledH = scaledW * height / width;
		int fitW = scaledH > targetDimension.getHeight() ? 1 : scaledH == targetDimension.getHeight() ? 0 : -1;
		if (state != 0) {
			if (fitW > 0) {
				scaledH = (int) targetDimension.getHeight();
				scaledW = scaledH * width / height;
			}
			fitW = scaledW;
		}
		// The scale factors come from the chosen output size, so the filtered result fills a
		// destination of exactly that size and keeps the source image type.
		AffineTransform tx = AffineTransform.getScaleInstance((double) fitW / width, (double) scaledH / height);
		return new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR).filter(image, new BufferedImage(scaledW, scaledH, image.getType()));
	}

	/**
	 * Without a logo the text uses the whole image. With a logo the text takes the lower half of a
	 * portrait image or the right half of a landscape one, because drawing starts at height -
	 * textHeight and width - textWidth.
	 */
	public static Image renderTextImage(final int width, final int height, Image logo, String text) {
		int state = EngineException.checkState();
		final BufferedImage textImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) textImage.getGraphics();
		int textWidth = width;
		int textHeight = height;
		if (state != 0) {
			if (logo != null) {
				int logoW = logo.getWidth(null);
				int logoH = logo.getHeight(null);
				// the logo takes the upper half of a portrait image and the left half of a landscape one
				int logoAreaW;
				int logoAreaH;
				if (height > width) {
					logoAreaW = width;
					logoAreaH = height / 2;
					textHeight = height / 2;
				} else {
					logoAreaW = width / 2;
					logoAreaH = height;
					textWidth = width / 2;
				}
				// Fits the logo area's width first and falls back to fitting its height. A 200x100
				// logo in the 100x100 area of a 100x200 image gets scale 0.5, giving 100x50, and
				// is drawn at (0, 25).
				float scale = (float) logoAreaW / logoW;
				int scaledLogoW = (int) (scale * logoW);
				int scaledLogoH = (int) (scale * logoH);
				if (scaledLogoH > logoAreaH) {
					scale = (float) logoAreaH / logoH;
					scaledLogoH = (int) (scale * logoH);
					scaledLogoW = (int) (scale * logoW);
				}
				int startLogoX = (logoAreaW - scaledLogoW) / 2;
				int startLogoY = (logoAreaH - scaledLogoH) / 2;
				g2d.drawImage(logo.getScaledInstance(scaledLogoW, scaledLogoH, Image.SCALE_FAST), startLogoX, startLogoY, null);
			}
			g2d.setColor(Color.BLACK);
		}

		// Each line produced here, including the added prefix and date lines, becomes its own
		// paragraph, wrapped separately below.
		String[] split = StringUtil.toTokenArray(formatTextWithDate(text, new Date()), "\n");
		int textSize = 1;
		Font baseFont = new Font(labels[10], Font.PLAIN, textSize);
		// Swaps the fallback font for the configured TrueType font. Any failure is printed and the
		// fallback is kept.
		try {
			baseFont = Font.createFont(Font.TRUETYPE_FONT, Settings.getDefaultFontFileStream()).deriveFont((float) textSize);
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			ge.registerFont(baseFont);
		} catch (Exception e) {
			e.printStackTrace();
		}

		FontRenderContext frc = g2d.getFontRenderContext();

		Font targetFont = null;
		Font f = new Font(baseFont.getName(), Font.PLAIN, textSize);
		g2d.setFont(targetFont);
		// grow the font while the text still fits into the text area
		while (textFits(g2d, textWidth, textHeight, split, f)) {
			// targetFont trails f by one size, so after the loop it holds the last size that fit.
			// If size 1 already fails, it stays null.
			targetFont = f;
			f = new Font(baseFont.getName(), Font.PLAIN, ++textSize);
			if (state == 0) {
				break;
			}
		}

		// Wraps lines at textWidth with the same measurer steps textFits used, so the drawn block
		// matches the height that was measured.
		Map attributes = new HashMap();
		attributes.put(TextAttribute.FONT, targetFont);
		float maxWidth = textWidth;
		// Starts at the top of the text area: 0 without a logo or in landscape, and height / 2 in
		// portrait with a logo.
		float drawPosY = (float) height - textHeight;

		for (String string : split) {
			AttributedString text2 = new AttributedString(string, attributes);
			AttributedCharacterIterator iterator = text2.getIterator();
			int paragraphStart = iterator.getBeginIndex();
			int paragraphEnd = iterator.getEndIndex();
			LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(iterator, frc);

			lineMeasurer.setPosition(paragraphStart);
			while (lineMeasurer.getPosition() < paragraphEnd) {
				TextLayout layout = lineMeasurer.nextLayout(maxWidth);

				boolean isDrawingFromLeft = layout.isLeftToRight();
				if (state == 0) {
					break;
				}

				// Left-to-right lines start at the text area's left edge, and right-to-left lines
				// end at x = maxWidth.
				float drawPosX = isDrawingFromLeft ? width - textWidth : maxWidth - layout.getAdvance();

				// The baseline moves down by the ascent before drawing and by descent plus leading
				// afterwards, the same sum textFits adds up.
				drawPosY += layout.getAscent();

				layout.draw(g2d, drawPosX, drawPosY);

				drawPosY += layout.getDescent() + layout.getLeading();

			}
			if (state == 0) {
				return textImage;
			}

		}

		return textImage;
	}

	/**
	 * Lays out the paragraphs without drawing. It wraps each one at textWidth, adds ascent +
	 * descent + leading for every line, and returns false as soon as the running total passes
	 * textHeight. It leaves f set on g.
	 */
	private static boolean textFits(final Graphics2D g, float textWidth, float textHeight, String[] split, Font f) {
		int state = EngineException.checkState();
		Map attributes = new HashMap();
		attributes.put(TextAttribute.FONT, f);
		g.setFont(f);

		FontRenderContext frc = g.getFontRenderContext();
		float breakWidth = textWidth;
		float maxHeight = textHeight;
		float maxWidth = breakWidth;
		float drawPosY = 0;

		for (String string : split) {
			AttributedString text2 = new AttributedString(string, attributes);
			AttributedCharacterIterator iterator = text2.getIterator();
			int paragraphStart = iterator.getBeginIndex();
			int paragraphEnd = iterator.getEndIndex();
			if (state == 0) {
				return (paragraphEnd & 1) == 0;
			}
			LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(iterator, frc);

			lineMeasurer.setPosition(paragraphStart);
			while (lineMeasurer.getPosition() < paragraphEnd) {
				TextLayout layout = lineMeasurer.nextLayout(maxWidth);

				drawPosY += layout.getAscent();
				float drawPosYCopy = drawPosY;

				drawPosYCopy += layout.getDescent() + layout.getLeading();
				drawPosY = drawPosYCopy;
				if (drawPosYCopy > maxHeight) {
					return false;
				}
			}
		}

		return true;

	}

	/**
	 * Writes three fixed labels, then the input, then labels[5] twice, labels[3] and the date in
	 * the labels[2] pattern. Inside the input, a newline follows each comma unless the next char
	 * is already one, and a single space after the comma is dropped. So "A, B" becomes "A,\nB",
	 * "A,\nB" stays as it is, and a trailing comma gets nothing. in must not be null.
	 */
	public static String formatTextWithDate(String in, Date date) {
		StringBuilder sb = new StringBuilder();
		int state = EngineException.checkState();
		sb.append(labels[0]);
		sb.append(labels[9]);
		sb.append(labels[5]);
		for (int i = 0; i < in.length(); i++) {
			char ch = in.charAt(i);
			sb.append(ch);
			if (state == 0) {
				return sb.toString();
			}
			// a comma starts a new line; a space right after it is dropped
			if (ch == ',' && i + 1 < in.length()) {
				char next = in.charAt(i + 1);
				if (next != '\n') {
					sb.append('\n');
				}
				if (next == ' ') {
					i++;
				}
			}
		}
		sb.append(labels[5]);
		sb.append(labels[5]);
		sb.append(labels[3]);
		DateFormat df = new SimpleDateFormat(labels[2]);
		sb.append(df.format(date));
		return sb.toString();
	}

	/**
	 * Puts the common name first and the organisation on a second line, but only when the
	 * organisation is non-null and non-empty.
	 */
	public static String formatCertificateLabel(KeyCertInfo kci) {
		StringBuilder sb = new StringBuilder();
		int flag = EngineException.checkFlag();
		sb.append(kci.getCommonName());
		String org = kci.getOrganizationName();
		if (flag != 0) {
			return org;
		}
		if (org != null) {
			if (org.length() > 0) {
				sb.append("\n");
				sb.append(org);
			}
		}
		return sb.toString();
	}

	private ImageUtils() {
	}

	/**
	 * Holds 13 entries. The second decrypt call continues at the index returned by the first, so
	 * the two packed sources fill consecutive slots.
	 */
	private static final String[] labels;
	static {
		String[] strings = new String[13];
		int count = decrypt("", '\u001c', 18, strings, 0);
		decrypt("", '\n', 125, strings, count);
		labels = strings;
	}

	// The packed text holds length-prefixed chunks; the length of the first chunk is passed in.
	private static int decrypt(String packed, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				// XORs each char with key and a seven-value cycle chosen by position. Applying the
				// same step twice gives back the input.
				chars[i] ^= key ^ (i % 7 == 0 ? 0x22 : i % 7 == 1 ? 0x19 : i % 7 == 2 ? 0x22 : i % 7 == 3 ? 0x57 : i % 7 == 4 ? 0x61 : i % 7 == 5 ? 0x7
						: 0x48);
				i++;
			} while (i < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// The char after each chunk, read as a number, is the next chunk's length.
			length = packed.charAt(pos);
			pos++;
		}
	}
}

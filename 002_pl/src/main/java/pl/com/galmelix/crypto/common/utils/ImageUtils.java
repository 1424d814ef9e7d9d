/*
 * Image helpers for a stamp and page renderer. They square an image onto a transparent ARGB canvas
 * and write it with ImageIO, shrink an image to fit bounds while keeping its proportions, and draw
 * a stamp image that joins an optional picture with multi-line text sized to fill the space left.
 * They also compute a render scale for a page rectangle. createTextImage gets its text from
 * buildStampText, splits it on newlines and grows a font one point at a time, using fitsText to
 * repeat the same line-breaking layout without drawing. The string table built once by the static
 * initializer supplies validator argument names, ImageIO format names, a font name, fixed text
 * pieces and a date pattern.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.imageio.ImageIO;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class ImageUtils {

    /**
     * All members are static, so instances are never created.
     */
    private ImageUtils() {
    }

    /**
     * Kopiuje obrazek do nowego obrazka o szerokości i wysokości = większy
     * wymiar obrazka oryginalnego, wyrównując oryginalny obrazek względem
     * prawego boku.
     */
    public static void saveSquareRightAligned(
            BufferedImage image, File dest) throws IOException {
        // Argument names passed to the validator come from the static string table, as do the
        // format names given to ImageIO.
        ParameterValidator.assertNotNull(strings[3], image);
        ParameterValidator.assertNotNull(strings[2], dest);

        // The canvas side is the larger dimension, so a 300x200 image gets a 300x300 canvas.
        final int maxDim = Math.max(image.getWidth(),
                image.getHeight());

        // A new ARGB image starts with every pixel zero, so any area the source does not cover
        // stays transparent.
        final BufferedImage newImage = new BufferedImage(maxDim, maxDim, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D composite = newImage.createGraphics();

        // The image sits flush with the right edge and is centred vertically: 200x300 goes to
        // (100, 0), and 300x200 goes to (0, 50).
        composite.drawImage(image, newImage.getWidth()
                - image.getWidth(), (newImage.getHeight() - image.getHeight())
                / 2, null);

        ImageIO.write(newImage, strings[12], dest);
    }

    /**
     * Kopiuje obrazek do nowego obrazka o szerokości i wysokości = większy
     * wymiar obrazka oryginalnego, wyrównując oryginalny obrazek względem dołu
     * obrazka.
     */
    public static void saveSquareBottomAligned(
            BufferedImage image, File dest) throws IOException {
        ParameterValidator.assertNotNull(strings[3], image);
        ParameterValidator.assertNotNull(strings[10], dest);

        final int maxDim = Math.max(image.getWidth(),
                image.getHeight());

        final BufferedImage newImage = new BufferedImage(maxDim, maxDim, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D composite = newImage.createGraphics();

        // The image sits flush with the bottom edge and is centred horizontally: 200x300 goes to
        // (50, 0), and 300x200 goes to (0, 100).
        composite.drawImage(image, (newImage.getWidth() - image.getWidth())
                / 2, newImage.getHeight() - image.getHeight(), null);

        ImageIO.write(newImage, strings[9], dest);
    }

    public static void saveSquareRightAligned(File src, File dest)
            throws IOException {
        // ImageIO.read returns null when no registered reader accepts the file, and that null
        // reaches the validator check in the overload.
        final BufferedImage read = ImageIO.read(src);
        saveSquareRightAligned(read, dest);
    }

    public static void saveSquareBottomAligned(File src, File dest)
            throws IOException {
        final BufferedImage read = ImageIO.read(src);
        saveSquareBottomAligned(read, dest);
    }

    /*
     * Utrzymuje proporcje obrazka, tak żeby zmieścił się w zadanych granicach
     */
    public static BufferedImage scaleImage(
            BufferedImage image, Dimension bounds) {

        ParameterValidator.assertNotNull(strings[0], image);
        ParameterValidator.assertNotNull(strings[5], bounds);


        // Obtain image's size.

        final int imageWidth = image.getWidth(null);
        final int imageHeight = image.getHeight(null);
        // The method first tries the full bound width, then falls back to the bound height if the
        // result is too tall. With bounds 100x100, a 400x200 image becomes 100x50 and a 200x400
        // image becomes 50x100. Integer division truncates.
        int w = (int) bounds.getWidth();
        int h = w * imageHeight / imageWidth;
        if (h > bounds.getHeight()) {
            h = (int) bounds.getHeight();
            w = h * imageWidth / imageHeight;
        }

        // Scaling will be done using an AffineTransformOp.
        // The next step is to create the op.

        final AffineTransform transform = AffineTransform.getScaleInstance(
                (double) w / imageWidth, (double) h / imageHeight);
        // Bilinear interpolation blends neighbouring pixels, which gives smoother results than
        // nearest-neighbour when shrinking.
        final AffineTransformOp op = new AffineTransformOp(
                transform, AffineTransformOp.TYPE_BILINEAR);

        // Create a new image, using explicit width and height.
        // Type is derived from original image.

        final BufferedImage scaled = new BufferedImage(w, h, image.getType());

        // Finally, scale the image using the op.

        op.filter(image, scaled);
        return scaled;
    }

    public static Image createTextImage(int width, int height,
                                        Image image, String stampText) {
        // build text
        // build glyphs
        // draw image
        // draw glyphs
        Image result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D textImageGraphics = (Graphics2D) result.getGraphics();

        // A square counts as landscape.
        boolean portrait = height > width;

        // Area left for the text; shrinks to one half when an image is drawn
        int textWidth = width;
        int textHeight = height;

        if (image != null) {
            final int imageWidthO = image.getWidth(null);
            final int imageHeightO = image.getHeight(null);
            int boxWidth;
            int boxHeight;
            // In portrait the picture takes the top half and the text the bottom half. In
            // landscape the picture takes the left half and the text the right half.
            if (portrait) {
                boxWidth = width;
                boxHeight = height / 2;
                textHeight = height / 2;
            } else {
                boxWidth = width / 2;
                boxHeight = height;
                textWidth = width / 2;
            }
            // The picture is fitted to the box width first, then to the box height if it is too
            // tall. With a 100x200 box, a 50x300 image gets scale 2, giving 100x600, which is too
            // tall; it is then rescaled by 200/300 to 33x200.
            float scale = (float) boxWidth / imageWidthO;
            int imageWidth = (int) (imageWidthO * scale);
            int imageHeight = (int) (imageHeightO * scale);
            if (imageHeight > boxHeight) {
                scale = (float) boxHeight / imageHeightO;
                imageHeight = (int) (imageHeightO * scale);
                imageWidth = (int) (imageWidthO * scale);
            }


            final Image imageI = image.getScaledInstance(
                    imageWidth, imageHeight, Image.SCALE_FAST);

            // The picture is centred inside its box, and the box always starts at the origin.
            final int imageX = (boxWidth - imageWidth) / 2;
            final int imageY = (boxHeight - imageHeight) / 2;

            textImageGraphics.drawImage(imageI, imageX, imageY, null);
        }


        Color textColor = Color.BLACK;
        textImageGraphics.setColor(textColor);

        // The text uses the current time, so each call can produce a different stamp.
        final String[] lines = StringUtil.toTokenArray(buildStampText(
                stampText, new Date()), "\n");


        int maxFontSize = 1;

        // The font named in the string table is the fallback. If the TrueType stream from Settings
        // loads, it replaces the fallback and is registered so that later lookups by name can find
        // it. On failure the stack trace is printed and the fallback stays.
        final String ttf = strings[8];
        Font font = new Font(ttf, Font.PLAIN, maxFontSize);
        try {
            font = Font.createFont(Font.TRUETYPE_FONT, Settings.getDefaultFontFileStream());
            font = font.deriveFont((float) maxFontSize);
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
        } catch (Exception e) {
            e.printStackTrace();
        }


        FontRenderContext frc = textImageGraphics.getFontRenderContext();
        Font prev = null;
        Font curr = new Font(
                font.getName(), Font.PLAIN, maxFontSize);
        textImageGraphics.setFont(prev);


        // Grow the font until the text no longer fits the text area
        while (fitsText(textImageGraphics,
                textWidth, textHeight, lines, curr)) {

            // prev always holds the largest size that fitted, and the loop stops at the first size
            // that overflows the text area.
            prev = curr;
            maxFontSize++;
            curr = new Font(font.getName(), Font.PLAIN, maxFontSize);
        }


        final HashMap<TextAttribute, Object> map =
                new HashMap<TextAttribute, Object>();
        // Drawing uses prev, the last size fitsText accepted.
        map.put(TextAttribute.FONT, prev);

        // Text starts at the top of its area: y is 0 in landscape and height/2 in portrait.
        float drawPosY = height - textHeight;
        // The text area width is also the wrap width for LineBreakMeasurer, so lines break exactly
        // as they did in fitsText.
        float drawPosX = textWidth;
        // Set the drawing position to the first line that is drawn.


        for (String line : lines) {
            AttributedString as = new AttributedString(line, map);
            AttributedCharacterIterator ti = as.getIterator();
            int start = ti.getBeginIndex();
            int end = ti.getEndIndex();

            // Create a LineBreakMeasurer instance to provide
            // line breaks.
            LineBreakMeasurer measurer =
                    new LineBreakMeasurer(ti, frc);

            // Set the measurer to the beginning of the paragraph.
            measurer.setPosition(start);
            while (measurer.getPosition() < end) {
                TextLayout layout = measurer.nextLayout(drawPosX);

                // The baseline moves down by the ascent before drawing and by descent plus leading
                // afterwards, the same steps fitsText adds up.
                drawPosY += layout.getAscent();
                // Left-to-right lines start at the text area's left edge: width/2 rounded up in
                // landscape, 0 in portrait. Right-to-left lines end at x = textWidth.
                float dx = (layout.isLeftToRight() ? (width - textWidth) : (drawPosX - (layout.getAdvance())));

                layout.draw(textImageGraphics, dx, drawPosY);
                drawPosY += layout.getDescent() + layout.getLeading();
            }
        }


        return result;
    }

    public static float computePageScale(Rectangle rectangle) {
        float resultScale = 0;

        // A zero or negative side leaves the scale at 0, and the final max then returns 1.
        if (rectangle.getWidth() > 0 && rectangle.getHeight() > 0) {
            final int targetLongSide = 2880;
            final int targetShortSide = 1248;
            // The scale is the larger of the ratios that bring the long side to 2880 and the short
            // side to 1248. For 600x400 that is max(4.8, 3.12) = 4.8. A square takes the else
            // branch.
            if (rectangle.getWidth() > rectangle.getHeight()) {
                resultScale = Math.max(targetLongSide / rectangle.getWidth(),
                        targetShortSide / rectangle.getHeight());
            } else {
                resultScale = Math.max(targetLongSide / rectangle.getHeight(),
                        targetShortSide / rectangle.getWidth());
            }
        }

        // The scale never drops below 1, so pages larger than the targets are not shrunk.
        return Math.max(resultScale, 1.0F);
    }

    /**
     * This method repeats createTextImage's wrapping and line advance without drawing, and returns
     * false as soon as the total height exceeds heightY. Width limits only the wrapping, not the
     * result.
     */
    private static boolean fitsText(
            Graphics2D graphics, float widthX, float heightY,
            String[] lines, Font font) {
        final HashMap<TextAttribute, Object> map =
                new HashMap<TextAttribute, Object>();
        map.put(TextAttribute.FONT, font);

        // The font stays set on the graphics afterwards, so after the growth loop it holds the
        // last size tested.
        graphics.setFont(font);
        final FontRenderContext frc = graphics.getFontRenderContext();

        float drawPosY = 0;
        // Set the drawing position to the first line that is drawn.
        float drawPosX = widthX;

        for (String line : lines) {
            // AttributedString rejects zero-length text when attributes are given, so each line
            // must be non-empty.
            final AttributedString as = new AttributedString(line, map);
            final AttributedCharacterIterator ti = as.getIterator();
            final int start = ti.getBeginIndex();
            final int end = ti.getEndIndex();


            // Create a LineBreakMeasurer instance to provide
            // line breaks.
            final LineBreakMeasurer measurer =
                    new LineBreakMeasurer(ti, frc);

            // Set the measurer to the beginning of the paragraph.
            measurer.setPosition(start);
            while (measurer.getPosition() < end) {
                final TextLayout layout = measurer.nextLayout(drawPosX);
                drawPosY += layout.getAscent();
                drawPosY += layout.getDescent() + layout.getLeading();
                if (drawPosY > heightY) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The method builds fixed text from the string table, then the suffix with a line break added
     * after each comma, then more table text and now formatted with the table's date pattern. A
     * null suffix fails on length().
     */
    public static String buildStampText(String suffix, Date now) {
        final StringBuilder builder = new StringBuilder();
        builder.append(strings[7]);
        builder.append(strings[11]);
        builder.append(strings[1]);
        for (int q = 0; q < suffix.length(); q++) {
            final char charAt = suffix.charAt(q);
            builder.append(charAt);
            // A break is added only when something follows the comma and it is not already a
            // newline, and a single space after the comma is skipped. For example, "a, b,c"
            // becomes "a,\nb,\nc".
            if (charAt == ',') {
                final int q1 = q + 1;
                if (q1 < suffix.length()) {
                    final char tmp = suffix.charAt(q + 1);
                    if (tmp != '\n') {
                        builder.append('\n');
                    }

                    if (tmp == ' ') {
                        q++;
                    }
                }
            }
        }
        builder.append(strings[1]);
        builder.append(strings[1]);
        builder.append(strings[4]);
        builder.append(new SimpleDateFormat(strings[6])
                .format(now));
        return builder.toString();
    }

    /**
     * The organization goes on its own line only when it is non-empty. StringBuilder appends a
     * null common name as the text "null".
     */
    public static String describeCertificate(KeyCertInfo info) {
        String description = info.getCommonName();
        final StringBuilder builder = new StringBuilder();
        builder.append(description);
        final String subjectO = info
                .getOrganizationName();
        if (subjectO != null && subjectO.length() > 0) {
            builder.append("\n");
            builder.append(subjectO);
        }
        description = builder.toString();
        return description;
    }

    /**
     * The table holds 13 entries, filled in order by the two passes in the static initializer and
     * read by index throughout the class.
     */
    private static final String[] strings;

    // Strings are stored as XOR-encoded chunks, each chunk preceded by its length
    static {
        final String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk's length is given here; each later chunk's length is the char right
        // after the previous chunk.
        int chunkLength = 11;
        int pos = -1;
        while (true) {
            // Starting pos at -1 makes the first chunk begin at 0, and later increments skip the
            // length char.
            pos++;
            decoded[count++] = decodeChunk(packed.substring(pos, pos + chunkLength), 26);
            pos += chunkLength;
            if (pos >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = 2;
        pos = -1;
        while (true) {
            pos++;
            // The second pass uses seed 60 instead of 26 and continues filling from where the
            // first pass stopped.
            decoded[count++] = decodeChunk(packed.substring(pos, pos + chunkLength), 60);
            pos += chunkLength;
            if (pos >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        strings = decoded;
    }

    /**
     * Each char is XORed with seed ^ mask, where the mask cycles through seven fixed values by
     * position modulo 7.
     */
    private static String decodeChunk(String chunk, int seed) {
        final char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            final int mask;
            switch (pos % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 51;
                    break;
                case 4:
                    mask = 100;
                    break;
                case 5:
                    mask = 62;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
            pos++;
        } while (pos < chars.length);
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

}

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

/**
 * Image-related utilities for the signature stamp (scaling, laying out
 * signer info text, rendering the final stamp image).
 */
public class StampImageUtils {
    private StampImageUtils() {}

    /**
     * Save image, giving it a square (of side corresponding to larger dimension of the image) extent,
     * and fill the extent with the image aligned to the right edge with the middle of the image height.
     *
     * @param img   image to align and save
     * @param file  output file
     * @throws IOException when writting output file fails
     */
    public static void writeSquareRightAligned(BufferedImage img, File file) throws IOException {
        ParameterValidator.assertNotNull(stringTable[7], img);
        ParameterValidator.assertNotNull(stringTable[3], file);
        int side = Math.max(img.getWidth(), img.getHeight());
        BufferedImage out = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(img, out.getWidth() - img.getWidth(), (out.getHeight() - img.getHeight()) / 2, null);
        ImageIO.write(out, stringTable[4], file);
    }

    /**
     * Save image, giving it a square (of side corresponding to larger dimension of the image) extent,
     * and fill the extent with the image aligned to the bottom edge with the middle of the image width.
     *
     * @param img   image to align and save
     * @param file  output file
     * @throws IOException when writting output file fails
     */
    public static void writeSquareBottomAligned(BufferedImage img, File file) throws IOException {
        ParameterValidator.assertNotNull(stringTable[9], img);
        ParameterValidator.assertNotNull(stringTable[0], file);
        int side = Math.max(img.getWidth(), img.getHeight());
        BufferedImage out = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(img, (out.getWidth() - img.getWidth()) / 2, out.getHeight() - img.getHeight(), null);
        ImageIO.write(out, stringTable[10], file);
    }

    /**
     * Read image from given file, giving it a square (of side corresponding to larger dimension of the image) extent,
     * and fill the extent with the image aligned to the right edge with the middle of the image height.
     *
     * @param in    input file
     * @param out   output file
     * @throws IOException when reading input or writting output file fails
     */
    public static void convertSquareRightAligned(File in, File out) throws IOException {
        writeSquareRightAligned(ImageIO.read(in), out);
    }

    /**
     * Read image from given file, giving it a square (of side corresponding to larger dimension of the image) extent,
     * and fill the extent with the image aligned to the bottom edge with the middle of the image width.
     *
     * @param in    input file
     * @param out   output file
     * @throws IOException when reading input or writting output file fails
     */
    public static void convertSquareBottomAligned(File in, File out) throws IOException {
        writeSquareBottomAligned(ImageIO.read(in), out);
    }

    /**
     * Scale the image to fit within given dimensions.
     *
     * @param img   image to scale
     * @param dim   dimensions to fit within
     * @return      the scaled image
     */
    public static BufferedImage scaleImage(BufferedImage img, Dimension dim) {
        ParameterValidator.assertNotNull(stringTable[9], img);
        ParameterValidator.assertNotNull(stringTable[6], dim);
        int origWidth = img.getWidth(null);
        int origHeight = img.getHeight(null);
        int newWidth = (int)dim.getWidth();
        int newHeight = newWidth*origHeight/origWidth;
        if (newHeight > dim.getHeight())
            newWidth = (newHeight = (int)dim.getHeight())*origWidth/origHeight;
        AffineTransformOp scalingFilter = new AffineTransformOp(
                AffineTransform.getScaleInstance(
                        (double)newWidth/origWidth,
                        (double)newHeight/origHeight),
                AffineTransformOp.TYPE_BILINEAR);
        return scalingFilter.filter(img,
                new BufferedImage(newWidth, newHeight, img.getType()));
    }

    /**
     * Render stamp image containing given image and text.
     *
     * @param width         desired width of result image
     * @param height        desired height of result image
     * @param img           image to place on the left half, or on the top half when the result is taller than wide
     * @param stampText     text to place next to the image
     * @return              resulting image
     */
    public static Image renderStampImage(int width, int height, Image img, String stampText) {
        Image resultImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gr = (Graphics2D)resultImg.getGraphics();
        boolean stackVertically = height > width;
        int stampTextWidth = width;
        int stampTextHeight = height;

        if (img != null) {
            int imageWidth = img.getWidth(null);
            int imageHeight = img.getHeight(null);
            int imageAreaWidth;
            int imageAreaHeight;
            if (stackVertically) {
                // image on the top half, text below
                imageAreaWidth = width;
                imageAreaHeight = height / 2;
                stampTextHeight = height / 2;
            } else {
                // image on the left half, text on the right
                imageAreaWidth = width / 2;
                imageAreaHeight = height;
                stampTextWidth = width / 2;
            }
            float ratio = (float)imageAreaWidth / imageWidth;
            int scaledImageWidth = (int)(ratio * imageWidth);
            int scaledImageHeight = (int)(ratio * imageHeight);
            if (scaledImageHeight > imageAreaHeight) {
                // too high, shrink so that it fits
                ratio = ((float)imageAreaHeight) / imageHeight;
                scaledImageHeight = (int)(ratio * imageHeight);
                scaledImageWidth = (int)(ratio * imageWidth);
            }
            gr.drawImage(img.getScaledInstance(scaledImageWidth, scaledImageHeight,
                    Image.SCALE_FAST), (imageAreaWidth - scaledImageWidth) / 2,
                    (imageAreaHeight - scaledImageHeight) / 2, null);
        }

        gr.setColor(Color.BLACK);

        String signerLabel = buildStampText(stampText, new Date());
        String[] allLines = StringUtil.toTokenArray(signerLabel, "\n");

        // find the largest font size with which the text still fits on the stamp
        String labelFontName = stringTable[5];
        int currentlyCheckedFontSize = 1;
        Font labelFont = new Font(labelFontName, Font.PLAIN, currentlyCheckedFontSize);
        try { // try to use default font first
            labelFont = Font.createFont(Font.PLAIN, Settings.getDefaultFontFileStream()).
                    deriveFont((float)currentlyCheckedFontSize);
            GraphicsEnvironment ge =
                GraphicsEnvironment.getLocalGraphicsEnvironment();
            ge.registerFont(labelFont);
        } catch (Exception e) {
            // fall back to the font given above
            e.printStackTrace();
        }

        FontRenderContext frc = gr.getFontRenderContext();

        Font labelMaxFont = null;
        Font currentlyCheckedFont = new Font(labelFont.getName(), Font.PLAIN,
                currentlyCheckedFontSize);
        gr.setFont(labelMaxFont);
        while (textFits(gr, stampTextWidth, stampTextHeight, allLines, currentlyCheckedFont)) {
            labelMaxFont = currentlyCheckedFont;
            currentlyCheckedFont = new Font(labelFont.getName(), Font.PLAIN,
                    ++currentlyCheckedFontSize);
        }

        HashMap map = new HashMap();
        map.put(TextAttribute.FONT, labelMaxFont);

        float wrappingWidth = stampTextWidth;
        float drawPosX;
        float drawPosY = height - stampTextHeight;
        boolean leftToRight;

        for (String oneLine : allLines) {
            AttributedString labelText = new AttributedString(oneLine, map);
            AttributedCharacterIterator paragraph = labelText.getIterator();
            int paragraphStart = paragraph.getBeginIndex();
            int paragraphEnd = paragraph.getEndIndex();
            LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
            lineMeasurer.setPosition(paragraphStart);
            while (lineMeasurer.getPosition() < paragraphEnd) {
                TextLayout layout = lineMeasurer.nextLayout(wrappingWidth);
                leftToRight = layout.isLeftToRight();
                drawPosX = leftToRight ? width - stampTextWidth : wrappingWidth - layout.getAdvance();
                drawPosY += layout.getAscent();
                layout.draw(gr, drawPosX, drawPosY);
                drawPosY += layout.getDescent() + layout.getLeading();
            }
        }
        return resultImg;
    }

    /**
     * Compute the factor by which a page of given size is smaller than the
     * fixed assumed stamp extent.
     *
     * @param pageSize  size of the PDF document
     * @return          the scale factor, never less than 1 (1 also for an empty page size)
     */
    public static float computeScaleFactor(Rectangle pageSize) {
        float assumedWidth = 2880;
        float assumedHeight = 1248;
        float curWidth = pageSize.getWidth();
        float curHeight = pageSize.getHeight();
        float scaleFactor = 1f;
        if (curWidth > 0 && curHeight > 0) {
            scaleFactor = curWidth > curHeight ? Math.max(assumedWidth/pageSize.getWidth(),
                    assumedHeight/pageSize.getHeight()) : Math.max(assumedWidth/pageSize.getHeight(),
                    assumedHeight/pageSize.getWidth());
        }
        return Math.max(scaleFactor, 1f); // return not less than 1
    }

    /**
     * Check whether given lines, wrapped at given width, fit within given height
     * when drawn with given font.
     */
    private static boolean textFits(Graphics2D g, float lineWidth, float areaHeight,
            String[] allLines, Font fontToCheck) {
        float linePaintHeight = 0;
        HashMap currentFontMap = new HashMap();
        currentFontMap.put(TextAttribute.FONT, fontToCheck);
        g.setFont(fontToCheck);
        FontRenderContext frc = g.getFontRenderContext();
        for (String oneLine : allLines) {
            AttributedString labelText = new AttributedString(oneLine, currentFontMap);
            AttributedCharacterIterator paragraph = labelText.getIterator();
            int paragraphStart = paragraph.getBeginIndex();
            int paragraphEnd = paragraph.getEndIndex();
            LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
            lineMeasurer.setPosition(paragraphStart);
            while (lineMeasurer.getPosition() < paragraphEnd) {
                TextLayout layout = lineMeasurer.nextLayout(lineWidth);
                linePaintHeight += layout.getAscent();
                linePaintHeight += layout.getDescent() + layout.getLeading();
                if (linePaintHeight > areaHeight)
                    return false;
            }
        }
        return true;
    }

    /**
     * Build multiline text to be placed on stamp: a fixed header, then the given
     * text with a line break inserted after every comma that is not already
     * followed by one (a space right after such a comma is skipped), then
     * the formatted date at the bottom.
     *
     * @param stampText     text to place on the stamp
     * @param date          date to place on the bottom line
     * @return              constructed multiline stamp text
     */
    public static String buildStampText(String stampText, Date date) {
        StringBuilder signerLabelBuilder = new StringBuilder();
        signerLabelBuilder.append(stringTable[12]);
        signerLabelBuilder.append(stringTable[2]);
        signerLabelBuilder.append(stringTable[11]);
        for (int i = 0; i < stampText.length(); i++) {
            char c = stampText.charAt(i);
            signerLabelBuilder.append(c);
            if (c == ',' &&
                    ((i + 1 < stampText.length()) && (stampText.charAt(i + 1) != '\n'))) {
                signerLabelBuilder.append('\n');
                if (stampText.charAt(i + 1) == ' ')
                    ++i;
            }
        }
        signerLabelBuilder.append(stringTable[11]);
        signerLabelBuilder.append(stringTable[11]);
        signerLabelBuilder.append(stringTable[8]);
        SimpleDateFormat sdf = new SimpleDateFormat(stringTable[1]);
        signerLabelBuilder.append(sdf.format(date));
        return signerLabelBuilder.toString();
    }

    /**
     * Build stamp label text from certificate information: common name and,
     * if present, organization name on the next line.
     *
     * @param ci    certificate to show information about
     * @return      resulting text
     */
    public static String buildSignerLabel(KeyCertInfo ci) {
        StringBuilder signerLabelBuilder = new StringBuilder();
        signerLabelBuilder.append(ci.getCommonName());
        String organization = ci.getOrganizationName();
        if ((organization != null) && (organization.length() > 0)) {
            signerLabelBuilder.append("\n");
            signerLabelBuilder.append(organization);
        }
        return signerLabelBuilder.toString();
    }

    private static final String[] stringTable;

    // decodes the string table used by this class
    static {
        String[] table = new String[13];
        int tableIndex = 0;
        String encoded = "";
        char segmentLen = '\n';
        int segmentStart = -1;
        outer:
        while (true) {
            int key = 79;
            segmentStart++;
            String piece = encoded.substring(segmentStart, segmentStart + segmentLen);
            int phase = -1;

            while (true) {
                char[] chars = piece.toCharArray();
                int idx = 0;
                do {
                    int mask;
                    switch (idx % 7) {
                        case 0:
                            mask = 6;
                            break;
                        case 1:
                            mask = 35;
                            break;
                        case 2:
                            mask = 45;
                            break;
                        case 3:
                            mask = 9;
                            break;
                        case 4:
                            mask = 115;
                            break;
                        case 5:
                            mask = 74;
                            break;
                        default:
                            mask = 16;
                            break;
                    }
                    chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                    idx++;
                } while (idx < chars.length);
                String built = new String(chars).intern();
                switch (phase) {
                    case 0:
                        table[tableIndex++] = built;
                        segmentStart += segmentLen;
                        if (segmentStart < encoded.length()) {
                            segmentLen = encoded.charAt(segmentStart);
                            break;
                        }
                        break outer;

                    default:
                        table[tableIndex++] = built;
                        segmentStart += segmentLen;
                        if (segmentStart < encoded.length()) {
                            segmentLen = encoded.charAt(segmentStart);
                            continue outer;
                        }
                        encoded = "";
                        segmentLen = '\u0002';
                        segmentStart = -1;
                        break;
                }
                key = 10;
                segmentStart++;
                piece = encoded.substring(segmentStart, segmentStart + segmentLen);
                phase = 0;
            }
        }
        stringTable = table;
    }
}

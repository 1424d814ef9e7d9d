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
import java.util.Map;

import javax.imageio.ImageIO;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Useful methods for image manipulation and text rendering.
 *
 */
public class ImageUtils {
    private ImageUtils() {
        /* no instances */
    }
    
    public static void saveRightAligned(BufferedImage image, File target) throws IOException {
        ParameterValidator.assertNotNull(strings[2], image);
        ParameterValidator.assertNotNull(strings[10], target);
        final int margin = Math.max(image.getWidth(), image.getHeight());
        final BufferedImage leftMargin = new BufferedImage(margin, margin, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D graphics = leftMargin.createGraphics();
        final int x = leftMargin.getWidth() - image.getWidth();
        final int y = (leftMargin.getHeight() - image.getHeight())/2;
        graphics.drawImage(image, x, y, null);
        ImageIO.write(leftMargin, strings[9], target);
    }

    public static void saveBottomAligned(BufferedImage image, File target) throws IOException {
        ParameterValidator.assertNotNull(strings[8], image);
        ParameterValidator.assertNotNull(strings[3], target);
        final int margin = Math.max(image.getWidth(), image.getHeight());
        final BufferedImage bottom = new BufferedImage(margin, margin, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D graphics = bottom.createGraphics();
        final int x = (bottom.getWidth() - image.getWidth())/2;
        final int y = bottom.getHeight() - image.getHeight();
        graphics.drawImage(image, x, y, null);
        ImageIO.write(bottom, strings[1], target);
    }
    
    public static void saveFileRightAligned(File file, File target) throws IOException {
        final BufferedImage image = ImageIO.read(file);
        saveRightAligned(image, target);
    }

    public static void saveFileBottomAligned(File file, File target) throws IOException {
        final BufferedImage image = ImageIO.read(file);
        saveBottomAligned(image, target);
    }
    
    public static BufferedImage scaleToFit(final BufferedImage source, final Dimension max) {
        ParameterValidator.assertNotNull(strings[8], source);
        ParameterValidator.assertNotNull(strings[12], max); 
        int sourceWidth = source.getWidth(null);
        int sourceHeight = source.getHeight(null);
        int targetWidth = (int)max.getWidth();
        int targetHeight = targetWidth * sourceHeight / sourceWidth;
        if(targetHeight > max.getHeight()) {
            targetHeight = (int) max.getHeight();
            targetWidth = sourceWidth * targetHeight / sourceHeight;
        }
        final BufferedImage resized = new BufferedImage(targetWidth, targetHeight, source.getType());
        final AffineTransform target = AffineTransform.getScaleInstance(
                ((double)targetWidth)/sourceWidth, 
                ((double)targetHeight)/sourceHeight);
        return new AffineTransformOp(target, AffineTransformOp.TYPE_BILINEAR).
                filter(source, resized);
    }
    
    public static Image renderTextImage(int width, int height, 
            Image leftImage, String text) {
        final BufferedImage rendered = new BufferedImage(width, height, 
                BufferedImage.TYPE_INT_ARGB);
        final Graphics2D graphics = (Graphics2D) rendered.getGraphics();
        // text area, reduced below when an image takes part of the space
        int textWidth = width;
        int textHeight = height;
        // draw left image, if we have one
        if(leftImage != null) {
            // the image gets the upper half in portrait layout,
            // the left half otherwise
            int imageW;
            int imageH;
            if(height > width) {
                imageW = width;
                imageH = height/2;
                textHeight = height/2;
            } else {
                imageW = width/2;
                imageH = height;
                textWidth = width/2;
            }
            // calculate the dimensions that the image
            // will get after scaling, keeping the ratio
            int imgWidth = leftImage.getWidth(null);
            int imgHeight = leftImage.getHeight(null);
            float imgScale = (float)imageW/(float)imgWidth;
            int scaleImgWidth = (int)(imgScale*imgWidth);
            int scaleImgHeight = (int)(imgScale*imgHeight);
            // the image that we draw, after scaling, must
            // not overflow the left image, so check
            // and if this case happens, scale down
            if(scaleImgHeight > imageH) {
                imgScale = (float)imageH/(float)imgHeight;
                scaleImgWidth = (int)(imgScale*imgWidth);
                scaleImgHeight = (int)(imgScale*imgHeight);
            }
            // center the image
            final int x = (imageW - scaleImgWidth)/2;
            final int y = (imageH - scaleImgHeight)/2;
            graphics.drawImage(leftImage.getScaledInstance(scaleImgWidth, scaleImgHeight, Image.SCALE_FAST), x, y, null);
        }
        graphics.setColor(Color.BLACK);
        // fill text pane with note info and contents
        final String[] lines = StringUtil.
                toTokenArray(formatNote(text, new Date()), "\n");
        final int DEFAULTSIZE = 1;
        int fontSize = DEFAULTSIZE;
        Font baseFont = new Font(strings[5], Font.PLAIN, fontSize);
        try {
            baseFont = Font.createFont(Font.TRUETYPE_FONT, Settings.getDefaultFontFileStream());
            baseFont = baseFont.deriveFont((float)fontSize);
            final GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            graphicsEnvironment.registerFont(baseFont);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        final FontRenderContext frc = graphics.getFontRenderContext();
        Font usedFont = null;
        Font nextFont = new Font(baseFont.getName(), Font.PLAIN, fontSize);
        graphics.setFont(usedFont);
        // grow the font until the text no longer fits the text area
        while(!fitsText(graphics, textWidth, textHeight, lines, nextFont)) {
            usedFont = nextFont;
            fontSize++;
            nextFont = new Font(baseFont.getName(), Font.PLAIN, fontSize);
        }
        final Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();      
        map.put(TextAttribute.FONT, usedFont);
        // the text area lies right of or below the image
        float drawPosY = (float) height - textHeight;
        for(int i=0; i<lines.length; i++) {
            // Create a new LineBreakMeasurer from the paragraph.
            final AttributedString string = new AttributedString(lines[i], map);            
            final AttributedCharacterIterator paragraph = string.getIterator();
            int paragraphStart = paragraph.getBeginIndex();
            int paragraphEnd = paragraph.getEndIndex();
            final LineBreakMeasurer measurer = new LineBreakMeasurer(paragraph, frc);
            measurer.setPosition(paragraphStart);
            while (measurer.getPosition() < paragraphEnd) {
                final TextLayout layout = measurer.nextLayout(textWidth);
                final boolean ltr = layout.isLeftToRight();
                float drawPosX = width - textWidth;
                if(!ltr) {
                    drawPosX = (textWidth - layout.getAdvance());
                }
                drawPosY += layout.getAscent();
                layout.draw(graphics, drawPosX, drawPosY);
                drawPosY += layout.getDescent() + layout.getLeading();
            } 
        }
        return rendered;
    }
    
    public static byte[] encodeImage(Image image, String format) throws IOException {
        BufferedImage buffered = new BufferedImage(
                image.getWidth(null), image.getHeight(null), 
                BufferedImage.TYPE_INT_ARGB);
        buffered.getGraphics().drawImage(image, 0, 0, null);
        try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(buffered, format, out);
            out.flush();
            return out.toByteArray();
        }
    }

    /**
     * Returns true as soon as the wrapped lines, set in the given font,
     * are taller than the given height.
     */
    private static boolean fitsText(Graphics2D g, float width, float height, String[] lines, Font font) {
        final Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();      
        map.put(TextAttribute.FONT, font);
        g.setFont(font);
        FontRenderContext frc = g.getFontRenderContext();
        float drawPosY = 0;
        for(String line: lines) {
            // Create a new LineBreakMeasurer from the paragraph.
            AttributedString string = new AttributedString(line, map);            
            AttributedCharacterIterator paragraph = string.getIterator();
            int paragraphStart = paragraph.getBeginIndex();
            int paragraphEnd = paragraph.getEndIndex();
            LineBreakMeasurer measurer = new LineBreakMeasurer(paragraph, frc);
            measurer.setPosition(paragraphStart);
            while (measurer.getPosition() < paragraphEnd) {
                TextLayout layout = measurer.nextLayout(width);
                drawPosY += layout.getAscent();
                drawPosY += (layout.getDescent() + 
                        layout.getLeading());
                if(drawPosY > height) {
                    return true;
                }
            } 
        }
        return false;
    }
    
    public static String formatNote(String note, Date time) {
        final StringBuilder text = new StringBuilder();
        text.append(strings[0]);
        text.append(strings[11]);
        text.append(strings[7]);
        int pos = 0;
        while(pos < note.length()) {
            char symbol = note.charAt(pos);
            text.append(symbol);
            if(symbol == ',') {
                int next = pos + 1;
                if(next < note.length()) {
                    next = note.charAt(pos + 1);
                    if(next != '\n') {
                        text.append('\n');
                    }
                    if(next == ' ') {
                        pos++;
                    }
                }
            }
            pos++;
        }
        text.append(strings[7]);
        text.append(strings[7]);
        text.append(strings[6]);
        text.append(new SimpleDateFormat(strings[4]).format(time));
        return text.toString();
    }
    
    public static String describeCertificate(KeyCertInfo certificate) {
        StringBuilder builder = new StringBuilder();
        builder.append(certificate.getCommonName());
        String organization = certificate.getOrganizationName();
        if(organization != null && organization.length() > 0) {
            builder.append("\n");
            builder.append(organization);
        }
        return builder.toString();
    }
    
    
    static private final String[] strings;
    // decodes the string table used by this class
    static {
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001c';
        int position = -1;
        int key = 109;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 77;
                        break;
                    case 1:
                        salt = 91;
                        break;
                    case 2:
                        salt = 29;
                        break;
                    case 3:
                        salt = 16;
                        break;
                    case 4:
                        salt = 127;
                        break;
                    case 5:
                        salt = 96;
                        break;
                    default:
                        salt = 29;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ salt));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0002';
            position = -1;
            key = 41;
            lastBlock = true;
        }
        strings = decoded;
    }
    
    }

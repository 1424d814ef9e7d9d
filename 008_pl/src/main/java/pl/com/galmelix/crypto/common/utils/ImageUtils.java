/*
 * Static image and text helpers. Two methods pad an image onto a transparent square canvas as wide
 * as its longer side and write it to a file, and their File overloads first read the source
 * through ImageIO. scale fits an image into a box and keeps its aspect ratio. formatDescription
 * lays out description text followed by a formatted date, and buildLabel joins a key's common name
 * and organization on two lines.
 */
package pl.com.galmelix.crypto.common.utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ParameterValidator;

public class ImageUtils {

    private static final String[] STRINGS;

    static {
        // Twelve slots; the second unpack call continues at the index the first call returned.
        String[] strings = new String[12];
        int count = unpack("", 10, 43, strings, 0);
        unpack("", 13, 23, strings, count);
        STRINGS = strings;
    }

    private ImageUtils() {
        // Private constructor
    }

    // Decodes the length-prefixed, XOR-masked pieces of the packed text into target, starting at index.
    private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
        int[] mask = { 34, 56, 90, 23, 30, 26, 39 };
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
                k++;
            } while (k < chars.length);
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    public static void saveSquareImageRight(BufferedImage image, File file) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[3], image);
        ParameterValidator.assertNotNull(STRINGS[0], file);

        // The canvas side is the longer edge, and a new TYPE_INT_ARGB image starts fully
        // transparent, so the padding stays clear. A 100x200 image lands at x=100, y=0, flush
        // right and vertically centred.
        int size = Math.max(image.getWidth(), image.getHeight());
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);

        Graphics graphics = img.createGraphics();
        graphics.drawImage(image, img.getWidth() - image.getWidth(),
                (img.getHeight() - image.getHeight()) / 2, null);

        ImageIO.write(img, STRINGS[1], file);
    }

    public static void saveSquareImageBottom(BufferedImage image, File file) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[3], image);
        ParameterValidator.assertNotNull(STRINGS[2], file);

        int size = Math.max(image.getWidth(), image.getHeight());
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);

        Graphics graphics = img.createGraphics();
        // Centred horizontally and flush with the bottom: a 200x100 image lands at x=0, y=100.
        graphics.drawImage(image, (img.getWidth() - image.getWidth()) / 2,
                img.getHeight() - image.getHeight(), null);

        ImageIO.write(img, STRINGS[11], file);
    }

    public static void saveSquareImageRight(File image, File file) throws IOException {
        // ImageIO.read returns null when no registered reader can decode the file, and that null
        // is passed on to the BufferedImage overload.
        BufferedImage bimage = ImageIO.read(image);
        saveSquareImageRight(bimage, file);
    }

    public static void saveSquareImageBottom(File image, File file) throws IOException {
        BufferedImage bimage = ImageIO.read(image);
        saveSquareImageBottom(bimage, file);
    }

    public static BufferedImage scale(BufferedImage photo, Dimension maxSize) {
        ParameterValidator.assertNotNull(STRINGS[6], photo);
        ParameterValidator.assertNotNull(STRINGS[7], maxSize);

        int width = photo.getWidth(null);
        int height = photo.getHeight(null);
        // Fits the width first and falls back to the height if the result is too tall; integer
        // division truncates. A 400x300 photo in a 200x200 box becomes 200x150. A 300x400 photo
        // first gets 266 high, so it becomes 150x200. A zero width or height throws
        // ArithmeticException.
        int targetWidth = (int) maxSize.getWidth();
        int targetHeight = targetWidth * height / width;
        if (targetHeight > maxSize.getHeight()) {
            targetHeight = (int) maxSize.getHeight();
            targetWidth = targetHeight * width / height;
        }

        double scaleX = (double) targetWidth / width;
        double scaleY = (double) targetHeight / height;

        AffineTransform scaleTransform = AffineTransform.getScaleInstance(scaleX, scaleY);
        AffineTransformOp bilinearScaleOp = new AffineTransformOp(scaleTransform, AffineTransformOp.TYPE_BILINEAR);

        return bilinearScaleOp.filter(photo, new BufferedImage(targetWidth, targetHeight, photo.getType()));
    }

    public static String formatDescription(String description, Date date) {
        StringBuilder out = new StringBuilder();
        out.append(STRINGS[9]);
        out.append(STRINGS[5]);
        out.append(STRINGS[8]);
        // After each comma that is not the last char, a newline is added unless one already
        // follows, and a single following space is skipped, so "a, b,c" becomes "a,\nb,\nc". A
        // trailing comma gets no newline.
        for (int i = 0; i < description.length(); i++) {
            char ch = description.charAt(i);
            out.append(ch);
            if (ch == ',') {
                if (i + 1 < description.length()) {
                    char c = description.charAt(i + 1);
                    if (c != '\n') {
                        out.append('\n');
                    }
                    if (c == ' ') {
                        i++;
                    }
                }
            }
        }
        out.append(STRINGS[8]);
        out.append(STRINGS[8]);
        out.append(STRINGS[10]);
        // The date is formatted with a pattern from the table, using a fresh SimpleDateFormat on
        // each call.
        out.append(new SimpleDateFormat(STRINGS[4]).format(date));
        return out.toString();
    }

    public static String buildLabel(KeyCertInfo info) {
        StringBuilder result = new StringBuilder();
        // A null common name is appended as the text "null"; the organization line is added only
        // when the name is non-empty.
        result.append(info.getCommonName());
        String organizationName = info.getOrganizationName();
        if (organizationName != null && organizationName.length() > 0) {
            result.append("\n");
            result.append(organizationName);
        }
        return result.toString();
    }
}

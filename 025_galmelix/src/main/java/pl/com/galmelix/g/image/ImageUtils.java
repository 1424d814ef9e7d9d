/*
 * Static helpers that turn Swing icons and AWT images into BufferedImages and encode
 * BufferedImages either as JPEG files or as byte arrays in a named format. Every public method
 * first checks its arguments with ParameterValidator.assertNotNull, passing a name taken from the
 * strings table that the static initializer fills. Icons reach a BufferedImage through toImage,
 * which paints icons that are not ImageIcons, and then through copyToBufferedImage, which redraws
 * the result into an ARGB image.
 */
package pl.com.galmelix.g.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import pl.com.galmelix.util.ParameterValidator;


public class ImageUtils {
	/**
	 * Filled once by the static block; its ten entries are read only by index below.
	 */
	private static final String[] strings;

	// Decodes the class's string table from two encoded blobs.
	static {
		String[] decoded = new String[10];
		int count = 0;

		String blob = "";
		int blobLength = ""
				.length();
		int chunkLength = 7;
		int key = 29;
		// Starts at -1 because each pass increments pos before reading; after the first chunk,
		// that increment skips the character holding the chunk's length.
		int pos = -1;
		boolean secondBlob = false;

		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 20;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 42;
					break;
				case 3:
					mask = 71;
					break;
				case 4:
					mask = 106;
					break;
				case 5:
					mask = 76;
					break;
				default:
					mask = 111;
				}

				// Each character is XORed with key ^ mask, and the mask cycles through seven
				// values by position; in the first blob, position 0 uses 29 ^ 20 = 9.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			pos += chunkLength;
			// The character just past a chunk gives the next chunk's length.
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}

			if (secondBlob) {
				break;
			}

			// When the first blob runs out, the loop restarts on the second with its own key and
			// first chunk length; when that one runs out, the loop ends.
			blob = "";
			blobLength = "".length();
			chunkLength = 9;
			key = 7;
			pos = -1;
			secondBlob = true;
		}

		strings = decoded;
	}

    private ImageUtils() {}

    public static Image toImage(Icon icon) {
        ParameterValidator.assertNotNull(strings[6], icon);

        Image image = null;
        // An ImageIcon already holds an Image, which is returned as is; any other Icon is painted
        // at 0,0 into a new RGB image of its own size, with no component.
        if(icon instanceof ImageIcon) {
            image = ((ImageIcon)icon).getImage();
        } else {
            image = new BufferedImage(icon.getIconWidth(),
                                      icon.getIconHeight(),
                                      BufferedImage.TYPE_INT_RGB);
            icon.paintIcon(null,
                           image.getGraphics(),
                           0,
                           0);
        }

        return image;
    }

    public static BufferedImage copyToBufferedImage(Image toCopy) {
        ParameterValidator.assertNotNull(strings[9], toCopy);
        // ARGB keeps the source's alpha; the source must already report its size, because
        // getWidth(null) and getHeight(null) are used directly.
        BufferedImage copy = new BufferedImage(toCopy.getWidth(null),
                                               toCopy.getHeight(null),
                                               BufferedImage.TYPE_INT_ARGB);
        Graphics g = copy.getGraphics();
        g.drawImage(toCopy,
                    0,
                    0,
                    null);
        g.dispose();

        return copy;
    }

    public static BufferedImage toBufferedImage(ImageIcon icon) {
        ParameterValidator.assertNotNull(strings[8], icon);

        return copyToBufferedImage(icon.getImage());
    }

    public static BufferedImage iconToBufferedImage(Icon icon) {
        ParameterValidator.assertNotNull(strings[5], icon);

        // An icon that is not an ImageIcon passes through toImage's RGB image first, so the ARGB
        // copy gets no transparency from it.
        return copyToBufferedImage(toImage(icon));
    }

    public static void writeJpeg(BufferedImage image,
                                 File outputFile,
                                 float quality) throws IOException {
        ParameterValidator.assertNotNull(strings[2], image);
        ParameterValidator.assertNotNull(strings[3], outputFile);
        ParameterValidator.assertNotNull(strings[0], quality);

        if(outputFile.exists()) {
            outputFile.delete();
        }

        JPEGImageWriteParam jpegParams = new JPEGImageWriteParam(null);
        jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
        // Quality runs from 0.0 for the smallest output to 1.0 for the best image.
        jpegParams.setCompressionQuality(quality);

        // Uses the first writer registered for the suffix in strings[4]; next() throws if there is
        // none.
        ImageWriter writer = ImageIO.getImageWritersBySuffix(strings[4]).next();
        FileImageOutputStream outputStream = new FileImageOutputStream(outputFile);
        writer.setOutput(outputStream);
        writer.write(null,
                     new IIOImage(image,
                                  null,
                                  null),
                     jpegParams);
        writer.dispose();
        outputStream.flush();
        outputStream.close();
    }

    public static byte[] encodeToBytes(BufferedImage image,
                                       String format) {
        ParameterValidator.assertNotNull(strings[7], image);
        ParameterValidator.assertNotNull(strings[1], format);

        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            // If no installed writer handles the format, ImageIO.write returns false and an empty
            // array is returned.
            ImageIO.write(image,
                          format,
                          os);
            os.flush();
            
            return os.toByteArray();
        } catch(Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}

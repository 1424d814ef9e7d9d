/*
 * Declares scaling of an image to a new width and height for four forms: BufferedImage, ImageIcon,
 * Icon and encoded bytes. Each form has one overload that also takes an encoding string and one
 * that does not. ImageBuffer keeps an implementation of this interface as its owner.
 */
package pl.com.galmelix.g.image;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public interface ImageResizer {
    BufferedImage scale(BufferedImage image,
                        int newWidth,
                        int newHeight,
                        String encoding);

    BufferedImage scale(BufferedImage image,
                        int newWidth,
                        int newHeight);

    ImageIcon scale(ImageIcon image,
                    int newWidth,
                    int newHeight,
                    String encoding);

    ImageIcon scale(ImageIcon image,
                    int newWidth,
                    int newHeight);

    Icon scale(Icon image,
               int newWidth,
               int newHeight,
               String encoding);

    Icon scale(Icon image,
               int newWidth,
               int newHeight);

    byte[] scale(byte[] image,
                 int newWidth,
                 int newHeight,
                 String encoding);

    byte[] scale(byte[] image,
                 int newWidth,
                 int newHeight);
}

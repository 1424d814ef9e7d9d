/*
 * Encodes a BufferedImage as WebP by passing it to EVP8.encode with a quantizer picked from the
 * image width. The File overload calls optimiseImage first, then wraps the file in a buffered
 * stream, delegates to the stream overload, and flushes and closes it.
 */
package com.fenrevia.image.webp;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.webp.data.EVP8;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Supply an encoder to write Webp images
 */
public class WebpEncoder extends JDeliImage implements Encoder {

    public void write(final BufferedImage image, final File dest) throws IOException {

        optimiseImage(image);

        final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dest));

        write(image, bos);

        bos.flush();
        bos.close();
    }

    @Override
    public void write(final BufferedImage inputImage, final OutputStream os) throws IOException {
        final int imageWidth = inputImage.getWidth();

        //quantizer chosen from the image width
        int quantizer;
        // Only widths below 2048 that are multiples of 4 get 7. For example, 1024 gives 7, while
        // 1023 or 4096 (4096 / 2048 = 2) gives 8.
        if (imageWidth / 2048 == 0) {
            if (imageWidth % 4 == 0) {
                quantizer = 7;
            } else {
                quantizer = 8;
            }
        } else {
            quantizer = 8;
        }

        EVP8.encode(inputImage, os, quantizer);
    }
}

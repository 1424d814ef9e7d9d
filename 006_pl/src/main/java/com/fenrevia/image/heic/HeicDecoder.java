package com.fenrevia.image.heic;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.heic.common.HStruct;
import com.fenrevia.image.utility.DataByteBig;
import com.fenrevia.image.utility.DataFileBig;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Reads HEIC/HEIF data
 */
public class HeicDecoder extends JDeliImage implements Decoder {
    /**
     * Method for loading HEIC data from a byte array to Java BufferedImage
     *
     * @param imageData byte[] containing the HEIC/HEIF image data
     * @return BufferedImage object
     */
    @Override
    public BufferedImage read(final byte[] imageData) throws Exception {

        // The reader is closed only on success; an exception from HStruct.read leaves it open.
        final DataByteBig reader = new DataByteBig(imageData);

        final BufferedImage image = HStruct.read(reader);

        reader.close();

        // Only full reads pass through optimiseImage; thumbnails are returned as extracted.
        return optimiseImage(image);
    }

    /**
     * Method for loading HEIC data from a File to Java BufferedImage
     *
     * @param file path to the image
     * @return BufferedImage object
     */
    @Override
    public BufferedImage read(final File file) throws Exception {

        final DataFileBig reader = new DataFileBig(file);

        final BufferedImage image;
        try {
            image = HStruct.read(reader);
        } finally {
            reader.close();
        }

        return optimiseImage(image);
    }

    /**
     * Extract the embedded thumbnail in the provided HEIC/HEIF image
     *
     * @param file path to the image
     * @return the embedded thumbnail else null.
     * @throws Exception when an error occurs whilst reading the image.
     */
    public BufferedImage readThumbnail(final File file) throws Exception {
        // Thumbnail extraction uses the same reader type as a full read, but returns null when the
        // file holds no thumbnail.
        final DataFileBig reader = new DataFileBig(file);

        final BufferedImage image;
        try {
            image = HStruct.readThumbnail(reader);
        } finally {
            reader.close();
        }

        return image;
    }

    /**
     * Extract the embedded thumbnail in the provided HEIC/HEIF image
     *
     * @param imageData byte[] containing the HEIC/HEIF image data
     * @return the embedded thumbnail else null.
     * @throws Exception when an error occurs whilst reading the image.
     */
    public BufferedImage readThumbnail(final byte[] imageData) throws Exception {
        final DataByteBig reader = new DataByteBig(imageData);

        final BufferedImage image = HStruct.readThumbnail(reader);

        reader.close();

        return image;
    }
}

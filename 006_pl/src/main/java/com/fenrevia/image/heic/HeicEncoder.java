package com.fenrevia.image.heic;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.heic.common.HStruct;
import com.fenrevia.image.heic.options.HeicEncoderOptions;
import com.fenrevia.image.utility.ByteWriter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Write HEIC/HEIF Image
 */
public class HeicEncoder extends JDeliImage implements Encoder {

    /**
     * Defaults are used unless a non-null options object is passed to the constructor.
     */
    private HeicEncoderOptions encoderOptions = new HeicEncoderOptions();

    /**
     * Create a HeicEncoder with the supplied Options.
     *
     * @param format The relevant options class for the specified Encoder, if not present default options will be used.
     */
    public HeicEncoder(final EncoderOptions format) {
        // A non-null option of another EncoderOptions subclass fails here with ClassCastException.
        if (format != null)
            encoderOptions = (HeicEncoderOptions) format;
    }

    public HeicEncoderOptions getEncoderOptions() {

        return encoderOptions;
    }

    public void setEncoderOptions(HeicEncoderOptions encoderOptions) {
        this.encoderOptions = encoderOptions;
    }

    /**
     * Write the Java BufferedImage to Byte[] HEIC/HEIF format
     *
     * @param image to encode
     * @param bos OutputStream to write the encoded image to
     * @throws IOException when writing to the stream fails
     */
    @Override
    public void write(final BufferedImage image, final OutputStream bos)
            throws IOException {

        final ByteWriter writer = new ByteWriter();

        HStruct.write(image, writer);

        // The whole image is buffered in memory before one write; the stream is not flushed or
        // closed here.
        bos.write(writer.toArray());
    }
}

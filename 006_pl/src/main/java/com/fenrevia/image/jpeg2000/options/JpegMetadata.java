package com.fenrevia.image.jpeg2000.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.encoder.options.Metadata;

/**
 * Stores metadata for use in a JPEG image file.
 */
public class JpegMetadata extends Metadata {
    

    /**
     * Tags this metadata with the JPEG image format.
     */
    public JpegMetadata() {
        type = ImageFormat.JPEG_IMAGE;
    }


}

package com.fenrevia.image.jpeg2000.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.encoder.options.Metadata;

/**
 * Stores metadata for use in a Jpeg2000 image file.
 */
public class Jpeg2000Metadata extends Metadata {
    

    /**
     * Tags this metadata with the JPEG 2000 image format.
     */
    public Jpeg2000Metadata() {
        type = ImageFormat.JPEG2000_IMAGE;
    }


}

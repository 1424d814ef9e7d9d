package com.fenrevia.image.heic.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.encoder.options.Metadata;

/**
 * Stores metadata for use in a HEIC image file.
 */
public class HeicMetadata extends Metadata {
    

    /**
     * Tags this metadata with the HEIC image format.
     */
    public HeicMetadata() {
        type = ImageFormat.HEIC_IMAGE;
    }
    

}

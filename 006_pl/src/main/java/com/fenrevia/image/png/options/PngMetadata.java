package com.fenrevia.image.png.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.encoder.options.Metadata;

/**
 * Contains all metadata associated with a Png image.
 */
public class PngMetadata extends Metadata {

    /**
     * Default constructor.
     */
    public PngMetadata() {
        // Marks this metadata as PNG so callers reading the inherited type field can tell formats
        // apart.
        this.type = ImageFormat.PNG_IMAGE;
    }
}

/*
 * Metadata whose format tag is set to BMP_IMAGE when constructed, adding no further fields.
 */
package com.fenrevia.image.bmp.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.encoder.options.Metadata;

/**
 * Internal reference class
 */
public class BmpMetadata extends Metadata {
    public BmpMetadata() {
        type = ImageFormat.BMP_IMAGE;
    }
}

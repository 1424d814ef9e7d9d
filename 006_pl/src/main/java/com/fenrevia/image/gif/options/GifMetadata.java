/*
 * Metadata whose format tag is set to GIF_IMAGE when constructed, adding no further fields.
 */
package com.fenrevia.image.gif.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.encoder.options.Metadata;

/**
 * Internal reference class
 */
public class GifMetadata extends Metadata {
    public GifMetadata() {
        type = ImageFormat.GIF_IMAGE;
    }
}

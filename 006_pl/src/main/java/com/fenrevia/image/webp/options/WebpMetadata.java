package com.fenrevia.image.webp.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.encoder.options.Metadata;

/**
 * Provides an implementation of ImageInfo Metadata for Webp images
 */
public class WebpMetadata extends Metadata {

    public WebpMetadata() {
        super();
        // Set after super() so this type replaces whatever the base constructor assigned.
        super.type = ImageFormat.WEBP_IMAGE;
    }
}

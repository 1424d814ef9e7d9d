package com.fenrevia.image;

import java.awt.image.BufferedImage;

/**
 * Internal reference class
 */
public class JDeliImage {

    /**
     * Hook for post-processing decoded images, currently returns the image unchanged
     *
     * @param image decoded image
     * @return the same image
     */
    public static BufferedImage optimiseImage(final BufferedImage image) {

        // Subclass decoders route every full-size read through here, so any change applies to HEIC
        // output and is skipped by thumbnail reads.
        return image;
    }
}

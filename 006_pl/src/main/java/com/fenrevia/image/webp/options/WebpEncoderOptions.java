/*
 * Marks encoder options for WebP: getOutputFormat returns OutputFormat.WEBP, and the class holds
 * no settings of its own.
 */
package com.fenrevia.image.webp.options;

import com.fenrevia.image.encoder.OutputFormat;
import com.fenrevia.image.encoder.options.EncoderOptions;

/**
 * Options to hold the encoder
 */
public class WebpEncoderOptions implements EncoderOptions {

    @Override
    public OutputFormat getOutputFormat() {
        return OutputFormat.WEBP;
    }
}

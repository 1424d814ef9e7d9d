package org.jpedal.fonts;

/**
 * Stand-in for the page view's font substitution table (see {@code org.jpedal.PdfDecoder}): the
 * plain page view draws no text, so there are no fonts to map.
 */
public final class FontMappings {

    private FontMappings() {
    }

    /**
     * Does nothing here; JPedal's version sets up its font substitution table.
     */
    public static void setFontReplacements() {
    }
}

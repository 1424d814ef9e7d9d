/*
 * Holds an image's width, height and read/write flags, plus a format tag that stays
 * UNSUPPORTED_IMAGE until a subclass constructor sets it, and renders the four plain fields as a
 * JSON string.
 */
package com.fenrevia.image.encoder.options;

import com.fenrevia.image.ImageFormat;

import org.jpedal.render.output.json.Json;
import org.jpedal.render.output.json.JsonObject;

/**
 * Details the common metadata for the supported image types
 */
public class Metadata {
    private int width, height;

    private boolean isReadable, isWritable;

    /**
     * Subclasses assign this in their constructors, and getImageMetadataType returns it as is.
     */
    protected ImageFormat type = ImageFormat.UNSUPPORTED_IMAGE;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isReadable() {
        return isReadable;
    }

    public boolean isWritable() {
        return isWritable;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setReadable(boolean readable) {
        isReadable = readable;
    }

    public void setWritable(boolean writable) {
        isWritable = writable;
    }

    @Override
    public String toString() {
        // Only width, height and the two flags go into the JSON, not the format tag; a 10x20 image
        // that is readable but not writable gives width 10, height 20, isReadable true, isWritable
        // false.
        final JsonObject result = Json.object();

        result.add("width", width);
        result.add("height", height);
        result.add("isReadable", isReadable);
        result.add("isWritable", isWritable);

        return result.toString();
    }

    public ImageFormat getImageMetadataType() {
        return type;
    }
}

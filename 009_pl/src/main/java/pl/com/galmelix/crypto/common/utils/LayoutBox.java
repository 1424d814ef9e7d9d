/*
 * Holds a rectangle on a numbered page: page index, left edge x, bottom edge y, width and height,
 * all as plain mutable fields.
 */
package pl.com.galmelix.crypto.common.utils;

public class LayoutBox {
    private int index;
    private float x;
    private float y;
    private float width;
    private float height;

    /**
     * Leaves the index and all four measures at zero.
     */
    public LayoutBox() {
    }

    /** A box on page {@code index}: left edge, width, bottom edge and height (in percent of the page for a stamp). */
    public LayoutBox(int index, float x, float width, float y, float height) {
        this.index = index;
        this.x = x;
        this.width = width;
        this.y = y;
        this.height = height;
    }

    /**
     * Unlike the numeric constructor, this one takes x, y, width, height in that order. All five
     * fields are parsed only when every argument is non-null; otherwise all stay zero. A malformed
     * number throws NumberFormatException.
     */
    public LayoutBox(String index, String xPos, String yPos, String width, String height) {
        if (index != null && xPos != null && yPos != null && width != null && height != null) {
            this.index = Integer.parseInt(index);
            this.x = Float.parseFloat(xPos);
            this.y = Float.parseFloat(yPos);
            this.width = Float.parseFloat(width);
            this.height = Float.parseFloat(height);
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}

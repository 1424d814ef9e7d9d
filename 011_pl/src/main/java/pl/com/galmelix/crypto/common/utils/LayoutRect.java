/*
 * Holds a rectangle's index, position and size, either set through the accessors or parsed from
 * text by the five-string constructor.
 */
package pl.com.galmelix.crypto.common.utils;

public class LayoutRect {
    private int index;
    private float x;
    private float y;
    private float width;
    private float height;
    
    public LayoutRect() {
    }
    
    /**
     * When EngineException.getEntries() is non-null, any null argument returns early and leaves
     * every field at zero; otherwise only a null index does so. Text that does not parse as a
     * number makes parseInt or parseFloat throw NumberFormatException, so construction fails.
     */
    public LayoutRect(String index, String x, String y, String width, String height) {
        if (EngineException.getEntries() != null) {
            if (index==null || x==null || y==null || width==null || height==null) return;
        } else if (index == null) {
            return;
        }
        this.index = Integer.parseInt(index);
        this.x = Float.parseFloat(x);
        this.y = Float.parseFloat(y);
        this.width = Float.parseFloat(width);
        this.height = Float.parseFloat(height);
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

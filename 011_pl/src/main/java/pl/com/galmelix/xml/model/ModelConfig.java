package pl.com.galmelix.xml.model;

/**
 * The mode that the item groups test while they parse; 0, the ordinary path (the element name is checked).
 */
public class ModelConfig {

    /**
     * Always returns 0, so the item groups stay on the ordinary path.
     */
    public static int getMode() {
        return 0;
    }
}

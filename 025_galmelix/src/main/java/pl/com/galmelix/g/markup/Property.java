package pl.com.galmelix.g.markup;

import pl.com.galmelix.cache.model.Named;

/**
 * Named key and value pair with the value kept as a string, plus a static flag shared by all
 * callers. Loading the class sets the flag to true, because needsInitialization returns true while
 * the flag is still false. Other classes read the flag through isInitialized and can change it
 * with setInitialized.
 */
public class Property implements java.io.Serializable, Named {

    private static final long serialVersionUID = 1838656072428969357L;

    private String value = null;

    private String name = null;

    private static boolean initialized;
    static {
        if (needsInitialization()) {
            setInitialized(true);
        }
    }

    public Property() {
    }

    public Property(String key) {
        this.name = key;
    }

    public Property(String key, String value) {
        this.name = key;
        this.value = value;
    }

    /**
     * An int value is stored as its decimal text, so -5 becomes "-5".
     */
    public Property(String key, int value) {
        this.name = key;
        this.value = Integer.toString(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String key) {
        this.name = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static void setInitialized(boolean mode) {
        initialized = mode;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean needsInitialization() {
        return ((isInitialized()) ? false : true);
    }
}

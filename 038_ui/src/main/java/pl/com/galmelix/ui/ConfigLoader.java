package pl.com.galmelix.ui;

/**
 * Owner of the settings that AttributeMapHandler collects, and the two flags that Resources,
 * HtmlPanel and AttributeMapHandler test (the same pair as RuntimeFlags under other names):
 * the primary flag keeps the class-name prefix of a text key, the fallback locale and the null check
 * of a resource stream; the secondary flag (off) keeps the handler's key attribute.
 */
public class ConfigLoader {

    /**
     * Neither flag has a setter in this class, so both keep these values for the whole run.
     */
    private static boolean primary = true;
    private static boolean secondary = false;

    public static boolean primaryFlag() {
        return primary;
    }

    public static boolean secondaryFlag() {
        return secondary;
    }
}

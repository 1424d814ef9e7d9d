package pl.com.galmelix.ui;

/**
 * Owner of the settings that XmlAttributeHandler collects, and the two flags that ResourceLoader,
 * HtmlPanel and XmlAttributeHandler test. The flags keep the code on its ordinary path: strict mode
 * closes a resource stream only when one was opened (a missing resource gives null), and raw mode
 * (off) keeps the class-name prefix of a text key, the fallback locale and the handler's key attribute.
 */
public class RuntimeFlags {

    /**
     * Neither field has a setter in this class. So isStrictMode always returns true, and isRawMode
     * always returns false.
     */
    private static boolean strictMode = true;
    private static boolean rawMode = false;

    public static boolean isStrictMode() {
        return strictMode;
    }

    public static boolean isRawMode() {
        return rawMode;
    }
}

package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlBase;

/**
 * The switches that the header, request and list elements test, each at its ordinary path:
 * {@link #isDisabled} off, {@link #isPrimarySet} on (every child read and written); also the base
 * (read from and kept with its DOM node) of 008's time-stamp elements.
 */
public class Flags extends XmlBase {

    /**
     * Constants, so every caller's test takes the ordinary path: isDisabled is never true and
     * isPrimarySet is always true.
     */
    public static boolean isDisabled() {
        return false;
    }

    /** The opposite of {@link #isDisabled} (as 008's {@code FeatureFlags} pairs them). */
    public static boolean isEnabled() {
        return !isDisabled();
    }

    public static boolean isPrimarySet() {
        return true;
    }

    /** Off: set, 008's bindings and sections would read their children from an attribute node. */
    public static boolean isSecondarySet() {
        return false;
    }
}

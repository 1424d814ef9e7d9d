package pl.com.galmelix.crypto.library.properties;

/**
 * Library-wide switches. Checking a certificate's qualification against the trusted lists is off:
 * this version has no validation service to ask (see validation.RevocationChecker).
 */
public class LibraryProperties {

    // the settings entry's name (005's SettingsEntry.toProperties)
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Static and constant: always false, whatever name any instance holds.
     */
    public static boolean isValidationEnabled() {
        return false;
    }
}

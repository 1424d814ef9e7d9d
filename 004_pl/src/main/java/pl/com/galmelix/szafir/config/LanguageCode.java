package pl.com.galmelix.szafir.config;

/**
 * The languages the application offers; the lower-cased name is the Locale's language.
 */
public enum LanguageCode {
    /**
     * GlobalParameters starts with PL.
     */
    PL, EN
}

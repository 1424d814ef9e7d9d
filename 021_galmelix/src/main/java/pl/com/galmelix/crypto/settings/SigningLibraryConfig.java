package pl.com.galmelix.crypto.settings;

/**
 * The library settings of the signing settings ({@link SigningSettings#getLibraryConfig()}); a
 * fresh one is edited when the settings have none (021's {@code AddLibraryDialog} names it
 * {@code DefaultLibrarySettings}).
 */
public class SigningLibraryConfig extends LibraryConfig {
}

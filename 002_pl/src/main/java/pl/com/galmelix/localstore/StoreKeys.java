package pl.com.galmelix.localstore;

/**
 * The obfuscator's switch that 002's local-store classes read through {@code LocalStore.getKeys()}
 * (missing from the first commit, written from its callers): no keys, the path every caller takes
 * ordinarily (the stores are read from the settings files and a found CA certificate is kept).
 */
public class StoreKeys {
}

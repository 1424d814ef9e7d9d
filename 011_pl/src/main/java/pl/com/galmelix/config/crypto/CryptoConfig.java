package pl.com.galmelix.config.crypto;

/**
 * The engine's switches: none of them is set, so the engine takes its ordinary path (no trusted-list lookup before building a path, no extra checks, Base64 wrapped, no extra file-name prefix or suffix, no TSA basic authentication of its own).
 */
public class CryptoConfig {

    public static String getPrefix() {
        // Empty, so file names get no extra prefix. getSuffix works the same way.
        return "";
    }

    public static String getSuffix() {
        return "";
    }

    public static boolean isSignerCertificateVerificationEnabled() {
        return false;
    }

    public static boolean isPrimaryOptionEnabled() {
        return false;
    }

    public static boolean isSecondaryOptionEnabled() {
        return false;
    }

    public static boolean isTertiaryOptionEnabled() {
        return false;
    }

    public static boolean isTslEnabled() {
        return false;
    }

    public static String getBasicAuthUsername() {
        // A null username and password mean the time-stamp client adds no basic authentication of
        // its own.
        return null;
    }

    public static String getBasicAuthPassword() {
        return null;
    }

    public static boolean isBase64WrapDisabled() {
        // False keeps Base64 output wrapped.
        return false;
    }

    public static boolean useAlternativeFilter() {
        return false;
    }

    public static boolean isKeyUsageCheckEnabled() {
        return false;
    }

    public static boolean rejectRestricted() {
        return false;
    }
}

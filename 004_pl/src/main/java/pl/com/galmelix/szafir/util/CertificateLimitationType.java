package pl.com.galmelix.szafir.util;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Which certificates may be chosen for a job (the time-stamp login, for one); profiles store
 * the ordinal.
 */
public enum CertificateLimitationType {
    /**
     * Profiles store the ordinal, so new constants go at the end and existing ones keep their
     * order.
     */
    EVERY_DEFINITE_CERT, QUALIFIED_CERT, UNQUALIFIED_CERT, PERSONAL_CERT, ADVISABLE_CERT;

    @Override
    public String toString() {
        // The shown text comes from resources keyed by the constant's name.
        return ResourceManager.getString(CertificateLimitationType.class, name());
    }
}

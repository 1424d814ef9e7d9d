/*
 * Abstracts where the certificate-authority entries, as CertificateAndCrl values, come from.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir;

import java.util.Collection;

public interface TrustFactory {
    Collection<CertificateAndCrl> getCertificateAuthorities();
}

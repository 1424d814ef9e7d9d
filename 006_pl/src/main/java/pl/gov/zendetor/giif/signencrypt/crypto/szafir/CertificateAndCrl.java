/*
 * Mutable holder that pairs raw certificate bytes with the address of the certificate's revocation
 * list. The String constructor Base64-decodes the certificate first. Equality compares the array
 * contents rather than array identity, so instances behave correctly as set or map keys.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir;

import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

/**
 * Para: certyfikat X509 i adres listy CRL.
 */
class CertificateAndCrl {
    byte[] certificate;
    String crlUrl;

    public CertificateAndCrl() {

    }

    public CertificateAndCrl(String certificateBase64, String crlUrl) {
        // Uses the basic Base64 decoder, which throws IllegalArgumentException on characters
        // outside the standard alphabet, line breaks included.
        this.certificate = Base64.getDecoder().decode(certificateBase64);
        this.crlUrl = crlUrl;
    }

    public CertificateAndCrl(byte[] certificate, String crlUrl) {
        this.certificate = certificate;
        this.crlUrl = crlUrl;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    public String getCrlUrl() {
        return crlUrl;
    }

    public void setCrlUrl(String crlUrl) {
        this.crlUrl = crlUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CertificateAndCrl)) return false;
        CertificateAndCrl that = (CertificateAndCrl) o;
        return Arrays.equals(certificate, that.certificate) && Objects.equals(crlUrl, that.crlUrl);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, which compares array contents. With a null crlUrl,
        // Objects.hash gives 31; that is multiplied by 31 and the content hash of the array is
        // added.
        int result = Objects.hash(crlUrl);
        result = 31 * result + Arrays.hashCode(certificate);
        return result;
    }
}

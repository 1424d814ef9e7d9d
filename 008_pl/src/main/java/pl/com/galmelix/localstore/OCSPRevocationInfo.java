/*
 * Holds OCSP revocation data for a certificate: the service address, the decoded response, the
 * responder identifiers, the production time, the earliest next update, a nonce, and flags for
 * verification and download. setOcspResponse does most of the work. It stores the response, sets
 * the verified flag from the revocation reason, and decodes an attached named value to fill
 * producedAt and minNextUpdate. The byte and response constructors both go through it, while the
 * address constructor leaves the response null.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.certificate.BasicOCSPResponse;
import pl.com.galmelix.asn1.certificate.CrlReason;
import pl.com.galmelix.asn1.certificate.NamedValue;
import pl.com.galmelix.asn1.cert.CertChainRecord;

public class OCSPRevocationInfo implements RevocationEntry {

    private String serviceAddress;
    private BasicOCSPResponse ocspResponse;

    private OCTET_STRING responderIdByKey = null;
    private Name responderIdName = null;
    private boolean certVerified = false;
    private GeneralizedTime producedAt;

    private GeneralizedTime minNextUpdate;
    private byte[] nonce = null;

    /**
     * Zmienna wskazująca czy pobrać dla tego certyfikatu dane z serwisu OCSP.
     */
    private boolean downloadOCSP = false;

    /**
     * Metoda zwraca wartość nonce.
     */
    public byte[] getNonce() {
        return nonce;
    }

    /**
     * Metoda ustawia wartość nonce.
     */
    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    /**
     * Zwraca czas wygenerowania odpowiedzi ocsp.
     */
    public GeneralizedTime getProducedAt() {
        return producedAt;
    }

    /**
     * Metoda ustawia czas wygenerowania odpowiedzi ocsp.
     */
    public void setProducedAt(GeneralizedTime producedAt) {
        this.producedAt = producedAt;
    }

    /**
     * Zwraca minimalną wartość nextUpdate z odpowiedzi ocsp.
     * @return wartość nextUpdate
     */
    public GeneralizedTime getMinNextUpdate() {
        return minNextUpdate;
    }

    /**
     * Ustawia minimalną wartość nextUpdate.
     * @param minNextUpdate wartość minimalna nextUpdate
     */
    public void setMinNextUpdate(GeneralizedTime minNextUpdate) {
        this.minNextUpdate = minNextUpdate;
    }

    /**
     * Zwraca responderIdName z odpowiedzi OCSP.
     */
    public Name getResponderIdName() {
        return responderIdName;
    }

    /**
     * Zwraca responderIdByKey z odpowiedzi OCSP.
     */
    public OCTET_STRING getResponderIdByKey() {
        return responderIdByKey;
    }

    public void setResponderIdName(Name responderIdName) {
        this.responderIdName = responderIdName;
    }

    public void setResponderIdByKey(OCTET_STRING responderIdByKey) {
        this.responderIdByKey = responderIdByKey;
    }

    public boolean isCertVerified() {
        return certVerified;
    }

    /**
     * Private, so only setOcspResponse can mark the certificate as verified.
     */
    private void setCertVerified(boolean certVerified) {
        this.certVerified = certVerified;
    }

    public BasicOCSPResponse getOcspResponse() {
        return ocspResponse;
    }

    /**
     * Stores the response first, so it is kept even when a later step returns early or fails. With
     * LocalStore.mode 0, any reason other than UNSPECIFIED stops processing; otherwise the
     * certificate is marked verified. Next, when a named value of type VALUE_OID is present, its
     * bytes are decoded as a CertChainRecord whose issuer supplies producedAt and the
     * per-extension update times.
     */
    public void setOcspResponse(BasicOCSPResponse response) {
        String mode = LocalStore.mode == 0 ? "" : null;
        this.ocspResponse = response;

        if (mode != null)
        {
            if (ocspResponse.getReason().getValue() != CrlReason.UNSPECIFIED.getValue())
            {
                return;
            }
            setCertVerified(true);
        }

        try
        {
            NamedValue nonceAttr = response.getNamedValue();
            if ((nonceAttr == null) || !NamedValue.VALUE_OID.equals(nonceAttr.getType()))
            {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(nonceAttr.getValue().toByteArray());
            CertChainRecord ocspResponse = (CertChainRecord) CertChainRecord.getDecoder().decode(bais);
            setProducedAt(ocspResponse.getIssuer().getValidity());

            // keep the earliest update time of all single responses
            for (int i = 0; i < ocspResponse.getIssuer().getExtensionCount(); i++)
            {
                GeneralizedTime respUpdate = ocspResponse.getIssuer().getExtension(i).getPrimaryKey();
                // With a nonzero mode this returns on the first extension, before minNextUpdate is
                // touched.
                if (mode == null) return;
                // Keeps the earliest time. If the stored minimum is T2 and this response gives T1
                // earlier than T2, T1 replaces it. A time equal to or later than the minimum is
                // skipped. minNextUpdate is never reset, so values from an earlier call still take
                // part in the comparison.
                if ((minNextUpdate != null) && !respUpdate.toDate().before(minNextUpdate.toDate())) continue;
                minNextUpdate = respUpdate;

            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public OCSPRevocationInfo(String serviceAddress) {
        super();

        this.serviceAddress = serviceAddress;
    }

    /**
     * The bytes are decoded with the BasicOCSPResponse decoder, and InvalidBERException propagates
     * to the caller.
     */
    public OCSPRevocationInfo(byte[] data) throws InvalidBERException {
        setOcspResponse((BasicOCSPResponse) ASN1Util.decode(BasicOCSPResponse.getDecoder(), data));
    }

    public OCSPRevocationInfo(BasicOCSPResponse ocsp) {
        setOcspResponse(ocsp);
    }

    @Override
    public RevocationKind getKind() {
        return RevocationKind.OCSP;
    }

    public boolean isDownloadOCSP() {
        return downloadOCSP;
    }

    /**
     * Only stored here; nothing in this class reads it apart from the getter.
     */
    public void setDownloadOCSP(boolean downloadOCSP) {
        this.downloadOCSP = downloadOCSP;
    }
}

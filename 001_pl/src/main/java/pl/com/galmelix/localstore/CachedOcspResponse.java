/*
 * Holds one cached OCSP result: a Report, either given or decoded from BER bytes, plus a Name, an
 * OCTET_STRING, a GeneralizedTime, an alias, raw text bytes and ready and verified flags.
 * LocalStore.mode drives two branches. When it is 0, the object is marked ready only if the
 * report's status value equals Status.ZERO, and setData keeps bytes. In any other mode every
 * report makes it ready and setData clears the bytes. The ready flag is only ever set to true, so
 * once ready it stays ready for the object's life.
 */
package pl.com.galmelix.localstore;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.certificate.Report;
import pl.com.galmelix.certificate.Status;

public class CachedOcspResponse implements ResponseSource {
    private Name certificate = null;
    private OCTET_STRING config = null;
    private String alias;
    private Report ocspRequest;
    private byte[] data = null;
    private boolean ready = false;
    private GeneralizedTime responseType;
    private boolean verified = false;

    public byte[] getData() {
        return data;
    }

    /**
     * In mode 0 a null argument clears the bytes, and other text is stored through getBytes with
     * the platform default charset; in any other mode the stored bytes are always cleared to null.
     */
    public void setData(String data) {
        boolean enabled = LocalStore.mode == 0;

        if (enabled) {
            if (data == null) {
                this.data = null;
                return;
            } else {
                this.data = data.getBytes();
            }
        }

        if (enabled) {
            return;
        }

        this.data = null;
    }

    public GeneralizedTime getResponseType() {
        return responseType;
    }

    public Name getCertificate() {
        return certificate;
    }

    public OCTET_STRING getConfig() {
        return config;
    }

    public void setCertificate(Name certificate) {
        this.certificate = certificate;
    }

    public void setConfig(OCTET_STRING config) {
        this.config = config;
    }

    public void setResponseType(GeneralizedTime responseType) {
        this.responseType = responseType;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Private and only called with true, so ready cannot be reset from outside or inside.
     */
    private void setReady(boolean ready) {
        this.ready = ready;
    }

    public Report getOcspRequest() {
        return ocspRequest;
    }

    /**
     * The report is stored before the check, so it is kept even when its status leaves the object
     * not ready; in mode 0 a null report throws NullPointerException at getStatus.
     */
    public void setOcspRequest(Report ocspRequest) {
        boolean r = LocalStore.mode == 0;

        this.ocspRequest = ocspRequest;

        if (r) {
            CachedOcspResponse current = this;
            if (current.ocspRequest.getStatus().getValue() != Status.ZERO.getValue()) {
                return;
            }
        }

        setReady(true);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public CachedOcspResponse(String alias) {
        this.alias = alias;
    }

    /**
     * Decodes the bytes with the Report decoder through ASN1Util; malformed input propagates
     * InvalidBERException and no object is built. Here r is true when mode is not 0, so the status
     * check runs only in mode 0, as in setOcspRequest.
     */
    public CachedOcspResponse(byte[] bytes) throws InvalidBERException {
        boolean r = LocalStore.mode != 0;

        try {
            ocspRequest = (Report) ASN1Util.decode(Report.getDecoder(), bytes);
            if (!r) {
                CachedOcspResponse current = this;
                if (current.ocspRequest.getStatus().getValue() != Status.ZERO.getValue()) {
                    return;
                }
            }
        } catch (InvalidBERException e) {
            throw e;
        }

        setReady(true);
    }

    /**
     * Applies the same readiness rule as the byte constructor, without decoding.
     */
    public CachedOcspResponse(Report ocspRequest) throws InvalidBERException {
        boolean r = LocalStore.mode != 0;

        this.ocspRequest = ocspRequest;
        if (!r) {
            CachedOcspResponse current = this;
            if (current.ocspRequest.getStatus().getValue() != Status.ZERO.getValue()) {
                return;
            }
        }

        setReady(true);
    }

    @Override
    public RevocationKind getType() {
        return RevocationKind.OCSP;
    }

    /**
     * verified changes only through setVerified; nothing here derives it from the report.
     */
    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}

/*
 * Holds eleven optional parts of a signed request as DOM-backed values and writes them out in a
 * fixed order. Each part has a plain getter and setter and starts as null. serialize opens the
 * element using the inherited modified value, then appends subject and issuer unconditionally.
 * When DataObject.isEnabled() is true it appends the seven flag-gated parts that are set, and
 * stamp is appended whether or not the flag is set. The context field is kept through its
 * accessors but is never written by serialize.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.DigestAlgorithm;
import pl.com.galmelix.xml.tasks.EArchiwumCertificate;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SignatureAlgorithm;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningReason;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.WarningsList;
import pl.com.galmelix.xml.tasks.XAdESClaimedRole;
import pl.com.galmelix.xml.tasks.embedded.Certificate2;

abstract public class SignedRequest extends NodeHolder {

    protected Result subject = null;
    protected Description issuer = null;
    protected WarningsList timestamp = null;
    protected SignatureAlgorithm nonce = null;
    protected DigestAlgorithm certificate = null;
    protected SigningCertificate algorithm = null;
    protected SigningReason keyInfo = null;
    protected XAdESClaimedRole digest = null;
    protected TimeStampingCertificate signature = null;
    protected Certificate2 stamp = null;
    protected EArchiwumCertificate context = null;

    public SigningReason getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(SigningReason keyInfo) {
        this.keyInfo = keyInfo;
    }

    public XAdESClaimedRole getDigest() {
        return digest;
    }

    public void setDigest(XAdESClaimedRole digest) {
        this.digest = digest;
    }

    public SigningCertificate getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(SigningCertificate algorithm) {
        this.algorithm = algorithm;
    }

    public TimeStampingCertificate getSignature() {
        return signature;
    }

    public void setSignature(TimeStampingCertificate signature) {
        this.signature = signature;
    }

    public Certificate2 getStamp() {
        return stamp;
    }

    public void setStamp(Certificate2 stamp) {
        this.stamp = stamp;
    }

    public EArchiwumCertificate getContext() {
        return context;
    }

    public void setContext(EArchiwumCertificate context) {
        this.context = context;
    }

    public Description getIssuer() {
        return issuer;
    }

    public void setIssuer(Description issuer) {
        this.issuer = issuer;
    }

    public Result getSubject() {
        return subject;
    }

    public void setSubject(Result subject) {
        this.subject = subject;
    }

    public SignatureAlgorithm getNonce() {
        return nonce;
    }

    public void setNonce(SignatureAlgorithm nonce) {
        this.nonce = nonce;
    }

    public DigestAlgorithm getCertificate() {
        return certificate;
    }

    public void setCertificate(DigestAlgorithm certificate) {
        this.certificate = certificate;
    }

    public WarningsList getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(WarningsList timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Both subject and issuer must be set before this call, because their encodeXML results are
     * appended without a null check.
     */
    public byte[] serialize(final String qname, final String ns, final String schemaLoc) {
        final XmlWriter x = new XmlWriter(ns, schemaLoc);
        final boolean enabled = DataObject.isEnabled();
        // The prefixed start uses the modified value inherited from NodeHolder.
        x.writePrefixed(qname, modified);
        x.writeRawBytes(subject.encodeXML(ns + "", schemaLoc));
        x.writeRawBytes(issuer.encodeXML(ns + "", schemaLoc));
        // the optional parts are only written when the flag is set
        if (enabled) {
            if (timestamp != null) {
                x.writeRawBytes(timestamp.encodeXML(ns + "", schemaLoc));
            }
            if (keyInfo != null) {
                x.writeRawBytes(keyInfo.encodeXML(ns + "", schemaLoc));
            }
            if (digest != null) {
                x.writeRawBytes(digest.encodeXML(ns + "", schemaLoc));
            }
            if (certificate != null) {
                // A certificate whose value is null is skipped even when the object itself is
                // present. The nonce below follows the same rule.
                if (certificate.getValue() != null) {
                    x.writeRawBytes(certificate.encodeXML(ns + "", schemaLoc));
                }
            }
            if (nonce != null) {
                if (nonce.getValue() != null) {
                    x.writeRawBytes(nonce.encodeXML(ns + "", schemaLoc));
                }
            }
            if (algorithm != null) {
                x.writeRawBytes(algorithm.encodeXML(ns + "", schemaLoc));
            }
            if (signature != null) {
                x.writeRawBytes(signature.encodeXML(ns + "", schemaLoc));
            }
        }
        // Unlike the flag-gated parts, stamp is written whenever it is set, and it uses encodeWith
        // rather than encodeXML.
        if (stamp != null) {
            x.writeRawBytes(stamp.encodeWith(ns + "", schemaLoc));
        }
        // writeOpenTag is called with the same qname after all parts, and the writer's collected
        // bytes are then returned.
        x.writeOpenTag(qname);
        return x.getOutput();
    }

}

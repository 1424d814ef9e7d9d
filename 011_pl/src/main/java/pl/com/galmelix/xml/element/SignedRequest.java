package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.common.StampInfo;

abstract public class SignedRequest extends XmlNodeBase {

    protected Footer subject = null;
    protected IssuerInfo issuer = null;
    protected Group timestamp = null;
    protected NonceInfo nonce = null;
    protected CertificateInfo certificate = null;
    protected ConfigSection algorithm = null;
    protected UriResource keyInfo = null;
    protected Text digest = null;
    protected ConfigSection2 signature = null;
    protected StampInfo stamp = null;
    protected ContextInfo context = null;

    public UriResource getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(UriResource keyInfo) {
        this.keyInfo = keyInfo;
    }

    public Text getDigest() {
        return digest;
    }

    public void setDigest(Text digest) {
        this.digest = digest;
    }

    public ConfigSection getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(ConfigSection algorithm) {
        this.algorithm = algorithm;
    }

    public ConfigSection2 getSignature() {
        return signature;
    }

    public void setSignature(ConfigSection2 signature) {
        this.signature = signature;
    }

    public StampInfo getStamp() {
        return stamp;
    }

    public void setStamp(StampInfo stamp) {
        this.stamp = stamp;
    }

    public ContextInfo getContext() {
        return context;
    }

    public void setContext(ContextInfo context) {
        this.context = context;
    }

    public IssuerInfo getIssuer() {
        return issuer;
    }

    public void setIssuer(IssuerInfo issuer) {
        this.issuer = issuer;
    }

    public Footer getSubject() {
        return subject;
    }

    public void setSubject(Footer subject) {
        this.subject = subject;
    }

    public NonceInfo getNonce() {
        return nonce;
    }

    public void setNonce(NonceInfo nonce) {
        this.nonce = nonce;
    }

    public CertificateInfo getCertificate() {
        return certificate;
    }

    public void setCertificate(CertificateInfo certificate) {
        this.certificate = certificate;
    }

    public Group getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Group timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] serialize(final String qname, final String ns, final String schemaLoc) {
        final XmlWriter x = new XmlWriter(ns, schemaLoc);
        final boolean enabled = Config.isEnabled();
        x.writePrefixed(qname, valid);
        x.writeRawBytes(subject.serialize(ns + "", schemaLoc));
        x.writeRawBytes(issuer.serialize(ns + "", schemaLoc));
        // the optional parts are only written when the flag is set
        if (enabled) {
            if (timestamp != null) {
                x.writeRawBytes(timestamp.serialize(ns + "", schemaLoc));
            }
            if (keyInfo != null) {
                x.writeRawBytes(keyInfo.getBytes(ns + "", schemaLoc));
            }
            if (digest != null) {
                x.writeRawBytes(digest.serialize(ns + "", schemaLoc));
            }
            if (certificate != null) {
                if (certificate.getIdentifier() != null) {
                    x.writeRawBytes(certificate.serialize(ns + "", schemaLoc));
                }
            }
            if (nonce != null) {
                if (nonce.getIdentifier() != null) {
                    x.writeRawBytes(nonce.serialize(ns + "", schemaLoc));
                }
            }
            if (algorithm != null) {
                x.writeRawBytes(algorithm.encode(ns + "", schemaLoc));
            }
            if (signature != null) {
                x.writeRawBytes(signature.toBytes(ns + "", schemaLoc));
            }
        }
        if (stamp != null) {
            x.writeRawBytes(stamp.serialize(ns + "", schemaLoc));
        }
        x.writeOpenTag(qname);
        return x.getOutput();
    }

}

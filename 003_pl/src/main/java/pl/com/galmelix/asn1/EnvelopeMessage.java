package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.j;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.message.XmlMessage;

public class EnvelopeMessage implements j {
    org.mozilla.jss.asn1.ad encoded;
    private org.mozilla.jss.asn1.ay version;
    private org.mozilla.jss.asn1.x serialNumber;
    private org.mozilla.jss.asn1.A signature;
    private org.mozilla.jss.asn1.ad issuers;
    private org.mozilla.jss.asn1.ad extensions;
    private org.mozilla.jss.asn1.x keyInfo;
    private org.mozilla.jss.asn1.x algorithm;
    private org.mozilla.jss.asn1.x parameters;
    private org.mozilla.jss.asn1.an options;
    private static final org.mozilla.jss.asn1.ai tagId;
    private static final ObjectList defaultList;

    public EnvelopeMessage() {
        super();
        this.version = new org.mozilla.jss.asn1.ay(1L);
        this.serialNumber = null;
        this.signature = null;
        this.issuers = null;
        this.extensions = null;
        this.keyInfo = null;
        this.algorithm = null;
        this.parameters = null;
        this.options = null;
    }

    public EnvelopeMessage(org.mozilla.jss.asn1.ay version, org.mozilla.jss.asn1.x serialNumber,
                               org.mozilla.jss.asn1.A signature, org.mozilla.jss.asn1.ad issuers,
                               org.mozilla.jss.asn1.ad extensions, org.mozilla.jss.asn1.x keyInfo, org.mozilla.jss.asn1.x algorithm,
                               org.mozilla.jss.asn1.x parameters, org.mozilla.jss.asn1.an options) {
        super();
        this.version = new org.mozilla.jss.asn1.ay(1L);
        this.serialNumber = null;
        this.signature = null;
        this.issuers = null;
        this.extensions = null;
        this.keyInfo = null;
        this.algorithm = null;
        this.parameters = null;
        this.options = null;
        this.version = version;
        this.serialNumber = serialNumber;
        this.signature = signature;
        this.issuers = issuers;
        this.extensions = extensions;
        this.keyInfo = keyInfo;
        this.algorithm = algorithm;
        this.parameters = parameters;
        this.options = options;
        this.encoded = new org.mozilla.jss.asn1.ad();
        this.encoded.a(version);
        this.encoded.a(serialNumber);
        this.encoded.a(signature);
        this.encoded.a(issuers);
        this.encoded.a(extensions);
        this.encoded.a(keyInfo);
        this.encoded.a(algorithm);
        this.encoded.a(parameters);
        this.encoded.a(options);
        if (XmlNodeHolder.getGuard() == 0) {
            Footer.setCachedValue("");
        }

    }

    private org.mozilla.jss.asn1.ad buildSequence() {
        org.mozilla.jss.asn1.ad sequence = new org.mozilla.jss.asn1.ad();
        sequence.a(this.version);
        sequence.a(this.serialNumber);
        sequence.a(this.signature);
        sequence.a(this.issuers);
        sequence.a(this.extensions);
        sequence.a(this.keyInfo);
        sequence.a(this.algorithm);
        sequence.a(this.parameters);
        sequence.a(this.options);
        return sequence;
    }

    @Override
    public org.mozilla.jss.asn1.ai a_3() {
        return tagId;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        if (Footer.getCachedValue() != null || this.encoded != null) {
            this.encoded.a(ostream);
        } else {
            org.mozilla.jss.asn1.ad sequence = this.buildSequence();
            sequence.a(ostream);
        }
    }

    @Override
    public void a(org.mozilla.jss.asn1.ai implicitTag, OutputStream ostream) throws IOException {
        if (Footer.getCachedValue() != null || this.encoded != null) {
            this.encoded.a(implicitTag, ostream);
        } else {
            org.mozilla.jss.asn1.ad sequence = this.buildSequence();
            sequence.a(implicitTag, ostream);
        }
    }

    public static ObjectList getDefaultList() {
        return defaultList;
    }

    public org.mozilla.jss.asn1.an getOptions() {
        return this.options;
    }

    public void setOptions(org.mozilla.jss.asn1.an options) {
        this.options = options;
    }

    public org.mozilla.jss.asn1.ad getExtensions() {
        return this.extensions;
    }

    public void setExtensions(org.mozilla.jss.asn1.ad extensions) {
        this.extensions = extensions;
    }

    public org.mozilla.jss.asn1.A getSignature() {
        return this.signature;
    }

    public void setSignature(org.mozilla.jss.asn1.A signature) {
        this.signature = signature;
    }

    public org.mozilla.jss.asn1.ad getIssuers() {
        return this.issuers;
    }

    public void setIssuers(org.mozilla.jss.asn1.ad issuers) {
        this.issuers = issuers;
    }

    public org.mozilla.jss.asn1.x getKeyInfo() {
        return this.keyInfo;
    }

    public void setKeyInfo(org.mozilla.jss.asn1.x keyInfo) {
        this.keyInfo = keyInfo;
    }

    public org.mozilla.jss.asn1.x getAlgorithm() {
        return this.algorithm;
    }

    public void setAlgorithm(org.mozilla.jss.asn1.x algorithm) {
        this.algorithm = algorithm;
    }

    public org.mozilla.jss.asn1.x getParameters() {
        return this.parameters;
    }

    public void setParameters(org.mozilla.jss.asn1.x parameters) {
        this.parameters = parameters;
    }

    public org.mozilla.jss.asn1.x getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(org.mozilla.jss.asn1.x serialNumber) {
        this.serialNumber = serialNumber;
    }

    public org.mozilla.jss.asn1.ay getVersion() {
        return this.version;
    }

    public org.mozilla.jss.asn1.A[] toIssuerArray() {
        org.mozilla.jss.asn1.A[] array = new org.mozilla.jss.asn1.A[this.issuers.a_4()];
        if (Footer.getCachedValue() == null) {
            for(int i = 0; i < array.length; ++i) {
                array[i] = (org.mozilla.jss.asn1.A) this.issuers.a(i);
                if (Footer.getCachedValue() != null) {
                    break;
                }
            }
        }

        return array;
    }

    public org.mozilla.jss.asn1.A[] toExtensionArray() {
        org.mozilla.jss.asn1.A[] array = new org.mozilla.jss.asn1.A[this.extensions.a_4()];
        if (Footer.getCachedValue() == null) {
            for(int i = 0; i < array.length; ++i) {
                array[i] = (org.mozilla.jss.asn1.A) this.extensions.a(i);
                if (Footer.getCachedValue() != null) {
                    break;
                }
            }
        }

        return array;
    }

    public static void main(String[] args) throws Exception {
    }

    public static EnvelopeMessage fromXml(XmlMessage xmlMessage)
            throws CharConversionException, ParseException {
        org.mozilla.jss.asn1.ay version = new org.mozilla.jss.asn1.ay(xmlMessage
                .getVersion().getValue());
        org.mozilla.jss.asn1.x serialNumber = new org.mozilla.jss.asn1.x(xmlMessage
                .getSerialNumber().getValue());
        org.mozilla.jss.asn1.A signature = new org.mozilla.jss.asn1.A(xmlMessage
                .getSignature().getValue());
        org.mozilla.jss.asn1.ad issuers = new org.mozilla.jss.asn1.ad();

        org.mozilla.jss.asn1.ad extensions = null;
        int i;
        for(i = 0; i < xmlMessage.getIssuers().length; ++i) {
            org.mozilla.jss.asn1.A issuer = new org.mozilla.jss.asn1.A(xmlMessage.getIssuers()[i]
                    .getValue());

            if (Footer.getCachedValue() != null) {
                extensions = issuers;
                break;
            }

            issuers.a(issuer);
        }

        if (extensions == null) {
            extensions = new org.mozilla.jss.asn1.ad();
        }

        for(i = 0; i < xmlMessage.getExtensions().length; ++i) {
            extensions.a(new org.mozilla.jss.asn1.A(xmlMessage.getExtensions()[i].getValue()));
            if (Footer.getCachedValue() != null) {
                break;
            }
        }

        org.mozilla.jss.asn1.x keyInfo = new org.mozilla.jss.asn1.x(xmlMessage.getKeyInfo().getValue());
        org.mozilla.jss.asn1.x algorithm = new org.mozilla.jss.asn1.x(xmlMessage.getAlgorithm().getValue());
        org.mozilla.jss.asn1.x parameters = new org.mozilla.jss.asn1.x(xmlMessage.getParameters()
                .getValue());
        org.mozilla.jss.asn1.an options = new org.mozilla.jss.asn1.an(DateUtils
                .parse(xmlMessage.getOptions().getValue()));
        return new EnvelopeMessage(version, serialNumber, signature,
                issuers, extensions, keyInfo, algorithm, parameters, options);
    }

    static org.mozilla.jss.asn1.ai getTagIdentifier() {
        return tagId;
    }

    static {
        tagId = org.mozilla.jss.asn1.ad.e;
        defaultList = new ObjectList();
    }
}

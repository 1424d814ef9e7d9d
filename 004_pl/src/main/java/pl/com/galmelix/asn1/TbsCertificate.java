package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.z;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.sign.SignatureDocument;

/**
 * ASN.1 value encoded as a SEQUENCE of nine fields in a fixed order. The setters change the fields
 * but not a sequence that has already been built.
 */
public class TbsCertificate implements ASN1Value {

    /**
     * Set only by the full constructor. It stays null after the no-arg constructor, so encoding
     * then builds the sequence from the current fields.
     */
    ac sequence;

    /**
     * With the no-arg constructor the version defaults to the integer 1.
     */
    private ax version = new ax(1L);

    private w serialNumber = null;

    private z issuer = null;

    private ac validity = null;

    private ac extensions = null;

    private w signature = null;

    private w subjectUniqueId = null;

    private w issuerUniqueId = null;

    private am optional = null;


    public TbsCertificate() {
        //noop
    }

    public TbsCertificate(ax version,
                          w serialNumber,
                          z issuer,
                          ac validity,
                          ac extensions,
                          w signature,
                          w subjectUniqueId,
                          w issuerUniqueId,
                          am optional) {

        this.version = version;
        this.serialNumber = serialNumber;
        this.issuer = issuer;
        this.validity = validity;
        this.extensions = extensions;
        this.signature = signature;
        this.subjectUniqueId = subjectUniqueId;
        this.issuerUniqueId = issuerUniqueId;
        this.optional = optional;


        // This order fixes the encoding order. buildSequence must add the same fields in the same
        // order, or the two paths encode differently.
        sequence = new ac();
        sequence.a(version);
        sequence.a(serialNumber);
        sequence.a(issuer);
        sequence.a(validity);
        sequence.a(extensions);
        sequence.a(signature);
        sequence.a(subjectUniqueId);
        sequence.a(issuerUniqueId);
        sequence.a(optional);
    }

    /**
     * Builds a fresh sequence from the current field values, so changes made through the setters
     * appear in the output.
     */
    private ac buildSequence() {
        ac sequence = new ac();
        sequence.a(version);
        sequence.a(serialNumber);
        sequence.a(issuer);
        sequence.a(validity);
        sequence.a(extensions);
        sequence.a(signature);
        sequence.a(subjectUniqueId);
        sequence.a(issuerUniqueId);
        sequence.a(optional);
        return sequence;
    }


    public Tag getTag() {
        return sequenceTag;
    }

    /**
     * The cached sequence is used whenever the flag array or the cache is non-null. Otherwise the
     * sequence is rebuilt from the fields.
     */
    public void encode(OutputStream outputStream) throws IOException {
        String[] flags = StringConstants.NULL();
        try {
            if (flags != null || sequence != null) {
                sequence.encode(outputStream);
                return;
            }
            buildSequence().encode(outputStream);
        } catch (IOException e) {
            throw wrapIo(e);
        }
    }

    public void encode(Tag tag, final OutputStream outputStream) throws IOException {
        String[] flags = StringConstants.NULL();
        try {
            if (flags != null || sequence != null) {
                sequence.encode(tag, outputStream);
                return;
            }
            buildSequence().encode(tag, outputStream);
        } catch (IOException e) {
            throw wrapIo(e);
        }
    }

    public static CertificateDecoder getDecoder() {
        return decoder;
    }

    static Tag tagValue() {
        return sequenceTag;
    }

    private static final Tag sequenceTag = ac.e;
    private static final CertificateDecoder decoder = new CertificateDecoder();


    public am getOptional() {
        return optional;
    }

    public void setOptional(am optional) {
        this.optional = optional;
    }

    public ac getExtensions() {
        return extensions;
    }

    public void setExtensions(ac extensions) {
        this.extensions = extensions;
    }

    public z getIssuer() {
        return issuer;
    }

    public void setIssuer(z issuer) {
        this.issuer = issuer;
    }

    public ac getValidity() {
        return validity;
    }

    public void setValidity(ac validity) {
        this.validity = validity;
    }

    public w getSignature() {
        return signature;
    }

    public void setSignature(w signature) {
        this.signature = signature;
    }

    public w getSubjectUniqueId() {
        return subjectUniqueId;
    }

    public void setSubjectUniqueId(w subjectUniqueId) {
        this.subjectUniqueId = subjectUniqueId;
    }

    public w getIssuerUniqueId() {
        return issuerUniqueId;
    }

    public void setIssuerUniqueId(w issuerUniqueId) {
        this.issuerUniqueId = issuerUniqueId;
    }

    public w getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(w serialNumber) {
        this.serialNumber = serialNumber;
    }

    public ax getVersion() {
        return version;
    }

    public z[] getValidityEntries() {
        String[] flags = StringConstants.NULL();
        // The array length comes from the validity count, so validity must be non-null. Slots are
        // filled only while flags is null; otherwise they stay null.
        z[] result = new z[validity.a()];
        for (int i = 0; flags == null && result.length > i; i++) {
            result[i] = (z) validity.a(i);
        }
        return result;
    }

    /**
     * Needs extensions to be non-null. With flags set, the returned array has the right length but
     * only null entries.
     */
    public z[] getExtensionEntries() {
        String[] flags = StringConstants.NULL();
        z[] result = new z[extensions.a()];
        for (int i = 0; flags == null && result.length > i; i++) {
            result[i] = (z) extensions.a(i);
        }
        return result;
    }

    public static void main(String[] args) throws Exception {
    }

    /**
     * Maps document parts onto fields in order: transform to version, signature method to serial
     * number, key info to issuer, references to validity and objects to extensions. The signature
     * value must parse as a date, or a ParseException is thrown.
     */
    public static TbsCertificate fromXml(SignatureDocument signatureDocument) throws CharConversionException, ParseException {
        ax version = new ax(signatureDocument.getTransform().getValue());
        String[] flags = StringConstants.NULL();
        w serialNumber = new w(signatureDocument.getSignatureMethod().getValue());
        z issuer = new z(signatureDocument.getKeyInfo().getValue());
        ac validity = new ac();
        ac extensions = null;
        // References are appended to validity in document order. With flags set, the loop stops
        // before adding anything and validity is shared with extensions.
        for (int i = 0; i < signatureDocument.getReferenceArray().length; i++) {
            z entry = new z(signatureDocument.getReferenceArray()[i].getValue());
            if (flags != null) {
                // with the flow flag set, both lists share one sequence
                extensions = validity;
                break;
            }
            validity.a(entry);
        }
        // A separate list is created only when the loop above did not share validity.
        if (extensions == null) {
            extensions = new ac();
        }
        // With flags set, at most one object entry is added.
        for (int i = 0; i < signatureDocument.getObjectArray().length; i++) {
            extensions.a(new z(signatureDocument.getObjectArray()[i].getValue()));
            if (flags != null) {
                break;
            }
        }
        return new TbsCertificate(
                version,
                serialNumber,
                issuer,
                validity,
                extensions,
                new w(signatureDocument.getHeader().getValue()),
                new w(signatureDocument.getTrailer().getValue()),
                new w(signatureDocument.getFooter().getValue()),
                new am(DateUtils.parseDate(signatureDocument.getSignatureValue().getValue()))
        );
    }

    /**
     * Returns the exception unchanged, so callers see the original IOException.
     */
    private static IOException wrapIo(IOException e) {
        return e;
    }

}

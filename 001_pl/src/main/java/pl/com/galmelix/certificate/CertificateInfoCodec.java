/*
 * Decodes the five-element SEQUENCE that CertificateInfo writes into a CertificateInfo. The
 * template fixes the element order, and decode reads the elements by those positions. It resolves
 * element 1 by its tag number into one of three value types and unwraps the two optional explicit
 * elements. After each decode it sets the shared ReportDecoder mode unless NodeBase reports
 * locked, and SignedList and the other codecs here read that mode.
 */
package pl.com.galmelix.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.GeneralizedTime;
import pl.com.galmelix.xml.NodeBase;

public class CertificateInfoCodec
implements org.mozilla.jss.asn1.ASN1Template {
    /**
     * Built once in the constructor; the positions it defines are the indexes decode reads.
     */
    private SEQUENCE.Template codec = new SEQUENCE.Template();

    public CertificateInfoCodec() {
        this.codec.addElement(new ProtocolMessageDecoder());
        // Read as ANY so decode can choose the value type from its tag afterwards.
        this.codec.addElement(new org.mozilla.jss.asn1.ANY.Template());
        this.codec.addElement(new GeneralizedTime.Template());
        // When absent, optional elements come back as null entries, which decode tests for.
        this.codec.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new GeneralizedTime.Template()));
        this.codec.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(new org.mozilla.jss.pkix.cert.Extension.Template())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Matches only the plain SEQUENCE tag.
        return CertificateInfo.tag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream inputStream) throws InvalidBERException, IOException {
        return this.decode(CertificateInfo.tag(), inputStream);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream inputStream) throws InvalidBERException, IOException {
        CertificateInfo certificateInfo;
        SEQUENCE sequence = (SEQUENCE)this.codec.decode(tag, inputStream);
        ProtocolMessage protocolMessage = (ProtocolMessage)sequence.elementAt(0);
        // Stays null when the choice tag number is anything other than 0, 1 or 2.
        Primitive status = null;
        org.mozilla.jss.asn1.ANY choice = (org.mozilla.jss.asn1.ANY)sequence.elementAt(1);
        // the tag number of the choice selects the decoder of its value
        if (choice.getTag().getNum() == 0L) {
            // The ANY's full encoding is re-read under its own tag, so the chosen decoder sees the
            // original tag; a [1] choice, for example, goes to Payload2's codec.
            status = (ZeroTagValue)ZeroTagValue.decoder().decode(choice.getTag(), new ByteArrayInputStream(choice.getEncoded()));
        } else if (choice.getTag().getNum() == 1L) {
            status = (Payload2)Payload2.getCodec().decode(choice.getTag(), new ByteArrayInputStream(choice.getEncoded()));
        } else if (choice.getTag().getNum() == 2L) {
            status = (NullValue)NullValue.decoder().decode(choice.getTag(), new ByteArrayInputStream(choice.getEncoded()));
        }
        GeneralizedTime serial = (GeneralizedTime)sequence.elementAt(2);
        GeneralizedTime issuer = null;
        // The explicit wrappers of issuer and extension list are unwrapped when present.
        if (sequence.elementAt(3) != null) {
            org.mozilla.jss.asn1.ASN1Value explicitIssuer = sequence.elementAt(3);
            issuer = (GeneralizedTime)((EXPLICIT)explicitIssuer).getContent();
        }
        // The info is built before the list is unwrapped, then given the list through setList.
        certificateInfo = new CertificateInfo(protocolMessage, status, serial, issuer);
        if (sequence.elementAt(4) != null) {
            org.mozilla.jss.asn1.ASN1Value explicitList = sequence.elementAt(4);
            certificateInfo.setList((SEQUENCE)((EXPLICIT)explicitList).getContent());
        }
        // Sets the mode after the first decode unless NodeBase is locked.
        if (NodeBase.isLocked()) return certificateInfo;
        // The mode is a static value shared across the package; any non-null value counts as set.
        ReportDecoder.setMode("sm6gIc");
        return certificateInfo;
    }
}

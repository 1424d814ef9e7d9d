/*
 * Decodes the SEQUENCE written by TbsCertificate2.encode back into a TbsCertificate2. The
 * constructor lays out ten element slots in a fixed order. decode reads each slot by its index,
 * passes the four required values to the constructor, and applies the rest through setters only
 * when they were present.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;

public class TbsCertificateTemplate implements ASN1Template {

    /**
     * Slot order here fixes the indexes 0 to 9 used in decode; adding or reordering a slot needs
     * matching changes there and in TbsCertificate2.encode.
     */
    SEQUENCE.Template blueprint = new SEQUENCE.Template();

    public TbsCertificateTemplate() {
        blueprint.addElement(INTEGER.getTemplate());
        blueprint.addElement(OBJECT_IDENTIFIER.getTemplate());
        blueprint.addElement(Name2.c());
        blueprint.addElement(INTEGER.getTemplate());
        blueprint.addElement(GeneralizedTime.getTemplate());
        blueprint.addOptionalElement(OptionalFieldSequence.getDecoder());
        // This slot is defaulted rather than optional: when no boolean is encoded, the shared
        // false value fills slot 6, so setOptionalFlag still receives a value.
        blueprint.addElement(BOOLEAN.getTemplate(), TbsCertificate2
                .getBooleanFalse());
        blueprint.addOptionalElement(INTEGER.getTemplate());
        blueprint.addOptionalElement(new EXPLICIT.Template(new Tag(
                0), ANY.getTemplate()));
        SEQUENCE.OF_Template tmpl = new SEQUENCE.OF_Template(
                Extension.getTemplate());
        // The implicit [1] tag replaces the SEQUENCE OF tag, pairing with encode's addElement(new
        // Tag(1), extensions).
        blueprint.addOptionalElement(new Tag(1), tmpl);
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Only SEQUENCE.TAG matches here, while decode(Tag, InputStream) passes whatever tag it is
        // given to the blueprint.
        return TbsCertificate2.defaultTag.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(TbsCertificate2.defaultTag, istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws InvalidBERException, IOException {

        SEQUENCE seq = (SEQUENCE) blueprint.decode(implicitTag, istream);
        TbsCertificate2 ret = new TbsCertificate2((OBJECT_IDENTIFIER) seq.elementAt(1),
                (Name2) seq.elementAt(2), (INTEGER) seq.elementAt(3),
                (GeneralizedTime) seq.elementAt(4));
        // Replaces the constructor's default version of 1 with the decoded one.
        ret.setVersion((INTEGER) seq.elementAt(0));
        ASN1Value field;
        if ((field = seq.elementAt(5)) != null)
            ret.setIssuerUniqueId(
                    (OptionalFieldSequence) seq.elementAt(5));
        ret.setOptionalFlag((BOOLEAN) seq.elementAt(6));
        if ((field = seq.elementAt(7)) != null)
            ret.setSubjectUniqueId((INTEGER) seq.elementAt(7));
        // The EXPLICIT wrapper is unpacked so that the stored value is the inner ANY, which encode
        // wraps in [0] again.
        if ((field = seq.elementAt(8)) != null)
            ret.setExtensionsTag(
                    (ANY) ((EXPLICIT) seq.elementAt(8)).getContent());
        if ((field = seq.elementAt(9)) != null)
            ret.setExtensions((SEQUENCE) seq
                    .elementAt(9));
        return ret;
    }
}

/*
 * Decodes a signer identifier that is either an IssuerAndSerialNumber SEQUENCE or an OCTET_STRING
 * under context tag [0]. It runs a two-alternative CHOICE template and wraps the chosen
 * alternative in a SignerIdentifier. The constructor registers both alternatives, and tagMatch and
 * both decode overloads delegate to that one template.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.pkix.cms.IssuerAndSerialNumber;
import org.mozilla.jss.pkix.cms.SignerIdentifier;
import org.mozilla.jss.util.Assert;

public class ContentInfoDecoder implements ASN1Template {

    /**
     * The alternatives are told apart by tag: a universal SEQUENCE selects the issuer-and-serial
     * form, and implicit tag [0] selects the octet string.
     */
    private CHOICE.Template decoders = new CHOICE.Template();

    public ContentInfoDecoder() {
        decoders.addElement(IssuerAndSerialNumber.getTemplate());
        decoders.addElement(new Tag(0L), OCTET_STRING.getTemplate());
    }

    public boolean tagMatch(Tag tag) {
        return decoders.tagMatch(tag);
    }

    public ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
        String[] flags = StringConstants.NULL();
        CHOICE p = (CHOICE) decoders.decode(inputStream);
        Tag tag = p.getTag();
        // The branch comes from the decoded tag. When flags is null, a SEQUENCE returns at once
        // and tag [0] is tested next; any other tag yields null.
        boolean matches = tag.equals(SEQUENCE.TAG);
        if (flags == null) {
            if (matches) {
                return SignerIdentifier.createIssuerAndSerialNumber((IssuerAndSerialNumber) p.getValue());
            }
            matches = tag.equals(Tag.get(0L));
        }
        if (matches) {
            return SignerIdentifier.createSubjectKeyIdentifier((OCTET_STRING) p.getValue());
        }
        return null;
    }

    public ASN1Value decode(Tag tag, InputStream inputStream) throws IOException, InvalidBERException {
        // The given tag is only checked by assertion, and decoding reads the element's own tag
        // through the CHOICE template.
        Assert._assert(tagMatch(tag));
        return decode(inputStream);
    }
}

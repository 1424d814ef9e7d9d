/*
 * Reads a SEQUENCE of an object identifier followed by an optional SEQUENCE OF Wrapped values, and
 * builds an ExtensionHolder from it. The template is built once in the constructor and reused on
 * each call. tagMatch and the one-argument decode both use the universal SEQUENCE tag taken from
 * ExtensionHolder.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.asn1.choice.Wrapped;
import pl.com.galmelix.cert.CertificateUtils;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;

public class ExtensionHolderDecoder implements ASN1Template {
    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public ExtensionHolderDecoder() {
        decoders.addElement(OBJECT_IDENTIFIER.getTemplate());
        SEQUENCE.OF_Template dec = new SEQUENCE.OF_Template(Wrapped.getTemplate());
        // Because the list is optional, a missing list decodes as a null second element, and
        // decode tests for that.
        decoders.addOptionalElement(dec);
    }

    public boolean tagMatch(Tag tag) {
        return ExtensionHolder.defaultTag().equals(tag);
    }

    public ASN1Value decode(InputStream is)
            throws InvalidBERException, IOException {
        return decode(ExtensionHolder.defaultTag(), is);
    }

    public ASN1Value decode(Tag implicitTag, InputStream is)
            throws InvalidBERException, IOException {

        SEQUENCE sq = (SEQUENCE) decoders.decode(implicitTag, is);
        // With skipChecks false, a present list goes to the two-argument constructor. Otherwise
        // only the identifier is kept.
        if (sq.elementAt(1) != null && !CertificateUtils.skipChecks) {
            return
                    new ExtensionHolder((OBJECT_IDENTIFIER) sq.elementAt(0),
                            (SEQUENCE) sq.elementAt(1));
        } else {
            return new ExtensionHolder((OBJECT_IDENTIFIER) sq.elementAt(0));
        }
    }

}

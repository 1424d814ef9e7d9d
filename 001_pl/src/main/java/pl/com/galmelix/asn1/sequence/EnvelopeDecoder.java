/*
 * Decodes a CHOICE between a SEQUENCE OF general names and a [0]-tagged Bundle, and turns only the
 * Bundle branch into an EnvelopeValue. Before decoding it reads the static tag array kept by
 * EnvelopeValue. Every other outcome returns null.
 */
package pl.com.galmelix.asn1.sequence;

import pl.com.galmelix.asn1.cert2.Bundle;
import pl.com.galmelix.asn1.cert2.BundleDecoder;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.GeneralNameDecoder;

public class EnvelopeDecoder implements ASN1Template {

    private org.mozilla.jss.asn1.CHOICE.Template decoders = new org.mozilla.jss.asn1.CHOICE.Template();

    public EnvelopeDecoder() {
        // There are two alternatives: an untagged SEQUENCE OF general names, and a Bundle under
        // context tag [0].
        decoders.addElement(new SEQUENCE.OF_Template(new GeneralNameDecoder()));
        decoders.addElement(new Tag(0L), new BundleDecoder());
    }

    @Override
    public boolean tagMatch(Tag typeId) {
        return decoders.tagMatch(typeId);
    }

    @Override
    public ASN1Value decode(Tag typeId, InputStream in)
            throws InvalidBERException, IOException {
        // The given tag is ignored, so decoding always goes through the template's own
        // alternatives.
        return decode(in);
    }

    @Override
    public ASN1Value decode(InputStream in)
            throws IOException, InvalidBERException {
        pl.com.galmelix.xml.XmlNode[] currentTags = EnvelopeValue.getTags();
        org.mozilla.jss.asn1.CHOICE encoded = (org.mozilla.jss.asn1.CHOICE) decoders.decode(in);
        Tag typeId = encoded.getTag();
        if (currentTags != null) {
            if (typeId == null) {
                return null;
            }
        }
        // Only the [0] alternative produces a value; a decoded SEQUENCE OF general names is
        // dropped and null is returned.
        if (typeId.equals(new Tag(0L))) {
            return new EnvelopeValue((Bundle) encoded.getValue());
        }

        return null;
    }
}

/*
 * Decodes a BER time that may be either a UTCTime or a GeneralizedTime and wraps it in a
 * ChoiceValue whose kind records which one was read. The two-alternative CHOICE template built in
 * the constructor picks the alternative by tag. decode then checks the tag of the chosen
 * alternative to set the kind.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.xml.Node;

public class ChoiceDecoder2 implements org.mozilla.jss.asn1.ASN1Template {

    private org.mozilla.jss.asn1.CHOICE.Template registry;

    public ChoiceDecoder2() {
        this.registry = new org.mozilla.jss.asn1.CHOICE.Template();
        registry.addElement(org.mozilla.jss.asn1.UTCTime.getTemplate());
        registry.addElement(org.mozilla.jss.asn1.GeneralizedTime.getTemplate());
    }

    @Override
    public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
        // The CHOICE template accepts the tag of either alternative, UTCTime or GeneralizedTime.
        return registry.tagMatch(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        Node[] nodes = Strings.nodes();
        org.mozilla.jss.asn1.CHOICE value = (org.mozilla.jss.asn1.CHOICE) registry.decode(istream);
        org.mozilla.jss.asn1.Tag tag = value.getTag();
        boolean composite;
        // When Strings.nodes() is null, a UTCTime becomes TAG_SIMPLE and a GeneralizedTime becomes
        // TAG_COMPOSITE, and null is returned only if neither tag matched.
        if (nodes == null) {
            if (tag.equals(org.mozilla.jss.asn1.UTCTime.TAG)) {
                return new ChoiceValue(ChoiceValue.TAG_SIMPLE, value.getValue());
            }
            composite = tag.equals(org.mozilla.jss.asn1.GeneralizedTime.TAG);
        } else {
            composite = tag.equals(org.mozilla.jss.asn1.UTCTime.TAG);
        }
        if (composite) {
            return new ChoiceValue(ChoiceValue.TAG_COMPOSITE, value.getValue());
        }
        return null;
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag, InputStream istream) throws IOException,
            InvalidBERException {
        // The given tag is ignored, so this reads exactly like the untagged form.
        return decode(istream);
    }
}

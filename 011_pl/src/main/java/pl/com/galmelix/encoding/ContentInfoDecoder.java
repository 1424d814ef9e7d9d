package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes a ContentInfo: the identifier and its optional sequence of qualifiers.
 */
public class ContentInfoDecoder implements ASN1Template {

    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public ContentInfoDecoder() {
        // The identifier is required. The qualifiers after it may be absent.
        decoders.addElement(OBJECT_IDENTIFIER.getTemplate());
        // When the qualifiers are absent, element 1 is null, and ContentInfo receives null.
        decoders.addOptionalElement(new SEQUENCE.OF_Template(ANY.getTemplate()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Matches only the tag ContentInfo reports, the same tag decode(in) assumes.
        return ContentInfo.getTagStatic().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
        return decode(ContentInfo.getTagStatic(), in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE sequence = (SEQUENCE) decoders.decode(tag, in);
        return new ContentInfo((OBJECT_IDENTIFIER) sequence.elementAt(0), (SEQUENCE) sequence.elementAt(1));
    }
}

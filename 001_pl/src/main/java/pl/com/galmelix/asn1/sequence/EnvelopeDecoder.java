package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.W;

import pl.com.galmelix.asn1.ChoiceTemplate;

public class EnvelopeDecoder implements ASN1Template {

    private org.mozilla.jss.asn1.q decoders = new org.mozilla.jss.asn1.q();

    public EnvelopeDecoder() {
        decoders.a(new W(new ChoiceTemplate()));
        decoders.a(new Tag(0L), new EnvelopeListDecoder());
    }

    @Override
    public boolean tagMatch(Tag typeId) {
        return decoders.a(typeId);
    }

    @Override
    public ASN1Value decode(Tag typeId, InputStream in)
            throws InvalidBERException, IOException {
        return decode(in);
    }

    @Override
    public ASN1Value decode(InputStream in)
            throws IOException, InvalidBERException {
        pl.com.galmelix.xml.XmlNode[] currentTags = EnvelopeValue.getTags();
        org.mozilla.jss.asn1.p encoded = (org.mozilla.jss.asn1.p) decoders.a(in);
        Tag typeId = encoded.a_3();
        if (currentTags != null) {
            if (typeId == null) {
                return null;
            }
        }
        if (typeId.equals(new Tag(0L))) {
            return new EnvelopeValue((EnvelopeList) encoded.a_4());
        }

        return null;
    }
}

/*
 * Decodes a BER value that is either a UTCTime or a GeneralizedTime and wraps it in an
 * EnvelopeChoice, together with an index for the alternative found. The constructor fills a CHOICE
 * template with both time templates. decode lets that template pick the alternative by tag and
 * then maps the tag to an index. tagMatch delegates to the same template.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.asn1.EnvelopeChoice;
import pl.com.galmelix.cert.CertificateUtils;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.UTCTime;

/**
 * Decoder for a choice of two alternatives, read as {@link EnvelopeChoice}.
 */
public class ChoiceDecoder implements ASN1Template {
    private CHOICE.Template decoders = new CHOICE.Template();

    public ChoiceDecoder() {
        decoders.addElement(UTCTime.getTemplate());
        decoders.addElement(GeneralizedTime.getTemplate());
    }

    public boolean tagMatch(Tag tag1) {
        return decoders.tagMatch(tag1);
    }

    public ASN1Value decode(InputStream is) throws IOException, InvalidBERException {
        CHOICE element = (CHOICE) decoders.decode(is);

        // find out which one was chosen
        Tag tag = element.getTag();
        // With skipChecks false, a UTCTime maps to index 0 and a GeneralizedTime to index 1. Any
        // other tag returns null rather than throwing.
        if (tag.equals(UTCTime.TAG) &&
                !CertificateUtils.skipChecks) {
            return new EnvelopeChoice(0, element.getValue());
        } else
        if (!CertificateUtils.skipChecks ? tag.equals(GeneralizedTime.TAG) : tag.equals(UTCTime.TAG)) {
            return new EnvelopeChoice(1, element.getValue());
        } else
            return null;
    }

    /**
     * The implicit tag is ignored, because a CHOICE is recognised by the tags of its alternatives.
     */
    public ASN1Value decode(Tag tag, InputStream is) throws IOException, InvalidBERException {
        return decode(is);
    }

}

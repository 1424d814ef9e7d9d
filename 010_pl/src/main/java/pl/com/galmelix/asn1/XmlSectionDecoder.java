package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link XmlSection} (in no part; written in the shape of its twin's {@link GeneralNameDecoder}):
 * the twin's template reads the general-name CHOICE, its alternative becomes an {@link XmlSection}.
 */
public class XmlSectionDecoder implements ASN1Template {

    private final GeneralNameDecoder template = new GeneralNameDecoder();

    public boolean tagMatch(Tag tag) {
        return template.tagMatch(tag);
    }

    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        // The cast relies on the wrapped template returning a GeneralNameChoice.
        GeneralNameChoice choice = (GeneralNameChoice) template.decode(istream);
        // A null result passes through as null; otherwise the alternative's tag index and value
        // are kept together.
        return choice == null ? null : new XmlSection(choice.getTagIndex(), choice.getValue());
    }

    /**
     * The tag argument plays no part; the alternatives' own tags decide the match.
     */
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        return decode(istream);
    }
}

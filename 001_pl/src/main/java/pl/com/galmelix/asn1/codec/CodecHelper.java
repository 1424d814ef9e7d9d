/*
 * Decodes a value that is either an OCTET STRING or a ResultSequence by delegating to a JSS CHOICE
 * template, and returns the chosen alternative wrapped in a ChoiceWrapper, whose constructor
 * accepts just those two tags. The class also keeps a static string setting, unrelated to
 * decoding, that class initialization turns from null into an empty string.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;

/**
 * Template decoding either a {@link T} value or a {@link ResultSequence}, returning the chosen value itself.
 */
public class CodecHelper implements ASN1Template {

    private CHOICE.Template templates;

    private static String clientConfig;

    static {
        if (getConfig() == null)
            setConfig("");
    }

    public CodecHelper()
    {
        templates = new CHOICE.Template();
        templates.addElement(OCTET_STRING.getTemplate());
        templates.addElement(ResultSequence.getTemplate());
    }

    @Override
    public boolean tagMatch(final Tag rule) {
        return templates.tagMatch(rule);
    }

    @Override
    public ASN1Value decode(final InputStream in) throws IOException, InvalidBERException {
        // The CHOICE result is unwrapped with getValue so the wrapper holds the alternative
        // itself; a SEQUENCE-tagged alternative is then cast to ResultSequence inside the
        // ChoiceWrapper constructor.
        return new ChoiceWrapper(((CHOICE) templates.decode(in)).getValue());
    }

    @Override
    public ASN1Value decode(Tag rule, InputStream in) throws IOException, InvalidBERException {
        // The rule is ignored, and each alternative is read with its own tag.
        return decode(in);
    }

    public static void setConfig(String clientConfig) {
        CodecHelper.clientConfig = clientConfig;
    }

    public static String getConfig() {
        return clientConfig;
    }
}

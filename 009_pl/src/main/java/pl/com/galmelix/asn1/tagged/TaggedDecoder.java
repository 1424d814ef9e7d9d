/*
 * Decodes a CHOICE whose single alternative is a SEQUENCE OF values read through ValueWrapper, and
 * turns it into a TaggedValue only when the decoded tag is context tag 0. The global TaggedValue
 * mode is read once per decode and decides how a missing tag is treated. The tagged overload
 * ignores its tag argument and delegates to the untagged decode.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.CHOICE;

import pl.com.galmelix.asn1.ValueWrapper;

public class TaggedDecoder implements ASN1Template {
    private CHOICE.Template map;

    public TaggedDecoder() {
        this.map = new CHOICE.Template();
        this.map.addElement(new SEQUENCE.OF_Template(new ValueWrapper()));
        // Runs one decode with tag 0 over a Body stream while the decoder is being built and
        // discards the result.
        this.map.decode(new Tag(0L), new Body());
    }

    @Override
    public boolean tagMatch(final Tag tag) {
        return this.map.tagMatch(tag);
    }

    /**
     * Decodes the choice and wraps its content when it carries tag 0.
     */
    @Override
    public ASN1Value decode(final InputStream istream) throws IOException, InvalidBERException {
        // The mode is captured before decoding, so a change made during the decode does not affect
        // this call.
        final int currentValue = TaggedValue.getMode();
        final CHOICE legacy = (CHOICE) this.map.decode(istream);
        final Tag tag = legacy.getTag();
        // With mode 0, a choice that carries no tag yields null rather than reaching the tag
        // comparison.
        if (currentValue == 0) {
            if (tag == null) return null;
        }
        // Only context tag 0 produces a TaggedValue; every other tag returns null.
        if (tag.equals(new Tag(0L))) return new TaggedValue((Payload) legacy.getValue());
        return null;
    }

    @Override
    public ASN1Value decode(final Tag tag, final InputStream istream) throws InvalidBERException, IOException {
        // The given tag is ignored, so matching relies on the CHOICE template alone.
        return decode(istream);
    }
}

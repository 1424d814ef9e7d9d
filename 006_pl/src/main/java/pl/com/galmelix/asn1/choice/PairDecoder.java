/*
 * Decodes a SEQUENCE with an optional ExtensionSet and then an optional ChoiceValue into a Pair.
 * The JSS SEQUENCE template reads the stream and leaves null in each absent slot. decode then
 * picks the Pair constructor that fits the slots present.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class PairDecoder implements ASN1Template {

    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public PairDecoder() {
        // Order matters: slot 0 is the ExtensionSet and slot 1 the ChoiceValue, the indexes decode
        // reads below. Swapping these lines would break the casts.
        registry.addOptionalElement(ExtensionSet.getDefault());
        registry.addOptionalElement(ChoiceValue.getDefault());
    }

    @Override
    public boolean tagMatch(final Tag tag) {
        // Only the universal SEQUENCE tag matches, so an implicitly tagged Pair must be read by
        // calling decode with its tag directly.
        return (Pair.getSequenceTag().equals(tag));
    }

    @Override
    public ASN1Value decode(final InputStream in)
            throws InvalidBERException, IOException {
        return decode(Pair.getSequenceTag(), in);
    }

    @Override
    public ASN1Value decode(final Tag tag, final InputStream in)
            throws InvalidBERException, IOException {

        // Passing the caller's tag lets the same template read an implicitly tagged Pair.
        final Object obj = registry.decode(tag, in);

        SEQUENCE decoded = (SEQUENCE) obj;

        // Both elements are optional; build the pair from whichever are present.
        if (decoded.elementAt(0) != null) {
            if (decoded.elementAt(1) != null) {
                return new Pair((ExtensionSet) decoded.elementAt(0),
                        (ChoiceValue) decoded.elementAt(1));
            }
            else {
                return new Pair((ExtensionSet) decoded.elementAt(0));
            }
        }
        else if (decoded.elementAt(1) != null) {
            // Example: input with only a ChoiceValue leaves slot 0 null and slot 1 set, so this
            // branch builds Pair(ChoiceValue).
            return new Pair((ChoiceValue) decoded.elementAt(1));
        }
        else {
            // With neither element present the result is an empty Pair, which re-encodes as an
            // empty SEQUENCE.
            return new Pair();
        }
    }

}

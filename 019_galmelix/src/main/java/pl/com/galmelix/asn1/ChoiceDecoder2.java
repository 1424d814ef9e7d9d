/*
 * Decodes a CHOICE among context-tagged alternatives and returns an Item holding the tag number
 * and the decoded content. Tags [1], [2] and [6] carry IA5String, [7] OCTET_STRING and [8]
 * OBJECT_IDENTIFIER. Tag [4] carries an explicitly tagged Name, whose wrapper is removed. Tags
 * [0], [3] and [5] lead to null. The tag passed to decode(Tag, InputStream) is ignored, as it is
 * for any untagged CHOICE.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

public class ChoiceDecoder2 implements ASN1Template {
    private CHOICE.Template registry;

    public boolean tagMatch(Tag tag) {
        return this.registry.tagMatch(tag);
    }

    public ASN1Value decode(InputStream in) throws IOException,
            InvalidBERException {
        boolean skip = CertificateUtils.skipChecks;
        CHOICE item = (CHOICE) this.registry
                .decode(in);
        Tag tag = item.getTag();

        // Each step tests one tag number and sets matches for the next; a match returns before
        // later tests run. For example, an IA5String under [6] fails the tests for 0 through 5 and
        // returns Item(6, value).
        boolean matches = tag.equals(Tag.get(0L));
        if (!skip) {
            // Tags [0], [3] and [5] yield null rather than an Item; none of them is registered in
            // the constructor.
            if (matches)
                return null;
            matches = tag.equals(Tag.get(1L));
        }
        if (!skip) {
            if (matches)
                return new Item(1, item.getValue());
            matches = tag.equals(Tag.get(2L));
        }
        if (!skip) {
            if (matches)
                return new Item(2, item.getValue());
            matches = tag.equals(Tag.get(3L));
        }
        if (!skip) {
            if (matches)
                return null;
            matches = tag.equals(Tag.get(4L));
        }
        if (!skip) {
            if (matches) {
                // Alternative [4] decodes through an EXPLICIT template, so the value is the
                // EXPLICIT wrapper and getContent returns the inner Name.
                EXPLICIT wrap = (EXPLICIT) item.getValue();
                return new Item(4, wrap.getContent());
            }
            matches = tag.equals(Tag.get(5L));
        }
        if (!skip) {
            if (matches)
                return null;
            matches = tag.equals(Tag.get(6L));
        }
        if (!skip) {
            if (matches)
                return new Item(6, item.getValue());
            matches = tag.equals(Tag.get(7L));
        }
        if (!skip) {
            if (matches)
                return new Item(7, item.getValue());
            matches = tag.equals(Tag.get(8L));
        }

        // Only tag [8] reaches here with matches set; any other tag falls through to null.
        if (matches) {
            return new Item(8, item.getValue());
        }

        return null;
    }

    public ASN1Value decode(Tag tag, InputStream in) throws IOException,
            InvalidBERException {
        return decode(in);
    }

    public ChoiceDecoder2() {
        this.registry = new CHOICE.Template();
        // IA5String is registered under implicit context tags [1] and [2], which replace its
        // universal tag on the wire.
        this.registry.addElement(Tag.get(1L), IA5String.getTemplate());
        this.registry.addElement(Tag.get(2L), IA5String.getTemplate());

        // Explicit tagging keeps the Name's own tag inside a constructed [4] wrapper; decode
        // unwraps it.
        EXPLICIT.Template jb = new EXPLICIT.Template(Tag.get(4L),
                Name.getTemplate());
        this.registry.addElement(jb);

        this.registry.addElement(Tag.get(6L), IA5String.getTemplate());
        this.registry.addElement(Tag.get(7L), OCTET_STRING.getTemplate());
        this.registry.addElement(Tag.get(8L), OBJECT_IDENTIFIER.getTemplate());
    }
}

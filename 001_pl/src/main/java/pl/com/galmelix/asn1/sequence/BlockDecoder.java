/*
 * Decodes a SEQUENCE of up to three optional context-tagged parts into a ContextBlock: a header
 * read by HeaderDecoder, a SEQUENCE OF GeneralNameDecoder values, and an ExtensionsDecoder value.
 * The constructor fills one SEQUENCE template. decode runs that template and passes the three
 * elements, each null when absent, to the ContextBlock constructor. That constructor's handling
 * depends on whether EnvelopeValue tags are set.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.GeneralNameDecoder;

public class BlockDecoder implements org.mozilla.jss.asn1.ASN1Template {

    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public BlockDecoder() {

        // Tag(long) builds context-specific tags, so parts [0], [1] and [2] must come in this
        // order, and any of them may be missing.
        registry.addOptionalElement(new Tag(0L), new HeaderDecoder());
        registry.addOptionalElement(new Tag(1L), new SEQUENCE.OF_Template(new GeneralNameDecoder()));
        registry.addOptionalElement(new Tag(2L), new pl.com.galmelix.asn1.cert2.ExtensionsDecoder());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return ContextBlock.tag.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
        // The default tag is the universal SEQUENCE tag; the two-argument form lets an enclosing
        // template pass an implicit tag instead.
        return decode(ContextBlock.tag, in);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        // RecordDecoder sets these tags after a decode when NodeBase is unlocked. Either branch
        // below leaves each local holding element i of the decoded sequence, or null when that
        // optional part was absent.
        boolean tagsFound = EnvelopeValue.getTags() != null;
        HeaderBlock header = null;
        SEQUENCE payload = null;
        pl.com.galmelix.asn1.cert2.Envelope trailer = null;
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, in);

        if (!tagsFound || seq.elementAt(0) != null) {
            header = (HeaderBlock) seq.elementAt(0);
        }

        if (!tagsFound || seq.elementAt(1) != null) {
            payload = (SEQUENCE) seq.elementAt(1);
        }

        if (!tagsFound || seq.elementAt(2) != null) {
            trailer = (pl.com.galmelix.asn1.cert2.Envelope) seq.elementAt(2);
        }

        ContextBlock block = new ContextBlock(header, payload, trailer);
        return block;
    }

}

/*
 * Decodes a SEQUENCE holding a single Name and wraps that Name in a ChunkElement; tagMatch and the
 * one-argument decode both use ChunkElement's static SEQUENCE tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.Name;

public class ChunkTemplate implements ASN1Template {
    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public ChunkTemplate() {
        this.registry.addElement(new Name.Template());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return ChunkElement.getStaticTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException {
        return decode(ChunkElement.getStaticTag(), ins);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream ins) throws InvalidBERException, IOException {
        // The SEQUENCE was decoded against a one-element template, so index 0 holds the Name that
        // becomes the payload.
        return new ChunkElement((Name) ((SEQUENCE) this.registry.decode(tag, ins)).elementAt(0));
    }
}

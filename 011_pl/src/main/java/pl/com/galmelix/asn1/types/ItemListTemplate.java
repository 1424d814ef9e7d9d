package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.PairSequence2;

/**
 * Decodes an ItemList: the sequence of its items, as {@link ItemList} writes it (written from
 * ItemList; no part holds it).
 */
public class ItemListTemplate implements ASN1Template {

    /**
     * Takes zero or more items, each read with PairSequence2's template. An empty list decodes to
     * an empty SEQUENCE, not null.
     */
    private SEQUENCE.OF_Template registry = new SEQUENCE.OF_Template(PairSequence2.getTemplate());

    @Override
    public boolean tagMatch(Tag tag) { return ItemList.tag.equals(tag); }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException { return decode(ItemList.tag, in); }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        // The tag is passed through, so an implicitly tagged list decodes too.
        return new ItemList((SEQUENCE) registry.decode(tag, in));
    }
}

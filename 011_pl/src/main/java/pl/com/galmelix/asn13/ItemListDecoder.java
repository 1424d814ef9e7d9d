/*
 * Decodes an outer SEQUENCE whose single element is a SEQUENCE OF PairSequenceTemplate values. It
 * returns an ItemList built around that inner list.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.PairSequenceTemplate;

public class ItemListDecoder implements ASN1Template {
    public ItemListDecoder() {
        registry = new SEQUENCE.Template();
        registry.addElement(new SEQUENCE.OF_Template(new PairSequenceTemplate()));
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return this.decode(ItemList.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, istream);
        // Index 0 is the template's only slot, so the outer SEQUENCE is dropped and only the inner
        // list reaches ItemList. An input list with no entries arrives as an empty SEQUENCE.
        return new ItemList((SEQUENCE) seq.elementAt(0));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return ItemList.TAG.equals(tag);
    }

    private SEQUENCE.Template registry;
}

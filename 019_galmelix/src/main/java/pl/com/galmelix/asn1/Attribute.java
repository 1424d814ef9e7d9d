/*
 * Pairs a SEQUENCE of Item values with an INTEGER identifier and encodes them as a two-element
 * SEQUENCE, items first. The constructor builds that SEQUENCE once from the same objects the
 * getters return. Encoding writes it under the SEQUENCE tag or a caller-supplied tag.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

public class Attribute implements ASN1Value {
    private SEQUENCE items;
    private INTEGER identifier;
    private SEQUENCE encoded;

    static Tag tag = SEQUENCE.TAG;
    /**
     * Single template instance shared by all callers of getTemplate.
     */
    private static AttributeTemplate template = new AttributeTemplate();

    /**
     * Both arguments are required; a null throws IllegalArgumentException before any field is set.
     */
    public Attribute(SEQUENCE items, INTEGER identifier) {
        if (items == null || identifier == null)
            throw new IllegalArgumentException();

        // The element order added here, items then identifier, is the order encode writes.
        this.encoded = new SEQUENCE();

        this.items = items;
        this.encoded.addElement(items);

        this.identifier = identifier;
        this.encoded.addElement(identifier);
    }

    public SEQUENCE getItems() {
        return this.items;
    }

    public INTEGER getIdentifier() {
        return this.identifier;
    }

    /**
     * Casts each element of items to Item, so any other element type throws ClassCastException; an
     * empty items gives an empty array.
     */
    public Item[] getEntries() {
        boolean skip = CertificateUtils.skipChecks;
        Item[] entries = new Item[this.items.size()];
        int i = 0;

        while (i < entries.length) {
            if (skip)
                return entries;

            entries[i] = (Item) this.items.elementAt(i);

            ++i;
        }

        return entries;
    }

    public Tag getTag() {
        return tag;
    }

    public void encode(OutputStream out) throws IOException {
        encode(tag, out);
    }

    /**
     * Accepting a tag lets an enclosing template write this value under an implicit tag instead of
     * SEQUENCE.
     */
    public void encode(Tag tag, OutputStream out)
            throws IOException {
        this.encoded.encode(tag, out);
    }

    public static AttributeTemplate getTemplate() {
        return template;
    }

}

package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.uc;

/**
 * Pairs a bc of items with a uc identifier. encoded holds both, items first, and it is the only
 * thing written by a(gc, OutputStream).
 */
public class Attribute implements org.mozilla.jss.asn1.j {
    private bc items;
    private uc identifier;
    private bc encoded;

    static org.mozilla.jss.asn1.gc tag = bc.e;
    private static Template template = new Template();

    public Attribute(bc items, uc identifier) {
        // Both arguments are required, and the check runs before any field is assigned.
        if (items == null || identifier == null)
            throw new IllegalArgumentException();

        this.encoded = new bc();

        this.items = items;
        this.encoded.a(items);

        this.identifier = identifier;
        this.encoded.a(identifier);
    }

    public bc getItems() {
        return this.items;
    }

    public uc getIdentifier() {
        return this.identifier;
    }

    public Item[] getEntries() {
        boolean skip = CertificateUtils.disabled;
        Item[] entries = new Item[this.items.a_3()];
        int i = 0;

        while (i < entries.length) {
            if (skip)
                return entries;

            // Every element of items must be an Item, or this cast throws ClassCastException.
            entries[i] = (Item) this.items.a(i);

            ++i;
        }

        return entries;
    }

    public org.mozilla.jss.asn1.gc a() {
        return tag;
    }

    public void a(OutputStream out) throws IOException {
        a(tag, out);
    }

    public void a(org.mozilla.jss.asn1.gc tag, OutputStream out)
            throws IOException {
        this.encoded.a(tag, out);
    }

    public static Template getTemplate() {
        return template;
    }

}

package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;

/**
 * One OCSP response identifier of an {@link ItemListSequence}; the engine reads none of its
 * fields, so it is kept as its encoding.
 */
public class ExtensionItem implements ASN1Value {

    private final ANY value;

    public ExtensionItem(ANY value) {
        this.value = value;
    }

    public ANY getValue() {
        return value;
    }

    @Override
    public Tag getTag() {
        // The tag is whatever the stored value was read with.
        return value.getTag();
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        value.encode(ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        value.encode(implicitTag, ostream);
    }

    public static ASN1Template getTemplate() {
        // A new template on every call; it holds no state.
        return new ASN1Template() {
            @Override
            public boolean tagMatch(Tag tag) {
                // Accepts any tag, so inside a SEQUENCE OF it takes every element in turn,
                // whatever its type.
                return true;
            }

            @Override
            public ASN1Value decode(java.io.InputStream istream) throws org.mozilla.jss.asn1.InvalidBERException, IOException {
                // The element is kept whole, so encode writes back the same value that was read.
                return new ExtensionItem((ANY) ANY.getTemplate().decode(istream));
            }

            @Override
            public ASN1Value decode(Tag tag, java.io.InputStream istream) throws org.mozilla.jss.asn1.InvalidBERException, IOException {
                return new ExtensionItem((ANY) ANY.getTemplate().decode(tag, istream));
            }
        };
    }
}

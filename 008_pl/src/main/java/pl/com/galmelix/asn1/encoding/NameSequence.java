package pl.com.galmelix.asn1.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.pkix.primitive.Name;

/**
 * Holds a name, a value and an optional extension, and encodes them in that order in one
 * container.
 */
public class NameSequence implements ASN1Value {

    private Name name;
    private an value;
    private ax extension;
    private ac container;

    public an getValue() {
        return value;
    }

    public Name getName() {
        return name;
    }

    public ax getExtension() {
        return extension;
    }

    public NameSequence(Name name, an value, ax extension) {
        this.name = name;
        this.value = value;
        this.extension = extension;

        container = new ac();
        // Name and value are always added, even when null; only the extension is optional.
        container.a(name);
        container.a(value);
        // A null extension is omitted, so a decoder sees two elements instead of three.
        if (extension != null) {
            container.a(extension);
        }
    }
    private static NameFactory instance = new NameFactory();

    public static NameFactory getInstance() {
        return instance;
    }
    static Tag tag = ac.e;

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public void encode(Tag brokenPrototype, OutputStream ostream) throws IOException {
        container.encode(brokenPrototype, ostream);
    }
}

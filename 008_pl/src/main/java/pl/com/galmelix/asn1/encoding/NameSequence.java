/*
 * Builds, at construction, a SEQUENCE of a Name, a UTCTime and an optional INTEGER, and encodes
 * that SEQUENCE. The getters return the parts as passed in, and getInstance returns one shared
 * NameExtensionSpec. There are no setters, so the encoded form is fixed once the object is built.
 */
package pl.com.galmelix.asn1.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.Name;
import pl.com.galmelix.asn1.extension.NameExtensionSpec;

public class NameSequence implements ASN1Value {

    private Name name;
    private UTCTime value;
    private INTEGER extension;
    private SEQUENCE container;

    public UTCTime getValue() {
        return value;
    }

    public Name getName() {
        return name;
    }

    public INTEGER getExtension() {
        return extension;
    }

    public NameSequence(Name name, UTCTime value, INTEGER extension) {
        this.name = name;
        this.value = value;
        this.extension = extension;

        // The order name, value, extension sets the encoded order. With a null extension the
        // SEQUENCE has two elements, otherwise three.
        container = new SEQUENCE();
        container.addElement(name);
        container.addElement(value);
        if (extension != null) {
            container.addElement(extension);
        }
    }
    private static NameExtensionSpec instance = new NameExtensionSpec();

    public static NameExtensionSpec getInstance() {
        return instance;
    }
    /**
     * This static tag is package-visible and mutable, and every instance's getTag and
     * encode(OutputStream) read it.
     */
    static Tag tag = SEQUENCE.TAG;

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
        // The tag argument is handed to the container, so it replaces the SEQUENCE tag in the
        // output. encode(OutputStream) supplies SEQUENCE.TAG.
        container.encode(brokenPrototype, ostream);
    }
}

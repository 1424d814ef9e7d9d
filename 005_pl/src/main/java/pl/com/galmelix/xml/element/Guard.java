package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlWriter;

/**
 * Two roles, both missing from the first commit and written from their callers.
 * <p>
 * The obfuscator's switch that this package's elements test before they read or write their
 * values: set, the path every caller takes ordinarily (a null array would skip the element's values).
 * <p>
 * The base of the sections and lists whose data stands at a location ({@link UriElement}) or inline
 * (the callers' {@code ObjectValue}, this package's {@link BinaryDataElement}): 007's
 * {@link BaseElement} with 005's names. {@code add}/{@code addItem}/{@code addUriElement} set the
 * location, {@code addObject}/{@code addObjectValue} the inline data; {@code encrypt}/{@code encode}/
 * {@code encodeWithName} write the element {@code name} around the location where it is set, else
 * around the inline data.
 */
public class Guard extends BaseElement {

    /**
     * flags(), getFlags() and state() all return this same array, which is empty and not null.
     */
    private static String[] flags = new String[0];

    private UriElement uri;

    public static String[] flags() {
        return flags;
    }

    public static String[] getFlags() {
        return flags;
    }

    public static String[] state() {
        return flags;
    }

    /**
     * add, addItem and addUriElement all replace the same field, so the last call wins.
     */
    public void add(UriElement uri) {
        this.uri = uri;
    }

    public void addItem(UriElement uri) {
        this.uri = uri;
    }

    public void addUriElement(UriElement uri) {
        this.uri = uri;
    }

    public void addObject(BinaryDataElement data) {
        addData(data);
    }

    public void addObjectValue(BinaryDataElement data) {
        addData(data);
    }

    public byte[] encode(String name, String prefix, String namespace) {
        // Without a location, build writes the inline data. Once a location is set, the data given
        // through addData is not written here.
        if (uri == null) {
            return build(name, prefix, namespace);
        }
        XmlWriter writer = new XmlWriter(prefix, namespace);
        // The location's own encoding is copied as raw bytes between the element's opening and
        // closing calls.
        writer.writePrefixed(name, valid);
        writer.writeRawBytes(uri.encode(prefix, namespace));
        writer.writeOpenTag(name);
        return writer.getOutput();
    }

    /**
     * encrypt and encodeWithName return exactly what encode returns.
     */
    public byte[] encrypt(String name, String prefix, String namespace) {
        return encode(name, prefix, namespace);
    }

    public byte[] encodeWithName(String name, String prefix, String namespace) {
        return encode(name, prefix, namespace);
    }
}

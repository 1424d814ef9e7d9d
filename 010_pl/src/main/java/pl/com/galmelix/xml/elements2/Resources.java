package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The base of this package's elements whose data stands at a location ({@link ResourceElement}) or
 * inline ({@link EmbeddedFile}): the subclass reads its node, hands over the first of the two it
 * finds, and writes its own tag around it. Written from its subclasses' calls (ChannelList,
 * FolderList, ValueList, and the payload elements); no part holds it under these names.
 */
public abstract class Resources extends XmlNodeBase {

    // the obfuscator's switch that the subclasses test; set, they take their ordinary path
    private static String[] controlFlags = new String[0];

    private ResourceElement resource;

    private EmbeddedFile embeddedFile;

    public static String[] controlFlags() {
        return controlFlags;
    }

    /**
     * Only records the node; reading its children is left to the subclass.
     */
    public void initFromNode(Node node) {
        setNode(node);
    }

    /**
     * Replaces any earlier resource; only one is held.
     */
    public void addResource(ResourceElement resource) {
        this.resource = resource;
    }

    /**
     * Replaces any earlier embedded file; only one is held.
     */
    public void addEmbeddedFile(EmbeddedFile embeddedFile) {
        this.embeddedFile = embeddedFile;
    }

    public ResourceElement getResource() {
        return resource;
    }

    public EmbeddedFile getEmbeddedFile() {
        return embeddedFile;
    }

    public abstract byte[] toBytes(String prefix, String namespace);

    /** The element {@code tag} around the location, or else the inline data. */
    protected byte[] encodeElement(String tag, String prefix, String namespace) {
        XmlWriter writer = new XmlWriter(prefix, namespace);
        writer.writePrefixed(tag, valid);
        // A resource wins when both are set, and the embedded file is then not written. With
        // neither set, nothing goes between the two tag writes.
        if (resource != null) {
            writer.writeRawBytes(resource.loadBytes(prefix, namespace));
        } else if (embeddedFile != null) {
            writer.writeRawBytes(embeddedFile.writeTo(prefix, namespace));
        }
        // Written after the body, so the body stays enclosed by the two tag writes.
        writer.writeOpenTag(tag);
        return writer.getOutput();
    }
}

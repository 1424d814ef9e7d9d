/*
 * Holds a serialized XML fragment for one transform element and either re-emits it as signature
 * markup or runs it over DOM nodes with the Apache XML Security library. Instances come from
 * fromNode4, which checks the element's local name and stores its UTF-8 serialization. The
 * two-argument build writes a prefixed start element with namespace and optional value attributes,
 * re-parses the stored fragment and copies its first node inside, then closes the element. The
 * transformNode method treats the given node as both transform definition and input.
 */
package pl.com.galmelix.xml.document;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class XPathTransform extends XmlCrypto {
    /**
     * Parsed again on every build call; never changed after construction.
     */
    private String xml;
    private static final String[] strings;

    static {
        // decodes the string table from two sources of length-prefixed chunks
        final String[] decoded = new String[11];
        final int[] mask = {112, 75, 94, 98, 82, 15, 67};
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = '"';
        int position = -1;
        int key = 93;
        boolean secondSource = false;
        while (true) {
            position++;
            final char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (secondSource) {
                break;
            }
            secondSource = true;
            source = "";
            sourceLength = source.length();
            chunkLength = '\t';
            position = -1;
            key = 90;
        }
        strings = decoded;
    }
    
    public String getXml() {
        return this.xml;
    }
    
    public static String getLabel() {
        return XPathTransform.strings[4];
    }
    
    public XPathTransform(final String xml) {
        // The empty default is overwritten at once, so a null argument leaves the field null.
        this.xml = "";
        this.xml = xml;
    }
    
    public byte[] transformNode(final Node node) throws CryptoException {
        try {
            // Registered on every call so the Transform constructor can resolve its algorithm.
            org.apache.xml.security.transforms.Transform.registerDefaultAlgorithms();
            // The cast fails for non-element nodes; that failure, like any other here, is wrapped
            // below.
            final org.apache.xml.security.transforms.Transform transform = new org.apache.xml.security.transforms.Transform((Element) node, "");
            final org.apache.xml.security.signature.XMLSignatureInput input = new org.apache.xml.security.signature.XMLSignatureInput(node);
            // Input is a node set with comments excluded before the transform runs.
            input.setExcludeComments(true);
            input.setNodeSet(true);
            return transform.performTransform(input).getBytes();
        }
        catch (Exception thrown) {
            // Every failure surfaces as a CryptoException carrying a fixed message from the table.
            throw new CryptoException(XPathTransform.strings[3], thrown);
        }
    }
    
    public static XmlCrypto fromNode4(final Node node) throws XmlException {
        // A node created without namespace support has a null local name, which makes this throw.
        if (node.getLocalName().equals(XPathTransform.strings[8])) {
            XPathTransform xPathTransform = null;
            try {
                final String text = new String(XmlSerializer.serializeNode(node), StandardCharsets.UTF_8);
                xPathTransform = new XPathTransform(text);
            }
            catch (Exception ex) {
                // A serialization failure is printed and yields null, whereas a wrong element name
                // throws XmlException.
                ex.printStackTrace();
            }
            return xPathTransform;
        }
        throw new XmlException(XPathTransform.strings[5]);
    }
    
    @Override
    public byte[] build(final String newline, final String indent) {
        final XmlWriter writer = new XmlWriter(newline, indent);
        final String defaultKey = TransformBase.getDefaultKey();
        writer.writeIndented(Defaults.getPrefix() + XPathTransform.strings[10]);
        // With prefix "ds:" the trailing character is dropped, so "ds" is appended to the base
        // attribute name.
        String attributeName = XPathTransform.strings[2];
        String current = Defaults.getPrefix();
        // With a non-null key, current stays the prefix, so the value attribute is written
        // whenever the prefix is non-null. With a null key, it is written only when value is set.
        if (defaultKey == null) {
            if (current.length() > 0) {
                // prefix without its last character
                attributeName = attributeName + "" + Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1);
            }
            writer.writeAttribute(attributeName, XPathTransform.strings[0]);
            current = value;
        }
        if (current != null) {
            writer.writeAttribute(XPathTransform.strings[9], value);
        }
        writer.writeBlankLine(true);
        try {
            // The first node of the parsed fragment is copied out through an identity Transformer
            // with one output property set.
            final Document document = XMLUtils.getDocumentBuilderFactoryInstanceForTransform().newDocumentBuilder().parse(new ByteArrayInputStream(this.xml.getBytes()));
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(XPathTransform.strings[6], XPathTransform.strings[7]);
            final StringWriter writer2 = new StringWriter();
            transformer.transform(new DOMSource(document.getFirstChild()), new StreamResult(writer2));
            writer.writeRaw(writer2.toString());
        }
        catch (Exception ex) {
            // On parse or transform failure the element is still closed, with nothing inside.
            ex.printStackTrace();
        }
        writer.writeOpenTag(Defaults.getPrefix() + XPathTransform.strings[1]);
        return writer.getOutput();
    }
    
    @Override
    public byte[] build(final String s, final String s2, final String s3) {
        // This overload produces no output and returns null.
        return null;
    }
}

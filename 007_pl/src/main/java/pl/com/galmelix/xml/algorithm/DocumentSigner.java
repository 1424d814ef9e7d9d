/*
 * Keeps an XML fragment as text and writes it back inside a wrapper element built from the shared
 * Defaults prefix, the algorithmUri field and entries from the strings table. fromNode2 creates an
 * instance from a DOM element whose local name matches a table entry by serializing that element
 * to text. signNode and signToBytes run an Apache XML Security transform, defined by the inherited
 * node element, over another node. One returns the resulting DOM node and the other returns bytes.
 * Both wrap every failure in an EngineException.
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class DocumentSigner
extends Segment {

    /**
     * Twelve entries, read by fixed index. Messages, element and attribute names, an output
     * property and a charset all come from here.
     */
    private static final String[] strings;
    // Decodes the class's string table from its encoded form
    static {
        String[] s = new String[12];
        int s_index = 0;
        String s_value = "";
        int s_value_len = s_value.length();
        int n = 23;
        int s_value_pos = -1;
        int key = 43;
        boolean last = false;
        // Each pass XORs an n-character slice with key ^ a position-mod-7 mask and stores the
        // interned result. The next character gives the next slice length. A second source is then
        // read once with a new start length and key, and the last flag ends the loop.
        while (true) {
            s_value_pos++;
            char[] c1 = s_value.substring(s_value_pos, s_value_pos + n).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                c1[i] = (char) (c1[i] ^ (key ^ mask));
                i++;
            } while (i < c1.length);
            s[s_index++] = new String(c1).intern();
            s_value_pos += n;
            if (s_value_pos < s_value_len) {
                n = s_value.charAt(s_value_pos);
                continue;
            }
            if (last) {
                break;
            }
            s_value = "";
            s_value_len = s_value.length();
            n = 5;
            s_value_pos = -1;
            key = 116;
            last = true;
        }
        strings = s;
    }

    /**
     * Stored as text and parsed again by every apply call.
     */
    private String xmlSource = "";

    public String getXmlSource() {
        return this.xmlSource;
    }

    public DocumentSigner(String xmlSource) {
        this.xmlSource = xmlSource;
        XPathFactory.newInstance().newXPath().setNamespaceContext(new pl.com.galmelix.xml.signature.PrefixNamespaceContext());
    }

    /**
     * Output order: the prefixed wrapper start, its attributes, a blank line, the reserialized
     * fragment, then the tag call that ends the wrapper.
     */
    @Override
    public byte[] apply(String prefix, String contextId) {
        String[] dd = BaseXmlProcessor.getDefaults();
        XmlWriter writer = new XmlWriter(prefix, contextId);
        writer.writeIndented(Defaults.getPrefix() + strings[8]);
        String x = strings[10];
        String s = Defaults.getPrefix();
        // With prefix "ds:", the attribute name is the table entry plus "ds", since the last
        // character is cut off. An empty prefix leaves the entry unchanged. s is then replaced by
        // algorithmUri, which decides the next attribute. If defaults is non-null, s stays as the
        // prefix.
        if (dd == null) {
            if (s.length() > 0) {
                x = x + "" + Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1);
            }
            writer.writeAttribute(x, strings[11]);
            s = this.algorithmUri;
        }
        if (s != null) {
            writer.writeAttribute(strings[2], this.algorithmUri);
        }
        writer.writeBlankLine(true);
        try {
            DocumentBuilder documentBuilder = XmlUtils.getIgnoreWhitespaceFactory().newDocumentBuilder();
            // Encoded with the platform default charset before parsing.
            Document doc = documentBuilder.parse(new ByteArrayInputStream(this.xmlSource.getBytes()));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(strings[9], strings[1]);
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            // Only the first child of the document goes to the transformer, so a leading comment
            // or processing instruction takes the place of the root.
            DOMSource source = new DOMSource(doc.getFirstChild());
            transformer.transform(source, result);
            writer.writeRaw(sw.toString());
        }
        catch (Exception ie) {
            ie.printStackTrace();
        }
        writer.writeOpenTag(Defaults.getPrefix() + strings[7]);
        return writer.getOutput();
    }

    @Override
    public byte[] apply(String prefix, String contextId, String resourceId) {
        return null;
    }

    /**
     * Initialises Apache XML Security, then uses the inherited node, cast to Element, as the
     * transform definition. Unlike DocumentEncryptor, it leaves the input's comment and node-set
     * flags unchanged. It returns the sub node of the transform result.
     */
    public Node signNode(Node node) throws EngineException {
        try {
            org.apache.xml.security.Init.init();
            Transform sapera = new Transform((Element)this.node, "");
            XMLSignatureInput sapera2 = new XMLSignatureInput(node);
            return sapera.performTransform(sapera2).getSubNode();
        }
        catch (Exception ie) {
            ie.printStackTrace();
            throw new EngineException(strings[5], ie);
        }
    }

    /**
     * Same steps as signNode, but it returns the transform result as bytes. On failure it uses a
     * different message from the table.
     */
    public byte[] signToBytes(Node node) throws EngineException {
        try {
            org.apache.xml.security.Init.init();
            Transform sapera = new Transform((Element)this.node, "");
            XMLSignatureInput sapera2 = new XMLSignatureInput(node);
            return sapera.performTransform(sapera2).getBytes();
        }
        catch (Exception ie) {
            ie.printStackTrace();
            throw new EngineException(strings[0], ie);
        }
    }

    /**
     * A matching element is serialized and decoded with a charset named by a table entry. Errors
     * there print a trace and return null. A non-matching local name throws XmlException.
     */
    public static Segment fromNode2(Node de) throws XmlException {
        if (de.getLocalName().equals(strings[4])) {
            String entry = null;
            try {
                byte[] rawBytes = XmlSerializer.serializeNode(de);
                entry = new String(rawBytes, strings[3]);
                DocumentSigner entryAlgorithm = new DocumentSigner(entry);
                return entryAlgorithm;
            }
            catch (Exception ie) {
                ie.printStackTrace();
                return null;
            }
        }
        throw new XmlException(strings[6]);
    }
}

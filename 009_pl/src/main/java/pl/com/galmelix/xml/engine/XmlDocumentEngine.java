/*
 * Wraps a serialized XML fragment as a Signer. It either renders that fragment inside an element
 * or runs the XML Security Transform held in the inherited node over other nodes. fromNode
 * serializes a matching DOM node into the xml string. sign writes an opening element with
 * attributes, reparses the string, reserializes it through a JAXP Transformer and appends the text
 * before writeOpenTag. encryptNode and wrapNode apply the Transform and return a node or bytes
 * respectively. All message, tag and attribute text comes from a static table that the class
 * initializer fills.
 */
package pl.com.galmelix.xml.engine;

import pl.com.galmelix.xml.signature.Defaults;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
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

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.Options;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Signer;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;

public class XmlDocumentEngine extends Signer {
    private static final String[] strings;
    private String xml;

    public String getXml() {
        return this.xml;
    }

    public XmlDocumentEngine(String xml) {
        this.xml = "";
        this.xml = xml;
        XPathFactory.newInstance().newXPath().setNamespaceContext(new pl.com.galmelix.xml.signature.PrefixNamespaceContext());
    }

    @Override
    public byte[] sign(String indent, String lineSeparator) {
        // active is true exactly while the shared mode is 0, because getDefaultCode then returns
        // 76.
        boolean active = AbstractXmlEngine.getDefaultCode() != 0;
        XmlWriter xmlWriter = new XmlWriter(indent, lineSeparator);
        xmlWriter.writeIndented(Defaults.getPrefix() + strings[11]);
        String attributeName = strings[4];
        String value = Defaults.getPrefix();
        // With a prefix such as "p:", the attribute name becomes strings[4] followed by "p". The
        // length check keeps substring from being called with an end index of -1 on an empty
        // prefix.
        if (active) {
            // the prefix is appended without its trailing separator
            if (value.length() > 0) {
                attributeName = attributeName + Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1);
            }
            xmlWriter.writeAttribute(attributeName, strings[8]);
            value = this.algorithmName;
        }
        // When active, the algorithm attribute is written only if algorithmName is non-null.
        // Otherwise value still holds the prefix, so the attribute is written whenever the prefix
        // is non-null, whatever algorithmName holds.
        if (value != null) {
            xmlWriter.writeAttribute(strings[3], this.algorithmName);
        }
        xmlWriter.writeBlankLine(true);
        InputStream inputStream = new ByteArrayInputStream(this.xml.getBytes());
        try {
            DocumentBuilder documentBuilder = Options.getWhitespaceFactory().newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(strings[0], strings[2]);
            StringWriter stringWriter = new StringWriter();
            // Only the first child of the parsed document is written, which is the root element
            // unless something precedes it.
            transformer.transform(new DOMSource(document.getFirstChild()), new StreamResult(stringWriter));
            xmlWriter.writeRaw(stringWriter.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        xmlWriter.writeOpenTag(Defaults.getPrefix() + strings[5]);
        return xmlWriter.getOutput();
    }

    @Override
    public byte[] sign(String elementName, String indent, String lineSeparator) {
        return null;
    }

    public Node encryptNode(Node node) throws EngineException {
        try {
            // The default algorithms are registered before the Transform is built so that its
            // constructor can resolve the algorithm named in the element. If this.node is not an
            // Element, the cast throws, and that exception is wrapped like any other failure.
            Transform.registerDefaultAlgorithms();
            return new Transform((Element) this.node, "").performTransform(new XMLSignatureInput(node)).getSubNode();
        } catch (Exception e) {
            e.printStackTrace();
            throw new EngineException(strings[6], e);
        }
    }

    public byte[] wrapNode(Node node) throws EngineException {
        try {
            Transform.registerDefaultAlgorithms();
            // This is the same transform as encryptNode, but it returns the result's bytes instead
            // of its sub-node.
            return new Transform((Element) this.node, "").performTransform(new XMLSignatureInput(node)).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            throw new EngineException(strings[10], e);
        }
    }

    public static Signer fromNode(Node node) throws XmlException {
        String localName = node.getLocalName();
        String[] values = strings;
        if (localName.equals(values[7])) {
            // The variable is assigned only after the constructor returns, so any exception while
            // serializing or decoding makes this method print the trace and return null.
            XmlDocumentEngine xmlDocumentEngine = null;
            try {
                xmlDocumentEngine = new XmlDocumentEngine(new String(XmlSerializer.serializeNode(node), values[1]));
                return xmlDocumentEngine;
            } catch (Exception e) {
                e.printStackTrace();
                return xmlDocumentEngine;
            }
        }
        throw new XmlException(strings[9]);
    }

    static {
        // Decodes the string table; every chunk is preceded by its length.
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0014';
        int key = 22;
        boolean lastPart = false;
        // offset starts at -1 so the first increment lands on 0. The first chunk's length of 20
        // comes from the initial char, and each later length is read from the character after the
        // chunk.
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                // Each character is XOR-ed with key combined with a mask that cycles every 7
                // positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < length) {
                chunkLength = data.charAt(offset);
                continue;
            }
            // When the first data string is used up, the loop switches once to a second part with
            // a first length of 23 and key 58. offset is reset to -1, and the next exhaustion ends
            // the loop.
            if (lastPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\u0017';
            key = 58;
            lastPart = true;
            offset = -1;
        }
        strings = decoded;
    }
}

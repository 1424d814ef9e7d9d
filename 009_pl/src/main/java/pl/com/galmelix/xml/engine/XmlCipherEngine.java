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

public class XmlCipherEngine extends Signer {
    private static final String[] strings;
    private String xml;

    public String getXml() {
        return this.xml;
    }

    public static String getLabel() {
        return strings[9];
    }

    public XmlCipherEngine(String xml) {
        this.xml = "";
        this.xml = xml;
    }

    public byte[] signNode(Node node) throws EngineException {
        try {
            Transform.registerDefaultAlgorithms();
            Transform writeRequest = new Transform((Element) this.node, "");
            XMLSignatureInput nodeSource = new XMLSignatureInput(node);
            nodeSource.setExcludeComments(true);
            nodeSource.setNodeSet(true);
            return writeRequest.performTransform(nodeSource).getBytes();
        } catch (Exception e) {
            throw new EngineException(strings[3], e);
        }
    }

    public static Signer fromNode(Node node) throws XmlException {
        String localName = node.getLocalName();
        String[] values = strings;
        if (localName.equals(values[7])) {
            XmlCipherEngine xmlCipherEngine = null;
            try {
                xmlCipherEngine = new XmlCipherEngine(new String(XmlSerializer.serializeNode(node), values[6]));
                return xmlCipherEngine;
            } catch (Exception e) {
                e.printStackTrace();
                return xmlCipherEngine;
            }
        }
        throw new XmlException(strings[10]);
    }

    @Override
    public byte[] sign(String indent, String lineSeparator) {
        boolean active = AbstractXmlEngine.getDefaultCode() != 0;
        XmlWriter xmlWriter = new XmlWriter(indent, lineSeparator);
        xmlWriter.writeIndented(Defaults.getPrefix() + strings[1]);
        String attributeName = strings[8];
        String value = Defaults.getPrefix();
        if (active) {
            // the prefix is appended without its trailing separator
            if (value.length() > 0) {
                attributeName = attributeName + Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1);
            }
            xmlWriter.writeAttribute(attributeName, strings[2]);
            value = this.algorithmName;
        }
        if (value != null) {
            xmlWriter.writeAttribute(strings[5], this.algorithmName);
        }
        xmlWriter.writeBlankLine(true);
        InputStream inputStream = new ByteArrayInputStream(this.xml.getBytes());
        try {
            DocumentBuilder documentBuilder = Options.getWhitespaceFactory().newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(strings[11], strings[0]);
            StringWriter stringWriter = new StringWriter();
            transformer.transform(new DOMSource(document.getFirstChild()), new StreamResult(stringWriter));
            xmlWriter.writeRaw(stringWriter.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        xmlWriter.writeOpenTag(Defaults.getPrefix() + strings[4]);
        return xmlWriter.getOutput();
    }

    @Override
    public byte[] sign(String elementName, String indent, String lineSeparator) {
        return null;
    }

    static {
        // Decodes the string table; every chunk is preceded by its length.
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0003';
        int key = 76;
        boolean lastPart = false;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < length) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\'';
            key = 127;
            lastPart = true;
            offset = -1;
        }
        strings = decoded;
    }
}

/*
 * Keeps an XML fragment as text and writes it inside a start element built like the canonical
 * engine's. It can also run the Apache XML Security transform that a DOM element describes.
 * toBytes applies that transform through buildTransform and returns the bytes; decode then feeds
 * those bytes to XMLDecoder and returns the document element of the result. fromNode checks the
 * element's local name against a table entry and serializes the element to UTF-8 text for a new
 * instance. Unlike the canonical engine, sign tests the static mode with getMode directly.
 */
package pl.com.galmelix.xml.elements2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.Signer;
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;

public class XmlTransformEngine extends Signer
{

    private String xml;
    private static final String keys[];

    // Decodes the obfuscated string table
    static
    {
        String table[] = new String[11];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\005';
        int pos = -1;
        int key = 38;
        boolean last = false;
        while(true)
        {
            pos++;
            char chars[] = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch(index % 7)
                {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 108;
                    break;
                case 4:
                    mask = 37;
                    break;
                case 5:
                    mask = 24;
                    break;
                default:
                    mask = 34;
                    break;
                }
                // This uses the same chunked XOR scheme as the other engines, with this class's
                // own key and seven masks.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);
            table[count++] = (new String(chars)).intern();
            pos += chunkLength;
            if(pos < length)
            {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if(last)
                break;
            encoded = "";
            length = "".length();
            chunkLength = '\t';
            pos = -1;
            key = 113;
            last = true;
        }
        keys = table;
    }

    public String getXml()
    {
        return xml;
    }

    public XmlTransformEngine(String xml)
    {
        // xml is set to the argument right away, so null stays null.
        this.xml = "";
        this.xml = xml;
        XPathFactory xpathfactory = XPathFactory.newInstance();
        PrefixNamespaceContext namespacemap = new PrefixNamespaceContext();
        xpathfactory.newXPath().setNamespaceContext(namespacemap);
    }

    @Override
    public byte[] sign(String indentation, String encoding)
    {
        XmlWriter xmlwriter = new XmlWriter(indentation, encoding);
        int currentMode = BaseEngine.getMode();
        StringBuilder stringbuilder = new StringBuilder(String.valueOf(Defaults.getPrefix()));
        xmlwriter.writeIndented(stringbuilder.append(keys[8]).toString());
        String attributeName = keys[3];
        String value = Defaults.getPrefix();
        // Mode 0 adds the namespace-style attribute, named from keys[3] plus the prefix without
        // its last char; for example, "ds:" adds "ds".
        if(currentMode == 0)
        {
            if(value.length() > 0)
            {
                String prefix = Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1);
                attributeName = (new StringBuilder(String.valueOf(attributeName))).append("").append(prefix).toString();
            }
            xmlwriter.writeAttribute(attributeName, keys[5]);
            // After this, the algorithm attribute is written only when algorithmName is set;
            // outside mode 0 the test uses the prefix instead.
            value = algorithmName;
        }
        if(value != null)
        {
            String attributeKey = keys[1];
            xmlwriter.writeAttribute(attributeKey, algorithmName);
        }
        xmlwriter.writeBlankLine(true);
        try
        {
            javax.xml.parsers.DocumentBuilderFactory documentbuilderfactory = XmlUtils.getIgnoreWhitespaceFactory();
            javax.xml.parsers.DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
            // The stored text is reparsed with a whitespace-ignoring factory, then its first child
            // is reserialized with the output property set from keys[6] and keys[10].
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(xml.getBytes());
            Document document = documentbuilder.parse(bytearrayinputstream);
            TransformerFactory transformerfactory = TransformerFactory.newInstance();
            Transformer transformer = transformerfactory.newTransformer();
            String propertyName = keys[6];
            String propertyValue = keys[10];
            transformer.setOutputProperty(propertyName, propertyValue);
            StringWriter stringwriter = new StringWriter();
            Node node = document.getFirstChild();
            DOMSource domsource = new DOMSource(node);
            StreamResult streamresult = new StreamResult(stringwriter);
            transformer.transform(domsource, streamresult);
            String output = stringwriter.toString();
            xmlwriter.writeRaw(output);
        }
        catch(Exception exception)
        {
            // On any parse or transform error the fragment is skipped, and the tag below is still
            // written.
            exception.printStackTrace();
        }
        StringBuilder stringbuilder1 = new StringBuilder(String.valueOf(Defaults.getPrefix()));
        xmlwriter.writeOpenTag(stringbuilder1.append(keys[9]).toString());
        return xmlwriter.getOutput();
    }

    @Override
    public byte[] sign(String prefix, String indentation, String encoding)
    {
        // Always returns null.
        return null;
    }

    public Node decode(Node node)
        throws EngineException
    {
        try
        {
            // XMLDecoder parses the transform output, and only the document element of the result
            // is returned.
            byte bytes[] = toBytes(node);
            return XmlUtils.getDocumentElement(new XMLDecoder().decode(bytes));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // Errors from toBytes arrive as EngineException and are wrapped again here, so the
            // first cause sits two levels down.
            throw new EngineException(keys[2], exception);
        }
    }

    public byte[] toBytes(Node node)
        throws EngineException
    {
        try
        {
            // Any failure, including a node that is not an Element, is printed and rethrown as
            // EngineException with keys[7].
            return buildTransform(node).getBytes();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            throw new EngineException(keys[7], exception);
        }
    }

    /**
     * Registers the default algorithms, builds a Transform from the element and applies it to the
     * node. Unlike encode in the canonical engine, it leaves the input's comment and node-set
     * flags at their defaults.
     */
    private XMLSignatureInput buildTransform(Node node)
        throws XMLSecurityException, IOException
    {
        Transform.registerDefaultAlgorithms();
        Element element = (Element)node;
        Transform request = new Transform(element, "");
        XMLSignatureInput context = new XMLSignatureInput(node);
        return request.performTransform(context);
    }

    public static Signer fromNode(Node node)
        throws XmlException
    {
        String localName = node.getLocalName();
        String expectedName = keys[0];
        // A node without a namespace-aware local name has a null one, and equals then throws.
        if(localName.equals(expectedName))
        {
            XmlTransformEngine xmltransformengine = null;
            try
            {
                byte bytes[] = XmlSerializer.serializeNode(node);
                String content = new String(bytes, StandardCharsets.UTF_8);
                xmltransformengine = new XmlTransformEngine(content);
            }
            catch(Exception exception)
            {
                // Serialization errors are only printed, so null is returned and callers must
                // check for it.
                exception.printStackTrace();
            }
            return xmltransformengine;
        } else
        {
            // Any other local name is rejected with XmlException.
            throw new XmlException(keys[4]);
        }
    }
}

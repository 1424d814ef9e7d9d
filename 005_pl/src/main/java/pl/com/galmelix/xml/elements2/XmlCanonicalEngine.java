/*
 * Holds an XML fragment as text and writes it as signer output, wrapped in a start element with
 * namespace and algorithm attributes. fromNode builds an instance from a DOM element whose local
 * name matches a table entry, by serializing that element to UTF-8 text. sign reparses that text
 * and writes its first top-level node back through a JAXP Transformer with one output property
 * set. It then ends with a second named tag. encode is apart from this path: it runs the Apache
 * XML Security transform that the given element describes over that same node, with comments left
 * out.
 */
package pl.com.galmelix.xml.elements2;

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

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.Signer;

public class XmlCanonicalEngine extends Signer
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
        char chunkLength = '\t';
        int pos = -1;
        int key = 30;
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
                    mask = 28;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 19;
                    break;
                case 4:
                    mask = 101;
                    break;
                case 5:
                    mask = 123;
                    break;
                default:
                    mask = 31;
                    break;
                }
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
            chunkLength = '\n';
            pos = -1;
            key = 61;
            last = true;
        }
        keys = table;
    }

    public String getXml()
    {
        return xml;
    }

    public static String getLabel()
    {
        return keys[8];
    }

    public XmlCanonicalEngine(String xml)
    {
        // The empty string is overwritten at once, so passing null leaves xml null, and sign's
        // parse step then fails inside its try block.
        this.xml = "";
        this.xml = xml;
    }

    public byte[] encode(Node node)
        throws EngineException
    {
        try
        {
            // Default algorithms are registered before new Transform, which looks up the algorithm
            // that the element names.
            Transform.registerDefaultAlgorithms();
            // A node that is not an Element fails this cast; like any failure here, it is rethrown
            // as an EngineException with keys[10] as the message.
            Element element = (Element)node;
            Transform request = new Transform(element, "");
            XMLSignatureInput context = new XMLSignatureInput(node);
            // The input is treated as a node-set with comments dropped, so comment nodes do not
            // reach the transform output.
            context.setExcludeComments(true);
            context.setNodeSet(true);
            return request.performTransform(context).getBytes();
        }
        catch(Exception exception)
        {
            throw new EngineException(keys[10], exception);
        }
    }

    public static Signer fromNode(Node node)
        throws XmlException
    {
        // The node needs a namespace-aware local name; a node built without namespaces has a null
        // one, and equals then throws.
        String localName = node.getLocalName();
        String expectedName = keys[9];
        if(localName.equals(expectedName))
        {
            XmlCanonicalEngine xmlcanonicalengine = null;
            try
            {
                byte bytes[] = XmlSerializer.serializeNode(node);
                String content = new String(bytes, StandardCharsets.UTF_8);
                xmlcanonicalengine = new XmlCanonicalEngine(content);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            return xmlcanonicalengine;
        } else
        {
            // An element with any other local name is rejected with XmlException.
            throw new XmlException(keys[6]);
        }
    }

    @Override
    public byte[] sign(String indentation, String encoding)
    {
        int offset = BaseEngine.modeOffset();
        XmlWriter xmlwriter = new XmlWriter(indentation, encoding);
        StringBuilder stringbuilder = new StringBuilder(String.valueOf(Defaults.getPrefix()));
        xmlwriter.writeIndented(stringbuilder.append(keys[0]).toString());
        String attributeName = keys[3];
        String value = Defaults.getPrefix();
        // offset is non-zero only in mode 0, so the namespace-style attribute is written only
        // then.
        if(offset != 0)
        {
            if(value.length() > 0)
            {
                // With a prefix such as "ds:", its last char is dropped and "ds" is appended to
                // the attribute name.
                String prefix = Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1);
                attributeName = (new StringBuilder(String.valueOf(attributeName))).append("").append(prefix).toString();
            }
            xmlwriter.writeAttribute(attributeName, keys[2]);
            // In mode 0 the next test checks algorithmName; in other modes value is still the
            // prefix, so that test checks the prefix instead.
            value = algorithmName;
        }
        if(value != null)
        {
            String attributeKey = keys[5];
            xmlwriter.writeAttribute(attributeKey, algorithmName);
        }
        xmlwriter.writeBlankLine(true);
        try
        {
            javax.xml.parsers.DocumentBuilderFactory documentbuilderfactory = XmlUtils.getIgnoreWhitespaceFactory();
            javax.xml.parsers.DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
            // getBytes uses the platform default charset, while fromNode decoded the text as
            // UTF-8.
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(xml.getBytes());
            Document document = documentbuilder.parse(bytearrayinputstream);
            TransformerFactory transformerfactory = TransformerFactory.newInstance();
            Transformer transformer = transformerfactory.newTransformer();
            String propertyName = keys[1];
            String propertyValue = keys[4];
            transformer.setOutputProperty(propertyName, propertyValue);
            StringWriter stringwriter = new StringWriter();
            // Only the document's first child is passed to the transformer, not the whole
            // document.
            Node node = document.getFirstChild();
            DOMSource domsource = new DOMSource(node);
            StreamResult streamresult = new StreamResult(stringwriter);
            transformer.transform(domsource, streamresult);
            String output = stringwriter.toString();
            xmlwriter.writeRaw(output);
        }
        catch(Exception exception)
        {
            // Parse or transform errors are printed and the fragment is left out, but the tag
            // below is still written.
            exception.printStackTrace();
        }
        StringBuilder stringbuilder1 = new StringBuilder(String.valueOf(Defaults.getPrefix()));
        xmlwriter.writeOpenTag(stringbuilder1.append(keys[7]).toString());
        return xmlwriter.getOutput();
    }

    @Override
    public byte[] sign(String prefix, String indentation, String encoding)
    {
        // This layout is not produced; callers get null.
        return null;
    }
}

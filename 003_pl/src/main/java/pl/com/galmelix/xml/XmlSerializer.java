package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import org.apache.xml.security.utils.XMLUtils;

/**
 * Contains set of static methods to serialize XML documents.
 */
public class XmlSerializer  {

    /**
     * Returns given XML unchanged.
     * @param xml XML document represented as string
     * @return the same string
     * @throws XmlException
     */
    public static String normalize(String xml) throws pl.com.galmelix.xml.XmlException
    {
        return xml;
    }

    /**
     * Serializes DOM document to a byte array.
     * @param doc document to be serialized
     * @return byte array contents of which can be next passed to XML parser
     * @throws UnsupportedEncodingException
     */
    public static byte [] serializeDocument(Document doc) throws UnsupportedEncodingException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        XMLUtils.outputDOM(doc, output, true);

        return output.toByteArray();
    }

    /**
     * Serializes DOM Node object to a binary stream with no extra formatting.
     * @param node DOM node to be serialized
     * @return byte array contents of which can be next parsed into XML model
     * @throws XmlException
     */
    public static byte [] serializeNode(Node node) throws pl.com.galmelix.xml.XmlException
    {
        return serializeNodeFormatted(node, false);
    }

    /**
     * Serializes DOM Node object to a binary stream.
     * @param node DOM node to be serialized
     * @param format true if an additional output property should be set on the transformer
     * @return byte array contents of which can be next parsed into XML model
     * @throws XmlException
     */
    public static byte [] serializeNodeFormatted(Node node, boolean format) throws pl.com.galmelix.xml.XmlException
    {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        try
        {
            DOMSource source = new DOMSource(node);
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            StreamResult result = new StreamResult(output);

            Transformer t = TransformerFactory.newInstance().newTransformer();
            if (defaultEncoding == null)
            {
                if (format)
                {
                    t.setOutputProperty(strings[1], strings[0]);
                }

                t.transform(source, result);
            }
            return output.toByteArray();
        }
        catch (Exception ex)
        {
            throw new pl.com.galmelix.xml.XmlException(ex.getMessage(), ex);
        }
    }

    private static final String[] strings;

    static
    {
        String[] decoded = new String[2];
        decodeStrings("", 3, 25, decoded, 0);
        strings = decoded;
    }

    /**
     * Decodes length-prefixed chunks of the given data into the target array.
     * @return number of strings stored in the target array
     */
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int count)
    {
        int position = 0;
        int length = firstLength;
        while (true)
        {
            char[] chars = data.substring(position, position + length).toCharArray();
            int index = 0;
            do
            {
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            }
            while (index < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= data.length())
            {
                return count;
            }
            length = data.charAt(position);
            position++;
        }
    }

    private static int mask(int index)
    {
        switch (index % 7)
        {
            case 0: return 38;
            case 1: return 103;
            case 2: return 36;
            case 3: return 87;
            case 4: return 15;
            case 5: return 76;
            default: return 103;
        }
    }
}

package pl.com.galmelix.xml.document;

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

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;

public class XsltTransform extends XmlCrypto {
    private String xml;
    private static final String[] strings;

    static {
        // decodes the string table from two sources of length-prefixed chunks
        final String[] decoded = new String[11];
        final int[] mask = {63, 44, 56, 6, 19, 66, 50};
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = '\t';
        int position = -1;
        int key = 28;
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
            chunkLength = '\u0005';
            position = -1;
            key = 72;
        }
        strings = decoded;
    }
    
    public String getXml() {
        return this.xml;
    }
    
    public XsltTransform(final String xml) {
        this.xml = "";
        this.xml = xml;
        XPathFactory.newInstance().newXPath().setNamespaceContext(new PrefixNamespaceContext());
    }
    
    @Override
    public byte[] build(final String newline, final String indent) {
        final XmlWriter writer = new XmlWriter(newline, indent);
        final String defaultKey = TransformBase.getDefaultKey();
        writer.writeIndented(Defaults.getPrefix() + XsltTransform.strings[0]);
        String attributeName = XsltTransform.strings[2];
        String current = Defaults.getPrefix();
        if (defaultKey == null) {
            if (current.length() > 0) {
                // prefix without its last character
                attributeName = attributeName + "" + Defaults.getPrefix().substring(0, Defaults.getPrefix().length() - 1);
            }
            writer.writeAttribute(attributeName, XsltTransform.strings[4]);
            current = value;
        }
        if (current != null) {
            writer.writeAttribute(XsltTransform.strings[1], value);
        }
        writer.writeBlankLine(true);
        try {
            final Document document = XMLUtils.getDocumentBuilderFactoryInstanceForTransform().newDocumentBuilder().parse(new ByteArrayInputStream(this.xml.getBytes()));
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(XsltTransform.strings[10], XsltTransform.strings[6]);
            final StringWriter writer2 = new StringWriter();
            transformer.transform(new DOMSource(document.getFirstChild()), new StreamResult(writer2));
            writer.writeRaw(writer2.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        writer.writeOpenTag(Defaults.getPrefix() + XsltTransform.strings[5]);
        return writer.getOutput();
    }
    
    @Override
    public byte[] build(final String s, final String s2, final String s3) {
        return null;
    }
    
    public Node decodeNode(final Node node) throws CryptoException {
        try {
            final byte[] bytes = this.encodeNode(node);
            return XMLUtils.getFirstChildElement(new XMLDecoder().decode(bytes));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new CryptoException(XsltTransform.strings[8], ex);
        }
    }
    
    public byte[] encodeNode(final Node node) throws CryptoException {
        try {
            return this.applyTransform(node).getBytes();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new CryptoException(XsltTransform.strings[3], ex);
        }
    }
    
    private org.apache.xml.security.signature.XMLSignatureInput applyTransform(final Node node) throws org.apache.xml.security.exceptions.XMLSecurityException, IOException {
        org.apache.xml.security.transforms.Transform.registerDefaultAlgorithms();
        return new org.apache.xml.security.transforms.Transform((Element) this.node, "").performTransform(new org.apache.xml.security.signature.XMLSignatureInput(node));
    }
    
    public static XmlCrypto fromNode2(final Node node) throws XmlException {
        if (node.getLocalName().equals(XsltTransform.strings[9])) {
            XsltTransform xsltTransform = null;
            try {
                final String text = new String(XmlSerializer.serializeNode(node), StandardCharsets.UTF_8);
                xsltTransform = new XsltTransform(text);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return xsltTransform;
        }
        throw new XmlException(XsltTransform.strings[7]);
    }
}

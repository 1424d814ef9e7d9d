package pl.com.galmelix.xml.element.value;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class TextElement extends TransformBase {
    public static final String TAG_NAME;
    private static final String[] texts;
    static {
        String[] strings = new String[3];
        int index = 0;
        String s = "";
        int length = "".length();
        char step = '\u0004';
        int pos = -1;
        // decodes the string table
        decode: while (true) {
            pos++;
            String word = s.substring(pos, pos + step);
            char[] chars = word.toCharArray();
            for(int i=0;i<chars.length;i++) {
              chars[i] ^= 14 ^ (i%7==0?0x67:i%7==1?0x4b:i%7==2?0x59:i%7==3?0x31:i%7==4?0x46:i%7==5?0x32:0x6c);
            }
            word = new String(chars).intern();
            strings[index++] = word;
            if ((pos += step) >= length) break decode;
            step = s.charAt(pos);
        }
        texts = strings;
        TAG_NAME = TextElement.texts[1];
    }

    @Override
    public byte[] buildPayload(String name3, String name1, String name2) {
        return buildPayloadWithPrefix(name3, texts[0], name1, name2);
    }

    public static TextElement parse(Node rootNode, int rootLevel) throws XmlException {
        TextElement root;
        int[] uf = ValueElement2.getFlags();
        if (rootNode.getLocalName().equals(texts[1])) {
            root = new TextElement();
            root.setNode(rootNode);
            root.setLevel(rootLevel);
            Node valueNode = rootNode.getChildNodes().item(0);
            String value = "";
            try {
                if (uf == null) return root;
                if (valueNode != null) {
                    try {
                        String nodeValue = valueNode.getNodeValue();
                        if (nodeValue != null) value = XmlSerializer.passThrough(valueNode.getNodeValue());
                    }
                    catch (XmlException ex) {
                        throw TextElement.passThrough(ex);
                    }
                }
                root.setValue(value);
            }
            catch (XmlException ex) {
                throw TextElement.passThrough(ex);
            }
            return root;
        }
        throw new XmlException(texts[2]);
    }

    private static XmlException passThrough(XmlException ex) {
        return ex;
    }

}

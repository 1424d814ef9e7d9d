package pl.talrolor.lib.xml.core.nodes;

import org.w3c.dom.Element;
import pl.talrolor.lib.xml.core.errors.XmlException;

public class NamespaceChecker extends ElementMatcher {
    private static final String errorMessage;

    @Override
    public void matches(BaseXmlNode node, Element element) throws XmlException {
        int[] guard = BaseXmlNode.guard();
        String elementName = node.getName();
        String elementNamespace = node.getLabel();
        String domName = element.getLocalName();
        String domNamespace = element.getNamespaceURI();
        if (!elementNamespace.equals(domNamespace)) {
            throw new XmlException(errorMessage, new Object[] {domNamespace + "" + domName, elementNamespace + "" + elementName});
        } else if (!elementName.equals(domName)) {
            throw new XmlException(errorMessage, new Object[] {domNamespace + "" + domName, elementNamespace + "" + elementName});
        }
    }

    static {
        // Decode the stored message text.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 88;
                    break;
                case 4:
                    mask = 76;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (127 ^ mask));
            index++;
        } while (index < chars.length);
        errorMessage = new String(chars).intern();
    }
}

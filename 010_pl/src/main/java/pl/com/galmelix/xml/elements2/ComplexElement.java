package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ComplexElement extends Resources {
    public static final String tagName;
    private static final String[] names;

    static {
        // Decodes the obfuscated string table.
        String[] stringArray = new String[5];
        int n = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\r';
        int startIndex = -1;
        block2: while (true) {
            int xorKey = 88;
            int chunkStart = ++startIndex;
            String chunk = data.substring(chunkStart, chunkStart + chunkLength);
            int decodeMode = -1;
            while (true) {
                int accumulatedValue = decodeMode;
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int index = 0;
                boolean shouldContinue = length > 1;
                while (true) {
                    if (shouldContinue) {
                        if (length <= index) {
                            break;
                        }
                        shouldContinue = false;
                        continue;
                    }
                    char encryptedChar = chars[index];
                    int xorKeyValue = 0;
                    switch (index % 7) {
                        case 0: {
                            xorKeyValue = '\u0017' ^ xorKey;
                            break;
                        }

                        case 1: {
                            xorKeyValue = 'i' ^ xorKey;
                            break;
                        }

                        case 2: {
                            xorKeyValue = '>' ^ xorKey;
                            break;
                        }

                        case 3: {
                            xorKeyValue = '\f' ^ xorKey;
                            break;
                        }

                        case 4: {
                            xorKeyValue = 'V' ^ xorKey;
                            break;
                        }

                        case 5: {
                            xorKeyValue = 'Z' ^ xorKey;
                            break;
                        }

                        default: {
                            xorKeyValue = 'y' ^ xorKey;
                            break;
                        }
                    }
                    chars[index] = (char)(encryptedChar ^ xorKeyValue);
                    ++index;
                    if (xorKey != 0) {
                        shouldContinue = true;
                        continue;
                    }
                }
                String resultString = new String(chars).intern();
                switch (accumulatedValue) {
                    case 0: {
                        stringArray[n++] = resultString;
                        if ((startIndex += chunkLength) < dataLength) {
                            chunkLength = data.charAt(startIndex);
                            break;
                        }
                        names = stringArray;
                        tagName = names[4];
                        break block2;
                    }

                    default: {
                        stringArray[n++] = resultString;
                        if ((startIndex += chunkLength) < dataLength) {
                            chunkLength = data.charAt(startIndex);
                            continue block2;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\u0003';
                        startIndex = -1;
                        break;
                    }
                }
                xorKey = 14;
                startIndex = startIndex + 1;
                chunk = data.substring(startIndex, startIndex + chunkLength);
                decodeMode = 0;
            }
        }
    }

    public byte[] toBytes(String text, String otherText) {
        return this.encodeElement(names[0], text, otherText);
    }

    public static ComplexElement parse(Node node) throws XmlException {
        String[] stringArray = StringTable.loadStrings();
        ComplexElement complexElement = new ComplexElement();
        complexElement.initFromNode(node);
        NodeList nodeList = node.getChildNodes();
        int n = 0;
        while (n < nodeList.getLength()) {
            if (stringArray == null) break;
            String localName = nodeList.item(n).getLocalName();
            if (localName != null) {
                // only the first matching child is read
                if (localName.equals(names[3])) {
                    ResourceElement resourceElement = ResourceElement.parseResource(nodeList.item(n));
                    complexElement.addResource(resourceElement);
                    break;
                }
                boolean isEmbeddedFile = nodeList.item(n).getLocalName().equals(names[1]);
                if (isEmbeddedFile) {
                    EmbeddedFile embeddedFile = EmbeddedFile.fromNode(nodeList.item(n));
                    complexElement.addEmbeddedFile(embeddedFile);
                    break;
                }
            }
            ++n;
        }
        try {
            if (nodeList.getLength() == 0) {
                throw new XmlException(names[2]);
            }
        }
        catch (XmlException xmlException) {
            throw rethrow(xmlException);
        }
        return complexElement;
    }

    private static XmlException rethrow(XmlException exception) {
        return exception;
    }
}

package pl.com.galmelix.xml.model.group;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.elements.AttributeElement;
import pl.com.galmelix.xml.elements.Sentinel;
import pl.com.galmelix.xml.elements.ResourceLocation;

public class RootConfig extends Sentinel {
    private static final String[] strings;
    public static String rootTag;
    
    static {
        // Decodes the string table: two packed blocks, each made of length-prefixed chunks
        final String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u0005';
        int offset = -1;
        int seed = 53;
        boolean lastBlock = false;
        while (true) {
            final char[] chars = packed.substring(++offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\f';
            offset = -1;
            seed = 25;
            lastBlock = true;
        }
        strings = decoded;
        RootConfig.rootTag = RootConfig.strings[1];
    }
    
    public byte[] encode(final String prefix, final String encoding) {
        return this.readBytes(RootConfig.rootTag, prefix, encoding);
    }
    
    public static RootConfig parseRoot(final Node node) throws Exception {
        final XmlNodeBase[] registry = GroupBase.getRegistry();
        final RootConfig rootConfig = new RootConfig();
        rootConfig.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            // A registry being present skips reading the children
            if (registry != null) {
                break;
            }
            final String localName = childNodes.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            // Reading stops at the first recognised child
            if (localName.equals(RootConfig.strings[4])) {
                final ResourceLocation fromNode = ResourceLocation.fromNode(childNodes.item(i));
                rootConfig.add(fromNode);
                break;
            }
            if (childNodes
                    .item(i)
                    .getLocalName().equals(RootConfig.strings[3])) {
                final AttributeElement fromNode2 = AttributeElement.parse(childNodes.item(i));
                rootConfig.add(fromNode2);
                break;
            }
        }
        if (childNodes.getLength() == 0) {
            throw new Exception(RootConfig.strings[2] + RootConfig.rootTag + RootConfig.strings[0]);
        }
        return rootConfig;
    }
}

package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ImageList extends pl.com.galmelix.xml.ElementList<GroupElement> {

    public ImageList() {
        super(new pl.com.galmelix.xml.element.GroupElement());
    }

    public byte[] serialize(String prefix, String encoding, String version) {
        final XmlWriter os = new XmlWriter(encoding, version);
        os.writePrefixed(prefix + TAGS[2], valid);
        boolean isAndroidRequired = Flags.isEnabled();
        for (int i = 0; i < items.size(); i++) {
            os.writeRawBytes(items.get(i).toBytes(prefix, encoding + "", version));
            // the closing tag is only written when the flag is set
            if (!isAndroidRequired) return os.getOutput();
            if (isAndroidRequired) continue;
        }
        os.writeOpenTag(prefix + TAGS[1]);
        return os.getOutput();
    }

    public static final String TAG;
    private static final String[] TAGS;

    static {
        {
            // decodes the tag names from a blob of length-prefixed chunks
            String[] t = new String[3];
            int s = 0;
            String u = "";
            int r = 19;
            char c = '\u0007';
            int k = -1;
            int[] mix = {8, 114, 56, 49, 18, 70, 112};
            while (true) {
                k++;
                char[] tc = u.substring(k, k + c).toCharArray();
                int p = 0;
                do {
                    tc[p] ^= r ^ mix[p % 7];
                    p++;
                } while (p < tc.length);
                t[s++] = new String(tc).intern();
                if ((k += c) >= u.length()) break;
                c = u.charAt(k);
            }
            TAGS = t;
            TAG = TAGS[1];
        }
    }

    public static pl.com.galmelix.xml.element.ImageList parse(Node node, final int index) throws XmlException {
        final pl.com.galmelix.xml.element.ImageList imageList = new pl.com.galmelix.xml.element.ImageList();
        boolean isAndroidRequired = Flags.isDisabled();
        imageList.setNode(node);
        imageList.setIndex(index);
        NodeList nodeList = node.getChildNodes();
        for (int node_index = 0; node_index < nodeList.getLength(); node_index++) {
            String nn = nodeList.item(node_index).getLocalName();
            if (nn == null && !isAndroidRequired) continue;
            nn = nodeList.item(node_index).getLocalName();
            if (nn.equals(TAGS[0])) {
                Node image__node__ = nodeList.item(node_index);
                final GroupElement image_ = GroupElement.parse(image__node__, index);
                imageList.items.add(image_);
            }
            if (isAndroidRequired) break;
        }
        return imageList;
    }
}

package pl.com.galmelix.xml.element3;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.DigestMethod;

public class Resource extends XmlNodeHolder {

    public static final String TAG;

    private String label = null;
    private URI url = null;
    private String description = null;
    private Listing icon = null;
    private DigestMethod author = null;
    private DefaultEncryptor content = null;

    private static final String[] strings;

    // Decodes the string table: the chunks of the first literal are xored with 87, those of the second with 67.
    static {
        String as[] = new String[14];
        int i = 0;
        String s = "";
        int length = s.length();
        char c = '\u000b';
        int k = -1;
        boolean secondPart = false;
        while (true) {
            int key = secondPart ? 67 : 87;
            k++;
            char[] ac = s.substring(k, k + c).toCharArray();
            int p = 0;
            do {
                int mask;
                switch (p % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                ac[p] = (char) (ac[p] ^ (key ^ mask));
                p++;
            } while (p < ac.length);
            as[i++] = new String(ac).intern();
            if ((k += c) < length) {
                c = s.charAt(k);
                continue;
            }
            if (secondPart)
                break;
            s = "";
            length = s.length();
            c = '\t';
            k = -1;
            secondPart = true;
        }
        strings = as;
        TAG = strings[12];
    }

    public Listing getIcon() {
        return icon;
    }

    public void setIcon(Listing icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public DigestMethod getAuthor() {
        return author;
    }

    public void setAuthor(DigestMethod author) {
        this.author = author;
    }

    public DefaultEncryptor getContent() {
        return content;
    }

    public void setContent(DefaultEncryptor content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public URI getUrl() {
        return url;
    }

    public void setUrl(URI url) {
        this.url = url;
    }

    public byte[] toBytes(String nspace, String pref) {
        XmlWriter node = new XmlWriter(nspace, pref);
        node.writeIndented(Defaults.getPrefix() + strings[3]);

        if (label != null)
            node.writeAttribute(strings[8], label);

        if (url != null) {
            boolean replace = url.toASCIIString().contains("") && !url.toASCIIString().contains(strings[7]);
            if (replace) {
                try {
                    url = new URI(url.toASCIIString().replace("", strings[11]));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            node.writeAttribute(strings[2], url.toASCIIString());
        }

        if (description != null)
            node.writeAttribute(strings[9], description);
        node.writeBlankLine(active);

        if (icon != null)
            node.writeRawBytes(icon.encode(nspace + "", pref));

        node.writeRawBytes(author.serialize(nspace + "", pref));
        node.writeRawBytes(content.encrypt(nspace + "", pref));

        node.writeOpenTag(Defaults.getPrefix() + strings[12]);

        return node.getOutput();
    }

    public static Resource parseNode(Node node) throws XmlException {
        Resource res = new Resource();
        res.setNode(node);

        NamedNodeMap map = node.getAttributes();

        if (map.getNamedItem(strings[6]) != null) {
            res.setLabel(map.getNamedItem(strings[6]).getNodeValue());
        }

        if (map.getNamedItem(strings[5]) != null) {
            try {
                String v = map.getNamedItem(strings[5]).getNodeValue();
                boolean hasMarker = v.contains(strings[11]);
                if (hasMarker) v = v.replace(strings[11], "");
                res.setUrl(new URI(v));
            } catch (URISyntaxException ex) {
                // fall back to treating the whole value as a path
                try {
                    res.setUrl(new URI(
                        null, null, map.getNamedItem(strings[5]).getNodeValue(), null));
                } catch (Exception me) {
                    throw new XmlException(me.getMessage(), me);
                }
            }
        }

        if (map.getNamedItem(strings[1]) != null) {
            res.setDescription(map.getNamedItem(strings[1]).getNodeValue());
        }

        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getLocalName() == null)
                continue;
            if (list.item(i).getLocalName().equals(
                    strings[10])) {
                res.setAuthor(DigestMethod.parse(list.item(i)));
            } else if (list.item(i).getLocalName().equals(
                strings[0])) {
                res.setContent(DefaultEncryptor.fromNode(list.item(i)));
            } else if (list.item(i).getLocalName().equals(
                strings[4])) {
                res.setIcon(Listing.parse(list.item(i)));
            }
        }

        if (list.getLength() == 0)
            throw new XmlException(strings[13]);

        return res;
    }

}

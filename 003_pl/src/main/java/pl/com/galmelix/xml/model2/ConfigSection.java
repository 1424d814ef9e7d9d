package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ConfigSection extends XmlNodeHolder {

    @Override
    public org.w3c.dom.Node getNode() {
        return node2;
    }

    @Override
    public void setNode(org.w3c.dom.Node node) {
        node2 = node;
    }

    private org.w3c.dom.Node node2;

    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private StringArrayBlock stringArray;

    public StringArrayBlock getStringArray() {
        return stringArray;
    }

    public void setStringArray(StringArrayBlock stringArray) {
        this.stringArray = stringArray;
    }

    private KeySection keyList;

    public KeySection getKeyList() {
        return keyList;
    }

    public void setKeyList(KeySection keyList) {
        this.keyList = keyList;
    }

    private ExtraSection extraData;

    public ExtraSection getExtraData() {
        return extraData;
    }

    public void setExtraData(ExtraSection extraData) {
        this.extraData = extraData;
    }

    private static final String[] tagNames;
    public static final String listTag;
    public static final String tag;

    public static ConfigSection parse(org.w3c.dom.Node node) throws Exception {
        XmlNodeHolder[] parsers = ElementParser.getParsers();
        if (node.getLocalName().equals(ConfigSection.tagNames[4])) {
            ConfigSection s = new ConfigSection();
            s.setNode(node);
            Node p = node.getAttributes().getNamedItem(ConfigSection.tagNames[2]);
            Node source = node;
            if (parsers != null) {
                source = p;
            } else if (p != null) {
                s.setEnabled(new Boolean(p.getNodeValue()));
            }
            NodeList subitems = source.getChildNodes();
            int i = 0;
            while (i < subitems.getLength()) {
                if (parsers != null) {
                    return s;
                }
                String key = subitems.item(i).getLocalName();
                if (key != null) {
                    if (key.equals(ConfigSection.tagNames[3])) {
                        StringArrayBlock b = StringArrayBlock.parse(subitems.item(i));
                        s.setStringArray(b);
                    } else if (subitems.item(i).getLocalName().equals(ConfigSection.tagNames[1])) {
                        KeySection k = KeySection.parse(subitems.item(i));
                        s.setKeyList(k);
                    } else if (subitems.item(i).getLocalName().equals(ConfigSection.tagNames[6])) {
                        ExtraSection e = ExtraSection.parse(subitems.item(i));
                        s.setExtraData(e);
                    }
                }
                i++;
            }
            s.setNode(node);
            return s;
        }
        throw new XmlException(tagNames[0]);
    }

    public byte[] serialize(String encoding, String eol) {
        XmlWriter w = new XmlWriter(encoding, eol);
        XmlNodeHolder[] parsers = ElementParser.getParsers();
        w.writePrefixed(ConfigSection.tagNames[7], this.active);
        if (parsers == null && this.stringArray != null) {
            byte[] s = this.stringArray.serialize(encoding, eol);
            w.writeBytes(s);
        }
        if (this.keyList != null) {
            // the key list is not written
        }
        if (this.extraData != null) {
            byte[] e = this.extraData.serialize(encoding, eol);
            w.writeBytes(e);
        }
        w.writeOpenTag(ConfigSection.tagNames[7]);
        return w.getOutput();
    }

    // decodes the packed tag names
    static {
        String[] strArr = new String[8];
        int count = 0;
        String elements = "";
        int length = "".length();
        char ch = '&';
        int i = -1;
        int x = 46;
        boolean second = false;
        while (true) {
            i++;
            char[] cArr = elements.substring(i, i + ch).toCharArray();
            int j = 0;
            do {
                cArr[j] = (char) (cArr[j] ^ (x ^ (j % 7 == 0 ? 107 : j % 7 == 1 ? 2 : j % 7 == 2 ? 113
                        : j % 7 == 3 ? 118 : j % 7 == 4 ? 117 : j % 7 == 5 ? 113 : 88)));
                j++;
            } while (j < cArr.length);
            strArr[count++] = new String(cArr).intern();
            if ((i += ch) < length) {
                ch = elements.charAt(i);
                continue;
            }
            if (second) {
                break;
            }
            elements = "";
            length = "".length();
            ch = '\u000e';
            i = -1;
            x = 61;
            second = true;
        }
        tagNames = strArr;
        listTag = tagNames[5];
        tag = tagNames[7];
    }

}

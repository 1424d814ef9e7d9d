package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.parse.Util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Config extends XmlNodeBase {

    public static final String elementName;

    private Util info;
    private Options settings;
    private Params2 layout;
    private Footer style;

    private static final String[] keys;

    public static Config fromNode(Node node) throws Exception {
        int flag = Guard.getFlag();
        String name = node.getLocalName();
        if (!name.equals(keys[3])) {
            throw new XmlException(keys[0]);
        }

        Config config = new Config();
        NodeList nodes = node.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            String childName = nodes.item(i).getLocalName();
            if (flag == 0) {
                if (childName.equals(keys[2])) {
                    config.setStyle(Footer.parse(nodes.item(i)));
                }
                break;
            }
            if (childName == null) {
                continue;
            }
            if (childName.equals(keys[2])) {
                config.setInfo(Util.parse(nodes.item(i)));
            } else if (nodes.item(i).getLocalName().equals(keys[1])) {
                config.setSettings(Options.parse(nodes.item(i)));
            } else if (nodes.item(i).getLocalName().equals(keys[6])) {
                config.setLayout(Params2.parse(nodes.item(i)));
            } else if (nodes.item(i).getLocalName().equals(keys[4])) {
                config.setStyle(Footer.parse(nodes.item(i)));
            }
        }

        return config;
    }

    public Util getInfo() {
        return info;
    }

    public void setInfo(Util info) {
        this.info = info;
    }

    public Options getSettings() {
        return settings;
    }

    public void setSettings(Options settings) {
        this.settings = settings;
    }

    public Params2 getLayout() {
        return layout;
    }

    public void setLayout(Params2 layout) {
        this.layout = layout;
    }

    public Footer getStyle() {
        return style;
    }

    public void setStyle(Footer style) {
        this.style = style;
    }

    static {
        final String[] key = new String[7];
        String s = "";
        int total = s.length();
        char chunkLength = '(';
        int pos = -1;
        int count = 0;
        nextChunk: while (true) {
            String substring = s.substring(++pos, pos + chunkLength);
            int part = -1;
            int seed = 91;
            while (true) {
                final char[] array = substring.toCharArray();
                int index = 0;
                // chunks of at most one character are decoded before the bounds check
                boolean checked = array.length > 1;
                while (!checked || array.length > index) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 15;
                            break;
                        case 1:
                            mask = 10;
                            break;
                        case 2:
                            mask = 38;
                            break;
                        case 3:
                            mask = 102;
                            break;
                        case 4:
                            mask = 111;
                            break;
                        case 5:
                            mask = 51;
                            break;
                        default:
                            mask = 15;
                            break;
                    }
                    array[index] ^= (char) (seed ^ mask);
                    ++index;
                    checked = true;
                }
                final String intern = new String(array).intern();
                switch (part) {
                    case 0: {
                        key[count++] = intern;
                        if ((pos += chunkLength) < total) {
                            chunkLength = s.charAt(pos);
                            break;
                        }
                        break nextChunk;
                    }
                    default: {
                        key[count++] = intern;
                        if ((pos += chunkLength) < total) {
                            chunkLength = s.charAt(pos);
                            continue nextChunk;
                        }
                        s = "";
                        total = s.length();
                        chunkLength = '\u000b';
                        pos = -1;
                        break;
                    }
                }
                part = 0;
                seed = 116;
                substring = s.substring(++pos, pos + chunkLength);
            }
        }
        keys = key;
        elementName = keys[5];
    }
}

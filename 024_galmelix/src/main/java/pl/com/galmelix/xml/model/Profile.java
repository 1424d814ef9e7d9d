package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Profile extends XmlNodeBase implements Section {
    private Header header;
    private Footer footer;
    private Body body;
    private Details details;
    private Meta meta;
    private Style style;

    public static final String tagName;
    private static final String[] strings;

    @Override
    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    @Override
    public Footer getFooter() {
        return footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    @Override
    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    @Override
    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    @Override
    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public static Profile parse(Node node) throws Exception {
        String flag = Flags.current();
        Profile profile = new Profile();

        if (flag != null && !node.getLocalName().equals(strings[6])) {
            throw new XmlException(strings[1]);
        }

        NodeList children = node.getChildNodes();
        int i = 0;

        while (i < children.getLength()) {
            Node child = children.item(i);

            parseChild: {
                String localName = child.getLocalName();
                if (flag != null && localName == null) {
                    break parseChild;
                }

                boolean matches = localName.equals(strings[5]);
                if (flag != null) {
                    if (matches) {
                        profile.setHeader(Header.parse(child));
                        break parseChild;
                    }

                    matches = child.getLocalName().equals(strings[7]);
                    if (matches) {
                        profile.setFooter(Footer.parse(child));
                        break parseChild;
                    }

                    matches = child.getLocalName().equals(strings[0]);
                    if (matches) {
                        profile.setBody(Body.fromNode(child));
                    }

                    matches = child.getLocalName().equals(strings[4]);
                    if (matches) {
                        profile.setDetails(Details.parse(child));
                        break parseChild;
                    }

                    matches = child.getLocalName().equals(strings[8]);
                    if (matches) {
                        profile.setMeta(Meta.parse(child));
                        break parseChild;
                    }

                    matches = child.getLocalName().equals(strings[2]);
                }

                if (matches) {
                    profile.setStyle(Style.parse(child));
                }
            }

            ++i;
            if (flag == null) {
                break;
            }
        }

        return profile;
    }

    @Override
    public Options getExtras() {
        return null;
    }

    @Override
    public Settings getOptions() {
        return null;
    }

    @Override
    public ValueMap getRules() {
        return null;
    }

    // Decodes the two packed string tables.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0016';
        int pos = -1;
        int seed = 60;
        boolean secondTable = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondTable) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000b';
            pos = -1;
            seed = 71;
            secondTable = true;
        }
        strings = decoded;
        tagName = strings[3];
    }
}

/*
 * Models a request element with an optional login attribute, an optional AuthSection, a list of
 * Frame2 items and an optional FooterSection. parse reads the attribute and sorts element children
 * by local name into these fields. encode writes them back through an XmlWriter in a fixed order:
 * header with attribute, auth, then either the items or the footer, then the tail. All names come
 * from TAGS, filled by the static initializer when the class loads.
 */
package pl.com.galmelix.xml.element3;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class LoginRequest extends XmlNodeHolder {
    /**
     * Written as an attribute by encode only when non-null.
     */
    private String login = null;
    private AuthSection auth = null;
    /**
     * Starts as an empty list so parse can append through getItems; getItems hands out this same
     * list, so changes made through it show up in encode.
     */
    private List<Frame2> items = new ArrayList<Frame2>();
    private FooterSection footer = null;
    public static final String END_TAG;
    /**
     * Decoded tag and attribute names used by this class.
     */
    private static final String[] TAGS;

    public LoginRequest() {
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public List<Frame2> getItems() {
        return items;
    }

    public void setItems(List<Frame2> items) {
        this.items = items;
    }

    public AuthSection getAuth() {
        return auth;
    }

    public void setAuth(AuthSection auth) {
        this.auth = auth;
    }

    /**
     * {@inheritDoc}
     */
    public byte[] encode(String charset, String lineSeparator) {
        byte[] bytes;
        // header of root tag
        XmlWriter writer = new XmlWriter(charset, lineSeparator);
        // The header name is the Defaults prefix joined to TAGS[3]; the login attribute is written
        // right after it and before writeBlankLine.
        writer.writeIndented(Defaults.getPrefix() + TAGS[3]);
        // write root tag attributes
        if (login != null) {
            writer.writeAttribute(TAGS[6], login);
        }
        writer.writeBlankLine(active);

        // append child
        if (auth != null) {
            bytes = (auth.encode(charset + "", lineSeparator));
            writer.writeRawBytes(bytes);
        }
        // the footer is only written when there is no item list
        if (items != null) {
            for (Frame2 item : items) {
                bytes = (item.encode(charset + "", lineSeparator));
                writer.writeRawBytes(bytes);
            }
        } else if (footer != null) {
            bytes = (footer.encode(charset + "", lineSeparator));
            writer.writeRawBytes(bytes);
        }
        // append tail
        writer.writeOpenTag(Defaults.getPrefix() + END_TAG);
        return writer.getOutput();
    }

    public static LoginRequest parse(Node node) throws XmlException {
        LoginRequest bean = new LoginRequest();
        bean.setNode(node);
        NamedNodeMap attrs = node.getAttributes();
        Node attr;
        // The login is read from the attribute named TAGS[1]; getAttributes returns null for
        // non-element nodes, so node must be an element.
        attr = attrs.getNamedItem(TAGS[1]);
        if (attr != null) {
            bean.setLogin(attrs.getNamedItem(TAGS[1]).getNodeValue());
        }
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getLocalName() != null) {
                // The else-if chain tests TAGS[0], TAGS[2] and TAGS[4] in that order; auth and
                // footer keep the last match, while each Frame2 is appended in document order.
                if (list.item(i).getLocalName().equals(TAGS[0])) {
                    bean.setAuth(AuthSection.parse(list.item(i)));
                }
                else if (list.item(i).getLocalName().equals(TAGS[2])) {
                    bean.getItems().add(Frame2.parse(list.item(i)));
                }
                else if (list.item(i).getLocalName().equals(TAGS[4])) {
                    bean.setFooter(FooterSection.parse(list.item(i)));
                }
            }

        }
        // Unlike the section classes, a childless node is not rejected here, and an XmlException
        // from a child parse propagates as is.
        return bean;
    }

    public FooterSection getFooter() {
        return footer;
    }

    public void setFooter(FooterSection footer) {
        this.footer = footer;
    }

    // decodes the names from two encoded parts, each a run of length-prefixed chunks
    static {
        // Seven entries, one per decoded chunk over both parts; the chunk count must not exceed
        // this length.
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = 8;
        int position = -1;
        int key = 127;
        boolean lastPart = false;
        while (true) {
            position++;
            // A chunk of 8 starting at 0 covers characters 0 to 7, so position becomes 8 below and
            // the character there sets the next length.
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                // Each character is XORed with this part's key combined with a mask that cycles
                // every seven characters.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                // The length character is skipped by the increment at the top of the next pass.
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            // The second part starts with a chunk of 7 and key 60, and lastPart makes its end
            // break the loop.
            chunkLength = 7;
            position = -1;
            key = 60;
            lastPart = true;
        }
        TAGS = decoded;
        // END_TAG is assigned only after TAGS, since it reads TAGS[5].
        END_TAG = TAGS[5];
    }

}

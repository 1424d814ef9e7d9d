/*
 * Maps one XML element onto an object with six optional child parts. parse checks the element's
 * local name against one entry of the static tagNames table. It then walks the direct children,
 * hands each recognized child to that type's parse or fromNode method, and stores the result
 * through the matching setter. The tagNames table, and TAG_NAME taken from it, are built once in
 * the static initializer, so every name comparison depends on that block having run.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Container extends XmlNodeBase {
    /**
     * Assigned from tagNames[5] at the end of the static initializer.
     */
    public static final String TAG_NAME;
    /**
     * All six child fields start null and stay null when no matching child element appears; parse
     * fills them only through the public setters.
     */
    private TextValue styles;
    private Footer layout;
    private StringListElement2 settings;

    public TextValue getStyles() {
        return styles;
    }

    public void setStyles(TextValue styles) {
        this.styles = styles;
    }

    public Footer getLayout() {
        return layout;
    }

    public void setLayout(Footer layout) {
        this.layout = layout;
    }

    public StringListElement2 getSettings() {
        return settings;
    }

    public void setSettings(StringListElement2 settings) {
        this.settings = settings;
    }

    public PropertyMap2 getBody() {
        return body;
    }

    public void setBody(PropertyMap2 body) {
        this.body = body;
    }

    public Attributes2 getMeta() {
        return meta;
    }

    public void setMeta(Attributes2 meta) {
        this.meta = meta;
    }

    public Header getInfo() {
        return info;
    }

    public void setInfo(Header info) {
        this.info = info;
    }

    private PropertyMap2 body;
    private Attributes2 meta;
    private Header info;


    /**
     * Throws XmlException carrying tagNames[1] when the node's local name is not tagNames[2]. If
     * Guard.getFlags() is non-null and the node has children, the loop returns the new Container
     * before reading any child, so all its parts stay null.
     */
    public static Container parse(final Node node) throws Exception {
        int[] flags = Guard.getFlags();
        Container Container;
        if (node.getLocalName().equals(tagNames[2])) {
            Container = new Container();
            int i;
            NodeList childNodes = node.getChildNodes();
            for (i = 0; i < childNodes.getLength(); i++) {
                if (flags != null) {
                    return Container;
                }
                Node item = null;
                // Children with no local name, such as text, whitespace and comment nodes in a
                // DOM, are skipped here; the name checks below would otherwise call equals on
                // null.
                if (childNodes.item(i).getLocalName() == null && (flags == null)) {
                    continue;
                }
                item = childNodes.item(i);
                // A repeated child name replaces the earlier value through its setter, and child
                // names matching none of the six entries are ignored.
                if (item.getLocalName().equals(tagNames[7])) {
                    Container.setInfo(Header.parse(childNodes.item(i)));
                } else
                if (childNodes.item(i).getLocalName().equals(tagNames[6])) Container.setMeta(Attributes2.parse(childNodes.item(i))); else
                if (childNodes.item(i).getLocalName().equals(tagNames[0])) Container.setBody(PropertyMap2.fromNode(childNodes.item(i))); else
                if (childNodes.item(i).getLocalName().equals(tagNames[8])) Container.setSettings(StringListElement2.fromNode(childNodes.item(i))); else
                if (childNodes.item(i).getLocalName().equals(tagNames[3])) Container.setLayout(Footer.parse(childNodes.item(i)));
                else if (item.getLocalName().equals(tagNames[4])) Container.setStyles(TextValue.parse(childNodes.item(i)));

            }
            return Container;
        }
        throw new XmlException(tagNames[1]);
    }

    private static final String[] tagNames;

    // Decodes the obfuscated tag names.
    static {
        // idx counts the strings produced: more than nine segments would overflow this array, and
        // fewer would leave null slots.
        String[] tmpArray = new String[9];
        int idx = 0;
        String s = "";
        int num = s.length();
        // c is the length of the first segment. After each segment, the next char of s gives the
        // next length, so s is read as length-prefixed runs.
        char c = 10;
        int i = -1;
        outer:
        for (; ; ) {
            int j = 124;
            i++;
            String sub = s.substring(i, i + c);
            int mode = -1;
            for (; ; ) {
                char[] cArr = sub.toCharArray();
                int l = cArr.length;
                int y = 0;
                do {
                    // Each char is XORed with j combined with a constant chosen by its position
                    // modulo 7; j is the key for the current string and becomes 66 for the second
                    // one.
                    cArr[y] = (char) (cArr[y] ^ (j ^ ((y % 7 == 0) ? 47 : (y % 7 == 1) ? 5 : (y % 7 == 2) ? 106 : (y % 7 == 3) ? 13 : (y % 7 == 4) ? 107 : (y % 7 == 5) ? 98 : 66)));
                    y++;
                } while (y < l);
                String xmlTag = new String(cArr).intern();
                // mode -1 handles the first string. When that string runs out, the default branch
                // moves s, c and i to the second string, and mode 0 ends the outer loop once that
                // string is consumed too.
                switch (mode) {
                    case 0: {
                        tmpArray[idx++] = xmlTag;
                        i += c;
                        if (i < num) {
                            c = s.charAt(i);
                            break;
                        }
                        break outer;
                    }
                    default: {
                        tmpArray[idx++] = xmlTag;
                        i += c;
                        if (i < num) {
                            c = s.charAt(i);
                            continue outer;
                        }
                        s = "";
                        num = s.length();
                        c = 7;
                        i = -1;
                        break;
                    }
                }
                j = 66;
                i++;
                sub = s.substring(i, i + c);
                mode = 0;
            }
        }
        tagNames = tmpArray;
        TAG_NAME = tagNames[5];
    }
}

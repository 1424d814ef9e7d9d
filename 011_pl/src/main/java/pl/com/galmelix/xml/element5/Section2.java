/*
 * Models an element with optional header, footer, body and signature children and converts it to
 * and from DOM nodes. `parse` fills the four fields by matching each child's local name, and
 * `serialize` writes them back between an opening name and a trailing tag. Both methods read
 * `Context.getFlag()`, and when it is non-null only the signature is handled. The names table they
 * use is filled by the static initializer when the class loads.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.Context;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section2
        extends XmlNodeBase
{
    /**
     * Holds `names[5]`, which `serialize` writes as the trailing tag.
     */
    public static final String NAME;

    /**
     * header and footer start as explicit nulls, and body and signature are null by default, so
     * all four are optional and `serialize` skips any that stays null.
     */
    private Header3 header = null;
    private Footer2 footer = null;
    private Body body;
    private Signature2 signature;

    public Header3 getHeader() {
        return header;
    }

    public void setHeader(Header3 header) {
        this.header = header;
    }

    public Signature2 getSignature() {
        return signature;
    }

    public void setSignature(Signature2 signature) {
        this.signature = signature;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Footer2 getFooter() {
        return footer;
    }

    public void setFooter(Footer2 footer) {
        this.footer = footer;
    }

    /**
     * Writes header, footer, body and signature in that fixed order, whatever order `parse` met
     * them in; each child receives the unchanged indent string.
     */
    public byte[] serialize(String namespace, String indent, String srcEncoding) {
        XmlWriter sb = new XmlWriter(indent, srcEncoding);

        String contextFlag;
        contextFlag = Context.getFlag();

        sb.writePrefixed(namespace + names[0], valid);

        // with the context flag set only the signature is written
        if (contextFlag == null) {
            if (header != null) {
                sb.writeRawBytes(header.serialize(namespace, indent + "", srcEncoding));
            }

            if (footer != null) {
                sb.writeRawBytes(footer.serialize(namespace, indent + "", srcEncoding));
            }

            if (body != null) {
                sb.writeRawBytes(body.serialize(namespace, indent + "", srcEncoding));
            }
        }

        // Written in both modes, so under the flag the output is the opening name, the signature
        // and the trailing tag.
        if (signature != null) {
            sb.writeRawBytes(signature.encode(namespace, indent + "", srcEncoding));
        }

        sb.writeOpenTag(namespace + names[5]);
        return sb.getOutput();
    }

    public static Section2 parse(Node nodeS, int index)
            throws XmlException
    {
        Section2 section = new Section2();
        String contextFlag;
        contextFlag = Context.getFlag();

        section.setNode(nodeS);

        section.setIndex(index);

        NodeList l = nodeS.getChildNodes();
        for (int i = 0; i < l.getLength(); i++)
        {
            boolean x;
            String localName = l.item(i).getLocalName();

            // with the context flag set only the first child is examined
            if (contextFlag != null) {
                // Under the flag, `names[1]` selects the signature, whereas without it `names[1]`
                // is the header and `names[4]` is the signature.
                x = localName.equals(names[1]);

                if (x) {
                    section.setSignature(Signature2.parse(l.item(i), index));
                }
                break;
            }

            // Nodes with a null local name, such as text nodes, are skipped.
            if (localName != null) {

                // No continue follows a match, so each child is tested against all four names; a
                // repeated name overwrites the field, leaving the last matching child.
                x = localName.equals(names[1]);

                if (x) {
                    section.setHeader(Header3.parse(l.item(i), index));
                }

                x = l.item(i).getLocalName().equals(names[3]);

                if (x) {
                    section.setFooter(Footer2.parse(l.item(i), index));
                }

                x = l.item(i).getLocalName().equals(names[2]);

                if (x) {
                    section.setBody(Body.parse(l.item(i), index));
                }

                x = l.item(i).getLocalName().equals(names[4]);

                if (x) {
                    section.setSignature(Signature2.parse(l.item(i), index));
                }

            }
        }

        return section;
    }

    private static final String[] names;

    // decodes the element names from two length-prefixed encoded strings
    static
    {
        // Six slots, for `names[0]` to `names[5]`; more segments would overflow the array.
        String[] names1 = new String[6];

        int index = 0;
        String cs = "";
        int count = cs.length();

        int pos = -1;
        int stride = 24;
        int key = 53;
        boolean second = false;
        while (true)
        {
            pos = pos + 1;
            char[] c = cs.substring(pos, pos + stride).toCharArray();

            for (int i = 0; i < c.length; i++)
            {
                int mask;
                // Uses the same per-position XOR as `Group` but with its own masks and keys, so
                // this table decodes independently of `Group`'s.
                switch (i % 7)
                {
                    case 0 :
                        mask = 87;
                        break;
                    case 1 :
                        mask = 127;
                        break;
                    case 2 :
                        mask = 46;
                        break;
                    case 3 :
                        mask = 96;
                        break;
                    case 4 :
                        mask = 68;
                        break;
                    case 5 :
                        mask = 111;
                        break;
                    default :
                        mask = 35;
                        break;
                }
                c[i] ^= key ^ mask;
            }

            names1[index++] = new String(c).intern();
            pos += stride;
            if (pos < count)
            {
                // The character after a segment, taken as a numeric char value, gives the next
                // segment's length.
                stride = cs.charAt(pos);
            } else if (!second)
            {
                // Switches to the second string with a first length of 11 and key 101; reaching
                // its end breaks the loop.
                cs = "";
                count = cs.length();
                pos = -1;
                stride = 11;
                key = 101;
                second = true;
            } else
            {
                break;
            }
        }
        names = names1;
        NAME = names1[5];
    }
}

/*
 * Holds one record element as up to six typed parts and converts it to and from DOM XML. parse
 * walks the root's child nodes and picks each part's type by comparing its local name with entries
 * of the string table. toBytes writes tagName, then the parts in a fixed order, then tagName again
 * through XmlWriter. Both methods read Message.isLenient(): parse then reads only the first child,
 * and toBytes then leaves out the extra and suffix parts.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.Effects;
import pl.com.galmelix.xml.element.ExtraPart;
import pl.com.galmelix.xml.element.Fill;
import pl.com.galmelix.xml.element.FooterPart;
import pl.com.galmelix.xml.element.Position;

public class Record extends XmlNodeBase {
//> Record.METHODS
    public BinaryDataElement getOptional() {
        return optional;
    }

    public void setOptional(BinaryDataElement optional) {
        this.optional = optional;
    }

    public Fill getSecondary() {
        return secondary;
    }

    public void setSecondary(Fill secondary) {
        this.secondary = secondary;
    }

    public FooterPart getTertiary() {
        return tertiary;
    }

    public void setTertiary(FooterPart tertiary) {
        this.tertiary = tertiary;
    }

    public Position getPrimary() {
        return primary;
    }

    public void setPrimary(Position primary) {
        this.primary = primary;
    }
    public ExtraPart getExtra() {
        return extra;
    }
    public void setExtra(ExtraPart extra) {
        this.extra = extra;
    }
    public Effects getSuffix() {
        return suffix;
    }
    public void setSuffix(Effects suffix) {
        this.suffix = suffix;
    }

    public byte[] toBytes(String tp, String prefix) {
        boolean lenient = Message.isLenient();
        XmlWriter sb = new XmlWriter(tp, prefix);
        // Output order is fixed whatever order the children had when parsed: primary, secondary
        // and tertiary first, then extra, suffix and optional when present.
        sb.writePrefixed(tagName, valid);
        // primary, secondary and tertiary are dereferenced without null checks, so all three must
        // be set before toBytes is called.
        sb.writeRawBytes(primary.encode(tp + "", prefix));
        sb.writeRawBytes(secondary.encode(tp + "", prefix));
        sb.writeRawBytes(tertiary.encode(tp + "", prefix));
        // In lenient mode extra and suffix are left out even when set, while optional is written
        // in both modes.
        if(!lenient && extra!=null) {
            sb.writeRawBytes(extra.encode(tp, prefix));
        }
        if(!lenient && suffix!=null) {
            sb.writeRawBytes(suffix.encode(tp, prefix));
        }
        if(optional!=null) {
            sb.writeRawBytes(optional.encode(tp + "", prefix));
        }
        sb.writeOpenTag(tagName);
        return sb.getOutput();
    }

    public static Record parse(Node root) throws XmlException {
        boolean lenient = Message.isLenient();
        Record n = null;
        try {
            n = new Record(); n.setNode(root);
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                try {
                    // in lenient mode only the first child node is read
                    if (lenient) {
                        // In lenient mode the name that means Position below is parsed as a
                        // BinaryDataElement into optional. The name is read without a null check,
                        // so a nameless first child such as a text node ends in the XmlException.
                        if (nodes.item(i).getLocalName().equals(strings[6])) {
                            n.setOptional(BinaryDataElement.parse(nodes.item(i)));
                        }
                        break;
                    }
                    // Nodes without a local name, such as text and comment nodes, are skipped.
                    // Names that match no entry are ignored, and a repeated name overwrites the
                    // part set earlier.
                    if (nodes.item(i).getLocalName() != null) {
                        if (nodes.item(i).getLocalName().equals(strings[6])) {
                            n.setPrimary(Position.parse(nodes.item(i)));
                        } else if (nodes.item(i).getLocalName().equals(strings[7])) {
                            n.setSecondary(Fill.parse(nodes.item(i)));
                        } else if (nodes.item(i).getLocalName().equals(strings[4])) {
                            n.setTertiary(FooterPart.parse(nodes.item(i)));
                        } else if (nodes.item(i).getLocalName().equals(strings[8])) {
                            n.setExtra(ExtraPart.parse(nodes.item(i)));
                        } else if (nodes.item(i).getLocalName().equals(strings[2])) {
                            n.setSuffix(Effects.parse(nodes.item(i)));
                        } else if (nodes.item(i).getLocalName().equals(strings[3])) {
                            n.setOptional(BinaryDataElement.parse(nodes.item(i)));
                        }
                    }
                } catch (Exception ex) {
                    // Rethrown unchanged, so the outer catch turns every failure, including one
                    // from a part parser, into one XmlException built from table entries and
                    // tagName.
                    throw asException(ex);
                }
            }
        } catch (Exception x) {
            throw new XmlException(strings[5] + tagName + strings[0]);
        }
        return n;
    }

    private static Exception asException(Exception ex) {
        return ex;
    }
//> Record.FIELDS
    public static String tagName;
    private Position primary = null;
    private Fill secondary = null;
    private FooterPart tertiary = null;
    private BinaryDataElement optional = null;
    private ExtraPart extra = null;
    private Effects suffix = null;

    private static final String[] strings;

//> Record STATIC INITIALIZER
    static {
        // decodes the string constants from two encoded parts, each with its own XOR key
        String[] strs = new String[9];
        int strIdx = 0;
        String comp = "";
        int radix = comp.length();
        int shift = 5;
        int defaultVal=-1;
        // initType -1 marks the first encoded part. When that part runs out, the loop switches to
        // the second part with its own chunk length and key and sets initType to 0, so the next
        // exhaustion ends the loop.
        int initType=-1;
        // Declared outside the loop, unlike in Label, Section2 and Summary, so the key set for the
        // second part holds for all of its chunks.
        int key = 15;
    OUTER:
        for (;;) {
            defaultVal++;
            String tmp = comp.substring(defaultVal,defaultVal+shift);
            char[] result = tmp.toCharArray();
            int charIdx = 0;
            do {
                char ref = result[charIdx];
                result[charIdx]=(char)(ref^(key^ev(charIdx%7)));
                charIdx++;
            } while (charIdx < result.length);
            String val = new String(result);
            // Both parts append to the same nine-slot array, so the second part's strings follow
            // the first part's.
            strs[strIdx++] = val.intern();
            defaultVal+=shift;
            if(defaultVal<radix){
                shift=comp.charAt(defaultVal);
                // While the current part has characters left, the character after a chunk gives
                // the next chunk's length.
                continue OUTER;
            }
            if(initType==0){
                break OUTER;
            }
            comp="";
            radix=comp.length();
            shift=6;
            defaultVal=-1;
            initType=0;
            key=47;
        }
        strings = strs;
        tagName = strings[1];
    }

    private static int ev(int x){
        int y = 0;
        switch(x){
        case 0:
              y=87;
              break;
        case 1:
              y=29;
              break;
        case 2:
              y=85;
              break;
        case 3:
              y=71;
              break;
        case 4:
              y=28;
              break;
        case 5:
              y=114;
              break;
        case 6:
              y=1;
              break;
        }
        return y;
    }
}

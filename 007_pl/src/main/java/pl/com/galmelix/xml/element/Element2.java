/*
 * Serializes an abstract XML element into a byte array through XmlWriter; the element carries two
 * text attributes and a set of nested child parts. Subclasses fill the fields through the setters;
 * serialize then opens the tag, writes the attributes, appends each child's own encoded bytes in a
 * fixed order and finishes with the tag. The output depends on Defaults.flags(): when it returns
 * null the optional parts are written, otherwise only the unconditional children and the
 * flag-dependent attribute are. A static initializer builds the string table used for attribute
 * names and the public tag constants.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.ModuleSerialNumber;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public abstract class Element2 extends XmlNodeBase {
    public static final String TAG_KIND;
    public static final String TAG_TEXT;
    public static final String TAG_VALUE;
    public static final String TAG_TYPE;
    /**
     * Built once by the static initializer; indexes 0 and 4 name the label and description
     * attributes, while 1, 2, 3 and 5 back the public tag constants.
     */
    private static final String[] lookupKeys;
    private String label = null;
    /**
     * Every part starts null; position, fill and stroke are dereferenced unconditionally in
     * serialize, so they must be set before it is called.
     */
    private Subject position = null;
    private Fill fill = null;
    private FooterPart stroke = null;
    private BinaryDataElement font = null;
    private ValidFrom shadow = null;
    private ValidTo effects = null;
    private Layout layout = null;
    private ModuleSerialNumber style = null;
    private String description = null;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ModuleSerialNumber getStyle() {
        return style;
    }

    public void setStyle(ModuleSerialNumber style) {
        this.style = style;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public BinaryDataElement getFont() {
        return font;
    }

    public void setFont(BinaryDataElement font) {
        this.font = font;
    }

    public Fill getFill() {
        return fill;
    }

    public void setFill(Fill fill) {
        this.fill = fill;
    }

    public FooterPart getStroke() {
        return stroke;
    }

    public void setStroke(FooterPart stroke) {
        this.stroke = stroke;
    }

    public Subject getPosition() {
        return position;
    }

    public void setPosition(Subject position) {
        this.position = position;
    }

    public ValidFrom getShadow() {
        return shadow;
    }

    public void setShadow(ValidFrom shadow) {
        this.shadow = shadow;
    }

    public ValidTo getEffects() {
        return effects;
    }

    public void setEffects(ValidTo effects) {
        this.effects = effects;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    /**
     * Builds the bytes in one pass: tag, attributes, then children in the order position, fill,
     * stroke, layout, shadow, effects, font, style, ending with writeOpenTag(tag). Marker and
     * namespace are passed unchanged to every child encoder, so nested parts are written with the
     * same values.
     */
    public byte[] serialize(String tag, String marker, String namespace) {
        XmlWriter writer = new XmlWriter(marker, namespace);
        writer.writeIndented(tag);
        // Read once so every branch below sees the same flag state; null selects the full form
        // with optional parts.
        String[] check = Defaults.flags();
        // The label attribute is only written in the full form, and it is skipped when unset.
        if (check == null) {
            if (label != null) {
                writer.writeAttribute(lookupKeys[0], label);
            }
        }
        // with flags set, the label decides whether the description is written
        if (check == null ? description != null : label != null) {
            // String concatenation turns a null description into the text "null". This can happen
            // when flags are set and only the label is present.
            writer.writeAttribute(lookupKeys[4], "" + description);
        }
        writer.writeBlankLine(valid);
        // These three children have no null check, so a missing one ends the call with a
        // NullPointerException.
        writer.writeRawBytes(position.encodeXML(marker, namespace));
        writer.writeRawBytes(fill.encode(marker, namespace));
        writer.writeRawBytes(stroke.encode(marker, namespace));
        // Optional parts are appended only in the full form and only when set; with flags present
        // all four are skipped.
        if (check == null) {
            if (layout != null) {
                writer.writeRawBytes(layout.serialize(marker, namespace));
            }
        }
        if (check == null) {
            if (shadow != null) {
                writer.writeRawBytes(shadow.encodeXML(marker, namespace));
            }
        }
        if (check == null) {
            if (effects != null) {
                writer.writeRawBytes(effects.encodeXML(marker, namespace));
            }
        }
        if (check == null) {
            if (font != null) {
                writer.writeRawBytes(font.encode(marker, namespace));
            }
        }
        // In the full form, a missing style or style value ends the element early without writing
        // any style bytes.
        if (check == null) {
            if (style == null || style.getValue() == null) {
                writer.writeOpenTag(tag);
                return writer.getOutput();
            }
        }
        // This is reached in the full form only when style has a value, and always when flags are
        // present, so in that case style and its value must be non-null. An empty value writes no
        // style bytes but still ends the element.
        if (!style.getValue().isEmpty()) {
            writer.writeRawBytes(style.encodeXML(marker, namespace));
        }
        writer.writeOpenTag(tag);
        return writer.getOutput();
    }

    static {
        // Decodes the string table by XORing each character with seed ^ key, where key cycles
        // through seven fixed values by position. Each segment's length comes from the character
        // just before it, except the first, which uses the starting c. Example: with l = -1 and c
        // = 15, l++ gives 0, chars 0..14 are read, l += c gives 15, charAt(15) becomes the next
        // length, and the next l++ skips that length character.
        String[] res = new String[6];
        int count = 0;
        String s = "";
        int length = s.length();
        char c = 15;
        int l = -1;
        int seed = 49;
        boolean secondPart = false;
        while (true) {
            l++;
            char[] chs = s.substring(l, l + c).toCharArray();
            int m = chs.length;
            int k = 0;
            // the first character is decoded before the length is checked
            do {
                int key;
                // Position k picks its key by k % 7, so k = 7 reuses the case 0 key.
                switch (k % 7) {
                    case 0:
                        key = 6;
                        break;
                    case 1:
                        key = 48;
                        break;
                    case 2:
                        key = 50;
                        break;
                    case 3:
                        key = 72;
                        break;
                    case 4:
                        key = 31;
                        break;
                    case 5:
                        key = 93;
                        break;
                    default:
                        key = 119;
                        break;
                }
                chs[k] = (char) (chs[k] ^ (seed ^ key));
                k++;
            } while (k < m);
            // Interning makes each result share identity with any equal literal.
            res[count++] = new String(chs).intern();
            l += c;
            if (l < length) {
                c = s.charAt(l);
                continue;
            }
            // After the first source ends, the loop switches once to a second source with its own
            // first length and seed, then stops when that one ends too.
            if (secondPart) {
                break;
            }
            secondPart = true;
            s = "";
            length = s.length();
            c = 6;
            l = -1;
            seed = 93;
        }
        // The constants are assigned from the finished table, so they are set only after both
        // sources are decoded.
        lookupKeys = res;
        TAG_KIND = lookupKeys[5];
        TAG_TEXT = lookupKeys[2];
        TAG_VALUE = lookupKeys[1];
        TAG_TYPE = lookupKeys[3];
    }
}

/*
 * Holds two string properties and eight typed child values, and render writes them through an
 * XmlWriter as one tagged element, with attributes taken from the strings and a body made of each
 * child's encodeXML bytes. Each render call reads DataObject.isEnabled(). The optional children
 * and the options null checks are used only when the resulting flag array is non-null. Attribute
 * names come from NAMES, which the static block fills when the class loads.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.KeyUsage;
import pl.com.galmelix.xml.tasks.ModuleSerialNumber;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

/**
 * Abstract, so instances come from subclasses. The setters accept null without checks, but render
 * dereferences header, footer and meta unconditionally, so those three must be set before render
 * is called.
 */
public abstract class Element2 extends XmlNodeBase {

    private String value = null;
    /**
     * Written last by render. It is skipped when its getValue() text is empty, and in the enabled
     * path also when the object or its text is null.
     */
    private ModuleSerialNumber options = null;
    private String label = null;
    private Base64Binary style = null;
    private Issuer footer = null;
    private Serial meta = null;
    private Subject header = null;
    private ValidFrom script = null;
    private ValidTo extra = null;
    private KeyUsage link = null;

    public String getValue() {
        return value;
    }

    public void setValue(String newValue) {
        value = newValue;
    }

    public ModuleSerialNumber getOptions() {
        return options;
    }

    public void setOptions(ModuleSerialNumber newOptions) {
        options = newOptions;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String newLabel) {
        label = newLabel;
    }

    public Base64Binary getStyle() {
        return style;
    }

    public void setStyle(Base64Binary newStyle) {
        style = newStyle;
    }

    public Issuer getFooter() {
        return footer;
    }

    public void setFooter(Issuer newFooter) {
        footer = newFooter;
    }

    public Serial getMeta() {
        return meta;
    }

    public void setMeta(Serial newMeta) {
        meta = newMeta;
    }

    public Subject getHeader() {
        return header;
    }

    public void setHeader(Subject newHeader) {
        header = newHeader;
    }

    public ValidFrom getScript() {
        return script;
    }

    public void setScript(ValidFrom newScript) {
        script = newScript;
    }

    public ValidTo getExtra() {
        return extra;
    }

    public void setExtra(ValidTo newExtra) {
        extra = newExtra;
    }

    public KeyUsage getLink() {
        return link;
    }

    public void setLink(KeyUsage newLink) {
        link = newLink;
    }

    public byte[] render(final String tag, final String prefix, final String uri) {
        // A non-null empty array stands for isEnabled() being true. Only its nullness is tested
        // below, never its contents.
        final String[] flags = DataObject.isEnabled() ? new String[0] : null;
        final XmlWriter writer = new XmlWriter(prefix, uri);
        writer.writeIndented(tag);
        // Starts as the label. In the enabled path it is replaced by value, so the second
        // attribute test checks value. With flags null, the value attribute is gated on label
        // instead.
        String attribute = this.label;
        // The labeled block lets the inner test leave early. Inside the enabled branch flags is
        // non-null, so that break is not taken there.
        attributes: {
            if (flags != null) {
                if (attribute != null) {
                    writer.writeAttribute(Element2.NAMES[3], this.label);
                }
                if (flags == null) {
                    break attributes;
                }
                attribute = this.value;
            }
            if (attribute != null) {
                writer.writeAttribute(Element2.NAMES[6], "" + this.value);
            }
            // valid comes from XmlNodeBase. Header, footer and meta then follow in this fixed
            // order, each encoded with the same prefix and uri.
            writer.writeBlankLine(valid);
            writer.writeRawBytes(header.encodeXML(prefix, uri));
            writer.writeRawBytes(footer.encodeXML(prefix, uri));
            writer.writeRawBytes(meta.encodeXML(prefix, uri));
        }
        // The four optional children are written only when flags is non-null and the field is set,
        // in the order link, script, extra, style.
        if (flags != null) {
            if (this.link != null) {
                writer.writeRawBytes(link.encodeXML(prefix, uri));
            }
        }
        if (flags != null) {
            if (this.script != null) {
                writer.writeRawBytes(script.encodeXML(prefix, uri));
            }
        }
        if (flags != null) {
            if (this.extra != null) {
                writer.writeRawBytes(extra.encodeXML(prefix, uri));
            }
        }
        if (flags != null) {
            if (this.style != null) {
                writer.writeRawBytes(style.encodeXML(prefix, uri));
            }
        }
        // Options are handled last. In the enabled path, a missing options object or a null text
        // ends the element early without writing options.
        ModuleSerialNumber currentOptions = this.options;
        if (flags != null) {
            if (currentOptions == null) {
                writer.writeOpenTag(tag);
                return writer.getOutput();
            }
            currentOptions = this.options;
        }
        String optionsText = currentOptions.getValue();
        if (flags != null) {
            if (optionsText == null) {
                writer.writeOpenTag(tag);
                return writer.getOutput();
            }
            optionsText = this.options.getValue();
        }
        // Only non-empty text produces options output.
        if (!optionsText.isEmpty()) {
            writer.writeRawBytes(this.options.encodeXML(prefix, uri));
        }
        // Every return path ends with writeOpenTag(tag) followed by getOutput(), pairing with the
        // writeIndented(tag) call at the start.
        writer.writeOpenTag(tag);
        return writer.getOutput();
    }

    public static final String NAME;
    public static final String KEY;
    public static final String TITLE;
    public static final String TYPE;
    public static final String LABEL;
    private static final String[] NAMES;

    // Decodes the string constants of this class at load time.
    static {
        // Seven slots, one per decoded chunk. count advances once per chunk across both passes.
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Each chunk's length is held as a char. The first comes from this literal, and later ones
        // are read from the encoded text at the position just past the previous chunk.
        char chunkLength = '\f';
        int position = -1;
        outer: while (true) {
            // The first pass uses key 45, and the second pass switches to 33.
            int key = 45;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int chunkKey = key;
                int checkEnd;
                // For chunks longer than one char, the loop first runs the end check, which fails
                // at index 0, before XORing. A one-char chunk goes straight to the XOR.
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (charCount <= charIndex) {
                            String value = new String(chars).intern();
                            // currentPass is -1 while the first string is read and 0 for the
                            // second. Only the second pass publishes the results.
                            switch (currentPass) {
                                case 0: {
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    // The public constants alias slots of NAMES. Slots 3 and 6,
                                    // which render uses as attribute names, are reachable only
                                    // through the private array.
                                    NAMES = decoded;
                                    NAME = Element2.NAMES[4];
                                    KEY = Element2.NAMES[0];
                                    TYPE = Element2.NAMES[2];
                                    LABEL = Element2.NAMES[5];
                                    TITLE = Element2.NAMES[1];
                                    break outer;
                                }
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    // First pass finished: switch to the second encoded string,
                                    // reset length and position, then fall through to set key 33
                                    // and pass 0.
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\b';
                                    position = -1;
                                    break;
                            }
                            key = 33;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            pass = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int mixKey = chunkKey;
                    int target = charIndex;
                    while (true) {
                        char ch = chars[target];
                        int salt;
                        // Each char is XORed with key ^ salt, with the salt cycling by index mod
                        // 7. For example, in the first pass index 3 gives salt 15 and 45 ^ 15 =
                        // 34, and in the second pass index 7 gives salt 102 and 33 ^ 102 = 71.
                        switch (charIndex % 7) {
                            case 0:
                                salt = 102;
                                break;
                            case 1:
                                salt = 77;
                                break;
                            case 2:
                                salt = 59;
                                break;
                            case 3:
                                salt = 15;
                                break;
                            case 4:
                                salt = 103;
                                break;
                            case 5:
                                salt = 63;
                                break;
                            default:
                                salt = 1;
                                break;
                        }
                        chars[target] = (char) (ch ^ (mixKey ^ salt));
                        charIndex++;
                        // The key is non-zero in both passes, so this breaks after every char and
                        // the outer loop re-runs the end check.
                        if (chunkKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        mixKey = chunkKey;
                        target = chunkKey;
                    }
                }
            }
        }
    }
}

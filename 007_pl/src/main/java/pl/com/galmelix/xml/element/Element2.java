package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class Element2 extends XmlNodeBase {
    public static final String TAG_KIND;
    public static final String TAG_TEXT;
    public static final String TAG_VALUE;
    public static final String TAG_TYPE;
    private static final String[] lookupKeys;
    private String label = null;
    private Position position = null;
    private Fill fill = null;
    private FooterPart stroke = null;
    private BinaryDataElement font = null;
    private ExtraPart shadow = null;
    private Effects effects = null;
    private Layout layout = null;
    private Style2 style = null;
    private String description = null;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Style2 getStyle() {
        return style;
    }

    public void setStyle(Style2 style) {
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

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public ExtraPart getShadow() {
        return shadow;
    }

    public void setShadow(ExtraPart shadow) {
        this.shadow = shadow;
    }

    public Effects getEffects() {
        return effects;
    }

    public void setEffects(Effects effects) {
        this.effects = effects;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public byte[] serialize(String tag, String marker, String namespace) {
        XmlWriter writer = new XmlWriter(marker, namespace);
        writer.startElement(tag);
        String[] check = Defaults.flags();
        if (check == null) {
            if (label != null) {
                writer.addAttribute(lookupKeys[0], label);
            }
        }
        // with flags set, the label decides whether the description is written
        if (check == null ? description != null : label != null) {
            writer.addAttribute(lookupKeys[4], "" + description);
        }
        writer.append(extraData);
        writer.append(position.serialize(marker, namespace));
        writer.append(fill.serialize(marker, namespace));
        writer.append(stroke.serialize(marker, namespace));
        if (check == null) {
            if (layout != null) {
                writer.append(layout.serialize(marker, namespace));
            }
        }
        if (check == null) {
            if (shadow != null) {
                writer.append(shadow.serialize(marker, namespace));
            }
        }
        if (check == null) {
            if (effects != null) {
                writer.append(effects.serialize(marker, namespace));
            }
        }
        if (check == null) {
            if (font != null) {
                writer.append(font.encode(marker, namespace));
            }
        }
        if (check == null) {
            if (style == null || style.getValue() == null) {
                writer.endElement(tag);
                return writer.getOutput();
            }
        }
        if (!style.getValue().isEmpty()) {
            writer.append(style.serialize(marker, namespace));
        }
        writer.endElement(tag);
        return writer.getOutput();
    }

    static {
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
            res[count++] = new String(chs).intern();
            l += c;
            if (l < length) {
                c = s.charAt(l);
                continue;
            }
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
        lookupKeys = res;
        TAG_KIND = lookupKeys[5];
        TAG_TEXT = lookupKeys[2];
        TAG_VALUE = lookupKeys[1];
        TAG_TYPE = lookupKeys[3];
    }
}

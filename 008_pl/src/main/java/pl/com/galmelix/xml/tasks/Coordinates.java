package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Coordinates extends XmlBase {
    public static final String elementName;
    private Page page = null;
    private StampLeft stampLeft = null;
    private StampWidth stampWidth = null;
    private StampBottom stampBottom = null;
    private StampHeight stampHeight = null;
    private static final String[] constants;

    // Decodes the string table
    static {
        String[] values = new String[8];
        int keyIndex = 0;
        String raw = "";
        int total = "".length();
        char segmentLength = '\u000b';
        int offset = -1;

        decoding:
        while (true) {
            int seed = 89;
            ++offset;
            String chunk = raw.substring(offset, offset + segmentLength);

            int state = -1;

            while (true) {
                int mode = state;
                char[] buffer = chunk.toCharArray();
                int bufferLimit = buffer.length;
                int i = 0;
                int dynamicLimit = bufferLimit;
                char[] current = buffer;
                int roll = seed;
                boolean proceed = false;
                if (bufferLimit > 1) {
                    proceed = true;
                }

                while (true) {
                    if (proceed) {
                        if (dynamicLimit <= i) {
                            String result = new String(current);
                            result = result.intern();

                            switch (mode) {
                                case 0:
                                    values[keyIndex++] = result;
                                    offset += segmentLength;
                                    if (offset < total) {
                                        segmentLength = raw.charAt(offset);
                                        break;
                                    }
                                    constants = values;
                                    elementName = constants[0];
                                    break decoding;
                                default:
                                    values[keyIndex++] = result;
                                    offset += segmentLength;
                                    if (offset < total) {
                                        segmentLength = raw.charAt(offset);
                                        continue decoding;
                                    }
                                    raw = "";
                                    total = "".length();
                                    segmentLength = 11;
                                    offset = -1;
                                    break;
                            }

                            seed = 14;
                            ++offset;
                            chunk = raw.substring(offset, offset + segmentLength);
                            state = 0;
                            break;
                        }
                        proceed = false;
                        continue;
                    }

                    int temp = roll;
                    char[] src = current;
                    int idx = i;

                    while (true) {
                        char currentChar = src[idx];

                        int mask;
                        switch (i % 7) {
                            case 0:
                                mask = 60;
                                break;
                            case 1:
                                mask = 45;
                                break;
                            case 2:
                                mask = 62;
                                break;
                            case 3:
                                mask = 84;
                                break;
                            case 4:
                                mask = 63;
                                break;
                            case 5:
                                mask = 69;
                                break;
                            default:
                                mask = 74;
                                break;
                        }

                        int combined = temp ^ mask;
                        src[idx] = (char) (currentChar ^ combined);
                        ++i;
                        if (roll != 0) {
                            proceed = true;
                            break;
                        }
                        temp = roll;
                        src = current;
                        idx = roll;
                    }
                }
            }
        }
    }


public byte[] encodeXML(String indentation, String indentUnit) {
    int removed = DataObject.probeFlag();
    XmlWriter xml = new XmlWriter(indentation, indentUnit);
    xml.writeValue(constants[7], dirty);

    int enabled = removed;

    if (enabled != 0) {
        if (page != null) {
            xml.writeRawBytes(page.encodeXML(indentation + "", indentUnit));
        }
    }
    if (enabled != 0) {
        if (stampLeft != null) {
            xml.writeRawBytes(stampLeft.encodeXML(indentation + "", indentUnit));
        }
    }
    if (enabled != 0) {
        if (stampWidth != null) {
            xml.writeRawBytes(stampWidth.encodeXML(indentation + "", indentUnit));
        }
    }
    if (enabled != 0) {
        if (stampBottom != null) {
            xml.writeRawBytes(stampBottom.encodeXML(indentation + "", indentUnit));
        }
    }
    if (stampHeight != null) {
        xml.writeRawBytes(stampHeight.encodeXML(indentation + "", indentUnit));
    }

    xml.writeElement(constants[0]);
    return xml.toByteArray();
}

public static Coordinates decode(Node node) throws XmlException {
    Coordinates obj = new Coordinates();
    obj.setNode(node);
    NodeList childNodes = node.getChildNodes();
    int seed = DataObject.getFlag();
    int index = 0;
    do {
        if (index < childNodes.getLength()) {
            if (seed != 0) {
                break;
            }
            String localName = childNodes.item(index).getLocalName();
            if (localName != null) {
                localName = childNodes.item(index).getLocalName();
                if (localName.equals(constants[5])) {
                    Page value = Page.decode(childNodes.item(index));
                    obj.setPage(value);
                } else if (childNodes.item(index).getLocalName().equals(constants[3])) {
                    StampLeft value = StampLeft.decode(childNodes.item(index));
                    obj.setStampLeft(value);
                } else if (childNodes.item(index).getLocalName().equals(constants[2])) {
                    StampWidth value = StampWidth.decode(childNodes.item(index));
                    obj.setStampWidth(value);
                } else if (childNodes.item(index).getLocalName().equals(constants[6])) {
                    StampBottom value = StampBottom.decode(childNodes.item(index));
                    obj.setStampBottom(value);
                } else if (childNodes.item(index).getLocalName().equals(constants[1])) {
                    StampHeight value = StampHeight.decode(childNodes.item(index));
                    obj.setStampHeight(value);
                }
            }
            ++index;
            if (seed == 0) continue;
        }
        break;
    } while (true);

    int length = childNodes.getLength();
    if (length == 0) {
        throw new XmlException(constants[4]);
    }

    return obj;
}

public Page getPage()
{
    return page; } public void setPage(Page v)
{
    page = v; } public StampLeft getStampLeft()
{
    return stampLeft; } public void setStampLeft(StampLeft v)
{
    stampLeft = v; } public StampWidth getStampWidth()
{
    return stampWidth; } public void setStampWidth(StampWidth v)
{
    stampWidth = v; } public StampBottom getStampBottom()
{
    return stampBottom; } public void setStampBottom(StampBottom v)
{
    stampBottom = v; } public StampHeight getStampHeight()
{
    return stampHeight; } public void setStampHeight(StampHeight v)
{
    stampHeight = v;
}

}

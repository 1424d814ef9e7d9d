/*
 * Models a boolean-valued XML element: decode reads it from a DOM node, keeping both its text and
 * a boolean flag, and encodeXML writes it back through the base class helper. A static initializer
 * builds the string table that supplies the element name, the text compared during decoding, the
 * default text and the error message. The constructors and setValue(boolean) keep the flag and the
 * text in step.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class DataEmbedding extends XmlElementBase
{
    /**
     * Set to the first table entry when the static initializer finishes; decode matches a node's
     * local name against this same entry.
     */
    public static final String elementName;
    /**
     * Boolean form of the element, kept in step with the inherited text value by setValue(boolean)
     * and decode.
     */
    private boolean value2 = false;
    /**
     * Assigned only at the end of the static block, once every slot in values has been filled.
     */
    private static final String[] constants;

    // Decodes the string table
    static {
        String[] values = new String[5];
        int keyIndex = 0;
        String raw = "";
        int total = "".length();
        char segmentLength = '\r';
        int offset = -1;

        // Each pass takes one chunk: the char at the current offset gives the chunk's length, and
        // the chunk's chars follow it.
        decoding:
        while (true) {
            int seed = 99;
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
                        // When every char of the chunk has been transformed, the text is interned
                        // and stored in the next slot. Mode tells the first source (default
                        // branch, seed 99) apart from the second (case 0, seed 122), and the
                        // second source's last chunk publishes the table.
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
                                    // When the first source runs out, decoding switches to a
                                    // second source, starting with a segment length of 5 and
                                    // offset -1 so the next ++offset lands on 0.
                                    raw = "";
                                    total = "".length();
                                    segmentLength = 5;
                                    offset = -1;
                                    break;
                            }

                            seed = 122;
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
                        // Each char is XORed with the seed combined with one of seven key values
                        // picked by position modulo 7, so position 8 uses the same key as position
                        // 1.
                        switch (i % 7) {
                            case 0:
                                mask = 10;
                                break;
                            case 1:
                                mask = 12;
                                break;
                            case 2:
                                mask = 58;
                                break;
                            case 3:
                                mask = 106;
                                break;
                            case 4:
                                mask = 74;
                                break;
                            case 5:
                                mask = 57;
                                break;
                            default:
                                mask = 79;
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


    public boolean isTrue() {
        return value2;
    }


    public byte[] encodeXML(String indentation, String indentUnit) {
        // Serialization is handed to the base class helper, with the second table entry as its
        // argument.
        return buildSignedElement(constants[1], indentation, indentUnit);
    }


    public static DataEmbedding decode(Node node) throws XmlException {
        // The flag is read once. When it is zero and the node has no first child, decode falls
        // back to the default text. When it is nonzero, the child's text is parsed and the early
        // return is skipped, so the default text replaces the stored text while value2 keeps the
        // parsed result.
        int mode = DataObject.getFlag();

        if (node.getLocalName().equals(constants[0])) {
            DataEmbedding result = new DataEmbedding();
            result.setNode(node);
            Node child = node.getChildNodes().item(0);

            int len = mode;

            if (len != 0 || child != null) {
                String v = DomSerializer.identity(child.getNodeValue());
                result.setValue(v);
                // The comparison ignores case, so any casing of the table entry sets the flag; any
                // other text leaves it false.
                result.value2 = v.equalsIgnoreCase(constants[2]);
                if (len == 0) {
                    return result;
                }
            }

            result.setValue(constants[3]);
            return result;
        }

        // Any node whose local name is not the element name is rejected.
        throw new XmlException(constants[4]);
    }


    public DataEmbedding() {
    }


    public DataEmbedding(boolean newValue) {
        setValue(newValue);
    }


    /**
     * Sets both forms together so isTrue and the serialized text agree; for example, passing true
     * stores the text "true".
     */
    public void setValue(boolean newValue) {
        this.value2 = newValue;
        this.value = Boolean.toString(newValue);
    }
}

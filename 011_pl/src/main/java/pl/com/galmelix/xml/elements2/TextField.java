/*
 * Parses a DOM element into a TextField processor. The static block fills a three-entry name table
 * once, at class load. Of that table, parse uses NAMES[0] as the required element name and
 * NAMES[1] as the XmlException message; TYPE and buildSignature's prefix both use NAMES[2]. parse
 * keeps the node and position, then stores the first child's value as the key name, unless
 * ConfigParser reports a shared value.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class TextField extends BaseXmlProcessor {
    public final static String TYPE;

    private static final String[] NAMES;

    // Decodes the name table from an encoded source made of length-prefixed chunks.
    static {
        final String[] $encodedArray = new String[3];
        int $index = 0;
        final String $value = "";
        final int $encodeNum = "".length();
        char $step = '\u0017';
        int $start = -1;
        final int $key = 33;
        while (true) {
            // The first chunk's length is the initial $step. Each later length is the char that
            // follows the previous chunk, and this increment steps past that char.
            $start++;
            final char[] $charArray = $value.substring($start, $start + $step).toCharArray();
            int $len = $charArray.length;
            int $i = 0;
            // Each char is XORed with $key combined with one of seven constants, chosen by index
            // mod 7. The do-while runs at least once per chunk.
            do {
                if ($i % 7 == 0) {
                    $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 70));
                } else {
                    if ($i % 7 == 1) {
                        $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 80));
                    } else {
                        if ($i % 7 == 2) {
                            $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 87));
                        } else {
                            if ($i % 7 == 3) {
                                $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 125));
                            } else {
                                if ($i % 7 == 4) {
                                    $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 85));
                                } else {
                                    if ($i % 7 == 5) {
                                        $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 125));
                                    } else {
                                        $charArray[$i] = (char) ($charArray[$i] ^ ($key ^ 54));
                                    }
                                }
                            }
                        }
                    }
                }
                $i++;
            } while ($len > $i);
            // Interning lets equal decoded names share one String instance.
            $encodedArray[$index++] = new String($charArray).intern();
            // Decoding stops once the next chunk would start at or past the end of the source.
            if (($start += $step) < $encodeNum) {
                $step = $value.charAt($start);
                continue;
            }
            break;
        }
        NAMES = $encodedArray;
        TYPE = NAMES[2];
    }

    @Override
    public byte[] buildSignature(final String name, final String greatestVal, final String varName) {
        // Delegates to the inherited builder, with NAMES[2] (the same value as TYPE) as the
        // prefix.
        return buildSignatureWithPrefix(name, TextField.NAMES[2], greatestVal, varName);
    }

    public static TextField parse(Node node, final int num) throws XmlException {
        final String sharedValue = ConfigParser.getSharedValue();
        if (!node.getLocalName().equals(TextField.NAMES[0])) {
            throw new XmlException(TextField.NAMES[1]);
        }
        TextField ret = new TextField();
        ret.setNode(node);
        ret.setPosition(num);
        String val = "";
        // Only the first child node is read, and it is null when the element has no children.
        node = node.getChildNodes().item(0);
        // A non-null shared value returns the result early, with no key name set.
        if (sharedValue != null) {
            return ret;
        }
        // val keeps its empty default when there is no child or the child has no node value.
        if (node != null && node.getNodeValue() != null) {
            val = DomSerializer.identity(node.getNodeValue());
        }
        ret.setKeyName(val);
        return ret;
    }
}

/*
 * Gives signature elements a default way to serialize their payload: buildPayload passes the first
 * entry of a string table, built once in the static initializer, to the inherited encodeSegment
 * along with the caller's prefix and encoding. DEFAULT_VALUE publishes the table's second entry.
 * Subclasses can replace buildPayload; BinaryPayload does so to write attributes and Base64 data.
 */
package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

/**
 * Base element whose payload is written under a fixed tag.
 */
public abstract class PayloadBase extends AbstractSignatureElement {

    private final static String[] TABLE;
    public final static String DEFAULT_VALUE;

    public byte[] buildPayload(final String prefix, final String encoding) {
        return this.encodeSegment(TABLE[0], prefix, encoding);
    }

    /**
     * Initializes the static tables
     */
    static {
        final int length = "".length();
        int i = -1;
        // The first chunk's length is fixed here; each later chunk's length is read from the
        // character just after the previous chunk, so the source alternates encoded chunks with
        // length markers.
        int chunk = 12;
        final String[] result = new String[2];
        int resultsIterator = 0;
        String str = "";
        while (true) {
            i++;
            final char[] charArray = str.substring(i, i + chunk)
                    .toCharArray();
            int j = 0;
            // each character is XOR-ed with a position-dependent mask
            do {
                final char c = charArray[j];
                final char result2;
                switch (j % 7) {
                    case 0:
                        result2 = (char) 123;
                        break;
                    case 1:
                        result2 = (char) 6;
                        break;
                    case 2:
                        result2 = (char) 115;
                        break;
                    case 3:
                    case 4:
                        result2 = (char) 85;
                        break;
                    case 5:
                        result2 = (char) 72;
                        break;
                    default:
                        result2 = (char) 18;
                        break;
                }
                // The mask pairs a constant key with a value picked by position modulo 7, so equal
                // characters encode differently at different offsets; for j = 8, j % 7 is 1 and
                // the mask is 51 ^ 6 = 53.
                charArray[j] = (char) (c ^ (51 ^ result2));
                j++;
            } while (j < charArray.length);
            result[resultsIterator++] = new String(charArray).intern();

            if ((i += chunk) >= length) {
                break;
            }
            chunk = str.charAt(i);
        }
        TABLE = result;
        // DEFAULT_VALUE must be assigned after TABLE so it reads the filled array.
        DEFAULT_VALUE = TABLE[1];
    }
}

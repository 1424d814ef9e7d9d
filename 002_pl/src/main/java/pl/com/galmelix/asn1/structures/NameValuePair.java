/*
 * Holds an object identifier name and an octet string value, encoded as a SEQUENCE in that order.
 * The static block rebuilds two strings from a length-prefixed character table, turns them into
 * the NAME_TYPE and VALUE_TYPE identifiers, and creates the shared ValueTemplate that getTemplate
 * returns. Each instance keeps both fields plus a private encoder SEQUENCE filled in the
 * constructor, and encode writes only that encoder.
 */
package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class NameValuePair implements ASN1Value {
    private OBJECT_IDENTIFIER name = null;
    private OCTET_STRING value = null;
    private SEQUENCE encoder = new SEQUENCE();
    private static final Tag tag;

    static 
    {
        // Decodes the string table: length-prefixed segments, each char XOR-ed with the key and a seven-step mask
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u0012';
        // position starts at -1 so the increment at the loop head lands on index 0 for the first
        // segment; for later segments it skips the length char that precedes them.
        int position = -1;
        int key = 113;
        while (true)
        {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles every seven chars: index 9 takes case 2, so that char is XORed
                // with 113 ^ 81.
                switch (index % 7)
                {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 90;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 7;
                    break;
                default:
                    mask = 85;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After this step position points at the next length char, or past the end once the
            // last segment is read, which ends the loop.
            position += segmentLength;
            if (position < dataLength)
            {
                segmentLength = data.charAt(position);
                continue;
            }
            break;
        }
        // The table has room for two strings; the first becomes NAME_TYPE and the second
        // VALUE_TYPE.
        NAME_TYPE = new OBJECT_IDENTIFIER(decoded[0]);
        VALUE_TYPE = new OBJECT_IDENTIFIER(decoded[1]);
        tag = SEQUENCE.TAG;
        template = new ValueTemplate();
    }

    private static final ValueTemplate template;
    public static final OBJECT_IDENTIFIER VALUE_TYPE;
    public static final OBJECT_IDENTIFIER NAME_TYPE;

    public OBJECT_IDENTIFIER getName()
    {
        return name;
    }

    public OCTET_STRING getValue()
    {
        return value;
    }

    public NameValuePair(OBJECT_IDENTIFIER name, OCTET_STRING value)
    {
        this.name = name;
        encoder.addElement(name);
        this.value = value;
        encoder.addElement(value);
    }

    @Override
    public Tag getTag()
    {
        return tag;
    }

    @Override
    public void encode(OutputStream outputstream)
        throws IOException
    {
        encode(tag, outputstream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream outputstream)
        throws IOException
    {
        // Writes the encoder built in the constructor, so implicitTag replaces the SEQUENCE tag
        // and the name and value fields are not read again.
        encoder.encode(implicitTag, outputstream);
    }

    public static ValueTemplate getTemplate()
    {
        return template;
    }

    static Tag getDefaultTag()
    {
        return tag;
    }

}

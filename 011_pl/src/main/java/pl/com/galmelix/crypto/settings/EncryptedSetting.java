/*
 * Holds an attached key, a key list and an integer state, and serializes itself as bytes framed by
 * a caller-given tag name. The content is chosen by the state and by the global flag from
 * Settings.isFlowEnabled, using tag names from a table the static block builds once per class
 * load. The state starts at -1, which matches no branch, so until attach or setState runs,
 * serialize writes only the frame. attach stores the key and sets state 3, the branch that writes
 * the key's own XML bytes, so state 3 (and state 1 with the flag off) needs a non-null key.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.XmlWriter;

public abstract class EncryptedSetting
{

    private CertInfoSettings key = null;
    private List<CertInfoSettings> keys = new ArrayList<CertInfoSettings>();
    /**
     * -1 matches none of the TYPE constants below.
     */
    private int state = -1;

    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    /**
     * Slots 0 to 7, filled only by the static block and read by serialize as fixed pairs.
     */
    private static final String[] tagNames;

    static
    {
        // decodes the string table from two packed segments
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first segment's first part is 30 chars long and is keyed with mask 116; later part
        // lengths come from the packed text itself.
        int partLength = 30;
        int index = -1;
        int mask = 116;
        boolean lastSegment = false;
        while(true)
        {
            // index starts at -1 and is bumped before each read, so the first part starts at 0 and
            // each later part starts just past the length char before it.
            index++;
            char[] chars = packed.substring(index, index + partLength).toCharArray();
            int i = 0;
            do
            {
                int salt;
                switch(i % 7)
                {
                case 0:
                    salt = 69;
                    break;
                case 1:
                    salt = 60;
                    break;
                case 2:
                    salt = 10;
                    break;
                case 3:
                    salt = 70;
                    break;
                case 4:
                    salt = 113;
                    break;
                case 5:
                    salt = 108;
                    break;
                default:
                    salt = 111;
                    break;
                }
                // Each char's key is mask XOR the salt picked by i mod 7.
                chars[i] = (char)(chars[i] ^ (mask ^ salt));
                i++;
            }
            while(i < chars.length);
            decoded[count++] = new String(chars).intern();
            index += partLength;
            if(index < packedLength)
            {
                // The char at index gives the next part's length as its code value, e.g. after a
                // 30-char first part, charAt(30) holds the length and that part starts at 31.
                partLength = packed.charAt(index);
                continue;
            }
            if(lastSegment)
                break;
            // The second segment is set up once, with a first part of 14 chars and mask 32;
            // lastSegment ends the loop when it runs out.
            packed = "";
            packedLength = packed.length();
            partLength = 14;
            index = -1;
            mask = 32;
            lastSegment = true;
        }
        tagNames = decoded;
    }
    
    public List<CertInfoSettings> getKeys()
    {
        return keys;
    }

    public void setKeys(List<CertInfoSettings> b)
    {
        this.keys = b;
    }

    public void attach(CertInfoSettings a)
    {
        this.key = a;
        // 3 is TYPE_THREE, the state in which serialize writes this key's bytes when the flag is
        // set.
        state = 3;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int c)
    {
        this.state = c;
    }

    /**
     * Writes tagName through writeIndented, then one state-chosen block of content, then tagName
     * again through writeOpenTag, and returns the writer's output.
     */
    public byte[] serialize(String tagName, String password) throws Exception
    {
        boolean boolean0;
        boolean0 = Settings.isFlowEnabled();
        XmlWriter writer;
        int state;

        writer = new XmlWriter("", password);
        writer.writeIndented(tagName);
        writer.writeBlankLine(true);

        // Each branch leaves this block through break, so at most one kind of content is written
        // before the closing tagName call.
        written:
        {
            state = getState();
            if(!boolean0)
            {
                // with the flag cleared only the key bytes are written, and only in state one
                if(state == TYPE_ONE)
                {
                    try
                    {
                        writer.writeRawBytes(key.toXmlBytes(password));
                    }
                    catch(Exception e)
                    {
                        // passThrough returns the same exception, so the caught exception,
                        // including a NullPointerException from a null key, is thrown again
                        // unchanged.
                        throw passThrough(e);
                    }
                }
                break written;
            }
            // With the flag set, states map to tag pairs: 0 to slots 2 and 6, 1 to 3 and 7, 2 to 4
            // and 1, 4 to 0 and 5.
            if(state == TYPE_ZERO)
            {
                try
                {
                    writer.writePrefixed(tagNames[2], false);
                    writer.writeOpenTag(tagNames[6]);
                }
                catch(Exception e)
                {
                    throw passThrough(e);
                }
                break written;
            }

            state = getState();
            if(state == TYPE_ONE)
            {
                try
                {
                    writer.writePrefixed(tagNames[3], false);
                    writer.writeOpenTag(tagNames[7]);
                }
                catch(Exception e)
                {
                    throw passThrough(e);
                }
                break written;
            }

            state = getState();
            if(state == TYPE_TWO)
            {
                try
                {
                    writer.writePrefixed(tagNames[4], false);
                    writer.writeOpenTag(tagNames[1]);
                }
                catch(Exception e)
                {
                    throw passThrough(e);
                }
                break written;
            }

            state = getState();
            if(state == TYPE_FOUR)
            {
                try
                {
                    writer.writePrefixed(tagNames[0], false);
                    writer.writeOpenTag(tagNames[5]);
                }
                catch(Exception e)
                {
                    throw passThrough(e);
                }
                break written;
            }

            state = getState();
            // State 3 writes the key's XML bytes; TYPE_FIVE and any other value fall through with
            // no content.
            if(state == TYPE_THREE)
            {
                try
                {
                    writer.writeRawBytes(key.toXmlBytes(password));
                }
                catch(Exception e)
                {
                    throw passThrough(e);
                }
            }
        }
        writer.writeOpenTag(tagName);
        return writer.getOutput();
    }

    public CertInfoSettings getKey()
    {
        return key;
    }

    private static Exception passThrough(Exception e)
    {
        return e;
    }
}

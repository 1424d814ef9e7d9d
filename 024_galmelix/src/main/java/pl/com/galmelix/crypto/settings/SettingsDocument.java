/*
 * Keeps a list of CertIdSettings entries, a current entry and an integer state, and turns them
 * into bytes through XmlWriter. toBytes always writes the encoding prefix, a blank line and a
 * closing open tag, and the state chooses what goes between them. That middle part is either a
 * pair of names from a table or the current entry's own encoding. The name table is built once at
 * class load by unpacking length-prefixed XOR-masked chunks from two packed strings.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class SettingsDocument
{
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    private CertIdSettings current = null;
    private List<CertIdSettings> items = new ArrayList<CertIdSettings>();
    /**
     * Starts at -1, which matches no TYPE_ constant, so toBytes writes no body until a state is
     * set.
     */
    private int state = -1;
    private static final String[] attributeNames;

    static
    {
        // the names are stored as length-prefixed scrambled chunks in two packed strings
        final int[] key =
            {
                33, 108, 90, 108, 64, 1, 71
            };
        String[] names = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk uses this fixed length; each later length is read from the char
        // stored right after the previous chunk.
        int chunkLength = 30;
        int position = -1;
        int seed = 62;
        boolean lastPart = false;
        while (true)
        {
            // position sits on the length char before each chunk, so starting at -1 makes the
            // first chunk begin at 0 with no prefix.
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                // The mask is seed ^ key[index % 7], so the key repeats every seven chars; at
                // index 8 it uses key[1] = 108, giving 62 ^ 108 = 82.
                chars[index] = (char) (chars[index] ^ (seed ^ key[index % 7]));
                index++;
            }
            while (index < chars.length);
            names[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the first string runs out, a second pass restarts with length 14 and seed 79;
            // lastPart ends the loop once that pass runs out too, and both passes together must
            // yield at most eight chunks for names.
            if (lastPart)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 14;
            position = -1;
            seed = 79;
            lastPart = true;
        }
        attributeNames = names;
    }

    public List<CertIdSettings> getItems()
    {
        return items;
    }

    public void setItems(List<CertIdSettings> items)
    {
        this.items = items;
    }

    public void setCurrent(CertIdSettings currentCertIdSettings)
    {
        this.current = currentCertIdSettings;
        // Setting the current entry also forces TYPE_3, so toBytes emits its encoding unless
        // setState changes the state afterwards.
        this.state = TYPE_3;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public byte[] toBytes(String encoding, String root) throws Exception
    {
        String rootName = root;
        XmlNodeBase[] settings = Settings.getNodes();
        XmlWriter writer = new XmlWriter("", rootName);
        writer.writePrefixed(encoding, false);
        writer.writeBlankLine(true);
        // Without nodes, states 0, 1, 2 and 4 each write one prefixed name and one open tag taken
        // from attributeNames, and state 3 writes the current entry; since state holds one value,
        // at most one block runs.
        if (settings == null)
        {
            if (getState() == TYPE_0)
            {
                writer.writePrefixed(attributeNames[TYPE_1], false);
                writer.writeOpenTag(attributeNames[6]);
            }
            if (settings == null)
            {
                if (getState() == TYPE_1)
                {
                    writer.writePrefixed(attributeNames[2], false);
                    writer.writeOpenTag(attributeNames[3]);
                }
                if (settings == null)
                {
                    if (getState() == TYPE_2)
                    {
                        writer.writePrefixed(attributeNames[7], false);
                        writer.writeOpenTag(attributeNames[5]);
                    }
                    if (settings == null)
                    {
                        if (getState() == TYPE_4)
                        {
                            writer.writePrefixed(attributeNames[4], false);
                            writer.writeOpenTag(attributeNames[0]);
                        }
                        if (settings == null)
                        {
                            if (getState() == TYPE_3)
                            {
                                // current must be non-null here; setCurrent sets it together with
                                // the state, while setState(TYPE_3) alone does not.
                                writer.writeRawBytes(current.encode(rootName));
                            }
                        }
                    }
                }
            }
        }
        else if (getState() == TYPE_1)
        {
            writer.writeRawBytes(current.encode(rootName));
        }
        // The encoding string is written once more as a tag after any body, and getOutput returns
        // everything written so far.
        writer.writeOpenTag(encoding);
        return writer.getOutput();
    }

    public CertIdSettings getCurrent()
    {
        return current;
    }
}

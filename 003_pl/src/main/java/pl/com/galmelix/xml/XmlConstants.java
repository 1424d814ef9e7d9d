/*
 * Fills five string constants from encoded text when the class loads. The static block calls
 * decodeStrings twice with different keys; the second call starts writing where the first stopped.
 * decodeStrings cuts the text into length-prefixed chunks and XORs each char with the key and the
 * position-based mask.
 */
package pl.com.galmelix.xml;

public class XmlConstants  {

    public static final String DECLARATION;

    public static final String VERSION;

    public static final String ROOT;

    public static final String NAMESPACE;

    public static final String ENCODING;

    static
    {
        String[] decoded = new String[5];
        // The returned count makes the second call fill the slots after the first call's strings.
        int count = decodeStrings("", 8, 112, decoded, 0);
        decodeStrings("", 8, 91, decoded, count);
        // Slots map to constants in a fixed order unlike the declaration order.
        ROOT = decoded[4];
        NAMESPACE = decoded[0];
        ENCODING = decoded[1];
        DECLARATION = decoded[2];
        VERSION = decoded[3];
    }

    /**
     * Decodes length-prefixed chunks of the given data into the target array.
     * @return number of strings stored in the target array
     */
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int count)
    {
        int position = 0;
        // Only the first chunk's length comes from the caller. Each later length is the char right
        // after the previous chunk.
        int length = firstLength;
        while (true)
        {
            char[] chars = data.substring(position, position + length).toCharArray();
            int index = 0;
            do
            {
                // The mask index restarts at 0 for each chunk. For example, with key 112 at index
                // 9, mask gives 123 and 112^123 = 11.
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            }
            while (index < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= data.length())
            {
                return count;
            }
            length = data.charAt(position);
            position++;
        }
    }

    private static int mask(int index)
    {
        // The mask table repeats every seven chars.
        switch (index % 7)
        {
            case 0: return 25;
            case 1: return 83;
            case 2: return 123;
            case 3: return 11;
            case 4: return 69;
            case 5: return 124;
            default: return 86;
        }
    }

}//XmlConstants()

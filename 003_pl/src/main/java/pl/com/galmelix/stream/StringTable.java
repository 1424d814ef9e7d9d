/*
 * Builds nine string constants at class load by XOR-decoding length-prefixed records from two
 * packed blocks, then assigns the decoded entries to the named constants in a fixed, permuted
 * order.
 */
package pl.com.galmelix.stream;

public class StringTable {
	public static final String FIRST;
	public static final String SECOND;
	public static final String THIRD;
	public static final String FOURTH;
	public static final String FIFTH;
	public static final String SIXTH;
	public static final String SEVENTH;
	public static final String EIGHTH;
	public static final String NINTH;

	static
    {
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 6;
        int index = -1;
        int key = 127;
        boolean lastBlock = false;
        while(true)
        {
            index++;
            char[] chars = data.substring(index, index + partLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch(j % 7)
                {
                case 0:
                    mask = 119;
                    break;

                case 1:
                    mask = 77;
                    break;

                case 2:
                    mask = 28;
                    break;

                case 3:
                    mask = 61;
                    break;

                case 4:
                    mask = 56;
                    break;

                case 5:
                    mask = 125;
                    break;

                default:
                    mask = 117;
                    break;
                }
                // The XOR value is key ^ mask, where mask cycles through seven values by position;
                // at j = 8, j % 7 = 1 gives mask 77, and with key 127 that char is XORed with 50.
                chars[j] = (char)(chars[j] ^ (key ^ mask));
                j++;
            } while(j < chars.length);
            decoded[count++] = (new String(chars)).intern();
            // Records are length-prefixed: after a 6-char record at 0, index is 6 and the char
            // there sets the next length, then index++ on the next pass starts reading at 7; the
            // first length comes from partLength instead of the data.
            if((index += partLength) < dataLength)
            {
                partLength = data.charAt(index);
                continue;
            }
            // The second block restarts at index -1 with key 2, and lastBlock ends the loop once
            // that block runs out.
            if(lastBlock)
                break;
            // second block of encoded strings
            data = "";
            dataLength = data.length();
            partLength = 12;
            index = -1;
            key = 2;
            lastBlock = true;
        }
        SIXTH = decoded[2];
        FOURTH = decoded[4];
        FIRST = decoded[7];
        FIFTH = decoded[3];
        THIRD = decoded[6];
        SEVENTH = decoded[5];
        NINTH = decoded[1];
        SECOND = decoded[8];
        EIGHTH = decoded[0];
    }
}

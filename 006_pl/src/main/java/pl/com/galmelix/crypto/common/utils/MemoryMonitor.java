package pl.com.galmelix.crypto.common.utils;

public class MemoryMonitor
{
    private static long peakUsedMemory = 0;
    private static boolean debugEnabled = true;
    private static final String[] STRINGS;

    static
    {
        String[] decoded = new String[7];
        int count = decode(decoded, 0, "", '\u000f', 36);
        decode(decoded, count, "", '\u000f', 2);
        STRINGS = decoded;
    }

    // Napisy zapisane są zaszyfrowane, kolejne poprzedzone swoją długością
    private static int decode(String[] target, int index, String data, int firstLength, int key)
    {
        int[] masks = {60, 6, 46, 46, 86, 27, 110};
        int position = 0;
        int length = firstLength;
        while (true)
        {
            char[] chars = data.substring(position, position + length).toCharArray();
            int i = 0;
            do
            {
                chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
                i++;
            }
            while (i < chars.length);
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= data.length())
            {
                return index;
            }
            length = data.charAt(position);
            position++;
        }
    }
    
    public static void setDebugEnabled(boolean value)
    {
        debugEnabled = value;
    }
    
    public static void printMemoryUsage()
    {
        if (debugEnabled)
        {
            long usedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024;
            if (peakUsedMemory < usedMemory)
            {
                peakUsedMemory = usedMemory;
            }
            
            System.out.println(STRINGS[5]);
            System.out.println(STRINGS[4] + Runtime.getRuntime().totalMemory() / 1024 / 1024);
            System.out.println(STRINGS[2] + Runtime.getRuntime().maxMemory() / 1024 / 1024);
            System.out.println(STRINGS[1] + Runtime.getRuntime().freeMemory() / 1024 / 1024);
            System.out.println(STRINGS[6] + usedMemory);
            System.out.println();
            System.out.println(STRINGS[3] + peakUsedMemory);

            System.out.println(STRINGS[0]);
        }

    }
    
}

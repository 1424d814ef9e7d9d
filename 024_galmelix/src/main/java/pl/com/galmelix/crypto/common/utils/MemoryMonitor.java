package pl.com.galmelix.crypto.common.utils;

/**
 * Memory Monitor
 */
public class MemoryMonitor {

    private static long peakMemory = 0;

    private static boolean enabled = true;

    public static void setEnabled(boolean enabled){
        MemoryMonitor.enabled = enabled;
    }

    public static void printMemoryUsage(){
        if (enabled){
            long memory = ( Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/1024/1024;

            if (peakMemory < memory) peakMemory = memory;

            System.out.println(strings[0]);
            System.out.println(strings[5] + Runtime.getRuntime().totalMemory() / 1024 / 1024);
            System.out.println(strings[6] + Runtime.getRuntime().maxMemory() / 1024 / 1024);
            System.out.println(strings[1] + Runtime.getRuntime().freeMemory()/1024/1024);
            System.out.println(strings[4] + memory);
            System.out.println();
            System.out.println(strings[3]+peakMemory);
            System.out.println(strings[2]);
        }
    }

    /**************************************************************************/
    /*******  STRINGS            **********************************************/
    /**************************************************************************/

    private static final String[] strings;
    static{
        // Two XOR-encoded blocks of length-prefixed chunks, each with its own key
        String[] decoded = new String[7];
        int count = 0;
        String blob = "";
        int chunkLength = '\u000f';
        int pos = -1;
        int key = 2;
        boolean lastBlob = false;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 117;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blob.length()) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            chunkLength = '\u000e';
            pos = -1;
            key = 35;
            lastBlob = true;
        }
        strings = decoded;
    }

    /**************************************************************************/

}

/*
 * Prints JVM heap figures in whole megabytes to standard output while enabled, and keeps the
 * highest used value it has seen. Both the enabled switch and the peak are static state. The
 * static initializer builds the message table first, then sets the peak to 0 and turns printing
 * on. printMemoryUsage prints the detailed block and updates the peak only when
 * EngineException.getFlag() returns 0; in every enabled call it ends with one closing message
 * line.
 */
package pl.com.galmelix.crypto.common.utils;

public class MemoryMonitor
{
	/**
	 * Highest used heap in megabytes; it only rises, and only from readings taken while the flag
	 * is 0.
	 */
	private static long peakUsedMb;

    private static boolean enabled;

	/**
	 * Passing false silences all output, but printMemoryUsage still reads the flag on every call.
	 */
	public static void setEnabled(boolean enabled)
	{
		MemoryMonitor.enabled = enabled;
	}

	public static void printMemoryUsage()
	{
	    boolean released = EngineException.getFlag() == 0;
	    if (MemoryMonitor.enabled)
	    {
            // Integer division truncates to whole megabytes: 256 MiB total minus 100.5 MiB free is
            // 155.5 MiB, printed as 155.
            long used = (Runtime.getRuntime().totalMemory() -
                         Runtime.getRuntime().freeMemory()) / 1024 / 1024;
    		if (released)
    		{
    			// Because the peak is checked here, readings taken while the flag is nonzero never
    			// count toward it.
    			if (peakUsedMb < used)
    				peakUsedMb = used;

    	        System.out.println(MemoryMonitor.messages[3]);
    	        System.out.println(MemoryMonitor.messages[2] + Runtime.getRuntime().totalMemory() / 1024 / 1024);
    	        System.out.println(MemoryMonitor.messages[4] + Runtime.getRuntime().maxMemory() / 1024 / 1024);
    	        System.out.println(MemoryMonitor.messages[0] + Runtime.getRuntime().freeMemory() / 1024 / 1024);
                System.out.println(MemoryMonitor.messages[6] + used);

                System.out.println();

    	        System.out.println(MemoryMonitor.messages[5] + peakUsedMb);
    		}

    		// Printed whenever printing is enabled, whatever the flag returns.
    		System.out.println(MemoryMonitor.messages[1]);
	    }
	}

    private static final String[] messages;

    // decodes the message table from two encoded blocks of length-prefixed entries
    static
    {
        String[] values = new String[7];
        int counter = 0;
        String value = "";
        int lenght = "".length();
        char ch = '\r';
        int offset = -1;
        int code = 22;
        boolean lastPart = false;
        while (true)
        {
            offset++;
            String source = value.substring(offset, offset + ch);
            char[] chars = source.toCharArray();
            int i2 = 0;
            do
            {
                int mask;
                switch (i2 % 7)
                {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 48;
                    break;
                case 5:
                    mask = 82;
                    break;
                default:
                    mask = 33;
                    break;
                }
                // Each char is XORed with the block's code XORed with a mask chosen by the char's
                // position modulo 7.
                chars[i2] = (char) (chars[i2] ^ (code ^ mask));
                i2++;
            }
            while (i2 < chars.length);
            values[counter++] = new String(chars).intern();
            if ((offset += ch) < lenght)
            {
                ch = value.charAt(offset);
                continue;
            }
            if (lastPart)
                break;
            lastPart = true;
            value = "";
            lenght = "".length();
            ch = '\u0018';
            offset = -1;
            code = 50;
        }
        messages = values;
        peakUsedMb = 0;
        enabled = true;
    }
}

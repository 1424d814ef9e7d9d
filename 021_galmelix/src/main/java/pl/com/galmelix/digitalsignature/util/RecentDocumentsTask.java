/*
 * Runs a start-up step for a recent documents registry: it opens the document named by the first
 * argument, or else reopens the first stored recent document if a preference matches a fixed
 * value. A static initializer builds the three strings that run reads, so they exist before any
 * instance is used. The preferences are fetched again from the registry on each use rather than
 * held in a field.
 */
package pl.com.galmelix.digitalsignature.util;

/**
 * Opens the document given as argument or reopens the most recent document.
 */
@SuppressWarnings("cast")
class RecentDocumentsTask implements Runnable
{

    /**
     * Associated recent documents registry.
     */
    final RecentDocsRegistry owner;

    /**
     * Command line arguments.
     */
    final String[]           args;
    /**
     * Index 2 names the preference compared against index 0, and index 1 names the preference that
     * holds the threshold passed when reopening.
     */
    private static final String[] names;
    // Decodes the table of preference keys.
    static
    {
        String[] values = new String[3];
        int valueIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkSize = 4;
        int pos = -1;
    decode: for (;;)
        {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkSize)
                .toCharArray();
            int key = 8;
            int offset = 0;
            do
            {
                int mask;
                switch (offset % 7)
                {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                // Each char is XORed with key^mask, and the mask cycles by offset modulo 7; for
                // example offset 8 uses mask 62, so the char is XORed with 8^62 = 54.
                chars[offset] = (char)(chars[offset] ^ (key ^ mask));
                offset++;
            }
            while (offset < chars.length);
            String decoded = new String(chars).intern();
            values[valueIndex++] = decoded;
            // The char that follows each chunk gives the length of the next one, and the table is
            // published once pos reaches the end.
            if ((pos += chunkSize) < encodedLength)
            {
                chunkSize = encoded.charAt(pos);
                continue;
            }
            names = values;
            break decode;
        }
    }

    /**
     * Creates the task.
     * 
     * @param owner
     *            recent documents registry
     * @param args
     *            command line arguments
     */
    RecentDocumentsTask(RecentDocsRegistry owner, String[] args)
    {
        this.owner = owner;
        this.args = args;
    }

    /**
     * Executes recent documents integration actions.
     */
    @Override
    public void run()
    {
        // A command-line argument takes precedence over the stored list, and only the first
        // argument is used.
        if (args.length > 0)
        {
            owner.openDocument(args[0]);
        } else if (names[0].equalsIgnoreCase(RecentDocsRegistry
            .getPreferences(owner).getValue(names[2])))
        {
            String[] recentDocuments =
                RecentDocsRegistry.getPreferences(owner).getRecentDocuments();
            // The list must hold more than one entry, so a list with exactly one entry is not
            // reopened.
            if (recentDocuments != null
                && RecentDocsRegistry.getPreferences(owner)
                    .getRecentDocuments().length > 1)
            {
                int threshold =
                    Integer.parseInt(RecentDocsRegistry.getPreferences(owner)
                        .getValue(names[1]));
                // A negative value such as -3 becomes 1, while zero is passed through unchanged; a
                // non-numeric value makes parseInt throw NumberFormatException.
                if (threshold < 0) threshold = 1;
                RecentDocsRegistry.openRecentDocument(owner,
                    RecentDocsRegistry.getPreferences(owner)
                        .getRecentDocuments()[0], threshold);
            }
        }
    }
}

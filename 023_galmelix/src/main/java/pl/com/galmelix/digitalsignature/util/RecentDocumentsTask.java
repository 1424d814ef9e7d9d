/*
 * Opens a document when the task runs: the first passed value if there is one, otherwise the first
 * recent document from the owner's settings when a setting allows it. The owner and values are
 * fixed at construction, and the valueNames table is built once at class load before any run.
 */
package pl.com.galmelix.digitalsignature.util;

/**
 * Task that opens the first passed document or, when enabled in settings,
 * the most recent document.
 */
class RecentDocumentsTask implements Runnable {
    final DocumentLauncher owner;

    final String values[];

    RecentDocumentsTask(DocumentLauncher owner, String[] values) {
        this.owner = owner;
        this.values = values;
    }

    @Override
    public void run() {
        // Only the first value is used; any other values are ignored and settings are not read.
        if (values.length > 0) {
            owner.openDocument(values[0]);
            return;
        }
        // equalsIgnoreCase returns false for a null setting value, so a missing setting opens
        // nothing.
        if (valueNames[1].equalsIgnoreCase(DocumentLauncher.getSettings(owner).getValue(valueNames[0]))) {
            if (DocumentLauncher.getSettings(owner).getRecentDocuments() == null) {
                return;
            }
            String[] paths = DocumentLauncher.getSettings(owner).getRecentDocuments();
            // At least two recent entries are needed; with zero or one the task returns without
            // opening anything.
            if (paths.length <= 1) {
                return;
            }
            // parseInt throws NumberFormatException on a missing or non-numeric value; a negative
            // value such as -3 becomes 1, while 0 is kept.
            int index = Integer.parseInt(DocumentLauncher.getSettings(owner).getValue(valueNames[2]));
            if (index < 0) {
                index = 1;
            }
            String location = DocumentLauncher.getSettings(owner).getRecentDocuments()[0];
            DocumentLauncher.openRecentDocument(owner, location, index);
        }
    }

    // Encoded string table, decoded once at class load
    private static final String[] valueNames;
    static {
        String[] table = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int partLength = 16;
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                // Each char is XORed with 51 combined with a mask that cycles through seven values
                // by position.
                chars[index] = (char) (chars[index] ^ (51 ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            // The char after each segment gives the next segment's length.
            if ((position += partLength) >= dataLength) {
                break;
            }
            partLength = data.charAt(position);
        }
        valueNames = table;
    }
}

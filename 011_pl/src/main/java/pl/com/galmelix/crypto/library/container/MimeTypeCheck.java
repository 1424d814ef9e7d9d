/*
 * Holds a mime type and a label set by the caller, and compares the mime type, ignoring case, with
 * one fixed string built when the class loads. The static block produces expectedMimeType by
 * XOR-ing each char of a literal with an index-dependent mask. The instance fields are used
 * together with it only in isMimeTypeValid.
 */
package pl.com.galmelix.crypto.library.container;

/**
 * Stores a mime type and label pair and checks the mime type against the expected one.
 */
public class MimeTypeCheck {
    /**
     * Built once per class load and interned.
     */
    private final static String expectedMimeType;

    static {
        char[] tempCharArray = "".toCharArray();
        int length = tempCharArray.length;
        int index = 0;
        // each char is XOR-ed with 100 and a key cycling over 7 values
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 47;
                    break;
                case 4:
                    key = 118;
                    break;
                case 5:
                    key = 9;
                    break;
                default:
                    key = 5;
                    break;
            }
            // The mask is 100 ^ key, so chars at indices 0, 7, 14 and so on are XOR-ed with 100 ^
            // 122 = 30.
            tempCharArray[index] = (char) (tempCharArray[index] ^ (100 ^ key));
            index++;
        } while (index < length);
        expectedMimeType = new String(tempCharArray).intern();
    }

    private String mimeType = null;
    private String label = null;

    public String getMimeType() {
        return mimeType;
    }

    public String getLabel() {
        return label;
    }

    public void setMimeType(String __mimeType) {
        mimeType = __mimeType;
    }

    public void setLabel(String __label) {
        label = __label;
    }

    public boolean isMimeTypeValid() {
        String __someVar = ContainerSettings.getSharedValue();
        String __compared = mimeType;
        // With the shared value set, a null mime type returns false before equalsIgnoreCase is
        // reached. A non-null one is compared with expectedMimeType ignoring case, so a value that
        // differs only in letter case still passes.
        if (__someVar != null) {
            if (__compared == null) {
                return false;
            }
            __compared = expectedMimeType;
        }
        return __compared.equalsIgnoreCase(mimeType);
    }

}

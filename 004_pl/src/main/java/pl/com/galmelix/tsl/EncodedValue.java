package pl.com.galmelix.tsl;

import pl.com.galmelix.xml.document.TransformBase;

public class EncodedValue extends TransformBase {
    public static final String defaultLabel;

    private static final String[] TEXTS;

    static {
        final String[] texts = new String[2];
        int count = 0;
        final String source = "";
        final int sourceLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;

        // each chunk is prefixed by its length and decoded with a rotating mask
        while (true) {
            position++;
            final char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 86;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 24;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (7 ^ mask));
                index++;
            } while (index < chars.length);

            texts[count++] = new String(chars).intern();

            if ((position += chunkLength) < sourceLength) {
                chunkLength = source.charAt(position);
            } else {
                break;
            }
        }
        TEXTS = texts;
        defaultLabel = TEXTS[0];
    }

    public EncodedValue(String value) {
        this.setValue(value);
    }

    public byte[] transform(String str, String charset) {
        return this.build(TEXTS[1], str, charset);
    }
}

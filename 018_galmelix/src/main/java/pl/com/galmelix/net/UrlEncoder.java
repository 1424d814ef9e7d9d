/*
 * Percent-encodes a string for URLs one UTF-16 char at a time. Letters, digits and -_.!~*'() are
 * copied unchanged, and '/' is copied only when spaceAsPlus is false. Every other char is written
 * as its one-, two- or three-byte UTF-8 form, each byte formatted by toPercentHex. The class has
 * only static members and its private constructor blocks instances.
 */
package pl.com.galmelix.net;

public class UrlEncoder {
    /**
     * Built once at class load and used only by toPercentHex for byte values that give a single
     * hex digit.
     */
    private static final String singleDigitPrefix = decode("");

    private UrlEncoder() {
    }

    // Strings are stored XOR-scrambled with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index modulo 5, so index 7 uses the case 2 key, as index 2
            // does.
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    private static String toPercentHex(int c) {
        // toHexString gives lowercase digits with no leading zero, so 10 gives "a" and takes the
        // single-digit branch.
        String hex = Integer.toHexString(c);
        if (hex.length() == 1) {
            return singleDigitPrefix + hex;
        }
        // Two-digit values get a plain "%", e.g. 0x20 for a space gives "%20".
        return "%".concat(hex);
    }

    public static String encodeUrl(String str,
                                   boolean spaceAsPlus) {
        StringBuffer result = new StringBuffer();
        for (int p = 0; p < str.length(); p++) {
            char c = str.charAt(p);
            if ('A' <= c && c <= 'Z' ||
                    'a' <= c && c <= 'z' ||
                    '0' <= c && c <= '9' ||
                    c == '-' ||
                    c == '_' ||
                    c == '.' ||
                    c == '!' ||
                    c == '~' ||
                    c == '*' ||
                    c == '\'' ||
                    c == '(' ||
                    c == ')') {
                result.append(c);
            } else if (c == '/' && !spaceAsPlus) {
                result.append(c);
            } else if (c <= 0x7F) {
                result.append(toPercentHex(c));
            } else if (c <= 0x7FF) {
                // Two-byte UTF-8 for 0x80 to 0x7FF. For example, 0xE9 gives 0xC0|3 = 0xC3 and
                // 0x80|0x29 = 0xA9, so the output is "%c3%a9".
                result.append(toPercentHex(0xC0 | c >> 6));
                result.append(toPercentHex(0x80 | c & 0x3F));
            } else {
                result.append(toPercentHex(0xE0 | c >> 12));
                // Shift binds tighter than &, so this is (c >> 6) & 0x3F, the middle six bits.
                result.append(toPercentHex(0x80 | c >> 6 & 0x3F));
                result.append(toPercentHex(0x80 | c & 0x3F));
            }
        }
        return result.toString();
    }
}

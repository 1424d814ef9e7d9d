/*
 * Builds and reads an XML element, through the Apache Santuario ElementProxy base, that holds a
 * set of tokens as one space-joined attribute and can serve as a transform parameter. Every name,
 * attribute key and separator comes from a string table filled once in the static initializer. The
 * string constructor runs parseTokens first, then the set constructor sorts the tokens and writes
 * them out, while getTokenString reads an attribute back from a wrapped element. A static array
 * reached through setDecodedStrings and getDecodedStrings is shared with XmlElementFactory, and
 * while it is non-null the token loops leave early.
 */
package pl.zendato.xml.security.core.elements.params;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;

import pl.com.galmelix.xml.XmlNodeBase;

public class TokenAttribute extends ElementProxy implements TransformParam {
    /**
     * Shared table read by both classes; while it is null the normal paths run, and a non-null
     * value sends the token and child loops down their early-exit branches.
     */
    private static String[] SPLIT;

    /**
     * Table filled by the static initializer; every name and key below is an index into it, so
     * reordering entries changes the element's names.
     */
    private static final String[] STRINGS;

    public static final String keyOne;
    public static final String keyTwo;
    public static final String keyThree;

    static {
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 2;
        // Starts the shared table at null so both classes begin on the normal paths;
        // XmlElementFactory.buildNodeList may replace it later.
        setDecodedStrings(null);
        int key = 125;
        boolean lastBlock = false;
        int pos = -1;

        // Each block is prefixed by its length; characters are unmasked with the block key and a seven-step pattern
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 38;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);

            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // After each block, the character at pos gives the next block's length, so the read
            // position and the block length move forward together.
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            // When the first source runs out, the loop switches once to a second source with its
            // own key and first length, and lastBlock makes the second run-out end the loop.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 5;
            key = 109;
            pos = -1;
            lastBlock = true;
        }

        STRINGS = decoded;
        keyThree = STRINGS[6];
        keyTwo = STRINGS[7];
        keyOne = STRINGS[8];
    }

    /**
     * Splits and sorts the string with parseTokens before the set constructor writes it.
     */
    public TokenAttribute(Document doc, String tokenString) {
        this(doc, parseTokens(tokenString));
    }

    public TokenAttribute(Document doc, Set<String> tokens) {
        super(doc);
        String[] splitChars = getDecodedStrings();
        // A set that is already sorted is used as given; any other set is copied into a TreeSet,
        // so output order is sorted and repeatable, e.g. {b, a} is written as "a b".
        SortedSet<String> sorted = (splitChars == null) ? (!(tokens instanceof SortedSet) ? new TreeSet<>(tokens) : (SortedSet<String>) tokens) : (SortedSet<String>) tokens;

        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = sorted.iterator();

        while (iterator.hasNext()) {
            String token = iterator.next();
            if (splitChars != null) {
                return;
            }

            // The one table token is written as a different table entry with no space after it;
            // every other token gets a trailing space, and the trim below drops the last one.
            if (token.equals(STRINGS[9])) {
                sb.append(STRINGS[2]);
                if (splitChars != null) {
                    XmlNodeBase.setContext("");
                    sb.append(token).append(" ");
                }
            } else {
                sb.append(token).append(" ");
            }
        }

        // An empty set stores an empty attribute value.
        setLocalAttribute(STRINGS[3], sb.toString().trim());
    }

    public TokenAttribute(Element element, String action) throws XMLSecurityException {
        super(element, action);
    }

    public String getTokenString() {
        return getLocalAttribute(STRINGS[7]);
    }

    /**
     * Returns a sorted set in which repeated tokens appear once, e.g. pieces "b", "a", "a" give
     * {a, b}.
     */
    public static SortedSet<String> parseTokens(String tokenString) {
        String[] splitChars = getDecodedStrings();
        SortedSet<String> tokens = new TreeSet<>();

        // A null or empty string gives an empty set without splitting.
        if (splitChars == null)
            if (tokenString == null) return tokens;

        if (splitChars == null)
            if (tokenString.length() == 0) return tokens;

        // split reads the table entry as a regular expression and drops trailing empty pieces, but
        // doubled separators still yield one empty token.
        String[] split = tokenString.split(STRINGS[0]);

        int len = split.length;
        int i = 0;

        while (true) {
            if (i >= len) return tokens;
            String token = split[i];

            // This table token is stored as a different table entry instead of itself.
            boolean isSpecialCase = token.equals(STRINGS[10]);
            if (splitChars == null) {
                if (isSpecialCase) {
                    tokens.add(STRINGS[5]);
                    if (splitChars != null) {
                        tokens.add(token);
                    }
                } else {
                    tokens.add(token);
                }
            }

            i++;
            if (splitChars != null) return tokens;
        }
    }

    @Override
    public String getBaseLocalName() {
        return STRINGS[1];
    }

    @Override
    public String getBaseNamespace() {
        return STRINGS[4];
    }

    /**
     * Replacing the table here changes the branches taken by both classes from then on.
     */
    public static void setDecodedStrings(String[] strings) {
        SPLIT = strings;
    }

    public static String[] getDecodedStrings() {
        return SPLIT;
    }
}

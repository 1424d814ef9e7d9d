/*
 * Holds a set of class-style names as one space-separated attribute on an element proxy, and turns
 * such a string back into a sorted set. At class load a static block decodes the string table that
 * supplies every attribute name, separator and special value used below. The static decodeTable
 * field is shared state: it is set non-null during class initialization, XmlNodeFactory.fromPairs
 * may replace it, and most branches here run only while it is non-null. Build a value with
 * parseClassNames and pass it to a constructor, or wrap an existing element with the Element
 * constructor.
 */
package pl.ralritia.xml.model.core.elements.text;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.xml.NodeBase;

public class ClassNames extends ElementProxy
implements TransformParam {

    /**
     * Decoded once by the static block; every member below reads it by fixed index, so the order
     * of decoded entries matters.
     */
    private static final String[] strings;
    /**
     * Shared switch read through getDecodeTable; it is set before any decoding starts, and
     * XmlNodeFactory.fromPairs can replace it.
     */
    private static int[] decodeTable;

    public static final String KEY_ROOT;
    public static final String KEY_SEPARATOR;
    public static final String KEY_TAG;

    static {
        String[] decoded = new String[11];
        int count = 0;
        setDecodeTable(new int[4]);
        // Two encoded blocks; every entry after the first one of a block is preceded by its length
        String data = "";
        int dataLength = "".length();
        int entryLength = 2;
        int position = -1;
        int key = 85;
        boolean secondBlock = false;
        // Each pass takes entryLength chars after position, XORs char i with key ^ mask, where
        // mask cycles over seven constants by i mod 7, and interns the result; position then lands
        // on the next length char or past the end of the block.
        while (true) {
            position++;
            char[] chars = data.substring(position, position + entryLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += entryLength;
            // A length char remains, so read it and decode the next entry of the same block.
            if (position < dataLength) {
                entryLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // First block finished: restart on the second block with its own key and first entry
            // length; the next time the end is reached the loop exits.
            data = "";
            dataLength = "".length();
            entryLength = 5;
            position = -1;
            key = 87;
            secondBlock = true;
        }
        strings = decoded;
        // The public keys are aliases into the decoded table, so they must be set after strings is
        // assigned.
        KEY_TAG = strings[5];
        KEY_SEPARATOR = strings[3];
        KEY_ROOT = strings[10];
    }

    public ClassNames(Document dom, String value) {
        this(dom, parseClassNames(value));
    }

    /**
     * Copying into a TreeSet makes the attribute independent of the caller's iteration order and
     * drops duplicates; a SortedSet is used as given, keeping its own comparator.
     */
    public ClassNames(Document dom, Set<String> newClassNames) {
        super(dom);
        SortedSet<String> classNames = null;
        if (getDecodeTable() != null) {
            if (!(newClassNames instanceof SortedSet<?>)) {
                classNames = new TreeSet<String>(newClassNames);
            } else {
                classNames = (SortedSet<String>) newClassNames;
            }
        } else {
            classNames = (SortedSet<String>) newClassNames;
        }

        StringBuilder newValue = new StringBuilder();
        if (getDecodeTable() == null) {
            NodeBase.setLocked(NodeBase.isUnlocked());
        }
        // Example: {"b","a"} gives "a b" when neither equals strings[8]; a name equal to
        // strings[8] is written as strings[1] instead, and trim removes the trailing space.
        for (String className : classNames) {
            if (getDecodeTable() != null) {
                if (className.equals(strings[8])) {
                    newValue.append(strings[1]);
                    if (getDecodeTable() != null) {
                        continue;
                    }
                }
                newValue.append(className);
            }
            newValue.append(" ");
        }
        setLocalAttribute(strings[6], newValue.toString().trim());
    }


    public ClassNames(Element e, String tagName) throws XMLSecurityException {
        super(e, tagName);
    }

    public String getTextValue() {
        return getLocalAttribute(strings[3]);
    }

    /**
     * Null or empty input yields an empty set while the decode table is set; otherwise the text is
     * split with strings[0] as a regular expression, and String.split drops trailing empty pieces.
     */
    public static SortedSet<String> parseClassNames(String sc) {
        SortedSet<String> ret = new TreeSet<String>();

        String trimmedClassName = sc;
        String[] classNames = null;
        if (getDecodeTable() != null) {
            if (sc == null) {
                return ret;
            } else {
                trimmedClassName = sc;
            }
        }

        if (getDecodeTable() != null) {
            if (trimmedClassName.length() == 0) {
                return ret;
            } else {
                trimmedClassName = sc;
            }
        }

        classNames = trimmedClassName.split(strings[0]);
        for (String className : classNames) {
            if (getDecodeTable() != null) {
                // An entry equal to strings[7] is stored as strings[9]; the TreeSet then sorts the
                // result and collapses duplicates.
                if (className.equals(strings[7])) {
                    ret.add(strings[9]);
                } else {
                    ret.add(className);
                }
            }
        }
        return ret;
    }

    @Override
    public String getBaseLocalName() {
        return strings[4];
    }

    @Override
    public String getBaseNamespace() {
        return strings[2];
    }

    /**
     * Setting null turns off the branches guarded by getDecodeTable in the constructor and in
     * parseClassNames.
     */
    public static void setDecodeTable(int[] decodeTable) {
        ClassNames.decodeTable = decodeTable;
    }

    public static int[] getDecodeTable() {
        return decodeTable;
    }

}

/*
 * Wraps a DOM element, through the XML Security ElementProxy base, that keeps a space-joined list
 * of tokens in one attribute, and converts between that attribute text and a sorted set of tokens.
 * Every constant and attribute name comes from a string table built once in the static
 * initializer. The static initialized flag is set there and can be changed through setInitialized.
 * isReady reports its negation, and the constructor and parseTokens test it before doing their
 * work; TypedElement reads and flips the same flag.
 */
package pl.calbetor.lib.xml.core.model.element;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;

public class TokenAttribute extends ElementProxy implements TransformParam {
    public static final String ELEMENT_NAME;
    public static final String ATTR_NAME;
    public static final String VALUE_KEY;
    private static final String[] strings;
    private static boolean initialized;

    static {
        String[] decoded = new String[11];
        int count = 0;
        // Set before anything else runs, so isReady returns false on the normal paths below.
        setInitialized(true);

        // Decodes the string table: each entry is prefixed by its length and xored with a per-part key
        String string = "";
        int length = string.length();
        char chr = 39;
        int pos = -1;
        int key = 116;
        boolean lastPart = false;
        while(true) {
            // Each pass takes chr characters after pos and xors each with key and a mask that
            // repeats every seven characters. It interns the result into the next slot, then reads
            // the character at the new pos as the length of the next entry.
            ++pos;
            String encrypedString = string.substring(pos, pos+chr);
            char[] c = encrypedString.toCharArray();
            int i = 0;
            do {
                c[i] = (char) (c[i] ^ key ^ ( (i%7==0) ? 123 : (i%7==1) ? 36 : (i%7==2) ? 70 : (i%7==3) ? 47 : (i%7==4) ? 30 : (i%7==5) ? 34 : 40 ));
                i++;
            } while(i < c.length);
            decoded[count++] = new String(c).intern();
            pos += chr;
            if(pos < length) {
                chr = string.charAt(pos);
                continue;
            }
            // When the first source runs out, the loop switches once to a second source with its
            // own first length and key; lastPart ends the loop after that one.
            if(lastPart)
                break;
            string = "";
            length = string.length();
            chr = 8;
            pos = -1;
            key = 33;
            lastPart = true;
        }

        strings = decoded;
        VALUE_KEY = strings[10];
        ELEMENT_NAME = strings[6];
        ATTR_NAME = strings[2];
    }

    public TokenAttribute(Document doc, String elementName) {
        this(doc, parseTokens(elementName));
    }

    /**
     * Builds the attribute text from the set. A set that is not sorted is copied into a TreeSet,
     * so tokens come out in natural order. Each token is followed by a space, except strings[8],
     * which is written as strings[5] with no space; the final trim drops the trailing space. For
     * example, {b, a} becomes "a b".
     */
    public TokenAttribute(Document doc, Set<String> elementClasses) {
        super(doc);
        boolean ready = isReady();
        SortedSet<String> sortedElementClasses;
        if(ready) {
            sortedElementClasses = (SortedSet<String>)elementClasses;
        } else if(!( elementClasses instanceof SortedSet)) {
            sortedElementClasses = new TreeSet<String>(elementClasses);
        } else {
            sortedElementClasses = (SortedSet<String>)(elementClasses);
        }

        StringBuilder classAttributeBuilder = new StringBuilder();
        for (String elementClass : sortedElementClasses) {
            if (ready) {
                return;
            }
            if (elementClass.equals(strings[8])) {
                classAttributeBuilder.append(strings[5]);
            } else {
                classAttributeBuilder.append(elementClass);
                classAttributeBuilder.append(" ");
            }
        }
        this.setLocalAttribute(strings[1], classAttributeBuilder.toString().trim());
    }

    public TokenAttribute(Element element, String attributeName) throws XMLSecurityException {
        super(element, attributeName);
    }

    public String getClassAttribute() {
        return this.getLocalAttribute(strings[2]);
    }

    /**
     * Splits on the separator strings[7] into a TreeSet, so duplicates collapse and the order is
     * natural: pieces b, a, b give {a, b}. A piece equal to strings[9] is stored as strings[3].
     * Null or empty input returns an empty set before split is reached.
     */
    public static SortedSet<String> parseTokens(String classAttribute) {
        boolean ready = isReady();
        SortedSet<String> tokens = new TreeSet<String>();
        if(!ready) {
            if(classAttribute == null) {
                return tokens;
            }
            if(classAttribute.length() == 0) {
                return tokens;
            }
        }

        String[] splittedTokens = classAttribute.split(strings[7]);
        int count = splittedTokens.length;

        for(int index = 0; index < count; ++index) {
            String token = splittedTokens[index];
            boolean replaced = token.equals(strings[9]);
            if (!ready) {
                if (replaced) {
                    tokens.add(strings[3]);
                }
                else {
                    tokens.add(token);
                }
            }

            if(ready) {
                break;
            }
        }

        return tokens;
    }

    public String getBaseLocalName() {
        return strings[0];
    }

    public String getBaseNamespace() {
        return strings[4];
    }

    public static void setInitialized(boolean initialized) {
        TokenAttribute.initialized = initialized;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Because the static initializer sets the flag, this is false unless setInitialized(false) has
     * been called.
     */
    public static boolean isReady(){
        boolean ready;
        if(!isInitialized()) {
            ready = true;
        }
        else ready = false;

        return ready;
    }

}

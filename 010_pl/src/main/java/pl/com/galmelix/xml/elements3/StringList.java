/*
 * Reads a DOM element into a list of strings. parse verifies the element name, then collects the
 * text of each direct child whose name matches an entry of the strings table and stores them in
 * items. The static initializer fills that table before parse can run, and TAG_NAME is taken from
 * its first entry. The list is built fresh on each call, so each result holds its own list.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class StringList extends XmlNodeBase
{
    public static final String TAG_NAME;
    /**
     * Starts as an empty list from the constructor; setItems stores the reference it is given
     * rather than copying it.
     */
    private ArrayList<String>  items;
    private static final String[] strings;
    
    public StringList() {
        super();
        this.items = new ArrayList<String>();
    }
    
    public ArrayList<String> getItems() {
        return this.items;
    }
    
    public void setItems(final ArrayList<String> items) {
        this.items = items;
    }
    
    public static StringList parse(final Node node) throws Exception {
        final int[] guard = Guard.getFlags();
        StringList list;
        // The accepted name is strings[1]; any other local name throws XmlException with
        // strings[2].
        if (node.getLocalName().equals(StringList.strings[1])) {
            list = new StringList();
            // Values gather in a local list and are attached only after the loop, so an exception
            // mid-walk leaves no partly filled StringList reachable by the caller.
            final ArrayList<String> values = new ArrayList<String>();
            final NodeList childNodes = node.getChildNodes();
            int i = 0;
            while (i < childNodes.getLength()) {
                next: {
                    String localName = null;
                    try {
                        if (guard != null) {
                            return list;
                        }
                        localName = childNodes.item(i).getLocalName();
                        // Non-element children such as whitespace text have a null local name and
                        // are skipped.
                        if (localName == null) {
                            break next;
                        }
                        localName = childNodes.item(i).getLocalName();
                    }
                    catch (Exception ex) {
                        throw rethrow(ex);
                    }
                    try {
                        // Children with other names are ignored rather than rejected; two matching
                        // children around an unrelated one yield a list of two.
                        if (!localName.equals(StringList.strings[3])) {
                            break next;
                        }
                    }
                    catch (Exception ex3) {
                        throw rethrow(ex3);
                    }
                    try {
                        // Only the first child's node value is kept, so an entry must begin with
                        // its text; a matching child with no children makes item(0) return null
                        // and the call throw NullPointerException, which is rethrown unchanged.
                        final String nodeValue = childNodes.item(i).getChildNodes().item(0).getNodeValue();
                        values.add(nodeValue);
                    }
                    catch (Exception ex4) {
                        throw rethrow(ex4);
                    }
                }
                ++i;
                // When Guard.getFlags() returned non-null, the walk ends after the first child.
                if (guard != null) {
                    break;
                }
            }
            try {
                // An element with no matching children still gets an empty list, not null.
                list.setItems(values);
            }
            catch (Exception ex5) {
                throw rethrow(ex5);
            }
        }
        else {
            throw new XmlException(StringList.strings[2]);
        }
        return list;
    }
    
    /**
     * Returns the exception as is so each catch can write throw rethrow(ex) and keep the same
     * exception object.
     */
    private static Exception rethrow(final Exception ex) {
        return ex;
    }
    
    static {
        // Decodes the string table: two blobs of length-prefixed segments, each XOR-ed with the blob's key and a 7-entry salt.
        final String[] result = new String[4];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // Initial segment length 17 and key 28 apply to the first blob; the second uses length 46
        // and key 76.
        char segmentLength = '\u0011';
        int key = 28;
        boolean lastBlob = false;
        int pos = -1;
        while (true) {
            ++pos;
            final char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                int salt;
                switch (k % 7) {
                    case 0: {
                        salt = 10;
                        break;
                    }
                    case 1: {
                        salt = 37;
                        break;
                    }
                    case 2: {
                        salt = 57;
                        break;
                    }
                    case 3: {
                        salt = 32;
                        break;
                    }
                    case 4: {
                        salt = 14;
                        break;
                    }
                    case 5: {
                        salt = 71;
                        break;
                    }
                    default: {
                        salt = 106;
                        break;
                    }
                }
                // With key 28, char 0 is XOR-ed with 28 ^ 10 = 22, and the salt pattern repeats
                // from char 7.
                chars[k] = (char)(chars[k] ^ (key ^ salt));
                ++k;
            } while (k < chars.length);
            result[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < blobLength) {
                segmentLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            segmentLength = '.';
            key = 76;
            lastBlob = true;
            pos = -1;
        }
        strings = result;
        // TAG_NAME is assigned only after the whole table is built.
        TAG_NAME = result[0];
    }
}

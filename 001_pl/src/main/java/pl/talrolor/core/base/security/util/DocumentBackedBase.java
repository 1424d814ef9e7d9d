/*
 * Defines an abstract ElementProxy family whose namespace and null-document message are two
 * strings decoded once by the static initializer into a shared array. The Document constructor
 * builds a fresh element in the given document from that namespace and the subclass's
 * getBaseLocalName. The Element constructor wraps an existing element through ElementProxy. All of
 * this runs only while Util.getStrings() returns null.
 */
package pl.talrolor.core.base.security.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

import pl.com.galmelix.xml.parse.Util;

public abstract class DocumentBackedBase
        extends ElementProxy {

    @Override
    public String getBaseNamespace() {
        // Returns the interned first decoded segment, so every instance of every subclass reports
        // the same String object, which matters where namespaces are compared by identity.
        return messages[0];
    }

    /**
     * Sets neither document nor element.
     */
    protected DocumentBackedBase() {
    }

    public DocumentBackedBase(Document givenDocument) {
        String[] messages = Util.getStrings();
        // When Util.getStrings() returns non-null, the constructor does nothing and the proxy gets
        // no document or element.
        if (messages == null) {
            if (givenDocument == null) throw new RuntimeException(DocumentBackedBase.messages[1]);
            this.setDocument(givenDocument);
            // setDocument must run first, because the new element is created in that document.
            // This runs inside the superclass constructor, so a subclass's getBaseLocalName cannot
            // rely on the subclass's own fields, which are not yet initialised.
            this.setElement(createElementForFamily(givenDocument, this.getBaseNamespace(), this.getBaseLocalName()));
        }
        return;
    }

    public DocumentBackedBase(Element modelElement, String namespaceUri) throws XMLSecurityException {
        super(modelElement, namespaceUri);
    }
    private static final String[] messages;

    static {
        // Room for exactly two segments; a third segment would overflow the array.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first segment's length is this character's code, so no prefix precedes it. Example:
        // position moves from -1 to 0, characters 0 to 32 form the first segment, and position
        // becomes 33. If text remains, the character at 33 gives the next length L, read from 34
        // up to 34+L.
        char segmentLength = '!';
        int position = -1;
        // segments follow each other, every later one preceded by its length
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 112;
                        break;
                    }
                    case 1: {
                        mask = 58;
                        break;
                    }
                    case 2: {
                        mask = 117;
                        break;
                    }
                    case 3: {
                        mask = 125;
                        break;
                    }
                    case 4: {
                        mask = 6;
                        break;
                    }
                    case 5: {
                        mask = 26;
                        break;
                    }
                    default: {
                        mask = 61;
                    }
                }
                // The mask index restarts at each segment; at index 2, for example, the key is 92
                // ^ 117, which is 41.
                chars[index] = (char)(chars[index] ^ (92 ^ mask));
                ++index;
            } while (index < chars.length);
            // Interning makes each result the canonical String instance for its contents.
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(position);
        }
        messages = decoded;
    }
}

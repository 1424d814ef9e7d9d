/*
 * Mirrors DocumentBackedBase with its own decoded pair: here the second segment is the namespace
 * and the first is the message for a null document. The Document constructor creates a new element
 * for this family in the given document, and the Element constructor wraps an existing element
 * through ElementProxy. Both paths go through ElementProxy's setters, and the Document path is
 * skipped whenever Util.getStrings() returns non-null.
 */
package pl.talrolor.core.base.security.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

import pl.com.galmelix.xml.parse.Util;

public abstract class DocumentBackedVariantBase
        extends ElementProxy {

    @Override
    public String getBaseNamespace() {
        // Returns the interned second decoded segment, the same object for all subclasses.
        return messages[1];
    }

    /**
     * Sets neither document nor element.
     */
    protected DocumentBackedVariantBase() {
    }

    public DocumentBackedVariantBase(Document modelElement) {
        String[] messages = Util.getStrings();
        // A non-null result from Util.getStrings() leaves the proxy without document or element.
        if (messages == null) {
            // A null document is rejected before anything is set, using the first decoded segment
            // as the message.
            if (modelElement == null) throw new RuntimeException(DocumentBackedVariantBase.messages[0]);
            this.setDocument(modelElement);
            // The element is created in the document just set; a subclass's getBaseLocalName runs
            // before its own fields are initialised.
            this.setElement(createElementForFamily(modelElement, this.getBaseNamespace(), this.getBaseLocalName()));
        }
        return;
    }

    public DocumentBackedVariantBase(Element modelElement, String namespaceUri) throws XMLSecurityException {
        super(modelElement, namespaceUri);
    }

    private static final String[] messages;

    static {
        // Two slots only, so the packed text may hold at most two segments.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first segment as a character code. Example: characters 0 to 15 form it,
        // position becomes 16, and the character there gives the second length L, read from 17 up
        // to 17+L.
        char segmentLength = '\u0010';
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
                        mask = 76;
                        break;
                    }
                    case 1: {
                        mask = 111;
                        break;
                    }
                    case 2: {
                        mask = 102;
                        break;
                    }
                    case 3: {
                        mask = 89;
                        break;
                    }
                    case 4: {
                        mask = 8;
                        break;
                    }
                    case 5: {
                        mask = 76;
                        break;
                    }
                    default: {
                        mask = 44;
                    }
                }
                // The mask index restarts per segment; at index 2 the key is 111 ^ 102, which is
                // 9.
                chars[index] = (char)(chars[index] ^ (111 ^ mask));
                ++index;
            } while (index < chars.length);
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

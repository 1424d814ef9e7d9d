package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Encryption details read and written back by {@link ContentSettings} (in no part; written from its
 * caller, see {@link ReadElement}).
 */
public class Encryptor extends ReadElement {
    /**
     * Each call reads into a new element, so parsed nodes share nothing.
     */
    public static Encryptor parse(Node node) {
        Encryptor element = new Encryptor();
        element.read(node, -1);
        return element;
    }

    public byte[] toBytes(String content) {
        return written();
    }
}

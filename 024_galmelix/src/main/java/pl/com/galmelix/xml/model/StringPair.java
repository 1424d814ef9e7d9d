package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEntry;

/**
 * The key/value entry that 024's option and settings maps read under this name: the build's
 * {@code xml.XmlEntry} (a key attribute and a text value).
 */
public class StringPair extends XmlEntry {

    /**
     * Only the key and value of the read XmlEntry are copied, so that the result is a StringPair.
     */
    public static StringPair parse(Node node) throws Exception {
        XmlEntry read = XmlEntry.fromNode(node);
        StringPair pair = new StringPair();
        pair.setKey(read.getKey());
        pair.setValue(read.getValue());
        return pair;
    }
}

package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEntry;

/**
 * The key/value entry that 024's pair map reads under this name: the build's
 * {@code xml.XmlEntry} (a key attribute and a text value), as 005's {@code Pair}.
 */
public class PairEntry extends XmlEntry {

    /**
     * Only the key and value of the read XmlEntry are copied into a new PairEntry, so the result
     * has this type.
     */
    public static PairEntry parse(Node node) throws Exception {
        XmlEntry entry = XmlEntry.fromNode(node);
        PairEntry pair = new PairEntry();
        pair.setKey(entry.getKey());
        pair.setValue(entry.getValue());
        return pair;
    }
}

package pl.com.galmelix.xml.schema;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

import pl.com.galmelix.ui.HiddenTable;

class BlockTest {

    // reading a block (its body section and trailer): the element names sit in the block's hidden
    // table, so reading stops when the block loads
    @Test
    void readingABlockStopsAtItsHiddenNames() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // An element with no children is enough here; the 0 is passed as it is.
        Node node = factory.newDocumentBuilder().newDocument().createElementNS("urn:x", "block");
        // Block is named by a string literal and must follow a rename.
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.schema.Block", () -> Block.parse(node, 0));
    }
}

package pl.com.galmelix.xml.parse;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import pl.com.galmelix.xml.NodeBase;

/**
 * 001's list reader: Section -> Document4 / Section2 -> ConfigBlock (006's xml.model.Header, Details,
 * Transform). Section's own tag names are scrambled literals no element name matches, so the run starts
 * at the service list, Section2.
 */
class Section2Test {

    /** Loading the node base locks it, which other jobs' classes test; the next test starts unlocked. */
    @AfterAll
    static void unlock() {
        // Runs once after the class, so later classes start unlocked. Locking within this class's
        // own tests is left as it is.
        NodeBase.setLocked(false);
    }

    /** Reading a service list with one entry block stops where Section2 loads its hidden tag names. */
    @Test
    void readingAServiceListStopsAtItsTable() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element list = factory.newDocumentBuilder().newDocument().createElementNS("urn:x", "List");
        // appendChild returns a Node, so the cast is needed to append the Header under the block.
        Element block = (Element) list.appendChild(list.getOwnerDocument().createElementNS("urn:x", "Block"));
        // The child is made by the list's own document; a node from another document cannot be
        // appended without importNode.
        block.appendChild(list.getOwnerDocument().createElementNS("urn:x", "Header"));
        // Section2 is named by a string literal, so it must follow any rename.
        assertStopsAt("pl.com.galmelix.xml.parse.Section2", () -> Section2.parse(list));
    }
}

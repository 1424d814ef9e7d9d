package pl.com.galmelix.xml.model;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import pl.com.galmelix.ui.HiddenTable;

class MetaTest {

    // 011's key/value maps read their entries as the build's xml.XmlEntry: reading one from its DOM
    // node stops where the map's own tag names load from their emptied table
    @Test
    void readingAMapStopsAtItsHiddenTagNames() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element map = factory.newDocumentBuilder().newDocument().createElementNS("urn:x", "Meta");
        // appendChild returns the appended node, so the text goes on Entry and not on Meta.
        map.appendChild(map.getOwnerDocument().createElementNS("urn:x", "Entry")).setTextContent("value");
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.model.Meta", () -> Meta.parse(map));
    }
}

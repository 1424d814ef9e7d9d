package pl.com.galmelix.xml.model;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import pl.com.galmelix.ui.HiddenTable;

class Section3Test {

    // 011's section reads its meta block as 006's xml.model.Header (key info 011's UriResource, digest
    // flag FlagNode): reading one stops where the section's own tag names load from their emptied table
    @Test
    void readingASectionStopsAtItsHiddenTagNames() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element section = factory.newDocumentBuilder().newDocument().createElementNS("urn:x", "Section");
        // The Header child is left empty; the test only checks where reading stops.
        section.appendChild(section.getOwnerDocument().createElementNS("urn:x", "Header"));
        // Section3 is named by a string literal, so it must follow any rename.
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.model.Section3", () -> Section3.fromNode(section));
    }
}

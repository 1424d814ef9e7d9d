package pl.com.galmelix.xml.section;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import pl.com.galmelix.ui.HiddenTable;

class FooterTest {

    // 017's sections hold a URI element or a value on 001's SignerBase: reading one from its DOM
    // node stops where the section's own tag names load from their emptied table
    @Test
    void readingASectionStopsAtItsHiddenTagNames() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // A bare Footer element with no children; only the point where reading stops is checked.
        Element element = factory.newDocumentBuilder().newDocument().createElementNS("urn:x", "Footer");
        // Footer is named by a literal, so a rename needs this string changed.
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.section.Footer", () -> Footer.parse(element));
    }
}

package pl.com.galmelix.xml.elements2;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import pl.com.galmelix.ui.HiddenTable;

class ConfigParserTest {

    // 011's text-value elements now stand on 007's BaseXmlProcessor: reading one from its DOM node
    // stops where the element's own tag names load from their emptied table
    @Test
    void readingAnElementStopsAtItsHiddenTagNames() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Created with createElementNS, so the element has a namespace and a local name without
        // any text being parsed.
        Element element = factory.newDocumentBuilder().newDocument().createElementNS("urn:x", "Config");
        element.setTextContent("value");
        // ConfigParser is named by a string literal, so a rename needs this string changed; the 0
        // is passed as it is.
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.elements2.ConfigParser", () -> ConfigParser.parse(element, 0));
    }
}

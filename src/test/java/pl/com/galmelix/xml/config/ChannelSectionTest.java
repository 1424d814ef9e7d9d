package pl.com.galmelix.xml.config;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import pl.com.galmelix.ui.HiddenTable;

class ChannelSectionTest {

    // 017's channel and group sections (a URI element or a value on 001's SignerBase): reading one
    // from its DOM node stops where the section's own element names load from their emptied table
    @Test
    void readingAChannelSectionStopsAtItsHiddenNames() throws Exception {
        // The element is built directly, not parsed. createElementNS gives it a namespace and a
        // local name, but no attributes or children.
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
                .createElementNS("urn:x", "Channel");
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.config.ChannelSection", () -> ChannelSection.parseSection(element));
    }
}

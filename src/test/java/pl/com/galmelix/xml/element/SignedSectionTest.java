package pl.com.galmelix.xml.element;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import pl.com.galmelix.ui.HiddenTable;

class SignedSectionTest {

    // reading 005's signed section (a location or inline data on the Guard base): its child names sit
    // in its hidden table, so reading stops when the section loads
    @Test
    void readingASectionStopsAtItsHiddenNames() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // The bytes are encoded as UTF-8, which matches what an XML parser assumes when the text
        // has no declaration.
        Element section = factory.newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream("<section><uri>a.xml</uri></section>".getBytes("UTF-8")))
                .getDocumentElement();
        // SignedSection is named here by a string literal, so a rename or package move has to
        // change this string as well.
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.element.SignedSection", () -> SignedSection.parse(section));
    }
}

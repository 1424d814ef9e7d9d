package pl.com.galmelix.xml.binding;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.ui.HiddenTable;

class TextBlockTest {

    private static Element element(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, DOM nodes carry no local name or namespace URI, and readers
        // that go by local names find nothing.
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
        return document.getDocumentElement();
    }

    // reading a binding block: its attribute and child names sit in its hidden table, so reading
    // stops when the block loads
    @Test
    void readingABlockStopsAtItsHiddenNames() throws Exception {
        // The block has one attribute and one child element, so reading touches both kinds of
        // names.
        Element block = element("<block text=\"t\"><delegate/></block>");
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.binding.TextBlock", () -> TextBlock.parse(block));
    }
}

package pl.com.galmelix.xml.g.model;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import pl.com.galmelix.ui.HiddenTable;

class RecordTest {

    // reading a record (caption, summary, footnote): the child names sit in the record's hidden
    // table, so reading stops when the record loads
    @Test
    void readingARecordStopsAtItsHiddenNames() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element record = factory.newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream("<record><caption>c</caption></record>".getBytes("UTF-8")))
                .getDocumentElement();
        // Record is named by a string literal, so moving or renaming the class needs this string
        // changed.
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.g.model.Record", () -> Record.parse(record));
    }
}

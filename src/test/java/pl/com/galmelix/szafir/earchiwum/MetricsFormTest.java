package pl.com.galmelix.szafir.earchiwum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.digitalsignature.HiddenTables;
import pl.com.galmelix.szafir.TestFolders;
import pl.com.galmelix.util.SimpleCache;

class MetricsFormTest {

    @BeforeAll
    static void folders() throws Exception {
        TestFolders.useTemporaryUserHome();
    }

    // a file's saved metadata is read against the form definitions, whose cache hides its table:
    // reading stops there
    @Test
    void readingAFilesMetadataStopsAtTheFormCachesTable(@TempDir Path dir) throws Exception {
        File data = Files.write(dir.resolve("invoice.pdf"), new byte[] {1}).toFile();
        // The metadata file sits next to the data file and takes its name with .metadata in place
        // of .pdf.
        Files.write(dir.resolve("invoice.metadata"), "<Document/>".getBytes("UTF-8"));
        HiddenTables.assertStopsAt(SimpleCache.class.getName(), () -> MetricsHelper.loadMetricsForFile(data));
    }

    // the form is written in the definition's field order: the file's own data, then what the user
    // typed (escaped); empty fields are left out unless the definition keeps them
    @Test
    void formIsWrittenInFieldOrderWithoutEmptyFields(@TempDir Path dir) throws Exception {
        MetricsFormDefinition definition = new MetricsFormDefinition("InvoiceType", "Invoice");
        for (String name : new String[] {"FileName", "FileSize", "Title", "InvoiceNumber", "Note"}) {
            definition.addField(new MetricsFieldDefinition(name));
        }
        // Index 4 is Note, so it is kept in the output even though nothing is typed into it.
        definition.getField(4).setEmptyValue(true);
        MetricsForm form = new MetricsForm(definition);
        // This fills FileName and FileSize from the file itself: the 2 bytes written give FileSize
        // 2.
        MetricsHelper.setValue(form, Files.write(dir.resolve("invoice.pdf"), new byte[] {1, 2}).toFile());
        // The characters <, & and > have to come out as &lt;, &amp; and &gt;.
        form.getField("InvoiceNumber").setValue("FV 1/2026 <A&B>");

        // Title is empty and not kept, so it is missing; Note is empty but kept, so it appears as
        // an empty element.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Document xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"InvoiceType\""
                + " xsi:noNamespaceSchemaLocation=\"eArchiwum.xsd\">\n"
                + "    <FileName>invoice.pdf</FileName>\n"
                + "    <FileSize>2</FileSize>\n"
                + "    <InvoiceNumber>FV 1/2026 &lt;A&amp;B&gt;</InvoiceNumber>\n"
                + "    <Note></Note>\n"
                + "</Document>\n", form.toXML());
    }
}

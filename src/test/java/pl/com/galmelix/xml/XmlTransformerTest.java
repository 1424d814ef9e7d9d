package pl.com.galmelix.xml;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * 017's XmlTransformer passes a signature document through a SAX filter (the buffering filter moves a
 * large element's text into a temporary file, the include filter puts such a file back). It sets up
 * its SAX reader through XmlUtils, which hides its strings in a table, so a transformation stops when
 * XmlUtils loads (the filters hide the names they look for too).
 */
class XmlTransformerTest {

    @Test
    void bufferingADocumentStopsAtXmlUtilsHiddenTable() {
        // Input and output are in-memory streams, and a two-element document is enough to reach
        // the reader setup.
        assertStopsAt(XmlUtils.class.getName(), () -> XmlTransformer.transformKeepingCopy(
                new ByteArrayInputStream("<a><b>text</b></a>".getBytes()), new ByteArrayOutputStream()));
    }
}

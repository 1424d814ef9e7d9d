package pl.com.galmelix.szafir.util.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.XMLTransformerFactory;

/** The wizard's Word XML preview: the bundled stylesheet, then the native browser that shows it. */
class XmlMSWordViewerTest {

    private static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<w:wordDocument xmlns:w=\"http://schemas.microsoft.com/office/word/2003/wordml\"><w:body>"
            + "<w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Umowa</w:t></w:r><w:r><w:t> nr 1</w:t></w:r></w:p>"
            + "<w:tbl><w:tr><w:tc><w:p><w:r><w:t>A</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
            + "</w:body></w:wordDocument>";

    @Test
    void turnsWordXmlIntoHtmlAndStopsWhereTheNativeBrowserStarts(@TempDir Path dir) throws Exception {
        // the stylesheet open() loads, through the same factory
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        XMLTransformerFactory.getTransformerFactoryInstance()
                .newTransformer(new StreamSource(ResourceManager.getInputStreamByRelativePath("word2html.xsl")))
                .transform(new StreamSource(new StringReader(DOC)), new StreamResult(html));
        String out = new String(html.toByteArray(), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><");
        assertTrue(out.contains("<p><b>Umowa</b> nr 1</p>"), out);
        assertTrue(out.contains("<td><p>A</p></td>"), out);

        // the viewer itself needs SWT's native browser, which no served jar on the class path has
        Path file = dir.resolve("umowa.xml");
        Files.write(file, DOC.getBytes(StandardCharsets.UTF_8));
        XmlMSWordViewer viewer = new XmlMSWordViewer(true);
        assertTrue(viewer.isSmallMode());
        NoClassDefFoundError e = assertThrows(NoClassDefFoundError.class, () -> viewer.open(file.toFile()));
        assertEquals("org/eclipse/swt/SWT", e.getMessage());
    }
}

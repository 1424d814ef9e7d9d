package pl.com.galmelix.swing;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

/** 016's kit: BaseDialog, HtmlPanel, AttributeHandler. */
class SwingKitTest {

    @Test
    void escapeBindingStopsAtTheDialogsHiddenActionKeys() {
        // An anonymous subclass calls installEscapeKey from its initializer, so it runs while the
        // dialog is being built.
        assertStopsAt(BaseDialog.class.getName(), () -> new BaseDialog() {
            { installEscapeKey(); }
        });
    }

    @Test
    void helpPageStopsAtThePanelsHiddenContentType(@TempDir Path dir) throws Exception {
        // The page is written to disk, so showPage gets a file URL it can open.
        Path page = Files.writeString(dir.resolve("help.html"), "<html><body>Help</body></html>");
        assertStopsAt(HtmlPanel.class.getName(), () -> new HtmlPanel().showPage(page.toUri().toURL()));
    }

    @Test
    void settingsStopAtTheHandlersHiddenNames() {
        String xml = "<settings><entry name=\"a\" value=\"1\"/></settings>";
        // The handler is driven by a real SAX parse, so its element callbacks run.
        assertStopsAt(AttributeHandler.class.getName(), () -> SAXParserFactory.newInstance().newSAXParser()
                .parse(new InputSource(new StringReader(xml)), new AttributeHandler(new Context())));
    }

    @Test
    void textsStopAtTheResourceHelpersHiddenBundleNames() {
        // Any key will do, because the bundle names load before the lookup.
        assertStopsAt(Resources.class.getName(), () -> Resources.getString("title"));
    }
}

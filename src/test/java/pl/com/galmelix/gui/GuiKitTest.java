package pl.com.galmelix.gui;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

/** 015's kit: EscapeDialog, HelpPanel, AttributeHandler. */
class GuiKitTest {

    @Test
    void escapeBindingStopsAtTheDialogsHiddenActionKeys() {
        // An anonymous subclass calls bindEscapeKey from its initializer, so the binding runs
        // during construction.
        assertStopsAt(EscapeDialog.class.getName(), () -> new EscapeDialog() {
            { bindEscapeKey(); }
        });
    }

    @Test
    void helpPageStopsAtThePanelsHiddenContentType(@TempDir Path dir) throws Exception {
        // The help page is written to a real file so that showPage gets a file URL it can open.
        Path page = Files.writeString(dir.resolve("help.html"), "<html><body>Help</body></html>");
        assertStopsAt(HelpPanel.class.getName(), () -> new HelpPanel().showPage(page.toUri().toURL()));
    }

    @Test
    void settingsStopAtTheHandlersHiddenNames() {
        String xml = "<settings><entry name=\"a\" value=\"1\"/></settings>";
        // Parsing one entry drives the handler. The stop is expected in AttributeHandler, not in
        // the parser.
        assertStopsAt(AttributeHandler.class.getName(), () -> SAXParserFactory.newInstance().newSAXParser()
                .parse(new InputSource(new StringReader(xml)), new AttributeHandler(new Settings())));
    }

    @Test
    void textsStopAtTheResourceHelpersHiddenBundleNames() {
        assertStopsAt(Resources.class.getName(), () -> Resources.getText("title"));
    }
}

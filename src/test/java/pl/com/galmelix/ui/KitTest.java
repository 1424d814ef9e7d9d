package pl.com.galmelix.ui;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

/** 014's kit (EscapeDialog, HtmlPanel, XmlAttributeHandler) and 038's (BaseDialog, AttributeMapHandler). */
class KitTest {

    /**
     * One entry element with a name and a value attribute gives each handler a start-element
     * event. Both handlers parse the same text.
     */
    static final String SETTINGS = "<settings><entry name=\"a\" value=\"1\"/></settings>";

    @Test
    void escapeBindingStopsAtTheDialogsHiddenActionKeys() {
        // The anonymous subclass binds the key from its initializer, so the assertion covers
        // constructing the dialog and binding Escape as one step.
        assertStopsAt(EscapeDialog.class.getName(), () -> new EscapeDialog() {
            { bindEscapeKey(); }
        });
        assertStopsAt(BaseDialog.class.getName(), () -> new BaseDialog() {
            { bindEscape(); }
        });
    }

    @Test
    void helpPageStopsAtThePanelsHiddenContentType(@TempDir Path dir) throws Exception {
        Path page = Files.writeString(dir.resolve("help.html"), "<html><body>Help</body></html>");
        // The page is a temporary file passed as a file URL, so showing it needs no network.
        assertStopsAt(HtmlPanel.class.getName(), () -> new HtmlPanel().showPage(page.toUri().toURL()));
    }

    @Test
    void settingsStopAtTheHandlersHiddenNames() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        assertStopsAt(XmlAttributeHandler.class.getName(), () -> factory.newSAXParser()
                .parse(new InputSource(new StringReader(SETTINGS)), new XmlAttributeHandler(new RuntimeFlags())));
        assertStopsAt(AttributeMapHandler.class.getName(), () -> factory.newSAXParser()
                .parse(new InputSource(new StringReader(SETTINGS)), new AttributeMapHandler(new ConfigLoader())));
    }

    @Test
    void textsStopAtTheResourceHelpersHiddenBundleNames() {
        assertStopsAt(ResourceLoader.class.getName(), () -> ResourceLoader.getString("title"));
        assertStopsAt(Resources.class.getName(), () -> Resources.getMessage("title"));
    }
}

package pl.com.galmelix.xml.sitemap;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import pl.com.galmelix.xml.XmlNodeHolder;

/**
 * 003's verifier reads the signature container's manifest (its data object references, each a URI
 * with 017's DigestMethod and digest value) through Sitemap: the read stops when Sitemap loads its
 * hidden element names.
 */
class SitemapTest {

    /** Loading the element base sets the obfuscator's guard, which the other jobs' classes test; the next test starts unset. */
    @AfterAll
    static void unsetGuard() {
        // Resets the guard to 0 after every test of this class has run, so later test classes
        // start with it unset.
        XmlNodeHolder.setGuard(0);
    }

    @Test
    void readingTheManifestStopsAtItsHiddenNames() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the asic elements carry only prefixed names and no namespace
        // URI.
        factory.setNamespaceAware(true);
        Element manifest = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
                "<asic:ASiCManifest xmlns:asic=\"http://uri.etsi.org/02918/v1.2.1#\"><asic:SigReference URI=\"sig.p7s\"/>"
                        + "<asic:DataObjectReference URI=\"a.txt\"/></asic:ASiCManifest>"))).getDocumentElement();
        // assertStopsAt gets Sitemap's class name and the parse of the manifest as the action to
        // run.
        assertStopsAt(Sitemap.class.getName(), () -> Sitemap.parse(manifest));
    }
}

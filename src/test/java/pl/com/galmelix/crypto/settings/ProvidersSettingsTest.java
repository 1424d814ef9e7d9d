package pl.com.galmelix.crypto.settings;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import pl.com.galmelix.xml.NodeBase;

/** 001's providers settings (PKCS#11 libraries with their key file, PKCS#12 key files). */
class ProvidersSettingsTest {

    /** Loading the node base locks it, which other jobs' classes test; the next test starts unlocked. */
    @AfterAll
    static void unlock() {
        // This runs once after every test in the class, so a lock left by a load does not carry
        // into later test classes.
        NodeBase.setLocked(false);
    }

    /** Reading the providers list stops where ProvidersSettings loads its hidden tag name. */
    @Test
    void readingProvidersStopsAtItsTable() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness keeps the p: prefix bound to urn:test, so elements carry a namespace
        // and local names.
        factory.setNamespaceAware(true);
        Element providers = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
                "<p:Providers xmlns:p=\"urn:test\"><p:Hardware><p:Name>softhsm</p:Name></p:Hardware></p:Providers>")))
                .getDocumentElement();
        assertStopsAt("pl.com.galmelix.crypto.settings.ProvidersSettings", () -> ProvidersSettings.fromXml(providers));
    }
}

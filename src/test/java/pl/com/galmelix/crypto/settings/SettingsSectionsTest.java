package pl.com.galmelix.crypto.settings;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The settings sections the SDK parts read from their settings XML: each hides its tag names. */
class SettingsSectionsTest {

    /**
     * The default factory is not namespace aware, so elements are matched by their plain tag
     * names.
     */
    private static Element element(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    // the cipher and digest section (006's copy, read by the file, profile and provider settings)
    @Test
    void cryptoSectionStopsAtItsHiddenTagNames() throws Exception {
        Element crypto = element("<Crypto><Digest>SHA-256</Digest></Crypto>");
        // A single child is enough: the class fails on loading, before any tag is read.
        assertStopsAt(CryptoSettings.class.getName(), () -> CryptoSettings.parse(crypto));
    }

    // 005's providers section (hardware libraries and software key files)
    @Test
    void providersSectionStopsAtItsHiddenTagNames() throws Exception {
        Element providers = element("<Providers><Hardware>/usr/lib/softhsm/libsofthsm2.so</Hardware></Providers>");
        assertStopsAt(ProvidersConfig.class.getName(), () -> ProvidersConfig.parse(providers));
    }

    // the time-stamping section (the server's address, policy and hash settings), turned into properties
    @Test
    void timeStampingSectionStopsAtItsHiddenTagNames() throws Exception {
        Element timeStamping = element("<TimeStamping><Host>http://localhost:8318/</Host></TimeStamping>");
        // Calling parse already initialises TimeStampSettings, so the failure comes from parse
        // before toProperties is reached.
        assertStopsAt(TimeStampSettings.class.getName(), () -> TimeStampSettings.parse(timeStamping).toProperties());
    }
}

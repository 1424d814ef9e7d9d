package pl.com.galmelix.xml.element2;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import pl.com.galmelix.xml.NodeBase;

/** 001's element2 readers (one child: a resource reference or inline binary data, on SignerBase). */
class HeaderTest {

    /** Loading the node base locks it, which other jobs' classes test; the next test starts unlocked. */
    @AfterAll
    static void unlock() {
        // Runs once after the class. The lock stays as it is between this class's tests and is
        // cleared only for later classes.
        NodeBase.setLocked(false);
    }

    /** Reading a header element stops where Header loads its hidden child names. */
    @Test
    void readingAHeaderStopsAtItsTable() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness binds h: to urn:test, so the header's elements have local names and
        // a namespace.
        factory.setNamespaceAware(true);
        Element header = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
                "<h:Header xmlns:h=\"urn:test\"><h:Data>AQID</h:Data></h:Header>"))).getDocumentElement();
        // Header is named by a string literal, so a rename or package move needs this string
        // changed.
        assertStopsAt("pl.com.galmelix.xml.element2.Header", () -> Header.parse(header));
    }

    /** Reading a signed document (its items, entry list and value elements) stops at its hidden tag names. */
    @Test
    void readingASignedDocumentStopsAtItsTable() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // The Id attribute has no prefix, so it sits in no namespace, as ds: and xades: Id
        // attributes do.
        Element document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
                "<d:Document xmlns:d=\"urn:test\"><d:Value Id=\"1\">text</d:Value></d:Document>"))).getDocumentElement();
        // SignedDocument is also named by a literal; it must follow any rename of the class.
        assertStopsAt("pl.com.galmelix.xml.element2.SignedDocument", () -> SignedDocument.fromNode(document));
    }
}

package pl.com.galmelix.szafir.earchiwum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXParseException;

import pl.com.galmelix.szafir.TestFolders;

class TransmissionResultAnalizerTest {

    // the application runs on the JDK's XML stack (its main class pins the JDK's parsers and
    // transformer); the schema validator is the JDK's too
    @BeforeAll
    static void setUp() throws Exception {
        TestFolders.useTemporaryUserHome();
        // This pins the JDK's own schema factory class, so validation does not pick up another
        // implementation from the class path.
        System.setProperty("javax.xml.validation.SchemaFactory:http://www.w3.org/2001/XMLSchema",
                "com.sun.org.apache.xerces.internal.jaxp.validation.XMLSchemaFactory");
    }

    // the e-archive's answer is checked against its schema, then read
    @Test
    void answerIsReadAfterItsSchemaCheck() throws Exception {
        TransmissionResult result = TransmissionResultAnalizer.parse(
                "<TransmissionResult><Result>OK</Result><Description>przyjęto</Description></TransmissionResult>");
        assertEquals("OK", result.getResult());
        assertEquals("przyjęto", result.getDescription());
    }

    @Test
    void answerWithoutResultIsRefused() {
        // A missing Result fails the schema check, and the parse error reaches the caller.
        assertThrows(SAXParseException.class, () -> TransmissionResultAnalizer.parse(
                "<TransmissionResult><Description>?</Description></TransmissionResult>"));
    }
}

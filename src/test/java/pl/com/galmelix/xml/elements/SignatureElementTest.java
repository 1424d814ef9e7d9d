package pl.com.galmelix.xml.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import pl.com.galmelix.xml.XmlNodeHolder;

import pl.com.galmelix.xml.xades.CrlValue;

class SignatureElementTest {

    /** Loading the element base sets the obfuscator's guard, which the other jobs' classes test; the next test starts unset. */
    @AfterAll
    static void unsetGuard() {
        XmlNodeHolder.setGuard(0);
    }

    private static final String QUALIFYING_PROPERTIES = "<xades:QualifyingProperties"
            + " xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\">"
            + "<xades:UnsignedProperties><xades:UnsignedSignatureProperties><xades:RevocationValues>"
            + "<xades:CRLValues><xades:EncapsulatedCRLValue>AAECAw==</xades:EncapsulatedCRLValue></xades:CRLValues>"
            + "</xades:RevocationValues></xades:UnsignedSignatureProperties></xades:UnsignedProperties>"
            + "</xades:QualifyingProperties>";

    /**
     * The local store's source: a signature's revocation values, found under its unsigned signature
     * properties (whose own child names are hidden, so the template keeps its node as read).
     */
    @Test
    void readsTheRevocationValuesUnderTheUnsignedSignatureProperties() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element properties = factory.newDocumentBuilder().parse(new InputSource(new StringReader(QUALIFYING_PROPERTIES)))
                .getDocumentElement();

        XmlTemplate unsigned = SignatureElement.parse(properties).getQualifyingProperties().getTemplate();
        assertEquals("UnsignedSignatureProperties", unsigned.getNode().getLocalName());
        CertificateDigest revocationValues = CertificateDigest.parse(unsigned.getNode().getFirstChild(), 0);
        assertEquals("AAECAw==", ((CrlValue) revocationValues.getCrlValues().getValues().get(0)).getBase64());
    }
}

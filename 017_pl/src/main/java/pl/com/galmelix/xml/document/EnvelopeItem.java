package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.xades.CertificateValue;

/**
 * A certificate of the archive's validation data: an encapsulated certificate, written with the
 * document's prefix.
 */
public class EnvelopeItem extends CertificateValue {

    public byte[] serialize(String parentTag, String charSet) {
        // Renders under the Settings2 prefix. parentTag goes where render takes its indent, and
        // charSet where it takes its version.
        return render(Settings2.getPrefix(), parentTag, charSet);
    }

    public static EnvelopeItem parse(Node node) {
        return read(new EnvelopeItem(), node);
    }
}

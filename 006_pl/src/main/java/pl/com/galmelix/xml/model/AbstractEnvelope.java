/*
 * Holds one of two payload parts, a file-location signer or a binary encrypter, and turns
 * whichever is set into XML bytes or a transport resource. When a signer is present, it wins in
 * both paths. A static array of five strings, shared through the static accessors, is allocated
 * when the class loads if it is still null.
 */
package pl.com.galmelix.xml.model;

import java.net.URISyntaxException;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Base for elements holding a signer or an encrypter part.
 */
public abstract class AbstractEnvelope extends XmlNodeBase {

    /**
     * Null when unset; build and toTransportHandle check it before the encrypter.
     */
    protected FileLocation  signer      = null;

    protected BinaryData    encrypter   = null;

    static {if (getDecodedStrings() == null) setDecodedStrings(new String[5]);}

    public BinaryData getEncrypter() {
        return encrypter;
    }

    public void setEncrypter(BinaryData encrypter) {
        this.encrypter = encrypter;
    }

    public FileLocation getSigner() {
        return signer;
    }

    public void setSigner(FileLocation signer) {
        this.signer = signer;
    }

    /**
     * Writes the prefixed start using the inherited valid flag, then the bytes of at most one
     * part, and ends with writeOpenTag(tag) in every branch.
     */
    public byte[] build(final String tag, final String nsuri, final String url) {
        final XmlWriter writer = new XmlWriter(nsuri, url);
        writer.writePrefixed(tag, valid);

        // the signer part takes precedence over the encrypter part
        if (signer != null) {
            writer.writeRawBytes(signer.transform(nsuri, url));
            writer.writeOpenTag(tag);
            return writer.getOutput();
        }
        if (encrypter != null)
            writer.writeRawBytes(encrypter.serialize(nsuri, url));

        writer.writeOpenTag(tag);
        return writer.getOutput();
    }

    /**
     * A signer yields a URI-based source; otherwise the encrypter's raw data is used, so callers
     * must set one of the two parts first.
     */
    public ResourceSource toTransportHandle() throws ProviderException, URISyntaxException {
        if (getSigner() != null)
            return new ResourceSource(getSigner().toUri());

        return new ResourceSource(getEncrypter().getData());
    }

    public static void setDecodedStrings(String[] decodedStrings) {
        AbstractEnvelope.decodedStrings = decodedStrings;
    }

    public static String[] getDecodedStrings() {
        return decodedStrings;
    }

    private static String[] decodedStrings;

}

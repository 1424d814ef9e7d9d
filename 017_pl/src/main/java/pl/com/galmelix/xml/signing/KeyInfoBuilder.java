package pl.com.galmelix.xml.signing;

import java.util.Base64;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.UnsignedSignatureInfo;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.elements.SignatureElement;

/**
 * Builds the key information of a XML signature from the signer's key and certificate. No part
 * holds it; written from its callers (the XML document signers of 003, 007 and 011, which set it
 * as the signature's KeyInfo; 011's XAdES signer reads a signature's qualifying properties), with the
 * members they call.
 */
public class KeyInfoBuilder {

    /** The KeyInfo holding the signer's certificate. */
    public static UnsignedSignatureInfo build(KeyCertInfo keyCertInfo) {
        UnsignedSignatureInfo keyInfo = new UnsignedSignatureInfo();
        // Only the certificate goes in, Base64 encoded; nothing else of keyCertInfo is written.
        keyInfo.setCertificate(Base64.getEncoder().encodeToString(keyCertInfo.getCert()));
        return keyInfo;
    }

    /** The qualifying properties of a signature read back: those of its first ds:Object part holding them, or null. */
    public static SignatureElement extractRootElement(XadesSignature signature) {
        // Every reference must be a Part, or the cast throws ClassCastException.
        for (Object reference : signature.getReferences()) {
            // The first part holding qualifying properties wins; later ones are never looked at.
            if (((Part) reference).getSignature() != null)
                return ((Part) reference).getSignature();
        }
        return null;
    }
}

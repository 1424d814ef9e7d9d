/*
 * Produces a raw signature over a digest with the private provider from the signing properties,
 * without any CMS wrapping. signStream with three arguments hashes the whole input with the
 * configured digest. The overload taking digAlg treats the input bytes as a digest already
 * computed. Both end in writeSignature, which checks the data against the algorithm's digest
 * length, signs, and writes and closes the output. signFile wraps URIs in TransportData and
 * OutputData; error texts come from errorMessages, filled by the static initializer.
 */
package pl.com.galmelix.signing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.security.SignatureException;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XmlElement;

public class StreamSigner extends SigningAdapter2 {
    private static final String[] errorMessages;

    /**
     * The whole input is read into memory before hashing.
     */
    public void signStream(TransportData input, OutputData output, SigningProperties sp) throws PasswordException, ProviderException, IOException, SignatureException, TransportException, KeyGenerationException {
        SupportedDigestAlgorithm fastHashAlgorithm = sp.getDigestAlgorithm();
        byte[] data = DataReader.readAll(input);
        byte[] documentDigest = new PublicProvider().hashMessage(data, fastHashAlgorithm);
        writeSignature(documentDigest, output, fastHashAlgorithm, sp);
    }

    /**
     * The input must be exactly getDigestLength(digAlg) bytes, or writeSignature throws
     * ProviderException.
     */
    public void signStream(TransportData input, OutputData output, SupportedDigestAlgorithm digAlg, SigningProperties sp) throws PasswordException, ProviderException, IOException, SignatureException, TransportException, KeyGenerationException {
        byte[] documentDigest = DataReader.readAll(input);
        writeSignature(documentDigest, output, digAlg, sp);
    }

    /**
     * Stores sp on the instance, then validates the algorithm and the data length before any
     * signing.
     */
    public void writeSignature(byte[] data, OutputData output, SupportedDigestAlgorithm digAlg, SigningProperties sp) throws PasswordException, ProviderException, KeyGenerationException, IOException, TransportException, SignatureException {
        this.signingProperties = sp;
        XmlElement[] pol_agree2 = CmsSigner.getOptions();
        KeyCertInfo signerKeyCertInfo = this.signingProperties.getKeyCertInfo();
        // A zero digest length marks an algorithm this signer rejects with SignatureException.
        if (SupportedDigestAlgorithm.getDigestLength(digAlg) == 0) {
            throw new SignatureException(MessageManager.getMessage(errorMessages[0]));
        }
        // With options present, empty or null data is rejected with the same message as a length
        // mismatch.
        if (pol_agree2 != null) {
            if (data == null || data.length <= 0) {
                throw new ProviderException(MessageManager.getMessage(errorMessages[1]));
            }
        }
        // The input must be a digest of the expected length.
        if (data.length != SupportedDigestAlgorithm.getDigestLength(digAlg)) {
            throw new ProviderException(MessageManager.getMessage(errorMessages[1]));
        }
        // The password comes from the inherited passwordContainer field, not from sp.
        byte[] signedDocument = signerKeyCertInfo.getPrivateProvider().signData(data, digAlg, signerKeyCertInfo, this.passwordContainer);
        // try-with-resources closes the output stream after the write, even if it fails.
        try (OutputStream o = output.toStream()) {
            o.write(signedDocument);
        }
    }

    /**
     * Uses the digest algorithm configured in sp, so the input file is hashed in full before
     * signing.
     */
    public void signFile(URI input, URI output, SigningProperties sp) throws PasswordException, ProviderException, KeyGenerationException, IOException, TransportException, SignatureException {
        this.signingProperties = sp;
        signStream(new TransportData(input), new OutputData(output), sp);
    }

    /**
     * The input file must already hold the digest for digAlg.
     */
    public void signFile(URI input, URI output, SupportedDigestAlgorithm digAlg, SigningProperties sp) throws PasswordException, ProviderException, KeyGenerationException, IOException, TransportException, SignatureException {
        this.signingProperties = sp;
        signStream(new TransportData(input), new OutputData(output), digAlg, sp);
    }

    static {
        // Decodes the packed string table of length-prefixed chunks.
        String[] decoded = new String[2];
        // count indexes the two-slot table, so the literal may yield at most two chunks.
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Only the first chunk length is fixed here; with position -1 and length 37 the first
        // chunk is indices 0 to 36, and the next length is read at 37.
        char chunkLength = '%';
        int position = -1;
        int key = 101;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character is XORed with key ^ mask, the mask cycling over seven values by
                // index.
                switch (index % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // Decoding ends once position passes the last character; otherwise the character at
            // position gives the next chunk length.
            if (position >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        errorMessages = decoded;
    }
}

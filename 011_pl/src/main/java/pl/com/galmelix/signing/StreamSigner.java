/*
 * Signs either data or a ready-made digest with the key in SigningProperties and writes the raw
 * signature bytes to a URI target. signStreamsWithProperties and the first signFile hash the whole
 * input with PublicProvider before signing. signStream and the second signFile pass the input
 * bytes on as the digest itself. Both paths end in signBytes, which checks the length against the
 * algorithm before calling the private provider.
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
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;

public class StreamSigner extends SigningAdapter2 {
    private static final String[] messages;

    public void signStreamsWithProperties(TransportSource input, UriTransport signature, SigningProperties properties)
            throws PasswordException, ProviderException, IOException, SignatureException,
            TransportException, CodedException {
        SupportedDigestAlgorithm digestAlgorithm = properties.getDigestAlgorithm();

        // Reads the entire input into memory before hashing.
        byte[] dataToSign = DataReader.readAll(input);

        PublicProvider publicProvider = new PublicProvider();
        byte[] digest = publicProvider.hashMessage(dataToSign, digestAlgorithm);

        signBytes(digest, signature, digestAlgorithm, properties);
    }

    public void signStream(
            TransportSource dataToSign,
            UriTransport signatureResponse,
            SupportedDigestAlgorithm digestAlgorithm,
            SigningProperties properties)
            throws PasswordException, ProviderException, IOException, SignatureException,
            TransportException, CodedException {
        // The stream's contents are used directly as the digest, so they must already have the
        // algorithm's digest length or signBytes rejects them.
        signBytes(DataReader.readAll(dataToSign), signatureResponse, digestAlgorithm, properties);
    }

    public void signBytes(byte[] hash, UriTransport file, SupportedDigestAlgorithm digestAlgorithm, SigningProperties properties) throws PasswordException, ProviderException, CodedException, IOException, TransportException, SignatureException {
        // Stores the properties before use so the key lookup below and any later calls see them.
        this.signingProperties = properties;
        int mode = DocumentSigner.getMode();
        KeyCertInfo keyAndCert = this.signingProperties.getKeyCertInfo();
        // A digest length of zero marks an algorithm that cannot be signed here and raises
        // messages[0].
        if (SupportedDigestAlgorithm.getDigestLength(digestAlgorithm) == 0)
            throw new SignatureException(MessageManager.getMessage(messages[0]));

        // outside the default mode only the digest length is checked
        if (hash == null || hash.length <= 0) {
            if (mode == 0)
                throw new ProviderException(MessageManager.getMessage(messages[1]));
        }
        // Example: if getDigestLength gives 20 for the algorithm, a 32-byte input is rejected with
        // messages[1], the same message used for an empty digest.
        if (hash.length != SupportedDigestAlgorithm.getDigestLength(digestAlgorithm))
            throw new ProviderException(MessageManager.getMessage(messages[1]));

        // The private provider receives the bytes as a finished digest along with the algorithm,
        // so no further hashing happens here.
        byte[] signature = keyAndCert.getPrivateProvider().signData(hash, digestAlgorithm, keyAndCert, this.passwordContainer);

        // try-with-resources closes the target stream even when the write fails.
        try (OutputStream out = file.openOutputStream()) {
            out.write(signature);
        }
    }

    /**
     * The digest algorithm comes from the properties, and the file content is hashed before
     * signing.
     */
    public void signFile(URI dataToSign, URI signatureResponse, SigningProperties properties) throws PasswordException, ProviderException, CodedException, IOException, TransportException, SignatureException {
        this.signingProperties = properties;
        signStreamsWithProperties(new TransportSource(dataToSign), new UriTransport(signatureResponse), properties);
    }

    /**
     * The file content must already be a digest for the given algorithm.
     */
    public void signFile(URI dataToSign, URI signatureResponse, SupportedDigestAlgorithm digestAlgorithm, SigningProperties properties) throws PasswordException, ProviderException, CodedException, IOException, TransportException, SignatureException {
        this.signingProperties = properties;
        signStream(new TransportSource(dataToSign), new UriTransport(signatureResponse), digestAlgorithm, properties);
    }

    // Decodes the message keys used by this class
    static {
        // Uses the same chunked XOR scheme as CmsSigner3 but runs a single block: the first chunk
        // is 37 characters and flag is 59, filling two entries. Example: at charIndex 0, mask is
        // 108, so the key is 59 ^ 108 = 87.
        String[] stringTemp = new String[2];
        int strIndex = 0;
        String s = "";
        int strLength = s.length();
        int flagLength = 37;
        int scrambleFlag = -1;
        int flag = 59;
        while (true) {
            scrambleFlag++;
            char[] charString = s.substring(scrambleFlag, scrambleFlag + flagLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 104;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                charString[charIndex] = (char) (charString[charIndex] ^ (flag ^ mask));
                charIndex++;
            } while (charIndex < charString.length);
            stringTemp[strIndex++] = new String(charString).intern();
            scrambleFlag += flagLength;
            if (scrambleFlag < strLength) {
                flagLength = s.charAt(scrambleFlag);
                continue;
            }
            break;
        }
        messages = stringTemp;
    }
}

/*
 * Signs a digest with the private key held in the signing properties and writes the raw signature
 * bytes to an output target. Each stream and URI entry point leads to signBytes. signStream first
 * hashes the whole input with the configured digest algorithm, while the WithAlgorithm variants
 * pass the input on unchanged, so that input must already be a digest of the given algorithm. Each
 * entry point stores the properties in the inherited signingProperties field before signBytes
 * reads the key and certificate from it.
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
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;

/**
 * Adapter podpisujący skrót danych kluczem prywatnym z właściwości podpisu.
 *
 */

public class SigningAdapter
        extends SigningAdapter2 {
    public SigningAdapter() {
    }

    public void signStream(TransportResource source, OutputData target,
                           SigningProperties properties) throws
            PasswordException, ProviderException, IOException,
            SignatureException, TransportException,
            CodedException {
        // The same algorithm both hashes the input and tells signBytes which digest length to
        // expect, so the hash always has the length that check needs.
        SupportedDigestAlgorithm digestAlgorithm =
                properties.getDigestAlgorithm();
        // The whole input is read into memory before hashing.
        byte[] data = DataReader.readAll(source);
        PublicProvider provider = new PublicProvider();
        byte[] hash = provider.hashMessage(
                data, digestAlgorithm);
        signBytes(hash, target, digestAlgorithm,
                  properties);
    }

    public void signStreamWithAlgorithm(TransportResource source,
            OutputData target,
                                        SupportedDigestAlgorithm algorithm,
                                        SigningProperties properties) throws
            PasswordException, ProviderException, IOException,
            SignatureException, TransportException,
            CodedException {
        // The bytes are not hashed here, so signBytes rejects them unless their length equals the
        // digest length of the given algorithm.
        byte[] data = DataReader.readAll(source);
        signBytes(data, target, algorithm,
                  properties);
    }

    // Signs data that is already a digest of the given algorithm
    public void signBytes(byte[] data, OutputData target,
                          SupportedDigestAlgorithm algorithm,
                          SigningProperties properties) throws PasswordException,
            ProviderException, CodedException,
            IOException, TransportException, SignatureException {
        // signBytes reads keyCertInfo from this field, so it must be set before the lookup below.
        this.signingProperties = properties;
        
        int[] checkState = SigningAdapter2.getState();
        KeyCertInfo keyCertInfo =
                this.signingProperties.getKeyCertInfo();

        // An algorithm whose digest length is 0 is refused with a SignatureException before the
        // data is looked at.
        if (SupportedDigestAlgorithm.getDigestLength(algorithm) == 0) {
            throw new SignatureException(MessageManager.getMessage(
            		messages[1]));
        }
        
        // With a check state, null or empty data is refused first. In every case the data length
        // must equal the digest length: if getDigestLength returns 32, only 32-byte input passes,
        // and 31 or 33 bytes raise a ProviderException with messages[0].
        if ((checkState != null && (data == null || !(data.length > 0)))
        		|| data.length != SupportedDigestAlgorithm.getDigestLength(algorithm)) {
        	throw new ProviderException(MessageManager.getMessage(
        		messages[0]));
        }        
        // The private provider signs the digest with the key and certificate info, using the
        // inherited passwordContainer to get at the key.
        byte[] signature = keyCertInfo.getPrivateProvider().
                               signData(
                                       data,
                                       algorithm,
                                       keyCertInfo,
                                       passwordContainer);

        // Try-with-resources closes the target stream even when the write fails.
        try (OutputStream stream = target.toStream()) {
            stream.write(signature);
        }
    }

    /**
     * Wraps both URIs as transport source and output and hashes the source content through
     * signStream.
     */
    public void signUris(URI sourceUri, URI targetUri,
                         SigningProperties properties) throws
            PasswordException, ProviderException,
            CodedException, IOException, TransportException,
            SignatureException {

        this.signingProperties = properties;
        signStream(new TransportResource(sourceUri),
                   new OutputData(targetUri),
                   properties);
    }

    /**
     * Unlike signUris, the source content is not hashed, so it must already be a digest of the
     * given algorithm.
     */
    public void signUrisWithAlgorithm(URI sourceUri,
            URI targetUri,
                                      SupportedDigestAlgorithm algorithm,
                                      SigningProperties properties) throws
            PasswordException, ProviderException,
            CodedException, IOException, TransportException,
            SignatureException {

        this.signingProperties = properties;
        signStreamWithAlgorithm(new TransportResource(sourceUri),
                                new OutputData(targetUri),
                                algorithm,
                                properties);
    }

    
        /**
         * Holds the two message keys that are passed to MessageManager: index 0 for data of the
         * wrong length, index 1 for an unsupported algorithm.
         */
        private final static String messages[];
        // Decodes the message keys stored as length-prefixed chunks
        static { String source = "";
        String[] decoded = new String[2];
        int count = 0;
        // The length of the first chunk is written as a char constant, 21.
        int chunkLength = '\u0015';
        int position = 0;
        while (true) {
          char[] chars = source.substring(position, position + chunkLength).toCharArray();
          // Each char is XORed with the key 50 combined with one of seven constants, chosen by its
          // index modulo 7.
          for (int i = 0,key = 50; i < chars.length; i++) {
            switch (i % 7) {
              case 0: chars[i] ^= key ^ 74; break;
              case 1: chars[i] ^= key ^ 70; break;
              case 2: chars[i] ^= key ^ 111; break;
              case 3: chars[i] ^= key ^ 123; break;
              case 4: chars[i] ^= key ^ 22; break;
              case 5: chars[i] ^= key ^ 30; break;
              default: chars[i] ^= key ^ 34; break;   
            }
          }
          decoded[count++] = new String(chars).intern();
          position += chunkLength;
          if (position >= source.length()) {
            break;
          }
          // The char right after each chunk gives the next chunk's length and is skipped before
          // the next chunk is read.
          chunkLength = source.charAt(position);
          position++;
        }
        messages = decoded;
    }
}

/*
 * Produces a raw signature over a digest and writes only the signature bytes to the output, with
 * no container around them. There are two ways in. signStreams reads the whole input, hashes it
 * with the algorithm from the signing properties and passes the hash on. signInputWithDigest reads
 * input that is already a digest. Both end in signBytes, which checks the digest length and calls
 * the key's private provider. The URI methods wrap their arguments in InputData and OutputData and
 * delegate to those two paths.
 */
package pl.com.galmelix.x509.signing;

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
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.signing.DocumentSigner;

public class DigestSigner extends SigningAdapter2 {

    /**
     * The input may be of any length here, because it is hashed before signBytes applies its
     * length check.
     */
    public void signStreams(InputData _pi, OutputData _po, SigningProperties signingProperties)
            throws PasswordException, ProviderException, IOException,
            SignatureException, TransportException, CodedException {
        SupportedDigestAlgorithm _digestL = signingProperties.getDigestAlgorithm();

        // URI input is read through a TransportResource on the URI, and other input through its
        // in-memory bytes; either way the whole content is loaded into memory.
        byte[] _inputData = DataReader.readAll(_pi.isURI() ? new TransportResource(_pi.getInputURI()) : new TransportResource(_pi.getInputBytes()));
        byte[] _hashedContent = new PublicProvider().hashMessage(_inputData, _digestL);
        signBytes(_hashedContent, _po, _digestL, signingProperties);
    }

    /**
     * The input is taken as an existing digest, and _digestL may differ from the algorithm in
     * signingProperties. With a 32-byte expected length, for example, a 32-byte input passes and a
     * 31-byte input throws.
     */
    public void signInputWithDigest(InputData _pi, OutputData _po, SupportedDigestAlgorithm _digestL, SigningProperties signingProperties)
            throws PasswordException, ProviderException, IOException,
            SignatureException, TransportException, CodedException {
        byte[] _inputData = DataReader.readAll(_pi.isURI() ? new TransportResource(_pi.getInputURI()) : new TransportResource(_pi.getInputBytes()));
        signBytes(_inputData, _po, _digestL, signingProperties);
    }

    /**
     * Expects _inputBytes to be a finished digest, and signs it with the private provider from the
     * properties' key info together with the inherited passwordContainer.
     */
    public void signBytes(byte[] _inputBytes, OutputData _po, SupportedDigestAlgorithm _digestL, SigningProperties signingProperties)
            throws PasswordException, ProviderException, CodedException, IOException,
            TransportException, SignatureException {
        // The mode comes from static DocumentSigner state that other signers can change between
        // calls, such as Pkcs7Signer5 setting it back to 0.
        int _user = DocumentSigner.getMode();

        // The field is set before key info and the provider are read, so later steps use these
        // properties.
        this.signingProperties = signingProperties;

        KeyCertInfo _keyCertInfo = this.signingProperties.getKeyCertInfo();
        // A digest length of zero means no expected length is known, so signing is refused with
        // the message keyed by oids[0].
        if (SupportedDigestAlgorithm.getDigestLength(_digestL) == 0) {
            throw new SignatureException(MessageManager.getMessage(oids[0]));
        }
        // the input must already be a digest of the expected length
        if ((_user == 0 && (_inputBytes == null || _inputBytes.length == 0))
                || _inputBytes.length != SupportedDigestAlgorithm.getDigestLength(_digestL)) {
            // The input is rejected when its length is not the exact digest length; in mode 0 it
            // is also rejected when it is null or empty.
            throw new ProviderException(MessageManager.getMessage(oids[1]));
        }
        byte[] _signature = _keyCertInfo.getPrivateProvider().signData(_inputBytes, _digestL, _keyCertInfo, passwordContainer);

        // try-with-resources closes the output stream after the write, including when the write
        // throws.
        try (OutputStream _stream = _po.toStream()) {
            _stream.write(_signature);
        }
    }

    public void signUriFile(URI _pi, URI _po, SigningProperties signingProperties)
            throws PasswordException, ProviderException, CodedException, IOException,
            TransportException, SignatureException {
        // signBytes assigns the same properties again further down this path.
        this.signingProperties = signingProperties;
        signStreams(new InputData(_pi), new OutputData(_po), signingProperties);
    }

    public void signUriFileWithDigest(URI _pi, URI _po, SupportedDigestAlgorithm _digestL, SigningProperties signingProperties)
            throws PasswordException, ProviderException, CodedException, IOException,
            TransportException, SignatureException {
        this.signingProperties = signingProperties;
        signInputWithDigest(new InputData(_pi), new OutputData(_po), _digestL, signingProperties);
    }
    /**
     * Message keys filled once by the static initializer; index 0 is used for the length failure
     * and index 1 for the input failure.
     */
    private static final String[] oids;

    // decodes the string table
    static {
        String[] strings = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The length of the first segment is fixed here, and each later segment's length is stored
        // as the char just before that segment.
        int partLength = 37;
        int position = -1;
        int key = 34;

        while (true) {
            // This skips the length char, or starts at 0 on the first pass, since position begins
            // at -1.
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int seed;
                // Each char is XORed with key ^ seed, and the seed cycles through seven constants
                // by index mod 7.
                switch (index % 7) {
                    case 0:
                        seed = 12;
                        break;
                    case 1:
                        seed = 96;
                        break;
                    case 2:
                        seed = 2;
                        break;
                    case 3:
                        seed = 125;
                        break;
                    case 4:
                        seed = 33;
                        break;
                    case 5:
                        seed = 21;
                        break;
                    default:
                        seed = 97;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ seed));
                index++;
            } while (index < chars.length);

            // Strings are stored in order of decoding, so the array size of 2 must equal the
            // segment count.
            strings[count++] = new String(chars).intern();

            position += partLength;
            if (position < encodedLength) {
                // If the decoded text continues, the char at position gives the next segment's
                // length.
                partLength = encoded.charAt(position);
                continue;
            }
            break;
        }

        oids = strings;
    }
}

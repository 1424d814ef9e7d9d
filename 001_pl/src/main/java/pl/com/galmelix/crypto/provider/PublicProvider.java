/*
 * Provides a public-key crypto provider that converts between Base64 and binary, computes message
 * digests, verifies signatures against X.509 certificates, encrypts a secret with a certificate's
 * public key and prepares symmetric ciphers. Every certificate-based method first turns the
 * certificate's subject public key info into a PublicKey through toPublicKey, then hands it to a
 * JCA Signature or Cipher. Algorithm, provider and charset names come from the STRINGS table,
 * which the static initializer fills once before any method can run. Most failures are rethrown as
 * ProviderException carrying only the original message, while verifySignature reports most
 * failures by returning false.
 */
package pl.com.galmelix.crypto.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;

/**
 * Holds no instance state, so one instance can serve several callers as long as each call uses its
 * own streams and objects.
 */
public class PublicProvider implements CryptoProvider2 {

    /**
     * Fixed table of 25 names looked up by index throughout the class; the indexes must stay in
     * step with the order in which the two blocks are decoded.
     */
    private static final String[] STRINGS;

    static {

        // The string table is stored XOR-encoded in two length-prefixed blocks.
        String[] decoded = new String[25];
        // The returned count is the next free slot, so the second block appends after the first
        // instead of overwriting it.
        int count = decodeBlock("", 7, 87, decoded, 0);
        decodeBlock("", 4, 101, decoded, count);
        STRINGS = decoded;
    }

    /**
     * Splits data into length-prefixed chunks: the first chunk's length is passed in, and each
     * later length is the char that follows the previous chunk; each chunk is decoded into
     * out[count] and the next free index is returned.
     */
    private static int decodeBlock(String data, int firstLength, int blockKey, String[] out, int count) {

        int chunkLength = firstLength;
        // Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk
        // and step past the length char for every later chunk.
        int pos = -1;

        while (true) {

            pos++;
            // For a first length of 3, chars 0 to 2 form the first string, char 3 holds the next
            // length n, and the next string is chars 4 to 3+n.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();

            int index = 0;
            do {
                // The key for each char mixes the per-block key with a position key that repeats
                // every seven chars.
                chars[index] = (char) (chars[index] ^ (blockKey ^ keyAt(index)));
                index++;
            } while (index < chars.length);

            // Interning makes the decoded names share the JVM's canonical String instances.
            out[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos >= data.length()) {
                return count;
            }
            // The length is taken from the char value itself, so one char can describe a chunk of
            // any length up to 65535.
            chunkLength = data.charAt(pos);
        }
    }

    /**
     * Position keys cycle by index modulo 7, so index 7 uses the same key as index 0.
     */
    private static int keyAt(int index) {

        switch (index % 7) {
            case 0:
                return 71;
            case 1:
                return 23;
            case 2:
                return 30;
            case 3:
                return 54;
            case 4:
                return 115;
            case 5:
                return 73;
            default:
                return 68;
        }
    }

      @Override
      public byte[] b64ToBin(java.lang.String base64String) throws ProviderException {

        // Converts with the platform default charset, which is safe for Base64 text because it is
        // plain ASCII.
        return b64ToBin(base64String.getBytes());
    }

    /**
     * Decodes a whole Base64 file into memory; the input stream is closed in the finally block
     * whether or not decoding succeeds.
     */
    public byte[] b64ToBin(java.io.File base64File) throws ProviderException {

        InputStream in = null;
        byte[] base64BinaryResult = null;

        try {

            in = new FileInputStream(base64File);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Base64Helper streams from in to out, so only the decoded result, not the whole file
            // text, is held in the byte buffer.
            pl.com.galmelix.util.base64.Base64Helper.decode(in, out);
            base64BinaryResult = out.toByteArray();

        } catch(Exception ex) {

            throw new ProviderException(ex.getMessage());

        } finally {

            try {

                if (in != null) {
                    in.close();
                }

            } catch(IOException ex) {

                ex.printStackTrace();
            }
        }

        return base64BinaryResult;
    }

    /**
     * Streams the decoded data straight into binFile without buffering it in memory.
     */
    public void b64ToBin(java.io.File base64File, java.io.File binFile) throws ProviderException {

        InputStream in = null;
        OutputStream out = null;

        try {

            in = new FileInputStream(base64File);
            out = new FileOutputStream(binFile);
            pl.com.galmelix.util.base64.Base64Helper.decode(in, out);

        } catch(Exception ex) {

            throw new ProviderException(ex.getMessage());

        } finally {

            try {

                if (in != null) {
                    in.close();
                }

            } catch(IOException ex) {

                ex.printStackTrace();
            }

            // Output is closed in its own try so that an error closing the input still lets the
            // output be closed and flushed.
            try {

                if (out != null) {
                    out.close();
                }

            } catch(IOException ex) {

                ex.printStackTrace();
            }
        }
        
    }

    public byte[] b64ToBin(byte[] base64Bytes) throws ProviderException {

        byte[] base64BinaryResult = null;

        try {

            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            InputStream in = new Base64InputStream(bais);

            // Decoded Base64 is never longer than its encoded text, so a buffer the size of the
            // input can hold the whole result.
            byte[] bytes = new byte[base64Bytes.length];
            // Only one read call is made, and a return of -1 or 0 leaves the result empty.
            int read = in.read(bytes);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {

                if (read > 0) {
                    baos.write(bytes, 0, read);
                }

            } catch(Exception ex) {

                throw ex;

            }

            base64BinaryResult = baos.toByteArray();

        } catch(Exception ex) {

            ex.printStackTrace();
            throw new ProviderException(ex.getMessage());
        }

        return base64BinaryResult;
    }

    /**
     * Encodes the whole stream to Base64 in memory; a positive lineSeparator is handed to
     * Base64OutputStream as a second argument, while zero or less uses its one-argument
     * constructor.
     */
    public byte[] binToB64(java.io.InputStream inputStream, int lineSeparator) throws ProviderException {

        Base64OutputStream bout = null;
        byte[] result = null;

        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream out = new PrintStream(baos);

            if (lineSeparator > 0) {
                bout = new Base64OutputStream(out, lineSeparator);

            } else {
                bout = new Base64OutputStream(out);
            }

            // Reads in 32 KiB chunks so large inputs are encoded without loading them whole first.
            byte[] bytes = new byte[32768];
            int bytesRead;

            while ((bytesRead = inputStream.read(bytes)) != -1) {
                bout.write(bytes, 0, bytesRead);
            }

            // Flushing pushes any bytes still buffered in the encoder into baos before its
            // contents are copied.
            bout.flush();
            result = baos.toByteArray();

        } catch (Exception ex) {

            ex.printStackTrace();
            throw new ProviderException(ex.getMessage());
        } finally {

            try {

                bout.close();
            } catch (IOException ex) {

                ex.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public String binToB64(byte[] binData) throws ProviderException {

        String outputString = null;
        // Passes 0 when Config.isRunning() is true and 20 otherwise, which decides which
        // Base64OutputStream constructor is used.
        int lineSeparator = pl.com.galmelix.settings.Config.isRunning() ? 0 : 20;

        byte[] bytes = binToB64(new ByteArrayInputStream(binData), lineSeparator);

        try {

            // trim removes leading and trailing whitespace, including any line break left at the
            // end of the encoded text.
            outputString = new String(bytes, STRINGS[11]).trim();
        } catch (UnsupportedEncodingException ex) {

            ex.printStackTrace();
            throw new ProviderException(ex.getMessage());
        }

      return outputString;
    }

    @Override
    public byte[] binToB64Bytes(java.io.InputStream inputStream) throws ProviderException {

        // Uses the same Config-based choice as binToB64(byte[]) but returns raw bytes without
        // trimming.
        int lineSeparator = pl.com.galmelix.settings.Config.isRunning() ? 0 : 20;

        return binToB64(inputStream, lineSeparator);
    }

    /**
     * Writes straight to the caller's stream and leaves both streams open for the caller to close.
     */
    public void binToB64Bytes(java.io.InputStream inputStream, java.io.OutputStream outputStream) throws ProviderException {

        try {

            pl.com.galmelix.util.base64.Base64Helper.encode(inputStream, outputStream);

        } catch(Exception ex) {

            ex.printStackTrace();
            throw new ProviderException(ex.getMessage());
        }
    }




    @Override
    public byte[] hashMessage(
            byte[] message, 
            SupportedDigestAlgorithm digestAlgorithm)
            throws ProviderException {

        byte[] hash = null;

        try {
            
            // The enum's toString value must be a digest name the JCA recognizes, or getInstance
            // fails and a ProviderException is thrown.
            hash = MessageDigest
                    .getInstance(digestAlgorithm.toString())
                    .digest(message);

        } catch(Exception ex) {

            throw new ProviderException(ex.getMessage());

        }

        return hash;
    }

    @Override
    public byte[] hashMessage(
            InputStream in,
            SupportedDigestAlgorithm digestAlgorithm)
            throws ProviderException {

        byte[] hash = null;

        try {
            
            // Hashes in 100 KiB chunks so stream size does not limit memory use.
            final byte[] buffer = new byte[100 * 1024];
            int readBytes = 0;
            final MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm.toString());
            // The loop continues while read returns 0 or more; a 0-byte read adds nothing to the
            // digest, and the loop ends only at end of stream.
            while ((readBytes = in.read(buffer)) >= 0) {

                messageDigest.update(buffer, 0, readBytes);
            }

            hash = messageDigest.digest();

        } catch(Exception ex) {

            throw new ProviderException(ex.getMessage());

        }

        return hash;
    }

    /**
     * Opening the file happens before any hashing, so a missing file surfaces as
     * FileNotFoundException rather than ProviderException.
     */
    public byte[] hashFile(
            File file,
            SupportedDigestAlgorithm digestAlgorithm) 
            throws ProviderException, FileNotFoundException {

        return  hashMessage(
                new FileInputStream(file), 
                digestAlgorithm
        );
    }



    /**
     * Builds a JCA PublicKey from the full DER encoding of the subject public key info, picking
     * the KeyFactory first by algorithm name and then by algorithm OID; any failure prints the
     * key's algorithm and format and returns null.
     */
    PublicKey toPublicKey(SubjectPublicKeyInfo keyInfo)
        throws Exception {

        X509EncodedKeySpec x509 = new X509EncodedKeySpec(keyInfo.getEncoded());

      try {

        if (keyInfo.getAlgorithm() != null && keyInfo.getAlgorithm().equalsIgnoreCase(STRINGS[21])) {
          KeyFactory keyFactory = KeyFactory.getInstance(STRINGS[20]);
          return keyFactory.generatePublic(x509);
        }
        if (keyInfo.getAlgorithm() != null && keyInfo.getAlgorithm().equalsIgnoreCase(STRINGS[18])) {
          KeyFactory keyFactory = KeyFactory.getInstance(STRINGS[18]);
          return keyFactory.generatePublic(x509);
        }

        // Otherwise the key factory is chosen by the key's algorithm OID
        boolean oidMatches = keyInfo
                .getAlgorithmIdentifier()
                .getOID()
                .equals(new OBJECT_IDENTIFIER(STRINGS[1]));

        KeyFactory keyFactory;

        // For a matching OID, one factory name is tried and a second one is used if the first
        // cannot be obtained.
        if (oidMatches) {

          try {

              keyFactory = KeyFactory.getInstance(STRINGS[19]);

          } catch(Exception ex) {

              keyFactory = KeyFactory.getInstance(STRINGS[17]);
          }

        } else {

          keyFactory = KeyFactory.getInstance(STRINGS[6]);
        }

        return keyFactory.generatePublic(x509);

      } catch (Exception ex) {

        System.out.println(keyInfo.getAlgorithm());
        System.out.println(keyInfo.getFormat());
        ex.printStackTrace();
      }

      // Callers receive null here, so a key that cannot be built shows up later as an init failure
      // in Signature or Cipher.
      return null;
    }

    /**
     * Verifies with a standard JCA Signature unless the algorithm name contains either of two
     * table entries, in which case an RSASSA-PSS verifier is set up instead.
     */
    @Override
    public boolean verifySignature(
            byte[] message, 
            byte[] signature, 
            SupportedSignatureAlgorithm signatureAlgorithm, 
            Certificate adapter,
            SupportedDigestAlgorithm digestAlgorithm)
            throws ProviderException {

        boolean result = false;
        PublicKey publicKey = null;

        adapter.getInfo().getSubjectPublicKeyInfo();

        if (!signatureAlgorithm.toString().contains(STRINGS[12])
                && !signatureAlgorithm.toString().contains(STRINGS[4])) {

            try {

                publicKey = toPublicKey(adapter.getInfo().getSubjectPublicKeyInfo());

                if (signatureAlgorithm == null) {

                    throw new ProviderException(STRINGS[16]);

                }

                try {

                    Signature sig = Signature.getInstance(signatureAlgorithm.toString());
                    sig.initVerify(publicKey);
                    sig.update(message);
                    return sig.verify(signature);

                } catch (Exception verifyEx) {

                    // Some algorithms are retried with an explicitly named provider
                    if (!signatureAlgorithm.toString().contains(STRINGS[24])) {
                        // Rethrowing lets the outer catches turn the failure into false or into
                        // the digest-based RSA retry below.
                        throw verifyEx;
                    }

                    // Retries the same algorithm name with a specific provider named in the table.
                    Signature sig = Signature.getInstance(
                            signatureAlgorithm.toString()
                            , STRINGS[3]);

                    sig.initVerify(publicKey);
                    sig.update(message);
                    result = sig.verify(signature);

                    return result;
                }

            } catch (SignatureException ex) {

                // On a SignatureException, a recognised digest lets verification be retried with
                // the plain RSA signature algorithm for that digest, for example SHA256 selects
                // SHA2_256withRSA.
                if (digestAlgorithm != null
                        && signatureAlgorithm.toString().toLowerCase().contains(STRINGS[8])) {

                    try {

                        Signature sig;

                        if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {

                            sig = 
                                Signature.getInstance(SupportedSignatureAlgorithm.SHA1withRSA.toString());

                        } else if (digestAlgorithm == SupportedDigestAlgorithm.SHA256) {

                            sig = 
                                Signature.getInstance(SupportedSignatureAlgorithm.SHA2_256withRSA.toString());

                        } else if (digestAlgorithm == SupportedDigestAlgorithm.SHA384) {

                            sig = 
                                Signature.getInstance(SupportedSignatureAlgorithm.SHA2_384withRSA.toString());

                        } else if (digestAlgorithm == SupportedDigestAlgorithm.SHA512) {

                            sig = 
                                Signature.getInstance(SupportedSignatureAlgorithm.SHA2_512withRSA.toString());

                        } else {

                            // Any other digest has no matching RSA algorithm, so verification
                            // fails here.
                            System.err.println(ex.getMessage());
                            return false;
                        }

                        sig.initVerify(publicKey);
                        sig.update(message);

                        result = sig.verify(signature);

                        return result;

                    } catch (Exception fallbackEx) {

                        // result is still false at this point unless verify itself returned before
                        // the failure.
                        return result;
                    }

                } else {

                    System.err.println(ex.getMessage());
                    return false;
                }

            } catch (Exception ex) {

                System.err.println(ex.getMessage());
                return result;
            }
        }

        try {

            publicKey = toPublicKey(adapter.getInfo().getSubjectPublicKeyInfo());

            PSSParameterSpec pssSpec;

            // Selects SHA-256 PSS parameters for one family of names and SHA-512 parameters
            // otherwise; in each case the salt length equals the MGF1 digest output, 32 or 64
            // bytes, and trailer field 1 is used.
            if (signatureAlgorithm.toString().contains(STRINGS[7])
                    || signatureAlgorithm.toString().equalsIgnoreCase(STRINGS[13])) {

                pssSpec = new PSSParameterSpec(
                        STRINGS[22],
                        STRINGS[10],
                        MGF1ParameterSpec.SHA256,
                        32,
                        1);

            } else {

                pssSpec = new PSSParameterSpec(
                        STRINGS[0],
                        STRINGS[23],
                        MGF1ParameterSpec.SHA512,
                        64,
                        1);
            }

            // The parameters must be set before initVerify so the verifier uses the chosen digest,
            // MGF1 function and salt length.
            Signature sig = Signature.getInstance(STRINGS[14]);
            sig.setParameter(pssSpec);
            sig.initVerify(publicKey);
            sig.update(message);
            result = sig.verify(signature);

            return result;

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns a verifier already bound to the certificate's key, so the caller only has to call
     * update and verify.
     */
    @Override
    public Signature initVerifySignature(
            Certificate adapter, 
            SupportedSignatureAlgorithm signatureAlgorithm)
            throws ProviderException {

        Signature signature = null;
        PublicKey verifEK;

        try {

            verifEK = toPublicKey(adapter.getInfo().getSubjectPublicKeyInfo());

            signature = Signature.getInstance(signatureAlgorithm.toString());
            signature.initVerify(verifEK);

        } catch(Exception ex) {

            throw new ProviderException(ex.getMessage());
        }

        return signature;
    }

    /**
     * Encrypts the secret with the certificate's public key using the transformation named in the
     * table.
     */
    @Override
    public byte[] encryptKey(
            byte[] secret, 
            Certificate adapter)
            throws ProviderException {

        try {

            PublicKey verifEK = toPublicKey(adapter.getInfo().getSubjectPublicKeyInfo());
            Cipher c = Cipher.getInstance(STRINGS[2]);
            c.init(Cipher.ENCRYPT_MODE, verifEK);

            return c.doFinal(secret);

        } catch(Exception ex) {

            throw new ProviderException(ex.getMessage());
        }
    }

    /**
     * Initializes a cipher for the given mode; when no IV is passed, a random one the size of the
     * cipher's block is generated.
     */
    @Override
    public Cipher initCipher(
            String algorithm, 
            Key key, 
            IvParameterSpec ivParameterSpec, 
            int cipherMode)
            throws ProviderException {

        Cipher cipher = null;

        try {

            cipher = Cipher.getInstance(algorithm);
            
            // The generated IV is not returned, so callers that need it for decryption must read
            // it back from the cipher with getIV.
            if (ivParameterSpec == null) {

                byte[] iv = new byte[cipher.getBlockSize()];
                // For a cipher whose getBlockSize() is 0, the generated IV is empty.
                SecureRandom.getInstance(STRINGS[15]).nextBytes(iv);
                ivParameterSpec = new IvParameterSpec(iv);
            }

            cipher.init(cipherMode, key, ivParameterSpec);

        } catch(Exception ex) {

            throw new ProviderException(ex.getMessage());
        }

        return cipher;
    }

    /**
     * Derives the key from a password-like secret: it takes the SHA-256 of the secret and keeps as
     * many leading bytes as the allowed key length needs, with a zero IV.
     */
    public Cipher initCipher(String cipherAlgName, int cipherMode, String secret) throws ProviderException {

      Cipher cipher = null;

        try {

            String algUpper = cipherAlgName.toUpperCase();
            String algName = algUpper.split("")[0];
            cipher = Cipher.getInstance(algUpper);

            byte[] hashKey256 = hashMessage(secret.getBytes(), SupportedDigestAlgorithm.SHA256);

            int keySize;
            // For one algorithm the key size is three times the maximum allowed for another
            // algorithm named in the table; if that maximum is 64 bits, the size is 192 bits.
            if (algName.equals(STRINGS[5])) {

                keySize = Cipher.getMaxAllowedKeyLength(STRINGS[9]) * 3;

            } else {

                keySize = Cipher.getMaxAllowedKeyLength(algName);
            }

            // Shifting right by 3 turns bits into bytes, so 128 bits becomes 16 bytes, the first
            // 16 of the 32-byte hash; a size above 256 bits pads the key with zeros.
            final byte[] key = Arrays.copyOf(hashKey256, keySize >> 3);
            // The IV is all zeros, so the same secret and algorithm always yield the same key and
            // IV.
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);

            cipher.init(cipherMode, new SecretKeySpec(key, algName), ivSpec);

        } catch(Exception ex) {

            throw new ProviderException(ex.getMessage());

        }

        return cipher;
    }
}

/*
 * Wraps the JCA, with Bouncy Castle registered when the class loads, to offer Base64 conversion,
 * message digests, signature verification against a certificate's key, public-key encryption of a
 * byte array, and symmetric cipher setup. Algorithm, provider and charset names are read by index
 * from a string table that the static initializer fills before any method can run. toPublicKey
 * turns a JSS certificate's SubjectPublicKeyInfo into a JCA PublicKey, and verification and
 * encryption both depend on it. Most failures become a ProviderException carrying only the
 * message, but verifySignature returns false on errors other than a missing algorithm.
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
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.app.config.AppSettings;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.util.base64.Base64Helper;

/**
 * Default implementation of CryptoProvider2.
 * It is delegated to public keys and implementations from Bouncy Castle
 */

public class PublicProvider implements CryptoProvider2 {

    /**
     * Table of 26 names that every method reads by fixed index; it is filled once in the static
     * block and never written again.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[26];
        // The first unpack returns the next free slot, so the second literal's chunks continue
        // right after the first one's; each literal has its own first-chunk length and mask.
        int count = unpack("", '/', 92, decoded, 0);
        unpack("", '\u0015', 112, decoded, count);
        strings = decoded;
        try {
            // Bouncy Castle is added only when no provider is already registered under the name in
            // strings[5], so an instance registered elsewhere is reused.
            if (Security.getProvider(strings[5]) == null) {
                Security.addProvider(new BouncyCastleProvider());
            }
        } catch (Exception e) {
            // A registration failure is only reported, and the class still loads; getSignature
            // then falls back to the default provider lookup.
            System.err.println(strings[6] + e.getMessage());
        }
    }

    // Splits a packed literal into length-prefixed chunks and decodes each of them into target
    private static int unpack(String packed, int firstLength, int mask, String[] target, int index) {
        // Layout: the caller gives the first chunk's length, and after each chunk one char whose
        // numeric value is the next chunk's length. With firstLength 2, chars 0–1 form chunk one;
        // if char 2 has value 4, chars 3–6 form chunk two.
        int length = firstLength;
        int pos = 0;
        while (true) {
            target[index++] = decode(packed.substring(pos, pos + length), mask);
            pos += length;
            // The returned index is one past the last slot written, ready for a following call.
            if (pos >= packed.length()) {
                return index;
            }
            // The length is a single char, so one chunk can hold at most 65535 chars.
            length = packed.charAt(pos);
            pos++;
        }
    }

    // Decodes a single chunk of a packed literal
    private static String decode(String encoded, int mask) {
        // Each char is XORed with mask ^ shift, and shift cycles through seven constants by
        // position. Because XOR undoes itself, the same routine both encodes and decodes. For
        // example, at position 8 (8 % 7 = 1, shift 2) with mask 92 the key is 92 ^ 2 = 94.
        char[] chars = encoded.toCharArray();
        for (int j = 0; j < chars.length; j++) {
            int shift;
            switch (j % 7) {
                case 0:
                    shift = 72;
                    break;
                case 1:
                    shift = 2;
                    break;
                case 2:
                    shift = 101;
                    break;
                case 3:
                    shift = 26;
                    break;
                case 4:
                    shift = 58;
                    break;
                case 5:
                    shift = 121;
                    break;
                default:
                    shift = 71;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (mask ^ shift));
        }
        // Interned, so equal names share one String instance.
        return new String(chars).intern();
    }

    @Override
    public byte [] b64ToBin(String b64) throws ProviderException {
        // Text becomes bytes in the platform default charset before the byte-array overload
        // decodes them.
        return this.b64ToBin(b64.getBytes());
    }

    public byte [] b64ToBin (File input) throws ProviderException {
        // The whole file is decoded into memory. Any error, including a missing file, is rethrown
        // as ProviderException with only its message and no cause.
        try (FileInputStream fis = new FileInputStream(input)) {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                Base64Helper.decode(fis, out);
                return out.toByteArray();
            }
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    public void b64ToBin(File input, File output) throws ProviderException {
        try (FileInputStream fis = new FileInputStream(input)) {
            // FileOutputStream creates the output file or truncates an existing one before
            // decoding streams into it.
            try (FileOutputStream fop = new FileOutputStream(output)) {
                Base64Helper.decode(fis, fop);
            }
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    public byte[] b64ToBin(byte[] b64) throws ProviderException {
        try {
            ByteArrayInputStream inputB64 = new ByteArrayInputStream(b64);
            int size = b64.length;
            Base64DecodingStream decoder = new Base64DecodingStream(inputB64);
            // The buffer is sized to the input, since decoded Base64 is never longer than its
            // text.
            byte[] buf = new byte[size];
            // Only this one read call fills the result; a return of 0 or -1 yields an empty array.
            int len = decoder.read(buf);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                if (len > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                throw e;
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Método para convertir la entrada a Base64
     * @param input
     * @param length
     * @return bytes en Base64
     * @throws ProviderException
     */

    public byte[] binToB64(InputStream input,int length) throws ProviderException {
        // The caller keeps ownership of input; it is read to the end but never closed here.
        ByteArrayOutputStream byteOS;
        Base64EncodingStream b64Encoder = null;
        try {
            byteOS = new ByteArrayOutputStream();
            PrintStream outputB64 = new PrintStream(byteOS);
            // A positive length selects the two-argument encoder constructor; zero or negative
            // selects the one-argument one.
            if (length > 0)
                b64Encoder = new Base64EncodingStream(outputB64, length);
            else
                b64Encoder = new Base64EncodingStream(outputB64);
            // Input is encoded in 32 KiB chunks, so large streams are never read in whole.
            byte[] buf = new byte[1024 * 32];
            int len;
            try {
                while ((len = input.read(buf)) != -1) {
                    b64Encoder.write(buf, 0, len);
                }
                // The flush comes before byteOS is read, so encoded bytes still buffered in the
                // encoder reach the returned array.
                b64Encoder.flush();
            } catch (IOException e) {
                throw e;
            }
            return byteOS.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProviderException(e.getMessage());
        } finally {
            try {
                b64Encoder.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String binToB64(byte[] input) throws ProviderException {
        // The limit is 16 normally and 0 in verbose mode, and 0 makes binToB64 use the
        // one-argument encoder constructor.
        int limit = 16;
        String resultB64;
        try {
            if (AppSettings.isVerbose())
                limit = 0;
            final byte[] resultBytesB64 = binToB64(new ByteArrayInputStream(input), limit);
            // Encoded bytes are turned into text with the charset named in strings[20]; trim drops
            // surrounding whitespace such as a trailing line break.
            resultB64 = new String(resultBytesB64, strings[20]).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new ProviderException(e.getMessage());
        }
        return resultB64;
    }

    @Override
    public byte[] binToB64Bytes(InputStream input) throws ProviderException {
        int limit = 16;
        if (AppSettings.isVerbose())
            limit = 0;
        final byte[] resultB64 = binToB64(input, limit);
        return resultB64;
    }

    /**
     * Unlike the other overloads, this one passes no length and streams straight through
     * Base64Helper to the caller's output.
     */
    public void binToB64Bytes(InputStream input, OutputStream output) throws ProviderException {
        try {
            Base64Helper.encode(input, output);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProviderException(e.getMessage());
        }
    }

    @Override
    public byte[] hashMessage(byte[] message, SupportedDigestAlgorithm alg) throws ProviderException {
        byte[] result;
        try {
            // The JCA algorithm name is the enum's toString(); a name the providers don't know
            // surfaces as a ProviderException.
            MessageDigest md = MessageDigest.getInstance(alg.toString());
            result = md.digest(message);
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
        return result;
    }

    @Override
    public byte[] hashMessage(InputStream inputStream, SupportedDigestAlgorithm alg) throws ProviderException {
        MessageDigest md;
        byte[] hashMessage;
        try {
            // Data is digested in 100 KiB chunks until read returns -1; a read of 0 bytes just
            // adds nothing.
            byte[] dataBytes = new byte[100 * 1024];
            md = MessageDigest.getInstance(alg.toString());
            int nread = 0;
            try {
                while ((nread = inputStream.read(dataBytes)) >= 0) {
                    md.update(dataBytes, 0, nread);
                }
            } catch (Exception ex) {
                throw ex;
            }
            hashMessage = md.digest();
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
        return hashMessage;
    }

    public byte[] hashFile(File filename,  SupportedDigestAlgorithm alg) throws ProviderException, FileNotFoundException {
        // The stream is opened before hashMessage's try block, so a missing file throws
        // FileNotFoundException directly instead of a ProviderException.
        InputStream fis = new FileInputStream(filename);
        byte[] resultHash = hashMessage(fis, alg);
        return resultHash;
    }

    PublicKey toPublicKey(SubjectPublicKeyInfo publicKeyX509) {
        // Every branch uses the same DER-encoded X.509 key spec; only the choice of KeyFactory
        // differs.
        X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(publicKeyX509.getEncoded());
        PublicKey publicKey;
        try {
            // Names strings[16] and strings[18] are matched ignoring case. A null algorithm name
            // skips both and goes on to the OID comparison.
            if (publicKeyX509.getAlgorithm() != null &&
                    publicKeyX509.getAlgorithm().equalsIgnoreCase(strings[16])) {

                KeyFactory factory = KeyFactory.getInstance(strings[8]);
                publicKey = factory.generatePublic(keySpecX509);

            } else if (publicKeyX509.getAlgorithm() != null &&
                    publicKeyX509.getAlgorithm().equalsIgnoreCase(strings[18])) {
                KeyFactory factory = KeyFactory.getInstance(strings[2]);
                publicKey = factory.generatePublic(keySpecX509);
            } else if (publicKeyX509.getAlgorithmIdentifier().getOID().equals(new OBJECT_IDENTIFIER(strings[24]))) {
                KeyFactory factory;
                try {
                    // For the OID in strings[24], the factory in strings[15] is tried first, and
                    // strings[19] is used if it can't be created.
                    factory = KeyFactory.getInstance(strings[15]);
                } catch (Exception re) {
                    factory = KeyFactory.getInstance(strings[19]);
                }
                publicKey = factory.generatePublic(keySpecX509);
            } else {
                KeyFactory factory = KeyFactory.getInstance(strings[22]);
                publicKey = factory.generatePublic(keySpecX509);
            }
        } catch (Exception e) {
            // On any failure the algorithm and format are printed and null is returned. Callers'
            // later init calls then fail inside their own try blocks.
            System.out.println(publicKeyX509.getAlgorithm());
            System.out.println(publicKeyX509.getFormat());
            e.printStackTrace();
            publicKey = null;
        }
        return publicKey;
    }

    @Override
    public boolean verifySignature(byte[] argBytes, byte[] signatureBytes, SupportedSignatureAlgorithm alg, Certificate cert) throws ProviderException {
        // Stays false whenever verification throws. Only a null algorithm is reported by
        // exception.
        boolean result = false;
        if (alg == null) {
            throw new ProviderException(strings[0]);
        }
        Signature sig;
        // notPSS is true only when the algorithm name contains neither strings[12] nor strings[3].
        boolean notPSS = (!alg.toString().contains(strings[12])) ? (!alg.toString().contains(strings[3]) ? true : false) : false;
        // non PSS
        if (notPSS) {
            try {
                PublicKey puKey = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
                // The provider named in strings[10] is used when registered; otherwise
                // getSignature uses the default lookup.
                sig = getSignature(alg.toString(), strings[10]);
                sig.initVerify(puKey);
                sig.update(argBytes);
                result = sig.verify(signatureBytes);
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
            // PSS
        } else {
            try {
                PublicKey puKey = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
                PSSParameterSpec spec;
                // A 32-byte salt with SHA-256 MGF1 is used when the name contains strings[14] or
                // equals strings[25]; otherwise a 64-byte salt with SHA-512 MGF1. Both use trailer
                // field 1.
                if (alg.toString().contains(strings[14]) || alg.toString().equalsIgnoreCase(strings[25])) {
                    spec = new PSSParameterSpec(strings[23], strings[17], MGF1ParameterSpec.SHA256, 32, 1);
                } else {
                    spec = new PSSParameterSpec(strings[9], strings[21], MGF1ParameterSpec.SHA512, 64, 1);
                }
                // The PSS instance comes from the fixed name strings[1], so the digest is chosen
                // only through the spec set next.
                sig = getSignature(strings[1], strings[10]);
                sig.setParameter(spec);
                sig.initVerify(puKey);
                sig.update(argBytes);
                result = sig.verify(signatureBytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    private Signature getSignature(String alg, String jceProv) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Asking for the provider by name only after checking it is registered avoids a
        // NoSuchProviderException when it is absent.
        if (Security.getProvider(jceProv) != null) {
            return Signature.getInstance(alg, jceProv);
        } else {
            return Signature.getInstance(alg);
        }
    }

    @Override
    public Signature initVerifySignature(Certificate cert, SupportedSignatureAlgorithm alg) throws ProviderException {
        try {
            PublicKey puKey = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
            // Uses the default provider lookup and sets no PSS parameters. The caller must call
            // update and verify on the returned Signature. Errors are thrown, not turned into
            // false.
            Signature sig = Signature.getInstance(alg.toString());
            sig.initVerify(puKey);
            return sig;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    @Override
    public byte[] encryptKey(byte[] input, Certificate cert) throws ProviderException {
        try {
            PublicKey puKey = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
            // The certificate's public key encrypts the whole input in one doFinal call, with the
            // transformation named in strings[11].
            Cipher cipher = Cipher.getInstance(strings[11]);
            cipher.init(Cipher.ENCRYPT_MODE, puKey);
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    @Override
    public Cipher initCipher(String encAlg, Key k, IvParameterSpec ivK, int encryptMode) throws ProviderException {
        try {
            Cipher c = Cipher.getInstance(encAlg);
            IvParameterSpec iv;
            // With no IV given, a random one the size of the cipher's block comes from the
            // SecureRandom algorithm in strings[7]. It lives only in the returned Cipher, so the
            // caller must read it with getIV() to decrypt later.
            if (ivK == null) {
                final byte[] bytesIV = new byte[c.getBlockSize()];
                SecureRandom.getInstance(strings[7]).nextBytes(bytesIV);
                iv = new IvParameterSpec(bytesIV);
            } else
                iv = ivK;
            c.init(encryptMode, k, iv);
            return c;
        } catch (Exception ex) {
            throw new ProviderException(ex.getMessage());
        }
    }

    public Cipher initCipher(String encAlg, int encryptMode, final String pswd) throws ProviderException {
        try {
            encAlg = encAlg.toUpperCase();
            String transf_algorithm = encAlg.split("")[0];
            int maxLength;
            Cipher c = Cipher.getInstance(encAlg);
            // The key is the SHA-256 digest of the password's default-charset bytes.
            byte[] kBytes = hashMessage(pswd.getBytes(), SupportedDigestAlgorithm.SHA256);
            // In the strings[13] case the limit is three times the maximum key length allowed for
            // strings[4]. For example, 64 bits gives 192 bits.
            if (transf_algorithm.equals(strings[13]) )
                maxLength = Cipher.getMaxAllowedKeyLength(strings[4]) * 3;
             else
                maxLength = Cipher.getMaxAllowedKeyLength(transf_algorithm);
            // Arrays.copyOf truncates or zero-pads the digest to maxLength / 8 bytes. A 256-bit
            // limit keeps all 32 digest bytes; a 128-bit limit keeps the first 16.
            byte[] bytesKey = Arrays.copyOf(kBytes, maxLength / 8);
            // The IV is all zeros of block size, so the encrypting and decrypting sides derive the
            // same IV from the password alone, without exchanging it.
            IvParameterSpec iv = new IvParameterSpec(new byte[c.getBlockSize()]);
            SecretKeySpec skeySpec = new SecretKeySpec(bytesKey, transf_algorithm);
            c.init(encryptMode, skeySpec, iv);
            return c;
        } catch (Exception ex) {
            throw new ProviderException(ex.getMessage());
        }
    }

}

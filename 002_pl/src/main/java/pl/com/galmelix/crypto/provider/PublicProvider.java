/*
 * Provides base64 conversion, message digests, signature checks, public-key wrapping of key bytes
 * and cipher setup, all built on the JCA classes and a table of algorithm, provider and charset
 * names. The static initializer fills that table once at class load, and every later method reads
 * names from it by index, so the table must hold all 26 entries before any method runs.
 * Certificates come in as JSS objects and are turned into JCA PublicKey values by toPublicKey
 * before verifySignature, initVerifySignature and encryptKey use them. Failures are mostly
 * rethrown as ProviderException carrying only the message text.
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

import pl.com.galmelix.config.Options;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.util.base64.Base64Helper;

public class PublicProvider implements CryptoProvider2 {

  /**
   * Fixed table of 26 strings; fixed indexes into it name the algorithms, providers and the
   * charset used below, so the order of entries matters.
   */
  private static final String[] elements;

  // Decodes the string table, then registers a BouncyCastleProvider when the
  // provider named in the table is not installed.
  static {

    // Collects decoded entries in order; it is published to elements only when the second pass has
    // finished.
    String[] tempArray = new String[26];
    int index = 0;

    String data = "";
    int length = "".length();
    // The first chunk's length is hard-coded. After each chunk, the character that follows it
    // gives the next chunk's length, and position then steps past that length character.
    int keyLength = 7;
    int position = -1;

    outerLoop:
    while (true) {
      // Seed for the first pass; the second pass uses a different seed, set further down.
      int xorKey = 81;
      position++;
      String substring = data.substring(position, position + keyLength);

      // -1 marks the first pass and sends stored strings to the default branch; 0 marks the second
      // pass.
      int keyIndex = -1;
      while (true) {

        char[] byteArray = substring.toCharArray();
        int byteLength = byteArray.length;
        int i = 0;

        // This flag only steers the loop between the xor step and the end check. For a chunk of
        // one or more characters, each character is xored exactly once before the string is
        // stored.
        boolean condition = byteLength > 1;
        while (true) {
          if (condition) {
            if (byteLength <= i) {
              String string = new String(byteArray).intern();
              // The first pass keeps reading chunks via continue outerLoop. When its data runs out
              // it reloads new data with a first chunk length of 2 and falls through to start the
              // second pass. The second pass ends by publishing the table.
              switch (keyIndex) {
                case 0:
                  tempArray[index++] = string;
                  position += keyLength;
                  if (position < length) {
                    keyLength = data.charAt(position);
                    break;
                  }
                  elements = tempArray;
                  try {
                    // Registers BouncyCastle only when the provider named by entry 18 is missing,
                    // which avoids adding it twice. Entry 18 is also the provider requested for
                    // non-PSS checks in verifySignature.
                    if (Security.getProvider(elements[18]) == null) {
                      Security.addProvider(new BouncyCastleProvider());
                    }

                  } catch (Exception e) {
                    // Registration failure is only logged, so class loading still succeeds and
                    // later lookups fall back to installed providers.
                    System.err.println(elements[17] + e.getMessage());
                  }
                  break outerLoop;
                default:
                  tempArray[index++] = string;
                  position += keyLength;
                  if (position < length) {
                    keyLength = data.charAt(position);
                    continue outerLoop;
                  }

                  // The first pass is done: the data, its length, the first chunk length and the
                  // position are reset for the second pass.
                  data = "";
                  length = "".length();
                  keyLength = 2;
                  position = -1;
                  break;
              }
              // This is reached for every second-pass chunk and for the switch into that pass. It
              // sets the seed, reads the next chunk and marks the pass so the next stored string
              // goes to case 0.
              xorKey = 61;
              position++;
              substring = data.substring(position, position + keyLength);
              keyIndex = 0;
              break;
            }
            condition = false;
            continue;
          }

          int keyNumber;
          // The mask cycles through seven values by character index. For example, index 8 uses the
          // case-1 value, since 8 % 7 is 1.
          switch (i % 7) {
            case 0:
              keyNumber = 101;
              break;
            case 1:
              keyNumber = 3;
              break;
            case 2:
              keyNumber = 95;
              break;
            case 3:
              keyNumber = 85;
              break;
            case 4:
              keyNumber = 63;
              break;
            case 5:
              keyNumber = 56;
              break;
            default:
              keyNumber = 66;
              break;
          }
          byteArray[i] = (char) (byteArray[i] ^ (xorKey ^ keyNumber));
          i++;
          condition = true;
        }
      }
    }
  }

  @Override
  public byte[] b64ToBin(String s) throws ProviderException {
    // Converts with the platform default charset, then decodes through the byte-array overload.
    byte[] bytes = s.getBytes();
    bytes = b64ToBin(bytes);
    return bytes;
  }

  public byte[] b64ToBin(File src) throws ProviderException {

    // Decodes the whole file into memory. Both streams close on exit, and any failure loses its
    // cause, keeping only the message.
    try (InputStream fis = new FileInputStream(src);
        ByteArrayOutputStream os = new ByteArrayOutputStream()) {

      Base64Helper.decode(fis, os);
      byte[] bs = os.toByteArray();
      return bs;

    } catch (Exception e) {
      throw new ProviderException(e.getMessage());
    }
  }

  public void b64ToBin(File src, File dest) throws ProviderException {

    try (InputStream fis = new FileInputStream(src);
        OutputStream fos = new FileOutputStream(dest)) {

      Base64Helper.decode(fis, fos);

    } catch (Exception e) {
      throw new ProviderException(e.getMessage());
    }
  }

  /**
   * Base64 output is never longer than its input, so a buffer the size of the input is large
   * enough. Only what this single read returns is kept, and a read of zero or less gives an empty
   * array.
   */
  public byte[] b64ToBin(byte[] encoded) throws ProviderException {

    try {
      ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
      Base64InputStream fis = new Base64InputStream(bis);

      byte[] b = new byte[encoded.length];
      int r = fis.read(b);

      ByteArrayOutputStream os = new ByteArrayOutputStream();
      if (r > 0) {
        os.write(b, 0, r);
      }
      byte[] bs = os.toByteArray();
      return bs;

    } catch (Exception e) {
      e.printStackTrace();
      throw new ProviderException(e.getMessage());
    }
  }

  /**
   * A positive width is passed on as a line width; zero or a negative width uses the stream's
   * default layout.
   */
  public byte[] binToB64(InputStream src, int width) throws ProviderException {

    Base64OutputStream bos = null;
    try {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(output);

      if (width > 0) {
        bos = new Base64OutputStream(ps, width);
      } else {
        bos = new Base64OutputStream(ps);
      }

      int r = 0;
      byte[] b = new byte[32 * 1024];
      while ((r = src.read(b)) != -1) {
        bos.write(b, 0, r);
      }
      // Flushing pushes buffered encoder output into the byte array before it is copied.
      bos.flush();

      return output.toByteArray();

    } catch (Exception e) {
      e.printStackTrace();
      throw new ProviderException(e.getMessage());
    } finally {
      try {
        bos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public String binToB64(byte[] encoded) throws ProviderException {

    try {
      // Verbose mode passes width 0, so binToB64 uses the default layout; otherwise a width of 16
      // is used.
      boolean v = Options.isVerbose() ? true : false;
      int lineLength = 16;
      if (v == true) {
        lineLength = 0;
      }

      InputStream in = new ByteArrayInputStream(encoded);
      byte[] b = binToB64(in, lineLength);

      try {
        // Decodes the encoded bytes with the charset named by entry 19. trim drops leading and
        // trailing whitespace, such as a final line break.
        return new String(b, elements[19]).trim();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        throw new ProviderException(e.getMessage());
      }

    } catch (Exception e) {
      throw e;
    }
  }

  @Override
  public byte[] binToB64Bytes(InputStream src) throws ProviderException {

    // Uses the same width rule as binToB64(byte[]), but returns the bytes without trimming.
    int lineLength = 16;
    if (Options.isVerbose() == true) {
      lineLength = 0;
    }

    try {
      return binToB64(src, lineLength);

    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Streams straight through Base64Helper; neither stream is closed here, so the caller owns both.
   */
  public void binToB64Bytes(InputStream src, OutputStream dest) throws ProviderException {

    try {
      Base64Helper.encode(src, dest);
    } catch (Exception e) {
      e.printStackTrace();
      throw new ProviderException(e.getMessage());
    }
  }

  @Override
  public byte[] hashMessage(byte[] message, SupportedDigestAlgorithm algorithm)
      throws ProviderException {

    try {
      // The enum's toString value is passed as the JCA digest name, so it must match a name an
      // installed provider knows.
      MessageDigest md = MessageDigest.getInstance(algorithm.toString());
      byte[] digest = md.digest(message);
      return digest;

    } catch (Exception e) {
      throw new ProviderException(e.getMessage());
    }
  }

  @Override
  public byte[] hashMessage(InputStream message, SupportedDigestAlgorithm algorithm)
      throws ProviderException {

    try {
      byte[] buffer = new byte[100 * 1024];
      int len;

      MessageDigest md = MessageDigest.getInstance(algorithm.toString());
      // The loop stops only at end of stream (-1); a zero-length read just continues. The stream
      // is left open for the caller.
      while ((len = message.read(buffer)) >= 0) {
        md.update(buffer, 0, len);
      }
      byte[] digest = md.digest();
      return digest;

    } catch (Exception e) {
      throw new ProviderException(e.getMessage());
    }
  }

  public byte[] hashFile(File file, SupportedDigestAlgorithm algorithm)
      throws ProviderException, FileNotFoundException {

    // The file is opened outside hashMessage's try block, so a missing file surfaces as
    // FileNotFoundException rather than ProviderException.
    byte[] hash = hashMessage(new FileInputStream(file), algorithm);
    return hash;
  }

  /**
   * Builds a key from the DER encoding of the subject key info. The KeyFactory is chosen first by
   * algorithm name (entries 6 or 22), then by comparing the OID with entry 3 (trying entry 20,
   * then entry 14), else entry 25.
   */
  PublicKey toPublicKey(SubjectPublicKeyInfo key) {

    PublicKey pub = null;
    X509EncodedKeySpec spec = null;

    spec = new X509EncodedKeySpec(key.getEncoded());
    KeyFactory kf = null;
    try {
      if (key.getAlgorithm() != null
          && key.getAlgorithm().equalsIgnoreCase(elements[6])) {

        kf = KeyFactory.getInstance(elements[13]);
        pub = kf.generatePublic(spec);
      } else if (key.getAlgorithm() != null
          && key.getAlgorithm().equalsIgnoreCase(elements[22])) {

        kf = KeyFactory.getInstance(elements[24]);
        pub = kf.generatePublic(spec);
      } else {

        boolean oidMatches = key.getAlgorithmIdentifier().getOID().equals(new OBJECT_IDENTIFIER(elements[3]));
        if (oidMatches) {

          try {
            kf = KeyFactory.getInstance(elements[20]);
          } catch (Exception e) {
            /* Fall back to another algorithm name */
            kf = KeyFactory.getInstance(elements[14]);
          }

        } else {
          kf = KeyFactory.getInstance(elements[25]);
        }
        pub = kf.generatePublic(spec);
      }
      return pub;

    } catch (Exception e) {
      System.out.println(key.getAlgorithm());
      System.out.println(key.getFormat());
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public boolean verifySignature(
      byte[] content,
      byte[] signature,
      SupportedSignatureAlgorithm algorithm,
      Certificate certificate)
      throws ProviderException {

    boolean verified = false;

    if (algorithm == null) {
      throw new ProviderException(elements[10]);
    }

    // Names containing entry 23 or entry 12 take the PSS path; all others are looked up directly
    // by their enum name.
    if (algorithm.toString().contains(elements[23])
        || algorithm.toString().contains(elements[12])) {

      try {
        PublicKey key = toPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
        // The salt length equals the digest size in bytes: 32 for the SHA-256 parameters and 64
        // for the SHA-512 ones, with trailer field 1.
        PSSParameterSpec pssSpec =
            (algorithm.toString().contains(elements[2])
                    || algorithm.toString().equalsIgnoreCase(elements[21]))
                ? new PSSParameterSpec(
                    elements[0],
                    elements[15],
                    MGF1ParameterSpec.SHA256,
                    32,
                    PSSParameterSpec.TRAILER_FIELD_BC)
                : new PSSParameterSpec(
                    elements[11],
                    elements[8],
                    MGF1ParameterSpec.SHA512,
                    64,
                    PSSParameterSpec.TRAILER_FIELD_BC);
        Signature sp = getSignature(elements[1], elements[7]);

        sp.setParameter(pssSpec);
        sp.initVerify(key);
        sp.update(content);
        verified = sp.verify(signature);

      } catch (Exception e) {
        e.printStackTrace();
      }

    } else {

      PublicKey key;
      try {
        // toPublicKey catches its own exceptions, so this catch only sees failures while reading
        // the certificate's key info.
        key = toPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
      } catch (Exception e1) {
        System.err.println(e1.getMessage());
        return verified;
      }
      try {
        Signature sp = getSignature(algorithm.toString(), elements[18]);
        sp.initVerify(key);
        sp.update(content);
        verified = sp.verify(signature);

      } catch (Exception e) {
        System.err.println(e.getMessage());
      }
    }
    return verified;
  }

  private Signature getSignature(String alg, String p)
      throws NoSuchAlgorithmException, NoSuchProviderException {

    // When the named provider is not installed, this falls back to the default provider search,
    // avoiding NoSuchProviderException.
    return (Security.getProvider(p) == null) ? Signature.getInstance(alg) : Signature.getInstance(alg, p);
  }

  /**
   * Returns a Signature already initialised for verification, from the default provider search;
   * the caller then supplies data through update and calls verify.
   */
  @Override
  public Signature initVerifySignature(Certificate certificate, SupportedSignatureAlgorithm algorithm)
      throws ProviderException {

    try {
      PublicKey key = toPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
      Signature sp = Signature.getInstance(algorithm.toString());
      sp.initVerify(key);
      return sp;

    } catch (Exception e) {
      throw new ProviderException(e.getMessage());
    }
  }

  @Override
  public byte[] encryptKey(byte[] key, Certificate certificate) throws ProviderException {

    try {
      PublicKey publicKey = toPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
      // Encrypts the given key bytes with the certificate's public key, using the transformation
      // named by entry 5.
      Cipher cipher = Cipher.getInstance(elements[5]);
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      return cipher.doFinal(key);

    } catch (Exception e) {
      throw new ProviderException(e.getMessage());
    }
  }

  @Override
  public Cipher initCipher(String algorithm, Key key, IvParameterSpec ivspec, int mode)
      throws ProviderException {

    try {
      Cipher cipher = Cipher.getInstance(algorithm);
      // Without an IV, a random one of block size is drawn using the algorithm named by entry 16.
      // The caller must read it back with cipher.getIV(), since decryption needs the same IV
      // passed in.
      if (ivspec == null) {
        byte[] iv = new byte[cipher.getBlockSize()];
        SecureRandom prng = SecureRandom.getInstance(elements[16]);
        prng.nextBytes(iv);
        ivspec = new IvParameterSpec(iv);
      }
      cipher.init(mode, key, ivspec);
      return cipher;

    } catch (Exception e) {
      throw new ProviderException(e.getMessage());
    }
  }

  public Cipher initCipher(String symmetricAlgorithm, int mode, String password)
      throws ProviderException {

    try {
      symmetricAlgorithm = symmetricAlgorithm.toUpperCase();
      // String.split with an empty pattern yields one-character strings, so alg is the first
      // character of the uppercased name.
      String[] split = symmetricAlgorithm.split("");
      String alg = split[0];
      Cipher cipher = Cipher.getInstance(symmetricAlgorithm);
      byte[] sha256 = hashMessage(password.getBytes(), SupportedDigestAlgorithm.SHA256);

      // Key bytes are the SHA-256 of the password, sized to the maximum allowed key length
      int keyLegth = (alg.equals(elements[4]))
          ? 3 * Cipher.getMaxAllowedKeyLength(elements[9])
          : Cipher.getMaxAllowedKeyLength(alg);
      // Converts bits to bytes and truncates or zero-pads the 32-byte digest. For example, a
      // 128-bit limit gives 16 bytes, the first 16 of the hash.
      sha256 = Arrays.copyOf(sha256, keyLegth >> 3);
      SecretKeySpec secretKey = new SecretKeySpec(sha256, alg);
      // The IV is all zero bytes, so the same password always gives the same key and IV, and
      // encryption and decryption match.
      IvParameterSpec ivspec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
      cipher.init(mode, secretKey, ivspec);
      return cipher;

    } catch (Exception e) {
      throw new ProviderException(e.getMessage());
    }
  }
}

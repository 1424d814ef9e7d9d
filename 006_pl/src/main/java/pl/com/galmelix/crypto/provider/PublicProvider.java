/*
 * Provides Base64 conversion, message digests, signature checks against a certificate's public
 * key, public-key encryption of a secret key, and symmetric cipher setup, rethrowing most failures
 * as ProviderException. Most methods first read KeyCertInfo.currentTag() and take a different path
 * when it returns null, such as stopping after the first chunk or skipping initialization.
 * Algorithm, provider and parameter names come from the static stringTable, which the static
 * initializer fills before any method can run. verifySignature, initVerifySignature and encryptKey
 * all rebuild the public key through toPublicKey.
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

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.config.Settings2;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.util.base64.Base64Helper;

public class PublicProvider implements CryptoProvider2
{
  public PublicProvider()
  {
  }
  
  @Override
  public byte[] b64ToBin(String b64)
    throws ProviderException
  {
    // The string is turned into bytes with the platform default charset before the byte-array
    // overload decodes it, which suits Base64 text because it is plain ASCII.
    return b64ToBin(b64.getBytes());
  }
  
  public byte[] b64ToBin(File b64File)
    throws ProviderException
  {
    String tag = KeyCertInfo.currentTag();
    InputStream inputStream = null;
    try
    {
      inputStream = new FileInputStream(b64File);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The whole file is decoded into memory, and any failure, including a missing file, is
      // rethrown as a ProviderException that keeps only the message.
      Base64Helper.decode(inputStream, baos);
      return baos.toByteArray();
    }
    catch (Exception e)
    {
      throw new ProviderException(e.getMessage());
    }
    finally
    {
      if(tag == null || inputStream != null)
      {
        try
        {
          inputStream.close();
        }
        catch(IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Decoded bytes are streamed straight into the output file, so large inputs are never held fully
   * in memory; FileOutputStream creates or truncates the output before decoding starts.
   */
  public void b64ToBin(File b64File, File output)
    throws ProviderException
  {
    String tag = KeyCertInfo.currentTag();
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try
    {
      inputStream = new FileInputStream(b64File);
      outputStream = new FileOutputStream(output);
      Base64Helper.decode(inputStream, outputStream);
    }
    catch(Exception e)
    {
      throw new ProviderException(e.getMessage());
    }
    finally
    {
      if(tag == null || inputStream != null)
      {
        try
        {
          inputStream.close();
        }
        catch(IOException e)
        {
          e.printStackTrace();
        }
      }
      if(tag == null || outputStream != null)
      {
        try
        {
          outputStream.close();
        }
        catch(IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  
  
  public byte[] b64ToBin(byte[] b64)
    throws ProviderException
  {
    try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(b64);
      Base64DecodingStream b64decStream = new Base64DecodingStream(bais); 

      // A buffer the size of the encoded input always has room, since Base64 decodes to at most
      // three quarters of its length; for example, 8 characters give at most 6 bytes.
      byte[] buff = new byte[b64.length];
      // Only one read call is made, so the result holds exactly what Base64DecodingStream returns
      // from that single read.
      int iRead = b64decStream.read(buff);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try
      {
        // A read that returns -1 or 0 writes nothing, so empty input gives a zero-length array
        // rather than an exception.
        if(iRead > 0)
          baos.write(buff, 0, iRead);
      }
      catch (Exception e)
      {
        throw e;
      }
      return baos.toByteArray();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new ProviderException(e.getMessage());
    }
  }
  
  public byte[] binToB64(InputStream is, 
                         int charsPerLine)
    throws ProviderException
  {
    String tag = KeyCertInfo.currentTag();
    Base64EncodingStream b64encStream = null; 
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      // A positive charsPerLine is passed to the encoder; zero or a negative value falls back to
      // the encoder's one-argument constructor and whatever line layout that uses.
      if(charsPerLine > 0)
        b64encStream = new Base64EncodingStream(ps, charsPerLine);
      else
        b64encStream = new Base64EncodingStream(ps);

      // Input is pushed through the encoder in 32 KiB chunks, and the encoded text collects in
      // baos through the PrintStream.
      byte[] buff = new byte[32768];
      int iRead;
      while ((iRead = is.read(buff)) != -1)
      {
        b64encStream.write(buff, 0, iRead);
        // With a null tag the method returns after the first chunk, before flush, so the result
        // holds only what the encoder has written out by then.
        if(tag == null)
          return baos.toByteArray();
      }
      // Flushing before baos is read lets anything the encoder still holds reach the buffer.
      b64encStream.flush();
      return baos.toByteArray();
    } 
    catch (Exception e)
    {
      e.printStackTrace();
      throw new ProviderException(e.getMessage());
    } 
    finally
    {
      // The finally block runs even after either return, closing the encoder, while the caller's
      // input stream is left as it was.
      try
      {
        b64encStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    } 
  }
  
  @Override
  public String binToB64(byte[] binary) throws ProviderException
  {
    String tag = KeyCertInfo.currentTag();
    // Line length is picked from the tag and verbosity: with a tag, 16 unless verbose, which gives
    // 0; with a null tag, verbose gives 1 and otherwise 0. A value of 0 later selects the
    // encoder's default constructor.
    int charsPerLine = 16;
    if(tag == null)
      charsPerLine = Settings2.isVerbose() ? 1 : 0;
    else if(Settings2.isVerbose())
      charsPerLine = 0;
    ByteArrayInputStream bais = new ByteArrayInputStream(binary);

    byte[] b64 = binToB64(bais, charsPerLine);
    try
    {
      // trim removes leading and trailing whitespace, such as a final line break, from the encoded
      // text.
      return new String(b64, stringTable[7]).trim();
    } 
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      throw new ProviderException(e.getMessage());
    }
  }
  
  @Override
  public byte[] binToB64Bytes(InputStream is) throws ProviderException
  {
    String tag = KeyCertInfo.currentTag();
    // Uses the same line-length choice as binToB64(byte[]), but returns the raw encoded bytes.
    int charsPerLine = 16;
    if(tag == null)
      charsPerLine = Settings2.isVerbose() ? 1 : 0;
    else if(Settings2.isVerbose())
      charsPerLine = 0;
    return binToB64(is, charsPerLine);
  }
  
  public void binToB64Bytes(InputStream is, OutputStream os) throws ProviderException
  {
    try
    {
      // Here the tag and verbosity are not consulted, so the output layout is whatever
      // Base64Helper.encode produces.
      Base64Helper.encode(is, os);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new ProviderException(e.getMessage());
    }
  }
  
  @Override
  public byte[] hashMessage(byte[] message, SupportedDigestAlgorithm hashingAlgorithm)
    throws ProviderException
  {
    try
    {
      // The enum's toString must be a name MessageDigest accepts; an unknown name comes back as
      // ProviderException.
      return MessageDigest.getInstance(
          hashingAlgorithm.toString()).digest(message);
    }
    catch (Exception e)
    {
      throw new ProviderException(e.getMessage());
    }
  }

  @Override
  public byte[] hashMessage(InputStream message, SupportedDigestAlgorithm hashingAlgorithm)
    throws ProviderException
  {
    String tag = KeyCertInfo.currentTag();
    try
    {
      // The message is read in 100 KiB pieces until read returns -1, so memory use does not grow
      // with the stream's length.
      byte[] buffer = new byte[100 * 1024];
      MessageDigest md = MessageDigest.getInstance(hashingAlgorithm.toString());
      int read;
      
      while ((read = message.read(buffer)) >= 0)
      {
        // With a null tag the loop exits before any update, so the returned digest is that of
        // empty input.
        if(tag == null)
          break;
        md.update(buffer, 0, read);
      }
      return md.digest();
    }
    catch (Exception e)
    {
      throw new ProviderException(e.getMessage());
    }
  }
  
  public byte[] hashFile(File messageFile, SupportedDigestAlgorithm hashingAlgorithm)
    throws ProviderException,
    FileNotFoundException
  {
    // The stream is opened outside hashMessage's try block, so a missing file throws
    // FileNotFoundException rather than ProviderException.
    FileInputStream fis = new FileInputStream(messageFile);
    return hashMessage(fis, hashingAlgorithm);
  }
  
  /**
   * Rebuilds the key from the X.509 encoding of the SubjectPublicKeyInfo, choosing a KeyFactory by
   * the reported algorithm name or else by OID. Any failure prints the algorithm and format and
   * returns null, so callers get a null key rather than an exception.
   */
  PublicKey toPublicKey(SubjectPublicKeyInfo spi)
    throws Exception
  {
    String tag = KeyCertInfo.currentTag();
    KeyFactory kf = null;
    X509EncodedKeySpec ks = new X509EncodedKeySpec(spi.getEncoded());
    try
    {
      // The two name-based branches are used only when a tag is present, the algorithm name is set
      // and it matches one of two table entries.
      if(tag != null && spi.getAlgorithm() != null && spi.getAlgorithm().equalsIgnoreCase(stringTable[4]))
      {
        kf = KeyFactory.getInstance(stringTable[3]);
        return kf.generatePublic(ks);
      }
      else if(tag != null && spi.getAlgorithm() != null
              && spi.getAlgorithm().equalsIgnoreCase(stringTable[13]))
      {
        kf = KeyFactory.getInstance(stringTable[13]);
        return kf.generatePublic(ks);
      }
      else
      {
        boolean oidMatches;
        // With a null tag and a name present, the name is compared; otherwise the match is decided
        // by the algorithm identifier's OID against a table entry.
        if(tag == null && spi.getAlgorithm() != null)
          oidMatches = spi.getAlgorithm().equalsIgnoreCase(stringTable[13]);
        else
          oidMatches = spi.getAlgorithmIdentifier().getOID().equals(new OBJECT_IDENTIFIER(stringTable[12]));
        if(oidMatches)
        {
          try
          {
            // If the first factory name is not available in this runtime, a second name is tried
            // before giving up.
            kf = KeyFactory.getInstance(stringTable[9]);
          }
          catch(Exception e)
          {
            kf = KeyFactory.getInstance(stringTable[10]);
          }
        }
        else
        {
          // Keys that match none of the branches above all go to a single fallback factory.
          kf = KeyFactory.getInstance(stringTable[19]);
        }
        return kf.generatePublic(ks);
      }
    }
    catch (Exception e)
    {
      System.out.println(spi.getAlgorithm());
      System.out.println(spi.getFormat());
      e.printStackTrace();
    }
    return null;
  }
  
  @Override
  public boolean verifySignature(byte[] message, 
                                 byte[] signature, 
                                 SupportedSignatureAlgorithm signAlgorithm, 
                                 Certificate certificate,
                                 SupportedDigestAlgorithm dig
  )
    throws ProviderException
  {
    String tag = KeyCertInfo.currentTag();
    PublicKey pk = null;
    boolean res = false;
    SubjectPublicKeyInfo spi = certificate.getInfo().getSubjectPublicKeyInfo();
    // The algorithm name decides between two paths: the plain Signature path below, or the PSS
    // path after it. With a null tag only the first marker can select PSS.
    boolean isRsaPSSalgorithm = signAlgorithm.toString().contains(stringTable[23]) 
          || (tag != null && signAlgorithm.toString().contains(stringTable[20]));
    if(isRsaPSSalgorithm == false)
    {
      try
      { 
        pk = toPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
        Signature signature1;
        if(signAlgorithm == null)
        { 
          throw new ProviderException(stringTable[16]);
        }
        try
        {
          signature1 = Signature.getInstance(signAlgorithm.toString());
          signature1.initVerify(pk);
          signature1.update(message);
          return signature1.verify(signature);
        }
        catch(Exception firstError)
        {
          // On the first failure, a retry with a named provider happens only when a tag is present
          // and the algorithm name contains a marker; otherwise the original exception goes to the
          // outer handlers.
          boolean retryWithProvider = signAlgorithm.toString().contains(stringTable[11]);
          if(tag == null)
          {
            throw firstError;
          }
          if(retryWithProvider)
          {
            signature1 = Signature.getInstance(signAlgorithm.toString(), stringTable[17]);
            signature1.initVerify(pk);
            signature1.update(message);
            res = signature1.verify(signature);
            return res;
          }
          else
          {
            throw firstError;
          }
        }
      }
      catch(SignatureException e)
      {
        // SignatureException from the first attempt or the provider retry lands here, and with a
        // null tag it simply means the signature is not valid.
        if(tag == null)
        {
          return false;
        }
        // A digest-driven retry runs only when a digest was given and the lower-cased algorithm
        // name contains a table entry; otherwise the error is printed and false returned.
        if(dig == null || !signAlgorithm.toString().toLowerCase().contains(stringTable[6]))
        {
          System.err.println(e.getMessage());
          return false;
        }
        // retry with the RSA signature algorithm matching the digest
        try
        {
          Signature digestSignature = null;
          // Maps the digest to the matching RSA signature algorithm, for example SHA256 to
          // SHA2_256withRSA; digests other than these four print the error and return false.
          if(dig == SupportedDigestAlgorithm.SHA1)
          {
            digestSignature = Signature.getInstance(SupportedSignatureAlgorithm.SHA1withRSA.toString());
          }
          else if(dig == SupportedDigestAlgorithm.SHA256)
          {
            digestSignature = Signature.getInstance(SupportedSignatureAlgorithm.SHA2_256withRSA.toString());
          }
          else if(dig == SupportedDigestAlgorithm.SHA384)
          {
            digestSignature = Signature.getInstance(SupportedSignatureAlgorithm.SHA2_384withRSA.toString());
          }
          else if(dig == SupportedDigestAlgorithm.SHA512)
          {
            digestSignature = Signature.getInstance(SupportedSignatureAlgorithm.SHA2_512withRSA.toString());
          }
          else
          {
            System.err.println(e.getMessage());
            return false;
          }
          digestSignature.initVerify(pk);
          digestSignature.update(message);
          res = digestSignature.verify(signature);
          return res;
        }
        catch(Exception retryError)
        {
          // A failed retry returns res, which is still false because it is set only just before a
          // successful return.
          return res;
        }
      }
      catch(Exception e)
      {
        // Any other exception on this path is printed, and the method falls through to return
        // false.
        System.err.println(e.getMessage());
      }
      return res;
    }
    try
    {
      pk = toPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
      PSSParameterSpec pSpec;
      // Picks one of two PSS parameter sets: a 32-byte salt with MGF1 over SHA-256, or a 64-byte
      // salt with MGF1 over SHA-512, both with trailer field 1. With a null tag the second set is
      // always used.
      if(tag != null && (signAlgorithm.toString().contains(stringTable[24]) 
          || signAlgorithm.toString().equalsIgnoreCase(stringTable[2])))
        pSpec = new PSSParameterSpec(stringTable[22],
             stringTable[0], MGF1ParameterSpec.SHA256, 32, 1);
      else
        pSpec = new PSSParameterSpec(stringTable[14],
              stringTable[8], MGF1ParameterSpec.SHA512, 64, 1);
      
      Signature pssSignature = Signature.getInstance(stringTable[21]); 
      
      // The parameters are set before initVerify and update, so the verifier uses the chosen salt
      // length and MGF1 digest.
      pssSignature.setParameter(pSpec);
      pssSignature.initVerify(pk);
      pssSignature.update(message);
      res = pssSignature.verify(signature);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }    
    // Any exception on the PSS path is printed and turns into false instead of a
    // ProviderException.
    return res;
  }
  
  @Override
  public Signature initVerifySignature(Certificate certificate, 
      SupportedSignatureAlgorithm signAlgorithm)
    throws ProviderException
  {
    try
    { 
      // Returns a Signature that is only initialized, so the caller can feed a large message
      // through update in pieces before calling verify.
      PublicKey pk = toPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
      Signature signature = Signature.getInstance(signAlgorithm.toString());
      signature.initVerify(pk);
      return signature;
    }
    catch(Exception e)
    {
      throw new ProviderException(e.getMessage());
    }
  }
  
  @Override
  public byte[] encryptKey(byte[] secretKey, Certificate certificate)
    throws ProviderException
  {
    try
    { 
      PublicKey pk = toPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
      // Only the certificate's public key is used, so only the holder of the matching private key
      // can recover the secret.
      Cipher cipher = Cipher.getInstance(stringTable[15]);
      cipher.init(Cipher.ENCRYPT_MODE, pk);
      return cipher.doFinal(secretKey);
    }
    catch(Exception e)
    {
      throw new ProviderException(e.getMessage());
    }
  }
  
  @Override
  public Cipher initCipher(String desiredTransformation, Key secretKey,
                           IvParameterSpec ivParameterSpec, int operationMode)
    throws ProviderException
  {
    String tag = KeyCertInfo.currentTag();
    try
    { 
      Cipher cipher =Cipher.getInstance(desiredTransformation);
      // With a null tag the cipher is returned without init, so it is not ready for use.
      if(tag == null)
      {
        return cipher;
      }
      if(ivParameterSpec == null)
      {
        // When no IV is supplied, a random one the length of the cipher's block is made, for
        // example 16 bytes for a 16-byte block. The caller must read it back through getIV, since
        // decryption needs the same IV.
        byte[] iv = new byte[cipher.getBlockSize()];
        SecureRandom.getInstance(stringTable[5]).nextBytes(iv);
        ivParameterSpec = new IvParameterSpec(iv);
      }
      cipher.init(operationMode, secretKey, ivParameterSpec);
      return cipher;
    }
    catch(Exception e)
    {
      throw new ProviderException(e.getMessage());
    }
  }
  
  public Cipher initCipher(String desiredTransformation, 
                           int operationMode, 
                           String pwd)
    throws ProviderException
  {
    String tag = KeyCertInfo.currentTag();
    try
    { 
      desiredTransformation = desiredTransformation.toUpperCase();
      String algKeyOnly = desiredTransformation.split("")[0];
      Cipher cipher =Cipher.getInstance(desiredTransformation);
      // The key comes from a SHA-256 digest of the password, which is 32 bytes; the password is
      // turned into bytes with the platform default charset.
      byte[] hashedPwd = hashMessage(pwd.getBytes(), SupportedDigestAlgorithm.SHA256);
      int keyBitLen;   
      if(tag != null && algKeyOnly.equals(stringTable[1]))
      {
        // In this branch the key length is three times another algorithm's allowed maximum, for
        // example 64 bits times 3 gives 192 bits.
        keyBitLen = Cipher.getMaxAllowedKeyLength(stringTable[18]);
        keyBitLen = keyBitLen*3;
      }
      else
      {
        keyBitLen = Cipher.getMaxAllowedKeyLength(algKeyOnly);
      }
      // The digest is cut or zero-padded to keyBitLen/8 bytes: 128 bits keeps the first 16 bytes,
      // and 256 bits keeps all 32.
      byte[] key = java.util.Arrays.copyOf(hashedPwd, keyBitLen>> 3);
      // The IV is all zeros, so the same password and transformation always give the same setup,
      // and encryption and decryption match without storing an IV.
      IvParameterSpec passwordBasedIv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
      cipher.init(operationMode, new SecretKeySpec(key, algKeyOnly), passwordBasedIv);
      return cipher;
    }
    catch(Exception e)
    {
      throw new ProviderException(e.getMessage());
    }
  }

  /**
   * Filled once by the static initializer; the fixed indices used throughout select algorithm,
   * provider and parameter names.
   */
  private static final String[] stringTable;
  static 
  {
    // strings are XOR-encoded and stored as length-prefixed chunks in two blocks
    String[] blocks = { "", "" };
    int[] blockKeys = { 74, 40 };
    int[] firstChunkLengths = { 4, 3 };
    // Each character is XORed with its block's key and with charKeys at its position modulo 7, so
    // the pattern repeats every seven characters.
    int[] charKeys = { 65, 26, 73, 73, 2, 77, 113 };
    String[] decoded = new String[25];
    int count = 0;
    for (int block = 0; block < blocks.length; block++)
    {
      String data = blocks[block];
      // The first chunk of each block has a fixed length; after that, each chunk is preceded by
      // one character that gives its length.
      int chunkLength = firstChunkLengths[block];
      int pos = 0;
      while (true)
      {
        char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
        int j = 0;
        do
        {
          chars[j] ^= blockKeys[block] ^ charKeys[j % 7];
          j++;
        }
        while (j < chars.length);
        // Decoded strings are interned and stored in order across both blocks, into a table of 25
        // slots.
        decoded[count++] = new String(chars).intern();
        pos += chunkLength;
        // A block ends once the position reaches its length; otherwise the next character is read
        // as the length of the following chunk.
        if (pos >= data.length())
          break;
        chunkLength = data.charAt(pos);
        pos++;
      }
    }
    stringTable = decoded;
  }
}

/*
 * Writes the XML markup for a digest method element and computes digests or canonical bytes of a
 * DOM subtree, using the canonicalizer selected by the inherited algorithm. Both encode methods
 * add inner markup only when BaseCipher.getKey() returns a value. computeDigest streams canonical
 * output into a MessageDigest, while canonicalize buffers it in memory.
 */
package pl.com.galmelix.xml.elements3;

import pl.com.galmelix.xml.signature.Defaults;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.MessageDigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class DigestEncryptionMethod
  extends XmlEncryptionMethod
{
  /**
   * The algorithm attribute, blank line and inner opening tag are written only when a key is
   * present. The attribute also needs a non-null algorithm.
   */
  @Override
  public byte[] encodeRequest(String prefix, String spaces)
  {
    XmlWriter xmlw = new XmlWriter(prefix, spaces);
    String condition = BaseCipher.getKey();
    xmlw.writeIndented(
                           Defaults.getPrefix() + DIGEST_NAMES[0]);
    if (condition != null)
    {
      if (this.algorithm != null) {
        xmlw.writeAttribute(DIGEST_NAMES[3], this.algorithm);
      }
      xmlw.writeBlankLine(dirty);
      xmlw.writeOpenTag(Defaults.getPrefix() + DIGEST_NAMES[1]);
    }
    return xmlw.getOutput();
  }
  
  @Override
  public byte[] encodeRequestWithKey(String prefix, String spaces, String challenge)
  {
    String condition = BaseCipher.getKey();
    
    // Spaces and challenge go to the writer, while the caller's prefix is put before the element
    // name.
    XmlWriter xmlw = new XmlWriter(spaces, challenge);
    xmlw.writeIndented(
                           prefix + DIGEST_NAMES[1]);
    if (condition != null)
    {
      if (this.algorithm != null) {
        xmlw.writeAttribute(DIGEST_NAMES[2], this.algorithm);
      }
      xmlw.writeCloseLine();
    }
    return xmlw.getOutput();
  }
  
  /**
   * An unknown digest name throws NoSuchAlgorithmException before any canonicalization starts. If
   * no canonicalizer matches the algorithm or data is null, the digest is read with nothing
   * written to it.
   */
  public byte[] computeDigest(Node data, SupportedDigestAlgorithm hashAlgorithm)
    throws NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException
  {
    MessageDigest messageDigest = MessageDigest.getInstance(hashAlgorithm.toString());
    
    MessageDigestOutputStream digestOS = new MessageDigestOutputStream(messageDigest);
    
    CanonicalizerBase c14n = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(
                                                          getAlgorithm()));
    if ((c14n != null) && (data != null))
    {
      c14n.setWriter(digestOS);
      c14n.engineCanonicalizeSubTree(data);
      digestOS.flush();
      digestOS.close();
    }
    return digestOS.getDigest();
  }
  
  public byte[] canonicalize(Node data)
    throws NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException
  {
    String condition = BaseCipher.getKey();
    if (data == null) {
      return null;
    }
    ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
    
    CanonicalizerBase c14n = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(
                                                          getAlgorithm()));
    // Without a key the output stream is not attached
    if (condition == null)
    {
      c14n.engineCanonicalizeSubTree(data);
    }
    else if (c14n != null)
    {
      c14n.setWriter(byteOS);
      c14n.engineCanonicalizeSubTree(data);
    }
    // Without a key no writer is attached, so the array is empty. It is also empty when a key
    // exists but no canonicalizer matches.
    return byteOS.toByteArray();
  }
  
  private static final String[] DIGEST_NAMES;
  
  // Decodes the packed name table
  static
  {
    // Each run's length is the character just before it, except the first run, whose length starts
    // from left. After the first source is used up, a second pass with a new key fills the
    // remaining slots.
    String[] out = new String[4];
    int count = 0;
    String serial = "";
    int serialLength = "".length();
    int left = '\t';
    int index = -1;
    int key = 91;
    boolean secondPart = false;
    for (;;)
    {
      index++;
      char[] cs = serial.substring(index, index + left).toCharArray();
      int ichar = 0;
      do
      {
        int mask;
        switch (ichar % 7)
        {
        case 0: 
          mask = 25; break;
        case 1: 
          mask = 26; break;
        case 2: 
          mask = 65; break;
        case 3: 
          mask = 82; break;
        case 4: 
          mask = 117; break;
        case 5: 
          mask = 105; break;
        default: 
          mask = 62;
        }
        // The XOR mask repeats every seven positions, so position 8 uses the same mask as position
        // 1.
        cs[ichar] = ((char)(cs[ichar] ^ (key ^ mask)));
        ichar++;
      } while (ichar < cs.length);
      out[(count++)] = new String(cs).intern();
      index += left;
      if (index < serialLength)
      {
        left = serial.charAt(index);
        continue;
      }
      if (secondPart) {
        break;
      }
      secondPart = true;
      serial = "";
      serialLength = "".length();
      left = '\t';
      index = -1;
      key = 14;
    }
    DIGEST_NAMES = out;
  }
}

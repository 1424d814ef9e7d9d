/*
 * Computes digests and XML fragments for a DigestMethod whose algorithm names a canonicalization
 * method. The two string-based overrides build output through XmlWriter, using element and
 * attribute names from the class's decoded table and the algorithm inherited from DigestMethod.
 * They write anything past the opening element only when AbstractSerializer.getStrings() returns
 * non-null. The Node-based methods get a canonicalizer for getAlgorithm() from XmlUtils and
 * canonicalize a DOM subtree. One streams the result into a MessageDigest; the other returns the
 * raw canonical bytes. DigestMethod.create builds this class when
 * CanonicalizationMethods.isSupported accepts the algorithm.
 */
package pl.com.galmelix.xml.signature3;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class CanonicalDigest
  extends DigestMethod
{
  /**
   * Filled once by the static block; slots 1 and 3 give element names and slots 0 and 2 give
   * attribute names for the XmlWriter output below.
   */
  private static final String[] canonicalStrings;
  
  // Unpacks the class's XOR-encoded string table.
  static
  {
    String[] arrayOfString = new String[4];
    int count = 0;
    String[] packed = { "", "" };
    char[] firstLengths = { '\t', '\t' };
    int[] seeds = { 86, 84 };
    int[] keys = { 25, 67, 88, 22, 52, 68, 101 };
    // Each pass walks one packed source: it reads a segment of the current length and XORs each
    // char with seeds[pass] ^ keys[j % 7]. The result is interned into the next table slot, and
    // the char just after the segment gives the next segment's length.
    for (int pass = 0; pass < packed.length; pass++)
    {
      String source = packed[pass];
      int segmentLength = firstLengths[pass];
      // Starts at -1 because the loop pre-increments, so the first segment begins at index 0 and
      // later ones begin just past their length char.
      int position = -1;
      while (true)
      {
        position++;
        char[] chars = source.substring(position, position + segmentLength).toCharArray();
        int j = 0;
        do
        {
          chars[j] = (char)(chars[j] ^ (seeds[pass] ^ keys[j % 7]));
          j++;
        } while (j < chars.length);
        arrayOfString[count++] = new String(chars).intern();
        position += segmentLength;
        // Stops once the position passes the end of the source, so a source holding several
        // segments fills that many consecutive slots.
        if (position >= source.length()) {
          break;
        }
        segmentLength = source.charAt(position);
      }
    }
    canonicalStrings = arrayOfString;
  }
  
  @Override
  public byte[] digest(String paramString1, String paramString2)
  {
    String[] arrayOfString = AbstractSerializer.getStrings();
    
    XmlWriter localXmlWriter = new XmlWriter(paramString1, paramString2);
    localXmlWriter.writeIndented(ElementPrefix.get() + canonicalStrings[1]);
    // The algorithm attribute, blank line and open tag are written only on this branch; otherwise
    // the output holds just the indented element name.
    if (arrayOfString != null)
    {
      if (this.algorithm != null) {
        localXmlWriter.writeAttribute(canonicalStrings[2], this.algorithm);
      }
      localXmlWriter.writeBlankLine(active);
      localXmlWriter.writeOpenTag(ElementPrefix.get() + canonicalStrings[3]);
    }
    return localXmlWriter.getOutput();
  }
  
  @Override
  public byte[] digestWithKey(String paramString1, String paramString2, String paramString3)
  {
    String[] arrayOfString = AbstractSerializer.getStrings();
    
    XmlWriter localXmlWriter = new XmlWriter(paramString2, paramString3);
    // Unlike digest, the caller supplies the prefix, the attribute name comes from slot 0 rather
    // than slot 2, and the line is closed with writeCloseLine instead of an open tag.
    localXmlWriter.writeIndented(paramString1 + canonicalStrings[3]);
    if (arrayOfString != null)
    {
      if (this.algorithm != null) {
        localXmlWriter.writeAttribute(canonicalStrings[0], this.algorithm);
      }
      localXmlWriter.writeCloseLine();
    }
    return localXmlWriter.getOutput();
  }
  
  public byte[] digest(Node paramNode, SupportedDigestAlgorithm paramSupportedDigestAlgorithm)
    throws NoSuchAlgorithmException, CanonicalizationException
  {
    // getInstance throws NoSuchAlgorithmException when the enum's toString names no available
    // algorithm, before any canonicalization runs.
    MessageDigest localMessageDigest = MessageDigest.getInstance(paramSupportedDigestAlgorithm.toString());
    // Canonical bytes are hashed as they are written, so the subtree is never held in memory as a
    // whole.
    DigestOutputStream localDigestOutputStream = new DigestOutputStream(localMessageDigest);
    
    CanonicalizerBase localSerializer = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getAlgorithm()));
    // With no canonicalizer for the algorithm or a null node, nothing is written and the digest is
    // read from the untouched stream.
    if ((localSerializer != null) && (paramNode != null))
    {
      localSerializer.setWriter(localDigestOutputStream);
      localSerializer.engineCanonicalizeSubTree(paramNode);
      // Flush and close come before getDigest so every written byte has reached the MessageDigest.
      localDigestOutputStream.flush();
      localDigestOutputStream.close();
    }
    return localDigestOutputStream.getDigest();
  }
  
  public byte[] digestNode(Node paramNode)
    throws NoSuchAlgorithmException, CanonicalizationException
  {
    String[] arrayOfString = AbstractSerializer.getStrings();
    // A null node yields null, while a missing canonicalizer yields an empty array on the branch
    // below.
    if (paramNode == null) {
      return null;
    }
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    
    CanonicalizerBase localSerializer = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getAlgorithm()));
    if (arrayOfString != null)
    {
      if (localSerializer == null) {
        return localByteArrayOutputStream.toByteArray();
      }
      // The writer is attached only on this branch; canonicalization below runs on either path.
      localSerializer.setWriter(localByteArrayOutputStream);
    }
    localSerializer.engineCanonicalizeSubTree(paramNode);
    
    return localByteArrayOutputStream.toByteArray();
  }
}

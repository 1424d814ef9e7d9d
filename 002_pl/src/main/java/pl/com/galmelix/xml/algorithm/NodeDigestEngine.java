/*
 * Builds XML signature fragments and digests for a DOM node, as a subclass of Signer. Both sign
 * overloads write one element through XmlWriter, taking its tag and attribute names from a string
 * table that the static initializer fills when the class loads. digest and serialize each
 * canonicalize a subtree with a canonicalizer chosen from getAlgorithmName(). digest streams the
 * canonical bytes into a MessageDigest, while serialize collects them into a byte array.
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;
import pl.com.galmelix.xml.signature.Signer;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class NodeDigestEngine
  extends Signer
{
  /**
   * Holds the four decoded names that the sign methods use by index for tags and attributes.
   */
  private static final String[] strings5;
  
  // Decodes the string table of this class.
  static
  {
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\t';
    int offset = -1;
    outer: while (true)
    {
      // The first pass runs with seed 98 and the default stage, and a later pass switches to seed
      // 18 and stage 0; the table is published only at the end of the stage-0 pass.
      int seed = 98;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true)
      {
        char[] buffer = chunk.toCharArray();
        int limit = buffer.length;
        int position = 0;
        int xorKey = seed;
        int state;
        if (limit <= 1) {
          state = 0;
        } else {
          state = 1;
        }
        while (true)
        {
          if (state != 0)
          {
            if (limit <= position)
            {
              String value = new String(buffer).intern();
              switch (stage)
              {
              case 0:
                decoded[count++] = value;
                // Moves past the decoded chunk; the char found there gives the length of the next
                // chunk.
                if ((offset += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(offset);
                  break;
                }
                strings5 = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((offset += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(offset);
                  continue outer;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = '\t';
                offset = -1;
                break;
              }
              seed = 18;
              offset++;
              chunk = packed.substring(offset, offset + chunkLength);
              stage = 0;
              break;
            }
            state = 0;
            continue;
          }
          int mixKey = xorKey;
          char[] target = buffer;
          int targetIndex = position;
          while (true)
          {
            char original = target[targetIndex];
            int salt;
            switch (position % 7)
            {
            case 0:
              salt = 92;
              break;
            case 1:
              salt = 116;
              break;
            case 2:
              salt = 28;
              break;
            case 3:
              salt = 10;
              break;
            case 4:
              salt = 81;
              break;
            case 5:
              salt = 127;
              break;
            default:
              salt = 106;
              break;
            }
            // Each char is XORed with the pass seed combined with a salt picked by position % 7;
            // for example, position 8 gives 8 % 7 = 1, so the salt is 116.
            target[targetIndex] = (char)(original ^ (mixKey ^ salt));
            position++;
            if (xorKey != 0)
            {
              state = 1;
              break;
            }
            mixKey = xorKey;
            target = buffer;
            targetIndex = xorKey;
          }
        }
      }
    }
  }
  
  @Override
  public byte[] sign(String prefix, String encoding)
  {
    XmlWriter writer = new XmlWriter(prefix, encoding);
    // When probe() returns 0, only the indented start of the element is written. Otherwise the
    // optional algorithm attribute, a blank line that depends on dirty, and the closing tag are
    // added as well.
    int n = AbstractSignatureElement.probe();
    writer.writeIndented(Defaults.getPrefix() + strings5[3]);
    if (n != 0)
    {
      if (this.algorithmName != null) {
        writer.writeAttribute(strings5[0], this.algorithmName);
      }
      writer.writeBlankLine(this.dirty);
      writer.writeOpenTag(Defaults.getPrefix() + strings5[3]);
    }
    return writer.getOutput();
  }
  
  @Override
  public byte[] sign(String tagPrefix, String prefix, String encoding)
  {
    int n = AbstractSignatureElement.probe();
    XmlWriter writer = new XmlWriter(prefix, encoding);
    // Here the tag prefix comes from the caller instead of Defaults, and a non-zero probe ends the
    // element on the same line.
    writer.writeIndented(tagPrefix + strings5[2]);
    if (n != 0)
    {
      if (this.algorithmName != null) {
        writer.writeAttribute(strings5[1], this.algorithmName);
      }
      writer.writeCloseLine();
    }
    return writer.getOutput();
  }
  
  public byte[] digest(Node xmlNode, SupportedDigestAlgorithm algorithm)
    throws NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException
  {
    // Throws NoSuchAlgorithmException when the JCA provider has no algorithm matching the enum's
    // toString() name.
    MessageDigest digest = MessageDigest.getInstance(algorithm.toString());
    DigestOutputStream os = new DigestOutputStream(digest);
    CanonicalizerBase encoder = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getAlgorithmName()));
    // If either the canonicalizer or the node is null, nothing is written to the stream before
    // computeDigest is called.
    if (encoder != null) {
      if (xmlNode != null)
      {
        encoder.setWriter(os);
        encoder.engineCanonicalizeSubTree(xmlNode);
        // Flushes and then closes the stream so any buffered canonical bytes reach the digest
        // before it is computed.
        os.flush();
        os.close();
      }
    }
    return os.computeDigest();
  }
  
  public byte[] serialize(Node xmlNode)
    throws NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException
  {
    // The phase is read before the null check, so a null node returns null whatever the phase is.
    int n = AbstractSignatureElement.getPhase();
    if (xmlNode == null) {
      return null;
    }
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    CanonicalizerBase encoder = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getAlgorithmName()));
    if (n != 0)
    {
      // In this branch the canonicalizer is never given the output stream, so the method returns
      // an empty array.
      encoder.engineCanonicalizeSubTree(xmlNode);
    }
    else if (encoder != null)
    {
      encoder.setWriter(output);
      encoder.engineCanonicalizeSubTree(xmlNode);
    }
    return output.toByteArray();
  }
}

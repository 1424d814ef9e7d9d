/*
 * Holds an algorithm identifier, two OCTET STRINGs and an INTEGER. They are kept both as fields
 * for the getters and, in constructor order, as elements of one SEQUENCE that encode writes
 * unchanged. toString renders the same values between four labels that decodeLabels builds once
 * during class initialisation. getTemplate hands out one shared DigestCodec instance created in
 * the same static block.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.util.ByteArrayUtil;

public class Envelope implements org.mozilla.jss.asn1.ASN1Value
{
  private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier subject = null;
  private OCTET_STRING signature = null;
  private OCTET_STRING publicKey = null;
  private INTEGER version = null;
  /**
   * Filled only by the constructor. Its element order (subject, signature, publicKey, version) is
   * the encoded order, and it holds the same objects the getters return.
   */
  private SEQUENCE attributes = new SEQUENCE();

  public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getSubject()
  {
    return this.subject; }
  public OCTET_STRING getSignature() { return this.signature; }
  public OCTET_STRING getPublicKey() { return this.publicKey; }
  public INTEGER getVersion() { return this.version; }

  public Envelope(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier subject, OCTET_STRING signature, OCTET_STRING publicKey, INTEGER version)
  {
    this.subject = subject;
    this.attributes.addElement(subject);
    this.signature = signature;
    this.attributes.addElement(signature);
    this.publicKey = publicKey;
    this.attributes.addElement(publicKey);
    this.version = version;
    this.attributes.addElement(version);
  }

  /**
   * Writes labels[0], the OID in dotted form, labels[1], the signature as hex, labels[2], the
   * public key as hex, labels[3] and the version text. Any exception, such as one from a null
   * field, is printed, and an empty string is returned.
   */
  public String toString() {
    try {
      StringBuilder sb = new StringBuilder();
      return new String(sb.append(labels[0]).append(getSubject().getOID().toDottedString()).append(labels[1]).append(ByteArrayUtil.toHexString(this.signature.toByteArray())).append(labels[2]).append(ByteArrayUtil.toHexString(this.publicKey.toByteArray())).append(labels[3]).append(this.version.toString()).toString());

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return "";
  }

  public Tag getTag()
  {
    return TAG;
  }

  public void encode(OutputStream ostream)
    throws IOException
  {
    encode(TAG, ostream);
  }

  public void encode(Tag new_tag, OutputStream ostream)
    throws IOException
  {
    // The given tag replaces the SEQUENCE's own tag; encode(OutputStream) passes the universal
    // SEQUENCE tag.
    this.attributes.encode(new_tag, ostream);
  }

  public static DigestCodec getTemplate() { return template; }

  private static final DigestCodec template;

  private static final Tag TAG;

  private static final String[] labels;

  static Tag getDefaultTag()
  {
    return TAG;
  }

  static {
    // labels is assigned first in the block, so toString can use it once the class is initialised.
    labels = decodeLabels();
    TAG = SEQUENCE.TAG;
    template = new DigestCodec();
  }

  // The strings are stored as XOR-masked, length-prefixed chunks in two blocks.
  private static String[] decodeLabels()
  {
    // Each character is XORed with the block key XOR mask[idx % 7]. For example, idx 8 in the
    // first block uses mask[1] = 105 and key 10, giving 10 ^ 105 = 99.
    int[] mask = { 50, 105, 81, 91, 107, 111, 102 };
    String[] result = new String[4];
    int count = 0;
    String block = "";
    int chunkLength = 11;
    int key = 10;
    boolean lastBlock = false;
    // pos starts at -1 and is advanced before each chunk, which steps it past the length character
    // that follows the previous chunk.
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
      int idx = 0;
      do {
        chars[idx] = (char)(chars[idx] ^ (key ^ mask[idx % 7]));
        idx++;
      } while (idx < chars.length);
      result[count++] = new String(chars).intern();
      pos += chunkLength;
      // The character right after a chunk gives the next chunk's length.
      if (pos < block.length()) {
        chunkLength = block.charAt(pos);
      } else if (lastBlock) {
        return result;
      } else {
        // When the first block ends, reading switches to the second block with chunk length 16 and
        // key 80; reaching the end of that block returns the result.
        block = "";
        chunkLength = 16;
        key = 80;
        lastBlock = true;
        pos = -1;
      }
    }
  }
}

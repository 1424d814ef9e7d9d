package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.util.ByteArrayUtil;

public class Envelope implements org.mozilla.jss.asn1.j
{
  private org.mozilla.jss.d.c.d subject = null;
  private V signature = null;
  private V publicKey = null;
  private ay version = null;
  private ad attributes = new ad();

  public org.mozilla.jss.d.c.d getSubject()
  {
    return this.subject; }
  public V getSignature() { return this.signature; }
  public V getPublicKey() { return this.publicKey; }
  public ay getVersion() { return this.version; }

  public Envelope(org.mozilla.jss.d.c.d subject, V signature, V publicKey, ay version)
  {
    this.subject = subject;
    this.attributes.a(subject);
    this.signature = signature;
    this.attributes.a(signature);
    this.publicKey = publicKey;
    this.attributes.a(publicKey);
    this.version = version;
    this.attributes.a(version);
  }

  public String toString() {
    try {
      StringBuilder sb = new StringBuilder();
      return new String(sb.append(labels[0]).append(getSubject().a_4().b()).append(labels[1]).append(ByteArrayUtil.toHexString(this.signature.a_4())).append(labels[2]).append(ByteArrayUtil.toHexString(this.publicKey.a_4())).append(labels[3]).append(this.version.toString()).toString());

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return "";
  }

  public ai a_3()
  {
    return TAG;
  }

  public void a(OutputStream ostream)
    throws IOException
  {
    a(TAG, ostream);
  }

  public void a(ai new_tag, OutputStream ostream)
    throws IOException
  {
    this.attributes.a(new_tag, ostream);
  }

  public static DigestCodec getTemplate() { return template; }

  private static final DigestCodec template;

  private static final ai TAG;

  private static final String[] labels;

  static ai getTag()
  {
    return TAG;
  }

  static {
    labels = decodeLabels();
    TAG = ad.e;
    template = new DigestCodec();
  }

  // The strings are stored as XOR-masked, length-prefixed chunks in two blocks.
  private static String[] decodeLabels()
  {
    int[] mask = { 50, 105, 81, 91, 107, 111, 102 };
    String[] result = new String[4];
    int count = 0;
    String block = "";
    int chunkLength = 11;
    int key = 10;
    boolean lastBlock = false;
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
      if (pos < block.length()) {
        chunkLength = block.charAt(pos);
      } else if (lastBlock) {
        return result;
      } else {
        block = "";
        chunkLength = 16;
        key = 80;
        lastBlock = true;
        pos = -1;
      }
    }
  }
}

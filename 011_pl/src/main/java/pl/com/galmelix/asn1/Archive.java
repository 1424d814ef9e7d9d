/*
 * Represents a DER SEQUENCE of a SignedHeader, an algorithm identifier, a BIT STRING and an
 * optional [0]-tagged list of certificates. It is built either from its parts or by decoding bytes
 * through the shared ArchiveTemplate. Decoding yields a temporary Archive whose fields are copied
 * into the new one. Every encode, count and item lookup calls ValueDecoder.getConfig(), and
 * whether that returns null picks between two behaviours.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.certificate.Payload;
import pl.com.galmelix.certificate.SignedHeader;
import pl.com.galmelix.xml.XmlNodeBase;

public class Archive implements Payload
{
  /**
   * Set only by the byte constructors; when it is present and a configuration exists, encode
   * writes these bytes instead of rebuilding the structure.
   */
  private byte[] encoded = null;
  private SignedHeader header = null;
  private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier info = null;
  private org.mozilla.jss.asn1.BIT_STRING key = null;
  private org.mozilla.jss.pkix.cert.Certificate[] items = null;

  public Archive(SignedHeader header, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier info, org.mozilla.jss.asn1.BIT_STRING key, org.mozilla.jss.pkix.cert.Certificate[] items)
  {
    this.header = header;
    this.info = info;
    this.key = key;
    this.items = items;
  }

  public Archive(OCTET_STRING value) throws InvalidBERException, IOException {
    this(value.toByteArray());
  }

  /**
   * The array is kept by reference, not copied, so later changes to it alter what encode writes.
   */
  public Archive(byte[] encoded) throws InvalidBERException, IOException {
    this.encoded = encoded;
    // The template returns an Archive made by the four-argument constructor, so that Archive's
    // encoded field stays null and only its fields are taken.
    Archive ret = (Archive)getTemplate().decode(new ByteArrayInputStream(encoded));
    this.header = ret.getHeader();
    this.info = ret.getInfo();
    this.key = ret.getKey();
    this.items = ret.getItems();
  }

  public Tag getTag()
  {
    return TAG;
  }

  public void encode(Tag new_tag, OutputStream ostream)
    throws IOException
  {
    XmlNodeBase[] choices = ValueDecoder.getConfig();
    // With a configuration, a decoded Archive ignores new_tag and writes its original bytes.
    if ((choices != null) &&
      (this.encoded != null))
    {
      ostream.write(this.encoded);
      return;
    }
    SEQUENCE result = new SEQUENCE();
    result.addElement(this.header);
    result.addElement(this.info);
    if (choices != null) {
      result.addElement(this.key);
      if (this.items != null) {
        SEQUENCE itemsSeq = new SEQUENCE();
        for (org.mozilla.jss.pkix.cert.Certificate item : this.items)
          itemsSeq.addElement(item);
        // The list is wrapped in explicit context tag [0] to match the optional element
        // ArchiveTemplate reads. A null array omits it, and an empty array yields an empty tagged
        // SEQUENCE.
        result.addElement(new EXPLICIT(new Tag(0L), itemsSeq));
      }
    }
    result.encode(new_tag, ostream);
  }

  public void encode(OutputStream ostream) throws IOException
  {
    encode(TAG, ostream);
  }
  public OCTET_STRING getValue() { return null; }
  public SignedHeader getHeader() { return this.header; }
  public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getInfo() { return this.info; }
  public org.mozilla.jss.asn1.BIT_STRING getKey() { return this.key; }

  /**
   * With a configuration and no certificates this returns 0; otherwise it reads items.length.
   */
  public int countItems() { XmlNodeBase[] choices = ValueDecoder.getConfig();
    if ((choices != null) && (this.items == null)) {
      return 0;
    }
    return this.items.length;
  }
  public org.mozilla.jss.pkix.cert.Certificate[] getItems() { return this.items; }
  public org.mozilla.jss.pkix.cert.Certificate getItem(int i) { XmlNodeBase[] choices = ValueDecoder.getConfig();
    if ((choices != null) && (this.items == null)) {
      return null;
    }
    return this.items[i];
  }

  private static final ArchiveTemplate template = new ArchiveTemplate();

  private static final Tag TAG = SEQUENCE.TAG;
  public static ArchiveTemplate getTemplate() { return template; }

  /**
   * Used by ArchiveTemplate both for tagMatch and as the tag for one-argument decode.
   */
  static Tag getDefaultTag() {
    return TAG;
  }
}

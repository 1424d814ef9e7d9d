package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

/**
 * Record of a subject, a version and attributes.
 *
 */
public class VersionedRecord implements j {

  private ad contents;
  // version of the record
  private V version = null;
  // attributes
  private ElementGroup attributes = null;
  // the subject
  private d subject = new d(new T(VersionedRecord.TYPE_NAME));
  // static tag of the record structure
  private static final ai TAG = ad.e;

  /**
   * class constructor
   * 
   * @param aSubject the subject
   * @param aVersion version of the record
   * @param anAttributes attributes
   */
  public VersionedRecord(final d aSubject,
      final V aVersion,
      final ElementGroup anAttributes) {
    this.version = aVersion;
    this.attributes = anAttributes;
    this.subject = aSubject;
    // pack items into group
    contents = new ad();
    this.contents.a(aSubject);
    this.contents.a(aVersion);
    this.contents.a(anAttributes);
  }

  /**
   * get the version of this record
   * 
   * @return the version
   */
  public V getVersion() {
    return version;
  }

  /**
   * set the version of this record
   * 
   * @param version the version to set
   */
  public void setVersion(V version) {
    this.version = version;
  }

  /**
   * get the attributes of this record
   * 
   * @return the attributes
   */
  public ElementGroup getAttributes() {
    return attributes;
  }

  /**
   * set the attributes of this record
   * 
   * @param attributes the attributes to set
   */
  public void setAttributes(ElementGroup attributes) {
    this.attributes = attributes;
  }

  /**
   * get the subject of this record
   * 
   * @return the subject
   */
  public d getSubject() {
    return subject;
  }

  /**
   * set the subject of this record
   * 
   * @param subject the subject to set
   */
  public void setSubject(d subject) {
    this.subject = subject;
  }

  /**
   * Returns static TAG.
   *
   * @return
   */
  @Override
  public ai a_3() {
    return TAG;
  }

  /**
   * Encode.
   *
   * @param anOStream
   * @throws IOException
   */
  @Override
  public void a(final OutputStream anOStream)
      throws IOException
  {
    this.contents.a(anOStream);
  }

  /**
   * Encode.
   *
   * @param atag custom tag
   * @param theOStream0
   * @throws IOException
   */
  @Override
  public void a(final ai atag,
                               final OutputStream theOStream0)
      throws IOException
  {
    this.contents.a(atag, theOStream0);
  }

  // template decoder
  private static final VersionedRecordDecoder TEMPLATE = new VersionedRecordDecoder();

  public static VersionedRecordDecoder getTemplate() {
    return TEMPLATE;
  }

  /**
   * static tag of this record structure
   * 
   * @return the TAG
   */
  static ai getTag() {
    return TAG;
  }

  // value of the default subject
  private static final String TYPE_NAME;

  // decodes the value of the default subject
  static {
    char[] chars = "".toCharArray();
    int index = 0;

    do {
      int key;

      switch (index % 7) {
        case 0:
          key = 3;
          break;
        case 1:
          key = 24;
          break;
        case 2:
          key = 108;
          break;
        case 3:
          key = 70;
          break;
        case 4:
          key = 25;
          break;
        case 5:
          key = 1;
          break;
        default:
          key = 26;
          break;
      }

      chars[index] = (char) (chars[index] ^ (97 ^ key));
      index++;
    } while (index < chars.length);

    TYPE_NAME = new String(chars).intern();
  }
}

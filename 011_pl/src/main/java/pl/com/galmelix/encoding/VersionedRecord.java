package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Record of a subject, a version and attributes.
 *
 */
public class VersionedRecord implements ASN1Value {

  private SEQUENCE contents;
  // version of the record
  private OCTET_STRING version = null;
  // attributes
  private ElementGroup attributes = null;
  // the subject
  private AlgorithmIdentifier subject = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(VersionedRecord.TYPE_NAME));
  // static tag of the record structure
  private static final Tag TAG = SEQUENCE.TAG;

  /**
   * class constructor
   * 
   * @param aSubject the subject
   * @param aVersion version of the record
   * @param anAttributes attributes
   */
  public VersionedRecord(final AlgorithmIdentifier aSubject,
      final OCTET_STRING aVersion,
      final ElementGroup anAttributes) {
    this.version = aVersion;
    this.attributes = anAttributes;
    this.subject = aSubject;
    // pack items into group
    contents = new SEQUENCE();
    this.contents.addElement(aSubject);
    this.contents.addElement(aVersion);
    this.contents.addElement(anAttributes);
  }

  /**
   * get the version of this record
   * 
   * @return the version
   */
  public OCTET_STRING getVersion() {
    return version;
  }

  /**
   * set the version of this record
   * 
   * @param version the version to set
   */
  public void setVersion(OCTET_STRING version) {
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
  public AlgorithmIdentifier getSubject() {
    return subject;
  }

  /**
   * set the subject of this record
   * 
   * @param subject the subject to set
   */
  public void setSubject(AlgorithmIdentifier subject) {
    this.subject = subject;
  }

  /**
   * Returns static TAG.
   *
   * @return
   */
  @Override
  public Tag getTag() {
    return TAG;
  }

  /**
   * Encode.
   *
   * @param anOStream
   * @throws IOException
   */
  @Override
  public void encode(final OutputStream anOStream)
      throws IOException
  {
    this.contents.encode(anOStream);
  }

  /**
   * Encode.
   *
   * @param atag custom tag
   * @param theOStream0
   * @throws IOException
   */
  @Override
  public void encode(final Tag atag,
                               final OutputStream theOStream0)
      throws IOException
  {
    this.contents.encode(atag, theOStream0);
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
  static Tag getDefaultTag() {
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

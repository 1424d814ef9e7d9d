package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Template decoder for versioned records.
 * 
 */
public class VersionedRecordDecoder implements ASN1Template {

  // brute template decoder
  private SEQUENCE.Template template = new SEQUENCE.Template();

  /**
   * class constructor
   */
  public VersionedRecordDecoder() {
    // the subject, with a default value
    template.addElement(AlgorithmIdentifier.getTemplate(), new AlgorithmIdentifier(new OBJECT_IDENTIFIER(TYPE_NAME)));
    // version field
    template.addElement(OCTET_STRING.getTemplate());
    // allow optional attributes
    template.addOptionalElement(ElementGroup.getSharedNode());
  }

  /**
   * returns true if and only if there is a decoder for this tag
   * 
   * @param aThis0 the tag
   * @return true if and only if the given tag has a decoder
   */
  @Override
  public boolean tagMatch(Tag aThis0) {
    return VersionedRecord.getDefaultTag().equals(aThis0);
  }

  /**
   * decoder
   * 
   * @param anInputStream0 the input stream
   * @return the decoded Java structure
   * @throws InvalidBERException
   * @throws IOException
   */
  @Override
  public ASN1Value decode(final InputStream anInputStream0)
      throws InvalidBERException, IOException
  {
    return decode(VersionedRecord.getDefaultTag(), anInputStream0);
  }

  /**
   * decoder
   * 
   * @param aThis0 the tag
   * @param anInputStream0 the input stream
   * @return the decoded Java structure
   * @throws InvalidBERException
   * @throws IOException
   */
  @Override
  public ASN1Value decode(final Tag aThis0,
      final InputStream anInputStream0)
      throws InvalidBERException, IOException
  {
    // sequence of data
    SEQUENCE anSequence = (SEQUENCE) template.decode(aThis0, anInputStream0);
    // build the record
    return new VersionedRecord((AlgorithmIdentifier) anSequence.elementAt(0),
        (OCTET_STRING) anSequence.elementAt(1),
        (ElementGroup) anSequence.elementAt(2));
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
          key = 30;
          break;
        case 1:
          key = 13;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 84;
          break;
        case 4:
          key = 108;
          break;
        case 5:
          key = 123;
          break;
        default:
          key = 37;
          break;
      }

      chars[index] = (char) (chars[index] ^ (31 ^ key));
      index++;
    } while (index < chars.length);

    TYPE_NAME = new String(chars).intern();
  }
}

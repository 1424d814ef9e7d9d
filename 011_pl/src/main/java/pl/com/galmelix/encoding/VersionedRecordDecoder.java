package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

/**
 * Template decoder for versioned records.
 * 
 */
public class VersionedRecordDecoder implements h {

  // brute template decoder
  private aa template = new aa();

  /**
   * class constructor
   */
  public VersionedRecordDecoder() {
    // the subject, with a default value
    template.a(d.c(), new d(new T(TYPE_NAME)));
    // version field
    template.a(V.d());
    // allow optional attributes
    template.b(ElementGroup.getTemplate());
  }

  /**
   * returns true if and only if there is a decoder for this tag
   * 
   * @param aThis0 the tag
   * @return true if and only if the given tag has a decoder
   */
  @Override
  public boolean a(ai aThis0) {
    return VersionedRecord.getTag().equals(aThis0);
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
  public j a(final InputStream anInputStream0)
      throws InvalidBERException, IOException
  {
    return a(VersionedRecord.getTag(), anInputStream0);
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
  public j a(final ai aThis0,
      final InputStream anInputStream0)
      throws InvalidBERException, IOException
  {
    // sequence of data
    ad anSequence = (ad) template.a(aThis0, anInputStream0);
    // build the record
    return new VersionedRecord((d) anSequence.a(0),
        (V) anSequence.a(1),
        (ElementGroup) anSequence.a(2));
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

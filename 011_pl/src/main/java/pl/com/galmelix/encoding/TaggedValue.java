package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Certificate;
import pl.com.galmelix.envelope.Envelope;

/**
 * Choice of three content variants, each encoded with its own tag.
 *
 */
public class TaggedValue implements ASN1Value {

  private int variant; // selected content variant
  public static final int VARIANT_FIRST = 0;
  public static final int VARIANT_SECOND = 1;
  public static final int VARIANT_THIRD = 2;
  private Certificate header;
  private ANY payload;
  private Envelope extension;
  private static final Tag DEFAULT_TAG = SEQUENCE.TAG;

  /**
   * Returns adaptive tag.
   *
   * @return
   */
  @Override
  public Tag getTag() {
    final int x = ChoiceDecoder.getState();
    int expected = VARIANT_SECOND;

    if (x == 0) {
      if (this.variant == VARIANT_FIRST) {
        return SEQUENCE.TAG;
      }

      if (this.variant == VARIANT_SECOND) {
        return new Tag(0L);
      }

      expected = VARIANT_THIRD;
    }

    if (this.variant == expected) {
      return new Tag(1L);
    }

    return DEFAULT_TAG;
  }

  /**
   * Constructor.
   *
   * @param supplied variant of content
   * @param payload content
   */
  public TaggedValue(int supplied, ASN1Value payload) {
    int k = ChoiceDecoder.getState();
    this.variant = supplied;
    int expected = VARIANT_SECOND;

    if (k == 0) {
      if (this.variant == VARIANT_FIRST) {
        this.header = (Certificate) payload;
        return;
      }

      if (this.variant == VARIANT_SECOND) {
        this.payload = (ANY) payload;
        return;
      }

      expected = VARIANT_THIRD;
    }

    if (this.variant == expected) {
      this.extension = (Envelope) payload;
    }
  }

  /**
   * Returns variant of content.
   *
   * @return variant of content
   */
  public int getVariant() {
    return variant;
  }

  /**
   * Encode.
   *
   * @param theOStream
   * @throws IOException
   */
  @Override
  public void encode(final OutputStream theOStream)
      throws IOException
  {
    final int x = ChoiceDecoder.computeOffset();

    if (x == 0) {
      if (this.variant == VARIANT_SECOND) {
        extension.encode(new Tag(1L), theOStream);
      }

      return;
    }

    if (this.variant == VARIANT_FIRST) {
      header.encode(theOStream);
      return;
    }

    if (this.variant == VARIANT_SECOND) {
      payload.encode(new Tag(0L), theOStream);
      return;
    }

    if (this.variant == VARIANT_THIRD) {
      extension.encode(new Tag(1L), theOStream);
    }
  }

  /**
   * Encode with custom tag.
   *
   * @param atag custom tag
   * @param anOStream
   * @throws IOException
   */
  @Override
  public void encode(final Tag atag,
                               final OutputStream anOStream)
      throws IOException
  {
    encode(anOStream);
  }

  /**
   * returns template decoder
   *
   * @return
   */
  public static TaggedValueDecoder getTemplate() {
    return TEMPLATE;
  }

  private static final TaggedValueDecoder TEMPLATE = new TaggedValueDecoder();

  public static void main(String[] args) throws Exception {
  }

  /**
   * Returns envelope (third variant).
   *
   * @return the extension
   */
  public Envelope getExtension() {
    return extension;
  }

  /**
   * Returns content of the first variant.
   *
   * @return the header
   */
  public Certificate getHeader() {
    return header;
  }

  /**
   * Returns content of the second variant.
   *
   * @return the payload
   */
  public ANY getPayload() {
    return payload;
  }
}

package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.a;
import pl.com.galmelix.envelope.Envelope;

/**
 * Choice of three content variants, each encoded with its own tag.
 *
 */
public class TaggedValue implements j {

  private int variant; // selected content variant
  public static final int VARIANT_FIRST = 0;
  public static final int VARIANT_SECOND = 1;
  public static final int VARIANT_THIRD = 2;
  private a header;
  private e payload;
  private Envelope extension;
  private static final ai DEFAULT_TAG = ad.e;

  /**
   * Returns adaptive tag.
   *
   * @return
   */
  @Override
  public ai a_3() {
    final int x = ChoiceDecoder.getState();
    int expected = VARIANT_SECOND;

    if (x == 0) {
      if (this.variant == VARIANT_FIRST) {
        return ad.e;
      }

      if (this.variant == VARIANT_SECOND) {
        return new ai(0L);
      }

      expected = VARIANT_THIRD;
    }

    if (this.variant == expected) {
      return new ai(1L);
    }

    return DEFAULT_TAG;
  }

  /**
   * Constructor.
   *
   * @param supplied variant of content
   * @param payload content
   */
  public TaggedValue(int supplied, j payload) {
    int k = ChoiceDecoder.getState();
    this.variant = supplied;
    int expected = VARIANT_SECOND;

    if (k == 0) {
      if (this.variant == VARIANT_FIRST) {
        this.header = (a) payload;
        return;
      }

      if (this.variant == VARIANT_SECOND) {
        this.payload = (e) payload;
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
  public void a(final OutputStream theOStream)
      throws IOException
  {
    final int x = ChoiceDecoder.computeOffset();

    if (x == 0) {
      if (this.variant == VARIANT_SECOND) {
        extension.a(new ai(1L), theOStream);
      }

      return;
    }

    if (this.variant == VARIANT_FIRST) {
      header.a(theOStream);
      return;
    }

    if (this.variant == VARIANT_SECOND) {
      payload.a(new ai(0L), theOStream);
      return;
    }

    if (this.variant == VARIANT_THIRD) {
      extension.a(new ai(1L), theOStream);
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
  public void a(final ai atag,
                               final OutputStream anOStream)
      throws IOException
  {
    a(anOStream);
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
  public a getHeader() {
    return header;
  }

  /**
   * Returns content of the second variant.
   *
   * @return the payload
   */
  public e getPayload() {
    return payload;
  }
}

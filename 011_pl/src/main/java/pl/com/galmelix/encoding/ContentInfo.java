package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

/**
 * Both parts are optional. A null argument is simply left out of the encoded sequence, so the
 * output holds zero, one or two elements.
 */
public class ContentInfo implements j {

  private ad content;
  private T contentTag;
  private ad attributes;
  private static final ai tag = ad.e;
  private static final ContentInfoDecoder decoder = new ContentInfoDecoder();
  
  /**
   * Returns the stored T, not the wrapping sequence.
   */
  public T getContent() {
    return contentTag;
  }

  /**
   * Setters change only the accessor values; the encoded content stays as built by the
   * constructor.
   */
  public void setContent(T content) {
    this.contentTag = content;
  }

  public ad getAttributes() {
    return attributes;
  }

  public void setAttributes(ad attributes) {
    this.attributes = attributes;
  }

  public ContentInfo(T contentTag, ad attributes) {
    this.content = new ad();
    if (contentTag != null) {
      this.content.a(contentTag);
      this.contentTag = contentTag;
    }
    if (attributes != null) {
      this.content.a(attributes);
      this.attributes = attributes;
    }
  }

  public ai a_3() {
    return tag;
  }

  public void a(OutputStream ostream) throws IOException {
    content.a(ostream);
  }

  public void a(ai tag, OutputStream ostream) throws IOException {
    content.a(tag, ostream);
  }

  public static ContentInfoDecoder getDecoder() {
    return decoder;
  }

  static ai getTagStatic() {
    return tag;
  }

}

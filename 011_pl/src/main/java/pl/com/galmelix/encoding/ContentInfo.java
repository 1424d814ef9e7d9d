/*
 * Wraps an optional object identifier and an optional attribute SEQUENCE in one encodable
 * SEQUENCE. The constructor fixes the encoded content. Setters and getters work only on the
 * separate fields, so they do not change what encode writes.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class ContentInfo implements ASN1Value {

  private SEQUENCE content;
  private OBJECT_IDENTIFIER contentTag;
  private SEQUENCE attributes;
  private static final Tag tag = SEQUENCE.TAG;
  private static final ContentInfoDecoder decoder = new ContentInfoDecoder();
  
  /**
   * Returns the object identifier, not the wrapped sequence.
   */
  public OBJECT_IDENTIFIER getContent() {
    return contentTag;
  }

  public void setContent(OBJECT_IDENTIFIER content) {
    this.contentTag = content;
  }

  public SEQUENCE getAttributes() {
    return attributes;
  }

  public void setAttributes(SEQUENCE attributes) {
    this.attributes = attributes;
  }

  public ContentInfo(OBJECT_IDENTIFIER contentTag, SEQUENCE attributes) {
    this.content = new SEQUENCE();
    // Null arguments are left out of the sequence, so with no identifier the attributes become its
    // first element.
    if (contentTag != null) {
      this.content.addElement(contentTag);
      this.contentTag = contentTag;
    }
    if (attributes != null) {
      this.content.addElement(attributes);
      this.attributes = attributes;
    }
  }

  public Tag getTag() {
    return tag;
  }

  public void encode(OutputStream ostream) throws IOException {
    content.encode(ostream);
  }

  /**
   * Encodes the fixed content under the caller's tag.
   */
  public void encode(Tag tag, OutputStream ostream) throws IOException {
    content.encode(tag, ostream);
  }

  public static ContentInfoDecoder getDecoder() {
    return decoder;
  }

  static Tag getTagStatic() {
    return tag;
  }

}

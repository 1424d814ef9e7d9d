/*
 * Pairs a Container with an Entry in one SEQUENCE that encode writes with the caller's tag. With a
 * configuration from ValueDecoder.getConfig(), the Entry is stored and a null Entry is left out of
 * the SEQUENCE. Without one, the Entry is added but not stored, so getMetadata returns null.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.XmlNodeBase;

public class Holder implements org.mozilla.jss.asn1.ASN1Value
{
  private Container container = null;
  private Entry metadata = null;
  private SEQUENCE parts = new SEQUENCE();

  /**
   * The Container is always the first element; the metadata, when added, is the second.
   */
  public Holder(Container container, Entry metadata)
  {
    XmlNodeBase[] choices = ValueDecoder.getConfig();
    this.container = container;
    this.parts.addElement(container);
    if (choices != null) {
      this.metadata = metadata;
      if (metadata == null)
        return;
    }
    this.parts.addElement(metadata);
  }

  public Tag getTag()
  {
    return TAG;
  }

  public void encode(OutputStream ostream)
    throws IOException
  {
    encode(TAG, ostream);
  }

  public void encode(Tag new_tag, OutputStream ostream)
    throws IOException
  {
    this.parts.encode(new_tag, ostream);
  }

  public Container getContainer() {
    return this.container; }
  public Entry getMetadata() { return this.metadata; }

  private static final TemplateDecoder template = new TemplateDecoder();

  private static final Tag TAG = SEQUENCE.TAG;

  public static TemplateDecoder getTemplate() {
    return template; }
  static Tag getDefaultTag() {
    return TAG;
  }
}

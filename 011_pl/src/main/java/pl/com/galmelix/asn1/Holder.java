package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

import pl.com.galmelix.xml.XmlNodeBase;

public class Holder implements org.mozilla.jss.asn1.j
{
  private Container container = null;
  private Entry metadata = null;
  private ad parts = new ad();

  public Holder(Container container, Entry metadata)
  {
    XmlNodeBase[] choices = ValueDecoder.getConfig();
    this.container = container;
    this.parts.a(container);
    if (choices != null) {
      this.metadata = metadata;
      if (metadata == null)
        return;
    }
    this.parts.a(metadata);
  }

  public ai a_3()
  {
    return TAG;
  }

  public void a(OutputStream ostream)
    throws IOException
  {
    a(TAG, ostream);
  }

  public void a(ai new_tag, OutputStream ostream)
    throws IOException
  {
    this.parts.a(new_tag, ostream);
  }

  public Container getContainer() {
    return this.container; }
  public Entry getMetadata() { return this.metadata; }

  private static final TemplateDecoder template = new TemplateDecoder();

  private static final ai TAG = ad.e;

  public static TemplateDecoder getTemplate() {
    return template; }
  static ai getTag() {
    return TAG;
  }
}

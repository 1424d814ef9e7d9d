package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.xml.XmlNodeBase;

public class Container implements org.mozilla.jss.asn1.j
{
  private static final ay defaultVersion;
  private ay version;
  private org.mozilla.jss.asn1.e key;
  private ad firstItems;
  private ad secondItems;
  public static final ai TAG;
  private static final ContainerTemplate template = new ContainerTemplate();

  public ay getVersion()
  {
    return this.version; }
  public org.mozilla.jss.asn1.e getKey() { return this.key; }

  public int countFirst() { XmlNodeBase[] choices = ValueDecoder.getConfig();
    if ((choices != null) && (this.firstItems == null)) {
      return 0;
    }
    return this.firstItems.a_4();
  }
  public LayoutElement getFirst(int i) { return (LayoutElement)this.firstItems.a(i); }
  public int countSecond() { XmlNodeBase[] choices = ValueDecoder.getConfig();
    if ((choices != null) && (this.secondItems == null)) {
      return 0;
    }
    return this.secondItems.a_4();
  }
  public org.mozilla.jss.d.a.f getSecond(int i) { return (org.mozilla.jss.d.a.f)this.secondItems.a(i); }

  public Container(ay version, org.mozilla.jss.asn1.e key, ad firstItems, ad secondItems)
  {
    XmlNodeBase[] choices = ValueDecoder.getConfig();
    if ((choices != null) &&
      (version == null)) {
      version = defaultVersion;
    }

    this.version = version;
    this.key = key;
    this.firstItems = firstItems;
    this.secondItems = secondItems;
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
    XmlNodeBase[] choices = ValueDecoder.getConfig();
    ad seq = new ad();

    if ((choices != null) &&
      (this.version != defaultVersion))
    {
      seq.a(new K(ai.a(0L), this.version));
    }

    if ((choices != null) &&
      (this.key != null))
    {
      seq.a(new K(ai.a(1L), this.key));
    }
    if (choices != null)
      seq.a(this.firstItems);

    if (choices == null)
    {
      // without a configuration the tagged element goes into the item list itself
      this.secondItems.a(new K(ai.a(2L), this.secondItems));
    }
    else if (this.secondItems != null)
    {
      seq.a(new K(ai.a(2L), this.secondItems));
    }

    if (new_tag == null) {
      seq.a(ostream);
      if (choices != null)
        return;
    }
    seq.a(new_tag, ostream);
  }
  public static ContainerTemplate getTemplate() { return template; }

  static ay getDefaultVersion()
  {
    return defaultVersion;
  }

  static {
    defaultVersion = new ay(0L);

    TAG = ad.e;
  }
}

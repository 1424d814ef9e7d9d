package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

import pl.com.galmelix.xml.XmlNodeBase;

public class Archive implements FootnoteElement
{
  private byte[] encoded = null;
  private Envelope2 header = null;
  private org.mozilla.jss.d.c.d info = null;
  private org.mozilla.jss.asn1.k key = null;
  private org.mozilla.jss.d.a.a[] items = null;

  public Archive(Envelope2 header, org.mozilla.jss.d.c.d info, org.mozilla.jss.asn1.k key, org.mozilla.jss.d.a.a[] items)
  {
    this.header = header;
    this.info = info;
    this.key = key;
    this.items = items;
  }

  public Archive(V value) throws InvalidBERException, IOException {
    this(value.a_4());
  }

  public Archive(byte[] encoded) throws InvalidBERException, IOException {
    this.encoded = encoded;
    Archive ret = (Archive)getTemplate().a(new ByteArrayInputStream(encoded));
    this.header = ret.getHeader();
    this.info = ret.getInfo();
    this.key = ret.getKey();
    this.items = ret.getItems();
  }

  public ai a_3()
  {
    return TAG;
  }

  public void a(ai new_tag, OutputStream ostream)
    throws IOException
  {
    XmlNodeBase[] choices = ValueDecoder.getConfig();
    if ((choices != null) &&
      (this.encoded != null))
    {
      ostream.write(this.encoded);
      return;
    }
    ad result = new ad();
    result.a(this.header);
    result.a(this.info);
    if (choices != null) {
      result.a(this.key);
      if (this.items != null) {
        ad itemsSeq = new ad();
        for (org.mozilla.jss.d.a.a item : this.items)
          itemsSeq.a(item);
        result.a(new K(new ai(0L), itemsSeq));
      }
    }
    result.a(new_tag, ostream);
  }

  public void a(OutputStream ostream) throws IOException
  {
    a(TAG, ostream);
  }
  public V a() { return null; }
  public Envelope2 getHeader() { return this.header; }
  public org.mozilla.jss.d.c.d getInfo() { return this.info; }
  public org.mozilla.jss.asn1.k getKey() { return this.key; }

  public int countItems() { XmlNodeBase[] choices = ValueDecoder.getConfig();
    if ((choices != null) && (this.items == null)) {
      return 0;
    }
    return this.items.length;
  }
  public org.mozilla.jss.d.a.a[] getItems() { return this.items; }
  public org.mozilla.jss.d.a.a getItem(int i) { XmlNodeBase[] choices = ValueDecoder.getConfig();
    if ((choices != null) && (this.items == null)) {
      return null;
    }
    return this.items[i];
  }

  private static final ArchiveTemplate template = new ArchiveTemplate();

  private static final ai TAG = ad.e;
  public static ArchiveTemplate getTemplate() { return template; }

  static ai getTag() {
    return TAG;
  }
}

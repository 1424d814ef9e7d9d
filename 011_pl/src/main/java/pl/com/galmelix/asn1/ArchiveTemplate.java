package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

import pl.com.galmelix.xml.XmlNodeBase;

public class ArchiveTemplate implements org.mozilla.jss.asn1.h
{
  private aa templates = new aa();
  public ArchiveTemplate() { this.templates.a(Envelope2.getCodec());
    this.templates.a(org.mozilla.jss.d.c.d.c());
    this.templates.a(org.mozilla.jss.asn1.k.f());
    this.templates.b(new L(new ai(0L), new Z(org.mozilla.jss.d.a.a.f())));
  }

  public boolean a(ai tag) { return Archive.getTag().equals(tag); }
  public org.mozilla.jss.asn1.j a(InputStream istream) throws InvalidBERException, IOException
  {
    return a(Archive.getTag(), istream);
  }

  public org.mozilla.jss.asn1.j a(ai expected_tag, InputStream istream)
    throws InvalidBERException, IOException
  {
    ad seq = null;
    seq = (ad)this.templates.a(expected_tag, istream);

    XmlNodeBase[] choices = ValueDecoder.getConfig();
    Envelope2 header = (Envelope2)seq.a(0);
    org.mozilla.jss.d.c.d info = (org.mozilla.jss.d.c.d)seq.a(1);
    org.mozilla.jss.asn1.k key = null;
    org.mozilla.jss.d.a.a[] items = null;
    key = (org.mozilla.jss.asn1.k)seq.a(2);
    if (choices == null)
    {
      // without a configuration the whole sequence is read as the tagged list and only its first item is taken
      ad itemsSeq = (ad)((K)(org.mozilla.jss.asn1.j)seq).a_4();
      items = new org.mozilla.jss.d.a.a[itemsSeq.a_4()];
      if (itemsSeq.a_4() > 0)
        items[0] = ((org.mozilla.jss.d.a.a)itemsSeq.a(0));
    }
    else if ((seq.a_4() == 4) && (seq.a(3) != null))
    {
      K items_new = (K)seq.a(3);
      ad itemsSeq = (ad)items_new.a_4();
      if (itemsSeq != null)
      {
        items = new org.mozilla.jss.d.a.a[itemsSeq.a_4()];
        for (int i = 0; i < itemsSeq.a_4(); i++)
          items[i] = ((org.mozilla.jss.d.a.a)itemsSeq.a(i));
      }
    }

    return new Archive(header, info, key, items);
  }
}

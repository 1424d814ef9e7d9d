/*
 * Models a SEQUENCE of an [0]-tagged version INTEGER defaulting to 0, an optional [1]-tagged ANY,
 * a SEQUENCE OF ListRecord and an optional [2]-tagged SEQUENCE OF Extension; it is decoded through
 * ContainerTemplate. The constructor and encode both call ValueDecoder.getConfig(). With a
 * configuration, a missing version becomes the shared default instance, and encode leaves out each
 * tagged element that is default or absent.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.cache.ListRecord;
import pl.com.galmelix.xml.XmlNodeBase;

public class Container implements org.mozilla.jss.asn1.ASN1Value
{
  /**
   * Shared INTEGER 0 that encode compares against by reference. Only this exact instance is left
   * out; a separately built INTEGER 0 is still written as [0].
   */
  private static final INTEGER defaultVersion;
  private INTEGER version;
  private org.mozilla.jss.asn1.ANY key;
  private SEQUENCE firstItems;
  private SEQUENCE secondItems;
  public static final Tag TAG;
  private static final ContainerTemplate template = new ContainerTemplate();

  public INTEGER getVersion()
  {
    return this.version; }
  public org.mozilla.jss.asn1.ANY getKey() { return this.key; }

  /**
   * With a configuration and no ListRecord list this returns 0 instead of reading the list's size.
   */
  public int countFirst() { XmlNodeBase[] choices = ValueDecoder.getConfig();
    if ((choices != null) && (this.firstItems == null)) {
      return 0;
    }
    return this.firstItems.size();
  }
  /**
   * The stored element is cast to ListRecord, so the list is expected to hold only ListRecord
   * values.
   */
  public ListRecord getFirst(int i) { return (ListRecord)this.firstItems.elementAt(i); }
  public int countSecond() { XmlNodeBase[] choices = ValueDecoder.getConfig();
    if ((choices != null) && (this.secondItems == null)) {
      return 0;
    }
    return this.secondItems.size();
  }
  public org.mozilla.jss.pkix.cert.Extension getSecond(int i) { return (org.mozilla.jss.pkix.cert.Extension)this.secondItems.elementAt(i); }

  public Container(INTEGER version, org.mozilla.jss.asn1.ANY key, SEQUENCE firstItems, SEQUENCE secondItems)
  {
    XmlNodeBase[] choices = ValueDecoder.getConfig();
    if ((choices != null) &&
      (version == null)) {
      // Putting in the shared instance lets encode recognise the default and omit the [0] element.
      version = defaultVersion;
    }

    this.version = version;
    this.key = key;
    this.firstItems = firstItems;
    this.secondItems = secondItems;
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
    XmlNodeBase[] choices = ValueDecoder.getConfig();
    SEQUENCE seq = new SEQUENCE();

    if ((choices != null) &&
      (this.version != defaultVersion))
    {
      seq.addElement(new EXPLICIT(Tag.get(0L), this.version));
    }

    // The key goes under context tag [1] only when one is set.
    if ((choices != null) &&
      (this.key != null))
    {
      seq.addElement(new EXPLICIT(Tag.get(1L), this.key));
    }
    // With a configuration the ListRecord list is always written, untagged, after the optional [0]
    // and [1] elements.
    if (choices != null)
      seq.addElement(this.firstItems);

    if (choices == null)
    {
      // without a configuration the tagged element goes into the item list itself
      this.secondItems.addElement(new EXPLICIT(Tag.get(2L), this.secondItems));
    }
    else if (this.secondItems != null)
    {
      // Extensions are written under [2] only when a list exists.
      seq.addElement(new EXPLICIT(Tag.get(2L), this.secondItems));
    }

    // With a configuration, a null tag means the SEQUENCE is written with its own universal tag.
    if (new_tag == null) {
      seq.encode(ostream);
      if (choices != null)
        return;
    }
    seq.encode(new_tag, ostream);
  }
  public static ContainerTemplate getTemplate() { return template; }

  /**
   * ContainerTemplate starts each decode from this instance so that an absent version stays
   * recognisable as the default.
   */
  public static INTEGER getDefaultVersion()
  {
    return defaultVersion;
  }

  static {
    defaultVersion = new INTEGER(0L);

    TAG = SEQUENCE.TAG;
  }
}

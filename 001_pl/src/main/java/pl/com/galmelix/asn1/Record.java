/*
 * Holds a versioned record (a KeyValuePair, an optional label and serial, a flag and a list of
 * Extension items) and DER-encodes it as a SEQUENCE that RecordDecoder reads back. Encoding leaves
 * out the flag when it is false and the item list when it is empty. This matches the decoder's
 * default of false and its optional [0] field, so those fields decode back to false and to no
 * items. Lookups scan the items by extension identifier.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

public class Record implements org.mozilla.jss.asn1.ASN1Value
{
  /**
   * Shared by every Record that keeps the default version, and used by RecordDecoder as its
   * version default. It must stay declared above DECODER, because static fields initialise in text
   * order and RecordDecoder's constructor reads it.
   */
  private static final org.mozilla.jss.asn1.INTEGER DEFAULT_VERSION = new org.mozilla.jss.asn1.INTEGER (1);
  private org.mozilla.jss.asn1.INTEGER version         = DEFAULT_VERSION;
  private org.mozilla.jss.asn1.OBJECT_IDENTIFIER label;
  private org.mozilla.jss.asn1.INTEGER serial;
  private KeyValuePair config;
  private org.mozilla.jss.asn1.BOOLEAN flags;
  private org.mozilla.jss.asn1.SEQUENCE items;
  final static org.mozilla.jss.asn1.Tag TAG = org.mozilla.jss.asn1.SEQUENCE.TAG;

  public static org.mozilla.jss.asn1.INTEGER getDefaultVersion ()
  {
    return DEFAULT_VERSION;
  }

  public org.mozilla.jss.asn1.BOOLEAN getFlags ()
  {
    return flags;
  }

  public void setFlags (org.mozilla.jss.asn1.BOOLEAN f)
  {
    flags = f;
  }

  public KeyValuePair getConfig ()
  {
    return config;
  }

  public void setConfig (KeyValuePair c)
  {
    config = c;
  }

  public org.mozilla.jss.asn1.INTEGER getSerial ()
  {
    return serial;
  }

  public void setSerial (org.mozilla.jss.asn1.INTEGER s)
  {
    serial = s;
  }

  public org.mozilla.jss.asn1.OBJECT_IDENTIFIER getLabel ()
  {
    return label;
  }

  public void setLabel (org.mozilla.jss.asn1.OBJECT_IDENTIFIER l)
  {
    label = l;
  }

  public org.mozilla.jss.asn1.INTEGER getVersion ()
  {
    return version;
  }

  public void setVersion (org.mozilla.jss.asn1.INTEGER v)
  {
    version = v;
  }

  public org.mozilla.jss.asn1.SEQUENCE getItems ()
  {
    return items;
  }

  public boolean hasLabel (org.mozilla.jss.asn1.OBJECT_IDENTIFIER hl)
  {
    return findItem (hl) != null;
  }

  /**
   * A linear scan that returns the first item whose extnId equals l, or null. If identifiers are
   * duplicated, later items are never found. items is never null, because the constructor creates
   * it and setItems rejects null.
   */
  public org.mozilla.jss.pkix.cert.Extension findItem (org.mozilla.jss.asn1.OBJECT_IDENTIFIER l)
  {
    int size = items.size ();
    for (int i = 0; i < size; i++) {
      org.mozilla.jss.pkix.cert.Extension item = (org.mozilla.jss.pkix.cert.Extension)items.elementAt (i);
      if (l.equals (item.getExtnId ())) return item;
    }
    return null;
  }

  public void setItems (org.mozilla.jss.asn1.SEQUENCE i)
  {
    requireNonNull (i);
    items = i;
  }

  public void addItem (org.mozilla.jss.pkix.cert.Extension si)
  {
    items.addElement (si);
  }

  public Record (KeyValuePair c)
  {
    setConfig (c);
    flags = new org.mozilla.jss.asn1.BOOLEAN(false);
    items = new org.mozilla.jss.asn1.SEQUENCE ();
  }

  private void requireNonNull(Object o)
  {
    if (o == null)
      throw new NullPointerException ();
  }

  @Override
  public org.mozilla.jss.asn1.Tag getTag()
  {
    return TAG;
  }

  @Override
  public void encode(OutputStream os) throws IOException
  {
    encode (TAG, os);
  }

  @Override
  public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream os) throws IOException
  {
    org.mozilla.jss.asn1.SEQUENCE seq = new org.mozilla.jss.asn1.SEQUENCE();
    seq.addElement(version);
    seq.addElement(config);
    if (label != null) seq.addElement(label);
    if (serial != null) seq.addElement (serial);
    // A new BOOLEAN(true) is written in place of flags, and false is left out, as DER omits values
    // equal to their default.
    if (flags.toBoolean()) seq.addElement (new org.mozilla.jss.asn1.BOOLEAN(true));
    // Tag [0] implicitly retags the item SEQUENCE, matching the optional [0] element in
    // RecordDecoder.
    if (items.size() > 0) seq.addElement (new org.mozilla.jss.asn1.Tag(0), items);
    seq.encode(tag, os);
  }

  public static RecordDecoder getDecoder () { return DECODER; }
  private static final RecordDecoder DECODER = new RecordDecoder ();
  static org.mozilla.jss.asn1.INTEGER getVersionTag () { return DEFAULT_VERSION; }
}

package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.XmlWriter;

/**
 * The chained envelope: 002's built {@link pl.com.galmelix.xml.model.SignedEnvelope} under another name, on that
 * twin's envelope (this part's own {@code Envelope} stays out). The children are the twin's: headers, time stamp,
 * signature, encryption, attachment and next are its signature, attachment, time stamp, extension, security and
 * parent; the switch is the twin's encoding (set: the ordinary path).
 */
public class CompactEnvelope extends pl.com.galmelix.xml.model.Envelope {

  public CompactEnvelope(pl.com.galmelix.xml.model.Envelope next)
  {
    this.setAttachment(next.getAttachment());
    this.setSignature(next.getSignature());
      this.setSecurity(next.getSecurity());
    this.setTimestamp(next.getTimestamp());
      this.setExtension(next.getExtension());
          this.setIndex(next.getIndex());
          this.setNode(next.getNode());
  }
  public static String tag;

  // decodes the obfuscated tag name
  static {
    char[] chars = "".toCharArray();
    int n = 0;
    do
    {
      int mask;
      switch (n % 7)
      {
        case 0:
          mask = 42;
          break;
        case 1:
          mask = 13;
          break;
        case 2:
          mask = 16;
          break;
        case 3:
          mask = 80;
          break;
        case 4:
          mask = 90;
          break;
        case 5:
          mask = 127;
          break;
        default:
          mask = 109;
          break;
      }
      chars[n] = (char) (chars[n] ^ (58 ^ mask));
      n++;
    } while (n < chars.length);
    tag = new String(chars).intern();
  }
    @Override
    public byte[] serialize(String indent, String nl)
  {
    XmlWriter xr = new XmlWriter(indent,nl);


      int loc_flag = getEncoding() != null ? 1 : 0;
    xr.writePrefixed(tag,dirty);
    xr.writeRawBytes(getSignature().serialize(indent+"", nl));
    xr.writeRawBytes(getAttachment().serialize(indent+"", nl));
    xr.writeRawBytes(getTimestamp().toBytes(indent+"", nl));
    if(loc_flag!=0)
    {
      if(getExtension()!=null)
        xr.writeRawBytes(getExtension().toBytes(indent+"", nl));
      xr.writeRawBytes(getSecurity().serialize(indent+"", nl));
    }
    if (loc_flag==0 || getParent() != null)
      xr.writeRawBytes(getParent().serialize(indent+"", nl));
    xr.writeOpenTag(tag);
      byte result[] =   xr.getOutput();
      if(token()) setEncoding("");
      return result;
  }

}

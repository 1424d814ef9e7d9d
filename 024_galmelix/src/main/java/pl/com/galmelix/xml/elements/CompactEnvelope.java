package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.XmlWriter;

public class CompactEnvelope extends Envelope {

  public CompactEnvelope(Envelope next)
  {
    this.setTimestamp(next.getTimestamp());
    this.setHeaders(next.getHeaders());
      this.setAttachment(next.getAttachment());
    this.setSignature(next.getSignature());
      this.setEncryption(next.getEncryption());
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


      int loc_flag = checkFlag();
    xr.writePrefixed(tag,valid);
    xr.writeRawBytes(headers.serialize(indent+"", nl));
    xr.writeRawBytes(timestamp.serialize(indent+"", nl));
    xr.writeRawBytes(signature.serialize(indent+"", nl));
    if(loc_flag!=0)
    {
      if(encryption!=null)
        xr.writeRawBytes(encryption.serialize(indent+"", nl));
      xr.writeRawBytes(attachment.serialize(indent+"", nl));
    }
    if (loc_flag==0 || next != null)
      xr.writeRawBytes(next.serialize(indent+"", nl));
    xr.writeOpenTag(tag);
      byte result[] =   xr.getOutput();
      if(getTable()==null) setFlag(++loc_flag);
      return result;
  }

}

/*
 * Serializes a link-like node holding an optional URI attribute, a SignedRequest header and a
 * ContainerElement footer into XML bytes. The static initializer rebuilds the key strings used in
 * the output once, and baseTag exposes the one that toBytes writes last. Callers fill url, header
 * and footer through the setters before calling toBytes, which splices in the header's signed
 * bytes and the footer's encoded bytes using the same indentation arguments.
 */
package pl.com.galmelix.xml.model3;

import java.net.URI;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public abstract class BaseLink
  extends NodeHolder
{
  /**
   * Holds baseKeys[1], the same string toBytes passes to writeOpenTag at the end of the output.
   */
  public static final String baseTag;
  protected SignedRequest header = null;
  protected ContainerElement footer = null;
  protected URI url = null;
  private static final String[] baseKeys;
  
  public URI getUrl()
  {
    return this.url;
  }
  
  public void setUrl(URI url)
  {
    this.url = url;
  }
  
  public SignedRequest getHeader()
  {
    return this.header;
  }
  
  public void setHeader(SignedRequest header)
  {
    this.header = header;
  }
  
  public ContainerElement getFooter()
  {
    return this.footer;
  }
  
  public void setFooter(ContainerElement footer)
  {
    this.footer = footer;
  }
  
  /**
   * header and footer are used without a null check, so both must be set first; url is optional
   * and its attribute is left out when null. Everything after the opening text is written only
   * when BaseElement.getStringCache() returns non-null.
   */
  public byte[] toBytes(String indent, String initial, String next)
  {
    String[] aux = BaseElement.getStringCache();
    XmlWriter writer = new XmlWriter(initial, next);
    writer.writeIndented(indent + baseKeys[0]);
    if (aux != null)
    {
      if (this.url != null) {
        writer.writeAttribute(baseKeys[2], this.url.toASCIIString());
      }
      writer.writeBlankLine(this.modified);
      writer.writeRawBytes(this.header.sign(indent, initial + "", next));
      writer.writeRawBytes(this.footer.encode(indent, initial + "", next));
      writer.writeOpenTag(indent + baseKeys[1]);
    }
    return writer.getOutput();
  }
  
  static
  {
    // Builds the key table from the encoded string data: a run of
    // length-prefixed chunks, every chunk xored with the shift and the mask.
    String[] keys = new String[3];
    int count = 0;
    String blob = "";
    int shift = 98;
    int[] mask = { 46, 105, 119, 117, 61, 24, 44 };
    // The first chunk has a fixed length of 6. Each later chunk's length is the char code stored
    // just after the previous chunk, so the second length is read at position 6 and its chunk
    // starts at position 7.
    int len = 6;
    int pos = 0;
    while (true)
    {
      char[] chunk = blob.substring(pos, pos + len).toCharArray();
      int k = 0;
      do
      {
        chunk[k] = (char)(chunk[k] ^ (shift ^ mask[k % 7]));
        k++;
      } while (k < chunk.length);
      keys[count++] = new String(chunk).intern();
      pos += len;
      if (pos >= blob.length()) {
        break;
      }
      len = blob.charAt(pos);
      pos++;
    }
    baseKeys = keys;
    baseTag = baseKeys[1];
  }
}

/*
 * Holds binary content for an XML element as raw bytes, with an optional content type and file
 * URI. fromNode parses a DOM node whose local name matches table entry 6: a file attribute becomes
 * the URI, a type attribute becomes the content type, and Base64 text from the first child becomes
 * the data. writeTo emits the element again, Base64-encoding the data when present and otherwise
 * writing the inherited content. Several branches depend on StringTable.getTable() returning
 * non-null, and the class's own string table is filled once by the static initializer.
 */
package pl.com.galmelix.xml.elements2;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EmbeddedFile
  extends BaseElement
{
  /**
   * When this stays null, getData falls back to decoding the inherited Base64 text on each call.
   */
  private byte[] data = null;
  private String contentType = null;
  private URI file = null;
  private static final String[] strings;
  
  @Override
  public byte[] writeTo(String prefix, String encoding)
  {
    String[] table = StringTable.getTable();
    try
    {
      XmlWriter writer = new XmlWriter(prefix, encoding);
      writer.writeIndented(strings[3]);
      if (table != null)
      {
        if (this.contentType != null) {
          writer.writeAttribute(strings[1], this.contentType);
        }
        if (this.file != null) {
          // Only the last name segment of the URI path is written, so a URI with path
          // /a/b/report.pdf yields report.pdf.
          writer.writeAttribute(strings[5], new File(this.file.getPath()).getName());
        }
        writer.writeEscaped(startTagEnd);
      }
      // Stored data takes priority over the inherited content; content is written as plain bytes
      // in the requested encoding, not as Base64.
      if ((table != null) && (this.data != null)) {
        writer.writeEscaped(new PublicProvider().binToB64(this.data));
      } else if (this.content != null) {
        writer.writeBytes(this.content.getBytes(encoding));
      }
      writer.writeOpenTag(strings[6]);
      return writer.getOutput();
    }
    catch (Exception e)
    {
      // Any failure here, such as an unsupported encoding name, is printed and turned into an
      // empty array instead of an exception.
      e.printStackTrace();
    }
    return new byte[0];
  }
  
  public EmbeddedFile(byte[] data)
  {
    this.data = data;
  }
  
  public EmbeddedFile() {}
  
  @Override
  public String getBase64Text()
  {
    try
    {
      // An encoding failure is printed and yields an empty string rather than propagating.
      return new PublicProvider().binToB64(this.data);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return "";
  }
  
  public byte[] getData()
  {
    String[] table = StringTable.getTable();
    // Stored bytes are returned as they are; otherwise the inherited Base64 text is decoded, and
    // null is returned for empty text or a decoding failure.
    if ((table == null) || (this.data != null)) {
      return this.data;
    }
    String text;
    if (!StringUtil.isEmpty(text = super.getBase64Text())) {
      try
      {
        return new PublicProvider().b64ToBin(text);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }
  
  public void setData(byte[] data)
  {
    this.data = data;
  }
  
  public static EmbeddedFile fromNode(Node node)
    throws XmlException
  {
    String[] table = StringTable.getTable();
    try
    {
      if (node.getLocalName().equals(strings[6]))
      {
        EmbeddedFile element = new EmbeddedFile();
        element.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        Node fileAttribute = attributes.getNamedItem(strings[2]);
        try
        {
          if ((table == null) || (fileAttribute != null))
          {
            fileAttribute = attributes.getNamedItem(strings[2]);
            String value = fileAttribute.getNodeValue();
            if (!StringUtil.isEmpty(value)) {
              element.setFile(new URI(value));
            }
          }
        }
        catch (URISyntaxException e)
        {
          // The URI parse error is wrapped with its cause, but the outer catch below rewraps it
          // again and keeps only the message.
          throw new XmlException(e.getMessage(), e);
        }
        Node typeAttribute = attributes.getNamedItem(strings[0]);
        if ((table != null) && (typeAttribute != null)) {
          element.setContentType(attributes.getNamedItem(strings[0]).getNodeValue());
        }
        // Without the string table the text is taken from the type attribute node.
        Node child = (table != null ? node : typeAttribute).getChildNodes().item(0);
        if ((table != null) && (child != null))
        {
          // The first child's text is decoded from Base64 here, so a later getData returns these
          // bytes without decoding again.
          element.setData(new PublicProvider().b64ToBin(child.getNodeValue()));
          return element;
        }
        element.setSettings("");
        return element;
      }
      throw new XmlException(strings[4]);
    }
    catch (Exception e)
    {
      // Every exception raised while parsing, including the XmlException for a non-matching name,
      // becomes a new XmlException with the same message and without the original cause.
      throw new XmlException(e.getMessage());
    }
  }
  
  public String getContentType()
  {
    return this.contentType;
  }
  
  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }
  
  public URI getFile()
  {
    return this.file;
  }
  
  public void setFile(URI file)
  {
    this.file = file;
  }
  
  static
  {
    // Decodes the string table from its packed form.
    String[] table = new String[7];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 8;
    int key = 47;
    boolean lastPart = false;
    int pos = -1;
    while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 117;
          break;
        case 1: 
          mask = 47;
          break;
        case 2: 
          mask = 92;
          break;
        case 3: 
          mask = 84;
          break;
        case 4: 
          mask = 61;
          break;
        case 5: 
          mask = 85;
          break;
        default: 
          mask = 65;
        }
        // Uses the same XOR scheme as the other elements: each char is combined with key ^ mask,
        // with the mask chosen by index mod 7.
        chars[index] = ((char)(chars[index] ^ (key ^ mask)));
        index++;
      } while (index < chars.length);
      table[(count++)] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength)
      {
        // The char right after a chunk holds the next chunk's length, and the increment at the top
        // of the loop skips over it.
        chunkLength = packed.charAt(pos);
      }
      else if (!lastPart)
      {
        // After the first packed part runs out, decoding restarts once on a second part with its
        // own starting chunk length of 3 and key of 55, keeping the same mask cycle; the lastPart
        // flag makes the next exhaustion end the loop.
        packed = "";
        packedLength = packed.length();
        chunkLength = 3;
        key = 55;
        lastPart = true;
        pos = -1;
      }
      else
      {
        break;
      }
    }
    strings = table;
  }
}

/*
 * Represents an XML element that carries binary content: fromNode builds it from a DOM node and
 * serialize writes it back out. Both fork on the flag from AbstractEnvelope.isDisabled(). When the
 * flag is true, the bytes travel as Base64 text along with optional label and URI file-name
 * attributes. When it is false, parsing leaves the identifier empty and writing emits the
 * identifier's encoded bytes instead. The tag and attribute names come from the strings table,
 * which the static block builds once.
 */
package pl.com.galmelix.xml.element;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EncodedDataElement
  extends BaseCodec
{
  /**
   * Raw content bytes. They are set by the constructor, setData or fromNode, and getData prefers
   * them over the inherited Base64 identifier.
   */
  private byte[] data = null;
  private String label = null;
  private URI uri = null;
  /**
   * Names and messages used below, indexed 0 to 6. The table is filled during class
   * initialization, so it is ready before any method runs.
   */
  private static final String[] strings;
  static
  {
    // Each source holds length-prefixed chunks; the first chunk's length is given separately
    String[] values = new String[7];
    int count = 0;
    String[] sources = { "", "" };
    int[] firstLengths = { 12, 8 };
    int[] keys = { 75, 85 };
    int[] mask = { 34, 34, 79, 1, 66, 12, 9 };
    for (int batch = 0; batch < sources.length; batch++)
    {
      String source = sources[batch];
      int length = firstLengths[batch];
      int pos = 0;
      for (;;)
      {
        char[] chars = source.substring(pos, pos + length).toCharArray();
        for (int n = 0; n < chars.length; n++) {
          // Each character is XORed with the batch key combined with a mask entry that cycles
          // every 7 positions, so position 8 reuses mask[1].
          chars[n] = ((char)(chars[n] ^ (keys[batch] ^ mask[n % 7])));
        }
        values[count++] = new String(chars).intern();
        pos += length;
        if (pos >= source.length()) {
          break;
        }
        // The character after each chunk is read as the next chunk's length and then skipped.
        length = source.charAt(pos);
        pos++;
      }
    }
    strings = values;
  }
  
  /**
   * Writes the element into a fresh XmlWriter and returns that writer's output.
   */
  public byte[] serialize(String prefix, String encoding)
  {
    boolean disabled = AbstractEnvelope.isDisabled();
    try
    {
      XmlWriter writer = new XmlWriter(prefix, encoding);
      writer.writeIndented(strings[0]);
      if (disabled)
      {
        if (this.label != null) {
          writer.writeAttribute(strings[1], this.label);
        }
        if (this.uri != null) {
          // Only the last path segment of the URI is written, so a path /a/b/c.xml becomes c.xml.
          writer.writeAttribute(strings[4], new File(this.uri.getPath()).getName());
        }
        writer.writeBlankLine(dirty);
      }
      // With the flag true and data present, the bytes are Base64-encoded; otherwise the
      // identifier, if any, is written in the given charset.
      if (disabled && this.data != null) {
        writer.write(new PublicProvider().binToB64(this.data));
      } else if (this.identifier != null) {
        writer.writeBytes(this.identifier.getBytes(encoding));
      }
      writer.writeOpenTag(strings[2]);
      return writer.getOutput();
    }
    catch (Exception ex)
    {
      // Any failure, including an unsupported encoding name, is printed, and an empty array is
      // returned instead of an exception being thrown.
      ex.printStackTrace();
    }
    return new byte[0];
  }
  
  public EncodedDataElement(byte[] data)
  {
    this.data = data;
  }
  
  public EncodedDataElement() {}
  
  /**
   * Derives the identifier from data rather than from the inherited field; on failure it prints
   * the error and returns an empty string.
   */
  @Override
  public String getIdentifier()
  {
    try
    {
      return new PublicProvider().binToB64(this.data);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return "";
  }
  
  /**
   * When the flag is false, the field is returned as is, even if it is null. When the flag is
   * true, it falls back to decoding the inherited identifier and returns null if that is empty or
   * cannot be decoded.
   */
  public byte[] getData()
  {
    boolean disabled = AbstractEnvelope.isDisabled();
    byte[] current = this.data;
    if (!disabled) {
      return current;
    }
    if (current != null) {
      return this.data;
    }
    // Without raw data, fall back to the Base64 text held by the parent
    String encoded = super.getIdentifier();
    if (!StringUtil.isEmpty(encoded)) {
      try
      {
        return new PublicProvider().b64ToBin(encoded);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        return null;
      }
    }
    return null;
  }
  
  public void setData(byte[] data)
  {
    this.data = data;
  }
  
  /**
   * Accepts only a node whose local name matches strings[2], reading its URI, label and content as
   * the flag directs.
   */
  public static EncodedDataElement fromNode(Node node)
    throws XmlException
  {
    boolean disabled = AbstractEnvelope.isDisabled();
    try
    {
      String localName = node.getLocalName();
      if (localName.equals(strings[2]))
      {
        EncodedDataElement element = new EncodedDataElement();
        element.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        Node uriNode = attributes.getNamedItem(strings[3]);
        try
        {
          if (!disabled || uriNode != null)
          {
            if (disabled) {
              uriNode = attributes.getNamedItem(strings[3]);
            }
            String value = uriNode.getNodeValue();
            if (!StringUtil.isEmpty(value)) {
              element.setUri(new URI(value));
            }
          }
        }
        catch (URISyntaxException ex)
        {
          // This wrapper keeps the cause, but the outer catch rewraps it with its message only.
          throw new XmlException(ex.getMessage(), ex);
        }
        Node labelNode = attributes.getNamedItem(strings[5]);
        Node contentNode = labelNode;
        if (disabled)
        {
          if (labelNode != null) {
            element.setLabel(attributes.getNamedItem(strings[5]).getNodeValue());
          }
          contentNode = node;
        }
        // With the flag true, this is the element's first child, the Base64 text. Otherwise it is
        // the first child of the label attribute node.
        Node child = contentNode.getChildNodes().item(0);
        if (disabled && child != null)
        {
          element.setData(new PublicProvider().b64ToBin(child.getNodeValue()));
          return element;
        }
        element.setIdentifier("");
        return element;
      }
      throw new XmlException(strings[6]);
    }
    catch (Exception ex)
    {
      // Every failure, including a wrong element name, leaves as an XmlException that carries only
      // the message, without the original cause.
      throw new XmlException(ex.getMessage());
    }
  }
  
  public String getLabel()
  {
    return this.label;
  }
  
  public void setLabel(String label)
  {
    this.label = label;
  }
  
  public URI getUri()
  {
    return this.uri;
  }
  
  public void setUri(URI uri)
  {
    this.uri = uri;
  }
}

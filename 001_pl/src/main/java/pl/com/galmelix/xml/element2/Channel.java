/*
 * Holds one channel element of an XML document as a set of child objects, builds it from a DOM
 * node and writes it back out as bytes. parse reads two attributes, hands each recognised child
 * element to that type's own decoder and stores the result through the setters. toBytes writes the
 * attributes and then each child's own serialized bytes, in a fixed order, through one XmlWriter.
 * getLinks turns either the link map or the item lists into ReferenceWrapper objects. Element and
 * attribute names all come from a string table that the static initializer fills once, when the
 * class loads.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.AttachmentMap;
import pl.com.galmelix.xml.tasks.Attachments;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.TimeStampList;
import pl.com.galmelix.xml.tasks.VerificationResult;

public class Channel extends NodeBase
{
  private static final long serialVersionUID = -3115565775712450887L;
  /**
   * Assigned at the end of the static initializer from the first entry of the string table, so it
   * is set before any instance exists.
   */
  public static final String ELEMENT_NAME;

  public String getTitle()
  {
    return m_title;
  }

  public void setTitle(String title)
  {
    this.m_title = title;
  }

  public URI getUri()
  {
    return m_uri;
  }

  public void setUri(URI m_uri)
  {
    this.m_uri = m_uri;
  }

  public LabelElement getImage()
  {
    return m_image;
  }

  public void setImage(LabelElement image)
  {
    this.m_image = image;
  }

  public Format getHeader()
  {
    return m_header;
  }

  public void setHeader(Format header)
  {
    this.m_header = header;
  }

  public ChannelParser getTextInput()
  {
    return m_textInput;
  }

  public void setTextInput(ChannelParser textInput)
  {
    this.m_textInput = textInput;
  }

  public FeedParser getGuid()
  {
    return m_guid;
  }

  public void setGuid(FeedParser guid)
  {
    this.m_guid = guid;
  }

  public TimeStampList getEnclosure()
  {
    return m_enclosure;
  }

  public void setEnclosure(TimeStampList enclosure)
  {
    this.m_enclosure = enclosure;
  }

  public Document5 getCategory()
  {
    return m_category;
  }

  public void setCategory(Document5 category)
  {
    this.m_category = category;
  }

  public AbstractResultType getCloud()
  {
    return m_cloud;
  }

  public void setCloud(VerificationResult cloud)
  {
    this.m_cloud = cloud;
  }

  public Attachments getItems()
  {
    return m_items;
  }

  public void setItems(Attachments items)
  {
    this.m_items = items;
  }

  /**
   * Builds a new list on every call, so callers can change it without touching this channel; it is
   * empty when neither links nor items are set.
   */
  public List<ReferenceWrapper> getLinks()
  {
    List<ReferenceWrapper> result = new ArrayList<ReferenceWrapper>();
    
    // the link map takes precedence over the item lists
    if (m_links != null)
    {
      Map<URI, URI> linksMap = m_links.getAttachments();
      URI id;
      
      // The order of the result follows the key set of the map returned by getAttachments.
      for (Iterator<URI> i = linksMap.keySet().iterator(); i.hasNext(); )
      {
        id = i.next();
        
        URI linkUri = linksMap.get(id);
        // The map value becomes the wrapper's target and the map key becomes its id, so each key
        // yields exactly one wrapper.
        ReferenceWrapper wrapper = new ReferenceWrapper(linkUri);
        wrapper.setId(id.toASCIIString());
        result.add(wrapper);
      }
    }
    else if (m_items != null)
    {
      for (int i = 0; i < m_items.getAttachments().size(); )
      {
        // URI attachments are added first, then binary buffers, so URI-based wrappers always come
        // before buffer-based ones.
        URI linkUri = m_items.getAttachments().get(i);
        
        String id = "";
        try
        {
          id = ByteUtils.toUriString(linkUri);
          
          new URI(ByteUtils.toUriString(linkUri));
        }
        catch (URISyntaxException e)
        {
          // The exception is only printed, and the wrapper is still added with whatever id had
          // been set by then.
          e.printStackTrace();
        }
        ReferenceWrapper wrapper = new ReferenceWrapper(linkUri);
        wrapper.setId(id);
        result.add(wrapper);
        
        i++;
      }
      
      for (int i = 0; i < m_items.getAttachmentsBuffers().size(); i++)
      {
        Base64Binary resource = m_items.getAttachmentsBuffers().get(i);
        
        String id = ByteUtils.toUriString(resource.getURI());
        // Unlike the URI items, this wrapper holds the buffer's binary value, and its id is
        // derived from the buffer's own URI.
        ReferenceWrapper wrapper = new ReferenceWrapper(resource.getBinValue());
        wrapper.setId(id);
        result.add(wrapper);
      }
    }
    
    return result;
  }

  public void setLinks(AttachmentMap links)
  {
    this.m_links = links;
  }

  /**
   * Serializes the channel with one writer: the indented element name and two attributes first,
   * then each child's bytes in the order header, text input, items, enclosure, category, skip
   * hours, cloud, guid.
   */
  public byte[] toBytes(String baseUri, String encoding)
  {
    XmlWriter writer = new XmlWriter(baseUri, encoding);
    
    writer.writeIndented(STRINGS[1]);
    
    writer.writeAttribute(STRINGS[8], m_title);
    // The URI is used without a null check, so it must be set before calling.
    writer.writeAttribute(STRINGS[4], m_uri.toString());
    
    writer.writeBlankLine(valid);
    // Header and category are written without a null check, so both must be set; the other
    // children are written only when present.
    writer.writeRawBytes(m_header.encodeXML(new StringBuilder(String.valueOf(baseUri)).toString(), encoding));
    if (m_textInput != null)
    {
      writer.writeRawBytes(m_textInput.loadBytes(new StringBuilder(String.valueOf(baseUri)).toString(), encoding));
    }
    if (m_items != null)
    {
      writer.writeRawBytes(m_items.encodeXML(new StringBuilder(String.valueOf(baseUri)).toString(), encoding));
    }
    if (m_enclosure != null)
    {
      writer.writeRawBytes(m_enclosure.encodeXML(new StringBuilder(String.valueOf(baseUri)).toString(), encoding));
    }
    writer.writeRawBytes(m_category.render(new StringBuilder(String.valueOf(baseUri)).toString(), encoding));
    if (m_skipHours != null)
    {
      writer.writeRawBytes(m_skipHours.encrypt(new StringBuilder(String.valueOf(baseUri)).toString(), encoding));
    }
    if (m_cloud != null)
    {
      writer.writeRawBytes(m_cloud.encodeXML(new StringBuilder(String.valueOf(baseUri)).toString(), encoding));
    }
    if (m_guid != null)
    {
      writer.writeRawBytes(m_guid.loadBytes(new StringBuilder(String.valueOf(baseUri)).toString(), encoding));
    }
    writer.writeOpenTag(STRINGS[0]);
    
    return writer.getOutput();
  }

  /**
   * Builds a Channel from a DOM element and keeps the node on the instance; a child name that
   * matches no entry is ignored, and a repeated child replaces the earlier one.
   */
  public static Channel parse(Node node)
    throws XmlException
  {
    Channel channel = new Channel();
    channel.setNode(node);
    
    NamedNodeMap attributes = node.getAttributes();
    try
    {
      // A malformed URI attribute is rethrown as XmlEngineException, which stops parsing before
      // any child is read.
      Node uriAttr = attributes.getNamedItem(STRINGS[10]);
      if (uriAttr != null)
      {
        channel.setUri(new URI(attributes.getNamedItem(STRINGS[10]).getNodeValue()));
      }
    }
    catch (URISyntaxException e)
    {
      throw new XmlEngineException(e.getMessage(), e);
    }
    Node titleAttr = attributes.getNamedItem(STRINGS[9]);
    if (titleAttr != null)
    {
      channel.setTitle(attributes.getNamedItem(STRINGS[9]).getNodeValue());
    }
    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++)
    {
      // Text and comment nodes, and nodes from a parser that is not namespace-aware, return a null
      // local name and are skipped.
      String localName = list.item(i).getLocalName();
      if (localName == null)
      {
        continue;
      }
      if (localName.equals(STRINGS[13]))
      {
        channel.setHeader(Format.decode(list.item(i)));
      }
      else if (list.item(i).getLocalName().equals(STRINGS[3]))
      {
        channel.setTextInput(ChannelParser.parseNode(list.item(i)));
      }
      else if (list.item(i).getLocalName().equals(STRINGS[5]))
      {
        channel.setLinks(AttachmentMap.decode(list.item(i)));
      }
      else if (list.item(i).getLocalName().equals(STRINGS[7]))
      {
        channel.setItems(Attachments.decode(list.item(i)));
      }
      else if (list.item(i).getLocalName().equals(STRINGS[11]))
      {
        channel.setEnclosure(TimeStampList.decode(list.item(i)));
      }
      else if (list.item(i).getLocalName().equals(STRINGS[15]))
      {
        channel.setCategory(Document5.parse(list.item(i)));
      }
      else if (list.item(i).getLocalName().equals(STRINGS[6]))
      {
        channel.setCloud(VerificationResult.decode(list.item(i)));
      }
      else if (list.item(i).getLocalName().equals(STRINGS[2]))
      {
        channel.setGuid(FeedParser.parseNode(list.item(i)));
      }
      else if (list.item(i).getLocalName().equals(STRINGS[12]))
      {
        channel.setSkipHours(Header.parse(list.item(i)));
      }
    }
    // Checked after the loop, so a node with no child nodes at all throws, while one with only
    // unrecognised children still returns a channel.
    if (list.getLength() == 0)
    {
      throw new XmlEngineException(STRINGS[14]);
    }
    return channel;
  }

  public Header getSkipHours()
  {
    return m_skipHours;
  }

  public void setSkipHours(Header skipHours)
  {
    this.m_skipHours = skipHours;
  }
  private URI m_uri = null;
  private String m_title = null;
  private Format m_header;
  private LabelElement m_image;
  private ChannelParser m_textInput;
  private TimeStampList m_enclosure;
  private Document5 m_category;
  private Header m_skipHours;
  private VerificationResult m_cloud;
  private FeedParser m_guid;
  private Attachments m_items;
  private AttachmentMap m_links;
  
  /**
   * Filled once by the static initializer below and read by index in parse and toBytes; parse and
   * toBytes use separate indices for the two attributes.
   */
  private static final String[] STRINGS;
  
  // decodes the obfuscated string table; chunk lengths are stored inline
  static {
    // Room for 16 entries; each decoded chunk fills the next slot in order.
    String[] result = new String[16];
    int current = 0;
    String string = "";
    int length = string.length();
    // Length of the first chunk; after each chunk, the character that follows it gives the length
    // of the next one.
    char chunkLength = '\t';
    int index = -1;
    int factor = 4;
    boolean lastPart = false;

    while (true) {
      index++;
      // The index is first advanced past the length character, so the chunk starts right after it.
      char[] buffer = string.substring(index, index + chunkLength).toCharArray();
      int j = 0;

      // a single-character chunk is decoded as well
      do {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 75;
            break;
          case 1:
            mask = 2;
            break;
          case 2:
            mask = 3;
            break;
          case 3:
            mask = 65;
            break;
          case 4:
            mask = 88;
            break;
          case 5:
            mask = 63;
            break;
          default:
            mask = 7;
            break;
        }
        // Each character is XORed with the pass factor combined with one of seven masks, chosen by
        // its position modulo 7.
        buffer[j] = (char) (buffer[j] ^ (factor ^ mask));
        j++;
      } while (j < buffer.length);

      // Interning lets the table entries share storage with equal string literals elsewhere.
      result[current++] = new String(buffer).intern();

      // When no characters remain, the second pass starts, or the loop ends if that pass has
      // already run.
      if ((index += chunkLength) < length) {
        chunkLength = string.charAt(index);
        continue;
      }
      if (lastPart) {
        break;
      }
      // The second pass resets the index and uses its own first chunk length and factor; lastPart
      // makes sure it runs only once.
      string = "";
      length = string.length();
      chunkLength = '&';
      index = -1;
      factor = 91;
      lastPart = true;
    }

    STRINGS = result;
    ELEMENT_NAME = STRINGS[0];
  }
}

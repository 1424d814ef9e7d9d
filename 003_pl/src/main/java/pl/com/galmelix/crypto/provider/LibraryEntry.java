package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

/**
 * This class represents a library entry with a name and a location.
 */
public class LibraryEntry {  
  private String name;
  
  private URL url;

  public static final String ROOT_ELEMENT;

  private static final String[] strings;
  
  static {
    String[] decoded = new String[6];
    int count = unpack(decoded, 0, "", '\u0004', 51);
    unpack(decoded, count, "", '\u0003', 78);
    strings = decoded;
    ROOT_ELEMENT = strings[5];
  }

  public LibraryEntry(String name, URL url) {
    this.name = name;
    this.url = url;
  }
  
  public String getName() {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public URL getUrl() {
    return this.url;
  }
  
  public void setUrl(URL url) {
    this.url = url;
  }
  
  /**
   * It returns true if URLs of both library entries have the same path.
   */
  public boolean isSameLocation(LibraryEntry entry) {
    return this.hasSamePath(entry.url);
  }
  
  public boolean hasSamePath(URL url) {
    boolean isEnabled = KeyCertInfo.isEnabled(); 
    
    boolean result = this.url.getPath().equals(url.getPath());

    if (isEnabled) {
      result = result ? true : false;
    }
    
    return result; 
  }
  
  public Integer indexIn(List<LibraryEntry> entries) {
    boolean found = false;
    boolean isDisabled = KeyCertInfo.isDisabled();    
    
    int i = 0;
    while (!found && !isDisabled && i<entries.size()) { 
      found = entries.get(i).isSameLocation(this);

      if (!isDisabled) {
        i++;
      }
    }
    
    return found != false ? new Integer(i-1) : null;
  }
  
  public byte[] serialize(String indent) {
    new PublicProvider();

    XmlWriter writer = new XmlWriter("", indent);

    writer.writeLine(strings[2], true);
    writer.writeLine(strings[3], false);
    writer.writeEscaped(this.name);
    writer.writeStatement(strings[3]);   
    writer.writeLine(strings[4], false);      
    writer.writeEscaped(this.url.getPath());      
    writer.writeStatement(strings[4]);
    writer.writeStatement(strings[5]);              
    
    return writer.toByteArray();
  }  
  
  public static LibraryEntry parse(Node root) {
    String name = null;
    boolean isEnabled = KeyCertInfo.isEnabled();
    String path = null;
    NodeList children = root.getChildNodes();

    int i=0;
    while (i<children.getLength() && isEnabled) {
      try {
        String elementName = children.item(i).getLocalName();

        if (elementName != null) {
          if (elementName.equals(strings[0])) {
            name = XmlSerializer.passThrough(children.item(i).getChildNodes().item(0).getNodeValue());            
          }

          else if (elementName.equals(strings[1])) {      
            path = XmlSerializer.passThrough(children.item(i).getChildNodes().item(0).getNodeValue());
          }          
        }
      }

      catch(XmlException xe) {
        // a child that cannot be read is skipped
      }
        
      i++;
    }

    if (!isEnabled || name == null || path == null) {
      return null;
    }

    try {
      return new LibraryEntry(name, new File(path).toURI().toURL());        
    }
    
    catch(Exception e) {
    }
        
    return null;
  }

  /**
   * Splits a packed table into its parts, each one preceded by its length, and decodes them into target.
   */
  private static int unpack(String[] target, int count, String packed, char firstLength, int seed) {
    int length = packed.length();
    char partLength = firstLength;
    int offset = -1;
    while (true) {
      offset++;
      target[count++] = decode(packed.substring(offset, offset + partLength), seed);
      offset += partLength;
      if (offset >= length) {
        return count;
      }
      partLength = packed.charAt(offset);
    }
  }

  private static String decode(String part, int seed) {
    char[] chars = part.toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 7) {
        case 0:
          key = 5;
          break;
        case 1:
          key = 47;
          break;
        case 2:
          key = 93;
          break;
        case 3:
          key = 112;
          break;
        case 4:
          key = 22;
          break;
        case 5:
          key = 36;
          break;
        default:
          key = 113;
          break;
      }
      chars[i] = (char) (chars[i] ^ (seed ^ key));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}

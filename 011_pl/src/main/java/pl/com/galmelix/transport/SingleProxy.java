/*
 * Holds one proxy's host, port, user, password and excluded-hosts settings, writes them to XML,
 * reads them back from a DOM element, and turns them into ProxyProperties or a proxy URL. A static
 * initializer decodes fifteen strings into a table once at class load, and element tag names, the
 * URL scheme and the user-info format are all picked from that table by index. toXML and decode
 * skip every setting when DataReader.isActive() is false, and toProxyUrl switches its user-info
 * format on the same flag. The two constructors take tag names from different table entries.
 */
package pl.com.galmelix.transport;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class SingleProxy
{
  public static final String rootTag;
  public static final String proxyTypeTag;

  /**
   * Tag names are per instance: filled by whichever constructor ran, and decode compares child
   * local names against them.
   */
  private String hostTag;

  private String portTag;

  private String excludedHostsTag;

  private String userTag;

  private String passwordTag;
  /**
   * All settings start null; toXML leaves out any that are still null, and toProxyUrl needs port
   * to hold a number.
   */
  private String host;
  private String port;
  private String excludedHosts;
  private String user;
  private String password;
  /**
   * Element name used by toXML when active; only the package-private constructor sets it, from
   * decode's root local name.
   */
  private String name;

  /**
   * Only read and written through its accessors; toXML, decode and toProxyProperties leave it out.
   */
  private boolean httpsProxy;

  /**
   * Filled once by the static block with fifteen entries; every tag, the scheme and the format are
   * looked up here by index.
   */
  private static final String[] constants;

  static
  {
    String[] values = new String[15];
    int valuesIdx = 0;
    String data = "";
    int dataLength = data.length();
    int chunkSize = 5;
    int dataIdx = -1;
    // Each character is XORed with salt ^ saltMul, where saltMul cycles through seven values by
    // the character's position within its chunk, so the position restarts at zero for every chunk.
    int salt = 107;
    boolean secondPart = false;
    // the encoded data is split into length-prefixed chunks, each xor-decoded on its own
    while (true) {
      // The first chunk has a fixed length and starts at 0; for later chunks dataIdx sits on the
      // length character and the pre-increment steps past it, since Java evaluates the increment
      // before dataIdx + chunkSize.
      String chunk = data.substring(++dataIdx, dataIdx + chunkSize);
      char[] chunkData = chunk.toCharArray();
      int chunkDataLength = chunkData.length;
      int i = 0;
      do {
        int saltMul;
        switch (i % 7)
        {
        case 0: 
          saltMul = 22;
          break;
        case 1: 
          saltMul = 62;
          break;
        case 2: 
          saltMul = 5;
          break;
        case 3: 
          saltMul = 3;
          break;
        case 4: 
          saltMul = 90;
          break;
        case 5: 
          saltMul = 36;
          break;
        default: 
          saltMul = 24;
        }
        chunkData[i] = ((char)(chunkData[i] ^ (salt ^ saltMul)));
        i++;
      } while (i < chunkDataLength);
      // Interning lets equal decoded strings share one instance; valuesIdx keeps counting across
      // both data strings into the one array.
      values[(valuesIdx++)] = new String(chunkData).intern();
      if ((dataIdx += chunkSize) < dataLength)
      {
        // The character right after a chunk gives the next chunk's length.
        chunkSize = data.charAt(dataIdx);
        continue;
      }
      if (secondPart) {
        break;
      }
      // Once the first string is used up, the same loop runs once more over a second string with
      // its own first-chunk length and salt; the flag ends the loop after that pass.
      data = "";
      dataLength = data.length();
      chunkSize = 4;
      dataIdx = -1;
      salt = 75;
      secondPart = true;
    }
    constants = values;

    rootTag = constants[0];
    proxyTypeTag = constants[3];
  }

  /**
   * Package-private; decode uses it with the root element's local name, so decoded proxies carry a
   * name and take their tag names from different table entries than public instances.
   */
  SingleProxy(String name)
  {
    this.hostTag = constants[11];
    

    this.portTag = constants[13];
    

    this.excludedHostsTag = constants[14];
    

    this.userTag = constants[12];
    

    this.passwordTag = constants[6];
    this.host = null;
    this.port = null;
    this.excludedHosts = null;
    this.user = null;
    this.password = null;
    
    this.name = null;
    
    this.httpsProxy = false;
    
    this.name = name;
  }
  
  /**
   * Leaves name null, so toXML opens with table entry 2 for instances built this way.
   */
  public SingleProxy() {
    this.hostTag = constants[7];
    

    this.portTag = constants[8];
    

    this.excludedHostsTag = constants[4];
    

    this.userTag = constants[1];
    

    this.passwordTag = constants[5];
    this.host = null;
    this.port = null;
    this.excludedHosts = null;
    this.user = null;
    this.password = null;
    this.name = null;
    
    this.httpsProxy = false;
  }
  
  public String getHost() {
    return this.host;
  }
  
  public void setHost(String host) {
    this.host = host;
  }
  
  public String getPassword() {
    return this.password;
  }
  
  public void setPassword(String password) {
    this.password = password;
  }
  
  public String getPort() {
    return this.port;
  }
  
  public void setPort(String port) {
    this.port = port;
  }
  
  public String getUser() {
    return this.user;
  }
  
  public void setUser(String user) {
    this.user = user;
  }
  
  public String getExcludedHosts() {
    return this.excludedHosts;
  }
  
  public void setExcludedHosts(String excludedHosts) {
    this.excludedHosts = excludedHosts;
  }
  
  public byte[] toXML(String tag)
    throws Exception
  {
    // When false, only the wrapping element is written and every setting is skipped.
    boolean active = DataReader.isActive();
    XmlWriter xml = new XmlWriter("", tag);
    

    // A missing name or inactive state falls back to table entry 2 for the opening element, paired
    // with entry 0 when closing below.
    if ((!active) || (this.name == null))
    {
      xml.writePrefixed(constants[2], true);


    }
    else
    {

      xml.writePrefixed(this.name, true);
    }
    
    if ((active) && (this.host != null))
    {
      // Each setting is written as writePrefixed with false, its escaped value, then writeOpenTag
      // with the same tag; a null value leaves its element out entirely.
      xml.writePrefixed(this.hostTag, false);
      xml.writeEscaped(this.host);
      xml.writeOpenTag(this.hostTag);
    }
    
    if ((active) && (this.port != null))
    {
      xml.writePrefixed(this.portTag, false);
      xml.writeEscaped(this.port);
      xml.writeOpenTag(this.portTag);
    }
    
    if ((active) && (this.user != null))
    {
      xml.writePrefixed(this.userTag, false);
      xml.writeEscaped(this.user);
      xml.writeOpenTag(this.userTag);
    }
    
    if ((active) && (this.password != null))
    {
      xml.writePrefixed(this.passwordTag, false);
      xml.writeEscaped(this.password);
      xml.writeOpenTag(this.passwordTag);
    }
    
    if ((active) && (this.excludedHosts != null))
    {
      xml.writePrefixed(this.excludedHostsTag, false);
      xml.writeEscaped(this.excludedHosts);
      xml.writeOpenTag(this.excludedHostsTag);
    }
    
    // When active, the name element is closed only if a name exists; when inactive, the choice
    // depends on whether host is set instead.
    if ((active) ? (this.name != null) : (this.host != null))
    {

      xml.writeOpenTag(this.name);
    }
    if ((!active) || (this.name == null))
    {
      xml.writeOpenTag(constants[0]);
    }
    
    return xml.getOutput();
  }
  
  public static SingleProxy decode(Node root) throws XmlException
  {
    // Built through the package-private constructor, so child names are compared with that
    // constructor's tag entries.
    SingleProxy newProxy = new SingleProxy(root.getLocalName());
    boolean active = DataReader.isActive();
    

    NodeList elements = root.getChildNodes();
    for (int i = 0; i < elements.getLength(); i++) {
      String localName = elements.item(i).getLocalName();
      if (!active) {
        // only the first child is looked at and nothing is set
        if (localName.equals(newProxy.hostTag)) {
          SignatureBase.getNodeText(elements.item(i).getChildNodes().item(0));
        }
        break;
      }
      // Text, comment and other nodes without a local name are skipped.
      if (localName == null) {
        continue;
      }
      if (localName.equals(newProxy.hostTag)) {
        // Only the first child node of each matched element is read as its text.
        String text = SignatureBase.getNodeText(elements.item(i).getChildNodes().item(0));
        // Values are kept only above a minimum trimmed length but stored untrimmed: host and
        // excluded hosts need at least four characters, and a port "8" is dropped while " 80"
        // (trimmed length 2) is kept with its space.
        if ((text != null) && (text.trim().length() > 3)) {
          newProxy.setHost(text);
        }
      }
      else if (localName.equals(newProxy.portTag)) {
        String text = SignatureBase.getNodeText(elements.item(i).getChildNodes().item(0));
        if ((text != null) && (text.trim().length() > 1)) {
          newProxy.setPort(text);
        }
      }
      else if (localName.equals(newProxy.excludedHostsTag)) {
        String text = SignatureBase.getNodeText(elements.item(i).getChildNodes().item(0));
        if ((text != null) && (text.trim().length() > 3)) {
          newProxy.setExcludedHosts(text);
        }
      }
      else if (localName.equals(newProxy.userTag)) {
        Node textNode = elements.item(i).getChildNodes().item(0);
        String text = SignatureBase.getNodeText(textNode);
        if ((text != null) && (text.trim().length() > 2)) {
          newProxy.setUser(text);
        }
        // the user is always taken from the node text in the end
        newProxy.setUser(SignatureBase.getNodeText(textNode));
      }
      else if (localName.equals(newProxy.passwordTag)) {
        String text = SignatureBase.getNodeText(elements.item(i).getChildNodes().item(0));
        // Like user, password needs at least three trimmed characters to be kept.
        if ((text != null) && (text.trim().length() > 2)) {
          newProxy.setPassword(text);
        }
      }
    }
    return newProxy;
  }
  
  public boolean isHttpsProxy()
  {
    return this.httpsProxy;
  }
  
  public void setHttpsProxy(boolean httpsProxy) {
    this.httpsProxy = httpsProxy;
  }
  
  public ProxyProperties toProxyProperties() {
    // Copies the five settings as they are; name and httpsProxy are not carried over.
    ProxyProperties pp = new ProxyProperties();
    pp.setProxyHost(getHost());
    pp.setProxyPort(getPort());
    pp.setProxyUser(getUser());
    pp.setProxyPassword(getPassword());
    pp.setNonProxyHosts(getExcludedHosts());
    return pp;
  }
  
  public URL toProxyUrl() throws URISyntaxException, MalformedURLException {
    boolean active = DataReader.isActive();
    
    // When active, an empty user gives no user info, otherwise table entry 9 formats user and
    // password; when inactive, the user string itself serves as the format with the same two
    // arguments.
    String userInfo = (active) && (StringUtil.isEmpty(getUser())) ? null : String.format((active) ? constants[9] : getUser(), new Object[] { getUser(), getPassword() });
    
    // Scheme comes from table entry 10; a null or non-numeric port makes Integer.parseInt throw
    // NumberFormatException, and path, query and fragment are left null.
    return new URI(constants[10], userInfo, getHost(), Integer.parseInt(getPort()), null, null, null).toURL();
  }
  
}

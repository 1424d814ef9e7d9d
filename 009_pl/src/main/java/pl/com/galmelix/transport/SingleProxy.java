/*
 * Holds one proxy's host, port, user, password and excluded-hosts text and moves it between XML
 * and other forms. decode reads a DOM element into an instance, toXML writes the fields back as
 * tagged elements, and toProxyProperties and toProxyUrl convert an instance for network use.
 * Element names and other literals come from a shared table filled once in the static initializer.
 * Each constructor takes its five tag names from different table slots, so the constructor that
 * built an instance decides which tags it reads and writes.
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
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class SingleProxy
{
  private String hostTag;
  private String portTag;
  private String excludedHostsTag;
  private String userTag;
  private String passwordTag;
  private String host = null;
  private String port = null;
  private String excludedHosts = null;
  private String user = null;
  private String password = null;
  private String proxyName = null;
  
  public static final String ROOT_TAG;
  public static final String DEFAULT_TAG;
  private boolean httpsProxy = false;
  
  /**
   * Table of literals shared by all instances; every use in the class reads it by fixed index, so
   * changing the unpack calls shifts each tag name.
   */
  private static final String[] strings;
  
  static
  {
    String[] decoded = new String[15];
    // The first call fills slots from 0 and returns the next free index, where the second call
    // continues; together the two runs must fill the fifteen slots the class reads.
    int count = unpackStrings(decoded, 0, "", 5, 41);
    unpackStrings(decoded, count, "", 13, 53);
    strings = decoded;
    ROOT_TAG = strings[0];
    DEFAULT_TAG = strings[8];
  }
  
  // Reads length-prefixed segments from the packed text and unmasks each of them
  private static int unpackStrings(String[] target, int index, String packed, int firstLength, int key)
  {
    int length = packed.length();
    int segmentLength = firstLength;
    int position = 0;
    while (true) {
      char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        // Each character is XORed with the call's key and a position mask; the mask index restarts
        // at zero for every segment, so the same text unmasks differently depending on its offset
        // within its segment.
        chars[n] = (char) (chars[n] ^ (key ^ maskAt(n)));
      }
      // Interned so that equal table entries share one String instance.
      target[index++] = new String(chars).intern();
      position += segmentLength;
      if (position >= length) {
        return index;
      }
      // After each segment, the next character holds the length of the following segment and is
      // skipped before that segment is read.
      segmentLength = packed.charAt(position);
      position++;
    }
  }
  
  // Mask value cycling every seven characters
  private static int maskAt(int position)
  {
    switch (position % 7) {
      case 0:
        return 114;
      case 1:
        return 62;
      case 2:
        return 70;
      case 3:
        return 50;
      case 4:
        return 85;
      case 5:
        return 92;
      default:
        return 94;
    }
  }
  
  /**
   * Used by decode: the instance keeps the element's local name as proxyName, which toXML then
   * uses for its outer element.
   */
  SingleProxy(String proxyName)
  {
    hostTag = strings[6];
    portTag = strings[3];
    excludedHostsTag = strings[13];
    userTag = strings[1];
    passwordTag = strings[7];
    this.proxyName = proxyName;
  }
  
  /**
   * Instances built here have no proxyName, so toXML falls back to fixed table entries for the
   * outer element.
   */
  public SingleProxy()
  {
    hostTag = strings[11];
    portTag = strings[12];
    excludedHostsTag = strings[4];
    userTag = strings[14];
    passwordTag = strings[9];
  }
  
  public String getHost()
  {
    return host;
  }
  
  public void setHost(String host) {
    this.host = host;
  }
  
  public String getPassword() {
    return password;
  }
  
  public void setPassword(String password) {
    this.password = password;
  }
  
  public String getPort() {
    return port;
  }
  
  public void setPort(String port) {
    this.port = port;
  }
  
  public String getUser() {
    return user;
  }
  
  public void setUser(String user) {
    this.user = user;
  }
  
  public String getExcludedHosts() {
    return excludedHosts;
  }
  
  public void setExcludedHosts(String excludedHosts) {
    this.excludedHosts = excludedHosts;
  }
  
  public byte[] toXML(String side) throws Exception
  {
    XmlWriter xw = new XmlWriter("", side);
    if (proxyName != null) {
      xw.writePrefixed(proxyName, true);
    } else {
      xw.writePrefixed(strings[10], true);
    }
    
    // Each field is written only when non-null, as an element around its escaped text, in the
    // order host, port, user, password, excluded hosts.
    if (host != null)
    {
      xw.writePrefixed(hostTag, false);
      xw.writeEscaped(host);
      xw.writeOpenTag(hostTag);
    }
    
    if (port != null)
    {
      xw.writePrefixed(portTag, false);
      xw.writeEscaped(port);
      xw.writeOpenTag(portTag);
    }
    
    if (user != null)
    {
      xw.writePrefixed(userTag, false);
      xw.writeEscaped(user);
      xw.writeOpenTag(userTag);
    }
    
    if (password != null)
    {
      xw.writePrefixed(passwordTag, false);
      xw.writeEscaped(password);
      xw.writeOpenTag(passwordTag);
    }
    
    if (excludedHosts != null)
    {
      xw.writePrefixed(excludedHostsTag, false);
      xw.writeEscaped(excludedHosts);
      xw.writeOpenTag(excludedHostsTag);
    }
    
    // The closing outer element follows the same choice as the opening one above: proxyName when
    // set, otherwise a table entry.
    if (proxyName != null) {
      xw.writeOpenTag(proxyName);
    } else {
      xw.writeOpenTag(strings[0]);
    }
    return xw.getOutput();
  }
  
  public static SingleProxy decode(Node proxy) throws XmlException {
    SingleProxy proxyDecoded = new SingleProxy(proxy.getLocalName());
    
    NodeList nl = proxy.getChildNodes();
    
    for (int index = 0; index < nl.getLength(); index++)
    {
      Node node = nl.item(index);
      
      String nodeName = node.getLocalName();
      // Nodes without a local name carry no field and are skipped; elements whose names match none
      // of the five tags are ignored as well.
      if (nodeName == null) {
        continue;
      }
      
      if (nodeName.equals(proxyDecoded.hostTag))
      {
        // Only the element's first child is read. A host is kept only if its trimmed text is
        // longer than three characters: "abc" is dropped and "abcd" is kept.
        String host = AbstractXmlEngine.getNodeText(node.getChildNodes().item(0));
        
        if (host != null && host.trim().length() > 3) {
          proxyDecoded.setHost(host);
        }
      } else if (nodeName.equals(proxyDecoded.portTag))
      {
        String port = AbstractXmlEngine.getNodeText(node.getChildNodes().item(0));
        
        // A port needs at least two trimmed characters: "8" leaves port null, while "80" is kept.
        if (port != null && port.trim().length() > 1) {
          proxyDecoded.setPort(port);
        }
      } else if (nodeName.equals(proxyDecoded.excludedHostsTag))
      {
        String excludedHosts = AbstractXmlEngine.getNodeText(node.getChildNodes().item(0));
        
        // Excluded hosts follow the same rule as host, needing more than three trimmed characters.
        if (excludedHosts != null && excludedHosts.trim().length() > 3) {
          proxyDecoded.setExcludedHosts(excludedHosts);
        }
      } else if (nodeName.equals(proxyDecoded.userTag))
      {
        Node userNode = node.getChildNodes().item(0);
        String user = AbstractXmlEngine.getNodeText(userNode);
        
        if (user != null && user.trim().length() > 2)
        {
          proxyDecoded.setUser(user);
        }
        // the user text is stored even when it fails the length check
        proxyDecoded.setUser(AbstractXmlEngine.getNodeText(userNode));
      } else if (nodeName.equals(proxyDecoded.passwordTag))
      {
        Node password = node.getChildNodes().item(0);
        String passwordStr = AbstractXmlEngine.getNodeText(password);
        
        // Passwords of two or fewer trimmed characters are dropped, leaving the field null.
        if (passwordStr != null && passwordStr.trim().length() > 2) {
          proxyDecoded.setPassword(passwordStr);
        }
      }
    }
    // httpsProxy is never set from XML, so a decoded instance reports false.
    return proxyDecoded;
  }
  
  public boolean isHttpsProxy()
  {
    return httpsProxy;
  }
  
  public void setHttpsProxy(boolean forSsl) {
    httpsProxy = forSsl;
  }
  
  public ProxyProperties toProxyProperties() {
    // The five text fields are copied as they are, including nulls; httpsProxy is not carried
    // over.
    ProxyProperties properties = new ProxyProperties();
    properties.setProxyHost(getHost());
    properties.setProxyPort(getPort());
    properties.setProxyUser(getUser());
    properties.setProxyPassword(getPassword());
    properties.setNonProxyHosts(getExcludedHosts());
    return properties;
  }
  
  public URL toProxyUrl() throws URISyntaxException, MalformedURLException {
    String userInfo;
    // Without a user, the URL carries no user info, and the password is not used.
    if (StringUtil.isEmpty(getUser())) {
      userInfo = null;
    } else {
      userInfo = String.format(strings[2], getUser(), getPassword());
    }
    // The port string is parsed here, so a null or non-numeric port throws NumberFormatException;
    // path, query and fragment are left null.
    return new URI(strings[5], userInfo, getHost(), Integer.parseInt(getPort()), null, null, null).toURL();
  }
}

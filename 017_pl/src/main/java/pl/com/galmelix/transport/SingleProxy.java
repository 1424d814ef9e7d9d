/*
 * Holds one proxy's host, port, user, password and excluded hosts as strings, and moves them
 * between XML, DOM and ProxyProperties. decode reads a DOM element's children into a new instance
 * and keeps the element's local name. toXML writes that name, or PROXY_TAG when none was kept,
 * then one child element per non-null field. toProxyProperties copies the same five fields into a
 * new ProxyProperties. Child element names come from the STRINGS table by index.
 */
package pl.com.galmelix.transport;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.AbstractValue;

/**
 * Class : SingleProxy.java
 * Description : a simple class that stores proxy attributes
 * 
 *
 */
public class SingleProxy {

  // repeating key used to unmask the texts below
  private static final int[] MASK = {93, 50, 91, 99, 2};

  private static final String[] STRINGS = {
    unmask(""), unmask(""), unmask(""), unmask(""), unmask("")
  };

  // xml element names
  public static final String PROXY_TAG = unmask("");      // name of the proxy element
  public static final String DEFAULT_NAME = unmask("");
  // proxy attributes names
  private String hostTag         = STRINGS[2];
  /**
   * Tag names are copied per instance from STRINGS; decode compares child local names with them,
   * and toXML writes them.
   */
  private String portTag         = STRINGS[3];
  private String excludedHostsTag = STRINGS[1];
  private String userTag         = STRINGS[0];
  private String passwordTag     = STRINGS[4];
  
  // proxy attributes
  private String host           = null;
  private String port           = null;
  private String excludedHosts  = null;
  private String user           = null;
  private String password       = null;
  /**
   * Set only through the package constructor, which decode uses. When it is null, toXML falls back
   * to PROXY_TAG.
   */
  private String elementName    = null;

  /**
   * Held only here: toXML, decode and toProxyProperties don't carry this flag.
   */
  private boolean httpsProxy  = false;

  // each character is XOR-ed with the key value at its position
  private static String unmask(String masked) {
    char[] chars = masked.toCharArray();
    for (int pos = 0; pos < chars.length; pos++) {
      chars[pos] ^= MASK[pos % 5];
    }
    return new String(chars).intern();
  }

  SingleProxy(String s){
    elementName = s;
  }
  
  public SingleProxy(){}

  public String getHost() {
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

  public byte[] toXML(String charset) throws Exception {
    // Fields are written in a fixed order: host, port, user, password, then excluded hosts. A null
    // field is left out entirely, so decode later leaves it null.
    XmlWriter xw = new XmlWriter("",charset);

    // open proxy tag
    if(elementName==null)
    xw.writeIndentedLine(PROXY_TAG, true);
    else 
    xw.writeIndentedLine(elementName, true);

    // proxy address and port
    if (host != null) {
    xw.writeIndentedLine(hostTag, false);
    xw.writeEscaped(host);
    xw.writeOpenTag(hostTag);
    }
    if (port != null) {
    xw.writeIndentedLine(portTag, false);
    xw.writeEscaped(port);
    xw.writeOpenTag(portTag);
    }

    // proxy user name and password
    if (user != null) {
    xw.writeIndentedLine(userTag, false);
    xw.writeEscaped(user);
    xw.writeOpenTag(userTag);
    }

    if (password != null) {
    xw.writeIndentedLine(passwordTag, false);
    xw.writeEscaped(password);
    xw.writeOpenTag(passwordTag);
    }
    // proxy excluded hosts
    if (excludedHosts != null){
      xw.writeIndentedLine(excludedHostsTag, false);
      xw.writeEscaped(excludedHosts);
      xw.writeOpenTag(excludedHostsTag);
    }

    // close proxy tag
    xw.writeOpenTag(PROXY_TAG);

    return xw.toBytes();
  }

  public static SingleProxy decode (Node proxy_node) throws Exception {

    // getLocalName is null for nodes built without namespace support. Such input leaves
    // elementName null, so toXML then uses PROXY_TAG.
    SingleProxy tmp = new SingleProxy(proxy_node.getLocalName());
    // read values from node
    NodeList nl = proxy_node.getChildNodes();

    for (int i = 0; i < nl.getLength(); i++) {
    // Text, comment and other nodes without a local name are skipped, and so are child elements
    // that match no tag.
    if (nl.item(i).getLocalName() == null)
        continue;
    // Each value is read from the first child of the matching element. If a tag repeats, the last
    // one wins.
    if (nl.item(i).getLocalName().equals(tmp.hostTag))
        tmp.setHost(AbstractValue.readValue(nl.item(i).getChildNodes().item(0)));
    else if (nl.item(i).getLocalName().equals(tmp.portTag))
        tmp.setPort(AbstractValue.readValue(nl.item(i).getChildNodes().item(0)));
    else if (nl.item(i).getLocalName().equals(tmp.excludedHostsTag))
        tmp.setExcludedHosts(AbstractValue.readValue(nl.item(i).getChildNodes().item(0)));
    else if (nl.item(i).getLocalName().equals(tmp.userTag))
        tmp.setUser(AbstractValue.readValue(nl.item(i).getChildNodes().item(0)));
    else if (nl.item(i).getLocalName().equals(tmp.passwordTag))
        tmp.setPassword(AbstractValue.readValue(nl.item(i).getChildNodes().item(0)));
    }

    return tmp;
  }
  

  public boolean isHttpsProxy() {
  return httpsProxy;
  }

  public void setHttpsProxy(boolean httpsProxy) {
  this.httpsProxy = httpsProxy;
  }

  /**
   * Copies the five string fields as they are, nulls included. The element name is not carried
   * over.
   */
  public ProxyProperties toProxyProperties() {
    ProxyProperties tmp = new ProxyProperties();
    tmp.setProxyHost(getHost());
    tmp.setProxyPort(getPort());
    tmp.setProxyUser(getUser());
    tmp.setProxyPassword(getPassword());
    tmp.setNonProxyHosts(getExcludedHosts());
    return tmp;
  }
  
}

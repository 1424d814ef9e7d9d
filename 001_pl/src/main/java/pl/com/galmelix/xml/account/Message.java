package pl.com.galmelix.xml.account;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.SequenceRecord;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Message element
 */
public class Message extends NodeBase {

static private final String[] strings;
/**
 * Decoded string at index 10
 */
  public static final String separator;
  /**
   * URL element
   */
  private XmlCodec url;
  /**
   * Method element
   */
  private Method method;
  /**
   * Host element
   */
  private Host host;
  /**
   * Header elements
   */
  private ArrayList headers;
  /**
   * Cookie elements
   */
  private ArrayList cookies;
  /**
   * Query element
   */
  private Query query;
  /**
   * Path element
   */
  private Path path;
  /**
   * Body element
   */
  private Body body;
  /**
   * Digest element
   */
  private Digest digest;
  /**
   * Message default constructor
   */
  public Message() {
    this.url = null;
    this.method = null;
    this.host = null;
    this.headers = new ArrayList();
    this.cookies = new ArrayList();
    this.query = null;
    this.path = null;
    this.body = null;
    this.digest = null;
  }
  /**
   * Return array of headers
   *
   * @return Header[]
   */
  public Header[] headerArray() {
    Header[] aux = new Header[headers.size()];
    return (Header[]) headers.toArray(aux);
  }
  /**
   * Return array of cookies
   *
   * @return Cookie[]
   */
  public Cookie[] cookieArray() {
    Cookie[] aux = new Cookie[cookies.size()];
    return (Cookie[]) cookies.toArray(aux);
  }
  /**
   * Return Digest object from Message
   *
   * @return Digest
   */
  public Digest getDigest() {
    return digest;
  }
  /**
   * Set the Digest object
   *
   * @param digest of type Digest
   */
  public void setDigest(final Digest digest) {
    this.digest = digest;
  }
  /**
   * Return the cookie list of the Message
   *
   * @return ArrayList
   */
  public ArrayList getCookieList() {
    return cookies;
  }
  /**
   * Return Host object from Message
   *
   * @return Host
   */
  public Host getHost() {
    return host;
  }
  /**
   * Set the Host object
   *
   * @param host of type Host
   */
  public void setHost(final Host host) {
    this.host = host;
  }
  /**
   * Return the header list of the Message
   *
   * @return ArrayList
   */
  public ArrayList getHeaderList() {
    return headers;
  }
  /**
   * Return Query object from Message
   *
   * @return Query
   */
  public Query getQuery() {
    return query;
  }
  /**
   * Set the Query object
   *
   * @param query of type Query
   */
  public void setQuery(final Query query) {
    this.query = query;
  }
  /**
   * Return Path object from Message
   *
   * @return Path
   */
  public Path getPath() {
    return path;
  }
  /**
   * Set the Path object
   *
   * @param path of type Path
   */
  public void setPath(final Path path) {
    this.path = path;
  }
  /**
   * Return Body object from Message
   *
   * @return Body
   */
  public Body getBody() {
    return body;
  }
  /**
   * Set the Body object
   *
   * @param body of type Body
   */
  public void setBody(final Body body) {
    this.body = body;
  }
  /**
   * Return Method object from Message
   *
   * @return Method
   */
  public Method getMethod() {
    return method;
  }
  /**
   * Set the Method object
   *
   * @param method of type Method
   */
  public void setMethod(final Method method) {
    this.method = method;
  }
  /**
   * Return XmlCodec object from Message
   *
   * @return XmlCodec
   */
  public XmlCodec getUrl() {
    return url;
  }
  /**
   * Set the URL object
   *
   * @param url of type XmlCodec
   */
  public void setUrl(final XmlCodec url) {
    this.url = url;
  }
  /**
   * Writes the message and all its child elements
   *
   * @param algorithm of type String
   * @param encoding of type String
   * @return byte[]
   */
  public byte[] sign(final String algorithm, final String encoding) {
    final XmlWriter writer = new XmlWriter(algorithm, encoding);
    writer.writeText(StringUtils.replace(strings[12], strings[2], encoding), true);
    writer.writePrefixed(strings[3], valid);
    writer.writeRawBytes(url.serialize(algorithm + "", encoding));
    writer.writeRawBytes(method.sign(algorithm + "", encoding));
    writer.writeRawBytes(host.sign(algorithm + "", encoding));
    for (int i = 0; i < headerArray().length; i++) {
      writer.writeRawBytes(headerArray()[i].sign(algorithm + "", encoding));
    }
    for (int i = 0; i < cookieArray().length; i++) {
      writer.writeRawBytes(cookieArray()[i].sign(algorithm + "", encoding));
    }
    writer.writeRawBytes(query.sign(algorithm + "", encoding));
    writer.writeRawBytes(path.sign(algorithm + "", encoding));
    writer.writeRawBytes(body.sign(algorithm + "", encoding));
    writer.writeRawBytes(digest.sign(algorithm + "", encoding));
    writer.writeOpenTag(strings[10]);
    return writer.getOutput();
  }
  /**
   * Parse from other module
   *
   * @param node of type Node
   * @return Message
   * @throws XmlEngineException
   */
  public static Message parse(final Node node) throws XmlEngineException {
    final Message message = new Message();
    message.setNode(node);
    final NodeList nodes = node.getChildNodes();
    for (int n = 0; n < nodes.getLength(); n++) {
      if (nodes.item(n).getLocalName() != null) {
        if (nodes.item(n).getLocalName().equals(strings[7])) {
          XmlCodec url = XmlCodec.parse(nodes.item(n));
          message.setUrl(url);
        }
        else if (nodes.item(n).getLocalName().equals(strings[8])) {
          Method method = Method.parse(nodes.item(n));
          message.setMethod(method);
        }
        else if (nodes.item(n).getLocalName().equals(strings[5])) {
          Host host = Host.parse(nodes.item(n));
          message.setHost(host);
        }
        else if (nodes.item(n).getLocalName().equals(strings[1])) {
          Header header = Header.parse(nodes.item(n));
          message.addHeader(header);
        }
        else if (nodes.item(n).getLocalName().equals(strings[9])) {
          Cookie cookie = Cookie.parse(nodes.item(n));
          message.addCookie(cookie);
        }
        else if (nodes.item(n).getLocalName().equals(strings[4])) {
          Query query = Query.parse(nodes.item(n));
          message.setQuery(query);
        }
        else if (nodes.item(n).getLocalName().equals(strings[6])) {
          Path path = Path.parse(nodes.item(n));
          message.setPath(path);
        }
        else if (nodes.item(n).getLocalName().equals(strings[0])) {
          Body body = Body.parse(nodes.item(n));
          message.setBody(body);
        }
        else if (nodes.item(n).getLocalName().equals(strings[11])) {
          Digest digest = Digest.parse(nodes.item(n));
          message.setDigest(digest);
        }
      }
    }
    return message;
  }
  /**
   * Add a header to the list
   *
   * @param aux of type Header
   */
  private void addHeader(final Header aux) {
    headers.add(aux);
  }
  /**
   * Add a cookie to the list
   *
   * @param aux of type Cookie
   */
  private void addCookie(final Cookie aux) {
    cookies.add(aux);
  }

  /**
   * Convert SequenceRecord to Message
   *
   * @param configMessage of type SequenceRecord
   * @return Message
   */
  public static Message fromConfig(final SequenceRecord configMessage) {
    final Message message = new Message();
    final XmlCodec url = new XmlCodec();
    url.setValue(configMessage.getVersion().toString());
    message.setUrl(url);
    final Method method = new Method();
    method.setValue(configMessage.getSerial().toString());
    message.setMethod(method);
    final Host host = new Host();
    host.setValue(configMessage.getAlgorithm().toString());
    message.setHost(host);
    for (int i = 0; i < configMessage.getFirstListArray().length; i++) {
      final Header header = new Header();
      header.setValue(configMessage.getFirstListArray()[i].toString());
      message.addHeader(header);
    }
    for (int i = 0; i < configMessage.getSecondListArray().length; i++) {
      final Cookie cookie = new Cookie();
      cookie.setValue(configMessage.getSecondListArray()[i].toString());
      message.addCookie(cookie);
    }
    final Query query = new Query();
    query.setValue(configMessage.getNotBefore().toString());
    message.setQuery(query);
    final Path path = new Path();
    path.setValue(configMessage.getNotAfter().toString());
    message.setPath(path);
    final Body body = new Body();
    body.setValue(configMessage.getIssuerId().toString());
    message.setBody(body);
    final Digest digest = new Digest();
    digest.setValue(DateUtils.formatDate(configMessage.getPublicKey().toDate()));
    message.setDigest(digest);
    if (!isLocked()) setEnabled(!isDisabled());
    return message;
  }
  /**
   * Static flag of this class
   */
  private static boolean enabled;
  /**
   * Set the flag
   *
   * @param enabled field of type boolean
   */
  public static void setEnabled(final boolean enabled) {
    Message.enabled = enabled;
  }
  /**
   * Return the flag
   *
   * @return boolean
   */
  public static boolean isEnabled() {
    return enabled;
  }
  /**
   * Return the negated flag
   *
   * @return boolean
   */
  public static boolean isDisabled() {
    if (!isEnabled())
      return true;
    return false;
  }
  private static XmlEngineException passThrough(XmlEngineException e) {
      return e;
  }
  // Decodes the string table
  static {
    setEnabled(true);
    final String[] decoded = new String[13];
    int count = 0;
    String data = "";
    int length = "".length();
    char chunkLength = '\n';
    int pos = -1;
    int keyBase = 95;
    boolean secondGroup = false;

    while (true) {
      pos++;
      final char[] c = data.substring(pos, pos + chunkLength).toCharArray();
      int i = 0;
      do {
        char x = (char) keyBase;
        switch (i % 7) {
          case  0: x ^= 43; break;
          case  1: x ^= 103; break;
          case  2: x ^= 51; break;
          case  3: x ^= 53; break;
          case  4: x ^= 72; break;
          case  5: x ^= 32; break;
          default: x ^= 126; break;
        }
        c[i] ^= x;
        i++;
      } while (i < c.length);
      decoded[count++] = new String(c).intern();
      pos += chunkLength;
      if (pos < length) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondGroup) break;
      data = "";
      length = "".length();
      chunkLength = '\f';
      pos = -1;
      keyBase = 65;
      secondGroup = true;
    }
    strings = decoded;
    separator = strings[10];
  };

}

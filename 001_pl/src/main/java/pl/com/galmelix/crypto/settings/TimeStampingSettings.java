package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Strings;

public class TimeStampingSettings {

  public static final String rootTag;

  private static String policyTag;
  private static String hostTag;

  private static final String[] STRINGS;

  static {
    String[] strings = new String[9];
    int count = decode(strings, 0, "", '\u0004', 16);
    decode(strings, count, "", '\f', 52);
    STRINGS = strings;
    rootTag = STRINGS[7];
    policyTag = STRINGS[4];
    hostTag = STRINGS[0];
  }

  private String timeStampHost;
  private String policy;
  private String authorisation = null;
  private CipherSettings transforms = null;

  public CipherSettings getTransforms() {
    return transforms;
  }

  public void setTransforms(CipherSettings transforms) {
    this.transforms = transforms;
  }

  public String getPolicy() {
    return policy;
  }

  public void setPolicy(String policy) {
    this.policy = policy;
  }

  public String getTimeStampHost() {
    return timeStampHost;
  }

  public void setTimeStampHost(String timeStampHost) {
    this.timeStampHost = timeStampHost;
  }

  public byte[] serialize(String namespace) throws Exception {

    XmlWriter xmlWriter = new XmlWriter("", namespace);

    xmlWriter.writeIndented(STRINGS[1]);
    if(authorisation != null) xmlWriter.writeAttribute(STRINGS[5],authorisation);
    xmlWriter.writeBlankLine(true);

    if (transforms != null) {
      xmlWriter.writeBytes(transforms.encrypt(namespace));
    }

    xmlWriter.writePrefixed(hostTag, false);
    xmlWriter.writeEscaped(timeStampHost);
    xmlWriter.writeOpenTag(hostTag);

    if (policy != null) {
      xmlWriter.writePrefixed(policyTag, false);
      xmlWriter.writeEscaped(policy);
      xmlWriter.writeOpenTag(policyTag);
    }

    xmlWriter.writeOpenTag(rootTag);

    return xmlWriter.getOutput();
  }

  public static TimeStampingSettings parse(Node node) throws XmlEngineException {
    TimeStampingSettings settings = new TimeStampingSettings();

    NamedNodeMap attributes = node.getAttributes();
    Node authorization = attributes.getNamedItem(STRINGS[3]);
    if(authorization!=null) {
      settings.setAuthorisation(attributes.getNamedItem(STRINGS[3]).getNodeValue());
    }

    NodeList nodes = node.getChildNodes();

    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i).getLocalName() == null) {
        continue;
      }
      if (nodes.item(i).getLocalName().equals(policyTag)) {
        Node reference = nodes.item(i).getChildNodes().item(0);
        settings.setPolicy(Strings.getNodeText(reference));
      } else if (nodes.item(i).getLocalName().equals(hostTag)) {
        Node reference = nodes.item(i).getChildNodes().item(0);
        settings.setTimeStampHost(Strings.getNodeText(reference));
      } else if (nodes.item(i).getLocalName().equals(STRINGS[6])) {
        settings.setTransforms(CipherSettings.parse(nodes.item(i)));
      }
    }

    return settings;
  }

  public TimeStampingProperties toTimeStampingProperties() {
    TimeStampingProperties properties = new TimeStampingProperties();
    properties.setPolicy(policy);
    properties.setTimeStampHost(timeStampHost);
    if(authorisation!=null) {
      if (authorisation.toUpperCase().equals(STRINGS[2])) {
        properties.setAuthorisation(false);
      } else {
        properties.setAuthorisation(true);
      }
    } else {
      properties.setAuthorisation(true);
    }
    return properties;
  }

  public void setAuthorisation(String authorisation) {
    this.authorisation = authorisation;
  }

  public boolean isAuthorised() {
    if (authorisation == null) {
      return true;
    }
    String upperCase = authorisation.toUpperCase();
    if(upperCase.equals(STRINGS[8])) {
      return false;
    }
    return true;
  }

  /**
   * Decodes the length-prefixed segments of an obfuscated string table into
   * {@code target}, starting at {@code index}; returns the next free index.
   */
  private static int decode(String[] target, int index, String packed, int firstLength, int key) {
    int length = packed.length();
    int segmentLength = firstLength;
    int position = -1;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      int k = 0;
      do {
        chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
        k++;
      } while (k < chars.length);
      target[index++] = new String(chars).intern();
      position += segmentLength;
      if (position >= length) {
        return index;
      }
      segmentLength = packed.charAt(position);
    }
  }

  private static int mask(int position) {
    switch (position % 7) {
      case 0:
        return 77;
      case 1:
        return 28;
      case 2:
        return 29;
      case 3:
        return 36;
      case 4:
        return 100;
      case 5:
        return 9;
      default:
        return 70;
    }
  }
}

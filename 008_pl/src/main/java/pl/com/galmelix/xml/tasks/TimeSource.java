package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

public class TimeSource
  extends XmlBase
{
  public static final int USER_TYPE = 0;
  public static final int SYSTEM_TYPE = 1;
  public static final int TIMESTAMP_TYPE = 2;
  public static final int SIGNING_TYPE = 3;

  private int type;
  private UserTime userTime;
  private SystemTime systemTime;
  private TimeStampTime timeStampTime;
  private SigningTime signingTime;

  /**
   * Constructor
   */
  public TimeSource() {
    userTime=null;
    systemTime=null;
    timeStampTime=null;
    signingTime=null;
    type=USER_TYPE;
  }
  public SystemTime getSystemTime() {
    return systemTime;
  }

  public void setSystemTime(SystemTime systemTime) {
    this.systemTime = systemTime;
    this.type=SYSTEM_TYPE;
  }

  public TimeStampTime getTimeStampTime() {
    return timeStampTime;
  }

  public void setTimeStampTime(TimeStampTime timeStampTime) {
    this.timeStampTime = timeStampTime;
    if (timeStampTime==null) return;
    this.type=TIMESTAMP_TYPE;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public UserTime getUserTime() {
    return userTime;

  }

  public void setUserTime(UserTime userTime) {
    this.userTime = userTime;
    if (userTime==null) return;
    this.type=USER_TYPE;
  }

  private static final String[] tagNames;
  public static final String TAG_NAME;


  /**
   * encoding
   */
  public byte[] encodeXML(String prefix, String namespace)
  {
    XmlWriter xml=new XmlWriter(prefix, namespace);
    xml.writeValue(tagNames[6], dirty);

    switch (getType()) {
      case USER_TYPE:
        xml.writeRawBytes(userTime.encodeXML(prefix+"", namespace));
        break;
      case SYSTEM_TYPE:
        xml.writeRawBytes(systemTime.encodeXML(prefix+"", namespace));
        break;
      case TIMESTAMP_TYPE:
        xml.writeRawBytes(timeStampTime.encodeXML(prefix+"", namespace));
        break;
      case SIGNING_TYPE:
        xml.writeRawBytes(signingTime.encodeXML(prefix+"", namespace));
        break;
   }
  xml.writeElement(tagNames[4]);

    return xml.toByteArray();
  }

  public static TimeSource decode(Node root) throws XmlException
  {
    TimeSource node = new TimeSource();

    node.setNode(root);
    // only the first recognised time source is read
    NodeList chn = root.getChildNodes();
    for (int i=0; i<chn.getLength(); i++) {
      String name = chn.item(i).getLocalName();
      if ((name!=null) && (name.equals(tagNames[3]))) {
        SystemTime t = SystemTime.decode(chn.item(i));
        node.setSystemTime(t);
        node.setType(SYSTEM_TYPE);
        break;
      } else if ((name!=null) && (name.equals(tagNames[5]))) {
        UserTime t = UserTime.decode(chn.item(i));
        node.setUserTime(t);
        node.setType(USER_TYPE);
        break;
      } else if ((name!=null) && (name.equals(tagNames[2]))) {
        TimeStampTime t = TimeStampTime.decode(chn.item(i));
        node.setTimeStampTime(t);
        node.setType(TIMESTAMP_TYPE);
        break;
      } else if ((name!=null) && (name.equals(tagNames[0]))) {
        SigningTime t = SigningTime.decode(chn.item(i));
        node.setSigningTime(t);
        node.setType(SIGNING_TYPE);
        break;
      }
    }
    if (chn.getLength()==0) throw new XmlException(tagNames[1]);
    return node;
  }

  public SigningTime getSigningTime() {
    return signingTime;
  }

  public void setSigningTime(SigningTime signingTime) {
    this.signingTime = signingTime;
    this.type=SIGNING_TYPE;
  }
  static {
    String[] names = new String[7];
    int count = unpackNames("", '\u000b', 120, names, 0);
    unpackNames("", '\b', 96, names, count);
    tagNames = names;
    TAG_NAME = tagNames[4];
  }

  /**
   * Restores the tag names stored as length-prefixed runs of masked characters.
   */
  private static int unpackNames(String data, int length, int key, String[] names, int count) {
    int pos = 0;
    while (true) {
      char[] chars = data.substring(pos, pos + length).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
      }
      names[count++] = new String(chars).intern();
      pos += length;
      if (pos >= data.length()) {
        return count;
      }
      length = data.charAt(pos);
      pos++;
    }
  }

  private static int mask(int index) {
    switch (index % 7) {
      case 0: return 18;
      case 1: return 87;
      case 2: return 110;
      case 3: return 114;
      case 4: return 61;
      case 5: return 111;
      default: return 99;
    }
  }

} /* class TimeSource */

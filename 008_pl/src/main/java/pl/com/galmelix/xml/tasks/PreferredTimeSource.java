package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class PreferredTimeSource extends XmlBase {
  public static final String elementName;
  
  private SystemTime systemTime = null;
  private UserTime userTime = null;
  private SigningTime signingTime = null;
  private TimeStampTime timeStampTime = null;
  private Object[] ordering = new Object[4];
  public Object[] getOrdering(){return ordering;}
  public SigningTime getSigningTime(){return signingTime;}
  public void setSigningTime(SigningTime signingTime) {  this.signingTime = signingTime;}
  public SystemTime getSystemTime(){return systemTime;}
  public void setSystemTime(SystemTime systemTime) {  this.systemTime = systemTime;}
  public TimeStampTime getTimeStampTime(){return timeStampTime;}
  public void setTimeStampTime(TimeStampTime timeStampTime) {  this.timeStampTime = timeStampTime;}
  public UserTime getUserTime(){return userTime;}
  public void setUserTime(UserTime userTime) {  this.userTime = userTime;}
 
  public byte[] encodeXML(String namespace, String mainElement) {
    XmlWriter writer = new XmlWriter(namespace,mainElement);
    int rdfF = DataObject.probeFlag();
    writer.writeValue(names[1],dirty);
    for(int i=0; rdfF!=0 ? i<ordering.length : false;i++) {
      if(rdfF==0 ? ordering[i]==null : ordering[i]==null)
          continue;
      if (ordering[i].getClass().getName().equals(SystemTime.class.getName())) {
        writer.writeRawBytes(((SystemTime)ordering[i]).encodeXML(namespace,mainElement));
        continue;
      }
      if(ordering[i].getClass().getName().equals(UserTime.class.getName())) {
        writer.writeRawBytes(((UserTime)ordering[i]).encodeXML(namespace,mainElement));
        continue;
      }
      if(ordering[i].getClass().getName().equals(SigningTime.class.getName())) {
        writer.writeRawBytes(((SigningTime)ordering[i]).encodeXML(namespace,mainElement));
        continue;
      }
      if(ordering[i].getClass().getName().equals(TimeStampTime.class.getName())) {
        writer.writeRawBytes(((TimeStampTime)ordering[i]).encodeXML(namespace,mainElement));
      }
    }
    // the closing element is only written when the flag lets the loop run
    if(rdfF!=0)
      writer.writeElement(names[3]);
    return writer.toByteArray();
  }
  
  public static PreferredTimeSource decode(Node node)
    throws XmlException {
    PreferredTimeSource preferredTimeSource = new PreferredTimeSource();
    int radFactor = DataObject.getFlag();
    int childIndex = 0;
    preferredTimeSource.setNode(node);
    int curOrder = 0;
    NodeList nodes = node.getChildNodes();
  childLoop: for(; childIndex < nodes.getLength()
    ;childIndex++){
      if(radFactor!=0)
        break childLoop;
      if(nodes.item(childIndex).getLocalName() == null) continue;
      if(nodes.item(childIndex).getLocalName().equals(names[5])) {
        SigningTime signingTime = SigningTime.decode(nodes.item(childIndex));
        preferredTimeSource.setSigningTime(signingTime);
        preferredTimeSource.ordering[curOrder] = signingTime;
        curOrder++;
        continue childLoop;
      }
      if(nodes.item(childIndex).getLocalName().equals(names[4])) {
        TimeStampTime timeStampTime = TimeStampTime.decode(nodes.item(childIndex));
        preferredTimeSource.setTimeStampTime(timeStampTime);
        preferredTimeSource.ordering[curOrder] = timeStampTime;
        curOrder++;
        continue childLoop;
      }
      if(nodes.item(childIndex).getLocalName().equals(names[6])) {
        UserTime userTime = UserTime.decode(nodes.item(childIndex));
        preferredTimeSource.setUserTime(userTime);
        preferredTimeSource.ordering[curOrder] = userTime;
        curOrder++;
        continue childLoop;
      }
      if(nodes.item(childIndex).getLocalName().equals(names[2])) {
        SystemTime systemTime = SystemTime.decode(nodes.item(childIndex));
        preferredTimeSource.setSystemTime(systemTime);
        preferredTimeSource.ordering[curOrder] = systemTime;
        curOrder++;
        continue childLoop;
      }
    }
    if(nodes.getLength()==0 ) {
        throw new XmlException(names[0]);
    }
    return preferredTimeSource;
  }
 
  
  private static final String[] names;
  
  
  // Decodes the string table from two encoded sources: each chunk is XORed with a position-dependent key.
  static {
    String[] decoded = new String[7];
    int outIndex = 0;
    String source = "";
    int sourceLength = source.length();
    char chunkLength = '0';
    int position = -1;
    int key = 35;
    boolean secondSource = false;
    while (true) {
      position++;
      char[] chars = source.substring(position, position + chunkLength).toCharArray();
      int charIndex = 0;
      do {
        chars[charIndex] = (char) (chars[charIndex] ^ (key ^ (charIndex % 7 == 0 ? 48
                : charIndex % 7 == 1 ? 87 : charIndex % 7 == 2 ? 65
                : charIndex % 7 == 3 ? 57 : charIndex % 7 == 4 ? 8
                : charIndex % 7 == 5 ? 22 : 53)));
        charIndex++;
      } while (charIndex < chars.length);
      decoded[outIndex++] = new String(chars).intern();
      position += chunkLength;
      if (position < sourceLength) {
        chunkLength = source.charAt(position);
        continue;
      }
      if (secondSource) {
        break;
      }
      source = "";
      sourceLength = source.length();
      chunkLength = '\u000b';
      position = -1;
      key = 111;
      secondSource = true;
    }
    
    names = decoded;
    elementName = names[3];
    
  }
  

  
}

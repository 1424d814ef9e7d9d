package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.certificate.SessionState;
import pl.com.galmelix.certificate.TslInfoWrapper;
import pl.com.galmelix.certificate.TsServiceWrapper;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

@SuppressWarnings("unused")
public class TrustedListInformation extends XmlBase {

  private TslInfoWrapper tlInfoWrapper;



  private SessionState tsServiceProviderWrapper;

  private TsServiceWrapper tsServiceWraper;

  public static final String tag;
 
 
  public TslInfoWrapper getTlInfoWrapper() {
    return tlInfoWrapper;
  }

  public void setTlInfoWrapper(TslInfoWrapper tlInfoWrapper) {
    this.tlInfoWrapper = tlInfoWrapper;
  }

  public SessionState getTsServiceProviderWrapper() {
    return tsServiceProviderWrapper;
  }

  public void setTsServiceProviderWrapper(SessionState tsServiceProviderWrapper) {
    this.tsServiceProviderWrapper = tsServiceProviderWrapper;
  }

  public TsServiceWrapper getTsServiceWraper() {
    return tsServiceWraper;
  }

  public void setTsServiceWraper(TsServiceWrapper tsServiceWraper) {
    this.tsServiceWraper = tsServiceWraper;
  }

  public byte[] encodeXML(String prefix, String suffix) {
    XmlWriter xmlWriter = new XmlWriter(prefix, suffix);
    xmlWriter.writePrefixed((keys[1]), dirty);
    xmlWriter.writeOpenTag(keys[0]);
    return xmlWriter.getOutput();
  }

  private static final String[] keys;

  static {
    String[] strings = new String[2];
    unpackStrings("", 22, 28, new int[] {96, 94, 14, 64, 80, 28, 8}, strings, 0);
    keys = strings;
    tag = keys[0];
  }

  // Decodes the length-prefixed chunks of a packed string into target, returning the next free slot.
  private static int unpackStrings(String packed, int chunkLength, int key, int[] mask, String[] target, int count) {
    int length = packed.length();
    int position = -1;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
        index++;
      } while (index < chars.length);
      target[count++] = new String(chars).intern();
      position += chunkLength;
      if (position >= length) {
        return count;
      }
      chunkLength = packed.charAt(position);
    }
  }

}

/*
 * Builds a table of 71 strings at class load by XOR-decoding two encoded parts, and exposes some
 * of them as public constants. parse uses the table to recognise one XML element by its local
 * name. The four is... methods use it to sort a text value into fixed groups, ignoring case. Each
 * of these lookups first reads AbstractMessage.getKeyTable(), and a non-null result shortens the
 * work.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class ElementNames extends AbstractSignatureElement {

  /**
   * Decoded strings in the order they are produced; every index used below is a position in this
   * array and depends on that order.
   */
  private static final String[] strings;
  /**
   * Each constant holds the table slot with the same number and is assigned at the end of the
   * static block.
   */
  public static final String entry35,entry27,entry60,entry1,entry39,entry16,entry8,entry55,entry42,entry61,
          entry0,entry4,entry10,entry49,entry28,entry2,entry30,entry54,entry20,entry6,entry32,entry66,entry29,
          entry56,entry53,entry62,entry67,entry15,entry5,entry17,entry33,entry40,entry47,entry22,entry34,entry57,
          entry9,entry37,entry7,entry44;

  static {
    // decodes the string table from two encoded parts, chunk by chunk
    String[] ss = new String[71];
    int i = 0;
    String s = "";
    int l = s.length();
    // i1 is the length of the first chunk; every later length is read from the encoded text as the
    // char just after a chunk.
    int i1 = 14;
    int i2 = 115;
    boolean secondPart = false;
    int j = -1;
    while (true) {
      j++;
      // On the first pass j becomes 0; after that the increment skips the length char read at the
      // end of the previous chunk.
      char[] ac = s.substring(j, j + i1).toCharArray();
      int k = 0;
      do {
        int key;
        switch (k % 7) {
          case 0:
            key = 96;
            break;
          case 1:
            key = 117;
            break;
          case 2:
            key = 22;
            break;
          case 3:
            key = 87;
            break;
          case 4:
            key = 123;
            break;
          case 5:
            key = 121;
            break;
          default:
            key = 56;
            break;
        }
        // The mask is i2 XOR a key chosen by position mod 7; at k = 9 in the first part the key is
        // 22, so the mask is 115 ^ 22 = 101.
        ac[k] = (char) (ac[k] ^ (i2 ^ key));
        k++;
      } while (k < ac.length);
      ss[i++] = new String(ac).intern();
      // While encoded text remains, read the next chunk length and loop.
      if ((j += i1) < l) {
        i1 = s.charAt(j);
        continue;
      }
      if (secondPart) {
        break;
      }
      // When the first part is used up, restart on the second part with its own first length and
      // base; the flag makes the next exhaustion end the loop.
      s = "";
      l = s.length();
      i1 = 9;
      i2 = 37;
      secondPart = true;
      j = -1;
    }
    strings = ss;
    entry49 = strings[49];
    entry29 = strings[29];
    entry37 = strings[37];
    entry32 = strings[32];
    entry55 = strings[55];
    entry34 = strings[34];
    entry47 = strings[47];
    entry22 = strings[22];
    entry15 = strings[15];
    entry30 = strings[30];
    entry66 = strings[66];
    entry5 = strings[5];
    entry39 = strings[39];
    entry4 = strings[4];
    entry67 = strings[67];
    entry40 = strings[40];
    entry60 = strings[60];
    entry16 = strings[16];
    entry33 = strings[33];
    entry8 = strings[8];
    entry6 = strings[6];
    entry2 = strings[2];
    entry1 = strings[1];
    entry42 = strings[42];
    entry57 = strings[57];
    entry9 = strings[9];
    entry0 = strings[0];
    entry17 = strings[17];
    entry28 = strings[28];
    entry20 = strings[20];
    entry53 = strings[53];
    entry62 = strings[62];
    entry44 = strings[44];
    entry56 = strings[56];
    entry54 = strings[54];
    entry27 = strings[27];
    entry35 = strings[35];
    entry61 = strings[61];
    entry10 = strings[10];
    entry7 = strings[7];
  }

  /**
   * Passes table entry 11 and both arguments to the inherited process.
   */
  public byte[] decrypt(String s, String s1) {
    return process(strings[11], s, s1);
  }

  /**
   * Accepts only a node whose local name equals entry35; any other name raises XmlException with
   * strings[38] as its message.
   */
  public static ElementNames parse(Node node) throws XmlException {
    int as[] = AbstractMessage.getKeyTable();
    if(node.getLocalName().equals(strings[35])) {
      ElementNames elementnames = new ElementNames();
      elementnames.setNode(node);
      // Only the first child is read, so text split over several child nodes contributes just its
      // first piece.
      Node node1 = node.getChildNodes().item(0);
      // The prefix comes from passThrough only when getKeyTable returns null and a child exists;
      // otherwise it is set to the empty string.
      if(as == null && node1 != null)
        elementnames.setPrefix(XmlSerializer.passThrough(node1.getNodeValue()));
      else
        elementnames.setPrefix("");
      return elementnames;
    }
    throw new XmlException(strings[38]);
  }
  
  /**
   * Compares s, ignoring case, against twelve entries and stops at the first hit; with a non-null
   * key table only strings[51] is compared.
   */
  public static boolean isTruthy(String s) {
    int as[] = AbstractMessage.getKeyTable();
    boolean flag = s.equalsIgnoreCase(strings[51]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[63]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[46]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[18]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[65]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[23]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[14]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[19]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[58]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[50]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[24]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[45]);
    return flag;
  } 


/**
 * Same scheme as isTruthy over eight entries, starting at strings[48].
 */
public static boolean isFalsy(String s) {
  int as[] = AbstractMessage.getKeyTable();
  boolean flag = s.equalsIgnoreCase(strings[48]);
  if (as != null) return flag;
  if (!flag) flag = s.equalsIgnoreCase(strings[12]);
  if (as != null) return flag;
  if (!flag) flag = s.equalsIgnoreCase(strings[43]);
  if (as != null) return flag;
  if (!flag) flag = s.equalsIgnoreCase(strings[26]);
  if (as != null) return flag;
  if (!flag) flag = s.equalsIgnoreCase(strings[69]);
  if (as != null) return flag;
  if (!flag) flag = s.equalsIgnoreCase(strings[52]);
  if (as != null) return flag;
  if (!flag) flag = s.equalsIgnoreCase(strings[59]);
  if (as != null) return flag;
  if (!flag) flag = s.equalsIgnoreCase(strings[21]);
  return flag;
} 

/**
 * Same scheme over five entries, starting at strings[68].
 */
public static boolean isEnabledValue(String s) {
  int as[] = AbstractMessage.getKeyTable();
  boolean flag = s.equalsIgnoreCase(strings[68]);
  if (as != null) return flag;
  if (!flag) flag = s.equalsIgnoreCase(strings[3]);
  if (as != null) return flag;
  if (!flag) flag = s.equalsIgnoreCase(strings[36]);
  if (as != null) return flag;
  if (!flag) flag = s.equalsIgnoreCase(strings[31]);
  if (as != null) return flag;
  if (!flag) flag = s.equalsIgnoreCase(strings[64]);
  return flag;
}


  /**
   * Same scheme over four entries, starting at strings[70].
   */
  public static boolean isDisabledValue(String s) {
    int as[] = AbstractMessage.getKeyTable();
    boolean flag = s.equalsIgnoreCase(strings[70]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[13]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[25]);
    if (as != null) return flag;
    if (!flag) flag = s.equalsIgnoreCase(strings[41]);
    return flag;
  }
}

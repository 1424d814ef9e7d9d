package pl.dorroria.dom.elements;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.galmelix.xml.NodeHolder;

public class ClassList extends ElementProxy implements TransformParam {
  private static int initFlag;

  private static final String[] STRINGS;
  
  public static final String ATTRIBUTE_NAME, ELEMENT_TAG, NAME_KEY;
  
  static {
    // builds the string table by XOR-decoding chunks of the encoded text
    String[] decoded = new String[11];
    int count = 0;
    String encoded = "";
    int length = "".length();

    ClassList.setInitFlag(90);

    char chunk = '\t';
    int i = -1;
    int key = 101;
    boolean lastPart = false;

    while (true) {
      char[] tmp = encoded.substring(++i, i + chunk).toCharArray();

      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 94;
            break;
          case 1:
            mask = 78;
            break;
          case 2:
            mask = 96;
            break;
          case 3:
            mask = 99;
            break;
          case 4:
            mask = 53;
            break;
          case 5:
            mask = 68;
            break;
          default:
            mask = 108;
            break;
        }
        tmp[k] = (char) (tmp[k] ^ (key ^ mask));
        k++;
      } while (k < tmp.length);

      decoded[count++] = new String(tmp).intern();

      if ((i += chunk) < length) {
        chunk = encoded.charAt(i);

        continue;
      }

      if (lastPart)
        break;

      encoded = "";
      length = "".length();
      chunk = '\u0002';
      i = -1;
      key = 3;
      lastPart = true;
    }

    STRINGS = decoded;

    NAME_KEY = STRINGS[6];
    ATTRIBUTE_NAME = STRINGS[1];
    ELEMENT_TAG = STRINGS[3];
  }



  public ClassList(Document document, String classes) {
    this(document, parseNames(classes));
  }
        
  public ClassList(Document document, Set<String> names) {
    super(document);

    int flag = checkFlag();

    SortedSet<String> sortedNames = (flag != 0)
      ? (SortedSet<String>)names
      : ((!(names instanceof SortedSet))
        ? new TreeSet<>(names)
        : (SortedSet<String>)names)
    ;

    StringBuilder builder = new StringBuilder();

    for (String name : sortedNames) {
      if (flag != 0)
        return;

      if (flag == 0) {
        if (name.equals(STRINGS[2])) {
          builder.append(STRINGS[0]);

          if (flag != 0) {
            NodeHolder.setInstances(new NodeHolder[2]);
            builder.append(name);
            builder.append(" ");
          }
        } else {
          builder.append(name);
          builder.append(" ");
        }
      } else {
        builder.append(" ");
      }

      if (flag != 0)
        break;
    }

    setLocalAttribute(STRINGS[10], builder.toString().trim());
  }

  public ClassList(Element element, String tagName) throws XMLSecurityException {
    super(element, tagName);
  }

  @Override
  public String getBaseLocalName() {
    return STRINGS[4];
  }
            
  @Override
  public String getBaseNamespace() {
    return STRINGS[7];
  }
              
  public String getClassAttribute() {
    return getLocalAttribute(STRINGS[1]);
  }
              
  public static SortedSet<String> parseNames(String classes) {
    SortedSet<String> names = new TreeSet<>();

    if (
      (ClassList.initFlag != 0) 
      && (
        (classes == null) 
        || (classes.length() == 0)
    )) {
      return names;
    }

    for (String name : classes.split(STRINGS[9])) {
      if (ClassList.initFlag != 0)
        if (name.equals(STRINGS[5])) {
          names.add(STRINGS[8]);

          if (ClassList.initFlag == 0)
            names.add(name);
        } else {
          names.add(name);
        }
            
      if (ClassList.initFlag == 0)
        break;
    }

    return names;
  }
              
              
  public static void setInitFlag(int value) {
    initFlag = value;
  }
  
  
  public static int getInitFlag() {
    return initFlag;
  }

  public static int checkFlag() {
    return (getInitFlag() != 0)
      ? 0
      : 0x41
    ;
  }
}

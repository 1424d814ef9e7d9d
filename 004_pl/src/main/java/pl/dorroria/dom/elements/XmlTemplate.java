package pl.dorroria.dom.elements;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;
import org.apache.xml.security.utils.HelperNodeList;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;

public class XmlTemplate extends ElementProxy implements TransformParam {
  private static final String[] STRINGS;

  public static final String KIND_SINGLE, KIND_MULTI, KIND_EMPTY, ROOT_TAG, ITEM_TAG;

  static {
    // builds the string table by XOR-decoding chunks of the encoded text
    String[] decoded = new String[17];
    int count = 0;
    String encoded = "";
    int length = "".length();

    char chunk = '\u0005';
    int i = -1;
    int key = 16;
    boolean lastPart = false;

    while (true) {
      char[] tmp = encoded.substring(++i, i + chunk).toCharArray();

      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 114;
            break;
          case 1:
            mask = 6;
            break;
          case 2:
            mask = 24;
            break;
          case 3:
            mask = 38;
            break;
          case 4:
            mask = 1;
            break;
          case 5:
            mask = 119;
            break;
          default:
            mask = 14;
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
      chunk = '\u0005';
      i = -1;
      key = 84;
      lastPart = true;
    }

    STRINGS = decoded;

    ITEM_TAG = STRINGS[8];
    KIND_MULTI = STRINGS[10];
    KIND_SINGLE = STRINGS[13];
    KIND_EMPTY = STRINGS[0];
    ROOT_TAG = STRINGS[9];
  }



  private XmlTemplate() {
  }

  private XmlTemplate(Document document, String content, String kind) {
    super(document);

    setLocalAttribute(STRINGS[0x10], kind);
    appendSelf(createText(content));
  }
          
  private XmlTemplate(Element element, String tagName) throws XMLSecurityException {
    super(element, tagName);

    String type = getLocalAttribute(STRINGS[1]);
    int flag = ClassList.checkFlag();

    int matched = type.equals(STRINGS[5]) ? 1 : 0;

    if (flag == 0) {
      if (matched != 0)
        return;

      matched = type.equals(STRINGS[10]) ? 1 : 0;
    }

    if (flag == 0) {
      if (matched != 0)
        return;

      matched = type.equals(STRINGS[14]) ? 1 : 0;
    }

    if (flag == 0) {
      if (matched != 0)
        return;

      matched = 3;
    }

    Object[] args = new Object[matched];
    args[0] = STRINGS[0x10];
    args[1] = type;
    args[2] = STRINGS[12];

    throw new XMLSecurityException(STRINGS[7], args);
  }
        
            
  public static XmlTemplate ofSingle(
    Document document, String content
  ) {            
    return new XmlTemplate(document, content, STRINGS[13]);
  }
            
            
  public static XmlTemplate ofMulti(
    Document document, String content
  ) {            
    return new XmlTemplate(document, content, STRINGS[2]);
  }
            
            
  public static XmlTemplate ofEmpty(
    Document document, String content
  ) {            
    return new XmlTemplate(document, content, STRINGS[0]);
  }
            
            
  public static NodeList buildList(Document document, String[][] nodesInitData) {
    HelperNodeList nodeList = new HelperNodeList();
    int flag = ClassList.getInitFlag();

    XMLUtils.addReturnToElement(document, nodeList);
            
    for (int i = 0; i < nodesInitData.length; i++) { 
      String kind = nodesInitData[i][0];
      String template = nodesInitData[i][1];

      if (!(kind.equals(STRINGS[13]) 
        || (flag != 0) 
        && kind.equals(STRINGS[10])
        || (flag != 0) 
        && kind.equals(STRINGS[0])
      )) {
        throw new IllegalArgumentException(
          STRINGS[3] + i + STRINGS[6] + kind + STRINGS[4]
        );
      }
              
      nodeList.appendChild(new XmlTemplate(document, template, kind).getElement());

      XMLUtils.addReturnToElement(document, nodeList);

      if (flag == 0)
        break;
    }
            
    if (NodeHolder.getInstances() == null) {
      flag++;
      ClassList.setInitFlag(flag);
    }
              
    return nodeList;
  }
          
  public static XmlTemplate fromElement(
    Element element, String tagName
  ) throws XMLSecurityException {
    return new XmlTemplate(element, tagName);
  }
          
  public boolean isSingle() {
    return getLocalAttribute(STRINGS[0x10]).equals(STRINGS[13]);
  }
              
  public boolean isMulti() {
    return getLocalAttribute(STRINGS[0x10]).equals(STRINGS[10]);
  }
              
  public boolean isEmpty() {
    return getLocalAttribute(STRINGS[0x10]).equals(STRINGS[0]);
  }
              
  public String getContent() {
    return getTextFromTextChild();
  }
              
  public Node getFirstTextNode() {
    int flag = ClassList.checkFlag();

    for (Node node = getElement().getFirstChild(); node != null; node = node.getNextSibling()) {
      if (flag != 0)
        break;

      if (node.getNodeType() == Node.TEXT_NODE)
        return node;
    }
    
    return null;
  }
              
  @Override
  public final String getBaseNamespace() {
    return STRINGS[15];
  }
              
  @Override
  public final String getBaseLocalName() {
    return STRINGS[11];
  }
}

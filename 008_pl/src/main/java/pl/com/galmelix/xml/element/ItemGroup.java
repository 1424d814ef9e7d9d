package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemGroup
  extends ElementList<Item>
{
  public static final String tagName;
  private static final String[] lookupStrings;
  
  public ItemGroup()
  {
    super(new Item());
  }
  
  public byte[] serialize(String paramString1, String paramString2, String paramString3)
  {
    XmlWriter localXmlWriter = new XmlWriter(paramString2, paramString3);
    boolean bool = FeatureFlags.isEnabled();
    localXmlWriter.writePrefixed(paramString1 + lookupStrings[0], valid);
    int i = 0;
    for (;;)
    {
      if (i < items.size()) {
        localXmlWriter.writeRawBytes(items.get(i).toBytes(paramString2 + "", paramString3));
        i++;
        if (!bool) {
          break;
        }
        if (bool) {
          continue;
        }
      }
      localXmlWriter.writeOpenTag(paramString1 + lookupStrings[1]);
      break;
    }
    return localXmlWriter.getOutput();
  }
  
  public static ItemGroup parse(Node paramNode, int paramInt)
    throws XmlException
  {
    boolean bool = FeatureFlags.isEnabled();
    ItemGroup localItemGroup = new ItemGroup();
    localItemGroup.setNode(paramNode);
    localItemGroup.setIndex(paramInt);
    NodeList localNodeList = paramNode.getChildNodes();
    int i = 0;
    for (;;)
    {
      if (i < localNodeList.getLength())
      {
        if (!bool) {
          break;
        }
        String str = localNodeList.item(i).getLocalName();
        // children without a local name (text, comments) are skipped
        if (str != null)
        {
          str = localNodeList.item(i).getLocalName();
          if (str.equals(lookupStrings[2]))
          {
            Item localItem = Item.parse(localNodeList.item(i));
            localItemGroup.items.add(localItem);
          }
        }
        i++;
        if (bool) {
          continue;
        }
      }
      break;
    }
    if (localNodeList.getLength() == 0) {
      throw new XmlException(lookupStrings[3]);
    }
    return localItemGroup;
  }
  
  // Builds the lookup string table from the encoded literals.
  static
  {
    String[] arrayOfString = new String[4];
    int j = 0;
    String str1 = "";
    int n = str1.length();
    int k = '\016';
    int m = -1;
    int key = 66;
    boolean secondTable = false;
    for (;;)
    {
      m++;
      char[] arrayOfChar = str1.substring(m, m + k).toCharArray();
      int i3 = 0;
      do
      {
        int mask;
        switch (i3 % 7)
        {
        case 0: 
          mask = 80;
          break;
        case 1: 
          mask = 31;
          break;
        case 2: 
          mask = 40;
          break;
        case 3: 
          mask = 59;
          break;
        case 4: 
          mask = 42;
          break;
        case 5: 
          mask = 99;
          break;
        default: 
          mask = 116;
        }
        arrayOfChar[i3] = ((char)(arrayOfChar[i3] ^ (key ^ mask)));
        i3++;
      } while (i3 < arrayOfChar.length);
      arrayOfString[j++] = new String(arrayOfChar).intern();
      m += k;
      if (m < n)
      {
        k = str1.charAt(m);
        continue;
      }
      if (secondTable) {
        break;
      }
      str1 = "";
      n = "".length();
      k = '\r';
      m = -1;
      key = 71;
      secondTable = true;
    }
    lookupStrings = arrayOfString;
    tagName = lookupStrings[1];
  }
}

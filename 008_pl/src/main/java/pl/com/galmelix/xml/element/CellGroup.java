package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class CellGroup
  extends ElementList<Cell>
{
  public static final String tagName;
  private static final String[] lookupStrings;
  
  public CellGroup()
  {
    super(new Cell());
  }
  
  public byte[] serialize(String paramString1, String paramString2, String paramString3)
  {
    XmlWriter localXmlWriter = new XmlWriter(paramString2, paramString3);
    boolean bool = FeatureFlags.isDisabled();
    localXmlWriter.writePrefixed(paramString1 + lookupStrings[2], valid);
    int i = 0;
    for (;;)
    {
      if (i < this.items.size()) {
        localXmlWriter.writeRawBytes(this.items.get(i).serialize(paramString1, paramString2 + "", paramString3));
        i++;
        if (bool) {
          break;
        }
        if (!bool) {
          continue;
        }
      }
      localXmlWriter.writeOpenTag(paramString1 + lookupStrings[0]);
      break;
    }
    return localXmlWriter.getOutput();
  }
  
  public static CellGroup parse(Node paramNode, int paramInt)
    throws XmlException
  {
    CellGroup localCellGroup = new CellGroup();
    localCellGroup.setNode(paramNode);
    localCellGroup.setIndex(paramInt);
    boolean bool = FeatureFlags.isDisabled();
    NodeList localNodeList = paramNode.getChildNodes();
    int i = 0;
    for (;;)
    {
      if (i < localNodeList.getLength())
      {
        if (bool) {
          break;
        }
        String str = localNodeList.item(i).getLocalName();
        // children without a local name (text, comments) are skipped
        if (str != null)
        {
          str = localNodeList.item(i).getLocalName();
          if (str.equals(lookupStrings[3]))
          {
            Cell localCell = Cell.parse(localNodeList.item(i), paramInt);
            localCellGroup.items.add(localCell);
          }
        }
        i++;
        if (!bool) {
          continue;
        }
      }
      break;
    }
    if (localNodeList.getLength() == 0) {
      throw new XmlException(lookupStrings[1]);
    }
    return localCellGroup;
  }
  
  // Builds the lookup string table from the encoded literals.
  static
  {
    String[] arrayOfString = new String[4];
    int j = 0;
    String str1 = "";
    int n = str1.length();
    int k = '\030';
    int m = -1;
    int key = 71;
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
          mask = 45;
          break;
        case 1: 
          mask = 11;
          break;
        case 2: 
          mask = 107;
          break;
        case 3: 
          mask = 126;
          break;
        case 4: 
          mask = 66;
          break;
        case 5: 
          mask = 104;
          break;
        default: 
          mask = 38;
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
      k = '\030';
      m = -1;
      key = 25;
      secondTable = true;
    }
    lookupStrings = arrayOfString;
    tagName = lookupStrings[0];
  }
}

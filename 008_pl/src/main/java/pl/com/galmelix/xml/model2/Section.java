package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlBase
{
    public static final String CONSTANT_NAME;
    private String value = "";

    private ArrayList<Header> children = new ArrayList<Header>();

    private static final String[] STRINGS;

    // The string table is packed as length-prefixed segments, each one XOR-decoded with a rolling mask
    static
    {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '(';
        int key = 29;
        boolean lastPart = false;
        int pos = -1;
        while(true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do
            {
                int mask;
                switch(k % 7)
                {
                    case 0: mask = 23; break;
                    case 1: mask = 49; break;
                    case 2: mask = 106; break;
                    case 3: mask = 120; break;
                    case 4: mask = 108; break;
                    case 5: mask = 35; break;
                    default: mask = 12; break;
                }
                chars[k] = (char)(chars[k] ^ (key ^ mask));
                k++;
            }
            while(k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if(pos < packedLength)
            {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if(lastPart)
            {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0002';
            key = 35;
            pos = -1;
        }
        STRINGS = decoded;
        CONSTANT_NAME = STRINGS[4];
    }

    public static Section parse(Node node) throws Exception
    {
        Section o = new Section();
        o.setNode(node);

        Node attr = null;
        NamedNodeMap map = node.getAttributes();
        if((attr = map.getNamedItem(STRINGS[7]))!=null)
        {
            o.setValue((map.getNamedItem(STRINGS[6])).getNodeValue());
        }

        NodeList children = node.getChildNodes();
        for(int i=0; i<children.getLength(); i++)
        {
            String nodeName = null;
            if((nodeName = children.item(i).getLocalName()) != null)
            {
                if(nodeName.equals(STRINGS[1]))
                {
                    Header header = Header.parse(children.item(i));
                    o.getChildren().add(header);
                }
            }
        }


        if(o.getChildren().size() == 0)
          throw new Exception(STRINGS[0]);

        return o;
    }

    public byte[] serialize(String indentFormat, String charset)
    {
        XmlWriter w = new XmlWriter(indentFormat, charset);

        w.writeText(StringUtil.replace(STRINGS[3], STRINGS[2], charset), true);
        w.writeIndented(STRINGS[5]);

        if(value != null)     
        {
         w.writeAttribute(STRINGS[6], value);
        }      
        w.writeBlankLine(true);     
        for(int i=0; children.size()>0 && i<children.size(); i++)
        {
         w.writeRawBytes(children.get(i).serialize(indentFormat+"", charset));
        }      
        w.writeOpenTag(STRINGS[4]);

        return w.getOutput();
    }


  public ArrayList<Header> getChildren() 
  {
      return children;
  }


  public void setChildren(ArrayList<Header> children) 
  {
      this.children = children;
  }


  public String getValue() 
  {
      return value;
  }


  public void setValue(String value) 
  {
      this.value = value;
  }

}

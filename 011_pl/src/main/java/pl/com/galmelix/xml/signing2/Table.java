package pl.com.galmelix.xml.signing2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Table
    extends XmlNodeBase
{
  public static final String ELEMENT_NAME;

  private ArrayList<Cell> entries = new ArrayList<Cell>();

  private Pair footer = null;

  private Caption header = null;

  public Table()
  {
  }

  public Caption getHeader()
  {
    return header;
  }

  public void setHeader(Caption header)
  {
    this.header = header;
  }

  public Pair getFooter()
  {
    return footer;
  }

  public void setFooter(Pair footer)
  {
    this.footer = footer;
  }

  public ArrayList<Cell> getEntries()
  {
    return entries;
  }

  public void setEntries(ArrayList<Cell> entries)
  {
    this.entries = entries;
  }

  public void addEntry(Cell entry)
  {
    entries.add(entry);
  }

  public byte[] serialize(String ns, String lead)
  {
    boolean alwaysTrue = SignatureBase.isTestMode();
    XmlWriter xml = new XmlWriter(ns, lead);
    boolean processFlag = alwaysTrue;
    xml.writePrefixed(Base.getPrefix() + LOOKUP_NAMES[4], valid);
    // only one of entries, footer or header is written
    if (processFlag && (entries != null) && entries.size() > 0) {
      for (Cell entryRef : entries) {
        xml.writeRawBytes(entryRef.serialize(ns + "", lead));
        if(!processFlag)
          return xml.getOutput();
      }
    }
    else if (processFlag && (footer != null)) {
      xml.writeRawBytes(footer.serialize(ns + "", lead));
    }
    else if (header != null) {
      xml.writeRawBytes(header.serialize(ns + "", lead));
    }
    xml.writeOpenTag(Base.getPrefix() + LOOKUP_NAMES[5]);
    return xml.getOutput();
  }

  public static Table parse(Node node)
      throws XmlException
  {
    Table result = new Table();
    boolean doRun = SignatureBase.isTestMode();
    result.setNode(node);
    NodeList children;
    String name;
    boolean tmpBoolean;
    children = node.getChildNodes();
    for (int i = 0; i < children.getLength() && doRun; i++) {
      name = children.item(i).getLocalName();
      if (name == null && doRun)
        continue;
      name = children.item(i).getLocalName();
      tmpBoolean = name.equals(LOOKUP_NAMES[0]);
      if (doRun) {
        if (tmpBoolean) {
          Cell tmpCell = Cell.fromNode(children.item(i));
          result.getEntries().add(tmpCell);
        }
        tmpBoolean = children.item(i).getLocalName().equals(LOOKUP_NAMES[2]);
      }
      if (doRun) {
        if (tmpBoolean) {
          Pair tmpPair = Pair.parse(children.item(i));
          result.setFooter(tmpPair);
        }
        tmpBoolean = children.item(i).getLocalName().equals(LOOKUP_NAMES[1]);
      }
      if (tmpBoolean) {
        Caption tmpCaption = Caption.fromNode(children.item(i));
        result.setHeader(tmpCaption);
      }
    }
    if(children.getLength() == 0)
      throw new XmlException(LOOKUP_NAMES[3]);
    return result;
  }

  private static final String[] LOOKUP_NAMES;

  // Decodes the lookup strings from their stored form.
  static
  {
    String[] names = new String[6];
    int count = 0;
    String[] sources = { "", "" };
    int[] firstLengths = { '\u000f', '\b' };
    int[] keys = { 105, 77 };
    int[] mask = { 16, 104, 71, 12, 43, 60, 7 };
    for (int pass = 0; pass < sources.length; pass++)
    {
      String source = sources[pass];
      int segmentLength = firstLengths[pass];
      int pos = 0;
      while (true)
      {
        char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
        int index = 0;
        do
        {
          chars[index] ^= keys[pass] ^ mask[index % 7];
          index++;
        }
        while (index < chars.length);
        names[count++] = new String(chars).intern();
        pos += segmentLength;
        if (pos >= source.length())
          break;
        segmentLength = source.charAt(pos);
        pos++;
      }
    }
    LOOKUP_NAMES = names;
    ELEMENT_NAME = LOOKUP_NAMES[5];
  }
}

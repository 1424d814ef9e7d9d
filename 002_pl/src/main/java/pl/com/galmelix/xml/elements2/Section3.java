/*
 * Maps an XML element with an optional name attribute, a Block child and an optional Sheet child.
 * parse reads the attribute, then scans the children and delegates each recognised one to its
 * parser. serialize writes an opening line, the name attribute when present, the block, the
 * decoration, then a closing string. Tag and attribute names come from a string table decoded once
 * in the static initializer.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section3 extends XmlElement
{
  public Section3()
  {
  } //end constructor


  /**
   * Writes the opening and the optional name attribute, then a blank line controlled by dirty. It
   * then appends the block and any decoration as raw bytes serialized with the same indent, and
   * closes with indent plus a table entry.
   */
  public byte[] serialize(String indent, String em, String encoding)
  {
    XmlWriter xml = new XmlWriter(em, encoding);
    String indent2 = indent + strings[3];
    xml.writeIndented(indent2);
    if (name!=null)
      xml.writeAttribute(strings[5], name);
    xml.writeBlankLine(dirty);
    // block is used without a null check, so a Section3 needs a block set before serialize, or a
    // NullPointerException results.
    xml.writeRawBytes(block.serialize(indent, em+"", encoding));
    if (Section3.this.decoration!=null)
      xml.writeRawBytes(decoration.serialize(indent, em+"", encoding));
    xml.writeOpenTag(indent + strings[4]);
    return xml.getOutput();
  } //end serialize

  public String getName()
  {
    return name;
  } //end property name.get

  public void setName(String name)
  {
    this.name = name;
  } //end property name.set

  public Sheet getDecoration()
  {
    return decoration;
  } //end property decoration.get

  public void setDecoration(Sheet decoration)
  {
    this.decoration = decoration;
  } //end property decoration.set

  public Block getBlock()
  {
    return block;
  } //end property block.get

  public void setBlock(Block block)
  {
    this.block = block;
  } //end property block.set

  /**
   * Creates the result, records the node and level, copies the name attribute if present, and
   * parses recognised children. It rejects a node that has no child nodes.
   */
  public static Section3 parse(Node node, int lev)
  throws XmlException
  {
    Section3 retvar = new Section3();
    retvar.setNode(node);
    retvar.setIndex(lev);
    NamedNodeMap attributes = node.getAttributes();
    Node item = attributes.getNamedItem(strings[1]);
    if (item!=null)
    {
      retvar.setName(attributes.getNamedItem(strings[5]).getNodeValue());
    }
    NodeList children = node.getChildNodes();
    // Children with a null local name, such as text nodes, are skipped. A later Block or Sheet
    // child replaces an earlier one.
    for (int i=0; i<children.getLength(); i++)
    {
      String name = children.item(i).getLocalName();
      if (name==null)
        continue;
      name = children.item(i).getLocalName();
      if (name.equals(strings[6]))
      {
        retvar.setBlock(Block.parse(children.item(i), lev));
      }
      // This is a separate if rather than else-if, so both name tests run for every element child.
      if (children.item(i).getLocalName().equals(strings[2]))
      {
        retvar.setDecoration(Sheet.parse(children.item(i), lev));
      }
    } //end loop
    // This counts every child node, including text, so whitespace-only content passes even though
    // no Block was found.
    int length = children.getLength();
    if (length==0)
    {
      throw new XmlException(strings[0]);
    } //end if
    return retvar;
  } //end fun parse

  private String name;
  private Block block;
  private Sheet decoration;
  public static final String tagName;
  private static final String[] strings;
  // decodes the string table
  static {
    String[] decoded = new String[7];
    int count=0;
    String data="";
    int dataLength=data.length();
    int chunkLength=45;
    int pos=-1;
    int state=99;
    boolean secondPart=false;
    while (true)
    {
      pos++;
      char[] tab = data.substring(pos,pos+chunkLength).toCharArray();
      int m=0;
      do
      {
        int key;
        switch (m%7)
        {
          case 0:
            key = 69;
            break;

          case 1:
            key = 66;
            break;

          case 2:
            key = 37;
            break;

          case 3:
            key = 18;
            break;

          case 4:
            key = 2;
            break;

          case 5:
            key = 64;
            break;

          default:
            key = 92;
            break;
        }
        tab[m]=(char)(tab[m]^(state^key));
        m++;
      } while (m<tab.length);
      decoded[count++]=new String(tab).intern();
      pos+=chunkLength;
      if (pos<dataLength)
      {
        chunkLength=data.charAt(pos);
        continue;
      }
      if (secondPart)
        break;
      data="";
      dataLength=data.length();
      chunkLength=2;
      pos=-1;
      state=35;
      secondPart=true;
    }
    strings=decoded;
    tagName=strings[4];
  } //end static

} //end class

/*
 * Maps one XML element to a Java object with up to six typed parts and writes it back out as
 * bytes. parse walks the DOM node's direct children and hands each recognised element to the
 * matching type's parser, which fills the fields through the setters. serialize writes those parts
 * in a fixed order between an opening and a closing string. The element names, indent text and
 * tagName all come from a string table that the static initializer builds once when the class
 * loads.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.ClaimedRoles;
import pl.com.galmelix.xml.element2.Header3;
import pl.com.galmelix.xml.element2.Pages;
import pl.com.galmelix.xml.element2.Side;

public class Block extends XmlElement
{
  public Block()
  {
  } //end constructor


  /**
   * Builds the output in one XmlWriter. It writes an opening line from indent plus a table entry
   * and the dirty flag, then head, then body, sidebar, footer, margin and padding, each only when
   * set, and finally the closing text. Child output is copied in as raw bytes, and each child
   * receives the same indent and encoding.
   */
  public byte[] serialize(String indent, String em, String encoding)
  {
    XmlWriter xml = new XmlWriter(em, encoding);
    String indent2 = indent + strings[1];
    xml.writePrefixed(indent2, dirty);
    // head is used without a null check, so a head must be set before serialize is called or a
    // NullPointerException follows.
    xml.writeRawBytes(head.serialize(indent, encoding));
    if (body!=null)
      xml.writeRawBytes(body.serialize(indent, em+"", encoding));
    if (sidebar!=null)
      xml.writeRawBytes(sidebar.serialize(indent, em+"", encoding));
    if (footer!=null)
      xml.writeRawBytes(footer.serialize(indent, em+"", encoding));
    if (margin!=null)
      xml.writeRawBytes(margin.serialize(indent, em+"", encoding));
    if (padding!=null)
    xml.writeRawBytes(padding.write(indent, em+"", encoding));
    xml.writeOpenTag(indent + strings[2]);
    return xml.getOutput();
  } //end serialize

  public Header3 getHead()
  {
    return head;
  } //end property head.get

  public void setHead(Header3 head)
  {
    this.head = head;
  } //end property head.set

  public ClaimedRoles getBody()
  {
    return body;
  } //end property body.get

  public void setBody(ClaimedRoles body)
  {
    this.body = body;
  } //end property body.set

  public Pages getSidebar()
  {
    return sidebar;
  } //end property sidebar.get

  public void setSidebar(Pages sidebar)
  {
    this.sidebar = sidebar;
  } //end property sidebar.set

  public Side getFooter()
  {
    return footer;
  } //end property footer.get

  public void setFooter(Side footer)
  {
    this.footer = footer;
  } //end property footer.set

  public Layer getMargin()
  {
    return margin;
  } //end property margin.get

  public void setMargin(Layer margin)
  {
    this.margin = margin;
  } //end property margin.set

  public BlockElement getPadding()
  {
    return padding;
  } //end property padding.get

  public void setPadding(BlockElement padding)
  {
    this.padding = padding;
  } //end property padding.set

  /**
   * Reads every direct child once and stores what it parses on a new Block. Each child parser gets
   * lev except Header3. Names that match no table entry are ignored. A repeated name overwrites
   * the earlier result, because each setter just replaces its field.
   */
  public static Block parse(Node node, int lev)
  throws XmlException
  {
    Block retvar = new Block();
    retvar.setNode(node);
    retvar.setIndex(lev);
    NodeList children = node.getChildNodes();
    for (int i=0; i<children.getLength(); i++)
    {
      String name = children.item(i).getLocalName();
      // Text, comment and other non-element nodes have a null local name and are skipped here.
      if (name==null)
        continue;
      name = children.item(i).getLocalName();
      // The else-if chain stops at the first matching entry, so each child fills at most one
      // field.
      if (name.equals(strings[5]))
      {
        retvar.setHead(Header3.parse(children.item(i)));
      }
      else if (children.item(i).getLocalName().equals(strings[0]))
      {
        retvar.setBody(ClaimedRoles.parse(children.item(i), lev));
      }
      else if (children.item(i).getLocalName().equals(strings[3]))
      {
        retvar.setSidebar(Pages.parse(children.item(i), lev));
      }
      else if (children.item(i).getLocalName().equals(strings[7]))
      {
        retvar.setFooter(Side.parse(children.item(i), lev));
      }
      else if (children.item(i).getLocalName().equals(strings[4]))
      {
        retvar.setMargin(Layer.parse(children.item(i), lev));
      }
      else if (children.item(i).getLocalName().equals(strings[6]))
      {
        retvar.setPadding(BlockElement.parse(children.item(i), lev));
      }
    } //end loop
    return retvar;
  } //end fun parse

  private Header3 head;
  private ClaimedRoles body;
  private Pages sidebar;
  private Side footer;
  private Layer margin;
  private BlockElement padding;
  /**
   * Assigned from the decoded table at class initialisation, so it is only usable after the static
   * block has run.
   */
  public static final String tagName;
  private static final String[] strings;
  // decodes the string table
  static {
    String[] decoded = new String[8];
    int count=0;
    String data="";
    int dataLength=data.length();
    int chunkLength=18;
    int pos=-1;
    int state=33;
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
            key = 98;
            break;

          case 1:
            key = 95;
            break;

          case 2:
            key = 16;
            break;

          case 3:
            key = 119;
            break;

          case 4:
            key = 70;
            break;

          case 5:
            key = 11;
            break;

          default:
            key = 25;
            break;
        }
        tab[m]=(char)(tab[m]^(state^key));
        m++;
      } while (m<tab.length);
      // Entries are stored in the order their chunks are read, so every index used in this class
      // depends on that order.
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
      chunkLength=10;
      pos=-1;
      state=21;
      secondPart=true;
    }
    strings=decoded;
    tagName=strings[2];
  } //end static

} //end class

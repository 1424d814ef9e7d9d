/*
 * Holds a report's header, image entries, row lists and cell sections, and converts them between a
 * DOM subtree and XML bytes. Element names come from the keys table, which the static block fills
 * once. parse matches each child's local name against that table, and serialize writes each part
 * through that part's own serializer. Both methods first call Guard.flags(), and a null result
 * narrows them: parse then looks at the first child only, and serialize writes at most the first
 * cell.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Report extends XmlNodeHolder {

 private Header header=null;
 /**
  * Elements are cast to CommitmentTypeIndication in serialize, so an element of any other type
  * makes it throw ClassCastException.
  */
 private ArrayList images=new ArrayList();
 /**
  * serialize and getRowArray treat every element as a CertIdList.
  */
 private ArrayList rows=new ArrayList();
 /**
  * Elements are cast to XmlSectionNode when serialized.
  */
 private ArrayList cells=new ArrayList();

 public static final String NAME;  
 private static final String[] keys; 
 // decodes the string table
 static {
  String[] decoded = new String[6];
  int count = 0;
  String packed = "";
  int packedLength = packed.length();
  // Length of the first segment; after each segment, the char that follows gives the next
  // segment's length.
  char partLength = '\u0018';
  int pos = -1;
  int key = 45;
  boolean secondPart = false;
  while (true) {
   pos++;
   // pos starts at -1, or sits on the length char, so the increment makes each segment start just
   // after it.
   char[] chars = packed.substring(pos, pos + partLength).toCharArray();
   int n = 0;
   do {
    int mask;
    switch (n % 7) {
     case 0: mask = 78; break;
     case 1: mask = 67; break;
     case 2: mask = 27; break;
     case 3: mask = 123; break;
     case 4: mask = 68; break;
     case 5: mask = 118; break;
     default: mask = 95; break;
    }
    // Each char is XORed with key ^ mask, where the mask cycles through seven values by position;
    // the first char of the first source uses 45 ^ 78 = 99.
    chars[n] = (char) (chars[n] ^ (key ^ mask));
    n++;
   } while (n < chars.length);
   decoded[count++] = new String(chars).intern();
   if ((pos += partLength) < packedLength) {
    partLength = packed.charAt(pos);
    continue;
   }
   // After the first source is used up, the second is read with segment length 16 and key 114;
   // when the second source ends too, the loop exits.
   if (secondPart) break;
   packed = "";
   packedLength = packed.length();
   partLength = '\u0010';
   pos = -1;
   key = 114;
   secondPart = true;
  }
  keys = decoded;
  // NAME is the entry that serialize passes to writeOpenTag as its last write.
  NAME = keys[1];
 }

 /**
  * Renvoie le contenu des lignes du rapport
  * @return contenu complet du rapport
  */
public ArrayList getRows ()
 {
  // Returns the live list, so adding to it changes what serialize writes.
  return rows;
 }

/**
 * Renvoie les données du rapport sous forme de tableau
 * @return Données du rapport sous forme d'un tableau d'objet CertIdList
 */
 public CertIdList[] getRowArray ()
 {
  // toArray fills the presized array; an element that is not a CertIdList raises
  // ArrayStoreException.
  CertIdList[] c = new CertIdList[rows.size()];
  return (CertIdList[]) rows.toArray(c);
 }
/**
 * Stocke les données d'un rapport
 * @param rws Données du rapport
 */
public void setRows (ArrayList rws)
 {
  // The list is stored by reference, so later changes by the caller show up here.
  rows = rws;
 }

 public ArrayList getImages()
 {
  return images;
 }

 public void setImages(ArrayList imgs)
 {
  images=imgs;
 }

 public ArrayList getCells ()
 {
  return cells;
 }  

 public void setCells(ArrayList holders)
 {
  cells = holders;  
 }

 public Header getHeader()
 {
  return header;
 }
 public void setHeader(Header header) {
  this.header = header;
 }


 

 /**
  * <p>Construit le XML du rapport.</p>
  * @param ident pr&eacute;fixe
  * @return tableau de bytes contenant le XML
  */
 public byte[] serialize(String ident, String root, String format) {
        int[] _flag = Guard.flags();
  XmlWriter out = new XmlWriter(root, format);
  // active is inherited from XmlNodeHolder and is passed along with the prefixed element name.
  out.writePrefixed(ident + keys[3], active); //open tag
  // With flags, the header is written first, then images, rows and cells, and that sequence is the
  // order of child elements in the output.
  if (_flag != null) if(header!=null)out.writeRawBytes(header.encrypt(root+"",format));

  if (_flag != null) if(images!=null)for(int i=0;i<images.size();i++)out.writeRawBytes(((CommitmentTypeIndication) images.get(i)).serialize(ident,root+"",format));
  if (_flag != null) if(rows!=null)for(int i=0;i<rows.size();i++)out.writeRawBytes(((CertIdList) rows.get(i)).serialize(ident,root+"",format));
  if (_flag != null) if(cells!=null)for(int i=0;i<cells.size();i++) out.writeRawBytes(((XmlSectionNode) cells.get(i)).toBytes(ident, root+"", format));
  // without flags only the first cell is written and the element is left open
  if (_flag == null && images != null && cells.size() > 0) {
   out.writeRawBytes(((XmlSectionNode) cells.get(0)).toBytes(ident, root+"", format));
   return out.getOutput();
  }
  // Reached when flags are present, or when images is null or cells is empty.
  out.writeOpenTag(ident + keys[1]); //close tag
  return out.getOutput();
 }

 /**
  * <p>Parse a XML source.</p>
  * @param node report node
  * @return the parsed report
  * @throws XmlException 
  */
 public static Report parse(Node node, int index) throws XmlException {
        int[] _flag = Guard.flags();
  Report doc = new Report();
  doc.setNode(node);
  doc.setIndex(index);
  NodeList children = node.getChildNodes();
  boolean b;
  for (int i = 0; i < children.getLength(); i++) {

        // DOM gives a null local name for non-element children such as text nodes; with flags,
        // those children are skipped.
        String fld=children.item(i).getLocalName();
        if (_flag != null) {
                if (fld == null) continue;
                fld=children.item(i).getLocalName();
        }
        // Each match ends with continue, so a child lands in one place at most; a second header
        // child replaces the first.
        b=fld.equals(keys[4]);
        if (_flag != null) {
                if (b) {
                        doc.setHeader(Header.parse(children.item(i))); 
                        continue;
                }
                b=children.item(i).getLocalName().equals(keys[0]);
                if (b) {
                        doc.getImages().add(CommitmentTypeIndication.parse(children.item(i),index)); 
                        continue;
                }   
                b=children.item(i).getLocalName().equals(keys[5]);
                if (b) {
                        doc.getRows().add(CertIdList.parse(children.item(i),index)); 
                        continue;
                }
                b=children.item(i).getLocalName().equals(keys[2]);
        }
  // Without flags, b still holds the keys[4] comparison, so a child matching it is added as a
  // cell.
  if (b) {
                doc.getCells().add(XmlSectionNode.parse(children.item(i),index)); 
        }
   // Without flags, the loop stops after the first child.
   if (_flag == null) break;
        }
  return doc;
 }
}

/*
 * Builds a Settings2 from a DOM element in one pass: fromNode checks the element's local name,
 * then hands each direct child, by its local name, to the matching parser (Attributes,
 * PropertyMap, ContainerElement, Properties2) and stores the result in the field of that type. One
 * child kind is a list whose own children are parsed into Record items. Children with other names
 * are ignored, and fields whose child is absent stay null. The tag names come from lookups, filled
 * once by the static block when the class loads.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class Settings2 extends XmlElement {

public static final String ROOT_KEY;

private ContainerElement header;
private Attributes attributes;
private PropertyMap layout;
private Properties2 properties;
/**
 * Starts as an empty list, so getItems gives an empty list rather than null when the element has
 * no list child.
 */
private ArrayList<Record> items = new ArrayList<>();

public ContainerElement getHeader() {
return header;}

public void setHeader(ContainerElement header) {
this.header = header;}

public Attributes getAttributes() {
return attributes;}

public void setAttributes(Attributes attributes) {
this.attributes = attributes;}

public PropertyMap getLayout() {
return layout;}

public void setLayout(PropertyMap layout) {
this.layout = layout;}

public Properties2 getProperties() {
return properties;}

public void setProperties(Properties2 properties) {
this.properties = properties;}

public ArrayList<Record> getItems() {
return items;}

public void setItems(ArrayList<Record> items) {
this.items = items;}

public static Settings2 fromNode(Node node) throws Exception {
	
{
XmlElement[] _finalizers = Attribute.getParts();
Settings2 result = new Settings2();
// Declared outside the loop, so if the list element appears more than once, the records of every
// occurrence are appended to this one list.
ArrayList<Record> lst_items = new ArrayList<>();
if (node.getLocalName().equals(lookups[4]))
{  
NodeList children = node.getChildNodes();
for (int i = 0; i < children.getLength(); i++)
{
	
String tag = children.item(i).getLocalName();
if (tag == null){
continue;
}
tag = children.item(i).getLocalName();
// A repeated child name does not fail; the later child's parse result overwrites the earlier one
// in its field.
if(tag.equals(lookups[5]))
{	
Attributes obj_attributes = Attributes.fromNode(children.item(i));
result.setAttributes(obj_attributes);
}
else if(children.item(i).getLocalName().equals(lookups[0]))
{	
PropertyMap obj_layout = PropertyMap.fromNode(children.item(i));
result.setLayout(obj_layout);
}
else if(children.item(i).getLocalName().equals(lookups[1]))
{	
ContainerElement obj_header = ContainerElement.parse(children.item(i));
result.setHeader(obj_header);
}
else if(children.item(i).getLocalName().equals(lookups[6]))
{	
Properties2 obj_properties = Properties2.fromNode(children.item(i));
result.setProperties(obj_properties);
}
else if(children.item(i).getLocalName().equals(lookups[7]))
{	
NodeList items = children.item(i).getChildNodes();
for (int j = 0; j < items.getLength(); j++)
{
	
String item = items.item(j).getLocalName();
// Nodes inside the list with no local name, such as whitespace text, are skipped before the name
// check.
if (item == null){
continue;
}
item = items.item(j).getLocalName();
if(item.equals(lookups[8]))
{	
// Only list children with the expected record name are parsed; any other element inside the list
// is ignored.
lst_items.add(Record.parse(items.item(j)));
}
}
result.setItems(lst_items);
}
}
return result;
}
// Thrown only when the element's own local name does not match; failures inside a child's parser
// are not caught and propagate from fromNode.
throw new XmlException(lookups[2]);
}}

private static                                           Exception unwrap(Exception ex){return ex;}

	
private static final String[] lookups;
// decodes the packed tag names into lookups
static{
 String[] aux = new String[9];
 int count = 0;
 String packed = "";
 int packedLength = packed.length();
 char chunkLength = '\f';
 int seed = 53;
 boolean lastPart = false;
 int pos = -1;
 // Same two-pass loop as in the sibling classes: chunk lengths are read from the packed text, each
 // char is XORed with seed ^ a position mask, and the nine results are interned into aux.
 while (true) {
  pos++;
  char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
  int index = 0;
  do {
   int mask;
   switch (index % 7) {
    case 0:
     mask = 71;
     break;
    case 1:
     mask = 43;
     break;
    case 2:
     mask = 54;
     break;
    case 3:
     mask = 100;
     break;
    case 4:
     mask = 30;
     break;
    case 5:
     mask = 86;
     break;
    default:
     mask = 37;
     break;
   }
   chars[index] = (char) (chars[index] ^ (seed ^ mask));
   index++;
  } while (index < chars.length);
  aux[count++] = new String(chars).intern();
  pos += chunkLength;
  if (pos < packedLength) {
   chunkLength = packed.charAt(pos);
   continue;
  }
  if (lastPart) {
   break;
  }
  packed = "";
  packedLength = packed.length();
  chunkLength = '\u0017';
  seed = 19;
  lastPart = true;
  pos = -1;
 }
lookups = aux;
ROOT_KEY = lookups[3];}

}

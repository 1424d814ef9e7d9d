/*
 * Holds one descriptor record made of eight single-valued children plus two ordered lists, Header
 * items and Checksum entries. It is filled either from a DOM element by parseNode, which routes
 * each child by its local name, or from an AsnRecord by fromRecord, which converts each record
 * field with toString. serialize writes the heading line, the root tag, and every child in one
 * fixed order, delegating each child's bytes to that child's own sign or serialize method. The
 * private add methods are the only code here that appends to the lists. Callers can still change
 * the lists through getItems and getEntries.
 */
package pl.com.galmelix.xml.manifest;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.AsnRecord;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.account.Body;
import pl.com.galmelix.xml.account.Header;
import pl.com.galmelix.xml.account.Host;
import pl.com.galmelix.xml.account.Method;
import pl.com.galmelix.xml.account.Path;
import pl.com.galmelix.xml.account.Query;
import pl.com.galmelix.xml.account.XmlCodec;

public class Descriptor extends XmlNodeHolder {
   /**
    * Root tag name, passed to writer.writePrefixed and writer.writeOpenTag around the children.
    */
   public static final String rootElement;

   private XmlCodec name = null;

   private Method version = null;

   private Host type = null;

   /**
    * Raw list of Header objects. getItemArray copies it into a Header[], so anything else added
    * through getItems would make that copy fail with ArrayStoreException.
    */
   private ArrayList items = new ArrayList();

   /**
    * Raw list of Checksum objects. getEntryArray relies on every element being a Checksum.
    */
   private ArrayList entries = new ArrayList();

   private Query secret = null;

   private Path encoding = null;

   private Body mode = null;

   private Digest digest = null;

/**
 * Builds a fresh typed array on every call, in list order. An empty list gives a zero-length
 * array.
 */
public Header[] getItemArray() {
      Header[] dest = new Header[items.size()];
      return (Header[]) items.toArray(dest);
   }

   /**
    * Returns the checksum list as an array.
    * @return Checksum[]
	*/
   public Checksum[] getEntryArray() {
      // Same copying rule as getItemArray, for Checksum entries.
      Checksum[] dest = new Checksum[entries.size()];
      return (Checksum[]) entries.toArray(dest);
   }

   public Digest getDigest () {
      return this.digest;
   }

   public void setDigest (Digest digest) {
      this.digest = digest;
   }

   /**
    * @return ArrayList
    */
   public ArrayList getEntries() {
      // Returns the live list, not a copy, so changes made by the caller show up in later
      // serialize output.
      return this.entries;
   }

   public Host getType () {
      return this.type;
   }

   public void setType (Host type) {
      this.type = type;
   }

   /**
    * Returns array list of Item objects
	* @return ArrayList
	*/
   public ArrayList getItems() {
      // Live list, as with getEntries.
      return this.items;
   }

   public Query getSecret () {
      return this.secret;
   }

   public void setSecret (Query secret) {
      this.secret = secret;
   }

   public Path getEncoding () {
      return this.encoding;
   }

   public void setEncoding (Path encoding) {
      this.encoding = encoding;
   }

   public Body getMode () {
      return this.mode;
   }

   public void setMode (Body mode) {
      this.mode = mode;
   }

   public Method getVersion () {
      return this.version;
   }

   public void setVersion (Method version) {
      this.version = version;
   }

   public XmlCodec getName () {
      return this.name;
   }

   public void setName (XmlCodec name) {
      this.name = name;
   }

   /**
    * Every single-valued field must be set before calling this, since each one is dereferenced
    * without a null check. The heading line is strings[1] with each occurrence of strings[0]
    * replaced by the encoding name. Children are written in this order: name, version, type,
    * items, entries, secret, encoding, mode, digest. This order is independent of the element
    * order parseNode accepted.
    */
   public byte[] serialize (String indentSpaces, String encoding) {
      // create XML writer
      XmlWriter writer = new XmlWriter(indentSpaces, encoding);
      // write heading line
      writer.writeText(StringUtil.replace(strings[1],
         strings[0],
         encoding), true);
      // write root element open tag
      writer.writePrefixed(rootElement, active);
      // write name
      writer.writeRawBytes(name.serialize(indentSpaces + "", encoding));
      // write version
      writer.writeRawBytes(version.sign(indentSpaces + "", encoding));
      // write type
      writer.writeRawBytes(type.sign(indentSpaces + "", encoding));
      // iterate through items
      for (int i1 = 0; i1 < getItemArray().length; i1++) {
         // getItemArray is called on each loop test and each pass, building a new array every
         // time. The items are still written in list order.
         writer.writeRawBytes(getItemArray()[i1].sign(indentSpaces + "", encoding));
      }
      // iterate through entries
      for (int i1 = 0; i1 < getEntryArray().length; i1++) {
         // Entries are written with serialize, which wraps each value in Checksum.tagName, whereas
         // the other children use sign.
         writer.writeRawBytes(getEntryArray()[i1].serialize(indentSpaces + "", encoding));
      }
      // write secret
      writer.writeRawBytes(secret.sign(indentSpaces + "", encoding));
      // write encoding
      writer.writeRawBytes(this.encoding.sign(indentSpaces + "", encoding));
      // write mode
      writer.writeRawBytes(mode.sign(indentSpaces + "", encoding));
      // write digest
      writer.writeRawBytes(digest.serialize(indentSpaces + "", encoding));
      // write root element close tag
      writer.writeOpenTag(rootElement);
      // finish and return
      return writer.getOutput();
   }

   /**
    * Parses all child XML nodes
    * @param node
    * @return
    * @throws XmlException
    */
   public static Descriptor parseNode(Node node) throws XmlException {
      // create instance to fill and return
      Descriptor descriptor = new Descriptor();
      // save node
      descriptor.setNode(node);
      // iterate through children
      NodeList list = node.getChildNodes();
      // Children whose local name is null, such as text and comment nodes, are skipped. Unknown
      // names are silently ignored. For a single-valued child that appears more than once, the
      // last occurrence wins. Item and entry elements are appended in document order. A missing
      // child leaves its field null, which makes a later serialize fail.
      for (int i = 0; i < list.getLength(); i++) {
         // use built-in tag name parser (without namespace)
         if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[9])) {
            XmlCodec next = null;
            next = XmlCodec.parse(list.item(i));
            descriptor.setName(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[8])) {
            Method next = null;
            next = Method.parse(list.item(i));
            descriptor.setVersion(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[10])) {
            Host next = null;
            next = Host.parse(list.item(i));
            descriptor.setType(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[4])) {
            Header next = null;
            next = Header.parse(list.item(i));
            // add to array list
            descriptor.addItem(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[5])) {
            Checksum next = null;
            // Checksum.parseNode throws XmlException if the local name does not match
            // Checksum.tagName. It reads only the first child node's value, so an empty element
            // fails.
            next = Checksum.parseNode(list.item(i));
            // add to array list
            descriptor.addEntry(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[2])) {
            Query next = null;
            next = Query.parse(list.item(i));
            descriptor.setSecret(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[7])) {
            Path next = null;
            next = Path.parse(list.item(i));
            descriptor.setEncoding(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[3])) {
            Body next = null;
            next = Body.parse(list.item(i));
            descriptor.setMode(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[6])) {
            Digest next = null;
            // Digest.parseNode applies the same name check and first-child rule as
            // Checksum.parseNode.
            next = Digest.parseNode(list.item(i));
            descriptor.setDigest(next);
         } 
      }
      // return filled object
      return descriptor;
   }

   /**
    * Adds new <code>Item</code>
	*/
   private void addItem(Header item) {
      // Private, so only parseNode and fromRecord fill the list through this path.
      this.items.add(item);
   }

   /**
    * Adds new <code>Checksum</code>
	*/
   private void addEntry(Checksum entry) {
      this.entries.add(entry);
   }

   /**
    * Builds descriptor from an <code>AsnRecord</code> record
	* @param asnDescriptor
	* @return
	*/
   public static Descriptor fromRecord(AsnRecord asnDescriptor) {
      // create descriptor object
      Descriptor descriptor = new Descriptor();
      // fill descriptor from Asn1Bytes
      XmlCodec name = new XmlCodec();
      // Each field becomes the toString of the matching record getter. Every getter must therefore
      // return a non-null value, or this method throws NullPointerException.
      name.setValue(asnDescriptor.getVersion().toString());
      descriptor.setName(name);
      Method version = new Method();
      version.setValue(asnDescriptor.getLabel().toString());
      descriptor.setVersion(version);
      Host type = new Host();
      type.setValue(asnDescriptor.getOid().toString());
      descriptor.setType(type);
      // items
      for (int i = 0; i < asnDescriptor.getTagArray().length; i++) {
         Header item = new Header();
         item.setValue(asnDescriptor.getTagArray()[i].toString());
         descriptor.addItem(item);
      }
      // entries
      for (int i = 0; i < asnDescriptor.getAttributeArray().length; i++) {
         Checksum entry = new Checksum();
         entry.setValue(asnDescriptor.getAttributeArray()[i].toString());
         descriptor.addEntry(entry);
      }
      // secret
      Query secret = new Query();
      secret.setValue(asnDescriptor.getData().toString());
      descriptor.setSecret(secret);
      // encoding
      Path encoding = new Path();
      encoding.setValue(asnDescriptor.getChecksum().toString());
      descriptor.setEncoding(encoding);
      // mode
      Body mode = new Body();
      mode.setValue(asnDescriptor.getSignature().toString());
      descriptor.setMode(mode);
      // digest
      Digest digest = new Digest();
      // The digest value is the record's parameters converted to a date and formatted by
      // DateUtils.formatUtcDate, not a toString as for the other fields.
      digest.setValue(DateUtils.formatUtcDate(asnDescriptor.getParameters().toDate()));
      descriptor.setDigest(digest);
      // return filled descriptor
      return descriptor;
   }

   public static boolean verbose;
   /**
    * Eleven decoded values: [0] is the placeholder replaced by the encoding name, [1] is the
    * heading template, and [2] through [10] are the child element names matched in parseNode.
    */
   private static final String[] strings;

   static {
      rootElement = decode("");
      String[] t = new String[11];
      t[0] = decode("");
      t[1] = decode("");
      t[2] = decode("");
      t[3] = decode("");
      t[4] = decode("");
      t[5] = decode("");
      t[6] = decode("");
      t[7] = decode("");
      t[8] = decode("");
      t[9] = decode("");
      t[10] = decode("");
      strings = t;
   }

   // strings are stored XOR-masked
   private static String decode(String masked) {
      // Each character is XORed with the key for its position modulo five, cycling through 14, 27,
      // 22, 6, 17. For example, index 8 gives 8 % 5 = 3, so key 6 is used.
      char[] chars = masked.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 14;
               break;
            case 1:
               key = 27;
               break;
            case 2:
               key = 22;
               break;
            case 3:
               key = 6;
               break;
            default:
               key = 17;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}

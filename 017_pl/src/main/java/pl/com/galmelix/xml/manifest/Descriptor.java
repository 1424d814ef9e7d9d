package pl.com.galmelix.xml.manifest;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.cert.Asn1Bytes;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Descriptor extends XmlNodeHolder {
   public static final String rootElement;

   private Name name = null;

   private Version version = null;

   private Type type = null;

   private ArrayList items = new ArrayList();

   private ArrayList entries = new ArrayList();

   private Secret secret = null;

   private Encoding encoding = null;

   private Mode mode = null;

   private Digest digest = null;

public Item[] getItemArray() {
      Item[] dest = new Item[items.size()];
      return (Item[]) items.toArray(dest);
   }

   /**
    * Returns the checksum list as an array.
    * @return Checksum[]
	*/
   public Checksum[] getEntryArray() {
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
      return this.entries;
   }

   public Type getType () {
      return this.type;
   }

   public void setType (Type type) {
      this.type = type;
   }

   /**
    * Returns array list of Item objects
	* @return ArrayList
	*/
   public ArrayList getItems() {
      return this.items;
   }

   public Secret getSecret () {
      return this.secret;
   }

   public void setSecret (Secret secret) {
      this.secret = secret;
   }

   public Encoding getEncoding () {
      return this.encoding;
   }

   public void setEncoding (Encoding encoding) {
      this.encoding = encoding;
   }

   public Mode getMode () {
      return this.mode;
   }

   public void setMode (Mode mode) {
      this.mode = mode;
   }

   public Version getVersion () {
      return this.version;
   }

   public void setVersion (Version version) {
      this.version = version;
   }

   public Name getName () {
      return this.name;
   }

   public void setName (Name name) {
      this.name = name;
   }

   public byte[] serialize (String indentSpaces, String encoding) {
      // create XML writer
      XmlWriter writer = new XmlWriter(indentSpaces, encoding);
      // write heading line
      writer.writeText(StringUtil.replace(strings[1],
         strings[0],
         encoding), true);
      // write root element open tag
      writer.writeIndentedLine(rootElement, active);
      // write name
      writer.writeRawBytes(name.serialize(indentSpaces + "", encoding));
      // write version
      writer.writeRawBytes(version.serialize(indentSpaces + "", encoding));
      // write type
      writer.writeRawBytes(type.serialize(indentSpaces + "", encoding));
      // iterate through items
      for (int i1 = 0; i1 < getItemArray().length; i1++) {
         writer.writeRawBytes(getItemArray()[i1].serialize(indentSpaces + "", encoding));
      }
      // iterate through entries
      for (int i1 = 0; i1 < getEntryArray().length; i1++) {
         writer.writeRawBytes(getEntryArray()[i1].serialize(indentSpaces + "", encoding));
      }
      // write secret
      writer.writeRawBytes(secret.serialize(indentSpaces + "", encoding));
      // write encoding
      writer.writeRawBytes(this.encoding.serialize(indentSpaces + "", encoding));
      // write mode
      writer.writeRawBytes(mode.serialize(indentSpaces + "", encoding));
      // write digest
      writer.writeRawBytes(digest.serialize(indentSpaces + "", encoding));
      // write root element close tag
      writer.writeOpenTag(rootElement);
      // finish and return
      return writer.toBytes();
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
      for (int i = 0; i < list.getLength(); i++) {
         // use built-in tag name parser (without namespace)
         if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[9])) {
            Name next = null;
            next = Name.parseNode(list.item(i));
            descriptor.setName(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[8])) {
            Version next = null;
            next = Version.parseNode(list.item(i));
            descriptor.setVersion(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[10])) {
            Type next = null;
            next = Type.parseNode(list.item(i));
            descriptor.setType(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[4])) {
            Item next = null;
            next = Item.parseNode(list.item(i));
            // add to array list
            descriptor.addItem(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[5])) {
            Checksum next = null;
            next = Checksum.parseNode(list.item(i));
            // add to array list
            descriptor.addEntry(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[2])) {
            Secret next = null;
            next = Secret.parseNode(list.item(i));
            descriptor.setSecret(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[7])) {
            Encoding next = null;
            next = Encoding.parseNode(list.item(i));
            descriptor.setEncoding(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[3])) {
            Mode next = null;
            next = Mode.parseNode(list.item(i));
            descriptor.setMode(next);
         } else if ((null != list.item(i).getLocalName()) && list.item(i).getLocalName().equals(strings[6])) {
            Digest next = null;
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
   private void addItem(Item item) {
      this.items.add(item);
   }

   /**
    * Adds new <code>Checksum</code>
	*/
   private void addEntry(Checksum entry) {
      this.entries.add(entry);
   }

   /**
    * Builds descriptor from an <code>Asn1Bytes</code> record
	* @param asnDescriptor
	* @return
	*/
   public static Descriptor fromRecord(Asn1Bytes asnDescriptor) {
      // create descriptor object
      Descriptor descriptor = new Descriptor();
      // fill descriptor from Asn1Bytes
      Name name = new Name();
      name.setValue(asnDescriptor.getName().toString());
      descriptor.setName(name);
      Version version = new Version();
      version.setValue(asnDescriptor.getVersion().toString());
      descriptor.setVersion(version);
      Type type = new Type();
      type.setValue(asnDescriptor.getType().toString());
      descriptor.setType(type);
      // items
      for (int i = 0; i < asnDescriptor.getItems().length; i++) {
         Item item = new Item();
         item.setValue(asnDescriptor.getItems()[i].toString());
         descriptor.addItem(item);
      }
      // entries
      for (int i = 0; i < asnDescriptor.getEntries().length; i++) {
         Checksum entry = new Checksum();
         entry.setValue(asnDescriptor.getEntries()[i].toString());
         descriptor.addEntry(entry);
      }
      // secret
      Secret secret = new Secret();
      secret.setValue(asnDescriptor.getSecret().toString());
      descriptor.setSecret(secret);
      // encoding
      Encoding encoding = new Encoding();
      encoding.setValue(asnDescriptor.getEncoding().toString());
      descriptor.setEncoding(encoding);
      // mode
      Mode mode = new Mode();
      mode.setValue(asnDescriptor.getMode().toString());
      descriptor.setMode(mode);
      // digest
      Digest digest = new Digest();
      digest.setValue(FileUtils.encode(asnDescriptor.getDigest().getValue()));
      descriptor.setDigest(digest);
      // return filled descriptor
      return descriptor;
   }

   public static boolean verbose;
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

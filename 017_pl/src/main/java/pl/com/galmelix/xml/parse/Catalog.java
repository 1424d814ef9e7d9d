/*
 * Holds a catalog of task entries in six lists plus an optional LogParams. parse builds it from a
 * DOM element, and encode writes it back as XML bytes. parse sends each child element, by local
 * name, to the matching task type's static decode and appends the result. encode walks the lists
 * in a fixed order (verifying, signing, signature task lists, EArchiwum, encrypting, decrypting)
 * and copies each entry's own XML bytes into one XmlWriter. Both methods read the static
 * SignerBase.dirty flag once on entry, and when it is set they skip most of their work.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.DecryptingTask;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.EncryptingTask;
import pl.com.galmelix.xml.tasks.LogParams;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;
import pl.com.galmelix.xml.element2.SignerBase;

public class Catalog extends XmlNodeHolder {

	/**
	 * Element name that encode writes for the catalog itself; inside encode the parameter of the
	 * same name shadows it, so the code there refers to it as Catalog.rootName.
	 */
	public static final String rootName = decode("");	
		
	/**
	 * Shared table indexed by position: parse uses entries 1 to 4 and 6 to 8 as child element
	 * names and entry 5 as the empty-element message, encode uses entries 9 and 10, and entry 0 is
	 * the default encoding.
	 */
	private static final String[] lookupStrings = {decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

	/**
	 * The raw lists must hold only the type that their to...Array method casts to (VerifyingTask,
	 * SigningTask, SignatureTaskList, EArchiwumTask), or that method fails with
	 * ArrayStoreException.
	 */
	private ArrayList recordEntries = new ArrayList();
	
	private ArrayList documentEntries = new ArrayList();
	
	private ArrayList itemGroupEntries = new ArrayList();
	
	private ArrayList noticeEntries = new ArrayList();
	
	private ArrayList<EncryptingTask> queueEntries = new ArrayList<EncryptingTask>();
	
	private ArrayList<DecryptingTask> keyEntries = new ArrayList<DecryptingTask>();
	
	/**
	 * parse fills this from the settings child, and if several appear the last one wins; encode
	 * never writes it.
	 */
	private LogParams settings = null;	
	
	// Constant strings are stored masked with a repeating five-value XOR key
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		// i modulo 5 picks the key, so characters 0, 5 and 10 share one key; XOR is its own
		// inverse, so the same routine both masks and unmasks.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 117;
				break;
			case 1:
				key = 74;
				break;
			case 2:
				key = 127;
				break;
			case 3:
				key = 65;
				break;
			default:
				key = 120;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the pooled instance, so repeated calls with equal results give the same
		// object.
		return new String(chars).intern();
	}
	
	/**
	 * The getters return the live lists, not copies, so anything added through them is written by
	 * a later encode.
	 */
	public ArrayList getRecordEntries() {
		return recordEntries;
	}

	public ArrayList getDocumentEntries() {
		return documentEntries;
	}

	public ArrayList getItemGroupEntries() {
		return itemGroupEntries;
	}

	public ArrayList getNoticeEntries() {
		return noticeEntries;
	}

	public ArrayList<EncryptingTask> getQueueEntries() {
		return queueEntries;
	}

	public ArrayList<DecryptingTask> getKeyEntries() {
		return keyEntries;
	}

	/**
	 * Replaces the list outright; encode calls size() on it, so it must not be null.
	 */
	public void setKeyEntries(ArrayList<DecryptingTask> keyEntries) {
		this.keyEntries = keyEntries;
	}

	public VerifyingTask[] toRecordArray() {
		// Because the array is sized to the list, toArray fills and returns this same array; an
		// element of another runtime type raises ArrayStoreException.
		VerifyingTask[] array = new VerifyingTask[recordEntries.size()];
		
		array = (VerifyingTask[]) recordEntries.toArray(array);
		
		return array;
	}

	public SigningTask[] toDocumentArray() {
		SigningTask[] array = new SigningTask[documentEntries.size()];
		
		array = (SigningTask[]) documentEntries.toArray(array);
		
		return array;
	}

	public SignatureTaskList[] toItemGroupArray() {
		SignatureTaskList[] array = new SignatureTaskList[itemGroupEntries.size()];
		
		array = (SignatureTaskList[]) itemGroupEntries.toArray(array);
		
		return array;
	}

	public EArchiwumTask[] toNoticeArray() {
		EArchiwumTask[] array = new EArchiwumTask[noticeEntries.size()];
		
		array = (EArchiwumTask[]) noticeEntries.toArray(array);
		
		return array;
	}


	/**
	 * The parameter only names the writer and serves as the prefix handed to every child encoder;
	 * the catalog element itself always uses the static Catalog.rootName.
	 */
	public byte[] encode(String rootName) {
		
		boolean dirty_copy = SignerBase.dirty;
		
		int size = 0;
		
		XmlWriter wr = new XmlWriter(rootName, encoding);
		
		String prefix = rootName;

		// The header text is built by StringUtil.replace from table entries 9 and 10 and the
		// current encoding, so a changed encoding shows up here.
		wr.writeText(StringUtil.replace(lookupStrings[9],
				lookupStrings[10],
				encoding), true);
		
		wr.writePrefixed(Catalog.rootName, active);
					
		VerifyingTask[] recordArray = this.toRecordArray();
		
		// With dirty set, size starts at the array length and the loop body never runs; otherwise
		// every entry is written in list order, and the same pattern repeats for the next three
		// arrays.
		if (!dirty_copy)
		size = 0;
		else
		size = recordArray.length;
		
		while (size < recordArray.length) {
			
			byte[] recordBytes = recordArray[size].encodeXML(prefix + "", encoding);
			
			wr.writeRawBytes(recordBytes);
			
			size++;
			
			if (dirty_copy)
			break;
			
		}
		
		SigningTask[] documentArray = this.toDocumentArray();
		
		if (!dirty_copy)
		size = 0;
		else
		size = documentArray.length;
		
		while (size < documentArray.length) {
		
			byte[] documentBytes = documentArray[size].encodeXML(prefix + "", encoding);
			
			wr.writeRawBytes(documentBytes);
			
			size++;
			
			if (dirty_copy)
			break;
			
		}
		
		SignatureTaskList[] itemGroupArray = this.toItemGroupArray();
		
		if (!dirty_copy)
		size = 0;
		else
		size = itemGroupArray.length;
		
		while (size < itemGroupArray.length) {
			
			byte[] itemGroupBytes = itemGroupArray[size].serialize(prefix + "", encoding);
			
			wr.writeRawBytes(itemGroupBytes);
			
			size++;
			
			if (dirty_copy)
			break;
		}
		
		EArchiwumTask[] noticeArray = this.toNoticeArray();
		
		if (!dirty_copy)
		size = 0;
		else
		size = noticeArray.length;
		
		while (size < noticeArray.length) {
		
			byte[] noticeBytes = noticeArray[size].encodeXML(prefix + "", encoding);
			
			wr.writeRawBytes(noticeBytes);
			
			size++;
			
			if (dirty_copy)
			break;
			
		}
		
		// The last two lists always start at index 0, so even with dirty set the first encrypting
		// entry is written before the break stops the loop.
		List list = getQueueEntries();

		size = 0;
		
		while (size < list.size()){
			
			EncryptingTask queueEntry = ((EncryptingTask) list.get(size));
			
			byte[] queueBytes = queueEntry.encodeXML(prefix + "", encoding);
			
			wr.writeRawBytes(queueBytes);
			
			size++;
			
			if (dirty_copy)
			break;
		}
		
		list = getKeyEntries();

		size = 0;
		
		while (size < list.size()){
			
			DecryptingTask keyEntry = ((DecryptingTask) list.get(size));
			
			byte[] keyBytes = keyEntry.encodeXML(prefix + "", encoding);
			
			wr.writeRawBytes(keyBytes);
			
			size++;
			
			// With dirty set this returns after the first decrypting entry and skips the final
			// writeOpenTag call; if the key list is empty the loop is skipped and that call still
			// runs.
			if (dirty_copy)
			return wr.getOutput();
		}
	
		// Writes the same Catalog.rootName that writePrefixed wrote before the children.
		wr.writeOpenTag(Catalog.rootName);
		
		return wr.getOutput();
	}

	/**
	 * Returns a new Catalog bound to node; recognised children are decoded in document order,
	 * while unknown names and nodes with no local name, such as text, are ignored.
	 */
	public static Catalog parse(Node node) throws Exception {

		boolean dirty_copy = SignerBase.dirty;

		Catalog cat = new Catalog();
		
		cat.setNode(node);
		
		// When dirty is false, the document's declared encoding replaces the default if present
		// and iteration moves to node's own children; when dirty is true, start stays the owner
		// document and the loop below does not run.
		Node start = node.getOwnerDocument();
		
		if (!dirty_copy) {
			if (((Document) start).getXmlEncoding() != null)
				cat.encoding = node.getOwnerDocument().getXmlEncoding();
		
			start = node;
		}
		
		NodeList list = start.getChildNodes();

		int i = 0;
		
		while ((i < list.getLength()) && !dirty_copy) {
	
			if (list.item(i).getLocalName() != null) {
				if (list.item(i).getLocalName().equals(lookupStrings[4])) {
	
					// Each settings child overwrites the previous one through setSettings.
					cat.setSettings(LogParams.decode(
							list.item(i)));
					
				} else if (list.item(i).getLocalName().equals(lookupStrings[1])) {
	
					VerifyingTask recordEntry = VerifyingTask.decode(list.item(i));
				
					cat.recordEntries.add(recordEntry);
				
				} else if (list.item(i).getLocalName().equals(lookupStrings[2])) {

					SigningTask documentEntry = SigningTask.decode(list.item(i));
				
					cat.documentEntries.add(documentEntry);
				
				} else if (list.item(i).getLocalName().equals(lookupStrings[3])) {

					SignatureTaskList itemGroupEntry = SignatureTaskList.decode(list.item(i)); 

					cat.itemGroupEntries.add(itemGroupEntry);
				
				} else if (list.item(i).getLocalName().equals(lookupStrings[7])) {

					EArchiwumTask noticeEntry = EArchiwumTask.decode(list.item(i));

					cat.noticeEntries.add(noticeEntry);
				
				} else if (list.item(i).getLocalName().equals(lookupStrings[6])) {

					EncryptingTask queueEntry = EncryptingTask.decode(list.item(i));

					cat.queueEntries.add(queueEntry);
				
				} else if (list.item(i).getLocalName().equals(lookupStrings[8])) {

					DecryptingTask keyEntry = DecryptingTask.decode(list.item(i));

					cat.keyEntries.add(keyEntry);
				}
			}

			i++;
		}
		
		// This runs after the loop, so a node with no child nodes at all, not even whitespace
		// text, raises lookupStrings[5]; with dirty set, the owner document's child count is
		// tested instead.
		if (list.getLength() == 0)
			throw new Exception(lookupStrings[5]);
		
		return cat;
		
	}

	/**
	 * Package-visible default taken from table entry 0; parse replaces it with the document's
	 * declared encoding, and encode passes it to XmlWriter and to every child encoder.
	 */
	String encoding = lookupStrings[0];
	
	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void addDocumentEntry(SigningTask value) {
		this.documentEntries.add(value);
	}

	public void addRecordEntry(VerifyingTask value) {
		this.recordEntries.add(value);
	}

	public void addNoticeEntry(EArchiwumTask value) {
		this.noticeEntries.add(value);
	}

	public LogParams getSettings() {
		return settings;
	}

	public void setSettings(LogParams settings) {
		this.settings = settings;
	}

}

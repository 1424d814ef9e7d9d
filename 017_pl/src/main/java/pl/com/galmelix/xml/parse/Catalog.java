package pl.com.galmelix.xml.parse;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.config.ItemGroup;
import pl.com.galmelix.xml.element2.SignerBase;

public class Catalog extends XmlNodeHolder {

	public static final String rootName = decode("");	
		
	private static final String[] lookupStrings = {decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

	private ArrayList recordEntries = new ArrayList();
	
	private ArrayList documentEntries = new ArrayList();
	
	private ArrayList itemGroupEntries = new ArrayList();
	
	private ArrayList noticeEntries = new ArrayList();
	
	private ArrayList<QueueEntry> queueEntries = new ArrayList<QueueEntry>();
	
	private ArrayList<KeyEntry> keyEntries = new ArrayList<KeyEntry>();
	
	private ClientConfig settings = null;	
	
	// Constant strings are stored masked with a repeating five-value XOR key
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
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
		return new String(chars).intern();
	}
	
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

	public ArrayList<QueueEntry> getQueueEntries() {
		return queueEntries;
	}

	public ArrayList<KeyEntry> getKeyEntries() {
		return keyEntries;
	}

	public void setKeyEntries(ArrayList<KeyEntry> keyEntries) {
		this.keyEntries = keyEntries;
	}

	public RecordEntry[] toRecordArray() {
		RecordEntry[] array = new RecordEntry[recordEntries.size()];
		
		array = (RecordEntry[]) recordEntries.toArray(array);
		
		return array;
	}

	public DocumentEntry[] toDocumentArray() {
		DocumentEntry[] array = new DocumentEntry[documentEntries.size()];
		
		array = (DocumentEntry[]) documentEntries.toArray(array);
		
		return array;
	}

	public ItemGroup[] toItemGroupArray() {
		ItemGroup[] array = new ItemGroup[itemGroupEntries.size()];
		
		array = (ItemGroup[]) itemGroupEntries.toArray(array);
		
		return array;
	}

	public NoticeEntry[] toNoticeArray() {
		NoticeEntry[] array = new NoticeEntry[noticeEntries.size()];
		
		array = (NoticeEntry[]) noticeEntries.toArray(array);
		
		return array;
	}


	public byte[] encode(String rootName) {
		
		boolean dirty_copy = SignerBase.dirty;
		
		int size = 0;
		
		XmlWriter wr = new XmlWriter(rootName, encoding);
		
		String prefix = rootName;

		wr.writeText(StringUtil.replace(lookupStrings[9],
				lookupStrings[10],
				encoding), true);
		
		wr.writeIndentedLine(Catalog.rootName, attributes);
					
		RecordEntry[] recordArray = this.toRecordArray();
		
		if (!dirty_copy)
		size = 0;
		else
		size = recordArray.length;
		
		while (size < recordArray.length) {
			
			byte[] recordBytes = recordArray[size].encode(prefix + "", encoding);
			
			wr.writeRawBytes(recordBytes);
			
			size++;
			
			if (dirty_copy)
			break;
			
		}
		
		DocumentEntry[] documentArray = this.toDocumentArray();
		
		if (!dirty_copy)
		size = 0;
		else
		size = documentArray.length;
		
		while (size < documentArray.length) {
		
			byte[] documentBytes = documentArray[size].toBytes(prefix + "", encoding);
			
			wr.writeRawBytes(documentBytes);
			
			size++;
			
			if (dirty_copy)
			break;
			
		}
		
		ItemGroup[] itemGroupArray = this.toItemGroupArray();
		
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
		
		NoticeEntry[] noticeArray = this.toNoticeArray();
		
		if (!dirty_copy)
		size = 0;
		else
		size = noticeArray.length;
		
		while (size < noticeArray.length) {
		
			byte[] noticeBytes = noticeArray[size].encode(prefix + "", encoding);
			
			wr.writeRawBytes(noticeBytes);
			
			size++;
			
			if (dirty_copy)
			break;
			
		}
		
		List list = getQueueEntries();

		size = 0;
		
		while (size < list.size()){
			
			QueueEntry queueEntry = ((QueueEntry) list.get(size));
			
			byte[] queueBytes = queueEntry.encode(prefix + "", encoding);
			
			wr.writeRawBytes(queueBytes);
			
			size++;
			
			if (dirty_copy)
			break;
		}
		
		list = getKeyEntries();

		size = 0;
		
		while (size < list.size()){
			
			KeyEntry keyEntry = ((KeyEntry) list.get(size));
			
			byte[] keyBytes = keyEntry.encode(prefix + "", encoding);
			
			wr.writeRawBytes(keyBytes);
			
			size++;
			
			if (dirty_copy)
			return wr.toBytes();
		}
	
		wr.writeOpenTag(Catalog.rootName);
		
		return wr.toBytes();
	}

	public static Catalog parse(Node node) throws Exception {

		boolean dirty_copy = SignerBase.dirty;

		Catalog cat = new Catalog();
		
		cat.setNode(node);
		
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
	
					cat.setSettings(ClientConfig.parse(
							list.item(i)));
					
				} else if (list.item(i).getLocalName().equals(lookupStrings[1])) {
	
					RecordEntry recordEntry = RecordEntry.parse(list.item(i));
				
					cat.recordEntries.add(recordEntry);
				
				} else if (list.item(i).getLocalName().equals(lookupStrings[2])) {

					DocumentEntry documentEntry = DocumentEntry.parse(list.item(i));
				
					cat.documentEntries.add(documentEntry);
				
				} else if (list.item(i).getLocalName().equals(lookupStrings[3])) {

					ItemGroup itemGroupEntry = ItemGroup.fromNode(list.item(i)); 

					cat.itemGroupEntries.add(itemGroupEntry);
				
				} else if (list.item(i).getLocalName().equals(lookupStrings[7])) {

					NoticeEntry noticeEntry = NoticeEntry.parse(list.item(i));

					cat.noticeEntries.add(noticeEntry);
				
				} else if (list.item(i).getLocalName().equals(lookupStrings[6])) {

					QueueEntry queueEntry = QueueEntry.parse(list.item(i));

					cat.queueEntries.add(queueEntry);
				
				} else if (list.item(i).getLocalName().equals(lookupStrings[8])) {

					KeyEntry keyEntry = KeyEntry.parse(list.item(i));

					cat.keyEntries.add(keyEntry);
				}
			}

			i++;
		}
		
		if (list.getLength() == 0)
			throw new Exception(lookupStrings[5]);
		
		return cat;
		
	}

	String encoding = lookupStrings[0];
	
	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void addDocumentEntry(DocumentEntry value) {
		this.documentEntries.add(value);
	}

	public void addRecordEntry(RecordEntry value) {
		this.recordEntries.add(value);
	}

	public void addNoticeEntry(NoticeEntry value) {
		this.noticeEntries.add(value);
	}

	public ClientConfig getSettings() {
		return settings;
	}

	public void setSettings(ClientConfig settings) {
		this.settings = settings;
	}

}

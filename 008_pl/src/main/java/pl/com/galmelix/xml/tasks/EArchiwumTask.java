/*
 * Holds an ordered list of task items plus a result and a description, and converts between that
 * model and XML. decode attaches the DOM node. Only when DataObject.probeFlag() is nonzero does it
 * decode, in document order, every child whose local name matches a table entry as an
 * EArchiwumTaskItem. encodeXML first writes a leading value. Only when DataObject.getFlag() is
 * zero does it then write each item's own encoded bytes followed by the element named by taskTag.
 * The static initializer fills the string table before any of this runs.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EArchiwumTask extends XmlBase {
	public static final String taskTag;
	/**
	 * Kept in insertion order; the add method and decode put only EArchiwumTaskItem objects here,
	 * which the cast in encodeXML relies on.
	 */
	private ArrayList taskItems = new ArrayList();
	private Result result = null;
	private Description description = null;
	private static final String[] lookupStrings;
	
	public Description getDescription() {
		return description;
	}
	
	public void setDescription(Description description) {
		this.description = description;
	}
	
	public Result getResult() {
		return result;
	}
	
	public void setResult(Result result) {
		this.result = result;
	}
	
	public ArrayList<EArchiwumTaskItem> geteArchiwumTaskItemList() {
		// Returns the live list rather than a copy, so changes made through it alter what
		// encodeXML later writes.
		return taskItems;
	}
	
	public EArchiwumTaskItem[] geteArchiwumTaskItems() {
		// Copies into a new array sized to the list, giving a snapshot in insertion order.
		EArchiwumTaskItem[] taskItemsArray = new EArchiwumTaskItem[taskItems
				.size()];
		return (EArchiwumTaskItem[]) taskItems
				.toArray(taskItemsArray);
	}
	
	public void addeArchiwumTaskItem(EArchiwumTaskItem anArchiwumTaskItem) {
		taskItems.add(anArchiwumTaskItem);
	}
	
	public static EArchiwumTask decode(Node node) throws XmlException {
		EArchiwumTask task = new EArchiwumTask();
		int flag = DataObject.probeFlag();
		task.setNode(node);
		NodeList nodes = node.getChildNodes();
		// Child elements are only read when the flag is set.
		if (flag != 0) {
			for (int i = 0; i < nodes.getLength(); i++) {
				String name = nodes.item(i).getLocalName();
				if (name == null)
					continue;
				if (name.equals(lookupStrings[4])) {
					EArchiwumTaskItem taskItem = EArchiwumTaskItem
							.decode(nodes.item(i));
					task.taskItems.add(taskItem);
				}
			}

			// This sits inside the flag branch, so a node that has children but no matching item
			// is rejected only when the flag is set.
			if (task.taskItems.size() == 0)
				throw new XmlException(lookupStrings[3]);
		}
		// This applies whatever the flag is; a childless node fails here.
		if (nodes.getLength() == 0)
			throw new XmlException(lookupStrings[2]);
		return task;
	}

	public byte[] encodeXML(String encoding, String strings) {
		XmlWriter toReturn = new XmlWriter(encoding, strings);
		int flag = DataObject.getFlag();

		XmlWriter temp = toReturn;
		// dirty is inherited from the superclass and is written before any item.
		temp.writeValue(lookupStrings[0], dirty);

		if (flag == 0) {
			if (taskItems.size() > 0) {
				Object[] items = geteArchiwumTaskItems();
				for (int i = 0; i < items.length; i++)
					toReturn.writeRawBytes(((EArchiwumTaskItem) items[i])
							.encodeXML(encoding + "", strings));
			}

			// Written after all items, so it follows them in the output.
			toReturn.writeElement(lookupStrings[1]);
		}
		return toReturn.toByteArray();
	}

	static {
		// Decodes the string table from two encoded pools of length-prefixed chunks.
		String[] strings = new String[5];
		int count = 0;
		String pool = "";
		int poolLength = pool.length();
		int chunkLength = 13;
		int key = 22;
		int pos = -1;
		boolean secondPool = false;
		while (true) {
			pos++;
			// Each chunk is XORed with key ^ mask over a seven-value mask cycle; index 0 of the
			// first chunk uses 22 ^ 116 = 98, and each following length is read from the char
			// after the chunk.
			char[] chars = pool.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 116;
					break;
				case 1:
					mask = 46;
					break;
				case 2:
					mask = 74;
					break;
				case 3:
					mask = 67;
					break;
				case 4:
					mask = 78;
					break;
				case 5:
					mask = 48;
					break;
				default:
					mask = 18;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < poolLength) {
				chunkLength = pool.charAt(pos);
				continue;
			}
			if (secondPool)
				break;
			secondPool = true;
			pool = "";
			poolLength = pool.length();
			// Once the first pool is used up, the loop restarts on the second pool with its own
			// first length and key; reaching the end of that pool ends the loop.
			chunkLength = 49;
			key = 116;
			pos = -1;
		}
		lookupStrings = strings;
		taskTag = lookupStrings[1];
	}
}

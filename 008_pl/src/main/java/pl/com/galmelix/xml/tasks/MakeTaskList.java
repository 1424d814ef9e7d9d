/*
 * Holds a list of signing tasks and a list of verifying tasks, and converts them to and from XML.
 * decode walks the child nodes of a DOM element, passes each signing or verifying child to that
 * task type's own decode, and rejects elements with no children or no tasks. encodeXML writes a
 * header line and each task's own encoded bytes, then the root tag. Element names and error
 * messages come from the string table built once in the static initializer.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class MakeTaskList extends XmlBase {

	public static final String ROOT_TAG;

	/**
	 * The list getters return these lists themselves, so callers that add to them change what
	 * encodeXML writes.
	 */
	private ArrayList signingTasks = new ArrayList();
	private ArrayList verifyingTasks = new ArrayList();

	public ArrayList getMakeSigningTaskList() {
		return signingTasks;
	}

	public ArrayList getMakeVerifyingTaskList() {
		return verifyingTasks;
	}

	/**
	 * Copies into a new typed array of exactly the list's size; an empty list gives a zero-length
	 * array.
	 */
	public MakeSigningTask[] getMakeSigningTasks() {
		MakeSigningTask[] ret = new MakeSigningTask[signingTasks.size()];
		return (MakeSigningTask[])signingTasks.toArray(ret);
	}

	public MakeVerifyingTask[] getMakeVerifyingTasks() {
		MakeVerifyingTask[] ret = new MakeVerifyingTask[verifyingTasks.size()];
		return (MakeVerifyingTask[])verifyingTasks.toArray(ret);
	}

	public byte[] encodeXML(String lead, String enc) {
		XmlWriter writer = new XmlWriter(lead, enc);
		int xxx	= DataObject.probeFlag();
		// The first line written is STRINGS[3] with STRINGS[6] replaced by the requested encoding
		// name.
		writer.writeWithOptionalNewLine(StringUtil.replace(STRINGS[3], STRINGS[6], enc), true);
		writer.writeValue(STRINGS[7], dirty);
		MakeSigningTask[] tasks = getMakeSigningTasks();
		// Signing tasks are written before verifying tasks, each in list order; when the flag is
		// zero this loop stops after the first task.
		for (int i=0; i<tasks.length; i++) {
			writer.writeRawBytes(tasks[i].encodeXML(lead+"", enc));
			if (xxx==0)
				break;
		}
		MakeVerifyingTask[] verifyingTasks = getMakeVerifyingTasks();
		for (int i=0; i<verifyingTasks.length; i++) {
			writer.writeRawBytes(verifyingTasks[i].encodeXML(lead+"", enc));
			if (xxx==0)
				return writer.toByteArray();
		}
		// Reached only after both loops finish, so the root tag follows all task bytes.
		writer.writeElement(ROOT_TAG);
		return writer.toByteArray();
	}

	public static MakeTaskList decode(Node node) throws XmlException {
		MakeTaskList ret = new MakeTaskList();
		int xxx = DataObject.probeFlag();
		ret.setNode(node);
		NodeList lst = node.getChildNodes();
		// Text and comment children have a null local name and are skipped; the loop runs only
		// while the flag is nonzero.
		for (int i = 0; i < lst.getLength() && xxx != 0; i++) {
			String name = lst.item(i).getLocalName();
			if (name != null) {
				if (name.equals(STRINGS[1]))
					ret.signingTasks.add(MakeSigningTask.decode(lst.item(i)));
				else if (lst.item(i).getLocalName().equals(STRINGS[2]))
					ret.verifyingTasks.add(MakeVerifyingTask.decode(lst.item(i)));
			}
		}
		if (xxx != 0) {
			// An element whose only children are whitespace text passes this check but fails the
			// next, since no task was added.
			if (lst.getLength() == 0)
				throw new XmlException(STRINGS[4]);
			if (ret.getMakeVerifyingTasks().length == 0 && ret.getMakeSigningTasks().length == 0)
				throw new XmlException(STRINGS[5]);
		}
		return ret;
	}

	private static final String [] STRINGS;

	// Builds the string table: each part of the sources is xored with a key and a position-dependent mask
	static {
		String [] strings = new String [8];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int partLength = 12;
		int pos = -1;
		int key = 50;
		boolean lastSource = false;
		while (true) {
			pos++;
			// Parts are laid end to end: starting from pos -1 with length 12, the first part
			// covers indexes 0 to 11, the char at 12 gives the next part's length, and that part
			// starts at 13.
			char [] chars = source.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 16;
					break;
				case 3:
					mask = 83;
					break;
				case 4:
					mask = 120;
					break;
				case 5:
					mask = 71;
					break;
				default:
					mask = 50;
					break;
				}
				// Each char is xored with the key combined with a mask that repeats every 7
				// positions, so char 7 uses the same mask as char 0.
				chars[k] = (char)(chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			strings[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < sourceLength) {
				partLength = source.charAt(pos);
				continue;
			}
			// When the first source is used up, the second is read with its own first length and
			// key; after the second, the loop ends.
			if (lastSource)
				break;
			source = "";
			sourceLength = "".length();
			partLength = 15;
			pos = -1;
			key = 8;
			lastSource = true;
		}
		STRINGS = strings;
		ROOT_TAG = STRINGS[0];
	}

}

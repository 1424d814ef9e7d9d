/*
 * Holds a set of tasks of six kinds plus optional log parameters and an encoding name, and
 * converts them to and from XML. decode builds an instance from a DOM node by sending each child
 * element to the matching task type's own decode, chosen by its local name. encodeXML writes a
 * header and then each task's own XML through an XmlWriter, grouped by kind in a fixed order.
 * DataObject.getFlag() is read once per call, and any non-zero value cuts both directions short.
 * Tag names, the default encoding and the error text come from a string table filled once by the
 * static block.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.binding.TimeStampingTask;

public class TaskList extends XmlBase {
	/**
	 * Filled once by the static initializer with 13 entries; code elsewhere in the class refers to
	 * them only by index.
	 */
	private static final String[] strings;
	public static final String ROOT_TAG;
	/**
	 * Each kind is kept in its own list, so encodeXML emits kinds grouped in a fixed order, not in
	 * the order decode read them.
	 */
	private ArrayList<VerifyingTask> verifyingTasks = new ArrayList<VerifyingTask>();
	private ArrayList<SigningTask> signingTasks = new ArrayList<SigningTask>();
	private ArrayList<TimeStampingTask> timeStampingTasks = new ArrayList<TimeStampingTask>();
	private ArrayList<EArchiwumTask> eArchiwumTasks = new ArrayList<EArchiwumTask>();
	private ArrayList<EncryptingTask> encryptingTasks = new ArrayList<EncryptingTask>();
	private ArrayList<DecryptingTask> decryptingTasks = new ArrayList<DecryptingTask>();
	private LogParams logParams = null;
	/**
	 * Starts from the table default. decode replaces it when the source document declares an
	 * encoding, and encodeXML passes it to the writer and to every task.
	 */
	String encoding = strings[7];

	/**
	 * These list getters return the live lists, so a caller's add or remove changes what encodeXML
	 * later writes.
	 */
	public ArrayList<VerifyingTask> getVerifyingTaskList() {
		return verifyingTasks;
	}
	public ArrayList<SigningTask> getSigningTaskList() {
		return signingTasks;
	}
	public ArrayList<TimeStampingTask> getTimeStampingTaskList() {
		return timeStampingTasks;
	}
	public ArrayList<EArchiwumTask> geteArchiwumTaskList() {
		return eArchiwumTasks;
	}
	public ArrayList<EncryptingTask> getEncryptingTaskList() {
		return encryptingTasks;
	}
	public ArrayList<DecryptingTask> getDecryptingTaskList() {
		return decryptingTasks;
	}
	
	/**
	 * Replaces the list reference, so this TaskList then shares the caller's list object.
	 */
	public void setDecryptingTaskList(ArrayList<DecryptingTask> decryptingTaskList) {
		this.decryptingTasks = decryptingTaskList;
	}

	/**
	 * Returns a new array of exactly the list's size, filled by toArray. Changing the array leaves
	 * the list alone, but the task objects are shared.
	 */
	public VerifyingTask[] getVerifyingTasks() {
		VerifyingTask[] result = new VerifyingTask[verifyingTasks.size()];
		verifyingTasks.toArray(result);
		return result;
	}

	public SigningTask[] getSigningTasks() {
		SigningTask[] result = new SigningTask[signingTasks.size()];
		signingTasks.toArray(result);
		return result;
	}
	
	public TimeStampingTask[] getTimeStampingTasks() {
		TimeStampingTask[] result = new TimeStampingTask[timeStampingTasks.size()];
		timeStampingTasks.toArray(result);
		return result;
	}

	public EArchiwumTask[] geteArchiwumTasks() {
		EArchiwumTask[] result = new EArchiwumTask[eArchiwumTasks.size()];
		eArchiwumTasks.toArray(result);
		return result;
	}

	/**
	 * The root argument is passed on to every task's encodeXML and is used as the writer's root.
	 */
	public byte[] encodeXML(String root) {
		final int flag = DataObject.getFlag();
                XmlWriter wr = new XmlWriter(root,encoding);
		String relativePathName = strings[11];
		// strings[11] is a template in which each strings[8] is replaced by the current encoding
		// before it is written.
		wr.writeBreak(StringUtil.replace(relativePathName, strings[8], encoding), true);
		wr.writeValue(strings[6], dirty);
		VerifyingTask[] verifyTasks = getVerifyingTasks();
                // With a non-zero flag this loop and the next three write nothing.
                for (int index = 0; index < verifyTasks.length && flag == 0; index++) {
			VerifyingTask verify = verifyTasks[index];
			wr.writeRawBytes(verify.encodeXML(root+"",encoding));
                }
		SigningTask[] signTasks = getSigningTasks();
		for(int i=0;i<signTasks.length && flag==0;i++) 
		{
			SigningTask sign = signTasks[i];
			wr.writeRawBytes(sign.encodeXML(root + "",encoding));
                }
                
		TimeStampingTask[] tsTasks = getTimeStampingTasks();
		for(int i=0;i<tsTasks.length && flag==0;i++) 
		{
			TimeStampingTask t = tsTasks[i];
                        wr.writeRawBytes(t.encodeXML(root + "",encoding));
		}
                
		EArchiwumTask[] eArchTasks = geteArchiwumTasks();
		for(int i = 0; i < eArchTasks.length && flag == 0; i++) 
		{
			EArchiwumTask eArch = eArchTasks[i];
			wr.writeRawBytes(eArch.encodeXML(root+"",encoding));
                }
                
                List<EncryptingTask> encryptList = getEncryptingTaskList();
                
                // Here the flag is tested after writing, so a non-zero flag still lets the first
                // encrypting task through.
                for(int i = 0; i < encryptList.size(); i++) 
                {
                    wr.writeRawBytes((encryptList.get(i)).encodeXML(root+"",encoding));
                    if (flag != 0) break;
                }
                
                List<DecryptingTask> decryptList = getDecryptingTaskList();
                
                for(int i = 0; i < decryptList.size(); i++) 
                {
                    wr.writeRawBytes((decryptList.get(i)).encodeXML(root+"",encoding));
                    // A non-zero flag returns after the first decrypting task, before the ROOT_TAG
                    // element is written.
                    if (flag != 0) return wr.toByteArray();
                }
                
		wr.writeElement(ROOT_TAG);
                return wr.toByteArray();
	}

	/**
	 * Tasks are appended in document order, so duplicate elements give duplicate tasks.
	 */
	public static TaskList decode(Node node) throws XmlException {
                TaskList taskList = new TaskList();
		final int flag = DataObject.getFlag();
		taskList.setNode(node);
		Document ownerDocument = node.getOwnerDocument();
		// The owner document is scanned only when the flag is non-zero, and then the loop breaks
		// before reading any child.
		Node item = ownerDocument;
                
		if (flag == 0) {
			// getXmlEncoding is null when the document has no encoding declaration, and then the
			// table default stays.
			if (ownerDocument.getXmlEncoding() != null) {
				taskList.encoding = node.getOwnerDocument().getXmlEncoding();
			}
			item = node;
		}
                
		NodeList nodeList = item.getChildNodes();
                
                for (int index = 0; index < nodeList.getLength(); index++) {
                    if (flag != 0) break;
                    String ln = nodeList.item(index).getLocalName();
                    // Text and comment nodes have a null local name and are skipped. Elements with
                    // a name not matched below are ignored.
                    if (ln == null) continue;
                    ln = nodeList.item(index).getLocalName();
                    // A later log-parameter element replaces an earlier one, so the last one wins.
                    if (ln.equals(strings[2])) {
                        LogParams logParams = LogParams.decode(nodeList.item(index));
                        taskList.setLogParams(logParams);
                    } else if (nodeList.item(index).getLocalName().equals(strings[3])) {
                        VerifyingTask task = null;
                        task = VerifyingTask.decode(nodeList.item(index));
                        taskList.verifyingTasks.add(task);
                    } else if (nodeList.item(index).getLocalName().equals(strings[1])) {
                        SigningTask task =null;
                        task = SigningTask.decode(nodeList.item(index));
                        taskList.signingTasks.add(task);
                    } else if (nodeList.item(index).getLocalName().equals(strings[5])) {
                        TimeStampingTask tsTask =null;
                        tsTask = TimeStampingTask.decode(nodeList.item(index));
                        taskList.timeStampingTasks.add(tsTask);
                    } else if (nodeList.item(index).getLocalName().equals(strings[12])) {
                        EArchiwumTask eTask = null;
                        eTask = EArchiwumTask.decode(nodeList.item(index));
                        taskList.eArchiwumTasks.add(eTask);
                    } else if (nodeList.item(index).getLocalName().equals(strings[0])) {
                        EncryptingTask encryptingTask =null;
                        encryptingTask = EncryptingTask.decode(nodeList.item(index));
                        taskList.encryptingTasks.add(encryptingTask);
                    } else if (nodeList.item(index).getLocalName().equals(strings[9])) {
                        DecryptingTask decryptingTask = null;
                        decryptingTask = DecryptingTask.decode(nodeList.item(index));
                        taskList.decryptingTasks.add(decryptingTask);
                    }
		}

                // Checked after the loop and on all child nodes, so a node whose only children are
                // whitespace text still passes and gives an empty TaskList.
                if (nodeList.getLength() == 0) {
                    throw new XmlException(strings[4]);
		}                
		return taskList;
	}

	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	/**
	 * The add methods append to the live lists and keep duplicates.
	 */
	public void addSigningTask(SigningTask signingTask) {
		signingTasks.add(signingTask);
	}
	public void addVerifyingTask(VerifyingTask verifyingTask) {
		verifyingTasks.add(verifyingTask);
	}
	public void addeArchiwumTask(EArchiwumTask eArchTask) {
		eArchiwumTasks.add(eArchTask);
	
	}
	public LogParams getLogParams() {
		return logParams;
	}

	public void setLogParams(LogParams logParams) {
		this.logParams = logParams;
	}
	
	// Decodes the obfuscated string table: two blocks of length-prefixed chunks, each XOR-masked.
	static {
	// Each block is a run of chunks. The first chunk has a fixed length, each later chunk is
	// preceded by one char giving its length, and each decoded chunk fills the next slot of s.
	int indx = 0;
        String sBlock = "";
        String[] s = new String[13];
        int nCryptedBlockLen = sBlock.length();
        int nLBlock = 14;
        int nBegPos = -1;
        int nMask = 52;
        boolean lastBlock = false;
        while (true) {
                nBegPos++;
                // nBegPos was just moved past the length char, so the chunk starts right after it.
                char[] c = sBlock.substring(nBegPos, nBegPos + nLBlock).toCharArray();
                int d = 0;
                do {
                    int k;
                    // The key cycles with period 7 and is combined with the block mask. For d = 0
                    // in the first block, 52 ^ 99 = 87, so c[0] is XORed with 87. In the second
                    // block, 24 ^ 99 = 123.
                    switch (d % 7) {
                    case 0:
                        k = 99;
                        break;
                    case 1:
                        k = 44;
                        break;
                    case 2:
                        k = 122;
                        break;
                    case 3:
                        k = 16;
                        break;
                    case 4:
                        k = 89;
                        break;
                    case 5:
                        k = 97;
                        break;
                    default:
                        k = 10;
                        break;
                    }
                    c[d] = (char) (c[d] ^ (nMask ^ k));
                    d++;
                } while (d < c.length);
                s[indx++] = new String(c).intern();
                nBegPos += nLBlock;
                // While the block has more chars, the char at nBegPos gives the next chunk's
                // length.
                if (nBegPos < nCryptedBlockLen) {
                    nLBlock = sBlock.charAt(nBegPos);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                // After the first block, the second block starts with its own first length, 48,
                // and mask 24. lastBlock ends the loop when that block runs out.
                sBlock = "";
                nCryptedBlockLen = sBlock
                                   .length();
                nLBlock = 48;
                nBegPos = -1;
                nMask = 24;
                lastBlock = true;
            }
        strings = s;
        ROOT_TAG = strings[10];
	}
}

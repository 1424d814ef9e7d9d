/*
 * Holds the tasks of one task list document, sorted into six kinds plus optional log parameters,
 * and converts it between a DOM node and encoded XML bytes. decode walks the child elements of a
 * node, picks each task class by the element's local name and fills the lists. It may also copy
 * the document's declared encoding. encodeXML writes a declaration with that encoding, then each
 * list's fragments in a fixed order, then the tasks tag, through one XmlWriter. Both directions
 * branch on DataObject flags. Tag names and messages come from a string table built once when the
 * class loads.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;

public class TaskList extends NodeHolder {

    /**
     * Assigned at the end of the static block from table entry 11, because the table must exist
     * first; encodeXML writes it last.
     */
    public static final String TASKS_TAG;

    /**
     * Fourteen entries: the tag names matched in decode, the default encoding, the declaration
     * template and its placeholder, comments and the empty-list error message.
     */
    private static final String[] strings;

    /**
     * The lists start empty and are filled by decode and the add methods; the getters return these
     * same objects, so callers' changes show up in the next encodeXML.
     */
    private ArrayList<VerifyingTask> verifyingTaskList = new ArrayList<>();
    private ArrayList<SigningTask> signingTaskList = new ArrayList<>();
    private ArrayList<SignatureTaskList> timeStampingTaskList = new ArrayList<>();
    private ArrayList<EArchiwumTask> eArchiwumTaskList = new ArrayList<>();
    private ArrayList<EncryptingTask> encryptingTaskList = new ArrayList<>();
    private ArrayList<DecryptingTask> decryptingTaskList = new ArrayList<>();
    /**
     * Stays null unless decode meets a matching child; if several match, the last one decoded is
     * kept.
     */
    private LogParams logParams = null;

    /**
     * Set from the table when each instance is created, which is after the static block has run;
     * decode may overwrite it, and every task's encodeXML receives it.
     */
    String encoding = strings[4];

    // The string table is stored encoded in two packed blocks and decoded once at class load.
    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first entry in the first block; each later entry's length is read from the
        // character just before it.
        int segmentLength = '0';
        int offset = -1;
        int key = 108;
        boolean lastBlock = false;
        while (true) {
            offset++;
            // The increment above skips that length character, so the slice starts at the entry's
            // first character.
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 by position, so the character at index 9 uses mask
                // 2, since 9 % 7 is 2.
                switch (index % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a slice ends, a next offset still inside the block means another length
            // character follows; otherwise the second block is loaded, or the loop ends after it.
            offset += segmentLength;
            if (offset < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = 14;
            offset = -1;
            key = 78;
            lastBlock = true;
        }
        strings = decoded;
        TASKS_TAG = strings[11];
    }

    public ArrayList<VerifyingTask> getVerifyingTaskList() {
        return verifyingTaskList;
    }

    public ArrayList<SigningTask> getSigningTaskList() {
        return signingTaskList;
    }

    public ArrayList<SignatureTaskList> getTimeStampingTaskList() {
        return timeStampingTaskList;
    }

    public ArrayList<EArchiwumTask> geteArchiwumTaskList() {
        return eArchiwumTaskList;
    }

    public ArrayList<EncryptingTask> getEncryptingTaskList() {
        return encryptingTaskList;
    }

    public ArrayList<DecryptingTask> getDecryptingTaskList() {
        return decryptingTaskList;
    }

    /**
     * Replaces the list itself; passing null makes a later encodeXML throw a NullPointerException
     * when it asks the list for its size.
     */
    public void setDecryptingTaskList(ArrayList<DecryptingTask> decryptingTaskList) {
        this.decryptingTaskList = decryptingTaskList;
    }

    /**
     * Presizing the array lets toArray fill and return it, so an empty list yields an empty array
     * rather than null.
     */
    public VerifyingTask[] getVerifyingTasks() {
        VerifyingTask[] tasks;
        tasks = new VerifyingTask[verifyingTaskList.size()];
        tasks = verifyingTaskList.toArray(tasks);
        return tasks;
    }

    public SigningTask[] getSigningTasks() {
        SigningTask[] tasks;
        tasks = new SigningTask[signingTaskList.size()];
        tasks = signingTaskList.toArray(tasks);
        return tasks;
    }

    public SignatureTaskList[] getTimeStampingTasks() {
        SignatureTaskList[] tasks;
        tasks = new SignatureTaskList[timeStampingTaskList.size()];
        tasks = timeStampingTaskList.toArray(tasks);
        return tasks;
    }

    public EArchiwumTask[] geteArchiwumTasks() {
        EArchiwumTask[] tasks;
        tasks = new EArchiwumTask[eArchiwumTaskList.size()];
        tasks = eArchiwumTaskList.toArray(tasks);
        return tasks;
    }

    /**
     * The output order is declaration, header, verifying, signing, time-stamping, eArchiwum,
     * encrypting and decrypting fragments, then the tasks tag; each task encodes itself and its
     * bytes are copied in unchanged.
     */
    public byte[] encodeXML(String nsPrefix) {
        XmlWriter xmlWriter = new XmlWriter(nsPrefix, encoding);

        // Puts the current encoding into the declaration template, so the declared encoding
        // matches the one passed to each task.
        String xmlBlockDescriptor = StringUtil.replace(strings[0], strings[13], encoding);
        xmlWriter.writeText(xmlBlockDescriptor, true);

        boolean isSigned = DataObject.isDisabled();

        if (!isSigned) {
            xmlWriter.writePrefixed(strings[5], modified);
            if (DataObject.isEnabled()) {
                xmlWriter.writeComment(strings[1]);
            }
        } else {
            xmlWriter.writeComment(strings[5]);
        }

        VerifyingTask[] verifyingTasks = getVerifyingTasks();
        if ((!isSigned) && (verifyingTasks.length > 0)) {
            // Inside this guard the flag is false, so the loop always starts at 0 and never breaks
            // early; with three verifying tasks, three fragments are written in list order.
            for (int a = (!isSigned) ? 0 : verifyingTasks.length; a < verifyingTasks.length; a++) {
                byte[] data = verifyingTasks[a].encodeXML(nsPrefix + "", encoding);
                xmlWriter.writeRawBytes(data);
                if (isSigned) break;
            }
        }

        SigningTask[] signingTasks = getSigningTasks();
        if ((!isSigned) && (signingTasks.length > 0)) {
            for (int a = (!isSigned) ? 0 : signingTasks.length; a < signingTasks.length; a++) {
                byte[] data = signingTasks[a].encodeXML(nsPrefix + "", encoding);
                xmlWriter.writeRawBytes(data);
                if (isSigned) break;
            }
        }

        SignatureTaskList[] timeStamingTasks = getTimeStampingTasks();
        if ((!isSigned) && (timeStamingTasks.length > 0)) {
            for (int a = (!isSigned) ? 0 : timeStamingTasks.length; a < timeStamingTasks.length; a++) {
                byte[] data = timeStamingTasks[a].serialize(nsPrefix + "", encoding);
                xmlWriter.writeRawBytes(data);
                if (isSigned) break;
            }
        }

        EArchiwumTask[] eArchiwumTasks = geteArchiwumTasks();
        if ((!isSigned) && (eArchiwumTasks.length > 0)) {
            for (int a = (!isSigned) ? 0 : eArchiwumTasks.length; a < eArchiwumTasks.length; a++) {
                byte[] data = eArchiwumTasks[a].encodeXML(nsPrefix + "", encoding);
                xmlWriter.writeRawBytes(data);
                if (isSigned) break;
            }
        }

        List<EncryptingTask> encryptingTaskList = getEncryptingTaskList();
        // Unlike the four blocks above, this loop has no guard, so with the flag set the first
        // encrypting task is still written before the break.
        for (int a = 0; a < encryptingTaskList.size(); a++) {
            byte[] data = encryptingTaskList.get(a).encodeXML(nsPrefix + "", encoding);
            xmlWriter.writeRawBytes(data);
            if (isSigned) break;
        }

        List<DecryptingTask> decryptingTaskList = getDecryptingTaskList();
        for (int a = 0; a < decryptingTaskList.size(); a++) {
            byte[] data = decryptingTaskList.get(a).encodeXML(nsPrefix + "", encoding);
            xmlWriter.writeRawBytes(data);
            // leaving early here also skips the closing tag below
            if (isSigned) return xmlWriter.getOutput();
        }

        xmlWriter.writeOpenTag(TASKS_TAG);

        return xmlWriter.getOutput();
    }

    /**
     * Builds a new TaskList bound to the node; it throws XmlException when the node chosen for
     * reading has no child nodes at all.
     */
    public static TaskList decode(Node node) throws XmlException {
        boolean isDisabled = DataObject.isEnabled();
        TaskList taskList = new TaskList();

        taskList.setNode(node);

        // without the flag the children are read from the owner document
        Node first = node.getOwnerDocument();

        // Only with the flag set is the node's own content read, and the encoding taken from the
        // owner document's declaration when one exists.
        if (isDisabled) {
            if (((Document) first).getXmlEncoding() != null) {
                taskList.encoding = node.getOwnerDocument().getXmlEncoding();
            }
            first = node;
        }
        NodeList nodeList = first.getChildNodes();
        for (int a = 0; a < nodeList.getLength(); a++) {
            // With the flag unset the loop ends on its first pass, so no tasks are decoded and
            // only the child count check below applies.
            if (!isDisabled) {
                break;
            }
            String nodeName = nodeList.item(a).getLocalName();
            // Text, comment and other nodes without a local name are skipped; elements whose names
            // match no table entry are ignored.
            if (nodeName == null) {
                continue;
            }
            if (nodeName.equals(strings[8])) {
                LogParams logParams = LogParams.decode(nodeList.item(a));
                taskList.setLogParams(logParams);
            } else if (nodeList.item(a).getLocalName().equals(strings[6])) {
                VerifyingTask verifyingTask = VerifyingTask.decode(nodeList.item(a));
                taskList.verifyingTaskList.add(verifyingTask);
            } else if (nodeList.item(a).getLocalName().equals(strings[9])) {
                SigningTask signingTask = SigningTask.decode(nodeList.item(a));
                taskList.signingTaskList.add(signingTask);
            } else if (nodeList.item(a).getLocalName().equals(strings[2])) {
                SignatureTaskList timeStampingTask = SignatureTaskList.decode(nodeList.item(a));
                taskList.timeStampingTaskList.add(timeStampingTask);
            } else if (nodeList.item(a).getLocalName().equals(strings[7])) {
                EArchiwumTask archiwumTask = EArchiwumTask.decode(nodeList.item(a));
                taskList.addeArchiwumTask(archiwumTask);
            } else if (nodeList.item(a).getLocalName().equals(strings[10])) {
                EncryptingTask encryptingTask1 = EncryptingTask.decode(nodeList.item(a));
                taskList.getEncryptingTaskList().add(encryptingTask1);
            } else if (nodeList.item(a).getLocalName().equals(strings[12])) {
                DecryptingTask decryptingTask1 = DecryptingTask.decode(nodeList.item(a));
                taskList.getDecryptingTaskList().add(decryptingTask1);
            }
        }
        // The check counts every child node, so an element holding only whitespace text passes and
        // returns an empty list.
        if (nodeList.getLength() == 0) {
            throw new XmlException(strings[3]);
        }
        return taskList;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Changes only what the next encodeXML writes; it does not re-encode tasks already held.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void addSigningTask(SigningTask task) {
        this.signingTaskList.add(task);
    }

    public void addVerifyingTask(VerifyingTask task) {
        this.verifyingTaskList.add(task);
    }

    /**
     * Also called by decode for each eArchiwum element, so both paths fill the same list.
     */
    public void addeArchiwumTask(EArchiwumTask task) {
        this.eArchiwumTaskList.add(task);
    }

    public LogParams getLogParams() {
        return logParams;
    }

    public void setLogParams(LogParams logParams) {
        this.logParams = logParams;
    }

}

/*
 * Holds the task items decoded from an XML element, plus a result and description set through
 * accessors. decode adds every child whose local name matches one string constant to the item
 * list. It throws if none matched while decoding is enabled, or if the node has no children.
 * encodeXML writes a prefixed element, then each item's own encoding, then an opening tag named by
 * the wrapper constant. All names and messages come from a string array filled once by the static
 * initializer, whose chunk order fixes each index.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EArchiwumTask extends NodeHolder {
    public static final String wrapperName;
    /**
     * A raw list that receives only EArchiwumTaskItem instances, through addeArchiwumTaskItem and
     * decode. The typed getter returns this same list, so callers who change it change the task.
     */
    private ArrayList taskItems = new ArrayList();
    private Result result = null;
    private Description description = null;
    // the copy mode and name the task-list window reads; no element of the task list carries them, so they stay unset
    private Description mode = null;
    private Description name = null;
    private static final String[] strings;

    static {
        // Two encoded blocks, each a run of chunks whose lengths are stored between them
        String[] decoded = new String[5];
        int count = 0;
        String block = "";
        int blockLength = block.length();
        char chunkLength = '1';
        int key = 7;
        int pos = -1;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 112;
                    break;
                case 3:
                    mask = 38;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 97;
                    break;
                }
                // The mask cycles every seven chars and is XORed with the current block's key.
                // Position 3 uses mask 38, combined with key 7 in the first block and key 83 in
                // the second.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blockLength) {
                chunkLength = block.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            block = "";
            blockLength = block.length();
            // The second block starts with a chunk of '*' chars (42) and uses key 83.
            chunkLength = '*';
            key = 83;
            pos = -1;
        }
        strings = decoded;
        wrapperName = EArchiwumTask.strings[2];
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getMode() {
        return mode;
    }

    public Description getName() {
        return name;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public ArrayList<EArchiwumTaskItem> geteArchiwumTaskItemList() {
        return taskItems;
    }

    public EArchiwumTaskItem[] geteArchiwumTaskItems() {
        // The array is sized exactly to the list, so toArray fills and returns it without
        // allocating another.
        EArchiwumTaskItem[] eArchiwumTaskItems = new EArchiwumTaskItem[taskItems.size()];
        return (EArchiwumTaskItem[]) taskItems.toArray(eArchiwumTaskItems);
    }

    public void addeArchiwumTaskItem(EArchiwumTaskItem eArchiwumTaskItem) {
        taskItems.add(eArchiwumTaskItem);
    }

    public static EArchiwumTask decode(Node node) throws XmlException {
        EArchiwumTask e = new EArchiwumTask();
        // Read once before the loop; when true, no children are decoded.
        boolean disabled = DataObject.isDisabled();
        e.setNode(node);
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength() && !disabled; i++) {
            String localName = nodeList.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(EArchiwumTask.strings[1])) {
                EArchiwumTaskItem eArchiwumTaskItem = EArchiwumTaskItem.decode(nodeList.item(i));
                e.taskItems.add(eArchiwumTaskItem);
            }
        }
        // With decoding enabled, a node with no children also has no items and throws here first.
        // The next check can therefore only fire for an empty node while decoding is disabled.
        if (!disabled && e.taskItems.size() == 0) {
            throw new XmlException(EArchiwumTask.strings[0]);
        }
        if (nodeList.getLength() == 0) {
            throw new XmlException(EArchiwumTask.strings[3]);
        }
        return e;
    }

    public byte[] encodeXML(String prefix, String namespace) {
        XmlWriter xmlWriter = new XmlWriter(prefix, namespace);
        // isEnabled() is read here rather than negating isDisabled(). When it returns false, only
        // the prefixed element is written.
        boolean enabled = DataObject.isEnabled();
        xmlWriter.writePrefixed(EArchiwumTask.strings[4], modified);
        if (enabled) {
            if (geteArchiwumTaskItemList().size() > 0) {
                EArchiwumTaskItem[] eArchiwumTaskItems = geteArchiwumTaskItems();
                for (int i = 0; i < eArchiwumTaskItems.length; i++) {
                    xmlWriter.writeRawBytes(eArchiwumTaskItems[i].encodeXML(prefix + "", namespace));
                }
            }
            // The wrapper's opening tag is written after the items, not before them.
            xmlWriter.writeOpenTag(EArchiwumTask.strings[2]);
        }
        return xmlWriter.getOutput();
    }

}

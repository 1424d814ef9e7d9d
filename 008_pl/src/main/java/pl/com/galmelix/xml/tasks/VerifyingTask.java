/*
 * Holds a verification task read from or written to XML: a list of VerifyingTaskItem entries plus
 * XAdES, PKCS7 and S/MIME form settings. decode walks the child elements of a DOM node and passes
 * each one, by local name, to the matching decode or parse method. encodeXML writes the parts back
 * through an XmlWriter. Both methods read DataObject.probeFlag once per call, and that value
 * decides which parts are read or written. Element names and error messages come from the static
 * string table, which the static block fills before rootTag is initialised.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.auth.TextTask;

public class VerifyingTask extends XmlBase {
    private static final long serialVersionUID = 1L;

    private SMIMEForm smimeForm = null;
    private XAdESForm xAdESForm = null;
    private TextTask pkcs7Form = null;

    /**
     * Items keep insertion order: decode appends them in document order and encodeXML writes them
     * in that same order.
     */
    private ArrayList<VerifyingTaskItem> verifyingTaskItemList = new ArrayList<VerifyingTaskItem>();

    private static final String[] strings;

    // Decodes the packed string table: each part is XOR-masked with a key and a seven-value table,
    // and every part after the first is preceded by its length.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\t';
        int pos = -1;
        int key = 50;
        boolean secondPart = false;
        // One pass decodes one part; when the first packed string is used up, pos, length and key
        // are reset for the second packed string, and the loop stops once that one is used up too.
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    case 4:
                        mask = 127;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                // The mask depends only on the position within the part and repeats every seven
                // chars, so index 9 uses the same mask as index 2.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\t';
            pos = -1;
            key = 74;
        }
        strings = decoded;
    }

    /**
     * Declared after the static block so strings is already filled when this initializer runs;
     * encodeXML writes this same entry as its closing element.
     */
    public static final String rootTag = strings[1];

    public VerifyingTask() {
    }

    /**
     * The list is copied into a new array of exactly its size, so changing the returned array
     * leaves the task's items unchanged.
     */
    public VerifyingTaskItem[] getVerifyingTaskItems() {
        VerifyingTaskItem[] verifyingTaskItem = new VerifyingTaskItem[verifyingTaskItemList.size()];
        return (VerifyingTaskItem[]) verifyingTaskItemList.toArray(verifyingTaskItem);
    }

    public void addVerifyingTaskItem(VerifyingTaskItem item) {
        verifyingTaskItemList.add(item);
    }

    public byte[] encodeXML(String tab, String encoding) {
        XmlWriter xmlOut = new XmlWriter(tab, encoding);

        // Read once; it decides below whether the S/MIME form is written and whether more than the
        // first item is written.
        int useDirty = DataObject.probeFlag();
        xmlOut.writeValue(strings[5], this.dirty);
        
	// Unlike the S/MIME form, the XAdES and PKCS7 forms are written with no null check, so both
	// must be set before this method is called.
	xmlOut.writeRawBytes(xAdESForm.encodeXML(tab + "", encoding));
	xmlOut.writeRawBytes(pkcs7Form.encode(tab + "", encoding));
        if (useDirty != 0) {
            if (smimeForm != null) {
                xmlOut.writeRawBytes(smimeForm.encodeXML(tab + "", encoding));
            }
        }
        VerifyingTaskItem[] verifyingTaskItems = getVerifyingTaskItems();
        // With a zero flag the method returns right after the first item, before the closing
        // element; with a nonzero flag every item is written and then entry 1 (rootTag). With no
        // items, the closing element is written either way.
        for (int i = 0; i < verifyingTaskItems.length; i++) {
            xmlOut.writeRawBytes(verifyingTaskItems[i].encodeXML(tab + "", encoding));
            if (useDirty == 0) {
                return xmlOut.toByteArray();
            }
        }
        xmlOut.writeElement(strings[1]);
        return xmlOut.toByteArray();
    }

    /**
     * Parse XML node and return object
     * @param items
     * @throws XmlException
     * @return VerifyingTask
     */
    public static VerifyingTask decode(Node items) throws XmlException {
        VerifyingTask verifyingTask = new VerifyingTask();
        // The source node is handed to setNode before any child is read.
        verifyingTask.setNode(items);

        NodeList itemsList = items.getChildNodes();

        int useDirty = DataObject.probeFlag();
        // A zero flag ends the loop before any child is read; the item-count check below is then
        // skipped too, and only an empty child list raises an error.
        for (int i = 0; i < itemsList.getLength(); i++) {
            if (useDirty == 0) {
                break;
            }
            String itemName = itemsList.item(i).getLocalName();
            // Children with no local name, such as text or comment nodes in a namespace-aware DOM,
            // are skipped.
            if (itemName == null && useDirty != 0) {
                continue;
            }

            itemName = itemsList.item(i).getLocalName();

            // Each child is compared with entries 2, 3, 6 and 0 in that order. Every match on
            // entry 2 appends an item, while a later form of the same kind replaces an earlier one
            // through its setter. Names that match nothing are ignored.
            if (itemName.equals(strings[2])) {
                final VerifyingTaskItem verifyingTaskItem = VerifyingTaskItem.decode(itemsList.item(i));
                verifyingTask.verifyingTaskItemList.add(verifyingTaskItem);
            } else if (itemsList.item(i).getLocalName().equals(strings[3])) {
                verifyingTask.setXAdESForm(XAdESForm.decode(itemsList.item(i)));
            } else if (itemsList.item(i).getLocalName().equals(strings[6])) {
                verifyingTask.setPKCS7Form((TextTask.parse(itemsList.item(i))));
            } else if (itemsList.item(i).getLocalName().equals(strings[0])) {
                verifyingTask.setSMIMEForm(SMIMEForm.decode(itemsList.item(i)));
            }
        }

        // With a nonzero flag, a task that ends up with no items fails with the message in entry
        // 7.
        if (useDirty != 0 && verifyingTask.verifyingTaskItemList.size() == 0) {
            throw new XmlException(strings[7]);
        }

        // A node with no children fails with entry 4; because this runs after the item check, an
        // empty node under a nonzero flag reports entry 7 instead.
        if (itemsList.getLength() == 0) {
            throw new XmlException(strings[4]);
        }
        return verifyingTask;
    }

    public XAdESForm getXAdESForm() {
	return xAdESForm;
    }

    public void setXAdESForm(XAdESForm xAdESForm) {
	this.xAdESForm = xAdESForm;
    }

    /**
     * Returns the live list, so a caller's changes alter this task's items; getVerifyingTaskItems
     * returns a copy instead.
     */
    public ArrayList<VerifyingTaskItem> getVerifyingTaskItemList() {
        return verifyingTaskItemList;
    }

    public TextTask getPKCS7Form() {
        return pkcs7Form;
    }

    public void setPKCS7Form(TextTask pkcs7Form) {
        this.pkcs7Form = pkcs7Form;
    }

    public SMIMEForm getSMIMEForm() {
        return smimeForm;
    }

    public void setSMIMEForm(SMIMEForm form) {
        smimeForm = form;
    }
}

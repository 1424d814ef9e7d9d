package pl.com.galmelix.xml.signature3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;

public class ItemRecord extends XmlNodeBase {
    public static final String marker;
    private ArrayList<Entry> entries;
    private ItemDetail detail = null;
    private Footer2 info = null;
    private static final String[] strings;

    static {
        strings = decodeStrings("", '\u0010', 120, "", '\u000f', 49, 6);
        marker = strings[2];
    }

    // Decodes two packed blocks of string constants; every entry after the first is preceded by its length.
    private static String[] decodeStrings(String firstBlock, int firstLength, int firstKey,
            String secondBlock, int secondLength, int secondKey, int count) {
        String[] result = new String[count];
        int index = 0;
        String block = firstBlock;
        int length = firstLength;
        int key = firstKey;
        boolean secondPass = false;
        int position = 0;
        while (true) {
            char[] chars = block.substring(position, position + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                chars[n] = (char) (chars[n] ^ (key ^ maskAt(n)));
            }
            result[index++] = new String(chars).intern();
            position += length;
            if (position < block.length()) {
                length = block.charAt(position);
                position++;
            } else if (secondPass) {
                return result;
            } else {
                secondPass = true;
                block = secondBlock;
                length = secondLength;
                key = secondKey;
                position = 0;
            }
        }
    }

    private static int maskAt(int index) {
        switch (index % 7) {
            case 0:
                return 111;
            case 1:
                return 36;
            case 2:
                return 88;
            case 3:
                return 81;
            case 4:
                return 100;
            case 5:
                return 6;
            default:
                return 88;
        }
    }

    public void addEntry(Entry entryIn) {
        this.entries.add(entryIn);
    }

    public void setInfo(Footer2 info) {
        this.info = info;
    }

    public void setDetail(ItemDetail detail) {
        this.detail = detail;
    }

    public void setEntries(ArrayList<Entry> entries) {
        this.entries = entries;
    }

    public ArrayList<Entry> getEntries() {
        return this.entries;
    }

    public Footer2 getInfo() {
        return this.info;
    }

    public ItemDetail getDetail() {
        return this.detail;
    }

    public ItemRecord() {
        this.entries = new ArrayList<>();
    }

    public byte[] serialize(final String root, final String topns) {
        final XmlWriter w = new XmlWriter(root, topns);
        w.writePrefixed(Settings2.getPrefix() + ItemRecord.strings[5], this.valid);
        // Only one kind of content is written: the entries, else the detail, else the info.
        if (this.entries != null && this.entries.size() > 0) {
            for (final Entry entry : this.entries) {
                w.writeRawBytes(entry.serialize(root + "", topns));
            }
        } else if (this.detail != null) {
            w.writeRawBytes(this.detail.serialize(root + "", topns));
        } else if (this.info != null) {
            w.writeRawBytes(this.info.serialize(root + "", topns));
        }
        w.writeOpenTag(Settings2.getPrefix() + ItemRecord.strings[2]);
        return w.getOutput();
    }

    public static ItemRecord parse(Node ndGroup) throws XmlException {
        final ItemRecord itemRecord = new ItemRecord();
        itemRecord.setNode(ndGroup);
        final NodeList childNodes = ndGroup.getChildNodes();
        for (int n = 0; n < childNodes.getLength(); n++) {
            if (childNodes.item(n).getLocalName() == null) {
                continue;
            }
            if (childNodes.item(n).getLocalName().equals(ItemRecord.strings[1])) {
                itemRecord.getEntries().add(Entry.parse(childNodes.item(n)));
            }
            if (childNodes.item(n).getLocalName().equals(ItemRecord.strings[0])) {
                itemRecord.setDetail(ItemDetail.parse(childNodes.item(n)));
            }
            if (childNodes.item(n).getLocalName().equals(ItemRecord.strings[4])) {
                itemRecord.setInfo(Footer2.parse(childNodes.item(n)));
            }
        }
        if (childNodes.getLength() == 0) {
            throw new XmlException(ItemRecord.strings[3]);
        }
        return itemRecord;
    }
}

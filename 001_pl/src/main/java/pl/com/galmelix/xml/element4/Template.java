/*
 * Holds one template element's children in typed fields and lists, reads them from a DOM node and
 * writes them back out as XML bytes. The `usedNames` list is the shared state that ties the two
 * directions together: `parse` and every setter (and several list getters) append a child name the
 * first time it is seen, and `toBytes` walks that list so children come out in the order they were
 * recorded. Anything `toBytes` does not reach through a recorded name is emitted afterwards in a
 * fixed trailing order. Tag names come from the `TAGS` table, which the static initializer fills
 * before any of this runs.
 */
package pl.com.galmelix.xml.element4;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element5.Button;
import pl.com.galmelix.xml.element5.GroupElement;
import pl.com.galmelix.xml.element5.ListElement;
import pl.com.galmelix.xml.element5.Envelope;
import pl.com.galmelix.xml.element5.Request;
import pl.com.galmelix.xml.signing.SignatureUtils;

public class Template extends NodeBase {
    public static final String DEFAULT_NAME;
    /**
     * Raw list whose items are cast to `Reference` by `getElementArray` and `toBytes`, so it must
     * hold only `Reference` objects.
     */
    private ArrayList elements = new ArrayList();
    /**
     * Raw list holding a mix of `Body` and `Envelope` items; `toBytes` writes a `Body` with
     * `toBytes` and casts anything else to `Envelope`, so any other type fails with a
     * ClassCastException there.
     */
    private ArrayList entries = new ArrayList();
    private ArrayList<ListElement> pages = new ArrayList();
    private ArrayList<GroupElement> links = new ArrayList();
    private ArrayList<Button> buttons = new ArrayList();
    private ArrayList<Request> fields = new ArrayList();
    /**
     * Single-valued children stay null until set; `toBytes` skips a null child in both its passes.
     */
    private Title title = null;
    private Footer footer = null;
    private SingleChildElement menu = null;
    private SignatureSection sidebar = null;
    private XmlItem header = null;
    private Group banner = null;
    private ListElement2 style = null;
    private KeyInfoSection script = null;
    /**
     * Ordered, duplicate-free record of child names, each either a plain tag or a tag followed by
     * a per-item key (owner id, descriptor index or request name); every add is guarded by a
     * `contains` check, and its order decides output order in `toBytes`.
     */
    private ArrayList<String> usedNames = new ArrayList();
    /**
     * Thirty tag strings filled once by the static initializer and read by index throughout the
     * class.
     */
    private static final String[] TAGS;

    static {
        // The tag table is kept in encoded form and restored here.
        String[] decoded = new String[30];
        // `count` carries over from the first table to the second, so the second table's strings
        // fill the slots after the first table's.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk's length is a fixed constant; every later chunk's length is read from
        // the single character just before it in `data`.
        int partLength = '\u0013';
        int position = 0;
        // Each pass decodes `partLength` characters, advances past them, and stops once `position`
        // reaches the end; otherwise the next character is taken as the following length and
        // skipped.
        while (true) {
            decoded[count++] = decode(data.substring(position, position + partLength), 98);
            position += partLength;
            if (position >= dataLength) {
                break;
            }
            partLength = data.charAt(position);
            position++;
        }
        data = "";
        dataLength = data.length();
        // The second table uses its own starting length and a different key (48 instead of 98) for
        // `decode`.
        partLength = '\u0017';
        position = 0;
        while (true) {
            decoded[count++] = decode(data.substring(position, position + partLength), 48);
            position += partLength;
            if (position >= dataLength) {
                break;
            }
            partLength = data.charAt(position);
            position++;
        }
        TAGS = decoded;
        // The public default name is the same slot that `toBytes` uses to close the element.
        DEFAULT_NAME = TAGS[26];
    }

    /**
     * Each character is XORed with `key ^ mask`, where `mask` cycles through seven fixed values by
     * position; for example, with key 98 the character at index 8 uses mask 70 (because 8 % 7 =
     * 1), giving 98 ^ 70 = 36 as its XOR value. Applying the same key twice restores the input.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 58;
                    break;
                case 4:
                    mask = 118;
                    break;
                case 5:
                    mask = 114;
                    break;
                default:
                    mask = 9;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interning makes equal tags share one instance, though callers still compare with
        // `equals`.
        return new String(chars).intern();
    }

    /**
     * Returns the live list rather than a copy, so callers that change it change the output order
     * of `toBytes`.
     */
    public ArrayList<String> getUsedNames() {
        return this.usedNames;
    }

    public Group getBanner() {
        return this.banner;
    }

    public void setBanner(Group banner) {
        this.banner = banner;
        // Setters record their tag only once, so calling one again keeps the child's original
        // position in the output order.
        if (!this.usedNames.contains(TAGS[21])) {
            this.usedNames.add(TAGS[21]);
        }
    }

    public ArrayList getElements() {
        return this.elements;
    }

    public void setElements(ArrayList elements) {
        this.elements = elements;
        if (!this.usedNames.contains(TAGS[25])) {
            this.usedNames.add(TAGS[25]);
        }
    }

    /**
     * Reading the array also records the tag, and `toArray` with a `Reference[]` target throws
     * ArrayStoreException if the raw list holds anything else.
     */
    public Reference[] getElementArray() {
        if (!this.usedNames.contains(TAGS[25])) {
            this.usedNames.add(TAGS[25]);
        }
        return (Reference[]) this.elements.toArray(new Reference[this.elements.size()]);
    }

    /**
     * The list getters record their tag even on a plain read, because callers typically fetch the
     * live list to add items, and the tag must then be in `usedNames` for ordering.
     */
    public ArrayList getEntries() {
        if (!this.usedNames.contains(TAGS[20])) {
            this.usedNames.add(TAGS[20]);
        }
        return this.entries;
    }

    public void setEntries(ArrayList arrayList) {
        this.entries = arrayList;
        if (!this.usedNames.contains(TAGS[20])) {
            this.usedNames.add(TAGS[20]);
        }
    }

    public Title getTitle() {
        return this.title;
    }

    public void setTitle(Title title) {
        this.title = title;
        if (!this.usedNames.contains(TAGS[9])) {
            this.usedNames.add(TAGS[9]);
        }
    }

    public Footer getFooter() {
        return this.footer;
    }

    /**
     * The tag is recorded before the field is assigned; nothing reads the field in between, so the
     * order of these two steps has no effect.
     */
    public void setFooter(Footer footer) {
        if (!this.usedNames.contains(TAGS[17])) {
            this.usedNames.add(TAGS[17]);
        }
        this.footer = footer;
    }

    public XmlItem getHeader() {
        return this.header;
    }

    public void setHeader(XmlItem xmlItem) {
        this.header = xmlItem;
        if (!this.usedNames.contains(TAGS[15])) {
            this.usedNames.add(TAGS[15]);
        }
    }

    public ArrayList<ListElement> getPages() {
        if (!this.usedNames.contains(TAGS[0])) {
            this.usedNames.add(TAGS[0]);
        }
        return this.pages;
    }

    public void setPages(ArrayList<ListElement> arrayList) {
        this.pages = arrayList;
        if (!this.usedNames.contains(TAGS[0])) {
            this.usedNames.add(TAGS[0]);
        }
    }

    public ArrayList<GroupElement> getLinks() {
        if (!this.usedNames.contains(TAGS[29])) {
            this.usedNames.add(TAGS[29]);
        }
        return this.links;
    }

    public void setLinks(ArrayList<GroupElement> arrayList) {
        this.links = arrayList;
        if (!this.usedNames.contains(TAGS[29])) {
            this.usedNames.add(TAGS[29]);
        }
    }

    public ArrayList<Button> getButtons() {
        if (!this.usedNames.contains(TAGS[1])) {
            this.usedNames.add(TAGS[1]);
        }
        return this.buttons;
    }

    public void setButtons(ArrayList<Button> arrayList) {
        this.buttons = arrayList;
        if (!this.usedNames.contains(TAGS[1])) {
            this.usedNames.add(TAGS[1]);
        }
    }

    public ArrayList<Request> getFields() {
        if (!this.usedNames.contains(TAGS[8])) {
            this.usedNames.add(TAGS[8]);
        }
        return this.fields;
    }

    public void setFields(ArrayList<Request> arrayList) {
        this.fields = arrayList;
        if (!this.usedNames.contains(TAGS[8])) {
            this.usedNames.add(TAGS[8]);
        }
    }

    public SingleChildElement getMenu() {
        return this.menu;
    }

    public void setMenu(SingleChildElement singleChildElement) {
        this.menu = singleChildElement;
        if (!this.usedNames.contains(TAGS[18])) {
            this.usedNames.add(TAGS[18]);
        }
    }

    public SignatureSection getSidebar() {
        return this.sidebar;
    }

    public void setSidebar(SignatureSection signatureSection) {
        this.sidebar = signatureSection;
        if (!this.usedNames.contains(TAGS[28])) {
            this.usedNames.add(TAGS[28]);
        }
    }

    public ListElement2 getStyle() {
        return this.style;
    }

    public void setStyle(ListElement2 listElement2) {
        this.style = listElement2;
        if (!this.usedNames.contains(TAGS[14])) {
            this.usedNames.add(TAGS[14]);
        }
    }

    public KeyInfoSection getScript() {
        return this.script;
    }

    public void setScript(KeyInfoSection keyInfoSection) {
        this.script = keyInfoSection;
        if (!this.usedNames.contains(TAGS[22])) {
            this.usedNames.add(TAGS[22]);
        }
    }

    /**
     * `str` is the namespace prefix glued onto the start and end tags, while `str2` and `str3`
     * configure the `XmlWriter` and are passed on to every child. Output comes from two passes:
     * the first follows `usedNames`, and the second appends whatever the first did not emit. Each
     * child's bytes are written raw inside the element.
     */
    public byte[] toBytes(String str, String str2, String str3) {
        XmlWriter xmlWriter = new XmlWriter(str2, str3);
        // The opening tag is the prefix followed by a fixed tag name; `valid` is handed to the
        // writer along with it.
        xmlWriter.writePrefixed(new StringBuilder(String.valueOf(str)).append(TAGS[23]).toString(), valid);
        // One flag per list or single child marks that the ordered pass already emitted it, so the
        // trailing pass does not write it a second time.
        boolean entriesWritten = false;
        boolean pagesWritten = false;
        boolean linksWritten = false;
        boolean titleWritten = false;
        boolean footerWritten = false;
        boolean menuWritten = false;
        boolean sidebarWritten = false;
        boolean headerWritten = false;
        boolean bannerWritten = false;
        boolean styleWritten = false;
        boolean scriptWritten = false;
        // Children are first written in the order their names were recorded.
        Iterator it = this.usedNames.iterator();
        while (it.hasNext()) {
            String str4 = (String) it.next();
            // Per-item names carry a key after the tag, so this branch matches on the prefix and
            // then writes only the elements whose tag plus owner id equals the recorded name,
            // ignoring case.
            if (str4.startsWith(TAGS[27])) {
                for (int i = 0; i < this.elements.size(); i++) {
                    Reference reference = (Reference) this.elements.get(i);
                    if (str4.equalsIgnoreCase(new StringBuilder(TAGS[25]).append(reference.getOwner().getId()).toString())) {
                        // Children receive `String.valueOf(str2)`, so a null `str2` reaches them
                        // as the text "null" while the writer itself got the raw value.
                        xmlWriter.writeRawBytes(((Reference) this.elements.get(i)).encode(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                    }
                }
            } else if (str4.equals(TAGS[5])) {
                for (int i = 0; i < this.entries.size(); i++) {
                    Object obj = this.entries.get(i);
                    if (obj instanceof Body) {
                        xmlWriter.writeRawBytes(((Body) this.entries.get(i)).toBytes(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                    } else {
                        xmlWriter.writeRawBytes(((Envelope) this.entries.get(i)).encode(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                    }
                }
                entriesWritten = true;
            } else if (str4.equals(TAGS[12])) {
                for (int i = 0; i < this.pages.size(); i++) {
                    xmlWriter.writeRawBytes(this.pages.get(i).toBytes(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                }
                pagesWritten = true;
            } else if (str4.equals(TAGS[3])) {
                for (int i = 0; i < this.links.size(); i++) {
                    xmlWriter.writeRawBytes(this.links.get(i).toBytes(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                }
                linksWritten = true;
            } else if (str4.startsWith(TAGS[1])) {
                for (int i = 0; i < this.buttons.size(); i++) {
                    Button button = this.buttons.get(i);
                    if (str4.equalsIgnoreCase(new StringBuilder(TAGS[1]).append(button.getDescriptor().getIndex()).toString())) {
                        xmlWriter.writeRawBytes(button.toBytes(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                    }
                }
            } else if (str4.startsWith(TAGS[8])) {
                for (int i = 0; i < this.fields.size(); i++) {
                    Request request = this.fields.get(i);
                    String name = request.getContent().getName();
                    if (str4.equalsIgnoreCase(new StringBuilder(TAGS[8]).append(name).toString())) {
                        xmlWriter.writeRawBytes(request.signRequest(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                    }
                }
            } else if (str4.equals(TAGS[9])) {
                if (this.title != null) {
                    xmlWriter.writeRawBytes(this.title.toBytes(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                }
                titleWritten = true;
            } else if (str4.equals(TAGS[13])) {
                if (this.footer != null) {
                    xmlWriter.writeRawBytes(this.footer.toBytes(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                }
                footerWritten = true;
            } else if (str4.equals(TAGS[7])) {
                if (this.menu != null) {
                    xmlWriter.writeRawBytes(this.menu.serialize(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                }
                menuWritten = true;
            } else if (str4.equals(TAGS[10])) {
                if (this.sidebar != null) {
                    xmlWriter.writeRawBytes(this.sidebar.encode(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                }
                sidebarWritten = true;
            } else if (str4.equals(TAGS[16])) {
                if (this.header != null) {
                    xmlWriter.writeRawBytes(this.header.encode(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                }
                headerWritten = true;
            } else if (str4.equals(TAGS[2])) {
                if (this.banner != null) {
                    xmlWriter.writeRawBytes(this.banner.serialize(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                }
                bannerWritten = true;
            } else if (str4.equals(TAGS[4])) {
                if (this.style != null) {
                    xmlWriter.writeRawBytes(this.style.serialize(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                }
                styleWritten = true;
            } else if (str4.equals(TAGS[6])) {
                if (this.script != null) {
                    xmlWriter.writeRawBytes(this.script.encode(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                }
                scriptWritten = true;
            }
        }
        // Then everything not yet written follows.
        for (int i = 0; i < this.elements.size(); i++) {
            Reference reference = (Reference) this.elements.get(i);
            if (!this.usedNames.contains(new StringBuilder(TAGS[25]).append(reference.getOwner().getId()).toString())) {
                xmlWriter.writeRawBytes(((Reference) this.elements.get(i)).encode(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
            }
        }
        for (int i = 0; i < this.buttons.size(); i++) {
            Button button2 = this.buttons.get(i);
            if (!this.usedNames.contains(new StringBuilder(TAGS[1]).append(button2.getDescriptor().getIndex()).toString())) {
                xmlWriter.writeRawBytes(button2.toBytes(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
            }
        }
        // The lookup key for requests in this pass is `getPath()`.
        for (int i = 0; i < this.fields.size(); i++) {
            Request request2 = this.fields.get(i);
            if (!this.usedNames.contains(new StringBuilder(TAGS[8]).append(request2.getPath()).toString())) {
                xmlWriter.writeRawBytes(request2.signRequest(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
            }
        }
        // After the keyed lists, each whole list and then each non-null single child follows in
        // the fixed order below, unless its flag shows it was already written.
        if (!entriesWritten) {
            for (int i = 0; i < this.entries.size(); i++) {
                Object obj2 = this.entries.get(i);
                if (obj2 instanceof Body) {
                    xmlWriter.writeRawBytes(((Body) this.entries.get(i)).toBytes(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                } else {
                    xmlWriter.writeRawBytes(((Envelope) this.entries.get(i)).encode(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
                }
            }
        }
        if (!pagesWritten) {
            for (int i = 0; i < this.pages.size(); i++) {
                xmlWriter.writeRawBytes(this.pages.get(i).toBytes(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
            }
        }
        if (!linksWritten) {
            for (int i = 0; i < this.links.size(); i++) {
                xmlWriter.writeRawBytes(this.links.get(i).toBytes(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
            }
        }
        if (!titleWritten && this.title != null) {
            xmlWriter.writeRawBytes(this.title.toBytes(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
        }
        if (!footerWritten && this.footer != null) {
            xmlWriter.writeRawBytes(this.footer.toBytes(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
        }
        if (!menuWritten && this.menu != null) {
            xmlWriter.writeRawBytes(this.menu.serialize(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
        }
        if (!sidebarWritten && this.sidebar != null) {
            xmlWriter.writeRawBytes(this.sidebar.encode(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
        }
        if (!headerWritten && this.header != null) {
            xmlWriter.writeRawBytes(this.header.encode(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
        }
        if (!bannerWritten && this.banner != null) {
            xmlWriter.writeRawBytes(this.banner.serialize(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
        }
        if (!styleWritten && this.style != null) {
            xmlWriter.writeRawBytes(this.style.serialize(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
        }
        if (!scriptWritten && this.script != null) {
            xmlWriter.writeRawBytes(this.script.encode(str, new StringBuilder(String.valueOf(str2)).toString(), str3));
        }
        // The end tag uses the same prefix with the default-name slot of `TAGS`.
        xmlWriter.writeEndTag(new StringBuilder(String.valueOf(str)).append(TAGS[26]).toString());
        // The writer's accumulated output is the entire result; no child output is kept elsewhere.
        return xmlWriter.getOutput();
    }

    /**
     * `i` is stored as the node's index and passed to every child parser; when it equals 1,
     * entries are parsed as `Envelope`, otherwise as `Body`. Children are visited in document
     * order, and each recognized one is added to its list or slot while its name is appended to
     * `usedNames`. That order is what `toBytes` later follows.
     */
    public static Template parse(Node node, int i) throws XmlEngineException {
        Template template = new Template();
        template.setNode(node);
        template.setIndex(i);
        NodeList childNodes = node.getChildNodes();
        for (int i2 = 0; i2 < childNodes.getLength(); i2++) {
            String localName = childNodes.item(i2).getLocalName();
            // DOM returns a null local name for text and comment nodes and for nodes built without
            // namespace support, so those are skipped.
            if (localName == null) {
                continue;
            }
            if (localName.equals(TAGS[25])) {
                Reference reference = Reference.fromNode(childNodes.item(i2), i);
                template.elements.add(reference);
                if (!template.usedNames.contains(TAGS[25])) {
                    // References are recorded under the tag plus the owner id, which is the keyed
                    // form that `toBytes` matches on.
                    template.usedNames.add(new StringBuilder(TAGS[25]).append(reference.getOwner().getId()).toString());
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[20])) {
                // The mode passed in decides which of the two entry types `toBytes` will later
                // see.
                if (i == 1) {
                    Envelope envelope = Envelope.parse(childNodes.item(i2), i);
                    template.entries.add(envelope);
                } else {
                    Body body = Body.parse(childNodes.item(i2), i);
                    template.entries.add(body);
                }
                if (!template.usedNames.contains(TAGS[20])) {
                    template.usedNames.add(TAGS[20]);
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[0])) {
                ListElement listElement = ListElement.parse(childNodes.item(i2), i);
                template.pages.add(listElement);
                if (!template.usedNames.contains(TAGS[0])) {
                    template.usedNames.add(TAGS[0]);
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[29])) {
                GroupElement groupElement = GroupElement.parse(childNodes.item(i2), i);
                template.links.add(groupElement);
                if (!template.usedNames.contains(TAGS[29])) {
                    template.usedNames.add(TAGS[29]);
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[1])) {
                Button button = Button.parse(childNodes.item(i2), i);
                template.buttons.add(button);
                // Each button adds its own keyed name, so two buttons with the same descriptor
                // index share one entry in `usedNames`.
                if (!template.usedNames.contains(new StringBuilder(TAGS[1]).append(button.getDescriptor().getIndex()).toString())) {
                    template.usedNames.add(new StringBuilder(TAGS[1]).append(button.getDescriptor().getIndex()).toString());
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[8])) {
                Request request = Request.parse(childNodes.item(i2), i);
                template.fields.add(request);
                // Fall back to the node's own name when the request has no path.
                String name = (request.getPath() == null || request.getPath().length() <= 0) ? SignatureUtils.getName(request.getNode()) : request.getPath();
                if (!template.usedNames.contains(new StringBuilder(TAGS[8]).append(name).toString())) {
                    template.usedNames.add(new StringBuilder(TAGS[8]).append(name).toString());
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[9])) {
                Title title = Title.parse(childNodes.item(i2), i);
                // `setTitle` already records the tag, so the guarded add that follows finds it
                // present and does nothing; the other single-child branches behave the same way.
                template.setTitle(title);
                if (!template.usedNames.contains(TAGS[9])) {
                    template.usedNames.add(TAGS[9]);
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[17])) {
                Footer footer = Footer.parse(childNodes.item(i2), i);
                template.setFooter(footer);
                if (!template.usedNames.contains(TAGS[17])) {
                    template.usedNames.add(TAGS[17]);
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[18])) {
                SingleChildElement singleChildElement = SingleChildElement.parse(childNodes.item(i2), i);
                template.setMenu(singleChildElement);
                if (!template.usedNames.contains(TAGS[18])) {
                    template.usedNames.add(TAGS[18]);
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[28])) {
                SignatureSection signatureSection = SignatureSection.parse(childNodes.item(i2), i);
                template.setSidebar(signatureSection);
                if (!template.usedNames.contains(TAGS[28])) {
                    template.usedNames.add(TAGS[28]);
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[15])) {
                XmlItem xmlItem = XmlItem.parse(childNodes.item(i2), i);
                template.setHeader(xmlItem);
                if (!template.usedNames.contains(TAGS[15])) {
                    template.usedNames.add(TAGS[15]);
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[21])) {
                Group group = Group.parse(childNodes.item(i2), i);
                template.setBanner(group);
                if (!template.usedNames.contains(TAGS[21])) {
                    template.usedNames.add(TAGS[21]);
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[14])) {
                ListElement2 listElement2 = ListElement2.parse(childNodes.item(i2), i);
                template.setStyle(listElement2);
                if (!template.usedNames.contains(TAGS[14])) {
                    template.usedNames.add(TAGS[14]);
                }
            } else if (childNodes.item(i2).getLocalName().equals(TAGS[22])) {
                KeyInfoSection keyInfoSection = KeyInfoSection.parse(childNodes.item(i2), i);
                template.setScript(keyInfoSection);
                if (!template.usedNames.contains(TAGS[22])) {
                    template.usedNames.add(TAGS[22]);
                }
            } else if (!template.usedNames.contains(childNodes.item(i2).getLocalName())) {
                template.usedNames.add(childNodes.item(i2).getLocalName());
            }
        }
        // The returned template has its node, index, children and recorded order all set, ready to
        // be passed to `toBytes`.
        return template;
    }
}

/*
 * Holds the child elements of one XML element, reads them from a DOM node and writes them back out
 * as bytes. parse walks the node's children and dispatches each one by local name, either into a
 * per-kind list or into a single-slot field. As it does so it records a tag entry in childTags, in
 * document order. render replays childTags so children come out in that recorded order, then
 * appends every child whose entry was never recorded. The setters, and some getters, also append
 * entries to childTags depending on Config, so the order of those calls shapes render output.
 */
package pl.com.galmelix.xml.elements2;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.codec.base.ChoiceElement;
import pl.com.galmelix.xml.codec.base.ItemParser;
import pl.com.galmelix.xml.codec.base.LinkElement;
import pl.com.galmelix.xml.codec.base.RecordParser;
import pl.com.galmelix.xml.codec.base.XmlRequest;
import pl.com.galmelix.xml.signing.Identifiers;

public class XmlBlock extends XmlElement {
    /**
     * Assigned in the static block from NAMES[3], the same table entry render writes after all
     * children.
     */
    public static final String PREFIX;

    /**
     * Untyped list; render and getTextFieldArray cast each element to TextField, so any other
     * element type fails with ClassCastException there.
     */
    private ArrayList textFields = new ArrayList();

    /**
     * May mix ChoiceElement and ChoiceWrapper objects; render tests for ChoiceWrapper and casts
     * everything else to ChoiceElement.
     */
    private ArrayList choiceItems = new ArrayList();

    private ArrayList<RecordParser> cellList = new ArrayList<RecordParser>();

    private ArrayList<ItemParser> rowList = new ArrayList<ItemParser>();

    private ArrayList<LinkElement> linkList = new ArrayList<LinkElement>();

    private ArrayList<XmlRequest> tagList = new ArrayList<XmlRequest>();

    /**
     * This field and the single-child fields below it use null for an absent child; render skips a
     * null field.
     */
    private HeaderBlock headerBlock = null;

    private FooterBlock footerBlock = null;

    private TitleBlock2 titleBlock = null;

    private BodyBlock2 bodyBlock = null;

    private Record imageBlock = null;

    private AuthHeader styleBlock = null;

    private ScriptBlock scriptBlock = null;

    private MetaBlock metaBlock = null;

    /**
     * Ordered tag entries that drive render order. Single children and the choice, cell and row
     * lists use a bare name. Text fields, links and requests use a name plus a per-item suffix.
     * The getter returns this list itself, so caller edits change render order.
     */
    private ArrayList<String> childTags = new ArrayList<String>();

    /**
     * Thirty slots filled by the static block and read by fixed index throughout the class.
     */
    private static final String[] NAMES;

    // builds the table of element names from the encoded data
    static {
        // Each decoded chunk takes the next slot, so more than thirty chunks would overflow this
        // array.
        String[] names = new String[30];
        int count = 0;
        String data = "";
        int length = data.length();
        // The first chunk's length comes from this constant; each later chunk's length is the data
        // char right after the previous chunk.
        char chunkLength = '\u0013';
        // Starts at -1 because the loop increments index before taking the substring, so the first
        // chunk begins at offset 0.
        int index = -1;
        int key = 88;
        boolean last = false;
        // Processes two data segments. When the first is exhausted, the code switches to the
        // second with its own key and first length and sets last, and the loop ends after the
        // second.
        while (true) {
            index++;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask cycles with period 7 over a chunk's positions, so position 0 and
                // position 7 use the same mask.
                switch (pos % 7) {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                // Each char is XORed with key XOR mask, for example key 88 and mask 7 at position
                // 0.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            }
            // Interning gives canonical String instances for the decoded names.
            names[count++] = new String(chars).intern();
            // Skips past the chunk. For example, with length 19 starting at index 0, index becomes
            // 19, charAt(19) gives the next length L, and the next pass increments to 20 and takes
            // substring(20, 20 + L).
            if ((index += chunkLength) < length) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (last) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\u0018';
            index = -1;
            key = 80;
            last = true;
        }
        NAMES = names;
        // PREFIX can only be set once NAMES is filled, so it is assigned here at the end of the
        // block.
        PREFIX = NAMES[3];
    }

    public ArrayList<String> getChildTags() {
        return this.childTags;
    }

    public AuthHeader getStyleBlock() {
        return styleBlock;
    }

    /**
     * Unless Config reports disabled, appends NAMES[4] when NAMES[1] is not already listed; render
     * places the style child at NAMES[4].
     */
    public void setStyleBlock(AuthHeader styleBlock) {
        this.styleBlock = styleBlock;
        if (!Config.isDisabled() && !this.childTags.contains(NAMES[1])) {
            this.childTags.add(NAMES[4]);
        }
    }

    public ArrayList getTextFields() {
        return textFields;
    }

    /**
     * Stores the list as given, without copying it, and appends NAMES[7] unless Config reports
     * disabled or NAMES[29] is present.
     */
    public void setTextFields(ArrayList textFields) {
        boolean disabled = Config.isDisabled();
        this.textFields = textFields;
        if (!disabled && !this.childTags.contains(NAMES[29])) {
            this.childTags.add(NAMES[7]);
        }
    }

    /**
     * Has a side effect: it may append the bare NAMES[7] entry to childTags before converting the
     * list. A bare entry places a field in render only if the field's name plus that prefix equals
     * it, ignoring case.
     */
    public TextField[] getTextFieldArray() {
        if (!Config.isDisabled()) {
            if (!this.childTags.contains(NAMES[7])) {
                this.childTags.add(NAMES[7]);
            }
        }
        return (TextField[]) textFields.toArray(new TextField[textFields.size()]);
    }

    /**
     * Reading the choices registers NAMES[13] when NAMES[24] is absent. Render emits every choice
     * item at the first matching NAMES[13] entry.
     */
    public ArrayList getChoiceItems() {
        if (!Config.isDisabled()) {
            if (!this.childTags.contains(NAMES[24])) {
                this.childTags.add(NAMES[13]);
            }
        }
        return choiceItems;
    }

    /**
     * Registers NAMES[13] once; the contains check keeps repeated calls from adding copies.
     */
    public void setChoiceItems(ArrayList choiceItems) {
        boolean disabled = Config.isDisabled();
        this.choiceItems = choiceItems;
        if (!disabled && !this.childTags.contains(NAMES[13])) {
            this.childTags.add(NAMES[13]);
        }
    }

    public HeaderBlock getHeaderBlock() {
        return headerBlock;
    }

    /**
     * Gated on Config.isEnabled instead of the negated isDisabled test most setters use.
     */
    public void setHeaderBlock(HeaderBlock headerBlock) {
        boolean enabled = Config.isEnabled();
        this.headerBlock = headerBlock;
        if (enabled && !this.childTags.contains(NAMES[6])) {
            this.childTags.add(NAMES[6]);
        }
    }

    public FooterBlock getFooterBlock() {
        return footerBlock;
    }

    /**
     * Updates childTags before storing the field. Render reads the field only later, so this order
     * does not change output.
     */
    public void setFooterBlock(FooterBlock footerBlock) {
        if (!Config.isDisabled()) {
            if (!this.childTags.contains(NAMES[15])) {
                this.childTags.add(NAMES[14]);
            }
        }
        this.footerBlock = footerBlock;
    }

    public Record getImageBlock() {
        return imageBlock;
    }

    /**
     * Registers NAMES[19], but render looks for the image child under NAMES[27]. Without that
     * entry, the image is written in the tail section.
     */
    public void setImageBlock(Record imageBlock) {
        boolean disabled = Config.isDisabled();
        this.imageBlock = imageBlock;
        if (!disabled && !this.childTags.contains(NAMES[19])) {
            this.childTags.add(NAMES[19]);
        }
    }

    /**
     * Getter with a side effect: when Config is enabled, it appends NAMES[0] if NAMES[10] is
     * missing.
     */
    public ArrayList<RecordParser> getCellList() {
        if (Config.isEnabled()) {
            if (!this.childTags.contains(NAMES[10])) {
                this.childTags.add(NAMES[0]);
            }
        }
        return cellList;
    }

    public void setCellList(ArrayList<RecordParser> cellList) {
        this.cellList = cellList;
        if (!Config.isDisabled() && !this.childTags.contains(NAMES[0])) {
            this.childTags.add(NAMES[0]);
        }
    }

    /**
     * Appends NAMES[22] once unless Config reports disabled, so the rows are placed at that point
     * in render.
     */
    public ArrayList<ItemParser> getRowList() {
        if (!Config.isDisabled()) {
            if (!this.childTags.contains(NAMES[22])) {
                this.childTags.add(NAMES[22]);
            }
        }
        return rowList;
    }

    /**
     * Appends NAMES[22] when Config is enabled and NAMES[12] is not present.
     */
    public void setRowList(ArrayList<ItemParser> rowList) {
        boolean enabled = Config.isEnabled();
        this.rowList = rowList;
        if (enabled && !this.childTags.contains(NAMES[12])) {
            this.childTags.add(NAMES[22]);
        }
    }

    /**
     * Adds the bare NAMES[9] entry; render matches links only by NAMES[9] plus each link's
     * descriptor key.
     */
    public ArrayList<LinkElement> getLinkList() {
        if (Config.isEnabled()) {
            if (!this.childTags.contains(NAMES[9])) {
                this.childTags.add(NAMES[9]);
            }
        }
        return linkList;
    }

    public void setLinkList(ArrayList<LinkElement> linkList) {
        boolean disabled = Config.isDisabled();
        this.linkList = linkList;
        if (!disabled && !this.childTags.contains(NAMES[23])) {
            this.childTags.add(NAMES[9]);
        }
    }

    /**
     * Adds NAMES[2] when NAMES[16] is absent and Config is not disabled.
     */
    public ArrayList<XmlRequest> getTagList() {
        if (!Config.isDisabled()) {
            if (!this.childTags.contains(NAMES[16])) {
                this.childTags.add(NAMES[2]);
            }
        }
        return tagList;
    }

    /**
     * Adds NAMES[2] once; requests are matched in render by NAMES[2] plus the reference id.
     */
    public void setTagList(ArrayList<XmlRequest> tagList) {
        boolean disabled = Config.isDisabled();
        this.tagList = tagList;
        if (!disabled && !this.childTags.contains(NAMES[2])) {
            this.childTags.add(NAMES[2]);
        }
    }

    public TitleBlock2 getTitleBlock() {
        return titleBlock;
    }

    /**
     * Registers NAMES[28]; render places the title child at NAMES[17] and otherwise appends it in
     * the tail.
     */
    public void setTitleBlock(TitleBlock2 titleBlock) {
        boolean disabled = Config.isDisabled();
        this.titleBlock = titleBlock;
        if (!disabled && !this.childTags.contains(NAMES[28])) {
            this.childTags.add(NAMES[28]);
        }
    }

    public BodyBlock2 getBodyBlock() {
        return bodyBlock;
    }

    /**
     * When Config is enabled, adds NAMES[11], the entry render uses for the body child, if
     * NAMES[18] is absent.
     */
    public void setBodyBlock(BodyBlock2 bodyBlock) {
        boolean enabled = Config.isEnabled();
        this.bodyBlock = bodyBlock;
        if (enabled && !this.childTags.contains(NAMES[18])) {
            this.childTags.add(NAMES[11]);
        }
    }

    public ScriptBlock getScriptBlock() {
        return scriptBlock;
    }

    /**
     * Adds NAMES[5] when enabled; render places the script child at NAMES[21], otherwise in the
     * tail.
     */
    public void setScriptBlock(ScriptBlock scriptBlock) {
        this.scriptBlock = scriptBlock;
        if (Config.isEnabled() && !this.childTags.contains(NAMES[5])) {
            this.childTags.add(NAMES[5]);
        }
    }

    public MetaBlock getMetaBlock() {
        return metaBlock;
    }

    /**
     * Adds NAMES[26] when enabled; render places the meta child at NAMES[8], otherwise in the
     * tail.
     */
    public void setMetaBlock(MetaBlock metaBlock) {
        boolean enabled = Config.isEnabled();
        this.metaBlock = metaBlock;
        if (enabled && !this.childTags.contains(NAMES[26])) {
            this.childTags.add(NAMES[26]);
        }
    }

    /**
     * Opens with encoding plus NAMES[20] and the inherited dirty value, writes the children, then
     * writes encoding plus NAMES[3]. Every child gets the same encoding and version. A null prolog
     * reaches children as the text "null" because of the concatenation with an empty string.
     */
    public byte[] render(String encoding, String prolog, String version) {
        XmlWriter writer = new XmlWriter(prolog, version);
        writer.writePrefixed(encoding + NAMES[20], dirty);
        // Each flag records that the kind's entry was met in the loop, so the tail does not write
        // those children a second time.
        boolean choiceDone = false;
        boolean cellsDone = false;
        boolean rowsDone = false;
        boolean headerDone = false;
        boolean footerDone = false;
        boolean titleDone = false;
        boolean bodyDone = false;
        boolean imageDone = false;
        boolean styleDone = false;
        boolean scriptDone = false;
        boolean metaDone = false;
        Iterator i = childTags.iterator();
        // children are written in the order in which their tags were recorded
        while (i.hasNext()) {
            String tag = (String) i.next();
            // Per-item keyed entries: each text field whose prefix plus name equals the entry,
            // ignoring case, is written here. Fields whose exact key is not listed are written in
            // the tail instead.
            if (tag.startsWith(NAMES[7])) {
                for (int j = 0; j < textFields.size(); j++) {
                    TextField tf2 = (TextField) textFields.get(j);
                    if (tag.equalsIgnoreCase(NAMES[7] + tf2.getDescriptor().getName())) {
                        writer.writeEscaped(((TextField) textFields.get(j)).render(encoding, prolog + "",
                                version));
                    }
                }
            } else if (tag.equals(NAMES[13])) {
                // The whole choice list is written at this one entry, each item rendered through
                // its own concrete type.
                for (int k = 0; k < choiceItems.size(); k++) {
                    Object ci2 = choiceItems.get(k);
                    if (ci2 instanceof ChoiceWrapper) {
                        writer.writeEscaped(((ChoiceWrapper) choiceItems.get(k)).render(encoding, prolog + "",
                                version));
                    } else {
                        writer.writeEscaped(((ChoiceElement) choiceItems.get(k)).render(encoding, prolog + "",
                                version));
                    }
                }
                choiceDone = true;
            } else if (tag.equals(NAMES[0])) {
                for (int l = 0; l < cellList.size(); l++) {
                    writer.writeEscaped(cellList.get(l).render(encoding, prolog + "", version));
                }
                cellsDone = true;
            } else if (tag.equals(NAMES[22])) {
                for (int ii = 0; ii < rowList.size(); ii++) {
                    writer.writeEscaped(rowList.get(ii).render(encoding, prolog + "", version));
                }
                rowsDone = true;
            } else if (tag.startsWith(NAMES[9])) {
                for (int jj = 0; jj < linkList.size(); jj++) {
                    LinkElement le = linkList.get(jj);
                    if (tag.equalsIgnoreCase(NAMES[9] + le.getDescriptor().getKey())) {
                        writer.writeEscaped(le.render(encoding, prolog + "", version));
                    }
                }
            } else if (tag.startsWith(NAMES[2])) {
                for (int kk = 0; kk < tagList.size(); kk++) {
                    XmlRequest xr = tagList.get(kk);
                    String idi = xr.getReference().getId();
                    if (tag.equalsIgnoreCase(NAMES[2] + idi)) {
                        writer.writeEscaped(xr.render(encoding, prolog + "", version));
                    }
                }
            } else if (tag.equals(NAMES[25])) {
                // The flag is set even when the field is null, so the tail skips this kind either
                // way.
                if (headerBlock != null) {
                    writer.writeEscaped(headerBlock.render(encoding, prolog + "", version));
                }
                headerDone = true;
            } else if (tag.equals(NAMES[14])) {
                if (footerBlock != null) {
                    writer.writeEscaped(footerBlock.render(encoding, prolog + "", version));
                }
                footerDone = true;
            } else if (tag.equals(NAMES[17])) {
                if (titleBlock != null) {
                    writer.writeEscaped(titleBlock.render(encoding, prolog + "", version));
                }
                titleDone = true;
            } else if (tag.equals(NAMES[11])) {
                if (bodyBlock != null) {
                    writer.writeEscaped(bodyBlock.render(encoding, prolog + "", version));
                }
                bodyDone = true;
            } else if (tag.equals(NAMES[27])) {
                if (imageBlock != null) {
                    writer.writeEscaped(imageBlock.render(encoding, prolog + "", version));
                }
                imageDone = true;
            } else if (tag.equals(NAMES[4])) {
                if (styleBlock != null) {
                    writer.writeEscaped(styleBlock.render(encoding, prolog + "", version));
                }
                styleDone = true;
            } else if (tag.equals(NAMES[21])) {
                if (scriptBlock != null) {
                    writer.writeEscaped(scriptBlock.render(encoding, prolog + "", version));
                }
                scriptDone = true;
            } else if (tag.equals(NAMES[8])) {
                if (metaBlock != null) {
                    writer.writeEscaped(metaBlock.render(encoding, prolog + "", version));
                }
                metaDone = true;
            }
        }
        // children whose tags were not recorded are appended afterwards
        for (int m = 0; m < textFields.size(); m++) {
            TextField tf3 = (TextField) textFields.get(m);
            if (!this.childTags.contains(NAMES[7] + tf3.getDescriptor().getName())) {
                writer.writeEscaped(((TextField) textFields.get(m)).render(encoding, prolog + "",
                        version));
            }
        }
        for (int n2 = 0; n2 < linkList.size(); n2++) {
            LinkElement le2 = linkList.get(n2);
            if (!this.childTags.contains(NAMES[9] + le2.getDescriptor().getKey())) {
                writer.writeEscaped(le2.render(encoding, prolog + "", version));
            }
        }
        for (int oi = 0; oi < tagList.size(); oi++) {
            XmlRequest xr2 = tagList.get(oi);
            // Unlike the loop, this check keys requests by getId(), not by the reference id.
            if (!this.childTags.contains(NAMES[2] + xr2.getId())) {
                writer.writeEscaped(xr2.render(encoding, prolog + "", version));
            }
        }
        if (!choiceDone) {
            for (int pi = 0; pi < choiceItems.size(); pi++) {
                Object ci2 = choiceItems.get(pi);
                if (ci2 instanceof ChoiceWrapper) {
                    writer.writeEscaped(((ChoiceWrapper) choiceItems.get(pi)).render(encoding, prolog + "",
                            version));
                } else {
                    writer.writeEscaped(((ChoiceElement) choiceItems.get(pi)).render(encoding, prolog + "",
                            version));
                }
            }
        }
        if (!cellsDone) {
            for (int qi = 0; qi < cellList.size(); qi++) {
                writer.writeEscaped(cellList.get(qi).render(encoding, prolog + "", version));
            }
        }
        if (!rowsDone) {
            for (int ri2 = 0; ri2 < rowList.size(); ri2++) {
                writer.writeEscaped(rowList.get(ri2).render(encoding, prolog + "", version));
            }
        }
        if (!headerDone && headerBlock != null) {
            writer.writeEscaped(headerBlock.render(encoding, prolog + "", version));
        }
        if (!footerDone && footerBlock != null) {
            writer.writeEscaped(footerBlock.render(encoding, prolog + "", version));
        }
        if (!titleDone && titleBlock != null) {
            writer.writeEscaped(titleBlock.render(encoding, prolog + "", version));
        }
        if (!bodyDone && bodyBlock != null) {
            writer.writeEscaped(bodyBlock.render(encoding, prolog + "", version));
        }
        if (!imageDone && imageBlock != null) {
            writer.writeEscaped(imageBlock.render(encoding, prolog + "", version));
        }
        if (!styleDone && styleBlock != null) {
            writer.writeEscaped(styleBlock.render(encoding, prolog + "", version));
        }
        if (!scriptDone && scriptBlock != null) {
            writer.writeEscaped(scriptBlock.render(encoding, prolog + "", version));
        }
        if (!metaDone && metaBlock != null) {
            writer.writeEscaped(metaBlock.render(encoding, prolog + "", version));
        }
        // Written last, after every child, using the same table entry as PREFIX.
        writer.writeOpenTag(encoding + NAMES[3]);
        return writer.getOutput();
    }

    /**
     * Applies the inherited parse overloads first with the node and then with the policy, before
     * walking the direct children. signingPolicy is also passed to every child parser.
     */
    public static XmlBlock parse(final Node node, final int signingPolicy) throws XmlException {
        final XmlBlock element = new XmlBlock();
        element.parse(node);
        element.parse(signingPolicy);
        final NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            String ln = nodeList.item(i).getLocalName();
            // Nodes without a local name are skipped. In DOM these include text and comment nodes.
            if (ln == null) {
                continue;
            }
            // Each text field is keyed as NAMES[7] plus its descriptor name, added only while the
            // bare NAMES[7] entry is absent.
            if (ln.equals(NAMES[7])) {
                final TextField textField = TextField.parse(nodeList.item(i), signingPolicy);
                element.textFields.add(textField);
                if (!element.childTags.contains(NAMES[7])) {
                    element.childTags.add(NAMES[7] + textField.getDescriptor().getName());
                }
            } else if (ln.equals(NAMES[13])) {
                // Policy 1 stores a ChoiceElement and any other value stores a ChoiceWrapper;
                // render handles both types.
                if (signingPolicy == 1) {
                    final ChoiceElement ce = ChoiceElement.parse(nodeList.item(i), signingPolicy);
                    element.choiceItems.add(ce);
                } else {
                    final ChoiceWrapper cw = ChoiceWrapper.parse(nodeList.item(i), signingPolicy);
                    element.choiceItems.add(cw);
                }
                if (!element.childTags.contains(NAMES[13])) {
                    element.childTags.add(NAMES[13]);
                }
            } else if (ln.equals(NAMES[0])) {
                final RecordParser cp = RecordParser.parse(nodeList.item(i), signingPolicy);
                element.cellList.add(cp);
                if (!element.childTags.contains(NAMES[0])) {
                    element.childTags.add(NAMES[0]);
                }
            } else if (ln.equals(NAMES[22])) {
                final ItemParser ip = ItemParser.parse(nodeList.item(i), signingPolicy);
                element.rowList.add(ip);
                if (!element.childTags.contains(NAMES[22])) {
                    element.childTags.add(NAMES[22]);
                }
            } else if (ln.equals(NAMES[9])) {
                // Links get one entry per distinct descriptor key, so two links sharing a key
                // share one position.
                final LinkElement le = LinkElement.parse(nodeList.item(i), signingPolicy);
                element.linkList.add(le);
                if (!element.childTags.contains(NAMES[9] + le.getDescriptor().getKey())) {
                    element.childTags.add(NAMES[9] + le.getDescriptor().getKey());
                }
            } else if (ln.equals(NAMES[2])) {
                final XmlRequest xr = XmlRequest.parse(nodeList.item(i), signingPolicy);
                element.tagList.add(xr);
                String id;
                // requests without an id are keyed by an identifier built from their content
                if (xr.getId() != null && xr.getId().length() > 0) {
                    id = xr.getId();
                } else {
                    id = Identifiers.create(xr.getContent());
                }
                // One entry per distinct id; the loop in render later matches on the reference id.
                if (!element.childTags.contains(NAMES[2] + id)) {
                    element.childTags.add(NAMES[2] + id);
                }
            } else if (ln.equals(NAMES[6])) {
                final HeaderBlock headerBlock = HeaderBlock.parse(nodeList.item(i), signingPolicy);
                // The setter may already register NAMES[6] when Config is enabled. The check below
                // prevents a second copy and records the position even when the setter added
                // nothing.
                element.setHeaderBlock(headerBlock);
                if (!element.childTags.contains(NAMES[6])) {
                    element.childTags.add(NAMES[6]);
                }
            } else if (ln.equals(NAMES[14])) {
                final FooterBlock footerBlock = FooterBlock.parse(nodeList.item(i), signingPolicy);
                element.setFooterBlock(footerBlock);
                if (!element.childTags.contains(NAMES[14])) {
                    element.childTags.add(NAMES[14]);
                }
            } else if (ln.equals(NAMES[28])) {
                final TitleBlock2 titleBlock = TitleBlock2.parse(nodeList.item(i), signingPolicy);
                element.setTitleBlock(titleBlock);
                if (!element.childTags.contains(NAMES[28])) {
                    element.childTags.add(NAMES[28]);
                }
            } else if (ln.equals(NAMES[11])) {
                final BodyBlock2 bodyBlock = BodyBlock2.parse(nodeList.item(i), signingPolicy);
                element.setBodyBlock(bodyBlock);
                if (!element.childTags.contains(NAMES[11])) {
                    element.childTags.add(NAMES[11]);
                }
            } else if (ln.equals(NAMES[19])) {
                // Stored through the setter, which may register NAMES[19] itself; the check below
                // keeps a single entry.
                final Record imageBlock = Record.parse(nodeList.item(i), signingPolicy);
                element.setImageBlock(imageBlock);
                if (!element.childTags.contains(NAMES[19])) {
                    element.childTags.add(NAMES[19]);
                }
            } else if (ln.equals(NAMES[4])) {
                // Style children are parsed as AuthHeader and stored through setStyleBlock before
                // their NAMES[4] entry is recorded.
                final AuthHeader authHeader = AuthHeader.parse(nodeList.item(i), signingPolicy);
                element.setStyleBlock(authHeader);
                if (!element.childTags.contains(NAMES[4])) {
                    element.childTags.add(NAMES[4]);
                }
            } else if (ln.equals(NAMES[5])) {
                final ScriptBlock scriptBlock = ScriptBlock.parse(nodeList.item(i), signingPolicy);
                element.setScriptBlock(scriptBlock);
                if (!element.childTags.contains(NAMES[5])) {
                    element.childTags.add(NAMES[5]);
                }
            } else if (ln.equals(NAMES[26])) {
                final MetaBlock metaBlock = MetaBlock.parse(nodeList.item(i), signingPolicy);
                element.setMetaBlock(metaBlock);
                if (!element.childTags.contains(NAMES[26])) {
                    element.childTags.add(NAMES[26]);
                }
            } else if (!element.childTags.contains(nodeList.item(i).getLocalName())) {
                element.childTags.add(nodeList.item(i).getLocalName());
            }
        }
        // The returned element's childTags reflect the parsed document order and are ready for
        // render.
        return element;
    }
}

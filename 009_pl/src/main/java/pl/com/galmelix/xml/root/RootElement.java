/*
 * Maps the children of a root XML element to typed parts: one header, body, footer, meta, config,
 * options and info element, plus ordered lists of item and block elements. parse fills these parts
 * from a DOM node by matching each child's local name against names unmasked at class load.
 * fromContent builds them from an OctetStringContent. encode writes an opening element with an id
 * attribute, then each part's encoded bytes in a fixed order, then ROOT_NAME. A static password is
 * shared by all instances; the static block sets it and fromContent may reset it.
 */
package pl.com.galmelix.xml.root;


import pl.com.galmelix.crypto.common.utils.ByteUtils;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.OctetStringContent;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class RootElement extends AbstractXmlNode {

    public static final String ROOT_NAME;

    private static final String[] NAMES;

    /**
     * Single-valued parts. parse overwrites each one, so if a name repeats, the last matching
     * child wins.
     */
    private HeaderElement header = null;
    private BodyElement body = null;
    private Section2 footer = null;
    /**
     * Raw list of ItemElement in document order. addItem appends to it, and getItems copies it
     * into a typed array.
     */
    private ArrayList items = new ArrayList();

    public ItemElement[] getItems() {
        ItemElement[] itemElement = new ItemElement[items.size()];
        return (ItemElement[]) items.toArray(itemElement);
    }

    public BlockElement[] getBlocks() {
        BlockElement[] blockElement = new BlockElement[blocks.size()];
        return (BlockElement[]) blocks.toArray(blockElement);
    }

    public DigestElement getInfo() {
        return info;
    }

    public void setInfo(DigestElement info) {
        this.info = info;
    }

    /**
     * Raw list of BlockElement in document order, filled by addBlock the same way items are.
     */
    private ArrayList blocks = new ArrayList();
    private MetaElement meta = null;
    private ConfigElement config = null;
    private OptionsElement options = null;
    private DigestElement info = null;

    /**
     * Returns the live list rather than a copy, so changes made through it reach encode.
     */
    public ArrayList getBlockList() {
        return blocks;
    }

    public Section2 getFooter() {
        return footer;
    }

    public void setFooter(Section2 footer) {
        this.footer = footer;
    }

    public ArrayList getItemList() {
        return items;
    }

    public MetaElement getMeta() {
        return meta;
    }

    public void setMeta(MetaElement meta) {
        this.meta = meta;
    }

    public ConfigElement getConfig() {
        return config;
    }

    public void setConfig(ConfigElement config) {
        this.config = config;
    }

    public OptionsElement getOptions() {
        return options;
    }

    public void setOptions(OptionsElement options) {
        this.options = options;
    }

    public BodyElement getBody() {
        return body;
    }

    public void setBody(BodyElement body) {
        this.body = body;
    }

    public HeaderElement getHeader() {
        return header;
    }

    public void setHeader(HeaderElement header) {
        this.header = header;
    }

    /**
     * Every single-valued part is dereferenced here, so header, body, footer, meta, config,
     * options and info must all be set before calling. Output order is fixed: header, body,
     * footer, all items, all blocks, meta, config, options, info.
     */
    public byte[] encode(String runtimeKey, String data) {
        XmlWriter writer = new XmlWriter(runtimeKey, data);
        // The tag text comes from two unmasked names and data through StringUtil.replace.
        String s = StringUtil.replace(NAMES[7], NAMES[12], data);
        boolean valid = true;
        writer.writePrefixed(s, valid);
        writer.writeAttribute(NAMES[11], id);
        // Concatenating with "" passes a String. A null runtimeKey turns into the four-character
        // text "null".
        writer.writeRawBytes(header.encode(runtimeKey + "", data));
        writer.writeRawBytes(body.encode(runtimeKey + "", data));
        writer.writeRawBytes(footer.encode(runtimeKey + "", data));
        // Each getItems() call builds a fresh array copy of the list, both in the loop test and in
        // the body.
        for (int i=0; i < getItems().length; i++)
            writer.writeRawBytes(getItems()[i].encode(runtimeKey + "", data));
        for (int i=0; i < getBlocks().length; i++)
            writer.writeRawBytes(getBlocks()[i].encode(runtimeKey + "", data));
        writer.writeRawBytes(meta.encode(runtimeKey + "", data));
        writer.writeRawBytes(config.encode(runtimeKey + "", data));
        writer.writeRawBytes(options.encode(runtimeKey + "", data));
        writer.writeRawBytes(info.encode(runtimeKey + "", data));
        // ROOT_NAME is written through writeOpenTag only after all children.
        writer.writeOpenTag(NAMES[0]);
        return writer.getOutput();
    }

    /**
     * Walks every child node and dispatches by local name. Unmatched names are ignored, and items
     * and blocks accumulate in document order. Each child parser can throw its own XmlException,
     * for example DigestElement.parse when the name does not match its own.
     */
    public static RootElement parse(Node node)
            throws XmlException {
        RootElement rootElement = new RootElement();
        rootElement.setNode(node);
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); ++i) {

            try {
                String localName = nodeList.item(i).getLocalName();
                // Text and other nodes without a local name are skipped.
                if (localName == null) {
                    continue;
                }
                if (localName.equals(NAMES[8])) {
                    HeaderElement h = HeaderElement.parse(nodeList.item(i));
                    rootElement.setHeader(h);
                } else {
                    if (nodeList.item(i).getLocalName().equals(NAMES[10])) {
                        BodyElement b = BodyElement.parse(nodeList.item(i));
                        rootElement.setBody(b);
                    } else {
                        if (nodeList.item(i).getLocalName().equals(NAMES[1])) {
                            Section2 s = Section2.parse(nodeList.item(i));
                            rootElement.setFooter(s);
                        } else {
                            if (nodeList.item(i).getLocalName().equals(NAMES[9])) {
                                ItemElement it = ItemElement.parse(nodeList.item(i));
                                rootElement.addItem(it);
                            } else {
                                if (nodeList.item(i).getLocalName().equals(NAMES[6])) {
                                    BlockElement bl = BlockElement.parse(nodeList.item(i));
                                    rootElement.addBlock(bl);
                                } else {
                                    if (nodeList.item(i).getLocalName().equals(NAMES[5])) {
                                        MetaElement m = MetaElement.parse(nodeList.item(i));
                                        rootElement.setMeta(m);
                                    } else {
                                        if (nodeList.item(i).getLocalName().equals(NAMES[2])) {
                                            ConfigElement c = ConfigElement.parse(nodeList.item(i));
                                            rootElement.setConfig(c);
                                        } else {
                                            if (nodeList.item(i).getLocalName().equals(NAMES[4])) {
                                                OptionsElement o = OptionsElement.parse(nodeList.item(i));
                                                rootElement.setOptions(o);
                                            } else {
                                                if (nodeList.item(i).getLocalName().equals(NAMES[3])) {
                                                    DigestElement d = DigestElement.parse(nodeList.item(i));
                                                    rootElement.setInfo(d);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (XmlException e) {
                // The exception propagates unchanged, so one bad child aborts the whole parse and
                // no partial RootElement is returned.
                throw e;
            }
        }
        return rootElement;
    }

    private void addItem(ItemElement item) {
        items.add(item);
    }

    private void addBlock(BlockElement item) {
        blocks.add(item);
    }

    /**
     * Builds every part from the matching content part's toString(). The info part is the
     * exception: it takes the Base64 text of getInfo().getValue() bytes. setNode is never called
     * here.
     */
    public static RootElement fromContent(OctetStringContent content) {
        RootElement rootElement = new RootElement();
        HeaderElement header = new HeaderElement();
        header.setKeyName(content.getHeader().toString());
        rootElement.setHeader(header);
        BodyElement body = new BodyElement();
        body.setKeyName(content.getBody().toString());
        rootElement.setBody(body);
        Section2 section2 = new Section2();
        section2.setKeyName(content.getFooter().toString());
        rootElement.setFooter(section2);
        for (int i=0; i < content.getItems().length; i++) {
            ItemElement item = new ItemElement();
            item.setKeyName(content.getItems()[i].toString());
            rootElement.addItem(item);
        }
        for (int i=0; i < content.getBlocks().length; i++) {
            BlockElement block = new BlockElement();
            block.setKeyName(content.getBlocks()[i].toString());
            rootElement.addBlock(block);
        }
        MetaElement meta = new MetaElement();
        meta.setKeyName(content.getMeta().toString());
        rootElement.setMeta(meta);
        ConfigElement config = new ConfigElement();
        config.setKeyName(content.getConfig().toString());
        rootElement.setConfig(config);
        OptionsElement options = new OptionsElement();
        options.setKeyName(content.getOptions().toString());
        rootElement.setOptions(options);
        DigestElement digest = new DigestElement();
        String value = ByteUtils.toBase64(content.getInfo().getValue());
        digest.setKeyName(value);
        rootElement.setInfo(digest);
        // Reassigns the static password, which affects every RootElement and not only this one.
        if (rootElement.getBaseUri() == null)
            setPassword("");
        return rootElement;
    }

    // Element names are stored masked in two blocks and decoded once when the class is loaded.
    static {
        // Runs before NAMES is filled, so the password is set as soon as the class loads.
        setPassword("");
        String[] names = new String[13];
        // The first block is unmasked with 10 and fills names from index 0. The returned count is
        // where the second block, unmasked with 8, starts appending. Both blocks together must fit
        // in 13 slots.
        int count = readNames(names, 0, "", 10);
        readNames(names, count, "", 8);
        NAMES = names;
        ROOT_NAME = NAMES[0];
    }

    /**
     * Uses the same chunk layout as DigestElement, but the first chunk is 8 chars long. For
     * example, indices 0..7 form chunk one, the char at 8 gives length n, and chunk two covers
     * 9..8+n. Returns the index after the last chunk written so the next call can continue there.
     */
    private static int readNames(String[] names, int count, String data, int mask) {
        int dataLength = data.length();
        char chunkLength = '\b';
        int position = -1;
        while (true) {
            position++;
            names[count++] = unmask(data.substring(position, position + chunkLength), mask);
            if ((position += chunkLength) >= dataLength) {
                return count;
            }
            chunkLength = data.charAt(position);
        }
    }

    /**
     * XORs each char with mask ^ key, where key cycles by index % 7. The same masked text
     * therefore unmasks differently under masks 10 and 8. The result is interned.
     */
    private static String unmask(String chunk, int mask) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 31;
                    break;
                case 4:
                    key = 57;
                    break;
                case 5:
                    key = 65;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (mask ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * A single static value for the whole class, not one per instance, so setPassword changes it
     * for every caller.
     */
    private static String password;

    public static void setPassword(String password) {
        RootElement.password = password;
    }

    public static String getPassword() {
        return password;
    }

}

/*
 * Models a document whose sections are single header, footer, meta, menu, search, banner and
 * security values plus lists of items and pages. parse walks a DOM node's children and hands each
 * one, by local name, to the matching section's parse. build(TbsCertificate) fills the sections
 * from certificate fields as strings, and build(String, String) writes them back out through
 * XmlWriter in a fixed order. A static depth field is shared by every instance and set to zero
 * during class loading. Its value decides how many items and pages the loops handle and whether
 * parse looks past the first child. Tag names come from a private string table filled at class
 * load.
 */
package pl.com.galmelix.xml.site;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.encoding.TbsCertificate;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Site extends XmlNodeBase
{
    public static final String ROOT_TAG;

    private Header header = null;
    private Footer footer = null;
    private Meta meta = null;

    /**
     * getItemList and getPageList return these live lists, so changes made by callers show up in
     * later builds.
     */
    private ArrayList items = new ArrayList();
    private ArrayList pages = new ArrayList();

    private Menu menu = null;
    private Search search = null;
    private Banner banner = null;
    private Security2 security = null;

    /**
     * Static and shared by all Site instances. build(TbsCertificate) may raise it, which changes
     * later build and parse calls on any Site.
     */
    private static int depth;

    public Item[] getItems()
    {
        // Copies into a fresh array on each call, so build, which calls getItems() on every pass,
        // copies the whole list each time.
        Item[] result = new Item[items.size()];
        return (Item[]) items.toArray(result);
    }

    public Page[] getPages()
    {
        Page[] result = new Page[pages.size()];
        return (Page[]) pages.toArray(result);
    }

    public Security2 getSecurity()
    {
        return security;
    }

    public void setSecurity(Security2 security)
    {
        this.security = security;
    }

    public ArrayList getPageList()
    {
        return pages;
    }

    public Meta getMeta()
    {
        return meta;
    }

    public void setMeta(Meta meta)
    {
        this.meta = meta;
    }

    public ArrayList getItemList()
    {
        return items;
    }

    public Menu getMenu()
    {
        return menu;
    }

    public void setMenu(Menu menu)
    {
        this.menu = menu;
    }

    public Search getSearch()
    {
        return search;
    }

    public void setSearch(Search search)
    {
        this.search = search;
    }

    public Banner getBanner()
    {
        return banner;
    }

    public void setBanner(Banner banner)
    {
        this.banner = banner;
    }

    public Footer getFooter()
    {
        return footer;
    }

    public void setFooter(Footer footer)
    {
        this.footer = footer;
    }

    public Header getHeader()
    {
        return header;
    }

    public void setHeader(Header header)
    {
        this.header = header;
    }

    public byte[] build(String indentPattern, String lineEnding)
    {
        XmlWriter w = new XmlWriter(indentPattern, lineEnding); 
        int offset = getDepth();

        // The first text written is one table entry, with every occurrence of another entry
        // replaced by the caller's line ending.
        w.writeText(StringUtil.replace(strings[11], strings[10], lineEnding), true);

        w.writePrefixed(strings[7], valid);        

        // Header, footer and meta are written unconditionally, so all three must be set before
        // build. Each section's output bytes are copied in using the same indent pattern and line
        // ending.
        w.writeRawBytes(header.build(indentPattern + "", lineEnding));
        w.writeRawBytes(footer.build(indentPattern + "", lineEnding));
        w.writeRawBytes(meta.build(indentPattern + "", lineEnding));

        // with a non-zero depth flag each loop stops after one entry and the index is not reset
        int i = 0;
        // With depth 0 every item is written and i is then reset. For example, three items write
        // indexes 0, 1 and 2 and leave i = 0 for the page loop.
        while (true)
        {
            if (i < getItems().length)
            {
                w.writeRawBytes(getItems()[i].build(indentPattern + "", lineEnding));
                i++;
                if (offset != 0)
                {
                    break;
                }
                if (offset == 0)
                {
                    continue;
                }
                XmlNodeBase.setRegistry(new XmlNodeBase[5]);
            }
            i = 0;
            break;
        }

        // Pages resume from the current i. With a non-zero depth, the break after the first page
        // written also skips the menu, search, banner and security output and the final tag. Those
        // are written only when no page remains at index i.
        while (true)
        {
            if (i < getPages().length)
            {
                w.writeRawBytes(getPages()[i].build(indentPattern + "", lineEnding));
                i++;
                if (offset != 0)
                {
                    break;
                }
                if (offset == 0)
                {
                    continue;
                }
            }

            w.writeRawBytes(menu.build(indentPattern + "", lineEnding));
            w.writeRawBytes(search.build(indentPattern + "", lineEnding));
            w.writeRawBytes(banner.build(indentPattern + "", lineEnding));
            w.writeRawBytes(security.build(indentPattern + "", lineEnding));

            w.writeOpenTag(strings[3]);
            break;
        }

        return w.getOutput();
    }

    public static Site parse(Node node) throws XmlException
    {
        Site site = new Site();
        // initialDepth gives 6 when depth is 0 and 0 otherwise, so with the default depth every
        // child is examined.
        int offset = initialDepth();

        site.setNode(node);
        int tagFlag = offset;

        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++)
        {
            String tag = list.item(i).getLocalName();

            if (tagFlag == 0)
            {
                // with the flag cleared only the first child is examined
                if (tag.equals(strings[4]))
                {
                    site.setSecurity(Security2.parse(list.item(i)));
                }
                break;
            }

            // Nodes without a local name, such as text nodes between elements, are skipped.
            if (tag == null)
            {
                continue;
            }

            // Names are compared in turn against table entries, and unmatched names are ignored. A
            // repeated single-valued section replaces the earlier one. Each item or page child is
            // appended in document order.
            if (list.item(i).getLocalName().equals(strings[4]))
            {
                Header header = Header.parse(list.item(i));
                site.setHeader(header);
            }
            else if (list.item(i).getLocalName().equals(strings[12]))
            {
                Footer footer = Footer.parse(list.item(i));
                site.setFooter(footer);
            }
            else if (list.item(i).getLocalName().equals(strings[1]))
            {
                Meta meta = Meta.parse(list.item(i));
                site.setMeta(meta);
            }
            else if (list.item(i).getLocalName().equals(strings[9]))
            {
                Item item = Item.parse(list.item(i));
                site.addItem(item);
            }
            else if (list.item(i).getLocalName().equals(strings[0]))
            {
                Page page = Page.parse(list.item(i));
                site.addPage(page);
            }
            else if (list.item(i).getLocalName().equals(strings[8]))
            {
                Menu menu = Menu.parse(list.item(i));
                site.setMenu(menu);
            }
            else if (list.item(i).getLocalName().equals(strings[2]))
            {
                Search search = Search.parse(list.item(i));
                site.setSearch(search);
            }
            else if (list.item(i).getLocalName().equals(strings[5]))
            {
                Banner banner = Banner.parse(list.item(i));
                site.setBanner(banner);
            }
            else if (list.item(i).getLocalName().equals(strings[6]))
            {
                Security2 security = Security2.parse(list.item(i));
                site.setSecurity(security);
            }
        }

        return site;
    }

    private void addItem(Item item)
    {
        items.add(item);
    }

    private void addPage(Page page)
    {
        pages.add(page);
    }

    /**
     * Each section's value is the string form of one certificate field, except security, which is
     * the signature value converted to a date and formatted by DateUtils.formatUtcDate. depth is
     * read once here and that value drives both loops.
     */
    public static Site build(TbsCertificate tbsCertificate)
    {
        Site site = new Site();

        Header header = new Header();

        header.setValue(tbsCertificate.getVersion().toString());
        int comparator = getDepth();

        site.setHeader(header);

        Footer footer = new Footer();

        footer.setValue(tbsCertificate.getAlgorithm().toString());
        site.setFooter(footer);

        Meta meta = new Meta();

        meta.setValue(tbsCertificate.getIssuer().toString());
        site.setMeta(meta);
        // With depth 0 every name becomes an Item and i is reset. Otherwise only the first name is
        // added and i stays 1, so extensions start at index 1.
        int i = 0;
        while (true)
        {
            if (i < tbsCertificate.getNameArray().length)
            {
                Item item = new Item();

                item.setValue(tbsCertificate.getNameArray()[i].toString());
                site.addItem(item);
                i++;
                if (comparator != 0)
                {
                    break;
                }
                if (comparator == 0)
                {
                    continue;
                }
            }
            i = 0;
            break;
        }

        // Extensions become Pages the same way, but only one page is added when the depth read at
        // the start is non-zero.
        while (i < tbsCertificate.getExtensionArray().length)
        {
            Page page = new Page();

            page.setValue(tbsCertificate.getExtensionArray()[i].toString());
            site.addPage(page);
            i++;
            if (comparator != 0)
            {
                break;
            }
        }

        Menu menu = new Menu();

        menu.setValue(tbsCertificate.getNotBefore().toString());
        site.setMenu(menu);

        Search search = new Search();

        search.setValue(tbsCertificate.getNotAfter().toString());
        site.setSearch(search);

        Banner banner = new Banner();

        banner.setValue(tbsCertificate.getPublicKey().toString());
        site.setBanner(banner);

        Security2 security = new Security2();

        security.setValue(DateUtils.formatUtcDate(tbsCertificate.getSignatureValue().toDate()));
        site.setSecurity(security);

        // With no registry set on XmlNodeBase, depth becomes the starting value plus one. For
        // example, a first call at depth 0 leaves depth 1, after which every Site build writes one
        // item and parse looks at only the first child.
        if (getRegistry() == null)
        {
            comparator++;
            setDepth(comparator);
        }

        return site;
    }

    /**
     * Public, so any code can change how every Site parses and builds.
     */
    public static void setDepth(int depth)
    {
        Site.depth = depth;
    }

    public static int getDepth()
    {
        return depth;
    }

    public static int initialDepth()
    {
        int current = getDepth();
        // The sum is 6; parse only tests this result against zero.
        return current == 0?(0+1+1+1+1+1+1):0;
    }

    private static final String[] strings;

    // decodes the string table
    static
    {
        // Uses the same two-pass XOR scheme as the link element's table, filling 13 entries with
        // keys 30 and then 119. It also resets depth to zero before decoding. ROOT_TAG is assigned
        // only after the table is filled.
        String[] decoded = new String[13];
        int n = 0;
        String s = "";
        int length = s.length();
        char c = '\020';
        setDepth(0);
        int pos = -1;
        int key = 30;
        boolean second = false;
        for (;;)
        {
            pos++;
            char[] arr = s.substring(pos, pos + c).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                arr[j] = (char) (arr[j] ^ (key ^ mask));
                j++;
            }
            while (j < arr.length);

            decoded[n++] = new String(arr).intern();
            pos += c;
            if (pos < length)
            {
                c = s.charAt(pos);
                continue;
            }
            if (second)
            {
                break;
            }
            s = "";
            length = s.length();
            c = '0';
            pos = -1;
            key = 119;
            second = true;
        }
        strings = decoded;
        ROOT_TAG = strings[3];
    }
}

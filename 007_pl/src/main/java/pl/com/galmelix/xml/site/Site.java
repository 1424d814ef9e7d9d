/*
 * Site models a whole site document as an XML node: single header, footer, home link, sitemap,
 * robots, ads and meta parts, plus ordered lists of pages and menus. A Site is filled from a DOM
 * element by fromNode or from a SiteSource by fromSource. render then turns it into bytes by
 * joining each part's own rendering. Each of the three reads the static lenient flag once on
 * entry; when it is off (strict), render and fromSource keep at most one page and one menu, and
 * fromNode reads only the first child. Element names come by index from a string table built in
 * the static block.
 */
package pl.com.galmelix.xml.site;


import pl.com.galmelix.crypto.common.utils.ByteUtils;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.codec.SiteSource;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Site extends XmlNodeBase {
  
  /**
   * Root element name, taken from entry 5 of the string table once it is built; render writes it
   * as the very last tag.
   */
  public static final String ROOT_NAME;

  private Header header = null;
  private Footer footer = null;
  private HomeLink homeLink = null;
  /**
   * Pages and menus keep insertion order, which is the order fromNode meets the children or
   * fromSource walks the source arrays; the lists are raw, so getPages and getMenus rely on every
   * element being a Page or a Menu.
   */
  private ArrayList pages = new ArrayList();
  private ArrayList menus = new ArrayList();
  private Sitemap sitemap = null;
  private Robots robots = null;
  private Ads ads = null;
  private Meta meta = null;

  /**
   * Thirteen entries filled by the static block; fromNode and render address them only by index,
   * so the order of the chunks must stay as it is.
   */
  private static final String[] STRINGS;

  // builds the string table from the two encoded blocks
  static {
    String[] strings = new String[13];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // Only the first chunk of each block takes its length from this constant; every later chunk's
    // length is the code of the character just before it, and starting pos at -1 lets the pos++ at
    // the loop top step over that length character.
    int chunkLength = 18;
    // Lenient mode is the default from class load on; the flag is static, so it holds for every
    // Site.
    setLenient(true);
    int key = 6;
    boolean last = false;
    int pos = -1;
    while (true) {
      pos++;
      strings[count++] = decode(data.substring(pos, pos + chunkLength), key);
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (last) {
        break;
      }
      // the second block uses its own key
      last = true;
      data = "";
      dataLength = data.length();
      chunkLength = 16;
      key = 123;
      pos = -1;
    }
    STRINGS = strings;
    ROOT_NAME = STRINGS[5];
  }
  
  public Site() {
  }
  
  /**
   * Builds a fresh array from the list on each call, so the render loops that call it per pass
   * rebuild it every time; writing into the returned array does not reach the Site, unlike
   * getPageList.
   */
  public Page[] getPages() {
    return (Page[])pages.toArray(new Page[pages.size()]);
  }
  public Menu[] getMenus() {
    return (Menu[])menus.toArray(new Menu[menus.size()]);
  }
  
  public Meta getMeta() {
    return this.meta;
  }

  public void setMeta(Meta meta) {
    this.meta = meta;
  }

  /**
   * Hands out the live list, not a copy; adding to it changes what render writes.
   */
  public ArrayList getMenuList() {
    return menus;
  }

  public HomeLink getHomeLink() {
    return homeLink;
  }

  public void setHomeLink(HomeLink homeLink) {
    this.homeLink = homeLink;
  }

  public ArrayList getPageList() {
    return pages;
  }

  public Sitemap getSitemap() {
    return sitemap;
  }

  public void setSitemap(Sitemap sitemap) {
    this.sitemap = sitemap;
  }

  public Robots getRobots() {
    return robots;
  }

  public void setRobots(Robots robots) {
    this.robots = robots;
  }

  public Ads getAds() {
    return ads;
  }

  public void setAds(Ads ads) {
    this.ads = ads;
  }

  public Footer getFooter() {
    return footer;
  }

  public void setFooter(Footer footer) {
    this.footer = footer;
  }

  public Header getHeader() {
    return header;
  }

  public void setHeader(Header header) {
    this.header = header;
  }

  /**
   * Every single-valued part must be set first, since each is rendered with no null check; output
   * order is prologue, header, footer, home link, pages, menus, sitemap, robots, ads, meta, then
   * the ROOT_NAME tag.
   */
  public byte[] render(String encoding, String nl) {
    final boolean strict = isStrict();

    XmlWriter writer = new XmlWriter(encoding, nl);
    // The template in entry 2 has its entry-6 placeholder replaced by the caller's newline, so the
    // prologue uses the same line ending as the parts.
    writer.writeText(StringUtil.replace(STRINGS[2], STRINGS[6], nl), true);
    writer.writePrefixed(STRINGS[12], valid);
    
    writer.writeRawBytes(header.render(encoding+"", nl));
    writer.writeRawBytes(footer.render(encoding+"", nl));
    writer.writeRawBytes(homeLink.render(encoding+"", nl));
    
    int i = 0;
    while (i < getPages().length) {
      writer.writeRawBytes( getPages()[i].render(encoding+"", nl));
      i++;
      if(strict)break;// keep only first page
      if(!strict)continue;
      XmlNodeBase.setContext("");
    }
    // in strict mode the menus go on from the page index
    if (!strict) {
      i = 0;
    }
    
    // Example: strict with 3 pages and 2 menus writes page 0, then only menu 1, because i is 1
    // after the page loop, and returns before sitemap, robots, ads, meta and the root tag; with no
    // pages i stays 0 and menu 0 is written.
    while (i < getMenus().length) {
      writer.writeRawBytes(getMenus()[i].render(encoding+"", nl));
      i++;
      if (strict) {
        // strict mode ends the output after one menu
        return writer.getOutput();
      }
    }
    
    writer.writeRawBytes(sitemap.render(encoding+"", nl));
    writer.writeRawBytes(robots.render(encoding+"", nl));
    writer.writeRawBytes(ads.render(encoding+"", nl));
    writer.writeRawBytes(meta.render(encoding+"", nl));
    writer.writeOpenTag(ROOT_NAME);
    
    return writer.getOutput();
  }

  
  /**
   * Reads a DOM element into a Site keyed on each child's local name; in lenient mode, children
   * with no local name, such as text nodes, are skipped, Page and Menu children are appended in
   * document order, and a repeated single part replaces the earlier one.
   */
  public static Site fromNode(Node node) throws XmlException {
    final boolean lenient = isLenient();
    
    Site site = new Site();
    site.setNode(node);
    
    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      
      String n = list.item(i).getLocalName();
      if(lenient) {
        if(n == null) {
          continue;
        }
        n = list.item(i).getLocalName();
      }
      if(!lenient) {
        // without the lenient flag only the first child is read
        if(n.equals(STRINGS[7])) {
          // Here entry 7 is read as Meta, while lenient mode reads the same name as Header; n is
          // not null-checked on this path, so the first child must have a local name, and any
          // other name leaves every part unset.
          Meta meta = null;
          meta = Meta.fromNode(list.item(i));
          site.setMeta(meta);
        }
        break;
      }
      if(n.equals(STRINGS[7])) {
        Header header = null;
        header = Header.fromNode(list.item(i));
        site.setHeader(header);
      } else if(list.item(i).getLocalName().equals(STRINGS[8])) {
        Footer footer = null;
        footer = Footer.fromNode(list.item(i));
        site.setFooter(footer);
      } else if(list.item(i).getLocalName().equals(STRINGS[4])) {
        HomeLink link = null;
        link = HomeLink.fromNode(list.item(i));
        site.setHomeLink(link);
      } else if(list.item(i).getLocalName().equals(STRINGS[0])) {
        Page page = null;
        page = Page.fromNode(list.item(i));
        site.addPage(page);
      } else if(list.item(i).getLocalName().equals(STRINGS[1])) {
        Menu menu = null;
        menu = Menu.fromNode(list.item(i));
        site.addMenu(menu);
      } else if(list.item(i).getLocalName().equals(STRINGS[11])) {
        Sitemap sitemap = null;
        sitemap = Sitemap.fromNode(list.item(i));
        site.setSitemap(sitemap);
      } else if(list.item(i).getLocalName().equals(STRINGS[10])) {
        Robots robots = null;
        robots = Robots.fromNode(list.item(i));
        site.setRobots(robots);
      } else if(list.item(i).getLocalName().equals(STRINGS[9])) {
        Ads ads = null;
        ads = Ads.fromNode(list.item(i));
        site.setAds(ads);
      } else if(list.item(i).getLocalName().equals(STRINGS[3])) {
        Meta meta = null;
        meta = Meta.fromNode(list.item(i));
        site.setMeta(meta);
      }
    }
    return site;
  }

  private void addPage(Page page) {
    this.pages.add(page);
  }
  
  private void addMenu(Menu menu) {
    this.menus.add(menu);
  }

  /**
   * Wraps each source part's toString value in a new node of the matching type, so every getter of
   * the source must return non-null.
   */
  public static Site fromSource(SiteSource source) {
    final boolean strict = isStrict();

    Site site = new Site();
    
    Header header = new Header();
    header.setValue(source.getHeader().toString());
    site.setHeader(header);
    
    Footer footer = new Footer();
    footer.setValue(source.getFooter().toString());
    site.setFooter(footer);

    HomeLink homelink = new HomeLink();
    homelink.setValue(source.getHomeLink().toString());
    site.setHomeLink(homelink);
    
    int i = 0;
    while (i < source.getPages().length) {
      Page page = new Page();
      page.setValue(source.getPages()[i].toString());
      site.addPage(page);
      i++;
      if(strict) break;  // Keep only first page
    }
    // in strict mode the menus go on from the page index
    if (!strict) {
      i = 0;
    }
    
    // Example: strict with 3 source pages and 2 menus keeps page 0 and menu 1; lenient keeps all
    // three pages and both menus.
    while (i < source.getMenus().length) {
      Menu menu = new Menu();
      menu.setValue(source.getMenus()[i].toString());
      site.addMenu(menu);
      i++;
      if(strict) break;  // Keep only one menu
    }
    
    Sitemap sitemap = new Sitemap();
    sitemap.setValue(source.getSitemap().toString());
    site.setSitemap(sitemap);

    Robots robots = new Robots();
    robots.setValue(source.getRobots().toString());
    site.setRobots(robots);
    
    Ads ads = new Ads();
    ads.setValue(source.getAds().toString());
    site.setAds(ads);
    
    Meta meta = new Meta();
    // Meta takes the Base64 text of the source's raw meta bytes rather than a toString value.
    meta.setValue(ByteUtils.toBase64(source.getMeta().getData()));
    site.setMeta(meta);
    
    // Only when no XmlNodeBase context is set is the flag written; strict?false:true is the
    // negation of strict, which is the lenient value read on entry.
    if(XmlNodeBase.getContext()==null) {
      setLenient(strict?false:true);
    } 
    return site;
  }
  
  /**
   * Shared by every Site; fromNode, render and fromSource each read it once at entry and keep that
   * value for the whole call.
   */
  private static boolean lenient;

  public static void setLenient(boolean b) {
    Site.lenient = b;
  }
  
  public static boolean isLenient() {
    return Site.lenient;
  }
  
  /**
   * Strict is simply the inverse of lenient; there is no third state.
   */
  public static boolean isStrict() {
    final boolean lenient = isLenient();
    if (!lenient) {
      return true;
    }
    return false;
  }

  /**
   * XORs each character with key ^ mask, the mask cycling through seven constants by position (i %
   * 7). Example: with key 6 the first character is XORed with 6 ^ 110 = 104, and so is the eighth.
   * The do-while touches chars[0] before testing, so the chunk must not be empty; interning makes
   * equal results share one instance.
   */
  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 110;
          break;
        case 1:
          mask = 15;
          break;
        case 2:
          mask = 66;
          break;
        case 3:
          mask = 62;
          break;
        case 4:
          mask = 46;
          break;
        case 5:
          mask = 67;
          break;
        default:
          mask = 99;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}

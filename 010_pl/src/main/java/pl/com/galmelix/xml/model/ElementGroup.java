/*
 * Holds the child elements of one XML element: several lists of repeated children and up to eight
 * single children. `parse` fills an instance from a DOM node, and `toXml` turns it back into
 * bytes. The list `childNames` is shared state between the two: `parse` and the accessors append
 * names to it, and `toXml` walks it to decide the order in which children are written. Anything
 * not matched by that walk is written afterwards in a fixed order, so each stored child reaches
 * the output.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element3.Category;
import pl.com.galmelix.xml.element3.Group;
import pl.com.galmelix.xml.element3.Group2;
import pl.com.galmelix.xml.element3.RefElement;
import pl.com.galmelix.xml.element3.XmlRequest;
import pl.com.galmelix.xml.sign.KeyInfoFactory;

/**
 * Reads and writes one element group, keeping the order of its child elements so that output
 * mirrors the parsed input.
 */
public class ElementGroup extends XmlNodeBase {

  /**
   * Filled from entry 28 of the string table by the static initializer; `toXml` appends it to the
   * caller's prefix for the tag it writes last.
   */
  public static final String ROOT_TAG;
  /**
   * Untyped list whose elements are cast to `ItemElement` by `getItemArray` and `toXml`, so any
   * other element type fails there.
   */
  private ArrayList items = new ArrayList<>();
  /**
   * Holds `TextElement` and `Group2` objects; `toXml` casts every element that is not a
   * `TextElement` to `Group2`.
   */
  private ArrayList mixedItems = new ArrayList<>();
  private ArrayList<Category> groups = new ArrayList<>();
  private ArrayList<Group> lists = new ArrayList<>();
  private ArrayList<RefElement> refs = new ArrayList<>();
  private ArrayList<XmlRequest> entries = new ArrayList<>();
  /**
   * The single children below stay null until set or parsed; `toXml` skips a null child but still
   * marks its name as handled.
   */
  private Link header = null;
  private FooterElement footer = null;
  private BodyElement body = null;
  private XmlContainer title = null;
  private AttributedElement summary = null;
  private DetailsElement details = null;
  private ExtrasElement extras = null;
  private XmlSection elementGroupTail = null;
  // names of the child elements, in the order in which they are written
  private ArrayList<String> childNames = new ArrayList<>();
  /**
   * Table of element names and name prefixes, built once in the static initializer and read by
   * index everywhere else.
   */
  private static final String[] STRINGS;

  // the string table is stored in two encoded blocks of length-prefixed parts
  static {
    // Room for thirty decoded parts; `count` is the next free slot.
    String[] table = new String[30];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // Length of the first part, 22 characters; every later length is read from the character just
    // before its part.
    char partLength = '\u0016';
    int index = -1;
    // The XOR mask belongs to the current block: 76 for the first block, 24 for the second.
    int mask = 76;
    boolean lastBlock = false;
    while (true) {
      // Steps over the length character, or from -1 to 0 for the first part. For example, the
      // first part covers indices 0 to 21, its successor's length sits at 22, and the successor
      // starts at 23.
      index++;
      char[] chars = packed.substring(index, index + partLength).toCharArray();
      int position = 0;
      do {
        int key;
        // The key repeats every seven characters, so position 7 uses the same key as position 0.
        switch (position % 7) {
          case 0:
            key = 41;
            break;
          case 1:
            key = 19;
            break;
          case 2:
            key = 110;
            break;
          case 3:
            key = 83;
            break;
          case 4:
            key = 84;
            break;
          case 5:
            key = 25;
            break;
          default:
            key = 112;
            break;
        }
        // Each character is XORed with the block mask combined with the positional key.
        chars[position] = (char) (chars[position] ^ (mask ^ key));
        position++;
      } while (position < chars.length);
      // Parts are stored in the order decoded, so table indices follow their position across both
      // blocks.
      table[count++] = new String(chars).intern();
      // Moves to the next length character; when one remains inside the block, its value becomes
      // the next part length.
      if ((index += partLength) < packedLength) {
        partLength = packed.charAt(index);
        continue;
      }
      // Stops after the second block is exhausted; otherwise the code falls through to set up that
      // block.
      if (lastBlock) {
        break;
      }
      // Resets the state for the second block: its own packed text, a first part length of 27 and
      // mask 24.
      packed = "";
      packedLength = "".length();
      partLength = '\u001b';
      index = -1;
      mask = 24;
      lastBlock = true;
    }
    STRINGS = table;
    ROOT_TAG = STRINGS[28];
  }

  /**
   * Returns the live list, so edits by callers change the order `toXml` uses.
   */
  public ArrayList<String> getChildNames() {
    return childNames;
  }

  public DetailsElement getDetails() {
    return details;
  }

  /**
   * A name is appended only if absent, so the first call fixes this child's position in the
   * output, and later calls keep it.
   */
  public void setDetails(DetailsElement value) {
    details = value;
    if (!childNames.contains(STRINGS[5])) {
      childNames.add(STRINGS[5]);
    }
  }

  public ArrayList getItems() {
    return items;
  }

  public void setItems(ArrayList value) {
    items = value;
    if (!childNames.contains(STRINGS[6])) {
      childNames.add(STRINGS[6]);
    }
  }

  /**
   * Reading the array also registers entry 6 as a child name, which affects the order `toXml`
   * writes in. Copying into an `ItemElement[]` throws `ArrayStoreException` if the list holds
   * another type.
   */
  public ItemElement[] getItemArray() {
    if (!childNames.contains(STRINGS[6])) {
      childNames.add(STRINGS[6]);
    }
    return (ItemElement[]) items.toArray(new ItemElement[items.size()]);
  }

  /**
   * Even a read registers the name, so merely calling this getter places the mixed items in the
   * recorded order.
   */
  public ArrayList getMixedItems() {
    if (!childNames.contains(STRINGS[17])) {
      childNames.add(STRINGS[17]);
    }
    return mixedItems;
  }

  public void setMixedItems(ArrayList value) {
    mixedItems = value;
    if (!childNames.contains(STRINGS[17])) {
      childNames.add(STRINGS[17]);
    }
  }

  public Link getHeader() {
    return header;
  }

  public void setHeader(Link link) {
    header = link;
    if (!childNames.contains(STRINGS[4])) {
      childNames.add(STRINGS[16]);
    }
  }

  public FooterElement getFooter() {
    return footer;
  }

  public void setFooter(FooterElement value) {
    if (!childNames.contains(STRINGS[0])) {
      childNames.add(STRINGS[0]);
    }
    footer = value;
  }

  public AttributedElement getSummary() {
    return summary;
  }

  public void setSummary(AttributedElement value) {
    summary = value;
    if (!childNames.contains(STRINGS[21])) {
      childNames.add(STRINGS[24]);
    }
  }

  /**
   * Like the other list getters, reading registers the name, so code that only inspects the groups
   * still fixes their output position.
   */
  public ArrayList<Category> getGroups() {
    if (!childNames.contains(STRINGS[3])) {
      childNames.add(STRINGS[3]);
    }
    return groups;
  }

  public void setGroups(ArrayList<Category> value) {
    groups = value;
    if (!childNames.contains(STRINGS[25])) {
      childNames.add(STRINGS[3]);
    }
  }

  public ArrayList<Group> getLists() {
    if (!childNames.contains(STRINGS[29])) {
      childNames.add(STRINGS[15]);
    }
    return lists;
  }

  public void setLists(ArrayList<Group> value) {
    lists = value;
    if (!childNames.contains(STRINGS[15])) {
      childNames.add(STRINGS[15]);
    }
  }

  /**
   * Registers the bare name; in `toXml` only names starting with the prefix in entry 26 reach the
   * per-reference matching.
   */
  public ArrayList<RefElement> getRefs() {
    if (!childNames.contains(STRINGS[14])) {
      childNames.add(STRINGS[14]);
    }
    return refs;
  }

  public void setRefs(ArrayList<RefElement> value) {
    refs = value;
    if (!childNames.contains(STRINGS[14])) {
      childNames.add(STRINGS[14]);
    }
  }

  public ArrayList<XmlRequest> getEntries() {
    if (!childNames.contains(STRINGS[10])) {
      childNames.add(STRINGS[10]);
    }
    return entries;
  }

  /**
   * Replaces the whole list. The recorded name only sets where entries written in the first pass
   * of `toXml` go.
   */
  public void setEntries(ArrayList<XmlRequest> value) {
    entries = value;
    if (!childNames.contains(STRINGS[9])) {
      childNames.add(STRINGS[10]);
    }
  }

  public BodyElement getBody() {
    return body;
  }

  public void setBody(BodyElement value) {
    body = value;
    if (!childNames.contains(STRINGS[7])) {
      childNames.add(STRINGS[22]);
    }
  }

  public XmlContainer getTitle() {
    return title;
  }

  public void setTitle(XmlContainer container) {
    title = container;
    if (!childNames.contains(STRINGS[19])) {
      childNames.add(STRINGS[19]);
    }
  }

  public ExtrasElement getExtras() {
    return extras;
  }

  public void setExtras(ExtrasElement value) {
    extras = value;
    if (!childNames.contains(STRINGS[1])) {
      childNames.add(STRINGS[1]);
    }
  }

  public XmlSection getTail() {
    return elementGroupTail;
  }

  public void setTail(XmlSection section) {
    elementGroupTail = section;
    if (!childNames.contains(STRINGS[13])) {
      childNames.add(STRINGS[2]);
    }
  }

  // Writes the children in the order recorded in childNames, then every child not written yet.
  public byte[] toXml(String s, String s1, String s2) {
    // The writer is created from the last two arguments; the first argument is a tag prefix added
    // to every element name.
    XmlWriter xmlwriter = new XmlWriter(s1, s2);
    // Opens the output with the prefixed tag from entry 11, passing the inherited `valid` flag
    // along.
    xmlwriter.writePrefixed(s + STRINGS[11], valid);
    // These flags mark what the ordered pass has already handled, so the closing pass does not
    // write it twice.
    boolean mixedWritten = false;
    boolean groupsWritten = false;
    boolean listsWritten = false;
    boolean headerSeen = false;
    boolean footerSeen = false;
    boolean bodySeen = false;
    boolean titleSeen = false;
    boolean summarySeen = false;
    boolean detailsSeen = false;
    boolean extrasSeen = false;
    boolean tailSeen = false;
    Iterator iterator = childNames.iterator();
    while (iterator.hasNext()) {
      String s3 = (String) iterator.next();
      // Names starting with this prefix identify single items: an item is written only when the
      // prefix from entry 6 plus its descriptor name equals the recorded name, ignoring case.
      if (s3.startsWith(STRINGS[8])) {
        for (int index = 0; index < items.size(); index++) {
          ItemElement itemelement = (ItemElement) items.get(index);
          if (s3.equalsIgnoreCase(STRINGS[6] + itemelement.getDescriptor().getName())) {
            xmlwriter.writeRawBytes(((ItemElement) items.get(index)).toXml(s, s1 + "", s2));
          }
        }
      } else if (s3.equals(STRINGS[18])) {
        // Both the list is written in full and the flag is set, so all mixed items appear at the
        // first matching name.
        for (int index = 0; index < mixedItems.size(); index++) {
          Object obj = mixedItems.get(index);
          if (obj instanceof TextElement) {
            xmlwriter.writeRawBytes(((TextElement) mixedItems.get(index)).toXml(s, s1 + "", s2));
          } else {
            xmlwriter.writeRawBytes(((Group2) mixedItems.get(index)).toXml(s, s1 + "", s2));
          }
        }
        mixedWritten = true;
      } else if (s3.equals(STRINGS[3])) {
        for (int index = 0; index < groups.size(); index++) {
          xmlwriter.writeRawBytes(groups.get(index).toXml(s, s1 + "", s2));
        }
        groupsWritten = true;
      } else if (s3.equals(STRINGS[15])) {
        for (int index = 0; index < lists.size(); index++) {
          xmlwriter.writeRawBytes(lists.get(index).toXml(s, s1 + "", s2));
        }
        listsWritten = true;
      } else if (s3.startsWith(STRINGS[26])) {
        for (int index = 0; index < refs.size(); index++) {
          RefElement refelement = refs.get(index);
          // References are matched one by one against the recorded name, using the prefix plus the
          // descriptor id.
          if (s3.equalsIgnoreCase(STRINGS[14] + refelement.getDescriptor().getId())) {
            xmlwriter.writeRawBytes(refelement.toXml(s, s1 + "", s2));
          }
        }
      } else if (s3.startsWith(STRINGS[10])) {
        for (int index = 0; index < entries.size(); index++) {
          XmlRequest request = entries.get(index);
          // Entries are matched by the key from their header, compared case-insensitively with the
          // recorded suffix.
          String s4 = request.getHeader().getKey();
          if (s3.equalsIgnoreCase(STRINGS[10] + s4)) {
            xmlwriter.writeRawBytes(request.toXml(s, s1 + "", s2));
          }
        }
      } else if (s3.equals(STRINGS[16])) {
        // Single children are written only when present, but the flag is set either way, so a null
        // child is never retried.
        if (header != null) {
          xmlwriter.writeRawBytes(header.toXml(s, s1 + "", s2));
        }
        headerSeen = true;
      } else if (s3.equals(STRINGS[23])) {
        if (footer != null) {
          xmlwriter.writeRawBytes(footer.toXml(s, s1 + "", s2));
        }
        footerSeen = true;
      } else if (s3.equals(STRINGS[22])) {
        if (body != null) {
          xmlwriter.writeRawBytes(body.toXml(s, s1 + "", s2));
        }
        bodySeen = true;
      } else if (s3.equals(STRINGS[27])) {
        if (title != null) {
          xmlwriter.writeRawBytes(title.toXml(s, s1 + "", s2));
        }
        titleSeen = true;
      } else if (s3.equals(STRINGS[24])) {
        if (summary != null) {
          xmlwriter.writeRawBytes(summary.toXml(s, s1 + "", s2));
        }
        summarySeen = true;
      } else if (s3.equals(STRINGS[12])) {
        if (details != null) {
          xmlwriter.writeRawBytes(details.toXml(s, s1 + "", s2));
        }
        detailsSeen = true;
      } else if (s3.equals(STRINGS[20])) {
        if (extras != null) {
          xmlwriter.writeRawBytes(extras.toXml(s, s1 + "", s2));
        }
        extrasSeen = true;
      } else if (s3.equals(STRINGS[2])) {
        if (elementGroupTail != null) {
          xmlwriter.writeRawBytes(elementGroupTail.toXml(s, s1 + "", s2));
        }
        tailSeen = true;
      }
    }
    // Closing pass: items, references and entries whose combined name was never recorded are
    // written here, after everything ordered.
    for (int index = 0; index < items.size(); index++) {
      ItemElement itemelement = (ItemElement) items.get(index);
      if (!childNames.contains(STRINGS[6] + itemelement.getDescriptor().getName())) {
        xmlwriter.writeRawBytes(((ItemElement) items.get(index)).toXml(s, s1 + "", s2));
      }
    }
    for (int index = 0; index < refs.size(); index++) {
      RefElement refelement = refs.get(index);
      if (!childNames.contains(STRINGS[14] + refelement.getDescriptor().getId())) {
        xmlwriter.writeRawBytes(refelement.toXml(s, s1 + "", s2));
      }
    }
    for (int index = 0; index < entries.size(); index++) {
      XmlRequest request = entries.get(index);
      // This pass forms the combined name from the entry's id rather than from its header key.
      if (!childNames.contains(STRINGS[10] + request.getId())) {
        xmlwriter.writeRawBytes(request.toXml(s, s1 + "", s2));
      }
    }
    // Each whole list is written here only if its name never came up in the ordered pass.
    if (!mixedWritten) {
      for (int index = 0; index < mixedItems.size(); index++) {
        Object obj = mixedItems.get(index);
        if (obj instanceof TextElement) {
          xmlwriter.writeRawBytes(((TextElement) mixedItems.get(index)).toXml(s, s1 + "", s2));
        } else {
          xmlwriter.writeRawBytes(((Group2) mixedItems.get(index)).toXml(s, s1 + "", s2));
        }
      }
    }
    if (!groupsWritten) {
      for (int index = 0; index < groups.size(); index++) {
        xmlwriter.writeRawBytes(groups.get(index).toXml(s, s1 + "", s2));
      }
    }
    if (!listsWritten) {
      for (int index = 0; index < lists.size(); index++) {
        xmlwriter.writeRawBytes(lists.get(index).toXml(s, s1 + "", s2));
      }
    }
    // The single children follow in a fixed order: header, footer, body, title, summary, details,
    // extras, tail.
    if (!headerSeen && header != null) {
      xmlwriter.writeRawBytes(header.toXml(s, s1 + "", s2));
    }
    if (!footerSeen && footer != null) {
      xmlwriter.writeRawBytes(footer.toXml(s, s1 + "", s2));
    }
    if (!bodySeen && body != null) {
      xmlwriter.writeRawBytes(body.toXml(s, s1 + "", s2));
    }
    if (!titleSeen && title != null) {
      xmlwriter.writeRawBytes(title.toXml(s, s1 + "", s2));
    }
    if (!summarySeen && summary != null) {
      xmlwriter.writeRawBytes(summary.toXml(s, s1 + "", s2));
    }
    if (!detailsSeen && details != null) {
      xmlwriter.writeRawBytes(details.toXml(s, s1 + "", s2));
    }
    if (!extrasSeen && extras != null) {
      xmlwriter.writeRawBytes(extras.toXml(s, s1 + "", s2));
    }
    if (!tailSeen && elementGroupTail != null) {
      xmlwriter.writeRawBytes(elementGroupTail.toXml(s, s1 + "", s2));
    }
    // Ends with the prefixed root tag and returns everything the writer collected.
    xmlwriter.writeOpenTag(s + STRINGS[28]);
    return xmlwriter.getOutput();
  }

  /**
   * Builds a new group from the node and stores the node and version through the base-class
   * setters. The version is passed unchanged to every child parser.
   */
  public static ElementGroup parse(Node node, int version) throws XmlException {
    ElementGroup elementgroup = new ElementGroup();
    elementgroup.setNode(node);
    elementgroup.setIndex(version);
    NodeList nodelist = node.getChildNodes();
    // Walks the direct children in document order, so `childNames` records the order in which they
    // appeared.
    for (int j = 0; j < nodelist.getLength(); j++) {
      String s = nodelist.item(j).getLocalName();
      // Nodes without a local name, such as text or comments, are skipped.
      if (s == null) {
        continue;
      }
      // Each item is stored, and its name is combined with its descriptor name so that `toXml` can
      // place it back by that suffix.
      if (s.equals(STRINGS[6])) {
        ItemElement itemelement = ItemElement.parse(nodelist.item(j), version);
        elementgroup.items.add(itemelement);
        if (!elementgroup.childNames.contains(STRINGS[6])) {
          elementgroup.childNames.add(STRINGS[6] + itemelement.getDescriptor().getName());
        }
      } else if (s.equals(STRINGS[17])) {
        // The version decides how these children are read: version 1 produces `Group2`, any other
        // version produces `TextElement`.
        if (version == 1) {
          Group2 group2 = Group2.parse(nodelist.item(j), version);
          elementgroup.mixedItems.add(group2);
        } else {
          TextElement textelement = TextElement.parse(nodelist.item(j), version);
          elementgroup.mixedItems.add(textelement);
        }
        if (!elementgroup.childNames.contains(STRINGS[17])) {
          elementgroup.childNames.add(STRINGS[17]);
        }
      } else if (s.equals(STRINGS[3])) {
        Category category = Category.parse(nodelist.item(j), version);
        elementgroup.groups.add(category);
        if (!elementgroup.childNames.contains(STRINGS[3])) {
          elementgroup.childNames.add(STRINGS[3]);
        }
      } else if (s.equals(STRINGS[15])) {
        Group group = Group.parse(nodelist.item(j), version);
        elementgroup.lists.add(group);
        if (!elementgroup.childNames.contains(STRINGS[15])) {
          elementgroup.childNames.add(STRINGS[15]);
        }
      } else if (s.equals(STRINGS[14])) {
        // Each reference is recorded under its own id, so several references keep their individual
        // positions.
        RefElement refelement = RefElement.parse(nodelist.item(j), version);
        elementgroup.refs.add(refelement);
        if (!elementgroup.childNames.contains(STRINGS[14] + refelement.getDescriptor().getId())) {
          elementgroup.childNames.add(STRINGS[14] + refelement.getDescriptor().getId());
        }
      } else if (s.equals(STRINGS[10])) {
        XmlRequest request = XmlRequest.parse(nodelist.item(j), version);
        elementgroup.entries.add(request);
        String s10;
        // entries without an id are keyed by an id derived from their content
        if (request.getId() != null && request.getId().length() > 0) {
          s10 = request.getId();
        } else {
          s10 = KeyInfoFactory.createId(request.getContent());
        }
        // The derived key lets entries without an id still be told apart in `childNames`.
        if (!elementgroup.childNames.contains(STRINGS[10] + s10)) {
          elementgroup.childNames.add(STRINGS[10] + s10);
        }
      } else if (s.equals(STRINGS[16])) {
        // The setter may itself touch `childNames`; the explicit check afterwards makes sure this
        // branch's name is listed exactly once.
        Link link = Link.parse(nodelist.item(j), version);
        elementgroup.setHeader(link);
        if (!elementgroup.childNames.contains(STRINGS[16])) {
          elementgroup.childNames.add(STRINGS[16]);
        }
      } else if (s.equals(STRINGS[0])) {
        FooterElement footerelement = FooterElement.parse(nodelist.item(j), version);
        elementgroup.setFooter(footerelement);
        if (!elementgroup.childNames.contains(STRINGS[0])) {
          elementgroup.childNames.add(STRINGS[0]);
        }
      } else if (s.equals(STRINGS[22])) {
        BodyElement bodyelement = BodyElement.parse(nodelist.item(j), version);
        elementgroup.setBody(bodyelement);
        if (!elementgroup.childNames.contains(STRINGS[22])) {
          elementgroup.childNames.add(STRINGS[22]);
        }
      } else if (s.equals(STRINGS[19])) {
        XmlContainer xmlcontainer = XmlContainer.parse(nodelist.item(j), version);
        elementgroup.setTitle(xmlcontainer);
        if (!elementgroup.childNames.contains(STRINGS[19])) {
          elementgroup.childNames.add(STRINGS[19]);
        }
      } else if (s.equals(STRINGS[24])) {
        AttributedElement attributedelement = AttributedElement.parse(nodelist.item(j), version);
        elementgroup.setSummary(attributedelement);
        if (!elementgroup.childNames.contains(STRINGS[24])) {
          elementgroup.childNames.add(STRINGS[24]);
        }
      } else if (s.equals(STRINGS[5])) {
        DetailsElement detailselement = DetailsElement.parse(nodelist.item(j), version);
        elementgroup.setDetails(detailselement);
        if (!elementgroup.childNames.contains(STRINGS[5])) {
          elementgroup.childNames.add(STRINGS[5]);
        }
      } else if (s.equals(STRINGS[1])) {
        ExtrasElement extraselement = ExtrasElement.parse(nodelist.item(j), version);
        elementgroup.setExtras(extraselement);
        if (!elementgroup.childNames.contains(STRINGS[1])) {
          elementgroup.childNames.add(STRINGS[1]);
        }
      } else if (s.equals(STRINGS[2])) {
        XmlSection xmlsection = XmlSection.parse(nodelist.item(j), version);
        elementgroup.setTail(xmlsection);
        if (!elementgroup.childNames.contains(STRINGS[2])) {
          elementgroup.childNames.add(STRINGS[2]);
        }
      } else if (!elementgroup.childNames.contains(nodelist.item(j).getLocalName())) {
        elementgroup.childNames.add(nodelist.item(j).getLocalName());
      }
    }
    // The returned group holds every recognised child plus the order list that `toXml` relies on.
    return elementgroup;
  }
}

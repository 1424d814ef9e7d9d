/*
 * Builds a tree of HTML elements in memory and renders it to text. Each element keeps a tag, its
 * attributes in a map sorted by lower-cased name, and an ordered list of children; a text element
 * holds only a string. addChild puts the child one level below its parent, and setDepth pushes new
 * depths down the subtree, so indentation follows nesting. appendTo writes the opening tag with
 * its attributes, then each child in insertion order, then the closing part, and much of this is
 * gated on Property.isInitialized().
 */
package pl.com.galmelix.g.markup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.com.galmelix.util.StringUtils;

public class HtmlElement implements Renderable {

    /**
     * Nesting level of this element. The indent string holds one space per level and is rebuilt
     * whenever the depth changes.
     */
    private int depth = 0;

    private String indent = "";

    private HtmlTag tag = null;

    private String text = null;

    /**
     * Sorted by key, so attributes render in alphabetical order, and an attribute with a name
     * already present replaces the earlier one.
     */
    private TreeMap<String, Attribute2> attributes = new TreeMap<String, Attribute2>();

    private List<HtmlElement> children = new ArrayList<HtmlElement>();

    private static final String[] TEMPLATES;

    static {
        String[] cueStore = new String[10];
        int cueCount = 0;
        String cueKey = "";
        int cueLength = cueKey.length();
        int cueTrim = 8;
        int cueStep = -1;
        int cueSeed = 125;
        boolean cueLast = false;
        // Two packed sources; after the first segment of a source, each
        // segment's length is stored in the character just before it.
        while (true) {
            cueStep++;
            char[] cueChars = cueKey.substring(cueStep, cueStep + cueTrim).toCharArray();
            int i = 0;
            do {
                cueChars[i] = (char) (cueChars[i] ^ (cueSeed ^ ((i % 7 == 0) ? 113
                        : (i % 7 == 1) ? 107
                                : (i % 7 == 2) ? 63
                                        : (i % 7 == 3) ? 52
                                                : (i % 7 == 4) ? 88
                                                        : (i % 7 == 5) ? 77
                                                                : 107)));
                i++;
            } while (cueChars.length > i);
            cueStore[cueCount++] = new String(cueChars).intern();
            if ((cueStep += cueTrim) < cueLength) {
                cueTrim = cueKey.charAt(cueStep);
                continue;
            }
            if (cueLast) {
                break;
            }
            cueKey = "";
            cueLength = cueKey.length();
            cueTrim = 5;
            cueStep = -1;
            cueSeed = 92;
            cueLast = true;
        }
        TEMPLATES = cueStore;
    }

    // HtmlTag._TEXT marks an element that holds plain text only.
    public HtmlElement(HtmlTag tag) {
        this.tag = tag;
        this.setDepth(0);
    }

    public HtmlElement(String plainText) {
        this(HtmlTag._TEXT);
        text = plainText;
    }

    /**
     * When Property.isInitialized() is false, only this element's depth and indent change and the
     * children keep their old depths. For example, setDepth(2) gives an indent of two spaces, sets
     * each child to depth 3 and each grandchild to depth 4.
     */
    public void setDepth(int value) {
        boolean fallBack = Property.isInitialized();

        depth = value;
        // One space of indentation per nesting level.
        indent = "";
        for (int scout = 0; scout < value; scout++) {
            indent += " ";
        }
        Iterator<HtmlElement> iterator = children.iterator();

        while ((fallBack) ? iterator.hasNext() : false) {
            iterator.next().setDepth(value + 1);
        }
    }

    public int getDepth() {
        return depth;
    }

    public HtmlElement addChild(HtmlElement child) {
        children.add(child);
        // The depth is set after the child is added. A child that already has children therefore
        // has its whole subtree reindented.
        child.setDepth(getDepth() + 1);
        return child;
    }

    public HtmlElement addChild(HtmlTag childTag) {
        return addChild(new HtmlElement(childTag));
    }

    public HtmlElement addChild(String childText) {
        return addChild(new HtmlElement(childText));
    }

    /**
     * A later attribute with the same lower-cased key replaces the earlier one. main adds
     * CELLPADDING twice, and only the second one is kept.
     */
    public HtmlElement addAttribute(Attribute2 timestamp) {
        attributes.put(timestamp.getKey(), timestamp);
        return this;
    }

    public HtmlElement addAttribute(HtmlAttribute name, String value) {
        addAttribute(new Attribute2(name, value));
        return this;
    }

    protected StringBuilder renderOpen(StringBuilder flux) {
        boolean test = Property.isInitialized();

        // TEMPLATES[7] is filled with the indent and the lower-cased tag name.
        flux.append(String.format(TEMPLATES[7], indent, (tag.toString())
                .toLowerCase()));
        flux = renderAttributes(flux);
        if (test) {
            if (!children.isEmpty()) {
                flux.append("");
            }
        }

        return flux;

    }

    protected StringBuilder renderAttributes(StringBuilder flux) {
        boolean waft = Property.isInitialized();

        for (Map.Entry<String, Attribute2> wane : attributes.entrySet()) {
            flux.append(" ");
            // Each attribute is written after one space, in key order.
            wane.getValue().appendTo((waft) ? flux : null);
        }

        return flux;
    }

    protected StringBuilder renderClose(StringBuilder flux) {
        // An element with no children appends TEMPLATES[9] unformatted. Otherwise TEMPLATES[0] is
        // filled with the indent and the tag name, so the closing text depends on whether the
        // element has children.
        String template = ((children.size() == 0) ? TEMPLATES[9]
                : String.format(TEMPLATES[0], indent, ((tag.toString())
                        .toLowerCase())));
        flux.append(template);
        return flux;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        appendTo(builder);
        return builder.toString();
    }

    @Override
    public void appendTo(StringBuilder builder) {
        boolean test = Property.isInitialized();

        // A text element writes only its text and skips tags and children. When the flag is false,
        // this check does not run.
        if (test)
            if (this.tag.equals(HtmlTag._TEXT)) {
                builder.append((test) ? text : null);
                return;
            }

        renderOpen((test) ? builder : null);

        for (HtmlElement child : children) {
            child.appendTo((test) ? builder : null);
        }
        renderClose((test) ? builder : null);
    }

    /**
     * Builds a sample table of rows, each holding cells and a text child, and prints the rendered
     * markup. Rows are built only while Property.isInitialized() is true; otherwise the loop body
     * never runs.
     */
    public static void main(String[] args) {
        boolean input = Property.isInitialized();

        StringBuilder factory = new StringBuilder();

        HtmlElement table = new HtmlElement(HtmlTag.TABLE);
        table.addAttribute(HtmlAttribute.BORDER, "")
                .addAttribute(HtmlAttribute.CELLPADDING, "")
                .addAttribute(HtmlAttribute.CELLPADDING, "")
                .addAttribute(HtmlAttribute.CELLSPACING, "")
                .addAttribute(HtmlAttribute.WIDTH, TEMPLATES[5]);

        // Add 10 rows to the table:
        for (int i = 0; (input) ? i < 10 : false;) {
            // i is incremented at the end of the body, which gives ten rows, numbered 0 to 9.
            HtmlElement row = (input) ? new HtmlElement(HtmlTag.TR) : null;
            row.addAttribute(HtmlAttribute.CLASS, TEMPLATES[6]);
            // Create a cell
            HtmlElement cell = row.addChild(HtmlTag.TD);
            cell.addAttribute(HtmlAttribute.BGCOLOR, TEMPLATES[4])
                    .addAttribute(HtmlAttribute.CLASS, TEMPLATES[8])
                    .addChild(TEMPLATES[3]);

            // This adds an empty cell between the two styled cells.
            row.addChild(HtmlTag.TD);
            // Create a cell
            HtmlElement another = row.addChild(HtmlTag.TD);
            another.addAttribute(HtmlAttribute.BGCOLOR, TEMPLATES[2]);
            // String-only:
            row.addChild(TEMPLATES[1]);

            // Adding the row after its cells reindents the whole row: the row goes to depth 1, its
            // cells to depth 2 and the cell text to depth 3.
            table.addChild(row);

            i++;
        }

        // Output the results
        table.appendTo((input) ? factory : null);

        System.out.println((input) ? factory : null);

        if (StringUtils.getKey() != null) {
            Property.setInitialized(!input);
        }
    }
}

/*
 * Holds the parts of one content element read from a DOM node and writes them back out as bytes.
 * parse walks the node's children, builds a part object for each recognised local name, keeps it
 * in a list or a single field, and appends a tag string to requiredTags the first time each kind
 * of part, or each font, shape or group identifier, is seen. render replays requiredTags in order
 * so parts come out where their tags sit, then writes every part that pass did not reach. Setters
 * and some getters may also append tags, depending on ControlFlags, so the order in which callers
 * touch parts affects the output order. Element names and tag strings are read from a table built
 * once in the static initialiser.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.parts.Paragraph;
import pl.com.galmelix.xml.document.parts.PlainFrame;
import pl.com.galmelix.xml.model.element.Request;
import pl.com.galmelix.xml.document.parts.Shape;
import pl.com.galmelix.xml.document.parts.Table;
import pl.com.galmelix.xml.util.KeyFormatter;

/**
 * Mutable holder whose requiredTags list is shared by parse, the accessors and render; nothing in
 * this class removes entries, so the list only grows over the object's life.
 */
public class ContentElement extends AbstractXmlNode {
    /**
     * Raw list of Font objects; render casts each element to Font, so anything else stored here
     * fails at render time.
     */
    private ArrayList fonts = new ArrayList();
    /**
     * Holds a mix of Frame and PlainFrame objects; render renders Frame instances directly and
     * casts every other element to PlainFrame.
     */
    private ArrayList frames = new ArrayList();
    private ArrayList<Paragraph> paragraphs = new ArrayList<>();
    private ArrayList<Table> tables = new ArrayList<>();
    private ArrayList<Shape> shapes = new ArrayList<>();
    /**
     * Request objects parsed from group children; render writes them with encode rather than
     * render.
     */
    private ArrayList<Request> groups = new ArrayList<>();
    /**
     * The single parts start as null and stay null until set; both render passes skip a null part.
     */
    private Header header = null;
    private Footer footer = null;
    private Layout layout = null;
    private Background background = null;
    private ParagraphWriter section = null;
    private Body style = null;
    private Outline outline = null;
    private Annotation annotation = null;
    /**
     * Ordered tags that drive the first render pass: a fixed tag per kind of part, or a prefix
     * followed by a font name, shape id or group name, plus the raw local names of unrecognised
     * children.
     */
    private ArrayList<String> requiredTags = new ArrayList<>();
    /**
     * Thirty-entry string table filled once by the static block; parse and render pick element
     * names and tags from it by index, so reordering it breaks the match between parsing and
     * writing.
     */
    private static final String[] decodedStrings;
    /**
     * Same string as table entry 27, which render appends to the version to write the closing tag.
     */
    public static final String MARKER;

    public ArrayList<String> getRequiredTags() {
        return this.requiredTags;
    }

    public Body getStyle() {
        return this.style;
    }

    /**
     * Records the style tag only when ControlFlags.inactive() returns zero and the tag is absent;
     * render then writes the style at that tag's position instead of in the trailing pass.
     */
    public void setStyle(Body style) {
        int flag = ControlFlags.inactive();
        this.style = style;
        if (flag == 0 && !this.requiredTags.contains(decodedStrings[22])) {
            this.requiredTags.add(decodedStrings[22]);
        }
    }

    public ArrayList getFonts() {
        return this.fonts;
    }

    /**
     * Replaces the list wholesale. The tag recorded here is the bare font prefix, which passes
     * render's startsWith test but writes a font only if that tag equals the prefix plus the
     * font's name, ignoring case.
     */
    public void setFonts(ArrayList fonts) {
        int flag = ControlFlags.active();
        this.fonts = fonts;
        if (flag != 0 && !this.requiredTags.contains(decodedStrings[20])) {
            this.requiredTags.add(decodedStrings[20]);
        }
    }

    /**
     * When the flag is zero, records the bare font prefix and copies the fonts into a new Font
     * array sized to the list.
     */
    public Font[] getFontArray() {
        int flag = ControlFlags.inactive();
        ArrayList list = this.requiredTags;
        if (flag == 0) {
            if (!this.requiredTags.contains(decodedStrings[20])) {
                this.requiredTags.add(decodedStrings[20]);
            }
            list = this.fonts;
        }
        return (Font[]) list.toArray(new Font[this.fonts.size()]);
    }

    /**
     * With a nonzero active flag this records the frames tag if absent and hands back the live
     * list, so changes made by the caller show up in render.
     */
    public ArrayList getFrames() {
        int flag = ControlFlags.active();
        ArrayList list = this.requiredTags;
        if (flag != 0) {
            if (!this.requiredTags.contains(decodedStrings[15])) {
                this.requiredTags.add(decodedStrings[15]);
            }
            list = this.frames;
        }
        return list;
    }

    /**
     * Takes the caller's list as is; recording the frames tag makes render write all frames
     * together at that tag's position.
     */
    public void setFrames(ArrayList frames) {
        int flag = ControlFlags.active();
        this.frames = frames;
        if (flag != 0 && !this.requiredTags.contains(decodedStrings[15])) {
            this.requiredTags.add(decodedStrings[15]);
        }
    }

    public Header getHeader() {
        return this.header;
    }

    /**
     * On a nonzero active flag, appends entry 9, the tag render matches for the header, behind a
     * presence check on entry 3.
     */
    public void setHeader(Header header) {
        int flag = ControlFlags.active();
        this.header = header;
        if (flag != 0 && !this.requiredTags.contains(decodedStrings[3])) {
            this.requiredTags.add(decodedStrings[9]);
        }
    }

    public Footer getFooter() {
        return this.footer;
    }

    /**
     * The tag is recorded before the field is set; render reads the field only later, so this
     * order does not change output.
     */
    public void setFooter(Footer footer) {
        int flag = ControlFlags.active();
        if (flag != 0 && !this.requiredTags.contains(decodedStrings[28])) {
            this.requiredTags.add(decodedStrings[28]);
        }
        this.footer = footer;
    }

    public ParagraphWriter getSection() {
        return this.section;
    }

    /**
     * Under inactive() returning zero, appends entry 5, the tag render uses for the section,
     * behind a presence check on entry 11.
     */
    public void setSection(ParagraphWriter section) {
        this.section = section;
        int flag = ControlFlags.inactive();
        if (flag == 0 && !this.requiredTags.contains(decodedStrings[11])) {
            this.requiredTags.add(decodedStrings[5]);
        }
    }

    /**
     * When the flag is zero, records the paragraphs tag if absent and returns the live list.
     */
    public ArrayList<Paragraph> getParagraphs() {
        int flag = ControlFlags.inactive();
        ArrayList list = this.requiredTags;
        if (flag == 0) {
            if (!this.requiredTags.contains(decodedStrings[24])) {
                this.requiredTags.add(decodedStrings[24]);
            }
            list = this.paragraphs;
        }
        return list;
    }

    /**
     * On a nonzero active flag, appends the paragraphs tag (entry 24) behind a presence check on
     * entry 2.
     */
    public void setParagraphs(ArrayList<Paragraph> paragraphs) {
        int flag = ControlFlags.active();
        this.paragraphs = paragraphs;
        if (flag != 0 && !this.requiredTags.contains(decodedStrings[2])) {
            this.requiredTags.add(decodedStrings[24]);
        }
    }

    /**
     * On a nonzero active flag, appends entry 7, render's table tag, behind a presence check on
     * entry 12, then returns the live list.
     */
    public ArrayList<Table> getTables() {
        int flag = ControlFlags.active();
        ArrayList list = this.requiredTags;
        if (flag != 0) {
            if (!this.requiredTags.contains(decodedStrings[12])) {
                this.requiredTags.add(decodedStrings[7]);
            }
            list = this.tables;
        }
        return list;
    }

    /**
     * Records the table tag once, so render writes all tables together at that position.
     */
    public void setTables(ArrayList<Table> tables) {
        int flag = ControlFlags.inactive();
        this.tables = tables;
        if (flag == 0 && !this.requiredTags.contains(decodedStrings[7])) {
            this.requiredTags.add(decodedStrings[7]);
        }
    }

    /**
     * When the flag is zero, records the bare shape prefix and returns the live list; render then
     * writes a shape at that tag only if the prefix plus its id equals the tag, ignoring case.
     */
    public ArrayList<Shape> getShapes() {
        int flag = ControlFlags.inactive();
        ArrayList list = this.requiredTags;
        if (flag == 0) {
            if (!this.requiredTags.contains(decodedStrings[19])) {
                this.requiredTags.add(decodedStrings[19]);
            }
            list = this.shapes;
        }
        return list;
    }

    /**
     * Replaces the shape list; the bare shape prefix is recorded at most once.
     */
    public void setShapes(ArrayList<Shape> shapes) {
        int flag = ControlFlags.active();
        this.shapes = shapes;
        if (flag != 0 && !this.requiredTags.contains(decodedStrings[19])) {
            this.requiredTags.add(decodedStrings[19]);
        }
    }

    /**
     * On a nonzero active flag, records the bare group prefix if absent and returns the live list.
     */
    public ArrayList<Request> getGroups() {
        int flag = ControlFlags.active();
        ArrayList list = this.requiredTags;
        if (flag != 0) {
            if (!this.requiredTags.contains(decodedStrings[1])) {
                this.requiredTags.add(decodedStrings[1]);
            }
            list = this.groups;
        }
        return list;
    }

    /**
     * Replaces the group list and records the bare group prefix once when inactive() returns zero.
     */
    public void setGroups(ArrayList<Request> groups) {
        int flag = ControlFlags.inactive();
        this.groups = groups;
        if (flag == 0 && !this.requiredTags.contains(decodedStrings[1])) {
            this.requiredTags.add(decodedStrings[1]);
        }
    }

    public Layout getLayout() {
        return this.layout;
    }

    /**
     * On a nonzero active flag, appends entry 18, render's layout tag, behind a presence check on
     * entry 21.
     */
    public void setLayout(Layout layout) {
        int flag = ControlFlags.active();
        this.layout = layout;
        if (flag != 0 && !this.requiredTags.contains(decodedStrings[21])) {
            this.requiredTags.add(decodedStrings[18]);
        }
    }

    public Background getBackground() {
        return this.background;
    }

    /**
     * On a nonzero active flag, appends entry 10, render's background tag, behind a presence check
     * on entry 0.
     */
    public void setBackground(Background background) {
        int flag = ControlFlags.active();
        this.background = background;
        if (flag != 0 && !this.requiredTags.contains(decodedStrings[0])) {
            this.requiredTags.add(decodedStrings[10]);
        }
    }

    public Outline getOutline() {
        return this.outline;
    }

    /**
     * Records the outline tag once when inactive() returns zero.
     */
    public void setOutline(Outline outline) {
        int flag = ControlFlags.inactive();
        this.outline = outline;
        if (flag == 0 && !this.requiredTags.contains(decodedStrings[13])) {
            this.requiredTags.add(decodedStrings[13]);
        }
    }

    public Annotation getAnnotation() {
        return this.annotation;
    }

    /**
     * Records the annotation tag once when inactive() returns zero.
     */
    public void setAnnotation(Annotation annotation) {
        int flag = ControlFlags.inactive();
        this.annotation = annotation;
        if (flag == 0 && !this.requiredTags.contains(decodedStrings[8])) {
            this.requiredTags.add(decodedStrings[8]);
        }
    }

    /**
     * Writes in two passes over one XmlWriter and returns its bytes. Example: tags [paragraphs,
     * header] with two paragraphs, a header and one table give p1, p2, header from the first pass,
     * the table from the second, then the closing tag.
     */
    public byte[] render(String version, String baseUri, String encoding) {
        XmlWriter writer = new XmlWriter(baseUri, encoding);
        // The first line is the version followed by table entry 16.
        writer.writeLine(new StringBuffer().append(version).append(decodedStrings[16]).toString(), valid);
        // Each flag marks a list or single part the tag pass already wrote, so the trailing pass
        // does not write it a second time.
        boolean aFrames = false;
        boolean aParagraphs = false;
        boolean aTables = false;
        boolean aHeader = false;
        boolean aFooter = false;
        boolean aLayout = false;
        boolean aBackground = false;
        boolean aSection = false;
        boolean aStyle = false;
        boolean aOutline = false;
        boolean aAnnotation = false;
        // The flag is read once; a zero value ends rendering early below.
        int flag = ControlFlags.active();
        if (flag == 0) {
            // in this mode only the annotation is written
            if (this.annotation != null) {
                writer.writeRawBytes(this.annotation.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
            }
            // This branch writes the same closing tag as the normal path.
            writer.writeOpenTag(new StringBuffer().append(version).append(decodedStrings[27]).toString());
            return writer.getOutput();
        }
        // parts are written first in the order their tags were recorded
        Iterator iterator = this.requiredTags.iterator();
        while (iterator.hasNext()) {
            String tag = (String) iterator.next();
            // Font tags are prefix plus name; every font whose prefix-plus-name equals the tag
            // ignoring case is written here, so two fonts with one name both come out at this tag.
            if (tag.startsWith(decodedStrings[20])) {
                for (int ii = 0; ii < this.fonts.size(); ii++) {
                    Font font = (Font) this.fonts.get(ii);
                    if (tag.equalsIgnoreCase(new StringBuffer().append(decodedStrings[20]).append(font.getDefinition().getName()).toString())) {
                        writer.writeRawBytes(((Font) this.fonts.get(ii)).render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                    }
                }
            } else if (tag.equals(decodedStrings[15])) {
                // The whole frame list is written at the first frames tag, in list order.
                for (int ii2 = 0; ii2 < this.frames.size(); ii2++) {
                    if (this.frames.get(ii2) instanceof Frame) {
                        writer.writeRawBytes(((Frame) this.frames.get(ii2)).render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                    } else {
                        writer.writeRawBytes(((PlainFrame) this.frames.get(ii2)).render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                    }
                }
                aFrames = true;
            } else if (tag.equals(decodedStrings[24])) {
                for (int ii3 = 0; ii3 < this.paragraphs.size(); ii3++) {
                    writer.writeRawBytes(this.paragraphs.get(ii3).render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                }
                aParagraphs = true;
            } else if (tag.equals(decodedStrings[7])) {
                for (int ii4 = 0; ii4 < this.tables.size(); ii4++) {
                    writer.writeRawBytes(this.tables.get(ii4).render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                }
                aTables = true;
            } else if (tag.startsWith(decodedStrings[19])) {
                for (int ii5 = 0; ii5 < this.shapes.size(); ii5++) {
                    Shape shape = this.shapes.get(ii5);
                    if (tag.equalsIgnoreCase(new StringBuffer().append(decodedStrings[19]).append(shape.getProperties().getId()).toString())) {
                        writer.writeRawBytes(shape.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                    }
                }
            } else if (tag.startsWith(decodedStrings[1])) {
                for (int ii6 = 0; ii6 < this.groups.size(); ii6++) {
                    Request group = this.groups.get(ii6);
                    String bodyString = group.getBody().getText();
                    if (tag.equalsIgnoreCase(new StringBuffer().append(decodedStrings[1]).append(bodyString).toString())) {
                        writer.writeRawBytes(group.encode(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                    }
                }
            } else if (tag.equals(decodedStrings[9])) {
                if (this.header != null) {
                    writer.writeRawBytes(this.header.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                }
                aHeader = true;
            } else if (tag.equals(decodedStrings[28])) {
                if (this.footer != null) {
                    writer.writeRawBytes(this.footer.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                }
                aFooter = true;
            } else if (tag.equals(decodedStrings[18])) {
                if (this.layout != null) {
                    writer.writeRawBytes(this.layout.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                }
                aLayout = true;
            } else if (tag.equals(decodedStrings[10])) {
                if (this.background != null) {
                    writer.writeRawBytes(this.background.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                }
                aBackground = true;
            } else if (tag.equals(decodedStrings[5])) {
                if (this.section != null) {
                    writer.writeRawBytes(this.section.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                }
                aSection = true;
            } else if (tag.equals(decodedStrings[22])) {
                if (this.style != null) {
                    writer.writeRawBytes(this.style.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                }
                aStyle = true;
            } else if (tag.equals(decodedStrings[13])) {
                if (this.outline != null) {
                    writer.writeRawBytes(this.outline.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                }
                aOutline = true;
            } else if (tag.equals(decodedStrings[8])) {
                if (this.annotation != null) {
                    writer.writeRawBytes(this.annotation.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                }
                aAnnotation = true;
            }
        }
        // parts without a recorded tag follow
        for (int ii7 = 0; ii7 < this.fonts.size(); ii7++) {
            Font font2 = (Font) this.fonts.get(ii7);
            boolean exists2 = this.requiredTags.contains(new StringBuffer().append(decodedStrings[20]).append(font2.getDefinition().getName()).toString());
            if (!exists2) {
                writer.writeRawBytes(((Font) this.fonts.get(ii7)).render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
            }
        }
        for (int i = 0; i < this.shapes.size(); i++) {
            Shape shape2 = this.shapes.get(i);
            boolean exists3 = this.requiredTags.contains(new StringBuffer().append(decodedStrings[19]).append(shape2.getProperties().getId()).toString());
            if (!exists3) {
                writer.writeRawBytes(shape2.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
            }
        }
        // In this pass a group counts as written when the prefix plus its name is in the tag list.
        for (int i2 = 0; i2 < this.groups.size(); i2++) {
            Request group2 = this.groups.get(i2);
            boolean exists5 = this.requiredTags.contains(new StringBuffer().append(decodedStrings[1]).append(group2.getName()).toString());
            if (!exists5) {
                writer.writeRawBytes(group2.encode(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
            }
        }
        // Frames, paragraphs and tables are written as whole lists here only when their tag never
        // appeared.
        if (!aFrames) {
            for (int ii8 = 0; ii8 < this.frames.size(); ii8++) {
                if (this.frames.get(ii8) instanceof Frame) {
                    writer.writeRawBytes(((Frame) this.frames.get(ii8)).render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                } else {
                    writer.writeRawBytes(((PlainFrame) this.frames.get(ii8)).render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
                }
            }
        }
        if (!aParagraphs) {
            for (int ii9 = 0; ii9 < this.paragraphs.size(); ii9++) {
                writer.writeRawBytes(this.paragraphs.get(ii9).render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
            }
        }
        if (!aTables) {
            for (int ii10 = 0; ii10 < this.tables.size(); ii10++) {
                writer.writeRawBytes(this.tables.get(ii10).render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
            }
        }
        // Each single part goes out in this fixed order when it is set and its tag was not seen.
        if (!aHeader && this.header != null) {
            writer.writeRawBytes(this.header.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
        }
        if (!aFooter && this.footer != null) {
            writer.writeRawBytes(this.footer.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
        }
        if (!aLayout && this.layout != null) {
            writer.writeRawBytes(this.layout.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
        }
        if (!aBackground && this.background != null) {
            writer.writeRawBytes(this.background.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
        }
        if (!aSection && this.section != null) {
            writer.writeRawBytes(this.section.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
        }
        if (!aStyle && this.style != null) {
            writer.writeRawBytes(this.style.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
        }
        if (!aOutline && this.outline != null) {
            writer.writeRawBytes(this.outline.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
        }
        if (!aAnnotation && this.annotation != null) {
            writer.writeRawBytes(this.annotation.render(version, new StringBuffer().append(baseUri).append("").toString(), encoding));
        }
        // Closing tag: the version followed by the MARKER string.
        writer.writeOpenTag(new StringBuffer().append(version).append(decodedStrings[27]).toString());
        return writer.getOutput();
    }

    /**
     * Builds an element from a DOM node; version picks the frame type and is passed to setIndex
     * and to every child parser. Nodes with no local name, such as text nodes, are skipped.
     * Element names and the tags they record are often different table entries, because render
     * only looks at tags.
     */
    public static ContentElement parse(Node source, int version) throws XmlException {
        ContentElement result = new ContentElement();
        result.setNode(source);
        // The flag is read once before the loop and applies to every child.
        int flag = ControlFlags.active();
        result.setIndex(version);
        NodeList children = source.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String name = children.item(i).getLocalName();
            if (flag == 0) {
                // in this mode only the first child is looked at
                break;
            }
            if (name == null) {
                continue;
            }
            // Each font adds a prefix-plus-name tag so render can place fonts one by one; the
            // presence check looks at the bare prefix.
            if (name.equals(decodedStrings[25])) {
                Font fnt = Font.parse(children.item(i), version);
                result.fonts.add(fnt);
                if (!result.requiredTags.contains(decodedStrings[20])) {
                    result.requiredTags.add(new StringBuffer().append(decodedStrings[20]).append(fnt.getDefinition().getName()).toString());
                }
            } else if (name.equals(decodedStrings[6])) {
                // Version 1 yields PlainFrame, any other version Frame, which is why the frames
                // list mixes both types.
                if (version == 1) {
                    PlainFrame pfrm = PlainFrame.parse(children.item(i), version);
                    result.frames.add(pfrm);
                } else {
                    Frame frm = Frame.parse(children.item(i), version);
                    result.frames.add(frm);
                }
                if (!result.requiredTags.contains(decodedStrings[15])) {
                    result.requiredTags.add(decodedStrings[15]);
                }
            } else if (name.equals(decodedStrings[24])) {
                Paragraph prgr = Paragraph.parse(children.item(i), version);
                result.paragraphs.add(prgr);
                if (!result.requiredTags.contains(decodedStrings[24])) {
                    result.requiredTags.add(decodedStrings[24]);
                }
            } else if (name.equals(decodedStrings[7])) {
                Table tbl = Table.parse(children.item(i), version);
                result.tables.add(tbl);
                if (!result.requiredTags.contains(decodedStrings[7])) {
                    result.requiredTags.add(decodedStrings[7]);
                }
            } else if (name.equals(decodedStrings[29])) {
                // Each shape gets its own prefix-plus-id tag, added only once per id.
                Shape shape = Shape.parse(children.item(i), version);
                result.shapes.add(shape);
                if (!result.requiredTags.contains(new StringBuffer().append(decodedStrings[19]).append(shape.getProperties().getId()).toString())) {
                    result.requiredTags.add(new StringBuffer().append(decodedStrings[19]).append(shape.getProperties().getId()).toString());
                }
            } else if (name.equals(decodedStrings[23])) {
                // The group tag built below uses the name or formatted key, while render's tag
                // pass matches groups by body text.
                Request group = Request.parse(children.item(i), version);
                result.groups.add(group);
                String gname;
                // the name falls back to the formatted key when it is missing or empty
                if (group.getName() != null && group.getName().length() > 0) {
                    gname = group.getName();
                } else {
                    gname = KeyFormatter.format(group.getKey());
                }
                if (!result.requiredTags.contains(new StringBuffer().append(decodedStrings[1]).append(gname).toString())) {
                    result.requiredTags.add(new StringBuffer().append(decodedStrings[1]).append(gname).toString());
                }
            } else if (name.equals(decodedStrings[9])) {
                // setHeader may append tags of its own, depending on ControlFlags; the check below
                // then makes sure the header tag is present.
                Header hdr = Header.parse(children.item(i), version);
                result.setHeader(hdr);
                if (!result.requiredTags.contains(decodedStrings[9])) {
                    result.requiredTags.add(decodedStrings[9]);
                }
            } else if (name.equals(decodedStrings[14])) {
                // The footer element name is entry 14, but the tag recorded is entry 28, which
                // render matches.
                Footer foot = Footer.parse(children.item(i), version);
                result.setFooter(foot);
                if (!result.requiredTags.contains(decodedStrings[28])) {
                    result.requiredTags.add(decodedStrings[28]);
                }
            } else if (name.equals(decodedStrings[18])) {
                Layout layt = Layout.parse(children.item(i), version);
                result.setLayout(layt);
                if (!result.requiredTags.contains(decodedStrings[18])) {
                    result.requiredTags.add(decodedStrings[18]);
                }
            } else if (name.equals(decodedStrings[10])) {
                Background bgr = Background.parse(children.item(i), version);
                result.setBackground(bgr);
                if (!result.requiredTags.contains(decodedStrings[10])) {
                    result.requiredTags.add(decodedStrings[10]);
                }
            } else if (name.equals(decodedStrings[5])) {
                ParagraphWriter sect = ParagraphWriter.parse(children.item(i), version);
                result.setSection(sect);
                if (!result.requiredTags.contains(decodedStrings[5])) {
                    result.requiredTags.add(decodedStrings[5]);
                }
            } else if (name.equals(decodedStrings[26])) {
                // The style element name is entry 26, while render looks for the tag at entry 22.
                Body bstl = Body.parse(children.item(i), version);
                result.setStyle(bstl);
                if (!result.requiredTags.contains(decodedStrings[22])) {
                    result.requiredTags.add(decodedStrings[22]);
                }
            } else if (name.equals(decodedStrings[17])) {
                Outline outl = Outline.parse(children.item(i), version);
                result.setOutline(outl);
                if (!result.requiredTags.contains(decodedStrings[13])) {
                    result.requiredTags.add(decodedStrings[13]);
                }
            } else if (name.equals(decodedStrings[4])) {
                // The annotation element name is entry 4; its tag is entry 8.
                Annotation annt = Annotation.parse(children.item(i), version);
                result.setAnnotation(annt);
                if (!result.requiredTags.contains(decodedStrings[8])) {
                    result.requiredTags.add(decodedStrings[8]);
                }
            } else {
                // Unrecognised children keep only their local name in the tag list; no part object
                // holds their content.
                boolean requested = result.requiredTags.contains(children.item(i).getLocalName());
                if (!requested) {
                    result.requiredTags.add(children.item(i).getLocalName());
                }
            }
        }
        return result;
    }

    static {
        // Thirty slots are filled; count advances once per decoded part across both passes.
        String[] strings = new String[30];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // The first part's length is stored as a char value, and later lengths are read from the
        // encoded text itself.
        char partLength = '\u0017';
        int position = -1;
        int key = 46;
        boolean lastBlock = false;
        // each part is preceded by its length and xor-encoded with a rotating mask
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int n = 0;
            do {
                int mask;
                // The mask cycles on position modulo 7, and each char is xored with key^mask; in
                // the first pass n=0 uses 46^1=47 and n=1 uses 46^72=102.
                switch (n % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            // Interned so that equal strings share one instance; the code still compares them with
            // equals.
            strings[count++] = new String(chars).intern();
            // The char right after a part holds the next part's length; once the position passes
            // the end, the pass is over.
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // State is reset for the second pass, which then ends the loop.
            encoded = "";
            encodedLength = "".length();
            partLength = '\u0016';
            position = -1;
            key = 52;
            lastBlock = true;
        }
        // The table is published only after both passes finish, so MARKER is read from the
        // complete table.
        decodedStrings = strings;
        MARKER = decodedStrings[27];
    }
}

/*
 * Workbook holds the parsed children of one workbook element in six typed lists, plus a LogParams
 * header and the encoding name used when writing. parse builds a Workbook from a DOM node by
 * matching each child's local name against the static string table and handing that child to the
 * matching type's own decoder. serialize writes an XML declaration with the encoding filled in,
 * then a prefixed root element, then the raw bytes each child produces, all through one XmlWriter.
 * Both methods branch on AbstractEnvelope.isEnabled(), which changes which children are read or
 * written.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.LogParams;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;

public class Workbook extends XmlNodeBase
{

    /**
     * Set from entry 3 of the string table once it is built, and written by serialize after the
     * children.
     */
    public static final String ROOT_TAG;
    private ArrayList<Document4> sheets;
    private ArrayList<Document3> forms;
    private ArrayList<SignatureTaskList> tables;
    private ArrayList<EArchiwumTask> styles;
    private ArrayList<Request> links;
    private ArrayList<Note> notes;
    private LogParams header;
    /**
     * Package-private so parse can assign it directly; it defaults to entry 11 of the string table
     * and is passed to every child's writer.
     */
    String encoding;
    /**
     * Thirteen interned entries built once in the static block; indexes 2 to 9 name child
     * elements, 0 and 1 form the declaration template, 10 is the root name and 12 is the parse
     * error message.
     */
    private static final String strings[];

    public Workbook()
    {
        sheets = new ArrayList<Document4>();
        forms = new ArrayList<Document3>();
        tables = new ArrayList<SignatureTaskList>();
        styles = new ArrayList<EArchiwumTask>();
        links = new ArrayList<Request>();
        notes = new ArrayList<Note>();
        header = null;
        encoding = strings[11];
    }

    /**
     * Returns the live list, so callers that add to it change what serialize writes; the other
     * list getters work the same way.
     */
    public ArrayList<Document4> getSheets()
    {
        return sheets;
    }

    public ArrayList<Document3> getForms()
    {
        return forms;
    }

    public ArrayList<SignatureTaskList> getTables()
    {
        return tables;
    }

    public ArrayList<EArchiwumTask> getStyles()
    {
        return styles;
    }

    public ArrayList<Request> getLinks()
    {
        return links;
    }

    public ArrayList<Note> getNotes()
    {
        return notes;
    }

    /**
     * Replaces the list outright; serialize calls size() on it, so a null list makes serialize
     * throw.
     */
    public void setNotes(ArrayList<Note> noteList)
    {
        notes = noteList;
    }

    /**
     * toArray fills the right-sized array and returns it, giving a snapshot that later list
     * changes do not affect.
     */
    public Document4[] getSheetArray()
    {
        Document4 array[] = new Document4[sheets.size()];
        return sheets.toArray(array);
    }

    public Document3[] getFormArray()
    {
        Document3 array[] = new Document3[forms.size()];
        return forms.toArray(array);
    }

    public SignatureTaskList[] getTableArray()
    {
        SignatureTaskList array[] = new SignatureTaskList[tables.size()];
        return tables.toArray(array);
    }

    public EArchiwumTask[] getStyleArray()
    {
        EArchiwumTask array[] = new EArchiwumTask[styles.size()];
        return styles.toArray(array);
    }

    public byte[] serialize(String prefix)
    {
        XmlWriter writer = new XmlWriter(prefix, encoding);
        String texts[] = strings;
        // Substitutes the current encoding for the placeholder in the declaration template, so the
        // header always matches the bytes the writer produces.
        String declaration = StringUtil.replace(texts[0], texts[1], encoding);
        boolean enabled = AbstractEnvelope.isEnabled();
        writer.writeText(declaration, true);
        writer.writePrefixed(texts[10], valid);
        Document4 sheetArray[] = getSheetArray();
        // When the flag is off, i becomes 0 and every sheet is written; when it is on, i stays at
        // the length and the loop body never runs. For example, with three sheets and the flag
        // off, i goes from 3 to 0 and sheets 0, 1 and 2 are written. The form, table and style
        // loops below follow the same rule.
        int i = sheetArray.length;
        if(!enabled && i > 0)
            i = 0;
        for(int j = i; j < sheetArray.length; j++)
        {
            // Appending an empty string leaves the prefix unchanged, so each child gets the same
            // prefix as the workbook.
            writer.writeRawBytes(sheetArray[j].serialize((new StringBuilder()).append(prefix).append("").toString(), encoding));
            if(enabled)
                break;
        }

        Document3 formArray[] = getFormArray();
        int k = formArray.length;
        if(!enabled && k > 0)
            k = 0;
        for(int l = k; l < formArray.length; l++)
        {
            writer.writeRawBytes(formArray[l].render((new StringBuilder()).append(prefix).append("").toString(), encoding));
            if(enabled)
                break;
        }

        SignatureTaskList tableArray[] = getTableArray();
        int i1 = tableArray.length;
        if(!enabled && i1 > 0)
            i1 = 0;
        for(int j1 = i1; j1 < tableArray.length; j1++)
        {
            writer.writeRawBytes(tableArray[j1].serialize((new StringBuilder()).append(prefix).append("").toString(), encoding));
            if(enabled)
                break;
        }

        EArchiwumTask styleArray[] = getStyleArray();
        int k1 = styleArray.length;
        if(!enabled && k1 > 0)
            k1 = 0;
        for(int l1 = k1; l1 < styleArray.length; l1++)
        {
            writer.writeRawBytes(styleArray[l1].encodeXML((new StringBuilder()).append(prefix).append("").toString(), encoding));
            if(enabled)
                break;
        }

        List linkList = getLinks();
        // Unlike the four loops above, this loop always starts at 0, so with the flag on exactly
        // one link is written before the break, and with it off every link is written.
        for(int i2 = 0; i2 < linkList.size();)
        {
            writer.writeRawBytes(((Request)linkList.get(i2)).toBytes((new StringBuilder()).append(prefix).append("").toString(), encoding));
            i2++;
            if(enabled)
                break;
        }

        List noteList = getNotes();
        // Same pattern as the links loop: with the flag on at most the first note is written.
        for(int j2 = 0; j2 < noteList.size(); j2++)
        {
            writer.writeRawBytes(((Note)noteList.get(j2)).serialize((new StringBuilder()).append(prefix).append("").toString(), encoding));
            if(enabled)
                break;
        }
        // the closing tag is skipped only when the loop above stopped early
        if(!enabled || noteList.size() == 0)
            writer.writeOpenTag(ROOT_TAG);

        return writer.getOutput();
    }

    public static Workbook parse(Node node)
        throws XmlException
    {
        Workbook workbook = new Workbook();
        // Read once so the whole parse follows a single setting even if the flag changes later.
        boolean enabled = AbstractEnvelope.isEnabled();
        workbook.setNode(node);
        Node parent = node.getOwnerDocument();
        // With the flag off, the encoding is taken from the owning document's XML declaration when
        // it has one, and the node itself becomes the container whose children are scanned.
        if(!enabled)
        {
            if(((Document)parent).getXmlEncoding() != null)
                workbook.encoding = node.getOwnerDocument().getXmlEncoding();
            parent = node;
        }
        NodeList nodelist = parent.getChildNodes();
        for(int i = 0; i < nodelist.getLength(); i++)
        {
            // With the flag on, the loop stops before examining any child, so the returned
            // workbook keeps all lists empty and the header null.
            if(enabled)
                break;
            String localName = nodelist.item(i).getLocalName();
            // Text, comment and other nodes without a local name are skipped, and names not
            // matched below are ignored.
            if(localName == null)
                continue;
            // A header child replaces any earlier one, so only the last header survives, while
            // every other kind is added in document order.
            if(localName.equals(strings[5]))
                workbook.setHeader(LogParams.decode(nodelist.item(i)));
            else if(localName.equals(strings[6]))
                workbook.sheets.add(Document4.parse(nodelist.item(i)));
            else if(localName.equals(strings[7]))
                workbook.forms.add(Document3.parse(nodelist.item(i)));
            else if(localName.equals(strings[9]))
                workbook.tables.add(SignatureTaskList.decode(nodelist.item(i)));
            else if(localName.equals(strings[4]))
                workbook.styles.add(EArchiwumTask.decode(nodelist.item(i)));
            else if(localName.equals(strings[2]))
                workbook.links.add(Request.parse(nodelist.item(i)));
            else if(localName.equals(strings[8]))
                workbook.notes.add(Note.parse(nodelist.item(i)));
        }

        // Counts every child node, text included, so an element with only whitespace passes this
        // check while one with no children at all is rejected.
        if(nodelist.getLength() == 0)
            throw new XmlException(strings[12]);
        else
            return workbook;
    }

    public String getEncoding()
    {
        return encoding;
    }

    /**
     * Only affects later serialize calls; it does not re-encode children already parsed.
     */
    public void setEncoding(String s)
    {
        encoding = s;
    }

    public void addForm(Document3 document3)
    {
        forms.add(document3);
    }

    public void addSheet(Document4 document4)
    {
        sheets.add(document4);
    }

    public void addStyle(EArchiwumTask itemlist)
    {
        styles.add(itemlist);
    }

    public LogParams getHeader()
    {
        return header;
    }

    public void setHeader(LogParams header2)
    {
        header = header2;
    }

    // decodes the string table
    static 
    {
        // Builds the table once per class load; each entry is interned, and the mask applied to
        // each character cycles with its position modulo 7.
        String as[] = new String[13];
        int index = 0;
        String s = "";
        int length = s.length();
        char c = '0';
        int pos = -1;
        int key = 83;
        boolean lastGroup = false;
        while(true)
        {
            pos++;
            char ac[] = s.substring(pos, pos + c).toCharArray();
            int j = 0;
            do
            {
                char c1 = ac[j];
                int mask;
                switch(j % 7)
                {
                case 5: // '\005'
                default:
                    mask = 37;
                    break;

                case 1: // '\001'
                    mask = 42;
                    break;

                case 3: // '\003'
                    mask = 22;
                    break;

                case 4: // '\004'
                    mask = 76;
                    break;

                case 2: // '\002'
                    mask = 95;
                    break;

                case 0: // '\0'
                    mask = 24;
                    break;
                }
                ac[j] = (char)(c1 ^ (key ^ mask));
                j++;
            } while(j < ac.length);
            as[index++] = new String(ac).intern();
            if((pos += c) < length)
            {
                c = s.charAt(pos);
                continue;
            }
            if(lastGroup)
                break;
            s = "";
            length = s.length();
            c = '\005';
            pos = -1;
            key = 19;
            lastGroup = true;
        }
        strings = as;
        // Assigned last because it reads from the finished table.
        ROOT_TAG = strings[3];
    }
}

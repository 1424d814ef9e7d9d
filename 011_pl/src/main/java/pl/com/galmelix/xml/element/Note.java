package pl.com.galmelix.xml.element;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Note
    extends
    XmlNodeBase
{
    public final static String TAG;

    private List<NoteSection> sections = new ArrayList<NoteSection>();

    private String label = null;

    private final static String[] STRINGS;

    // odszyfrowanie napisów klasy
    static {
        String[] decoded = new String[4];
        int count = 0;
        String source = "";
        int length = source.length();
        char chunkLength = '\u0012';
        int position = -1;
        int key = 19;
        boolean lastSource = false;
        while (true) {
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastSource)
                break;
            source = "";
            length = source.length();
            chunkLength = '\u000e';
            position = -1;
            key = 115;
            lastSource = true;
        }
        STRINGS = decoded;
        TAG = STRINGS[2];
    }

    public Note() {
    }

    public List<NoteSection> getSections() {
        return sections;
    }

    public void setSections(List<NoteSection> sections) {
        this.sections = sections;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public byte[] serialize(
        String prefix, String postfix)
    {
        boolean disabled = AbstractEnvelope.isDisabled();
        XmlWriter r = new XmlWriter(
            prefix,
                postfix);

        r.writePrefixed(STRINGS[1], valid);

        for(NoteSection ii : sections)
        {
            r.writeRawBytes(
                ii.serialize(prefix + "",
                    postfix));
            if(disabled)
                return r.getOutput();
        }

        r.writeOpenTag(STRINGS[2]);
        return r.getOutput();
    }

    public static Note parse(
        Node p)
        throws XmlException
    {
        Note note = new Note();

        note.setNode(p);

        NodeList l = p.getChildNodes();
        boolean enabled = AbstractEnvelope.isEnabled();
        for(int i = 0; i < l.getLength(); i++)
        {
            if(!enabled)
                break;

            String localName = l.item(i).getLocalName();
            if(localName == null)
                continue;

            if(localName.equals(STRINGS[0]))
            {
                NoteSection v = NoteSection.parse(
                    l.item(i));

                note.sections.add(v);
            }
        }

        if(l.getLength() == 0)
        {
            throw new XmlException(
                STRINGS[3]);
        }

        return note;
    }
}

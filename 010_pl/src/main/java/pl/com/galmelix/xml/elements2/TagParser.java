/*
 * Wraps one DOM element as a TransformBase value and tests tag names against groups of names from
 * a private string table. parseNode accepts a node only when its local name equals table entry 31,
 * and encode passes table entry 49 and its two arguments to the inherited build. The four
 * matchesGroup predicates compare case-insensitively and add their extra names only when
 * StringTable.current() is non-null. The static initializer fills the table and the public text
 * constants, and every method depends on it having run first.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class TagParser extends TransformBase {

    /**
     * The first argument to build is always table entry 49, so the output differs only by the two
     * caller values and by what build does with them.
     */
    public byte[] encode(String type, String eventType) {
        return build(strings[49], type, eventType);
    }

    public static TagParser parseNode (Node node)
            throws XmlException {
        // Only the nullness of flags is used here: when it is null the value is always set to the
        // empty string, even if the node has text.
        String[] flags = StringTable.current();
        if (node.getLocalName().equals(strings[31])) {
            TagParser tag = new TagParser();
            tag.setNode(node);
            // Only the first child is read, so text split across several child nodes keeps just
            // its first part. A childless element gives null here and falls through to the empty
            // value.
            Node c = node.getChildNodes().item(0);
            if (flags != null && c != null) tag.setValue(DomSerializer.identity(c.getNodeValue()));
            else tag.setValue("");
            return tag;
        }
        else throw new XmlException(strings[44]);
    }

    // Without flags only the first name is compared.
    public static boolean matchesGroupA (String tag) {
        String[] flags = StringTable.current();
        boolean match = tag.equalsIgnoreCase(strings[56]);
        if (flags == null) return match;
        // With flags present, twelve names are accepted. For example, a tag equal to entry 4 in
        // any letter case matches only in this branch.
        return match
                ||
        (tag.equalsIgnoreCase(strings[46]))
                ||
        (tag.equalsIgnoreCase(strings[32]))
                ||
        (tag.equalsIgnoreCase(strings[4]))
                ||
        (tag.equalsIgnoreCase(strings[15]))
                ||
        (tag.equalsIgnoreCase(strings[27]))
                ||
        (tag.equalsIgnoreCase(strings[13]))
                ||
        (tag.equalsIgnoreCase(strings[5]))
                ||
        (tag.equalsIgnoreCase(strings[22]))
                ||
        (tag.equalsIgnoreCase(strings[38]))
                ||
        (tag.equalsIgnoreCase(strings[61]))
                ||
        (tag.equalsIgnoreCase(strings[65]));
    }

    /**
     * Same pattern as matchesGroupA: entry 9 is always checked, and seven more entries (eight
     * names in all) are checked only when flags is non-null.
     */
    public static boolean matchesGroupB (String tag) {
        String[] flags = StringTable.current();
        boolean match = tag.equalsIgnoreCase(strings[9]);
        if (flags == null) return match;
        return match
                ||
        (tag.equalsIgnoreCase(strings[40]))
                ||
        (tag.equalsIgnoreCase(strings[26]))
                ||
        (tag.equalsIgnoreCase(strings[54]))
                ||
        (tag.equalsIgnoreCase(strings[28]))
                ||
        (tag.equalsIgnoreCase(strings[55]))
                ||
        (tag.equalsIgnoreCase(strings[24]))
                ||
        (tag.equalsIgnoreCase(strings[64]))
        ;
    }

    /**
     * Entry 10 is always checked, and four more entries are added when flags is non-null.
     */
    public static boolean matchesGroupC (String tag) {
        String[] flags = StringTable.current();
        boolean match = tag.equalsIgnoreCase(strings[10]);
        if (flags == null) return match;
        return match
                ||
        (tag.equalsIgnoreCase(strings[42]))
                ||
        (tag.equalsIgnoreCase(strings[52]))
                ||
        (tag.equalsIgnoreCase(strings[43]))
                ||
        (tag.equalsIgnoreCase(strings[6]));
    }

    /**
     * Entry 58 is always checked, and three more entries are added when flags is non-null.
     */
    public static boolean matchesGroupD (String tag) {
        String[] flags = StringTable.current();
        boolean match = tag.equalsIgnoreCase(strings[58]);
        if (flags == null) return match;
        return match
                ||
        (tag.equalsIgnoreCase(strings[63]))
                ||
        (tag.equalsIgnoreCase(strings[19]))
                ||
        (tag.equalsIgnoreCase(strings[23]));
    }

    /**
     * Public aliases into the string table, assigned at the end of the static initializer. For
     * example, textH is entry 31, the same name parseNode requires.
     */
    public static final String textX;
    public static final String textBB;
    public static final String textZ;
    public static final String textV;
    public static final String textW;
    public static final String textFF;
    public static final String textII;
    public static final String textL;
    public static final String textT;
    public static final String textN;
    public static final String textY;
    public static final String textHH;
    public static final String textI;
    public static final String textJJ;
    public static final String textR;
    public static final String textQ;
    public static final String textS;
    public static final String textEE;
    public static final String textDD;
    public static final String textKK;
    public static final String textNN;
    public static final String textP;
    public static final String textAA;
    public static final String textU;
    public static final String textJ;
    public static final String textLL;
    public static final String textO;
    public static final String textCC;
    public static final String textOO;
    public static final String textH;
    public static final String textM;
    public static final String textK;
    public static final String textQQ;
    public static final String textPP;
    public static final String textGG;
    public static final String textRR;
    public static final String textMM;
    public static final String textSS;
    /**
     * Holds 69 entries that are read only by fixed index, so reordering the decoded chunks changes
     * the meaning of every index used above.
     */
    private static final String[] strings;

// Decodes the string table: two blocks of length-prefixed chunks, each XOR-masked.
static {
   // The size must cover the chunks of both blocks, because cnt++ indexes without a bound check.
   String[] decoded = new String[69];
   int cnt = 0;
   String extra = "";
   int last = extra.length();
   // b is only the first chunk's length. Each later length is the character stored just after the
   // previous chunk. With a = -1, ++a gives 0 and substring(0, 7) takes the first chunk. Then a +=
   // 7 gives 7, charAt(7) is the next length, and the next ++a starts reading at 8.
   int b = 7;
   int key = 120;
   boolean second = false;
   int a = -1;
   while (true) {
   char[] st_array = extra.substring(++a, a + b).toCharArray();
   int indx = 0;
   do {
   int flag;
   // The mask cycles through seven constants by position within the chunk and is combined with
   // key. Because XOR undoes itself, applying the same mask restores each character.
   switch (indx % 7)
   {
   case 0:
   flag = 110;
   break;
   case 1:
   flag = 5;
   break;
   case 2:
   flag = 49;
   break;
   case 3:
   flag = 10;
   break;
   case 4:
   flag = 11;
   break;
   case 5:
   flag = 1;
   break;
   default:
   flag = 48;
   }
   st_array[indx] = (char) (st_array[indx] ^ (key ^ flag));
   indx++;
   } while (indx < st_array.length);
   // Interning lets the decoded names share instances with equal string literals elsewhere in the
   // program.
   decoded[cnt++] = new String(st_array).intern();
   if ((a += b) < last) {
   b = extra.charAt(a);
   continue;
   }
   // The second flag limits the loop to exactly two blocks. The second block restarts with its own
   // first length, 5, and its own key, 81.
   if (second) break;
   second = true;
   extra = "";
   last = extra.length();
   b = 5;
   key = 81;
   a = -1;
   }
   strings = decoded;
   textO = strings[36];
   textX = strings[11];
   textZ = strings[68];
   textSS = strings[20];
   textQQ = strings[60];
   textJ = strings[53];
   textDD = strings[51];
   textGG = strings[25];
   textP = strings[1];
   textU = strings[41];
   textR = strings[17];
   textCC = strings[57];
   textW = strings[62];
   textHH = strings[29];
   textKK = strings[45];
   textS = strings[12];
   textH = strings[31];
   textII = strings[14];
   textEE = strings[66];
   textOO = strings[8];
   textBB = strings[18];
   textV = strings[59];
   textN = strings[21];
   textMM = strings[47];
   textY = strings[48];
   textPP = strings[35];
   textRR = strings[50];
   textLL = strings[7];
   textQ = strings[37];
   textNN = strings[39];
   textAA = strings[2];
   textI = strings[30];
   textT = strings[33];
   textL = strings[34];
   textK = strings[3];
   textJJ = strings[16];
   textFF = strings[67];
   textM = strings[0];
}
}

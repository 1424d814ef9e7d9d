/*
 * Turns a DOM node into a list of BookTitle items and back into bytes. parse walks the node's
 * children, sends each child whose local name matches an entry of the string table to
 * BookTitle.fromNode, and stores the results with setItems. toBytes writes through an XmlWriter,
 * appending each item's own serialized bytes. Tag names are taken by index from STRINGS, which is
 * built once when the class loads.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList2 extends XmlElement
{

    /**
     * Filled once during class initialization; TAG_NAME, parse and toBytes read fixed indexes, so
     * the array's order must be kept.
     */
    private static final String[] STRINGS  = pl.com.galmelix.xml.model2.ItemList2.initStrings();
    public static final String TAG_NAME = pl.com.galmelix.xml.model2.ItemList2.STRINGS[0];

    /**
     * Stays null until setItems or parse runs, and toBytes calls items.iterator(), so one of those
     * must come first.
     */
    private ArrayList<BookTitle> items = null;

    public ArrayList<BookTitle> getItems() {
        return items;
    }

    public void setItems(ArrayList<BookTitle> $v) {
        items = $v;
    }


    public ItemList2()
    {
    }

    public static ItemList2 parse(Node $n) throws Exception
    {
        XmlElement[] $dd = pl.com.galmelix.xml.model2.Attribute.getDefaults();
        
        // Only nodes that report a local name are accepted; otherwise parse throws XmlException
        // before reading any children.
        if ($n.getLocalName() == null) throw new XmlException(pl.com.galmelix.xml.model2.ItemList2.STRINGS[1]);
        pl.com.galmelix.xml.model2.ItemList2 $t = new pl.com.galmelix.xml.model2.ItemList2();
        ArrayList<BookTitle> $p = new ArrayList<BookTitle> ();
        NodeList $l = $n.getChildNodes();
        Node $c;
        
        for (int $i = 0; $i < $l.getLength(); $i++)
        {
            try { 
                if ($dd == null) return $t;
                // Children with no local name, such as text nodes, are skipped.
                if ($l.item($i).getLocalName() == null) continue;
                        $c = $l.item($i);
            
                // Matching children are converted in document order; for children [text, match,
                // other, match] the list ends with two items.
                if ($c.getLocalName().equals(pl.com.galmelix.xml.model2.ItemList2.STRINGS[3])) { 
                    $p.add(BookTitle.fromNode($c));
                    continue; 
                }
                
            } catch (Exception $e) { throw unwrapException($e); }
            
           if ($dd == null) break;
        } 
        // Set even when nothing matched, so a parsed list is empty rather than null.
        $t.setItems($p);
        
        return $t;
    }
    
    public byte[] toBytes(String $nsu, String $prefix)
    {
        XmlElement[] $dd = pl.com.galmelix.xml.model2.Attribute.getDefaults();
        XmlWriter $w = new XmlWriter($nsu, $prefix);
        
        $w.writePrefixed(STRINGS[2], dirty);
        Iterator<BookTitle> $iter = items.iterator();

        while ($iter.hasNext()) {
            // Items are written in list order, each as a complete fragment produced by its own
            // toBytes.
            $w.writeRawBytes($iter.next().toBytes($nsu, $prefix));

            if ($dd == null) return $w.getOutput();
        }

        $w.writeOpenTag(pl.com.galmelix.xml.model2.ItemList2.STRINGS[0]);

        return $w.getOutput();
    }

    // Returns the exception unchanged.
    private static Exception unwrapException(Exception $e) {
        return $e;
    }
    
    // Decodes the class's string table.
    private static java.lang.String[] initStrings() {        
       String[] $ss = new String[4];
       int $count = 0;
       int $key = 54;
       boolean $second = false;
       String $data = "";
       int $length = "".length();
       char $chunk = '\n';
       int $i = -1;
       while (true) {
           $i++;
           // Each chunk's length comes from $chunk, later from the character just after the
           // previous chunk, and each character is XORed with $key and a seven-step cycle of
           // masks.
           char[] $ac = $data.substring($i, $i + $chunk).toCharArray();
           int $j = 0;
           do {
               $ac[$j] ^= $key ^ ($j % 7 == 0 ? 74
                       : $j % 7 == 1 ? 3
                       : $j % 7 == 2 ? 2
                       : $j % 7 == 3 ? 113
                       : $j % 7 == 4 ? 108
                       : $j % 7 == 5 ? 27 : 43);
               $j++;
           } while ($j < $ac.length);
           $ss[$count++] = new String($ac).intern();
           $i += $chunk;
           if ($i < $length) {
               $chunk = $data.charAt($i);
               continue;
           }
           // Two passes run with different keys, and both write into the same four-slot array.
           if ($second) {
               return $ss;
           }
           $data = "";
           $length = "".length();
           $chunk = '\n';
           $i = -1;
           $key = 119;
           $second = true;
       }
    }
}

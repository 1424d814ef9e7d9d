package pl.com.galmelix.xml.model2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class IndexedEntries extends XmlElement
{
     private static final String[] STRINGS  = pl.com.galmelix.xml.model2.IndexedEntries.initStrings();
     public static final String ROOT_TAG = pl.com.galmelix.xml.model2.IndexedEntries.STRINGS[3];
    
    private ArrayList<Attribute> entries = new ArrayList<Attribute>();
    
    private HashMap<String, LinkedList<String>> index =
                    new HashMap<String, LinkedList<String>>();

    public ArrayList<Attribute> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<Attribute> $v) {
        entries = $v;
    }

    public HashMap<String, LinkedList<String>> getIndexMap() {
        return index;
    }

    public void setIndex(HashMap<String, LinkedList<String>> $v) {
        index = $v;
    }

    public static IndexedEntries parse(Node $n) throws Exception
    {
        XmlElement[] $dd = pl.com.galmelix.xml.model2.Attribute.getDefaults();
        String $nm = $n.getLocalName();
        if (!$nm.equals(pl.com.galmelix.xml.model2.IndexedEntries.STRINGS[1])) throw new XmlException(pl.com.galmelix.xml.model2.IndexedEntries.STRINGS[0]);
        pl.com.galmelix.xml.model2.IndexedEntries $t = new pl.com.galmelix.xml.model2.IndexedEntries();
        HashMap<String, LinkedList<String>> $h = new HashMap<String, LinkedList<String>>();
        
        ArrayList<Attribute> $p = new ArrayList<Attribute> ();
        NodeList $l = $n.getChildNodes();
        Node $sqn, $x;
        boolean $complete = true;
        
        for (int $i = 0; $i < $l.getLength(); $i++)
        {
            $x = $l.item($i);
            
            try { 
                if ($dd == null) { $complete = false; break; }
                if ($x.getLocalName() == null) continue;
                        $sqn = $x;
            
                if (!$sqn.getLocalName().equals(pl.com.galmelix.xml.model2.IndexedEntries.STRINGS[2])) continue; 
                
                $p.add(Attribute.fromNode($sqn));
                
            } catch (Exception $e) { throw unwrapException($e); }
            
           if ($dd == null) break;
        } 
        
        if ($complete) $t.setEntries($p);
        
        for (int $i = 0; $i < $p.size(); $i++)
        {
            
            Attribute $attr = $p.get($i);
            String $key = $attr.getName();
            LinkedList<String> $values;

            if ($dd == null) return $t;
            
            $values = $h.containsKey($key) ? $h.get($key) : new LinkedList<String>();
            $values.add($attr.getValue());
            $h.put($key, $values);

            if ($dd == null) break;
        }
        
        $t.setIndex($h);
        
        return $t;
    }

    // Returns the exception unchanged.
    private static Exception unwrapException(Exception $e) {
        return $e;
    }

   // Decodes the class's string table.
   private static java.lang.String[] initStrings() {        
       String[] $ss = new String[4];
       int $count = 0;
       int $key = 65;
       boolean $second = false;
       String $data = "";
       int $length = "".length();
       char $chunk = '1';
       int $i = -1;
       while (true) {
           $i++;
           char[] $ac = $data.substring($i, $i + $chunk).toCharArray();
           int $j = 0;
           do {
               $ac[$j] ^= $key ^ ($j % 7 == 0 ? 5
                       : $j % 7 == 1 ? 79
                       : $j % 7 == 2 ? 93
                       : $j % 7 == 3 ? 33
                       : $j % 7 == 4 ? 105
                       : $j % 7 == 5 ? 14 : 60);
               $j++;
           } while ($j < $ac.length);
           $ss[$count++] = new String($ac).intern();
           $i += $chunk;
           if ($i < $length) {
               $chunk = $data.charAt($i);
               continue;
           }
           if ($second) {
               return $ss;
           }
           $data = "";
           $length = "".length();
           $chunk = '\u0003';
           $i = -1;
           $key = 47;
           $second = true;
       }
    }
}

package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;

public class PropertyMap2 extends XmlElement
{
    private static final String[] STRINGS  = pl.com.galmelix.xml.model2.PropertyMap2.initStrings();
    public static final String ROOT_TAG = pl.com.galmelix.xml.model2.PropertyMap2.STRINGS[2];

    private HashMap<String, String> values = new HashMap<String, String>();

    public HashMap<String, String> getValues() {
        return values;
    }

    public void setValues(HashMap<String, String> $v) {
        values = $v;
    }

    public static PropertyMap2 parse(Node $n) throws Exception
    {
        XmlElement[] $dd = pl.com.galmelix.xml.model2.Attribute.getDefaults();
        String $nm = $n.getLocalName();
        if (!$nm.equals(pl.com.galmelix.xml.model2.PropertyMap2.STRINGS[1])) throw new XmlException(pl.com.galmelix.xml.model2.PropertyMap2.STRINGS[3]);
        pl.com.galmelix.xml.model2.PropertyMap2 $t = new pl.com.galmelix.xml.model2.PropertyMap2();
        HashMap<String, String> $h = new HashMap<String, String>();
        
        NodeList $l = $n.getChildNodes();
        Node $sqn, $x;
        
        for (int $i = 0; $i < $l.getLength(); $i++)
        {
            $x = $l.item($i);
            
            try { 
                if ($dd == null) return $t;
                if ($x.getLocalName() == null) continue;
                        $sqn = $x;
            
                if (!$sqn.getLocalName().equals(pl.com.galmelix.xml.model2.PropertyMap2.STRINGS[0])) continue; 
                
                XmlEntry $p = XmlEntry.fromNode($sqn);
                $h.put($p.getKey(), $p.getValue());
                
            } catch (Exception $e) { throw unwrapException($e); }
            
           if ($dd == null) break;
        } 
        
        $t.setValues($h);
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
       int $key = 77;
       boolean $second = false;
       String $data = "";
       int $length = "".length();
       char $chunk = '\u0004';
       int $i = -1;
       while (true) {
           $i++;
           char[] $ac = $data.substring($i, $i + $chunk).toCharArray();
           int $j = 0;
           do {
               $ac[$j] ^= $key ^ ($j % 7 == 0 ? 20
                       : $j % 7 == 1 ? 62
                       : $j % 7 == 2 ? 82
                       : $j % 7 == 3 ? 52
                       : $j % 7 == 4 ? 103
                       : $j % 7 == 5 ? 9 : 21);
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
           $chunk = '\n';
           $i = -1;
           $key = 95;
           $second = true;
       }
    }
}

/*
 * Holds a configuration element with six child elements (meta, rows, bar, chart, legend and axis)
 * and converts it to and from XML. parse walks a DOM node's children, matches each element child's
 * local name against the static STRINGS table and hands that child to the matching element class's
 * parse, storing the result through its setter. encode goes the other way: it writes one table
 * entry, then each child's encoded bytes in a fixed order, then another table entry. STRINGS and
 * ELEMENT_NAME are filled once by the static initializer, so both methods depend on class
 * initialization having finished.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ChartConfig extends XmlNodeBase {
   /**
    * Set at the end of the static initializer to STRINGS[3], the same table entry that encode
    * writes last.
    */
   public static final String ELEMENT_NAME;

   // optional
   private ChartElement chart = null;

//
// GETTERS / SETTERS
//
   public ChartElement getChart () {
      return chart;
   }


   public void setChart (ChartElement chart) {
      this.chart = chart;
   }


   public LegendElement getLegend () {
      return legend;
   }


   public void setLegend (LegendElement legend) {
      this.legend = legend;
   }


   public AxisElement getAxis () {
      return axis;
   }


   public void setAxis (AxisElement axis) {
      this.axis = axis;
   }
   // optional
   private LegendElement legend = null;

   // optional
   private AxisElement axis = null;

   // optional 
   private RowsElement rows = null;
   
   public RowsElement getRows () {
      return rows;
   }


   public void setRows (RowsElement rows) {
      this.rows = rows;
   }

   /**
    * Unlike the other children, encode uses meta without a null check, so it must be set before
    * encode is called.
    */
   private MetaElement meta = null;

   // optional
   private BarElement bar = null;

   public MetaElement getMeta () {
      return meta;
   }


   public void setMeta (MetaElement meta) {
      this.meta = meta;
   }


   public BarElement getBar () {
      return bar;
   }


   public void setBar (BarElement bar) {
      this.bar = bar;
   }


   /**
    * Output order is fixed as meta, rows, bar, chart, legend, axis, whatever order parse met them
    * in. Each child is encoded with the same indent, prefix and URI, and its bytes are appended
    * unchanged.
    */
   public byte[] encode (String indent, String nsPrefix, String nsUri) {
      XmlWriter writer = new XmlWriter(nsPrefix, nsUri);
      writer.writePrefixed(indent + STRINGS[7], valid);
      writer.writeRawBytes(meta.encode(indent, nsPrefix + "", nsUri));
      if (rows != null) {
         writer.writeRawBytes(rows.encode(indent, nsPrefix + "", nsUri));
      }
      if (bar != null) {
         writer.writeRawBytes(bar.encode(indent, nsPrefix + "", nsUri));
      }
      if (chart != null) {
         writer.writeRawBytes(chart.encode(indent, nsPrefix + "", nsUri));
      }
      if (legend != null) {
         writer.writeRawBytes(legend.encode(indent, nsPrefix + "", nsUri));
      }
      if (axis != null) {
         writer.writeRawBytes(axis.encode(indent, nsPrefix + "", nsUri));
      }
      writer.writeOpenTag(indent + STRINGS[3]);
      return writer.getOutput();
   }


   /**
    * Children whose local name is null, such as text and comment nodes, are skipped, as are
    * element children that match no table entry. A repeated name replaces the earlier child,
    * because each match calls the setter again. The index argument is passed unchanged to every
    * child's parse.
    */
   public static ChartConfig parse (Node node, int index) throws XmlException {
      ChartConfig serializable_object = new ChartConfig();
      serializable_object.setNode(node);
      serializable_object.setIndex(index);
      NodeList children = node.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
         if (children.item(i).getLocalName() != null) {
            String naming = children.item(i).getLocalName();
            if (naming.equals(STRINGS[4])) {
               serializable_object.setMeta(MetaElement.parse(children.item(i), index));
            }
            else if (children.item(i).getLocalName().equals(STRINGS[6])) {
               serializable_object.setRows(RowsElement.parse(children.item(i), index));
            }
            else if (children.item(i).getLocalName().equals(STRINGS[1])) {
               serializable_object.setBar(BarElement.parse(children.item(i), index));
            }
            else if (children.item(i).getLocalName().equals(STRINGS[5])) {
               serializable_object.setChart(ChartElement.parse(children.item(i), index));
            }
            else if (children.item(i).getLocalName().equals(STRINGS[2])) {
               serializable_object.setLegend(LegendElement.parse(children.item(i), index));
            }
            else if (children.item(i).getLocalName().equals(STRINGS[0])) {
               serializable_object.setAxis(AxisElement.parse(children.item(i), index));
            }
         }
      }
      return serializable_object;
   }

   /**
    * Element names are addressed only by position in encode, parse and ELEMENT_NAME, so entry
    * order matters.
    */
   private static final String STRINGS[];
   static {
      // the table is stored as two runs of length-prefixed chunks, each XOR-masked
      String stringVals[] = new String[8];
      int index = 0;
      String coded = "";
      int codedLength = "".length();
      // Length of the first chunk; each later chunk's length is read from the character that
      // follows the previous chunk.
      int chunkLength = 10;
      int offset = -1;
      int key = 16;
      boolean lastPart = false;
      while (true) {
         offset++;
         char chars[] = coded.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         do {
            int mask;
            // The mask cycles through seven values by position within the chunk and is then
            // combined by XOR with the current run's key.
            switch (pos % 7) {
            case 0:
               mask = 86;
               break;
            case 1:
               mask = 57;
               break;
            case 2:
               mask = 5;
               break;
            case 3:
               mask = 17;
               break;
            case 4:
               mask = 44;
               break;
            case 5:
               mask = 72;
               break;
            default:
               mask = 62;
               break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
         } while (pos < chars.length);
         // Strings are stored in the order they are decoded, which fixes their indexes in the
         // table.
         stringVals[index++] = new String(chars).intern();
         offset += chunkLength;
         // A character left after the chunk gives the next chunk's length, and the increment at
         // the top of the loop then moves offset past that length character.
         if (offset < codedLength) {
            chunkLength = coded.charAt(offset);
            continue;
         }
         // When the second run is used up, the loop ends. Otherwise it restarts on the second run
         // with that run's own first chunk length and key.
         if (lastPart) {
            break;
         }
         lastPart = true;
         coded = "";
         codedLength = "".length();
         chunkLength = 18;
         offset = -1;
         key = 42;
      }
      STRINGS = stringVals;
      ELEMENT_NAME = STRINGS[3];
   }
}

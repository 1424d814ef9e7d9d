package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Обертка XML-элемента документа
 */
public class Document2 extends XmlNodeHolder
{
    /** Строка, которой завершается запись элемента */
    public static final String TAG;
    
    private String title = null;
    private Metadata summary = null;
    private Links notes = null;
    
    /**
     * <p>
     * Возвращает notes документа
     * </p>
     * 
     * <p>
     * Может возвращать null
     * </p>
     * 
     * @result null или заполненный Links
     * 
     * @see Links
     */
    public Links getNotes()
    {
        return notes;
    }
    
    /**
     * <p>
     * Устанавливает новое значение notes документа
     * </p>
     * 
     * @param value
     *            новое значение notes
     * 
     * @see Links
     */
    public void setNotes(Links value)
    {
        notes = value;
    }
    
    /**
     * <p>
     * Возвращает summary документа
     * </p>
     * 
     * <p>
     * Может возвращать null
     * </p>
     * 
     * @result null или заполненный Metadata
     * 
     * @see Metadata
     */
    public Metadata getSummary()
    {
        return summary;
    }
    
    /**
     * <p>
     * Устанавливает новое значение summary документа
     * </p>
     * 
     * @param value
     *            новое значение summary
     * 
     * @see Metadata
     */
    public void setSummary(Metadata value)
    {
        summary = value;
    }
    
    /**
     * <p>
     * Канонический метод доступа Title
     * </p>
     * 
     * @result значение Title
     */
    public String getTitle()
    {
        return title;
    }
    
    /**
     * <p>
     * Канонический метод доступа Title
     * </p>
     * 
     * @param value
     *            новое значение Title
     */
    public void setTitle(String value)
    {
        title = value;
    }
    
    /**
     * <p>
     * {@inheritDoc}
     * </p>
     * 
     * <p>
     * Возвращает xml-поток (массив байтов)
     * </p>
     * 
     * <p>
     * Использует заданные параметры форматирования
     * </p>
     * 
     * @param indent
     *            префикс, добавляемый к строкам элемента
     */
    public byte[] serialize(String indent, String line, String tab)
    {
        int[] guard = Guard.getState();
        XmlWriter writer = new XmlWriter(line, tab);
        
        writer.writeIndented(indent + TABLE[2]);
        
        if (guard != null)
        {
            if (title != null)
            {
                writer.writeAttribute(TABLE[4], title);
            }
            
            writer.writeBlankLine(active);
        }
        
        if ((guard != null) && (summary != null))
        {
            byte[] metaBytes =
                    summary.serialize(indent, line + "", tab);
            
            writer.writeRawBytes(metaBytes);
        }
        
        if (notes != null)
        {
            byte[] linksBytes = notes.serialize(indent, line + "", tab);
            
            writer.writeRawBytes(linksBytes);
        }
        
        writer.writeOpenTag(indent + TABLE[3]);
        
        return writer.getOutput();
    }
    
    /** Разбирает заданный XML-узел в объект Document2 */
    public static Document2 parse(Node node, int index) throws XmlException
    {
        int[] guard = Guard.getState();
        Document2 result = new Document2();
        
        result.setNode(node);
        result.setIndex(index);
        
        NamedNodeMap typeAttrs = node.getAttributes();
        Node typeValue = null;
        typeValue = typeAttrs.getNamedItem(TABLE[0]);
        Node parent = node;
        
        // без состояния защиты дочерние узлы берутся у найденного атрибута
        if (guard == null)
        {
            parent = typeValue;
        }
        else if (typeValue != null)
        {
            typeValue = typeAttrs.getNamedItem(TABLE[4]);
            
            result.setTitle(typeValue.getNodeValue());
        }
        
        NodeList nodes = parent.getChildNodes();
        
        for (int i = 0; i < nodes.getLength(); i++)
        {
            String name = nodes.item(i).getLocalName();
            
            // без состояния защиты рассматривается только первый дочерний узел
            if (guard == null)
            {
                if (name.equals(TABLE[5]))
                {
                    result.setNotes(Links.parse(nodes.item(i), index));
                }
                
                break;
            }
            
            if (name == null)
                continue;
            
            if (name.equals(TABLE[5]))
            {
                Node metaNode = null;
                metaNode = nodes.item(i);
                
                Metadata sumList = Metadata.parse(metaNode, index);
                
                result.setSummary(sumList);
            }
            
            name = nodes.item(i).getLocalName();
            
            if (name.equals(TABLE[1]))
            {
                Node linksNode = null;
                linksNode = nodes.item(i);
                
                Links notesList = Links.parse(linksNode, index);
                
                result.setNotes(notesList);
            }
        }
        
        return result;
    }
    
    private static final String[] TABLE;
    
    // Строки расшифровываются из двух упакованных строк: каждый фрагмент
    // предваряется своей длиной, длина первого фрагмента задана отдельно
    static
    {
        String[] table = new String[6];
        int index = 0;
        String packed = "";
        int length = packed.length();
        int dec = 2;
        int key = 58;
        boolean last = false;
        int i = -1;
        
        while (true)
        {
            i++;
            char[] chars = packed.substring(i, i + dec).toCharArray();
            int pos = 0;
            
            do
            {
                int mask;
                
                switch (pos % 7)
                {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 38;
                        break;
                }
                
                chars[pos] = (char)(chars[pos] ^ (key ^ mask));
                pos++;
            }
            while (pos < chars.length);
            
            table[index++] = new String(chars).intern();
            
            i += dec;
            
            if (i < length)
            {
                dec = packed.charAt(i);
                continue;
            }
            
            if (last)
                break;
            
            packed = "";
            length = packed.length();
            dec = 2;
            key = 32;
            last = true;
            i = -1;
        }
        
        TABLE = table;
        TAG = TABLE[3];
    }
}

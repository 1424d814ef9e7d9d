package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Обертка XML-элемента с заголовком и окончанием
 */
public class Frame2 extends XmlNodeHolder
{
    /** Строка, которой завершается запись элемента */
    public static final String TAG;
    protected SectionElement header = null;
    protected Footer footer = null;
    
    /**
     * <p>
     * Возвращает footer секции
     * </p>
     * 
     * <p>
     * Может возвращать null
     * </p>
     * 
     * @result null или заполненный Footer
     * 
     * @see Footer
     */
    public Footer getFooter()
    {
        return footer;
    }
    
    /**
     * <p>
     * Устанавливает новый footer секции
     * </p>
     * 
     * @param value
     *            новое значение footer
     * 
     * @see Footer
     */
    public void setFooter(Footer value)
    {
        footer = value;
    }
    
    /**
     * <p>
     * Возвращает header секции
     * </p>
     * 
     * <p>
     * Может возвращать null
     * </p>
     * 
     * @result null или заполненный SectionElement
     * 
     * @see SectionElement
     */
    public SectionElement getHeader()
    {
        return header;
    }
    
    /**
     * <p>
     * Устанавливает новый header секции
     * </p>
     * 
     * @param value
     *            новое значение header
     * 
     * @see SectionElement
     */
    public void setHeader(SectionElement value)
    {
        header = value;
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
        XmlWriter writer = new XmlWriter(line, tab);
        int[] guard = Guard.getState();
        
        writer.writePrefixed(indent + TABLE[2], active);
        
        if ((guard != null) && (header != null))
        {
            byte[] headerBytes =
                    header.serialize(line + "", tab);
            
            writer.writeRawBytes(headerBytes);
        }
        
        if (footer != null)
        {
            byte[] footerBytes = footer.serialize(indent, tab);
            
            writer.writeRawBytes(footerBytes);
        }
        
        writer.writeOpenTag(indent + TABLE[3]);
        
        return writer.getOutput();
    }
    
    /**
     * <p>
     * Производит разбор форматированного XML-файла
     * </p>
     * 
     * <p>
     * Считывает имеющиеся элементы в результирующий объект Frame2
     * </p>
     * 
     * <p>
     * Обрабатывает только поддерживаемые дочерние элементы, остальные
     * пропускает
     * </p>
     * 
     * <p>
     * Считыватель XML построен на DOM (организация в ОЗУ)
     * </p>
     * 
     * @param node
     *            заданный XML-узел
     * @param index
     *            индекс, сохраняемый в объекте и передаваемый дочерним
     *            элементам
     * 
     * @result результирующий Frame2
     * 
     * @see #getHeader
     * @see #getFooter
     * 
     * @exception XmlException
     *                ошибка чтения или разбора
     */
    public static Frame2 parse(Node node, int index)
            throws XmlException
    {
        Frame2 result = new Frame2();
        
        int[] guard = Guard.getState();
        result.setNode(node);
        result.setIndex(index);
        
        NodeList nodes = node.getChildNodes();
        
        for (int i = 0; i < nodes.getLength(); i++)
        {
            String name = nodes.item(i).getLocalName();
            
            // без состояния защиты рассматривается только первый дочерний узел
            if (guard == null)
            {
                if (name.equals(TABLE[0]))
                {
                    result.setFooter(Footer.parse(nodes.item(i)));
                }
                
                break;
            }
            
            if (name == null)
                continue;
            
            if (name.equals(TABLE[0]))
            {
                Node headerNode = null;
                headerNode = nodes.item(i);
                
                SectionElement header =
                        SectionElement.parse(headerNode);
                
                result.setHeader(header);
            }
            
            name = nodes.item(i).getLocalName();
            
            if (name.equals(TABLE[1]))
            {
                Node trailerNode = null;
                trailerNode = nodes.item(i);
                
                Footer trail =
                        Footer.parse(trailerNode);
                
                result.setFooter(trail);
            }
        }
        
        return result;
    }
    
    private static final String[] TABLE;
    
    // Строки расшифровываются из двух упакованных строк: каждый фрагмент
    // предваряется своей длиной, длина первого фрагмента задана отдельно
    static
    {
        String[] table = new String[4];
        int index = 0;
        String packed = "";
        int length = packed.length();
        int dec = 9;
        int key = 77;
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
                        mask = 117;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 115;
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
            dec = 12;
            key = 56;
            last = true;
            i = -1;
        }
        
        TABLE = table;
        TAG = TABLE[3];
    }
    
}

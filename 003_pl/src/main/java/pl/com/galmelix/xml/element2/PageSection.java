package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Обертка XML-элемента секции
 */
public class PageSection extends XmlNodeHolder
{
    /** Строка, которой завершается запись элемента */
    public static final String TAG;
    
    private PageList head = null;
    private ImageList tail = null;
    
    /**
     * <p>
     * Возвращает голову секции
     * </p>
     * 
     * <p>
     * Может возвращать null
     * </p>
     * 
     * @result null или заполненный PageList
     * 
     * @see PageList
     */
    public PageList getHead()
    {
        return head;
    }
    
    /**
     * <p>
     * Возвращает tail секции
     * </p>
     * 
     * <p>
     * Может возвращать null
     * </p>
     * 
     * @result null или заполненный ImageList
     * 
     * @see ImageList
     */
    public ImageList getTail()
    {
        return tail;
    }
    
    /**
     * <p>
     * Устанавливает новую голову секции
     * </p>
     * 
     * @param value
     *            новое значение головы
     * 
     * @see PageList
     */
    public void setHead(PageList value)
    {
        head = value;
    }
    
    /**
     * <p>
     * Устанавливает новый хвост секции
     * </p>
     * 
     * @param value
     *            новое значение хвоста
     * 
     * @see ImageList
     */
    public void setTail(ImageList value)
    {
        tail = value;
    }
    
    /**
     * <p>
     * Производит разбор форматированного XML-файла
     * </p>
     * 
     * <p>
     * Считывает имеющиеся элементы в результирующий объект PageSection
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
     *            индекс, передаваемый при разборе дочерних элементов
     * 
     * @result результирующий PageSection
     * 
     * @see #getHead
     * @see #getTail
     * 
     * @exception XmlException
     *                ошибка чтения или разбора
     */
    public static PageSection parse(Node node, int index) throws XmlException
    {
        int[] guard = Guard.getState();
        PageSection result = new PageSection();
        
        NodeList nodes = node.getChildNodes();
        
        for (int i = 0; i < nodes.getLength(); i++)
        {
            String name = nodes.item(i).getLocalName();
            
            // без состояния защиты рассматривается только первый дочерний узел
            if (guard == null)
            {
                if (name.equals(TABLE[2]))
                {
                    result.setHead(PageList.fromNode(nodes.item(i), index));
                }
                
                break;
            }
            
            if (name == null)
                continue;
            
            if (name.equals(TABLE[2]))
            {
                ImageList imgList =
                        ImageList.parse(nodes.item(i), index);
                
                result.setTail(imgList);
            }
            else if (name.equals(TABLE[3]))
            {
                PageList pgList = PageList.fromNode(nodes.item(i), index);
                
                result.setHead(pgList);
            }
        }
        
        return result;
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
        
        writer.writePrefixed(indent + TABLE[0], active);
        
        if ((guard != null) && tail != null)
        {
            byte[] imgListBytes =
                    tail.encode(indent, line + "", tab);
            
            writer.writeRawBytes(imgListBytes);
        
        }
        else if (head != null)
        {
            byte[] pgListBytes = head.serialize(indent, line + "", tab);
            
            writer.writeRawBytes(pgListBytes);
        }
        
        writer.writeOpenTag(indent + TABLE[1]);
        
        return writer.getOutput();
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
        int dec = 11;
        int key = 105;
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
                        mask = 9;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 26;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 100;
                        break;
                    default:
                        mask = 49;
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
            dec = 6;
            key = 4;
            last = true;
            i = -1;
        }
        
        TABLE = table;
        TAG = TABLE[1];
    }
    
}

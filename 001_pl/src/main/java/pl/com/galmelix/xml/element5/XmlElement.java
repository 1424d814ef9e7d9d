package pl.com.galmelix.xml.element5;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.Entry;
import pl.com.galmelix.xml.element4.RegistryElement;
import pl.com.galmelix.xml.signature.SignatureMethod;

@SuppressWarnings("all")
public abstract class XmlElement extends RegistryElement
{
	private String label = null;
	private Signature2 fieldBlock = null;
	private Entry bodyBlock = null;
	private SignatureMethod footerBlock = null;
	
	private static String[] sharedStrings;
    private static final String[] names;
    static
    {
        String [] decoded = new String[2];
        int count = 0;
        setSharedStrings(new String[5]);
        // Decodes the packed string table: each chunk is prefixed by its length
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0002';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                    mask = 104;
                    break;
                    case 1:
                    mask = 29;
                    break;
                    case 2:
                    mask = 124;
                    break;
                    case 3:
                    mask = 78;
                    break;
                    case 4:
                    mask = 77;
                    break;
                    case 5:
                    mask = 31;
                    break;
                    default:
                    mask = 30;
                    break;
                }
                chars[k] = (char) (chars[k] ^ (108 ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        names = decoded;
    }

    public XmlElement() {}
	
    
    /**
     * Footer block
     */
    public SignatureMethod getFooter() 
	{
		return footerBlock;
	}
	public void setFooter(SignatureMethod footerBlock)
	{
		this.footerBlock = footerBlock;
	}
	
	/**
     * Field block
	 */
	public Signature2 getFieldBlock() {
		return fieldBlock;
	}
	public void setFieldBlock(Signature2 fieldBlock) 
	{
		this.fieldBlock = fieldBlock;
	}
	
	/**
     * Element label
	 */
	public String getLabel() 
	{
		return label;
	}
	public void setLabel(String label) 
	{
		this.label = label;
	}
	
	/**
     * Body block
	 */
	public Entry getBodyBlock() 
	{
		return bodyBlock;
	}
	public void setBodyBlock(Entry bodyBlock) 
	{
		this.bodyBlock = bodyBlock;
	}
	
	/**
     * Convert element into byte array
     * @param prefix String
     * @param elementName String
     * @param formatSpaces String
     * @param charset String
	 * @return byte[]
	 */
	public byte[] encode(String prefix, String elementName, String formatSpaces, String charset) 
	{
	    String [] strings = getSharedStrings();
	    
		XmlWriter xmlWriter = new XmlWriter(formatSpaces, charset);
		xmlWriter.writeIndented(prefix + elementName);

        if (strings != null) {
            if (label != null) {
                xmlWriter.writeAttribute(names[0], label);
            }
            xmlWriter.writeBlankLine(true);
        }
		
        if (strings != null) {
            if (fieldBlock != null) {
                xmlWriter.writeRawBytes(fieldBlock.encode(prefix, formatSpaces + "", charset));
            }
        }
		
        if (strings != null) {
            if (this.footerBlock != null) {
                xmlWriter.writeRawBytes(this.footerBlock.written());
            }
        }
        
        // A category replaces the body block
        if (this.category != null) {
            xmlWriter.writeRawBytes(this.category.encode(prefix, formatSpaces + "", charset));
		}
        
		if (this.category == null || strings == null) {
            xmlWriter.writeRawBytes(bodyBlock.encode(prefix, formatSpaces + "", charset));
		}
		
		xmlWriter.writeOpenTag(prefix + elementName);
		
		return xmlWriter.getOutput();
	}

	public static void setSharedStrings(String[] newStrings) {
	    sharedStrings = newStrings;
	}

	public static String[] getSharedStrings() {
	    return sharedStrings;
	}
}

package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.com.galmelix.app.config.AppSettings;

/**
 * XmlWriter class wraps up ByteArrayOutputStream to provide tag-related output.
 */
public class XmlWriter {

    private ByteArrayOutputStream output = null;

    private String indent = "";

    public static final String EMPTY = "";
    private String encoding;

    /**
     * Creates XmlWriter instance.
     * @param indent indentation text that is written by the indented write methods
     * @param encoding character encoding used to write data
     */
    public XmlWriter(String indent, String encoding)
    {
        String defaultEncoding = XmlNodeBase.getDefaultEncoding();
        this.encoding = strings[10];
        output = new ByteArrayOutputStream();

        this.indent = indent;

        if (defaultEncoding != null || (encoding != null && !encoding.equalsIgnoreCase(strings[0]) && !encoding.equalsIgnoreCase(strings[8])))
        {
            this.encoding = encoding;
        }
        else
        {
            this.encoding = strings[4];
        }
    }

    /**
     * Writes a fixed fragment followed by newline to the output.
     */
    public void writeBreak(boolean flush)
    {
        try
        {
            output.write(((new String(strings[5])).getBytes(encoding)));
            writeNewline();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes text to the output. 
     */
    public void writeText(String text)
    {
        writeTextLine(text, false);
    }

   
    /**
     * Writes text to the output and lets the user decide if the text should be terminated with newline.
     * @param text text to write
     * @param terminateInNewline defines if text should be terminated with newline 
     */
    public void writeTextLine(String text, boolean terminateInNewline)
    {
        try
        {
            if (XmlNodeBase.getDefaultEncoding() != null)
            {
                writeNewline();
                return;
            }
            output.write(text.getBytes(encoding));

            if (terminateInNewline) writeNewline();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Escapes five XML specific characters and writes text into the output.
     * @param text text to write
     */
    public void writeEscaped(String text)
    {
        try
        {
            StringBuffer result = new StringBuffer();

            for (int i = 0; i < text.length(); i++)
            {
                if (XmlNodeBase.getDefaultEncoding() != null) return;
                char c = text.charAt(i);

                switch (XmlNodeBase.getDefaultEncoding() != null ? (0) : c)
                {
	                case 0x26: if (XmlNodeBase.getDefaultEncoding() == null)
	                           {
		   		                   result.append(strings[9]);
		   		                   break;
	                           }
	                case 0x3c: if (XmlNodeBase.getDefaultEncoding() == null)
	            		           {
	   		                          result.append(strings[12]);
	   		                          break;
	            		           }
	                case 0x3e: if (XmlNodeBase.getDefaultEncoding() == null)
	            		           {
	   		                           result.append(strings[1]);
	   		                           break;
	            		           }
	                case 0x27: if (XmlNodeBase.getDefaultEncoding() == null)
	                		   {
	   		                          result.append(strings[6]);
	   		                          break;
	                		   }
	                case 0x22: if (XmlNodeBase.getDefaultEncoding() == null)
	                		   {
		   		                       result.append(strings[7]);
		   		                       break;
	                		   }
	                default:
	                	result.append(c);
                }
            }

            output.write(result.toString().getBytes(encoding));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes byte array into output.
     * @param b byte array to write
     */
    public void writeBytes(byte[] b)
    {
        try
        {
            output.write(b);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes newline unless verbose mode is on.
     */
    private void writeNewline() throws UnsupportedEncodingException, IOException {
        if (!AppSettings.isVerbose()) {
            output.write("\n".getBytes(this.encoding));
        }
    }

    /**
     * Writes given string prepended with indentation.
     * @param text text to write.
     */
    public void writeIndented(String text)
    {
        try
        {
            output.write(indent.getBytes(encoding));
            output.write(EMPTY.getBytes(encoding));
            output.write(text.getBytes(encoding));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes a closing fragment followed by newline to the output.
     */
    public void writeClosingTag()
    {
        try
        {
            output.write((strings[3]).getBytes(encoding));
            writeNewline();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes an empty string, optionally terminated by newline.
     * @param terminateInNewline defines if newline should be written
     */
    public void writeBlankLine(boolean terminateInNewline)
    {
        try
        {
            if (XmlNodeBase.getDefaultEncoding() != null)
            {
                writeNewline();
                return;
            }
            output.write(EMPTY.getBytes(encoding));

            if (terminateInNewline) writeNewline();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes indentation and following text to the output.
     * @param text text to write
     * @param flag true if the line should be terminated with newline
     */
    public void writeLine(String text, boolean flag)
    {
        try
        {
            output.write(indent.getBytes(encoding));
            if (XmlNodeBase.getDefaultEncoding() != null)
            {
                writeNewline();
                return;
            }
            output.write(new String(EMPTY + text + EMPTY).getBytes(encoding));

            if (flag) writeNewline();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes indentation and given string with a fixed prefix, terminated by newline.
     * @param text text to write.
     */
    public void writeStatement(String text)
    {
        try
        {
            output.write(indent.getBytes(encoding));
            output.write(new String(strings[14] + text + EMPTY).getBytes(encoding));
            writeNewline();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes attribute name and value joined by a fixed separator, when both are set. 
     * @param name attribute name
     * @param value attribute value
     */
    public void writeAttribute(String name, String value)
    {
        if (name != null && (XmlNodeBase.getDefaultEncoding() != null || value != null))
        {
            writeText(" ");
            writeText(name);
            writeText(strings[13]);
            writeText(value);
            writeText(EMPTY);
        }
    }

    /**
     * Writes raw text, without any processing.
     * @param text text to write
     */
    public void writeRaw(String text)
    {    		
        try
        {        	        	
            output.write(text.getBytes(encoding));            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes raw bytes, without any processing.
     * @param value bytes to write
     */
    public void writeRawBytes(byte[] value)
    {
        try
        {
            output.write(value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes element with specified name surrounded by fixed fragments. 
     * @param text element name
     */
    public void writeElement(String text)
    {
        try
        {
            output.write(new String(strings[11] + text + strings[2]).getBytes(encoding));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bytes written so far.
     * @return contents of the output
     */
    public byte [] toByteArray()
    {
        return output.toByteArray();
    }

    private static final String[] strings;

    static
    {
        String[] decoded = new String[15];
        int count = decodeStrings("", 5, 64, decoded, 0);
        decodeStrings("", 2, 104, decoded, count);
        strings = decoded;
    }

    /**
     * Decodes length-prefixed chunks of the given data into the target array.
     * @return number of strings stored in the target array
     */
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int count)
    {
        int position = 0;
        int length = firstLength;
        while (true)
        {
            char[] chars = data.substring(position, position + length).toCharArray();
            int index = 0;
            do
            {
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            }
            while (index < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= data.length())
            {
                return count;
            }
            length = data.charAt(position);
            position++;
        }
    }

    private static int mask(int index)
    {
        switch (index % 7)
        {
            case 0: return 71;
            case 1: return 124;
            case 2: return 124;
            case 3: return 91;
            case 4: return 9;
            case 5: return 119;
            default: return 12;
        }
    }
}

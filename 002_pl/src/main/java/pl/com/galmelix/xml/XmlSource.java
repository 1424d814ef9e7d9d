package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class XmlSource {

    @SuppressWarnings("all")
    static final private String[] strings;
    static {
        // decodes the string table: a first block keyed with 59, then a second one keyed with 105
        String[] ss = new String[21];
        int n = 0;
        String string = "";
        int n2 = string.length();
        char c = '\u001e';
        int n3 = -1;
        int n4 = 59;
        boolean lastBlock = false;
        while (true) {
            ++n3;
            char[] cArray = string.substring(n3, n3+c).toCharArray();
            int n5 = 0;
            do {
                int k;
                switch (n5 % 7) {
                    case 0:
                        k = 5;
                        break;
                    case 1:
                        k = 88;
                        break;
                    case 2:
                        k = 22;
                        break;
                    case 3:
                        k = 75;
                        break;
                    case 4:
                        k = 41;
                        break;
                    case 5:
                        k = 54;
                        break;
                    default:
                        k = 58;
                        break;
                }
                cArray[n5] = (char)(cArray[n5]^(n4^k));
                ++n5;
            } while (n5 < cArray.length);
            ss[n++] = new String(cArray).intern();
            if ((n3+=c) < n2) {
                c = string.charAt(n3);
                continue;
            }
            if (lastBlock) break;
            lastBlock = true;
            string = "";
            n2 = string.length();
            c = '\u0003';
            n3 = -1;
            n4 = 105;
        }
        strings = ss;
        DEFAULT_NAME = strings[5];
    }
	
	public static final int MODE_FILE = 0;
	public static final int MODE_URI = 1;
	
	public static final String DEFAULT_NAME;
	
	private int mode = -1;
	private File file = null;
	
	public XmlSource(int mode, File file) {
		ParameterValidator.assertRange(strings[7], mode, MODE_FILE, MODE_URI);
		ParameterValidator.assertNotNull(strings[9], file);
		this.mode = mode;
		this.file = file;
	}
	
	public XmlSource(int mode) {
		ParameterValidator.assertRange(strings[1], mode, MODE_FILE, MODE_URI);
		this.mode = mode;
		this.file = createDefaultFile();
	}
	
	public XmlSource(String source) {
		ParameterValidator.assertNotNull(strings[4], source);
		try {
			source = source.trim();
			
			int start = source.indexOf(strings[0]);
			int end = source.indexOf(strings[20]);
			if (start != 0 || end <= 0) throw new IllegalArgumentException();
			
			start = end+strings[2].length();
			end = source.indexOf(strings[2], start);
			
			// without a complete mode section the source stays unset
			if (start > 0 && end > 0 && start < end) {
				String proto = source.substring(start, end);
				
				if (strings[19].equals(proto))
					this.mode = MODE_FILE;
				else if (strings[16].equals(proto))
					this.mode = MODE_URI;
				else throw new IllegalArgumentException();
				
				start = end+strings[2].length();
				if (start <= 0) throw new IllegalArgumentException();
				end = source.indexOf(strings[8], start);
				if (end <= 0) throw new IllegalArgumentException();
				
				this.file = new File(new URI(source.substring(start, end)));
			}
		} catch (Throwable e) {
			throw new IllegalArgumentException();
		}
	}
	
	public int getMode() {
		return this.mode;
	}
	
	public File getFile() {
		return this.file;
	}
	
	@Override
	public String toString() {
		String modeString = null;
		switch (this.mode) {
		case MODE_FILE: modeString = strings[12]; break;
		case MODE_URI: modeString = strings[18]; break;
		}
		
		String fileUri = this.file.toURI().toASCIIString();
		fileUri = fileUri.replace("", strings[3]);
		
		return strings[15]+modeString+strings[2]+fileUri+strings[2]+strings[13];
	}

	private static File createDefaultFile() {
		return XmlSource.createTempFile(strings[14]);
	}
	
	public static File createTempFile(String prefix) {
		String dir = System.getProperty(strings[11]);
		if (StringUtil.isEmpty(dir))
		{
			dir = System.getProperty(strings[6]);
			if (StringUtil.isEmpty(dir))
			{
				throw new RuntimeException(strings[10]);
			}
			else
			{
				dir = (dir.endsWith(""))?dir:(dir+File.separator);
			}
		}
		else
		{
			dir = (dir.endsWith(""))?dir:(dir+File.separator);
		}
		
		if (StringUtil.isEmpty(prefix)) return new File(dir+UUID.randomUUID().toString());
		else return new File(dir+prefix+UUID.randomUUID().toString());
	}
	
	public static XmlSource parse(String source) {
		
		ParameterValidator.assertNotEmpty(strings[17], source);
		
		try {
			return new XmlSource(source);
		} catch (Exception e) {
			return null;
		}
	}
	
}

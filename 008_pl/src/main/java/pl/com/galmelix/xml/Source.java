/*
 * Pairs a kind, local or remote, with a File, and converts that pair to and from a text
 * descriptor. The constructors either check an explicit kind and file, generate a path under a
 * directory read from system properties, or parse a descriptor against markers held in a string
 * table. toString writes the kind and file URI between such markers, and fromString wraps the
 * parsing constructor so that failures become null. The table and TAG are filled by the static
 * block at the end, which runs at class load, before any constructor can read them.
 */
package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class Source {
	public static final int KIND_LOCAL = 0;
	public static final int KIND_REMOTE = 1;
	
	public static final String TAG;
	
	/**
	 * Stays -1, with file null, when a descriptor's type section is incomplete or empty and the
	 * parsing constructor returns early.
	 */
	private int type = -1;
	private File file = null;
	
	public Source(int type, File file) {
		ParameterValidator.assertRange(strings[3], type, 0, 1);
		ParameterValidator.assertNotNull(strings[12], file);
		
		this.type = type;
		this.file = file;
	}
	
	/**
	 * The generated File is only a path name; constructing it creates nothing on disk.
	 */
	public Source(int type) {
		ParameterValidator.assertRange(strings[0], type, 0, 1);
		
		this.type = type;
		this.file = createDefaultTempFile();
	}
	
	public Source(String descriptor) {
		ParameterValidator.assertNotNull(strings[17], descriptor);
		
		try {
			descriptor = descriptor.trim();
			
			int offset = descriptor.indexOf(strings[4]);
			int end = descriptor.indexOf(strings[10]);
			// The descriptor must begin with the first marker, at offset 0, and must contain the
			// second marker somewhere after position 0.
			if (0 != offset || end <= 0) {
				throw new IllegalArgumentException();
			}
			
			offset = end + strings[5].length();
			end = descriptor.indexOf(strings[5], offset);
			// without a complete type section the source is left unset
			if (offset <= 0 || end <= 0) {
				return;
			}
			
			// An empty type section, where offset equals end, returns with nothing set; any other
			// text must equal one of two table entries exactly.
			if (offset < end) {
				String type = descriptor.substring(offset, end);
				if (strings[16].equals(type)) {
					this.type = KIND_LOCAL;
				} else if (strings[20].equals(type)) {
					this.type = KIND_REMOTE;
				} else {
					throw new IllegalArgumentException();
				}
			} else {
				return;
			}
			
			offset = end + strings[5].length();
			if (offset <= 0) {
				throw new IllegalArgumentException();
			}
			
			// The URI text runs from the separator to the closing marker; URI.create and new
			// File(URI) throw on text that is not an absolute file URI, and the catch turns that
			// into IllegalArgumentException.
			end = descriptor.indexOf(strings[8], offset);
			if (end <= 0) {
				throw new IllegalArgumentException();
			}
			
			URI uri = URI.create(descriptor.substring(offset, end));
			this.file = new File(uri);
		} catch (Throwable e) {
			// every parsing failure is reported without details
			throw new IllegalArgumentException();
		}
	}
	
	public int getType() {
		return type;
	}
	
	public File getFile() {
		return file;
	}
	
	public String toString() {
		String type = null;
		switch (this.type) {
		case KIND_LOCAL:
			type = strings[1];
			break;
		case KIND_REMOTE:
			type = strings[19];
			break;
		}
		
		String fileUri = file.toURI().toASCIIString().replace("", strings[7]);
		return strings[18] + type + strings[5] + fileUri + strings[5] + strings[14];
	}
	
	private static File createDefaultTempFile() {	
		return createTempFile(strings[9]);
	}
	
	public static File createTempFile(String suffix) {
		// The base directory comes from the first property, falls back to the second, and a
		// RuntimeException is thrown when both are empty.
		String base = System.getProperty(strings[2]);
		
		if (StringUtil.isEmpty(base)) {
			base = System.getProperty(strings[11]);
			if (StringUtil.isEmpty(base)) {
				throw new RuntimeException(strings[15]);
			}
		}
		
		if (!base.endsWith("") && !base.endsWith("")) {
			base += File.separator;
		}
		
		// The name is base, then the suffix if any, then a 36-character random UUID.
		if (StringUtil.isEmpty(suffix)) {
			return new File(base + UUID.randomUUID().toString());
		} else {
			return new File(base + suffix + UUID.randomUUID().toString());
		}
	}
	
	public static Source fromString(String descriptor) {
	    // The validator runs outside the try, so whatever it does on an empty value reaches the
	    // caller; only parsing failures become null.
	    ParameterValidator.assertNotEmpty(strings[13], descriptor);
	    
	    try {
	        return new Source(descriptor);
	    } catch (Exception e) {
	        return null;
	    }
	}
	
	private static final String[] strings;
	static {
		// Entries are cut from a literal in chunks: the first chunk length is fixed, and each
		// later length is the character just before its chunk. For example, after the chunk at
		// 0..3, offset becomes 4, the length is read from position 4, and the increment at the
		// loop top starts the next chunk at 5.
		String[] myStrings = new String[21];
		int myStringsIndex = 0;
		String myStringsHelper = "";
		int myStringsHelperLength = myStringsHelper.length();
		int chunkLength = 4;
		int offset = -1;
		int xorBase = 112;
		boolean lastPart = false;
		while (true) {
			offset++;
			char[] charArray = myStringsHelper.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0: key = 56; break;
					case 1: key = 47; break;
					case 2: key = 87; break;
					case 3: key = 12; break;
					case 4: key = 106; break;
					case 5: key = 29; break;
					default: key = 40; break;
				}
				// Each character is XORed with xorBase XOR a key chosen by position mod 7, so
				// position 8 uses the key for case 1.
				charArray[index] = (char) (charArray[index] ^ (xorBase ^ key));
				index++;
			} while (index < charArray.length);
			myStrings[myStringsIndex++] = new String(charArray).intern();
			
			offset += chunkLength;
			if (offset < myStringsHelperLength) {
				// each further chunk is preceded by its length
				chunkLength = myStringsHelper.charAt(offset);
			} else if (!lastPart) {
				// the remaining strings are kept in a second block
				myStringsHelper = "";
				myStringsHelperLength = "".length();
				chunkLength = 6;
				offset = -1;
				xorBase = 101;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = myStrings; 
		// TAG is set here, after the table is filled, because it is one of the table's entries.
		TAG = strings[6];
	}
}

package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class FileLocator {
	private int mode = -1;
	private File file = null;

        static private String[] strings;
        // decodes the class's string table
        static {
                String[] strings = new String[21];
                int stringCount = 0;
                String stringsSource = "";
                int stringsLength = "".length();
                char stringsClosingScope = '\u000e';
                int stringsIndex = -1;
                int key = 79;
                int action = -1;
                while (true) {
                    stringsIndex += 1;
                    String value = stringsSource.substring(stringsIndex, stringsIndex + stringsClosingScope);
                    char[] chars = value.toCharArray();
                    int charsIndex = 0;
                    do {
                        int i = chars[charsIndex];
                        int j = charsIndex % 7;
                        j = (j == 0) ? 57 : (j == 1) ? 24 : (j == 2) ? 29 : (j == 3) ? 7 : (j == 4) ? 127 : (j == 5) ? 34 : 104;
                        chars[charsIndex] = (char) (i ^ (key ^ j));
                        charsIndex = charsIndex + 1;
                    } while (charsIndex < chars.length);
                    String string = new String(chars).intern();
                    strings[stringCount++] = string;
                    stringsIndex += stringsClosingScope;
                    if (stringsIndex < stringsLength) {
                        stringsClosingScope = stringsSource.charAt(stringsIndex);
                        continue;
                    }
                    if (action == 0) break;
                    // second source, decoded with another key
                    stringsSource = "";
                    stringsLength = "".length();
                    stringsClosingScope = '\u0004';
                    stringsIndex = -1;
                    key = 64;
                    action = 0;
                }
                FileLocator.strings = strings;
                DEFAULT_VALUE = FileLocator.strings[18];
        }

	public static final int TYPE_FILE = 0;
	public static final int TYPE_URI = 1;
	public static final String DEFAULT_VALUE;

	public int getMode() {
		return mode;
	}
	
	public File getFile() {
		return file;
	}

	
	public FileLocator(int mode, File file) {
		ParameterValidator.assertRange(strings[16], mode, TYPE_FILE, TYPE_URI);
		ParameterValidator.assertNotNull(strings[13], file);

		this.mode = mode;
		this.file = file;
	}

	public FileLocator(int mode) {
		ParameterValidator.assertRange(strings[12], mode, TYPE_FILE, TYPE_URI);
		this.mode = mode;
		file = defaultFile();
	}

	
	@Override
	public String toString() {
		String fileType = null;
		switch (mode) {
			case TYPE_FILE:
				fileType = strings[11];
				break;
			case TYPE_URI:
				fileType = strings[7];
				break;
		}
		
		return strings[17] + fileType + strings[2] +
				file.toURI().toASCIIString().replace("", strings[3]) + strings[2] +
				strings[9];
	}
	
	public FileLocator(String locatorAsString) throws IllegalArgumentException {
		ParameterValidator.assertNotNull(strings[1], locatorAsString);
		
		try {
			locatorAsString = locatorAsString.trim();
			
			int rangeValueBeginPosition = locatorAsString.indexOf(strings[4]);
			int rangeValueEndPosition = locatorAsString.indexOf(strings[19]);
			if(rangeValueBeginPosition != 0 || rangeValueEndPosition <= 0)
				throw new IllegalArgumentException();
			
			rangeValueBeginPosition = rangeValueEndPosition + strings[2].length();
			rangeValueEndPosition = locatorAsString.indexOf(strings[2], rangeValueBeginPosition);
			// without a complete range value the locator stays unset
			if(rangeValueBeginPosition <= 0 || rangeValueEndPosition <= 0
					|| rangeValueBeginPosition >= rangeValueEndPosition)
				return;
			
			String rangeValue = locatorAsString.substring(rangeValueBeginPosition,
					rangeValueEndPosition);
			if(strings[14].equals(rangeValue)) {
				mode = TYPE_FILE;
			} else if(strings[15].equals(rangeValue)) {
				mode = TYPE_URI;
			} else {
				throw new IllegalArgumentException();
			}
			
			int valueBeginPosition = rangeValueEndPosition + strings[2].length();
			if(valueBeginPosition <= 0)
				throw new IllegalArgumentException();
			
			int valueEndPosition = locatorAsString.indexOf(strings[10], valueBeginPosition);
			if(valueEndPosition <= 0)
				throw new IllegalArgumentException();
			
			String value = locatorAsString.substring(valueBeginPosition,
					valueEndPosition);
			
			URI uri = new URI(value);
			file = new File(uri);
		} catch(Throwable e) {
			throw new IllegalArgumentException();
		}
	}
	
	private static File defaultFile() {
		return createTempFile(strings[6]);
	}

	public static File createTempFile(String extension) {
		String temporaryFolder = System.getProperty(strings[20]);
		
		if(StringUtil.isEmpty(temporaryFolder)) {
			temporaryFolder = System.getProperty(strings[0]);
			
			if(StringUtil.isEmpty(temporaryFolder)) {
				throw new RuntimeException(strings[8]);
			}
		}
		
		if(!temporaryFolder.endsWith("")) {
			temporaryFolder += File.separator;
		}
		
		if(StringUtil.isEmpty(extension)) {
			return new File(temporaryFolder + UUID.randomUUID().toString());
		}
		
		return new File(temporaryFolder + extension + UUID.randomUUID().toString());
	}

	public static FileLocator fromString(String period) {
		ParameterValidator.assertNotEmpty(strings[5], period);

		try {
			return new FileLocator(period);
		} catch(Exception e) {}

		return null;
	}
}

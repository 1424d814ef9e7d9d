/*
 * Pairs a File with a kind flag, TYPE_FILE or TYPE_URI, and converts it to and from a text form
 * built from entries of the strings table. The kind is -1 and the file null until a constructor
 * sets them. createTempFile builds fresh paths under a directory read from system properties, and
 * tryParse wraps the parsing constructor so that failure returns null.
 */
package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ArgumentChecks;
import pl.com.galmelix.util.StringChecks;

public class FileLocator {

	
	public static final int TYPE_FILE = 0;
	public static final int TYPE_URI = 1;
	
	public static final String PREFIX;
	
	private int kind = -1;
	private File file = null;
	
	public int getKind() {
		return kind;
	}

	public File getFile() {
		return this.file;
	}
	
	public String toString(){
		String s = null;
		switch(kind){
			case TYPE_FILE:
				s = strings[6];break;
			case TYPE_URI:
				s = strings[5];break;
		}
		
		String sURI = file.toURI().toASCIIString();
		sURI = sURI.replace("", strings[12]);
		
		return strings[14]+s+strings[7]+sURI+strings[7]+strings[13]; 
	}
	
	public FileLocator(int kind, File file){
		// ArgumentChecks receives the bounds 0 and 1, the values of the two TYPE_ constants.
		ArgumentChecks.checkRange(strings[2], kind, 0, 1);
		
		ArgumentChecks.checkNotNull(strings[1], file);
		this.kind = kind;
		this.file = file;
	}

	/**
	 * Expected layout after trimming: PREFIX at index 0, a separator, the kind label, a second
	 * separator, then a file URI ending at the strings[4] marker. Every failure, including URI
	 * errors, surfaces as an IllegalArgumentException without a message.
	 */
	public FileLocator(String s) throws IllegalArgumentException {
		ArgumentChecks.checkNotNull(strings[8], s);
		try {
			s = s.trim();

			int i = s.indexOf(PREFIX);
			int j = s.indexOf(strings[7]);

			if (i != 0 || j <= 0)
				throw new IllegalArgumentException();

			j = j + strings[7].length();
			i = s.indexOf(strings[7], j);

			// bez drugiego separatora obiekt pozostaje nieustawiony
			if (j <= 0 || i <= 0)
				return;

			// If the second separator directly follows the first, the kind label is empty and the
			// object stays unset.
			if (j < i) {
				String sKind = s.substring(j, i);

				if (strings[6].equals(sKind))
					this.kind = TYPE_FILE;
				else if (strings[5].equals(sKind))
					this.kind = TYPE_URI;
				else
					throw new IllegalArgumentException();

				int k = i;

				i = k + strings[7].length();

				if (i <= 0)
					throw new IllegalArgumentException();

				String sFile;
				j = s.indexOf(strings[4], i);

				if (j <= 0)
					throw new IllegalArgumentException();
				else
					sFile = s.substring(i, j);

				URI uri = new URI(sFile);
				this.file = new File(uri);

			}
		} catch (Throwable ex) {
			throw new IllegalArgumentException();
		}
	}
	
	public FileLocator(int kind){
		ArgumentChecks.checkRange(strings[2], kind, 0, 1);
		
		this.kind = kind;
		this.file = defaultFile(); 
	}
	
	private static File defaultFile(){
		return createTempFile(strings[0]);
	}
	
	/**
	 * Only builds a path and never creates the file. It takes the first non-empty of two system
	 * properties, adds the prefix if given, then a random UUID, so base /work/ and prefix p give
	 * /work/p followed by 36 UUID characters.
	 */
	public static File createTempFile(String prefix){
		String baseDir = System.getProperty(strings[11]);
		
		if(StringChecks.isEmpty(baseDir)){
			baseDir = System.getProperty(strings[10]);
			if(StringChecks.isEmpty(baseDir)){
				throw new RuntimeException(strings[9]);
			}
			
		}
		
		if(!baseDir.endsWith("")){
			if(!baseDir.endsWith(""))
				baseDir = baseDir + File.separator;
		}
		
		if(!StringChecks.isEmpty(prefix))
			baseDir = baseDir + prefix;
		
		baseDir = baseDir + UUID.randomUUID().toString();
		return new File(baseDir);
	}
	

	/**
	 * Returns null when the parsing constructor rejects the text; the emptiness check on s runs
	 * first and is not caught.
	 */
	public static FileLocator tryParse(String s){
		ArgumentChecks.checkNotEmpty(strings[3], s);
		FileLocator fl = null;
		try{
			fl = new FileLocator(s);
		}catch(Exception ex){}
		
		return fl;
	}
	
	
	private static final String[] strings;

	// odszyfrowanie napisów: pierwszy to PREFIX, pozostałe trafiają do strings
	static {
		String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		String[] sa = new String[encoded.length];
		for(int i=0;i<encoded.length;i++){
			char[] ca = encoded[i].toCharArray();
			for(int j=0;j<ca.length;j++){
				ca[j] = (char)(ca[j]^(j%5==0?60:(j%5==1?18:(j%5==2?123:(j%5==3?41:105)))));
			}
			sa[i] = new String(ca).intern();
		}
		// The first decoded entry becomes PREFIX, and the other fifteen move down one index into
		// strings.
		PREFIX = sa[0];
		String[] rest = new String[15];
		System.arraycopy(sa, 1, rest, 0, 15);
		strings = rest;
	}
}

package pl.com.galmelix.digitalsignature.util.archive;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import pl.com.galmelix.util.html.HTMLBuilder;

/**
 * Przeglądarka zawartości archiwum Jar, wyświetlająca również główne
 * atrybuty jego manifestu.
 */
public class JarArchiveBrowser extends ArchiveBrowser{
	
	private static final long serialVersionUID = 1L;
	
	private static final String[] messageKeys2;
	
	public JarArchiveBrowser(boolean hasInfo){
		super(hasInfo);
	}
	
	//--- Metody abstrakcyjne z klasy bazowej -------------------------
	
	// Zwraca listę wszystkich wpisów podanego archiwum Jar
	@Override
	protected ArchiveEntry[] listEntries(String zrodlemArchiwum) throws Exception{
		List<ArchiveEntry> rv = new ArrayList<ArchiveEntry>();
		JarFile jar = new JarFile(new File(zrodlemArchiwum));
		try{
			Enumeration<? extends JarEntry> entries = jar.entries();
			while(entries.hasMoreElements()){
				JarEntry entry = (JarEntry)entries.nextElement();
				ArchiveEntry e;
				if(!entry.isDirectory()){
					e = new ArchiveEntry(this, entry.getName(), entry.getSize(),
							new Date(entry.getTime()));
				}else{
					e = new ArchiveEntry(this, entry.getName());
				}
				rv.add(e);
			}
		}finally{
			jar.close();
		}
		return rv.toArray(new ArchiveEntry[rv.size()]);
	}
	
	// Zwraca główne atrybuty manifestu podanego archiwum Jar w postaci
	// tabeli HTML (nazwa - separator - wartość)
	@Override
	protected String readInfo(String archiveSource) throws Exception{
		JarFile jar = new JarFile(new File(archiveSource));
		try{
			Manifest mf;
			mf = jar.getManifest();
			HTMLBuilder hb = new HTMLBuilder();
			hb.addText(messageKeys2[0]);
			hb.addText(messageKeys2[1]);
			Attributes as = mf.getMainAttributes();
			if((as.size() > 0)){
				hb.openTABLE();
				for(Iterator it = as.keySet().iterator(); it.hasNext();){
					Attributes.Name key = (Attributes.Name)it.next();
					Object o = as.get(key);
					hb.openTR();
					hb.addTD(key.toString());
					hb.addTD(messageKeys2[2]);
					hb.addTD(o.toString());
					hb.closeTR();
				}
				hb.closeTABLE();
			}
			return hb.toHTMLString();
		}finally{
			jar.close();
		}
	}
	
	//--- Metody z klasy bazowej DigitalSignaturePanel ---------------
	
	// Ta metoda nie ma użytku, ale implementuje metodę klasy bazowej
	@Override
	public void loadFile(File plik) throws Exception{
		
	}
	
	// Odtwarza kolejne napisy zapisane w spakowanej postaci: pierwszy ma
	// podaną długość, długość każdego następnego zapisana jest w znaku,
	// który go poprzedza
	private static void decodeKeys(String packed, int firstLength, String[] target){
		int count = 0;
		int length = firstLength;
		int pos = -1;
		while(true){
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for(int k = 0; k < chars.length; k++){
				chars[k] = (char)(chars[k] ^ (29 ^ decodeMask(k)));
			}
			target[count++] = new String(chars).intern();
			pos += length;
			if(pos >= packed.length()){
				return;
			}
			length = packed.charAt(pos);
		}
	}
	
	private static int decodeMask(int index){
		switch(index % 7){
		case 0:
			return 21;
		case 1:
			return 5;
		case 2:
			return 88;
		case 3:
			return 85;
		case 4:
			return 29;
		case 5:
			return 52;
		default:
			return 12;
		}
	}

	static{
		String[] keys = new String[3];
		decodeKeys("", '\b', keys);
		messageKeys2 = keys;
	}
		

}

package pl.com.galmelix.digitalsignature.util.archive;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Przeglądarka zawartości archiwum Zip.
 */
public class ZipArchiveBrowser extends ArchiveBrowser{
	
	private static final long serialVersionUID = 1L;
	
	public ZipArchiveBrowser(boolean hasInfo){
		super(hasInfo);
	}
	
	//--- Metody abstrakcyjne z klasy bazowej -------------------------
	
	// Zwraca listę wszystkich wpisów podanego archiwum Zip
	@Override
	protected ArchiveEntry[] listEntries(String zrodlemArchiwum) throws Exception{
		List<ArchiveEntry> rv = new ArrayList<ArchiveEntry>();
		@SuppressWarnings("resource")
		ZipFile zip = new ZipFile(new File(zrodlemArchiwum));
		try{
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while(entries.hasMoreElements()){
				ZipEntry entry = entries.nextElement();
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
			zip.close();
		}
		return rv.toArray(new ArchiveEntry[rv.size()]);
	}
	
	// Archiwa Zip nie dostarczają dodatkowych informacji
	@Override
	protected String readInfo(String archiveSource) throws Exception{
		return null;
	}
	
	//--- Metody z klasy bazowej DigitalSignaturePanel ---------------
	
	// Ta metoda nie ma użytku, ale implementuje metodę klasy bazowej
	@Override
	public void loadFile(File plik) throws Exception{
		
	}
	
}

/*
 * Prepares applications for qualified electronic signing, signs them in one batch, and then checks
 * for and reads the resulting signature files. przygotujWniosekDoPodpisu copies a document into
 * the signing directory. podpiszWnioski then has the crypto TaskProcessor sign every file there,
 * writing each signature as name.txt.sig. sprawdzPodpisy and dajPodpis find those files again by
 * document id, so all stages share the signing directory and the naming rule built from the two
 * extensions.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.transport.DataReader;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.PodpisywanieWnioskowException;

public class ObslugaPodpisuKwalifikowanego {

	/**
	 * Appended in this order to a document id, so the signature of document 123 is looked up as
	 * 123.txt.sig.
	 */
	public static final String PLIK_DO_PODPISU_ROZSZERZENIE = ".txt";
	public static final String PLIK_PODPIS_ROZSZERZENIE = ".sig";

	public static boolean przygotujWniosekDoPodpisu(CLWniosekAbstrakcyjny wniosek) {
		
		KopiowanieWnioskowDoPodpisu kopiowanie = new KopiowanieWnioskowDoPodpisu(DaneGlobalne.ramkaAppleta, wniosek);
		
		kopiowanie.kopiuj();
		
		// Only completion code 1 counts as success; code 0 and any other code give false.
		switch(kopiowanie.dajKodZakonczenia()) {
		case 0:
			return false;
		case 1:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Any Exception from reading the settings, building the list or processing is caught and
	 * logged, and setLookAndFeel runs on both the success and the error path.
	 */
	public static void podpiszWnioski() throws PodpisywanieWnioskowException {
		
		 try
			{
				 //czytamy aktualne ustawienia... zakładamy kodowanie UTF-8
				 String xmlSettings = new String(DataReader.readFromFile(DaneGlobalne.BASE_DIR + "lib/settings_cryptoproviders.xml"),"UTF-8");

				 //lista zadań
				 String taskList = createTaskList1("windows-1250", "UTF-8", "1");

				 // The list above is version 1, so each file's content is embedded as Base64, read
				 // as windows-1250 and re-encoded as UTF-8.
				 TaskProcessor taskProcessor = new TaskProcessor(xmlSettings);
			
				 String doTaskListProcessed = taskProcessor.doTaskList(taskList);

				 DaneGlobalne.dajLogBld().loguj("Komunikat z TaskProcessor: " + doTaskListProcessed);
				 DaneGlobalne.formularzGlowny.setLookAndFeel();
			}
			catch(Exception ex)
			{
				 DaneGlobalne.dajLogBld().dodajBlad(ex.getMessage(), 2, ex);
				 DaneGlobalne.formularzGlowny.setLookAndFeel();
				 DaneGlobalne.dajLogBld().dodajBlad("błąd podczas podpisywania wniosku podpisem kwalifikowanym ", 0, ex);
			}
	}

	/**
	 * True only if the document and every unsent document indexed under it as parent have a
	 * signature file; a missing parent signature returns false before the index is searched.
	 */
	public static boolean sprawdzPodpisy(CLWniosekAbstrakcyjny wniosek) {

		final String idDokumentu = wniosek.dajIdDokumentu();
		
		if (!czyJestPodpis(idDokumentu)) 
			return false;
		
		final Vector vdi = new Vector();
		
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie () { 

			public boolean znajdzPlik(DaneIndeksowe di) {
				
				// Children that already have a send date are not collected; the callback returns
				// true for every entry.
				if ( idDokumentu.equals(di.dajIdDokumentuNad()) ) {
					
					if (di.dajDateWyslania() != null)
						return true;
				
					vdi.add(di.dajIdDokumentu());
				}
				
				return true;
			}} );
		
		Iterator iter = vdi.iterator();
		
		while(iter.hasNext()) {
			String id = (String)iter.next();
			if ( !czyJestPodpis(id) )
				return false;
		}
		
		return true;
	}

	private static boolean czyJestPodpis(String id) {
		
		// Matches the signing step, which names the signature of a copied 123.txt as 123.txt.sig.
		File plik = new File(PomocnikWniosku.dajKatalogPodpis(), id + PLIK_DO_PODPISU_ROZSZERZENIE + PLIK_PODPIS_ROZSZERZENIE);
		
		return plik.exists();
	}

	/**
	 * Returns the signature as a single Base64 line, or null when the file is absent or reading
	 * fails; read failures are logged, not thrown.
	 */
	public static String dajPodpis(String id) {
		
		String result = null;
		
		File plik = new File(PomocnikWniosku.dajKatalogPodpis(), id + PLIK_DO_PODPISU_ROZSZERZENIE + PLIK_PODPIS_ROZSZERZENIE);
		
		if(plik.exists())
		{
		    try {
				FileInputStream fis = new FileInputStream(plik);
				byte dataBase[] = new byte[fis.available()];
				fis.read(dataBase);
				
				// Decoded as windows-1250 and re-encoded with the platform default charset before
				// Base64; encoder line breaks are then removed.
				String preBaseTest =  new String(dataBase,"windows-1250");
				result = Base64.encodeBytes(preBaseTest.getBytes()).replaceAll("\n","");
		    } catch (FileNotFoundException e) {
		    		DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
		    } catch (IOException e) {
		    		DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
		    }
		}
		
		return result;
	}
	/**
	 * Builds the XML task list for every file in the signing directory, with empty arguments
	 * defaulting to UTF-8, UTF-8 and version 0. Version 0 references each file by URI; other
	 * versions embed its content as Base64. Both write the signature to the file URI plus .sig.
	 */
	private static String createTaskList1(String modRead, String modEncode, String wersja)
    throws IOException
	{   
		DaneGlobalne.dajLogBld().loguj("modRead="+modRead+",modEncode="+modEncode+",wersja="+wersja);
		if ("".equals(modRead)) modRead="UTF-8";
		if ("".equals(modEncode)) modEncode="UTF-8";
		if ("".equals(wersja)) wersja="0";
        
		//List to sign
		File[] files = PomocnikWniosku.dajKatalogPodpis().listFiles(); 

		String wynik ="";
	
	    // Item ids here are ID-0, ID-1, and so on; the other branch uses ID0, ID1.
	    if ("0".equals(wersja))
	    {
	    	StringBuffer sb = new StringBuffer();
	        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	        sb.append("<TaskList><SigningTask>");
	        sb.append("<Format>XAdES-BES</Format>");
	        sb.append("<DataEmbedding>true</DataEmbedding>");
		
	        for (int i=0;i<files.length;i++) 
	        {
	            String URI = files[i].getAbsolutePath().replace('\\', '/');
	    		DaneGlobalne.dajLogBld().loguj(URI);
	            
	            sb.append("<SigningTaskItem Id=\"ID-"+i+"\">");
	            sb.append("<DataToSign>");
	            sb.append("<URI>");
	            sb.append(getFileUri(files[i]));
	            sb.append("</URI>");
	            
	            sb.append("</DataToSign>");
	            sb.append("<SignatureToCreate>");
	            sb.append("<URI>");
	            sb.append(getFileUri(files[i], ".sig"));
	            sb.append("</URI>");
	            sb.append("</SignatureToCreate>");
	            
	            sb.append("</SigningTaskItem>");
	        }
	        
	
	        sb.append("</SigningTask></TaskList>");
	        wynik = sb.toString();
			DaneGlobalne.dajLogBld().loguj(wynik);
	    }
	    else 
	    {
			
	        wynik += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	        wynik += "<TaskList>\n";
	        wynik += "<SigningTask>\n";
	        wynik += "<Format>XAdES-BES</Format>\n";
	        wynik += "<DataEmbedding>true</DataEmbedding>\n";
		
	        for (int i=0;i<files.length;i++) 
	        {
	            String URI = files[i].getAbsolutePath().replace('\\', '/');
	            File plik = new File(URI);
	            
	            String base = "";
	    		DaneGlobalne.dajLogBld().loguj(URI);
			    FileInputStream fisBase = new FileInputStream(plik);
				byte dataBase[] = new byte[fisBase.available()];
				fisBase.read(dataBase);
				
				// Bytes become text using modRead and are encoded again with modEncode, so the
				// signed data takes the target encoding.
				String preBaseTest =  new String(dataBase,modRead);
	            base = Base64.encodeBytes(  preBaseTest.getBytes(modEncode) ) ;	    
	            
	            wynik += "<SigningTaskItem Id=\"ID"+i+"\">\n";
	            wynik += "<DataToSign>\n";
	            wynik += "<Base64Binary>";
	            wynik += base;
	            wynik += "</Base64Binary>\n";
	            wynik += "</DataToSign>\n";
	            wynik += "<SignatureToCreate>\n";
	            wynik += "<URI>" +getFileUri(plik,".sig")+ "</URI>\n";
	            
	            wynik += "</SignatureToCreate>\n";
	            wynik += "</SigningTaskItem>\n";
	        }
	        
	
	        wynik += "</SigningTask>\n</TaskList>";
	    }
        return wynik;

    }
	
    private static String getFileUri(File aFile, String... optionalPostfix) 
    {
    	String uriSchema = "file:///";
    	URI uri = aFile.toURI();
    	String uriString = uri.toString();
    	
    	if (optionalPostfix != null && optionalPostfix.length > 0)
    		uriString = uriString + optionalPostfix[0];
    		
    	String change = getProperUriString(0, uriSchema, uriString);
    	
    	if (change == null)
    		change = getProperUriString(1, uriSchema, uriString);
    	
    	if (change == null)
    		change = getProperUriString(2, uriSchema, uriString);
    	
    	if (change == null)
    		change = uriSchema + uriString;
    	
		DaneGlobalne.dajLogBld().loguj("URI: " + change);
    	
    	return change;
    }

	private static String getProperUriString(int endNumberCut,
			String uriSchema, String uriString) {
		String regEx = "(" + uriSchema.substring(0, uriSchema.length() - endNumberCut) + ")";
		Pattern p = Pattern.compile(regEx);
		// Create a matcher with an input string
		Matcher m = p.matcher(uriString);
		
		if (m.find()) {
			uriString = m.replaceAll(uriSchema);
			return uriString;
		}
		return null;
	}
    
}

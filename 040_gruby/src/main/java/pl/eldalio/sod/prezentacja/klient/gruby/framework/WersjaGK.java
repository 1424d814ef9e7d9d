/*
 * Reads the client version number from a classpath properties file, keeps it in a static field and
 * returns only its first two dot-separated parts. The file is read lazily on the first call, and
 * again on any later call while the field is still null.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class WersjaGK {

	private static String nrWersji = null;

	private static final String SCIEZKA_DO_PROPERTIES="conf/grubyKlient.properties";
	
	public static String dajWersjeLokalna(){
		if (nrWersji == null) {
			wczytajWersje();
		}
		String wersjaLokalna = nrWersji;
		//wersja lokalna zawiera minor i sub wersjê
		StringTokenizer st = new StringTokenizer(wersjaLokalna, ".");
		// Fewer than two parts gives an empty string: "3" yields "", while "3.7.12" yields "3.7".
		if(st.countTokens()<2){
			return "";
		}
		String main="";
		String sub="";
		try{
			main = st.nextToken();
			sub = st.nextToken();
		}catch(Exception e){
			return "";
		}
		
		return main +"."+sub; 
	}
	
	private static void wczytajWersje(){
		try {
			Properties prop = new Properties();
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// The path is resolved by the thread's context class loader, so it takes no leading
			// slash.
			InputStream stream = loader.getResourceAsStream(SCIEZKA_DO_PROPERTIES);
			prop.load(stream);
			
			// This stays null when the key "nrWersji" is absent from the file.
			nrWersji = prop.getProperty("nrWersji");

			DaneGlobalne.dajLogBld().loguj("nrWersji: "+ nrWersji);
		    
		} catch (IOException e) {
			DaneGlobalne.dajLogBld().dodajBlad("Nie uda\u0142o si\u0119 wczyta\u0107 pliku " + SCIEZKA_DO_PROPERTIES, 0, e);
		}
		
	}
	
	/**
	 * 	metoda testowa do sprawdzenia metody
	 * dajWersjeLokalna
	 */
	public static void main(String args[]){
		
		System.out.println(dajWersjeLokalna());
	}
}

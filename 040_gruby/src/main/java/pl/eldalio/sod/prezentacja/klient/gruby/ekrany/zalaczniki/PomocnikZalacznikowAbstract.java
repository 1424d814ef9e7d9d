/*
 * Static helpers for subclasses that look for sent applications on disk.
 * wstawPlikiZawierajacePrefix walks a directory tree and reads each matching file as XML through
 * dajDateWplywu. It fills a map from file to receipt date for the requested year.
 * dajKluczeZDataWplywu then picks out the files that share a given date, for example the latest
 * one.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public abstract class PomocnikZalacznikowAbstract {

	private final static SimpleDateFormat YYYY_FORMAT = new SimpleDateFormat("YYYY");
	
	private static Date dajDzisMinusMiesiac() {
		GregorianCalendar kalendarz = new GregorianCalendar();
		kalendarz.add(GregorianCalendar.MONTH, -1);
		return kalendarz.getTime();
	}
	
	/**
	 * Pobiera z pliku datę wpływu, o ile rok okresu sprawozdawczego zgadza się z podanym.
	 */
	protected static Date dajDateWplywu(File file, String rokZokresu) {
		try {
			Document document = PomocnikDOM.wczytajPlik(file.getAbsolutePath());
			Node wezel = null;
			wezel = PomocnikXPath.dajWezel(document,
					"/wniosek/pytanie/parametry/dokument");  		
			if(wezel == null){
				return null;
			}
			NamedNodeMap attrs = wezel.getAttributes();
			// A missing dataWplywu or okresSprawozdawczy attribute makes getNamedItem return null,
			// and the call throws NullPointerException, which the catch below does not handle.
			String dataWplywuString = attrs.getNamedItem("dataWplywu").getNodeValue();
			String okresSprawozdawczy = attrs.getNamedItem("okresSprawozdawczy").getNodeValue();
			Date dataWplywu = PdFormat.sprawdzDate(dataWplywuString);
	
			//rok sie nie zgadza z rokiem okresu
			if(!(rokZokresu.equals(okresSprawozdawczy.split("-")[1])))
				return null;
			
			return dataWplywu;
		}
		catch(ENiewaznyIndeks wyjatek) {
			// Only ENiewaznyIndeks is caught; it is printed and the file is skipped by returning
			// null.
			wyjatek.printStackTrace();
		}
		return null;
	}
	
	protected static void wstawPlikiZawierajacePrefix(File pathName, List<String> prefixes, Map<File, Date> plikiZPrefix, String rokZokresu) {
		if(!pathName.exists())return;
		
		File[] filesInPath = pathName.listFiles();
		
		// A subdirectory is descended once for each prefix, and a file is read again for each
		// prefix it matches. The map keys repeat, so the result is the same, but the work grows
		// with the number of prefixes.
		for(File file : filesInPath)
			for(String prefix : prefixes)
				if(file.isDirectory())
					wstawPlikiZawierajacePrefix(file, prefixes, plikiZPrefix, rokZokresu);
				else if(file.toString().trim().indexOf(prefix) != -1){
					Date dataWplywu = dajDateWplywu(file, rokZokresu);
					if(dataWplywu != null) plikiZPrefix.put(file, dataWplywu);
				}
	}
	
	/**
	 * Linear scan of every entry; the result is empty when no value equals the argument, and a
	 * null argument throws.
	 */
	protected static <T, E> Set<T> dajKluczeZDataWplywu(Map<T, E> map, E value){
		Set<T> keys = new HashSet<T>();
		for (java.util.Map.Entry<T, E> entry : map.entrySet())
			if(value.equals(entry.getValue()))
				keys.add(entry.getKey());
		
		return keys;
	}

}

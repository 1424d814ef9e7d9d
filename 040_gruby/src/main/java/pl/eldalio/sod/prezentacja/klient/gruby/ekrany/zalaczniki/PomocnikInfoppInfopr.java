package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikInfoppInfopr extends PomocnikZalacznikowAbstract{
	

	/**
	 * These defaults are replaced by the lists passed to each call below, since both methods
	 * overwrite the static fields.
	 */
	private static List<String> prefixespp = Arrays.asList(WniosekINFOPP.prefix, WniosekINFOPR.prefix);
	private static List<String> prefixespr = Arrays.asList(WniosekINFOPP.prefix, WniosekINFOPR.prefix);
		
	/**
	 * Static state is rebuilt on every call, so concurrent calls would share and overwrite it.
	 */
	private static NavigableMap<File, Date> plikiZPrefix;//zawrze listę z obu prefiksów i datą z wniosku (nie modyfikacji!!)
		
	private static File WYSLANE_FILE = new File(DaneGlobalne.BASE_DIR + "wyslane");
	
	/**
	 * zwraca ścieżkę pliku, który ma najpóźniejszą datę wpływu
	 * spośród plików z podanymi prefiksami, a przy równych datach - najpóźniej zmodyfikowanego
	 * @return pusty napis, jeśli brak takich wniosków
	 */
	public static String dajSciezkeOstatniejPomocyPublicznej(List<String> stringspp, List<String> stringspr, final String rokZokresu) {
		prefixespp = stringspp;
		prefixespr = stringspr;
		plikiZPrefix = new TreeMap<File, Date>();//zawrze listę z obu prefiksów i datą z wniosku (nie modyfikacji!!)
		if(rokZokresu == null || rokZokresu.length() == 0){
			return "";
		}
		//wyciągnij pliki z interesującymi nas prefiksami oraz datą z wniosku:
		wstawPlikiZawierajacePrefix(WYSLANE_FILE, prefixespp, plikiZPrefix, rokZokresu.split("-")[1]);
		// Scanning a second prefix list into the same map only overwrites entries with the same
		// date, so overlapping lists cost extra parsing but add no duplicates.
		wstawPlikiZawierajacePrefix(WYSLANE_FILE, prefixespr, plikiZPrefix, rokZokresu.split("-")[1]);
		//uzyskaj posortowane daty, chodzi nam tylko o te najpóźniejsze:
		TreeSet<Date> dates = new TreeSet<Date>(plikiZPrefix.values());
		if(dates.isEmpty())
			return "";
		
		//uzyskaj pliki, które mają tę najpóźniejszą datę:
		Set<File> files = dajKluczeZDataWplywu(plikiZPrefix, dates.last());
		if(files.isEmpty())
			return "";
		
		if(files.size() == 1)
			return files.iterator().next().toString();
		
		//wiele takich plików ma najpóźniejszą datę: dodaj je do posortowanej listy zgodnie z datą modyfikacji, zwróć najpóźniejszy plik
		TreeSet<File> poDacieModyfikacji = new TreeSet<File>(new Comparator<File>(){public int compare(File o1, File o2){
			Long l1 = o1.lastModified();
			Long l2 = o2.lastModified();
			
			return l1.compareTo(l2);
		}});
		poDacieModyfikacji.addAll(files);
		return poDacieModyfikacji.last().toString();
	}
	
	/**
	 * zwraca ścieżkę pliku, który ma najpóźniejszą datę wpływu
	 * spośród plików z podanymi prefiksami, a przy równych datach - najpóźniej zmodyfikowanego
	 * @return pusty napis, jeśli brak takich wniosków
	 */
	public static String dajSciezkeOstatniejPomocyPublicznejWewn(List<String> stringspp, final String rokZokresu) {
		prefixespp = stringspp;
		plikiZPrefix = new TreeMap<File, Date>();//zawrze listę z prefiksów i datą z wniosku (nie modyfikacji!!)
		
		if(rokZokresu == null || rokZokresu.length() == 0){
			return "";
		}
		
		//wyciągnij pliki z interesującymi nas prefiksami oraz datą z wniosku:
		wstawPlikiZawierajacePrefix(WYSLANE_FILE, prefixespp, plikiZPrefix, rokZokresu.split("-")[1]);

		//uzyskaj posortowane daty, chodzi nam tylko o te najpóźniejsze:
		TreeSet<Date> dates = new TreeSet<Date>(plikiZPrefix.values());
		if(dates.isEmpty())
			return "";
		
		//uzyskaj pliki, które mają tę najpóźniejszą datę:
		Set<File> files = dajKluczeZDataWplywu(plikiZPrefix, dates.last());
		if(files.isEmpty())
			return "";
		
		if(files.size() == 1)
			return files.iterator().next().toString();
		
		//wiele takich plików ma najpóźniejszą datę: dodaj je do posortowanej listy zgodnie z datą modyfikacji, zwróć najpóźniejszy plik
		TreeSet<File> poDacieModyfikacji = new TreeSet<File>(new Comparator<File>(){public int compare(File o1, File o2){
			Long l1 = o1.lastModified();
			Long l2 = o2.lastModified();
			
			return l1.compareTo(l2);
		}});
		poDacieModyfikacji.addAll(files);
		return poDacieModyfikacji.last().toString();
	}
	

}

/*
 * Holds the index data of one stored document (type, period, ids, PESEL, attachment number, send
 * date, version and other fields) and builds from it the path of the document's XML file. dajPlik
 * first asks MenedzerWersji for a WersjaDokumentu matching the type and version and takes the
 * prefix from a fresh Wniosek instance. If that yields nothing, it probes a fixed list of Wniosek
 * classes in znajdzPrefixFallback. The prefix, document id and send date then fix the file name
 * and whether it sits under "robocze/" or under "wyslane/<period>/".
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR.WniosekINFUR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.WniosekINFOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenedzerWersji;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.WersjaDokumentu;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class DaneIndeksowe {
	/**
	 * Every field starts as null or 0, and each constructor fills a different set of them, so the
	 * fields it skips keep these defaults.
	 */
	private String idDokumentu = null;
	private String idDokumentuNad = null;
	private int typ = 0;
	private String okresSpr = null;
	private String pesel = null;
	private int nrZalzcznika = 0;
	private String dataWyslania = null;
	private String rodzaj = null;
	private int wersja = 0;
	private String nazwisko = null;
	private String nip = null;
	private String plec = null;
	private String czyInfdr = null;

	/**
	 * Fills rodzaj but leaves nazwisko, nip and plec null.
	 */
	public DaneIndeksowe(int typ, String okresSpr, String idDokumentu, String pesel, int nrZalacznika, String dataWyslania, String idDokumentuNad, String rodzaj, int wersja, String czyInfdr) {
		this.idDokumentu = idDokumentu;
		this.typ = typ;
		this.okresSpr = okresSpr;
		this.pesel = pesel;
		this.nrZalzcznika = nrZalacznika;
		this.dataWyslania = dataWyslania;
		this.idDokumentuNad = idDokumentuNad;
		this.rodzaj = rodzaj;
		this.wersja = wersja;
		this.czyInfdr = czyInfdr;
	}

	/**
	 * Fills nazwisko, nip and plec but leaves rodzaj null, so dajRodzajWniosku returns null for
	 * records built this way.
	 */
	public DaneIndeksowe(int typ, String okresSpr, String idDokumentu, String pesel, int nrZalacznika, String dataWyslania, String idDokumentuNad, int wersja, String nazwisko, String nip, String plec,
						 String czyInfdr) {
		this.idDokumentu = idDokumentu;
		this.typ = typ;
		this.okresSpr = okresSpr;
		this.pesel = pesel;
		this.nrZalzcznika = nrZalacznika;
		this.dataWyslania = dataWyslania;
		this.idDokumentuNad = idDokumentuNad;
		this.wersja = wersja;
		this.nazwisko = nazwisko;
		this.nip = nip;
		this.plec = plec;
		this.czyInfdr = czyInfdr;
	}

	/**
	 * The only constructor that fills all thirteen fields.
	 */
	public DaneIndeksowe(int typ, String okresSpr, String idDokumentu, String pesel, int nrZalacznika, String dataWyslania, String idDokumentuNad, int wersja, String nazwisko, String nip, String plec,
						 String rodzaj, String czyInfdr) {
		this.idDokumentu = idDokumentu;
		this.typ = typ;
		this.okresSpr = okresSpr;
		this.pesel = pesel;
		this.nrZalzcznika = nrZalacznika;
		this.dataWyslania = dataWyslania;
		this.idDokumentuNad = idDokumentuNad;
		this.wersja = wersja;
		this.nazwisko = nazwisko;
		this.nip = nip;
		this.plec = plec;
		this.rodzaj = rodzaj;
		this.czyInfdr = czyInfdr;
	}

	public String dajIdDokumentu() {
		return this.idDokumentu;
	}

	public int dajTyp() {
		return this.typ;
	}

	/**
	 * Requires okresSpr to be non-null. A 7-character value is returned unchanged, and any other
	 * length gets exactly one leading "0": a 6-character value becomes 7 characters, a 5-character
	 * one only 6 and an 8-character one 9.
	 */
	public String dajOkresSpr() {
		if (this.okresSpr.length() == 7) return this.okresSpr;
		else return "0" + this.okresSpr;
	}

	public String dajPesel() {
		return this.pesel;
	}

	public int dajNrZalacznika() {
		return this.nrZalzcznika;
	}

	public String dajDateWyslania() {
		return this.dataWyslania;
	}

	public String dajIdDokumentuNad() {
		return this.idDokumentuNad;
	}

	public String dajRodzajWniosku() {
		return this.rodzaj;
	}

	public int dajWersjeWniosku() {
		return this.wersja;
	}

	public String dajNazwisko() {
		return this.nazwisko;
	}

	public String dajCzyInfdr() {
		return this.czyInfdr;
	}

	public String dajNip() {
		return this.nip;
	}

	public String dajPlec() {
		return this.plec;
	}

	/**
	 * Returns the full path of the XML file, or null when no prefix can be found for this type and
	 * version.
	 */
	public String dajPlik() {
		int typ = dajTyp();
		// The version goes from int to String and back through dajWersje; String.valueOf of an int
		// always parses back, so this cannot throw.
		int wersja = Integer.parseInt(dajWersje());

		WersjaDokumentu wersjaDokumentu = MenedzerWersji.znajdzWersjeDokumentuPoIDiWersji(typ, wersja);
		String prefix = null;
		// A missing WersjaDokumentu or a null instance both leave prefix null, which sends control
		// to the fallback below.
		if (wersjaDokumentu != null) {
			CLWniosekAbstrakcyjny wniosek = wersjaDokumentu.utworzInstancjeWniosku();
			if (wniosek != null) {
				prefix = wniosek.dajPrefix();
			}
		}
		if(prefix == null) {
			prefix = znajdzPrefixFallback(prefix, typ, wersja);
		}
		// With no prefix from either route no path can be built, so callers must handle a null
		// result.
		if (prefix == null) {
			return null;
		}
		// Example: prefix "P" and id "12" give "P_12_.xml"; a null id appears as the text "null".
		String nazwa = prefix + "_" + dajIdDokumentu() + "_" + ".xml";
		// With no send date the file goes under BASE_DIR + "robocze/"; otherwise it goes under
		// "wyslane/" plus the period folder.
		if (dajDateWyslania() == null) {
			return DaneGlobalne.BASE_DIR + "robocze/" + nazwa;
		} else {
			String os = dajOkresSpr();

			// dajOkresSpr has already padded once, so this second pad only changes values still
			// shorter than 7: a 5-character period becomes 6 there and 7 here.
			if(os.length() < 7) {
				os = "0" + os;
			}
			return DaneGlobalne.BASE_DIR + "wyslane/" + os + "/" + nazwa;
		}
	}

	/**
	 * Returns the first non-null prefix from a fixed sequence of Wniosek classes, each created
	 * fresh and asked whether typ is its own. The order decides the winner if two classes claim
	 * the same typ. A non-null prefix argument skips every probe and is returned as is; dajPlik
	 * always passes null. Returns null when nothing matches.
	 */
	private String znajdzPrefixFallback(String prefix, int typ, int wersja) {
		if (prefix == null) {
			prefix = (new WniosekINFD()).dajPrefixJezeliToTenTyp(typ);
		}

		if (prefix == null) {
			prefix = (new WniosekINFDP()).dajPrefixJezeliToTenTyp(typ);
		}

		if (prefix == null) {
			// A version below 3 probes WniosekINFDZ and 3 or above probes WniosekINFDZ3, e.g.
			// wersja 2 goes to WniosekINFDZ.
			if (wersja < 3) {
				prefix = (new WniosekINFDZ()).dajPrefixJezeliToTenTyp(typ);
			} else {
				prefix = (new WniosekINFDZ3()).dajPrefixJezeliToTenTyp(typ);
			}
		}

		if (prefix == null) {
			prefix = (new WniosekINFDR()).dajPrefixJezeliToTenTyp(typ);
		}

		if (prefix == null) {
			prefix = (new WniosekINFUR()).dajPrefixJezeliToTenTyp(typ);
		}

		if (prefix == null) {
			// The WND classes are also given wersja, unlike the probes before and after them.
			prefix = (new WniosekWND()).dajPrefixJezeliToTenTyp(typ, wersja);
		}

		if (prefix == null) {
			prefix = (new WniosekWND2()).dajPrefixJezeliToTenTyp(typ, wersja);
		}

		if (prefix == null) {
			prefix = (new WniosekWND3()).dajPrefixJezeliToTenTyp(typ, wersja);
		}

		if (prefix == null) {
			prefix = (new WniosekWND4()).dajPrefixJezeliToTenTyp(typ, wersja);
		}

		if (prefix == null) {
			prefix = (new WniosekWND5()).dajPrefixJezeliToTenTyp(typ, wersja);
		}

		if (prefix == null) {
			prefix = (new WniosekWND6()).dajPrefixJezeliToTenTyp(typ, wersja);
		}

		if (prefix == null) {
			prefix = (new WniosekWNU()).dajPrefixJezeliToTenTyp(typ);
		}

		if (prefix == null) {
			prefix = (new WniosekINFUP()).dajPrefixJezeliToTenTyp(typ);
		}

		if (prefix == null) {
			prefix = (new WniosekINFUZ()).dajPrefixJezeliToTenTyp(typ);
		}

		if (prefix == null) {
			prefix = (new WniosekINFUG()).dajPrefixJezeliToTenTyp(typ);
		}

		if (prefix == null) {
			prefix = (new WniosekINFUA()).dajPrefixJezeliToTenTyp(typ);
		}

		if (prefix == null) {
			prefix = (new WniosekINFOPP()).dajPrefixJezeliToTenTyp(typ);
		}

		if (prefix == null) {
			prefix = (new WniosekINFOPR()).dajPrefixJezeliToTenTyp(typ);
		}
		return prefix;
	}

	/**
	 * Returns the version as text; dajPlik parses it back to int.
	 */
	public String dajWersje() {
		return String.valueOf(this.wersja);
	}
}

/*
 * Process-wide static state shared by the thick client: a fixed colour palette, configuration
 * objects, session data such as login, ticket and signature fields, the current screen and
 * request, the event handler, control container, error log, message dialog and report factory.
 * Other code reads and writes the public fields directly. inicjowanieStaticow puts everything back
 * to start values with fresh helper objects, while czyszczenieStaticow nulls them. After clearing,
 * inicjowanieStaticow must run again before eh, cc, the message dialog or the report factory are
 * used, whereas dajLogBld recreates its log on demand.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils;

import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Stack;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.w3c.dom.Node;

import pl.eldalio.sod.prezentacja.klient.gruby.AppletGrubegoKlienta;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranustawienia.EkranUstawien;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.ILogBledow;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KontenerKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.LogBledow;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.TekstyPodpowiedziXML;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.IKomunikat;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.IRaportOperacji;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.IRaportOperacjiFactory;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.ObslugaZdarzen;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.RaportImportuFactory;

public class DaneGlobalne implements IDaneGlobalne {
	
	 public final static Color kolorKlienta = new Color(233, 240, 248);
	 public final static Color kolorTla = new Color(233, 240, 248);
	 public final static Color kolorSekcji = new Color(233, 240, 248); 
	 public final static Color kolorBledu = new Color(255, 218, 218);
	 public final static Color kolorTekstu = new Color(255, 218, 218);
	 public final static Color kolorEdycji = Color.WHITE; 
	 public final static Color kolorNaglowkaTabeli = new Color(255, 119, 21);
	 public final static Color kolorWybranegoWiersza = new Color(255, 220, 182);
	 public final static Color kolorTlaGk = new Color(233, 240, 248);
	 public final static Color kolorFont = new Color(7,61,122);
	 public final static Color kolorRamki = new Color(142, 175, 220);
	 public final static Color kolorFontuWybranegoWiersza = new Color(0,0,0);
	 public final static Color kolorFontuWiersza = new Color(48,48,48);
	 public final static Color kolorFontNieaktywny = new Color(118,139,163);
	 public final static Color kolorProgressa = new Color(143, 176, 221);
	 public final static Color kolorKontekstu = new Color(44, 135, 238);
	
	public final static String pakietKontrolek = "pl.eldalio.sod.prezentacja.klient.gruby.kontrolki";
	/**
	 * The JVM's working directory with a trailing separator, computed once when the class loads.
	 */
	public static String BASE_DIR = System.getProperty("user.dir") + System.getProperty("file.separator");

	public final static String dajKatalogTryb = "js";
	
	public static TekstyPodpowiedziXML tekstyPodpowiedziXML=new TekstyPodpowiedziXML();

	
	public static String wydrukHtml = null;
	public static int iloscWydrukow = 0;

	public static String certyfikatWWWplik = "pfronwww.cer";
	public static String certyfikatWWWalias = "pfronwww";
	public static String hasloCacerts = "changeit";

	public static ParametryPrac parametryPrac = null;

	public static ParametryKonf parametryKonf = null; 

	public static ObslugaZdarzen eh = new ObslugaZdarzen();

	public static KontenerKontrolek cc = new KontenerKontrolek();

	public static AppletGrubegoKlienta formularzGlowny  = null;

	public static Frame ramkaAppleta = null;

	public static CLWniosekAbstrakcyjny biezacyWniosek = null;

	/**
	 * Stays null until inicjowanieStaticow creates it; czyszczenieStaticow leaves the existing
	 * stack in place.
	 */
	public static Stack stos = null;

	/**
	 * Reached only through ustawBiezacyEkran and dajBiezacyEkran.
	 */
	private static IEkran biezacyEkran = null;

	public static JPanel ekranLogowania = null;

	public static EkranUstawien ekranUstawien = null;

	public static DaneWniosku daneWniosku = null;

	public static Node slowniki = null;
	public static ArrayList wersjeDokumentu = null;
	public static ArrayList kwotyMinimalne = null;
	
	public static String idPracodawcy = "";
	public static String idOddzialu = "";
	public static String nazwaLogowania = null;
	public static String podpis = null;
	public static String haslo = null;
	public static String bilet = null;

	public static String dataSerwera = null;

	public static String sn = null;
	
	public static String rodzajPodpisuPFRON = "PX";

	
	public static boolean DEBUG = false;

	
	/**
	 * Kept private; use dajLogBld, which recreates the log if czyszczenieStaticow has nulled it.
	 */
	private static ILogBledow logBld = new LogBledow();

	private static IKomunikat komunikatDlg = new KomunikatDlg();
	
	/**
	 * Restores start values and replaces eh, cc, the log, the message dialog and the report
	 * factory with new instances, dropping anything registered on the old ones; kwotyMinimalne and
	 * poprzedniOkres are not touched.
	 */
	public static void inicjowanieStaticow() {
		stos = new Stack();
		tekstyPodpowiedziXML=new TekstyPodpowiedziXML(); 
		wydrukHtml = null;
		iloscWydrukow = 0;
		certyfikatWWWplik = "pfronwww.cer";
		certyfikatWWWalias = "pfronwww";
		hasloCacerts = "changeit";
		parametryPrac = null;
		parametryKonf = null; 
		eh = new ObslugaZdarzen();
		cc = new KontenerKontrolek();
		formularzGlowny  = null;
		ramkaAppleta = null;
		biezacyWniosek = null;
		biezacyEkran = null;
		ekranLogowania = null;
		ekranUstawien = null;
		daneWniosku = null;
		slowniki = null;
		wersjeDokumentu = null;
		idPracodawcy = "";
		idOddzialu = "";
		nazwaLogowania = null;
		podpis = null;
		haslo = null;
		bilet = null;
		dataSerwera = null;
		sn = null;
		DEBUG = false;
		rodzajPodpisuPFRON = "PX";
		logBld = new LogBledow();
		komunikatDlg = new KomunikatDlg();
		rfact = new RaportImportuFactory();
	}


	/**
	 * Nulls almost every field, including string defaults that inicjowanieStaticow restores, so
	 * code reading idPracodawcy or certyfikatWWWplik after this call sees null instead of an empty
	 * or default value.
	 */
	public static void czyszczenieStaticow() {
		tekstyPodpowiedziXML = null;
		wydrukHtml = null;
		iloscWydrukow = 0;
		certyfikatWWWplik = null;
		certyfikatWWWalias = null;
		hasloCacerts = null;
		parametryPrac = null;
		parametryKonf = null; 
		eh = null;
		cc = null;
		formularzGlowny  = null;
		ramkaAppleta = null;
		biezacyWniosek = null;
		biezacyEkran = null;
		ekranLogowania = null;
		ekranUstawien = null;
		daneWniosku = null;
		slowniki = null;
		wersjeDokumentu = null;
		idPracodawcy = null;
		idOddzialu = null;
		nazwaLogowania = null;
		podpis = null;
		haslo = null;
		bilet = null;
		dataSerwera = null;
		sn = null;
		DEBUG = false;
		rodzajPodpisuPFRON = null;
		logBld = null;
		komunikatDlg = null;
		rfact = null;
	}
//	utworzenie fabryki
	private static IRaportOperacjiFactory rfact;

    static {
    	rfact = new RaportImportuFactory();
	}

	public static String poprzedniOkres;
    
    /**
     * Replacing the factory changes what every later dajRaportOperacji call builds, until
     * inicjowanieStaticow puts back a RaportImportuFactory.
     */
    public static void ustawRfact(IRaportOperacjiFactory rfact) {
		DaneGlobalne.rfact = rfact;
	}
//	gettery
	public static ILogBledow dajLogBld() {
		// Lazy recreation keeps logging working even after czyszczenieStaticow, unlike dajKomDlg,
		// which then returns null.
		if (DaneGlobalne.logBld == null)
			DaneGlobalne.logBld = new LogBledow();
		return logBld;
	}

	public final static IKomunikat dajKomDlg() {
		return komunikatDlg;
	}
	
	//setter
	public final static void ustawKomDlg(IKomunikat komDlg) {
		DaneGlobalne.komunikatDlg = komDlg;
	}

	
	public static void ustawBiezacyEkran(IEkran ekran) {
		DaneGlobalne.biezacyEkran = ekran;
	}
	
	public static IEkran dajBiezacyEkran() {
		return DaneGlobalne.biezacyEkran;
	}

//	metoda pomagająca dostac do fabryki obiektow
	public static IRaportOperacji dajRaportOperacji(JDialog parentDialog, String tytul) {
		// A null or empty title falls back to the default report title; rfact must be non-null, so
		// after czyszczenieStaticow this needs inicjowanieStaticow or ustawRfact first.
		String vTytul = tytul;
		if(tytul == null || "".equals(tytul))
			vTytul = "Raport z wysyłania wniosku";
		return rfact.newInstance(parentDialog, vTytul);
	}

}

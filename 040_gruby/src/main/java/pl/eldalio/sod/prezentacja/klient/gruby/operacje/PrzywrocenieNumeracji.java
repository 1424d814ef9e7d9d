/*
 * Puts attachment numbers back to earlier values. For each of the first liczbaNowych rows whose nr
 * differs from stareNumery at the same index, it parses the row's XML file, writes the old number
 * into nrKolejny, updates the row and saves the file through an INF-D-P form class. The cancel
 * button is hidden in the constructor. Callers start the work with przenumeruj and check
 * czyUkonczone afterwards.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.Frame;
import java.io.FileInputStream;

import javax.swing.JDialog;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.TabelaWynikowListaZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP3;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Przywraca pierwotna numeracje zalacznikow
 */
public class PrzywrocenieNumeracji extends AbsProgressDialog
{		
	private JDialog ja = null;
		
	/**
	 * Pierwotne numery zalacznikow
	 */
	private String[] stareNumery;
	
	/**
	 * Informacja dla paska statusu o postepie
	 */
	private int liczbaNowych = 0;
	
	/**
	 * Czy wykonanie metody wykonajPrace() zostalo zakonczone
	 */
	private boolean ukonczone = false;
	
	/**
	 * Rows to restore, matched by index with stareNumery; only the first liczbaNowych are visited,
	 * so both arrays need at least that many entries.
	 */
	private TabelaWynikowListaZalacznikow.Wiersz[] wiersze;
	
//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*	
//	Metody	//*//*//
//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*//*
	
	
	public PrzywrocenieNumeracji(Frame owner, TabelaWynikowListaZalacznikow.Wiersz[] wiersze, String[] stareNumery, int liczbaNowych)
	{
		super(owner);
		
	    ja = this;
	    
	    this.wiersze = wiersze;
	    this.stareNumery = stareNumery;
	    this.liczbaNowych = liczbaNowych;
	    
	    this.ukonczone = false;
	    
		jlOpis.setBounds(10, 50, 370, 20);

		this.getContentPane().add(jlOpis);	
		this.widocznoscBtPrzerwij(false); //bez mozliwosci przerwania
	}
	
	public void przenumeruj()
	{
		uruchomWatek();
	}
		
	protected String dajTytul()
	{
		return "Przywracanie pierwotnej numeracji załączników";
	}
	
	protected void inicjalizacjaProgressa()
	{
		progress.setMinimum(0);
		progress.setValue(0);
		// The maximum equals the loop bound liczbaNowych, so each visited row moves the bar one
		// step.
		progress.setMaximum(this.liczbaNowych);
	}
		
	protected void wykonajPrace() throws ENiewaznyIndeks, InterruptedException
	{
		TabelaWynikowListaZalacznikow.Wiersz w = null;
		
		jlOpis.setText("Przetwarzanie dokumentów... ");		
		for(int i = 0;i < liczbaNowych;i++)
		{			
			if(przerwij) throw new InterruptedException("Przerwa przywracania pierwotnej numeracji na życzenie użytkownika");
			
			w = wiersze[i];
						
			// Rows that already hold their old number are skipped without touching the file.
			if(!w.nr.equals(stareNumery[i]))
			{			
				Document docZal = null;				
				try
				{
					docZal = wczytajPlik(w.plik);
				}
				catch(ENiewaznyIndeks e)
				{
				    throw e;
				}
				
				if(docZal == null)
				{
					return;						
				}
						
				CLWniosekAbstrakcyjny wn = null;
				// The form class is chosen by wersjaWniosku alone; any version other than 1, 2 or
				// 3 leaves wn null and ends the whole run at once, with ukonczone left false.
				if("1".equals(w.wersjaWniosku))
					wn = new WniosekINFDP();

				if("2".equals(w.wersjaWniosku))
					wn = new WniosekINFDP2();

				if("3".equals(w.wersjaWniosku))
					wn = new WniosekINFDP3();
				
				if(wn == null) return;
								
				// Writes the old number into the same nrKolejny attribute that renumbering sets,
				// then updates the row and saves.
				PomocnikDOM.ustawWartosc(docZal, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny", stareNumery[i]);				
				
				w.nr = stareNumery[i];
				wn.ustawDOM(docZal);				
				wn.zapiszWniosek(false, false, false);				
			}
			progress.setValue(progress.getValue() + 1);
		}

        // Reached only after every visited row; exceptions are not caught here, so any exception
        // or early return leaves ukonczone false.
        ukonczone = true;
	}
	
	protected void wyczyscPoPrzerwaniu()
	{				
		ukonczone = false;
	}
	
	private Document wczytajPlik(String nazwa) throws ENiewaznyIndeks
	{		
		org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
		org.w3c.dom.Document docZal = null;	

		try
		{
			// bez rozwijania zewnetrznych encji
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(new InputSource(new FileInputStream(nazwa)));
			docZal = parser.getDocument();
		}
		catch (Exception e)
		{
			DaneGlobalne.dajLogBld().dodajBlad("wczytajPlik", 1, null);
			throw new ENiewaznyIndeks();
		}
		return docZal;
	}
		
	public boolean czyUkonczone()
	{
		return ukonczone;
	}
	
}

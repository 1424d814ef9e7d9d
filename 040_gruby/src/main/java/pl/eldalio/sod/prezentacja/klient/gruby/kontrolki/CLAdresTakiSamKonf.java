/*
 * Variant of the address checkbox whose fields are matched by bare names instead of document
 * xPaths. Source fields are named e.g. "ulica", and their correspondence targets carry the
 * "Koresp" suffix, e.g. "ulicaKoresp". It overrides przepiszDane with its own private maps and
 * helpers, so the base class's maps are never filled for this control. Ticking and unticking then
 * copy, disable, link and unlink as in the base class, except that unticking unlinks only the
 * source fields.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.util.Enumeration;
import java.util.Hashtable;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class CLAdresTakiSamKonf extends CLAdresTakiSam
{
    /**
     * These private maps are separate from the base class's private ones of the same name, which
     * this class cannot reach.
     */
    private Hashtable hashAdresPracPola = null;
    private Hashtable hashAdresPrac = null;
    private Hashtable hashAdresKoresp = null;
    
    /**
     * Suffix added to a field name to get the xPath of its correspondence counterpart.
     */
    private static final String adresKorespondencyjny = "Koresp";
    public CLAdresTakiSamKonf()
    {
        super();
        this.setText("Taki sam jak adres beneficjenta");
    }
    
    /**
     * The listener registered in the base constructor and walidujCheckBoxa both reach this
     * override through dynamic dispatch. The maps are built on the first call and reused
     * afterwards.
     */
    protected void przepiszDane()
    {
		if(hashAdresKoresp == null || hashAdresPrac == null)
		{
			hashAdresPrac = new Hashtable();
			hashAdresKoresp = new Hashtable();
			hashAdresPracPola = new Hashtable();
			final Hashtable tempHashPr = hashAdresPrac;
			final Hashtable tempHashKo = hashAdresKoresp;
			PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
			{
				public void wywolaj(IWolacz iw)
				{
					if(!(iw instanceof IWartoscPola)) return;
					IWartoscPola iww = (IWartoscPola)iw;
					ISynchronizacja is = null;
					if(iw instanceof ISynchronizacja)
					{
						is = (ISynchronizacja)iw;
					}

					// The xPath "ulica" is stored under key "ulica". Inside this anonymous class,
					// dodajPoleDoSynchronizacji resolves to this class's private method, so links
					// go into this class's hashAdresPracPola.
					if("kodPocztowy".equals(iww.dajXpath()))
					{
						tempHashPr.put("kodPocztowy",iww);			                
						dodajPoleDoSynchronizacji("kodPocztowy",is);
					}
					if("miejscowosc".equals(iww.dajXpath()))
					{
						tempHashPr.put("miejscowosc",iww);			                
						dodajPoleDoSynchronizacji("miejscowosc",is);
					}
					if("gmina".equals(iww.dajXpath()))
					{
						tempHashPr.put("gmina",iww);			                
						dodajPoleDoSynchronizacji("gmina",is);
					}
					if("poczta".equals(iww.dajXpath()))
					{
						tempHashPr.put("poczta",iww);			                
						dodajPoleDoSynchronizacji("poczta",is);
					}
					if("ulica".equals(iww.dajXpath()))
					{
						tempHashPr.put("ulica",iww);			                
						dodajPoleDoSynchronizacji("ulica",is);
					}
					if("nrDomu".equals(iww.dajXpath()))
					{
						tempHashPr.put("nrDomu",iww);			                
						dodajPoleDoSynchronizacji("nrDomu",is);
					}
					if("nrLokalu".equals(iww.dajXpath()))
					{
						tempHashPr.put("nrLokalu",iww);			                
						dodajPoleDoSynchronizacji("nrLokalu",is);
					}
					if("telefon".equals(iww.dajXpath()))
					{
						tempHashPr.put("telefon",iww);			                
						dodajPoleDoSynchronizacji("telefon",is);
					}
					if("faks".equals(iww.dajXpath()))
					{
						tempHashPr.put("faks",iww);			                
						dodajPoleDoSynchronizacji("faks",is);
					}
					if("email".equals(iww.dajXpath()))
					{
						tempHashPr.put("email",iww);			                
						dodajPoleDoSynchronizacji("email",is);
					}

					// "ulica" + "Koresp" gives "ulicaKoresp", which is stored under key "ulica" to
					// pair with the source field.
					if(("kodPocztowy"+adresKorespondencyjny).equals(iww.dajXpath()))						
					{
						tempHashKo.put("kodPocztowy",iww);			                
					}
					if(("miejscowosc"+adresKorespondencyjny).equals(iww.dajXpath()))
					{
						tempHashKo.put("miejscowosc",iww);			                
					}
					if(("gmina"+adresKorespondencyjny).equals(iww.dajXpath()))
					{
						tempHashKo.put("gmina",iww);			                
					}
					if(("poczta"+adresKorespondencyjny).equals(iww.dajXpath()))
					{
						tempHashKo.put("poczta",iww);			                
					}
					if(("ulica"+adresKorespondencyjny).equals(iww.dajXpath()))
					{
						tempHashKo.put("ulica",iww);			                
					}
					if(("nrDomu"+adresKorespondencyjny).equals(iww.dajXpath()))
					{
						tempHashKo.put("nrDomu",iww);			                
					}
					if(("nrLokalu"+adresKorespondencyjny).equals(iww.dajXpath()))
					{
						tempHashKo.put("nrLokalu",iww);			                
					}

					if(("telefon"+adresKorespondencyjny).equals(iww.dajXpath()))
					{
						tempHashKo.put("telefon",iww);			                
					}
					if(("faks"+adresKorespondencyjny).equals(iww.dajXpath()))
					{
						tempHashKo.put("faks",iww);			                
					}
					if(("email"+adresKorespondencyjny).equals(iww.dajXpath()))
					{
						tempHashKo.put("email",iww);			                
					}
				}
			},DaneGlobalne.cc.strony);
		}
		if(this.isSelected())
		{
			Enumeration e = hashAdresPrac.keys();
			while(e.hasMoreElements())
			{
			    String klucz = (String)e.nextElement();
			    IWartoscPola w1 = (IWartoscPola)hashAdresPrac.get(klucz);
			    IWartoscPola w2 = (IWartoscPola)hashAdresKoresp.get(klucz);	
			    // Source fields with no "Koresp" counterpart are not copied.
			    if(w2 != null)
			    {
			        w2.ustawWartosc(w1.dajWartosc());
			        w2.setEnabled(false);
			    }
			}
			ustawSynchronizacjePol(hashAdresPracPola,hashAdresKoresp);			    
		}
		else
		{
			// Every correspondence field is re-enabled.
			Enumeration e = hashAdresKoresp.keys();
			while(e.hasMoreElements())
			{
			    String klucz = (String)e.nextElement();
			    IWartoscPola w2 = (IWartoscPola)hashAdresKoresp.get(klucz);	
	   	        w2.setEnabled(true);
			}
			// Only the synchronizing source fields are unlinked here; the base class also runs the
			// unlink over the other two maps.
			usunSynchronizacjePol(hashAdresPracPola);
		}		
    }
    
	/**
	 * For a source key with no counterpart, null is passed as the linked field.
	 */
	private static void ustawSynchronizacjePol(Hashtable adresPracPola,Hashtable adresKoresp)
	{
		Enumeration e = adresPracPola.keys();
		while(e.hasMoreElements())
		{
		    String klucz = (String)e.nextElement();
		    ISynchronizacja is = (ISynchronizacja)adresPracPola.get(klucz);
		    IWartoscPola iw	 = (IWartoscPola)adresKoresp.get(klucz);   
		    is.ustawSynchronizacjeZPolem(iw);
		}		
	}
	
	/**
	 * Each value is cast to ISynchronizacja; this class calls it only with hashAdresPracPola,
	 * which holds only such fields.
	 */
	private static void usunSynchronizacjePol(Hashtable adresPracPola)
	{
		Enumeration e = adresPracPola.keys();
		while(e.hasMoreElements())
		{
		    String klucz = (String)e.nextElement();
		    ISynchronizacja is = (ISynchronizacja)adresPracPola.get(klucz);
		    is.usunSynchronizacjeZPolem();
		}		
	}
	
	/**
	 * Fields that cannot synchronize arrive as null and are not stored.
	 */
	private void dodajPoleDoSynchronizacji(String klucz,ISynchronizacja wartosc)
	{
		// robie hashe synchronizacji adresu
		if(wartosc != null)
		{
		   hashAdresPracPola.put(klucz,wartosc);	
		}		
	}
}

/*
 * Checkbox that, when ticked, copies the employer's address and contact values into the matching
 * correspondence fields, disables those fields and links each employer field to its counterpart
 * for synchronization. Unticking re-enables the correspondence fields and removes the links. The
 * first run of przepiszDane walks every control on DaneGlobalne.cc.strony and keeps the matching
 * fields in three Hashtables keyed by short names such as "ulica" or "email". przepiszDane runs on
 * every user click and on walidujCheckBoxa. As a form value the checkbox reads and writes "T" or
 * "N".
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Checkbox do robienia takiego samego adresu jak adresu pracodawcy.
 */ 
public class CLAdresTakiSam extends JCheckBox implements IWalidacja,IWartoscPola, IWalidacjaCheckBoxa
{
    /**
     * xPath wezla dokumentu XML.
     */ 
	private String xPath = null;
	/**
	 * Employer fields that implement ISynchronizacja, under the same keys as hashAdresPrac; the
	 * links are set from these.
	 */
	private Hashtable hashAdresPracPola = null;
	/**
	 * Employer fields keyed by short name; their values are the copy source.
	 */
	private Hashtable hashAdresPrac = null;
	/**
	 * Correspondence fields keyed by the same short names, so one key pairs the source and target
	 * of a copy.
	 */
	private Hashtable hashAdresKoresp = null;
		
	private static final String kartaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy";	
	private static final String adresPracodawcy = kartaPracodawcy+"/adresPracodawcy";
	private static final String adresKorespondencyjny = kartaPracodawcy+"/adresKorespondencyjny";	
	/**
     * Konstruktor CheckBoxa. 
     */ 
	public CLAdresTakiSam()
	{
		super();
		this.setText("Taki sam jak adres pracodawcy");
		this.setBackground(DaneGlobalne.kolorKlienta);
		this.addActionListener
		(
			new ActionListener()
            {
				public void actionPerformed(ActionEvent e)
                {
					przepiszDane();
				}
			}
		);
	}
	
	protected void przepiszDane()
	{
		// The maps are built once on first use and then reused, so controls added later are not
		// found. All three are created together, so checking two is enough.
		if(hashAdresKoresp == null || hashAdresPrac == null)
		{
			hashAdresPracPola = new Hashtable();
			hashAdresPrac = new Hashtable();
			hashAdresKoresp = new Hashtable();
			final Hashtable tempHashPr = hashAdresPrac;
			final Hashtable tempHashKo = hashAdresKoresp;
			PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
			{
				public void wywolaj(IWolacz iw)
				{
					// Controls without a field value are skipped.
					if(!(iw instanceof IWartoscPola)) return;
					IWartoscPola iww = (IWartoscPola)iw;
					ISynchronizacja is = null;
					if(iw instanceof ISynchronizacja)
					{
						is = (ISynchronizacja)iw;
					}

					// Each xPath is tested separately. For example, a control with xPath
					// ".../kartaPracodawcy/adresPracodawcy/adres/@ulica" goes under key "ulica",
					// and also into hashAdresPracPola if it supports synchronization. A second
					// control with the same xPath replaces the first.
					if((adresPracodawcy+"/adres/@kodPocztowy").equals(iww.dajXpath()))
					{
						tempHashPr.put("kodPocztowy",iww);			                
						dodajPoleDoSynchronizacji("kodPocztowy",is);
					}
					if((adresPracodawcy+"/adres/@miejscowosc").equals(iww.dajXpath()))
					{
						tempHashPr.put("miejscowosc",iww);			                
						dodajPoleDoSynchronizacji("miejscowosc",is);
					}
					if((adresPracodawcy+"/adres/@gmina").equals(iww.dajXpath()))
					{
						tempHashPr.put("gmina",iww);			                
						dodajPoleDoSynchronizacji("gmina",is);
					}
					if((adresPracodawcy+"/adres/@ulica").equals(iww.dajXpath()))
					{
						tempHashPr.put("ulica",iww);			                
						dodajPoleDoSynchronizacji("ulica",is);
					}
					if((adresPracodawcy+"/adres/@nrDomu").equals(iww.dajXpath()))
					{
						tempHashPr.put("nrDomu",iww);			                
						dodajPoleDoSynchronizacji("nrDomu",is);
					}
					if((adresPracodawcy+"/adres/@nrLokalu").equals(iww.dajXpath()))
					{
						tempHashPr.put("nrLokalu",iww);			                
						dodajPoleDoSynchronizacji("nrLokalu",is);
					}
					if((adresPracodawcy+"/adres/@poczta").equals(iww.dajXpath()))
					{
						tempHashPr.put("poczta",iww);			                
						dodajPoleDoSynchronizacji("poczta",is);
					}
					if((adresPracodawcy+"/kontakt/@telefon").equals(iww.dajXpath()))
					{
						tempHashPr.put("telefon",iww);			                
						dodajPoleDoSynchronizacji("telefon",is);
					}
					if((adresPracodawcy+"/kontakt/@faks").equals(iww.dajXpath()))
					{
						tempHashPr.put("faks",iww);			                
						dodajPoleDoSynchronizacji("faks",is);
					}
					if((adresPracodawcy+"/kontakt/@email").equals(iww.dajXpath()))
					{
						tempHashPr.put("email",iww);			                
						dodajPoleDoSynchronizacji("email",is);
					}

					// Correspondence fields are only recorded; they are never used as a
					// synchronization source.
					if((adresKorespondencyjny+"/adres/@kodPocztowy").equals(iww.dajXpath()))						
					{
						tempHashKo.put("kodPocztowy",iww);			                
					}
					if((adresKorespondencyjny+"/adres/@miejscowosc").equals(iww.dajXpath()))
					{
						tempHashKo.put("miejscowosc",iww);			                
					}
					if((adresKorespondencyjny+"/adres/@gmina").equals(iww.dajXpath()))
					{
						tempHashKo.put("gmina",iww);			                
					}

					if((adresKorespondencyjny+"/adres/@ulica").equals(iww.dajXpath()))
					{
						tempHashKo.put("ulica",iww);			                
					}
					if((adresKorespondencyjny+"/adres/@nrDomu").equals(iww.dajXpath()))
					{
						tempHashKo.put("nrDomu",iww);			                
					}
					if((adresKorespondencyjny+"/adres/@nrLokalu").equals(iww.dajXpath()))
					{
						tempHashKo.put("nrLokalu",iww);			                
					}

					if((adresKorespondencyjny+"/adres/@poczta").equals(iww.dajXpath()))
					{
						tempHashKo.put("poczta",iww);			                
					}
					if((adresKorespondencyjny+"/kontakt/@telefon").equals(iww.dajXpath()))
					{
						tempHashKo.put("telefon",iww);			                
					}
					if((adresKorespondencyjny+"/kontakt/@faks").equals(iww.dajXpath()))
					{
						tempHashKo.put("faks",iww);			                
					}
					if((adresKorespondencyjny+"/kontakt/@email").equals(iww.dajXpath()))
					{
						tempHashKo.put("email",iww);			                
					}
				}
			},DaneGlobalne.cc.strony);
		}
		// Keys with no correspondence counterpart are skipped when copying. The value is copied
		// once here, and later changes follow through the synchronization links.
		if(this.isSelected())
		{
			Enumeration e = hashAdresPrac.keys();
			while(e.hasMoreElements())
			{
			    String klucz = (String)e.nextElement();
			    IWartoscPola w1 = (IWartoscPola)hashAdresPrac.get(klucz);
			    IWartoscPola w2 = (IWartoscPola)hashAdresKoresp.get(klucz);	
			    if(w2 != null)
			    {
			        w2.ustawWartosc(w1.dajWartosc());
			        w2.setEnabled(false);
			    }
			}
			// For an employer key with no correspondence field, the value passed to
			// ustawSynchronizacjeZPolem is null.
			ustawSynchronizacjePol(hashAdresPracPola,hashAdresKoresp);			    
		}
		else
		{
			// Every correspondence field is re-enabled, not only those that were copied to.
			Enumeration e = hashAdresKoresp.keys();
			while(e.hasMoreElements())
			{
			    String klucz = (String)e.nextElement();
			    IWartoscPola w2 = (IWartoscPola)hashAdresKoresp.get(klucz);	
	   	        w2.setEnabled(true);
			}
			// usunSynchronizacjePol casts each value to ISynchronizacja, so these calls succeed
			// only when every field in each map implements it.
			usunSynchronizacjePol(hashAdresPracPola);
			usunSynchronizacjePol(hashAdresKoresp);
			usunSynchronizacjePol(hashAdresPrac);			
		}		
	}
    /**
     * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#waliduj()
     */     	    
	public boolean waliduj()
	{
		// This control never fails validation and has no required flag.
		return true;
	}
    /**
     * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#dajWymagane()
     */ 	
	public String dajWymagane()
	{
		return null;
	}
	/**
     * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#ustawWymagane(String)
     */     	    
	public void ustawWymagane(String wymagane)
	{
	}
	/**
     * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#ustawBlad()
     */     		
	public String ustawBlad()
	{
		return null;
	}
	/**
     * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja#usunBlad()
     */ 	
	public void usunBlad()
	{
	}
	/**
     * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola#dajWartosc()
     */ 
	public String dajWartosc()	
	{
		return this.isSelected() ? "T" : "N";
	}
	/**
     * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola#ustawWartosc(String)
     */ 
	public void ustawWartosc(String wartosc)	
	{
		// Any value other than "T", null included, unticks the box. Swing's setSelected fires no
		// ActionEvent, so the copy runs only after a user click or walidujCheckBoxa.
		setSelected("T".equals(wartosc));
		this.setVisible(true);
	}
	/**
     * @see pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola#dajXpath()
     */ 
	public String dajXpath() 	
	{
		return xPath;
	}
     /**
     * Ustawia xPath  dokumentu XML.
     *
     * @param xPath - xPath wezla dokumentu XML.
     */
	public void ustawXPATH(String xPath)
	{
		this.xPath = xPath;
	}


	/**
	 * Disabling also hides the checkbox, and enabling shows it again.
	 */
	public void setEnabled(boolean wlaczony)
	{
	     super.setEnabled(wlaczony);
         this.setVisible(wlaczony);
	}
	
	
	/**
	 * Links each employer field to the correspondence field under the same key.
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
	 * A null argument means the field cannot synchronize, so it is left out of the link map.
	 */
	private void dodajPoleDoSynchronizacji(String klucz,ISynchronizacja wartosc)
	{
		// robie hashe synchronizacji adresu
		if(wartosc != null)
		{
		   hashAdresPracPola.put(klucz,wartosc);	
		}		
	}

    /**
     * Reapplies copying or unlinking according to the current tick state, e.g. after ustawWartosc.
     */
    public void walidujCheckBoxa()
    {
        przepiszDane();
    }
}

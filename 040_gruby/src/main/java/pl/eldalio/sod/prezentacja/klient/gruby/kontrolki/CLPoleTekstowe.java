/*
 * A length-limited Swing text field: its document model rejects any insert that would make the
 * text longer than dlugoscPola, and waliduj demands non-empty text only when the required flag is
 * "T". The background follows the state: the edit colour normally, the error colour after
 * ustawBlad, and a fixed light colour when the field is disabled or not editable.
 * ustawSynchronizacjeZPolem adds a document listener that copies this field's text into another
 * field on every change, until usunSynchronizacjeZPolem takes it off.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.INazwaPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * 
 * Pole tekstowe o ograniczonej dlugosci.
 *  
 */
public class CLPoleTekstowe extends PdTextField implements INazwaPola, IWalidacja, IWartoscPola, IDlugoscPola,
		ISynchronizacja 
{  
	private String xPath = null;
	/**
	 * Starts at zero, so until ustawDlugoscPola sets a positive limit every non-empty insert is
	 * refused.
	 */
	private int dlugoscPola = 0;
	private String wymagane = null;
	private String nazwaPola = null;	
	private String tekstBledu = "Niepoprawna wartość w polu tekstowym.";
	private DocumentListener synchronizuj = null;



	protected Document createDefaultModel() 
	{
	    return new PlainDocument() 
		{
            public void insertString(int offs, String str, AttributeSet atrybuty) throws BadLocationException 
			{
                if (str == null) 
				{
                  return;
                }
                else if (str.length() + getLength() > dlugoscPola) 
				{ 
                  return; 
                } 
                else								
                {
                    super.insertString(offs, str, atrybuty);
                }
            }
        } ;   	    
	}		
	/**
	 * Konstruktor
	 */
	public CLPoleTekstowe()
	{	
		super();
		setBackground(DaneGlobalne.kolorEdycji);
	}
  	/**
  	 * Funkcja zwraca wartosc w polu
  	 */
	public String dajWartosc() 
	{		
		return getText();
	}
	/**
	 * Funkcja waliduje pole - pole wymagane nie moze byc puste, pozostale
	 * zawsze zwracaja true
	 */  
	public boolean waliduj()
	{		
	    // Any value other than "T", null included, counts as not required, so the field is then
	    // always valid.
	    if("T".equals(dajWymagane()))	
		{
			return !getText().equals("");
		}
		else
			return true;
	}  
	/**
	 * Funkcja ustawia wartosc XPATH, do ktorego jest przypisane pole
	 */
	public void ustawXPATH(String xPath)
	{
		this.xPath = xPath;
	}
	/**
	 * Funkcja ustawia wartosc w polu
	 */
	public void ustawWartosc(String wartosc) 
	{
		setText(wartosc);
	}

	public String dajXpath () 
	{		
		return xPath;
	}
	
	public int dajDlugoscPola () 
	{
		return dlugoscPola;
	}
	
	public void ustawDlugoscPola (int dlugosc) 
	{
		dlugoscPola = dlugosc;
	}
		
	public String dajWymagane () 
	{
		return wymagane;
	}
	
	public void ustawWymagane (String wymagane) 
	{
		this.wymagane = wymagane;
	}
    
    public String dajNazwaPola() 
    {
    	return nazwaPola;
    }
    
    public void ustawNazwaPola(String nazwaPola) 
    {
    	this.nazwaPola = nazwaPola;
    	// The field name is appended to the message already held, so the text returned by
    	// ustawBlad carries it.
    	tekstBledu += " Błąd w polu " + nazwaPola;
    }
     
    public String ustawBlad() 
    {
    	setBackground(DaneGlobalne.kolorBledu);		
		return tekstBledu;		
	}
      	
	public void usunBlad() 
    {		
		if (isEnabled())
			setBackground(DaneGlobalne.kolorEdycji);
		else 
	        setBackground(new Color(246, 244, 232)); // kolor wypelnienia pol samo odczytowych
	}

    public void setEnabled(boolean enabled) 
    {		
        super.setEnabled(enabled);
        if (enabled) 
            setBackground(Color.white);
        else
            setBackground(new Color(246, 244, 232)); // kolor wypelnienia pol samo odczytowych
        // Runs last, so the colour it picks from isEnabled replaces the white set just above; an
        // enabled field ends with the edit colour.
        usunBlad();
	    
	}
	
    public void setEditable(boolean edytowalne) 
    {
        super.setEditable(edytowalne);
        if (edytowalne)
            setBackground(Color.white);
        else
            setBackground(new Color(246, 244, 232)); // kolor wypelnienia pol samo odczytowych
	}
	
    /**
     * Call usunSynchronizacjeZPolem before setting a new target field: only the latest listener is
     * kept in synchronizuj, so that method removes just that one.
     */
    public void ustawSynchronizacjeZPolem(final IWartoscPola pole) 
    {
		synchronizuj = new DocumentListener() 
        {
            public void insertUpdate(DocumentEvent e) 
			{
            	if (pole != null)
            		pole.ustawWartosc(dajWartosc());
			}
            public void removeUpdate(DocumentEvent e) 
			{
            	if (pole != null)
            		pole.ustawWartosc(dajWartosc());
			}
            public void changedUpdate(DocumentEvent e) 
			{
            	if (pole != null)
            		pole.ustawWartosc(dajWartosc());
			}
		};
		getDocument().addDocumentListener(synchronizuj);
	}
    
    public void usunSynchronizacjeZPolem() 
    {
		if (synchronizuj != null)
		{
			getDocument().removeDocumentListener(synchronizuj);
			synchronizuj = null;
		}			
	}
}

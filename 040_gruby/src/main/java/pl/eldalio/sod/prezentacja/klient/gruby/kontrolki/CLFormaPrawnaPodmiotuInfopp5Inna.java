/*
 * Provides a form field for an "other" legal form: a disabled text area named "forma" and a
 * "Wybierz" button, laid out at fixed positions. The button opens a non-modal dialog with a
 * CLFormaPrawnaInna list and "wybierz" and "anuluj" buttons. A list action stores the pending
 * choice in wybranaForma. "wybierz" copies that choice into formaPomocy and the text area.
 * dajWartosc returns formaPomocy, and ustawWartosc sets the text area and both strings together.
 * Validation always passes, and error marking only recolours the text area.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.TekstyPodpowiedziXML;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IKomunikatBledu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikTooltip;

public class CLFormaPrawnaPodmiotuInfopp5Inna extends JPanel implements IWalidacja,IWartoscPola,
        ChangeListener,IKomunikatBledu {
	
	private String xPath=null;
	private String xPathInna="/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@innaFormaPrawnaOpis";
	private static final String tekstBledu="Niepoprawny format pola 'Forma pomocy publicznej'";
	
	/**
	 * One dialog, one list and two buttons are created per panel and reused on every press of
	 * "Wybierz", so the list keeps its last selection between openings.
	 */
	final JDialog wyborFormyPomocy =new JDialog();
	final JButton okForma = new JButton("wybierz");
	final JButton anulujForma=new JButton("anuluj");
	
	final CLFormaPrawnaInna listaFormyPomocy=new CLFormaPrawnaInna();
	/**
	 * formaPomocy holds the confirmed value returned by dajWartosc, and wybranaForma holds the not
	 * yet confirmed list choice. Both start as "".
	 */
	String formaPomocy="";
	String wybranaForma="";
	
	
	public CLFormaPrawnaPodmiotuInfopp5Inna() {
		
		
		
		setBackground(DaneGlobalne.kolorKlienta);
		setLayout(null);
		// The text area is named "forma", the name ustawWartoscPola searches for. It is created
		// with an empty text and is not required ("N").
		dodajElementy(10,40,this,800,"forma","",CLObszarTekstowy.class, 250, "N");
		dodajElementy(10,10,this,100,"formaPomocy","Wybierz",PdButton.class, 250, "N");
		
	}
	
	
	/**
	 * The component is created reflectively through the class's public no-arg constructor, so cls
	 * must name a Component with such a constructor. Any exception, including a failed cast below,
	 * is logged and the component is not added.
	 */
	public void dodajElementy(int locx,int locy,JPanel par,int size,String attr,String tekst,Class cls,int dp,String wymagalnosc)
	{
		try
		{
			
			Component tx= (Component) cls.newInstance();
			
			// Labels and PdButtons get no XPath. Every other class must implement IWartoscPola,
			// and all of them get the same fixed path.
			if (tx instanceof CLEtykieta)
			{
			}
			else if (tx instanceof PdButton)
			{
			}
			else
			{
				((IWartoscPola)tx).ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@innaFormaPrawnaOpis");
			}
			if (tx instanceof CLEtykieta)
			{
				((CLEtykieta)tx).setText(tekst);
				((CLEtykieta)tx).setFont(new java.awt.Font("Arial",Font.PLAIN,10));
				TekstyPodpowiedziXML teksty=new TekstyPodpowiedziXML();

				// The tooltip text is looked up by attr. The tooltip and the blue colour are
				// applied only when a text is found.
				String hint=teksty.dajTekst(attr);
				if (hint!=null)
				{
					((CLEtykieta)tx).setToolTipText(hint);
					((CLEtykieta)tx).setForeground(new java.awt.Color(44,135,238));
					PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable( (CLEtykieta) tx);
				}
			}
			if (tx instanceof PdButton)
			{
				((JButton)tx).setText(tekst);
				((JButton)tx).setName(attr);
				
				// Only the button named "formaPomocy" gets the dialog wiring. Other buttons only
				// receive a text and a name.
				if ("formaPomocy" .equals(attr))
				{
					// Listeners go on the shared dialog parts once, during construction, so each
					// choice updates wybranaForma a single time.
					listaFormyPomocy.addActionListener(new ActionListener(){
						   public void actionPerformed(ActionEvent e){
					
							   CLFormaPrawnaInna elem=(CLFormaPrawnaInna) e.getSource();
							    wybranaForma=elem.dajWartosc();
						   }
						});
					
					anulujForma.addActionListener(new ActionListener(){
						   public void actionPerformed(ActionEvent e){

							   wyborFormyPomocy.setVisible(false);
						   
						   }
						});
					okForma.addActionListener(new ActionListener(){
						   public void actionPerformed(ActionEvent e){
					
							   // The list choice is taken into formaPomocy and the text area
							   // only on "wybierz"; "anuluj" hides the dialog and keeps both.
							   formaPomocy=wybranaForma;
							   ustawWartoscPola("forma",formaPomocy);
							   wyborFormyPomocy.setVisible(false);
						   }
						});
					

					((JButton)tx).addActionListener(new ActionListener(){
						   public void actionPerformed(ActionEvent e){

					
						   
							// Layout and children are set up again on every click. Container.add
							// first removes a component from its current parent, so repeated
							// clicks do not stack duplicate children.
							wyborFormyPomocy.getContentPane().setLayout(null);
							wyborFormyPomocy.setTitle("Wybierz formę pomocy publicznej");
							wyborFormyPomocy.setSize(730,150);
							wyborFormyPomocy.setResizable(false);
							// Because the dialog is non-modal, setVisible(true) returns at once
							// and the form behind it stays usable. The value changes only later,
							// in the "wybierz" listener.
							wyborFormyPomocy.setModal(false);
							wyborFormyPomocy.setName("formaPomocy");
							
							listaFormyPomocy.setBounds(10,20,700,20);
							okForma.setBounds(10,60,50,20);
							anulujForma.setBounds(70,60,50,20);
							
							wyborFormyPomocy.getContentPane().add(listaFormyPomocy);
							wyborFormyPomocy.getContentPane().add(okForma);
							wyborFormyPomocy.getContentPane().add(anulujForma);
						  	
							wyborFormyPomocy.setVisible(true);

						 }
						  
						});
				}
			}
				
		
				// The width is size+1 and the height is 20. For the text area, setSize further
				// down replaces this with 550x40.
				tx.setBounds(locx,locy,size+1,20);
				if (tx instanceof IDlugoscPola)
				{
					((IDlugoscPola)tx).ustawDlugoscPola(dp);
				}
				if (tx instanceof CLObszarTekstowy)
				{
					tx.setName(attr);
					((CLObszarTekstowy)tx).ustawWartosc(tekst);
					((CLObszarTekstowy)tx).ustawWymagane(wymagalnosc);
					// The text area is disabled, so the user cannot type into it. Its text changes
					// only through the dialog or through ustawWartosc.
					tx.setEnabled(false);
					((CLObszarTekstowy)tx).setEnabled(false);
					tx.setSize(550,40);
				}
				
				par.add(tx);
				tx.setVisible(true);
		}
		catch(Exception e)
		{
			DaneGlobalne.dajLogBld().dodajBlad("b\u0139\u201a\u00c4\u2026d CLPanel2 + dodaj pole", 0, e);
		}
		
	}

		/**
		 * Scans only the direct children and casts every child whose name equals pole to
		 * CLObszarTekstowy. The button is named "formaPomocy", so "forma" matches only the text
		 * area. With no match nothing happens, and pole must not be null.
		 */
		public void ustawWartoscPola(String pole,String wartosc)
		{
		
			Component[] komponenty=this.getComponents();
			for (int i=0; i<komponenty.length; i++)
			{
				if (pole.equals(komponenty[i].getName()))
				{
					((CLObszarTekstowy)komponenty[i]).ustawWartosc(wartosc);
				
				}
			}
		
		}

		

		
	
		
	
	/**
	 * Returns "" until a choice is confirmed with "wybierz" or a value is set through
	 * ustawWartosc.
	 */
	public String dajWartosc() {
	
		
		
		String wartosc = formaPomocy;		
		
		return wartosc;
	}
	
	

	public boolean waliduj() {
		
		return true;
		
	}
	
	public void ustawXPATH(String xPath) {
		this.xPath=xPathInna;
		
	}

	/**
	 * The pending choice is also updated. Opening the dialog and pressing "wybierz" without
	 * picking anything therefore keeps the loaded value instead of blanking it.
	 */
	public void ustawWartosc(String wartosc) {
	
	
		ustawWartoscPola("forma",wartosc);
		formaPomocy=wartosc;
		wybranaForma=wartosc;
	}
	

	/**
	 * Returns the fixed path whatever was passed to ustawXPATH.
	 */
	public String dajXpath() {
		
		return "/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@innaFormaPrawnaOpis";
	}

	public String dajWymagane() {
	
		return "";
	}

	public void ustawWymagane(String wymagane) {
		
	}

	/**
	 * Colours only the text area with the error colour and returns the fixed message.
	 */
	public String ustawBlad() {
		
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i) instanceof CLObszarTekstowy) {
				getComponent(i).setBackground(DaneGlobalne.kolorBledu);
			}
		}
		return tekstBledu;
	}
	

	public void usunBlad() {
		
		for (int i = 0; i < getComponentCount(); i++)
		{
			if (getComponent(i) instanceof CLObszarTekstowy)
			{
				// Clearing the error restores the edit colour, not the panel's background colour.
				getComponent(i).setBackground(DaneGlobalne.kolorEdycji);
			}
		}
		
		
	}
	

	/* (non-Javadoc)
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		// The text area is skipped, so it stays disabled. Only the button follows the enabled
		// flag.
		for (int i = 0; i < getComponentCount(); i++)
		{
			if (!(getComponent(i) instanceof CLObszarTekstowy)) {
				getComponent(i).setEnabled(enabled);
			}
		}
	}

	

	public void stateChanged(ChangeEvent e) {
	
	// Any change event clears the error marking.
	usunBlad();
		
	}
	
	public void ustawChangeListener()
	{
		for (int i = 0; i < getComponentCount(); i++)
			((JRadioButton)getComponent(i)).addChangeListener(this); 
	}

    public void setKomunikatBledu(String komunikat) {
        String tekstBledu = komunikat;
    }

    public String getKomunikatBledu() {
        // Returns the class constant tekstBledu.
        return tekstBledu;
    }

    public void setKomunikatBledu2(String komunikat) {
        
    }

    public String getKomunikatBledu2() {
        return null;
    }
	
}

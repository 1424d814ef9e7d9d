/*
 * Shows a fixed HTML text of three numbered items with a checkbox placed at the left of the panel,
 * and keeps at most one box ticked so the choice can be read as a one-letter code. Every box
 * reports to stateChanged, which clears the other two whenever one becomes selected. dajWartosc
 * and ustawWartosc translate between the boxes and the codes "R", "P" and "W". The error methods
 * only recolour the three boxes, and setEnabled also removes that colouring.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLPodwKosztyZatrudnienia extends JPanel implements IWalidacja, IWartoscPola, ChangeListener
{
	/**
	 * The leading non-breaking spaces indent each item so its text starts to the right of the
	 * 17-pixel checkboxes drawn at the panel's left edge.
	 */
	private static final String tresc = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;1. Rzeczywiste w odniesieniu do wszystkich pracowników niepełnosprawnych <br><br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;2. Ryczałt w odniesieniu do pracownika lub grupy pracowników niepełnosprawnych <br><br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;3. Ryczałt w odniesieniu do wszystkich pracowników niepełnosprawnych </ul>";
	private static final String tekstBledu = "Nie zostało zaznaczone pole o stopniu niepełnosprawności";
	private final JLabel napis;
	private final JCheckBox stopZnaczny;
	private final JCheckBox stopUmiarkowany;
	private final JCheckBox stopNiski;
	private String wymagane = "T";
	private String xPath = null;
	/**
	 * Set while stateChanged changes the other boxes, so the change events raised by those calls
	 * are ignored instead of being handled again.
	 */
	private boolean aktualizacjaPol = false;
	
	
	public CLPodwKosztyZatrudnienia() 
	{
		super();
		// With a null layout every child is placed by explicit location and size; the boxes go at
		// y 0, 26 and 52 over the label's left edge.
		setLayout( null );
		setBackground( DaneGlobalne.kolorKlienta );
		
		napis = new JLabel();
		napis.setLocation( 0, 0 );
		napis.setSize( 640, 70 );
		napis.setFont( new Font( "Arial", Font.PLAIN, 10 ) );
		napis.setText( "<html>" + tresc + "</html>" );
		napis.setForeground( DaneGlobalne.kolorFont );
		add( napis );
		
		stopZnaczny = new  JCheckBox();
		stopZnaczny.setLocation( 0, 0 );
		stopZnaczny.setSize( 17, 17 );
		stopZnaczny.addChangeListener( this );
		add( stopZnaczny );
		
		stopUmiarkowany = new  JCheckBox();
		stopUmiarkowany.setLocation( 0, 26 );
		stopUmiarkowany.setSize( 17, 17 );
		stopUmiarkowany.addChangeListener( this );
		add( stopUmiarkowany );
		
		stopNiski = new  JCheckBox();
		stopNiski.setLocation( 0, 52 );
		stopNiski.setSize( 17, 17 );
		stopNiski.addChangeListener( this );
		add( stopNiski );
		
	}	
	
	/**
	 * Validation always succeeds here, including when no box is selected.
	 */
	public final boolean waliduj() 
	{
		return true;
	}

	public final String dajWymagane() 
	{
		return wymagane;
	}

	public final void ustawWymagane(String wymagane) 
	{
		this.wymagane = wymagane;
	}

	public final String ustawBlad() 
	{
		stopZnaczny.setBackground( DaneGlobalne.kolorBledu );
		stopUmiarkowany.setBackground( DaneGlobalne.kolorBledu );
		stopNiski.setBackground( DaneGlobalne.kolorBledu );
		return tekstBledu;
	}

	public final void usunBlad() 
	{
		stopZnaczny.setBackground( DaneGlobalne.kolorKlienta );
		stopUmiarkowany.setBackground( DaneGlobalne.kolorKlienta );
		stopNiski.setBackground( DaneGlobalne.kolorKlienta );		
	}

	/**
	 * Checks the boxes in a fixed order, so the first selected box decides the code; with none
	 * selected the result is an empty string.
	 */
	public final String dajWartosc() 
	{
		if( stopZnaczny.isSelected() )
			return "R";
		if( stopUmiarkowany.isSelected() )
			return "P";
		if( stopNiski.isSelected() )
			return "W";
		return "";
	}

	/**
	 * Each box is set from its own comparison, so "P" selects only the middle box, and an unknown
	 * code, an empty string or null clears all three.
	 */
	public final void ustawWartosc(String wartosc) 
	{
		stopZnaczny.setSelected( "R".equals( wartosc ) );
		stopUmiarkowany.setSelected( "P".equals( wartosc ) );
		stopNiski.setSelected( "W".equals( wartosc ) );		
	}

	public final String dajXpath() 
	{
		return xPath;
	}

	public final void ustawXPATH(String xPath) 
	{
		this.xPath = xPath;
	}
	
	/**
	 * Enables or disables the label and all three boxes by walking every child, then drops any
	 * error colouring.
	 */
	public final void setEnabled( final boolean enabled )
	{
		for( int i = 0; i < getComponentCount(); i ++ )
		{
			getComponent( i ).setEnabled( enabled );
		}
		usunBlad();
	}
	

	/**
	 * Swing also fires change events for rollover, arming and pressing, so each branch acts only
	 * when its box is actually selected. Unticking a box leaves the others as they are, so a state
	 * with none selected is allowed.
	 */
	public final void stateChanged(ChangeEvent e) 
	{
		if( ! aktualizacjaPol )
		{
			// setSelected on the other boxes calls back into this method synchronously; the flag
			// turns those nested calls into no-ops.
			aktualizacjaPol = true;
			if( e.getSource() == stopZnaczny )
			{			
				if( stopZnaczny.isSelected() )
				{
					stopUmiarkowany.setSelected( false );
					stopNiski.setSelected( false );
				}
			}
			else
			if( e.getSource() == stopUmiarkowany )
			{			
				if( stopUmiarkowany.isSelected() )
				{
					stopZnaczny.setSelected( false );
					stopNiski.setSelected( false );
				}
			}
			else
			if( e.getSource() == stopNiski )
			{			
				if( stopNiski.isSelected() )
				{
					stopUmiarkowany.setSelected( false );
					stopZnaczny.setSelected( false );
				}			
			}			
			aktualizacjaPol = false;
		}
			
	}
	
	
	
	

}

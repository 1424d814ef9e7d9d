/*
 * Shows a text report in a resizable dialog centred on the screen, with a read-only scrolling text
 * area and a Zamknij button that disposes it. As the IRaportOperacji implementation, it is filled
 * with ustawTekst and then opened modally with pokaz.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PDScrollPane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;

public class RaportImportu extends JDialog implements IRaportOperacji
{
	//////////////////////////////////////////////////////////////////// 
	//* Pola
	////////////////////////////////////////////////////////////////////
	private PDScrollPane scroll = new PDScrollPane();
	/**
	 * Read-only report text; ustawTekst replaces its whole content.
	 */
	private JTextArea txt = new JTextArea();
	private PdButton zamknij = new PdButton("Zamknij");
	
	// Tytuł okna
	private String tytul = new String("Raport z importu");
	
//** Stałe
	public static final int SZEROKOSC = 600;
	public static final int WYSOKOSC = 350;

	////////////////////////////////////////////////////////////////////
	//* Konstruktory
	////////////////////////////////////////////////////////////////////
	public RaportImportu(JDialog owner)
	{
		super(owner);
		init();
	}
	
	public RaportImportu(JDialog owner, String tytulOkna)
	{
		super(owner);
		// Assigned before init because init reads tytul for the window title.
		tytul = tytulOkna;
		init();
	}
	
	public RaportImportu(Frame owner)
	{
		super(owner);
		init();
	}
	
	///////////////////////////////////////////////////////////////////////
	//* Metody prywatne
	/////////////////////////////////////////////////////////////////////
	
	// Inicjalizuje formatkę
	private void init(){
		setTitle(tytul);
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension ekran = t.getScreenSize();
		setSize(SZEROKOSC, WYSOKOSC);
		// Centres the dialog: on a 1920x1080 screen it is placed at (660, 365).
		setLocation( (ekran.width - SZEROKOSC) / 2, (ekran.height - WYSOKOSC) / 2);
		setResizable(true);
		// Both the close box and the Zamknij button dispose the dialog rather than hide it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		
		// Założenie akcji do buttona "Zamknij"
		zamknij.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				RaportImportu.this.dispose();
			}
		});
		
		// Ustawienie layoutu dla content pane
		getContentPane().setLayout(new BorderLayout());
		
		// Panel na scroll pane - w głównym oknie
		JPanel gora = new JPanel();
		gora.setLayout(new BorderLayout());
		// The scroll pane fills the centre of the window, and the button row sits at the bottom.
		gora.add(scroll);
		
		// Panel na button zamknij - w dolnej części okna
		JPanel dol = new JPanel();
		dol.setLayout(new FlowLayout());
		dol.add(zamknij);
		
		// Dodaj wszystko do głównego okna
		getContentPane().add(gora);
		getContentPane().add(dol, BorderLayout.SOUTH);
		
		// Wrzuć text area do scroll pane
		scroll.getViewport().add(txt);
		txt.setEditable(false);
	}

	////////////////////////////////////////////////////////////////////////////////////
	//* Metody dla IRaportOperacji
	////////////////////////////////////////////////////////////////////////////////////
	
	public void ustawTekst(String tekst)
	{
		txt.setText(tekst);
	}		
	
	// Pokazuje okno modalnie
	public void pokaz()
	{
		// Modality is set before showing, so setVisible blocks the caller until the dialog is
		// closed.
		setModal(true);
		setVisible(true);
	}

}

/*
 * Builds a dialog that lists the given errors, one per line, in a read-only scrolling text area.
 * It uses a three-row GridBagLayout: a heading label on top, the list in the middle and a close
 * button at the bottom. The constructor sets modality, size and position but does not show the
 * dialog. Closing by the button or by the window's close control both dispose the dialog and then
 * call ObslugaZdarzen.zamknijRaportBledow.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import pl.eldalio.sod.prezentacja.klient.gruby.operacje.ObslugaZdarzen;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
* Klasa konstruuj¹ca dialog z informacja o ewentualnych b³ednych pozycjach na formularzu
*/
public class RaportBledow extends JDialog
{
  /**definicja przycisku zamknij*/
  private PdButton przycisk = new PdButton("Zamknij");

  /**definicja obszaru wewnêtrznego sprawdzenia*/
  private PDScrollPane obszar = null;

  /**definicja obszaru edycji*/
  private JTextArea spisBledow = new JTextArea();

  /**Konstruktor formularza */
   public RaportBledow(Frame owner,
					  String tytul,Object[] bledy,String komunikat){
	super(owner);

	this.setBackground(DaneGlobalne.kolorKlienta);

	setTitle(tytul);

	GridBagConstraints gbc = new GridBagConstraints();
	GridBagLayout uklad = new GridBagLayout();

	getContentPane().setLayout(uklad);

	spisBledow.setEditable(false);

	// The bledy array must not be null, since its length is read here. Each element is appended
	// through string concatenation, so a null element shows as "null".
	for(int i=0;i<bledy.length;i++)
		spisBledow.append(bledy[i]+"\n");

	obszar=new PDScrollPane(spisBledow);
	obszar.setBorder(BorderFactory.
					 createMatteBorder(0,0,1,0,DaneGlobalne.kolorRamki));

	spisBledow.setBackground(DaneGlobalne.kolorKlienta);

	// Only an empty string is replaced by the default bold heading with the error count, for
	// example three errors give a count of 3. A null komunikat passes through to the label
	// unchanged and shows no text.
	if(komunikat!=null && komunikat.equals(""))
	  komunikat="<html><b>Liczba b\u0142\u0119d\u00f3w na formularzu: "+bledy.length+"</b></html>";

	JLabel tekst = new JLabel(komunikat);

	tekst.setBackground(DaneGlobalne.kolorKlienta);

	//tekst opisowy
	gbc.weightx = 0; gbc.weighty = 0;
	gbc.gridx = 0;   gbc.gridy = 0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.anchor = GridBagConstraints.NORTHEAST;
	gbc.insets = new Insets(1,1,5,1);
	uklad.setConstraints(tekst,gbc);
	getContentPane().add(tekst);


	//obszar wewnêtrzny do wyœwietlenia wyników
	gbc.weightx = 1; gbc.weighty = 1;
	// Only this row has non-zero weights, so the error list takes all extra space when the dialog
	// is resized.
	gbc.gridx = 0;   gbc.gridy = 1;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.anchor = GridBagConstraints.NORTHEAST;
	gbc.insets = new Insets(1,1,10,1);
	uklad.setConstraints(obszar,gbc);
	getContentPane().add(obszar);

	przycisk.addActionListener(new ActionListener()
	 {
	  public void actionPerformed(ActionEvent e)
					{
					  dispose();
					  ObslugaZdarzen.zamknijRaportBledow();
					}
	 });

	gbc.weightx = 0; gbc.weighty = 0;
	gbc.gridx = 0;   gbc.gridy = 2;
	// The shared gbc keeps the previous row's insets (bottom 10). With fill NONE, the button keeps
	// its natural size, anchored at the bottom.
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.SOUTH;
	uklad.setConstraints(przycisk,gbc);
	getContentPane().add(przycisk);

	// ustawiamy rozmiary okna i wyœrodkowujemy
	Toolkit narzedzia = Toolkit.getDefaultToolkit();
	Dimension ekran = narzedzia.getScreenSize();
	setSize(500,300);
	// The top-left corner is placed 200 px left of and 150 px above the screen centre. On a
	// 1920x1080 screen this gives (760, 390).
	setLocation(ekran.width / 2 - 200,ekran.height / 2 - 150);

	setResizable(true);
	setModal(true);

	// Default closing is disabled so that the window listener below runs the same
	// dispose-and-notify steps as the button.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	addWindowListener(
		new WindowAdapter(){
			public void windowClosing(WindowEvent we){
			  dispose();
			  ObslugaZdarzen.zamknijRaportBledow();
			}});
  }//konstruktor
}//RaportBledow

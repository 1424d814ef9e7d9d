package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Okno do wybierania pliku, do którego podpi¹zemy bie¿¹cy dokument
 */
public class WyborDokumentuNad extends JDialog
{
	/**
	 * Lista plików XML zaciagnieta
	 */
	private CLListaPlikow listaPlikow=new CLListaPlikow();

	/**
	 * Przycisk Anuluj
	 */
	private PdButton przyciskAnuluj=new PdButton("Anuluj");

	/**
	 * Przycisk OK
	 */
	private PdButton przyciskOk=new PdButton("OK");

	/**
	 * checkbox do zaznaczenia chêci niepodpinania dokumentu
	 */
	private JCheckBox czyPodwiazac=new JCheckBox("nie podwi\u0105zuj do dokumentu g\u0142\u00f3wnego");

	/**
	 * Tytu³ dialogu
	 */
	private String tytul=new String("Wyb\u00f3r dokumentu korygowanego");

	/**
	 * Okres sprawozdawczy bie¿¹cego dokumentu
	 */
	private String okres=null;

	/**
	 * identyfikator wniosku bie¿¹cego dokumentu
	 */
	private String wniosek=null;

	/**
	 * Nazwa/sciezka zaznaczonego pliku, "nie podwiazuj" albo "anuluj",
	 * jesli okno zamknieto bez wyboru
	 */
	private String zaznaczone=null;

	/**
	 * Szerokoœæ okna
	 */
	public static final int SZEROKOSC=600;

	/**
	 * Wysokosæ okna
	 */
	public static final int WYSOKOSC=250;

	/**
	 * Konstruktor bez wywolania init()
	 * @param owner okno rodzica
	 * @param wniosek identyfikator wniosku do którego ma byæ zaci¹gniêta lista plików
	 * @param okres okres sprawozdawczy
	 */
	public WyborDokumentuNad(JDialog owner,String wniosek,String okres)
	{
		// Constructors that take no init flag only store the arguments; init has to be called
		// before pokazDialog, or the dialog opens empty.
		super(owner);
		this.wniosek=wniosek;
		this.okres=okres;
	}

	/**
	 * Jak WyborDokumentuNad(JDialog owner,String wniosek,String okres)
	 * ale wywo³uje metodê init()
	 * Deklaracja pozwala na jej umieszczenie w konstruktorze pochodnym
	 */
	public WyborDokumentuNad(JDialog owner,String wniosek,String okres, boolean init)
	{
		// The value of the init flag is ignored; these constructors always call init.
		this(owner, wniosek, okres);
		init();
	}

	/**
	 * To samo co konstruktor, ale z mo¿liwoœci¹ przekazania tytu³u okna
	 * @param owner okno rodzica
	 * @param wniosek identyfikator wniosku do którego ma byæ zaci¹gniêta lista plików
	 * @param okres okres sprawozdawczy
	 * @param tytul tytu³ chcianego okna
	 */
	public WyborDokumentuNad(JDialog owner,String wniosek,String okres,String tytul)
	{
		this(owner, wniosek, okres);
		// The title has to be set before init, because init applies it to the window.
		this.tytul=tytul;
		init();
	}

	/**
	 * Konstruktor bez wywolania init()
	 * @param owner okno rodzica
	 * @param wniosek identyfikator wniosku do którego ma byæ zaci¹gniêta lista plików
	 * @param okres okres sprawozdawczy
	 */
	public WyborDokumentuNad(Frame owner,String wniosek,String okres)
	{
		super(owner);
		this.wniosek=wniosek;
		this.okres=okres;
	}

	/**
	 * Jak WyborDokumentuNad(Frame owner,String wniosek,String okres)
	 * ale wywo³uje metodê init().
	 * Deklaracja pozwala go umieœciæ w konstruktorze pochodnym
	 */
	public WyborDokumentuNad(Frame owner,String wniosek, String okres, boolean init)
	{
		this(owner, wniosek, okres);
		init();
	}

	/**
	 * Inicjuje okno
	 */
	private void init()
	{
		// The file list is searched once, when init runs; later changes to wniosek or okres have
		// no effect.
		listaPlikow.znajdzPliki(this.wniosek,this.okres);

		setTitle(this.tytul);

		Toolkit t=Toolkit.getDefaultToolkit();
		Dimension ekran=t.getScreenSize();

		setSize(this.SZEROKOSC,this.WYSOKOSC);
		setLocation((ekran.width-this.SZEROKOSC)/2,(ekran.height-this.WYSOKOSC)/2);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		addWindowListener(	new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				// Closing the window counts as cancelling and gives the same result as the Cancel
				// button.
				zaznaczone="anuluj";
				dispose();
			}
		});

		przyciskAnuluj.addActionListener(	new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				zaznaczone="anuluj";
				dispose();
			}
		});

		przyciskOk.addActionListener(	new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// When the checkbox is ticked, the result is "nie podwiazuj" whatever file is
				// selected.
				if(czyPodwiazac.isSelected())
					zaznaczone="nie podwiazuj";
				else
					zaznaczone=listaPlikow.dajZaznaczonaWartosc();

				// If no file is selected the dialog stays open, so OK never returns null.
				if(zaznaczone!=null)
					dispose();
			}
		});

		getContentPane().setLayout(new BorderLayout());
		JPanel gora=new JPanel();
		gora.setLayout(new BorderLayout());
		gora.add(listaPlikow);

		JPanel srodek=new JPanel();
		srodek.setLayout(new FlowLayout());
		srodek.add(this.czyPodwiazac);

		JPanel dol=new JPanel();
		dol.setLayout(new FlowLayout());
		dol.add(przyciskOk);
		dol.add(przyciskAnuluj);

		getContentPane().add(gora,BorderLayout.NORTH);
		getContentPane().add(srodek,BorderLayout.CENTER);
		getContentPane().add(dol,BorderLayout.SOUTH);
	}

	/**
	 * Pokazuje modalny dialog
	 * @return nazwa/sciezka wybranego pliku, "nie podwiazuj" lub "anuluj", jesli anulowano
	 */
	public String pokazDialog()
	{
			// The dialog is modal, so setVisible blocks until it is disposed, and zaznaczone is
			// read after a choice has been made.
			setModal(true);
			setVisible(true);
			return zaznaczone;
	}
}

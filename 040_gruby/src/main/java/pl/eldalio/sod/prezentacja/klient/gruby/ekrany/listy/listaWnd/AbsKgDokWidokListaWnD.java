/*
 * Swing panel that filters indexed request documents and lists the matches in a results table. The
 * constructor places every control at fixed coordinates and wires two buttons. "Odśwież" runs
 * znajdzWnioski, which first calls walidujFiltr and then scans the index through
 * PomocnikIndeksowania with a callback that collects matching rows. "Nowe warunki" resets the
 * period and date fields to the current year. Row selection in the table is forwarded to the
 * abstract zmianaWiersza, which subclasses implement.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaWnd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLMiesiac;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLRok;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLStanWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDaty;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDatyFiltr;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;

public abstract class AbsKgDokWidokListaWnD extends JPanel implements IEkran
{
/**
 * Stored by ustawParametryWejsciowe and not read in this class; it stays null until that call.
 */
protected IParametry parametryWejsciowe=null;
private JLabel lbOkresSprawozdawczy=new JLabel("Okres sprawozdawczy");
private JLabel lbWarunkiWyboru=new JLabel("<html><center><b>Warunki wyboru</b></center></html>");
private JLabel lbDataWyslania=new JLabel("Data wysłania");
private JLabel lbStanWniosku=new JLabel("Stan wniosku");

private JLabel lbOkresStart=new JLabel("od:");
private JLabel lbOkresStop=new JLabel("do:");
private JLabel lbDataStart=new JLabel("od:");
private JLabel lbDataStop=new JLabel("do:");

protected JPanel jpWarunkiWyboru=new JPanel();
protected CLMiesiac miesiacStart=new CLMiesiac();
protected CLMiesiac miesiacStop=new CLMiesiac();
protected CLRok rokStart=new CLRok();
protected CLRok rokStop=new CLRok();
protected CLWyborDatyFiltr dataStart=new CLWyborDatyFiltr();
protected CLWyborDatyFiltr dataStop=new CLWyborDatyFiltr();
protected CLStanWniosku stanWniosku=new CLStanWniosku();

private PdButton btOdswiez=new PdButton("Odśwież");
private PdButton btNoweWar=new PdButton("Nowe warunki");

/**
 * DL widens the filter panel and the table (350+190=540), and X_SHIFT (95) moves the filter
 * controls right to match. X_SHIFT is computed from DL's initializer during field initialisation,
 * so reassigning DL later does not move anything.
 */
protected int DL=190;
protected int X_SHIFT=DL/2;

/**
 * The anonymous listener calls zmianaWiersza, so selection handling is supplied by the concrete
 * subclass.
 */
protected final TabelaWynikowListaWnd tabela=new TabelaWynikowListaWnd(new IZMianaWybranegoWierszaListaWND() 
{
	public void wybranyWiersz(TabelaWynikowListaWnd.Wiersz wiersz) 
	{
		zmianaWiersza(wiersz);
	}
},false);

public final TabelaWynikowListaWnd dajTabeleWynikow(){return tabela;}
//=========================================================================
public PdButton dajBtOdswiez() {return btOdswiez;}
//=========================================================================
public AbsKgDokWidokListaWnD()
{
	// With a null layout, a child is only visible if setBounds gives it a size, so every add below
	// is paired with setBounds.
	setLayout(null);
	setBackground(DaneGlobalne.kolorKlienta);
	
	// The title sits at y=0 across the panel's etched border at y=10. Being opaque with the same
	// background, it hides that stretch of the border. It is added before the panel, so Swing's
	// z-order keeps it on top.
	lbWarunkiWyboru.setBounds(30, 0, 100, 20);
	lbWarunkiWyboru.setOpaque(true);
	lbWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
	add(lbWarunkiWyboru);
	
	jpWarunkiWyboru.setBounds(10, 10,350+DL,150);
	jpWarunkiWyboru.setLayout(null);
	jpWarunkiWyboru.setBorder(BorderFactory.createEtchedBorder());
	jpWarunkiWyboru.setBackground(DaneGlobalne.kolorKlienta);
	add(jpWarunkiWyboru);
	
	int rz=10;
	lbOkresSprawozdawczy.setBounds(10+X_SHIFT,rz,150,20);jpWarunkiWyboru.add(lbOkresSprawozdawczy);
	lbDataWyslania.setBounds(200+X_SHIFT,rz,150,20);jpWarunkiWyboru.add(lbDataWyslania);
	rz+=30;
	lbOkresStart.setBounds(10+X_SHIFT,rz,20,20);jpWarunkiWyboru.add(lbOkresStart);
	rz+=30;
	lbOkresStop.setBounds(10+X_SHIFT,rz,20,20);jpWarunkiWyboru.add(lbOkresStop);
	rz=40;
	lbDataStart.setBounds(200+X_SHIFT,rz,20,20);jpWarunkiWyboru.add(lbDataStart);
	rz+=30;
	lbDataStop.setBounds(200+X_SHIFT,rz,20,20);jpWarunkiWyboru.add(lbDataStop);
	
	miesiacStart.setBounds(40+X_SHIFT, 40, 50, 20);miesiacStart.setSelectedIndex(0);jpWarunkiWyboru.add(miesiacStart);
	miesiacStop.setBounds(40+X_SHIFT, 70, 50, 20);miesiacStop.setSelectedIndex(11);jpWarunkiWyboru.add(miesiacStop);
	// The year combo index is the year minus 2000, clamped to 0; for example, the year 2000+n
	// selects index n.
	int rok=GregorianCalendar.getInstance().get(GregorianCalendar.YEAR);
	rokStart.setBounds(100+X_SHIFT, 40, 70, 20);
	int si=rok-2000;if(si<0)si=0;
	rokStart.setSelectedIndex(si);jpWarunkiWyboru.add(rokStart);
	rokStop.setBounds(100+X_SHIFT, 70, 70, 20);rokStop.setSelectedIndex(si);jpWarunkiWyboru.add(rokStop);
	
	dataStart.setBounds(230+X_SHIFT, 40, 100, 20);
	// Date fields take text in year-month-day form; the defaults cover the whole current year.
	dataStart.ustawWartosc(rok+"-01-01");
	jpWarunkiWyboru.add(dataStart);
	dataStop.setBounds(230+X_SHIFT, 70, 100, 20);
	dataStop.ustawWartosc(rok+"-12-31");
	jpWarunkiWyboru.add(dataStop);
	
	lbStanWniosku.setBounds(10+X_SHIFT, 110, 100, 20);jpWarunkiWyboru.add(lbStanWniosku);
	stanWniosku.setBounds(120+X_SHIFT, 110, 195, 20);jpWarunkiWyboru.add(stanWniosku);
	
	//prawa strona panelu
	btOdswiez.setBounds(370+DL,50,120,30);add(btOdswiez);
	btNoweWar.setBounds(370+DL,90,120,30);add(btNoweWar);
	
	btOdswiez.addActionListener(new ActionListener() 
	{
		public void actionPerformed(ActionEvent e) 
		{
			znajdzWnioski();
		}
	});
	
	// Restores the same month, year and date defaults as the constructor. The request-state
	// selection keeps its current value.
	btNoweWar.addActionListener(new ActionListener() 
	{
		public void actionPerformed(ActionEvent e) 
		{
			GregorianCalendar kalendarz=new GregorianCalendar();
			kalendarz.setTime(new Date());
			int rok=kalendarz.get(GregorianCalendar.YEAR);
			miesiacStart.setSelectedIndex(0);
			miesiacStop.setSelectedIndex(11);
			int si=rok-2000;
			if(si<0)si=0;
			rokStart.setSelectedIndex(si);
			rokStop.setSelectedIndex(si);
			dataStart.ustawWartosc(rok+"-01-01");
			dataStop.ustawWartosc(rok+"-12-31");
		}
	});
	
	// The table sits below the filter panel, at the same width.
	tabela.setBounds(10, 170, 350+DL, 350);add(tabela);
	
	dataStart.setFocusable(true);
	dataStop.setFocusable(true);
	
}
//=========================================================================================
protected abstract void zmianaWiersza(TabelaWynikowListaWnd.Wiersz wiersz);
//=========================================================================================
private boolean walidujFiltr()
{
	if(!dataStart.waliduj())
	{
		DaneGlobalne.dajKomDlg().pokaz("Błędny format daty wysłania",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
		DaneGlobalne.dajLogBld().dodajBlad("Błędny format daty wysłania",0,null);
		dataStart.dajPoleDaty().requestFocusInWindow();
		return false;
	}
	if(!dataStop.waliduj())
	{
		DaneGlobalne.dajKomDlg().pokaz("Błędny format daty wysłania",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
		DaneGlobalne.dajLogBld().dodajBlad("Błędny format daty wysłania",0,null);
		dataStop.dajPoleDaty().requestFocusInWindow();
		return false;
	}
	if(dataStart.dajDate()!=null && dataStop.dajDate()!=null && dataStart.dajDate().after(dataStop.dajDate()))
	{
		DaneGlobalne.dajKomDlg().pokaz("Data wysłania od jest póniejsza od daty wysłania do",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
		DaneGlobalne.dajLogBld().dodajBlad("Data wysłania od jest póniejsza od daty wysłania do",0,null);
		dataStart.dajPoleDaty().requestFocusInWindow();
		return false;
	}
	int rokOd=-1,rokDo=-1,miesiacOd=-1,miesiacDo=-1;
	try
	{
		rokOd=Integer.parseInt(rokStart.dajWartosc());
		rokDo=Integer.parseInt(rokStop.dajWartosc());
		miesiacOd=Integer.parseInt(miesiacStart.dajWartosc());
		miesiacDo=Integer.parseInt(miesiacStop.dajWartosc());
	}
	catch (Exception e) {}
	// If any combo value fails to parse, its variable stays -1 and the period check is skipped
	// entirely.
	if(rokOd==-1 || rokDo==-1 || miesiacOd==-1 || miesiacDo==-1)return true;
	if(rokOd>rokDo)
	{
		DaneGlobalne.dajKomDlg().pokaz("Data okresu sprawozdawczego od jest póniejsza od daty okresu sprawozdawczego do",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
		DaneGlobalne.dajLogBld().dodajBlad("Data okresu sprawozdawczego od jest póniejsza od daty okresu sprawozdawczego do",0,null);
		rokStart.requestFocusInWindow();
		return false;
	}
	// Within the same year, the months must not be reversed; for example, month 3 to month 1 is
	// rejected.
	if(rokOd==rokDo && miesiacOd>miesiacDo)
	{
		DaneGlobalne.dajKomDlg().pokaz("Data okresu sprawozdawczego od jest póniejsza od daty okresu sprawozdawczego do",KomunikatDlg.BLAD,DaneGlobalne.formularzGlowny);
		DaneGlobalne.dajLogBld().dodajBlad("Data okresu sprawozdawczego od jest póniejsza od daty okresu sprawozdawczego do",0,null);
		miesiacStart.requestFocusInWindow();
		return false;
	}
//==================
	return true;
}
//=========================================================================
protected void znajdzWnioski()
{
	if(!walidujFiltr())return;
	final Vector v=new Vector();
	final Vector vKorekty=new Vector();
	
	PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() 
	{
		// These instances serve only to recognise a document's type and version. The filter bounds
		// are captured once when the callback is created, so every document is tested against the
		// same values.
		private WniosekWND wnd=new WniosekWND();
		private WniosekWND2 wnd2=new WniosekWND2();
		private WniosekWND3 wnd3=new WniosekWND3();
		private WniosekWND4 wnd4=new WniosekWND4();
		private WniosekWND5 wnd5=new WniosekWND5();
		private WniosekWND6 wnd6=new WniosekWND6(); 
		private Date d1=dataStart.dajDate();
		private Date d2=dataStop.dajDate();
		private int m1=Integer.parseInt(miesiacStart.dajWartosc()) - 1;
		private int m2=Integer.parseInt(miesiacStop.dajWartosc()) - 1;
		private int r1=Integer.parseInt(rokStart.dajWartosc());;
		private int r2=Integer.parseInt(rokStop.dajWartosc());;
		
		// Calendar months are 0-based, hence the -1 above; both bounds are the first day of their
		// month.
		private GregorianCalendar gcstart=new GregorianCalendar(r1,m1,1);
		private GregorianCalendar gcstop=new GregorianCalendar(r2,m2,1);
		//---------------------------------------------------------------
		public boolean znajdzPlik(DaneIndeksowe di)
		{
			
			// A document is ignored unless at least one of the six recogniser classes accepts its
			// type and version.
			if(wnd.dajPrefixJezeliToTenTyp(di.dajTyp(),Integer.parseInt(di.dajWersje()))==null
				&& wnd2.dajPrefixJezeliToTenTyp(di.dajTyp(),Integer.parseInt(di.dajWersje()))==null
				&& wnd3.dajPrefixJezeliToTenTyp(di.dajTyp(),Integer.parseInt(di.dajWersje()))==null
				&& wnd4.dajPrefixJezeliToTenTyp(di.dajTyp(),Integer.parseInt(di.dajWersje()))==null
				&& wnd5.dajPrefixJezeliToTenTyp(di.dajTyp(),Integer.parseInt(di.dajWersje()))==null
				&& wnd6.dajPrefixJezeliToTenTyp(di.dajTyp(),Integer.parseInt(di.dajWersje()))==null
				)return true;
			// A document with a parent id is a correction. It gets no row of its own; the parent's
			// id is recorded so the parent's row can be flagged later.
			if(di.dajIdDokumentuNad()!=null){vKorekty.add(di.dajIdDokumentuNad());return true;}
			
			// State "0" means no send date and "1" means a send date is present; it must equal the
			// selected state.
			String idStanu=(di.dajDateWyslania()==null)?"0":"1"  ;
			if(!stanWniosku.dajWartosc().equals(idStanu))return true;
			String data=di.dajDateWyslania();
			// The send date filter applies only when the record has a send date; each bound
			// is checked only when it is set.
			if(data!=null)
			{
				// The send date is split as year, month, day.
				int el1[]=analizujDate(data,"-");
				GregorianCalendar gc1=new GregorianCalendar(el1[0],el1[1]-1,el1[2]);
				if(d1!=null && gc1.getTime().before(d1))return true;
				if(d2!=null && gc1.getTime().after(d2))return true;
			}
//================Okres sprawozdawczy================
			String okres="01-" + di.dajOkresSpr();
			int el2[]=analizujDate(okres,"-");
			GregorianCalendar gc2=new GregorianCalendar(el2[2],el2[1]-1,el2[0]);
			
			String okres2="01-" + di.dajOkresSpr();
			int el3[]=analizujDate(okres2,"-");
			// For request version 1 the month is not decremented, so gc3 lands one month after
			// gc2. The lenient calendar rolls month 12 into January of the next year. The period
			// must start no earlier than gcstart and gc3 no later than gcstop. Example: with a
			// stop month of 12, a version-1 document whose period month is 12 gives a gc3 in
			// January of the following year, which is after gcstop on the first of December, so it
			// is skipped.
			GregorianCalendar gc3=new GregorianCalendar(el3[2],
					(di.dajWersjeWniosku()==1)?el3[1]:el3[1]-1,el3[0]);
			
			if(gc2.getTime().before(gcstart.getTime()))return true;
			if(gc3.getTime().after(gcstop.getTime()))return true;

//================Utwórz wiersz tabeli wynikowej===================
			String o2="";
			// The second column is filled only when dajWersje() is 1, with gc3 formatted as
			// MM-yyyy; otherwise it stays empty.
			if(Integer.parseInt(di.dajWersje())==1)
			{
				o2=String.valueOf(gc3.get(GregorianCalendar.MONTH)+1);
				if(o2.length()<2)o2="0"+o2;
				o2+="-"+String.valueOf(gc3.get(GregorianCalendar.YEAR));
			}
			v.add(new TabelaWynikowListaWnd.Wiersz(di.dajOkresSpr(),o2,di.dajDateWyslania()
				,idStanu,di.dajPlik(),false,di.dajIdDokumentu(),
				Integer.parseInt(di.dajWersje()),di.dajTyp()));
//==========
			
			return true;
		}
		//---------------------------------------------------------------
   	});
   	
   	// A row's korekty flag is set when its idDokumentu appears, by equals, among the parent ids of
   	// the collected corrections.
   	TabelaWynikowListaWnd.Wiersz tbwa[]=new TabelaWynikowListaWnd.Wiersz[v.size()];
   	for(int i=0;i<v.size();i++)
   	{
   		tbwa[i]=(TabelaWynikowListaWnd.Wiersz)v.elementAt(i);
   		tbwa[i].korekty=vKorekty.contains(tbwa[i].idDokumentu);
   	}
   	tabela.ustawWiersze(tbwa);
   	// An empty result shows an information dialog; otherwise the table is sorted.
   	if(tbwa.length==0)
   	{
   		DaneGlobalne.dajKomDlg().pokaz("Brak danych do wyświetlenia",KomunikatDlg.INFORMACJA,DaneGlobalne.formularzGlowny);
   		DaneGlobalne.dajLogBld().loguj("Brak danych do wyświetlenia");
   	}
   	else tabela.sortuj();
}
//=========================================================================================
public void ustawParametryWejsciowe(IParametry parametryWejsciowe) { this.parametryWejsciowe=parametryWejsciowe;}
//=========================================================================================
private int[] analizujDate(String data,String token)
{
	int elementy[]=new int[3];
	StringTokenizer st=new StringTokenizer(data,token);
	elementy[0]=Integer.parseInt(st.nextToken());
	elementy[1]=Integer.parseInt(st.nextToken());
	elementy[2]=Integer.parseInt(st.nextToken());
	return elementy;
}
//==========================================================================
public CLWyborDaty dajDataStart()
{
	return dataStart;
}

public CLWyborDaty dajDataStop()
{
	return dataStop;
}

public CLMiesiac dajMiesiacStart()
{
	return miesiacStart;
}
public CLMiesiac dajMiesiacStop()
{
	return miesiacStop;
}
public CLRok dajRokStart()
{
	return rokStart;
}
public CLRok dajRokStop()
{
	return rokStop;
}
//==========================================================================================
public void akcjaAnuluj()
{
	DaneGlobalne.eh.anuluj();
}
public CLStanWniosku dajStanWniosku(){return stanWniosku;}
//==========================================================================================
}

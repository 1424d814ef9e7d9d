/*
 * Builds the main window's Swing screen: a top menu, an information strip below it, a hidden
 * bottom button panel, an optional side panel, and one scrollable area per page of the loaded
 * form. inicjalizacjaKlasy places the fixed header pieces and fills the static dimension fields
 * that every later page and side panel is positioned from, so it must run before wczytajWniosek,
 * dodaj or ustawPanelBoczny. wczytajWniosek walks a page, section and control node list, creates
 * each control by reflection from its element name, and configures it from its attributes.
 * Listeners then link a few fields to each other, and a page-state stack supports going back.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.text.JTextComponent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranlogowania.EkranLogowania;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP7;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP8;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLEtykieta;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLEtykietaLista;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLOkresSprawozdawczy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLRysunek;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNieNieDotyczy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLUkryty;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLUkrytyWartosc;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDaty;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLMenuGlowne;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLPanelBoczny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLPanelPrzyciski;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLSekcja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IKomunikatBledu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.INazwaPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IParametryPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PanelInformacyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.StosStron;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKoloru;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikZasobow;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EFormatWniosku;

/**
 * Holds the current pages in strony and the state stack in ss; the sizes it lays out with are
 * static and so shared by all instances until czyszczenieStaticow resets them.
 */
public class KontenerKontrolek {
	/**
	 * label UI if using vertical orientation of label text
	 */
static class EtykietaPionowaUI extends BasicLabelUI{
	/**
	 * Chooses the rotation direction: true turns text clockwise so it reads top to bottom, false
	 * turns it counterclockwise so it reads bottom to top.
	 */
	protected boolean wPrawo=false;
	/**
	 * These rectangles and insets are static, so every paint call of every instance reuses them;
	 * paint resets each one before layout, so no values carry over between calls.
	 */
	private static Rectangle paintIconR = new Rectangle();
	private static Rectangle paintTextR = new Rectangle();
	private static Rectangle paintViewR = new Rectangle();
	private static Insets pvi = new Insets(0, 0, 0, 0);

	static {
		// Replaces the inherited static labelUI field of BasicLabelUI with a counterclockwise
		// instance when this class is first initialised.
		labelUI = new EtykietaPionowaUI(false);
	}

	EtykietaPionowaUI(boolean wPrawo) {
		this.wPrawo =wPrawo;
	}

	/**
	 * label UI with inversed width/height due to vertical alignment
	 */
	@Override
	public Dimension getPreferredSize(JComponent c) {
		// The superclass measures the label as horizontal text, so width and height are swapped;
		// for example, a 80x14 measurement becomes 14x80 for the rotated label.
		Dimension dim = super.getPreferredSize(c);
		return new Dimension(dim.height, dim.width);
	}

	/**
	 * label UI which rotates painted image depending on vertical
	 * alignment
	 */ 
	@Override
	public void paint(Graphics g, JComponent c) {
		
		JLabel l = (JLabel) c;
		String text = l.getText();
		Icon ic = (l.isEnabled()) ? l.getIcon() : l.getDisabledIcon();

		// A label with neither an icon nor text has nothing to paint.
		if ((ic == null) && (text == null))
			return;

		FontMetrics fm = g.getFontMetrics();
		pvi = c.getInsets(pvi);
		paintViewR.x = pvi.left;
		paintViewR.y = pvi.top;
		// The view's height and width come from the component's width and height, so layoutCL
		// places text and icon in the rotated frame, where the label's height is the run length of
		// the text.
		paintViewR.height = c.getWidth() - (pvi.left + pvi.right);
		paintViewR.width = c.getHeight() - (pvi.top + pvi.bottom);
		paintIconR.height = paintIconR.width = paintIconR.x = paintIconR.y = 0;
		paintTextR.height = paintTextR.width = paintTextR.x = paintTextR.y = 0;

		// layoutCL fills paintIconR and paintTextR in rotated coordinates and returns the text,
		// shortened with an ellipsis if it does not fit the swapped view.
		String clippedText = layoutCL(l, fm, text, ic, paintViewR, paintIconR,
				paintTextR);

		Graphics2D g2 = (Graphics2D) g;
		AffineTransform tr = g2.getTransform();
		// For the counterclockwise case, translate then rotate maps a layout point (x, y) to
		// device (y, height - x), so layout x = 0 lands on the bottom edge. For the clockwise
		// case, (x, y) maps to (width - y, x), so layout y = 0 lands on the right edge.
		if (wPrawo) {
			g2.rotate(Math.PI / 2);
			g2.translate(0, -c.getWidth());
		} else {
			g2.rotate(-Math.PI / 2);
			g2.translate(-c.getHeight(), 0);
		}

		if (ic != null) {
			ic.paintIcon(c, g, paintIconR.x, paintIconR.y);
		}

		if (text != null) {
			int textX = paintTextR.x;
			// Text is drawn from its baseline, so the ascent is added to the top of the text
			// rectangle.
			int textY = paintTextR.y + fm.getAscent();

			if (l.isEnabled()) {
				paintEnabledText(l, g, clippedText, textX, textY);
			} else {
				paintDisabledText(l, g, clippedText, textX, textY);
			}
		}

		// Restores the saved transform so anything painted after the label, such as its border, is
		// not rotated.
		g2.setTransform(tr);
	}
}
	
	/**
	 * One scrollable area per page; both wczytajWniosek and dodaj replace the whole array.
	 */
	public CLObszarPrzewijalny[] strony = null;
	public CLPanelPrzyciski panelPrzyciski = null;
	public CLMenuGlowne menuGlowne = null;
	public CLPanelBoczny panelBoczny = null;
	public PanelInformacyjny panelInformacyjny = null;
	/**
	 * Stack of screen states used by dodajStrone, czyZamknacStrone and odtworzPoprzedniaStrone.
	 */
	public StosStron ss = new StosStron();

	/**
	 * Static layout sizes in pixels, written by inicjalizacjaKlasy and dajWysokoscPanel and read
	 * whenever a page or side panel is placed.
	 */
	private static int wysokoscMenu = 0;
	private static int wysokoscInformacji = 0;
	private static int wysokoscNaglowka = 0;
	/**
	 * Stays 0 until dajWysokoscPanel is called, so pages created before that extend over the area
	 * of the bottom panel.
	 */
	private static int wysokoscPanela = 0;
	public static int szerokoscFormularzaGlownego = 0;
	public static int wysokoscFormularzaGlownego = 0;
	
	private final static int tmpWysokoscPanela = 30;
	/**
	 * Width of the strip on the right reserved for the side panel; form pages end where this strip
	 * starts.
	 */
	public final static int szerokoscPanelaBocznego=100;


	/** Wysokosc dolnego panela */
	public int dajWysokoscPanel(){
		// Also stores the fixed height in the shared static field, which later page sizes subtract
		// from the window height.
		wysokoscPanela=tmpWysokoscPanela;
		return wysokoscPanela;
	}
	
	public void inicjalizacjaKlasy() {
		try {
			// The menu and the information strip are 24 px each; the strip starts 2 px above the
			// menu's bottom, so the header is 24 + 24 - 2 = 46 px.
			wysokoscMenu = 24;
			wysokoscInformacji = 24;
			wysokoscFormularzaGlownego = DaneGlobalne.formularzGlowny.getHeight();
			szerokoscFormularzaGlownego = DaneGlobalne.formularzGlowny.getWidth()-szerokoscPanelaBocznego;
			panelPrzyciski = new CLPanelPrzyciski();
			menuGlowne = new CLMenuGlowne();
			panelInformacyjny = new PanelInformacyjny();
			// The button panel sits 4 px from the left along the bottom 30 px of the window; it
			// and the two header strips are added hidden.
			panelPrzyciski.setBounds(4, wysokoscFormularzaGlownego-30, DaneGlobalne.formularzGlowny.getWidth()-4, 30);
			DaneGlobalne.formularzGlowny.getContentPane().setBackground(DaneGlobalne.kolorTlaGk);
			DaneGlobalne.formularzGlowny.getContentPane().add(panelPrzyciski);
			panelPrzyciski.setVisible(false);
			menuGlowne.setBounds(0, 0, DaneGlobalne.formularzGlowny.getWidth(), wysokoscMenu);
			menuGlowne.setBorder(BorderFactory.createMatteBorder(1,1,1,1,DaneGlobalne.kolorRamki));
			DaneGlobalne.formularzGlowny.getContentPane().add(menuGlowne);
			menuGlowne.setVisible(false);
			panelInformacyjny.setBounds(0, wysokoscMenu-2, DaneGlobalne.formularzGlowny.getWidth(), wysokoscInformacji);
			DaneGlobalne.formularzGlowny.getContentPane().add(panelInformacyjny);
			panelInformacyjny.setVisible(false);
			// The login screen is laid out while the width is window width + 20 and before
			// wysokoscNaglowka is set, so for a 1024 px window its page is 1044 px wide and starts
			// at the previous header offset (0 on the first run).
			szerokoscFormularzaGlownego = DaneGlobalne.formularzGlowny.getWidth()+20;
			if (DaneGlobalne.ekranLogowania == null) {
				dodaj(new EkranLogowania());
			}
			wysokoscNaglowka = wysokoscInformacji+wysokoscMenu-2;
			// Final width for form pages: for a 1024 px window, 1024 - 100 = 924, which is also
			// the x where ustawPanelBoczny places the side panel.
			szerokoscFormularzaGlownego = DaneGlobalne.formularzGlowny.getWidth()-szerokoscPanelaBocznego;
		} catch(Exception e) {
			// Failures are logged and not rethrown, so the caller continues with whatever was set
			// before the exception.
			DaneGlobalne.dajLogBld().dodajBlad("inicjalizacjaKlasy", 1, e);
		}
	}
	
	/**
	 * Controls whose nazwaPola is "40" or "42"; rebuilt on each successful wczytajWniosek and read
	 * by obslugaRoku2015.
	 */
	List<JComponent> listaElementowDoObslugiRoku2015;

	public void wczytajWniosek(String nazwaWniosku,int nrWersji,String okresSpr) throws EFormatWniosku {
		//Przygotowanie podpowiedzi zgodnie z defaultowym modelem
		ToolTipManager podpowiedzi = ToolTipManager.sharedInstance();
		podpowiedzi.setInitialDelay(0);
		podpowiedzi.setDismissDelay(10000);
		podpowiedzi.setReshowDelay(0);
		NodeList nlStrony = PomocnikZasobow.dajUkladWniosku(nazwaWniosku,nrWersji);
		// With no layout, the method returns before touching strony or the 2015 list, so the
		// previous pages stay in place.
		if (nlStrony == null) {
			return;
		}
		
		listaElementowDoObslugiRoku2015 = new ArrayList<JComponent>();
		
		// sekcjaly is the vertical cursor where the next section goes on the current page; it
		// restarts at 4 for each page.
		int sekcjaly = 4;
		DaneGlobalne.eh.ileStron=nlStrony.getLength(); 
		strony = new CLObszarPrzewijalny[DaneGlobalne.eh.ileStron];
		for (int nrPanela=0;nrPanela<DaneGlobalne.eh.ileStron;nrPanela++) {
			sekcjaly = 4;
			int nrKontrolki = 0;
			Node nPanel = nlStrony.item(nrPanela);

			NodeList nlSekcje = nPanel.getChildNodes();
			strony[nrPanela] = new CLObszarPrzewijalny();
			CLObszarPrzewijalny panelBiezacy = strony[nrPanela];
			panelBiezacy.setVisible(false);		
			if (panelBiezacy != null) {
				// Each page sits below the header and spans the form width; its height is the
				// window height minus the bottom panel and header heights.
				panelBiezacy.setBounds(0,wysokoscNaglowka,szerokoscFormularzaGlownego,DaneGlobalne.formularzGlowny.getHeight()-wysokoscPanela-wysokoscNaglowka);
				panelBiezacy.setBackground(DaneGlobalne.formularzGlowny.getContentPane().getBackground());
				DaneGlobalne.formularzGlowny.dajKontener().dodaj(panelBiezacy);
				for (int nrSekcji=0;nrSekcji<nlSekcje.getLength();nrSekcji++) {
					Node nSekcja = nlSekcje.item(nrSekcji);
					// Whitespace between section elements arrives as text nodes and is skipped.
					if (nSekcja.getNodeType() != Node.TEXT_NODE) {
						int  odstep = 0;
						if (nSekcja.getAttributes().getNamedItem("odstep")!=null) {
							odstep = Integer.parseInt(nSekcja.getAttributes().getNamedItem("odstep").getNodeValue());
						} 
						nSekcja.getAttributes().getNamedItem("color").getNodeValue();
						Color kolor =  DaneGlobalne.kolorTlaGk;
						int i_wys = 10;
						if (nSekcja.getAttributes().getNamedItem("height")!=null) {
							String wysokoscTekst = nSekcja.getAttributes().getNamedItem("height").getNodeValue();
							i_wys = Integer.parseInt(wysokoscTekst);
						}
						// A white section only moves the cursor down 4 px and creates no panel or
						// controls.
						if (kolor.equals(Color.WHITE)) {
							sekcjaly+=4;
						} else {
							CLSekcja panelSekcji = new CLSekcja(kolor,panelBiezacy);							
							// Sections are 4 px from the left and 24 px narrower than the window;
							// a missing height attribute gives 10.
							panelSekcji.setBounds(4,sekcjaly,DaneGlobalne.formularzGlowny.getWidth()-24,i_wys);
							// A section declared shorter than 10 px is still filled with controls
							// but is not added to the page.
							if (i_wys>=10) {
								panelBiezacy.dodaj(panelSekcji);	
							}
							NodeList nlKontrolkiPanela = nSekcja.getChildNodes();
							for (nrKontrolki=0;nrKontrolki<nlKontrolkiPanela.getLength();nrKontrolki++) {
								Node nKontrolka = nlKontrolkiPanela.item(nrKontrolki);
								NamedNodeMap atrybuty = nKontrolka.getAttributes();
								// Only element nodes have attributes, so text nodes between
								// controls are skipped here.
								if (atrybuty != null) {
									Object oKontrolka = null;
									try {
										// The element name must be a simple class name in the
										// kontrolki package with a public no-argument constructor;
										// any failure to load or create it becomes EFormatWniosku
										// code 4.
										oKontrolka = Class.forName("pl.eldalio.sod.prezentacja.klient.gruby.kontrolki."+nKontrolka.getNodeName()).newInstance();
									} catch (InstantiationException e1) {
										throw new EFormatWniosku(4,nKontrolka.getNodeName());
									} catch (IllegalAccessException e1) {
										throw new EFormatWniosku(4,nKontrolka.getNodeName());
									} catch (ClassNotFoundException e1) {
										throw new EFormatWniosku(4,nKontrolka.getNodeName());
									}
									if (oKontrolka instanceof JComponent) {
										JComponent jc = (JComponent)oKontrolka;
										String sx="0";
										String sy="0";
										int x=0;
										int y=0;
										// Hidden controls need no position and stay at 0,0; every
										// other control must have left and top, and these must be
										// integers.
										if (!(jc instanceof CLUkryty) && !(jc instanceof CLUkrytyWartosc)) {
											sx = atrybuty.getNamedItem("left").getNodeValue();
											sy = atrybuty.getNamedItem("top").getNodeValue();
											x = Integer.parseInt(sx);
											y = Integer.parseInt(sy);
										}
										jc.setLocation(x,y);
										// The size is applied only when both width and height are
										// present; otherwise the control keeps its own default
										// size.
										if ((atrybuty.getNamedItem("width")!=null) && (atrybuty.getNamedItem("height")!=null)) {
											String szerokosc =  atrybuty.getNamedItem("width").getNodeValue();
											String wysokosc =  atrybuty.getNamedItem("height").getNodeValue();
											int h = Integer.parseInt(wysokosc);
											int w = Integer.parseInt(szerokosc);
											jc.setSize(w,h);
										}
										if ((jc instanceof CLUkrytyWartosc) && (atrybuty.getNamedItem("wartosc")!=null)) {
											CLUkrytyWartosc ukryty = (CLUkrytyWartosc)jc;
											ukryty.ustawWartosc(atrybuty.getNamedItem("wartosc").getNodeValue());
										}
										panelSekcji.add(jc);	
										if (oKontrolka instanceof CLEtykietaLista) {
											CLEtykietaLista jtf = (CLEtykietaLista)oKontrolka;
											String tekst = atrybuty.getNamedItem("text").getNodeValue();
											jtf.setText(CLEtykietaLista.dajHTML(tekst));
										}
										if ((oKontrolka instanceof IKomunikatBledu) && atrybuty.getNamedItem("komunikatBledu")!=null) {
											IKomunikatBledu  kontrolka=(IKomunikatBledu)oKontrolka;
											kontrolka.setKomunikatBledu(atrybuty.getNamedItem("komunikatBledu").getNodeValue());
											if(atrybuty.getNamedItem("komunikatBledu2")!=null){
												kontrolka.setKomunikatBledu2(atrybuty.getNamedItem("komunikatBledu2").getNodeValue());
											}
										}
											
											
										if (oKontrolka instanceof CLEtykieta) {
											CLEtykieta jtf = (CLEtykieta)oKontrolka;
											// Size 12, which is also the default when the
											// attribute is absent, gives bold Arial; any other
											// size gives plain Tahoma at that size.
											int rozmiar = PomocnikDOM.dajInt(atrybuty, "rozmiar", 12);
											if (rozmiar==12) {
												jtf.setFont(new Font("Arial",Font.BOLD,rozmiar));
											} else {
												jtf.setFont(new Font("Tahoma",Font.PLAIN,rozmiar));
											}
											jtf.setForeground(DaneGlobalne.kolorFont);
											String hex;
											if (atrybuty.getNamedItem("kolor")!=null) {
												hex = atrybuty.getNamedItem("kolor").getNodeValue();
												// A kolor of 0x0000FF in any letter case is replaced
												// by a fixed color; other values go to Color.decode,
												// which needs a number it can parse.
												if("0X0000FF".equals(hex.toUpperCase())){
													hex = "0x2c87ee";
													Color kolorEtykiety  = Color.decode(hex);
													jtf.setForeground(kolorEtykiety);
												}
												else{
													Color kolorEtykiety  = Color.decode(hex);
													jtf.setForeground(kolorEtykiety);
												}
											}
											String tekst;
											if (atrybuty.getNamedItem("hint")!=null) {
												// The tooltip key can gain a suffix that depends on
												// the reporting period; see ustawPodpowiedz.
												ustawPodpowiedz(jtf,atrybuty.getNamedItem("hint").getNodeValue(),okresSpr);
												podpowiedzi.registerComponent(jtf);
											}
											tekst = atrybuty.getNamedItem("text").getNodeValue();
											// A komorka label is drawn as a table cell: black
											// border, opaque fill from the given hex color,
											// content centred; with no styl its text is wrapped in
											// HTML centre tags.
											if (atrybuty.getNamedItem("komorka")!=null) {
												jtf.setBorder(BorderFactory.createLineBorder(Color.BLACK));
												String kolorKomorki = atrybuty.getNamedItem("komorka").getNodeValue();
												jtf.setOpaque(true);				
												jtf.setBackground(PomocnikKoloru.dajZHex(kolorKomorki));
												jtf.setHorizontalAlignment(SwingConstants.CENTER);
												jtf.setVerticalAlignment(SwingConstants.CENTER);
												if (atrybuty.getNamedItem("styl") != null) {
													String styl = atrybuty.getNamedItem("styl").getNodeValue();
													if ("pionowy".equals(styl)) {
														// A vertical label always uses the counterclockwise
														// UI, so its text reads bottom to top.
														jtf.setUI(new EtykietaPionowaUI(false));
													}
													// HTML wrapping lets the label break long text onto
													// several lines; other styles keep plain single-line
													// text.
													if ("zwijaj".equals(styl)) {
														jtf.setText("<html>"+tekst+"</html>");
													} else {
														jtf.setText(tekst);
													}
												} else {
													jtf.setText("<html><center>"+tekst+"</center></html>");
												}
											} else {
												if (atrybuty.getNamedItem("styl") != null) {
													String styl = atrybuty.getNamedItem("styl").getNodeValue();
													if ("pionowy".equals(styl)) {
														jtf.setUI(new EtykietaPionowaUI(false));
													}
													if ("zwijaj".equals(styl)) {
														jtf.setText("<html>"+tekst+"</html>");
													} else {
														jtf.setText(tekst);
													}
												} else {
													jtf.setText(tekst);
												}			
											}
											obslugaAtrybutuEdycja(okresSpr, atrybuty, jc);
										}
										if (oKontrolka instanceof CLRysunek) {
											CLRysunek jtf = (CLRysunek)oKontrolka;
											String zasob =  atrybuty.getNamedItem("zasob").getNodeValue();
											jtf.ustawRysunek(zasob);
										}
										if ((oKontrolka instanceof IWartoscPola)) {
											IWartoscPola wp = (IWartoscPola)oKontrolka;
											// Every value field must be bound to a document path;
											// without xpath the form is rejected with code 1.
											if (atrybuty.getNamedItem("xpath") == null) {
												throw new EFormatWniosku(1,oKontrolka.getClass().getName());
											}
											String xPath = atrybuty.getNamedItem("xpath").getNodeValue();
											wp.ustawXPATH(xPath);
											
											obslugaAtrybutuEdycja(okresSpr,atrybuty,jc);
											
											przypiszZdarzenie(jc);
										}
										if ((oKontrolka instanceof IWalidacja)) {
											IWalidacja wp = (IWalidacja)oKontrolka;
											// Fields default to required; only an explicit
											// wymagane of "N" makes them optional, and any other
											// value keeps them required.
											wp.ustawWymagane("T");
											if (atrybuty.getNamedItem("wymagane") != null) {
												String wymagane = atrybuty.getNamedItem("wymagane").getNodeValue();
												if ("N".equals(wymagane)) {
													wp.ustawWymagane("N");
												}
											}
										}
										if ((oKontrolka instanceof IDlugoscPola)) {// Jeżeli komponent ma określoną długość
											IDlugoscPola idp = (IDlugoscPola)oKontrolka;	
											if (atrybuty.getNamedItem("dlugosc") != null) {
												String dlugoscStr = atrybuty.getNamedItem("dlugosc").getNodeValue();
												int dlugosc = 0;
												// A dlugosc that is not an integer rejects the form
												// with code 3.
												try{
													dlugosc = Integer.parseInt(dlugoscStr);
												}catch(Exception e){
													throw new EFormatWniosku(3,oKontrolka.getClass().getName());
												}												
												idp.ustawDlugoscPola(dlugosc);
											}
										}
										if ((oKontrolka instanceof INazwaPola)) {// Jeżeli komponent ma określoną nazwę pola
											INazwaPola idp = (INazwaPola)oKontrolka;	
											if (atrybuty.getNamedItem("nazwaPola") != null) {
												String nazwaPola= atrybuty.getNamedItem("nazwaPola").getNodeValue();
												idp.ustawNazwaPola(nazwaPola);

												// Fields named "40" or "42" are collected so
												// obslugaRoku2015 can later lock or unlock them.
												if ("40".equals(nazwaPola) || "42".equals(nazwaPola))
													listaElementowDoObslugiRoku2015.add(jc);
											}
										}
										if ((oKontrolka instanceof IParametryPola)) {// Jeżeli komponent ma określone jakieś parametry pola
											IParametryPola idp = (IParametryPola)oKontrolka;	
											if (atrybuty.getNamedItem("wartoscMaksymalna") != null) {
												String wartoscMaks= atrybuty.getNamedItem("wartoscMaksymalna").getNodeValue();
												idp.ustawWartoscMaksymalna(wartoscMaks);
											}
											if (atrybuty.getNamedItem("czyMoznaUjemna") != null) {
												String czyMoznaUjemna= atrybuty.getNamedItem("czyMoznaUjemna").getNodeValue();
												idp.ustawCzyMoznaUjemna(czyMoznaUjemna);
											}	
											if (atrybuty.getNamedItem("autouzupelnianie") != null) {
												String autouzupelnianie= atrybuty.getNamedItem("autouzupelnianie").getNodeValue();
												idp.ustawAutouzupelnianie(autouzupelnianie);
											}
											if (atrybuty.getNamedItem("liczbaMiejscPrzedPrzecinkiem") != null) {
												String liczbaPrzedPrzec= atrybuty.getNamedItem("liczbaMiejscPrzedPrzecinkiem").getNodeValue();
												idp.ustawLiczbeMiejscPrzedPrzecinkiem(liczbaPrzedPrzec);
											}
											if (atrybuty.getNamedItem("liczbaMiejscPoPrzecinku") != null) {
												String liczbaPoPrzec= atrybuty.getNamedItem("liczbaMiejscPoPrzecinku").getNodeValue();
												idp.ustawLiczbeMiejscPoPrzecinku(liczbaPoPrzec);
											}
										}
										// The section grows to fit each control's bottom edge plus
										// 1 px; for example, a control at top 20 with height 18
										// makes a 10 px section 39 px high.
										int h = jc.getSize().height;
										if (panelSekcji.getSize().height < y+h) {
											panelSekcji.setSize(panelSekcji.getSize().width, y+h+1);
										}
									}
								}
							}
							// After all controls, the section gets its odstep gap; the cursor then
							// moves by the section height minus 1, so neighbouring sections
							// overlap by one pixel. A section at 4 that ends up 44 px high puts
							// the next one at 47.
							panelSekcji.setSize(panelSekcji.getWidth(), panelSekcji.getHeight() + odstep);
							sekcjaly+= panelSekcji.getHeight()-1;
							// The page's scrollable height is kept 12 px below the lowest section,
							// so 4 + 44 gives 60.
							if (panelBiezacy.dajWysokoscObszaruKlienta()< panelSekcji.getY() + panelSekcji.getSize().height) {
								panelBiezacy.ustawWysokoscObszaruKlienta(panelSekcji.getY() + panelSekcji.getSize().height+12);
							}
						}						
					}
				}
			}
		}	
		// Only the first page is shown; all others were created hidden.
		if ((strony!=null) && (strony.length>0) && (strony[0] != null)) {
			strony[0].setVisible(true);
		}
	}

	private void obslugaAtrybutuEdycja(String okresSpr, NamedNodeMap atrybuty,
			JComponent jc) {
		// Without an edycja attribute, the control's enabled state is left unchanged.
		if(atrybuty.getNamedItem("edycja") != null){
			String edycja = atrybuty.getNamedItem("edycja").getNodeValue();
			// "N" disables the control; any other value, including "2014" and "2015", enables it
			// before the year check below.
			jc.setEnabled(!"N".equals(edycja));
			
			if (okresSpr != null) {
				String okres = okresSpr.toString();
				// The year is taken from character 3 onward, which matches the MM-yyyy period
				// format ustawPodpowiedz parses; "03-2015" gives 2015, so "2014" controls are
				// disabled and "2015" controls are enabled.
				String rokSprawozdawczy = okres.substring(3, okres.length());
				if("2014".equals(edycja)){
					int rok = Integer.parseInt(rokSprawozdawczy);
					jc.setEnabled(rok < 2015);
				}else if("2015".equals(edycja)){
					int rok = Integer.parseInt(rokSprawozdawczy);
					jc.setEnabled(rok >= 2015);
				}
			}
		}
	}
	
	/**
	 * Requires a prior wczytajWniosek to have built the list; only text components in it are
	 * affected.
	 */
	public void obslugaRoku2015(boolean czyRokMinimum2015){
		for(JComponent jc : listaElementowDoObslugiRoku2015){
			if (jc instanceof JTextComponent){
				JTextComponent jtc = (JTextComponent) jc;
				jtc.setEditable(czyRokMinimum2015);
				// Locking a field also empties it, so no value is left in a field the user cannot
				// edit.
				if(!czyRokMinimum2015)
					jtc.setText("");
			}
		}
	}
	
	/**
	 * Replaces strony with a single page that holds the given screen, and shows it at once; an
	 * IEkran screen also becomes the current screen in DaneGlobalne.
	 */
	public void dodaj(JComponent ekran) {
		if (ekran instanceof IEkran) {
			DaneGlobalne.ustawBiezacyEkran((IEkran)ekran);
		}
		try {
			CLObszarPrzewijalny tmpObs;
			strony = new CLObszarPrzewijalny[1];
			strony[0] = tmpObs = new CLObszarPrzewijalny();
			if (tmpObs != null) {
				strony[0].setVisible(false);
				strony[0].setBounds(0,wysokoscNaglowka,szerokoscFormularzaGlownego,DaneGlobalne.formularzGlowny.getHeight()-wysokoscPanela-wysokoscNaglowka);
				strony[0].setBackground(DaneGlobalne.formularzGlowny.getContentPane().getBackground());
				DaneGlobalne.formularzGlowny.dajKontener().dodaj(strony[0]);
				// The screen is 18 px narrower than its page, and the page's scrollable height is
				// set to the screen's own height.
				ekran.setBounds(0,0,strony[0].getWidth()-18,strony[0].getHeight());
				strony[0].dodaj(ekran);
				strony[0].setVisible(true);
				strony[0].ustawWysokoscObszaruKlienta(ekran.getHeight());
			}
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("dodaj", 1, e);
		}
	}
	/**
	 * Removes the panel from the content pane without repainting; ustawPanelBoczny repaints after
	 * adding the replacement.
	 */
	public void usunPanelBoczny() {
		if (panelBoczny != null)  {
			DaneGlobalne.formularzGlowny.getContentPane().remove(panelBoczny);			
			panelBoczny = null;
		}
	}
	
	public void ustawPanelBoczny(CLPanelBoczny panel) {
		// A null argument leaves the current side panel in place.
		if (panel == null) {
			return;
		}
		usunPanelBoczny();
		panelBoczny = panel;
		// The side panel fills the 100 px strip right of the form pages, between the header and
		// the bottom panel.
		panelBoczny.setBounds(szerokoscFormularzaGlownego,wysokoscNaglowka,szerokoscPanelaBocznego,wysokoscFormularzaGlownego-wysokoscNaglowka-wysokoscPanela);
		DaneGlobalne.formularzGlowny.getContentPane().add(panelBoczny);
		DaneGlobalne.formularzGlowny.getContentPane().repaint();
	}

	public void dodajStrone(IStanEkranu ise) {
		ss.dodajStrone(ise);
	}
	
	/**
	 * Returns false when the stack yields no state; otherwise the result is that state's own
	 * walidacja.
	 */
	public boolean czyZamknacStrone() {
		IStanEkranu ise = ss.wezStrone();
		if (ise == null) {
			return false;
		}
		return ise.walidacja();
	}



	public void odtworzPoprzedniaStrone() {
		// Restores the state returned by zdejmijStrone; if there is none, nothing happens.
		IStanEkranu ise = ss.zdejmijStrone();
		if (ise == null) {
			return;
		}
		ise.odtworzEkran();
	}

	/**
	 * Adds cross-field listeners only for two specific field bindings: the reporting-period field
	 * and the employment end-date field.
	 */
	private static void przypiszZdarzenie(JComponent kontrolka) {
		if (!(kontrolka instanceof IWartoscPola)) {
			return;
		}
		IWartoscPola iww = (IWartoscPola)kontrolka;
		if (kontrolka instanceof CLOkresSprawozdawczy){
			final CLOkresSprawozdawczy pole = (CLOkresSprawozdawczy) kontrolka;
			if("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iww.dajXpath())){
				pole.dajRok().addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						// The listener acts only when the current application is a WniosekINFDP
						// and not a WniosekINFDP7 or WniosekINFDP8.
						if(!(DaneGlobalne.biezacyWniosek instanceof WniosekINFDP) || DaneGlobalne.biezacyWniosek instanceof WniosekINFDP7 || DaneGlobalne.biezacyWniosek instanceof WniosekINFDP8){
							return;
						}
						WniosekINFDP wn = (WniosekINFDP)DaneGlobalne.biezacyWniosek;
						// The minimum wage is looked up for the year before the selected one:
						// choosing 2016 reads key "2015", and a missing entry gives "0,00". A year
						// value that is not a number makes parseInt throw.
						int rok = Integer.parseInt(pole.dajRok().dajWartosc())-1;
						String wartosc = (String)wn.htWynagrodzeniaMinimalne.get(String.valueOf(rok));
						if(wartosc == null)
							wartosc = "0,00";
						final String wart = wartosc;
						
						// Walks every control of the pages held by DaneGlobalne.cc and copies the
						// wage into the field bound to wynMinimalne.
						PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
							
							public void wywolaj(IWolacz iw) {
								if(!(iw instanceof IWartoscPola))
									return;
								IWartoscPola iww = (IWartoscPola)iw;
								if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne".equals(iww.dajXpath())) {
									iww.ustawWartosc(wart);
								}
							}
						}, DaneGlobalne.cc.strony);
						
					}
				});
			}
		}
		
		if (kontrolka instanceof CLWyborDaty) {
			CLWyborDaty wyborDaty = (CLWyborDaty)kontrolka;

			if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia".equals(iww.dajXpath())) {
				final PdTextField pole = wyborDaty.dajPoleDaty();
				pole.getDocument().addDocumentListener(new DocumentListener() {
					
					// Both insertions and removals recompute the flag. Replacing the text fires a
					// removal and then an insertion, so the flag passes through empty before its
					// final value.
					public void removeUpdate(DocumentEvent e) {
						sprawdzZaznaczenie(pole.getText());
					}
					
					public void insertUpdate(DocumentEvent e) {
						sprawdzZaznaczenie(pole.getText());
					}
					
					// Attribute changes do not alter the date text, so they are ignored.
					public void changedUpdate(DocumentEvent e) {
						
					}
				});
			}
		} 
	}

	/**
	 * Sets the field bound to rozwStosPracy to "1" when the end date has any text, and to empty
	 * when the date is empty.
	 */
	private static void sprawdzZaznaczenie(final String wartosc) {
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			
			public void wywolaj(IWolacz iw) {
				if(!(iw instanceof IWartoscPola))
					return;
				IWartoscPola iww = (IWartoscPola)iw;
				if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy".equals(iww.dajXpath())) {
					if ("".equals(wartosc)) {
						iww.ustawWartosc("");	
					} else {
						iww.ustawWartosc("1");
					}
				}
			}
		}, DaneGlobalne.cc.strony);
	}

	private static void ustawPodpowiedz(JComponent komponent, String hint,String okresSpr) {
		// Only hints ending in "#" get a period suffix, and only when a reporting period is given.
		if ((okresSpr != null) && (hint.endsWith("#"))) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
			try {
				// MM-yyyy dates parse to the first day of the month, so "12-2012" itself is not
				// after data2012 and gets 3; "05-2011" gets 3, "01-2013" gets 4, and anything up
				// to December 2009 gets 1.
				Date okres = dateFormat.parse(okresSpr);
				Date data = dateFormat.parse("12-2009");
				Date data2010 = dateFormat.parse("12-2010");
				Date data2012 = dateFormat.parse("12-2012");
				
				if (okres.after(data2012)) {
					hint+="4";
				} else if (okres.after(data2010)) {
					hint+="3";
				} else if (okres.after(data)) {
					hint+="2";
				} else {
					hint+="1";
				}				
			} catch (ParseException e) {
			}
		}
		// The final hint is a key into the tooltip text store, not the tooltip text itself.
		komponent.setToolTipText(DaneGlobalne.tekstyPodpowiedziXML.dajTekst(hint));
	}
	
	/**
	 * czyszczenie statycznych pol obiektu
	 */
	public static void czyszczenieStaticow(){
		// After this reset, inicjalizacjaKlasy and dajWysokoscPanel must run again before pages or
		// side panels are placed, or they will be laid out with zero sizes.
		wysokoscMenu = 0;
		wysokoscInformacji = 0;
		wysokoscNaglowka = 0;
		wysokoscPanela = 0;
		szerokoscFormularzaGlownego = 0;
		wysokoscFormularzaGlownego = 0;
	}
	
	private static void poleNieWymagane(CLTakNieNieDotyczy clTakNie){
		// Marks the yes/no/not-applicable control as optional by passing the same "N" flag that
		// the wymagane attribute uses.
		clTakNie.ustawWymagane("N");
	}
	
}

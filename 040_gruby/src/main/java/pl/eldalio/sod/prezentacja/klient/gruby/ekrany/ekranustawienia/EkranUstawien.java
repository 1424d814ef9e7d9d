/*
 * Builds the advanced-settings panel: a SOAP server address plus a proxy section whose three mode
 * checkboxes choose no proxy, automatic detection or manual HTTP and optional SSL host and port.
 * Every editable control is a CLPoleUstawien keyed by a parameter name and listed in pola, so
 * loading, change detection and saving all loop over the same list against
 * DaneGlobalne.parametryKonf. The constructor builds the controls, fills them from the stored
 * parameters and registers a page state whose validation runs zapiszUstawienia. Saving checks
 * manual mode, asks for confirmation only when something changed, writes every field and reloads
 * HttpProxy.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranustawienia;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.HttpProxy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

public class EkranUstawien extends JPanel implements IEkran {

	/**
	 * All settings controls, in the order set at the end of initComponents; a new control must be
	 * added there to be loaded, compared and saved.
	 */
	private CLPoleUstawien[] pola;

	public EkranUstawien() {
		super();
		DaneGlobalne.eh.usunStaryWniosek();
		DaneGlobalne.cc.usunPanelBoczny();

		// Published before initComponents because the error dialog in czyMoznaZapisacUstawienia
		// uses DaneGlobalne.ekranUstawien as its parent.
		DaneGlobalne.ekranUstawien = this;
		initComponents();
		// Must follow initComponents, since it reads pola and the checkbox fields that
		// initComponents creates.
		initValues();
		DaneGlobalne.cc.dodaj(this);

		// The page state's id is the dajInfo title, and its validation returns the result of
		// zapiszUstawienia, calling usunStaryWniosek again only when that result is true.
		DaneGlobalne.cc.dodajStrone(new IStanEkranu() {

			@Override
			public String idStrony() {
				return dajInfo();
			}

			@Override
			public void odtworzEkran() {

			}

			@Override
			public boolean walidacja() {

				if (zapiszUstawienia()) {
					DaneGlobalne.eh.usunStaryWniosek();
					return true;
				} else
					return false;

			}

		});
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski
						.dajPrzyciskZapisz(), true);
	}

	/**
	 * Checks only manual mode: the HTTP host and port must be non-empty, and when the same-proxy
	 * box is cleared the SSL host and port must be too. Messages are joined into one text, shown
	 * in an error dialog and logged; any message makes the result false, and with manual mode off
	 * the result is always true.
	 */
	private boolean czyMoznaZapisacUstawienia() {
		StringBuilder sb = new StringBuilder();

		// dajWartosc returns null for a disabled field, so null and empty both count as missing.
		if (reczne.isSelected()
				&& (serwerProxy.dajWartosc() == null
						|| serwerProxy.dajWartosc().isEmpty()
						|| portProxy.dajWartosc() == null || portProxy
						.dajWartosc().isEmpty()))
			sb.append("W przypadku wybrania konfiguracji ręcznej należy podać adres i "
					+ "port serwera proxy dla protokołu http.\n");

		if (reczne.isSelected()
				&& !tenSamSerwerProxy.isSelected()
				&& (serwerProxySSL.dajWartosc() == null
						|| serwerProxySSL.dajWartosc().isEmpty()
						|| portProxySSL.dajWartosc() == null || portProxySSL
						.dajWartosc().isEmpty()))
			sb.append("W przypadku wybrania konfiguracji ręcznej oraz różnych serwerów proxy "
					+ "dla protokołów HTTP i SSL należy podać także adres i "
					+ "port serwera proxy dla protokołu SSL.\n");

		if (sb.length() > 0) {
			DaneGlobalne.dajKomDlg().pokaz(sb.toString(),
					KomunikatDlg.BLAD,
					DaneGlobalne.ekranUstawien);
			DaneGlobalne.dajLogBld().dodajBlad(sb.toString(),
					0, null);
			return false;
		}
		return true;
	}

	@Override
	public String dajInfo() {
		// This title also serves as the page id registered in the constructor.
		return "USTAWIENIA ZAAWANSOWANE";
	}

	@Override
	public void akcjaAnuluj() {
		DaneGlobalne.eh.anuluj();
	}

	/**
	 * Returns true when nothing changed, or when the user confirmed and the settings were written;
	 * returns false on failed validation or a No answer, leaving the stored parameters untouched.
	 */
	public boolean zapiszUstawienia() {

		//walidacja ustawien
		if (!czyMoznaZapisacUstawienia())
			return false;

		if (czyZmianaUstawien()) {
			String napis = "Dokonałeś zmian parametrów mających wpływ na działanie programu."
					+ "Czy na pewno zapisać zmiany?";
			String tytul = "Zmiana w parametrach programu";
			Object[] opcje = { "Tak", "Nie" };

			// With custom options the result is the chosen index, so Tak gives 0, which equals
			// YES_OPTION; closing the dialog gives a different value and counts as No.
			int odpowiedz = JOptionPane.showOptionDialog(
					DaneGlobalne.formularzGlowny, napis, tytul,
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
					null, opcje, opcje[0]);
			if (odpowiedz == JOptionPane.YES_OPTION) {
				zapiszUstawieniaDoPliku();
				HttpProxy.reload();
				return true;

			}
			else
				return false;

		}
		return true;

	}

	/**
	 * Copies every field's current value into parametryKonf under its key, then persists them with
	 * a single zapiszParametry call. Disabled fields give null, so with manual mode off the proxy
	 * hosts, ports and same-proxy flag are stored as null.
	 */
	private void zapiszUstawieniaDoPliku() {
		for (int i = 0; i < pola.length; i++) {
			CLPoleUstawien pole = pola[i];
			DaneGlobalne.parametryKonf.ustawParametr(pole.dajParametr(),
					pole.dajWartosc());
		}
		DaneGlobalne.parametryKonf.zapiszParametry();
	}

	/**
	 * Fills each control from the value stored under its key, then enables or disables the proxy
	 * fields from the loaded checkboxes. Unlike the listeners, this disabling does not clear the
	 * text fields.
	 */
	private void initValues() {
		for (CLPoleUstawien pole : pola)
			pole.ustawWartosc(DaneGlobalne.parametryKonf.dajParametr(pole
					.dajParametr()));

		// Manual fields stay enabled only when reczne is the sole ticked mode; stored bezProxy=T
		// together with reczne=T still disables them, and the same-proxy box is forced to
		// selected.
		if (bezProxy.isSelected() || wykrywajAutomatycznie.isSelected()
				|| !reczne.isSelected()) {
			serwerProxy.setEnabled(false);
			serwerProxyLabel.setEnabled(false);
			portProxy.setEnabled(false);
			portProxyLabel.setEnabled(false);
			tenSamSerwerProxy.setEnabled(false);
			tenSamSerwerProxy.setSelected(true);
			serwerProxySSL.setEnabled(false);
			serwerProxySSLLabel.setEnabled(false);
			portProxySSL.setEnabled(false);
			portProxySSLLabel.setEnabled(false);
		} else {

			// In manual mode the SSL fields follow the stored same-proxy flag: when it is cleared,
			// separate SSL host and port are editable.
			if (!tenSamSerwerProxy.isSelected()) {

				serwerProxySSL.setEnabled(true);
				serwerProxySSLLabel.setEnabled(true);
				portProxySSL.setEnabled(true);
				portProxySSLLabel.setEnabled(true);

			} else {

				serwerProxySSL.setEnabled(false);
				serwerProxySSLLabel.setEnabled(false);
				portProxySSL.setEnabled(false);
				portProxySSLLabel.setEnabled(false);
			}

		}
	}

	/**
	 * 
	 * @param widocznosc
	 *            true - wlaczony, false - wylaczony
	 */
	private void ustawWidocznoscReczne(boolean widocznosc) {

		// Both branches reset the same-proxy box to selected and disable and clear the SSL fields,
		// so any mode switch drops a separate SSL proxy; turning manual off also clears the HTTP
		// host and port.
		if (widocznosc) {

			serwerProxy.setEnabled(true);

			serwerProxyLabel.setEnabled(true);
			portProxy.setEnabled(true);
			portProxyLabel.setEnabled(true);
			tenSamSerwerProxy.setEnabled(true);
			tenSamSerwerProxy.setSelected(true);
			ustawWidocznoscTenSamSerwerProxy(true);
		} else {

			serwerProxy.setEnabled(false);
			serwerProxy.ustawWartosc("");
			serwerProxyLabel.setEnabled(false);
			portProxy.setEnabled(false);
			// For the port field an empty string is not parsed; it takes the branch that sets the
			// text to null.
			portProxy.ustawWartosc("");
			portProxyLabel.setEnabled(false);
			tenSamSerwerProxy.setEnabled(false);
			tenSamSerwerProxy.setSelected(true);

			ustawWidocznoscTenSamSerwerProxy(true);

		}

	}

	/**
	 * 
	 * @param checked
	 *            true - sa takie same serwery proxy, false - sa rozne
	 */
	private void ustawWidocznoscTenSamSerwerProxy(boolean checked) {
		// Cleared means separate proxies, so the SSL host and port become editable; selected
		// disables them and clears their text.
		if (!checked) {

			serwerProxySSL.setEnabled(true);

			serwerProxySSLLabel.setEnabled(true);
			portProxySSL.setEnabled(true);
			portProxySSLLabel.setEnabled(true);

		} else {

			serwerProxySSL.setEnabled(false);
			serwerProxySSL.ustawWartosc("");
			serwerProxySSLLabel.setEnabled(false);
			portProxySSL.setEnabled(false);
			portProxySSL.ustawWartosc("");
			portProxySSLLabel.setEnabled(false);

		}

	}

	/**
	 * Creates each control with its parameter key, which is the name parametryKonf stores its
	 * value under, lays out two titled panels stacked vertically, wires the mode listeners and
	 * finally fills pola.
	 */
	private void initComponents() {

		jPanel1 = new JPanel();
		serwerLabel = new JLabel();
		serwer = new CLPoleUstawienTextField("serwer");
		jPanel2 = new JPanel();
		bezProxy = new CLPoleUstawienCheckbox("bezProxy");
		wykrywajAutomatycznie = new CLPoleUstawienCheckbox(
				"wykrywajAutomatycznie");
		reczne = new CLPoleUstawienCheckbox("reczne");
		jPanel3 = new JPanel();
		serwerProxyLabel = new JLabel();
		serwerProxy = new CLPoleUstawienTextField("serwerProxy");
		portProxyLabel = new JLabel();
		portProxy = new CLPoleUstawienFormattedTextField("portProxy");
		tenSamSerwerProxy = new CLPoleUstawienCheckbox("tenSamSerwerProxy");
		serwerProxySSLLabel = new JLabel();
		serwerProxySSL = new CLPoleUstawienTextField("serwerProxySSL");
		portProxySSLLabel = new JLabel();
		portProxySSL = new CLPoleUstawienFormattedTextField("portProxySSL");

		setBackground(DaneGlobalne.kolorKlienta);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		jPanel1.setBorder(BorderFactory
				.createTitledBorder("Konfiguracja adresu serwera SOAP"));

		GridBagLayout jPanel1Layout = new GridBagLayout();
		// Two columns: a 200-pixel label and a 300-pixel field; all extra width goes to the field,
		// since its weight is 3 and the label's is 0.
		jPanel1Layout.columnWidths = new int[] { 200, 300 };
		jPanel1Layout.rowHeights = new int[] { 23 };
		jPanel1Layout.columnWeights = new double[] { 0, 3 };
		jPanel1.setLayout(jPanel1Layout);
		jPanel1.setMaximumSize(new Dimension(550, 53));
		jPanel1.setMinimumSize(new Dimension(550, 53));
		jPanel1.setPreferredSize(new Dimension(550, 53));

		serwerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		serwerLabel.setText("Serwer SOAP");
		serwerLabel.setToolTipText("");
		serwerLabel.setAlignmentX(2F);
		serwerLabel.setMaximumSize(new Dimension(200, 23));
		serwerLabel.setMinimumSize(new Dimension(200, 23));
		serwerLabel.setPreferredSize(new Dimension(200, 23));
		jPanel1.add(serwerLabel, new GridBagConstraints());

		serwer.setMaximumSize(new Dimension(300, 23));
		serwer.setMinimumSize(new Dimension(200, 23));
		serwer.setPreferredSize(new Dimension(300, 20));
		jPanel1.add(serwer, new GridBagConstraints());

		add(jPanel1);

		jPanel2.setBorder(BorderFactory
				.createTitledBorder("Konfiguracja serwera proxy do połączenia z internetem"));
		jPanel2.setLayout(new GridBagLayout());
		jPanel2.setMaximumSize(new Dimension(550, 190));
		jPanel2.setMinimumSize(new Dimension(550, 190));
		jPanel2.setPreferredSize(new Dimension(550, 100));

		bezProxy.setText("Bez serwera proxy");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		// The mode checkboxes act like a radio group only on selection, where ticking one clears
		// the other two. Unticking bezProxy or wykrywajAutomatycznie leaves all three clear, which
		// the save check accepts.
		bezProxy.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (bezProxy.isSelected()) {
					wykrywajAutomatycznie.setSelected(false);
					reczne.setSelected(false);
					ustawWidocznoscReczne(false);
				}
			}
		});
		jPanel2.add(bezProxy, gridBagConstraints);

		wykrywajAutomatycznie.setText("Wykryj ustawienia automatycznie");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		wykrywajAutomatycznie.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (wykrywajAutomatycznie.isSelected()) {
					bezProxy.setSelected(false);
					reczne.setSelected(false);
					ustawWidocznoscReczne(false);
				}
			}
		});
		jPanel2.add(wykrywajAutomatycznie, gridBagConstraints);

		reczne.setText("Konfiguracja ręczna");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		reczne.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Unlike the other two, reczne acts on both states: ticking enables the HTTP
				// fields, unticking disables and clears them.
				if (reczne.isSelected()) {
					wykrywajAutomatycznie.setSelected(false);
					bezProxy.setSelected(false);
					ustawWidocznoscReczne(true);
				} else
					ustawWidocznoscReczne(false);
			}
		});
		jPanel2.add(reczne, gridBagConstraints);

		jPanel3.setBorder(BorderFactory.createEtchedBorder());

		GridBagLayout jPanel3Layout = new GridBagLayout();
		// Components sit in even columns and rows (0, 2, 4, 6 and 0, 2, 4); the odd entries are
		// fixed 5-pixel gaps that hold nothing.
		jPanel3Layout.columnWidths = new int[] { 0, 5, 0, 5, 0, 5, 0 };
		jPanel3Layout.rowHeights = new int[] { 0, 5, 0, 5, 0 };
		jPanel3.setLayout(jPanel3Layout);

		serwerProxyLabel.setText("Serwer proxy HTTP");
		serwerProxyLabel.setMaximumSize(new Dimension(200, 23));
		serwerProxyLabel.setMinimumSize(new Dimension(200, 23));
		serwerProxyLabel.setPreferredSize(new Dimension(200, 23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel3.add(serwerProxyLabel, gridBagConstraints);

		serwerProxy.setMaximumSize(new Dimension(100, 23));
		serwerProxy.setMinimumSize(new Dimension(100, 23));
		serwerProxy.setPreferredSize(new Dimension(100, 23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel3.add(serwerProxy, gridBagConstraints);

		portProxyLabel.setText("Port:");
		portProxyLabel.setMaximumSize(new Dimension(50, 23));
		portProxyLabel.setMinimumSize(new Dimension(50, 23));
		portProxyLabel.setPreferredSize(new Dimension(30, 23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel3.add(portProxyLabel, gridBagConstraints);

		portProxy.setMaximumSize(new Dimension(50, 23));
		portProxy.setMinimumSize(new Dimension(50, 23));
		portProxy.setPreferredSize(new Dimension(50, 23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel3.add(portProxy, gridBagConstraints);

		tenSamSerwerProxy
				.setText("Użyj tego samego serwera proxy do wszystkich protokołów");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		tenSamSerwerProxy.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ustawWidocznoscTenSamSerwerProxy(tenSamSerwerProxy
						.isSelected());
			}
		});
		jPanel3.add(tenSamSerwerProxy, gridBagConstraints);

		serwerProxySSLLabel.setText("Serwer proxy SSL");
		serwerProxySSLLabel.setMaximumSize(new Dimension(200, 23));
		serwerProxySSLLabel.setMinimumSize(new Dimension(200, 23));
		serwerProxySSLLabel.setPreferredSize(new Dimension(200, 23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel3.add(serwerProxySSLLabel, gridBagConstraints);

		serwerProxySSL.setMaximumSize(new Dimension(100, 23));
		serwerProxySSL.setMinimumSize(new Dimension(100, 23));
		serwerProxySSL.setPreferredSize(new Dimension(100, 23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel3.add(serwerProxySSL, gridBagConstraints);

		portProxySSLLabel.setText("Port:");
		portProxySSLLabel.setMaximumSize(new Dimension(30, 23));
		portProxySSLLabel.setMinimumSize(new Dimension(30, 23));
		portProxySSLLabel.setPreferredSize(new Dimension(30, 23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel3.add(portProxySSLLabel, gridBagConstraints);

		portProxySSL.setMaximumSize(new Dimension(50, 23));
		portProxySSL.setMinimumSize(new Dimension(50, 23));
		portProxySSL.setPreferredSize(new Dimension(50, 23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel3.add(portProxySSL, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		// Placed at column 1, row 3, below the mode checkboxes in rows 0 to 2; ipadx adds 45
		// pixels to its width.
		gridBagConstraints.ipadx = 45;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		jPanel2.add(jPanel3, gridBagConstraints);

		add(jPanel2);

		// This order is the order of loading, comparing and saving; the local array is then stored
		// in the field it shadows.
		CLPoleUstawien[] pola = { serwer, bezProxy, wykrywajAutomatycznie,
				reczne, serwerProxy, portProxy, tenSamSerwerProxy,
				serwerProxySSL, portProxySSL };

		this.pola = pola;
	}

	/**
	 * Compares each field's current value with the stored one and stops at the first difference.
	 * Null or empty on both sides counts as equal, while a null current value, as from a disabled
	 * field, counts as a change whenever something is stored: stored portProxy 8080 with manual
	 * mode off returns true.
	 */
	private boolean czyZmianaUstawien() {
		for (CLPoleUstawien pole : pola) {
			String wartosc = pole.dajWartosc();

			String staraWartosc = DaneGlobalne.parametryKonf.dajParametr(pole
					.dajParametr());

			if ((wartosc == null || wartosc.length() == 0)
					&& (staraWartosc == null || staraWartosc.length() == 0))
				continue;

			if (wartosc == null || !wartosc.equals(staraWartosc))
				return true;
		}
		return false;
	}

	private JLabel serwerLabel;
	private JLabel portProxyLabel;
	private JLabel portProxySSLLabel;
	private JLabel serwerProxyLabel;
	private JLabel serwerProxySSLLabel;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private CLPoleUstawienCheckbox bezProxy;
	private CLPoleUstawienFormattedTextField portProxy;
	private CLPoleUstawienFormattedTextField portProxySSL;
	private CLPoleUstawienCheckbox reczne;
	private CLPoleUstawienTextField serwer;
	private CLPoleUstawienTextField serwerProxy;
	private CLPoleUstawienTextField serwerProxySSL;
	private CLPoleUstawienCheckbox tenSamSerwerProxy;
	private CLPoleUstawienCheckbox wykrywajAutomatycznie;
}

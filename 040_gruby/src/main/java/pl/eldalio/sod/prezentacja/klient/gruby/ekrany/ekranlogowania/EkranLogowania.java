/*
 * Shows the login screen and signs the user in with a certificate key rather than by sending the
 * password anywhere. The login button checks the inputs and reads the certificate serial number
 * for a fixed alias. It signs that number, Base64-encoded, with the typed password, and stores the
 * login, password and hex signature globally. After a good sign-in it shows the main menus,
 * removes the scrollable area from the main form's content pane and forces a reindex if the index
 * check fails. Painting draws the background colour and image first, then the child panels.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranlogowania;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.commons.codec.binary.Base64;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.Ustawienia;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class EkranLogowania extends JPanel implements IEkran
{
	
	private JLabel lbBlad = new JLabel("");
	private JLabel lbLogin = new JLabel("Login: ");
	private JLabel lbHaslo = new JLabel("Hasło: ");
	private JLabel lbHasloInfo = new JLabel("hasło do klucza prywatnego");
	private JLabel lbLoginInfo = new JLabel("login taki sam jak do SODiR OnLine");
	public PdButton btZaloguj = new PdButton("Zaloguj");
	private JPanel panelLogowania = new JPanel();
	private javax.swing.ImageIcon obraz = null;
	private JPanel panelKomunikat = new JPanel();
	private JLabel komunikat = new JLabel();
	
	/**
	 * The document drops any insert that would take the text past 9 characters; pasting 12
	 * characters into an empty field is rejected whole, not cut short, and a null insert is
	 * ignored.
	 */
	public PdTextField login = new PdTextField(10)
	{
		@Override
		protected Document createDefaultModel()
		{
			return new PlainDocument()
			{
				@Override
				public void insertString(int offs, String tekst, AttributeSet atrybuty) throws BadLocationException
				{
					if (tekst == null)
						return;
					if (tekst.length() + getLength() > 9)
						return;
					super.insertString(offs, tekst, atrybuty);
				}
			};
		}
	};
	
	/**
	 * Same rule as the login field, with a limit of 20 characters.
	 */
	public JPasswordField haslo = new JPasswordField(10)
	{
		@Override
		protected Document createDefaultModel()
		{
			return new PlainDocument()
			{
				public void insertString(int offs, String tekst, AttributeSet atrybuty) throws BadLocationException
				{
					if (tekst == null)
						return;
					if (tekst.length() + getLength() > 20)
						return;
					super.insertString(offs, tekst, atrybuty);
				}
			};
		}
	};
	
	public void akcjaAnuluj()
	{
	}
	
	public String dajInfo()
	{
		return null;
	}
	
	public EkranLogowania()
	{
		
		// The screen registers itself globally before any of its parts are built.
		DaneGlobalne.ekranLogowania = this;
		
		panelLogowania.setBackground(Color.WHITE);
		GridBagConstraints gbc = new GridBagConstraints();
		GridBagLayout uklad = new GridBagLayout();
		panelLogowania.setLayout(uklad);
		// The outer panel has no layout manager, so its two child panels are placed by the fixed
		// bounds set further down.
		setLayout(null);
		haslo.setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		haslo.setForeground(DaneGlobalne.kolorFont);
		
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.fill = 14;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(3, 3, 3, 3);
		uklad.setConstraints(lbLogin, gbc);
		panelLogowania.add(lbLogin);
		
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.fill = 16;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(3, 3, 3, 3);
		// The same constraints object is reused, so values set here carry over to later controls:
		// ipady 3 stays for the labels, and gridwidth 2 with ipadx 10 and ipady 8 also applies to
		// the error label.
		gbc.ipady = 2;
		uklad.setConstraints(login, gbc);
		login.requestFocusInWindow();
		panelLogowania.add(login);
		
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.fill = 12;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(3, 3, 3, 3);
		uklad.setConstraints(lbHaslo, gbc);
		panelLogowania.add(lbHaslo);
		
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.fill = 12;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.ipady = 3;
		uklad.setConstraints(haslo, gbc);
		panelLogowania.add(haslo);
		
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.fill = 12;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 3, 3, 3);
		lbLoginInfo.setFont(new Font("Arial", Font.ITALIC, 10));
		uklad.setConstraints(lbLoginInfo, gbc);
		panelLogowania.add(lbLoginInfo);
		
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.fill = 12;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 3, 3, 3);
		lbHasloInfo.setFont(new Font("Arial", Font.ITALIC, 10));
		uklad.setConstraints(lbHasloInfo, gbc);
		panelLogowania.add(lbHasloInfo);
		
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.fill = 10;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.ipadx = 10;
		gbc.ipady = 8;
		uklad.setConstraints(btZaloguj, gbc);
		panelLogowania.add(btZaloguj);
		
		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.fill = 10;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(3, 3, 3, 3);
		uklad.setConstraints(lbBlad, gbc);
		lbBlad.setForeground(Color.WHITE);
		lbBlad.setFont(new Font("Arial", Font.ITALIC, 10));
		panelLogowania.add(lbBlad);
		
		btZaloguj.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				
				// Checks run in order: empty login or password first, then an exact length of 9,
				// so "12345678" gets the 9-character message.
				if (login.getText().length() == 0 || haslo.getPassword().length == 0)
				{
					lbBlad.setForeground(Color.RED);
					lbBlad.setText("Uzupełnij dane");
					lbBlad.setVisible(true);
					repaint();
				}
				else if (login.getText().length() != 9)
				{
					lbBlad.setForeground(Color.RED);
					lbBlad.setText("Login musi zawierać 9 znaków");
					lbBlad.setVisible(true);
					repaint();
				}
				else
				{
					try
					{
						String sep = System.getProperty("line.separator", "\n");
						PodpisWiadomosci pw = new PodpisWiadomosci();
						// The serial number is lowercased, so an error marker is matched as "blad"
						// whatever its case.
						String sn = pw.dajSN("PFRONCERT", null).toLowerCase();
						if (sn.equals("blad"))
						{
							// When the serial number cannot be read, the keystore path is set here
							// and the signer's last error is shown.
							Ustawienia.plikKeystore = "c:\\certyfikat";
							lbBlad.setForeground(Color.RED);
							lbBlad.setText(pw.dajOstatniBlad());
							lbBlad.setVisible(true);
						}
						else
						{
							DaneGlobalne.sn = sn;
							Base64 base64 = new Base64();
							String snb64 = base64.encodeToString(DaneGlobalne.sn.getBytes());
							// Line separators in the Base64 text become spaces before signing, and
							// the returned signature's spaces are turned back into separators
							// before decoding.
							String snb64spc = snb64.replaceAll(sep, " ");
							String podpisB64spc = pw.podpisz(
									DaneGlobalne.rodzajPodpisuPFRON,
									snb64spc,
									new String(haslo.getPassword()),
									"PFRONCERT",
									null,
									null);
							// The signer returns "BLAD" when signing fails, and that is reported
							// to the user as a wrong login or password.
							if (!"BLAD".equals(podpisB64spc))
							{
								String podpisB64 = podpisB64spc.replaceAll(" ", sep);
								byte[] podpisRaw = base64.decode(podpisB64);
								String podpisHEX = Ustawienia.bytesToHexStr(podpisRaw);
								DaneGlobalne.haslo = new String(haslo.getPassword());
								
								// The first page's client area gets this panel's height minus the
								// height reported by the main panel.
								DaneGlobalne.cc.strony[0].ustawWysokoscObszaruKlienta(getHeight()
										- DaneGlobalne.cc.dajWysokoscPanel());
								
								DaneGlobalne.cc.menuGlowne.setVisible(true);
								DaneGlobalne.cc.panelInformacyjny.setVisible(true);
								DaneGlobalne.cc.panelPrzyciski.setVisible(true);
								
								DaneGlobalne.nazwaLogowania = login.getText();
								DaneGlobalne.podpis = podpisHEX;
								
								// wywalenie panelu login
								for (int i = 0; i < DaneGlobalne.formularzGlowny.getContentPane().getComponents().length; i++)
								{
									if (DaneGlobalne.formularzGlowny.getContentPane().getComponent(i) instanceof CLObszarPrzewijalny)
									{
										DaneGlobalne.formularzGlowny.getContentPane().remove(i);
										DaneGlobalne.formularzGlowny.repaint();
										break;
									}
								}
								
								// reindeksowanie, jesli trzeba
								if (!PomocnikIndeksowania.dajInstancje().sprawdzIndeks(2))
									PomocnikWniosku.wymusReindeks();
								
								return;
							}
							else
							{
								lbBlad.setForeground(Color.RED);
								lbBlad.setText("Nieprawidłowy login lub hasło");
								lbBlad.setVisible(true);
								repaint();
							}
						}
					}
					catch (Exception exc)
					{
						// Any exception is logged only, and the error label is left unchanged.
						DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas logowania", 1, exc);
					}
				}
			}
		});
		
		setBackground(DaneGlobalne.kolorTla);
		
		// //panel logowania////
		panelLogowania.setBounds(250, 233, 435, 230);
		panelLogowania.setOpaque(false);
		add(panelLogowania);
		
		// //panel komunikatu/////////
		panelKomunikat.setBackground(java.awt.Color.WHITE);
		komunikat.setForeground(Color.RED);
		komunikat.setFont(new Font("Arial", Font.ITALIC, 12));
		komunikat
				.setText("<html><strong>PFRON informuje, że wyłączona została funkcjonalność wysyłania wniosków WN-U-G oraz WN-U-A za pośrednictwem aplikacji SODiR Off-line.<br/><br/>Wnioski WN-U-G oraz WN-U-A należy wysyłać za pomocą aplikacji SODiR On-line.</strong></html>");
		panelKomunikat.add(komunikat);
		komunikat.setMaximumSize(new Dimension(600, 150));
		komunikat.setMinimumSize(new Dimension(600, 150));
		komunikat.setPreferredSize(new Dimension(600, 150));
		panelKomunikat.setBounds(100, 473, 600, 160);
		panelKomunikat.setOpaque(false);
		add(panelKomunikat);
		
		// The background image is read from the classpath root; a read failure is logged and
		// leaves the icon unset.
		InputStream tlo = DaneGlobalne.formularzGlowny.getClass().getResourceAsStream("/logowanie2.jpg");
		try
		{
			Image image = ImageIO.read(tlo);
			obraz = new ImageIcon(image);
		}
		catch (Exception e)
		{
			DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
		}
		repaint();
	}
	
	/**
	 * The clip area is filled with the background colour, or kolorTlaGk when there is none, and
	 * the image is drawn at the origin before super.paint, so the children are drawn on top.
	 */
	public void paint(Graphics g)
	{
		// tło i obraz rysowane przed komponentami potomnymi
		Rectangle r = g.getClipBounds();
		Color c = getBackground();
		if (c == null)
			c = DaneGlobalne.kolorTlaGk;
		g.setColor(c);
		g.fillRect(r.x, r.y, r.width, r.height);
		
		g.drawImage(obraz.getImage(), 0, 0, c, null);
		super.paint(g);
	}
	
	/**
	 * Reporting the panel as non-opaque makes Swing paint whatever lies beneath it before calling
	 * this panel's paint.
	 */
	public boolean isOpaque()
	{
		return false;
	}
}

package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.eldalio.sod.prezentacja.klient.gruby.KlientTestowy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLInfoppPanel3;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanel5;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPoleTekstowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNieWide;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWszystkieTakNieInfopp5;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * The INF-OPP version 5 screen, which no list of the client opens (the INF-OPP view builds
 * versions 1-4): a page of its controls laid out in a section as a layout would, in the started
 * client, driven through their boxes and buttons and read back by the screen.
 */
class WniosekINFOPP5Test {

	@TempDir
	File katalog;

	@Test
	void czescAWszystkieTakNieIWierszPomocyCzesciE() throws Exception {
		KlientTestowy k = KlientTestowy.uruchom(katalog);
		try {
			SwingUtilities.invokeAndWait(() -> {
				CLObszarPrzewijalny strona = new CLObszarPrzewijalny();
				JPanel sekcja = new JPanel(null);
				strona.dodaj(sekcja);
				List<CLTakNieWide> czescA = new ArrayList<CLTakNieWide>();
				for (String x : new String[] { WniosekINFOPP5.xPathCzApkt9a, WniosekINFOPP5.xPathCzApkt9b, WniosekINFOPP5.xPathCzApkt9c,
						WniosekINFOPP5.xPathCzApkt9d, WniosekINFOPP5.xPathCzApkt9e, WniosekINFOPP5.xPathCzApkt9f }) {
					CLTakNieWide t = new CLTakNieWide();
					t.ustawXPATH(x);
					sekcja.add(t);
					czescA.add(t);
				}
				CLWszystkieTakNieInfopp5 wszystkie = new CLWszystkieTakNieInfopp5();
				wszystkie.ustawXPATH("");
				sekcja.add(wszystkie);
				CLPoleTekstowe opis8a = new CLPoleTekstowe();
				opis8a.ustawXPATH(WniosekINFOPP5.xPathCzEpkt8ppktA);
				sekcja.add(opis8a);
				CLInfoppPanel3 dodaj = new CLInfoppPanel3();
				sekcja.add(dodaj);
				JFrame okno = new JFrame();
				okno.add(strona);
				okno.pack();

				((JCheckBox) wszystkie.getComponent(0)).doClick();
				assertEquals("TTTTTT", wartosci(czescA));
				// clicking the ticked "all yes" again clears the answers
				((JCheckBox) wszystkie.getComponent(0)).doClick();
				assertEquals("", wartosci(czescA));
				((JCheckBox) wszystkie.getComponent(2)).doClick();
				assertEquals("NNNNNN", wartosci(czescA));
				// an answer changed by hand stays when the pointer then passes over the ticked "all no"
				czescA.get(0).ustawWartosc("T");
				((JCheckBox) wszystkie.getComponent(2)).getModel().setRollover(true);
				assertEquals("TNNNNN", wartosci(czescA));

				// a row in the aid table (on a form's data, as the INF-OPP view sets it up) makes the project
				// description required, and the screen reads the row
				DaneGlobalne.daneWniosku = new DaneWniosku();
				dodaj.doClick();
				assertTrue(opis8a.isEnabled());
				assertEquals("T", opis8a.dajWymagane());
				assertTrue(new WniosekINFOPP5().pobierzDaneZeStrony(strona, null).dajDane()
						.containsKey("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna[1]/@dzienUdzielenia"));
				opis8a.ustawWartosc("budowa hali");
				// deleting the last row switches it off again
				for (Component c : ((CLPanel5) sekcja.getComponent(sekcja.getComponentCount() - 1)).getComponents())
					if (c instanceof AbstractButton && "Usuń".equals(((AbstractButton) c).getText()))
						((AbstractButton) c).doClick();
				assertFalse(opis8a.isEnabled());
				assertEquals("", opis8a.dajWartosc());
				okno.dispose();
			});
		} finally {
			k.zamknij();
		}
	}

	private static String wartosci(List<CLTakNieWide> l) {
		StringBuilder sb = new StringBuilder();
		for (CLTakNieWide t : l)
			sb.append(t.dajWartosc());
		return sb.toString();
	}
}

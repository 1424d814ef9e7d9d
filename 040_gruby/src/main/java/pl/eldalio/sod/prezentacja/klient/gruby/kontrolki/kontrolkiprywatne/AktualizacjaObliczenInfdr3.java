package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Hashtable;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PdBd;

/**
 * Odpowiada za przeliczanie różnych pól gotówkowych na formatce INFDR3
 *
 */
public class AktualizacjaObliczenInfdr3 implements DocumentListener, ActionListener {

	private IWartoscPola kwotaArt25_18;
	private IWartoscPola sumaPodwyzszonychKosztow_19;
	private IWartoscPola wynagrodzenieOsiagane_20;
	private IWartoscPola maksymalnaWielkoscPomocy_21;
	private IWartoscPola kwotaArt26NienalezniePobrana_22;
	private IWartoscPola kwotaArt25NienalezniePobrana_23;
	private IWartoscPola nadwyzkaPomocy_24;
	private IWartoscPola kwotaKosztowDoZrek_25;
	private IWartoscPola kwotaDoZwrotu_26;
	private IWartoscPola kwotaPoz_12;
	private IWartoscPola kwotaPoz_16;
	private IWartoscPola kwotaPoz_20;
	private IWartoscPola kwotaPoz_24;
	private IWartoscPola kwotaPoz_28;
	private IWartoscPola kwotaPoz_32;
	private IWartoscPola kwotaPoz_36;
	private IWartoscPola kwotaPoz_40;
	private IWartoscPola kwotaPoz_44;
	private IWartoscPola kwotaPoz_48;
	private IWartoscPola kwotaPoz_52;
	private IWartoscPola kwotaPoz_56;
	private IWartoscPola kwotaPoz_60;
	private IWartoscPola kwotaPoz_64;
	private IWartoscPola kwotaPoz_68;
	private IWartoscPola kwotaPoz_72;
	private IWartoscPola kwotaPoz_13;
	private IWartoscPola kwotaPoz_17;
	private IWartoscPola kwotaPoz_21;
	private IWartoscPola kwotaPoz_25;
	private IWartoscPola kwotaPoz_29;
	private IWartoscPola kwotaPoz_33;
	private IWartoscPola kwotaPoz_37;
	private IWartoscPola kwotaPoz_41;
	private IWartoscPola kwotaPoz_45;
	private IWartoscPola kwotaPoz_49;
	private IWartoscPola kwotaPoz_53;
	private IWartoscPola kwotaPoz_57;
	private IWartoscPola kwotaPoz_61;
	private IWartoscPola kwotaPoz_65;
	private IWartoscPola kwotaPoz_69;
	private IWartoscPola kwotaPoz_73;

	/**
	 * Pure calculation with no access to the form fields, so it can run on values that do not come
	 * from on-screen controls. Results are returned under path-like keys, and callers look them up
	 * by the same literal strings. Renaming a key here without changing the lookups makes the
	 * later cast and method call fail with a NullPointerException.
	 */
	public static Hashtable genericObliczenia(
			PdBd poz18,
			PdBd poz19,
			PdBd poz20,
			PdBd poz21,
			PdBd poz22,
			PdBd poz23,
			PdBd poz24,
			PdBd poz_12,
			PdBd poz_16,
			PdBd poz_20,
			PdBd poz_24,
			PdBd poz_28,
			PdBd poz_32,
			PdBd poz_36,
			PdBd poz_40,
			PdBd poz_44,
			PdBd poz_48,
			PdBd poz_52,
			PdBd poz_56,
			PdBd poz_60,
			PdBd poz_64,
			PdBd poz_68,
			PdBd poz_13,
			PdBd poz_17,
			PdBd poz_21,
			PdBd poz_25,
			PdBd poz_29,
			PdBd poz_33,
			PdBd poz_37,
			PdBd poz_41,
			PdBd poz_45,
			PdBd poz_49,
			PdBd poz_53,
			PdBd poz_57,
			PdBd poz_61,
			PdBd poz_65,
			PdBd poz_69
	) {
		PdBd wynagrodzenieOsiagane = new PdBd(
				Math.min(poz19.jakoDouble(), Math.min(poz20.jakoDouble(), poz21.jakoDouble())
				));
		// Caps the aid at the smallest of positions 18, 20 and 21. For example, 18 = 1000, 20 =
		// 800 and 21 = 1200 give a cap of 800.
		PdBd maksymalnaWielkoscPomocy = new PdBd(
				Math.min(poz18.jakoDouble(), Math.min(poz20.jakoDouble(), poz21.jakoDouble())
				));

		Hashtable wynik = new Hashtable();
		// Only the part of position 19 above the cap goes into kwotaKosztowDoZrek, so the stored
		// value is never negative. With a cap of 800, 19 = 900 stores 100, while 19 = 700 stores
		// 0.
		if (poz19.jakoDouble() > maksymalnaWielkoscPomocy.jakoDouble()) {
			wynik.put("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaKosztowDoZrek", new PdBd(poz19.subtract(maksymalnaWielkoscPomocy)));
		} else {
			wynik.put("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaKosztowDoZrek", new PdBd(0.0));
		}
		// The amount to return is the plain sum of positions 22, 23 and 24.
		wynik.put("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaDoZwrotu", new PdBd(poz22.add(poz23).add(poz24)));
		// Sums the first column of positions, from 12 to 68 in steps of 4, into one total.
		// Position 72 itself is not an input, so its current value does not feed back into the
		// sum.
		wynik.put("/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodOgolem", new PdBd(poz_12.add(poz_16).add(poz_20).add(poz_24).add(poz_28).add(poz_32).add(poz_36).add(poz_40)
				.add(poz_44).add(poz_48).add(poz_52).add(poz_56).add(poz_60).add(poz_64).add(poz_68)));
		// Same total for the second column, from 13 to 69 in steps of 4. Position 73 is likewise
		// left out.
		wynik.put("/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem", new PdBd(poz_13.add(poz_17).add(poz_21).add(poz_25).add(poz_29).add(poz_33).add(poz_37).add(poz_41)
				.add(poz_45).add(poz_49).add(poz_53).add(poz_57).add(poz_61).add(poz_65).add(poz_69)));
		return wynik;
	}
	
	/**
	 * Recomputes the derived fields from the current field values. Every setter except
	 * ustawKwotaKosztowDoZrek_25 must have been called before the first document event, because
	 * each stored field is read here without a null check. Only fields 26, 72 and 73 are written
	 * back.
	 */
	private void obliczenia() {
		Hashtable wynik = genericObliczenia(new PdBd(kwotaArt25_18.dajWartosc()),
											new PdBd(sumaPodwyzszonychKosztow_19.dajWartosc()),
											new PdBd(wynagrodzenieOsiagane_20.dajWartosc()),
											new PdBd(maksymalnaWielkoscPomocy_21.dajWartosc()),
											new PdBd(kwotaArt26NienalezniePobrana_22.dajWartosc()),
											new PdBd(kwotaArt25NienalezniePobrana_23.dajWartosc()),
											new PdBd(nadwyzkaPomocy_24.dajWartosc()),
											new PdBd(kwotaPoz_12.dajWartosc()),
											new PdBd(kwotaPoz_16.dajWartosc()),
											new PdBd(kwotaPoz_20.dajWartosc()),
											new PdBd(kwotaPoz_24.dajWartosc()),
											new PdBd(kwotaPoz_28.dajWartosc()),
											new PdBd(kwotaPoz_32.dajWartosc()),
											new PdBd(kwotaPoz_36.dajWartosc()),
											new PdBd(kwotaPoz_40.dajWartosc()),
											new PdBd(kwotaPoz_44.dajWartosc()),
											new PdBd(kwotaPoz_48.dajWartosc()),
											new PdBd(kwotaPoz_52.dajWartosc()),
											new PdBd(kwotaPoz_56.dajWartosc()),
											new PdBd(kwotaPoz_60.dajWartosc()),
											new PdBd(kwotaPoz_64.dajWartosc()),
											new PdBd(kwotaPoz_68.dajWartosc()),
											new PdBd(kwotaPoz_13.dajWartosc()),
											new PdBd(kwotaPoz_17.dajWartosc()),
											new PdBd(kwotaPoz_21.dajWartosc()),
											new PdBd(kwotaPoz_25.dajWartosc()),
											new PdBd(kwotaPoz_29.dajWartosc()),
											new PdBd(kwotaPoz_33.dajWartosc()),
											new PdBd(kwotaPoz_37.dajWartosc()),
											new PdBd(kwotaPoz_41.dajWartosc()),
											new PdBd(kwotaPoz_45.dajWartosc()),
											new PdBd(kwotaPoz_49.dajWartosc()),
											new PdBd(kwotaPoz_53.dajWartosc()),
											new PdBd(kwotaPoz_57.dajWartosc()),
											new PdBd(kwotaPoz_61.dajWartosc()),
											new PdBd(kwotaPoz_65.dajWartosc()),
											new PdBd(kwotaPoz_69.dajWartosc())
			);
		

		// Field 26 takes the PdBd text form, while fields 72 and 73 below go through NumberFormat.
		// The two paths may therefore render numbers differently.
		kwotaDoZwrotu_26.ustawWartosc(((PdBd) wynik.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaDoZwrotu")).jakoString());
		// Uses the default locale, so the decimal separator follows the platform setting. Grouping
		// is turned off so thousands separators do not appear in the field, and at least two
		// decimals are kept. For example, 1234.5 becomes 1234.50, or 1234,50 under a comma-decimal
		// locale. The default maximum of three fraction digits still applies.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(2);
		// Formatting goes through double, so the total is subject to binary floating-point
		// representation before it is rounded for display.
		String pole72 = nf.format(((PdBd) wynik.get("/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodOgolem")).jakoDouble());
		String pole73 = nf.format(((PdBd) wynik.get("/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem")).jakoDouble());
		kwotaPoz_72.ustawWartosc(pole72);
		kwotaPoz_73.ustawWartosc(pole73);
	}
	
	/**
	 * Any typed insertion into a watched document triggers a full recomputation of all outputs.
	 * Writing outputs back could fire this listener again if it is also registered on those output
	 * documents.
	 */
	public void insertUpdate(DocumentEvent e) {
		this.obliczenia();
	};

	/**
	 * Deletions recompute as well, so clearing a field updates the totals at once.
	 */
	public void removeUpdate(DocumentEvent e) {
		this.obliczenia();
	};

	/**
	 * Attribute-only changes leave the text unchanged, so nothing is recomputed.
	 */
	public void changedUpdate(DocumentEvent e) {
	};

	public void actionPerformed(ActionEvent e) {};

	


	/**
	 * @param iwp The kwotaArt25_18 to set.
	 */
	public void ustawKwotaArt25_18(IWartoscPola iwp) {
		this.kwotaArt25_18 = iwp;
	}


	/**
	 * @param iwp The sumaPodwyzszonychKosztow_19 to set.
	 */
	public void ustawSumaPodwyzszonychKosztow_19(IWartoscPola iwp) {
		this.sumaPodwyzszonychKosztow_19 = iwp;
	}


	/**
	 * @param iwp The wynagrodzenieOsiagane_20 to set.
	 */
	public void ustawWynagrodzenieOsiagane_20(IWartoscPola iwp) {
		this.wynagrodzenieOsiagane_20 = iwp;
	}


	/**
	 * @param iwp The maksymalnaWielkoscPomocy_21 to set.
	 */
	public void ustawMaksymalnaWielkoscPomocy_21(IWartoscPola iwp) {
		this.maksymalnaWielkoscPomocy_21 = iwp;
	}


	/**
	 * @param iwp The kwotaArt26NienalezniePobrana_22 to set.
	 */
	public void ustawKwotaArt26NienalezniePobrana_22(IWartoscPola iwp) {
		this.kwotaArt26NienalezniePobrana_22 = iwp;
	}


	/**
	 * @param iwp The kwotaArt25NienalezniePobrana_23 to set.
	 */
	public void ustawKwotaArt25NienalezniePobrana_23(IWartoscPola iwp) {
		this.kwotaArt25NienalezniePobrana_23 = iwp;
	}


	/**
	 * @param iwp The nadwyzkaPomocy_24 to set.
	 */
	public void ustawNadwyzkaPomocy_24(IWartoscPola iwp) {
		this.nadwyzkaPomocy_24 = iwp;
	}


	/**
	 * @param iwp The kwotaKosztowDoZrek_25 to set.
	 */
	public void ustawKwotaKosztowDoZrek_25(IWartoscPola iwp) {
		// The stored field is not read or written by the recalculation in this class.
		this.kwotaKosztowDoZrek_25 = iwp;
	}


	/**
	 * @param iwp The kwotaDoZwrotu_26 to set.
	 */
	public void ustawKwotaDoZwrotu_26(IWartoscPola iwp) {
		this.kwotaDoZwrotu_26 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_12 to set.
	 */
	public void ustawKwotaPoz_12(IWartoscPola iwp) {
		this.kwotaPoz_12 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_16 to set.
	 */
	public void ustawKwotaPoz_16(IWartoscPola iwp) {
		this.kwotaPoz_16 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_20 to set.
	 */
	public void ustawKwotaPoz_20(IWartoscPola iwp) {
		this.kwotaPoz_20 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_24 to set.
	 */
	public void ustawKwotaPoz_24(IWartoscPola iwp) {
		this.kwotaPoz_24 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_28 to set.
	 */
	public void ustawKwotaPoz_28(IWartoscPola iwp) {
		this.kwotaPoz_28 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_32 to set.
	 */
	public void ustawKwotaPoz_32(IWartoscPola iwp) {
		this.kwotaPoz_32 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_36 to set.
	 */
	public void ustawKwotaPoz_36(IWartoscPola iwp) {
		this.kwotaPoz_36 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_40 to set.
	 */
	public void ustawKwotaPoz_40(IWartoscPola iwp) {
		this.kwotaPoz_40 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_44 to set.
	 */
	public void ustawKwotaPoz_44(IWartoscPola iwp) {
		this.kwotaPoz_44 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_48 to set.
	 */
	public void ustawKwotaPoz_48(IWartoscPola iwp) {
		this.kwotaPoz_48 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_52 to set.
	 */
	public void ustawKwotaPoz_52(IWartoscPola iwp) {
		this.kwotaPoz_52 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_56 to set.
	 */
	public void ustawKwotaPoz_56(IWartoscPola iwp) {
		this.kwotaPoz_56 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_60 to set.
	 */
	public void ustawKwotaPoz_60(IWartoscPola iwp) {
		this.kwotaPoz_60 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_64 to set.
	 */
	public void ustawKwotaPoz_64(IWartoscPola iwp) {
		this.kwotaPoz_64 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_68 to set.
	 */
	public void ustawKwotaPoz_68(IWartoscPola iwp) {
		this.kwotaPoz_68 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_72 to set.
	 */
	public void ustawKwotaPoz_72(IWartoscPola iwp) {
		// Output field for the first-column total. It must be set before recalculation runs.
		this.kwotaPoz_72 = iwp;
	}

	/**
	 * @param iwp The kwotaPoz_13 to set.
	 */
	public void ustawKwotaPoz_13(IWartoscPola iwp) {
		this.kwotaPoz_13 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_17 to set.
	 */
	public void ustawKwotaPoz_17(IWartoscPola iwp) {
		this.kwotaPoz_17 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_21 to set.
	 */
	public void ustawKwotaPoz_21(IWartoscPola iwp) {
		this.kwotaPoz_21 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_25 to set.
	 */
	public void ustawKwotaPoz_25(IWartoscPola iwp) {
		this.kwotaPoz_25 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_29 to set.
	 */
	public void ustawKwotaPoz_29(IWartoscPola iwp) {
		this.kwotaPoz_29 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_33 to set.
	 */
	public void ustawKwotaPoz_33(IWartoscPola iwp) {
		this.kwotaPoz_33 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_37 to set.
	 */
	public void ustawKwotaPoz_37(IWartoscPola iwp) {
		this.kwotaPoz_37 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_41 to set.
	 */
	public void ustawKwotaPoz_41(IWartoscPola iwp) {
		this.kwotaPoz_41 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_45 to set.
	 */
	public void ustawKwotaPoz_45(IWartoscPola iwp) {
		this.kwotaPoz_45 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_49 to set.
	 */
	public void ustawKwotaPoz_49(IWartoscPola iwp) {
		this.kwotaPoz_49 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_53 to set.
	 */
	public void ustawKwotaPoz_53(IWartoscPola iwp) {
		this.kwotaPoz_53 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_57 to set.
	 */
	public void ustawKwotaPoz_57(IWartoscPola iwp) {
		this.kwotaPoz_57 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_61 to set.
	 */
	public void ustawKwotaPoz_61(IWartoscPola iwp) {
		this.kwotaPoz_61 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_65 to set.
	 */
	public void ustawKwotaPoz_65(IWartoscPola iwp) {
		this.kwotaPoz_65 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_69 to set.
	 */
	public void ustawKwotaPoz_69(IWartoscPola iwp) {
		this.kwotaPoz_69 = iwp;
	}
	/**
	 * @param iwp The kwotaPoz_73 to set.
	 */
	public void ustawKwotaPoz_73(IWartoscPola iwp) {
		// Output field for the second-column total. It must be set before recalculation runs.
		this.kwotaPoz_73 = iwp;
	}
}

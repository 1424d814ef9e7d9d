package pl.eldalio.sod.prezentacja.klient.gruby.operacje;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.SzablonKontrolekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP4;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP7;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP8;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA.WniosekINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP.WniosekINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.AbsSzablonKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPozyskiwaczDanych;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.PodpisWiadomosci;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * One dialog validates and imports one batch, so the sets of seen attachment numbers and PESEL
 * values live as long as the dialog and span every attachment checked through it.
 */
public class ImportowaniePliku extends JDialog {
	private AbsSzablonKontrolek szablonKontrolekINFDP = new SzablonKontrolekINFDP();
	/**
	 * Flags for attachment numbers 1..65535, stored at index number - 1. Numbers outside that
	 * range are never flagged, so they are never reported as repeats.
	 */
	private boolean[] numeryKolejneZalacznikowINFDP = new boolean[65535];
	/**
	 * Only key presence matters; the stored value is an empty string. Hashtable rejects null keys,
	 * so a PESEL lookup needs the value to be present.
	 */
	private Hashtable numeryPeselInfdp = new Hashtable();
	private JProgressBar progress = new JProgressBar();
	private JLabel jlEtykieta = new JLabel("");

	/**
	 * Saves the parent request and each of its attachments to the working folder,
	 * choosing the attachment type from the parent type and the file name.
	 */
	private void importZalacznikow(CLWniosekAbstrakcyjny wniosekNadrzedny,
			Vector vZalaczniki, Vector zalacznikiPliki,
			ZaimportowanyDokument zdoc, int wersja, String idNad,
			Vector plikiWKataloguRobocze) throws InterruptedException {
		// The parent is saved and listed in the working folder before any attachment, so it stays
		// saved even if every attachment fails.
		wniosekNadrzedny.ustawDOM(zdoc.dajDokument());
		wniosekNadrzedny.dolaczanie();
		
		wniosekNadrzedny.zapiszWniosek(false, false);
		plikiWKataloguRobocze.add(wniosekNadrzedny.dajNazwePlikuWKataloguRobocze());
		String zalacznikPlik;
		// zalacznikiPliki and vZalaczniki are read by the same index; the second only feeds the
		// status label.
		for (int ii = 0; ii < zalacznikiPliki.size(); ii++) {
			zalacznikPlik = (String) zalacznikiPliki.get(ii);
			// This sits outside the try below, so the InterruptedException leaves the loop instead
			// of being logged and skipped.
			sprawdzWywolaniePrzerwania();
			String plikZal = (String) vZalaczniki.get(ii);
				jlEtykieta.setText("Zapisywanie:" + plikZal);
				jlEtykieta.repaint();
				// The bar advances once per attachment, whether or not it is later saved.
				progress.setValue(progress.getValue() + 1);
			if (ii % 100 == 0) {
				
			}
			 
			CLWniosekAbstrakcyjny wniosek = null;
			// The attachment class follows the parent's class (and, for INFD, the version) plus a
			// substring match on the lowercased file name. INFDP is tested before INFDZ, so a name
			// containing both becomes INFDP.
			if (wniosekNadrzedny instanceof WniosekINFD) {
					if (wersja == 1) {
						if (zalacznikPlik.toLowerCase().indexOf(
								WniosekINFDP.prefix) != -1)
							wniosek = new WniosekINFDP();
						else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDZ.prefix) != -1)
							wniosek = new WniosekINFDZ();
					} else if (wersja == 2) {
						if (zalacznikPlik.toLowerCase().indexOf(
								WniosekINFDP.prefix) != -1)
							wniosek = new WniosekINFDP2();
						else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDZ.prefix) != -1)
							wniosek = new WniosekINFDZ2();
					} else if (wersja == 3) {
						if (zalacznikPlik.toLowerCase().indexOf(
								WniosekINFDP.prefix) != -1)
							wniosek = new WniosekINFDP3();
						else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDZ.prefix) != -1)
							wniosek = new WniosekINFDZ2();
					}
				
			} else if (wniosekNadrzedny instanceof WniosekWND2) {
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDP.prefix) != -1)
					wniosek = new WniosekINFDP4();
				else if (zalacznikPlik.toLowerCase().indexOf(
						WniosekINFDZ3.prefix) != -1)
					wniosek = new WniosekINFDZ3();
			} else if (wniosekNadrzedny instanceof WniosekWND3) {
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDP.prefix) != -1)
					wniosek = new WniosekINFDP5();
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFOPP.prefix) != -1)
					wniosek = new WniosekINFOPP();
			} 			
			else if (wniosekNadrzedny instanceof WniosekWND4) {
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDP.prefix) != -1)
					wniosek = new WniosekINFDP6();
			}
			else if (wniosekNadrzedny instanceof WniosekWND5) {
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDP.prefix) != -1)
					wniosek = new WniosekINFDP7();
				}
			else if (wniosekNadrzedny instanceof WniosekWND6) {
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFDP.prefix) != -1)
					wniosek = new WniosekINFDP8();
				}else if (wniosekNadrzedny instanceof WniosekWNU) {
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFUP.prefix) != -1)
					wniosek = new WniosekINFUP();
				else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFUZ.prefix) != -1)
					wniosek = new WniosekINFUZ();
				else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFUA.prefix) != -1)
					wniosek = new WniosekINFUA();
				else if(zalacznikPlik.toLowerCase().indexOf(WniosekINFUG.prefix) != -1)
					wniosek = new WniosekINFUG();
			} else if (wniosekNadrzedny instanceof WniosekWNU2) {
				if (zalacznikPlik.toLowerCase().indexOf(WniosekINFUP.prefix) != -1)
					wniosek = new WniosekINFUP();
				else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFUZ.prefix) != -1)
					wniosek = new WniosekINFUZ();
				else if (zalacznikPlik.toLowerCase().indexOf(WniosekINFUA.prefix) != -1)
					wniosek = new WniosekINFUA();
			}
			DOMParser domParser = new DOMParser();
			try {
				// An unrecognised file name goes to the catch below: it is logged, nothing is
				// saved and the loop moves on.
				if (wniosek == null)
					throw new Exception("Nieznany typ wniosku.");
				// imported files must not pull in external entities or DTDs
				domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// The folder and file name are joined with a backslash, so the path assumes
				// Windows separators.
				InputSource source = new InputSource(new FileInputStream(
						PomocnikWniosku.dajKatalogImport().getAbsolutePath()
								+ "\\" + zalacznikPlik));
				domParser.parse(source);
				Document documentDOM = domParser.getDocument();
				// The document is normalised and whitespace-only nodes are removed before the
				// path-based reads and writes below.
				documentDOM.normalizeDocument();
				NodeList nodeList = documentDOM.getChildNodes();
				PomocnikWniosku.removeWhiteSpaces(nodeList);
				// The temporary id from the imported file is cleared first, so
				// ustawIdJezeliPotrzeba does not see it.
				PomocnikDOM.ustawWartosc(documentDOM,
						"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp",
						"");
				PomocnikDOM.ustawIdJezeliPotrzeba(documentDOM);
				// Links the attachment to its parent through the parent's id.
				PomocnikDOM
						.ustawWartosc(
								documentDOM,
								"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",
								idNad);
				// The signer's name is overwritten on every imported attachment.
				PomocnikDOM
						.ustawWartosc(
								documentDOM,
								"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej",
								new PodpisWiadomosci().dajImieNazwisko(
										"PFRONCERT", null));
				wniosek.ustawDOM(documentDOM);
				/* -- OKRES SPRAWOZDAWCZY */
				String okres;
				String kwota;
				if (wniosek instanceof WniosekINFDP8) {
					okres = PomocnikDOM
							.dajWartosc(
									documentDOM,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					PomocnikDOM
							.ustawWartosc(
									documentDOM,
									"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",
									MenadzerKwotyMinimalnej.dajKwoteMinimalna(okres));
				}
				if (wniosek instanceof WniosekINFDP8||
						wniosek instanceof WniosekINFDP3 || wniosek instanceof WniosekINFDP2
						|| wniosek instanceof WniosekINFDP || wniosek instanceof WniosekINFDP4
						|| wniosek instanceof WniosekINFDP5 || wniosek instanceof WniosekINFDP6) {

					okres = PomocnikDOM
							.dajWartosc(
									documentDOM,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					// If no amount is known for the reporting period, null or "0,00" is stored as
					// an empty attribute, not as zero.
					kwota = MenadzerKwotyMinimalnej.dajKwoteMinimalna(okres);
					if (kwota == null || "0,00".equals(kwota))
						kwota = "";
					PomocnikDOM
							.ustawWartosc(
									documentDOM,
									"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",
									kwota);
				} else if (wniosek instanceof WniosekINFDP || wniosek instanceof WniosekINFDP7) {
					okres = PomocnikDOM
							.dajWartosc(
									documentDOM,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					PomocnikDOM
							.ustawWartosc(
									documentDOM,
									"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",
									"");
				}
				// Import calculations run before dolaczanie and the save. The file is listed in
				// the working folder only after a successful save.
				wniosek.obliczeniaImportu();
				wniosek.dolaczanie();
				
				wniosek.zapiszWniosek(false, false);
				plikiWKataloguRobocze.add(wniosek.dajNazwePlikuWKataloguRobocze());
				documentDOM = null;
			} catch (Exception e) {
				DaneGlobalne.dajLogBld().dodajBlad("Błąd podczas importu",
						1, e);
			}
			wniosek = null;
			domParser = null;
		}
	}
	 
	/**
	 * Validates an imported INF-D-P attachment and records repeated attachment
	 * numbers and PESEL values as validation errors.
	 */
	private void walidacjaINFDP(ZaimportowanyDokument dokument,final int idTypuNadrzednego) {
		// With no document or template, nothing is checked and no errors are added.
		if (dokument == null || szablonKontrolekINFDP == null)
			return;
		final CLWniosekAbstrakcyjny wniosek;
		String wersjaZal = PomocnikDOM.dajWartosc(dokument.dajDokument(),
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
		CLWniosekAbstrakcyjny wniosekTmp = null; 
		// The class is chosen from @wersjaTypu "1".."8". Any other value returns without recording
		// a validation error.
		if ("1".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP();
		else if ("2".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP2();
		else if ("3".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP3();
		else if ("4".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP4();
		else if ("5".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP5();
		else if ("6".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP6();
		else if ("7".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP7();
		else if ("8".equals(wersjaZal))
			wniosekTmp = new WniosekINFDP8();
		wniosek = wniosekTmp;
		if (wniosek == null)
			return;
		wniosek.ustawDOM(dokument.dajDokument());
		// One-element arrays let the anonymous callback hand its results back to this method.
		final DaneWniosku[] d = {null};
		final ArrayList[] bledyWalidacji = {null};
			
		
		// bledyWalidacji[0] is read right after this call, so walidacja must have invoked
		// walidacja() on the callback. It must also have called pobierzDane before that, or d[0]
		// is still null.
		wniosek.walidacja(new IPozyskiwaczDanych() {
			public DaneWniosku pobierzDane() {
				d[0] = wniosek.pobierzDaneDoWalidacjiImport();
				return d[0];
			}

			public void walidacja() {
				// INFD and WND2 parents, both requests and corrections, use validation that
				// depends on the parent type.
				if (idTypuNadrzednego == WniosekINFD
						.dajTypWniosku()
						|| idTypuNadrzednego == WniosekINFD
								.dajTypKorekty()
						|| idTypuNadrzednego == WniosekWND2
								.dajTypWniosku()
						|| idTypuNadrzednego == WniosekWND2
								.dajTypKorekty()
						)
					bledyWalidacji[0] = wniosek
							.walidowanieWnioskuImportZalezneOdNadrzednego(
									d[0], idTypuNadrzednego);
				else
					bledyWalidacji[0] = wniosek
							.walidowanieWnioskuImport(d[0]);
			}
		});

		// Repeats are checked only for an attachment that is otherwise valid, so an invalid one
		// never reserves its number.
		if (bledyWalidacji[0].size() == 0) {
			int numerKolejny = -1;
			try {
				// A missing or non-numeric NR_ZAL stays -1 and skips the repeat check. For
				// example, "12" marks flag index 11.
				numerKolejny = Integer.parseInt((String) d[0].dajDane().get("NR_ZAL"));
				} catch (Exception ignor) {
			}
			if (numerKolejny >= 1
					&& numerKolejny <= numeryKolejneZalacznikowINFDP.length)
				if (!numeryKolejneZalacznikowINFDP[numerKolejny - 1]) {
					numeryKolejneZalacznikowINFDP[numerKolejny - 1] = true;
				} else {
					bledyWalidacji[0].add("Powtórzenie numeru załącznika INF-D-P ("
							+ numerKolejny + ").\n");
				}
		}
		// The PESEL is recorded only if the number check added no error, so a repeated number does
		// not reserve its PESEL.
		if (bledyWalidacji[0].size() == 0) {
			String pesel = (String) d[0]
					.dajDane()
					.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");
			if (numeryPeselInfdp.get(pesel) == null) {
				numeryPeselInfdp.put(pesel, "");
			} else {
				bledyWalidacji[0].add("Powtórzenie numeru PESEL (" + pesel
						+ ").\n");
			}
		}
		
		// Errors are copied into the document's own list with empty first and second arguments.
		for (int index = 0; index < bledyWalidacji[0].size(); index++)
			dokument.dajBledyWalidacji().dodajWpis("", "",
					bledyWalidacji[0].get(index).toString());
		d[0] = null;
		bledyWalidacji[0] = null;
	}
}

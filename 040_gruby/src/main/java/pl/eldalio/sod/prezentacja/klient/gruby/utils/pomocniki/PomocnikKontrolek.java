/*
 * Applies the answer-dependent rules of an attachment form by walking the direct child controls of
 * a Swing panel and picking each control by comparing its XPath string. Which rule set runs
 * depends on the screen returned by DaneGlobalne.dajBiezacyEkran(): OPP screens get one set and
 * every other screen gets another. Flags such as section 7 or d8 are gathered in the same single
 * pass that reads them, so a dependent control reacts only to answers of controls placed before it
 * in getComponents() order. Bulk setters fill groups of Yes/No answers, and the private helpers
 * pair setEnabled with ustawWymagane "T"/"N" and, on disabling, clear the value. All methods are
 * static and keep no state between calls.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.awt.Component;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.KgDokFormularzZalacznikOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.KgDokWidokZalacznikOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.KgDokFormularzZalacznikOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR.KgDokWidokZalacznikOPR;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLLiczba;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPoleTekstowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNieNieDotyczy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNieWide;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Klasa PomocnikKontrolek zawiera metody ktore sluza do ustalania wartosci poszczegolnych pol w formularzach.
 */

public class PomocnikKontrolek {
	
	/**
	 * Metoda wykonajAktywacjePol() aktywuje lub dezaktywuje pola na formularzu zalacznika w zaleznosci od udzielonych odpowiedzi.
	 * 
	 * @param rodzic - panel zawierajacy kontrolki formularza.
	 */
	public static void wykonajAktywacjePol(JPanel rodzic) {
		// getComponents() returns only the panel's direct children, so controls inside nested
		// panels are never visited by this pass.
		Component[] komponenty = rodzic.getComponents();
		boolean czyPodglad = false;
		// Set to true by a T answer on any of b1-b4 in the non-OPP branch and never reset during
		// the call; while true, the b5a-b5i answers stay enabled but lose their required mark.
		boolean flagaSekcja5 = false;
		// Mirrors the b7 answer (T on, anything else off) and decides whether b7a, b7b and b7c are
		// enabled or disabled and cleared.
		boolean flagaSekcja7 = false;
		boolean flagaSekcja6 = false;
		// Mirrors the d8 answer and decides whether d8a is enabled or disabled and cleared.
		boolean flagaSekcjaD8 = false;
		boolean flagaSekcjaC5 = false;
		// These three flags carry the T answers of b5i, b6 and b7c forward to their description
		// text fields later in the same pass.
		boolean czyOdblokowacOpis5 = false;
		boolean czyOdblokowacOpis6 = false;
		boolean czyOdblokowacOpis7 = false;
		boolean czyOdblokowacOpisC5b = false;
		boolean czySekcjaD = true;
		boolean czyINFOPP = false;
		
		
				
		// A view or a form of the OPP attachment selects the OPP rules; any other screen,
		// including both OPR screens, falls to the else branch.
		if ((DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPP) || (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPP))
			czyINFOPP=true;

		
			if (!czyPodglad) {
				// One pass both sets and reads the flags, so order matters: if the b7 control sits
				// after b7a in the array, b7a still sees flagaSekcja7 false and is disabled and
				// cleared even when b7 is T.
				for (int i = 0; i < komponenty.length; i++) {
					
					// In the OPP branch every field this code enables is made not required through
					// aktywujPoleNieWymagane, while disabling still clears the value or
					// checkboxes.
					if (czyINFOPP) {
						
						
						if (komponenty[i] instanceof CLTakNieNieDotyczy) {
							CLTakNieNieDotyczy clTakNie = (CLTakNieNieDotyczy) komponenty[i];
							
							// A T on b6 unlocks b6opis and any other value, including an
							// unanswered control, locks it again.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6".equals(clTakNie.getXPath()) && "T".equals(clTakNie.dajWartosc())) {
								czyOdblokowacOpis6=true;
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6".equals(clTakNie.getXPath()) && !"T".equals(clTakNie.dajWartosc())) {
								czyOdblokowacOpis6=false;
							}
							
							
							// With section 7 on, b7a is enabled but optional; with it off, b7a is
							// disabled and its checkboxes are cleared.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a".equals(clTakNie.getXPath()) && flagaSekcja7) {
								aktywujPoleNieWymagane(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a".equals(clTakNie.getXPath()) && !flagaSekcja7) {
								deaktywujPole(clTakNie);
								
							}
							
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b".equals(clTakNie.getXPath()) && flagaSekcja7) {
								aktywujPoleNieWymagane(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b".equals(clTakNie.getXPath()) && !flagaSekcja7) {
								deaktywujPole(clTakNie);
							}
							
							// b7c unlocks its description only while section 7 is on and b7c
							// itself is T; turning section 7 off forces the description flag to
							// false.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c".equals(clTakNie.getXPath()) && flagaSekcja7) {
								aktywujPoleNieWymagane(clTakNie);
								if ("T".equals(clTakNie.dajWartosc())) {
									czyOdblokowacOpis7=true;
								}
								
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c".equals(clTakNie.getXPath()) && !flagaSekcja7) {
								deaktywujPole(clTakNie);
								czyOdblokowacOpis7=false;
							}
				
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6".equals(clTakNie.getXPath()) && "T".equals(clTakNie.dajWartosc())) {
								czyOdblokowacOpis6=true;
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6".equals(clTakNie.getXPath()) && !"T".equals(clTakNie.dajWartosc())) {
								czyOdblokowacOpis6=false;
							}
						}
						
						
						if(komponenty[i] instanceof CLTakNie) {
							CLTakNie clTakNie = (CLTakNie) komponenty[i];
							
							// Any value other than T, including an empty answer, locks the b5i
							// description field.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i".equals(clTakNie.getXPath())) {
								if ("T".equals(clTakNie.dajWartosc())) {
									czyOdblokowacOpis5=true;
								} else
									czyOdblokowacOpis5=false;
							}
							
							
							// This must be handled before the b7a-b7c controls in component order,
							// because they read flagaSekcja7 as it stands at their turn.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7".equals(clTakNie.getXPath()) && "T".equals(clTakNie.dajWartosc())) {
								flagaSekcja7 = true;
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7".equals(clTakNie.getXPath()) && !"T".equals(clTakNie.dajWartosc())) {
								flagaSekcja7 = false;
							}
							
							// As with b7, d8 has to come before d8a in the component array for d8a
							// to see the current answer.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8".equals(clTakNie.getXPath()) && "T".equals(clTakNie.dajWartosc())) {
								flagaSekcjaD8 = true;
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8".equals(clTakNie.getXPath()) && !"T".equals(clTakNie.dajWartosc())) {
								flagaSekcjaD8 = false;
							}
							// d8a is made optional here when enabled, unlike the non-OPP branch,
							// which makes it required.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a".equals(clTakNie.getXPath()) && flagaSekcjaD8) {
								aktywujPoleNieWymagane(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a".equals(clTakNie.getXPath()) && !flagaSekcjaD8) {
								deaktywujPole(clTakNie);
							}
							
						}
						
						
						if (komponenty[i] instanceof CLPoleTekstowe) {
							CLPoleTekstowe poleTekstowe = (CLPoleTekstowe) komponenty[i];
							
							// In this branch flagaSekcja5 is never set, so the disabling test
							// reduces to the b5i answer not being T, which disables and empties
							// the text.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis".equals(poleTekstowe.dajXpath()) && czyOdblokowacOpis5) {
								aktywujPoleNieWymagane(poleTekstowe);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis".equals(poleTekstowe.dajXpath()) && (flagaSekcja5 || !czyOdblokowacOpis5)) {
								deaktywujPole(poleTekstowe);
							}
							// b6opis follows the b6 answer: enabled and optional on T, otherwise
							// disabled with its text cleared.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis".equals(poleTekstowe.dajXpath()) && czyOdblokowacOpis6) {
								aktywujPoleNieWymagane(poleTekstowe);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis".equals(poleTekstowe.dajXpath()) && !czyOdblokowacOpis6) {
								deaktywujPole(poleTekstowe);
							}
							
							// b7cOpis follows czyOdblokowacOpis7, which is true only when section
							// 7 is on and b7c is T.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7cOpis".equals(poleTekstowe.dajXpath()) && czyOdblokowacOpis7) {
								aktywujPoleNieWymagane(poleTekstowe);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7cOpis".equals(poleTekstowe.dajXpath()) && !czyOdblokowacOpis7) {
								deaktywujPole(poleTekstowe);
							}
							
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7cOpis".equals(poleTekstowe.dajXpath()) && czyOdblokowacOpis7) {
								aktywujPoleNieWymagane(poleTekstowe);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7cOpis".equals(poleTekstowe.dajXpath()) && !czyOdblokowacOpis7) {
								deaktywujPole(poleTekstowe);
							}
						}
						
						
					} else {
						if (komponenty[i] instanceof CLTakNieNieDotyczy) {
							CLTakNieNieDotyczy clTakNie = (CLTakNieNieDotyczy) komponenty[i];
							// b1 and b2 come from three-state controls; a T on either turns
							// flagaSekcja5 on, and since nothing turns it off, one T among b1-b4
							// is enough.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b1".equals(clTakNie.getXPath()) && "T".equals(clTakNie.dajWartosc())) {
								flagaSekcja5 = true;
							}
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b2".equals(clTakNie.getXPath()) && "T".equals(clTakNie.dajWartosc())) {
								flagaSekcja5 = true;
							}
							// In the non-OPP branch the b7 sub-answers become required when
							// enabled, and are disabled and cleared otherwise.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a".equals(clTakNie.getXPath()) && flagaSekcja7) {
								aktywujPole(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a".equals(clTakNie.getXPath()) && !flagaSekcja7) {
								deaktywujPole(clTakNie);
							}
							
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b".equals(clTakNie.getXPath()) && flagaSekcja7) {
								aktywujPole(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b".equals(clTakNie.getXPath()) && !flagaSekcja7) {
								deaktywujPole(clTakNie);
							}
							
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c".equals(clTakNie.getXPath()) && flagaSekcja7) {
								aktywujPole(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c".equals(clTakNie.getXPath()) && !flagaSekcja7) {
								deaktywujPole(clTakNie);
							}
				
						}
						
						
						if(komponenty[i] instanceof CLTakNie) {
							CLTakNie clTakNie = (CLTakNie) komponenty[i];
							// b3 and b4 are two-state controls, but feed the same flag as b1 and
							// b2.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b3".equals(clTakNie.getXPath()) && "T".equals(clTakNie.dajWartosc())) {
								flagaSekcja5 = true;
							}
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b4".equals(clTakNie.getXPath()) && "T".equals(clTakNie.dajWartosc())) {
								flagaSekcja5 = true;
							}
							
							// Example: with b3 = T placed before b5a, flagaSekcja5 is true here,
							// so deaktywujPole5B only drops the required mark and b5a keeps its
							// answer and stays editable; with no T among b1-b4, b5a is enabled and
							// required.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a".equals(clTakNie.getXPath()) && !flagaSekcja5) {
								aktywujPole(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a".equals(clTakNie.getXPath()) && flagaSekcja5) {
								deaktywujPole5B(clTakNie);
							}
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b".equals(clTakNie.getXPath()) && !flagaSekcja5) {
								aktywujPole(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b".equals(clTakNie.getXPath()) && flagaSekcja5) {
								deaktywujPole5B(clTakNie);
							}
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c".equals(clTakNie.getXPath()) && !flagaSekcja5) {
								aktywujPole(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c".equals(clTakNie.getXPath()) && flagaSekcja5) {
								deaktywujPole5B(clTakNie);
							}
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d".equals(clTakNie.getXPath()) && !flagaSekcja5) {
								aktywujPole(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d".equals(clTakNie.getXPath()) && flagaSekcja5) {
								deaktywujPole5B(clTakNie);
							}
							// This second b5d check runs after the first one, so when flagaSekcja5
							// is false b5d ends up enabled but not required.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d".equals(clTakNie.getXPath()) && !flagaSekcja5) {
								aktywujPoleNieWymagane(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d".equals(clTakNie.getXPath()) && flagaSekcja5) {
								deaktywujPole5B(clTakNie);
							}
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e".equals(clTakNie.getXPath()) && !flagaSekcja5) {
								aktywujPole(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e".equals(clTakNie.getXPath()) && flagaSekcja5) {
								deaktywujPole5B(clTakNie);
							}
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f".equals(clTakNie.getXPath()) && !flagaSekcja5) {
								aktywujPole(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f".equals(clTakNie.getXPath()) && flagaSekcja5) {
								deaktywujPole5B(clTakNie);
							}
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g".equals(clTakNie.getXPath()) && !flagaSekcja5) {
								aktywujPole(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g".equals(clTakNie.getXPath()) && flagaSekcja5) {
								deaktywujPole5B(clTakNie);
							}
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h".equals(clTakNie.getXPath()) && !flagaSekcja5) {
								aktywujPole(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h".equals(clTakNie.getXPath()) && flagaSekcja5) {
								deaktywujPole5B(clTakNie);
							}
							// czyOdblokowacOpis5 is taken from the b5i answer in both cases, so a
							// T on b5i unlocks b5iOpis whether or not b1-b4 were answered T.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i".equals(clTakNie.getXPath()) && !flagaSekcja5) {
								aktywujPole(clTakNie);
								if ("T".equals(clTakNie.dajWartosc())) {
									czyOdblokowacOpis5=true;
								} else
									czyOdblokowacOpis5=false;
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i".equals(clTakNie.getXPath()) && flagaSekcja5) {
								deaktywujPole5B(clTakNie);
								if ("T".equals(clTakNie.dajWartosc())) {
									czyOdblokowacOpis5=true;
								} else
									czyOdblokowacOpis5=false;
							}
				
							// Same b6 rule as in the OPP branch, here read from a two-state
							// control.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6".equals(clTakNie.getXPath()) && "T".equals(clTakNie.dajWartosc())) {
								czyOdblokowacOpis6=true;
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6".equals(clTakNie.getXPath()) && !"T".equals(clTakNie.dajWartosc())) {
								czyOdblokowacOpis6=false;
							}
							
							// b7 must come before b7a-b7c in component order, which read this flag
							// in the CLTakNieNieDotyczy block above.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7".equals(clTakNie.getXPath()) && "T".equals(clTakNie.dajWartosc())) {
								flagaSekcja7 = true;
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7".equals(clTakNie.getXPath()) && !"T".equals(clTakNie.dajWartosc())) {
								flagaSekcja7 = false;
							}
							
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8".equals(clTakNie.getXPath()) && "T".equals(clTakNie.dajWartosc())) {
								flagaSekcjaD8 = true;
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8".equals(clTakNie.getXPath()) && !"T".equals(clTakNie.dajWartosc())) {
								flagaSekcjaD8 = false;
							}
							// Here d8a becomes required when d8 is T, and is disabled with cleared
							// checkboxes otherwise.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a".equals(clTakNie.getXPath()) && flagaSekcjaD8) {
								aktywujPole(clTakNie);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a".equals(clTakNie.getXPath()) && !flagaSekcjaD8) {
								deaktywujPole(clTakNie);
							}
							
						}
						if (komponenty[i] instanceof CLPoleTekstowe) {
							CLPoleTekstowe poleTekstowe = (CLPoleTekstowe) komponenty[i];
							// In this branch the b5i description becomes required when unlocked;
							// otherwise it is disabled and emptied.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis".equals(poleTekstowe.dajXpath()) && czyOdblokowacOpis5) {
								aktywujPole(poleTekstowe);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis".equals(poleTekstowe.dajXpath()) && (flagaSekcja5 || !czyOdblokowacOpis5)) {
								deaktywujPole(poleTekstowe);
							}
							
							// b6opis becomes required on a T answer to b6; any other answer
							// disables and empties it.
							if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis".equals(poleTekstowe.dajXpath()) && czyOdblokowacOpis6) {
								aktywujPole(poleTekstowe);
							} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis".equals(poleTekstowe.dajXpath()) && !czyOdblokowacOpis6) {
								deaktywujPole(poleTekstowe);
							}
						}
					}

			}
		}
	}
	
	
	
	
	/**
	 * Metoda ustawNaTak() ustawia na formularzu ZalacznikINFOPP odpowiedzi b5a-b5i na "Tak" i aktywuje pole opisu b5i.
	 * 
	 * @param rodzic - panel zawierajacy kontrolki formularza.
	 */
	public static void ustawNaTak(JPanel rodzic) {
		Component[] komponenty = rodzic.getComponents();
		boolean czyPodglad = false;
		boolean czyINFOPP = false;
		
		// View screens mark the call as read-only; the form test below runs afterwards, so a
		// screen matching both counts as editable.
		if ((DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPP) || (DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPR)) {
			czyPodglad = true;
		} 
		if ((DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPP) || (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPR)) {
			czyPodglad = false;
		}
		if ((DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPP) || (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPP)) {
			czyINFOPP = true;
		}
		
				
		// Taken together, the writes below happen only on an OPP form screen; OPR screens, OPP
		// views and other screens leave the panel unchanged.
		if (!czyPodglad) {
			for (int i = 0; i < komponenty.length; i++) {
				if (czyINFOPP) {

					if(komponenty[i] instanceof CLTakNie) {
						CLTakNie clTakNie = (CLTakNie) komponenty[i];
						
						// Each b5a-b5i answer is set to T by its own branch; controls with other
						// paths are left alone.
						if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("T");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("T");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("T");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("T");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("T");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("T");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("T");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("T");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("T");
						}
					} else if (komponenty[i] instanceof CLPoleTekstowe) {
						CLPoleTekstowe poleTekstowe = (CLPoleTekstowe) komponenty[i];
						if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis".equals(poleTekstowe.dajXpath())) {
							aktywujPole(poleTekstowe);
						}
					}

				}
			}
		}
	}
	

	/**
	 * Metoda ustawNaNie() ustawia na formularzu ZalacznikINFOPP odpowiedzi b5a-b5i oraz d1-d8 na "Nie", dezaktywujac pole d8a i pole opisu b5i.
	 * 
	 * @param rodzic - panel zawierajacy kontrolki formularza.
	 */
	
	public static void ustawNaNie(JPanel rodzic) {
		Component[] komponenty = rodzic.getComponents();
		boolean czyPodglad = false;
		boolean czyINFOPP = false;
		
		// Same screen test as in ustawNaTak: only an OPP form screen reaches the loop with both
		// flags allowing writes.
		if ((DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPP) || (DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPR)) {
			czyPodglad = true;
		}
		if ((DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPP) || (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPR)) {
			czyPodglad = false;
		}
		
		if ((DaneGlobalne.dajBiezacyEkran() instanceof KgDokWidokZalacznikOPP) || (DaneGlobalne.dajBiezacyEkran() instanceof KgDokFormularzZalacznikOPP)) {
			czyINFOPP = true;
		}
		
				
		if (!czyPodglad) {
			for (int i = 0; i < komponenty.length; i++) {
				if (czyINFOPP) {
					
					if(komponenty[i] instanceof CLTakNie) {
						CLTakNie clTakNie = (CLTakNie) komponenty[i];
						
						// Sets b5a-b5i and d1-d8 to N, one path per branch.
						if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8".equals(clTakNie.getXPath())) {
							clTakNie.ustawWartosc("N");
						} else if ("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a".equals(clTakNie.getXPath())) {
							deaktywujPole(clTakNie);
						}
					} else if (komponenty[i] instanceof CLPoleTekstowe) {
						CLPoleTekstowe poleTekstowe = (CLPoleTekstowe) komponenty[i];
						// With b5i now N, its description is disabled, made optional and emptied.
						if ("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis".equals(poleTekstowe.dajXpath())) {
							deaktywujPole(poleTekstowe);
						}
					}

				}
			}
		}
	}
		
	/**
	 * Metoda wykonajAktywacjePolINFOPP5() aktywuje na formularzu INF-OPP w wersji 5 pola opisu przedsiewziecia (czesc E, poz. 8a-8e),
	 * wymagane tylko wtedy, gdy w tabeli pomocy jest choc jeden wiersz; bez wierszy pola sa wylaczane i czyszczone.
	 * 
	 * @param rodzic - panel zawierajacy kontrolki formularza.
	 * @param czyJestPomoc - czy w tabeli pomocy sa wiersze.
	 */
	public static void wykonajAktywacjePolINFOPP5(JPanel rodzic, boolean czyJestPomoc) {
		// Unlike the other methods, this does not check the current screen and acts on any panel
		// it is given.
		Component[] komponenty = rodzic.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			// String.valueOf turns a null XPath into the text "null", so a control without a path
			// fails the prefix test instead of throwing; the prefix match covers every field whose
			// attribute name starts with czEpkt8.
			if (komponenty[i] instanceof CLPoleTekstowe && String.valueOf(((CLPoleTekstowe) komponenty[i]).dajXpath()).startsWith("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt8")) {
				// With at least one row, each matched field is enabled and required; without rows
				// it is disabled, optional and its text is cleared.
				if (czyJestPomoc) {
					aktywujPole((CLPoleTekstowe) komponenty[i]);
				} else {
					deaktywujPole((CLPoleTekstowe) komponenty[i]);
				}
			}
		}
	}

	/**
	 * Metoda ustawNaTakCzescA() ustawia na formularzu INF-OPP w wersji 5 odpowiedzi czesci A (poz. 9a-9f) na "Tak".
	 * 
	 * @param rodzic - panel zawierajacy kontrolki formularza.
	 */
	public static void ustawNaTakCzescA(JPanel rodzic) {
		// Delegates to ustawCzescA, which writes T into every CLTakNieWide child of the panel.
		ustawCzescA(rodzic, "T");
	}

	/**
	 * Metoda ustawNaNieCzescA() ustawia na formularzu INF-OPP w wersji 5 odpowiedzi czesci A (poz. 9a-9f) na "Nie".
	 * 
	 * @param rodzic - panel zawierajacy kontrolki formularza.
	 */
	public static void ustawNaNieCzescA(JPanel rodzic) {
		// Same as ustawNaTakCzescA, but writes N.
		ustawCzescA(rodzic, "N");
	}

	/**
	 * Metoda odznaczWszystkieCzescA() usuwa odpowiedzi czesci A (poz. 9a-9f).
	 * 
	 * @param rodzic - panel zawierajacy kontrolki formularza.
	 */
	public static void odznaczWszystkieCzescA(JPanel rodzic) {
		// Passes an empty string to ustawCzescA, the same value sprawdzWszystkieTakNie treats as
		// unanswered.
		ustawCzescA(rodzic, "");
	}

	/**
	 * Metoda sprawdzWszystkieTakNie() sprawdza, czy wszystkie odpowiedzi tak/nie czesci A (poz. 9a-9f) sa zaznaczone.
	 * 
	 * @param rodzic - panel zawierajacy kontrolki formularza.
	 * @return true, gdy zadna odpowiedz nie jest pusta.
	 */
	public static boolean sprawdzWszystkieTakNie(JPanel rodzic) {
		// Returns false at the first CLTakNieWide whose value equals the empty string; a panel
		// without such controls, or one whose controls return null, yields true.
		Component[] komponenty = rodzic.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLTakNieWide && "".equals(((CLTakNieWide) komponenty[i]).dajWartosc())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the given value into every CLTakNieWide among the panel's direct children, with no
	 * XPath check, so the A-part methods affect any such control placed on that panel.
	 */
	private static void ustawCzescA(JPanel rodzic, String wartosc) {
		Component[] komponenty = rodzic.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLTakNieWide) {
				((CLTakNieWide) komponenty[i]).ustawWartosc(wartosc);
			}
		}
	}
		
	/**
	 * Metoda aktywujPole() wlacza pole tekstowe i oznacza je jako wymagane.
	 * 
	 * @param poleTekstowe - pole tekstowe do aktywacji.
	 */
	private static void aktywujPole(CLPoleTekstowe poleTekstowe) {
		poleTekstowe.setEnabled(true);
		poleTekstowe.ustawWymagane("T");
	}
	
	/**
	 * Disables the text field, drops its required mark and empties it, so a locked field holds no
	 * stale text.
	 */
	private static void deaktywujPole(CLPoleTekstowe poleTekstowe) {
		poleTekstowe.setEnabled(false);
		poleTekstowe.ustawWymagane("N");
		poleTekstowe.ustawWartosc("");
	}
	
	/**
	 * Enables a three-state answer and marks it required; used in the non-OPP branch for b7a-b7c.
	 */
	private static void aktywujPole(CLTakNieNieDotyczy clTakNie) {
		clTakNie.setEnabled(true);
		clTakNie.ustawWymagane("T");
	}
	
	/**
	 * Disables a three-state answer, makes it optional and clears its checkboxes.
	 */
	private static void deaktywujPole(CLTakNieNieDotyczy clTakNie) {
		clTakNie.setEnabled(false);
		clTakNie.ustawWymagane("N");
		clTakNie.wyczyscCheckBoxy();
	}
	
	/**
	 * Enables a two-state answer and marks it required, as used for b5a-b5i and d8a outside the
	 * OPP rules.
	 */
	private static void aktywujPole(CLTakNie clTakNie) {
		clTakNie.setEnabled(true);
		clTakNie.ustawWymagane("T");
	}
	
	/**
	 * These three overloads enable a control but mark it optional; the OPP branch of
	 * wykonajAktywacjePol uses only these for enabling.
	 */
	private static void aktywujPoleNieWymagane(CLTakNie clTakNie) {
		clTakNie.setEnabled(true);
		clTakNie.ustawWymagane("N");
	}
	private static void aktywujPoleNieWymagane(CLTakNieNieDotyczy clTakNie) {
		clTakNie.setEnabled(true);
		clTakNie.ustawWymagane("N");
	}
	
	private static void aktywujPoleNieWymagane(CLPoleTekstowe poleTekstowe) {
		poleTekstowe.setEnabled(true);
		poleTekstowe.ustawWymagane("N");
	}
	
	/**
	 * Disables a two-state answer, makes it optional and clears its checkboxes.
	 */
	private static void deaktywujPole(CLTakNie clTakNie) {
		clTakNie.setEnabled(false);
		clTakNie.ustawWymagane("N");
		clTakNie.wyczyscCheckBoxy();
	}
	
	/**
	 * Only drops the required mark: the control stays enabled and keeps its answer, which lets
	 * b5a-b5i still be edited once any of b1-b4 is T.
	 */
	private static void deaktywujPole5B(CLTakNie clTakNie) {
		clTakNie.ustawWymagane("N");
	}
	
	private static void deaktywujPole(CLLiczba clLiczba) {
		clLiczba.setEnabled(false);
		clLiczba.ustawWymagane("N");
		clLiczba.ustawWartosc("");
	}

	

}

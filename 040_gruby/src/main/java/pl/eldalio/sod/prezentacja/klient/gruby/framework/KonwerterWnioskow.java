/*
 * Defines converters that turn a Wniosek into a string map, optionally for a target document
 * version. znajdzKonwerter scans the implementations registered for ServiceLoader in discovery
 * order and returns the first that accepts the source and target versions, or null if none does.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import java.util.Map;
import java.util.ServiceLoader;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.WersjaDokumentu;

public abstract class KonwerterWnioskow {
	public abstract Map<String, String> konwertuj(CLWniosekAbstrakcyjny wniosek);

	public abstract Map<String, String> konwertuj(CLWniosekAbstrakcyjny wniosek, WersjaDokumentu wersjaDocelowa);

	public abstract boolean czyKonwersjaMozliwa(WersjaDokumentu wersjaZrodlowa, WersjaDokumentu wersjaDocelowa);

	public static KonwerterWnioskow znajdzKonwerter(WersjaDokumentu wersjaZrodlowa, WersjaDokumentu wersjaDocelowa) {
		// A new ServiceLoader on each call creates the providers afresh every time, and a
		// misconfigured provider raises ServiceConfigurationError during iteration.
		ServiceLoader<KonwerterWnioskow> serviceLoader = ServiceLoader.load(KonwerterWnioskow.class);
		for(KonwerterWnioskow kw : serviceLoader) {
			if(kw.czyKonwersjaMozliwa(wersjaZrodlowa, wersjaDocelowa)) {
				return kw;
			}
		}
		return null;
	}
}

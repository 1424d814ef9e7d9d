package pl.eldalio.sod.prezentacja.klient.gruby.utils;

import java.util.Stack;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IStanEkranu;

/**
 * Stos odwiedzonych stron (ekranow), z ktorego przycisk Powrot odtwarza poprzednia strone.
 */
public class StosStron {

	private final Stack<IStanEkranu> strony = new Stack<IStanEkranu>();

	public void dodajStrone(IStanEkranu strona) {
		strony.push(strona);
	}

	/** Strona na szczycie stosu albo null, gdy stos jest pusty. */
	public IStanEkranu wezStrone() {
		// An empty stack gives null instead of EmptyStackException, so callers must handle null.
		return strony.isEmpty() ? null : strony.peek();
	}

	/** Zdejmuje strone ze szczytu stosu; null, gdy stos jest pusty. */
	public IStanEkranu zdejmijStrone() {
		return strony.isEmpty() ? null : strony.pop();
	}

	public void wyczysc() {
		strony.clear();
	}
}

/*
 * Declares a single call that takes an IWolacz argument.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

public interface IPrzechodzenie {
	void wywolaj(IWolacz wolacz);
}

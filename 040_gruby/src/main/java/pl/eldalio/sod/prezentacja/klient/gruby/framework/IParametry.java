/*
 * Declares one accessor that returns parameters as an untyped Object, which callers must cast.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

public interface IParametry {
	Object dajParametry();
}

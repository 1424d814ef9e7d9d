/*
 * Declares an empty interface, used as the argument type of IPrzechodzenie.wywolaj.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

public interface IWolacz {
}

/*
 * Empty class with no members.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

public class CLKodAdresu2
{
}

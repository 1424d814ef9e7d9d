/*
 * Implements that bundle directly, returning the empty string that the annotation declares.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.resources;

public class KomunikatyWalidacyjneGenerated implements KomunikatyWalidacyjne {

    @Override
    public String emptyMessage() {
        return "";
    }
}

/*
 * Validation message bundle with one message, whose text is empty; callers reach it through the
 * shared instance that Msg.create builds.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.resources;

import pl.relayonit.messagebinder.I18MessageBoundle;
import pl.relayonit.messagebinder.Msg;

public interface KomunikatyWalidacyjne extends I18MessageBoundle{

    public static final KomunikatyWalidacyjne instance = Msg.create(KomunikatyWalidacyjne.class);

    @Message("")
    public String emptyMessage();

}

/*
 * Error message bundle with one text, which says the application is already running or was not
 * shut down properly; callers read it through the shared instance that Msg.create builds.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.resources;

import pl.relayonit.messagebinder.I18MessageBoundle;
import pl.relayonit.messagebinder.Msg;

public interface Bledy extends I18MessageBoundle{

    public static final Bledy instance = Msg.create(Bledy.class);

    @Message("Applikacja SODiR OffLine jest już uruchomiona \n lub nie została poprawnie zamknięta. Proszę pozamykać wszystkie okna \naplikacji  i uruchomić ponownie aplikację SODiR Off-Line.")
    public String aplikacjaSodirUruchomiona();

}

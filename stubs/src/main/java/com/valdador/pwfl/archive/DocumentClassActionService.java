package com.valdador.pwfl.archive;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the workflow platform's archive actions (host of 013_esignature). The platform runs
 * the actions configured for a document's class on an event; none are configured here, so it keeps
 * the events it was asked to run ("event:documentId").
 */
public class DocumentClassActionService {

    private final List<String> executedEvents = new ArrayList<>();

    public void executeArchiveActions(WfDocument document, String eventType) {
        executedEvents.add(eventType + ":" + document.getId());
    }

    public List<String> getExecutedEvents() {
        return executedEvents;
    }
}

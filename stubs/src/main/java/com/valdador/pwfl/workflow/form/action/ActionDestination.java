package com.valdador.pwfl.workflow.form.action;

/**
 * Stand-in for the workflow platform's places a form action can be put (host of 013_esignature):
 * a form button (optionally confirmed) or a data-table button.
 */
public class ActionDestination {

    private final String name;

    private ActionDestination(String name) {
        this.name = name;
    }

    public static ActionDestination button(boolean confirm) {
        return new ActionDestination("button(" + confirm + ")");
    }

    public static ActionDestination dtButton() {
        return new ActionDestination("dtButton");
    }

    @Override
    public String toString() {
        return name;
    }
}

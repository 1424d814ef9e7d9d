package com.valdador.pwfl.workflow.form.action;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.DivanteIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the workflow platform's form action definition builder (host of 013_esignature).
 * It keeps what the plug-in declares: the action's id, category, destinations and parameter ids.
 */
public class ActionDefinitionBuilder {

    private String id;
    private Category category;
    private final List<ActionDestination> destinations = new ArrayList<>();
    private final List<String> parameterIds = new ArrayList<>();

    public ActionDefinitionBuilder id(String id) {
        this.id = id;
        return this;
    }

    public ActionDefinitionBuilder name(String key) {
        return this;
    }

    public ActionDefinitionBuilder description(String key) {
        return this;
    }

    public ActionDefinitionBuilder icon(DivanteIcon icon) {
        return this;
    }

    public ActionDefinitionBuilder category(Category category) {
        this.category = category;
        return this;
    }

    public ActionDefinitionBuilder destination(ActionDestination... destinations) {
        this.destinations.addAll(Arrays.asList(destinations));
        return this;
    }

    public ParameterBuilder parameter() {
        return new ParameterBuilder();
    }

    public String getId() {
        return id;
    }

    public Category getCategory() {
        return category;
    }

    public List<ActionDestination> getDestinations() {
        return destinations;
    }

    public List<String> getParameterIds() {
        return parameterIds;
    }

    /** One parameter of the action; create adds it and returns to the action. */
    public class ParameterBuilder {

        private String id;

        public ParameterBuilder id(String id) {
            this.id = id;
            return this;
        }

        public ParameterBuilder name(String key) {
            return this;
        }

        public ParameterBuilder description(String key) {
            return this;
        }

        public ParameterBuilder type(Types type) {
            return this;
        }

        public ParameterBuilder optional() {
            return this;
        }

        public ParameterBuilder defaultValue(Object value) {
            return this;
        }

        public ActionDefinitionBuilder create() {
            parameterIds.add(id);
            return ActionDefinitionBuilder.this;
        }
    }
}

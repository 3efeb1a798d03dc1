package com.telbetix.interpreter;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The variables of a single row, e.g. column code to value, with names compared ignoring case. It
 * stands alone: no parent, and it is its only ancestor.
 */
public class RowVariableContext implements VariableContext {

    private static final long serialVersionUID = 1L;

    /**
     * Case-insensitive keys: "A" and "a" are one variable, and a later put keeps the key as first
     * written while replacing the value.
     */
    private final Map<String, String> variables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    @Override
    public ContextType getContextType() {
        return ContextType.ROW;
    }

    @Override
    public Map<String, String> getVariables() {
        return variables;
    }

    @Override
    public VariableContext getParentVariableContext() {
        return null;
    }

    @Override
    public List<? extends VariableContext> getVariableContextAnchestors() {
        // evaluateExpression already looks here first, so listing this context again changes no
        // result.
        return List.of(this);
    }
}

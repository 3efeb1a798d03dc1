package com.telbetix.interpreter.assignments;

/**
 * One "NAME(VALUE)" item of an assignment list.
 */
public class VariableAssignment {

    private final AssignmentToken variableName;
    private final AssignmentToken variableValue;

    /**
     * Package-private: in this package, items are made only by AssigmentExecutor.compile, in
     * source order.
     */
    VariableAssignment(AssignmentToken variableName, AssignmentToken variableValue) {
        this.variableName = variableName;
        this.variableValue = variableValue;
    }

    /**
     * @return the name, the trimmed text before the opening bracket
     */
    public AssignmentToken getVariableName() {
        return variableName;
    }

    /**
     * @return the value, everything inside the outer brackets with nested brackets kept, so that it
     *         can be compiled again as an assignment list
     */
    public AssignmentToken getVariableValue() {
        return variableValue;
    }
}

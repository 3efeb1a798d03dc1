package com.telbetix.interpreter.assignments;

/**
 * One piece of text read by {@link AssigmentExecutor}: the name or the value of an assignment.
 */
public class AssignmentToken {

    /**
     * Fixed at construction, which only this package can do; compile never passes null.
     */
    private final String value;

    AssignmentToken(String value) {
        this.value = value;
    }

    /**
     * @return the text of the token, never null: a name is trimmed, a value is the raw text between
     *         the outer brackets ("" for "X()")
     */
    public String getValue() {
        return value;
    }
}

package com.telbetix.interpreter;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.VariableAssignment;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * A scope of named string variables: a UI component (whose ancestors' scopes are visible through
 * it) or a single table row. Expressions are evaluated and assignment lists executed against it.
 */
public interface VariableContext extends Serializable {

    /**
     * The kind of a context.
     */
    enum ContextType {
        /** A UI component (section) context. */
        SEC,
        /** A single row, e.g. the footer row a column formula is evaluated against. */
        ROW
    }

    ContextType getContextType();

    /**
     * @return the variables of this context alone; callers may change the map
     */
    Map<String, String> getVariables();

    /**
     * @return the enclosing context, or null at the root
     */
    VariableContext getParentVariableContext();

    /**
     * @return the contexts whose variables are visible from here, nearest first; the list may begin
     *         with this context itself
     */
    List<? extends VariableContext> getVariableContextAnchestors();

    /**
     * Replaces each "[NAME]" with the value of the variable NAME, looked up ignoring case in this
     * context's variables and then in each ancestor's, nearest first. A variable that holds null
     * gives "". A name found nowhere stays as written, brackets included. Replaced values are not
     * evaluated again.
     *
     * @param expr the text to evaluate
     * @return the evaluated text; null for null, and the text itself when it holds no reference
     */
    default String evaluateExpression(String expr) {
        // No "[" means no reference, so the text is returned untouched.
        if (expr == null || expr.indexOf('[') < 0) {
            return expr;
        }
        // The innermost brackets form the reference: in "[A[B]]" only "[B]" is one.
        return Pattern.compile("\\[([^\\[\\]]*)\\]").matcher(expr).replaceAll(ref -> Matcher.quoteReplacement(
                Stream.concat(Stream.of(this), getVariableContextAnchestors().stream())
                        .flatMap(ctx -> ctx.getVariables().entrySet().stream())
                        .filter(e -> e.getKey().equalsIgnoreCase(ref.group(1)))
                        .map(e -> Objects.toString(e.getValue(), ""))
                        .findFirst()
                        .orElse(ref.group())));
    }

    /**
     * Executes an assignment list ("NAME(VALUE) ..."): each value is evaluated against this context
     * and stored under its name in the target's variables, in source order, so a later assignment
     * sees the earlier ones when the target is this context. Null text does nothing.
     *
     * @param target the context that receives the variables
     * @param assignments the assignment text
     */
    default void executeAssignments(VariableContext target, String assignments) {
        if (assignments == null) {
            return;
        }
        for (VariableAssignment va : AssigmentExecutor.compile(assignments).getAssignments()) {
            // The value is evaluated against this context, not the target. With "A(1) B([A])" into
            // this context, B gets "1". A repeated name keeps the later value.
            target.getVariables().put(va.getVariableName().getValue(), evaluateExpression(va.getVariableValue().getValue()));
        }
    }

    /**
     * Executes an assignment list into this context's own variables.
     *
     * @param assignments the assignment text; null does nothing
     */
    default void executeAssignments(String assignments) {
        executeAssignments(this, assignments);
    }

    default void put(String name, String value) {
        // Writes only to this context's own map; an ancestor's variable of the same name is
        // shadowed, not changed.
        getVariables().put(name, value);
    }

    default void putAll(Map<String, String> variables) {
        getVariables().putAll(variables);
    }

    /**
     * Removes all the variables of this context; the ancestors keep theirs.
     */
    default void clear() {
        getVariables().clear();
    }
}

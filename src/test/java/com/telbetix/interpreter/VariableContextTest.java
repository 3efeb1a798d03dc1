/*
 * Checks variable resolution in RowVariableContext and the assignment grammar compiled by
 * AssigmentExecutor. child builds a context whose ancestor list is itself and then a parent, and
 * evaluateExpression searches that list in order. executeAssignments evaluates each value in the
 * calling context and stores it either in a given target or in the caller itself.
 */
package com.telbetix.interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.AssignmentList;
import com.telbetix.interpreter.assignments.VariableAssignment;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class VariableContextTest {

    /** A context under a parent, as a component under the webup. */
    private static RowVariableContext child(RowVariableContext parent) {
        return new RowVariableContext() {
            private static final long serialVersionUID = 1L;

            @Override
            public List<? extends VariableContext> getVariableContextAnchestors() {
                // Itself first, then the parent, so the nearest definition wins.
                return List.of(this, parent);
            }
        };
    }

    @Test
    void expressionsResolveNearestFirstAndKeepUnknownNames() {
        RowVariableContext parent = new RowVariableContext();
        parent.put("Cust", "P1");
        parent.put("YEAR", "2024");
        RowVariableContext ctx = child(parent);
        ctx.put("CUST", "C1");
        // Names match without regard to case. [cust] finds the child's CUST before the parent's
        // Cust, [Year] falls through to the parent's YEAR, and [NONE], found nowhere, stays as
        // written.
        assertEquals("C1/2024/[NONE]", ctx.evaluateExpression("[cust]/[Year]/[NONE]"));
        assertEquals("plain", ctx.evaluateExpression("plain"));
        assertNull(ctx.evaluateExpression(null));
    }

    @Test
    void assignmentsEvaluateIntoTheTarget() {
        RowVariableContext source = new RowVariableContext();
        source.put("A", "x");
        RowVariableContext target = new RowVariableContext();
        // A value runs to its matching bracket, so T2 keeps the nested k(1) and the empty T3()
        // gives "".
        source.executeAssignments(target, "T1([A]) T2(k(1)) T3()");
        assertEquals(Map.of("T1", "x", "T2", "k(1)", "T3", ""), Map.copyOf(target.getVariables()));
        source.executeAssignments("B([A]-[A])");
        // Stored as B but read back as b, so variable lookup ignores case.
        assertEquals("x-x", source.getVariables().get("b"));
    }

    @Test
    void assignmentListsFollowTheBracketGrammar() {
        // Trace: the leading space is skipped, both A assignments are kept in order, the inner
        // text "FLD(X) CMP(Y)" of B1 stays one value, and the trailing "tail" without brackets is
        // dropped.
        AssignmentList l = AssigmentExecutor.compile(" A(DIM(30)) B1(FLD(X) CMP(Y)) A(2) tail");
        assertEquals("A=DIM(30) B1=FLD(X) CMP(Y) A=2", l.getAssignments().stream()
                .map(a -> a.getVariableName().getValue() + "=" + a.getVariableValue().getValue())
                .collect(Collectors.joining(" ")));
        VariableAssignment a = l.getAssignment("A");
        // The later A, with value 2, is returned, while the lower-case a finds nothing: this
        // lookup is case-sensitive, unlike variables.
        assertEquals("2", a.getVariableValue().getValue());
        assertNull(l.getAssignment("a"));
        // The stray closing bracket after X(1) stops parsing, so Y(2) is never read. Text without
        // brackets gives no assignments.
        assertEquals(1, AssigmentExecutor.compile("X(1)) Y(2)").getAssignments().size());
        assertEquals(0, AssigmentExecutor.compile("no brackets").getAssignments().size());
    }
}

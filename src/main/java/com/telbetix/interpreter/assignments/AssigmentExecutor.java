package com.telbetix.interpreter.assignments;

import java.util.ArrayList;
import java.util.List;

/**
 * Compiles assignment lists, texts of the form "NAME(VALUE) NAME2(VALUE2)". For example
 * "A(DIM(30)) B1(FLD(X) CMP(Y))" gives A = "DIM(30)" and B1 = "FLD(X) CMP(Y)".
 */
public class AssigmentExecutor {

    /**
     * Walks the text once, tracking bracket depth. At depth 0 an opening bracket ends the name (the
     * trimmed text collected since the previous item) and the matching closing bracket ends the
     * value; brackets nested deeper are copied into the value. Brackets cannot be escaped. Text
     * with no brackets gives an empty list, text after the last closing bracket (or an unclosed
     * last item) is dropped, and an unmatched ")" stops the parse, keeping the items read before
     * it. Nothing is cached: every call parses the text again.
     *
     * @param text the assignment text, not null
     * @return the assignments in source order
     */
    public static AssignmentList compile(String text) {
        List<VariableAssignment> assignments = new ArrayList<>();
        StringBuilder temp = new StringBuilder();
        String name = "";
        int depth = 0;
        for (char c : text.toCharArray()) {
            if (c == '(') {
                // Tested before the increment, so only the outermost "(" ends a name.
                if (depth++ == 0) {
                    // The name is whatever was collected since the last item, so "A(1) B(2)" gives
                    // "B" after trimming. "(5)" gives an item whose name is "".
                    name = temp.toString().trim();
                    temp.setLength(0);
                } else {
                    temp.append(c);
                }
            } else if (c == ')') {
                // Depth never goes below 0: "A(1))B(2)" yields only A.
                if (depth == 0) {
                    break;
                }
                if (--depth == 0) {
                    // The value is not trimmed: "X( 1 )" gives " 1 ".
                    assignments.add(new VariableAssignment(new AssignmentToken(name), new AssignmentToken(temp.toString())));
                    temp.setLength(0);
                } else {
                    temp.append(c);
                }
            } else {
                temp.append(c);
            }
        }
        return new AssignmentList(assignments);
    }
}

package com.telbetix.interpreter.assignments;

import java.util.List;

/**
 * The assignments of a compiled text, in the order they appear in it.
 */
public class AssignmentList {

    private final List<VariableAssignment> assignments;

    /**
     * The list is stored as given and handed out as is, so a change made through getAssignments
     * changes this list.
     */
    AssignmentList(List<VariableAssignment> assignments) {
        this.assignments = assignments;
    }

    /**
     * @return the assignments in source order; empty when the text held no brackets
     */
    public List<VariableAssignment> getAssignments() {
        return assignments;
    }

    /**
     * Finds an assignment by its exact name (case counts). When the name is repeated the last one
     * wins, as the later value does in a hand-parsed map.
     *
     * @param name the variable name
     * @return the assignment, or null when no item has that name
     */
    public VariableAssignment getAssignment(String name) {
        // Searched from the end so the last item wins: in "A(1) A(2)", A gives "2".
        for (int i = assignments.size() - 1; i >= 0; i--) {
            if (assignments.get(i).getVariableName().getValue().equals(name)) {
                return assignments.get(i);
            }
        }
        return null;
    }
}

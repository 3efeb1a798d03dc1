package com.telbetix.util;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.AssignmentList;
import com.telbetix.interpreter.assignments.VariableAssignment;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import javax.inject.Named;

@Named
public class BoxExbUtil {

    /**
     * Given a Componente ACB, returns the path to a possible associated image.
     * If the codice is in bracket form, returns variable M if not empty,
     * otherwise variable I; else returns the first three ";"-separated parts
     * of the codice.
     *
     * @param so Telbetix Object to evaluate
     * @return String containing the path & image in format lettera;tabella;codice
     */
    public static String buttonIcon(TelbetixObject so) {
        if (so != null && !so.getCodice().isEmpty()) {
            String codice = so.getCodice();
            if (isOpenBracket(codice)) {
                String image = getVariableValue(codice, "M");
                if (!image.isEmpty()) {
                    return image;
                }
                return getVariableValue(codice, "I");
            }
            // The limit of 5 stops splitting after the fourth separator; only chunks 0-2 are read
            // anyway.
            String[] chunks = so.getCodice().split(";", 5);
            if (chunks.length > 2) {
                return chunks[0] + ";" + chunks[1] + ";" + chunks[2];
            }
        }
        return "";
    }

    /**
     * Returns true if the codice has more than 2 characters and its second
     * character is "(".
     *
     * @param codice Stringa che rappresenta il codice dell'oggetto SIMeup
     * @return true or false depending on the nature of the codice string
     */
    public static boolean isOpenBracket(String codice) {
        // Checks only the second character, e.g. "J(M(x))" is bracket form. Codice must be
        // non-null; a length of 2 or less is never bracket form.
        return codice.length() > 2 && "(".equals(codice.substring(1, 2));
    }

    /**
     * Returns the string associated to the variable S of the so which is meant
     * to be the style of a acb
     *
     * @param so the object to parse
     * @return value of tag S
     */
    public static String getBtnStyle(TelbetixObject so) {
        // Unlike buttonIcon, so and its codice are not null-checked here.
        if (isOpenBracket(so.getCodice())) {
            return getVariableValue(so.getCodice(), "S");
        }
        return "";
    }

    /**
     * Returns the string associated to the variable T of the so which is meant
     * to be the ACB text
     *
     * @param so the object to parse
     * @return value of tag T
     */
    public static String getBtnText(TelbetixObject so) {
        if (isOpenBracket(so.getCodice())) {
            return getVariableValue(so.getCodice(), "T");
        }
        return "";
    }

    /**
     * Returns the string associated to the variable H of the so which is meant
     * to be the ACB tooltip, otherwise the cell tooltip
     *
     * @param so the object to parse
     * @return value of tag H
     */
    public static String getBtnTooltip(TelbetixObject so) {
        if (isOpenBracket(so.getCodice())) {
            return getVariableValue(so.getCodice(), "H");
        }
        // Non-bracket codice falls back to the cell tooltip, not to "".
        return so.getCellTooltip();
    }

    /**
     * Allows to get the variable value of a group given the codice of a TELBETIX object
     * and a variable name
     *
     * @param codice  codice of TELBETIX object to parse
     * @param varName name of the variable
     * @return the value
     */
    public static String getVariableValue(String codice, String varName) {
        // The codice is compiled again on every call, so callers that read several variables parse
        // it once per variable.
        AssignmentList st = AssigmentExecutor.compile(codice);
        VariableAssignment va = st.getAssignment(varName);
        if (va != null) {
            // A variable that has no assignment gives "", the same result as one assigned an empty
            // value.
            return va.getVariableValue().getValue();
        }
        return "";
    }

    /**
     * Allows to choose the correct folder where to find the so's icon:
     * images if the codice is in bracket form with a non-empty variable M,
     * icons otherwise
     *
     * @param so the TELBETIX object to parse
     * @return the string representing the library
     */
    public static String getImageLibrary(TelbetixObject so) {
        if (so != null && isOpenBracket(so.getCodice())) {
            String varValue = getVariableValue(so.getCodice(), "M");
            if (!varValue.isEmpty()) {
                return "telbetixImages";
            }
        }
        return "telbetixIcons";
    }

    /**
     * Checks whether codice of so is in bracket form and has a variable B set
     * to Yes
     *
     * @param so the TelbetixObject parsed
     * @return true or false depending on the value of B and type of Component
     */
    public static boolean renderButton(TelbetixObject so) {
        if (isOpenBracket(so.getCodice())) {
            String varValue = getVariableValue(so.getCodice(), "B");
            // Matching ignores case, so "YES" and "yes" count too; a missing B gives false.
            return "Yes".equalsIgnoreCase(varValue);
        }
        return false;
    }

    /**
     * Evaluates if something should be rendered as an HTML <a></a> link:
     * true unless the codice is in bracket form with variable B set to
     * something other than empty or No
     *
     * @param so The TelbeTix object
     * @return the result
     */
    public static boolean renderCommandLink(TelbetixObject so) {
        if (isOpenBracket(so.getCodice())) {
            String varValue = getVariableValue(so.getCodice(), "B");
            // This is not the exact inverse of renderButton: B values other than Yes/No, such as
            // "X", make both methods return false.
            return varValue.isEmpty() || "No".equalsIgnoreCase(varValue);
        }
        return true;
    }
}

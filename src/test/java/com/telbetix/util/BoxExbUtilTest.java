/*
 * Checks how BoxExbUtil reads a button object's code. A code made of bracketed fields gives the
 * image, text, style and tooltip and picks a button or a command link. A plain semicolon code
 * gives an icon from its first three parts, with the object's text as tooltip.
 */
package com.telbetix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import org.junit.jupiter.api.Test;

class BoxExbUtilTest {

    @Test
    void bracketCodeGivesItsVariables() {
        TelbetixObject so = new TelbetixObject("J4", "BTN", "M(J1;IMG;ok) I(J1;ICO;x) T(Save (all)) S(red) H(Saves) B(Yes)");
        assertEquals("J1;IMG;ok", BoxExbUtil.buttonIcon(so));
        assertEquals("telbetixImages", BoxExbUtil.getImageLibrary(so));
        // The text keeps its inner parentheses, so a field ends at its matching bracket.
        assertEquals("Save (all)", BoxExbUtil.getBtnText(so));
        assertEquals("red", BoxExbUtil.getBtnStyle(so));
        assertEquals("Saves", BoxExbUtil.getBtnTooltip(so));
        assertTrue(BoxExbUtil.renderButton(so));
        assertFalse(BoxExbUtil.renderCommandLink(so));

        // With M empty the icon falls back to I, which selects telbetixIcons. B(No) renders a
        // command link instead of a button, and a missing T gives "".
        TelbetixObject icon = new TelbetixObject("J4", "BTN", "I(J1;ICO;x) M() B(No)");
        assertEquals("J1;ICO;x", BoxExbUtil.buttonIcon(icon));
        assertEquals("telbetixIcons", BoxExbUtil.getImageLibrary(icon));
        assertEquals("", BoxExbUtil.getBtnText(icon));
        assertFalse(BoxExbUtil.renderButton(icon));
        assertTrue(BoxExbUtil.renderCommandLink(icon));
    }

    @Test
    void plainCodeGivesItsFirstThreePartsAndTooltip() {
        TelbetixObject so = new TelbetixObject("J4", "IMG", "J1;ICO;PLUS;badge");
        so.setTesto("Add");
        // The fourth part, badge, is dropped.
        assertEquals("J1;ICO;PLUS", BoxExbUtil.buttonIcon(so));
        assertEquals("telbetixIcons", BoxExbUtil.getImageLibrary(so));
        assertEquals("", BoxExbUtil.getBtnStyle(so));
        assertEquals("Add", BoxExbUtil.getBtnTooltip(so));
        assertFalse(BoxExbUtil.renderButton(so));
        assertTrue(BoxExbUtil.renderCommandLink(so));
        // A code without its three parts gives no icon.
        assertEquals("", BoxExbUtil.buttonIcon(new TelbetixObject("J4", "IMG", "AB")));
    }
}

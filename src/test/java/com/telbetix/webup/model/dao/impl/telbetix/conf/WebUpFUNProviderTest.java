/*
 * Checks that WebUpFUNProvider returns a MessageFormat template for each known key and null for
 * any other.
 */
package com.telbetix.webup.model.dao.impl.telbetix.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.MessageFormat;

import org.junit.jupiter.api.Test;

class WebUpFUNProviderTest {

    private final WebUpFUNProvider provider = new WebUpFUNProvider();

    @Test
    void eachKeyGivesItsTemplate() {
        // Argument 0 fills the third part of F and argument 1 the second. The empty trailing
        // arguments leave FLD(), INPUT() and EXT() empty.
        assertEquals("F(UPD;CUST;*INIT) P(K(1)) SS(ID(id1) FLD()) INPUT() EXT()",
                MessageFormat.format(provider.getFUN(WebUpFUNProvider.INPUT_PANEL), "*INIT", "CUST", "K(1)", "id1", "", "", ""));
        // Argument 1 is the object that fills 1(...;), and argument 2 is the QST question.
        assertEquals("F(INP;LOA32_SE;CONF) 1(CN;COL;) P(QST(q))",
                MessageFormat.format(provider.getFUN(WebUpFUNProvider.CONF_INP), "LOA32_SE", "CN;COL", "q"));
        assertEquals("F(LAY;LAYOUT;GET) P(NAME(L1))", MessageFormat.format(provider.getFUN(WebUpFUNProvider.LAYOUT_HANDLER), "L1"));
        for (String key : new String[] { WebUpFUNProvider.PROTOTYPE_XML, WebUpFUNProvider.ESO_EXTENDED_PARMS,
                WebUpFUNProvider.MULTIPLE_DEC, WebUpFUNProvider.CLOSE_EMULATOR }) {
            // For the other keys only the leading F( is checked, with the key as the failure
            // message.
            assertEquals("F(", provider.getFUN(key).substring(0, 2), key);
        }
        assertNull(provider.getFUN("no_such_key"));
    }
}

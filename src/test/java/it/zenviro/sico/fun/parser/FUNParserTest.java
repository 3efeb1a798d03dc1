/*
 * Checks that FUNParser's result rebuilds its exact input through toString, that changing NOTIFY
 * rewrites only that item, and that *CLOSE, *REFRESH and *EXIT parse as virtual FUNs while another
 * starred program does not. It also checks that addToSetupSetup appends NAME(value) inside an
 * existing SS item or adds SS when the FUN has none.
 */
package it.zenviro.sico.fun.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FUNParserTest {

	@Test
	void parsesAndRebuildsWithChangedNotify() {
		String text = "F(INP;CUSTOMERS;EDIT) 1(CN;COL;X01) P(K(*{*1*}*)) NOTIFY(*SUB;A)";
		FUN fun = new FUNParser().parse(text);
		assertEquals("INP", fun.getProgramma());
		assertFalse(fun.isVirtual());
		assertEquals(text, fun.toString());
		fun.setNotify("X01;A");
		assertEquals("F(INP;CUSTOMERS;EDIT) 1(CN;COL;X01) P(K(*{*1*}*)) NOTIFY(X01;A)", fun.toString());
		assertNull(fun.getSetupSetup());
	}

	@Test
	void recognisesVirtualFuns() {
		assertEquals(FUN.VirtualFUN.CLOSE, new FUNParser().parse("F(*CLOSE)").getVirtualFUN());
		assertEquals(FUN.VirtualFUN.REFRESH, new FUNParser().parse("F(*REFRESH)").getVirtualFUN());
		assertTrue(new FUNParser().parse("F(*EXIT)").isVirtual());
		assertFalse(new FUNParser().parse("F(*OTHER)").isVirtual());
	}

	@Test
	void addsToTheSetupSetup() {
		// An empty value still writes empty brackets, so FLD is added as FLD().
		String fun = FUNParser.addToSetupSetup("F(EXU;SVC;*INIT) SS(ID({a1}))", "FLD", "");
		assertEquals("F(EXU;SVC;*INIT) SS(ID({a1}) FLD())", fun);
		assertEquals("F(EXU;SVC;*INIT) SS(RID(1))", FUNParser.addToSetupSetup("F(EXU;SVC;*INIT)", "RID", "1"));
	}
}

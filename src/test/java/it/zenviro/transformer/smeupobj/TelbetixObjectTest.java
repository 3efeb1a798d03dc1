/*
 * Pins down how TelbetixObject splits "tipo;parametro;codice" text and how it handles equality,
 * numeric, date and time conversion, ordering and class checks. It also covers two TelbetixUtils
 * helpers for colours and style classes. Each test builds objects from literal canonical forms and
 * checks the values derived from them.
 */
package it.zenviro.transformer.smeupobj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.zenviro.util.TelbetixUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class TelbetixObjectTest {

	@Test
	void canonicalFormSplitsAtTheFirstTwoSeparators() {
		// Only the first two semicolons split the text, so codice keeps "l;t;c;badge" whole, and
		// an object rebuilt from getCanonicalForm is equal to this one.
		TelbetixObject image = new TelbetixObject("J4;IMG;l;t;c;badge");
		assertEquals("J4", image.getTipo());
		assertEquals("IMG", image.getParametro());
		assertEquals("l;t;c;badge", image.getCodice());
		assertTrue(image.objHasImageBadge());
		assertEquals(image, new TelbetixObject(image.getCanonicalForm()));
		assertEquals(";;", new TelbetixObject().getCanonicalForm());
		// With a single separator the text still parses: codice is "" and the class form stays
		// "NR;".
		TelbetixObject classOnly = new TelbetixObject("NR;");
		assertEquals("", classOnly.getCodice());
		assertEquals("NR;", classOnly.getTelbetixClass().getCanonicalForm());
	}

	@Test
	void equalityIgnoresTextAndHashesAlike() {
		// The two objects differ only in Testo, yet they are equal and hash alike, so text takes
		// no part in either.
		TelbetixObject a = new TelbetixObject("CN", "COL", "X1");
		a.setTesto("Customer");
		TelbetixObject b = new TelbetixObject("CN;COL;X1");
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, new TelbetixObject("CN", "FOR", "X1"));
	}

	@Test
	void numbersConvertInPlainForm() {
		assertEquals(BigDecimal.ZERO, new TelbetixObject("NR;;").asNumber());
		// An empty codice and "---" both read as zero.
		assertEquals(BigDecimal.ZERO, new TelbetixObject("NR;;---").asNumber());
		TelbetixObject n = new TelbetixObject("NR;;");
		// The plain form keeps the trailing zero, so -1234.50 stays "-1234.50" with a minimum
		// scale of 2.
		n.setCodiceFromNumber(new BigDecimal("-1234.50"));
		assertEquals("-1234.50", n.getCodice());
		assertEquals(2, n.getMinimumScale());
		assertEquals("0", new TelbetixObject("NR;;").getAsPrimitiveLiteral());
		assertEquals("-1234.50", n.getAsPrimitiveLiteral());
		// A non-numeric literal is single-quoted with inner quotes backslash-escaped, so it's
		// becomes 'it\'s'.
		assertEquals("'it\\'s'", new TelbetixObject("", "", "it's").getAsPrimitiveLiteral());
	}

	@Test
	void datesAndTimesReadTheirMachineForms() {
		// *YYMD reads yyyyMMdd as midnight in the system zone; an empty codice or one that is not
		// all digits gives null.
		assertEquals(LocalDate.of(2024, 1, 31).atStartOfDay(ZoneId.systemDefault()).toInstant(),
				new TelbetixObject("D8;*YYMD;20240131").asDate().toInstant());
		assertNull(new TelbetixObject("D8;*YYMD;").asDate());
		assertNull(new TelbetixObject("D8;*YYMD;2024x131").asDate());
		// HHmmss is read in full, HHmm gets zero seconds, and an empty codice gives midnight.
		assertEquals(LocalTime.of(13, 5, 9), new TelbetixObject("TM;;130509").asLocalTime());
		assertEquals(LocalTime.of(13, 5), new TelbetixObject("TM;;1305").asLocalTime());
		assertEquals(LocalTime.MIDNIGHT, new TelbetixObject("TM;;").asLocalTime());
	}

	@Test
	void numbersOrderByValueAndOthersByCode() {
		List<TelbetixObject> l = new ArrayList<>(List.of(new TelbetixObject("NR;;10"), new TelbetixObject("NR;;9.5"),
				new TelbetixObject("NR;;-2")));
		// NR objects order by value, so 9.5 comes before 10 although "10" sorts first as text;
		// other tipos compare their codice.
		Collections.sort(l);
		assertEquals("-2 9.5 10", String.join(" ", l.stream().map(TelbetixObject::getCodice).toList()));
		assertTrue(new TelbetixObject("D8;;20231231").compareTo(new TelbetixObject("D8;;20240101")) < 0);
		assertTrue(new TelbetixObject("CN;;B").compareTo(new TelbetixObject("CN;;A")) > 0);
		assertEquals(0, new TelbetixObject("CN;;A").compareTo(new TelbetixObject("CN;;A")));
	}

	@Test
	void classRulesDecideDecodingAndKinds() {
		assertTrue(new TelbetixObject("CN;COL;X1").canBeDecoded());
		// Decoding needs a real tipo and a non-blank codice, so "**", an empty tipo and a blank
		// codice all refuse.
		assertFalse(new TelbetixObject("**;;X1").canBeDecoded());
		assertFalse(new TelbetixObject(";;X1").canBeDecoded());
		assertFalse(new TelbetixObject("CN;COL; ").canBeDecoded());
		// Both tipo NR and parametro P are needed.
		assertTrue(new TelbetixObject("NR;P;3").isPositiveNumber());
		assertFalse(new TelbetixObject("CN;P;3").isPositiveNumber());
		assertTrue(new TelbetixObject("J4;BTN;x").isButton());
		assertTrue(new TelbetixObject("JL;CNCOL;A;B").isJLTelbetixObject());
	}

	@Test
	void coloursAndStyleClassesAreSanitised() {
		// A decimal triple becomes lower-case hex; #F80 doubles each digit to #ff8800; a component
		// of 256 or a colour name gives null.
		assertEquals("#ff8000", TelbetixUtils.getRGB("255;128;0"));
		assertEquals("#ff8800", TelbetixUtils.getRGB("#F80"));
		assertNull(TelbetixUtils.getRGB("256;0;0"));
		assertNull(TelbetixUtils.getRGB("red"));
		// The semicolons, the space, the quote and > each become an underscore.
		assertEquals("cell-G-J4_ICO_X_a_b_", TelbetixUtils.getSecureTelbetixStyleClass("cell-G-J4;ICO;X a\"b>"));
	}
}

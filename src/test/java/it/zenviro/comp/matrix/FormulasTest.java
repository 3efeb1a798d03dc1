/*
 * Parses a Formulas string into computed columns keyed by code and checks the parts that land in
 * each column.
 */
package it.zenviro.comp.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.zenviro.transformer.table.Column;

import java.util.Set;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FormulasTest {

	@Test
	void buildsComputedColumnsAndLeavesOutAttEntries() {
		// Entries split on | and each holds code, text, formula parts, two length parts and ogg,
		// so A;+;B is the formula. An empty code makes the formula the key; ATT and empty trailing
		// entries are left out.
		Map<String, Column> columns = new Formulas(" TOT;Total;A;+;B;10;2;NR | ;Diff;A-B;9;0;NR | X;Y;ATT(Z)")
				.getFormulasColumnMap();
		assertEquals(Set.of("TOT", "A-B"), columns.keySet());
		Column tot = columns.get("TOT");
		assertEquals("Total", tot.getText());
		assertEquals("A;+;B", tot.getFormula());
		assertEquals("10;2", tot.getLun());
		assertEquals("NR", tot.getOgg());
		assertEquals("A-B", columns.get("A-B").getFormula());
		assertEquals(Set.of("TOT"), new Formulas("TOT;Total;A;+;B;10;2;NR|").getFormulasColumnMap().keySet());
	}
}

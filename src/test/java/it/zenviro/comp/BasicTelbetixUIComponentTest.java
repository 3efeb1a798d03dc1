/*
 * Checks component behaviour shared across types, through Label and Matrix. It covers attributes
 * resolved from the component's Setup, from a default SetupEntry or from a Parent entry in the
 * webup's setup map, and expressions resolved along the section chain up to the webup. It also
 * covers dialog membership, dynamisms chosen by event, the Refresh setting, and mapping FUN
 * component names to a ComponentType. label builds a Label on the test's webup, with attribute
 * pairs under SetupKey.LAB.
 */
package it.zenviro.comp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.zenviro.comp.gui.Dialog;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.label.Label;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.scheda.Section;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.setup.SetupKey;

import java.io.StringReader;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.stream.XMLInputFactory;

import org.junit.jupiter.api.Test;

class BasicTelbetixUIComponentTest {

	/**
	 * JUnit creates a test instance per method, so each test has its own webup.
	 */
	private final Webup webup = new Webup();

	private Label label(String... attrs) {
		Label l = new Label();
		l.setWebup(webup);
		Setup s = new Setup();
		for (int i = 0; i < attrs.length; i += 2) {
			s.getAttributes(SetupKey.LAB).put(attrs[i], attrs[i + 1]);
		}
		l.setSetup(s);
		return l;
	}

	@Test
	void attributesComeFromSetupDefaultEntryAndWebupParent() {
		Setup global = new Setup();
		global.getAttributes(SetupKey.LAB, "P1").put("Font", "[FONT]");
		global.getAttributes(SetupKey.LAB, "P1").put("Blank", "g");
		webup.getSetupMap().put(SetupKey.LAB, global);
		webup.put("FONT", "Arial");
		// Trace: Style resolves [COLOR] from the label's own variables, giving red. Font is
		// missing locally and is found through Parent P1 in the webup's LAB setup, where [FONT]
		// resolves from the webup to Arial. Blank is set locally to two spaces, so the parent's g
		// is unused, and the spaces count as empty.
		Label l = label("Style", "[COLOR]", "Parent", "P1", "Blank", "  ");
		l.put("COLOR", "red");
		assertEquals("red", l.getResolvedAttributeValue("Style"));
		assertEquals("Arial", l.getResolvedAttributeValue("Font"));
		assertTrue(l.existsAndNotEmptyAttribute("Font"));
		assertFalse(l.existsAndNotEmptyAttribute("Blank"));
		assertEquals("  ", l.getResolvedAttributeValue("Blank"));
		// Without a Parent, Font resolves to null.
		assertNull(label().getResolvedAttributeValue("Font"));

		SetupEntry dft = new SetupEntry();
		dft.getAttributes().put("Style", "bold [COLOR]");
		dft.getAttributes().put("Pad", " ");
		l.setDefaultSetup(dft);
		// Once a default entry is set it wins over the setup's own Style and replaces the Parent
		// lookup, so Font is null. Pad, a single space in that entry, counts as present.
		assertEquals("bold red", l.getResolvedAttributeValue("Style"));
		assertNull(l.getResolvedAttributeValue("Font"));
		assertFalse(l.existsAndNotEmptyAttribute("Font"));
		assertTrue(l.existsAndNotEmptyAttribute("Pad"));
	}

	@Test
	void expressionsAncestorsAndDialogFollowTheSectionChain() {
		webup.put("A", "wa");
		webup.put("B", "wb");
		Label outer = label();
		outer.put("B", "ob");
		outer.put("C", "oc");
		Label inner = label();
		// The Section wraps outer, making the chain inner, outer, webup.
		inner.setParentComponent(new Section(outer));
		inner.put("C", "ic");
		inner.setOTitle("[a]-[b]-[c]-[D]");
		// Trace: names ignore case. [a] comes from the webup, [b] from outer before the webup's
		// wb, [c] from inner, and the unknown [D] stays.
		assertEquals("wa-ob-ic-[D]", inner.getTitle());
		assertEquals(List.of(inner, outer, webup), inner.getAncestors());

		assertFalse(inner.isInDialog());
		Dialog dialog = new Dialog();
		dialog.setComponent(outer);
		webup.setDialog(dialog);
		// The dialog holds outer, so inner counts as in the dialog through its section. A label
		// with no parent does not.
		assertTrue(inner.isInDialog());
		assertFalse(label().isInDialog());
	}

	@Test
	void dynamismsAreChosenByEvent() throws Exception {
		Matrix m = new Matrix();
		String xml = "<UIPopup><Target Event='click'/><Target Event=''/><Target/><Target Event='DefaultEvent'/>"
				+ "<Target Event='changeRow'/></UIPopup>";
		XMLToUIPopopWithDynamism.transform(XMLInputFactory.newInstance().createXMLEventReader(new StringReader(xml)), m)
				.getDynamisms().forEach(m::addDynamism);
		// CLICK matches click without regard to case.
		assertEquals(List.of("click"), events(m.getDynamisms("CLICK")));
		// changerow matches changeRow and also the targets whose event is empty, missing or
		// DefaultEvent. dblclick matches none of them.
		assertEquals(List.of("", "", "DefaultEvent", "changeRow"), events(m.getDynamisms("changerow")));
		assertTrue(m.getDynamisms("dblclick").isEmpty());
	}

	private static List<String> events(List<Dynamism> ds) {
		return ds.stream().map(Dynamism::getEvent).collect(Collectors.toList());
	}

	@Test
	void refreshSecondsAreReadFromTheSetup() {
		// The value is trimmed, a blank gives null, and a non-numeric value such as 1m throws.
		assertEquals(30, label("Refresh", " 30 ").getRefreshSeconds());
		assertNull(label("Refresh", " ").getRefreshSeconds());
		assertThrows(NumberFormatException.class, () -> label("Refresh", "1m").getRefreshSeconds());
	}

	@Test
	void funComponentNamesResolveToTypes() {
		// Names are trimmed and case-insensitive, so exb maps to MAT. The type's own name, MAT, is
		// not a FUN name.
		assertEquals(Optional.of(ComponentType.MAT), ComponentType.fromFunComponentName(" exb "));
		assertEquals(Optional.empty(), ComponentType.fromFunComponentName("MAT"));
		assertEquals(Optional.empty(), ComponentType.fromFunComponentName("NOPE"));
	}
}

/*
 * Builds Fld instances from a setup under SetupKey.FLD and an optional object. It then checks how
 * the field type, value conversions, JL object splitting, multi-value lists and Ext attributes are
 * derived. Values are read back through getValue, the string form that the typed setters write.
 */
package it.zenviro.comp.fld;

import static org.junit.jupiter.api.Assertions.*;

import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class FldTest {

	private static Fld fld(String object, String... attrs) {
		Fld f = new Fld();
		Setup s = new Setup();
		for (int i = 0; i < attrs.length; i += 2) {
			s.getAttributes(SetupKey.FLD).put(attrs[i], attrs[i + 1]);
		}
		f.setSetup(s);
		if (object != null) {
			f.setTelbetixObject(new TelbetixObject(object));
		}
		return f;
	}

	/**
	 * Builds a Date for the given local date-time in the system default zone.
	 */
	private static Date at(int y, int mo, int d, int h, int mi, int s) {
		return Date.from(LocalDateTime.of(y, mo, d, h, mi, s).atZone(ZoneId.systemDefault()).toInstant());
	}

	@Test
	void fieldTypeComesFromTheSetup() {
		// Type cal is a date field in any case, but a combo needs Cmb exactly: cmb is not a combo.
		assertTrue(fld(null, "Type", "cal").isDate());
		assertTrue(fld(null, "Type", "Cmb").isCombo());
		assertFalse(fld(null, "Type", "cmb").isCombo());
		assertEquals("", fld(null).getFieldType());
	}

	@Test
	void convertsDatesTimesNumbersAndBooleans() {
		Fld date = fld("D8;*YYMD;", "Type", "Cal");
		// A date is written as yyyyMMdd, 20240131, and a null date leaves the value as it was.
		date.setFieldAsDate(at(2024, 1, 31, 0, 0, 0));
		assertEquals("20240131", date.getValue());
		date.setFieldAsDate(null);
		assertEquals(at(2024, 1, 31, 0, 0, 0), date.getFieldAsDate());
		date.setValue("bad");
		// An unparsable value reads back as null.
		assertNull(date.getFieldAsDate());
		// On a date field, setFieldAsTime with a date leaves the value untouched, while null
		// clears it to an empty string.
		date.setFieldAsTime(at(2024, 1, 1, 9, 5, 7));
		assertEquals("bad", date.getValue());
		date.setFieldAsTime(null);
		assertEquals("", date.getValue());

		Fld time = fld("TM;;", "Type", "Tim");
		time.setFieldAsTime(at(2024, 1, 1, 14, 30, 15));
		// Times are written as HHmmss and read back on 1 January 1970, local time; 00.000 does not
		// parse.
		assertEquals("143015", time.getValue());
		assertEquals(at(1970, 1, 1, 14, 30, 15), time.getFieldAsTime());
		time.setValue("00.000");
		assertNull(time.getFieldAsTime());

		Fld nr = fld("NR;P;");
		nr.setFieldAsNumber(new BigDecimal("2.50"));
		// The BigDecimal keeps its scale, so 2.50 stays 2.50 and, having a fraction, cannot be
		// read as an int.
		assertEquals("2.50", nr.getValue());
		assertThrows(ArithmeticException.class, nr::getFieldAsInt);
		nr.setFieldAsInt(-7);
		assertEquals(-7, nr.getFieldAsInt());
		// Parameter P gives a minimum of 0, and an empty parameter gives -Double.MAX_VALUE.
		assertEquals(0, nr.getMinValue());
		assertEquals(-Double.MAX_VALUE, fld("NR;;").getMinValue());

		nr.setFieldAsBoolean(true);
		assertTrue(nr.getFieldAsBoolean());
		nr.setFieldAsBoolean(false);
		// false is stored as an empty value.
		assertEquals("", nr.getValue());
		assertFalse(nr.getFieldAsBoolean());
	}

	@Test
	void jlObjectsAndTheirListsSplitTheCode() {
		Fld jl = fld("JL;ARxyz;A;;B;");
		// For a JL object the first two characters of the parameter become the type and the rest
		// the parameter: ARxyz gives AR and xyz.
		assertEquals("AR;xyz;A;;B;", jl.getTelbetixObjectFromJL().getCanonicalForm());
		// The list splits the code on ; and skips empty parts, so A;;B; gives A and B.
		assertEquals(List.of(new TelbetixObject("AR;xyz;A"), new TelbetixObject("AR;xyz;B")), jl.getTelbetixObjectList());
		assertEquals(List.of(new TelbetixObject("CN;COL;X"), new TelbetixObject("CN;COL;Y")),
				fld("CN;COL;X;Y").getTelbetixObjectList());
	}

	@Test
	void multiValueListIsDistinct() {
		Fld f = fld("CN;COL;", "Type", "Mlv");
		f.setTelbetixObjectList(List.of(new TelbetixObject("CN;COL;A"), new TelbetixObject("CN;COL;B"),
				new TelbetixObject("CN;COL;A")));
		// Mlv lists drop repeats, so A, B, A gives A;B; a null list then leaves the value as it
		// was.
		assertEquals("CN;COL;A;B", f.getTelbetixObject().getCanonicalForm());
		f.setTelbetixObjectList(null);
		assertEquals("A;B", f.getValue());
		Fld dup = fld("CN;COL;", "Type", "Mlv", "Ext", "MlvDup(Yes)");
		dup.setTelbetixObjectList(List.of(new TelbetixObject("CN;COL;A"), new TelbetixObject("CN;COL;A")));
		// MlvDup(Yes) keeps the repeat.
		assertEquals("A;A", dup.getValue());
	}

	@Test
	void extAttributesOverrideDefaultsAndGiveTheSize() {
		// Without Ext, the Cfm InpGes attribute has a built-in default; a blank value such as
		// InpGes( ) also falls back to it.
		assertEquals("LOA32_SE", fld(null).getExtAttributeByName("Cfm", "InpGes"));
		Fld f = fld(null, "Type", "Itx", "Ext", "ItxSize(30) CfmInpGes( ) Other(1)");
		assertEquals("LOA32_SE", f.getExtAttributeByName("Cfm", "InpGes"));
		// An unknown name gives an empty string.
		assertEquals("", f.getExtAttributeByName("Missing"));
		assertEquals("30", f.getSize());
		assertEquals("X", fld(null, "Ext", "CfmInpGes(X)").getExtAttributeByName("Cfm", "InpGes"));
		// The size comes from the Ext attribute of the field's own type: CmbSize on an Itx field
		// is ignored and the default 15 is used.
		assertEquals("15", fld(null, "Type", "Itx", "Ext", "CmbSize(40)").getSize());
	}
}

/*
 * Checks the text conversions of WPSOperatorDescription and WPSFeatureSchemaDescription, and a
 * description holding literal and complex parameters of each shape. The first test covers parsing,
 * rejection of text that does not fit the type, and a large Double written and read back. The
 * second adds inputs and outputs, then reads them back through getParameters and getParameter with
 * the direction flag, checking how null arguments come back.
 */
package ica.wps.data;

import static org.junit.jupiter.api.Assertions.*;

import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttribute;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttributeExt;
import ica.wps.data.WPSOperatorDescription.DatatypeComplex;
import ica.wps.data.WPSOperatorDescription.DatatypeLiteral;

import java.util.List;

import org.junit.jupiter.api.Test;

class WPSOperatorDescriptionTest {

	@Test
	void literalConversionsReadBackAndRejectBadText() throws Exception {
		// Surrounding spaces are accepted, so " 2.5 " reads as 2.5.
		assertEquals(2.5, WPSOperatorDescription.convertToObject(" 2.5 ", DatatypeLiteral.Double));
		assertEquals(7, WPSOperatorDescription.convertToObject("7", DatatypeLiteral.Integer));
		assertEquals(Boolean.TRUE, WPSOperatorDescription.convertToObject("true", DatatypeLiteral.Boolean));
		assertEquals("a b", WPSOperatorDescription.convertToObject("a b", DatatypeLiteral.String));
		assertThrows(Exception.class, () -> WPSOperatorDescription.convertToObject("abc", DatatypeLiteral.Double));
		// Integer parsing does not truncate: 2.5 is rejected, not read as 2.
		assertThrows(Exception.class, () -> WPSOperatorDescription.convertToObject("2.5", DatatypeLiteral.Integer));
		// Only true and false count as Boolean text here; yes is rejected.
		assertThrows(Exception.class, () -> WPSOperatorDescription.convertToObject("yes", DatatypeLiteral.Boolean));
		// With either value of the third argument, 1.0E20 must be written as text that reads back
		// to the same Double.
		for (boolean bRequest : new boolean[] {true, false})
			assertEquals(1.0E20, WPSOperatorDescription.convertToObject(
				WPSOperatorDescription.convertToString(1.0E20, DatatypeLiteral.Double, bRequest), DatatypeLiteral.Double));
		// With false, the Double is written in plain digits, without an exponent.
		assertEquals("100000000000000000000", WPSOperatorDescription.convertToString(1.0E20, DatatypeLiteral.Double, false));

		// An attribute of type Double accepts integer text, so 3 reads as 3.0.
		assertEquals(3.0, WPSFeatureSchemaDescription.convertToObject("3", DatatypeAttribute.Double));
		assertEquals("false", WPSFeatureSchemaDescription.convertToString(false));
		// Geometry types have no text form in either direction, in line with isLiteralType below.
		assertThrows(Exception.class, () -> WPSFeatureSchemaDescription.convertToObject("1,2", DatatypeAttribute.Point));
		assertThrows(Exception.class, () -> WPSFeatureSchemaDescription.convertToString(new WPSDatatypes.WPSGeometry(DatatypeAttribute.Point)));
		assertTrue(WPSFeatureSchemaDescription.isLiteralType(DatatypeAttribute.String));
		assertFalse(WPSFeatureSchemaDescription.isLiteralType(DatatypeAttribute.Point));
	}

	@Test
	void descriptionBuiltAsTheClientBuildsIt() throws Exception {
		WPSOperatorDescription desc = new WPSOperatorDescription("1", "Scale", "Scale values", "<unknown>", true, false);
		desc.addDescriptionParameterIn("values", "Values", "d", null, 1, 10, DatatypeLiteral.Double, null, null);
		desc.addDescriptionParameterIn("factor", "Factor", "d", "m", 0, 1, DatatypeLiteral.Double, 2.0,
			new WPSOperatorDescription.Range[] {desc.new Range(0.0, 100.0)});
		desc.addDescriptionParameterIn("operation", "Operation", "d", null, 1, 1, DatatypeLiteral.String, null,
			new Object[] {"multiply", "divide"});
		WPSFeatureSchemaDescription schema = new WPSFeatureSchemaDescription();
		schema.addFeatureCollectionAttributeDescription("title", DatatypeAttribute.String);
		schema.addFeatureAttributeDescription("geometry", DatatypeAttribute.Polygon);
		// The 5 comes back from getMaximumMegabytes. The null entry in the schema array is not
		// kept, as the getAllowedSchemaDescriptions check shows.
		desc.addDescriptionParameterIn("features", "Features", "d", 1, 1, 5, DatatypeComplex.FeatureCollection,
			new WPSFeatureSchemaDescription[] {null, schema});
		// The null datatype entry is dropped in the same way, leaving only Double.
		desc.addDescriptionParameterIn("list", "List", "d", 1, 1, 5, DatatypeComplex.List,
			new DatatypeAttribute[] {DatatypeAttribute.Double, null});
		desc.addDescriptionParameterOut("items", "Items", "d", DatatypeComplex.List, DatatypeAttributeExt.Feature,
			new WPSFeatureSchemaDescription[] {schema});
		desc.addDescriptionParameterOut("total", "Total", "d", null, DatatypeLiteral.Double);

		// Only inputs come back, in the order they were added; the outputs items and total are not
		// listed.
		assertEquals(List.of("values", "factor", "operation", "features", "list"),
			desc.getParameters(true).stream().map(WPSOperatorDescriptionParameter::getIdentifier).toList());
		// getParameter searches only the direction named by its flag. An output asked for as an
		// input, or an input asked for as an output, gives null.
		assertNull(desc.getParameter("total", true));
		assertNull(desc.getParameter("values", false));

		WPSOperatorDescriptionParameterLiteral values = (WPSOperatorDescriptionParameterLiteral)desc.getParameter("values", true);
		assertEquals(10, values.getMaxOccurs());
		// Null range and value arrays stay null rather than becoming empty lists.
		assertNull(values.getAllowedRanges());
		assertNull(values.getAllowedValues());
		WPSOperatorDescriptionParameterLiteral factor = (WPSOperatorDescriptionParameterLiteral)desc.getParameter("factor", true);
		assertEquals(2.0, factor.getDefaultValue());
		assertEquals("m", factor.getUnitOfMeasure());
		assertEquals(100.0, factor.getAllowedRanges().get(0).getMaxValue());
		assertEquals(List.of("multiply", "divide"), ((WPSOperatorDescriptionParameterLiteral)desc.getParameter("operation", true)).getAllowedValues());

		WPSOperatorDescriptionParameterComplex features = (WPSOperatorDescriptionParameterComplex)desc.getParameter("features", true);
		assertEquals(List.of(schema), features.getAllowedSchemaDescriptions());
		assertEquals(5, features.getMaximumMegabytes());
		// A FeatureCollection input has no list datatypes: the list is empty, not null.
		assertTrue(features.getAllowedListDatatypes().isEmpty());
		// toString lists the collection attribute title before the feature attribute geometry,
		// joined by a bar. Only the feature attribute is a WPSFeatureAttribute.
		assertEquals("(title: String | geometry: Polygon)", schema.toString());
		assertTrue(schema.getAttributes().get(1) instanceof WPSFeatureAttribute);
		assertFalse(schema.getAttributes().get(0) instanceof WPSFeatureAttribute);
		assertEquals(List.of(DatatypeAttribute.Double),
			((WPSOperatorDescriptionParameterComplex)desc.getParameter("list", true)).getAllowedListDatatypes());

		WPSOperatorDescriptionParameterComplex items = (WPSOperatorDescriptionParameterComplex)desc.getParameter("items", false);
		assertEquals(DatatypeAttributeExt.Feature, items.getAllowedListDatatypeExt());
		// Outputs are added without occurrence counts and come back with 1 as both minimum and
		// maximum.
		assertEquals(1, items.getMinOccurs());
		assertEquals(1, desc.getParameter("total", false).getMaxOccurs());
		// The fifth and sixth constructor arguments, true and false, come back as status and store
		// support.
		assertTrue(desc.isStatusSupporded());
		assertFalse(desc.isStoreSupporded());
	}
}

/*
 * Round-trips geometries, features, feature collections, tables and lists through ObjectXmlParser
 * into an XmlObject document, reparses its text with XmlObjectParser, and compares before and
 * after by a flat text dump. Each test then runs XPath over the written document to pin down the
 * XML shape: GML elements for geometries, typed Attribute elements, Table rows and List items. The
 * helpers build geometries from flat coordinate pairs and polygons from closed squares. roundTrip
 * hands the written document back through a one-element array, so the XPath checks can read it.
 */
package ica.wps.common;

import static org.junit.jupiter.api.Assertions.*;

import ica.wps.data.WPSDatatypes.WPSAttribute;
import ica.wps.data.WPSDatatypes.WPSFeature;
import ica.wps.data.WPSDatatypes.WPSFeatureCollection;
import ica.wps.data.WPSDatatypes.WPSGeometry;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttribute;
import ica.wps.stub.WPSDatatypeParser;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import java.io.StringReader;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class XmlParsersTest {

	/**
	 * One parser instance is given to ObjectXmlParser, both to its constructor and to its method,
	 * and to the XmlObjectParser constructor, so writing and reading use the same datatype parser.
	 */
	final WPSDatatypeParser _parser = new WPSDatatypeParser();

	/**
	 * Reads arrXY as x,y pairs in order, one coordinate per pair; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last x. For example (Point, 1.5, -2) gives the single
	 * coordinate 1.5,-2.0.
	 */
	static WPSGeometry geometry(DatatypeAttribute eType, double... arrXY) {
		WPSGeometry geometry = new WPSGeometry(eType);
		for (int i = 0; i < arrXY.length; i += 2)
			geometry._lstCoordinates.add(new double[] {arrXY[i], arrXY[i + 1]});
		return geometry;
	}

	static WPSGeometry parts(DatatypeAttribute eType, WPSGeometry... arrParts) {
		WPSGeometry geometry = new WPSGeometry(eType);
		geometry._lstParts.addAll(Arrays.asList(arrParts));
		return geometry;
	}

	/**
	 * Gives a polygon whose only part is a closed five-point ring, counter-clockwise from (x, y);
	 * square(1, 1, 2) yields 1,1 3,1 3,3 1,3 1,1, the text expected for the first hole below.
	 */
	static WPSGeometry square(double x, double y, double d) {
		return parts(DatatypeAttribute.Polygon, geometry(DatatypeAttribute.LineString, x, y, x + d, y, x + d, y + d, x, y + d, x, y));
	}

	/**
	 * Name comes first and geometry second; dump keeps attribute order, so a round trip that
	 * reorders attributes fails the comparison.
	 */
	static WPSFeature feature(String sName, WPSGeometry geometry) {
		WPSFeature feature = new WPSFeature();
		feature._lstAttributes.add(new WPSAttribute("name", sName));
		feature._lstAttributes.add(new WPSAttribute("geometry", geometry));
		return feature;
	}

	/** Flattens a value into a comparable text: types, names, coordinates and parts. */
	static String dump(Object obj) {
		if (obj instanceof WPSGeometry g) {
			String s = g._eType + "[";
			// String concatenation prints doubles with Double.toString, so -2 appears as -2.0,
			// both here and in the expected GML text.
			for (double[] c : g._lstCoordinates) s += c[0] + "," + c[1] + " ";
			for (WPSGeometry p : g._lstParts) s += dump(p);
			return s + "]";
		}
		if (obj instanceof WPSFeature f) return "F" + dump(f._lstAttributes);
		if (obj instanceof WPSFeatureCollection c) {
			String s = "C" + dump(c._lstAttributes);
			for (WPSFeature f : c._lstFeature) s += dump(f);
			return s;
		}
		if (obj instanceof List<?> l) {
			String s = "(";
			// Attributes are dumped as name=value, so a renamed attribute shows up as a
			// difference.
			for (Object o : l) s += (o instanceof WPSAttribute a ? a._sName + "=" + dump(a._objValue) : dump(o)) + ";";
			return s + ")";
		}
		// The class name beside the value tells Integer 3 from Double 3.0 and Boolean true from
		// the string true, so a literal read back with another type fails the comparison.
		return obj.getClass().getSimpleName() + ":" + obj;
	}

	/**
	 * arrDoc is an out-parameter: slot 0 receives the written document, so the caller can run
	 * XPath over it after comparing the values.
	 */
	Object roundTrip(Object obj, XmlObject[] arrDoc) throws Exception {
		arrDoc[0] = new ObjectXmlParser(_parser).parseObjectAsDocument(obj, _parser);
		// parsed again from text, as a client or server reads it
		return new XmlObjectParser(_parser).parseXmlObject(XmlObject.Factory.parse(arrDoc[0].xmlText()));
	}

	/** Text of each node the XPath (with prefix gml) selects in the document. */
	static String[] texts(XmlObject doc, String sPath) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, the gml: steps of the XPath would match nothing.
		factory.setNamespaceAware(true);
		Document dom = factory.newDocumentBuilder().parse(new InputSource(new StringReader(doc.xmlText())));
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			// Unprefixed steps such as /Feature resolve to no namespace, so they match elements
			// written without one.
			public String getNamespaceURI(String sPrefix) { return "gml".equals(sPrefix) ? "http://www.opengis.net/gml" : ""; }
			public String getPrefix(String sUri) { return null; }
			public Iterator<String> getPrefixes(String sUri) { return null; }
		});
		NodeList nodes = (NodeList)xpath.evaluate(sPath, dom, XPathConstants.NODESET);
		String[] arrTexts = new String[nodes.getLength()];
		for (int i = 0; i < arrTexts.length; i++)
			arrTexts[i] = nodes.item(i).getTextContent();
		return arrTexts;
	}

	@Test
	void geometriesRoundTripAsGml() throws Exception {
		XmlObject[] arrDoc = new XmlObject[1];
		WPSGeometry point = geometry(DatatypeAttribute.Point, 1.5, -2);
		assertEquals(dump(point), dump(roundTrip(point, arrDoc)));
		// Each GML coordinate is written as x,y; a single point gives one such pair.
		assertArrayEquals(new String[] {"1.5,-2.0"}, texts(arrDoc[0], "/gml:Point/gml:coordinates"));

		WPSGeometry line = geometry(DatatypeAttribute.LineString, 0, 0, 3, 4);
		assertEquals(dump(line), dump(roundTrip(line, arrDoc)));
		// Pairs are separated by single spaces, in list order.
		assertArrayEquals(new String[] {"0.0,0.0 3.0,4.0"}, texts(arrDoc[0], "/gml:LineString/gml:coordinates"));

		WPSGeometry polygon = square(0, 0, 10);
		// The first part becomes the outer boundary and each later part an inner boundary, in
		// order. The XPath checks below expect one outer ring and two holes.
		polygon._lstParts.add(square(1, 1, 2)._lstParts.get(0));
		polygon._lstParts.add(square(5, 5, 2)._lstParts.get(0));
		assertEquals(dump(polygon), dump(roundTrip(polygon, arrDoc)));
		assertEquals(1, texts(arrDoc[0], "/gml:Polygon/gml:outerBoundaryIs/gml:LinearRing/gml:coordinates").length);
		assertArrayEquals(new String[] {"1.0,1.0 3.0,1.0 3.0,3.0 1.0,3.0 1.0,1.0", "5.0,5.0 7.0,5.0 7.0,7.0 5.0,7.0 5.0,5.0"},
			texts(arrDoc[0], "/gml:Polygon/gml:innerBoundaryIs/gml:LinearRing/gml:coordinates"));

		// The same point object is reused as a member; each member is written as its own gml:Point
		// under gml:pointMember.
		WPSGeometry multiPoint = parts(DatatypeAttribute.MultiPoint, point, geometry(DatatypeAttribute.Point, 3, 3));
		assertEquals(dump(multiPoint), dump(roundTrip(multiPoint, arrDoc)));
		assertEquals(2, texts(arrDoc[0], "/gml:MultiPoint/gml:pointMember/gml:Point").length);

		WPSGeometry multiLine = parts(DatatypeAttribute.MultiLineString, line, geometry(DatatypeAttribute.LineString, 1, 1, 2, 2));
		assertEquals(dump(multiLine), dump(roundTrip(multiLine, arrDoc)));
		assertEquals(2, texts(arrDoc[0], "/gml:MultiLineString/gml:lineStringMember/gml:LineString").length);

		WPSGeometry multiPolygon = parts(DatatypeAttribute.MultiPolygon, polygon, square(20, 20, 1));
		assertEquals(dump(multiPolygon), dump(roundTrip(multiPolygon, arrDoc)));
		assertEquals(2, texts(arrDoc[0], "/gml:MultiPolygon/gml:polygonMember/gml:Polygon").length);
	}

	@Test
	void featuresRoundTripWithTypedAttributesAndBox() throws Exception {
		XmlObject[] arrDoc = new XmlObject[1];
		WPSFeature feature = feature("a", square(0, 0, 2));
		// An Integer and a Boolean attribute check that each value comes back with its own class.
		feature._lstAttributes.add(new WPSAttribute("count", 3));
		feature._lstAttributes.add(new WPSAttribute("valid", true));
		assertEquals(dump(feature), dump(roundTrip(feature, arrDoc)));
		// Each attribute is written as an element named Attribute plus its name, with the datatype
		// in a type attribute.
		assertArrayEquals(new String[] {"a"}, texts(arrDoc[0], "/Feature/Attributename[@type='String']"));
		assertArrayEquals(new String[] {"3"}, texts(arrDoc[0], "/Feature/Attributecount[@type='Integer']"));
		assertEquals(1, texts(arrDoc[0], "/Feature/Attributegeometry[@type='Polygon']/gml:Polygon").length);

		WPSFeatureCollection collection = new WPSFeatureCollection();
		collection._lstAttributes.add(new WPSAttribute("title", "fields"));
		collection._lstFeature.add(feature);
		collection._lstFeature.add(feature("b", square(-1, 5, 1)));
		assertEquals(dump(collection), dump(roundTrip(collection, arrDoc)));
		// The box spans every feature geometry. Feature a covers 0..2 in x and y, and b covers
		// -1..0 in x and 5..6 in y, giving min -1,0 and max 2,6.
		assertArrayEquals(new String[] {"-1.0,0.0 2.0,6.0"}, texts(arrDoc[0], "/FeatureCollection/gml:boundedBy/gml:Box/gml:coordinates"));
		assertArrayEquals(new String[] {"fields"}, texts(arrDoc[0], "/FeatureCollection/Attributetitle[@type='String']"));
		assertEquals(2, texts(arrDoc[0], "/FeatureCollection/gml:featureMember/Feature").length);
	}

	@Test
	void tableAndListRoundTrip() throws Exception {
		XmlObject[] arrDoc = new XmlObject[1];
		// Row 0 has no y and row 1 has no label, which shapes the column order read back.
		DefaultTableModel table = new DefaultTableModel(new Object[][] {{1.0, null, "x"}, {2.5, 4.0, null}}, new Object[] {"x", "y", "label"});
		DefaultTableModel tableBack = (DefaultTableModel)roundTrip(table, arrDoc);
		assertEquals(2, tableBack.getRowCount());
		// columns in order of first appearance: y appears only in the second row
		assertEquals(List.of("x", "label", "y"), List.of(tableBack.getColumnName(0), tableBack.getColumnName(1), tableBack.getColumnName(2)));
		// The null y of row 0 is read back as null in the third column.
		assertEquals(Arrays.asList(1.0, "x", null), Arrays.asList(tableBack.getValueAt(0, 0), tableBack.getValueAt(0, 1), tableBack.getValueAt(0, 2)));
		assertEquals(4.0, tableBack.getValueAt(1, 2));
		// Row[2] is the second row, since XPath counts from 1; only its x and y cells match the
		// Double type test.
		assertArrayEquals(new String[] {"2.5", "4.0"}, texts(arrDoc[0], "/Table/Row[2]/*[@type='Double']"));

		// The list holds items of four types, each written as a ListItem whose type attribute
		// names its datatype.
		List<Object> list = List.of(3.0, "t", geometry(DatatypeAttribute.Point, 1, 2), feature("c", square(0, 0, 1)));
		assertEquals(dump(list), dump(roundTrip(list, arrDoc)));
		assertArrayEquals(new String[] {"3.0"}, texts(arrDoc[0], "/List/ListItem[@type='Double']"));
		assertEquals(1, texts(arrDoc[0], "/List/ListItem[@type='Point']/gml:Point").length);
		assertEquals(1, texts(arrDoc[0], "/List/ListItem[@type='Feature']/Feature").length);
	}

	@Test
	void hostObjectsTheParserRejectsFail() {
		// A plain Object has no datatype the parser accepts, and an unknown root element cannot be
		// read, so both calls must throw.
		assertThrows(Exception.class, () -> new ObjectXmlParser(_parser).parseObjectAsDocument(new Object(), _parser));
		assertThrows(Exception.class, () -> new XmlObjectParser(_parser).parseXmlObject(XmlObject.Factory.parse("<Unknown/>")));
	}
}

/*
 * Encodes a value as an XmlBeans document of WPS complex data. A DefaultTableModel becomes a Table
 * and a List becomes a List; any other object is converted through IWPSXmlObjectParser and written
 * as a GML 2 geometry, a Feature or a FeatureCollection. All methods write through one XmlCursor.
 * beginElement leaves the cursor inside the new element, nested calls add children there, and a
 * closing toNextToken steps past the element's end so the next sibling follows it. Geometries are
 * built as generated GML documents, and their root element is copied in at the cursor. Every value
 * element carries a type attribute, which XmlObjectParser reads back.
 */
package ica.wps.common;

import ica.wps.data.WPSDatatypes;
import ica.wps.data.WPSDatatypes.WPSAttribute;
import ica.wps.data.WPSDatatypes.WPSFeature;
import ica.wps.data.WPSDatatypes.WPSFeatureCollection;
import ica.wps.data.WPSDatatypes.WPSGeometry;
import ica.wps.data.WPSFeatureSchemaDescription;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttribute;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttributeExt;

import java.util.Iterator;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import net.opengis.gml.BoundedByDocument;
import net.opengis.gml.LineStringDocument;
import net.opengis.gml.LinearRingMemberType;
import net.opengis.gml.MultiLineStringDocument;
import net.opengis.gml.MultiPointDocument;
import net.opengis.gml.MultiPolygonDocument;
import net.opengis.gml.NullType;
import net.opengis.gml.PointDocument;
import net.opengis.gml.PolygonDocument;
import net.opengis.gml.PolygonType;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Encodes values (host objects, tables and lists) as XML documents of WPS complex data.
 * Geometries are written as GML 2 through the generated GML types.
 */
public class ObjectXmlParser
{
	protected IWPSXmlObjectParser _parser;

	//------------------------------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param parser Converts the host objects into WPS datatypes.
	 */
	public ObjectXmlParser(
		IWPSXmlObjectParser parser)
	{
		_parser = parser;
	}

	//------------------------------------------------------------------------
	/**
	 * Encodes a value as an XML document.
	 * 
	 * @param obj A host object, a DefaultTableModel or a List.
	 * @param parser Converts the host objects into WPS datatypes.
	 * @return The document holding a geometry, Feature, FeatureCollection, Table or List element.
	 * @throws Exception If the value can not be converted.
	 */
	public XmlObject parseObjectAsDocument(
		Object obj,
		IWPSXmlObjectParser parser) throws Exception
	{	XmlObject doc = XmlObject.Factory.newInstance();
		// A new empty document holds only its start and end tokens.
		XmlCursor cursor = doc.newCursor();
		// One step puts the cursor on the end token, so the root element is inserted inside the
		// document.
		cursor.toNextToken();
		// Tables and lists are recognised before the parser is asked, so the parser only ever sees
		// other objects.
		try
		{	if (obj instanceof DefaultTableModel)
				writeTable(cursor, (DefaultTableModel)obj, parser);
			else if (obj instanceof List<?>)
				writeList(cursor, (List<?>)obj, parser);
			else
				writeDatatype(cursor, parser.parseObject(obj), parser);
		}
		finally
		{	cursor.dispose();
		}
		return doc;
	}

	//------------------------------------------------------------------------
	protected void writeDatatype(
		XmlCursor cursor,
		WPSDatatypes.WPSDatatype datatype,
		IWPSXmlObjectParser parser) throws Exception
	{	if (datatype instanceof WPSGeometry)
			writeGeometry(cursor, (WPSGeometry)datatype);
		else if (datatype instanceof WPSFeature)
		{	cursor.beginElement("Feature");
			writeAttributes(cursor, ((WPSFeature)datatype)._lstAttributes, parser);
			// Steps past the end of Feature, so its attributes stay inside it and the next write
			// follows it.
			cursor.toNextToken();
		}
		else if (datatype instanceof WPSFeatureCollection)
		{	WPSFeatureCollection collection = (WPSFeatureCollection)datatype;
			cursor.beginElement("FeatureCollection");
			// GML 2 requires the bounding box of a feature collection.
			double[] arrBox = null;
			// Only non-literal attribute values of the members count, and each is turned into a
			// geometry; toGeometry throws for a value that is neither. For example, members
			// square(0,0,3) and square(0,-5,2) give the box {0,-5,3,3}.
			Iterator<WPSFeature> iterFeature = collection._lstFeature.iterator();
			while (iterFeature.hasNext())
			{	Iterator<WPSAttribute> iterAtt = iterFeature.next()._lstAttributes.iterator();
				while (iterAtt.hasNext())
				{	WPSAttribute att = iterAtt.next();
					if (getLiteralType(att._objValue) == null)
						arrBox = extendBox(arrBox, toGeometry(att._objValue, parser));
				}
			}
			BoundedByDocument docBox = BoundedByDocument.Factory.newInstance();
			// Doubles print with a decimal point, so the example box reads "0.0,-5.0 3.0,3.0".
			// With no member geometry at all, the boundedBy element is marked null with UNKNOWN
			// instead.
			if (arrBox != null)
				docBox.addNewBoundedBy().addNewBox().addNewCoordinates().setStringValue(
					arrBox[0] + "," + arrBox[1] + " " + arrBox[2] + "," + arrBox[3]);
			else
				docBox.addNewBoundedBy().setNull(NullType.UNKNOWN);
			// boundedBy goes in first, ahead of the collection's own attributes and its members.
			copyFirstElement(docBox, cursor);
			writeAttributes(cursor, collection._lstAttributes, parser);
			// All members are written into a single featureMember element, which XmlObjectParser
			// splits back into features child by child.
			cursor.beginElement("featureMember", XmlObjectParser.GML);
			iterFeature = collection._lstFeature.iterator();
			while (iterFeature.hasNext())
				writeDatatype(cursor, iterFeature.next(), parser);
			// The first step leaves featureMember and the second leaves FeatureCollection.
			cursor.toNextToken();
			cursor.toNextToken();
		}
		else
			throw new Exception(this.getClass().getSimpleName() +
				": unsupported datatype " + datatype);
	}

	protected void writeAttributes(
		XmlCursor cursor,
		List<WPSAttribute> lstAttributes,
		IWPSXmlObjectParser parser) throws Exception
	{	Iterator<WPSAttribute> iterAtt = lstAttributes.iterator();
		while (iterAtt.hasNext())
		{	WPSAttribute att = iterAtt.next();
			// The element name is the attribute name with "Attribute" in front, so "label" becomes
			// "Attributelabel". XmlObjectParser cuts off exactly that many characters.
			writeValue(cursor, "Attribute" + att._sName, att._objValue, parser);
		}
	}

	/**
	 * Writes an element with a literal text or a GML geometry and its type as attribute.
	 */
	protected void writeValue(
		XmlCursor cursor,
		String sElement,
		Object objValue,
		IWPSXmlObjectParser parser) throws Exception
	{	DatatypeAttribute eType = getLiteralType(objValue);
		WPSGeometry geometry = null;
		if (eType == null)
		{	geometry = toGeometry(objValue, parser);
			eType = geometry._eType;
		}
		cursor.beginElement(sElement);
		cursor.insertAttributeWithValue("type", eType.name());
		if (geometry != null)
			writeGeometry(cursor, geometry);
		else
			cursor.insertChars(WPSFeatureSchemaDescription.convertToString(objValue));
		// Leaves the value element, so the next attribute or cell becomes its sibling.
		cursor.toNextToken();
	}

	//------------------------------------------------------------------------
	protected void writeTable(
		XmlCursor cursor,
		DefaultTableModel table,
		IWPSXmlObjectParser parser) throws Exception
	{	cursor.beginElement("Table");
		// A column that is null in every row leaves no trace in the XML, so reading the table back
		// gives fewer columns.
		for (int i=0; i<table.getRowCount(); i++)
		{	cursor.beginElement("Row");
			// Empty cells are left out, so each row names only the columns it has values for.
			for (int k=0; k<table.getColumnCount(); k++)
				if (table.getValueAt(i, k) != null)
					writeValue(cursor, "Attribute" + table.getColumnName(k), table.getValueAt(i, k), parser);
			// The first step leaves each Row; after the loop, the next step leaves Table.
			cursor.toNextToken();
		}
		cursor.toNextToken();
	}

	protected void writeList(
		XmlCursor cursor,
		List<?> lstValues,
		IWPSXmlObjectParser parser) throws Exception
	{	cursor.beginElement("List");
		Iterator<?> iterValue = lstValues.iterator();
		while (iterValue.hasNext())
		{	Object objValue = iterValue.next();
			// Literals never reach the parser. Every other item is converted exactly once and the
			// result is passed on, so a geometry reaches writeValue as a WPSGeometry, which
			// toGeometry returns unchanged.
			WPSDatatypes.WPSDatatype datatype = null;
			if (getLiteralType(objValue) == null)
				datatype = parser.parseObject(objValue);
			// Features and collections have no attribute type, so they get a ListItem wrapper
			// whose type is Feature or FeatureCollection, with the full element inside.
			if (datatype instanceof WPSFeature || datatype instanceof WPSFeatureCollection)
			{	cursor.beginElement("ListItem");
				cursor.insertAttributeWithValue("type", (datatype instanceof WPSFeature) ?
					DatatypeAttributeExt.Feature.name() : DatatypeAttributeExt.FeatureCollection.name());
				writeDatatype(cursor, datatype, parser);
				cursor.toNextToken();
			}
			else
				writeValue(cursor, "ListItem", datatype != null ? datatype : objValue, parser);
		}
		// Leaves the List element.
		cursor.toNextToken();
	}

	//------------------------------------------------------------------------
	/**
	 * Writes a GML 2 geometry element at the cursor.
	 */
	protected void writeGeometry(
		XmlCursor cursor,
		WPSGeometry geometry) throws Exception
	{	XmlObject doc;
		// The parts iterator is only read by the three multi cases, each of which writes one
		// member per part.
		Iterator<WPSGeometry> iterPart = geometry._lstParts.iterator();
		switch (geometry._eType)
		{	case Point:
				doc = PointDocument.Factory.newInstance();
				((PointDocument)doc).addNewPoint().addNewCoordinates().setStringValue(getCoordinates(geometry));
				break;
			case LineString:
				doc = LineStringDocument.Factory.newInstance();
				((LineStringDocument)doc).addNewLineString().addNewCoordinates().setStringValue(getCoordinates(geometry));
				break;
			case Polygon:
				doc = PolygonDocument.Factory.newInstance();
				fillPolygon(((PolygonDocument)doc).addNewPolygon(), geometry);
				break;
			case MultiPoint:
				doc = MultiPointDocument.Factory.newInstance();
				((MultiPointDocument)doc).addNewMultiPoint();
				while (iterPart.hasNext())
					((MultiPointDocument)doc).getMultiPoint().addNewPointMember().addNewPoint().addNewCoordinates().setStringValue(getCoordinates(iterPart.next()));
				break;
			case MultiLineString:
				doc = MultiLineStringDocument.Factory.newInstance();
				((MultiLineStringDocument)doc).addNewMultiLineString();
				while (iterPart.hasNext())
					((MultiLineStringDocument)doc).getMultiLineString().addNewLineStringMember().addNewLineString().addNewCoordinates().setStringValue(getCoordinates(iterPart.next()));
				break;
			case MultiPolygon:
				doc = MultiPolygonDocument.Factory.newInstance();
				((MultiPolygonDocument)doc).addNewMultiPolygon();
				while (iterPart.hasNext())
					fillPolygon(((MultiPolygonDocument)doc).getMultiPolygon().addNewPolygonMember().addNewPolygon(), iterPart.next());
				break;
			// Literal types such as Integer or String have no GML form and are refused here.
			default:
				throw new Exception(this.getClass().getSimpleName() +
					": '" + geometry._eType + "' is no geometry type.");
		}
		// Copies the geometry element out of the temporary document into the output at the cursor.
		copyFirstElement(doc, cursor);
	}

	private void fillPolygon(
		PolygonType polygon,
		WPSGeometry geometry)
	{	// The first ring is the outer boundary, all others are holes.
		Iterator<WPSGeometry> iterRing = geometry._lstParts.iterator();
		LinearRingMemberType ring = polygon.addNewOuterBoundaryIs();
		// Another inner boundary is opened only if a further ring follows. So n rings give one
		// outer and n-1 inner boundaries, and with no rings the outer boundary stays empty.
		while (iterRing.hasNext())
		{	ring.addNewLinearRing().addNewCoordinates().setStringValue(getCoordinates(iterRing.next()));
			if (iterRing.hasNext())
				ring = polygon.addNewInnerBoundaryIs();
		}
	}

	private String getCoordinates(
		WPSGeometry geometry)
	{	String sCoordinates = "";
		Iterator<double[]> iterCoord = geometry._lstCoordinates.iterator();
		while (iterCoord.hasNext())
		{	double[] arrCoord = iterCoord.next();
			// Only the first two entries of each array are written. For example, square(0,0,2)
			// yields "0.0,0.0 2.0,0.0 2.0,2.0 0.0,2.0 0.0,0.0".
			sCoordinates += (sCoordinates.length() > 0 ? " " : "") + arrCoord[0] + "," + arrCoord[1];
		}
		return sCoordinates;
	}

	/**
	 * Grows the box {minX, minY, maxX, maxY} by all coordinates of the geometry and its parts.
	 */
	private double[] extendBox(
		double[] arrBox,
		WPSGeometry geometry)
	{	Iterator<double[]> iterCoord = geometry._lstCoordinates.iterator();
		while (iterCoord.hasNext())
		{	double[] arrCoord = iterCoord.next();
			// The box is created from the first coordinate met. A geometry without coordinates
			// returns the box unchanged, which may still be null.
			if (arrBox == null)
				arrBox = new double[] {arrCoord[0], arrCoord[1], arrCoord[0], arrCoord[1]};
			arrBox[0] = Math.min(arrBox[0], arrCoord[0]);
			arrBox[1] = Math.min(arrBox[1], arrCoord[1]);
			arrBox[2] = Math.max(arrBox[2], arrCoord[0]);
			arrBox[3] = Math.max(arrBox[3], arrCoord[1]);
		}
		Iterator<WPSGeometry> iterPart = geometry._lstParts.iterator();
		// Recursion covers the rings of a polygon and the members of a multi geometry.
		while (iterPart.hasNext())
			arrBox = extendBox(arrBox, iterPart.next());
		return arrBox;
	}

	private void copyFirstElement(
		XmlObject doc,
		XmlCursor cursorTo)
	{	XmlCursor cursor = doc.newCursor();
		// The first child of the document is the geometry or boundedBy root element. copyXml
		// inserts a copy at cursorTo, so the source document is left as it was.
		cursor.toFirstChild();
		cursor.copyXml(cursorTo);
		cursor.dispose();
	}

	private WPSGeometry toGeometry(
		Object objValue,
		IWPSXmlObjectParser parser) throws Exception
	{	if (objValue instanceof WPSGeometry)
			return (WPSGeometry)objValue;
		WPSDatatypes.WPSDatatype datatype = parser.parseObject(objValue);
		if (!(datatype instanceof WPSGeometry))
			throw new Exception(this.getClass().getSimpleName() +
				": '" + objValue + "' is neither a literal nor a geometry.");
		return (WPSGeometry)datatype;
	}

	/**
	 * @return The literal type of a value, null if the value is no literal.
	 */
	private DatatypeAttribute getLiteralType(
		Object objValue)
	{	if (objValue instanceof Boolean)
			return DatatypeAttribute.Boolean;
		else if (objValue instanceof Integer || objValue instanceof Long || objValue instanceof Short)
			return DatatypeAttribute.Integer;
		else if (objValue instanceof Number)
			return DatatypeAttribute.Double;
		else if (objValue instanceof String)
			return DatatypeAttribute.String;
		// Reached for null and for every non-literal value. The Integer, Long and Short test comes
		// before the Number test because those are Numbers too and would otherwise be typed
		// Double.
		return null;
	}
}

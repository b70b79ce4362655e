/*
 * Reads the XML produced by ObjectXmlParser back into values. parseXmlObject looks at the root
 * element and hands it to a reader for a GML geometry, a Feature, a FeatureCollection, a Table or
 * a List. Each reader opens its own cursor with newCursor and walks the children, so the caller's
 * cursor keeps its place. Value elements carry a type attribute: literals are converted from their
 * text, and anything else is read as the GML element inside. The constructor's IWPSXmlObjectParser
 * turns a top-level geometry, feature or collection into a host object, and does the same for list
 * items and geometry cells. Tables and lists come back as DefaultTableModel and List.
 */
package ica.wps.common;

import ica.wps.data.WPSDatatypes.WPSAttribute;
import ica.wps.data.WPSDatatypes.WPSFeature;
import ica.wps.data.WPSDatatypes.WPSFeatureCollection;
import ica.wps.data.WPSDatatypes.WPSGeometry;
import ica.wps.data.WPSFeatureSchemaDescription;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttribute;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttributeExt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.xml.namespace.QName;

import net.opengis.gml.LineStringDocument;
import net.opengis.gml.LineStringType;
import net.opengis.gml.LinearRingMemberType;
import net.opengis.gml.MultiLineStringDocument;
import net.opengis.gml.MultiPointDocument;
import net.opengis.gml.MultiPolygonDocument;
import net.opengis.gml.PointDocument;
import net.opengis.gml.PointType;
import net.opengis.gml.PolygonDocument;
import net.opengis.gml.PolygonType;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Decodes XML documents of WPS complex data back into host objects, tables and lists.
 * Geometries are read as GML 2 through the generated GML types.
 */
public class XmlObjectParser
{
	/**
	 * Any root element in this namespace is read as a geometry. ObjectXmlParser also places
	 * featureMember in it.
	 */
	protected static final String GML = "http://www.opengis.net/gml";
	protected IWPSXmlObjectParser _parser;

	//------------------------------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param parser Converts WPS datatypes into host objects.
	 */
	public XmlObjectParser(
		IWPSXmlObjectParser parser)
	{
		_parser = parser;
	}

	//------------------------------------------------------------------------
	/**
	 * Decodes a document or an element.
	 * 
	 * @param obj The document or element of a geometry, Feature, FeatureCollection, Table or List.
	 * @return A host object, a DefaultTableModel or a List.
	 * @throws Exception If the XML is no supported complex data.
	 */
	public Object parseXmlObject(
		XmlObject obj) throws Exception
	{	XmlCursor cursor = obj.newCursor();
		try
		{	if (cursor.isStartdoc())
				cursor.toFirstChild();
			String sName = cursor.getName().getLocalPart();
			// The namespace is tested before the local name, so every GML root goes to
			// readGeometry. Feature, FeatureCollection, Table and List are matched by local name
			// alone.
			if (GML.equals(cursor.getName().getNamespaceURI()))
				return _parser.parseGeometry(readGeometry(cursor));
			else if (sName.equals("Feature"))
				return _parser.parseFeature(readFeature(cursor));
			else if (sName.equals("FeatureCollection"))
				return _parser.parseFeatureCollection(readFeatureCollection(cursor));
			else if (sName.equals("Table"))
				return readTable(cursor);
			else if (sName.equals("List"))
				return readList(cursor);
			// Reached for any other root name.
			throw new Exception(this.getClass().getSimpleName() +
				": unsupported element '" + sName + "'.");
		}
		finally
		{	cursor.dispose();
		}
	}

	//------------------------------------------------------------------------
	protected WPSFeature readFeature(
		XmlCursor cursor) throws Exception
	{	WPSFeature feature = new WPSFeature();
		// Works on a copy so the caller's cursor stays on the feature element.
		cursor = cursor.newCursor();
		for (boolean bChild = cursor.toFirstChild(); bChild; bChild = cursor.toNextSibling())
			feature._lstAttributes.add(readAttribute(cursor));
		cursor.dispose();
		return feature;
	}

	protected WPSFeatureCollection readFeatureCollection(
		XmlCursor cursor) throws Exception
	{	WPSFeatureCollection collection = new WPSFeatureCollection();
		cursor = cursor.newCursor();
		for (boolean bChild = cursor.toFirstChild(); bChild; bChild = cursor.toNextSibling())
		{	// The bounding box is derived from the members, so it is not read.
			// Each child of featureMember is a feature, and several featureMember elements simply
			// add up.
			if (cursor.getName().getLocalPart().equals("featureMember"))
			{	XmlCursor cursorFeature = cursor.newCursor();
				for (boolean bFeature = cursorFeature.toFirstChild(); bFeature; bFeature = cursorFeature.toNextSibling())
					collection._lstFeature.add(readFeature(cursorFeature));
				cursorFeature.dispose();
			}
			else if (!GML.equals(cursor.getName().getNamespaceURI()))
				collection._lstAttributes.add(readAttribute(cursor));
		}
		cursor.dispose();
		return collection;
	}

	protected WPSAttribute readAttribute(
		XmlCursor cursor) throws Exception
	{	return new WPSAttribute(cursor.getName().getLocalPart().substring("Attribute".length()), readValue(cursor));
	}

	/**
	 * Reads the literal or the WPSGeometry of an element with a type attribute.
	 */
	protected Object readValue(
		XmlCursor cursor) throws Exception
	{	DatatypeAttribute eType = DatatypeAttribute.valueOf(cursor.getAttributeText(new QName("type")));
		if (WPSFeatureSchemaDescription.isLiteralType(eType))
			return WPSFeatureSchemaDescription.convertToObject(cursor.getTextValue(), eType);
		cursor = cursor.newCursor();
		// For a geometry type, the GML element is the value element's first child.
		cursor.toFirstChild();
		WPSGeometry geometry = readGeometry(cursor);
		cursor.dispose();
		return geometry;
	}

	//------------------------------------------------------------------------
	protected DefaultTableModel readTable(
		XmlCursor cursor) throws Exception
	{	// Columns are ordered by their first appearance in any row.
		Vector<String> vecColumns = new Vector<String>();
		List<Map<String,Object>> lstRows = new LinkedList<Map<String,Object>>();
		cursor = cursor.newCursor();
		for (boolean bRow = cursor.toFirstChild(); bRow; bRow = cursor.toNextSibling())
		{	Map<String,Object> mapRow = new HashMap<String,Object>();
			XmlCursor cursorCell = cursor.newCursor();
			for (boolean bCell = cursorCell.toFirstChild(); bCell; bCell = cursorCell.toNextSibling())
			{	String sColumn = cursorCell.getName().getLocalPart().substring("Attribute".length());
				if (!vecColumns.contains(sColumn))
					vecColumns.add(sColumn);
				Object objValue = readValue(cursorCell);
				// Geometry cells are handed to the host parser; literals are stored as they are.
				mapRow.put(sColumn, (objValue instanceof WPSGeometry) ? _parser.parseGeometry((WPSGeometry)objValue) : objValue);
			}
			cursorCell.dispose();
			lstRows.add(mapRow);
		}
		cursor.dispose();
		// The first-appearance order becomes the model's columns. For example, rows with cells a,b
		// and b,c give columns a,b,c.
		DefaultTableModel table = new DefaultTableModel(vecColumns, 0);
		Iterator<Map<String,Object>> iterRow = lstRows.iterator();
		while (iterRow.hasNext())
		{	Map<String,Object> mapRow = iterRow.next();
			Object[] arrRow = new Object[vecColumns.size()];
			for (int i=0; i<arrRow.length; i++)
				arrRow[i] = mapRow.get(vecColumns.get(i));
			table.addRow(arrRow);
		}
		return table;
	}

	protected List<Object> readList(
		XmlCursor cursor) throws Exception
	{	List<Object> lstValues = new LinkedList<Object>();
		cursor = cursor.newCursor();
		for (boolean bItem = cursor.toFirstChild(); bItem; bItem = cursor.toNextSibling())
		{	String sType = cursor.getAttributeText(new QName("type"));
			if (sType.equals(DatatypeAttributeExt.Feature.name()) || sType.equals(DatatypeAttributeExt.FeatureCollection.name()))
			{	XmlCursor cursorFeature = cursor.newCursor();
				// The Feature or FeatureCollection element sits as the first child of the
				// ListItem.
				cursorFeature.toFirstChild();
				if (sType.equals(DatatypeAttributeExt.Feature.name()))
					lstValues.add(_parser.parseFeature(readFeature(cursorFeature)));
				else
					lstValues.add(_parser.parseFeatureCollection(readFeatureCollection(cursorFeature)));
				cursorFeature.dispose();
			}
			else
			{	Object objValue = readValue(cursor);
				lstValues.add((objValue instanceof WPSGeometry) ? _parser.parseGeometry((WPSGeometry)objValue) : objValue);
			}
		}
		cursor.dispose();
		return lstValues;
	}

	//------------------------------------------------------------------------
	/**
	 * Reads the GML 2 geometry element at the cursor.
	 */
	protected WPSGeometry readGeometry(
		XmlCursor cursor) throws Exception
	{	XmlObject obj = XmlObject.Factory.parse(cursor.getDomNode());
		WPSGeometry geometry;
		if (obj instanceof PointDocument)
			geometry = readPoint(((PointDocument)obj).getPoint());
		else if (obj instanceof LineStringDocument)
			geometry = readLineString(((LineStringDocument)obj).getLineString());
		else if (obj instanceof PolygonDocument)
			geometry = readPolygon(((PolygonDocument)obj).getPolygon());
		else if (obj instanceof MultiPointDocument)
		{	geometry = new WPSGeometry(DatatypeAttribute.MultiPoint);
			// Each member becomes one part of the multi geometry, in document order.
			for (int i=0; i<((MultiPointDocument)obj).getMultiPoint().getPointMemberList().size(); i++)
				geometry._lstParts.add(readPoint(((MultiPointDocument)obj).getMultiPoint().getPointMemberList().get(i).getPoint()));
		}
		else if (obj instanceof MultiLineStringDocument)
		{	geometry = new WPSGeometry(DatatypeAttribute.MultiLineString);
			for (int i=0; i<((MultiLineStringDocument)obj).getMultiLineString().getLineStringMemberList().size(); i++)
				geometry._lstParts.add(readLineString(((MultiLineStringDocument)obj).getMultiLineString().getLineStringMemberList().get(i).getLineString()));
		}
		else if (obj instanceof MultiPolygonDocument)
		{	geometry = new WPSGeometry(DatatypeAttribute.MultiPolygon);
			for (int i=0; i<((MultiPolygonDocument)obj).getMultiPolygon().getPolygonMemberList().size(); i++)
				geometry._lstParts.add(readPolygon(((MultiPolygonDocument)obj).getMultiPolygon().getPolygonMemberList().get(i).getPolygon()));
		}
		else
			throw new Exception(this.getClass().getSimpleName() +
				": unsupported geometry '" + cursor.getName() + "'.");
		return geometry;
	}

	private WPSGeometry readPoint(
		PointType point)
	{	WPSGeometry geometry = new WPSGeometry(DatatypeAttribute.Point);
		readCoordinates(point.getCoordinates().getStringValue(), geometry);
		return geometry;
	}

	private WPSGeometry readLineString(
		LineStringType lineString)
	{	WPSGeometry geometry = new WPSGeometry(DatatypeAttribute.LineString);
		readCoordinates(lineString.getCoordinates().getStringValue(), geometry);
		return geometry;
	}

	/**
	 * Reads the outer boundary as first part, the holes after it, each as closed LineString.
	 */
	private WPSGeometry readPolygon(
		PolygonType polygon)
	{	WPSGeometry geometry = new WPSGeometry(DatatypeAttribute.Polygon);
		List<LinearRingMemberType> lstRings = new LinkedList<LinearRingMemberType>(polygon.getInnerBoundaryIsList());
		// The outer boundary is put at index 0 so it leads the rings, ahead of the holes in their
		// document order.
		lstRings.add(0, polygon.getOuterBoundaryIs());
		Iterator<LinearRingMemberType> iterRing = lstRings.iterator();
		while (iterRing.hasNext())
		{	WPSGeometry ring = new WPSGeometry(DatatypeAttribute.LineString);
			readCoordinates(iterRing.next().getLinearRing().getCoordinates().getStringValue(), ring);
			geometry._lstParts.add(ring);
		}
		return geometry;
	}

	/**
	 * Reads GML 2 coordinates "x,y x,y".
	 */
	private void readCoordinates(
		String sCoordinates,
		WPSGeometry geometry)
	{	String[] arrTuples = sCoordinates.trim().split("\\s+");
		for (int i=0; i<arrTuples.length; i++)
			if (arrTuples[i].length() > 0)
			{	String[] arrCoord = arrTuples[i].split(",");
				geometry._lstCoordinates.add(new double[] {Double.parseDouble(arrCoord[0]), Double.parseDouble(arrCoord[1])});
			}
	}
}

package ica.wps.data;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Describes the attributes of a feature, a feature collection, a table or a list.
 */
public class WPSFeatureSchemaDescription {
	/**
	 * Datatypes of an attribute: literals and GML 2 geometries.
	 */
	public enum DatatypeAttribute {
		Boolean, Integer, Double, String,
		Point, LineString, Polygon, MultiPoint, MultiLineString, MultiPolygon
	}

	/**
	 * Datatypes of list items beside the attribute datatypes.
	 */
	public enum DatatypeAttributeExt {
		Feature, FeatureCollection
	}

	/**
	 * Attributes in the order they are added.
	 */
	protected List<WPSSchemaAttribute> _lstAttributes = new LinkedList<WPSSchemaAttribute>();

	/**
	 * @return True for Boolean, Integer, Double and String.
	 */
	public static boolean isLiteralType(DatatypeAttribute eType)
	{
		return eType.ordinal() <= DatatypeAttribute.String.ordinal();
	}

	/**
	 * Converts a text into a literal value; throws for a text that does not fit the type and for
	 * non-literal types.
	 */
	public static Object convertToObject(String sValue, DatatypeAttribute eType) throws Exception
	{
		if (!isLiteralType(eType))
			throw new Exception("Attribute type '" + eType.name() + "' is no literal type.");
		return WPSOperatorDescription.convertToObject(sValue,
				WPSOperatorDescription.DatatypeLiteral.valueOf(eType.name()));
	}

	/**
	 * Converts a literal value into a text; throws for values that are no literal.
	 */
	public static String convertToString(Object objValue) throws Exception
	{
		if (objValue instanceof Boolean || objValue instanceof Number || objValue instanceof String)
			return objValue.toString();
		throw new Exception("'" + objValue + "' is no literal value.");
	}

	/**
	 * Adds an attribute of each feature or table row.
	 */
	public void addFeatureAttributeDescription(String sIdentifier, DatatypeAttribute eType)
	{
		_lstAttributes.add(new WPSFeatureAttribute(sIdentifier, eType));
	}

	/**
	 * Adds an attribute of the feature collection itself.
	 */
	public void addFeatureCollectionAttributeDescription(String sIdentifier, DatatypeAttribute eType)
	{
		_lstAttributes.add(new WPSSchemaAttribute(sIdentifier, eType));
	}

	public List<WPSSchemaAttribute> getAttributes()
	{
		return _lstAttributes;
	}

	/**
	 * Lists the attributes as "name: Type", the collection's own attributes before a '|'.
	 */
	@Override
	public String toString()
	{
		String sCollection = "";
		String sFeature = "";
		Iterator<WPSSchemaAttribute> iterAtt = _lstAttributes.iterator();
		while (iterAtt.hasNext())
		{	WPSSchemaAttribute att = iterAtt.next();
			String sAtt = att.getIdentifier() + ": " + att.getType().name();
			if (att instanceof WPSFeatureAttribute)
				sFeature += (sFeature.length() > 0 ? ", " : "") + sAtt;
			else
				sCollection += (sCollection.length() > 0 ? ", " : "") + sAtt;
		}
		return "(" + (sCollection.length() > 0 ? sCollection + " | " : "") + sFeature + ")";
	}
}

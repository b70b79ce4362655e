/*
 * Holds the full description of an operator: the inherited identity fields, two capability flags,
 * and ordered lists of input and output parameter descriptions. Literal parameters are added
 * through overloads that build a WPSOperatorDescriptionParameterLiteral, copying any allowed
 * values or ranges into a new list. Complex parameters go through the private addComplex, which
 * drops null array slots and always passes non-null lists. Every output overload creates its
 * parameter with one minimum and one maximum occurrence, and complex outputs get a zero megabyte
 * limit. getParameter searches the list chosen by the input flag, and the two static converters
 * turn literal text into typed values and back.
 */
package ica.wps.data;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The full description of an operator with its input and output parameters.
 */
public class WPSOperatorDescription extends WPSOperatorDescriptionSmall {
	/**
	 * Datatypes of literal parameters.
	 */
	public enum DatatypeLiteral {
		/**
		 * Each constant selects a branch in convertToObject; String has no branch of its own and
		 * falls to the default case, which returns the text unchanged.
		 */
		Boolean, Integer, Double, String
	}

	/**
	 * Datatypes of complex parameters.
	 */
	public enum DatatypeComplex {
		Feature, FeatureCollection, Table, List,
		Point, LineString, Polygon, MultiPoint, MultiLineString, MultiPolygon
	}

	/**
	 * An allowed range of a literal parameter, both ends included.
	 */
	public class Range {
		/**
		 * Range is an inner, non-static class, so each instance needs an enclosing
		 * WPSOperatorDescription and is created as description.new Range(min, max). The bounds are
		 * stored as plain Objects with no conversion, so callers pass values of the parameter's
		 * literal type.
		 */
		protected Object _objMinValue;
		protected Object _objMaxValue;

		public Range(Object objMinValue, Object objMaxValue) {
			_objMinValue = objMinValue;
			_objMaxValue = objMaxValue;
		}

		public Object getMinValue() {
			return _objMinValue;
		}

		public Object getMaxValue() {
			return _objMaxValue;
		}
	}

	/**
	 * Set only by the constructor and read through isStatusSupporded and isStoreSupporded.
	 */
	protected boolean _bStatusSupported;
	protected boolean _bStoreSupported;
	/**
	 * Both lists start empty and are handed out directly by getParameters, so adding to the
	 * returned list changes this description. LinkedList keeps insertion order, which is the order
	 * in which the parameters are listed.
	 */
	protected List<WPSOperatorDescriptionParameter> _lstParametersIn = new LinkedList<WPSOperatorDescriptionParameter>();
	protected List<WPSOperatorDescriptionParameter> _lstParametersOut = new LinkedList<WPSOperatorDescriptionParameter>();

	public WPSOperatorDescription(String sVersion, String sIdentifier, String sTitle,
			String sDescription, boolean bStatusSupported, boolean bStoreSupported)
	{
		super(sVersion, sIdentifier, sTitle, sDescription);
		_bStatusSupported = bStatusSupported;
		_bStoreSupported = bStoreSupported;
	}

	public boolean isStatusSupporded() {
		return _bStatusSupported;
	}

	public boolean isStoreSupporded() {
		return _bStoreSupported;
	}

	/**
	 * @param bInput True for the input parameters, false for the outputs.
	 * @return The parameters in the order they were added.
	 */
	public List<WPSOperatorDescriptionParameter> getParameters(boolean bInput) {
		// Returns the live list, not a copy; addComplex relies on this to append to the right
		// list.
		return bInput ? _lstParametersIn : _lstParametersOut;
	}

	/**
	 * @return The parameter of this identifier, null if there is none.
	 */
	public WPSOperatorDescriptionParameter getParameter(String sIdentifier, boolean bInput) {
		// This is a linear search in insertion order, and the first equal identifier wins. With
		// inputs a, b, a, asking for a returns the first a, so a later duplicate is never reached.
		Iterator<WPSOperatorDescriptionParameter> iterParam = getParameters(bInput).iterator();
		while (iterParam.hasNext())
		{	WPSOperatorDescriptionParameter param = iterParam.next();
			if (param.getIdentifier().equals(sIdentifier))
				return param;
		}
		return null;
	}

	/**
	 * Converts a text into a value of the literal type; throws if the text does not fit.
	 */
	public static Object convertToObject(String sValue, DatatypeLiteral eType) throws Exception
	{
		// Integer and Double parse the trimmed text with valueOf, which throws
		// NumberFormatException on bad text. For example, " 2.5 " as Double gives 2.5, while "abc"
		// as Integer throws.
		switch (eType)
		{	case Boolean:
				if (sValue.trim().equalsIgnoreCase("true") || sValue.trim().equals("1"))
					return java.lang.Boolean.TRUE;
				if (sValue.trim().equalsIgnoreCase("false") || sValue.trim().equals("0"))
					return java.lang.Boolean.FALSE;
				throw new Exception("'" + sValue + "' is no Boolean value.");
			case Integer:
				return java.lang.Integer.valueOf(sValue.trim());
			case Double:
				return java.lang.Double.valueOf(sValue.trim());
			// Only String reaches this case, and its text is returned untrimmed, so surrounding
			// spaces are kept.
			default:
				return sValue;
		}
	}

	/**
	 * Converts a value of the literal type into a text that {@link #convertToObject} reads back.
	 *
	 * @param bRequest True for a request (XML Schema lexical form), false for display.
	 */
	public static String convertToString(Object objValue, DatatypeLiteral eType, boolean bRequest)
	{
		// For display, finite doubles go through BigDecimal.valueOf, which keeps Double.toString's
		// digits but prints them without an exponent: 1.0E7 displays as 10000000, and 1.75 stays
		// 1.75. Requests, infinities, NaN and all other types use String.valueOf, so a request
		// carries 1.0E7, and null becomes "null".
		if (!bRequest && objValue instanceof java.lang.Double && !((java.lang.Double)objValue).isInfinite()
			&& !((java.lang.Double)objValue).isNaN())
			return java.math.BigDecimal.valueOf((java.lang.Double)objValue).toPlainString();
		return String.valueOf(objValue);
	}

	public void addDescriptionParameterIn(String sIdentifier, String sTitle, String sDescription,
			String sUnitOfMeasure, int nMinOccurs, int nMaxOccurs, DatatypeLiteral eType,
			Object objDefault, Object[] arrAllowedValues)
	{
		// The allowed values are copied into a fresh LinkedList, so later changes to the caller's
		// array do not reach the description. A null array means no value restriction, and the
		// ranges stay null.
		_lstParametersIn.add(new WPSOperatorDescriptionParameterLiteral(sIdentifier, sTitle, sDescription,
			sUnitOfMeasure, nMinOccurs, nMaxOccurs, eType, objDefault,
			arrAllowedValues == null ? null : new LinkedList<Object>(Arrays.asList(arrAllowedValues)), null));
	}

	/**
	 * A bare null as the last argument resolves to this overload, because Range[] is a more
	 * specific array type than Object[].
	 */
	public void addDescriptionParameterIn(String sIdentifier, String sTitle, String sDescription,
			String sUnitOfMeasure, int nMinOccurs, int nMaxOccurs, DatatypeLiteral eType,
			Object objDefault, Range[] arrAllowedRanges)
	{
		// The allowed values are passed as null here, so each of these two methods sets either a
		// value list or a range list, never both.
		_lstParametersIn.add(new WPSOperatorDescriptionParameterLiteral(sIdentifier, sTitle, sDescription,
			sUnitOfMeasure, nMinOccurs, nMaxOccurs, eType, objDefault,
			null, arrAllowedRanges == null ? null : new LinkedList<Range>(Arrays.asList(arrAllowedRanges))));
	}

	public void addDescriptionParameterOut(String sIdentifier, String sTitle, String sDescription,
			String sUnitOfMeasure, DatatypeLiteral eType)
	{
		// Literal outputs occur exactly once and carry no default and no restrictions.
		_lstParametersOut.add(new WPSOperatorDescriptionParameterLiteral(sIdentifier, sTitle, sDescription,
			sUnitOfMeasure, 1, 1, eType, null, null, null));
	}

	/**
	 * Adds a geometry input.
	 */
	public void addDescriptionParameterIn(String sIdentifier, String sTitle, String sDescription,
			int nMinOccurs, int nMaxOccurs, long lMaximumMegabytes, DatatypeComplex eType)
	{
		// No schemas, list datatypes or extended type are given, yet addComplex still stores empty
		// lists rather than null.
		addComplex(true, sIdentifier, sTitle, sDescription, nMinOccurs, nMaxOccurs, lMaximumMegabytes, eType, null, null, null);
	}

	/**
	 * Adds a list input of features or feature collections.
	 */
	public void addDescriptionParameterIn(String sIdentifier, String sTitle, String sDescription,
			int nMinOccurs, int nMaxOccurs, long lMaximumMegabytes, DatatypeComplex eType,
			WPSFeatureSchemaDescription.DatatypeAttributeExt eTypeExt, WPSFeatureSchemaDescription[] arrAllowedSchemaDescriptions)
	{
		addComplex(true, sIdentifier, sTitle, sDescription, nMinOccurs, nMaxOccurs, lMaximumMegabytes, eType, arrAllowedSchemaDescriptions, null, eTypeExt);
	}

	/**
	 * Adds a list input of literals or geometries.
	 */
	public void addDescriptionParameterIn(String sIdentifier, String sTitle, String sDescription,
			int nMinOccurs, int nMaxOccurs, long lMaximumMegabytes, DatatypeComplex eType,
			WPSFeatureSchemaDescription.DatatypeAttribute[] arrAllowedListDatatypes)
	{
		addComplex(true, sIdentifier, sTitle, sDescription, nMinOccurs, nMaxOccurs, lMaximumMegabytes, eType, null, arrAllowedListDatatypes, null);
	}

	/**
	 * Adds a feature, feature collection or table input.
	 */
	public void addDescriptionParameterIn(String sIdentifier, String sTitle, String sDescription,
			int nMinOccurs, int nMaxOccurs, long lMaximumMegabytes, DatatypeComplex eType,
			WPSFeatureSchemaDescription[] arrAllowedSchemaDescriptions)
	{
		addComplex(true, sIdentifier, sTitle, sDescription, nMinOccurs, nMaxOccurs, lMaximumMegabytes, eType, arrAllowedSchemaDescriptions, null, null);
	}

	public void addDescriptionParameterOut(String sIdentifier, String sTitle, String sDescription,
			DatatypeComplex eType)
	{
		// Complex outputs are stored with one occurrence and a megabyte limit of 0.
		addComplex(false, sIdentifier, sTitle, sDescription, 1, 1, 0, eType, null, null, null);
	}

	public void addDescriptionParameterOut(String sIdentifier, String sTitle, String sDescription,
			DatatypeComplex eType, WPSFeatureSchemaDescription.DatatypeAttributeExt eTypeExt,
			WPSFeatureSchemaDescription[] arrAllowedSchemaDescriptions)
	{
		addComplex(false, sIdentifier, sTitle, sDescription, 1, 1, 0, eType, arrAllowedSchemaDescriptions, null, eTypeExt);
	}

	public void addDescriptionParameterOut(String sIdentifier, String sTitle, String sDescription,
			DatatypeComplex eType, WPSFeatureSchemaDescription.DatatypeAttribute[] arrAllowedListDatatypes)
	{
		addComplex(false, sIdentifier, sTitle, sDescription, 1, 1, 0, eType, null, arrAllowedListDatatypes, null);
	}

	public void addDescriptionParameterOut(String sIdentifier, String sTitle, String sDescription,
			DatatypeComplex eType, WPSFeatureSchemaDescription[] arrAllowedSchemaDescriptions)
	{
		addComplex(false, sIdentifier, sTitle, sDescription, 1, 1, 0, eType, arrAllowedSchemaDescriptions, null, null);
	}

	/**
	 * Adds a complex parameter; null slots of the arrays are skipped.
	 */
	private void addComplex(boolean bInput, String sIdentifier, String sTitle, String sDescription,
			int nMinOccurs, int nMaxOccurs, long lMaximumMegabytes, DatatypeComplex eType,
			WPSFeatureSchemaDescription[] arrSchemas, WPSFeatureSchemaDescription.DatatypeAttribute[] arrListDatatypes,
			WPSFeatureSchemaDescription.DatatypeAttributeExt eTypeExt)
	{
		// Null entries are filtered out, so {s1, null, s2} is stored as [s1, s2], and a null array
		// gives an empty list. The parameter therefore always receives non-null lists.
		List<WPSFeatureSchemaDescription> lstSchemas = new LinkedList<WPSFeatureSchemaDescription>();
		for (int i=0; arrSchemas != null && i<arrSchemas.length; i++)
			if (arrSchemas[i] != null)
				lstSchemas.add(arrSchemas[i]);
		List<WPSFeatureSchemaDescription.DatatypeAttribute> lstListDatatypes = new LinkedList<WPSFeatureSchemaDescription.DatatypeAttribute>();
		for (int i=0; arrListDatatypes != null && i<arrListDatatypes.length; i++)
			if (arrListDatatypes[i] != null)
				lstListDatatypes.add(arrListDatatypes[i]);
		// getParameters picks the live input or output list, so the new parameter is appended in
		// place.
		getParameters(bInput).add(new WPSOperatorDescriptionParameterComplex(sIdentifier, sTitle, sDescription,
			nMinOccurs, nMaxOccurs, lMaximumMegabytes, eType, lstSchemas, lstListDatatypes, eTypeExt));
	}
}

/*
 * Implements a WPS 1.0.0 client that talks to a server over HTTP and reads its XML with XMLBeans.
 * getOperatorList and getOperatorTree read a capabilities document, and parseCapabilities turns
 * each offered process into a WPSClientOperatorDescription that carries the DescribeProcess GET
 * address and the Execute POST address. getOperatorDescription then fetches the full process
 * description, fills a WPSOperatorDescription through buildOperatorDescription, and stores it back
 * into the client description. execute needs that stored description: it builds and posts an
 * Execute document, polls the status location when the server answers asynchronously, and converts
 * the outputs with buildResults. Every request goes through loadXmlObjectSub, and every server
 * exception report ends in an Exception thrown by handleExceptionReport.
 */
package ica.wps.client;

import ica.wps.common.IWPSStatusListener;
import ica.wps.common.IWPSXmlObjectParser;
import ica.wps.common.ObjectXmlParser;
import ica.wps.common.XmlObjectParser;
import ica.wps.data.WPSFeatureSchemaDescription;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttribute;
import ica.wps.data.WPSFeatureSchemaDescription.DatatypeAttributeExt;
import ica.wps.data.WPSOperatorDescription;
import ica.wps.data.WPSOperatorDescription.DatatypeComplex;
import ica.wps.data.WPSOperatorDescription.DatatypeLiteral;
import ica.wps.data.WPSOperatorDescription.Range;
import ica.wps.data.WPSOperatorDescriptionParameter;
import ica.wps.data.WPSOperatorDescriptionParameterComplex;
import ica.wps.data.WPSOperatorDescriptionParameterLiteral;
import ica.wps.data.WPSOperatorDescriptionSmall;
import ica.wps.data.WPSServerDescription;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import net.opengis.ows.x11.ExceptionReportDocument;
import net.opengis.ows.x11.ExceptionType;
import net.opengis.ows.x11.LanguageStringType;
import net.opengis.ows.x11.MetadataType;
import net.opengis.ows.x11.OperationDocument;
import net.opengis.ows.x11.RangeType;
import net.opengis.ows.x11.ValueType;
import net.opengis.wps.x100.CapabilitiesDocument;
import net.opengis.wps.x100.ComplexDataDescriptionType;
import net.opengis.wps.x100.DataInputsType;
import net.opengis.wps.x100.DescriptionType;
import net.opengis.wps.x100.DocumentOutputDefinitionType;
import net.opengis.wps.x100.ExecuteDocument;
import net.opengis.wps.x100.ExecuteResponseDocument;
import net.opengis.wps.x100.InputDescriptionType;
import net.opengis.wps.x100.InputType;
import net.opengis.wps.x100.LiteralInputType;
import net.opengis.wps.x100.LiteralOutputType;
import net.opengis.wps.x100.OutputDataType;
import net.opengis.wps.x100.OutputDescriptionType;
import net.opengis.wps.x100.ProcessBriefType;
import net.opengis.wps.x100.ProcessDescriptionType;
import net.opengis.wps.x100.ProcessDescriptionsDocument;
import net.opengis.wps.x100.ResponseDocumentType;
import net.opengis.wps.x100.SupportedComplexDataInputType;
import net.opengis.wps.x100.SupportedComplexDataType;
import net.opengis.wps.x100.WPSCapabilitiesType;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.xb.xsdschema.LocalElement;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement;
import org.w3c.dom.Node;

/**
 * The basic class for WPS 1.0.0 client funcions.
 * 
 */
public class WPSClient
{
	/**
	 * Converts between Java objects and XML for complex data: execute wraps it in an
	 * ObjectXmlParser for inputs, and buildResults wraps the parser it is given in an
	 * XmlObjectParser for outputs.
	 */
	protected IWPSXmlObjectParser _parser;
	
	//------------------------------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param parser An object for parsing parameters.
	 */
	public WPSClient(
		IWPSXmlObjectParser parser)
	{
		// Stored without a null check, so a null parser only shows up once execute or buildResults
		// needs it.
		_parser = parser;
	}

	//---------------------------------------------------------------------------
	/**
	 * Returns the parser object used for parsing 
	 * parameters send to and from a WPS Server.
	 * 
	 * @return The parser object.
	 */
	public IWPSXmlObjectParser getParser()
	{
		return _parser;
	}
	
	//------------------------------------------------------------------------
	/**
	 * Execute an WPS operation.
	 * This function should be executed in a thread.
	 * 
	 * @param mapInput A map with each value has to be one object of one of the InputData classes.
	 * @param opDesc The operator description. {@link #getOperatorDescription(WPSClientOperatorDescription)} has to be run on it before. 
	 * @param statusListener (optional) A listener if the status of a running process is observed.
	 *                                  If you ignore this you can run th funtcion in this thread.
	 * @param lTimeoutSeconds The maximum time in seconds this function waits until returning with an error (-1 for no timeout).
	 * 
	 * @return A Map with a String key and Object values.
	 *         values can be of elemental datatypes or of an org.w3c.dom.Document 
	 *         depending on the nature of the contents.
	 * @throws Exception
	 */
	public Map<String, Object> execute(
		Map<String, List<Object>> mapInput,
		WPSClientOperatorDescription opDesc,
		IWPSStatusListener statusListener,
		long lTimeoutSeconds) throws Exception
	{	if (lTimeoutSeconds != -1)
			lTimeoutSeconds *= 1000;
		
		// By this point the timeout has been turned into milliseconds (30 becomes 30000), with -1
		// kept to mean no limit. The start time is taken before the request is built, so the limit
		// covers the whole call, including the first POST and every later poll.
		long lStart = System.currentTimeMillis();
		
		// Precondition: getOperatorDescription must have replaced the small description with a
		// full WPSOperatorDescription, because only that type carries the parameters and the store
		// and status flags that are used below.
		if (!(opDesc.getOperatorDescription() instanceof WPSOperatorDescription))
		{	throw new Exception(this.getClass().getSimpleName() +
				".execute(): Run getOperationDescription() before execute().");
		}
		
		// Used only to turn complex input values into XML documents for the ComplexData elements.
		ObjectXmlParser objXmlParser = new ObjectXmlParser(_parser);
		ExecuteDocument doc = ExecuteDocument.Factory.newInstance();
		ExecuteDocument.Execute execute = doc.addNewExecute();
		execute.setService("WPS");
		execute.setVersion("1.0.0");
		execute.addNewIdentifier().setStringValue(((WPSOperatorDescription)opDesc.getOperatorDescription()).getIdentifier());
		
		// The DataInputs element is added only when there is at least one key, so an empty map
		// sends an Execute request without inputs.
		if (mapInput.size() > 0)
		{	DataInputsType inputs = execute.addNewDataInputs();
	
			Iterator<Map.Entry<String,List<Object>>> iterInput = mapInput.entrySet().iterator();
			while (iterInput.hasNext())
			{	Map.Entry<String,List<Object>> entry = iterInput.next();
				// Each value in a key's list becomes its own Input element with the same
				// identifier, which is how repeated occurrences are sent; a key with two values
				// produces two Input elements.
				Iterator<Object> iterObject = entry.getValue().iterator();
				while (iterObject.hasNext())
				{	Object objValue = iterObject.next();
					InputType input = inputs.addNewInput();
					// The looked-up input parameter is used without a null check, so every map key
					// must match an input identifier of the description.
					WPSOperatorDescriptionParameter param = ((WPSOperatorDescription)opDesc.getOperatorDescription()).getParameter(entry.getKey(), true);
					input.addNewIdentifier().setStringValue(param.getIdentifier());
					input.addNewTitle().setStringValue(param.getTitle());
					input.addNewAbstract().setStringValue(param.getDescription());
					// Literal values are written as strings according to the declared literal
					// type, and every other parameter kind is treated as complex and embedded as a
					// parsed XML document.
					if (param instanceof WPSOperatorDescriptionParameterLiteral)
					{	input.addNewData().addNewLiteralData().setStringValue(WPSOperatorDescription.convertToString(
							objValue, ((WPSOperatorDescriptionParameterLiteral)param).getType(), true));
					}
					else // complex
					{	input.addNewData().addNewComplexData().set(objXmlParser.parseObjectAsDocument(objValue, _parser));
					}
				}
			}
		}
		
		// Lineage is switched off, so the response does not echo the inputs back.
		ResponseDocumentType response = execute.addNewResponseForm().addNewResponseDocument();
		response.setLineage(false);
		// The response is stored on the server only when the process supports storing, and status
		// updates are requested only when it supports both storing and status.
		response.setStoreExecuteResponse(((WPSOperatorDescription)opDesc.getOperatorDescription()).isStoreSupporded());
		response.setStatus(
			((WPSOperatorDescription)opDesc.getOperatorDescription()).isStoreSupporded() &&
			((WPSOperatorDescription)opDesc.getOperatorDescription()).isStatusSupporded());

		// When storing is supported, each complex output is requested as a reference to a UTF-8
		// text/xml document, which buildResults later downloads; getParameters(false) uses the
		// same false flag that buildResults uses to look up outputs.
		if (((WPSOperatorDescription)opDesc.getOperatorDescription()).isStoreSupporded())
		{	Iterator<WPSOperatorDescriptionParameter> iterParams = ((WPSOperatorDescription)opDesc.getOperatorDescription()).getParameters(false).iterator();
			while (iterParams.hasNext())
			{	WPSOperatorDescriptionParameter param = iterParams.next();
				if (param instanceof WPSOperatorDescriptionParameterComplex)
				{	DocumentOutputDefinitionType output = response.addNewOutput();
					output.addNewIdentifier().setStringValue(param.getIdentifier());
					output.addNewTitle().setStringValue(param.getTitle());
					output.addNewAbstract().setStringValue(param.getDescription());
					output.setAsReference(true);
					output.setMimeType("text/xml");
					output.setEncoding("UTF-8");
				}
			}
		}
		
		// Progress 0.0 is reported when the process can report status; otherwise -1.0 is reported,
		// the same value the polling loop sends for processes without status.
		if (statusListener != null)
		{	if (((WPSOperatorDescription)opDesc.getOperatorDescription()).isStatusSupporded())
				statusListener.setStatus(0.0, "Process started...");
			else
				statusListener.setStatus(-1.0, "Process started...");
		}

		// Posts the Execute document to the Execute address; the reply is either a finished
		// result, a failure, a started process with a status location, or an exception report.
		XmlObject docResponse = loadXmlObject(opDesc.getRequestExecute(), doc);
		// Results are built at once on success. A failure is handed to handleExceptionReport,
		// which throws with the server's text. A reply with only a status location leads into
		// polling.
		if (docResponse instanceof ExecuteResponseDocument)
		{	if (((ExecuteResponseDocument)docResponse).getExecuteResponse().getStatus().isSetProcessSucceeded() )
				return buildResults(((ExecuteResponseDocument)docResponse).getExecuteResponse(), (WPSOperatorDescription)opDesc.getOperatorDescription(), _parser);
			else if (((ExecuteResponseDocument)docResponse).getExecuteResponse().getStatus().isSetProcessFailed() )
			{	handleExceptionReport(((ExecuteResponseDocument)docResponse).getExecuteResponse().getStatus().getProcessFailed().getExceptionReport());
				return null;
			}
			else if (((ExecuteResponseDocument)docResponse).getExecuteResponse().isSetStatusLocation())
			{	// Poll the status URL until the process has finished or the timeout is reached
				// From here the loop polls the status address until the process succeeds, fails or
				// the limit is reached.
				String sUrlStatus = ((ExecuteResponseDocument)docResponse).getExecuteResponse().getStatusLocation();
				boolean bRun = true;
				// The limit is checked before the first poll: with a limit of 5000 ms and an
				// initial POST that took 6000 ms, the loop is skipped and Timeout is thrown.
				if (lTimeoutSeconds != -1)
					bRun = (System.currentTimeMillis() - lStart < lTimeoutSeconds);
				// Each round waits 500 ms when the process reports status and 1000 ms otherwise,
				// then fetches the status document again.
				while (bRun)
				{	if (((WPSOperatorDescription)opDesc.getOperatorDescription()).isStatusSupporded())
						Thread.sleep(500);
					else
						Thread.sleep(1000);
					XmlObject obj = loadXmlObject(sUrlStatus);
					// Succeeded reports 1.0 with the server's message and returns the results.
					// Failed resets progress and throws through handleExceptionReport. Started
					// reports percentCompleted divided by 100 (40 becomes 0.4) when status is
					// supported. Any other status just leads to the next poll.
					if (obj instanceof ExecuteResponseDocument)
					{	if (((ExecuteResponseDocument)obj).getExecuteResponse().getStatus().isSetProcessSucceeded())
						{	if (statusListener != null)
								statusListener.setStatus(1.0, ((ExecuteResponseDocument)obj).getExecuteResponse().getStatus().getProcessSucceeded());
							return buildResults(((ExecuteResponseDocument)obj).getExecuteResponse(), (WPSOperatorDescription)opDesc.getOperatorDescription(), _parser);
						}
						else if (((ExecuteResponseDocument)obj).getExecuteResponse().getStatus().isSetProcessFailed() )
						{	if (statusListener != null)
								statusListener.setStatus(0.0, "");
							handleExceptionReport(((ExecuteResponseDocument)obj).getExecuteResponse().getStatus().getProcessFailed().getExceptionReport());
						}
						else if (((ExecuteResponseDocument)obj).getExecuteResponse().getStatus().isSetProcessStarted())
						{	if (statusListener != null)
							{	if (((WPSOperatorDescription)opDesc.getOperatorDescription()).isStatusSupporded())
									statusListener.setStatus(((ExecuteResponseDocument)obj).getExecuteResponse().getStatus().getProcessStarted().getPercentCompleted() / 100.0, "Processing...");
								else
									statusListener.setStatus(-1.0, "Processing...");
							}
						}
					}
					else if (obj instanceof ExceptionReportDocument)
					{	if (statusListener != null)
							statusListener.setStatus(0.0, "");
						// The status address may also answer with a bare exception report, which
						// handleExceptionReport turns into an Exception.
						handleExceptionReport(((ExceptionReportDocument)obj).getExceptionReport());
						return null;
					}
					else
					{	throw new Exception(this.getClass().getSimpleName() +
							".execute(): unsupported document returned from server.");
					}
					// The limit is checked again after each poll; with -1 the loop ends only on
					// success, failure, an exception or an unsupported document.
					if (lTimeoutSeconds != -1)
						bRun = (System.currentTimeMillis() - lStart < lTimeoutSeconds);
				}
				// Reached only when the elapsed time has passed the limit.
				throw new Exception(this.getClass().getSimpleName() +
					".execute(): Timeout.");
			}
			else
				throw new Exception(this.getClass().getSimpleName() +
					".execute(): status location is not set.");
		}
		else if (docResponse instanceof ExceptionReportDocument)
		{	handleExceptionReport(((ExceptionReportDocument)docResponse).getExceptionReport());
			return null;
		}
		else
		{	throw new Exception(this.getClass().getSimpleName() +
				".execute(): unsupported document returned from server.");
		}
	}
	
	//------------------------------------------------------------------------
	protected Map<String, Object> buildResults(
		ExecuteResponseDocument.ExecuteResponse doc,
		WPSOperatorDescription opDesc,
		IWPSXmlObjectParser parser) throws Exception
	{	Map<String, Object> mapResults = new HashMap<String, Object>();
		// A response without ProcessOutputs yields an empty map rather than null.
		if (doc.isSetProcessOutputs())
		{	XmlObjectParser xmlObjParser = new XmlObjectParser(parser);
			Iterator<OutputDataType> iterOutput = doc.getProcessOutputs().getOutputList().iterator();
			while ( iterOutput.hasNext())
			{	OutputDataType output = iterOutput.next();
				String sIdentifier = output.getIdentifier().getStringValue();
				// The output parameter is needed only for the literal branch, where its type
				// drives the conversion; there it is cast to the literal parameter class without a
				// check.
				WPSOperatorDescriptionParameter param = opDesc.getParameter(sIdentifier, false);
				// Referenced outputs, as requested in execute when storing is supported, are
				// downloaded with a GET and then parsed into objects.
				if (output.isSetReference())
				{	mapResults.put(sIdentifier, xmlObjParser.parseXmlObject(loadXmlObject(output.getReference().getHref())));
				}
				else if (output.isSetData())
				{	if (output.getData().isSetLiteralData())
					{	mapResults.put(sIdentifier, WPSOperatorDescription.convertToObject(
							output.getData().getLiteralData().getStringValue(),
							((WPSOperatorDescriptionParameterLiteral)param).getType()));
					}
					else if (output.getData().isSetComplexData())
					{	Node node = output.getData().getComplexData().getDomNode();
						// Only the first element child of the ComplexData node is parsed;
						// whitespace text nodes before it are skipped, and if there is no element
						// child, no entry is added.
						for (int i=0; i<node.getChildNodes().getLength(); i++)
							if (node.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE)
							{	mapResults.put(sIdentifier, xmlObjParser.parseXmlObject(XmlObject.Factory.parse(node.getChildNodes().item(i))));
								break;
							}
					}
					else
					{	throw new Exception("BoundingBox OutputData is not supported. ('" + sIdentifier + "')");
					}
				}
				else
					throw new Exception("Unsupported output data storage. ('" + sIdentifier + "')");
			}
		}
		
		// Keys are output identifiers. Values are literal objects or whatever the parser produces
		// for XML content.
		return mapResults;
	}
	
	//------------------------------------------------------------------------
	/**
	 * Returns the operator definition based on an simple operator description.
	 * 
	 * @param opDesc The simples operator description 
	 *               (see also {@link WPSOperatorDescriptionSmall}).
	 * @throws Exception
	 */
	public WPSOperatorDescription getOperatorDescription(
		WPSClientOperatorDescription opDesc) throws Exception
	{	String sUrl = opDesc.getRequestDescribe() +
			"service=WPS&Request=DescribeProcess&version=" +
			"1.0.0" +
			"&Identifier=" + opDesc.getOperatorDescription().getIdentifier();
System.out.println("sha debug, WPSClient.getOperatorDescription(), sUrl=" + sUrl);		
		// The query is appended directly to getRequestDescribe(), so that address must already end
		// in "?" or "&" for the result to be a valid query string.
		XmlObject obj = loadXmlObject(sUrl);
		if (obj instanceof ProcessDescriptionsDocument)
		{	String sDescription = "<unknown>";
			boolean bStatusSupported = false;
			boolean bStoreSupported = false;
			// Only the first ProcessDescription is read, since the request names a single
			// identifier.
			ProcessDescriptionType desc = ((ProcessDescriptionsDocument)obj).getProcessDescriptions().getProcessDescriptionList().iterator().next();
			String sVersion = desc.getProcessVersion();
			String sIdentifier = desc.getIdentifier().getStringValue();
			String sTitle = desc.getTitle().getStringValue();
			// Missing optional fields keep their defaults: "<unknown>" for the abstract and false
			// for status and store support.
			if (desc.isSetAbstract())
				sDescription = desc.getAbstract().getStringValue();
			if (desc.isSetStatusSupported())
				bStatusSupported = desc.getStatusSupported();
			if (desc.isSetStoreSupported())
				bStoreSupported = desc.getStoreSupported();
			WPSOperatorDescription opDescription = new WPSOperatorDescription(sVersion, sIdentifier, sTitle, sDescription, bStatusSupported, bStoreSupported);
			// Inputs are optional in the description, but ProcessOutputs is read without a check.
			if (desc.isSetDataInputs())
				buildOperatorDescription(desc.getDataInputs().getInputList().iterator(), opDescription);
			buildOperatorDescription(desc.getProcessOutputs().getOutputList().iterator(), opDescription);
			
			// Classification entries come from the process metadata titles, as in
			// parseCapabilities.
			addClassification(desc.getMetadataList().iterator(), opDescription);
			// Writing the full description into the client description is what satisfies the
			// precondition checked by execute.
			opDesc._opDescription = opDescription;
			return opDescription;
		}
		else if (obj instanceof ExceptionReportDocument)
		{	handleExceptionReport(((ExceptionReportDocument)obj).getExceptionReport());
			return null;
		}
		else
		{	throw new Exception(this.getClass().getSimpleName() +
				".getOperatorDescription(): unsupported document returned from server.");
		}
	}
	
	//------------------------------------------------------------------------
	@SuppressWarnings("unchecked")
	protected void buildOperatorDescription(
		Object iterParam,
		WPSOperatorDescription opDescription) throws Exception
	{	// Building input and output described by XML structure
		// Only inputs set these values; output registrations never use them, so values left over
		// from an earlier input do no harm.
		int nMinOccurs = 1;
		int nMaxOccurs = 1;

		// The raw iterator yields either InputDescriptionType or OutputDescriptionType items, and
		// bInput tells the branches below which one they have.
		while (((Iterator)iterParam).hasNext())
		{	DescriptionType param = (DescriptionType)(((Iterator)iterParam).next());
			boolean bInput = param instanceof InputDescriptionType;
			String sIdentifier = param.getIdentifier().getStringValue();
			String sTitle = param.getTitle().getStringValue();
			String sDescription = "<unknown>";
			if (param.isSetAbstract())
				sDescription = param.getAbstract().getStringValue();
			if (bInput)
			{	nMinOccurs = ((InputDescriptionType)param).getMinOccurs().intValue();
				nMaxOccurs = ((InputDescriptionType)param).getMaxOccurs().intValue();
			}

			// Typed as the output variant so that both inputs and outputs fit in it; the later
			// cast to LiteralInputType relies on the input type extending it.
			LiteralOutputType literal = null;
			SupportedComplexDataType complex = null;
			if (bInput)
			{	if (((InputDescriptionType)param).isSetLiteralData())
					literal = ((InputDescriptionType)param).getLiteralData();
				else if (((InputDescriptionType)param).isSetComplexData())
					complex = ((InputDescriptionType)param).getComplexData();
			}
			else
			{	if (((OutputDescriptionType)param).isSetLiteralOutput())
					literal = ((OutputDescriptionType)param).getLiteralOutput();
				else if (((OutputDescriptionType)param).isSetComplexOutput())
					complex = ((OutputDescriptionType)param).getComplexOutput();
			}

			if (literal != null)
			{	String sUnitOfMeasure = null;
				Object objDefault = null;
				DatatypeLiteral eType = null;
				
				// Only the default unit of measure is kept.
				if (literal.isSetUOMs())
					sUnitOfMeasure = literal.getUOMs().getDefault().getUOM().getStringValue();
				// valueOf needs the server's data type string to match a DatatypeLiteral constant
				// name exactly, or it throws IllegalArgumentException; when no type is given,
				// eType stays null.
				if (literal.isSetDataType())
					eType = DatatypeLiteral.valueOf(literal.getDataType().getStringValue());

				if (bInput)
				{	LiteralInputType literalInput = (LiteralInputType)literal;

					if (literalInput.isSetDefaultValue())
						objDefault = WPSOperatorDescription.convertToObject(literalInput.getDefaultValue(), eType);
					// AnyValue registers the input without restrictions. AllowedValues registers
					// either an explicit value list or, when that list is empty, a list of ranges.
					// A literal input that has neither is not registered.
					if (literalInput.isSetAnyValue())
					{	opDescription.addDescriptionParameterIn(sIdentifier, sTitle, sDescription, sUnitOfMeasure, nMinOccurs, nMaxOccurs, eType, objDefault, null);
					}
					else if (literalInput.isSetAllowedValues())
					{	if (literalInput.getAllowedValues().getValueList().size() > 0)
						{	Object[] arrAllowedValues = new Object[literalInput.getAllowedValues().getValueList().size()];
							Iterator<ValueType> iterValues = literalInput.getAllowedValues().getValueList().iterator();
							int i = 0;
							while (iterValues.hasNext())
								arrAllowedValues[i++] = WPSOperatorDescription.convertToObject(iterValues.next().getStringValue(), eType); 
						
							opDescription.addDescriptionParameterIn(sIdentifier, sTitle, sDescription, sUnitOfMeasure, nMinOccurs, nMaxOccurs, eType, objDefault, arrAllowedValues);
						}
						else // Allowed range
						{	Range[] arrAllowedRanges = new Range[literalInput.getAllowedValues().getRangeList().size()];
							Iterator<RangeType> iterRanges = literalInput.getAllowedValues().getRangeList().iterator();
							int i = 0;
							while (iterRanges.hasNext())
							{	RangeType range = iterRanges.next();
								arrAllowedRanges[i++] = opDescription.new Range(
									WPSOperatorDescription.convertToObject(range.getMinimumValue().getStringValue(), eType),
									WPSOperatorDescription.convertToObject(range.getMaximumValue().getStringValue(), eType)); 
							}
							opDescription.addDescriptionParameterIn(sIdentifier, sTitle, sDescription, sUnitOfMeasure, nMinOccurs, nMaxOccurs, eType, objDefault, arrAllowedRanges);
						}
					}
				}
				else
				{	opDescription.addDescriptionParameterOut(sIdentifier, sTitle, sDescription, sUnitOfMeasure, eType);
				}
			}
			else if (complex != null)
			{	WPSFeatureSchemaDescription[] arrAllowedSchemaDescriptions = new WPSFeatureSchemaDescription[complex.getSupported().getFormatList().size()];
				DatatypeAttribute[] arrAllowedListAttributes = new DatatypeAttribute[complex.getSupported().getFormatList().size()];
				DatatypeAttributeExt eTypeAttExt = null;
				boolean bGeometry = false;
				// "Attribute" is the prefix removed from attribute element names, "ListType" the
				// prefix removed from extended list type names, and "ListItem" the single element
				// name a list schema must use.
				String sAttPrefix = "Attribute";
				String sListTypePrefix = "ListType";
				String sListItem = "ListItem";
				int i = 0;
				
				Iterator<ComplexDataDescriptionType> iterFormat = complex.getSupported().getFormatList().iterator();
				DatatypeComplex eTypeComplex = null;
				while (iterFormat.hasNext())
				{	ComplexDataDescriptionType format = iterFormat.next();
					// Each format's schema address is fetched and cast to SchemaDocument, so a
					// format whose schema address returns another kind of document fails with a
					// ClassCastException.
					SchemaDocument doc = (SchemaDocument) loadXmlObject(format.getSchema());
					TopLevelElement[] arrElement = doc.getSchema().getElementArray();
					
					// A schema without top-level elements is skipped, but i still advances,
					// leaving null entries for that format.
					if ((arrElement != null) && (arrElement.length > 0))
					{	if (arrElement.length == 1)
						{	eTypeComplex = DatatypeComplex.valueOf(arrElement[0].getName());
							if ((eTypeComplex == DatatypeComplex.Feature) ||
								(eTypeComplex == DatatypeComplex.FeatureCollection) ||
								(eTypeComplex == DatatypeComplex.Table) || 
								(eTypeComplex == DatatypeComplex.List))
							{	WPSFeatureSchemaDescription.DatatypeAttribute eTypeAtt = null;
		
								WPSFeatureSchemaDescription schemaDesc = new WPSFeatureSchemaDescription(); 
								TopLevelComplexType[] arrComplex = doc.getSchema().getComplexTypeArray();
								// nIndex marks a complex type whose attributes are read.
								// FeatureType is always read; FeatureCollectionType, TableType and
								// ListType are handled only when they match the top-level element.
								for (int k=0; k<arrComplex.length; k++)
								{	int nIndex = -1;
									if (arrComplex[k].getName().equals("FeatureType"))
										nIndex = k;
									else if (arrComplex[k].getName().equals("FeatureCollectionType") && (eTypeComplex == DatatypeComplex.FeatureCollection))
										nIndex = k;
									else if (arrComplex[k].getName().equals("TableType") && (eTypeComplex == DatatypeComplex.Table))
										nIndex = k;
									else if (arrComplex[k].getName().equals("ListType") && (eTypeComplex == DatatypeComplex.List))
									{	LocalElement[] arrLocalElement = arrComplex[k].getSequence().getElementArray();
										if ((arrLocalElement == null) || (arrLocalElement.length != 1) ||
											!arrLocalElement[0].getName().equals(sListItem))
											throw new Exception(this.getClass().getSimpleName() +
												".getOperatorDescription(): There must exist a single element '" + sListItem + "' for the list datatype.");

										try
										{	eTypeAtt = getDatatypeAttribute(arrLocalElement[0]);
										}
										catch(Exception ex)
										{	eTypeAttExt = DatatypeAttributeExt.valueOf(
												arrLocalElement[0].getType().getLocalPart().substring(sListTypePrefix.length()));
										}
										arrAllowedListAttributes[i] = eTypeAtt;
									}
									// Feature and feature collection attributes sit in the complex
									// content extension's sequence, while table attributes sit in
									// the anonymous complex type of the table's first element;
									// nIndex equals k here.
									if (nIndex != -1)
									{	LocalElement[] arrLocalElement = null;
										if (arrComplex[k].getName().equals("FeatureType") || arrComplex[k].getName().equals("FeatureCollectionType"))
											arrLocalElement = arrComplex[nIndex].getComplexContent().getExtension().getSequence().getElementArray();
										else if (arrComplex[k].getName().equals("TableType"))
											arrLocalElement = arrComplex[nIndex].getSequence().getElementArray()[0].getComplexType().getSequence().getElementArray();
											
										for (int j=0; (arrLocalElement != null) && (j<arrLocalElement.length); j++)
										{	String sAttName = arrLocalElement[j].getName();
											// Only elements whose names start with "Attribute" (or
											// are "ListItem") are attributes, and the prefix is
											// removed, so "AttributeName" becomes "Name".
											if (sAttName.startsWith(sAttPrefix) || sAttName.equals(sListItem))
											{	sAttName = sAttName.substring(sAttPrefix.length());
												eTypeAtt = getDatatypeAttribute(arrLocalElement[j]);  
												// Attributes from FeatureCollectionType are stored
												// as collection-level attributes; those from
												// FeatureType and TableType are stored as feature
												// attributes.
												if (!arrComplex[k].getName().equals("FeatureType") && !arrComplex[k].getName().equals("TableType"))
													schemaDesc.addFeatureCollectionAttributeDescription(sAttName, eTypeAtt);
												else
													schemaDesc.addFeatureAttributeDescription(sAttName, eTypeAtt);
											}
										}
									}
								}
								// Stored at the index of the format this schema came from.
								arrAllowedSchemaDescriptions[i] = schemaDesc;
							}
							else
							{	bGeometry = true;
								break;
							}
						}
						else
							throw new Exception(this.getClass().getSimpleName() +
								".getOperatorDescription(): Schema for parameter '" + sIdentifier + "' contains " + arrElement.length + " top level elements (should be 1).");
					}
					// Advances once per format, including skipped ones, to keep the array indices
					// aligned with the formats.
					i++;
				}

				// Inputs also carry occurrence counts and the maximum megabytes read from the
				// input complex type. Geometry registers no schemas. Lists register either the
				// extended type with the schema array, or the per-format list attributes. Other
				// kinds register the schema array.
				if (bInput)
				{	if (bGeometry)
					{	opDescription.addDescriptionParameterIn(sIdentifier, sTitle, sDescription, nMinOccurs, nMaxOccurs, ((SupportedComplexDataInputType)complex).getMaximumMegabytes().longValue(), eTypeComplex);
					}
					else if (eTypeComplex == DatatypeComplex.List)
					{	if (eTypeAttExt != null)
							opDescription.addDescriptionParameterIn(sIdentifier, sTitle, sDescription, nMinOccurs, nMaxOccurs, ((SupportedComplexDataInputType)complex).getMaximumMegabytes().longValue(), eTypeComplex, eTypeAttExt, arrAllowedSchemaDescriptions); 
						else
							opDescription.addDescriptionParameterIn(sIdentifier, sTitle, sDescription, nMinOccurs, nMaxOccurs, ((SupportedComplexDataInputType)complex).getMaximumMegabytes().longValue(), eTypeComplex, arrAllowedListAttributes); 
					}
					else
						opDescription.addDescriptionParameterIn(sIdentifier, sTitle, sDescription, nMinOccurs, nMaxOccurs, ((SupportedComplexDataInputType)complex).getMaximumMegabytes().longValue(), eTypeComplex, arrAllowedSchemaDescriptions); 
				}
				else
				{	if (bGeometry)
					{	opDescription.addDescriptionParameterOut(sIdentifier, sTitle, sDescription, eTypeComplex);
					}
					else if (eTypeComplex == DatatypeComplex.List)
					{	if (eTypeAttExt != null)
							opDescription.addDescriptionParameterOut(sIdentifier, sTitle, sDescription, eTypeComplex, eTypeAttExt, arrAllowedSchemaDescriptions); 
						else
							opDescription.addDescriptionParameterOut(sIdentifier, sTitle, sDescription, eTypeComplex, arrAllowedListAttributes); 
					}
					else
						opDescription.addDescriptionParameterOut(sIdentifier, sTitle, sDescription, eTypeComplex, arrAllowedSchemaDescriptions); 
				}
			}
			else
			{	throw new Exception("BoundingBox Input/Otput Data is not supported. ('" + sIdentifier + "')");
			}
		}
	}
	
	//------------------------------------------------------------------------
	/**
	 * Returns a tree based on the operator classification list.
	 * 
	 * @param sRequestUrl The url willed to the capabilities document.
	 * @param bSort Operators are sorted if true.
	 * @return A simple tree model with a root with package names (case-sensitive), operators without
	 *         classification are added directly to the root.
	 *         The leaf is of {@link WPSClientOperatorDescription}.
	 */
	public TreeModel getOperatorTree(
		String sRequestUrl,
		boolean bSort)
	{	DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// The root node has no user object; classification paths become branch nodes under it, and
		// operators become leaves.
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		// Sorting is left for later, per group, so that it can follow the bSort flag.
		List<WPSClientOperatorDescription> lstOp = getOperatorList(sRequestUrl, false);
		// Group key for operators that have no classification; its members are placed directly
		// under the root.
		String sDefault = "<unknown>";
		Map<String,List<WPSClientOperatorDescription>> mapClassification =
			new HashMap<String,List<WPSClientOperatorDescription>>();
		
		// Grouping the operators by classification
		Iterator<WPSClientOperatorDescription> iterOp = lstOp.iterator();
		while (iterOp.hasNext())
		{	WPSClientOperatorDescription op = iterOp.next();
			// An operator with several classifications is placed in several groups and so appears
			// once under each branch.
			if (op.getOperatorDescription().getClassification().size() > 0)
			{	Iterator<String> iterClassification = op.getOperatorDescription().getClassification().iterator();
				while (iterClassification.hasNext())
				{	String sClsf = iterClassification.next();
					addOperator(mapClassification, sClsf, op);
				}
			}
			else
				addOperator(mapClassification, sDefault, op);
		}
		
		Iterator<String> iterKey;
		// Sorted keys follow String.compareTo, which is case-sensitive, so upper-case names come
		// before lower-case ones.
		if (bSort)
		{	LinkedList<String> lstKeys = new LinkedList<String>(mapClassification.keySet()); 
			Collections.sort(lstKeys);
			iterKey =lstKeys.iterator();
		}
		else
			iterKey = mapClassification.keySet().iterator();
		while (iterKey.hasNext())
		{	String sKey = iterKey.next();
			// The default group is skipped here and added last, so unclassified operators follow
			// all classification branches under the root.
			if (!sKey.equals(sDefault))
			{	lstOp = mapClassification.get(sKey);
				// Sorts the group's list in place, which requires WPSClientOperatorDescription to
				// be Comparable.
				if (bSort)
					Collections.sort(lstOp);

				// The classification path is split into nested nodes, and nodes shared with
				// earlier paths are reused.
				DefaultMutableTreeNode node = addTreeStructure(root, sKey);
				iterOp = lstOp.iterator();
				while (iterOp.hasNext())
					node.add(new DefaultMutableTreeNode(iterOp.next()));
			}
		}
		// Null when every operator had at least one classification.
		lstOp = mapClassification.get(sDefault);
		if (lstOp != null)
		{	if (bSort)
				Collections.sort(lstOp);
			iterOp = lstOp.iterator();
			while (iterOp.hasNext())
				root.add(new DefaultMutableTreeNode(iterOp.next()));
		}
		return treeModel;
	}
	
	//-----------------------------------------------------------------------------------------------
	private DefaultMutableTreeNode addTreeStructure(
		DefaultMutableTreeNode root, String sPath)
	{	sPath = sPath.replace('.', ':');
		String[] arrPath = sPath.split(":");
		int i = 0;
		while (i < arrPath.length)
			root = addTreeNode(root, arrPath[i++]);
		return root;
	}
	
	/**
	 * Scans the children one by one for a user object equal to the name and reuses it, so "x.y"
	 * and "x.z" share the node x; otherwise a new child is appended at the end.
	 */
	private DefaultMutableTreeNode addTreeNode(
		DefaultMutableTreeNode root, String sNewNodeName)
	{	DefaultMutableTreeNode node = null;
		int i=0;
		while (i<root.getChildCount())
		{	node = (DefaultMutableTreeNode)root.getChildAt(i++);
			if ( (node.getUserObject()!= null) &&
				node.getUserObject().equals(sNewNodeName))
				return node;
		}
		node = new DefaultMutableTreeNode(sNewNodeName);
		root.add(node);
		return node;
	}
	
	/**
	 * Creates the list for a key when the key is first seen, then appends, so repeated calls for
	 * one key collect all its operators in order.
	 */
	private void addOperator(
		Map<String,List<WPSClientOperatorDescription>> mapClassification,
		String sKey, WPSClientOperatorDescription op)
	{	List<WPSClientOperatorDescription> lstOp = mapClassification.get(sKey);
		if (lstOp == null)
		{	lstOp = new LinkedList<WPSClientOperatorDescription>();
			mapClassification.put(sKey, lstOp);
		}
		lstOp.add(op);
	}
	
	//-----------------------------------------------------------------------------------------------
	/**
	 * Gives a list of the operations supported by the WPS server.
	 * 
	 * @param sRequestUrl The url willed tot he capabilities document.
	 * @param bSort Operators are sorted if true
	 * @return List of operations.
	 */
	public List<WPSClientOperatorDescription> getOperatorList(
		String sRequestUrl,
		boolean bSort)
	{	List<WPSClientOperatorDescription> lstOp = new LinkedList<WPSClientOperatorDescription>();
		
		// Every failure, from the network to parsing, is caught and printed, so callers get
		// whatever was collected so far, possibly an empty list, and never an exception.
		try
		{	XmlObject obj = loadXmlObject(sRequestUrl);
			// The address may return a single capabilities document or a wrapper whose first child
			// contains several; each element child that parses as a capabilities document adds its
			// operators.
			if (obj instanceof CapabilitiesDocument)
			{	parseCapabilities(((CapabilitiesDocument)obj).getCapabilities(), lstOp);
			}
			else
			{	for (int i=0; i<obj.getDomNode().getFirstChild().getChildNodes().getLength(); i++)
				{	Node node = obj.getDomNode().getFirstChild().getChildNodes().item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{	XmlObject objSub = XmlObject.Factory.parse(node);
						if (objSub instanceof CapabilitiesDocument)
							parseCapabilities(((CapabilitiesDocument)objSub).getCapabilities(), lstOp);
					}
				}
			}
		}
		catch (Exception ex)
		{	ex.printStackTrace();
		}
		// Sorting requires WPSClientOperatorDescription to be Comparable.
		if (bSort)
			Collections.sort(lstOp);
		return lstOp;
	}

	//-----------------------------------------------------------------------------
	@SuppressWarnings("unchecked")
	protected void parseCapabilities(
		WPSCapabilitiesType caps,
		List<WPSClientOperatorDescription> lstOp)
	{	String sTitle = "<unknown>";
		String sDescription = "<unknown>";
		String sProviderName = "<unknown>";
		String sProviderUrl = "<unknown>";
		String sProviderEmail = "<unknown>";
		String sProviderContactName = "<unknown>";
		String[] arrKeywords = null;
		
		// Both addresses stay null unless the operations metadata provides them, and both are
		// needed before any operator is listed.
		String sRequestDescribe = null;
		String sRequestExecute = null;

		// Only the first title, the first abstract and the first Keywords group are used.
		if (caps.isSetServiceIdentification())
		{	if ( caps.getServiceIdentification().getTitleList().size() > 0)
				sTitle = caps.getServiceIdentification().getTitleList().iterator().next().getStringValue();
			if ( caps.getServiceIdentification().getAbstractList().size() > 0)
				sDescription = caps.getServiceIdentification().getAbstractList().iterator().next().getStringValue();
			if ( caps.getServiceIdentification().getKeywordsList().size() > 0)
			{	arrKeywords = new String[caps.getServiceIdentification().getKeywordsList().iterator().next().getKeywordList().size()];
				Iterator<LanguageStringType> iterKeywords = caps.getServiceIdentification().getKeywordsList().iterator().next().getKeywordList().iterator();
				int i = 0;
				while (iterKeywords.hasNext())
					arrKeywords[i++] = iterKeywords.next().getStringValue(); 
			}
		}
		// The service contact and its contact info are read without presence checks, so a provider
		// section is expected to contain them.
		if (caps.isSetServiceProvider())
		{	sProviderName = caps.getServiceProvider().getProviderName();
			if (caps.getServiceProvider().isSetProviderSite())
				sProviderUrl = caps.getServiceProvider().getProviderSite().getHref();
			if (caps.getServiceProvider().getServiceContact().getContactInfo().isSetAddress() && 
				caps.getServiceProvider().getServiceContact().getContactInfo().getAddress().getElectronicMailAddressList().size() > 0)
				sProviderEmail = caps.getServiceProvider().getServiceContact().getContactInfo().getAddress().getElectronicMailAddressList().iterator().next();
			if (caps.getServiceProvider().getServiceContact().isSetIndividualName())
				sProviderContactName = caps.getServiceProvider().getServiceContact().getIndividualName();
		}

		if (caps.isSetOperationsMetadata())
		{	Iterator<OperationDocument.Operation> iterOperation = caps.getOperationsMetadata().getOperationList().iterator();
			while (iterOperation.hasNext())
			{	OperationDocument.Operation op = iterOperation.next();
				// Operation names are compared case-insensitively. DescribeProcess takes the first
				// HTTP GET address of the first DCP, and Execute the first HTTP POST address,
				// matching the GET and POST requests made later.
				if (op.getName().equalsIgnoreCase("DescribeProcess"))
				{	if (op.getDCPList().size() > 0)
					{	if ((op.getDCPList().iterator().next()).getHTTP().getGetList().size() > 0)
							sRequestDescribe = (op.getDCPList().iterator().next()).getHTTP().getGetList().iterator().next().getHref();
					}
				}
				else if (op.getName().equalsIgnoreCase("Execute"))
				{	if (op.getDCPList().size() > 0)
					{	if ((op.getDCPList().iterator().next()).getHTTP().getPostList().size() > 0)
							sRequestExecute = (op.getDCPList().iterator().next()).getHTTP().getPostList().iterator().next().getHref();
					}
				}
			}
		}

		// If either address is missing, no operators from this server are added.
		if ((sRequestDescribe != null) && (sRequestExecute != null))
		{	WPSServerDescription serverDesc = new WPSServerDescription(sTitle, sDescription, sProviderName, sProviderUrl, sProviderEmail, sProviderContactName, arrKeywords);
			Iterator<ProcessBriefType> iterProcess = caps.getProcessOfferings().getProcessList().iterator();
			while (iterProcess.hasNext())
			{	ProcessBriefType process = iterProcess.next();
				String sOpVersion = "<unknown>";
				String sOpIdentifier = "<unknown>";
				String sOpTitle = "<unknown>";
				String sOpDescription = "<unknown>";
				sOpVersion = process.getProcessVersion();
				sOpIdentifier = process.getIdentifier().getStringValue();
				sOpTitle = process.getTitle().getStringValue();
				if (process.isSetAbstract())
					sOpDescription = process.getAbstract().getStringValue();

				// A process whose identifier or title is literally "<unknown>" is skipped.
				if (!sOpIdentifier.equals("<unknown>") && !sOpTitle.equals("<unknown>"))
				{	WPSOperatorDescriptionSmall opDescSmall =
						new WPSOperatorDescriptionSmall(sOpVersion,
							sOpIdentifier, sOpTitle, sOpDescription);
					addClassification(process.getMetadataList().iterator(), opDescSmall);
					lstOp.add(new WPSClientOperatorDescription(
						opDescSmall, serverDesc, sRequestDescribe, sRequestExecute));
				}
			}
		}
	}

	/**
	 * Only metadata titles starting with "ica.wps.classification:" count, and the prefix with its
	 * colon is removed, so "ica.wps.classification:Raster.Filter" becomes "Raster.Filter", which
	 * getOperatorTree later splits into Raster and Filter.
	 */
	@SuppressWarnings("unchecked")
	protected void addClassification(Iterator<MetadataType> iterMeta, WPSOperatorDescriptionSmall opDesc)
	{	while (iterMeta.hasNext())
		{	MetadataType meta = iterMeta.next();
			if (meta.getTitle().startsWith("ica.wps.classification:"))
				opDesc.addClassification(meta.getTitle().substring("ica.wps.classification".length() + 1));
		}
	}
	
	/**
	 * GET variant: a null body selects GET in loadXmlObjectSub.
	 */
	protected XmlObject loadXmlObject(String sUrl) throws Exception
	{	return loadXmlObjectSub(sUrl, null);
	}
	
	/**
	 * A non-null body makes loadXmlObjectSub send a POST with this document as the body.
	 */
	protected XmlObject loadXmlObject(String sUrl, XmlObject objPost) throws Exception
	{	return loadXmlObjectSub(sUrl, objPost);
	}
	
	private XmlObject loadXmlObjectSub(String sUrl, XmlObject objPost) throws Exception
	{
		XmlObject obj = null;

		// Replaces white spaces with %20 in the URL
		URL newUrl = new URL(sUrl.replaceAll(" ", "%20"));		
		
		// Only spaces are escaped before the URL is built; the cast means that only http and https
		// addresses work.
		HttpURLConnection conn = (HttpURLConnection)newUrl.openConnection();
		// Output has to be enabled before connecting, or the body for the POST could not be
		// written.
		if (objPost != null)
		{	conn.setRequestMethod("POST");
			conn.setDoOutput(true);
		}
		else
			conn.setRequestMethod("GET");
		// The connection is released in finally, also when the request or the parsing fails.
		try
		{	conn.connect();
			// The XML document is written as the raw request body.
			if (objPost != null)
			{	objPost.save(conn.getOutputStream());
				conn.getOutputStream().flush();
			}
			// For 4xx and 5xx responses, getInputStream already throws an IOException, so the
			// explicit message below is reached only for other codes other than 200, such as 204.
			InputStream streamIn = conn.getInputStream();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				obj = XmlObject.Factory.parse(streamIn);
			else
				throw new Exception ("Loading http failed. HTTP Code: " + conn.getResponseCode());
		}
		finally
		{	conn.disconnect();
		}
		// On normal return the object is always a parsed document; every failure leaves through an
		// exception.
		return obj;
	}
	
	/**
	 * The longer "AttributeTypeGeometry" prefix is checked first, since the shorter one would also
	 * match it: "AttributeTypeGeometryPoint" gives "Point", "AttributeTypeString" gives "String",
	 * and any other name is used unchanged. valueOf throws IllegalArgumentException when no
	 * constant matches, which the ListItem branch relies on.
	 */
	private DatatypeAttribute getDatatypeAttribute(
		LocalElement element) throws Exception
	{	DatatypeAttribute eTypeAtt;
		String sAttTypePrefix = "AttributeType";
		String sAttTypeGeomPrefix = sAttTypePrefix + "Geometry";
		
		if (element.getType().getLocalPart().startsWith(sAttTypeGeomPrefix))
			eTypeAtt = DatatypeAttribute.valueOf(
				element.getType().getLocalPart().substring(sAttTypeGeomPrefix.length()));
		else if (element.getType().getLocalPart().startsWith(sAttTypePrefix))
			eTypeAtt = DatatypeAttribute.valueOf(
				element.getType().getLocalPart().substring(sAttTypePrefix.length()));
		else
			eTypeAtt = DatatypeAttribute.valueOf(
				element.getType().getLocalPart());
		return eTypeAtt;
	}

	/**
	 * Always throws: each exception becomes "code::locator" plus "::" and its first text when
	 * present, and the lines are joined with newlines. A report with no exceptions throws with an
	 * empty message, and a missing locator prints as "null".
	 */
	protected void handleExceptionReport(
		ExceptionReportDocument.ExceptionReport doc) throws Exception
	{	String sException = "";
		Iterator<ExceptionType> iterException = doc.getExceptionList().iterator();
		while (iterException.hasNext())
		{	if (sException.length() > 0)
				sException += "\n";
			ExceptionType exception = iterException.next();
			sException += exception.getExceptionCode() + "::" + exception.getLocator();
			if (exception.getExceptionTextList().size() > 0)
				sException += "::" + exception.getExceptionTextList().iterator().next();
		}
		throw new Exception(sException);

	}
}

/*
 * Runs a WPS 1.0.0 style service over HTTP on the loopback address, answering each request with an
 * XML document. init must run before start, because it loads the listed operators that every
 * handler searches. GET requests get capabilities and process descriptions built from each
 * operator's description, or an XSD generated for one complex parameter. POST Execute decodes and
 * checks the inputs, then runs the operator. It either answers at once with the outputs, or stores
 * a status document under a new id while a background thread replaces it with progress, the
 * result, or a failure. Any error becomes an ExceptionReport, which is sent with HTTP status 200
 * like any other answer.
 */
package ica.wps.stub;

import ica.wps.common.IWPSXmlObjectParser;
import ica.wps.common.ObjectXmlParser;
import ica.wps.common.XmlObjectParser;
import ica.wps.data.WPSFeatureAttribute;
import ica.wps.data.WPSFeatureSchemaDescription;
import ica.wps.data.WPSOperatorDescription;
import ica.wps.data.WPSOperatorDescriptionParameter;
import ica.wps.data.WPSOperatorDescriptionParameterComplex;
import ica.wps.data.WPSOperatorDescriptionParameterLiteral;
import ica.wps.data.WPSSchemaAttribute;
import ica.wps.data.WPSServerDescription;
import ica.wps.server.ExceptionCode;
import ica.wps.server.IWPSOperator;
import ica.wps.server.IWPSServer;
import ica.wps.server.ServerException;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import net.opengis.ows.x11.AllowedValuesDocument;
import net.opengis.ows.x11.ExceptionReportDocument;
import net.opengis.ows.x11.ExceptionType;
import net.opengis.ows.x11.OperationDocument;
import net.opengis.ows.x11.OperationsMetadataDocument;
import net.opengis.ows.x11.RangeType;
import net.opengis.ows.x11.ServiceIdentificationDocument;
import net.opengis.ows.x11.ServiceProviderDocument;
import net.opengis.wps.x100.CapabilitiesDocument;
import net.opengis.wps.x100.ComplexDataDescriptionType;
import net.opengis.wps.x100.ExecuteDocument;
import net.opengis.wps.x100.ExecuteResponseDocument;
import net.opengis.wps.x100.InputDescriptionType;
import net.opengis.wps.x100.InputType;
import net.opengis.wps.x100.LiteralInputType;
import net.opengis.wps.x100.OutputDataType;
import net.opengis.wps.x100.OutputDescriptionType;
import net.opengis.wps.x100.OutputReferenceType;
import net.opengis.wps.x100.ProcessBriefType;
import net.opengis.wps.x100.ProcessDescriptionType;
import net.opengis.wps.x100.ProcessDescriptionsDocument;
import net.opengis.wps.x100.SupportedComplexDataType;
import net.opengis.wps.x100.WPSCapabilitiesType;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the WPS 1.0.0 server these clients talk to, which no registry serves: a small
 * working server on the JDK HttpServer (loopback only) that offers the operators of
 * {@link StubOperators}. Start it with {@link #main(String[])}, the port as argument.
 *
 * URLs below http://host:port/wps: "?service=WPS&Request=GetCapabilities|GetAllCapabilities|
 * DescribeProcess", "/schema/{operator}/{in|out}/{parameter}/{schema index}", POST Execute, and
 * "/stored/{id}[/{output}]" for stored responses and outputs.
 */
public class WPSStubServer implements IWPSServer {

	protected static final String[] OPERATORS = {"Add", "Scale", "Translate", "Centroid", "Area", "RowSum", "Sort", "Count"};

	protected List<IWPSOperator> _lstOperators = new LinkedList<IWPSOperator>();
	protected IWPSXmlObjectParser _parser = new WPSDatatypeParser();
	protected Map<String, XmlObject> _mapStored = new ConcurrentHashMap<String, XmlObject>();
	protected AtomicLong _lNextId = new AtomicLong();
	protected HttpServer _httpServer;

	public static void main(String[] args) throws Exception {
		WPSStubServer server = new WPSStubServer();
		server.init(WPSStubServer.class.getClassLoader());
		int nPort = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("WPS stand-in server at http://localhost:" + nPort + "/wps");
	}

	@Override
	public void init(ClassLoader classLoader) {
		try {
			for (String sOperator : OPERATORS)
				_lstOperators.add((IWPSOperator)classLoader.loadClass(StubOperators.class.getName() + "$" + sOperator)
					.getDeclaredConstructor().newInstance());
		} catch (Exception ex) {
			throw new IllegalStateException("Loading the operators failed.", ex);
		}
	}

	@Override
	public WPSServerDescription getServerDescription() {
		return new WPSServerDescription("WPS stand-in", "Stand-in WPS 1.0.0 server for tests and examples.",
			"WPS client project", "http://localhost/", "wps@localhost", "WPS maintainer", new String[] {"WPS", "stand-in"});
	}

	@Override
	public List<IWPSOperator> getOperators() {
		return _lstOperators;
	}

	@Override
	public IWPSXmlObjectParser getXmlParser() {
		return _parser;
	}

	/**
	 * Starts serving on the loopback address.
	 *
	 * @param nPort The port, 0 for a free one.
	 * @return The port served.
	 */
	public int start(int nPort) throws Exception {
		_httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
		_httpServer.createContext("/wps", this::handle);
		_httpServer.setExecutor(Executors.newCachedThreadPool());
		_httpServer.start();
		return _httpServer.getAddress().getPort();
	}

	public void stop() {
		_httpServer.stop(0);
	}

	//------------------------------------------------------------------------
	protected void handle(HttpExchange exchange) {
		String sBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/wps";
		String sPath = exchange.getRequestURI().getPath();
		XmlObject answer;
		try {
			if (exchange.getRequestMethod().equals("POST"))
				answer = execute(ExecuteDocument.Factory.parse(exchange.getRequestBody()), sBase);
			else if (sPath.startsWith("/wps/schema/"))
				answer = schema(sPath.substring("/wps/schema/".length()).split("/"));
			else if (sPath.startsWith("/wps/stored/")) {
				answer = _mapStored.get(sPath.substring("/wps/stored/".length()));
				if (answer == null)
					throw new ServerException(ExceptionCode.ResourceNotFound, "id", "No stored response " + sPath);
			} else {
				Map<String, String> mapQuery = query(exchange.getRequestURI().getRawQuery());
				String sRequest = String.valueOf(mapQuery.get("request"));
				if (sRequest.equalsIgnoreCase("GetCapabilities"))
					answer = capabilities(sBase, "");
				else if (sRequest.equalsIgnoreCase("GetAllCapabilities")) {
					// one root element holding the capabilities of each server, here just this one
					answer = XmlObject.Factory.parse("<AllCapabilities/>");
					XmlCursor cursor = answer.newCursor();
					cursor.toFirstChild();
					cursor.toEndToken();
					XmlCursor cursorCaps = capabilities(sBase, mapQuery.getOrDefault("search", "")).newCursor();
					cursorCaps.toFirstChild();
					cursorCaps.copyXml(cursor);
					cursorCaps.dispose();
					cursor.dispose();
				} else if (sRequest.equalsIgnoreCase("DescribeProcess"))
					answer = describeProcess(sBase, String.valueOf(mapQuery.get("identifier")));
				else
					throw new ServerException(ExceptionCode.OperationNotSupported, "request", "Unknown request " + sRequest);
			}
		} catch (Exception ex) {
			answer = ExceptionReportDocument.Factory.newInstance();
			fillExceptionReport(((ExceptionReportDocument)answer).addNewExceptionReport(), ex);
		}
		try {
			byte[] arrBytes = answer.xmlText().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, arrBytes.length);
			OutputStream stream = exchange.getResponseBody();
			stream.write(arrBytes);
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @return The query parameters, keys in lower case.
	 */
	protected Map<String, String> query(String sQuery) {
		Map<String, String> mapQuery = new HashMap<String, String>();
		if (sQuery != null)
			for (String sPair : sQuery.split("&")) {
				String[] arrPair = sPair.split("=", 2);
				mapQuery.put(URLDecoder.decode(arrPair[0], StandardCharsets.UTF_8).toLowerCase(),
					arrPair.length > 1 ? URLDecoder.decode(arrPair[1], StandardCharsets.UTF_8) : "");
			}
		return mapQuery;
	}

	protected IWPSOperator findOperator(String sIdentifier) throws ServerException {
		for (IWPSOperator operator : _lstOperators)
			if (operator.getOperatorDescription().getIdentifier().equals(sIdentifier))
				return operator;
		throw new ServerException(ExceptionCode.ResourceNotFound, sIdentifier, "No process '" + sIdentifier + "'.");
	}

	//------------------------------------------------------------------------
	protected CapabilitiesDocument capabilities(String sBase, String sSearch) {
		CapabilitiesDocument doc = CapabilitiesDocument.Factory.newInstance();
		WPSCapabilitiesType caps = doc.addNewCapabilities();
		caps.setVersion("1.0.0");
		caps.setLang("en-US");
		WPSServerDescription server = getServerDescription();
		ServiceIdentificationDocument.ServiceIdentification identification = caps.addNewServiceIdentification();
		identification.addNewTitle().setStringValue(server.getTitle());
		identification.addNewAbstract().setStringValue(server.getDescription());
		identification.addNewKeywords();
		for (String sKeyword : server.getKeywords())
			identification.getKeywordsList().get(0).addNewKeyword().setStringValue(sKeyword);
		identification.addNewServiceType().setStringValue("WPS");
		identification.addNewServiceTypeVersion().setStringValue("1.0.0");
		ServiceProviderDocument.ServiceProvider provider = caps.addNewServiceProvider();
		provider.setProviderName(server.getProviderName());
		provider.addNewProviderSite().setHref(server.getProviderUrl());
		provider.addNewServiceContact().setIndividualName(server.getProviderContactName());
		provider.getServiceContact().addNewContactInfo().addNewAddress().addNewElectronicMailAddress().setStringValue(server.getProviderEmail());
		OperationsMetadataDocument.OperationsMetadata operations = caps.addNewOperationsMetadata();
		for (String sOperation : new String[] {"GetCapabilities", "DescribeProcess", "Execute"}) {
			OperationDocument.Operation operation = operations.addNewOperation();
			operation.setName(sOperation);
			if (sOperation.equals("Execute"))
				operation.addNewDCP().addNewHTTP().addNewPost().setHref(sBase);
			else
				operation.addNewDCP().addNewHTTP().addNewGet().setHref(sBase + "?");
		}
		caps.addNewProcessOfferings();
		for (IWPSOperator operator : _lstOperators) {
			WPSOperatorDescription desc = operator.getOperatorDescription();
			if ((desc.getTitle() + " " + desc.getIdentifier()).toLowerCase().contains(sSearch.toLowerCase()))
				describeBrief(caps.getProcessOfferings().addNewProcess(), desc);
		}
		return doc;
	}

	protected void describeBrief(ProcessBriefType process, WPSOperatorDescription desc) {
		process.setProcessVersion(desc.getVersion());
		process.addNewIdentifier().setStringValue(desc.getIdentifier());
		process.addNewTitle().setStringValue(desc.getTitle());
		process.addNewAbstract().setStringValue(desc.getDescription());
		for (String sClassification : desc.getClassification())
			process.addNewMetadata().setTitle("ica.wps.classification:" + sClassification);
	}

	protected ProcessDescriptionsDocument describeProcess(String sBase, String sIdentifiers) throws ServerException {
		ProcessDescriptionsDocument doc = ProcessDescriptionsDocument.Factory.newInstance();
		doc.addNewProcessDescriptions().setLang("en-US");
		for (String sIdentifier : sIdentifiers.split(",")) {
			WPSOperatorDescription desc = findOperator(sIdentifier).getOperatorDescription();
			ProcessDescriptionType process = doc.getProcessDescriptions().addNewProcessDescription();
			describeBrief(process, desc);
			process.setStatusSupported(desc.isStatusSupporded());
			process.setStoreSupported(desc.isStoreSupporded());
			if (desc.getParameters(true).size() > 0)
				process.addNewDataInputs();
			for (WPSOperatorDescriptionParameter param : desc.getParameters(true)) {
				InputDescriptionType input = process.getDataInputs().addNewInput();
				input.addNewIdentifier().setStringValue(param.getIdentifier());
				input.addNewTitle().setStringValue(param.getTitle());
				input.addNewAbstract().setStringValue(param.getDescription());
				input.setMinOccurs(BigInteger.valueOf(param.getMinOccurs()));
				input.setMaxOccurs(BigInteger.valueOf(param.getMaxOccurs()));
				if (param instanceof WPSOperatorDescriptionParameterLiteral) {
					WPSOperatorDescriptionParameterLiteral literal = (WPSOperatorDescriptionParameterLiteral)param;
					LiteralInputType literalInput = input.addNewLiteralData();
					literalInput.addNewDataType().setStringValue(literal.getType().name());
					if (literal.getAllowedValues() != null) {
						AllowedValuesDocument.AllowedValues values = literalInput.addNewAllowedValues();
						for (Object objValue : literal.getAllowedValues())
							values.addNewValue().setStringValue(WPSOperatorDescription.convertToString(objValue, literal.getType(), true));
					} else if (literal.getAllowedRanges() != null) {
						AllowedValuesDocument.AllowedValues values = literalInput.addNewAllowedValues();
						for (WPSOperatorDescription.Range range : literal.getAllowedRanges()) {
							RangeType rangeType = values.addNewRange();
							rangeType.addNewMinimumValue().setStringValue(WPSOperatorDescription.convertToString(range.getMinValue(), literal.getType(), true));
							rangeType.addNewMaximumValue().setStringValue(WPSOperatorDescription.convertToString(range.getMaxValue(), literal.getType(), true));
						}
					} else
						literalInput.addNewAnyValue();
					if (literal.getDefaultValue() != null)
						literalInput.setDefaultValue(WPSOperatorDescription.convertToString(literal.getDefaultValue(), literal.getType(), true));
				} else {
					input.addNewComplexData().setMaximumMegabytes(BigInteger.valueOf(((WPSOperatorDescriptionParameterComplex)param).getMaximumMegabytes()));
					describeFormats(input.getComplexData(), sBase + "/schema/" + desc.getIdentifier() + "/in/" + param.getIdentifier(),
						(WPSOperatorDescriptionParameterComplex)param);
				}
			}
			process.addNewProcessOutputs();
			for (WPSOperatorDescriptionParameter param : desc.getParameters(false)) {
				OutputDescriptionType output = process.getProcessOutputs().addNewOutput();
				output.addNewIdentifier().setStringValue(param.getIdentifier());
				output.addNewTitle().setStringValue(param.getTitle());
				output.addNewAbstract().setStringValue(param.getDescription());
				if (param instanceof WPSOperatorDescriptionParameterLiteral)
					output.addNewLiteralOutput().addNewDataType().setStringValue(((WPSOperatorDescriptionParameterLiteral)param).getType().name());
				else
					describeFormats(output.addNewComplexOutput(), sBase + "/schema/" + desc.getIdentifier() + "/out/" + param.getIdentifier(),
						(WPSOperatorDescriptionParameterComplex)param);
			}
		}
		return doc;
	}

	/**
	 * One text/xml format for each schema of the parameter (one for geometries and literal lists).
	 */
	protected void describeFormats(SupportedComplexDataType complex, String sSchemaUrl, WPSOperatorDescriptionParameterComplex param) {
		complex.addNewSupported();
		for (int i = 0; i < Math.max(1, param.getAllowedSchemaDescriptions().size()); i++) {
			ComplexDataDescriptionType format = complex.getSupported().addNewFormat();
			format.setMimeType("text/xml");
			format.setEncoding("UTF-8");
			format.setSchema(sSchemaUrl + "/" + i);
			if (i == 0)
				complex.addNewDefault().addNewFormat().set(format);
		}
	}

	/**
	 * The schema of a complex parameter: one top-level element named by its datatype.
	 *
	 * @param arrPath {operator, in|out, parameter, schema index}
	 */
	protected XmlObject schema(String[] arrPath) throws Exception {
		WPSOperatorDescriptionParameterComplex param = (WPSOperatorDescriptionParameterComplex)findOperator(arrPath[0])
			.getOperatorDescription().getParameter(arrPath[2], arrPath[1].equals("in"));
		WPSOperatorDescription.DatatypeComplex eType = param.getType();
		WPSFeatureSchemaDescription schema = param.getAllowedSchemaDescriptions().isEmpty() ? null
			: param.getAllowedSchemaDescriptions().get(Integer.parseInt(arrPath[3]));
		String sXsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:gml='http://www.opengis.net/gml'>";
		switch (eType) {
			case Feature:
				sXsd += "<xs:element name='Feature' type='FeatureType'/>" + featureType(schema);
				break;
			case FeatureCollection:
				sXsd += "<xs:element name='FeatureCollection' type='FeatureCollectionType'/>"
					+ "<xs:complexType name='FeatureCollectionType'><xs:complexContent><xs:extension base='gml:AbstractFeatureCollectionType'><xs:sequence>"
					+ attributeElements(schema, false) + "</xs:sequence></xs:extension></xs:complexContent></xs:complexType>" + featureType(schema);
				break;
			case Table:
				sXsd += "<xs:element name='Table' type='TableType'/><xs:complexType name='TableType'><xs:sequence>"
					+ "<xs:element name='Row' minOccurs='0' maxOccurs='unbounded'><xs:complexType><xs:sequence>"
					+ attributeElements(schema, true) + "</xs:sequence></xs:complexType></xs:element></xs:sequence></xs:complexType>";
				break;
			case List:
				String sItemType = (param.getAllowedListDatatypeExt() != null) ? "ListType" + param.getAllowedListDatatypeExt().name()
					: attributeType(param.getAllowedListDatatypes().get(0));
				sXsd += "<xs:element name='List' type='ListType'/><xs:complexType name='ListType'><xs:sequence>"
					+ "<xs:element name='ListItem' type='" + sItemType + "' minOccurs='0' maxOccurs='unbounded'/></xs:sequence></xs:complexType>"
					+ (schema != null ? featureType(schema) : "");
				break;
			default:
				sXsd += "<xs:element name='" + eType.name() + "' type='gml:" + eType.name() + "Type'/>";
		}
		return SchemaDocument.Factory.parse(sXsd + "</xs:schema>");
	}

	private String featureType(WPSFeatureSchemaDescription schema) {
		return "<xs:complexType name='FeatureType'><xs:complexContent><xs:extension base='gml:AbstractFeatureType'><xs:sequence>"
			+ attributeElements(schema, true) + "</xs:sequence></xs:extension></xs:complexContent></xs:complexType>";
	}

	/**
	 * The elements of the feature (or row) attributes, or of the collection's own attributes.
	 */
	private String attributeElements(WPSFeatureSchemaDescription schema, boolean bFeature) {
		String sElements = "";
		for (WPSSchemaAttribute att : schema.getAttributes())
			if ((att instanceof WPSFeatureAttribute) == bFeature)
				sElements += "<xs:element name='Attribute" + att.getIdentifier() + "' type='" + attributeType(att.getType()) + "' minOccurs='0'/>";
		return sElements;
	}

	private String attributeType(WPSFeatureSchemaDescription.DatatypeAttribute eType) {
		return (WPSFeatureSchemaDescription.isLiteralType(eType) ? "AttributeType" : "AttributeTypeGeometry") + eType.name();
	}

	//------------------------------------------------------------------------
	protected XmlObject execute(ExecuteDocument doc, String sBase) throws Exception {
		IWPSOperator operator = findOperator(doc.getExecute().getIdentifier().getStringValue());
		WPSOperatorDescription desc = operator.getOperatorDescription();
		Map<String, List<Object>> mapInput = readInputs(doc.getExecute(), desc);
		ExecuteResponseDocument docResponse = newResponse(desc, sBase);
		// Only storeExecuteResponse is read from the response form, so every reply is an
		// ExecuteResponse document. WPS 1.0.0 also lets a client ask for RawDataOutput and receive
		// the bare output instead.
		if (doc.getExecute().isSetResponseForm() && doc.getExecute().getResponseForm().isSetResponseDocument()
			&& doc.getExecute().getResponseForm().getResponseDocument().getStoreExecuteResponse()) {
			// answer at once; the operator runs in the background and updates the stored status
			String sId = String.valueOf(_lNextId.incrementAndGet());
			docResponse.getExecuteResponse().setStatusLocation(sBase + "/stored/" + sId);
			docResponse.getExecuteResponse().getStatus().setProcessAccepted("Process accepted.");
			_mapStored.put(sId, docResponse);
			new Thread(() -> runStored(operator, mapInput, sBase, sId)).start();
			return docResponse;
		}
		return succeeded(docResponse, desc, operator.execute(mapInput, (dStatus, sText) -> { }), sBase, null);
	}

	protected void runStored(IWPSOperator operator, Map<String, List<Object>> mapInput, String sBase, String sId) {
		WPSOperatorDescription desc = operator.getOperatorDescription();
		try {
			Map<String, Object> mapResult = operator.execute(mapInput, (dStatus, sText) -> {
				ExecuteResponseDocument docStatus = newResponse(desc, sBase);
				docStatus.getExecuteResponse().setStatusLocation(sBase + "/stored/" + sId);
				docStatus.getExecuteResponse().getStatus().addNewProcessStarted().setStringValue(sText);
				if (dStatus >= 0)
					docStatus.getExecuteResponse().getStatus().getProcessStarted().setPercentCompleted((int)Math.min(99, Math.round(dStatus * 100)));
				_mapStored.put(sId, docStatus);
			});
			_mapStored.put(sId, succeeded(newResponse(desc, sBase), desc, mapResult, sBase, sId));
		} catch (Exception ex) {
			ExecuteResponseDocument docFailed = newResponse(desc, sBase);
			fillExceptionReport(docFailed.getExecuteResponse().getStatus().addNewProcessFailed().addNewExceptionReport(), ex);
			_mapStored.put(sId, docFailed);
		}
	}

	protected ExecuteResponseDocument newResponse(WPSOperatorDescription desc, String sBase) {
		ExecuteResponseDocument doc = ExecuteResponseDocument.Factory.newInstance();
		doc.addNewExecuteResponse().setLang("en-US");
		doc.getExecuteResponse().setServiceInstance(sBase + "?service=WPS&Request=GetCapabilities");
		describeBrief(doc.getExecuteResponse().addNewProcess(), desc);
		doc.getExecuteResponse().addNewStatus().setCreationTime(Calendar.getInstance());
		return doc;
	}

	/**
	 * Adds the outputs; complex outputs of a stored response (sId given) are stored as references.
	 */
	protected ExecuteResponseDocument succeeded(ExecuteResponseDocument doc, WPSOperatorDescription desc,
			Map<String, Object> mapResult, String sBase, String sId) throws Exception {
		doc.getExecuteResponse().getStatus().setProcessSucceeded("Process succeeded.");
		doc.getExecuteResponse().addNewProcessOutputs();
		for (WPSOperatorDescriptionParameter param : desc.getParameters(false)) {
			Object objValue = mapResult.get(param.getIdentifier());
			if (objValue == null)
				continue;
			OutputDataType output = doc.getExecuteResponse().getProcessOutputs().addNewOutput();
			output.addNewIdentifier().setStringValue(param.getIdentifier());
			output.addNewTitle().setStringValue(param.getTitle());
			if (param instanceof WPSOperatorDescriptionParameterLiteral) {
				WPSOperatorDescription.DatatypeLiteral eType = ((WPSOperatorDescriptionParameterLiteral)param).getType();
				output.addNewData().addNewLiteralData().setStringValue(WPSOperatorDescription.convertToString(objValue, eType, true));
				output.getData().getLiteralData().setDataType(eType.name());
			} else {
				XmlObject docValue = new ObjectXmlParser(_parser).parseObjectAsDocument(objValue, _parser);
				if (sId != null) {
					_mapStored.put(sId + "/" + param.getIdentifier(), docValue);
					OutputReferenceType reference = output.addNewReference();
					reference.setHref(sBase + "/stored/" + sId + "/" + param.getIdentifier());
					reference.setMimeType("text/xml");
				} else
					output.addNewData().addNewComplexData().set(docValue);
			}
		}
		return doc;
	}

	/**
	 * Decodes the inputs and checks them against the description; absent inputs get their default.
	 */
	protected Map<String, List<Object>> readInputs(ExecuteDocument.Execute execute, WPSOperatorDescription desc) throws ServerException {
		Map<String, List<Object>> mapInput = new HashMap<String, List<Object>>();
		XmlObjectParser xmlParser = new XmlObjectParser(_parser);
		if (execute.isSetDataInputs())
			for (InputType input : execute.getDataInputs().getInputList()) {
				String sIdentifier = input.getIdentifier().getStringValue();
				WPSOperatorDescriptionParameter param = desc.getParameter(sIdentifier, true);
				// Inputs given as a Reference carry no inline data, so they are rejected here. WPS
				// 1.0.0 also allows an input to be passed as a Reference for the server to fetch.
				if (param == null || !input.isSetData())
					throw new ServerException(ExceptionCode.InvalidParameterValue, sIdentifier, "Unknown input or no inline data.");
				Object objValue;
				try {
					if (param instanceof WPSOperatorDescriptionParameterLiteral)
						objValue = WPSOperatorDescription.convertToObject(input.getData().getLiteralData().getStringValue(),
							((WPSOperatorDescriptionParameterLiteral)param).getType());
					else {
						XmlCursor cursor = input.getData().getComplexData().newCursor();
						cursor.toFirstChild();
						objValue = xmlParser.parseXmlObject(cursor.getObject());
						cursor.dispose();
					}
				} catch (Exception ex) {
					throw new ServerException(ExceptionCode.InvalidParameterValue, sIdentifier, ex.toString());
				}
				checkAllowed(param, objValue);
				mapInput.computeIfAbsent(sIdentifier, s -> new LinkedList<Object>()).add(objValue);
			}
		for (WPSOperatorDescriptionParameter param : desc.getParameters(true)) {
			int nCount = mapInput.containsKey(param.getIdentifier()) ? mapInput.get(param.getIdentifier()).size() : 0;
			if (nCount == 0 && param instanceof WPSOperatorDescriptionParameterLiteral
				&& ((WPSOperatorDescriptionParameterLiteral)param).getDefaultValue() != null)
				mapInput.put(param.getIdentifier(), new LinkedList<Object>(List.of(((WPSOperatorDescriptionParameterLiteral)param).getDefaultValue())));
			else if (nCount < param.getMinOccurs())
				throw new ServerException(ExceptionCode.MissingParameterValue, param.getIdentifier(), "Input '" + param.getIdentifier() + "' is missing.");
			else if (nCount > param.getMaxOccurs())
				throw new ServerException(ExceptionCode.InvalidParameterValue, param.getIdentifier(),
					"Input '" + param.getIdentifier() + "' occurs more than " + param.getMaxOccurs() + " times.");
		}
		return mapInput;
	}

	@SuppressWarnings("unchecked")
	protected void checkAllowed(WPSOperatorDescriptionParameter param, Object objValue) throws ServerException {
		if (!(param instanceof WPSOperatorDescriptionParameterLiteral))
			return;
		WPSOperatorDescriptionParameterLiteral literal = (WPSOperatorDescriptionParameterLiteral)param;
		if (literal.getAllowedValues() != null && !literal.getAllowedValues().contains(objValue))
			throw new ServerException(ExceptionCode.InvalidParameterValue, param.getIdentifier(), "'" + objValue + "' is not allowed.");
		if (literal.getAllowedRanges() != null) {
			for (WPSOperatorDescription.Range range : literal.getAllowedRanges())
				if (((Comparable<Object>)range.getMinValue()).compareTo(objValue) <= 0 && ((Comparable<Object>)range.getMaxValue()).compareTo(objValue) >= 0)
					return;
			throw new ServerException(ExceptionCode.InvalidParameterValue, param.getIdentifier(), "'" + objValue + "' is outside the allowed range.");
		}
	}

	protected void fillExceptionReport(ExceptionReportDocument.ExceptionReport report, Exception ex) {
		ServerException exServer = (ex instanceof ServerException) ? (ServerException)ex
			: new ServerException(ExceptionCode.NoApplicableCode, null, ex.toString());
		report.setVersion("1.0.0");
		ExceptionType exception = report.addNewException();
		exception.setExceptionCode(exServer.getExceptionCode().name());
		if (exServer.getLocator() != null)
			exception.setLocator(exServer.getLocator());
		if (exServer.getMessage() != null)
			exception.addNewExceptionText().setStringValue(exServer.getMessage());
	}
}

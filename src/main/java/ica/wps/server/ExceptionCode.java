package ica.wps.server;

/**
 * List of valid OGC-WPS Exception code.
 */
public enum ExceptionCode
{

	/**
	 * The request contains an operation that is not supported by this server.
	 */
	OperationNotSupported,

	/**
	 * The request is an KVP request, and it is missing a required parameter, or parameter value, or the
	 * server does not recognished a parameter value. See also InvalidParameterValue code.
	 */
	MissingParameterValue,

	/**
	 * The request is an KVP request, and it is includeing an invalid parameter value.
	 */
	InvalidParameterValue,

	/**
	 * Reports at a WPS instance level that a process identifier does not match the identifier of any
	 * process offered by a WPS instance.
	 */
	ResourceNotFound,

	/**
	 * Error code does not match any of the other errors.
	 */
	NoApplicableCode,

	/**
	 * The request is an Execute request, but the WPS does not have enough storage space available 
	 * to hold the raw data file or the web accessible version. 
	 */
	NotEnoughStorage,

	/**
	 * The request is an Execute request, and it cannot be accepted because the WPS currently has too
	 * many requests, and/or insufficient memory or storage space.
	 */
	ServerBusy,
	
	/**
	 * The request is an Execute request, and at least one of the complex input files exceeded the 
	 * size limitation specified in the Execute request.
	 */
	FileSizeExceeded,
	
	/**
	 * The request is an Execute request, and at least one of the complex input files are stored 
	 * using a storage scheme that is not supported by the WPS.
	 */
	StorageNotSupported,

	/**
	 * The request is a GetCapabilities request with an extensionVersion parameter, and the server
	 * does not support any of those extension versions requested.
	 */
	VersionNegotiationFailed;

}

package ica.wps.server;

public class ServerException extends Exception
{
	/**
	 * Kept at zero; the class is Serializable through Exception.
	 */
	static final long serialVersionUID = 0;
	
	protected ExceptionCode _exceptionCode;
	/**
	 * Stays null unless the three-argument constructor supplies a locator.
	 */
	protected String _sLocator = null;
	
	/**
	 * ServerException constructor
	 * @param exceptionCode Exception Code
	 */
	public ServerException(ExceptionCode exceptionCode)
	{
		// Message and locator both stay null here, so readers of either must handle null.
		_exceptionCode = exceptionCode;
	}
	
	/**
	 * ServerException constructor
	 * @param exceptionCode Exception Code
	 * @param sLocator locator
	 * @param sMessage message
	 */
	public ServerException(ExceptionCode exceptionCode, String sLocator, String sMessage)
	{
		super(sMessage);
		_exceptionCode = exceptionCode;
		_sLocator = sLocator;
	}
	
	/**
	 * Get the Exception Code.
	 * @return the exception Code
	 */
	public ExceptionCode getExceptionCode()
	{
		return _exceptionCode;
	}
	
	/**
	 * Get the Locator.
	 * @return The locator.
	 */
	public String getLocator()
	{
		return _sLocator;
	}
}

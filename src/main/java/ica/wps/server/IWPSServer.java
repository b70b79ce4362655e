package ica.wps.server;

import ica.wps.common.IWPSXmlObjectParser;
import ica.wps.data.WPSServerDescription;

import java.util.List;

/**
 * Represents a WPS Processing service.
 */
public interface IWPSServer
{
	
	/**
	 * Initializes the WPS Service.
	 * @param oClassLoader the classLoader used to load all operators
	 */
	public void init(ClassLoader oClassLoader);
	
	/**
	 * Returns the WPS Server Process Description.
	 * @return service's description as a WPSServerDescription object
	 */
	public WPSServerDescription getServerDescription();
	
	/**
	 * Returns all WPS Server operators.
	 * @return list of operators
	 */
	public List<IWPSOperator> getOperators();

	/**
	 * Returns the XmlObjectParser, used by the concrete implementation.
	 * @return the XmlObjectParser, used by the concrete implementation
	 */
	public IWPSXmlObjectParser getXmlParser();
}

/*
 * Bundles a short operator description, its server description and two request strings. All four
 * are set in the constructor and read back through getters. Instances sort by the operator title.
 */
package ica.wps.client;

import ica.wps.data.WPSOperatorDescriptionSmall;
import ica.wps.data.WPSServerDescription;

/**
 * Extends a WPSOperatorDescriptionSmall by storing the corresponding 
 * server description and the complete xml request strings. 
 */

public class WPSClientOperatorDescription
		implements
			Comparable<WPSClientOperatorDescription> {
	
	protected WPSOperatorDescriptionSmall 	_opDescription;
	protected WPSServerDescription 			_serverDescription;
	protected String 						_sRequestDescribe;
	protected String 						_sRequestExecute;
	
	
	/**
	 * Constructor
	 */
	public WPSClientOperatorDescription(
			WPSOperatorDescriptionSmall opDescription, 
			WPSServerDescription serverDescription,
			String sRequestDescribe, String sRequestExecute)
	{
		_opDescription = opDescription;
		_serverDescription = serverDescription;
		
		_sRequestDescribe = sRequestDescribe;
		_sRequestExecute = sRequestExecute;
	}
	

	/**
	 * Getter
	 */
	public WPSOperatorDescriptionSmall getOperatorDescription() {
		return _opDescription;
	}


	/**
	 * Getter
	 */
	public WPSServerDescription getServerDescription() {
		return _serverDescription;
	}


	/**
	 * Getter
	 */
	public String getRequestDescribe() {
		return _sRequestDescribe;
	}


	/**
	 * Getter
	 */
	public String getRequestExecute() {
		return _sRequestExecute;
	}
	
	
	/**
	 * Compares the getTitle() results with String.compareTo, so ordering is case-sensitive (every
	 * uppercase letter sorts before any lowercase one). A null title on either side throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(WPSClientOperatorDescription obj) {
		return getOperatorDescription().getTitle().compareTo(
				obj.getOperatorDescription().getTitle());
	}	

}

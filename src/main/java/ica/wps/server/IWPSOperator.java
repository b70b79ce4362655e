package ica.wps.server;

import ica.wps.common.IWPSStatusListener;
import ica.wps.data.WPSOperatorDescription;

import java.util.List;
import java.util.Map;

/**
 * Represents an operation provided by the server.
 */
public interface IWPSOperator
{
	
	/**
	 * Executes the operation, implemented by the operator.
	 * @param oInputValues input values, keyed by identifier
	 * @param oWPSStatusListener listener for the execution status
	 * @return a map of variable identifiers and values, or null, previously declared
	 */
	public Map<String, Object> execute(Map<String, List<Object>> oInputValues, IWPSStatusListener oWPSStatusListener) throws Exception;
	
	/**
	 * Returns the operator's description object, i.e. a WPSOperatorDescription.
	 * @return the operator's description 
	 */
	public WPSOperatorDescription getOperatorDescription();

}

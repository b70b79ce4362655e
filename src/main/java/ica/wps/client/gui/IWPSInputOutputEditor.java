package ica.wps.client.gui;

import ica.wps.data.WPSOperatorDescriptionParameter;

import java.awt.Component;
import java.util.List;

/**
 * Interface for editing the inputs and outputs of a wps operator by editors 
 * which create a proper component for each parameter
 */


public interface IWPSInputOutputEditor {
	/**
	 * bIsInput selects whether the component edits an input or shows an output.
	 */
	Component getEditorComponent(WPSOperatorDescriptionParameter parameter, boolean bIsInput);
	/**
	 * One parameter may yield several values. Invalid input is reported by throwing.
	 */
	List<Object> getInputParameterValue(WPSOperatorDescriptionParameter parameter) throws Exception;
	void setOutputParameterValue(WPSOperatorDescriptionParameter parameter, Object value);
}

package ica.wps.client.gui;

import ica.wps.data.WPSOperatorDescriptionParameterComplex;

import java.util.List;

/**
 * Interface for selecting feature objects both for input and for output
 */

public interface IWPSComplexObjectHandler {
	/**
	 * Returns the objects chosen for a complex parameter.
	 */
	List<DefaultInputOutputEditor.ComplexObject> chooseObjects(WPSOperatorDescriptionParameterComplex parameter);
	/**
	 * Receives an object produced for a complex parameter.
	 */
	void sendObject(WPSOperatorDescriptionParameterComplex parameter, Object object);
}

package ica.wps.client.gui;

import ica.wps.common.IWPSStatusListener;

/**
 * This thread executes the operator of the input/output panel and 
 * informs the done listener on finish.
 */


public class ExecuteThread extends Thread {
	protected PanelInputOutput 	_panelInputOutput;
	protected IWPSStatusListener 	_statusListener;
	protected IWPSDoneListener 	_doneListener;
	
	public ExecuteThread(PanelInputOutput panelInputOutput,
			IWPSStatusListener statusListener, IWPSDoneListener doneListener) 
	{
		_panelInputOutput = panelInputOutput;
		_statusListener = statusListener;
		_doneListener = doneListener;
	}

	
	@Override
	public void run() {
		// Runs on this thread rather than the Swing event thread. Exceptions are only printed.
		try {
			_panelInputOutput.execute(_statusListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Called after execute both on success and after an exception.
		_doneListener.done();
	}

}

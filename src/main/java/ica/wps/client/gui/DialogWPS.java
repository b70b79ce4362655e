/*
 * Shows a PanelWPS filling the content pane and closes the dialog when that panel reports a
 * finished job. Both init variants build the panel with this dialog as its done listener and size
 * the window to 650 by 600; call one before showing. They differ only in the editor: one takes a
 * ready IWPSInputOutputEditor, and the other wraps the complex object handler and parser in a
 * DefaultInputOutputEditor.
 */
package ica.wps.client.gui;

import ica.wps.client.WPSClient;
import ica.wps.common.IWPSXmlObjectParser;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JSplitPane;

/**
 * Dialog containing the wps operator and parameter lists. 
 */

public class DialogWPS extends JDialog implements IWPSDoneListener {
	public static final long serialVersionUID = 0;
	protected JSplitPane _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	protected PanelOperation _panelOperation = new PanelOperation();
	protected PanelInputOutput _panelInputOutput = new PanelInputOutput();
	protected WPSClient _wpsClient;
	
	protected IWPSDoneListener _doneListener;
	
	public DialogWPS(Dialog dlgOwner, String sTitle, boolean bModal) {
		super(dlgOwner, sTitle, bModal);
	}
	
	public DialogWPS(Frame frameOwner, String sTitle, boolean bModal) {
		super(frameOwner, sTitle, bModal);
	}
	

	public void init(
			IWPSXmlObjectParser parser, 
			IWPSComplexObjectHandler complexHandler,
			IWPSInputUrlListener inputUrlListener,
			String sDefaultServer, String sDefaultSearch) 
	{
		setLayout(new GridBagLayout());

		PanelWPS panel = new PanelWPS();
		IWPSInputOutputEditor inOutEditor = 
			new DefaultInputOutputEditor(complexHandler, parser);
		// Passing this as the done listener is what routes the panel's completion to dispose() in
		// done().
		panel.init(parser, inOutEditor, this, inputUrlListener, sDefaultServer, sDefaultSearch);
		
		getContentPane().add(panel, 
				new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(12,12,11,11),0,0));
		
		// set all together
		setSize(650, 600);
	}


	
	public void init(
			IWPSXmlObjectParser parser, 
			IWPSInputOutputEditor inOutEditor,
			IWPSInputUrlListener inputUrlListener,
			String sDefaultServer, String sDefaultSearch) 
	{
		setLayout(new GridBagLayout());

		PanelWPS panel = new PanelWPS();
		panel.init(parser, inOutEditor, this, inputUrlListener, sDefaultServer, sDefaultSearch);
		
		getContentPane().add(panel, 
				new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(12,12,11,11),0,0));
		
		// set all together
		setSize(650, 600);
	}

	/**
	 * Called when the job is done. Closes the dialog.
	 */
	@Override
	public void done() {
		dispose();
	}

}

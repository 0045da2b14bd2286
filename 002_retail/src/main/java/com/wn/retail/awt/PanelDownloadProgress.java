/*
 * Shows download progress as an overall bar and a per-file bar, each running from 0 to 10000, plus
 * a current-file label and a status line. The panel moves through three views. initMe shows only
 * the status text, updateMe shows both bars and hides the status, and finalizeMe hides the
 * per-file row and shows a finalizing message. Callers drive it through update, which picks the
 * view from the bar values, and through reset, which returns to the initial view with both bars at
 * zero.
 */
package com.wn.retail.awt;

import java.awt.Panel;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class PanelDownloadProgress extends Panel {
    
	/* member */
	
	private static final long serialVersionUID = 7747644742451842619L;

	private JProgressBar progressFiles=new JProgressBar(0,10000); 
	
	private JProgressBar progressFile=new JProgressBar(0,10000); 
	
	private JLabel labelWholeProgress = new JLabel("Overall Download Progress:");
	
	private JLabel labelCurrentFile = new JLabel("loading...");
	
	private JLabel labelStatus = new JLabel("initiating download...");
	
	/* constructor */
	
	public PanelDownloadProgress() {
		// configure components
		
		progressFiles.setStringPainted(true);
		progressFile .setStringPainted(true);
		labelStatus.setAlignmentX((float)0.5);
		
		// build layout
		
		setLayout( new WeightGridLayoutS( 20, 20));
		
		// Each row is three grid cells high, so i counts rows and 3*i gives the y cell.
		int i=0;
		
		add( labelWholeProgress, "x=0  y=" + (3*i) + "  xs=20  ys=3  ia=1");
		
		i+=1;
		
		add( progressFiles,      "x=1  y=" + (3*i) + "  xs=18  ys=3  ia=1");
		
		i+=1;
		
		add( labelCurrentFile, "x=0  y=" + (3*i) + "  xs=20  ys=3  ia=1");
		
		i+=1;
		
		add( progressFile, "x=1  y=" + (3*i) + "  xs=18  ys=3  ia=1");
		
		i+=1;
		
		add( labelStatus, "x=1  y=" + (3*i) + " xs=18  ys=3  ia=1");

		// intialize GUI
		
		initMe();
	}
	
	/* methods */
	
	public void update( int value1, int value2, String fileName) {
		
		// if path contains '/' or '\\', only use filename
		
		if( fileName.lastIndexOf( "/") >= 0)
			fileName = fileName.substring( fileName.lastIndexOf( "/") + 1);
		
		// fileName must not be null. Both separators are stripped in turn, so dir/sub\file.bin
		// becomes file.bin.
		if( fileName.lastIndexOf( "\\") >= 0)
			fileName = fileName.substring( fileName.lastIndexOf( "\\") + 1);
		
		// update progress bars
		
		labelCurrentFile.setText( "loading " + fileName);
		
		progressFiles.setValue( value1);
		// The panel switches to the finalizing view only when both bars reach 10000; any lower
		// value keeps or restores the running view.
		progressFile.setValue( value2);
		
		// forward to finalizer
		
		if( value1 >= 10000 && value2 >= 10000)
			finalizeMe();
		else
			updateMe();
	}
	
	public void reset() {
		
		initMe();
	}
	
	/* helpers */

	private void initMe() {
		
		labelWholeProgress.setVisible( false);
		progressFiles.setVisible( false);
		labelCurrentFile.setVisible( false);
		progressFile.setVisible( false);
		labelStatus.setText( "initiating download...");
		labelStatus.setVisible( true);
		
		labelCurrentFile.setText( "loading...");
		// Values are zeroed too, so the bars start empty when updateMe makes them visible again.
		progressFiles.setValue(0);
		progressFile.setValue(0);
	}
	
	private void updateMe() {
		
		labelWholeProgress.setVisible( true);
		progressFiles.setVisible( true);
		labelCurrentFile.setVisible( true);
		progressFile.setVisible( true);
		labelStatus.setVisible( false);
	}
	
	private void finalizeMe() {
		
		labelCurrentFile.setVisible( false);
		progressFile.setVisible( false);
		labelStatus.setText( "finalizing download...");
		labelStatus.setVisible( true);
	}
}

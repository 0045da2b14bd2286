/*
 * Builds a panel where the user collects files through a JFileChooser and sees their absolute
 * paths one per line in a read-only text area. An optional validator rejects files as they are
 * added, and an optional extension filter limits what the chooser offers. Every change to the path
 * list goes through updateListOfFiles, which rebuilds the text and enables Next only while at
 * least one file is listed. The owner registers Next and Cancel listeners and reads the chosen
 * paths through getFiles. Before showing the chooser, the add handler walks the dialog's
 * components and wraps combo box listeners so that picking a .lnk entry only changes the
 * directory.
 */
package com.wn.retail.awt;

import com.wn.retail.jpos.printertools.IFileValidator;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class PanelFileSelector extends Panel {

	/* member */
	private static final long serialVersionUID = -7648301571510509368L;

	private TextArea textareaFiles = new TextArea();
		
	private Button buttonAddFile = new Button("add file...");
	
	private Button buttonRemoveFile = new Button("remove file");
	
	private Button buttonNext = new Button("next...");
	
	private Button buttonCancel = new Button("cancel");
	
	/**
	 * Absolute paths in the order they were added, with no duplicate check; the text area is
	 * rebuilt from this list.
	 */
	private Vector currentFiles = new Vector();
	
	/**
	 * Starting directory for the next chooser; null until a file is chosen or setLastDirectory is
	 * called.
	 */
	private String lastDirectory = null;
	
	private IFileValidator fileValidator = null;
	
	/**
	 * Lock held while the validator is read or replaced, while files are added or cleared, and
	 * while button listeners are registered.
	 */
	private Object syncObject = new Object();
	
	private FileFilter fileFilter = null;
		
	/* constructor */
	public PanelFileSelector( final Frame parentFrame, final String headline) {
		
	  // configure components
	  
	  textareaFiles.setEditable( false);
	  textareaFiles.setFont( new Font("Courier", Font.PLAIN, 16));
	  textareaFiles.setBackground( Color.white);
	  
	  // On mouse release, selects the whole line under the caret by walking the newline-separated
	  // paths and tracking each line's start offset. For the text a.txt, newline, bb.txt, newline
	  // and caret 8, the first line covers 0 to 5 and the next start becomes 6; the range 6 to 12
	  // contains 8, so offsets 6 to 12 are selected.
	  textareaFiles.addMouseListener( new MouseListener() {
		
	  	public void	mouseClicked( MouseEvent evt) { }
			public void	mouseEntered( MouseEvent evt) { }
			public void	mouseExited( MouseEvent evt) { }
			public void	mousePressed( MouseEvent evt) { }
			
			public void	mouseReleased( MouseEvent evt) {
				
				int startPos   = 0;
	
				// find current line and select it
				
				StringTokenizer st = new StringTokenizer( textareaFiles.getText(), "\n");
				
				int curPos = textareaFiles.getCaretPosition();
				
				while( st.hasMoreTokens()) {
					
					String curToken = st.nextToken();
					
					// The end bound is inclusive, so a caret just after a line's last character
					// still selects that line; the +1 in the else branch skips the newline.
					if( startPos <= curPos && ( startPos + curToken.length()) >= curPos) {
						
						textareaFiles.setSelectionStart( 3);
						textareaFiles.setSelectionEnd( 3);
						textareaFiles.select( startPos, startPos + curToken.length());
						break;
					}
					else
						startPos += curToken.length() + 1;
				}
			}
	  });
	  
	  // Opens a multi-select chooser, adds every approved file that passes the validator and
	  // remembers the chooser's directory for the next time; cancelling changes neither the list
	  // nor lastDirectory.
	  buttonAddFile.addActionListener( new ActionListener() {
	  	
	  	public void actionPerformed( java.awt.event.ActionEvent evt) {
	  		
	  		// open file chooser dialog
	  		
				JFileChooser dlgFileChooser = new JFileChooser();
				
				dlgFileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY);
				dlgFileChooser.setMultiSelectionEnabled( true);
				dlgFileChooser.setDialogTitle( "select files...");  
				
				if( fileFilter != null)
					dlgFileChooser.setFileFilter( fileFilter);

				// try to set to last selected directory
				
				try {
				
					// new File(null) throws a NullPointerException, so while lastDirectory is null
					// the exception is swallowed and the chooser keeps its default directory.
					dlgFileChooser.setCurrentDirectory( new java.io.File( lastDirectory));
				
				} catch( Exception ex) { }
					
				// The chooser itself is the root of the walk, so every combo box inside the dialog
				// is visited before the dialog is shown.
				installPatchedActionListener( dlgFileChooser, dlgFileChooser);
				
				// if files have been selected, add them to the list

				if( dlgFileChooser.showDialog( parentFrame, "Ok") == JFileChooser.APPROVE_OPTION ) {
					
					File[] fileArray = dlgFileChooser.getSelectedFiles();
					
					if( fileArray != null) {
						
						// Limits the error dialog to one per selection batch; rejected files are
						// simply not added.
						boolean bFileErrorFixed = false;
						
						for (int ii=0; ii<fileArray.length; ii++) {
							String curFile = fileArray[ii].getAbsolutePath();
							synchronized( syncObject) {
								if( fileValidator != null && ! fileValidator.isValid( curFile)) {
									// report invalid files only once
									if( bFileErrorFixed == false) {
										JOptionPane.showMessageDialog( parentFrame, "One or more files selected are invalid", "Invalid file selection", JOptionPane.ERROR_MESSAGE);
										bFileErrorFixed = true;
									}
								}
								else
									currentFiles.add( curFile);
							}
						}
					}

					// remember the current directory for the next time

					lastDirectory = dlgFileChooser.getCurrentDirectory().getAbsolutePath();
					
					// update list of files
					
					updateListOfFiles();
				}
	  	}
	  	
	  	  // Walks the component tree from parent downward. Any JComboBox with an item whose name
	  	  // ends in .lnk, in any case, has each of its action listeners replaced by a wrapper. The
	  	  // check sees only the items present when this runs, before the dialog is shown.
	  	  private void installPatchedActionListener( final Component parent, final JFileChooser fileChooser) {
	  	  	
	  	  	if( parent != null) {
	  	  	
	  	  		if( parent instanceof JComboBox) {
	  	  			
	  	  			try {
	  	  			
				  	  	// patch combo box action listener
				  	  	
				  	  	JComboBox comboBox = (JComboBox) parent;
				  	  	
				  	  	// check, if contents end up with *.lnk
				  	  	
				  	  	boolean updateListener = false;
				  	  	
				  	  	for( int i=0; i<comboBox.getItemCount(); i++) {
				  	  		if( comboBox.getItemAt( i).toString().toLowerCase().endsWith( ".lnk") == true) {
				  	  			updateListener = true;
				  	  			break;
				  	  		}
				  	  	}
				  	  	
				  	  	// no *.lnk file, no need to patch
				  	  	
				  	  	if( updateListener == true) {
				  	  		
					  	  	/*
					  	  	 * remove the combo box action listeners and replace each of them
					  	  	 * by a PatchedActionListener, which only forwards actions if user did not select a lnk file
					  	  	 */
							  		  	  		
				  	  		ActionListener[] listeners = comboBox.getActionListeners();
				  	  		
				  	  		// All listeners are removed first and then each is re-added wrapped,
				  	  		// so no unwrapped listener stays attached.
				  	  		for( int i=listeners.length-1; i>=0; i--)
				  	  			comboBox.removeActionListener( listeners[i]);
				  	  			
				  	  		for( int i=listeners.length-1; i>=0; i--) {
				  	  			
					  	  		class PatchedActionListener implements ActionListener {
					  	  			
					  	  			ActionListener originalListener = null;
					  	  			
					  	  			JComboBox box = null;
					  	  			
					  	  			JFileChooser fileChooser = null;
					  	  			
					  	  			PatchedActionListener( ActionListener originalListener, JComboBox box, JFileChooser fileChooser) {
					  	  				this.originalListener = originalListener;
					  	  				this.box = box;
					  	  				this.fileChooser = fileChooser;
					  	  			}
					  	  			
					  	  			public void actionPerformed( ActionEvent evt) {
					  	  				
					  	  				try {
					  	  				
						  	  				// For a .lnk entry the original listener is not
						  	  				// called; instead the chooser moves to the directory
						  	  				// containing that path. A null selection throws inside
						  	  				// the try, and the event is dropped.
						  	  				if( box.getSelectedItem().toString().toLowerCase().endsWith( ".lnk") == false)
						  	  				{
						  	  					// no *.lnk, forward to original listener
						  	  					
						  	  					this.originalListener.actionPerformed( evt);
						  	  				}
						  	  				else {
						  	  					
						  	  					// *.lnk file selected, forward to parent directory of selected item
						  	  					
						  	  					fileChooser.setCurrentDirectory( new File( box.getSelectedItem().toString()).getParentFile());
						  	  				}
					  	  				
					  	  				} catch( Exception ex) {
					  	  				}
					  	  			}
					  	  		}
			  	  				  		  				  	  				
					  	  		// add patched action listener
					  	  		
					  	  		comboBox.addActionListener( new PatchedActionListener( listeners[i], comboBox, fileChooser));
				  	  		}
				  	  	}
	  	  			}
	  	  			catch( Exception ex) {
	  	  				
	  	  				// can be ignored
	  	  			}
	  	  		}
	  	  		
	  	  		// call method for all containers of parent
	  	  		
	  	  		try {
	  	  				
	  	  			// The cast fails for a component that is not a Container, and the exception
	  	  			// ends only that branch of the walk.
	  	  			Component[] list = ((Container)parent).getComponents();
				  	  		
				  	  	for( int i=0; i<list.length; i++) {
				  	  		
				  	  		installPatchedActionListener( list[i], fileChooser);
				  	  	}
	  	  		}
	  	  		catch( Exception ex) {
	  	  			
	  	  			// if this fails, just return .. nothing will crash here
	  	  		}
	  	  	}
	  	  }
	  });
	  
	  buttonRemoveFile.addActionListener( new ActionListener() {
		
		public void actionPerformed( java.awt.event.ActionEvent evt) {
			
			/* #CHECK ME !
			 * 
			 * Because we have defined the textarea to be noneditable, we cannot use getSelectedText() to delete
			 * the selected line! The selected text always results in and empty string after selection one line !
			 * So currently we have to remove the first item of the vector. 
			 * 
			 */

	  		int i = 0;
	  		
	  		// On an empty list nothing is removed, but the view is still refreshed.
	  		if( i < currentFiles.size()) {
	  			if( ((String)currentFiles.elementAt( i)).equals( textareaFiles.getSelectedText())) { }
	  			currentFiles.remove( i);
	  		}
	  		
	  		updateListOfFiles();
		}
	  });
	  
	  // The action commands let one listener registered on both buttons tell NEXT from CANCEL
	  // through getActionCommand. Next stays disabled until the list holds a file.
	  buttonNext.setActionCommand( "NEXT");
	  buttonNext.setEnabled( false);
	  buttonCancel.setActionCommand( "CANCEL");

	  setLayout( new WeightGridLayoutS( 20, 20));
	  
	  // A null headline yields an empty label.
	  add( new Label( headline == null ? "" : headline), "x=1 y=0 xs=19 ys=2 ia=1");
	  add( buttonAddFile,     		 													"x=0  y=2  xs=10  ys=4  ia=10");
	  add( buttonRemoveFile, 				 													"x=10 y=2  xs=10  ys=4  ia=10");
	  add( textareaFiles, 		 																"x=0  y=6  xs=20  ys=10 ia=10");
	  add( buttonCancel, 				 															"x=0  y=16 xs=10  ys=4  ia=10");
	  add( buttonNext,        		  													"x=10 y=16 xs=10  ys=4  ia=10");
	}
	
	/* methods */
	private void updateListOfFiles() {

		StringBuffer sbFiles = new StringBuffer();
		
		for( int ii=0; ii<currentFiles.size(); ii++) {
			sbFiles.append( (String)currentFiles.elementAt( ii));
			sbFiles.append( "\n");
		}
		textareaFiles.setText( sbFiles.toString());
		
		// Next is enabled exactly when at least one file is listed, so clear and removing the last
		// file disable it again.
		buttonNext.setEnabled( ( currentFiles.size() > 0) ? true : false);
	}
	
	public String getLastDirectory() {
		return lastDirectory;
	}
	
	public void setLastDirectory( String value) {
		lastDirectory = value;
	}
	
	/**
	 * Returns the live list, not a copy; changes made through it reach the text area only at the
	 * next refresh.
	 */
	public Vector getFiles() {
		return currentFiles;
	}

	public void setActionListenerNext( ActionListener action) {

		synchronized( syncObject) {
			// Listeners accumulate, so calling this twice registers two listeners.
			buttonNext.addActionListener( action);
		}
	}
	
	public void setActionListenerCancel( ActionListener action) {

		synchronized( syncObject) {
			buttonCancel.addActionListener( action);
		}
	}
	
	public void setFileValidator( IFileValidator value) {
		synchronized( syncObject) {
			fileValidator = value;
		}
	}
	
	public void setFileFilter( String arrExtensions[], String description) {
		// The filter is read each time add file is pressed, so it applies to choosers opened after
		// this call.
		fileFilter = new MyFileFilter( arrExtensions, description);
	}
	
	public void clear() {
		synchronized( syncObject) {
			currentFiles.clear();
			updateListOfFiles();
		}
	}

	/* helpers */

	private class MyFileFilter extends FileFilter {
		
		String arrExtensions[] = null;
		String description = null;
		
		public MyFileFilter( String arrExtensions[], String description) {
			this.arrExtensions = arrExtensions;
			this.description = description;
		}
		
		/**
		 * Directories are always accepted so the user can navigate. A file matches when its name
		 * ends with a dot plus any listed extension, ignoring case, so extension BIN accepts
		 * a.bin. A null extension array throws inside the try and rejects every file.
		 */
		public boolean accept( File file) {
			
			try {
			
				if( file.isDirectory())
					return true;
							
				for( int i=0; i<arrExtensions.length; i++)
					if( file.getName().toLowerCase().endsWith( "." + arrExtensions[i].toLowerCase()))
						return true;
			} catch( Exception ex) { }
			
			return false;
		}
		
		/**
		 * Text the chooser shows for this filter.
		 */
		public String getDescription() {
			return description;
		}
	}
}

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * @hidden
 * 
 * Adds or removes a marked block of lines in a file under WEB-INF.
 */

public class MCCWebInsert {
	static final String templates = "templates";
	static final String system = "system";
	static final String addOp = "add";
	static final String removeOp = "remove";
	static final String defDebugLvl = "DEBUG";
	static String debugLvl = "INFO";
	static String dsHome = ".";
	static String dsRoot = "docushare";
	static String webInfDir = "";
	static String projDir = "tmp";
	static String targetFile = "";
	static String opAction = "";

	/* 
	 * Display message if we are on debug.
	 */
	static void showMessage(String msg, String header)
	{
		// The check is case-sensitive, so only the exact value DEBUG shows dialogs.
		if (debugLvl.equals(defDebugLvl))
			JOptionPane.showMessageDialog(null, msg, header, JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Expects six arguments in this order: debug level, home directory, web application name,
	 * target file, add or remove, and marker name. Fewer than six throws before the try block.
	 */
	public static void main(String args[]) {
		int i = 0;
		
		/*
		 * First get the arguments.
		 */
		debugLvl = args[i++];				// Debug level
		dsHome = args[i++];					// Home directory
		dsRoot = args[i++];					// Web application directory name
		targetFile = args[i++];				// File to update
		opAction = args[i++].trim();		// Insert or remove
		String insertName = args[i++].trim();	// Name of insert or project

		// For example, home /opt/ds and root docushare give
		// /opt/ds/tomcat/webapps/docushare/WEB-INF with a Unix separator.
		webInfDir = dsHome + File.separator + "tomcat" + File.separator + "webapps" +
				File.separator + dsRoot + File.separator + "WEB-INF";
		try {
			showMessage("Using : [" + webInfDir + " " + targetFile + "]", "Debug");
			SelectNodeOp anOp = new SelectNodeOp(insertName);
			ArrayList<String> insertLines = null;
			/*
			 * Read the lines to insert from <dsHome>/tmp/<target file>.
			 */
			insertLines = anOp.getPluginMsgNodes(dsHome + File.separator + projDir + File.separator, targetFile);
			
			// An empty or unreadable source file gives an empty list, so the target is left
			// untouched.
			if (insertLines.size() > 0) {
				if (opAction.equalsIgnoreCase(addOp)) {
					/*
					 * 	Clean up anything left around from before
					 */
					anOp.cleanFile(insertLines, webInfDir, targetFile);
					// Runs after the clean, so a repeated add leaves one marked block rather than
					// two.
					anOp.copyFile(insertLines, webInfDir, targetFile);
				} else if (opAction.equalsIgnoreCase(removeOp)) {
					anOp.cleanFile(insertLines, webInfDir, targetFile);
				} 
			}
		} catch (Exception ioex) {
			ioex.printStackTrace();
			showMessage(ioex.getMessage(), "Debug");
		}
		showMessage("Finished testing", "Debug");
	}
}

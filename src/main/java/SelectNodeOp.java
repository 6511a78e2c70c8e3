/*
 * Rewrites a text file so that it holds at most one block of lines wrapped between two identical
 * comment markers. getPluginMsgNodes reads the lines to insert. cleanFile copies the target to a
 * ".new" file without any marked block, and copyFile copies it again with a new block placed just
 * before the closing web-app tag. Both methods write the whole copy first and swap it in only
 * after that succeeds. Calling cleanFile before copyFile keeps repeated adds from stacking blocks.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SelectNodeOp
{
	/**
	 * Both patterns must match a whole line. The start pattern needs at least one whitespace after
	 * "web-app", so "<web-app version=\"2.4\">" matches but a bare "<web-app>" does not. The end
	 * pattern allows whitespace around "</web-app>".
	 */
	String sp = "\\s*?";
	String sp1= "\\s+";
	String TAG_START = sp + "<" + sp + "web-app" + sp1 + ".*";
	String TAG_END = sp + "</web-app>" + sp;

	private String InsertComment = "<!--MobileClientConnector_INSERT-->";
	
	/**
	 * The marker is the given name wrapped in comment delimiters, so "Foo" gives "<!--Foo-->". It
	 * is later used as a regular expression that must match an entire line.
	 */
	public SelectNodeOp (String aCmt)
	{
		InsertComment = "<!--" + aCmt + "-->";
	}
	
	/**
	 * Returns each line of the file in order. On a read error it prints the message and returns
	 * the lines gathered so far, possibly none, which main treats as nothing to do.
	 */
	public ArrayList<String> getPluginMsgNodes( String path, String filename) throws  Exception
	{
		String fn = path + File.separator + filename;
		System.out.println(fn);
		ArrayList<String> dsels = new ArrayList<String> ();
		
		BufferedReader in = null;
		File f = new File(fn);
		FileInputStream fs = null;

		try {
			fs = new FileInputStream(f);
			in = new BufferedReader(new InputStreamReader(fs));
			String inputLine = null;
			while ((inputLine = in.readLine()) != null)
			{
				dsels.add(inputLine);
			}
		} 
		catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
		finally
		{
			try
			{
				if (fs != null)
					fs.close();
			}
			catch (IOException ioex)
			{
				// do nothing
			}
		}

		return dsels;
	}

	/**
	 * Serializes the element without an XML declaration, and yields an empty string on any
	 * failure.
	 */
	private String nodeToString(Element nodePart)
	{
		String res = "";
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			StringWriter writer = new StringWriter();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(nodePart), new StreamResult(writer));
			res = writer.toString();
			System.out.println(res);
		}
		catch (Exception ex)
		{
		}
		return res;
	}
	private  ArrayList<String> getInserts(Document doc)
	{
		ArrayList<String> theNodes = new ArrayList<String> ();
		Element root = doc.getDocumentElement();
		
		// Get the <a> tags with the print_email_guide in the href="" attribute
		NodeList ais = root.getElementsByTagName("a");
		for (int i = 0; i < ais.getLength(); i++)
		{
			Element anEl = (Element) ais.item(i);
			String nv = anEl.getAttribute("href");
			if (nv.indexOf("print_email_guide") >= 0)
			{
				String nodeStr = nodeToString(anEl);
				theNodes.add(nodeStr);
			}
		}
		
		// Get the <p> tags whose first <insert> has 'printEmailDesc' in the ref=""
		NodeList ps = root.getElementsByTagName("p");
		for (int i = 0; i < ps.getLength(); i++)
		{
			Element	pEl = (Element) ps.item(i);
			Element firstInsert = (Element) pEl.getElementsByTagName("insert").item(0);
			if (firstInsert.getAttribute("ref").indexOf("printEmailDesc") >= 0)
			{
				theNodes.add(nodeToString(pEl));
			}
		}


		return theNodes;
	}

	/**
	 * Drops each marked block, both markers included, and keeps every other line. A marker with no
	 * closing partner drops the rest of the file.
	 */
	public void cleanFile(ArrayList<String> dsels, String path, String filename) 
	{
		File original = new File(path + File.separator + filename);
		File copy= new File(path + File.separator + filename + ".new");
		
		FileInputStream fs = null;
		FileWriter fw = null;
		boolean written = false;
		
		try {
			fs = new FileInputStream(original);
			fw = new FileWriter(copy);

			BufferedReader in = new BufferedReader(new InputStreamReader(fs));
			BufferedWriter out = new BufferedWriter(fw);
			String inputLine = null;
			
			while ((inputLine = in.readLine()) != null)
			{
				// Markers written by copyFile start at column zero, so they match here. An
				// indented marker line would not match and would be kept.
				if (inputLine.matches(InsertComment))
				{
					// Skip everything up to and including the closing marker
					while ((inputLine = in.readLine()) != null)
					{
						if (inputLine.matches(InsertComment))
							break;
					}
					continue;
				}
				else
				{
					out.write(inputLine);
					out.newLine();
				}
			}

			
			out.flush();
			out.close();
			written = true;
		} catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
		finally
		{
			try
			{
				if (fs != null)
					fs.close();
				if (fw != null)
					fw.close();
			}
			catch (IOException ioex)
			{
				// do nothing
			}
			
			// Only a complete copy replaces the original. The original is deleted first because
			// renameTo may not replace an existing file on every platform.
			if (written)
			{
				original.delete();
				
				System.out.println(original.getAbsolutePath() + " -> " + copy.getAbsolutePath());
				
				copy.renameTo(original);
			}
		}
	}
	
	/**
	 * Copies the file line by line. Inside each web-app start tag it writes the marker, the given
	 * lines and the marker again, directly before the closing tag.
	 */
	public void copyFile(ArrayList<String> dsels, String path, String filename) 
	{
		File original = new File(path + File.separator + filename);
		File copy= new File(path + File.separator + filename + ".new");
		
		
		
		System.out.println("Src " + original.getAbsolutePath());

		
		FileInputStream fs = null;
		FileWriter fw = null;
		boolean written = false;
		
		try {
			fs = new FileInputStream(original);
			fw = new FileWriter(copy);

			BufferedReader in = new BufferedReader(new InputStreamReader(fs));
			BufferedWriter out = new BufferedWriter(fw);
			String inputLine = null;
			
			while ((inputLine = in.readLine()) != null)
			{
				
				if (inputLine.matches(TAG_START))
				{
					System.out.println("YAHOO TAG_START");
					/*
					 * Write out the <web-app> line
					 */
					out.write(inputLine);
					out.newLine();
					while ((inputLine = in.readLine()) != null)
					{
						// Lines before the closing tag are copied unchanged. The loop stops at the
						// closing tag without writing it.
						if (inputLine.matches(TAG_END))
						{
								/*
								 * Found insertion point - write head comment, plugin msg, and end comment
								 */
								out.write(InsertComment);
								out.newLine();
								
								for (String ds: dsels)
								{
									out.write(ds);
									out.newLine();
								}
								
								out.write(InsertComment);
								out.newLine();
								break;
	
						}
						else
						{
							out.write(inputLine);
							out.newLine();
						}
					}
					// If the file ends before a closing tag, no block is written and the copy
					// ends. Otherwise the closing tag line, still held in inputLine, is written by
					// the shared write below, after the block.
					if (inputLine == null)
						break;
				}

				/*
				 * Write out the current line.
				 */
				out.write(inputLine);
				out.newLine();
			}
			
			out.flush();
			out.close();
			written = true;
		} catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
		finally
		{
			try
			{
				if (fs != null)
					fs.close();
				if (fw != null)
					fw.close();
			}
			catch (IOException ioex)
			{
				// do nothing
			}
			
			// Same replace step as in cleanFile: once the copy is complete, delete the original,
			// then rename the .new file over it.
			if (written)
			{
				original.delete();
				
				System.out.println(original.getAbsolutePath() + " -> " + copy.getAbsolutePath());
				
				copy.renameTo(original);
			}
		}
	
	}
}

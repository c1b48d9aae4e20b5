/*
 * A base Ant task that finds Dojo build profile files and turns each into a JSON object.
 * getProfileFiles checks the directory set through setDir and lists the names ending in
 * ".profile.js"; parseProfile reads one such file, cuts each line at "//", removes the first
 * "dependencies =" declaration and parses the rest as JSON. Subclasses call getProfileFiles and
 * then parseProfile on each file.
 */
package psdi.webclient.system.dojo;

import com.ibm.json.java.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Base class for Dojo profile Ant tasks.
 */
public class ProfileTask extends Task
{
	private static final String PROFILE_SUFFIX = ".profile.js";

	private String dir;

	public void setDir(String dir)
	{
		this.dir = dir;
	}

	/**
	 * Returns null when no trimmed line starts with "dependencies ="; read and parse errors reach
	 * the caller as IOException.
	 */
	protected JSONObject parseProfile(File profile) throws IOException
	{
		StringBuilder content = new StringBuilder();
		BufferedReader profileReader = new BufferedReader(new FileReader(profile));
		String nextLine;
		// Load dependencies object, stripping line comments
		boolean dependenciesFound = false;
		try
		{
			while ((nextLine = profileReader.readLine()) != null)
			{
				nextLine = removeComment(nextLine);

				// If the dependencies object definition starts on this line, remove the declaration
				if (!dependenciesFound && nextLine.trim().startsWith("dependencies ="))
				{
					nextLine = nextLine.replaceFirst("dependencies =" , "");
					dependenciesFound = true;
				}
				content.append(nextLine);
				content.append('\n');
			}
		}
		finally
		{
			profileReader.close();
		}
		
		if(!dependenciesFound) {
			System.err.println("Warning: skipping profile " + profile.getName() + " because no dependencies object was found.");
			return null;
		}
		return JSONObject.parse(content.toString());
	}

	/**
	 * Throws BuildException when the directory is unset, empty or does not exist.
	 */
	private File getProfileDirectory() throws BuildException
	{
		File profileDir;
		// Get source directory path
		if (this.dir == null || this.dir.length() == 0)
		{
			throw new BuildException("Error: profile directory must be specified.");
		}

		profileDir = new File(dir);
		if (!profileDir.exists())
		{
			throw new BuildException("Profile directory \"" + profileDir.getAbsolutePath() + "\" does not exist!");
		}
		return profileDir;
	}

	/**
	 * Everything from the first "//" onward is dropped, wherever it appears in the line; a line
	 * without it comes back unchanged.
	 */
	private String removeComment(String line)
	{
		int commentStart = line.indexOf("//");
		if (commentStart != -1)
			line = line.substring(0, commentStart);
		return line;
	}

	protected File[] getProfileFiles()
	{
		File profileDir = getProfileDirectory();
		File[] profileFiles = profileDir.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File file, String name)
			{
				if (name.endsWith(PROFILE_SUFFIX))
					return true;
				return false;
			}
		});
		
		// listFiles returns null when the path cannot be listed as a directory; in that case, or
		// with no matching names, the JVM exits with status 1.
		if (profileFiles == null || profileFiles.length == 0)
		{
			System.err.println("Profile directory " + profileDir.getAbsolutePath() + " contains 0 profiles!");
			System.exit(1);
		}
		
		return profileFiles;
	}
}

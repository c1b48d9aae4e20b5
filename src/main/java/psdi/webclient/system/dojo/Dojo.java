package psdi.webclient.system.dojo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class Dojo
{
	private static final String JAVASCRIPT_RESOURCE_PATH = "/webclient/javascript/";	
	/**
	 * Matches names like dojo_1-4_20100602: two to six dash-separated version numbers, then an
	 * eight-digit date. A single number, as in dojo_1_20100602, does not match.
	 */
	private static final Pattern DOJO_DIRECTORY_PATTERN = Pattern.compile("dojo_\\d+(?:\\-\\d+){1,5}_\\d{8}");
	/**
	 * Computed once per class load, including an empty result, so later requests never rescan.
	 */
	private static String cachedDojoDirectory;

	public static String getDojoDirectory(String javascriptDir)
	{
		File javascriptDirFile = new File(javascriptDir);
		Set<String> directories = new HashSet<String>();
		for(String dir : javascriptDirFile.list()) {
			if(new File(javascriptDir + File.separator + dir).isDirectory()) {
				directories.add(dir);
			}
		}
		
		return getDojoDirectory(directories);
	}
	
	/**
	 * @param request Current HttpServletRequest object
	 * @return The path to dojo in the webclient folder, not including trailing slash.
	 * a String of "" means that dojo wasn't found.
	 */
	public static String getDojoDirectory(HttpServletRequest request)
	{
		if (cachedDojoDirectory == null)
		{
			String dojoDirectory = "";
			ServletContext servletContext = request.getSession().getServletContext();
			Set<String> resourcePaths = servletContext.getResourcePaths(JAVASCRIPT_RESOURCE_PATH);
			Set<String> resourceDirs = new HashSet<String>();
			//Only add directories here so we don't get back files
			for (String path : resourcePaths)
			{
				// getResourcePaths marks subdirectories with a trailing slash. The substring
				// strips the prefix and that slash, so "/webclient/javascript/dojo_1-4_20100602/"
				// becomes "dojo_1-4_20100602".
				if (path.endsWith("/"))
				{
					resourceDirs.add(path.substring(JAVASCRIPT_RESOURCE_PATH.length(), path.length() - 1));
				}
			}
			
			dojoDirectory = getDojoDirectory(resourceDirs);
			if (dojoDirectory == "")
			{
				System.err.println("Error: No path to dojo libraries found!");
			}
			cachedDojoDirectory = dojoDirectory;
		}
		
		return cachedDojoDirectory;
	}
	
	/**
	 * Returns "" when no name matches the pattern.
	 */
	private static String getDojoDirectory(Set<String> resourcePaths) {
		String dojoDirectory = "";
		for(String resourcePath : resourcePaths) {
			//Get the dojo we want to use. The name in 'webclient/javascript' will start with dojo_
			//and be of the format: dojo_a-b-c_yyyymmdd. The newest version wins, then the latest date.
			if (DOJO_DIRECTORY_PATTERN.matcher(resourcePath).matches())
			{
				//Dojo hasn't been found yet, store this dojo as the one to use
				if (dojoDirectory == "")
				{
					dojoDirectory = resourcePath;
				}
				else if (isDojoDirectoryNewer(resourcePath, dojoDirectory))
				{
					dojoDirectory = resourcePath;
				}
			}
		}
		return dojoDirectory;
	}

	/**
	 * Used to determine if one of the Dojo version strings is newer than another.
	 * <p>
	 * This method deconstructs the Dojo directory names and does a special pairwise
	 * comparison of the version number appearing between the underscores in the directory name.
	 * For example: dojo_1-4_20100602 -> 1-4
	 */
	private static boolean isDojoDirectoryNewer(String newDojoDirectory, String oldDojoDirectory)
	{
		boolean result = false;
		StringTokenizer newTokenizer = new StringTokenizer(newDojoDirectory, "_");
		StringTokenizer oldTokenizer = new StringTokenizer(oldDojoDirectory, "_");
		// The pattern guarantees exactly three underscore-separated tokens, so these nextToken
		// calls cannot run out.
		newTokenizer.nextToken(); //remove dojo_
		oldTokenizer.nextToken(); //remove dojo_
		
		String newVersion = newTokenizer.nextToken();
		String oldVersion = oldTokenizer.nextToken();
		result = isDojoVersionNewer(newVersion, oldVersion);
		
		// Only equal versions, where neither is newer than the other, fall through to the date
		// comparison; an eight-digit date always fits in an int.
		if (!result && !isDojoVersionNewer(oldVersion, newVersion))
		{
			//newDojo is newer if the date of its directory is later
			result = Integer.parseInt(newTokenizer.nextToken()) > Integer.parseInt(oldTokenizer.nextToken());
		}
		return result;
	}
	
	/**
	 * Conducts pairwise comparison between digits in version numbers
	 * until a difference is found. Continues to next section if the digits match.
	 * 
	 * @param newDojoVersion
	 * @param oldDojoVersion
	 * @return True if the version string is newer, false otherwise
	 * 
	 */
	private static boolean isDojoVersionNewer(String newDojoVersion, String oldDojoVersion)
	{
		StringTokenizer newTokenizer = new StringTokenizer(newDojoVersion, "-");
		StringTokenizer oldTokenizer = new StringTokenizer(oldDojoVersion, "-");
		
		int newVersionNum = Integer.parseInt(newTokenizer.nextToken());
		int oldVersionNum = Integer.parseInt(oldTokenizer.nextToken());
		boolean resultDecided = false;
		
		boolean result = false;
		
		// -1 marks a version with no parts left; parsed parts are never negative because the
		// pattern allows digits only.
		while (newVersionNum != -1 && oldVersionNum != -1 && !resultDecided)
		{
			if (newVersionNum > oldVersionNum) //new version must be newer
			{
				result = true;
				resultDecided = true;
			}
			else if (newVersionNum < oldVersionNum) //Old version must be newer
			{
				//result is false
				resultDecided = true;
			}
			else //Same version... next part of the version string please!
			{
				if (newTokenizer.hasMoreTokens())
				{
					newVersionNum = Integer.parseInt(newTokenizer.nextToken());
				}
				else
				{
					newVersionNum = -1;
				}
				
				if (oldTokenizer.hasMoreTokens())
				{
					oldVersionNum = Integer.parseInt(oldTokenizer.nextToken());
				}
				else
				{
					oldVersionNum = -1;
				}
				
				// On an equal prefix the longer version wins: 1-4-1 against 1-4 gives true, while
				// 1-4 against 1-4-1 leaves false.
				if (oldVersionNum == -1 && newVersionNum != -1) //old didn't have a sub-version, but the new does. count it
				{
					result = true;
				}
			}
		}
		
		return result;
	}
}

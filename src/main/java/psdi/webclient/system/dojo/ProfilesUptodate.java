/*
 * An Ant condition and task that decides whether the layer files built from the profiles are at
 * least as new as their inputs. eval lists the profiles, then, for each layer of each profile,
 * compares the layer file under dojoDir/build-src with the profile file's time and with the newest
 * file time found in build-src and in the profile's prefix directories. execute sets the named
 * property to "true" only when eval holds. Profiles without a declaration or that fail to parse
 * are skipped, so they never make the result false.
 */
package psdi.webclient.system.dojo;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.condition.Condition;

/**
 * An Ant task for determining if a layer(s) built from a Dojo build profile is up-to-date.
 */
public class ProfilesUptodate extends ProfileTask implements Condition
{
	/**
	 * Project property that execute sets to "true"; it is left untouched when the layers are out
	 * of date.
	 */
	private String property;
	private String dojoDir;
	private boolean verbose;

	public void setProperty(String property)
	{
		this.property = property;
	}

	public void setDojoDir(String dojoDir)
	{
		this.dojoDir = dojoDir;
	}

	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}

	@Override
	public void execute() throws BuildException
	{
		if (eval())
		{
			getProject().setProperty(this.property, "true");
		}
	}

	@Override
	public boolean eval() throws BuildException
	{
		// Layers and source times are resolved under dojoDir/build-src; getProfileFiles also
		// validates the profile directory.
		boolean areUpToDate = areUpToDate(getProfileFiles(), new File(dojoDir, "build-src"));
		System.out.println("uptodate: " + areUpToDate);
		return areUpToDate;
	}

	/**
	 * Walks the tree recursively and returns the newest file time; directories only contribute
	 * their contents. For example, files at 100 and 150 plus a subdirectory holding a file at 250
	 * give 250. A missing or empty directory gives 0.
	 */
	private long getNewestMillis(File dir)
	{
		long mostRecent = 0;
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				long lastModified;
				if (file.isDirectory())
				{
					lastModified = getNewestMillis(file);
				} else
					lastModified = file.lastModified();

				if (lastModified > mostRecent)
				{
					mostRecent = lastModified;
				}
			}
		}

		return mostRecent;
	}

	private boolean areUpToDate(File[] profileFiles, File baseDir)
	{
			long baseLastModified = getNewestMillis(baseDir);
			// Caches each prefix directory's newest time by path, so a prefix shared by several
			// profiles is walked only once.
			Map<String, Long> dates = new HashMap<String, Long>();
			// Prefix paths are relative to build-src/dojo, so "../dijit" resolves to
			// build-src/dijit.
			File dojoBaseDir = new File(baseDir, "dojo");

			if (verbose)
			System.out.println("Base dir (" + baseDir + ") last modified: " + new Date(baseLastModified));

		for (File profile : profileFiles)
		{
			JSONObject dependencies;
			// Starts from the newest time in build-src and is raised to the newest time of each
			// prefix this profile uses.
			long sourceLastModified = baseLastModified;
			try
			{
				dependencies = parseProfile(profile);
				if(dependencies == null) {
					continue;
				}
				JSONArray prefixes = (JSONArray) dependencies.get("prefixes");
				for (Object prefix : prefixes)
				{
					// The second element of a prefix entry is its path; the first is its name.
					String prefixPath = (String) ((JSONArray) prefix).get(1);
					Long lastModified = dates.get(prefixPath);
					if (lastModified == null)
					{
						File prefixDir = new File(dojoBaseDir, prefixPath);
						long prefixLastModified = getNewestMillis(prefixDir);
						if (verbose)
						System.out.println("Dir (" + prefixDir + ") last modified: " + new Date(prefixLastModified));
						dates.put(prefixPath, prefixLastModified);
						if (prefixLastModified > sourceLastModified)
							sourceLastModified = prefixLastModified;
					}else if (lastModified > sourceLastModified)
					{
						sourceLastModified = lastModified;
					}
				}

				JSONArray layers = (JSONArray) dependencies.get("layers");
				for (Object layer : layers)
				{
					// Layer names are resolved relative to build-src.
					String name = (String) ((JSONObject) layer).get("name");
					File layerFile = new File(baseDir, name);
					if(!layerFile.exists())  {
						System.out.println("Layer file (" + layerFile.getAbsolutePath() + ") does not exist.");
						// A missing or stale layer ends the whole check at once; the remaining
						// profiles are not examined.
						return false;
					}
					long lastModified = layerFile.lastModified();
					if (verbose)
					System.out.println("Layer file (" + layerFile.getName() + ") last modified: " + new Date(lastModified));
					// A profile changed at time 500 with a layer written at 400 makes the layer
					// stale.
					if (profile.lastModified() > lastModified)
					{
						System.out.println("Layer file (" + layerFile.getName() + ") is older than the profile file (" + profile.getName() + ").");
						return false;
					}
					if (sourceLastModified > lastModified)
					{
						System.out.println("Layer file (" + layerFile.getName() + ") is older than the source files.");
						return false;
					}
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				// A skipped profile leaves the result unchanged.
				System.err.println("Warning: The profile (" + profile.getName() + ") will be skipped because of an error while reading or parsing it.");
			}
		}

		// Also true when every profile was skipped.
		return true;
	}
}

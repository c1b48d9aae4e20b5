/*
 * An Ant task that reads every ".profile.js" file in the directory given through setDir, appends
 * their "layers" and "prefixes" arrays into one object, drops repeated prefixes, and writes the
 * result as "dependencies = " plus serialized JSON to the file given through setToFile. execute
 * checks the target path first, then takes the file list from getProfileFiles and hands it to
 * combineProfileFiles, which asks parseProfile for each file's object. A profile that cannot be
 * read or parsed is skipped with a warning instead of failing the build.
 */
package psdi.webclient.system.dojo;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 * An Ant task for merging Dojo build profiles.
 */
public class MergeProfiles extends ProfileTask
{
	/**
	 * Output path from the Ant attribute toFile; execute rejects it when null or empty.
	 */
	private String file;
	private boolean verbose;

	public void setToFile(String file)
	{
		this.file = file;
	}

	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}

	@Override
	public void execute() throws BuildException
	{
		// Get file to merge into
		if (this.file == null || this.file.length() == 0)
		{
			throw new BuildException("Error: merged profile filename must be specified.");
		}
		else
		{
			if (verbose)
				System.out.println("Target profile file: " + this.file);
		}

		File profileFile = new File(this.file);

		File parentDir = profileFile.getAbsoluteFile().getParentFile();
		// Only the parent directory must exist; FileWriter creates the file or overwrites an
		// existing one.
		if (!parentDir.exists())
		{
			throw new BuildException("Output file directory \"" + parentDir.getAbsolutePath() + "\" does not exist!");
		}

		File[] profileFiles = getProfileFiles();

		if (verbose)
		{
			System.out.println("Found the following profile files:");
			for (File file : profileFiles)
				System.out.println(file.getName());
		}
		System.out.println("Merging " + profileFiles.length + " file(s)");

		String outputFileContent = combineProfileFiles(profileFiles);

		try {
			Writer writer = new BufferedWriter(new FileWriter(profileFile));
			writer.write(outputFileContent);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new BuildException("An error occurred while writing merged profile: " + profileFile.getAbsolutePath());
		}
	}

	/**
	 * Layers are appended in the order getProfileFiles returns the files and are never
	 * de-duplicated; only prefixes are.
	 */
	private String combineProfileFiles(File[] profileFiles)
	{
		// Create combined object
		JSONArray combinedLayers = new JSONArray();
		JSONArray combinedPrefixes = new JSONArray();
		for (File profile : profileFiles)
		{
			try
			{
				JSONObject dependencies = parseProfile(profile);
				// A null result means the file had no "dependencies =" line, so it adds nothing.
				if (dependencies != null)
				{
					JSONArray layers = (JSONArray) dependencies.get("layers");
					if (layers != null)
						combinedLayers.addAll(layers);
					JSONArray prefixes = (JSONArray) dependencies.get("prefixes");
					if (prefixes != null)
						combinedPrefixes.addAll(prefixes);
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				System.err.println("Warning: The following profile will be skipped because of an error while reading or parsing it: " + profile.getName());
			}
		}

		// De-duplication runs after every file is merged, so repeats across different profiles are
		// caught too.
		removeDuplicatePrefixes(combinedPrefixes);

		JSONObject combinedProfile = new JSONObject();
		combinedProfile.put("layers", combinedLayers);
		combinedProfile.put("prefixes", combinedPrefixes);

		try
		{
			// The "dependencies = " prefix puts back the declaration that parseProfile strips, so
			// the merged file can be read again by parseProfile.
			return "dependencies = " + combinedProfile.serialize(true);
		} catch (IOException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Each prefix entry is an array whose first element is the prefix name; one entry is kept per
	 * name, so ["dijit","../dijit"] followed by ["dijit","../other"] keeps only the first. Entries
	 * are collected first and removed afterwards so the list is not changed while it is being
	 * iterated.
	 */
	private void removeDuplicatePrefixes(JSONArray prefixes) {
		List<String> existingPrefixes = new ArrayList<String>();
		List<JSONArray> prefixesToRemove = new ArrayList<JSONArray>();
		Iterator<JSONArray> i = prefixes.iterator();
		while(i.hasNext()) {
			JSONArray nextArray = i.next();
			if(existingPrefixes.contains(nextArray.get(0))) {
				prefixesToRemove.add(nextArray);
			}
			else {
				existingPrefixes.add((String) nextArray.get(0));
			}
		}

		for(JSONArray array : prefixesToRemove) {
			prefixes.remove(array);
		}
	}
}

/*
 * Runs the two Dojo profile tasks against real files in a temporary folder, set up with an Ant
 * Project as a build would set them up. The merge test has MergeProfiles write one profile from a
 * folder of two, then reads that file back with the same class's parser to count layers and
 * prefixes. The up-to-date test points ProfilesUptodate at the same profiles and at a build-src
 * folder, and checks that the named property is set only once every layer file exists and is
 * newer.
 */
package psdi.webclient.system.dojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/**
 * The Dojo profile tasks run as an Ant build runs them: merging the profiles of a folder into
 * one, and telling whether the layers built from them are up to date.
 */
public class ProfileTasksTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both profiles are written as JavaScript rather than strict JSON: a leading line comment,
     * unquoted keys and single quotes. File a declares the maximo.js layer and the dijit and ibm
     * prefixes. File b declares extra.js and a second ibm prefix that points elsewhere, so the
     * merge has exactly one duplicate prefix to settle.
     */
    private File profiles() throws Exception
    {
        File dir = folder.newFolder("profiles");
        Files.writeString(new File(dir, "a.profile.js").toPath(), "// the web client's layer\n"
            + "dependencies = {\n layers: [{name: 'maximo.js', dependencies: ['ibm.tivoli']}],\n"
            + " prefixes: [['dijit', '../dijit'], ['ibm', '../ibm']]\n}\n");
        Files.writeString(new File(dir, "b.profile.js").toPath(),
            "dependencies = {layers: [{name: 'extra.js'}], prefixes: [['ibm', '../other']]}\n");
        return dir;
    }

    @Test
    public void mergeJoinsLayersAndKeepsTheFirstOfEachPrefix() throws Exception
    {
        Project project = new Project();
        project.init();
        MergeProfiles merge = new MergeProfiles();
        // The task needs its project before execute runs, because it logs and sets properties
        // through it.
        merge.setProject(project);
        merge.setDir(profiles().getPath());
        File merged = new File(folder.getRoot(), "merged.profile.js");
        merge.setToFile(merged.getPath());
        merge.execute();

        // A fresh MergeProfiles reads the output back, so the check goes through the same parser
        // that read the inputs.
        JSONObject result = new MergeProfiles().parseProfile(merged);
        assertEquals(2, ((JSONArray) result.get("layers")).size());
        JSONArray prefixes = (JSONArray) result.get("prefixes");
        // dijit and ibm give two prefixes, not three, because the ibm entry of file b does not
        // come in again.
        assertEquals(2, prefixes.size());
        assertEquals(1, prefixes.stream().filter(p -> ((JSONArray) p).get(0).equals("ibm")).count());
    }

    @Test
    public void layersAreUpToDateOnlyWhenEachIsBuiltAndNewer() throws Exception
    {
        File dir = profiles();
        File dojo = folder.newFolder("dojo");
        // The task looks for each built layer under build-src inside the Dojo folder.
        File buildSrc = new File(dojo, "build-src");
        buildSrc.mkdirs();
        Project project = new Project();
        project.init();
        ProfilesUptodate uptodate = new ProfilesUptodate();
        uptodate.setProject(project);
        uptodate.setDir(dir.getPath());
        uptodate.setDojoDir(dojo.getPath());
        uptodate.setProperty("layers.uptodate");

        // Only maximo.js is built, so extra.js, the layer of file b, is still missing.
        Files.writeString(new File(buildSrc, "maximo.js").toPath(), "");
        uptodate.execute();
        // When the layers are out of date the property is left unset, not set to "false".
        assertNull("a layer is missing", project.getProperty("layers.uptodate"));

        File extra = new File(buildSrc, "extra.js");
        Files.writeString(extra.toPath(), "");
        // A minute ahead makes both layer files strictly newer than the profiles that were just
        // written, whatever the timestamp resolution of the file system.
        long later = System.currentTimeMillis() + 60000;
        new File(buildSrc, "maximo.js").setLastModified(later);
        extra.setLastModified(later);
        // The same task instance runs again, now with both layers present and newer.
        uptodate.execute();
        assertEquals("true", project.getProperty("layers.uptodate"));
    }
}

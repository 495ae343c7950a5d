/*
 * Round-trips a build through a .kbf file in the public Download folder. Export writes the file
 * under the name typed into its dialog; import reads one back by typed name and appends it as a
 * new configuration. The second test writes three bad files by hand, then asks for one that does
 * not exist. Each is refused with its own toast, and nothing is stored.
 */
package com.zenlalia.kawculator.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.zenlalia.kawculator.AppTestBase;
import com.zenlalia.kawculator.Configuration;
import com.zenlalia.kawculator.R;
import com.zenlalia.kawculator.StorageInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ExportImportTest extends AppTestBase {

    private static final String PLAN = buildings(0, 6, 1, 85, 30, 1);

    /**
     * Export writes here and import reads from here, so the hand-written files must go in the same
     * folder.
     */
    private static File download(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /**
     * The import menu opens a dialog, and the typed text is the file name to read.
     */
    private void importFile(BuildListActivity list, String name) {
        menu(list, R.id.importBuild);
        typeInEditor(name);
    }

    private ArrayList<Configuration> stored() {
        return new StorageInterface(context).getConfigurations(BuildListActivity.account_id);
    }

    @Test
    public void anExportedBuildIsImportedAsANewBuildWithTheSameBuildingsAndColour() {
        BuildListActivity list = openBuildList("Plan", PLAN);
        BuildActivity build = openBuild(list, 0);
        menu(build, R.id.exportBuild);
        // Only the base name is typed, and the assertion below shows that ".kbf" is added to it.
        typeInEditor("round");
        assertTrue(download("round.kbf").exists());
        assertEquals("File \"round.kbf\" successfully saved in \"Download\" folder.", ShadowToast.getTextOfLatestToast());

        // The name typed differs in case from the exported one and has no extension, yet the test
        // expects the import to succeed.
        importFile(list, "Round");

        assertEquals(2, ((ListView) list.findViewById(R.id.mainListView)).getAdapter().getCount());
        Configuration original = stored().get(0);
        Configuration imported = stored().get(1);
        // The imported build keeps the name stored in the file ("Plan"), not the name typed to
        // find the file.
        assertEquals("Plan", imported.name);
        assertEquals(PLAN, imported.buildings);
        assertEquals(original.base_buildings, imported.base_buildings);
        assertEquals(original.color, imported.color);
        assertEquals(6, imported.buildingList[0].get(0).id);
    }

    @Test
    public void filesThatAreNotABuildOfThisVersionAreRefusedAndNothingIsAdded() throws IOException {
        // One template serves every bad file, with the version left as %s, so each file differs
        // from a valid build in a single way.
        String file = "{\"app_version\":\"%s\", \"name\":\"x\", \"buildings\":\"" + PLAN + "\", \"base_buildings\":\""
                + PLAN + "\", \"user_color\":\"#754c8e\"}";
        try (FileWriter out = new FileWriter(download("newer.kbf"))) {
            // The assertion at the first import shows that a version of 256 is refused as newer.
            out.write(String.format(file, "256"));
        }
        try (FileWriter out = new FileWriter(download("colour.kbf"))) {
            // A lower version is used here, so the only thing that can make the file invalid is
            // the colour string.
            out.write(String.format(file, "255").replace("#754c8e", "mauve"));
        }
        try (FileWriter out = new FileWriter(download("junk.kbf"))) {
            out.write("not a build");
        }
        BuildListActivity list = openBuildList();

        // Names are tried both with and without the extension.
        importFile(list, "newer.kbf");
        assertEquals("This build has been created with a newer version of KaWculator. Please update.",
                ShadowToast.getTextOfLatestToast());
        importFile(list, "colour");
        assertEquals("File does not contain a valid build.", ShadowToast.getTextOfLatestToast());
        importFile(list, "junk");
        assertEquals("File does not contain a valid build.", ShadowToast.getTextOfLatestToast());
        importFile(list, "gone");
        assertEquals("File not found in \"Download\" folder.", ShadowToast.getTextOfLatestToast());
        // None of the four refusals may leave a configuration behind.
        assertTrue(stored().isEmpty());
    }
}

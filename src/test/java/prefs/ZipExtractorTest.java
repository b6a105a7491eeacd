/*
 * Builds a zip with a top-level file, a nested file and an entry whose name climbs out through
 * "../". It unpacks the zip into a folder that does not yet exist, then checks that the first two
 * arrive with their folders made and that the third is not written above the target.
 */
package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unpacksNestedEntriesAndSkipsEscapingOnes() throws Exception {
        File zip = tmp.newFile("test.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each pair is an entry name and its contents.
            for (String[] e : new String[][] {{"test.json", "{}"}, {"images/q1/a.png", "png"}, {"../evil.txt", "x"}}) {
                out.putNextEntry(new ZipEntry(e[0]));
                out.write(e[1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File dir = new File(tmp.getRoot(), "out");
        // The target "out" is not created beforehand, so the extractor must make it and images/q1
        // itself.
        new ZipExtractor(zip.getPath(), dir.getPath() + File.separator).unzip();

        assertEquals("{}", Files.readString(new File(dir, "test.json").toPath()));
        assertEquals("png", Files.readString(new File(dir, "images/q1/a.png").toPath()));
        // From out/, "../evil.txt" would land in the temporary root, where it must not exist.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}

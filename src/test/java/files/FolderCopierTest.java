/*
 * Tests FolderCopier.copy using JUnit's TemporaryFolder. A source holding a nested binary file, a
 * text file and an empty folder is copied into a target that already holds a file of its own.
 * Afterwards the target must hold byte-equal copies and the empty folder and still keep its own
 * file, while the source keeps its files. A source that does not exist must throw IOException.
 */
package files;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FolderCopierTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesNestedFoldersIntoExistingTarget() throws IOException {
        File source = tmp.newFolder("old");
        byte[] big = new byte[20000];
        // The cast wraps i, so the bytes cycle through all 256 values. A copy that drops, reorders
        // or re-encodes bytes then fails the content comparison.
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        FileUtils.writeByteArrayToFile(new File(source, "a/b/photo.jpg"), big);
        FileUtils.writeStringToFile(new File(source, "note.txt"), "hi", StandardCharsets.UTF_8);
        new File(source, "empty").mkdir();
        File target = tmp.newFolder("new");
        FileUtils.writeStringToFile(new File(target, "kept.txt"), "kept", StandardCharsets.UTF_8);

        FolderCopier.copy(source, target);

        assertTrue(FileUtils.contentEquals(new File(source, "a/b/photo.jpg"), new File(target, "a/b/photo.jpg")));
        assertEquals("hi", FileUtils.readFileToString(new File(target, "note.txt"), StandardCharsets.UTF_8));
        assertTrue(new File(target, "empty").isDirectory());
        assertTrue(new File(target, "kept.txt").isFile());
        assertTrue(new File(source, "note.txt").isFile());
    }

    @Test(expected = IOException.class)
    public void missingSourceFails() throws IOException {
        FolderCopier.copy(new File(tmp.getRoot(), "none"), new File(tmp.getRoot(), "copy"));
    }
}

/*
 * Recursively copies a tree: it descends into each child, creates target folders as needed, and
 * streams plain files byte for byte.
 */
package files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a folder with its files and sub-folders, or a single file. */
public class FolderCopier {

    public static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            // An existing target folder is reused, so its extra files are kept and same-named
            // files are overwritten.
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot create folder " + target);
            }
            String[] children = source.list();
            // File.list gives null on an I/O error, and that is reported instead of copying
            // nothing.
            if (children == null) {
                throw new IOException("Cannot list folder " + source);
            }
            for (String child : children) {
                copy(new File(source, child), new File(target, child));
            }
        } else {
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // Gives the copy the source's timestamp. The boolean result is not checked.
            target.setLastModified(source.lastModified());
        }
    }
}

package io;

import java.io.File;
import java.io.IOException;

/**
 * A file that can create itself together with its missing parent directories.
 */
public class CFile extends File {

    public CFile(String path) {
        super(path);
    }

    public CFile(String parent, String child) {
        super(parent, child);
    }

    /**
     * Creates the parent directories when missing, then the empty file. False when the file
     * already existed.
     */
    public boolean createNewFileAndDirectory() throws IOException {
        File parent = getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return createNewFile();
    }
}

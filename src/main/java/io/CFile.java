package io;

import java.io.File;
import java.io.IOException;

/**
 * A file that can create itself together with its missing parent folders.
 */
public class CFile extends File {
    public CFile(String path) {
        super(path);
    }

    public CFile(String parent, String child) {
        super(parent, child);
    }

    /** True when the file exists afterwards. */
    public boolean createNewFileAndDirectory() {
        File parent = getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try {
            return createNewFile() || exists();
        } catch (IOException e) {
            return false;
        }
    }
}

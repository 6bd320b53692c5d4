package entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of photos found by PhotoScanner: its name and the paths of its photos.
 */
public class PhotoDirectory {
    public String directory;
    private final List<String> photoes = new ArrayList<>();

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public List<String> getPhotoes() {
        return photoes;
    }
}

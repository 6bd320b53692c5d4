package entities;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the device gallery: its name and the paths of the photos in it.
 */
public class PhotoDirectory {
    public String directory;
    private List<String> photoes = new ArrayList<>();

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * The live list; PhotoScanner adds the paths through it.
     */
    public List<String> getPhotoes() {
        return photoes;
    }
}

/*
 * Pairs a title with a Fragment; both are set in the constructor and only read afterward.
 */
package obj;

import androidx.fragment.app.Fragment;

public class FragmentEntry {
    private String title;
    private Fragment fragment;

    public FragmentEntry(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}

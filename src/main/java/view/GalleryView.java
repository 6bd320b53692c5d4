package view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A CRecyclerView of pictures, laid out as a grid unless cmode says otherwise.
 */
public class GalleryView extends CRecyclerView {
    public GalleryView(Context context) {
        super(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

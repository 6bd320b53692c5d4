package view;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.host.SimpleRefreshListener;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CSmoothRefreshLayoutTest {

    @Test
    public void tryRefreshStartsOneRefreshOfTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CSmoothRefreshLayout layout = new CSmoothRefreshLayout(activity);
        layout.addView(new View(activity));
        final int[] refreshes = {0};
        layout.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onRefreshing() {
                refreshes[0]++;
            }

            @Override
            public void onLoadingMore() {
            }
        });
        // Asked for before the screen is laid out, as the screens do in initView.
        layout.tryRefresh();
        activity.setContentView(layout);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        layout.tryRefresh();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(1, refreshes[0]);
    }
}

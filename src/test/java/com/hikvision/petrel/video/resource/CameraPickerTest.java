/*
 * Drives the camera picker bubble in a live preview session backed by a local platform server. The
 * tests cover opening the picker from the first window, walking the area tree, searching, managing
 * favourites and recovering from a failed load. Each test opens a LiveSession in
 * try-with-resources, so the session is closed even when an assertion fails. The LiveSession
 * helpers click views, wait for text or a window state, and drain the main looper. That a camera
 * plays is checked by waiting for window 0 to reach state 3.
 */
package com.hikvision.petrel.video.resource;

import static com.hikvision.petrel.video.player.preview.LiveSession.awaitState;
import static com.hikvision.petrel.video.player.preview.LiveSession.awaitText;
import static com.hikvision.petrel.video.player.preview.LiveSession.click;
import static com.hikvision.petrel.video.player.preview.LiveSession.find;
import static com.hikvision.petrel.video.player.preview.LiveSession.findText;
import static com.hikvision.petrel.video.player.preview.LiveSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.player.preview.LiveSession;
import com.hikvision.petrel_main.TestPlatform;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CameraPickerTest {

    /**
     * Clicks window 0's add-channel image and idles so the picker is attached. It then searches
     * the main activity's decor view for the picker, so callers get the same view tree the user
     * sees.
     */
    private static CameraResourceView openPicker(LiveSession s) {
        s.window(0).findViewById(R.id.player_add_channel_image).performClick();
        idle();
        return find(s.main.get().getWindow().getDecorView(), CameraResourceView.class);
    }

    /**
     * Climbs from the area name to its parent row and reads number_text there, so the name view
     * passed in must be the one inside that row.
     */
    private static String count(TextView areaName) {
        return ((TextView) ((View) areaName.getParent()).findViewById(R.id.number_text)).getText().toString();
    }

    @Test
    public void treeFromTheRootDownToACameraThatThenPlays() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            CameraResourceView picker = openPicker(s);
            TextView mainBuilding = awaitText(picker, "Main building");
            // The bubble lies inside the control area below the windows, whole.
            LiveSession.assertWhollyShown(picker);
            // Areas show online/total of the cameras beneath them, sub-areas included.
            assertEquals("4/4", count(mainBuilding));
            // Outdoor has three cameras beneath it, two of them online.
            assertEquals("2/3", count(awaitText(picker, "Outdoor")));
            click(mainBuilding);
            click(awaitText(picker, "Second floor"));
            // Waiting for Corridor makes sure Second floor's level has loaded before Gate west is
            // tapped.
            awaitText(picker, "Corridor");
            click(awaitText(picker, "Gate west"));
            // The play button plays the selected camera in window 0, and the test passes once that
            // window reports state 3.
            picker.findViewById(R.id.resource_play_view).performClick();
            awaitState(s.window(0), 3);
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // the results list needs a taller control area than 320x470 dp has
    public void searchLoadsMorePagesAndPlaysAResult() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            CameraResourceView picker = openPicker(s);
            ((ViewPager) picker.findViewById(R.id.view_pager)).setCurrentItem(2);
            ((EditText) picker.findViewById(R.id.search_edit)).setText("  GATE ");
            picker.findViewById(R.id.search_view).performClick();
            click(awaitText(picker, "Gate east"));
            // Both gates are in the first page of results.
            assertTrue(findText(picker, "Gate west") != null);
            // Scrolled to the end, the footer asks for the next page.
            RecyclerView results = find(find(picker, com.hikvision.petrel.video.resource.view.SearchCameraView.class),
                    RecyclerView.class);
            results.scrollToPosition(results.getAdapter().getItemCount() - 1);
            // The load-more footer asks for the next page of the trimmed keyword.
            final LiveSession session = s;
            LiveSession.await("page 2", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // lastBody gives the latest request body for that endpoint; the match needs
                    // curPage sent as the string "2" right after the trimmed keyword.
                    return session.server.lastBody("searchCameraResource").contains("\"keyword\":\"GATE\",\"curPage\":\"2\"");
                }
            });
            picker.findViewById(R.id.resource_play_view).performClick();
            awaitState(s.window(0), 3);
        }
    }

    @Test
    public void favouritesListNewestFirstAndARefusedOneOffersRemoval() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            CameraResourceView picker = openPicker(s);
            // The same collect button adds the selected camera to favourites and, on the
            // favourites page, removes it.
            View collect = picker.findViewById(R.id.resource_collect_view);
            click(awaitText(picker, "Main building"));
            click(awaitText(picker, "Gate east"));
            collect.performClick();
            click(awaitText(picker, "Outdoor"));
            click(awaitText(picker, "Removed camera"));
            collect.performClick();
            ((ViewPager) picker.findViewById(R.id.view_pager)).setCurrentItem(1);
            idle();
            View list = find(picker, com.hikvision.petrel.video.resource.view.CollectCameraView.class);
            TextView removed = awaitText(list, "Removed camera");
            RecyclerArrayAdapter<?> favourites = (RecyclerArrayAdapter<?>) find(list, RecyclerView.class).getAdapter();
            assertEquals(2, favourites.getCount());
            // The newest favourite is listed first, so Removed camera, collected after Gate east,
            // is item 0.
            assertEquals("Removed camera", ((SubCamera) favourites.getItem(0)).getName());

            // The server refuses it (130201): the dialog offers to remove the favourite.
            click(removed);
            picker.findViewById(R.id.resource_play_view).performClick();
            // The refusal arrives from the server asynchronously, so the test waits until the
            // latest dialog is an AlertDialog.
            LiveSession.await("dialog", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof AlertDialog;
                }
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Confirming the dialog drops the favourite, which leaves only Gate east.
            assertEquals(1, favourites.getCount());
            assertEquals("Gate east", ((SubCamera) favourites.getItem(0)).getName());

            // Removed by hand with the same button on the favourites page.
            openPicker(s);
            click(awaitText(list, "Gate east"));
            collect.performClick();
            // The removal shows in the adapter at once, without an idle.
            assertEquals(0, favourites.getCount());
        }
    }

    @Test
    public void aPullReloadsTheTreeAndAfterAFailureATapOnTheErrorDoes() throws Exception {
        try (LiveSession s = LiveSession.open()) {
            CameraResourceView picker = openPicker(s);
            awaitText(picker, "Main building");
            // The port is kept so that a new server can be started on it once the current one is
            // closed.
            int port = s.server.getPort();
            s.server.close();
            // A pull on the tree ends in the refresh listener; the reload fails with the server gone.
            SwipeRefreshLayout tree = (SwipeRefreshLayout) picker.findViewById(R.id.resource_container);
            // SwipeRefreshLayout keeps its listener in the private field mListener; reflection
            // fetches it so that onRefresh can be called directly in place of a pull gesture.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(tree)).onRefresh();
            final TextView error = (TextView) picker.findViewById(R.id.error_text);
            LiveSession.await("error", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return error.isShown();
                }
            });
            assertEquals(picker.getContext().getString(R.string.video_resource_load_error), error.getText().toString());
            try (PlatformServer again = new PlatformServer(port)) {
                // Auto-login is switched off and the test logs in again against the new server
                // before tapping the error text.
                InfoCache.getIns().setAutoLogin(false);
                TestPlatform.login("admin", "Petrel2024");
                error.performClick();
                awaitText(picker, "Main building");
                // A successful reload hides the error view again.
                assertFalse(error.isShown());
            }
        }
    }
}

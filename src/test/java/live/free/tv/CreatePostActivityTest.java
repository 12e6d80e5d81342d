/*
 * Drives CreatePostActivity, built by Robolectric with a thread-info JSON extra and an author
 * extra, through its posting rules. The test registers itself on the default EventBus, so each
 * CommentRequest the screen posts lands in the posted list through onComment. Tests check the
 * ten-character minimum, the request handed on with both extras, and that a link preview and a
 * picked photo replace each other. The photo path goes through the permission request, the image
 * picker result and the cancel icon.
 */
package live.free.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import comments.CommentRequest;
import live.free.tv_tw.TestSupport;

/** The write-a-post screen as the host starts it, with the thread info and author extras. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostActivityTest {

    /**
     * Holds a real PNG file for the photo test; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled only by onComment, while this test instance is registered between setUp and tearDown.
     */
    public final List<CommentRequest> posted = new ArrayList<>();
    private CreatePostActivity activity;

    /**
     * EventBus finds this method through the annotation and calls it for every CommentRequest
     * posted while this instance is registered.
     */
    @Subscribe
    public void onComment(CommentRequest request) {
        posted.add(request);
    }

    @Before
    public void setUp() {
        // Registering before the activity is built means nothing the screen posts while starting
        // can be missed.
        EventBus.getDefault().register(this);
        // The thread info is passed as a JSON string; the long-post test reads threadId t1 back
        // from the request as a parsed object.
        Intent intent = new Intent().putExtra("commentThreadInfo", "{\"threadId\":\"t1\"}").putExtra("by", "u1");
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready for clicks.
        activity = Robolectric.buildActivity(CreatePostActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // The default EventBus lives for the whole test JVM; without this, old test instances
        // would keep collecting later tests' posts.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void longPostIsHandedOnAndCloses() throws Exception {
        // 22 characters, past the 10-character minimum, so the post is accepted.
        activity.mCommentEditText.setText("Ten or more characters");
        activity.mPostTextView.performClick();
        assertEquals(1, posted.size());
        CommentRequest request = posted.get(0);
        assertEquals("t1", request.commentThreadInfo.getString("threadId"));
        assertEquals("Ten or more characters", request.comment);
        assertEquals("u1", request.by);
        // A successful post closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortPostShowsTheMinimumAndStays() {
        // Nine characters, one short of the minimum, so the screen refuses the post.
        activity.mCommentEditText.setText("too short");
        activity.mPostTextView.performClick();
        // Runs whatever the click left on the main looper before the latest toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Write at least 10 characters", ShadowToast.getTextOfLatestToast());
        assertTrue(posted.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void linkAndPhotoExcludeEachOther() throws Exception {
        File png = tmp.newFile("photo.png");
        // A 2×2 RGB image gives the picker result a file that really decodes as a picture.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // The add-photo tap asks for the read permission, then opens the picker (request 501);
        // its answer shows the photo.
        activity.mAddPhotoLinearLayout.performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        // Robolectric doesn't answer permission requests itself. The test grants the permission,
        // then delivers the result to the activity by hand.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(501, pick.requestCode);
        assertEquals("image/*", pick.intent.getType());
        // Delivers the picked file's URI to the activity's result handler as if the picker had
        // returned it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(png.getPath(), activity.photoPath);
        assertEquals(View.VISIBLE, activity.mPhotoViewGroup.getVisibility());

        // A link typed in the text shows its preview (the page's title) and clears the photo.
        String link = TestSupport.startApi().baseUrl() + "pages/hello";
        // Only the URL inside the text is picked out as linkUrl; the words around it are left out.
        activity.mCommentEditText.setText("look at " + link + " now");
        assertEquals(link, activity.linkUrl);
        assertEquals(View.VISIBLE, activity.mLinkConstraintLayout.getVisibility());
        assertEquals(View.GONE, activity.mPhotoViewGroup.getVisibility());
        assertEquals("", activity.photoPath);
        // The title arrives after a network round trip, so the main looper is run until it shows,
        // for up to 5 s.
        TestSupport.idleUntil(() -> "pages/hello".equals(activity.mLinkTitleTextView.getText().toString()), 5000);
        assertEquals(View.VISIBLE, activity.mLinkIconImageView.getVisibility());

        // A photo picked again clears the link; the cancel icon then removes the photo.
        activity.onActivityResult(501, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("", activity.linkUrl);
        assertEquals(View.GONE, activity.mLinkConstraintLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mPhotoViewGroup.getVisibility());
        activity.mCancelPhotoImageView.performClick();
        assertEquals(View.GONE, activity.mPhotoViewGroup.getVisibility());
        assertEquals("", activity.photoPath);
        // Cancelling also drops the image itself, not only the container's visibility.
        assertNull(activity.mPhotoImageView.getDrawable());
    }
}

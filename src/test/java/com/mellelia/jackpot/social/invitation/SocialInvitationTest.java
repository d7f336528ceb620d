/*
 * Robolectric tests of SocialInvitation's static share methods, each run against a newly launched
 * JackpotActivity. They cover the share-list dialog, the intent each network's share starts, and
 * the invitation page opened once. Started intents are taken from the activity's shadow, and the
 * callbacks to Unity are read from the stub's "Unity" log tag.
 */
package com.mellelia.jackpot.social.invitation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.mellelia.jackpot.JackpotActivity;
import com.mellelia.jackpot.JackpotActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SocialInvitationTest {

    private JackpotActivity activity;

    @Before
    public void launch() {
        activity = JackpotActivityTest.launch(null).get();
    }

    private Intent started() {
        // Returns the oldest started intent not yet read, or null when there is none. Each call
        // consumes one, so a null right after a share proves nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String lastUnityMessage() {
        // Returns the newest "Unity" log entry. It throws if nothing has been logged for that tag
        // yet.
        return ShadowLog.getLogsForTag("Unity").get(ShadowLog.getLogsForTag("Unity").size() - 1).msg;
    }

    /**
     * Registers a fake activity of the given package as a handler of text/plain ACTION_SEND, with
     * class name package + ".Send", so package-manager queries for that intent find it.
     */
    private void installSendActivity(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void shareListSendsTheChoiceOrTheCancelToUnity() {
        // The labels are passed as Twitter, Facebook, LINE, Mail, Other, but the dialog lists
        // Facebook first. Item indices follow the shown order.
        SocialInvitation.showShareList("Share", "Twitter", "Facebook", "LINE", "Mail", "Other");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"Facebook", "Twitter", "LINE", "Mail", "Other"},
                shadowOf(dialog).getItems());
        // Item 1 in the shown order is Twitter, not Facebook, which was the second argument.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("PlatformMessageReceiver.SocialInvitationShareViaTwitter()", lastUnityMessage());
        // A second click on the same dialog is reported too: item 0 is Facebook.
        shadowOf(dialog).clickOnItem(0);
        assertEquals("PlatformMessageReceiver.SocialInvitationShareViaFacebook()", lastUnityMessage());

        SocialInvitation.showShareList("Share", "Twitter", "Facebook", "LINE", "Mail", "Other");
        // cancel() delivers its callback through a message on the main looper. The looper must be
        // idled before the cancel reaches Unity.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PlatformMessageReceiver.SocialInvitationCancel()", lastUnityMessage());
    }

    @Test
    public void twitterOpensTheTweetPage() {
        SocialInvitation.shareViaTwitter("Join me & play");
        // Spaces become %20 and & becomes %26, so the text cannot break the query: "Join me &
        // play" becomes Join%20me%20%26%20play.
        assertEquals("https://twitter.com/intent/tweet?text=Join%20me%20%26%20play", started().getDataString());
    }

    @Test
    public void lineAndFacebookUseTheirSendActivityElseTheStore() {
        SocialInvitation.shareViaLine("hello");
        // No app answers LINE's send intent yet, so its store page is opened instead. The same
        // holds for Facebook just below.
        assertEquals("market://details?id=jp.naver.line.android", started().getDataString());
        SocialInvitation.shareViaFacebook("https://game.example/i/1");
        assertEquals("market://details?id=com.facebook.katana", started().getDataString());

        installSendActivity("jp.naver.line.android");
        installSendActivity("com.facebook.katana");
        SocialInvitation.shareViaLine("hello");
        Intent line = started();
        assertEquals("jp.naver.line.android.Send", line.getComponent().getClassName());
        assertEquals("hello", line.getStringExtra(Intent.EXTRA_TEXT));
        // The send intent for an installed app carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, line.getFlags());
        SocialInvitation.shareViaFacebook("https://game.example/i/1");
        Intent facebook = started();
        assertEquals("com.facebook.katana.Send", facebook.getComponent().getClassName());
        assertEquals("https://game.example/i/1", facebook.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emailAttachesOnlyAGivenFileAndOtherSendsText() {
        // An empty path counts as no attachment, so no EXTRA_STREAM is added.
        SocialInvitation.shareViaEmail("Play with me", "Invitation", "");
        Intent mail = started();
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Invitation", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play with me", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));

        SocialInvitation.shareViaEmail("Play with me", "Invitation", "/sdcard/shot.png");
        assertEquals(Uri.parse("file:///sdcard/shot.png"), started().getParcelableExtra(Intent.EXTRA_STREAM));

        SocialInvitation.shareViaOther("https://game.example/i/1");
        Intent other = started();
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertEquals("text/plain", other.getType());
        assertEquals("https://game.example/i/1", other.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void invitationPageOpensOnFirstBootOnly() {
        SocialInvitation.lookUpInvitation("https://game.example/invite");
        assertEquals("https://game.example/invite", started().getDataString());
        SocialInvitation.lookUpInvitation("https://game.example/invite");
        // A second lookup in the same activity starts nothing.
        assertNull(started());

        // This relaunch creates a new activity in the same test, yet the lookup still starts
        // nothing, so the once-only mark outlives the activity.
        launch();
        SocialInvitation.lookUpInvitation("https://game.example/invite");
        assertNull(started());
    }
}

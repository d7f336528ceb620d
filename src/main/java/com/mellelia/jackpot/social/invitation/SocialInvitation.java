/*
 * Invitation sharing for the Unity side, in two steps: showShareList lets the user pick a channel
 * and reports the choice to Unity as a message, and Unity then calls the matching public shareVia
 * method. Each public method uses UnityPlayer.currentActivity and hands off to a private overload
 * that takes the activity. Facebook and Line are reached through generateSendIntent, which
 * resolves that app's send activity; if the app is missing, its Play Store page opens instead.
 * lookUpInvitation opens a page only on the first call ever, tracked in private preferences.
 */
package com.mellelia.jackpot.social.invitation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources.NotFoundException;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.mellelia.jackpot.Log;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public class SocialInvitation {

	private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

	/**
	 * Indices into the dialog's item array, which lists Facebook, Twitter, Line, email, other, an
	 * order that differs from the parameter order of showShareList.
	 */
	private static final int LIST_ITEM_FACEBOOK = 0;
	private static final int LIST_ITEM_TWITTER = 1;
	private static final int LIST_ITEM_LINE = 2;
	private static final int LIST_ITEM_EMAIL = 3;
	private static final int LIST_ITEM_OTHER = 4;

	private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";

	private static final String PLAY_STORE_DETAILS_URI = "market://details?id=";

	private static final String TWITTER_TWEET_URI = "https://twitter.com/intent/tweet?text=";

	private static final String PREF_NAME = "friends_invitation";
	private static final String PREF_KEY_FIRST_BOOT = "PREF_KEY_FIRST_BOOT";

	public static void showShareList(
			@NonNull final String title,
			@NonNull final String twitterButtonText,
			@NonNull final String facebookButtonText,
			@NonNull final String lineButtonText,
			@NonNull final String emailButtonText,
			@NonNull final String otherButtonText) {

		Log.d(
			"Invitation.showShareList("
			+ title + ", "
			+ twitterButtonText + ", "
			+ facebookButtonText + ", "
			+ lineButtonText + ", "
			+ emailButtonText + ", "
			+ otherButtonText + ")");

		final Activity currentActivity = UnityPlayer.currentActivity;

		// runOnUiThread lets callers on other threads, such as Unity's, show the dialog.
		currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				new AlertDialog.Builder(
						new ContextThemeWrapper(currentActivity, android.R.style.Theme_Holo_Light_Dialog))
				// title
				.setTitle(title)
				// select item
				.setItems(new String[]{
						facebookButtonText,
						twitterButtonText,
						lineButtonText,
						emailButtonText,
						otherButtonText},
						// dialogInterface.onClick().
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Choosing an item dismisses the dialog without cancelling it, so
								// each showing sends at most one of these messages or the cancel
								// message.
								switch (which) {

								case LIST_ITEM_FACEBOOK:
									sendPlatformMessage("SocialInvitationShareViaFacebook");
									break;

								case LIST_ITEM_TWITTER:
									sendPlatformMessage("SocialInvitationShareViaTwitter");
									break;

								case LIST_ITEM_LINE:
									sendPlatformMessage("SocialInvitationShareViaLine");
									break;

								case LIST_ITEM_EMAIL:
									sendPlatformMessage("SocialInvitationShareViaEmail");
									break;

								case LIST_ITEM_OTHER:
									sendPlatformMessage("SocialInvitationShareViaOther");
									break;
								default:
									break;
								}
							}

								// dialogInterface.onCancel().
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Sent when the user backs out or touches outside, so no channel
								// is chosen.
								sendPlatformMessage("SocialInvitationCancel");
							}

						}).create().show();

			}// run().
		});

	}

	public static void shareViaTwitter(@NonNull final String message) {
		shareViaTwitter(message, UnityPlayer.currentActivity);
	}

	private static void shareViaTwitter(@NonNull final String message, @NonNull final Activity activity) {
		// Uri.encode percent-escapes the text, so "hi there" becomes "hi%20there" and stays intact
		// as a query value.
		String uriStr = TWITTER_TWEET_URI + Uri.encode(message);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));

		activity.startActivity(intent);
	}

	public static void shareViaLine(@NonNull final String message) {
		shareViaLine(message, UnityPlayer.currentActivity);
	}

	private static void shareViaLine(@NonNull final String message, @NonNull final Activity activity) {
		try {
			Intent intent = generateSendIntent(LINE_PACKAGE_NAME, "text/plain", activity);

			// NEW_TASK with CLEAR_TOP opens Line's send screen in its own task and clears any
			// activities above it if it is already there.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra(Intent.EXTRA_TEXT, message);

			activity.startActivity(intent);
		}

		// Line is not installed on the device, launch play store.
		catch (NotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(PLAY_STORE_DETAILS_URI + LINE_PACKAGE_NAME)));
		}
	}

	public static void shareViaFacebook(@NonNull final String invitationUrl) {
		shareViaFacebook(invitationUrl, UnityPlayer.currentActivity);
	}

	private static void shareViaFacebook(@NonNull final String invitationUrl, @NonNull final Activity activity) {
		try {
			Intent intent = generateSendIntent(FACEBOOK_PACKAGE_NAME, "text/plain", activity);

			intent.putExtra(Intent.EXTRA_TEXT, invitationUrl);

			activity.startActivity(intent);
		}

		// Facebook is not installed on the device, launch play store.
		catch (NotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(PLAY_STORE_DETAILS_URI + FACEBOOK_PACKAGE_NAME)));
		}
	}

	public static void shareViaEmail(@NonNull final String message, @NonNull final String title,
			@NonNull final String imagePath) {
		shareViaEmail(message, title, imagePath, UnityPlayer.currentActivity);
	}

	private static void shareViaEmail(@NonNull final String message, @NonNull final String title,
			@Nullable final String imagePath, @NonNull final Activity activity) {

		Log.d(
			"SocialInvitation.shareViaEmail("
			+ message + ", "
			+ title + ", "
			+ imagePath + ", activity"
			+ ")");

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// The rfc822 type asks for apps that handle e-mail messages.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		// isEmpty covers both null and "", so the attachment is optional even though the public
		// overload marks imagePath non-null.
		if (TextUtils.isEmpty(imagePath) == false) {
			File imageFile = new File(imagePath);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		}

		activity.startActivity(intent);
	}

	public static void shareViaOther(@NonNull final String invitationUrl) {
		shareViaOther(invitationUrl, UnityPlayer.currentActivity);
	}

	private static void shareViaOther(@NonNull final String invitationUrl, @NonNull final Activity activity) {

		// The send is not aimed at any app, so the system picks, or asks the user to pick, among
		// apps that accept plain text.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, invitationUrl);

		activity.startActivity(intent);
	}

	public static void lookUpInvitation(@NonNull final String pageUrl) {

		Log.d("SocialInvitation.lookUpInvitation(" + pageUrl + ")");

		final Activity currentActivity = UnityPlayer.currentActivity;

		final SharedPreferences pref = getSharedPreferences(currentActivity);

		// Defaults to true, so the first call on a fresh install opens the page and every later
		// call does nothing.
		final boolean boot = pref.getBoolean(PREF_KEY_FIRST_BOOT, true);

		if (boot) {
			Log.d("first boot");

			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(pageUrl));

			// The flag is cleared before startActivity, so the page is not offered again even if
			// launching it throws.
			pref.edit().putBoolean(PREF_KEY_FIRST_BOOT, false).apply();

			currentActivity.startActivity(intent);
		}
	}

	/*
	 * -- other method.
	 */
	/* generate Send Intent. */
	@NonNull
	private static Intent generateSendIntent(
			@NonNull final String packageName,
			@NonNull final String type,
			@NonNull final Activity activity) throws NotFoundException {

		// Resolves the ACTION_SEND handlers for the MIME type and takes the first activity in
		// packageName. The result is the same send intent made explicit with that component, and
		// callers add their extras to it.
		String activityName = null;

		final PackageManager pm = activity.getPackageManager();

		// Basic send intent.
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType(type);

		// Get resolveInfo.
		List<ResolveInfo> resolves = pm.queryIntentActivities(intent,
								PackageManager.MATCH_DEFAULT_ONLY);

		ActivityInfo activityinfo = null;

		// MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents; the first match
		// wins, so an app with several send activities gets whichever one the list holds first.
		for (ResolveInfo info : resolves) {
			activityinfo = info.activityInfo;

			if (activityinfo.packageName.equals(packageName)) {
				activityName = activityinfo.name;
				break;
			}
		}

		if (activityName == null) {
			// Resources.NotFoundException serves as the unchecked not-installed signal that the
			// share methods catch to open the Play Store.
			throw new NotFoundException("package name: " + packageName + ", type: " + type);
		}
		ComponentName componentName = new ComponentName(packageName, activityName);

		// Send intent targeted at the found activity.
		return intent.setComponent(componentName);
	}

	private static void sendPlatformMessage(String objectMethod) {
		// These events carry no payload, so the value is an empty string.
		sendPlatformMessage(objectMethod, "");
	}

	private static void sendPlatformMessage(String objectMethod, String value) {
		// Every event goes to the PlatformMessageReceiver game object, the same receiver the
		// URL-launch message uses.
		UnityPlayer.UnitySendMessage("PlatformMessageReceiver", objectMethod, value);
	}

	@NonNull
	private static SharedPreferences getSharedPreferences(@NonNull Context context) {
		// A private file named friends_invitation, used here only for the first-boot flag.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}

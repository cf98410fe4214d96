package com.allevan.android.goevent.modules.photos;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.contentServer;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.lastStartedActivity;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static com.allevan.android.goevent.ContentRun.screen;
import static com.allevan.android.goevent.ContentRun.webContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allevan.android.goevent.goframework.util.GOUtils;
import com.ixbetra.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoSendTest {

	private ContentServer server;

	@Before
	public void startApp() throws Exception {
		freshApp(true, true);
		app().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().remove(GOUtils.getTermOfUseKey()).commit();
		server = contentServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The sending screen of a photo just taken for album 1, as PhotosListFragment opens it on the camera's result. */
	private static Activity sendScreen() throws Exception {
		File photo = new File(app().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent intent = new Intent(app(), PhotoSendActivity.class)
				.putExtra(PhotoSendActivity.EXTRA_ALBUM_TITLE, "Opening day")
				.putExtra(PhotoSendActivity.EXTRA_ALBUM_ID, "1")
				.putExtra(PhotoSendActivity.EXTRA_PHOTO_PATH, photo.getPath())
				.putExtra(PhotoSendActivity.EXTRA_SHOW_TOAST, false);
		return open(intent).get();
	}

	/** Answers the terms of use that the sending screen opened first, with that button. */
	private static void answerTerms(Activity send, int button) throws Exception {
		Intent termsIntent = lastStartedActivity();
		Activity terms = open(termsIntent).get();
		assertTrue(webContent(screen(terms, TermsOfUseFragment.class)).contains("By sending a photo you let Samplefest show it"));
		terms.findViewById(button).performClick();
		assertTrue(terms.isFinishing());
		shadowOf(send).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);
	}

	private static void fill(Activity send, String title, String author) {
		((EditText) send.findViewById(R.id.photo_send_title)).setText(title);
		((EditText) send.findViewById(R.id.photo_send_author_value)).setText(author);
		send.findViewById(R.id.photo_send_validate).performClick();
	}

	private static String notification() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(51966).extras.getString(Notification.EXTRA_TEXT);
	}

	/**
	 * The photo upload: the terms of use come first; once accepted, the photo with its title and author is posted
	 * to its album on api1 (PhotoSendService), and a notification says that it waits for review.
	 */
	@Test
	public void photoIsSentToItsAlbumOnceTheTermsAreAccepted() throws Exception {
		Activity send = sendScreen();
		answerTerms(send, R.id.button_validate);
		assertTrue(app().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(GOUtils.getTermOfUseKey(), false));
		assertEquals("Opening day", ((TextView) send.findViewById(R.id.photo_send_album_value)).getText().toString());

		fill(send, "Sunset over the lake", "Ana Ruiz");
		assertTrue(send.isFinishing());
		assertEquals(1, runStartedServices(PhotoSendService.class));
		assertEquals("Your photo is waiting for review.", notification());
	}

	/**
	 * The rules of the sending screen: refused terms close it; once accepted they are not asked again; a photo
	 * needs a title and an author, of 200 and 50 characters at most; a failed upload is reported.
	 */
	@Test
	public void termsFieldsAndAFailedUpload() throws Exception {
		Activity refused = sendScreen();
		answerTerms(refused, R.id.button_cancel);
		assertTrue(refused.isFinishing());

		answerTerms(sendScreen(), R.id.button_validate);
		Activity send = sendScreen();
		assertEquals(null, lastStartedActivity());

		fill(send, "Sunset", " ");
		assertEquals("A title and an author are needed", toast());
		fill(send, new String(new char[201]).replace('\0', 'a'), "Ana Ruiz");
		assertEquals("The title or the author is too long (200 and 50 characters at most)", toast());
		assertFalse(send.isFinishing());

		server.stop();
		fill(send, "Sunset", "Ana Ruiz");
		runStartedServices(PhotoSendService.class);
		assertEquals("An error occurred, please try again", notification());
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
	}
}

package com.allevan.android.goevent.modules;

import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.lastStartedActivity;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.ContentRun.infosPage;
import static com.allevan.android.goevent.ContentRun.tapLink;
import static com.allevan.android.goevent.ContentRun.webContent;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allevan.android.goevent.modules.ar.AugmentedRealityFragment;
import com.allevan.android.goevent.modules.editorial.HtmlFragment;
import com.allevan.android.goevent.modules.musicquiz.QuizAudioFragment;
import com.allevan.android.goevent.modules.photobooth.PhotoFrameFragment;
import com.allevan.android.goevent.modules.puzzle.TaquinFragment;
import com.allevan.android.goevent.modules.qrscanner.QRCodeFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderWelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FestivalFunTest {

	/**
	 * The Infos page "Festival fun" links the music recommender, the photo frame and the augmented reality screens; the
	 * page "Games and more" the music quiz, the sliding puzzle and the QR code scanner (their tests open those links).
	 */
	@Test
	public void festivalFunAndGamesLinksOpenTheirScreens() throws Exception {
		assertLinks("Festival fun", new Object[][] {{"internal://feature/musicrecommender", MusicRecommenderWelcomeFragment.class},
				{"internal://feature/photoframe", PhotoFrameFragment.class},
				{"internal://feature/augmentedreality", AugmentedRealityFragment.class}});
		assertLinks("Games and more", new Object[][] {{"internal://feature/quizaudio", QuizAudioFragment.class},
				{"internal://feature/taquin", TaquinFragment.class}, {"internal://feature/qrcode", QRCodeFragment.class}});
	}

	private static void assertLinks(String title, Object[][] links) throws Exception {
		freshApp(true, true);
		HtmlFragment page = infosPage(launch().get(), title);
		String html = webContent(page);
		for (Object[] link : links) {
			assertTrue(html.contains("href=\"" + link[0] + "\""));
			tapLink(page, (String) link[0]);
			assertSame(link[1], lastStartedActivity().getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
		}
	}
}

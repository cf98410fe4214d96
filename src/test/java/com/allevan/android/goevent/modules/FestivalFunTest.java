package com.allevan.android.goevent.modules;

import static com.allevan.android.goevent.ContentRun.lastStartedActivity;
import static com.allevan.android.goevent.ContentRun.tapLink;
import static com.allevan.android.goevent.ContentRun.webContent;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allevan.android.goevent.ContentRun;
import com.allevan.android.goevent.modules.ar.AugmentedRealityFragment;
import com.allevan.android.goevent.modules.editorial.HtmlFragment;
import com.allevan.android.goevent.modules.photobooth.PhotoFrameFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderWelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FestivalFunTest {

	/** The Infos page "Festival fun" links the music recommender, the photo frame and the augmented reality screens. */
	@Test
	public void festivalFunLinksOpenTheirScreens() throws Exception {
		HtmlFragment page = ContentRun.infosPage(ContentRun.launch(), "Festival fun");
		String html = webContent(page);
		Object[][] links = {{"internal://feature/musicrecommender", MusicRecommenderWelcomeFragment.class},
				{"internal://feature/photoframe", PhotoFrameFragment.class},
				{"internal://feature/augmentedreality", AugmentedRealityFragment.class}};
		for (Object[] link : links) {
			assertTrue(html.contains((String) link[0]));
			tapLink(page, (String) link[0]);
			assertSame(link[1], lastStartedActivity().getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
		}
	}
}

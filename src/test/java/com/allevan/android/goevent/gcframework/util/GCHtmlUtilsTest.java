package com.allevan.android.goevent.gcframework.util;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import android.content.Context;

import com.allevan.android.goevent.goframework.util.GOFileUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GCHtmlUtilsTest {

	/** An HTML text's image:// links point at the downloaded resources when they hold the file, else at the bundled assets. */
	@Test
	public void imageLinksResolveToDownloadedFileOrAsset() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File downloaded = new File(GOFileUtils.getResourcesPath(context), "Design/logo.png");
		downloaded.getParentFile().mkdirs();
		downloaded.createNewFile();

		String html = GCHtmlUtils.getPreparedWebContent(context, "<img src=\"image://Design/logo.png\"/><img src=\"image://Images/map.png\"/>",
				"text", "text", "text", "text", "text", "text", "text", "text", "text", "text");

		assertTrue(html, html.contains("src=\"file://" + downloaded.getAbsolutePath() + "\""));
		assertTrue(html, html.contains("src=\"file:///android_asset/Images/map.png\""));
	}
}

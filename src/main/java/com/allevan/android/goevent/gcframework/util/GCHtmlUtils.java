package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GCHtmlUtils {

	/**
	 * Scratch buffer reused by htmlColor; it is cleared at the start of each call, and toString
	 * copies its contents out, so an earlier result does not change when the buffer is reused.
	 */
	private static StringBuilder colorBuilder = new StringBuilder();
	
	/**
	 * Asynchronous entry point: the page is built with the default color names in doInBackground,
	 * and the listener, if non-null, receives the finished HTML in onPostExecute. Each call
	 * creates and starts a new task.
	 */
	public static void startPreparingWebContent(Context context, String content, OnPrepareWebContentListener listener) {
		PrepareWebContentTask task = new PrepareWebContentTask(context, content, listener);
		task.execute((Void) null);
	}
	
	/**
	 * Passes the fixed color names in the positional order getPreparedWebContent expects:
	 * background, text, link, pressed link, button text, button background, pressed button text,
	 * pressed button background, then the h1 and h2 colors.
	 */
	private static String prepareDefaultWebContent(Context context, String content) {
		return getPreparedWebContent(context, content,
				"application_general_background",
				"text",
				"text_link",
				"text_pressed",
				"button_text",
				"button_background",
				"button_text_pressed",
				"button_background_pressed",
				"list_cell_title",
				"list_cell_text");
	}
	
	/**
	 * Every parameter after content is a color name, and htmlColor turns each one into a CSS
	 * rgba() value before it goes into the template. The fifth color sets the button text, and the
	 * sixth, named buttonPressed, sets the normal button background.
	 */
	public static String getPreparedWebContent(Context context, String content, String background, String text, String link, String linkPressed,
			String button, String buttonPressed, String buttonTextPressed, String buttonBackgroundPressed, String h1, String h2) {
		
		// Positional specifiers place each argument: %1$s is the body background, %2$s the body
		// and content text (used twice), %3$s and %4$s the links, %5$s to %8$s the buttons, %9$s
		// and %10$s the headings, and %11$s the caller's fragment inside div#content. The fragment
		// is an argument and not part of the pattern, so any percent signs in it are copied as
		// they are. Elements marked .iphone, .blackberry or .blackberry-iphone are hidden, so only
		// the android-specific blocks of shared content are shown.
		content = String.format("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">" +
			"<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
			"<head>" +
			"   <meta http-equiv=\"content-type\" content=\"application/xhtml+xml; charset=utf-8\" />" +
			"   <meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no, width=device-width\" />" +
			"   <meta name=\"author\" content=\"Sample Events Studio\" />" +
			"   <style type=\"text/css\">" +
			"       * {" +
			"           padding:0;" +
			"           margin:0;" +
			"       }" +
			"       body {" +
			"           background-color:%1$s;" +
			"           padding:10px;" +
			"           font-size:14px;" +
			"           color:%2$s;" +
			"       }" +
			"       a, a:visited {" +
			"           color:%3$s;" +
			"           text-decoration:underline;" +
			"           -webkit-tap-highlight-color: rgba(0, 0, 0, 0);" +
			"       }" +
			"       a:hover, a:active {" +
			"           color:%4$s;" +
			"           text-decoration:underline;" +
			"       }" +
			"       img {" +
			"           margin:4px 0;" +
			"       }" +
			"       em {" +
			"           font-style:italic;" +
			"       }" +
			"       strong {" +
			"           font-weight:bold;" +
			"       }" +
			"       p, ul, h1, h2 {" +
			"           padding-top:5px;" +
			"           padding-bottom:5px;" +
			"       }" +
			"       p:first-child, ul:first-child, h1:first-child, h2:first-child {" +
			"           padding-top:0;" +
			"       }" +
			"       p:last-child, ul:last-child, h1:last-child, h2:last-child {" +
			"           padding-bottom:0;" +
			"       }" +
			"       h1 {" +
			"           font-size:18px;" +
			"           font-weight:bold;" +
			"           color:%9$s;" +
			"       }" +
			"       h2 {" +
			"           font-size:16px;" +
			"           font-weight:bold;" +
			"           color:%10$s;" +
			"       }" +
			"       ul, ol {" +
			"           margin-left:30px;" +
			"       }" +
			"       ul {" +
			"           list-style-type:disc;" +
			"       }" +
			"       ul > li, ol > li {" +
			"           padding-top:2px;" +
			"       }" +
			"       ul > li:first-child, ol > li:first-child {" +
			"           padding-top:0;" +
			"       }" +
			"       div#content{" +
			"           margin: 12px;" +
			"           padding: 12px;" +
			"       }" +
			"       .android {" +
			"       }" +
			"       .iphone, .blackberry {" +
			"           display:none;" +
			"       }" +
			"       .android-blackberry {" +
			"       }" +
			"       .android-iphone {" +
			"       }" +
			"       .blackberry-iphone {" +
			"           display:none;" +
			"       }" +
			"       div#content{" +
			"           padding:5px;" +
			"           color:%2$s;" +
			"       }" +
			"       p.small {" +
			"           font-size:12px;" +
			"       }" +
			"       p.extrasmall {" +
			"           font-size:10px;" +
			"       }" +
			"       /* Button - General style */" +
			"       a.button, a.button:visited {" +
			"           border-radius: 4px;" +
			"           " +
			"           color:%5$s;" +
			"           " +
			"           background: %6$s;" +
			"           background: -webkit-gradient(linear, left top, left bottom, from(%6$s), to(%6$s));" +
			"           " +
			"           padding: 10px 15px;" +
			"           line-height:52px;" +
			"           " +
			"           cursor: pointer;" +
			"           " +
			"           text-decoration: none;" +
			"           vertical-align: middle;" +
			"       }" +
			"       a.button:hover, a.button:active {" +
			"           color:%7$s;" +
			"           text-decoration: none;" +
			"           background: %8$s;" +
			"       }" +
			"       /* Button - Default colors */" +
			"       a.button.light, a.button.grey {" +
			"           border-bottom: 1px solid rgba(0,0,0,.2);" +
			"       }" +
			"       a.button.grey, a.button.grey:visited {" +
			"           background: #eee;" +
			"           background: -webkit-gradient(linear, left top, left bottom, from(#eee), to(#eee));" +
			"           color: #000;" +
			"       }" +
			"       .button.grey:hover, .button.grey:active {" +
			"           background: #ccc;" +
			"       }" +
			"       /* Button - Specific images from font */" +
			"       @font-face {" +
			"           font-family: 'Pictos';" +
			"           src: url('file:///android_asset/pictos.otf') format('opentype');" +
			"           font-weight: normal;" +
			"           font-style: normal;" +
			"       }" +
			"       a.button:before {" +
			"           font-family: 'Pictos';" +
			"           font-size: 24px;" +
			"           letter-spacing: 0.3em;" +
			"       }" +
			"       a.button.persons:before { content: 'g'; }" +
			"       a.button.info:before { content: 'i'; }" +
			"       a.button.link:before { content: 'j'; }" +
			"       a.button.hearh:before { content: 'h'; }" +
			"       a.button.music:before { content: 'm'; }" +
			"       a.button.bubbles:before { content: 'q'; }" +
			"       a.button.clock:before { content: 't'; }" +
			"       a.button.camera:before { content: 'v'; }" +
			"       a.button.bubble:before { content: 'w'; }" +
			"       a.button.tags:before { content: 'z'; }" +
			"       a.button.twitter:before { content: 'B'; }" +
			"       a.button.cloud:before { content: 'C'; }" +
			"       a.button.web:before { content: 'G'; }" +
			"       a.button.home:before { content: 'H'; }" +
			"       a.button.mail:before { content: 'M'; }" +
			"       a.button.news:before { content: 'N'; }" +
			"       a.button.suitcase:before { content: 'O'; }" +
			"       a.button.star:before { content: 'S'; }" +
			"       a.button.plane:before { content: 'T'; }" +
			"       a.button.person:before { content: 'U'; }" +
			"       a.button.video:before { content: 'V'; }" +
			"       a.button.wifi:before { content: \"'\"; }" +
			"       a.button.localize:before { content: '@'; }" +
			"       a.button.caddy:before { content: '$'; }" +
			"       a.button.flag:before { content: '^'; }" +
			"       a.button.sound:before { content: '>'; }" +
			"       a.button.help:before { content: '?'; }" +
			"       a.button.tel:before { font-family: ''; content: '\u2706'; font-size: 28px; vertical-align:middle; }" +
			"   </style>" +
			"</head>" +
			"<body>" +
			"   <div id=\"content\">" +
			"   %11$s" +
			"   </div>" +
			"</body>" +
			"</html>",
			htmlColor(context, background),
			htmlColor(context, text),
			htmlColor(context, link),
			htmlColor(context, linkPressed),
			htmlColor(context, button),
			htmlColor(context, buttonPressed),
			htmlColor(context, buttonTextPressed),
			htmlColor(context, buttonBackgroundPressed),
			htmlColor(context, h1),
			htmlColor(context, h2),
			content);
		
		// Resolve image:// references to downloaded resources, falling back to bundled assets
		StringBuffer sb = new StringBuffer();
        String jarResourcesPath = GOFileUtils.getResourcesPath(context);
        Pattern pattern = Pattern.compile("image://([^\"]+)");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String imagePath = matcher.group(1);
            File image = new File(jarResourcesPath + File.separator + imagePath);
            // A downloaded copy takes precedence; otherwise the same relative path is pointed at
            // the APK's bundled assets, without checking that the asset exists.
            if (image.exists()) {
                matcher.appendReplacement(sb, "file://" + image.getAbsolutePath());
            } else {
                matcher.appendReplacement(sb, "file:///android_asset/" + imagePath);
            }
        }
        // Copies the text after the last match; with no matches at all, sb ends up holding the
        // whole page unchanged.
        matcher.appendTail(sb);
        
		return sb.toString();
	}
	
	/**
	 * Looks up a named color through GOColorManager and writes it as a CSS rgba() string. Example:
	 * an int of 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128, so the result is
	 * rgba(255, 0, 0, 0.5019608).
	 */
	public static String htmlColor(Context context, String color) {
		int colorInt = GOColorManager.from(context).getColor(color);
		
		colorBuilder.setLength(0);
		colorBuilder.append("rgba(");
		colorBuilder.append(Color.red(colorInt)).append(", ");
		colorBuilder.append(Color.green(colorInt)).append(", ");
		colorBuilder.append(Color.blue(colorInt)).append(", ");
		// CSS expects alpha in the range 0 to 1, so the 0 to 255 channel is divided as a float:
		// 255 gives 1.0 and 0 gives 0.0.
		colorBuilder.append(Color.alpha(colorInt) / 255.0f);
		colorBuilder.append(")");
		
		return colorBuilder.toString();
	}
	
	/**
	 * Keeps the context, fragment and listener captured at creation; the context is used on the
	 * background thread to look up colors and the resources path.
	 */
	private static class PrepareWebContentTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private String content;
		private OnPrepareWebContentListener listener;
		
		public PrepareWebContentTask(Context context, String content, OnPrepareWebContentListener listener) {
			this.context = context;
			this.content = content;
			this.listener = listener;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return prepareDefaultWebContent(context, content);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null listener is allowed; the page is then built and dropped.
			if (listener != null) {
				listener.onWebContentPrepared(result);
			}
		}
		
	}
	
	/**
	 * Receives the full page produced by startPreparingWebContent.
	 */
	public static interface OnPrepareWebContentListener {
		public void onWebContentPrepared(String htmlContent);
	}

	
}

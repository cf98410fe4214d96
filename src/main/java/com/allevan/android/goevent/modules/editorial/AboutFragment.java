/*
 * About page that loads the HTML text for ADVANCED_FEATURE_ABOUT, wraps it in a content div, and
 * fills in the project, product and data version strings.
 */
package com.allevan.android.goevent.modules.editorial;

import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOAppInfo;

public class AboutFragment extends HtmlFragment {

    public static final int ADVANCED_FEATURE_ABOUT = 1656;

	@Override
	protected String getWebContent() {

		String htmlContent = GOTextManager.from(getContext()).getString(ADVANCED_FEATURE_ABOUT, 4, getContext());
		
		if (!TextUtils.isEmpty(htmlContent)) 
		{
			htmlContent = "<div id=\"content\">" + htmlContent + "</div>";
			
			// The whole wrapped text is the format pattern, so its first three %s take the
			// versions in this order, and any literal percent sign must be written as %%. Empty
			// text makes the method return null instead.
			return String.format(htmlContent, 
                    GOAppInfo.getProjectVersionName(getContext()),
                    GOAppInfo.getProductVersionName(),
                    GOAppInfo.getDataVersion(getContext()));
			
		}		
		return null;
	}
	
	@Override
	public String getMetricsViewName() {
		return "/schedule/credits";
	}

}

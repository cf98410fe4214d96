/*
 * Web page fragment whose HTML comes from the text manager entry named by the ARGS_ID integer
 * argument. When that argument is absent, it falls back to the parent's content.
 */
package com.allevan.android.goevent.modules.editorial;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import java.util.Locale;

public class HtmlFragment extends WebContentFragment {

    public static final String ARGS_ID = "com.allevan.android.goevent.extra.ID";

    @Override
	protected String getWebContent() {
		String content;
        if (getArguments() != null && getArguments().containsKey(ARGS_ID))
            content = GOTextManager.from(getContext()).getString(getArguments().getInt(ARGS_ID), 4, getContext());
        else
            content = super.getWebContent();

		return content;
	}
	
	@Override
    public String getMetricsViewName() {
		if (getArguments() == null)
			return "NO_ANALYTICS";
		else 
			return String.format(Locale.US, "/schedule/html/%s", getArguments().getInt(ARGS_ID, -1));
	}
}

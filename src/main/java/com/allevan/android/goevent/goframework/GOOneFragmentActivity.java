package com.allevan.android.goevent.goframework;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;

/**
 * The activity that hosts one fragment, opened modally (see
 * {@link com.allevan.android.goevent.derivation.FeatureHelper#createModalFragmentActivity}).
 */
public class GOOneFragmentActivity extends GCOneFragmentActivity {

	/** The hosted fragment reports its own view, as in GOMainMobileActivity. */
	@Override
	public String getMetricsViewName() {
		return "NO_ANALYTICS";
	}
}

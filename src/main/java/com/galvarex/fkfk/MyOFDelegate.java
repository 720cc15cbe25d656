/*
 * Logs when the dashboard appears or disappears, holding the main activity it was built with.
 */
package com.galvarex.fkfk;

import com.openfeint.api.OpenFeintDelegate;
import com.galvarex.Logger;

class MyOFDelegate extends OpenFeintDelegate {
	
	
	MainActivity mActivity;
	public MyOFDelegate(MainActivity activity) {
		mActivity = activity;
	}
	
	@Override
	public void onDashboardAppear() {
		Logger.msg("Dashboard appear");
		
	}
	
	@Override
	public void onDashboardDisappear() {
		Logger.msg("Dashboard disappear");
	}

}

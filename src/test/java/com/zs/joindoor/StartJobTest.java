package com.zs.joindoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.zs.joindoor.activity.CXActiveActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as the README's start command runs it: StartActivity, version check, visitor
 * registration, the first-run hint gallery and store choice, then HomeGroupActivity's first tab
 * filled from the server. Each screen reached is printed with what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
	@After
	public void settle() {
		AppHost.settle();
	}

	@Test
	public void startReachesFirstTabWithServerActivities() {
		HomeGroupActivity home = AppHost.startApp();
		Activity tab = home.getLocalActivityManager().getActivity("Active");
		assertTrue(tab instanceof CXActiveActivity);
		ListView list = (ListView) tab.findViewById(R.id.cxactivity_list);
		AppHost.waitUntil(() -> list.getAdapter().getCount() > 3);
		AppHost.show(home);
		assertEquals("101,", AppHost.server.visitor(
				((com.zs.joindoor.common.GlobalApp) home.getApplication()).getUDID()).get("stores"));
	}
}

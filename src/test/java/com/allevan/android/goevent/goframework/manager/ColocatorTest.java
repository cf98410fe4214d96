package com.allevan.android.goevent.goframework.manager;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.freshApp;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.leave;
import static com.allevan.android.goevent.AppRun.location;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.net.InetSocketAddress;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.colocator.server.ColocatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The colocator (GOColocatorManager → CoLocator) started by the home at the festival, against the colocator server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ColocatorTest {

	private ColocatorServer server;

	@Before
	public void setUp() throws Exception {
		server = new ColocatorServer(new InetSocketAddress("127.0.0.1", 0));
		server.start();
		idleUntil("the colocator server", () -> server.getPort() > 0);
		System.setProperty(CoLocator.ENDPOINT_PROPERTY, "ws://127.0.0.1:" + server.getPort() + "/socket");
	}

	@After
	public void tearDown() throws Exception {
		leave();
		System.clearProperty(CoLocator.ENDPOINT_PROPERTY);
		server.stop();
	}

	/** The alias that the device gave the server. */
	static String alias(ColocatorServer server) {
		synchronized (server.received) {
			for (ClientMessage message : server.received) {
				for (AliasMessage alias : message.alias) {
					return alias.key + "=" + alias.value;
				}
			}
		}
		return null;
	}

	@Test
	public void homeStartsTheColocatorWithTheUsersAlias() throws Exception {
		freshApp(true, true);
		launch();

		idleUntil("the device's alias", () -> alias(server) != null);
		String userId = app().getSharedPreferences("goevent", Context.MODE_PRIVATE).getString(GOUtils.getGcUserIdKey(), null);
		assertEquals("gc_user_id=" + userId, alias(server));
		assertTrue(server.connections.get(0), server.connections.get(0).contains("androidid=5e7a1d0c3b9f2468"));
		idleUntil("the id the server gave", () -> !server.assignedIds.isEmpty() && server.assignedIds.get(0).equals(
				app().getSharedPreferences("CoLo.prefs", Context.MODE_PRIVATE).getString("coLocator_id", "")));
	}

	/**
	 * Refused at the onboarding, the location is not asked again: the colocator starts at the home's first resume
	 * after the user allows it in Android's settings. Outside the colocator's dates it does not start.
	 */
	@Test
	public void startsWithTheLocationAndWithinItsDates() throws Exception {
		freshApp(true, false);
		ActivityController<? extends Activity> home = launch();
		assertNull(shadowOf(home.get()).getLastRequestedPermission());
		assertNull(CoLocator.instance());
		location(true);
		home.pause().resume();
		idleUntil("the device's alias", () -> alias(server) != null);
		home.pause().stop().destroy();
		CoLocator.instance().destroy();

		// the colocator's own dates, last year's
		GOSQLiteProvider.getInstance(app()).getDatabase().execSQL("INSERT INTO AppConfiguration (config_key, value) VALUES "
				+ "('pelvevik_date_start', date('now', '-1 year')), ('pelvevik_date_end', date('now', '-1 year', '+3 days'))");
		freshApp(true, true);
		launch();
		assertNull(CoLocator.instance());
	}
}

/*
 * Tests the push path end to end. The activity asks for GMessageService with a local push server's
 * port and a token, and the test starts that service from the intent the activity queued. The
 * service's MessageThread then turns each pushed message for that token that starts with m into a
 * notification. EndMessageService stops the service.
 */
package com.android.gbox3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.push.StubPushServer;

@RunWith(RobolectricTestRunner.class)
public class GMessageServiceTest {
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls at most 150 times, 100 ms apart, about 15 s in all; it returns without failing, so
		// the assertion that follows reports any timeout.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) Thread.sleep(100);
	}

	static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void pushedMessagesBecomeNotificationsUntilEnd() throws Exception {
		GBox3 act = Robolectric.buildActivity(GBox3.class).setup().get();
		Application app = act.getApplication();
		ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
		try (StubPushServer push = new StubPushServer()) {
			push.send("tok", "mHello");
			// Returns 1 and only queues the service intent, so the test builds and starts the
			// service itself.
			assertEquals(1, GBox3.StartMessageService(0, "127.0.0.1", push.port(), "tok"));
			Intent start = shadowOf(app).getNextStartedService();
			ServiceController<GMessageService> service = Robolectric.buildService(GMessageService.class, start).create().startCommand(0, 1);
			waitUntil(() -> nm.size() == 1);
			Notification n = nm.getNotification(1000);
			// The leading m is stripped from mHello; the notification, id 1000, has its fixed
			// ticker text, opens GBox3 when tapped and uses the app's icon.
			assertEquals("Hello", text(n));
			assertEquals("新消息", n.tickerText);
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(GBox3.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
			assertNotEquals(0, n.icon);
			assertEquals(app.getApplicationInfo().icon, n.icon);
			push.send("tok", "x not a message");
			push.send("tok", "mhi");
			push.send("other", "mNot mine");
			push.send("tok", "mSecond");
			waitUntil(() -> text(n).equals("Second"));
			// After these sends, exactly two notifications exist, with ids 1000 and 1001.
			assertEquals(2, nm.size());
			assertNotNull(nm.getNotification(1001));
			service.startCommand(0, 2);
			// A second start command must not create another MessageThread for the same service.
			assertEquals(1, Thread.getAllStackTraces().keySet().stream()
					.filter(t -> t instanceof GMessageService.MessageThread && ((GMessageService.MessageThread) t).owner == service.get()).count());
			GBox3.EndMessageService();
			assertEquals(GMessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		}
	}
}

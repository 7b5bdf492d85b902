/*
 * One scenario with the main screen on top. A partner message raises notification 101 and shows
 * the Contacts mark. Sending the notification's content intent opens that chat and removes the
 * notification. While the chat is open, a new message raises no notification. After Back, a
 * message notifies again.
 */
package com.fl.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.fl.chat.ChatMessage.MESSAGE_TYPE;
import com.ixbevo.R;
import com.ixbevo.main.MainActivity;
import com.ixbevo.testing.Host;
import com.ixbevo.testing.SecondPhone;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J33: a message from outside the open chat shows a notification that opens its chat, and marks Contacts. */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationTest {

	@Test
	public void aMessageOutsideItsChatNotifiesMarksContactsAndTheNotificationOpensTheChat() throws Exception {
		SecondPhone partner = ChatSteps.start("小王");
		MainActivity main = Host.top(MainActivity.class);
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);

		partner.send(MESSAGE_TYPE.text, "晚上一起吃饭");
		View mark = main.findViewById(R.id.tab_contacts_mark);
		// Both conditions are polled together, since either may become true first.
		Host.await("the notification and the mark", () -> shadowOf(nm).getNotification(101) != null
				&& mark.getVisibility() == View.VISIBLE);
		Notification notification = shadowOf(nm).getNotification(101);
		// The ticker joins the sender's name and the text with a colon.
		assertEquals("小王:晚上一起吃饭", notification.tickerText.toString());

		notification.contentIntent.send();
		Host.await("the chat", () -> Host.top() instanceof ChatActivity && Host.texts(Host.top()).contains("晚上一起吃饭"));
		// The first text on the chat screen is its title, the partner's name.
		assertEquals("小王", Host.texts(Host.top()).get(0));
		assertEquals(null, shadowOf(nm).getNotification(101));

		// In the open chat a message only plays the sound.
		partner.send(MESSAGE_TYPE.text, "七点");
		Host.await("the second message", () -> Host.texts(Host.top()).contains("七点"));
		// Advancing the main looper, waiting real time for background threads and then settling
		// gives a late notification every chance to post before the check below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(500);
		Host.settle();
		assertEquals(null, shadowOf(nm).getNotification(101));

		// Once the chat is left with Back, its partner's message notifies again.
		Host.back();
		partner.send(MESSAGE_TYPE.text, "到了吗");
		Host.await("the notification", () -> shadowOf(nm).getNotification(101) != null);
	}
}

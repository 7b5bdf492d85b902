/*
 * Robolectric tests that run ChatActivity against a SecondPhone partner through the Host and
 * ChatSteps helpers. The first test sends a text and an emoticon, gets a read receipt and an
 * incoming emoticon, checks the new-message sound and reopens the chat to see the history. The
 * second test checks how a recycled row resets and that the reopened chat scrolls to its newest
 * message. emoticon scans the chat's bubbles for an ImageSpan whose source is the path of the
 * given index.
 */
package com.fl.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fl.chat.ChatMessage;
import com.fl.chat.ChatMessage.MESSAGE_TYPE;
import com.fl.common.ExpressionUtil;
import com.ixbevo.R;
import com.ixbevo.testing.Host;
import com.ixbevo.testing.SecondPhone;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J32: text and emoticons both ways over XMPP, the history, read receipts, the sound of a new message. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Test
	public void textAndEmoticonsGoBothWaysStayInTheHistoryAndAreMarkedRead() throws Exception {
		List<MediaPlayer> sounds = new CopyOnWriteArrayList<MediaPlayer>();
		// Only players created on the thread named ChatMessageProcessor are counted, so other
		// sounds never reach the size check below.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			if (Thread.currentThread().getName().equals("ChatMessageProcessor")) {
				sounds.add(player);
			}
		});
		SecondPhone partner = ChatSteps.start("小王");
		ChatActivity chat = ChatSteps.openChat(partner);
		assertEquals("小王", ((TextView) chat.findViewById(R.id.title)).getText().toString());

		Host.type(R.id.chat_input_et, "你好");
		Host.click(R.id.chat_send_btn);
		// The partner's copy of the sent packet is kept because its packet id is what the read
		// receipt refers to.
		Message hello = partner.next();
		assertEquals("你好", hello.getBody());
		Host.await("the sent text", () -> Host.texts(chat).contains("你好"));

		Host.click(R.id.chatting_attach_btn);
		Host.click(R.id.chat_expression_btn);
		// The first emoticon page is found by its tag. Clicking item 2 must put EXP_CODE_ARRAY[2]
		// into the input.
		GridView page = (GridView) chat.findViewById(R.id.viewpager).findViewWithTag("gridview_0");
		page.performItemClick(null, 2, 2);
		assertEquals(ExpressionUtil.EXP_CODE_ARRAY[2],
				((EditText) chat.findViewById(R.id.chat_input_et)).getText().toString());
		Host.click(R.id.chat_send_btn);
		assertEquals(ExpressionUtil.EXP_CODE_ARRAY[2], partner.next().getBody());
		// An empty prefix lets any bubble match, so only the emoticon's span decides.
		Host.await("the sent emoticon", () -> emoticon(chat, "", 2));

		// The partner reads the text: its receipt marks it read.
		ChatMessage read = partner.message(MESSAGE_TYPE.received, "");
		// The receipt carries the packet id of the first text so the app can find that stored
		// message.
		read.setMsgId(hello.getPacketID());
		partner.send(read);
		Host.await("the text marked read", () -> ChatSteps.stored(partner, hello.getPacketID()) != null
				&& ChatSteps.stored(partner, hello.getPacketID()).getMsgStatus() == 100);

		partner.send(MESSAGE_TYPE.text, "在吗" + ExpressionUtil.EXP_CODE_ARRAY[5]);
		Host.await("the received emoticon", () -> emoticon(chat, "在吗", 5));
		// An incoming message makes the app send back a packet whose msgType property is
		// "received".
		Message receipt = partner.next();
		assertEquals("received", receipt.getProperty("msgType"));
		// The open chat plays its sound once, and the player is released when it ends.
		Host.await("the sound played and released", () -> sounds.size() == 1
				&& shadowOf(sounds.get(0)).getState() == ShadowMediaPlayer.State.END);

		Host.back();
		// Reopening rebuilds the list from stored history, so all three messages must come back
		// from storage.
		ChatActivity reopened = ChatSteps.openChat(partner);
		Host.await("the history", () -> Host.texts(reopened).contains("你好") && emoticon(reopened, "在吗", 5)
				&& emoticon(reopened, "", 2));
	}

	@Test
	public void historyOpensOnTheNewestMessageAndRowsShowOnlyTheirOwnMessage() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger works the phone
		SecondPhone partner = ChatSteps.start("小王");
		ChatActivity chat = ChatSteps.openChat(partner);
		Host.type(R.id.chat_input_et, "你好");
		Host.click(R.id.chat_send_btn);
		partner.next();
		// The image message points at a picture the partner uploaded and is sent with draw flag 1.
		ChatMessage doodle = partner.message(MESSAGE_TYPE.image,
				partner.upload("image", "image[]", ChatSteps.picture(Host.app().getCacheDir(), "d.jpg", 0x3a7bd5)));
		doodle.setDraw(1);
		partner.send(doodle);
		for (int i = 1; i <= 12; i++) {
			partner.send(MESSAGE_TYPE.text, i + " < 2 & <b>3</b>");
		}
		ListView list = (ListView) chat.findViewById(R.id.chat_lv);
		Host.await("the texts", () -> list.getCount() == 14);

		// A row that showed 你好, just before the doodle, and is then reused for a received text or
		// the doodle, has its time shown and offers nothing to copy or resend.
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(2, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.talk_box_item_status_area).getVisibility());
		list.getAdapter().getView(1, row, list);
		assertFalse(row.findViewById(R.id.talk_box_content).performLongClick());

		Host.back();
		ChatActivity reopened = ChatSteps.openChat(partner);
		ListView history = (ListView) reopened.findViewById(R.id.chat_lv);
		// The last visible position equals count - 1 only when the list is scrolled to its end.
		Host.await("the history, on its newest message",
				() -> history.getCount() > 5 && history.getLastVisiblePosition() == history.getCount() - 1);
		assertTrue(Host.texts(reopened).contains("12 < 2 & <b>3</b>"));
	}

	/** A bubble shows this text followed by the emoticon of this index. */
	private static boolean emoticon(ChatActivity chat, String text, int index) {
		// Only Spanned text can carry emoticon images; plain bubbles are skipped.
		for (TextView bubble : ChatSteps.textViews(chat.findViewById(R.id.chat_lv))) {
			CharSequence shown = bubble.getText();
			if (shown instanceof Spanned && shown.toString().startsWith(text)) {
				for (ImageSpan span : ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class)) {
					if (ExpressionUtil.EXP_PATH_ARRAY[index].equals(span.getSource())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}

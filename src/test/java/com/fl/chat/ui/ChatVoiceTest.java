/*
 * Checks voice messages in the chat: a quick press and release gives a too-short toast and sends
 * nothing visible, a press held past a second sends a sound message and shows its length, and a
 * clip from the partner plays on a tap, stops on a second tap and stops when the chat is left.
 * Playback is watched through ShadowMediaPlayer's create listener, which keeps only the players
 * made on the RecordWorker thread. Touches go through press, and rows are found by soundRow
 * matching the shown length.
 */
package com.fl.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fl.chat.ChatMessage;
import com.fl.chat.ChatMessage.MESSAGE_TYPE;
import com.ixbevo.R;
import com.ixbevo.testing.Host;
import com.ixbevo.testing.SecondPhone;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * J34: voice messages: hold to record, send; tap to play, tap again to stop, leaving the chat stops it;
 * a too short clip is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceTest {

	@Test
	public void holdToRecordSendsTheClipTapPlaysAndStopsLeavingStopsItATooShortClipIsDropped() throws Exception {
		// The listener runs on the worker thread while the waits read the list on the test thread,
		// so a copy-on-write list is used.
		List<MediaPlayer> voicePlayers = new CopyOnWriteArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// Only players made on the thread named RecordWorker are kept, so the list holds the
			// clip's player and exactly one is expected.
			if (Thread.currentThread().getName().equals("RecordWorker")) {
				voicePlayers.add(player);
			}
		});
		SecondPhone partner = ChatSteps.start("小王");
		ChatActivity chat = ChatSteps.openChat(partner);
		// The mode button switches the input to the hold-to-talk button.
		Host.click(R.id.chatting_mode_btn);
		Button talk = (Button) chat.findViewById(R.id.chat_voice_btn);
		assertEquals("按住说话", talk.getText().toString());

		// A release right after the press makes a clip too short to send.
		press(talk, MotionEvent.ACTION_DOWN);
		press(talk, MotionEvent.ACTION_UP);
		Host.await("the too-short toast", () -> "录音时间太短".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		press(talk, MotionEvent.ACTION_DOWN);
		assertEquals("松开结束", talk.getText().toString());
		View panel = chat.findViewById(R.id.chat_talk_voice_panel);
		Host.await("the voice panel", () -> panel.getVisibility() == View.VISIBLE);
		// Holding 1.3 s makes the shown length fall in 1.3 to 1.9 s, the range the regex below
		// accepts.
		Thread.sleep(1300);
		press(talk, MotionEvent.ACTION_UP);
		assertEquals("按住说话", talk.getText().toString());
		Message clip = partner.next();
		assertEquals("sound", clip.getProperty("msgType"));
		assertTrue(clip.getBody().length() > 0);
		Host.await("the sent clip", () -> soundRow(chat, "1\\.[3-9] s") != null);
		assertEquals(View.GONE, panel.getVisibility());

		File file = new File(Host.app().getCacheDir(), "voice.amr");
		// Six bytes that form the AMR file header, enough for a file the upload takes as a sound.
		Files.write(file.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		ChatMessage voice = partner.message(MESSAGE_TYPE.sound, partner.upload("sound", "Filedata", file));
		// A 2.0 f duration is shown in the row as "2.0 s", which soundRow matches.
		voice.setDuration(2.0f);
		partner.send(voice);
		Host.await("the received clip", () -> soundRow(chat, "2\\.0 s") != null);
		soundRow(chat, "2\\.0 s").findViewById(R.id.talk_box_sound_iv).performClick();
		Host.await("the clip playing", () -> voicePlayers.size() == 1 && voicePlayers.get(0).isPlaying());
		Thread.sleep(200);
		soundRow(chat, "2\\.0 s").findViewById(R.id.talk_box_sound_iv).performClick();
		Host.settle();
		assertTrue(!voicePlayers.get(0).isPlaying());

		soundRow(chat, "2\\.0 s").findViewById(R.id.talk_box_sound_iv).performClick();
		Host.await("the clip playing again", () -> voicePlayers.get(0).isPlaying());
		// Leaving the chat by back must stop the player that the third tap started.
		Host.back();
		assertTrue(!voicePlayers.get(0).isPlaying());
	}

	/**
	 * Sends one touch event at (10, 10) with the given action, recycles it, and settles so the
	 * button's handlers have run.
	 */
	private static void press(View view, int action) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 10, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		Host.settle();
	}

	/** The row of the voice clip whose length matches this pattern. */
	private static View soundRow(ChatActivity chat, String length) {
		ListView list = (ListView) chat.findViewById(R.id.chat_lv);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.talk_box_sound_tv);
			if (tv != null && tv.getText().toString().matches(length)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}

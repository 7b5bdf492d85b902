package com.ixbevo.testing;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's microphone under Robolectric: a recording writes its file, as a phone's recorder
 * does (Robolectric's recorder writes none): an AMR header and silent frames.
 */
@Implements(MediaRecorder.class)
public class ShadowDeviceMediaRecorder extends ShadowMediaRecorder {
	private static final byte[] AMR_HEADER = { '#', '!', 'A', 'M', 'R', '\n' };
	/** One AMR-NB 4.75 kbit/s frame of silence. */
	private static final byte[] SILENT_FRAME = new byte[13];

	@Override
	@Implementation
	protected void start() {
		super.start();
		if (getOutputPath() != null) {
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(AMR_HEADER);
				for (int i = 0; i < 50; i++) {
					out.write(SILENT_FRAME);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

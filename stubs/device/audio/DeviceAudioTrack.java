// Stand-in for the device's speaker, on the test class path only (registered in robolectric.properties).
package audio;

import android.media.AudioTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/** A speaker that takes the 16-bit samples written to it (Robolectric's AudioTrack takes none of them). */
@Implements(AudioTrack.class)
public class DeviceAudioTrack extends ShadowAudioTrack {
	public static int samplesPlayed;

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		samplesPlayed += size;
		return size;
	}
}

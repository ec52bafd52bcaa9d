// Stand-in for the device's microphone, on the test class path only (registered in robolectric.properties).
package audio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Parcel;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A device microphone: without RECORD_AUDIO the recorder fails to start, as on a phone; with it, it gives silence. */
@Implements(AudioRecord.class)
public class DeviceAudioRecord {
	public static int samplesRead;

	@Implementation
	protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
		return 4096;
	}

	@Implementation
	protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
			int format, int buffSize, int[] session, Parcel source, long nativeRecord, int maxHistoryMs, int halFlags) {
		return RuntimeEnvironment.getApplication().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
				== PackageManager.PERMISSION_GRANTED ? 0 : -1;
	}

	@Implementation
	protected int native_start(int syncEvent, int sessionId) {
		return 0;
	}

	@Implementation
	protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
		samplesRead += size;
		return size;
	}
}

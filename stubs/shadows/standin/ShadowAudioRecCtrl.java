// Stand-in for the project's native sound-wave code recogniser: src/main/java/com/dallevan/AudioRecCtrl.java
// declares only natives and loads libAudioRecCtrl, which the project does not ship. This Robolectric
// shadow of it (robolectric.properties) skips the library load and gives Java bodies to the natives
// the app calls. It gathers the microphone samples per handle and, after each second of audio, runs
// a recognition round. The decoding itself is the missing library's secret, so what a round "hears"
// is set here: the system property "audiorecctrl.codes" (comma-separated numbers, at most 10, e.g.
// "1234" or "123456"); without it a round hears nothing.
package standin;

import com.dallevan.AudioRecCtrl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(AudioRecCtrl.class)
public class ShadowAudioRecCtrl {

	private static final class Samples {
		int sampleRate;
		int count;
	}

	private static final Map<Integer, Samples> handles = new HashMap<Integer, Samples>();

	private static int lastHandle;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static synchronized int Create() {
		handles.put(++lastHandle, new Samples());
		return lastHandle;
	}

	@Implementation
	protected static synchronized void Destory(int pAudioRecCtrl) {
		handles.remove(pAudioRecCtrl);
	}

	@Implementation
	protected static synchronized void ResetWavSamples(int pAudioRecCtrl, int FrameLength) {
		Samples samples = handles.get(pAudioRecCtrl);
		if (samples != null) {
			samples.sampleRate = FrameLength;
			samples.count = 0;
		}
	}

	/**
	 * True once a second of samples is in for the next round.
	 */
	@Implementation
	protected static synchronized boolean WavDataPrepare(int pAudioRecCtrl) {
		Samples samples = handles.get(pAudioRecCtrl);
		return samples != null && samples.sampleRate > 0 && samples.count >= samples.sampleRate;
	}

	@Implementation
	protected static synchronized boolean AddWavSample(int pAudioRecCtrl, short sample) {
		Samples samples = handles.get(pAudioRecCtrl);
		if (samples == null) {
			return false;
		}
		samples.count++;
		return true;
	}

	/**
	 * Uses up the gathered second and writes what it heard; returns how many values were written.
	 */
	@Implementation
	protected static synchronized int WavRecognize(int pAudioRecCtrl, long[] longPtrOfKeyVol) {
		Samples samples = handles.get(pAudioRecCtrl);
		if (samples == null) {
			return 0;
		}
		samples.count = 0;
		String codes = System.getProperty("audiorecctrl.codes", "").trim();
		if (codes.length() == 0) {
			return 0;
		}
		int n = 0;
		for (String code : codes.split(",")) {
			if (n < longPtrOfKeyVol.length && code.trim().length() > 0) {
				longPtrOfKeyVol[n++] = Long.parseLong(code.trim());
			}
		}
		return n;
	}
}

// Stand-in for the project's native sound-wave code recogniser: src/main/java/com/dallevan/AudioRecCtrl.java
// declares only natives and loads libAudioRecCtrl, which the project does not ship. This same-named
// class gives Java bodies to the members the app calls. It gathers the microphone samples per handle
// and, after each second of audio, runs a recognition round. The decoding itself is the missing
// library's secret, so what a round "hears" is set here: the system property "audiorecctrl.codes"
// (comma-separated numbers, at most 10, e.g. "1234" or "123456"); without it a round hears nothing.
package com.dallevan;

import java.util.HashMap;
import java.util.Map;

public class AudioRecCtrl {

	private static final class Samples {
		int sampleRate;
		int count;
	}

	private static final Map<Integer, Samples> handles = new HashMap<Integer, Samples>();

	private static int lastHandle;

	public static synchronized int Create() {
		handles.put(++lastHandle, new Samples());
		return lastHandle;
	}

	public static synchronized void Destory(int pAudioRecCtrl) {
		handles.remove(pAudioRecCtrl);
	}

	public static synchronized void ResetWavSamples(int pAudioRecCtrl, int FrameLength) {
		Samples samples = handles.get(pAudioRecCtrl);
		if (samples != null) {
			samples.sampleRate = FrameLength;
			samples.count = 0;
		}
	}

	/**
	 * True once a second of samples is in for the next round.
	 */
	public static synchronized boolean WavDataPrepare(int pAudioRecCtrl) {
		Samples samples = handles.get(pAudioRecCtrl);
		return samples != null && samples.sampleRate > 0 && samples.count >= samples.sampleRate;
	}

	public static synchronized boolean AddWavSample(int pAudioRecCtrl, short sample) {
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
	public static synchronized int WavRecognize(int pAudioRecCtrl, long[] longPtrOfKeyVol) {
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

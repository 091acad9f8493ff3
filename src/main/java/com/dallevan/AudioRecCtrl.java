/*
 * Binds a native audio recognizer through static methods; every method except Create takes the int
 * handle that Create returns.
 */
package com.dallevan;

public class AudioRecCtrl {
	static {
		// Loading happens once, when the class initializes, before any native method is called.
		System.loadLibrary("AudioRecCtrl");
    }
	public static native int Create();
	public static native void Destory(int pAudioRecCtrl);
	
	public static native void ResetWavSamples(int pAudioRecCtrl, int FrameLength);
	
	public static native boolean WavDataPrepare(int pAudioRecCtrl);
	public static native boolean AddWavSample(int pAudioRecCtrl, short sample);
	public static native boolean AddWavSamplesArray(int pAudioRecCtrl, short[] samples, int arrayLength); 
	public static native int GetWavSampleRate(int pAudioRecCtrl);
	
	public static native int WavRecognize(int pAudioRecCtrl, long[] longPtrOfKeyVol);
}

/*
 * Records the microphone at 8000 Hz mono, encodes each frame with SpeexEncoder and writes the
 * packets through OggSpeexWriter. run first blocks on mutex until setRecording starts recording or
 * marks it finished. It then reads and encodes frame by frame until recording is cleared,
 * publishing each frame's peak for getAmplitude. The finally block stops and releases the
 * AudioRecord and closes the writer on every exit path.
 */
package com.misavan.xjwifi.gauss.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

/**
 * 录音并编码为Ogg/Speex文件(.spx)。在新线程中运行，setRecording(true)开始，setRecording(false)结束并关闭文件。
 */
public class SpeexRecorder implements Runnable {
	private static final String TAG = "SpeexRecorder";
	private static final int SAMPLE_RATE = 8000;
	/** 窄带模式 */
	private static final int MODE = 0;
	private static final int QUALITY = 8;

	/**
	 * Guards the start handshake between setRecording and the waiting run.
	 */
	private final Object mutex = new Object();
	private final String fileName;
	private volatile boolean recording;
	/** setRecording(false)已调用，线程尚未开始录音时直接结束 */
	private volatile boolean finished;
	private volatile int amplitude;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
	}

	public void setRecording(boolean recording) {
		synchronized (mutex) {
			this.recording = recording;
			if (!recording) {
				// A stop can arrive before run begins waiting. Without this flag run would block
				// forever; with it, run sees finished and returns without creating a file.
				finished = true;
			}
			mutex.notifyAll();
		}
	}

	/** 最近一帧的峰值，0-32767 */
	public int getAmplitude() {
		return amplitude;
	}

	@Override
	public void run() {
		synchronized (mutex) {
			while (!recording && !finished) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		// Reached when finished ended the wait while recording was still false.
		if (!recording) {
			return;
		}

		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(MODE, QUALITY, SAMPLE_RATE, 1);
		int frameSize = encoder.getFrameSize();
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), frameSize * 2 * 10);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		OggSpeexWriter writer = new OggSpeexWriter(MODE, SAMPLE_RATE, 1, 1, false);
		short[] pcm = new short[frameSize];
		byte[] encoded = new byte[frameSize * 2];
		try {
			writer.open(fileName);
			writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
			record.startRecording();
			while (recording) {
				int read = 0;
				// read may return fewer samples than asked, so this loop fills the whole frame
				// before encoding. A zero or negative result counts as a failure and ends the
				// recording.
				while (read < frameSize) {
					int n = record.read(pcm, read, frameSize - read);
					if (n <= 0) {
						throw new IllegalStateException("AudioRecord.read: " + n);
					}
					read += n;
				}
				int peak = 0;
				for (int i = 0; i < frameSize; i++) {
					// Peak of this frame only. For example, samples -1200 and 800 give 1200.
					peak = Math.max(peak, Math.abs(pcm[i]));
				}
				amplitude = peak;
				encoder.processData(pcm, 0, frameSize);
				int len = encoder.getProcessedData(encoded, 0);
				if (len > 0) {
					writer.writePacket(encoded, 0, len);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "record " + fileName, e);
		} finally {
			// Cleared here so that a read or write failure also ends the recording state, and
			// getAmplitude reports 0 afterwards.
			recording = false;
			amplitude = 0;
			// Stops only if recording actually started, for example not when writer.open failed
			// first.
			if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				record.stop();
			}
			record.release();
			try {
				writer.close();
			} catch (Exception e) {
				Log.e(TAG, "close " + fileName, e);
			}
		}
	}
}

/*
 * Plays an Ogg/Speex file by reading Ogg pages by hand, rebuilding packets, decoding voice packets
 * with SpeexDecoder and streaming the PCM into an AudioTrack. startPlay does all of this on a new
 * thread. stopPlay only clears the volatile playing flag, which every loop checks, so the thread
 * winds down at its next check.
 */
package com.misavan.xjwifi.gauss.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.misavan.jiebuy.data.net.socket.SocketNoticeListers;

import org.xiph.speex.SpeexDecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 在后台线程中解码并播放Ogg/Speex文件(.spx)。
 */
public class SpeexPlayer {
	private static final String TAG = "SpeexPlayer";

	private final String fileName;
	private volatile boolean playing;
	private SpeexDecoder decoder;
	private AudioTrack track;
	private int framesPerPacket;
	/**
	 * Frames per channel written to the track, compared with the playback head to tell when the
	 * buffered sound has played.
	 */
	private long written;
	private final short[] pcm = new short[2 * 640];

	public SpeexPlayer(String fileName) {
		this.fileName = fileName;
	}

	public void startPlay() {
		playing = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Returns after the last page or once playing is cleared. Any exception skips
					// the wait and goes straight to the finally block, which releases the track
					// and calls the listener on every path.
					decodeFile();
					// 等待缓冲中剩余的声音播放完(最多2秒)
					for (int i = 0; i < 40 && playing && track != null
							&& track.getPlaybackHeadPosition() < written; i++) {
						Thread.sleep(50);
					}
				} catch (Exception e) {
					Log.e(TAG, "play " + fileName, e);
				} finally {
					playing = false;
					if (track != null) {
						track.release();
					}
					// 通知聊天列表本段语音已结束(ChatMsgAdapter.playSound设置此监听)
					if (SocketNoticeListers.getInstance().stopSoundLister != null) {
						SocketNoticeListers.getInstance().stopSoundLister.stop();
					}
				}
			}
		}).start();
	}

	public void stopPlay() {
		playing = false;
	}

	/**
	 * 逐页读取Ogg，按分段表拼出数据包：第1个是Speex头，第2个是注释，其后是语音。
	 */
	private void decodeFile() throws IOException {
		// Ogg page layout: a 27-byte header whose last byte is the segment count, then that many
		// one-byte lacing values, then the segment data.
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
		try {
			byte[] header = new byte[27];
			byte[] segments = new byte[255];
			byte[] buf = new byte[255];
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			int packetNo = 0;
			while (playing) {
				try {
					// Only an end of file between pages ends the loop normally. An end inside a
					// page propagates as an error.
					in.readFully(header);
				} catch (EOFException e) {
					break;
				}
				if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
					throw new IOException("not an Ogg page");
				}
				int count = header[26] & 0xFF;
				in.readFully(segments, 0, count);
				for (int i = 0; i < count && playing; i++) {
					int len = segments[i] & 0xFF;
					in.readFully(buf, 0, len);
					packet.write(buf, 0, len);
					// A lacing value of 255 means the packet continues in the next segment,
					// possibly on the next page, which is why packet persists across pages. For
					// example, lengths 255, 255 and 10 make one 520-byte packet.
					if (len < 255) {
						handlePacket(packetNo++, packet.toByteArray());
						packet.reset();
					}
				}
			}
		} finally {
			in.close();
		}
	}

	private void handlePacket(int packetNo, byte[] data) throws IOException {
		if (packetNo == 0) {
			// The Speex header is 80 bytes and starts with the tag "Speex   ". Offsets 36, 40, 48
			// and 64 hold its rate, mode, channel count and frames per packet, stored
			// little-endian.
			if (data.length < 80 || !new String(data, 0, 8, "US-ASCII").equals("Speex   ")) {
				throw new IOException("not a Speex stream");
			}
			int sampleRate = readInt(data, 36);
			int mode = readInt(data, 40);
			int channels = readInt(data, 48);
			framesPerPacket = Math.max(1, readInt(data, 64));
			decoder = new SpeexDecoder();
			decoder.init(mode, sampleRate, channels, true);
			int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM);
			track.play();
		} else if (packetNo > 1 && decoder != null && data.length > 0) {
			for (int i = 0; i < framesPerPacket && playing; i++) {
				if (i == 0) {
					decoder.processData(data, 0, data.length);
				} else {
					decoder.processData(false);
				}
				int n = decoder.getProcessedData(pcm, 0);
				track.write(pcm, 0, n);
				// n counts interleaved samples, so dividing by the channel count gives frames. For
				// example, 320 stereo samples are 160 frames, the unit getPlaybackHeadPosition
				// reports.
				written += n / decoder.getChannels();
			}
		}
	}

	/** Speex头中的整数为小端序 */
	private static int readInt(byte[] data, int offset) {
		// For example, bytes 40 1F 00 00 give 0x1F40, which is 8000.
		return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
				| ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
	}
}

// Stand-in for the project's native video client: src/main/java/com/dranenia/jni/NativeMethodSet.java
// declares only natives and loads libechoCancel … libsipnat, which the project does not ship. This
// Robolectric shadow of it (robolectric.properties) skips the library loads and gives Java bodies to
// the natives the app calls, playing one camera device:
// - playRealTimeVedio starts, after the call has returned, a worker that hands a 320x240 RGB_565
//   test picture to VideoFrames.callback every 100 ms on stream handle 0 (the one RtspVideoView
//   shows); stopVedio(i) stops stream i. getframecount/getframedatalen count what it sent.
// - getUsererrorCode is -1 while healthy. The system property "nativemethodset.usererror" (read at
//   playRealTimeVedio) makes the device answer that code instead (208, 404, 415, 501, 503 …) and
//   send no frames.
// - getPicPara / getVideoStatus answer at once through VideoFrames (the callers busy-wait for it);
//   setPicPara keeps the values per puId and returns 1 (saved).
// - The calls that only hand settings to the library or replies to a device are logged.
package standin;

import android.util.Log;

import com.dranenia.jni.NativeMethodSet;
import com.dranenia.ui.realvideo.VideoFrames;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(NativeMethodSet.class)
public class ShadowNativeMethodSet {

	private static final String TAG = "NativeMethodSet";

	private static final int WIDTH = 320;

	private static final int HEIGHT = 240;

	private static final long FRAME_INTERVAL = 100;

	private final Stream[] streams = new Stream[4];

	// encodeMode, picQuality, bitRate, bitRateType, frameRate, imageSize, streamType, iFrameInterval,
	// channelMode, by puId
	private final Map<String, int[]> picParas = new HashMap<String, int[]>();

	private volatile int usererrorCode = -1;

	private volatile int framecount;

	private volatile int framedatalen;

	private volatile boolean initialised;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int init() {
		initialised = true;
		return 0;
	}

	@Implementation
	protected void setIpPort(String ip, int port) {
		Log.i(TAG, "setIpPort " + ip + ":" + port);
	}

	@Implementation
	protected void sendDeviceControlResponseWithSn(int sn, int command, int result) {
		Log.i(TAG, "sendDeviceControlResponseWithSn sn=" + sn + " command=" + command + " result=" + result);
	}

	@Implementation
	protected void setPwd(String pwd) {
		Log.i(TAG, "setPwd");
	}

	@Implementation
	protected void getVideoStatus(String puId) {
		int[] para = picPara(puId);
		// One 32 GB disk, 20 GB free, no recording on the channel, signal and hardware fine.
		VideoFrames.getVideoStatus(0, 32768, 20480, 0, 0, 0, 0, 0, para[2], 0L, 0L);
	}

	@Implementation
	protected void getPicPara(String puId) {
		int[] p = picPara(puId);
		VideoFrames.getPicPara(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8]);
	}

	@Implementation
	protected synchronized void playRealTimeVedio(String puId, String fileName, int channelNo, int streamType) {
		usererrorCode = Integer.getInteger("nativemethodset.usererror", -1);
		framecount = 0;
		framedatalen = 0;
		if (usererrorCode != -1) {
			return;
		}
		for (int handle = 0; handle < streams.length; handle++) {
			if (streams[handle] == null) {
				streams[handle] = new Stream(handle);
				streams[handle].start();
				return;
			}
		}
		usererrorCode = 501;
	}

	@Implementation
	protected synchronized void stopVedio(int index) {
		if (streams[index] != null) {
			streams[index].running = false;
			streams[index].interrupt();
			streams[index] = null;
		}
	}

	@Implementation
	protected int getframecount() {
		return framecount;
	}

	@Implementation
	protected int getframedatalen() {
		return framedatalen;
	}

	@Implementation
	protected synchronized int setPicPara(String puId, int encodeMode,
			int picQuality, int bitRate, int bitRateType, int frameRate,
			int imageSize, int streamType, int iFrameInterval,
			int channelMode) {
		picParas.put(puId, new int[] { encodeMode, picQuality, bitRate, bitRateType, frameRate,
				imageSize, streamType, iFrameInterval, channelMode });
		return 1;
	}

	@Implementation
	protected void setPlaybackType(int type) {
		Log.i(TAG, "setPlaybackType " + type);
	}

	@Implementation
	protected int getMsgCallbackCode() {
		return initialised ? 0 : -1;
	}

	@Implementation
	protected int getUsererrorCode() {
		return usererrorCode;
	}

	@Implementation
	protected void setTransType(int type) {
		Log.i(TAG, "setTransType " + type);
	}

	private synchronized int[] picPara(String puId) {
		int[] para = picParas.get(puId);
		// The device's factory settings: H.264, 512 kbps variable, 25 fps, CIF, main stream.
		return para != null ? para : new int[] { 0, 1, 512, 0, 25, 0, 0, 50, 0 };
	}

	private class Stream extends Thread {

		private final int handle;

		volatile boolean running = true;

		Stream(int handle) {
			super("NativeMethodSet-stream-" + handle);
			this.handle = handle;
			setDaemon(true);
		}

		@Override
		public void run() {
			int n = 0;
			while (running) {
				try {
					sleep(FRAME_INTERVAL);
				} catch (InterruptedException e) {
					return;
				}
				byte[] frame = new byte[WIDTH * HEIGHT * 2];
				// Grey ramp moving right, RGB_565 little-endian.
				for (int y = 0; y < HEIGHT; y++) {
					for (int x = 0; x < WIDTH; x++) {
						int v = (x + n * 8) & 0xff;
						int pixel = ((v >> 3) << 11) | ((v >> 2) << 5) | (v >> 3);
						int i = (y * WIDTH + x) * 2;
						frame[i] = (byte) pixel;
						frame[i + 1] = (byte) (pixel >> 8);
					}
				}
				n++;
				if (!running) {
					return;
				}
				VideoFrames.callback(frame, WIDTH, HEIGHT, handle);
				framecount++;
				framedatalen += frame.length;
			}
		}
	}
}

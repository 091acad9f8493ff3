/*
 * Listens through the microphone for sound-wave codes and opens the screen that each code leads
 * to. RecordTask records 16-bit mono PCM at 44100 Hz and pushes each sample into a native
 * AudioRecCtrl handle. RecogTask polls that handle, turns recognized values into a comma-separated
 * string and posts it as message 3 to oUpdateHandler on the main thread. recResult takes the first
 * usable code: four characters are returned to the caller directly, while longer codes or "99" are
 * looked up through UserBill.getWave, and the reply type picks payment, order, web page or shop.
 * Both threads are started together after a new handle is created, and the recognizer's exit stops
 * its recorder and destroys the handle.
 */
package com.misavan.jiebuy.ui.activitys.rec;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevan.AudioRecCtrl;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.WaveCodeInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.shared.CommSharse;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.base.WebViewJS;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.uitl.JBuyUtils;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

public class WavesMainActivity extends BaseActivity {

	private TextView tv_audiorec_result;
	private Button mBtnRestart;// 重新语音识别
	private ImageView iv_audiorec, iv_wavws;
	private AnimationDrawable animationDrawable;
	private UserBill userBill = new UserBill();
	private OrderBill orderBill = new OrderBill();
	/**
	 * Counts handled codes; a code is acted on only while this is 0, and nothing resets it,
	 * including reStartReco, so a later restart can show success without acting again.
	 */
	private int top = 0;
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = "感知声波";
		super.onCreate(savedInstanceState, R.layout.audiorec_lay2);

	}

	@Override
	public void onStart() {
		// Starts fresh worker threads every time the activity becomes visible. They are stopped in
		// onStop.
		super.onStart();
		startRecordTask();
	}

	@Override
	public void onStop() {
		stopRecordTask();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Calls stopRecordTask again after onStop; the task fields are already null, so this
		// second call does nothing.
		stopRecordTask();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_restart:
			reStartReco();
			break;

		default:
			break;
		}
	}

	@Override
	protected void buildConvertView() {
		tv_audiorec_result = (TextView) findViewById(R.id.tv_audiorec_result);
		mBtnRestart = (Button) findViewById(R.id.btn_restart);
		iv_wavws = (ImageView) findViewById(R.id.iv_wavws);
		iv_wavws.setImageResource(R.anim.voice_search_anim);
		// The drawable set just above is an AnimationDrawable, so the cast holds and the wave
		// animation runs while listening.
		animationDrawable = (AnimationDrawable) iv_wavws.getDrawable();
		animationDrawable.start();
	}

	@Override
	protected void buildListeners() {
		mBtnRestart.setOnClickListener(this);
	}

	@Override
	protected void buildData() {

	}

	/**
	 * 获取识别码后跳转到相关页面
	 */
	private void postRequestGetWave(final String recCode) {
		// Created before the request and dismissed first thing in the reply, whatever its code.
		progressDialog = new ProgressDialog(WavesMainActivity.this, "正在获取数据请稍后....");
		// Reply what 0 carries a WaveCodeInfo under "waveCodeInfo"; any other code shows the text
		// in obj as a toast.
		userBill.getWave(getApplicationContext(), "50010000", recCode, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				int code = msg.what;
				String errorMessage = msg.obj.toString();
				if (code == 0) {
					WaveCodeInfo waveCodeInfo = (WaveCodeInfo) msg.getData().getSerializable("waveCodeInfo");
					long id = waveCodeInfo.getId();
					int type = waveCodeInfo.getType();
					String recCode = waveCodeInfo.getWaveCode();
					// Type 1 returns the code to the caller as a four-character code is returned,
					// 2 loads an order, 3 opens a web page and 4 opens a shop; any other type
					// leaves this page open.
					switch (type) {
					case 1:
						payWCode(recCode);
						break;
					case 2:// 订单
						startOderyActivity(recCode, id);
						break;
					case 3:
						startTouchWavesActivity(waveCodeInfo);
						break;
					case 4:
						startShopActivity(recCode, id);
						break;

					default:
						break;
					}
				} else {
					ToastUtils.show(getApplicationContext(), errorMessage);
				}
			}
		});
	}


	
	private void startTouchWavesActivity(WaveCodeInfo waveCodeInfo) {
		WebViewJS webViewJS=new WebViewJS(this);
		// codeType selects the WebViewJS call and the id is passed as a string; a codeType outside
		// 1 to 6 does nothing.
		if(waveCodeInfo.getCodeType()==1){
			webViewJS.togetherInfo(String.valueOf(waveCodeInfo.getId()));
		}else if(waveCodeInfo.getCodeType()==2){
			webViewJS.shopInfo(String.valueOf(waveCodeInfo.getId()),"");
		}else if(waveCodeInfo.getCodeType()==3){
			webViewJS.commodityInfo(String.valueOf(waveCodeInfo.getId()),"");
		}else if(waveCodeInfo.getCodeType()==4){
			webViewJS.shake();
		}else if(waveCodeInfo.getCodeType()==5){
			webViewJS.togetherList();
		}else if(waveCodeInfo.getCodeType()==6){
			webViewJS.showCard();
		}
	}
	
	
	private void startShopActivity(String code, long id) {
		// The shop screen gets only the id, the wave code and an empty name, with payType 1.
		ShopInfo shopInfo = new ShopInfo();
		shopInfo.setId(id);
		shopInfo.setPrevWaveCode(code);
		shopInfo.setShopName("");
		Intent intent = new Intent();
		intent.putExtra("shopInfo", shopInfo);
		intent.putExtra("payType", 1);
		StartActivityUtils.startActivity(this, ShopFragmentActivity.class, intent);
		finish();
	}

	private void startOderyActivity(final String code, long id) {
		CacheManager cacheManager = new CacheManager(getApplicationContext());
		// The order query needs the cached user's id as well as the id from the wave lookup.
		long userId = cacheManager.getUserInfo(this).getId();
		orderBill.queryOrder(getApplicationContext(), userId, id, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				// Only what 0 is handled; any other reply leaves this page open with no message.
				if (what == 0) {
					OrderInfo orderInfoBo = (OrderInfo) msg.getData().getSerializable("orderInfoBo");
					ShopInfo shopInfo = new ShopInfo();
					shopInfo.setPrevWaveCode(code);
					Intent intent = new Intent();
					intent.putExtra("orderInfoBo", orderInfoBo);
					intent.putExtra("shopInfo", shopInfo);
					intent.putExtra("payType", 1);
					startActivity(OrderActivity.class, intent);
					finish();
				}
			}
		});
	}

	public void payWCode(final String code) {
		Intent intent = new Intent();
		intent.putExtra("code", code);
		// Result code 10000 with the "code" extra; the code is also saved through CommSharse
		// before the page closes.
		WavesMainActivity.this.setResult(10000, intent);
		CommSharse.setvalidateCode(getApplicationContext(), code);
		finish();
	}

	// 取第一个长度为4、至少为5或等于"99"的识别码进行处理
	private void recResult(String src) {
		// Example: "12345,7," splits into "12345" and "7", because split drops the trailing empty
		// piece; "12345" has five or more characters, so it goes to the server lookup and the loop
		// returns; a piece of 1 to 3 characters other than "99" is skipped.
		String[] codes = src.split(",");
		for (String nValue : codes) {
			if (nValue.length() >= 5 || nValue.equals("99")) {
				// Stops both threads on the first match even when top is no longer 0.
				isSeReco();
				if(top==0){
					JBuyUtils.vibrator(getApplicationContext());
					tv_audiorec_result.setText("识别结果：" + nValue);
					postRequestGetWave(nValue);
					++top;
				}
				return;
			} else if (nValue.length() == 4) {
				isSeReco();
				if(top==0){
					++top;
					JBuyUtils.vibrator(getApplicationContext());
					// A four-character code skips the server lookup and goes straight back to the
					// caller.
					payWCode(nValue);
				}
				return;
			}
		}
	}

	private void isFailedReco() {
		tv_audiorec_result.setText("声波识别失败！");
		mBtnRestart.setVisibility(View.VISIBLE);
		iv_wavws.setVisibility(View.INVISIBLE);
		stopRecordTask();
	}

	private void isSeReco() {
		tv_audiorec_result.setText("识别成功");
		mBtnRestart.setVisibility(View.VISIBLE);
		iv_wavws.setVisibility(View.INVISIBLE);
		stopRecordTask();
	}

	private void reStartReco() {
		tv_audiorec_result.setText("正在识别中......");
		mBtnRestart.setVisibility(View.GONE);
		iv_wavws.setVisibility(View.VISIBLE);
		// Starts a new handle and new threads; top keeps its value.
		startRecordTask();
	}

	@SuppressLint("HandlerLeak")
	private Handler oUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message oMsg) {
			switch (oMsg.what) {
			case 0:

				break;

			case 1:
				break;
			case 2:
				break;
			case 3:
				String sRecResult = oMsg.obj.toString();
				// The recognizer posts an empty string when it found nothing, and this check
				// filters it out.
				if (sRecResult != null && !sRecResult.equals("")) {
					recResult(sRecResult);
				}
				
				break;
			case 100:
				String sRecInfo = oMsg.obj.toString();
				break;
			}
		}
	};

	// 识别线程
	private RecordTask oRecordTask = null;
	private RecogTask oRecognizeTask = null;

	// 识别控制
	private int hAudioRecCtrl;
	/**
	 * Used both for the AudioRecord and for ResetWavSamples, so the recorder and the native handle
	 * agree on the rate.
	 */
	private final int nRECORD_SAMPLE_RATE = 44100;

	/**
	 * Stop only clears each thread's flag, and the threads end on their own; nulling the fields
	 * makes repeat calls do nothing.
	 */
	public void stopRecordTask() {
		if (null != oRecordTask) {
			oRecordTask.Stop();
			oRecordTask = null;
		}

		if (null != oRecognizeTask) {
			oRecognizeTask.Stop();
			oRecognizeTask = null;
		}
	}

	public void startRecordTask() {
		try {
			// The new handle must exist before either task is built, and RecordTask must be
			// assigned before RecogTask is constructed, because RecogTask copies oRecordTask and
			// hAudioRecCtrl in its field initializers.
			ResetRecognize();
			oRecordTask = new RecordTask();
			oRecordTask.start();
			oRecognizeTask = new RecogTask();
			oRecognizeTask.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ResetRecognize() {
		hAudioRecCtrl = AudioRecCtrl.Create();
	}

	// 识别线程
	class RecogTask extends Thread {
		/**
		 * Holds up to 10 values per recognize call; a longer reported length is clipped to this
		 * size below.
		 */
		long[] aRecBuffer = new long[10];
		int nRecResultLength;
		// The recorder that feeds this recognizer's handle, and that handle: a restart sets a new
		// one in hAudioRecCtrl, which this run must not destroy.
		private final RecordTask oRecorder = oRecordTask;
		private final int hRecCtrl = hAudioRecCtrl;

		boolean m_bRunning = false;

		@Override
		public void run() {
			try {
				m_bRunning = true;
				Message oMsg = null;
				while (m_bRunning) {
					// Polls every 10 ms until the handle has enough samples for a recognize pass.
					if (!AudioRecCtrl.WavDataPrepare(hAudioRecCtrl)) {
						Thread.sleep(10, 0);
						continue;
					}

					oMsg = oUpdateHandler.obtainMessage(2);
					oUpdateHandler.sendMessage(oMsg);

					nRecResultLength = AudioRecCtrl.WavRecognize(hAudioRecCtrl, aRecBuffer);
					if (nRecResultLength > 0) {
						if (nRecResultLength > aRecBuffer.length) {
							assert (false);
							nRecResultLength = aRecBuffer.length;
						}

						for (int nIndex = 0; nIndex < nRecResultLength; nIndex++) {
							// Zero entries are skipped: the values {123456, 0, 7} with length 3
							// produce "123456,7,".
							if (0 != aRecBuffer[nIndex]) {
								sMsg.append(aRecBuffer[nIndex]);
								sMsg.append(",");
							}
						}
					}

					oMsg = oUpdateHandler.obtainMessage(3);
					// An empty string is sent when nothing was recognized.
					oMsg.obj = (nRecResultLength > 0) ? sMsg.toString() : "";
					oUpdateHandler.sendMessage(oMsg);

					// Cleared after the string copy is sent, so each pass starts empty.
					sMsg.setLength(0);

					oMsg = oUpdateHandler.obtainMessage(0);
					oUpdateHandler.sendMessage(oMsg);
				}
				oMsg = oUpdateHandler.obtainMessage(0);
				oUpdateHandler.sendMessage(oMsg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the loop ends or fails: it stops the recorder this task was built with
			// and waits for it, which stops and releases the AudioRecord, and then destroys the
			// handle copied at construction.
			oRecorder.Stop();
			try {
				oRecorder.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			AudioRecCtrl.Destory(hRecCtrl);
		}

		void Stop() {
			m_bRunning = false;
			// Stop returns at once; message 5 is ignored by oUpdateHandler.
			Message oMsg = oUpdateHandler.obtainMessage(5);
			oUpdateHandler.sendMessage(oMsg);
		}
	}

	public StringBuilder sMsg = new StringBuilder("");

	class RecordTask extends Thread {
		private int nChannelConfig = AudioFormat.CHANNEL_IN_MONO;
		private int nAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		boolean m_bRunning = false;

		@Override
		public void run() {
			AudioRecord oRecord = null;
			try {
				m_bRunning = true;
				// getMinBufferSize gives a byte count, and the short array below gets that many
				// elements.
				int nBufferSize = AudioRecord.getMinBufferSize(nRECORD_SAMPLE_RATE, nChannelConfig, nAudioEncoding);

				oRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, nRECORD_SAMPLE_RATE, nChannelConfig, nAudioEncoding, nBufferSize);

				short[] aBuffer = new short[nBufferSize];

				// Signal Start Recording
				oRecord.startRecording();

				Message oMsg = oUpdateHandler.obtainMessage(1);
				oUpdateHandler.sendMessage(oMsg);

				// Resets the handle's sample store for this rate before any samples are added.
				AudioRecCtrl.ResetWavSamples(hAudioRecCtrl, nRECORD_SAMPLE_RATE);
				while (m_bRunning) {
					// Get Wav Data
					int bufferReadResult = oRecord.read(aBuffer, 0, aBuffer.length);

					for (int nBufferIndex = 0; nBufferIndex < bufferReadResult; nBufferIndex++) {
						// One native call per sample, for only the count read; a negative error
						// result from read skips this loop.
						AudioRecCtrl.AddWavSample(hAudioRecCtrl, aBuffer[nBufferIndex]);
					}

					Thread.sleep(1, 0);
				}

				oRecord.stop();

				oMsg = oUpdateHandler.obtainMessage(0);
				oUpdateHandler.sendMessage(oMsg);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != oRecord) {
					// Runs in finally, so the recorder is released even when setup or reading
					// throws.
					oRecord.release();
				}
			}
		}

		void Stop() {
			m_bRunning = false;
			Message oMsg = oUpdateHandler.obtainMessage(5);
			oUpdateHandler.sendMessage(oMsg);
		}
	}

}

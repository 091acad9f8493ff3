/*
 * SurfaceView that draws decoded video frames from VideoFrames.videoMap. When the surface is
 * created, it registers its Handler with VideoFrames and, if Constants.videoDecoder is 0, starts a
 * DecoderThread. That thread polls the queue for currentStream, locks the surface canvas and
 * passes each frame to draw. draw copies the frame into an RGB_565 bitmap of Constants.WIDTH by
 * Constants.HEIGHT and scales it to a 4:3 box as wide as the display width. The bitmap keeps the
 * last drawn frame so saveBitmap can write it as a PNG. Destroying the surface stops the thread
 * and unregisters the Handler.
 */
package com.dranenia.ui.realvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dranenia.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 *
 * 播放实时视频控件
 */
public class RtspVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private final String TAG = "rtspVideoView";
    private Bitmap bitmap;
    /**
     * Holds the latest frame. Both the decoder thread and the Handler write to it.
     */
    private byte[] nativePixels;
    private ByteBuffer buffer;
    /**
     * After each successful draw it holds exactly one soft reference, to the current bitmap.
     */
    private ArrayList<SoftReference<Bitmap>> mBitmapRefs = new ArrayList<SoftReference<Bitmap>>();
    /**
     * Both stay 0 until setPlaySize is called. A width of 0 draws into an empty rectangle.
     */
    private int displayWidth, displayHeight;
    private Paint p;
    private SurfaceHolder mySurfaceHolder;
    private DecoderThread decoderThread;
    /**
     * Set when a draw or canvas call throws. Reset only in surfaceDestroyed.
     */
    private boolean isCatchException = false;

    private Context con;

    /**
     * Key into VideoFrames.videoMap. It matches the handle that VideoFrames.callback received.
     */
    private int currentStream = 0;//当前视频流，手动设置，每次只播放一个流

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            nativePixels = msg.getData().getByteArray("buffer");
        }
    };


    public RtspVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;
        mySurfaceHolder = getHolder();
        mySurfaceHolder.addCallback(this);
        p = new Paint();

    }


    /**
     * Only the width is used for drawing, and the height is worked out from it in draw.
     */
    public void setPlaySize(int DisplayWidth, int DisplayHeight) {
        displayWidth = DisplayWidth;
        displayHeight = DisplayHeight;
    }

    /**
     * The map is static, so this clears the frame queues of every stream, not only currentStream.
     * The bitmap is recycled only when the map was not empty.
     */
    public void clearVideo() {
        VideoFrames video = new VideoFrames();
        if (VideoFrames.videoMap.size() != 0) {
            video.clearVideoMap();
            // 销毁bitmap对象
            destroyBitmap();
        }
    }

    /**
     * The bitmap is created once, with the frame size known at that moment. A later size change
     * does not resize it until destroyBitmap releases it.
     */
    public void draw(Canvas canvas, byte[] pixes) {
        // bitmap is released in destroyBitmap()
        if (bitmap == null && Constants.WIDTH > 0 && Constants.HEIGHT > 0) {
            bitmap = Bitmap.createBitmap(Constants.WIDTH,
                    Constants.HEIGHT, Bitmap.Config.RGB_565);
            Log.e(TAG, "create the play bitmap~!Constants.WIDTH is " + Constants.WIDTH + " Constants.HEIGHT is " + Constants.HEIGHT);
        }

        if (bitmap != null) {
            if (canvas != null) {  //防止参数canvas未传
                // copyPixelsFromBuffer needs 2 bytes per pixel for RGB_565. For example, 704 by
                // 576 needs 811,008 bytes. A shorter array throws here, outside the try, and the
                // decoder thread catches it.
                buffer = ByteBuffer.wrap(pixes);

                buffer.rewind();
                buffer.position(0);
                bitmap.copyPixelsFromBuffer(buffer);

                // 按4:3比例绘制到显示宽度
                int left = 0;
                int top = 0;
                int right = displayWidth;
                // The source aspect ratio is ignored. For example, a display width of 800 gives a
                // 800 by 600 target, since 800 * 3 / 4 = 600.
                int bottom = displayWidth * 3 / 4;

                try {
                    canvas.drawBitmap(bitmap, null, new Rect(left, top, right, bottom), p);
                    mBitmapRefs.clear();
                    mBitmapRefs.add(new SoftReference<Bitmap>(bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                    isCatchException = true;
                }
            }
        }

        // Requests a garbage collection after every frame, whether or not anything was drawn.
        System.gc();

    }

    /**
     * PNG is lossless, so the quality value of 90 has no effect on the output.
     */
    public int saveBitmap(String path, String fileName) {
        return saveBitmap(path, fileName, 90);
    }

    /**
     * Returns 2 when external storage is not mounted and 0 when no frame has been drawn yet. It
     * returns 1 whenever a bitmap exists, whether or not a file was written.
     */
    public int saveBitmap(String path, String fileName, int compress) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return 2;
        }

        if (bitmap != null) {
            File file = new File(path, fileName);

            // An existing file with the same name is left untouched and nothing is written.
            if (!file.exists()) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, compress, out);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return 1;
        }

        return 0;

    }

    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }

    /**
     * A decoder thread is started only when Constants.videoDecoder is 0. Otherwise this view draws
     * nothing.
     */
    public void surfaceCreated(SurfaceHolder arg0) {
        if (VideoFrames.handler == null) {
            VideoFrames.handler = handler;
        }
        if (Constants.videoDecoder == 0) {
            decoderThread = new DecoderThread();
            decoderThread.isRun = true;
            decoderThread.start();
        }
    }


    /**
     * Clearing isRun lets the thread end after its current pass. The static handler is cleared
     * even if another view registered it.
     */
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.e(TAG, " surfaceDestroyed");
        if (decoderThread != null) {
            decoderThread.isRun = false;
        }
        isCatchException = false;

        if (VideoFrames.handler != null) {
            VideoFrames.handler = null;
        }

    }

    // 销毁bitmap对象
    public void destroyBitmap() {
        // After this, the next draw creates a new bitmap at the current Constants size.
        buffer = null;
        if (nativePixels != null) {
            nativePixels = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            Log.e(TAG, "surface  destroyBitmap");
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }

    /**
     * Loops until isRun is cleared. It sleeps 200 ms whenever there is no frame to draw.
     */
    class DecoderThread extends Thread {
        public volatile boolean isRun;

        public void run() {
            super.run();
            while (isRun) {
                Canvas canvas = null;
                // When there is no queue for currentStream, nativePixels keeps its old value, so
                // that frame is drawn again without sleeping.
                if (VideoFrames.videoMap.containsKey(currentStream)) {
                    nativePixels = VideoFrames.videoMap.get(currentStream).poll();
                }
                if (nativePixels != null) {
                    try {
                        if (Constants.videoDecoder == 0) {
                            canvas = mySurfaceHolder.lockCanvas();
                            draw(canvas, nativePixels);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isCatchException = true;
                    } finally {
                        // Unlocks only a canvas that was actually locked, so a failed lockCanvas
                        // does not lead to an unlock call.
                        if (Constants.videoDecoder == 0 && canvas != null) {
                            mySurfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    }

                } else {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }

            }
        }
    }


    public boolean isCatchException() {
        return isCatchException;
    }


    /**
     * Takes effect on the decoder thread's next pass, which then reads a different queue.
     */
    public void setCurrentStream(int currentStream) {
        this.currentStream = currentStream;
    }

}

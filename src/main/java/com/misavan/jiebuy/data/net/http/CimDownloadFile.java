/*
 * Downloads one chat file over HTTP into local storage and reports the outcome to UI and listener
 * objects through a Handler. run calls downFile, which builds the URL from the cached session id
 * and the file id, picks the output path from the type, copies the body to the file and posts one
 * result code: 1, 2 or 3 on success depending on the type, 4 on failure. The Handler is built with
 * the no-argument constructor, so it binds to the Looper of the constructing thread; create the
 * object on a thread with a Looper, such as the main thread, while run may execute elsewhere.
 */
package com.misavan.jiebuy.data.net.http;

import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.net.socket.ChatMsgEntity;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.data.net.socket.SocketNoticeListers;
import com.misavan.jiebuy.ui.activitys.chat.SurfaceViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CimDownloadFile implements Runnable {

    /**
     * Set from the message text by the entity constructor and sent as the fileId query parameter.
     */
    private String fileId;// 下载的文件Id

    /**
     * For voice it is used as the full output path; for other types it is resolved under the image
     * directory and rejected if it points outside it.
     */
    private String filename;// 缓存的文件名称

    private CacheManager cacheManager = new CacheManager();

    /**
     * Selects both the output location and the success code; the SurfaceViewActivity constructor
     * leaves it at 0.
     */
    private int type = 0;// 30:头像图片 76：语音

    /**
     * Only set by the third constructor; when null, codes 1 and 4 skip the image update and dialog
     * dismissal.
     */
    private SurfaceViewActivity surfaceViewActivity;

    /**
     * Runs each result code on the Looper thread it was bound to, so the activity and adapter are
     * touched there rather than on the download thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    // 获取图片
                    if (surfaceViewActivity != null) {
                        surfaceViewActivity.setImg();
                        surfaceViewActivity.dismissProDialog();
                    }

                    break;

                case 2:
                    // 播放音频
                    if (SocketNoticeListers.getInstance().playSoundLister != null) {
                        SocketNoticeListers.getInstance().playSoundLister.play();
                    }

                    break;
                // Failure: closes the progress dialog and, for voice messages only, notifies the
                // stop listener, since code 2 will not follow.
                case 4:
                    // 下载失败
                    if (surfaceViewActivity != null) {
                        surfaceViewActivity.dismissProDialog();
                    }
                    if (type == CimConsts.MessageType.MT_SOUND_MSG
                            && SocketNoticeListers.getInstance().stopSoundLister != null) {
                        SocketNoticeListers.getInstance().stopSoundLister.stop();
                    }
                    break;
                case 3:
                    // 刷新消息里列表 头像加载完成需要刷新
                    if (SocketNoticeListers.getInstance().chatMsgAdapterUpate != null) {
                        SocketNoticeListers.getInstance().chatMsgAdapterUpate.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 构造:根据消息下载文件
     * 
     * @param msgEntity
     */
    public CimDownloadFile(ChatMsgEntity msgEntity) {
        this.fileId = msgEntity.getText();
        this.filename = msgEntity.getFileName();
        this.type = msgEntity.getType();
    }

    /**
     * 构造:按类型下载文件
     * 
     * @param fileId
     * @param fileName
     * @param type
     */
    public CimDownloadFile(String fileId, String fileName, int type) {
        this.fileId = fileId;
        this.filename = fileName;
        this.type = type;
    }

    /**
     * 构造:下载完成后刷新SurfaceViewActivity的图片
     * 
     * @param fileId
     * @param fileName
     * @param surfaceViewActivity
     */
    public CimDownloadFile(String fileId, String fileName, SurfaceViewActivity surfaceViewActivity) {
        this.fileId = fileId;
        this.filename = fileName;
        this.surfaceViewActivity = surfaceViewActivity;
    }

    /**
     * Codes are 1 image ready, 2 voice ready, 3 custom face ready, 4 failure; sendMessage queues
     * the message so the switch runs on the handler's thread.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        // Any IOException has already been reported with code 4 inside downFile before it reaches
        // here, so it is only printed.
        try {
            downFile(fileId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载二进制流文件
     * 
     * @param fileId
     */
    public void downFile(String fileId) throws IOException {
        StringBuffer url = new StringBuffer();
        url.append("http://im.example:8879/cimls/service/UserFileDownload?sessionId=");
        // Without cached user info the request carries the session id "0".
        String sessionId = "0";
        if (cacheManager.getUserInfo() != null) {
            sessionId = cacheManager.getUserInfo().getSessionId();
        }
        url.append(sessionId);
        url.append   ("&fileId=").append(fileId);
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection connection = null;
        File outFile = null;
        boolean failed = false;
        try {// 文件下载
            URL myURL = new URL(url.toString());
            // 打开URL,用于接受下载
            connection = (HttpURLConnection) myURL.openConnection();
            is = connection.getInputStream();
            // Voice is written to filename exactly as given; images go to
            // /sdcard/xiaojiu/<loginId>/images, or nouserInfo/images without user info, after
            // resolveInside checks the name. The directory is not created here, so a missing one
            // makes FileOutputStream throw and the failure path runs.
            if (type == CimConsts.MessageType.MT_SOUND_MSG) {
                outFile = new File(filename);
                fos = new FileOutputStream(outFile);// 保存语言到文件
            } else {
                if (cacheManager.getUserInfo() == null) {
                    outFile = resolveInside("/sdcard/xiaojiu/" + "nouserInfo/images/", filename);
                    fos = new FileOutputStream(outFile);// 保存图片到文件
                } else {
                    outFile = resolveInside("/sdcard/xiaojiu/" + cacheManager.getUserInfo().getLoginId() + "/images",
                            filename);
                    fos = new FileOutputStream(outFile);// 保存图片到文件
                }
            }
            byte[] buffer = new byte[32 * 1024];
            int count;
            // read blocks until data arrives and returns -1 at end of stream, which ends the copy;
            // each chunk is at most 32 KiB.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }

            // Sent only after the whole body is written: voice gets 2, MT_WEB_CUSTOM_FACE_SENT
            // gets 3, and every other type gets 1.
            if (type == CimConsts.MessageType.MT_SOUND_MSG) {// 播放语音
                sendMsg(2);
            } else {
                if (type == CimConsts.MessageType.MT_WEB_CUSTOM_FACE_SENT) {// 刷新消息列表
                    sendMsg(3);
                } else { // 获取绑定一个图片
                    sendMsg(1);
                }

            }
        } catch (Exception ex) {
            // Any failure, including an invalid name from resolveInside, sends code 4 and is
            // rethrown as IOException so run sees it; the flag lets finally delete a partly
            // written file.
            ex.printStackTrace();
            failed = true;
            sendMsg(4);
            throw ex instanceof IOException ? (IOException) ex : new IOException(ex);
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
            // Deletes only on failure and only if the output File was created, so a rejected name
            // deletes nothing.
            if (failed && outFile != null) {
                outFile.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Canonicalizes both paths, resolving .. and symbolic links, and accepts the name only if the
     * result lies strictly below base. Example: base /sdcard/xiaojiu/nouserInfo/images with name
     * ../a.png resolves to /sdcard/xiaojiu/nouserInfo/a.png, which lacks the base path plus
     * separator, so IOException is thrown; a.png resolves inside and is returned. Appending the
     * separator also rejects a sibling such as images2 and the base itself.
     */
    private static File resolveInside(String baseDir, String name) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

}

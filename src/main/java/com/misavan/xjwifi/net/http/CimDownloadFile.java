/*
 * Downloads a chat file by id from the chat file service, then notifies the UI through a Handler.
 * run calls downFile, which builds a session-scoped URL, streams the body to disk and posts one of
 * four message codes. The handler maps these codes to refreshing an image screen, playing a sound,
 * refreshing the chat list, or cleaning up after a failure. The type field picks both the
 * destination path and the success code: 76 writes to the given path and plays a sound, 30
 * refreshes the chat adapter, and any other type refreshes the image view.
 */
package com.misavan.xjwifi.net.http;

import android.os.Handler;
import android.os.Message;

import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.net.socket.SocketNoticeListers;
import com.misavan.xjwifi.ui.chat.SurfaceViewActivity;
import com.misavan.xjwifi.vo.chat.ChatMsgEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CimDownloadFile implements Runnable {

    /**
     * Supplies the current user's session id and login id. A null user switches the download to
     * the fallback session id and folder.
     */
    private CacheManager cacheManager = new CacheManager();

    private String fileId;

    private String filename;

    /**
     * Defaults to 0, which the third constructor keeps, so its downloads finish with code 1.
     */
    private int type = 0;

    /**
     * Set only by the third constructor and null otherwise. The handler skips image-screen updates
     * when it is null.
     */
    private SurfaceViewActivity surfaceViewActivity;

    /**
     * Takes the file id from the entity's text field, along with its file name and type.
     */
    public CimDownloadFile(ChatMsgEntity chatMsgEntity) {
        this.fileId = chatMsgEntity.getText();
        this.filename = chatMsgEntity.getFileName();
        this.type = chatMsgEntity.getType();
    }

    public CimDownloadFile(String fileId, String filename, int type) {
        this.fileId = fileId;
        this.filename = filename;
        this.type = type;
    }

    public CimDownloadFile(String fileId, String filename, SurfaceViewActivity surfaceViewActivity) {
        this.fileId = fileId;
        this.filename = filename;
        this.surfaceViewActivity = surfaceViewActivity;
    }

    /**
     * The Handler is created when the object is constructed. sendMsg posts to it, so these
     * branches run on the Looper of the constructing thread, not on the download thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (surfaceViewActivity != null) {
                        surfaceViewActivity.setImg();
                        surfaceViewActivity.dismissProDialog();
                    }
                }
                break;
                // Code 2 follows a successful type-76 download. The play listener is looked up on
                // each message, so a listener registered after construction is still used.
                case 2: {
                    if (SocketNoticeListers.getInstance().playSoundLister != null) {
                        SocketNoticeListers.getInstance().playSoundLister.play();
                    }
                }
                break;
                case 4: {
                    // 下载失败
                    if (surfaceViewActivity != null) {
                        surfaceViewActivity.dismissProDialog();
                    }
                    // Only type-76 failures stop sound playback. Other types just close the
                    // progress dialog if one exists.
                    if (type == 76 && SocketNoticeListers.getInstance().stopSoundLister != null) {
                        SocketNoticeListers.getInstance().stopSoundLister.stop();
                    }
                }
                break;
                case 3: {
                    if (SocketNoticeListers.getInstance().chatMsgAdapterUpate != null) {
                        SocketNoticeListers.getInstance().chatMsgAdapterUpate.notifyDataSetChanged();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Each call allocates a new Message. Delivery is asynchronous, so the download thread carries
     * on before the UI reacts.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        // An IOException from downFile is printed and dropped. Failures inside the download itself
        // are already reported as code 4.
        try {
            downFile(fileId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载操作操作Object保存内容输出
     *
     * @param fileId
     * @throws IOException
     */
    public void downFile(String fileId) throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append("http://im1.files.example:8878/cimls/service/UserFileDownload?sessionId=");
        // Without a logged-in user, the literal session id 0 is sent.
        if (cacheManager.getUserInfo() != null) {
            sb.append(cacheManager.getUserInfo().getSessionId());
        } else {
            sb.append("0");
        }
        sb.append("&fileId=").append(fileId);

        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection c = null;
        File outFile = null;
        try {
            URL myURL = new URL(sb.toString());
            c = (HttpURLConnection) myURL.openConnection();
            is = c.getInputStream();
            // Type 76 uses filename as the full destination path. Other types resolve it inside a
            // per-user images folder, or inside a shared folder when no user is cached.
            if (type == 76) {
                outFile = new File(filename);
            } else {
                if (cacheManager.getUserInfo() == null) {
                    outFile = resolveInside("/sdcard/xiaoJiuWifi/nouserInfo/images/", filename);
                } else {
                    outFile = resolveInside("/sdcard/xiaoJiuWifi/" + cacheManager.getUserInfo().getLoginId()
                            + "/images/", filename);
                }
            }
            fos = new FileOutputStream(outFile);
            // Copies in 32 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer2 = new byte[32 * 1024];
            int count = 0;
            while ((count = is.read(buffer2)) > 0) {
                fos.write(buffer2, 0, count);
            }
            // These closes run on success. The finally block repeats the close and disconnect so
            // the failure path is covered too.
            is.close();
            fos.close();
            c.disconnect();

            // The success code depends on type. For example, type 30 gives 3 (chat list refresh),
            // and type 0 from the third constructor gives 1 (image view update).
            if (type == 76) {
                sendMsg(2);
            } else if(type == 30){
                sendMsg(3);
            }else {
                sendMsg(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // outFile is set only after the response stream opens, so a connection failure leaves
            // nothing to delete.
            if (outFile != null) {
                // 删除下载了一半的文件
                outFile.delete();
            }
            sendMsg(4);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /**
     * Joins name onto baseDir, compares canonical paths, and rejects any name that resolves
     * outside the directory. For example, take the base .../nouserInfo/images/ and the name
     * ../a.jpg. This canonicalizes to .../nouserInfo/a.jpg, which does not start with the images
     * path plus a separator. An IOException is thrown, and downFile reports code 4.
     */
    private static File resolveInside(String baseDir, String name) throws IOException {
        File base = new File(baseDir);
        File target = new File(base, name);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator stops a sibling folder such as images2 from passing the prefix
        // test. It also rejects a name that resolves to the base folder itself.
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

}

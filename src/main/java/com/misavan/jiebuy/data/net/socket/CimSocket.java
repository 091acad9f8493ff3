/*
 * Keeps one TCP connection to a fixed messaging server. It schedules reconnects with growing
 * delays plus random jitter, and it splits incoming bytes into UTF-8 text messages that go to the
 * sender's filter, a message factory and a listener. startScoket stores the session and schedules
 * a connect, and a caller must poll onReconnectCheckLoop so that connect runs once the scheduled
 * time has passed. connect opens the socket, wakes the receiver and sends the login message. The
 * socket, the streams, connectCount and nNextConnectTime are shared by all of these methods and
 * are mostly changed under the object's monitor.
 */
package com.misavan.jiebuy.data.net.socket;

import com.misavan.jiebuy.data.net.socket.message.CimAbstractMessage;
import com.misavan.jiebuy.data.net.socket.message.CimMessageFactory;
import com.misavan.jiebuy.data.net.socket.message.CimMessageListener;
import com.misavan.jiebuy.uitl.SocketLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;

/**
 * Socket消息连接类
 */
public class CimSocket {

    private CimMessageListener messageListener = null;
    private Recieve recieve = null;
    private Sender sender;
    private Socket socket = null;// Socket
    private InetSocketAddress isa = null;// 接口地址
    private OutputStream os;// 输出流
    private InputStream is;// 输入流
    private boolean isEPServerConnected;

    /**
     * 重连间隔时间
     */
    private final int[] aReconnectIntervalTime = {0, 1000, 3000, 8000, 15000,
            25000};
    /**
     * -1 means no connect is scheduled, and onReconnectCheckLoop acts only when this is zero or
     * more.
     */
    private long nNextConnectTime = -1;// 下一次连接时间
    /**
     * Counts attempts since the last reset. It picks the backoff slot in postReconnect and, in
     * connect, decides whether a failure is retried.
     */
    private volatile int connectCount = 0;// 连接次数

    private String sessionId;// 用户标识
    private short myStatus;// 用户状态
    private Random clsRandom;

    private static CimSocket instance = null;

    /**
     * Sender and Recieve each get a back-reference to this socket before the connect history is
     * reset.
     */
    public CimSocket() {
        sender = new Sender(this);

        recieve = new Recieve(this);
        clsRandom = new Random();
        resetConnectHistory();
    }

    /**
     * 设置会话信息并安排连接
     */
    public synchronized void startScoket(String sessionId, short myStatus) {
        // The session must be set first, because postReconnect returns without scheduling anything
        // while sessionId is null.
        this.sessionId = sessionId;
        this.myStatus = myStatus;
        postReconnect(true);
    }

    /**
     * 发起时,重置连接计数器
     */
    public void resetConnectHistory() {
        synchronized (this) {
            connectCount = 0;
            nNextConnectTime = -1;
        }
    }

    public synchronized void connect() {
        if (this.socket == null) {
            // Caps the counter at 99999 so repeated attempts cannot overflow it.
            if (99999 > connectCount) {
                connectCount++;
                SocketLog.d("socketConnect", "连接SOCKET-----");
            }
            try {
                Socket tmpSocket = new Socket();
                isa = new InetSocketAddress("im.messaging.example", 18888);
                tmpSocket.connect(isa, 5000);
                // A read now blocks for at most 100 s; a timeout throws inside recieve(), which
                // closes the socket and reschedules.
                tmpSocket.setSoTimeout(1000 * 100);
                // The field is assigned only after connect succeeds, so isConnected() stays false
                // during an attempt that is still in progress.
                this.socket = tmpSocket;
                os = socket.getOutputStream();// 输出
                is = socket.getInputStream();// 输入
            } catch (Exception e) {
                e.printStackTrace();
                doSocketClose();
                // connectCount has already been incremented, so attempts 1 to 3 reschedule. From
                // the fourth failure on, the sender cache is cleared and no retry is scheduled
                // here.
                if (3 < connectCount) {
                    sender.clearSenderCache();
                } else {
                    postReconnect(true);
                }
            }

        }
        // This also runs when a socket already existed, so calling connect on a live link sends
        // the login again.
        if (this.socket != null) {
            recieve.runNotify();
            sendLoginXml();
        }
    }

    /**
     * 登录成功
     */
    public void notifyLoginOk() {
        isEPServerConnected = true;
        resetConnectHistory();
    }

    /**
     * Returns without doing anything when there is no session. With a live socket, false keeps it
     * and true closes it before the next attempt is scheduled.
     */
    public void postReconnect(boolean isCloseSocket) {
        if (sessionId == null)
            return;
        if (null != this.socket) {
            if (!isCloseSocket)
                return;
            doSocketClose();
        }
        synchronized (this) {
            // Clamped to 1 so that the index connectCount - 1 below is never negative.
            if (1 > connectCount)
                connectCount = 1;

            // Counts 1 to 5 use slots 0 to 4 (0, 1000, 3000, 8000 and 15000 ms), and any higher
            // count uses 25000 ms.
            long nNextInterval = aReconnectIntervalTime[(6 > connectCount) ? (connectCount - 1)
                    : 5];
            long nRand = Math.abs(clsRandom.nextLong());
            // Jitter is at most 99 ms for a zero interval, a third of the interval below 5 s, a
            // fifth below 20 s, and otherwise 5 s. For example, a count of 3 gives 3000 ms plus 0
            // to 999 ms.
            if (0L >= nNextInterval)
                nRand %= 100L;
            else if (5000L > nNextInterval)
                nRand %= nNextInterval / 3;
            else if (20000L > nNextInterval)
                nRand %= nNextInterval / 5;
            else
                nRand %= 5000L;
            long nNewNextConnectTime = System.currentTimeMillis()
                    + nNextInterval + nRand;
            // The scheduled time only moves earlier, so repeated calls never postpone a connect
            // that is already pending.
            if (nNewNextConnectTime < nNextConnectTime
                    || 0L > nNextConnectTime)
                nNextConnectTime = nNewNextConnectTime;
        }
    }

    public synchronized void onReconnectCheckLoop() {
        if (0 <= nNextConnectTime
                && System.currentTimeMillis() >= nNextConnectTime) {
            // Cleared before connect() so that a failure inside it can schedule a fresh time.
            nNextConnectTime = -1;
            connect();
        }
    }

    public boolean isEPServerConnected() {
        // True only when the socket exists and notifyLoginOk() has run since the last close.
        return isConnected() && isEPServerConnected;
    }

    public boolean isConnected() {
        return null != socket;
    }

    public void write(final String ms) throws Exception {
        if (null != os) {// 发送数据
            os.write(ms.getBytes());
            SocketLog.d("sendMessage", ms);
        }

    }

    private long endRecTime = 0;
    private byte[] buffer = new byte[8192];
    /**
     * Holds the bytes of a message whose terminating '\0' has not arrived yet.
     */
    private ByteArrayOutputStream recvBuffer = new ByteArrayOutputStream(300);

    /**
     * Performs a single blocking read for each call. End of stream or any exception closes the
     * socket and schedules a reconnect.
     */
    public void recieve() {

        InputStream is = this.is;
        try {
            if (null != is) {// 接收数据
                final int nReadBytes = this.is.read(buffer);
                if (0 <= nReadBytes) {
                    // Messages end with '\0'. Bytes are collected and each message is decoded
                    // as UTF-8 as a whole. An unterminated tail stays in recvBuffer
                    // for the next read.
                    for (int i = 0; i < nReadBytes; ++i) {
                        final byte b = buffer[i];
                        // 消息以 '\0' 分隔
                        if ((byte) ('\0') == b) {
                            dispatchBufferedMessage(recvBuffer);
                        } else {
                            recvBuffer.write(b);
                        }
                    }
                } else {
                    socketCloseReConnect();
                }

            }
        } catch (final Exception e) {
            socketCloseReConnect();
            e.printStackTrace();
        }
    }

    /**
     * Consecutive '\0' bytes give an empty buffer, which is skipped. The reset in finally stops a
     * decoding or handler error from leaking bytes into the next message.
     */
    private void dispatchBufferedMessage(ByteArrayOutputStream sb) {
        if (sb.size() > 0) {
            try {
                recieveMessage(new String(sb.toByteArray(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sb.reset();
            }
        }
    }

    public void socketCloseReConnect() {
        doSocketClose();
        // Any partial bytes belong to the closed stream, so they are dropped before reconnecting.
        recvBuffer.reset();
        postReconnect(true);
    }

    public void socketClose() {
        doSocketClose();
        // Unlike socketCloseReConnect, this schedules nothing and clears any pending connect time.
        resetConnectHistory();
    }

    /**
     * The finally block clears the streams, the socket and the login flag even when closing
     * throws.
     */
    private synchronized void doSocketClose() {

        try {
            try {
                if (null != is)
                    this.is.close();
                if (null != os)// 关闭
                    this.os.close();
            } catch (Exception ingore) {
                ingore.printStackTrace();
            }
        } finally {
            isEPServerConnected = false;
            is = null;
            os = null;
            if (socket != null) {
                try {
                    this.socket.close(); // 关闭
                } catch (Exception ingore) {
                    ingore.printStackTrace();
                } finally {
                    socket = null;
                    isa = null;
                }
            }

        }
    }

    public void initMessageListener(CimMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void recieveMessage(String msgText) throws Exception {
        SocketLog.d("recieveMessage", msgText);
        endRecTime = System.currentTimeMillis();
        if (System.currentTimeMillis() - endRecTime >= 100 * 1000) {// 100秒未接收到消息进行重连
            postReconnect(true);
        }
        // The sender sees the raw text before the factory builds a message. When no listener is
        // set, the built message is dropped.
        sender.onReceiveProtocolFilter(msgText);
        CimAbstractMessage cam = CimMessageFactory.createMessage(msgText);
        if (null != messageListener)
            messageListener.dealMessage(cam);
    }

    public int allocSendIndexId() {
        return sender.allocSendIndexId();
    }

    public int sendMsg(final String msgText) {
        return sender.send(msgText);
    }

    /**
     * The finally block closes the socket and clears the singleton even if a terminate call
     * throws, so the next getInstance() builds a new object.
     */
    public void cimSocketStop() {
        try {
            if (sender != null) {
                sender.termniate();
                sender = null;
            }

            if (recieve != null) {
                recieve.termniate();
                recieve = null;
            }
        } finally {
            socketClose();
            sender = null;
            recieve = null;
            instance = null;

        }

    }

    /**
     * Created on first use. cimSocketStop() clears it, so the next call builds a fresh instance.
     */
    public static CimSocket getInstance() {
        if (instance == null) {
            instance = new CimSocket();
        }
        return instance;
    }

    /**
     * socket链接成功后发送登录消息
     */
    public void sendLoginXml() {
        // The login is built from the session id and status given to startScoket and goes through
        // the sender rather than write().
        String xml = SocketProtocol.getEpServerLogInXML(sessionId,
                myStatus);
        sendMsg(xml);
    }
}

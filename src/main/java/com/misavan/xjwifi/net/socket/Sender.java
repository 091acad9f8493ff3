/*
 * Queues outgoing protocol strings and writes them to a CimSocket from its own thread, and filters
 * every received protocol to acknowledge it or settle a pending send. The send method registers a
 * message with a SendProtocolTimeoutProcessor before queueing it, while SendDirect only queues it.
 * The event lock guards the queue and the message builder. The run loop waits on that lock in 10
 * ms ticks, runs the timeout and reconnect checks on each tick, and then either drains the queue
 * while connected or trims it while disconnected. A failure in either phase closes and reconnects
 * the socket.
 */
package com.misavan.xjwifi.net.socket;

import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.util.XMLUtil;

import java.util.LinkedList;
import java.util.Queue;

import net.n3.nanoxml.IXMLElement;

/**
 * Socket发送线程
 */
public class Sender extends Thread {

    private CimSocket socket;

    private Object event = new Object();
    private volatile boolean stop;
    private Queue<String> queue = new LinkedList<String>();

    /**
     * This builder is reused and only touched under the event lock, and it is emptied after each
     * message.
     */
    private StringBuilder msgSb = new StringBuilder(20);

    public Sender(CimSocket socket) {
        this.socket = socket;
        // Field initializers, including the timeout processor, have already run at this point, so
        // the thread starts with every field set.
        this.start();
    }

    public synchronized int allocSendIndexId() {
        return CimUtils.getSendIndexId();
    }

    /**
     * 直接把报文加入到发送队列中
     *
     * @param msg
     */
    protected void SendDirect(final String msg) {
        synchronized (event) {
            msgSb.append(msg);
            // Each queued string carries a trailing NUL after the message text, so what the run
            // loop writes includes that terminator.
            msgSb.append("\0");
            queue.offer(msgSb.toString());

            // Wakes the run loop from its 10 ms wait so a new message need not wait for the tick
            // to end.
            event.notifyAll();

            msgSb.setLength(0);
        }
    }

    /**
     * Builds reply packets in onReceiveProtocolFilter and is reset to empty after each reply is
     * queued.
     */
    StringBuilder reSbuffer = new StringBuilder(200);

    private SendProtocolTimeoutProcessor m_clsSendProtocolTimeoutProcessor = new SendProtocolTimeoutProcessor(this);

    /**
     * 解析到大的任何协议包，会走到这里
     *
     * @param strXmlProtocol
     */
    public int onReceiveProtocolFilter(String strXmlProtocol) {

        // Returns 0 when nothing applies, the resp id when a reply was queued or a pending send
        // was reported, or minus the resp id when the server sent an unrecognised error code.
        int nRespId = 0;
        String strType = "";
        int errorCode = 0;

        try {
            IXMLElement root = XMLUtil.loadFromStr(strXmlProtocol);
            strType = root.getAttribute("type", "");
            nRespId = root.getAttribute("resp", 0);
            errorCode = root.getAttribute("errorCode", 0);

        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure leaves strType empty, so the packet falls into the first branch and
            // 0 is returned.
            strType = "";
        }

        if (strType.equals("")) {
            nRespId = 0;
        } else if (nRespId == 0) {

        } else if (!(strType.equals("checkResult") || strType.equals("recvResp"))) {
            // Packets other than checkResult and recvResp are answered. A check gets a checkResult
            // reply, and anything else gets a recvResp that echoes its resp id, e.g. resp="12"
            // yields resp="12".
            if (strType.equals("check")) {
                reSbuffer.append("<cim client=\"cs\" type=\"checkResult\" ></cim>");
            } else {
                reSbuffer.append("<cim client=\"cs\" type=\"recvResp\" resp=\"");
                reSbuffer.append(nRespId);
                reSbuffer.append("\"></cim>");
            }

            SendDirect(reSbuffer.toString());
            reSbuffer.setLength(0);

        } else if (m_clsSendProtocolTimeoutProcessor != null) {
            // A checkResult or recvResp answers one of our own sends, and codes 99, 200 and 0 are
            // passed through as the outcome for that resp id.
            boolean bResult = true;

            if (errorCode == SocketErrorCode.ERSERVER_MESSAGE_CODE) {  // 消息失败
                bResult = m_clsSendProtocolTimeoutProcessor.notifyProtocolSentComplete(nRespId, errorCode);
            } else if (errorCode == SocketErrorCode.OFFLINE_MESSAGE_CODE // 离线消息
                    || errorCode == SocketErrorCode.SUCC_MESSAGE_CODE) { // 成功消息
                bResult = m_clsSendProtocolTimeoutProcessor.notifyProtocolSentComplete(nRespId, errorCode);
            } else {   //消息失败
                // Any other code is recorded as -1 and the connection is reset. For example,
                // errorCode="5" with resp="7" returns -7.
                m_clsSendProtocolTimeoutProcessor.notifyProtocolSentComplete(nRespId, SocketErrorCode.FAILUR_MESSAGE_CODE);
                socketCloseReConnect();
                return -nRespId;
            }

            if (!bResult) {
                nRespId = 0;
            }
        }

        return nRespId;
    }

    /**
     * 发送报文，在这里进行发送前的处理
     *
     * @param msg
     */
    public int send(String msg) {

        // 注册要发送的协议
        int nRespId = 0;
        if (m_clsSendProtocolTimeoutProcessor != null) {
            // Returns the id the message is tracked under. A negative value stops the send before
            // anything is queued, and -1 is returned.
            nRespId = m_clsSendProtocolTimeoutProcessor.sendProtocolPrepare(msg);
            if (nRespId < 0) {
                return -1;
            }
        }

        // 加入发送队列
        SendDirect(msg);

        return nRespId;
    }

    /**
     * 清除发送队列
     */
    public void clearSenderCache() {
        synchronized (event) {
            while (!queue.isEmpty()) {
                queue.poll();
            }
        }
    }

    /**
     * 不停的检查发送队列中是否有报文，有则发送之
     */
    @Override
    public void run() {

        while (!stop) {

            // wait until the queue has messages
            try {
                synchronized (event) {
                    while (true) {
                        // Both checks run on every tick while the event lock is held, so producers
                        // calling SendDirect block until they finish.
                        if (m_clsSendProtocolTimeoutProcessor != null) {
                            m_clsSendProtocolTimeoutProcessor.onCheckSentCompleteTimeoutLoop();
                        }

                        if (socket != null) {
                            socket.onReconnectCheckLoop();
                        }

                        //如果队列不是空的就退出循环
                        if (!queue.isEmpty()) {
                            break;
                        }

                        event.wait(10);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                socketCloseReConnect();
            }

            try {
                if (socket.isConnected()) {
                    // we take the message out of the queue
                    while (true) {
                        String next;
                        // Each poll holds the lock only briefly and socket.write runs outside it,
                        // so callers can keep queueing during a write.
                        synchronized (event) {
                            next = queue.poll();
                        }
                        if (next == null) {
                            break;
                        }
                        // send the message to the sever
                        socket.write(next);
                    }
                } else {
                    synchronized (event) {
                        // Each poll removes the oldest entry, so only the five most recently
                        // queued messages survive. For example, eight queued messages leave the
                        // last five.
                        while (5 < queue.size()) {
                            // keep at most 5 messages while disconnected
                            queue.poll();
                        }
                    }
                    socket.postReconnect(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                socketCloseReConnect();
            }
        }
    }

    private void socketCloseReConnect() {
        socket.socketCloseReConnect();
    }

    /**
     * 停止发送线程
     */
    public void termniate() {
        // Sets the flag and empties the queue; the run loop reads the flag only at the top of each
        // outer pass.
        stop = true;
        synchronized (event) {
            queue.clear();
        }
    }
}

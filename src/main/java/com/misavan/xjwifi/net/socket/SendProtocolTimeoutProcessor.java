/*
 * Tracks sent XML protocol messages by their "resp" id until the server reports an outcome. A
 * message is resent once after 20 s and reported as failed after a second timeout.
 * sendProtocolPrepare registers a message before it is sent, onCheckSentCompleteTimeoutLoop must
 * be polled to resend or expire entries, and notifyProtocolSentComplete settles entries when
 * replies arrive. All three share the pending map, and outcomes reach the send-state listener as a
 * pair of id and state.
 */
package com.misavan.xjwifi.net.socket;

import android.annotation.SuppressLint;

import com.misavan.xjwifi.util.XMLUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SendProtocolTimeoutProcessor {
    /**
     * Used to resend timed-out messages; when it is null, a timed-out entry expires instead of
     * being resent.
     */
    private Sender m_pSender;

    private class SEND_INFO {
        public String strSentXmlProtocol;
        public long nSendStartTime;
        public int nResendTimes;

        public SEND_INFO(String strSentXmlProtocol) {
            this.strSentXmlProtocol = new String(strSentXmlProtocol);
            this.nSendStartTime = System.currentTimeMillis();
            // Starts at 1, so with a maximum of 2 one timeout triggers a single resend and the
            // next timeout (about 40 s after the first send) expires the entry.
            this.nResendTimes = 1;
        }
    }

    static final int nSEND_PROTOCOL_TIMEOUT = 20000;
    static final int nMAX_RESEND_TIMES = 2;
    /**
     * Above 200 pending entries new messages are rejected, and above (2 * 200) / 3 = 133 existing
     * timeouts are brought forward.
     */
    static final int nMAX_CACHED_PROTOCOL_COUNT = 200;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, SEND_INFO> m_clsSentPendingList = new HashMap<>();
    private long m_nLastCheckSendCompleteTime = 0;

    public SendProtocolTimeoutProcessor(Sender pSender) {
        m_clsSentPendingList.clear();
        m_nLastCheckSendCompleteTime = 0;
        m_pSender = pSender;
    }

    /**
     * A result of 0, which is also returned when parsing fails, means the message is not tracked.
     */
    protected int parseXmlProtocolRespId(final String strXmlProtocol) {
        int nRespId = 0;
        try {
            nRespId = XMLUtil.loadFromStr(strXmlProtocol).getAttribute("resp", 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            nRespId = 0;
        }
        return nRespId;
    }

    /**
     * Returns 0 for untracked messages (types check, checkResult, recvResp and empty, or resp id
     * 0) and -1 when the list is full or the id is already pending. Otherwise it returns the id
     * now being tracked. If reading the type throws, the method still tries to track the message.
     */
    public int sendProtocolPrepare(final String strXmlProtocol) {
        try {
            final String strType = XMLUtil.loadFromStr(strXmlProtocol).getAttribute("type", "");
            if (strType.equals("check") || strType.equals("checkResult") || strType.equals("recvResp") || strType.equals("")) {
                return 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int nListSize = m_clsSentPendingList.size();
        int nRespId = -1;
        if (nMAX_CACHED_PROTOCOL_COUNT < nListSize)
            return nRespId;
        else if (((2 * nMAX_CACHED_PROTOCOL_COUNT) / 3) < nListSize) {
            accelerateCacheTimeout();
        }

        nRespId = parseXmlProtocolRespId(strXmlProtocol);
        if (nRespId == 0)
            return nRespId;

        SEND_INFO clsSendInfo = m_clsSentPendingList.get(nRespId);
        if (clsSendInfo != null) {
            nRespId = -1;
            return nRespId;
        }

        clsSendInfo = new SEND_INFO(strXmlProtocol);
        m_clsSentPendingList.put(nRespId, clsSendInfo);
        return nRespId;
    }

    /*
     *process the timeout-sent-protocol-prcocessor
     *
     */
    public int onCheckSentCompleteTimeoutLoop() {
        final long nThisTime = System.currentTimeMillis();
        // Scans are throttled to at most one every 50 ms.
        if (m_nLastCheckSendCompleteTime + 50 > nThisTime)
            return 0;
        m_nLastCheckSendCompleteTime = nThisTime;

        int nTimeoutRespId = 0;
        Iterator<Map.Entry<Integer, SEND_INFO>> itSentPendingList = m_clsSentPendingList.entrySet().iterator();
        while (itSentPendingList.hasNext()) {
            Map.Entry<Integer, SEND_INFO> clsListEntry = itSentPendingList.next();
            Integer objRespId = clsListEntry.getKey();
            SEND_INFO pSendInfo = clsListEntry.getValue();

            if (pSendInfo == null) {
                nTimeoutRespId = objRespId.intValue();
                m_clsSentPendingList.remove(objRespId);
                // Each scan stops after removing one entry, because removing through the map while
                // iterating would make the next next() call throw.
                break;
            } else if (pSendInfo.nSendStartTime + nSEND_PROTOCOL_TIMEOUT <= System.currentTimeMillis()) {
                if (pSendInfo.nResendTimes >= nMAX_RESEND_TIMES) {
                    nTimeoutRespId = objRespId.intValue();
                    m_clsSentPendingList.remove(objRespId);
                    notifyProtocolView(-1, nTimeoutRespId);
                    break;
                }
                if (m_pSender == null) {
                    nTimeoutRespId = objRespId.intValue();
                    m_clsSentPendingList.remove(objRespId);
                    notifyProtocolView(-1, nTimeoutRespId);
                    break;
                } else {
                    // The timer and the count advance even when nothing is sent, so an entry can
                    // expire without ever being resent while the link is down.
                    if (CimSocket.getInstance().isEPServerConnected())
                        m_pSender.SendDirect(pSendInfo.strSentXmlProtocol);
                    pSendInfo.nSendStartTime = System.currentTimeMillis();
                    pSendInfo.nResendTimes++;
                }
            }
        }
        return nTimeoutRespId;
    }

    /**
     * Brings timeouts forward for every entry so that the full list empties sooner. It stops early
     * if it has to remove a null entry.
     */
    public void accelerateCacheTimeout() {
        final long nThisTime = System.currentTimeMillis();
        int nTimeoutRespId = 0;
        Iterator<Map.Entry<Integer, SEND_INFO>> itSentPendingList = m_clsSentPendingList.entrySet().iterator();
        while (itSentPendingList.hasNext()) {
            Map.Entry<Integer, SEND_INFO> clsListEntry = itSentPendingList.next();
            SEND_INFO pSendInfo = clsListEntry.getValue();
            int nRespId = clsListEntry.getKey();

            if (pSendInfo == null) {
                nTimeoutRespId = nRespId;
                m_clsSentPendingList.remove(nTimeoutRespId);
                break;
            }

            // Moves each start time back by half its age. An entry sent 10 s ago then counts as 15 s
            // old.
            pSendInfo.nSendStartTime -= (nThisTime - pSendInfo.nSendStartTime) / 2;
        }
    }

    public boolean notifyProtocolSentComplete(int nRespId, int code) {
        // 0 and 200 are treated as success. For 99 the listener is told but the entry stays
        // pending, so it can still be resent or expire. Any other code is reported as -1 and
        // removed. The method always returns true.
        if (code == 0 || code == 200) {
            // sucess
            notifyProtocolView(code, nRespId);
            m_clsSentPendingList.remove(nRespId);
        } else if (code == 99) {
            // 消息重复 返回消息ID重复
            notifyProtocolView(code, nRespId);
        } else {
            // fails
            notifyProtocolView(-1, nRespId);
            m_clsSentPendingList.remove(nRespId);
        }
        return true;
    }

    /**
     * A state of -1 means failure. With no listener registered, the notice is dropped.
     */
    public void notifyProtocolView(int state, int nRespId) {
        if (SocketNoticeListers.getInstance().sendStateLister != null) {
            SocketNoticeListers.getInstance().sendStateLister.sendState(nRespId, state);
        }
    }
}

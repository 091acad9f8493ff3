/*
 * Tracks outgoing XML protocol messages by their "resp" attribute until a reply arrives, resends a
 * message once after a 20 s timeout, and then drops it. sendProtocolPrepare registers a message
 * before it is sent, notifyProtocolSentComplete clears it when the server answers, and
 * onCheckSentCompleteTimeoutLoop is polled to expire or resend pending entries. Each outcome
 * reaches the UI through notifyProtocolView and the shared send-state listener.
 */
package com.misavan.jiebuy.data.net.socket;

import android.annotation.SuppressLint;

import com.misavan.jiebuy.uitl.NumberUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SendProtocolTimeoutProcessor
{
	/**
	 * One pending message: its text for resending, the start of its current timeout window, and
	 * the number of sends made so far, where the first send counts as 1.
	 */
	private class SEND_INFO
	{
		public String strSentXmlProtocol = null;
		public long nSendStartTime;
		public int nResendTimes;
		
		public SEND_INFO(String strSentXmlProtocol)
		{
			this.strSentXmlProtocol = new String(strSentXmlProtocol);
			nSendStartTime = System.currentTimeMillis();
			this.nResendTimes = 1;
		}
	}
	@SuppressLint("UseSparseArrays") 
	private Map<Integer, SEND_INFO> m_clsSentPendingList = new HashMap<Integer, SEND_INFO>();
	static final int nMAX_CACHED_PROTOCOL_COUNT = 200;
	static final int nSEND_PROTOCOL_TIMEOUT = 20 * 1000;
	/**
	 * This is the total number of sends allowed per message, the first send included, so it allows
	 * one resend.
	 */
	static final int nMAX_RESEND_TIMES = 2;
	private Sender m_pSender = null;
	/**
	 * This starts at 0, so the first poll always runs past the 50 ms throttle.
	 */
	private long m_nLastCheckSendCompleteTime = 0;

	public SendProtocolTimeoutProcessor(Sender pSender)
	{
		m_clsSentPendingList.clear();
		m_nLastCheckSendCompleteTime = 0;
		m_pSender = pSender;
	}
	/**
	 * Any parse failure yields 0, and callers treat 0 as "do not track".
	 */
	protected int parseXmlProtocolRespId(String strXmlProtocol)
	{
		int nRespId = 0;
		try
		{
			nRespId = NumberUtil.parseInt(XMLUtil.loadFromStr(strXmlProtocol).getAttribute("resp"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return nRespId;
	}
	/**
	 * Returns 0 for untracked messages, -1 when the cache is full or the resp id is already
	 * pending, and otherwise the resp id now tracked. If the type parse throws, tracking is still
	 * attempted.
	 */
	public int sendProtocolPrepare(String strXmlProtocol)
	{
		try
		{
			String strType = NumberUtil.parseString(XMLUtil.loadFromStr(strXmlProtocol).getAttribute("type"));
			// Check, checkResult and recvResp messages, and messages with an empty type, are never
			// tracked.
			if(strType.equals("check") || strType.equals("checkResult")) return 0;
			if(strType.equals("recvResp")) return 0;
			if(strType.equals("")) return 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		int nListSize = m_clsSentPendingList.size();
		int nRespId = 0;
		// A size of 200 still admits one more entry, so the map can hold up to 201 entries before
		// it refuses.
		if(nListSize > nMAX_CACHED_PROTOCOL_COUNT)
		{
			return -1;
		}
		// 200 * 2 / 3 is 133 in integer math, so from 134 entries on, each new prepare halves
		// every entry's remaining wait.
		if(nListSize > nMAX_CACHED_PROTOCOL_COUNT * 2 / 3)
		{
			accelerateCacheTimeout();
		}

		
		nRespId = parseXmlProtocolRespId(strXmlProtocol);
		if(nRespId == 0) return nRespId;
		
		SEND_INFO clsSendInfo = m_clsSentPendingList.get(nRespId);
		// The existing entry is kept unchanged, and the new send is reported as -1.
		if(clsSendInfo != null)
		{
			return -1;
		}else
		{
			clsSendInfo = new SEND_INFO(strXmlProtocol);
			m_clsSentPendingList.put(nRespId, clsSendInfo);
			return nRespId;
		}
	}

	/**
	 * Returns 0 when throttled or when nothing finished; otherwise it returns the id that was
	 * removed. Each call removes at most one entry and then breaks, because removing through the
	 * map and calling next() again would throw ConcurrentModificationException.
	 */
	public int onCheckSentCompleteTimeoutLoop()
	{
		long nThisTime = System.currentTimeMillis();

		if(m_nLastCheckSendCompleteTime + 50 > nThisTime) 
			return 0;

		m_nLastCheckSendCompleteTime = nThisTime;
		int nRespId = 0;

		Iterator<Map.Entry<Integer, SEND_INFO>> itSentPendingList = m_clsSentPendingList.entrySet().iterator();
		while( itSentPendingList.hasNext() )
		{
			java.util.Map.Entry<Integer, SEND_INFO> clsListEntry = itSentPendingList.next();
			Integer objRespId = clsListEntry.getKey();
			SEND_INFO pSendInfo = clsListEntry.getValue();
			// A null entry is dropped without notifying the listener.
			if (pSendInfo == null)
			{
				m_clsSentPendingList.remove(objRespId); 
				nRespId = objRespId;
				break;
			}

			// An entry times out 20000 ms after its send start.
			if (pSendInfo.nSendStartTime + nSEND_PROTOCOL_TIMEOUT <= System.currentTimeMillis())
			{
				// Starting at 1, the first timeout (20 s) resends and raises the count to 2; the
				// next timeout, with the resend's reply still missing, drops the entry and reports
				// -1. The count rises even when the server is not connected and nothing is resent.
				if (m_pSender == null || pSendInfo.nResendTimes >= nMAX_RESEND_TIMES)
				{
					m_clsSentPendingList.remove(objRespId);
					nRespId = objRespId;
					notifyProtocolView(-1,nRespId);
					break;
				}
				else
				{
					// The timer is reset and the count is raised even when nothing is sent, so an
					// offline client still reaches the drop after the second timeout.
					if(CimSocket.getInstance().isEPServerConnected())
						m_pSender.SendDirect(pSendInfo.strSentXmlProtocol);
					pSendInfo.nSendStartTime = System.currentTimeMillis();
					pSendInfo.nResendTimes++;
				}
			}
		}

		return nRespId;
	}

	/**
	 * Moves each start time back by half of its remaining wait. For example, an entry sent 4 s ago
	 * has 16 s left; its start moves back 8 s, leaving 8 s. An entry that is already overdue moves
	 * forward by half its overdue time and so remains overdue.
	 */
	public void accelerateCacheTimeout()
	{
		long nThisTime = System.currentTimeMillis();

		Iterator<Map.Entry<Integer, SEND_INFO>> itSentPendingList = m_clsSentPendingList.entrySet().iterator();
		while( itSentPendingList.hasNext() )
		{
			java.util.Map.Entry<Integer, SEND_INFO> clsListEntry = itSentPendingList.next();
			SEND_INFO pSendInfo = clsListEntry.getValue();
			int nRespId = clsListEntry.getKey();
			if (pSendInfo == null)
			{
				// The loop breaks right after the map removal to avoid
				// ConcurrentModificationException, which leaves later entries unadjusted on this
				// call.
				m_clsSentPendingList.remove(nRespId); 
				break;
			}
			pSendInfo.nSendStartTime -= (pSendInfo.nSendStartTime + nSEND_PROTOCOL_TIMEOUT - nThisTime) / 2;
		}
	}

	/**
	 * Codes 0 and 200 are reported as they are and clear the entry. Code 99 is reported but the
	 * entry stays pending, so it can still time out or be resent. Any other code is reported as -1
	 * and clears the entry. The method returns true in every case.
	 */
	public boolean notifyProtocolSentComplete(int nRespId,int code)
	{
		if(code == 0||code==200){
			notifyProtocolView(code,nRespId);
			if (m_clsSentPendingList.get(nRespId) != null)
			{
				m_clsSentPendingList.remove(nRespId);
			}
		}else if(code == 99){
			notifyProtocolView(code,nRespId);
		}else{
			notifyProtocolView(-1,nRespId);
			if (m_clsSentPendingList.get(nRespId) != null)
			{
				m_clsSentPendingList.remove(nRespId);
			}
		}

		return true;
	}
	public void notifyProtocolView(int state,int nRespId)
	{
		// If no listener is registered, the state is discarded.
		if(SocketNoticeListers.getInstance().sendStateLister != null){
			SocketNoticeListers.getInstance().sendStateLister.sendState( nRespId, state);
		}
	}
	
}

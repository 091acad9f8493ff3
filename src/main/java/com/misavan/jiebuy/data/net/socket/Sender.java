/*
 * A background thread sends outgoing protocol strings to the CimSocket and starts itself as soon
 * as it is constructed. send and SendDirect add NUL-terminated strings to a queue. run waits on
 * the event monitor for up to 500 ms at a time and runs the timeout and reconnect checks on every
 * pass. It then writes the queued strings if the socket is connected, or trims the queue and asks
 * for a reconnect if it is not. onReceiveProtocolFilter reads each inbound XML string. It either
 * settles a pending send through the timeout processor or queues an acknowledgement back to the
 * server. Every access to the queue holds the event lock.
 */
package com.misavan.jiebuy.data.net.socket;

import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.NumberUtil;

import java.util.LinkedList;
import java.util.Queue;

import org.w3c.dom.Element;

/**
 * 队列方式发送数据包队列发送线程
 */
public class Sender extends Thread {

	private CimSocket					socket;
	public volatile boolean				stop;
	private Object						event				= new Object();
	private Queue<String>				queue				= new LinkedList<String>();
	private StringBuilder				msgSb				= new StringBuilder(20);
	//接收响应应答的
	StringBuilder						reSbuffer			= new StringBuilder(200);

	/**
	 * socket收发协议超时检查处理器
	 */
	private SendProtocolTimeoutProcessor m_clsSendProtocolTimeoutProcessor	= new SendProtocolTimeoutProcessor(this);

	public Sender(CimSocket socket) {
		this.socket = socket;
		// Field initializers, including the timeout processor, have already run when the thread
		// starts here.
		this.start();
	}

	public synchronized int allocSendIndexId() {
		return CimUtils.getSendIndexId();
	}

	/**
	 * 直接发送信息
	 * 
	 * @param msg
	 */

	protected void SendDirect(String msg) {
		synchronized (event) {
			// Each frame ends in a NUL character. msgSb is shared, so it is used only under the
			// event lock and emptied after each frame.
			msgSb.append(msg).append("\0");
			queue.offer(msgSb.toString());
			// This wakes run() from its 500 ms wait so the new frame goes out without delay.
			event.notifyAll();
			msgSb.setLength(0);
		}
	}

	/**
	 * 对接收到的数据进行入口过滤，有需要可以将需要处理的特殊协议先拦截下来
	 * @param strXmlProtocol
	 * @return int 响应id
	 */
	public int onReceiveProtocolFilter(String strXmlProtocol)
	{
		int nRespId = 0;
		int errorCode = 0;
		String strType;
		try
		{
			Element root = XMLUtil.loadFromStr(strXmlProtocol);
			strType = NumberUtil.parseString(root.getAttribute("type"));
			nRespId = NumberUtil.parseInt(root.getAttribute("resp"));
			errorCode = NumberUtil.parseInt(root.getAttribute("errorCode"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			strType = "";
		}
		// A parse failure leaves strType empty, and a missing or zero resp parses to 0. Both cases
		// return 0 and send nothing back.
		if (strType.equals(""))
		{
			nRespId = 0;
		}
		else if (nRespId == 0)
		{
			nRespId = 0;
		}
		else
		{
			// Server acknowledgements settle the pending send for nRespId. Codes 99, 0 and 200
			// pass errorCode through unchanged.
			if (strType.equals("checkResult") || (strType.equals("recvResp")))
			{
				if (m_clsSendProtocolTimeoutProcessor != null)
				{
					boolean bResult = false;
					if (errorCode == SocketErrorCode.ERSERVER_MESSAGE_CODE)
					{
						bResult = m_clsSendProtocolTimeoutProcessor.notifyProtocolSentComplete(nRespId, errorCode);
					}
					else if (errorCode == SocketErrorCode.SUCC_MESSAGE_CODE || errorCode==SocketErrorCode.OFFLINE_MESSAGE_CODE)
					{
						bResult = m_clsSendProtocolTimeoutProcessor.notifyProtocolSentComplete(nRespId, errorCode);
					}
					else
					{
						// 就重连sock
						m_clsSendProtocolTimeoutProcessor.notifyProtocolSentComplete(nRespId, SocketErrorCode.FAILUR_MESSAGE_CODE);
						socketCloseReConnect();
						nRespId = -nRespId;
						return nRespId;
					}

					if (bResult == false)
					{
						// 不需要聊天UI再处理
						nRespId = 0;
					}

				}
			}
			else
			{
				
				// Every other inbound type gets an acknowledgement. "check" gets a checkResult,
				// and anything else gets a recvResp that echoes its id, for example resp 12 gives
				// resp="12".
				if (!strType.equals("check")) {
					reSbuffer.append("<cim client=\"cs\" type=\"recvResp\" resp=\"");
					reSbuffer.append(nRespId);
					reSbuffer.append("\"></cim>");
				} else {
					reSbuffer
							.append("<cim client=\"cs\" type=\"checkResult\" ></cim>");
				}

				SendDirect(reSbuffer.toString());
				reSbuffer.setLength(0);
			}
		}

		return nRespId;
	}

	/**
	 * @param msg
	 */
	public int send(String msg)
	{
		// 1.检查协议是否需要注册超时检查
		int nRespId = 0;

		if (m_clsSendProtocolTimeoutProcessor != null)
		{
			// A negative result from the processor means the message is never queued, and the
			// caller gets -1.
			nRespId = m_clsSendProtocolTimeoutProcessor.sendProtocolPrepare(msg);

			if (nRespId < 0)
			{
				return -1;
			}
		}
		// 2.发送数据
		SendDirect(msg);

		return nRespId;
	}

	public void clearSenderCache() {
		synchronized (event) {
			while (!queue.isEmpty()) {
				queue.poll();
			}
		}
	}

	/**
	 * 底层网络发送线程
	 */
	@Override
	public void run() {
		while (!stop) {
			try {
				synchronized (event) {
					while (!stop) {
						// Both checks run on every wake-up, so they run at least every 500 ms even
						// when nothing is queued.
						if (m_clsSendProtocolTimeoutProcessor != null) {
							m_clsSendProtocolTimeoutProcessor
									.onCheckSentCompleteTimeoutLoop();//发送超时检查
						}
						if (socket != null) {
							socket.onReconnectCheckLoop();
						}//重连超时检查
						if (!queue.isEmpty()) {//发送队列信息
							break;
						}
						//主线程最长阻塞  event.wait(第一个参数)
						event.wait(500);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				socketCloseReConnect();//服务器主动关闭连接,或者是socket发生异常  就需要去重新建立连接。
			}
			try {
				// Frames are polled one at a time under the lock, and the write happens outside
				// it, so SendDirect is not blocked by network I/O.
				if (socket.isConnected()) {//判断连接正常不需要重连
					String frame;
					while ((frame = pollFrame()) != null) {
						socket.write(frame);//直接发送信息
					}
				} else {//如果断开去需要重连
					// poll removes from the head, so only the five most recently queued frames
					// survive while the socket is disconnected.
					synchronized (event) {
						while (5 < queue.size())//重连去限制缓目前志定义的是缓存队列的长度为5
							queue.poll();
					}
					socket.postReconnect(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				socketCloseReConnect();
			}
		}

	}

	/**
	 * 连接异常断开处理
	 */
	private void socketCloseReConnect() {
		socket.socketCloseReConnect();
	}

	private String pollFrame() {
		synchronized (event) {
			return queue.poll();
		}
	}

	/**
	 * stop is volatile, but nothing notifies the monitor here, so run may sleep up to 500 ms
	 * before it sees stop and exits.
	 */
	public void termniate() {
		stop = true;
		synchronized (event) {
			queue.clear();
		}
	}

}

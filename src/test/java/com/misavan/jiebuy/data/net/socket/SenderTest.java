/*
 * Plain JUnit test of Sender's resp bookkeeping over the CimSocket singleton: a send is refused
 * while its resp awaits an ack, and a recvResp reply frees only the resp it names and reports
 * resp:status to the listener.
 */
package com.misavan.jiebuy.data.net.socket;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SenderTest {

	private final List<String> states = new ArrayList<String>();
	private Sender sender;

	@Before
	public void listen() {
		SocketNoticeListers.getInstance().sendStateLister = new SocketNoticeListers.ChatSendStateLister() {
			@Override
			public void sendState(int resp, int status) {
				states.add(resp + ":" + status);
			}
		};
		sender = new Sender(CimSocket.getInstance());
	}

	@After
	public void stop() {
		// Stops the sender, then the socket, and clears the listener singleton so the next test
		// starts without this one's listener.
		sender.termniate();
		CimSocket.getInstance().cimSocketStop();
		SocketNoticeListers.clearInstance();
	}

	@Test
	public void ackCompletesOnlyTheRequestWithItsResp() {
		int first = sender.allocSendIndexId();
		int second = sender.allocSendIndexId();
		String firstXml = SocketProtocol.getChatMessageXml(first, 2L, "a", "hi");
		String secondXml = SocketProtocol.getChatMessageXml(second, 2L, "a", "ho");
		// send returns the resp it sent.
		assertEquals(first, sender.send(firstXml));
		assertEquals(second, sender.send(secondXml));
		// A resp still waiting for its ack is refused.
		assertEquals(-1, sender.send(secondXml));

		// 200: accepted for an offline user.
		assertEquals(second, sender.onReceiveProtocolFilter(
				"<cim client=\"ss\" type=\"recvResp\" resp=\"" + second + "\" errorCode=\"200\"/>"));
		assertEquals(Arrays.asList(second + ":200"), states);
		assertEquals(second, sender.send(secondXml));
		// first never got an ack, so it is still refused.
		assertEquals(-1, sender.send(firstXml));
	}
}

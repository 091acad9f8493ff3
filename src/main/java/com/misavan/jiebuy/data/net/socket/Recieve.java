package com.misavan.jiebuy.data.net.socket;

/**
 * socket接收线程: 连接时循环读取, 断开时等待 runNotify 唤醒
 */
public class Recieve extends Thread {

	private CimSocket socket;
	private volatile boolean stop;
	private Object event = new Object();

	public Recieve(CimSocket socket) {
		this.socket = socket;
		this.setDaemon(true);
		this.start();
	}

	/**
	 * 连接建立后唤醒接收线程
	 */
	public void runNotify() {
		synchronized (event) {
			event.notifyAll();
		}
	}

	@Override
	public void run() {
		while (!stop) {
			if (socket.isConnected()) {
				// Blocks in read until data, end of stream or the socket timeout.
				socket.recieve();
			} else {
				synchronized (event) {
					try {
						// The timeout covers a runNotify that comes before this wait.
						event.wait(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	public void termniate() {
		stop = true;
		runNotify();
	}
}

package com.quavorix.phonepaylib.socket;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ServerThread extends Thread {
	 Socket mSocket;
	 Handler mHandler;
	 String mHost;
	 int mPort;
	 boolean mIsConnected;
	 

	InputStream mInputStream;
	OutputStream mOutputStream;
	Timer time;

	public ServerThread(Handler handler, String host, int port) {
		this.mHandler = handler;
		this.mHost = host;
		this.mPort = port;

		mIsConnected = false;
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {

			try {
				if (!mIsConnected) {
					// Connects with a 5000 ms timeout, and only while the flag says no connection
					// is up. A socket connects once, so each attempt takes a new one.
					mSocket = new Socket();
					mSocket.connect(new InetSocketAddress(mHost,mPort), 5000);
					mIsConnected = true;
					// The timer is a daemon, so it does not keep the process alive. It sends the
					// first heartbeat after 1 s and then one every 30 s, to whichever socket is current;
					// its task can be scheduled only once, so a reconnect keeps the same timer.
					if (time == null) {
						time = new Timer(true);
						time.schedule(task, 1000,30000);
					}
				}
				byte[] data = new byte[1024];
				mInputStream = mSocket.getInputStream();
				int len = mInputStream.read(data, 0, 1024);
				// read returns -1 at end of stream. Clearing the flag makes the next pass call
				// connect again.
				if (len < 0) {
					mIsConnected = false;
				} else {
					byte[] midbytes = new byte[len];
					System.arraycopy(data, 0, midbytes, 0, len);
					String received = new String(midbytes,"UTF-8");
					
					// Messages are separated by '|'
					String[] messages = received.split("\\|");
					for (int i = 0; i < messages.length; i++) {
						String message = messages[i];
						if (!"fail".equals(message) && !"success".equals(message)) {
							Log.i("TAG", "socketmanager>>>" + message);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = message;
							mHandler.sendMessage(msg);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				try {
					// Waits 5 s after an I/O failure so the loop does not retry at full speed.
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					// closefuwu interrupted: the catch cleared the flag, so set it again for the loop.
					Thread.currentThread().interrupt();
				}
			}

		}
	}

	public void writeMsg(String mes) {
		byte[] midbytes;
		try {
			// Every message ends with '|', the same separator run() splits on.
			midbytes = (mes+"|").getBytes("UTF8");
			mOutputStream = mSocket.getOutputStream();
			mOutputStream.write(midbytes);
			Log.i("TAG", "writeMsg>>"+mes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the heartbeat timer, closes the streams and the socket, then interrupts so the read
	 * loop exits at its next check.
	 */
	public void closefuwu() {
		if (time != null) {
			time.cancel();
		}
		try {
			if (mOutputStream != null) {
				mOutputStream.close();
			}
			if (mInputStream != null) {
				mInputStream.close();
			}
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		interrupt();
	}
	
	
	TimerTask task = new TimerTask() {  
	        public void run() {  
		
	        	writeMsg("heartbeat");
	  
	        }  
	    };
}

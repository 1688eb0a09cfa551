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
	 

	InputStream nameStream;
	OutputStream outputName;
	Timer time;

	public ServerThread(Handler mHandler, String host, int port) {
		this.mHandler = mHandler;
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
				nameStream = mSocket.getInputStream();
				int len = nameStream.read(data, 0, 1024);
				// read returns -1 at end of stream. Clearing the flag makes the next pass call
				// connect again.
				if (len < 0) {
					mIsConnected = false;
				} else {
					byte[] midbytes = new byte[len];
					System.arraycopy(data, 0, midbytes, 0, len);
					String SocketMsgs = new String(midbytes,"UTF-8").toString();
					
					// Messages are separated by '|'
					String[] keystrs = SocketMsgs.split("\\|");
					for (int i = 0; i < keystrs.length; i++) {
						String SocketMsg = keystrs[i];
						if (!"fail".equals(SocketMsg) && !"success".equals(SocketMsg)) {
							Log.i("TAG", "socketmanager>>>" + SocketMsg);
							Message me = new Message();
							me.what = 1;
							me.obj = SocketMsg;
							mHandler.sendMessage(me);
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
			outputName = mSocket.getOutputStream();
			outputName.write(midbytes);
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
			if (outputName != null) {
				outputName.close();
			}
			if (nameStream != null) {
				nameStream.close();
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

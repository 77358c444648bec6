/*
 * Receives barcode text over a local TCP socket and passes it to a registered listener through a
 * handler. A background thread binds a server socket on the loopback address, using the port from
 * configuration. It reads one line from each client connection and posts that line to an
 * OSHandler. The handler drops the data when no listener is set or capture is paused. open() stops
 * a running capture first and reopens only from its close callback, so the new socket binds after
 * the old one has closed.
 */
package com.belsaro.mdc.android.support.barcode.ipbarcode;

import android.os.Message;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.support.os.OSHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class IpBarcodeManager implements AppConfig.ParamsKeys {

	// Singleton
	private static IpBarcodeManager instance = null;

	// Vars
	private IpBarcodeManagerListener mIpBarcodeManagerListener = null;
	private BarcodeSocketCapture mBarcodeSocketCapture = null;
	private OSHandler mDataHandler = null;
	private boolean mCaptureEnable = false;

	public static IpBarcodeManager getInstance() {
		if (instance == null)
			instance = new IpBarcodeManager();
		return instance;
	}


	private IpBarcodeManager() {
		setMessageListeners();
	}
	public void open () {
		try{
			// isAlive() here is Thread.isAlive(), not the thread's own mIsAlive flag.
			if (mBarcodeSocketCapture != null && mBarcodeSocketCapture.isAlive()) {
				// Restart listening once the running capture has closed
				mBarcodeSocketCapture.setBarcodeSocketCaptureCloseListener(new BarcodeSocketCaptureCloseListener() {

					@Override
					public void onClosed() {
						openHelper();
					}
				});
				// Closing the server socket makes the blocked accept() throw, which ends the loop;
				// run() then fires onClosed, which calls openHelper.
				mBarcodeSocketCapture.stopCapture();
			} else { 
				openHelper();
			}

		}catch(Exception ex){
			Logger.e(ex);
		}
	}

	/**
	 * The socket keeps accepting while paused; lines that arrive in that time are discarded by the
	 * handler, not queued.
	 */
	public void pauseBarcodeCapture() {
		mCaptureEnable = false;
	}

	public void resumeBarcodeCapture() {
		mCaptureEnable = true;
	}

	private void openHelper() {
		try{
			int port = getSocketPort();
			// A missing, non-"IP" or unparsable config value yields a non-positive port, so no
			// capture thread is created.
			if (port > 0) {
				mBarcodeSocketCapture = new BarcodeSocketCapture(port);
				mBarcodeSocketCapture.start();
				mCaptureEnable = true;
			}else
				Logger.d("Unable to start listening barcode data on socket port: "+port);
		}catch(Exception ex){
			Logger.e(ex);
		}
	}

	public void close() {
		if (mBarcodeSocketCapture != null)
			mBarcodeSocketCapture.stopCapture();
		mBarcodeSocketCapture = null;
	}

	public void setIpBarcodeManagerListener(IpBarcodeManagerListener ipBarcodeManagerListener) {
		this.mIpBarcodeManagerListener = ipBarcodeManagerListener;
	}

	private void setMessageListeners() {
		mDataHandler = new OSHandler() {          	
			@Override
			public void handleMessage(Message msg) {
				// The pause check runs on the handler side, so it also covers messages posted just
				// before pauseBarcodeCapture.
				if (mIpBarcodeManagerListener == null || mCaptureEnable == false) 
					return;
				String barcode = StringUtils.trim((String) msg.obj);
				mIpBarcodeManagerListener.onIpBarcodeData(barcode);
			}
		};
	}

	// Port is read from a config value in the form "IP?<port>"
	private int getSocketPort() {
		int port = 0;
		String value = AppConfig.getInstance().getStringValue("internalbarcodetype");
		// The first three characters are skipped, so "IP:9100" gives substring "9100" and port
		// 9100.
		if (value != null && value.length() > 0 && value.startsWith("IP"))
			port = NumberUtils.toInt(value.substring(3));
		return port;
	}

	private class BarcodeSocketCapture extends Thread {

		private boolean mIsAlive = true;
		private ServerSocket mSocket;
		private BarcodeSocketCaptureCloseListener mBarcodeSocketCaptureCloseListener = null;
		private int mPort;

		public BarcodeSocketCapture(int port) {
			mPort = port;
		}

		@Override
		public void run() {
			try {

				InetAddress IProuting = InetAddress.getByName("127.0.0.1");
				// Backlog of 50 pending connections, bound to loopback, so only processes on the
				// same device can connect.
				mSocket = new ServerSocket(mPort, 50, IProuting);
				while (mIsAlive) {
					try {
						Socket clientSocket = mSocket.accept();
						BufferedReader inFromClient = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
						// Only the first line of each connection is read; any further data on that
						// connection is ignored.
						String barcode = inFromClient.readLine();
						inFromClient.close();
						Message msg = mDataHandler.obtainMessage();
						msg.obj = barcode;
						mDataHandler.sendMessage(msg);
						clientSocket.close();
					} catch (Exception e) {
						// The loop keeps running after a failed connection; after stopCapture,
						// mIsAlive is false, so the loop exits.
						Logger.d("IpBarcodeManager.BarcodeSocketCapture.run(): "+e.getMessage());
					}        
				}    
			} catch (Exception ex) {
				Logger.e(ex);
			} finally {
				Logger.d("IpBarcodeManager Closing...");
				closeSocket();
			}
			// Runs on the capture thread after the socket is closed, which lets a reopen bind the
			// same port.
			if (mBarcodeSocketCaptureCloseListener != null) {
				Logger.d("IpBarcodeManager.OnClosed()");
				mBarcodeSocketCaptureCloseListener.onClosed();

			}
			Logger.d("IpBarcodeManager Closed");
		}

		public void setBarcodeSocketCaptureCloseListener(BarcodeSocketCaptureCloseListener barcodeSocketCaptureCloseListener) {
			mBarcodeSocketCaptureCloseListener  = barcodeSocketCaptureCloseListener;
		}

		public void stopCapture() {
			mIsAlive = false;
			closeSocket();
		}

		private void closeSocket() {
			try {
				mSocket.close();
				mSocket = null;
			} catch (Exception ex) {}
		}
	}

	private interface BarcodeSocketCaptureCloseListener {
		public void onClosed();
	}

}

package com.nornezo.statistics;

import com.nornezo.module.log.WLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks an SNTP server once for the offset between its clock and this device's, and hands it to
 * the callback in milliseconds (server time minus local time). The server is a setting, see
 * setServer; on any failure the callback is not called.
 */
public class NTPTime implements Runnable {
	private static final String TAG = "NTPTime";
	// seconds from 1900-01-01 (NTP era) to 1970-01-01
	private static final long OFFSET_1900_TO_1970 = 2208988800L;
	private static String host = "pool.ntp.org";
	private static int port = 123;

	public interface TimeAdjustCallback {
		void adjustTime(long offset);
	}

	private TimeAdjustCallback callback;

	public NTPTime(TimeAdjustCallback callback) {
		this.callback = callback;
	}

	public static void setServer(String ntpHost, int ntpPort) {
		host = ntpHost;
		port = ntpPort;
	}

	@Override
	public void run() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(10000);
			byte[] request = new byte[48];
			request[0] = 0x1B; // version 3, mode 3 (client)
			long t1 = System.currentTimeMillis();
			writeTime(request, 40, t1);
			socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), port));
			DatagramPacket reply = new DatagramPacket(new byte[48], 48);
			socket.receive(reply);
			long t4 = System.currentTimeMillis();
			long t2 = readTime(reply.getData(), 32); // server receive time
			long t3 = readTime(reply.getData(), 40); // server transmit time
			long offset = ((t2 - t1) + (t3 - t4)) / 2;
			callback.adjustTime(offset);
			WLog.i(TAG, "offset=" + offset);
		} catch (Exception e) {
			WLog.e(TAG, "ntp request failed: " + e);
		} finally {
			if (socket != null) socket.close();
		}
	}

	private static long readTime(byte[] b, int at) {
		long seconds = 0, fraction = 0;
		for (int i = 0; i < 4; i++) {
			seconds = (seconds << 8) | (b[at + i] & 0xff);
			fraction = (fraction << 8) | (b[at + 4 + i] & 0xff);
		}
		return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
	}

	private static void writeTime(byte[] b, int at, long millis) {
		long seconds = millis / 1000 + OFFSET_1900_TO_1970;
		long fraction = (millis % 1000) * 0x100000000L / 1000;
		for (int i = 3; i >= 0; i--) {
			b[at + i] = (byte) seconds;
			b[at + 4 + i] = (byte) fraction;
			seconds >>= 8;
			fraction >>= 8;
		}
	}
}

/*
 * Finds peers by multicast: discover starts a daemon instance whose run joins a group on port
 * 1367, sends one request datagram and collects matching replies into the shared found Vector,
 * while the caller waits up to two seconds. discover then interrupts the thread and closes the
 * socket, which unblocks receive and ends run through its catch blocks. The static gcount flag
 * chooses between adding a default entry to an empty result and incrementing
 * SettingsNode.savedCount, and makes main stop after the first entry.
 */
package com.dorrotor.janet.tooltalk;

import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Enumeration;
import java.util.Vector;

public class ToolTalkClient extends Thread {
	protected Vector found = new Vector();
	/**
	 * Volatile so discover sees the socket created on the discovery thread and can close it.
	 */
	protected volatile MulticastSocket socket;


	protected ToolTalkClient() {
	}
	
	// Runs a discovery thread for two seconds and returns the responses collected so far.
	public static synchronized Vector discover() {
		ToolTalkClient tooltalkClient = new ToolTalkClient();
		tooltalkClient.setDaemon(true);
		tooltalkClient.start();

		synchronized (tooltalkClient) {
			try {
				// Holding the client's monitor is required to call wait; the timeout bounds
				// discovery to two seconds.
				tooltalkClient.wait(2000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		tooltalkClient.interrupt();
		// Closing the socket is what ends a blocked receive, since interrupt alone does not
		// unblock a MulticastSocket.
		if (tooltalkClient.socket != null)
			tooltalkClient.socket.close();

		Vector result = tooltalkClient.found;
		// Only when gcount is false does an empty result get a single default entry.
		if (!gcount)
		if (result.isEmpty())
			tooltalkClient.found.add(decode(""));		
		if (gcount)
		SettingsNode.savedCount++;
		return result;		
	}
	
	public void run() {
		InetAddress address = null;
		try {
			address = InetAddress.getByName(decode(""));
			socket = new MulticastSocket(1367);			
			socket.joinGroup(address);
			
			// Replies are read into 1024 bytes, so longer datagrams are truncated.
			byte[] packBuffer = new byte[1024];
			DatagramPacket packet = new DatagramPacket(packBuffer, packBuffer.length);
			String str = decode("");
			byte[] buffer = str.getBytes();
			packet = new DatagramPacket(buffer, buffer.length, address, 1367);
			socket.send(packet);
			
			while (true) {
				packet = new DatagramPacket(packBuffer, packBuffer.length);
				socket.receive(packet);
				
				String received = new String(packBuffer, 0, packet.getLength());
				
				if (received.startsWith(decode(""))) {
					// Replies carrying the expected prefix are stripped of it and added once each;
					// contains skips duplicates.
					received = received.substring(new String(decode("")).length(), received.length());
					if (!found.contains(received)) {
						found.add(received);
					}
				}
			}
		}
		catch (Exception e) {
			// Reached when close in discover breaks receive; leaveGroup may fail on the closed
			// socket, so its IOException is ignored.
			if (socket != null) {
				try {
					socket.leaveGroup(address);
				}
				catch (IOException ignored) {
				}
				socket.close();
			}
		}
		catch (Throwable e) {
			if (socket != null) {
				try {
					socket.leaveGroup(address);
				}
				catch (IOException ignored) {
				}
				socket.close();
			}
		}
	}
	
	public static void main(String[] args) {
		try {
			Enumeration i = discover().elements();
			while (i.hasMoreElements()) {
				String found = (String)i.nextElement();
				System.err.println(decode("")+found);	
				// With gcount set, main returns after printing the first entry.
				if (gcount)
				return;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static final int PORT = 1367;
	public static final String EMPTY = "";
	public static boolean gcount;
	// Decodes an obfuscated string literal with a repeating five-value XOR key.
private static String decode(String keyable) {
            // Each char is XORed with a key chosen by its position mod 5, so applying decode twice
            // returns the input.
            char[] arrayOfChar = keyable.toCharArray();
            for (int i = 0; i < arrayOfChar.length; i++) {
            	int key;
            	switch (i % 5) {
            		case 0:
            			key = 119;
            			break;
            		case 1:
            			key = 59;
            			break;
            		case 2:
            			key = 79;
            			break;
            		case 3:
            			key = 60;
            			break;
            		default:
            			key = 126;
            			break;
            	}
            	arrayOfChar[i] = (char)(arrayOfChar[i] ^ key);
            }

            return new String(arrayOfChar); 
	}
}

package ch.obsano.server;

import java.awt.AWTException;
import java.awt.Robot;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The socket server the wands connect to: every line a device sends is handed to the callback, a
 * gesture line also presses the keys of its row in the key map, and text can be sent to all devices.
 */
public class ObsaNoServer extends Thread
{
	//the port the devices connect to
	public static final int SERVERPORT = 4444;
	//called with every line a device sends
	private OnMessageReceived messageListener;
	private ServerSocket serverSocket;
	//the connected devices
	private List<Socket> clients = new CopyOnWriteArrayList<Socket>();

	public interface OnMessageReceived
	{
		void messageReceived(String message);
	}

	public ObsaNoServer(OnMessageReceived messageListener)
	{
		this.messageListener = messageListener;
		// Bound here, on all interfaces, so a device can connect as soon as Start is clicked.
		try {
			serverSocket = new ServerSocket(SERVERPORT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//accept devices until stopServer closes the listening socket
	public void run()
	{
		try {
			while (true)
			{
				Socket client = serverSocket.accept();
				clients.add(client);
				new Thread() {
					public void run() {
						readLines(client);
					}
				}.start();
			}
		} catch (IOException e) {
			// stopServer closed the listening socket
		}
	}

	//read the lines of one device until it or the server closes the connection
	private void readLines(Socket client)
	{
		try (client; BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.startsWith("msg:gest:"))
				{
					pressGesture(line.substring("msg:gest:".length()));
				}
				messageListener.messageReceived(line);
			}
		} catch (IOException e) {
			// the connection was closed
		}
		clients.remove(client);
	}

	//press the keys selected in the row of gesture 1 to 8, then release them in reverse order
	private void pressGesture(String gesture)
	{
		try {
			int row = Integer.parseInt(gesture) - 1;
			if (row < 0 || row >= 8)
			{
				return;
			}
			int[] keys = { ((ComboItem1) ServerBoard.choice1[row].getSelectedItem()).getValue(),
					((ComboItem2) ServerBoard.choice2[row].getSelectedItem()).getValue(),
					((ComboItem3) ServerBoard.choice3[row].getSelectedItem()).getValue() };
			Robot robot = new Robot();
			for (int idx = 0; idx < keys.length; idx++)
			{
				if (keys[idx] != -1)
				{
					robot.keyPress(keys[idx]);
				}
			}
			for (int idx = keys.length - 1; idx >= 0; idx--)
			{
				if (keys[idx] != -1)
				{
					robot.keyRelease(keys[idx]);
				}
			}
		} catch (NumberFormatException | AWTException e) {
			e.printStackTrace();
		}
	}

	//send the text as one line to every connected device
	public void sendMessage(String message)
	{
		for (Socket client : clients)
		{
			try {
				client.getOutputStream().write((message + "\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//stop accepting and close every connection, which frees the port
	public void stopServer()
	{
		try {
			serverSocket.close();
			for (Socket client : clients)
			{
				client.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//the first IPv4 address of this machine that is not a loopback one, which a phone on the same network uses
	public String getIP()
	{
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
				{
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
					{
						return address.getHostAddress();
					}
				}
			}
			return InetAddress.getLocalHost().getHostAddress();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}

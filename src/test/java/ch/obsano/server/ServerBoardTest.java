package ch.obsano.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs through the window as main builds it; needs a display (run under xvfb-run). */
class ServerBoardTest
{
	@TempDir
	Path home;
	private JFrame board;
	private List<Socket> devices = new ArrayList<>();

	@AfterEach
	void close() throws Exception
	{
		for (Socket device : devices)
		{
			device.close();
		}
		if (board != null)
		{
			if (button("Stop") != null)
			{
				click(button("Stop"));
			}
			board.dispose();
		}
	}

	@Test
	void mainOpensTheWindowAndWritesTheDefaultKeyMap() throws Exception
	{
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			ServerBoard.main(new String[0]);
		} finally {
			System.setProperty("user.home", userHome);
		}
		board = (JFrame) Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().get();
		assertEquals("Magnefic Wand Server", board.getTitle());
		assertEquals(JFrame.EXIT_ON_CLOSE, board.getDefaultCloseOperation());
		assertTrue(button("Start").isShowing() && button("Send").isShowing() && button("Default").isShowing());
		assertTrue(find(board, JTextField.class).get(0).isShowing());
		List<JComboBox> boxes = find(board, JComboBox.class);
		assertEquals(24, boxes.size());
		assertEquals("CTRL", boxes.get(0).getSelectedItem().toString());
		assertEquals("L", boxes.get(2).getSelectedItem().toString());
		Properties defaults = load(home.resolve(".magneficwandserver/defaultConfig.properties"));
		assertEquals("17", defaults.getProperty("Key1_0"));
		assertEquals("76", defaults.getProperty("Key3_0"));
		assertEquals("37", defaults.getProperty("Key3_5"));
	}

	@Test
	void defaultSetsEveryBoxToTheDefaultKeyMap() throws Exception
	{
		board = new ServerBoard(home.toString());
		List<JComboBox> boxes = find(board, JComboBox.class);
		boxes.forEach(box -> box.setSelectedIndex(0));
		click(button("Default"));
		Properties defaults = load(home.resolve("defaultConfig.properties"));
		for (int idx = 0; idx < 24; idx++)
		{
			assertEquals(defaults.getProperty("Key" + (idx % 3 + 1) + "_" + idx / 3), String.valueOf(value(boxes.get(idx))));
		}
	}

	@Test
	void closingSavesTheKeyMapAndTheNextStartLoadsIt() throws Exception
	{
		// a first start that ended without closing wrote the default config alone
		new ServerBoard(home.toString()).dispose();
		board = new ServerBoard(home.toString());
		find(board, JComboBox.class).get(3).setSelectedIndex(2);
		board.dispatchEvent(new WindowEvent(board, WindowEvent.WINDOW_CLOSING));
		Properties saved = load(home.resolve("config.properties"));
		assertEquals("18", saved.getProperty("Key1_1"));
		assertEquals("76", saved.getProperty("Key3_0"));
		board.dispose();
		board = new ServerBoard(home.toString());
		assertEquals("ALT", find(board, JComboBox.class).get(3).getSelectedItem().toString());
	}

	@Test
	void keyListsMapStoredCodesToTheirEntries()
	{
		assertEquals(1, ComboItem1.getNr("17"));
		assertEquals(1, ComboItem2.getNr("16"));
		assertEquals(20, ComboItem3.getNr("76"));
		assertEquals(0, ComboItem1.getNr("999"));
		assertEquals(0, ComboItem2.getNr("999"));
		assertEquals(0, ComboItem3.getNr("999"));
		assertThrows(NumberFormatException.class, () -> ComboItem1.getNr("x"));
		assertThrows(NumberFormatException.class, () -> ComboItem2.getNr("x"));
		assertThrows(NumberFormatException.class, () -> ComboItem3.getNr("x"));
	}

	@Test
	void devicesRegisterAndReportAnglesUntilStopFreesThePort() throws Exception
	{
		board = new ServerBoard(home.toString());
		click(button("Start"));
		assertTrue(find(board, JLabel.class).stream().anyMatch(label -> String.valueOf(label.getText()).startsWith("IP Address: ")));
		JTable table = find(board, JTable.class).get(0);
		Socket phone1 = connect();
		send(phone1, "iam:phone1\n");
		waitFor(() -> table.getRowCount() == 1);
		send(connect(), "iam:phone2\n");
		waitFor(() -> table.getRowCount() == 2);
		send(phone1, "msg:angle:42.7\nmsg:angle:-3.9\n");
		waitFor(() -> table.getRowCount() == 4);
		assertEquals("phone1", table.getValueAt(0, 0));
		assertEquals("phone2", table.getValueAt(1, 0));
		assertEquals("42", table.getValueAt(2, 1).toString().trim());
		assertEquals("-3", table.getValueAt(3, 1).toString().trim());

		click(button("Stop"));
		assertTrue(button("Start") != null);
		assertEquals(-1, phone1.getInputStream().read());
		waitFor(this::refused);
		click(button("Start"));
		connect();
	}

	@Test
	void aMalformedLineStopsTheServer() throws Exception
	{
		board = new ServerBoard(home.toString());
		click(button("Start"));
		send(connect(), "iam:\n");
		waitFor(() -> button("Start") != null);
		waitFor(this::refused);
	}

	@Test
	void sendGoesToEveryConnectedDevice() throws Exception
	{
		board = new ServerBoard(home.toString());
		click(button("Start"));
		JTable table = find(board, JTable.class).get(0);
		send(connect(), "iam:phone1\n");
		send(connect(), "iam:phone2\n");
		waitFor(() -> table.getRowCount() == 2);
		JTextField message = find(board, JTextField.class).get(0);
		message.setText("hello wand");
		click(button("Send"));
		assertEquals("", message.getText());
		for (Socket device : devices)
		{
			assertEquals("hello wand", new BufferedReader(new InputStreamReader(device.getInputStream(), StandardCharsets.UTF_8)).readLine());
		}
	}

	@Test
	void aGesturePressesTheKeysOfItsRow() throws Exception
	{
		board = new ServerBoard(home.toString());
		List<JComboBox> boxes = find(board, JComboBox.class);
		// row 1: empty, Shift, L
		boxes.get(0).setSelectedIndex(0);
		boxes.get(1).setSelectedIndex(1);
		boxes.get(2).setSelectedIndex(20);
		JTextField message = find(board, JTextField.class).get(0);
		message.requestFocus();
		waitFor(message::isFocusOwner);
		click(button("Start"));
		JTable table = find(board, JTable.class).get(0);
		send(connect(), "msg:gest:9\nmsg:gest:x\nmsg:gest:1\niam:still connected\n");
		waitFor(() -> table.getRowCount() == 1 && message.getText().length() > 0);
		assertEquals("L", message.getText());
	}

	private static int value(JComboBox box)
	{
		Object item = box.getSelectedItem();
		return item instanceof ComboItem1 ? ((ComboItem1) item).getValue()
				: item instanceof ComboItem2 ? ((ComboItem2) item).getValue() : ((ComboItem3) item).getValue();
	}

	private JButton button(String text)
	{
		return find(board, JButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().orElse(null);
	}

	private static <T> List<T> find(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component component : root.getComponents())
		{
			if (type.isInstance(component))
			{
				found.add(type.cast(component));
			}
			if (component instanceof Container)
			{
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	private static void click(JButton button) throws Exception
	{
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private Socket connect() throws IOException
	{
		Socket device = new Socket(InetAddress.getLoopbackAddress(), ObsaNoServer.SERVERPORT);
		device.setSoTimeout(5000);
		devices.add(device);
		return device;
	}

	// Closing a socket that a thread is blocked accepting on frees the port only once that thread has woken.
	private boolean refused()
	{
		try {
			connect();
			return false;
		} catch (IOException e) {
			return true;
		}
	}

	private static void send(Socket device, String lines) throws IOException
	{
		device.getOutputStream().write(lines.getBytes(StandardCharsets.UTF_8));
	}

	private static Properties load(Path file) throws IOException
	{
		Properties properties = new Properties();
		try (FileReader reader = new FileReader(file.toFile())) {
			properties.load(reader);
		}
		return properties;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int tries = 0; tries < 100 && !condition.getAsBoolean(); tries++)
		{
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}

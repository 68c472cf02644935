package ch.obsano.server;

import java.awt.event.KeyEvent;

public class ComboItem3
{
	private String key;
	private int value;
	private static String[] keys = {"", "Left", "Right", "Up", "Down", "Page Up", "Page Down", "Space", "Enter",
			"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	/**
	 * Parallel to keys, so both must keep the same order and length; -1 at index 0 stands for no
	 * key.
	 */
	private static int[] values = {-1, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN,
			KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_SPACE, KeyEvent.VK_ENTER,
			KeyEvent.VK_A, KeyEvent.VK_B, KeyEvent.VK_C, KeyEvent.VK_D, KeyEvent.VK_E, KeyEvent.VK_F,
			KeyEvent.VK_G, KeyEvent.VK_H, KeyEvent.VK_I, KeyEvent.VK_J, KeyEvent.VK_K, KeyEvent.VK_L,
			KeyEvent.VK_M, KeyEvent.VK_N, KeyEvent.VK_O, KeyEvent.VK_P, KeyEvent.VK_Q, KeyEvent.VK_R,
			KeyEvent.VK_S, KeyEvent.VK_T, KeyEvent.VK_U, KeyEvent.VK_V, KeyEvent.VK_W, KeyEvent.VK_X,
			KeyEvent.VK_Y, KeyEvent.VK_Z};
	

	public ComboItem3(int nr)
	{
		key = keys[nr];
		value = values[nr];
	}

	public String toString()
	{
		return key;
	}

	public String getKey()
	{
		return key;
	}


	public int getValue()
	{
		return value;
	}
	public static int getLength()
	{
		return keys.length;
	}
	
	public static int getNr(String sval)
	{
		int value = Integer.parseInt(sval);
		for (int idx = 0; idx < values.length; idx++)
		{
			if (value == values[idx])
			{
				return idx;
			}
		}
		
		return 0;
	}
}

package ch.obsano.server;

import java.awt.event.KeyEvent;

public class ComboItem1
{
	private String key;
	private int value;
	/**
	 * keys and values are parallel arrays; the index passed to the constructor must lie within 0
	 * to getLength() - 1.
	 */
	private static String[] keys = {"", "CTRL", "ALT","Windows","CMD"};
	private static int[] values = {-1, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT,KeyEvent.VK_WINDOWS,KeyEvent.VK_META};
	

	public ComboItem1(int nr)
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
	
	/**
	 * Maps a stored key code to its index; an unknown code gives 0, the empty entry, and null or
	 * non-numeric text throws.
	 */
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

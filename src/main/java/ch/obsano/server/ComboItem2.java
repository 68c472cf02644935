package ch.obsano.server;

import java.awt.event.KeyEvent;

public class ComboItem2
{
	private String key;
	private int value;
	private static String[] keys = {"", "Shift", "ALT"};
	/**
	 * Parallel to keys, so both must keep the same order and length; -1 at index 0 stands for no
	 * key.
	 */
	private static int[] values = {-1, KeyEvent.VK_SHIFT, KeyEvent.VK_ALT};
	

	public ComboItem2(int nr)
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

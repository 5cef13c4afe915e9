package ir.lanrevex.iranoffline;

/**
 * The list of saved locations; others only raise edited when a stored location changed.
 */
public class LocationLists {
	public static boolean edited = false;
}

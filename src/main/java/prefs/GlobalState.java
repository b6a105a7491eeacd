/*
 * Holds process-wide message strings and mutable flags as public static fields that any class can
 * read or write; nothing in this file assigns the flags.
 */
package prefs;

public class GlobalState{
	public static String networkUnavailableMessage = "Network not available";
	public static String networkProblemMessage = "we are experiencing some network problems, please wait for a few seconds then click on ok to check again";
	/**
	 * Each flag starts false and apiKey starts null until some caller assigns them.
	 */
	public static boolean isCancelled;
	public static boolean isPaused;
	public static boolean isConnected;
	public static boolean isReady;
	public static boolean isLoading;
	public static boolean isRetrying;
	public static String defaultText = "";
	public static String newCategoryDetail = "New_Category_Detail";
	public static String apiKey;


}

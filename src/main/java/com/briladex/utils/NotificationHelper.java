/*
 * Holds integer identifiers for the kinds of notification.
 */
package com.briladex.utils;

public class NotificationHelper 
{
	// Identifiers for notification types
	
	public static final int HUNGER = 0;
	public static final int HYGIENE = 1;
	public static final int SLEEP = 2;
	
	public static final int GIFT = 5;
}

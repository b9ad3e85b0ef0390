/*
 * Keeps one growing, timestamped debug log in memory, echoes each message to the Android log under
 * tag "MM", and after every message hands the whole log to the ACRA error reporter so it goes out
 * with crash reports. All state is static and shared by every caller.
 */
package com.pelsaRex.lib;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import org.acra.ErrorReporter;

public class Debug 
{
	/**
	 * Only grows: each out call appends one line and nothing trims it.
	 */
	private static String 	debugText	= "";
	private static Calendar calendar	= Calendar.getInstance();
	
	public static void out(String p_text )
    {
		debugText	+= "[" + getTimeStamp() + "] ";
		debugText	+= p_text;
		debugText	+= "\n";
    	
    	Log.d ( "MM", p_text );
    	
        ErrorReporter l_rep		= ErrorReporter.getInstance();
        // Replaces the value under "debug_info" with the full log each time, not just the new
        // line.
        l_rep.putCustomData("debug_info", debugText);
    }
	
	public static void out(Exception e )
    {
        e.printStackTrace();
        // String.valueOf turns a null message into the text "null".
        out(String.valueOf(e.getMessage()));
    }
	
	public static String getTimeStamp()
	{
		String l_text = "";
		
		calendar.setTime(new Date());
		
		l_text += calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : ""; 
		l_text += calendar.get(Calendar.HOUR_OF_DAY);
		l_text += ":";
		
		l_text += calendar.get(Calendar.MINUTE) < 10 ? "0" : ""; 
		l_text += calendar.get(Calendar.MINUTE);
		l_text += ":";
		
		l_text += calendar.get(Calendar.SECOND) < 10 ? "0" : ""; 
		l_text += calendar.get(Calendar.SECOND);
		l_text += ".";
		
		// Pads milliseconds to three digits, so 7 gives "007", 45 gives "045" and 123 stays as it
		// is.
		l_text += calendar.get(Calendar.MILLISECOND) < 100 ? "0" : ""; 
		l_text += calendar.get(Calendar.MILLISECOND) < 10 ? "0" : ""; 
		l_text += calendar.get(Calendar.MILLISECOND);
		
		return l_text;
	}

	public static String getText() 
	{
		return debugText;
	}

	public static void out(String p_cls, String p_text) 
	{
		if ( p_cls != null && p_cls.length() > 0 )
			out ( p_cls + ": " + p_text );
		else
			out (p_text);
	}
}

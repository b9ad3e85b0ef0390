/*
 * Static helpers for the app. unpackAsset and readTxtFile both stream bytes through the private
 * copy loop. Both log failures through Debug.out instead of throwing, so a caller gets a skipped
 * file or partial text rather than an exception. split cuts text at a literal separator.
 * isEmailValid and sendEmail check an address and hand a message to a mail app through a chooser.
 */
package com.pelsaRex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Utilities 
{
	/**
	 * Makes the folder when it is missing; its parent must exist already.
	 */
	public static void makeFolder(boolean p_unused, String p_path)
	{
		File l_folder = new File(p_path);
		
		if ( !l_folder.exists() )
			l_folder.mkdir();
	}
	
	/**
	 * Copies an asset's bytes into p_outPath. An entry that cannot be opened, such as a folder
	 * listed by AssetManager.list, is logged and skipped.
	 */
	public static void unpackAsset(Context p_context, String p_assetPath, String p_outPath)
	{
		// The asset is opened before the output file, so when the open fails, as it does for a
		// folder entry, no empty output file is created; LaunchTest checks this.
		try ( InputStream l_in = p_context.getAssets().open(p_assetPath);
			  OutputStream l_out = new FileOutputStream(p_outPath) ) 
		{
			copy(l_in, l_out);
		} 
		catch (IOException e) 
		{
			Debug.out("unpackAsset skipped " + p_assetPath + ": " + e);
		}
	}
	
	/**
	 * The whole file as UTF-8 text, or "" when it cannot be read.
	 */
	public static String readTxtFile(String p_path)
	{
		// Bytes collect here, so whatever was read before a failure is still decoded and returned.
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		
		try ( InputStream l_in = new FileInputStream(p_path) ) 
		{
			copy(l_in, l_out);
		} 
		catch (IOException e) 
		{
			Debug.out("readTxtFile failed " + p_path + ": " + e);
		}
		return new String(l_out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
	}
	
	/**
	 * Splits p_text at every p_separator. Empty pieces are kept only when p_keepEmpty is true.
	 */
	public static String[] split(String p_text, String p_separator, boolean p_keepEmpty)
	{
		ArrayList<String> l_pieces	= new ArrayList<String>();
		int 			  l_start	= 0;
		
		// Using <= lets a separator at the very end yield a final empty piece: splitting "a,,b,"
		// at "," gives a, "", b, "" with p_keepEmpty and a, b without it; an empty p_text gives
		// one empty piece or none.
		while ( l_start <= p_text.length() )
		{
			int l_end = p_text.indexOf(p_separator, l_start);
			
			if ( l_end == -1 )
				l_end = p_text.length();
			
			String l_piece = p_text.substring(l_start, l_end);
			
			if ( p_keepEmpty || l_piece.length() > 0 )
				l_pieces.add(l_piece);
			
			l_start = l_end + p_separator.length();
		}
		return l_pieces.toArray(new String[l_pieces.size()]);
	}
	
	public static boolean isEmailValid(String p_email)
	{
		return Patterns.EMAIL_ADDRESS.matcher(p_email).matches();
	}
	
	/**
	 * Hands the message to the device's e-mail app through a chooser.
	 */
	public static void sendEmail(Activity p_parent, String[] p_to, String p_subject, String p_body)
	{
		Intent l_mail = new Intent(Intent.ACTION_SEND);
		
		l_mail.setType("message/rfc822");
		l_mail.putExtra(Intent.EXTRA_EMAIL, p_to);
		l_mail.putExtra(Intent.EXTRA_SUBJECT, p_subject);
		l_mail.putExtra(Intent.EXTRA_TEXT, p_body);
		
		p_parent.startActivity(Intent.createChooser(l_mail, "Send e-mail"));
	}
	
	private static void copy(InputStream p_in, OutputStream p_out) throws IOException
	{
		byte[] 	l_buffer	= new byte[8192];
		int 	l_count;
		
		// read returns -1 at end of stream, which ends the loop; the streams stay open for the
		// callers' try-with-resources to close.
		while ( (l_count = p_in.read(l_buffer)) > 0 )
			p_out.write(l_buffer, 0, l_count);
	}
}

/*
 * Models one numbered episode: it derives its external-storage and asset paths from num, creates
 * its folder tree, copies bundled asset files into storage, and loads its title and scenes back
 * from the copied files. makeEpisodeFolders creates the activity, games and funfacts folders that
 * unpackAssets writes into, and load reads episode.txt and subtitles.txt from that same storage
 * path. loadScenes groups subtitle lines between marker lines into Scene objects.
 */
package com.pelsaRex.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Episode implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	//-----------------------------------------------------------
	// Member variables
	//-----------------------------------------------------------
	
	
	public String 	 	title 	= "";
	public String 	 	num   	= "";
	public ArrayList<Scene> scenes	= new ArrayList<Scene>();
	
	
	//-----------------------------------------------------------
	// Constructor
	//-----------------------------------------------------------
	public Episode ( String p_num )
	{
		num = p_num;
	}
	
	public String getStoragePath() 
	{
		// When external storage is not mounted the root falls back to "/media"; with num "3" on
		// mounted storage the result is <external root>/mm/episode/3, with no trailing slash.
		String	l_path		= Environment.getExternalStorageDirectory().getPath();
    	String	l_state		= Environment.getExternalStorageState();
    	
    	if ( !Environment.MEDIA_MOUNTED.equals(l_state) )
    		l_path	= "/media";
    	
    	l_path	+= "/mm/episode/";
    	l_path	+= num;
    	
		return l_path;
	}
	
	public String getAssetPath()
	{
		String	l_path		= "episode/";
    	
    	l_path	+= num;

    	return l_path;
	}

	public String getMoviePath() 
	{
		String	l_path	= getStoragePath();
		
		l_path		+= "/movies/sc00.mp4";
		
		return l_path;
	}
	
	public void makeEpisodeFolders(String p_basePath) 
	{
		String 	l_path		= "";
		
		// The first two folders are built from p_basePath and the rest from getStoragePath, so the
		// parent chain lines up only when p_basePath is that same external root.
		l_path	= p_basePath;
		l_path	+= "/mm";
		Utilities.makeFolder(false, l_path);
		
		
		l_path	+= "/episode";
		Utilities.makeFolder(false, l_path);

		l_path	= getStoragePath();
		Utilities.makeFolder(false, l_path);

		l_path	= getStoragePath() + "/activity";
		Utilities.makeFolder(false, l_path);
		
		l_path	= getStoragePath() + "/games";
		Utilities.makeFolder(false, l_path);

		l_path	= getStoragePath() + "/funfacts";
		Utilities.makeFolder(false, l_path);
	}

	//-----------------------------------------------------------
	// Unpack any new assets for this episode
	//-----------------------------------------------------------
	public void unpackAssets( Context p_parent, boolean p_overwrite )
	{
		AssetManager	l_mgr				= p_parent.getAssets();
		String			l_outPath		 	= "";
		String			l_inPath			= "";
		
		try 
		{
			l_outPath		= getStoragePath();
			l_inPath		= getAssetPath();

			String[] 	l_list;
			
			// Copies top-level entries first, then the activity, funfacts and games subfolders,
			// each with the same rule: a file is copied when p_overwrite is set or its destination
			// does not exist yet.
			l_list		= l_mgr.list(l_inPath);
			
			for ( String l_entry : l_list )
			{
				String l_fullInPath		= l_inPath + "/" + l_entry;
				String l_fullOutPath	= l_outPath + "/" + l_entry;
				boolean l_exists		= (new File(l_fullOutPath)).exists();

				if ( p_overwrite || !l_exists ) 
				{
					Utilities.unpackAsset ( p_parent, l_fullInPath, l_fullOutPath );
				}
			}
			

			l_list		= l_mgr.list(l_inPath + "/activity");
			
			for ( String l_entry : l_list )
			{
				String l_fullInPath		= l_inPath + "/activity/" + l_entry;
				String l_fullOutPath	= l_outPath + "/activity/" + l_entry;
				boolean l_exists		= (new File(l_fullOutPath)).exists();

				if ( p_overwrite || !l_exists ) 
				{
					Utilities.unpackAsset ( p_parent, l_fullInPath, l_fullOutPath );
				}
			}
			
			l_list		= l_mgr.list(l_inPath + "/funfacts");
			
			for ( String l_entry : l_list )
			{
				String l_fullInPath		= l_inPath + "/funfacts/" + l_entry;
				String l_fullOutPath	= l_outPath + "/funfacts/" + l_entry;
				boolean l_exists		= (new File(l_fullOutPath)).exists();

				if ( p_overwrite || !l_exists ) 
				{
					Utilities.unpackAsset ( p_parent, l_fullInPath, l_fullOutPath );
				}
			}
			
			l_list		= l_mgr.list(l_inPath + "/games");
			
			for ( String l_entry : l_list )
			{
				String l_fullInPath		= l_inPath + "/games/" + l_entry;
				String l_fullOutPath	= l_outPath + "/games/" + l_entry;
				boolean l_exists		= (new File(l_fullOutPath)).exists();

				if ( p_overwrite || !l_exists ) 
				{
					Utilities.unpackAsset ( p_parent, l_fullInPath, l_fullOutPath );
				}
			}
		} 
		catch (IOException e) 
		{
			// An IOException from any listing ends the whole unpack, so folders later in the
			// sequence are skipped; the error is only printed.
			e.printStackTrace();
		}
	}
	
	public void load( ) 
	{
		String l_path	= getStoragePath();
		
		title	=  Utilities.readTxtFile(l_path +"/episode.txt");
		
		// Replaced rather than cleared, so calling load again does not append to an earlier list.
		scenes		= new ArrayList<Scene>();
		
		loadScenes(l_path);
	}
	
	private void loadScenes( String p_Path)
	{
		// Each line is either a marker, recognised by containing ']', or a word line of
		// tab-separated fields: start time, end time, then the words. Word lines build up in the
		// three lists until the next marker turns them into one Scene.
		String strSceneSubtitleCaptions							= Utilities.readTxtFile(p_Path + "/subtitles.txt");
		String[] strSubtitleLines								= Utilities.split(strSceneSubtitleCaptions,"\n", false);
		
		int lineNumber											= 0;
		int currentScene										= 0;
		int currentSubScene										= 0;
		
		List<String> wordsBySceneList							= new ArrayList<String>();
		List<Integer> startTimesBySceneList						= new ArrayList<Integer>();
		List<Integer> endTimesBySceneList						= new ArrayList<Integer>();
		
		// Start as empty arrays so the final Scene can be built even if no group was ever flushed.
		String[] wordsByScene									= new String[wordsBySceneList.size()];
		int[] startTimesByScene									= new int[startTimesBySceneList.size()];
		int[] endTimesByScene									= new int[endTimesBySceneList.size()];
		
		// Whether the previous marker opened a subscene; it decides how the group ending at the
		// current marker is stored.
		boolean prevIsSubScene									= false;
		
		for (String line : strSubtitleLines)
		{
			lineNumber+=1;
			
			//Determine a line of subtitle is a scene or a subscene
			int sepScNumber												= line.indexOf("]");
			
			if (sepScNumber==-1) {
				String[] wordLine										= line.split("\t");
				
				int i;
				for ( i=0; i<wordLine.length; i++)
				{
					if (i==0){
						// Strips every non-word character, then drops the last three characters:
						// "1:02.500" becomes "102500", then "102", which parses to 102. A field
						// with fewer than four characters left after stripping throws.
						String pomStart									= wordLine[i].replaceAll("\\W", "");							
						int start										= Integer.parseInt(pomStart.substring(0,pomStart.length()-3));
						
						startTimesBySceneList.add(start);
						
					}else if (i==1){
						String pomEnd									= wordLine[i].replaceAll("\\W", "");
						int end											= Integer.parseInt(pomEnd.substring(0,pomEnd.length()-3));
						
						endTimesBySceneList.add(end);

					}else{					
						String word										= wordLine[i].trim();
					
						wordsBySceneList.add(word);
					}	
				}
				
				// On the file's last line the pending group is flushed into arrays here, because
				// no later marker will do it.
				if (lineNumber==strSubtitleLines.length)
				{
					wordsByScene										= new String[wordsBySceneList.size()];
					startTimesByScene									= new int[startTimesBySceneList.size()];
					endTimesByScene										= new int[endTimesBySceneList.size()];
					
					for (i=0;i<wordsByScene.length;i++)
						wordsByScene[i]									= wordsBySceneList.get(i);
					
					for (i=0;i<startTimesByScene.length;i++)
						startTimesByScene[i]									= startTimesBySceneList.get(i);
					
					for (i=0;i<endTimesByScene.length;i++)
						endTimesByScene[i]									= endTimesBySceneList.get(i);
				}
			}else{
				
				// A marker closes the group gathered since the previous marker and copies the
				// lists into arrays.
				wordsByScene										= new String[wordsBySceneList.size()];
				startTimesByScene									= new int[startTimesBySceneList.size()];
				endTimesByScene										= new int[endTimesBySceneList.size()];
				
				int i;
				for (i=0;i<wordsByScene.length;i++)
					wordsByScene[i]									= wordsBySceneList.get(i);
				
				for (i=0;i<startTimesByScene.length;i++)
					startTimesByScene[i]									= startTimesBySceneList.get(i);
				
				for (i=0;i<endTimesByScene.length;i++)
					endTimesByScene[i]									= endTimesBySceneList.get(i);

				
				if (prevIsSubScene==false)
				{					
					// The first marker only starts the count and stores nothing, so lines before
					// it are dropped. At the second marker a lead-in scene with no words is added
					// first, running from 0 to the group's first start time; a group starting at
					// 12 gives a lead-in of 0 to 12. It reads index 0, so that group needs at
					// least one word line.
					if (currentScene==1)
					{					
						String [] wrds00								= new String[0];
						int []    startsc00								= {0};
						int []    endsc00								= {startTimesByScene[0]};
						
						Scene scene00									= new Scene(wrds00, startsc00, endsc00, false);
						scenes.add(scene00);
						
						Scene scene										= new Scene (wordsByScene, startTimesByScene, endTimesByScene, false);
						scenes.add(scene);

						currentSubScene									= 0;

						
					}else if(currentScene>1)
					{
						Scene scene										= new Scene (wordsByScene, startTimesByScene, endTimesByScene, false);
						scenes.add(scene);
						
						currentSubScene									= 0;
					}
					currentScene											+=1;
				}else
				{
					// A group that follows a subscene marker is stored with the subscene flag and
					// does not advance currentScene.
					Scene subScene										= new Scene (wordsByScene, startTimesByScene, endTimesByScene, true);
					scenes.add(subScene);			
					
					currentSubScene										+=1;
					
				}				
				
				// A '_' as the marker's sixth character (index 5) marks a subscene; marker lines
				// shorter than six characters throw here.
				String sepSubScNumber									= line.substring(5,6);	
				
				if (sepSubScNumber.equals("_"))
				{					
					prevIsSubScene										= true;
				}else{
					prevIsSubScene										= false;
				}	
				
				wordsBySceneList										= new ArrayList<String>();
				startTimesBySceneList									= new ArrayList<Integer>();
				endTimesBySceneList										= new ArrayList<Integer>();
				
			}
		}
		// Stores the arrays from the most recent flush as the last scene, flagged by the last
		// marker's type; when the file ends on a word line these hold the group after the last
		// marker.
		Scene scene														= new Scene (wordsByScene, startTimesByScene, endTimesByScene, prevIsSubScene);
		scenes.add(scene);
		
		for (Scene s : scenes)
		{
			// Each scene's playback position is its first word start; an empty wordStarts array
			// throws here.
			s.videoPosition												= s.wordStarts[0];
		}
	}
}

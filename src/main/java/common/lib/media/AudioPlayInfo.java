/*
 * Holds the idx, URL, title and description of the current audio item in one shared instance. The
 * values are backed by the "AUDIO_INFO_DB" preferences so they outlive the process. getInstace
 * builds the instance once and loads the stored values into it; setAudioInfo updates memory and
 * storage together. AudioPlayerService reads the same preference keys directly to fill its
 * notification's title and subtitle.
 */
package common.lib.media;

import android.content.Context;

import common.lib.db.LocalSharePreference;
import common.lib.utility.Util;

public class AudioPlayInfo
{
	private static AudioPlayInfo instance;
	private String idx;
	private String url;
	private String title;
	private String desc;
	private Context context;
	
	public static AudioPlayInfo getInstace(Context context)
	{
		// Preferences are read only on the first call. Later calls return the cached fields, even
		// if the store changed in between.
		if(instance == null)
		{
			// construction
			instance = new AudioPlayInfo(context);
			
			// set value
			LocalSharePreference lsp = new LocalSharePreference(context, "AUDIO_INFO_DB");
			instance.setIdx((String)lsp.getValue("AUDIO_INFO_IDX", ""));
			instance.setUrl((String)lsp.getValue("AUDIO_INFO_URL", ""));
			instance.setTitle((String)lsp.getValue("AUDIO_INFO_TITLE", ""));
			instance.setDesc((String)lsp.getValue("AUDIO_INFO_DESC", ""));
		}
		
		return instance;
	}
	
	public AudioPlayInfo(Context context)
	{
		// Keeping the application context means the shared instance never holds on to an activity.
		this.context = context.getApplicationContext();
	}
	
	public String getIdx()
	{
		// Each getter passes its field through Util.IsEmpty, the same helper callers use for
		// emptiness checks.
		return Util.IsEmpty(idx);
	}
	
	public void setIdx(String idx)
	{
		this.idx = idx;
	}
	
	public String getUrl()
	{
		return Util.IsEmpty(url);
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getTitle()
	{
		return Util.IsEmpty(title);
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getDesc()
	{
		return Util.IsEmpty(desc);
	}
	
	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	
	/**
	 * Removes every key in the store and then commits. The in-memory fields keep their values
	 * until they are set again.
	 */
	public void reset()
	{
		LocalSharePreference lsp = new LocalSharePreference(context, "AUDIO_INFO_DB");
		Object[] key = lsp.getAllKey();
		for(int i=0; i < key.length; i++)
			lsp.removeValue(key[i].toString());
		lsp.commit();
	}
	
	public void setAudioInfo(String idx, String url, String title, String desc)
	{
		this.idx 	= idx;
		this.url 	= url;
		this.title 	= title;
		this.desc 	= desc;
		
		LocalSharePreference lsp = new LocalSharePreference(context, "AUDIO_INFO_DB");
		lsp.addValueEditor("AUDIO_INFO_IDX", 	this.idx);
		lsp.addValueEditor("AUDIO_INFO_URL", 	this.url);
		lsp.addValueEditor("AUDIO_INFO_TITLE", this.title);
		lsp.addValueEditor("AUDIO_INFO_DESC", this.desc);
		// A single commit writes all four keys, after the fields have already been updated.
		lsp.commit();
	}
}

/*
 * Builds one BitmapFactory.Options with sample size 1, dithering on and, below API 21, purgeable
 * on, and lets callers adjust it before decoding. getOption hands out that same object, so setters
 * called afterwards still change it.
 */
package common.lib.utility;

import android.graphics.BitmapFactory;
import android.os.Build;

public class BitmapOptionManager {

	private BitmapFactory.Options mBitmapOption;
	
	public BitmapOptionManager()
	{
		mBitmapOption = new BitmapFactory.Options();
		
		mBitmapOption.inSampleSize = 1;
	    
	    if (Build.VERSION.SDK_INT < 21) {
	    	mBitmapOption.inPurgeable = true;
		}
	    
	    mBitmapOption.inDither = true;
	}
	
	public BitmapFactory.Options getOption()
	{
		return mBitmapOption;
	}
	
	public void setJustDecodeBounds()
	{
		mBitmapOption.inJustDecodeBounds = true;
	}
	
	public void setPurgeable(boolean value)
	{
		if (Build.VERSION.SDK_INT < 21) {
			mBitmapOption.inPurgeable = value;
		}
	}
	
	public void setDither(boolean value)
	{
		mBitmapOption.inDither = value;
	}
	
	public void setSampleSize(int value)
	{
		mBitmapOption.inSampleSize = value;
	}
}

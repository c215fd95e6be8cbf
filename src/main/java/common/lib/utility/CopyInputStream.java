package common.lib.utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class CopyInputStream
{
	private InputStream		mIS;		// 호출자가 준 IS
	private ByteArrayOutputStream mCopyIS;	// 그 IS의 BAOS 복사본
	
	// 기존 IS를 복사하여 ByteArrayOutputStream 객체를 만든다.
	// A read error leaves no bytes, so callers see a failed image instead of a truncated one.
	public CopyInputStream(InputStream is)
	{
		mIS = is;
		mCopyIS = new ByteArrayOutputStream();
		
		
		try
		{
			this.copy();
		}	
		catch (Exception e)
		{
			e.printStackTrace();
			mCopyIS.reset();
		}
	}

	private int copy() throws Exception
	{
		int size = 0;
		
		byte[] b = new byte[1024];
		int read;
		try
		{
			while (true)
			{
				read = mIS.read(b);
				if (-1 == read) break;
				size += read;
				mCopyIS.write(b, 0, read);
			}
		}
		finally
		{
			mIS.close();
			mIS = null;
		}

		return size;
	}

	public void close()
	{
		try
		{
			if (null != mCopyIS) mCopyIS.close();
		}	
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a new copy on each call; it still works after close, because closing a
	 * ByteArrayOutputStream has no effect.
	 */
	public byte[] getByteArray()
	{
		return mCopyIS.toByteArray();
	}
}

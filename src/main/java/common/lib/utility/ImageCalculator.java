package common.lib.utility;

import android.widget.ImageView;

/**
 * imageView의 ScaleType 에 따른 이미지 resized 값을 계산한다.</br>
 * calculateFitCenter, calculateCenterCrop 계산 로직에 대해서 주의 바람...
 *
 */
@SuppressWarnings("unused")
public class ImageCalculator {

	//imageView 실제 width, height
	private int mTargetWidth;
	private int mTargetHeight;
	
	//resize 원본 img width, height
	private int mImgWidth;
	private int mImgHeight;
	
	private ImageView.ScaleType mScaleType;
	
	/**
	 * 원하는 사이즈로 resized 된 이미지의 시작지점 X,Y 좌표
	 */
	private int mImgStartX;
	private int mImgStartY;
	
	/**
	 * 원하는 사이즈로 resized 된 이미지의 width, height
	 */
	private int mResizedImageWidth;
	private int mResizedImageHeight;
	
	/**
	 * generator method<br/>
	 * imageView의 ScaleType 에 따라 calculator를 초기화 한다.<br/>
	 * 
	 * @param scaleType 
	 * 				imageView 에서 사용하는 scaletype
	 * @param imgWidth 
	 * 				resize 하기 이전 이미지 width 값
	 * @param imgHeight 
	 * 				resize 하기 이전 이미지 height 값
	 * @param targetWidth 
	 * 				엄격히 말하면 imageView의 실제 width 값.
	 * @param targetHeight 
	 * 				엄격히 말하면 imageView의 실제 height 값.
	 * @throws java.lang.Exception 
	 * 				Exception ;  imgWidth, imgHeight, targetWidth, targetHeight 중 하나가 0, 이하 일때  
	 */
	public ImageCalculator(ImageView.ScaleType scaleType, int imgWidth, int imgHeight, int targetWidth, int targetHeight) throws Exception
	{
		this.mScaleType = scaleType;
		this.mImgWidth = imgWidth;
		this.mImgHeight = imgHeight;
		this.mTargetWidth = targetWidth;
		this.mTargetHeight = targetHeight;

		// All four sizes must be positive; this also keeps the ratio divisions below from dividing
		// by zero.
		if(mImgWidth <= 0 || mImgHeight <= 0 || mTargetWidth <= 0 || mTargetHeight <= 0)
		{
			throw new Exception("ImageCalculator constructor parameter is invalid");
		}
		
		// Only CENTER_CROP and FIT_CENTER are computed; any other type throws.
		switch (mScaleType) {
		case CENTER_CROP:
			calculateCenterCrop();
			break;
		case FIT_CENTER:
			calculateFitCenter();
			break;
		default:
			throw new Exception("not support without CENTER_CROP, FIT_CENTER yet.");
		}
	}

	/**
	 * The whole image fits inside the target. When the image is relatively wider, it fills the
	 * width. For example, 1600x900 into 800x800 gives 800x450, with startY (800-450)/2 = 175.
	 */
	private void calculateFitCenter()
	{
		float imgRatio = (float) mImgWidth / mImgHeight;
		float targetRatio = (float) mTargetWidth / mTargetHeight;
		if (targetRatio < imgRatio)
		{
			this.mResizedImageWidth = mTargetWidth;
			this.mResizedImageHeight = Math.round(mTargetWidth / imgRatio);
			this.mImgStartX = 0;
			this.mImgStartY = (mTargetHeight - mResizedImageHeight) / 2;
		}
		else
		{
			this.mResizedImageWidth = Math.round(mTargetHeight * imgRatio);
			this.mResizedImageHeight = mTargetHeight;
			this.mImgStartX = (mTargetWidth - mResizedImageWidth) / 2;
			this.mImgStartY = 0;
		}
	}
	
	/**
	 * The target is filled and the overflow is cut off. For example, 1600x900 into 800x800 gives
	 * round(800*1.7778) = 1422 by 800, with startX (1422-800)/2 = 311.
	 */
	private void calculateCenterCrop()
	{
		float imgRatio = (float) mImgWidth / mImgHeight;
		float targetRatio = (float) mTargetWidth / mTargetHeight;
		if (targetRatio < imgRatio)
		{
			this.mResizedImageWidth = Math.round(mTargetHeight * imgRatio);
			this.mResizedImageHeight = mTargetHeight;
			this.mImgStartX = (mResizedImageWidth - mTargetWidth) / 2;
			this.mImgStartY = 0;
		}
		else
		{
			this.mResizedImageWidth = mTargetWidth;
			this.mResizedImageHeight = Math.round(mTargetWidth / imgRatio);
			this.mImgStartX = 0;
			this.mImgStartY = (mResizedImageHeight - mTargetHeight) / 2;
		}
	}
	
	/**
	 * For FIT_CENTER this is the image offset inside the target. For CENTER_CROP it is how far
	 * into the resized image the visible area starts.
	 */
	public int getImgStartX()
	{
		return this.mImgStartX;
	}

	public int getImgStartY()
	{
		return this.mImgStartY;
	}

	public int getResizedImageWidth()
	{
		return this.mResizedImageWidth;
	}

	public int getResizedImageHeight()
	{
		return this.mResizedImageHeight;
	}

	/**
	 * calculator에 의해 계산된 모든 값들을 출력한다.
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{	
		String imageSize = "\n imageWidth = "+this.mImgWidth+", imageHeight = "+this.mImgHeight+", ratio = "+((float) mImgWidth / mImgHeight);
		String targetSize = "\n targetWidth = "+this.mTargetWidth+", targetHeight = "+this.mTargetHeight+", ratio = "+((float) mTargetWidth / mTargetHeight);
		String resizedSize = "\n resizedImgWith = "+this.mResizedImageWidth+", resizedImgHeight = "+this.mResizedImageHeight;
		String imgStartPoint = "\n startX = "+this.mImgStartX+", startY = "+this.mImgStartY;
		return "** ImageCalculator value **\n"+imageSize+targetSize+resizedSize+imgStartPoint;				
	}
}

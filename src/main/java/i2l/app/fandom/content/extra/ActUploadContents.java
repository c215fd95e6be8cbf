/*
 * Lets the user build a post for one board as a list of items (title, text, photo, video, YouTube
 * link) and sends it as a multipart upload through a bound background service. onCreate restores
 * or creates the item list and the cafe and board indices, binds to the upload service and wires
 * the add-item buttons. Picker and camera results come back through onActivityResult and are added
 * as new items. The upload button checks the list, turns it into flat parameter and file entries
 * numbered attached[0], attached[1], … and starts the service; the service reports back through
 * the four interface callbacks at the end, which post their UI work with runOnUiThread.
 */
package i2l.app.fandom.content.extra;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.lib.CommonConstant;
import common.lib.http.HttpFileUploadItem;
import common.lib.http.HttpFileUploadItem.UPLOAD_ITEM_TYPE;
import common.lib.http.HttpFileUploadService;
import common.lib.http.HttpFileUploadService.HttpFileUploadServiceBinder;
import common.lib.http.HttpFileUploadServiceInterface;
import common.lib.utility.CommonDialog;
import common.lib.utility.FileManager;
import common.lib.utility.ImageUtil;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.FandomConstant.DETAIL_CONTENTS_STYLE;
import i2l.app.fandom.common.FandomConstant.UPLOAD_LIST_TYPE;
import i2l.app.fandom.common.FandomConstant.UPLOAD_SELECT_TYPE;
import i2l.app.fandom.navi.ActNaviStyleSlideMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ActUploadContents extends FragmentActivity implements HttpFileUploadServiceInterface{
	/**
	 * Bundle key for saving and restoring the item list; the upload intent uses the same literal
	 * as its extra name.
	 */
	private final String UPLOAD_ITEM_LIST = "UPLOAD_ITEM_LIST";
	
	private LinearLayout mLayoutContainer;
	private RelativeLayout mLayoutNavi;
	private ImageView mBtnBack;
	private TextView mBtnUpload;
	private LinearLayout mBtnTxt;
	private LinearLayout mBtnPhoto;
	private LinearLayout mBtnVideo;
	private LinearLayout mBtnTakePhoto;
	private LinearLayout mBtnTakeVideo;
	private LinearLayout mBtnYoutube;
	private ListView mList;
	private AdapterUploadContents mAdapter;
	/**
	 * Shared by the adapter, the add-item handlers, onActivityResult and the save/restore code.
	 * Its first element is the TITLE or TEXT_DESC item created in onCreate, and uploadClick reads
	 * index 0 in medium style.
	 */
	private ArrayList<UploadListItem> mItemList;
	/**
	 * Set when the camera is launched and read back in REQUEST_TAKE_PICTURE. It is saved in the
	 * Bundle because the activity can be recreated while the camera app is in front.
	 */
	private String mCurrentPhotoPath;
	private DETAIL_CONTENTS_STYLE mDetailType;
	private String mNaviColor;
	private String mTxtColor;
	private String mBodyColor;
	/**
	 * Stays -1 when no cafe info or BOARD_IDX extra is present; onCreate finishes the activity if
	 * either index is negative.
	 */
	private long mCafeIdx;
	private long mBoardIdx;
	/**
	 * Stays null until onServiceConnected runs. mBound holds bindService's return value, and
	 * onDestroy uses it to decide whether to unbind.
	 */
	private HttpFileUploadService mUploadService;
	private boolean mBound;
	
	/**
	 * Validates first. Outside medium style, every TITLE item needs a non-empty title; in medium
	 * style, the first item needs a non-empty desc. Throughout, Util.IsEmpty(x) returning "" is
	 * treated as empty.
	 */
	private OnClickListener uploadClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDetailType != DETAIL_CONTENTS_STYLE.DETAIL_TYPE2_MEDIUM) {
				Iterator<UploadListItem> iterUploadListItem = mItemList.iterator();
				while (iterUploadListItem.hasNext()) {
					UploadListItem item = iterUploadListItem.next();
					if (item.getType() == FandomConstant.UPLOAD_LIST_TYPE.TITLE) {
						if (Util.IsEmpty(item.getTitle()).equals("")) {
							CommonDialog.showAlert(ActUploadContents.this, getResources().getString(R.string.no_ct_title));
							return;
						}							
					}						
				}					
			} else {
				if (Util.IsEmpty(mItemList.get(0).getDesc()).equals("")) {
					CommonDialog.showAlert(ActUploadContents.this, getResources().getString(R.string.detail_type2_desc));
					return;
				}
			}
			
			// Every upload starts with three fixed parameters: cafeIdx, boardIdx and
			// type=multipart.
			ArrayList<HttpFileUploadItem> uploadList = new ArrayList<HttpFileUploadItem>();
			
			HttpFileUploadItem item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, "cafeIdx", Long.toString(mCafeIdx), null);			
			uploadList.add(item);
			item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, "boardIdx", Long.toString(mBoardIdx), null);			
			uploadList.add(item);			
			item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, "type", "multipart", null);
			uploadList.add(item);
			// Counts only items that actually produce entries, so skipped items leave no gaps. For
			// example, [TITLE, empty TEXT, PHOTO with a path] puts the photo under attached[0].
			int attachedIdx = 0;
			for(int i=0;i<mItemList.size();i++) {				
				switch (mItemList.get(i).getType()) {
					// A TITLE item sends top-level title and desc fields rather than an attached
					// entry, so it does not advance attachedIdx.
					case TITLE: {						
						item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, "title", mItemList.get(i).getTitle(), null);			
						uploadList.add(item);
						
						if (!Util.IsEmpty(mItemList.get(i).getDesc()).equals("")) {
							item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, "desc", mItemList.get(i).getDesc(), null);
							uploadList.add(item);
						}						
						break;
					}					
					case TEXT_DESC: {
						// title is the first line of the text, cut to 30 characters; falls through to TEXT
						String[] lines = mItemList.get(i).getDesc().split("\\r?\\n");
						String strTitle = "";
						if (lines[0].length() > 30) strTitle = lines[0].substring(0, 30);
						else strTitle = lines[0];
						item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, "title", strTitle, null);			
						uploadList.add(item);						
					}
					case TEXT: {
						// Skips an item with neither a title nor a desc, and it takes no index.
						if (Util.IsEmpty(mItemList.get(i).getTitle()).equals("") == false || Util.IsEmpty(mItemList.get(i).getDesc()).equals("") == false) {
							// Each field name gets the current index as a prefix. At attachedIdx 2
							// this builds "attached[2].type", "attached[2].title" and
							// "attached[2].desc"; the type value for text is "1".
							item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, String.format("attached[%d].", attachedIdx) + "type", "1", null);
							uploadList.add(item);
							
							if (Util.IsEmpty(mItemList.get(i).getTitle()).equals("") == false) {
								item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, String.format("attached[%d].", attachedIdx) + "title", mItemList.get(i).getTitle(), null);
								uploadList.add(item);
							}
							
							if (Util.IsEmpty(mItemList.get(i).getDesc()).equals("") == false) {
								item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, String.format("attached[%d].", attachedIdx) + "desc", mItemList.get(i).getDesc(), null);
								uploadList.add(item);						
							}
							
							attachedIdx++;
						}
						break;
					}
					// A photo is sent only when it has a path. Title and desc are optional, and
					// the type value is "4". The file entry is named attached[n].file and carries
					// the file name taken from the path plus the full local path.
					case PHOTO: {
						if (Util.IsEmpty(mItemList.get(i).getPath()).equals("") == false) {
							item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, String.format("attached[%d].", attachedIdx) + "type", "4", null);
							uploadList.add(item);
							
							if (Util.IsEmpty(mItemList.get(i).getTitle()).equals("") == false) {
								item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, String.format("attached[%d].", attachedIdx) + "title", mItemList.get(i).getTitle(), null);
								uploadList.add(item);
							}
							
							if (Util.IsEmpty(mItemList.get(i).getDesc()).equals("") == false) {
								item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, String.format("attached[%d].", attachedIdx) + "desc", mItemList.get(i).getDesc(), null);
								uploadList.add(item);						
							}
							
							Util.log(mItemList.get(i).getPath());
							// The file name comes from Util.getFileNameFromUrl applied to a local
							// path; for a path ending in "/x.jpg" the entry is labelled with that
							// last segment.
							item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.FILE, String.format("attached[%d].", attachedIdx) + "file", Util.getFileNameFromUrl(mItemList.get(i).getPath()), mItemList.get(i).getPath());
							uploadList.add(item);
							
							attachedIdx++;
						}
						break;
					}
					// Same shape as PHOTO, but with type value "2".
					case VIDEO: {
						if (Util.IsEmpty(mItemList.get(i).getPath()).equals("") == false) {
							item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, String.format("attached[%d].", attachedIdx) + "type", "2", null);
							uploadList.add(item);
							
							if (Util.IsEmpty(mItemList.get(i).getTitle()).equals("") == false) {
								item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, String.format("attached[%d].", attachedIdx) + "title", mItemList.get(i).getTitle(), null);
								uploadList.add(item);
							}
							
							if (Util.IsEmpty(mItemList.get(i).getDesc()).equals("") == false) {
								item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, String.format("attached[%d].", attachedIdx) + "desc", mItemList.get(i).getDesc(), null);
								uploadList.add(item);						
							}
							
							Util.log(mItemList.get(i).getPath());
							item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.FILE, String.format("attached[%d].", attachedIdx) + "file", Util.getFileNameFromUrl(mItemList.get(i).getPath()), mItemList.get(i).getPath());
							uploadList.add(item);
							attachedIdx++;
						}
						break;
					}
					// A YouTube item sends no file. The text stored as its path goes out as the
					// tag field, with type value "8".
					case YOUTUBE: {
						if (Util.IsEmpty(mItemList.get(i).getPath()).equals("") == false) {
							item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, String.format("attached[%d].", attachedIdx) + "type", "8", null);
							uploadList.add(item);
							
							item = new HttpFileUploadItem(UPLOAD_ITEM_TYPE.PARAMETER, String.format("attached[%d].", attachedIdx) + "tag", mItemList.get(i).getPath(), null);
							uploadList.add(item);
							
							attachedIdx++;
						}
						break;
					}
				}									
			}
			
			FandomAPI.getInstance(getApplicationContext());
			// The upload URL is the contents API base with the board index appended; board 12 adds
			// "12" to the end.
			final FandomAPI api = FandomAPI.getInstance(getApplicationContext());
			final Intent httpIntent = new Intent(getApplicationContext(), HttpFileUploadService.class);
			httpIntent.setAction("ACTION_UPLOAD");
			httpIntent.putExtra("URL", api.getApiContents() + mBoardIdx);
			// The whole parameter list travels to the service as an intent extra. Results come
			// back through the callbacks below once onServiceConnected has registered this
			// activity as the service's client.
			httpIntent.putExtra("UPLOAD_ITEM_LIST", uploadList);	
			startService(httpIntent);
		}
	};
	
	/**
	 * With saved state, every value comes from the Bundle, including the item list, so the user's
	 * unfinished items survive recreation. Without it, the cafe comes from BuilderDao, the board
	 * and style come from the intent, and a new list is seeded with one item.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log("onCreate");
		
		setContentView(R.layout.upload_contents);
		
		mLayoutContainer = (LinearLayout) findViewById(R.id.layoutContainer);
		mLayoutNavi = (RelativeLayout) findViewById(R.id.layoutNavi);
		mBtnBack = (ImageView) findViewById(R.id.btnBack);
		mBtnUpload = (TextView) findViewById(R.id.btnUpload);
		mBtnTxt = (LinearLayout) findViewById(R.id.btnTxt);
		mBtnPhoto = (LinearLayout) findViewById(R.id.btnPhoto);
		mBtnVideo = (LinearLayout) findViewById(R.id.btnVideo);
		mBtnTakePhoto = (LinearLayout) findViewById(R.id.btnTakePhoto);
		mBtnTakeVideo = (LinearLayout) findViewById(R.id.btnTakeVideo);
		mBtnYoutube = (LinearLayout) findViewById(R.id.btnYoutube);
		
		mList = (ListView) findViewById(android.R.id.list);

		if (savedInstanceState != null) {
			mCafeIdx = savedInstanceState.getLong("APP_IDX");
			mBoardIdx = savedInstanceState.getLong("BOARD_IDX");
			mDetailType = DETAIL_CONTENTS_STYLE.fromInteger(savedInstanceState.getInt("CONTENTS_DETAIL_STYLE", -1));
			mNaviColor = savedInstanceState.getString("NAVI_COLOR");
			mTxtColor = savedInstanceState.getString("NAVI_TXT_COLOR");
			mBodyColor = savedInstanceState.getString("BODY_COLOR");
			// Reads the list back as Parcelables under the same key onSaveInstanceState used.
			mItemList = savedInstanceState.getParcelableArrayList(UPLOAD_ITEM_LIST);
			mCurrentPhotoPath = savedInstanceState.getString("CURRENT_PHOTO_PATH");
		} else {						
			Intent intent = getIntent();
			if (BuilderDao.getInstance().getCafeInfo() != null) {
				mCafeIdx = BuilderDao.getInstance().getCafeInfo().getIdx();
			} else {
				mCafeIdx = -1;
			}
			
			mBoardIdx = intent.getLongExtra("BOARD_IDX", -1);
			mDetailType = DETAIL_CONTENTS_STYLE.fromInteger(intent.getIntExtra("CONTENTS_DETAIL_STYLE", -1));
			
			if (BuilderDao.getInstance().getCafeInfo() != null) {
				mNaviColor = BuilderDao.getInstance().getCafeInfo().getNaviColor();
				mTxtColor = BuilderDao.getInstance().getCafeInfo().getNaviTxtColor();
				mBodyColor = BuilderDao.getInstance().getCafeInfo().getBodyTxtColor();
			}
			
			mItemList = new ArrayList<UploadListItem>();
			// Medium style starts with a TEXT_DESC item whose title is later taken from its text;
			// other styles start with a TITLE item.
			if (mDetailType == DETAIL_CONTENTS_STYLE.DETAIL_TYPE2_MEDIUM)
				mItemList.add(new UploadListItem(UPLOAD_LIST_TYPE.TEXT_DESC));
			else mItemList.add(new UploadListItem(UPLOAD_LIST_TYPE.TITLE));			
		}
				
		// A missing BOARD_IDX extra yields -1 and lands here. The activity then finishes without
		// binding the service or wiring any views.
		if (mCafeIdx < 0 || mBoardIdx < 0) {
			Util.showStackTrace("Empty intent value(CafeIdx = " + mCafeIdx + ", BoardIDx = " + mBoardIdx + ")", true);			
			finish();			
		}else {			
			Intent intentHttpUpload = new Intent(this, HttpFileUploadService.class);
			// BIND_AUTO_CREATE creates the service if needed. The connection is what lets the
			// service call back into this activity.
			mBound = bindService(intentHttpUpload, mConnection, Context.BIND_AUTO_CREATE);
			
			// Copies the navigation height from the slide-menu screen only when that value is
			// positive; otherwise the layout's own height stays.
			if (ActNaviStyleSlideMenu.NAVIGATION_HEIGHT > 0) {
				ViewGroup.LayoutParams params = mLayoutNavi.getLayoutParams();
				params.height = ActNaviStyleSlideMenu.NAVIGATION_HEIGHT;
			}
			
			// The colour strings go through Color.parseColor, so they must be in a format it
			// accepts, such as "#RRGGBB".
			mLayoutNavi.setBackgroundColor(Color.parseColor(mNaviColor));
			mLayoutContainer.setBackgroundColor(Color.parseColor(mBodyColor));
			mBtnUpload.setTextColor(Color.parseColor(mTxtColor));
			
			// Each button's tag holds its UPLOAD_SELECT_TYPE, so a single listener class can
			// switch on the tag for all six buttons.
			mBtnTxt.setTag(UPLOAD_SELECT_TYPE.TEXT);
			mBtnPhoto.setTag(UPLOAD_SELECT_TYPE.PHOTO);
			mBtnVideo.setTag(UPLOAD_SELECT_TYPE.VIDEO);
			mBtnTakePhoto.setTag(UPLOAD_SELECT_TYPE.TAKE_PHOTO);
			mBtnTakeVideo.setTag(UPLOAD_SELECT_TYPE.TAKE_VIDEO);
			mBtnYoutube.setTag(UPLOAD_SELECT_TYPE.YOUTUBE);
			
			mBtnTxt.setOnClickListener(new btnUploadItemClick());
			mBtnPhoto.setOnClickListener(new btnUploadItemClick());
			mBtnVideo.setOnClickListener(new btnUploadItemClick());
			mBtnTakePhoto.setOnClickListener(new btnUploadItemClick());
			mBtnTakeVideo.setOnClickListener(new btnUploadItemClick());
			mBtnYoutube.setOnClickListener(new btnUploadItemClick());
			
			// The YouTube button shows only when the resource string is exactly "true".
			if (getResources().getString(R.string.show_upload_youtube).equals("true")) mBtnYoutube.setVisibility(View.VISIBLE);
			else mBtnYoutube.setVisibility(View.GONE);
			
			mBtnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();					
				}
			});
			
			mBtnUpload.setOnClickListener(uploadClick);
						
			// The adapter holds the same list object, so every add elsewhere must be followed by
			// notifyDataSetChanged.
			mAdapter = new AdapterUploadContents(this, -1, mItemList);
			mList.setAdapter(mAdapter);
			mList.setBackgroundResource(R.color.list_background);
			mAdapter.notifyDataSetChanged();			
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Writes under the same keys that onCreate reads. Colours are written only when non-empty;
	 * missing keys read back as null. mDetailType must be non-null here, or value() fails.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong("APP_IDX", mCafeIdx);
		outState.putLong("BOARD_IDX", mBoardIdx);
		outState.putInt("CONTENTS_DETAIL_STYLE", mDetailType.value());
		
		if (Util.IsEmpty(mNaviColor).equals("") == false) {
			outState.putString("NAVI_COLOR", mNaviColor);
		}
		if (Util.IsEmpty(mTxtColor).equals("") == false) {
			outState.putString("NAVI_TXT_COLOR", mTxtColor);
		}
		if (Util.IsEmpty(mBodyColor).equals("") == false) {
			outState.putString("BODY_COLOR", mBodyColor);
		}
		outState.putParcelableArrayList(UPLOAD_ITEM_LIST, mItemList);
		outState.putString("CURRENT_PHOTO_PATH", mCurrentPhotoPath);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Handles only RESULT_OK. Each case adds one item to the end of the list, and the list then
	 * scrolls to that new last row.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case SystemUtil.REQUEST_PICK_PICTURE: {
					// The picked image's content Uri is turned into a file path by FileManager,
					// both for decoding here and for the item's path below.
					Uri imgData = data.getData();
					Util.log(imgData.getPath() + " , " + imgData.getScheme() + " , " + FileManager.getInstance(getApplicationContext()).getPath(imgData));
		                        					
					try {
						ExifInterface exif = new ExifInterface(FileManager.getInstance(getApplicationContext()).getPath(imgData));
						int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						int exifDegree = SystemUtil.exifOrientationToDegrees(exifOrientation);			

						Bitmap bmp = BitmapFactory.decodeFile(FileManager.getInstance(getApplicationContext()).getPath(imgData));
						if (bmp == null) throw new IOException("not an image");
						// scale down to at most 2048 pixels wide
						float resizeRatio = 2048.0f/(float)bmp.getWidth();

						if (resizeRatio < 1) {
							bmp = ImageUtil.resizeBitmap(bmp, (int)Math.floor((float)bmp.getWidth()*resizeRatio), (int)Math.floor((float)bmp.getHeight()*resizeRatio));
						}	            		
						// Rotates by the EXIF angle after scaling, so the saved pixels are upright
						// and no longer rely on the EXIF tag.
						bmp = ImageUtil.rotate(bmp, exifDegree);
						// The scaled, rotated bitmap goes to a new file of the app, so the user's
						// gallery original stays as it was. On IOException only the trace is
						// printed, and the item is still added with the untouched file.
						File copy = FileManager.getInstance(getApplicationContext()).getInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE.CACHE, FileManager.getInstance(getApplicationContext()).getFileNameWithoutExtension() + ".jpg");
						FileManager.getInstance(getApplicationContext()).writeBitmapToFile(bmp, copy.getAbsolutePath());
						// Points imgData at the cache copy, so the item created below takes the
						// copy's path.
						imgData = Uri.fromFile(copy);
					} catch (IOException e) {
						e.printStackTrace();
					}

					UploadListItem item = new UploadListItem(UPLOAD_LIST_TYPE.PHOTO);
					item.setPath(FileManager.getInstance(getApplicationContext()).getPath(imgData));
					mItemList.add(item);
					
					Util.log(Util.getFileNameFromUrl(item.getPath()));	
					mAdapter.notifyDataSetChanged();
					break;
				}	 
				// The camera wrote to mCurrentPhotoPath. This overwrites that same file with the
				// scaled and rotated bitmap, with no separate copy.
				case SystemUtil.REQUEST_TAKE_PICTURE: {					
					try {
						ExifInterface exif = new ExifInterface(mCurrentPhotoPath);
						int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						int exifDegree = SystemUtil.exifOrientationToDegrees(exifOrientation);
						
						Bitmap bmp = BitmapFactory.decodeFile(mCurrentPhotoPath);
						if (bmp == null) throw new IOException("not an image");
						float resizeRatio = 2048.0f/(float)bmp.getWidth();
						
						if (resizeRatio < 1) {
							bmp = ImageUtil.resizeBitmap(bmp, (int)Math.floor((float)bmp.getWidth()*resizeRatio), (int)Math.floor((float)bmp.getHeight()*resizeRatio));
						}	            		
						bmp = ImageUtil.rotate(bmp, exifDegree);
						FileManager.getInstance(getApplicationContext()).writeBitmapToFile(bmp, mCurrentPhotoPath);
					} catch (IOException e) {
						e.printStackTrace();
					}				
					
					// Runs even when the processing above failed, so the file is registered with
					// the gallery in whatever state it is in.
					SystemUtil.galleryAddPic(getApplicationContext(), mCurrentPhotoPath);
					
					UploadListItem item = new UploadListItem(UPLOAD_LIST_TYPE.PHOTO);
					item.setPath(mCurrentPhotoPath);
					mItemList.add(item);					
					mAdapter.notifyDataSetChanged();
					break;
				}
				// Videos are added as they are, with no processing. The taken-video and
				// picked-video cases differ only in their request code.
				case SystemUtil.REQUEST_TAKE_VIDEO: {
					Uri videoUri = data.getData();
					Util.log(videoUri.getPath() + " , " + videoUri.getScheme() + " , " + FileManager.getInstance(getApplicationContext()).getPath(videoUri));
					
					UploadListItem item = new UploadListItem(UPLOAD_LIST_TYPE.VIDEO);
					item.setPath(FileManager.getInstance(getApplicationContext()).getPath(videoUri));
					mItemList.add(item);
					mAdapter.notifyDataSetChanged();
					break;
				}
				case SystemUtil.REQUEST_PICK_VIDEO: {
					Uri videoData = data.getData();
					Util.log(videoData.getPath() + " , " + videoData.getScheme() + " , " + FileManager.getInstance(getApplicationContext()).getPath(videoData));
					
					UploadListItem item = new UploadListItem(UPLOAD_LIST_TYPE.VIDEO);
					item.setPath(FileManager.getInstance(getApplicationContext()).getPath(videoData));
					mItemList.add(item);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
			// Scrolls so the row just added is visible.
			mList.setSelection(mAdapter.getCount() - 1);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Removes this activity as the service's client before unbinding, so upload callbacks stop
	 * going to it. mUploadService is still null if the connection never came up.
	 */
	@Override
	protected void onDestroy() {
		if (mUploadService != null) {
			mUploadService.removeClient(this);
		}
		if (mBound) {
			unbindService(mConnection);
		}
		
		super.onDestroy();
	}

	/**
	 * TEXT and YOUTUBE add an empty row at once for the user to fill in. The other four start a
	 * picker or the camera, and their item is added later in onActivityResult.
	 */
	private class btnUploadItemClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch ((UPLOAD_SELECT_TYPE) v.getTag()) {
				case TEXT: {
					mItemList.add(new UploadListItem(UPLOAD_LIST_TYPE.TEXT));
					mAdapter.notifyDataSetChanged();
					mList.setSelection(mAdapter.getCount() - 1);
					break;
				}
				case PHOTO: {
					SystemUtil.pickPictureIntent(ActUploadContents.this);
					break;
				}
				case VIDEO: {
					SystemUtil.pickVideoIntent(ActUploadContents.this);
					break;
				}
				case TAKE_PHOTO: {
					// Creates the target file and records its path before launching the camera,
					// because the result handler reads mCurrentPhotoPath. If creation fails, the
					// exception is only printed and no camera is started.
					File imgFile;
					try {
						imgFile = FileManager.getInstance(getApplicationContext()).createImageFile();
						mCurrentPhotoPath = imgFile.getAbsolutePath();
						SystemUtil.dispatchTakePictureIntent(ActUploadContents.this, imgFile);
					} catch (Exception e) {
						e.printStackTrace();
					}					
					break;
				}
				case TAKE_VIDEO: {
					SystemUtil.dispatchTakeVideoIntent(ActUploadContents.this);
					break;
				}
				case YOUTUBE: {
					mItemList.add(new UploadListItem(UPLOAD_LIST_TYPE.YOUTUBE));
					mAdapter.notifyDataSetChanged();
					mList.setSelection(mAdapter.getCount() - 1);
					break;
				}
			}		
		}					
	}

	/*	service connection		*/
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classNAme, IBinder service) {
			Util.log("ServiceConnection connected");
			
			// The cast works only for a binder from HttpFileUploadService in the same process.
			// Registering this activity as the client is what routes onStart, onError and
			// onCompleted here.
			HttpFileUploadServiceBinder ServiceBinder = (HttpFileUploadServiceBinder)service;
			mUploadService = ServiceBinder.getService();
			mUploadService.setClient(ActUploadContents.this);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Util.log("ServiceConnection disconnected");
		}
	};

	@Override
	public void onStart(int itemCount) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonDialog.showTransparentDialog(ActUploadContents.this, true, true);
			}
		});				
		Util.log("upload onStart = " + itemCount);
	}

	@Override
	public void onProgress(int itemPosition, int percent) {
		Util.log("upload onProgress = " + itemPosition + ", " + percent);
	}

	@Override
	public void onError(final String errorMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonDialog.showTransparentDialog(ActUploadContents.this, false);
				CommonDialog.showAlert(ActUploadContents.this, errorMessage);
			}
		});		
		Util.log("upload onError = " + errorMessage);
	}

	@Override
	public void onCompleted(String response) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonDialog.showTransparentDialog(ActUploadContents.this, false);
				setResult(FandomConstant.RESULT_UPLOAD_COMPLETED);
				finish();
			}
		});		
		Util.log("upload onCompleted");
		
	}
}

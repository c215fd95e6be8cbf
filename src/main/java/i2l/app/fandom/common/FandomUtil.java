/*
 * Static helpers for lists of BeanMultipart and related beans. They classify a post by its parts'
 * types and pick icons, and they choose the thumbnail or media whose width is nearest a view's
 * width. They can delay image loading until a WebImage has been laid out. They also wire banner
 * clicks to dial, URL or email actions, and toggle a like through FandomAPI, broadcasting the
 * result locally.
 */
package i2l.app.fandom.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import common.lib.utility.SystemUtil;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.api.FandomAPI;
import i2l.app.fandom.bean.BeanBanner;
import i2l.app.fandom.bean.BeanData;
import i2l.app.fandom.bean.BeanMultipart;
import i2l.app.fandom.bean.BeanMultipartDataMedia;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomConstant.MULTIPART_TYPE;
import i2l.app.fandom.listener.IAPIReturnCountListener;

import java.util.ArrayList;

public class FandomUtil {

	/**
	 * Null or empty gives TEXT, and a single part gives its own type. Several parts give the first
	 * part's type only if every part shares it, otherwise NONE. For example [IMAGE, IMAGE] gives
	 * IMAGE and [IMAGE, VIDEO] gives NONE.
	 */
	public static MULTIPART_TYPE getMultipartType(final ArrayList<BeanMultipart> multiparts) {

		MULTIPART_TYPE type;

		if (multiparts == null || multiparts.size() == 0) {
			type = MULTIPART_TYPE.TEXT;
		} else if (multiparts.size() == 1) {
			type = multiparts.get(0).getType();
		} else {

			type = multiparts.get(0).getType();

			for (int i = 0; i < multiparts.size(); i++) {
				if (i != 0 && type != multiparts.get(i).getType()) {
					type = MULTIPART_TYPE.NONE;
					break;
				}
			}
		}

		return type;
	}

	/**
	 * 최상위 type
	 */
	public static MULTIPART_TYPE getFirstMultipartType(final ArrayList<BeanMultipart> multiparts) {

		// Looks at the first part only; a null or empty list counts as TEXT, as in
		// getMultipartType.
		MULTIPART_TYPE type;

		if (multiparts == null || multiparts.size() == 0) {
			type = MULTIPART_TYPE.TEXT;
		} else {
			type = multiparts.get(0).getType();
		}

		return type;
	}

	/**
	 * Unlike the type getters above, expects a non-null list. Both VIDEO and YOUTUBE parts count
	 * as video.
	 */
	public static boolean hasVideoMultipartType(final ArrayList<BeanMultipart> multiparts) {

		boolean hasVideo = false;

		for (final BeanMultipart beanMultipart : multiparts) {
			if (beanMultipart.getType() == MULTIPART_TYPE.VIDEO || beanMultipart.getType() == MULTIPART_TYPE.YOUTUBE) {
				hasVideo = true;
				break;
			}
		}
		return hasVideo;
	}

	/**
	 * Returns the URL list of the first VIDEO or YOUTUBE part, or null when there is none.
	 */
	public static ArrayList<? extends BeanData> getFirstVideoUrlList(final ArrayList<BeanMultipart> multiparts) {

		ArrayList<? extends BeanData> list = null;

		for (final BeanMultipart beanMultipart : multiparts) {
			if (beanMultipart.getType() == MULTIPART_TYPE.VIDEO || beanMultipart.getType() == MULTIPART_TYPE.YOUTUBE) {
				list = beanMultipart.getUrls();
				break;
			}
		}
		return list;
	}

	public static void setMultipartTypeImg(final ArrayList<BeanMultipart> multiparts, final ImageView imgView) {

		// The icon follows the first part only. TEXT and NONE share the text icon, and any type
		// without a case, such as YOUTUBE, leaves the current image unchanged.
		final MULTIPART_TYPE type = getFirstMultipartType(multiparts);

		switch (type) {
		case AUDIO:
			imgView.setImageResource(R.drawable.icon_audio);
			break;
		case IMAGE:
			imgView.setImageResource(R.drawable.icon_image);
			break;
		case LINK:
			imgView.setImageResource(R.drawable.icon_link);
			break;
		case TEXT:
			imgView.setImageResource(R.drawable.icon_text);
			break;
		case VIDEO:
			imgView.setImageResource(R.drawable.icon_video);
			break;
		case MAP:
			imgView.setImageResource(R.drawable.icon_map);
			break;
		case NONE:
			imgView.setImageResource(R.drawable.icon_text);
			break;
		default:
			break;

		}
	}

	/**
	 * Returns the thumbnail list of the first part that has a non-empty one; returns null for null
	 * or empty input or when no part has thumbnails.
	 */
	public static ArrayList<BeanThumbnail> getMultipartThumb(final ArrayList<BeanMultipart> multiparts) {

		if (multiparts != null && multiparts.size() > 0) {
			for (final BeanMultipart multipart : multiparts) {

				if (multipart.getThumbnails() != null && multipart.getThumbnails().size() > 0) {
					return multipart.getThumbnails();
				}
			}

		}
		return null;
	}

	public static void setOptimizeThumbnail(final ArrayList<BeanThumbnail> thumbnails, final WebImage view) {

		if (thumbnails != null && thumbnails.size() > 0) {

			// A width of 0 means the view has not been laid out yet. The pre-draw listener then
			// waits for a positive width and loads once. It removes itself and returns false to
			// cancel that one draw pass, while returning true keeps waiting.
			if (view.getWidth() <= 0) {

				ViewTreeObserver vto = view.getViewTreeObserver();
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (view.getWidth() > 0) {
							final BeanThumbnail thumb = getSimilarSizeWithView(thumbnails, view.getWidth());
							if (thumb != null && thumb.getUrl().equals("") == false) {
								view.load(thumb.getUrl(), true, true);
							}
							ViewTreeObserver vto = view.getViewTreeObserver();
							vto.removeOnPreDrawListener(this);
							return false;
						}
						return true;
					}
				});
			} else {
				final BeanThumbnail thumb = getSimilarSizeWithView(thumbnails, view.getWidth());
				if (thumb != null && thumb.getUrl().equals("") == false) {
					view.load(thumb.getUrl(), true, true);
				}

			}

		} else {
			/* default image set */
			view.setEmptyView(-1);
		}
	}
	
	/**
	 * Same flow as the two-argument version, with resource id passed to load. The view is made
	 * visible when thumbnails exist. With no thumbnails, an id of 0 or less hides the view;
	 * otherwise the id is set as the empty view.
	 */
	public static void setOptimizeThumbnail(final ArrayList<BeanThumbnail> thumbnails, final WebImage view, final int reousrceId) {

		if (thumbnails != null && thumbnails.size() > 0) {

			view.setVisibility(View.VISIBLE);
			if (view.getWidth() <= 0) {

				ViewTreeObserver vto = view.getViewTreeObserver();
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (view.getWidth() > 0) {
							final BeanThumbnail thumb = getSimilarSizeWithView(thumbnails, view.getWidth());
							if (thumb != null && thumb.getUrl().equals("") == false) {
								view.load(thumb.getUrl(), true, true, reousrceId);
							}
							ViewTreeObserver vto = view.getViewTreeObserver();
							vto.removeOnPreDrawListener(this);
							return false;
						}
						return true;
					}
				});
			} else {
				final BeanThumbnail thumb = getSimilarSizeWithView(thumbnails, view.getWidth());
				if (thumb != null && thumb.getUrl().equals("") == false) {
					view.load(thumb.getUrl(), true, true, reousrceId);
				}

			}

		} else {
			/* default image set */
			if (reousrceId <= 0) {
				view.setVisibility(View.GONE);
			} else {
				view.setEmptyView(reousrceId);
			}
			
		}
	}

	/**
	 * Picks the thumbnail whose width is closest to the given width. Only a strictly smaller
	 * difference replaces the pick, so ties keep the earliest. For example, width 300 against
	 * widths 200, 400 and 320 gives differences 100, 100 and 20, so the third is chosen.
	 */
	public static BeanThumbnail getSimilarSizeWithView(final ArrayList<BeanThumbnail> thumbnails, final int width) {

		BeanThumbnail thumb = null;

		if (thumbnails != null && thumbnails.size() > 0) {

			if (thumbnails.size() == 1) {
				thumb = thumbnails.get(0);
			} else {

				int diff = 0;
				int index = -1;
				for (int i = 0; i < thumbnails.size(); i++) {

					final BeanThumbnail tmp = thumbnails.get(i);
					final int t = Math.abs(width - tmp.getWidth());

					if (index == -1) {
						diff = t;
						index = i;
					} else {
						if (t < diff) {
							diff = t;
							index = i;
						}
					}
				}

				thumb = thumbnails.get(index);
			}
		}

		return thumb;
	}

	/**
	 * Same closest-width rule for media, ties again keeping the earlier item. Each element is cast
	 * to BeanMultipartDataMedia, so any other BeanData subtype in the list throws
	 * ClassCastException.
	 */
	public static BeanMultipartDataMedia getSimilarSizeMediaWithView(final ArrayList<BeanData> medias, final int width) {

		BeanMultipartDataMedia media = null;

		if (medias != null && medias.size() > 0) {

			if (medias.size() == 1) {
				media = (BeanMultipartDataMedia) medias.get(0);
			} else {
				for (int i = 0; i < medias.size(); i++) {

					final BeanMultipartDataMedia tmp = (BeanMultipartDataMedia) medias.get(i);

					if (media == null) {
						media = tmp;
					} else {
						if (Math.abs(media.getWidth() - width) > Math.abs(tmp.getWidth() - width)) {
							media = tmp;
						}
					}
				}
			}
		}

		return media;
	}

	public static void setBannerAction(final Context context, final ImageView imgView, final BeanBanner banners) {

		// TEL, URL and EMAIL each attach a click action using the banner value. Other types set no
		// listener and leave any existing one in place.
		switch (banners.getType()) {
		case TEL:
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SystemUtil.actionDial(context, banners.getValue());
				}
			});

			break;
		case URL:
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					SystemUtil.actionUrl(context, banners.getValue());
				}
			});

			break;
		case EMAIL:
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					SystemUtil.actionEmail(context, new String[] { banners.getValue() }, banners.getTitle(), banners.getDesc());
				}
			});

			break;
		default:
			break;
		}
	}

	public static void changeLikeStatus(final Context context, final boolean isLiked, final long boardIDx, final long ctIdx, final IAPIReturnCountListener listener) {

		// Sends !isLiked to toggle the like. On success it broadcasts the board index, content
		// index, new count and requested state on LIKE_CHANGED before notifying the caller. On
		// failure it only forwards to the caller. boardIDx is used only in the broadcast.
		FandomAPI.getInstance(context).addLike(ctIdx, !isLiked, new IAPIReturnCountListener() {

			@Override
			public void onComplete(int count) {

				Intent intent = new Intent("i2l.app.fandom.LIKE_CHANGED");
				intent.putExtra("BOARD_IDX", boardIDx);
				intent.putExtra("CONTENTS_IDX", ctIdx);
				intent.putExtra("LIKE_COUNT", count);
				intent.putExtra("REQUEST_LIKE", !isLiked);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

				if (listener != null) {
					listener.onComplete(count);
				}

			}

			@Override
			public void onFail(int failCode, String message) {

				if (listener != null) {
					listener.onFail(failCode, message);
				}
			}
		});
	}
}

/*
 * Backs a RecyclerView feed in which each content item gets a card layout chosen from its first
 * multipart type (audio, image, video, link, YouTube, map or text), with an optional full-span
 * header view at adapter position 0. Adapter positions are shifted by mHeaderCount to index
 * mDataList, both when binding and inside click handlers. Every card shares the fields of
 * CommonViewHolder, bound by onBindCommonViewHolder, while each subtype adds its own thumbnail,
 * map or YouTube handling. Map and YouTube cards finish setting up asynchronously, so binding
 * either applies data at once or parks it in a view tag for the ready callback to pick up.
 * Attached holders are tracked so notifyItemDataChanged can refresh one visible card, and
 * destroyView releases the YouTube loaders.
 */
package i2l.app.fandom.content;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.bean.BeanMultipart;
import i2l.app.fandom.bean.BeanMultipartDataMap;
import i2l.app.fandom.bean.BeanMultipartDataYoutube;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.listener.IItemClickListener;
import i2l.app.fandom.listener.ILikeStatusChangeListener;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterWaterflow extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BeanContent> mDataList = null;
    private Context mContext = null;
    private IRecyclerItemClickListener mItemClickListener = null;
    private ILikeStatusChangeListener mLikeStatusChangeListener = null;
    private boolean mIsShowRating = false;
    private boolean mIsShowLike = false;
    private boolean mIsShowComment = false;
    private View mHeaderView = null;
    private IItemClickListener mCommentClickListener = null;
    /**
     * Holds only the holders currently attached to the window, maintained by the attach and detach
     * callbacks; notifyItemDataChanged searches it.
     */
    private ArrayList<RecyclerView.ViewHolder> mViewHolderList = null;
    /**
     * Filled in by the YouTube initialization callback, one loader per thumbnail view, so a
     * recycled view can reuse its loader when rebound and destroyView can release every loader.
     */
    private HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader> mYoutubeViewToLoaderMap = null;
    /**
     * Either 1 or 0; it is the offset between an adapter position and an index into mDataList.
     */
    private int mHeaderCount = 0;
    /**
     * Returned as the view type for the header; onCreateViewHolder builds the header holder only
     * in its NONE case, so fromInteger(0) must yield NONE for the header to appear.
     */
    private final int TYPE_HEADER = 0;

    /**
     * Keeps the caller's list rather than a copy, so changes to that list show after the usual
     * notify calls; the three flags decide which parts of each card's bottom bar are shown.
     */
    public AdapterWaterflow(Context context, ArrayList<BeanContent> dataList, boolean bIsShowRating, boolean bIsShowLike, boolean isShowComment, IRecyclerItemClickListener itemclickListener, ILikeStatusChangeListener likeClickListener, IItemClickListener commentClickListener, View headerView) {
        mDataList = dataList;
        mContext = context;
        mItemClickListener = itemclickListener;
        mLikeStatusChangeListener = likeClickListener;
        mCommentClickListener = commentClickListener;

        mIsShowRating = bIsShowRating;
        mIsShowComment = isShowComment;
        mIsShowLike = bIsShowLike;

        mHeaderView = headerView;

        // A non-null header view adds one extra adapter position in front of the data items.
        if (mHeaderView != null) {
            mHeaderCount = 1;
        } else {
            mHeaderCount = 0;
        }

        mViewHolderList = new ArrayList<RecyclerView.ViewHolder>();
        mYoutubeViewToLoaderMap = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();
    }

    /**
     * Recording the holder here keeps mViewHolderList limited to on-screen cards.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        mViewHolderList.add(holder);
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Detached holders are dropped so notifyItemDataChanged will not rebind a card that is off
     * screen.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        mViewHolderList.remove(holder);
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Position 0 becomes the header when one exists; every other position maps to data index
     * position - mHeaderCount, e.g. with a header, position 3 reads mDataList.get(2).
     */
    @Override
    public int getItemViewType(int position) {
        int flowType = 0;
        if (mHeaderCount>0 && position == 0) {
            flowType = TYPE_HEADER; //헤더 삽입 
        } else {
            flowType = FandomConstant.MULTIPART_TYPE.TEXT.value();
            // Only MULTIPART content with at least one part takes its type from the first part;
            // other content types, and multipart content with no parts, fall back to TEXT.
            switch (mDataList.get(position - mHeaderCount).getType()) {
                case MULTIPART:
                    if (mDataList.get(position - mHeaderCount).getParts().size() > 0) {
                        flowType = mDataList.get(position - mHeaderCount).getParts().get(0).getType().value();
                    }
                    break;
            }
        }
        return flowType;
    }

    /**
     * Converts the int view type back to the enum and inflates the matching card; any type not
     * listed falls to the text card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        FandomConstant.MULTIPART_TYPE type = FandomConstant.MULTIPART_TYPE.fromInteger(viewType);
        switch(type) {
            case AUDIO:
                vh = createViewHolderAudio(parent);
                break;
            case IMAGE:
                vh = createViewHolderImage(parent);
                break;
            case VIDEO:
                vh = createViewHolderVideo(parent);
                break;
            case LINK:
                vh = createViewHolderLink(parent);
                break;
            case YOUTUBE:
                vh = createViewHolderYoutube(parent);
                break;
            case MAP:
                vh = createViewHolderMap(parent);
                break;
            case TEXT:
                vh = createViewHolderText(parent);
                break;
            // Reached for the header view type, giving back the single header view passed to the
            // constructor.
            case NONE:
                vh = createHeaderViewHolder(parent);
                break;
            default:
                vh = createViewHolderText(parent);
                break;
        }

        return vh;
    }

    /**
     * Data count plus the header, e.g. 10 items with a header give 11 positions.
     */
    @Override
    public int getItemCount() {
        int count = mDataList.size();
        return count + mHeaderCount;
    }

    /**
     * Binds the shared text and counters first, then fills the type-specific part; the header
     * holder is not a CommonViewHolder and is left untouched.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CommonViewHolder) {
            BeanContent contents = mDataList.get(position - mHeaderCount);
            onBindCommonViewHolder((CommonViewHolder) holder, contents);

            //컨텐츠 타입별 썸네일 설정
            if (holder instanceof ViewHolderAudio) {
                ViewHolderAudio viewHolderAudio = (ViewHolderAudio) holder;
                if (contents.getThumbnailList() != null) {
                    viewHolderAudio.mImgMask.setVisibility(View.VISIBLE);
                    // Height-to-width ratio of the first thumbnail, e.g. a 640 x 480 thumbnail
                    // gives 480 / 640 = 0.75, passed to the WebImage before the image is loaded.
                    double ratio = (double)contents.getThumbnailList().get(0).getHeight() /  contents.getThumbnailList().get(0).getWidth();
                    viewHolderAudio.mWebImgThumb.setHeightRatio(ratio);
                    FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), viewHolderAudio.mWebImgThumb, R.drawable.default_img);
                } else {
                    // Without thumbnails the card keeps a 100 dp full-width block with a fixed
                    // background color instead of an image, and the mask image is hidden.
                    viewHolderAudio.mImgMask.setVisibility(View.GONE);
                    viewHolderAudio.mWebImgThumb.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    viewHolderAudio.mWebImgThumb.getLayoutParams().height = (int) SystemUtil.convertDipToPixel(mContext, 100);
                    viewHolderAudio.mWebImgThumb.setEmptyView(-1);
                    viewHolderAudio.mWebImgThumb.setBackgroundColor(Color.parseColor("#FDC8D4"));
                }
            } else if (holder instanceof ViewHolderImage) {
                ViewHolderImage viewHolderImg = (ViewHolderImage) holder;
                if (contents.getThumbnailList() != null) {
                    viewHolderImg.mWebImgThumb.setVisibility(View.VISIBLE);
                    double ratio = (double)contents.getThumbnailList().get(0).getHeight() /  contents.getThumbnailList().get(0).getWidth();
                    viewHolderImg.mWebImgThumb.setHeightRatio(ratio);
                    FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), viewHolderImg.mWebImgThumb, R.drawable.default_img);
                } else {
                    viewHolderImg.mWebImgThumb.setEmptyView(-1);
                    viewHolderImg.mWebImgThumb.setVisibility(View.GONE);
                }
            } else if (holder instanceof ViewHolderLink) {
                ViewHolderLink viewHolderLink = (ViewHolderLink) holder;
                if (contents.getThumbnailList() != null) {
                    viewHolderLink.mImgMask.setVisibility(View.VISIBLE);
                    double ratio = (double)contents.getThumbnailList().get(0).getHeight() / contents.getThumbnailList().get(0).getWidth();
                    viewHolderLink.mWebImgThumb.setHeightRatio(ratio);
                    FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), viewHolderLink.mWebImgThumb, R.drawable.default_img);
                } else {
                    viewHolderLink.mImgMask.setVisibility(View.GONE);
                    viewHolderLink.mWebImgThumb.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    viewHolderLink.mWebImgThumb.getLayoutParams().height = (int) SystemUtil.convertDipToPixel(mContext, 100);
                    viewHolderLink.mWebImgThumb.setEmptyView(-1);
                    viewHolderLink.mWebImgThumb.setBackgroundColor(Color.parseColor("#E3C3F7"));
                }
            } else if (holder instanceof ViewHolderMap) {
                ViewHolderMap viewHolderMap = (ViewHolderMap) holder;
                // Clearing first removes the marker left by the item this recycled holder showed
                // before, since setMapLocation adds a marker on each call.
                if (viewHolderMap != null && viewHolderMap.map != null) {
                    viewHolderMap.map.clear();
                }
                BeanMultipart multipart = contents.getParts().get(0);
                if (multipart.getUrls() != null && multipart.getUrls().get(0) instanceof BeanMultipartDataMap) {
                    viewHolderMap.mapView.setVisibility(View.VISIBLE);
                    BeanMultipartDataMap mapData = (BeanMultipartDataMap) multipart.getUrls().get(0);
                    // The tag carries the location to onMapReady in case the GoogleMap is not
                    // ready yet.
                    viewHolderMap.mapView.setTag(mapData);
                    // If the map is already ready, the location is applied now; otherwise
                    // onMapReady applies it from the tag.
                    if (viewHolderMap.map != null) {
                        setMapLocation(viewHolderMap.map, mapData);
                    }
                } else {
                    viewHolderMap.mapView.setVisibility(View.GONE);
                }
            } else if (holder instanceof ViewHolderText) {
                ViewHolderText viewHolderText = (ViewHolderText) holder;
                if (contents.getThumbnailList() != null) {
                    viewHolderText.mWebImgThumb.setVisibility(View.VISIBLE);
                    double ratio = (double)contents.getThumbnailList().get(0).getHeight() /  contents.getThumbnailList().get(0).getWidth();
                    viewHolderText.mWebImgThumb.setHeightRatio(ratio);
                    FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), viewHolderText.mWebImgThumb, R.drawable.default_img);
                } else {
                    viewHolderText.mWebImgThumb.setEmptyView(-1);
                    viewHolderText.mWebImgThumb.setVisibility(View.GONE);
                }
            } else if (holder instanceof ViewHolderVideo) {
                ViewHolderVideo viewHolderVideo = (ViewHolderVideo) holder;
                if (contents.getThumbnailList() != null) {
                    viewHolderVideo.mWebImgThumb.setVisibility(View.VISIBLE);
                    double ratio = (double)contents.getThumbnailList().get(0).getHeight() /  contents.getThumbnailList().get(0).getWidth();
                    viewHolderVideo.mWebImgThumb.setHeightRatio(ratio);
                    FandomUtil.setOptimizeThumbnail(contents.getThumbnailList(), viewHolderVideo.mWebImgThumb, R.drawable.default_img);
                } else {
                    viewHolderVideo.mWebImgThumb.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    viewHolderVideo.mWebImgThumb.getLayoutParams().height = (int) SystemUtil.convertDipToPixel(mContext, 100);
                    viewHolderVideo.mWebImgThumb.setEmptyView(-1);
                    viewHolderVideo.mWebImgThumb.setVisibility(View.GONE);
                }
            } else if (holder instanceof ViewHolderYoutube) {
                ViewHolderYoutube viewHolderYoutube = (ViewHolderYoutube) holder;
                String videoId = null;
                // The video id comes from the first url of the first part, and only when that url
                // is YouTube data.
                BeanMultipart multipart = mDataList.get(position - mHeaderCount).getParts().get(0);
                if (multipart.getUrls().get(0) instanceof BeanMultipartDataYoutube) {
                    videoId = ((BeanMultipartDataYoutube) multipart.getUrls().get(0)).getId();
                }
                // When Util.IsEmpty gives back an empty string for the id, a stack trace is logged
                // and the placeholder image is shown instead of loading a thumbnail.
                if (Util.IsEmpty(videoId).equals("")) {
                    Util.showStackTrace("youtube id is null", true);
                    viewHolderYoutube.mYoutubeThumb.setImageResource(R.drawable.no_thumbnail);
                } else {
                    // The loader exists only after the asynchronous initialization started in
                    // createViewHolderYoutube has succeeded for this view.
                    YouTubeThumbnailLoader youtubeLoader = mYoutubeViewToLoaderMap.get(viewHolderYoutube.mYoutubeThumb);
                    if (youtubeLoader == null) {
                        // Before initialization completes, the id waits in the view tag, and
                        // onInitializationSuccess loads it from there.
                        viewHolderYoutube.mYoutubeThumb.setTag(videoId);
                    } else {
                        // The placeholder is shown first so a recycled view does not keep the
                        // previous video's thumbnail while the new one loads.
                        viewHolderYoutube.mYoutubeThumb.setImageResource(R.drawable.no_thumbnail);
                        youtubeLoader.setVideo(videoId);
                    }
                }
            }
        }
    }

    /**
     * Wraps the single header view; it has no bound data, so onBindViewHolder does nothing for it.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View headerView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerView = itemView;
        }
    }
    
    /**
     * Returns 1 when a header exists and 0 otherwise, so callers can convert between adapter
     * positions and data indexes.
     */
    public int getHeaderViewsCount() {
        return mHeaderCount;
    }

    /**
     * Takes a data index, converts it to an adapter position, and rebinds only the shared card
     * fields (title, writer, description, rating, comment and like state) of the matching attached
     * holder. Thumbnails are not reloaded, and nothing happens when the item is not on screen.
     */
    public void notifyItemDataChanged(final int position) {
        final int adapterPos = position + mHeaderCount;
        for(RecyclerView.ViewHolder v : mViewHolderList) {
            if (v.getAdapterPosition() == adapterPos) {
                if (v instanceof CommonViewHolder) {
                    onBindCommonViewHolder((CommonViewHolder) v, mDataList.get(v.getAdapterPosition()-mHeaderCount));
                }
                break;
            }
        }
    }
    /**
     * It must be the last call on the adapter, because the holder list is set to null afterwards,
     * and the attach, detach and notifyItemDataChanged methods all use that list.
     */
    public void destroyView() {
        for(YouTubeThumbnailLoader v : mYoutubeViewToLoaderMap.values()) {
            if (v!=null) {
                v.release();
            }
        }
        mViewHolderList.clear();
        mViewHolderList = null;
    }

    /**
     * Zoom level 13 is applied together with the move, and one marker is added at the same
     * coordinates on each call.
     */
    private void setMapLocation(GoogleMap map, BeanMultipartDataMap data) {
        LatLng city = new LatLng(data.getLatitude(), data.getLongitude());
        // Zoom in on the location.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(city, 13));
        map.addMarker(new MarkerOptions().position(city));
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Full-span layout params make the header stretch across every column of a
     * StaggeredGridLayoutManager instead of taking a single column.
     */
    private RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        HeaderViewHolder vh = new HeaderViewHolder(mHeaderView);
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        vh.headerView.setLayoutParams(layoutParams);
        return vh;
    }

    private RecyclerView.ViewHolder createViewHolderAudio(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_waterflow_audio, parent, false);
        // The whole card reports clicks with the clicked view only; the listener has to work out
        // the item from that view.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });
        ViewHolderAudio holder = new ViewHolderAudio(v);
        holder.mWebImgThumb.setResizeLikeView(true);
        if (holder instanceof CommonViewHolder) {
            createCommonItemViewHolder((CommonViewHolder) holder);
        }
        return holder;
    }

    private RecyclerView.ViewHolder createViewHolderImage(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_waterflow_image, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });
        ViewHolderImage holder = new ViewHolderImage(v);
        holder.mWebImgThumb.setResizeLikeView(true);
        if (holder instanceof CommonViewHolder) {
            createCommonItemViewHolder((CommonViewHolder) holder);
        }
        return holder;
    }

    private RecyclerView.ViewHolder createViewHolderLink(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_waterflow_link, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });
        ViewHolderLink holder = new ViewHolderLink(v);
        holder.mWebImgThumb.setResizeLikeView(true);
        if (holder instanceof CommonViewHolder) {
            createCommonItemViewHolder((CommonViewHolder) holder);
        }
        return holder;
    }

    private RecyclerView.ViewHolder createViewHolderMap(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_waterflow_map, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });
        ViewHolderMap holder = new ViewHolderMap(v);
        // Map setup has to start at creation time, because the GoogleMap arrives later through
        // onMapReady.
        holder.initializeMapView();
        if (holder instanceof CommonViewHolder) {
            createCommonItemViewHolder((CommonViewHolder) holder);
        }
        return holder;
    }

    private RecyclerView.ViewHolder createViewHolderText(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_waterflow_text, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });
        ViewHolderText holder = new ViewHolderText(v);
        if (holder instanceof CommonViewHolder) {
            createCommonItemViewHolder((CommonViewHolder) holder);
        }
        return holder;
    }

    private RecyclerView.ViewHolder createViewHolderVideo(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_waterflow_video, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });
        ViewHolderVideo holder = new ViewHolderVideo(v);
        holder.mWebImgThumb.setResizeLikeView(true);
        if (holder instanceof CommonViewHolder) {
            createCommonItemViewHolder((CommonViewHolder) holder);
        }
        return holder;
    }

    private RecyclerView.ViewHolder createViewHolderYoutube(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_waterflow_youtube, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });
        ViewHolderYoutube holder = new ViewHolderYoutube(v);
        // Initialization is asynchronous and runs once per holder, using a key string from the app
        // resources; the loader it yields is then reused for every video this view is bound to.
        holder.mYoutubeThumb.initialize(mContext.getResources().getString(R.string.project_key), new YouTubeThumbnailView.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubeThumbnailView youtubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                youTubeThumbnailLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                    @Override
                    public void onThumbnailLoaded(YouTubeThumbnailView youtubeThumbnailView, String s) {
                    }

                    @Override
                    public void onThumbnailError(YouTubeThumbnailView youtubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                        youtubeThumbnailView.setImageResource(R.drawable.no_thumbnail);
                    }
                });

                // Registering the loader lets later binds of this view call setVideo directly and
                // lets destroyView release it.
                mYoutubeViewToLoaderMap.put(youtubeThumbnailView, youTubeThumbnailLoader);

                youtubeThumbnailView.setImageResource(R.drawable.no_thumbnail);
                // Picks up a video id that onBindViewHolder stored in the tag while this
                // initialization was still pending.
                if (youtubeThumbnailView.getTag() != null && youtubeThumbnailView.getTag() instanceof String) {
                    String videoId = (String) youtubeThumbnailView.getTag();
                    youTubeThumbnailLoader.setVideo(videoId);
                }
            }

            // On failure no loader is stored, so later binds only update the tag and the view
            // keeps showing the placeholder.
            @Override
            public void onInitializationFailure(YouTubeThumbnailView youtubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
                youtubeThumbnailView.setImageResource(R.drawable.no_thumbnail);
            }
        });
        if (holder instanceof CommonViewHolder) {
            createCommonItemViewHolder((CommonViewHolder) holder);
        }
        return holder;
    }

    /**
     * The handlers read getAdapterPosition when clicked, not when created, so a recycled holder
     * always reports the item it currently shows.
     */
    private void createCommonItemViewHolder(final CommonViewHolder holder) {
        holder.mLayoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like listener receives the content item itself, found by subtracting the
                // header offset from the adapter position.
                mLikeStatusChangeListener.onRequestLikeStatusChange(v, mDataList.get(holder.getAdapterPosition() - mHeaderCount));
            }
        });
        holder.mLayoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment listener receives the raw adapter position, which still includes the
                // header offset.
                mCommentClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Fills the fields shared by every card type; the bottom bar's visibility depends only on the
     * three constructor flags, not on the item.
     */
    private void onBindCommonViewHolder(CommonViewHolder holder, BeanContent contents) {
        holder.mTxtTitle.setText(contents.getTitle());
        holder.mTxtWirter.setText(contents.getUserInfo().getNickname());
        if (contents.getDesc().equals("")) {
            holder.mTxtDesc.setVisibility(View.GONE);
        } else {
            holder.mTxtDesc.setVisibility(View.VISIBLE);
            holder.mTxtDesc.setText(contents.getDesc());
        }
        //댓글,좋아요 별점 설정에 따른 표시
        if (!mIsShowRating && !mIsShowComment && !mIsShowLike) {
            // With rating, comments and likes all switched off, the whole bottom bar is hidden;
            // otherwise each of its sections is shown or hidden by its own flag.
            holder.mLayoutBottom.setVisibility(View.GONE);
        } else {
            holder.mLayoutBottom.setVisibility(View.VISIBLE);
            if (!mIsShowRating) {
                holder.mLayoutRating.setVisibility(View.GONE);
            } else {
                holder.mLayoutRating.setVisibility(View.VISIBLE);
                // The rating is shown with one decimal place, e.g. 4.56 becomes "4.6" and 3
                // becomes "3.0".
                holder.mTxtRatingCount.setText(String.format("%.1f", contents.getRating()));
            }
            if (!mIsShowComment) {
                holder.mLayoutComment.setVisibility(View.GONE);
            } else {
                holder.mLayoutComment.setVisibility(View.VISIBLE);
                holder.mTxtCommentCount.setText(Integer.toString(contents.getComment()));
            }
            if (!mIsShowLike) {
                holder.mLayoutLike.setVisibility(View.GONE);
            } else {
                holder.mLayoutBottom.setVisibility(View.VISIBLE);
                holder.mLayoutLike.setVisibility(View.VISIBLE);
                holder.mTxtLikeCount.setText(Integer.toString(contents.getLike()));
                // The like count and liked state are also stored as tags on their views, next to
                // the displayed text and icon.
                holder.mTxtLikeCount.setTag(contents.getLike());
                if (contents.getLiked()) {
                    holder.mImgLike.setImageResource(R.drawable.btn_like_on);
                    holder.mImgLike.setTag(true);
                } else {
                    holder.mImgLike.setImageResource(R.drawable.btn_like);
                    holder.mImgLike.setTag(false);
                }
            }
        }
    }


    /* inner class ViewHolder */

    private class CommonViewHolder extends RecyclerView.ViewHolder {
        /**
         * Every item layout must contain all of these ids, because onBindCommonViewHolder and
         * createCommonItemViewHolder use each field without null checks.
         */
        private TextView mTxtTitle;
        private TextView mTxtWirter;
        private TextView mTxtDesc;
        private LinearLayout mLayoutBottom;
        private LinearLayout mLayoutRating;
        private TextView mTxtRatingCount;
        private LinearLayout mLayoutLike;
        private ImageView mImgLike;
        private TextView mTxtLikeCount;
        private LinearLayout mLayoutComment;
        private TextView mTxtCommentCount;

        public CommonViewHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            mTxtWirter = (TextView) itemView.findViewById(R.id.txtWirter);
            mTxtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            mLayoutBottom = (LinearLayout) itemView.findViewById(R.id.layoutBottom);
            mLayoutRating = (LinearLayout) itemView.findViewById(R.id.layoutRating);
            mTxtRatingCount = (TextView) itemView.findViewById(R.id.txtRatingCount);
            mLayoutLike = (LinearLayout) itemView.findViewById(R.id.layoutLike);
            mImgLike = (ImageView) itemView.findViewById(R.id.imgLike);
            mTxtLikeCount = (TextView) itemView.findViewById(R.id.txtLikeCount);
            mLayoutComment = (LinearLayout) itemView.findViewById(R.id.layoutComment);
            mTxtCommentCount = (TextView) itemView.findViewById(R.id.txtCommentCount);
        }
    }

    /**
     * Adds a thumbnail with a mask image on top; the mask is shown only when thumbnails exist.
     */
    private class ViewHolderAudio extends CommonViewHolder {
        private WebImage mWebImgThumb;
        private ImageView mImgMask;

        public ViewHolderAudio(View itemView) {
            super(itemView);
            mWebImgThumb = (WebImage) itemView.findViewById(R.id.webImgThumb);
            mImgMask = (ImageView) itemView.findViewById(R.id.imgMask);
        }
    }

    private class ViewHolderImage extends CommonViewHolder {
        private WebImage mWebImgThumb;

        public ViewHolderImage(View itemView) {
            super(itemView);
            mWebImgThumb = (WebImage) itemView.findViewById(R.id.webImgThumb);
        }
    }

    private class ViewHolderLink extends CommonViewHolder {
        private WebImage mWebImgThumb;
        private ImageView mImgMask;

        public ViewHolderLink(View itemView) {
            super(itemView);
            mWebImgThumb = (WebImage) itemView.findViewById(R.id.webImgThumb);
            mImgMask = (ImageView) itemView.findViewById(R.id.imgMask);
        }
    }

    /**
     * Receives its GoogleMap asynchronously; until onMapReady runs, map stays null and
     * onBindViewHolder leaves the location in the MapView tag.
     */
    private class ViewHolderMap extends CommonViewHolder implements OnMapReadyCallback {
        public MapView mapView;
        public GoogleMap map;
        public ViewHolderMap(View v) {
            super(v);
            mapView = (MapView) v.findViewById(R.id.lite_listrow_map);
        }

        /**
         * Keeps the map for later binds, turns off the map toolbar, and applies any location that
         * was bound before the map became ready.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapsInitializer.initialize(mContext);
            map = googleMap;
            map.getUiSettings().setMapToolbarEnabled(false);

            if (mapView.getTag() != null && mapView.getTag() instanceof BeanMultipartDataMap) {
                BeanMultipartDataMap data = (BeanMultipartDataMap) mapView.getTag();
                if (data != null) {
                    setMapLocation(map, data);
                }
            }
        }

        /**
         * The MapView's onCreate has to be called before getMapAsync; this holder is then passed
         * as the callback that receives the map.
         */
        public void initializeMapView() {
            if (mapView != null) {
                // Initialise the MapView
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }
        }
    }

    private class ViewHolderText extends CommonViewHolder {
        private WebImage mWebImgThumb;
        public ViewHolderText(View itemView) {
            super(itemView);
            mWebImgThumb = (WebImage) itemView.findViewById(R.id.webImgThumb);
        }
    }

    private class ViewHolderVideo extends CommonViewHolder {
        private WebImage mWebImgThumb;
        public ViewHolderVideo(View itemView) {
            super(itemView);
            mWebImgThumb = (WebImage) itemView.findViewById(R.id.webImgThumb);
        }
    }

    /**
     * The thumbnail view is initialized in createViewHolderYoutube, and binds load videos through
     * the loader registered for it in mYoutubeViewToLoaderMap.
     */
    private class ViewHolderYoutube extends CommonViewHolder {
        private YouTubeThumbnailView mYoutubeThumb;
        public ViewHolderYoutube(View itemView) {
            super(itemView);
            mYoutubeThumb = (YouTubeThumbnailView) itemView.findViewById(R.id.youtubeThumb);
        }
    }


}

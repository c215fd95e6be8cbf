/*
 * Binds BeanContent items to cards in a RecyclerView, with an optional caller-supplied header view
 * at position 0 that shifts every data index by mHeaderCount. Each thumbnail frame is
 * TOTAL_CREEP_HEIGHT pixels shorter than the scaled image. A scroll listener registered in
 * onAttachedToRecyclerView slides each visible thumbnail up through that spare height according to
 * where the card sits. Cards also show title, author, age, description, rating, like and comment
 * counts, plus a video icon that opens an HLS or YouTube player. Every CtViewHolder registers
 * itself in mViewHolderList, which notifyItemDataChanged uses to rebind one card and destroyView
 * uses to cancel thumbnail downloads before dropping the list.
 */
package i2l.app.fandom.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.lib.media.ActVideoPlayerFullScreen;
import common.lib.media.ActYoutubePlayer;
import common.lib.utility.CalendarUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.bean.BeanData;
import i2l.app.fandom.bean.BeanMultipartDataMedia;
import i2l.app.fandom.bean.BeanMultipartDataYoutube;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

public class AdapterContentsCreep extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public final class VIEW_TYPES {
        public static final int NORMAL = 1;
        public static final int HEADER = 2;
    }
	
	private Context mContext;
	private ArrayList<BeanContent> mDataList;
	private IRecyclerItemClickListener mItemClickListener;
	
	/**
	 * These flags are applied once per holder in the CtViewHolder constructor, so they hold for
	 * every card this adapter builds.
	 */
	private boolean mShowRating = true;
	private boolean mShowLike = true;
	private boolean mShowComment = true;
	
	
	/**
	 * Every CtViewHolder created, added in its constructor and kept until destroyView;
	 * HeaderViewHolders are not added.
	 */
	private ArrayList<RecyclerView.ViewHolder> mViewHolderList = null;
	
	public AdapterContentsCreep(Context context, ArrayList<BeanContent> dataList, boolean isShowRating, boolean isShowLike, boolean isShowComment, IRecyclerItemClickListener listener, View headerView) {
		this.mDataList = dataList;
		this.mContext = context;
		this.mItemClickListener = listener;
		
		this.mShowRating = isShowRating;
		this.mShowLike = isShowLike;
		this.mShowComment = isShowComment;
		
		this.mHeaderView = headerView;
		
		// Only one header is supported: mHeaderCount is 1 with a header view and 0 without, and
		// every position-to-index conversion adds or subtracts it.
		if(mHeaderView != null)
			mHeaderCount = 1;
		else
			mHeaderCount = 0;
		
		mViewHolderList = new ArrayList<RecyclerView.ViewHolder>();
	}
	
	public int getHeaderCount(){
		return mHeaderCount;
	}
	
	/**
	 * Pixels by which the thumbnail frame is shorter than the scaled image; it is also the largest
	 * upward shift translateImage applies.
	 */
	private final int TOTAL_CREEP_HEIGHT = 150;
	private int mHeaderCount = 0;
	private View mHeaderView;
	/**
	 * Width of the thumbnail frame, learned from the first card laid out and reused for every
	 * later card, so all cards are treated as equally wide.
	 */
	private int mChildWidth = 0;
	private RecyclerView.OnScrollListener mScrollListener;
	
	public final class HeaderViewHolder extends RecyclerView.ViewHolder {
	    private View headerView;

	    public HeaderViewHolder(View itemView) {
	    	super(itemView);
	    	headerView = itemView;
	    	// The header gets full width and its own content height, replacing whatever layout
	    	// params it had; the same view instance backs every header holder.
	    	RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
	    	headerView.setLayoutParams(params);
	    }
	}
	
	public final class CtViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout layoutImg;
        private WebImage webImgCtThumb;
        
        private ImageView iconVideo;

        private TextView txtTitle;
        private TextView txtAuthor;
        private TextView txtTimeAgo;

        private LinearLayout layoutRating;
        private TextView txtRatingCount;

        private LinearLayout layoutLike;
        private ImageView imgLike;
        private TextView txtLikeCount;

        private LinearLayout layoutComment;
        private TextView txtCommentCount;
        
        private TextView txtDesc;

        public CtViewHolder(View itemView) {
            super(itemView);
            
            layoutImg = (FrameLayout)itemView.findViewById(R.id.layoutImg);
            webImgCtThumb = (WebImage)itemView.findViewById(R.id.webImgCtThumb);
            iconVideo = (ImageView)itemView.findViewById(R.id.iconVideo);

            txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);
            
            txtAuthor = (TextView)itemView.findViewById(R.id.txtAuthor);
            txtTimeAgo = (TextView)itemView.findViewById(R.id.txtTimeAgo);

            layoutRating = (LinearLayout)itemView.findViewById(R.id.layoutRating);
            txtRatingCount = (TextView)itemView.findViewById(R.id.txtRatingCount);

            layoutLike = (LinearLayout)itemView.findViewById(R.id.layoutLike);
            imgLike = (ImageView)itemView.findViewById(R.id.imgLike);
            txtLikeCount = (TextView)itemView.findViewById(R.id.txtLikeCount);
            layoutComment = (LinearLayout)itemView.findViewById(R.id.layoutComment);
            txtCommentCount = (TextView)itemView.findViewById(R.id.txtCommentCount);
            
            txtDesc = (TextView)itemView.findViewById(R.id.txtDesc);

            // The three count sections get their visibility here, once, from the adapter's flags,
            // and onBindViewHolder never changes it. The null checks tolerate layouts that lack a
            // section.
            webImgCtThumb.setResizeLikeView(true);
            if (layoutRating != null) { 
            	if (mShowRating) {
            		layoutRating.setVisibility(View.VISIBLE);
            	} else {
            		layoutRating.setVisibility(View.GONE);
            	}
            }

            if (layoutLike != null) {
            	if (mShowLike) {
            		layoutLike.setVisibility(View.VISIBLE);
            	} else {
            		
            		layoutLike.setVisibility(View.GONE);
            	}
            }

            if (layoutComment != null) {
            	if (mShowComment) {
            		layoutComment.setVisibility(View.VISIBLE);
            	} else {
            		layoutComment.setVisibility(View.GONE);
            	}
            }
            
            mViewHolderList.add(this);
        }
    }
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// The listener is kept in mScrollListener so that onDetachedFromRecyclerView can remove
		// the same instance.
		recyclerView.addOnScrollListener(mScrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView currentRecyclerView, int newState) {
				super.onScrollStateChanged(currentRecyclerView, newState);
			}
			
			@Override
			public void onScrolled(RecyclerView currentRecyclerView, int dx, int dy) {
				super.onScrolled(currentRecyclerView, dx, dy);
				
				RecyclerView.LayoutManager lm = currentRecyclerView.getLayoutManager();

				if (lm instanceof LinearLayoutManager) {
					int startPosition = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
					int endPosition = ((LinearLayoutManager) lm).findLastVisibleItemPosition();

					// Only visible positions are adjusted on each scroll step, and the header
					// position, 0 when a header exists, is skipped.
					for (int i = startPosition; i <= endPosition; i++) {
						if(mHeaderCount > 0 && mHeaderCount-1 == i){
							continue;
						}
						View view = lm.findViewByPosition(i);
						translateImage(view, currentRecyclerView);
					}
				} else {
					// Position lookups rely on LinearLayoutManager's visible-range methods, so any
					// other layout manager throws on the first scroll.
					throw new RuntimeException("Unsupported without LinearLayoutManager");
				}
			}
		});
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		recyclerView.removeOnScrollListener(mScrollListener);
	}
	
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
	}
	
	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		
		if (viewType == VIEW_TYPES.HEADER) {
			RecyclerView.ViewHolder holder = new HeaderViewHolder(mHeaderView);
			return holder;
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_creep_item, parent, false);
			CtViewHolder ctViewHolder = new CtViewHolder(v);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Called without a null check, so a listener must be passed to the
					// constructor; it receives the clicked card view, not a position.
					mItemClickListener.onItemClick(v);
				}
			});
			return ctViewHolder;
		}
	}

	@Override
	public int getItemCount() {
		// With a header and 5 items this is 6: positions 0 to 5, where position 0 is the header.
		return (mDataList.size()) + mHeaderCount;
	}
	
	@Override
	public int getItemViewType(int position) {
		 if (mHeaderCount > 0 && position == 0) {
			 return VIEW_TYPES.HEADER;
		 } else {
			 return VIEW_TYPES.NORMAL;
		 }
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) != VIEW_TYPES.HEADER) {
			final CtViewHolder ctViewHolder = (CtViewHolder)holder;
			// Converts an adapter position to a data index; with a header, position 3 is item 2.
			BeanContent contents = mDataList.get(position - mHeaderCount);
			final ArrayList<BeanThumbnail> thumbUrls = contents.getThumbnailList();
	
			if (thumbUrls != null) {
				ctViewHolder.layoutImg.setVisibility(View.VISIBLE);
				
				// Height-to-width ratio of the first thumbnail, e.g. 600/800 = 0.75.
				final double imgBgHeight = (double)thumbUrls.get(0).getHeight() / (double)thumbUrls.get(0).getWidth(); 
				
				if(mChildWidth == 0){
					// the width is only known once the view has been laid out
					ctViewHolder.layoutImg.post(new Runnable() {
						@Override
						public void run() {
							mChildWidth = ctViewHolder.layoutImg.getWidth();

							// The frame is the scaled image height minus TOTAL_CREEP_HEIGHT: at
							// width 1000 and ratio 0.75, the image is 750 tall and the frame 600,
							// leaving 150 pixels to slide through.
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mChildWidth, (int)(mChildWidth * imgBgHeight)-TOTAL_CREEP_HEIGHT);
				            ctViewHolder.layoutImg.setLayoutParams(lp);
						}
			        });
				}
				else{
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mChildWidth, (int)(mChildWidth * imgBgHeight)-TOTAL_CREEP_HEIGHT);
			        ctViewHolder.layoutImg.setLayoutParams(lp);
				}
				
				ctViewHolder.webImgCtThumb.setHeightRatio(imgBgHeight);
				FandomUtil.setOptimizeThumbnail(thumbUrls, ctViewHolder.webImgCtThumb, R.drawable.default_img);
			} else {
				ctViewHolder.layoutImg.setVisibility(View.GONE);
			}
			
			
			if (FandomUtil.hasVideoMultipartType(contents.getParts())) {
				// A recycled holder may still carry an earlier item's icon and listener, so both
				// are reset before the video parts are scanned.
				ctViewHolder.iconVideo.setVisibility(View.GONE);
				ctViewHolder.iconVideo.setOnClickListener(null);
				
				ArrayList<? extends BeanData> urlList = FandomUtil.getFirstVideoUrlList(contents.getParts());
				
				if(urlList != null){
					for( BeanData url : urlList ){
						if( url instanceof BeanMultipartDataMedia ){							
							// The first media entry of type "hls" ends the scan, whether or not
							// its URL is empty; a non-empty URL makes the icon open
							// ActVideoPlayerFullScreen.
							if( Util.IsEmpty(((BeanMultipartDataMedia) url).getType()).equals( "hls" ) ){
								final String hlsUrl = ((BeanMultipartDataMedia) url).getUrl();
								
								if( !Util.IsEmpty(hlsUrl).equals("")){
									ctViewHolder.iconVideo.setVisibility(View.VISIBLE);
									ctViewHolder.iconVideo.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(mContext, ActVideoPlayerFullScreen.class);
											intent.putExtra("VIDEO_INFO_URL", hlsUrl);
											mContext.startActivity(intent);
										}
									});
								}
								break;
							}
						}
						else if( url instanceof BeanMultipartDataYoutube ){
							final String id = ((BeanMultipartDataYoutube) url).getId();
							
							if( !Util.IsEmpty(id).equals("")){
								ctViewHolder.iconVideo.setVisibility(View.VISIBLE);
								ctViewHolder.iconVideo.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext, ActYoutubePlayer.class);
										intent.putExtra("YOUTUBE_ID", id);
										// The player also receives the project_key string resource
										// as its developer key.
										intent.putExtra("DEVELOPER_KEY", mContext.getResources().getString(R.string.project_key));
										mContext.startActivity(intent);
									}
								});
							}
						}
					}
				}
			} else {
				ctViewHolder.iconVideo.setVisibility(View.GONE);
				ctViewHolder.iconVideo.setOnClickListener(null);
			}
			
			
			ctViewHolder.txtTitle.setText(contents.getTitle());
	
			// The author line appears only when user info exists and the nickname is non-empty as
			// judged by Util.IsEmpty.
			if (contents.getUserInfo() != null && !Util.IsEmpty(contents.getUserInfo().getNickname()).equals("")) {
				ctViewHolder.txtAuthor.setVisibility(View.VISIBLE);
				ctViewHolder.txtAuthor.setText("by "  + Util.IsEmpty(contents.getUserInfo().getNickname()));
			} else {
				ctViewHolder.txtAuthor.setVisibility(View.GONE);
			}
			ctViewHolder.txtTimeAgo.setText(CalendarUtil.getTimeAgo(mContext, contents.getTime()));
	
			// getDesc is compared directly, so binding needs a non-null description.
			if (contents.getDesc().equals("")) {
				ctViewHolder.txtDesc.setVisibility(View.GONE);
			} else {
				ctViewHolder.txtDesc.setVisibility(View.VISIBLE);
				ctViewHolder.txtDesc.setText(contents.getDesc());
			}
			
			
			// String.format uses the default locale, so the rating shows one decimal with that
			// locale's separator, e.g. 4.0 or 4,0.
			ctViewHolder.txtRatingCount.setText(String.format("%.1f", contents.getRating()));
			ctViewHolder.txtLikeCount.setText(Integer.toString(contents.getLike()));
	        ctViewHolder.txtCommentCount.setText(Integer.toString(contents.getComment()));
			if(contents.getLiked())
				ctViewHolder.imgLike.setImageResource(R.drawable.btn_like_on);
	        else
	        	ctViewHolder.imgLike.setImageResource(R.drawable.icon_creep_like);
			
		}
	}
	
	// Parallax: shifts the thumbnail up by up to TOTAL_CREEP_HEIGHT pixels depending on the item's position in the list
	private void translateImage(View view, RecyclerView recyclerView) {
		
		if (view != null) {
			FrameLayout layoutImg = (FrameLayout)view.findViewById(R.id.layoutImg);
			WebImage webImgCtThumb = (WebImage)view.findViewById(R.id.webImgCtThumb);
			if (layoutImg != null && webImgCtThumb != null) {
				int bgMaxHeight = layoutImg.getHeight();
				// Adding the frame height to the list height makes gap reduce to the list height
				// minus the card's top.
				int listHeight = recyclerView.getHeight() + bgMaxHeight;

				int absoluteTop = view.getTop();
				float gap = listHeight - (absoluteTop + bgMaxHeight);
				// The shift grows as the card rises. With a 1000-pixel list and a 300-pixel frame,
				// listHeight is 1300: a top of 1000 gives gap 0 and no shift, a top of 0 gives
				// round(150/1300*1000) = 115, and a top of -300 gives the full 150.
				int translatePosition = Math.round((TOTAL_CREEP_HEIGHT / (float)listHeight) * gap);
				
				// Results above TOTAL_CREEP_HEIGHT come only once the card's top is more than a
				// frame height above the list, and they leave the previous matrix in place.
				if (translatePosition <= TOTAL_CREEP_HEIGHT) {
					Matrix mx = new Matrix();
					mx.postTranslate(0, -translatePosition);
					
					// The MATRIX scale type is needed for setImageMatrix to take effect; the
					// matrix only translates, so the image keeps its size.
					webImgCtThumb.setScaleType(ImageView.ScaleType.MATRIX);
					webImgCtThumb.setImageMatrix(mx);
				}
			}
		}
	}
	
	public void notifyItemDataChanged(int position) {
		
		// Takes a data index and turns it into an adapter position; with a header, item 2 becomes
		// position 3.
		position = (mHeaderCount > 0) ? (position+1) : position;
		
		// Only a holder currently at that position is rebound; if none is there, nothing changes
		// and no RecyclerView notification is sent.
		for (RecyclerView.ViewHolder viewHolder : mViewHolderList){
			if (viewHolder.getAdapterPosition() != position){
				continue;
			}
			if (viewHolder instanceof CtViewHolder){
				onBindViewHolder(viewHolder, viewHolder.getAdapterPosition());
			}
			break;
		}
	}
	
	
	public void destroyView() {
		
		for (RecyclerView.ViewHolder holder : mViewHolderList){
			if (holder instanceof CtViewHolder){
				CtViewHolder ctViewHolder = (CtViewHolder) holder;
				// Stops pending thumbnail loads for every holder created, whether or not it is
				// still on screen.
				ctViewHolder.webImgCtThumb.cancelDownload(); 
			}
		}
		
		mViewHolderList.clear();
		mViewHolderList = null;
	}
}

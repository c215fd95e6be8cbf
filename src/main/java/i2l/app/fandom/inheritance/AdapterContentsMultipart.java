/*
 * Provides a RecyclerView adapter base that renders the typed parts of a multipart post (YouTube,
 * image, video, link, text, audio and map) and drives inline media playback for them. Subclasses
 * supply item count, view holder creation and binding through three abstract hooks, and the
 * adapter's overrides forward to them. Video playback is tracked through one shared field holding
 * the currently playing video holder; starting a new video, scrolling it off screen, completion,
 * error or opening full screen all go through stopVideo to restore that holder's idle UI. Audio is
 * played by an external service reached through startService intents, and each audio holder is
 * matched to the shared AudioPlayInfo by its idx to show play or stop state and a polled progress
 * bar.
 */
package i2l.app.fandom.inheritance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import common.lib.CommonConstant;
import common.lib.media.ActVideoPlayerFullScreen;
import common.lib.media.AudioPlayInfo;
import common.lib.media.AudioPlayerService;
import common.lib.media.VideoViewCustom;
import common.lib.utility.CalendarUtil;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.ApplicationExt;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanData;
import i2l.app.fandom.bean.BeanMultipart;
import i2l.app.fandom.bean.BeanMultipartDataMap;
import i2l.app.fandom.bean.BeanMultipartDataMedia;

import java.util.ArrayList;

/**
 * Abstract so that subclasses decide which holder type each position uses; this class only builds
 * the holders, wires their listeners and keeps the shared playback state.
 */
public abstract class AdapterContentsMultipart extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the adapter;
     * the audio progress polling runs on it.
     */
    protected Handler mHandler;

    /**
     * Read by each holder's constructor, so only holders created after it is set get the color. An
     * unparsable value is swallowed and the layout's own color stays.
     */
    protected String mBodyTxtColor;
    /**
     * Every YouTube holder adds itself here on construction so destroyView can release each
     * thumbnail loader; entries are never removed before then.
     */
    private ArrayList<YoutubeViewHolder> mYoutubeHolderList;
    /**
     * Every audio holder adds itself on construction and is never removed, so recycled holders
     * stay listed and are re-checked by refreshAudioControl and the progress polling.
     */
    protected ArrayList<AudioViewHolder> mAudioViewHolderList;

    /**
     * Must run before any holder is created, because holder constructors add themselves to the two
     * lists built here.
     */
    public AdapterContentsMultipart(Context context) {
        mContext = context;
        mHandler = new Handler();
        mYoutubeHolderList = new ArrayList<>();
        mAudioViewHolderList = new ArrayList<>();
    }

    /**
     * Chains to the one-argument constructor first so the context, handler and lists exist before
     * the color is stored.
     */
    public AdapterContentsMultipart(Context context, String color) {
        this(context);
        mBodyTxtColor = color;
    }

    /**
     * The three RecyclerView overrides only forward to the abstract multipart hooks, so subclasses
     * implement those instead.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateMultipartViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindMultipartViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return getMultipartItemCount();
    }

    public abstract RecyclerView.ViewHolder onCreateMultipartViewHolder(ViewGroup parent, int viewType);
    public abstract void onBindMultipartViewHolder(RecyclerView.ViewHolder holder, int position);
    public abstract int getMultipartItemCount();

    /**
     * Attached to the full-screen button once a video is prepared or resumed. It hands the URL
     * and, when the video was playing, the paused position to the full-screen activity, then stops
     * the inline player so only one surface plays.
     */
    private View.OnClickListener mFullVideoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if( mPlayingVideoViewHolder == null ) return;
            Intent full = new Intent(mContext, ActVideoPlayerFullScreen.class);
            full.putExtra("VIDEO_INFO_URL", mPlayingVideoViewHolder.url);

            // The position extra is added only while playing; a paused inline video opens full
            // screen without a position.
            if( mPlayingVideoViewHolder != null && mPlayingVideoViewHolder.videoView.isPlaying() ) {
                mPlayingVideoViewHolder.videoView.pause();
                full.putExtra("VIDEO_INFO_POSITION", mPlayingVideoViewHolder.videoView.getCurrentPosition());
            }

            // The activity is started before stopVideo so the extras are read from the holder
            // before stopVideo clears the shared field and resets the UI.
            mContext.startActivity(full);
            stopVideo();
        }
    };



    /**
     * Holds one YouTube part. The thumbnail loads once the loader is ready and the view's tag
     * holds a video ID string; a click opens the standalone YouTube player for that same tag.
     */
    public class YoutubeViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageView imgDivider;
        public TextView txtDesc;
        public FrameLayout layoutYoutube;
        public YouTubeThumbnailView youtubeThumb;
        public YouTubeThumbnailLoader youtubeLoader;

        public YoutubeViewHolder(View itemView) {
            super(itemView);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            imgDivider = (ImageView)itemView.findViewById(R.id.imgDivider);
            txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);

            layoutYoutube = (FrameLayout) itemView.findViewById(R.id.layoutYoutube);

            youtubeThumb = (YouTubeThumbnailView) itemView.findViewById(R.id.youtubeThumb);

            final ImageView viewMask = (ImageView) itemView.findViewById(R.id.imgMask);

            // Colors title and description only when Util.IsEmpty does not return an empty string;
            // a malformed color makes parseColor throw and the exception is ignored.
            if(!Util.IsEmpty(mBodyTxtColor).equals("")) {
                try {
                    int currentColor = Color.parseColor(mBodyTxtColor);
                    txtTitle.setTextColor(currentColor);
                    txtDesc.setTextColor(currentColor);
                }catch (Exception ignored){}
            }

            // On API 17 and below the thumbnail is sized by hand from its measured width, for
            // example a width of 1080 gives a height of 607 (1080 × 0.5625 truncated).
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ViewTreeObserver vto = youtubeThumb.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Returning true while the width is still zero lets this frame draw and
                        // waits for a later pass with a real width.
                        if(youtubeThumb.getWidth() <= 0) return true;

                        // 16:9 thumbnail height from the measured width
                        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(youtubeThumb.getWidth(), (int) (youtubeThumb.getWidth() * 0.5625F));
                        youtubeThumb.setLayoutParams(param);

                        if( viewMask != null ) {
                            viewMask.setLayoutParams(param);
                        }

                        // The listener removes itself so the size is set only once, and returns
                        // false to skip this frame so it is redrawn with the new size.
                        youtubeThumb.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
            }

            // The loader arrives asynchronously and is kept on the holder for destroyView; both
            // failure paths show the no_thumbnail image instead.
            youtubeThumb.initialize(mContext.getResources().getString(R.string.project_key), new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
                    loader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {

                        }

                        @Override
                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                            youTubeThumbnailView.setImageResource(R.drawable.no_thumbnail);
                        }
                    });
                    youtubeLoader = loader;

                    // If the tag is not yet a String when initialization finishes, no video is
                    // requested here.
                    if( view.getTag() != null && (view.getTag()) instanceof String ) {
                        String videoId = (String)view.getTag();
                        loader.setVideo(videoId);
                    }
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult initializationResult) {
                    view.setImageResource(R.drawable.no_thumbnail);
                }
            });

            // Clicks without a String tag do nothing. The context is cast to Activity, so the
            // adapter must be built with an Activity context for this path.
            youtubeThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( youtubeThumb.getTag()!= null && (youtubeThumb.getTag()) instanceof String) {
                        Intent youtube = YouTubeStandalonePlayer.createVideoIntent((Activity) mContext, mContext.getResources().getString(R.string.project_key), (String) youtubeThumb.getTag(), 0, true, false);
                        mContext.startActivity(youtube);
                    }
                }
            });

            // Registers after all setup so destroyView can later release this holder's loader.
            mYoutubeHolderList.add(this);
        }
    }

    /**
     * Holds an image part; the WebImage is set to resize like its view so the picture follows the
     * layout's size.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageView imgDivider;
        public TextView txtDesc;
        public FrameLayout layoutThumb;
        public WebImage webImgMultipart;

        public ImageViewHolder(View itemView) {
            super(itemView);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            imgDivider = (ImageView) itemView.findViewById(R.id.imgDivider);
            txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            layoutThumb = (FrameLayout) itemView.findViewById(R.id.layoutThumb);
            webImgMultipart = (WebImage) itemView.findViewById(R.id.webImgMultipart);

            if(!Util.IsEmpty(mBodyTxtColor).equals("")) {
                try {
                    int currentColor = Color.parseColor(mBodyTxtColor);
                    txtTitle.setTextColor(currentColor);
                    txtDesc.setTextColor(currentColor);
                }catch (Exception ignored){}
            }

            webImgMultipart.setResizeLikeView(true);
        }
    }

    /**
     * Holds an inline video part. The url and position fields are read by the click, full-screen
     * and scroll-stop logic, so the binder must fill them before the first click.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageView imgDivider;
        public TextView txtDesc;
        public FrameLayout layoutMultimedia;
        public WebImage webImgVideoThumb;
        public VideoViewCustom videoView;
        public ImageView imgMask;
        public ImageView imgMultipartVideoPlay;
        public ImageView imgFullVideo;
        public TextView txtVideoTime;
        public ProgressBar progressLoading;

        /**
         * Passed to the player on first start and to the full-screen activity.
         */
        public String url;
        /**
         * Adapter position of this item, compared by checkScrollStopVideoPosition with the visible
         * range.
         */
        public int position;

        public VideoViewHolder(View itemView) {
            super(itemView);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            imgDivider = (ImageView) itemView.findViewById(R.id.imgDivider);
            txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            layoutMultimedia = (FrameLayout) itemView.findViewById(R.id.layoutMultimedia);
            webImgVideoThumb = (WebImage) itemView.findViewById(R.id.webImgVideoThumb);
            videoView = (VideoViewCustom) itemView.findViewById(R.id.videoMultipart);
            imgMask = (ImageView) itemView.findViewById(R.id.imgMask);
            imgMultipartVideoPlay = (ImageView) itemView.findViewById(R.id.imgMultipartVideoPlay);
            imgFullVideo = (ImageView) itemView.findViewById(R.id.imgFullVideo);
            txtVideoTime = (TextView) itemView.findViewById(R.id.txtVideoTime);
            progressLoading = (ProgressBar) itemView.findViewById(R.id.progressLoading);

            if(!Util.IsEmpty(mBodyTxtColor).equals("")) {
                try {
                    int currentColor = Color.parseColor(mBodyTxtColor);
                    txtTitle.setTextColor(currentColor);
                    txtDesc.setTextColor(currentColor);
                }catch (Exception ignored){}
            }

            webImgVideoThumb.setResizeLikeView(true);
        }
    }

    /**
     * Holds a link part: optional image, link container and link text, with the shared text color
     * applied.
     */
    public class LinkViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageView imgDivider;
        public TextView txtDesc;
        public WebImage webImgMultipart;
        public LinearLayout layoutLink;
        public TextView txtMultipartLink;

        public LinkViewHolder(View itemView) {
            super(itemView);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            imgDivider = (ImageView) itemView.findViewById(R.id.imgDivider);
            txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            webImgMultipart = (WebImage) itemView.findViewById(R.id.webImgMultipart);
            layoutLink = (LinearLayout) itemView.findViewById(R.id.layoutLink);
            txtMultipartLink = (TextView) itemView.findViewById(R.id.txtMultipartLink);

            if(!Util.IsEmpty(mBodyTxtColor).equals("")) {
                try {
                    int currentColor = Color.parseColor(mBodyTxtColor);
                    txtTitle.setTextColor(currentColor);
                    txtDesc.setTextColor(currentColor);
                }catch (Exception ignored){}
            }
        }
    }

    /**
     * Holds a text-only part with title, divider and description.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageView imgDivider;
        public TextView txtDesc;

        public TextViewHolder(View itemView) {
            super(itemView);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            imgDivider = (ImageView) itemView.findViewById(R.id.imgDivider);
            txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);

            if(!Util.IsEmpty(mBodyTxtColor).equals("")) {
                try {
                    int currentColor = Color.parseColor(mBodyTxtColor);
                    txtTitle.setTextColor(currentColor);
                    txtDesc.setTextColor(currentColor);
                }catch (Exception ignored){}
            }
        }
    }

    /**
     * Holds an audio part. The identity and text fields are set by the binder and read by the play
     * listener to fill AudioPlayInfo and by the refresh logic to find the holder that is playing.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageView imgDivider;
        public TextView txtDesc;
        public ImageView imgMultipartAudioPlay;
        public SeekBar seekBarMultipartAudio;
        public TextView txtMultipartAudioDuration;

        /**
         * Compared as a decimal string with AudioPlayInfo's idx to decide whether this holder is
         * the one being played.
         */
        public long idx;
        public String url;
        public String ctName;
        public String ctDesc;
        public String audioTitle;
        public String audioDesc;

        public AudioViewHolder(View itemView) {
            super(itemView);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            imgDivider = (ImageView) itemView.findViewById(R.id.imgDivider);
            txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            imgMultipartAudioPlay = (ImageView) itemView.findViewById(R.id.imgMultipartAudioPlay);
            seekBarMultipartAudio = (SeekBar) itemView.findViewById(R.id.seekBarMultipartAudio);
            txtMultipartAudioDuration = (TextView) itemView.findViewById(R.id.txtMultipartAudioDuration);

            if(!Util.IsEmpty(mBodyTxtColor).equals("")) {
                try {
                    int currentColor = Color.parseColor(mBodyTxtColor);
                    txtTitle.setTextColor(currentColor);
                    txtDesc.setTextColor(currentColor);
                }catch (Exception ignored){}
            }

            // Registration makes this holder visible to refreshAudioControl and the progress
            // polling.
            mAudioViewHolderList.add(this);
        }
    }

    /**
     * Holds a map part. The map is created when the holder is built, and the location comes from a
     * BeanMultipartDataMap stored as the MapView's tag.
     */
    public class MapViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {
        public TextView txtTitle;
        public ImageView imgDivider;
        public TextView txtDesc;
        public MapView mapView;
        public GoogleMap map;

        public MapViewHolder(View itemView) {
            super(itemView);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            imgDivider = (ImageView) itemView.findViewById(R.id.imgDivider);
            txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            mapView = (MapView) itemView.findViewById(R.id.lite_listrow_map);

            if(!Util.IsEmpty(mBodyTxtColor).equals("")) {
                try {
                    int currentColor = Color.parseColor(mBodyTxtColor);
                    txtTitle.setTextColor(currentColor);
                    txtDesc.setTextColor(currentColor);
                }catch (Exception ignored){}
            }

            // Started from the constructor, so getMapAsync is requested once per holder, not once
            // per bind.
            initializeMapView();
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapsInitializer.initialize(mContext);
            map = googleMap;
            map.getUiSettings().setMapToolbarEnabled(true);

            // If the tag is not yet set when the map is ready, nothing is placed; the location
            // then has to be applied once the tag exists.
            if( mapView.getTag() == null || !(mapView.getTag() instanceof BeanMultipartDataMap) ) return;

            BeanMultipartDataMap beanMap = (BeanMultipartDataMap) mapView.getTag();

            if( beanMap != null ) setMapLocation(map, beanMap);
        }

        /**
         * MapView needs onCreate before getMapAsync; null is passed because there is no saved
         * state for a list row.
         */
        public void initializeMapView() {
            if (mapView != null) {
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }
        }
    }

    /**
     * Installed only when playback starts, so prepared, error and completion callbacks reach just
     * the holder that was started.
     */
    private void setVideoListener(final VideoViewHolder viewHolder) {
        viewHolder.videoView.setCallback(new VideoViewCustom.IVideoPrepared() {
            @Override
            public void onVideoPrepared() {
                if( viewHolder.progressLoading != null ) viewHolder.progressLoading.setVisibility(View.GONE);
                if( viewHolder.webImgVideoThumb != null ) viewHolder.webImgVideoThumb.setVisibility(View.INVISIBLE);
                if( viewHolder.imgMultipartVideoPlay != null ) viewHolder.imgMultipartVideoPlay.setVisibility(View.GONE);
                if( viewHolder.imgMask != null ) viewHolder.imgMask.setVisibility(View.GONE);
                if( viewHolder.txtVideoTime != null ) viewHolder.txtVideoTime.setVisibility(View.GONE);
                if( viewHolder.imgFullVideo != null ) {
                    viewHolder.imgFullVideo.setVisibility(View.VISIBLE);
                    viewHolder.imgFullVideo.setOnClickListener(mFullVideoListener);
                }


                // The frame click was removed while loading; putting it back here lets a tap pause
                // or resume once playback has started.
                viewHolder.layoutMultimedia.setOnClickListener(mVideoClickListener);
            }
        });

        // Returning true marks the error as handled, so no completion callback follows; the UI is
        // reset and the frame becomes tappable again.
        viewHolder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.error_video), Toast.LENGTH_SHORT).show();
                stopVideo();
                viewHolder.layoutMultimedia.setOnClickListener(mVideoClickListener);
                return true;
            }
        });

        // At the end the player is stopped and reset to its idle look with the play button, ready
        // to start from the beginning.
        viewHolder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopVideo();
                viewHolder.layoutMultimedia.setOnClickListener(mVideoClickListener);
            }
        });
    }

    /**
     * Restores the idle look: thumbnail and play button shown, spinner and full-screen button
     * hidden, duration label rebuilt from a BeanMultipart tag when present.
     */
    private void setDefaultVideoViewUI(final VideoViewHolder viewHolder) {
        viewHolder.webImgVideoThumb.setVisibility(View.VISIBLE);
        viewHolder.progressLoading.setVisibility(View.GONE);
        viewHolder.imgFullVideo.setVisibility(View.GONE);
        viewHolder.imgMultipartVideoPlay.setVisibility(View.VISIBLE);
        viewHolder.imgMultipartVideoPlay.setImageResource(R.drawable.btn_video_play);

        if(viewHolder.imgMask != null) viewHolder.imgMask.setVisibility(View.VISIBLE);
        if(viewHolder.txtVideoTime != null) {
            if(viewHolder.txtVideoTime.getTag() != null && viewHolder.txtVideoTime.getTag() instanceof BeanMultipart) {
                BeanMultipart multipart = (BeanMultipart) viewHolder.txtVideoTime.getTag();
                setVideoTime(viewHolder, multipart.getUrls());
            }
        }

        viewHolder.videoView.setVisibility(View.VISIBLE);
        // Clearing the listeners keeps callbacks from a stopped video from changing this holder's
        // views later.
        viewHolder.videoView.setOnErrorListener(null);
        viewHolder.videoView.setOnCompletionListener(null);
        viewHolder.videoView.setCallback(null);

        // The frame's tag is the holder itself, which is how mVideoClickListener finds the holder
        // for a click.
        viewHolder.layoutMultimedia.setTag(viewHolder);
    }

    /**
     * Called by subclasses when binding a video part; it tags the VideoView, shows the idle UI and
     * makes the frame clickable.
     */
    protected void setVideoViewPlayer(VideoViewHolder viewHolder) {
        viewHolder.videoView.setTag(viewHolder);
        setDefaultVideoViewUI(viewHolder);

        viewHolder.layoutMultimedia.setOnClickListener(mVideoClickListener);
    }

    /**
     * Toggles inline video on a frame click using three cases: playing means pause, paused partway
     * means resume, anything else means start from scratch.
     */
    private View.OnClickListener mVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final VideoViewHolder viewHolder = (VideoViewHolder) view.getTag();

            // Pausing leaves the full-screen button and the shared field as they are, so the video
            // can be resumed or taken full screen.
            if(viewHolder.videoView.isPlaying()) {
                Util.log("isPlaying()");
                viewHolder.videoView.pause();
                if (viewHolder.imgMultipartVideoPlay != null) viewHolder.imgMultipartVideoPlay.setVisibility(View.VISIBLE);
            } else {
                Util.log("not isPlaying");
                // A position above zero means an earlier pause, so playback resumes and the
                // playing UI is restored without reloading.
                if( viewHolder.videoView.getCurrentPosition() > 0 ) {
                    viewHolder.videoView.start();
                    if( viewHolder.progressLoading != null ) viewHolder.progressLoading.setVisibility(View.GONE);
                    if( viewHolder.webImgVideoThumb != null ) viewHolder.webImgVideoThumb.setVisibility(View.INVISIBLE);
                    if( viewHolder.imgMultipartVideoPlay != null ) viewHolder.imgMultipartVideoPlay.setVisibility(View.GONE);
                    if( viewHolder.imgMask != null ) viewHolder.imgMask.setVisibility(View.GONE);
                    if( viewHolder.txtVideoTime != null ) viewHolder.txtVideoTime.setVisibility(View.GONE);
                    if( viewHolder.imgFullVideo != null ) {
                        viewHolder.imgFullVideo.setVisibility(View.VISIBLE);
                        viewHolder.imgFullVideo.setOnClickListener(mFullVideoListener);
                    }

                } else {
                    // Any other video playing is stopped first, so at most one holder is recorded
                    // as playing.
                    stopVideo();
                    if( viewHolder.imgMultipartVideoPlay != null ) viewHolder.imgMultipartVideoPlay.setVisibility(View.GONE);
                    if( viewHolder.txtVideoTime != null ) viewHolder.txtVideoTime.setVisibility(View.GONE);
                    if( viewHolder.progressLoading != null ) viewHolder.progressLoading.setVisibility(View.VISIBLE);
                    // Recorded before starting so the scroll check, full-screen and stop logic can
                    // reach this holder while it loads.
                    mPlayingVideoViewHolder = viewHolder;
                    viewHolder.videoView.startVideo(viewHolder.url);
                    setVideoListener(viewHolder);

                    // The frame ignores taps while loading; the prepared, error or completion
                    // callback sets the listener again.
                    viewHolder.layoutMultimedia.setOnClickListener(null);
                }
            }
        }
    };

    /**
     * Stops the current video once its row leaves the visible range; for example position 7 with
     * visible rows 0 to 5 stops it because 5 is below 7.
     */
    public void checkScrollStopVideoPosition(int firstPosition, int lastPosition) {
        if( mPlayingVideoViewHolder != null ) {
            int linePosition = mPlayingVideoViewHolder.position;
            if( firstPosition > linePosition || lastPosition < linePosition ) stopVideo();
        }
    }

    /**
     * The one video holder currently loading or playing, or null; it is set only by
     * mVideoClickListener and cleared only by stopVideo.
     */
    protected VideoViewHolder mPlayingVideoViewHolder;

    /**
     * Resets the UI before stopping the player and clears the shared field last, so later checks
     * see no playing video.
     */
    public void stopVideo() {
        if( mPlayingVideoViewHolder != null ) {

            setDefaultVideoViewUI(mPlayingVideoViewHolder);
            mPlayingVideoViewHolder.videoView.stopVideo();
            mPlayingVideoViewHolder = null;
        }
    }

    /**
     * Shows the first positive duration found among the media entries; for example entries with 0
     * then 95 show the text for 95, and if none is positive the label is hidden.
     */
    public void setVideoTime(VideoViewHolder viewHolder, ArrayList<? extends BeanData> listData) {
        int duration = 0;

        // A null list skips the scan and leaves the duration at zero, which hides the label.
        if (listData != null)
        for (BeanData data : listData ) {
            if( data instanceof BeanMultipartDataMedia ) {
                if( ((BeanMultipartDataMedia)data).getDuration() > 0 ) {
                    duration = ((BeanMultipartDataMedia)data).getDuration();
                    break;
                }
            }
        }

        if(duration > 0) {
            viewHolder.txtVideoTime.setText(CalendarUtil.getTimeFromSecond(duration));
            viewHolder.txtVideoTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtVideoTime.setText(null);
            viewHolder.txtVideoTime.setVisibility(View.GONE);
        }
    }
    /**
     * Set on the audio button while the service reports STARTED, so a tap sends a stop.
     */
    private View.OnClickListener mAudioStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopAudio();
        }
    };

    /**
     * Starts a holder's audio: the clicked view's tag must be the AudioViewHolder, any video and
     * any previous audio are stopped, and the service is asked to play the holder's url.
     */
    private View.OnClickListener mAudioPlayListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final AudioViewHolder viewHolder = (AudioViewHolder) view.getTag();

            // Video and audio are stopped first so only one medium plays at a time.
            stopVideo();
            stopAudio();
            viewHolder.imgMultipartAudioPlay.setImageResource(R.drawable.btn_audio_stop_1);

            AudioPlayInfo info = AudioPlayInfo.getInstace(mContext.getApplicationContext());
            info.reset();

            // The audio title and description fall back to the content name and description when
            // Util.IsEmpty returns an empty string for them.
            info.setAudioInfo(Long.toString(viewHolder.idx), viewHolder.url, (Util.IsEmpty(viewHolder.audioTitle).equals("")?viewHolder.ctName:viewHolder.audioTitle) ,(Util.IsEmpty(viewHolder.audioDesc).equals("")?viewHolder.ctDesc:viewHolder.audioDesc));

            // The application context is used for the service intent, so the request does not
            // depend on the adapter's screen.
            Intent intent = new Intent(mContext.getApplicationContext(), AudioPlayerService.class);
            intent.putExtra("AUDIO_URL", viewHolder.url);
            intent.putExtra("SERVICE_AUDIO_CONTROL", CommonConstant.AUDIO_CONTROL.PLAY.value());
            mContext.startService(intent);
        }
    };

    /**
     * Lets the user seek an audio track. During a drag the label follows the thumb and polling
     * stops; on release the service seeks to the last position the user chose.
     */
    private class customSeekBarChageListener implements SeekBar.OnSeekBarChangeListener {
        int progress;
        boolean isTracking = false;
        TextView txtTime;

        public customSeekBarChageListener(TextView txtTime) {
            this.txtTime = txtTime;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A seek is sent only if a drag started on this listener; the stored progress is the
            // last value from the user, in the same milliseconds as the seek bar's max.
            if( isTracking ) {
                Intent intent = new Intent(mContext, AudioPlayerService.class);
                intent.putExtra("SERVICE_AUDIO_CONTROL", CommonConstant.AUDIO_CONTROL.SEEKING.value());
                intent.putExtra("SEEKING_POSITION", progress);
                mContext.startService(intent);

                // Polling resumes after 900 ms, which gives the service time to apply the seek
                // before the bar is read again.
                mHandler.postDelayed(mProgressUpdateRunnalbe, 900L);
            }

            isTracking = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Polling is stopped during a drag so service position updates don't pull the thumb
            // back.
            isTracking = true;
            mHandler.removeCallbacks(mProgressUpdateRunnalbe);

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user changes are recorded; changes made by the polling call setProgress and are
            // ignored here.
            if(fromUser) {
                this.progress = progress;
                if( txtTime != null ) txtTime.setText(getAudioTime(progress));
            }
        }
    }

    /**
     * Returns a holder to the not-playing state: play icon and listener, empty seek bar without a
     * seek listener, and a 00:00 label.
     */
    private void resetAudioControl(AudioViewHolder viewHolder) {
        viewHolder.imgMultipartAudioPlay.setImageResource(R.drawable.icon_video_2);
        viewHolder.imgMultipartAudioPlay.setOnClickListener(mAudioPlayListener);
        if( viewHolder.seekBarMultipartAudio != null ) {
            viewHolder.seekBarMultipartAudio.setProgress(0);
            viewHolder.seekBarMultipartAudio.setSecondaryProgress(0);
            viewHolder.seekBarMultipartAudio.setOnSeekBarChangeListener(null);
        }
        if( viewHolder.txtMultipartAudioDuration != null ) viewHolder.txtMultipartAudioDuration.setText("00:00");
    }

    /**
     * Formats milliseconds as two-digit minutes and seconds; for example 125000 gives minute 2 and
     * sec 5, so "02:05". Minutes are not wrapped into hours.
     */
    private String getAudioTime(int totalTime) {
        StringBuffer buf = new StringBuffer();
        int minute = totalTime / 60000;
        int sec = (totalTime % 60000) / 1000;
        buf.append(String.format("%02d", minute)).append(":").append(String.format("%02d", sec));

        return buf.toString();
    }

    private Context mContext;
    /**
     * Posted again every 900 ms by startPlayProgressUpdate while audio plays, and removed during
     * drags and by destroyView.
     */
    private Runnable mProgressUpdateRunnalbe = new Runnable() {
        @Override
        public void run() {
            startPlayProgressUpdate();
        }
    };

    /**
     * Updates the seek bar and time label of the holder whose idx matches AudioPlayInfo, then
     * schedules itself again only while the service reports playing, so a pause or stop ends the
     * loop.
     */
    private void startPlayProgressUpdate() {
        if(((ApplicationExt)mContext.getApplicationContext()).mAudioService != null) {
            for(AudioViewHolder audioHolder : mAudioViewHolderList) {
                // Only the first matching holder is updated because of the break; if a recycled
                // holder shares the same idx, later ones keep their old state.
                if( AudioPlayInfo.getInstace(mContext.getApplicationContext()).getIdx().equals(Long.toString(audioHolder.idx)) ) {

                    try {
                        if (audioHolder.seekBarMultipartAudio != null && audioHolder.txtMultipartAudioDuration != null) {
                            int currentPosition = ((ApplicationExt) mContext.getApplicationContext()).mAudioService.getCurrentPosition();
                            audioHolder.seekBarMultipartAudio.setProgress(currentPosition);

                            audioHolder.txtMultipartAudioDuration.setText(getAudioTime(currentPosition));
                        }
                    }catch (Exception ignored) {ignored.printStackTrace();}

                    // The service is checked before every new post, so at most one chain is
                    // scheduled at a time as long as callers remove the callback before starting a
                    // new one.
                    if( ((ApplicationExt)mContext.getApplicationContext()).mAudioService.isPlaying() ) mHandler.postDelayed(mProgressUpdateRunnalbe, 900L);
                    break;
                }
            }
        }
    }

    /**
     * A stop intent is sent only when the service exists and reports playing.
     */
    public void stopAudio() {
        if(((ApplicationExt)mContext.getApplicationContext()).mAudioService != null && ((ApplicationExt)mContext.getApplicationContext()).mAudioService.isPlaying()) {
            Intent intent = new Intent(mContext.getApplicationContext(), AudioPlayerService.class);
            intent.putExtra("SERVICE_AUDIO_CONTROL", CommonConstant.AUDIO_CONTROL.STOP.value());
            mContext.startService(intent);
        }

        // The shared play info is reset in every case, so a paused track also loses its link to
        // the holder.
        AudioPlayInfo.getInstace(mContext.getApplicationContext()).reset();
    }

    /**
     * Centers the camera on the stored latitude and longitude at zoom 13 and adds one marker
     * there; each call adds a new marker to the map.
     */
    protected void setMapLocation(GoogleMap map, BeanMultipartDataMap beanMap) {
        LatLng latLng = new LatLng(beanMap.getLatitude(), beanMap.getLongitude());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        map.addMarker(new MarkerOptions().position(latLng));
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Syncs every registered audio holder with the service: in STARTED or PAUSED the matching
     * holder gets a seek bar range, a seek listener, progress polling and a stop or play button,
     * and every other holder is reset.
     */
    public void refreshAudioControl() {
        if(((ApplicationExt)mContext.getApplicationContext()).mAudioService != null) {
            switch (((ApplicationExt) mContext.getApplicationContext()).mAudioService.getMediaPlayerState()) {
                case STARTED:
                case PAUSED:
                    for (AudioViewHolder audioHolder : mAudioViewHolderList) {
                        // Holders are matched by idx string; a holder that doesn't match is reset
                        // so a recycled row does not show another track's state.
                        if( AudioPlayInfo.getInstace(mContext.getApplicationContext()).getIdx().equals(Long.toString(audioHolder.idx)) ) {

                            int totalTime =  ((ApplicationExt)mContext.getApplicationContext()).mAudioService.getDuration();
                            if( audioHolder.seekBarMultipartAudio != null && audioHolder.txtMultipartAudioDuration != null ) {
                                audioHolder.seekBarMultipartAudio.setMax(totalTime);
                                audioHolder.seekBarMultipartAudio.setOnSeekBarChangeListener(new customSeekBarChageListener(audioHolder.txtMultipartAudioDuration));
                                startPlayProgressUpdate();
                            }

                            // The state is read again here: STARTED shows the stop button with
                            // mAudioStopListener, PAUSED shows the play icon with
                            // mAudioPlayListener, which restarts the track through the service.
                            switch (((ApplicationExt)mContext.getApplicationContext()).mAudioService.getMediaPlayerState()) {
                                case STARTED:
                                    audioHolder.imgMultipartAudioPlay.setImageResource(R.drawable.btn_audio_stop_1);
                                    audioHolder.imgMultipartAudioPlay.setOnClickListener(mAudioStopListener);
                                    break;

                                case PAUSED:
                                    audioHolder.imgMultipartAudioPlay.setImageResource(R.drawable.icon_video_2);
                                    audioHolder.imgMultipartAudioPlay.setOnClickListener(mAudioPlayListener);
                                    break;
                            }
                        }else{
                            resetAudioControl(audioHolder);
                        }
                    }
                    break;

                // Any other player state means nothing is in progress, so every holder is reset.
                default:
                    for(AudioViewHolder audioHolder : mAudioViewHolderList) {
                        resetAudioControl(audioHolder);
                    }
                    break;
            }

        }else{
            // Without a bound service no audio can be active, so every holder is reset.
            for(AudioViewHolder audioHolder : mAudioViewHolderList) {
                resetAudioControl(audioHolder);
            }
        }
    }

    /**
     * Cancels the pending progress poll and releases every YouTube thumbnail loader.
     */
    public void destroyView() {
        mHandler.removeCallbacks(mProgressUpdateRunnalbe);
        for( YoutubeViewHolder youtubeViewHolder : mYoutubeHolderList ) {
            if( youtubeViewHolder.youtubeLoader != null ) {
                youtubeViewHolder.youtubeLoader.release();
                Util.log("destroyView release youtubeloader");
            }
        }
        mYoutubeHolderList.clear();
        // Once the list is set to null, creating another YouTube holder or calling destroyView
        // again dereferences it, so this is the last call on the adapter.
        mYoutubeHolderList = null;
    }
}

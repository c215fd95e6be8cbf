/*
 * Renders one content item's detail page as a RecyclerView list: a header row at position 0, then
 * one row per part of the content, each part drawn with the layout for its type. getItemViewType
 * picks the row type, onCreateMultipartViewHolder inflates the matching layout, and
 * onBindMultipartViewHolder hands the holder to the set*UI method for that type. All positions
 * after the header are shifted by mHeaderCount before indexing mMultipartList. The header holder
 * builds its parallax image from the RecyclerView captured in onAttachedToRecyclerView, so the
 * adapter must be attached before that holder is created.
 */
package i2l.app.fandom.content.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import common.lib.utility.CalendarUtil;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;
import common.lib.viewcontroller.ParallaxHeaderViewController;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.bean.BeanData;
import i2l.app.fandom.bean.BeanMultipart;
import i2l.app.fandom.bean.BeanMultipartDataImage;
import i2l.app.fandom.bean.BeanMultipartDataLink;
import i2l.app.fandom.bean.BeanMultipartDataMap;
import i2l.app.fandom.bean.BeanMultipartDataMedia;
import i2l.app.fandom.bean.BeanMultipartDataYoutube;
import i2l.app.fandom.bean.BeanThumbnail;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.inheritance.AdapterContentsMultipart;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that subclasses AdapterContentsMultipart and supplies its multipart create, bind and
 * count hooks, plus this class's own view types and holders.
 */
public class AdapterMultipartType3 extends AdapterContentsMultipart {

    /**
     * Number of rows placed before the parts; every part position is offset by it, so position 1
     * maps to part index 0.
     */
    private int                 mHeaderCount        = 1;

    private Context             mContext;
    private BeanContent         mContents;
    /**
     * Parts of mContents, read once in the constructor; later changes to the content's list are
     * seen only if getParts returns the same list object.
     */
    private List<BeanMultipart> mMultipartList;
    /**
     * Set only when the adapter is attached; the header holder passes it to the parallax
     * controller.
     */
    private RecyclerView        mRecyclerView;

    /**
     * When contents is null, only the stack trace is logged and the context, content and part
     * fields all stay unset.
     */
    public AdapterMultipartType3(Context context, BeanContent contents, String bodyTxtColor) {
        super(context, bodyTxtColor);

        if (contents == null) {
            Util.showStackTrace("contents is null", true);
        } else {
            mContext = context;
            mContents = contents;
            mMultipartList = contents.getParts();
        }
    }
    /**
     * Inflates the layout for viewType; a type that matches none of the branches returns a null
     * holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateMultipartViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_TYPES.HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail3_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == FandomConstant.MULTIPART_TYPE.VIDEO.value()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail3_multipart_video, parent, false);
            holder = new VideoViewHolder(view);
        } else if (viewType == FandomConstant.MULTIPART_TYPE.AUDIO.value()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail3_multipart_audio, parent, false);
            holder = new AudioViewHolder(view);
        } else if (viewType == FandomConstant.MULTIPART_TYPE.IMAGE.value()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail3_multipart_image, parent, false);
            holder = new ImageViewHolder(view);
        } else if (viewType == FandomConstant.MULTIPART_TYPE.TEXT.value()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail3_multipart_text, parent, false);
            holder = new TextViewHolder(view);
        } else if (viewType == FandomConstant.MULTIPART_TYPE.LINK.value()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail3_multipart_link, parent, false);
            holder = new LinkViewHolder(view);
        } else if (viewType == FandomConstant.MULTIPART_TYPE.MAP.value()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail3_multipart_map, parent, false);
            holder = new MapViewHolder(view);
        } else if (viewType == FandomConstant.MULTIPART_TYPE.YOUTUBE.value()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_detail3_multipart_youtube, parent, false);
            holder = new YoutubeViewHolder(view);
        }

        return holder;
    }

    /**
     * Binds the header on its own, then switches on the part type for every other row, casting the
     * holder to the class that onCreateMultipartViewHolder built for the same view type.
     */
    @Override
    public void onBindMultipartViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPES.HEADER) {
            setHeaderUI((HeaderViewHolder) holder);
        }

        switch (FandomConstant.MULTIPART_TYPE.fromInteger(getItemViewType(position))) {
            case VIDEO:
                setVideoUI(position, (VideoViewHolder) holder);
                break;
            case AUDIO:
                setAudioUI(position, (AudioViewHolder) holder);
                break;
            case IMAGE:
                setImageUI(position, (ImageViewHolder) holder);
                break;
            case TEXT:
                setTextUI(position, (TextViewHolder) holder);
                break;
            case LINK:
                setLinkUI(position, (LinkViewHolder) holder);
                break;
            case MAP:
                setMapUI(position, (MapViewHolder) holder);
                break;
            case YOUTUBE:
                setYoutubeUI(position, (YoutubeViewHolder) holder);
                break;
        }

    }

    /**
     * Row count is the number of parts plus the header rows, e.g. 5 parts give 6 rows.
     */
    @Override
    public int getMultipartItemCount() {
        return mMultipartList.size() + mHeaderCount;
    }

    /**
     * Header row type; it shares the int space with the MULTIPART_TYPE values used for the other
     * rows.
     */
    private final class VIEW_TYPES {
        public static final int HEADER = 0;
    }


    /**
     * Position 0 is the header while mHeaderCount is positive; any other position takes its part's
     * type value.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;

        if (mHeaderCount > 0 && position == 0) {
            viewType = VIEW_TYPES.HEADER;
        } else {
            BeanMultipart data = getData(position);
            switch (data.getType()) {
                // A part with no type is shown with the text layout, so it still gets a title and
                // description row.
                case NONE:
                    viewType = FandomConstant.MULTIPART_TYPE.TEXT.value();
                    break;
                default:
                    viewType = data.getType().value();
                    break;
            }
        }
        
        return viewType;
    }

    /**
     * Keeps the RecyclerView so later-built header holders can attach their parallax effect to it.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * Converts an adapter position into a part index; it must not be called for a header position,
     * which would give a negative index.
     */
    private BeanMultipart getData(int position) {
        return mMultipartList.get(position - mHeaderCount);
    }

    /**
     * Header row holding title, author, description, time-ago text and a parallax content
     * thumbnail.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout         layoutCtThumb;
        private TextView            txtTitle;
        private TextView            txtAuthor;
        private TextView            txtDesc;
        private TextView            txtTimeAgo;
        private WebImage            webCtThumb;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            // content thumb
            layoutCtThumb = (FrameLayout)itemView.findViewById(R.id.layoutCtThumb);

            txtTitle          = (TextView) itemView.findViewById(R.id.txtTitle);
            txtDesc           = (TextView) itemView.findViewById(R.id.txtDesc);
            txtAuthor         = (TextView) itemView.findViewById(R.id.txtAuthor);
            txtTimeAgo        = (TextView) itemView.findViewById(R.id.txtTimeAgo);

            // for content image
            webCtThumb = new WebImage(mContext);
            webCtThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The WebImage is wrapped by the parallax controller, which tracks mRecyclerView; the
            // wrapped view, not webCtThumb itself, is what goes into layoutCtThumb.
            ParallaxHeaderViewController parallaxHeaderView = new ParallaxHeaderViewController();
            parallaxHeaderView.setParallaxHeader(webCtThumb, mRecyclerView);

            // Applies the configured body text color to the description only when a color string
            // is given; a string Color.parseColor rejects throws and is ignored, leaving the
            // layout's color.
            if (!Util.IsEmpty(mBodyTxtColor).equals("") ) {
                try {
                    int fonColor = Color.parseColor(mBodyTxtColor);
                    txtDesc.setTextColor(fonColor);
                } catch (Exception e) {
                    // invalid color string: keep the default text color
                }
            }

            // Adds the parallax header view to the thumbnail frame, so the image appears inside
            // the frame from the layout.
            layoutCtThumb.addView(parallaxHeaderView.getCustomHeader());
        }
    }

    /**
     * Fills the header from mContents; each optional piece hides its view when absent so a
     * recycled holder shows nothing stale.
     */
    private void setHeaderUI(HeaderViewHolder viewHolder) {
        viewHolder.txtTitle.setText(mContents.getTitle());
        if (mContents.getUserInfo() != null) {
            viewHolder.txtAuthor.setText(mContents.getUserInfo().getNickname());
        }
        
        // Only the first thumbnail's size sets the aspect; the whole list goes to
        // setOptimizeThumbnail to pick the image to load.
        ArrayList<BeanThumbnail> ctThumb = mContents.getThumbnailList();

        if (ctThumb != null) {
            viewHolder.layoutCtThumb.setVisibility(View.VISIBLE);
            viewHolder.webCtThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Height over width, e.g. 720 / 1280 = 0.5625, so the image height follows the width
            // it is given.
            double ratio = (double) ctThumb.get(0).getHeight() / ctThumb.get(0).getWidth();
            viewHolder.webCtThumb.setHeightRatio(ratio);

            FandomUtil.setOptimizeThumbnail(ctThumb, viewHolder.webCtThumb, R.drawable.default_img);
        } else {
            viewHolder.layoutCtThumb.setVisibility(View.GONE);
        }

        // An empty description removes its view with GONE so it takes no space.
        if (mContents.getDesc().equals("")) {
            viewHolder.txtDesc.setVisibility(View.GONE);
        } else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(mContents.getDesc());
        }
        
        // The time-ago text is shown only when there is user info with a non-empty nickname, so it
        // never appears without an author.
        if (mContents.getUserInfo() != null && !mContents.getUserInfo().getNickname().equals("")) {
            viewHolder.txtTimeAgo.setVisibility(View.VISIBLE);
            viewHolder.txtTimeAgo.setText(CalendarUtil.getTimeAgo(mContext, mContents.getTime()));
        } else {
            viewHolder.txtTimeAgo.setVisibility(View.GONE);
        }
    }

    /**
     * Binds an image part: sized thumbnail, optional title and description, and a tap handler that
     * opens every image part in a slide viewer.
     */
    private void setImageUI(final int position, ImageViewHolder viewHolder) {
        final BeanMultipart multipart = getData(position);

        // image
        viewHolder.layoutThumb.setVisibility(View.VISIBLE);
        // Without thumbnails the whole image frame is hidden; with them the first one's height to
        // width ratio sizes the view.
        if (multipart.getThumbnails() != null) {
            double ratio = (double) multipart.getThumbnails().get(0).getHeight() / multipart.getThumbnails().get(0).getWidth();

            viewHolder.webImgMultipart.setHeightRatio(ratio);
            
            FandomUtil.setOptimizeThumbnail(multipart.getThumbnails(), viewHolder.webImgMultipart, R.drawable.default_img);

        } else {
            viewHolder.layoutThumb.setVisibility(View.GONE);
        }

        // title
        if (multipart.getTitle().equals("")) {
            viewHolder.txtTitle.setVisibility(View.GONE);
        } else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(multipart.getTitle());
        }

        // desc
        if (multipart.getDesc().equals("")) {
            viewHolder.txtDesc.setVisibility(View.GONE);
        } else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(multipart.getDesc());
        }

        // open all image parts in the slide viewer, starting at this one
        viewHolder.webImgMultipart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at tap time so it reflects the current parts; the URL list and the
                // position map are filled in the same loop and stay in step.
                ArrayList<String> imgUrlList = new ArrayList<>();
                final SparseIntArray imagePosition = new SparseIntArray();
                int imgIdx = 0;

                // Walks every part row, skipping the header, and collects only image parts in
                // display order.
                for (int i = mHeaderCount; i < getItemCount(); i++) {
                    if (getData(i).getType() == FandomConstant.MULTIPART_TYPE.IMAGE) {
                        // Each image part contributes the last entry of its URL list, which must
                        // be a BeanMultipartDataImage.
                        imgUrlList.add(((BeanMultipartDataImage) (getData(i).getUrls().get(getData(i).getUrls().size() - 1))).getUrl());
                        // Maps adapter position to index among images, e.g. parts text, image,
                        // image at positions 1, 2, 3 give {2: 0, 3: 1}.
                        imagePosition.put(i, imgIdx);
                        imgIdx++;
                    }
                }

                Intent intent = new Intent(mContext, ActSlideImageViewer.class);
                intent.putExtra("IMAGE_URL_LIST", imgUrlList);
                // Looks up this row's index among images, so tapping position 3 in the example
                // opens the viewer at image 1.
                intent.putExtra("START_POSITION", imagePosition.get(position));
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Binds a video part: text fields, the first HLS stream URL, and a thumbnail sized either by
     * its own ratio or a fixed 16:9 frame.
     */
    private void setVideoUI(int position, VideoViewHolder viewHolder) {
        final BeanMultipart multipart = getData(position);

        String hls_url = null;

        if (multipart.getTitle().equals("")) {
            viewHolder.txtTitle.setVisibility(View.GONE);
        } else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(multipart.getTitle());
        }

        // desc
        if (multipart.getDesc().equals("")) {
            viewHolder.txtDesc.setVisibility(View.GONE);
        } else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(multipart.getDesc());
        }

        // Position and URL are reset on every bind because holders are reused; url stays null when
        // no HLS entry is found.
        viewHolder.position = position;
        viewHolder.url = null;

        // Takes the first media entry whose type is "hls" and stops; other URL kinds are skipped.
        if (multipart.getUrls() != null)
        for (BeanData data : multipart.getUrls()) {
            if (data instanceof BeanMultipartDataMedia) {
                if (Util.IsEmpty(((BeanMultipartDataMedia)data).getType()).equals("hls")) {
                    hls_url = ((BeanMultipartDataMedia)data).getUrl();
                    viewHolder.url = hls_url;
                    break;
                }
            }
        }

        // video thumbnail
        viewHolder.webImgVideoThumb.setVisibility(View.VISIBLE);


        // Note the float ratio here, unlike the double used for image parts; only the first
        // thumbnail's size is read.
        if (multipart.getThumbnails() != null) {
            float ratio = (float) multipart.getThumbnails().get(0).getHeight() / multipart.getThumbnails().get(0).getWidth();
            viewHolder.webImgVideoThumb.setHeightRatio(ratio);
            FandomUtil.setOptimizeThumbnail(multipart.getThumbnails(), viewHolder.webImgVideoThumb, R.drawable.default_img);
        } else {
            // Width left for the frame after side padding on both sides, e.g. 1080 − 2×16 − 2×8 =
            // 1032 px.
            int imgWidth = (int)(SystemUtil.getScreenWidth(mContext) - SystemUtil.getPixelByDipID(mContext, R.dimen.detail_padding_side)*2 - SystemUtil.getPixelByDipID(mContext, R.dimen.multipart_padding_side)*2);

            // Gives a 16:9 frame, e.g. 1032 × 0.5625 = 580.5, cast down to 580 px tall.
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (imgWidth * 0.5625f));
            viewHolder.webImgVideoThumb.setLayoutParams(layoutParam);

            FandomUtil.setOptimizeThumbnail(null, viewHolder.webImgVideoThumb, R.drawable.default_img);        // show default image
        }

        // The part is kept as the tag of the duration text, so code that only has that view can
        // read the part back.
        viewHolder.txtVideoTime.setTag(multipart);


        // Called last, after url, position and the tag are set on the holder.
        setVideoViewPlayer(viewHolder);
    }




    /**
     * Binds an audio part: text fields, the first HLS URL, and the identifiers and titles the
     * shared audio controls read from the holder.
     */
    private void setAudioUI(int position, AudioViewHolder viewHolder) {
        final BeanMultipart multipart = getData(position);

        // title
        if (multipart.getTitle().equals("")) {
            viewHolder.txtTitle.setVisibility(View.GONE);
        } else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(multipart.getTitle());
        }
        // desc
        if (multipart.getDesc().equals("")) {
            viewHolder.txtDesc.setVisibility(View.GONE);
        } else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(multipart.getDesc());
        }
        

        // Same HLS lookup as for video; url stays null when no entry has type "hls".
        String hls_url = null;

        if (multipart.getUrls() != null)
        for (BeanData data : multipart.getUrls()) {
            if (data instanceof BeanMultipartDataMedia) {
                if (Util.IsEmpty(((BeanMultipartDataMedia)data).getType()).equals("hls")) {
                    hls_url = ((BeanMultipartDataMedia)data).getUrl();
                    break;
                }
            }
        }
        
        // The holder carries the part index, stream URL, and the titles of both the content and
        // the part.
        viewHolder.idx = multipart.getIdx();
        viewHolder.url = hls_url;
        // The play button is tagged with its own holder so one handler can reach the row's audio
        // data from the clicked view.
        viewHolder.imgMultipartAudioPlay.setTag(viewHolder);
        
        viewHolder.ctName = mContents.getTitle();
        viewHolder.ctDesc  = mContents.getDesc();
        viewHolder.audioTitle = multipart.getTitle();
        viewHolder.audioDesc = multipart.getDesc();
        
        // Runs after the holder fields are filled so the audio controls see this row's data.
        refreshAudioControl();
    }

    /**
     * A text part only has a title and description, each hidden when empty.
     */
    private void setTextUI(int position, TextViewHolder viewHolder) {
        final BeanMultipart multipart = getData(position);

        // title
        if (multipart.getTitle().equals("")) {
            viewHolder.txtTitle.setVisibility(View.GONE);
        } else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(multipart.getTitle());
        }
        // desc
        if (multipart.getDesc().equals("")) {
            viewHolder.txtDesc.setVisibility(View.GONE);
        } else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(multipart.getDesc());
        }
    }

    /**
     * Binds a link part: either a thumbnail or a text link, both opening the first URL entry,
     * which must be a BeanMultipartDataLink.
     */
    private void setLinkUI(int position, LinkViewHolder viewHolder) {
        final BeanMultipart multipart = getData(position);

        // title
        if (multipart.getTitle().equals("")) {
            viewHolder.txtTitle.setVisibility(View.GONE);
        } else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(multipart.getTitle());
        }
        // desc
        if (multipart.getDesc().equals("")) {
            viewHolder.txtDesc.setVisibility(View.GONE);
        } else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(multipart.getDesc());
        }

        // image or link
        if (multipart.getThumbnails() != null) {
            // With thumbnails the image replaces the link text and a tap on the image opens the
            // URL.
            viewHolder.layoutLink.setVisibility(View.GONE);
            viewHolder.webImgMultipart.setVisibility(View.VISIBLE);

            double ratio = (double) multipart.getThumbnails().get(0).getHeight() / multipart.getThumbnails().get(0).getWidth();

            viewHolder.webImgMultipart.setHeightRatio(ratio);

            FandomUtil.setOptimizeThumbnail(multipart.getThumbnails(), viewHolder.webImgMultipart, R.drawable.default_img);

            viewHolder.webImgMultipart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemUtil.actionUrl(mContext, ((BeanMultipartDataLink) multipart.getUrls().get(0)).getUrl());
                }
            });

        } else {
            // Without thumbnails the image is reset to the placeholder and hidden, and the link
            // layout shows the URL text and takes the tap.
            viewHolder.webImgMultipart.setEmptyView(R.drawable.default_img);
            viewHolder.webImgMultipart.setVisibility(View.GONE);
            viewHolder.layoutLink.setVisibility(View.VISIBLE);

            viewHolder.layoutLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemUtil.actionUrl(mContext, ((BeanMultipartDataLink) multipart.getUrls().get(0)).getUrl());
                }
            });

            // Shows the raw URL string as the link text.
            viewHolder.txtMultipartLink.setText(((BeanMultipartDataLink) multipart.getUrls().get(0)).getUrl());
        }
    }
    
    /**
     * Binds a map part, reusing the holder's map object when it already exists.
     */
    private void setMapUI(int position, MapViewHolder viewHolder) {
        final BeanMultipart multipart = getData(position);

        // title
        if (multipart.getTitle().equals("")) {
            viewHolder.txtTitle.setVisibility(View.GONE);
        } else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(multipart.getTitle());
        }
        // desc
        if (multipart.getDesc().equals("")) {
            viewHolder.txtDesc.setVisibility(View.GONE);
        } else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(multipart.getDesc());
        }

        // Clears what an earlier bind drew on a reused map before anything new is placed.
        if (viewHolder.map != null) {
            viewHolder.map.clear();
        }

        // The map is shown only when the first URL entry is map data; otherwise the map view is
        // hidden.
        if (multipart.getUrls() != null && multipart.getUrls().get(0) instanceof BeanMultipartDataMap) {
            viewHolder.mapView.setVisibility(View.VISIBLE);

            final BeanMultipartDataMap mapData = (BeanMultipartDataMap) multipart.getUrls().get(0);
            // The tag keeps mapData on the view even while the holder's map is still null.
            viewHolder.mapView.setTag(mapData);

            // Location is set now only when the map object exists; with a null map only the tag is
            // updated.
            if (viewHolder.map != null) {
                setMapLocation(viewHolder.map, mapData);
            }
        } else {
            viewHolder.mapView.setVisibility(View.GONE);
        }
        
    }

    /**
     * Binds a YouTube part: text fields, a placeholder thumbnail, and the video id from the first
     * URL entry.
     */
    private void setYoutubeUI(int position, YoutubeViewHolder viewHolder) {
        final BeanMultipart multipart = getData(position);

        // title
        if (multipart.getTitle().equals("")) {
            viewHolder.txtTitle.setVisibility(View.GONE);
        } else {
            viewHolder.txtTitle.setVisibility(View.VISIBLE);
            viewHolder.txtTitle.setText(multipart.getTitle());
        }
        // desc
        if (multipart.getDesc().equals("")) {
            viewHolder.txtDesc.setVisibility(View.GONE);
        } else {
            viewHolder.txtDesc.setVisibility(View.VISIBLE);
            viewHolder.txtDesc.setText(multipart.getDesc());
        }

        // The placeholder is set on every bind so a reused holder never shows another row's
        // thumbnail first.
        viewHolder.youtubeThumb.setImageDrawable(SystemUtil.getDrawable(mContext, R.drawable.no_thumbnail));


        // Only a BeanMultipartDataYoutube first entry is used; for any other kind the thumbnail
        // keeps the placeholder and its tag is not changed.
        if (multipart.getUrls().get(0) instanceof BeanMultipartDataYoutube) {
            final String id = ((BeanMultipartDataYoutube) multipart.getUrls().get(0)).getId();

            if (id != null) {
                viewHolder.youtubeThumb.setTag(id);

                // The id is passed to the loader only when the holder already has one; the tag
                // keeps the id in both cases.
                if (viewHolder.youtubeLoader != null) {
                    viewHolder.youtubeLoader.setVideo(id);
                }
            } else {
                viewHolder.youtubeThumb.setTag(null);
            }
        }

    }

}

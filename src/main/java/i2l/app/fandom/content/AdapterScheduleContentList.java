/*
 * Binds BeanContent items to schedule list rows showing the start date as day-of-month and
 * weekday, plus title, description, a parts icon, like and comment counts. getView inflates a row
 * only when no recycled view is passed, caches its child views in a ViewHolder kept as the view
 * tag, and applies the like/comment visibility flags at that moment. setUI then refills the holder
 * for the current position on every call and hands the date cells to setDateUI. Taps on a row's
 * comment area report the row position to the listener given at construction.
 */
package i2l.app.fandom.content;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanContent;
import i2l.app.fandom.common.FandomUtil;
import i2l.app.fandom.listener.IItemClickListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterScheduleContentList extends ArrayAdapter<BeanContent> {
    private LayoutInflater mInflater;
    private IItemClickListener mCommentClickListener;

    /**
     * Gets one entry per inflated row, not per item, so its size follows how many rows were
     * created.
     */
    private ArrayList<ViewHolder> mViewHolderList = new ArrayList<AdapterScheduleContentList.ViewHolder>();

    private boolean mShowLike;
    private boolean mShowComment;

    /**
     * resource and textViewResourceId go only to ArrayAdapter; getView inflates its own layout.
     * The comment listener is called without a null check when the comment area is tapped.
     */
    public AdapterScheduleContentList(final Context context, int resource,
                                      int textViewResourceId, List<BeanContent> objects, IItemClickListener commentClickListener, boolean showLike, boolean showComment) {
        super(context, resource, textViewResourceId, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCommentClickListener = commentClickListener;
        mShowLike = showLike;
        mShowComment = showComment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // No view to recycle: inflate with attachToRoot false, since the list attaches the row
        // itself.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.content_schedule_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.mTxtDay = (TextView) convertView.findViewById(R.id.txtDay);
            viewHolder.mTxtWeek = (TextView) convertView.findViewById(R.id.txtWeek);
            viewHolder.mTxtTitle = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.mTxtDesc = (TextView) convertView.findViewById(R.id.txtDesc);

            viewHolder.mImgMultipart = (ImageView) convertView.findViewById(R.id.imgMultipart);

            viewHolder.mLayoutLike = (LinearLayout) convertView.findViewById(R.id.layoutLike);
            viewHolder.mTxtLikeCount = (TextView) convertView.findViewById(R.id.txtLikeCount);

            viewHolder.mLayoutComment = (LinearLayout) convertView.findViewById(R.id.layoutComment);
            viewHolder.mTxtCommentCount = (TextView) convertView.findViewById(R.id.txtCommentCount);

            // Visibility is set once per inflated row rather than in setUI, because the flags
            // never change after construction, so recycled rows keep the right state.
            if (viewHolder.mLayoutLike != null) {
                if (mShowLike) {
                    viewHolder.mLayoutLike.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mLayoutLike.setVisibility(View.GONE);
                }
            }

            if (viewHolder.mLayoutComment != null) {
                if (mShowComment) {
                    viewHolder.mLayoutComment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mLayoutComment.setVisibility(View.GONE);
                }
            }

            convertView.setTag(viewHolder);
            mViewHolderList.add(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for fresh and recycled rows alike, so every shown value is overwritten and a reused
        // row never keeps another item's content.
        setUI(position, viewHolder);
        return convertView;
    }

    private void setUI(final int position, ViewHolder viewHolder) {
        BeanContent content = getItem(position);

        FandomUtil.setMultipartTypeImg(content.getParts(), viewHolder.mImgMultipart);
        setDateUI(content.getScheduleStartDate(), viewHolder.mTxtDay, viewHolder.mTxtWeek);


        viewHolder.mTxtTitle.setText(content.getTitle());
        viewHolder.mTxtDesc.setText(content.getDesc());

        viewHolder.mTxtLikeCount.setText(Integer.toString(content.getLike()));
        viewHolder.mTxtCommentCount.setText(Integer.toString(content.getComment()));

        // A new listener is set on each bind so a recycled row reports its current position, not
        // the one it was first built for.
        viewHolder.mLayoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommentClickListener.onItemClick(position);
            }
        });
    }

    private void setDateUI(String txtDate, TextView textDay, TextView textWeek) {
        // Reset first because a row recycled from a Sunday entry would otherwise keep its Sunday
        // colour when the date is empty or fails to parse.
        textWeek.setTextColor(Color.parseColor("#B3B3B3"));
        // Empty date text shows "-" in the weekday cell and hides the day cell.
        if (Util.IsEmpty(txtDate).equals("")) {
            textWeek.setText("-");
            textDay.setVisibility(View.GONE);
        } else {
            textDay.setVisibility(View.VISIBLE);
            // Locale.US keeps parsing independent of the device language; text not matching this
            // pattern throws ParseException.
            DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);

            try {
                Date date = dateFormate.parse(txtDate);
                // Calendar.getInstance uses the device's default time zone, so the day and weekday
                // shown are in that zone, not necessarily the one written in the string.
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                textDay.setText(String.format("%d", cal.get(Calendar.DAY_OF_MONTH)));
                // Both colours are reset here as well, again so a recycled Sunday row does not
                // carry its colours over.
                textDay.setTextColor(Color.parseColor("#383837"));
                textWeek.setTextColor(Color.parseColor("#B3B3B3"));

                // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7) and maps to indices 0 to 6, so
                // R.array.dayOfWeek must list at least seven names starting with Sunday. Only
                // Sunday changes the colours of both cells.
                switch (cal.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        textWeek.setText(getContext().getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[0]);
                        textWeek.setTextColor(Color.parseColor("#E79393"));
                        textDay.setTextColor(SystemUtil.getColor(getContext(), android.R.color.holo_red_light));
                        break;
                    case Calendar.MONDAY:
                        textWeek.setText(getContext().getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[1]);
                        break;
                    case Calendar.TUESDAY:
                        textWeek.setText(getContext().getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[2]);
                        break;
                    case Calendar.WEDNESDAY:
                        textWeek.setText(getContext().getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[3]);
                        break;
                    case Calendar.THURSDAY:
                        textWeek.setText(getContext().getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[4]);
                        break;
                    case Calendar.FRIDAY:
                        textWeek.setText(getContext().getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[5]);
                        break;
                    case Calendar.SATURDAY:
                        textWeek.setText(getContext().getApplicationContext().getResources().getStringArray(R.array.dayOfWeek)[6]);
                        break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                textDay.setVisibility(View.GONE);
                textWeek.setText("-");
            }
        }
    }

    /**
     * Holds the row's child views so each bind avoids repeated findViewById lookups.
     */
    private class ViewHolder {
        TextView mTxtDay;
        TextView mTxtWeek;
        TextView mTxtTitle;
        TextView mTxtDesc;
        ImageView mImgMultipart;
        LinearLayout mLayoutLike;
        TextView mTxtLikeCount;
        LinearLayout mLayoutComment;
        TextView mTxtCommentCount;
    }
}

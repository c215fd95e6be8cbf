/*
 * Binds push-history entries to list rows. getView reuses a recycled row when one is given,
 * caching its child views in a ViewHolder stored as the row's tag. It then picks the icon and
 * headline from the entry's push type, tints the background by read state, and shows the title and
 * a relative time. Comment and like headlines put the sender's nickname into a string resource.
 */
package i2l.app.fandom.navi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.lib.utility.CalendarUtil;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanPushHistory;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AdapterNewsHistoryList extends ArrayAdapter<BeanPushHistory> {
	/**
	 * Created once in the constructor from the context's inflater service, and used by every
	 * getView call that needs a new row.
	 */
	private LayoutInflater inflater = null;
	public AdapterNewsHistoryList(Context context, int ResourceId, List<BeanPushHistory> objects) {
		super(context, ResourceId, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row can be recycled, so a new one is inflated and its child
		// lookups are done once. Otherwise the cached holder is read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_history_item, parent, false);
			holder = new ViewHolder();
			holder.layoutContainer = (RelativeLayout) convertView.findViewById(R.id.layoutContainer);
			holder.imgNewsType = (ImageView) convertView.findViewById(R.id.imgNewsType);
			holder.txtNewsName = (TextView) convertView.findViewById(R.id.txtNewsName);
			holder.txtCtTitle = (TextView) convertView.findViewById(R.id.txtCtTitle);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BeanPushHistory pushHistory = getItem(position);
		// Each of the four cases sets both the icon and the headline. COMMENT and LIKE pass the
		// nickname as the format argument.
		switch (pushHistory.getPushType()) {
		case NEW_CONTENTS: 
			holder.imgNewsType.setImageResource(R.drawable.news_contents);
			holder.txtNewsName.setText(R.string.news_new_contents);
			break;
		case COMMENT: 
			holder.imgNewsType.setImageResource(R.drawable.news_comment);
			holder.txtNewsName.setText(getContext().getResources().getString(R.string.news_new_comment,pushHistory.getNickname()));
			break;
		case LIKE: 
			holder.imgNewsType.setImageResource(R.drawable.news_like);
			holder.txtNewsName.setText(getContext().getResources().getString(R.string.news_new_like,pushHistory.getNickname()));
			break;
		case NOTICE: 
			holder.imgNewsType.setImageResource(R.drawable.news_notice);
			holder.txtNewsName.setText(R.string.news_new_notice);
			break;
		}
		// Both branches set a color, so a recycled row never keeps the background of the entry it
		// showed before.
		if (pushHistory.isRead() ) {
			holder.layoutContainer.setBackgroundColor(Color.parseColor("#EFF0F1"));
		}else {
			holder.layoutContainer.setBackgroundColor(Color.WHITE);
		}
		holder.txtCtTitle.setText(pushHistory.getName());
		// The date is first turned into a string with this pattern, zone offset included.
		// CalendarUtil.getTimeAgo receives that string to build the relative time text.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
		holder.txtTime.setText(CalendarUtil.getTimeAgo(getContext(), formatter.format(pushHistory.getDate())));
		return convertView;
	}
	private class ViewHolder {
		RelativeLayout layoutContainer;
		ImageView imgNewsType;
		TextView txtNewsName;
		TextView txtCtTitle;
		TextView txtTime;
	}
}

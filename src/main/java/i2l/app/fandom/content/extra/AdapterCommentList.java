/*
 * ArrayAdapter over comment JSONObjects that inflates a row only when no view is recycled and
 * keeps the four child views in a tag holder. Each getView parses the comment's nested "user"
 * object into a BeanUserInfo for the thumbnail and nickname, then fills in the relative time and
 * text.
 */
package i2l.app.fandom.content.extra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import common.lib.utility.CalendarUtil;
import common.lib.utility.ImageUtil;
import common.lib.utility.JSONParser;
import common.lib.utility.Util;
import common.lib.widget.WebImage;

import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanUserInfo;
import i2l.app.fandom.common.FandomUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Comment rows: the writer's thumbnail and nickname, the time since "pubdate", and the "comment"
 * text. The resource id given to the constructor is not used; rows are always comment_list_item.
 */
public class AdapterCommentList extends ArrayAdapter<JSONObject> {
	/**
	 * Fetched once from the constructor's context and reused for every row inflated later.
	 */
	private LayoutInflater inflater = null;

	public AdapterCommentList(Context context, int resource, ArrayList<JSONObject> objects) {
		super(context, resource, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is nothing to recycle, so the row is inflated, its views
		// are looked up once and the holder is stored as the tag. A recycled row already has all
		// of this, so only the data below is rebound.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
			holder = new ViewHolder();
			holder.webImgThumb = (WebImage) convertView.findViewById(R.id.webImgThumb);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
			// Corner rounding is set once per inflated row because it does not depend on the
			// comment.
			holder.webImgThumb.setRoundType(ImageUtil.ROUND_TYPE.ALL, Util.convertDipToPixel(getContext(), 20));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject comment = getItem(position);
		// A BeanUserInfo is rebuilt from the nested "user" object on every bind; nothing is cached
		// per comment.
		BeanUserInfo user = new BeanUserInfo(JSONParser.getJSONObject(comment, "user"));

		FandomUtil.setOptimizeThumbnail(user.getThumbnailList(), holder.webImgThumb, R.drawable.img_user_defalut);
		holder.txtName.setText(user.getNickname());
		// The relative time text is computed anew on each bind, so it advances when a row scrolls
		// back into view.
		holder.txtTime.setText(CalendarUtil.getTimeAgo(getContext(), JSONParser.getJSONString(comment, "pubdate")));
		holder.txtDesc.setText(JSONParser.getJSONString(comment, "comment"));
		return convertView;
	}

	/**
	 * Caches the four lookups done for a newly inflated row so that recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		WebImage webImgThumb;
		TextView txtName;
		TextView txtTime;
		TextView txtDesc;
	}
}

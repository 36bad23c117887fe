/*
 * Binds each PathList to a row of the given layout. The route number is shown as plain text and
 * each of the three legs is parsed as HTML. Legs with empty text are hidden, so a row shows only
 * the legs it uses. Rows are reused through convertView, so every view is set again on every call.
 */
package Dao;

import delhi.bus.guide.R;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Shows each route's number and its legs, whose font and bold tags are drawn as such. */
public class PathAdapter extends ArrayAdapter<PathList> {
	int layoutResourceId;

	public PathAdapter(Context context, int layoutResourceId, PathList[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// attachToRoot is false because the ListView adds the returned row itself.
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		PathList path = getItem(position);
		((TextView) row.findViewById(R.id.number)).setText(String.valueOf(path.number));
		setLeg((TextView) row.findViewById(R.id.one), path.one);
		setLeg((TextView) row.findViewById(R.id.two), path.two);
		setLeg((TextView) row.findViewById(R.id.three), path.three);
		return row;
	}

	void setLeg(TextView leg, String text) {
		leg.setText(Html.fromHtml(text));
		// Visibility is set both ways because a reused row may have hidden this leg for an earlier
		// item.
		leg.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
	}
}

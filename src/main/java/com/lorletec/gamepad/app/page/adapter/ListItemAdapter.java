/*
 * Shows red packets in a list row by row, with the amount, game name, expiry date and detail, plus
 * a check image on the one chosen row. The constructor copies the given items into the adapter's
 * own list, so later changes to the caller's list are not seen. setPos stores the chosen position
 * and triggers a redraw, and getView shows the check image only on the row equal to that position.
 */
package com.lorletec.gamepad.app.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.page.bean.Redpacketbean;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ListItemAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is chosen, since real positions start at 0.
	 */
	private int pos = -1;
	private List<Redpacketbean> redPackets = new ArrayList<>();

	public ListItemAdapter(Context context , List<Redpacketbean> redpacketbeens){
		// A null or empty input leaves the adapter with zero rows rather than failing.
		if(redpacketbeens != null && redpacketbeens.size() > 0){
			redPackets.addAll(redpacketbeens);
		}
		
		mInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return redPackets.size();
	}
	
	public void setPos(int position){
		pos = position;
		// Without this call, the check image would move only when rows happen to be rebound.
		notifyDataSetChanged();
	}
	
	public Object getItem(int position) {
		return redPackets.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_redpacket, parent,
					false);
			holder.rep2 = (TextView)convertView.findViewById(R.id.rep2);
			holder.rep6 = (TextView)convertView.findViewById(R.id.rep6);
			holder.rep4 = (TextView)convertView.findViewById(R.id.rep4);
			holder.rep5 = (TextView)convertView.findViewById(R.id.rep5);
			holder.im = (ImageView)convertView.findViewById(R.id.choicok);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//金额，游戏名，有效期，描述
		int dol = Integer.parseInt(redPackets.get(position).getReduction());
		BigDecimal bc=new BigDecimal(dol / 100f);  
		double number= bc.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		holder.rep2.setText("" + number);
		
		holder.rep5.setText("" + redPackets.get(position).getGameName());
		
		// Colons separate the year, month and day in this pattern, unlike the dots used by
		// RecyclerViewrepacketAdapter.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd");
		String times2 = formatter.format(redPackets.get(position).getEndDate());
		
		holder.rep6.setText("有效期至" + times2);
		holder.rep4.setText("" + redPackets.get(position).getDetail());
		holder.im.setVisibility( View.GONE);
		// Visibility is set on every bind, because a recycled row may still show the check from
		// its previous position.
		if(pos == position){
			holder.im.setVisibility( View.VISIBLE);
		}else{
			holder.im.setVisibility( View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView rep2;
		TextView rep3;
		TextView rep4;
		TextView rep5;
		TextView rep6;
		ImageView im;
}

}

/*
 * Shows red packets in a RecyclerView with the amount, game name, expiry and detail, and no
 * selection state. The constructor keeps the caller's list itself rather than a copy, so the
 * caller's changes show after the adapter is notified. Click and long-click callbacks are
 * forwarded to the OnItemClickLitener in place when each row is bound.
 */
package com.lorletec.gamepad.app.page.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.page.bean.Redpacketbean;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewrepacketAdapter  extends RecyclerView.Adapter {
	private List<Redpacketbean> redPackets = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;


	public RecyclerViewrepacketAdapter(Context context , List<Redpacketbean> redPackets) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.redPackets = redPackets;
	}
	
	 public interface OnItemClickLitener {
			void onItemClick(View view, int position);

			void onItemLongClick(View view, int position);
		}
		
		/**
		 * Public and settable directly or through setOnItemClickLitener; either way it must be set
		 * before rows bind to take effect.
		 */
		public OnItemClickLitener mOnItemClickLitener;

		public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
			this.mOnItemClickLitener = mOnItemClickLitener;
		}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		 // With a null root, the layout's own root layout parameters are dropped, so full-width
		 // and wrap-content parameters are set by hand on the next line.
		 View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_redpacket, null);    
		 view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)); 
	        return new MyViewHolder(view);  
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final MyViewHolder mHolder = (MyViewHolder) holder;  
		// Text that does not parse as an int throws NumberFormatException; "250" becomes 2.5 after
		// the division by 100 and half-up rounding.
		int dol = Integer.parseInt(redPackets.get(position).getReduction());
		BigDecimal bc=new BigDecimal(dol / 100f);  
		double number= bc.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		mHolder.rep2.setText("" + number);
		
		mHolder.rep5.setText("" + redPackets.get(position).getGameName());
		// Dots separate the date parts in this pattern, while ListItemAdapter uses colons for the
		// same field.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		String times2 = formatter.format(redPackets.get(position).getEndDate());
		mHolder.rep6.setText("有效期至" + times2);
		mHolder.rep4.setText("" + redPackets.get(position).getDetail());

        if (mOnItemClickLitener != null) {
			//为ItemView设置监听器
			mHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Takes the position at click time so moved rows report their current index.
					int position = mHolder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(mHolder.itemView,position);
				}
			});

			mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int position = mHolder.getLayoutPosition();
					mOnItemClickLitener.onItemLongClick(mHolder.itemView,position);
					// Leaves the long press unconsumed, so a click may still follow on release.
					return false;
				}
			});
		}
		
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows, so onBindViewHolder never indexes it.
		return this.redPackets != null ? this.redPackets.size() : 0;
	}
	class MyViewHolder extends RecyclerView.ViewHolder {  
		TextView rep2;
		TextView rep3;
		TextView rep4;
		TextView rep5;
		TextView rep6;
        public MyViewHolder(View view) {  
            super(view);  
			rep2 = (TextView)view.findViewById(R.id.rep2);
			rep6 = (TextView)view.findViewById(R.id.rep6);
			rep4 = (TextView)view.findViewById(R.id.rep4);
			rep5 = (TextView)view.findViewById(R.id.rep5);
        }  
    }  
}

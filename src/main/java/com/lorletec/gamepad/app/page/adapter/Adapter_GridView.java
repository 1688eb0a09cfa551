/*
 * Binds a list of DwbChargeMenubean items to grid cells and highlights at most one cell as
 * selected. Each cell shows the coin amount to be charged, an optional bonus, and a price. getView
 * inflates item_recharge once per cell and keeps its views in a HolderView stored as the view's
 * tag, so recycled cells skip the lookups. setSeclection only records a position, and the
 * highlight changes only when getView runs again for the affected cells.
 */
package com.lorletec.gamepad.app.page.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.page.bean.DwbChargeMenubean;

import java.math.BigDecimal;
import java.util.List;

public class Adapter_GridView extends BaseAdapter {

	private Context context;
	private List<DwbChargeMenubean> list;//商品列表
	

	public Adapter_GridView(Context context, List<DwbChargeMenubean> list) {
		this.context=context;
		this.list=list;
	}
	/**
	 * Positions start at 0, so -1 means no cell is selected; it is compared with each position in
	 * getView.
	 */
	private int clickTemp = -1;
	
	//标识选择的Item
	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public int getCount() {
		return 	list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the bean, so callers must index the list they
		// passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder=null;
		if(convertView==null){
			holder=new HolderView();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_recharge, parent, false);

			holder.chargeText=(TextView) convertView.findViewById(R.id.money1);

			holder.bonusText=(TextView) convertView.findViewById(R.id.money2);

			holder.priceText =(TextView)convertView.findViewById(R.id.money3);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);

			convertView.setTag(holder);
		}else{
			holder=(HolderView) convertView.getTag();
		}
		
		// Divides by 10 in float and rounds half-up to two decimals; for example, 25 becomes 2.5.
		// The result is used only when the value is not a whole multiple of 10.
		BigDecimal bc=new BigDecimal(list.get(position).getChargeMoney() / 10f);  
		double number= bc.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		
		BigDecimal bc1=new BigDecimal(list.get(position).getDeliverMoney() / 10f);  
		 
		double number1= bc1.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		
		// Multiples of 10 take the plain quotient, for example 50 gives 充5币, which avoids a
		// trailing decimal part; other values show the rounded number, for example 25 gives 充2.5币.
		if(list.get(position).getChargeMoney() % 10 == 0){
			holder.chargeText.setText("充"+ list.get(position).getChargeMoney() / 10 + "币");
		}else{
			holder.chargeText.setText("充"+ number + "币");
		}
		
		if(list.get(position).getDeliverMoney() > 0){
			// a recycled view may have been hidden for an item without bonus
			holder.bonusText.setVisibility(View.VISIBLE);
			if(list.get(position).getDeliverMoney() % 10 == 0){
				holder.bonusText.setText("送"+list.get(position).getDeliverMoney() / 10 + "币");
			}else{
				holder.bonusText.setText("送"+ number1 + "币");
				}
		}else{
			// GONE also frees the bonus text's space, so cells without a bonus collapse that line.
			holder.bonusText.setVisibility(View.GONE);
		}
		// Price is the charge value divided by 100; for example, 500 gives ¥5.
		holder.priceText.setText("\u00A5" + list.get(position).getChargeMoney() / 100);
		
		// Both branches set every color, because a recycled cell still carries the colors of the
		// cell it last showed.
		if (clickTemp == position)
 {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.rechargesb3));
			holder.bonusText.setTextColor(Color.WHITE);
			holder.chargeText.setTextColor(Color.WHITE);
			holder.priceText.setTextColor(Color.WHITE);
			holder.ll.setBackgroundColor(context.getResources().getColor(R.color.rechargesb3));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.rechargesb));
			holder.chargeText.setTextColor(Color.BLACK);
			holder.bonusText.setTextColor(context.getResources().getColor(R.color.rechargesb1));
			holder.priceText.setTextColor(context.getResources().getColor(R.color.rechargesb2));
			holder.ll.setBackgroundColor(context.getResources().getColor(R.color.rechargesb));

		}

		
		return convertView;
	}
	
	public class HolderView{
		private TextView chargeText;
		private TextView bonusText;
		private TextView priceText;
		private LinearLayout ll;
	}
}

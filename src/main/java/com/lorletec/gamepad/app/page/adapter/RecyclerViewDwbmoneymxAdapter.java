/*
 * Lists coin balance records page by page in a RecyclerView, using the same footer logic as
 * RecyclerViewAdapter. The caller sets page and totalpage, and a footer row is appended while they
 * differ and data is not empty. Each item shows its time, its order number when present, and the
 * cost divided by 10. Negative costs are labelled with the game name; other costs are labelled
 * with the subject and given a plus sign.
 */
package com.lorletec.gamepad.app.page.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.page.bean.DwbMoneybean;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 交易记录
 *
 */
public class RecyclerViewDwbmoneymxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private List<DwbMoneybean> data;
	private Context context;
    private OnItemClickListener onItemClickListener;
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    public static final int TYPE_FINISH=2;
    /**
     * Compared with totalpage to decide whether the footer row exists; the caller must keep both
     * current.
     */
    int page = 0;//页码
    int totalpage;//总页数
    int sum;//数据总数
    public RecyclerViewDwbmoneymxAdapter(Context context, List<DwbMoneybean> data) {
        super();
        this.context = context;
        this.data = data;
    }
    public void setpage(int page){
    	this.page = page;
    }
    public void settotalpage(int totalpage){
    	this.totalpage = totalpage;
    }
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    //在这里可以判断是否是“底部”
    @Override
    public int getItemCount() {
		// For example, page 2 of 5 with 20 records gives 21 rows, the last being the footer; on
		// page 5 of 5 it gives 20.
		return page != totalpage ? data.size() == 0 ? 0 : data.size()+1 : data.size() == 0 ? 0 : data.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Only while pages remain can the last position be the footer; otherwise every position is
        // a record.
        if (page < totalpage) {
            if (position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }else{
        	return TYPE_ITEM;
        }
    
		
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_ITEM){
            View view = LayoutInflater.from(context).inflate(R.layout.dwbmoneymx_item, parent, false);
            return new ItemViewHolder(view);
        }else if(viewType == TYPE_FOOTER){
            View view = LayoutInflater.from(context).inflate(R.layout.footerview, parent, false);
            return new FootViewHolder(view);
        }
        // No view type from getItemViewType reaches this return.
        return null;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    	if (holder instanceof ItemViewHolder) {
			ItemViewHolder holder2 = (ItemViewHolder) holder;
			String times2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data.get(position).getCreateTime());
			Log.d("ddd", times2);
			holder2.tv3.setText(times2);
			// With no order number, the order text is cleared.
			if(data.get(position).getOrderNumber()!=null) {
				holder2.tv1.setText("(订单号:"+data.get(position).getOrderNumber()+")");
			} else {
				holder2.tv1.setText("");
			}
			// A negative cost is shown with its own minus sign from the number, next to the game
			// name. Zero and positive costs get an explicit plus sign and use the subject instead.
			if(data.get(position).getCost()<0) {
				holder2.tv.setText(data.get(position).getGameName());
				holder2.tv2.setText(""+data.get(position).getCost()/10);
			}else {
				holder2.tv.setText(data.get(position).getSubject());
				holder2.tv2.setText("+"+data.get(position).getCost()/10);
			}
            // A listener set after binding reaches only rows bound later.
            if (onItemClickListener != null) {
                //为ItemView设置监听器
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the holder's position when the click happens, not the position
                        // captured at bind time.
                        int position = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(holder.itemView,position);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = holder.getLayoutPosition();
                        onItemClickListener.onItemLongClick(holder.itemView,position);
                        // false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
    	}
    	else if(holder instanceof FootViewHolder){
    	}
    	
    }
    
    static class ItemViewHolder extends RecyclerView.ViewHolder {
       TextView tv,tv1,tv2,tv3;

        ItemViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.transaction_tvname);
            tv1= (TextView) view.findViewById(R.id.transaction_tvdd);
            tv2= (TextView) view.findViewById(R.id.transaction_tvprice);
            tv3 = (TextView) view.findViewById(R.id.transaction_tvtime);
        }
    }
    static class FootViewHolder extends RecyclerView.ViewHolder {
    	TextView tv;

        public FootViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.foottv);
        }
    }
    
    
    
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int postion);
    }

}

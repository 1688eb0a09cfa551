/*
 * Base RecyclerView adapter that holds a data list plus sum and page counters, and appends one
 * extra row after the data. That row is typed as a loading footer while more pages remain, or as a
 * finish row otherwise; subclasses create and bind the views.
 */
package com.lorletec.gamepad.app.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter<T> extends RecyclerView.Adapter {

    public List<T> mDatas=new ArrayList<T>();
    public LayoutInflater mInflater;
    public Context mContext;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_FINISH = 2;
    public int sum;
    public int page;
    // Recyclerview设置OnItemClickListener
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public  OnItemClickLitener mOnItemClickLitener;

    public int currentDataSize= -1;

    public MyBaseAdapter(){

    }
    public MyBaseAdapter( List<T> mDatas,int sum,int page,Context context){
        this.mDatas = mDatas;
        this.mContext = context;
        this.sum = sum;
        this.page = page;
        mInflater = LayoutInflater.from(mContext);
    }
    public void addSum(int sum){
        this.sum = sum;
    }
    public void addpage(int page){
        this.page = page;
    }

    public void addData(T t){
        mDatas.add(t);
        notifyDataSetChanged();
    }
    /**
     * Replaces the contents rather than appending: the list is cleared before the new items are
     * added, then the whole list is redrawn.
     */
    public void addDatas(List<T> datas){
        if(mDatas != null){
            mDatas.clear();
        }
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void clear(){
        mDatas.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows, not even the footer; otherwise one row past the data is
        // reserved for the footer or finish view.
        return mDatas.size()==0?0:mDatas.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
            // 到达底部，显示底部刷新
            if (position+1==getItemCount() && page*8<sum) {
                return TYPE_FOOTER;//最后一个item设置为footerView

            }else if(position+1==getItemCount()){
                return TYPE_FINISH;
            }else{
                return TYPE_ITEM;
            }

    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}

/*
 * Lists the user's orders in a RecyclerView. BaseActivity calls setupViews and then initialized,
 * which builds the adapter over the orders list and a Pager that fetches pages of
 * tradeOrder/getTradeOrderList into it. onResume reloads from page 1 when the shared mode flag
 * asks for it.
 */
package com.lorletec.gamepad.app.page.user;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.base.BaseActivity;
import com.lorletec.gamepad.app.page.adapter.RecyclerViewAdapter;
import com.lorletec.gamepad.app.page.bean.TradeOrderForUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录: the user's orders, page by page. A click opens the order's detail page.
 */
public class TransactionActivity extends BaseActivity {
    /**
     * Set to 1 when an order changed elsewhere: the list reloads when this page shows again.
     */
    public static int mode;
    RecyclerView recyclerView;
    List<TradeOrderForUser> orders = new ArrayList<>();
    RecyclerViewAdapter adapter;
    UserCenterPage.Pager pager;

    @Override
    protected void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.transaction_list);
        findViewById(R.id.transaction_back).setOnClickListener(this);
    }

    @Override
    protected void initialized() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerViewAdapter(this, orders);
        adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions past the end of orders are ignored, so a click on any extra row the
                // adapter draws opens nothing.
                if (position < orders.size()) {
                    Intent intent = new Intent(TransactionActivity.this, TransactiondetailActivity.class);
                    intent.putExtra("TradeOrderForUser", orders.get(position));
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int postion) {
            }
        });
        recyclerView.setAdapter(adapter);
        pager = new UserCenterPage.Pager(this, "tradeOrder/getTradeOrderList", recyclerView) {
            @Override
            void onPage(int page, int totalPage, JSONArray list) {
                // Page 1 clears the old rows, so a reload replaces the list while later pages
                // append.
                if (page == 1) {
                    orders.clear();
                }
                orders.addAll(list.toJavaList(TradeOrderForUser.class));
                // The adapter gets the page numbers along with the rows.
                adapter.setpage(page);
                adapter.settotalpage(totalPage);
                adapter.notifyDataSetChanged();
            }
        };
        // Asks for page 1; later pages follow as the last row scrolls into view.
        pager.next();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mode == 1) {
            // The static flag is reset before reloading, so one change causes one reload.
            mode = 0;
            pager.reload();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transaction;
    }

    @Override
    public void widgetClick(View view) {
        if (view.getId() == R.id.transaction_back) {
            finish();
        }
    }
}

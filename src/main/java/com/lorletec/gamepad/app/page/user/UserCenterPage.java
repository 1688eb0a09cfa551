/*
 * Builds the user center from PadManager's current user, which must be set when the page opens. It
 * shows the name, the money and the avatar, then fills two RecyclerViews, the red packets and the
 * 电玩币 ledger, through Pager. Pager requests numbered pages with the user's uuid and accessToken as
 * the last row comes into view. userInfo then asks the server for fresh balances and shows them on
 * the UI thread, the tabs switch which list is visible, and logout clears the current user before
 * closing.
 */
package com.lorletec.gamepad.app.page.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.lorletec.gamepad.app.R;
import com.lorletec.gamepad.app.page.adapter.RecyclerViewDwbmoneymxAdapter;
import com.lorletec.gamepad.app.page.adapter.RecyclerViewrepacketAdapter;
import com.lorletec.gamepad.app.page.bean.DwbMoneybean;
import com.lorletec.gamepad.app.page.bean.Redpacketbean;
import com.lorletec.gamepad.app.util.CircleTransform;
import com.lorletec.gamepad.app.util.OkHttpUtil;
import com.lorletec.gamepad.app.util.UserManagerUtil;
import com.lorletec.gamepad.sdk.core.U;
import com.lorletec.gamepad.sdk.manager.PadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 用户中心: name, avatar, 电玩币 and red-packet money, the user's red packets and 电玩币 ledger,
 * the way to the orders, logout.
 */
public class UserCenterPage extends Activity implements View.OnClickListener {
    TextView dwb, redPacketMoney;
    RecyclerView redPacketList, dwbList;
    List<Redpacketbean> redPackets = new ArrayList<>();
    List<DwbMoneybean> dwbDetails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // cu is read without a null check, so the page expects a logged-in user.
        U cu = PadManager.getInstance().cu;
        ((TextView) findViewById(R.id.uc_name)).setText(cu.nickName);
        redPacketMoney = (TextView) findViewById(R.id.uc_redpacket_money);
        dwb = (TextView) findViewById(R.id.uc_dwb);
        // Shows the balances already in cu at once; userInfo updates them after the server
        // replies.
        showMoney();
        ImageView avatar = (ImageView) findViewById(R.id.uc_avatar);
        // The default image is set first, so it stays when the user has no avatar URL.
        avatar.setImageResource(R.mipmap.user_center_no_login);
        if (!TextUtils.isEmpty(cu.avatar)) {
            Picasso.get().load(cu.avatar)
                    .transform(new CircleTransform())
                    .placeholder(R.mipmap.user_center_no_login)
                    .into(avatar);
        }
        // One listener serves all five buttons, and onClick tells them apart by id.
        for (int id : new int[]{R.id.uc_back, R.id.uc_tab_redpacket, R.id.uc_tab_dwb, R.id.uc_orders, R.id.uc_logout}) {
            findViewById(id).setOnClickListener(this);
        }

        redPacketList = (RecyclerView) findViewById(R.id.uc_redpacket_list);
        redPacketList.setLayoutManager(new LinearLayoutManager(this));
        final RecyclerViewrepacketAdapter redPacketAdapter = new RecyclerViewrepacketAdapter(this, redPackets);
        redPacketList.setAdapter(redPacketAdapter);
        // Red packets are only appended, because this pager is not kept anywhere and so is never
        // reloaded.
        new Pager(this, "redPacket/getPersonalRedPacketList", redPacketList) {
            @Override
            void onPage(int page, int totalPage, JSONArray list) {
                redPackets.addAll(list.toJavaList(Redpacketbean.class));
                redPacketAdapter.notifyDataSetChanged();
            }
        }.next();

        dwbList = (RecyclerView) findViewById(R.id.uc_dwb_list);
        dwbList.setLayoutManager(new LinearLayoutManager(this));
        final RecyclerViewDwbmoneymxAdapter dwbAdapter = new RecyclerViewDwbmoneymxAdapter(this, dwbDetails);
        dwbList.setAdapter(dwbAdapter);
        // Unlike the red-packet adapter, the ledger adapter also gets the page numbers.
        new Pager(this, "dwbMoney/getDwbMoneyDetail", dwbList) {
            @Override
            void onPage(int page, int totalPage, JSONArray list) {
                dwbDetails.addAll(list.toJavaList(DwbMoneybean.class));
                dwbAdapter.setpage(page);
                dwbAdapter.settotalpage(totalPage);
                dwbAdapter.notifyDataSetChanged();
            }
        }.next();

        userInfo();
    }

    /**
     * Refreshes the 电玩币 balance and the red-packet money from the server.
     */
    private void userInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", PadManager.getInstance().cu.uuid);
        params.put("accessToken", PadManager.getInstance().cu.accessToken);
        OkHttpUtil.postSubmitForm(UserManagerUtil.API + "personalUser/userInfo", params, new Callback() {
            // A network failure is ignored, so the balances from cu stay on screen.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply is read and parsed on OkHttp's thread; only the view update goes to
                // the UI thread.
                final JSONObject json = JSON.parseObject(response.body().string());
                if ("SUCCESS".equals(json.getString("result"))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (PadManager.getInstance().cu == null) {
                                return; // logged out before the reply came
                            }
                            // getIntValue gives 0 for a missing field, so a reply without that
                            // field shows 0.
                            PadManager.getInstance().cu.dwbMoney = json.getIntValue("dwbMoney");
                            PadManager.getInstance().cu.redPacketMoney = json.getIntValue("redPacketMoney");
                            showMoney();
                        }
                    });
                }
            }
        });
    }

    /** Shows the user's 电玩币 and red-packet money. */
    private void showMoney() {
        U cu = PadManager.getInstance().cu;
        // Integer division drops the tenths, so 125 shows as 12.
        dwb.setText("电玩币：" + cu.dwbMoney / 10);
        // Float division turns fen into yuan, so 250 shows as 2.5元.
        redPacketMoney.setText("红包：" + cu.redPacketMoney / 100f + "元");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.uc_back) {
            finish();
        } else if (id == R.id.uc_tab_redpacket || id == R.id.uc_tab_dwb) {
            // After a tab click, only the list that belongs to the clicked tab is visible.
            redPacketList.setVisibility(id == R.id.uc_tab_redpacket ? View.VISIBLE : View.GONE);
            dwbList.setVisibility(id == R.id.uc_tab_dwb ? View.VISIBLE : View.GONE);
        } else if (id == R.id.uc_orders) {
            startActivity(new Intent(this, TransactionActivity.class));
        } else if (id == R.id.uc_logout) {
            // Logout writes 0 and an empty string through UserManagerUtil and sets cu to null,
            // which the userInfo reply checks before touching it.
            UserManagerUtil.savefastrg(this, 0);
            UserManagerUtil.saveLg(this, "");
            PadManager.getInstance().cu = null;
            finish();
        }
    }

    /**
     * Pages of a user list (uuid, accessToken, page from 1 -> list, totalPage). The next page is
     * asked for when the last row of the list view appears.
     */
    abstract static class Pager {
        /**
         * activity is used to post results to the UI thread; path is the API path appended to
         * UserManagerUtil.API.
         */
        final Activity activity;
        final String path;
        /**
         * page is the last page received, or 0 before any; totalPage is the count from the latest
         * reply.
         */
        int page, totalPage;
        /**
         * True while a request is out, so attach events during loading start no second request.
         */
        boolean loading;

        Pager(Activity activity, String path, final RecyclerView view) {
            this.activity = activity;
            this.path = path;
            view.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View child) {
                    // Fires when the adapter's last position attaches; with 20 rows that is
                    // position 19.
                    if (view.getChildAdapterPosition(child) == view.getAdapter().getItemCount() - 1) {
                        next();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View child) {
                }
            });
        }

        /**
         * Called on the UI thread with each page that arrives.
         */
        abstract void onPage(int page, int totalPage, JSONArray list);

        void reload() {
            // Resets the counters and the loading flag, then asks for page 1 again.
            page = 0;
            totalPage = 0;
            loading = false;
            next();
        }

        void next() {
            // && binds before ||, so this stops while loading, or once a page has come and page
            // has reached totalPage. With page 3 of 3 it returns; with page 0 it requests.
            if (loading || page > 0 && page >= totalPage) {
                return;
            }
            loading = true;
            // want is fixed for each request, so the reply can be matched to the page it asked
            // for.
            final int want = page + 1;
            Map<String, String> params = new HashMap<>();
            params.put("uuid", PadManager.getInstance().cu.uuid);
            params.put("accessToken", PadManager.getInstance().cu.accessToken);
            params.put("page", String.valueOf(want));
            OkHttpUtil.postSubmitForm(UserManagerUtil.API + path, params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed call still clears loading, so a later attach or reload can try
                    // again; page stays as it was.
                    done(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    done(JSON.parseObject(response.body().string()));
                }

                private void done(final JSONObject json) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                            // A reply counts only if it is still the next page. After reload sets
                            // page to 0, a late reply for page 3 fails 3 == 1 and is dropped.
                            if (json != null && "SUCCESS".equals(json.getString("result")) && want == page + 1) {
                                page = want;
                                totalPage = json.getIntValue("totalPage");
                                onPage(page, totalPage, json.getJSONArray("list"));
                            }
                        }
                    });
                }
            });
        }
    }
}

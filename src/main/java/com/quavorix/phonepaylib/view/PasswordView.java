/*
 * Provides a six-digit PIN entry view built from an inflated layout with six TextView cells above
 * a 12-key GridView keypad. Digit taps fill the cells from left to right, and backspace clears the
 * most recently filled cell. currentIndex tracks the last filled cell. When the sixth cell gets a
 * character, the six cells are joined into mStrPassword and the listener passed to
 * setOnFinishInput is called. The listener can then read the digits through getStrPassword.
 */
package com.quavorix.phonepaylib.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorix.phonepaylib.base.OnPasswordInputFinish;
import com.quavorix.phonepaylib.base.ResourceLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class PasswordView extends RelativeLayout {

	private TextView[] tvList;
	private GridView gridView;
	private Context mContext;
	private final String SERVER_RANDOM = "MDEyMzQ1Njc4OWFiY2RlZg==";

	private String mClientRandom;
	private String mStrPassword;
	/**
	 * Holds the index of the last filled cell. It is -1 when all cells are empty and 5 when all
	 * six are filled.
	 */
	private int currentIndex = -1; //用于记录当前输入密码格位置

	public PasswordView(Context context) {
		this(context, null);
	}

	@SuppressWarnings({ "deprecation", "static-access" })
	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		int popView = this.getResources().getIdentifier("layout_popup_bottom", "layout", context.getPackageName());
		View view = View.inflate(context, popView, null);
		valueList = new ArrayList<Map<String, String>>();
		// The number of cells is fixed at six. That count also appears as the loop bound in
		// setOnFinishInput and as the limit 5 in the click handler.
		tvList = new TextView[6];
		tvList[0] = (TextView) view.findViewById(getResId("tv_pass1"));
		tvList[1] = (TextView) view.findViewById(getResId("tv_pass2"));
		tvList[2] = (TextView) view.findViewById(getResId("tv_pass3"));
		tvList[3] = (TextView) view.findViewById(getResId("tv_pass4"));
		tvList[4] = (TextView) view.findViewById(getResId("tv_pass5"));
		tvList[5] = (TextView) view.findViewById(getResId("tv_pass6"));
		gridView = (GridView) view.findViewById(getResId("gv_keybord"));

		setView();
		addView(view);
	}

	public void setOnFinishInput(final OnPasswordInputFinish listener) {
		// Only the last cell is watched. Its text reaching length 1 means the sixth digit was
		// typed, while clearing it with backspace gives length 0 and is ignored. Each call adds
		// another watcher, so calling this twice runs both listeners.
		tvList[5].addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				if (s.toString().length() == 1) {
					// The password is rebuilt from empty each time. For example, cells holding 1,
					// 2, 3, 4, 5 and 6 give "123456".
					mStrPassword = "";
					for (int i = 0; i < 6; i++) {
						mStrPassword += tvList[i].getText().toString().trim();
					}
					listener.inputFinish();

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
	}

	private ArrayList<Map<String, String>> valueList;

	@SuppressWarnings("static-access")
	private void setView() {
		// Builds the 12 keys of a 4x3 grid. i = 1..9 become positions 0..8 with "1".."9", i = 10
		// becomes position 9 with a blank label, i = 11 becomes position 10 with "0", and i = 12
		// becomes position 11 with "<-".
		for (int i = 1; i < 13; i++) {
			Map<String, String> map = new HashMap<String, String>();
			if (i < 10) {
				map.put("name", String.valueOf(i));
			} else if (i == 10) {
				map.put("name", "");
			} else if (i == 11) {
				map.put("name", String.valueOf(0));
			} else if (i == 12) {
				map.put("name", "<-");
			}
			valueList.add(map);
		}

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0..8 and 10 are digit keys. Position 9 is the blank key, and tapping
				// it does nothing.
				if (position < 11 && position != 9){  //点击0~9按钮
					// The pre-increment means that at -1 the first digit goes into cell 0. At 5
					// all cells are full and further digits are ignored.
					if (currentIndex >=-1 && currentIndex < 5){      //判断输入位置————要小心数组越界
						tvList[++currentIndex].setText(valueList.get(position).get("name"));
					}
				}else {
					if (position == 11) {      //点击退格键
						// The post-decrement clears the current cell and then steps back; for
						// example, at 2 it clears cell 2 and leaves 1. At -1 the test is -2 >= -1,
						// which fails, so backspace on an empty view does nothing.
						if (currentIndex - 1 >= -1){
							tvList[currentIndex--].setText("");
						}
					}
				}
			}
		});
	}

	public final class ViewHolder {
		public TextView btnKey;
	}

	BaseAdapter adapter = new BaseAdapter() {

		@Override
        public int getCount() {
			return valueList.size();
		}

		@Override
        public Object getItem(int position) {
			return valueList.get(position);
		}

		@Override
        public long getItemId(int position) {
			return position;
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as a tag, so only new rows are
			// inflated and searched for btn_keys.
			if (convertView == null) {
				int itemLayoutId = getResources().getIdentifier("item_gride", "layout", mContext.getPackageName());
				convertView = View.inflate(mContext, itemLayoutId,null);
				viewHolder = new ViewHolder();
				viewHolder.btnKey = (TextView) convertView.findViewById(getResId("btn_keys"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			} 
			viewHolder.btnKey.setText(valueList.get(position).get("name"));
			int delKeyBackground = getResources().getIdentifier("selector_key_del", "drawable", mContext.getPackageName());
			// The blank key gets the delete-key background and is disabled, so it does not look or
			// act like a digit.
			if (position == 9) {
				viewHolder.btnKey.setBackgroundResource(delKeyBackground);
				viewHolder.btnKey.setEnabled(false);

			}
			// Backspace uses the same background but stays enabled, so taps on it reach the click
			// handler.
			if (position == 11) {
				viewHolder.btnKey.setBackgroundResource(delKeyBackground);
			}
			return convertView;
		}
	};

	public String getClientRandom() {
		return mClientRandom;
	}

	public String getStrPassword() {
		return mStrPassword;
	}

	protected int getResId(String resName) {
		return ResourceLoad.getResourcesId(mContext, resName);
	}
}

/*
 * Shows a list of CardInfo entries, inflating one item_card row per card and reusing rows through
 * a CardViewHolder kept in the view tag. setCards replaces the list and redraws; until it is first
 * called the list is null and getCount returns 0. Each row shows the title, the rounded amount and
 * the validity period, and, depending on the card type, either the game name or the game range
 * with its rule.
 */
package com.zenvono.pay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.entity.CardInfo;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;

import java.util.List;
import java.util.Locale;

public class CardAdapter extends BaseAdapter {
	private Activity activity;
	private List<CardInfo> cards;

	public CardAdapter(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Stores the caller's list reference; later changes to that list appear only after another
	 * notifyDataSetChanged.
	 */
	public void setCards(List<CardInfo> cards) {
		this.cards = cards;
		notifyDataSetChanged();
	}


	public int getCount() {
		return cards == null ? 0 : cards.size();
	}

	public Object getItem(int position) {
		return cards == null ? null : cards.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		CardViewHolder holder;
		// The card is read before the holder is prepared; positions come from getCount, which is 0
		// while cards is null.
		CardInfo info = cards.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					ResUtil.getLayoutId(activity, "item_card"), null);
			holder = new CardViewHolder();
			holder.stateIcon = (ImageView) ResUtil.findView(activity, convertView, "iv_state");
			holder.gameText = (TextView) ResUtil.findView(activity, convertView, "af_card_game");
			holder.ruleText = (TextView) ResUtil.findView(activity, convertView, "af_card_rule");
			holder.sumText = (TextView) ResUtil.findView(activity, convertView, "af_card_sum");
			holder.timeText = (TextView) ResUtil.findView(activity, convertView, "af_card_time");
			holder.titleText = (TextView) ResUtil.findView(activity, convertView, "af_card_title");
			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}

		// A permanent card, or one with a start or end time of 0, shows the af_date_used2 text
		// instead of a formatted start–end range.
		if (info.isPermanent() || info.getStartTime() == 0 || info.getEndTime() == 0) {
			holder.timeText.setText(ZenvoNoPaySDK.getString("af_date_used2"));
		}
		else {
			holder.timeText.setText(String.format(Locale.ENGLISH, ZenvoNoPaySDK.getString("af_date_used"), CommonUtil.formatDate(info.getStartTime()), CommonUtil.formatDate(info.getEndTime())));
		}
		// Type 1 shows the game name and the state icon, and hides the rule; type 2 shows the game
		// range and the rule, and hides the icon. Any other type sets none of these, so a recycled
		// row keeps the previous card's values for them.
		if (info.getType() == 1) {
			holder.gameText.setText(ZenvoNoPaySDK.getString("af_gift_game") + info.getGameName());
			holder.stateIcon.setVisibility(View.VISIBLE);
			holder.ruleText.setVisibility(View.GONE);
		}
		else if(info.getType() == 2){
			holder.gameText.setText(ZenvoNoPaySDK.getString("af_gift_game") + info.getGameRange());
			holder.stateIcon.setVisibility(View.GONE);
			holder.ruleText.setVisibility(View.VISIBLE);
			holder.ruleText.setText(info.getRule());
		}
		holder.titleText.setText(info.getTitle());
		// Math.round drops the fraction, so an amount of 9.5 shows as ¥10.
		holder.sumText.setText("¥" + Math.round(info.getAmount()));
		return convertView;
	}

	/**
	 * Views looked up once per inflated row and kept in its tag, so recycled rows skip the
	 * lookups.
	 */
	private static class CardViewHolder {
		public TextView titleText;
		public TextView gameText;
		public TextView ruleText;
		public TextView timeText;
		public TextView sumText;
		public ImageView stateIcon;
	}
}

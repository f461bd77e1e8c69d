/*
 * Shows a paged list of gifts for the current game, with a header showing the game's icon, its
 * name and highlighted gift counts. onCreateView inflates the layout and calls initViews, which
 * wires the list, its empty view and the adapter, then fires the first loadGifts. Each response is
 * URL-decoded and parsed. A non-empty first page replaces giftInfo, later pages are appended to
 * it, duplicate ids are dropped in place, and page advances. Load-more and the empty view's retry
 * both reset the empty view to state 0 and call loadGifts again with the current page.
 */
package com.zenvono.pay.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.adapter.GiftAdapter;
import com.zenvono.pay.listener.GiftListener;
import com.zenvono.pay.entity.GiftItem;
import com.zenvono.pay.entity.GiftListResult;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.ImageLoader;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.XListView;
import com.zenvono.pay.view.XListViewFooter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameGiftBagActivity extends BaseActivity implements GiftListener, EmptyView.NetErrorClickListener, XListView.IXListViewListener {
	private XListView listView;
	private GiftAdapter adapter;
	/**
	 * page is 1-based and advances only after a response that carries at least one gift, so a
	 * failed or empty load asks for the same page again.
	 */
	int page = 1;
	int pageSize = 5;

	UserInfo userInfo;

	private GiftListResult giftInfo;
	/**
	 * Static, so the last giftId received is shared by every instance of this activity.
	 */
	private static int giftId;

	public GameGiftBagActivity() {
		userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getAnfanTitle() {
		return ZenvoNoPaySDK.getString("af_gift");
	}

	@Override
	public View onCreateView() {
		ViewGroup root = (ViewGroup) inflateViewByXML("activity_gift_tab");
		giftInfo = new GiftListResult();
		names = new ArrayList<String>();
		
		initViews(root);
		return root;
	}

	EmptyView emptyView;

	private List<String> names;

	private void initViews(View root) {
		listView = (XListView) root.findViewById(ResUtil.getId(this, "anfan_list"));
		listView.setXListViewListener(this);

		emptyView = (EmptyView) root.findViewById(ResUtil.getId(this, "empty_view"));
		listView.setEmptyView(emptyView);
		emptyView.setEmptyText(getAnfanTitle());

		// Pull-to-refresh is off, so only load-more and the empty view's retry drive paging, and
		// onRefresh stays empty.
		listView.setPullRefreshEnable(false);

		emptyView.setNetErrorListener(this);
		emptyView.changeEmptyViewState(0);

		adapter = new GiftAdapter(this, this);
		listView.setAdapter(adapter);

		loadGifts();
	}

	/**
	 * Views are looked up on the activity content rather than on root, so this must run after the
	 * layout is attached. data.gameInfo is read without a check, and loadGifts only calls this
	 * once result.data is non-null. Each highlight starts just past the first colon: for "Today:
	 * 12", indexOf gives 5, so the span covers index 6 to the end. With no colon, indexOf gives -1
	 * and the whole text is highlighted.
	 */
	private void showGiftInfo(GiftListResult giftListResult) {
		ImageView icon = (ImageView) findViewById(ResUtil.getId(this, "icon"));
		if (giftListResult != null) {
			GiftListResult.GameInfo gameInfo = giftListResult.data.gameInfo;
			ImageLoader.getInstance(this).displayImage(gameInfo.iconUrl, icon);
			
			TextView name = (TextView) findViewById(ResUtil.getId(this,"tv_name"));
			name.setText(gameInfo.name);

			String update = String.format(Locale.ENGLISH, ZenvoNoPaySDK.getString("af_gift_today_add_num"),
					giftListResult.data.addNum);
			int startIndex_update = update.indexOf(":") + 1;
			TextView updateView = (TextView) findViewById(ResUtil.getId(this,"tv_update"));
			updateView.setText(buildHighlightText(update, startIndex_update, update.length()));
			
			String hot = String.format(Locale.ENGLISH, ZenvoNoPaySDK.getString("af_gift_num"), giftListResult.data.totalNum);
			int startIndex_hot = hot.indexOf(":") + 1;
			TextView hotView = (TextView) findViewById(ResUtil.getId(this,"tv_total"));
			hotView.setText(buildHighlightText(hot, startIndex_hot, hot.length()));
			
		}
	}

	@Override
	protected void onLoadData() {

	}

	protected void loadGifts() {
		ServerApi.getGifts(ParamsMap.builder(ApiHelper.protocol).put("page", String.valueOf(page)).put("count", String.valueOf(pageSize)).create(), null,
				new BaseRequestCallback(this) {
					@Override
					public void onBusinessResult(int status, String data) {
						
						// The footer is stopped first, so it stops spinning whatever the response
						// turns out to be.
						listView.stopLoadMore();
						LogUtil.e(tag, "礼包数据为：" + data);
						try {
							// A decode or parse exception falls into the catch below and is
							// reported as failedOnError with code 0.
							String decoded = URLDecoder.decode(data,"UTF-8");
							LogUtil.i(tag, "obj----" + decoded);
							GiftListResult result = GiftListResult.parse(status, decoded);
							if (result != null) {
								if (result.data != null) {
									giftId = result.data.giftId;
									
									showGiftInfo(result);
									
									if (result.data.gifts != null && result.data.gifts.size() > 0) {
										if (page == 1) {
											// The first page replaces the holder wholesale, and
											// later pages append into this result's gift list.
											giftInfo = result;
										} else {
											giftInfo.data.gifts.addAll(result.data.gifts);
										}
										// removeDuplicates edits giftInfo's list in place and
										// returns that same list to the adapter.
										adapter.setData(removeDuplicates(giftInfo));
										page++;
										// A total not divisible by 5 is taken as a short last
										// page. For example, 5 then 3 gifts gives 8, and 8%5=3
										// turns loading off. Exactly 10 keeps it on, and the next
										// empty page ends it through the else branch. The count is
										// taken after duplicates are removed.
										if(giftInfo.data.gifts.size()%5!=0){
											listView.setPullLoadEnable(false);
											listView.getFooterView().setState(XListViewFooter.STATE_NO_MORE);
										}
									} else {
										if (page == 1) {
											emptyView.changeEmptyViewState(3);
										} else {
											emptyView.changeEmptyViewState(2);
											listView.setPullLoadEnable(false);
											listView.getFooterView().setState(XListViewFooter.STATE_NO_MORE);
										}
									}
								} else {
									// A null parse result or missing data is handled like a
									// request error, with code 0 and the raw response as the
									// message.
									failedOnError(0, data);
								}
							} else {
								failedOnError(0, data);
							}

						} catch (Exception e) {
							e.printStackTrace();
							failedOnError(0, data);
						}
					}

					@Override
					public void beginOnNetWork() {

					}

					@Override
					public void failedOnError(int errorCode, String errorMsg) {
						LogUtil.i(tag, "error----" + errorMsg);
						// A failed first page replaces the list with the empty view: state 3 when
						// the network is up, state 1 when it is down. Later pages keep the shown
						// items and only mark the footer.
						if (page == 1) {
							if (CommonUtil.isNetworkAvailable(GameGiftBagActivity.this)) {
								emptyView.changeEmptyViewState(3);
							} else {
								emptyView.changeEmptyViewState(1);
							}
						} else {
							// 加载出错；设置footerview
							listView.getFooterView().setState(XListViewFooter.STATE_LOAD_FAILURE);
						}
					}
				});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// 重置emptyview
		emptyView.changeEmptyViewState(0);
		loadGifts();
	}

	@Override
	protected void onMyClick(View v) {

	}

	/**
	 * Colors text from start (inclusive) to end (exclusive) with one fixed color; the text itself
	 * is unchanged.
	 */
	public SpannableStringBuilder buildHighlightText(String text, int start, int end) {
		int highlightColor = Color.parseColor("#f95903");
		SpannableStringBuilder res = new SpannableStringBuilder(text);
		res.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return res;
	}

	@Override
	public void onRefreshNeeded(GiftItem item) {
		LogUtil.e("GameGiftBagActivity", "需要刷新的数据:" + item.toString());
		// Flags the item and redraws the whole list so the adapter can render the flag.
		if (item != null) {
			item.needsRefresh = true;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNetErrorClick(View view) {
		// Retry from the empty view: it resets to state 0 and reloads the same page number.
		emptyView.changeEmptyViewState(0);
		loadGifts();
	}
	
	/**
	 * In-place O(n²) pass. For each i, j scans from the end down to i+1 and removes later entries
	 * with the same id. Walking j backwards keeps removals from shifting indices not yet visited.
	 * For example, ids [4,7,4,4] at i=0 lose indices 3 and 2, giving [4,7]. Empty or one-item
	 * lists skip the loop entirely.
	 */
	private List<GiftItem> removeDuplicates(GiftListResult info) {
		List<GiftItem> gifts = info.data.gifts;
		for (int i = 0; i < gifts.size() - 1; i++) {
			for (int j = gifts.size() - 1; j > i; j--) {
				if (gifts.get(j).id == gifts.get(i).id) {
					gifts.remove(j);
				}
			}
		}
		return gifts;
	}

}

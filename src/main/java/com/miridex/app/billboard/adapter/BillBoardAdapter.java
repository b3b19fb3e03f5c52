/*
 * Feeds a ranked leaderboard list, one row per BillBoardObject, showing rank, avatar, nick name,
 * account, category, trade amount and a trend arrow. Tapping a row opens TimeLimitDetailActivity
 * with that entry's oaid. The caller supplies data through setBillBoards and marks completion with
 * setLoadingDone. While the list is null or empty, the list shows no rows until loading is marked
 * done, and then one full-height no-data row. Two view types keep recycled data rows separate from
 * that placeholder.
 */
package com.miridex.app.billboard.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miridex.app.R;
import com.miridex.app.billboard.bean.BillBoardObject;
import com.miridex.app.timelimit.TimeLimitDetailActivity;
import com.miridex.app.util.ImageLoaderUtil;

import java.util.List;

public class BillBoardAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private List<BillBoardObject> billBoards;
	/**
	 * Separates "still loading" (no rows) from "loaded but empty" (one placeholder row) when the
	 * list is null or empty.
	 */
	private boolean loadingDone = false;

	public BillBoardAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// Example: 5 entries give 5; an empty list gives 0 while loadingDone is false and 1 once
		// it is true.
		if (billBoards != null && billBoards.size() != 0) {
			return billBoards.size();
		} else {
			if (!loadingDone) {
				return 0;
			} else {
				//返回无结果布局
				return 1;
			}
		}
	}

	@Override
	public BillBoardObject getItem(int position) {
		// Returns null for positions past the end, such as the single placeholder position when
		// the list is empty.
		return (billBoards != null && position <= billBoards.size() - 1) ? billBoards.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type depends only on whether data exists, not on position, so with data every row is
		// type 1 and the placeholder is type 0.
		return (billBoards != null && billBoards.size() != 0) ? 1 : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (getItemViewType(position) == 0) {
			// The placeholder is inflated fresh each time, ignoring convertView, and stretched to
			// the parent's current height so the no-data layout fills the list.
			view = LayoutInflater.from(context).inflate(R.layout.list_view_no_data_item_view, parent, false);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.height = parent.getHeight();
			view.setLayoutParams(layoutParams);
		} else {
			view = convertView;
			Holder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.bill_board_list_item, parent, false);
			}
			// The tag holds the cached child views; a recycled row already has one, so
			// findViewById runs only once per inflated row.
			holder = (Holder) view.getTag();
			if (holder == null) {
				holder = new Holder();
				holder.rankTextView = (TextView) view.findViewById(R.id.bill_board_list_item_rank_text_view);
				holder.avatarImageView = (ImageView) view.findViewById(R.id.bill_board_list_item_avatar_image_view);
				holder.nickNameTextView = (TextView) view.findViewById(R.id.bill_board_list_item_nick_name_text_view);
				holder.accountTextView = (TextView) view.findViewById(R.id.bill_board_list_item_account_text_view);
				holder.categoryTextView = (TextView) view.findViewById(R.id.bill_board_list_item_category_text_view);
				holder.tradeAmountTextView = (TextView) view.findViewById(R.id.bill_board_list_item_trade_amount_text_view);
				holder.rankDeltaImageView = (ImageView) view.findViewById(R.id.bill_board_list_item_rank_delta_image_view);
				view.setTag(holder);
			}
			BillBoardObject billBoard = getItem(position);
			//排名
			int rank = 0;
			// A missing or non-numeric rank leaves rank at 0, and such rows, like any rank below
			// 1, show an empty rank text.
			if (!TextUtils.isEmpty(billBoard.rank)) {
				try {
					rank = Integer.parseInt(billBoard.rank);
				} catch (Exception e) {
					
				}
			}
			if (rank > 0) {
				holder.rankTextView.setText(billBoard.rank);
				//排名设置颜色
				if (rank == 1) {
					holder.rankTextView.setTextColor(Color.argb(255, 252, 70, 30));
				} else if (rank == 2) {
					holder.rankTextView.setTextColor(Color.argb(255, 255, 150, 0));
				} else if (rank == 3) {
					holder.rankTextView.setTextColor(Color.argb(255, 207, 169, 114));
				} else {
					holder.rankTextView.setTextColor(Color.argb(255, 191, 191, 191));
				}
			} else {
				holder.rankTextView.setText("");
			}
			//头像
			ImageLoaderUtil.updateImage(holder.avatarImageView, billBoard.pic, R.drawable.user_default);
			holder.nickNameTextView.setText(billBoard.nick_name);
			//设置帐号
			holder.accountTextView.setText(billBoard.ofc_account);
			//设置信息分类
			holder.categoryTextView.setText(billBoard.category);
			//设置交易额
			holder.tradeAmountTextView.setText(billBoard.worth);
			//排名趋势
			if ("1".equals(billBoard.trend)) {
				holder.rankDeltaImageView.setImageResource(R.drawable.rank_up_arrow);
				holder.rankDeltaImageView.setVisibility(View.VISIBLE);
			} else if ("2".equals(billBoard.trend)) {
				holder.rankDeltaImageView.setImageResource(R.drawable.rank_down_arrow);
				holder.rankDeltaImageView.setVisibility(View.VISIBLE);
			} else {
				holder.rankDeltaImageView.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}
	
	/**
	 * Caches a data row's child views and is stored as that row's tag.
	 */
	private static class Holder {
		private TextView rankTextView;
		private ImageView avatarImageView;
		private TextView nickNameTextView;
		private TextView accountTextView;
		private TextView categoryTextView;
		private TextView tradeAmountTextView;
		private ImageView rankDeltaImageView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks do nothing while there is no data, which also covers the placeholder row.
		if (billBoards != null && billBoards.size() != 0) {
			// The clicked position is shifted down by one before lookup, so list position 1 opens
			// the first entry.
			BillBoardObject billBoard = getItem(position - 1);
			Intent intent = new Intent(context, TimeLimitDetailActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("oaid", billBoard.oaid);
			context.startActivity(intent);
		}
	}

	public List<BillBoardObject> getBillBoards() {
		return billBoards;
	}

	public void setLoadingDone(boolean loadingDone) {
		this.loadingDone = loadingDone;
	}

	public void setBillBoards(List<BillBoardObject> billBoards) {
		// Stores the list reference without copying it; the list view redraws only after
		// notifyDataSetChanged is called.
		this.billBoards = billBoards;
	}
}

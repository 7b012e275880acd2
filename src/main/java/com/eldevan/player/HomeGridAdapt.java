/*
 * Turns a list of AudType entries into grid tiles for the home screens. getView inflates
 * item_audtype only when no recycled view is given, keeps its children in an AudTypeView holder
 * stored as the view's tag, fills title and count, and picks the tile background and icon from the
 * entry's style. renderAudView then decides which of the normal, add and more sub-layouts shows.
 * Style codes 0 to 9 index both drawable arrays and match the positions in FileUtils.RUYIAUDTYPE.
 */
package com.eldevan.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.player.model.AudType;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapt extends BaseAdapter {
	
	/** 所有音乐  */
	public static final int AUD_SUOYOU = 0;
	
	/***戏曲*/
	public static final int AUD_XIQU = 1;
	
	/***评书**/
	public static final int AUD_PINGSHU = 2;
	
	/**相声**/
	public static final int AUD_XIANGSHENG = 3;
	
	/**更多**/
	public static final int MORE_AUD = 4;
	
	/***添加音乐**/
	public static final int ADD_AUD = 5;
	
	/***儿童**/
	public static final int AUD_ERTONG = 6;
	
	/**老歌**/
	public static final int AUD_LAOGE = 7;
	
	/**其他**/
	public static final int AUD_QITA = 8;
	
	/**
	 * Style for a custom config; it shares the add tile background and gets its own text colours
	 * in renderAudView.
	 */
	public static final int ADD_OTHER_AUD = 9;
	
	
	
	private List<AudType> audTypes = new ArrayList<AudType>();
	
	private Context context;
	
	/**
	 * Tile backgrounds indexed by style; a style outside 0 to 9 makes getView throw
	 * ArrayIndexOutOfBoundsException here, before the icon is chosen.
	 */
	private static final int defaultBg[] = {
		R.drawable.sel_suoyou,
		R.drawable.sel_xiqu,
		R.drawable.sel_pingshu,
		R.drawable.sel_xiangsheng,
		R.drawable.sel_gengduofeilie,
		R.drawable.sel_add,
		R.drawable.sel_ertong,
		R.drawable.sel_laoge,
		R.drawable.sel_qita,
		R.drawable.sel_add,
	};
	
	/**
	 * Icons indexed by style, read by getCategory_Img_ID only for children, old songs and other;
	 * its switch hard-codes the remaining styles.
	 */
	private static final int category_src[] = {
		R.drawable.icon_allsong,
		R.drawable.icon_traditional_opera,
		R.drawable.icon_storytelling,
		R.drawable.icon_crosstalk,
		R.drawable.sel_white,
		R.drawable.icon_allsong,
		R.drawable.icon_children_songs,
		R.drawable.icon_older_songs,
		R.drawable.icon_other_songs,
		R.drawable.icon_allsong,
	};
	
	/**
	 * View holder kept as the row's tag so a recycled row skips the findViewById lookups.
	 */
	private final class AudTypeView {
		TextView audTypeText;
		TextView audCountText;
		RelativeLayout addLayout;
		LinearLayout wholeLayout;
		RelativeLayout moreLayout;
		RelativeLayout normalLayout;
		ImageView category_img;
	}
	
	public HomeGridAdapt(List<AudType> audTypes, Context context) {
		this.audTypes = audTypes;
		this.context =context;
	}

	@Override
	public int getCount() {
		return audTypes.size();
	}

	@Override
	public AudType getItem(int position) {
		return audTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list is reordered or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call but is replaced by the tag when convertView is
		// recycled, so only new rows keep it.
		AudTypeView audTypeView = new AudTypeView();
		if(null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_audtype, null);
			audTypeView.wholeLayout = (LinearLayout)convertView.findViewById(R.id.wholelayout);
			audTypeView.normalLayout = (RelativeLayout)convertView.findViewById(R.id.normal_layout);
			audTypeView.addLayout = (RelativeLayout)convertView.findViewById(R.id.add_layout);
			audTypeView.moreLayout = (RelativeLayout)convertView.findViewById(R.id.more_layout);
			audTypeView.audTypeText = (TextView)convertView.findViewById(R.id.aud_type_name);
			audTypeView.audCountText = (TextView)convertView.findViewById(R.id.aud_type_count);
			audTypeView.category_img = (ImageView)convertView.findViewById(R.id.category_img);
			convertView.setTag(audTypeView);
		}else {
			audTypeView = (AudTypeView)convertView.getTag();
		}
		AudType audType = audTypes.get(position);
		audTypeView.audTypeText.setText(audType.getTitle());
		
		audTypeView.audCountText.setText(audType.getCount());

		// Background and icon are set on every call, so a recycled tile does not keep the previous
		// style's drawables.
		audTypeView.wholeLayout.setBackgroundResource(defaultBg[audType.getStyle()]);
		audTypeView.category_img.setBackgroundResource(this.getCategory_Img_ID(audType.getStyle()));
		
		renderAudView(audType, audTypeView);
		return convertView;
	}
	
	
	private int getCategory_Img_ID( int style){
		int id = 0;
		// ADD_AUD has no case and lands in default, so its icon background is cleared with
		// resource 0; MORE_AUD gets icon_allsong here although category_src holds a different
		// drawable at index 4.
		switch (style) {
		case AUD_SUOYOU:
		case MORE_AUD:
		case ADD_OTHER_AUD:
			id = R.drawable.icon_allsong;
			break;
		case AUD_XIQU:
			id = R.drawable.icon_traditional_opera;
			break;
		case AUD_PINGSHU:
			id = R.drawable.icon_storytelling;
			break;
		case AUD_XIANGSHENG:
			id = R.drawable.icon_crosstalk;
			break;
		case AUD_ERTONG:
			id = category_src[AUD_ERTONG];
			break;
		case AUD_LAOGE:
			id = category_src[AUD_LAOGE];
			break;
		case AUD_QITA:
			id = category_src[AUD_QITA];
			break;

		default:
			 id = 0;
			break;
		}
		
		 return id;
	}
	
	private void renderAudView(AudType audType, AudTypeView audTypeView) {
		int style = audType.getStyle();
		// Each handled branch sets all three sub-layout visibilities because rows are recycled; a
		// style outside the switch keeps whatever the recycled row last showed.
		switch (style) {
		case HomeGridAdapt.AUD_SUOYOU:
		case HomeGridAdapt.AUD_XIQU:
		case HomeGridAdapt.AUD_PINGSHU:
		case HomeGridAdapt.AUD_XIANGSHENG:
		case HomeGridAdapt.AUD_ERTONG:
		case HomeGridAdapt.AUD_LAOGE:
		case HomeGridAdapt.AUD_QITA:
			audTypeView.addLayout.setVisibility(View.GONE);
			audTypeView.moreLayout.setVisibility(View.GONE);
			audTypeView.normalLayout.setVisibility(View.VISIBLE);
			audTypeView.audTypeText.setTextColor(context.getResources().getColor(R.color.white));
			audTypeView.audCountText.setTextColor(context.getResources().getColor(R.color.white));
			break;
		case HomeGridAdapt.ADD_AUD:
			audTypeView.addLayout.setVisibility(View.VISIBLE);
			audTypeView.moreLayout.setVisibility(View.GONE);
			audTypeView.normalLayout.setVisibility(View.GONE);
			break;
		case HomeGridAdapt.MORE_AUD:
			audTypeView.addLayout.setVisibility(View.GONE);
			audTypeView.moreLayout.setVisibility(View.VISIBLE);
			audTypeView.normalLayout.setVisibility(View.GONE);
			break;
		case HomeGridAdapt.ADD_OTHER_AUD:
			audTypeView.addLayout.setVisibility(View.GONE);
			audTypeView.moreLayout.setVisibility(View.GONE);
			audTypeView.normalLayout.setVisibility(View.VISIBLE);
			// The normal styles set these text colors back to the layout's white.
			audTypeView.audTypeText.setTextColor(context.getResources().getColor(R.color.aud_other_add_color));
			audTypeView.audCountText.setTextColor(context.getResources().getColor(R.color.aud_other_count_color));
			break;
		default:
			break;
		}
	}
	
	
	
	
	/***更新数据源**/
	public void refreshDataset(List<AudType> audTypes) {
		// Only the reference is swapped and nothing here notifies the grid, so the caller follows
		// with notifyDataSetChanged to redraw.
		this.audTypes = audTypes;
	}

}

/*
 * Binds a list of AudDir entries to rows of a list view, with one item_auddir row per entry.
 * getView inflates a row only when no recycled view is passed in, keeps its child views in an
 * AudDirView holder stored as the row's tag, and then sets every visible property from the entry
 * on each call, so a reused row keeps nothing from the entry it showed before. A row's icon comes
 * from one of three sources: the AUDDIR_ICON and AUDDIR_BACKGROUND tables, reached through the two
 * lookup methods when the entry's background string is a type name; an image file decoded from
 * that string; or the last table entries when the string is null.
 */
package com.eldevan.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.player.model.AudDir;
import com.eldevan.player.model.AudType;

import java.io.File;
import java.util.List;
import java.util.Map;

public class AudDirListAdapt extends BaseAdapter {

    private final static String TAG = "AudDirListAdapt";
    /**
     * Background colours for the icon area, indexed by the AudType constants in
     * getAudBackgroundByConfigName. It has ten entries. AudType.ADD_AUD picks the fallback entry,
     * and getView uses the last entry when an entry has no background.
     */
    private final static int[] AUDDIR_BACKGROUND = {R.color.background_suoyou_nomal, R.color.background_xiqu_nomal,
            R.color.background_pingshu_nomal, R.color.background_xiangsheng_nomal, R.color.background_gengduoleibie_nomal,
            R.color.background_tianjia_nomal, R.color.background_ertong_nomal, R.color.background_laoge_nomal, R.color.background_qita_nomal,
            R.color.background_tianjia_nomal};

    /**
     * Same index order as AUDDIR_BACKGROUND. The null-cover branch in getView reads the last entry.
     */
    private final static int[] AUDDIR_ICON = {R.drawable.icon_allsong, R.drawable.icon_traditional_opera, R.drawable.icon_storytelling,
            R.drawable.icon_crosstalk, R.drawable.sel_white, R.drawable.icon_allsong, R.drawable.icon_children_songs,
            R.drawable.icon_older_songs, R.drawable.icon_other_songs, R.drawable.icon_allsong};

    /**
     * Held by reference, not copied. getCount, getItem and getView read it directly, so changes to
     * the caller's list appear on the next notifyDataSetChanged.
     */
    private List<AudDir> audDirList;
    private Context context;
    /**
     * Static, so every instance of the adapter shares one map, and it can be reached without an
     * instance.
     */
    public static Map<Integer, File> isSelected;

    public AudDirListAdapt(List<AudDir> audDirList, Context context) {
        this.audDirList = audDirList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return audDirList.size();
    }

    @Override
    public Object getItem(int location) {
        return audDirList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is built on every call, but when convertView is reused it is replaced by
        // the holder already stored in the row's tag.
        AudDirView audDirView = new AudDirView();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_auddir, null);
            audDirView.audDirLayout = (RelativeLayout) convertView.findViewById(R.id.auddir_layout);
            audDirView.audDirIconLayout = (RelativeLayout)convertView.findViewById(R.id.auddir_icon_layout);
            audDirView.audDirIcon = (ImageView) convertView.findViewById(R.id.auddir_icon);
            audDirView.user_auddir_icon=(ImageView)convertView.findViewById(R.id.user_auddir_icon);
            audDirView.audDirItem = (TextView) convertView.findViewById(R.id.auddir_item);
            audDirView.audDirCount = (TextView) convertView
                    .findViewById(R.id.auddir_count);
            audDirView.standard_layout = (RelativeLayout) convertView
                    .findViewById(R.id.standard_layout);
            audDirView.audDirSelected = (CheckBox) convertView
                    .findViewById(R.id.auddir_selected);
            audDirView.add_layout = (RelativeLayout) convertView
                    .findViewById(R.id.add_layout);
            // Storing the holder as the tag lets later calls for this recycled row skip the
            // findViewById lookups.
            convertView.setTag(audDirView);
        } else {
            audDirView = (AudDirView) convertView.getTag();
        }
        String cover;
        AudDir audDir = audDirList.get(position);
        cover = audDir.getBackground();
        // Both image views are cleared first. Otherwise a recycled row could keep the bitmap of
        // the entry it showed before, for example when decodeFile below returns null.
        audDirView.audDirIcon.setImageBitmap(null);
        audDirView.user_auddir_icon.setImageBitmap(null);
        if (null != cover) {
            // When isRuyiAudTypeName accepts the value it is treated as a built-in type name. Otherwise it is
            // treated as a path to an image file.
            if (FileUtils.isRuyiAudTypeName(cover)) {
                // Only names accepted by isRuyiAudTypeName reach the lookup methods here, so their
                // fallback branches are not taken on this path.
                audDirView.audDirIconLayout.setBackgroundResource(getAudBackgroundByConfigName(audDir.getBackground()));
                audDirView.user_auddir_icon.setVisibility(View.GONE);
                audDirView.audDirIcon.setVisibility(View.VISIBLE);
                audDirView.audDirIcon.setBackgroundResource(getAudIconByConfigName(audDir.getBackground()));
            } else {
                audDirView.user_auddir_icon.setVisibility(View.VISIBLE);
                audDirView.audDirIcon.setVisibility(View.GONE);
                // BitmapFactory.decodeFile returns null for a missing or undecodable file, and in
                // that case the user icon stays blank because it was cleared above.
                Bitmap bm = BitmapFactory.decodeFile(cover);
                audDirView.user_auddir_icon.setImageBitmap(bm);
            }
        } else {
            // With no background, the row gets the last entry of each table:
            // background_tianjia_nomal and icon_allsong.
            audDirView.audDirIconLayout.setBackgroundResource(AUDDIR_BACKGROUND[AUDDIR_BACKGROUND.length - 1]);
            audDirView.user_auddir_icon.setVisibility(View.GONE);
            audDirView.audDirIcon.setVisibility(View.VISIBLE);
            audDirView.audDirIcon.setBackgroundResource(AUDDIR_ICON[AUDDIR_ICON.length - 1]);
        }
        audDirView.audDirItem.setText(audDir.getName());
        audDirView.audDirCount.setText(audDir.getCount());

        // The checkbox's visibility and its look are set separately. Selection is shown by
        // swapping the checkbox background drawable rather than through its checked state.
        if (audDir.getCheckIsHide()) {
            audDirView.audDirSelected.setVisibility(View.GONE);
        } else {
            audDirView.audDirSelected.setVisibility(View.VISIBLE);
        }
        if (audDir.getIsSelected()) {
            audDirView.audDirSelected
                    .setBackgroundResource(R.drawable.icon_select_pressed);
        } else {
            audDirView.audDirSelected
                    .setBackgroundResource(R.drawable.icon_select);
        }
        // Both branches set both layouts, so a recycled row that held an add entry goes back to
        // the standard layout, and the reverse.
        if (audDir.add) {
            audDirView.standard_layout.setVisibility(View.GONE);
            audDirView.add_layout.setVisibility(View.VISIBLE);
        }else
        {
            audDirView.standard_layout.setVisibility(View.VISIBLE);
            audDirView.add_layout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Case-insensitive match against RUYIAUDTYPE. Any name not listed, including entries 4 and 5,
     * maps to AUDDIR_ICON[AudType.ADD_AUD]. Throws if configName is null.
     */
    public int getAudIconByConfigName(String configName) {
        // The checks run in a fixed order and the first match wins. For example, a name that
        // equals RUYIAUDTYPE[AudType.AUD_ERTONG] ignoring case returns
        // AUDDIR_ICON[AudType.AUD_ERTONG].
        if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_SUOYOU])) {
            return AUDDIR_ICON[AudType.AUD_SUOYOU];
        } else if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_XIQU])) {
            return AUDDIR_ICON[AudType.AUD_XIQU];
        } else if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_PINGSHU])) {
            return AUDDIR_ICON[AudType.AUD_PINGSHU];
        } else if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_XIANGSHENG])) {
            return AUDDIR_ICON[AudType.AUD_XIANGSHENG];
        } else if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_ERTONG])) {
            return AUDDIR_ICON[AudType.AUD_ERTONG];
        } else if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_LAOGE])) {
            return AUDDIR_ICON[AudType.AUD_LAOGE];
        } else if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_QITA])){
            return AUDDIR_ICON[AudType.AUD_QITA];
        }else {
            // AudType.ADD_AUD is used only as an index into AUDDIR_ICON here, never as a name to
            // match.
            return AUDDIR_ICON[AudType.ADD_AUD];
        }
    }
    /**
     * Same matching as getAudIconByConfigName, but it returns background colours. Unlisted names
     * get AUDDIR_BACKGROUND[AudType.ADD_AUD].
     */
    public int getAudBackgroundByConfigName(String configName) {
        // getView passes the result to setBackgroundResource on the icon layout, so every branch
        // must return a colour resource id.
        if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_SUOYOU])) {
            return AUDDIR_BACKGROUND[AudType.AUD_SUOYOU];
        } else if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_XIQU])) {
            return AUDDIR_BACKGROUND[AudType.AUD_XIQU];
        } else if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_PINGSHU])) {
            return AUDDIR_BACKGROUND[AudType.AUD_PINGSHU];
        } else if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_XIANGSHENG])) {
            return AUDDIR_BACKGROUND[AudType.AUD_XIANGSHENG];
        } else if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_ERTONG])) {
            return AUDDIR_BACKGROUND[AudType.AUD_ERTONG];
        } else if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_LAOGE])) {
            return AUDDIR_BACKGROUND[AudType.AUD_LAOGE];
        } else if (configName.equalsIgnoreCase(FileUtils.RUYIAUDTYPE[AudType.AUD_QITA])){
            return AUDDIR_BACKGROUND[AudType.AUD_QITA];
        }else {
            return AUDDIR_BACKGROUND[AudType.ADD_AUD];
        }
    }

    /**
     * Holds the child views looked up once per inflated row. It lives as the row's tag for as long
     * as that row view is recycled.
     */
    private final class AudDirView {
        RelativeLayout audDirLayout;
        RelativeLayout audDirIconLayout;
        ImageView audDirIcon;
        ImageView user_auddir_icon;
        TextView audDirItem;
        TextView audDirCount;
        CheckBox audDirSelected;
        RelativeLayout standard_layout;
        RelativeLayout add_layout;
    }
}

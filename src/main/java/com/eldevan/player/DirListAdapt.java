/*
 * Binds a list of Dir entries to item_dir rows, keeping child views in a DirView holder stored as
 * the row's tag so recycled rows skip findViewById. Each bind writes the folder name, an audio
 * count computed by FileUtils.getAllMusicFromDir, and the selection state, drawn as a checkbox
 * background drawable. The checkbox is hidden when getIsHide is true.
 */
package com.eldevan.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.player.model.Dir;

import java.util.List;

public class DirListAdapt extends BaseAdapter {

    private static final String TAG = "DirListAdapt";
    private List<Dir> dirs;
    private Context context;

    public DirListAdapt(List<Dir> dirs, Context context) {
        this.dirs = dirs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dirs.size();
    }

    @Override
    public Object getItem(int location) {
        return dirs.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirView dirView = new DirView();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_dir, null);
            dirView.dirLayout = (RelativeLayout) convertView.findViewById(R.id.auddiritem_layout);
            dirView.dirItem = (TextView) convertView.findViewById(R.id.auddiritem_item);
            dirView.dirCount = (TextView) convertView
                    .findViewById(R.id.auddiritem_count);
            dirView.dirSelected = (CheckBox) convertView
                    .findViewById(R.id.auddiritem_selected);
            convertView.setTag(dirView);
        } else {
            dirView = (DirView) convertView.getTag();
        }
        Dir dir = dirs.get(position);
        dirView.dirItem.setText(dir.getFile().getName());
        // The count is recomputed from the folder on every bind and shown with the 首 suffix. For
        // example, a folder with 12 audio files shows "12首".
        dirView.dirCount.setText(FileUtils.getAllMusicFromDir(dir.getFile())
                .size() + "首");
        if (dir.getIsSelected()) {
            dirView.dirSelected
                    .setBackgroundResource(R.drawable.icon_select_pressed);
        } else {
            dirView.dirSelected.setBackgroundResource(R.drawable.icon_select);
        }
        // Both branches set visibility, so a recycled row never keeps the visibility of the folder
        // it showed before.
        if (dir.getIsHide()) {
            dirView.dirSelected.setVisibility(View.GONE);
        } else {
            dirView.dirSelected.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private final class DirView {
        RelativeLayout dirLayout;
        TextView dirItem;
        TextView dirCount;
        CheckBox dirSelected;
    }
}

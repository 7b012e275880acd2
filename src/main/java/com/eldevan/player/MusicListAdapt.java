/*
 * Adapts a list of files to a ListView, one row per file, showing the file name without its
 * extension through FileUtils. The list is kept by reference, not copied.
 */
package com.eldevan.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * 音频文件列表适配器：每行显示一首歌曲的名称（不带扩展名）
 */
public class MusicListAdapt extends BaseAdapter {

	private Activity context;
	private List<File> musics;

	public MusicListAdapt(Activity context, List<File> musics) {
		this.context = context;
		this.musics = musics;
	}

	@Override
	public int getCount() {
		return musics.size();
	}

	@Override
	public Object getItem(int position) {
		return musics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so an id does not follow its file when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given; the cast below needs the root of item_music
		// to be a TextView.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_music, parent, false);
		}
		((TextView) convertView).setText(FileUtils.getNameExcludeExt(musics.get(position)));
		return convertView;
	}
}

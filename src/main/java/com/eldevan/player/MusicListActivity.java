/*
 * Shows a list of audio files and lets the user delete one after a long press. At creation,
 * doSelIntent picks the source from the optional configFile extra. A config file is read through
 * RuyiConfigOperation, any other path is treated as a directory, and with no extra every path in
 * the music database is used. The screen title follows that choice. Only paths that name existing
 * regular files reach musics, which musicAdapt displays; a confirmed delete goes through
 * MusicDeleteConfirm.
 */
package com.eldevan.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevan.player.database.PlayerDatabaseUtil;
import com.eldevan.player.utils.MyToast;
import com.eldevan.player.utils.RuyiConfigOperation;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Title: MusicListActivity.java</p>
 * <p>Description:音频文件列表界面</p>
 */
public class MusicListActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = "MusicListActivity";
	private Activity context;
	/**解如配置信息文件路径*/
	String configFile = null;
	/**音频文件列表适配器*/
	private MusicListAdapt musicAdapt;
	/**
	 * Long-click positions index this list directly, and refreshListView removes entries from it
	 * before it notifies musicAdapt.
	 */
	private List<File> musics = new ArrayList<File>();
	TextView titleView;
	ImageButton optionButton = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_music_list);
        this.context = this;
        titleView = (TextView)findViewById(R.id.musiclist_title);
        // doSelIntent also sets configFile and the title, so it must run after titleView is found;
        // paths that are missing or name directories are dropped here.
        for (String f : doSelIntent()) {
			File music = new File(f);
			if (music.isFile()) {
				musics.add(music);
			}
		}
        //适配器
        musicAdapt = new MusicListAdapt(this, musics);
        ListView musicView = (ListView)findViewById(R.id.musiclist_listview);
        //获取音频列表
        musicView.setAdapter(musicAdapt);
        //列表item监听
        musicView.setOnItemLongClickListener(this);
        //添加点击事件
        ImageButton backButton = (ImageButton)findViewById(R.id.musiclist_back);
        backButton.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				MusicListActivity.this.finish();
			}
		});
        //显示目录
        optionButton = (ImageButton)findViewById(R.id.musiclist_option);
        // configFile was filled in by doSelIntent above, so the option button stays visible only
        // when no extra was passed, that is, for the all-songs list.
        if(configFile !=null){
        	optionButton.setVisibility(View.GONE);
        }
        optionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        final AlertDialog alertDialog = builder.create();
		        alertDialog.show();
		        alertDialog.setCanceledOnTouchOutside(true);
		        alertDialog.setCancelable(true);
		        Window window = alertDialog.getWindow();
		        window.setContentView(R.layout.dialog_auddir_option);
		        TextView dirMusicText = (TextView)window.findViewById(R.id.auddiroption_listDir); 
		        TextView rescanText = (TextView)window.findViewById(R.id.auddiroption_rescan);
		        // The shared dialog layout shows only the list-directory entry here; choosing it
		        // closes both this screen and the dialog.
		        dirMusicText.setVisibility(View.VISIBLE);
		        rescanText.setVisibility(View.GONE);
		        dirMusicText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MusicListActivity.this.finish();
						alertDialog.cancel();
					}
				});
			}
		});
    }
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position indexes musics directly, which relies on the adapter showing musics in the same
		// order.
		final File music = musics.get(position);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_delete_file);
        TextView contentView = (TextView)window.findViewById(R.id.diadelete_content);
        String content = "您确定将\"" + FileUtils.getNameExcludeExt(music) + "\"删除吗？";
        contentView.setText(content);
        Button cancel  = (Button)window.findViewById(R.id.diadelete_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		}); 

        Button confirm = (Button)window.findViewById(R.id.diadelete_confirm);
        // The confirm handler receives this file and this dialog so it can close the dialog
        // whether the delete succeeds or fails.
        confirm.setOnClickListener(new MusicDeleteConfirm(music, alertDialog));
        return true;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	/**
	 * <p>Title:确认删除音频文件</p>
	 */
	class MusicDeleteConfirm implements View.OnClickListener{
		private File music;
		private AlertDialog alertDialog;
		public MusicDeleteConfirm(File music, AlertDialog alertDialog){
			this.music = music;
			this.alertDialog = alertDialog;
		}
		@Override
		public void onClick(View v) {
			// The file is removed first, then its rows in both music tables, then its entry in the
			// visible list. A file that stays on storage keeps its rows and its entry.
			if(!music.delete() && music.exists()){
				// Reached only when delete failed and the file still exists; a file that is
				// already absent falls through and counts as deleted.
				alertDialog.cancel();
				MyToast.show(context, "歌曲删除失败！");
				return;
			}
			//数据库更新
			removeOneMusic(music.getAbsolutePath());
			//列表刷新
			refreshListView(music);
			alertDialog.cancel();
			MyToast.show(context, "歌曲删除成功！");
		}
		
	}
	/**
	 * 执行意图
	 */
	private List<String> doSelIntent() {
		// A non-empty value that FileUtils.isConfigBystr accepts is read as a config file, any
		// other non-empty value as a directory, and null or empty falls back to the database.
		configFile = getIntent().getStringExtra("configFile");
		List<String> allMusicPaths = new ArrayList<String>();
		if(configFile !=null && !"".equalsIgnoreCase(configFile) && FileUtils.isConfigBystr(configFile)){
			// If the config path is not a regular file, the list stays empty and the title keeps
			// its layout text.
			File ruyiConfig = new File(configFile);
			if(ruyiConfig.isFile()){
				RuyiConfigOperation ruyiOperation = new RuyiConfigOperation(ruyiConfig);
				allMusicPaths = ruyiOperation.customMusicList();
				updateTitle(ruyiOperation.getTitle());
			}
		} else if(configFile !=null && !"".equalsIgnoreCase(configFile) && !FileUtils.isConfigBystr(configFile)){
			File condir = new File(configFile);
			allMusicPaths = FileUtils.getAllMusicFromDir(condir);
			updateTitle(condir.getName());
		} else {
			PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(this);
			allMusicPaths = pdu.listAllMusic();
			// Natural String order groups paths by folder, so /a/x.mp3 comes before /b/a.mp3.
			Collections.sort(allMusicPaths);
			updateTitle("所有歌曲");
		}
		return allMusicPaths;
	}
	/**
	 * 更新标题
	 */
	private void updateTitle(String title){
		titleView.setText(title);
	}
	/**
	 * 删除数据库中的音频
	 * @param musicPath
	 */
	private void removeOneMusic(String musicPath){
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(this);
		// Both deletions are keyed by the absolute path string that MusicDeleteConfirm passes in.
		pdu.deleteAllMusicByPath(musicPath);
		pdu.deleteOtherMusicByPath(musicPath);
	}
	/**
	 * 更新列表
	 */
	private void refreshListView(File music){
		// music was taken from this list, so remove(Object) finds it; notifyDataSetChanged then
		// redraws the rows.
		musics.remove(music);
		musicAdapt.notifyDataSetChanged();
	}
    @Override
	protected void onResume() {
		super.onResume();
		//统计应用启动数据
	    MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}
}

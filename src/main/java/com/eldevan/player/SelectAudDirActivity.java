/*
 * Shows a list of audio folders or config-defined collections and either returns the chosen
 * entries' file names to the caller or plays a tapped entry's playlist, depending on the
 * "clickAudType" extra. onResume calls initDataSource to rebuild the list from intent extras,
 * using database-stored config paths when "audType" is set and a recursive walk of external
 * storage when it is not. From the option dialog, a rescan starts ScanMusicTypeThread, which walks
 * the load paths, collects config files and music folders, rebuilds the MediaStore playlists and
 * posts progress to mHandler. The scan thread and the UI thread share configs, dirs and isBreak,
 * and the handler updates the rescan dialog through rescanWindow.
 */
package com.eldevan.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.player.database.PlayerDatabaseUtil;
import com.eldevan.player.model.AudDir;
import com.eldevan.player.model.Dir;
import com.eldevan.player.music.MusicUtils;
import com.eldevan.player.music.MusicUtils.ServiceToken;
import com.eldevan.player.utils.MyToast;
import com.eldevan.player.utils.RuyiConfigOperation;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectAudDirActivity extends Activity implements OnClickListener,OnItemClickListener {
	private static final String TAG="SelectAudDirActivity";
	private Context context;
	private AudDirListAdapt audDirAdapt;
	/**
	 * Backs the list adapter and is rebuilt by initDataSource; each item's selected flag is read
	 * both by the CHECKING message and by the add button.
	 */
	private List<AudDir> audDirs=new ArrayList<AudDir>();
	private MusicUtils musicUtils = new MusicUtils();
	private  ServiceToken mToken;
	List<String> musicList =new ArrayList<String>();
	RelativeLayout play_layout;
	private List<Dir> dirs=new ArrayList<Dir>();
	/**
	 * Comes from the "clickAudType" extra: 0 means selection mode, and HomeActivity.CLICK_CODE or
	 * HomeMoreActivity.CLICK_CODE means play mode; any other value makes a tap do nothing.
	 */
	int clickCode=0;
	/**
	 * Filled by getConfigFiles on the scan thread and read on the UI thread when SCANED arrives.
	 */
	private List<File> configs=new ArrayList<File>();
	AlertDialog rescanDialog=null;
	Window rescanWindow =null;
	/**
	 * Overwritten from the intent on each initDataSource; null when the extra is absent, which
	 * picks the storage walk and, in the option dialog, hides the rescan entry.
	 */
	String audType ="";
	boolean remove_add = false;
	Button moreButton = null;
	Button addButton = null;
	TextView dirTitle = null;
	LinearLayout audAddLayout = null;
	TextView audAddCount = null;
	ImageButton optionButton = null;
	private int musicCount = 0;
	/**
	 * Set by the rescan cancel button on the UI thread and read by the recursive walks on the scan
	 * thread, hence volatile.
	 */
	private volatile Boolean isBreak = false;
	
	public static final String CONFIG_FILE = "configFile";
	public static final String ADD_FILE = "addFile";
	public static final int AUDTYPE_RESPONSE = 2;
	private static final int ADDFILE_REQUEST = 1;
	
	/**
	 * Scratch field reused for each entry while a list is being built.
	 */
	AudDir audDir = null;
	
	private static final int SCANING = 1;   // 扫描文件 
	private static final int SCANED = 2;   // 扫描文件完毕
	private static final int NOSDCARD = 3;   // 没有SD卡
	private static final int CHECKING = 4;   // 选中的文件 
	
	/**
	 * Messages posted by the scan thread are handled here, so the dialog views are only touched on
	 * the thread that created the handler; SCANING and SCANED assume rescanWindow was set before
	 * the thread started.
	 */
	Handler mHandler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCANING:
				String fileName = (String)msg.obj;
				Log.d(TAG, TAG+"==rescanWindow="+rescanWindow);
				TextView rescanPath = (TextView)rescanWindow.findViewById(R.id.rescan_path);
				rescanPath.setText(fileName);
				break;
			case SCANED:
				View rescaningLayout = rescanWindow.findViewById(R.id.rescaning_layout);
				View rescanedLayout = rescanWindow.findViewById(R.id.rescaned_layout);
				rescaningLayout.setVisibility(View.GONE);
				rescanedLayout.setVisibility(View.VISIBLE);
				
				TextView rescanCount = (TextView)rescanWindow.findViewById(R.id.rescan_count);
				List<String> allList = new ArrayList<String>();
				// Each collected config is parsed again to total its songs; for two configs
				// holding 3 and 5 songs the text reads 发现8首歌曲！, then musicCount returns to 0 so
				// the next rescan starts from zero.
				for(File config : configs){
					RuyiConfigOperation ruyiconfig = new RuyiConfigOperation(config);
					allList= ruyiconfig.customMusicList();
					musicCount += allList.size();
				}
				rescanCount.setText("发现"+musicCount+"首歌曲！");
				musicCount = 0;
				break;
			case NOSDCARD:
				MyToast.show(context, "您未插入SD卡，请插入SD卡！");
				break;
			case CHECKING:
				int selectedCount = 0;
				for(AudDir aud : audDirs){
					if(aud.getIsSelected()){
						selectedCount += 1;
					}
				}
				audAddCount.setText("选中"+selectedCount+"个文件");
				enableConfirmButton(selectedCount);
				break;

			default:
				break;
			}
		}

	};
	
	/**
	 * Switches the add button's text colour between two resources, one for a non-zero selection
	 * count and one for zero.
	 */
	private void enableConfirmButton(int selectedCount){
		if(selectedCount !=  0){
			addButton.setTextColor(context.getResources().getColor(R.color.dirincaud_confirm_change));
		}else{
			addButton.setTextColor(context.getResources().getColor(R.color.dirincaud_confirm));
		}
	}
	/** 接收media播放状态广播 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.eldevan.player.metachanged")
					|| action.equals("com.eldevan.player.playstatechanged")) {
				MusicUtils.updateNowPlaying(SelectAudDirActivity.this);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_auddir);
		context=SelectAudDirActivity.this;
		
		play_layout =(RelativeLayout)findViewById(R.id.play_layout);
		ImageButton backButton = (ImageButton)findViewById(R.id.auddir_back);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The more button and the back button both just close the activity.
		moreButton = (Button)findViewById(R.id.auddir_more);
		moreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		audAddLayout = (LinearLayout)findViewById(R.id.auddir_add_layout);
		audAddCount = (TextView)findViewById(R.id.auddir_add_count);
		addButton = (Button)findViewById(R.id.auddir_add);
		addButton.setOnClickListener(this);
		dirTitle = (TextView)findViewById(R.id.auddir_title);
		optionButton = (ImageButton)findViewById(R.id.auddir_option);
		optionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final Builder builder = new Builder(context);
				final AlertDialog alertDialog=builder.create();
				alertDialog.show();
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.setCancelable(true);
				
				Window window=alertDialog.getWindow();
				window.setContentView(R.layout.dialog_auddir_option);
				TextView listMusicText = (TextView)window.findViewById(R.id.auddiroption_listMusic);
				TextView rescanText = (TextView)window.findViewById(R.id.auddiroption_rescan);
				// Without a collection type the dialog offers only the full music list; with one,
				// visibility is left as the layout defines it.
				if(audType == null){
					listMusicText.setVisibility(View.VISIBLE);
					rescanText.setVisibility(View.GONE);
				}
				listMusicText.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context,MusicListActivity.class);
						startActivity(intent);
						alertDialog.cancel();
					}
				});
				rescanText.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						alertDialog.cancel();
						// rescanDialog and rescanWindow are assigned before the thread starts so
						// that the handler's first SCANING message finds the window; isBreak is
						// reset so an earlier cancel does not stop this scan.
						rescanDialog = builder.create();
						rescanDialog.show();
						rescanWindow=rescanDialog.getWindow();
						rescanWindow.setContentView(R.layout.dialog_rescan);
						isBreak = false;
						final ScanMusicTypeThread scanMusicThread = new ScanMusicTypeThread();
				    	scanMusicThread.start();
				    	TextView cancelButton = (TextView)rescanWindow.findViewById(R.id.rescaning);
						cancelButton.setOnClickListener(new OnClickListener(){
							public void onClick(View v) {
								// The walks shown here stop on isBreak rather than on the
								// interrupt status.
								scanMusicThread.interrupt();
								isBreak = true;
								rescanDialog.cancel();
							}
						});
						TextView confirmButton = (TextView)rescanWindow.findViewById(R.id.rescaned);
						confirmButton.setOnClickListener(new OnClickListener(){
							public void onClick(View v) {
								// Confirming reloads the list so entries from the rescan appear.
								rescanDialog.cancel();
								//重新查询
								initDataSource();
							}
						});
					}
				});
			}
		});
		// The token is released in onDestroy; once connected, the now-playing bar is refreshed.
		mToken = MusicUtils.bindToService(this, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName classname, IBinder obj) {
				MusicUtils.updateNowPlaying(SelectAudDirActivity.this);
			}

			@Override
			public void onServiceDisconnected(ComponentName classname) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the add button uses this listener; it returns the file names of the selected
		// entries under "filenames" with result code AUDTYPE_RESPONSE.
		ArrayList<String> fileList = new ArrayList<String>();
		for(AudDir aud : audDirs){
			if(aud.getIsSelected()){
				fileList.add(aud.getFileName());
			}
		}
		Log.d(TAG, TAG+"===audDirsFiles="+fileList);
		// With nothing selected a toast is shown and the activity stays open without setting a
		// result.
		if(fileList.isEmpty()){
			MyToast.show(context, "请选择您要添加的项目！");
			return;
		}else{
			Intent intent = new Intent();
			intent.putStringArrayListExtra("filenames", fileList);
			this.setResult(AUDTYPE_RESPONSE,intent);
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		final AudDir audDir=(AudDir) audDirAdapt.getItem(position);
		// The trailing add entry opens DirIncAudListActivity, passing the current collection type
		// as CONFIG_FILE.
		if(audDir.add){
			Intent intent = new Intent(context,DirIncAudListActivity.class);
			intent.putExtra(CONFIG_FILE, audType);
			intent.putExtra(ADD_FILE, getString(R.string.select_folder));
			startActivity(intent);
		}else if(clickCode == 0){
			Log.d(TAG, TAG+"===itemclick="+position);
			CheckBox box = (CheckBox)view.findViewById(R.id.auddir_selected);
			// Toggles the flag, then the CHECKING message refreshes the count text and
			// notifyDataSetChanged redraws the check box.
			if(audDir.getIsSelected()){
				audDir.setIsSelected(false);
			}else{
				audDir.setIsSelected(true);
			}
			mHandler.sendEmptyMessage(CHECKING);
			audDirAdapt.notifyDataSetChanged();
		}else if(clickCode == HomeActivity.CLICK_CODE || clickCode == HomeMoreActivity.CLICK_CODE){
			// The playlist name is the last folder before the final slash:
			// "/sdcard/Music/Rock/a.cfg" gives tmp "/sdcard/Music/Rock" and the name "Rock", which
			// matches the folder-name playlists built by createHiddenFolder.
			String pathTotal = audDir.getFileName();
			String tmp = pathTotal.substring(0, pathTotal.lastIndexOf(
					"/"));
			Uri uri = Playlists.Members.getContentUri("external",
					MusicUtils.idForplaylist(context, tmp.substring(
							tmp.lastIndexOf("/") + 1)));
			Cursor memberCursor = null;
			try {
				memberCursor = context.getContentResolver().query(uri,
						null, null, null,Playlists.Members.PLAY_ORDER);
				// These lookups only confirm the columns exist; an IllegalArgumentException from
				// them reaches the outer catch and the tap ends silently, except that a missing
				// AUDIO_ID falls back to _ID.
				if (memberCursor != null && memberCursor.moveToFirst()) {
					memberCursor.getColumnIndexOrThrow(
							Playlists.Members.TITLE);
					memberCursor.getColumnIndexOrThrow(
							Playlists.Members.ARTIST);
					memberCursor.getColumnIndexOrThrow(
							Playlists.Members.DURATION);
					try {
						memberCursor.getColumnIndexOrThrow(
								Playlists.Members.AUDIO_ID);
					} catch (IllegalArgumentException ex) {
						memberCursor.getColumnIndexOrThrow(
								BaseColumns._ID);
					}
				}
				// The cursor is closed in the finally block right after this call, so
				// playAllInPlayer has to read what it needs before returning.
				MusicUtils.playAllInPlayer(this, memberCursor, 0);
			} catch (Exception e) {
				return;
			} finally {
				if (memberCursor != null) {
					memberCursor.close();
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so changes made in DirIncAudListActivity show on
		// return; the receiver registered here is unregistered in onPause.
		initDataSource();
		MusicUtils.updateNowPlaying(this);
		IntentFilter f = new IntentFilter();
		f.addAction("com.eldevan.player.playstatechanged");
		f.addAction("com.eldevan.player.metachanged");
		registerReceiver(mStatusListener, f);
	}
	
	private void initDataSource(){
		// Cleared first so repeated calls do not duplicate entries.
		audDirs.clear();
		Intent intent = getIntent();
		audType = intent.getStringExtra("audType");
		remove_add = intent.getBooleanExtra("removeAdd", false);
		Log.w("yg", "remove_add="+remove_add);
		clickCode = intent.getIntExtra("clickAudType", 0);
		if(audType != null){
			PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(this);
			String configPath = pdu.getOneScan(audType);
			if(configPath != ""){
				// The stored value holds comma-separated config paths, one list entry each;
				// "a.cfg,b.cfg" yields two entries.
				String[] configPathArray = configPath.split(",");
				for(String config : configPathArray){
					File configFile = FileUtils.getFileByConfig(config);
					RuyiConfigOperation ryco = new RuyiConfigOperation(configFile);
					String cover ;
					// With no cover in the config, the collection type string is used as the cover
					// instead.
					if(ryco.getCoverFile()!=""){
						cover = ryco.getCoverFile();
					}else{
						cover = audType;
					}
					// Play mode uses the six-argument constructor with an extra true flag and
					// shows the play bar; selection mode hides it.
					if(clickCode == HomeActivity.CLICK_CODE || clickCode == HomeMoreActivity.CLICK_CODE){
						play_layout.setVisibility(View.VISIBLE);
						audDir=new AudDir(cover , ryco.getTitle(),
								ryco.customMusicList().size(),false,true,config);
					}else{
						audDir=new AudDir(cover , ryco.getTitle(),
								ryco.customMusicList().size(),false,config);
						play_layout.setVisibility(View.GONE);
					}
					audDirs.add(audDir);
				}
			}
		}else{
			// Walks the whole external storage tree on this thread when no collection type was
			// given.
			getAudDir(getsdPath());//扫描含音乐的目录
		}
		// Unless "removeAdd" is true, an add entry is appended after all the real entries.
		if(remove_add == false){
			audDir = new AudDir(true);
			audDirs.add(audDir);
		}
		audDirAdapt=new AudDirListAdapt(audDirs,this);
		ListView audDirListView=(ListView) findViewById(R.id.auddir_listview);
		audDirListView.setAdapter(audDirAdapt);
		audDirListView.setOnItemClickListener(this);
		// Play mode hides the more button and the add bar and titles the screen from the config;
		// selection mode hides the option button instead.
		if(clickCode == HomeActivity.CLICK_CODE || clickCode == HomeMoreActivity.CLICK_CODE){
			moreButton.setVisibility(View.GONE);
			audAddLayout.setVisibility(View.GONE);
			if(audType != null){
				dirTitle.setText(FileUtils.getTitleByConfig(audType));
			}else{
				dirTitle.setText("所有歌曲");
			}
		}else{
			optionButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Compares against "mounted", the value of Environment.MEDIA_MOUNTED; when storage is not
	 * mounted it posts NOSDCARD so the toast is shown on the handler's thread.
	 */
	private  Boolean isExistSd() {
		Boolean b;
		/*  判断SD卡是否存在  */
		if (Environment.getExternalStorageState().equals(
                "mounted"))
		{
			b= true;
		}
		else
		{
			mHandler.sendEmptyMessage(NOSDCARD);
			b= false;
		}
		return b;
	}
	
	private File getsdPath() {
		return 	  Environment.getExternalStorageDirectory()	;
	}
	
	/**
	 * Recurses through every non-hidden folder and posts each entry name, hidden ones included, as
	 * SCANING progress; files that pass both FileUtils config checks are added to configs. The
	 * return value is always 0.
	 */
	private int getConfigFiles(File file)
	{
		File[] files = file.listFiles();
		// Once a cancel sets isBreak, every later call returns at once; a loop already running
		// still walks the rest of its own listing. An unreadable directory lists as null.
		if(isBreak || files == null){
			return 0;
		}else{		
			for(File f : files)
			{
				Message msg = new Message();
				msg.what = SCANING;
				msg.obj = f.getName();
				mHandler.sendMessage(msg);
				if (!f.getName().startsWith("."))
				{
					if (f.isFile())
					{
						if(FileUtils.isRuyiAudConfig(f) && FileUtils.isOneRuyiConfig(f, audType)){
							configs.add(f);
						}
					}
					else if (f.isDirectory())
					{
						getConfigFiles(f);
					}
				}
			}
		}
		return 0;
	}
	
	@SuppressWarnings("deprecation")
	private void getAudDir(File file)
	{
		File[] files = file.listFiles();
		// 无法读取的目录
		if (files == null) {
			return;
		}
		for (File f : files)
		{
			if (!f.getName().startsWith("."))
			{
				if (f.isDirectory())
				{
					// A folder with a config takes its title and count from the config and its
					// cover from the config or the config file name; without one, it uses the
					// folder name, the FileUtils count and a null cover.
					if(FileUtils.isIncludeMusic(f)){
						File configFile=FileUtils.hasIncludeConfig(f);
						if(configFile!=null){
							RuyiConfigOperation ryco=new RuyiConfigOperation(configFile);
							String cover ;
							if(ryco.getCoverFile()!=""){
								cover = ryco.getCoverFile();
							}else{
								cover = configFile.getName();
							}
							if(clickCode == HomeActivity.CLICK_CODE || clickCode == HomeMoreActivity.CLICK_CODE){
								audDir=new AudDir(cover , ryco.getTitle(),
										ryco.customMusicList().size(),false,true,configFile.getAbsolutePath());
							}else{
								audDir=new AudDir(cover , ryco.getTitle(),
										ryco.customMusicList().size(),false,configFile.getAbsolutePath());
							}
						}else{
							if(clickCode == HomeActivity.CLICK_CODE || clickCode == HomeMoreActivity.CLICK_CODE){
								audDir=new AudDir(null, f.getName(),FileUtils.getAudCountByDir(f),
										false,true,f.getAbsolutePath());
							}else{
								audDir=new AudDir(null, f.getName(),FileUtils.getAudCountByDir(f),
										false,f.getAbsolutePath());
							}
						}
						audDirs.add(audDir);
					}
					getAudDir(f);
				}
			}
		}
	}
	
	/**
	 * Collects every non-hidden folder that holds music into dirs, recursing into all non-hidden
	 * folders, for createHiddenFolder to turn into playlists.
	 */
	private void getAllDir(File file)
	{
		File[] files = file.listFiles();
		// 无法读取的目录，或扫描已取消
		if (files == null || isBreak) {
			return;
		}
		for (File f : files)
		{
			if (!f.getName().startsWith("."))
			{
				if (f.isDirectory())
				{
					if(FileUtils.isIncludeMusic(f)){
						dirs.add(new Dir(f));
					}
					getAllDir(f);
				}
			}
		}
	}
	
	/**
	 * Deletes every external playlist, then recreates one per folder name except three reserved
	 * names; each music file is matched to its MediaStore row by DATA path and added to the
	 * playlist, and files with no row are skipped.
	 */
	private void createHiddenFolder()
	{
		getContentResolver().delete(
                Playlists.EXTERNAL_CONTENT_URI, null, null);
		for (int i = 0; i < dirs.size(); i++)
		{
			Dir dir = dirs.get(i);

			long collectionId = MusicUtils.idForplaylist(context,
					dir.getFile().getName());

			// Each directory name becomes one playlist, created only when idForplaylist returns
			// NO_PLAYLIST for that name; directories sharing a name share one playlist.
			if (!"更多".equals(dir.getFile().getName())
					&& !"所有".equals(dir.getFile().getName())
					&& !"添加".equals(dir.getFile().getName()) && collectionId == MusicUtils.NO_PLAYLIST)
			{
				ContentValues values = new ContentValues(1);
				values.put(Playlists.NAME, dir.getFile()
						.getName());
				try
				{
					context.getContentResolver().insert(
							Playlists.EXTERNAL_CONTENT_URI, values);
				}
				catch (UnsupportedOperationException ex)
				{
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Looked up again so the id refers to the playlist just inserted rather than
			// NO_PLAYLIST.
			collectionId = MusicUtils.idForplaylist(context, dir
					.getFile().getName());

			musicList = FileUtils.getAllMusicFromDir(dir.getFile());

			for (int j = 0; j < musicList.size(); j++){
				String filePath = musicList.get(j);
				String selection = AudioColumns.DATA + " =?";   // 根据此条件查找资源
		        String[] selectionArg = {filePath};  // 查找项，也就是查找此列值为selection的内容 
		        Cursor tmpCursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,null,
	        			selection, selectionArg, null);
		        if (tmpCursor != null && tmpCursor.moveToFirst()) {
		        	long selectionId =tmpCursor.getLong(tmpCursor.getColumnIndex(BaseColumns._ID));
		        	long[] list = new long[] { selectionId };
		        	MusicUtils.addToPlaylist(SelectAudDirActivity.this, list, collectionId);
		        }
		        tmpCursor.close();
		        
			}
		}
	}

	/**
	 * Runs the rescan off the UI thread; it reports only through mHandler messages.
	 */
	class ScanMusicTypeThread extends Thread {
		public void run() {
			super.run();
			// If storage is missing, NOSDCARD has already been posted and the thread ends without
			// SCANED, so the dialog stays in its scanning layout.
			if(isExistSd() && getsdPath() != null)
			{
				// configs and dirs are cleared on each run so a rescan neither counts files nor
				// fills playlists with folders found earlier.
				configs.clear();
				dirs.clear();
				// Each load path is walked twice, once for config files and once for music
				// folders.
				List<String> pathList = FileUtils.getSdcardLoadList(context);
				if(pathList!=null&&pathList.size()>0)
				{
					for(int index=0;index<pathList.size();index++){
						File file=new File(pathList.get(index));
						getConfigFiles(file);
						
						getAllDir(file);
					}
				}
				// Playlists are built only after every load path has been walked, and SCANED is
				// sent last so the count shows once the work is done. A cancelled walk leaves the
				// playlists as they were.
				if (isBreak) {
					return;
				}
				createHiddenFolder();
				mHandler.sendEmptyMessage(SCANED);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate.
		MusicUtils.unbindFromService(mToken);
	}
	
	@Override
	  protected void onPause() {
	    super.onPause();
	    // The analytics pause pairs with the resume call in onPostResume; the receiver is
	    // unregistered here because onResume registers it again.
	    MobclickAgent.onPause(this);
	    unregisterReceiver(mStatusListener);
	  }

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// The analytics resume is reported here, after onResume has finished, rather than in
		// onResume.
		MobclickAgent.onResume(this);
	}
}

/*
 * Shows a grid of audio category tiles and user-added folder tiles, routes tile taps to the
 * matching browse or playlist screens, and runs a rescan of external storage. initDataSource
 * rebuilds the tile list from the database on every resume and after a finished scan. The options
 * dialog starts ScanFileThread, which walks each storage root, stores music and folders, rebuilds
 * MediaStore playlists and per-type records, and posts progress codes to mHandler, which updates
 * the rescan dialog on the main thread. New tiles come back through onActivityResult, and a long
 * press removes an added tile from both the grid and the database. The playback service is bound
 * in onCreate and unbound in onDestroy; the play-state receiver is registered in onResume and
 * unregistered in onPause.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldevan.common.ui.AboutActivity;
import com.eldevan.player.database.DajPlayerDatabase;
import com.eldevan.player.database.PlayerDatabaseUtil;
import com.eldevan.player.model.AudType;
import com.eldevan.player.model.Dir;
import com.eldevan.player.music.MusicUtils;
import com.eldevan.player.music.TrackBrowserActivity;
import com.eldevan.player.utils.MyToast;
import com.eldevan.player.utils.RuyiConfigOperation;
import com.eldevan.player.utils.RuyiUtils;
import com.qihoo.gamead.QihooAdAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HomeActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener {
	
	private final static String TAG = 
			HomeActivity.class.getSimpleName();

	private Context mContext;
	private TextView mTitle;
	private GridView gridView;
	/**
	 * Tile list behind the grid, in the order initDataSource builds it: sorted scanned type tiles,
	 * the "更多" tile, added folder tiles, and the "添加" tile last.
	 */
	private List<AudType> audtypes = new ArrayList<AudType>();
	/**
	 * Music folders found by getAllDir during a scan; createHiddenFolder builds one playlist per
	 * entry, and the scan thread clears the list first.
	 */
	private List<Dir> dirs = new ArrayList<Dir>();
	/**
	 * This constant is null, so the "所有" tile sends a null audType extra to DirIncAudListActivity.
	 */
	private static final String SUOYOU = null;
	private ImageButton mCancelImgBtn;
	private ImageButton mOptionImgBtn;
	AlertDialog rescanDialog = null;
	Window rescanWindow = null;
	/**
	 * Fraction of the display width used for the options dialog; on a 720-pixel-wide display the
	 * dialog is (int)(720 * 0.95) = 684 pixels wide.
	 */
	public static double POPWINDOW_ACTIVITY = 0.95;

	private MusicUtils.ServiceToken mToken;
	private HomeGridAdapt homeAdapter;
	private MusicUtils musicUtils = new MusicUtils();
	List<String> musicList = new ArrayList<String>();

	// 扫描过程中的消息类型
	private static final int SCANED = 2, SCANING = 1,NOSDCARD = 3, CREATE_DIR = 5, GET_MUSIC_DIR = 4;
	/**
	 * Running total of music files stored during the current scan; it is shown and reset to zero
	 * when SCANED is handled.
	 */
	private int musicCount = 0;
	/**
	 * Config files gathered by getConfigFiles; scanInitialize and updateTypeMusic group them by
	 * audio type.
	 */
	private List<File> configs = new ArrayList<File>();

	private TextView titleTextView;
	private TextView rescanPath;
	/**
	 * Written by the cancel button on the main thread and read by the scan thread, hence volatile;
	 * getConfigFiles stops descending once it is true.
	 */
	private volatile Boolean isBreak = false;

	// 传入的音频类型
	public static final String AUDTYPE = "audType";
	public static final String CLICK = "clickAudType";
	public static final int CLICK_CODE = 3;
	// 移除添加
	public static final String REMOVE_ADD = "removeAdd";
	/**
	 * Passed to SelectAudDirActivity as the REMOVE_ADD extra; nothing in this class changes it
	 * from true.
	 */
	private boolean removeAdd = true;
	// 请求码
	public static final int AUDTYPE_REQUEST = 1;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch the rescan dialog views that the scan thread cannot.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SCANING:			
					// rescanPath and titleTextView are assigned before the scan thread starts, so
					// they are set when progress messages arrive.
					String fileName = (String) msg.obj;
					rescanPath.setText(fileName);
					break;
				case SCANED:
					// Swaps the dialog from its progress layout to its result layout and shows the
					// count of stored files.
					View rescaningLayout = rescanWindow.findViewById(R.id.rescaning_layout);
					View rescanedLayout = rescanWindow.findViewById(R.id.rescaned_layout);
					titleTextView.setText("扫描完成");
					rescaningLayout.setVisibility(View.GONE);
					rescanedLayout.setVisibility(View.VISIBLE);
					TextView rescanCount = (TextView) rescanWindow.findViewById(R.id.rescan_count);
					rescanCount.setText("发现"+musicCount+"首歌曲！");
					// Reset here so the next scan counts from zero, because getConfigFiles only
					// ever increments it.
					musicCount = 0;
					//添加音乐数量 显示 更新对应的音乐数量
					updateTypeMusic();
					break;
				case NOSDCARD:
					MyToast.show(mContext, "您未插入SD卡，请插入SD卡！");
					break;	

				case CREATE_DIR:
					titleTextView.setText("正在创建分类...");
					String createFileName = (String) msg.obj;
					rescanPath.setText(createFileName);

					break;

				case GET_MUSIC_DIR:
					titleTextView.setText("正在获取文件...");
					String musicFileName = (String) msg.obj;
					rescanPath.setText(musicFileName);
					break;	


			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or the call
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		mContext = this;
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.app_name));
		gridView = (GridView) findViewById(R.id.aud_type);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		mCancelImgBtn = (ImageButton) findViewById(R.id.cancelImgButton);
		mCancelImgBtn.setVisibility(View.GONE);
		mOptionImgBtn = (ImageButton) findViewById(R.id.optionImgButton);
		mOptionImgBtn.setOnClickListener(this);

		// The returned token is kept so onDestroy can unbind; once connected, the now-playing
		// controls are refreshed.
		mToken = MusicUtils.bindToService(this, new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				//播放/暂停/下一首按钮
				MusicUtils.updateNowPlaying(HomeActivity.this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		});
		// Initialised here so the ad load in the options dialog has an initialised agent.
		QihooAdAgent.init(this);

	}

	/**
	 * Opens the options dialog for the menu button: rescan, about, and an ad entry.
	 */
	public void onClick(View v) {
		final Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDialog = builder.create();
		// The dialog is shown first and its window content replaced afterwards, so the custom
		// layout and width apply to the live window.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true); //设置点击屏幕关闭对话框
		alertDialog.setCancelable(true); //设置点击返回键关闭对话框
		
		Window window = alertDialog.getWindow();
		//设置对话框的大小
		WindowManager m = ((Activity) mContext).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (d.getWidth() * POPWINDOW_ACTIVITY);
		window.setAttributes(p);
		
		window.setContentView(R.layout.dialog_home_option);
		TextView rescanText = (TextView) window.findViewById(R.id.homeoption_rescan);
		rescanText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// Reuses the same builder to create a separate rescan dialog, whose title and path
				// views the handler updates.
				rescanDialog = builder.create();
				rescanDialog.show();
				rescanWindow = rescanDialog.getWindow();
				rescanWindow.setContentView(R.layout.dialog_rescan);
				titleTextView = (TextView) rescanWindow.findViewById(R.id.rescan_title);
				rescanPath = (TextView) rescanWindow.findViewById(R.id.rescan_path);
				// Cleared before each new thread so an earlier cancel does not stop this scan.
				isBreak = false;
				final ScanFileThread scanFileThread = new ScanFileThread();
				scanFileThread.start();
				TextView cancelButton = (TextView) rescanWindow.findViewById(R.id.rescaning);
				cancelButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Setting isBreak makes getConfigFiles return at the next directory it
						// enters; the thread itself still reaches createHiddenFolder and SCANED.
						scanFileThread.interrupt();
						isBreak = true;
						rescanDialog.cancel();
					}
				});
				TextView confirmButton = (TextView) rescanWindow.findViewById(R.id.rescaned);
				confirmButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						rescanDialog.cancel();
						// Reloads the tiles so counts written by the scan appear.
						initDataSource();
					}
				});
			}
		});
		TextView aboutText = (TextView) window.findViewById(R.id.homeoption_about);
		// The about entry is hidden when PlayerApplication.sApkTypeCx is set.
		if(PlayerApplication.sApkTypeCx){
			aboutText.setVisibility(View.GONE);
		}else{
			aboutText.setVisibility(View.VISIBLE);
		}
		aboutText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentAbout = new Intent(HomeActivity.this, AboutActivity.class);
				intentAbout.putExtra(AboutActivity.EXTRA_APP_ICON, R.drawable.app_icon);
				intentAbout.putExtra(AboutActivity.EXTRA_APP_NAME, HomeActivity.this.getString(R.string.app_name));
				intentAbout.putExtra(AboutActivity.EXTRA_UMENG_CHANNEL, HomeActivity.this.getString(R.string.umeng_channel));
				intentAbout.putExtra(AboutActivity.EXTRA_APP_PACKAGENAME, HomeActivity.this.getPackageName());				
				HomeActivity.this.startActivity(intentAbout);
				alertDialog.cancel();
			}
		});
		TextView huanliangText = (TextView) window.findViewById(R.id.homeoption_huanliang);
		// The ad entry is hidden when the umeng_channel string equals this channel name.
		if("百度应用".equals(HomeActivity.this.getString(R.string.umeng_channel))){
			huanliangText.setVisibility(View.GONE);
		}
		huanliangText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				alertDialog.cancel();
				QihooAdAgent.loadAd(HomeActivity.this);
			}
		});

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped tile's style picks the target screen; fixed type tiles pass their type key
		// from FileUtils.RUYIAUDTYPE, indexed by style.
		AudType oneType = homeAdapter.getItem(position);
		switch (oneType.getStyle()) {
			case AudType.AUD_SUOYOU:
				Intent intent = new Intent(mContext, DirIncAudListActivity.class);
				intent.putExtra(AUDTYPE, SUOYOU);
				intent.putExtra(CLICK, CLICK_CODE);
				startActivity(intent);
				break;
			case AudType.AUD_XIQU:
				intent = new Intent(mContext, SelectAudDirActivity.class);
				// Only this branch clears activities above an existing SelectAudDirActivity; the
				// other two type branches push a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(AUDTYPE, FileUtils.RUYIAUDTYPE[oneType.getStyle()]);
				intent.putExtra(CLICK, CLICK_CODE);
				startActivity(intent);
				break;
			case AudType.AUD_PINGSHU:
				intent = new Intent(mContext, SelectAudDirActivity.class);
				intent.putExtra(AUDTYPE, FileUtils.RUYIAUDTYPE[oneType.getStyle()]);
				intent.putExtra(CLICK, CLICK_CODE);
				startActivity(intent);
				break;
			case AudType.AUD_XIANGSHENG:
				intent = new Intent(mContext, SelectAudDirActivity.class);
				intent.putExtra(AUDTYPE, FileUtils.RUYIAUDTYPE[oneType.getStyle()]);
				intent.putExtra(CLICK, CLICK_CODE);
				startActivity(intent);
				break;
			case AudType.MORE_AUD:
				Intent intent1 = new Intent();
				intent1.setClass(mContext, HomeMoreActivity.class);
				startActivity(intent1);
				break;
			// Builds the add dialog: each entry shows its type title and stored count, for example
			// "title(12)". countList index 0 is the all-music count and indices 1 to 6 follow the
			// six type entries in the order used below.
			case AudType.ADD_AUD:
				//得到数据库里面的音乐数量
				PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(this);
				List<String> countList = pdu.showScanByDialog();
				
				final Builder builder = new AlertDialog.Builder(this);
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();
				alertDialog.setCanceledOnTouchOutside(true); //设置点击屏幕关闭对话框
				alertDialog.setCancelable(true); //设置点击返回键关闭对话框
				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.dialog_sel_aud);
				TextView xiquSel = (TextView) window.findViewById(R.id.sel_xiqu);
				StringBuilder sb = new StringBuilder();
				sb.append(FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_XIQU]).
								append("(").append(countList.get(1)).append(")");
				xiquSel.setText(sb.toString());
				xiquSel.setOnClickListener(new DialogItemClick(
						FileUtils.RUYIAUDTYPE[AudType.AUD_XIQU], alertDialog));
				TextView pingshuSel = (TextView) window.findViewById(R.id.sel_pingshu);
				StringBuilder sb2 = new StringBuilder();
				sb2.append(FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_PINGSHU]).
				append("(").append(countList.get(2)).append(")");
				pingshuSel.setText(sb2.toString());
				pingshuSel.setOnClickListener(new DialogItemClick(
						FileUtils.RUYIAUDTYPE[AudType.AUD_PINGSHU], alertDialog));
				TextView xiangshengSel = (TextView) window.findViewById(R.id.sel_xiangsheng);
				StringBuilder sb3 = new StringBuilder();
				sb3.append(FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_XIANGSHENG]).
				append("(").append(countList.get(3)).append(")");
				xiangshengSel.setText(sb3.toString());
				xiangshengSel.setOnClickListener(new DialogItemClick(
						FileUtils.RUYIAUDTYPE[AudType.AUD_XIANGSHENG], alertDialog));
				TextView ertongSel = (TextView) window.findViewById(R.id.sel_ertong);
				StringBuilder sb4 = new StringBuilder();
				sb4.append(FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_ERTONG]).
				append("(").append(countList.get(4)).append(")");
				ertongSel.setText(sb4.toString());
				ertongSel.setOnClickListener(new DialogItemClick(
						FileUtils.RUYIAUDTYPE[AudType.AUD_ERTONG], alertDialog));
				TextView laogeSel = (TextView) window.findViewById(R.id.sel_laoge);
				StringBuilder sb5 = new StringBuilder();
				sb5.append(FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_LAOGE]).
				append("(").append(countList.get(5)).append(")");
				laogeSel.setText(sb5.toString());
				laogeSel.setOnClickListener(new DialogItemClick(
						FileUtils.RUYIAUDTYPE[AudType.AUD_LAOGE], alertDialog));
				
				TextView qitaSel = (TextView) window.findViewById(R.id.sel_qita);
				StringBuilder sb6 = new StringBuilder();
				sb6.append(FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_QITA]).
				append("(").append(countList.get(6)).append(")");
				qitaSel.setText(sb6.toString());
				qitaSel.setOnClickListener(new DialogItemClick(
						FileUtils.RUYIAUDTYPE[AudType.AUD_QITA], alertDialog));
				TextView suoyouSel = (TextView) window.findViewById(R.id.sel_suoyou);
				StringBuilder sb7 = new StringBuilder();
				sb7.append(FileUtils.RUYIAUDTYPE_TITLE[AudType.AUD_SUOYOU]).
				append("(").append(countList.get(0)).append(")");
				suoyouSel.setText(sb7.toString());
				// The all-music entry opens DirIncAudListActivity for a result without a type
				// extra; its chosen paths come back through onActivityResult like the others.
				suoyouSel.setOnClickListener(new OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, DirIncAudListActivity.class);
						startActivityForResult(intent, AUDTYPE_REQUEST);
						alertDialog.cancel();
					}
				});
				break;
			case AudType.ADD_OTHER_AUD:
				// createHiddenFolder names playlists after folders, so a config file's tile opens
				// its parent folder's playlist.
				File tileFile = new File(oneType.getConfigFile());
				if (FileUtils.isRuyiAudConfig(tileFile)) {
					tileFile = tileFile.getParentFile();
				}
				// The playlist is found by folder name and passed as a string extra, which
				// TrackBrowserActivity receives with ACTION_EDIT.
				long playlistId = MusicUtils.idForplaylist(mContext, tileFile.getName());
				intent = new Intent(Intent.ACTION_EDIT);
				intent.setClass(getApplicationContext(), TrackBrowserActivity.class);
				intent.putExtra("playlist",String.valueOf(playlistId));
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the add-dialog request, and only when either picker reports
		// AUDTYPE_RESPONSE.
		if (requestCode == AUDTYPE_REQUEST) {
			if (resultCode == SelectAudDirActivity.AUDTYPE_RESPONSE
					|| resultCode == DirIncAudListActivity.AUDTYPE_RESPONSE) {
				ArrayList<String> fileNames = data.getStringArrayListExtra("filenames");
				// Takes off the final two tiles, second-to-last first, and puts them back in the
				// same order after the loop, so new tiles land just before them.
				AudType moreType = audtypes.remove(audtypes.size() - 2);
				AudType addType = audtypes.remove(audtypes.size() - 1);
				File file;
				for (String fileName : fileNames) {
					PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(this);
					// AddDir2Desk returns false for a path already on the home screen; that path
					// gets a toast and no tile.
					boolean ret = pdu.AddDir2Desk(fileName);
					if (!ret) {
						MyToast.show(mContext, "您已经添加了该音乐！");
						continue;
					}
					file = new File(fileName);
					AudType onetype;
					// A config with content lines becomes a tile titled from the config and
					// counted from its custom list. Otherwise the tile stands for the parent
					// folder: for /sdcard/X/list.txt with no content lines, the title is "X", the
					// count is the music in /sdcard/X, and the stored path is /sdcard/X.
					if (FileUtils.isRuyiAudConfig(file)) {
						RuyiConfigOperation ruyiconfig = new RuyiConfigOperation(file);
						if (ruyiconfig.getContentLine() > 0) {
							onetype = new AudType(ruyiconfig.getTitle(), ruyiconfig.customMusicList().size(), AudType.ADD_OTHER_AUD, fileName);
						}else {
							File file2 = file.getParentFile();
							onetype = new AudType(file2.getName(),
									FileUtils.getAllMusicFromDir(file2).size(), AudType.ADD_OTHER_AUD,
									file2.getAbsolutePath());
							
						}
					} else {
						onetype = new AudType(file.getName(),
									FileUtils.getAllMusicFromDir(file).size(), AudType.ADD_OTHER_AUD,
									fileName);
					}
					audtypes.add(onetype);
				}
				audtypes.add(moreType);
				audtypes.add(addType);
				// The list is changed in place, so notifying the adapter is enough and no new
				// adapter is built.
				homeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Only added folder tiles can be removed; for any other tile the method returns false and the
	 * long press is not marked handled.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean ret = false;
		AudType audType = audtypes.get(position);
		if (audType.getStyle() == AudType.ADD_OTHER_AUD) {
			String title = audType.getTitle();
			final Builder builder = new AlertDialog.Builder(this);
			final AlertDialog alertDialog = builder.create();
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(true); //设置点击屏幕关闭对话框
			alertDialog.setCancelable(true); //设置点击返回键关闭对话框
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.dialog_delete_file);
			TextView contentView = (TextView) window.
					findViewById(R.id.diadelete_content);
			String content = "您确定将\"" + title + "\"从首页面移除吗？";
			contentView.setText(content);
			Button cancel = (Button) window.findViewById(R.id.diadelete_cancel);
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					alertDialog.cancel();
				}
			});
			Button confirm = (Button) window.findViewById(R.id.diadelete_confirm);
			// The confirm listener holds the tile and its position as they were when the dialog
			// opened.
			confirm.setOnClickListener(new DiaConfirmListener(
					audType, position, alertDialog));
			ret = true;
		}
		return ret;
	}

	/**
	 * Handles one type entry in the add dialog: opens SelectAudDirActivity for a result with that
	 * type key and closes the dialog.
	 */
	class DialogItemClick implements OnClickListener {
		private String audType;
		private AlertDialog dialog;

		public DialogItemClick(String audType, AlertDialog dialog) {
			super();
			this.audType = audType;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, SelectAudDirActivity.class);
			intent.putExtra(AUDTYPE, audType);
			intent.putExtra(REMOVE_ADD, removeAdd);
			startActivityForResult(intent, AUDTYPE_REQUEST);
			dialog.cancel();
		}

	}
	
	class DiaConfirmListener implements OnClickListener {
		
		private AudType audType;
		private int position;
		private AlertDialog alertDialog;

		public DiaConfirmListener(AudType audType, int position,
				AlertDialog alertDialog) {
			super();
			this.audType = audType;
			this.position = position;
			this.alertDialog = alertDialog;
		}

		@Override
		public void onClick(View v) {
			// The config path is read before the tile is removed, then used to delete the matching
			// database record.
			String config = audType.getConfigFile();
			removeItem(position);
			removeItemFromDb(config);
			alertDialog.cancel();
			MyToast.show(mContext, "移除成功！");
		}
	}

	/**
	 * Drops the tile at the long-pressed position and redraws the grid.
	 */
	private void removeItem(int position) {
		audtypes.remove(position);
		homeAdapter.notifyDataSetChanged();
	}

	private void removeItemFromDb(String configPath) {
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(this);
		pdu.deleteAddDirFromDesk(configPath);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tile list is rebuilt on every resume, so changes made in other screens show when the
		// user returns.
		initDataSource();
		// 更新播放按钮
		MusicUtils.updateNowPlaying(HomeActivity.this);
		MobclickAgent.onResume(this);
		//播放/暂停/下一首按钮 消息
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.eldevan.player.playstatechanged");
		filter.addAction("com.eldevan.player.metachanged");
		// 注册播放状态变化的广播
		registerReceiver(mStatusListener, filter);
	}

	/**
	 * Reads the page-1 type records, sorts them, then appends "更多", the added folders and "添加",
	 * and attaches a fresh adapter. Other code depends on "添加" being the final tile.
	 */
	private void initDataSource() {
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(this);
		audtypes = pdu.showScanByPage(1);
		Collections.sort(audtypes);
		AudType moreType = new AudType("更多", 0, AudType.MORE_AUD);
		audtypes.add(moreType);
		audtypes.addAll(pdu.showAddDir2Desk());
		AudType addType = new AudType("添加", 0, AudType.ADD_AUD);
		audtypes.add(addType);
		homeAdapter = new HomeGridAdapt(audtypes, this);
		gridView.setAdapter(homeAdapter);
	}

	/**
	 * Empties both music tables and all per-type records, so a rescan starts from empty data.
	 */
	public void clearAllAndOtherMusic() {
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(this);
		pdu.deleteAllMusic();
		pdu.deleteOtherMusic();
		//删除全部audtype数量记录
		pdu.removeAllScan();
	}

	/**
	 * Stores one music file path; getConfigFiles calls it for each file that passes the FileUtils
	 * size check.
	 */
	private void addAllMusic(String musicPath) {
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(this);
		pdu.addMusic2Database(musicPath);

	}

	/**
	 * Rebuilds the per-type records from the configs list on the main thread: it clears all
	 * records, then writes one againScan row per type with that type's config paths joined into
	 * one string.
	 */
	private void updateTypeMusic() {
		Map<String, List<File>> configMap = FileUtils.sortRuyiAudConfig(configs);
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(mContext);
		pdu.removeAllScan();
		for (String audType : configMap.keySet()) {
			List<File> fileList = configMap.get(audType);
			String filePath = FileUtils.joinFilePaths(fileList);
			pdu
					.againScan(audType, FileUtils.getStyleByFileName(audType),
							filePath);
		}

	}

	/**
	 * Walks the tree depth-first. It skips names starting with ".", collects config files, and
	 * stores and counts music files that pass isBeyondAudRestrict. The returned value is the
	 * running total for the whole scan, not for this directory.
	 */
	private int getConfigFiles(File f) {
		File[] files =  f.listFiles();		
		// listFiles returns null for a path that is not a readable directory, so such roots are
		// skipped; isBreak is checked once per directory, so the current directory's entries are
		// still visited.
		if (!isBreak && files != null) {
			for(File file:files){
				Message msg = new Message();
				msg.what = SCANING;
				msg.obj = file.getName();
				// Posted for every entry, hidden ones included, so the dialog shows each name as
				// it is reached.
				mHandler.sendMessage(msg);

				if(!file.getName().startsWith(".")){
					if(file.isFile()){
						if (FileUtils.isRuyiAudConfig(file)) {
							//add config txt
							configs.add(file);
						}
						if (FileUtils.isAudFile(file)) {
							//maintain restrict
							if(FileUtils.isBeyondAudRestrict(file)){
								addAllMusic(file.getAbsolutePath());
								musicCount++;
							}
						}
					} 
					else if (file.isDirectory()) {
						getConfigFiles(file);		
					}
				}
			}		
		}
		return musicCount;
	}

	/**
	 * Collects and stores every non-hidden directory that holds music, then descends whether or
	 * not it does, so nested music folders are each added. isBreak is not checked here.
	 */
	private  void getAllDir(File f) {
		File[] files = f.listFiles();
		if (files == null) {
			return;
		}
		for(File file:files){
			String name = file.getName();
			if(!name.startsWith(".") && file.isDirectory()){
				if(FileUtils.isIncludeMusic(file)){

					Message msg1 = new Message();
					msg1.what = GET_MUSIC_DIR;
					msg1.obj = file.getName();
					mHandler.sendMessage(msg1);

					dirs.add(new Dir(file));
					// The database is opened and closed once for each music folder found.
					DajPlayerDatabase playerDb = new DajPlayerDatabase(mContext).open();
					playerDb.insertMusicFolder(file.getAbsolutePath());
					playerDb.close();
				}
				getAllDir(file);
			}
		}


	}
	/**
	 * Runs on the scan thread before SCANED: groups configs by type with
	 * FileUtils.sortRuyiAudConfig, clears the per-type records, and writes one record per type
	 * with that type's file paths joined.
	 */
	private void scanInitialize(){
		Map<String, List<File>> configMap = FileUtils.sortRuyiAudConfig(configs);
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(mContext);
		pdu.removeAllScan();
		for (String audType : configMap.keySet()) {
			List<File> fileList = configMap.get(audType);
			String filePath = FileUtils.joinFilePaths(fileList);
			pdu.againScan(audType,
					FileUtils.getStyleByFileName(audType), filePath);
		}

	}

	/**
	 * First empties every external playlist, then deletes all internal and external playlists; a
	 * failure there is printed and the rebuild still runs. Then each folder in dirs gets a
	 * playlist named after it, filled with the MediaStore ids of its music files.
	 */
	private void createHiddenFolder() {
		Cursor query=null;
		try {
			query = getContentResolver().query(
					MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null,
					null, null, null);

			if (query != null) {
				if (query.moveToFirst()) {
					do {
						long currentId = query.getLong(query
								.getColumnIndex(MediaStore.Audio.Playlists._ID));
						Uri uri = MediaStore.Audio.Playlists.Members
								.getContentUri("external", currentId);
						getContentResolver().delete(uri, null, null);
					} while (query.moveToNext());
				}
			}

			getContentResolver().delete(
					MediaStore.Audio.Playlists.INTERNAL_CONTENT_URI, null,
					null);
			getContentResolver().delete(
					MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (query != null) {
				query.close();
			}
		}
		for (int i = 0; i < dirs.size(); i++) {
			Dir item = dirs.get(i);
			long currentId;
			currentId = MusicUtils.idForplaylist(mContext, item.getFile().getName());
			Message msg2 = new Message();
			msg2.what = CREATE_DIR;
			msg2.obj = item.getFile().getName();
			mHandler.sendMessage(msg2);
			// Folders named like the fixed tiles ("更多", "所有", "添加") do not get a new playlist
			// inserted.
			if(!"更多".equals(item.getFile().getName()) && !"所有".equals(item.getFile().getName()) && !"添加".equals(item.getFile().getName())){
				// A playlist is inserted only when the lookup returns NO_PLAYLIST. The id is looked up
				// again afterwards so that tracks go to the new row.
				if(currentId == MusicUtils.NO_PLAYLIST){
					ContentValues values = new ContentValues(
							1);
					values.put(
							MediaStore.Audio.PlaylistsColumns.NAME,
							item.getFile().getName());
					try {
						mContext
								.getContentResolver()
								.insert(
										MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
										values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}		
			}
			currentId = MusicUtils.idForplaylist(mContext, item.getFile().getName());

			// Kept in the musicList field, so after a scan it holds the last folder's files.
			musicList = FileUtils
					.getAllMusicFromDir(item.getFile());

			for (int j = 0; j < musicList.size(); j++) {
				String oneFile = musicList.get(j);
				// The path is passed as a bound argument, so quotes or other special characters in
				// file names cannot break the selection.
				String mSelection = MediaStore.Audio.Media.DATA + " =?";
				String[] mSelectionArg = { oneFile };
				Cursor ccs = null;
				try {
					ccs = mContext
							.getContentResolver()
							.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									null, mSelection, mSelectionArg, null);
					// Files not yet indexed by MediaStore match no row and are left out of the
					// playlist.
					if (ccs != null && ccs.moveToFirst()) {
						long id = ccs.getLong(ccs.getColumnIndex("_id"));
						long[] list = new long[] { id };
						MusicUtils.addToPlaylist(this, list, currentId);
					}
				} catch (Exception e) {
					// 单个文件失败时忽略，继续处理下一个
				}finally{
					if (ccs != null) {
						ccs.close();
					}
				}
			}

		}
	}


	/**
	 * Order: clear the previous results (lists and stored music), walk each storage root for
	 * configs and music and then for folders, rebuild playlists, write the per-type records, then
	 * notify the UI. Without an SD card only NOSDCARD is sent. After a cancel the playlist rebuild
	 * and the SCANED message still run.
	 */
	class ScanFileThread extends Thread {
		public void run() {
			super.run();
			if (RuyiUtils.hasSdcard(mContext)) {
				configs.clear();
				dirs.clear();
				clearAllAndOtherMusic();
				List<String>  sdcardList= FileUtils.getSdcardLoadList(mContext);
				// With no roots, no walk runs, but playlists are still rebuilt and SCANED is still
				// sent, so the dialog reports zero songs.
				if (sdcardList != null && sdcardList.size() >0) {
					for (int i = 0; i < sdcardList.size(); i++) {
						File file = new File(sdcardList.get(i));
						getConfigFiles(file);
						getAllDir(file);
					}
				}

				// Must run after both walks, because it reads the dirs list that getAllDir fills.
				createHiddenFolder();
				scanInitialize();
				mHandler.sendEmptyMessage(SCANED);
			} else {
				// Without storage, nothing is cleared and the rescan dialog stays in its progress
				// layout; only a toast is shown.
				mHandler.sendEmptyMessage(NOSDCARD);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the token from onCreate to release the service binding.
		MusicUtils.unbindFromService(mToken);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Paired with the registration in onResume, so the receiver is only active while the
		// screen is in front.
		unregisterReceiver(mStatusListener);

	}

	/**
	 * Both broadcast actions refresh the play/pause/next controls on this screen.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.eldevan.player.metachanged")
					|| action.equals("com.eldevan.player.playstatechanged")) {
				// 更新播放按钮
				MusicUtils.updateNowPlaying(HomeActivity.this);
			}

		}
	};

	

}

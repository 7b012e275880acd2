/*
 * Lists folders on external storage that directly contain audio. Depending on the intent extras,
 * the user either opens a folder as a playlist, or selects several folders and confirms. Each
 * onResume starts a GetAllDirThread, which runs the synchronized getAllMusicFolder: it fills the
 * shared dirs list from folder paths cached in DajPlayerDatabase, or, when the cache is empty or
 * fails, walks the storage tree with getAllDir, which also fills the cache. The worker posts
 * SEARCH_END to mHandler, which rebuilds the list adapter on the main thread. On confirm, the
 * activity either creates a file named audType in each selected folder and records the paths
 * through PlayerDatabaseUtil, or returns the selected paths to the caller with result code
 * AUDTYPE_RESPONSE.
 */
package com.eldevan.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevan.player.database.DajPlayerDatabase;
import com.eldevan.player.database.PlayerDatabaseUtil;
import com.eldevan.player.model.Dir;
import com.eldevan.player.music.MusicUtils;
import com.eldevan.player.music.TrackBrowserActivity;
import com.eldevan.player.utils.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件夹&音频列表
 */
public class DirIncAudListActivity extends Activity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Result code passed to setResult together with the "filenames" extra when no configFile extra
     * was given.
     */
    public static final int AUDTYPE_RESPONSE = 4;
    private static final String TAG = "DirIncAudListActivity";
    private ListView dirListView;
    private Context context;
    /**
     * Copy-on-write because the scan thread clears and adds entries while the main thread iterates
     * in getSelectItem and indexes in onItemClick. Each iteration sees a snapshot, so it never
     * fails partway through.
     */
    private List<Dir> dirs = new CopyOnWriteArrayList<Dir>();
    private DirListAdapt dirAdapt;
    /**
     * SCANED has no case in handleMessage, so the default branch drops it.
     */
    private static final int NOSDCARD = 3;
    private static final int SCANED = 2;
    private static final int UPDATE_COUNT = 1;
    private static final int SEARCH_END = 5;
    private MusicUtils musicUtils = new MusicUtils();
    LinearLayout dirBottom = null;
    RelativeLayout scan_sd_card = null;
    TextView dirCountText = null;
    RelativeLayout play_layout;
    Button dirConfirmButton = null;
    ImageButton dirOptionButton = null;
    /**
     * Taken from the "configFile" extra. When it is non-null, folders that already hold this file
     * are left out of the list, and confirm creates the file in each selected folder.
     */
    String audType = null;
    File root = null;
    /**
     * Taken from the "clickAudType" extra. A value equal to HomeActivity.CLICK_CODE switches the
     * activity to browse mode, where a tap opens the folder instead of toggling it.
     */
    int code = 0;
    TextView dirincaud_title;
    String addType = null;
    private MusicUtils.ServiceToken mToken;
    /**
     * Static, so one reference is shared by every instance of this activity. Each scan step
     * assigns a fresh instance to it before opening.
     */
    private static DajPlayerDatabase playerDb = null;
    /**
     * Built on the main thread while the activity is constructed, so it handles on the UI thread
     * every message sent from the scan threads.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int selectedCount = 0;
            switch (msg.what) {
                case UPDATE_COUNT:
                    // The count is recomputed from dirs on each message. For example, with three
                    // folders selected the text shows 3 and the confirm button takes the highlight
                    // colour.
                    selectedCount = getSelectItem().size();
                    dirCountText.setText("选中" + selectedCount + "个文件");
                    enableConfirmButton(selectedCount);
                    break;
                case NOSDCARD:
                    MyToast.show(context, "您未插入SD卡，请插入SD卡！");
                    break;
                // A new adapter over a copy of the folders found so far is built for every
                // SEARCH_END. Several of these arrive during a directory walk.
                case SEARCH_END:
                    // If the scan found nothing, both the list and the scanning indicator are
                    // hidden, and the screen stays empty.
                    if (dirs.size() > 0) {
                        dirListView.setVisibility(View.VISIBLE);
                        scan_sd_card.setVisibility(View.GONE);
                        // The adapter gets a new list, but it holds the same Dir objects as dirs.
                        // Toggling a Dir in onItemClick therefore shows up after
                        // notifyDataSetChanged, while later additions by the scan thread do not
                        // change the adapter's list.
                        dirAdapt = new DirListAdapt(new ArrayList<Dir>(dirs), context);
                        dirListView.setAdapter(dirAdapt);
                    } else {
                        dirListView.setVisibility(View.GONE);
                        scan_sd_card.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.eldevan.player.metachanged")
                    || action.equals("com.eldevan.player.playstatechanged")) {
                MusicUtils.updateNowPlaying(DirIncAudListActivity.this);
            }
        }

    };

    /**
     * Builds a new list on every call, in the order of dirs, holding the folders whose Dir is
     * marked selected.
     */
    private List<File> getSelectItem() {
        List<File> fileDir = new ArrayList<File>();
        for (Dir d : dirs) {
            if (d.getIsSelected()) {
                fileDir.add(d.getFile());
            }
        }
        return fileDir;
    }

    private void enableConfirmButton(int selectedCount) {

        // Only the text colour changes, and the button stays clickable. Confirming with nothing
        // selected shows a toast instead.
        if (selectedCount != 0) {
            dirConfirmButton.setTextColor(context.getResources().getColor(
                    R.color.dirincaud_confirm_change));
        } else {
            dirConfirmButton.setTextColor(context.getResources().getColor(
                    R.color.dirincaud_confirm));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dir_inc_aud_list);
        context = this;
        Intent intent = getIntent();
        audType = intent.getStringExtra("configFile");
        code = intent.getIntExtra("clickAudType", 0);
        addType = intent.getStringExtra("addFile");
        dirListView = (ListView) findViewById(R.id.dirincaud_listview);
        scan_sd_card = (RelativeLayout) findViewById(R.id.scan_sd_card);
        scan_sd_card.setVisibility(View.VISIBLE);
        dirListView.setOnItemClickListener(this);

        dirBottom = (LinearLayout) findViewById(R.id.dirincaud_bottom);

        dirOptionButton = (ImageButton) findViewById(R.id.dirincaud_option);
        dirOptionButton.setOnClickListener(this);
        dirincaud_title = (TextView) findViewById(R.id.dirincaud_title);
        // The addFile extra becomes the title and hides the option button.
        if (null != addType) {
            dirOptionButton.setVisibility(View.GONE);
            dirincaud_title.setText(addType);
        }
        dirCountText = (TextView) findViewById(R.id.dirincaud_count);
        dirConfirmButton = (Button) findViewById(R.id.dirincaud_confirm);
        dirConfirmButton.setOnClickListener(this);

        ImageButton backButton = (ImageButton) findViewById(R.id.dirincaud_back);
        backButton.setOnClickListener(this);

        play_layout = (RelativeLayout) findViewById(R.id.play_layout);
        // Three layouts: with no configFile and CLICK_CODE, the bottom selection bar is hidden
        // (browse mode); with no configFile and another code, the play bar and options are hidden
        // (select and return paths); with a configFile, only the play bar is hidden.
        if (null == audType && code == HomeActivity.CLICK_CODE) {
            dirBottom.setVisibility(View.GONE);
        } else if (null == audType && code != HomeActivity.CLICK_CODE) {
            play_layout.setVisibility(View.GONE);
            dirOptionButton.setVisibility(View.GONE);
        } else if (null != audType) {
            play_layout.setVisibility(View.GONE);
        }


        // 连接音乐播放服务
        mToken = MusicUtils.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName classname,IBinder obj) {
                // Refreshes the now-playing bar once the music service is bound. The token is
                // released in onDestroy.
                MusicUtils.updateNowPlaying(DirIncAudListActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName classname) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh scan thread starts on every resume. getAllMusicFolder runs one thread at a time
        // and clears dirs first, so entries are not duplicated across resumes.
        new GetAllDirThread(context, audType).start();

        MusicUtils.updateNowPlaying(this);
        MobclickAgent.onResume(this);
        // The receiver is registered here and unregistered in onPause, so each resume is paired
        // with one registration.
        IntentFilter f = new IntentFilter();
        f.addAction("com.eldevan.player.playstatechanged");
        f.addAction("com.eldevan.player.metachanged");
        registerReceiver(mStatusListener, f);

    }

    /**
     * Besides reporting whether storage is mounted, it posts NOSDCARD so the handler shows a toast
     * on the main thread.
     */
    private Boolean isExistSd() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            mHandler.sendEmptyMessage(NOSDCARD);
            return false;
        }
    }

    private File getsdPath() {

        return Environment.getExternalStorageDirectory();

    }


    private int getConfigFiles(File file) {
        File[] files = file.listFiles();
        for (File f : files) {
            if (!(f.getName().startsWith(".")) && f.isDirectory()) {

                if (FileUtils.isIncludeMusic(f)
                        && !FileUtils.isIncludeOneConfig(f, audType)) {
                    dirs.add(new Dir(f));
                }
                getConfigFiles(f);
            }
        }
        mHandler.sendEmptyMessage(SEARCH_END);
        return 0;
    }

    /**
     * Depth-first walk that skips names starting with a dot. Every non-hidden subfolder is entered
     * whether or not it holds audio. SEARCH_END is posted at the end of every call, so the list
     * refreshes once per folder visited, and the last refresh comes after root finishes.
     */
    private void getAllDir(File file) {
        File[] files = file.listFiles();
        // 无法读取的文件夹返回 null
        if (files != null) {
            for (File f : files) {

                if (!(f.getName().startsWith(".")) && f.isDirectory()) {
                    if (FileUtils.isIncludeMusic(f)) { // 该文件夹下直系的音频文件
                        // In browse mode every folder with audio is added through the two-argument
                        // Dir constructor.
                        if (code == HomeActivity.CLICK_CODE) {
                            dirs.add(new Dir(f, true));
                        } else if (null == audType || !FileUtils.isIncludeOneConfig(f, audType)) {

                            dirs.add(new Dir(f));
                        }
                        // A new database instance is opened and closed for every matching folder.
                        playerDb = new DajPlayerDatabase(context);
                        playerDb.open();
                        playerDb.insertMusicFolder(f.getAbsolutePath());
                        playerDb.close();
                    }
                    getAllDir(f);// 是文件夹就进去
                }
            }
        }
        mHandler.sendEmptyMessage(SEARCH_END);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Browse mode: the folder's name is looked up as a playlist through
        // MusicUtils.idForplaylist, and its id is passed as a string extra to
        // TrackBrowserActivity.
        if (code == HomeActivity.CLICK_CODE) {

            Dir dir = dirs.get(position);
            long collectionId = MusicUtils.idForplaylist(context, dir.getFile()
                    .getName());

            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setClass(this.getApplicationContext(), TrackBrowserActivity.class);
            intent.putExtra("playlist", String.valueOf(collectionId));
            startActivity(intent);
        } else {
            Dir dir = dirs.get(position);
            // Flips the selection flag, then recounts through UPDATE_COUNT and redraws the adapter
            // that shares this Dir object.
            if (dir.getIsSelected()) {
                dir.setIsSelected(false);
            } else {
                dir.setIsSelected(true);
            }
            mHandler.sendEmptyMessage(UPDATE_COUNT);
            dirAdapt.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicUtils.unbindFromService(mToken);
    }

    class GetAllDirThread extends Thread {
        String audType = null;
        private Context context;

        public GetAllDirThread(Context context, String audType) {
            this.context = context;
            this.audType = audType;
        }

        @Override
        public void run() {
            super.run();
            // root must be set before getAllMusicFolder, because getAllDir starts its walk from
            // it.
            root = getsdPath();
            getAllMusicFolder(context);
        }
    }

    class ScanFileThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (isExistSd() && getsdPath() != null) {
                getsdPath();
                dirAdapt.notifyDataSetChanged();
                mHandler.sendEmptyMessage(SCANED);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dirincaud_back:
                finish();
                break;
            // The custom layout is put on the dialog window after show(), and it replaces the
            // dialog's own content.
            case R.id.dirincaud_option: {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setCancelable(true);
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.dialog_auddir_option);
                TextView rescanText = (TextView) window
                        .findViewById(R.id.auddiroption_rescan);
                // Only the list-music entry is offered. It opens TrackBrowserActivity with the
                // PICK_NEW action and tabs, clearing activities above it, and then closes the
                // dialog.
                rescanText.setVisibility(View.GONE);
                TextView listMusicText = (TextView) window
                        .findViewById(R.id.auddiroption_listMusic);
                listMusicText.setVisibility(View.VISIBLE);
                listMusicText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent("android.intent.action.PICK_NEW");
                        intent.setClass(context, TrackBrowserActivity.class);
                        intent.putExtra("withtabs", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        alertDialog.cancel();
                    }

                });
                break;
            }
            case R.id.dirincaud_confirm: {
                // An empty file name is rejected only after the check that something is selected.
                if (audType != null) { // 文件转移操作

                    if (getSelectItem().size() == 0) {
                        MyToast.show(context, "请您选择文件！");
                        break;
                    }
                    else if ("".equalsIgnoreCase(audType)) {

                        MyToast.show(context, "配置文件错误！");
                        break;
                    }

                    List<File> filedirs = getSelectItem();
                    String filestr = "";
                    boolean failed = false;
                    // createNewFile returns false when the file already exists, so only new files
                    // join filestr. Each path ends with a comma: two folders /a and /b with
                    // audType X give "/a/X,/b/X,".
                    for (File file : filedirs) {

                        try {
                            File music = new File(file.getAbsolutePath(), audType);
                            if (music.createNewFile()) {
                                filestr += music.getAbsolutePath() + ",";
                            }
                        } catch (IOException e) {
                            Log.e(TAG, TAG + "文件创建失败！" + e.getMessage());
                            // A failure is recorded but the loop goes on, so the other folders are
                            // still processed, and the final toast reports the failure.
                            failed = true;
                        }
                    }
                    PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(context);
                    // Called even when no file was new, in which case filestr is empty.
                    pdu.appendConfigFile(audType, filestr);

                    this.finish();
                    MyToast.show(context, failed ? "文件创建失败！" : "文件添加成功！");

                } else {
                    // Return mode: the absolute paths of the selected folders go back in the
                    // "filenames" extra.
                    if (getSelectItem().size() == 0) {
                        MyToast.show(context, "请您选择文件！");
                        break;
                    }
                    List<File> dirList = getSelectItem();
                    ArrayList<String> filePath = new ArrayList<String>();
                    for (File file : dirList) {
                        filePath.add(file.getAbsolutePath());
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("filenames", filePath);
                    setResult(AUDTYPE_RESPONSE, intent);
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Synchronized on the activity, so scan threads from repeated resumes run one after another.
     * Clearing dirs first keeps entries from piling up across runs. Cached paths whose folder no
     * longer exists are skipped.
     */
    private synchronized void getAllMusicFolder(Context context) {
        Cursor c = null;
        try {
            dirs.clear();
            playerDb = new DajPlayerDatabase(context);
            playerDb.open();

            c = playerDb.getAllMusicFolder();
            // moveToFirst is false for an empty result, and in that case the else branch falls
            // back to walking the tree.
            if (c != null && c.moveToFirst()) {
                do {
                    String path = c.getString(c.getColumnIndex("music_folder_path"));
                    File f = new File(path);
                    if (f != null && f.exists()) {
                        // With audType set, a cached folder is checked again for audio and for the
                        // marker file. Without it, every existing cached folder is listed.
                        if (null != audType) {
                            if (FileUtils.isIncludeMusic(f)
                                    && !FileUtils.isIncludeOneConfig(f,
                                    audType)) {
                                dirs.add(new Dir(f));
                            }
                        } else {
                            if (code == HomeActivity.CLICK_CODE) {
                                dirs.add(new Dir(f, true));
                            } else {
                                dirs.add(new Dir(f));
                            }
                        }
                    }
                } while (c.moveToNext());
                c.close();
                playerDb.close();
                // The cache path posts a single SEARCH_END, unlike the walk, which posts one per
                // folder.
                mHandler.sendEmptyMessage(SEARCH_END);
            } else {
                if (c != null) {
                    c.close();
                }
                playerDb.close();
                getAllDir(root);
            }

        } catch (Exception err) {
            if (c != null) {
                c.close();
            }
            if (playerDb != null) {
                playerDb.close();
            }
            // Cleared again so that entries added before the exception are not mixed with the
            // results of the walk.
            dirs.clear();
            getAllDir(root);
            err.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(DirIncAudListActivity.this);
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mStatusListener);
    }

}

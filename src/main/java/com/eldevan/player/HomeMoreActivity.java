/*
 * Second page of the home grid, reacting to taps on the children, old songs and other categories.
 * onResume reloads page 2 from PlayerDatabaseUtil, sorts it and installs a new HomeGridAdapt, so
 * list and adapter are rebuilt each time the screen returns. A tap on one of those three
 * categories opens SelectAudDirActivity with that category's config file name. The playback
 * service is bound in onCreate and unbound in onDestroy, and the status receiver is registered in
 * onResume and unregistered in onPause, keeping each pair balanced.
 */
package com.eldevan.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldevan.player.database.PlayerDatabaseUtil;
import com.eldevan.player.model.AudType;
import com.eldevan.player.music.MusicUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeMoreActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView mTitle;
	private Context mContext;
	private List<AudType> audtypes = new ArrayList<AudType>();
	private GridView gridView;
	private ImageButton mCancelImgBtn;
	private ImageButton mOptionImgBtn;
	private HomeGridAdapt homeAdapt;
	public static final String CONFIG = "qita";
	
	/**
	 * Sent as the clickAudType extra with every category this screen opens.
	 */
	public static final int CLICK_CODE = 4;
	
	private MusicUtils.ServiceToken mToken;

    /**
     * Refreshes the now-playing view on track or play-state changes; it is registered only between
     * onResume and onPause.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.eldevan.player.metachanged")
                    || action.equals("com.eldevan.player.playstatechanged")){
                    MusicUtils.updateNowPlaying(HomeMoreActivity.this);
                }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		mContext = this;
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText(getString(R.string.aud_more));
		gridView = (GridView)findViewById(R.id.aud_type);
		gridView.setOnItemClickListener(this);
		
		mCancelImgBtn = (ImageButton)findViewById(R.id.cancelImgButton);
		mCancelImgBtn.setOnClickListener(this);
		
		mOptionImgBtn = (ImageButton)findViewById(R.id.optionImgButton);
		mOptionImgBtn.setVisibility(View.GONE);
		
		
		// The token is kept so onDestroy can unbind; the now-playing view is refreshed once the
		// service connects.
		mToken = MusicUtils.bindToService(this, new ServiceConnection() {
            
            @Override
            public void onServiceDisconnected(ComponentName classname) {
            }
            
            @Override
            public void onServiceConnected(ComponentName classname, IBinder obj) {
                MusicUtils.updateNowPlaying(HomeMoreActivity.this);
            }
        });
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		
		case R.id.cancelImgButton:
			Intent intent = new Intent();
			intent.setClass(mContext, HomeActivity.class);
			// With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
			// activities above it are removed; finish then closes this one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes audtypes, which onResume set to the same list the adapter shows, so the
		// two stay aligned.
		AudType oneType = audtypes.get(position);
		if(oneType.getStyle() == HomeGridAdapt.AUD_ERTONG) {
			Intent intent = new Intent(mContext, SelectAudDirActivity.class);
			// The style is an index into RUYIAUDTYPE, so the children tile sends
			// "aud_ertong.ruyi"; taps on any other style do nothing.
			intent.putExtra("audType", FileUtils.RUYIAUDTYPE[oneType.getStyle()]);
			intent.putExtra("clickAudType", CLICK_CODE);
			startActivity(intent);
		}else if(oneType.getStyle() == HomeGridAdapt.AUD_LAOGE) {
			Intent intent = new Intent(mContext, SelectAudDirActivity.class);
			intent.putExtra("audType", FileUtils.RUYIAUDTYPE[oneType.getStyle()]);
			intent.putExtra("clickAudType", CLICK_CODE);
			startActivity(intent);
		}else if(oneType.getStyle() == HomeGridAdapt.AUD_QITA) {
			Intent intent = new Intent(mContext, SelectAudDirActivity.class);
			intent.putExtra("audType", FileUtils.RUYIAUDTYPE[oneType.getStyle()]);
			intent.putExtra("clickAudType", CLICK_CODE);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    MusicUtils.updateNowPlaying(this);
		PlayerDatabaseUtil dataUtil = new PlayerDatabaseUtil(HomeMoreActivity.this);
		audtypes = dataUtil.showScanByPage(2);
		// Collections.sort uses AudType's natural ordering, which fixes the tile order on screen.
		Collections.sort(audtypes);
		homeAdapt = new HomeGridAdapt(audtypes, this);
		gridView.setAdapter(homeAdapt);
		MobclickAgent.onResume(this);
        IntentFilter f = new IntentFilter();
        f.addAction("com.eldevan.player.playstatechanged");
        f.addAction("com.eldevan.player.metachanged");
        // Paired with unregisterReceiver in onPause, so the receiver is active only while the
        // screen is in front.
        registerReceiver(mStatusListener, f);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        MusicUtils.unbindFromService(mToken);
    }
	
	@Override
	  protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(mStatusListener);
	}
	
	

}

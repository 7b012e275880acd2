package com.eldevan.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A storage card for the flow tests, mounted before each test: 戏曲/京剧 (two songs, an empty
 * aud_xiqu.ruyi), 评书/单田芳 (two songs, one small file, an aud_pingshu.ruyi with a GBK header
 * naming one song), music (one song) and a hidden .hidden folder (one song): five songs in three
 * music folders.
 */
public abstract class Storage {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected File sdcard;
	protected File jingju;
	protected File dantianfang;
	protected File music;

	@Before
	public void mountStorage() throws IOException {
		sdcard = folder.newFolder("sdcard");
		jingju = song(song(new File(sdcard, "戏曲/京剧"), "a.mp3"), "b.mp3");
		write(new File(jingju, "aud_xiqu.ruyi"), new byte[0]);
		dantianfang = song(song(new File(sdcard, "评书/单田芳"), "c.mp3"), "d.mp3");
		write(new File(dantianfang, "small.mp3"), new byte[100 * 1024]);
		write(new File(dantianfang, "aud_pingshu.ruyi"),
				"header:title=隋唐演义;cover=;\ncontent:\nc.mp3\n".getBytes("GBK"));
		music = song(new File(sdcard, "music"), "e.mp3");
		song(new File(sdcard, ".hidden"), "f.mp3");
		Host.mount(sdcard);
	}

	protected static File song(File dir, String name) throws IOException {
		dir.mkdirs();
		write(new File(dir, name), new byte[600 * 1024]);
		return dir;
	}

	protected static void write(File file, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/** The first scan, as a person runs it on the scan screen. */
	protected void scan() throws InterruptedException {
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		scan.findViewById(R.id.scanButton).performClick();
		Host.waitFor(() -> text(scan, R.id.musicCount).startsWith("发现"));
	}

	protected static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		Host.visibleTexts(view, texts);
		return texts;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}

/*
 * Checks the rules of RuyiConfigOperation and the category counts that PlayerDatabaseUtil reports,
 * on Storage's card. The first test covers a config with a header, one with only names, and an
 * empty one that falls back to the audio files beside it. The other two compare the category pages
 * and dialog counts, first with songs added directly and no scan, then after a real scan.
 */
package com.eldevan.player;

import static org.junit.Assert.assertEquals;

import com.eldevan.player.database.PlayerDatabaseUtil;
import com.eldevan.player.model.AudType;
import com.eldevan.player.utils.RuyiConfigOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends Storage {

	/**
	 * Joins each type's title and count into one string, in list order, so a whole page compares
	 * as one list.
	 */
	private static List<String> tiles(List<AudType> types) {
		List<String> tiles = new ArrayList<>();
		for (AudType type : types) {
			tiles.add(type.getTitle() + type.getCount());
		}
		return tiles;
	}

	@Test
	public void configHeaderContentLineAndSiblingFallback() throws Exception {
		RuyiConfigOperation listed = new RuyiConfigOperation(new File(dantianfang, "aud_pingshu.ruyi"));
		assertEquals("隋唐演义", listed.getTitle());
		assertEquals(RuyiConfigOperation.DEFAULT_ARTIST, listed.getArtist());
		assertEquals(1, listed.getContentLine());
		// Listed names resolve against the config's folder; only c.mp3 is named.
		assertEquals(Arrays.asList(new File(dantianfang, "c.mp3").getPath()), listed.customMusicList());

		File names = new File(dantianfang, "aud_ertong.ruyi");
		// A config with names but no header: d.mp3 is a 600 KB song, small.mp3 is 100 KB and
		// missing.mp3 has no file.
		write(names, "d.mp3\nsmall.mp3\nmissing.mp3\n".getBytes("GBK"));
		RuyiConfigOperation noHeader = new RuyiConfigOperation(names);
		// Without a header the title falls back to the folder name.
		assertEquals("单田芳", noHeader.getTitle());
		assertEquals(3, noHeader.getContentLine());
		// Only d.mp3 survives, so both the small file and the absent file are dropped.
		assertEquals(Arrays.asList(new File(dantianfang, "d.mp3").getPath()), noHeader.customMusicList());

		write(new File(jingju, "cover.jpg"), new byte[600 * 1024]);
		// A 600 KB cover.jpg is not counted: the folder still has two songs.
		assertEquals(2, FileUtils.getAudCountByDir(jingju));
		write(new File(jingju, ".c.mp3"), new byte[600 * 1024]);
		// The hidden .c.mp3 has song size but must not appear among the empty config's siblings.
		RuyiConfigOperation empty = new RuyiConfigOperation(new File(jingju, "aud_xiqu.ruyi"));
		List<String> siblings = empty.customMusicList();
		// Sorted first, so the check does not depend on the order the list comes in.
		Collections.sort(siblings);
		assertEquals(Arrays.asList(new File(jingju, "a.mp3").getPath(), new File(jingju, "b.mp3").getPath()), siblings);
		assertEquals("京剧", empty.getTitle());
	}

	@Test
	public void categoryPagesWithoutScanRows() throws Exception {
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(context());
		pdu.addMusic2Database(new File(music, "e.mp3").getPath());
		pdu.addOtherMusic2Database(new File(music, "e.mp3").getPath());
		// With no scan rows, every category reads 0 and 所有 counts the one song added directly.
		assertEquals(Arrays.asList("戏曲0首", "评书0首", "相声0首", "所有1首"), tiles(pdu.showScanByPage(1)));
		assertEquals(Arrays.asList("儿童0首", "老歌0首", "其他1首"), tiles(pdu.showScanByPage(2)));
		// Seven dialog counts: the first and last are 1, matching 所有 and 其他 on the pages.
		assertEquals(Arrays.asList("1首", "0首", "0首", "0首", "0首", "0首", "1首"), pdu.showScanByDialog());
	}

	@Test
	public void categoryPagesWithScanRowsAndOtherMusic() throws Exception {
		scan();
		PlayerDatabaseUtil pdu = new PlayerDatabaseUtil(context());
		// After a scan the page order changes: the 0-count 相声 comes first, then 所有 with 5, then 评书
		// 1 and 戏曲 2.
		assertEquals(Arrays.asList("相声0首", "所有5首", "评书1首", "戏曲2首"), tiles(pdu.showScanByPage(1)));
		File laoge = new File(music, "aud_laoge.ruyi");
		laoge.createNewFile();
		// The entry is the path plus a trailing comma, the same form that getOneScan returns after
		// a scan.
		pdu.appendConfigFile("aud_laoge.ruyi", laoge.getPath() + ",");
		// The new 老歌 config counts its one entry.
		assertEquals(Arrays.asList("儿童0首", "其他0首", "老歌1首"), tiles(pdu.showScanByPage(2)));
		assertEquals(Arrays.asList("5首", "2首", "1首", "0首", "0首", "1首", "0首"), pdu.showScanByDialog());

		List<String> other = pdu.listOtherMusic();
		// d.mp3 sits in 单田芳 beside a config that names only c.mp3.
		assertEquals(Arrays.asList(new File(dantianfang, "d.mp3").getPath()), other);
	}
}

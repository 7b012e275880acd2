/*
 * Reads a GBK-encoded playlist file and turns it into a title, artist, cover and a list of
 * playable audio paths. The file may start with a "header:key=value;..." line and a line
 * containing "content:", followed by one audio file name per line. The first line is read once in
 * the constructor and cached, so the header getters reflect the file as it was then. hasContent,
 * the line count and the name list reopen the file on every call. customMusicList is the entry
 * point: it uses the listed names when any name lines exist, and otherwise every audio file beside
 * the config file.
 */
package com.eldevan.player.utils;

import android.util.Log;

import com.eldevan.player.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RuyiConfigOperation {
    /**
     * Fallbacks for a missing header or key; getTitle falls back to the folder name rather than
     * DEFAULT_TITLE.
     */
    public static final String DEFAULT_ARTIST = "未定义";
    public static final String DEFAULT_COVER = "";
    public static final String DEFAULT_TITLE = "未定义";
    private static final String TAG = "RuyiConfigOperation";
    /**
     * Directory holding the config file; listed file names are resolved against it.
     */
    private String absolutePath;
    private File file;
    /**
     * Cached first line, or null when the file is empty or could not be read.
     */
    private String firstLine;

    /**
     * The file must have a parent directory, since its parent is dereferenced here; the first line
     * is read first so the header getters can work from the cache.
     */
    public RuyiConfigOperation(File file) {
        this.file = file;
        this.firstLine = readFirstLine();
        this.absolutePath = file.getParentFile().getAbsolutePath();
    }

    public Boolean hasHeader() {
        if (this.firstLine == null || this.firstLine == "") {
            return false;
        }
        // The marker counts anywhere in the line, not only at its start.
        return this.firstLine.contains("header:");
    }

    public String getCover() {
        // A header needs at least one ';', because splitFirstLine returns null otherwise; a header
        // with a single key and no semicolon yields the default.
        if (this.firstLine == null || this.firstLine == "" || splitFirstLine() == null) {
            return DEFAULT_COVER;
        }
        for (String str : splitFirstLine()) {
            if (str.indexOf("cover=") != -1) {
                // Keeps the text after the key's length, so the key is expected at the start of
                // its piece, e.g. "cover=a.jpg" gives "a.jpg".
                return str.substring("cover=".length());
            }
        }
        return DEFAULT_COVER;
    }

    public String getCoverFile() {
        // Resolves the cover name against the config file's folder; with an empty cover name the
        // path is the folder itself, which is not a file, so "" is returned.
        String coverPath = this.file.getParent() + File.separator + getCover();
        Log.d(TAG, "RuyiConfigOperation==coverfile str=:" + coverPath);
        File coverFile = new File(coverPath);
        if (coverFile.isFile()) {
            return coverPath;
        }
        return "";
    }

    public String getTitle() {
        if (this.firstLine == null || this.firstLine == "" || splitFirstLine() == null) {
            // With no usable header, the folder name serves as the title.
            return getParentName();
        }
        for (String str : splitFirstLine()) {
            if (str.indexOf("title=") != -1) {
                return str.substring("title=".length());
            }
        }
        return getParentName();
    }

    public String getArtist() {
        if (this.firstLine == null || this.firstLine == "" || splitFirstLine() == null) {
            return DEFAULT_ARTIST;
        }
        for (String str : splitFirstLine()) {
            if (str.indexOf("artist=") != -1) {
                return str.substring("artist=".length());
            }
        }
        return DEFAULT_ARTIST;
    }

    // Header line looks like "header:key=value;key=value;..."
    private String[] splitFirstLine() {
        if (this.firstLine == null || !this.firstLine.contains(";")) {
            return null;
        }
        // Drops the first seven characters, the length of "header:", without checking them, then
        // splits; "header:title=A;artist=B" gives ["title=A", "artist=B"].
        return this.firstLine.substring("header:".length()).split(";");
    }

    public Boolean hasContent() {
        String secondLine = readTwoLine();
        // Because the first two lines are joined, a "content:" marker on the first line also
        // counts.
        return secondLine.indexOf("content:") != -1;
    }

    private String readFirstLine() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.file), "GBK"));
            // Sets the field directly as well as returning it; on a read error the field keeps its
            // previous value, which is null during construction.
            this.firstLine = reader.readLine();
            Log.d(TAG, "RuyiConfigOperation==firstLine:" + this.firstLine);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "RuyiConfigOperation==fileNotfund:" + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "RuyiConfigOperation==read FirstLine iOEXCEPTION:" + e.getMessage());
        } finally {
            Log.d("yingge", "fbr=" + reader);
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return this.firstLine;
    }

    // Returns the first two lines of the file joined together
    private String readTwoLine() {
        String twoLine = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.file), "GBK"));
            twoLine = reader.readLine();
            // A missing line comes back from readLine as null, and string concatenation turns it
            // into the text "null", so twoLine is never null once the file opens.
            twoLine = twoLine + reader.readLine();
            Log.d(TAG, "RuyiConfigOperation==firstLine:" + this.firstLine);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "RuyiConfigOperation==fileNotfund:" + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "RuyiConfigOperation==read FirstLine iOEXCEPTION:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return twoLine;
    }

    /**
     * Counts every line, header and content lines included; returns 0 for an empty or unreadable
     * file.
     */
    public int getFileCount() {
        int lineCount = 0;
        FileReader fileReader = null;
        BufferedReader lNumberReader = null;
        try {
            fileReader = new FileReader(this.file);
            lNumberReader = new BufferedReader(fileReader);
            while (lNumberReader.readLine() != null) {
                lineCount++;
            }
            Log.d(TAG, "RuyiConfigOperation==lineCount:" + lineCount);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "RuyiConfigOperation==lineCount--fileNotfund:" + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "RuyiConfigOperation==read lineCount iOEXCEPTION:" + e.getMessage());
        } finally {
            try {
                if (lNumberReader != null) {
                    lNumberReader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lineCount;
    }

    /**
     * Gives the number of file-name lines: a file with header, content and 5 names has 7 lines and
     * returns 5. Each call reopens the file several times.
     */
    public int getContentLine() {
        if (hasHeaderAndContent()) {
            return getFileCount() - 2;
        }
        if (hasHeaderOrContent()) {
            return getFileCount() - 1;
        }
        return getFileCount();
    }

    private Boolean hasHeaderAndContent() {
        return hasHeader() && hasContent();
    }

    private Boolean hasHeaderOrContent() {
        // Exclusive or of the two markers: true only when exactly one of them is present.
        return (hasHeader() && !hasContent()) || (!hasHeader() && hasContent());
    }

    public List<String> getAllMusicByConfig() {
        BufferedReader reader = null;
        List<String> filenames = new ArrayList<String>();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.file), "GBK"));
            // Skip the header and/or content lines before the file names
            if (hasHeaderAndContent()) {
                reader.readLine();
                reader.readLine();
            } else if (hasHeaderOrContent()) {
                reader.readLine();
            }
            while (true) {
                String fileName = reader.readLine();
                if (fileName == null) {
                    break;
                }
                // Blank lines are kept as names; getAbsolutePathList drops them because the
                // resulting path is the folder, not a file.
                filenames.add(fileName);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "RuyiConfigOperation==fileNotfund:" + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "RuyiConfigOperation==read FirstLine iOEXCEPTION:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "RuyiConfigOperation====musicList=" + filenames);
        return filenames;
    }

    public List<String> getAbsolutePathList() {
        List<String> musicPaths = new ArrayList<String>();
        List<String> configMusics = getAllMusicByConfig();
        for (String musicName : configMusics) {
            String musicPath = this.absolutePath + File.separator + musicName;
            Log.d(TAG, "RuyiConfigOperation==musicPaths=musicName=" + musicPath);
            File f = new File(musicPath);
            // Keeps, in listed order, only names that exist as files and pass both FileUtils audio
            // checks.
            if (f.isFile() && FileUtils.isAudFile(f) && FileUtils.isBeyondAudRestrict(f)) {
                musicPaths.add(musicPath);
            }
        }
        Log.d(TAG, "RuyiConfigOperation===musicPaths=" + musicPaths);
        return musicPaths;
    }

    public List<String> getSiblingMusic() {
        List<String> musics = new ArrayList<String>();
        File[] files = this.file.getParentFile().listFiles();
        Log.d("yingge", "files=" + files);
        // listFiles gives null when the folder cannot be listed, and an empty list is returned
        // then.
        if (files == null) {
            return musics;
        }
        for (File f : files) {
            // Skips hidden entries, directories and files failing the audio checks; the order
            // follows listFiles, which does not guarantee one.
            if (!f.getName().startsWith(".") && f.isFile() && FileUtils.isAudFile(f) && FileUtils.isBeyondAudRestrict(f)) {
                musics.add(f.getAbsolutePath());
            }
        }
        return musics;
    }

    public List<String> customMusicList() {
        // Zero means the file holds only header or content lines, or nothing, so the folder's
        // audio files are used instead. Names that all fail the checks still give an empty list.
        if (getContentLine() != 0) {
            return getAbsolutePathList();
        }
        return getSiblingMusic();
    }

    public String getParentName() {
        return this.file.getParentFile().getName();
    }
}

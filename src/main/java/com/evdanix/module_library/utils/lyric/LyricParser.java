/*
 * Parses an LRC-style lyric file into an ArrayMap from millisecond timestamps to line text, and
 * finds the line that is active at a given playback time. Each load resets the shared cursor index
 * and replaces the map. getLine and indexAt use that cursor the same way: they first check whether
 * the time still falls in the cached slot, and otherwise scan adjacent key pairs and move the
 * cursor. Integer keys hash to their own value, so ArrayMap keeps them in ascending time order,
 * and keyAt walks the lyric in sequence.
 */
package com.evdanix.module_library.utils.lyric;

import android.util.ArrayMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词解析及定位。歌词定位即根据播放进度定位到歌词的某个句子并返回该句子的文本内容。
 */
public class LyricParser {
    /**
     * Maps start time in ms to lyric text, or holds null after a failed load. A repeated timestamp
     * keeps only the text parsed last.
     */
    private ArrayMap<Integer, String> lines;
    /**
     * Position in lines of the last matched entry, used as a fast-path guess for the next lookup.
     */
    private int index;

    /*
        返回是否加载成功
     */
    public boolean load(String filePath) {
        // The old cursor could exceed the size of the new map and make keyAt fail, so it is reset
        // before the map is replaced.
        index = 0;
        File file = new File(filePath);
        if (file.exists()) {
            lines = parse(file);
            return lines.size() > 0;
        } else {
            lines = null;
            return false;
        }
    }

    /*
        返回是否加载成功
     */
    public boolean load(File file) {
        index = 0;
        if (file.exists()) {
            lines = parse(file);
            return lines.size() > 0;
        } else {
            lines = null;
            return false;
        }
    }

    public String getLine(int timeInMills) {
        if (lines != null && lines.size() > 0) {
            String text = null;
            // The cached slot is [keyAt(index), next key), and it is open-ended when index is the
            // last entry.
            Integer time1 = lines.keyAt(index),
                    time2 = index < lines.size() - 1 ?
                            lines.keyAt(index + 1) : null;
            if (time1 <= timeInMills && (time2 == null || time2 > timeInMills)) {
                text = lines.get(time1);
            } else {
                // Scans pairs, e.g. keys 0, 5000, 9000 at 6000 ms: i=1 matches [5000, 9000) and
                // sets the cursor to 1. A single-entry map never enters this loop.
                for (int i = 0; i < lines.size() - 1; i++) {
                    Integer start = lines.keyAt(i);
                    Integer end = lines.keyAt(i + 1);
                    if (start <= timeInMills && end > timeInMills) {
                        text = lines.get(start);
                        index = i;
                        break;
                    }
                    // Past the last start time, e.g. 12000 ms with the keys above, the final line
                    // is returned and the cursor moves to 2.
                    if (i == lines.size() - 2 && end <= timeInMills) {
                        text = lines.get(end);
                        index = i + 1;
                        break;
                    }
                }
            }
            if (text != null) {
                return text;
            }
        }
        // Also reached when the time is before the first timestamp, since no slot matches.
        return "";
    }

    /**
     * Same lookup as getLine, but it returns the position instead of the text. An unmatched time,
     * such as one before the first key, yields 0, which is the same value as the first line.
     */
    public int indexAt(int timeInMills) {
        if (lines != null && lines.size() > 0) {
            int text = 0;
            Integer time1 = lines.keyAt(index),
                    time2 = null;
            if (index < lines.size() - 1) {
                time2 = lines.keyAt(index + 1);
            }
            if (time1 <= timeInMills && (time2 == null || time2 > timeInMills)) {
                text = lines.indexOfKey(time1);
            } else {
                for (int i = 0; i < lines.size() - 1; i++) {
                    Integer start = lines.keyAt(i);
                    Integer end = lines.keyAt(i + 1);
                    if (start <= timeInMills && end > timeInMills) {
                        text = lines.indexOfKey(start);
                        index = i;
                        break;
                    }
                    if (i == lines.size() - 2 && end <= timeInMills) {
                        text = lines.indexOfKey(end);
                        index = i + 1;
                        break;
                    }
                }
            }
            return text;
        } else {
            return 0;
        }
    }

    public ArrayList<String> getTexts() {
        ArrayList<String> list = new ArrayList<>();
        if (lines == null) {
            return list;
        }
        // keySet iterates in ascending time, so positions in the returned list line up with
        // indexAt results.
        Set<Integer> times = lines.keySet();
        for (Integer integer : times) {
            list.add(lines.get(integer));
        }
        return list;
    }

    private ArrayMap<Integer, String> parse(File lrcFile) {
        String content = readFile(lrcFile);
        ArrayMap<Integer, String> words = new ArrayMap<>();
        if (content == null) {
            return words;
        }
        content = content.replace("\n", "");
        // Each match is one "[m:s.xx]" tag plus everything up to the next '['. So
        // "[00:01.00][00:05.00]hi" gives an empty text at 1000 and "hi" at 5000. A fraction field
        // of three digits does not match.
        Matcher matcher = Pattern.compile("\\[[0-9]{1,2}:[0-9]{1,2}\\.[0-9]{1,2}][^\\[]*").matcher(content);
        while (matcher.find()) {
            String group = matcher.group();
            if (group.length() < 7) {
                continue;
            }
            int index = group.indexOf("]");
            String time = group.substring(1, index);
            String text = group.length() - index < 1 ? "" : group.substring(index + 1);
            words.put(parseTime(time), text);
        }
        return words;
    }

    private Integer parseTime(String timeString) {
        // "01:23.45" splits into 1, 23 and 45, giving 60000 + 23000 + 450 = 83450 ms. A one-digit
        // fraction such as ".5" counts as 5 hundredths, giving 50 ms.
        String[] times = timeString.split("[:,\\.]");// 分:秒.百分之一秒
        return Integer.parseInt(times[0]) * 60 * 1000// 分钟
                + Integer.parseInt(times[1]) * 1000// 秒
                + Integer.parseInt(times[2]) * 10;// 百分之一秒
    }

    private String readFile(File file) {
        // Stays null when the path is not a regular file or reading fails. parse then returns an
        // empty map and load reports false.
        String content = null;
        if (file.isFile() && file.exists()) {
            try (FileReader read = new FileReader(file);
                 BufferedReader reader = new BufferedReader(read)) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                    // readLine strips line terminators and the lines are joined with no separator,
                    // so a text that ends a line runs straight into the next tag.
                    builder.append(line);
                }
                content = builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }
}

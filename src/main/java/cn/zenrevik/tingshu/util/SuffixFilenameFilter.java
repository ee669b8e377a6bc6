/*
 * A filename filter that accepts names ending in any of the given suffixes, ignoring letter case
 * in the name.
 */
package cn.zenrevik.tingshu.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

class SuffixFilenameFilter implements FilenameFilter {

    private final String[] suffixes;

    SuffixFilenameFilter(String[] suffixes) {
        this.suffixes = suffixes;
    }

    @Override
    public boolean accept(File f, String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }

        // Only the name is lowercased, so suffixes must be lowercase: "Book.MP3" matches ".mp3"
        // but not ".MP3".
        final String name = filename.toLowerCase(Locale.getDefault());
        for (String ext : suffixes) {
            if (name.endsWith(ext)) {
                return true;
            }
        }

        return false;
    }
}

/*
 * Static, stateless path and file helpers over java.io.File, covering parent-path extraction,
 * moving, listing by suffix, copying, existence checks, deletion and size lookup. moveFile relies
 * on getParentPath to create the target folder, and listFilesBySuffix hands suffix matching to
 * SuffixFilenameFilter. Failures come back as false, null, 0 or -1 rather than as checked
 * exceptions.
 */
package cn.zenrevik.tingshu.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class FileUtils {

    public static String getParentPath(String spath) {
        if (StringUtil.isEmpty(spath)) {
            return "";
        }
        // E.g. "/a/b/c.mp3" gives "/a/b", a name with no separator gives "", and "/x" also gives
        // "" because the slash sits at index 0.
        int last_pos = spath.lastIndexOf(File.separator);
        return (last_pos == -1) ? "" : spath.substring(0, last_pos);
    }

    public static boolean moveFile(String oldPath, String newPath) {
        if (StringUtil.isEmpty(oldPath)) {
            return false;
        }

        if (StringUtil.isEmpty(newPath)) {
            return false;
        }

        File oldFile = new File(oldPath);

        if (!oldFile.exists() || !oldFile.isFile()) {
            return false;
        }

        // Missing parent folders are created first because renameTo does not create them; the
        // result of mkdirs is unchecked, so a failure shows only as renameTo returning false.
        String newParentPath = getParentPath(newPath);
        File newParent = new File(newParentPath);

        if (!newParent.exists()) {
            newParent.mkdirs();
        }

        return oldFile.renameTo(new File(newPath));
    }

    public static File[] listFilesBySuffix(String folerPath, String[] exts) {
        File exeFile = new File(folerPath);
        // Returns null for a missing path or a regular file, so callers must check before
        // iterating.
        if (!exeFile.isDirectory()) {
            return null;
        }

        FilenameFilter filter = null;
        // With no suffixes the filter stays null and listFiles returns every entry.
        if (exts != null && exts.length > 0) {
            filter = new SuffixFilenameFilter(exts);
        }

        return exeFile.listFiles(filter);
    } // end listFilesBySuffix

    /**
     * 复制文件，返回所用的毫秒数
     * A failed copy returns -1 and leaves no partly written target behind.
     */
    public static long copyFile(String oldPath, String newPath) {

        // Empty paths and a missing source return 0, which a very fast successful copy can also
        // return; only -1 marks an I/O failure.
        if (StringUtil.isEmpty(oldPath)) {
            return 0;
        }

        if (StringUtil.isEmpty(newPath)) {
            return 0;
        }

        File oldFile = new File(oldPath);

        if (!oldFile.exists()) {
            return 0;
        }

        long start = System.currentTimeMillis();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            int nRead = 0;
            int MAXLEN = 2048;
            byte[] buffer = new byte[MAXLEN];
            fis = new FileInputStream(oldFile);
            // FileOutputStream truncates an existing target, so the copy replaces its contents.
            fos = new FileOutputStream(newPath);

            while ((nRead = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, nRead);
            }
        } catch (IOException e) {
            // fos is non-null only once the target was opened, so the target is removed only when
            // this method created or truncated it.
            if (fos != null) {
                new File(newPath).delete();
            }
            return -1;
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }

            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        long end = System.currentTimeMillis();
        return end - start;
    }

    public static boolean fileExists(String file) {
        return TextUtils.isEmpty(file) ? false : new File(file).exists();
    }

    public static boolean deleteRecursive(String path) {
        boolean fSucc = true;

        // Empty or missing paths count as already deleted and return true.
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // list() returns null on an I/O error, which is reported as failure.
            String[] children = file.list();
            if (children == null) {
                return false;
            }
            for (String child : children) {
                // Children go first because a directory must be empty to be deleted; the first
                // failure stops the loop, and the && below then keeps the parent.
                fSucc = deleteRecursive(path + File.separator + child);
                if (!fSucc)
                    break;
            }
        }

        return fSucc && file.delete();
    }

    public static boolean deleteEmptyDirectory(String path) {
        boolean res = true;

        if (StringUtil.isEmpty(path)) {
            return true;
        }

        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                String[] files = file.list();
                // Only a directory with no entries is removed; a non-empty one is left alone and
                // gives false, while a regular file at path is deleted outright.
                if (null == files || files.length <= 0) {
                    res = file.delete();
                } else {
                    res = false;
                }
            } else {
                res = file.delete();
            }
        }
        return res;
    }

    public static boolean ensureDirectory(String dir) {
        File dirFile = new File(dir);
        // If a regular file sits at dir, mkdirs returns false, so this reports false without
        // touching the file.
        if (dirFile.exists() && dirFile.isDirectory()) {
            return true;
        }

        return dirFile.mkdirs();
    }

    public static boolean existsSafely(String fileName) {
        if (StringUtil.isEmpty(fileName)) {
            return false;
        }
        // Runtime errors such as a SecurityException from exists() are caught and reported as
        // false.
        try {
            File f = new File(fileName);
            return f.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 如果文件存在，返回文件的大小；否则返回0
     */
    public static long getFileLength(String fileName) {
        if (StringUtil.isEmpty(fileName)) {
            return 0;
        }
        File f = new File(fileName);
        return f.length();
    }
}

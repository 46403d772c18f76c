/*
 * Maps a file name to a drawable id from the lower-cased text after its last dot; archives and
 * images get their own icons and everything else gets the generic file icon, and context is not
 * read.
 */
package com.server.auditor.ssh.client.searchview;

import android.content.Context;

import com.server.auditor.ssh.client.R;

import java.util.Locale;

/**
 * Picks a file's icon by the extension of its name.
 */
public final class FileIcons {
    private FileIcons() {
    }

    public static int getIconResId(Context context, String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 skips names that start with their only dot, so ".bashrc" has no extension;
        // "a.TAR" gives "tar", and "x.tar.gz" gives "gz".
        String extension = dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ENGLISH) : "";
        switch (extension) {
            case "zip":
            case "tar":
            case "gz":
            case "tgz":
            case "bz2":
            case "xz":
            case "7z":
                return R.drawable.ic_file_archive;
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "bmp":
            case "webp":
                return R.drawable.ic_file_image;
            default:
                return R.drawable.ic_file_sftp;
        }
    }
}

/*
 * Holds one listing entry in final fields; the details array is kept as passed, so an array handed
 * in by a caller is shared rather than copied.
 */
package com.server.auditor.ssh.client.sftp.files;

/**
 * One entry of a remote directory listing: its name, its kind and the listing's detail columns
 * (e.g. permissions, owner, size in bytes, modification date).
 */
public class FileListItem {
    private final String name;
    private final boolean isDirectory;
    private final boolean isDirectoryLink;
    private final String[] details;

    public FileListItem(String name, boolean isDirectory, boolean isDirectoryLink, String... details) {
        this.name = name;
        this.isDirectory = isDirectory;
        this.isDirectoryLink = isDirectoryLink;
        this.details = details;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public boolean isDirectoryLink() {
        return isDirectoryLink;
    }

    /** The detail column at the index, or null when the listing has none there. */
    public String getDetail(int index) {
        // Only the upper bound is checked, so a negative index throws
        // ArrayIndexOutOfBoundsException. Example: with three details, index 3 gives null.
        return index < details.length ? details[index] : null;
    }
}

/*
 * Wraps a list of file strings; the constructor keeps the caller's list reference as given.
 */
package com.selnedor.dvarmalchus.data_types;

import java.util.List;

public class DownloadItem {
    private final List<String> files;

    public DownloadItem(List<String> files) {
        this.files = files;
    }

    public List<String> getFiles() {
        return files;
    }
}

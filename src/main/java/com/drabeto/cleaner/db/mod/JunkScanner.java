package com.drabeto.cleaner.db.mod;

import android.content.Context;
import android.os.Environment;

import com.drabeto.cleaner.event.UpdateSelectedSizeEv;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds junk off the main thread: *.tmp, *.log and leftover *.apk files and cache folders on
 * external storage, and this app's caches. Found items start selected; the scan posts
 * UpdateSelectedSizeEv as it finds them and ScanFinishedEvent at the end.
 */
public final class JunkScanner {

    public static class ScanFinishedEvent {
    }

    public static class JunkItem {
        public final File file;
        public final long size;
        public boolean selected = true;

        JunkItem(File file, long size) {
            this.file = file;
            this.size = size;
        }
    }

    private static final JunkScanner INSTANCE = new JunkScanner();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<JunkItem> items = new CopyOnWriteArrayList<>();
    private volatile boolean scanFinished;
    private volatile boolean scanning;

    private JunkScanner() {
    }

    public static JunkScanner getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a scan on the main thread; while one runs, its items and events serve the caller.
     */
    public void startScan(Context context) {
        if (scanning) {
            return;
        }
        scanning = true;
        items.clear();
        scanFinished = false;
        final File external = Environment.getExternalStorageDirectory();
        final File appCache = context.getCacheDir();
        worker.execute(() -> {
            walk(external, true);
            walk(appCache, false);
            scanning = false;
            scanFinished = true;
            EventBus.getDefault().post(new ScanFinishedEvent());
        });
    }

    /**
     * On external storage only junk names count; the app's own cache folder is junk whole.
     */
    private void walk(File dir, boolean byName) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.US);
            if (!byName || (child.isDirectory() ? name.equals("cache") || name.equals(".cache")
                    : name.endsWith(".tmp") || name.endsWith(".log") || name.endsWith(".apk"))) {
                items.add(new JunkItem(child, sizeOf(child)));
                EventBus.getDefault().post(new UpdateSelectedSizeEv());
            } else if (child.isDirectory()) {
                walk(child, true);
            }
        }
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public boolean isScanFinished() {
        return scanFinished;
    }

    public List<JunkItem> getItems() {
        return items;
    }

    public long getSelectedSize() {
        long size = 0;
        for (JunkItem item : items) {
            size += item.selected ? item.size : 0;
        }
        return size;
    }

    /**
     * Deletes the selected items and drops them from the list.
     *
     * @return the bytes freed
     */
    public long clean() {
        long freed = 0;
        for (JunkItem item : items) {
            if (item.selected) {
                delete(item.file);
                items.remove(item);
                freed += item.size;
            }
        }
        return freed;
    }
}

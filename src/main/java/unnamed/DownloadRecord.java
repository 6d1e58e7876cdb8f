package unnamed;

/**
 * One stored download, as DownloadStore.findDownload returns it.
 */
public class DownloadRecord {
}

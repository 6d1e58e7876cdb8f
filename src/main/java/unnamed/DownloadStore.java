/*
 * Declares storage for download records: state lookups by hash or key, inserting a record, and
 * updating its file location, transfer progress and file size.
 */
package unnamed;

public interface DownloadStore {

    boolean isPending(String hash);

    boolean isCompleted(String hash);

    boolean hasDownload(String key);

    DownloadRecord findDownload(String key);

    void insertDownload(String download_id, String key, String uri, String path, String type, int state, String bundle);

    void updateDownload(String key, String path, String type, boolean encrypt);

    /**
     * Stores one transfer snapshot: retry and failure counts, last error, bytes transferred
     * against total, pending flag and progress.
     */
    void updateTransfer(String uri,int retry_count,String error,int failure_count,long transferred_size,long total_size, boolean pending, int progress, String transfer_id, String download_id);

    void updateFileSize(String key, String path, long file_size);
}

/*
 * Sync step that swaps in a complete database snapshot delivered as a ZIP archive. A caller
 * downloads from getDownloadUrl, hands the downloaded file to setArchivePath, then calls prepare.
 * That method extracts the embedded realm file, has RealmManager replace the live database, and
 * refreshes the trigger payload and image cache. It then unpacks the archive's asset files.
 * execute does no work and returns null, so all snapshot handling happens in prepare.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import android.net.Uri;

import io.realm.Realm;
import io.realm.exceptions.RealmFileException;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.dalratix.omotenashiguidelib.ImageCacheManager;
import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.RealmManager.RealmResetException;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceFetchFailedException;
import jp.co.dalratix.omotenashiguidelib.resources.TriggerPayload;
import jp.co.dalratix.omotenashiguidelib.utils.StreamFileSaver;

public class SnapshotSyncOperation extends SyncOperation {

    private final Uri snapshotUrl;
    private final long size;
    /**
     * Stays null until setArchivePath is called; prepare fails without it.
     */
    private Uri downloadedSnapshotPath;

    /**
     * コンストラクタ
     * @param snapshotUrl スナップショットURL
     */
    public SnapshotSyncOperation(String snapshotUrl, long size){
        this.snapshotUrl = Uri.parse(snapshotUrl);
        this.size = size;
    }

    @Override
    public Uri getDownloadUrl() {
        return snapshotUrl;
    }

    public Uri getSnapshotUrl() {
        return snapshotUrl;
    }

    @Override
    public Set<String> execute(Realm realm) {
        Logger2.debug("execute");
        return null;
    }

    @Override
    public long getDataSize() {
        return size;
    }

    /**
     * スナップショットを展開します。
     *
     * @throws ResourceFetchFailedException リソース取得に失敗した場合
     * @throws IOException ファイル読み込みに失敗した場合。
     * @throws RealmResetException リアルムのファイルの差し替えに失敗した場合。
     */
    @Override
    public void prepare() throws ResourceFetchFailedException, IOException, RealmResetException {

        Logger2.debug("prepare:" + downloadedSnapshotPath);
        // prepare must follow setArchivePath, otherwise the missing archive is reported as a fetch
        // failure.
        if (downloadedSnapshotPath == null) {
            throw new ResourceFetchFailedException();
        }

        // スナップショットを展開
        ZipFile zipFile;

        String path = downloadedSnapshotPath.getPath();
        if (path == null) {
            throw new ResourceFetchFailedException();
        }
        final File resultFile = new File(path);
        // Opened before the try block, so an IOException from opening the archive propagates with
        // nothing to close; from here on the finally block always closes it.
        zipFile = new ZipFile(resultFile);
        try {

        ZipEntry realmEntry = zipFile.getEntry("OmotenashiGuide.realm");
        File realmFile = new File(
                OmotenashiGuide.getContext().getFilesDir(),
                "new.realm"
        );
        // Copies only the entry named OmotenashiGuide.realm into files/new.realm; a false result
        // aborts before the live database is touched.
        if (!StreamFileSaver.save(
                zipFile,
                realmEntry,
                realmFile
        )) {
            throw new ResourceFetchFailedException();
        }
        OmotenashiGuide.getInstance().getRealmManager().replace(realmFile);

        // Obtaining and closing the realm right after the swap checks that the new file opens. On
        // RealmFileException the manager is reset and the original exception rethrown; a failed
        // reset is only logged so that the original error still reaches the caller.
        try {
            OmotenashiGuide.getInstance().getRealmManager().getRealm().close();
        } catch (RealmFileException e) {
            try {
                OmotenashiGuide.getInstance().getRealmManager().reset();
            } catch (RealmResetException realmResetException) {
                Logger2.exception(realmResetException);
            }
            throw e;
        }

        // Done only after the database swap, so the payload and the image cache are rebuilt for
        // the new snapshot data.
        OmotenashiGuide.getInstance().setTriggerPayload(TriggerPayload.get());

        ImageCacheManager.getInstance().clear();

        // Any asset that fails to extract throws ResourceFetchFailedException, after the database
        // has already been replaced.
        loadAssetFilesFromZip(zipFile);
        } finally {
            zipFile.close();
        }
    }

    @Override
    public void setArchivePath(Uri downloadedSnapshotPath) {
        this.downloadedSnapshotPath = downloadedSnapshotPath;
    }
}

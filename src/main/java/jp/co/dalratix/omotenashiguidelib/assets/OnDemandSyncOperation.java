/*
 * Brings an archive fetched on demand into the local store. prepare downloads it itself and
 * records the local path, and execute then opens the ZIP. Each non-directory entry under
 * "data/resources" is read, decompressed and loaded into the Realm, and each entry under
 * "data/assets/" is saved as an asset file. info.json is parsed last, and every resource it lists
 * is recorded through ResourceVersion. prepare must run before execute. getDownloadUrl and
 * setArchivePath throw, so this operation cannot go through ParallelDownload.download, which calls
 * getDownloadUrl.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import android.net.Uri;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.RealmManager;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceFetchFailedException;
import jp.co.dalratix.omotenashiguidelib.versions.ResourceVersion;
import jp.co.dalratix.omotenashiguidelib.utils.Decompressor;

import org.apache.commons.io.IOUtils;

/**
 * オンデマンドで取得したアーカイブ（ZIP）を展開し、リソースとアセットを取り込む同期処理です。
 *
 * <ul>
 *   <li>"data/resources"以下のエントリーをリソースとしてデータベースにロード</li>
 *   <li>"data/assets/"以下のエントリーをアセットファイルとして保存</li>
 *   <li>info.jsonから読み取ったリソースの情報を保持</li>
 * </ul>
 *
 * @see SyncOperation
 */
public class OnDemandSyncOperation extends SyncOperation {

    private final Uri updateFileUrl;
    private final long size;
    /**
     * Null until prepare sets it; execute refuses to run while it is null.
     */
    private Uri downloadedLocalArchivePath;

    public OnDemandSyncOperation(String updateFileUrl, long size) {
        this.updateFileUrl = Uri.parse(updateFileUrl);
        this.size = size;
    }

    /**
     * Returns null when the archive has no info.json, and execute treats that as a failure.
     */
    private OnDemandInfo getOnDemandInfo(ZipFile zip) throws IOException {
        final ZipEntry entry = zip.getEntry("info.json");
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            // Jackson's parse errors are IOExceptions, so a malformed info.json propagates out of
            // execute.
            final OnDemandInfo onDemandInfo = OmotenashiGuide.objectMapper.readValue(in, OnDemandInfo.class);
            return onDemandInfo;
        }
    }

    /**
     * リソースを更新します。
     * @param zip zip
     * @param entry リソースのエントリー
     * @param realm realm
     * @throws IOException エントリーの読み込みに失敗した場合にスロー
     * @throws ResourceRepository.ResourceException リソースのロードに失敗した場合にスロー
     */
    private void updateResource(ZipFile zip, ZipEntry entry, Realm realm) throws IOException, ResourceRepository.ResourceException {
        try (InputStream in = zip.getInputStream(entry)) {
            // The whole entry is read into memory, and both the raw bytes and the decompressed
            // bytes are passed to loadFromByteArray.
            byte[] data = IOUtils.toByteArray(in);
            byte[] decoded = Decompressor.decompress(data);
            loadFromByteArray(decoded, data, realm);
        }
    }

    /**
     * 取り込んだリソースの情報（名前、種類、サイズ、タイムスタンプ、ハッシュ値）を保持します。
     *
     * @param onDemandInfo アップデート対象のInfo
     * @param realm realm
     */
    private void updateResourceInfo(OnDemandInfo onDemandInfo, Realm realm) {
        for (OnDemandInfo.Resource resourceEntry : onDemandInfo.getResources()) {
            // getName throws for an entry whose type is neither "resource" nor "asset", which
            // stops the remaining saves.
            ResourceVersion.save(resourceEntry.getName(), resourceEntry.getType(),
                    resourceEntry.getSize(), resourceEntry.getTimestamp(),
                    resourceEntry.getHash(), realm);
        }
    }

    /**
     * データベースにリソース・アセットを展開します。
     * @param realm アップデート対象のRealm
     * @return 常に{@code null}
     *
     * @throws IOException アーカイブの読み込みに失敗した場合
     * @throws ResourceFetchFailedException アーカイブが無い、アセットの保存に失敗した、またはinfo.jsonが無い場合
     * @throws ResourceRepository.ResourceException リソースのロードに失敗した場合
     */
    @Override
    public Set<String> execute(Realm realm) throws IOException, ResourceFetchFailedException, ResourceRepository.ResourceException {
        if (downloadedLocalArchivePath == null) {
            throw new ResourceFetchFailedException();
        }
        // The local file path is taken from the Uri that prepare stored.
        final File file = new File(downloadedLocalArchivePath.getPath());
        final ZipFile zip = new ZipFile(file);
        try {

        final Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            final ZipEntry entry = entries.nextElement();
            // Names ending in "/" are directory entries in a ZIP and carry no data.
            if (entry.getName().endsWith("/")) continue;
            // Entries that match neither prefix, including info.json itself, are skipped in this
            // loop.
            if (entry.getName().startsWith("data/resources")) {
                updateResource(zip, entry, realm);
            } else if (entry.getName().startsWith("data/assets/")) {
                // The first asset that fails to save aborts the loop, and later entries are not
                // processed.
                if (!loadAssetFile(zip, entry)) {
                    throw new ResourceFetchFailedException();
                }
            }
        }
        // info.json is read only after every entry has been loaded or saved.
        final OnDemandInfo onDemandInfo = getOnDemandInfo(zip);
        if (onDemandInfo == null) {
            throw new ResourceFetchFailedException();
        }

        updateResourceInfo(onDemandInfo, realm);
        } finally {
            // Closing in finally releases the ZIP file on normal return and on every exception
            // above.
            zip.close();
        }
        return null;
    }

    @Override
    public long getDataSize() {
        return size;
    }

    @Override
    public Uri getDownloadUrl() {
        // This operation has no download URL of its own, because prepare fetches the archive from
        // updateFileUrl.
        throw new UnsupportedOperationException();
    }

    @Override
    public void prepare() throws ResourceFetchFailedException, IOException, RealmManager.RealmResetException {
        // The inherited createArchivedResourceTempFile is given the remote URL, and the local path
        // it returns is what execute opens.
        downloadedLocalArchivePath = createArchivedResourceTempFile(updateFileUrl);
    }

    @Override
    public void setArchivePath(Uri uri) {
        // The archive path is set only by prepare, so it cannot be set from outside.
        throw new UnsupportedOperationException();
    }
}

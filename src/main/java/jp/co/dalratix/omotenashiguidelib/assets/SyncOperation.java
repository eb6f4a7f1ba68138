/*
 * Base class for sync operations. Subclasses report a download URL and data size, accept the
 * downloaded archive path, and implement prepare and execute. Shared helpers download an archive
 * through the guide's service, extract assets from a ZIP into files/cache, and delete cached
 * assets. Another helper turns JSON plus binary bytes into a resource saved in Realm. Every write
 * or delete under files/cache is first checked with isInsideCacheDirectory, so entry names
 * containing ".." cannot reach files outside that directory.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.RealmManager.RealmResetException;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceFetchFailedException;
import jp.co.dalratix.omotenashiguidelib.factory.ResourceFactory;
import jp.co.dalratix.omotenashiguidelib.resources.IResource;
import jp.co.dalratix.omotenashiguidelib.utils.StreamFileSaver;

/**
 * 同期処理の抽象クラス。
 */
public abstract class SyncOperation {

    /**
     * 指定されたURLからファイルを一時領域にダウンロードします。
     * @param url ダウンロードするURLの{@link android.net.Uri}
     * @return ダウンロードされたファイルの{@link android.net.Uri}
     * @throws ResourceFetchFailedException ファイルのダウンロードに失敗した場合。
     */
    Uri createArchivedResourceTempFile(Uri url) throws ResourceFetchFailedException {
        // A null Uri from the service is the only failure signal checked here; it becomes
        // ResourceFetchFailedException, so callers never receive null.
        Uri resultUri = OmotenashiGuide
                .getInstance()
                .getService()
                .download(url);
        if (resultUri == null) {
            throw new ResourceFetchFailedException();
        }
        return resultUri;
    }

    /**
     * アセットファイルを削除します。
     * @param path ファイルの相対パス
     * @return 成功した場合はtrue、失敗した場合はfalse。
     */
    protected boolean deleteAssetFile(String path) {
        // Builds files/cache/<path>, refuses anything whose canonical form leaves the cache
        // directory, and treats an already missing file as a successful delete. Any exception,
        // including a failed canonicalisation, is logged and reported as false.
        try {
            File file = new File(
                    OmotenashiGuide.getContext().getFilesDir() +
                            File.separator +
                            "cache" +
                            File.separator +
                            path
            );
            if (!isInsideCacheDirectory(file)) {
                Logger2.error("Path:" + file.getPath());
                return false;
            }
            if (!file.exists()) {
                return true;
            }

            boolean deleteSuccess = file.delete();
            return deleteSuccess;
        } catch (Exception e) {
            Logger2.exception(e);
            return false;
        }
    }

    /**
     * アーカイブファイルからアセットファイルをロードします。
     * @param zipFile アセットファイルが含まれるZipファイル
     * @param entry ロードするアセットファイル
     * @return 成功した場合はtrue、失敗した場合はfalse。
     */
    protected boolean loadAssetFile(ZipFile zipFile, ZipEntry entry) {
        try {
            // Example: entry "assets/abc/img.png" has last segment "img.png", removing it leaves
            // "assets/abc/", "assets/" is found at index 0, and the file is written to
            // files/cache/assets/abc/img.png.
            Uri uri = Uri.parse(entry.getName());

            String relativePath =
                    uri.getPath().replaceAll(uri.getLastPathSegment(), "");

            // Anything before "assets/" in the directory part is dropped, so a prefixed entry such
            // as "x/assets/a/b.png" still lands under cache/assets/a/.
            int assetDirectoryFullPathStartIndex = relativePath.indexOf("assets/");
            if (assetDirectoryFullPathStartIndex == -1) {
                // assets/ ディレクトリが含まれていないパス
                return false;
            }

            relativePath = relativePath.substring(assetDirectoryFullPathStartIndex);

            File directory = new File(
                    OmotenashiGuide.getContext().getFilesDir() +
                            File.separator +
                            "cache" +
                            File.separator +
                            relativePath
            );
            File assetFile = new File(directory, uri.getLastPathSegment());
            // The containment check runs on the final file before any directory is created, so a
            // rejected entry leaves nothing behind.
            if (!isInsideCacheDirectory(assetFile)) {
                Logger2.error("Path:" + assetFile.getPath());
                return false;
            }
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    Logger2.error(
                            "ディレクトリの作成に失敗しました。" +
                            "Path:" + directory.getAbsolutePath()
                    );
                    return false;
                }
            }

            boolean saveSuccess = StreamFileSaver.save(
                    zipFile,
                    entry,
                    assetFile
            );
            return saveSuccess;

        } catch (Exception e) {
            // Exceptions are logged and end up as a false return, which loadAssetFilesFromZip
            // turns into ResourceFetchFailedException.
            Logger2.exception(e);
        }
        return false;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The trailing
     * separator keeps a sibling such as files/cache2 from matching, and it also makes the cache
     * directory itself count as outside.
     */
    private static boolean isInsideCacheDirectory(File file) throws IOException {
        File cacheDirectory = new File(
                OmotenashiGuide.getContext().getFilesDir() +
                        File.separator +
                        "cache"
        );
        String basePath = cacheDirectory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 使用するファイルのアーカイブ形式のパスを設定します。
     * @param archivePath アーカイブ形式のパス
     */
    public abstract void setArchivePath(Uri archivePath);

    /**
     * 同期処理の準備をします。
     * @throws ResourceFetchFailedException リソース取得に失敗した場合
     * @throws IOException ファイル読み込みに失敗した場合。
     * @throws RealmResetException リアルムのファイルの差し替えに失敗した場合。
     */
    public abstract void prepare() throws ResourceFetchFailedException, IOException, RealmResetException;

    /**
     * 同期処理を実行します。
     *
     * @param realm データベース
     * @throws IOException ファイルアクセスに失敗した場合
     * @throws ResourceFetchFailedException ファイルのダウンロードに失敗した場合
     * @throws ResourceRepository.ResourceException データの保存に失敗した場合
     */
    public abstract Set<String> execute(Realm realm) throws IOException, ResourceFetchFailedException, ResourceRepository.ResourceException;

    /**
     * ダウンロードするファイルのURLを取得します。
     * @return ダウンロードするファイルのURL
     */
    public abstract Uri getDownloadUrl();

    /**
     * データサイズを取得します。
     * @return ファイルサイズ
     */
    public abstract long getDataSize();

    /**
     * ZIPファイルからアセットファイルを読み込みます。
     * @param zipFile アセットファイルを含む{@link ZipFile}
     * @throws ResourceFetchFailedException アセットファイルの取得に失敗した場合
     */
    void loadAssetFilesFromZip(ZipFile zipFile) throws ResourceFetchFailedException {
        // Only entries whose names start with "assets/" are extracted. The first failure stops the
        // loop by throwing, and files already written stay in place.
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
            ZipEntry entry = e.nextElement();
            if (entry.getName().startsWith("assets/")) {
                boolean saveSuccess = loadAssetFile(zipFile, entry);
                if (!saveSuccess) {
                    throw new ResourceFetchFailedException();
                }
            }
        }
    }

    /**
     * json, binaryのデータを元に、リソースをデータベースに読み込みます。
     *
     * @param jsonBytes リソースのjson表現のバイト列
     * @param binaryBytes リソースのバイナリ表現のバイト列
     * @param realm リソースを読み込むデータベース
     *
     * @throws IOException jsonの解析に失敗した場合
     * @throws ResourceRepository.SaveException リソースの読み込みに失敗した場合
     */
    protected void loadFromByteArray(byte[] jsonBytes, byte[] binaryBytes, Realm realm) throws IOException, ResourceRepository.SaveException {
        // The JSON is parsed into a tree, ResourceFactory pairs it with the binary bytes to build
        // the resource, and ResourceRepository saves it into the given realm; a parse error
        // surfaces as IOException before anything is saved.
        JsonNode jsonNode = OmotenashiGuide.objectMapper.readTree(jsonBytes);
        IResource resource = ResourceFactory
                .getInstance()
                .create(jsonNode, binaryBytes);
        ResourceRepository.getInstance()
                .save(resource, realm);
    }
}

/*
 * Applies a downloaded update archive to the local resource store inside a Realm passed in by the
 * caller. getDownloadUrl and getDataSize describe the archive to fetch, setArchivePath must supply
 * the local copy before execute runs, and prepare only logs. execute opens the zip and reads
 * updates.json. For each group version not yet recorded, it loads that version's resource list,
 * then adds, replaces or deletes each changed resource. It records resource and group versions in
 * the same Realm and returns the uuids of resources that could not be applied, without aborting
 * the run.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import android.net.Uri;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.RealmManager;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceFetchFailedException;
import jp.co.dalratix.omotenashiguidelib.versions.GroupVersion;
import jp.co.dalratix.omotenashiguidelib.versions.ResourceVersion;
import jp.co.dalratix.omotenashiguidelib.utils.Decompressor;

import org.apache.commons.io.IOUtils;

public class UpdateFileSyncOperation extends SyncOperation {
    private final Uri      updateFileUrl;
    private final long     size;
    /**
     * Set only by setArchivePath; execute throws ResourceFetchFailedException while this is null
     * or has no path.
     */
    private       Uri      downloadedLocalArchivePath;

    public UpdateFileSyncOperation(String updateFileUrl, long size) {
        this.updateFileUrl = Uri.parse(updateFileUrl);
        this.size = size;
    }

    /**
     * Returns true when the entry was loaded or its type needs no loading, and false when reading
     * or loading throws IOException or ResourceException. Resource entries are read fully into
     * memory and passed to loadFromByteArray both decompressed and raw; asset entries go to
     * loadAssetFile, which reads them from the zip.
     */
    private boolean addOrReplaceResource(ZipFile zipFile, SyncResources.Resource resource, Realm newCategoryUuids) {
        ZipEntry resourceEntry = zipFile.getEntry(resource.getPath());
        try (InputStream in = zipFile.getInputStream(resourceEntry)) {
            switch (resource.getTypeAsEnum()) {
                case resource:
                    byte[] resourceData = IOUtils.toByteArray(in);
                    loadFromByteArray(Decompressor.decompress(resourceData), resourceData, newCategoryUuids);
                    return true;

                case asset:
                    return loadAssetFile(zipFile, resourceEntry);

                default:
                    return true;
            }
        } catch (IOException
                | ResourceRepository.ResourceException e) {
        }
        return false;
    }

    /**
     * Always reports success: resources are deleted by name within the given Realm, assets by file
     * name, and other types are ignored.
     */
    private boolean deleteResource(SyncResources.Resource resource, Realm newRealm) {
        switch (resource.getTypeAsEnum()) {
            case resource:
                ResourceRepository.getInstance().deleteByName(resource.getName(), newRealm);
                break;

            case asset:
                deleteAssetFile(resource.getName());
                break;

            default:
                break;
        }
        return true;
    }

    private SyncResources getSyncResources(ZipFile zipFile, String path) {
        // Drops one leading slash, so a version path like /v3/resources.json matches the zip entry
        // v3/resources.json.
        ZipEntry resourcesEntry = zipFile.getEntry(path.startsWith("/") ?path.substring(1):path);
        try (InputStream in = zipFile.getInputStream(resourcesEntry)) {
            SyncResources resources = OmotenashiGuide.objectMapper.readValue(in, SyncResources.class);
            return resources;
        } catch (IOException e) {
            // A read or parse failure yields null, which execute turns into
            // ResourceFetchFailedException.
            return null;
        }
    }

    private SyncUpdates getSyncUpdate(ZipFile zipFile) {
        ZipEntry updatesEntry = zipFile.getEntry("updates.json");
        // An archive without updates.json gives null, the same result as an unreadable one.
        if (updatesEntry == null) {
            return null;
        }
        try (InputStream in = zipFile.getInputStream(updatesEntry)) {
            SyncUpdates resources = OmotenashiGuide.objectMapper.readValue(in, SyncUpdates.class);
            return resources;
        } catch (IOException e) {
            return null;
        }
    }

    private boolean isUpdateResource(SyncResources.Resource resource) {
        // Delegates to ResourceVersion.needsUpdate with the resource's name, timestamp, size and
        // hash; execute skips resources for which this returns false.
        return ResourceVersion.needsUpdate(resource.getName(), resource.getTimestamp(), resource.getSize(), resource.getHash());
    }

    private boolean updateResource(ZipFile zipFile, SyncResources.Resource resource, Realm newRealm) {
        boolean result = false;
        // replace and add share one path; an unrecognized update type leaves result false, so
        // execute reports that resource's uuid.
        switch (resource.getUpdateTypeAsEnum()) {
            case replace:
            case add: {
                result = addOrReplaceResource(zipFile, resource, newRealm);
                break;
            }
            case delete: {
                result = deleteResource(resource, newRealm);
                break;
            }
            default: {
                break;
            }
        }
        return result;
    }

    private void updateResourceInfo(SyncResources.Resource resource, Realm newRealm) {
        // Written to the same Realm as the data change, and only after updateResource has
        // succeeded.
        ResourceVersion.save(
                resource.getName(), resource.getType(), resource.getSize(), resource.getTimestamp(), resource.getHash(), newRealm
        );
    }

    @Override
    public Set<String> execute(Realm newRealm) throws IOException, ResourceFetchFailedException, ResourceRepository.ResourceException {
        Logger2.debug("execute:" + downloadedLocalArchivePath);

        // setArchivePath must have been called with a Uri that has a path.
        if (downloadedLocalArchivePath == null || downloadedLocalArchivePath.getPath() == null) {
            throw new ResourceFetchFailedException();
        }

        File zipFile = new File(this.downloadedLocalArchivePath.getPath());
        ZipFile zip = new ZipFile(zipFile);
        // The finally block closes the zip on every exit, including each
        // ResourceFetchFailedException thrown below.
        try {

        SyncUpdates updates = getSyncUpdate(zip);
        if (updates == null) {
            throw new ResourceFetchFailedException();
        }
        Set<String> newCategoryUuids = new HashSet<>();

        for (SyncUpdates.Update update : updates.getUpdates()) {
            for (SyncUpdates.Version version : update.getVersions()) {
                // skip versions of this group that are already applied
                if (GroupVersion.exists(update.getGroup(), version.getVersion())) {
                    continue;
                }
                SyncResources syncResources = getSyncResources(zip, version.getPath());
                if (syncResources == null) {
                    throw new ResourceFetchFailedException();
                }
                for (SyncResources.Resource resource : syncResources.getResources()) {
                    if (!isUpdateResource(resource)) {
                        continue;
                    }
                    // A successful change records its ResourceVersion; a failed one records
                    // nothing and its uuid is added to the returned set.
                    if (updateResource(zip, resource, newRealm)) {
                        updateResourceInfo(resource, newRealm);
                    } else {
                        newCategoryUuids.add(resource.getUuid());
                    }
                }
                // Recorded after all of this version's resources are processed, whether or not
                // each succeeded, so the exists check above skips this version on later runs.
                GroupVersion.save(update.getGroup(), version.getVersion(), newRealm);
            }
        }

        return newCategoryUuids;
        } finally {
            zip.close();
        }
    }

    @Override
    public long getDataSize() {
        return this.size;
    }

    @Override
    public Uri getDownloadUrl() {
        return updateFileUrl;
    }

    @Override
    public void prepare() throws ResourceFetchFailedException, IOException, RealmManager.RealmResetException {
        // Nothing is set up beyond a debug log; all the work happens in execute.
        Logger2.debug("prepare");
    }

    @Override
    public void setArchivePath(Uri newAchivePath) {
        this.downloadedLocalArchivePath = newAchivePath;
    }
}

package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.peltafen.sdriver.login.LoginActivity;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Trinh quan tai file quang cao
 */
public class AdvertVideoDownloader implements ApiResponseCallback {
    private LoginActivity activity;
    private final String videoFolder;

    /**
     * The string resource is appended straight to the storage path, so it must begin with its own
     * separator.
     */
    public AdvertVideoDownloader(LoginActivity activity) {
        this.activity = activity;
        videoFolder = Environment.getExternalStorageDirectory()
                .toString() + activity.getString(R.string.Video_FOLDER);
    }

    /**
     * Bat dau qua trinh tai file quang cao xuong may
     */
    public void startDownload() {
        // When adverts are disabled, nothing is shown and no request is sent.
        if (!SettingManager.getAdvertisementConfig().enableAdvert) {
            return;
        }
        DialogHelper.showProgress(activity, R.string.advert_wait_dialog_notify);

        // Lay thong tin file quang cao tu server
        AdvertListRequest request = new AdvertListRequest(this);
        request.send(new AdvertListRequest.Params(0, activity.getUserAccount().operatorInfo.id));
    }

    @Override
    public <T> void onResult(int requestId, T result) {
        // Hidden first so the loading dialog closes on every path below, including failures.
        activity.hideProgress();

        // Neu khong co thong tin file quang cao thi hien thong bao de nguoi dung biet
        if (result == null) {
            Toaster.show(activity, R.string.advert_request_fail);
            return;
        }

        AdvertListRequest.Result response = (AdvertListRequest.Result) result;
        List<IndexedRecord> AdvertisementRanks = response.records;
        // An empty server list also clears the stored adverts, so no stale adverts are shown.
        if (AdvertisementRanks == null || AdvertisementRanks.isEmpty()) {
            Toaster.show(activity, R.string.advert_empty_alert);

            // Neu ko co thong tin file quang cao tren server thi xoa het database file quang cao
            AdvertisementDao.deleteAll(activity);
            return;
        }

        ArrayMap<String, Advertisement> serverVideos = buildVideoMap(response.records);
        // Read before deleteAll below: removeUnmatchedFiles needs the old downloaded map to decide
        // which files to keep.
        ArrayMap<String, Advertisement> deviceVideos = AdvertisementDao.getDownloadedMap(activity);

        // Xoa cac file ko dung hoac sai ten
        removeUnmatchedFiles(serverVideos, deviceVideos);

        // Rows are replaced rather than merged, so adverts dropped by the server disappear; kept
        // files were already marked downloaded in serverVideos.
        AdvertisementDao.deleteAll(activity);
        AdvertisementDao.insertOrUpdateAll(activity, new ArrayList<>(serverVideos.values()));
        List<Advertisement> dowloadedVideoList = AdvertisementDao.getDownloadedList(activity);

        // Hien thi file quang cao tai xuong
        if (!dowloadedVideoList.isEmpty()) {
            activity.showDialog(AdvertScreen.newInstance(dowloadedVideoList));
        }
    }

    /**
     * Tao map thong tin video tren server trả về
     */
    private ArrayMap<String, Advertisement> buildVideoMap(List<IndexedRecord> AdvertisementRanks) {
        // Keyed by file name, so a later item with the same file name replaces an earlier one.
        ArrayMap<String, Advertisement> map = new ArrayMap<>();
        for (IndexedRecord rank : AdvertisementRanks) {
            if (rank == null || rank.items == null || rank.items.isEmpty()) {
                continue;
            }
            // Counts only items with a usable file name, so names run 1, 2, 3 within each rank
            // even when items are skipped.
            int index = 0;
            for (ColumnRecord column : rank.items) {
                try {
                    String key = FilenameUtils.getName(column.key);
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    index++;
                    // Them vao danh sach xu ly
                    Advertisement Advertisement = new Advertisement();
                    Advertisement.idInServer = rank.rank;
                    Advertisement.name = activity.getString(R.string.advert_name_video_index, index, rank.title);
                    Advertisement.description = rank.subtitle;
                    Advertisement.link = column.key;
                    Advertisement.other = column.value;
                    Advertisement.fileName = key;
                    Advertisement.time = column.createdAt;
                    Advertisement.capacity = column.expiresAt;

                    map.put(key, Advertisement);
                } catch (Exception e) {
                    LogUtils.logDebug("Lỗi sai file download: " + e);
                }
            }
        }
        return map;
    }

    /**
     * Loai bo cac video ko nam trong danh sach download
     */
    private void removeUnmatchedFiles(ArrayMap<String, Advertisement> serverVideos, ArrayMap<String, Advertisement> cachedVideos) {
        String[] deviceVideos = new File(videoFolder).list();
        // list() gives null when the folder does not exist or cannot be read, so there is nothing
        // to clean.
        if (deviceVideos == null) {
            return;
        }

        for (String device : deviceVideos) {
            File file = new File(videoFolder, device);
            Advertisement server = serverVideos.get(device);

            // Xac nhan tinh chinh xac cua file video
            if (server != null && cachedVideos.get(device) != null) {
                server.downloaded = true;
                server.downloadState = 3;
                // Uses the real length on disk instead of the server value.
                server.capacity = file.length();
                serverVideos.put(device, server);
            } else if (file.exists()) {
                file.delete();
            }
        }
    }
}

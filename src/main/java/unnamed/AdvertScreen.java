package unnamed;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltafen.module.advert.video.VideoPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored adverts (AdvertVideoDownloader's list): each row shows whether its video is on the
 * phone. The row's action fetches a missing video from its link into the video folder; a tap on a
 * stored video plays it in VideoPlayerActivity, and the first stored one plays at once.
 */
public class AdvertScreen extends BaseDialogFragment implements AdapterView.OnItemClickListener,
        AdvertisementAdapter.OnItemActionListener {
    private List<Advertisement> adverts = new ArrayList<>();
    private AdvertisementAdapter adapter;

    public static AdvertScreen newInstance(List<Advertisement> adverts) {
        AdvertScreen screen = new AdvertScreen();
        screen.setArguments(createDefaultArgs(R.string.advert_title, R.layout.advert_screen));
        screen.adverts = adverts;
        return screen;
    }

    @Override
    protected void initContent(View view) {
        ListView listView = (ListView) view.findViewById(R.id.advert_list);
        adapter = new AdvertisementAdapter(baseActivity, adverts);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        for (Advertisement advert : adverts) {
            if (advert.downloaded) {
                play(advert);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adverts.get(position).downloaded) {
            play(adverts.get(position));
        }
    }

    /** Download state 1 while the file comes, then 3 (stored, saved in the table) or 2 (failed; a tap retries). */
    @Override
    public void onActionClick(final Advertisement item, AdvertisementAdapter.ViewHolder holder) {
        item.downloadState = 1;
        adapter.notifyDataSetChanged();
        final File file = videoFile(item);
        new Thread(() -> {
            final boolean stored = download(item.link, file);
            if (stored) {
                item.downloaded = true;
                item.capacity = file.length();
                AdvertisementDao.updateOne(baseActivity, item);
            }
            baseActivity.runOnUiThread(() -> {
                item.downloadState = stored ? 3 : 2;
                adapter.notifyDataSetChanged();
            });
        }, "advert-download").start();
    }

    /** Files live where AdvertVideoDownloader keeps them: the Video_FOLDER of external storage. */
    private File videoFile(Advertisement advert) {
        return new File(Environment.getExternalStorageDirectory() + getString(R.string.Video_FOLDER), advert.fileName);
    }

    private void play(Advertisement advert) {
        Intent intent = new Intent(baseActivity, VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.EXTRA_FILE_PATH, videoFile(advert).getPath());
        baseActivity.startActivity(intent);
    }

    /** Writes to a temporary file first, so a broken transfer leaves no partial video under the advert's name. */
    private static boolean download(String link, File file) {
        File part = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                connection.disconnect();
            }
            return part.renameTo(file);
        } catch (Exception e) {
            LogUtils.logDebug("Advert download failed: " + e);
            part.delete();
            return false;
        }
    }
}

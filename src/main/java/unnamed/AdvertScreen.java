package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltafen.module.advert.video.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored advert videos: lists them and plays them in VideoPlayerActivity, the first one at
 * once and any other on a tap.
 */
public class AdvertScreen extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    private List<Advertisement> adverts = new ArrayList<>();

    public static AdvertScreen newInstance(List<Advertisement> adverts) {
        AdvertScreen screen = new AdvertScreen();
        screen.setArguments(createDefaultArgs(R.string.advert_title, R.layout.advert_screen));
        screen.adverts = adverts;
        return screen;
    }

    @Override
    protected void initContent(View view) {
        ListView listView = (ListView) view.findViewById(R.id.advert_list);
        listView.setAdapter(new AdvertisementAdapter(baseActivity, adverts));
        listView.setOnItemClickListener(this);
        if (!adverts.isEmpty()) {
            play(adverts.get(0));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        play(adverts.get(position));
    }

    /** Files live where AdvertVideoDownloader keeps them: the Video_FOLDER of external storage. */
    private void play(Advertisement advert) {
        File file = new File(Environment.getExternalStorageDirectory() + getString(R.string.Video_FOLDER), advert.fileName);
        Intent intent = new Intent(baseActivity, VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.EXTRA_FILE_PATH, file.getPath());
        baseActivity.startActivity(intent);
    }
}

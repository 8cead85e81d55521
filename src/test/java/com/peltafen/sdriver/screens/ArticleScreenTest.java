package com.peltafen.sdriver.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.article.ArticleActivity;
import com.peltafen.sdriver.article.ArticleAdapter;
import com.peltafen.sdriver.article.ArticleReadStore;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedRecyclerView;
import com.peltafen.widget.notify.NotifyWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.R;

/** News from the drawer: the paged list, one article opened and marked read, the unread notice gone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class ArticleScreenTest {

    @Test
    public void articlesOpenOneMarksItReadAndTheUnreadNoticeGoes() throws Exception {
        try (DriverSession session = new DriverSession()) {
            MainActivity main = session.login();
            // The main screen's load finds 20 articles since the news were last opened: one notice.
            DriverSession.runLooper(30, () -> main.getNotificationBadge().getCount() > 0);
            assertEquals(1, main.getNotificationBadge().getCount());

            ArticleActivity news = Drawer.open(main, NavigationUserActivity.NAV_ID_ARTICLE);
            assertEquals(0, main.getNotificationBadge().getCount());
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetArticle"));
            DriverSession.runLooper(3, () -> false);
            // The first page: the newest 15, oldest first, all unread.
            RecyclerView list = Drawer.find(news.getWindow().getDecorView(), ExtendedRecyclerView.class).recyclerView;
            assertEquals(15, list.getAdapter().getItemCount());
            assertTrue(Drawer.texts(list).contains("News number 6"));
            ArticleAdapter.ViewHolder row = (ArticleAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
            int unread = ContextCompat.getColor(news, R.color.red_main);
            assertEquals(unread, row.detailView.getCurrentTextColor());

            // Opened and marked seen: kept as read, shown as read.
            row.itemView.performClick();
            DriverSession.runLooper(3, () -> false);
            NotifyWebFragment page = (NotifyWebFragment) news.getLastFragmentDialog();
            page.getView().findViewById(R.id.widget_webview_seen_view).performClick();
            DriverSession.runLooper(3, () -> false);
            assertEquals("6", ArticleReadStore.loadReadStatus(news).get(6));
            assertEquals(1, ArticleReadStore.loadReadStatus(news).size());
            assertTrue(row.detailView.getCurrentTextColor() != unread);

            // Back on the main screen, the next load finds nothing new: no notice.
            news.onBackPressed();
            session.server.calls.clear();
            main.onActivityResult(202, android.app.Activity.RESULT_OK, null);
            DriverSession.runLooper(30, () -> session.server.calls.contains("LoadApp"));
            DriverSession.runLooper(5, () -> false);
            assertEquals(0, main.getNotificationBadge().getCount());
        }
    }
}

/*
 * Maps the id of a selected bottom-bar tab to a MainActivity section, or to a search for the
 * search tab. MainDrawerListener creates a new instance of this class on reselection, so
 * reselecting a tab shows its section again in the same way.
 */
package app.ui.listener;

import com.welmenex.irib.MainActivity;
import com.welmenex.irib.MainActivity.Section;
import com.welmenex.tdh.visor.R;

import com.roughike.bottombar.OnTabSelectListener;

public class MainTabListener implements OnTabSelectListener {

    public final MainActivity activity;

    public MainTabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(int newTab) {
        // Tab ids that are not listed fall through and change nothing. Note that tab_cams maps to
        // the webcam section, not to a section with a matching name.
        switch (newTab) {
            case R.id.tab_bookmarks:
                activity.showSection(Section.SECTION_BOOKMARKS);
                break;
            case R.id.tab_cams:
                activity.showSection(Section.SECTION_WEBCAM);
                break;
            case R.id.tab_cats:
                activity.showSection(Section.SECTION_CATS);
                break;
            case R.id.tab_clips:
                activity.showSection(Section.SECTION_CLIPS);
                break;
            case R.id.tab_genres:
                activity.showSection(Section.SECTION_GENRES);
                break;
            case R.id.tab_main:
                activity.showSection(Section.SECTION_MAIN);
                break;
            case R.id.tab_movies:
                activity.showSection(Section.SECTION_MOVIES);
                break;
            case R.id.tab_persons:
                activity.showSection(Section.SECTION_PERSONS);
                break;
            // The search tab starts a search rather than switching to a section.
            case R.id.tab_search:
                activity.startSearch();
                break;
            case R.id.tab_ziarat:
                activity.showSection(Section.SECTION_ZIARAT);
                break;
        }
    }
}

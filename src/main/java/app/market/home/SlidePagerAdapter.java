/*
 * Pages a list of slides for a ViewPager, one image per KeyValue, and each page opens its link
 * when tapped. instantiateItem inflates a page, adds it to the container and returns the view
 * itself as the page key. That is why isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package app.market.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.welmenex.irib.MainActivity;
import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;
import app.ui.helpers.AppUtils;
import app.catalog.KeyValue;

import ir.yrajabi.BetterActivity;

import java.util.List;

public class SlidePagerAdapter extends PagerAdapter {
    public Context context;
    public LayoutInflater inflater;
    public SlideClickListener listener;
    public List<KeyValue> slides;

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public int getCount() {
        // Requires a non-null slides list.
        return this.slides.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        View inflate = this.inflater.inflate(R.layout.slide_pager_item, viewGroup, false);
        final KeyValue slide = this.slides.get(i);
        ImageView imageView = inflate.findViewById(R.id.slide_image);
        // The slide's sortOrder is used as the background color int, shown while Glide loads the
        // image from value; key holds the link.
        imageView.setBackgroundColor(slide.sortOrder);
        Glide.with(this.context).load(slide.value).into(imageView);

        final String link = slide.key;
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is always the hosting MainActivity.
                BetterActivity activity = (MainActivity) SlidePagerAdapter.this.listener;
                // The link is captured per page, so each page opens its own slide's key; the click
                // is logged through the activity's firebaseAnalytics as a Slide click.
                VisorUtils.openUrl(activity, link, null);
                AppUtils.logFeaturedClick(activity.firebaseAnalytics, "Slide");
            }
        });
        viewGroup.addView(inflate);
        return inflate;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    public SlidePagerAdapter(Context context, List<KeyValue> slides, SlideClickListener slideClickListener) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.slides = slides;
        this.listener = slideClickListener;
    }
    public interface SlideClickListener {
    }
}

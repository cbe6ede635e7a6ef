/*
 * Static tables of string resource ids that name the sections of the profile, provider, product,
 * person and channel screens. The class also holds a color palette and a URL prefix test. The
 * arrays are public and not final, so any caller can change them for every user of the class.
 */
package app.ui.listener;

import com.welmenex.tdh.visor.R;

public class SectionResources {

    public static int[] profileSections =
            {R.string.profile_section_info, R.string.profile_section_favorites,
                    R.string.profile_section_reviews, R.string.profile_section_purchases,
                    R.string.profile_section_subscriptions};

    public static int[] providerSections =
            {R.string.provider_section_categories, R.string.provider_section_products};

    /**
     * Product and product pack sections are the same except the fourth entry, which is related
     * items for a product and the contained products for a pack.
     */
    public static int[] productSections =
            {R.string.product_section_desc, R.string.product_section_cast,
                    R.string.product_section_photos, R.string.product_section_related,
                    R.string.product_section_review};

    public static int[] productPackSections =
            {R.string.product_section_desc, R.string.product_section_cast,
                    R.string.product_section_photos, R.string.product_section_pack_products,
                    R.string.product_section_review};

    public static int[] personSections =
            {R.string.person_section_bio, R.string.person_section_gallery,
                    R.string.person_section_activities};

    /**
     * TV, radio and webcam each list exactly three section titles.
     */
    public static int[] tvSections =
            {R.string.tv_section_sarasari, R.string.tv_section_international, R.string.tv_section_ostani};

    public static int[] radioSections =
            {R.string.radio_section_sarasari, R.string.radio_section_international, R.string.radio_section_ostani};

    public static int[] webcamSections =
            {R.string.webcam_section_wildlife, R.string.webcam_section_landscape, R.string.webcam_section_cities};

    /**
     * Nineteen Material color ids, each the 800 shade of one hue, ending with brown, grey and blue
     * grey.
     */
    public static int[] colorPalette = new int[] {
            R.color.md_red800, R.color.md_pink800, R.color.md_purple800, R.color.md_deeppurple800,
            R.color.md_indigo800, R.color.md_blue800, R.color.md_lightblue800, R.color.md_cyan800,
            R.color.md_teal800, R.color.md_green800, R.color.md_lightgreen800, R.color.md_lime800,
            R.color.md_yellow800, R.color.md_amber800, R.color.md_orange800, R.color.md_deeporange800,
            R.color.md_brown800, R.color.md_grey800, R.color.md_bluegrey800
    };

    /**
     * Prefix test for the app's web site or its custom scheme. The test is case-sensitive, so
     * "VISORKID" does not match, and a null url throws NullPointerException.
     */
    public static boolean isVisorUrl(String url) {
        return url.startsWith("https://media.example") || url.startsWith("visorkid");
    }
}

/*
 * Names media tracks for track selection. Video shows height and bitrate; audio shows language,
 * channel layout and bitrate; other tracks show only the language. When the sample MIME type gives
 * no track type, it is inferred from other format fields. Empty parts are dropped when joining,
 * and the unknown-track string is used if nothing remains.
 */
package app.player.track;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.welmenex.tdh.visor.R;

import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;
import java.util.Objects;

public class TrackLabelFormatter implements TrackNameProvider {
    public final Resources resources;

    public TrackLabelFormatter(Resources resources) {
        this.resources = Objects.requireNonNull(resources);
    }

    @Override
    public String getTrackName(Format format) {
        int trackType = MimeTypes.getTrackType(format.sampleMimeType);
        // Infer video (2) or audio (1) from codecs, dimensions or audio properties.
        if (trackType == -1) {
            if (MimeTypes.getVideoMediaMimeType(format.codecs) != null) {
                trackType = 2;
            } else if (MimeTypes.getAudioMediaMimeType(format.codecs) != null) {
                trackType = 1;
            } else if (format.width != -1 || format.height != -1) {
                trackType = 2;
            } else if (format.channelCount != -1 || format.sampleRate != -1) {
                trackType = 1;
            }
        }
        String trackName;
        if (trackType == 2) {
            // Adds height plus "p " (720 gives "720p ") only when both dimensions are known,
            // followed by the bitrate label through the list format.
            trackName = joinLabels(
                    format.width == -1 || format.height == -1
                            ? ""
                            : (format.height + "p "),
                    getBitrateLabel(format)
            );
        } else if (trackType == 1) {
            trackName = joinLabels(
                    getLanguageLabel(format),
                    buildChannelCountLabel(format),
                    getBitrateLabel(format)
            );
        } else {
            // Text and other tracks use the label or language alone.
            trackName = getLanguageLabel(format);
        }
        // Empty here means every part was missing.
        return trackName.length() == 0
                ? resources.getString(R.string.exo_track_unknown) : trackName;
    }

    /**
     * An explicit label wins. Otherwise the language code becomes a display name in the default
     * locale, and a missing code or "und" (undetermined) gives an empty string.
     */
    public final String getLanguageLabel(Format format) {
        if (!TextUtils.isEmpty(format.label)) {
            return format.label;
        } else {
            String language = format.language;
            if (TextUtils.isEmpty(language) || "und".equals(language)) {
                return "";
            } else {
                // From API 21, Locale.forLanguageTag parses full BCP 47 tags; older versions use
                // the Locale constructor.
                return Util.SDK_INT >= 21 ? Locale.forLanguageTag(language).getDisplayLanguage() : new Locale(language).getDisplayLanguage();
            }
        }
    }

    /**
     * Above 1,000,000 the megabit string gets a float, so 2,500,000 gives 2.5. Otherwise the
     * kilobit string gets an integer division, so exactly 1,000,000 gives 1000 and 128,999 gives
     * 128.
     */
    public final String getBitrateLabel(Format format) {
        if (format.bitrate == -1) {
            return "";
        } else if (format.bitrate > 1000000) {
            float bitrateMB = ((float) format.bitrate / (1000 * 1000));
            return resources.getString(R.string.player_track_selector_bitrate_mb, bitrateMB);
        } else {
            int bitrateKB = format.bitrate / 1000;
            return resources.getString(R.string.player_track_selector_bitrate_kb, bitrateKB);
        }
    }

    /**
     * Unknown or non-positive counts give no label. 6 and 7 both read as 5.1 and 8 as 7.1, while
     * other counts above 2, such as 4, read as generic surround.
     */
    private String buildChannelCountLabel(Format format) {
        int channelCount = format.channelCount;
        if (channelCount == -1 || channelCount < 1) {
            return "";
        }
        switch (channelCount) {
            case 1:
                return resources.getString(R.string.exo_track_mono);
            case 2:
                return resources.getString(R.string.exo_track_stereo);
            case 6:
            case 7:
                return resources.getString(R.string.exo_track_surround_5_point_1);
            case 8:
                return resources.getString(R.string.exo_track_surround_7_point_1);
            default:
                return resources.getString(R.string.exo_track_surround);
        }
    }

    /**
     * Skips empty parts and nests the list format pairwise, so ("a", "", "b", "c") becomes
     * list(list(a, b), c).
     */
    public final String joinLabels(String... labels) {
        String joinedLabel = "";
        for (String label : labels) {
            if (label.length() > 0) {
                if (TextUtils.isEmpty(joinedLabel)) {
                    joinedLabel = label;
                } else {
                    joinedLabel = resources.getString(R.string.exo_item_list, joinedLabel, label);
                }
            }
        }
        return joinedLabel;
    }
}

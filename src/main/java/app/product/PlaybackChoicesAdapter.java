/*
 * Turns a list of StreamFile entries into list rows for choosing what to play, each row showing a
 * title, a size and an icon. getView reuses recycled rows through a holder kept in the view's tag,
 * and it picks fallback labels and icons from StreamFile's static tables, using each file's
 * quality as the index.
 */
package app.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.catalog.StreamFile;

import com.welmenex.tdh.visor.R;

import java.util.List;

public class PlaybackChoicesAdapter extends BaseAdapter {
    private List<StreamFile> files;
    private LayoutInflater inflater;

    public PlaybackChoicesAdapter(Context ctx, List<StreamFile> files) {
        this.files = files;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() { return files.size(); }
    @Override
    public Object getItem(int position) { return files.get(position); }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // Rows with a positive quality are type 1 and the rest are type 0. Both types inflate the
        // same layout in getView.
        return files.get(position).quality > 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StreamFile file = files.get(position);
        int quality = file.quality;
        final FileRowHolder holder;

        if (convertView == null) {
            holder = new FileRowHolder();

            convertView = inflater.inflate(R.layout.product_files_simple_row, null);
            holder.bitrateIcon = convertView.findViewById(R.id.product_file_bitrate);
            holder.sizeText = convertView.findViewById(R.id.product_file_size);
            holder.title = convertView.findViewById(R.id.product_file_title);

            // The holder is stored as the view's tag, so a recycled convertView skips the
            // findViewById lookups in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (FileRowHolder) convertView.getTag();
        }

        // An empty title falls back to qualityLabels[quality]. Quality must be a valid index into
        // qualityLabels and qualityIcons.
        if (file.title.length() > 0)
            holder.title.setText(file.title);
        else
            holder.title.setText(StreamFile.qualityLabels[quality]);

        // The size shows only for a positive quality. The empty string clears any size left behind
        // by a recycled row.
        holder.sizeText.setText(quality > 0? file.size : "");

        // A file whose name ends in mp3 gets the audio icon whatever its quality. For example, a
        // quality 2 file ending in mp3 still shows audio_track.
        if (file.file.endsWith("mp3")) {
            holder.bitrateIcon.setImageResource(R.drawable.audio_track);
        } else  {
            holder.bitrateIcon.setImageResource(StreamFile.qualityIcons[quality]);
        }

        return convertView;
    }

    private static class FileRowHolder {
        ImageView bitrateIcon;
        TextView title;
        TextView sizeText;
    }
}

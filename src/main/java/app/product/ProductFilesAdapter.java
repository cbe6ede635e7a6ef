/*
 * Lists a product's stream files, each row with a download button whose look and status text
 * follow the shared download tracker. Every created holder is kept in holders; a Timer started in
 * the constructor fires ProductProgressTask each second, which posts refreshTask to handler so
 * updateState reruns for every holder on the handler's thread. Button clicks read the StreamFile
 * from the button tag that updateState sets and forward it to ProductFileActionListener; the timer
 * runs until cancelled, as ProductDismissListener does.
 */
package app.product;

import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.Download;
import com.welmenex.irib.App;
import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;
import app.catalog.StreamFile;
import app.product.ui.DownloadController;
import app.product.ui.DownloadState;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

public class ProductFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DownloadButtonProgress.OnClickListener
{
	public List<StreamFile> files;
	public ProductFileActionListener listener;
	/**
	 * Every holder ever created, guarded by its own lock, since refreshTask walks it while
	 * onCreateViewHolder adds to it.
	 */
	public List<ProductFileViewHolder> holders;
	/**
	 * Built without a looper argument, so it posts to the looper of the thread that constructs the
	 * adapter.
	 */
	public Handler handler = new Handler();
	public Timer timer;
	
	public Runnable refreshTask = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized(holders)
			{
				for(ProductFileViewHolder h : holders)
				{
					h.updateState();
				}
			}
		}
	};
	
	@Override
	public void onIdleButtonClick(View view)
	{
		// The tag is the StreamFile set by updateState; the button shows indeterminate progress
		// until the next refresh reads the real state.
		listener.onDownloadRequest((StreamFile) view.getTag());
		((DownloadButtonProgress) view).setIndeterminate();
	}
	
	@Override
	public void onCancelButtonClick(View view)
	{
		// The button goes idle at once; the next refresh shows whatever state the tracker then
		// reports.
		listener.onDownloadCancel((StreamFile) view.getTag());
		((DownloadButtonProgress) view).setIdle();
	}
	
	@Override
	public void onFinishButtonClick(View view)
	{
		listener.onDownloadedFileClick((StreamFile) view.getTag());
	}
	
	public static class ProductFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public ProductFileActionListener listener;
		public DownloadButtonProgress downloadButton;
		public TextView title;
		public TextView stateText;
		public ImageView bitrateIcon;
		public TextView sizeText;
		
		public StreamFile file;
		
		public ProductFileViewHolder(View view, ProductFileActionListener listener, DownloadButtonProgress.OnClickListener buttonListener)
		{
			super(view);
			
			this.listener = listener;
			
			downloadButton = view.findViewById(R.id.file_download_btn);
			title = view.findViewById(R.id.file_title);
			stateText = view.findViewById(R.id.file_download_progress_state);
			bitrateIcon = view.findViewById(R.id.product_file_bitrate);
			sizeText = view.findViewById(R.id.product_file_size);
			
			// Tapping the row, rather than the download button, asks the listener to start the
			// file.
			view.setOnClickListener(this);
			
			// All holders of one adapter share the adapter as their button listener.
			downloadButton.addOnClickListener(buttonListener);
		}
		
		public void bind(StreamFile streamFile, int index)
		{
			this.file = streamFile;
			
			// Files ending in mp3 get the audio icon; others index qualityIcons by quality, so
			// quality must lie within that array.
			bitrateIcon.setImageResource(streamFile.file.endsWith("mp3") ?
					R.drawable.audio_track :
					StreamFile.qualityIcons[streamFile.quality]);
			
			// An empty title falls back to the label for the quality.
			if(streamFile.title.length() > 0)
			{
				title.setText(streamFile.title);
			}
			else
			{
				title.setText(StreamFile.qualityLabels[streamFile.quality]);
			}
			
			// Size is shown only for quality above 0; quality 0 gets empty text.
			sizeText.setText(streamFile.quality > 0 ? streamFile.size : "");
			
			// Sets the button at once instead of waiting for the next timer tick.
			updateState();
		}
		
		@Override
		public void onClick(View v)
		{
			listener.onDownloadStart(file);
		}
		
		public void updateState()
		{
			// Throws if called before bind has set the file.
			Objects.requireNonNull(file);
			
			downloadButton.setVisibility(View.VISIBLE);
			stateText.setVisibility(View.VISIBLE);
			downloadButton.setTag(file);
			
			DownloadController downloadController = App.getDownloadController();
			// initDownloadManager runs on every refresh, before the tracker is read.
			downloadController.initDownloadManager();
			DownloadState downloadTracker = downloadController.downloadTracker;
			
			// Downloads are looked up by the file's path string; with no entry the button stays
			// idle and shows the not-found text.
			Download downloadItem = downloadTracker.downloads.get(file.file);
			String stateMessage = null;
			
			if(downloadItem == null)
			{
				downloadButton.setIdle();
				
				VisorUtils.setTextOrHide(stateText, itemView.getContext().getString(R.string.download_state_not_found));
				return;
			}
			
			// Stopped and failed both show stopped; queued, removing and restarting show waiting.
			// Any other state leaves stateMessage null.
			switch(downloadItem.state)
			{
				case Download.STATE_STOPPED:
					downloadButton.setIdle();
					stateMessage = itemView.getContext().getString(R.string.download_state_stopped);
					break;
					
				case Download.STATE_DOWNLOADING:
					// switch the button to determinate progress
					downloadButton.setDeterminate();
					// The percentage is rounded to a whole number: 42.6 becomes 43.
					downloadButton.setCurrentProgress(Math.round(downloadItem.getPercentDownloaded()));
					// When contentLength is C.LENGTH_UNSET only the formatted bytes downloaded are shown.
					// Otherwise the preposition and contentLength in short form are appended.
					stateMessage = Formatter.formatFileSize(itemView.getContext(), downloadItem.getBytesDownloaded())
							+ (downloadItem.contentLength == C.LENGTH_UNSET ?
								"" :
								itemView.getContext().getString(R.string.download_state_preposition) +
									Formatter.formatShortFileSize(itemView.getContext(), downloadItem.contentLength)
					);
					
					break;
					
				case Download.STATE_REMOVING:
				case Download.STATE_RESTARTING:
					downloadButton.setIndeterminate();
					stateMessage = itemView.getContext().getString(R.string.download_state_waiting);
					break;
					
				case Download.STATE_FAILED:
					downloadButton.setIdle();
					stateMessage = itemView.getContext().getString(R.string.download_state_stopped);
					break;
					
				case Download.STATE_QUEUED:
					downloadButton.setIndeterminate();
					stateMessage = itemView.getContext().getString(R.string.download_state_waiting);
					break;
					
				case Download.STATE_COMPLETED:
					// switch the button to its finished state, hidden if the button is set to hide on finish
					downloadButton.setFinish();
					stateMessage = itemView.getContext().getString(R.string.download_state_finished);
					break;
			}
			
			VisorUtils.setTextOrHide(stateText, stateMessage);
		}
	}
	
	public interface ProductFileActionListener
	{
		void onDownloadedFileClick(StreamFile file);
		void onDownloadRequest(StreamFile file);
		void onDownloadCancel(StreamFile file);
		void onDownloadStart(StreamFile file);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		ProductFileViewHolder pfh = (ProductFileViewHolder) holder;
		pfh.bind(files.get(position), position);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes(), parent, false);
		ProductFileViewHolder h = newHolder(view);
		
		// Added under the same lock refreshTask holds while iterating.
		synchronized(holders)
		{
			holders.add(h);
		}
		
		return h;
	}
	
	@Override
	public int getItemCount()
	{
		return files != null ? files.size() : 0;
	}
	
	/**
	 * newHolder and layoutRes are public, so a subclass can override them to change the holder and
	 * row layout.
	 */
	public ProductFileViewHolder newHolder(View view)
	{
		return new ProductFileViewHolder(view, listener, this);
	}
	
	public int layoutRes()
	{
		return R.layout.product_files_row;
	}
	
	public ProductFilesAdapter(List<StreamFile> files, ProductFileActionListener lis)
	{
		this.files = files;
		listener = lis;
		holders = new ArrayList<>();
		
		timer = new Timer();
		// The first refresh comes one second after construction, then one every second.
		timer.schedule(new ProductProgressTask(this), 1000, 1000);
	}
}

/*
 * Runs on the Timer's background thread and only posts the adapter's refreshTask to its handler,
 * so row views are updated on the handler's thread.
 */
package app.product;

import java.util.TimerTask;

public class ProductProgressTask extends TimerTask
{
	public final ProductFilesAdapter adapter;
	
	@Override
	public void run()
	{
		adapter.handler.post(adapter.refreshTask);
	}
	
	public ProductProgressTask(ProductFilesAdapter adapter)
	{
		super();
		
		this.adapter = adapter;
	}
}

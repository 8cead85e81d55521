/*
 * ImageLoadListener whose four callbacks all ignore their arguments, for use where a listener is
 * required but loading events need no reaction.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

public class EmptyImageLoadingListener implements ImageLoadListener
{
	@Override
	public void onLoadingCancelled(final String s, final View view)
	{/* nothing */}

	@Override
	public void onLoadingComplete(final String s, final View view, final Bitmap bitmap)
	{/* nothing */}

	@Override
	public void onLoadingFailed(final String s, final View view, final FailReason failReason)
	{/* nothing */}

	@Override
	public void onLoadingStarted(final String s, final View view)
	{/* nothing */}
}
